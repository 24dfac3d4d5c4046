/*
 * Sets the invoice currency on each invoice-detail row to the currency of its reimbursement bill.
 * One join query on the er database pairs T_ER_INVOICEINFO rows with the bill that has the same
 * FID. The handler buffers a currency and FID pair for each joined row, and one batch update
 * writes them back to T_ER_INVOICEINFO.
 */
package kd.fi.er.mservice.upgrade;

import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 类InoviceCurrencyUpgrade
 * 描述 数据升级，发票明细币别默认为单据币别
 */
public class InoviceCurrencyUpgrade implements IUpgradeService {
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName){
        UpgradeResult result = new UpgradeResult();
        result.setLog("开始更新发票明细分录的发票币别字段");
        // Because of the inner join, invoice rows with no matching bill produce no row and keep
        // their current currency.
        String erSelectSql = "SELECT B.FCURRENCYID BILLCURRENCYID, B.FID BILLID"
                + " FROM T_ER_INVOICEINFO AS A INNER JOIN T_ER_REIMBURSEBILL AS B"
                 + " ON A.FID=B.FID";
        DB.query(DBRoute.of("er"),erSelectSql, new ResultSetHandler() {
            @Override
            public Object handle(ResultSet resultSet) throws Exception {
                int i =1;
                List<Object[]> updateList = new LinkedList<>();
                String updateSql = "UPDATE T_ER_INVOICEINFO SET FINVOICECURRENCYID = ? WHERE FID = ?";
                while (resultSet.next()){
                    // getLong returns 0 for SQL NULL, so a bill with no currency leads to 0 being
                    // written rather than null.
                    Long billid = resultSet.getLong("BILLID");
                    Long billCurrencyId = resultSet.getLong("BILLCURRENCYID");

                    // The pair follows the UPDATE parameter order: currency first, then FID.
                    updateList.add(new Object[] {billCurrencyId,billid});
                    result.setLog(String.format("插入 第  %d 条数据 ：fid : ",
                            i++, billid));
                }
                // The batch runs only when at least one joined row was read.
                if(!updateList.isEmpty()){
                    DB.executeBatch(DBRoute.of("er"), updateSql, updateList);
                }
                return null;
            }
        });

        result.setLog("发票明细分录的发票币别字段，历史数据升级更新成功");
        return result;
    }
}
