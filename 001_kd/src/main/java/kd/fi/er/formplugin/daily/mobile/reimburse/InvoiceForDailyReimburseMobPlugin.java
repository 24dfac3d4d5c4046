/*
 * After the form binds data, locks the tax amount and tax rate cells on expense entry rows that
 * came from the invoice cloud. This happens only when this form's automapinvoice flag is set and
 * the company of the parent view does not allow editing of tax fields.
 */
package kd.fi.er.formplugin.daily.mobile.reimburse;

import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 日常费用-快速录单发票抬头界面
 * 
 */
public class InvoiceForDailyReimburseMobPlugin extends AbstractMobBillPlugIn {
	@Override
	public void afterBindData(EventObject e) {
		IDataModel model = this.getModel();
		IDataModel pModel = getView().getParentView().getModel();
		DynamicObject dataEntity = model.getDataEntity(true);
		DynamicObjectCollection expenseDOs = dataEntity.getDynamicObjectCollection("expenseentryentity");
		
		// The value is unboxed in the test below, so a null automapinvoice throws there instead of
		// counting as false.
		Boolean isAutoImport = (Boolean) model.getValue("automapinvoice");

        // The company is read from the parent view's model, so the rule follows the bill that
        // opened this page.
        boolean isAllowEdit = ErCommonUtils.isAllowEditTaxAndTaxrate(ErCommonUtils.getPk(pModel.getValue("company")));
        for (int i = 0; i < expenseDOs.size(); i++) {
            DynamicObject expenseEntryDO = expenseDOs.get(i);
            String itemFrom = expenseEntryDO.getString("itemfrom");
            // 自动导入且不允许编辑税额税率时，来自发票云的明细锁定税额和税率
            if ( isAutoImport && !isAllowEdit && StringUtils.equals(itemFrom, ItemFrom.InvoiceCloud.getValue())) {
                // Index i is the entry row, and rows that do not match keep their current state.
                this.getView().setEnable(false, i, "taxamount", "taxrate");
            }
        }
	}
}
