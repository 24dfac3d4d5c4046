/*
 * Keeps the amounts of a travel reimbursement bill consistent while the user edits its trip rows
 * ("tripentry") and the detail rows nested under each trip ("entryentity"). propertyChanged
 * branches on the name of the changed field. Currency and rate edits look up a rate and quote
 * type, write them back and recalculate the detail amounts. Amount, tax, expense item and offset
 * edits cascade into approved amounts, deductible tax, unit price, trip subtotals and header
 * totals, mostly through AmountChangeUtil, OffsetUtils and ReimburseUtils. Some writes are
 * bracketed by beginInit and endInit and then pushed to the screen with an explicit updateView.
 * afterDeleteRow and afterBindData recompute totals, labels and trip currencies after a row is
 * removed or the bill is loaded.
 */
package kd.fi.er.formplugin.web;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.servicehelper.DailyBillServiceHelper;
import kd.fi.er.business.servicehelper.TripReimburseServiceHelper;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.CalculateTripSumUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.business.utils.ReimburseUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.formplugin.util.OffsetUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 差旅报销-行程分录插件
 */
public class ErTripReimburseBillTripEntryFormPlugin extends AbstractFormPlugin {

    private static final Log log = LogFactory.getLog(ErTripReimburseBillTripEntryFormPlugin.class);
    /**
     * Settlement type code that this plugin compares against a detail row's "settlementtype". The
     * inline comment elsewhere calls it the lump-sum (包干) trip type. Expense item changes on such
     * rows are ignored, and in afterBindData their entry currency drives the trip currency.
     */
    public static final String MONTHLY_TYPE = "2";
    public static final BigDecimal AIRPORT_BUILD_TAX = new BigDecimal("50");

