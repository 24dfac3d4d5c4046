/*
 * Builds the finance-side employee loan and repayment report as one dataset. It queries trip
 * requests, daily loans, plane orders and hotel orders, each with its own filter list derived from
 * the report's filter panel, and projects them onto one shared column layout. It then unions them,
 * applies the filters that only make sense on that combined layout, adds subtotal rows per payer
 * and currency, and adds total rows per currency. query chooses which sources to switch off by
 * bill type, and setReportFilter fills the four filter lists. queryReportDataSet runs the queries
 * and passes the union to handleDataSet, which chains handleGroupDataSet, handleTotalDataSet and
 * handleCollection. The summarytype column marks each output row as detail (0), subtotal (2) or
 * total (1).
 */
package kd.fi.er.report.query;

import com.google.common.collect.Lists;
import com.google.common.collect.Streams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;
import kd.fi.er.business.utils.ReimburseControlUtils;
import kd.fi.er.report.ReportUtil;

import org.apache.commons.lang3.StringUtils;

public class EmployeeLoanRepayReportForFI extends AbstractReportListDataPlugin {
    private static final Log logger = LogFactory.getLog(EmployeeLoanRepayReportForFI.class);

    /**
     * Column list that the trip request and daily loan union is reprojected to before it is joined
     * with the orders. Its names and order must stay in step with orderSelect, because the union
     * and the later DataSetBuilder appends depend on one shared row layout.
     */
    private static String[] mainSelect = {"id", "bizdate", "billno", "currency", "detailcurrency",
            "loanamountori", "loanamountacc", "clearamountori", "clearamountacc",
            "repayamountori", "repayamountacc", "norepayamountori", "norepayamountacc",
            "repaydate", "repaystatus", "description", "billtype",
            "reportformid", "loanpayerdept", "loanpayercomp", "loanpayercostdept", "loanpayercostcompany",
            "loanpayerid", "0 as summarytype", "loanpayer", "head_paydate", "loandays", "bookeddate", "hasvoucher", "isadvance"};

    // 出差申请单
    private static StringBuilder tripReqSelect =  new StringBuilder().append("id,bizdate as bizdate,")
            .append("applier.id as loanpayerid,")
            .append("billno as billno,currency as currency,")
            .append("tripentry.tripcurrency as detailcurrency,")
            .append("tripentry.triporiaccappamount as loanamountori,tripentry.tripaccappamount as loanamountacc,")
            .append("tripentry.oriaccusedamount as clearamountori,")
            .append("tripentry.accusedamount as clearamountacc,")
            .append("tripentry.expeorirepayamount as repayamountori,tripentry.experepayamount as repayamountacc,")
            .append("tripentry.oriaccbalanceamount as norepayamountori,")
            .append("tripentry.accbalanceamount as norepayamountacc,")
            .append("repaymentdate as repaydate,")
            .append("case when tripentry.oriaccbalanceamount >0 then 0 else 1 end as repaystatus,")
            .append("description as description,'1' as billtype, formid as reportformid,")
            .append("org.name  as loanpayerdept,company.name as loanpayercomp,applier.name as loanpayer, 0 as summarytype,")
            .append("tripentry.entrycostdept.name as loanpayercostdept,tripentry.entrycostcompany.name as loanpayercostcompany,")
            .append("head_paydate,").append("0 as loandays,").append("bookeddate as bookeddate,").append("hasvoucher as hasvoucher");

