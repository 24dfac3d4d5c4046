/*
 * Recomputes tax, offset and price fields on each expense entry of a bill, changing the entries in
 * place. An entry with an expense item first gets its tax rate filled from the item when the entry
 * has none. Its offset flag is then decided from the organisation's taxpayer status, the item, and
 * either the company parameter or the linked invoices. That flag sets the deductible tax, after
 * which transfer amounts are updated through AmountChangeUtil and the price and its converted
 * amount are derived.
 */
package kd.fi.er.formplugin.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ObjectUtils;

public class OffsetAndTaxRateUtils {

    public static void setOffsetAndTaxRate(DynamicObject targetBill)   {
        DynamicObject company = targetBill.getDynamicObject("company");
        DynamicObject costcompany = targetBill.getDynamicObject("costcompany");
        boolean configOffset = false;
        boolean isOrgOffset = InvoiceOffsetUtils.deductibleOfTaxPayer(targetBill);
        // The company parameter is read only when a company is set; otherwise configOffset stays
        // false.
        if(company != null){
            Long companyId = (Long)company.getPkValue();
            configOffset = SystemParamterUtil.manuallyaddexpenseoffset(companyId);
        }
        DynamicObjectCollection expenseentryentity = targetBill.getDynamicObjectCollection("expenseentryentity");
        for (DynamicObject expenseEntry : expenseentryentity) {
            DynamicObject expenseitem = expenseEntry.getDynamicObject("expenseitem");
            if(expenseitem == null){
                continue;
            }

            //用费用项目的税率兜底
            BigDecimal expenseTaxrate = expenseitem.getBigDecimal("taxrate");
            // When the organisation cannot deduct, the rate is forced to zero, which also skips
            // the tax fill-in below.
            if(!isOrgOffset)
                expenseTaxrate = BigDecimal.ZERO;
            // Turns a percentage into a fraction with four decimals, so 6 becomes 0.0600.
            BigDecimal computeTaxrate = expenseTaxrate.divide(BigDecimal.valueOf(100),4,RoundingMode.HALF_EVEN);;
            boolean expenseOffset = expenseitem.getBoolean("offset");
            BigDecimal expeapproveAmount = (BigDecimal) expenseEntry.get("expeapproveamount");
            DynamicObject expenseCurrencyDO = expenseEntry.getDynamicObject("entrycurrency");
            // entrycurrency, exchangerate and expeapproveamount must be present, since they are
            // dereferenced without checks.
            int precision = expenseCurrencyDO.getInt("amtprecision");
            BigDecimal exchangeRate = expenseEntry.getBigDecimal("exchangerate");
            // The item's rate is only a fallback, used when the entry's own rate is null or zero.
            if(expenseTaxrate.compareTo(BigDecimal.ZERO)!=0 &&(expenseEntry.getBigDecimal("taxrate")==null || expenseEntry.getBigDecimal("taxrate").compareTo(BigDecimal.ZERO)==0)){
                BigDecimal expenseAmount = expenseEntry.getBigDecimal("expenseamount");
                BigDecimal airportConstructionAmount = expenseEntry.getBigDecimal("airportconstructionfee");
                // Tax is taken out of the tax-inclusive amount after removing the airport
                // construction fee, rounded to the currency precision. For example, amount 106,
                // fee 0, rate 0.06 and precision 2 give tax 6.00 and a net amount of 100.00.
                BigDecimal taxAmount = expenseAmount.subtract(airportConstructionAmount).multiply(computeTaxrate).divide(BigDecimal.ONE.add(computeTaxrate),precision,RoundingMode.HALF_EVEN);
                BigDecimal noTaxAmount = expenseAmount.subtract(taxAmount);
                expenseEntry.set("taxamount",taxAmount);
                expenseEntry.set("taxrate",expenseTaxrate);
                expenseEntry.set("orientryamount",noTaxAmount);
                //审批税额按核定金额和税率计算
                BigDecimal approveTax = expeapproveAmount.subtract(airportConstructionAmount).multiply(computeTaxrate).divide(BigDecimal.ONE.add(computeTaxrate),precision,RoundingMode.HALF_EVEN);
                expenseEntry.set("approvetax",approveTax);
            }

            //费用条目关联发票，若发票条目抵扣勾选为否，则抵扣勾选否
            Boolean offset = isOrgOffset && expenseOffset && configOffset;
            Long expenseId = (Long) expenseEntry.getPkValue();
            // Invoice links are checked only for entries with a non-zero key, on bills whose type
            // has an invoiceentry collection.
            if(expenseId != null && expenseId != 0 && targetBill.getDynamicObjectType().getProperties().get("invoiceentry") != null){
                Set<Long> invoiceIds = InvoiceUtils.mapInvoiceSet(targetBill, expenseId);
                //没有关联发票时，走默认逻辑，按公司和条目
                if(!invoiceIds.isEmpty()){
                    List<DynamicObject> invoiceList = targetBill.getDynamicObjectCollection("invoiceentry").stream().filter(invoiceItem -> invoiceIds.contains(invoiceItem.getPkValue()))
                            .collect(Collectors.toList());
                    // With linked invoices, all of them must have offset_invoice ticked, and this
                    // result replaces the company parameter in the decision.
                    boolean isInvoiceOffset = invoiceList.stream().allMatch(invoiceItem -> invoiceItem.getBoolean("offset_invoice"));
                    offset = isOrgOffset && expenseOffset && isInvoiceOffset;
                }
            }

            // A deductible entry copies taxamount into deductibletax; otherwise the flag is
            // cleared and deductibletax is set to zero.
            if(offset){
                expenseEntry.set("offset",expenseOffset);
                BigDecimal deductibletaxAmount = (BigDecimal) expenseEntry.get("taxamount");
                expenseEntry.set("deductibletax",deductibletaxAmount);
            }else {
                expenseEntry.set("offset",false);
                expenseEntry.set("deductibletax",BigDecimal.ZERO);
            }

            //转入金额计算
            AmountChangeUtil.updateInOutAmount(expenseEntry,costcompany,company,"");

            //价税合计的计算
            String formulaType = ErStdConfig.getApproveTaxFormulaType();
            BigDecimal price ;
            // Formula type "1" subtracts the deductible tax from the approved amount. Any other
            // value subtracts the approval tax, which keeps its stored value when the fill-in
            // above did not run.
            if(StringUtils.equals(formulaType,"1")){
                BigDecimal deductibleTax = expenseEntry.getBigDecimal("deductibletax");
                price = expeapproveAmount.subtract(deductibleTax);
            }else{
                BigDecimal approveTax = expenseEntry.getBigDecimal("approvetax");
                price = expeapproveAmount.subtract(approveTax);
            }
            expenseEntry.set("price",price);

            //币别换算
            String quoteType = ObjectUtils.defaultIfNull(expenseEntry.getString("expquotetype"),"0");
            BigDecimal curPrice ;
            // Quote type "1" divides by the rate; anything else, including a missing value,
            // multiplies. For example, price 100 with rate 7 at precision 2 gives 14.29 or 700.00,
            // and a zero rate under type "1" throws ArithmeticException.
            if(StringUtils.equals("1",quoteType)){
                curPrice = price.divide(exchangeRate,precision,RoundingMode.HALF_UP);
            }
            else {
                curPrice = price.multiply(exchangeRate).setScale(precision,RoundingMode.HALF_UP);
            }
            expenseEntry.set("curprice",curPrice);
        }

    }

}