    /**
     * 属性变化监听（含单据属性和分录属性）
     *
     * @param e
     */
    @Override
    public void propertyChanged(final PropertyChangedArgs e) {
        final String propertyName = e.getProperty().getName();
        IDataModel model = this.getModel();
        ChangeData[] changeSet = e.getChangeSet();
        // Only the first ChangeData is read, so every branch below works on the row and parent row
        // of that first change.
        final ChangeData changeValue = changeSet[0];
        Object propValue = changeValue.getNewValue();
        // The whole bill including its entry collections; later branches navigate tripentry and
        // entryentity from it by row index.
        DynamicObject dataEntity = model.getDataEntity(true);
        Integer entryRowIndex = null;
        DynamicObject costcompany = null;
        // The company fields are read only when the bill type defines them, otherwise they stay
        // null; they are used solely for the invoice-cloud deductibility check.
        if (dataEntity.getDynamicObjectType().getProperty("costcompany") != null) {
            costcompany = dataEntity.getDynamicObject("costcompany");
        }
        DynamicObject company = null;
        if (dataEntity.getDynamicObjectType().getProperty("company") != null) {
            company = dataEntity.getDynamicObject("company");
        }

        // Detail-row currency or rate change: row index is the detail row and parent row index is
        // its trip row.
        if (StringUtils.equalsIgnoreCase(propertyName, "entrycurrency")
                || StringUtils.equalsIgnoreCase(propertyName, "exchangerate")) {
            if (StringUtils.equalsIgnoreCase(propertyName, "entrycurrency")) {

                // Clearing the currency is undone by writing the old value back, and propValue
                // then holds that old currency so the rate lookup below still has a key.
                if (propValue == null) {
                    propValue = propValue == null ? changeValue.getOldValue() : propValue;
                    model.setValue("entrycurrency", propValue, changeValue.getRowIndex(), changeValue.getParentRowIndex());
                }

                // Missing lookup results fall back to quote type "0" and rate 1, so the row always
                // ends with a usable rate.
                Map<String, Object> exchangeMap = AmountChangeUtil.getCurrentEntryExchangeRate(ErCommonUtils.getPk(propValue), model);

                String quoteType = (String) ObjectUtils.defaultIfNull(exchangeMap.get("quoteType"), "0");
                BigDecimal exchangeRate = (BigDecimal) ObjectUtils.defaultIfNull(exchangeMap.get("exchangeRate"), BigDecimal.ONE);

                // detailquotetype is written only when the bill type defines that field.
                if (model.getProperty("detailquotetype") != null) {
                    model.setValue("detailquotetype", quoteType, changeValue.getRowIndex(), changeValue.getParentRowIndex());
                }
                model.setValue("exchangerate", exchangeRate, changeValue.getRowIndex(), changeValue.getParentRowIndex());
            }
           //分录币别价格变化，是否需要同步到被审核金额和报销金额
            this.getPropEntryCurrencyExchangeRate(this.getView(), model, changeValue);

            // Only this one detail row is recalculated, then its approval information is updated
            // from the recalculated amounts.
            entryRowIndex = changeSet[0].getRowIndex();
            // 重算行程分录明细单据报销金额
            AmountChangeUtil.recalcReimburseAmountField(this.getView(), model, changeSet[0].getParentRowIndex(), Lists.newArrayList(entryRowIndex), false);
            AmountChangeUtil.updateTripApproveInfo(this.getModel(), this.getView(), changeSet[0].getParentRowIndex(), entryRowIndex, false);

            // On a rate change, curprice is recomputed as price converted at the new rate, rounded
            // to the precision of the header "currency", using the row's quote type.
            if (StringUtils.equalsIgnoreCase(propertyName, "exchangerate") && propValue != null) {
                BigDecimal price = (BigDecimal) model.getValue("price", changeValue.getRowIndex(), changeValue.getParentRowIndex());
                DynamicObject currency = (DynamicObject) model.getValue("currency");
                String detailquotetype = (String) model.getValue("detailquotetype", changeValue.getRowIndex(), changeValue.getParentRowIndex());
                model.setValue("curprice", AmountUtils.getCurrencyAmount(price, (BigDecimal) propValue,
                        AmountUtils.getCurrencyPrecision(currency.getPkValue()), detailquotetype), changeValue.getRowIndex(), changeValue.getParentRowIndex());
            }
        }

        // Trip-level currency or rate change: the row index is a trip row, so setValue calls here
        // pass only that index.
        if (StringUtils.equalsIgnoreCase(propertyName, "tripcurrency")
                || StringUtils.equalsIgnoreCase(propertyName, "tripexchangerate")) {
            if (StringUtils.equalsIgnoreCase(propertyName, "tripcurrency")) {

                // Same restore as for the detail currency: a cleared trip currency is put back to
                // its previous value.
                if (propValue == null) {
                    propValue = propValue == null ? changeValue.getOldValue() : propValue;
                    model.setValue("tripcurrency", propValue, changeValue.getRowIndex());
                }

                Map<String, Object> currentEntryExchangeRate = AmountChangeUtil.getCurrentEntryExchangeRate(ErCommonUtils.getPk(propValue), model);

                String tripQuoteType = (String) ObjectUtils.defaultIfNull(currentEntryExchangeRate.get("quoteType"), "0");
                BigDecimal exchangeRate = (BigDecimal) ObjectUtils.defaultIfNull(currentEntryExchangeRate.get("exchangeRate"), BigDecimal.ONE);

                if (model.getProperty("tripquotetype") != null) {
                    model.setValue("tripquotetype", tripQuoteType, changeValue.getRowIndex());
                }
                model.setValue("tripexchangerate", exchangeRate, changeValue.getRowIndex());
            }
            // 分录币别价格变化，是否需要同步到被审核金额和报销金额
            this.getPropEntryCurrencyExchangeRate(this.getView(), model, changeValue);
            // Unlike the detail-row case, every detail row under the changed trip row is
            // recalculated.
            DynamicObjectCollection entryItemEntrys = model.getDataEntity(true).getDynamicObjectCollection("tripentry")
                    .get(changeSet[0].getRowIndex()).getDynamicObjectCollection("entryentity");
            if (entryItemEntrys != null && !entryItemEntrys.isEmpty()) {
                // Builds the index list 0..n-1; a trip with 3 detail rows gives [0, 1, 2].
                List<Integer> entryItemRows = Stream.iterate(0, (item) -> item + 1).limit(entryItemEntrys.size()).collect(Collectors.toList());
                // 重算行程分录明细单据报销金额
                AmountChangeUtil.recalcReimburseAmountField(this.getView(), getModel(), changeSet[0].getRowIndex(), entryItemRows, true);
                entryItemRows.forEach(rowIndex -> AmountChangeUtil.updateTripApproveInfo(getModel(), this.getView(), changeSet[0].getRowIndex(), rowIndex, true));
            }
        }

        // A new claimed original amount first becomes the approved original amount too; the write
        // sits inside beginInit/endInit, so the cell is refreshed by hand on the next lines.
        if (StringUtils.equalsIgnoreCase(propertyName, "orientryamount")) {
            model.beginInit();
            // 原币行程分录报销金额变化->自动计算原币行程分录审核金额和币别行程分录报销金额
            model.setValue("orientryappamount", changeSet[0].getNewValue(), changeSet[0].getRowIndex(), changeSet[0].getParentRowIndex());
            model.endInit();
            this.getView().updateView("orientryappamount", changeSet[0].getRowIndex(), changeSet[0].getParentRowIndex());
            entryRowIndex = changeSet[0].getRowIndex();
            int parentEntryIndex = changeSet[0].getParentRowIndex();
            // 当前行程分录明细行
            DynamicObjectCollection reimburseDetails = dataEntity.getDynamicObjectCollection("tripentry").get(parentEntryIndex).getDynamicObjectCollection("entryentity");
            //判断当前行程是否为包干行程
            DynamicObject curEntry = reimburseDetails.get(entryRowIndex);
            // Lump-sum detail rows stop here: no deductible tax, amount recalculation or price
            // update happens for them.
            if ("2".equals(curEntry.getString("settlementtype"))) {
                return;
            }

            // Deductible tax is recomputed before the price update, because updatePrice reads
            // deductibletax from the row.
            recalcDeductibletax(changeSet[0].getRowIndex(), changeSet[0].getParentRowIndex());

            AmountChangeUtil.recalcReimburseAmountField(getView(), getModel(), changeSet[0].getParentRowIndex(),
                    Collections.singletonList(changeSet[0].getRowIndex()), true);
            AmountChangeUtil.updateTripApproveInfo(this.getModel(),this.getView(),changeSet[0].getParentRowIndex(),changeSet[0].getRowIndex(),true);
            updatePrice(model, changeSet);
        }
        // Either converted amount changing only requires the trip title labels to be re-summed.
        if (Arrays.asList("entryamount", "entryappamount").contains(propertyName)) {
            // 标题金额汇总
            AmountChangeUtil.updateTripEntryTitleAmountLabel(this.getView(), this.getModel());
        }
        if ("curprice".equals(propertyName)) {
            // 不含税金额变化，报销金额变化
            CalculateTripSumUtil.calculateAppnotaxamount(this.getView(), changeSet[0].getParentRowIndex());
        }
        // A tax rate or airport fee change repeats the recalculation used for a claimed amount
        // change, minus the deductible tax step.
        if (StringUtils.equalsIgnoreCase(propertyName, "taxrate") ||
                StringUtils.equalsIgnoreCase(propertyName, "airportconstructionfee")) {
            AmountChangeUtil.recalcReimburseAmountField(this.getView(), this.getModel(), changeSet[0].getParentRowIndex(),
                    Collections.singletonList(changeSet[0].getRowIndex()), true);
            AmountChangeUtil.updateTripApproveInfo(this.getModel(), this.getView(), changeSet[0].getParentRowIndex(), changeSet[0].getRowIndex(), true);
            updatePrice(model, changeSet);
        }
        // Approved original amount edit: it is capped at the claimed amount, converted, then
        // pushed up into trip subtotals, header totals, deductible tax and outgoing amounts.
        if (StringUtils.equalsIgnoreCase(propertyName, "orientryappamount")) {
            entryRowIndex = changeSet[0].getRowIndex();
            int parentEntryIndex = changeSet[0].getParentRowIndex();
            BigDecimal reimburseAppAmountOri = (BigDecimal) changeSet[0].getNewValue();
            // 当前行程分录明细行
            DynamicObjectCollection reimburseDetails = dataEntity.getDynamicObjectCollection("tripentry").get(parentEntryIndex).getDynamicObjectCollection("entryentity");
            DynamicObject curEntry = reimburseDetails.get(entryRowIndex);
            BigDecimal orientryamount = dataEntity.getDynamicObjectCollection("tripentry").get(parentEntryIndex)
                    .getDynamicObjectCollection("entryentity").get(entryRowIndex).getBigDecimal("orientryamount");
            // Cap example: claimed 100 and entered 120 gives an approved amount of 100, written
            // back to the row and used for the rest of this branch.
            if (reimburseAppAmountOri.compareTo(orientryamount) > 0) {
                reimburseAppAmountOri = orientryamount;
                model.setValue("orientryappamount", reimburseAppAmountOri, entryRowIndex, parentEntryIndex);
            }
            // 汇率
            BigDecimal exchangeRate = curEntry.getBigDecimal("exchangerate");
            // A null rate or one with absolute value below 0.000001 is treated as 1, so a zero
            // rate never wipes out the converted amount.
            exchangeRate = exchangeRate == null || exchangeRate.abs().compareTo(BigDecimal.valueOf(0.000001)) < 0 ? BigDecimal.ONE : exchangeRate;
            // 币别行程分录报销金额（原币*汇率）
            String detailquotetype = (String) model.getValue("detailquotetype", entryRowIndex);
            DynamicObject entrycurrency = ((DynamicObject) model.getValue("entrycurrency", entryRowIndex));
            // Converted approved amount = approved original amount at the row rate, rounded to the
            // precision of the row's entry currency.
            model.setValue("entryappamount", AmountUtils.getCurrencyAmount(reimburseAppAmountOri, exchangeRate,
                    AmountUtils.getCurrencyPrecision(entrycurrency.getPkValue()), detailquotetype), entryRowIndex, parentEntryIndex);
            //更新报销总金额
            AmountChangeUtil.updateTitleAmountTotal(this.getModel());

            model.beginInit();
            //更新行程分录原币报销金额小计：原币行程分录报销金额合计
            model.setValue("tripapporiamount", AmountChangeUtil.sumAmountBy(reimburseDetails, "orientryappamount"), parentEntryIndex);
            model.endInit();
            model.setValue("tripappamount", AmountChangeUtil.sumAmountBy(reimburseDetails, "entryappamount"), parentEntryIndex);

            AmountChangeUtil.updateTripApproveInfo(this.getModel(), this.getView(), parentEntryIndex, entryRowIndex, false);

            // Runs after the approved amount and subtotals are in place, because
            // recalcDeductibletax reads orientryappamount from the row.
            recalcDeductibletax(entryRowIndex, parentEntryIndex);

            AmountChangeUtil.updateTripEntryTitleAmountLabel(this.getView(), this.getModel());
            AmountChangeUtil.updateInOutAmount(this.getModel(), entryRowIndex, changeSet[0].getParentRowIndex(), "");
        }

        if (StringUtils.equalsIgnoreCase(propertyName, "taxamount")) {
            // The "1" flag passed to updateInOutAmount here differs from the "" used for amount
            // and offset edits and "2" used for approvetax.
            whenTaxAmountChange(changeSet[0].getParentRowIndex(), changeSet[0].getRowIndex());
            AmountChangeUtil.updateInOutAmount(this.getModel(), changeSet[0].getRowIndex(), changeSet[0].getParentRowIndex(), "1");
        }

        // Expense item changes are handled only when the detail row is not of the lump-sum
        // settlement type.
        if (StringUtils.equalsIgnoreCase(propertyName, "expenseitem")
                && !(MONTHLY_TYPE.equals(this.getModel().getValue("settlementtype", changeValue.getRowIndex(), changeValue.getParentRowIndex())))) {
            DynamicObject tripItemDO = (DynamicObject) changeSet[0].getNewValue();
            int rowIndex = changeSet[0].getRowIndex();
            int tripRowIndex = changeSet[0].getParentRowIndex();
            // Clearing the item restores the previous item; tripItemDO stays null, so the rest of
            // this branch is skipped for that event.
            if (tripItemDO == null && changeSet[0].getOldValue() != null) {
                model.setValue("expenseitem", changeSet[0].getOldValue(), rowIndex, tripRowIndex);
            }
            if (tripItemDO != null) {
                String itemFrom = (String) this.getModel().getValue("itemfrom", rowIndex);
                // Manually entered rows take defaults from the new item, while invoice-cloud rows
                // re-evaluate whether tax can be offset.
                if (StringUtils.equals(itemFrom, ItemFrom.Manual.getValue())) {
                     TripReimburseServiceHelper.whenTripItemChanged(model, tripItemDO, rowIndex);
                } else if (StringUtils.equals(itemFrom, ItemFrom.InvoiceCloud.getValue())) {
                    //判断是否抵扣
                    boolean deductibleOfTaxPayer = InvoiceOffsetUtils.deductibleOfTaxPayer(ErCommonUtils.getPk(company), ErCommonUtils.getPk(costcompany));
                    // The offset handling runs only when the company and cost company pass the
                    // taxpayer deductibility check.
                    if(deductibleOfTaxPayer){
                        boolean tripItemOffset = tripItemDO.getBoolean("isoffset");
                        Long tripItemEntryId = (Long) dataEntity.getDynamicObjectCollection("tripentry").get(changeSet[0].getParentRowIndex()).getDynamicObjectCollection("entryentity").get(rowIndex).getPkValue();
                        boolean invoiceOffset = InvoiceOffsetUtils.getExpenseRowMapInvoicesOffset(dataEntity, tripItemEntryId,getView());
                        log.info("rowIndex:"+rowIndex+", tripItemOffset:"+tripItemOffset+", invoiceOffset:"+invoiceOffset);
                        // 支持抵扣的科目以及发票可抵扣才需要显示
                        boolean isOffset = tripItemOffset && invoiceOffset;
                        model.setValue("offset", isOffset, rowIndex);
                        if(!isOffset){
                            model.setValue("deductibletax", BigDecimal.ZERO, rowIndex);
                        }
                        //若是费用项目不支持抵扣，则将原币金额、被审核金额全部转为不可抵扣金额
                        OffsetUtils.setInvoiceOffset(isOffset,this.getModel().getDataEntity(true), rowIndex,tripRowIndex,this.getModel(), this.getView());
                        AmountChangeUtil.updateInOutAmount(this.getModel(), rowIndex, changeSet[0].getParentRowIndex(), "");
                    }
                }
                //费用项目不是飞机票时，民航基金金额为0
                String attribute = tripItemDO.getString("attribute");
                if(!StringUtils.equals(attribute,"2")){
                    model.setValue("airportconstructionfee", BigDecimal.ZERO, rowIndex);
                }
            }
        }

        // The bill-level total is re-summed over all rows rather than adjusted by the single
        // change.
        if (StringUtils.equalsIgnoreCase(propertyName, "offsetamount")) {
            BigDecimal totalOffsetAmount = ReimburseUtils.sumOffsetAmount(model, this.getView());
            model.setValue("totaloffsetamount", totalOffsetAmount);
        }

        // Deductible tax is kept within the row tax: with offset on, any value at or above
        // taxamount is reset to taxamount (tax 6, entered 8 gives 6); with offset off it is forced
        // to 0.
        if(StringUtils.equalsIgnoreCase(propertyName, "deductibletax")){
            int rowIndex = changeSet[0].getRowIndex();
            int tripRowIndex = changeSet[0].getParentRowIndex();
            BigDecimal taxAmount = (BigDecimal)model.getValue("taxamount",rowIndex,tripRowIndex);
            boolean offset = (boolean)model.getValue("offset",rowIndex,tripRowIndex);
            if(offset){
                if(taxAmount.compareTo((BigDecimal)propValue)<=0){
                    model.setValue("deductibletax", taxAmount, rowIndex, tripRowIndex);
                }
            }else{
                model.setValue("deductibletax", BigDecimal.ZERO, rowIndex, tripRowIndex);
            }
            //可抵扣税额汇总
            ReimburseUtils.sumTripDeduxibleAmount(this.getModel(),tripRowIndex);
            OffsetUtils.updateOutAmount(changeSet[0],this.getModel(), this.getView());
        }

        // Unit price edit: curprice = price converted at the row rate with the entry currency's
        // precision; a cleared price counts as 0.
        if (StringUtils.equals("price", propertyName)) {
            entryRowIndex = changeSet[0].getRowIndex();
            int parentEntryIndex = changeSet[0].getParentRowIndex();
            BigDecimal exchangerate = (BigDecimal) model.getValue("exchangerate", entryRowIndex, parentEntryIndex);
            BigDecimal price = propValue == null ? BigDecimal.ZERO : (BigDecimal) propValue;
            String detailQuoteType = (String) model.getValue("detailquotetype", entryRowIndex, parentEntryIndex);
            DynamicObject entryCurrency = (DynamicObject) model.getValue("entrycurrency", entryRowIndex, parentEntryIndex);
            model.setValue("curprice", AmountUtils.getCurrencyAmount(price, exchangerate,
                    AmountUtils.getCurrencyPrecision(entryCurrency.getPkValue()), detailQuoteType), entryRowIndex, parentEntryIndex);
        }

        if (StringUtils.equals("approvetax", propertyName)) {
            AmountChangeUtil.updateInOutAmount(this.getModel(), changeSet[0].getRowIndex(), changeSet[0].getParentRowIndex(), "2");
        }
        // Switching offset on a detail row rebuilds its offset amounts and then its in and out
        // amounts.
        if(StringUtils.equals("offset",propertyName)){
            entryRowIndex = changeSet[0].getRowIndex();
            OffsetUtils.setInvoiceOffset(changeSet, this.getModel().getDataEntity(true), entryRowIndex, this.getModel(), this.getView());
            AmountChangeUtil.updateInOutAmount(this.getModel(),entryRowIndex, changeSet[0].getParentRowIndex(), "");
        }
        // A changed outgoing amount on a detail row is pushed to the invoices of that row.
        if(StringUtils.equals("iteminoutamount",propertyName)){
            OffsetUtils.updateInvoiceOutAmount(changeSet[0].getRowIndex(), (BigDecimal)changeSet[0].getNewValue(), this.getView());
        }
    }

