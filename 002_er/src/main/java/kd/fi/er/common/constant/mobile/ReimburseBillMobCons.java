/*
 * String keys for the mobile daily reimbursement page: the expense and account entry entities, the
 * child forms opened for one expense line or payer, and the page's mobile-only labels, images,
 * buttons and flex panels.
 */
package kd.fi.er.common.constant.mobile;

public class ReimburseBillMobCons {

  public final static String EXPENSEENTRYENTITY = "expenseentryentity";
  public final static String ACCOUNTENTRY = "accountentry";
  /* 费用报销单移动端页面 */
  public final static String PAGE_ID = "er_dailyreimbursebill_mob";
  /* 分录单据 */
  public final static String EXPENSE_DETAIL_ID = "er_reimburse_expense_mb";
  public final static String PAYER_DETAIL_MOB = "er_reimburse_payer_mb";
  /* 移动端特有的字段 申请人，账户，费用明细删除，费用明细确定 */
  public final static String LABEL_APPILER = "label_appiler";
  public final static String LABEL_ACCOUNT = "label_account";
  public final static String LABEL_EXPENSE_DELETE = "label_expense_delete";
  public final static String LABEL_EXPENSE_DONE = "label_expense_done";
  public final static String IMAGE_EXPENSE_DELETE = "image_expense_delete";
  public final static String BTN_EXPENSE_ADD = "btn_expense_add";
  /**
   * The account section's delete, done and add keys use shorter values than their expense
   * counterparts, so use these constants rather than building keys from the expense pattern.
   */
  public final static String LABEL_ACCOUNT_DELETE = "lab_delete";
  public final static String LABEL_ACCOUNT_DONE = "lab_done";
  public final static String IMAGE_ACCOUNT_DELETE = "imageaccount_delete";
  public final static String BTN_ACCOUNT_ADD = "btn_addsection";
  public final static String BTN_SAVE = "btn_save";
  public final static String BTN_SUBMIT = "btn_submit";
  public final static String BTN_NEXT = "btn_next_add_expense";

  public final static String EXPENSEFLEX = "expenseflex";
  public final static String ACCOUNTFLEX = "flex_count";

  public final static String LABEL_EXPENSE_AMOUNT = "label_expense_amount";
  public final static String LABEL_LOAN_AMOUNT = "label_loan_amount";

}
