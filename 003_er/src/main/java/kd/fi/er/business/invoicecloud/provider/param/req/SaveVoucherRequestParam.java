/*
 * Request for saving the links between a bill and its invoices. It carries expense entry IDs and
 * invoice serial numbers as lists, plus a nested VoucherInfo that describes the bill. The entity
 * name and invoicing organization are marked serialize = false, so fastjson output omits them and
 * they serve only the local caller. Callers build a VoucherInfo, set it, and fill the two lists
 * before the object is serialized.
 */
package kd.fi.er.business.invoicecloud.provider.param.req;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;
import java.util.List;

/**
 * 保存单据和发票关联关系接口
 */
public class SaveVoucherRequestParam {

    /**
     * 报销单分录ID
     */
    private List<String> expenseIdArray;
    /**
     * 序列号数组
     */
    private List<String> serialNoArray;

    /**
     * 凭证信息
     */
    private VoucherInfo voucherInfo;
    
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
    

    /**
     * Describes the bill as a voucher: business object ID, bill number as voucher number, resource
     * code, accounting period, and the accounting and business dates. It is nested as a static
     * class, so it can be created without an outer instance.
     */
    public static class VoucherInfo {

        /**
         * 业务对象ID
         */
        private String vouchId;

        /**
         * 凭证编号（单据编号）
         */
        private String vouchNo;

        /**
         * 业务对象资源代码
         */
        private String resource = "4";

        /**
         * 会计期间
         */
        private String period;

        /**
         * 会计日期
         */
        @JSONField(format = "yyyy-MM-dd")
        private Date accountDate;

        /**
         * 业务日期
         */
        @JSONField(format = "yyyy-MM-dd")
        private Date businessDate;

        public String getVouchId() {
            return vouchId;
        }

        public void setVouchId(String vouchId) {
            this.vouchId = vouchId;
        }

        public String getVouchNo() {
            return vouchNo;
        }

        public void setVouchNo(String vouchNo) {
            this.vouchNo = vouchNo;
        }

        /**
         * resource starts as "4", the same default that DeleteVoucherRequestParam uses, so a link
         * saved here and one deleted there agree unless a caller overrides either one.
         */
        public String getResource() {
            return resource;
        }

        public void setResource(String resource) {
            this.resource = resource;
        }

        /**
         * period is a free-form string, and no format is enforced here.
         */
        public String getPeriod() {
            return period;
        }

        public void setPeriod(String period) {
            this.period = period;
        }

        public Date getAccountDate() {
            return accountDate;
        }

        public void setAccountDate(Date accountDate) {
            this.accountDate = accountDate;
        }

        /**
         * businessDate uses the same yyyy-MM-dd format, so any time of day is dropped from the
         * JSON in the same way.
         */
        public Date getBusinessDate() {
            return businessDate;
        }

        public void setBusinessDate(Date businessDate) {
            this.businessDate = businessDate;
        }

    }

    /**
     * Both ID lists are stored by reference and not copied, so changes the caller makes afterwards
     * show up here.
     */
    public List<String> getExpenseIdArray() {
        return expenseIdArray;
    }

    public void setExpenseIdArray(List<String> expenseIdArray) {
        this.expenseIdArray = expenseIdArray;
    }

    public List<String> getSerialNoArray() {
        return serialNoArray;
    }

    public void setSerialNoArray(List<String> serialNoArray) {
        this.serialNoArray = serialNoArray;
    }

    public VoucherInfo getVoucherInfo() {
        return voucherInfo;
    }

    public void setVoucherInfo(VoucherInfo voucherInfo) {
        this.voucherInfo = voucherInfo;
    }

	
	
	/**
	 * entityName and invoiceOrgId are left out of fastjson output and only carry context for
	 * whoever builds the request.
	 */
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
