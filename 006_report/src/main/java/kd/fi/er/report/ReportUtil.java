/*
 * Builds the data for an employee loan and repayment report that merges trip requests, daily loan
 * bills and plane, hotel and vehicle booking bills. setReportFilter turns the report's filter
 * items and the current user's rights into one QFilter list per source group, plus a list that is
 * applied only after the merge. queryReportDataSet runs one query per source with the select
 * strings below and aligns every result to one column layout before the unions. handleDataSet then
 * adds per-person subtotals (summarytype 2) after each person's detail rows (summarytype 0) and
 * appends per-currency totals (summarytype 1). The lists must be filled by setReportFilter before
 * the same lists are passed to queryReportDataSet.
 */
package kd.fi.er.report;

import com.google.common.collect.Lists;
import com.google.common.collect.Streams;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;

/*** 出差申请单、日常资金预借单 - util*/
public class ReportUtil {

    /**
     * Passed as the query name to every DAO query and as the name for Algo.create in
     * handleCollection.
     */
    public static final String classname = "ReportUtil";

    /**
     * Common column layout for request rows: the union of trip and daily loan results is projected
     * to these names, and orderSelect keeps the same names in the same order so that booking rows
     * can be unioned after them. summarytype 0 marks a detail row.
     */
    protected static String[] mainSelect = {
        "id",
        "bizdate",
        "billno",
        "currency",
        "detailcurrency",
        "loanamountori",
        "loanamountacc",
        "clearamountori",
        "clearamountacc",
        "repayamountori",
        "repayamountacc",
        "norepayamountori",
        "norepayamountacc",
        "repaydate",
        "repaystatus",
        "description",
        "billtype",
        "reportformid",
        "loanpayerdept",
        "loanpayercomp",
        "loanpayercostdept",
        "loanpayercostcompany",
        "loanpayerid",
        "0 as summarytype",
        "loanpayer",
        "head_paydate",
        "loandays",
        "isadvance"
    };

    /**
     * Shorter variant of mainSelect without detail currency, cost department and company, payer
     * id, payment date, loan days and the advance flag.
     */
    protected static String[] mainSelect2 = {
        "id",
        "bizdate",
        "billno",
        "currency",
        "loanamountori",
        "loanamountacc",
        "clearamountori",
        "clearamountacc",
        "repayamountori",
        "repayamountacc",
        "norepayamountori",
        "norepayamountacc",
        "repaydate",
        "repaystatus",
        "description",
        "billtype",
        "reportformid",
        "loanpayerdept",
        "loanpayercomp",
        "loanpayer",
        "0 as summarytype"
    };

    /**
     * Select list for trip requests, giving one row per tripentry line with amounts taken from
     * that line. repaystatus is derived from the original-currency balance: a balance of 200 gives
     * 0 (not repaid), a balance of 0 or below gives 1. billtype is '1'. There is no isadvance
     * column here, so queryReportDataSet adds one through handleDataSetAfterQuery to match the
     * daily loan columns.
     */
    protected static StringBuilder tripReqSelect = new StringBuilder()
        .append("id,bizdate as bizdate,")
        .append("applier.id as loanpayerid,")
        .append("billno as billno,currency as currency,")
        .append("tripentry.tripcurrency as detailcurrency,")
        .append("tripentry.triporiaccappamount as loanamountori,tripentry.tripaccappamount as loanamountacc,")
        .append("tripentry.oriaccusedamount as clearamountori,")
        .append("tripentry.accusedamount as clearamountacc,")
        .append("tripentry.expeorirepayamount as repayamountori,tripentry.experepayamount  as repayamountacc,")
        .append("tripentry.oriaccbalanceamount as norepayamountori,")
        .append("tripentry.accbalanceamount as norepayamountacc,")
        //【单据原币金额】-【已报销原币】-【已还款原币】
        .append("repaymentdate as repaydate,")
        .append("case when tripentry.oriaccbalanceamount >0 then 0 else 1 end as repaystatus,")
        .append("description as description,'1' as billtype, formid as reportformid,")
        .append("org.name as loanpayerdept,company.name as loanpayercomp,applier.name as loanpayer, 0 as summarytype,")
        .append("tripentry.entrycostdept.name as loanpayercostdept,tripentry.entrycostcompany.name as loanpayercostcompany,")
        .append("head_paydate,")
        .append("0 as loandays");