    // 日常借款单
    private static StringBuilder dailyLoanSelect =  new StringBuilder().append("id,bizdate as bizdate,").append("applier.id as loanpayerid,")
            .append("billno as billno,currency as currency,")
            .append("expenseentryentity.entrycurrency as detailcurrency,")
            .append("expenseentryentity.expeapproveamount as loanamountori,expenseentryentity.expeapprovecurramount as loanamountacc,")
            .append("expenseentryentity.exporiusedamount as clearamountori,")
            .append("expenseentryentity.expusedamount as clearamountacc,")
            .append("expenseentryentity.expeorirepayamount as repayamountori,expenseentryentity.experepayamount as repayamountacc,")
            .append("expenseentryentity.orgiexpebalanceamount as norepayamountori,")
            .append("expenseentryentity.expebalanceamount as norepayamountacc,")
            .append("repaymentdate as repaydate,")
            .append("case when expenseentryentity.orgiexpebalanceamount >0 then 0 else 1 end as repaystatus,")
            .append("description as description,'2' as billtype, formid as reportformid,")
            .append("org.name  as loanpayerdept,company.name as loanpayercomp,applier.name as loanpayer,0 as summarytype,")
            .append("expenseentryentity.entrycostdept.name as loanpayercostdept,expenseentryentity.entrycostcompany.name as loanpayercostcompany,")
            .append("head_paydate,").append("0 as loandays,").append("bookeddate as bookeddate,").append("hasvoucher as hasvoucher," ).append("isadvance as isadvance");

    // 机票订单
    private static StringBuilder planeBillSelect =  new StringBuilder().append("id,orderdate as bizdate,")
            .append("ordernum as billno,currency as currency, currency as detailcurrency,")
            .append("totalamount as loanamountori,totalamount as loanamountacc,")
            .append("0.00 as clearamountori,").append("0.00 as clearamountacc,")
            .append("0.00 as repayamountori,0.00 as repayamountacc,")
            .append("totalamount as norepayamountori,").append("totalamount as norepayamountacc,")
            .append("orderdate as repaydate,")
            .append("0 as repaystatus,'' as description,")
            .append("'3' as billtype, 'er_planebill' as reportformid,")
            .append("bookeddept.name as loanpayerdept,company.name as loanpayercomp,bookedname as loanpayer, sourcebookedid.id as loanpayerid, 0 as summarytype,")
            .append("expcommitdepnum.name as loanpayercostdept,expcommitcomnum.name as loanpayercostcompany,")
            .append("CURDATE() as head_paydate,").append("0 as loandays,").append("NULL as bookeddate");

    // 酒店订单
    private static StringBuilder hotelBillSelect =  new StringBuilder().append("id,orderdate as bizdate,")
            .append("ordernum as billno,currency as currency, currency as detailcurrency,")
            .append("totalamount as loanamountori,totalamount as loanamountacc,")
            .append("0.00 as clearamountori,").append("0.00 as clearamountacc,")
            .append("0.00 as repayamountori,0.00 as repayamountacc,")
            .append("totalamount as norepayamountori,").append("totalamount as norepayamountacc,")
            .append("orderdate as repaydate,")
            .append("0 as repaystatus,'' as description,")
            .append("'4' as billtype,")
            .append("'er_hotelbill' as reportformid,")
            .append("bookeddept.name as loanpayerdept,company.name as loanpayercomp,bookedname as loanpayer, sourcebookedid.id as loanpayerid, 0 as summarytype,")
            .append("expcommitdepnum.name as loanpayercostdept,expcommitcomnum.name as loanpayercostcompany,")
            .append("CURDATE() as head_paydate,").append("0 as loandays,").append("NULL as bookeddate");

    /**
     * Entry point of the report. It decides which sources are active, lets setReportFilter fill
     * the per-source filters, and returns the assembled dataset. Any exception is logged and
     * rethrown unchanged.
     */
    @Override

