// Stand-in for the platform's SummaryEvent: the total shown under one column of a report list.
package kd.bos.report.events;

import java.io.Serializable;

public class SummaryEvent implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String fieldKey;
    private Object summaryValue;
    private String formatSummaryValue;

    public SummaryEvent(String fieldKey, Object summaryValue) {
        this.fieldKey = fieldKey;
        this.summaryValue = summaryValue;
        this.formatSummaryValue = summaryValue == null ? null : summaryValue.toString();
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public Object getSummaryValue() {
        return summaryValue;
    }

    public String getFormatSummaryValue() {
        return formatSummaryValue;
    }

    /** The text shown as the total; null shows none. */
    public void setFormatSummaryValue(String formatSummaryValue) {
        this.formatSummaryValue = formatSummaryValue;
    }
}
