/*
 * Mobile form plugin for an expense-pool bill. It switches the highlight between two toolbar
 * buttons, marks some fields as required depending on the company and form, and shows or hides
 * trip-info blocks by whether their fields hold values. An "amount info" sub-form is opened from a
 * label, and its return map is written back into the model. Edits to the tax rate or amount
 * recompute the tax and tax-exclusive amounts, and a change of destination city looks up the trip
 * area. The amount label is refreshed after binding, after the sub-form returns and after the
 * expense amount changes.
 */
package kd.fi.er.formplugin.pool.mobile;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.MenuItem;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.tripstd.service.IErTripStdService;
import kd.fi.er.business.tripstd.service.imp.ErTripStdServiceImp;
import kd.fi.er.business.utils.AmountFormatsUtil;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.formplugin.pool.BaseExpesePoolBillPlugin;

import org.apache.commons.lang3.StringUtils;

public class ExpensePoolBillMobPlugIn extends BaseExpesePoolBillPlugin {

	/**
	 * A "css" custom parameter on the show parameters switches the initial highlight. When it is
	 * present, its text is applied as custom style to mbaritemap1, which turns blue with white
	 * text while bar_save is greyed. Otherwise bar_save gets the blue highlight.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		final Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		MenuItem mbaritemap1 = (MenuItem) this.getControl("mbaritemap1");
		if (customParams != null && customParams.get("css") != null) {
			String css = customParams.get("css").toString();
			mbaritemap1.setCustomeStyles(css);
			setControlColor(this.getView(), "mbaritemap1", "#5099f2", "#FFFFFF");
			setControlColor(this.getView(), "bar_save", "#FAFAFA", "#636466");
		} else {
			setControlColor(this.getView(), "bar_save", "#5099f2", "#FFFFFF");
		}

	}

	/**
	 * The model's changed flag is read first and put back right after the expense-assume lookup,
	 * so binding does not leave the bill looking edited. A company whose show type is 1 makes
	 * costdept and costcompany required.
	 */
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		IDataModel model = this.getModel();

		boolean dataChanged = model.getDataChanged();

