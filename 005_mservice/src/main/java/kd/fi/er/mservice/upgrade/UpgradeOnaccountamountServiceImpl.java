/*
 * Recomputes the on-account amount of public reimbursement bills. Payee rows with fispaynow '0'
 * are summed per bill id, and each sum is written to the bill with the same fid in one batch
 * update.
 */
package kd.fi.er.mservice.upgrade;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 旧单据挂账金额清洗
 * 1.按单据汇总非即付收款信息的金额
 * 2.更新对公报销单的挂账金额
 */
public class UpgradeOnaccountamountServiceImpl  implements IUpgradeService{

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        result.setLog("upgrade invoicecfg");

        // Bills with no such payee rows are absent from the result and keep their current
        // fonaccountamount.
        DB.query(DBRoute.of("er"), "select   t.fid ,sum(t.famount) famount  from  t_er_pubreimaccinfo t" +
                "   where  t.fispaynow = '0'  group by  t.fid", new ResultSetHandler() {
            @Override
            public Object handle(ResultSet resultSet) throws Exception {
                int i =1;
                List<Object[]> updateList = new LinkedList<>();
                String updateSql = "UPDATE t_er_pubreimbill SET fonaccountamount =? where fid= ? ";
                while (resultSet.next()){
                    Long billid = resultSet.getLong("fid");
                    BigDecimal  famount =  resultSet.getBigDecimal("famount");
                    // The parameter order follows the placeholders: the amount first, then the
                    // fid.
                    updateList.add(new Object[]{famount,billid});
                    // i counts rows for the log text only.
                    result.setLog(String.format("插入 第  %d 条数据 ：fid : %d",i++ , billid));
                }
                // An empty result sends no update.
                if(!updateList.isEmpty()){
                    DB.executeBatch(DBRoute.of("er"),updateSql,updateList );
                }
                return null;
            }
        });
        result.setLog("remove Er Cache");

        return result;
    }
}
