/*
 * Recomputes the scope text of every entrust reimbursement record from its scope detail rows and
 * writes it back where it differs. For each record read from the er route, queryDetail looks up
 * that record's detail rows. queryDetailOne turns each bill type id into its zh_CN name from the
 * sys route and appends only names not yet seen for the record. Changed values are collected as
 * (text, fid) pairs and applied in one batch update. Any exception marks the upgrade as failed and
 * stores the exception text.
 */
package kd.fi.er.mservice.upgrade;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 委托报销 委托范围（frentrustedscope）数据处理
 **/
public class UpgradeEntrustreimburseData implements IUpgradeService {

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");

        result.setLog("start upgrade t_er_entrustreimburse");
        try {
            List<Object[]> total = new ArrayList<>();
            DB.query(DBRoute.of("er"), "select fid,frentrustedscope from t_er_entrustreimburse;", resultSet -> {
                while (resultSet.next()) {
                    Long fid = resultSet.getLong("fid");
                    StringBuilder resultStr = new StringBuilder();
                    // resultStr is filled in place by queryDetail; a record with no detail rows
                    // leaves it empty.
                    queryDetail(resultStr, fid);

                    String frentrustedscope = resultSet.getString("frentrustedscope");
                    //拼接frentrustedscope字段需要修改的值
                    String resultL = resultStr.toString();
                    // A null stored value never equals the rebuilt text, so such records are
                    // always rewritten, even to an empty string.
                    if (frentrustedscope != null && frentrustedscope.equals(resultL)) {
                        //值一样的话不用修改
                        continue;
                    }
                    // Element order follows the update's placeholders: the new text first, then
                    // the fid.
                    Object[] res = new Object[2];
                    res[0] = resultL;
                    res[1] = fid;
                    total.add(res);
                }
                return null;
            });
            if (total.size() > 0) {
                DB.executeBatch(DBRoute.of("er"),
                        "update t_er_entrustreimburse set frentrustedscope = ? where fid = ?", total);
            }
            String success = "success";
            result.setLog(success);
            result.setSuccess(true);
        } catch (Exception e) {
            result.setSuccess(false);
            result.setErrorInfo("error:" + e);
        }

        return result;
    }

    /**
     * 查询委托范围明细
     *
     * @param resultStr 单据类型名称用;拼接 samle：考勤管理;费用申请单;差旅申请单;差旅费用标准配置表;报销平台调整表;
     * @param fid       委托单据id
     */
    public void queryDetail(StringBuilder resultStr, Long fid) {
        // 每个单据类型放入Set中，去重
        Set<String> nameSet = new HashSet<>();
        // nameSet is created per record, so duplicates are removed only within one record; for
        // example, ids naming A, B and A again produce "A;B;".
        DB.query(DBRoute.of("er"),
                "select fbasedataid from t_er_entrustreimbursescop where fid = '" + fid + "'", resultSet1 -> {
                    while (resultSet1.next()) {
                        long fbasedataid = resultSet1.getLong("fbasedataid");
                        queryDetailOne(resultStr, fbasedataid, nameSet);
                    }
                    return null;
                });
    }

    /**
     * 查询单据类型的中文名称，未出现过的追加到拼接结果中
     *
     * @param resultStr   单据类型名称拼接结果
     * @param fbasedataid 单据类型id
     * @param nameSet     已拼接的单据类型名称
     */
    public void queryDetailOne(StringBuilder resultStr, Long fbasedataid, Set<String> nameSet) {
        DB.query(DBRoute.of("sys"),
                "select l.fname  from t_er_billType e join t_er_billtype_l l on e.fid = l.fid where e.fid = '"
                        + fbasedataid + "' and l.flocaleid = 'zh_CN'", resultSet11 -> {
                    while (resultSet11.next()) {

                        // A non-empty result ends with ";", and String.split(";") discards that
                        // trailing empty piece when the text is parsed again.
                        if (!nameSet.contains(resultSet11.getString("fname"))) {
                            resultStr.append(resultSet11.getString("fname"));
                            resultStr.append(";");
                            nameSet.add(resultSet11.getString("fname"));
                        }
                    }
                    return null;
                });

    }

}