    /**
     * Same column names as tripReqSelect but read from expenseentryentity lines, with billtype
     * '2'. It carries the bill's own isadvance, so its result needs no added column before the
     * union.
     */
    protected static StringBuilder dailyLoanSelect = new StringBuilder()
        .append("id,bizdate as bizdate,")
        .append("applier.id as loanpayerid,")
        .append("billno as billno,currency as currency,")
        .append("expenseentryentity.entrycurrency as detailcurrency,")
        .append("expenseentryentity.expeapproveamount as loanamountori,expenseentryentity.expeapprovecurramount as loanamountacc,")
        .append("expenseentryentity.exporiusedamount as clearamountori,")
        .append("expenseentryentity.expusedamount as clearamountacc,")
        .append("expenseentryentity.expeorirepayamount as repayamountori,expenseentryentity.experepayamount as repayamountacc,")
        .append("expenseentryentity.orgiexpebalanceamount as norepayamountori,")
        .append("expenseentryentity.expebalanceamount as norepayamountacc,")
        //【单据原币金额】-【已报销原币】-【已还款原币】
        .append("repaymentdate as repaydate,")
        .append("case when expenseentryentity.orgiexpebalanceamount >0 then 0 else 1 end as repaystatus,")
        .append("description as description,'2' as billtype, formid as reportformid,")
        .append("org.name as loanpayerdept,company.name as loanpayercomp,applier.name as loanpayer,0 as summarytype,")
        .append("expenseentryentity.entrycostdept.name as loanpayercostdept,expenseentryentity.entrycostcompany.name as loanpayercostcompany,")
        .append("head_paydate,")
        .append("0 as loandays,")
        .append("isadvance as isadvance");

    /**
     * Booking bills carry no reimbursement or repayment progress. Cleared and repaid amounts are
     * therefore the constant 0.00, and both outstanding amounts equal totalamount; for example, a
     * totalamount of 800 gives norepayamountori 800. repaystatus is fixed at 0 and head_paydate is
     * the current date. repaydate starts as orderdate and is moved 30 days later by orderSelect.
     * billtype is '3', and the form id is a literal.
     */
    protected static StringBuilder planeBillSelect = new StringBuilder()
        .append("id,orderdate as bizdate,") // 订单日期
        .append("ordernum as billno,currency as currency, currency as detailcurrency,")// 币种
        .append("totalamount as loanamountori,totalamount as loanamountacc,") // 单据金额(本币、原币)
        .append("0.00 as clearamountori,")// 已报销原币
        .append("0.00 as clearamountacc,")// 已报销本币
        .append("0.00 as repayamountori,0.00 as repayamountacc,")//已还款金额(本币、原币)
        //【单据原币金额】-【已报销原币】-【已还款原币】
        .append("totalamount as norepayamountori,")// 应还款原币金额
        .append("totalamount as norepayamountacc,")// 应还款本币金额
        .append("orderdate as repaydate,") // 应还款日期
        .append("0 as repaystatus,")
        .append("'' as description,") // 事由
        .append("'3' as billtype, 'er_planebill' as reportformid,")
        .append("bookeddept.name as loanpayerdept,company.name as loanpayercomp,bookedname as loanpayer,sourcebookedid as loanpayerid,0 as summarytype,")
        .append("expcommitdepnum.name as loanpayercostdept,expcommitcomnum.name as loanpayercostcompany,")
        .append("CURDATE() as head_paydate,")
        .append("0 as loandays");

    /**
     * Same layout and constants as planeBillSelect, with billtype '4' and form id er_hotelbill, so
     * the three booking results can be unioned column by column.
     */
    protected static StringBuilder hotelBillSelect = new StringBuilder()
        .append("id,orderdate as bizdate,") // 订单日期
        .append("ordernum as billno,currency as currency, currency as detailcurrency,") // 币种
        .append("totalamount as loanamountori,totalamount as loanamountacc,") // 单据金额(本币、原币)
        .append("0.00 as clearamountori,")// 已报销原币
        .append("0.00 as clearamountacc,")// 已报销本币
        .append("0.00 as repayamountori,0.00 as repayamountacc,")//已还款金额(本币、原币)
        //【单据原币金额】-【已报销原币】-【已还款原币】
        .append("totalamount as norepayamountori,")// 应还款原币金额
        .append("totalamount as norepayamountacc,")// 应还款本币金额
        .append("orderdate as repaydate,") // 应还款日期
        .append("0 as repaystatus,")
        .append("'' as description,") // 事由
        .append("'4' as billtype,")
        .append("'er_hotelbill' as reportformid,")
        .append("bookeddept.name as loanpayerdept,company.name as loanpayercomp,bookedname as loanpayer,sourcebookedid as loanpayerid,0 as summarytype,")
        .append("expcommitdepnum.name as loanpayercostdept,expcommitcomnum.name as loanpayercostcompany,")
        .append("CURDATE() as head_paydate,")
        .append("0 as loandays");

