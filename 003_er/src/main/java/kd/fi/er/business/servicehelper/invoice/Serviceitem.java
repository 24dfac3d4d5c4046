/*
 * Defines five fixed expense items, each pairing a localized display name with an uppercase code,
 * and getItem resolves a code back to its item. The display names are loaded once, when the
 * constants are built during class initialization.
 */
package kd.fi.er.business.servicehelper.invoice;

import kd.bos.dataentity.resource.ResManager;

/**
	 * @Description:封装纳税登记号配置中的费用项目
	 */
	public class Serviceitem{
		public static final Serviceitem INSURANCE = new Serviceitem(getNameSafeFee(),"INSURANCE");
		public static final Serviceitem SERVICE = new Serviceitem(getNameServiceFee(),"SERVICE");
		public static final Serviceitem TICKET = new Serviceitem(getNameTicketPrice(),"TICKET");
		public static final Serviceitem ITINERARY = new Serviceitem(getNamePlane(),"ITINERARY");
		public static final Serviceitem TICKREFUND = new Serviceitem(getNamePlaneRefund(),"TICKREFUND");
		
		private  String name;
		private String value;
		/**
		 * The constructor is private, so the five constants are the only items, and getItem hands
		 * back those same instances.
		 */
		private Serviceitem(String name,String value) {
			this.name = name;
			this.value = value;
		}
		public String getName() {
			return this.name;
		}
		
		public String getValue() {
			return value;
		}

		/**
		 * Compares value against each code in turn. Matching is exact and case-sensitive, so
		 * "ticket", an unknown code or a null value all return null rather than an item.
		 */
		public  static final  Serviceitem getItem(String value) {
			if(INSURANCE.value.equals(value))
				return INSURANCE;
			else if (SERVICE.value.equals(value))
				return SERVICE;
			else if(TICKET.value.equals(value))
				return TICKET;
			else if(ITINERARY.value.equals(value))
				return ITINERARY;
			else if (TICKREFUND.value.equals(value))
				return  TICKREFUND;
			else
				return null;
		}
		
		private static String getNameSafeFee() {
			return  ResManager.loadKDString("保险费", "Serviceitem_0", "fi-er-business",new Object[0]);
	   }
		private static String getNameServiceFee() {
			return ResManager.loadKDString("服务费", "Serviceitem_1", "fi-er-business",new Object[0]);
	   }
		private static String getNameTicketPrice() {
			return ResManager.loadKDString("票价", "Serviceitem_2", "fi-er-business", new Object[0]);
	   }
		private static String getNamePlane() {
				return ResManager.loadKDString("机票行程单", "Serviceitem_3", "fi-er-business",new Object[0]);
	   }
		private static String getNamePlaneRefund() {
			return ResManager.loadKDString("行程单-退票费", "Serviceitem_4", "fi-er-business",new Object[0]);
	   }
	}
