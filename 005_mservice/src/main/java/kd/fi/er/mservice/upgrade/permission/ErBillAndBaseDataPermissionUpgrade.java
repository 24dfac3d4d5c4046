/*
 * Runs once the upgrade SQL has executed. It gives a set of newer permission items on expense
 * bills and base-data forms to every user, role and business role that already holds item QXX0001
 * on the same form and app. One ProcessPermissionUpgrade object is built with the source item
 * number, the item list, the form list and the app IDs. Before each ProcessPermission call its
 * setters swap the item list and the form list. Each call turns item numbers into primary keys and
 * hands every (app, form) pair to the shared PermissionUpgradeServiceImpl. Settings carry over
 * from one call to the next, so a change to the app list affects every call after it.
 */
package kd.fi.er.mservice.upgrade.permission;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ErBillAndBaseDataPermissionUpgrade implements IUpgradeService {
    private static Log logger = LogFactory.getLog(ErBillAndBaseDataPermissionUpgrade.class);
    /**
     * One instance serves every ProcessPermissionUpgrade call. The class as shown has only a
     * static logger, so nothing is kept per call.
     */
    private static PermissionUpgradeServiceImpl permission = new PermissionUpgradeServiceImpl();
    /**
     * The field is read only when checkingBillsProcessPermission builds its helper. Calling this
     * before afterExecuteSqlWithResult changes the apps used for the checking bills and for the
     * base-data forms that follow them.
     */
    public void setExistAppIDs(String[] existAppIDs) {
        this.existAppIDs = existAppIDs;
    }
    //存量移动单，基础资料的appId
    private String[] existAppIDs = {"kdem","em"};
    //存量移动单的数组
    private static String[] checkingBills = {"er_hotelcheckingbill","er_planecheckingbill","er_traincheckingbill","er_vehiclecheckingbill"};
    //新增得移动单，基础资料的权限项number
    private static String[] newPermissionNumbers = {"QXX0222","QXX0032","QXX0105","QXX0099","QXX0315","QXX0397","QXX-ER-007","QXX-ER-009"};
    /**
     * From here on, each array holds the item numbers to grant on the form whose number matches
     * the array's own name. checkingBillsProcessPermission passes that name as the single entry of
     * setUpdateBills.
     */
    private static String[] er_checkingpaybill = {"QXX0014","QXX0032"};

    //单据报销标准
    private static String[] er_reimburselevel = {"QXX0012"};
    //其他费用设置
    private static String[] er_reimbursesetting = {"QXX0007","QXX0006"};
    //差额释放
    private static String[] er_amountfreed = {"QXX0011", "QXX0012"};
    //出差费用项目
    private static String[] er_tripexpenseitem = {"QXX0011", "QXX0012"};
    //报销提示权限
    private static String[] er_reimbursetips = {"QXX0011", "QXX0012"};
    //标准发票云配置
    private static String[] er_bd_kdinvoicecloudcfg = {"QXX0005", "QXX0004","QXX0020","QXX0002","QXX0008"};
    //标准增值税发票云配置变更单
    private static String[] er_bd_kdinvoicecloudcfgct = {"QXX0005", "QXX0004","QXX0020","QXX0002","QXX0008","QXX0011", "QXX0012"};
    //费用税分类编码
    private static String[] er_taxclasscode = {"QXX0008", "QXX0005"};
    //费用项目与汇率类型管理
    private static String[] er_rel_expense_ratetype = {"QXX0011", "QXX0012"};
    //行程申请单汇率管理
    private static String[] er_rel_tripitem_ratetype = {"QXX0011", "QXX0012"};
    /**
     * Follows the same pattern: the items QXX0011 and QXX0012 are granted on the form
     * er_image_tpl.
     */
    private static String[] er_image_tpl = {"QXX0011", "QXX0012"};
    //差旅管理中心配置
    private static String[] er_tripcontrolsettings = {"QXX0011", "QXX0012"};
    //出差申请单    QXX-ER-001查看，QXX0315编辑，QXX0021提交，QXX0007操作，QXX-ER-013查看报销，QXX0014（关闭，作废，否决）
    private static String[] er_tripreqbill = {"QXX-ER-001", "QXX0315", "QXX0021", "QXX0007","QXX-ER-013","QXX0014","QXX0032","QXX0105","QXX0099","QXX0148","QXX0033","QXX-ER-017","QXX-ER-016"};
    //出差报销单 QXX0021提交,QXX0007操作 ，QXX0020(拉单申请)，QXX-ER-013（查看申请），QXX0014（作废）
    private static String[] er_tripreimbursebill = {"QXX0021", "QXX0007", "QXX0020","QXX-ER-013","QXX0014","QXX0032","QXX0105","QXX0099","QXX0033","QXX0315"};
    //日常申请单  QXX0021（提交）QXX0007（操作）
    private static String[] er_dailyapplybill = {"QXX0021", "QXX0007","QXX0014"};
    //日常费用报销单：QXX0020拉单申请，QXX0021 ,QXX0105,QXX0407（更新认领信息）,QXX0245（数电无法重试）,QXX0322
    private static String[] er_dailyreimbursebill = {"QXX0020","QXX0032","QXX0105","QXX0099","QXX0315","QXX0014","QXX0021", "QXX0007", "QXX0407","QXX0245","QXX0322"};
    //对公报销单
    //QXX0020（拉单申请）S，QXX0315（修改业务核算单据），QXX0322(对公修改收款方修改收款方) QXX0007（提交）QXX-ER-013（拉单申请），QXX0014关闭
    //QXX0032查看，QXX0105查看业务核算，QXX-ER-011（查看生成凭证），QXX-ER-010(查看外部软件审批单)
    private static String[] er_publicreimbursebill = {"QXX0020", "QXX0315", "QXX0021","QXX0322", "QXX0007","QXX-ER-013","QXX0014","QXX0032","QXX0099","QXX0105","QXX0033","QXX-ER-011","QXX-ER-010"};
    //借款单  QXX-ER-001(查看)QXX0315(编辑)QXX0021（提交）QXX0007（操作）, QXX-ER-013	查看报销
    private static String[] er_dailyloanbill = {"QXX-ER-001","QXX0315","QXX0021", "QXX0007","QXX0020","QXX-ER-013","QXX0014","QXX0032","QXX0105","QXX0099","QXX0033","QXX-ER-017","QXX-ER-016"};
    //还款单
    // QXX0021提交,QXX0007操作,QXX0030（关联申请还款）,QXX0014（作废）,QXX0105（查看核算）,QXX0099查看业务关联,QXX0315修改
    private static String[] er_repaymentbill = {"QXX0021", "QXX0007", "QXX0030","QXX0014","QXX0105","QXX0099","QXX0315","QXX0006"};
    //报销分摊单
    // QXX0021提交,QXX0007操作,QXX0222（分摊匹配），QXX0014作废/删除，QXX0010 重新分摊，QXX0105核算，QXX0099(查看关联业务)
    private static String[] er_expensesharebill = {"QXX0021", "QXX0007", "QXX0222","QXX0014", "QXX0010","QXX0105","QXX0099","QXX0004","QXX0009","QXX0315"};
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        // The whole grant runs synchronously in this call. Nothing is caught here, so an exception
        // from the permission work propagates out and the second log entry is never set.
        UpgradeResult result = new UpgradeResult();
        result.setLog("update begin");
        checkingBillsProcessPermission();
        result.setLog("update end");
        return result;
    }

    /**
     * 创建移动单据底层权限项
     */
    private void checkingBillsProcessPermission() {
        // First pass: each of the four checking bills, under existAppIDs (kdem and em unless the
        // setter changed them), gets the eight newPermissionNumbers items for holders of QXX0001.
        // QXX0001 stays the source item for every later pass because the helper has no setter for
        // it.
        ProcessPermissionUpgrade processCheckBill = new ProcessPermissionUpgrade("QXX0001", newPermissionNumbers, checkingBills, existAppIDs);
        processCheckBill.ProcessPermission();

        // Each block below replaces only the item list and the form list, then runs again. The
        // source item and the current app list carry over from the previous call.
        processCheckBill.setNewPermItemNumber(er_reimbursesetting);
        processCheckBill.setUpdateBills(new String[]{"er_reimbursesetting"});
        processCheckBill.ProcessPermission();

        processCheckBill.setNewPermItemNumber(er_checkingpaybill);
        processCheckBill.setUpdateBills(new String[]{"er_checkingpaybill"});
        processCheckBill.ProcessPermission();

        processCheckBill.setNewPermItemNumber(er_reimburselevel);
        processCheckBill.setUpdateBills(new String[]{"er_reimburselevel"});
        processCheckBill.ProcessPermission();


        // For example, this pass grants QXX0011 and QXX0012 on er_tripexpenseitem in two apps,
        // which makes two addPermItemsByExistPermItem calls.
        processCheckBill.setNewPermItemNumber(er_tripexpenseitem);
        processCheckBill.setUpdateBills(new String[]{"er_tripexpenseitem"});
        processCheckBill.ProcessPermission();


        processCheckBill.setNewPermItemNumber(er_amountfreed);
        processCheckBill.setUpdateBills(new String[]{"er_amountfreed"});
        processCheckBill.ProcessPermission();

        processCheckBill.setNewPermItemNumber(er_reimbursetips);
        processCheckBill.setUpdateBills(new String[]{"er_reimbursetips"});
        processCheckBill.ProcessPermission();

        processCheckBill.setNewPermItemNumber(er_bd_kdinvoicecloudcfg);
        processCheckBill.setUpdateBills(new String[]{"er_bd_kdinvoicecloudcfg"});
        processCheckBill.ProcessPermission();


        processCheckBill.setNewPermItemNumber(er_bd_kdinvoicecloudcfgct);
        processCheckBill.setUpdateBills(new String[]{"er_bd_kdinvoicecloudcfgct"});
        processCheckBill.ProcessPermission();

        processCheckBill.setNewPermItemNumber(er_taxclasscode);
        processCheckBill.setUpdateBills(new String[]{"er_taxclasscode"});
        processCheckBill.ProcessPermission();

        processCheckBill.setNewPermItemNumber(er_rel_expense_ratetype);
        processCheckBill.setUpdateBills(new String[]{"er_rel_expense_ratetype"});
        processCheckBill.ProcessPermission();

        processCheckBill.setNewPermItemNumber(er_rel_tripitem_ratetype);
        processCheckBill.setUpdateBills(new String[]{"er_rel_tripitem_ratetype"});
        processCheckBill.ProcessPermission();

        processCheckBill.setNewPermItemNumber(er_image_tpl);
        processCheckBill.setUpdateBills(new String[]{"er_image_tpl"});
        processCheckBill.ProcessPermission();

        processCheckBill.setNewPermItemNumber(er_tripcontrolsettings);
        processCheckBill.setUpdateBills(new String[]{"er_tripcontrolsettings"});
        processCheckBill.ProcessPermission();

        //以下单据在em、kdem、dhc三个应用下升级
        processCheckBill.setExistAppIDs(new String[]{"em","kdem","dhc"});
        // The setter just above changes the shared helper, and nothing resets it. So this bill and
        // every bill after it are upgraded under the three apps em, kdem and dhc, not under the
        // two default ones.
        processCheckBill.setNewPermItemNumber(er_tripreqbill);
        processCheckBill.setUpdateBills(new String[]{"er_tripreqbill"});
        processCheckBill.ProcessPermission();

        processCheckBill.setNewPermItemNumber(er_tripreimbursebill);
        processCheckBill.setUpdateBills(new String[]{"er_tripreimbursebill"});
        processCheckBill.ProcessPermission();

        processCheckBill.setNewPermItemNumber(er_dailyapplybill);
        processCheckBill.setUpdateBills(new String[]{"er_dailyapplybill"});
        processCheckBill.ProcessPermission();

        processCheckBill.setNewPermItemNumber(er_dailyreimbursebill);
        processCheckBill.setUpdateBills(new String[]{"er_dailyreimbursebill"});
        processCheckBill.ProcessPermission();

        processCheckBill.setNewPermItemNumber(er_publicreimbursebill);
        processCheckBill.setUpdateBills(new String[]{"er_publicreimbursebill"});
        processCheckBill.ProcessPermission();

        processCheckBill.setNewPermItemNumber(er_dailyloanbill);
        processCheckBill.setUpdateBills(new String[]{"er_dailyloanbill"});
        processCheckBill.ProcessPermission();

        processCheckBill.setNewPermItemNumber(er_repaymentbill);
        processCheckBill.setUpdateBills(new String[]{"er_repaymentbill"});
        processCheckBill.ProcessPermission();

        // This is the last pass. With three apps and one form it makes three service calls, and
        // each call clears the whole permission cache.
        processCheckBill.setNewPermItemNumber(er_expensesharebill);
        processCheckBill.setUpdateBills(new String[]{"er_expensesharebill"});
        processCheckBill.ProcessPermission();
    }

    /**
     * A mutable holder for one upgrade pass. Its four fields decide which source item, which
     * target items, which forms and which apps ProcessPermission works on. Callers change them
     * between runs with the setters.
     */
    private static class ProcessPermissionUpgrade {
        //以下变量决定业务升级的逻辑
        private String exitPermItemNumber;
        private String[] newPermItemNumber;
        private String[] updateBills;
        /**
         * These are app numbers, not IDs. ProcessPermission turns each one into an app ID through
         * AppMetadataCache on every run.
         */
        private String[] existAppIDs;

        public void setExistAppIDs(String[] existAppIDs) {
            this.existAppIDs = existAppIDs;
        }

        public ProcessPermissionUpgrade(String exitPermItemNumber, String[] newPermItemNumber, String[] updateBills, String[] existAppIDs) {
            this.exitPermItemNumber = exitPermItemNumber;
            this.newPermItemNumber = newPermItemNumber;
            this.updateBills = updateBills;
            this.existAppIDs = existAppIDs;
        }

        public void setNewPermItemNumber(String[] newPermItemNumber) {
            this.newPermItemNumber = newPermItemNumber;
        }

        public void setUpdateBills(String[] updateBills) {
            this.updateBills = updateBills;
        }

        public void ProcessPermission() {
            // Looks up the perm_permitem record whose number equals the source number. Its primary
            // key, as a string, becomes the existing item ID for every grant in this run.
            DynamicObject prePermItem = BusinessDataServiceHelper.loadSingle("perm_permitem", "id", new QFilter[]{new QFilter("number", "=", exitPermItemNumber)});
            String prePermItemPK = prePermItem.getPkValue().toString();

            // The "in" filter returns only the items that exist. Any number with no perm_permitem
            // record is dropped, so the key list can be shorter than newPermItemNumber.
            DynamicObject[] newPermItem = BusinessDataServiceHelper.load("perm_permitem", "id", new QFilter[]{new QFilter("number", "in", newPermItemNumber)});
            List<String> newPermItemPks = Arrays.asList(newPermItem).stream().map(v -> v.getPkValue().toString()).collect(Collectors.toList());
            for (int i = 0; i < existAppIDs.length; i++) {
                String appId = existAppIDs[i];
                // The same resolved ID is passed below as both the existing and the new app ID.
                // Likewise the bill number is passed as both the existing and the new entity type.
                // So permissions are copied between items within one form and app, never across
                // forms.
                String id = AppMetadataCache.getAppInfo(appId).getId();
                for (String billNumber : updateBills) {
                    // There is one service call per (app, form) pair. For example, 3 apps and 1
                    // bill make 3 calls, each with the full list of new item keys.
                    permission.addPermItemsByExistPermItem(prePermItemPK, billNumber, id, billNumber, id, newPermItemPks);
                }
            }
        }

    }
}
