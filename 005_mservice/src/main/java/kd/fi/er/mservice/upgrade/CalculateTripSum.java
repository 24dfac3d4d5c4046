/*
 * Builds per-trip summary figures for a travel bill. For each trip entry it sums the detail
 * amounts into vehicle, accommodation, allowance and other buckets, chosen by the expense item
 * attribute. It also derives a vehicle-over flag and the accommodation and allowance overage
 * amounts. Overage uses two checks that share one RefObject: a per-row comparison with the row's
 * standard, and, when sum control applies, a group comparison across rows with the same expense
 * item and currency. Company system parameters decide which checks run, and getCurrencyAmount
 * converts standard amounts into the entry currency before any comparison.
 */
package kd.fi.er.mservice.upgrade;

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
import kd.bos.dataentity.utils.ArrayUtils;
import kd.fi.er.business.daily.service.model.CurrencyBO;
import kd.fi.er.business.tripstd.model.TripStandardDetail;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.business.utils.TripHighSeasonStandardUtil;
import kd.fi.er.common.ControlMethodEnum;
import kd.fi.er.common.constant.ErTripExpenseItemConstant;
import kd.fi.er.formplugin.web.tripstandard.util.TripStandardUtils;

import org.apache.commons.lang3.StringUtils;

public class CalculateTripSum {
    // 费用项目属性分为交通、住宿、补贴、其他
    // 住宿、补贴需要计算超标金额 tripaccommodationover、tripallowanceover
    // 交通需要计算超标标识 tripvehicleover
    private static HashSet<String> vehicleAttributes = Sets.newHashSet("2", "4", "7", "3");
    private static HashSet<String> accommodationAttributes = Sets.newHashSet("5");
    private static HashSet<String> allowanceAttributes = Sets.newHashSet("1");
    /**
     * notOthers is the union of the three sets above. An attribute outside it, including the empty
     * string used for a missing expense item, is counted as an other amount.
     */
    private static HashSet<String> notOthers = Sets.newHashSet("2", "4", "7", "5", "1", "3");

