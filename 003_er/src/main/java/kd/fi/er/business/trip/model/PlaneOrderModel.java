/*
 * Plane order model: adds flight, route, passenger, fare breakdown, reason, itinerary and status
 * fields to the common order properties. Its constructor fixes the DAO, service type, form id and
 * initial ticket state. Two enums map order and ticket status to their stored keys. Registration
 * for existence checks reuses the parent's filters and also queues the passenger id, so booker and
 * passenger ids end up in the same user filter.
 */
package kd.fi.er.business.trip.model;

import java.math.BigDecimal;
import java.util.Date;

import kd.fi.er.business.trip.annotation.KDTripEntity;
import kd.fi.er.business.trip.annotation.KDTripField;
import kd.fi.er.business.trip.dao.PlaneOrderDao;

/**
 * 机票订单模型；实体名与构造器里的 billFormId 相同，需一起修改。
 */
@KDTripEntity(name = "er_planebill")
public class PlaneOrderModel extends AbstractOrderModel {

    /**
     * 票号
     */
    private String ticketNum;

    /**
     * PNR编码
     */
    private String pnr;

    /**
     * 航班号
     */
    private String flightNo;

    /**
     * 航空公司代码
     */
    private String airline;

    /**
     * 航空公司
     */
    private String airlineName;

    /**
     * 舱位
     */
    private String cabin;

    /**
     * 舱等
     */
    private String cabinClass;

    /**
     * 出发城市
     */
    private String fromCity;

    /**
     * Set independently of fromCity; nothing in this class keeps the two in step.
     */
    private String fromCityName;

    /**
     * 到达城市
     */
    private String toCity;

    /**
     * Likewise independent of toCity.
     */
    private String toCityName;

    /**
     * 起飞机场
     */
    private String takeoffPort;

    /**
     * Set independently of takeoffPort; the same holds for landingPortName and landingPort.
     */
    private String takeoffPortName;

    /**
     * 起飞时间
     */
    private Date takeoffTime;

    /**
     * 到达机场
     */
    private String landingPort;

    private String landingPortName;

    /**
     * 到达时间
     */
    private Date landingTime;

    /**
     * 商旅系统的乘机人ID，保存时转换为系统用户
     */
    @KDTripField(ignore = true)
    private String sourcetravelerid;

    /**
     * 乘机人姓名
     */
    private String travelername;

    /**
     * 预订人姓名
     */
    private String bookedname;

    /**
     * 票价
     */
    private BigDecimal ticketPrice;

    /**
     * 公布价
     */
    private BigDecimal standPrice;

    /**
     * 折扣
     */
    private BigDecimal discount;

    /**
     * 民航发展基金（机建费）
     */
    private BigDecimal airportPrice;

    /**
     * 燃油费
     */
    private BigDecimal fuelPrice;

    /**
     * 服务费
     */
    private BigDecimal serviceFee;

    /**
     * 退票费
     */
    private BigDecimal refundAmount;

    /**
     * 改签费
     */
    private BigDecimal endorsementAmount;

    /**
     * 保险费
     */
    private BigDecimal assuranceAmount;

    /**
     * 退票原因
     */
    private String refundReason;

    /**
     * 改签原因
     */
    private String changeReason;

    /**
     * 未选最低价原因
     */
    private String chooseNotMinReason;

    /**
     * 机票最低价
     */
    private BigDecimal lowestPirce;

    /**
     * 是否最低价："1"是，"0"否
     */
    private String isLowestPirce;

    /**
     * 超标标识
     */
    private String overflag;

    /**
     * 超标说明
     */
    private String overDesc;

    /**
     * 行程单号
     */
    private String itinerarynum;

    /**
     * 行程单日期
     */
    private Date itinerarydate;

    /**
     * 行程单下载链接，由订单DAO另存到文件服务器后写入
     */
    @KDTripField(ignore = true)
    private String downloadlink;

    /**
     * 订单状态
     */
    @KDTripField(ignore = true, mustInput = true, alias = "订单状态")
    private OrderStatus orderStatus;

    /**
     * 订单状态名称
     */
    private String orderStatusName;

    /**
     * 使用状态，默认未使用
     */
    @KDTripField(ignore = true)
    private TicketStatus ticketStatus;