    /**
     * Sets the row price to the no-tax amount derived from approved original amount, deductible
     * tax and approveTax, and moves the trip's pricetotal by the price change times the row rate.
     * Example: old price 90, new 80, rate 7 gives a difference of 70, so pricetotal drops by 70.
     */
    private void updatePrice(IDataModel model, ChangeData[] changeSet) {
        int rowIndex = changeSet[0].getRowIndex();
        int parentRowIndex = changeSet[0].getParentRowIndex();
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObject tripEntry = dataEntity.getDynamicObjectCollection("tripentry").get(parentRowIndex);
        BigDecimal priceTotal = tripEntry.getBigDecimal("pricetotal");
        DynamicObject entryEntity = tripEntry.getDynamicObjectCollection("entryentity").get(rowIndex);
        BigDecimal orientryappamount = entryEntity.getBigDecimal("orientryappamount");
        BigDecimal deductibletax = entryEntity.getBigDecimal("deductibletax");
        BigDecimal oldPrice = entryEntity.getBigDecimal("price");
        BigDecimal exchangerate = entryEntity.getBigDecimal("exchangerate");

        BigDecimal approveTax = entryEntity.getBigDecimal("approveTax");
        BigDecimal newPrice = AmountChangeUtil.getNoTaxAmount(orientryappamount, deductibletax, approveTax);
        model.setValue("price", newPrice, rowIndex, parentRowIndex);
        // differ is an absolute value, so the next line picks add or subtract by comparing new and
        // old price.
        BigDecimal differ = newPrice.subtract(oldPrice).abs().multiply(exchangerate);
        priceTotal = newPrice.compareTo(oldPrice) > 0 ? priceTotal.add(differ) : priceTotal.subtract(differ);
        model.setValue("pricetotal", priceTotal, parentRowIndex);
        this.getView().updateView("price", rowIndex, parentRowIndex);
    }

