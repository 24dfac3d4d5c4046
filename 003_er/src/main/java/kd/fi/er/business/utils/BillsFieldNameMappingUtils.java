/*
 * Resolves which field keys to use for loan write-off on a reimbursement form, and stores them in
 * per-thread slots for later code to read. loanClearEntryCheck chooses between two fixed key sets:
 * the trip set when isTripReimburse matches the view's entity id, and the daily set when
 * isDailyReimburse matches the form id. isDailyReimburse relies on compareByTree, which walks the
 * form-metadata parent chain, so a form that inherits from a daily reimbursement form also counts.
 * Callers must run loanClearEntryCheck on the same thread before reading any key.
 */
package kd.fi.er.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 表单字段名称映射，聚合
 */
public class BillsFieldNameMappingUtils {
    /**
     * Held per thread, so each request reads the keys its own loanClearEntryCheck set. They are
     * null on a thread before its first run, and each run there overwrites the previous values.
     */
    public static final ThreadLocal<String> entryKey = new ThreadLocal<>();
    public static final ThreadLocal<String> loanClearKey = new ThreadLocal<>();
    public static final ThreadLocal<String> entryCurrencyKey = new ThreadLocal<>();
    public static final ThreadLocal<String> loanClearCurrencyKey = new ThreadLocal<>();
    public static final ThreadLocal<String> entryExchangerateKey = new ThreadLocal<>();
    public static final ThreadLocal<String> approveAmtOriKey = new ThreadLocal<>();
    public static final ThreadLocal<String> approveAmtKey = new ThreadLocal<>();
    public static final ThreadLocal<String> checkAmtOriKey = new ThreadLocal<>();
    public static final ThreadLocal<String> checkAmtKey = new ThreadLocal<>();
    public static final ThreadLocal<String> loanBalanceOriAmtkey = new ThreadLocal<>();
    public static final ThreadLocal<String> loanBalanceAmtkey = new ThreadLocal<>();
    public static final ThreadLocal<String> encashAmtKey = new ThreadLocal<>();

    @Deprecated
    public static void loanClearEntryCheck(IFormView view){
        // Trip reimbursement is checked first. When the form is neither a trip nor a daily
        // reimbursement, every key keeps whatever the last call on this thread left.
        if (isTripReimburse(view)){
            loanClearKey.set("clearloanentry");// 冲销借款table key
            entryKey.set("tripentry");//费用明细
            entryCurrencyKey.set("tripcurrency");  //费用货币
            // Both branches set the loan write-off currency key to the same value, so only the
            // other keys differ between the trip and daily sets.
            loanClearCurrencyKey.set("loancurrency"); //冲销借款币别
            entryExchangerateKey.set("tripexchangerate");
            approveAmtOriKey.set("tripapporiamount");   //费用明细批复原币金额
            approveAmtKey.set("tripappamount");    //费用明细批复本位币金额
            checkAmtOriKey.set("loanclearoriamount");     //费用明细本次冲抵原币
            checkAmtKey.set("loanclearamount");      //费用明细本次冲抵本位币金额
            loanBalanceOriAmtkey.set("loanoribalanceamount");       //冲销借款余额（原币）
            loanBalanceAmtkey.set("loanaccbalanceamount");     //冲销借款余额（本位币）
            encashAmtKey.set("encashamount");    //费用明细付款金额
        }else if (isDailyReimburse(view)){
            loanClearKey.set("writeoffmoney");
            entryKey.set("expenseentryentity");
            entryCurrencyKey.set("entrycurrency");
            loanClearCurrencyKey.set("loancurrency");
            entryExchangerateKey.set("exchangerate");
            approveAmtKey.set("expeapprovecurramount");
            approveAmtOriKey.set("expeapproveamount");
            checkAmtOriKey.set("accloanamount");
            checkAmtKey.set("curraccloanamount");
            loanBalanceOriAmtkey.set("loanamount");
            loanBalanceAmtkey.set("currloanamount");
            encashAmtKey.set("payamount");
        }
    }

    /**
     * The check uses the form id from the show parameter, not the entity id, so a derived form
     * only matches through compareByTree's parent walk.
     */
    public static boolean isDailyReimburse(IFormView view) {
        String formid = view.getFormShowParameter().getFormId();
        return compareByTree(formid, "er_dailyreimbursebill", "er_dailyreimbursebil_ssc");
    }

    /**
     * Unlike the daily check, this one passes the view's entity id to ErEntityTypeUtils.
     */
    public static boolean isTripReimburse(IFormView view) {
        return ErEntityTypeUtils.isTripReimburseBill(view.getEntityId());
    }

    /**
     * Returns true as soon as formid or one of its metadata ancestors equals one of compareForms.
     * It returns false when the chain ends at a form without metadata or without a parent. With an
     * empty compareForms, the loop is skipped and only the lookup and recursion run. formid must
     * be non-null, because equals is called on it.
     */
    public static boolean compareByTree(String formid, String... compareForms){
        boolean eq = false;
        for (String compareForm : compareForms){
            // eq starts false and the loop returns on the first true, so this amounts to
            // formid.equals(compareForm).
            eq = eq || formid.equals(compareForm);
            if (eq)
                return eq;
        }
        QFilter filter = new QFilter("number", "=", formid);
        DynamicObject formmeta = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", "id,parentid.number", new QFilter[]{filter});
        // Mobile fallback: for example, an unknown "er_dailyreimbursebill_mob" is retried as
        // "er_dailyreimbursebill". replace removes every "_mob" in the id, not just the suffix.
        if (formmeta == null && formid.endsWith("_mob")){
            filter = new QFilter("number", "=", formid.replace("_mob", ""));
            formmeta = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", "id,parentid.number", new QFilter[]{filter});
        }
        // Each recursion climbs one level to the parent form's number, so the depth equals the
        // inheritance depth of the form.
        if (formmeta != null && formmeta.get("parentid") != null){
            return compareByTree(formmeta.getString("parentid.number"), compareForms);
        }
        return eq;
    }
}
