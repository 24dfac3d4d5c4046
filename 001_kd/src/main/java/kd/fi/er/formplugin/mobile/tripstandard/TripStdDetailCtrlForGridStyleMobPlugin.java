/*
 * Drives a mobile form that edits trip expense detail rows in entryentity, giving each row a
 * standard day count, a trip area, high-season days and a travel standard chosen by the row's
 * expense item attribute. Field edits arrive in propertyChanged, which dispatches by field name to
 * helpers that recompute the day count, area, high-season figures and standard, then re-run the
 * over-standard check that sets isover and the display strings. Accommodation and subsidy rows get
 * an amount standard from the page cache, and rows whose attribute is in VEHIC_ATTRIBUTE get
 * seat-grade standards instead. Several steps read the parent view's first tripentry row and the
 * custom parameter index to compare the edited row with earlier parent rows of the same expense
 * item. A save click is cancelled when a subsidy row starts before such a previous row ends.
 */
package kd.fi.er.formplugin.mobile.tripstandard;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.tripstd.model.TripStandardDetail;
import kd.fi.er.business.tripstd.service.IErTripStdService;
import kd.fi.er.business.tripstd.service.imp.ErTripStdServiceImp;
import kd.fi.er.business.tripstd.service.imp.ErTripStdServiceProxy;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.business.utils.TripHighSeasonStandardUtil;
import kd.fi.er.common.ControlMethodEnum;
import kd.fi.er.common.ErBillStatusEnum;
import kd.fi.er.common.constant.ErTripExpenseItemConstant;
import kd.fi.er.common.type.SubsidiesDayParamEnum;
import kd.fi.er.formplugin.web.tripstandard.BeforeMulSeatgradeF7SelectListener;
import kd.fi.er.formplugin.web.tripstandard.util.TripStandardUtils;

import org.apache.commons.lang3.StringUtils;

public class TripStdDetailCtrlForGridStyleMobPlugin extends AbstractMobBillPlugIn {

    /**
     * Field key of the per-row standard text that setTripStdShowInfo writes and clearEntryStd
     * empties.
     */
    protected static final String TRIPSTD_SHOWSTR = "tripstdshowstr";
    /**
     * Key of the expense-item property whose value picks the subsidy, accommodation, vehicle or
     * other branch in every standard step below.
     */
    protected static final String TRIPEXP_ATTRIBUTE = "attribute";
    // 补助费用项目
    private static String EXPENSE_ITEM_SUBSIDY = "1";
    // 住宿费用项目
    protected static final String EXPENSE_ITEM_ACCOMMODATION = "5";
    // 其他费用项目
    protected static final String EXPENSE_ITEM_OTHER = "6";
    // 支持的住宿和补助归属类型
    protected static final String[] ACCD_ALLOWANCE_ATTRIBUTE = { EXPENSE_ITEM_ACCOMMODATION,EXPENSE_ITEM_SUBSIDY };
    // 支持的用车类型
    protected static final String[] VEHIC_ATTRIBUTE = { "2", "4", "7" };
    

