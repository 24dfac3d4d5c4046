/*
 * Handles invoice import on the mobile daily reimbursement bill. A click on the import button
 * resolves the organisation, checks its invoice cloud configuration, gives the bill a primary key
 * if needed, and opens the cloud page with a close callback. closedCallBack parses the returned
 * JSON into invoices and attachments and hands them to the inherited handling. The other overrides
 * point that handling at the expense entry: which entry and rows to map, which before-import and
 * entry-creation services to use, and how to update or delete expense rows after invoices are
 * removed.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.fi.er.business.invoicecloud.InvoiceService;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.provider.param.req.ImportInvoiceIframeUrlReqParam;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService.BeforeImportInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService.DailyReimburseBeforeImportInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createEntryService.CreateExpenseItemEntryServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.common.model.invoice.xh.SimpleXhInvoiceVO;

import org.apache.commons.lang3.StringUtils;

/**
 * 日常费用报销单-H5端-导入发票: the import button opens the invoice cloud page for this bill, and the
 * returned invoices are merged into the bill's expense entries.
 */
public class ImportInvoiceForDailyReimMobPlugin extends AbstractImportInvoiceForReimMobPlugin {

    private static final Log log = LogFactory.getLog(ImportInvoiceForDailyReimMobPlugin.class);

    /** 导入发票按钮 */
    protected static final String IMPORT_INVOICE = "importinvoice";

    /** 移动端导入发票页面的回调标识 */
    protected static final String IMPORT_INVOICE_IN_MOB = "IMPORT_INVOICE_IN_MOB";