    /**
     * 计算行程单据 每一次出差金额 四种汇总类型、交通是否超标
     */
    public static Map<Long, List> calculate(DynamicObject bill) {
        //计算结果，行程分录id:<vehicleamount,vehicleover,accommodationamount,accommodationover,allowanceamount,allowanceover,otheramount>
        Long companyId = ErCommonUtils.getPk(bill.get("company"));
        // A null company id becomes 0 so every later parameter lookup receives a non-null id.
        companyId = companyId == null ? Long.valueOf(0) : companyId;
        boolean sumcheck = SystemParamterUtil.getTripStdNeedSumCheck(companyId);
        boolean enableAccdAllowanceStd = isEnableStandard(companyId) && isEnableAccdAllowance(companyId);
        boolean enableVehicleStd = isEnableStandard(companyId) && isEnableVehicle(companyId);
        CurrencyBO currencyBO = new CurrencyBO(ErCommonUtils.getPk(bill.get("currency")));
        String billKind = bill.getString("billkind");
        DynamicObjectCollection tripEntryCollction = bill.getDynamicObjectCollection("tripentry");
        Map<Long, List> map = new HashMap<>(4);
        for (int tripEntryIndex = 0; tripEntryIndex < tripEntryCollction.size(); tripEntryIndex++) {
            DynamicObject tripEntry = tripEntryCollction.get(tripEntryIndex);
            BigDecimal tripvehicleamount = BigDecimal.ZERO;
            BigDecimal tripaccommodationamount = BigDecimal.ZERO;
            BigDecimal tripallowanceamount = BigDecimal.ZERO;
            BigDecimal tripotheramount = BigDecimal.ZERO;
            BigDecimal tripaccommodationover = BigDecimal.ZERO;//住宿超标金额
            BigDecimal tripallowanceover = BigDecimal.ZERO;//补助超标金额
            String tripvehicleover = "0";//交通超标
            // Holds the group keys already found over standard for this trip entry, so later rows
            // of the same group skip the group check and the group overage is not added again.
            List<String> groupby = new ArrayList<>(4);
            DynamicObjectCollection detailEntryCollction = tripEntry.getDynamicObjectCollection("entryentity");
            for (int detailEntryIndex = 0; detailEntryIndex < detailEntryCollction.size(); detailEntryIndex++) {
                DynamicObject detailEntry = detailEntryCollction.get(detailEntryIndex);
                DynamicObject expenseItem = (DynamicObject) detailEntry.get("expenseitem");
                String attribute = expenseItem == null ? "" : expenseItem.getString("attribute");
                // A row without an expense item gets attribute "" and falls through to the else
                // branch, where it lands in the other amount.
                if (expenseItem != null && vehicleAttributes.contains(attribute)) {
                    tripvehicleamount = tripvehicleamount.add(detailEntry.getBigDecimal("entryappamount"));
                    // Attribute "3" is summed as vehicle cost but can never set the over flag;
                    // only "2", "4" and "7" can.
                    if (Arrays.asList("2", "4", "7").contains(attribute)) {
                        if (enableVehicleStd && "1".equals(detailEntry.getString("isover"))) {
                            tripvehicleover = "1";
                        }
                    }
                } else {
                    // The same RefObject receives the row overage first and can then be
                    // overwritten by the group overage. When the group check is not over, the row
                    // overage it already holds is the value that gets added.
                    RefObject<BigDecimal> refObject = new RefObject(BigDecimal.ZERO);
                    boolean isover = false;
                    boolean over = false;
                    if (enableAccdAllowanceStd && (accommodationAttributes.contains(attribute) || allowanceAttributes.contains(attribute))) {
                        isover = checkAccdAllowanceEntryStdIsOver(companyId, detailEntry, tripEntryIndex, detailEntryIndex, currencyBO.getPrecision(), refObject);
                        //汇总控制 行程汇总校验
                        if (sumcheck && !"1".equals(billKind) && !groupby.contains(TripStandardUtils.fetchGroupKey(detailEntry, new String[]{"expenseitem", "entrycurrency"}))) {
                            // A row with useroutstdctrl set never triggers the group check, so
                            // over stays false for it, although its amount still counts when
                            // another row of the group is checked.
                            if (!detailEntry.getBoolean("useroutstdctrl")) {
                                over = checkSumGroupStdIsOver(bill, detailEntry, detailEntryCollction, tripEntryIndex, detailEntryIndex, currencyBO.getPrecision(), refObject, "expenseitem", "entrycurrency");
                            }
                            if (over) {
                                groupby.add(TripStandardUtils.fetchGroupKey(detailEntry, new String[]{"expenseitem", "entrycurrency"}));
                            }
                        }
                    }
                    if (expenseItem != null && notOthers.contains(attribute)) {
                        if (accommodationAttributes.contains(attribute)) {
                            tripaccommodationamount = tripaccommodationamount.add(detailEntry.getBigDecimal("entryappamount"));
                            if (isover || over) {
                                tripaccommodationover = tripaccommodationover.add(refObject.getValue());
                            }
                        } else if (allowanceAttributes.contains(attribute)) {
                            tripallowanceamount = tripallowanceamount.add(detailEntry.getBigDecimal("entryappamount"));
                            if (isover || over) {
                                tripallowanceover = tripallowanceover.add(refObject.getValue());
                            }
                        }
                    } else {
                        tripotheramount = tripotheramount.add(detailEntry.getBigDecimal("entryappamount"));
                    }
                }
            }
            // Consumers read the list by position: vehicle amount, vehicle-over flag as the String
            // "0" or "1", accommodation amount, accommodation overage, allowance amount, allowance
            // overage, other amount.
            map.put((Long) tripEntry.getPkValue(), Arrays.asList(tripvehicleamount,
                    tripvehicleover, tripaccommodationamount, tripaccommodationover,
                    tripallowanceamount, tripallowanceover, tripotheramount));
        }
        return map;
    }

