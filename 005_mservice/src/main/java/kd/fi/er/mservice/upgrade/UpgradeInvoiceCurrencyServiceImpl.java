/*
 * Sets the invoice currency of unassigned invoice rows to the id of an enabled currency found by
 * its name. The currency is looked up on the sys route and the first row with a non-zero id is
 * taken; if there is none, only a log line is written. Otherwise that id is written into
 * finvoicecurrencyid in four invoice tables on the er route. Only rows whose value is 0 are
 * changed, so rows that already have a currency are left alone.
 */
package kd.fi.er.mservice.upgrade;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 执行sql后运行服务
 */
public class UpgradeInvoiceCurrencyServiceImpl implements IUpgradeService {


    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        String log = "";
        result.setEl("warning");
        // 1.查询币别
        log += " 1.开始发票币别历史数据升级...";
        String queryRmbIdSQL = "SELECT a.fid,a.fnumber,a.fenable,b.fname FROM T_BD_Currency as a left join t_bd_currency_l as b on a.fid = b.fid WHERE b.fname = '人民币' and a.fenable = '1'";
        Long fId = null;
        DataSet ds = DB.queryDataSet(this.getClass().getName(), DBRoute.of("sys"), queryRmbIdSQL);
        try {
            // Rows with a null or zero id fall into the empty branch, and the loop stops at the
            // first usable id.
            for (Row row : ds) {
                fId = row.getLong("fid");
                if (fId == null || fId == 0) {
                } else {
                    break;
                }
            }
        } finally {
            // The DataSet is closed in finally, so it is released even if reading a row throws.
            if (ds != null) {
                ds.close();
            }
        }
        if (fId == null || fId == 0) {
            log += " 2.未查询到可用发票币别...";
            result.setLog(log);
        } else {
            String updateDaily = "UPDATE t_er_invoiceinfo SET finvoicecurrencyid = %s WHERE finvoicecurrencyid = 0";
            String updatePublic = "UPDATE t_er_pubreiminvoiceinfo SET finvoicecurrencyid = %s WHERE finvoicecurrencyid = 0";
            String updatePay = "UPDATE t_er_invoiceinfocp SET finvoicecurrencyid = %s WHERE finvoicecurrencyid = 0";
            String updatePool = "UPDATE t_er_invoicepoolinfo SET finvoicecurrencyid = %s WHERE finvoicecurrencyid = 0";

            // The Long id is inserted through %s; for id 12 the statement becomes "UPDATE
            // t_er_invoiceinfo SET finvoicecurrencyid = 12 WHERE finvoicecurrencyid = 0".
            String formatDailySql = String.format(updateDaily, fId);
            String formatPublicSql = String.format(updatePublic, fId);
            String formatPaySql = String.format(updatePay, fId);
            String formatPoolSql = String.format(updatePool, fId);

            log += " 2." + formatDailySql + "," + formatPublicSql + "," + formatPaySql + "," + formatPoolSql + "...";

            DB.execute(DBRoute.of("er"), formatDailySql);
            DB.execute(DBRoute.of("er"), formatPublicSql);
            DB.execute(DBRoute.of("er"), formatPaySql);
            DB.execute(DBRoute.of("er"), formatPoolSql);
            log += "3.发票币别升级完成,币别id为" + fId;
            result.setLog(log);
        }
        return result;
    }

}
