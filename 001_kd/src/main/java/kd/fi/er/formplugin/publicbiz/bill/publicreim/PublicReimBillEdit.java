/*
 * Form plugin for the public reimbursement bill's edit page that fills in fields, builds related
 * entry rows and recalculates amounts as the form's events fire. When a bill is bound to the form,
 * afterBindData presets rows according to its detail type. For contract bills, afterBindData
 * passes contract pay-item ids to UpToSrcBill, which loads prepayment bills; createAndBuildEntry
 * matches them to expense rows through tracked links, and createWriteOffLoanRow adds one write-off
 * row per match. The page cache entry "selectedPkIds" holds a JSON object listing the ids already
 * pulled, so a later bind pulls only new ones; afterDoOperation rebuilds that list after an entry
 * deletion. Row-delete, row-add and property-change handlers recalculate amounts and remove
 * dependent write-off and account rows.
 */
package kd.fi.er.formplugin.publicbiz.bill.publicreim;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.container.AdvContainer;
import kd.bos.form.container.Container;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.operate.formop.DeleteEntry;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.fi.er.business.daily.reimburse.WriteOffTypeEnum;
import kd.fi.er.business.pub.ContractUtil;
import kd.fi.er.business.pub.PublicBillUtil;
import kd.fi.er.business.pub.PublicUpBillUtil;
import kd.fi.er.business.servicehelper.PayeeServiceHelper;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.field.writeoffmoney.PublicContractWriteOffFields;
import kd.fi.er.formplugin.daily.web.util.WriteOffMoneyUtils;
import kd.fi.er.formplugin.publicbiz.bill.common.ChangedAccountByPayer;

import org.apache.commons.lang.StringUtils;

/**
 * Keeps no instance state: everything that must survive between events lives in the data model or
 * the page cache under pageCacheKey.
 */