    /**
     * Chooses how currency-dependent amounts are refreshed after a currency or rate change. When
     * the company parameter for showing converted amounts on the trip row is off, or the bill is a
     * new-style trip reimbursement, detail amounts follow the rate: only the changed detail row if
     * the change came from one, otherwise the trip's rows through a null row. When that parameter
     * is on, the amounts are refreshed on the trip row instead.
     */
    private void getPropEntryCurrencyExchangeRate(IFormView view, IDataModel model, ChangeData changeValue) {
        DynamicObjectCollection tripEntrys = model.getDataEntity(true).getDynamicObjectCollection("tripentry");
        if (changeValue != null && tripEntrys != null) {
            Map<String, Object> changeValueEntryIndexMap = this.getChangeValueEntryIndex(changeValue);
            // getChangeValueEntryIndex always stores this key, so the check only guards the cast.
            if (changeValueEntryIndexMap.get("tripcurrentRowIndex") != null) {
                int tripcurrentRowIndex = (int) changeValueEntryIndexMap.get("tripcurrentRowIndex");
                // 判断【币别行程分录报销金额是否在行程分录中显示】等于否，或者为新行程时（行程分录明细中报销金额金额、报销冲抵金额金额随着分录的汇率进行变动）
                boolean isCurrencyShowinTripentry = SystemParamterUtil.getIsCurrencyShowinTripentry(ErCommonUtils.getPk(this.getModel().getValue("company")));
                if (!isCurrencyShowinTripentry || DailyBillServiceHelper.isNewTripReim(model)) {
                    // 当前行程分录
                    DynamicObject curTripEntry = tripEntrys.get(tripcurrentRowIndex);
                    // 当前行程分录明细行
                    DynamicObjectCollection curEntrys = curTripEntry.getDynamicObjectCollection("entryentity");
                    // A trip with no detail rows gets no refresh in this mode.
                    if (curEntrys != null && !curEntrys.isEmpty()) {
                        if (changeValueEntryIndexMap.get("curEntryIndex") != null) {
                            int curEntryIndex = (int) changeValueEntryIndexMap.get("curEntryIndex");
                            DynamicObject curEntry = curEntrys.get(curEntryIndex);
                            AmountChangeUtil.refreshCurrencyShowInExpenseEntryAmount(view, model, curTripEntry, curEntry);
                        } else {
                            AmountChangeUtil.refreshCurrencyShowInExpenseEntryAmount(view, model, curTripEntry, null);
                        }
                    }
                } else {
                    // 当【币别行程分录报销金额是否在行程分录中显示】等于是时（行程分录明细中报销金额金额、报销冲抵金额不会随着分录的汇率进行变动，行程分录中报销金额、报销冲抵金额默认显示本位币的金额，界面提供币别切换进行展示）
                    DynamicObject curTripentry = tripEntrys.get(tripcurrentRowIndex);
                    AmountChangeUtil.refreshCurrencyShowInTripEntryAmount(view, model, curTripentry);
                }
            }
        }
    }

