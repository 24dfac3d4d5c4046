/*
 * Specializes invoice import for PC reimbursement bills. Invoices come back through the page close
 * callback keyed by the import button, sit in the invoiceentry grid, and can be checked against
 * the invoice cloud. Validation runs over all rows or the selected ones and writes a pass or fail
 * status per row when the status field exists. It then refreshes the failed-invoice summary label
 * and shows a notice. Other helpers lock the smart-mode field once invoices exist, expand the
 * invoice container on a new row, decide whether selected invoices may share one detail, and show
 * the attachment panel from configuration.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import java.util.List;

import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.form.container.AdvContainer;
import kd.fi.er.business.utils.ErStdConfig;

import org.apache.commons.lang3.StringUtils;
import java.util.stream.Collectors;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Label;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.model.invoice.InvoiceVO;
import java.util.ArrayList;
import kd.bos.form.control.EntryGrid;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.InvoiceService;
import kd.fi.er.business.invoicecloud.provider.param.req.ValidateInvocieReqParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.ValidateInvocieRespParam;

/**
 * PC端导入发票的基类: the invoices are listed in the bill's invoice entry, so no separate invoice list
 * page is shown; the import button's key also serves as the close callback key.
 */
public abstract class AbstractImportInvoiceForReimPCPlugin extends AbstractImportInvoiceForReimPlugin {

    /** 导入发票按钮 */
    protected static final String IMPORT_INVOICE = "importinvoice";

    /** 智能模式字段 */
    protected static final String AUTO_MAP_INVOICE = "automapinvoice";

    @Override
    protected String getCloseCallBackKey() {
        // Returning the button key ties the invoice-cloud page's close callback to the import
        // action.
        return IMPORT_INVOICE;
    }

    /**
     * PC端发票列在发票分录中, 不另外打开发票列表
     */
    @Override
    public void showInvoiceList(List<String> serialNos) {
    }

    @Override
    public boolean isPc() {
        return true;
    }

    /**
     * PC端发票云页面通过关闭回调返回发票, 不使用自定义事件
     */
    @Override
    public String getCustomeEventName() {
        // An empty name means no custom event is used to receive invoices on PC.
        return "";
    }

    /**
     * 设置发票附件面板是否可见
     */
    @Override
    protected void setDeleteAttachButtonVisible() {
        // 是否同步附件至单据
        boolean syncAttachmentToBill = ErStdConfig.getBoolean("invoicecloud.syncattachmenttobill");
        boolean invoiceCloudXh = ErStdConfig.getBoolean("invoicecloud.invoicecloudxh");
        // 仅在未同步附件至单据且开启invoicecloudxh时显示附件面板
        this.getView().setVisible(!syncAttachmentToBill && invoiceCloudXh, "invoiceattachpanel");
    }