    /**
     * Registers bar_save so beforeClick can run its date check. The seat-grade F7 filter is
     * attached only when a mulseatgrade control exists on this form, and it is given the entry key
     * and the expense-item key it filters by.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("bar_save");
        BasedataEdit mulSeatGrade = this.getView().getControl("mulseatgrade");
        if (mulSeatGrade != null) {
            mulSeatGrade.addBeforeF7SelectListener(new BeforeMulSeatgradeF7SelectListener("entryentity", "expenseitem"));
        }
    }

    /**
     * 新建数据后初始化计算天数和标准
     * 
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        // The index custom parameter tells which parent row this form edits; a missing value or -1
        // means a new row.
        FormShowParameter param = getView().getFormShowParameter();
        // 行程报销单
        String billStatus = (String)getView().getParentView().getModel().getValue("billstatus");
        // Initialisation runs only while the parent bill's status is A or D. StringUtils.equalsAny
        // returns false for a null status, so a parent without billstatus skips all of it.
        if(StringUtils.equalsAny(billStatus, "A", "D")) {
            // 新增行或空行时初始化计算天数
            Integer rowIndex = (Integer)param.getCustomParam("index");
            // Row 0 gets its day count rebuilt from its dates for a new row or for a parent row
            // missing from, to, start or end. isNullRow is evaluated only when index holds a real
            // row number, because the checks short-circuit.
            if(rowIndex == null || rowIndex == -1||isNullRow(rowIndex)) {
                this.updateCalDayCount(0);
            }
            // updateAllStd copies daycount into a still-zero caldaycount and refreshes each row's
            // standard before high-season days are computed below.
            this.updateAllStd();
            // 计算每行的高标天数
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            DynamicObjectCollection detailEntryCollction = dataEntity.getDynamicObjectCollection("entryentity");
            // Passing init as true keeps the high-season days of rows that were already high
            // season when the form opened.
            for(int i = 0; i < detailEntryCollction.size(); i++) {
                this.calcuHighSeasonDays(i,true);
            }
        }

    }
    /**
     * 保存前校验
     * @param args
     */
    @Override
    public void beforeClick(BeforeClickEvent args) {
        // The save check runs only for bar_save, and only when the company's trip date control
        // parameter is on, the parent's istravelers flag is false and its isopentripstd flag is
        // true. These are the conditions isOpenTripDateControl tests, but here they are read from
        // the parent model.
        super.beforeClick(args);
        Control source = (Control)args.getSource();
        String key = source.getKey();
        if (StringUtils.equals(key, "bar_save")) {
            IDataModel pModel = getView().getParentView().getModel();
            if(SystemParamterUtil.isOpenTripDateControl(this.getCompanyId())
                && !(Boolean)pModel.getValue("istravelers")
                && (Boolean)pModel.getValue("isopentripstd")) {
                // Parent rows come from the first tripentry row of the parent bill; the row being
                // saved is this form's first entryentity row.
                DynamicObjectCollection mainPageDetailEntry = pModel.getDataEntity(true).getDynamicObjectCollection("tripentry")
                        .get(0).getDynamicObjectCollection("entryentity");
                DynamicObject curDetailRow = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(0);
                // Only subsidy rows are checked; any other attribute lets the save go ahead.
                if(!StringUtils.equals(ErTripExpenseItemConstant.Attribute.Subsidy.getValue(), curDetailRow.getDynamicObject("expenseitem").getString("attribute"))) {
                    return;
                }
                Integer index = (Integer)this.getView().getFormShowParameter().getCustomParam("index");
                String errRow = null;
                // The start instant in milliseconds, compared below against the previous matching
                // row's end.
                long curRowStartDate = curDetailRow.getDate("trip2startdate").getTime();
                // With no "index" or an index of -1 the row is new, so it is treated as the slot
                // after the last existing parent row. For example, with 3 parent rows the index
                // becomes 3.
                if(index == null || index == -1) {
                    // With 3 parent rows, a new row is treated as index 3, so all existing rows
                    // count as earlier rows.
                    index = mainPageDetailEntry.size();
                }
                // Parent rows are matched to this row by expense item id.
                long expenseItemId = curDetailRow.getDynamicObject("expenseitem").getLong("id");
                Integer preIndex = null;
                // Keeps the last parent row before index that has the same expense item and both
                // dates, skipping the edited row itself; findPreRow makes the same choice.
                // Example: index 3 with matching rows 0 and 2 gives preIndex 2.
                for(int i = 0; i < mainPageDetailEntry.size() ; i++) {
                    DynamicObject row = mainPageDetailEntry.get(i);
                    if(!(index == i
                        || row.getDynamicObject("expenseitem")==null
                        || row.getDynamicObject("expenseitem").getLong("id") != expenseItemId
                        || row.getDate("trip2startdate")==null
                        || row.getDate("trip2enddate")==null)) {
                        if(i < index) {
                            preIndex = i;
                        }
                    }
                }
                // A conflict needs the current start to be strictly before the previous end; equal
                // instants pass. Example: the previous row ends at 10:00 and this one starts at
                // 09:00, so errRow becomes preIndex + 1, the one-based row number shown to the
                // user.
                if(preIndex!=null && curRowStartDate < mainPageDetailEntry.get(preIndex).getDate("trip2enddate").getTime()) {
                    errRow = String.valueOf(preIndex+1);
                }
                if(errRow != null) {
                    // The message is filled with this form's company name and the conflicting row
                    // number, and then the save is cancelled.
                    getView().showErrorNotification(String.format(ResManager.loadKDString("%1$s已开启“单出差人行程期间控制”系统参数。当前明细行与第 %2$s 明细行程日期有冲突，"
                            + " 请重新调整行程的行程日期。",
                            "TripStdDetailCtrlForGridStyleMobPlugin_3", "fi-er-formplugin"), ((DynamicObject)this.getModel()
                            .getValue("company")).getString("name"), errRow));
                    args.setCancel(true);
                }
            }

        }
    }
    /**
     * 根据主单计算天数修改当前界面上的计算天数
     * @param entry
     * @param detailEntryIndex
     */
    private void setCalDayCountByDayCount(DynamicObject entry, int detailEntryIndex) {
        // Writes daycount into caldaycount only when daycount is non-zero and caldaycount is still
        // zero, so a day count that is already set survives reopening. The write goes through
        // updateCalDayCount, so subsidy rows also get the daily extra day.
        int tripDayCount = entry.getInt("daycount");
        BigDecimal stdDayCount = entry.getBigDecimal("caldaycount");
        if (tripDayCount != 0 && BigDecimal.ZERO.compareTo(stdDayCount) == 0) {
            this.updateCalDayCount(tripDayCount, detailEntryIndex);
        }
    }
    /**
     * 值改变事件
     * @param e
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // All branches read only the first change-set entry, and its row index is used as the
        // entryentity row to update.
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // 列表上的 rowindex 可以直接取到
        Object newValue = e.getChangeSet()[0].getNewValue();
        Object oldValue = e.getChangeSet()[0].getOldValue();
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        switch (propName) {
            // The row's current triparea key is captured before setTripArea changes it and is
            // passed along for comparison.
            case "trip2to":
                Long companyId = this.getCompanyId();
                // 旧的值，为空则设置为null
                DynamicObject oldTripArea = this.getModel().getDataEntity(true)
                        .getDynamicObjectCollection("entryentity").get(rowIndex).getDynamicObject("triparea");
                Object oldPkValue = oldTripArea == null ? null : oldTripArea.getPkValue();
                this.setTripArea(rowIndex, newValue, companyId, oldPkValue);
                break;
            case "daycount":
                int dayCount = newValue == null ? 0 : (int)newValue;
                break;
            case "expenseitem":
                // Seat grade and the calculated day count are changed inside beginInit/endInit,
                // and their two views are refreshed by hand before endInit.
                this.getModel().beginInit();
                this.refreshSeatGradeByTripExpItemChange(oldValue, newValue,rowIndex);
                this.updateCalDayCount(rowIndex);
                this.getView().updateView("mulseatgrade", rowIndex);
                this.getView().updateView("caldaycount", rowIndex);
                this.getModel().endInit();
                DynamicObject expenseItemDO = (DynamicObject) newValue;
                // A cleared expense item, or one whose attribute is "6" (the same value as
                // EXPENSE_ITEM_OTHER), empties the row's from, to, start and end.
                if (null == expenseItemDO||"6".equals(expenseItemDO.getString("attribute"))) {
                    getModel().setValue("trip2from", null, rowIndex);
                    getModel().setValue("trip2to", null, rowIndex);
                    getModel().setValue("trip2startdate", null, rowIndex);
                    getModel().setValue("trip2enddate", null, rowIndex);
                }
                // High-season days are recomputed in non-init mode before the standard, so the
                // standard step sees the new day figures.
                calcuHighSeasonDays(rowIndex,false);
                this.entryPropertyUpdateStd(rowIndex);
                break;
            case "entrycurrency":
                this.entryPropertyUpdateStd(rowIndex);
                break;
            case "triparea":
                calcuHighSeasonDays(rowIndex,false);
                this.entryPropertyUpdateStd(rowIndex);
                break;
            case "trip2travelers":
                this.entryPropertyUpdateStd(rowIndex);
                break;
            case "caldaycount":
                this.getModel().beginInit();
                // When checkAndSetHighSeasonDay changes the high-season days, that field's view is
                // refreshed; the change is made in init mode.
                if(TripHighSeasonStandardUtil.checkAndSetHighSeasonDay(this.getModel(),rowIndex)) {
                    this.getView().updateView("highseasondaycount", rowIndex);
                }
                this.getModel().endInit();
                // flag is true only when calculateAllowanceAndSet replaced the amount with the
                // standard total. The over-standard check runs only when the day count passed the
                // maximum check and the amount was left unchanged.
                boolean flag = this.calculateAllowanceAndSet(rowIndex);
                this.getView().updateView("orientryamount",rowIndex);
                // 验证是否超出标准
                if (!this.validateIsOverMaxCalDayCount(newValue, rowIndex)) {
                    if(!flag) {
                        this.checkEntryStdIsOver(rowIndex);
                    }
                }
                break;
            case "mulseatgrade":
            case "orientryamount":
                this.checkEntryStdIsOver(rowIndex);
                break;
            case "trip2startdate":
            case "trip2enddate":
                // Uses the row's stored daycount, not a count rebuilt from the dates as
                // updateCalDayCount(int) does, then refreshes high-season days.
                DynamicObjectCollection detailEntryCollction = this.getModel().getDataEntity(true)
                        .getDynamicObjectCollection("entryentity");
                int tripDayCount = detailEntryCollction.get(rowIndex).getInt("daycount");
                this.updateCalDayCount(tripDayCount, rowIndex);
                calcuHighSeasonDays(rowIndex,false);
                break;
            case "highseasondaycount":
                // The new high-season days are checked against the previous value held in
                // oldValue.
                if(TripHighSeasonStandardUtil.checkAndSetHighSeasonDays(this.getView(), this.getModel(), rowIndex, (BigDecimal)oldValue)) {
                    this.getView().updateView("highseasondaycount", rowIndex);
                }
                //行程标准超标校验
                if((!this.isOpenHighSeasonStd() || !this.calculateAllowanceAndSet(rowIndex))) {
                    this.checkEntryStdIsOver(rowIndex);
                }
                this.getView().updateView("orientryamount",rowIndex);
                break;
            case "isover":
                if("0".equals(newValue)) {//选择是否,如果否，则将超标说明字段清空
                    this.getModel().setValue("overdesc", "", rowIndex);
                }
                break;
        }
    }
    // 计算并标记高标
    protected void calcuHighSeasonDays(int curEntryIndex,boolean init) {
        // No-op unless the high-season standard is enabled and the row has an area, a start and an
        // end.
        if(!this.isOpenHighSeasonStd()) {
            return;
        }
        DynamicObject detail = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(curEntryIndex);
        DynamicObject area = detail.getDynamicObject("triparea");
        Date begin = detail.getDate("trip2startdate");
        Date end = detail.getDate("trip2enddate");
        DynamicObject expenseitem = detail.getDynamicObject("expenseitem");
        if(area == null || begin == null || end == null) {
            return;
        }
        // The old high-season flag is read before recomputing, so the init rule below can tell
        // rows that are newly high season.
        boolean oldHighSeason = (Boolean)this.getModel().getValue("highseason",curEntryIndex);
        BigDecimal highSeasonDays = BigDecimal.ZERO;
        // Only accommodation and subsidy rows can get high-season days; any other attribute keeps
        // zero and ends up not high season.
        if(expenseitem != null && Arrays.asList(ACCD_ALLOWANCE_ATTRIBUTE).contains(expenseitem.getString("attribute"))) {
            Date preRowEndDate = null;
            // With single-traveler date control on, the end date of the previous same-item parent
            // row is passed to getHighSeasonDays together with the control flag.
            if(this.isOpenTripDateControl()) {
                DynamicObject preRow = this.findPreRow(expenseitem);
                if(preRow != null) {
                    preRowEndDate = preRow.getDate("trip2enddate");
                }
            }
            highSeasonDays = TripHighSeasonStandardUtil.getHighSeasonDays(this.getCompanyId(), preRowEndDate, begin, end, area,expenseitem,this.isOpenTripDateControl());
        }
        boolean isHighSeason = false;
        // A null result counts the same as zero: not high season.
        if(highSeasonDays != null && highSeasonDays.compareTo(BigDecimal.ZERO)>0) {
            isHighSeason = true;
        }
        // The flag is stored as the string "1" or "0".
        this.getModel().setValue("highseason", isHighSeason?"1":"0", curEntryIndex);
        if(!isHighSeason) {
            this.getModel().setValue("highseasondaycount",BigDecimal.ZERO, curEntryIndex);
            this.getModel().setValue("originhighseasondays", BigDecimal.ZERO, curEntryIndex);
        }
        // The computed days are written when not in init mode, when the row is not high season, or
        // during init when a row becomes high season for the first time. Example: at init, a row
        // already marked high season keeps the day count the user entered.
        if((!oldHighSeason&&isHighSeason&&init)||(!init)||(!isHighSeason)) {// 初始化时已是高标的行不重置高标天数
            this.getModel().setValue("highseasondaycount",highSeasonDays, curEntryIndex);
            this.getModel().setValue("originhighseasondays", highSeasonDays, curEntryIndex);
        }
        this.getView().updateView("highseasondaycount", curEntryIndex);
    }

    /**
     * 设置目的地行政区域
     *
     * @param rowIndex
     * @param to 出差到
     * @param oldValuePk
     */
    private void setTripArea(int rowIndex, Object to, Long companyId, Object oldValuePk) {

        // [to] 字段被清空需要清空行政区域
        if (to == null) {
            // A cleared destination also clears the area, and no lookup is made.
            this.getModel().setValue("triparea", null, rowIndex);
            return;
        }

        Long toCityId = (Long)((DynamicObject) to).getPkValue();
        IErTripStdService stdService = new ErTripStdServiceImp();
        // The field holding the org is chosen by ErCommonUtils.getTripAreaOrgType, and its key is
        // used with the city id to look up the area.
        String orgType = ErCommonUtils.getTripAreaOrgType();
        DynamicObject org = this.getModel().getDataEntity(true).getDynamicObject(orgType);
        // 根据目的城市查询行政区域
        DynamicObject tripArea = stdService.getTripAreaByCityIdAndCompanyId(toCityId, ErCommonUtils.getPk(org));
        // When no area is found for the city, triparea keeps its previous value.
        if(tripArea != null) {
            if(oldValuePk != null && (oldValuePk == null || tripArea.equals(oldValuePk))) {
                this.getModel().setValue("triparea", null, rowIndex);
            }else {
                this.getModel().setValue("triparea", tripArea.getPkValue(), rowIndex);
            }
        }

    }

