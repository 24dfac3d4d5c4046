/*
 * Seeds the mobile quick-reimbursement configuration with five fixed entries, each pointing at a
 * mobile bill form, an invoice plugin id and a menu icon. It then adds a zh_CN display name for
 * each entry. Both batches go to the "er" route in order: header rows first, then language rows,
 * which refer back to the headers through FID. Ids come from the platform generator, so every run
 * produces new keys.
 */
package kd.fi.er.mservice.upgrade;

import java.sql.Timestamp;
import java.time.Instant;
import java.util.LinkedList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 预制移动端一键报销配置
 */
public class InsertQuickReimConfigUpgradeServiceImpl implements IUpgradeService {
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setEl("warning");
        result.setLog("开始预置一键报销配置");
        // The root organization is used as both FCREATEORGID and FORGID for all five entries.
        long rootOrgId = OrgUnitServiceHelper.getRootOrgId();
        String tn = "T_ER_QUICKREIMCONFIG";
        String sql = "INSERT INTO " + tn + "(FID,FNUMBER,FSRCFORMID,FSTATUS,FENABLE,FCREATETIME,FMODIFYTIME,FMASTERID,FCREATEORGID,FORGID,FCTRLSTRATEGY,FINVOICEPLUGIN,FMENUIMG) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
        List<Object[]> list = new LinkedList();
        // One id per entry in each table; index k of ids and index k of pkIds belong to the same
        // entry, so the row order here and in the language list must stay aligned.
        long[] ids = DB.genLongIds(tn, 5);
        long[] pkIds = DB.genLongIds(tn + "_L", 5);
        // Multiplying whole epoch seconds by 1000 drops the milliseconds, e.g. 12.345 s becomes
        // 12000 ms; create and modify time share this value.
        Timestamp currentTime = new Timestamp(Instant.now().getEpochSecond() * 1000);
        // FMASTERID repeats the row's own id, so each entry is its own master record.
        list.add(new Object[]{ids[0], "fybx001", "er_dailyreimbursebill_mob", "C", "1", currentTime, currentTime, ids[0], rootOrgId, rootOrgId, 5, 1446957955382821888L, "/icons/mobile/shortcut_entrance/icon_ExpenseReimbursement_104_104.png"});
        list.add(new Object[]{ids[1], "dgbx001", "er_publicreimbursebill_mob", "C", "1", currentTime, currentTime, ids[1], rootOrgId, rootOrgId, 5, 1457100249381232640L, "/icons/mobile/shortcut_entrance/rrfy_dgbxd_80_80.png"});
        list.add(new Object[]{ids[2], "clbxb001", "er_tripreim_grid_mb", "C", "1", currentTime, currentTime, ids[2], rootOrgId, rootOrgId, 5, 1457114148189003776L, "/icons/mobile/shortcut_entrance/icon_TravelReimbursement_104_104.png"});
        list.add(new Object[]{ids[3], "jfy001", "er_expense_recordbill_mob", "C", "1", currentTime, currentTime, ids[3], rootOrgId, rootOrgId, 5, 1457126817159731200L, "/icons/mobile/shortcut_entrance/ygfwy_jfy_160_160.png"});
        list.add(new Object[]{ids[4], "jcl001", "er_trip_recordbill_mob", "C", "1", currentTime, currentTime, ids[4], rootOrgId, rootOrgId, 5, 1457127739067752448L, "/icons/mobile/shortcut_entrance/ygfwy_jcl_160_160.png"});

        DB.executeBatch(DBRoute.of("er"), sql, list);

        // Each language row's FID is the header id at the same index, and FPKID is the language
        // row's own generated key; only zh_CN names are written.
        String tnl = "T_ER_QUICKREIMCONFIG_L";
        String sql_l = "INSERT INTO " + tnl + "(FID,FPKID,FLOCALEID,FNAME) VALUES (?,?,?,?)";
        List<Object[]> list_l = new LinkedList();
        list_l.add(new Object[]{ids[0], pkIds[0], "zh_CN", "费用报销"});
        list_l.add(new Object[]{ids[1], pkIds[1], "zh_CN", "对公报销单"});
        list_l.add(new Object[]{ids[2], pkIds[2], "zh_CN", "差旅报销（表）"});
        list_l.add(new Object[]{ids[3], pkIds[3], "zh_CN", "记费用"});
        list_l.add(new Object[]{ids[4], pkIds[4], "zh_CN", "记差旅"});

        DB.executeBatch(DBRoute.of("er"), sql_l, list_l);
        return result;
    }
}
