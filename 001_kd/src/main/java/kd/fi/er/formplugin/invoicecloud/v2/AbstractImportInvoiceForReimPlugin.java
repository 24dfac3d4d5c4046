/*
 * Serves as the shared invoice import base for reimbursement bill forms. It brings invoices into
 * the "invoiceentry" rows and ties them to the bill's item rows. Imported invoice VOs pass through
 * an ordered chain of IInvoiceService steps that all share one InvoiceContext, and subclasses swap
 * single steps by overriding the factory methods. Deleting invoice rows cascades to
 * "invoiceitementry" rows and to item rows, and the amounts to adjust are handed to the subclass.
 * Changing the cost company resets the invoice cloud flag and rechecks buyer names and tax
 * numbers. On submit, amount and buyer checks can raise a confirm dialog, and confirming it reruns
 * submit with a flag set so the checks are skipped.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Submit;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.InvoiceFrom;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.InvoiceVo2BoService.CopyInvoiceVOToInvoiceEntryBOServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.OffsetAmountInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService.BeforeImportInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.beforeImportService.DoNothingImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService.CreateInvoiceEntryServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService.CreateInvoiceServiceI;
import kd.fi.er.business.invoicecloud.v2.service.impl.incrementalService.IncrementalMergeExpenseOrTripItemInvoiceServiceImp;
import kd.fi.er.business.invoicecloud.v2.service.impl.incrementalService.IncrementalServiceI;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;
import kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService.MergeInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService.MergeInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.preHandleInvoiceService.PreHandleInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.preHandleInvoiceService.PreHandleInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.removeInvoiceService.RemoveDuplicateInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.removeInvoiceService.RemoveInvoiceService;
import kd.fi.er.business.servicehelper.InvoiceServiceHelper;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.BillsFieldNameMappingUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.business.utils.OperateOptionUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.model.invoice.InvoiceVO;

import org.apache.commons.lang3.StringUtils;

/**
 * 差旅&日常&公务费用报销公用的导入发票基类
 *
 */
public abstract class AbstractImportInvoiceForReimPlugin extends AbstractImportInvoicePlugin {

    private static final Log log = LogFactory.getLog(AbstractImportInvoiceForReimPlugin.class);
    /**
     * Callback id of the confirm dialog shown by invoiceShowTips; confirmCallBack only acts when
     * the closed dialog carries this id, compared ignoring case.
     */
    private static final String INVOICE_SUBMIT_KEY = "invoice_Submit_Key";
    /**
     * Operate option variable that confirmCallBack sets to "true" before reinvoking submit;
     * invoiceAmountValidator returns early when it parses as true, so the user is not asked twice.
     */
    private static final String INVOICE_AFTER_SUBMIT_KEY = "invoice_After_Submit_Key";
    /**
     * Form ids opened by openInvoiceCloudDel and openInvoiceCloudQuery: the PC delete form, the
     * mobile delete form used while the bill is editable, and the mobile view form used otherwise
     * and by the query link.
     */
    private static final String RIM_FPZS_ATTACH_DELETE = "rim_fpzs_attach_delete";
    private static final String RIM_H5_ATTACH_DELETE = "rim_h5_attach_delete";
    private static final String RIM_H5_ATTACH_VIEW = "rim_h5_attach_view";
    protected final String INVOICE_ATTACH_PANEL_MB = "invoiceattachpanel";
    protected final String DELETE_ATTACH = "deleteattach";
    /**
     * These instance fields are final and set from string literals, so they count as constant
     * expressions; that is what lets click() use them as switch case labels.
     */
    protected final String DELETE_ATTACH_HYPERLINK = "deleteattach_hyperlink";
    protected final String QUERY_ATTACH_HYPERLINK = "queryattach_hyperlink";
    /**
     * Key of the "import by rule" button; beforeClick routes clicks on it to checkInvoiceImport,
     * which may cancel the click.
     */
    protected final String IMPORT_INVOICE_MERGEBY_ITEM = "importinvoicemergebyitem";
    protected final String TRIP_IMPORT_MERGE = "invoice_add";

    /**
     * Entry name of the bill's item rows; afterDeleteRow compares the deleted entry's name with it
     * to decide whether to run afterDeleteItemEntryRow.
     */
    protected abstract String getItemEntryEntityKey();

