/*
 * Submits travel reimbursement bills for overdue orders and records a per-order outcome for a
 * summary log. Callers add AutoSubmitEntry objects, then call submit. Entries that already have a
 * reimbursement bill get that bill submitted. Entries that have only a request bill are pushed to
 * new reimbursement bills via the autoreimburse operation; those bills are then found by their
 * source id and submitted too. handleOperationResult writes each operation's outcome back into the
 * shared entry list, and getLog renders a title plus one tab-separated row per entry.
 */
package kd.fi.er.business.trip.overtime;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.entity.validate.ValidateResultCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

public class AutoSubmit {
    /**
     * Passed as the algorithm key for DB.queryDataSet in queryNewReimBill.
     */
    private static final String ALGO = "kd.fi.er.business.trip.overtime.AutoSubmit";
    private static Log logger = LogFactory.getLog(AutoSubmit.class);

    /**
     * Every step reads and updates this list; an entry's status ends as the outcome of the last
     * operation that touched its pk.
     */
    private List<AutoSubmitEntry> entries = new ArrayList<>();

    /**
     * Entries are matched later by request or reimbursement pk; the orders of one request share
     * its pks, and every entry of a pk gets the status and messages.
     */
    void addEntry(AutoSubmitEntry entry) {
        entries.add(entry);
    }

    /**
     * Returns two strings: a count title and a detail block, whose header and entry rows are
     * joined with the CR_FLAG placeholder instead of a real line break. Example: 5 entries with 2
     * having status other than 0 give total 5, failed 2, succeeded 3.
     */
    String[] getLog() {
        int totalCount = entries.size();

        List<AutoSubmitEntry> fails = entries.stream().filter(v -> v.getStatus() != 0).collect(Collectors.toList());
        int failCount = fails.size();
        String title = String.format(ResManager.loadKDString("【超期自动提交】总共%1$s条订单，提交失败%2$s条，成功%3$s条","AutoSubmit_7","fi-er-business", new Object[0]), totalCount, failCount, totalCount - failCount);
        
        List<String> detailLst = new ArrayList<>();
        // The column order here matches the order of AutoSubmitEntry.getLog: order, request
        // number, reimbursement number, status, messages.
        String detal_meta = OvertimeUtil.join(new String[]{
        		ResManager.loadKDString("订单号","AutoSubmit_1","fi-er-business", new Object[0]),
        		ResManager.loadKDString("申请单号","AutoSubmit_2","fi-er-business", new Object[0]),
        		ResManager.loadKDString("报销单号","AutoSubmit_3","fi-er-business", new Object[0]),
        		ResManager.loadKDString("状态","AutoSubmit_4","fi-er-business", new Object[0]),
        		ResManager.loadKDString("信息","AutoSubmit_5","fi-er-business", new Object[0])}, OvertimeUtil.TAB);
        detailLst.add(detal_meta);

        detailLst.addAll(entries.stream().map(v -> OvertimeUtil.join(v.getLog(), OvertimeUtil.TAB)).collect(Collectors.toList()));

        return new String[]{
                title,
                OvertimeUtil.join(detailLst, OvertimeUtil.CR_FLAG)
        };
    }

    public void submit() {
        try {
            // Entries without a positive request pk are left out of every step, so they keep the
            // entry's default status 1 (failed). The rest are split by whether a reimbursement pk
            // is already set.
            Map<Boolean, List<AutoSubmitEntry>> has_orNo_reim = entries.stream().filter(v -> v.getReqBillPk() > 0).collect(Collectors.partitioningBy(v -> v.getReimBillPk() > 0));

            Set<Long> reimPks_exist = has_orNo_reim.get(Boolean.TRUE).stream().map(v -> v.getReimBillPk()).collect(Collectors.toSet());
            logger.info("提交已存在的报销单");
            logger.info("报销单PK：" + OvertimeUtil.join(reimPks_exist));
            // Submitting existing bills comes first; the pushed bills are submitted only after the
            // query below has found their pks.
            submitReimBill(reimPks_exist);

            logger.info("未曾下推报销单的，生成报销单");
            Set<Long> reqBillPks = has_orNo_reim.get(Boolean.FALSE).stream().map(v -> v.getReqBillPk()).collect(Collectors.toSet());
            logger.info("申请单PK：" + OvertimeUtil.join(reqBillPks));
            pushReimBill(reqBillPks);

            logger.info("将新下推的报销单查出来");
            // This must run after pushReimBill, because the query finds bills through their source
            // request id, which exists only once the push has created them.
            Set<Long> reimPks_new = queryNewReimBill(reqBillPks);
            logger.info("提交新下推的报销单");
            logger.info("报销单PK：" + OvertimeUtil.join(reimPks_new));
            submitReimBill(reimPks_new);
        }
        catch (Exception ex) {
            // Any exception ends the remaining steps; entries not yet updated keep their current
            // status, which by default counts as failed.
            logger.error("自动提交过程中出现错误", ex);
        }
    }

