/*
 * Validates the contract code of each contract bill: it passes the bill's contractcode, billno and
 * stdbilltype reference to ContractUtil.checkContractCode and reports what that call returns.
 */
package kd.fi.er.validator.publicbiz.bill.contract;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.business.pub.ContractUtil;

/**
 * 合同单据的编码 合理性校验
 */
public class ErContractCodeValidator extends AbstractValidator {
	
	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		for(ExtendedDataEntity dataEntity:dataEntities) {
			DynamicObject bill = dataEntity.getDataEntity();
			String code= bill.getString("contractcode");
			String billNo= bill.getString("billno");

			DynamicObject stdbilltype = (DynamicObject) bill.get("stdbilltype");
			String errorMsg = ContractUtil.checkContractCode(stdbilltype,code,billNo);
			// A null, empty or whitespace-only result means the code passed; any other text
			// becomes this entity's error, and the loop goes on to the next bill.
			if(StringUtils.isNotBlank(errorMsg)) {
				this.addErrorMessage(dataEntity, errorMsg);
			}
	        
		}
	}
}
