/*
 * Describes one vehicle line of a checking bill: use and service times, addresses, city, order
 * status, travel ways, fees, vendor, passenger and distance. The constructor points the inherited
 * handle at a VehicleCheckingDetailDao, sets operation type C and binds billFormId to
 * er_vehiclecheckingbill. That form id is the same name given in the KDTripEntity annotation, so
 * the two must change together. addExistDataFilter extends the parent's existing-data filter by
 * adding this line's sourceBookedId to the user filter list.
 */
package kd.fi.er.business.trip.model;

import java.math.BigDecimal;
import java.util.Date;

import kd.fi.er.business.trip.annotation.KDTripEntity;
import kd.fi.er.business.trip.dao.VehicleCheckingDetailDao;

@KDTripEntity(name = "er_vehiclecheckingbill")
public class VehicleCheckingBillDetailModel extends AbstractCheckingBillDetailModel {

    private Date useTime;

    private String departAddress;

    private String arriveAddress;

    private Date serviceBeginTime;
   
    private Date serviceEndTime;

    private String cityName;

    private String orderstatus;

    private String travelWays;

    /**
     * Money fields use BigDecimal and stay null until set; no scale or rounding is applied here.
     */
    private BigDecimal serviceFee;

    private BigDecimal dealAmount;
    
    private String vendorname;
    
    private String passeger;
    
    private String passegerName;
    
    private String remark;
    
    /**
     * Distance is kept as a String rather than a number, so callers must parse it before doing
     * arithmetic.
     */
    private String distance;
    
    public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * The parent constructor runs first, so any handle, operation type or form id it set is
	 * replaced here; each model gets its own new DAO instance.
	 */
	public VehicleCheckingBillDetailModel() {
        this.handle = new VehicleCheckingDetailDao();
        this.operationType = AbstractOrderModel.OperationType.C;
        this.billFormId = "er_vehiclecheckingbill";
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

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public Date getUseTime() {
        return useTime;
    }

    public void setUseTime(Date useTime) {
        this.useTime = useTime;
    }

    public String getOrderstatus() {
        return orderstatus;
    }

    public void setOrderstatus(String orderstatus) {
        this.orderstatus = orderstatus;
    }

    public Date getServiceBeginTime() {
		return serviceBeginTime;
	}

	public void setServiceBeginTime(Date serviceBeginTime) {
		this.serviceBeginTime = serviceBeginTime;
	}

	/**
	 * Runs the parent's filter logic first, then appends sourceBookedId whatever its value,
	 * including null. The order model instead adds its passenger id only when it is non-empty.
	 */
	@Override
	public void addExistDataFilter(ExistDataModel existData) {
        super.addExistDataFilter(existData);
        existData.getUserFilter().add(sourceBookedId);
    }

	public Date getServiceEndTime() {
		return serviceEndTime;
	}

	public void setServiceEndTime(Date serviceEndTime) {
		this.serviceEndTime = serviceEndTime;
	}

	public String getTravelWays() {
		return travelWays;
	}

	public void setTravelWays(String travelWays) {
		this.travelWays = travelWays;
	}

	public BigDecimal getServiceFee() {
		return serviceFee;
	}

	public void setServiceFee(BigDecimal serviceFee) {
		this.serviceFee = serviceFee;
	}

	public BigDecimal getDealAmount() {
		return dealAmount;
	}

	public void setDealAmount(BigDecimal dealAmount) {
		this.dealAmount = dealAmount;
	}

	public String getVendorname() {
		return vendorname;
	}

	public void setVendorname(String vendorname) {
		this.vendorname = vendorname;
	}

	public String getPasseger() {
		return passeger;
	}

	public void setPasseger(String passeger) {
		this.passeger = passeger;
	}

	public String getPassegerName() {
		return passegerName;
	}

	public void setPassegerName(String passegerName) {
		this.passegerName = passegerName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

    
}
