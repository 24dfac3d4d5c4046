/*
 * Request body that removes a bill's link to its invoices or attachments, identified by business
 * object ID and resource code. The expense entry IDs, entity name and invoicing organization
 * travel with the request for local use. They are marked serialize = false, so fastjson output
 * carries only vouchId and resource.
 */
package kd.fi.er.business.invoicecloud.provider.param.req;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * 删除单据和发票关联关系/附件关联关系
 */
public class DeleteVoucherRequestParam {

    /**
     * 业务对象ID
     */
    private String vouchId;

    /**
     * 业务对象资源代码（同保存单据和发票关联关系/保存单据和附件关联关系对应值）
     */
    private String resource = "4";

    /**
     * 报销单分录ID
     */
    @JSONField(serialize = false)
    private List<String> expenseIdArray;
       
    /**
     * 实体名称（报销单标识）
     */
    @JSONField(serialize = false)
    private String entityName;
    
    /**
     * 开票组织
     */
    @JSONField(serialize = false)
    private Long invoiceOrgId;

    public String getVouchId() {
        return vouchId;
    }

    public void setVouchId(String vouchId) {
        this.vouchId = vouchId;
    }

    /**
     * resource defaults to "4", the same default as SaveVoucherRequestParam.VoucherInfo, so a
     * delete targets the same resource code that a save used unless either one is overridden.
     */
    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    /**
     * The list is kept by reference, so later changes to the caller's list show through this
     * getter.
     */
    public List<String> getExpenseIdArray() {
        return expenseIdArray;
    }

    public void setExpenseIdArray(List<String> expenseIdArray) {
        this.expenseIdArray = expenseIdArray;
    }

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public Long getInvoiceOrgId() {
		return invoiceOrgId;
	}

	public void setInvoiceOrgId(Long invoiceOrgId) {
		this.invoiceOrgId = invoiceOrgId;
	}
    
    

}
