/*
 * Names the trip reimbursement bill's header and itinerary field keys, plus a settlement-type
 * enum. That enum stores cash settlement as "1" and monthly settlement as "2".
 */
package kd.fi.er.common.constant;

public class ErTripReimburseBillConstant {
  /**
   * 原申请金额
   */
  public static final String TRIPORIAPPROVEAMOUNT = "tripapporiamount";

  /**
   * Header keys follow; each is the key string itself, with no prefix added.
   */
  public static final String BILLKIND = "billkind";

  public static final String HEADEXPENSEITEM = "headexpenseitem";

  public static final String HEADPROJECT = "headproject";

  public static final String ISMULTIEXPITEM = "ismultiexpitem";

  public static final String HEADHAPPENDATE = "headhappendate";

  /**
   * 行程费用发生日期
   */
  public static final String TRIPHAPPENDATE = "triphappendate";

  /**
   * 行程费用类型
   */
  public static final String TRAVELEXPENSEITEM = "travelexpenseitem";

  /**
   * 行程报销费用归属公司
   */
  public static final String TRAVELCOSTCOMPANY = "travelcostcompany";

  /**
   * 行程报销费用归属部门
   */
  public static final String TRAVELCOSTDEPT = "travelcostdept";

  /**
   * 行程费用发生日期
   */
  public static final String TRAVELHAPPENDATE = "travelhappendate";

  /**
   * 行程费用额度归属部门
   */
  public static final String TRAVELQUOTACTLDEPT = "travelquotactldept";

  /**
   * 结算方式
   */
  public enum SettlementType {
    /**
     * 现金结算
     */
    CashSettlement("1"),
    /**
     * 月结
     */
    MonthlySettlement("2");

    private String value;

    SettlementType(String value) {
      this.value = value;
    }

    /**
     * Returns the stored code, for example "2" for MonthlySettlement.
     */
    public String getValue() {
      return value;
    }
  }
}
