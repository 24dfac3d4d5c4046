/*
 * Shared contract for seat-class enums, which supply a code and a display name.
 */
package kd.fi.er.business.invoicecloud.v2.seatstd;

public interface SeatGradeType {

  String getKey();

  String getName();
}
