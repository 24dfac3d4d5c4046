/*
 * A singleton head-field set that maps the paid amount to payedamount and the encash amount to
 * payamount; getInstance returns the concrete type rather than BillHeadFields.
 */
package kd.fi.er.common.field.head;

public class DailyReimBillHeadFields extends BillHeadFields {

  private static DailyReimBillHeadFields instance = new DailyReimBillHeadFields();

  // 不允许通过new创建,单例
  private DailyReimBillHeadFields() {}

  @Override
  protected String getPayedAmtFiledName() {

    return "payedamount";
  }

  @Override
  protected String getEncashAmtFiledName() {

    return "payamount";
  }

  public static DailyReimBillHeadFields getInstance() {
    return instance;
  }

}
