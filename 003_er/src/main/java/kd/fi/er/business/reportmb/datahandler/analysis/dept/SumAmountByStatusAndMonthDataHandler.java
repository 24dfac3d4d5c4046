/*
 * Produces one entry per month for the monthRange months ending at the form's "bizdate". Each
 * entry gives the amount still in process, the amount done and their sum. doHandler reads the
 * comma-separated status lists "doneval" and "inprocessval" from the form and buckets each row by
 * its "yyyy-MM" string and by the status category from getGroupKey. createList then walks back
 * from the end month and fills months with no data with zeros. Only the first sum field of each
 * table is added up.
 */
package kd.fi.er.business.reportmb.datahandler.analysis.dept;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.fi.er.business.reportmb.context.AbstractReportContext;
import kd.fi.er.business.reportmb.context.DeptReimAnalysisContext;
import kd.fi.er.business.reportmb.core.FieldDO;
import kd.fi.er.business.reportmb.core.TableDO;
import kd.fi.er.business.reportmb.datahandler.IMBReportDataHandler;

import org.apache.commons.lang3.StringUtils;
import org.apache.curator.shaded.com.google.common.collect.Sets;

public class SumAmountByStatusAndMonthDataHandler implements IMBReportDataHandler<List<Map<String,Object>>>{
	
	private Map<TableDO, List<Object[]>> data;
	
    public SumAmountByStatusAndMonthDataHandler(Map<TableDO, List<Object[]>> data) {
    	this.data = data;
    }

    @Override
    public List<Map<String,Object>> doHandler(AbstractReportContext context) {
    	IFormView view = context.getView();
        IDataModel model = view.getModel();
        // getStatusSet throws KDBizException when a field is blank, so both status lists must be
        // filled before any row is read.
        Set<String> doneVal = getStatusSet((String)model.getValue("doneval"));
        Set<String> inprocessVal = getStatusSet((String)model.getValue("inprocessval"));

        Date enddate = (Date)model.getValue("bizdate");
    	
        Integer monthRange = ((DeptReimAnalysisContext)context).getMonthrange();
    	Map<String,Map<String,BigDecimal>> groupMap = Maps.newHashMapWithExpectedSize(monthRange);
    	
    	for(Map.Entry<TableDO, List<Object[]>> entry : data.entrySet()) {
        	
        	List<Object[]> rows = entry.getValue();
        	TableDO tableDO = entry.getKey();
        	
        	List<FieldDO> sumFields = tableDO.getSumField();
        	FieldDO sumField = sumFields.get(0);

        	Integer bizDateIndex = tableDO.getFieldIndex(FieldDO.dateField.getAlias());
        	
        	for(Object[] row : rows) {
        		
        		// The key format must match the one createList looks up, or the month's amounts
        		// would never be found.
        		String dateFormat = this.getDateStr((Date)row[bizDateIndex]);
        		Map<String, BigDecimal> map = groupMap.get(dateFormat);
        		if(map == null) {
        			map = Maps.newHashMapWithExpectedSize(sumFields.size());
        			groupMap.put(dateFormat, map);
        		}
        		String billstatus = (String)row[tableDO.getFieldIndex(FieldDO.billStatusField.getAlias())];
        		// Statuses that fall in neither set get a null key. Their amounts collect under
        		// null in the HashMap, which createList never reads, so they drop out of the
        		// result.
        		String groupKey = getGroupKey(billstatus, doneVal, inprocessVal,row,tableDO);//组合key
        		BigDecimal decimal = map.get(groupKey);
        		if(decimal == null) {
        			decimal = BigDecimal.ZERO;
        		}
        		Object amount = row[tableDO.getFieldIndex(sumField.getAlias())];
        		decimal = decimal.add(amount == null ? BigDecimal.ZERO : (BigDecimal)amount);
        		map.put(groupKey, decimal);
        	}
        }
        
        List<Map<String,Object>> list = createList(groupMap,enddate,monthRange);
        return list;
        
       
    }
    
    /**
     * Values are kept exactly as split, without trimming, so "A, B" yields " B", which only
     * matches a status that includes the space.
     */
    private Set<String> getStatusSet(String value){
    	if(StringUtils.isNotBlank(value)) {
    		return Sets.newHashSet(value.split(","));
    	} else {
    		throw new KDBizException("status is empty");
    	}
    }

    /**
     * i = 0 is the end month, so the list is ordered newest first.
     */
    private List<Map<String,Object>> createList(Map<String, Map<String, BigDecimal>> groupMap, Date enddate, Integer monthRange) {

        List<Map<String, Object>> list = Lists.newArrayListWithExpectedSize(monthRange);

        for(int i = 0;i < monthRange;i++){
            String bizDateStr = this.getDateStr(enddate,i);
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(4);
            list.add(map);
            map.put("bizdate",bizDateStr);
            
            Map<String, BigDecimal> entryValue = groupMap.get(bizDateStr);
            
            BigDecimal inprocessVal = getValue(entryValue,"inprocessval");
            BigDecimal doneVal = getValue(entryValue,"doneval");
            
            //保留两位小数
            BigDecimal inprocessValformat = inprocessVal.setScale(2, RoundingMode.HALF_EVEN);
            map.put("inprocessval", inprocessValformat);
            BigDecimal doneValFormat = doneVal.setScale(2, RoundingMode.HALF_EVEN);
            map.put("doneval", doneValFormat);
            map.put("totalamt", inprocessValformat.add(doneValFormat));
        }
        return list;
        
    }

    /**
     * Returns zero when the month has no map or the category has no amount.
     */
    private BigDecimal getValue(Map<String, BigDecimal> entryValue,String key) {
    	if(entryValue != null) {
        	BigDecimal bigDecimal = entryValue.get(key);
        	if(bigDecimal != null) {
        		return bigDecimal;
        	}
        }
    	return BigDecimal.ZERO;
    	
	}

	private String getDateStr(Date date,int preMonth){
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        if(preMonth!=0){
            instance.add(Calendar.MONTH, 0-preMonth);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        return sdf.format(instance.getTime());
    }
    
    /**
     * Status "E" is matched case-insensitively and checked before the sets. A positive encashed
     * amount counts as in process, and zero or less counts as done. Other statuses are matched
     * case-sensitively, and "doneval" wins when a status appears in both sets.
     */
    private String getGroupKey(String billstatus, Set<String> doneVal, Set<String> inprocessVal, Object[] row,
			TableDO tableDO) {
    	if("E".equalsIgnoreCase(billstatus)) {
    		BigDecimal encashedAmt = (BigDecimal)row[tableDO.getFieldIndex(FieldDO.encashedAmtField.getAlias())];
    		if(BigDecimal.ZERO.compareTo(encashedAmt) < 0) {
    			return "inprocessval";
    		}else {
    			return "doneval";
    		}
    	}else {
    		if(doneVal.contains(billstatus)) {
    			return "doneval";
    		}else if(inprocessVal.contains(billstatus)) {
    			return "inprocessval";
    		}else {
    			return null;
    		}
    	}
    	
	}

	/**
	 * Formats the row's own month with no shift.
	 */
	private String getDateStr(Date date) {
    	return this.getDateStr(date,0);
    }
    
}
