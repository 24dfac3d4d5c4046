/*
 * Handles the multi-currency auto-pay toolbar button on a reimbursement form. It refuses when the
 * write-off-loan entry has any rows; otherwise it asks the subclass for amounts per currency and
 * rebuilds accountentry from the applier's own payee accounts. The bill currency and every
 * currency without an account are merged into one shared row, while each other currency with an
 * account gets its own row. Subclasses supply the amounts map and the write-off entry key.
 * Currencies that fell back to the shared row are reported together in one confirm dialog at the
 * end.
 */
package kd.fi.er.formplugin.web;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.servicehelper.PayeeServiceHelper;
import kd.fi.er.common.PayerTypeEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * @description: 实现多币别自动收款功能
 **/
abstract class AbstractMultiCurrencyAutoPayPlugin extends AbstractFormPlugin {
    private static final String MULTICURRENCYPAY_BTN = "multicurrencyautopay";

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // The button key is compared without regard to case.
        if (MULTICURRENCYPAY_BTN.equalsIgnoreCase(itemKey)) {
            IDataModel model = this.getModel();
            // 是否存在冲借款
            if (!this.isAllowMultiCurrencyAutoPay(model)) {
                this.getView().showTipNotification(String.format("%1$s", ResManager.loadKDString("\u5b58\u5728\u51b2\u501f\u6b3e\uff0c\u4e0d\u652f\u6301\u591a\u5e01\u522b\u6536\u6b3e\u81ea\u52a8\u6536\u6b3e\u3002", "AbstractMultiCurrencyPayPlugin_0", "fi-er-formplugin")));
                return;
            }

            //根据多币别尝试取值
            DynamicObject billObj = model.getDataEntity(true);
            this.fillAcctEntry(this.getMuiltCurrencyAccAmountInfoOApplier(billObj), model);
        }
    }

    /**
     * @param billObj         申请人申请时,key = 币别id，value = 币别账户对应的金额字段值
     * @return list = 0：分录原币，1单据原币，2：币别对应本位币汇率
     */
    protected abstract Map<Object, List<BigDecimal>> getMuiltCurrencyAccAmountInfoOApplier(DynamicObject billObj);

    private void fillAcctEntry(Map<Object, List<BigDecimal>> accAmountInfoColl, IDataModel model) {
        // A null or empty map returns before the entry is cleared, so existing account rows stay
        // as they were.
        if (accAmountInfoColl == null || accAmountInfoColl.size() <= 0) {
            return;
        }

        // The applier field must be set, since its primary key is cast to Long and used both to
        // load and to filter accounts.
        Long applierId = (Long) ((DynamicObject) model.getValue("applier")).getPkValue();

        //清空分录数据
        model.deleteEntryData("accountentry");

        //收款方币别
        List<DynamicObject> payerAccInfo = PayeeServiceHelper.getPayerAccountByPayerID(applierId, false);
        // Keeps only accounts that have a currency and whose payer is the applier, grouped by
        // currency primary key; later lookups need the subclass's map keys to equal these keys.
        Map<Object, List<DynamicObject>> payerInfoGroupByCurcy = payerAccInfo.stream()
                .filter(payerInfo -> payerInfo.getDynamicObject("CURRENCY") != null && payerInfo.getDynamicObject("payer").getPkValue().equals(applierId)) //这里优先取申请人下面的账号信息，特殊情况下支出方和申请人不一致的情况暂不处理
                .collect(Collectors.groupingBy(payerInfo -> payerInfo.getDynamicObject("CURRENCY").getPkValue()));

        //收款方信息明细
        Iterator<Map.Entry<Object, List<BigDecimal>>> iterator = accAmountInfoColl.entrySet().iterator();

        List<String> missCurrency = new ArrayList<>();//单据币别在申请人下没有自动生成收款账户时提示
        Object currencyID = ((DynamicObject) model.getValue("currency")).getPkValue();
        // Stays -1 until the shared bill-currency row exists; after that, amounts routed to it are
        // added to the value already on the row.
        int currencyIndex = -1;
        while (iterator.hasNext()) {
            Map.Entry<Object, List<BigDecimal>> entry = iterator.next();
            Object entryCurrencyID = entry.getKey();
            List<BigDecimal> amtList = entry.getValue(); //获取了原币和本位币的值
            List<DynamicObject> accInfoList = payerInfoGroupByCurcy.get(entryCurrencyID);
            int rowIndex; //行号
            BigDecimal oriReceiveAmount;
            // This currency has at least one applier account, so its entry-currency amount at
            // index 0 is used.
            if (accInfoList != null && accInfoList.size() > 0) {
                oriReceiveAmount = amtList.get(0);
                //收款账号可能为多个，取默认收款账号
                if(currencyID.equals(entryCurrencyID)){ //单据币别录入到一条分录中
                    // For example, if a USD amount of 50 without an account is visited first, it
                    // creates the shared row with 50; a later CNY bill-currency amount of 100 then
                    // adds to it, giving 150. The outcome depends on map iteration order.
                    if(currencyIndex == -1){
                        currencyIndex = model.createNewEntryRow("accountentry");
                        model.setValue("payertype", PayerTypeEnum.PAYER.getType(), currencyIndex);
                        CoreBaseBillServiceHelper.fillAccountEntry(model, currencyIndex, this.getDefaultPayerFromMuiltCurrrency(accInfoList));
                    } else {
                        oriReceiveAmount = oriReceiveAmount.add((BigDecimal) model.getValue("orireceiveamount", currencyIndex));
                    }
                    rowIndex = currencyIndex;
                } else {
                    // A foreign currency with its own account always gets a separate row filled
                    // from its default account.
                    rowIndex = model.createNewEntryRow("accountentry");
                    model.setValue("payertype", PayerTypeEnum.PAYER.getType(), rowIndex);
                    CoreBaseBillServiceHelper.fillAccountEntry(model, rowIndex, this.getDefaultPayerFromMuiltCurrrency(accInfoList));
                }
            } else {
                //没有对应的收款账户时，按单据本位币处理
                amtList.set(2, BigDecimal.ONE);
                //按本位币逻辑一样
                oriReceiveAmount = amtList.get(1);
                if (currencyIndex == -1) {
                    currencyIndex = model.createNewEntryRow("accountentry");
                    model.setValue("payertype", PayerTypeEnum.PAYER.getType(), currencyIndex);

                    // Fills the shared row from the applier's bill-currency accounts, if there are
                    // any.
                    List<DynamicObject> currencyAcctInfoList = payerInfoGroupByCurcy.get(currencyID);
                    if (currencyAcctInfoList == null || currencyAcctInfoList.size() == 0) {
                        // With no bill-currency account, the payer is cleared and the row currency
                        // is set to the bill currency. The user is told to add the payee details
                        // by hand, and the loop continues.
                        model.setValue("payer", null, currencyIndex);
                        model.setValue("accountcurrency", currencyID, currencyIndex);
                        String currencyName = ((DynamicObject) model.getValue("accountcurrency", currencyIndex)).getLocaleString("name").getLocaleValue();
                        this.getView().showConfirm(String.format("%1$s%2$s", currencyName, ResManager.loadKDString("\u5e01\u522b\u6ca1\u6709\u81ea\u52a8\u4ea7\u751f\u6536\u6b3e\u4fe1\u606f\uff0c\u8bf7\u624b\u5de5\u6dfb\u52a0\uff01", "AbstractMultiCurrencyPayPlugin_1", "fi-er-formplugin")), MessageBoxOptions.OK);
                    } else {
                        CoreBaseBillServiceHelper.fillAccountEntry(model, currencyIndex, getDefaultPayerFromMuiltCurrrency(currencyAcctInfoList));
                    }
                } else {
                    oriReceiveAmount = oriReceiveAmount.add((BigDecimal) model.getValue("orireceiveamount", currencyIndex));
                }
                //收款机构没有用户对应的外币币别，提示
                rowIndex = currencyIndex;
                // The currency record is loaded only to get its name for the final message; if it
                // is not found, the name is skipped.
                DynamicObject entryCurrency = BusinessDataServiceHelper.loadSingleFromCache(entryCurrencyID, "bd_currency");
                if (entryCurrency != null) {
                    missCurrency.add(entryCurrency.getLocaleString("name").getLocaleValue());
                }
            }

            // This is written after every key, so the shared row always holds the running total.
            // The rate from the last key that reached a row is the one kept.
            model.setValue("orireceiveamount", oriReceiveAmount, rowIndex);
            model.setValue("accexchangerate", amtList.get(2), rowIndex);
        }

        if (!missCurrency.isEmpty()) {
            // The list prints in its toString form, such as "[name1, name2]", followed by the
            // localized notice.
            this.getView().showConfirm(String.format("%1$s%2$s", missCurrency, ResManager.loadKDString("\u5e01\u522b\u6ca1\u6709\u81ea\u52a8\u4ea7\u751f\u6536\u6b3e\u4fe1\u606f\uff0c\u5df2\u6309\u5355\u636e\u672c\u4f4d\u5e01\u6362\u7b97\u6536\u6b3e\uff01", "AbstractMultiCurrencyPayPlugin_2", "fi-er-formplugin")), MessageBoxOptions.OK);
        }
    }

    private boolean isAllowMultiCurrencyAutoPay(IDataModel model) {
        // A null or empty key means the bill has no write-off feature, so auto-pay is allowed.
        String writeLoanNumber = this.getWriteOffLoanEntryNumber();
        if (!StringUtils.isEmpty(writeLoanNumber)) {
            DynamicObjectCollection dynamicObjectCollection = model.getEntryEntity(writeLoanNumber);

            // Any write-off-loan row blocks auto-pay.
            if (dynamicObjectCollection != null && dynamicObjectCollection.size() > 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * @return 获取冲借款的实体标识。返回null则表示无冲借款功能
     */
    protected abstract String getWriteOffLoanEntryNumber();

    // 如果有默认取默认，没有默认取第一条

    private DynamicObject getDefaultPayerFromMuiltCurrrency(List<DynamicObject> accInfoList) {
        // Index 0 is the fallback, so the loop starts at 1 and the first later account flagged
        // isdefault replaces it. Callers pass only non-empty lists.
        DynamicObject defaultAcct = accInfoList.get(0);
        for(int i=1;i<accInfoList.size();i++){
            DynamicObject tempDy =  accInfoList.get(i);
            if(tempDy.getBoolean("isdefault")){
                defaultAcct = tempDy;
                break;
            }
        }
        return defaultAcct;
    }

}