    /**
     * Fills in the reimbursement number and pk on the entries of each pushed request. It returns
     * the reimbursement pks to submit.
     */
    private Set<Long> queryNewReimBill(Set<Long> reqBillPks) {
        Set<Long> reimPks_new = new HashSet<>();
        // An empty set returns before the SQL is built, since "in ()" would not be a valid query.
        if (reqBillPks.size() <= 0)
            return reimPks_new;

        // The pks are Longs, so the joined list contains only digits and commas, e.g. {101, 102}
        // gives "in (101,102)".
        String sql = "select fBillNo, fid, fSourceBillId from t_er_reimbursebill where fSourceBillId in (" + OvertimeUtil.join(reqBillPks, ",") + ")";
        try (
                DataSet ds = DB.queryDataSet(ALGO, DBRoute.of("er"), sql);
        ) {
            for (Row row : ds) {
                String reimBillNo = row.getString("fBillNo");
                long reimBillId = row.getLong("fid");
                long reqBillId = row.getLong("fSourceBillId");

                // If several bills share one source request, each row overwrites the entries, so the
                // entries keep the last bill read while every pk is still submitted.
                entries.stream().filter(v -> v.getReqBillPk() == reqBillId).forEach(entry -> {
                    entry.setReimBillNo(reimBillNo);
                    entry.setReimBillPk(reimBillId);
                    reimPks_new.add(reimBillId);
                });
            }
        }

        return reimPks_new;
    }

    /**
     * Submits all given bills in one operation. Per-bill outcomes are matched back to entries by
     * reimbursement pk.
     */
    private void submitReimBill(Set<Long> reimPks) {
        Object[] reimPkArr = reimPks.toArray();
        DynamicObject[] reimBills = BusinessDataServiceHelper.load(reimPkArr, EntityMetadataCache.getDataEntityType("er_tripreimbursebill"));
        OperationResult submitResult = OperationServiceHelper.executeOperate("submit", "er_tripreimbursebill", reimBills, OperateOption.create());
        handleOperationResult(false, submitResult);
    }

    /**
     * Pushes each request on its own, so an exception in one push marks only that request's
     * entries as failed, and the loop continues with the next request.
     */
    private void pushReimBill(Set<Long> reqBillPks) {
        Object[] reqPkArr = reqBillPks.toArray();
        DynamicObject[] reqBills = BusinessDataServiceHelper.load(reqPkArr, EntityMetadataCache.getDataEntityType("er_tripreqbill"));
        for (DynamicObject reqBill : reqBills) {
            try {
                //下推差旅报销单
                OperationResult toReimObjectResult = OperationServiceHelper.executeOperate("autoreimburse", "er_tripreqbill", new DynamicObject[]{reqBill}, OperateOption.create());
                handleOperationResult(true, toReimObjectResult);
            }
            catch (Exception ex) {
                entries.stream().filter(v -> matchReqBill(v, reqBill.getLong("id"))).forEach(autoSubmitEntry -> {
                    autoSubmitEntry.setStatus(1);
                    autoSubmitEntry.getErrMsgs().add(String.format(ResManager.loadKDString("调用BOTP下推差旅报销单失败: %s","AutoSubmit_8","fi-er-business", new Object[0]), ex));
                    logger.error("调用BOTP下推差旅报销单失败，申请单号：" + autoSubmitEntry.getReqBillNo(), ex);
                });
            }
        }
    }

    /**
     * isCreate selects the key used to match an outcome: request pk for a push, reimbursement pk
     * for a submit.
     */
    private void handleOperationResult(boolean isCreate, OperationResult opResult) {
        if (!opResult.isSuccess()){
            ValidateResultCollection validateResults = opResult.getValidateResult();
            if (validateResults != null && validateResults.errorSize() > 0) {
                List<ValidateResult> validateErrors = validateResults.getValidateErrors();
                for (ValidateResult validateResult : validateErrors) {
                    List<OperateErrorInfo> allErrorInfo = validateResult.getAllErrorInfo();

                    for (OperateErrorInfo operateErrorInfo : allErrorInfo) {
                        // Errors without a pk cannot be tied to an entry, so they are not recorded
                        // on any entry.
                        if (operateErrorInfo.getPkValue() == null)
                            continue;

                        long pk = Long.parseLong(operateErrorInfo.getPkValue().toString());
                        entries.stream().filter(v -> isCreate ? matchReqBill(v, pk) : matchReimBill(v, pk)).forEach(autoSubmitEntry -> {
                            autoSubmitEntry.setStatus(1);
                            autoSubmitEntry.getErrMsgs().add(operateErrorInfo.getMessage());
                        });
                    }
                }
            }
        }

        // Success pks are applied after the errors, so a pk listed in both ends with status 0.
        List<Object> successPkIds = opResult.getSuccessPkIds();
        for (Object opk : successPkIds) {
            long pk = (long) opk;
            entries.stream().filter(v -> isCreate ? matchReqBill(v, pk) : matchReimBill(v, pk)).forEach(v -> v.setStatus(0));
        }
    }

    private boolean matchReqBill(AutoSubmitEntry entry, long reqBillPk) {
        return entry.getReqBillPk() == reqBillPk;
    }

    private boolean matchReimBill(AutoSubmitEntry entry, long reimBillPk) {
        return entry.getReimBillPk() == reimBillPk;
    }

    @Override
    public String toString() {
        // Joins the title and detail block with the platform line separator; the detail rows still
        // use CR_FLAG.
        return OvertimeUtil.join(getLog(), OvertimeUtil.CR);
    }

}
