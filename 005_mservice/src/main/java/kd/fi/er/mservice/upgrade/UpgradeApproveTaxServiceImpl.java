/*
 * Recomputes three amounts on each expense share wait entry from its share bill's summed share
 * rate. One joined query on the er route yields one row per share bill and wait entry, and each
 * row is computed and updated on its own. A failure on one row marks the result failed and records
 * the error while the loop goes on with the next row; errors outside the loop, such as a failing
 * query, are caught the same way.
 */
package kd.fi.er.mservice.upgrade;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.fi.er.business.utils.AmountUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 处理分摊分录 本次待摊核定税额 这个字段
 */
public class UpgradeApproveTaxServiceImpl implements IUpgradeService {

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {

        UpgradeResult result = new UpgradeResult();
        try {
            DBRoute er = DBRoute.of("er");
            DB.query(er, "select sharebill.fid,fsumsharerate,FCurrencyID,wait.FDetailID,wait.fexchangerate,wait.fquotetype,wait.fapprovetax,wait.fthisapproveamount from t_er_expensesharebill sharebill left join t_er_expensesharewait wait on sharebill.fid = wait.fid", resultSet -> {
                while (resultSet.next()) {
                    try {
                        handleThisApproveTax(resultSet, result);
                    } catch (Exception e1) {
                        result.setSuccess(false);
                        result.setErrorInfo("error:" + e1);
                    }
                }
                return null;
            });
            // 费用分摊单<本次待摊核定税额>升级完成
            result.setLog(
                    String.format(ResManager.loadKDString("费用分摊单<本次待摊核定税额>升级完成", "UpgradeApproveTaxServiceImpl_1", "fi-er-mservice", new Object[0])));
        }catch (Exception e){
            result.setSuccess(false);
            result.setErrorInfo("error:" + e);
        }

        return result;
    }

    /**
     * 更新本次待摊核定税额
     */
    private void handleThisApproveTax(ResultSet object, UpgradeResult result) throws Exception {
        // The share bill id is read first, and the row stops here if it comes back null.
        Long id = object.getLong("fid");
        if (id == null) {
            return;
        }
        // JDBC getLong gives 0 for a NULL currency, so a missing currency falls back to id 1 for
        // the precision lookup.
        Long currencyId = object.getLong("FCurrencyID");
        if (currencyId == null || currencyId == 0L) {
            result.setLog(id + " currency is null");
           currencyId = 1l;
        }
        int precision = AmountUtils.getCurrencyPrecision(currencyId);
        BigDecimal sumShareRate = object.getBigDecimal("fsumsharerate");
        // Without a share rate nothing can be computed, so the row fails; the exception is caught
        // by the loop in afterExecuteSqlWithResult.
        if (sumShareRate == null) {
            result.setLog(id + " sumShareRate is null");
            throw new Exception(id + " sumShareRate is null");
        }
        List<Object[]> args = new LinkedList<>();
        Long pkValue = object.getLong("FDetailID");
        String quotetypeWait = object.getString("fquotetype");
        BigDecimal approveTax = object.getBigDecimal("fapprovetax");
        // A missing tax or amount counts as zero and a missing exchange rate as one, each with a
        // log line.
        if (approveTax == null) {
            approveTax = BigDecimal.ZERO;
            result.setLog("approveTax is null");
        }
        BigDecimal thisApproveAmount = object.getBigDecimal("fthisapproveamount");
        if (thisApproveAmount == null) {
            thisApproveAmount = BigDecimal.ZERO;
            result.setLog("thisApproveAmount is null");
        }
        BigDecimal changeRate = object.getBigDecimal("fexchangerate");
        if (changeRate == null) {
            changeRate = BigDecimal.ONE;
            result.setLog("changeRate is null");
        }

        // The share rate is a percentage cut to four decimals before multiplying: tax 13 at rate
        // 50 gives 13 × 0.5000 = 6.5000, and an approved amount of 113 then leaves 106.5000
        // without tax.
        BigDecimal thisApprove = approveTax.multiply(sumShareRate.divide(new BigDecimal(100), 4, RoundingMode.HALF_UP));
        BigDecimal thisApproveNoTax =  thisApproveAmount.subtract(thisApprove);
        String detailQuoteType = ObjectUtils.defaultIfNull(quotetypeWait, "0");
        // AmountUtils converts the no-tax amount using the exchange rate and the currency
        // precision, with quote type "0" when the entry has none.
        BigDecimal thisCurPrice = AmountUtils.getCurrencyAmount(thisApproveNoTax, changeRate, precision, detailQuoteType);
        // Holds exactly one row, so each wait entry is written in its own batch matched on
        // FDETAILID.
        args.add(new Object[]{thisApprove,  thisApproveNoTax, thisCurPrice, pkValue});
        if(!args.isEmpty()){
            DB.executeBatch(DBRoute.of("er"),
                    "UPDATE T_ER_EXPENSESHAREWAIT SET fthisapprovetax = ?,fthisapprovenotax = ?,fthiscurprice = ? WHERE FDETAILID = ?;",
                    args);
        }
    }
}
