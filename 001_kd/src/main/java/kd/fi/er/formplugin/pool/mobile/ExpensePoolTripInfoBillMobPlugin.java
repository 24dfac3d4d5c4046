/*
 * Edits one trip entry of an expense pool bill on mobile, working as a child form of the view that
 * opened it. On creation it copies trip fields from the parent model and uses the parent's
 * "vehicle" code to choose which field groups are visible. The seat-grade picker is narrowed to
 * grades whose attribute matches the parent's expense item, and changes to amounts or the tax rate
 * recompute the tax and net amounts. Clicking "mbaritemap" sends the edited fields back to the
 * parent as a map and closes this form. A parent view with a non-null "vehicle" value must exist
 * when this form is created, because afterCreateNewData reads both without checks.
 */
package kd.fi.er.formplugin.pool.mobile;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.tripstd.service.IErTripStdService;
import kd.fi.er.business.tripstd.service.imp.ErTripStdServiceImp;
import kd.fi.er.business.utils.ErCommonUtils;

/**
 * The class is its own F7 listener, but registerListener attaches it only to the seat-grade field,
 * so beforeF7Select runs for that picker alone.
 */
public class ExpensePoolTripInfoBillMobPlugin extends AbstractMobBillPlugIn
        implements BeforeF7SelectListener {
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel model = this.getModel();
        // 从父界面取值
        IFormView pView = this.getView().getParentView();
        IDataModel pvModel = pView.getModel();
        // Twelve fields are copied in, including expenseitem, which clickOk does not send back.
        model.setValue("tripfrom", pvModel.getValue("tripfrom"));
        model.setValue("tripto", pvModel.getValue("tripto"));
        model.setValue("startdate", pvModel.getValue("startdate"));
        model.setValue("trippassenger", pvModel.getValue("trippassenger"));
        model.setValue("tripmulseatgrade", pvModel.getValue("tripmulseatgrade"));
        model.setValue("tripcheckindate", pvModel.getValue("tripcheckindate"));
        model.setValue("tripdeparturedate", pvModel.getValue("tripdeparturedate"));
        model.setValue("tripcityfield", pvModel.getValue("tripcityfield"));
        model.setValue("triparea", pvModel.getValue("triparea"));
        model.setValue("expenseitem", pvModel.getValue("expenseitem"));
        model.setValue("happendate", pvModel.getValue("happendate"));
        model.setValue("airportconstructionfee", pvModel.getValue("airportconstructionfee"));
        // 是否显示行程信息
        String vehicle = pvModel.getValue("vehicle").toString();
        // Code "6" is the lodging case: area, city and check-in/out fields are shown, and route,
        // seat, passenger and date fields are hidden.
        if (vehicle.equals("6")) {
            // 如果是住宿
            this.getView().setVisible(true, "triparea", "tripcityfield", "checkin_out_flex");
            this.getView()
                    .setVisible(false, "trip_flex", "startdate", "tripmulseatgrade", "trippassenger",
                            "happendate");
        } else if (vehicle.equals("5") || vehicle.equals("0")) {
            this.getView().setVisible(false, "trip_flex", "checkin_out_flex");
            this.getView().setVisible(false,
                    new String[] { "trippassenger", "tripmulseatgrade", "triparea", "expenseitem",
                            "airportconstructionfee", "startdate" });
        } else {
            this.getView()
                    .setVisible(false, "triparea", "tripcityfield", "checkin_out_flex", "happendate");
            this.getView().setVisible(true, "trip_flex", "startdate", "tripmulseatgrade",
                    "trippassenger");
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("mbaritemap");
        // The cast assumes the tripmulseatgrade control is a basedata edit, and registering here
        // makes beforeF7Select run each time its picker opens.
        BasedataEdit mulSeatGrade = (BasedataEdit) this.getView().getControl("tripmulseatgrade");
        mulSeatGrade.addBeforeF7SelectListener(this);

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        // 从父界面取费用项目
        IFormView pView = this.getView().getParentView();
        // With no parent view or no expense item, the method returns early and the picker opens
        // without the attribute filter.
        if (pView == null) {
            return;
        }
        IDataModel pvModel = pView.getModel();
        DynamicObject expenseitem = (DynamicObject) pvModel.getValue("expenseitem");
        if (expenseitem == null) {
            return;
        }
        String attribute = expenseitem.getString("attribute");
        FormShowParameter userShow = beforeF7SelectEvent.getFormShowParameter();
        userShow.setCaption(
                ResManager.loadKDString("选择座位等级", "ExpensePoolTripInfoBillMobPlugin_0", "fi-er-formplugin"));
        List<QFilter> listQF = Lists.newArrayList();
        // Only seat grades whose attribute equals the expense item's attribute are offered.
        QFilter bdFilter = new QFilter("attribute", "=", attribute);
        listQF.add(bdFilter);
        ListFilterParameter f7FormFilter = new ListFilterParameter(listQF, null);
        ((ListShowParameter) userShow).setListFilterParameter(f7FormFilter);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        switch (key) {
        case "mbaritemap":
            // clickOk is the only action tied to a click, and keys other than mbaritemap are
            // ignored.
            this.clickOk();
            break;
        default:
            break;
        }
    }

    private void clickOk() {
        // 关闭编辑状态
        this.getView().getModel().setDataChanged(false);
        // 获取数据
        IDataModel model = this.getModel();
        Map<String, Object> returnMap = new HashMap<>();
        returnMap.put("tripfrom", model.getValue("tripfrom"));
        returnMap.put("tripto", model.getValue("tripto"));
        returnMap.put("startdate", model.getValue("startdate"));
        returnMap.put("trippassenger", model.getValue("trippassenger"));
        returnMap.put("tripmulseatgrade", (DynamicObjectCollection) model.getValue("tripmulseatgrade"));
        returnMap.put("tripcheckindate", model.getValue("tripcheckindate"));
        returnMap.put("tripdeparturedate", model.getValue("tripdeparturedate"));
        returnMap.put("tripcityfield", model.getValue("tripcityfield"));
        returnMap.put("triparea", model.getValue("triparea"));
        returnMap.put("happendate", model.getValue("happendate"));
        returnMap.put("airportconstructionfee", model.getValue("airportconstructionfee"));
        // 赋值给父页面
        this.getView().returnDataToParent(returnMap);
        this.getView().sendFormAction(this.getView().getParentView());
        // 自己关闭
        this.getView().close();
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        ChangeData[] valueSet = e.getChangeSet();
        // Only the first change-set entry is read, and it is used as the newly selected city.
        Object propValue = valueSet[0].getNewValue();
        IDataModel dataModel = this.getModel();
        String propName = e.getProperty().getName();
        switch (propName) {
        case "taxamount":
            this.whenTaxAmountChanged();
            break;
        case "expenseamount":
            this.whenTaxRateOrExpenseAppAmoutChanged();
            break;
        case "taxrate":
            this.whenTaxRateOrExpenseAppAmoutChanged();
            break;
        case "triparea":
            dataModel.getValue("triparea");
            break;
        case "tripfrom":

            break;
        case "tripcityfield":
            DynamicObject tripCityFieId = (DynamicObject) propValue;
            if (tripCityFieId == null) {
                break;
            }
            Long tripCityPkId = (Long) tripCityFieId.getPkValue();
            // 获取差旅行程动态对象
            MainEntityType tripCityType = dataModel.getDataEntityType();
            // The organization property configured on the triparea basedata field supplies the
            // company whose primary key, together with the city id, looks up the area.
            String orgPropTripCity = ((BasedataProp) tripCityType.getProperty("triparea"))
                    .getOrgProp();
            ErCommonUtils.getPk(dataModel.getValue(orgPropTripCity));
            IErTripStdService erTripStdService2 = new ErTripStdServiceImp();
            DynamicObject tripCityArea2 = erTripStdService2
                    .getTripAreaByCityIdAndCompanyId(tripCityPkId,
                            ErCommonUtils.getPk(dataModel.getValue(orgPropTripCity)));
            if (tripCityArea2 != null) {
                // The area is set only when the lookup finds one; otherwise the earlier triparea
                // value stays.
                dataModel.setValue("triparea", tripCityArea2.getPkValue());
            }
            break;
        default:
            ;
        }
    }

    private void whenTaxAmountChanged() {
        IDataModel dataModel = this.getModel();
        BigDecimal expenseAmountAppOri = (BigDecimal) dataModel.getValue("expenseamount");
        BigDecimal taxAmount = (BigDecimal) dataModel.getValue("taxamount");
        // 不含净额 = 申请金额 - 税额
        BigDecimal noTaxAmount = expenseAmountAppOri.subtract(taxAmount);
        // Writing inside beginInit/endInit sets the value without raising change events, so
        // updateView is needed to refresh the field on screen.
        dataModel.beginInit();
        dataModel.setValue("orientryamount", noTaxAmount);
        dataModel.endInit();
        this.getView().updateView("orientryamount");
    }

    private void whenTaxRateOrExpenseAppAmoutChanged() {
        IDataModel dataModel = this.getModel();

        // 申请金额
        BigDecimal expenseAmount = (BigDecimal) dataModel.getValue("expenseamount");
        // 税率
        BigDecimal expenseTaxrate = (BigDecimal) dataModel.getValue("taxrate");
        // 税率除以100
        expenseTaxrate = expenseTaxrate.divide(BigDecimal.valueOf(100), 4, RoundingMode.HALF_EVEN);
        // 申请币别
        DynamicObject expenseCurrencyDO = (DynamicObject) dataModel.getValue("currency");
        // 申请币精度
        int precision = expenseCurrencyDO.getInt("amtprecision");
        // 民航发展基金
        BigDecimal airportConstructionAmount = (BigDecimal) dataModel
                .getValue("airportconstructionfee");
        // 申请金额折原币金额（税额）
        BigDecimal taxAmount = expenseAmount.subtract(airportConstructionAmount)
                .multiply(expenseTaxrate)
                .divide(BigDecimal.ONE.add(expenseTaxrate), precision, RoundingMode.HALF_EVEN);
        // 不含净额 = 申请金额 - 税额
        BigDecimal noTaxAmount = expenseAmount.subtract(taxAmount);

        dataModel.setValue("taxamount", taxAmount);
        dataModel.setValue("orientryamount", noTaxAmount);

        this.getView().updateView("taxamount");
        this.getView().updateView("orientryamount");
    }
}