    /**
     * 根据行程起止日期计算天数并更新标准计算天数
     * 
     * @param curEntryIndex
     */
    private void updateCalDayCount(int curEntryIndex) {
        // The day count comes from CommonServiceHelper.calcDays over the row's start and end
        // dates, then goes through the same subsidy adjustment as any other day count.
        DynamicObject detailEntry = this.getModel().getDataEntity(true)
                .getDynamicObjectCollection("entryentity").get(curEntryIndex);
        Long dayCount = CommonServiceHelper.calcDays(detailEntry.getDate("trip2startdate"),
                detailEntry.getDate("trip2enddate"));
        this.updateCalDayCount(dayCount.intValue(), curEntryIndex);
    }

    /**
     * 将要修改的新补助天数是否超过最大补助天数（天数+1）
     *
     * @param newValue
     * @param tripDetailRowIndex
     * @return
     */
    private boolean validateIsOverMaxCalDayCount(Object newValue, int tripDetailRowIndex) {
        // Returns true only when the edit was rejected; in every other case it returns false and
        // changes nothing.
        boolean isOverMax = false;
        SubsidiesDayParamEnum subsidiesDaysCalculationType = SystemParamterUtil.getSubsidiesDaysCalculationType(this.getCompanyId());
        // The maximum applies only under the ADD_ONE_CONTROL calculation type and only to subsidy
        // rows.
        if (subsidiesDaysCalculationType == SubsidiesDayParamEnum.ADD_ONE_CONTROL) {
            DynamicObjectCollection detailEntryColl = this.getModel().getDataEntity(true)
                    .getDynamicObjectCollection("entryentity");
            // Guards against a row index outside the detail collection.
            if (detailEntryColl.size() > tripDetailRowIndex) {
                DynamicObject detailEntry = detailEntryColl.get(tripDetailRowIndex);
                // 补助天数为天数+1
                DynamicObject tripExpItem = detailEntry.getDynamicObject("expenseitem");
                if (tripExpItem != null && tripExpItem.getString(TRIPEXP_ATTRIBUTE).equals(EXPENSE_ITEM_SUBSIDY)) {
                    int dayCount = detailEntry.getInt("daycount");
                    int maxDayCount = dayCount + 1;
                    // Example: daycount 3 gives a maximum of 4, so entering 5 is rejected.
                    // caldaycount is then reset through updateCalDayCount(3, row), which for a
                    // subsidy row adds getTripDailyDay, giving 4 or 3.
                    if (((BigDecimal) newValue).compareTo(BigDecimal.valueOf(maxDayCount)) > 0) {
                        isOverMax = true;
                        this.getView()
                                .showTipNotification(ResManager.loadKDString("属性为补助的差旅明细标准天数不允许改大。",
                                    "TripStdDetailCtrlForGridStyleMobPlugin_2", "fi-er-formplugin",
                                    new Object[0]));
                        // 修改页面值为明细行上天数
                        this.updateCalDayCount(dayCount, tripDetailRowIndex);
                    }
                }
            }
        }
        return isOverMax;
    }

