/*
 * Recomputes the stored current price as price times exchange rate for each row of three expense
 * detail tables. dataHandle streams one table's FDetailID, Fprice and Fexchangerate and buffers
 * the rows in batches of MAX_SIZE. For each full batch it computes the products and issues one
 * batch update keyed by FDetailID, and a final partial batch is flushed after the loop. Tables are
 * processed one after another in the order given in afterExecuteSqlWithResult, and progress lines
 * go to the shared UpgradeResult.
 */
package kd.fi.er.mservice.upgrade;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class UpgradeFcurpriceHistoryServiceImpl implements IUpgradeService {

    /**
     * Rows per batch update; it also sizes both buffer lists so a full batch fits without the
     * lists growing.
     */
    private final static int MAX_SIZE = 1000;

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver,
            String iteration,
            String dbKey,
            String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setLog("start update fcurprice");
        dataHandle("t_er_expensedetail", result);
        dataHandle("t_er_pubreimexpdet", result);
        dataHandle("T_ER_ReimburseEntry", result);
        result.setLog("update fcurprice success !");
        return result;
    }

    private void dataHandle(String tableName, UpgradeResult result) {
        result.setLog("start update fcurprice for " + tableName + "... ");
        DBRoute er = DBRoute.of("er");

        //查询历史数据
        DB.query(er, "select  FDetailID, Fprice, Fexchangerate from " + tableName,
                new ResultSetHandler<Object>() {
                    @Override
                    public Object handle(ResultSet resultSet) throws Exception {
                        List<Object[]> queryObjs = new ArrayList<>(MAX_SIZE);
                        List<Object[]> updateObjs = new ArrayList<>(MAX_SIZE);

                        while (resultSet.next()) {
                            // Slot order is id, price, rate, and the update loops read the values
                            // back by these positions.
                            Object[] queryObj = new Object[3];
                            queryObj[0] = resultSet.getLong("FDetailID");
                            queryObj[1] = resultSet.getBigDecimal("Fprice");
                            queryObj[2] = resultSet.getBigDecimal("Fexchangerate");
                            queryObjs.add(queryObj);

                            //分批属性 fcurprice = fexchangerate * fprice
                            if (queryObjs.size() == MAX_SIZE) {
                                for (Object[] qObj : queryObjs) {
                                    Object[] updateObj = new Object[2];
                                    // BigDecimal multiply keeps full precision, with a scale equal
                                    // to the sum of both scales; for example, 12.50 times 7.1
                                    // gives 88.750.
                                    updateObj[0] = ((BigDecimal) qObj[1]).multiply(
                                            (BigDecimal) qObj[2]);
                                    updateObj[1] = qObj[0];
                                    updateObjs.add(updateObj);
                                }

                                DB.executeBatch(er,
                                        "update " + tableName + " set Fcurprice = ? where FDetailID = ?",
                                        updateObjs);
                                result.setLog("update " + MAX_SIZE + " record...");
                                // Both lists are cleared after every flush so the next batch
                                // starts empty; without this, updateObjs would resend earlier
                                // rows.
                                queryObjs.clear();
                                updateObjs.clear();
                            }

                        }

                        //再处理不足批次数据
                        if (!queryObjs.isEmpty()) {
                            // Example: 2500 rows flush two full batches of 1000 inside the loop
                            // and the remaining 500 here; with exactly 2000 rows the buffer is
                            // empty and this block does not run.
                            for (Object[] qObj : queryObjs) {
                                Object[] updateObj = new Object[2];
                                updateObj[0] = ((BigDecimal) qObj[1]).multiply(
                                        (BigDecimal) qObj[2]);
                                updateObj[1] = qObj[0];
                                updateObjs.add(updateObj);
                            }

                            DB.executeBatch(er,
                                    "update " + tableName + " set Fcurprice = ? where FDetailID = ?",
                                    updateObjs);
                            result.setLog("update " + queryObjs.size() + " record...");
                        }
                        return null;
                    }
                });
        result.setLog(tableName + " update fcurprice success !");

    }
}
