/*
 * Plain holder for one leg of a trip: city names and ids at both ends, the traffic tool, the
 * travelling users, and the start and end dates. It has no behaviour beyond accessors and a copy.
 */
package kd.fi.er.business.trip.model;

import java.util.Date;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 行程信息：出差申请单的一段行程（或一个经停地），由 TripReqbillDao 从行程分录构建。
 */
public class JourneyModel implements Cloneable {

    /**
     * 行程序号，从1开始
     */
    private int seqNo;

    /**
     * 出发城市名称
     */
    private String fromCity;

    /**
     * 到达城市名称
     */
    private String toCity;

    /**
     * 出发城市（行政区划）id
     */
    private Long fromCityID;

    /**
     * 到达城市（行政区划）id
     */
    private Long toCityID;

    /**
     * 交通工具，多个交通工具时取编码最小的一个
     */
    private String trafficTool;

    /**
     * 出行人（用户）
     */
    private Set<DynamicObject> travelers;

    /**
     * startDate and endDate have no default and stay null until set.
     */
    private Date startDate;

    private Date endDate;

    /**
     * Shallow copy: the travelers set and the dates are shared with the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Callers must cast the result. Because the copy shares the travelers set, adding or
        // removing a traveler on one journey changes the other.
        return super.clone();
    }

    /**
     * Defaults to 0 before setSeqNo is called, which lies outside the range starting at 1 stated
     * on the field.
     */
    public int getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(int seqNo) {
        this.seqNo = seqNo;
    }

    public String getFromCity() {
        return fromCity;
    }

    public void setFromCity(String fromCity) {
        this.fromCity = fromCity;
    }

    public String getToCity() {
        return toCity;
    }

    public void setToCity(String toCity) {
        this.toCity = toCity;
    }

    public Long getFromCityID() {
        return fromCityID;
    }

    public void setFromCityID(Long fromCityID) {
        this.fromCityID = fromCityID;
    }

    public Long getToCityID() {
        return toCityID;
    }

    public void setToCityID(Long toCityID) {
        this.toCityID = toCityID;
    }

    public String getTrafficTool() {
        return trafficTool;
    }

    public void setTrafficTool(String trafficTool) {
        this.trafficTool = trafficTool;
    }

    /**
     * Returns the stored set itself, and the setter keeps the caller's set, so later changes on
     * either side show up in both.
     */
    public Set<DynamicObject> getTravelers() {
        return travelers;
    }

    public void setTravelers(Set<DynamicObject> travelers) {
        this.travelers = travelers;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
