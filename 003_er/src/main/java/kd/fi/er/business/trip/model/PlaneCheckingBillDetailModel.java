/*
 * Holds one flight-ticket detail for the er_planecheckingbill entity: ticket, flight, cities,
 * price parts, cabin, times, traveller, itinerary and lowest-price data, on top of the fields of
 * AbstractCheckingBillDetailModel. The constructor puts a PlaneCheckingDetailDao in the inherited
 * handle and sets billFormId. addExistDataFilter extends the base filtering in two ways. It adds
 * the third-party traveller ID to the user filter. It also builds a key from the parent order
 * number, ticket number and order type with CorpSync.splicOldOrderNum, and adds that key to this
 * entity's checking-bill filter set. itinerarynum, itinerarydate, ticketstatus and downloadlink
 * match columns that OrderExistDataModel.query loads from the same entity.
 */
package kd.fi.er.business.trip.model;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

import kd.fi.er.business.trip.annotation.KDTripEntity;
import kd.fi.er.business.trip.annotation.KDTripField;
import kd.fi.er.business.trip.dao.PlaneCheckingDetailDao;
import kd.fi.er.business.trip.supplier.ctrip.systemexternal.CorpSync;

/**
 * addExistDataFilter reads this name at runtime to pick its filter set, and the constructor
 * repeats the same string as billFormId, so both must change together.
 */
@KDTripEntity(name = "er_planecheckingbill")
public class PlaneCheckingBillDetailModel extends AbstractCheckingBillDetailModel implements Cloneable {

    /**
     * 票号
     */
    private String ticketNum;

    /**
     * 航班号
     */
    private String flightNo;

    /**
     * 出发城市
     */
    private String fromCityName;

    /**
     * 到达城市
     */
    private String toCityName;

    /**
     * 第三方差旅系统乘机人ID
     */
    @KDTripField(ignore = true)
    private String sourceTravelerId;

    /**
     * 机票价格
     */
    private BigDecimal ticketPrice;

    /**
     * 机票折扣
     */
    private BigDecimal discount;

    /**
     * 民航发展基金
     */
    private BigDecimal airportPrice;

    /**
     * 燃油费
     */
    private BigDecimal fuelPrice;

    /**
     * 退票费
     */
    private BigDecimal refundAmount;

    /**
     * 保险费
     */
    private BigDecimal assuranceAmount;

    /**
     * 服务费
     */
    private BigDecimal serviceFee;
    
    /**
     * 舱位
     */
    private String cabin;
    
    /**
     * 舱等
     */
    private String cabinClass;
    
    /**
     * 航班起飞时间
     */
    private Date takeOffTime;
    
    /**
     * 航班到达时间
     */
    private Date landingtime;
    
    /**
     * 商旅乘机人名字
     */
    private String travelername;
    
    /**
     * 订单状态
     */
    @KDTripField(ignore = true, mustInput = true, alias = "订单状态")
    private PlaneOrderModel.OrderStatus orderStatus;
    
    /**
     * Has no annotation, unlike sourceTravelerId and orderStatus above.
     */
    private String itinerarynum;
    private Date itinerarydate;
    
    private String ticketstatus;
    /**
     * Of the itinerary and status fields here, only downloadlink carries the ignore flag.
     */
    @KDTripField(ignore = true)
    private String downloadlink;
    
    private BigDecimal endorsementAmount;

    private String airlineName;

    /**
     * 机票最低价
     */
    private BigDecimal lowestPirce;

    /**
     * 其它费用
     */
    private BigDecimal otherAmount;

    /**
     *"True"为最低价，"False"为不是最低价
     */
    private String isLowestPirce;


    /**
     * super() runs first, so the PlaneCheckingDetailDao assigned next replaces whatever handle the
     * parent set.
     */
    public PlaneCheckingBillDetailModel() {
        super();
        this.handle = new PlaneCheckingDetailDao();
        billFormId = "er_planecheckingbill";
    }

    /**
     * The base filtering runs first. The steps below add the plane-specific keys on top of it.
     */
    @Override
    public void addExistDataFilter(ExistDataModel existData) {
        super.addExistDataFilter(existData);
        // 还包括第三方的ID的过滤
        if (this.sourceTravelerId != null) {
            // A null traveller ID is skipped, so only known third-party IDs reach the user filter
            // of the passed-in model.
            existData.getUserFilter().add(this.sourceTravelerId);
        }
        // The annotation is looked up on the runtime class. If it were absent, entityAnnotation
        // would be null and the next line would throw.
        KDTripEntity entityAnnotation = this.getClass().getAnnotation(KDTripEntity.class);
        String entityName = entityAnnotation.name();
        // Reads the inherited existData field, not the parameter. The set for this entity name
        // must already exist in checingBillFilter, because add is called on it without a null
        // check.
        Set<String> orderNums = this.existData.checingBillFilter.get(entityName);
        // orderType must be non-null here, because getKey is called on it. parentordernum and
        // ticketNum are passed as they are.
        String oldOrderNum = CorpSync.splicOldOrderNum(this.parentordernum, this.ticketNum, this.orderType.getKey());
        orderNums.add(oldOrderNum);
    }

