/*
 * Drives the expense detail report form: it sets the filter defaults, checks the query, trims the
 * columns and labels the period values, then drills down from a clicked amount into the expense
 * detail list. filterContainerInit fills the filter defaults from the current user's main job.
 * beforeQuery checks the restricted controls and appends the app id. afterCreateColumn and
 * resolvestatisticalAmt remove the columns that the chosen dimensions and amount basis exclude,
 * and processRowData writes the readable period labels. A hyperlink click calls open, which uses
 * resolveCurrentRow and resolveStatisticalperiod to turn the row into list filters. The toolbar
 * can also start a data sync, whose close callback opens a progress form.
 */
package kd.fi.er.report.plugin;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.IReportListModel;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.CustomOrgFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerSearchClickArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.events.SummaryEvent;
import kd.bos.report.events.TreeReportListEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.task.report.SyncReimburseExpense;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.model.FormModel;
import kd.fi.er.report.DetailReportQueryUtil;
import kd.fi.er.report.treerpt.TreeQueryParam;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

public class ExpenseDetailReportPlugin extends AbstractReportFormPlugin implements RowClickEventListener, HyperLinkClickListener {
    private static Log logger = LogFactory.getLog(ExpenseDetailReportPlugin.class);


    /**
     * Property names, taken before the first dot, whose filter items beforeQuery limits to a
     * single "=" condition with a String or Long value.
     */
    private static final Set<String> EQUAL_QUERY_ELE = Collections.unmodifiableSet(
            Stream.of(
                    "showtype",
                    "pcurrency",
                    "pstatisticalperiod",
                    "pstatisticamt"
            ).collect(Collectors.toSet())
    );

    @Override
    public void initialize() {
        super.initialize();
    }

    /**
     * 校验查询条件并追加应用过滤条件
     *
     * @param queryParam
     */
    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        FilterInfo filterInfo = queryParam.getFilter();
        List<FilterItemInfo> filterItems = filterInfo.getFilterItems();
        // Filter property names can carry a sub-path, so only the part before the first dot is
        // compared; a name such as "pcurrency.id" is checked as "pcurrency".
        Function<FilterItemInfo, String> getPropNameFun = item -> item.getPropName().split("\\.")[0];
        // Collects the captions of restricted controls whose item uses a compare type other than
        // "=" or holds a value that is neither a String nor a Long, so a multi-value list fails.
        // Captions are looked up by the stripped name, de-duplicated and comma-joined, so one
        // exception reports every offending control.
        String errMsg = filterInfo.getFilterItems().stream()
                .filter(item -> EQUAL_QUERY_ELE.contains(getPropNameFun.apply(item)) &&
                        (!StringUtils.equals("=", item.getCompareType()) || !(item.getValue() instanceof String || item.getValue() instanceof Long))
                )
                .map(item -> {
                    SchemeFilterColumn filterColumn = this.getView().getControl(getPropNameFun.apply(item));
                    return filterColumn.getCaption().getLocaleValue();
                })
                .distinct()
                .collect(Collectors.joining(","));
        if (StringUtils.isNotBlank(errMsg)) {
            errMsg = String.format(ResManager.loadKDString("%1$s查询控件只支持\"等于\"条件查询，请重新录入。", "ExpenseDetailReportPlugin_9", "fi-er-report", new Object[0]), errMsg);
            throw new KDBizException(errMsg);
        }

        // Counts the items for each restricted name; a count above 1 means the same control was
        // added twice, e.g. two "pcurrency" rows give {"pcurrency"=2} and that control's caption
        // is reported.
        Map<String, Long> repeatFillterMap = filterItems.stream()
                .filter(item -> EQUAL_QUERY_ELE.contains(getPropNameFun.apply(item)))
                .collect(Collectors.groupingBy(getPropNameFun::apply, Collectors.counting()));
        errMsg = repeatFillterMap.entrySet().stream()
                .filter(entry -> entry.getValue() > 1)
                .map(entry -> {
                    SchemeFilterColumn filterColumn = this.getView().getControl(entry.getKey());
                    return filterColumn.getCaption().getLocaleValue();
                })
                .collect(Collectors.joining(","));
        if (StringUtils.isNotBlank(errMsg)) {
            errMsg = String.format(ResManager.loadKDString("%1$s查询控件不支持重复添加，请删除多余的查询条件。", "ExpenseDetailReportPlugin_8", "fi-er-report", new Object[0]), errMsg);
            throw new KDBizException(errMsg);
        }

