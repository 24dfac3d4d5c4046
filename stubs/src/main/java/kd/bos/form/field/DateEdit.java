// Stand-in for the platform's DateEdit: the edit control of a date field.
package kd.bos.form.field;

public class DateEdit extends FieldEdit {

    private java.util.Date minDate;
    private java.util.Date maxDate;

    /** The earliest date the control lets the user pick. */
    public void setMinDate(java.util.Date minDate) {
        this.minDate = minDate;
    }

    public java.util.Date getMinDate() {
        return minDate;
    }

    /** The latest date the control lets the user pick. */
    public void setMaxDate(java.util.Date maxDate) {
        this.maxDate = maxDate;
    }

    public java.util.Date getMaxDate() {
        return maxDate;
    }
}
