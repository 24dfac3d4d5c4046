/*
 * Carries a user's department together with a current and a previous company id as plain mutable
 * long values.
 */
package kd.fi.er.common.model;

public class UserCurrentDeptInfo {

	private long userId;
	private long deptId;
	private long oldCompanyId;
	private long companyId;
	
	/**
	 * Takes companyId before oldCompanyId, unlike the field order, so callers must pass the
	 * current company third.
	 */
	public UserCurrentDeptInfo(long userId,long deptId,long companyId,long oldCompanyId) {
		this.userId = userId;
		this.deptId = deptId;
		this.companyId = companyId;
		this.oldCompanyId = oldCompanyId;
	}
	
	public long getUserId() {
		return userId;
	}
	public void setUserId(long userId) {
		this.userId = userId;
	}
	public long getDeptId() {
		return deptId;
	}
	public void setDeptId(long deptId) {
		this.deptId = deptId;
	}
	public long getOldCompanyId() {
		return oldCompanyId;
	}
	public void setOldCompanyId(long oldCompanyId) {
		this.oldCompanyId = oldCompanyId;
	}
	public long getCompanyId() {
		return companyId;
	}
	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}
	
}
