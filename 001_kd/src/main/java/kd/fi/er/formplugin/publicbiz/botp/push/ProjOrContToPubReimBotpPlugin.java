/*
 * Carries write-off rows onto the public reimbursement bills made when project or contract bills
 * are pushed. afterGetSourceData loads the prepay bills and daily loan bills whose expense entries
 * point back to the pushed source bills and keeps them in the two array fields. afterCreateLink
 * then calls buildWfEntrys once for each kind. It maps source entry ids to target bills through
 * the link rows and uses the BOTP tracker to find the downstream rows of those source entries,
 * keeping rows in the prepay or loan entry table. For each matched entry of a bill in status G
 * with a positive balance, it appends a write-off row, then drops negative rows from any source
 * bill that also has a positive row. offEntryType is set in buildWfEntrys and read by
 * createWriteOffLoanRow, so rows can only be built after that assignment.
 */
package kd.fi.er.formplugin.publicbiz.botp.push;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterCreateLinkEventArgs;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

/**
 * 项目单或合同单下推对公报销单插件
 */
public class ProjOrContToPubReimBotpPlugin extends AbstractConvertPlugIn {

    /** 携带单据信息(预付单数据)*/
    protected DynamicObject[] prepayBills = null;

    /** 携带单据信息(分录类型): 目标单核销分录的分录类型*/
    private EntryType offEntryType;

    /** 携带单据信息(日常借款单数据)*/
    protected DynamicObject[] loanBills = null;

    /**
     * 查询预付单需要的字段
     * @return  预付单需要的字段
     */
    protected static String getPrepayBillSelectedFields(){
        // The prepay list must hold every field that createWriteOffLoanRow reads for prepay rows,
        // including billpayertype, billpayerid and wbsrcentryid, and wbsrcbillid, which
        // afterGetSourceData filters on.
        return String.join(",", new String[]{"id",
                "billno", "applier", "description", "bizdate", "billstatus", "currency",
                "costcompany", "costdept",
                "expenseentryentity.entrycostdept", "expenseentryentity.entrycostcompany","expenseentryentity.id", "expenseentryentity.expenseitem",
                "expenseentryentity.entryprojectno", "expenseentryentity.entrycontractno",
                "expenseentryentity.entrycurrency", "expenseentryentity.exchangerate",
                "expenseentryentity.orgiexpebalanceamount", "expenseentryentity.expebalanceamount",
                "expenseentryentity.wbsrcbillid", "expenseentryentity.wbsrcentryid", "expenseentryentity.expquotetype","billpayertype","billpayerid"});
    }

    /**
     *查询日常借款单需要的字段
     */
    protected static String getloanBillSelectedFields(){
        // The loan list carries sourceentryid and sourcebillid in place of the prepay wbsrc fields
        // and has no payer fields, because createWriteOffLoanRow reads payer data only for prepay
        // rows.
        return String.join(",", new String[]{"id",
                "description","currency.id",
                "billno", "applier", "bizdate", "billstatus",
                "costcompany", "costdept",
                "expenseentryentity.id",  "expenseentryentity.entrycostdept", "expenseentryentity.entrycostcompany","expenseentryentity.expenseitem",
                "expenseentryentity.entrycurrency", "expenseentryentity.exchangerate",
                "expenseentryentity.orgiexpebalanceamount", "expenseentryentity.expebalanceamount",
                "expenseentryentity.sourceentryid","expenseentryentity.sourcebillid","expenseentryentity.expquotetype"});
    }

    /**
     * Fills prepayBills and loanBills, which afterCreateLink later reads. A source bill with no
     * downstream prepay or loan entries simply contributes nothing.
     */
    @Override
    public void afterGetSourceData(AfterGetSourceDataEventArgs e) {
        //获取下推的源数据
        List<DynamicObject> selectedRows = e.getSourceRows();

        // The source bill ids are matched against wbsrcbillid on prepay entries and against
        // sourcebillid on loan entries.
        List<Object> pkLists = selectedRows.stream().map(l -> l.get("id")).collect(Collectors.toList());

        /** 根据下推源数据关联查询预付单 */
        this.prepayBills = BusinessDataServiceHelper.load("er_prepaybill", getPrepayBillSelectedFields(),
                new QFilter[] { new QFilter("expenseentryentity.wbsrcbillid", "in", pkLists)});

        /** 根据下推源数据关联查询日常借款单 */
        this.loanBills = BusinessDataServiceHelper.load("er_dailyloanbill", getloanBillSelectedFields(),
                new QFilter[]{new QFilter("expenseentryentity.sourcebillid", "in", pkLists)});

    }