    /**
     * 比较每行明细超标金额
     *
     * @param entry            当前比较的行
     * @param refObject        用来放超标金额
     */
    private static boolean checkAccdAllowanceEntryStdIsOver(Long companyId, DynamicObject entry, int parentEntryIndex,
                                                            int curEntryIndex, int amtprecision,
                                                            RefObject<BigDecimal> refObject) {
        boolean isOverStd = false;
        boolean isCancelOrder = entry.getBoolean("iscancelorder");
        BigDecimal oriEntryAmount = entry.getBigDecimal("entryappamount");
        boolean userOutStdCtrl = entry.getBoolean("useroutstdctrl");
        // High-season pricing is used only when the trip standard is enabled, the control level is
        // not NO_CONTROL and the high-season standard is on.
        boolean highSeasonEnable = isEnableStandard(companyId) && isEnableAccdAllowance(companyId)
                && isOpenHighSeasonStd(companyId);
        BigDecimal oriMaxStdAmount = TripHighSeasonStandardUtil.getStandardamountTotal(highSeasonEnable, entry);
        oriMaxStdAmount = getCurrencyAmount(entry, amtprecision, oriMaxStdAmount);
        // The check is strict and ignores cancelled orders and rows under user out-of-standard
        // control. For example, amount 500 against a converted standard of 400 sets the RefObject
        // to 100 and returns true; at exactly 400 it returns false and leaves the RefObject
        // unchanged.
        if (!userOutStdCtrl && !isCancelOrder && oriEntryAmount.compareTo(oriMaxStdAmount) > 0) {
            isOverStd = true;
            refObject.setValue(oriEntryAmount.subtract(oriMaxStdAmount));
        }
        return isOverStd;
    }

    /**
     * A null rate counts as 1, and a precision outside 0..10 falls back to 2. With detailquotetype
     * "0" the standard is multiplied by the rate; otherwise it is divided. For example, 400 at
     * rate 0.5 gives 200.00 by multiplying and 800.00 by dividing, and a zero rate on the divide
     * path returns the amount unchanged.
     */
    private static BigDecimal getCurrencyAmount(DynamicObject entry, int precision, BigDecimal oriMaxStdAmount) {
        BigDecimal stdexchangerate = entry.getBigDecimal("exchangerate");
        if (stdexchangerate == null) {
            stdexchangerate = BigDecimal.ONE;
        }
        if (precision < 0 || precision > 10) {
            precision = 2;
        }
        if ("0".equals(entry.getString("detailquotetype"))) {
            oriMaxStdAmount = oriMaxStdAmount.multiply(stdexchangerate).setScale(precision, RoundingMode.HALF_UP);
        } else {
            if (stdexchangerate.compareTo(BigDecimal.ZERO) != 0) {
                oriMaxStdAmount = oriMaxStdAmount.divide(stdexchangerate, precision, RoundingMode.HALF_UP);
            }
        }
        return oriMaxStdAmount;
    }

