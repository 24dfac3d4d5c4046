/*
 * Builds the unreimbursed order tracking report. Unapproved order rows are left-joined to trip
 * request bills by OA bill number, and then to overtime reminder settings by service provider and
 * operation type, to derive an aging in days and an overdue flag. Filter items are split between
 * the order query and a filter applied after the joins, because the request bill's organisation
 * columns exist only once the join has run. Subtotal rows per source booking and one grand total
 * row are then added, with summarytype 0 for detail rows, 2 for subtotals and 1 for the total.
 */
package kd.fi.er.report.query;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.JoinType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.dao.factory.ErDaoFactory;
import kd.fi.er.business.servicehelper.ErPermissionServiceHelper;

/**
 * <h>未报账订单跟踪报表。</h>
 * <p>未报账订单与差旅申请单的关联查询。</p>
 */
public class ErUnReimbursementOrderReport extends AbstractReportListDataPlugin {

  private final static String RELATE_ENTITY_ALL_ORDER = "er_allorderbill";
  private final static String RELATE_ENTITY_REQUEST_BILL = "er_tripreqbill";

  private final static String SUMMARY_TYPE = "summarytype"; // 插入的行类型
  private final static String SUMMARY_ROW_INDEX = "sourcebookedname"; // 插入行需要排序的字段
  private final static String ORDER_FIELD_INDEX = "index";// 报表排序的依据，按照企业编号排序。
  // orderbill
  private final static String LEFT_SELECT_FIELDS = "id,sourcebookedid.number sourcebookedcode,sourcebookedid.name sourcebookedname,company.id companycol," +
      "expcommitcomnum.id expcommitcomcol,server servercol,operationtype operationtypecol,ordernum,happenddate happenddatecol,totalamount,currency.id currencycol,oabillnum,0 as summarytype";
  /**
   * Column list for the left side of the first join; it also copies sourcebookedcode into index,
   * which the report sorts on.
   */
  private final static String[] LEFT_SELECT_ALIAS_FIELDS = {"id", "sourcebookedcode", "sourcebookedname", "companycol", "expcommitcomcol", "servercol",
      "operationtypecol", "ordernum", "happenddatecol", "totalamount","currencycol", "oabillnum","0 as summarytype","sourcebookedcode as index"};
  // all field
  private final static String[] LEFT_SELECT_RESULT_FIELDS = {"id", "sourcebookedcode", "sourcebookedname", "companycol", "expcommitcomcol", "servercol",
      "operationtypecol", "ordernum", "happenddatecol", "totalamount","currencycol", "oabillnum",SUMMARY_TYPE, ORDER_FIELD_INDEX, "reqidcol", "billno", "orgcol", "orgcolname", "orgcolid"};
  // all field
  private final static String[] DATASET_SELECT_FIELDS = {"id", "sourcebookedcode", "sourcebookedname", "companycol", "expcommitcomcol", "servercol",
          "operationtypecol", "ordernum", "happenddatecol", "totalamount","currencycol", "oabillnum",SUMMARY_TYPE,"index", "reqidcol", "billno", "orgcol", "orgcolname", "orgcolid",
          "case when remindday is null THEN DATEDIF(Now(),DATEADD('Day',0,happenddatecol),'D') ELSE DATEDIF(Now(),DATEADD('Day',remindday,happenddatecol),'D') END billaging"};
  /**
   * This projection reads billaging, which DATASET_SELECT_FIELDS computes, so the two selects must
   * run in that order; a negative billaging sets expireflag to 1. When no reminder setting
   * matches, remindday is null and zero days are added to the happen date.
   */
  private final static String[] DATASET_SELECT_FIELDS2 = {"id", "sourcebookedcode", "sourcebookedname", "companycol", "expcommitcomcol", "servercol",
      "operationtypecol", "ordernum", "happenddatecol", "totalamount","currencycol", "oabillnum",SUMMARY_TYPE,"index", "reqidcol", "billno", "orgcol", "orgcolname", "orgcolid","billaging",
      "case when billaging < 0 THEN 1 ELSE 0 END expireflag"};
  // request bill
  private final static String RIGHT_SELECT_FIELDS = "id reqidcol,billno,org orgcol,org.name as orgcolname,org.id as orgcolid";
  private final static String RIGHT_SELECT_ALIAS_FIELDS = "reqidcol,billno,orgcol,orgcolname,orgcolid";

