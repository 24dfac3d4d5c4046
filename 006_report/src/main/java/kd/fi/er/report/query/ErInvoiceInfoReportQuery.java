/*
 * Collects invoice rows for the report from several bill types in parallel and merges them into
 * one data set followed by a totals row. query turns the selected bill types into one task each,
 * serialises the filter to Base64 so each task rebuilds its own copy, and submits the tasks to a
 * shared pool together with the current request context. Each task copies its data set into plain
 * row arrays, which query rebuilds into data sets in submission order and unions. The result is
 * sorted by invoice date descending, and one summary row from getSumType is appended.
 */
package kd.fi.er.report.query;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.stream.Stream;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.DataSetBuilder;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.fi.er.report.invoice.service.InvoiceDataSetFactory;

/**
 * <h>发票动态查询类</h>
 * <p> 包含子线程获取数据</p>
 */
public class ErInvoiceInfoReportQuery extends AbstractReportListDataPlugin {

  private static Log logger =LogFactory.getLog(ErInvoiceInfoReportQuery.class);

  /*****所需要获取的发票所有单据类型*****/
  protected static List<String> billTypeList = Lists.newArrayList();

  /**
   * Passed to InvoiceDataSetFactory on every getDataSet call, so all tasks of one report instance
   * use this same map from their worker threads.
   */
  private Map<String,Set<Long>> permOrgMap=new HashMap<>();

  /**
   * 静态线程池
   */
  private static final ThreadPool THREAD_POOL = ThreadPools.newFixedThreadPool(
          ErInvoiceInfoReportQuery.class.getName(), 5);

  static {
    billTypeList.add("er_dailyreimbursebill");
    billTypeList.add("er_tripreimbursebill");
    billTypeList.add("er_invoiceorderbill");
    billTypeList.add("er_publicreimbursebill");
    billTypeList.add("er_checkingpaybill");
  }

  /**
   * <h>获取发票数据任务</h>
   * <p>根据单据类型返回对应的发票数据</p>
   */
  private class BillTypeTask implements Callable<Tuple<RowMeta,List<Object[]>>>{
    private String billtype;
    private String filterInfoStr;
    public BillTypeTask(String billtype,String filterInfoStr){
      this.billtype = billtype;
      this.filterInfoStr = filterInfoStr;
    }
    @Override
    public Tuple<RowMeta,List<Object[]>>  call(){
      // Each task deserialises its own FilterInfo from the Base64 string, so no filter object is
      // shared between threads.
      FilterInfo filterInfo = (FilterInfo) SerializationUtils.deSerializeFromBase64(filterInfoStr);
      DataSet dataSet = getDataSet(billtype,filterInfo);
      RowMeta rowMeta = dataSet.getRowMeta();
      String[] fieldNames = rowMeta.getFieldNames();
      List<Object[]> rowLst = new ArrayList<>();
      // Every row is copied field by field in RowMeta order, so the result leaves the worker
      // thread as plain arrays rather than as the data set.
      for(Row row : dataSet){
        Object[] arr = new Object[fieldNames.length];
        int i = 0;
        for(String fieldName : fieldNames){
          arr[i] = row.get(fieldName);
          i++;
        }
        rowLst.add(arr);
      }
      return new Tuple(rowMeta,rowLst);
    }
  }


