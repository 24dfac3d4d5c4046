/*
 * Plain holder for trip tips on a trip request bill. It keeps the bill and applier ids as untyped
 * Objects, plus a city, its current temperature and a list of entries, and it checks nothing.
 */
package kd.fi.er.business.mytrip;

import java.util.List;

public class TripTipsPojo {

    private Object tripReqBillId;

    private Object applierId;

    private String city;

    /**
     * As a primitive int, the temperature reads 0 until it is set.
     */
    private int curTemperature;

    private List<TripTipsEntryPojo> entries;

    public Object getTripReqBillId() {
        return tripReqBillId;
    }

    public void setTripReqBillId(Object tripReqBillId) {
        this.tripReqBillId = tripReqBillId;
    }

    public Object getApplierId() {
        return applierId;
    }

    public void setApplierId(Object applierId) {
        this.applierId = applierId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getCurTemperature() {
        return curTemperature;
    }

    public void setCurTemperature(int curTemperature) {
        this.curTemperature = curTemperature;
    }

    public List<TripTipsEntryPojo> getEntries() {
        return entries;
    }

    /**
     * The list is stored as passed, so later changes the caller makes show through getEntries.
     */
    public void setEntries(List<TripTipsEntryPojo> entries) {
        this.entries = entries;
    }
}