    @Override
    public void afterCreateLink(AfterCreateLinkEventArgs e) {
        super.afterCreateLink(e);
        //拿到目标报销单分录
        ExtendedDataEntity[] expDataEntities = e.getTargetExtDataEntitySet().FindByEntityKey("expenseentryentity");

        // Prepay rows are appended before loan rows, so on the same target bill their seq values
        // come first.
        this.buildWfEntrysByPrepay(expDataEntities, this.prepayBills);

        buildWfEntrysByLoan(expDataEntities, this.loanBills);
    }

    /**
     * 预付单构造携带的核销单行数据
     * @param extendedDataEntities 目标报销单分录
     * @param prepayBills 源预付单列表
     */
    private void buildWfEntrysByPrepay(ExtendedDataEntity[] extendedDataEntities, DynamicObject[] prepayBills) {
        buildWfEntrys(extendedDataEntities, prepayBills, "er_prepaybill");
    }

    /**
     * 日常借款单构造携带的核销单行数据
     * @param extendedDataEntities 目标报销单分录
     * @param loanBills 源日常借款单列表
     */
    private void buildWfEntrysByLoan(ExtendedDataEntity[] extendedDataEntities, DynamicObject[] loanBills) {
        buildWfEntrys(extendedDataEntities, loanBills, "er_dailyloanbill");
    }

    /**
     * 构造携带的核销单核销行数据
     * @param extendedDataEntities 目标报销单分录
     * @param loanBills 待核销的源单据
     * @param loanBillFormId 待核销单据的表单标识
     */
    private void buildWfEntrys(ExtendedDataEntity[] extendedDataEntities, DynamicObject[] loanBills, String loanBillFormId) {
        //目标分录或待核销单据为空时不处理
        if (extendedDataEntities == null || extendedDataEntities.length < 1 || loanBills == null || loanBills.length<1){
            // With no target entries or no candidate bills, offEntryType is left unassigned and
            // nothing is added.
            return;
        }
        //获取目标单对公报销的核销区分录定义
        this.offEntryType = (EntryType) this.getTgtMainType().getAllEntities().get("writeoffmoney");

        Long targetEntryId;
        Long sourceEntryId;
        DynamicObjectCollection entries;
        //1、遍历目标报销单分录的关联行，记录源单分录Id与目标报销单的对应关系
        List<Long> sourceIds = new ArrayList<>();
        // Keyed by source entry id. If two target entries link the same source entry, the later
        // target bill overwrites the earlier one.
        Map<Long, DynamicObject> mapSourceIdToPublicBills = new HashMap<>();
        for (ExtendedDataEntity entity : extendedDataEntities) {
            entries = entity.getDataEntity().getDynamicObjectCollection("expenseentryentity_lk");
            for (DynamicObject linkRow : entries) {
                Long sourceId = linkRow.getLong("expenseentryentity_lk_sid");
                // Link rows with a null or zero source id are skipped, so they never reach the
                // tracker query.
                if (sourceId != null && sourceId.compareTo(Long.valueOf("0")) != 0){
                    sourceIds.add(sourceId);
                    // The parent of the expense entry is the reimbursement bill header, where the
                    // writeoffmoney rows are added.
                    mapSourceIdToPublicBills.put(sourceId, (DynamicObject) entity.getDataEntity().getParent());
                }
            }
        }
        //2、根据源单分录Id，查找源单分录下游的单据行
        List<BFRow> targetRows = BFTrackerServiceHelper.loadTargetRowIds(this.getSrcMainType().getName(),
                "expenseentryentity",
                sourceIds.toArray(new Long[sourceIds.size()]));

        //3、只保留待核销单据的下游行，并关联到目标报销单
        Long loanBillTableId = EntityMetadataCache.loadTableDefine(loanBillFormId, "expenseentryentity").getTableId();
        // Maps each downstream prepay or loan entry id to the reimbursement bill that should
        // receive its write-off row. The same bill can appear under several keys.
        Map<Long, DynamicObject> publicreimBillEntryRows = new TreeMap<Long, DynamicObject>();
        for (BFRow targetRow : targetRows) {
            // Downstream rows are returned for every target entity, so rows outside the prepay or
            // loan expense entry table are skipped by table id.
            if (loanBillTableId.compareTo(targetRow.getId().getTableId()) != 0){
                continue;
            }
            //源单分录id关联报销单
            sourceEntryId = targetRow.getSId().getEntryId();
            // The row's source entry id links the downstream entry back to the reimbursement bill
            // recorded in step 1. A source entry without a target bill is skipped.
            DynamicObject publicReimBill = mapSourceIdToPublicBills.get(sourceEntryId);
            if (publicReimBill == null){
                continue;
            }
            targetEntryId = targetRow.getId().getEntryId();
            publicreimBillEntryRows.put(targetEntryId, publicReimBill);
        }
        //根据待核销单据分录构造核销行
        for (DynamicObject srcBill : loanBills) {
            //只携带单据状态为G的单据
            String billstatus = srcBill.getString("billstatus");
            // Bills in any status other than "G" contribute no write-off rows, even if their
            // entries were matched above.
            if("G".equals(billstatus)){
                //遍历分录
                DynamicObjectCollection loanBillEntrys = srcBill.getDynamicObjectCollection("expenseentryentity");
                for (DynamicObject loanBillEntry : loanBillEntrys) {
                    //分录关联报销单
                    Long srcOfTgtBillExpenseId = (Long) loanBillEntry.getPkValue();
                    DynamicObject publicReimburseBill = publicreimBillEntryRows.get(srcOfTgtBillExpenseId);
                    if (publicReimburseBill == null){
                        continue;
                    }
                    //只携带有余额的分录
                    BigDecimal iexpebalanceAmount=loanBillEntry.getBigDecimal("orgiexpebalanceamount");
                    // Example: a balance of 100 yields a row with accloanamount 100, while a zero,
                    // negative or null balance adds nothing.
                    if(iexpebalanceAmount!=null&&iexpebalanceAmount.compareTo(BigDecimal.ZERO)>0) {
                        DynamicObjectCollection offRows = publicReimburseBill.getDynamicObjectCollection("writeoffmoney");
                        DynamicObject offRow = createWriteOffLoanRow(loanBillEntry, loanBillTableId, loanBillFormId);
                        // Numbering continues from the current row count, so a bill that already
                        // has 2 write-off rows receives seq 3.
                        offRow.set("seq", offRows.size() + 1);
                        offRows.add(offRow);
                    }
                }
            }
        }

        //清除同源单的正负核销行
        this.clearDrawOffRows(publicreimBillEntryRows);
    }

