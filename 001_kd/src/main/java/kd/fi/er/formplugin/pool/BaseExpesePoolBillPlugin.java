/*
 * Runs the expense or trip record bill form. At registration it attaches filters to the project,
 * cost department, cost company and cost-bearing object pickers. On new data it fills defaults for
 * the current user. On field changes it keeps dependent fields consistent: a cost department sets
 * the cost company, and a cost company sets the target currency and clears a cost-bearing object
 * or project that company may not use. Currency edits recompute the exchange rate, and expense
 * item or date edits rebuild trip date text and seat grades. The opening form id decides the bill
 * type and formid, with mobile layouts mapped to their PC bills.
 */
package kd.fi.er.formplugin.pool;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.field.BasedataEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.er.business.bean.CostDeptF7ChangePram;
import kd.fi.er.business.servicehelper.BaseCurrencyServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.formplugin.daily.mobile.reimburse.listener.BeforeCostCompanyF7SelectListener;
import kd.fi.er.formplugin.daily.mobile.reimburse.listener.BeforeCostDeptF7SelectListener;
import kd.fi.er.formplugin.daily.mobile.reimburse.listener.BeforeProjectF7SelectListener;
import kd.fi.er.formplugin.web.tripstandard.util.PlaneSeatUtil;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;

public class BaseExpesePoolBillPlugin extends AbstractBillPlugIn {

    /**
     * Expense item attribute codes that refreshTripDate treats as single-day travel, reading only
     * startdate. The comment there lists them as plane, high-speed rail, car and ferry. The set is
     * exposed through getVehicleset so a subclass can return a different one.
     */
    private final Set<String> vehicleset = Collections.unmodifiableSet(Sets.newHashSet("2","3","4","7"));

    @Override
    public void registerListener(EventObject e) {
        // The project and cost company listeners read applier, company and costdept when their
        // F7 is opened.
        setProjectF7Filter();
        // The cost department and cost-bearing object filters use listeners that hold the model,
        // so they also see current values when the picker opens.
        costDeptF7Filter();
        costCompanyFilter();
        costExpenseitemeditT7Filter();
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        IDataModel model = this.getView().getModel();

        // 默认申请人为当前登录人
        Long currentUserID = 0L;
        RequestContext requestContext = RequestContext.get();
        // The 0L start value is always replaced by the logged-in user's id.
        currentUserID = Long.valueOf(requestContext.getUserId());
        // Returns a map of default field values for that user.
        Map<String, Object> billMap = CoreBaseBillServiceHelper.createNewData(currentUserID);
        // The target currency starts equal to the bill currency, which matches the exchange rate
        // of one set next.
        billMap.put("targetbillcurrency",billMap.get("currency"));

        this.getModel().setValue("exchangerate", BigDecimal.ONE);
        // extService gets the view and the map before initObjByMap applies the map to the model,
        // so its changes to the map reach the form.
        CoreBaseBillServiceHelper.extService(this.getView(), billMap);
        CoreBaseBillServiceHelper.initObjByMap(model, billMap);
        // Both values come from the opening form id and are null if it is not one of the four
        // record bill layouts.
        model.setValue("billtypefield", getBillTypeId());
        model.setValue("formid", getFormid());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        ChangeData[] valueSet = e.getChangeSet();
        // Only the first entry of the change set is read.
        Object propValue = valueSet[0].getNewValue();
        String propName = e.getProperty().getName();

        switch (propName) {
            case "costdept": // F7成本部门
                // A cleared cost department is not accepted: the old value is written back and its
                // cost company is derived again.
                if (propValue == null) {
                    propValue = valueSet[0].getOldValue();
                    this.getModel().setValue("costdept", ((DynamicObject) propValue).getPkValue());
                }
                costDeptChange((DynamicObject) propValue);
                break;
            case "costcompany": //成本公司
                // A cleared cost company is reverted to the old value and the dependent checks
                // below are skipped.
                if (propValue == null) {
                    this.getModel().setValue("costcompany", valueSet[0].getOldValue());
                    break;
                }
                // The new cost company's base currency becomes the target currency.
                DynamicObject currency = BaseCurrencyServiceHelper.getBaseCurrencyObject(ErCommonUtils.getPk(propValue));
                this.getModel().setValue("targetbillcurrency", currency);
                DynamicObject costcompany = (DynamicObject) this.getModel().getValue("costcompany");
                Long costcompanyPkValue = (Long) costcompany.getPkValue();

                DynamicObject expenseitemedit = (DynamicObject) this.getModel().getValue("expenseitemedit");
                if (null != expenseitemedit) {
                    //费用承担对象查询
                    Long expenseitemeditPkValue = (Long) expenseitemedit.getPkValue();
                    // The base-data filter limits records to those the cost company may use.
                    // Combined with the id match, exists tells whether the current selection is
                    // still allowed, and if not it is cleared.
                    QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("er_expenseitemedit", costcompanyPkValue);
                    QFilter[] andQFilter = {baseDataFilter, QFilter.of("id=?", expenseitemeditPkValue)};
                    boolean exists = QueryServiceHelper.exists("er_expenseitemedit", andQFilter);
                    if (!exists) {
                        this.getModel().setValue("expenseitemedit", null);
                    }
                }
                DynamicObject bdproject = (DynamicObject) this.getModel().getValue("bdproject");
                if (null != bdproject) {
                    //项目查询
                    Long bdprojectPkValue = (Long) bdproject.getPkValue();
                    // The same check as for the cost-bearing object, applied to the selected
                    // project.
                    QFilter bdProjectFilter = BaseDataServiceHelper.getBaseDataFilter("bd_project", costcompanyPkValue);
                    QFilter[] bdProjectAndQFilter = {bdProjectFilter, QFilter.of("id=?", bdprojectPkValue)};
                    boolean bdProjectExists = QueryServiceHelper.exists("bd_project", bdProjectAndQFilter);
                    if (!bdProjectExists) {
                        this.getModel().setValue("bdproject", null);
                    }
                }
                break;
            case "currency":
                // Passing null for one side makes changeExchangeRate read that currency from the
                // model.
                changeExchangeRate((DynamicObject) propValue, null);
                break;
            case "targetbillcurrency":
                changeExchangeRate(null, (DynamicObject) propValue);
                break;
            case "expenseitem"://费用项目
            	// A new expense item affects both the trip date text and the allowed seat grades.
            	// The date fields below only affect the trip date text.
            	refreshTripDate();
            	refreshSeatGrade(propValue);
            	break;
            case "startdate":
            	refreshTripDate();
            	break;
            case "tripcheckindate":
            	refreshTripDate();
            	break;
            case "tripdeparturedate":
            	refreshTripDate();
            	break;
            default:
                break;
        }
    }