    public DataSet query(ReportQueryParam queryParam, Object object) throws Throwable {
        try{
            // Plane and hotel orders both use orderBillFilterList, so every condition added to it
            // constrains both queries.
            List<QFilter> tripReqFilterList = new ArrayList<>();
            List<QFilter> dailyLoanFilterList = new ArrayList<>();
            List<QFilter> orderBillFilterList = new ArrayList<>();
            // Holds conditions that are applied only after the union, on computed columns such as
            // billtype and isadvance that the source bills do not store under those names.
            List<QFilter> dataSetFilterList = new ArrayList<>();
            String billtype = queryParam.getFilter().getString("billtype");
            // Null is mapped to the empty string because a switch on a null String throws
            // NullPointerException. The empty string, like any value not listed, matches no case
            // and leaves all four sources active.
            billtype=billtype==null?"":billtype;
            switch (billtype){
                case "er_tripreqbill":
                    // "1 != 1" is a condition that is never true, so it switches the daily loan
                    // and order queries off while their other filters are still added later. For
                    // example, with billtype er_tripreqbill only trip requests reach the report.
                    dailyLoanFilterList.add(new QFilter("1", "!=", "1"));
                    orderBillFilterList.add(new QFilter("1", "!=", "1"));
                    break;
                case "er_dailyloanbill":
                    tripReqFilterList.add(new QFilter("1", "!=", "1"));
                    orderBillFilterList.add(new QFilter("1", "!=", "1"));
                    break;
            }
            this.setReportFilter(queryParam, tripReqFilterList, dailyLoanFilterList,
                    orderBillFilterList, dataSetFilterList);
            DataSet queryReportDataset = queryReportDataSet(tripReqFilterList,
                    dailyLoanFilterList, orderBillFilterList, dataSetFilterList);
            return queryReportDataset;
        }catch (Exception e){
            logger.error("报了一个异常被框架吃了：",e);
            throw e;
        }

    }