    public BigDecimal getOtherAmount() {
        return otherAmount;
    }

    public void setOtherAmount(BigDecimal otherAmount) {
        this.otherAmount = otherAmount;
    }

    public String getTicketNum() {
        return ticketNum;
    }

    public void setTicketNum(String ticketNum) {
        this.ticketNum = ticketNum;
    }

    public String getFlightNo() {
        return flightNo;
    }

    public void setFlightNo(String flightNo) {
        this.flightNo = flightNo;
    }

    public String getFromCityName() {
        return fromCityName;
    }

    public void setFromCityName(String fromCityName) {
        this.fromCityName = fromCityName;
    }

    public String getToCityName() {
        return toCityName;
    }

    public void setToCityName(String toCityName) {
        this.toCityName = toCityName;
    }

    public String getSourceTravelerId() {
        return sourceTravelerId;
    }

    public void setSourceTravelerId(String sourceTravelerId) {
        this.sourceTravelerId = sourceTravelerId;
    }

    public BigDecimal getTicketPrice() {
        return ticketPrice;
    }

    public void setTicketPrice(BigDecimal ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getAirportPrice() {
        return airportPrice;
    }

    public void setAirportPrice(BigDecimal airportPrice) {
        this.airportPrice = airportPrice;
    }

    public BigDecimal getFuelPrice() {
        return fuelPrice;
    }

    public void setFuelPrice(BigDecimal fuelPrice) {
        this.fuelPrice = fuelPrice;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(BigDecimal refundAmount) {
        this.refundAmount = refundAmount;
    }

    public BigDecimal getAssuranceAmount() {
        return assuranceAmount;
    }

    public void setAssuranceAmount(BigDecimal assuranceAmount) {
        this.assuranceAmount = assuranceAmount;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public PlaneOrderModel.OrderStatus getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(PlaneOrderModel.OrderStatus orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * Made public so other classes can copy a detail. Implementing Cloneable keeps Object.clone
     * from throwing CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getCabin() {
        return cabin;
    }

    public void setCabin(String cabin) {
        this.cabin = cabin;
    }

    public String getCabinClass() {
        return cabinClass;
    }

    public void setCabinClass(String cabinClass) {
        this.cabinClass = cabinClass;
    }

    public Date getTakeOffTime() {
        return takeOffTime;
    }

    public void setTakeOffTime(Date takeOffTime) {
        this.takeOffTime = takeOffTime;
    }

    public Date getLandingtime() {
        return landingtime;
    }

    public void setLandingtime(Date landingtime) {
        this.landingtime = landingtime;
    }

    public String getTravelername() {
        return travelername;
    }

    public void setTravelername(String travelername) {
        this.travelername = travelername;
    }

    public Date getItinerarydate() {
        return itinerarydate;
    }

    public void setItinerarydate(Date itinerarydate) {
        this.itinerarydate = itinerarydate;
    }

    public String getItinerarynum() {
        return itinerarynum;
    }

    public void setItinerarynum(String itinerarynum) {
        this.itinerarynum = itinerarynum;
    }

    public String getTicketstatus() {
        return ticketstatus;
    }

    public void setTicketstatus(String ticketstatus) {
        this.ticketstatus = ticketstatus;
    }

    public String getDownloadlink() {
        return downloadlink;
    }

    public void setDownloadlink(String downloadlink) {
        this.downloadlink = downloadlink;
    }

    public BigDecimal getEndorsementAmount() {
        return endorsementAmount;
    }

    public void setEndorsementAmount(BigDecimal endorsementAmount) {
        this.endorsementAmount = endorsementAmount;
    }

    public String getAirlineName() {
        return airlineName;
    }

    public void setAirlineName(String airlineName) {
        this.airlineName = airlineName;
    }

    public BigDecimal getLowestPirce() {
        return lowestPirce;
    }

    public void setLowestPirce(BigDecimal lowestPirce) {
        this.lowestPirce = lowestPirce;
    }

    /**
     * Returns the flag as the stored String, not a Boolean, so callers compare the text.
     */
    public String getIsLowestPirce() {
        return isLowestPirce;
    }

    public void setIsLowestPirce(String isLowestPirce) {
        this.isLowestPirce = isLowestPirce;
    }
}
