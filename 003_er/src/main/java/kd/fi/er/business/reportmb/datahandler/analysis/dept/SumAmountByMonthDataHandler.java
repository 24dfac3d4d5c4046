/*
 * Builds chart data for a department's spending over the last monthRange months ending at the
 * form's "bizdate". It returns a JSON object with month labels (xAxis), per-month totals (yAxis),
 * the count of distinct appliers, the count of distinct bill numbers, the overall total and the
 * average per applier. Rows from all tables are summed by 0-based calendar month with the year
 * ignored, so the same month in different years merges into one bucket. createMonthXAxis and
 * createYAxis use the same modular index, so each label lines up with its amount.
 */
package kd.fi.er.business.reportmb.datahandler.analysis.dept;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.fi.er.business.reportmb.context.AbstractReportContext;
import kd.fi.er.business.reportmb.context.DeptReimAnalysisContext;
import kd.fi.er.business.reportmb.core.FieldDO;
import kd.fi.er.business.reportmb.core.TableDO;
import kd.fi.er.business.reportmb.datahandler.IMBReportDataHandler;

import org.apache.curator.shaded.com.google.common.collect.Sets;

public class SumAmountByMonthDataHandler implements IMBReportDataHandler<JSONObject>{
	
	private Map<TableDO, List<Object[]>> data;
	
    public SumAmountByMonthDataHandler(Map<TableDO, List<Object[]>> data) {
    	this.data = data;
    }

    @Override
    public JSONObject doHandler(AbstractReportContext context) {
    	IFormView view = context.getView();
    	IDataModel model = view.getModel();
    	Object value = model.getValue("bizdate");
    	// endMonth is 0-based, with January as 0, because getMonth reads Calendar.MONTH.
    	int endMonth = getMonth((Date)value);
        /**
         * 返回{"xAxis":[],"yAxis":[]} 横坐标为月份，纵坐标为金额合计
         */
        Set<Long> applierSet;//发起人员 去重后
        Set<String> billSet;//全部单据号
        Integer monthRange = ((DeptReimAnalysisContext)context).getMonthrange();
       
        JSONObject json = new JSONObject();
        //横坐标
        json.put("xAxis", this.createMonthXAxis(endMonth,monthRange));
        
        // Keys are 0 to 11, so subtraction in the comparator cannot overflow.
        Map<Integer,Map<String,BigDecimal>> groupMap = Maps.newTreeMap((k1,k2) -> k1 - k2);
        applierSet = Sets.newHashSetWithExpectedSize(16);
        billSet = Sets.newHashSetWithExpectedSize(32);
        for(Map.Entry<TableDO, List<Object[]>> entry : data.entrySet()) {
        	
        	List<Object[]> rows = entry.getValue();
        	TableDO tableDO = entry.getKey();
        	
        	List<FieldDO> sumFields = tableDO.getSumField();
        	// Only the first configured sum field is totalled, so each month map holds at most one
        	// entry.
        	FieldDO sumField = sumFields.get(0);
        	Integer bizDateIndex = tableDO.getFieldIndex(FieldDO.dateField.getAlias());
        	
        	for(Object[] row : rows) {
        		
        		int month = this.getMonth((Date)row[bizDateIndex]);
        		Map<String, BigDecimal> map = groupMap.get(month);
        		if(map == null) {
        			map = Maps.newHashMapWithExpectedSize(sumFields.size());
        			groupMap.put(month, map);
        		}
        		BigDecimal decimal = map.get(sumField.getAlias());
        		if(decimal == null) {
        			decimal = BigDecimal.ZERO;
        		}
        		Object amount = row[tableDO.getFieldIndex(sumField.getAlias())];
        		decimal = decimal.add(amount == null ? BigDecimal.ZERO : (BigDecimal)amount);
        		map.put(sumField.getAlias(), decimal);
        		
        		Object applier = row[tableDO.getFieldIndex(FieldDO.applierField.getAlias())];
        		if(applier != null) {
        			// Appliers are parsed to Long from their string form, and the set removes
        			// duplicates, so one person with several bills counts once.
        			applierSet.add(Long.valueOf(applier.toString()));
        		}
        		Object billno = row[tableDO.getFieldIndex(FieldDO.billnoField.getAlias())];
        		if(billno != null) {
        			billSet.add((String)billno);
        		}
        	}
        }
        
        BigDecimal[] createYAxis = this.createYAxis(groupMap,monthRange,endMonth);
        
        //发起人数
        int applierCount = applierSet.size();
        //所有单据总金额
        BigDecimal totalAmt = getTotal(createYAxis);
        
        json.put("yAxis", createYAxis);
        json.put("appliercount", applierCount);
        json.put("billcount", billSet.size());
        json.put("totalamt", totalAmt);
        //人均
        json.put("adv", applierCount == 0 ? BigDecimal.ZERO : totalAmt.divide(new BigDecimal(applierCount), 2, RoundingMode.HALF_UP));
        
        return json;
    }

    private BigDecimal getTotal(BigDecimal[] createYAxis) {
    	BigDecimal totalamt = BigDecimal.ZERO;
        for(BigDecimal amount : createYAxis) {
        	totalamt = totalamt.add(amount);
        }
        return totalamt;
    }

	/**
	 * Slot i holds month (endMonth - monthRange + 13 + i) % 12. For example, endMonth 1 (February)
	 * with monthRange 3 reads months 11, 0 and 1, that is December, January and February. Missing
	 * months become zero. The first map entry is the only one, because a single sum field is
	 * stored.
	 */
	private BigDecimal[] createYAxis(
			Map<Integer, Map<String, BigDecimal>> groupMap,int monthRange, int endMonth) {
		
		BigDecimal[] values = new BigDecimal[monthRange];
		BigDecimal totalAmt = BigDecimal.ZERO;
		for(int i = 0;i < monthRange;i++) {
			Map<String, BigDecimal> map = groupMap.get( (endMonth-monthRange + 12 + 1 + i) % 12);//+12 处理跨年的月份
			if(map == null || map.isEmpty()) {
				values[i] = BigDecimal.ZERO;
				
			}else {
				values[i] = map.entrySet().iterator().next().getValue();
			}
			totalAmt = totalAmt.add(values[i]);
		}
		
		return values;
	}

    private static String[] monthStr = new String[] { "1月", "2月", "3月", "4月", "5月", "6月", "7月", "8月", "9月",
        "10月", "11月", "12月" };
    /**
     * Uses the same index as createYAxis after the increment. For example, month 1 with range 3
     * becomes 2, and the indices (2 - 3 + 12 + i) % 12 give "12月", "1月", "2月".
     */
    private String[] createMonthXAxis(int month,int monthRange) {
        //以结束月份为最后一项，向前取 monthRange 个月
        String[] xAxis = new String[monthRange];
        
        month++;
        for (int i = 0; i < monthRange; i++) {
        	xAxis[i] = monthStr[(month+i-monthRange + 12)%12];
        }

        return xAxis;
    }
    
    /**
     * Calendar.getInstance uses the default time zone, so a date near a month boundary follows
     * that zone.
     */
    private int getMonth(Date date) {
    	Calendar instance = Calendar.getInstance();
        instance.setTime(date);
    	return instance.get(Calendar.MONTH);
    }
    
}