    /**
     * Same layout as the other booking selects, with billtype '5' and form id er_vehiclebill.
     */
    protected static StringBuilder carBillSelect = new StringBuilder()
        .append("id,orderdate as bizdate,") // 订单日期
        .append("ordernum as billno,currency as currency, currency as detailcurrency,") // 币种
        .append("totalamount as loanamountori,totalamount as loanamountacc,") // 单据金额(本币、原币)
        .append("0.00 as clearamountori,")// 已报销原币
        .append("0.00 as clearamountacc,")// 已报销本币
        .append("0.00 as repayamountori,0.00 as repayamountacc,")//已还款金额(本币、原币)
        //【单据原币金额】-【已报销原币】-【已还款原币】
        .append("totalamount as norepayamountori,")// 应还款原币金额
        .append("totalamount as norepayamountacc,")// 应还款本币金额
        .append("orderdate as repaydate,") // 应还款日期
        .append("0 as repaystatus,")
        .append("'' as description,") // 事由
        .append("'5' as billtype,")
        .append("'er_vehiclebill' as reportformid,")
        .append("bookeddept.name as loanpayerdept,company.name as loanpayercomp,bookedname as loanpayer,sourcebookedid as loanpayerid,0 as summarytype,")
        .append("expcommitdepnum.name as loanpayercostdept,expcommitcomnum.name as loanpayercostcompany,")
        .append("CURDATE() as head_paydate,")
        .append("0 as loandays");