    /**
     * Every new order is bound to its own plane order DAO, to operation type B (domestic plane)
     * and to this form id; the ticket starts as unused.
     */
    public PlaneOrderModel() {
        // Each constructed order gets a fresh PlaneOrderDao; a clone shares its original's.
        orderHandle = new PlaneOrderDao();
        // Defaults to B, key "2"; D, the international plane type with key "4", applies only if a
        // caller changes it.
        operationType = OperationType.B;
        // billFormId is an inherited field assigned here. Its value matches the @KDTripEntity name
        // that addExistDataFilter uses as the filter key.
        billFormId = "er_planebill";
        // A has the key "UNUSED", which the order keeps unless setTicketStatus changes it.
        ticketStatus = TicketStatus.A;
    }

    /**
     * 订单状态，key 为订单的 orderstatus 取值
     */
    public enum OrderStatus {
        // 正常(改签)
        A("40000"),
        // 退票完成
        B("50301"),
        // 改签完成
        C("50302"),
        // 申请退票
        D("50201"),
        // 申请改签
        E("50202"),
        // 订单取消(退款)
        F("10000"),
        // 订单改期(退款)
        G("20000"),
        // 正常(订票)
        H("40100"),
        // 自动退票
        I("50203"),
        // 已出票
        J("55554"),
        // 已成交
        K("55555"),
        // 已取消
        L("30000");

        /**
         * Numeric status codes held as strings. They do not follow the constant letters, for
         * example H is "40100" while A is "40000", so ordinal order says nothing about the code.
         */
        private String key;

