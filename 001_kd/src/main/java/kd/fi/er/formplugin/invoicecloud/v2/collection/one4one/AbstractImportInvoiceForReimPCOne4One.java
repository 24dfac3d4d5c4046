/*
 * PC variant of the one-invoice-per-row import. It fixes the close-callback key to
 * "importinvoiceonebyone". After the inherited import chain runs, it expands the invoice container
 * when rows exist and writes the numbers of invoices whose check status is NOT_OK into a summary
 * label. beforeItemClick cancels the import button when the bill has a trip entry but no trip
 * rows.
 */
package kd.fi.er.formplugin.invoicecloud.v2.collection.one4one;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.container.AdvContainer;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.fi.er.common.model.invoice.InvoiceVO;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractImportInvoiceForReimPCOne4One extends AbstractImportInvoiceForReimOne4One {


    private static final String IMPORT_INVOICE_ONE_BY_ONE = "importinvoiceonebyone";


    @Override
    protected String getCloseCallBackKey() {
        return IMPORT_INVOICE_ONE_BY_ONE;
    }


    @Override
    public boolean isPc() {
        return true;
    }

    @Override
    public String getCustomeEventName() {
        // An empty event name is returned for the PC form.
        return "";
    }


    @Override
    protected DynamicObject getCompany(DynamicObject dataEntity) {
        return dataEntity.getDynamicObject("company");
    }

    @Override
    public void processInvoiceVO(List<InvoiceVO> invoiceVOs) {
        super.processInvoiceVO(invoiceVOs);

        // The row count is read after the inherited chain, so it includes newly created rows; with
        // zero rows the container's collapse state is left as it is.
        int entryRowCount = this.getModel().getEntryRowCount("invoiceentry");
        AdvContainer invoiceAdvContainer = this.getControl("invoice_entry_container");

        if (entryRowCount > 0) {
            invoiceAdvContainer.setCollapse(false);
        }

        updateInvoiceValidateSummary();
    }


    public void updateInvoiceValidateSummary() {

        // Returns early when the invoice entry has no ie_validatest field, leaving the label
        // unchanged.
        if (this.getModel().getDataEntityType().getAllEntities().get("invoiceentry").getProperty("ie_validatest") == null) {
            return;
        }

        // 更新发票校验结果提示
        DynamicObjectCollection invoiceHeadDOs = this.getModel().getDataEntity(true).getDynamicObjectCollection("invoiceentry");
        // For example, invoices 001 and 002 with status NOT_OK give "001，002", joined with a
        // full-width comma.
        String notOKInvoiceNos = invoiceHeadDOs.stream()
                .filter(entry -> StringUtils.equals(entry.getString("ie_validatest"), InvoiceVO.CheckStatus.NOT_OK.getValue()))
                .map(entry -> entry.getString("invoiceno"))
                .collect(Collectors.joining("，"));

        // Stays empty when no invoice fails, which clears any earlier summary text.
        String validateSummary = "";
        if (StringUtils.isNotBlank(notOKInvoiceNos)) {
            validateSummary = String.format(ResManager.loadKDString("温馨提示：发票%1$s %2$s", "AbstractImportInvoiceForReimPCOne4One_2", "fi-er-formplugin"),
                    notOKInvoiceNos, ResManager.loadKDString("查验不通过。", "AbstractImportInvoiceForReimPCOne4One_1", "fi-er-formplugin"));
        }

        Label label = this.getControl("invoice_validate_summary");
        // The label is optional on the form, so its absence is tolerated.
        if (label != null) {
            label.setText(validateSummary);
        }

    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        // Applies only to bills whose model has a tripentry property; with no trip rows the click
        // is cancelled, so the import page is never opened.
        if (getCloseCallBackKey().equalsIgnoreCase(itemKey) && this.getModel().getProperty("tripentry") != null) {
            DynamicObjectCollection tripEntry = this.getModel().getDataEntity(true).getDynamicObjectCollection("tripentry");

            if (tripEntry.isEmpty()) {
                String tip = ResManager.loadKDString("请先添加行程，再同发票合并导入。", "AbstractImportInvoiceForReimPCOne4One_2", "fi-er-formplugin");
                this.getView().showTipNotification(tip);
                evt.setCancel(true);
                return;
            }
        }
    }


}