    /*** 往动态参数中放入过滤条件*/
    public static void setReportFilter(ReportQueryParam queryParam, List<QFilter> tripReqFilterList,
                                        List<QFilter> dailyLoanFilterList, List<QFilter> orderBillFilterList,
                                        List<QFilter> dataSetFilterList, boolean isForFi) {
        // Fills the caller's lists in place. tripReqFilterList and dailyLoanFilterList go to the
        // two request bills and orderBillFilterList to all three booking bills. dataSetFilterList
        // is applied to the merged data set and only receives conditions on computed columns
        // (billtype, isadvance). The current user id is read here and drives the rights filters
        // after the loop.
        RequestContext requestContext = RequestContext.get();
        Long userId = Long.valueOf(requestContext.getUserId());
        // An applicant that is null or 0 means none was chosen. Booking bills record the person in
        // sourcebookedid rather than applier.
        Long applier = queryParam.getFilter().getLong("applier");
        if (applier != null && applier != 0) {
            tripReqFilterList.add(new QFilter("applier", "=", applier));
            dailyLoanFilterList.add(new QFilter("applier", "=", applier));
            orderBillFilterList.add(new QFilter("sourcebookedid.id", "=", applier));
        }
        // Only booking bills that have not been reimbursed are listed.
        orderBillFilterList.add(QFilter.of("isreimburse=?", Boolean.FALSE));
        FilterInfo commonFilterInfo = queryParam.getFilter();
        // 按申请单专属字段查询时，预约单不参与查询
        ReportUtil.excludeOrder(commonFilterInfo, orderBillFilterList);
        // Each filter item is routed by its property name. splitQueryEle[0] is the part before the
        // first dot, and for reference filters splitQueryEle[1] names the referenced property, so
        // "costcompanyfilter.id" becomes tripentry.entrycostcompany.id. An item that matches no
        // branch adds nothing.
        commonFilterInfo.getFilterItems().forEach(filterItem -> {
            String propName = filterItem.getPropName();
            Object value = filterItem.getValue();
            String compareType = filterItem.getCompareType();
            String[] splitQueryEle = propName.split("\\.");
            // 查询日期
            if ("paramdate".equals(propName)) {
                // The report date compares against bizdate on requests but orderdate on bookings,
                // using the same operator and value. One QFilter instance is shared by both
                // request lists.
                QFilter bizdateFilter = new QFilter("bizdate", compareType, value);
                QFilter orderdateFilter = new QFilter("orderdate", compareType, value);
                tripReqFilterList.add(bizdateFilter);
                dailyLoanFilterList.add(bizdateFilter);
                orderBillFilterList.add(orderdateFilter);
                // 成本公司
            } else if ("costcompanyfilter".equals(splitQueryEle[0])) {
                // Expects propName of the form costcompanyfilter.<property>, because
                // splitQueryEle[1] is read. The cost company sits on entry lines for requests and
                // on expcommitcomnum for bookings.
                QFilter tripDataFilter = new QFilter("tripentry.entrycostcompany." + splitQueryEle[1], compareType, value);
                QFilter dailyDataFilter = new QFilter("expenseentryentity.entrycostcompany." + splitQueryEle[1], compareType, value);
                QFilter orderdateFilter = new QFilter("expcommitcomnum." + splitQueryEle[1], compareType, value);
                tripReqFilterList.add(tripDataFilter);
                dailyLoanFilterList.add(dailyDataFilter);
                orderBillFilterList.add(orderdateFilter);
                // 币别
            } else if ("currencytype".equals(splitQueryEle[0])) {
                // With no suffix the currency reference itself is compared; "currencytype.number"
                // compares currency.number. The same filter object goes to all three lists, since
                // every bill type has a head field named currency.
                QFilter currencyFilter = new QFilter(splitQueryEle.length > 1 ? "currency." + splitQueryEle[1] : "currency", compareType, value);
                tripReqFilterList.add(currencyFilter);
                dailyLoanFilterList.add(currencyFilter);
                orderBillFilterList.add(currencyFilter);
                // 还款状态
            } else if ("paramstatus".equals(propName)) {
                // Value "0" keeps outstanding balances (> 0) and "1" keeps fully repaid ones (<=
                // 0). "2" and any other value add no status condition. When a billtype filter is
                // present, it decides which request type gets the balance condition:
                // er_dailyloanbill selects the daily loan list, and anything else selects the trip
                // list. Without it, both lists get the condition. Case "0" adds nothing for
                // booking bills.
                FilterInfo filter = null;
                String billtype = null;
                switch (value.toString()) {
                    case "0":
                        filter = queryParam.getFilter();
                        billtype = filter.getString("billtype");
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
                        // 全部还款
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
                        // Under "fully repaid", booking bills also get isapprove = "1". This is
                        // added alongside the isapprove = "0" condition that the method appends to
                        // the same list at the end.
                        orderBillFilterList.add(new QFilter("isapprove", "=", "1"));
                        break;
                    case "2":
                        break;
                    default:
                        break;
                }
                // 公司
            } else if ("paramcompany".equals(splitQueryEle[0])) {
                // Built like the currency filter: "paramcompany" alone compares company, and
                // "paramcompany.name" compares company.name. It is shared by all three lists.
                QFilter companyFilter = new QFilter(splitQueryEle.length > 1 ? "company." + splitQueryEle[1] : "company", compareType, value);
                tripReqFilterList.add(companyFilter);
                dailyLoanFilterList.add(companyFilter);
                orderBillFilterList.add(companyFilter);
                // 申请单类型
            } else if ("parambilltype".equals(propName)) {
                // billtype is a computed literal column ('1' to '5') and not a stored field, so it
                // can only be filtered after the union.
                dataSetFilterList.add(new QFilter("billtype", compareType, value));
            } else if ("isadvancefilter".equals(propName)) {
                // Only = and != are accepted; any other operator raises KDBizException with a
                // localized message. A value of "1" becomes true and anything else false, compared
                // with the isadvance column. That column is false on trip and booking rows.
                if (!"=".equals(compareType) && !"!=".equals(compareType)) {
                    throw new KDBizException(ResManager.loadKDString("是否预付仅支持”等于“或者”不等于“的查询条件，请重选", "EmployeeLoanRepayReportForFI_2", "fi-er-report", new Object[0]));
                }
                dataSetFilterList.add(new QFilter("isadvance", compareType, value.toString().equals("1")));
                // 费用承担部门、组织、单号、事由、申请人字段 按原值查询
            } else if (getList().contains(propName)) {
                // Request-only fields from getList are handled by setLoanReqFilter for the two
                // request lists. excludeOrder has already blocked the booking bills for such
                // items.
                setLoanReqFilter(filterItem, tripReqFilterList, dailyLoanFilterList);
            }
        });
        // 如果为资金报表，取消员工个人权限，加入资金权限
        if (isForFi) {
            // The permission item id and the form id er_employee_loan_repay_fi are passed to
            // getAllPermissionOrgs to fetch the organizations allowed for this user. When the
            // result is null or empty, no organization condition is added.
            String permItemId = "47150e89000000ac";
            List<Long> orgsList = PermissionServiceHelper.getAllPermissionOrgs(userId, "er_employee_loan_repay_fi", permItemId);
            if (null != orgsList && !orgsList.isEmpty()) {
                tripReqFilterList.add(new QFilter("accountentry.payercompid.id", "in", orgsList));
                dailyLoanFilterList.add(new QFilter("accountentry.payercompid.id", "in", orgsList));
                orderBillFilterList.add(new QFilter("company.id", "in", orgsList));
            }
        } else {
            // Personal view: request rows where the user is the applicant, or whose entry cost
            // department is one the user is in charge of. For bookings, only bills booked by the
            // user are kept.
            QFilter applierFilter = new QFilter("applier", "=", userId);
            List<Object> depts = getManagerDept(userId);
            if (depts != null) {
                tripReqFilterList.add(applierFilter.or(new QFilter("tripentry.entrycostdept", "in", depts)));
                dailyLoanFilterList.add(new QFilter("applier", "=", userId).or(new QFilter("expenseentryentity.entrycostdept", "in", depts)));
            } else {
                tripReqFilterList.add(applierFilter);
                dailyLoanFilterList.add(applierFilter);
            }
            orderBillFilterList.add(new QFilter("sourcebookedid.id", "=", userId));
        }

        // Request bills are limited to trip requests flagged isloan "1" and to status codes G and
        // I. Booking bills are limited to isapprove "0" with an order date, because repaydate is
        // derived from orderdate.
        tripReqFilterList.add(new QFilter("isloan", "=", "1"));
        // 仅查询指定单据状态
        QFilter stateFilter = new QFilter("billstatus", "in", Arrays.asList(new String[]{"G", "I"}));
        tripReqFilterList.add(stateFilter);
        dailyLoanFilterList.add(stateFilter);
        orderBillFilterList.add(new QFilter("isapprove", "=", "0"));
        orderBillFilterList.add(new QFilter("orderdate", "is not null", null));
    }