    private String getBillTypeId() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        // For example, "er_trip_recordbill_mob" looks up bill type number
        // "er_trip_recordbill_BT_S", and the first id found is returned as a string.
        Object billTypeId = getBillTypeIdByLayOutForm(formShowParameter.getFormId());
        if (billTypeId != null) {
            return billTypeId.toString();
        }
        return null;
    }

    private String getFormid() {
        FormShowParameter formShowParameter = getView().getFormShowParameter();
        String fromid = formShowParameter.getFormId();
        // Mobile layouts map to their PC form ids. Any other form id yields null, so formid is
        // then set to null.
        if ("er_expense_recordbill".equals(fromid)) {
            return "er_expense_recordbill";
        } else if ("er_trip_recordbill".equals(fromid)) {
            return "er_trip_recordbill";
        }
        //   mob 对应 PC 端单据
        else if ("er_expense_recordbill_mob".equals(fromid)) {
            return "er_expense_recordbill";
        } else if ("er_trip_recordbill_mob".equals(fromid)) {
            return "er_trip_recordbill";
        }
        return null;
    }

    private void changeExchangeRate(DynamicObject originCurrency, DynamicObject standardCurrency) {
        // A null argument means that side is read from the model. The rate is looked up from
        // system parameters keyed by the two currencies and the company field, not costcompany.
        DynamicObject tempOriginCurrency = originCurrency == null ? (DynamicObject) this.getModel().getValue("currency") : originCurrency;
        DynamicObject tempStandardCurrency = standardCurrency == null ? (DynamicObject) this.getModel().getValue("targetbillcurrency") : standardCurrency;
        DynamicObject companyI = (DynamicObject) this.getModel().getValue("company");
        BigDecimal exchangeRate = CommonServiceHelper.getExchangeRateFromSysParams(ErCommonUtils.getPk(tempOriginCurrency), ErCommonUtils.getPk(tempStandardCurrency), ErCommonUtils.getPk(companyI), this.getModel());
        this.getModel().setValue("exchangerate", exchangeRate);
    }

    /**
     * 根据布局获取申请单据类型id
     */
    private Object getBillTypeIdByLayOutForm(String formId) {
        // PC and mobile layouts of the same bill share one bill type number.
        QFilter qFilter = null;
        if ("er_expense_recordbill".equals(formId)) {
            qFilter = new QFilter("number", "=", "er_expensepool_recordbill_BT_S");
        } else if ("er_trip_recordbill".equals(formId)) {
            qFilter = new QFilter("number", "=", "er_trip_recordbill_BT_S");
        } else if ("er_expense_recordbill_mob".equals(formId)) {
            qFilter = new QFilter("number", "=", "er_expensepool_recordbill_BT_S");
        } else if ("er_trip_recordbill_mob".equals(formId)) {
            qFilter = new QFilter("number", "=", "er_trip_recordbill_BT_S");
        }
        if (qFilter != null) {
            // Fetches at most one primary key. An unknown form id or no matching bill type returns
            // null.
            List<Object> pks = QueryServiceHelper.queryPrimaryKeys("bos_billtype", new QFilter[]{qFilter}, "id", 1);
            if (!pks.isEmpty()) {
                return pks.get(0);
            }
        }
        return null;
    }

    private void costDeptChange(DynamicObject costDept) {
        if (costDept == null) {
            return;
        }
        DynamicObject company = (DynamicObject) super.getModel().getValue("company");
        DynamicObject costCompany = (DynamicObject) super.getModel().getValue("costcompany");
        CostDeptF7ChangePram costDeptF7ChangePram =
                new CostDeptF7ChangePram(Boolean.TRUE, costDept, costCompany, company);
        // The accounting org id resolved from the department, the current cost company and company
        // is written as the new cost company.
        Long costCompanyId = CoreBaseBillServiceHelper.getAccountOrgId(costDeptF7ChangePram);
        super.getModel().setValue("costcompany", costCompanyId);
    }

    private void setProjectF7Filter() {
        BasedataEdit projectF7 = this.getControl("bdproject");
        if (projectF7 != null) {
            // Applier and company are read each time the picker opens, not at registration, so
            // later edits to them are reflected in the filter.
            projectF7.addBeforeF7SelectListener(evt -> new BeforeProjectF7SelectListener((Long) ((DynamicObject) this.getModel().getValue("applier")).getPkValue(),
                    (Long) ((DynamicObject) this.getModel().getValue("company")).getPkValue()).beforeF7Select(evt));
        }
    }

    /**
     * F7 成本部门 控制
     */
    private void costDeptF7Filter() {
        IDataModel costdeptScope = this.getModel();
        BasedataEdit costDeptF7 = this.getControl("costdept");
        BeforeCostDeptF7SelectListener beforeCostDeptF7SelectListener =
                new BeforeCostDeptF7SelectListener(costdeptScope);
        if (costDeptF7 != null) {
            costDeptF7.addBeforeF7SelectListener(beforeCostDeptF7SelectListener);
        }
    }

    // F7 过滤成本公司
    private void costCompanyFilter() {
        BasedataEdit costCompanyF7 = this.getControl("costcompany");
        if (costCompanyF7 != null) {
            costCompanyF7.addBeforeF7SelectListener(evt -> {
                Object costDept = this.getModel().getValue("costdept");
                Object company = this.getModel().getValue("company");
                // With no cost department selected, no filter is added and the cost company picker
                // stays unfiltered.
                if (costDept != null) {
                    new BeforeCostCompanyF7SelectListener(ErCommonUtils.getPk(costDept), ErCommonUtils.getPk(company)).beforeF7Select(evt);
                }
            });
        }
    }

    /**
     * 费用承担对象 控制
     */
    private void costExpenseitemeditT7Filter() {
        BasedataEdit costExpenseitemeditF7 = this.getControl("expenseitemedit");
        // The cost-bearing object picker reuses the cost department listener class, built on the
        // same model.
        BeforeCostDeptF7SelectListener beforeCostDeptF7SelectListener =
                new BeforeCostDeptF7SelectListener(this.getModel());
        if (costExpenseitemeditF7 != null) {
            costExpenseitemeditF7.addBeforeF7SelectListener(beforeCostDeptF7SelectListener);
        }
    }
    
    /**
     * 刷新申请的行程日期
     */
    private void refreshTripDate() {
    	//判断是否是商务旅行公共申请单据
    	if(!ErEntityTypeUtils.isTripRecordBill(this.getView().getEntityId())) {
    		return;
    	}
    	//如果费用项目为空，刷新行程日期的时候无需处理
    	DynamicObject tripItem = (DynamicObject)this.getModel().getValue("expenseitem");
    	if(tripItem == null) {
    		return;
    	}
    	Date startDate = null;
    	Date endDate = null;
    	String attribute = tripItem.getString("attribute");
    	//判断行程属性是否是飞机、高铁动车、汽车、渡轮
    	if(getVehicleset().contains(attribute)) {
    		startDate = (Date)this.getModel().getValue("startdate");
    		endDate = startDate;
    	}else if(StringUtils.equals(attribute, "5")) {  //住宿
    		startDate = (Date)this.getModel().getValue("tripcheckindate");
    		endDate = (Date)this.getModel().getValue("tripdeparturedate");
    	}else {   //除上面三种以外，都使用费用日期
    		startDate = (Date)this.getModel().getValue("happendate");
    		endDate = startDate;
    	}
    	
    	// If either date is missing, the text is left as it was, not cleared.
    	if(startDate != null && endDate != null) {
    		String start = DateFormatUtils.format(startDate,"yyyy/MM/dd");
    		String end =   DateFormatUtils.format(endDate,"yyyy/MM/dd");
    		// The text has the form yyyy/MM/dd-yyyy/MM/dd. Single-day items show the same date on
    		// both sides.
    		String tripDate = start + "-" + end;
    		this.getModel().setValue("tripdateareatext", tripDate);
    	}
    	
    }

	/**
	 * Protected so subclasses can change which attributes count as single-day travel.
	 */
	protected Set<String> getVehicleset() {
		return vehicleset;
	}

	private void refreshSeatGrade(Object propValue) {
		DynamicObject tripItem = (DynamicObject) propValue;
		IDataModel model = this.getModel();
		DynamicObject dataEntity = model.getDataEntity(true);
		DynamicObjectCollection expItemSeatGrade = dataEntity.getDynamicObjectCollection("tripmulseatgrade");
		// 清空座位等级、根据费用项目控制座位等级是否可用
		if (tripItem == null) {
			model.setValue("tripmulseatgrade", null);
			return;
		}

		String attribute = tripItem.getString("attribute");
		// 只有费用项目属性为飞机、汽车、渡轮时才能输入座位等级
		if (StringUtils.equals("2", attribute) || StringUtils.equals("4", attribute)
				|| StringUtils.equals("7", attribute)) {
			// A seat grade already selected is kept; grades are only filled in when the field is
			// empty.
			if (expItemSeatGrade.isEmpty()) {
				// Collects the distinct non-blank seat grade strings from the invoice lines.
				Set<String> invoiceList = dataEntity.getDynamicObjectCollection("invoiceentry").stream()
						.filter(invoiceEntry -> StringUtils.isNotBlank(invoiceEntry.getString("seatgrade")))
						.map(invoiceEntry -> invoiceEntry.getString("seatgrade"))
						.collect(Collectors.toSet());

				// With no invoice seat grades, the field is left unchanged.
				if (!invoiceList.isEmpty()) {
					// Matching seat grade records for the attribute are resolved. Their keys fill
					// the multi-select field, and the first one's name is shown on the label.
					DynamicObject[] seatGradeArr = PlaneSeatUtil.findSeatByAttribute(attribute, invoiceList);
					if (seatGradeArr != null && seatGradeArr.length > 0) {
						Object[] seats = Arrays.stream(seatGradeArr).map(seat -> seat.getPkValue()).toArray();
						Object[] name = Arrays.stream(seatGradeArr).map(seat -> seat.get("name")).toArray();
						model.setValue("tripmulseatgrade", seats);
						if (name.length > 0) {
							Label tripMulseatgradeLabe = this.getControl("tripmulseatgrade_labe");
							if (tripMulseatgradeLabe != null) {
								tripMulseatgradeLabe.setText(name[0].toString());
								this.getView().setVisible(true, new String[] { "tripmulseatgrade_labe" });
							}
						}
					} else {
						// Invoice grades that match no seat grade record clear the field.
						model.setValue("tripmulseatgrade", null);
					}
				}
			}
		} else {
			// Other attributes do not allow seat grades, so the field is cleared.
			model.setValue("tripmulseatgrade", null);
		}
	}

}
