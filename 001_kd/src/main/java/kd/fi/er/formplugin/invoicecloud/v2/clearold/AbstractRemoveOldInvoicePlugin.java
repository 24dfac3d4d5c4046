/*
 * Clears invoices left by the earlier invoice import model from a bill and returns them to the
 * invoice cloud. afterLoadData shows a confirm when the bill's status is A or D and invoicemerge
 * has rows, and the callback id it registers routes the answer to confirmCallBack. confirmCallBack
 * collects serial numbers from invoicemerge and invoiceentry and marks them unused in the cloud.
 * It then has the subclass delete linked expense rows through deleteItemEntryWithInvoice, empties
 * the invoice entries, zeroes the summary labels and saves the bill.
 */
package kd.fi.er.formplugin.invoicecloud.v2.clearold;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.EventObject;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.Label;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.APIHelper;
import kd.fi.er.business.invoicecloud.kingdee.InvoiceStatusEnum;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.exception.invoice.InvoiceCloudException;

import org.apache.commons.lang3.StringUtils;

/***
 * @Descrption 删除单据上，老版本遗留的发票, 包括发票分录、发票合并、以及伴随着发票删除的费用明细费用分录
 *
 **/
public abstract  class AbstractRemoveOldInvoicePlugin extends AbstractBillPlugIn {

    private static final Log log = LogFactory.getLog(AbstractRemoveOldInvoicePlugin.class);

    /**
     * Subclass hook run while the invoice entries are still on the model; it must delete the
     * expense rows that carry invoices for its bill type.
     */
    public abstract void deleteItemEntryWithInvoice();

    private static String getMSG () {
        return ResManager.loadKDString("由于我们这次补丁对导入发票报销功能进行升级，升级后，历史暂存或审核不通过的报销单中导入的发票不能满足新模式下的发票管理需要，我们删除这些发票与费用明细信息。若这些发票仍需要报销，请您重新导入！", "AbstractRemoveOldInvoicePlugin_0", "fi-er-formplugin", new Object[0]);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String actionId = messageBoxClosedEvent.getCallBackId();
        // Acts only on the answer to the confirm from afterLoadData, and only when
        // isEnableXhInvoiceCloud is false; otherwise the bill is left as loaded.
        if (StringUtils.equals(actionId, "removeOldInvoice") && !KingdeeInvoiceCloudConfig.isEnableXhInvoiceCloud()) {
            IDataModel model = this.getModel();
            DynamicObject dataEntity = model.getDataEntity(true);

            // 先记录一下要清除的发票数据
            DynamicObjectCollection invoiceMergeEntry = dataEntity.getDynamicObjectCollection("invoicemerge");
            String invoiceMergeJson = SerializationUtils.toJsonString(invoiceMergeEntry);

            // The whole bill and the merge rows are logged before anything changes, so the removed
            // data can be found in the log afterwards.
            String billJson = SerializationUtils.toJsonString(dataEntity);
            log.warn("清除老版本发票信息, 删除前的单据数据是:" + billJson);
            log.warn("老版本上的发票序列号是:" + invoiceMergeJson);
            // 提取要还原给发票云的发票序列号
            Set<String> serialNosFromInvoiceMerge = dataEntity.getDynamicObjectCollection("invoicemerge").stream().map(invoiceMerge -> invoiceMerge
                                                                                                                           .getString("serialno_merge")).collect(Collectors.toSet());
            Set<String> serialNosFromInvoiceEntry = dataEntity.getDynamicObjectCollection("invoiceentry").stream().map(invoiceEntry -> invoiceEntry
                                                                                                                           .getString("serialno")).collect(Collectors.toSet());
            log.warn("即将重置发票为未使用serialNosFromInvoiceMerge>>>" + serialNosFromInvoiceMerge);
            log.warn("即将重置发票为未使用serialNosFromInvoiceEntry>>>" + serialNosFromInvoiceEntry);
            // With no serial numbers the cloud call is skipped, but the rows below are still
            // deleted and the bill saved.
            if (serialNosFromInvoiceMerge.size() > 0 || serialNosFromInvoiceEntry.size() > 0) {
                DynamicObject costCompanyDO = dataEntity.getDynamicObject("costcompany");
                String billno_forCache = APIHelper.getBillNoCachedInCloud(dataEntity);
                // Union of both sets, so a number in both entries is sent once: merge {S1,S2} and
                // entry {S2,S3} give three numbers joined by commas, in no fixed order.
                Set<String> allSerialNos = Sets.newHashSet(serialNosFromInvoiceMerge);
                allSerialNos.addAll(serialNosFromInvoiceEntry);
                String serialNosStr = StringUtils.join(allSerialNos, ",");
                log.warn("即将重置发票为未使用serialNosStr" + serialNosStr);
                // Cloud settings are chosen by the cost company's primary key.
                InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(ErCommonUtils.getPk(costCompanyDO));
                try {
                    APIHelper.updateInvoiceStatus(config, InvoiceStatusEnum.unused, billno_forCache, serialNosStr,
                            dataEntity.getString("billno"));
                } catch (InvoiceCloudException e) {
                    log.info("升级数据过程中发生异常: " + serialNosStr);
                    log.error(e);
                }
            }

            // 然后再删除
            this.deleteItemEntryWithInvoice();

            model.deleteEntryData("invoiceentry");
            model.deleteEntryData("invoicemerge");
            model.deleteEntryData("invoiceitementry");

            // Either label may be missing on a given form, hence the null checks.
            Label countLab = this.getControl("lbl_invoicecount");
            Label amountLab = this.getControl("lbl_totalamount");
            if (countLab != null) {
                countLab.setText("0");
            }

            if (amountLab != null) {
                amountLab.setText("￥0.00");
            }

            // Runs the save operation so the cleared entries are persisted.
            this.getView().invokeOperation("save");

        }

    }

    @Override
    public void afterLoadData(EventObject e) {
        IDataModel model = this.getModel();
        String billStatus = (String)model.getValue("billstatus");
        // Only invoicemerge rows trigger the prompt; a bill with rows only in invoiceentry is not
        // offered the clean-up.
        int oldInvoiceCount = model.getEntryRowCount("invoicemerge");
        if (Arrays.asList("A", "D").contains(billStatus) && oldInvoiceCount > 0) {
            // The id must match the one confirmCallBack tests for.
            ConfirmCallBackListener callBack = new ConfirmCallBackListener("removeOldInvoice", this);
            this.getView().showConfirm(ResManager.loadKDString("数据升级", "AbstractRemoveOldInvoicePlugin_1", "fi-er-formplugin",
                    new Object[0]), getMSG(), MessageBoxOptions.OK,
                    ConfirmTypes.Save, callBack);
        }

    }

}