    // 获取当前行的分录和行程分录的顺序
    private Map<String, Object> getChangeValueEntryIndex(ChangeData changeValue) {
        Map<String, Object> changeValueEntryIndexMap = new HashMap<>();
        int tripcurrentRowIndex = 0;
        String entryName = changeValue.getDataEntity().getDataEntityType().getName();
        if (StringUtils.equalsIgnoreCase(entryName, "tripentry")) {
            tripcurrentRowIndex = changeValue.getRowIndex();
        } else if (StringUtils.equalsIgnoreCase(entryName, "entryentity")) {
            int curEntryIndex = changeValue.getRowIndex();
            tripcurrentRowIndex = changeValue.getParentRowIndex() == -1 ? 0 : changeValue.getParentRowIndex();
            changeValueEntryIndexMap.put("curEntryIndex", curEntryIndex);
        }
        changeValueEntryIndexMap.put("tripcurrentRowIndex", tripcurrentRowIndex);
        return changeValueEntryIndexMap;
    }

    /**
     * On a detail row tax change, derives the no-tax amount, copies the tax into approved tax,
     * sets deductible tax to the tax or 0 by the row's offset flag, and then refreshes trip and
     * header totals.
     */
    private void whenTaxAmountChange(int tripEntryRowIndex, int tripItemRowIndex) {
        String tripItemEntityName = "entryentity";
        String parentEntityName = "tripentry";
        IDataModel model = this.getModel();
        BigDecimal taxAmount = (BigDecimal) ErCommonUtils.getValueInModel(model, "taxamount", tripItemEntityName, tripItemRowIndex, parentEntityName, tripEntryRowIndex);
        BigDecimal entryAmountOri = (BigDecimal) ErCommonUtils.getValueInModel(model, "orientryamount", tripItemEntityName, tripItemRowIndex, parentEntityName, tripEntryRowIndex);
        // 不含税金额 = 原币金额 - 税额
        BigDecimal noTaxAmout = entryAmountOri.subtract(taxAmount);
        model.beginInit();
        model.setValue("notaxamount", noTaxAmout, tripItemRowIndex, tripEntryRowIndex);
        model.endInit();
        Control noTaxAmountCtl = this.getView().getControl("notaxamount");
        int curParentRowIndex = this.getModel().getEntryCurrentRowIndex("tripentry");
        // Written inside init, so the cell is refreshed by hand, and only when the control exists
        // and the edited trip row is the entry's current row.
        if (noTaxAmountCtl != null && curParentRowIndex == tripEntryRowIndex) {
            this.getView().updateView("notaxamount", tripItemRowIndex);
        }
        // 被审核税额 = 税额
        model.setValue("approvetax", taxAmount, tripItemRowIndex, tripEntryRowIndex);
        Boolean isOffset = (Boolean) ErCommonUtils.getValueInModel(model, "offset", tripItemEntityName, tripItemRowIndex, parentEntityName, tripEntryRowIndex);
        if(isOffset){
            model.setValue("deductibletax", taxAmount, tripItemRowIndex, tripEntryRowIndex);
        }else{
            model.setValue("deductibletax", BigDecimal.ZERO, tripItemRowIndex, tripEntryRowIndex);
        }

        // 更新行程分录及表头金额
        AmountChangeUtil.updateTripEntryAndHeadAmount(this.getView(), this.getModel(), tripEntryRowIndex);
    }