        filterInfo.getFilterItem("phappendate");
        // The app id is appended only after both checks, as an "=" item, so the validation above
        // never sees it; it travels with the query parameter.
        queryParam.getFilter().addFilterItem("appId", this.getView().getFormShowParameter().getAppId(), "=");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Subscribes to the "syncupdate" toolbar item and sends hyperlink clicks on the
        // "reportlistap" grid to hyperLinkClick, which starts the drill-down.
        this.addItemClickListeners("toolbarap", "syncupdate");
        AbstractGrid abstractGrid = this.getView().getControl("reportlistap");
        abstractGrid.addHyperClickListener(this);
    }

    /**
     * 设置查询区域的默认值
     *
     * @param contInitEvent
     */
    @Override
    protected void filterContainerInit(FilterContainerInitEvent contInitEvent, ReportQueryParam queryParam) {
        super.filterContainerInit(contInitEvent, queryParam);
        {
            // Defaults are filled on every init; the "afterinit" page-cache entry is written only
            // when absent, so it is set once per page.
            initfilterContainerParam(contInitEvent);
            if (StringUtils.isEmpty(getView().getPageCache().get("afterinit"))) {
                getView().getPageCache().put("afterinit", "true");
            }
        }
    }


    @Override
    public void filterContainerSearchClick(FilterContainerSearchClickArgs args) {
        super.filterContainerSearchClick(args);
    }

    /**
     * 改变Column属性
     */
    @Override
    public void afterCreateColumn(CreateColumnEvent event) {
        super.afterCreateColumn(event);
        resolvestatisticalAmt(event);

        // The dimension filter holds one key as a String or several as a List; a missing item or
        // any other value leaves groupbys empty, and then all sixteen dimension and number columns
        // below are removed.
        FilterItemInfo dimension = event.getQueryParam().getFilter().getFilterItem("pstatisticaldimension");
        List<String> groupbys = new ArrayList<>(2);
        if (dimension != null) {
            if (dimension.getValue() instanceof String) {
                groupbys.add((String) dimension.getValue());
            } else if (dimension.getValue() instanceof List) {
                groupbys.addAll((List) dimension.getValue());
            }
        }

        //移除未选为统计维度的列
        List<String> list = new ArrayList<>(8);
        list.addAll(Arrays.asList("expenseitem", "travelitem", "stdproject", "org", "company",
                "costdept", "costcompany", "applier",
                "expenseitemnumber", "travelitemnumber", "stdprojectnumber", "orgnumber", "companynumber",
                "costdeptnumber", "costcompanynumber", "appliernumber"));
        //选中维度对应的编号列同样保留
        List<String> groupbyNumber = new ArrayList<>(1);
        // Each selected key also keeps its "number" companion; for example, selecting costcompany
        // and expenseitem keeps costcompany, costcompanynumber, expenseitem and expenseitemnumber
        // and removes the other twelve.
        groupbys.forEach((e) -> {
            groupbyNumber.add(e + "number");
        });
        groupbys.addAll(groupbyNumber);
        list.removeAll(groupbys);

        // Columns are removed through the iterator so the event's column list is edited in place;
        // every column is cast to ReportColumn to read its field key.
        Iterator<AbstractReportColumn> iterator = event.getColumns().iterator();
        while (iterator.hasNext()) {
            AbstractReportColumn column = iterator.next();
            if (list.contains(((ReportColumn) column).getFieldKey())) {
                iterator.remove();
            }
        }
    }

    /**
     * 如果统计口径为在途，就不展示已发生的列，反之统计口径为已发生，就不展示在途的列
     *
     * @param event
     */
    private void resolvestatisticalAmt(CreateColumnEvent event) {
        // Without an amount-basis filter no column is removed; a non-String value leaves type
        // empty, which matches neither branch and also removes nothing.
        FilterItemInfo item = event.getQueryParam().getFilter().getFilterItem("pstatisticamt");
        if (item == null)
            return;
        String type = "";
        if (item.getValue() instanceof String) {
            type = (String) item.getValue();
        }
        List<String> fields = new ArrayList<>(3);
        // "onway" drops the current-approval and tax columns and "tax" drops inorder, finished and
        // total; these are the same two groups of fields that hyperLinkClick maps to status
        // filters.
        if (type.equals("onway")) {
            fields.add("currapprovenotax");
            fields.add("currtaxamt");
            fields.add("currapprove");
        } else if (type.equals("tax")) {
            fields.add("inorder");
            fields.add("finished");
            fields.add("total");
        }
        Iterator<AbstractReportColumn> iterator = event.getColumns().iterator();
        while (iterator.hasNext()) {
            AbstractReportColumn column = iterator.next();
            if (fields.contains(((ReportColumn) column).getFieldKey())) {
                iterator.remove();
            }
        }
    }

    @Override
    public void processRowData(String gridPK, DynamicObjectCollection rowData, ReportQueryParam queryParam) {
        super.processRowData(gridPK, rowData, queryParam);
        // Labels are loaded through ResManager, so the appended year and quarter text follows the
        // user's language.
        String year = ResManager.loadKDString("年", "ExpenseDetailReportPlugin_2", "fi-er-report", new Object[0]);
        String one = ResManager.loadKDString("第一季度", "ExpenseDetailReportPlugin_3", "fi-er-report", new Object[0]);
        String two = ResManager.loadKDString("第二季度", "ExpenseDetailReportPlugin_4", "fi-er-report", new Object[0]);
        String three = ResManager.loadKDString("第三季度", "ExpenseDetailReportPlugin_5", "fi-er-report", new Object[0]);
        String four = ResManager.loadKDString("第四季度", "ExpenseDetailReportPlugin_6", "fi-er-report", new Object[0]);
        // Only a String period code is formatted; for any other value the rows keep whatever
        // statisticalperiodv they already have.
        if (queryParam.getFilter().getFilterItem("pstatisticalperiod").getValue() instanceof String == false)

            return;
        String pstatisticalperiod = (String) queryParam.getFilter().getFilterItem("pstatisticalperiod").getValue();
        // Code "1" appends the year label to the raw value, e.g. "2023" becomes "2023年".
        if ("1".equals(pstatisticalperiod)) {
            for (DynamicObject rowDatum : rowData) {
                String statisticalperiod = rowDatum.getString("statisticalperiod");
                if (StringUtils.isNotEmpty(statisticalperiod)) {
                    statisticalperiod = new StringBuilder(statisticalperiod).append(year).toString();
                    rowDatum.set("statisticalperiodv", statisticalperiod);
                }
            }
        } else if ("2".equals(pstatisticalperiod)) {
            for (DynamicObject rowDatum : rowData) {
                String statisticalperiod = rowDatum.getString("statisticalperiod");
                if (StringUtils.isNotEmpty(statisticalperiod)) {
                    // Code "2" takes the first four characters as the year and lets the last
                    // character pick the quarter, e.g. "20232" becomes "2023年第二季度"; a last
                    // character outside 1-4 leaves the raw value unchanged.
                    StringBuilder sb = new StringBuilder(statisticalperiod.substring(0, 4)).append(year);
                    if (statisticalperiod.endsWith("1")) {
                        statisticalperiod = sb.append(one).toString();
                    } else if (statisticalperiod.endsWith("2")) {
                        statisticalperiod = sb.append(two).toString();
                    } else if (statisticalperiod.endsWith("3")) {
                        statisticalperiod = sb.append(three).toString();
                    } else if (statisticalperiod.endsWith("4")) {
                        statisticalperiod = sb.append(four).toString();
                    }
                }
                // Unlike the other branches, this write runs for every row, so an empty raw value
                // is also copied into statisticalperiodv.
                rowDatum.set("statisticalperiodv", statisticalperiod);
            }
        } else if ("3".equals(pstatisticalperiod)) {
            for (DynamicObject rowDatum : rowData) {
                String statisticalperiod = rowDatum.getString("statisticalperiod");
                if (StringUtils.isNotEmpty(statisticalperiod)) {
                    // Code "3" splits a yyyyMM value after the year, e.g. "202305" becomes
                    // "2023-05".
                    statisticalperiod = new StringBuilder(statisticalperiod.substring(0, 4)).append("-").append(statisticalperiod.substring(4)).toString();
                    rowDatum.set("statisticalperiodv", statisticalperiod);
                }
            }
        }
    }


    /**
     * 打开费用明细数据列表
     *
     * @param currentRow
     * @param statsQfilter
     */
    private void open(DynamicObject currentRow, QFilter statsQfilter) {
        // The drill-down shows the er_expense_detaildata entity inside the generic bos_list form.
        ListShowParameter formShowParameter = new ListShowParameter();
        formShowParameter.setBillFormId("er_expense_detaildata");
        formShowParameter.setFormId("bos_list");
        // Starts from the report's own filter conditions as converted by DetailReportQueryUtil and
        // adds the caller's status condition, so the list repeats the report's conditions plus
        // that status.
        List<QFilter> qFilterList = DetailReportQueryUtil.getQfilter(this.getQueryParam().getFilter());
        qFilterList.add(statsQfilter);
        // A null row, as passed by the "exportdetail" toolbar item, adds nothing beyond these
        // filters.
        if (currentRow != null) {
            if (Boolean.TRUE.equals(currentRow.get("isgroupnode"))) {
                //点击的是组织分组节点时，按该组织及其所有下级组织过滤
                DynamicObject costcompany = currentRow.getDynamicObject("costcompany");
                if (costcompany != null) {
                    // Group rows of the tree are widened to the clicked cost company and its
                    // subordinate orgs from OrgServiceHelper, so a parent node lists the detail of
                    // its whole subtree.
                    List<Long> allSubordinateOrgs = OrgServiceHelper.getAllSubordinateOrgs("10", Lists.newArrayList((Long) costcompany.getPkValue()), true);
                    qFilterList.add(new QFilter("costcompany", "in", allSubordinateOrgs));
                }
            } else {
                // Leaf rows are narrowed by every selected dimension; the dimension filter is read
                // again from the current query parameter, as a String or a List in the same way as
                // afterCreateColumn.
                FilterItemInfo filterItemInfo = this.getQueryParam().getFilter().getFilterItem("pstatisticaldimension");
                String[] groups = new String[0];
                if (filterItemInfo != null) {
                    if (filterItemInfo.getValue() instanceof String) {
                        groups = new String[]{filterItemInfo.getValue().toString()};
                    } else if (filterItemInfo.getValue() instanceof List) {
                        groups = ((List<?>) filterItemInfo.getValue()).toArray(new String[0]);
                    }
                }
                qFilterList.addAll(resolveCurrentRow(currentRow, Arrays.asList(groups)));
            }
        }
        // hasRight is set to true, and the "fromReport" custom parameter marks the list as opened
        // from this report.
        formShowParameter.setHasRight(true);
        Map<String, Object> map = new HashMap<>(2);
        map.put("fromReport", "true");
        formShowParameter.setCustomParams(map);
        formShowParameter.setCaption(ResManager.loadKDString("费用明细数据", "ExpenseDetailReportPlugin_7", "fi-er-report", new Object[0]));
        formShowParameter.setParentFormId(this.getView().getFormShowParameter().getParentFormId());
        // The list opens in a new main tab under the report's own parent form, and every collected
        // QFilter is added to its list filter.
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.getListFilterParameter().getQFilters().addAll(qFilterList);
        this.getView().showForm(formShowParameter);
    }

    /**
     * 根据当前行的维度值和统计期间生成过滤条件
     *
     * @param currentRow
     * @param groups
     * @return
     */
    private List<QFilter> resolveCurrentRow(DynamicObject currentRow, List groups) {
        // Builds the filters for one leaf row: one equality filter per dimension, then a bizdate
        // range for the row's period.
        List<QFilter> qFilterList = new ArrayList<>(1);
        Object value;
        // Each dimension key is read from the row with an "_id" suffix and filtered on its ".id"
        // property, e.g. "costdept" reads costdept_id and adds costdept.id = that value.
        for (Object s : groups) {
            String key = s + "_id";
            value = currentRow.get(key);
            qFilterList.add(new QFilter(s + ".id", "=", value));
        }
        // The period is read as an integer and passed on as text, so a row holding 20232 becomes
        // "20232" and yields 2023-04-01 to 2023-06-30.
        Integer statisticalperiod = currentRow.getInt("statisticalperiod");
        List<Date> l;
        if (statisticalperiod != null) {
            l = resolveStatisticalperiod(String.valueOf(statisticalperiod));
            if (l.size() > 0) {
                getConditionDate();
                // Index 0 of the returned list becomes the lower bound (bizdate >=) and index 1
                // the upper bound (bizdate <=), so both ends are inclusive.
                for (int i = 0; i < 2; i++) {
                    Date d = l.get(i);
                    if (i == 0) {
                        qFilterList.add(new QFilter("bizdate", ">=", d));
                    }
                    if (i == 1) {
                        qFilterList.add(new QFilter("bizdate", "<=", d));
                    }
                }
            }
        }

        return qFilterList;
    }

    /**
     * 根据统计期间（yyyy、yyyy加季度或yyyyMM）返回对应的起止日期
     */
    private List<Date> resolveStatisticalperiod(String value) {
        // An empty value gives an empty list; every other path returns exactly two entries, begin
        // then end.
        if (StringUtils.isEmpty(value))
            return new ArrayList<>();
        Date begin = null;
        Date end = null;
        try {
            // The length picks the format: four digits are a whole year, five are a year plus a
            // quarter digit and six are yyyyMM; any other length leaves both dates null.
            if (null != value && 4 == value.length()) {
                begin = DateUtils.parseDate(value + "0101", new String[]{"yyyyMMdd"});
                end = DateUtils.parseDate(value + "1231", new String[]{"yyyyMMdd"});
            } else if (null != value && 5 == value.length()) {
                // The fifth character selects the quarter, e.g. "20233" gives 2023-07-01 to
                // 2023-09-30; a quarter outside 1-4 leaves both dates null.
                Integer quarter = Integer.valueOf(value.substring(4));
                String year = value.substring(0, 4);
                if (quarter == 1) {
                    begin = DateUtils.parseDate(year + "0101", new String[]{"yyyyMMdd"});
                    end = DateUtils.parseDate(year + "0331", new String[]{"yyyyMMdd"});
                } else if (quarter == 2) {
                    begin = DateUtils.parseDate(year + "0401", new String[]{"yyyyMMdd"});
                    end = DateUtils.parseDate(year + "0630", new String[]{"yyyyMMdd"});

                } else if (quarter == 3) {
                    begin = DateUtils.parseDate(year + "0701", new String[]{"yyyyMMdd"});
                    end = DateUtils.parseDate(year + "0930", new String[]{"yyyyMMdd"});

                } else if (quarter == 4) {
                    begin = DateUtils.parseDate(year + "1001", new String[]{"yyyyMMdd"});
                    end = DateUtils.parseDate(year + "1231", new String[]{"yyyyMMdd"});

                }
            } else if (null != value && 6 == value.length()) {

                // The month decides the end day: months in the list end on the 31st and the rest
                // on the 30th, except February, e.g. "202402" ends on 2024-02-29 and "202302" on
                // 2023-02-28.
                Integer month = Integer.valueOf(value.substring(4));
                begin = DateUtils.parseDate(value + "01", new String[]{"yyyyMMdd"});
                if (Arrays.asList(1, 3, 5, 7, 8, 10, 12).contains(month)) {
                    end = DateUtils.parseDate(value + "31", new String[]{"yyyyMMdd"});
                } else if (month == 2) {
                    //2月按实际月末计算
                    end = DateUtils.addDays(DateUtils.addMonths(begin, 1), -1);
                } else {
                    end = DateUtils.parseDate(value + "30", new String[]{"yyyyMMdd"});
                }
            }
        } catch (Exception e) {
            // A parse failure is only logged; whatever bounds were already set, possibly null, are
            // still returned.
            logger.error(e.getMessage(), e);
        }
        List<Date> list = new ArrayList<>(2);
        list.add(begin);
        list.add(end);
        return list;

    }

    /**
     * 判断给定过滤列无默认值
     */
    private boolean isEmptyDefValue(FilterColumn commonFilterColumn) {
        // The column is cast to CommonFilterColumn; a null or empty default value counts as no
        // default.
        CommonFilterColumn filterColumn = (CommonFilterColumn) commonFilterColumn;
        if (StringUtils.isEmpty(filterColumn.getDefValue())) {
            return true;
        }
        return false;
    }


    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // "syncupdate" shows a tip and stops while SyncReimburseExpense reports a running task;
        // otherwise it opens the sync form, whose result is handled in closedCallBack.
        if ("syncupdate".equals(itemKey)) {
            // 显示同步更新的界面
            if (SyncReimburseExpense.existSyncTask()) {
                getView().showTipNotification(ResManager.loadKDString("当前正在执行同步任务，前稍后再试。",
                        "AbstrackSyncData_1", "fi-er-business", new Object[0])
                );
                return;
            }
            FormModel formModel = new FormModel("er_expense_data_upsync", null, "14", true, new HashMap<>(4));
            ShowPageUtils.showPage(formModel, this);
        } else if ("exportdetail".equals(itemKey)) {
            // "exportdetail" opens the detail list with no row, so only the report's filters plus
            // the in-order-or-finished status apply.
            open(null, DetailReportQueryUtil.getInOrderStatus().or(DetailReportQueryUtil.getFinishedStatus()));
        }

    }


    /**
     * The sync form is recognised by the action id "er_expense_data_upsync"; only a Boolean true
     * return opens the progress form, while null or false does nothing.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // 同步更新界面的关闭回调
        if ("er_expense_data_upsync".equals(closedCallBackEvent.getActionId())) {
            Object value = closedCallBackEvent.getReturnData();
            if (value != null && ((Boolean) value)) {
                // 显示同步进度界面
                FormModel formModel = new FormModel("er_progressbar_inh", null, "14", true, new HashMap<>(4));
                ShowPageUtils.showPage(formModel, this);
            }

        }
    }

    /**
     * Drill-down handler: the clicked row is fetched from the report list model by index and
     * passed to open, together with a status filter chosen by the clicked column.
     */
    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        int rowIndex = event.getRowIndex();
        ReportList reportList = (ReportList) event.getSource();
        IReportListModel reportModel = reportList.getReportModel();
        DynamicObject rowData = reportModel.getRowData(rowIndex);
        String fieldName = event.getFieldName();
        // "total" ORs the in-order and finished statuses, and "currapprove" ORs the
        // current-approval and tax statuses; a click on any other column opens nothing.
        switch (fieldName) {
            case "inorder":
                open(rowData, DetailReportQueryUtil.getInOrderStatus());
                break;
            case "finished":
                open(rowData, DetailReportQueryUtil.getFinishedStatus());
                break;
            case "total":
                open(rowData, DetailReportQueryUtil.getInOrderStatus().or(DetailReportQueryUtil.getFinishedStatus()));
                break;
            case "currapprovenotax":
                open(rowData, DetailReportQueryUtil.getCurrApproveStatus());
                break;
            case "currtaxamt":
                open(rowData, DetailReportQueryUtil.getTaxStatus());
                break;
            case "currapprove":
                open(rowData, DetailReportQueryUtil.getCurrApproveStatus().or(DetailReportQueryUtil.getTaxStatus()));
                break;
        }
    }

    /**
     * 获取查询条件中单据日期的日期条件
     * 比较符含大于的作为开始日期，含小于的作为结束日期
     *
     * @return
     */
    private Map<String, Date> getConditionDate() {
        // Scans the report's converted filters for bizdate conditions. The first whose compare
        // operator contains ">" becomes "begin" and the first containing "<" becomes "end", each
        // value cast to Date; a key is absent when no such condition exists.
        Map<String, Date> map = new HashMap<>(2);
        List<QFilter> qFilterList = DetailReportQueryUtil.getQfilter(this.getQueryParam().getFilter());
        Optional<QFilter> qFilter = qFilterList.stream().filter(e -> e.getProperty().equals("bizdate") && e.getCP().contains(">")).findFirst();
        Optional<QFilter> endQFilter = qFilterList.stream().filter(e -> e.getProperty().equals("bizdate") && e.getCP().contains("<")).findFirst();
        if (qFilter.isPresent()) {
            map.put("begin", (Date) qFilter.get().getValue());
        }
        if (endQFilter.isPresent()) {
            map.put("end", (Date) endQFilter.get().getValue());
        }
        return map;
    }

    /**
     * 初始化组织过滤条件控件的选择列表
     *
     * @param companyIds
     */
    private void initCompanyComboitem(FilterColumn filterColumn, List<Long> companyIds) {
        // A null or empty id list leaves the column's combo items untouched.
        if (companyIds == null || companyIds.size() == 0) {
            return;
        }
        logger.info("组织集合： {}", companyIds);
        // All names come from one bos_org query over the ids; a row with no name falls back to the
        // id's text.
        DynamicObjectCollection orgDOs = QueryServiceHelper.query("bos_org", "id, name", new QFilter[]{new QFilter("id", "in", companyIds)});
        Map<Object, String> orgIdToName = Maps.newHashMapWithExpectedSize(companyIds.size());
        orgDOs.forEach(e -> {
            Object orgid = e.getLong("id");
            String orgName = e.getString("name");
            if (orgid != null) {
                orgIdToName.put(orgid, orgName == null ? String.valueOf(orgid) : orgName);
            }
        });
        // The capacity leaves room for the leading "不限" item with an empty value, followed by one
        // item per id in the given order; an id the query did not return gets no name from the
        // map.
        List<ComboItem> combos = new ArrayList<>(companyIds.size() + 1);
        ComboItem empty = new ComboItem();
        empty.setCaption(new LocaleString(ResManager.loadKDString("不限", "ShowCompanyListPlugin_0", "fi-er-formplugin", new Object[0])));
        empty.setValue("");
        combos.add(empty);
        for (Long orgId : companyIds) {
            ComboItem item = new ComboItem();
            item.setCaption(new LocaleString(orgIdToName.get(orgId)));
            item.setValue(String.valueOf(orgId));
            combos.add(item);
        }
        // Items are applied only to CustomOrgFilterColumn instances; other column types are left
        // as they are.
        if (filterColumn instanceof CustomOrgFilterColumn) {
            ((CustomOrgFilterColumn) filterColumn).setComboItems(combos);
        }
    }

    /**
     * Limits the F7 picker of the permission-dimension filter field, named "p" plus the entity's
     * data-dimension field (e.g. "pcostcompany"), to the orgs the current user may see in this app
     * and form. It acts only when the form was opened with an app id.
     */
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        String fieldName = args.getFieldName();
        //获取该实体的权限控制维度（plugin的默认实现）
        String permissionField = MetadataServiceHelper.getDataEntityType(getView().getEntityId()).getPermissionControlType().getDataDimensionField();
        if (fieldName.startsWith("p" + permissionField) && StringUtils.isNotEmpty(this.getView().getFormShowParameter().getAppId())) {

            String appId = this.getView().getFormShowParameter().getAppId();
            appId = StringUtils.isNotEmpty(appId) ? appId : "em";
            // The org view passed to the permission lookup depends on whether the permission field
            // is costcompany; a null or empty result adds no restriction, so the picker stays
            // unfiltered.
            String orgViewType = StringUtils.equals(permissionField, "costcompany") ? "10" : "01";
            List<Long> ids = PermissionServiceHelper.getAllPermOrgs(CommonServiceHelper.getCurrentUserID(), orgViewType, appId, this.getView().getFormShowParameter().getFormId(), "47150e89000000ac", true).getHasPermOrgs();
            if (ids != null && ids.size() > 0) {
                args.getQfilters().add(new QFilter("id", "in", ids));
            }
        }
    }

    /**
     * 初始化控件的默认值
     *
     * @param contInitEvent
     */
    private void initfilterContainerParam(FilterContainerInitEvent contInitEvent) {
        // Defaults come from the current user's first non-part-time job entry: its department, the
        // company derived from that department, the accounting org, and that org's base currency.
        List<FilterColumn> commonFilterColumns = contInitEvent.getCommonFilterColumns();
        DynamicObject user = CommonServiceHelper.getUser(Long.parseLong(RequestContext.get().getUserId()));
        DynamicObjectCollection userEntrys = user.getDynamicObjectCollection("entryentity");
        List<DynamicObject> masterJobs = userEntrys.stream().filter(e -> !(boolean) e.get("ispartjob")).collect(Collectors.toList());

        Long deptId = null;
        // With no such job or no department, all four stay null, and only the defaults that need
        // none of them are set.
        if (masterJobs != null && masterJobs.size() > 0 && masterJobs.get(0).get("dpt") != null) {
            deptId = ErCommonUtils.getPk(masterJobs.get(0).get("dpt"));
        }

        Long company=null;
        Long costCompany = null;
        Long currencyId = null;
        if (deptId != null) {
             company = CoreBaseBillServiceHelper.initCompanyByDept(deptId);

            costCompany = CoreBaseBillServiceHelper.getAccountOrgId(false, deptId);
            if (costCompany != null) {
                // The currency stays null when the base accounting info is missing or empty; the
                // pcurrency default below replaces that.
                Map<String, Long> currencyAndExrateTable = BaseDataServiceHelper.getBaseAccountingInfo(ErCommonUtils.getPk(costCompany));
                currencyId = currencyAndExrateTable == null || currencyAndExrateTable.isEmpty() ? null : currencyAndExrateTable.get("baseCurrencyID");
            }
        }

        //获取该实体的权限控制维度（plugin的默认实现）
        String permissionField = MetadataServiceHelper.getDataEntityType(getView().getEntityId()).getPermissionControlType().getDataDimensionField();

        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            String fieldName = commonFilterColumn.getFieldName();

            // Defaults are written only when a column has neither a single nor a multi-value
            // default, so existing defaults are kept.
            if (isEmptyDefValue(commonFilterColumn) && commonFilterColumn.getDefaultValues().size() == 0) {
                if ("pcostcompany".equalsIgnoreCase(fieldName) && costCompany != null) {
                    // The cost company combo is filled from the org structure before its default
                    // is set.
                    initCostCompanyComboitem(commonFilterColumn);
                    commonFilterColumn.setDefaultValue(String.valueOf(costCompany));
                }

                if ("pcurrency".equalsIgnoreCase(fieldName)) {
                    // A missing or zero currency falls back to id 1.
                    if (currencyId == null || currencyId == 0L) {
                        currencyId = 1L;
                    }
                    commonFilterColumn.setDefaultValue(String.valueOf(currencyId));
                }

                if ("pcostdept".equalsIgnoreCase(fieldName) && deptId != null) {
                    commonFilterColumn.setDefaultValue(String.valueOf(deptId));
                }

                if ("pstatisticaldimension".equals(fieldName)) {
                    // Default statistical dimensions; with them afterCreateColumn keeps these
                    // three columns and their number columns.
                    commonFilterColumn.setDefaultValues(Arrays.asList("costcompany","costdept","expenseitem"));
                }

                if ("orgview".equals(fieldName)) {
                    commonFilterColumn.setDefaultValue("10");
                }

                if ("company".equals(fieldName) && isEmptyDefValue(commonFilterColumn) && company != null) {
                    commonFilterColumn.setDefaultValues(new Object[]{String.valueOf(company)});
                }
            }

            // Whether or not a default was set above, the permission-dimension column gets combo
            // items from the user's permitted orgs and a default from the company, cost company or
            // department, chosen by the permission field.
            if (fieldName.startsWith("p" + permissionField)) {
                String appId = getView().getFormShowParameter().getAppId();
                appId = StringUtils.isNotEmpty(appId) ? appId : "em";
                String orgViewType = StringUtils.equals(permissionField, "costcompany") ? "10" : "01";
                List<Long> permOrgs = PermissionServiceHelper.getAllPermOrgs(CommonServiceHelper.getCurrentUserID(), orgViewType, appId, this.getView().getFormShowParameter().getFormId(), "47150e89000000ac", true).getHasPermOrgs();
                initCompanyComboitem(commonFilterColumn, permOrgs);
                switch (permissionField) {
                    case "company": // 参与组织
                        setPermOrgDefaultValue(company, commonFilterColumn, permOrgs);
                        break;
                    case "costcompany":// 费用承担公司
                        setPermOrgDefaultValue(costCompany, commonFilterColumn, permOrgs);
                        break;
                    case "org":// 参与部门
                    case "costdept":// 费用承担部门
                        setPermOrgDefaultValue(deptId, commonFilterColumn, permOrgs);
                        break;
                }
            }

        }
    }

    /**
     * A null org leaves the column unchanged. An empty permission list, or one containing the org,
     * sets that org as default; otherwise the default is cleared to "", e.g. org 100 with permOrgs
     * [200, 300] gives "".
     */
    private void setPermOrgDefaultValue(Long orgId, FilterColumn column, List<Long> permOrgs) {
        if (orgId != null) {
            if (permOrgs.isEmpty() || permOrgs.contains(orgId)) {
                column.setDefaultValue(String.valueOf(orgId));
            } else {
                column.setDefaultValue("");
            }
        }
    }

    /**
     * Lists every org of the chosen org view, ordered by level ascending, after a leading "不限"
     * item; the column is cast to CustomOrgFilterColumn without a type check.
     */
    private void initCostCompanyComboitem(FilterColumn commonFilterColumn) {
        String selectFields = "org orgid , org.name orgname";
        // The view comes from the current orgview filter value; without one, 10 is used.
        Object orgview = this.getQueryParam().getFilter().getValue("orgview.id");
        // try-with-resources closes the DataSet even if building the items throws.
        try (DataSet orgDataSet = QueryServiceHelper.queryDataSet("TreeReportHelper.appendOrgInfo"
                , "bos_org_structure"
                , selectFields
                , new QFilter[]{new QFilter("view", "=", orgview == null ? 10 : orgview)}
                , "level asc")) {
            List<ComboItem> combos = new ArrayList<>(256);
            ComboItem empty = new ComboItem();
            empty.setCaption(new LocaleString(ResManager.loadKDString("不限", "ShowCompanyListPlugin_0", "fi-er-formplugin", new Object[0])));
            empty.setValue("");
            combos.add(empty);
            while (orgDataSet.hasNext()) {
                Row row = orgDataSet.next();
                ComboItem item = new ComboItem();
                item.setCaption(new LocaleString(row.getString("orgname")));
                item.setValue(String.valueOf(row.get("orgid")));
                combos.add(item);
            }
            ((CustomOrgFilterColumn) commonFilterColumn).setComboItems(combos);
        }
    }


    /**
     * The report is shown as a tree expanded on costcompany; open checks the isgroupnode flag of
     * such rows to filter a cost company subtree.
     */
    @Override
    public void setTreeReportList(TreeReportListEvent event) {
        super.setTreeReportList(event);
        event.setTreeReportList(true);
        event.setTreeExpandColId("costcompany");
    }

    //分级显示时无需合计
    @Override
    public void setFloatButtomData(List<SummaryEvent> summaryEvents) {
        super.setFloatButtomData(summaryEvents);
        // TreeQueryParam wraps the current query parameter; when it reports level display, every
        // summary's formatted value is set to null.
        TreeQueryParam treeQueryParam = new TreeQueryParam(getQueryParam());
        if (treeQueryParam.isLevelShow()) {
            summaryEvents.stream().forEach(v -> v.setFormatSummaryValue(null));
        }
    }

}