        OrderStatus(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * 使用状态，key 为订单的 ticketstatus 取值
     */
    public enum TicketStatus {
        // 未使用
        A("UNUSED"),
        // 已使用
        B("USED"),
        // 已改签
        C("CHANGED"),
        // 已退票
        D("REFOUND");

        /**
         * Keys are upper-case words rather than digits, so matching on them is exact, case
         * included.
         */
        private String key;

        TicketStatus(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Adds the passenger to the user filter on top of the parent's filters.
     */
    @Override
    public void addExistDataFilter(ExistDataModel existData) {
        // Calling super first means its cast runs before the passenger is added, so a wrong model
        // type fails with nothing recorded.
        super.addExistDataFilter(existData);
        // Null passenger ids are skipped, as the parent skips a null booker.
        if (sourcetravelerid != null) {
            // Uses the argument rather than the stored existData field; after super returns, both
            // refer to the same object.
            existData.getUserFilter().add(sourcetravelerid);
        }
    }

    public String getTicketNum() {
        return ticketNum;
    }

    public void setTicketNum(String ticketNum) {
        this.ticketNum = ticketNum;
    }

    public String getPnr() {
        return pnr;
    }

    public void setPnr(String pnr) {
        this.pnr = pnr;
    }

    public String getFlightNo() {
        return flightNo;
    }

    public void setFlightNo(String flightNo) {
        this.flightNo = flightNo;
    }

    public String getAirline() {
        return airline;
    }

    public void setAirline(String airline) {
        this.airline = airline;
    }

    public String getAirlineName() {
        return airlineName;
    }

    public void setAirlineName(String airlineName) {
        this.airlineName = airlineName;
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

    public String getFromCity() {
        return fromCity;
    }

    public void setFromCity(String fromCity) {
        this.fromCity = fromCity;
    }

    public String getFromCityName() {
        return fromCityName;
    }

    public void setFromCityName(String fromCityName) {
        this.fromCityName = fromCityName;
    }

    public String getToCity() {
        return toCity;
    }

    public void setToCity(String toCity) {
        this.toCity = toCity;
    }

    public String getToCityName() {
        return toCityName;
    }

    public void setToCityName(String toCityName) {
        this.toCityName = toCityName;
    }

    public String getTakeoffPort() {
        return takeoffPort;
    }

    public void setTakeoffPort(String takeoffPort) {
        this.takeoffPort = takeoffPort;
    }

    public String getTakeoffPortName() {
        return takeoffPortName;
    }

    public void setTakeoffPortName(String takeoffPortName) {
        this.takeoffPortName = takeoffPortName;
    }

    /**
     * Returns the stored Date itself, so changes through it affect this order; the same holds for
     * landing, itinerary and inherited dates.
     */
    public Date getTakeoffTime() {
        return takeoffTime;
    }

    public void setTakeoffTime(Date takeoffTime) {
        this.takeoffTime = takeoffTime;
    }

    public String getLandingPort() {
        return landingPort;
    }

    public void setLandingPort(String landingPort) {
        this.landingPort = landingPort;
    }

    public String getLandingPortName() {
        return landingPortName;
    }

    public void setLandingPortName(String landingPortName) {
        this.landingPortName = landingPortName;
    }

    public Date getLandingTime() {
        return landingTime;
    }

    public void setLandingTime(Date landingTime) {
        this.landingTime = landingTime;
    }

    public String getSourcetravelerid() {
        return sourcetravelerid;
    }

    public void setSourcetravelerid(String sourcetravelerid) {
        this.sourcetravelerid = sourcetravelerid;
    }

    public String getTravelername() {
        return travelername;
    }

    public void setTravelername(String travelername) {
        this.travelername = travelername;
    }

    public String getBookedname() {
        return bookedname;
    }

    public void setBookedname(String bookedname) {
        this.bookedname = bookedname;
    }

    public BigDecimal getTicketPrice() {
        return ticketPrice;
    }

    public void setTicketPrice(BigDecimal ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    public BigDecimal getStandPrice() {
        return standPrice;
    }

    public void setStandPrice(BigDecimal standPrice) {
        this.standPrice = standPrice;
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

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public BigDecimal getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(BigDecimal refundAmount) {
        this.refundAmount = refundAmount;
    }

    public BigDecimal getEndorsementAmount() {
        return endorsementAmount;
    }

    public void setEndorsementAmount(BigDecimal endorsementAmount) {
        this.endorsementAmount = endorsementAmount;
    }

    public BigDecimal getAssuranceAmount() {
        return assuranceAmount;
    }

    public void setAssuranceAmount(BigDecimal assuranceAmount) {
        this.assuranceAmount = assuranceAmount;
    }

    public String getRefundReason() {
        return refundReason;
    }

    public void setRefundReason(String refundReason) {
        this.refundReason = refundReason;
    }

    public String getChangeReason() {
        return changeReason;
    }

    public void setChangeReason(String changeReason) {
        this.changeReason = changeReason;
    }

    public String getChooseNotMinReason() {
        return chooseNotMinReason;
    }

    public void setChooseNotMinReason(String chooseNotMinReason) {
        this.chooseNotMinReason = chooseNotMinReason;
    }

    public BigDecimal getLowestPirce() {
        return lowestPirce;
    }

    public void setLowestPirce(BigDecimal lowestPirce) {
        this.lowestPirce = lowestPirce;
    }

    /**
     * Held as a string "1" or "0" rather than a Boolean, and any other string is stored unchanged.
     */
    public String getIsLowestPirce() {
        return isLowestPirce;
    }

    public void setIsLowestPirce(String isLowestPirce) {
        this.isLowestPirce = isLowestPirce;
    }

    public String getOverflag() {
        return overflag;
    }

    public void setOverflag(String overflag) {
        this.overflag = overflag;
    }

    public String getOverDesc() {
        return overDesc;
    }

    public void setOverDesc(String overDesc) {
        this.overDesc = overDesc;
    }

    public String getItinerarynum() {
        return itinerarynum;
    }

    public void setItinerarynum(String itinerarynum) {
        this.itinerarynum = itinerarynum;
    }

    public Date getItinerarydate() {
        return itinerarydate;
    }

    public void setItinerarydate(Date itinerarydate) {
        this.itinerarydate = itinerarydate;
    }

    public String getDownloadlink() {
        return downloadlink;
    }

    public void setDownloadlink(String downloadlink) {
        this.downloadlink = downloadlink;
    }

    /**
     * May be null despite the mustInput mark, because the setter accepts any value.
     */
    public OrderStatus getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(OrderStatus orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * Kept separately from orderStatus; setting one does not change the other.
     */
    public String getOrderStatusName() {
        return orderStatusName;
    }

    public void setOrderStatusName(String orderStatusName) {
        this.orderStatusName = orderStatusName;
    }

    /**
     * Starts as A from the constructor.
     */
    public TicketStatus getTicketStatus() {
        return ticketStatus;
    }

    /**
     * Passing null replaces the constructor's default A with null.
     */
    public void setTicketStatus(TicketStatus ticketStatus) {
        this.ticketStatus = ticketStatus;
    }
}