  /**
   * <h>构建过滤条件</h>
   * <p>拆分条件，一部分用于查询订单表，一部分用于过滤关联后的结果数据集</p>
   *
   * @param queryParam      报表查询参数
   * @param orderFilterList 查询订单的条件
   * @param resultFilters   过滤结果数据集的条件
   */
  private void buildFilters(ReportQueryParam queryParam, List<QFilter> orderFilterList, List<QFilter> resultFilters) {
    FilterInfo commonFilterInfo = queryParam.getFilter();
    // Each filter item is routed by its property name, and items that match no branch are not
    // used.
    commonFilterInfo.getFilterItems().forEach(filterItem -> {
      String propName = filterItem.getPropName();
      Object value = filterItem.getValue();
      String compareType = filterItem.getCompareType();
      // filter_orgcol.name filter_orgcol.id 查询的是申请单的申请组织，ORM不支持嵌套查询，只能复杂查询之后再操作一次
      if ("filter_orgcol.name".equals(propName)) {
        resultFilters.add(new QFilter("orgcolname", compareType, value));
      } else if ("filter_orgcol.id".equals(propName)) {
        resultFilters.add(new QFilter("orgcolid", compareType, value));
      } else if ("happenddate".equals(propName) || "company.id".equals(propName) || "company.name".equals(propName)) {
        orderFilterList.add(new QFilter(propName, compareType, value));
      } else {
        // Report filter names are mapped to order entity paths; for example, filter_servercol
        // becomes server and filter_sourcebookedcode becomes sourcebookedid.number.
        if ("filter_sourcebookedcode".equals(propName)) {
          orderFilterList.add(new QFilter("sourcebookedid.number", compareType, value));
        } else if ("filter_sourcebookedname".equals(propName)) {
          orderFilterList.add(new QFilter("sourcebookedid.name", compareType, value));
        } else if ("filter_expcommitcomcol.name".equals(propName)) {
          orderFilterList.add(new QFilter("expcommitcomnum.name", compareType, value));
        } else if ("filter_expcommitcomcol.id".equals(propName)) {
          orderFilterList.add(new QFilter("expcommitcomnum.id", compareType, value));
        } else if ("filter_servercol".equals(propName)) {
          orderFilterList.add(new QFilter("server", compareType, value));
        } else if ("filter_operationtypecol".equals(propName)) {
          orderFilterList.add(new QFilter("operationtype", compareType, value));
        } else if ("filter_ordernum".equals(propName)) {
          orderFilterList.add(new QFilter("ordernum", compareType, value));
        } else if ("filter_totalamount".equals(propName)) {
          orderFilterList.add(new QFilter("totalamount", compareType, value));
        } else if ("filter_oabillnum".equals(propName)) {
          orderFilterList.add(new QFilter("oabillnum", compareType, value));
        }
      }
    });
    // 没有过滤公司的情况下，查询当前用户有权限的所有公司。
    if (commonFilterInfo.getFilterItems("company.id") == null) {
      List<Long> permOrgs = ErPermissionServiceHelper.getOrgListWithQueryPerm("em", "er_not_reimbursed_bill");
      // 查询的时候 主表使用了company.id  在关联费用申请单时，关联了org和org.name。
      orderFilterList.add(new QFilter("company.id", "in", permOrgs));
    }
  }

  @Override
  public DataSet query(ReportQueryParam queryParam, Object object) throws Throwable {
    // 报表组过滤器
    List<QFilter> mainFilters = new ArrayList<>();
    // 报表列表中的过滤器
    List<QFilter> resultFilters = new ArrayList<>();
    // buildFilters must run first, because it fills both lists that buildDetailRows reads.
    buildFilters(queryParam, mainFilters, resultFilters);
    DataSet detailDataSet = buildDetailRows(mainFilters, resultFilters);
    // 构建小计行数据，按照企业分组
    DataSet subTotalDataSet = buildSummaryRows(detailDataSet, ResManager.loadKDString("小计", "ErUnReimbursementOrderReport_0", "fi-er-report"), "2", new String[]{SUMMARY_ROW_INDEX, ORDER_FIELD_INDEX});
    // 构建总计行数据
    DataSet totalDataSet = buildSummaryRows(subTotalDataSet, ResManager.loadKDString("合计", "ErUnReimbursementOrderReport_1", "fi-er-report"), "1", new String[]{});
    // 组装小计详情合计全部信息, 全部排序后再合并总计。
    return detailDataSet.union(subTotalDataSet).orderBy(new String[]{ORDER_FIELD_INDEX, SUMMARY_TYPE}).union(totalDataSet);
  }

  /***
   * 构建报表汇总行，例如小计或者合计
   * */
  private DataSet buildSummaryRows(DataSet detail, String summaryName, String summaryType, String[] groupBy) {
    // 总计行
    DataSet totalRowDataSet = detail.copy();
    // An empty groupBy array gives one row over all input; for example, subtotals of 100 and 50
    // produce a total row with totalamount 150.
    totalRowDataSet = totalRowDataSet.groupBy(groupBy)
        .sum("totalamount")
        .finish();
    Field[] totalFields = totalRowDataSet.getRowMeta().getFields();
    Set<String> totalExistFields = new HashSet<>();
    Stream.of(totalFields).forEach(v -> totalExistFields.add(v.getAlias().toUpperCase()));
    // 根据分组结果列表筛选想要的字段
    Field[] allFields = detail.getRowMeta().getFields();
    List<String> groupSelectFields = Lists.newArrayListWithExpectedSize(32);
    for (Field field : allFields) {
      String fieldName = field.getAlias().toUpperCase();
      String temp = fieldName;
      // Columns missing from the grouped result become null, except summarytype, which takes the
      // passed type, so summary rows share the detail layout.
      if (!totalExistFields.contains(fieldName)) {
        temp = "null" + " as " + fieldName;
        if (SUMMARY_TYPE.equalsIgnoreCase(fieldName)) {
          temp = String.format("%s as %s", summaryType, fieldName);
        }
      }
      // 企业名称字段替换
      if (SUMMARY_ROW_INDEX.equalsIgnoreCase(fieldName)) {
        temp = String.format("'%s' as %s", summaryName, fieldName);
      }
      groupSelectFields.add(temp);
    }
    totalRowDataSet = totalRowDataSet.select(groupSelectFields.toArray(new String[groupSelectFields.size()]));
    return totalRowDataSet;
  }

