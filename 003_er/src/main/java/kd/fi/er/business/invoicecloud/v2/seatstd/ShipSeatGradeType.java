/*
 * Lists the seven ship cabin classes, keyed "21" to "27". This range does not overlap the air or
 * train codes. Each display name comes from ResManager while the enum initialises and is stored
 * alongside its key.
 */
package kd.fi.er.business.invoicecloud.v2.seatstd;

import kd.bos.dataentity.resource.ResManager;

/**
 * 船票等级
 *
 */
public enum ShipSeatGradeType implements SeatGradeType {

  /**
   * Keys rise with declaration order, so ship_A is "21" and ship_G is "27".
   */
  ship_A(getship_A(), "21"),
  ship_B(getship_B(), "22"),
  ship_C(getship_C(), "23"),
  ship_D(getship_D(), "24"),
  ship_E(getship_E(), "25"),
  ship_F(getship_F(), "26"),
  ship_G(getship_G(), "27");

  private String key;
  private String name;

  private static String getship_A(){
    return ResManager.loadKDString("特等舱","ShipSeatGradeType_0","fi-er-business");
  }

  private static String getship_B(){
    return ResManager.loadKDString("一等舱","ShipSeatGradeType_1","fi-er-business");
  }

  private static String getship_C(){
    return ResManager.loadKDString("二等舱","ShipSeatGradeType_2","fi-er-business");
  }

  private static String getship_D(){
    return ResManager.loadKDString("三等舱","ShipSeatGradeType_3","fi-er-business");
  }

  private static String getship_E(){
    return ResManager.loadKDString("四等舱","ShipSeatGradeType_4","fi-er-business");
  }

  private static String getship_F(){
    return ResManager.loadKDString("五等舱","ShipSeatGradeType_5","fi-er-business");
  }

  private static String getship_G(){
    return ResManager.loadKDString("坐席","ShipSeatGradeType_6","fi-er-business");
  }


  /**
   * The name comes first and the key second. Swapping the two at a call site would store the
   * resource text as the key.
   */
  ShipSeatGradeType(String name, String key){
    this.name = name;
    this.key = key;
  }

  @Override
  public String getKey() {
    return this.key;
  }

  @Override
  public String getName() {
    return this.name;
  }
}
