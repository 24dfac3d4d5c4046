/*
 * Carries the parameters that quota checks read. These are the company, the employee or
 * department, the expense item, the currency, the field keys of the bill, the control settings
 * taken from the expense item, and the accumulation period. The control-mode factory reads
 * ctrlMode, and the quota query service reads ctrlMethod, the ids and the year of happenDate to
 * load and evaluate an audited yearly quota. Callers fill it through setters before use. clone
 * gives a per-call copy but shares referenced objects.
 */
package kd.fi.er.business.reimamountctl.model;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 报销单与提交费用单(申请、借款、我司个人付款)通用的参数模型，用于额度控制
 */
public class QuotaAmountBO implements Cloneable, Serializable {
    /**
     * 公司
     */
    private Long companyId;
    /**
     * 员工或部门
     */
    private Long userOrDeptId;
    /**
     * 费用项
     */
    private Long expenseItemId;
    /**
     * 币别
     */
    private Long currencyId;
    /**
     * 费用金额币别字段标识
     */
    private String expenseCurrencyKey;
    /**
     * 差补日期币别字段标识
     */
    private String tripCurrencyKey;
    /**
     * 费用金额字段标识
     */
    private String expenseAmountKey;
    /**
     * 差补日期金额
     */
    private String tripAmountKey;
    /**
     * 按员工定额的控制单据列表
     */
    private List<String> empCtlBill;
    /**
     * 按部门定额的控制单据列表
     */
    private List<String> deptCtlBill;
    /**
     * 本次处理单据上的Id
     */
    private List<Long> notInIds;
    /**
     * 费用项目上的控制方式
     */
    private String ctrlMethod;
    /**
     * 次数累计控制次数
     */
    private Integer ctrlCount;
    /**
     * 费用项目上的控制模式
     */
    private String ctrlMode;
    /**
     * 费用项目上的控制类型
     */
    private String ctrlType;
    /**
     * 是否按释放比例占用额度
     */
    private boolean isByFreedRatio = true;
    /**
     * 月累计发生日期
     */
    private YearMonth happenDate;
    /**
     * 累计发生日期，当前为季累计或自然年发生日期，统一使用当前年发生日期
     */
    private Integer happenYear;
    /**
     * 按区间累计发生日期，map中
     * key 开始时间 value yyyy-mm-dd格式日期
     * key 结束时间 value yyyy-mm-dd格式日期
     * <p>
     * Map{key:"start", value:"yyyy-mm-dd"}
     * Map{key:"end", value:"yyyy-mm-dd"}
     */
    private Map<String, LocalDate> happenDatePeriod;
    /**
     * Optional quota record that is already loaded; when set, the employee quota lookup uses it
     * and does not query the table.
     */
    private DynamicObject item;

    public DynamicObject getItem() {
        return item;
    }

    public void setItem(DynamicObject item) {
        this.item = item;
    }

    public Long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Long companyId) {
        this.companyId = companyId;
    }

    public Long getUserOrDeptId() {
        return userOrDeptId;
    }

    public void setUserOrDeptId(Long userOrDeptId) {
        this.userOrDeptId = userOrDeptId;
    }

    public Long getExpenseItemId() {
        return expenseItemId;
    }

    public void setExpenseItemId(Long expenseItemId) {
        this.expenseItemId = expenseItemId;
    }

    public Long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(Long currencyId) {
        this.currencyId = currencyId;
    }

    public List<String> getEmpCtlBill() {
        return empCtlBill;
    }

    public void setEmpCtlBill(List<String> empCtlBill) {
        this.empCtlBill = empCtlBill;
    }

    public List<String> getDeptCtlBill() {
        return deptCtlBill;
    }

    public void setDeptCtlBill(List<String> deptCtlBill) {
        this.deptCtlBill = deptCtlBill;
    }

    public List<Long> getNotInIds() {
        return notInIds;
    }

    public void setNotInIds(List<Long> notInIds) {
        this.notInIds = notInIds;
    }

    public String getCtrlMethod() {
        return ctrlMethod;
    }

    public void setCtrlMethod(String ctrlMethod) {
        this.ctrlMethod = ctrlMethod;
    }

    public Integer getCtrlCount() {
        return ctrlCount;
    }

    public void setCtrlCount(Integer ctrlCount) {
        this.ctrlCount = ctrlCount;
    }

    public String getCtrlMode() {
        return ctrlMode;
    }

    public void setCtrlMode(String ctrlMode) {
        this.ctrlMode = ctrlMode;
    }

    public String getCtrlType() {
        return ctrlType;
    }

    public void setCtrlType(String ctrlType) {
        this.ctrlType = ctrlType;
    }

    /**
     * The year of this value becomes the dateyear filter in both quota queries, so it must be set
     * before any query runs; a null value makes those queries fail.
     */
    public YearMonth getHappenDate() {
        return happenDate;
    }

    public void setHappenDate(YearMonth happenDate) {
        this.happenDate = happenDate;
    }

    public String getTripCurrencyKey() {
        return tripCurrencyKey;
    }

    public void setTripCurrencyKey(String tripCurrencyKey) {
        this.tripCurrencyKey = tripCurrencyKey;
    }

    public String getTripAmountKey() {
        return tripAmountKey;
    }

    public void setTripAmountKey(String tripAmountKey) {
        this.tripAmountKey = tripAmountKey;
    }

    public String getExpenseCurrencyKey() {
        return expenseCurrencyKey;
    }

    public void setExpenseCurrencyKey(String expenseCurrencyKey) {
        this.expenseCurrencyKey = expenseCurrencyKey;
    }

    public String getExpenseAmountKey() {
        return expenseAmountKey;
    }

    public void setExpenseAmountKey(String expenseAmountKey) {
        this.expenseAmountKey = expenseAmountKey;
    }

    public Map<String, LocalDate> getHappenDatePeriod() {
        return happenDatePeriod;
    }

    public void setHappenDatePeriod(Map<String, LocalDate> happenDatePeriod) {
        this.happenDatePeriod = happenDatePeriod;
    }

    /**
     * Accepts exactly two dates, start then end, and stores them under the keys "start" and "end".
     * Any other count, including a call with no arguments, clears the period to null. For example,
     * two dates produce a two-entry map, and three dates produce null.
     */
    public void setHappenDatePeriod(LocalDate... datePeriod) {
        if (datePeriod == null || datePeriod.length != 2) {
            this.happenDatePeriod = null;
            return;
        }

        Map<String, LocalDate> happenDatePeriod = new HashMap<>(2);
        happenDatePeriod.put("start", datePeriod[0]);
        happenDatePeriod.put("end", datePeriod[1]);
        this.happenDatePeriod = happenDatePeriod;
    }

    /**
     * Defaults to true until a caller sets it otherwise.
     */
    public boolean getIsByFreedRatio() {
        return isByFreedRatio;
    }

    public void setIsByFreedRatio(boolean isByFreedRatio) {
        this.isByFreedRatio = isByFreedRatio;
    }

    public Integer getHappenYear() {
        return happenYear;
    }

    public void setHappenYear(Integer happenYear) {
        this.happenYear = happenYear;
    }

    /**
     * super.clone copies field values only, so the copy shares the same lists, period map and
     * quota record with the original; replace those fields instead of mutating them when the
     * copies must differ. Because the class implements Cloneable, the checked exception is only
     * wrapped to satisfy the compiler.
     */
    @Override
    public QuotaAmountBO clone() {
        QuotaAmountBO o = null;
        try {
            o = (QuotaAmountBO) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        return o;
    }
}
