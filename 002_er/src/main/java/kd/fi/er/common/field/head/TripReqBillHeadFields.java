/*
 * A singleton head-field set that maps the paid amount to payamount and the encash amount to
 * encashamount, built once at class load and returned by getInstance.
 */
package kd.fi.er.common.field.head;

public class TripReqBillHeadFields extends BillHeadFields {

  private static BillHeadFields instance = new TripReqBillHeadFields();

  // 不允许通过new创建,单例
  private TripReqBillHeadFields() {

  }

  @Override
  protected String getPayedAmtFiledName() {

    return "payamount";
  }

  @Override
  protected String getEncashAmtFiledName() {

    return "encashamount";
  }

  public static BillHeadFields getInstance() {
    return instance;
  }

}