    /**
     * 根据天数改变标准计算天数并置到单据页面
     *
     * @param dayCount
     * @param curEntryIndex
     */
    private void updateCalDayCount(int dayCount, int curEntryIndex) {

        // Does nothing while the trip standard is off on this form.
        if (!isOpenTripStd()) {
            return;
        }

        DynamicObject detailEntry = this.getModel().getDataEntity(true)
                .getDynamicObjectCollection("entryentity").get(curEntryIndex);
        DynamicObject tripExp = detailEntry.getDynamicObject("expenseitem");
        BigDecimal caldaycount = new BigDecimal(dayCount);
        if (tripExp != null) {
            // 属性是补助，天数需要加上差旅按天
            String attributeType = tripExp.getString(TRIPEXP_ATTRIBUTE);
            // Subsidy rows add the daily extra day. Example: dayCount 3 with getTripDailyDay
            // returning 1 gives 4, and with 0 it stays 3.
            if (StringUtils.equals(EXPENSE_ITEM_SUBSIDY, attributeType)) {
                BigDecimal tripDailyDay = this.getTripDailyDay();
                caldaycount = caldaycount.add(tripDailyDay);
            }
        }

        // 天数改变之前标准计算天数，并设置
        BigDecimal oldCalDayCount = detailEntry.getBigDecimal("caldaycount");
        // The value is written only when it differs, compared with compareTo so 4 and 4.00 count
        // as equal.
        if (oldCalDayCount.compareTo(caldaycount) != 0) {
            this.getModel().setValue("caldaycount", caldaycount, curEntryIndex);
        }
    }

    /**
     * 费用项目属性改变时处理席位等级的值
     * 
     * @param oldValue
     * @param newValue
     * @param curIndex
     */
    private void refreshSeatGradeByTripExpItemChange(Object oldValue, Object newValue, int curIndex) {

        // Seat grades are cleared when either item is null or the attribute changes, and only if
        // some are selected. Switching between two items with the same attribute keeps the chosen
        // seat grades.
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObject deatailEntry =
                dataEntity.getDynamicObjectCollection("entryentity").get(curIndex);
        DynamicObjectCollection detailSeatGrade = deatailEntry.getDynamicObjectCollection("mulseatgrade");
        // 首先判断是否有值
        if ((newValue == null || oldValue == null
            || !((DynamicObject)oldValue).getString(TRIPEXP_ATTRIBUTE)
                    .equals(((DynamicObject)newValue).getString(TRIPEXP_ATTRIBUTE)))
            && detailSeatGrade != null && detailSeatGrade.size() > 0) {
            model.setValue("mulseatgrade", null, curIndex);
        }
    }

    /**
     * 根据人员、费用项目、行政区域、币别获取差补标准
     *
     * @param curEntryIndex
     */
    private void entryPropertyUpdateStd(int curEntryIndex) {
        // Does nothing while the trip standard is off. isControlEntryStd may clear the row's
        // standard as a side effect before it returns false.
        boolean isOpenTripStd = this.isOpenTripStd();
        // 如果没有启用标准，则直接返回
        if (!isOpenTripStd) {
            return;
        }
        // 差旅标准服务类
        IErTripStdService tripStdService = new ErTripStdServiceProxy(new ErTripStdServiceImp(),
                this.getModel().getDataEntity()).getInstance();
        DynamicObject detailEntry = this.getModel().getDataEntity(true)
                .getDynamicObjectCollection("entryentity").get(curEntryIndex);
        if (this.isControlEntryStd(detailEntry,curEntryIndex)) {
            this.entryPropertyUpdateStd(tripStdService, detailEntry, curEntryIndex);
        }
    }

