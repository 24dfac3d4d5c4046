/*
 * Buckets raw report rows first by the "yyyy-MM" string of each row's date field, then by the bill
 * type of the table they came from, and keeps the rows themselves unchanged. The constructor
 * stores the table-to-rows map, and doHandler walks it once. The month range from the context only
 * sizes the outer map and filters nothing, so every row lands in some month bucket.
 */
package kd.fi.er.business.reportmb.datahandler.analysis.dept;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.fi.er.business.reportmb.context.AbstractReportContext;
import kd.fi.er.business.reportmb.context.DeptReimAnalysisContext;
import kd.fi.er.business.reportmb.core.FieldDO;
import kd.fi.er.business.reportmb.core.TableDO;
import kd.fi.er.business.reportmb.datahandler.IMBReportDataHandler;

public class Group2ListByMonthHandler implements IMBReportDataHandler<Map<String,Map<String,List<Object[]>>>>{
	
	private Map<TableDO, List<Object[]>> data;
	
    public Group2ListByMonthHandler(Map<TableDO, List<Object[]>> data) {
    	this.data = data;
    }

    @Override
    public Map<String,Map<String,List<Object[]>>> doHandler(AbstractReportContext context) {
    	
        Integer monthRange = ((DeptReimAnalysisContext)context).getMonthrange();
        Map<String, Map<String,List<Object[]>>> result = Maps.newHashMapWithExpectedSize(monthRange);

        for(Map.Entry<TableDO, List<Object[]>> entry : data.entrySet()) {
        	
        	List<Object[]> rows = entry.getValue();
        	TableDO tableDO = entry.getKey();
        	
        	// The date column is looked up once per table, because all rows of one table share the
        	// same column layout.
        	Integer bizDateIndex = tableDO.getFieldIndex(FieldDO.dateField.getAlias());
        	
        	for(Object[] row : rows) {
        		
        		String dateFormat = this.getDateStr((Date)row[bizDateIndex]);
        		// Rows from different tables that share a month land in the same inner map,
        		// separated by bill type.
        		Map<String,List<Object[]>> map = result.get(dateFormat);
        		if(map == null) {
        			map = Maps.newHashMapWithExpectedSize(4);
        			result.put(dateFormat, map);
        		}
        		List<Object[]> list = map.get(tableDO.getBillType());
        		if(list == null) {
        			list = Lists.newArrayListWithCapacity(16);
        			map.put(tableDO.getBillType(), list);
        		}
        		list.add(row);
        	}
        }
        
        return result;
    }

    /**
     * Moves the date back preMonth months, then formats it as year-month. For example, a March
     * date with preMonth 2 gives January of the same year, and a January date with preMonth 1
     * rolls back to December of the previous year.
     */
    private String getDateStr(Date date,int preMonth){
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        if(preMonth!=0){
            instance.add(Calendar.MONTH, 0-preMonth);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        return sdf.format(instance.getTime());
    }
    private String getDateStr(Date date) {
    	return this.getDateStr(date,0);
    }
    
}