    /**
     * 可抵扣税额重新计算
     *
     * @param entryRowIndex
     * @param tripEntryIndex
     */
    private void recalcDeductibletax(int entryRowIndex, int tripEntryIndex) {
        //【修改核定金额】时，若用户主动勾选了【核定金额抵扣进项税】，则联动计算可抵扣税额
        DynamicObject company = (DynamicObject) getModel().getValue("company");
        // Without a company the parameter cannot be read, so nothing is recalculated.
        if(company == null){
            return;
        }
        Object isamounttodeductibletax = ErCommonUtils.getEMParameter(company.getLong("id"),"isamounttodeductibletax");
        if (isamounttodeductibletax != null&&StringUtils.equals( "1",isamounttodeductibletax.toString()) ){
            //获取最新的原币审核金额
            DynamicObject dataEntity = getModel().getDataEntity(true);
            log.info("ErTripReimburseBillTripEntryFormPlugin>>修改核定金额, 联动计算可抵扣税额");
            IDataModel model = getModel();
            int tripEntrySize = dataEntity.getDynamicObjectCollection("tripentry").size();
            if (tripEntryIndex < tripEntrySize) {
                // The init bracket is also held while invoice offsets and the trip sum are
                // refreshed, even when the detail index is out of range.
                model.beginInit();
                DynamicObjectCollection reimburseDetails = dataEntity.getDynamicObjectCollection("tripentry").get(tripEntryIndex).getDynamicObjectCollection("entryentity");
                if (entryRowIndex < reimburseDetails.size()) {
                    DynamicObject reimburseDetail = reimburseDetails.get(entryRowIndex);
                    BigDecimal entryAppAmount = reimburseDetail.getBigDecimal("orientryappamount");
                    String settlementType = reimburseDetail.getString("settlementtype");
                    // The stored rate is a percentage, scaled to 4 decimals, for example 9 becomes
                    // 0.0900.
                    BigDecimal taxRate = reimburseDetail.getBigDecimal("taxRate").divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_EVEN);
                    BigDecimal taxAmountOri = BigDecimal.ZERO;
                    DynamicObject tripItemDO = reimburseDetail.getDynamicObject("expenseitem");
                    // Flight items (attribute "2") on non-lump-sum rows exclude the airport fee
                    // from the base, floored at zero. Example: approved 1090, fee 50, rate 9%
                    // gives 1040 / 1.09 = 954.1284, times 0.09 = 85.871556.
                    if(tripItemDO!=null&&StringUtils.equals(tripItemDO.getString("attribute"),"2")&&!StringUtils.equals(settlementType,"2")){
                        //可抵扣税额 =（原币审核金额 - 民航基金）/（1+税率）*税率
                        BigDecimal airportConstructionAmout = reimburseDetail.getBigDecimal("airportconstructionfee");
                        taxAmountOri = entryAppAmount.subtract(airportConstructionAmout).max(BigDecimal.ZERO).divide(BigDecimal.ONE.add(taxRate), 4, RoundingMode.HALF_EVEN).multiply(taxRate);
                    }else{
                        // All other rows use the whole approved amount, for example 109 / 1.09 =
                        // 100.0000, times 0.09 = 9.
                        taxAmountOri = entryAppAmount.divide(BigDecimal.ONE.add(taxRate), 4, RoundingMode.HALF_EVEN).multiply(taxRate);
                    }
                    log.info("ErTripReimburseBillTripEntryFormPlugin>>可抵扣税额: "+taxAmountOri);
                    //若是费用项目不支持抵扣，则可抵扣金额设置为0，否则设置为原币可抵扣金额
                    if(reimburseDetails.get(entryRowIndex).getBoolean("offset")){
                        model.setValue("deductibletax", taxAmountOri, entryRowIndex, tripEntryIndex);
                    }else{
                        model.setValue("deductibletax", BigDecimal.ZERO, entryRowIndex, tripEntryIndex);
                    }
                }
                InvoiceOffsetUtils.refreshInvoiceOffsetAndOutAmount(this.getView(), entryRowIndex, tripEntryIndex);
                ReimburseUtils.sumTripDeduxibleAmount(model, tripEntryIndex);
                model.endInit();
                // Because the values were written inside init, the deductible tax, trip subtotal
                // and outgoing amount cells are refreshed explicitly.
                ErCommonUtils.updateView(getView(),entryRowIndex, new String[]{"deductibletax"});
                ErCommonUtils.updateView(getView(),tripEntryIndex, new String[]{"tripdeductibletax"});
                //刷新外发金额
                ErCommonUtils.updateView(getView(),entryRowIndex, new String[]{"iteminoutamount"});
            }
        }
    }


    @Override
    public void afterDeleteRow(final AfterDeleteRowEventArgs e) {
        // A deleted detail row re-sums the trip row that is current in the entry plus the header,
        // while a deleted trip row only re-sums the header totals.
        String entityName = e.getEntryProp().getName();
        if (StringUtils.equalsIgnoreCase(entityName, "entryentity")) {
            // 标题金额汇总
            AmountChangeUtil.updateTripEntryAndHeadAmount(this.getView(), this.getModel(), this.getModel().getEntryCurrentRowIndex("tripentry"));
        } else if (StringUtils.equalsIgnoreCase(entityName, "tripentry")) {
            // 标题金额汇总
            AmountChangeUtil.updateTitleAmountTotal(this.getModel());
        }
        // In both cases loan clearing entries are recomputed with the bill's loan check type.
        String loanType = (String) getModel().getValue("loanchecktype");
        AmountChangeUtil.loanClearEntryChange(this.getView(), this.getModel(), loanType);
    }

    @Override
    public void afterBindData(EventObject e) {
        IDataModel model = getModel();
        // The data-changed flag is saved and restored around the setValue, so setting this display
        // flag on load does not mark the bill as modified.
        boolean ischanged = model.getDataChanged();
        Long companyId = ErCommonUtils.getPk(model.getValue("company"));
        // Converted amounts are shown on the trip row only for old-style trip reimbursements with
        // a company whose parameter enables it.
        boolean iscurrencyshowintripentry = !DailyBillServiceHelper.isNewTripReim(this.getModel())
                && companyId != null && SystemParamterUtil.getIsCurrencyShowinTripentry(companyId);
        model.setValue("iscurrencyshowintripentry", iscurrencyshowintripentry);
        model.setDataChanged(ischanged);

        // 标题金额汇总
        AmountChangeUtil.updateTripEntryTitleAmountLabel(this.getView(), this.getModel());

        // 避免出现包干行程明细行的行程币别与其他非包干行程明细行的行程币别不一致的情况
        DynamicObjectCollection tripEntries = model.getEntryEntity("tripentry");
        // Each trip that has a lump-sum detail row gets its trip currency set to that row's entry
        // currency; the first such row wins.
        for (int i = 0; i < tripEntries.size(); i++) {
            DynamicObject tripEntry = tripEntries.get(i);
            Optional<DynamicObject> findFirst = tripEntry.getDynamicObjectCollection("entryentity").stream()
                    .filter(v -> MONTHLY_TYPE.equals(v.getString("settlementtype"))).findFirst();
            if (findFirst.isPresent()) {
                model.setValue("tripcurrency", ErCommonUtils.getPk(findFirst.get().get("entrycurrency")), i);
            }
        }

        BigDecimal encashAmount = (BigDecimal) model.getValue("encashamount");
        // When encashment exceeds zero, the pay amount label is shown and the bill is then marked
        // unchanged so loading alone leaves no pending edit.
        if (encashAmount.compareTo(BigDecimal.ZERO) > 0) {
            AmountChangeUtil.showPayAmountLable(model, (Label) this.getControl("totalencashamountlabel"),
                    "encashamount");
            model.setDataChanged(false);
        }
    }
}
