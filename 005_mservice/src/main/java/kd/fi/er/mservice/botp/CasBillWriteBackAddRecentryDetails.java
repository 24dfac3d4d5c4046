/*
 * Declares an empty deprecated class with no members or behaviour.
 */
package kd.fi.er.mservice.botp;

@Deprecated
public class CasBillWriteBackAddRecentryDetails {
}
