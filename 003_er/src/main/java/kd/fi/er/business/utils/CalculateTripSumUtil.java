/*
 * Works out per-trip expense totals on a travel bill and fills the trip-summary labels on a form.
 * calculate walks each trip row ("tripentry") and its detail rows ("entryentity"), sorting detail
 * amounts into vehicle, accommodation, allowance and other totals by the expense item's attribute
 * code. For accommodation and allowance rows it also works out how far the amount exceeds the
 * travel standard, row by row and, if enabled, per group of rows. The totals are written onto the
 * trip row and, for a non-mobile view, also through the form model. setTripSumLabel and the
 * setLabel methods then read those model values back, format them with the bill or trip currency,
 * and colour the over-standard labels.
 */
package kd.fi.er.business.utils;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.control.Label;
import kd.fi.er.business.daily.service.model.CurrencyBO;
import kd.fi.er.business.tripstd.model.TripStandardDetail;
import kd.fi.er.common.ControlMethodEnum;
import kd.fi.er.common.constant.ErTripExpenseItemConstant;
import kd.fi.er.formplugin.web.tripstandard.util.TripStandardUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 计算行程合计金额
 */

public class CalculateTripSumUtil{
    /**
     * Attribute codes whose amounts are added to the vehicle total; only "2", "4" and "7" can also
     * raise the vehicle over flag in calculate.
     */
    private static HashSet<String> vehicleAttributes = Sets.newHashSet("2", "4", "7", "3");
    private static HashSet<String> accommodationAttributes = Sets.newHashSet("5");
    private static HashSet<String> allowanceAttributes = Sets.newHashSet("1");
    /**
     * Union of the three sets above. A row whose code is outside it, or that has no expense item,
     * goes to the "other" total.
     */
    private static HashSet<String> notOthers = Sets.newHashSet("2", "4", "7","5", "1", "3");