    private DynamicObject createWriteOffLoanRow(DynamicObject loanBillEntry, Long loanBillTableId, String entityName) {
        // Built from offEntryType, which buildWfEntrys must have assigned before this call.
        DynamicObject entryRow = new DynamicObject(this.offEntryType);
        DynamicObject loanBill = (DynamicObject) loanBillEntry.getParent();
        String billno =  loanBill.getString("billno");
        //源分录承担部门,承担公司
        DynamicObject sourceentrycostdept = loanBillEntry.getDynamicObject("entrycostdept");
        DynamicObject sourceentrycostcompany = loanBillEntry.getDynamicObject("entrycostcompany");
        String applierName = loanBill.getDynamicObject("applier").getString("name");
        Date projApplyDate = loanBill.getDate("bizdate");
        String projDescription = loanBill.getString("description");
        // 源单分录币别作为本次币别
        DynamicObject projCurrency = loanBillEntry.getDynamicObject("entrycurrency");
        // 源单分录费用类型
        DynamicObject projExpenseitem = loanBillEntry.getDynamicObject("expenseitem");
        // 取汇率字段
        BigDecimal exchangerate = loanBillEntry.getBigDecimal("exchangerate");
        // 取源单分录结算币别的余额
        BigDecimal orgiExpeBalanceAmount = loanBillEntry.getBigDecimal("orgiexpebalanceamount");
        // 取源单分录本币的余额
        BigDecimal curExpeBalanceAmount =loanBillEntry.getBigDecimal("expebalanceamount");
        // 取源单分录报价类型
        String expquotetype = loanBillEntry.getString("expquotetype");
        //源单分录的来源分录id
        long wbsrcentryid = 0;
        //区分预付单与日常借款单
        if (entityName.equalsIgnoreCase("er_dailyloanbill")){
            // Daily loan entries keep their upstream entry id in sourceentryid and prepay entries
            // keep it in wbsrcentryid. Either value ends up in srcofsrcentryid.
            wbsrcentryid = loanBillEntry.getLong("sourceentryid");
            entryRow.set("srcbilltype", "er_dailyloanbill");
        }else {
            wbsrcentryid = loanBillEntry.getLong("wbsrcentryid");
            entryRow.set("srcbilltype", "er_prepaybill");
            //源单的付款方类型
            String headwltype=loanBill.getString("billpayertype");
            //源单的付款方单位
            DynamicObject headwlunit=loanBill.getDynamicObject("billpayerid");
            // Only prepay rows copy the payer type and payer unit from the prepay bill header.
            entryRow.set("srcentrywltype",headwltype);
            entryRow.set("srcentrywlunit",headwlunit);
        }
        entryRow.set("sourceentrycostdept",sourceentrycostdept);
        entryRow.set("sourceentrycostcompany",sourceentrycostcompany);
        entryRow.set("loanbillnov1", billno);
        entryRow.set("loanperson", applierName);
        entryRow.set("loanapplydatev1", projApplyDate);
        entryRow.set("loandescriptionv1", projDescription);
        //****投影字段源单本次币别****
        entryRow.set("loancurrency", projCurrency);
        //****投影字段源单汇率****
        entryRow.set("loanexchangerate", exchangerate);
        //****投影字段源单余额****
        entryRow.set("loanamount", orgiExpeBalanceAmount);
        //****投影字段源单本币余额****
        entryRow.set("currloanamount", curExpeBalanceAmount);
        //****投影字段本次核销金额****
        entryRow.set("accloanamount", orgiExpeBalanceAmount);
        //****投影字段本次核销本币****
        entryRow.set("curraccloanamount", curExpeBalanceAmount);
        entryRow.set("sourcebillid", loanBill.getPkValue());
        entryRow.set("sourceentryid", loanBillEntry.getPkValue());
        // A sourcesign of 1 marks the row as positive. clearDrawOffRows treats rows whose
        // sourcesign reads as false as the negative rows.
        entryRow.set("sourcesign", Integer.valueOf(1));
        //****投影字段源单分录的费用类型****
        entryRow.set("sourceexpenseitem", projExpenseitem);
        entryRow.set("srcofsrcentryid", Long.valueOf(wbsrcentryid));
        entryRow.set("writeoffquotetype", expquotetype);
        // 构造核销行到源单分录的关联行
        DynamicObjectCollection offLinkRows = entryRow.getDynamicObjectCollection("writeoffmoney_lk");
        // The link row points the write-off row back to the loan or prepay entry by table id, bill
        // id and entry id, so the platform can trace it upstream.
        DynamicObject offLinkRow = new DynamicObject(offLinkRows.getDynamicObjectType());
        offLinkRow.set("seq", Integer.valueOf(1));
        offLinkRow.set("writeoffmoney_lk_stableid", loanBillTableId);
        offLinkRow.set("writeoffmoney_lk_sbillid", loanBill.getPkValue());
        offLinkRow.set("writeoffmoney_lk_sid", loanBillEntry.getPkValue());
        offLinkRows.add(offLinkRow);

        return entryRow;
    }

