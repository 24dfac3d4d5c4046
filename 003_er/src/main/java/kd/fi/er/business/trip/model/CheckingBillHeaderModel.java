/*
 * Holds the header values of one reconciliation statement and passes them to a
 * CheckingBillHeaderDao to generate the data. The model is first registered with the shared
 * CheckingBillExistDataModel through addExistDataFilter or setExistData. Both add its bill number
 * to that model's billNums, and addExistDataFilter also adds its form id. generateData hands that
 * same shared object to the DAO before asking it to build the data, so one of the two
 * registrations must run first. CheckingBillModel fills in the operation type, the form id and
 * sometimes the settlement company from its first detail row.
 */
package kd.fi.er.business.trip.model;

import java.math.BigDecimal;
import java.util.Date;

import kd.fi.er.business.trip.annotation.KDTripEntity;
import kd.fi.er.business.trip.annotation.KDTripField;
import kd.fi.er.business.trip.dao.CheckingBillHeaderDao;
import kd.fi.er.business.trip.dao.IDataHandleDao;
import kd.fi.er.business.trip.exception.TripException;

/**
 * The entity name matches the billFormId that the constructor assigns.
 */
@KDTripEntity(name = "er_checkingbill")
public class CheckingBillHeaderModel extends ExtPropModel implements IDataModel {

	/**
	 * Set this before either registration method runs, because both add the current value to
	 * billNums and a later change is not reflected there.
	 */
	@KDTripField(mustInput = true, alias = "对账单编码")
	private String billNo; // 单号 例如：Chailvyihao175885453

	@KDTripField(mustInput = true, alias = "服务商")
	private String server; // 服务商名字,例如：Chailvyihao

	private Date createTime;//创建时间

	private Date modifyTime;//修改时间

	@KDTripField(mustInput = true, alias = "期间开始日期")
	private Date periodStartDate;

	@KDTripField(mustInput = true, alias = "期间结束日期")
	private Date periodEndDate;

	@KDTripField(mustInput = true, alias = "对账单状态")
	private String billstatusname;  //对账状态

	@KDTripField(mustInput = true, alias = "账单金额")
	private BigDecimal settlementAmount;//账单总金额

	@KDTripField(ignore = true, alias = "服务类型")
	private AbstractOrderModel.OperationType operationType;//服务类型  机票  酒店

    /**
     * Holds the form name taken from the first detail row's KDTripEntity annotation;
     * addExistDataFilter adds it to checkingbillType.
     */
    private String formId;

	/**
	 * CheckingBillModel fills this only when the first detail row's server matches one particular
	 * Supplier constant, so it stays null for other suppliers.
	 */
	@KDTripField(alias = "费用承担公司")
	private String settlemain;

	/**
	 * Each header model creates its own DAO instance, and that DAO receives the shared
	 * existing-data object again on every generateData call.
	 */
	@KDTripField(ignore = true)
    private IDataHandleDao handle = new CheckingBillHeaderDao();

	@KDTripField(ignore = true)
	private CheckingBillExistDataModel existData;

    /**
     * Sets the inherited billFormId so the base model identifies this record as an er_checkingbill
     * form.
     */
    public CheckingBillHeaderModel(){
    	super();
    	this.billFormId = "er_checkingbill";
    }

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}

	public Date getPeriodStartDate() {
		return periodStartDate;
	}

	public void setPeriodStartDate(Date periodStartDate) {
		this.periodStartDate = periodStartDate;
	}

	public Date getPeriodEndDate() {
		return periodEndDate;
	}

	public void setPeriodEndDate(Date periodEndDate) {
		this.periodEndDate = periodEndDate;
	}

	public BigDecimal getSettlementAmount() {
		return settlementAmount;
	}

	public void setSettlementAmount(BigDecimal settlementAmount) {
		this.settlementAmount = settlementAmount;
	}

	/**
	 * Throws NullPointerException on a null argument because it reads billNums straight away;
	 * unlike addExistDataFilter, it does not register formId.
	 */
	public void setExistData(CheckingBillExistDataModel existData) {
		this.existData = existData;
		existData.billNums.add(billNo);
	}
	/**
	 * Hands the DAO the existing-data object again on each call, so the DAO always works against
	 * the model registered most recently.
	 */
	@Override
	public void generateData() throws TripException {
		this.handle.setExistDataModel(this.existData);
		this.handle.generateData(this);
	}

	/**
	 * The cast throws ClassCastException for any other ExistDataModel subtype. formId should
	 * already be set, as CheckingBillModel does just before calling this; otherwise null is added
	 * to checkingbillType.
	 */
	@Override
    public void addExistDataFilter(ExistDataModel existData) {
	    this.existData = (CheckingBillExistDataModel) existData;
        this.existData.billNums.add(billNo);
        this.existData.checkingbillType.add(this.formId);
    }

	public void setFormId(String formId){
    	this.formId = formId;
	}

	public void setOperationType(AbstractOrderModel.OperationType operationType){
    	this.operationType = operationType;
	}


	public String getBillstatusname() {
		return billstatusname;
	}

	public void setBillstatusname(String billstatusname) {
		this.billstatusname = billstatusname;
	}

	public AbstractOrderModel.OperationType getOperationType() {
		return operationType;
	}

	public String getFormId() {
		return formId;
	}

	public String getSettlemain() {
		return settlemain;
	}

	public void setSettlemain(String settlemain) {
		this.settlemain = settlemain;
	}
}
