/*
 * Removes superseded write-back rules from the metadata database once their replacement rules are
 * active. The public deleteRules first asks rulesEnable whether the new rules are enabled. That
 * check uses the _S table and falls back to the main rule table. Only then does notExistDep drop
 * every candidate that another rule still references as master or parent. The private deleteRules
 * removes whatever is left from the _S, _L and main rule tables in one new transaction. Nothing is
 * deleted when neither table reports the new rules as enabled, or when every candidate is still
 * referenced.
 */
package kd.fi.er.mservice.upgrade;

import com.google.common.collect.Sets;

import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;

import org.apache.commons.lang3.StringUtils;

public class DeleteBotpRuleUtil {
    // 新规则已启用时，删除未被其他规则依赖的旧规则
    public static void deleteRules(String[] newRules, String[] deleteRules) {
        // The enablement check gates the whole deletion. notExistDep may return an empty array,
        // which the private overload treats as a no-op.
        if (rulesEnable(newRules)) {
            deleteRules(notExistDep(deleteRules));
        }

    }

    /**
     * An empty array skips the database entirely. The ids are joined with "','", so inside the
     * quotes of the format string {"a","b"} becomes IN ('a','b').
     */
    private static void deleteRules(String[] deleteRules) {
        if (deleteRules.length > 0) {
            String rules = StringUtils.join(deleteRules, "','");

            try {
                // requiresNew opens a transaction apart from any caller's, so the three deletes
                // stand or fall together. The finally block closes it, and a failure from close is
                // attached to the original error instead of hiding it.
                TXHandle txHandle = TX.requiresNew();
                Throwable primaryError = null;

                try {
                    // The _S and _L rows go first, then the main rule row with the same FID.
                    DB.execute(DBRoute.meta, String.format("DELETE FROM T_BOTP_WriteBackRule_S WHERE FID IN ('%s')", rules));
                    DB.execute(DBRoute.meta, String.format("DELETE FROM T_BOTP_WriteBackRule_L WHERE FID IN ('%s')", rules));
                    DB.execute(DBRoute.meta, String.format("DELETE FROM T_BOTP_WriteBackRule WHERE FID IN ('%s')", rules));
                } catch (Throwable error) {
                    primaryError = error;
                    throw error;
                } finally {
                    if (txHandle != null) {
                        if (primaryError != null) {
                            try {
                                txHandle.close();
                            } catch (Throwable closeError) {
                                primaryError.addSuppressed(closeError);
                            }
                        } else {
                            txHandle.close();
                        }
                    }

                }

            } catch (Exception e) {
                // Any checked failure from the deletes or the transaction is rethrown unchecked,
                // so the upgrade step stops instead of carrying on.
                throw new RuntimeException(e);
            }
        }
    }

    // 去掉被其他规则作为主规则或父规则引用的规则
    private static String[] notExistDep(String[] ruleIds) {
        // Gathers the master and parent ids of every rule that points at one of the candidates,
        // ignoring blank references. Example: with candidates {A,B}, a row with fmasterid A and
        // fparentid X adds A and X, and only B survives the removal below.
        Set<String> set = Sets.newHashSetWithExpectedSize(ruleIds.length);
        String rules = StringUtils.join(ruleIds, "','");
        String sql = "select fid,fmasterid,fparentid from T_BOTP_WriteBackRule where fmasterId in ('%s') or fparentid in ('%s')";
        DataSet queryDataSet = DB.queryDataSet("er.notexistdep", DBRoute.meta, String.format(sql, rules, rules, rules));
        Row row;
        while(queryDataSet.hasNext()) {
            row = queryDataSet.next();
            String masterid = row.getString("fmasterid");
            if (StringUtils.isNotBlank(masterid)) {
                set.add(masterid);
            }

            String parentid = row.getString("fparentid");
            if (StringUtils.isNotBlank(parentid)) {
                set.add(parentid);
            }
        }

        // The returned order follows the HashSet, not the input order, and duplicate ids in
        // ruleIds collapse to one.
        Set<String> newHashSet = Sets.newHashSet(ruleIds);
        if (!set.isEmpty()) {
            newHashSet.removeAll(set);
        }

        return newHashSet.toArray(new String[0]);
    }

    /**
     * Returns true when the _S table has rows for the ids and all of them carry status "1".
     * Otherwise it repeats the same check on the main rule table, so either table alone can
     * confirm enablement.
     */
    private static boolean rulesEnable(String[] ruleIds) {
        SqlBuilder sb = new SqlBuilder();
        sb.append("select FID,FCustStatus from T_BOTP_WriteBackRule_S where", new Object[0]).appendIn("fid", ruleIds);
        boolean enable = queryEnable(sb);
        if (!enable) {
            sb = new SqlBuilder();
            sb.append("select FID,FCustStatus from T_BOTP_WriteBackRule where", new Object[0]).appendIn("fid", ruleIds);
            enable = queryEnable(sb);
        }

        return enable;
    }

    // 有记录且全部 FCustStatus 为 "1" 时返回 true
    private static boolean queryEnable(SqlBuilder sb) {
        DataSet queryDataSet = DB.queryDataSet("er.rulesenable", DBRoute.meta, sb);
        boolean enable = false;

        Row row;
        while (queryDataSet.hasNext()) {
            // The flag is raised only inside the loop, so no rows give false. Example: statuses
            // "1","1","0" give false at the third row and stop reading.
            enable = true;
            row = queryDataSet.next();
            row.get("fid");
            if (!"1".equals(row.get("FCustStatus"))) {
                enable = false;
                break;
            }
        }

        return enable;
    }
}