  @Override
  public DataSet query(ReportQueryParam queryParam, Object object) throws Throwable {
    DataSet dataSet = null;
    FilterInfo filterInfo = queryParam.getFilter();
    // 获取所选择的单据类型
    List<String> selectBillTypes = getSelBillType(filterInfo.getFilterItem("custombilltype"));
    Iterator<String> iterator = selectBillTypes.iterator();
    List<Future<Tuple<RowMeta,List<Object[]>>>> futureLst = Lists.newArrayListWithExpectedSize(8);
    String filterInfoStr = SerializationUtils.serializeToBase64(filterInfo);
    //执行子任务，获取单据类型对应的dataset
    while (iterator.hasNext()){
      String billtype = iterator.next();
      BillTypeTask task = new BillTypeTask(billtype,filterInfoStr);
      futureLst.add(THREAD_POOL.submit(task, RequestContext.get()));
    }
    for(Future<Tuple<RowMeta,List<Object[]>>> future : futureLst){
      // get blocks until that task ends and rethrows its failure, so one failing bill type fails
      // the whole query.
      Tuple<RowMeta, List<Object[]>> tuple = future.get();
      Algo algo = Algo.create(this.getClass().getName());
      // The rows are rebuilt with the task's own RowMeta before the union below merges them with
      // the other bill types.
      DataSetBuilder dataSetBuilder = algo.createDataSetBuilder(tuple.item1);
      for (Object[] row : tuple.item2) {
        dataSetBuilder.append(row);
      }
      DataSet ds = dataSetBuilder.build();
      dataSet = unionDataSet(dataSet, ds);
    }
    // If no bill type is selected, no task runs and null is returned instead of an empty data set.
    if(dataSet != null) {
      DataSet sumSet = getSumType(dataSet);
      DataSet union = dataSet
              .orderBy(new String[]{"invoiceDate desc"})
              .union(sumSet);
      return union;
    }
    return null;
  }



  /**
   * <h>获取数据求合计</h>
   */
  private DataSet getSumType(DataSet dataSet) {
    // The grouping works on a copy so that query can still sort and return the original data set.
    DataSet totakDataSet = dataSet.copy();
    //求合计
    totakDataSet = totakDataSet.groupBy(null)
            .sum("totalamount")
            .sum("taxamount_invoice")
            .sum("count")
            .sum("offsetamount")
            .min("currency")
            .finish();
    //求合计字段
    Field[] groupFields = totakDataSet.getRowMeta().getFields();
    Set<String> groupFieldsSet = new HashSet<>();
    // Aliases are upper-cased so that the membership check below does not depend on case.
    Stream.of(groupFields).forEach(record -> groupFieldsSet.add(record.getAlias().toUpperCase()));
    //全部字段
    Field[] reportAllFields = dataSet.getRowMeta().getFields();
    List<String> groupSelectFields = Lists.newArrayListWithExpectedSize(32);
    for (Field field : reportAllFields) {
      String fieldName = field.getAlias().toUpperCase();
      String emptyField = fieldName;
      //求合计字段集合中是否存在reportallfields
      if(!groupFieldsSet.contains(fieldName)&&!"currency".equals(fieldName)){
        //非合计字段等于null(currency不包括)
        emptyField = "null"+" as "+fieldName;
        if("invoicetype".equalsIgnoreCase(fieldName)){
          //合计行发票类型等于'999'
          emptyField = "'999'"+" as "+fieldName;
        }
        if("summarytype".equalsIgnoreCase(fieldName)){
          //合计字段合计标识等于1
          emptyField = String.format("cast(1 as %s) as %s", "integer",fieldName);
        }
      }
      groupSelectFields.add(emptyField);
    }
    //求合计字段集合等于非合计列表+合计字段
    totakDataSet = totakDataSet.select(groupSelectFields.toArray(new String[groupSelectFields.size()]));
    return totakDataSet;
  }

  /**
   * The first data set starts the chain while nothing has been merged yet.
   */
  private DataSet unionDataSet(DataSet dataSet, DataSet unionDataSet) {
    if (dataSet == null) {
      return unionDataSet;
    }
    return dataSet.union(unionDataSet);
  }

  protected DataSet getDataSet(String billType, FilterInfo filterInfo) {
    return InvoiceDataSetFactory.getInstance(billType,permOrgMap).getDataSet(filterInfo);
  }

  /**
   * <h>获取对应的报表所选中的单据类型</h>
   */
  private List<String> getSelBillType(FilterItemInfo filterItem) {
    // Without a bill type filter every type is queried, and the static list itself is returned.
    if (filterItem != null) {
      // With "<>", all listed types except the given value are used; for example, "<>
      // er_checkingpaybill" yields the other four.
      if ("<>".equals(filterItem.getCompareType())) {
        List<String> res = new ArrayList<>(billTypeList);
        res.remove(filterItem.getValue());
        return res;
      }else if(filterItem.getValue() instanceof String){
        List<String> retList = Lists.newArrayList();
        retList.add((String) filterItem.getValue());
        return retList;
      }
      return (List) filterItem.getValue();
    } else {
      return billTypeList;
    }
  }
}
