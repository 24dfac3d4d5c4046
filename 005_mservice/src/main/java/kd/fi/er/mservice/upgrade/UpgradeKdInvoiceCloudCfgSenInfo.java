/*
 * Reads the client secret and encryption key of each invoice cloud configuration row and masks
 * both with getEncodedStr. It then writes the masked forms into the fclients and fclientkey
 * columns of the same row in a single batch update. The source columns are read but never changed.
 */
package kd.fi.er.mservice.upgrade;

import java.sql.ResultSet;
import java.util.LinkedList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

import org.apache.commons.lang3.StringUtils;

/**
 * 电子发票云平台凭证和密钥隐私信息保护
 *
 */
public class UpgradeKdInvoiceCloudCfgSenInfo implements IUpgradeService {
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {

        UpgradeResult result = new UpgradeResult();
        result.setLog("start upgrade invoicecfg");

        DB.query(DBRoute.of("basedata"), "SELECT fid, fclient_secret,fencrypt_key from  t_er_kdinvoicecfg", new ResultSetHandler() {

            @Override
            public Object handle(ResultSet resultSet) throws Exception {
                List<Object[]> args = new LinkedList<>();
                while (resultSet.next()) {
                    String oriClients = resultSet.getString("fclient_secret");
                    String oriClienKey = resultSet.getString("fencrypt_key");
                    long id = resultSet.getLong("fid");
                    String clients = getEncodedStr(oriClients);
                    String clientKey = getEncodedStr(oriClienKey);
                    args.add(new Object[]{clients, clientKey, id});
                    // Only the masked values reach the log.
                    result.setLog(ResManager.loadKDString("更新t_er_kdinvoicecfg: clients=%1$s, clientKey=%2$s, id=%3$d",
                            "UpgradeKdInvoiceCloudCfgSenInfo_0", "fi-er-mservice", new Object[]{clients, clientKey, id}));
                }

                // With no rows, no update is sent.
                if (!args.isEmpty()) {
                    DB.executeBatch(DBRoute.of("basedata"), "update t_er_kdinvoicecfg set fclients=?, fclientkey=? where fid=?", args);
                }
                return null;
            }

        });
        result.setLog("finish UpgradeKdInvoiceCloudCfgSetInfo");
        return result;
    }

    /**
     * Keeps at most the last four characters behind a fixed four-star prefix: "abcdef123" gives
     * "****f123". A value of four characters or fewer keeps only its last character, so "abc"
     * gives "****c". Blank or null input gives a single space.
     */
    private String getEncodedStr(String rawStr) {
        if (StringUtils.isBlank(rawStr)) {
            return " ";
        }
        int strLen = rawStr.length();
        if (strLen <= 4) {
            return "****" + rawStr.substring(strLen - 1, strLen);
        } else {
            return "****" + rawStr.substring(strLen - 4, strLen);
        }
    }
}
