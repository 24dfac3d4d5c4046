/*
 * Serializable holder of one trip card row: expense item and its attribute, form group, trip dates
 * and cities, record id, currency and one further id. It contains only plain getters and setters,
 * with no checks or logic. All fields use boxed or reference types, so any of them may be null
 * until set.
 */
package kd.fi.er.formplugin.pool.botp;

import java.io.Serializable;
import java.util.Date;

/**
 * 行程卡 业务对象
 *
 */
public class TripCardEntryBO implements Serializable {
    /**
     * A fixed value of 1 keeps the serialized form readable while the field set stays compatible.
     */
    private static final long serialVersionUID = 1L;
    /***费用项目属性字段***/
    private String expenseitemAttribute;
    /***表单场景分组字段***/
    private Integer formgroup;
    private Long expenseitem;
    private Date startdate;
    /**
     * The from and to cities are held as Long ids, while tripcityfield below is a String.
     */
    private Long tripfrom;
    private Long tripto;
    /**
     * The check-in and departure dates bound the trip period.
     */
    private Date tripcheckindate;
    private Date tripdeparturedate;
    /**
     * A single city value stored as text, separate from the two Long city ids.
     */
    private String tripcityfield;
    private Date happendate;
    /**
     * The id of the row this object describes.
     */
    private Long id;
    private Long currency;
    private Long temporary;

    public String getExpenseitemAttribute() {
        return expenseitemAttribute;
    }

    public void setExpenseitemAttribute(String expenseitemAttribute) {
        this.expenseitemAttribute = expenseitemAttribute;
    }

    public Integer getFormgroup() {
        return formgroup;
    }

    public void setFormgroup(Integer formgroup) {
        this.formgroup = formgroup;
    }

    public Long getExpenseitem() {
        return expenseitem;
    }

    public void setExpenseitem(Long expenseitem) {
        this.expenseitem = expenseitem;
    }

    public Date getStartdate() {
        return startdate;
    }

    public void setStartdate(Date startdate) {
        this.startdate = startdate;
    }

    public Long getTripfrom() {
        return tripfrom;
    }

    public void setTripfrom(Long tripfrom) {
        this.tripfrom = tripfrom;
    }

    public Long getTripto() {
        return tripto;
    }

    public void setTripto(Long tripto) {
        this.tripto = tripto;
    }

    public Date getTripcheckindate() {
        return tripcheckindate;
    }

    public void setTripcheckindate(Date tripcheckindate) {
        this.tripcheckindate = tripcheckindate;
    }

    public Date getTripdeparturedate() {
        return tripdeparturedate;
    }

    public void setTripdeparturedate(Date tripdeparturedate) {
        this.tripdeparturedate = tripdeparturedate;
    }

    public String getTripcityfield() {
        return tripcityfield;
    }

    public void setTripcityfield(String tripcityfield) {
        this.tripcityfield = tripcityfield;
    }

    public Date getHappendate() {
        return happendate;
    }

    public void setHappendate(Date happendate) {
        this.happendate = happendate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCurrency() {
        return currency;
    }

    public void setCurrency(Long currency) {
        this.currency = currency;
    }

    public Long getTemporary() {
        return temporary;
    }

    public void setTemporary(Long temporary) {
        this.temporary = temporary;
    }
}