    /*计算行程合计*/
    public static DynamicObject calculate(DynamicObject bill, IFormView view) {
        // A bill without a company falls back to id 0, so the parameter lookups below always get a
        // non-null id.
        Long companyId= ErCommonUtils.getPk(bill.get("company"));
        companyId = companyId == null ? Long.valueOf(0) : companyId;
        // Group (sum) checking runs only when this parameter is on and the bill kind is not "1".
        boolean sumcheck = SystemParamterUtil.getTripStdNeedSumCheck(companyId);
        boolean enableAccdAllowanceStd = isEnableStandard(companyId) && isEnableAccdAllowance(companyId);
        boolean enableVehicleStd = isEnableStandard(companyId) && isEnableVehicle(companyId);
        CurrencyBO currencyBO = new CurrencyBO(ErCommonUtils.getPk(bill.get("currency")));
        String billKind = bill.getString("billkind");
        DynamicObjectCollection tripEntryCollction = bill.getDynamicObjectCollection("tripentry");
        for (int tripEntryIndex = 0; tripEntryIndex < tripEntryCollction.size(); tripEntryIndex++) {
            DynamicObject tripEntry = tripEntryCollction.get(tripEntryIndex);
            BigDecimal tripvehicleamount = BigDecimal.ZERO;
            BigDecimal tripaccommodationamount = BigDecimal.ZERO;
            BigDecimal tripallowanceamount = BigDecimal.ZERO;
            BigDecimal tripotheramount = BigDecimal.ZERO;// 交通费以外的 其他
            BigDecimal tripaccommodationover = BigDecimal.ZERO;
            BigDecimal tripallowanceover = BigDecimal.ZERO;
            String tripvehicleover = "0";
            // Group keys (expense item + entry currency) already found over standard within the
            // current trip, so a group's overage is counted only once.
            List<String> groupby=new ArrayList<>(4);
            DynamicObjectCollection detailEntryCollction = tripEntry.getDynamicObjectCollection("entryentity");

            for (int detailEntryIndex = 0; detailEntryIndex < detailEntryCollction.size(); detailEntryIndex++) {
                DynamicObject detailEntry = detailEntryCollction.get(detailEntryIndex);
                DynamicObject expenseItem = (DynamicObject) detailEntry.get("expenseitem");
                // A missing expense item gives an empty attribute, which matches no set and sends
                // the row to the "other" total.
                String attribute = expenseItem == null ? "" : expenseItem.getString("attribute");
                if (expenseItem != null && vehicleAttributes.contains(attribute)) {// 交通费用
                    tripvehicleamount = tripvehicleamount.add(detailEntry.getBigDecimal("entryappamount"));
                    if (Arrays.asList("2", "4", "7").contains(attribute)) {// 交通 住宿
                        if (enableVehicleStd && "1".equals(detailEntry.getString("isover"))) {
                            tripvehicleover = "1";
                        }
                    }
                } else {
                    // Carries the overage out of the check methods, which set it only when they
                    // report an excess; otherwise it stays zero.
                    RefObject<BigDecimal> refObject = new RefObject(BigDecimal.ZERO);
                    boolean isover =false;
                    boolean over =false;
                    if (enableAccdAllowanceStd && (accommodationAttributes.contains(attribute) || allowanceAttributes.contains(attribute))) {
                        // Per-row check: compares this row's amount with its own converted
                        // standard, and may leave the difference in refObject.
                        isover= checkAccdAllowanceEntryStdIsOver(companyId, detailEntry,tripEntryIndex, detailEntryIndex, currencyBO.getPrecision(), refObject);

                        if (sumcheck && !"1".equals(billKind)) {
                            // 按明细合计比较
                            if (!groupby.contains(TripStandardUtils.fetchGroupKey(detailEntry,"expenseitem","entrycurrency"))){
                                // 未勾选不控制标准时进行合计校验
                                if(!detailEntry.getBoolean("useroutstdctrl")){
                                    // On a hit this overwrites any per-row overage in refObject
                                    // with the whole group's excess. A row marked as
                                    // user-out-of-standard-control skips the group check, so its
                                    // group key is not recorded.
                                    over =checkSumGroupStdIsOver(bill,detailEntry,detailEntryCollction, tripEntryIndex,detailEntryIndex, currencyBO.getPrecision(), refObject,"expenseitem","entrycurrency");
                                }
                                if(over){
                                    groupby.add(TripStandardUtils.fetchGroupKey(detailEntry,"expenseitem","entrycurrency"));
                                }
                            }else{
                                // Later rows of a group already reported over contribute zero,
                                // even if their own per-row check was over. Example: a group over
                                // by 100 is counted once at its first over row, not again at each
                                // later row.
                                refObject=new RefObject(BigDecimal.ZERO);
                            }
                        }

                    }

                    // Vehicle codes were handled above, so in practice only accommodation and
                    // allowance codes reach the inner branches here.
                    if (expenseItem != null && notOthers.contains(attribute)) {// 属于交通费以外的费用项
                        if (accommodationAttributes.contains(attribute)) {
                            tripaccommodationamount = tripaccommodationamount.add(detailEntry.getBigDecimal("entryappamount"));
                            // Either the per-row or the group check makes the current refObject
                            // value count as overage.
                            if (isover || over) {
                                tripaccommodationover = tripaccommodationover.add(refObject.getValue());
                            }
                        }else if (allowanceAttributes.contains(attribute)) {
                            tripallowanceamount = tripallowanceamount.add(detailEntry.getBigDecimal("entryappamount"));
                            if (isover||over) {

                                tripallowanceover = tripallowanceover.add(refObject.getValue());
                            }
                        }
                    }else{
                        tripotheramount = tripotheramount.add(detailEntry.getBigDecimal("entryappamount"));
                    }
                }
            }

            // The model is updated only for a non-mobile view. The entity fields below are set in
            // every case, so callers without a view still get the totals on the returned bill.
            if (view != null && !(view instanceof IMobileView)) {
                view.getModel().setValue("tripvehicleamount", tripvehicleamount, tripEntryIndex);
                view.getModel().setValue("tripvehicleover", tripvehicleover, tripEntryIndex);
                view.getModel().setValue("tripaccommodationamt", tripaccommodationamount, tripEntryIndex);
                view.getModel().setValue("tripaccommodationover", tripaccommodationover, tripEntryIndex);
                view.getModel().setValue("tripallowanceamount", tripallowanceamount, tripEntryIndex);
                view.getModel().setValue("tripallowanceover", tripallowanceover, tripEntryIndex);
                view.getModel().setValue("tripotheramount", tripotheramount, tripEntryIndex);
            }
            tripEntry.set("tripvehicleamount", tripvehicleamount);
            tripEntry.set("tripvehicleover", tripvehicleover);
            tripEntry.set("tripaccommodationamt", tripaccommodationamount);
            tripEntry.set("tripaccommodationover", tripaccommodationover);
            tripEntry.set("tripallowanceamount", tripallowanceamount);
            tripEntry.set("tripallowanceover", tripallowanceover);
            tripEntry.set("tripotheramount", tripotheramount);
        }
        return bill;
    }