		DynamicObject company = (DynamicObject) model.getValue("company");
		if (company != null) {
			int showType = ErCommonUtils.getExpenseAssumeShowTypes((Long) company.getPkValue());
			model.setDataChanged(dataChanged);
			if (showType == 1) {
				BasedataEdit costdept = this.getControl("costdept");
				costdept.setMustInput(true);
				BasedataEdit costcompany = this.getControl("costcompany");
				costcompany.setMustInput(true);
			}

			getModel().getDataEntity().getDataEntityState().isPushChanged();
			model.getDataEntity().getDataEntityType().getProperties().containsKey("writeoffapply");
		}
		showTripInfo();
		String viewName = getView().getFormShowParameter().getFormId();
		// 行程费用单的费用项目必填
		if ("er_trip_recordbill_mob".equals(viewName)) {
			BasedataEdit expenseitem = this.getView().getControl("expenseitem");
			if (expenseitem != null) {
				expenseitem.setMustInput(true);
			}
		}
		 //金额信息控件
        showInvoiceLabelAmount(this.getModel(),(Label)this.getControl("amount_label"));
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// mbaritemap is handled in beforeClick, not in click.
		this.addClickListeners(new String[] { "amount_label","mbaritemap1","bar_save","mbaritemap"});

	}

	/**
	 * The amount label opens er_expense_info_mb as a floating page, with action id
	 * "er_expense_recordbill" picked up in closedCallBack. bar_save takes back the blue highlight
	 * from mbaritemap1, reversing the css case of afterCreateNewData.
	 */
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		switch (key) {
		case "amount_label":
			OpenFormUtil.openMobileDynamicPage(getView(),
					ResManager.loadKDString("金额信息", "ExpensePoolBillMobPlugIn_9", "fi-er-formplugin", new Object[0]),
					"er_expense_info_mb", ShowType.Floating, null,
					new CloseCallBack(this, "er_expense_recordbill"));
			break;
		case "bar_save":
			setControlColor(this.getView(), "bar_save", "#5099f2", "#FFFFFF");
			setControlColor(this.getView(), "mbaritemap1", "#FAFAFA", "#636466");
			break;
		}
	}

	@Override
	public void beforeClick(BeforeClickEvent evt) {
		Object source = evt.getSource();
		// Before mbaritemap's click goes on, the string "showMyExpense" is returned to the parent
		// view.
		if ((source instanceof Control) && StringUtils.equals(((Control) source).getKey(),"mbaritemap")) {
			getView().returnDataToParent("showMyExpense");
		}
	}

	/**
	 * Only non-blank colours go into the metadata map, under "fc" for text and "bc" for
	 * background. With both blank, an empty map is sent.
	 */
	private void setControlColor(final IFormView view, final String key, final String backColor,
	        final String foreColor) {
		final Map<String, Object> map = new HashMap<>();
		if (!org.apache.commons.lang.StringUtils.isBlank(foreColor)) {
		    map.put("fc", foreColor);
		}
		if (!org.apache.commons.lang.StringUtils.isBlank(backColor)) {
		    map.put("bc", backColor);
		}
		view.updateControlMetadata(key, map);
	}
	
	 /**
	  * A null return map means the sub-form gave nothing back, and the model is left as it was.
	  * The six keys read here match the ones the info form puts in its clickOk. Setting
	  * expenseamount and taxrate also runs propertyChanged, which recomputes the tax.
	  */
	 @Override
	   public void closedCallBack(ClosedCallBackEvent e) {
	       super.closedCallBack(e);
	       String actionId = e.getActionId();

	       IDataModel dataModel = this.getModel();
	       switch (actionId) {
		   case "er_expense_recordbill":
			   Map<String, Object> returnData = (Map<String, Object>) e.getReturnData();
			   if (returnData != null) {
				   dataModel.setValue("expenseamount",returnData.get("expenseamount"));
				   dataModel.setValue("taxrate",returnData.get("taxrate"));
				   dataModel.setValue("taxamount",returnData.get("taxamount"));
				   dataModel.setValue("happendate",returnData.get("happendate"));
				   dataModel.setValue("currency",returnData.get("currency"));
				   dataModel.setValue("airportconstructionfee",returnData.get("airportconstructionfee"));
				   showInvoiceLabelAmount(this.getModel(),(Label)this.getControl("amount_label"));
			   }
			   break;
		   default:
			   break;
	       }
	   }
	
		 @Override
		    public void propertyChanged(PropertyChangedArgs e) {
		        super.propertyChanged(e);
		        ChangeData[] valueSet = e.getChangeSet();
		        // Only the first entry of the change set is read, so the event must carry at least
		        // one change.
		        Object propValue = valueSet[0].getNewValue();
		        IDataModel dataModel = this.getModel();
		        String propName = e.getProperty().getName();
		        switch (propName) {
		            case "taxamount":
		            	whenTaxAmountChanged();
		                break;
		            case "expenseamount":
		            	 //金额信息控件
		            	showInvoiceLabelAmount(this.getModel(),(Label)this.getControl("amount_label"));
		            	whenTaxRateOrExpenseAppAmoutChanged();
		                break;
		            case "taxrate":
		            	whenTaxRateOrExpenseAppAmoutChanged();
		                break;
		            case "expenseitemedit":
						if (dataModel.getValue("expenseitemedit") == null) {
							dataModel.setValue("expenseitemedit", null);
						}
						break;
					// The trip area is looked up by destination city and by the company held in
					// the org property configured on the triparea field. If nothing is found,
					// triparea keeps its old value. Clearing tripto changes nothing.
					case "tripto":
						DynamicObject to = (DynamicObject) propValue;
						if (to == null) {
							break;
						}
						Long toCityId = (Long) to.getPkValue();

						MainEntityType dataEntityType = dataModel.getDataEntityType();
						String orgProp = ((BasedataProp) dataEntityType.getProperty("triparea")).getOrgProp();
						ErCommonUtils.getPk(dataModel.getValue(orgProp));
						IErTripStdService stdService = new ErTripStdServiceImp();
						DynamicObject tripArea = stdService.getTripAreaByCityIdAndCompanyId(toCityId,
								ErCommonUtils.getPk(dataModel.getValue(orgProp)));
						if (tripArea != null) {
							dataModel.setValue("triparea", tripArea.getPkValue());
						}
						break;
					default:
						break;
		        }
		    }
		 
		 /**
		  * The tax-exclusive amount is expenseamount minus taxamount, e.g. 113 − 13 = 100. The
		  * write is wrapped in beginInit/endInit, and updateView then refreshes the field
		  * explicitly. Both amounts must be non-null.
		  */
		 private void whenTaxAmountChanged() {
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
				// Tax is backed out of the tax-inclusive amount after the airport fee is taken
				// off, at the currency's amount precision. Example: amount 163, fee 50, rate 13
				// gives 0.1300, so tax is 113 × 0.13 / 1.13 = 13.00 and tax-exclusive is 163 − 13
				// = 150. The rate is a percentage, divided by 100 to four places. Amount, rate,
				// fee and currency must all be set. Unlike whenTaxAmountChanged, these writes are
				// not inside beginInit/endInit.
				IDataModel dataModel = this.getModel();
				//费用金额
				BigDecimal expenseAmount = (BigDecimal) dataModel.getValue("expenseamount");
				BigDecimal expenseTaxrate = (BigDecimal) dataModel.getValue("taxrate");//费用税率
				expenseTaxrate = expenseTaxrate.divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_EVEN);	//换百分比（除100）

				DynamicObject expenseCurrencyDO = (DynamicObject) dataModel.getValue("currency");
				int precision = expenseCurrencyDO.getInt("amtprecision");
				BigDecimal airportConstructionAmount = (BigDecimal) dataModel
						.getValue("airportconstructionfee");
				BigDecimal taxAmount = expenseAmount.subtract(
						airportConstructionAmount).multiply(expenseTaxrate).divide(
						BigDecimal.ONE.add(expenseTaxrate), precision,
						RoundingMode.HALF_EVEN);

				BigDecimal noTaxAmount = expenseAmount.subtract(taxAmount);

				dataModel.setValue("taxamount", taxAmount);
				dataModel.setValue("orientryamount", noTaxAmount);//费用不含税
				this.getView().updateView("taxamount");
				this.getView().updateView("orientryamount");
			}
			
			/**
			 * Only entities with a "proxytax" property are touched. For that row, proxyamt is
			 * converted through exchangerate into curproxyamt.
			 */
			protected void proxyamtchange(int rowIndex,IDataModel dataModel) {
		    	// 代理模式下刷新本币金额
		    	if(dataModel.getDataEntity().getDataEntityType().getProperties().get("proxytax") != null){
		    		BigDecimal oriproxyamt = (BigDecimal) dataModel.getValue("proxyamt",rowIndex);
		    		AmountUtils.refreshCurrAmount(dataModel, oriproxyamt, "curproxyamt", "exchangerate", rowIndex);
		    	}
		    }
			
		   /**
			 * 初始化用户信息。
			 * 
			 * @param model 数据包模型。
			 * @param view  界面视图。
			 */
			public static void initUserInfo(IDataModel model, IFormView view) {
				// Defaults are filled only when no applier is set. They are built for the current
				// user, passed to the extension service, then copied into the model. Both warnings
				// can show if currency and company both stay empty afterwards.
				DynamicObject applier = (DynamicObject) model.getValue("applier");
				if (applier == null) {
					RequestContext requestContext = RequestContext.get();
					Long currentUserID = Long.valueOf(requestContext.getUserId());
					Map<String, Object> billMap = CoreBaseBillServiceHelper.createNewData(currentUserID);
					CoreBaseBillServiceHelper.extService(view, billMap);
					CoreBaseBillServiceHelper.initObjByMap(model, billMap);
					if (model.getValue("currency") == null) {
						view.showErrorNotification(ResManager.loadKDString("请联系管理员设置本位币",
								"ExpensePoolBillMobPlugIn_10", "fi-er-formplugin", new Object[0]));
					}
					if (model.getValue("company") == null) {
						view.showErrorNotification(ResManager.loadKDString("申请人公司不能为空！！！",
								"ExpensePoolBillMobPlugIn_11", "fi-er-formplugin", new Object[0]));
					}
					applier = (DynamicObject) model.getValue("applier");
				}
			}
			
			//移动端费用池金额信息
			private void showInvoiceLabelAmount(IDataModel dataModel, Label totalencashamountlabel) {
		        // With no currency, the label uses an empty sign and 4 decimal places. Otherwise
		        // it uses the currency's sign and amtprecision. The amount is read straight from
		        // the data entity's expenseamount.
		        String currencySign = "";
		        int amountPrecition = 4;
		        DynamicObject currency = (DynamicObject) dataModel.getValue("currency");
		        if (currency != null) {
		            currencySign = currency.getString("sign");
		            amountPrecition = currency.getInt("amtprecision");
		        }
		        String amountStr = AmountFormatsUtil.getLabelAmountAfterFormat(currencySign, dataModel.getDataEntity().getBigDecimal("expenseamount"), amountPrecition);
		        totalencashamountlabel.setText(amountStr);
		    }
			
			 /**
			  * 用于刷新基础信息区域label标签。
			  * @param propName 待刷新的属性名称。
			  * @param propValue 属性值。
			  */
			protected void refreshBaseInfoLabel(String propName, Object propValue) {
				    // The label key is the property name plus "V", e.g. "triparea" becomes
				    // "tripareaV". A DynamicObject shows its localized name, a String shows as is,
				    // and any other value sets the text to null. If no such label exists, nothing
				    // happens.
				    String propStr = null;
				    if (propValue instanceof DynamicObject) {
				        ILocaleString name = ((DynamicObject) propValue).getLocaleString("name");
				        propStr = name.getLocaleValue();
				    } else if (propValue instanceof String) {
				        propStr = (String) propValue;
				    }
				    Label propControl = this.getControl(propName + "V");
				    if (propControl != null) {
				        propControl.setText(propStr);
				    }
			}


			 /**
			  * 设置行程信息字段
			  */
			private void showTripInfo() {
				// Only models whose formid field equals "er_trip_recordbill" get trip blocks set.
				// Each block is shown or hidden on its own.
				IDataModel model = this.getModel();
				String formid = (String) model.getValue("formid");
				Boolean isTrip = org.apache.commons.lang.StringUtils.equals(formid,"er_trip_recordbill");
				//判断是否行程单--不是则不需要设置
				if (!isTrip) {
					return;
				}
				//行程信息 无值则不显示
				showTripInfoLbl();
				showVehicleLbl();
				showFromToLbl();
				showDateLbl();
				showAreaLbl();
			}

			 /**
			  * 设置交通住宿信息标题栏
			  */
			private void showTripInfoLbl() {
				// The card is shown if any of the trip fields the smaller blocks check, apart from
				// vehicle, holds a value.
				Set<String> checkKeySet = Sets.newHashSet("tripcityfield", "tripfrom", "tripto", "trippassenger", "startdate", "tripcheckindate", "tripdeparturedate", "triparea", "tripmulseatgrade");
				getView().setVisible(isNotNull(getModel(), checkKeySet), "trip_info_card_flex");
			}

			 /**
			  * 设置交通工具信息
			  */
			private void showVehicleLbl() {
				// vehicle is both the field checked and the control shown or hidden.
				Set<String> checkKeySet = Sets.newHashSet("vehicle");
				getView().setVisible(isNotNull(getModel(), checkKeySet), "vehicle");
			}

			 /**
			  * 设置城市信息
			  */
			private void showFromToLbl() {
				Set<String> checkKeySet = Sets.newHashSet("tripcityfield", "tripfrom", "tripto");
				getView().setVisible(isNotNull(getModel(), checkKeySet), "fromto_labe");
			}

			 /**
			  * 设置日期信息
			  */
			private void showDateLbl() {
				Set<String> checkKeySet = Sets.newHashSet("trippassenger", "startdate", "tripcheckindate", "tripdeparturedate");
				getView().setVisible(isNotNull(getModel(), checkKeySet), "trip_datetime_labe");
			}

			 /**
			  * 设置地区信息
			  */
			private void showAreaLbl() {
				Set<String> checkKeySet = Sets.newHashSet("triparea", "tripmulseatgrade");
				getView().setVisible(isNotNull(getModel(), checkKeySet), "tripmulseatgrade_labe");
			}

			/**
			 * Returns TRUE as soon as any key holds a value. That is a non-empty collection, a
			 * non-blank string, or any other non-null object. For the key "vehicle", the string
			 * "0" counts as empty, so vehicle = "0" hides the vehicle block. All keys are checked,
			 * but once the result is TRUE it stays TRUE.
			 */
			private Boolean isNotNull(IDataModel model, Set<String> checkKeySet) {
				//默认不显示
				Boolean isNotNull = Boolean.FALSE;

				for (String key : checkKeySet) {
					Object value = model.getValue(key);
					if (value != null) {
						if(value instanceof DynamicObjectCollection) {
							if ( !((DynamicObjectCollection) value).isEmpty()) {
								isNotNull = Boolean.TRUE;
							}
						} else if (value instanceof String) {
							if (!org.apache.commons.lang.StringUtils.isBlank((String) value)
									&& !(org.apache.commons.lang.StringUtils.equals(key,"vehicle")  && org.apache.commons.lang.StringUtils.equals((String) value, "0"))) {
								isNotNull = Boolean.TRUE;
							}
						} else {
							isNotNull = Boolean.TRUE;
						}
					}

				}
				return isNotNull;
			}


}
