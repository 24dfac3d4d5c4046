/*
 * Holds one operation on an expense-control bill: the bill's entity identifier, number and ID, the
 * operation button that triggered it, the organization, an ICP chosen for consolidated splitting,
 * and flags for asynchronous and workflow invocation. It has no logic or validation. Callers fill
 * it through the setters and read it back through the getters.
 */
package kd.fi.er.business.invoicecloud.provider.param.req;

/**
 * 单据相关操作信息
 */

public class BillOperationInfo {

	/**
	 * 费控单据的实体标识
	 */
	private String billMetadataNumber;

	/**
	 * 费控单据编号
	 */
	private String billNumber;

	/**
	 * 费控单据ID
	 */
	private long billId;

	/**
	 * 费控操作按钮标识
	 */
	private Object operationId;

	/**
	 * 组织ID
	 */
	private Object orgId;

	/**
	 * 勾选了统单拆单的统单ICP
	 */
	private Object icpId;
	
    /**
     * 是否异步调用
     * */
    private boolean async;

    /**是否是工作流环节调用*/
    private boolean isWorkflow;

	public String getBillMetadataNumber() {
		return billMetadataNumber;
	}

	public void setBillMetadataNumber(String billMetadataNumber) {
		this.billMetadataNumber = billMetadataNumber;
	}

	public String getBillNumber() {
		return billNumber;
	}

	public void setBillNumber(String billNumber) {
		this.billNumber = billNumber;
	}

	/**
	 * billId is a primitive long, so an instance whose ID was never set reports 0 rather than
	 * null.
	 */
	public long getBillId() {
		return billId;
	}

	public void setBillId(long billId) {
		this.billId = billId;
	}

	/**
	 * operationId, orgId and icpId are typed as Object, so the getters return whatever was stored
	 * and callers must cast to the type they expect.
	 */
	public Object getOperationId() {
		return operationId;
	}

	public void setOperationId(Object operationId) {
		this.operationId = operationId;
	}

	public Object getOrgId() {
		return orgId;
	}

	public Object getIcpId() {
		return icpId;
	}

	public void setOrgId(Object orgId) {
		this.orgId = orgId;
	}

	public void setIcpId(Object icpId) {
		this.icpId = icpId;
	}

    /**
     * Both flags are primitives and read false until a setter changes them.
     */
    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    public void setWorkflow(boolean isWorkflow) {
        this.isWorkflow = isWorkflow;
    }
    
    public boolean isWorkflow() {
        return isWorkflow;
    }
}
