/*
 * Holds four invoice-kind constants, each with a localized name, a type tag and a string code, and
 * maps a code back to its name by scanning those constants with reflection. Brief calls
 * getInvoiceTypeNameByValue to turn an invoice-kind code into the name that it then matches
 * against its own constants. The names are loaded once, when the constants are built.
 */
package kd.fi.er.business.servicehelper.invoice;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 发票种类
 *
 */
public class InvoiceType {
	private static Log logger = LogFactory.getLog(InvoiceType.class);
	public static final InvoiceType type1 = new InvoiceType(getTaxInvoice(),Type.PRINTED,"0");
	public static final InvoiceType type2 = new InvoiceType(getSpecialInvoice(),Type.PRINTED,"1");
	/**
	 * Codes "0" and "2" share the tax invoice name, so both resolve to the same name in Brief's
	 * lookups.
	 */
	public static final InvoiceType type3 = new InvoiceType(getTaxInvoice(),Type.PRINTED,"2");
	public static final InvoiceType type4 = new InvoiceType(getItinerarylInvoice(),Type.PRINTED,"3");
	private String name;
	private String type;
	private String value;
	
	public String getName() {
		return name;
	}
	public String getValue() {
		return value;
	}
	public String getType() {
		return type;
	}
	
	
	
	
	private  InvoiceType(String name, String type, String value) {
		super();
		this.name = name;
		this.type = type;
		this.value = value;
	}
	
	/**
	 * @Description:根据发票种类的value获取发票种类的名称
	 * @param value
	 * @return 发票种类的名称,找不到时为null
	 */
	static String getInvoiceTypeNameByValue(String value)  {
		try {
			// Only public fields are returned, so the private logger is not scanned, and the first
			// constant whose code equals value supplies the name. An unknown code gives null. A
			// null value throws inside the try, is logged, and also yields null.
			Field[] fields  = InvoiceType.class.getFields();
			Method getValue = InvoiceType.class.getMethod("getValue");
			Method getName = InvoiceType.class.getMethod("getName");
			for(Field field:fields){
				Object invcoieType = field.get(null);
				if(value.equals(getValue.invoke(invcoieType))){
					 return (String)getName.invoke(invcoieType);
				};
			}
		}catch(Exception e) {
			logger.error(e);	
			  return null;
		}
		return null;
	}

	private static class Type {
		public static final String PRINTED="printed";
		public static final String ELECTRONIC="printed";
	}
	private static String getTaxInvoice() {
		return ResManager.loadKDString("增值税普通发票", "InvoiceType_0", "fi-er-business",new Object[0]);

	}
	private static String getSpecialInvoice() {
		return  ResManager.loadKDString("增值税专用发票", "InvoiceType_1", "fi-er-business",new Object[0]);

	}
	private static String getItinerarylInvoice() {
		return ResManager.loadKDString("机票行程单", "InvoiceType_2", "fi-er-business",new Object[0]);

	}
	
	
}