    /**
     * Turns each filter panel item into field paths for each source, because the same concept
     * lives under different paths: the payer is applier on the bills and sourcebookedid on the
     * orders, and the date is bizdate versus orderdate. After the loop it adds fixed status
     * conditions. When no company filter was given, it also adds company permission conditions.
     */
    private void setReportFilter(ReportQueryParam queryParam,List<QFilter> tripReqFilterList,
                                 List<QFilter> dailyLoanFilterList, List<QFilter> orderBillFilterList, List<QFilter> dataSetFilterList) {
        FilterInfo commonFilterInfo = queryParam.getFilter();
        // Receives the filter info and the order list before any filter item is mapped.
        ReportUtil.excludeOrder(commonFilterInfo,orderBillFilterList);
        commonFilterInfo.getFilterItems().forEach(filterItem -> {
            String propName = filterItem.getPropName();
            Object value = filterItem.getValue();
            String compareType = filterItem.getCompareType();
            // The dot is escaped because split takes a regex. For example, "costcompanyfilter.id"
            // gives ["costcompanyfilter", "id"], and the second part is appended to each source's
            // cost company path.
            String[] splitQueryEle = propName.split("\\.");
            if ("paramdate".equals(propName)) {
                tripReqFilterList.add(new QFilter("bizdate",compareType,value));
                dailyLoanFilterList.add(new QFilter("bizdate",compareType,value));
                orderBillFilterList.add(new QFilter("orderdate",compareType,value));
            } else if ("costcompanyfilter".equals(splitQueryEle[0])) {
                // A bare "costcompanyfilter" with no sub-property adds no condition at all.
                if (splitQueryEle.length == 2) {
                    QFilter tripDataFilter = new QFilter("tripentry.entrycostcompany." + splitQueryEle[1], compareType, value);
                    QFilter dailyDataFilter = new QFilter("expenseentryentity.entrycostcompany." + splitQueryEle[1], compareType, value);
                    QFilter orderdateFilter = new QFilter("expcommitcomnum." + splitQueryEle[1], compareType, value);
                    tripReqFilterList.add(tripDataFilter);
                    dailyLoanFilterList.add(dailyDataFilter);
                    orderBillFilterList.add(orderdateFilter);
                }
            }else if("currencytype".equals(splitQueryEle[0])){
                // One QFilter instance is shared by all three lists. This works because currency
                // has the same path on every source. A bare "currencytype" maps to "currency"
                // itself.
                QFilter currencyFilter = new QFilter(splitQueryEle.length > 1 ? "currency." + splitQueryEle[1] : "currency", compareType,
                        value);
                tripReqFilterList.add(currencyFilter);
                dailyLoanFilterList.add(currencyFilter);
                orderBillFilterList.add(currencyFilter);
            } else if ("paramstatus".equals(propName)) {
                FilterInfo filter;
                String billtype;
                if(value!=null){
                    switch (value.toString()) {

                        case "0":
                            filter = queryParam.getFilter();
                            billtype = filter.getString("billtype");
                            // A non-null bill type other than er_dailyloanbill is treated as the
                            // trip request case. In the "0" branch the orders get no status
                            // condition.
                            if (billtype != null) {
                                if ("er_dailyloanbill".equals(billtype)) {
                                    QFilter notRePayFilter = new QFilter("expenseentryentity.orgiexpebalanceamount", ">", 0);
                                    dailyLoanFilterList.add(notRePayFilter);
                                } else {
                                    QFilter notRePayFilter = new QFilter("tripentry.oriaccbalanceamount", ">", 0);
                                    tripReqFilterList.add(notRePayFilter);

                                }
                            } else {
                                QFilter notLoanRePayFilter = new QFilter("expenseentryentity.orgiexpebalanceamount", ">", 0);
                                dailyLoanFilterList.add(notLoanRePayFilter);
                                QFilter notRePayFilter = new QFilter("tripentry.oriaccbalanceamount", ">", 0);
                                tripReqFilterList.add(notRePayFilter);
                            }
                            break;
                        case "1":
                            filter = queryParam.getFilter();
                            billtype = filter.getString("billtype");
                            if (billtype != null) {
                                if ("er_dailyloanbill".equals(billtype)) {
                                    QFilter notRePayFilter = new QFilter("expenseentryentity.orgiexpebalanceamount", "<=", 0);
                                    dailyLoanFilterList.add(notRePayFilter);
                                } else {
                                    QFilter notRePayFilter = new QFilter("tripentry.oriaccbalanceamount", "<=", 0);
                                    tripReqFilterList.add(notRePayFilter);
                                }
                            } else {
                                QFilter notLoanRePayFilter = new QFilter("expenseentryentity.orgiexpebalanceamount", "<=", 0);
                                dailyLoanFilterList.add(notLoanRePayFilter);
                                QFilter notTripRePayFilter = new QFilter("tripentry.oriaccbalanceamount", "<=", 0);
                                tripReqFilterList.add(notTripRePayFilter);
                            }
                            // The settled case also adds an isapprove condition to the order list.
                            orderBillFilterList.add(new QFilter("isapprove", "=", "1"));
                            break;
                        default:
                            break;
                    }
                }
            }  else if ("paramcompany".equals(splitQueryEle[0])) {
                QFilter qFilter = new QFilter(splitQueryEle.length > 1 ? "company." + splitQueryEle[1] : "company", compareType,
                        value);
                tripReqFilterList.add(qFilter);
                dailyLoanFilterList.add(qFilter);
                orderBillFilterList.add(qFilter);
            } else if ("parambilltype".equals(propName)) {
                // Filters on the constant billtype column ('1' to '4') that exists only in the
                // combined dataset, so it goes to the post-union list.
                dataSetFilterList.add(new QFilter("billtype", compareType, value));
            } else if ("loanpayer".equals(propName)) {
                tripReqFilterList.add(new QFilter("applier", compareType, value));
                dailyLoanFilterList.add(new QFilter("applier", compareType, value));
                orderBillFilterList.add(new QFilter("sourcebookedid", compareType, value));
            }else if("loanpayerfiltercolumnap.id".equals(propName)){
                tripReqFilterList.add(new QFilter("applier", compareType, value));
                dailyLoanFilterList.add(new QFilter("applier", compareType, value));
                orderBillFilterList.add(new QFilter("sourcebookedid", compareType, value));
            }else if ("loanpayerfiltercolumnap.name".equals(propName)){
                tripReqFilterList.add(new QFilter("applier.name", compareType, value));
                dailyLoanFilterList.add(new QFilter("applier.name", compareType, value));
                orderBillFilterList.add(new QFilter("sourcebookedid.name", compareType, value));
            }else if("isadvancefilter".equals(propName)){
                // Only "=" with a value other than "EMPTY", or "!=", is accepted. The value
                // becomes a boolean that is true only for "1". For example, "=" with "0" filters
                // on isadvance = false. Any other combination throws a KDBizException with a
                // localized message.
                if(("=".equals(compareType) && !"EMPTY".equals(value.toString())) || "!=".equals(compareType)){
                    dataSetFilterList.add(new QFilter("isadvance", compareType, value.toString().equals("1")));
                }else{
                    throw new KDBizException(ResManager.loadKDString("是否预付仅支持”等于“或者”不等于“的查询条件，请重选", "EmployeeLoanRepayReportForFI_2", "fi-er-report", new Object[0]));
                }
            }else if (ReportUtil.getList().contains(propName)) {
                ReportUtil.setLoanReqFilter(filterItem, tripReqFilterList, dailyLoanFilterList);
            }
        });

        // 默认只查询借款
        tripReqFilterList.add(new QFilter("isloan", "=", "1"));
        // Both bill sources are limited to status G or I, and trip requests must also be loans.
        tripReqFilterList.add( new QFilter("billstatus", "in", Arrays.asList("G", "I")));
        dailyLoanFilterList.add(new QFilter("billstatus", "in", Arrays.asList("G", "I")));
        // Orders must have isapprove 0 and a non-null orderdate. These conditions are added after
        // the loop, so they apply on top of whatever the filter items added.
        orderBillFilterList.add(new QFilter("isapprove","=", "0"));
        orderBillFilterList.add(new QFilter("orderdate", "is not null", null));

        // Company permission is applied only when the user chose no company. appId falls back to
        // "em" when the filter is absent or blank. Each bill's main org property name is read from
        // metadata. The hotel bill's name is used for the shared order list, which therefore also
        // applies to plane orders.
        List<FilterItemInfo> filterItems = commonFilterInfo.getFilterItems("paramcompany");
        if(filterItems==null || filterItems.size()==0){
            String appId = "em";
            FilterItemInfo appFilter = commonFilterInfo.getFilterItem("appId");
            if (appFilter != null) {
                appId = (String)appFilter.getValue();
            }

            appId = StringUtils.defaultIfBlank(appId, "em");
            List<Long> permOrgs = ReimburseControlUtils.getCompanysWithQueryPerm(appId, "er_employee_loan_repay_fi");
            tripReqFilterList.add(new QFilter(((BillEntityType)EntityMetadataCache.getDataEntityType("er_tripreqbill")).getMainOrgProperty().getName() + ".id", "in",  permOrgs));
            dailyLoanFilterList.add(new QFilter(((BillEntityType)EntityMetadataCache.getDataEntityType("er_dailyloanbill")).getMainOrgProperty().getName() + ".id", "in",  permOrgs));
            orderBillFilterList.add(new QFilter(((BillEntityType)EntityMetadataCache.getDataEntityType("er_hotelbill")).getMainOrgProperty().getName() + ".id", "in",  permOrgs));
        }
        logger.info("财务借还款报表查询条件："   + "tripReqFilterList：" + tripReqFilterList + "  ,dailyLoanFilterList:" + dailyLoanFilterList + "  ,orderBillFilterList:" + orderBillFilterList);

    }

