package kd.fi.er.business.bean;

/**
 * A bill written back by a pay bill, kept until all write-back transactions are done so its travel
 * orders can then be given the bill's reimbursement status.
 */
public class ReimburseWriteTravelOrder {

    /**
     * 单据实体标识, e.g. er_tripreimbursebill
     */
    private String entityId;

    /**
     * 单据id
     */
    private Long id;

    /**
     * 反写后的单据状态
     */
    private String billStatus;

    /**
     * The status is the bill's status after write-back, which its travel orders are then given. No
     * setter changes a value later.
     */
    public ReimburseWriteTravelOrder(String entityId, Long id, String billStatus) {
        this.entityId = entityId;
        this.id = id;
        this.billStatus = billStatus;
    }

    public String getEntityId() {
        return entityId;
    }

    public Long getId() {
        return id;
    }

    public String getBillStatus() {
        return billStatus;
    }
}
