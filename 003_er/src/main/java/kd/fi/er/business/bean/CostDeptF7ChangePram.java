/*
 * Carries the values involved when the cost-bearing department F7 field changes: whether it was
 * picked through F7, the company, the cost department and the cost company, plus a map of extra
 * named parameters. Only the cost department has a setter; the others are fixed at construction.
 */
package kd.fi.er.business.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 费用承担部门F7控件改变参数实体
 */
public class CostDeptF7ChangePram {

    private Boolean isF7;// 是否按F7
    private Object company;// 公司
    private Object costDept;// 费用承担部门
    private Object costCompany;// 费用承担公司
    private Map<String, Object> pram;// 备用参数

    public Object getCostDept() {
        return costDept;
    }

    public void setCostDept(Object costDept) {
        this.costDept = costDept;
    }

    public CostDeptF7ChangePram(Boolean isF7, Object costDept, Object costCompany, Object company) {
        super();
        this.isF7 = isF7;
        this.costDept = costDept;
        this.costCompany = costCompany;
        this.company = company;
        pram = new HashMap<String, Object>();
    }

    public Boolean getIsF7() {
        return isF7;
    }

    public Object getCostCompany() {
        return costCompany;
    }

    public Object getCompany() {
        return company;
    }

    public Object getPram(String pramKey) {
        return pram.get(pramKey);
    }

    /**
     * Values are restricted to String here, though getPram returns Object.
     */
    public void setPram(String pramKey, String pramValue) {
        pram.put(pramKey, pramValue);
    }
}
