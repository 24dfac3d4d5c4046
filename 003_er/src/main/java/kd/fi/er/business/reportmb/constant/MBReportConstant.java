package kd.fi.er.business.reportmb.constant;

/**
 * Keys for the fields and series of the mobile reports.
 */
public interface MBReportConstant {

  /**x轴主键字段名*/
  String xAxis = "xAxis";

  /**y轴主键字段名*/
  String yAxis = "yAxis";

  /**日期*/
  String bizDate = "bizdate";

  /**申请人数*/
  String appliercount = "appliercount";

  /**
   * No description is given for this key; it is used as it stands.
   */
  String adv = "adv";

  /**申请单据数量*/
  String billcount = "billcount";

  /**申请金额*/
  String totalamt = "totalamt";

  /**全部状态*/
  String ALLSTATUSVAL = "allstatusval";

  /**进行中*/
  String INPROCESSVAL = "inprocessval";

  /**已完成*/
  String DONEVAL = "doneval";

  /**归还马上到期*/
  String comingAmt = "comingAmt";

  /**归还已到期*/
  String deadAmt = "deadAmt";

  /**未到归还期*/
  String notdayAmt = "notdayAmt";

  /**合计*/
  String totalAmt = "totalAmt";
}
