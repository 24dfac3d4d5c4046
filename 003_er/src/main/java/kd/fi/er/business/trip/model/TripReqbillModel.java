/*
 * Holds one trip request bill as plain mutable data: its identity, applicant, description,
 * currency, owning company and department, cost-bearing company and department, audit and creator
 * details, creation time, route type, journeys and travel standard. Each field is read and written
 * only through its own getter and setter. There is no validation, default or derived value, so
 * every field starts as null and stays null until it is set. Each organisation appears three ways:
 * a display string, a number string and a Long id. They are stored independently, and nothing here
 * keeps them consistent.
 */
package kd.fi.er.business.trip.model;

import java.util.Date;
import java.util.List;

public class TripReqbillModel {

	/**
	 * Boxed Long, so an unset key reads as null rather than zero, and callers that unbox it must
	 * check for null first.
	 */
	private Long pk;
	
	private String billNo;

	private String applyEmpNum;

	private String applyEmpName;
	
	private String applyEmpPhone;

	private String desc;

	private String currency;

	private String company;
	
	private String companyNum;
	
	/**
	 * Setting companyId does not touch company or companyNum, so a caller that changes one must
	 * update the matching fields itself.
	 */
	private Long companyId;

	private String dept;
	
	private String deptNum;
	
	private Long deptId;

	/**
	 * The cost-bearing company and department below are separate from company and dept above, so
	 * the two sets can hold different organisations on the same bill.
	 */
	private String costCompany;
	
	private String costCompanyNum;
	
	private Long costCompanyId;

	private String costdept;
	
	private String costdeptNum;
	
	private Long costdeptId;

	private String aduitEmpNum;

	private String aduitEmpName;

	private String creatEmpNum;

	private String creatEmpName;

	/**
	 * java.util.Date is mutable, and the setter and getter pass the same instance through, so a
	 * caller that changes it afterwards changes this bill's creation time too.
	 */
	private Date createtime;
	
	private String routetype;
	
	/**
	 * Stored and returned by reference with no copy, so changes to the caller's list show up here;
	 * it is null until set, so check before iterating.
	 */
	private List<JourneyModel> journeyModelList;

	/**
	 * One standard per bill, held as the very object the caller passed in.
	 */
	private TripStandardModel tripStandardModel;

	
	public Long getPk() {
		return pk;
	}

	public void setPk(Long pk) {
		this.pk = pk;
	}

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getApplyEmpNum() {
		return applyEmpNum;
	}

	public void setApplyEmpNum(String applyEmpNum) {
		this.applyEmpNum = applyEmpNum;
	}

	public String getApplyEmpName() {
		return applyEmpName;
	}

	public void setApplyEmpName(String applyEmpName) {
		this.applyEmpName = applyEmpName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCompany() {
		return company;
	}

	
	public void setCompany(String company) {
		this.company = company;
	}

	public String getCostCompany() {
		return costCompany;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	public void setCostCompany(String costCompany) {
		this.costCompany = costCompany;
	}

	public List<JourneyModel> getJourneyModelList() {
		return journeyModelList;
	}

	public void setJourneyModelList(List<JourneyModel> journeyModelList) {
		this.journeyModelList = journeyModelList;
	}

	public TripStandardModel getTripStandardModel() {
		return tripStandardModel;
	}

	public void setTripStandardModel(TripStandardModel tripStandardModel) {
		this.tripStandardModel = tripStandardModel;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCostCompanyNum() {
		return costCompanyNum;
	}

	public void setCostCompanyNum(String costCompanyNum) {
		this.costCompanyNum = costCompanyNum;
	}

	public String getAduitEmpNum() {
		return aduitEmpNum;
	}

	public void setAduitEmpNum(String aduitEmpNum) {
		this.aduitEmpNum = aduitEmpNum;
	}

	public String getAduitEmpName() {
		return aduitEmpName;
	}

	public void setAduitEmpName(String aduitEmpName) {
		this.aduitEmpName = aduitEmpName;
	}

	public String getCreatEmpNum() {
		return creatEmpNum;
	}

	public void setCreatEmpNum(String creatEmpNum) {
		this.creatEmpNum = creatEmpNum;
	}

	public String getCreatEmpName() {
		return creatEmpName;
	}

	public void setCreatEmpName(String creatEmpName) {
		this.creatEmpName = creatEmpName;
	}

	public Date getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Date createtime) {
		this.createtime = createtime;
	}

	public String getCostdept() {
		return costdept;
	}

	public void setCostdept(String costdept) {
		this.costdept = costdept;
	}

	public String getCostdeptNum() {
		return costdeptNum;
	}

	public void setCostdeptNum(String costdeptNum) {
		this.costdeptNum = costdeptNum;
	}

	public String getRoutetype() {
		return routetype;
	}

	public void setRoutetype(String routetype) {
		this.routetype = routetype;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

	public String getCompanyNum() {
		return companyNum;
	}

	public void setCompanyNum(String companyNum) {
		this.companyNum = companyNum;
	}

	public String getDeptNum() {
		return deptNum;
	}

	public void setDeptNum(String deptNum) {
		this.deptNum = deptNum;
	}

	public String getApplyEmpPhone() {
		return applyEmpPhone;
	}

	public void setApplyEmpPhone(String applyEmpPhone) {
		this.applyEmpPhone = applyEmpPhone;
	}

	public Long getDeptId() {
		return deptId;
	}

	public void setDeptId(Long deptId) {
		this.deptId = deptId;
	}

	public Long getCostCompanyId() {
		return costCompanyId;
	}

	public void setCostCompanyId(Long costCompanyId) {
		this.costCompanyId = costCompanyId;
	}

	public Long getCostdeptId() {
		return costdeptId;
	}

	public void setCostdeptId(Long costdeptId) {
		this.costdeptId = costdeptId;
	}
}
