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
     * Static and shared by every caller. loanClearEntryCheck sets them, they stay null before its
     * first run, and each run overwrites the values from the previous one.
     */
    public static String entryKey = null;
    public static String loanClearKey = null;
    public static String entryCurrencyKey = null;
    public static String loanClearCurrencyKey = null;
    public static String entryExchangerateKey = null;
    public static String approveAmtOriKey = null;
    public static String approveAmtKey = null;
    public static String checkAmtOriKey = null;
    public static String checkAmtKey = null;
    public static String loanBalanceOriAmtkey = null;
    public static String loanBalanceAmtkey = null;
    public static String encashAmtKey = null;

    @Deprecated
    public static void loanClearEntryCheck(IFormView view){
        // Trip reimbursement is checked first. When the form is neither a trip nor a daily
        // reimbursement, every key keeps whatever the last call left.
        if (isTripReimburse(view)){
            loanClearKey = "clearloanentry";// 冲销借款table key
            entryKey = "tripentry";//费用明细
            entryCurrencyKey = "tripcurrency";  //费用货币
            loanClearCurrencyKey = "loancurrency"; //冲销借款币别
            entryExchangerateKey = "tripexchangerate";
            approveAmtOriKey = "tripapporiamount";   //费用明细批复原币金额
            approveAmtKey = "tripappamount";    //费用明细批复本位币金额
            checkAmtOriKey = "loanclearoriamount";     //费用明细本次冲抵原币
            checkAmtKey = "loanclearamount";      //费用明细本次冲抵本位币金额
            loanBalanceOriAmtkey = "loanoribalanceamount";       //冲销借款余额（原币）
            loanBalanceAmtkey = "loanaccbalanceamount";     //冲销借款余额（本位币）
            encashAmtKey = "encashamount";    //费用明细付款金额
        }else if (isDailyReimburse(view)){
            loanClearKey = "writeoffmoney";
            entryKey = "expenseentryentity";
            entryCurrencyKey = "entrycurrency";
            loanClearCurrencyKey = "loancurrency";
            entryExchangerateKey = "exchangerate";
            approveAmtKey = "expeapprovecurramount";
            approveAmtOriKey = "expeapproveamount";
            checkAmtOriKey = "accloanamount";
            checkAmtKey = "curraccloanamount";
            loanBalanceOriAmtkey = "loanamount";
            loanBalanceAmtkey = "currloanamount";
            encashAmtKey = "payamount";
        }
    }

    /**
     * Matches when the form id, or any form above it in the parent chain, is one of the two daily
     * reimbursement forms.
     */
    public static boolean isDailyReimburse(IFormView view) {
        String formid = view.getFormShowParameter().getFormId();
        return compareByTree(formid, "er_dailyreimbursebill", "er_dailyreimbursebil_ssc");
    }

    public static boolean isTripReimburse(IFormView view) {
        return ErEntityTypeUtils.isTripReimburseBill(view.getEntityId());
    }

    /**
     * Returns true when formid or any ancestor in its parentid chain equals one of compareForms.
     * The recursion stops at a form with no parent or no metadata.
     */
    public static boolean compareByTree(String formid, String... compareForms){
        boolean eq = false;
        for (String compareForm : compareForms){
            eq = eq || formid.equals(compareForm);
            if (eq)
                return eq;
        }
        QFilter filter = new QFilter("number", "=", formid);
        DynamicObject formmeta = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", "id,parentid.number", new QFilter[]{filter});
        // A mobile form without its own metadata falls back to the form named without "_mob".
        // replace drops every "_mob", e.g. "er_x_mob" becomes "er_x".
        if (formmeta == null && formid.endsWith("_mob")){
            filter = new QFilter("number", "=", formid.replace("_mob", ""));
            formmeta = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", "id,parentid.number", new QFilter[]{filter});
        }
        if (formmeta != null && formmeta.get("parentid") != null){
            return compareByTree(formmeta.getString("parentid.number"), compareForms);
        }
        // Always false here, since any match has already returned.
        return eq;
    }
}
