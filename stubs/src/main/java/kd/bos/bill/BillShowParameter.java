// Stand-in for the platform's BillShowParameter: show parameters of a bill, with the bill's id.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {

    private static final long serialVersionUID = 1L;

    private Object pkId;

    public Object getPkId() {
        return pkId;
    }

    public void setPkId(Object pkId) {
        this.pkId = pkId;
    }

    private BillOperationStatus billStatus = BillOperationStatus.ADDNEW;
    private String cachePageId;

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }

    public int getBillStatusValue() {
        return billStatus.getValue();
    }

    public void setBillStatusValue(Integer value) {
        for (BillOperationStatus status : BillOperationStatus.values()) {
            if (status.getValue() == value) {
                this.billStatus = status;
            }
        }
    }

    /** The page id under which the bill's data waits in the cache (a bill made by a convert). */
    public String getCachePageId() {
        return cachePageId;
    }

    public void setCachePageId(String cachePageId) {
        this.cachePageId = cachePageId;
    }
}
