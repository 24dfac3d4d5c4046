// Stand-in for the platform's DateRangeEdit: the edit control of a date range field.
package kd.bos.form.field;

import java.util.Date;

public class DateRangeEdit extends FieldEdit {

    private Date maxDate;

    private String startDateFieldKey;

    private String endDateFieldKey;

    /** The latest date the control lets the user pick. */
    public Date getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    /** The key of the field holding the range's start date. */
    public String getStartDateFieldKey() {
        return startDateFieldKey;
    }

    public void setStartDateFieldKey(String startDateFieldKey) {
        this.startDateFieldKey = startDateFieldKey;
    }

    /** The key of the field holding the range's end date. */
    public String getEndDateFieldKey() {
        return endDateFieldKey;
    }

    public void setEndDateFieldKey(String endDateFieldKey) {
        this.endDateFieldKey = endDateFieldKey;
    }
}
