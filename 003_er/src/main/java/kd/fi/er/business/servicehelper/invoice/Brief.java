/*
 * Defines a fixed set of Brief constants, each pairing a localized invoice-kind name with a
 * localized business-type name and a string code, and resolves codes by scanning those constants
 * through reflection. getValueByInvoiceSetting turns an invoice-kind code into its name via
 * InvoiceType, turns a brief code into its name, then finds the constant that matches both names
 * and returns its code. Every lookup compares loaded text rather than codes. The invoice names
 * loaded here and in InvoiceType therefore have to come out as identical strings for any match to
 * succeed.
 */
package kd.fi.er.business.servicehelper.invoice;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
	 * @Description:纳税人识别号配置的节点,业务类型
	 */
	public class Brief{
		private static final Log logger = LogFactory.getLog(Brief.class);
		/**
		 * The codes "0" to "11" are all distinct, but names repeat. The plane fee name appears
		 * with the tax invoice (code "1") and with the itinerary (code "11"), so the invoice name
		 * is what tells such constants apart.
		 */
		public static final Brief brief0 = new  Brief(getTaxInvoice(),getBriefNamePlaneHotelFee(),"0");
		public static final Brief brief1 = new  Brief(getTaxInvoice(),getBriefNamePlaneFee(),"1");
		public static final Brief brief2 = new  Brief(getTaxInvoice(),getBriefNameRefurndFee(),"2");
		public static final Brief brief3 = new  Brief(getTaxInvoice(),getBriefNameProxyServiceFee(),"3");
		public static final Brief brief4 = new  Brief(getTaxInvoice(),getBriefNamePlaneSignFee(),"4");
		public static final Brief brief5 = new  Brief(getTaxInvoice(),getBriefNamePlaneCarFee(),"5");
		public static final Brief brief6 = new  Brief(getTaxInvoice(),getBriefNameTripServiceFee(),"6");
		public static final Brief brief7 = new  Brief(getSpecialInvoice(),getBriefNameTripServiceFee(),"7");
		public static final Brief brief8 = new  Brief(getSpecialInvoice(),getBriefNameProxyServiceFee(),"8");
		public static final Brief brief9 = new  Brief(getSpecialInvoice(),getBriefNameProxyHotelFee(),"9");
		public static final Brief brief10 = new  Brief(getTaxInvoice(),getBriefNameSafeFee(),"10");
		public static final Brief brief11 = new  Brief(getItinerarylInvoice(),getBriefNamePlaneFee(),"11");
		
		
		
		private  String invoiceName;
		//brief,业务类型的名称
		private String briefName;
		private String value;
		/**
		 * @Description:封装节点类
		 * @param invoiceName
		 * @param briefName
		 * @param value
		 */
		private Brief(String invoiceName, String briefName,String value) {
			this.invoiceName = invoiceName;
			this.briefName = briefName;			
			this.value = value;
		}
		/**
		 * @Description:根据发票种类和业务类型的值获取
		 * @param invocieTypeValue
		 * @param briefValue
		 * @return 业务类型的value值,找不到时为null
		 */
		public static String getValueByInvoiceSetting(String invocieTypeValue,String briefValue){
			// Example: ("3", "1") gives the itinerary name and the plane fee name, which together
			// match brief11, so "11" is returned. An unknown invoice code gives a null name; the
			// comparison that follows then throws inside the try of the called method, is logged,
			// and the result is null.
			return getValueByInvoiceNameAndBriefName(InvoiceType.getInvoiceTypeNameByValue(invocieTypeValue), getBriefNameByValue(briefValue));
		}
		
		private static String getBriefNameByValue(String value) {
			try {
				// getFields lists only public fields, and logger is private, so the scan covers
				// just the brief constants. The first constant whose code equals value supplies
				// the name. A null value throws inside the try and ends as a logged null.
				Field[] fields = Brief.class.getFields();
				Method getBriefName = Brief.class.getMethod("getBriefName");
				Method getValue = Brief.class.getMethod("getValue");
				for(Field field:fields){
					Object breif =field.get(null);
					if(value.equals(getValue.invoke(breif))){
						return (String)getBriefName.invoke(breif);
					}
				}
			}catch(Exception e) {
				logger.error(e);	
				return null;
			}
			return null;
		};
		/**
		 * @Description:根据发票种类和业务类型的名称获取
		 * @param invoiceName
		 * @param briefName
		 * @return 业务类型的value值,找不到时为null
		 */
		public static String getValueByInvoiceNameAndBriefName(String invoiceName,String briefName)  {
			try {
				Field[] fields = Brief.class.getFields();
				Method getInvocieName = Brief.class.getMethod("getInvoiceName");
				Method getBriefName = Brief.class.getMethod("getBriefName");
				Method getValue = Brief.class.getMethod("getValue");	
				for(Field field:fields){
					Object breif =field.get(null);
					// Both names must be equal strings. Because they are loaded text, a constant
					// matches only when its resource entry loads the same string the caller passed
					// in.
					if(invoiceName.equals(getInvocieName.invoke(breif))&&
							briefName.equals(getBriefName.invoke(breif))) {
						return (String)getValue.invoke(breif);
					}
				}
			}catch(Exception e) {
				logger.error(e);		
				return null;
			}
			return null;
		}
		
		public String getInvoiceName() {
			return this.invoiceName;
		}
		public String getBriefName() {
			return this.briefName;
		}

		
		public String getValue() {
			return value;
		}
		
		
		 private static String getTaxInvoice() {
		 	   		  // Each name is loaded once, while the constants are built during class
		 	   		  // initialization. The stored text is whatever ResManager returned at that
		 	   		  // moment.
		 	   		  return ResManager.loadKDString("增值税普通发票", "Brief_9", "fi-er-business",new Object[0]);
		   }	  
		   private static String getSpecialInvoice() {
		 	   		  return ResManager.loadKDString("增值税专用发票", "Brief_10", "fi-er-business",new Object[0]);		   }	  
		   private static String getItinerarylInvoice() {
		 	   		  return ResManager.loadKDString("机票行程单", "Brief_11", "fi-er-business",new Object[0]);
		   }	  
		   
		   private static String getBriefNamePlaneFee() {
		 	  return ResManager.loadKDString("机票费", "Brief_1", "fi-er-business",new Object[0]);
		   }	  
		   private static String getBriefNamePlaneHotelFee() {
		 	  return ResManager.loadKDString("机票住宿费", "Brief_0", "fi-er-business",new Object[0]);
		   }
		   private static String getBriefNamePlaneSignFee() {
		 	  return ResManager.loadKDString("机票签证费", "Brief_4", "fi-er-business",new Object[0]);
		   }
		   private static String getBriefNamePlaneCarFee() {
		 	     return ResManager.loadKDString("机票用车费", "Brief_5", "fi-er-business",new Object[0]);
		   }	   
		   private static String getBriefNameRefurndFee() {
				  return ResManager.loadKDString("退票费", "Brief_2", "fi-er-business",new Object[0]);

		   }	    
		   private static String getBriefNameProxyServiceFee() {
				  return ResManager.loadKDString("代理服务费", "Brief_3", "fi-er-business",new Object[0]);
		   }
		   private static String getBriefNameProxyHotelFee() {
				  return ResManager.loadKDString("代订住宿费", "Brief_7", "fi-er-business",new Object[0]);
		   }
		   private static String getBriefNameTripServiceFee() {
		 	  return ResManager.loadKDString("商旅服务费", "Brief_6", "fi-er-business",new Object[0]);
		   }
		   private static String getBriefNameSafeFee() {
		 	  return ResManager.loadKDString("保险费", "Brief_8", "fi-er-business",new Object[0]);
		   }
		
	}
