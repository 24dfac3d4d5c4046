/*
 * Lists the five air seat classes, keyed "01" to "05". Each display name is loaded through
 * ResManager when the enum initialises, and getKey and getName hand back the stored values.
 */
package kd.fi.er.business.invoicecloud.v2.seatstd;

import kd.bos.dataentity.resource.ResManager;

/**
 * 航空等级
 *
 */
public enum AirSeatGradeType implements SeatGradeType {
  /**
   * These static helpers can be called in constant arguments because they read no instance state.
   * Their names are therefore resolved once, at class load.
   */
  air_A(getAir_A(), "01"),
  air_B(getAir_B(), "02"),
  air_C(getAir_C(), "03"),
  air_D(getAir_D(), "04"),
  air_E(getAir_E(), "05");

  private String key;
  private String name;

  private static String getAir_A(){
    return ResManager.loadKDString("头等舱","AirSeatGradeType_0","fi-er-business");
  }

  private static String getAir_B(){
    return ResManager.loadKDString("公务/商务舱","AirSeatGradeType_1","fi-er-business");
  }

  private static String getAir_C(){
    return ResManager.loadKDString("经济舱","AirSeatGradeType_2","fi-er-business");
  }

  private static String getAir_D(){
    return ResManager.loadKDString("公务舱","AirSeatGradeType_3","fi-er-business");
  }

  private static String getAir_E(){
    return ResManager.loadKDString("商务舱","AirSeatGradeType_4","fi-er-business");
  }


  /**
   * The arguments come name first, then key, the reverse of the getter order.
   */
  AirSeatGradeType(String name, String key){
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
