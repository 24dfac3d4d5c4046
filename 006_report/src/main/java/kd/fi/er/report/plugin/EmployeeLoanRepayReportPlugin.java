/*
 * Backs an employee loan and repayment report: it sets default filter values when the filter panel
 * is built, checks and extends the query before it runs, fills a loan-day count into each packaged
 * row, and opens the source bill when a hyperlink cell in the report list is clicked.
 * registerListener must attach this plugin to the "reportlistap" list, or hyperLinkClick never
 * fires. beforeQuery and filterContainerInit both write into the same query filter, and the
 * applier value survives between queries through the page cache.
 */
package kd.fi.er.report.plugin;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.report.ReportList;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.formplugin.daily.web.util.DateUtils;

import org.apache.commons.lang3.StringUtils;

public class EmployeeLoanRepayReportPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener {

    /**
     * Filter fields that accept only the "=" comparison; beforeQuery matches each filter item's
     * property name, cut at the first dot, against this set.
     */
    private static final Set<String> EQUAL_QUERY_ELE =
            Collections.unmodifiableSet(Stream.of("pcurrency", "paramstatus").collect(Collectors.toSet()));

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The list control is looked up by key and given this plugin as its hyperlink listener, so
        // clicks on its link cells reach hyperLinkClick.
        ReportList reportList = (ReportList)getControl("reportlistap");
        reportList.addHyperClickListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        this.getView().setVisible(Boolean.FALSE, "configurereport");
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        // 审批单单据超链接的点击事件，连接到相应单据的查看页面上
        int rowIndex = event.getRowIndex();
        ReportList reportList = (ReportList)event.getSource();
        IReportListModel reportModel = reportList.getReportModel();
        DynamicObject rowData = reportModel.getRowData(rowIndex);
        String billId = rowData.getString("id");
        String billNo = rowData.getString("billno");
        String formId = rowData.getString("reportformid");
        String billtype = rowData.getString("billtype");
        // Rows with no bill number are ignored; billtype codes "1" to "5" replace the row's
        // reportformid with a fixed bill form, and any other code keeps reportformid.
        if (null != billNo) {
            if ("1".equals(billtype)) {
                formId = "er_tripreqbill";
            } else if ("2".equals(billtype)) {
                formId = "er_dailyloanbill";
            } else if ("3".equals(billtype)) {
                formId = "er_planebill";
            } else if ("4".equals(billtype)) {
                formId = "er_hotelbill";
            } else if ("5".equals(billtype)) {
                formId = "er_vehiclebill";
            }
            // With a form chosen but no id on the row, a not-found tip is shown instead of opening
            // a form.
            if (null != billId) {
                // 单据存在时才可以查看，否则提示单据不存在，请检查后重试
                this.openLinkedForm(billId, formId);
            } else {
                this.getView().showTipNotification(
                        ResManager.loadKDString("您所查询的数据不存在，请检查后再进行操作！", "EmployeeLoanRepayReportPlugin_0",
                                "fi-er-report", new Object[]{}));
            }
        }
    }

    @Override
    public void packageData(PackageDataEvent packageDataEvent) {
        super.packageData(packageDataEvent);
        DynamicObject rowData = packageDataEvent.getRowData();
        BigDecimal norepayamountori = rowData.getBigDecimal("norepayamountori");
        Integer daysBetween = null;
        // Only rows with an outstanding amount above zero get a day count; zero or negative
        // outstanding amounts give loandays 0.
        if (norepayamountori.compareTo(BigDecimal.ZERO) > 0) {
            // 当前未还金额大于0时，需要计算出借款天数
            Date head_paydate = rowData.getDate("head_paydate");
            // Formatting to yyyy-MM-dd and parsing back drops the time of day, so the count is
            // whole days; a missing pay date falls back to today's date.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String headOPaydateStr = null;
            if (head_paydate == null) {
                headOPaydateStr = simpleDateFormat.format(new Date());
            } else {
                headOPaydateStr = simpleDateFormat.format(head_paydate);
            }
            // Math.abs keeps the result non-negative whichever direction DateUtils.daysBetween
            // measures the difference in.
            daysBetween = Math.abs((int)DateUtils.daysBetween(DateUtils.str2Date(headOPaydateStr)));
        } else {
            daysBetween = 0;
        }
        rowData.set("loandays", daysBetween);
        packageDataEvent.setRowData(rowData);
    }

    /**
     * 超链接打开页面
     */
    private void openLinkedForm(Object pkValue, String formId) {
        IFormView view = this.getView();
        // The bill opens read-only in a new main tab, with the permission flag set and the parent
        // form and app id copied from the current view.
        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setPkId(pkValue);
        parameter.setParentFormId(view.getFormShowParameter().getParentFormId());
        parameter.setStatus(OperationStatus.VIEW);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setHasRight(true);
        parameter.setAppId(this.getView().getFormShowParameter().getAppId());
        parameter.setFormId(formId);
        // 出差申请单(借款)
        if ("er_tripreqbill".equals(formId)) {
            parameter.setCaption(ResManager.loadKDString("出差申请单(借)", "EmployeeLoanRepayReportPlugin_1", "fi-er-report",
                    new Object[]{}));
        }
        this.getView().showForm(parameter);
    }

    @Override
    protected void filterContainerInit(FilterContainerInitEvent contInitEvent, ReportQueryParam queryParam) {

        super.filterContainerInit(contInitEvent, queryParam);
        List<FilterColumn> commonFilterColumns = contInitEvent.getCommonFilterColumns();
        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            String fieldName = commonFilterColumn.getFieldName();
            // The company filter defaults to the company value already present in the query
            // filter.
            if ("paramcompany".equalsIgnoreCase(fieldName)) {
                commonFilterColumn.setDefaultValue(queryParam.getFilter().getString("paramcompany"));
            } else if ("currencytype".equalsIgnoreCase(fieldName)) {
                // The currency default is the "currency" entry of the map
                // CoreBaseBillServiceHelper.createNewData builds for the current user, or 1 when
                // that entry is absent; it is also added as an "=" filter item so the first query
                // uses it, not only the panel.
                Map<String, Object> billMap =
                        CoreBaseBillServiceHelper.createNewData(RequestContext.get().getCurrUserId());
                long currencytype = billMap.get("currency") == null ? 1l: (long)billMap.get("currency");
                commonFilterColumn.setDefaultValue(Long.valueOf(currencytype).toString());
                queryParam.getFilter().getFilterItems()
                        .add(new FilterItemInfo("currencytype", Long.valueOf(currencytype), "="));
            } else if("parambilltype".equalsIgnoreCase(fieldName)){
                //单据类型过滤默认只查出差申请单(借)和日常借款单
                if (CollectionUtils.isEmpty(commonFilterColumn.getDefaultValues())) {
                    commonFilterColumn.setDefaultValues(Arrays.asList("1","2"));
                    queryParam.getFilter().getFilterItems().add(new FilterItemInfo("parambilltype", commonFilterColumn.getDefaultValues(),"in"));
                }
            }
        }
    }
    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        FilterInfo filterInfo = queryParam.getFilter();
        // For example "pcurrency.name" gives "pcurrency", so sub-properties of a restricted field
        // are checked too.
        Function<FilterItemInfo, String> getPropNameFun = t -> t.getPropName().split("\\.")[0];
        // Collects the captions of every restricted field used with a comparison other than "=",
        // without duplicates and joined by commas; each name is looked up as a SchemeFilterColumn
        // control on the view.
        String errMsg = filterInfo.getFilterItems().stream()
                .filter(t -> EQUAL_QUERY_ELE.contains(getPropNameFun.apply(t)) && !StringUtils.equals("=", t.getCompareType()))
                .map(t -> ((SchemeFilterColumn)getView().getControl(getPropNameFun.apply(t))).getCaption().getLocaleValue())
                .distinct()
                .collect(Collectors.joining(","));
        if (StringUtils.isNotBlank(errMsg)) {
            errMsg = String.format(ResManager.loadKDString("%1$s查询控件只支持\"等于\"条件查询，请重新录入。",
                    "ExpenseDetailReportPlugin_9", "fi-er-report", new Object[0]), errMsg);
            // Throwing here stops the query and shows the message listing the offending fields.
            throw new KDBizException(errMsg);
        }
        // A nonzero applier is stored in the page cache; a zero applier is replaced by the cached
        // one. For example, a query with applier 1001 caches "1001", and a later query with
        // applier 0 still filters applier = 1001.
        long applier = queryParam.getFilter().getLong("applier");
        if (applier != 0){
            getView().getPageCache().put("applier", Long.toString(applier));
        }else{
            String applierID = getView().getPageCache().get("applier");
            if (applierID != null){
                applier = Long.parseLong(applierID);
            }
        }
        if(applier!=0){
            queryParam.getFilter().addFilterItem("applier", applier, "=");
        }
        // Every query is also limited to the app id of the form that opened this report.
        queryParam.getFilter().addFilterItem("appId", getView().getFormShowParameter().getAppId(), "=");
    }
}