    /**
     * Reads the user's department entries where isincharge is true and returns their dpt values.
     * It returns null rather than an empty list when there are none, and setReportFilter tests for
     * null.
     */
    private static List<Object> getManagerDept(Long userId) {
        DynamicObjectCollection collection = QueryServiceHelper.query("bos_user", "entryentity.dpt",
            new QFilter[]{new QFilter("id", "=", userId), new QFilter("entryentity.isincharge", "=", true)});
        if (!collection.isEmpty()) {
            return (List)collection.stream().map(v -> v.get("entryentity.dpt")).collect(Collectors.toList());
        }
        return null;
    }

    /*** 补充”是否预付“字段*/
    private static DataSet handleDataSetAfterQuery(DataSet dataSet) {
        // dataset添加预付这个字段，默认”否“
        return dataSet.addField("false", "isadvance");
    }

    /*** 查询各单据dataset，union处理*/
    public static DataSet queryReportDataSet(List<QFilter> tripReqFilterList, List<QFilter> dailyLoanFilterList,
                                             List<QFilter> orderBillFilterList, List<QFilter> dataSetFilterList) {
        // 1. 出差申请单
        IErDao tripReqBillDao = ErDaoFactory.getInstance("er_tripreqbill");
        // Each source is queried with its own select string and filter list. Trip rows then get a
        // constant false isadvance so their column count and order match the daily loan rows for
        // the union below.
        DataSet tripReqDataSet = tripReqBillDao.queryDataSet(classname, tripReqSelect.toString(),
            tripReqFilterList.toArray(new QFilter[tripReqFilterList.size()]));
        tripReqDataSet = handleDataSetAfterQuery(tripReqDataSet);
        // 2. 日常资金预借单
        IErDao dailyLoanBillDao = ErDaoFactory.getInstance("er_dailyloanbill");
        // The daily loan select already ends with isadvance, so no column is added here.
        DataSet dailyLoanDataSet = dailyLoanBillDao.queryDataSet(classname, dailyLoanSelect.toString(),
            dailyLoanFilterList.toArray(new QFilter[dailyLoanFilterList.size()]));
        // 3. 机票预约单 是否预付
        IErDao planeBillDao = ErDaoFactory.getInstance("er_planebill");
        // Booking bills share one filter list. Each of the three results gets the added isadvance
        // column so that its layout matches orderSelect.
        DataSet planeBillDataSet = planeBillDao.queryDataSet(classname, planeBillSelect.toString(),
            orderBillFilterList.toArray(new QFilter[orderBillFilterList.size()]));
        planeBillDataSet = handleDataSetAfterQuery(planeBillDataSet);
        // 4. 酒店预约单 是否预付
        IErDao hotelBillDao = ErDaoFactory.getInstance("er_hotelbill");
        // The hotel query follows the same steps as the plane query.
        DataSet hotelBillDataSet = hotelBillDao.queryDataSet(classname, hotelBillSelect.toString(), orderBillFilterList.toArray(new QFilter[orderBillFilterList.size()]));
        hotelBillDataSet = handleDataSetAfterQuery(hotelBillDataSet);
        // 5. 用车预约单 是否预付
        IErDao carBillDao = ErDaoFactory.getInstance("er_vehiclebill");
        // The vehicle query follows the same steps as the plane query.
        DataSet carBillDataSet = carBillDao.queryDataSet(classname, carBillSelect.toString(), orderBillFilterList.toArray(new QFilter[orderBillFilterList.size()]));
        carBillDataSet = handleDataSetAfterQuery(carBillDataSet);
        // 统一单据字段 且union【机票、酒店、用车】
        DataSet orderBillDataSet = handleOrderDataSet(planeBillDataSet.union(hotelBillDataSet).union(carBillDataSet));
        // The request results are unioned first, then projected to mainSelect so that their column
        // order matches the orderSelect layout of the booking rows.
        DataSet tripAndDailyDataSet = tripReqDataSet.union(dailyLoanDataSet);
        tripAndDailyDataSet = tripAndDailyDataSet.select(mainSelect);
        // 申请单有数据时才与预约单union
        long tripAndDailyCount = Streams.stream(tripAndDailyDataSet.copy().iterator()).count();
        // The count comes from iterating a copy, which leaves tripAndDailyDataSet readable for the
        // union. When there are no request rows, only the booking rows go on to handleDataSet.
        if (tripAndDailyCount > 0) {
            return handleDataSet(tripAndDailyDataSet.union(orderBillDataSet), dataSetFilterList);
        }
        return handleDataSet(orderBillDataSet, dataSetFilterList);
    }