    /**
     * 具体差旅按天对应的补助、住宿标准
     *
     * @param tripStdService
     * @param entry
     * @param curEntryIndex
     */
    private void entryPropertyUpdateStd(IErTripStdService tripStdService, DynamicObject entry,
            int curEntryIndex) {
        // The shared per-row path, used both for a single edited row and by updateAllStd.
        Long companyId = this.getCompanyId();
        // 没有费用项目，则直接不进行控制
        DynamicObject tripExpenseItem = entry.getDynamicObject("expenseitem");
        if (tripExpenseItem == null) {
            return;
        }

        String attribute = tripExpenseItem.getString(TRIPEXP_ATTRIBUTE);
        IDataModel model = this.getModel();

        // Bill status is read from this form's model. For any status other than A or D, only the
        // display text is refreshed and no standard is fetched.
        String billstatus = (String)model.getValue("billstatus");
        // 提交或者暂存状态取标准并且赋值，其余状态仅显示标准和明细进行对比结果
        if (!ErBillStatusEnum.A.name().equals(billstatus) && !ErBillStatusEnum.D.name().equals(billstatus)) {
            // 显示行程标准
            this.setTripStdShowInfo(entry,attribute, curEntryIndex);
            return;
        }

        // Traveler user ids are gathered from trip2travelers, skipping empty entries and dropping
        // duplicates through the Set. A row with no travelers stops here, before the standard and
        // the over check.
        Set<Long> userSet = entry
                .getDynamicObjectCollection("trip2travelers").stream()
                .filter(traveler -> traveler.get("fbasedataid") != null)
                .map(traveler -> traveler.getLong("fbasedataid_id")).collect(Collectors.toSet());
        if (userSet.isEmpty()) {
            return;
        }

        List<Long> userList = userSet.stream().collect(Collectors.toList());

        // Accommodation and subsidy rows use the trip standard control level, vehicle rows use the
        // vehicle control level, and any other attribute has its standard detail reset.
        if (Arrays.asList(ACCD_ALLOWANCE_ATTRIBUTE).contains(attribute)) {
            // A.住宿、补助标准
            ControlMethodEnum tripStandCtrTypeEnum =
                    SystemParamterUtil.getTripStandardControlLevel(companyId);
            String mulTraStdCtrType = SystemParamterUtil.getMultiTravelerStdControlType(companyId);
            this.updateAccdAndAllowanceStd(userList, tripStandCtrTypeEnum, mulTraStdCtrType,
                    tripStdService, entry, tripExpenseItem, curEntryIndex);
        } else if (Arrays.asList(VEHIC_ATTRIBUTE).contains(attribute)) {
            // B.出差是否用车
            ControlMethodEnum tripStandCtrTypeEnum =
                    SystemParamterUtil.getVehicleStdControlLevel(companyId);
            this.updateTripVehicStd(userList, companyId, tripStandCtrTypeEnum, attribute, entry,
                    curEntryIndex);
        } else {
            TripStandardUtils.resetStdDetail(this.getModel(), curEntryIndex, -1);
        }

        // 每次更新完标准，一并更新下分录行是否超标的控制字段的值
        this.checkEntryStdIsOver(entry, attribute, curEntryIndex);
    }

    /**
     * 验证分录金额是否已经超标,若是员工自己控制标准，则忽略超标提示
     *
     * @param curEntryIndex
     */
    protected boolean checkEntryStdIsOver(int curEntryIndex) {
        // Returns false without checking when the row has no expense item or when neither the
        // accommodation/subsidy control nor the vehicle control is enabled.
        DynamicObject detailEntry = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(curEntryIndex);
        DynamicObject tripExpenseItem = detailEntry.getDynamicObject("expenseitem");
        if(tripExpenseItem != null && (this.isOpenAccdAndAllowanceStd() || this.isOpenVehicStd())) {
            String attribute = tripExpenseItem.getString("attribute");
            return this.checkEntryStdIsOver(detailEntry, attribute, curEntryIndex);
        }
        return false;
    }
    /**
     * 当前金额是否超标准
     * 
     * @param entry
     * @param attribute
     * @param curEntryIndex
     * @return
     */
    protected boolean checkEntryStdIsOver(DynamicObject entry,String attribute, int curEntryIndex) {
        // 金额是否超标准
        boolean isOverStd = false;
        // 住补类型，勾选受员工自行控制，则不做超标判断
        if (Arrays.asList(ACCD_ALLOWANCE_ATTRIBUTE).contains(attribute) && this.isOpenAccdAndAllowanceStd()) {
            // A row is over only when the traveler does not control the standard and the amount
            // exceeds the total standard. Example: amount 500 against a total of 400 sets
            // tripstdsumupover true and isover "1".
            BigDecimal oriEntryAmount = entry.getBigDecimal("orientryamount");
            boolean userOutStdCtrl = entry.getBoolean("useroutstdctrl");
            // stdamout:补助总标准（住补金额）
            BigDecimal oriMaxStdAmount = TripHighSeasonStandardUtil.getStandardamountTotal(this.isOpenHighSeasonStd(), entry);
            // 员工自行控制时，不检查明细行的值是否小于等于标准
            if (!userOutStdCtrl && oriEntryAmount.compareTo(oriMaxStdAmount) > 0) {
                this.getModel().setValue("tripstdsumupover", Boolean.TRUE, curEntryIndex);
                isOverStd = true;
            } else {
                this.getModel().setValue("tripstdsumupover", Boolean.FALSE, curEntryIndex);
            }
            // 用户自行控制时，清空标准
            if (userOutStdCtrl) {
                TripStandardUtils.resetStdDetail(this.getModel(), curEntryIndex, -1);
            }
        } else if (Arrays.asList(VEHIC_ATTRIBUTE).contains(attribute) && this.isOpenVehicStd()) {
            // 用车类型，需要验证席位等级、交通工具是否超标准
            DynamicObjectCollection entrySeatGrade = entry.getDynamicObjectCollection("mulseatgrade");
            // Vehicle rows compare the chosen seat grades with the standard seat grades through
            // TripStandardUtils.isOverVhcStd.
            DynamicObjectCollection seatGradeStd = entry.getDynamicObjectCollection("stdseatgrade");
            // 是否超标准
            isOverStd = TripStandardUtils.isOverVhcStd(entrySeatGrade, seatGradeStd);
            // 设置字段isovervhcstd
            this.getModel().setValue("isovervhcstd", isOverStd, curEntryIndex);
        }
        // 更新当前金额是否超标的字段值，1：是，0：否
        String isOver = isOverStd ? "1" : "0";
        // isover is written for every attribute; one that matches neither branch gets "0".
        this.getModel().setValue("isover", isOver, curEntryIndex);
        // 显示行程标准
        this.setTripStdShowInfo(entry,attribute, curEntryIndex);
        return isOverStd;
    }

