// Stand-in for the platform's ReportColumn: a report list column showing one field of the rows.
package kd.bos.entity.report;

public class ReportColumn extends AbstractReportColumn {

    private static final long serialVersionUID = 1L;

    private String fieldKey;

    public ReportColumn() {
    }

    public ReportColumn(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }
}