    /**
     * Runs the four source queries, giving them identical trailing columns, and unions orders with
     * orders and bills with bills. If the bill union has any rows, it is unioned with the orders.
     * The result then goes to handleDataSet with the post-union filters.
     */
    private DataSet queryReportDataSet(List<QFilter> tripReqFilterList, List<QFilter> dailyLoanFilterList,
                                       List<QFilter> orderBillFilterList, List<QFilter> dataSetFilterList) {
        IErDao tripReqBillDao = ErDaoFactory.getInstance("er_tripreqbill");
        DataSet tripReqDataSet = tripReqBillDao.queryDataSet(this.getClass().getName(), tripReqSelect.toString(),
                tripReqFilterList.toArray(new QFilter[tripReqFilterList.size()]));
        // Trip requests get a constant false isadvance. Daily loans select their own isadvance
        // column, so they are not passed through handleDataSetAfterQuery.
        tripReqDataSet = handleDataSetAfterQuery(tripReqDataSet);

        IErDao dailyLoanBillDao = ErDaoFactory.getInstance("er_dailyloanbill");
        DataSet dailyLoanDataSet = dailyLoanBillDao.queryDataSet(this.getClass().getName(), dailyLoanSelect.toString(),
                dailyLoanFilterList.toArray(new QFilter[dailyLoanFilterList.size()]));

        IErDao planeBillDao = ErDaoFactory.getInstance("er_planebill");
        DataSet planeBillDataSet = planeBillDao.queryDataSet(this.getClass().getName(), planeBillSelect.toString(),
                orderBillFilterList.toArray(new QFilter[orderBillFilterList.size()]));
        // Orders have no hasvoucher column, so a constant false is added before isadvance. This
        // keeps their trailing columns in the same order as the bills'.
        planeBillDataSet = planeBillDataSet.addField("false", "hasvoucher");
        planeBillDataSet = handleDataSetAfterQuery(planeBillDataSet);

        IErDao hotelBillDao = ErDaoFactory.getInstance("er_hotelbill");
        DataSet hotelBillDataSet = hotelBillDao.queryDataSet(this.getClass().getName(), hotelBillSelect.toString(),
                orderBillFilterList.toArray(new QFilter[orderBillFilterList.size()]));
        hotelBillDataSet = hotelBillDataSet.addField("false", "hasvoucher");
        hotelBillDataSet = handleDataSetAfterQuery(hotelBillDataSet);

        // Plane and hotel selects list their columns in the same order, so they can be unioned
        // first and then reprojected by handleOrderDataSet.
        DataSet orderBillDataSet = handleOrderDataSet(planeBillDataSet.union(hotelBillDataSet));

        DataSet tripAndDailyDataSet = tripReqDataSet.union(dailyLoanDataSet);
        // Reorders the bill union by name into the mainSelect layout. Its fields now line up
        // position by position with the orderSelect projection of the orders.
        tripAndDailyDataSet = tripAndDailyDataSet.select(mainSelect);
        // The row count comes from iterating a copy, so the dataset itself remains available for
        // the union below.
        long tripAndDailyCount = Streams.stream(tripAndDailyDataSet.copy().iterator()).count();
        if (tripAndDailyCount > 0) {
            return handleDataSet(tripAndDailyDataSet.union(orderBillDataSet), dataSetFilterList);
        } else {
            // With no bill rows, only the orders are passed on, instead of a union with the empty
            // bill set.
            return handleDataSet(orderBillDataSet, dataSetFilterList);
        }
    }

