/*
 * Static checks on form events and list selections.
 */
package kd.fi.er.formplugin.util;

import java.util.EventObject;
import java.util.Map;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.mvc.bill.BillView;

/**
 * @desc 获取各种图标操作的 统一入口
 */
public class FormOperateUtil {

	/**
	 * 复制操作
	 */
	 public static boolean isCopy(EventObject e){
		 boolean result = false;
	        Object souce = e.getSource();
	        if(souce instanceof BillView){

	        }
			return result;
	 }

	public static boolean isCopyOperate(EventObject e) {
		boolean result = false;
		Object source = e.getSource();
		if (source instanceof BillView) {
			Map<String,Object> customParams = ((BillView) source).getFormShowParameter().getCustomParams();
			// The result is true only when the opening form's custom parameters hold "iscopy" and
			// its text parses as true, ignoring case; a missing map or key gives false.
			if (customParams == null || customParams.get("iscopy") == null) { return result;}
			Object isCopy = customParams.get("iscopy");
			if (isCopy != null && Boolean.parseBoolean(isCopy.toString())) {
				result = true;
			}
		}
        return result;
	}

	/**
	 * 是否开启了多选
	 * @param rows
	 * @return
	 */
	public static boolean isMultiSelect(ListSelectedRowCollection rows){
		// Each row is compared only with its neighbour, so a single row, or rows that all share
		// one primary key, give false. Keys 5, 5, 7 give true at the second pair.
		if(rows.size() > 1){
			// 简单处理，只要有一行的主键不相等的
			for(int i=0;i<rows.size()-1;i++){
				ListSelectedRow curr = rows.get(i);
				ListSelectedRow next = rows.get(i + 1);
				if(!curr.getPrimaryKeyValue().equals(next.getPrimaryKeyValue())){
					return true;
				}
			}
		}

		return false;
	}
}