    /**
     * Runs only for bill kind "0" with at least one trip row on a non-mobile view. It reads the
     * values calculate and calculateAppnotaxamount put into the model for the given trip row.
     */
    public static void setTripSumLabel(IFormView view, int tripEntryIndex) {
        String billKind = view.getModel().getDataEntity().getString("billkind");
        DynamicObjectCollection tripCollection = view.getModel().getDataEntity(true).getDynamicObjectCollection("tripentry");
        if ("0".equals(billKind) && tripCollection.size() > 0 && !(view instanceof IMobileView)) {
            CurrencyBO currencyBO = new CurrencyBO(ErCommonUtils.getPk(view.getModel().getDataEntity().get("currency")));
            // Each key matches a label named "labv" + key. Keys whose model value is null are
            // skipped by setTripLabelValue.
            for (String key : Arrays.asList("tripvehicleamount", "tripaccommodationamt", "tripaccommodationover", "tripallowanceamount", "tripallowanceover", "tripotheramount","tripappnottaxamount")) {
                setTripLabelValue(view, key, (BigDecimal)view.getModel().getValue(key,tripEntryIndex), currencyBO);
            }

            /*交通费是否超标display*/
            String msg = ResManager.loadKDString("是", "CalculateTripSumUtil_0", "fi-er-formplugin");
            // Shows "是" in red only when the model value is a Boolean true; any other value,
            // including a string, shows "否" in grey.
            if (view.getModel().getValue("tripvehicleover", tripEntryIndex) instanceof Boolean && ((Boolean)view.getModel().getValue("tripvehicleover", tripEntryIndex)).booleanValue()) {
                setLabelColor(view, "tripvehicleover", "#FF0000");
            } else {
                msg = ResManager.loadKDString("否", "CalculateTripSumUtil_1", "fi-er-formplugin");
                setLabelColor(view, "tripvehicleover", "#999999");
            }
            Label tripVehicleOver=view.getControl("labvtripvehicleover");
            if(tripVehicleOver != null){
                tripVehicleOver.setText(msg);
            }

            setLabelTripdeductibletax(view,tripEntryIndex);
            setLabelTripappnottaxamount(view,tripEntryIndex);
        }
    }