    /**
     * 根据人员、费用项目获取[补助、住宿标准]并且设置
     *
     * @param userIds
     * @param tripStdService
     * @param entry
     */
    private void updateAccdAndAllowanceStd(List<Long> userIds,
            ControlMethodEnum controlMethodEnum, String mulTraStdCtrType,
            IErTripStdService tripStdService, DynamicObject entry,
            DynamicObject tripExpenseItem, int curEntryIndex) {
        // 控制方式、标准、标准计算天数
        IDataModel model = this.getModel();
        // 设置控制方式
        model.setValue("controlmethod", controlMethodEnum.getValue(), curEntryIndex);

        // 重置用车超标标识
        if (entry.getBoolean("isovervhcstd")) {
            model.setValue("isovervhcstd", Boolean.FALSE, curEntryIndex);
        }

        // 币别
        DynamicObject entryCurrency = this.getEntryCurrency(entry);
        // 行政区域
        DynamicObject tripArea = entry.getDynamicObject("triparea");
        TripStandardDetail tripStdDetail = null;
        // The standard is looked up only when both currency and area are set, and only the first
        // result is used. Without it the amounts are zero and userOutStdCtrl is false.
        if(entryCurrency != null && tripArea != null) {
            // 根据人员、币别、行政区域从页面缓存获取住补标准
            List<TripStandardDetail> tripStdDetailList = TripStandardUtils.getAccmodationStdFromPageCache(userIds, this, mulTraStdCtrType, entryCurrency.getPkValue(), tripArea.getPkValue(), entry.getDynamicObject("expenseitem"));
                    
            tripStdDetail = tripStdDetailList != null && !tripStdDetailList.isEmpty() ? tripStdDetailList.get(0) : null;
        }

        BigDecimal tripSTDAmount = (tripStdDetail == null) ? BigDecimal.ZERO
                : tripStdDetail.getStandardamount();
        BigDecimal highSeasonAmount = (tripStdDetail == null) ? BigDecimal.ZERO
                : tripStdDetail.getHighSeasonStandardamount();
        Boolean userOutStdCtrl = (tripStdDetail == null) ? Boolean.FALSE
                : tripStdDetail.getUserOutStdCtrl();

        String attribute = tripExpenseItem.getString(TRIPEXP_ATTRIBUTE);
        // 设置按天标准为多出差人差旅标准最大值*多出差人个数
        if (EXPENSE_ITEM_ACCOMMODATION.equals(attribute) && "max".equals(mulTraStdCtrType)) {
            tripSTDAmount =
                    tripSTDAmount.multiply(BigDecimal.valueOf(userIds.size()));
            highSeasonAmount = highSeasonAmount.multiply(BigDecimal.valueOf(userIds.size()));
        }

        model.setValue("tripstandardamount", tripSTDAmount, curEntryIndex);
        model.setValue("hightripstandardamount", highSeasonAmount, curEntryIndex);
        BigDecimal caldaycount = entry.getBigDecimal("caldaycount");
        // 算出总标准金额，若费用项目属性是补助，且不是自行控制的类型
        String ctrltype = tripExpenseItem.getString("ctrltype");
        //stdamout:补助总标准（住补金额）
        BigDecimal oriMaxStdAmount = TripHighSeasonStandardUtil.getStandardamountTotal(this.isOpenHighSeasonStd(), this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(curEntryIndex));
        // For subsidy items with ctrltype "1" that the traveler does not control, the amount is
        // overwritten with the total standard.
        if (!userOutStdCtrl && StringUtils.equals(ctrltype, "1")
                && StringUtils.equals(EXPENSE_ITEM_SUBSIDY, attribute)) {
            this.getModel().setValue("orientryamount", oriMaxStdAmount, curEntryIndex);
        }
        model.setValue("isovervhcstd", Boolean.FALSE, curEntryIndex);
        model.setValue("useroutstdctrl", userOutStdCtrl, curEntryIndex);
        // 重置标准明细值
        TripStandardUtils.setStdDetail(this.getModel(), tripStdDetail, curEntryIndex, -1);
    }

    /**
     * 获取明细分录币别 实现类可以重写该方法，获取改造后的币别字段值
     * 
     * @param entry
     * @return
     */
    protected DynamicObject getEntryCurrency(DynamicObject entry) {
        // Subclasses can override this to read the currency from a different field; the default
        // reads entrycurrency.
        return entry.getDynamicObject("entrycurrency");
    }

    /**
     * 根据人员、费用项目属性获取用车标准
     * 
     * @param userList
     * @param companyId
     * @param tripStandCtrTypeEnum
     * @param attribute
     * @param entry
     * @param curEntryIndex
     */
    private void updateTripVehicStd(List<Long> userList, Long companyId,
            ControlMethodEnum tripStandCtrTypeEnum, String attribute, DynamicObject entry,
            int curEntryIndex) {
        // 控制方式
        IDataModel model = this.getModel();

        // 重置住补超标标识
        if (entry.getBoolean("tripstdsumupover")) {
            this.getModel().setValue("tripstdsumupover", Boolean.FALSE, curEntryIndex);
        }

        DynamicObjectCollection stdSeatGradeColl =
                entry.getDynamicObjectCollection("stdseatgrade");
        // The standard seat grades are rebuilt from scratch on every call.
        stdSeatGradeColl.clear();

        Map<String, Object> map = getExtMap(entry, -1, curEntryIndex);
        // A null from getExtMap becomes an empty map, which is passed both to the seat-grade
        // lookup and to setStdDetail.
        map = map == null ? new HashMap<>(4) : map;
        Map<Object, DynamicObject> seatGradeStd =
                TripStandardUtils.getVhcSeatGradeStd(userList, companyId, attribute, this.getPageCache(),this,map);
        if (!seatGradeStd.isEmpty()) {

                // One stdseatgrade entry is added for each map value; the map keys are not used.
                for (Map.Entry<Object, DynamicObject> seatGrade : seatGradeStd.entrySet()) {
                    DynamicObject entrySeatGrade =
                            stdSeatGradeColl.addNew();
                    entrySeatGrade.set("fbasedataid", seatGrade.getValue());
                }

        }

        model.setValue("controlmethod", tripStandCtrTypeEnum.getValue(), curEntryIndex);

        if (entry.getBoolean("tripstdsumupover")) {
            this.getModel().setValue("tripstdsumupover", Boolean.FALSE, curEntryIndex);
        }
        TripStandardUtils.setStdDetail(this.getModel(), map, curEntryIndex, -1);
    }

