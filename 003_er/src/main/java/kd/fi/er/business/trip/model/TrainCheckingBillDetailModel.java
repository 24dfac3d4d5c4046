/*
 * Holds one train-ticket row of a settlement bill as plain fields with getters and setters. The
 * constructor sets the inherited handle, operation type and form id on every new instance, before
 * any setter runs. addExistDataFilter builds on the parent's filters by adding the passenger id to
 * the user filter. In this document, CTripOrderUpdateInvoke.toTrainOrder copies these fields into
 * a TrainOrderModel, one field at a time.
 */
package kd.fi.er.business.trip.model;

import java.math.BigDecimal;
import java.util.Date;

import kd.fi.er.business.trip.annotation.KDTripEntity;
import kd.fi.er.business.trip.annotation.KDTripField;
import kd.fi.er.business.trip.dao.TrainCheckingDetailDao;

/**
 * 火车票结算明细模型；实体名与构造器里的 billFormId 相同，需一起修改。
 */
@KDTripEntity(name = "er_traincheckingbill")
public class TrainCheckingBillDetailModel extends AbstractCheckingBillDetailModel implements Cloneable {

    /**
     * 车次
     */
    private String vendorname;

    /**
     * 出发城市
     */
    private String departCity;

    /**
     * 出发站
     */
    private String departAddress;

    /**
     * 出发时间
     */
    private Date departTime;

    /**
     * 到达城市
     */
    private String arriveCity;

    /**
     * 到达站
     */
    private String arriveAddress;

    /**
     * 到达时间
     */
    private Date arriveTime;

    /**
     * 席别
     */
    private String trainseat;

    /**
     * 商旅系统的乘车人ID，保存时转换为系统用户
     */
    @KDTripField(ignore = true)
    private String passeger;

    /**
     * 乘车人姓名
     */
    private String passegername;

    /**
     * 票价
     */
    private BigDecimal ticketPrice;

    /**
     * 服务费
     */
    private BigDecimal serviceFee;

    /**
     * 退票费
     */
    private BigDecimal refundamount;

    /**
     * 保险费
     */
    private BigDecimal assuranceAmount;

    /**
     * 订单状态
     */
    private String orderStatus;

    /**
     * Every new detail is bound to its own train checking DAO, to operation type F and to this
     * form id.
     */
    public TrainCheckingBillDetailModel() {
        // handle, operationType and billFormId are inherited fields. Setting them here means that
        // even an instance built only with the no-argument constructor carries them.
        this.handle = new TrainCheckingDetailDao();
        this.operationType = AbstractOrderModel.OperationType.F;
        this.billFormId = "er_traincheckingbill";
    }

    /**
     * Adds the passenger to the user filter on top of the parent's filters.
     */
    @Override
    public void addExistDataFilter(ExistDataModel existData) {
        // The parent's filters are applied first, and the passenger is added after them.
        super.addExistDataFilter(existData);
        // A null passenger is skipped, so no null goes into the user filter. For example, with
        // passeger "u1" the user filter gains "u1" on top of whatever the parent added.
        if (passeger != null) {
            // This adds to the existData field and not to the method's parameter, so the two must
            // refer to the same user filter for the passenger to land where the caller expects.
            this.existData.getUserFilter().add(passeger);
        }
    }

    public String getVendorname() {
        return vendorname;
    }

    public void setVendorname(String vendorname) {
        this.vendorname = vendorname;
    }

    public String getDepartCity() {
        return departCity;
    }

    public void setDepartCity(String departCity) {
        this.departCity = departCity;
    }

    public String getDepartAddress() {
        return departAddress;
    }

    public void setDepartAddress(String departAddress) {
        this.departAddress = departAddress;
    }

    /**
     * The Date is stored and returned as the same object, so a caller who changes it also changes
     * this model.
     */
    public Date getDepartTime() {
        return departTime;
    }

    public void setDepartTime(Date departTime) {
        this.departTime = departTime;
    }

    public String getArriveCity() {
        return arriveCity;
    }

    public void setArriveCity(String arriveCity) {
        this.arriveCity = arriveCity;
    }

    public String getArriveAddress() {
        return arriveAddress;
    }

    public void setArriveAddress(String arriveAddress) {
        this.arriveAddress = arriveAddress;
    }

    public Date getArriveTime() {
        return arriveTime;
    }

    public void setArriveTime(Date arriveTime) {
        this.arriveTime = arriveTime;
    }

    public String getTrainseat() {
        return trainseat;
    }

    public void setTrainseat(String trainseat) {
        this.trainseat = trainseat;
    }

    public String getPasseger() {
        return passeger;
    }

    /**
     * This value is what addExistDataFilter adds to the user filter, so setting it changes which
     * existing data gets matched.
     */
    public void setPasseger(String passeger) {
        this.passeger = passeger;
    }

    public String getPassegername() {
        return passegername;
    }

    public void setPassegername(String passegername) {
        this.passegername = passegername;
    }

    public BigDecimal getTicketPrice() {
        return ticketPrice;
    }

    /**
     * Amounts are stored as given and stay null when never set; nothing here turns them into zero.
     */
    public void setTicketPrice(BigDecimal ticketPrice) {
        this.ticketPrice = ticketPrice;
    }

    public BigDecimal getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public BigDecimal getRefundamount() {
        return refundamount;
    }

    public void setRefundamount(BigDecimal refundamount) {
        this.refundamount = refundamount;
    }

    public BigDecimal getAssuranceAmount() {
        return assuranceAmount;
    }

    /**
     * The assurance amount exists only on the detail; TrainOrderModel has no such field, so
     * toTrainOrder does not carry it over.
     */
    public void setAssuranceAmount(BigDecimal assuranceAmount) {
        this.assuranceAmount = assuranceAmount;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }
}