public class PublicReimBillEdit extends AbstractBillPlugIn {
    /**
     * Used both as the page cache key and as the field name inside the cached JSON object; the
     * writes use the same text as a literal string.
     */
    private static final String pageCacheKey = "selectedPkIds";
    /**
     * Protected and static, so subclasses share it; here it only logs the ids being pulled and the
     * prepayment bills and entries found or skipped.
     */
    protected static Log logger = LogFactory.getLog(PublicReimBillEdit.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    /**
     * Runs after data reaches the form: presets fields and rows for pushed bills according to
     * detailtype, sets panel visibility, then restores the original dirty flag.
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Captured first because the setValue calls below mark the model changed; restoring it at
        // the end keeps a freshly opened bill from looking edited.
        boolean ischanged = getModel().getDataChanged();

        // Runs before the branches below, so the button and detailtype visibility it sets applies
        // to every bill, pushed or not.
        viewControlByAppId();

        // 先获取是否关联合同属性参数
        String relationcontract = "0";
        // With no company the parameter stays "0", which never matches the contract branch below.
        if (getModel().getValue("company") != null) {
            relationcontract = SystemParamterUtil.getRelationContract((Long) ((DynamicObject) getModel().getValue("company")).getPkValue());
        }
        // Written before the push branch because that branch reads relationcontract back from the
        // model and casts it to String.
        getModel().setValue("relationcontract", relationcontract);

        // Only bills created by a push get their rows preset; bills opened any other way skip
        // straight to the framework-contract visibility check.
        if (getModel().getDataEntity().getDataEntityState().isPushChanged()) {
            IDataModel model = getModel();
            // Calls toString on the value, so detailtype must be set on a pushed bill or this line
            // throws NullPointerException.
            String detailType = model.getValue("detailtype").toString();
            if (StringUtils.equalsIgnoreCase(detailType, "biztype_project")) {
                // 借款核销对事由设置与源头单据的支出事由联动
                // 获取核销明细
                DynamicObjectCollection wentry =
                        model.getDataEntity(true).getDynamicObjectCollection("writeoffmoney");
                if (wentry != null) {
                    int size = wentry.size();
                    if (size > 0) {
                        // Each row ends up with the same sourceexpenseitem it started with; only
                        // the clear-then-set pair differs from leaving the row alone.
                        for (int i = 0; i < size; i++) {
                            // 获取当前行
                            DynamicObject entry = wentry.get(i);
                            // 获取当前行的事由
                            DynamicObject c = entry.getDynamicObject("sourceexpenseitem");
                            // 将当前行事由进行清空
                            entry.set("sourceexpenseitem", null);
                            // 将原本事由的值赋予事由
                            entry.set("sourceexpenseitem", c);
                        }
                    }
                }

            } else if (WriteOffMoneyUtils.isContract(getModel())) {
                // 预置费用明细的相关字段数据
                Object costCompany = model.getValue("costcompany");
                // Example: costcompany A and costdept D, and a row whose entrycostcompany is empty
                // but whose entrycostdept is X: the row gets A and keeps X.
                Object costDept = model.getValue("costdept");
                DynamicObjectCollection expCol = model.getEntryEntity("expenseentryentity");
                List<Long> selectedPkIds = new ArrayList<>();
                // 分录的起始索引
                for (int expStartIndex = expCol.getStartRowIndex();
                     expStartIndex < expCol.size(); expStartIndex++) {
                    // A contractitem of 0 means the row has no contract pay item; such ids are
                    // left out of the list used to pull prepayments.
                    Long srcBillId = expCol.get(expStartIndex).getLong("contractitem");
                    if (model.getValue("entrycostcompany", expStartIndex) == null) {
                        model.setValue("entrycostcompany", costCompany, expStartIndex);
                    }
                    if (model.getValue("entrycostdept", expStartIndex) == null) {
                        model.setValue("entrycostdept", costDept, expStartIndex);
                    }
                    // 收集合同付款项的id
                    if (!Objects.equals(srcBillId, 0L)) {
                        selectedPkIds.add(srcBillId);
                    }
                    // 预置本位币和原币字段的数据
                    DynamicObject entrycurrency =
                                    expCol.get(expStartIndex).getDynamicObject("entrycurrency");
                    // 将值先清空再赋值
                    model.beginInit();
                    model.setValue("entrycurrency", null, expStartIndex);
                    model.endInit();
                    model.setValue("entrycurrency", entrycurrency, expStartIndex);
                    // Copies the row's exchange rate and quote type into the write-back fields;
                    // recountWriteBackAmount later reads wbexchangrate and wbquotetype for the
                    // same row.
                    model.setValue("wbexchangrate", model.getValue("exchangerate", expStartIndex), expStartIndex);
                    model.setValue("wbquotetype", model.getValue("expquotetype", expStartIndex), expStartIndex);
                    //预置报销单的金额，先清空再赋值以触发联动计算
                    BigDecimal expAmount =
                            expCol.get(expStartIndex).getBigDecimal("expenseamount");
                    model.beginInit();
                    model.setValue("expenseamount",0,expStartIndex);
                    model.endInit();
                    model.setValue("expenseamount",expAmount,expStartIndex);
                }
                // Nothing is cached or pulled when no row carries a contract pay item.
                if (selectedPkIds.size() != 0) {
                    IPageCache pageCache = getPageCache();
                    // The cached value is JSON shaped as {"selectedPkIds":[ids]} and is written by
                    // this method and by afterDoOperation.
                    String selectedPkIdsInCache = pageCache.get(pageCacheKey);
                    JSONObject jsonObject = new JSONObject();
                    if (selectedPkIdsInCache != null) {
                        Object oldSelectedPkIds = JSONObject.parseObject(
                                        selectedPkIdsInCache, HashMap.class)
                                .get(pageCacheKey);
                        // If the cached field is missing or not a list, no prepayments are pulled
                        // and the cache is left unchanged.
                        if (oldSelectedPkIds instanceof List) {
                            // 只处理缓存中尚未存在的id
                            List<Long> diffSelectedPkIds = selectedPkIds.stream().
                                    filter(s -> !((List<?>) oldSelectedPkIds).contains(s))
                                    .collect(Collectors.toList());
                            UpToSrcBill(diffSelectedPkIds, "er_prepaybill");
                            jsonObject.put("selectedPkIds", selectedPkIds);
                            pageCache.put("selectedPkIds", jsonObject.toJSONString());
                        }
                    } else {
                        jsonObject.put("selectedPkIds", selectedPkIds);
                        pageCache.put("selectedPkIds", jsonObject.toJSONString());
                        UpToSrcBill(selectedPkIds, "er_prepaybill");
                    }
                    // Checked after the pull so that newly created write-off rows expand the
                    // advconap panel; with no write-off rows it collapses. The panel may be
                    // absent, hence the null check.
                    Container advconap = this.getControl("advconap");
                    if (advconap != null) {
                        if (getModel().getEntryRowCount("writeoffmoney") > 0) {
                            advconap.setCollapse(Boolean.FALSE);
                        } else {
                            advconap.setCollapse(Boolean.TRUE);
                        }
                    }
                }
                // Account presets run only when the pushed bill already has account rows.
                DynamicObjectCollection accCol = model.getEntryEntity("accountentry");
                if (accCol.size() != 0) {
                    //预置付款方式为默认付款方式
                    DynamicObject paymode = PayeeServiceHelper.getDefaultPayMode();

                    //预置供应商为收款单位
                    DynamicObject billpayerid = (DynamicObject) model.getValue("billpayerid");

                    // Only with exactly one account row is the header payamount handed to
                    // AmountChangeUtil.setReciveAmount; with several rows their amounts are left
                    // as pushed.
                    if(accCol.size()==1){
                        BigDecimal payamount = (BigDecimal) model.getValue ("payamount");
                        AmountChangeUtil.setReciveAmount ( getView (), model,payamount, "0" );
                    }
                    //如果汇率为0，预置为1
                    for (int accIndex = 0; accIndex < accCol.size(); accIndex++) {
                        model.setValue("paymode",paymode,accIndex);
                        model.setValue("supplier",billpayerid,accIndex);
                        BigDecimal accExchangeRate = accCol.get(accIndex).getBigDecimal("accexchangerate");
                        if (BigDecimal.ZERO.compareTo(accExchangeRate) == 0) {
                            model.setValue("accexchangerate", BigDecimal.ONE, accIndex);
                        }
                    }
                }
            } else if (((String) model.getValue("relationcontract")).equals("1")
                    && StringUtils.equalsIgnoreCase(detailType, "biztype_contract")) {
                PublicBillUtil.writeOffContract(getModel(), PublicContractWriteOffFields.getInstance());
                PublicBillUtil.handlePrePayContract(getModel(), getView());
                // Detail type is locked and the add-contract button hidden, so the contract bill's
                // type cannot be changed after this write-off setup.
                getView().setEnable(false, "detailtype");
                getView().setVisible(false, "add_reimcontract");

                DynamicObject dataEntity = getModel().getDataEntity();
                // Looked up as a property first because getBoolean on an entity type without
                // frameworkcontract would fail.
                IDataEntityProperty frameworkcontract =
                        dataEntity.getDataEntityType().getProperties().get("frameworkcontract");
                if (frameworkcontract != null) {
                    //同框架合同不做预提，因此不显示预提分录
                    boolean dataEntityBoolean = dataEntity.getBoolean("frameworkcontract");
                    if (dataEntityBoolean) {
                        getView().setVisible(Boolean.FALSE, "advconap_contract");
                    }
                }

            }
        } else {
            // 根据合同带出的是否是框架合同决定是否显示预提分录
            DynamicObject dataEntity = getModel().getDataEntity();
            // Same framework-contract check for bills that were not pushed, so the accrual panel
            // hides on reopen as well.
            IDataEntityProperty frameworkcontract = dataEntity.getDataEntityType().getProperties().get("frameworkcontract");
            if (frameworkcontract != null) {
                //同框架合同不做预提，因此不显示预提分录
                boolean dataEntityBoolean = dataEntity.getBoolean("frameworkcontract");
                if (dataEntityBoolean) {
                    getView().setVisible(Boolean.FALSE, "advconap_contract");
                }
            }
        }
        // Run for every bill after both branches, since the contract rows may have changed above.
        closeContractEntry();
        //设置供应商相关消息
        DynamicObject billpayer = (DynamicObject) getModel().getValue("billpayerid");
        // The payer label is only refreshed when a payer is set; with no payer the label is left
        // as is.
        if (billpayer != null) {
            ChangedAccountByPayer.setTotalbillPayeramountLab(getModel(), getView(), billpayer);
        }
        //非下推时重新预置是否关联合同
        if (getModel().getProperty("relationcontract") != null
                && !getModel().getDataEntity().getDataEntityState().isPushChanged()) {
            getModel().setValue("relationcontract", relationcontract);
        }
        // Called with a null entry name here, whereas the row add and delete handlers pass
        // "expenseentryentity".
        ContractUtil.changeBillHeadContractsconn(getModel(), null);
        // Undoes the dirty flag raised by all the preset writes above, restoring the value read on
        // entry.
        getModel().setDataChanged(ischanged);
    }

    /**
     * Collapses the contract panel when contractentry has no rows and expands it otherwise; unlike
     * advconap, the control is used without a null check, so the form must contain
     * advconap_contract.
     */
    private void closeContractEntry() {
        AdvContainer projectContainer = this.getControl("advconap_contract");
        int entryRowCount = getModel().getEntryRowCount("contractentry");
        if (entryRowCount < 1) {
            projectContainer.setCollapse(true);
        } else {
            projectContainer.setCollapse(false);
        }
    }

    /**
     * 在分录行删除后，重算相关金额
     */
    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        String entryName = e.getEntryProp().getName();
        switch (entryName) {
            case "invoiceentry":
                PublicBillUtil.calContractInvoiceAmount(getModel());
                break;
            // The header contract link is refreshed before the contract write-off runs on the
            // remaining expense rows.
            case "expenseentryentity":
                ContractUtil.changeBillHeadContractsconn(getModel(), e.getEntryProp().getName());
                PublicBillUtil.writeOffContract(getModel(), PublicContractWriteOffFields.getInstance());
                break;
            case "writeoffmoney":
                PublicBillUtil.handlePrePayContract(getModel(), getView());
                break;
            default:
                break;
        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        String entryName = e.getEntryProp().getName();
        switch (entryName) {
            case "expenseentryentity":
                ContractUtil.changeBillHeadContractsconn(getModel(), e.getEntryProp().getName());
                break;
            case "writeoffmoney":
                PublicBillUtil.handlePrePayContract(getModel(), getView());
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        Object source = args.getSource();
        if (source instanceof Donothing) {
            Donothing donothing = (Donothing) source;
            String operateKey = donothing.getOperateKey();
            if (StringUtils.equalsIgnoreCase(operateKey, "batchcreateaccount")) {
                IDataModel model = getModel();
                String detailType = model.getValue("detailtype").toString();
                // The batch fill runs for both contract and contract-estimate bills; other detail
                // types ignore the operation.
                if (StringUtils.equalsIgnoreCase(detailType, "biztype_contract") || StringUtils.equalsIgnoreCase(detailType, "biztype_contractestimate")) {
                    expBatchUpToAccount();
                }
            }
        } else if (source instanceof DeleteEntry) {
            DeleteEntry deleteEntry = (DeleteEntry) source;
            String operateKey = deleteEntry.getOperateKey();
            if (StringUtils.equalsIgnoreCase(operateKey, "deleteentry")) {
                IDataModel model = getModel();
                String detailType = model.getValue("detailtype").toString();
                // After rows are deleted on a contract bill, the cache is rebuilt from the
                // remaining rows' wbsrcbillid values, so ids whose rows are gone are no longer
                // listed and can be pulled again on a later bind.
                if (StringUtils.equalsIgnoreCase(detailType, "biztype_contract")) {
                    IPageCache pageCache = getPageCache();
                    JSONObject jsonObject = new JSONObject();
                    DynamicObjectCollection expColl = model.getEntryEntity("expenseentryentity");
                    List<Long> selectedPkIds = expColl.stream()
                            .map(r -> r.getLong("wbsrcbillid"))
                            .collect(Collectors.toList());
                    jsonObject.put("selectedPkIds", selectedPkIds);
                    pageCache.put("selectedPkIds", jsonObject.toJSONString());
                }
            }
        }
    }

    /**
     * Comma-joined property list for BusinessDataServiceHelper.load; createAndBuildEntry and
     * createWriteOffLoanRow read prepayment fields from it, so any new field they read must be
     * added here. Protected and static so subclasses can reuse it.
     */
    protected static String getPrepayBillSelectedFields() {
        List<String> selectedFields = Arrays.asList(
                "id",
                "billno",
                "applier",
                "description",
                "bizdate",
                "billstatus",
                "currency",
                "costcompany",
                "costdept",
                "billpayertype",
                "billpayerid",
                "expenseentryentity.id",
                "expenseentryentity.expenseitem",
                "expenseentryentity.entryprojectno",
                "expenseentryentity.entrycontractno",
                "expenseentryentity.entrycurrency",
                "expenseentryentity.exchangerate",
                "expenseentryentity.orgiexpebalanceamount",
                "expenseentryentity.expebalanceamount",
                "expenseentryentity.wbsrcbillid",
                "expenseentryentity.wbsrcentryid",
                "entrycostdept",
                "entrycostcompany"
        );
        return String.join(",", selectedFields);
    }

    /**
     * Only "er_prepaybill" does any work: it loads prepayment bills whose expense entries carry
     * one of the given ids in wbsrcbillid. "er_dailyloanbill" and any other form id return without
     * change.
     */
    private void UpToSrcBill(List<Long> selectedPkIds, String formId) {
        DynamicObject[] tgtBillsOfSrc = null;
        logger.info("上拉合同的id：" + selectedPkIds.toString());
        switch (formId) {
            case "er_prepaybill":
                tgtBillsOfSrc =
                        BusinessDataServiceHelper.load(
                                "er_prepaybill",
                                getPrepayBillSelectedFields(),
                                new QFilter[]{
                                        new QFilter("expenseentryentity.wbsrcbillid", "in", selectedPkIds)
                                });
                logger.info("所找到的对应的预付单" + Arrays.toString(tgtBillsOfSrc));
                // A null or empty load result adds no rows.
                if (tgtBillsOfSrc != null && tgtBillsOfSrc.length != 0) {
                    createAndBuildEntry(tgtBillsOfSrc, getContToPrepayRecordMap());
                }
                break;
            case "er_dailyloanbill":
                break;
            default:
                break;
        }
    }

    /**
     * Each key is read by createAndBuildEntry: the local entry whose link rows give source ids,
     * the entity traced from, and the prepayment form and entry whose table id filters the traced
     * rows.
     */
    private Map<String, String> getContToPrepayRecordMap() {
        Map<String, String> prepayRecordMap = new HashMap<>();
        // 源单据分录id
        prepayRecordMap.put("entryId", "expenseentryentity");
        // 目标单据id(预付关系)
        prepayRecordMap.put("tgtFormId", "pmbs_contractpayitem");
        // 目标单据分录(预付关系)
        prepayRecordMap.put("tgtEntryId", "pmbs_contractpayitem");
        // 最后一条数据反查的业务id
        prepayRecordMap.put("srcOfTgtFormId", "er_prepaybill");
        // 最后一条数据反查的分录id
        prepayRecordMap.put("srcOfTgtEntryId", "expenseentryentity");
        return prepayRecordMap;
    }

    /**
     * Works in four steps. First it collects link source ids from expense rows. Then the tracker
     * finds rows generated from those pay items. Rows in the prepayment expense table are kept and
     * keyed by prepayment entry id. Finally each loaded prepayment entry with that key, status "G"
     * and a positive balance becomes a write-off row. Example: an expense row linked to pay item
     * 500, a tracked prepayment entry 900 from source 500, and entry 900 in a "G" bill with
     * balance 300 give one write-off row.
     */
    private void createAndBuildEntry(
            DynamicObject[] tgtBillsOfSrc, Map<String, String> srcToTgtMap) {
        String srcEntryId = srcToTgtMap.get("entryId");
        String tgtFormId = srcToTgtMap.get("tgtFormId");
        String tgtEntryId = srcToTgtMap.get("tgtEntryId");
        String srcOfTgtFormId = srcToTgtMap.get("srcOfTgtFormId");
        String srcOfTgtEntryId = srcToTgtMap.get("srcOfTgtEntryId");
        IDataModel model = getModel();
        DynamicObjectCollection expColl =
                model.getEntryEntity("expenseentryentity");
        // 根据源单据拿到源单据分录的id合集
        List<Long> sourceIds = new ArrayList<>();
        Map<Long, DynamicObject> mapSourceIdToPublicBills = new HashMap<>();
        // Zero source ids are skipped; if two expense rows link the same source id, the map keeps
        // the later row.
        for (DynamicObject row : expColl) {
            DynamicObjectCollection linkRows =
                    row.getDynamicObjectCollection(srcEntryId + "_lk");
            for (DynamicObject linkRow : linkRows) {
                Long sourceId = linkRow.getLong(srcEntryId + "_lk_sid");
                if (sourceId.compareTo(0L) != 0) {
                    sourceIds.add(sourceId);
                    mapSourceIdToPublicBills.put(sourceId, row);
                }
            }
        }
        // 找到合同分录对应的预付关系
        List<BFRow> targetRows =
                BFTrackerServiceHelper.loadTargetRowIds(
                        tgtFormId,
                        tgtEntryId,
                        sourceIds.toArray(new Long[sourceIds.size()]));
        // 所属实体的分录
        Long tgtTable =
                EntityMetadataCache.loadTableDefine(srcOfTgtFormId, srcOfTgtEntryId).getTableId();
        // 公务报销明细id-公务报销明细（生成核销借款）
        Map<Long, DynamicObject> publicreimBillEntryRows = new TreeMap<>();
        for (BFRow targetRow : targetRows) {
            // 预付关系id
            if (tgtTable.compareTo(targetRow.getId().getTableId()) != 0) {
                continue;
            }
            // 对方预付关系分录（既是预付关系，也是合同的付款及付款计划）的分录id
            Long sourceEntryId = targetRow.getSId().getEntryId();
            // 对方预付关系分录（获得的对应关系的公务报销单单分录）
            DynamicObject publicReimBill = mapSourceIdToPublicBills.get(sourceEntryId);
            if (publicReimBill == null) {
                continue;
            }
            // 本方的（公务报销单明细的id）的分录
            Long targetEntryId = targetRow.getId().getEntryId();
            // 暂存在map，后面使用
            publicreimBillEntryRows.put(targetEntryId, publicReimBill);
        }
        for (DynamicObject srcBill : tgtBillsOfSrc) {
            String billstatus = srcBill.getString("billstatus");
            // Bills in any other status are skipped whole.
            if ("G".equals(billstatus)) {
                DynamicObjectCollection srcOfTgtEntrys =
                        srcBill.getDynamicObjectCollection(srcOfTgtEntryId);
                for (int i = 0; i < srcOfTgtEntrys.size(); i++) {
                    DynamicObject srcOfTgtEntry = srcOfTgtEntrys.get(i);
                    Long srcOfTgtBillExpenseId = (Long) srcOfTgtEntry.getPkValue();
                    DynamicObject publicReimburseBill =
                            publicreimBillEntryRows.get(srcOfTgtBillExpenseId);
                    // 如果不为空，证明合同分录和预付关系对的上
                    if (publicReimburseBill != null) {
                        BigDecimal iexpebalanceAmount =
                                srcOfTgtEntry.getBigDecimal("orgiexpebalanceamount");
                        // A null or non-positive remaining balance means nothing is left to write
                        // off, e.g. 0 or -5 are skipped with a log line while 0.01 proceeds.
                        if (iexpebalanceAmount == null
                                || iexpebalanceAmount.compareTo(BigDecimal.ZERO) <= 0) {
                            logger.info(
                                    "预付分录pk:"
                                            + srcOfTgtEntry.getPkValue()
                                            + ",因未核销余额小于0，过滤");
                            continue;
                        }
                        createWriteOffLoanRow(srcOfTgtEntry, tgtTable);
                    }
                }
            }
        }
    }

    /**
     * Appends one write-off row filled from a prepayment entry and its parent bill, then adds a
     * link row recording that entry as the source. The applier must be set on the prepayment bill,
     * since its name is read without a null check.
     */
    private void createWriteOffLoanRow(DynamicObject srcOfTgtEntry, Long targetTableId) {
        // 预付单据来源代码
        IDataModel model = getModel();
        // The parent is the prepayment bill loaded in UpToSrcBill, so only header fields listed in
        // getPrepayBillSelectedFields are available.
        DynamicObject billEntity = (DynamicObject) srcOfTgtEntry.getParent();
        String billno = billEntity.getString("billno");
        String applierName = billEntity.getDynamicObject("applier").getString("name");
        Date projApplyDate = billEntity.getDate("bizdate");
        String projDescription = billEntity.getString("description");
        String billPayerType = billEntity.getString("billpayertype");
        DynamicObject billPayerId = billEntity.getDynamicObject("billpayerid");
        DynamicObject entrycostdept = srcOfTgtEntry.getDynamicObject("entrycostdept");
        DynamicObject entrycostcompany = srcOfTgtEntry.getDynamicObject("entrycostcompany");
        long wbsrcentryid = srcOfTgtEntry.getLong("wbsrcentryid");
        DynamicObject projCurrency = srcOfTgtEntry.getDynamicObject("entrycurrency");
        DynamicObject projExpenseitem = srcOfTgtEntry.getDynamicObject("expenseitem");
        BigDecimal exchangerate = srcOfTgtEntry.getBigDecimal("exchangerate");
        BigDecimal orgiExpeBalanceAmount = srcOfTgtEntry.getBigDecimal("orgiexpebalanceamount");
        BigDecimal curExpeBalanceAmount = srcOfTgtEntry.getBigDecimal("expebalanceamount");
        // 设置核销分录
        int index = model.createNewEntryRow("writeoffmoney");
        model.setValue("sourceentrycostdept", entrycostdept, index);
        model.setValue("sourceentrycostcompany", entrycostcompany, index);
        model.setValue("loanbillnov1", billno, index);
        model.setValue("srcentrywltype", billPayerType, index);
        model.setValue("srcentrywlunit", billPayerId, index);
        model.setValue("srcbilltype", "er_prepaybill", index);
        model.setValue("loanperson", applierName, index);
        model.setValue("loanapplydatev1", projApplyDate, index);
        model.setValue("loandescriptionv1", projDescription, index);
        model.setValue("loancurrency", projCurrency, index);
        model.setValue("loanexchangerate", exchangerate, index);
        // Both loanamount and accloanamount start from the original-currency remaining balance,
        // and both current-currency fields start from the converted balance, so the whole balance
        // is offered for write-off.
        model.setValue("loanamount", orgiExpeBalanceAmount, index);
        model.setValue("currloanamount", curExpeBalanceAmount, index);
        model.setValue("accloanamount", orgiExpeBalanceAmount, index);
        model.setValue("curraccloanamount", curExpeBalanceAmount, index);
        model.setValue("sourcebillid", billEntity.getPkValue(), index);
        model.setValue("sourceentryid", srcOfTgtEntry.getPkValue(), index);
        // Marks the row as generated from a source bill.
        model.setValue("sourcesign", 1, index);
        model.setValue("sourceexpenseitem", projExpenseitem, index);
        // beforeDeleteRow compares srcofsrcentryid with ids taken from the expense rows being
        // deleted, to remove write-off rows that belong to them.
        model.setValue("srcofsrcentryid", wbsrcentryid, index);
        // 返写id
        DynamicObjectCollection offLinkRows =
                model.getEntryEntity("writeoffmoney").get(index)
                        .getDynamicObjectCollection("writeoffmoney_lk");
        DynamicObject offLinkRow = new DynamicObject(offLinkRows.getDynamicObjectType());
        offLinkRow.set("seq", 1);
        offLinkRow.set("writeoffmoney_lk_stableid", targetTableId);
        offLinkRow.set("writeoffmoney_lk_sbillid", billEntity.getPkValue());
        offLinkRow.set("writeoffmoney_lk_sid", srcOfTgtEntry.getPkValue());
        offLinkRows.add(offLinkRow);
    }

    /**
     * 根据appId来控制界面的显示
     */
    protected void viewControlByAppId() {
        IFormView view = this.getView();
        String appId = view.getFormShowParameter().getAppId();
        if (!StringUtils.equalsIgnoreCase(appId, "cexp")) {
            view.setVisible(false, "addprepay", "addloancheck", "detailtype");
            view.setVisible(true, "addloancheck11");
        } else {
            view.setVisible(true, "addprepay", "addloancheck", "detailtype");
            view.setVisible(false, "addloancheck11");
        }
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        EntryProp entryProp = e.getEntryProp();
        IDataModel model = this.getModel();
        int[] rowIndexs = e.getRowIndexs();

        String detailtype = (String) model.getValue("detailtype");
        if (!StringUtils.equalsIgnoreCase(detailtype, "biztype_other")
                && StringUtils.equalsIgnoreCase(entryProp.getName(), "expenseentryentity")) {
            //删除费用分录后，删除核销明细行
            //获取费用明细行
            DynamicObjectCollection expenseEntryEntity = this.getModel().getDataEntity().getDynamicObjectCollection("expenseentryentity");
            // Stays null for detail types other than project and contract, so no write-off rows
            // match and an empty index list is passed on.
            Set<Long> sourceEntryIds = null;
            if (StringUtils.equalsIgnoreCase(detailtype, "biztype_project")) {
                sourceEntryIds = getSrcEntryIds(rowIndexs, expenseEntryEntity, "wbsrcentryid");
            }
            if (StringUtils.equalsIgnoreCase(detailtype, "biztype_contract")) {
                sourceEntryIds = getSrcEntryIds(rowIndexs, expenseEntryEntity, "wbsrcbillid");
            }
            DynamicObjectCollection writeOffMoneyEntryEntity = this.getModel().getDataEntity().getDynamicObjectCollection("writeoffmoney");
            List<Integer> prepayEntryIndex = new ArrayList <>();
            if (writeOffMoneyEntryEntity != null && writeOffMoneyEntryEntity.size() != 0) {
                // Indexes are gathered in ascending order and removed in one call, so no deletion
                // shifts an index still waiting to be deleted.
                for (int i = writeOffMoneyEntryEntity.getStartRowIndex(); i < writeOffMoneyEntryEntity.size(); i++) {
                    if ((StringUtils.equalsIgnoreCase("er_prepaybill", writeOffMoneyEntryEntity.get(i).getString("srcbilltype")) || StringUtils.equalsIgnoreCase("er_dailyloanbill", writeOffMoneyEntryEntity.get(i).getString("srcbilltype")))) {
                        if (sourceEntryIds != null && sourceEntryIds.contains(writeOffMoneyEntryEntity.get(i).getLong("srcofsrcentryid"))) {
                            prepayEntryIndex.add(i);
                        }
                    }
                }
                removeBySrcEntryIds("writeoffmoney", prepayEntryIndex);
            }

            if (StringUtils.equalsIgnoreCase(detailtype, "biztype_contract")) {
                //删除费用分录后，删除合同付款关联明细行
                //获取收款信息行
                DynamicObjectCollection accountCollection = this.getModel().getDataEntity().getDynamicObjectCollection("accountentry");
                List<Integer> contItemEntryIndex = new ArrayList <>();
                if (accountCollection != null && accountCollection.size() != 0) {
                    for (int i = accountCollection.getStartRowIndex(); i < accountCollection.size(); i++) {
                        if (sourceEntryIds != null && sourceEntryIds.contains(accountCollection.get(i).getLong("recsrcbillid"))) {
                            contItemEntryIndex.add(i);
                        }
                    }
                    removeBySrcEntryIds("accountentry", contItemEntryIndex);
                }
            }
        }
    }

    /**
     * Reads the given field from each row being deleted; null rows are skipped and the set
     * collapses duplicate ids.
     */
    private Set<Long> getSrcEntryIds(int[] rowIndexs, DynamicObjectCollection entryEntity, String srcEntryId) {
        Set<Long> sourceEntryIds = new HashSet <>();
        Arrays.stream(rowIndexs).forEach(index -> Optional.<DynamicObject>ofNullable(entryEntity.get(index))
                .ifPresent(row -> sourceEntryIds.add(row.getLong(srcEntryId))));
        return sourceEntryIds;
    }

    /**
     * The converted array is never null, so deleteEntryRows is called even when the index list is
     * empty.
     */
    private void removeBySrcEntryIds(String collectionId, List<Integer> removeEntryIndexs) {
        int[] removeEntryIndex = removeEntryIndexs.stream().mapToInt(Integer::intValue).toArray();
        Optional.ofNullable(removeEntryIndex).ifPresent(p -> getModel().deleteEntryRows(collectionId, p));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // 触发值改变属性的名称
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        Object propValue = valueSet[0].getNewValue();
        Object oldValue = valueSet[0].getOldValue();
        int rowIndex = valueSet[0].getRowIndex();
        IDataModel model = getModel();
        switch (propName) {
            case "detailtype":
                // Both old and new detail types are passed, because leaving a contract type clears
                // account rows just as entering one does.
                entryMaintainRelateEntry((String) propValue, (String) oldValue);
                break;
            case "expeapproveamount":
            case "expeapprovecurramount":
                // 实报金额变化时同步重算回写金额
                recountWriteBackAmount(model, rowIndex);
                PublicBillUtil.writeOffContract(model, PublicContractWriteOffFields.getInstance());
                break;
            case "ispaynow":
                DynamicObjectCollection accountEntry = model.getEntryEntity("accountentry");
                // isonaccount becomes true when any account row is not paid now; with no account
                // rows it is false.
                model.setValue("isonaccount", accountEntry.stream().anyMatch(r -> !r.getBoolean("ispaynow")));
                break;
            case "billpayertype":
            case "billpayerid":
                entryMaintainRelateEntry();
                DynamicObjectCollection writeoffmoney = (DynamicObjectCollection) getModel().getValue("writeoffmoney");
                Optional.ofNullable(writeoffmoney).ifPresent(dt -> {
                    if (!StringUtils.equalsIgnoreCase(dt.toString(), "biztype_other")) {
                        //逆向循环，有涉及删除效果
                        for (int index = writeoffmoney.size() - 1; index >= 0; index--) {
                            DynamicObject write = writeoffmoney.get(index);
                            String billType = (String) write.get("srcbilltype");
                            if (ErEntityTypeUtils.isPrePayBill(billType)) {
                                getModel().deleteEntryRow("writeoffmoney", index);
                            }
                        }
                    }
                });
                break;
            case "contractwriteoff":
                // 合同核销金额改变，重新计算合同发票金额
                PublicBillUtil.refreshContractCurrWriteAmount(model, (BigDecimal) propValue, rowIndex);
                PublicBillUtil.calContractInvoiceAmount(model);
                break;
            case "totalamount":
            case "invoicecurrency":
                // 总金额的改变，重新计算合同发票金额
                PublicBillUtil.calContractInvoiceAmount(model);
                break;
            case "curraccloanamount":
                // Rechecks the prepayment contract state whenever a write-off row's
                // current-currency amount changes.
                PublicBillUtil.handlePrePayContract(this.getModel(), getView());
                break;
            default:
                break;
        }
    }

    /**
     * Example: project → contract clears account rows, contract → project clears them too, and
     * project → other keeps them; deleteEntry runs in every case.
     */
    private void entryMaintainRelateEntry(String newValue, String oldValue) {
        deleteEntry(newValue);
        //切换到或切换离开合同类业务时，删除合同付款明细分录行信息
        if (StringUtils.equalsIgnoreCase(newValue, "biztype_contract")
                || StringUtils.equalsIgnoreCase(newValue, "biztype_contractestimate")) {
            getModel().deleteEntryData("accountentry");
        } else if (StringUtils.equalsIgnoreCase(oldValue, "biztype_contract") || StringUtils.equalsIgnoreCase(oldValue, "biztype_contractestimate")) {
            getModel().deleteEntryData("accountentry");
        }
    }

    /**
     * Used on payer change: does nothing when detailtype is null or biztype_other, so
     * deleteEntry's add-row branch is reached only from a detail-type change.
     */
    private void entryMaintainRelateEntry() {
        Object detailType = this.getModel().getValue("detailtype");
        Optional.ofNullable(detailType).ifPresent(dt -> {
            if (!StringUtils.equalsIgnoreCase(dt.toString(), "biztype_other")) {
                deleteEntry(dt.toString());
            }
        });
    }

    /**
     * Clears rows through PublicUpBillUtil based on the view; then, if the type is biztype_other
     * and no expense rows remain, runs the newentry operation so the bill keeps at least one
     * expense row.
     */
    private void deleteEntry(String newValue) {
        PublicUpBillUtil.deleteEntryByBillpayerChanged(this.getView());
        DynamicObjectCollection expenseEntry = this.getModel().getDataEntity().getDynamicObjectCollection("expenseentryentity");
        if (StringUtils.equalsIgnoreCase(newValue, "biztype_other") && expenseEntry.size() == 0) {
            this.getView().invokeOperation("newentry");
        }
    }

    /**
     * 实报金额有变化，相应改变回写原币金额
     */
    private void recountWriteBackAmount(IDataModel model, int index) {
        String writeOffType = (String) model.getValue("writeofftype");
        BigDecimal wbExchangRate = (BigDecimal) model.getValue("wbexchangrate", index);
        // When the entity has no wbquotetype field, quote type "0" is assumed, meaning the
        // original amount is multiplied by the rate.
        String quoteType = model.getProperty("wbquotetype") == null ? "0" : (String) model.getValue("wbquotetype", index);
        if (WriteOffTypeEnum.ORGI_WO.getValue().equals(writeOffType)) {
            BigDecimal amount = (BigDecimal) model.getValue("expeapproveamount", index);
            BigDecimal curAmount = BigDecimal.ZERO;
            // A zero rate skips the conversion and leaves the converted amount at zero instead of
            // dividing by zero.
            if (wbExchangRate.compareTo(BigDecimal.ZERO) != 0) {
                if (org.apache.commons.lang3.StringUtils.equals("0", quoteType)) {
                    curAmount = amount.multiply(wbExchangRate).setScale(AmountUtils.getCurrencyPrecision(model, "wbcurrency"), RoundingMode.HALF_UP);
                } else {
                    curAmount = amount.divide(wbExchangRate, AmountUtils.getCurrencyPrecision(model, "wbcurrency"), RoundingMode.HALF_UP);
                }
            }
            model.setValue("wbamount", amount, index);
            model.setValue("wbcuramount", curAmount, index);
        } else {
            BigDecimal curAmount = (BigDecimal) model.getValue("expeapprovecurramount", index);
            model.setValue("wbcuramount", curAmount, index);
            if (wbExchangRate.compareTo(BigDecimal.ZERO) != 0) {
                BigDecimal amount;
                if (org.apache.commons.lang3.StringUtils.equals("0", quoteType)) {
                    amount = curAmount.divide(wbExchangRate, AmountUtils.getCurrencyPrecision(model, "wbcurrency"), RoundingMode.HALF_UP);
                } else {
                    amount = curAmount.multiply(wbExchangRate).setScale(AmountUtils.getCurrencyPrecision(model, "wbcurrency"), RoundingMode.HALF_UP);
                }
                model.setValue("wbamount", amount, index);
            } else {
                model.setValue("wbamount", BigDecimal.ZERO, index);
            }
        }
    }

    /**
     * 批量设置合同付款数据
     */
    private void expBatchUpToAccount() {
        IDataModel model = this.getModel();
        DynamicObjectCollection expColl = model.getEntryEntity("expenseentryentity");
        if (expColl.size() != 0) {
            //补齐或重建收款分录行，使其与费用明细行数一致
            int diff = expColl.size() - model.getEntryEntity("accountentry").size();
            if (diff > 0) {
                model.batchCreateNewEntryRow("accountentry", diff);
            } else {
                model.deleteEntryData("accountentry");
                model.batchCreateNewEntryRow("accountentry", expColl.size());
            }
            DynamicObjectCollection accColl = model.getEntryEntity("accountentry");
            // The link rows point at the contract pay-item table, matching the source entity used
            // when pulling prepayments.
            Long tableId = EntityMetadataCache.loadTableDefine("pmbs_contractpayitem", "pmbs_contractpayitem").getTableId();
            for (int i = 0; i < expColl.size(); i++) {
                //单据id
                long wbSrcBillId = expColl.get(i).getLong("wbsrcbillid");
                //分录id
                long wbSrcEntryId = expColl.get(i).getLong("wbsrcentryid");
                //单据唯一标识
                String wbSrcBillNo = expColl.get(i).getString("wbsrcbillno");
                //币别
                DynamicObject expCurrency = expColl.get(i).getDynamicObject("entrycurrency");
                //汇率
                BigDecimal expeExchangeRate = expColl.get(i).getBigDecimal("exchangerate");
                //实报金额
                BigDecimal expeApproveAmount = expColl.get(i).getBigDecimal("expeapproveamount");
                //实报原币金额
                BigDecimal expeApproveCurAmount = expColl.get(i).getBigDecimal("expeapprovecurramount");
                long contractItemId = expColl.get(i).getLong("contractitem");
                // A positive contractitem takes priority for both ids: contractitem 88 gives 88
                // and 88, while contractitem 0 with wbsrcbillid 55 and wbsrcentryid 66 gives 55
                // and 66.
                long comparedSrcId = contractItemId > 0 ? contractItemId : wbSrcBillId;
                long comparedSrcEntryId = contractItemId > 0 ? contractItemId : wbSrcEntryId;
                //先创建关联生成行
                DynamicObjectCollection accColl_lk = accColl.get(i).getDynamicObjectCollection("accountentry_lk");
                DynamicObject linkRow = new DynamicObject(accColl_lk.getDynamicObjectType());
                linkRow.set("seq", 1);
                linkRow.set("accountentry_lk_stableid", tableId);
                linkRow.set("accountentry_lk_sbillid", comparedSrcId);
                // Both the source bill id and the source row id in the link take comparedSrcId,
                // while the recsrcentryid field below keeps the entry id.
                linkRow.set("accountentry_lk_sid", comparedSrcId);
                accColl_lk.add(linkRow);
                //隐藏字段
                model.setValue("recsrcbillid", comparedSrcId, i);
                model.setValue("recsrcentryid", comparedSrcEntryId, i);
                model.setValue("recsrcbillno", wbSrcBillNo, i);
                //申请单币别
                model.setValue("accountcurrency", expCurrency, i);
                //汇率信息
                model.setValue("accexchangerate", expeExchangeRate, i);
                //单据金额/申请单金额
                model.setValue("orireceiveamount", expeApproveAmount, i);
                //原币金额/申请单原币金额
                model.setValue("receiveamount", expeApproveCurAmount, i);
                //扩展字段
                expToAccEntryExtendFields(expColl.get(i), i);
            }
        } else {
            // With no expense rows nothing is created and only a tip is shown.
            getView().showTipNotification(ResManager.loadKDString("请先添加费用明细。", "PublicReimBillEdit_1", "fi-er-formplugin", new Object[0]));
        }
    }

    /**
     * Empty hook, called after each account row's standard fields are set, so a subclass can fill
     * or override extra fields from the matching expense row.
     */
    protected void expToAccEntryExtendFields(DynamicObject expRow, int rowIndex) {
    }
}