    /**
     * 汇总控制 获取一行报销超标金额
     */
    private static boolean checkSumGroupStdIsOver(DynamicObject tripObject, DynamicObject entryObject,
                                                  DynamicObjectCollection entryColl, int cardIndex, int rowIndex,
                                                  int amtprecision, RefObject<BigDecimal> refObject, String... groupPrppertyName) {
        boolean isOver = false;
        // These early exits return false and leave the RefObject untouched, so any row overage
        // stored earlier is kept.
        if (entryObject == null || entryColl == null || entryColl.isEmpty() || ArrayUtils.isEmpty(groupPrppertyName)) {
            return isOver;
        }
        // 根据费用项目、币别分组
        Map<String, List<DynamicObject>> sumGroupEntry = entryColl.stream().collect(Collectors.groupingBy(entry -> TripStandardUtils.fetchGroupKey(entry, groupPrppertyName)));
        List<DynamicObject> entryOfGroup = sumGroupEntry.getOrDefault(TripStandardUtils.fetchGroupKey(entryObject, groupPrppertyName), new ArrayList<>());

        BigDecimal sumStdAmount = BigDecimal.ZERO;
        BigDecimal sumReimAmount = BigDecimal.ZERO;
        DynamicObject tripExp = entryObject.getDynamicObject("expenseitem");//获取费用项目信息
        if (tripExp == null) {
            return isOver;
        }
        // For attribute "1", the delay days from getTripDelayDay are added to the row's day count
        // before the standard is totalled.
        BigDecimal daycount = BigDecimal.valueOf(entryObject.getInt("daycount"));
        String attributeType = tripExp.getString("attribute");
        if (StringUtils.equals("1", attributeType)) {
            daycount = daycount.add(getTripDelayDay(cardIndex, rowIndex, tripObject));
        }
        Long companyId = ErCommonUtils.getPk(tripObject.get("company"));
        BigDecimal highSeasonDays = getTripHighDays(entryObject, companyId);
        if (!entryOfGroup.isEmpty()) {
            // Travelers come from the parent trip entry, and entries without a base data reference
            // are dropped, so userIds may be shorter than the traveler list.
            DynamicObjectCollection travelers = ((DynamicObject) entryObject.getParent()).getDynamicObjectCollection("travelers");
            List<Long> userIds = travelers.stream().filter(traveler -> traveler.get("fbasedataid") != null)
                    .map(traveler -> traveler.getLong("fbasedataid_id")).collect(Collectors.toList());
            TripStandardDetail tripStdDetail;
            // 根据userIds、companyId、行出费用项目+地点+多人规则来匹配出来唯一标准
            String mulTraStdCtrType = SystemParamterUtil.getMultiTravelerStdControlType(companyId);
            tripStdDetail = getSumGroupStd(userIds, entryObject, mulTraStdCtrType);
            if (tripStdDetail != null) {
                BigDecimal tripSTDAmount = tripStdDetail.getStandardamount();
                BigDecimal highSeasonTripSTDAmount = tripStdDetail.getHighSeasonStandardamount();
                String attribute = entryObject.getDynamicObject("expenseitem").getString("attribute");
                // With attribute "5" under the "max" multi-traveler rule, both daily standards are
                // scaled by the traveler count. For example, 2 travelers and a standard of 200
                // give 400.
                if ("5".equals(attribute)
                        && "max".equals(mulTraStdCtrType)) {
                    tripSTDAmount = tripSTDAmount.multiply(BigDecimal.valueOf(userIds.size()));
                    highSeasonTripSTDAmount = highSeasonTripSTDAmount.multiply(BigDecimal.valueOf(userIds.size()));
                }
                // The total is normal days at the normal rate plus high-season days at the
                // high-season rate. For example, daycount 3, high-season days 1, standard 200 and
                // high-season 300 give 200×2 + 300 = 700.
                sumStdAmount = sumStdAmount
                        .add(tripSTDAmount.multiply(daycount.subtract(highSeasonDays)))
                        .add(highSeasonTripSTDAmount.multiply(highSeasonDays));
            }
            // 累计报销金额
            for (DynamicObject entry : entryOfGroup) {
                sumReimAmount = sumReimAmount.add(entry.getBigDecimal("entryappamount"));
            }
        }
        // If no standard was matched, sumStdAmount stays zero, so any positive group total counts
        // fully as overage.
        sumStdAmount = getCurrencyAmount(entryObject, amtprecision, sumStdAmount);
        if (sumReimAmount.compareTo(sumStdAmount) > 0) {
            isOver = true;
            refObject.setValue(sumReimAmount.subtract(sumStdAmount));
        }

        return isOver;
    }

