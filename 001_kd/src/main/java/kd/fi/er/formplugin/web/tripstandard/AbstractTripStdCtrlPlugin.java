/*
 * Keeps travel-standard data current on each expense detail row (entryentity) under a trip row
 * (tripentry). propertyChanged sends each detail field change to the steps it affects. These are
 * recomputing standard days from the dates plus a possible extra subsidy day, recomputing
 * high-season days, fetching accommodation/subsidy or vehicle standards for the travelers, and
 * checking whether the row exceeds them. The day and standard steps first check the bill's switch
 * fields and do nothing when those are off. Rows are addressed by a trip index and a detail index,
 * and getDetailEntry returns null for any out-of-range pair.
 */
package kd.fi.er.formplugin.web.tripstandard;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.tripstd.model.TripStandardDetail;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.business.utils.TripHighSeasonStandardUtil;
import kd.fi.er.common.ControlMethodEnum;
import kd.fi.er.common.ErBillStatusEnum;
import kd.fi.er.formplugin.web.tripstandard.util.TripStandardUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 差旅标准控制（PC 端）公共插件：行程分录（tripentry）下的费用明细子分录（entryentity）按出差人、费用项目、
 * 行政区域和币别取住补、用车标准，计算标准天数和旺季天数，并判断明细是否超标。移动端对应
 * TripStdDetailCtrlForGridStyleMobPlugin。
 */
public abstract class AbstractTripStdCtrlPlugin extends AbstractBillPlugIn {

    /**
     * Field on the detail row that holds the displayed standard text.
     */
    protected static final String TRIPSTD_SHOWSTR = "tripstdshowstr";
    /**
     * Expense-item property whose value classifies the item as accommodation, subsidy or one of
     * the vehicle types.
     */
    protected static final String TRIPEXP_ATTRIBUTE = "attribute";
    // 补助费用项目
    protected static final String EXPENSE_ITEM_SUBSIDY = "1";
    // 住宿费用项目
    protected static final String EXPENSE_ITEM_ACCOMMODATION = "5";
    // 支持的住宿和补助归属类型
    protected static final String[] ACCD_ALLOWANCE_ATTRIBUTE = {EXPENSE_ITEM_ACCOMMODATION, EXPENSE_ITEM_SUBSIDY};
    // 支持的用车类型
    protected static final String[] VEHIC_ATTRIBUTE = {"2", "4", "7"};

