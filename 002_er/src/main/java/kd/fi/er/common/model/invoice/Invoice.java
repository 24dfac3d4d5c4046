/*
 * Builds an invoice view from a bill object. Head key/value rows become a string map and a typed
 * InvoiceOCRVO, and item rows are merged into one comma-joined string per key.
 */
package kd.fi.er.common.model.invoice;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;

/**
 * 发票参数
 *
 */
public class Invoice {
	private String billid;//全局流水号
	private String serialNo;//发票序号
	private InvoiceOCRVO invoiceVO;
	
	private Map<String, String> invoiceMap;
	private Map<String, String> invoiceItemMap;
	
	
	public Invoice(DynamicObject bill){
		this.billid = bill.getString("billid");
		// Head rows come from entrykeyvalue and item rows from entryentity; initMap consumes both.
		DynamicObjectCollection invoiceColl = bill.getDynamicObjectCollection("entrykeyvalue");
		DynamicObjectCollection invoiceItemColl = bill.getDynamicObjectCollection("entryentity");
		initMap(invoiceColl,invoiceItemColl);
	}
	private void initMap(DynamicObjectCollection invoiceColl,DynamicObjectCollection invoiceItemColl){
		invoiceMap = new HashMap<>(invoiceColl.size());
		for (DynamicObject invoice : invoiceColl) {
			invoiceMap.put(invoice.getString("invoicekey"),invoice.getString("invoicevalue"));
		}
		// Round-trips the map through JSON so that fastjson fills the InvoiceOCRVO properties
		// whose names match the invoicekey values.
		String invoiceJson = JSON.toJSONString(invoiceMap);
		invoiceVO = JSON.parseObject(invoiceJson,InvoiceOCRVO.class);
		
		// With no item rows, invoiceItemMap stays null rather than empty.
		if (invoiceItemColl.size() > 0) {
			// key->value,value1,value2,value3
			invoiceItemMap = new HashMap<>(invoiceItemColl.size());
			for (DynamicObject invoice : invoiceItemColl) {
				String key = invoice.getString("invoiceentrykey");
				String value = invoiceItemMap.get(key);
				String entryValue = invoice.getString("invoiceentryvalue");
				if (entryValue != null) {
					// Percent signs are stripped and a bare "0" becomes empty. For example, "13%"
					// is stored as "13" and "0%" as an empty entry.
					if (entryValue.indexOf("%") != -1) {
						entryValue = entryValue.replace("%", "");
					}
					if (entryValue.equals("0")) {
						entryValue = "";
					}
				}
				// The first row for a key starts a new list, even when its value is empty, so
				// "0","6" yields ",6".
				if (!invoiceItemMap.containsKey(key)) {
					value = entryValue;
				} else {
					// A null value in the first row of a key is joined as the text "null", so a
					// null row followed by "6" gives "null,6".
					value = value + "," + entryValue;
				}

				invoiceItemMap.put(key, value);
			}
		}

		// serialNo is null when no head row has the key serialNo.
		this.serialNo = invoiceMap.get("serialNo");
	}

	public String getBillid() {
		return billid;
	}

	public void setBillid(String billid) {
		this.billid = billid;
	}
	

	public String getSerialNo() {
		return serialNo;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public Map<String, String> getInvoiceMap() {
		return invoiceMap;
	}

	public void setInvoiceMap(Map<String, String> invoiceMap) {
		this.invoiceMap = invoiceMap;
	}

	public Map<String, String> getInvoiceItemMap() {
		return invoiceItemMap;
	}

	public void setInvoiceItemMap(Map<String, String> invoiceItemMap) {
		this.invoiceItemMap = invoiceItemMap;
	}

	public InvoiceOCRVO getInvoiceVO() {
		return invoiceVO;
	}

	public void setInvoiceVO(InvoiceOCRVO invoiceVO) {
		this.invoiceVO = invoiceVO;
	}
}
