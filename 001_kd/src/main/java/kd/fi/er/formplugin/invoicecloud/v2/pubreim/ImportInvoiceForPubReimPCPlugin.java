/*
 * PC invoice import for the public reimbursement bill, built on the daily reimbursement PC plugin
 * and reporting ExpenseItem as its bill type. It adds two rules to the invoiceentry grid. A delete
 * request is vetoed when any chosen row came from a purchase receipt. Clicking invoiceno or
 * invaddr on such a row opens the row's invaddr address, or warns when that address is blank.
 */
package kd.fi.er.formplugin.invoicecloud.v2.pubreim;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.fi.er.business.invoicecloud.v2.InvoiceFrom;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;
import kd.fi.er.formplugin.invoicecloud.v2.ImportInvoiceForDailyReimPCPlugin;

import org.apache.commons.lang3.StringUtils;

/**
 * 对公报销单-PC端-导入发票
 */
public class ImportInvoiceForPubReimPCPlugin extends ImportInvoiceForDailyReimPCPlugin {

    @Override
    public MappingItemWithOrgInvoiceServiceImp.BillType getBillType() {
        return MappingItemWithOrgInvoiceServiceImp.BillType.ExpenseItem;
    }


    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        super.beforeDeleteRow(e);
        // The parent handler runs first, and the row indexes in the event are resolved against the
        // invoiceentry collection of the current data entity.
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObjectCollection entryEntities = dataEntity.getDynamicObjectCollection("invoiceentry");
        String entityName = e.getEntryProp().getName();
        if (StringUtils.equals(entityName, "invoiceentry")) {
            // One matching row is enough: deleting rows 0 and 2 when only row 2 has invoicefrom
            // equal to the PurReceipt value still cancels the whole deletion.
            boolean isFromPurReceipt = Arrays.stream(e.getRowIndexs())
                    .mapToObj(index -> entryEntities.get(index))
                    .anyMatch(invoiceEntry -> StringUtils.equals(invoiceEntry.getString("invoicefrom"), InvoiceFrom.PurReceipt.getValue()));

            if (isFromPurReceipt) {
                this.getView().showTipNotification(ResManager.loadKDString("来源于采购商城的发票不允许删除。", "ImportInvoiceForPubReimPCPlugin_2", "fi-er-formplugin", new Object[0]));
                e.setCancel(true);
            }
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hlcEvent) {
        super.hyperLinkClick(hlcEvent);
        String filedName = hlcEvent.getFieldName();
        int rowIndex = hlcEvent.getRowIndex();
        if ("invoiceno".equals(filedName) || "invaddr".equals(filedName)) {
            // Other fields, and rows from any other source, are handled only by the parent.
            String invoiceFrom = this.getModel().getValue("invoicefrom", rowIndex).toString();
            if (InvoiceFrom.PurReceipt.getValue().equals(invoiceFrom)) {
                Object url = this.getModel().getValue("invaddr", rowIndex);
                // A null or blank address only shows a tip, and nothing is opened.
                if (url != null && StringUtils.isNotBlank(url.toString())) {
                    this.getView().openUrl(url.toString());
                } else {
                    String tips = ResManager.loadKDString("发票下载地址为空，无法下载", "ImportInvoiceForPubReimPCPlugin_3", "fi-er-formplugin", new Object[0]);
                    this.getView().showTipNotification(tips);
                }
            }
        }
    }

}