    /**
     * Item rows whose primary keys form the set of surviving item ids; afterDeleteItemEntryRow
     * drops every invoice head that is no longer linked to one of them.
     */
    protected abstract Collection<DynamicObject> getAllItemEntryDOs();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{DELETE_ATTACH_HYPERLINK, QUERY_ATTACH_HYPERLINK});
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        updateInvoiceCloudEnable();
        updateInvoiceLabelShow();
        setDeleteAttachButtonVisible();
        itemAmountEdit(null);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        Object newValue = e.getChangeSet()[0].getNewValue();
        IDataModel model = this.getModel();
        if (StringUtils.equals(name, this.getCostCompanyKey())) {
            DynamicObject newCostCompanyDO = (DynamicObject) newValue;
            // Clearing the cost company returns at once, so the flag, the invoice rows and item
            // tax amounts stay as they were.
            if (newValue == null) {
                return;
            }
            boolean invoiceIsEnabled = KingdeeInvoiceCloudConfig.isEnabled((Long) newCostCompanyDO.getPkValue());
            // The row count is read before processWhenInvoiceIsDisable runs, which may clear rows,
            // so the tip only appears when there were invoices to lose.
            int invoiceEntryCount = model.getEntryRowCount("invoiceentry");
            setInvoiceCloudEnable(invoiceIsEnabled);
            if (invoiceIsEnabled) {
                processWhenInvoiceIsEnable();
                // Validation only runs for an enabled company, using that company's configured
                // names and tax numbers.
                updateInvoiceValidateInfo((Long) newCostCompanyDO.getPkValue());
            } else {
                if (invoiceEntryCount > 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("切换后的费用承担公司未启用发票云，即将清除发票相关信息。",
                            "AbstractImportInvoiceForReimPlugin_0", "fi-er-formplugin", new Object[0]));
                }
                processWhenInvoiceIsDisable();
            }
            // The panel is refreshed after the hooks, because they may have added or removed
            // invoice rows that decide its visibility.
            updateInvoiceLabelShow();
            // Item tax amounts are refreshed for the new company in both branches.
            InvoiceUtils.costChageRefreshItemTaxAmount(model, (Long) newCostCompanyDO.getPkValue());
        } else if (StringUtils.equals(name, "company")) {
            DynamicObject newCompany = (DynamicObject) newValue;
            itemAmountEdit(newCompany);
        }


    }

    protected void updateInvoiceValidateInfo(Long companyId) {
        // Checks the buyer name and tax number of every VAT-type invoice row against the cost
        // company's invoice cloud config. It returns without touching any row when the company has
        // no config. Group validation is used only when the configured pattern, trimmed, is "2"
        // and the name holds at least two "="-separated parts; otherwise orgValidate compares
        // against the raw strings.
        String result = ErStdConfig.get("invoicecloud.configpattern");
        InvoiceCloudCfgBO cfgbo = KingdeeInvoiceCloudConfig.getConfig(companyId);
        if (cfgbo == null) {
            return;
        }
        String companyName = KingdeeInvoiceCloudConfig.getCompanyNameBy(companyId);
        String taxRegNum = KingdeeInvoiceCloudConfig.getTaxRegNum(companyId);
        List<String> companyNames = Lists.newArrayList();
        List<String> taxRegNums = Lists.newArrayList();
        // Split example: name "A=B" and tax number "T1=T2" give [A, B] and [T1, T2], and index i
        // of each list belongs to the same company. Names also pass through removeSign so they
        // compare like the buyer names do.
        if (companyName != null && companyName.contains("=")) {
            companyNames = Arrays.asList(companyName.split("=")).stream().map(v -> InvoiceUtils.removeSign(v))
                    .collect(Collectors.toList());
            taxRegNums = Arrays.asList(taxRegNum.split("="));
        }
        IDataModel model = this.getModel();
        int invoiceCount = model.getEntryRowCount("invoiceentry");

        for (int rowIndex = 0; rowIndex < invoiceCount; rowIndex++) {
            String invoiceType = (String) model.getValue("invoicetype", rowIndex);
            // Rows whose invoice type is not in InvoiceUtils.VATINVOICE are skipped and keep
            // whatever validation fields they already had.
            if (InvoiceUtils.VATINVOICE.contains(invoiceType)) {
                if (StringUtils.isNotEmpty(result) && StringUtils.equals(result.trim(), "2") && companyNames.size() > 1) {
                    groupValidate(model, rowIndex, companyNames, taxRegNums);
                } else {
                    orgValidate(model, rowIndex, companyName, taxRegNum);
                }

            }
        }
    }

    private void groupValidate(IDataModel model, int rowIndex, List<String> companyNames, List<String> taxRegNums) {

        String buyerCompanyName = (String) model.getValue("buyerorgname", rowIndex);
        String buyerTaxNo = (String) model.getValue("buyertaxno", rowIndex);
        String personalInvoice = (String) model.getValue("personalinvoice", rowIndex);
        String passVerifyBuyerName = " ";
        String passVerifyBuyerTaxNo = " ";

        if (StringUtils.isNotBlank(buyerCompanyName)) {
            buyerCompanyName = InvoiceUtils.removeSign(buyerCompanyName);
            // A name match alone does not stop the loop. Scanning goes on so a later entry with
            // the same name can still match the tax number, and it breaks only when both match.
            for (int i = 0; i < companyNames.size(); i++) {
                String companyName = companyNames.get(i);
                if (StringUtils.equals(companyName, buyerCompanyName)) {
                    passVerifyBuyerName = "1";
                    if (StringUtils.equals(taxRegNums.get(i), buyerTaxNo)) {
                        passVerifyBuyerTaxNo = "1";
                        break;
                    }
                }
            }

            // A personal invoice ("1") resets both results to " ", whatever the loop found.
            if (StringUtils.equals(personalInvoice, "1")) {
                passVerifyBuyerName = " ";
                passVerifyBuyerTaxNo = " ";
            } else {
                if (!StringUtils.equals(passVerifyBuyerName, "1")) {
                    passVerifyBuyerName = "0";
                    passVerifyBuyerTaxNo = "0";
                }
                if (StringUtils.equals(passVerifyBuyerName, "1") && !StringUtils.equals(passVerifyBuyerTaxNo, "1")) {
                    passVerifyBuyerTaxNo = "0";
                }
            }
        }

        validateMsg(passVerifyBuyerName, passVerifyBuyerTaxNo, rowIndex);
    }

    private void orgValidate(IDataModel model, int rowIndex, String companyName, String taxRegNum) {

        String buyerCompanyName = (String) model.getValue("buyerorgname", rowIndex);
        String buyerTaxNo = (String) model.getValue("buyertaxno", rowIndex);
        String personalInvoice = (String) model.getValue("personalinvoice", rowIndex);
        String passVerifyBuyerName = " ";
        String passVerifyBuyerTaxNo = " ";

        if (StringUtils.isNotBlank(buyerCompanyName)) {
            buyerCompanyName = InvoiceUtils.removeSign(buyerCompanyName);
            // The config name goes through removeSign here so both sides compare in the same form;
            // a blank config name never counts as a match.
            companyName = InvoiceUtils.removeSign(companyName);
            if (StringUtils.isNotBlank(companyName) && StringUtils.equals(companyName, buyerCompanyName)) {
                passVerifyBuyerName = "1";
            } else {
                if (!StringUtils.equals(personalInvoice, "1")) {
                    passVerifyBuyerName = "0";
                }
            }
        }

        if (StringUtils.isNotBlank(taxRegNum) && StringUtils.equals(taxRegNum, buyerTaxNo)) {
            passVerifyBuyerTaxNo = "1";
        } else {
            if (!StringUtils.equals(personalInvoice, "1")) {
                passVerifyBuyerTaxNo = "0";
            }
        }

        // A personal invoice ends with both results " ", overriding the name and tax checks above.
        if (StringUtils.equals(personalInvoice, "1")) {
            passVerifyBuyerName = " ";
            passVerifyBuyerTaxNo = " ";
        }

        validateMsg(passVerifyBuyerName, passVerifyBuyerTaxNo, rowIndex);
    }

    private String validateMsg(String passVerifyBuyerName, String passVerifyBuyerTaxNo, int rowIndex) {
        // Builds the row's message from up to three parts joined by a full-width comma: name
        // mismatch (name "0"), tax mismatch (tax "0") and consecutive numbers (sequencenum "1").
        // It then writes the message and both flags to the row. Example: name "0", tax "1",
        // sequencenum "1" gives the name text, a comma, then the consecutive-number text.
        IDataModel model = this.getModel();
        StringBuilder validateMsg = new StringBuilder();
        String sequenceNum = (String) this.getModel().getValue("sequencenum", rowIndex);
        if (StringUtils.equals(passVerifyBuyerName, "0")) {
            validateMsg.append(ResManager.loadKDString("发票抬头与企业名称不一致", "AbstractImportInvoiceForReimPlugin_1",
                    "fi-er-formplugin", new Object[0]));
        }
        if (StringUtils.equals(passVerifyBuyerTaxNo, "0")) {
            // The separator is only added once something is already in the message, so a single
            // part has no leading comma.
            if (StringUtils.isNoneBlank(validateMsg)) {
                validateMsg.append('，');
            }
            validateMsg.append(ResManager.loadKDString("发票税号与企业税号不一致", "AbstractImportInvoiceForReimPlugin_2",
                    "fi-er-formplugin", new Object[0]));
        }
        if (StringUtils.equals(sequenceNum, "1")) {
            if (StringUtils.isNoneBlank(validateMsg)) {
                validateMsg.append('，');
            }
            validateMsg.append(ResManager.loadKDString("发票连号", "AbstractImportInvoiceForReimPlugin_3",
                    "fi-er-formplugin", new Object[0]));
        }

        model.setValue("validatemessage", validateMsg, rowIndex);
        model.setValue("passverifybuyername", passVerifyBuyerName, rowIndex);
        model.setValue("passverifybuyertaxno", passVerifyBuyerTaxNo, rowIndex);
        return validateMsg.toString();
    }

    @Override
    public void processInvoiceVO(List<InvoiceVO> invoiceVOs) {
        IDataModel model = this.getModel();
        DynamicObjectCollection invoiceEntryDOs = model.getEntryEntity("invoiceentry");
        // 获取票独标识集合
        Set<String> serialNosFromPage = invoiceEntryDOs.stream().map(invoiceEntryDO -> invoiceEntryDO.getString("serialno")).collect(Collectors.toSet());

        InvoiceContext invoiceContext = new InvoiceContext();
        buildInvoiceConfig(invoiceContext);
        invoiceContext.setInvoiceVOs(invoiceVOs);
        //创建chain，严格按照顺序排列
        IInvoiceService beforeImportServiceImpl = getBeforeImportInvoiceServiceImpl(invoiceContext);
        IInvoiceService removeDuplicateInvoiceService = getRemoveDuplicateInvoiceServiceImpl(invoiceContext, serialNosFromPage);
        IInvoiceService addInvoiceItemService = getPreHandleInvoiceServiceImpl(invoiceContext);
        // The copy step gets the page's entity id and, through a cast to its concrete type, the
        // invoice currency from getInvoiceCurrency.
        IInvoiceService copyInvoiceVOToInvoiceEntryBOService = new CopyInvoiceVOToInvoiceEntryBOServiceImpl(invoiceContext, this.getView().getEntityId());
        ((CopyInvoiceVOToInvoiceEntryBOServiceImpl) copyInvoiceVOToInvoiceEntryBOService).setInvoiceCurrencyId(getInvoiceCurrency());
        // isOrgOffset() is passed both to the offset step and to getCreateInvoiceService's step,
        // so both read the same offset setting.
        IInvoiceService offsetAmountInvoiceService = new OffsetAmountInvoiceServiceImpl(invoiceContext, isOrgOffset());
        IInvoiceService mappingExpenseOrTripItemInvoiceService = getMappingItemImpl(invoiceContext);
        IInvoiceService mergeInvoiceServiceImpl = getMergeInvoiceService(invoiceContext);
        ((MergeInvoiceService) mergeInvoiceServiceImpl).setImportNonDeductionTaxAmount(isNonOffsetImportTaxAmout());
        IInvoiceService BeforeCreateItemServiceImpl = getBeforeCreateItemServiceImpl(invoiceContext);
        IInvoiceService createInvoiceEntryServiceImpl = getCreateInvoiceService(invoiceContext);
        IInvoiceService createExpenseOrTripItemService = getCreateExpenseOrTripItemService(invoiceContext);
        IInvoiceService afterCreateExpenseOrTripItemService = getAfterCreateExpenseOrTripItemService(invoiceContext);

        // 执行链条
        List<IInvoiceService> services = new ArrayList<>(Arrays.asList(beforeImportServiceImpl, removeDuplicateInvoiceService, addInvoiceItemService,
                copyInvoiceVOToInvoiceEntryBOService, offsetAmountInvoiceService, mappingExpenseOrTripItemInvoiceService,
                mergeInvoiceServiceImpl, BeforeCreateItemServiceImpl, createInvoiceEntryServiceImpl, createExpenseOrTripItemService,
                afterCreateExpenseOrTripItemService));
        // Only non-null steps are named in the logged flow, matching those that the loop below
        // runs.
        StringBuffer classNames = new StringBuffer();
        services.forEach(service -> {
            if (service != null) {
                classNames.append(service.getClass().getName()).append(",");
            }
        });
        classNames.substring(0, classNames.length() - 2);
        log.info(ResManager.loadKDString("导入发票执行流程:" + classNames, "AbstractImportInvoiceForReimPlugin_6", "fi-er-formplugin", new Object[0]));
        // Steps run in list order. A factory that returns null drops its step without breaking the
        // chain.
        for (IInvoiceService invoiceService : services) {
            if (invoiceService != null) {
                invoiceService.process();
            }
        }
        // After the chain, item offsets are recomputed from the view and linkage is refreshed, so
        // the new rows are reflected in bill totals.
        InvoiceOffsetUtils.updateItemOffset(this.getView());
        refreshLinkage();
    }


    /**
     * Third step of the chain, run after duplicate removal and before VOs are copied into entry
     * objects.
     */
    public PreHandleInvoiceService getPreHandleInvoiceServiceImpl(InvoiceContext invoiceContext) {
        return new PreHandleInvoiceServiceImpl(invoiceContext);
    }


    /**
     * Builds an incremental merge service bound to this model, with its invoice currency taken
     * from getInvoiceCurrency.
     */
    public IncrementalServiceI getIncrementalService(InvoiceContext invoiceContext, int curIndex) {
        IncrementalServiceI service = new IncrementalMergeExpenseOrTripItemInvoiceServiceImp(invoiceContext, this.getModel());
        service.setInvoiceCurrencyId(getInvoiceCurrency());
        return service;
    }

    /**
     * First step of the chain; the default does nothing and only exists as a hook for subclasses.
     */
    public BeforeImportInvoiceService getBeforeImportInvoiceServiceImpl(InvoiceContext invoiceContext) {
        return new DoNothingImpl(invoiceContext);
    }

    /**
     * Second step; it removes invoices whose serial numbers are in the given set, which
     * processInvoiceVO fills from the page's invoice rows.
     */
    public RemoveInvoiceService getRemoveDuplicateInvoiceServiceImpl(InvoiceContext invoiceContext, Set<String> serialNos) {
        return new RemoveDuplicateInvoiceServiceImpl(invoiceContext, serialNos, this.getModel());
    }

    /**
     * Seventh step; overrides must still return a MergeInvoiceService because processInvoiceVO
     * casts the result.
     */
    public IInvoiceService getMergeInvoiceService(InvoiceContext invoiceContext) {
        return new MergeInvoiceServiceImpl(invoiceContext, this.getView().getEntityId());
    }

    /**
     * Hook step run after merging and before invoice entry rows are created; the default does
     * nothing.
     */
    protected IInvoiceService getBeforeCreateItemServiceImpl(InvoiceContext invoiceContext) {
        return new DoNothingImpl(invoiceContext);
    }

    /**
     * Ninth step; writes invoice entry rows into the model using the same offset setting as the
     * offset step.
     */
    protected CreateInvoiceServiceI getCreateInvoiceService(InvoiceContext invoiceContext) {
        return new CreateInvoiceEntryServiceImpl(invoiceContext, this.getModel(), isOrgOffset());
    }


    /**
     * Bill type given to the mapping step built in getMappingItemImpl.
     */
    public abstract MappingItemWithOrgInvoiceServiceImp.BillType getBillType();

    /**
     * Tenth step; each subclass supplies how item rows are created from the merged invoices.
     */
    public abstract IInvoiceService getCreateExpenseOrTripItemService(InvoiceContext invoiceContext);

    /**
     * Last step of the chain; the default does nothing.
     */
    protected IInvoiceService getAfterCreateExpenseOrTripItemService(InvoiceContext invoiceContext) {
        return new DoNothingImpl(invoiceContext);
    }


    protected void createItemEntry() {

    }

    /**
     * Field key read by propertyChanged and getCostCompanyDO; subclasses override it when the cost
     * company lives under another field.
     */
    protected String getCostCompanyKey() {
        return "costcompany";
    }

    @Override
    protected DynamicObject getCostCompanyDO() {
        return (DynamicObject) getModel().getValue(getCostCompanyKey());
    }

    @Override
    public String getTaxRegNum() {
        DynamicObject costCompanyDO = this.getCostCompanyDO();
        if (costCompanyDO == null) {
            log.info("当前单据费用承担公司为空");
            return "";
        }
        return KingdeeInvoiceCloudConfig.getTaxRegNum((Long) costCompanyDO.getPkValue());
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        // 行删除调整的判断逻辑
        String name = e.getEntryProp().getName();
        if (StringUtils.equals(name, "invoiceentry")) {
            afterDeleteInvoiceHeadEntryRow();
        } else if (StringUtils.equals(name, getItemEntryEntityKey())) {
            afterDeleteItemEntryRow();
        }
    }

    private void afterDeleteItemEntryRow() {
        // Runs after item rows are gone. InvoiceUtils.needDeleteInvoiceIndex works out from the
        // surviving item ids which invoice heads to drop, and their rows are removed here.
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);

        Collection<DynamicObject> expenseEntryDOs = this.getAllItemEntryDOs();
        // 1.获取费用明细集合
        Set<Long> existItemEntryIds = expenseEntryDOs.stream().map(expenseDO -> (Long) expenseDO.getPkValue()).collect(Collectors.toSet());
        // 2.获取费用明细未删除的对应的发票头(集合) ==> 与需要删除的发票头集合 have diff
        DynamicObjectCollection invoiceHeadEntryDOs = dataEntity.getDynamicObjectCollection("invoiceentry");
        Set<Long> needDelInvoiceHeadEntryIds = InvoiceUtils.needDeleteInvoiceIndex(dataEntity, existItemEntryIds);
        // 3.删除上述集合中的发票头
        List<Integer> needDelInvoiceHeadRowIndexs = Lists.newArrayList();
        // Scanning from the end collects the row indexes in descending order before the single
        // deleteEntryRows call.
        for (int index = invoiceHeadEntryDOs.size() - 1; index >= 0; index--) {
            DynamicObject invoiceHeadEntryDO = invoiceHeadEntryDOs.get(index);
            if (needDelInvoiceHeadEntryIds.contains(invoiceHeadEntryDO.getPkValue())) {
                needDelInvoiceHeadRowIndexs.add(index);
            }
        }
        // Nothing is deleted when no invoice head lost all its item links.
        if (!needDelInvoiceHeadRowIndexs.isEmpty()) {
            model.deleteEntryRows("invoiceentry", needDelInvoiceHeadRowIndexs.stream().mapToInt(Integer::intValue).toArray());
        }
    }

    private void afterDeleteInvoiceHeadEntryRow() {
        // Runs after invoice head rows are gone. Invoice item rows whose head no longer exists are
        // marked for deletion. An item row is deleted only when none of the remaining invoice
        // items still points at it; otherwise it is adjusted. Example: item 10 linked to heads H1
        // and H2; deleting H1 keeps item 10 and adjusts it, while deleting both removes it.
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);

        DynamicObjectCollection invoiceHeadEntryDOs = dataEntity.getDynamicObjectCollection("invoiceentry");
        DynamicObjectCollection invoiceItemEntryDOs = dataEntity.getDynamicObjectCollection("invoiceitementry");
        // 1.2 获取发票主表剩余Id集合
        Set<Long> existInvoiceHeadEntryIds = invoiceHeadEntryDOs.stream().map(invoiceHeadDO -> (Long) invoiceHeadDO.getPkValue()).collect(Collectors.toSet());

        // 1.3 根据发票主表Id,判断发票明细表的待删除的数据
        List<DynamicObject> needDelInvoiceItemEntryDOs = invoiceItemEntryDOs.stream().filter(invoiceItemDO -> !existInvoiceHeadEntryIds.contains(invoiceItemDO.getLong("invoiceheadentryid"))).collect(Collectors.toList());
        List<DynamicObject> existInvoiceItemEntryDOs = invoiceItemEntryDOs.stream().filter(invoiceItemDO -> existInvoiceHeadEntryIds.contains(invoiceItemDO.getLong("invoiceheadentryid"))).collect(Collectors.toList());

        Set<Long> existItemEntryIds = existInvoiceItemEntryDOs.stream().map(invoiceItemDO -> invoiceItemDO.getLong("itementryid")).collect(Collectors.toSet());
        Set<Long> needDelItemEntryIds = needDelInvoiceItemEntryDOs.stream().filter(invoiceItemDO -> !existItemEntryIds.contains(invoiceItemDO.getLong("itementryid"))).map(invoiceItemDO -> invoiceItemDO.getLong("itementryid")).collect(Collectors.toSet());
        // 1.4 分别记录 发票主表、删除发票含部分Id时、只剩发票不含Id时 删除后如何调整费用明细
        needDelItemEntryIds.remove(Long.valueOf("0"));

        // Item rows are deleted before the adjustments are built; genAdjustItemEntryBOs skips
        // these ids so no adjustment targets a removed row.
        deleteItemWhenEntryIdIn(needDelItemEntryIds);
        // Adjustments are computed while the orphaned invoice item rows are still in the
        // collection, because their amounts are summed there.
        Map<Long, AdjusetItemEntryBO> adjustItemEntryBOMap = genAdjustItemEntryBOs(invoiceHeadEntryDOs, invoiceItemEntryDOs, needDelInvoiceItemEntryDOs, needDelItemEntryIds);

        // 2. 删除发票明细表中对应的数据
        Set<Long> needDelInvoiceItemEntryIds = needDelInvoiceItemEntryDOs.stream().map(invoiceItemEntryDO -> (Long) invoiceItemEntryDO.getPkValue()).collect(Collectors.toSet());
        List<Integer> needDelInvoiceItemRowIndexs = Lists.newArrayList();
        for (int i = invoiceItemEntryDOs.size() - 1; i >= 0; i--) {
            DynamicObject invoiceItemEntryDO = invoiceItemEntryDOs.get(i);
            if (needDelInvoiceItemEntryIds.contains(invoiceItemEntryDO.getPkValue())) {
                needDelInvoiceItemRowIndexs.add(i);
            }
        }
        // delete entry data
        if (!needDelInvoiceItemRowIndexs.isEmpty()) {
            // The orphaned invoice item rows are removed inside a beginInit/endInit pair; the
            // indexes were gathered from the end as above.
            model.beginInit();
            model.deleteEntryRows("invoiceitementry", needDelInvoiceItemRowIndexs.stream().mapToInt(Integer::intValue).toArray());
            model.endInit();
        }
        // The subclass applies the adjustments only after the invoice item rows are gone.
        adjuestItemEntryAfterInvoiceDel(adjustItemEntryBOMap);


        // Trip reimbursement bills also recompute item offsets, the invoice label, the reimbursed
        // amount and the pay amount, the last one using the bill's "loanchecktype".
        if (ErEntityTypeUtils.isTripReimburseBill(this.getView().getEntityId())) {
            InvoiceOffsetUtils.computeAllItemOffsetAndSpecial(this.getModel());
            InvoiceUtils.updateInvoiceLabel(this.getView());
            AmountChangeUtil.recalcReimburseAmountField(this.getView(), this.getModel(), false);
            AmountChangeUtil.refreshPayAmount(this.getView(), this.getModel(), (String) this.getModel().getValue("loanchecktype"));
        }
        // Applies the page rule for invoice deletion, passing whether a delete is in progress.
        invoiceDeletePageRule(isDeleting());
    }

    /**
     * 删除发票后调整对应的明细行
     *
     * @param adjustItemEntryBOMap 按明细ID分组的调整数据
     */
    public abstract void adjuestItemEntryAfterInvoiceDel(Map<Long, AdjusetItemEntryBO> adjustItemEntryBOMap);

    private Map<Long, AdjusetItemEntryBO> genAdjustItemEntryBOs(DynamicObjectCollection invoiceHeadEntryDOs, DynamicObjectCollection invoiceItemEntryDOs, List<DynamicObject> needDelInvoiceItemEntryDOs, Set<Long> needDelItemEntryIds) {
        // Builds one adjustment per surviving item row that lost invoice items. The sums cover
        // only the removed items, while numbers, codes, tax rate and airport fee come from that
        // item's remaining heads. Example: removed items with tax 4 (offset) plus excluded amount
        // 60, and tax 2 (not offset) plus excluded amount 40. Tax becomes 6, excluded 100 and
        // total 106; in offset mode tax becomes 4 and excluded 102, and the total stays 106.
        boolean nonOffsetImportTaxAmount = KingdeeInvoiceCloudConfig.isNonOffsetImportTaxAmout(ErCommonUtils.getPk(getCostCompanyDO()));

        // Grouping skips item ids that are being deleted and item id 0, so each key is a live item
        // row.
        Map<Long, List<DynamicObject>> needAdjuestItemEntry = needDelInvoiceItemEntryDOs.stream().filter(invoiceItemDO -> !needDelItemEntryIds.contains(invoiceItemDO.getLong("itementryid")) && !Objects.equals(invoiceItemDO.getLong("itementryid"), Long.valueOf("0"))).collect(Collectors.groupingBy(invoiceItemDO -> invoiceItemDO.getLong("itementryid")));
        Map<Long, AdjusetItemEntryBO> adjuestItemEntryBOMap = new HashMap<>();
        if (needAdjuestItemEntry != null) {
            adjuestItemEntryBOMap = new HashMap<>(needAdjuestItemEntry.size());
            // 3. 重新调整 对应的费用明细 数据, 拆分为不同的费用明细
            for (Map.Entry<Long, List<DynamicObject>> entry : needAdjuestItemEntry.entrySet()) {
                Long itemEntryId = entry.getKey();
                // 获取已删除发票的按费用明细分组结果数据
                List<DynamicObject> groupedInvoiceItemEntryDOs = entry.getValue();
                AdjusetItemEntryBO adjuestItemEntryBO = new AdjusetItemEntryBO();
                adjuestItemEntryBOMap.put(itemEntryId, adjuestItemEntryBO);
                // 3.1 重新计算 3 金额
                // 3.1.1 计算发票明细表对应的 2 金额
                BigDecimal taxAmount = groupedInvoiceItemEntryDOs.stream().map(invoiceItemDO -> invoiceItemDO.getBigDecimal("invoiceitemtaxamout")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                BigDecimal excludeTaxAmount = groupedInvoiceItemEntryDOs.stream().map(invoiceItemDO -> invoiceItemDO.getBigDecimal("excludeamount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);

                adjuestItemEntryBO.setEntryId(itemEntryId);
                adjuestItemEntryBO.setTaxAmount(taxAmount);
                adjuestItemEntryBO.setExcludeTaxAmount(excludeTaxAmount);
                // The total is fixed here from the plain sums and is not changed by the
                // offset-mode correction below.
                adjuestItemEntryBO.setTotalAmount(taxAmount.add(excludeTaxAmount));

                // 3.1.2 获取对应的发票主表数据
                Set<Long> invoiceHeadIds = invoiceItemEntryDOs.stream().filter(invoiceItemEntryDO -> Objects.equals(invoiceItemEntryDO.getLong("itementryid"), itemEntryId)).map(invoiceItemDO -> invoiceItemDO.getLong("invoiceheadentryid")).collect(Collectors.toSet());
                List<DynamicObject> groupedInvoiceHeadEntryDOs = invoiceHeadEntryDOs.stream().filter(invoiceHeadDO -> invoiceHeadIds.contains(invoiceHeadDO.getPkValue())).collect(Collectors.toList());

                Set<Long> invoiceIds = groupedInvoiceHeadEntryDOs.stream().map(v -> (Long) v.getPkValue()).collect(Collectors.toSet());


                // When tax on non-offset invoices is not imported (the company setting is off),
                // only offset items count as tax, and the tax of non-offset items moves into the
                // excluded amount.
                if (!nonOffsetImportTaxAmount) {
                    // 根据不同的计算口径,再次修正数据2+3
                    // 3.2 计算明细发票明细
                    //当前发票明细中,可抵扣的发票明细与差异化的发票明细
                    taxAmount = groupedInvoiceItemEntryDOs.stream().filter(invoiceItemDO -> invoiceItemDO.getBoolean("invoiceitemoffset")).map(invoiceItemDO -> invoiceItemDO.getBigDecimal("invoiceitemtaxamout")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                    adjuestItemEntryBO.setTaxAmount(taxAmount);
                    BigDecimal extTaxAmount = groupedInvoiceItemEntryDOs.stream().filter(invoiceItemDO -> !invoiceItemDO.getBoolean("invoiceitemoffset")).map(invoiceItemDO -> invoiceItemDO.getBigDecimal("invoiceitemtaxamout")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                    //将非税金额 + 差异化发票的金额 修复 4的非税金额
                    adjuestItemEntryBO.setExcludeTaxAmount(extTaxAmount.add(excludeTaxAmount));
                }

                //判断所有发票明细中的口径如果都是全可抵，则税率上单据明细
                List<DynamicObject> groupedInvoiceEntryDOs = invoiceItemEntryDOs.stream().filter(invoiceItemEntryDO -> Objects.equals(invoiceItemEntryDO.getLong("itementryid"), itemEntryId)).collect(Collectors.toList());
                // Rates come only from invoice items whose head survives. A single distinct rate
                // is copied to the item; none or several give zero.
                Set<BigDecimal> taxRates = groupedInvoiceEntryDOs.stream().filter(v -> invoiceIds.contains(v.get("invoiceheadentryid"))).map(v -> v.getBigDecimal("invoiceitemtaxrate")).collect(Collectors.toSet());
                // 如果税率不一致，则取0
                if (taxRates.size() == 1) {
                    adjuestItemEntryBO.setTaxRate(taxRates.iterator().next());
                } else {
                    adjuestItemEntryBO.setTaxRate(BigDecimal.ZERO);
                }

                // In offset mode, a non-offset surviving invoice item forces the rate to zero even
                // when all rates agree.
                if (!nonOffsetImportTaxAmount) {
                    // 发票云控制口径时,才考虑差异化口径
                    boolean isAllInvoiceItemOffset = groupedInvoiceEntryDOs.stream().filter(v -> invoiceIds.contains(v.get("invoiceheadentryid"))).allMatch(v -> v.getBoolean("invoiceitemoffset"));
                    if (!isAllInvoiceItemOffset) {
                        adjuestItemEntryBO.setTaxRate(BigDecimal.ZERO);
                    }
                }
                // 4. 更新发票号码字段,部分详情....
                List<String> invoiceNos = groupedInvoiceHeadEntryDOs.stream().map(invoiceHeadDO -> invoiceHeadDO.getString("invoiceno")).collect(Collectors.toList());
                List<String> invoiceCodes = groupedInvoiceHeadEntryDOs.stream().map(invoiceHeadDO -> invoiceHeadDO.getString("invoicecode")).collect(Collectors.toList());

                // The item's invoice numbers and codes are rebuilt as comma-joined lists of the
                // surviving heads, in collection order.
                adjuestItemEntryBO.setUnionInvoiceNo(StringUtils.join(invoiceNos, ","));
                adjuestItemEntryBO.setUnionInvoiceCode(StringUtils.join(invoiceCodes, ","));

                // 5. 更新明细里的机建费
                BigDecimal airportConstructionFee = groupedInvoiceHeadEntryDOs.stream().map(invoiceHeadDO -> invoiceHeadDO.getBigDecimal("invoiceairportconstfee")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                adjuestItemEntryBO.setAirportConstructionFee(airportConstructionFee);
            }
        }
        log.info("删除发票后,费用明细调整 : " + adjuestItemEntryBOMap);

        return adjuestItemEntryBOMap;
    }

    /**
     * Called with the ids of item rows that have no remaining invoice; the subclass removes those
     * rows.
     */
    public abstract void deleteItemWhenEntryIdIn(Set<Long> entryIds);

    /**
     * Hook run when the cost company has invoice cloud enabled, from propertyChanged and, while
     * the bill is editable, from updateInvoiceCloudEnable.
     */
    protected void processWhenInvoiceIsEnable() {

    }

    /**
     * Counterpart hook run when invoice cloud is disabled; propertyChanged warns beforehand if
     * invoice rows exist.
     */
    protected void processWhenInvoiceIsDisable() {

    }

    protected List<String> getAllSerialNos() {
        return InvoiceServiceHelper.getAllSerialNos(this.getModel());
    }

    /**
     * 根据费用明细ID查询发票序列号
     *
     * @param entryId 费用明细ID
     */
    protected List<String> getSerialNosByItemEntryId(Long entryId) {
        // Looks up the invoice heads linked to the item and returns their serial numbers, or an
        // empty list when there are none.
        List<DynamicObject> invoiceHeadDOs = getInvoiceHeadDOsByItemEntryId(entryId);

        if (invoiceHeadDOs.isEmpty()) {
            return Collections.emptyList();
        }
        return invoiceHeadDOs.stream().map(invoiceHead -> invoiceHead.getString("serialno")).collect(Collectors.toList());
    }

    /**
     * 根据费用明细ID查询发票头数据
     *
     * @param entryId 费用明细ID
     */
    protected List<DynamicObject> getInvoiceHeadDOsByItemEntryId(Long entryId) {
        // 即本次行为是新增的费用明细, 没有对应的发票
        if (Objects.equals(entryId, 0L)) {
            // Id 0 means an item row that has not been saved yet, so it can have no linked
            // invoice.
            return Collections.emptyList();
        }
        // Two-step lookup: the invoice item rows give the head ids for this item, and those ids
        // select the head rows.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection invoiceHeadEntryDOs = dataEntity.getDynamicObjectCollection("invoiceentry");
        DynamicObjectCollection invoiceItemEntryDOs = dataEntity.getDynamicObjectCollection("invoiceitementry");
        Set<Long> invoiceHeadEntryIds = invoiceItemEntryDOs.stream().filter(invoiceItem -> Objects.equals(invoiceItem.getLong("itementryid"), entryId)).map(invoiceItem -> invoiceItem.getLong("invoiceheadentryid")).collect(Collectors.toSet());
        return invoiceHeadEntryDOs.stream().filter(invoiceHead -> invoiceHeadEntryIds.contains(invoiceHead.getPkValue())).collect(Collectors.toList());
    }

    /**
     * 根据[发票号码,发票代码]两个字段的值,获取数据
     *
     * @return 关联的合并发票序列号(集合)
     */
    protected List<String> getSerialNosByInvoiceNoAndCode(Set<String> invoiceNos, Set<String> invoiceCodes) {
        // Returns an empty list when either set is empty or the bill has no merge rows. Number and
        // code are matched separately, so a head matches when its number is in one set and its
        // code in the other, even if they came from different pairs. The matched heads' serial
        // numbers then select merge rows by "keyserialno", and their "serialno_merge" values are
        // returned.
        List<String> serialNos = new ArrayList<>();
        if (invoiceNos.isEmpty() || invoiceCodes.isEmpty()) {
            log.info("发票号码或发票代码为空, 不需要查询发票序列号. invoiceNos: {}, invoiceCodes: {}", invoiceNos, invoiceCodes);
            return serialNos;
        }
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        DynamicObjectCollection invoiceHeadEntryDOs = dataEntity.getDynamicObjectCollection("invoiceentry");
        DynamicObjectCollection invoiceMergeEntryDOs = new DynamicObjectCollection();
        // Bill types without an "invoicemerge" entry keep an empty collection and fall into the
        // early return below.
        boolean hasInvoiceMergeEntry = dataEntity.getDataEntityType().getProperties().containsKey("invoicemerge");
        if (hasInvoiceMergeEntry) {
            invoiceMergeEntryDOs = dataEntity.getDynamicObjectCollection("invoicemerge");
        }
        if (invoiceHeadEntryDOs.isEmpty() || invoiceMergeEntryDOs.isEmpty()) {
            log.info("发票信息分录或发票合并信息分录为空, 不需要查询发票序列号. invoiceHeadEntryDOs: {}, invoiceMergeEntryDOs: {}", invoiceHeadEntryDOs, invoiceMergeEntryDOs);
            return serialNos;
        }
        Set<String> keySerialNos = invoiceHeadEntryDOs.stream().filter(invoiceHead -> invoiceNos.contains(invoiceHead.getString("invoiceno")) && invoiceCodes.contains(invoiceHead.getString("invoicecode"))).map(invoiceHead -> invoiceHead.getString("serialno")).collect(Collectors.toSet());

        if (keySerialNos.isEmpty()) {
            log.info("根据发票号码,发票代码未查询到对应发票." + "发票号码:" + invoiceNos + ",发票代码:" + invoiceCodes);
            return serialNos;
        }
        serialNos = invoiceMergeEntryDOs.stream().filter(invoiceMerge -> keySerialNos.contains(invoiceMerge.getString("keyserialno"))).map(invoiceMerge -> invoiceMerge.getString("serialno_merge")).collect(Collectors.toList());
        return serialNos;
    }

    /**
     * 来自月结订单的发票行，页面未允许删除发票时不允许删除，且提示：月结订单发票不允许删除
     */
    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        // Only invoice head deletes are checked, and indexes beyond the collection size are
        // ignored. The delete is cancelled when any selected head came from trip business and the
        // page cache does not hold "true" for "allowdeleteinvoice"; a missing key parses as false
        // and blocks it.
        DynamicObject dataEntity = this.getModel().getDataEntity(true);
        String entityName = e.getEntryProp().getName();
        if (StringUtils.equals(entityName, "invoiceentry")) {
            int[] rowIndexs = e.getRowIndexs();
            if(rowIndexs == null || rowIndexs.length == 0){
                return;
            }
            DynamicObjectCollection invoiceHeadDOs = dataEntity.getDynamicObjectCollection("invoiceentry");
            List<DynamicObject> needDelHeadDOs = new ArrayList<>(rowIndexs.length);
            for (int rowIndex : rowIndexs) {
                if (rowIndex < invoiceHeadDOs.size()) {
                    needDelHeadDOs.add(invoiceHeadDOs.get(rowIndex));
                }
            }

            boolean fromBusiTrip =  needDelHeadDOs.stream().anyMatch(invoiceHead -> StringUtils.equals(invoiceHead.getString("invoicefrom"),InvoiceFrom.TripBusiness.getValue()));
            boolean allowdeleteinvoice = Boolean.parseBoolean(this.getView().getPageCache().get("allowdeleteinvoice"));
            if(!allowdeleteinvoice && fromBusiTrip) {
                e.setCancel(true);
                // The tip is suppressed when the cache flag is "true", but the delete stays
                // cancelled.
                if(Boolean.parseBoolean(this.getView().getPageCache().get("deleteentryentitynocheckinvoiceentry"))){
                    return;
                }
                this.getView().showTipNotification(ResManager.loadKDString("月结订单发票不允许删除。", "AbstractImportInvoiceForReimPlugin_3", "fi-er-formplugin", new Object[]{}));
            }
        }
    }


    protected IInvoiceService getMappingItemImpl(InvoiceContext invoiceContext) {
        // Sixth step; maps invoices to items using the subclass's bill type and the current data
        // entity.
        return new MappingItemWithOrgInvoiceServiceImp(invoiceContext, this.getBillType(), this.getModel().getDataEntity(true));
    }

    protected void updateInvoiceCloudEnable() {
        // Does nothing without a cost company. Otherwise the flag is always written, but the hooks
        // run only in status "A" or "D", with a blank status treated as "A", so bills in other
        // states keep their rows.
        DynamicObject newCostCompanyDO = getCostCompanyDO();
        String billStatus = (String) this.getModel().getValue("billstatus");
        // 由于新增单据时为空，设置为初始化状态
        billStatus = StringUtils.defaultIfBlank(billStatus, "A");
        List<String> allowEditStatusList = Arrays.asList("A", "D");
        if (newCostCompanyDO != null) {
            boolean invoiceIsEnabled = KingdeeInvoiceCloudConfig.isEnabled((Long) newCostCompanyDO.getPkValue());
            setInvoiceCloudEnable(invoiceIsEnabled);
            if (allowEditStatusList.contains(billStatus)) {
                if (invoiceIsEnabled) {
                    processWhenInvoiceIsEnable();
                } else {
                    processWhenInvoiceIsDisable();
                }
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String key = afterDoOperationEventArgs.getOperateKey();
        // Unsubmit and no-approval can return the bill to an editable state, so the flag and hooks
        // are evaluated again.
        if (StringUtils.equals(key, "unsubmit") || StringUtils.equals(key, "noapproval")) {
            updateInvoiceCloudEnable();
        }
        // The mobile invoice panel is refreshed after any successful operation.
        if (afterDoOperationEventArgs.getOperationResult() != null && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
            updateInvoiceLabelShow();
        }
    }

    protected void updateInvoiceLabelShow() {
        // Mobile only, and only for bills that have an invoice entry. The panel shows when invoice
        // rows exist; otherwise it shows when the cost company has invoice cloud enabled or, for
        // trip bills, when the company parameter "isusedmonthlyinvoiceentry" is 1.
        if (isPc()) {
            return ;
        }
        if (getModel().getDataEntity(true).getDynamicObjectType().getProperties().get("invoiceentry") == null){
            return;
        }
        boolean isShowInvoicePanel = false;
        DynamicObjectCollection invoiceEntryDOs = getModel().getDataEntity(true).getDynamicObjectCollection("invoiceentry");
        if (invoiceEntryDOs.size() > 0) {
            isShowInvoicePanel = true;
        }else{
            DynamicObject CostCompanyDO = getCostCompanyDO();
            if (CostCompanyDO != null) {
                Long companyId = (Long) CostCompanyDO.getPkValue();
                boolean invoiceIsEnabled =KingdeeInvoiceCloudConfig.isEnabled(companyId);
                if(invoiceIsEnabled){
                    isShowInvoicePanel = true;
                }else if(ErEntityTypeUtils.isTripReimburseBill(getModel().getDataEntityType().getName())){
                    int showInvoiceEntry = SystemParamterUtil.getloancheckparam(companyId, "isusedmonthlyinvoiceentry");
                    if(showInvoiceEntry == 1){
                        isShowInvoicePanel = true;
                    }
                }
            }
        }
        invoicePanelForMob(isShowInvoicePanel);

    }

    protected abstract void setDeleteAttachButtonVisible();

    protected void setInvoiceCloudEnable(boolean isEnable) {
        // The dirty flag is saved and restored so writing the flag does not mark the bill as
        // changed; bills without the field are left alone.
        boolean isDataChange = getModel().getDataChanged();
        String key = invoiceCloudEnableKey();
        if (getModel().getDataEntityType().getProperty(key) != null) {
            this.getModel().setValue(key, isEnable);
        }
        this.getModel().setDataChanged(isDataChange);
    }

    protected String invoiceCloudEnableKey() {
        // Trip reimbursement bills and "er_tripreimexpenseitem_m" store the flag in
        // "invoicecloudenable"; every other entity uses "isenableinvoice".
        String entityId = this.getView().getEntityId();
        if (ErEntityTypeUtils.isTripReimburseBill(entityId) || StringUtils.equals(entityId, "er_tripreimexpenseitem_m")) {
            return "invoicecloudenable";
        }
        return "isenableinvoice";
    }

    protected void invoicePanelForMob(boolean isShow) {
        // Same dirty-flag save and restore as setInvoiceCloudEnable, and the field is pushed to
        // the view at once.
        boolean isDataChange = getModel().getDataChanged();
        if (getModel().getDataEntityType().getProperty("isshowinvoicepanel") != null) {
            this.getModel().setValue("isshowinvoicepanel", isShow);
            getView().updateView("isshowinvoicepanel");
        }
        this.getModel().setDataChanged(isDataChange);
    }

    /**
     * 金额可编辑根据费用所属公司配置确定，如果没有则按默认承担公司确认
     * 若配置金额可编辑,那么单据进行自行修改
     *
     * @param company 费用所属公司
     */
    protected void itemAmountEdit(DynamicObject company) {
        // On PC, the company passed in wins, falling back to the model's "company". On mobile the
        // argument is ignored and billCompany4Mob is used. The dirty flag is restored either way,
        // so setting "itemamountedit" does not count as a user change.
        IDataModel model = this.getModel();
        boolean isDataChange = model.getDataChanged();
        if (isPc()) {
            boolean allowEdit = true;
            if (company != null) {
                allowEdit = ErCommonUtils.isAllowEditTaxAndTaxrate(ErCommonUtils.getPk(company));
            } else {
                allowEdit = ErCommonUtils.isAllowEditTaxAndTaxrate(ErCommonUtils.getPk(model.getValue("company")));
            }

            if (model.getDataEntityType().getProperty("itemamountedit") != null) {
                getModel().setValue("itemamountedit", allowEdit);
            }
        } else {
            if (model.getDataEntityType().getProperty("itemamountedit") != null) {
                model.setValue("itemamountedit", ErCommonUtils.isAllowEditTaxAndTaxrate(billCompany4Mob()));
            }
        }
        model.setDataChanged(isDataChange);
    }

    protected long billCompany4Mob() {
        // Returns 0 when the entity has no "company" property.
        IDataModel model = this.getModel();
        long companyid = 0L;
        if (model.getDataEntityType().getProperty("company") != null) {
            companyid = ErCommonUtils.getPk(model.getValue("company"));
        }
        return companyid;
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        // Editability is recalculated after loading and after creating new data as well as after
        // binding.
        itemAmountEdit(null);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        itemAmountEdit(null);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate operate = (FormOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if (StringUtils.equals(operateKey, "submit") && !operate.getOption().tryGetVariableValue("afterconfirm", new RefObject())) {
            String isValidate = (String) ((Submit) args.getSource()).getOption().getVariables().get("isValidate");
            if (StringUtils.equals(isValidate, "1")) {
                return;
            }
            // 提交时校验 累计发票金额 > 费用金额
            IDataModel model = this.getModel();
            String entityId = this.getView().getEntityId();
            InvoiceUtils.BillEntityType type;
            if (ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
                type = InvoiceUtils.BillEntityType.PublicReimburse;
            } else if (ErEntityTypeUtils.isDailyReimburseBill(entityId)) {
                type = InvoiceUtils.BillEntityType.DailyReimburse;
            } else if (ErEntityTypeUtils.isTripReimburseBill(entityId)) {
                type = InvoiceUtils.BillEntityType.TripReimburse;
            } else if (StringUtils.equals(entityId, "er_checkingpaybill")) {
                type = InvoiceUtils.BillEntityType.CheckingPayBill;
            } else {
                type = null;
            }
            if (type != null && model.getDataEntityType().getProperty("invoiceentry") != null) {
                invoiceAmountValidator(args, type);
                ((Submit) args.getSource()).getOption().setVariableValue("isValidate", "1");
            }
        }

    }


    protected void invoiceAmountValidator(BeforeDoOperationEventArgs args, InvoiceUtils.BillEntityType type) {
        // Skipped on the resubmit started by confirmCallBack. The amount check runs only when the
        // company parameter asks for it. The second buyer-name and tax-number check only runs when
        // the first check, with false, returns no messages. Messages are joined with a full-width
        // semicolon.
        OperateOption option = ((Submit) args.getSource()).getOption();
        if (Boolean.parseBoolean((String) option.getVariables().get(INVOICE_AFTER_SUBMIT_KEY))) {
            return;
        } else {
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            DynamicObject company = getCompany(dataEntity);
            Boolean mustCheck = SystemParamterUtil.isAmountOverInvoice(ErCommonUtils.getPk(company));
            List<String> resultList = Lists.newArrayList();
            if (mustCheck) {
                resultList.addAll(InvoiceUtils.checkAmount(dataEntity, type));
            }
            /*
             *  - 发票抬头为费用承担者公司名称
             *  - 税号是费用承担者公司的税号
             */
            if (InvoiceUtils.checkBuyerNameAndTaxNo(dataEntity, ErCommonUtils.getPk(getCostCompanyDO()), false).isEmpty()) {
                resultList.addAll(InvoiceUtils.checkBuyerNameAndTaxNo(dataEntity, ErCommonUtils.getPk(getCostCompanyDO()), true));
            }
            String resultMsg = resultList.stream().collect(Collectors.joining("；"));
            invoiceShowTips(resultMsg, args);
        }
    }

    private void invoiceShowTips(String resultMsg, BeforeDoOperationEventArgs args) {
        // With a non-blank message and a submit not yet cancelled, it shows an OK/Cancel confirm,
        // cancels this submit and saves the option under "invoice" in the page cache for
        // confirmCallBack.
        OperateOption option = ((Submit) args.getSource()).getOption();
        if (StringUtils.isNotBlank(resultMsg) && !args.isCancel()) {
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(INVOICE_SUBMIT_KEY, this);
            String message = String.format(ResManager.loadKDString("%1$s，是否提交？", "AbstractImportInvoiceForReimPlugin_10", "fi-er-formplugin", new Object[0]), resultMsg);

            this.getView().showConfirm(message, MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
            args.setCancel(true);
            OperateOptionUtils.setCurrentOpration(this.getPageCache(), option, "invoice");
        }

    }


    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control cot = (Control) evt.getSource();
        String key = cot.getKey();
        if (StringUtils.equals(key, IMPORT_INVOICE_MERGEBY_ITEM)) {
            // The import button is only cancelled by checkInvoiceImport; other controls pass
            // through unchanged.
            checkInvoiceImport(evt, key);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object source = evt.getSource();
        if (source instanceof Control) {
            Control ctl = (Control) source;
            String key = ctl.getKey();
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            // 发票附件超链接：删除或查看
            switch (key) {
                case DELETE_ATTACH_HYPERLINK:
                    openInvoiceCloudDel(dataEntity.getPkValue().toString(), dataEntity.getDataEntityType().getName(),this.getView());
                    break;
                case QUERY_ATTACH_HYPERLINK:
                    openInvoiceCloudQuery(dataEntity.getPkValue().toString(), dataEntity.getDataEntityType().getName(),this.getView());
                    break;
            }

            if (("vectorap111".equals(key) || "flex_arow111".equals(key))
                    && BillsFieldNameMappingUtils.isTripReimburse(this.getView())) {
                setVector(this.getView());
            }
        }
    }

    protected void checkInvoiceImport(BeforeClickEvent evt, String key) {
        // The base getSelectedItem returns null, so this check only takes effect in subclasses
        // that supply the selected row. A non-blank "invoiceno_entry" means the row already has
        // invoices, and the click is cancelled with a tip.
        DynamicObject seletedItem = getSelectedItem();
        if (seletedItem == null) {
            return;
        }
        // 当费用明细已经有发票信息了，点击【按规则导入发票】的提示
        String invoiceCode = seletedItem.getString("invoiceno_entry");
        if (StringUtils.isNotBlank(invoiceCode)) {
            this.getView().showTipNotification(            ResManager.loadKDString("所选费用分录行已有关联发票信息，请选择或新建其他费用分录行再进行按规则导入发票操作。",
                "AbstractImportInvoiceForReimPCByItemEntry_2", "fi-er-formplugin", new Object[0]));
            evt.setCancel(true);
        }
    }

    protected DynamicObject getSelectedItem() {
        return null;
    }

    @Override
    protected DynamicObject getCompany(DynamicObject dataEntity) {
        return dataEntity.getDynamicObject("company");
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        if (INVOICE_SUBMIT_KEY.equalsIgnoreCase(messageBoxClosedEvent.getCallBackId()) && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            OperateOption operateOption = OperateOptionUtils.getCurrentOpration(this.getPageCache(), "invoice");
            operateOption.setVariableValue(INVOICE_AFTER_SUBMIT_KEY, "true");
            this.getView().invokeOperation("submit", operateOption);
        }
    }

    @Override
    protected long getInvoiceCurrency() {
        DynamicObject company = this.getCompany(this.getModel().getDataEntity(true));
        if (company != null) {
            Long companyId = ErCommonUtils.getPk(company);
            log.info("申请人公司ID为null，companyId：" + companyId);
            if (companyId != null) {
                return SystemParamterUtil.getInvoiceEntryCurrency(companyId);
            }
        } else {
            log.info("申请人公司为空");
        }
        return 1L;
    }

    /** 
     * 打开发票云附件删除页面
     *  
     * @param billId    报销单据ID
     * @param entityId  业务实体ID
     */
    protected void openInvoiceCloudDel(String billId, String entityId,IFormView view) {
        // On PC this opens the delete form as a modal. On mobile it opens a floating form: the
        // delete form when the status is "A" or "D" (ignoring case), otherwise the view form. The
        // form opens in VIEW status with billId and entityId as custom params, and its parent form
        // id is copied from the given view.
        if (!StringUtils.isEmpty(billId) || billId.equals("0")) {
            String formId;
            ShowType showType;
            String billStatus = (String) this.getModel().getValue("billstatus");
            if (isPc()) {
                formId = RIM_FPZS_ATTACH_DELETE;
                showType = ShowType.Modal;
            } else {
                if (StringUtils.equalsIgnoreCase(billStatus, "A") || StringUtils.equalsIgnoreCase(billStatus, "D")) {
                    formId = RIM_H5_ATTACH_DELETE;
                } else {
                    formId = RIM_H5_ATTACH_VIEW;
                }
                showType = ShowType.Floating;
            }

            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(formId);
            parameter.setParentFormId(view.getFormShowParameter().getParentFormId());
            parameter.setStatus(OperationStatus.VIEW);
            parameter.getOpenStyle().setShowType(showType);
            parameter.setCustomParam("billId", billId);
            parameter.setCustomParam("entityId", entityId);
            view.showForm(parameter);
        } else {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("单据Id不存在，请确认。", "ExpenseEntryHyperlinkEdit_1", "fi-er-formplugin", new Object[0]));
        }
    }

    /**
     * 打开发票云详情页面(H5专用)
     */
    protected void openInvoiceCloudQuery(String billId, String entityId,IFormView view){
        // Always opens the mobile view form as a floating page, passing the same billId and
        // entityId params as openInvoiceCloudDel.
        if (!StringUtils.isEmpty(billId) || billId.equals("0")) {
            FormShowParameter parameter = new FormShowParameter();
            parameter.setFormId(RIM_H5_ATTACH_VIEW);
            parameter.setParentFormId(view.getFormShowParameter().getParentFormId());
            parameter.setStatus(OperationStatus.VIEW);
            parameter.getOpenStyle().setShowType(ShowType.Floating);
            parameter.setCustomParam("billId", billId);
            parameter.setCustomParam("entityId", entityId);
            view.showForm(parameter);
        } else {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("单据Id不存在，请确认。", "ExpenseEntryHyperlinkEdit_1", "fi-er-formplugin", new Object[0]));
        }
    }
}