    /**
     * Same names and order as mainSelect, except repaydate: a booking ordered on day D is due on D
     * plus 30 days.
     */
    private static String[] orderSelect = {
        "id",
        "bizdate",
        "billno",
        "currency",
        "detailcurrency",
        "loanamountori",
        "loanamountacc",
        "clearamountori",
        "clearamountacc",
        "repayamountori",
        "repayamountacc",
        "norepayamountori",
        "norepayamountacc",
        "DATEADD('Day',30,repaydate) as repaydate",
        "repaystatus",
        "description",
        "billtype",
        "reportformid",
        "loanpayerdept",
        "loanpayercomp",
        "loanpayercostdept",
        "loanpayercostcompany",
        "loanpayerid",
        "0 as summarytype",
        "loanpayer",
        "head_paydate",
        "loandays",
        "isadvance"
    };

    private static DataSet handleOrderDataSet(DataSet orderDataSet) {
        // The projection is applied once, to the union of the plane, hotel and vehicle results.
        orderDataSet = orderDataSet.select(orderSelect);
        // 预约单还款时间=单据单据日期+30天
        return orderDataSet;
    }

    /*** 对数据进行处理 按人员分组 把相同人员的放在一块*/
    private static DataSet handleDataSet(DataSet mainDataSet, List<QFilter> dataSetFilterList) {

        // Joins each post-union QFilter into one expression with " and " and then removes the
        // leading " and ". Two filters A and B give "A and B"; one filter gives just "A".
        StringBuilder dataSetFilter = new StringBuilder();
        dataSetFilterList.forEach(v -> {
            dataSetFilter.append(" and ");
            dataSetFilter.append(v);
        });
        // Filtering is done on a copy, and is skipped when the list is empty so no blank
        // expression is passed. Subtotals and totals are computed from the filtered rows before
        // those rows are reordered for output.
        mainDataSet = mainDataSet.copy();
        if (!dataSetFilterList.isEmpty()) {
            mainDataSet = mainDataSet.filter(dataSetFilter.toString().replaceFirst(" and ", ""));
        }
        // 获取小计的dataset
        DataSet groupDataSet = handleGroupDataSet(mainDataSet);
        // 获取合计的dataset
        DataSet totalDataSet = handleTotalDataSet(groupDataSet);
        //把相同人员拼装在一起
        mainDataSet = mainDataSet.orderBy(new String[]{"loanpayer", "bizdate desc"});
        // Subtotal rows are interleaved with the sorted detail rows, and the per-currency totals
        // are appended last. The result therefore reads detail rows, subtotal, detail rows,
        // subtotal, and so on, then totals.
        DataSet resultDataSet = handleCollection(mainDataSet, groupDataSet);

        if (resultDataSet == null) {
            return null;
        }
        // 明细、小计和合计的dataset拼装在一起
        resultDataSet = resultDataSet.union(totalDataSet);
        return resultDataSet;
    }