  /**
   * <h>构建报表明细行</h>
   * <p>根据orderBillFilter 拿到oabillnum列表，根据这个列表查到费用申请单单号和id的字典，然后根据两个list合并数据</p>
   *
   * @param orderBillFilter 过滤器
   * @param resultFilters   结果数据集过滤器
   */
  private DataSet buildDetailRows(List<QFilter> orderBillFilter, List<QFilter> resultFilters) {
    // The fixed conditions are appended to the caller's list, so orderBillFilter is modified in
    // place.
    orderBillFilter.add(new QFilter("isapprove", "=", "0"));//未报账 0
    orderBillFilter.add(new QFilter("happenddate", "is not null", null));// 过滤掉该字段为空的数据
    orderBillFilter.add(new QFilter("producttype", "!=", "2"));// 过滤产品类型为 2 的数据
    orderBillFilter.add(new QFilter("totalamount", "!=", BigDecimal.ZERO));// 过滤发生金额为0
    DataSet mainDataSet = ErDaoFactory.getInstance(RELATE_ENTITY_ALL_ORDER)
        .queryDataSet(this.getClass().getName(), LEFT_SELECT_FIELDS, orderBillFilter.toArray(new QFilter[orderBillFilter.size()]));
    Set<String> billNOs = new HashSet<>();
    List<QFilter> billFilters = new ArrayList<>();
    if (!orderBillFilter.isEmpty()) {
      // The oabillnum values are read from a copy so that mainDataSet stays unread for the join;
      // the request query is then limited to those bill numbers.
      DataSet mainDataSetCopy = mainDataSet.copy();
      mainDataSetCopy.iterator().forEachRemaining(v-> billNOs.add(v.getString("oabillnum")));
      billFilters.add(new QFilter("billno", "in", billNOs));
      mainDataSetCopy.close();
    }
    DataSet requestDataSet = ErDaoFactory.getInstance(RELATE_ENTITY_REQUEST_BILL).queryDataSet(this.getClass().getName(), RIGHT_SELECT_FIELDS, billFilters.toArray(new QFilter[billFilters.size()]));
    // 从两个数据集中获取字段
    DataSet orderbillAndReqbillDataset = mainDataSet.join(requestDataSet, JoinType.LEFT).on("oabillnum", "billno").select(
        LEFT_SELECT_ALIAS_FIELDS, RIGHT_SELECT_ALIAS_FIELDS.split(",")).finish();
    // 获取逾期提醒配置数据集
    DataSet overTimesDataset = ErDaoFactory.getInstance("er_overtime_setting").queryDataSet(this.getClass().getName(), "isp,servicetype,remindday", null);
    // 和第一步的结果数据集关联
    DataSet resultDataset = orderbillAndReqbillDataset.join(overTimesDataset, JoinType.LEFT).on("servercol", "isp").on("operationtypecol","servicetype").select(LEFT_SELECT_RESULT_FIELDS,"remindday".split(",")).finish();
    // 计算单据账龄字段
    resultDataset = resultDataset.select(DATASET_SELECT_FIELDS);
    // 设置单据是否逾期字段
    resultDataset = resultDataset.select(DATASET_SELECT_FIELDS2);
    // Each result filter is prefixed with " and ", and the first prefix is removed, so filters A
    // and B become "A and B".
    StringBuilder resultFilter = new StringBuilder();
    resultFilters.forEach(v-> {
      resultFilter.append(" and ");
      resultFilter.append(v);
    });
    if (!resultFilters.isEmpty()) {
      resultDataset = resultDataset.filter(resultFilter.toString().replaceFirst(" and ", ""));
    }
    return resultDataset;
  }

  /**
   * <h>报表常量</h>
   */
  private static class ReportConstant{
    public final static String SOURCE_BOOKED_CODE = "sourcebookedcode";
    public final static String SOURCE_BOOKED_NAME = "sourcebookedname";
    public final static String ORG_COL = "orgcol";
    public final static String COMPANY_COL = "companycol";
    public final static String SERVER_COL = "servercol";
    public final static String OPERATION_TYPE_COL = "operationtypecol";
    public final static String ORDER_NUM = "ordernum";
    public final static String HAPPENDDATE_COL = "happenddatecol";
    public final static String TOTAL_AMOUNT = "totalamount";
    public final static String OA_BILL_NUM="oabillnum";
    public final static String SUMMARY_TYPE="summarytype";// 插入的行类型
  }
}
