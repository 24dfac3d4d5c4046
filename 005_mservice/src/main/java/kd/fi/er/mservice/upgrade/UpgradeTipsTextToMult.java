/*
 * Copies each reminder text from T_ER_TIPSINFO into the multi-language table T_ER_TIPSINFO_L as a
 * zh_CN row. The query handler collects one insert row per entry and also builds a comma list of
 * the entry ids. Primary keys are then generated and put in slot 0 of each row. Every language row
 * of those entries is deleted before the batch insert, so a second run replaces the rows rather
 * than duplicating them.
 */
package kd.fi.er.mservice.upgrade;

import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.orm.ORM;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

/**
 * 把报销提醒内容升级到多语言的表
 **/

public class UpgradeTipsTextToMult implements IUpgradeService {
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setLog(ResManager.loadKDString("开始升级报销提醒内容到多语言表，dbKey：er", "UpgradeTipsTextToMult_0",
                "fi-er-mservice", new Object[0]));
        //查询出所有的提醒内容
        String selectSql = "SELECT FENTRYID,FTIPSCONTENT FROM T_ER_TIPSINFO";
        // Slot 0 holds the placeholder 0 until generated ids replace it; the other slots match
        // FENTRYID, FLOCALEID and FMULTTIPSCONTENT.
        List<Object[]> insList = new LinkedList<>();
        StringBuilder sb = new StringBuilder();
        DB.query(DBRoute.of("er"), selectSql,
                new ResultSetHandler() {
                    @Override
                    public Object handle(ResultSet resultSet) throws Exception {
                        while (resultSet.next()) {
                            Long fentryId = resultSet.getLong("FENTRYID");
                            insList.add(new Object[]{0, fentryId, "zh_CN", resultSet.getString("FTIPSCONTENT")});
                            // Each id is followed by a comma, so ids 5 and 8 give "5,8,", and the
                            // trailing comma is cut off before formatting.
                            sb.append(fentryId);
                            sb.append(",");
                        }
                        return null;
                    }
                });
        // 生成多语言记录主键
        String[] ids = ORM.create().genStringIds("er_reimbursetips", insList.size());
        // genStringIds is asked for exactly insList.size() ids, so index j pairs each id with one
        // row.
        for (int j = 0; j < ids.length; j++) {
            insList.get(j)[0] = ids[j];
        }
        String deleteSql = "DELETE FROM T_ER_TIPSINFO_L WHERE FENTRYID in (%s)";
        String insertSql = "INSERT INTO T_ER_TIPSINFO_L(FPKID,FENTRYID,FLOCALEID,FMULTTIPSCONTENT) VALUES(?,?,?,?)";
        if (!insList.isEmpty()) {
            // The length check guards the substring call. When any row is present, the list holds
            // at least one id and its comma.
            if (sb.length() > 1) {
                deleteSql = String.format(deleteSql, sb.substring(0, sb.length() - 1));
                DB.execute(DBRoute.of("er"), deleteSql);
            }
            DB.executeBatch(DBRoute.of("er"), insertSql, insList);
        }
        result.setLog(ResManager.loadKDString("结束 ： 开始升级报销提醒内容到多语言表，dbKey：er", "UpgradeTipsTextToMult_1",
                "fi-er-mservice", new Object[0]));
        return result;
    }
}
