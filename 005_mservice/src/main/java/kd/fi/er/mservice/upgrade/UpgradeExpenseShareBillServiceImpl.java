/*
 * Sets the share company of each expense share bill to the cost company of that bill's detail row
 * with the lowest sequence number. A join against the per-bill minimum fseq picks that row. The
 * (company id, bill id) pairs are applied in one batch update on the er route, and the log reports
 * the count and the elapsed time in nanoseconds.
 */
package kd.fi.er.mservice.upgrade;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 费用分摊单-费用分摊公司-T_ER_ExpenseShareBill
 */
public class UpgradeExpenseShareBillServiceImpl implements IUpgradeService {

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();

        result.setLog("费用分摊单-费用分摊公司-历史数据升级开始");

        long start = System.nanoTime();

        StringBuilder sb = new StringBuilder();
        sb.append("select a.fid, a.fentrycostcompanyid from t_er_expensesharedetail as a ");
        // Example: bill 7 with detail rows fseq 1 (company 10) and fseq 2 (company 20) matches
        // only the fseq 1 row, so bill 7 gets company 10.
        sb.append("join (select fid, min(fseq) as fseq from t_er_expensesharedetail group by fid) as b ");
        sb.append("on a.fid = b.fid and a.fseq = b.fseq ");
        sb.append(";");
        String select = sb.toString();
        DB.query(DBRoute.of("er"), select, resultSet -> {
            // The fetch size only sizes the initial list; it does not limit how many rows are
            // read.
            List<Object[]> list = Lists.newArrayListWithExpectedSize(resultSet.getFetchSize());
            while (resultSet.next()) {
                Long billId = resultSet.getLong("fid");
                Long companyId = resultSet.getLong("fentrycostcompanyid");
                list.add(new Object[]{companyId, billId});
            }
            if (!list.isEmpty()) {
                String updateSql = "update t_er_expensesharebill set fsharecompanyid = ? where fid = ?";
                DB.executeBatch(DBRoute.of("er"), updateSql, list);
                result.setLog(String.format("费用分摊单-费用分摊公司-历史数据共升级： %1$s 条，耗时： %2$s", list.size(), System.nanoTime() - start));
            } else {
                result.setLog(String.format("费用分摊单-费用分摊公司-历史数据升级：0 条，耗时： %1$s", System.nanoTime() - start));
            }

            return null;
        });

        return result;
    }
}
