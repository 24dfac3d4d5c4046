/*
 * Mobile variant of the one-invoice-per-row reimbursement import. Clicking the
 * "importinvoiceonebyone" control checks the invoice-cloud configuration of the cost-bearing
 * company. It then makes sure the bill has a primary key and opens the mobile import page with a
 * close callback tagged "IMPORT_INVOICE_IN_MOB". When that page closes, closedCallBack turns the
 * returned JSON into a SimpleXhInvoiceVO, passes its invoice data to handleXhInvoice, saves
 * attachments, and reruns invoiceDeletePageRule so tax amounts refresh. One key serves as the
 * click key, the mobile click key and the close-callback key.
 */
package kd.fi.er.formplugin.invoicecloud.v2.collection.one4one;

import com.alibaba.fastjson.JSONObject;

import java.util.EventObject;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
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
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.common.model.invoice.xh.SimpleXhInvoiceVO;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractImportInvoiceForReimMobOne4One extends AbstractImportInvoiceForReimOne4One {

    private static final Log log = LogFactory.getLog(AbstractImportInvoiceForReimMobOne4One.class);

    /**
     * Shared by the button listener, getCloseCallBackKey and getMobClicKey, so renaming it changes
     * all three at once.
     */
    private static final String IMPORT_INVOICE_ONE_BY_ONE = "importinvoiceonebyone";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, click never receives events from the import button.
        this.addClickListeners(IMPORT_INVOICE_ONE_BY_ONE);
    }

    @Override
    public boolean isPc() {
        return false;
    }

    @Override
    public String getCustomeEventName() {
        return "alreadyBackFromInvoiceCloud";
    }

    @Override
    protected String getCloseCallBackKey() {
        return IMPORT_INVOICE_ONE_BY_ONE;
    }

    @Override
    protected String getMobClicKey() {
        return IMPORT_INVOICE_ONE_BY_ONE;
    }

    @Override
    protected DynamicObject getCompany(DynamicObject dataEntity) {
        return dataEntity.getDynamicObject("company");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        if (!(source instanceof Control)) {
            return;
        }
        Control ctl = (Control) source;
        String key = ctl.getKey();
        // Matched case-insensitively; the import page is requested first, and only then is the
        // mobile click key recorded.
        if (IMPORT_INVOICE_ONE_BY_ONE.equalsIgnoreCase(key)) {
            importInvoice();
            this.setMobClicKey(IMPORT_INVOICE_ONE_BY_ONE);
        }
        if ("vectorap111".equals(key) || "flex_arow111".equals(key)) {
            //费用承担公司节点折叠展示
            setVector(this.getView());
        }
    }

    /**
     * 回调事件
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        String actionId = event.getActionId();
        // 星瀚发票云移动端导入 回调
        if (Objects.equals(actionId, "IMPORT_INVOICE_IN_MOB")) {
            // Any non-JSONObject result skips parsing; the simulator path runs only when both the
            // intranet flag and the mobile simulator flag are on.
            Object returnData = event.getReturnData();
            if (returnData instanceof JSONObject) {
                JSONObject importInvoiceReturnData = (JSONObject) returnData;
                log.info("星瀚发票云导入发票，returnData: {}", importInvoiceReturnData);
                // The object is serialized back to a string so fastjson can bind it to
                // SimpleXhInvoiceVO.
                SimpleXhInvoiceVO simpleXhInvoiceVO = JSONObject.parseObject(importInvoiceReturnData.toJSONString(), SimpleXhInvoiceVO.class);
                // 附件数据不走抬头逻辑处理
                if (simpleXhInvoiceVO.getInvoiceData() != null && !simpleXhInvoiceVO.getInvoiceData().isEmpty()
                        && !handleXhInvoice(this, simpleXhInvoiceVO, this.getModel())) {
                    // 处理完，刷新一下发票参与税额的修改
                    invoiceDeletePageRule(isDeleting());
                    // Returns early only when invoice data is present and handleXhInvoice returns
                    // false, so attachments are not saved in that case; the page rule still runs
                    // before returning.
                    return;
                }
                // Reached when invoice data is null or empty, or when handleXhInvoice returned
                // true.
                saveAttachment(this.getView(), simpleXhInvoiceVO.getAttachData());
            } else if (ErStdConfig.getBoolean("intranet")
                    && ErStdConfig.getShowImportInvoiceDataSimulatorMOB()) {
                mobTest(returnData);
            }
            // 处理完，刷新一下发票参与税额的修改
            invoiceDeletePageRule(isDeleting());
        }
    }

    /**
     * The organisation comes from "costcompany" when it is set; otherwise the current login
     * organisation from RequestContext is used, for example an empty cost company on a new bill
     * falls back to the user's org id.
     */
    private void importInvoice() {

        // ================= 费用承担公司 ==================
        long orgid = 0L;
        Object costCompanyValue = this.getModel().getValue("costcompany");
        if (costCompanyValue == null) {//取不到费用承担公司时，使用当前登录组织
            RequestContext requestContext = RequestContext.get();
            orgid = requestContext.getOrgId();
        } else {
            orgid = ((DynamicObject) costCompanyValue).getLong("id");
        }

        // ================= 校验抬头 ==================
        InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(orgid);
        // Without a configuration, or with a blank firm name, only a tip is shown and no page is
        // opened.
        if (config == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先维护组织的发票云配置", "AbstractImportInvoiceForReimMobOne4One_0", "fi-er-formplugin"));
            return;
        }
        String firmName = config.getFirmname();
        if (StringUtils.isBlank(firmName)) {
            this.getView().showTipNotification(ResManager.loadKDString("当前费用承担公司的企业工商登记名称未填写，请联系管理员设置后再使用发票导入功能。",
                    "AbstractImportInvoiceForReimMobOne4One_1", "fi-er-formplugin"));
            return;
        }

        log.info("打开小程序，选择发票");

        DynamicObject dataEntity = this.getModel().getDataEntity();
        // A new, unsaved bill has a null or zero primary key here.
        Long billId = (Long) dataEntity.getPkValue();

        // 新增时，返回值为null
        if (billId == null || Objects.equals(billId, 0L)) {
            // 新单据预先生成主键，作为导入发票的单据标识
            billId = ORM.create().genLongId(this.getModel().getDataEntityType());
            // The generated id is written into the model so that the bill id sent to the import
            // page matches the bill's own id.
            this.getModel().setValue("id", billId);
        }

        ImportInvoiceIframeUrlReqParam importRequestParam = new ImportInvoiceIframeUrlReqParam();
        importRequestParam.setBillId(String.valueOf(billId));
        importRequestParam.setInvoiceCompanyId(orgid);
        importRequestParam.setTaxRegNum(config.getTaxRegnum());
        importRequestParam.setEntityName(dataEntity.getDataEntityType().getName());
        // The action id must equal the string tested in closedCallBack, or the returned invoices
        // are ignored.
        InvoiceService.getInstanceService().showImportInvoicePageInMob(this, this.getModel(),
                new CloseCallBack(this, "IMPORT_INVOICE_IN_MOB"), importRequestParam);
    }

}