    /**
     * 发票分录新增行时，展开发票分录容器
     */
    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        // Only a row added to invoiceentry expands the container; rows in other entries get just
        // the inherited handling.
        super.afterAddRow(e);
        String name = e.getEntryProp().getName();
        if (StringUtils.equals(name, "invoiceentry")) {
            AdvContainer invoiceHeadAdvCtn = this.getControl("invoice_entry_container");
            if (invoiceHeadAdvCtn != null) {
                invoiceHeadAdvCtn.setCollapse(false);
            }
        }
    }

    /**
     * 已有发票时不能切换智能模式: the field is editable only while the invoice entry is empty.
     */
    protected void updateAutomapinvoiceEnable() {
        if (this.getModel().getProperty(AUTO_MAP_INVOICE) == null) {
            return;
        }
        // The field is editable while the count is 0 and disabled by the first invoice, so this
        // must be called again after invoices are added or removed.
        boolean hasInvoice = this.getModel().getEntryRowCount("invoiceentry") > 0;
        this.getView().setEnable(!hasInvoice, AUTO_MAP_INVOICE);
    }

    /**
     * 更新查验不通过的发票提示: the numbers of the invoices that failed validation, joined with a
     * full-width comma; the label is cleared when none failed. Forms whose invoice entry has no
     * ie_validatest field are skipped.
     */
    public void updateInvoiceValidateSummary() {
        // The entity metadata, not the row data, decides this, so no rows are read when the field
        // is absent.
        if (this.getModel().getDataEntityType().getAllEntities().get("invoiceentry").getProperty("ie_validatest") == null) {
            return;
        }
        DynamicObjectCollection invoiceHeadDOs = this.getModel().getDataEntity(true).getDynamicObjectCollection("invoiceentry");
        // Only NOT_OK rows give their invoice number; failed numbers 001 and 002 give "001，002".
        String notOKInvoiceNos = invoiceHeadDOs.stream()
                .filter(entry -> StringUtils.equals(entry.getString("ie_validatest"), InvoiceVO.CheckStatus.NOT_OK.getValue()))
                .map(entry -> entry.getString("invoiceno"))
                .collect(Collectors.joining("，"));
        // Starts empty so that with no failures the label text is cleared.
        String validateSummary = "";
        if (StringUtils.isNotBlank(notOKInvoiceNos)) {
            // Both pieces are localized: the number list fills %1$s and the failure sentence fills
            // %2$s.
            validateSummary = String.format(ResManager.loadKDString("温馨提示：发票%1$s %2$s", "AbstractImportInvoiceForReimPCPlugin_0", "fi-er-formplugin"),
                    notOKInvoiceNos, ResManager.loadKDString("查验不通过。", "AbstractImportInvoiceForReimPCPlugin_1", "fi-er-formplugin"));
        }
        Label label = this.getControl("invoice_validate_summary");
        if (label != null) {
            label.setText(validateSummary);
        }
    }

    /**
     * 关联发票时, 所选发票是否允许关联到同一条明细: when the configuration requires one invoice type,
     * the selected invoices may not mix types.
     */
    protected boolean checkIsAllowMapTripOrExpenseEntry(List<Long> invoiceEntryIds) {
        // When the setting is off, any mix of invoices is allowed.
        if (!ErStdConfig.isMustSameInvoiceTypeInRelatingInvoice()) {
            return true;
        }
        DynamicObjectCollection invoiceEntryDOs = this.getModel().getDataEntity(true).getDynamicObjectCollection("invoiceentry");
        // Counts distinct invoicetype values among rows whose primary key is in the list; types A,
        // A, B give 2, so mapping is refused. An empty list counts 0 and is allowed.
        long invoiceTypeCount = invoiceEntryDOs.stream()
                .filter((DynamicObject entry) -> invoiceEntryIds.contains(ErCommonUtils.getPk(entry)))
                .map(entry -> entry.getString("invoicetype")).distinct().count();
        return invoiceTypeCount <= 1;
    }

    private static final Log logger = LogFactory.getLog(AbstractImportInvoiceForReimPCPlugin.class);

    /**
     * 查验单据上的全部发票
     */
    public void valiateAllInvoice() {
        int count = this.getModel().getEntryRowCount("invoiceentry");
        // Every index from 0 to count-1 is queued; an empty entry gives an empty list, which still
        // refreshes the summary and reports success.
        List<Integer> rows = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            rows.add(i);
        }
        validateInvoiceRows(rows);
    }

    /**
     * 查验选中的发票
     */
    public void valiateSelectedInvocie() {
        EntryGrid invoiceEntryGrid = this.getControl("invoiceentry");
        // A missing grid is treated the same as an empty selection.
        int[] selectRows = invoiceEntryGrid == null ? null : invoiceEntryGrid.getSelectRows();
        if (selectRows == null || selectRows.length == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选择要查验的发票。", "AbstractImportInvoiceForReimPCPlugin_2", "fi-er-formplugin"));
            return;
        }
        // Selected indexes are boxed into a list so they share validateInvoiceRows with the
        // all-rows path.
        List<Integer> rows = new ArrayList<>(selectRows.length);
        for (int row : selectRows) {
            rows.add(row);
        }
        validateInvoiceRows(rows);
    }

    /**
     * 按流水号到发票云查验发票, 并把查验结果写回发票分录; rows without a serial number (not from the
     * invoice cloud) are skipped.
     */
    private void validateInvoiceRows(List<Integer> rows) {
        DynamicObjectCollection invoiceEntryDOs = this.getModel().getDataEntity(true).getDynamicObjectCollection("invoiceentry");
        // Looked up once; without the field, results are only counted and not stored on rows.
        boolean hasStatusField = this.getModel().getDataEntityType().getAllEntities().get("invoiceentry").getProperty("ie_validatest") != null;
        // The cost company is read once, and its primary key, if any, goes into each request.
        DynamicObject costCompany = getCostCompanyDO();
        int failed = 0;
        for (int row : rows) {
            // Row indexes from the caller index the entry collection directly, so they must be
            // current grid rows.
            String serialNo = invoiceEntryDOs.get(row).getString("serialno");
            if (StringUtils.isBlank(serialNo)) {
                continue;
            }
            ValidateInvocieReqParam request = new ValidateInvocieReqParam();
            request.setSerialNo(serialNo);
            request.setTaxRegNum(getTaxRegNum());
            request.setEntityName(this.getView().getEntityId());
            request.setBillId(String.valueOf(this.getModel().getDataEntity().getPkValue()));
            request.setInvoiceCompanyId(costCompany == null ? null : (Long) costCompany.getPkValue());
            boolean pass;
            try {
                ValidateInvocieRespParam resp = InvoiceService.getInstanceService().validateInvoice(request, null);
                // A null response counts as a failure, as does an exception below; the exception
                // is logged with the serial number and does not stop the remaining rows.
                pass = resp != null && resp.isPass();
            } catch (Exception e) {
                logger.error("发票查验失败:" + serialNo, e);
                pass = false;
            }
            if (!pass) {
                failed++;
            }
            // Each checked row gets OK or NOT_OK, so a rerun overwrites earlier results, while
            // skipped rows keep their status.
            if (hasStatusField) {
                this.getModel().setValue("ie_validatest", pass ? InvoiceVO.CheckStatus.OK.getValue() : InvoiceVO.CheckStatus.NOT_OK.getValue(), row);
            }
        }
        // Runs after all rows are written so the label reflects the new statuses.
        updateInvoiceValidateSummary();
        if (failed == 0) {
            this.getView().showSuccessNotification(ResManager.loadKDString("发票查验通过。", "AbstractImportInvoiceForReimPCPlugin_3", "fi-er-formplugin"));
        } else {
            // The count covers only rows actually sent; three rows checked with one failing
            // reports 1.
            this.getView().showTipNotification(String.format(ResManager.loadKDString("%1$s张发票查验不通过。", "AbstractImportInvoiceForReimPCPlugin_4", "fi-er-formplugin"), failed));
        }
    }
}
