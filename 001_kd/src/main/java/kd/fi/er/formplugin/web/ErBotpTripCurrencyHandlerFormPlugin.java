package kd.fi.er.formplugin.web;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.er.business.utils.ErEntityTypeUtils;

/**
 * 
 * <br>
 * 
 * <p>
 * If the currency of a business trip of a certain bill and the currency of a general reimburse bill are inconsistent, 
 * after pushing, the detailed exchange rate of the business trip will be set to the currency exchange rate <br>
 * </p>
 */

public class ErBotpTripCurrencyHandlerFormPlugin extends AbstractFormPlugin {
	
	/**
	 * Runs once the data is bound, and only for bills that were pushed or copied; a bill opened
	 * any other way is left untouched.
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		if (!getModel().getDataEntity().getDataEntityState().isPushChanged()
				&& !Boolean.TRUE.equals((Boolean) getView().getFormShowParameter().getCustomParam("iscopy"))) {
			return;
		}
		// Currency switch
		Boolean iscurrency = (Boolean) getModel().getValue("iscurrency");
		// If iscurrency is null here, unboxing it throws; a false switch still clears the dirty
		// flag so that opening the form is not seen as an edit.
		if(!iscurrency){
			getModel().setDataChanged(false);
			return;
		}

		// Currency 
		DynamicObject currency = (DynamicObject) getModel().getValue("currency");
		String entityId = getView().getEntityId();
		if (ErEntityTypeUtils.isTripReimburseBill(entityId)) {
			// Trip entries
			int tripEntryRow = getModel().getEntryRowCount("tripentry");
			for (int i = 0; i < tripEntryRow; i++) {
				// Trip currency
				DynamicObject tripCurrency =(DynamicObject) getModel().getValue("tripcurrency", i);
				BigDecimal tripExchangerate = (BigDecimal) getModel().getValue("tripexchangerate", i);
				// Trip currency differs from the bill currency
				if(currency != null && tripCurrency != null && !Objects.equals(currency.getPkValue(), tripCurrency.getPkValue()) && tripExchangerate.compareTo(BigDecimal.ONE) !=0 ){
					// Set the exchange rate again so that its change is applied
					getModel().setValue("tripexchangerate", 0, i);
					getModel().setValue("tripexchangerate", tripExchangerate, i);
					// The detailed information of the cost needs to be synchronized
					DynamicObjectCollection detailEntry = (DynamicObjectCollection) getModel().getValue("entryentity", i);
					// The detail rows under trip row i follow the trip rate, so each one gets the
					// same rate.
					for (int j = 0; j < detailEntry.size(); j++) {
						getModel().setValue("exchangerate", tripExchangerate, j, i);
					}
											
				}
			}
		}
		// The writes made above come from the push or copy and are not user edits, so the model is
		// marked unchanged.
		getModel().setDataChanged(false);
	}
}
