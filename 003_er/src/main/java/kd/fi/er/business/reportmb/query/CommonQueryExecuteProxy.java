/*
 * Wraps another query executor, returns its results unchanged and logs them table by table first.
 * For each table in the context it writes the name, the filters, a header of field aliases and
 * every row, with values separated by two tabs. It then splits the text into 5000-character pieces
 * for the logger. The context is always taken from the wrapped executor.
 */
package kd.fi.er.business.reportmb.query;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.reportmb.context.AbstractReportContext;
import kd.fi.er.business.reportmb.core.FieldDO;
import kd.fi.er.business.reportmb.core.TableDO;

public class CommonQueryExecuteProxy implements IRptQueryExecute {
	
	private static Log logger = LogFactory.getLog(CommonQueryExecuteProxy.class);

    private IRptQueryExecute rptQueryExecute = null;

    public CommonQueryExecuteProxy(IRptQueryExecute rptQueryExecute){
        this.rptQueryExecute = rptQueryExecute;
    }

    @Override
    public Map<TableDO, List<Object[]>> doExecute() {
        Map<TableDO, List<Object[]>> resultMap = rptQueryExecute.doExecute();
        printLog(resultMap);
        return resultMap;
    }

    @Override
    public AbstractReportContext getContext() {
        return rptQueryExecute.getContext();
    }

    private void printLog(Map<TableDO, List<Object[]>> resultMap) {
    	AbstractReportContext context = this.getContext();
        List<TableDO> tables = context.getTables();
        StringBuilder sb = new StringBuilder();
        tables.stream().forEach(table -> {
            List<QFilter> qFilters = table.getQFilters();
            // Every context table needs an entry in the result map, or the row loop fails on null.
            // The wrapped CommonQueryExecute puts one entry per table or throws.
            List<Object[]> list = resultMap.get(table);
            List<FieldDO> fields = table.getFields();
            sb.append("table:[").append(table.getTableName()).append("],filters:[").append(qFilters.toString()).append(System.lineSeparator());
            // The same two-tab separator follows every header alias and every value.
            String aliasAppend = "\t\t";
            for(FieldDO field : fields){
                sb.append(field.getAlias()).append(aliasAppend);
            }
            sb.append(System.lineSeparator());
            for(Object[] row : list){
                for(Object val : row){
                    sb.append(val).append(aliasAppend);
                }
                sb.append(System.lineSeparator());
            }
            sb.append("=============================").append(System.lineSeparator());
        });
        
        writeLog(sb.toString());
    }

	// 按最大长度分段输出日志
	private void writeLog(String log) {
		int maxlength = 5000;
		int startIndex = 0;
		int endIndex = log.length() >= maxlength ? maxlength : log.length();
		// For 12000 characters this logs [0,5000), [5000,10000) and [10000,12000); an empty string
		// logs nothing.
		while(startIndex < log.length()){
			String substr = log.substring(startIndex, endIndex);
			logger.info(substr);
			startIndex = endIndex;
			endIndex += maxlength;
			endIndex = endIndex > log.length() ? log.length() : endIndex;
		}
	}
}