    /*** 小计的dataset*/
    private static DataSet handleGroupDataSet(DataSet mainDataSet) {
        // Groups by person and currency and sums only the four accounting-currency amounts;
        // original-currency amounts are not summed. A person with CNY and USD rows gets two
        // subtotal rows.
        DataSet groupDataSet = mainDataSet.copy();
        groupDataSet = groupDataSet.groupBy(new String[]{"loanpayerid", "currency"})
            .sum("loanamountacc")
            .sum("clearamountacc")
            .sum("repayamountacc")
            .sum("norepayamountacc")
            .finish();

        // Grouped column aliases are upper-cased so they can be matched case-insensitively against
        // the detail layout.
        Field[] groupFields = groupDataSet.getRowMeta().getFields();
        final Set<String> groupFieldsSet = new HashSet<>();
        Stream.of(groupFields).forEach(record -> {
            groupFieldsSet.add(record.getAlias().toUpperCase());
        });
        Field[] reportAllFields = mainDataSet.getRowMeta().getFields();
        List<String> groupSelectFields = Lists.newArrayListWithExpectedSize(32);
        // Rebuilds the full detail layout so subtotal rows can be unioned with detail rows.
        // Columns present after grouping are kept, and the others become null, for example "null
        // as BILLNO". loanpayer becomes the localized subtotal label and summarytype becomes 2.
        for (Field field : reportAllFields) {
            String fieldName = field.getAlias().toUpperCase();

            String emptyField = fieldName;
            if (!groupFieldsSet.contains(fieldName)) {
                emptyField = "null as " + fieldName;
                // 标识字段summarytype，取值：0明细；1合计；2小计
                if ("loanpayer".equalsIgnoreCase(fieldName)) {
                    emptyField = ResManager.loadKDString("'小计' as ", "ReportUtil_0", "fi-er-report", new Object[0]) + fieldName;
                }
                if ("summarytype".equalsIgnoreCase(fieldName)) {
                    emptyField = "2" + " as " + fieldName;
                }
            }
            groupSelectFields.add(emptyField);
        }
        groupDataSet = groupDataSet.select(groupSelectFields.toArray(new String[groupSelectFields.size()]));
        // Sorting by person puts each person's currency subtotals next to each other for the scans
        // in handleCollection.
        groupDataSet = groupDataSet.orderBy(new String[]{"loanpayerid"});
        return groupDataSet;
    }

    /*** 合计的dataset*/
    private static DataSet handleTotalDataSet(DataSet dataSet) {
        // Regroups the subtotal rows by currency only, which gives one total per currency. CNY
        // subtotals of 100 and 50 give a CNY total of 150. The loanpayerid of the subtotal layout
        // is not a group column, so it becomes null here.
        DataSet totakDataSet = dataSet.copy();
        totakDataSet = totakDataSet.groupBy(new String[]{"currency"})
            .sum("loanamountacc")
            .sum("clearamountacc")
            .sum("repayamountacc")
            .sum("norepayamountacc")
            .finish();

        // Column rebuilding works as in handleGroupDataSet, except that loanpayer becomes the
        // localized total label and summarytype becomes 1.
        Field[] groupFields = totakDataSet.getRowMeta().getFields();
        final Set<String> groupFieldsSet = new HashSet<>();
        Stream.of(groupFields).forEach(record -> {
            groupFieldsSet.add(record.getAlias().toUpperCase());
        });
        Field[] reportAllFields = dataSet.getRowMeta().getFields();
        List<String> groupSelectFields = Lists.newArrayListWithExpectedSize(32);
        for (Field field : reportAllFields) {
            String fieldName = field.getAlias().toUpperCase();

            String emptyField = fieldName;
            if (!groupFieldsSet.contains(fieldName)) {
                emptyField = "null as " + fieldName;
                if ("loanpayer".equalsIgnoreCase(fieldName)) {
                    emptyField = ResManager.loadKDString("'合计' as ", "ReportUtil_1", "fi-er-report", new Object[0]) + fieldName;
                }
                if ("summarytype".equalsIgnoreCase(fieldName)) {
                    emptyField = String.format("%s as %s", "1", fieldName);
                }
            }

            groupSelectFields.add(emptyField);
        }
        totakDataSet = totakDataSet.select(groupSelectFields.toArray(new String[groupSelectFields.size()]));
        return totakDataSet;
    }