    /**
     * 提供给子类扩展的标准查询参数
     * 
     * @param entry
     * @param parentEntryIndex
     * @param curEntryIndex
     * @return
     */
    protected Map<String, Object> getExtMap(DynamicObject entry, int parentEntryIndex, int curEntryIndex) {
        // The default adds no extra query parameters; updateTripVehicStd replaces the null with an
        // empty map.
        return null;
    }

    /**
     * 刷新所有明细行的差旅标准
     */
    private void updateAllStd() {
        // One service instance serves all rows. Each row first gets caldaycount from daycount,
        // then a standard refresh if isControlEntryStd allows it.
        boolean isOpenTripStd = this.isOpenTripStd();
        if (isOpenTripStd) {
            // 差旅标准服务类
            IErTripStdService tripStdService = new ErTripStdServiceProxy(new ErTripStdServiceImp(),
                    this.getModel().getDataEntity()).getInstance();
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            DynamicObjectCollection detailEntryCollction =
                    dataEntity.getDynamicObjectCollection("entryentity");
            // 对每一行更新计算天数和标准
            for (int i = 0; i < detailEntryCollction.size(); i++) {
                DynamicObject detailEntry = detailEntryCollction.get(i);
                this.setCalDayCountByDayCount(detailEntry, i);
                if (this.isControlEntryStd(detailEntry,i)) {
                    this.entryPropertyUpdateStd(tripStdService, detailEntry, i);
                }
            }
        }
    }

    private void setTripStdShowInfo(DynamicObject entry, String attribute,
            int curEntryIndex) {
        // 显示标准
        this.getModel().setValue(TRIPSTD_SHOWSTR,
                TripStandardUtils.getTripStdShowInfoByDetailEntry(entry,attribute), curEntryIndex);
        this.getModel().setValue("highseasontripstdshow",
        		TripStandardUtils.getTripStdShowInfoByDetailEntry(null, entry, attribute,"hightripstandardamount"), curEntryIndex);
    }
    

    /**
     * 当前明细行是否需要排查行程标准
     * 
     * @param entry
     * @return
     */
    private boolean isControlEntryStd(DynamicObject entry,int detailEntryIndex) {

        // A row with no expense item keeps isNeed true and is not cleared; entryPropertyUpdateStd
        // then stops at its own null-item check. An attribute in neither list is never controlled.
        boolean isNeed = true;
        DynamicObject tripExpenseItem;
        // 没有费用项目，则直接不进行控制
        if ((tripExpenseItem = entry.getDynamicObject("expenseitem")) != null) {
            String attribute = tripExpenseItem.getString(TRIPEXP_ATTRIBUTE);
            // 住补类型、用车类型
            if (Arrays.asList(ACCD_ALLOWANCE_ATTRIBUTE).contains(attribute)) {
                // 是否开启住补控制
                isNeed = isNeed && this.isOpenAccdAndAllowanceStd();
            } else if (Arrays.asList(VEHIC_ATTRIBUTE).contains(attribute)) {
                // 是否开启用车控制
                isNeed = isNeed && this.isOpenVehicStd();
            } else {
                isNeed = false;
            }
            // Every attribute outside accommodation and subsidy also has its high-season day count
            // set to zero.
            if (!Arrays.asList(ACCD_ALLOWANCE_ATTRIBUTE).contains(attribute)) {
                this.getModel().setValue("highseasondaycount",BigDecimal.ZERO,detailEntryIndex);
            }
        }
        // Rows that are not controlled lose their standard, seat grades, over flags and display
        // text.
        if (!isNeed) {
            // 不开启标准控制，则清空差旅标准、席位等级、超标提示文本
            this.clearEntryStd(entry,detailEntryIndex);
        }
        return isNeed;
    }

    /**
     * 清空分录明细差旅标准数据
     * 
     * @param entry
     * @param detailEntryIndex
     */
    private void clearEntryStd(DynamicObject entry, int detailEntryIndex) {
        // Each field is written only if it currently holds a value, so rows that are already empty
        // cause no model changes.
        IDataModel model = this.getModel();
        // 是否差补超标置为false
        if (entry.getBoolean("isovervhcstd")) {
            model.setValue("isovervhcstd", Boolean.FALSE, detailEntryIndex);
        }
        // 清空明细行上的标准
        if (entry.getBigDecimal("tripstandardamount").compareTo(BigDecimal.ZERO) > 0) {
            model.setValue("tripstandardamount", BigDecimal.ZERO, detailEntryIndex);
        }
        DynamicObjectCollection seatGrade =
                entry.getDynamicObjectCollection("stdseatgrade");
        if (seatGrade != null && seatGrade.size() > 0) {
            model.setValue("stdseatgrade", null, detailEntryIndex);
        }
        if (entry.getBoolean("tripstdsumupover")) {
            model.setValue("tripstdsumupover", Boolean.FALSE, detailEntryIndex);
        }
        if (entry.getBoolean("isover")) {
            model.setValue("isover", "0", detailEntryIndex);
        }
        // 显示标准置空
        if (StringUtils.isNotEmpty(entry.getString(TRIPSTD_SHOWSTR))) {
            model.setValue(TRIPSTD_SHOWSTR, null, detailEntryIndex);
        }

    }

    /**
     * Reads the flag from this form's own data entity, not from the parent.
     */
    private boolean isOpenTripStd() {
        return this.getModel().getDataEntity(true).getBoolean("isopentripstd");
    }

    private Long getCompanyId() {
        DynamicObject company =
                this.getModel().getDataEntity(true).getDynamicObject("company");
        // A missing company yields 0L, which is then passed to the system-parameter lookups.
        return company == null ? 0L : (Long) company.getPkValue();
    }

