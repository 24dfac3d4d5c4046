/*
 * Models one vehicle order on the er_vehiclebill form: order, payment and vehicle-type enums,
 * passenger and booker, use time and addresses, vendor, city, fees, remark and distance. The
 * constructor points the inherited orderHandle at a VehicleOrderDao, sets operation type C and
 * ties billFormId to the same name as the KDTripEntity annotation. Several fields carry
 * KDTripField with ignore set to true, which sets them apart from the other fields for whatever
 * reads that annotation. addExistDataFilter builds on the parent filter by adding the booked
 * source id and, when present, the passenger id.
 */
package kd.fi.er.business.trip.model;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.util.StringUtils;
import kd.fi.er.business.trip.annotation.KDTripEntity;
import kd.fi.er.business.trip.annotation.KDTripField;
import kd.fi.er.business.trip.dao.VehicleOrderDao;

@KDTripEntity(name = "er_vehiclebill")
public class VehicleOrderModel extends AbstractOrderModel {

    private String overDesc;
    
    /**
     * Protected, unlike the other fields, so subclasses can read and write it directly.
     */
    protected BigDecimal dealAmount;

    @KDTripField(ignore = true)
    private OrderStatus orderStatus;

    @KDTripField(ignore = true)
    private PaymentStatus paymentStatus;

    @KDTripField(ignore = true)
    private VehicleType vehicleType;

    private String passegername;
    
    /**
     * Passenger id; addExistDataFilter also uses it as a second user filter value when it is
     * non-empty.
     */
    @KDTripField(ignore = true)
    private String passeger;
    
    private String bookedname;

    @KDTripField(ignore = true)
    private String booknum;
    
    private Date useTime;

    private String departAddress;

    private String arriveAddress;

    private String vendorName;

    private String cityName;
    
    @KDTripField(ignore = true)
    private String carControlType;
    
    private BigDecimal serviceFee;
    
    private String remark;
    
    /**
     * Stored as text, as in the checking bill detail, so it must be parsed before any numeric use.
     */
    private String distance;

    
    
    public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * The parent constructor runs first, so the handle, operation type and form id set here win;
	 * each order gets its own new VehicleOrderDao.
	 */
	public VehicleOrderModel() {
        this.orderHandle = new VehicleOrderDao();
        this.operationType = OperationType.C;
        this.billFormId = "er_vehiclebill";
    }

    @Override
    public void addExistDataFilter(ExistDataModel existData) {
        super.addExistDataFilter(existData);
        existData.getUserFilter().add(sourceBookedId);
        // StringUtils.isNotEmpty rejects both null and an empty string, so a missing passenger
        // adds nothing beyond sourceBookedId and whatever the parent added.
        if (StringUtils.isNotEmpty(passeger)) {
            existData.getUserFilter().add(passeger);
        }
    }

    /**
     * Constant names are single letters, while getKey gives the English word. For example,
     * F.name() is F but F.getKey() is Canceled, so code that compares or stores statuses must pick
     * one form consistently.
     */
    public enum OrderStatus {
        // "等待回复"
        A("WaitReply"),
        // "待服务"
        B("WaitService"),
        // "服务中"
        C("InService"),
        // "服务结束"
        D("EndService"),
        // "正在取消"
        E("Canceling"),
        // "已取消"
        F("Canceled"),
        // "已完成"
        G("Successful"),
        // "等待付款"
        H("WaitPay"),
        // 已退款
        I("Refunded"),
        // 部分退款
        J("PartialRefund");

        /**
         * Set once by the enum constructor and returned unchanged by getKey.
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
     * Same pattern with two-letter keys: D.name() is D while D.getKey() returns PS.
     */
    public enum PaymentStatus {
        // "等待支付"
        A("WP"),
        // "部分支付"
        B("PP"),
        // "支付失败"
        C("PF"),
        // "已完成"
        D("PS");

        private String key;

        PaymentStatus(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * Keys are the digit strings 1 to 4 in declaration order, so C.getKey() returns the String 3,
     * not an int.
     */
    public enum VehicleType {
        A("1"),
        B("2"),
        C("3"),
        D("4");

        private String key;

        VehicleType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }

    public String getOverDesc() {
        return overDesc;
    }

    public void setOverDesc(String overDesc) {
        this.overDesc = overDesc;
    }

    public OrderStatus getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(OrderStatus orderStatus) {
        this.orderStatus = orderStatus;
    }

    public PaymentStatus getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(PaymentStatus paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public VehicleType getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(VehicleType vehicleType) {
        this.vehicleType = vehicleType;
    }

    public Date getUseTime() {
        return useTime;
    }

    public void setUseTime(Date useTime) {
        this.useTime = useTime;
    }

    public String getDepartAddress() {
        return departAddress;
    }

    public void setDepartAddress(String departAddress) {
        this.departAddress = departAddress;
    }

    public String getArriveAddress() {
        return arriveAddress;
    }

    public void setArriveAddress(String arriveAddress) {
        this.arriveAddress = arriveAddress;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

	public String getCarControlType() {
		return carControlType;
	}

	public void setCarControlType(String carControlType) {
		this.carControlType = carControlType;
	}

	public String getBookedname() {
		return bookedname;
	}

	public void setBookedname(String bookedname) {
		this.bookedname = bookedname;
	}

	public String getPassegername() {
		return passegername;
	}

	public void setPassegername(String passegername) {
		this.passegername = passegername;
	}

	public String getBooknum() {
		return booknum;
	}

	public void setBooknum(String booknum) {
		this.booknum = booknum;
	}

	public BigDecimal getDealAmount() {
		return dealAmount;
	}

	public void setDealAmount(BigDecimal dealAmount) {
		this.dealAmount = dealAmount;
	}

	public String getPasseger() {
		return passeger;
	}

	public void setPasseger(String passeger) {
		this.passeger = passeger;
	}

	public BigDecimal getServiceFee() {
		return serviceFee;
	}

	public void setServiceFee(BigDecimal serviceFee) {
		this.serviceFee = serviceFee;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	
	
	
	
}