    /**
     * Appends a constant false isadvance column. It is used for trip requests, plane orders and
     * hotel orders.
     */
    private DataSet handleDataSetAfterQuery(DataSet dataSet) {
        return dataSet.addField("false", "isadvance");
    }

    /**
     * Same columns and order as mainSelect, except that repaydate is derived. Order selects set
     * repaydate to orderdate, so an order shows as due 30 days after its order date.
     */
    private static String[] orderSelect = {"id", "bizdate", "billno", "currency", "detailcurrency",
            "loanamountori", "loanamountacc", "clearamountori", "clearamountacc",
            "repayamountori", "repayamountacc", "norepayamountori", "norepayamountacc",
            "DATEADD('Day',30,repaydate) as repaydate", "repaystatus", "description", "billtype",
            "reportformid", "loanpayerdept", "loanpayercomp", "loanpayercostdept", "loanpayercostcompany",
            "loanpayerid", "0 as summarytype", "loanpayer",
            "head_paydate",  "0 as loandays", "bookeddate", "hasvoucher","isadvance"};

    /**
     * Projects the plane and hotel union onto orderSelect, which gives it the shared layout and
     * the derived due date.
     */
    private DataSet handleOrderDataSet(DataSet orderDataSet) {
        orderDataSet = orderDataSet.select(orderSelect);
        return orderDataSet;
    }

