/*
 * Operation-plugin base for expense bills that, as an operation runs, reports each bill's invoices
 * to the invoice cloud as moving to a new status. Subclasses name the target status and the
 * operation description. At transaction start the code works out, per bill, whether the cloud
 * should be called and keeps that flag in a map keyed by primary key. A batch of more than one
 * bill is then processed there: a bill that fails gets an error entry and is dropped from the
 * batch. A single bill is processed at transaction end instead, where any failure throws and stops
 * the operation. Operation id, async flag, provider id and entity name are stored in fields and
 * later copied into each request.
 */
package kd.fi.er.opplugin.invoicecloud.kingdee;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.image.ImageServiceHelper;
import kd.fi.er.business.invoicecloud.InvoiceService;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.APIHelper;
import kd.fi.er.business.invoicecloud.kingdee.InvoiceStatusEnum;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.model.InvoiceData;
import kd.fi.er.business.invoicecloud.model.UpdateInvoiceStatusParam;
import kd.fi.er.business.invoicecloud.provider.param.req.BillOperationInfo;
import kd.fi.er.business.invoicecloud.provider.param.resp.UpdateInvoiceStatusRespParam;
import kd.fi.er.business.invoicecloud.v2.InvoiceFrom;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.exception.invoice.InvoiceCloudException;
import kd.fi.er.common.model.invoice.bo.ReasonForTransferOut;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class BillOpPlugin extends AbstractOperationServicePlugIn {
    private static Log logger = LogFactory.getLog(BillOpPlugin.class);

    /**
     * Per-bill decision from analyzeInvokeInvoiceCloud, keyed by primary key. invoiceOperation
     * unboxes it, so each bill whose invoice org has the cloud enabled must have passed through
     * the analysis first.
     */
    private Map<Object, Boolean> invokeInvoiceCloudCache = new HashMap<>();


    /**
     * Filled from the er_operation row whose plugin column matches this subclass's class name;
     * while it stays null, no BillOperationInfo is attached to the requests.
     */
    protected Object operationId = null;
    protected boolean isAsyncOperation = false;
    protected Object icpId;
    /**
     * Entity type name of the first bill in the batch, sent as the bill metadata number.
     */
    protected String billEntityName;
    private boolean isWorkflow = false;
    /**
     * The workflow flag is read before the transaction, so it is known when async is worked out
     * later.
     */
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        isWorkflow = isWorkflowInvoke();

    }

    /**
     * Adds every field this class reads later, so those fields are loaded even when the operation
     * itself would not load them.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> list = e.getFieldKeys();
        list.add("billno");
        list.add("serialno");
        list.add(this.getInvocieOrgName());
        list.add("invoicemerge.serialno_merge");
        list.add("company");
        list.add("invoiceentry.offset_invoice");
        list.add("invoiceentry.offsetamount");
        list.add("invoiceentry.taxamount_invoice");

        list.add("invoiceentry.reasonfortransferout");
        list.add("invoiceentry.inoutamount");
        list.add("invoiceentry.invoicefrom");
        list.add("billstatus");
        list.add("creator");
        list.add("invokeinvoicecloud");
    }

    private boolean isWorkflowInvoke() {
        // The WF option defaults to "FALSE", so a missing option counts as a non-workflow call;
        // the comparison ignores case.
        String wfVariableValue = this.getOption().getVariableValue("WF", "FALSE");
        if (wfVariableValue != null && wfVariableValue.equalsIgnoreCase("TRUE")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only batches of two or more bills are processed here; a single bill is left to
     * endOperationTransaction so that a failure can throw and roll back.
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        DynamicObject[] dataEntities = e.getDataEntities();

        // Runs for every bill, including a single one, because both code paths read the cache it
        // fills.
        this.analyzeInvokeInvoiceCloud(dataEntities);

        if (dataEntities.length > 1) {
            List<DynamicObject> successList = Lists.newArrayListWithExpectedSize(dataEntities.length);
            // Placeholders are the bill number, the operation description and the reason.
            String errorInfoFormat = ResManager.loadKDString("单据%1$s执行%2$s失败，原因：%3$s", "BillOpPlugin_12", "fi-er-opplugin", new Object[0]);

            String plugin = this.getClass().getName();
            DynamicObject operation = QueryServiceHelper.queryOne("er_operation", "id, sync", new QFilter("plugin", "=", plugin).toArray());
            if(operation!=null){
                // The call counts as async when it comes from workflow or when the configured
                // operation is not marked sync.
                this.isAsyncOperation = isWorkflow || !operation.getBoolean("sync");
                this.operationId = operation.get("id");
            }
            this.billEntityName = dataEntities[0].getDataEntityType().getName();
            // Takes one enabled invoice cloud provider; icpId stays null when none is enabled.
            DynamicObject icp = QueryServiceHelper.queryOne("er_invoicecloudprovider", "id", new QFilter("enable", "=", true).toArray());
            this.icpId = icp == null ? null : icp.get("id");

            for (DynamicObject dataEntity : dataEntities) {
                String billno = dataEntity.getString("billno");
                // A bill with a blank number is reported and left out of successList, so the batch
                // continues without it.
                if (StringUtils.isBlank(billno)) {
                    String errorInfo = String.format(errorInfoFormat, billno, this.getOpDesc(), ResManager.loadKDString("单据编号为空！", "BillOpPlugin_5", "fi-er-opplugin", new Object[0]));
                    this.showInView(dataEntity, errorInfo, ResManager.loadKDString("单据编码", "BillOpPlugin_6", "fi-er-opplugin", new Object[0]));
                } else {

                    // Any exception, including the KDBizException raised on a failed cloud
                    // response, is logged and turned into an error entry for this bill only.
                    try {
                        this.invoiceOperation(dataEntity);
                        successList.add(dataEntity);
                    } catch (Exception ex) {
                        logger.error(ex);
                        String errorInfo = String.format(errorInfoFormat, billno, this.getOpDesc(), ex.getMessage());
                        this.showInView(dataEntity, errorInfo, ResManager.loadKDString("发票云", "BillOpPlugin_7", "fi-er-opplugin", new Object[0]));
                    }
                }
            }

            // Replaces the batch with the bills that succeeded, so failed or unnumbered bills are
            // not processed further by the operation.
            e.setDataEntities(successList.toArray(new DynamicObject[successList.size()]));
        }

    }

    /**
     * Decides per bill whether to call the cloud, and may correct the stored invokeinvoicecloud
     * field. Bills whose invoice org is not enabled get no cache entry.
     */
    private void analyzeInvokeInvoiceCloud(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            if(KingdeeInvoiceCloudConfig.isEnabled((Long) getInvoiceOrgDO(dataEntity).getPkValue())){
                boolean invokeInvoiceCloud_old = dataEntity.getBoolean("invokeInvoiceCloud");
                boolean invokeInvoiceCloud = invokeInvoiceCloud_old;
                DynamicObject applyCompany = getApplyCompany(dataEntity);
                // Image mapping counts only when the apply company exists and both the
                // invoice-cloud image mapping and paperless report parameters are on for it.
                boolean mapInvoiceCloudImage = applyCompany != null && SystemParamterUtil.isMapInvoiceCloudImage(applyCompany.getLong("id"));
                mapInvoiceCloudImage = mapInvoiceCloudImage &&
                        SystemParamterUtil.isPaperlessReport(applyCompany.getLong("id"));
                DynamicObjectCollection invoiceEntries = dataEntity.getDynamicObjectCollection("invoiceentry");
                // True when at least one invoice entry has its invoicefrom set to the
                // invoice-cloud source.
                boolean containInvoiceFromCloud = invoiceEntries.stream().anyMatch(v -> InvoiceFrom.InvoiceCloud.getValue().equals(v.getString("invoicefrom")));
                // A bill already flagged stays flagged; an unflagged one becomes flagged when
                // image mapping is on or an entry comes from the cloud. For example, old=false,
                // mapping=false, cloud entry present gives true.
                if (!invokeInvoiceCloud) {
                    if (!mapInvoiceCloudImage) {
                        if (containInvoiceFromCloud) {
                            invokeInvoiceCloud = true;
                        }
                    } else {
                        invokeInvoiceCloud = true;
                    }
                }
                // The cached value is taken before the correction below, so a bill flagged earlier
                // still calls the cloud now. For example, old=true, no mapping and no cloud entry
                // caches true but stores false.
                invokeInvoiceCloudCache.put(dataEntity.getPkValue(), invokeInvoiceCloud);

                // With neither image mapping nor a cloud-sourced entry, the stored flag is
                // cleared.
                if (!mapInvoiceCloudImage && !containInvoiceFromCloud) {
                    invokeInvoiceCloud = false;
                }
                // The field is written only on change, so unchanged bills are not marked dirty.
                if (invokeInvoiceCloud != invokeInvoiceCloud_old) {
                    dataEntity.set("invokeinvoicecloud", invokeInvoiceCloud);
                }
            }
        }
    }


    /**
     * Adds an error-level entry keyed by the bill's primary key to the operation result, using
     * title as both the entry's title and its key.
     */
    protected void showInView(DynamicObject dataEntity, String errorInfoStr, String title) {
        OperationResult operationResult = getOperationResult();
        OperateErrorInfo errorInfo = new OperateErrorInfo(title, ErrorLevel.Error, dataEntity.getPkValue());
        errorInfo.setMessage(errorInfoStr);
        errorInfo.setTitle(title);
        operationResult.addErrorInfo(errorInfo);
    }

    /**
     * Sends the status update for one bill. Every failure is raised as a RuntimeException carrying
     * a readable reason, which each caller turns into its own error form.
     */
    private void invoiceOperation(DynamicObject dataEntity) throws RuntimeException{
        // Bills whose invoice org does not have the cloud enabled are skipped silently; they also
        // have no cache entry.
        if(!KingdeeInvoiceCloudConfig.isEnabled((Long) getInvoiceOrgDO(dataEntity).getPkValue())){
            return;
        }

        boolean invokeInvoiceCloud = this.invokeInvoiceCloudCache.get(dataEntity.getPkValue());
        if (invokeInvoiceCloud) {
            String billno = dataEntity.getString("billno");
            logger.info(String.format("单据 %s 执行 %s", billno, this.getOpDesc()));
            String taxRegNum = this.getTaxRegNum(dataEntity);
            // A missing tax number fails the bill before any remote call is made.
            if (taxRegNum == null) {
                throw new RuntimeException(String.format("%1$s%2$s", ResManager.loadKDString("更新发票状态失败, 失败原因:", "BillOpPlugin_8", "fi-er-opplugin", new Object[0]), ResManager.loadKDString("企业税号为空", "BillOpPlugin_9", "fi-er-opplugin", new Object[0])));
            }
            try {
                UpdateInvoiceStatusRespParam updateInvoiceStatus = this.updateInvoiceStatus(dataEntity, taxRegNum);
                // With this class's updateInvoiceStatus a failed response has already thrown, so
                // this check covers overrides that return an unsuccessful response.
                if(!updateInvoiceStatus.isSuccess()){
                    String tipsInfo= updateInvoiceStatus.getDescription();
                    // A description containing DEAL_FAIL is replaced with a localized "invoice
                    // cloud unreachable" message.
                    if(tipsInfo!=null && tipsInfo.contains("DEAL_FAIL")){
                        tipsInfo=ResManager.loadKDString("发票云系统无法访问", "BillOpPlugin_10", "fi-er-opplugin", new Object[0]);
                    }
                    logger.info(String.format("%1$s%2$s", ResManager.loadKDString("更新发票状态失败, 失败原因:", "BillOpPlugin_8", "fi-er-opplugin", new Object[0]), tipsInfo));
                    throw new RuntimeException(String.format("%1$s%2$s",ResManager.loadKDString("更新发票状态失败, 发票云反馈失败原因:", "BillOpPlugin_11", "fi-er-opplugin", new Object[0]),tipsInfo));
                }
            } catch (InvoiceCloudException ex) {
                // InvoiceCloudException is wrapped with the original kept as its cause.
                logger.info("更新发票状态失败:"+ex.getMessage());
                throw new RuntimeException(String.format("%1$s%2$s", ResManager.loadKDString("更新发票状态失败, 失败原因:", "BillOpPlugin_8", "fi-er-opplugin", new Object[0]), ex.getMessage()),ex);
            }
            logger.info("调用保存后的数据:" + SerializationUtils.toJsonString(dataEntity));
        }

    }

    /**
     * Processes a bill only when the batch holds exactly one; larger batches were handled in
     * beginOperationTransaction.
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();

        // Repeats the operation and provider lookups done for batches, because
        // beginOperationTransaction does them only when there is more than one bill.
        if (dataEntities.length == 1) {
            String plugin = this.getClass().getName();
            DynamicObject operation = QueryServiceHelper.queryOne("er_operation", "id,sync", new QFilter[]{new QFilter("plugin", "=", plugin)});
            if (operation != null) {
                this.isAsyncOperation = isWorkflow || !operation.getBoolean("sync");
                this.operationId = operation.get("id");
            }

            this.billEntityName = dataEntities[0].getDataEntityType().getName();
            DynamicObject icp = QueryServiceHelper.queryOne("er_invoicecloudprovider", "id", new QFilter("enable", "=", true).toArray());
            this.icpId = icp == null ? null : icp.get("id");
            String errorInfoFormat = ResManager.loadKDString("单据%1$s执行%2$s失败，原因：%3$s", "BillOpPlugin_12", "fi-er-opplugin", new Object[0]);

            for (DynamicObject dataEntity : dataEntities) {
                String billno = dataEntity.getString("billno");
                if (StringUtils.isBlank(billno)) {
                    String errorInfo = String.format(errorInfoFormat, billno, this.getOpDesc(), ResManager.loadKDString("单据编号为空！", "BillOpPlugin_5", "fi-er-opplugin", new Object[0]));
                    // With a single bill, a blank bill number aborts the whole operation instead
                    // of just being reported.
                    throw new KDBizException(errorInfo);
                }

                try {
                    this.invoiceOperation(dataEntity);
                } catch (Exception ex) {
                    logger.error(ex);
                    String errorInfo = String.format(errorInfoFormat, billno, this.getOpDesc(), ex.getMessage());
                    // Rethrown as KDBizException so the transaction fails, with the formatted
                    // bill, operation and reason as the message.
                    throw new KDBizException(ex, new ErrorCode("BillOpPlugin,afterExecuteOperationTransaction", errorInfo), new Object[0]);
                }
            }
        }

    }

    /**
     * Reads the org id through the "<org field>.id" path. Returns null when the bill has no
     * invoice org or the config has no tax number for it, and logs the second case.
     */
    protected String getTaxRegNum(DynamicObject dataEntity) {
        Object orgPk = dataEntity.get(this.getInvocieOrgName() + ".id");
        if (orgPk == null) {
            return null;
        } else {
            String taxRegNum = KingdeeInvoiceCloudConfig.getTaxRegNum((Long) orgPk);
            if (taxRegNum == null) {
                logger.info(String.format("%s单据%s，企业税号为空", this.getOpDesc(), dataEntity.getString("billno")));
                return null;
            } else {
                return taxRegNum;
            }
        }
    }

    /**
     * Sends either one or two status updates to the cloud and returns the last response. Any
     * unsuccessful response throws KDBizException.
     */
    protected UpdateInvoiceStatusRespParam updateInvoiceStatus(DynamicObject dataEntity, String taxRegNum) throws InvoiceCloudException {
        // The bill number as cached in the cloud; it is used only in the log lines.
        String billno_forCache = APIHelper.getBillNoCachedInCloud(dataEntity);
        long billId = dataEntity.getLong("id");
        String billno = dataEntity.getString("billno");
        dataEntity.getString("billstatus");
        DynamicObject invoiceOrgDO = this.getInvoiceOrgDO(dataEntity);
        Long invoiceOrgId = ErCommonUtils.getPk(invoiceOrgDO);
        DynamicObjectCollection invoiceHeadEntryDOs = dataEntity.getDynamicObjectCollection("invoiceentry");
        List<String> serialNos = (List)invoiceHeadEntryDOs.stream().map((invoiceHeadDO) -> {
            return invoiceHeadDO.getString("serialno");
        }).collect(Collectors.toList());
        String serialNoUnionStr = StringUtils.join(serialNos, ",");
        if (serialNoUnionStr == null) {
            serialNoUnionStr = "";
        }

        logger.info("调用发票云");
        String logfmt = ResManager.loadKDString("【调用发票云】单据%1$s，更新发票状态为“%2$s”，billno_forCache: %3$s, billno: %4$s, serialNo: %5$s", "BillOpPlugin_13", "fi-er-opplugin", new Object[0]);
        String opDesc = this.getOpDesc();
        UpdateInvoiceStatusParam param;

        BillOperationInfo billOperationInfo=null;
        // Bill operation details are attached only when a matching er_operation row was found.
        if(this.operationId!=null){
            billOperationInfo = new BillOperationInfo();
            billOperationInfo.setBillId(billId);
            billOperationInfo.setBillNumber(billno);
            billOperationInfo.setBillMetadataNumber(this.billEntityName);
            billOperationInfo.setIcpId(this.icpId);
            billOperationInfo.setOperationId(this.operationId);
            billOperationInfo.setAsync(this.isAsyncOperation);
            billOperationInfo.setWorkflow(this.isWorkflow);
            billOperationInfo.setOrgId(invoiceOrgId);
        }

        // When the localized description is save, submit or audit, the invoices are first set to
        // the save status, without verification, before the target status is sent.
        if (ResManager.loadKDString("保存", "BillOpPlugin_1", "fi-er-opplugin", new Object[0]).equals(opDesc)
                || ResManager.loadKDString("提交", "BillOpPlugin_2", "fi-er-opplugin", new Object[0]).equals(opDesc)
                || ResManager.loadKDString("审核", "BillOpPlugin_3", "fi-er-opplugin", new Object[0]).equals(opDesc)) {
            logger.info(String.format(logfmt, opDesc, InvoiceStatusEnum.save.getKey(), billno_forCache, billno, serialNoUnionStr));
            param = this.buildUpdateInvoiceStatusParam(dataEntity, invoiceOrgId, InvoiceStatusEnum.save, serialNos, false,invoiceHeadEntryDOs);
            if(billOperationInfo!=null){
                param.setBillOperation(billOperationInfo);
            }
            UpdateInvoiceStatusRespParam updateInvoiceStatusResp = InvoiceService.getInstanceService().updateInvoiceStatus(dataEntity,param);
            if(!updateInvoiceStatusResp.isSuccess()){
                throw new KDBizException(String.format("%1$s%2$s", ResManager.loadKDString("更新发票状态失败, 失败原因:", "BillOpPlugin_8", "fi-er-opplugin", new Object[0]),updateInvoiceStatusResp.getDescription()));
            }
        }

        // The operation's type and key from its metadata decide whether a verified request with a
        // cover PDF is sent.
        String type = (String) this.operateMeta.get("type");
        String operationNo = (String) this.operateMeta.get("key");
        UpdateInvoiceStatusParam param1 = null;
        Set<String> operationNos = Sets.newHashSet(new String[]{"saveinvoice","checking", "converttoc", "audit"});
        // The cover PDF and verify flag are added for the keys saveinvoice, checking, converttoc
        // and audit, and for any submit-type operation. For example, key "audit" takes the else
        // branch and type "Submit" does too.
        if (!operationNos.contains(operationNo) && !StringUtils.equalsIgnoreCase(type, "submit")) {
            param1 = this.buildUpdateInvoiceStatusParam(dataEntity, invoiceOrgId, this.getTargetStatus(), serialNos, false, invoiceHeadEntryDOs);
        } else {
            param1 = this.buildUpdateInvoiceStatusParamWithCovertData(dataEntity, invoiceOrgId, this.getTargetStatus(), serialNos,true,invoiceHeadEntryDOs);
        }
        if(billOperationInfo!=null){
            param1.setBillOperation(billOperationInfo);
        }
        logger.info(String.format(logfmt, opDesc, this.getTargetStatus().getKey(), billno_forCache, billno, serialNoUnionStr));
        // This second call always sends the subclass's target status, even when the save-status
        // call above has just run.
        UpdateInvoiceStatusRespParam updateInvoiceStatusResp = InvoiceService.getInstanceService().updateInvoiceStatus(dataEntity,param1);
        if(!updateInvoiceStatusResp.isSuccess()){
            throw new KDBizException(String.format("%1$s%2$s", ResManager.loadKDString("更新发票状态失败, 失败原因:", "BillOpPlugin_8", "fi-er-opplugin", new Object[0]),updateInvoiceStatusResp.getDescription()));
        }
        return updateInvoiceStatusResp;
    }

    /**
     * Status the subclass reports the bill's invoices as moving to.
     */
    protected abstract InvoiceStatusEnum getTargetStatus();

    /**
     * Localized operation name used in messages, and compared with the localized save, submit and
     * audit names to decide on the extra save-status call.
     */
    protected abstract String getOpDesc();

    protected DynamicObject getInvoiceOrgDO(DynamicObject dataEntity) {
        return dataEntity.getDynamicObject(this.getInvocieOrgName());
    }

    /**
     * Field key of the invoice org on the bill; it is used for the org object, the tax number
     * lookup and the loaded fields.
     */
    protected String getInvocieOrgName() {
        return "costcompany";
    }

    /**
     * Returns null when the bill type has no company property, which turns off image mapping and
     * gives org 0 for the print template lookup.
     */
    protected DynamicObject getApplyCompany(DynamicObject dataEntity) {
        if (dataEntity.getDataEntityType().getProperties().containsKey("company")) {
            return dataEntity.getDynamicObject("company");
        }
        return null;
    }

    /**
     * Builds the request for one status change: company pairs, bill identity, the current user, an
     * app id and one InvoiceData per serial number, filled with amounts from the matching invoice
     * entry.
     */
    protected UpdateInvoiceStatusParam buildUpdateInvoiceStatusParam(DynamicObject dataEntity, Long invoiceOrgId, InvoiceStatusEnum status, Collection<String> serialNos, boolean isVeify, List<DynamicObject> invoiceEntrys) {
        UpdateInvoiceStatusParam param = new UpdateInvoiceStatusParam();
        InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(invoiceOrgId);
        String taxRegnum = config.getTaxRegnum();
        String companyName = config.getFirmname();
        // The configured tax number and firm name may each hold several values joined by "=", and
        // they are paired by position.
        List<String> taxNoList = Arrays.stream(taxRegnum.split("=")).collect(Collectors.toList());
        List<String> companyNameList = Arrays.stream(companyName.split("=")).collect(Collectors.toList());
        // Only as many pairs as the shorter list are built. For example, tax "A=B" and name "X"
        // give one pair (A, X).
        int companyInfoCount = taxNoList.size() < companyNameList.size() ? taxNoList.size() : companyNameList.size();
        List<UpdateInvoiceStatusParam.CompanyInfo> companyInfos = Lists.newArrayListWithExpectedSize(companyInfoCount);
        for (int i = 0; i < companyInfoCount; i++) {
            companyInfos.add(new UpdateInvoiceStatusParam.CompanyInfo(taxNoList.get(i), companyNameList.get(i)));
        }
        param.setCompanyInfo(companyInfos);

        String entityId = dataEntity.getDataEntityType().getName();
        param.setBillType(entityId);
        param.setBillNo(dataEntity.getString("billno"));
        param.setBillId(dataEntity.getPkValue().toString());
        param.setEntityId(entityId);
        param.setViewPage(entityId);
        param.setOrgId(invoiceOrgId.toString());
        param.setStatus(String.valueOf(status.getValue()));
        // The bill user is the current request user, not the bill creator.
        param.setBillUser(String.valueOf(RequestContext.get().getCurrUserId()));
        param.setAppId(this.getAppId(entityId));
        // Verification is only ever switched on; when isVeify is false the flag is left unset.
        if (isVeify) {
            param.setVerifyFlag("1");
        }

        List<InvoiceData> invoiceDatas = Lists.newArrayListWithExpectedSize(serialNos.size());
        Map<String, DynamicObject> invoiceEntryDOBySerialNo = Maps.newHashMapWithExpectedSize(serialNos.size());
        // With duplicate serial numbers the last entry wins. With no entries the map stays empty
        // and each InvoiceData carries only its serial number.
        if(!invoiceEntrys.isEmpty()) {
            invoiceEntryDOBySerialNo = invoiceEntrys.stream()
                    .collect(Collectors.toMap(entry -> entry.getString("serialno"),entry-> entry, (u1, u2) -> u2));
        }
        // Each serial number gives exactly one InvoiceData, in order, even when no entry matches
        // it.
        for (String serialNo : serialNos) {
            InvoiceData invo = new InvoiceData();
            invo.setSerialNo(serialNo);
            DynamicObject invoiceEntry = invoiceEntryDOBySerialNo.get(serialNo);
            if(invoiceEntry!=null){
                DataEntityPropertyCollection inviceEntityProperty = invoiceEntry.getDataEntityType().getProperties();
                if(inviceEntityProperty.get("offset_invoice")!=null){
                    invo.setIsOffset(invoiceEntry.getBoolean("offset_invoice"));
                }
                // The offset amount depends on the configured post-back type. Type 2 sends
                // offsetamount plus inoutamount, type 3 sends taxamount_invoice, and any other
                // type sends offsetamount; each field is used only if the entry type has it.
                if(ErStdConfig.getPostBackTeype().intValue()==2){
                    if(inviceEntityProperty.get("offsetamount")!=null  &&
                            inviceEntityProperty.get("inoutamount")!=null){
                        invo.setOffsetAmount(invoiceEntry.getBigDecimal("offsetamount").add(invoiceEntry.getBigDecimal("inoutamount")));
                    }
                }else if(ErStdConfig.getPostBackTeype().intValue()==3){
                    if(inviceEntityProperty.get("taxamount_invoice")!=null){
                        invo.setOffsetAmount(invoiceEntry.getBigDecimal("taxamount_invoice"));
                    }
                }else{
                    if(inviceEntityProperty.get("offsetamount")!=null) {
                        invo.setOffsetAmount(invoiceEntry.getBigDecimal("offsetamount"));
                    }
                }
                // The transfer-out reason code is mapped through ReasonForTransferOut before it is
                // sent.
                if(inviceEntityProperty.get("reasonfortransferout")!=null) {
                    invo.setInOutReson(ReasonForTransferOut.getReason(invoiceEntry.getString("reasonfortransferout")));
                }
                if ( inviceEntityProperty.get("inoutamount")!=null){
                    invo.setOutAount(invoiceEntry.getBigDecimal("inoutamount"));
                }
            }
            invoiceDatas.add(invo);
        }
        param.setInvoiceData(invoiceDatas);
        return param;
    }

    /**
     * Overload with no entries, so the invoice data carries only serial numbers.
     */
    protected UpdateInvoiceStatusParam buildUpdateInvoiceStatusParam(DynamicObject dataEntity, Long invoiceOrgId, InvoiceStatusEnum status, Collection<String> serialNos, boolean isVeify) {
        return buildUpdateInvoiceStatusParam(dataEntity,invoiceOrgId,status,serialNos,isVeify
                , Collections.emptyList());
    }

    /**
     * Builds the normal request, then tries to attach the bill rendered as a PDF cover. If no
     * print template is configured or the PDF comes back empty, the request has no cover data.
     */
    protected UpdateInvoiceStatusParam buildUpdateInvoiceStatusParamWithCovertData(DynamicObject dataEntity,
                                                                                   Long invoiceOrgId,
                                                                                   InvoiceStatusEnum status,
                                                                                   Collection<String> serialNos,
                                                                                   boolean isVeify, List<DynamicObject> invoiceEntrys) {
        UpdateInvoiceStatusParam param = this.buildUpdateInvoiceStatusParam(dataEntity, invoiceOrgId, status, serialNos, isVeify,invoiceEntrys);
        UpdateInvoiceStatusParam.CoverData coverData = new UpdateInvoiceStatusParam.CoverData();
        String mainEntityId = dataEntity.getDataEntityType().getName();
        DynamicObject applyCompanyDO = null;
        // Org 0 is used when the bill has no apply company or its key is null.
        Long orgId = 0L;
        if ((applyCompanyDO = this.getApplyCompany(dataEntity)) != null) {
            orgId = ObjectUtils.defaultIfNull(ErCommonUtils.getPk(applyCompanyDO), 0L);
        }
        // The print template is looked up by the bill's entity name and the apply company.
        String configedPrintTemplateFormId = ImageServiceHelper.getConfigedPrintTplFormNumber(mainEntityId, orgId);
        logger.info("updateInvoiceStatus: mainEntityId=" + mainEntityId + ", orgId=" + orgId + ", configedPrintTemplateFormId=" + configedPrintTemplateFormId + ", pkId=" + dataEntity.getPkValue());
        if (StringUtils.isNotBlank(configedPrintTemplateFormId)) {
            // A random page id prefixed "fake-" lets the PDF be rendered without an open form.
            String fakePageId = "fake-" + UUID.randomUUID().toString().replace("-", "");
            byte[] imagePdf = ImageServiceHelper.createSinglePdf(fakePageId, mainEntityId, configedPrintTemplateFormId, dataEntity.getPkValue());
            // The cover is base64 PDF data tagged with the bill's image number; the request is
            // logged only in this case.
            if (imagePdf != null && imagePdf.length > 0) {
                String base64Str = ImageServiceHelper.convertBase64Str(imagePdf);
                coverData.setBase64(base64Str);
                coverData.setCoveType("pdf");
                String imageNumber = ImageServiceHelper.getImageNumber(dataEntity.getDataEntityType().getName(), (Long) dataEntity.getPkValue());
                coverData.setCoveNo(imageNumber);
                param.setCoverData(coverData);
                logger.info("request Param: " + JSON.toJSONString(param));
            } else {
                logger.warn("未获取到pdf文件流");
            }
        }

        return param;
    }

    /**
     * Default app id is "kdem"; public, daily and expense-record bills give "exp".
     */
    private String getAppId(String entityId) {
        String appId = "kdem";
        if (ErEntityTypeUtils.isPublicReimburseBill(entityId) || ErEntityTypeUtils.isDailyReimburseBill(entityId) || ErEntityTypeUtils.isExpenseRecordBill(entityId)) {
            appId = "exp";
        }
        // Checked last, so a trip reimbursement bill gets "tra" even if an earlier check also
        // matched.
        if (ErEntityTypeUtils.isTripReimburseBill(entityId)) {
            appId = "tra";
        }

        return appId;
    }
}
