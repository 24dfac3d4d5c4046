/*
 * Checks statement records before payment. Each must be balanced with isbalance exactly "1" and
 * audited with billstatus "C". When the current user's company requires invoicing before payment,
 * each must also have an invoice status of "3" or "4". A record failing the balance or audit check
 * gets one message and skips the later checks.
 */
package kd.fi.er.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 对账单支持先开票后付款-单据校验器
 * 判断当前公司是否启用“开关：是否开票后才能付款”
 */
public class StatementPayAfterInvoiceValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            String billStatus = dynamicObject.getString("billstatus");
            String isBalance = dynamicObject.getString("isbalance");
            // Only "1" passes here; a blank value, "3" or any other value fails.
            if (!StringUtils.isNotBlank(isBalance)
                    || !"1".equals(isBalance)) {
                // 失败原因：选中记录未对平，不能完成付款
                this.addErrorMessage(dataEntity, ResManager.loadKDString("失败原因：选中记录未对平，不能完成付款", "StatementPayAfterInvoiceValidator_2", "fi-er-opplugin",
                        new Object[]{}));
                continue;
            }
            if (!"C".equals(billStatus)) {
                // 失败原因：选中记录未审核，不能完成付款
                this.addErrorMessage(dataEntity, ResManager.loadKDString("失败原因：选中记录未审核，不能完成付款",
                        "StatementPayAfterInvoiceValidator_1", "fi-er-opplugin", new Object[]{}));

                continue;
            }
            //是否开启先开票后付款
            Long currentUserID = CommonServiceHelper.getCurrentUserID();
            // The company is derived from the current user, so the switch is read once per record
            // but is the same for the whole batch.
            Long companyId = CommonServiceHelper.getCompanyIdByUserId(currentUserID);
            int enablePayAfterInvoice = ErCommonUtils.getEnablePayAfterInvoice(companyId);
            if (enablePayAfterInvoice == 1) {
                String invoicestatus = dynamicObject.getString("invoicestatus");
                String statusStr = "3,4";
                // The status passes when it is non-blank and a substring of "3,4"; e.g. "3" or "4"
                // pass, while "2" or a blank status adds the message.
                if (StringUtils.isBlank(invoicestatus) || !statusStr.contains(invoicestatus)) {
                    //失败原因：未开票，不允许付款
                    this.addErrorMessage(dataEntity, ResManager.loadKDString("失败原因：未开票，不允许付款", "StatementPayAfterInvoiceValidator_0", "fi-er-opplugin", new Object[]{}));
                }
            }
        }
    }
}
