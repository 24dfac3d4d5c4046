/*
 * Back-fills payment request bills from data linked through their entry table, in two passes on
 * the er route. The first pass reads each public reimbursement bill referenced as a source by some
 * entry and copies its bill number, approved amount and on-account amount onto every payment
 * request bill that has an entry from that source. The second pass sums each payment request
 * bill's entry amounts and writes the totals onto the bill. Each pass reads all rows before
 * sending one batch update, logging every row, and the total time is logged at the end.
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

public class UpgradeApplypayamountServiceImpl implements IUpgradeService {

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        result.setLog("开始付款申请单历史数据");
        Long start = System.currentTimeMillis();

        // Sources of 0 are excluded, and the group by yields each source bill once.
        String sql = "select a.fid, a.fbillno,a.fapproveamount,a.fonaccountamount from  t_er_pubreimbill a where a.fid in (select t.fsourcebillid  from  t_er_applypaybillrecentry t where t.fsourcebillid <> 0 group by t.fsourcebillid)";

        DB.query(DBRoute.of("er"), sql, new ResultSetHandler() {
            @Override
            public Object handle(ResultSet resultSet) throws Exception {
                int i=1;
                List<Object[]> updateList = new LinkedList<>();
                String updateSql= "update t_er_applypaybill  set fpublicreimbillno = ? ,freimburseamount = ? , fonaccountamount = ?,fpubnotpayamount = ? where  fid in (select a.fid from  t_er_applypaybillrecentry  a where a.fsourcebillid =?  group by a.fid) ";
                while (resultSet.next()){
                    Long billid= resultSet.getLong("fid");
                    String fbillno= resultSet.getString("fbillno");
                    BigDecimal fapproveamount= resultSet.getBigDecimal("fapproveamount");
                    BigDecimal fonaccountamount= resultSet.getBigDecimal("fonaccountamount");
                    // Parameters follow the update's placeholders: the on-account amount is
                    // written to both fonaccountamount and fpubnotpayamount, and billid picks the
                    // payment request bills through their entries.
                    updateList.add(new Object[]{fbillno,fapproveamount, fonaccountamount,fonaccountamount, billid });
                    result.setLog(String.format("更新 第  %d 条数据 ：fid : %s", i++ , fbillno));
                }
                // The batch is sent only when at least one source bill was read.
                if( !updateList.isEmpty() ){
                    DB.executeBatch(DBRoute.of("er"), updateSql , updateList);
                }
                return null;
            }
        });

        // Runs after the first pass has finished; for a bill with entry amounts of 100 and 50,
        // floanamount becomes 150.
        String sql2 = " select a.fid, sum(a.FAmount) famount, sum(a.faccapprovecurramount) faccapprovecurramount from t_er_applypaybillrecentry a  group by a.fid";
        DB.query(DBRoute.of("er"), sql2, new ResultSetHandler() {
            @Override
            public Object handle(ResultSet resultSet) throws Exception {
                int i=1;
                List<Object[]> updateList = new LinkedList<>();
                String updateSql= "update t_er_applypaybill  set floanamount = ? ,FApproveAmount = ? where  fid = ? ";
                while (resultSet.next()){
                    Long billid= resultSet.getLong("fid");
                    BigDecimal famount= resultSet.getBigDecimal("famount");
                    // The summed entry amount goes to floanamount, the summed approved local
                    // amount to FApproveAmount.
                    updateList.add(new Object[]{famount,resultSet.getBigDecimal("faccapprovecurramount"),  billid });
                    result.setLog(String.format("更新 第  %d 条数据 ：fid : %s", i++ , billid));
                }
                if( !updateList.isEmpty() ){
                    DB.executeBatch(DBRoute.of("er"), updateSql , updateList);
                }
                return null;
            }
        });
        Long invoiceInfoEnd = System.currentTimeMillis();
        result.setLog("付款申请单数据升级完毕,升级时长为:"+(invoiceInfoEnd-start));

        return result;
    }

}