    /**
     * Joins each post-union QFilter's string form with " and ", then drops the first " and ". For
     * example, [f1, f2] becomes " and f1 and f2" and then "f1 and f2". The filtered rows feed both
     * the subtotals and the detail rows. Totals are built from the subtotals, and the result is
     * the interleaved detail and subtotal rows followed by the totals.
     */
    private DataSet handleDataSet(DataSet mainDataSet, List<QFilter> dataSetFilterList) {
        StringBuilder dataSetFilter = new StringBuilder();
        dataSetFilterList.forEach(v -> {
            dataSetFilter.append(" and ");
            dataSetFilter.append(v);
        });
        // The filter and the later copies run on this copy of the incoming set.
        mainDataSet = mainDataSet.copy();
        if (dataSetFilterList.size() > 0) {
            mainDataSet = mainDataSet.filter(dataSetFilter.toString().replaceFirst(" and ", ""));
        }
        // 分组合并
        DataSet groupDataSet = handleGroupDataSet(mainDataSet);
        // 合计
        DataSet totalDataSet = handleTotalDataSet(groupDataSet);
        // 主数据按借款人和单据日期倒序排序
        mainDataSet = mainDataSet.orderBy(new String[] { "loanpayerid", "bizdate desc" });

        // The detail rows are sorted by payer before this call, because handleCollection detects
        // payer boundaries by comparing each row's payer with the previous row's.
        DataSet resultDataSet = handleCollection(mainDataSet, groupDataSet);
        if (resultDataSet == null) {
            return null;
        }
        return resultDataSet.union(totalDataSet);
    }

    // 分组合并
    private DataSet handleGroupDataSet(DataSet mainDataSet) {
        DataSet groupDataSet = mainDataSet.copy();
        groupDataSet = groupDataSet
                .groupBy(new String[] { "loanpayerid", "currency" }).sum("loanamountacc").sum("clearamountacc")
                .sum("repayamountacc").sum("norepayamountacc").finish();
        Field[] groupFields = groupDataSet.getRowMeta().getFields();
        Set<String> groupFieldsSet = new HashSet<>();
        // Aliases are upper-cased on both sides so the membership test ignores the case of field
        // names.
        Stream.of(groupFields).forEach(record->groupFieldsSet.add(record.getAlias().toUpperCase()));

        Field[] reportAllFields = mainDataSet.getRowMeta().getFields();
        List<String> groupSelectFields = Lists.newArrayListWithExpectedSize(32);
        // Walking the main row meta in order makes the subtotal columns follow the detail layout
        // exactly. handleCollection relies on this when it appends subtotal rows to a builder
        // created from the main row meta.
        for (Field field : reportAllFields) {
            String fieldName = field.getAlias().toUpperCase();
            String emptyField = fieldName;
            if (!groupFieldsSet.contains(fieldName)) {
                emptyField = "null as " + fieldName;
                if ("loanpayer".equalsIgnoreCase(fieldName)) {
                    emptyField = ResManager.loadKDString("'小计' as ", "EmployeeLoanRepayReportForFI_0", "fi-er-report", new Object[0]) + fieldName;
                }
                if ("summarytype".equalsIgnoreCase(fieldName)) {
                    emptyField = "2 as " + fieldName;
                }

            }
            groupSelectFields.add(emptyField);
        }
        groupDataSet = groupDataSet.select(groupSelectFields.toArray(new String[groupSelectFields.size()]));
        // Sorted by payer to match the order of the detail rows.
        return groupDataSet.orderBy(new String[] { "loanpayerid" });
    }

    // 合计
    private DataSet handleTotalDataSet(DataSet dataSet) {
        DataSet totakDataSet = dataSet.copy();
        totakDataSet = totakDataSet.groupBy(new String[] { "currency" }).sum("loanamountacc").sum("clearamountacc").sum("repayamountacc")
                .sum("norepayamountacc").finish();
        Field[] groupFields = totakDataSet.getRowMeta().getFields();
        Set<String> groupFieldsSet = new HashSet<>();
        Stream.of(groupFields).forEach(record->groupFieldsSet.add(record.getAlias().toUpperCase()));
        Field[] reportAllFields = dataSet.getRowMeta().getFields();
        List<String> groupSelectFields = Lists.newArrayListWithExpectedSize(32);
        for (Field field : reportAllFields) {
            String fieldName = field.getAlias().toUpperCase();
            String emptyField = fieldName;
            if (!groupFieldsSet.contains(fieldName)) {
                // 无法聚合汇总的字段用null填充
                emptyField = "null as " + fieldName;
                if("loanpayer".equalsIgnoreCase(fieldName)) {
                    emptyField = ResManager.loadKDString("'合计' as ", "EmployeeLoanRepayReportForFI_1", "fi-er-report", new Object[0]) + fieldName;
                }
                if ("summarytype".equalsIgnoreCase(fieldName)) {
                    emptyField = String.format("%s as %s", "1", fieldName);
                }
            }
            groupSelectFields.add(emptyField);
        }
        // The columns follow the subtotal layout, which matches the detail layout, so the totals
        // can be unioned onto the interleaved result.
        totakDataSet = totakDataSet.select(groupSelectFields.toArray(new String[groupSelectFields.size()]));
        return totakDataSet;
    }


