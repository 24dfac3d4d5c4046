/*
 * Mobile edit form for reimbursement entrustment that keeps the multi-select mulconsignor and
 * multrustee fields in step with the single consignor and trustee. A new record starts with the
 * current user as sole consignor, a loaded one copies its consignor in, and both lock that field;
 * trustee changes are mirrored as they happen.
 */
package kd.fi.er.formplugin.mobile;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.fi.er.formplugin.web.EnTrustReimburseEdit;

/**
 * @Description: 企业委托报销单移动端EditForm 在PC端报销委托的基础上，添加新的【委托人】、【被委托人】
 */
public class EnTrustReimburseEditMobPlugin extends EnTrustReimburseEdit {


	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		this.fillDefaultValue();



		getModel().setValue("mulconsignor", new Object[]{RequestContext.get().getUserId()});

		getView().setEnable(false, "mulconsignor");
	}

	@Override
	public void afterLoadData(EventObject e) {
		Object consigor = getModel().getValue("consignor");
		if (consigor != null) {
			getModel().setValue("mulconsignor", new Object[]{((DynamicObject) consigor).getPkValue()});
		}
		getView().setEnable(false, "mulconsignor");
		this.setViewStatus();
	}



	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		if ("trustee".equals(e.getProperty().getName())){
			DynamicObject newValue = (DynamicObject) e.getChangeSet()[0].getNewValue();
			// Clearing trustee clears multrustee too.
			getModel().setValue("multrustee", newValue == null ? null : new Object[]{newValue.getPkValue()});
		}
	}

}
