/*
 * A singleton head-field set that maps the paid amount to payedamount and the encash amount to
 * payamount, built once at class load and returned by getInstance.
 */
package kd.fi.er.common.field.head;

public class PublicReimBillHeadFields extends BillHeadFields {

  private static BillHeadFields instance = new PublicReimBillHeadFields();

  // 不允许new创建,单例
  private PublicReimBillHeadFields() {

  }

  @Override
  protected String getPayedAmtFiledName() {

    return "payedamount";
  }

  @Override
  protected String getEncashAmtFiledName() {

    return "payamount";
  }

  public static BillHeadFields getInstance() {
    return instance;
  }


}