    /**
     * 清除同源单的正负核销行
     * @param reimburseBillEntryRows 源单分录id与报销单的对应关系
     */
    protected void clearDrawOffRows(Map<Long, DynamicObject> reimburseBillEntryRows) {
        // values() can hold the same bill several times. Repeating the cleanup on a bill has no
        // further effect once its paired negative rows are removed.
        Collection<DynamicObject> reimburseBills = reimburseBillEntryRows.values();
        ArrayListMultimap drawBills = ArrayListMultimap.create();
        Multimap pushBills = ArrayListMultimap.create();

        for (DynamicObject reimburseBill : reimburseBills) {
            // The two multimaps are reused for each bill, so they are cleared to stop one bill's
            // rows from affecting the next.
            drawBills.clear();
            pushBills.clear();
            DynamicObjectCollection offRows = reimburseBill.getDynamicObjectCollection("writeoffmoney");
            Iterator<DynamicObject> iterator = offRows.iterator();

            while(iterator.hasNext()) {
                DynamicObject next = iterator.next();
                if (!next.getBoolean("sourcesign")) {
                    drawBills.put(next.getString("sourcebillid"), next);
                } else {
                    pushBills.put(next.getString("sourcebillid"), next);
                }
            }

            // retainAll on the key view also removes keys from drawBills. drawSet ends up holding
            // the source bill ids that have both negative and positive rows.
            Set<String> drawSet = drawBills.keySet();
            Set<String> pushSet = pushBills.keySet();
            drawSet.retainAll(pushSet);

            iterator = offRows.iterator();
            while(iterator.hasNext()) {
                DynamicObject next = iterator.next();
                // Example: rows (source 5, negative), (source 5, positive) and (source 7,
                // negative) give drawSet {5}. Only the source 5 negative row is removed, and the
                // source 7 negative row stays.
                if (drawSet.contains(next.getString("sourcebillid"))) {
                    if (!next.getBoolean("sourcesign")) {
                        iterator.remove();
                    }
                }
            }
        }
    }
}
