/*
 * Holds one expense category's amount-quota figures for the mobile view. These are ids, strings
 * and BigDecimal amounts for total, balance and used, plus this-year and last-year month lists, an
 * amount type, a department id and a control count. The constructors fill the core fields and
 * start both month lists empty. The add methods append to those lists and create them again if a
 * setter has set them to null.
 */
package kd.fi.er.formplugin.mobile.amount.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class AmountEntity {

    private String expenseimgurl;
    private Long expenseid;
    // 币别
    private Long currencyid;
    // 费用类别名称
    private String expensenamelab;
    private String controlmethodlab;
    // 额度控制
    private String controlmethod;
    /**
     * Each amount is stored exactly as passed. The class does no arithmetic between
     * yeartotalamount, balanceamount and usedamount.
     */
    private String yeartotallab;
    private BigDecimal yeartotalamount;
    private String balancelab;
    private BigDecimal balanceamount;
    private String usedlabe;
    private BigDecimal usedamount;

    /**
     * Both month lists are non-null after construction but can become null through
     * setThisyearmonths or setLastyearmonths.
     */
    private List<String> thisyearmonths;
    private List<String> lastyearmonths;

    // 额度类型
    private String amounttype;
    // 部门id
    private Long deptId;


    // 控制次数
    private Integer ctlcount;

    /**
     * Accepts either a whole List, whose elements are appended through an unchecked cast, or a
     * single String. Any other argument, including null, is ignored. The list is recreated first
     * if a setter left it null, so an add after setThisyearmonths(null) still works.
     */
    public void addThisyearmonths(Object obj) {
        if (thisyearmonths == null){
            thisyearmonths = new ArrayList<String>();
        }

        if (obj instanceof List){
            thisyearmonths.addAll((List<String>)obj);
        }else if (obj instanceof String){
            thisyearmonths.add((String)obj);
        }
    }

    /**
     * Follows the same rules as addThisyearmonths for the last-year list. For example, passing a
     * List of two strings appends both, while passing an Integer changes nothing.
     */
    public void addLastyearmonths(Object obj) {
        if (lastyearmonths == null){
            lastyearmonths = new ArrayList<String>();
        }

        if (obj instanceof List){
            lastyearmonths.addAll((List<String>)obj);
        }else if (obj instanceof String){
            lastyearmonths.add((String)obj);
        }
    }

    /**
     * Returns the internal list itself, so changes the caller makes to it show up in this entity.
     */
    public List<String> getThisyearmonths() {
        return thisyearmonths;
    }

    public List<String> getLastyearmonths() {
        return lastyearmonths;
    }

    /**
     * Stores all twelve values as given with no null checks. It starts both month lists as new
     * empty lists and leaves deptId, amounttype and ctlcount null.
     */
    public AmountEntity(String expenseimgurl, Long expenseid, Long currencyid, String expensenamelab, String controlmethodlab, String controlmethod,
                        String balancelab, BigDecimal balanceamount, String usedlabe, BigDecimal usedamount,
                        String yeartotallab, BigDecimal yeartotalamount) {
        this.expenseid = expenseid;
        this.currencyid = currencyid;
        this.expenseimgurl = expenseimgurl;
        this.expensenamelab = expensenamelab;
        this.controlmethodlab = controlmethodlab;
        this.balanceamount = balanceamount;
        this.balancelab = balancelab;
        this.usedlabe = usedlabe;
        this.usedamount = usedamount;
        this.yeartotalamount = yeartotalamount;
        this.yeartotallab = yeartotallab;
        this.controlmethod = controlmethod;
        this.lastyearmonths = new ArrayList<String>();
        this.thisyearmonths = new ArrayList<String>();
        this.deptId = null;
    }

    /**
     * Runs the twelve-argument constructor first, then replaces the null amounttype and deptId
     * with the extra arguments.
     */
    public AmountEntity(String expenseimgurl, Long expenseid, Long currencyid, String expensenamelab,
                        String controlmethodlab, String controlmethod,
                        String balancelab, BigDecimal balanceamount, String usedlabe, BigDecimal usedamount,
                        String yeartotallab, BigDecimal yeartotalamount, String amounttype,Long deptId) {

        this(expenseimgurl, expenseid, currencyid, expensenamelab, controlmethodlab,
                controlmethod, balancelab, balanceamount, usedlabe, usedamount, yeartotallab, yeartotalamount);
        this.amounttype = amounttype;
        this.deptId = deptId;
    }

    public String getExpenseimgurl() {
        return expenseimgurl;
    }

    public void setExpenseimgurl(String expenseimgurl) {
        this.expenseimgurl = expenseimgurl;
    }

    public Long getExpenseid() {
        return expenseid;
    }

    public void setExpenseid(Long expenseid) {
        this.expenseid = expenseid;
    }

    public Long getCurrencyid() {
        return currencyid;
    }

    public void setCurrencyid(Long currencyid) {
        this.currencyid = currencyid;
    }

    public String getExpensenamelab() {
        return expensenamelab;
    }

    public void setExpensenamelab(String expensenamelab) {
        this.expensenamelab = expensenamelab;
    }

    public String getControlmethodlab() {
        return controlmethodlab;
    }

    public void setControlmethodlab(String controlmethodlab) {
        this.controlmethodlab = controlmethodlab;
    }

    public String getControlmethod() {
        return controlmethod;
    }

    public void setControlmethod(String controlmethod) {
        this.controlmethod = controlmethod;
    }

    public String getYeartotallab() {
        return yeartotallab;
    }

    public void setYeartotallab(String yeartotallab) {
        this.yeartotallab = yeartotallab;
    }

    public BigDecimal getYeartotalamount() {
        return yeartotalamount;
    }

    public void setYeartotalamount(BigDecimal yeartotalamount) {
        this.yeartotalamount = yeartotalamount;
    }

    public String getBalancelab() {
        return balancelab;
    }

    public void setBalancelab(String balancelab) {
        this.balancelab = balancelab;
    }

    public BigDecimal getBalanceamount() {
        return balanceamount;
    }

    public void setBalanceamount(BigDecimal balanceamount) {
        this.balanceamount = balanceamount;
    }

    public String getUsedlabe() {
        return usedlabe;
    }

    public void setUsedlabe(String usedlabe) {
        this.usedlabe = usedlabe;
    }

    public BigDecimal getUsedamount() {
        return usedamount;
    }

    public void setUsedamount(BigDecimal usedamount) {
        this.usedamount = usedamount;
    }

    /**
     * Replaces the list reference outright, dropping anything added so far; from then on the
     * passed list is shared with the caller.
     */
    public void setThisyearmonths(List<String> thisyearmonths) {
        this.thisyearmonths = thisyearmonths;
    }

    public void setLastyearmonths(List<String> lastyearmonths) {
        this.lastyearmonths = lastyearmonths;
    }

    public String getAmounttype() {
        return amounttype;
    }

    public void setAmounttype(String amounttype) {
        this.amounttype = amounttype;
    }

    public Long getDeptId() {
        return deptId;
    }

    public void setDeptId(Long deptId) {
        this.deptId = deptId;
    }

    public Integer getCtlcount() {
        return ctlcount;
    }

    public void setCtlcount(Integer ctlcount) {
        this.ctlcount = ctlcount;
    }
}
