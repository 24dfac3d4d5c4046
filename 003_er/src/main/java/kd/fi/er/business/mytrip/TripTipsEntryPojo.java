package kd.fi.er.business.mytrip;

/**
 * One tip entry of a trip's tips (see TripTipsPojo).
 */
public class TripTipsEntryPojo {
}
