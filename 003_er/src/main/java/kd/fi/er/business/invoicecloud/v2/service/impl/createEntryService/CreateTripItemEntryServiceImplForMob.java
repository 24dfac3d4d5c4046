/*
 * Copies invoice-recognised expense entries from the invoice context into the current trip-item
 * row of a form data model. process drops entries whose total amount is within one millionth of
 * zero and passes each remaining one to genTripItemEntry. genTripItemEntry writes the source,
 * invoice type, currency, a freshly fetched exchange rate, the expense item, amounts, tax fields,
 * invoice code and number, and remark. It then calls genSeatGrade when the model has a seat-grade
 * field. No row is created here, so every entry writes the same field names. The tax fields depend
 * on isOrgOffset, which only the three-argument constructor sets in this class.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.createEntryService;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.common.model.invoice.bo.ExpenseEntryBO;
import kd.fi.er.formplugin.web.tripstandard.util.PlaneSeatUtil;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class CreateTripItemEntryServiceImplForMob extends CreateEntryService {

    private static final Log log = LogFactory.getLog(CreateTripItemEntryServiceImplForMob.class);

    public CreateTripItemEntryServiceImplForMob(InvoiceContext invoiceContext, IDataModel dataModel) {
        super(invoiceContext);
        this.dataModel = dataModel;
    }

    public CreateTripItemEntryServiceImplForMob(InvoiceContext invoiceContext, IDataModel dataModel, boolean isOrgOffset) {
        this(invoiceContext, dataModel);
        this.isOrgOffset = isOrgOffset;
    }

    @Override
    public void process() {
        // 根据费用明细BO，创建行程明细
        List<ExpenseEntryBO> expenseEntryBOs = invoiceContext.getExpenseEntryBOs();
        // An empty list ends the call with only a log line; a null list would throw here.
        if (expenseEntryBOs.size() <= 0) {
            log.info("未导入任何有效发票");
            return;
        }

        // 排除金额为零的发票
        List<ExpenseEntryBO> expenseEntryExcludeZeroBOs = expenseEntryBOs.stream()
                .filter(entry -> entry.getTotalAmount().abs().compareTo(BigDecimal.valueOf(0.000001D)) > 0)
                .collect(Collectors.toList());

        // 根据实体BO来生成行程明细前端实体
        for (int i = 0; i < expenseEntryExcludeZeroBOs.size(); i++) {
            // Entries reach this loop only if their absolute total exceeds 0.000001. A total of
            // -0.0000005 is dropped, while a refund of -50 is kept because the absolute value is
            // compared.
            genTripItemEntry(expenseEntryExcludeZeroBOs.get(i));
        }
    }

    /**
     * 创建行程明细实体数据
     *
     * @param expenseEntryBO
     */
    private void genTripItemEntry(ExpenseEntryBO expenseEntryBO) {

        dataModel.setValue("itemfrom", ItemFrom.InvoiceCloud.getValue());

        dataModel.setValue("invoicetypeitem", expenseEntryBO.getInvoiceType());
        dataModel.setValue("deductibletax", expenseEntryBO.getOffsetAmount());
        dataModel.setValue("entrycurrency", expenseEntryBO.getEntryCurrencyId());
        /*
         每次导入后，需要更新一遍汇率
        */
        Map<String, Object> exchangeMap = AmountChangeUtil.getCurrentEntryExchangeRate(expenseEntryBO.getEntryCurrencyId(), dataModel);
        // Missing map values fall back to quote type "0" and rate 1, so a currency with no rate is
        // imported at a rate of 1.
        String quoteType = (String) ObjectUtils.defaultIfNull(exchangeMap.get("quoteType"), "0");
        BigDecimal exchangeRate = (BigDecimal) ObjectUtils.defaultIfNull(exchangeMap.get("exchangeRate"), BigDecimal.ONE);

        // 可能没有汇率类型字段
        if (dataModel.getProperty("detailquotetype") != null) {
            // Writing is guarded because some forms lack this field.
            dataModel.setValue("detailquotetype", quoteType);
        }
        // The rate is stored before refreshCurrAmount below, which is given this field's name when
        // it converts the amount.
        dataModel.setValue("exchangerate", exchangeRate);

        // 1.如果费用类型已选择，则前端优先；否则设置为识别出来的费用类型
        DynamicObject oldExpenseItemDO = (DynamicObject) dataModel.getValue("expenseitem");
        // When the user has already picked an expense item, that choice wins. Its id is copied
        // back into the BO so the icon lookup below uses it.
        if (oldExpenseItemDO == null) {
            dataModel.setValue("expenseitem", expenseEntryBO.getExpenseItemId());
        } else {
            // 已选择费用类型，以前端选择的费用类型为准
            expenseEntryBO.setExpenseItemId((Long) oldExpenseItemDO.getPkValue());
        }

        // A null or zero id means there is nothing to look up, and pic keeps its previous value;
        // the same happens when no record is found.
        if (expenseEntryBO.getExpenseItemId() != null && !expenseEntryBO.getExpenseItemId().equals(0L)) {
            DynamicObject selectExpenseitem = CommonServiceHelper.getObjById("er_tripexpenseitem", expenseEntryBO.getExpenseItemId());
            if (selectExpenseitem != null) {
                dataModel.setValue("pic", selectExpenseitem.getString("expenseitemicon"));
            }
        }


        // 设置原币金额并刷新本位币金额
        dataModel.setValue("orientryamount", expenseEntryBO.getTotalAmount());

        // Converts the total into entryamount using the currency, rate and quote-type fields named
        // here.
        AmountUtils.refreshCurrAmount(dataModel, expenseEntryBO.getTotalAmount(), "entryamount", "exchangerate", "entrycurrency", "expquotetype");

        dataModel.setValue("airportconstructionfee", expenseEntryBO.getAirportConstructionFee());
        // Without org offset, the whole total counts as tax-free. For example, 500 gives taxrate
        // 0, taxamount 0 and notaxamount 500.
        if (!isOrgOffset) {
            dataModel.setValue("taxrate",BigDecimal.ZERO);
            dataModel.setValue("taxamount",BigDecimal.ZERO);
            dataModel.setValue("notaxamount",expenseEntryBO.getTotalAmount());
        } else {
            // The BO holds the rate as a fraction and the field as a percentage, so 0.06 is stored
            // as 6.
            dataModel.setValue("taxrate", expenseEntryBO.getTaxRate().multiply(BigDecimal.valueOf(100L)));
            dataModel.setValue("taxamount", expenseEntryBO.getTaxAmount());
            dataModel.setValue("notaxamount", expenseEntryBO.getNotIncludeTaxAmount());
        }
        dataModel.setValue("isvactax", expenseEntryBO.getIsSpecialInvoice());
        dataModel.setValue("taxclasscode", expenseEntryBO.getTaxClassCodeId());
        dataModel.setValue("invoicelink", InvoiceUtils.getLimitedInvoiceCode(expenseEntryBO.getInvoiceCodeUnion()));
        dataModel.setValue("invoiceno_entry", InvoiceUtils.getLimitedInvoiceNo(expenseEntryBO.getInvoiceNoUnion()));

        dataModel.setValue("comment", expenseEntryBO.getRemark());

        // 设置座位等级，支持多选
        if (dataModel.getProperty("mulseatgrade") != null) {
            // This runs after expenseitem has been settled above, so genSeatGrade reads the final
            // item.
            genSeatGrade(expenseEntryBO);
        }
    }

    /**
     * 根据费用项目属性设置座位等级，按座位id赋值。
     * @param expenseEntryBO
     */
    private void genSeatGrade(ExpenseEntryBO expenseEntryBO){
        DynamicObject expenseItemDO = (DynamicObject) dataModel.getValue("expenseitem");
        if (expenseItemDO == null) {
            return;
        }
        // Only attributes "2" and "4" select a set from the BO map, using the same string as the
        // key. Any other attribute, or a null map, leaves mulseatgrade untouched.
        String attribute = expenseItemDO.getString("attribute");
        Set<String> seatGrade = null;
        Map<String,Set<String>> BOSeatGrade = expenseEntryBO.getSeatGrades();
        if (BOSeatGrade == null) {
            return;
        }
        if (StringUtils.equals(attribute,"2")) {
            seatGrade = expenseEntryBO.getSeatGrades().get("2");
        } else if (StringUtils.equals(attribute,"4")) {
            seatGrade = expenseEntryBO.getSeatGrades().get("4");
        }
        // When a set is found, matching seats are stored by id. When the lookup yields nothing,
        // the field is cleared to null.
        if (seatGrade != null){
            DynamicObject[] seatGradeArr = PlaneSeatUtil.findSeatByAttribute(attribute,seatGrade);
            if (seatGradeArr != null && seatGradeArr.length >0) {
                Object[] seats = Arrays.stream(seatGradeArr).map(seat->seat.get("id")).toArray();
                dataModel.setValue("mulseatgrade",seats);
            } else {
                dataModel.setValue("mulseatgrade",null);
            }
        }
    }



}
