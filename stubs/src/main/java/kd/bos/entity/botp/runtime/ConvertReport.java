// Stand-in for the platform's ConvertReport: one source bill's report of a convert.
package kd.bos.entity.botp.runtime;

public class ConvertReport {

    private final Object billId;
    private final String message;
    private final String failMessage;

    public ConvertReport(Object billId, String message, String failMessage) {
        this.billId = billId;
        this.message = message;
        this.failMessage = failMessage;
    }

    public Object getBillId() {
        return billId;
    }

    public String getMessage() {
        return message;
    }

    /** Why the bill was not converted; null where it was. */
    public String getFailMessage() {
        return failMessage;
    }
}
