/*
 * Shows the signed-in user's total available reimbursement amount on a portal card, and opens an
 * amount query report when that amount is clicked. afterBindData resolves the user's company and
 * that company's base currency. It then loads the user's amount records for the current year in
 * that currency and sums a balance for each one. The total goes into two labels, one for the
 * number and one for the unit. If the company, the base currency or all records are missing, it
 * returns early and the labels keep whatever they already showed.
 */
package kd.fi.er.formplugin.amount.control;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.Collections;
import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.pluginnew.GridCardPlugin;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.daily.service.ReimburseAmountControlService;
import kd.fi.er.business.servicehelper.BaseCurrencyServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ReimburseControlUtils;
import kd.fi.er.common.constant.ErExpenseItemConstant;

import org.apache.commons.lang3.StringUtils;

/**
 * 个人可用额度插件
 */
public class AvaliableAmountCardFormPlugin extends GridCardPlugin {

    private static final Log log = LogFactory.getLog(AvaliableAmountCardFormPlugin.class);  //打日志用的

    public static final String LAB_AMOUNT = "lab_amount";

    @Override
    public void registerListener(EventObject e) {
        // Only the amount label gets a click listener, so click only ever sees that control.
        this.addClickListeners(new String[] { LAB_AMOUNT });
    }

    @Override
    public void afterBindData(EventObject event) {
        Long userId = Long.valueOf(RequestContext.getOrCreate().getUserId());
        Long companyId = ErCommonUtils.getCompany(userId);
        if(companyId == null){
            return;
        }
        Long companyCurrencyId = BaseCurrencyServiceHelper.getBaseCurrencyId(companyId);
        if(companyCurrencyId == null){
            log.info("该公司(id=" + companyId + ")未查询到本位币");
            return;
        }
        LocalDate currentLocalDate = ReimburseControlUtils.currentLocalDate();

        // The year is matched as text built from the current local date's year, and currency must
        // equal the company base currency. Records in any other currency are left out of the
        // total.
        QFilter qFilter = QFilter.of("employee=? and dateyear=? and auditstatus='1' and amounttype='1' and currency=?", userId, String.valueOf(currentLocalDate.getYear()), companyCurrencyId);
        DynamicObject[] reimburseAmountDOs = BusinessDataServiceHelper.load("er_reimburseamount", "company, expenseitem, currency", new QFilter[]{qFilter});
        if (reimburseAmountDOs == null || reimburseAmountDOs.length < 1) {
            log.info(String.format("首页个人可用额度展示: 用户:%d, 当前日期:%s, 在额度维护表中未查询到当前用户任何数据", userId, currentLocalDate));
            return;
        } else {
            log.info(String.format("首页个人可用额度展示: 用户:%d, 当前日期:%s, 在额度维护表中未查询结果未:%s", userId, currentLocalDate, SerializationUtils.toJsonString(reimburseAmountDOs)));
        }

        // 将所有的报销可用额汇总
        BigDecimal balanceAmountTotal = BigDecimal.ZERO;
        for(DynamicObject reimburseAmountDO : reimburseAmountDOs){
            DynamicObject companyDO = reimburseAmountDO.getDynamicObject("company");
            DynamicObject expenseItemDO = reimburseAmountDO.getDynamicObject("expenseitem");
            DynamicObject currencyDO = reimburseAmountDO.getDynamicObject("currency");
            // Each record's expense item names its control method. That value is mapped to an enum
            // and used to look up a service in the shared map. The balance is then asked for the
            // month of the current date, with an empty list of bills to exclude.
            ReimburseAmountControlService controlService = ReimburseAmountControlService.controlServiceMap.get(ErExpenseItemConstant.ReimburseAmountCtlMethod.getEnumByValue(expenseItemDO.getString("reimburseamountctlmethod")));
            BigDecimal balanceAmount = controlService.getReimburseBalanceAmount((Long)companyDO.getPkValue(), userId, (Long)expenseItemDO.getPkValue(), (Long)currencyDO.getPkValue(), YearMonth.from(currentLocalDate), Collections.emptyList());
            balanceAmountTotal = balanceAmountTotal.add(balanceAmount);
        }

        // The total is formatted to 2 decimal places. Element 0 holds the number text and element
        // 1 holds the unit shown in the second label.
        String[] moneyString = ErCommonUtils.getFormattedMoneyStringWithUnit(balanceAmountTotal, 2);
        Label lab_amount = getControl(LAB_AMOUNT);
        lab_amount.setText(moneyString[0]);

        Label lab_currencyunit = getControl("lab_currencyunit");
        lab_currencyunit.setText(moneyString[1]);
    }

    @Override
    public void click(EventObject evt) {
        Object source = evt.getSource();
        if(source instanceof Control){
            Control control = (Control)source;
            // Only the amount label opens the report, in a new main tab; clicks from any other
            // source do nothing.
            if(StringUtils.equals(control.getKey(), LAB_AMOUNT)){
                ReportShowParameter reportShowParameter = new ReportShowParameter();
                reportShowParameter.setFormId("er_employee_amount_query");
                reportShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                this.getView().showForm(reportShowParameter);
            }
        }
    }
}
