/*
 * A plain holder for one person's data to be synced. The id is fixed at construction and has no
 * setter. Every other field starts null and is filled through its setter, so a partly filled
 * object is valid here. The change type and the enable flag are strings stored exactly as given,
 * and nothing here checks them against the values the comments list.
 */
package kd.fi.er.business.trip.model;

/**
 * 同步到商旅系统的人员信息，由 UserDao 从人员及其变更记录构建。
 */
public class UserModel {

    /**
     * 用户id
     */
    private Long id;

    /**
     * 工号
     */
    private String employeeID;

    /**
     * 姓名
     */
    private String name;

    /**
     * 联系电话
     */
    private String mobilePhone;

    /**
     * 邮箱
     */
    private String email;

    /**
     * 部门名称
     */
    private String dept1;

    /**
     * 部门id
     */
    private String deptId;

    /**
     * 变更类型
     */
    private String type;

    /**
     * 启用标识：Y-启用，N-禁用
     */
    private String enableFlag;

    /**
     * 差旅报销标准名称
     */
    private String reimburseleveName;

    /**
     * 单位管理分账户名称
     */
    private String subaccountName;

    /**
     * Because there is no setId, the id cannot change after construction. A null id is accepted
     * and stays null.
     */
    public UserModel(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public String getEmployeeID() {
        return employeeID;
    }

    public void setEmployeeID(String employeeID) {
        this.employeeID = employeeID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDept1() {
        return dept1;
    }

    public void setDept1(String dept1) {
        this.dept1 = dept1;
    }

    public String getDeptId() {
        return deptId;
    }

    /**
     * The department id is kept as a String, unlike the Long user id, and no conversion happens
     * here.
     */
    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEnableFlag() {
        return enableFlag;
    }

    public void setEnableFlag(String enableFlag) {
        this.enableFlag = enableFlag;
    }

    public String getReimburseleveName() {
        return reimburseleveName;
    }

    public void setReimburseleveName(String reimburseleveName) {
        this.reimburseleveName = reimburseleveName;
    }

    public String getSubaccountName() {
        return subaccountName;
    }

    public void setSubaccountName(String subaccountName) {
        this.subaccountName = subaccountName;
    }
}
