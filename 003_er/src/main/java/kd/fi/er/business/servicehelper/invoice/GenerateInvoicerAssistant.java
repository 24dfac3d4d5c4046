/*
 * Reads the enabled invoice setting for one service provider and flattens each of its entry rows
 * into a string map that also carries the provider name.
 */
package kd.fi.er.business.servicehelper.invoice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class GenerateInvoicerAssistant {
	
	/**
	 * @Description:根据服务商查询已启用的票种配置
	 */
	public static List<Map<String,String>> getInvoiceSetting(String server,Object companyId){
		List<Map<String,String>> ret = new ArrayList<>();
		// Only a setting whose isp equals server and whose enable flag is "1" is loaded. When none
		// exists, the returned list is empty.
		QFilter[] filters = new QFilter[] {new QFilter("isp", "=", server).and(new QFilter("enable", "=", "1"))};
		DynamicObject invoiceSettingObject = BusinessDataServiceHelper.loadSingleFromCache("er_invoicesetting", filters);
		if(invoiceSettingObject!=null) {
			DynamicObjectCollection collection = invoiceSettingObject.getDynamicObjectCollection("entryentity");
			collection.stream().forEach(v->{
				Map<String,String> map = new HashMap<>();
				map.put("operationtype",v.getString("operationtype"));
				map.put("serviceitem",v.getString("serviceitem"));
				map.put("brief",v.getString("brief"));
				map.put("invoicetype",v.getString("invoicetype"));
				map.put("server",server);
				map.put("isdeductible",v.getString("isdeductible"));
				if(v.getBigDecimal("deductrate")!=null) {
					// The rate is stored as a percentage and scaled to a fraction here, so 6
					// becomes "0.06". When the rate is null, the deductrate key is left out of the
					// map.
					map.put("deductrate",v.getBigDecimal("deductrate").divide(new BigDecimal("100")).toString());
				}
				ret.add(map);
			});
		}
		return ret;
	}	

}
