/*
 * Plain data holder for a daily vehicle-use bill. It covers the applicant, organization and cost
 * organization, approver, creator, dates, vehicle count, city, route and vehicle type, each as a
 * private field with a matching getter and setter. No method checks or relates one field to
 * another, so values such as an end date before the start date or a missing company id are kept as
 * given. Every field is an object type, so null means a value has not been set. Getters return the
 * stored object itself, so a caller that mutates a returned Date changes this bean.
 */
package kd.fi.er.business.trip.model;

import java.util.Date;

public class DailyVehicleBillModel {

	/**
	 * Primary key of the bill record; null until assigned.
	 */
	private Long pk;
	/**
	 * 单号
	 */
	private String billNo;
	/**
	 * 申请人编号
	 */
	private String applyEmpNum;
	/**
	 * 申请人名字
	 */
	private String applyEmpName;
	/**
	 * 申请人电话
	 */
	private String applyEmpPhone;
	/**
	 * 用车事由 / 项目名称
	 */
	private String desc;

	/**
	 * Company, department, cost company and cost department are each kept as a plain field plus
	 * Num and Id variants. These are set independently, and nothing here keeps the three
	 * consistent with each other.
	 */
	private String company;
	private String companyNum;

	private Long companyId;
	/**
	 * 项目说明
	 */
	private String description;

	private String dept;
	private String deptNum;

	private Long deptId;

	/**
	 * Cost company and cost department are separate from company and dept; nothing in this class
	 * copies one into the other when a value is unset.
	 */
	private String costCompany;
	private String costCompanyNum;

	private Long costCompanyId;

	private String costdept;
	private String costdeptNum;

	private Long costdeptId;
	/**
	 * 审批人编号
	 */
	private String aduitEmpNum;
	/**
	 * 审批人名字
	 */
	private String aduitEmpName;

	/**
	 * The creator fields are independent of the applicant fields, and nothing fills one set from
	 * the other.
	 */
	private String creatEmpNum;

	private String creatEmpName;

	/**
	 * createtime, startdate and enddate are stored as given, with no ordering or range check.
	 */
	private Date createtime;

	private Date startdate;

	private Date enddate;

	/**
	 * As a boxed Integer, an unset count reads as null rather than 0, and no minimum is enforced.
	 */
	private Integer vehiclenumber;

	/**
	 * City id, held apart from vehiclecityName; nothing keeps the two matching.
	 */
	private Long vehiclecity;

	private String vehiclecityName;

	/**
	 * The route start and end are free strings with no format check.
	 */
	private String from;

	private String to;

	/**
	 * A free string; this class defines no set of allowed values.
	 */
	private String vehicletype;

	public String getVehicletype() {
		return vehicletype;
	}

	public void setVehicletype(String vehicletype) {
		this.vehicletype = vehicletype;
	}

	public String getVehiclecityName() {
		return vehiclecityName;
	}

	public void setVehiclecityName(String vehiclecityName) {
		this.vehiclecityName = vehiclecityName;
	}

	public String getDept() {
		return dept;
	}

	public void setDept(String dept) {
		this.dept = dept;
	}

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

	public String getApplyEmpPhone() {
		return applyEmpPhone;
	}

	public void setApplyEmpPhone(String applyEmpPhone) {
		this.applyEmpPhone = applyEmpPhone;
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

	public String getCompanyNum() {
		return companyNum;
	}

	public void setCompanyNum(String companyNum) {
		this.companyNum = companyNum;
	}

	public Long getCompanyId() {
		return companyId;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDeptNum() {
		return deptNum;
	}

	public void setDeptNum(String deptNum) {
		this.deptNum = deptNum;
	}

	public Long getDeptId() {
		return deptId;
	}

	public void setDeptId(Long deptId) {
		this.deptId = deptId;
	}

	public String getCostCompany() {
		return costCompany;
	}

	public void setCostCompany(String costCompany) {
		this.costCompany = costCompany;
	}

	public String getCostCompanyNum() {
		return costCompanyNum;
	}

	public void setCostCompanyNum(String costCompanyNum) {
		this.costCompanyNum = costCompanyNum;
	}

	public Long getCostCompanyId() {
		return costCompanyId;
	}

	public void setCostCompanyId(Long costCompanyId) {
		this.costCompanyId = costCompanyId;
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

	public Long getCostdeptId() {
		return costdeptId;
	}

	public void setCostdeptId(Long costdeptId) {
		this.costdeptId = costdeptId;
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

	public Date getStartdate() {
		return startdate;
	}

	public void setStartdate(Date startdate) {
		this.startdate = startdate;
	}

	public Date getEnddate() {
		return enddate;
	}

	public void setEnddate(Date enddate) {
		this.enddate = enddate;
	}

	public Integer getVehiclenumber() {
		return vehiclenumber;
	}

	public void setVehiclenumber(Integer vehiclenumber) {
		this.vehiclenumber = vehiclenumber;
	}

	public Long getVehiclecity() {
		return vehiclecity;
	}

	public void setVehiclecity(Long vehiclecity) {
		this.vehiclecity = vehiclecity;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}
}
