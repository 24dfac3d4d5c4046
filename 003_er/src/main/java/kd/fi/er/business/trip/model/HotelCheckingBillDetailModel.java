/*
 * Holds one hotel line of a checking bill as a plain bean: stay dates, room and fee amounts,
 * traveler and city, and an order status taken from HotelOrderModel.OrderStatus. The constructor
 * wires in a HotelCheckingDetailDao and the form id. addExistDataFilter adds the source traveler
 * to the existing-data user filter after the parent's filter is applied.
 */
package kd.fi.er.business.trip.model;

import java.math.BigDecimal;
import java.util.Date;

import kd.fi.er.business.trip.annotation.KDTripEntity;
import kd.fi.er.business.trip.annotation.KDTripField;
import kd.fi.er.business.trip.dao.HotelCheckingDetailDao;

/**
 * The entity name matches the billFormId set in the constructor, so the two must change together.
 */
@KDTripEntity(name = "er_hotelcheckingbill")
public class HotelCheckingBillDetailModel extends AbstractCheckingBillDetailModel implements Cloneable {

	/**
	 * Marked both ignore and mustInput; annotation-driven field lists such as
	 * InvoiceExistDataModel.getQueryField leave ignored fields out.
	 */
	@KDTripField(alias = "\u8ba2\u5355\u72b6\u6001", ignore = true, mustInput = true)
	private HotelOrderModel.OrderStatus orderStatus;
	private String hotelName;
	private BigDecimal roomAmount;
	private BigDecimal serviceFee;
	private BigDecimal unbookfee;
	@KDTripField(ignore = true)
	private String sourcetravelerid;
	private Date checkindate;
	private Date checkoutdate;
	private String roomstylename;
	private int roomcount;
	private String travelername;
	private String cityName;

	/**
	 * Fills the inherited handle, operationType and billFormId on each new instance, with
	 * HotelCheckingDetailDao as the DAO for this bill.
	 */
	public HotelCheckingBillDetailModel() {
		handle = new HotelCheckingDetailDao();
		operationType = AbstractOrderModel.OperationType.A;
		billFormId = "er_hotelcheckingbill";
	}

	@Override
	public void addExistDataFilter(ExistDataModel existData) {
		super.addExistDataFilter(existData);
		// The parent filter runs first; a null traveler id is skipped, and the id goes through the
		// inherited existData field rather than through the parameter.
		if (sourcetravelerid != null) {
			this.existData.getUserFilter().add(sourcetravelerid);
		}
	}

	public HotelOrderModel.OrderStatus getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(HotelOrderModel.OrderStatus orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getHotelName() {
		return hotelName;
	}

	public void setHotelName(String hotelName) {
		this.hotelName = hotelName;
	}

	public BigDecimal getRoomAmount() {
		return roomAmount;
	}

	public void setRoomAmount(BigDecimal roomAmount) {
		this.roomAmount = roomAmount;
	}

	public BigDecimal getServiceFee() {
		return serviceFee;
	}

	public void setServiceFee(BigDecimal serviceFee) {
		this.serviceFee = serviceFee;
	}

	public BigDecimal getUnbookfee() {
		return unbookfee;
	}

	public void setUnbookfee(BigDecimal unbookfee) {
		this.unbookfee = unbookfee;
	}

	public String getSourcetravelerid() {
		return sourcetravelerid;
	}

	public void setSourcetravelerid(String sourcetravelerid) {
		this.sourcetravelerid = sourcetravelerid;
	}

	public Date getCheckindate() {
		return checkindate;
	}

	public void setCheckindate(Date checkindate) {
		this.checkindate = checkindate;
	}

	public Date getCheckoutdate() {
		return checkoutdate;
	}

	public void setCheckoutdate(Date checkoutdate) {
		this.checkoutdate = checkoutdate;
	}

	public String getRoomstylename() {
		return roomstylename;
	}

	public void setRoomstylename(String roomstylename) {
		this.roomstylename = roomstylename;
	}

	public int getRoomcount() {
		return roomcount;
	}

	public void setRoomcount(int roomcount) {
		this.roomcount = roomcount;
	}

	public String getTravelername() {
		return travelername;
	}

	public void setTravelername(String travelername) {
		this.travelername = travelername;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	/**
	 * Made public by delegating to super.clone; the Cloneable marker on this class lets the
	 * Object-level clone run without throwing CloneNotSupportedException.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
