/*
 * Runs one data set query per table in the report context, using each table's name, select list
 * and filters, and copies every result row into a plain Object array. The arrays keep the row meta
 * column order, which the data handlers address through TableDO field indexes. Results come back
 * in a map keyed by TableDO, with one entry per table.
 */
package kd.fi.er.business.reportmb.query;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.reportmb.context.AbstractReportContext;
import kd.fi.er.business.reportmb.core.TableDO;

import org.apache.curator.shaded.com.google.common.collect.Lists;

public class CommonQueryExecute implements IRptQueryExecute {

    /**
     * Supplies the tables to query and is handed back through getContext.
     */
    private AbstractReportContext context;

    public CommonQueryExecute(AbstractReportContext context) {
        this.context = context;
    }

    @Override
    public AbstractReportContext getContext(){
        return this.context;
    }

    @Override
    public Map<TableDO, List<Object[]>> doExecute() {
        List<TableDO> tables = context.getTables();
        Map<TableDO, List<Object[]>> map = Maps.newHashMapWithExpectedSize(tables.size());
        tables.stream().forEach(table -> {
            // try-with-resources closes the data set even when reading fails.
            try(DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), 
                                                                  table.getTableName(), 
                                                                  table.getSelectSQL(),
                                                                  table.getQFilters().toArray(new QFilter[0]),
                                                                  null);) {
                List<Object[]> list = Lists.newLinkedList();
                RowMeta rowMeta = dataSet.getRowMeta();
                while(dataSet.hasNext()){
                    Row row = dataSet.next();
                    Object[] result = new Object[rowMeta.getFieldCount()];
                    Field[] fields = rowMeta.getFields();
                    // Values are copied by position, so index i matches the i-th field of the row
                    // meta.
                    for(int i = 0; i < fields.length; i++){
                        result[i] = row.get(i);
                    }
                    list.add(result);
                }
                map.put(table, list);
            } catch (Exception e) {
                // Any failure aborts the whole run. It is wrapped with the table name as the error
                // code and the cause's message.
                throw new KDException(e,new ErrorCode(table.getTableName(),e.getMessage()));
            }
            return;
        });
        return map;
    }
}