    /**
     * 计算补助明细的延迟天数
     */
    private static BigDecimal getTripDelayDay(int cardIndex, int rowIndex, DynamicObject tripObject) {
        // Returns zero unless the row's expense item has the Subsidy attribute. When trip date
        // control is off, the bill is for travelers, or the trip standard is disabled, the
        // configured delay day is returned instead.
        Long companyId = ErCommonUtils.getPk(tripObject.get("company"));
        String billKind = tripObject.getString("billkind");
        DynamicObjectCollection mainPageTripEntry = tripObject.getDynamicObjectCollection("tripentry");
        DynamicObjectCollection tripEntry = tripObject.getDynamicObjectCollection("tripentry");
        DynamicObjectCollection detailEntry = tripEntry.get(cardIndex).getDynamicObjectCollection("entryentity");
        DynamicObject curRow = detailEntry.get(rowIndex);
        if (curRow.getDynamicObject("expenseitem") == null || !StringUtils.equals(ErTripExpenseItemConstant.Attribute.Subsidy.getValue(), curRow.getDynamicObject("expenseitem").getString("attribute"))) {
            return BigDecimal.ZERO;
        }
        if (!SystemParamterUtil.isOpenTripDateControl(ErCommonUtils.getPk(tripObject.get("company"))) || tripObject.getBoolean("istravelers")
                || !SystemParamterUtil.isEnableTripStandard(companyId)) {
            return TripHighSeasonStandardUtil.getDelayDay(companyId);
        }
        // For bill kind "0", the first trip adds one day. A later trip adds one only when the
        // previous trip's end date differs, to the millisecond, from this trip's start date, and
        // adds zero when they match or either date is null. Every other bill kind adds zero.
        switch (billKind) {
            case "0":
                // 第一张行程，直接+1
                if (cardIndex == 0) {
                    return BigDecimal.ONE;
                }
                // 当前张行程第一天的前一天 和 上一张行程最后天不同，不连续
                Date preTripEndDay = mainPageTripEntry.get(cardIndex - 1).getDate("enddate");
                Date curTripStartDay = tripEntry.get(cardIndex).getDate("startdate");
                if (preTripEndDay != null && curTripStartDay != null && preTripEndDay.getTime() != curTripStartDay.getTime()) {
                    return BigDecimal.ONE;
                }
                return BigDecimal.ZERO;
            case "1":
                return BigDecimal.ZERO;
            default:
                return BigDecimal.ZERO;
        }
    }

    private static BigDecimal getTripHighDays(DynamicObject entry, Long companyId) {
        // High-season days are counted only when the trip standard and the high-season standard
        // are both enabled and the control level is not NO_CONTROL; otherwise they are zero.
        if ((!SystemParamterUtil.isEnableTripStandard(companyId)) ||
                (!SystemParamterUtil.isEnableHighSeasonTripStandard(companyId)) ||
                SystemParamterUtil.getTripStandardControlLevel(companyId) == ControlMethodEnum.NO_CONTROL) {
            return BigDecimal.ZERO;
        } else {
            return entry.getBigDecimal("originhighseasondays");
        }
    }

    /**
     * 获取标准信息
     */
    private static TripStandardDetail getSumGroupStd(List<Long> userIds, DynamicObject entryObject, String mulTraStdCtrType) {
        // Returns null when there are no users, or when the row lacks a currency or a trip area.
        // Otherwise it takes the first standard that TripStandardUtils returns for these users,
        // currency, area and expense item.
        if (userIds == null || userIds.size() == 0) {
            return null;
        }
        DynamicObject entryCurrency = entryObject.getDynamicObject("entrycurrency");
        DynamicObject tripArea = entryObject.getDynamicObject("triparea");
        DynamicObject expenseItem = entryObject.getDynamicObject("expenseitem");
        TripStandardDetail tripStdDetail = null;
        if (entryCurrency != null && tripArea != null) {
            List<TripStandardDetail> tripStdDetailList = TripStandardUtils.getAccmodationStdFromPageCache(userIds,
                    null, mulTraStdCtrType, entryCurrency.getPkValue(), tripArea.getPkValue(), expenseItem, null);
            tripStdDetail = tripStdDetailList == null || tripStdDetailList.isEmpty() ? null : tripStdDetailList.get(0);
        }
        return tripStdDetail;
    }

    private static boolean isEnableStandard(Long companyId) {
        return SystemParamterUtil.isEnableTripStandard(companyId);
    }

    private static boolean isEnableAccdAllowance(Long companyId) {
        // Accommodation and allowance checks are active whenever the trip standard control level
        // is anything other than NO_CONTROL.
        return SystemParamterUtil.getTripStandardControlLevel(companyId) != ControlMethodEnum.NO_CONTROL;
    }

    private static boolean isEnableVehicle(Long companyId) {
        // The vehicle check follows its own control level, so it can be off while accommodation
        // and allowance checks are on.
        return SystemParamterUtil.getVehicleStdControlLevel(companyId) != ControlMethodEnum.NO_CONTROL;
    }

    private static boolean isOpenHighSeasonStd(Long companyId) {
        return SystemParamterUtil.isEnableHighSeasonTripStandard(companyId);
    }


}