    /**
     * Changes the font colour ("fc") in the metadata of the label named "labv" + the given key.
     */
    private static void setLabelColor(IFormView view, String tripVehicleover, String color) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("fc", color);
        view.updateControlMetadata("labv" + tripVehicleover, map);
    }

    /*设置合计label*/
    private static void setTripLabelValue(IFormView view, String key, BigDecimal amount, CurrencyBO currencyBO) {
        // A null amount leaves the label as it was, and so does a missing control.
        if (amount == null)
            return;
        Label label = view.getControl("labv" + key);
        if (label == null)
            return;
        label.setText(AmountFormatsUtil.getLabelAmountAfterFormat(currencyBO.getSymbol(), amount, currencyBO.getPrecision().intValue()));
        // Only the two overage labels are coloured: red when the amount is positive, grey when it
        // is zero or negative.
        if (Arrays.asList("tripaccommodationover", "tripallowanceover").contains(key)) {
            if (amount.compareTo(BigDecimal.ZERO) > 0) {
                setLabelColor(view, key, "#FF0000");
            } else {
                setLabelColor(view, key, "#999999");
            }
        }
    }

    //不含税金额  设置label
    public static void setLabelTripappnottaxamount(IFormView view, int tripEntryIndex){
        // Uses the bill header currency for both symbol and precision. A missing currency gives no
        // symbol and precision 0.
        if (view instanceof IMobileView) return;
        Label labtripappnottaxamount = view.getControl("labvtripappnottaxamount");
        if(labtripappnottaxamount == null) return;
        DynamicObject currency=(DynamicObject) view.getModel().getValue("currency");
        int amtprecision=getAmtprecision(currency);
        BigDecimal val=(BigDecimal)view.getModel().getValue("tripappnottaxamount", tripEntryIndex);
        val = val == null ? BigDecimal.ZERO : val;
        labtripappnottaxamount.setText(AmountFormatsUtil.getLabelAmountAfterFormat(currency==null?"":currency.getString("sign"),val, amtprecision));
    }

    /**
     * A null currency gives 0 digits. A stored precision outside 0..10 is replaced by 2. Example:
     * 12 becomes 2, 4 stays 4.
     */
    private static int getAmtprecision(DynamicObject currency){
        int amtprecision=0;
        if(currency != null){
            amtprecision = currency.getInt("amtprecision");
        }
        if(amtprecision < 0 || amtprecision > 10){
            amtprecision = 2;
        }
        return amtprecision;
    }

    //可抵扣税额合计 设置label
    public static void setLabelTripdeductibletax(IFormView view, int tripEntryIndex){
        if (view instanceof IMobileView) return;
        Label taxamounttotalori = view.getControl("labvtripdeductibletax");
        if(taxamounttotalori == null) return;
        BigDecimal val=(BigDecimal)view.getModel().getValue("tripdeductibletax", tripEntryIndex);
        if(val == null){
            val = BigDecimal.ZERO;
        }
        DynamicObject tripcurrency=(DynamicObject)view.getModel().getValue("tripcurrency", tripEntryIndex);
        int amtprecision=getAmtprecision(tripcurrency);
        taxamounttotalori.setText(AmountFormatsUtil.getLabelAmountAfterFormat(val, amtprecision));
    }

    /*计算不含税金额*/
    public static void calculateAppnotaxamount(IFormView view, int tripEntryIndex){
        // Sums the "curprice" field across every detail row of the trip and stores the result as
        // the trip's not-tax amount, which setLabelTripappnottaxamount then displays.
        DynamicObject tripEntry = view.getModel().getDataEntity(true).getDynamicObjectCollection("tripentry").get(tripEntryIndex);
        BigDecimal val=AmountChangeUtil.sumAmountBy(tripEntry.getDynamicObjectCollection("entryentity"), "curprice");
        view.getModel().setValue("tripappnottaxamount", val, tripEntryIndex);
    }


    /**检查分录 住宿补助标准
     */
    private static boolean checkAccdAllowanceEntryStdIsOver(Long companyId, DynamicObject entry,int parentEntryIndex,int curEntryIndex, int amtprecision,RefObject<BigDecimal> refObject ) {

        boolean isOverStd =false;
        boolean isCancelOrder = entry.getBoolean("iscancelorder");
        BigDecimal oriEntryAmount = entry.getBigDecimal("entryappamount");
        boolean userOutStdCtrl = entry.getBoolean("useroutstdctrl");
        // The first argument tells the standard lookup whether high-season standards apply: trip
        // standard on, control level not NO_CONTROL, and high season enabled.
        BigDecimal oriMaxStdAmount = TripHighSeasonStandardUtil.getStandardamountTotal(isEnableStandard(companyId) && isEnableAccdAllowance(companyId) && isOpenHighSeasonStd(companyId), entry);

        oriMaxStdAmount=getCurrencyAmount(entry, amtprecision, oriMaxStdAmount);

        // A cancelled order or a row marked user-out-of-standard-control is never over. Example:
        // amount 500 with converted standard 400 gives over, with 100 in refObject.
        if (!userOutStdCtrl && !isCancelOrder && oriEntryAmount.compareTo(oriMaxStdAmount) > 0) {
            isOverStd = true;
            refObject.setValue(oriEntryAmount.subtract(oriMaxStdAmount));
        }
        return isOverStd;
    }
    // 精度校准
    private static BigDecimal getCurrencyAmount(DynamicObject entry,   int precision,BigDecimal oriMaxStdAmount ) {
        BigDecimal stdexchangerate= entry.getBigDecimal("stdexchangerate");
        if(precision<0||precision>10){
            precision=2;
        }
        if("0".equals(entry.getString("stdexpquotetype"))){
            oriMaxStdAmount = oriMaxStdAmount.multiply(stdexchangerate).setScale(precision, RoundingMode.HALF_UP);
        }else{
            if(stdexchangerate.compareTo(BigDecimal.ZERO)!=0){
                oriMaxStdAmount = oriMaxStdAmount.divide(stdexchangerate, precision, RoundingMode.HALF_UP);
            }}

        return oriMaxStdAmount;
    }

    /**明细由合计比较标准
     * @param  tripObject 行程单据
     * @param entryObject   分录
     * @param cardIndex trip卡片索引
     * @param rowIndex 分录索引
     * @param  amtprecision 精度
     */
    private static boolean checkSumGroupStdIsOver(DynamicObject tripObject,DynamicObject entryObject,DynamicObjectCollection entryColl, int cardIndex, int rowIndex, int amtprecision,RefObject<BigDecimal> refObject,String... groupPrppertyName) {
        boolean isOver =false;
        if(entryObject==null||entryColl==null||entryColl.isEmpty())return isOver;
        if(ArrayUtils.isEmpty(groupPrppertyName))return isOver;
        // 分组汇总
        Map<String,List<DynamicObject>>   sumGroupEntry= entryColl.stream().collect(Collectors.groupingBy(entry -> TripStandardUtils.fetchGroupKey(entry,groupPrppertyName)));
        List<DynamicObject> entryOfGroup=sumGroupEntry.getOrDefault(TripStandardUtils.fetchGroupKey(entryObject,groupPrppertyName),new ArrayList<>()  );

        //累计标准 对和金额
        BigDecimal sumStdAmount=BigDecimal.ZERO;
        BigDecimal sumReimAmount=BigDecimal.ZERO;

        DynamicObject tripExp=entryObject.getDynamicObject("expenseitem");

        if(tripExp==null){
            return isOver;
        }

        // The day count comes only from the current row, not from the other rows of the group.
        BigDecimal daycount=BigDecimal.valueOf(entryObject.getInt("daycount"));
        String attributeType= tripExp.getString("attribute");
        // 补助类费用项加上延长、提前出发的天数
        if(StringUtils.equals("1",attributeType)){
            // Allowance rows (attribute "1") get extra days for an early start or an extension.
            daycount=daycount.add(getTripDelayDay(cardIndex, rowIndex, tripObject));
        }
        Long companyId = ErCommonUtils.getPk(tripObject.get("company"));
        BigDecimal highSeasonDays=getTripHighDays(entryObject,companyId);
        if(!entryOfGroup.isEmpty()){
            //差旅人
            DynamicObjectCollection travelers = ((DynamicObject)entryObject.getParent()).getDynamicObjectCollection("travelers");
            List<Long> userIds = travelers.stream().filter((traveler) -> {
                return traveler.get("fbasedataid") != null;
            }).map((traveler) -> {
                return traveler.getLong("fbasedataid_id");
            }).collect(Collectors.toList());
            String mulTraStdCtrType=SystemParamterUtil.getMultiTravelerStdControlType(companyId);

            TripStandardDetail tripStdDetail=getSumGroupStd(userIds, entryObject,mulTraStdCtrType);
            if(tripStdDetail!=null){
                BigDecimal tripSTDAmount =tripStdDetail.getStandardamount();
                BigDecimal highSeasonTripSTDAmount =tripStdDetail.getHighSeasonStandardamount();
                String attribute= entryObject.getDynamicObject("expenseitem").getString("attribute");
                // For attribute "5" under the "max" multi-traveler setting, the per-person
                // standard is multiplied by the number of travelers with a set id.
                if ("5".equals(attribute)&&"max".equals(mulTraStdCtrType)) {
                    tripSTDAmount = tripSTDAmount.multiply(BigDecimal.valueOf(userIds.size()));
                    highSeasonTripSTDAmount =highSeasonTripSTDAmount.multiply(BigDecimal.valueOf(userIds.size()));
                }
                // 由于合计 假期天数单独计算
                sumStdAmount = sumStdAmount.add(tripSTDAmount.multiply(daycount.subtract(highSeasonDays))).add(highSeasonTripSTDAmount.multiply(highSeasonDays));
            }
            // If no standard was found, the standard total stays zero, so any positive group total
            // counts as over. Example: rows 600 and 500 against 1000 gives over, with 100 in
            // refObject.
            for (DynamicObject entry :entryOfGroup) {
                sumReimAmount=sumReimAmount.add( entry.getBigDecimal("entryappamount"));
            }
        }
        sumStdAmount=getCurrencyAmount(entryObject, amtprecision, sumStdAmount);
        if(sumReimAmount.compareTo(sumStdAmount)>0){
            isOver=true;
            refObject.setValue(sumReimAmount.subtract(sumStdAmount));
        }
        return isOver;
    }

    /**
     * 计算延长、提前出发的天数
     */
    private static BigDecimal getTripDelayDay(int cardIndex, int rowIndex,DynamicObject tripObject) {
        Long companyId = ErCommonUtils.getPk(tripObject.get("company"));
        String billKind = tripObject.getString("billkind");
        DynamicObjectCollection mainPageTripEntry = tripObject.getDynamicObjectCollection("tripentry");
        DynamicObjectCollection tripEntry = tripObject.getDynamicObjectCollection("tripentry");
        DynamicObjectCollection detailEntry = tripEntry.get(cardIndex).getDynamicObjectCollection("entryentity");
        DynamicObject curRow = detailEntry.get(rowIndex);
        // Only rows whose expense item has the Subsidy attribute get extra days; every other row
        // gets zero.
        if (curRow.getDynamicObject("expenseitem") == null || !StringUtils.equals(ErTripExpenseItemConstant.Attribute.Subsidy.getValue(), curRow.getDynamicObject("expenseitem").getString("attribute"))){
            return BigDecimal.ZERO;
        }
        if (!SystemParamterUtil.isOpenTripDateControl(ErCommonUtils.getPk(tripObject.get("company")))
                || tripObject.getBoolean("istravelers") || !SystemParamterUtil.isEnableTripStandard(companyId)) {
            // If trip date control is off, the bill has travelers set ("istravelers"), or trip
            // standards are off, a company-level delay day count is used instead of comparing trip
            // dates.
            return TripHighSeasonStandardUtil.getDelayDay(companyId);
        }
        switch (billKind){
            case "0"://出差申请
                // For bill kind "0", the first trip always earns one extra day. A later trip earns
                // one only when its start date differs from the end date of the trip before it.
                // Other bill kinds get zero.
                if(cardIndex == 0){
                    return BigDecimal.ONE;
                }
                Date preTripEndDay = mainPageTripEntry.get(cardIndex - 1).getDate("enddate");
                Date curTripStartDay = tripEntry.get(cardIndex).getDate("startdate");
                if(preTripEndDay != null && curTripStartDay != null && preTripEndDay.getTime()!=curTripStartDay.getTime()){
                    return BigDecimal.ONE;
                }
                return BigDecimal.ZERO;
            default:
                return BigDecimal.ZERO;
        }
    }
    // 高峰期 预计入账天数
    private static BigDecimal getTripHighDays(DynamicObject entry,  Long companyId ) {
        // High-season days count only when trip standards and high-season standards are both
        // enabled and the control level is not NO_CONTROL; otherwise the result is zero.
        if(!SystemParamterUtil.isEnableTripStandard(companyId)) {
            return BigDecimal.ZERO;
        }
        if(!SystemParamterUtil.isEnableHighSeasonTripStandard(companyId)) {
            return BigDecimal.ZERO;
        }
        // 控制方式
        ControlMethodEnum controlMethodEnum = SystemParamterUtil.getTripStandardControlLevel(companyId);
        if (controlMethodEnum != ControlMethodEnum.NO_CONTROL){

            return  entry.getBigDecimal("originhighseasondays");
        }
        return BigDecimal.ZERO;
    }


    /** 获取分组标准
     * @param userIds  用户ID
     * @param entryObject 分类行
     * @param mulTraStdCtrType  控制方式
     */
    private static TripStandardDetail getSumGroupStd(List<Long> userIds,DynamicObject entryObject,String mulTraStdCtrType ) {


        // No travelers means no standard, so the caller keeps a zero standard total.
        if(userIds==null||userIds.size()==0) return null;

        DynamicObject entryCurrency = entryObject.getDynamicObject("entrycurrency");
        DynamicObject tripArea = entryObject.getDynamicObject("triparea");
        DynamicObject expenseItem = entryObject.getDynamicObject("expenseitem");
        TripStandardDetail tripStdDetail = null;
        // The entry currency and the trip area are both needed for the page-cache lookup. When
        // either is missing, or the lookup returns nothing, the result is null; otherwise it is
        // the first detail returned.
        if (entryCurrency != null && tripArea != null ){
            List<TripStandardDetail> tripStdDetailList = TripStandardUtils.getAccmodationStdFromPageCache(userIds, null, mulTraStdCtrType, entryCurrency.getPkValue(), tripArea.getPkValue(), expenseItem, null);
            tripStdDetail = tripStdDetailList != null && !tripStdDetailList.isEmpty() ? tripStdDetailList.get(0) : null;

        }
        return tripStdDetail;

    }

    private static boolean isEnableStandard(Long companyId) {
        return SystemParamterUtil.isEnableTripStandard(companyId);
    }

    private static boolean isEnableAccdAllowance(Long companyId) {
        // Accommodation and allowance standards count as enabled whenever the control level is
        // anything other than NO_CONTROL.
        return SystemParamterUtil.getTripStandardControlLevel(companyId) != ControlMethodEnum.NO_CONTROL;
    }

    private static boolean isEnableVehicle(Long companyId) {
        return SystemParamterUtil.getVehicleStdControlLevel(companyId) != ControlMethodEnum.NO_CONTROL;
    }
    // 是否启动高峰期开关
    private static boolean isOpenHighSeasonStd(Long companyId) {
        return SystemParamterUtil.isEnableHighSeasonTripStandard(companyId);
    }

}