    /** 费用明细分录 */
    private static final String EXPENSE_ENTRY = "expenseentryentity";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, the click handler below never receives the import button.
        this.addClickListeners(IMPORT_INVOICE);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        // The button key is compared ignoring case, and setMobClicKey receives it after the page
        // is opened.
        if (source instanceof Control && IMPORT_INVOICE.equalsIgnoreCase(((Control) source).getKey())) {
            importInvoice();
            setMobClicKey(IMPORT_INVOICE);
        }
    }

    /**
     * 打开发票云页面选择发票. The organisation is the cost company, or the signed-in organisation when
     * there is none; its invoice cloud configuration must name the firm.
     */
    protected void importInvoice() {
        long orgid;
        Object costCompanyValue = this.getModel().getValue("costcompany");
        // Falls back to the signed-in organisation when the bill has no cost company.
        if (costCompanyValue == null) {
            orgid = RequestContext.get().getOrgId();
        } else {
            // The cost company is a referenced record, and its id selects the configuration.
            orgid = ((DynamicObject) costCompanyValue).getLong("id");
        }
        InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(orgid);
        // Both checks stop before any key is generated or any page is opened.
        if (config == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先维护组织的发票云配置", "ImportInvoiceForDailyReimMobPlugin_0", "fi-er-formplugin"));
            return;
        }
        if (StringUtils.isBlank(config.getFirmname())) {
            this.getView().showTipNotification(ResManager.loadKDString("当前费用承担公司的企业工商登记名称未填写，请联系管理员设置后再使用发票导入功能。",
                    "ImportInvoiceForDailyReimMobPlugin_1", "fi-er-formplugin"));
            return;
        }
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Long billId = (Long) dataEntity.getPkValue();
        // 新单据预先生成主键，作为导入发票的单据标识
        if (billId == null || Objects.equals(billId, 0L)) {
            billId = ORM.create().genLongId(this.getModel().getDataEntityType());
            this.getModel().setValue("id", billId);
        }
        ImportInvoiceIframeUrlReqParam importRequestParam = new ImportInvoiceIframeUrlReqParam();
        importRequestParam.setBillId(String.valueOf(billId));
        // The request carries the bill id as text, the organisation id, the tax registration
        // number from its config, and the entity name.
        importRequestParam.setInvoiceCompanyId(orgid);
        importRequestParam.setTaxRegNum(config.getTaxRegnum());
        importRequestParam.setEntityName(dataEntity.getDataEntityType().getName());
        // IMPORT_INVOICE_IN_MOB is the action id that closedCallBack filters on.
        InvoiceService.getInstanceService().showImportInvoicePageInMob(this, this.getModel(),
                new CloseCallBack(this, IMPORT_INVOICE_IN_MOB), importRequestParam);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        // Callbacks from other pages are ignored entirely.
        if (!Objects.equals(event.getActionId(), IMPORT_INVOICE_IN_MOB)) {
            return;
        }
        Object returnData = event.getReturnData();
        if (returnData instanceof JSONObject) {
            JSONObject importInvoiceReturnData = (JSONObject) returnData;
            log.info("星瀚发票云导入发票，returnData: {}", importInvoiceReturnData);
            // Round-trips through JSON text to bind the generic object to the typed invoice value.
            SimpleXhInvoiceVO simpleXhInvoiceVO = JSONObject.parseObject(importInvoiceReturnData.toJSONString(), SimpleXhInvoiceVO.class);
            // Invoices go to handleXhInvoice only when the list is non-empty. A false result
            // applies the delete-page rule and returns without saving attachments, while an empty
            // or null list goes straight to saving attachments.
            if (simpleXhInvoiceVO.getInvoiceData() != null && !simpleXhInvoiceVO.getInvoiceData().isEmpty()
                    && !handleXhInvoice(this, simpleXhInvoiceVO, getModel())) {
                invoiceDeletePageRule(isDeleting());
                return;
            }
            saveAttachment(this.getView(), simpleXhInvoiceVO.getAttachData());
        } else if (ErStdConfig.getBoolean("intranet") && ErStdConfig.getShowImportInvoiceDataSimulatorMOB()) {
            mobTest(returnData);
        }
        // Every path through a matching callback applies invoiceDeletePageRule with the current
        // isDeleting value.
        invoiceDeletePageRule(isDeleting());
    }

    /**
     * 移动端通过关闭回调返回发票, 不使用页面关闭回调标识
     */
    @Override
    protected String getCloseCallBackKey() {
        // Empty because importInvoice sets its own close callback id.
        return "";
    }

    /**
     * 移动端发票随单据分录展示, 不另外打开发票列表
     */
    @Override
    public void showInvoiceList(List<String> serialNos) {
    }

    @Override
    public boolean isPc() {
        return false;
    }

    /**
     * 无后台模式下 返回发票信息时的自定义事件
     */
    @Override
    public String getCustomeEventName() {
        return "alreadyBackFromInvoiceCloud";
    }

    @Override
    protected String getItemEntryEntityKey() {
        return EXPENSE_ENTRY;
    }

    @Override
    protected Collection<DynamicObject> getAllItemEntryDOs() {
        // Copies the rows into a new list, so adding to or removing from the result leaves the
        // entry unchanged.
        return new ArrayList<>(this.getModel().getDataEntity(true).getDynamicObjectCollection(EXPENSE_ENTRY));
    }

    @Override
    public MappingItemWithOrgInvoiceServiceImp.BillType getBillType() {
        return MappingItemWithOrgInvoiceServiceImp.BillType.ExpenseItem;
    }

    @Override
    public BeforeImportInvoiceService getBeforeImportInvoiceServiceImpl(InvoiceContext invoiceContext) {
        return new DailyReimburseBeforeImportInvoiceServiceImpl(invoiceContext, getModel());
    }

    @Override
    public IInvoiceService getCreateExpenseOrTripItemService(InvoiceContext invoiceContext) {
        // The org-offset flag is passed through to the entry-creation service.
        return new CreateExpenseItemEntryServiceImpl(invoiceContext, this.getModel(), this.isOrgOffset());
    }

    /**
     * 删除发票后按剩余发票更新费用明细的发票代码和号码
     */
    @Override
    public void adjuestItemEntryAfterInvoiceDel(Map<Long, AdjusetItemEntryBO> adjustItemEntryBOMap) {
        DynamicObjectCollection expenseEntryDOs = this.getModel().getDataEntity(true).getDynamicObjectCollection(EXPENSE_ENTRY);
        // Each expense row whose key is in the map gets its invoice code and number rewritten,
        // limited by InvoiceUtils; rows absent from the map keep their values.
        for (int index = expenseEntryDOs.size() - 1; index >= 0; index--) {
            AdjusetItemEntryBO adjustBO = adjustItemEntryBOMap.get(expenseEntryDOs.get(index).getPkValue());
            if (adjustBO != null) {
                this.getModel().setValue("invoicelink", InvoiceUtils.getLimitedInvoiceCode(adjustBO.getUnionInvoiceCode()), index);
                this.getModel().setValue("invoiceno_entry", InvoiceUtils.getLimitedInvoiceNo(adjustBO.getUnionInvoiceNo()), index);
            }
        }
    }

    /**
     * 发票全部删除的费用明细随之删除
     */
    @Override
    public void deleteItemWhenEntryIdIn(Set<Long> entryIds) {
        // A null or empty set deletes nothing.
        if (entryIds == null || entryIds.isEmpty()) {
            return;
        }
        DynamicObjectCollection expenseEntryDOs = this.getModel().getDataEntity(true).getDynamicObjectCollection(EXPENSE_ENTRY);
        List<Integer> rowIndexs = new ArrayList<>();
        // Indexes are gathered from the last row down, and all matching rows are removed in one
        // deleteEntryRows call.
        for (int index = expenseEntryDOs.size() - 1; index >= 0; index--) {
            if (entryIds.contains(expenseEntryDOs.get(index).getPkValue())) {
                rowIndexs.add(index);
            }
        }
        if (!rowIndexs.isEmpty()) {
            this.getModel().deleteEntryRows(EXPENSE_ENTRY, rowIndexs.stream().mapToInt(Integer::intValue).toArray());
        }
    }
}
