/*
 * Mobile sub-form for editing a bill's amount details. When created, it copies eight fields from
 * its parent view. Edits to the amount, airport fee or tax rate recompute the tax and the
 * tax-exclusive amount, and a tax edit recomputes only the tax-exclusive amount. Confirming hands
 * six of the values back to the parent and closes the form.
 */
package kd.fi.er.formplugin.pool.mobile;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

public class ExpensePoolInfoBillMobPlugin extends AbstractMobBillPlugIn {

	/**
	 * The parent view must exist when the data is created. expenseitem and orientryamount are
	 * copied in for display but are not returned by clickOk.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		IDataModel model = this.getModel();
		IFormView pView = this.getView().getParentView();
		IDataModel pvModel = pView.getModel();
		model.setValue("expenseamount", pvModel.getValue("expenseamount"));//费用原币金额 expenseamount
		model.setValue("taxrate", pvModel.getValue("taxrate"));//税率 taxrate 1 %
		model.setValue("taxamount", pvModel.getValue("taxamount"));//增值税金额 taxamount
		model.setValue("orientryamount", pvModel.getValue("orientryamount"));//费用不含税单价  orientryamount
		model.setValue("currency", pvModel.getValue("currency"));//币种 currency
		model.setValue("happendate", pvModel.getValue("happendate"));//发生日期 happendate
		model.setValue("expenseitem", pvModel.getValue("expenseitem"));//费用项目 expenseitem
		model.setValue("airportconstructionfee", pvModel.getValue("airportconstructionfee"));//机场建设费  airportconstructionfee
	}
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners("mbaritemap");
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		String key = source.getKey();
		switch (key) {
		case "mbaritemap":
			// Confirm is the only click with its own handling.
			clickOk();
			break;
		}
	}
	
	/**
	 * The changed flag is cleared first, so the view closes with its model marked unchanged.
	 * sendFormAction then pushes the return map to the parent, whose closedCallBack reads these
	 * six keys.
	 */
	private void clickOk() {
		this.getView().getModel().setDataChanged(false);
		Map<String, Object> returnMap = new HashMap<>();
		returnMap.put("currency", this.getModel().getValue("currency"));//币种 currency
		returnMap.put("expenseamount", this.getModel().getValue("expenseamount"));//费用原币金额 expenseamount
		returnMap.put("taxrate", this.getModel().getValue("taxrate"));//税率 taxrate 1 %
		returnMap.put("taxamount", this.getModel().getValue("taxamount"));//增值税金额 taxamount
		returnMap.put("happendate", this.getModel().getValue("happendate"));//发生时间 happendate
		returnMap.put("airportconstructionfee", this.getModel().getValue("airportconstructionfee"));//机场建设费  airportconstructionfee
		this.getView().returnDataToParent(returnMap);
		this.getView().sendFormAction(this.getView().getParentView());
		this.getView().close();
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propName = e.getProperty().getName();
		// Unlike the bill plugin, a change to the airport fee here also triggers a tax recompute.
		switch (propName) {
		case "taxamount":
			whenTaxAmountChanged();
			break;
		case "expenseamount":
			whenTaxRateOrExpenseAppAmoutChanged();
			break;
		case "airportconstructionfee":
			whenTaxRateOrExpenseAppAmoutChanged();
			break;
		case "taxrate":
			whenTaxRateOrExpenseAppAmoutChanged();
			break;
		}
	}
	
	
	
	// 税额变化时
	private void whenTaxAmountChanged() {
		// Example: amount 113 and tax 13 give a tax-exclusive amount of 100. Wrapping the write in
		// beginInit/endInit calls for the explicit updateView that follows.
		IDataModel dataModel = this.getModel();
		BigDecimal expenseAmountAppOri = (BigDecimal) dataModel.getValue("expenseamount");
		BigDecimal taxAmount = (BigDecimal) dataModel.getValue("taxamount");
		BigDecimal noTaxAmount = expenseAmountAppOri.subtract(taxAmount);//费用不含税
		
		dataModel.beginInit();
		dataModel.setValue("orientryamount", noTaxAmount);//费用不含税
		dataModel.endInit();
		this.getView().updateView("orientryamount");
	}

	// 费用金额或税率变化时
	private void whenTaxRateOrExpenseAppAmoutChanged() {
		// The formula matches the bill plugin's. Example: amount 113, no fee, rate 13 gives 113 ×
		// 0.13 / 1.13 = 13.00 tax and 100.00 tax-exclusive, rounded half-even to the currency's
		// amtprecision. Currency, rate, amount and fee must all be set.
		IDataModel dataModel = this.getModel();
		//费用金额
		BigDecimal expenseAmount = (BigDecimal) dataModel.getValue("expenseamount");
		BigDecimal expenseTaxrate = (BigDecimal) dataModel.getValue("taxrate");//费用税率
		expenseTaxrate = expenseTaxrate.divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_EVEN);	//换百分比（除100）

		DynamicObject expenseCurrencyDO = (DynamicObject) dataModel.getValue("currency");
		int precision = expenseCurrencyDO.getInt("amtprecision");
		BigDecimal airportConstructionAmount = (BigDecimal) dataModel.getValue("airportconstructionfee");
		BigDecimal taxAmount = expenseAmount.subtract(airportConstructionAmount).multiply(expenseTaxrate)
					.divide(BigDecimal.ONE.add(expenseTaxrate),precision,
				RoundingMode.HALF_EVEN);
		
		BigDecimal noTaxAmount = expenseAmount.subtract(taxAmount);

		dataModel.setValue("taxamount", taxAmount);
		dataModel.setValue("orientryamount", noTaxAmount);//费用不含税
		this.getView().updateView("taxamount");
		this.getView().updateView("orientryamount");
	}

}
