/*
 * A singleton head-field set that maps the paid amount to payamount and the encash amount to
 * approveamount, built once at class load and returned by getInstance.
 */
package kd.fi.er.common.field.head;

public class ApplyPayBillHeadFields extends BillHeadFields {

  private static BillHeadFields instance = new ApplyPayBillHeadFields();

  // 不允许通过new创建,单例
  private ApplyPayBillHeadFields() {

  }

  @Override
  protected String getPayedAmtFiledName() {
    return "payamount";
  }

  @Override
  protected String getEncashAmtFiledName() {
    return "approveamount";
  }

  public static BillHeadFields getInstance() {
    return instance;
  }
}