    /*** 把相同人员的放在一块*/
    private static DataSet handleCollection(DataSet mainDataSet, DataSet groupDataSet) {
        // One builder uses the detail row meta. Subtotal rows can be appended to it because
        // handleGroupDataSet produced the same column layout.
        Algo algo = Algo.create(classname);
        DataSetBuilder datasetBuilder = algo.createDataSetBuilder(mainDataSet.getRowMeta());
        String prevRecordName = "";
        Row smallRecordRow = null;
        Row currentGroupRecord = null;
        // Rows arrive sorted by loanpayer, then newest bizdate first. When the loanpayerid differs
        // from the previous row, that previous person's subtotals are emitted before the new detail
        // row. After the loop, the final person's subtotals close the list.
        for (Row mainRecord : mainDataSet) {
            // Iterating a DataSet consumes it, so two fresh copies are taken for each detail row.
            // groupDataSet1 finds this row's person, and groupDataSet2 emits the previous person's
            // subtotals when the person changes.
            DataSet groupDataSet1 = groupDataSet.copy();
            DataSet groupDataSet2 = groupDataSet.copy();
            String currentMainRecordLoanpayer = mainRecord.getString("loanpayerid");
            // currentGroupRecord is not reset between rows. A row whose person has no subtotal
            // leaves the earlier match in place.
            for (Row groupRow : groupDataSet1) {
                String groupRowLoanpayerName = groupRow.getString("loanpayerid");
                if (currentMainRecordLoanpayer != null && currentMainRecordLoanpayer.equals(groupRowLoanpayerName)) {
                    currentGroupRecord = groupRow;
                    break;
                }
            }
            // prevRecordName starts as "", so the first matched row seeds it with its own person.
            // That person's first detail row is then appended without any subtotal before it.
            if (currentGroupRecord != null && "".equals(prevRecordName)) {
                prevRecordName = currentGroupRecord.getString("loanpayerid");
            }

            // A row is appended only once a subtotal has matched and its loanpayerid is not null.
            if (prevRecordName != null && currentMainRecordLoanpayer != null && currentGroupRecord != null) {
                if (currentMainRecordLoanpayer.equals(prevRecordName)) {
                    datasetBuilder.append(mainRecord);
                } else {
                    // 人员切换时先补上一人员的小计行
                    for (Row groupRow : groupDataSet2) {
                        String groupLoanpayerName = groupRow.getString("loanpayerid");
                        // Every subtotal row of the previous person is emitted, one per currency.
                        // Person A with CNY and USD rows gets two subtotal rows before person B's
                        // first detail row.
                        if (prevRecordName.equals(groupLoanpayerName)) {
                            smallRecordRow = groupRow;
                            datasetBuilder.append(smallRecordRow);
                        }
                    }
                    datasetBuilder.append(mainRecord);
                }
                // Trace for rows A1, A2, B1: A1 seeds A and is appended, A2 is appended, and B1
                // emits A's subtotals and is then appended. After the loop, B's subtotals are
                // added.
                prevRecordName = currentMainRecordLoanpayer;
            }
        }
        // currentGroupRecord is a subtotal matched for the last processed detail row; that
        // person's subtotals of every currency close the list.
        if (null != currentGroupRecord) {
            // The person of the last matched subtotal is used to append that person's subtotals
            // from a fresh copy.
            String lastLoanpayer = currentGroupRecord.getString("loanpayerid");
            for (Row groupRow : groupDataSet.copy()) {
                if (lastLoanpayer.equals(groupRow.getString("loanpayerid"))) {
                    datasetBuilder.append(groupRow);
                }
            }
        }

        return datasetBuilder.build();
    }

    /**
     * Request-only filter properties, each written with a leading "p". setLoanReqFilter removes
     * that prefix, so "pbillno" becomes billno. setReportFilter tests an item name for an exact
     * entry match, while excludeOrder tests whether it starts with an entry.
     */
    private static List list = Arrays.asList(new String[]{
        "pentrycostdept.id",
        "porg.id",
        "pentrycostdept.name",
        "porg.name",
        "pbillno",
        "pdescription",
        "papplier.id",
        "papplier.name"
    });

    public static List getList() {
        return ReportUtil.list;
    }

    /*** 按申请单专属字段查询时，屏蔽预约单，直接返回空*/
    public static void excludeOrder(FilterInfo commonFilterInfo, List<QFilter> orderBillFilterList) {
        // If any filter item name starts with an entry of getList, for example "papplier.id", a 1
        // != 1 condition is added. The booking queries then return no rows but keep their columns
        // for the union.
        boolean excludeOrders = commonFilterInfo.getFilterItems().stream().anyMatch(filterItem ->
            getList().stream().anyMatch(e -> filterItem.getPropName().startsWith(e.toString())));
        if (excludeOrders) {
            orderBillFilterList.add(new QFilter("1", "!=", 1));
        }
    }

    /*** 申请单字段过滤条件*/
    public static void setLoanReqFilter(FilterItemInfo filterItem, List<QFilter> tripReqFilterList, List<QFilter> dailyLoanFilterList) {
        String propName = filterItem.getPropName();
        Object value = filterItem.getValue();
        String compareType = filterItem.getCompareType();
        // The entry cost department sits on entry lines with a different path for each bill type.
        // The part after the dot is appended, so "pentrycostdept.name" becomes
        // tripentry.entrycostdept.name and expenseentryentity.entrycostdept.name.
        if (propName.startsWith("pentrycostdept")) {
            String idOrName = propName.split("\\.")[1];
            tripReqFilterList.add(new QFilter("tripentry.entrycostdept." + idOrName, compareType, value));
            dailyLoanFilterList.add(new QFilter("expenseentryentity.entrycostdept." + idOrName, compareType, value));
        } else {
            // Other names drop the leading "p" and filter the head field directly: "porg.id"
            // becomes org.id and "papplier.name" becomes applier.name. Each list gets its own
            // QFilter instance.
            String prop = propName.substring(1);
            tripReqFilterList.add(new QFilter(prop, compareType, value));
            dailyLoanFilterList.add(new QFilter(prop, compareType, value));
        }
    }
}
