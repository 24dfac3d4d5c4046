/*
 * Sums each table's configured sum fields for each distinct value of each of its group fields, and
 * merges all tables into one nested map: group-field alias, then the group value's string form,
 * then sum-field alias to total. doHandler loops over the tables. The four-argument groupByField
 * loops over rows and group fields, the five-argument overload finds or creates the buckets, and
 * sumAmount adds one value. Each row is fed to every group field, so its amounts are counted once
 * per group field. Tables that share aliases add into the same buckets.
 */
package kd.fi.er.business.reportmb.datahandler.analysis.dept;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.fi.er.business.reportmb.context.AbstractReportContext;
import kd.fi.er.business.reportmb.core.FieldDO;
import kd.fi.er.business.reportmb.core.TableDO;
import kd.fi.er.business.reportmb.datahandler.IMBReportDataHandler;

public class Group2ListHandler implements IMBReportDataHandler<Map<String,Map<String,Map<String,BigDecimal>>>>{
	
	private Map<TableDO, List<Object[]>> data;
	
    public Group2ListHandler(Map<TableDO, List<Object[]>> data) {
    	this.data = data;
    }

    @Override
    public Map<String,Map<String,Map<String,BigDecimal>>> doHandler(AbstractReportContext context) {
    	
    	Map<String,Map<String,Map<String,BigDecimal>>> groupMap = Maps.newHashMapWithExpectedSize(8);
        //按账表逐个分组汇总
        for(Map.Entry<TableDO, List<Object[]>> entry : data.entrySet()) {
            
        	List<Object[]> rows = entry.getValue();
        	TableDO tableDO = entry.getKey();
        	
        	this.groupByField(tableDO,rows,groupMap);
        }
        
        return groupMap;
    }

    private void groupByField(TableDO tableDO,List<Object[]> rows,
            Map<String,Map<String,Map<String,BigDecimal>>> groupMap){
        //按每个分组字段分别汇总各汇总字段
    	List<FieldDO> sumFields = tableDO.getSumField();
    	List<FieldDO> groupFields = tableDO.getGroupField();
    	
    	for(Object[] row : rows){
    		groupFields.forEach(groupf ->{
    			
    			this.groupByField(tableDO,groupMap,sumFields,row,groupf);
        	});
    	}
    }
    
    private void groupByField(TableDO tableDO,
    		Map<String,Map<String,Map<String,BigDecimal>>> groupMap,List<FieldDO> sumFields,Object[] row,FieldDO groupf) {
    	
		Map<String,Map<String,BigDecimal>> map = groupMap.get(groupf.getAlias());
		if(map == null) {
			// A TreeMap keeps the group values ordered by their string form.
			map = Maps.newTreeMap();
			groupMap.put(groupf.getAlias(), map);
		}
		Object groupElement = row[tableDO.getFieldIndex(groupf.getAlias())];
		// Objects.toString turns a null group value into "null", so such rows collect under that
		// key instead of failing.
		String groupElementStr = Objects.toString(groupElement);
		
		Map<String, BigDecimal> sumMap = map.get(groupElementStr);
		if(sumMap == null) {
			sumMap = Maps.newHashMapWithExpectedSize(sumFields.size());
			map.put(groupElementStr, sumMap);
		}
		
		for(FieldDO sumf : sumFields) {
			this.sumAmount(tableDO, row, sumMap, sumf);
        }
		
    }

	/**
	 * Treats a null amount as zero. The first amount seen for an alias seeds the total, and later
	 * ones are added to it.
	 */
	private void sumAmount(TableDO tableDO, Object[] row, Map<String, BigDecimal> sumMap, FieldDO sumf){
		BigDecimal decimal = (BigDecimal)row[tableDO.getFieldIndex(sumf.getAlias())];
		decimal = decimal == null ? BigDecimal.ZERO : decimal;
		BigDecimal sumDecimal = sumMap.get(sumf.getAlias());
		if(sumDecimal == null) {
			sumDecimal = decimal;
		}else{
			sumDecimal = sumDecimal.add(decimal);
		}
		sumMap.put(sumf.getAlias(), sumDecimal);
	}
    
    
}
