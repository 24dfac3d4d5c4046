/*
 * Drives mobile invoice import for reimbursement bills through a single head button,
 * "selectinvoiceallinone". The one key serves as the click listener, the close-callback key and
 * the mobile click key. The button is shown only when the cost company has invoice-cloud
 * configuration and automapinvoice is on. Visibility is checked after data binding and again
 * whenever costcompany changes. Results returned from the import page under
 * "IMPORT_INVOICE_IN_MOB" are turned into invoice data and attachments. Overridden getters replace
 * the parent's pre-import, expense-item and merge stages.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.container.AdvContainer;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService.DailyReimburseBeforeImportInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createEntryService.CreateExpenseItemEntryServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService.MergeInvoicesInOneServiceImpl;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.common.model.invoice.xh.SimpleXhInvoiceVO;

import org.apache.commons.lang3.StringUtils;

public class ImportInvoiceForReimMobInOneExpenseItem extends ImportInvoiceForDailyReimMobPlugin {

    private static final Log log = LogFactory.getLog(ImportInvoiceForReimMobInOneExpenseItem.class);

    private static final String HEAD_IMPORT_INVOICE = "selectinvoiceallinone";

    @Override
    protected String getCloseCallBackKey() {
        return HEAD_IMPORT_INVOICE;
    }

    @Override
    public boolean isPc() {
        return false;
    }

    @Override
    public void registerListener(EventObject e) {
        // The parent's listeners are registered first; the head button listener is added on top of
        // them.
        super.registerListener(e);
        // 添加点击事件
        this.addClickListeners(HEAD_IMPORT_INVOICE);
    }

    @Override
    public void click(EventObject evt) {
        Object source = evt.getSource();
        if (source instanceof Control) {
            Control ctl = (Control) source;
            String key = ctl.getKey();
            // The key is recorded only after importInvoice has been called, and only for this
            // button; clicks on any other control are ignored.
            if (HEAD_IMPORT_INVOICE.equalsIgnoreCase(key)) {
                importInvoice();
                setMobClicKey(HEAD_IMPORT_INVOICE);
            }

        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 控制按钮的显隐性
        DynamicObject costCompanyDO = getCostCompanyDO();
        updateImportInvoiceAfterEnableOrDisable(costCompanyDO);
    }



    private void updateImportInvoiceAfterEnableOrDisable(DynamicObject costCompanyDO) {
        // Both conditions must hold to show the button. Missing config, or automapinvoice set to
        // false, hides it. The cost company is passed in because propertyChanged supplies the new
        // value before the model is read again.
        InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(ErCommonUtils.getPk(costCompanyDO));
        boolean autoMapInvoice = (boolean)this.getModel().getValue("automapinvoice");
        if (config != null && autoMapInvoice) {
            // 开放入口
            this.getView().setVisible(Boolean.TRUE, new String[]{HEAD_IMPORT_INVOICE});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{HEAD_IMPORT_INVOICE});
        }
    }




    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        String actionId = event.getActionId();
        // Only this action id is handled; other closed callbacks fall through with no effect.
        if (Objects.equals(actionId, "IMPORT_INVOICE_IN_MOB")) {
            Object returnData = event.getReturnData();
            if(returnData instanceof JSONObject){
                JSONObject importInvoiceReturnData = (JSONObject) returnData;
                log.info("星瀚发票云导入发票，returnData: {}", importInvoiceReturnData);

                // The JSON is re-serialised and parsed as SimpleXhInvoiceVO so its fields are read
                // by name.
                SimpleXhInvoiceVO simpleXhInvoiceVO = JSONObject.parseObject(importInvoiceReturnData.toJSONString(), SimpleXhInvoiceVO.class);

                // When invoice data is present and handleXhInvoice returns false, attachments are
                // not saved. The delete-page rule still runs before returning. An empty or null
                // invoice list skips handling and goes straight to saving attachments.
                if(simpleXhInvoiceVO.getInvoiceData() != null && !simpleXhInvoiceVO.getInvoiceData().isEmpty() && !handleXhInvoice(this, simpleXhInvoiceVO, getModel())){
                    invoiceDeletePageRule(isDeleting());
                    return;
                }
                saveAttachment(this.getView(),simpleXhInvoiceVO.getAttachData());
            }else if(ErStdConfig.getBoolean("intranet") && ErStdConfig.getShowImportInvoiceDataSimulatorMOB()){
                mobTest(returnData);

            }
            // Every handled callback ends with the delete-page rule, whichever branch was taken.
            invoiceDeletePageRule(isDeleting());
        }
    }
    @Override
    public String getTaxRegNum() {
        // Same lookup as the PC plugin: with no cost company it logs and returns an empty string;
        // otherwise the Long primary key drives the config lookup.
        DynamicObject costCompanyDO = (DynamicObject) this.getModel().getValue("costcompany");
        if (costCompanyDO == null) {
            log.info("当前单据费用承担公司为空");
            return "";
        }
        return KingdeeInvoiceCloudConfig.getTaxRegNum((Long) costCompanyDO.getPkValue());
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        String name = e.getEntryProp().getName();
        if (StringUtils.equals(name, "invoiceentry")) {
            AdvContainer invoiceHeadAdvCtn = (AdvContainer) this.getControl("invoice_entry_container");
            // The container may be absent on some mobile layouts, so a missing control is skipped.
            if (invoiceHeadAdvCtn != null) invoiceHeadAdvCtn.setCollapse(false);
        }
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Only the first change-set entry is read, so a batch change uses the first row's new
        // value.
        Object newValue = e.getChangeSet()[0].getNewValue();

        switch (name) {
            case "costcompany":
                // The new cost company can change whether invoice-cloud config exists, so button
                // visibility is recomputed from it.
                updateImportInvoiceAfterEnableOrDisable((DynamicObject)newValue);
                break;
            default:
                break;
        }
    }

    @Override
    protected DynamicObject getCompany(DynamicObject dataEntity) {
        return dataEntity.getDynamicObject("company");
    }

    @Override
    protected IInvoiceService getBeforeCreateItemServiceImpl(InvoiceContext invoiceContext) {
        // Swaps the parent's pre-create stage for the daily-reimbursement pre-import checks.
        return new DailyReimburseBeforeImportInvoiceServiceImpl(invoiceContext,getModel());
    }

    @Override
    public IInvoiceService getCreateExpenseOrTripItemService(InvoiceContext invoiceContext) {
        //创建费用项目分录。
        return new CreateExpenseItemEntryServiceImpl(invoiceContext, this.getModel(), this.isOrgOffset());
    }

    @Override
    public IInvoiceService getMergeInvoiceService(InvoiceContext invoiceContext) {
        // Replaces the parent's merge stage with MergeInvoicesInOneServiceImpl, built for the
        // current form's entity.
        return  new MergeInvoicesInOneServiceImpl(invoiceContext, this.getView().getEntityId());
    }
    @Override
    protected String getMobClicKey() {
        return HEAD_IMPORT_INVOICE;
    }
}
