/*
 * Lists the train seat classes under two-digit keys from "00" to "14". Display names are loaded
 * through ResManager when the enum initialises. The keys "01" to "05" also occur in
 * AirSeatGradeType, so a key alone does not tell which seat enum it belongs to.
 */
package kd.fi.er.business.invoicecloud.v2.seatstd;

import kd.bos.dataentity.resource.ResManager;

/**
 * 火车票 坐席等级
 *
 */
public enum TrainSeatGradeType implements SeatGradeType{

  /**
   * The numbers in the constant names do not match the keys. For example, tain_11 carries key "01"
   * and tain_22 carries "12".
   */
  tain_11(getTain_11(), "01"),
  tain_12(getTain_12(), "02"),
  tain_13(getTain_13(), "03"),
  tain_14(getTain_14(), "04"),
  tain_15(getTain_15(), "05"),
  tain_16(getTain_16(), "06"),
  tain_17(getTain_17(), "07"),
  tain_18(getTain_18(), "08"),
  tain_19(getTain_19(), "09"),
  tain_20(getTain_20(), "10"),
  tain_21(getTain_21(), "11"),
  tain_22(getTain_22(), "12"),
  /**
   * This constant is declared after tain_22 but holds the lowest key, "00". Ordinal order and
   * values() order therefore differ from key order.
   */
  tain_00(getTain_00(), "00"),
  /**
   * Key "13" stays defined, and its display text is the same as tain_00's. Two keys thus resolve
   * to one name.
   */
  @Deprecated
  tain_23(getTain_23(), "13"),
  tain_24(getTain_24(), "14");

  private String key;
  private String name;

  private static String getTain_11(){
    return ResManager.loadKDString("商务座","TrainSeatGradeType_0","fi-er-business");
  }

  private static String getTain_12(){
    return ResManager.loadKDString("一等座","TrainSeatGradeType_1","fi-er-business");
  }

  private static String getTain_13(){
    return ResManager.loadKDString("二等座","TrainSeatGradeType_2","fi-er-business");
  }

  private static String getTain_14(){
    return ResManager.loadKDString("动卧","TrainSeatGradeType_3","fi-er-business");
  }

  private static String getTain_15(){
    return ResManager.loadKDString("高级软卧","TrainSeatGradeType_4","fi-er-business");
  }

  private static String getTain_16(){
    return ResManager.loadKDString("软卧","TrainSeatGradeType_5","fi-er-business");
  }

  private static String getTain_17(){
    return ResManager.loadKDString("硬卧","TrainSeatGradeType_6","fi-er-business");
  }

  private static String getTain_18(){
    return ResManager.loadKDString("软座","TrainSeatGradeType_7","fi-er-business");
  }

  private static String getTain_19(){
    return ResManager.loadKDString("硬座","TrainSeatGradeType_8","fi-er-business");
  }

  private static String getTain_20(){
    return ResManager.loadKDString("无座","TrainSeatGradeType_9","fi-er-business");
  }

  private static String getTain_21(){
    return ResManager.loadKDString("一等卧","TrainSeatGradeType_10","fi-er-business");
  }

  private static String getTain_22(){
    return ResManager.loadKDString("二等卧","TrainSeatGradeType_11","fi-er-business");
  }

  private static String getTain_00(){
    return ResManager.loadKDString("特等座","TrainSeatGradeType_12","fi-er-business");
  }

  /**
   * This delegates to getTain_00, so the deprecated constant shows the same localized text.
   */
  @Deprecated
  private static String getTain_23(){
    return getTain_00();
  }

  private static String getTain_24(){
    return ResManager.loadKDString("其他","TrainSeatGradeType_13","fi-er-business");
  }

  /**
   * The name comes first and the key second.
   */
  TrainSeatGradeType(String name, String key){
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
