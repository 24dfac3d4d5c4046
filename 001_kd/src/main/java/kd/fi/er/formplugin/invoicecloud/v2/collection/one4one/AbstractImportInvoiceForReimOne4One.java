/*
 * Shared base for one-invoice-per-row import on reimbursement bills. processInvoiceVO runs the
 * returned invoices through an ordered chain of IInvoiceService steps, all built on one
 * InvoiceContext, and then refreshes UI linkage. Subclasses supply the abstract steps:
 * before-import, item mapping, before-create, expense or trip creation, and after-create. They can
 * return null to skip any of these. itemClick either feeds a simulated API result into
 * processInvoiceVO in dev mode, or opens the PC import page after checking the cost company's
 * invoice-cloud configuration.
 */
package kd.fi.er.formplugin.invoicecloud.v2.collection.one4one;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.APIHelper;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.kingdee.action.QueryBySerialNoAction;
import kd.fi.er.business.invoicecloud.provider.param.req.ImportInvoiceIframeUrlReqParam;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.InvoiceVo2BoService.CopyInvoiceVOToInvoiceEntryBOServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.OffsetAmountInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService.CreateInvoiceEntryServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService.CreateInvoiceServiceI;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;
import kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService.MergeInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService.MergeInvoicesOne4OneServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.preHandleInvoiceService.PreHandleInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.preHandleInvoiceService.PreHandleInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.removeInvoiceService.RemoveDuplicateInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.removeInvoiceService.RemoveInvoiceService;
import kd.fi.er.business.invoicecloud.v2.util.InvoiceJsonParseUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.formplugin.invoicecloud.usecase.ShowInvoiceCloudPageUtil;
import kd.fi.er.formplugin.invoicecloud.v2.AbstractImportInvoicePlugin;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractImportInvoiceForReimOne4One extends AbstractImportInvoicePlugin {

    private static final Log log = LogFactory.getLog(AbstractImportInvoiceForReimOne4One.class);

    /**
     * Left empty: serial numbers passed here are not acted on by this class.
     */
    @Override
    public void showInvoiceList(List<String> serialNos) {

    }

    @Override
    public void processInvoiceVO(List<InvoiceVO> invoiceVOs) {
        // Serial numbers already on the page are read before any service runs, so duplicate
        // removal compares against the rows as they were before this import; repeated serial
        // numbers collapse into one Set element.
        IDataModel model = this.getModel();

        // 获取当前单据录入的发票
        DynamicObjectCollection invoiceEntryDOs = model.getEntryEntity("invoiceentry");
        //获取界面所有的发票序列号
        Set<String> serialNosFromPage = invoiceEntryDOs.stream().map(invoiceEntryDO -> invoiceEntryDO.getString("serialno")).collect(Collectors.toSet());

        InvoiceContext invoiceContext = new InvoiceContext();
        // Every service below is built with this same context, so configuration and the invoice
        // list carry over from step to step.
        buildInvoiceConfig(invoiceContext);
        invoiceContext.setInvoiceVOs(invoiceVOs);


        IInvoiceService beforeImportServiceImpl = getBeforeImportInvoiceServiceImpl(invoiceContext);
        //删除重复发票
        IInvoiceService removeDuplicateInvoiceService = getRemoveDuplicateInvoiceServiceImpl(invoiceContext, serialNosFromPage);
        //预处理发票，增加发票行
        IInvoiceService addInvoiceItemService = getPreHandleInvoiceServiceImpl(invoiceContext);
        // The cast is needed because setInvoiceCurrencyId is not part of IInvoiceService; the
        // entity id comes from the current view.
        IInvoiceService copyInvoiceVOToInvoiceEntryBOService = new CopyInvoiceVOToInvoiceEntryBOServiceImpl(invoiceContext, this.getView().getEntityId());
        ((CopyInvoiceVOToInvoiceEntryBOServiceImpl) copyInvoiceVOToInvoiceEntryBOService)
                .setInvoiceCurrencyId(this.getInvoiceCurrency());
        //进行本位币自动冲销
        IInvoiceService offsetAmountInvoiceService = new OffsetAmountInvoiceServiceImpl(invoiceContext, isOrgOffset());
        //费用项目/行程类型映射
        IInvoiceService mappingExpenseOrTripItemInvoiceService = getMappingItemImpl(invoiceContext);
        // The cast below assumes MergeInvoicesOne4OneServiceImpl is a MergeInvoiceServiceImpl; a
        // replacement class that is not would throw ClassCastException.
        IInvoiceService mergeInvoiceServiceImpl = new MergeInvoicesOne4OneServiceImpl(invoiceContext, this.getView().getEntityId());
        //开关打开，非抵扣类的发票导入税额
        ((MergeInvoiceServiceImpl) mergeInvoiceServiceImpl).setImportNonDeductionTaxAmount(isNonOffsetImportTaxAmout());
        //创建费用或行程前的处理
        IInvoiceService BeforeCreateItemServiceImpl = getBeforeCreateItemServiceImpl(invoiceContext);
        //根据发票信息创建记录
        IInvoiceService createInvoiceEntryServiceImpl = getCreateInvoiceService(invoiceContext);
        // Like the other abstract factories, this may return null, and the loop below then skips
        // the step.
        IInvoiceService createExpenseOrTripItemService = getCreateExpenseOrTripItemService(invoiceContext);
        //处理创建完成后的动作
        IInvoiceService afterCreateExpenseOrTripItemService = getAfterCreateExpenseOrTripItemService(invoiceContext);

        // List order is execution order: before-import, duplicate removal, pre-handling, copy to
        // entry BO, offset, mapping, merge, before-create, create entry, create expense or trip,
        // after-create. Reordering changes what each step finds in the shared context.
        List<IInvoiceService> services = new ArrayList<>(Arrays.asList(beforeImportServiceImpl, removeDuplicateInvoiceService,
                addInvoiceItemService, copyInvoiceVOToInvoiceEntryBOService, offsetAmountInvoiceService,
                mappingExpenseOrTripItemInvoiceService, mergeInvoiceServiceImpl, BeforeCreateItemServiceImpl,
                createInvoiceEntryServiceImpl, createExpenseOrTripItemService, afterCreateExpenseOrTripItemService));

        for (IInvoiceService invoiceService : services) {
            // Null entries come from subclass factories that opt out of a step.
            if (invoiceService != null) {
                invoiceService.process();
            }
        }

        //刷新UI联动
        refreshLinkage();

    }

    /**
     * Overridable so subclasses can swap in their own pre-handling while keeping the chain order.
     */
    public PreHandleInvoiceService getPreHandleInvoiceServiceImpl(InvoiceContext invoiceContext) {
        return new PreHandleInvoiceServiceImpl(invoiceContext);
    }

    public RemoveInvoiceService getRemoveDuplicateInvoiceServiceImpl(InvoiceContext invoiceContext, Set<String> serialNos) {
        // Receives the serial numbers collected from the page and the live model, which it uses to
        // detect duplicates.
        return new RemoveDuplicateInvoiceServiceImpl(invoiceContext, serialNos, this.getModel());
    }


    abstract protected IInvoiceService getBeforeImportInvoiceServiceImpl(InvoiceContext invoiceContext);

    abstract protected IInvoiceService getMappingItemImpl(InvoiceContext invoiceContext);

    abstract protected IInvoiceService getBeforeCreateItemServiceImpl(InvoiceContext invoiceContext);

    protected CreateInvoiceServiceI getCreateInvoiceService(InvoiceContext invoiceContext) {
        // isOrgOffset is passed here and to the offset step, so both see the same offset setting.
        return new CreateInvoiceEntryServiceImpl(invoiceContext, this.getModel(), isOrgOffset());
    }

    abstract protected IInvoiceService getCreateExpenseOrTripItemService(InvoiceContext invoiceContext);

    abstract protected IInvoiceService getAfterCreateExpenseOrTripItemService(InvoiceContext invoiceContext);

    abstract public MappingItemWithOrgInvoiceServiceImp.BillType getBillType();

    @Override
    public String getTaxRegNum() {

        // Returns an empty string, not null, when the bill has no cost company; otherwise the
        // number is looked up by the cost company's primary key.
        DynamicObject costCompanyDO = getCostCompanyDO();
        if (costCompanyDO == null) {
            log.info("当前单据费用承担公司为空");
            return "";
        }
        String taxRegNum = KingdeeInvoiceCloudConfig.getTaxRegNum((Long) costCompanyDO.getPkValue());

        return taxRegNum;
    }


    @Override
    public void itemClick(ItemClickEvent evt) {

        String itemKey = evt.getItemKey();
        // Dev shortcut: in dev mode with the PC simulator flag off, the import key runs
        // QueryBySerialNoAction with "test" and processes its JSON directly. Parse or processing
        // errors are logged and shown as an error notification, and the page is never opened.
        if (ErStdConfig.isDev() && !ErStdConfig.getShowImportInvoiceDataSimulatorPC()
                && itemKey.equals(getCloseCallBackKey())) {  //开发人员可以跳出页面直接操作
            QueryBySerialNoAction action = new QueryBySerialNoAction("test");
            String apiReturnJson = action.execute();  //模拟获取api返回的数据
            try {
                List<InvoiceVO> invoiceVOs = InvoiceJsonParseUtils.parseInvoiceVO(apiReturnJson);
                processInvoiceVO(invoiceVOs);
            } catch (Exception e) {
                log.error(e);
                this.getView().showErrorNotification(e.getMessage());
            }
            return;
        }

        // Only the close-callback key is handled; other toolbar items pass through untouched.
        if (StringUtils.equalsIgnoreCase(itemKey, getCloseCallBackKey())) {
            showSelectedInvoicePage();
        }

    }


    @Override
    protected void showSelectedInvoicePage() {

        // Three guards run in order: cost company present, configuration present, firm name
        // filled. Each failure shows a tip and stops before any request is built.
        DynamicObject costCompany = this.getCostCompanyDO();
        if (costCompany == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请先填写费用承担公司", "AbstractImportInvoiceForReimOne4One_0", "fi-er-formplugin"));
            return;
        }

        // ================= 校验抬头 ==================
        InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig((Long) costCompany.getPkValue());
        if (config == null) {
            this.getView().showTipNotification(ResManager.loadKDString("当前组织未启用发票云，请先启用。",
                    "AbstractImportInvoiceForReimOne4One_1", "fi-er-formplugin"));
            return;
        }

        String firmName = config.getFirmname();

        if (StringUtils.isBlank(firmName)) {
            this.getView().showTipNotification(ResManager.loadKDString("当前费用承担公司的企业工商登记名称未填写，请联系管理员设置后再使用发票导入功能。",
                    "AbstractImportInvoiceForReimOne4One_2", "fi-er-formplugin"));
            return;
        }

        ImportInvoiceIframeUrlReqParam importRequestParam = new ImportInvoiceIframeUrlReqParam();
        // The bill id comes from APIHelper.getBillNoCachedInCloud rather than from the primary
        // key.
        importRequestParam.setBillId(APIHelper.getBillNoCachedInCloud(this.getModel().getDataEntity()));
        importRequestParam.setTaxRegNum(this.getTaxRegNum());
        importRequestParam.setInvoiceCompanyId((Long) this.getCostCompanyDO().getPkValue());
        importRequestParam.setEntityName(this.getView().getEntityId());

        // The alternate callback key is used only when checkCacheClickKey accepts it; otherwise
        // the default key is used.
        String callBackKey = getAnotherCloseCallBackKey();

        if (!checkCacheClickKey(callBackKey)) {
            callBackKey = getCloseCallBackKey();
        }

        // The chosen key becomes the action id of the close callback, which decides which handler
        // processes the returned invoices.
        ShowInvoiceCloudPageUtil.showImportInvoicePageInPC(this, this.getModel(), new CloseCallBack(this, callBackKey),
                importRequestParam);
    }

}
