/*
 * Holds the mobile list page's two tab keys, its blank page key, and two fixed groups of bill
 * status codes taken from ErBillStatusEnum, one group for each tab.
 */
package kd.fi.er.common.constant.mobile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.fi.er.common.ErBillStatusEnum;

public class ReimburseBillList {

  /*员工申请  tabPage业务类型，可选值tab_doing(处理中)和tab_did（已处理) */
  public final static String TAB_DOING = "tab_doing";
  public final static String TAB_DID = "tab_did";

  /*员工申请 默认空白页面*/
  public final static String PAGE_BLANK = "page_default";
  public final static List<String> STATE_DOING;

  public final static List<String> STATE_DID;

  static {
    // Six codes, A through F, go into STATE_DOING and three, G through I, go into STATE_DID, each
    // as the enum constant's toString text. Both lists are wrapped unmodifiable, so an add or
    // remove call throws UnsupportedOperationException.
    List<String> temp = new ArrayList<>();
    temp.add(ErBillStatusEnum.A.toString());
    temp.add(ErBillStatusEnum.B.toString());
    temp.add(ErBillStatusEnum.C.toString());
    temp.add(ErBillStatusEnum.D.toString());
    temp.add(ErBillStatusEnum.E.toString());
    temp.add(ErBillStatusEnum.F.toString());
    STATE_DOING = Collections.unmodifiableList(temp);

    List<String> temp1 = new ArrayList<>();
    temp1.add(ErBillStatusEnum.G.toString());
    temp1.add(ErBillStatusEnum.H.toString());
    temp1.add(ErBillStatusEnum.I.toString());
    STATE_DID = Collections.unmodifiableList(temp1);
  }

}
