/*
 * Describes one hotel order bill as a bean: city, hotel and address, rooms, stay dates, amounts,
 * booking person and department, traveler and status. The nested OrderStatus enum gives each
 * status a numeric string key through getKey. The constructor wires HotelOrderDao and the form id.
 * addExistDataFilter adds the source traveler to the existing-data user filter after the parent's
 * filter is applied.
 */
package kd.fi.er.business.trip.model;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.fi.er.business.trip.annotation.KDTripEntity;
import kd.fi.er.business.trip.annotation.KDTripField;
import kd.fi.er.business.trip.dao.HotelOrderDao;

@KDTripEntity(name = "er_hotelbill")
public class HotelOrderModel extends AbstractOrderModel {

	/**
	 * Sets the inherited orderHandle, operationType and billFormId on each new instance, so every
	 * order starts with operation type A against er_hotelbill, the same name as the entity
	 * annotation.
	 */
	public HotelOrderModel() {
		orderHandle = new HotelOrderDao();
		operationType = OperationType.A;
		billFormId = "er_hotelbill";
	}

	private String cityName;
	private String hotelName;
	private int roomCount;
	private String roomStyleName;
	private String overDesc;
	private Date checkinDate;
	private Date checkoutDate;
	/**
	 * Ignored fields are left out of annotation-driven field lists such as
	 * InvoiceExistDataModel.getQueryField, but this id is still read by addExistDataFilter.
	 */
	@KDTripField(ignore = true)
	private String sourceTravelerId;
	private BigDecimal roomAmount;
	private BigDecimal serviceFee;
	private BigDecimal unbookFee;
	/**
	 * Ignored like sourceTravelerId; orderStatusName is a separate field, and nothing in this
	 * class derives it from orderStatus.
	 */
	@KDTripField(ignore = true)
	private OrderStatus orderStatus;
	private String orderStatusName;
    private String bookedName;
	
    private String travelerName;
	
    private String hotelAddress;
    
    private String bookeddept;

	public enum OrderStatus {
		A(getA(), "1"), B(getB(), "2"), C(getC(), "3"), D(getD(), "4"), E(getE(), "5"), F(getF(), "6"), G(getG(),
				"7"), H(getH(), "8"), I(getI(), "10"), J(getJ(), "14");

		/**
		 * Each label getter passes the escaped text, a resource id and the fi-er-business project
		 * to ResManager.loadKDString. getD reuses resource id HotelOrderModel_0, the same one as
		 * getA.
		 */
		private static String getA() {
			return ResManager.loadKDString("\u5f85\u5ba1\u6279", "HotelOrderModel_0", "fi-er-business", new Object[0]);
		}

		private static String getB() {
			return ResManager.loadKDString("\u5f85\u652f\u4ed8", "HotelOrderModel_1", "fi-er-business", new Object[0]);
		}

		private static String getC() {
			return ResManager.loadKDString("\u5f85\u786e\u8ba4", "HotelOrderModel_2", "fi-er-business", new Object[0]);
		}

		private static String getD() {
			return ResManager.loadKDString("\u5f85\u5ba1\u6279", "HotelOrderModel_0", "fi-er-business", new Object[0]);
		}

		private static String getE() {
			return ResManager.loadKDString("\u5df2\u786e\u8ba4", "HotelOrderModel_3", "fi-er-business", new Object[0]);
		}

		private static String getF() {
			return ResManager.loadKDString("\u6ee1\u623f", "HotelOrderModel_4", "fi-er-business", new Object[0]);
		}

		private static String getG() {
			return ResManager.loadKDString("\u5df2\u79bb\u5e97", "HotelOrderModel_5", "fi-er-business", new Object[0]);
		}

		private static String getH() {
			return ResManager.loadKDString("\u5f85\u9000\u8ba2", "HotelOrderModel_6", "fi-er-business", new Object[0]);
		}

		private static String getI() {
			return ResManager.loadKDString("\u5df2\u9000\u8ba2", "HotelOrderModel_7", "fi-er-business", new Object[0]);
		}

		private static String getJ() {
			return ResManager.loadKDString("\u5df2\u53d6\u6d88", "HotelOrderModel_8", "fi-er-business", new Object[0]);
		}

		/**
		 * Runs for every constant when the enum class initialises, so all ten label lookups happen
		 * at that point.
		 */
		private OrderStatus(String value, String key) {
			this.key = key;
		}

		public String getKey() {
			return key;
		}

		/**
		 * The field initialiser runs before the constructor body, so the empty default is always
		 * replaced by the constructor's key.
		 */
		private String key = "";
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getHotelName() {
		return hotelName;
	}

	public void setHotelName(String hotelName) {
		this.hotelName = hotelName;
	}

	public int getRoomCount() {
		return roomCount;
	}

	public void setRoomCount(int roomCount) {
		this.roomCount = roomCount;
	}

	public String getRoomStyleName() {
		return roomStyleName;
	}

	public void setRoomStyleName(String roomStyleName) {
		this.roomStyleName = roomStyleName;
	}

	public String getOverDesc() {
		return overDesc;
	}

	public void setOverDesc(String overDesc) {
		this.overDesc = overDesc;
	}

	public Date getCheckinDate() {
		return checkinDate;
	}

	public void setCheckinDate(Date checkinDate) {
		this.checkinDate = checkinDate;
	}

	public Date getCheckoutDate() {
		return checkoutDate;
	}

	public void setCheckoutDate(Date checkoutDate) {
		this.checkoutDate = checkoutDate;
	}

	public String getSourceTravelerId() {
		return sourceTravelerId;
	}

	public void setSourceTravelerId(String sourceTravelerId) {
		this.sourceTravelerId = sourceTravelerId;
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

	public BigDecimal getUnbookFee() {
		return unbookFee;
	}

	public void setUnbookFee(BigDecimal unbookFee) {
		this.unbookFee = unbookFee;
	}

	public OrderStatus getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(OrderStatus orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderStatusName() {
		return orderStatusName;
	}

	public void setOrderStatusName(String orderStatusName) {
		this.orderStatusName = orderStatusName;
	}

    public String getBookedName() {
        return bookedName;
    }

    public void setBookedName(String bookedName) {
        this.bookedName = bookedName;
    }

	public String getTravelerName() {
		return travelerName;
	}

	public void setTravelerName(String travelerName) {
		this.travelerName = travelerName;
	}

	public String getHotelAddress() {
		return hotelAddress;
	}

	public void setHotelAddress(String hotelAddress) {
		this.hotelAddress = hotelAddress;
	}

	public String getBookeddept() {
		return bookeddept;
	}

	public void setBookeddept(String bookeddept) {
		this.bookeddept = bookeddept;
	}

	@Override
	public void addExistDataFilter(ExistDataModel existData) {
		super.addExistDataFilter(existData);
		// The parent filter runs first, then sourceTravelerId goes into the passed-in existData's
		// user filter with no null check here, so a null id is passed to add as is.
		existData.getUserFilter().add(sourceTravelerId);
	}
}