    /**
     * 是否开启住补且勾选控制
     * 
     * @return
     */
    protected boolean isOpenAccdAndAllowanceStd() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // The accommodation/subsidy check needs both the trip standard switch and tripstandcon.
        return dataEntity.getBoolean("isopentripstd") && dataEntity.getBoolean("tripstandcon");
    }

    /**
     * 是否开启住补且勾选控制(高标功能)
     */
    protected boolean isOpenHighSeasonStd() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // High season also needs the accommodation/subsidy control, so it is never on without it.
        return this.isOpenAccdAndAllowanceStd() && dataEntity.getBoolean("isopenhighseasontripstd");
    }

    /**
     * 是否开启用车且勾选控制
     * 
     * @return
     */
    protected boolean isOpenVehicStd() {
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        // The vehicle check needs the trip standard switch and isnoctrltripvhcctrlv.
        return dataEntity.getBoolean("isopentripstd") && dataEntity.getBoolean("isnoctrltripvhcctrlv");
    }
    /**
     * 重新计算标准天数、标准
     * @return boolean 标准是否有变化
     */
    protected boolean calculateAllowanceAndSet(int rowIndex) {
        // Returns true only when it replaces orientryamount. Example: a total standard of 600
        // against an amount of 550 sets 600 and returns true; an amount already at 600 returns
        // false.
        DynamicObject entry = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(rowIndex);
        if (!this.isOpenAccdAndAllowanceStd()) {
            return false;
        }
        
        DynamicObject tripExpenseItem = entry.getDynamicObject("expenseitem");
        if(tripExpenseItem == null) {
            return false;
        }
        String attribute = tripExpenseItem.getString(TRIPEXP_ATTRIBUTE);
        boolean userOutStdCtrl = entry.getBoolean("useroutstdctrl");
        String ctrltype = tripExpenseItem.getString("ctrltype");
        
        //stdamout:补助总标准（住补金额）
        BigDecimal oriMaxStdAmount = TripHighSeasonStandardUtil.getStandardamountTotal(this.isOpenHighSeasonStd(), entry);
        
        if (StringUtils.equals(ctrltype, "1") && StringUtils.equals(EXPENSE_ITEM_SUBSIDY, attribute) && !userOutStdCtrl
                && oriMaxStdAmount.compareTo((BigDecimal)this.getModel().getValue("orientryamount")) != 0) {
            this.getModel().setValue("orientryamount", oriMaxStdAmount, rowIndex);
            return true;
        }
        return false;
    }
    /**
     * 当前明细对应的主单“差旅按天”应该是几天
     * @return
     */
    private BigDecimal getTripDailyDay() {

        // 若未开启单出差日期参数
        if(!this.isOpenTripDateControl()) {
            // Without date control, the extra day comes from the company setting through
            // getDelayDay.
            return TripHighSeasonStandardUtil.getDelayDay(this.getCompanyId());
        }
        // 若行程日期与上一同费用项目行程日期有交叉，返回0，否则返回1
        DynamicObject curRow = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity").get(0);
        // 仅补助 “单出差人行程期间控制”系统参数生效
        if(!StringUtils.equals(ErTripExpenseItemConstant.Attribute.Subsidy.getValue(),curRow.getDynamicObject("expenseitem").getString("attribute"))) {
            return BigDecimal.ZERO;
        }
        DynamicObject preRow = this.findPreRow(curRow.getDynamicObject("expenseitem"));
        // Returns 0 when the start is missing or not after the previous same-item row's end; an
        // equal instant also gives 0. With no previous row, or a later start, the result is 1.
        if(preRow != null && (curRow.getDate("trip2startdate") == null || curRow.getDate("trip2startdate").getTime() <= preRow.getDate("trip2enddate").getTime())) {
            return BigDecimal.ZERO;
        }

        return BigDecimal.ONE;
    }
    /**
     * 当前公司是否开启系统参数“单出差人行程期间控制”
     */
    private boolean isOpenTripDateControl() {
        // Same three conditions as the save check, but read from this form's model with Boolean
        // casts.
        return SystemParamterUtil.isOpenTripDateControl(this.getCompanyId()) && !(Boolean)this.getModel().getValue("istravelers")
                && (Boolean)this.getModel().getValue("isopentripstd");
    }
    // 查找主单中当前行之前、同费用项目且有起止日期的最后一行
    private DynamicObject findPreRow(DynamicObject expenseItem) {
        // Reads the parent's first tripentry row. A missing index or -1 makes every existing row
        // count as earlier.
        DynamicObjectCollection detailEntry = this.getView().getParentView().getModel().getDataEntity(true).getDynamicObjectCollection("tripentry")
                .get(0).getDynamicObjectCollection("entryentity");
        Integer index = (Integer)this.getView().getFormShowParameter().getCustomParam("index");

        int curIndex = (index == null || index == -1) ? detailEntry.size() : index;
        // Collects every earlier parent row with the same expense item pk and both dates set, then
        // returns the last one. Example: index 4 with matching rows 1 and 3 gives row 3.
        List<Integer> preIndexs = IntStream.range(0, detailEntry.size())
                .filter(idx -> idx < curIndex && detailEntry.get(idx).getDynamicObject("expenseitem") != null
                && ErCommonUtils.getPk(expenseItem).longValue() == ErCommonUtils.getPk(detailEntry.get(idx).getDynamicObject("expenseitem"))
                        .longValue()
                && detailEntry.get(idx).getDate("trip2startdate") != null && detailEntry.get(idx).getDate("trip2enddate") != null)
                .boxed().collect(Collectors.toList());
        if(preIndexs.isEmpty()) {
            return null;
        }
        return detailEntry.get((preIndexs.get(preIndexs.size() - 1)));
    }
    /**
     * 是否空行
     * @param rowIndex
     * @return
     */
    private boolean isNullRow(int rowIndex) {
        // True when the parent row lacks any of from, to, start date or end date; every read
        // passes 0 as its last argument.
        IDataModel model = this.getView().getParentView().getModel();
        return model.getValue("trip2from",rowIndex,0) == null || model.getValue("trip2to",rowIndex,0)==null || model.getValue("trip2startdate",rowIndex,0)==null||model.getValue("trip2enddate",rowIndex,0)==null;
    }
    

}