    private static final String TRIP_ENTRY = "tripentry";
    private static final String DETAIL_ENTRY = "entryentity";

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // Only the first change in the set is inspected; its parent row index is negative for
        // fields that are not on a detail sub-entry row.
        ChangeData changeData = e.getChangeSet()[0];
        int rowIndex = changeData.getRowIndex();
        int parentRowIndex = changeData.getParentRowIndex();
        // 只处理费用明细子分录上的字段
        if (parentRowIndex < 0 || this.getDetailEntry(parentRowIndex, rowIndex) == null) {
            return;
        }
        switch (propName) {
            // An item or area change can alter both the extra subsidy day and the high-season
            // period, so the day counts are recomputed before the standard is fetched and checked.
            case "expenseitem":
            case "triparea":
                this.updateCalDayCount(rowIndex, parentRowIndex);
                this.calcuHighSeasonDay(rowIndex, parentRowIndex, false,
                        this.getTripDelayDay(parentRowIndex, rowIndex, this.getCompanyId()));
                this.entryPropertyUpdateStd(rowIndex, parentRowIndex);
                break;
            // Currency and travelers change only which standard applies, not the day counts.
            case "entrycurrency":
            case "trip2travelers":
                this.entryPropertyUpdateStd(rowIndex, parentRowIndex);
                break;
            // Date changes recompute the day counts only; the standard lookup does not use the
            // dates.
            case "trip2startdate":
            case "trip2enddate":
                this.updateCalDayCount(rowIndex, parentRowIndex);
                this.calcuHighSeasonDay(rowIndex, parentRowIndex, false,
                        this.getTripDelayDay(parentRowIndex, rowIndex, this.getCompanyId()));
                break;
            // Fields that feed the comparison against the standard trigger only the over-standard
            // check, not a new lookup.
            case "caldaycount":
            case "highseasondaycount":
            case "mulseatgrade":
            case "orientryamount":
                this.checkEntryStdIsOver(rowIndex, parentRowIndex);
                break;
            case "isover":
                // 选择否时清空超标说明
                if ("0".equals(changeData.getNewValue())) {
                    this.getModel().setValue("overdesc", "", rowIndex, parentRowIndex);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 费用明细行：行程行 parentEntryIndex 下的第 curEntryIndex 行
     */
    protected DynamicObject getDetailEntry(int parentEntryIndex, int curEntryIndex) {
        DynamicObjectCollection tripEntrys = this.getModel().getDataEntity(true).getDynamicObjectCollection(TRIP_ENTRY);
        // An out-of-range index on either level gives null rather than an exception.
        if (parentEntryIndex < 0 || parentEntryIndex >= tripEntrys.size()) {
            return null;
        }
        DynamicObjectCollection details = tripEntrys.get(parentEntryIndex).getDynamicObjectCollection(DETAIL_ENTRY);
        return curEntryIndex < 0 || curEntryIndex >= details.size() ? null : details.get(curEntryIndex);
    }

    /**
     * 标准天数在行程天数上追加的天数（差旅按天）：只有补助类费用项目追加。未开启单出差人行程期间控制时取公司的补助天数设置；
     * 开启时与前一条同费用项目明细的期间相连或交叉则不追加，否则追加一天。
     */
    protected BigDecimal getTripDelayDay(int parentEntryIndex, int curEntryIndex, Long companyId) {
        DynamicObject detail = this.getDetailEntry(parentEntryIndex, curEntryIndex);
        DynamicObject expenseItem = detail == null ? null : detail.getDynamicObject("expenseitem");
        // A missing row, a missing item or a non-subsidy item (attribute other than "1") adds
        // nothing.
        if (expenseItem == null || !EXPENSE_ITEM_SUBSIDY.equals(expenseItem.getString(TRIPEXP_ATTRIBUTE))) {
            return BigDecimal.ZERO;
        }
        if (!this.isOpenTripDateControl(companyId)) {
            // Without per-traveler date control, the company's configured delay days apply to
            // every subsidy row.
            return TripHighSeasonStandardUtil.getDelayDay(companyId);
        }
        DynamicObject preRow = this.findPreRow(parentEntryIndex, curEntryIndex, expenseItem);
        Date startDate = detail.getDate("trip2startdate");
        // findPreRow only returns rows with both dates set, so the previous end date is never null
        // here. If the previous row ends on the 5th, a start on the 5th or earlier adds 0 and a
        // start on the 7th adds 1; a missing start date also adds 0.
        if (preRow != null && (startDate == null || startDate.getTime() <= preRow.getDate("trip2enddate").getTime())) {
            return BigDecimal.ZERO;
        }
        return BigDecimal.ONE;
    }

    /**
     * 计算并标记旺季：住补类明细按行政区域的旺季期间算旺季天数，追加的差旅按天落在旺季时一并计入。
     * 初始化时已是旺季的行保留用户修改过的旺季天数。
     */
    protected void calcuHighSeasonDay(int curEntryIndex, int parentEntryIndex, boolean init, BigDecimal tripDelayDay) {
        // Requires the high-season standard, which in turn requires accommodation/subsidy control.
        if (!this.isOpenHighSeasonStd()) {
            return;
        }
        DynamicObject detail = this.getDetailEntry(parentEntryIndex, curEntryIndex);
        DynamicObject area = detail.getDynamicObject("triparea");
        Date begin = detail.getDate("trip2startdate");
        Date end = detail.getDate("trip2enddate");
        DynamicObject expenseItem = detail.getDynamicObject("expenseitem");
        // Without an area or either date, the row's high-season fields are left unchanged.
        if (area == null || begin == null || end == null) {
            return;
        }
        IDataModel model = this.getModel();
        Long companyId = this.getCompanyId();
        boolean oldHighSeason = detail.getBoolean("highseason");
        BigDecimal highSeasonDays = BigDecimal.ZERO;
        // Only accommodation and subsidy rows get days; any other item keeps zero, which clears
        // the high-season flag and both counts below.
        if (expenseItem != null && Arrays.asList(ACCD_ALLOWANCE_ATTRIBUTE).contains(expenseItem.getString(TRIPEXP_ATTRIBUTE))) {
            boolean dateControl = this.isOpenTripDateControl(companyId);
            // The previous same-item row's end date is passed only under date control.
            DynamicObject preRow = dateControl ? this.findPreRow(parentEntryIndex, curEntryIndex, expenseItem) : null;
            Date preRowEndDate = preRow == null ? null : preRow.getDate("trip2enddate");
            highSeasonDays = TripHighSeasonStandardUtil.getHighSeasonDays(companyId, preRowEndDate, begin, end, area,
                    expenseItem, dateControl);
            // The extra subsidy day is added only when some high-season days were found and
            // isHighSeason holds for the end date (given as both bounds) in the area. For example,
            // 3 high-season days and a delay of 1 give 4.
            if (highSeasonDays.compareTo(BigDecimal.ZERO) > 0 && tripDelayDay != null
                    && TripHighSeasonStandardUtil.isHighSeason(end, end, area)) {
                highSeasonDays = highSeasonDays.add(tripDelayDay);
            }
        }
        boolean isHighSeason = highSeasonDays.compareTo(BigDecimal.ZERO) > 0;
        model.setValue("highseason", isHighSeason, curEntryIndex, parentEntryIndex);
        // During the initial refresh, a row that was already high season and still is keeps its
        // stored counts, so a user's edit survives. In every other case both counts are
        // overwritten; for example, a row no longer in season is reset to zero.
        if (!isHighSeason || !init || !oldHighSeason) {
            model.setValue("highseasondaycount", highSeasonDays, curEntryIndex, parentEntryIndex);
            model.setValue("originhighseasondays", highSeasonDays, curEntryIndex, parentEntryIndex);
        }
        // The displayed count is refreshed even when the stored value was kept.
        this.getView().updateView("highseasondaycount", curEntryIndex, parentEntryIndex);
    }

    /**
     * 按行程起止日期重算标准天数：行程天数加差旅按天
     */
    protected void updateCalDayCount(int curEntryIndex, int parentEntryIndex) {
        if (!this.isOpenTripStd()) {
            return;
        }
        DynamicObject detail = this.getDetailEntry(parentEntryIndex, curEntryIndex);
        Date begin = detail.getDate("trip2startdate");
        Date end = detail.getDate("trip2enddate");
        if (begin == null || end == null) {
            return;
        }
        // Standard days are calcDays of the two dates plus the delay day. For example, if calcDays
        // gives 3 for a subsidy row that gains one extra day, caldaycount becomes 4.
        BigDecimal calDayCount = new BigDecimal(CommonServiceHelper.calcDays(begin, end))
                .add(this.getTripDelayDay(parentEntryIndex, curEntryIndex, this.getCompanyId()));
        if (detail.getBigDecimal("caldaycount").compareTo(calDayCount) != 0) {
            this.getModel().setValue("caldaycount", calDayCount, curEntryIndex, parentEntryIndex);
        }
    }

    /**
     * 刷新所有费用明细行的差旅标准
     */
    protected void updateAllStd() {
        if (!this.isOpenTripStd()) {
            return;
        }
        DynamicObjectCollection tripEntrys = this.getModel().getDataEntity(true).getDynamicObjectCollection(TRIP_ENTRY);
        // For each detail row, high-season days are set with init true before the standard is
        // fetched and checked.
        for (int parentIndex = 0; parentIndex < tripEntrys.size(); parentIndex++) {
            int detailCount = tripEntrys.get(parentIndex).getDynamicObjectCollection(DETAIL_ENTRY).size();
            for (int i = 0; i < detailCount; i++) {
                this.calcuHighSeasonDay(i, parentIndex, true, this.getTripDelayDay(parentIndex, i, this.getCompanyId()));
                this.entryPropertyUpdateStd(i, parentIndex);
            }
        }
    }

    /**
     * 按出差人、费用项目、行政区域、币别取标准并设置到明细行；非暂存/打回状态只显示标准
     */
    protected void entryPropertyUpdateStd(int curEntryIndex, int parentEntryIndex) {
        if (!this.isOpenTripStd()) {
            return;
        }
        DynamicObject entry = this.getDetailEntry(parentEntryIndex, curEntryIndex);
        DynamicObject tripExpenseItem = entry.getDynamicObject("expenseitem");
        if (tripExpenseItem == null) {
            return;
        }
        String attribute = tripExpenseItem.getString(TRIPEXP_ATTRIBUTE);
        boolean accdAllowance = Arrays.asList(ACCD_ALLOWANCE_ATTRIBUTE).contains(attribute);
        boolean vehicle = Arrays.asList(VEHIC_ATTRIBUTE).contains(attribute);
        // An item that is neither accommodation/subsidy nor vehicle, or whose control is off, gets
        // its standard reset and isover set to "0", and is not checked further.
        if ((accdAllowance && !this.isOpenAccdAndAllowanceStd()) || (vehicle && !this.isOpenVehicStd())
                || (!accdAllowance && !vehicle)) {
            // 未启用对应的标准控制，清空标准
            TripStandardUtils.resetStdDetail(this.getModel(), curEntryIndex, parentEntryIndex);
            this.getModel().setValue("isover", "0", curEntryIndex, parentEntryIndex);
            return;
        }
        String billStatus = (String) this.getModel().getValue("billstatus");
        // Outside status A and D, the stored standard is only redisplayed; no lookup or
        // over-standard check runs.
        if (!ErBillStatusEnum.A.name().equals(billStatus) && !ErBillStatusEnum.D.name().equals(billStatus)) {
            this.setTripStdShowInfo(entry, attribute, parentEntryIndex, curEntryIndex);
            return;
        }
        // Traveler rows without a base-data value are dropped and duplicate ids collapse; with no
        // travelers left, the row keeps its previous standard.
        Set<Long> userSet = entry.getDynamicObjectCollection("trip2travelers").stream()
                .filter(traveler -> traveler.get("fbasedataid") != null)
                .map(traveler -> traveler.getLong("fbasedataid_id")).collect(Collectors.toSet());
        if (userSet.isEmpty()) {
            return;
        }
        List<Long> userList = userSet.stream().collect(Collectors.toList());
        Long companyId = this.getCompanyId();
        IDataModel model = this.getModel();
        if (accdAllowance) {
            ControlMethodEnum ctrlMethod = SystemParamterUtil.getTripStandardControlLevel(companyId);
            String mulTraStdCtrType = SystemParamterUtil.getMultiTravelerStdControlType(companyId);
            // The company's control method is written to the row before the lookup.
            model.setValue("controlmethod", ctrlMethod.getValue(), curEntryIndex, parentEntryIndex);
            DynamicObject currency = entry.getDynamicObject("entrycurrency");
            DynamicObject tripArea = entry.getDynamicObject("triparea");
            TripStandardDetail detail = null;
            // Without a currency or an area no lookup runs, and the row gets zero amounts and a
            // null detail; otherwise only the first returned detail is used.
            if (currency != null && tripArea != null) {
                List<TripStandardDetail> details = TripStandardUtils.getAccmodationStdFromPageCache(userList, this,
                        mulTraStdCtrType, currency.getPkValue(), tripArea.getPkValue(), tripExpenseItem);
                detail = details != null && !details.isEmpty() ? details.get(0) : null;
            }
            BigDecimal stdAmount = detail == null ? BigDecimal.ZERO : detail.getStandardamount();
            BigDecimal highSeasonAmount = detail == null ? BigDecimal.ZERO : detail.getHighSeasonStandardamount();
            boolean userOutStdCtrl = detail != null && detail.getUserOutStdCtrl();
            // 住宿按多人最大标准时，标准乘以人数
            if (EXPENSE_ITEM_ACCOMMODATION.equals(attribute) && "max".equals(mulTraStdCtrType)) {
                stdAmount = stdAmount.multiply(BigDecimal.valueOf(userList.size()));
                highSeasonAmount = highSeasonAmount.multiply(BigDecimal.valueOf(userList.size()));
            }
            model.setValue("tripstandardamount", stdAmount, curEntryIndex, parentEntryIndex);
            model.setValue("hightripstandardamount", highSeasonAmount, curEntryIndex, parentEntryIndex);
            model.setValue("useroutstdctrl", userOutStdCtrl, curEntryIndex, parentEntryIndex);
            // An accommodation/subsidy row is always cleared of the vehicle over-standard flag.
            model.setValue("isovervhcstd", Boolean.FALSE, curEntryIndex, parentEntryIndex);
            TripStandardUtils.setStdDetail(model, detail, curEntryIndex, parentEntryIndex);
        } else {
            ControlMethodEnum ctrlMethod = SystemParamterUtil.getVehicleStdControlLevel(companyId);
            model.setValue("controlmethod", ctrlMethod.getValue(), curEntryIndex, parentEntryIndex);
            model.setValue("tripstdsumupover", Boolean.FALSE, curEntryIndex, parentEntryIndex);
            DynamicObjectCollection stdSeatGrades = entry.getDynamicObjectCollection("stdseatgrade");
            // Seat grades are rebuilt from scratch each time, one row per value returned by
            // getVhcSeatGradeStd, and the map that call fills is then passed to setStdDetail.
            stdSeatGrades.clear();
            java.util.Map<String, Object> map = new java.util.HashMap<>(4);
            for (DynamicObject seatGrade : TripStandardUtils.getVhcSeatGradeStd(userList, companyId, attribute,
                    this.getPageCache(), this, map).values()) {
                stdSeatGrades.addNew().set("fbasedataid", seatGrade);
            }
            TripStandardUtils.setStdDetail(model, map, curEntryIndex, parentEntryIndex);
        }
        // Each lookup ends with the over-standard check, which also rewrites the display text.
        this.checkEntryStdIsOver(curEntryIndex, parentEntryIndex);
    }

    /**
     * 明细金额或席位是否超标准，并更新超标标识和标准显示
     */
    protected boolean checkEntryStdIsOver(int curEntryIndex, int parentEntryIndex) {
        DynamicObject entry = this.getDetailEntry(parentEntryIndex, curEntryIndex);
        DynamicObject tripExpenseItem = entry.getDynamicObject("expenseitem");
        // With no item, or with both controls off, the flags and display are left untouched and
        // false is returned.
        if (tripExpenseItem == null || !(this.isOpenAccdAndAllowanceStd() || this.isOpenVehicStd())) {
            return false;
        }
        String attribute = tripExpenseItem.getString(TRIPEXP_ATTRIBUTE);
        IDataModel model = this.getModel();
        boolean isOverStd = false;
        if (Arrays.asList(ACCD_ALLOWANCE_ATTRIBUTE).contains(attribute) && this.isOpenAccdAndAllowanceStd()) {
            // 员工自行控制时，不检查是否超标
            boolean userOutStdCtrl = entry.getBoolean("useroutstdctrl");
            BigDecimal maxStdAmount = TripHighSeasonStandardUtil.getStandardamountTotal(this.isOpenHighSeasonStd(), entry);
            // For example, an orientryamount of 450 against a total standard of 400 is over,
            // unless the row is under the traveler's own control (useroutstdctrl).
            isOverStd = !userOutStdCtrl && entry.getBigDecimal("orientryamount").compareTo(maxStdAmount) > 0;
            model.setValue("tripstdsumupover", isOverStd, curEntryIndex, parentEntryIndex);
        } else if (Arrays.asList(VEHIC_ATTRIBUTE).contains(attribute) && this.isOpenVehicStd()) {
            isOverStd = TripStandardUtils.isOverVhcStd(entry.getDynamicObjectCollection("mulseatgrade"),
                    entry.getDynamicObjectCollection("stdseatgrade"));
            model.setValue("isovervhcstd", isOverStd, curEntryIndex, parentEntryIndex);
        }
        // A row whose attribute matches neither group, or whose group's control is off, ends with
        // "0".
        model.setValue("isover", isOverStd ? "1" : "0", curEntryIndex, parentEntryIndex);
        this.setTripStdShowInfo(entry, attribute, parentEntryIndex, curEntryIndex);
        return isOverStd;
    }

    /**
     * 设置差旅标准控制界面的显示值
     */
    protected void setTripStdShowInfo(DynamicObject entry, String attribute, int parentEntryIndex, int curEntryIndex) {
        this.getModel().setValue(TRIPSTD_SHOWSTR, TripStandardUtils.getTripStdShowInfoByDetailEntry(entry, attribute),
                curEntryIndex, parentEntryIndex);
        // The high-season text is built from hightripstandardamount.
        this.getModel().setValue("highseasontripstdshow", TripStandardUtils.getTripStdShowInfoByDetailEntry(null,
                entry, attribute, "hightripstandardamount"), curEntryIndex, parentEntryIndex);
    }

    /**
     * 行程行中当前明细之前、同费用项目且有起止日期的最后一条明细
     */
    private DynamicObject findPreRow(int parentEntryIndex, int curEntryIndex, DynamicObject expenseItem) {
        DynamicObject preRow = null;
        // Scans only the rows before the current one and keeps the last match, comparing items by
        // primary key; for the first row the result is null.
        for (int i = 0; i < curEntryIndex; i++) {
            DynamicObject row = this.getDetailEntry(parentEntryIndex, i);
            DynamicObject item = row.getDynamicObject("expenseitem");
            if (item != null && item.getPkValue().equals(expenseItem.getPkValue())
                    && row.getDate("trip2startdate") != null && row.getDate("trip2enddate") != null) {
                preRow = row;
            }
        }
        return preRow;
    }

    protected Long getCompanyId() {
        DynamicObject company = this.getModel().getDataEntity(true).getDynamicObject("company");
        // 0L stands for no company and is passed as is to the parameter lookups.
        return company == null ? 0L : (Long) company.getPkValue();
    }

    protected boolean isOpenTripStd() {
        return this.getModel().getDataEntity(true).getBoolean("isopentripstd");
    }

    /**
     * 是否开启住补且勾选控制
     */
    protected boolean isOpenAccdAndAllowanceStd() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        return dataEntity.getBoolean("isopentripstd") && dataEntity.getBoolean("tripstandcon");
    }

    /**
     * 是否开启住补且勾选控制（旺季标准）
     */
    protected boolean isOpenHighSeasonStd() {
        return this.isOpenAccdAndAllowanceStd()
                && this.getModel().getDataEntity(true).getBoolean("isopenhighseasontripstd");
    }

    /**
     * 是否开启用车且勾选控制
     */
    protected boolean isOpenVehicStd() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        return dataEntity.getBoolean("isopentripstd") && dataEntity.getBoolean("isnoctrltripvhcctrlv");
    }

    /**
     * 公司是否开启单出差人行程期间控制（非代占、启用差旅标准时有效）
     */
    private boolean isOpenTripDateControl(Long companyId) {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // Requires the company parameter, a bill not flagged istravelers, and the general standard
        // switch.
        return SystemParamterUtil.isOpenTripDateControl(companyId) && !dataEntity.getBoolean("istravelers")
                && dataEntity.getBoolean("isopentripstd");
    }
}
