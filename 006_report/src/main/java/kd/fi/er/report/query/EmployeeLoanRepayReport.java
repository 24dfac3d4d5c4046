/*
 * Builds the employee loan and repayment report by preparing four filter lists (trip requests,
 * daily loans, order bills and the combined data set) and handing them to ReportUtil, which adds
 * the query conditions and runs the query. When the billtype filter names a trip request or a
 * daily loan bill, the other two sources are blocked so only the chosen source contributes rows.
 */
package kd.fi.er.report.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.fi.er.report.ReportUtil;

/**
 *
 * <h> 员工借还款列表</h>
 * <p>
 *
 */
public class EmployeeLoanRepayReport extends AbstractReportListDataPlugin {

  private static final Log logger = LogFactory.getLog(EmployeeLoanRepayReport.class);

  @Override
  public DataSet query(ReportQueryParam queryParam, Object object) throws Throwable {

    List<QFilter> tripReqFilterList = new ArrayList<QFilter>();
    List<QFilter> dailyLoanFilterList = new ArrayList<QFilter>();
    List<QFilter> orderBillFilterList = new ArrayList<QFilter>();
    List<QFilter> dataSetFilterList = new ArrayList<QFilter>();
    FilterInfo filter = queryParam.getFilter();
    // 获取单据过滤项
    String billtype = filter.getString("billtype");
    if("er_tripreqbill".equals(billtype)){
      // 不查询借款单和行程活动单
      dailyLoanFilterList.add(new QFilter("1","!=","1"));
      orderBillFilterList.add(new QFilter("1","!=","1"));
    }
    if("er_dailyloanbill".equals(billtype)){
      // 不查询出差申请单和行程活动单
      tripReqFilterList.add(new QFilter("1","!=","1"));
      orderBillFilterList.add(new QFilter("1","!=","1"));
    }

    // The blocking conditions are added before this call, so they sit alongside whatever
    // ReportUtil appends from the query parameters.
    ReportUtil.setReportFilter(queryParam, tripReqFilterList, dailyLoanFilterList, orderBillFilterList, dataSetFilterList, false);
    DataSet queryReportDataset = ReportUtil.queryReportDataSet(tripReqFilterList, dailyLoanFilterList, orderBillFilterList, dataSetFilterList);
    return queryReportDataset;
  }
}