    // 将主数据和分组合并结果进行拼接
    private DataSet handleCollection(DataSet mainDataSet, DataSet groupDataSet) {
        // Builds the output row by row with the detail row meta. Subtotal rows can be appended
        // because they share that layout.
        Algo algo = Algo.create(this.getClass().getName());
        DataSetBuilder datasetBuilder = algo.createDataSetBuilder(mainDataSet.getRowMeta());
        // The empty string marks that no payer has been seen yet. It is replaced by the payer of
        // the first subtotal match.
        String prevRecordName = "";
        Row smallRecordRow = null;
        Row currentGroupRecord = null;
        // mainDataSet arrives sorted by loanpayerid. Whenever the payer changes, the previous
        // payer's subtotal is written before the new row. A null loanpayerid (e.g. an order with no
        // booked person) is one more payer with its own subtotal. A row is skipped if no subtotal
        // has been found yet. currentGroupRecord is not reset between rows, so a row with no
        // matching subtotal keeps the previous match.
        for (Row mainRecord : mainDataSet) {
            // Two copies are taken for each detail row so that both scans, the match lookup and
            // the subtotal output, have a set of their own. Every detail row rescans all subtotal
            // rows.
            DataSet groupDataSet1 = groupDataSet.copy();
            DataSet groupDataSet2 = groupDataSet.copy();
            String currentMainRecordLoanpayer = mainRecord.getString("loanpayerid");
            for (Row groupRow : groupDataSet1) {
                String groupRowLoanpayerName = groupRow.getString("loanpayerid");
                // Subtotals are grouped by payer and currency, so this takes the first subtotal
                // row for the payer. The subtotal rows of every currency are written when the
                // payer changes.
                if (Objects.equals(currentMainRecordLoanpayer, groupRowLoanpayerName)) {
                    currentGroupRecord = groupRow;
                    break;
                }
            }
            // On the first match, prevRecordName becomes the current row's own payer, so the first
            // row does not trigger a subtotal.
            if (currentGroupRecord != null && "".equals(prevRecordName)) {
                prevRecordName = currentGroupRecord.getString("loanpayerid");
            }
            if (currentGroupRecord != null) {
                // A payer change writes every currency's subtotal for the previous payer, then the
                // current row. For example, rows A1, A2, B1 produce A1, A2, A's subtotals, B1, and
                // B's subtotals follow after the loop.
                if (!Objects.equals(currentMainRecordLoanpayer, prevRecordName)) {
                    for (Row groupRow : groupDataSet2) {
                        String groupLoanpayerName = groupRow.getString("loanpayerid");
                        if (Objects.equals(prevRecordName, groupLoanpayerName)) {
                            smallRecordRow = groupRow;
                            datasetBuilder.append(smallRecordRow);
                        }
                    }
                    datasetBuilder.append(mainRecord);
                } else {
                    datasetBuilder.append(mainRecord);
                }
                prevRecordName = currentMainRecordLoanpayer;
            }
        }
        // The last payer never triggers a payer change inside the loop, so that payer's subtotals
        // are appended here. With no matched rows at all, the builder returns an empty set.
        if (null != currentGroupRecord) {
            // currentGroupRecord holds the subtotal matched most recently, so its payer is the one
            // whose subtotals are still unwritten. In the A1, A2, B1 example that payer is B.
            String lastLoanpayer = currentGroupRecord.getString("loanpayerid");
            for (Row groupRow : groupDataSet.copy()) {
                if (Objects.equals(lastLoanpayer, groupRow.getString("loanpayerid"))) {
                    datasetBuilder.append(groupRow);
                }
            }
        }
        return datasetBuilder.build();
    }

}
