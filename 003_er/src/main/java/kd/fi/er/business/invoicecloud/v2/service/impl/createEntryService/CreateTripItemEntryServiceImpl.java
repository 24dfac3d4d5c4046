/*
 * Fills the expense-item sub-rows of the currently selected trip row on a travel reimbursement
 * form, using the expense entries built from imported invoices in the invoice context. process()
 * checks that a trip row exists and, if configured, drops near-zero entries. It then sets the
 * header currency flag and gives the first entry the selected item's id. For each entry it either
 * updates the sub-row whose id matches or appends a new one, fills it through genTripItemEntry,
 * and then calls an extension hook. All writes go through the shared dataModel, addressed by
 * (sub-row, trip row), and rely on the invoiceContext, curSelectedItem and isOrgOffset fields
 * inherited from CreateEntryService.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.createEntryService;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.invoicecloud.provider.service.IAfterCreateExpenseItemEntryService;
import kd.fi.er.business.invoicecloud.provider.service.factory.InvoiceServiceFactory;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.reimamountctl.utils.QuotaCtrlUtil;
import kd.fi.er.business.servicehelper.AdminDivisionServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.UserServiceHelper;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.business.utils.TripBillTravelerUtils;
import kd.fi.er.common.model.invoice.bo.ExpenseEntryBO;
import kd.fi.er.formplugin.web.tripstandard.util.PlaneSeatUtil;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class CreateTripItemEntryServiceImpl extends CreateEntryService {

    /**
     * Key of the sub-entry collection nested inside each trip row; TRIP_ENTRY below is the key of
     * the trip rows themselves.
     */
    private final String TRIP_ITEM_ENTRY  = "entryentity";
    private final String TRIP_ENTRY       = "tripentry";
    private static final Log log          = LogFactory.getLog(CreateTripItemEntryServiceImpl.class);

    public CreateTripItemEntryServiceImpl(InvoiceContext invoiceContext, IDataModel dataModel) {
        super(invoiceContext);
        this.dataModel = dataModel;
    }

    /**
     * isOrgOffset decides the tax branch in genTripItemEntry: when true, the invoice's tax rate,
     * tax and net amounts are kept; otherwise tax is zeroed and the net amount equals the total.
     */
    public CreateTripItemEntryServiceImpl(InvoiceContext invoiceContext, IDataModel dataModel, boolean isOrgOffset) {
        this(invoiceContext, dataModel);
        this.isOrgOffset = isOrgOffset;
    }

    @Override
    public void process() {

        int tripEntryCount = dataModel.getEntryRowCount(TRIP_ENTRY);

        dataModel.getDataEntity(true);

        // With no trip rows there is nowhere to put invoice items, so the method only logs and
        // leaves the form untouched.
        if (tripEntryCount < 1) {
            log.info("差旅报销单的行程分录数量为0, 不能导发票");
            return;
        }

        DynamicObject dataEntity = dataModel.getDataEntity(true);

        // Only the trip row that currently has focus receives items; its sub-entry collection is
        // read from the same data entity the model edits.
        int tripRowIndex = dataModel.getEntryCurrentRowIndex(TRIP_ENTRY);
        DynamicObject tripEntryDO = ((DynamicObjectCollection)dataEntity.get(TRIP_ENTRY)).get(tripRowIndex);
        List<ExpenseEntryBO> expenseEntryBOs = invoiceContext.getExpenseEntryBOs();
        // A config value of "0" means zero-amount invoices create no item: entries whose absolute
        // total is at most 0.000001 are dropped. For example, 0.0000005 is removed, while -3.00 is
        // kept because its absolute value is 3.00.
        String zeroCreate = ErStdConfig.getInvoiceZeroAmountCreateItem();
        if (StringUtils.equals(zeroCreate, "0")) {
            expenseEntryBOs = expenseEntryBOs.stream().filter((entry) -> {
                return entry.getTotalAmount().abs().compareTo(BigDecimal.valueOf(1.0E-6D)) > 0;
            }).collect(Collectors.toList());
        }

        // When the filter leaves nothing, no header flag, id or row is changed.
        if (expenseEntryBOs.size() <= 0) {
            log.info("未导入任何有效发票");
        } else {

            // setHeadIsCurrency reads the unfiltered context list, while setEntryIdInFirst works
            // on the filtered one. So when a selected item exists, the first remaining entry takes
            // its id and edits that existing row.
            setHeadIsCurrency();
            setEntryIdInFirst(expenseEntryBOs);

            DynamicObjectCollection tripItemEntrys = tripEntryDO.getDynamicObjectCollection(TRIP_ITEM_ENTRY);
            // The id-to-index map is built once, before the loop, and is not updated when rows are
            // appended. Entries whose ids are absent from the form each get a new row, even if two
            // of them share an id.
            Map<Long, Integer> rowIndexByEntryId = Maps.newHashMapWithExpectedSize(tripItemEntrys.size());
            for (int i = 0; i < tripItemEntrys.size(); ++i) {
                rowIndexByEntryId.put(tripItemEntrys.get(i).getLong("id"), i);
            }
            for (int i = 0; i < expenseEntryBOs.size(); ++i) {

                // 获取要处理的行程明细行索引, 逻辑分成两块, 编辑已存在的明细行, 或新增明细行
                int curTripItemRowIndex = 0;
                // 如果费用明细的分录ID已存在, 则取该明细行的行索引
                if (rowIndexByEntryId.containsKey(expenseEntryBOs.get(i).getEntryId())) {
                    curTripItemRowIndex = rowIndexByEntryId.get(expenseEntryBOs.get(i).getEntryId());
                } else {
                    // 如果费用明细的分录ID不存在, 新增行程明细行
                    curTripItemRowIndex = dataModel.createNewEntryRow(TRIP_ITEM_ENTRY);
                }
                genTripItemEntry(dataEntity, tripEntryDO, expenseEntryBOs.get(i), tripRowIndex, curTripItemRowIndex);
                // The hook is looked up on every entry, and any exception from it is only logged,
                // so one failing call still lets the remaining entries be processed.
                try {
                    IAfterCreateExpenseItemEntryService afterCreateExpenseItemEntryService = InvoiceServiceFactory.getSingletonService(IAfterCreateExpenseItemEntryService.class);
                    afterCreateExpenseItemEntryService.afterCreateExpenseItemEntryForTrip(dataModel, tripEntryDO, expenseEntryBOs.get(i), tripRowIndex, curTripItemRowIndex);
                } catch (Exception e) {
                    log.error("third service fiald:", e);
                }

            }
        }
    }

    /**
     * Writes one expense entry into one sub-row. Most values are invoice fields; the cost company,
     * cost department, date, expense type and control department are taken from the parent trip
     * row only where blank. Values from the selected item are copied last and so win over both.
     */
    private void genTripItemEntry(DynamicObject dataEntity, DynamicObject tripEntryDO, ExpenseEntryBO expenseEntryBO, int tripRowIndex, int tripItemRowIndex) {
        log.info("导入发票CreateTripItemEntryServiceImpl 差旅明细信息: " + expenseEntryBO);
        DynamicObject tripItemEntryDO = tripEntryDO.getDynamicObjectCollection(TRIP_ITEM_ENTRY).get(tripItemRowIndex);

        // Setting the id keeps the row matched to the entry, which later lookups by entry id
        // depend on; for a reused row the id is unchanged.
        tripItemEntryDO.set("id", expenseEntryBO.getEntryId());
        // 来源标志
        dataModel.setValue("itemfrom", ItemFrom.InvoiceCloud.getValue(), tripItemRowIndex, tripRowIndex);

        dataModel.setValue("invoicetypeitem", expenseEntryBO.getInvoiceType(), tripItemRowIndex, tripRowIndex);

        // An expense item already on the row is kept and pushed back into the entry, so the icon
        // lookup below uses the row's item rather than the invoice's.
        DynamicObject oldExpenseItemDO = (DynamicObject)dataModel.getValue("expenseitem",tripItemRowIndex);
        if (oldExpenseItemDO == null){
            dataModel.setValue("expenseitem", expenseEntryBO.getExpenseItemId(), tripItemRowIndex, tripRowIndex);
        } else {
            expenseEntryBO.setExpenseItemId((Long)oldExpenseItemDO.getPkValue());
        }

        // Currency fields are written only when the form has an entrycurrency property. A missing
        // quote type falls back to "0" and a missing rate falls back to 1.
        if (this.dataModel.getProperty("entrycurrency") != null) {
            boolean isCurrencyShowInTripEntry = SystemParamterUtil.getIsCurrencyShowinTripentry(ErCommonUtils.getPk(dataModel.getValue("company")));
            if (isCurrencyShowInTripEntry) {
                // The trip-row currency is written at trip-row level, with no sub-row index, and
                // only when the company parameter asks for currency to be shown on trip rows.
                this.dataModel.setValue("tripcurrency", expenseEntryBO.getEntryCurrencyId(), tripRowIndex);
            }
            this.dataModel.setValue("entrycurrency", expenseEntryBO.getEntryCurrencyId(), tripItemRowIndex, tripRowIndex);
            Map<String, Object> exchangeMap = AmountChangeUtil.getCurrentEntryExchangeRate(expenseEntryBO.getEntryCurrencyId(), dataModel);
            String quoteType = ObjectUtils.defaultIfNull((String)exchangeMap.get("quoteType"), "0");
            BigDecimal exchangeRate = ObjectUtils.defaultIfNull((BigDecimal)exchangeMap.get("exchangeRate"), BigDecimal.ONE);

            if (dataModel.getProperty("detailquotetype") != null) {
                dataModel.setValue("detailquotetype", quoteType, tripItemRowIndex, tripRowIndex);
            }
            dataModel.setValue("exchangerate", exchangeRate, tripItemRowIndex, tripRowIndex);
        }

        // Both branches leave offset equal to the entry's flag, true or false.
        if (expenseEntryBO.getIsOffset()) {
            dataModel.setValue("offset", expenseEntryBO.getIsOffset(), tripItemRowIndex, tripRowIndex);
        } else {
            dataModel.setValue("offset", false, tripItemRowIndex, tripRowIndex);
        }

        // The icon is read from er_tripexpenseitem only for a non-null, non-zero item id; an id
        // with no record leaves pic unchanged.
        if (expenseEntryBO.getExpenseItemId() != null && !expenseEntryBO.getExpenseItemId().equals(0L)) {
            DynamicObject selectExpenseitem = CommonServiceHelper.getObjById("er_tripexpenseitem", expenseEntryBO.getExpenseItemId());
            if (selectExpenseitem != null) {
                dataModel.setValue("pic", selectExpenseitem.getString("expenseitemicon"), tripItemRowIndex, tripRowIndex);
            }
        }

        // Each original-currency amount is set to the invoice total, and refreshCurrAmount then
        // derives the matching converted field from the row's exchangerate and expquotetype.
        dataModel.setValue("orientryamount", expenseEntryBO.getTotalAmount(), tripItemRowIndex, tripRowIndex);
        AmountUtils.refreshCurrAmount(dataModel, expenseEntryBO.getTotalAmount(), "entryamount", "exchangerate", "expquotetype", tripItemRowIndex, tripRowIndex);
        dataModel.setValue("orientryappamount", expenseEntryBO.getTotalAmount(), tripItemRowIndex, tripRowIndex);
        AmountUtils.refreshCurrAmount(dataModel, expenseEntryBO.getTotalAmount(), "entryappamount", "exchangerate", "expquotetype", tripItemRowIndex, tripRowIndex);
        dataModel.setValue("airportconstructionfee", expenseEntryBO.getAirportConstructionFee(), tripItemRowIndex, tripRowIndex);
        dataModel.setValue("isvactax", expenseEntryBO.getIsSpecialInvoice(), tripItemRowIndex, tripRowIndex);
        dataModel.setValue("taxclasscode", expenseEntryBO.getTaxClassCodeId(), tripItemRowIndex, tripRowIndex);
        // The invoice code and number go through InvoiceUtils length limits before being stored on
        // the row.
        dataModel.setValue("invoicelink", InvoiceUtils.getLimitedInvoiceCode(expenseEntryBO.getInvoiceCodeUnion()), tripItemRowIndex, tripRowIndex);
        dataModel.setValue("invoiceno_entry", InvoiceUtils.getLimitedInvoiceNo(expenseEntryBO.getInvoiceNoUnion()), tripItemRowIndex, tripRowIndex);
        dataModel.setValue("comment", expenseEntryBO.getRemark(), tripItemRowIndex, tripRowIndex);

        if (dataModel.getProperty("mulseatgrade") != null) {
            genSeatGrade(expenseEntryBO, tripItemRowIndex, tripRowIndex);
        }

        // For example, with isOrgOffset false and a total of 106, tax is 0 and notaxamount is 106.
        // With it true and a rate of 0.06, taxrate is stored as 6 and tax and net come from the
        // entry.
        if(!isOrgOffset) {
            dataModel.setValue("taxrate", BigDecimal.ZERO, tripItemRowIndex, tripRowIndex);
            dataModel.setValue("taxamount", BigDecimal.ZERO, tripItemRowIndex, tripRowIndex);
            dataModel.setValue("notaxamount", expenseEntryBO.getTotalAmount(), tripItemRowIndex, tripRowIndex);
        }else{
            dataModel.setValue("taxrate", expenseEntryBO.getTaxRate().multiply(BigDecimal.valueOf(100)), tripItemRowIndex, tripRowIndex);
            dataModel.setValue("taxamount", expenseEntryBO.getTaxAmount(), tripItemRowIndex, tripRowIndex);
            dataModel.setValue("notaxamount", expenseEntryBO.getNotIncludeTaxAmount(), tripItemRowIndex, tripRowIndex);
        }

        // approvetax is read back from taxamount after the branch above, so it follows whichever
        // tax value was just written.
        if (dataModel.getProperty("approvetax") != null) {
            dataModel.setValue("approvetax",
                    dataModel.getValue("taxamount", tripItemRowIndex, tripRowIndex),tripItemRowIndex, tripRowIndex);
        }

        // Route details (dates, cities, travellers) are filled only when billkind is "1".
        String billKind = (String) dataModel.getValue("billkind");
        if (StringUtils.equals(billKind, "1")) {
            dataModel.setValue("trip2startdate", expenseEntryBO.getStartDate(), tripItemRowIndex, tripRowIndex);
            dataModel.setValue("trip2enddate", expenseEntryBO.getEndDate(), tripItemRowIndex, tripRowIndex);

            List<DynamicObject> startCityDOs = AdminDivisionServiceHelper.getCityByName(expenseEntryBO.getStartCity());
            List<DynamicObject> endCityDOs = AdminDivisionServiceHelper.getCityByName(expenseEntryBO.getEndCity());

            // 只有当找到一个唯一匹配城市时才赋值
            if (startCityDOs.size() == 1) {
                dataModel.setValue("trip2from", startCityDOs.get(0).getPkValue(), tripItemRowIndex, tripRowIndex);
            }

            if (endCityDOs.size() == 1) {
                dataModel.setValue("trip2to", endCityDOs.get(0).getPkValue(), tripItemRowIndex, tripRowIndex);
            }

            // Via cities are written only when at least one name resolves; otherwise the existing
            // value stays.
            List<DynamicObject> wayToCities = AdminDivisionServiceHelper.getCityByNames(expenseEntryBO.getWayToCities());
            if (!wayToCities.isEmpty()) {
                DynamicObjectCollection wayToCityDOs = new DynamicObjectCollection();
                wayToCities.forEach(c -> wayToCityDOs.add(c));
                dataModel.setValue("trip2mulwayto", wayToCityDOs, tripItemRowIndex, tripRowIndex);
            }

            // Passengers are matched by name only among users allowed by the traveller filter for
            // the header company and org. When none match, the applier becomes the sole traveller.
            QFilter travelerQFilter = TripBillTravelerUtils.getTravelerF7QFilter((DynamicObject) this.dataModel.getValue("company"), (DynamicObject)this.dataModel.getValue("org"));

            List<DynamicObject> userDOs = UserServiceHelper.getUserByNames(expenseEntryBO.getPassengers(), travelerQFilter);
            if (userDOs.isEmpty()) {
                DynamicObject applierDO = (DynamicObject)this.dataModel.getValue("applier");
                userDOs = Collections.singletonList(applierDO);
            }
            Long applierId = ErCommonUtils.getPk(this.dataModel.getValue("applier"));
            // istravelers is set to true once any traveller differs from the applier; this method
            // never sets it back to false.
            boolean isMultiReimburser = userDOs.stream().anyMatch((userDO) -> {
                return !userDO.getPkValue().equals(applierId);
            });
            if (isMultiReimburser) {
                this.dataModel.setValue("istravelers", isMultiReimburser);
            }
            DynamicObjectCollection userDOCollection = new DynamicObjectCollection();
            userDOs.forEach(u -> userDOCollection.add(u));
            dataModel.setValue("trip2travelers", userDOCollection, tripItemRowIndex, tripRowIndex);
        }

        // 费用承担公司
        DynamicObject tripEntryCostcompany =
                tripEntryDO.getDynamicObject("entrycostcompany");
        // The trip-row defaults fill only blank item fields, so values the user already entered on
        // an existing row survive a re-import.
        if (tripItemEntryDO.getDynamicObject("travelcostcompany") == null) {
            tripItemEntryDO.set("travelcostcompany", tripEntryCostcompany);
        }

        // 费用承担部门
        DynamicObject tripEntryCostdept = tripEntryDO.getDynamicObject("entrycostdept");
        if (tripItemEntryDO.getDynamicObject("travelcostdept") == null) {
            tripItemEntryDO.set("travelcostdept", tripEntryCostdept);
        }

        // 发生日期
        Date tripEntryHappendate = tripEntryDO.getDate("triphappendate");

        if (tripItemEntryDO.getDate("travelhappendate") == null) {
            tripItemEntryDO.set("travelhappendate", tripEntryHappendate);
        }

        // 费用类型
        DynamicObject tripEntryExpenseitem =
                tripEntryDO.getDynamicObject("tripexpenseitem");
        if (tripItemEntryDO.getDynamicObject("travelexpenseitem") == null) {
            tripItemEntryDO.set("travelexpenseitem", tripEntryExpenseitem);
        }

        // 控制部门
        if (tripItemEntryDO.getDynamicObject("travelquotactldept") == null) {
            Long quotaCtrlDeptId =
                    QuotaCtrlUtil.getQuotaCtrlDeptId(tripEntryExpenseitem, tripEntryCostdept, dataModel);
            tripItemEntryDO.set("travelquotactldept_id", quotaCtrlDeptId);
        }

        // 检查是否有从费用明细行带过来的单元格，如果有，则赋值
        copyItem(tripItemRowIndex, tripRowIndex);
    }

    /**
     * Only expense items with attribute "2", "4" or "7" pick up seat grades, each from the entry's
     * set under the same key; any other attribute leaves mulseatgrade untouched. Grades that
     * resolve to seats are stored as their primary keys; when none resolve, the field is cleared.
     */
    private void genSeatGrade(ExpenseEntryBO expenseEntryBO, int tripItemRowIndex, int tripRowIndex) {
        DynamicObject expenseItemDO = (DynamicObject)dataModel.getValue("expenseitem",tripItemRowIndex);
        if (expenseItemDO == null) {
            return;
        }
        String attribute = expenseItemDO.getString("attribute");
        Set<String> seatGrade = null;
        Map<String, Set<String>> seatGradeBO = expenseEntryBO.getSeatGrades();
        if (seatGradeBO == null ) {
            return;
        }
        if (StringUtils.equals(attribute,"2")){
            seatGrade = seatGradeBO.get("2");
        }else if (StringUtils.equals(attribute,"4")){
            seatGrade = seatGradeBO.get("4");
        }else if (StringUtils.equals(attribute,"7")){
            seatGrade = seatGradeBO.get("7");
        }

        if ( seatGrade != null ) {
            DynamicObject[] seatGradeArr = PlaneSeatUtil.findSeatByAttribute(attribute, seatGrade);
            if (seatGradeArr != null && seatGradeArr.length > 0){
                Object[] seats = Arrays.stream(seatGradeArr).map(seat -> seat.getPkValue()).toArray();
                dataModel.setValue("mulseatgrade", seats , tripItemRowIndex, tripRowIndex);
            }else{
                dataModel.setValue("mulseatgrade", null , tripItemRowIndex, tripRowIndex);
            }
        }

    }

    /**
     * Compares the currency of the context's first entry with the header currency and sets
     * iscurrency to true when they differ; it never sets it to false. process calls it only after
     * at least one entry survives filtering, so the list is not empty.
     */
    protected void setHeadIsCurrency() {
        List<ExpenseEntryBO> expenseEntryBOs = this.invoiceContext.getExpenseEntryBOs();
        long entryid = expenseEntryBOs.get(0).getEntryCurrencyId();
        long currencyid = ErCommonUtils.getPk(this.dataModel.getValue("currency"));
        if (entryid != currencyid) {
            this.dataModel.setValue("iscurrency", true);
        }

    }

    /**
     * 从选单行拷贝一些数据
     */
    private void copyItem(int tripItemRowIndex, int tripRowIndex) {
        // Without a selected item nothing is copied and the invoice-derived values stay.
        if (curSelectedItem != null) {
            // 费用类型
            DynamicObject oldExpenseItemDO = curSelectedItem.getDynamicObject("expenseitem");
            if (oldExpenseItemDO != null){
                dataModel.setValue("expenseitem", ErCommonUtils.getPk(oldExpenseItemDO),tripItemRowIndex, tripRowIndex);
            }

            // 原币币种
            dataModel.setValue("entrycurrency",
                    ErCommonUtils.getPk(curSelectedItem.getDynamicObject("entrycurrency")), tripItemRowIndex,
                    tripRowIndex);

            // 汇率
            dataModel.setValue("exchangerate", curSelectedItem.getBigDecimal("exchangerate"), tripItemRowIndex, tripRowIndex);

            // The expense item, currency and rate above are set normally, while the five cost and
            // control fields below are written between the model's beginInit and endInit calls.
            dataModel.beginInit();

            // 承担公司
            dataModel.setValue("travelcostcompany",
                    ErCommonUtils.getPk(curSelectedItem.getDynamicObject("travelcostcompany")), tripItemRowIndex, tripRowIndex);

            // 承担部门
            dataModel.setValue("travelcostdept",
                    ErCommonUtils.getPk(curSelectedItem.getDynamicObject("travelcostdept")), tripItemRowIndex, tripRowIndex);

            // 发生日期
            dataModel.setValue("travelhappendate", curSelectedItem.getDate("travelhappendate"), tripItemRowIndex, tripRowIndex);

            // 费用类型
            dataModel.setValue("travelexpenseitem",
                    ErCommonUtils.getPk(curSelectedItem.getDynamicObject("travelexpenseitem")), tripItemRowIndex, tripRowIndex);

            // 控制部门
            dataModel.setValue("travelquotactldept",
                    ErCommonUtils.getPk(curSelectedItem.getDynamicObject("travelquotactldept")), tripItemRowIndex, tripRowIndex);

            dataModel.endInit();
        }
    }

    /**
     * Gives the first entry the selected item's primary key, so that process finds that row in its
     * id map and edits it instead of appending. The list must be non-empty whenever a selected
     * item is present.
     */
    public void setEntryIdInFirst(List<ExpenseEntryBO> expenseEntryExcludeZeroBOs) {
        if (this.curSelectedItem != null) {
            expenseEntryExcludeZeroBOs.get(0).setEntryId(ErCommonUtils.getPk(this.curSelectedItem));
        }

    }
}
