/*
 * Static entry points for the trip integration. User lookups go through the UserDao singleton,
 * either by timestamp or by a list of IDs. Single-bill lookups by primary key each create a new
 * DAO. The remaining save methods are deprecated stubs that throw KDBizException on every call.
 */
package kd.fi.er.business.trip.service;

import java.util.List;
import java.util.Set;

import kd.bos.exception.KDBizException;
import kd.fi.er.business.trip.dao.DailyVehiclebillDao;
import kd.fi.er.business.trip.dao.TripReqbillDao;
import kd.fi.er.business.trip.dao.UserDao;
import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.business.trip.model.AbstractOrderModel;
import kd.fi.er.business.trip.model.CheckingBillModel;
import kd.fi.er.business.trip.model.DailyVehicleBillModel;
import kd.fi.er.business.trip.model.InvoiceModel;
import kd.fi.er.business.trip.model.TripReqbillModel;
import kd.fi.er.business.trip.model.UserModel;

/**
 * <p>
 * 数据服务帮助类
 * </p>
 */
public class DataServiceHelper {

	public static Set<UserModel> getUsers(String timeStamp) {
		// Returns the DAO's set unchanged, with no filtering or copying here.
		Set<UserModel> userModelSet = UserDao.getInstance().getChargePeople(timeStamp);
		return userModelSet;
	}

	public static Set<UserModel> getUsers(List<Long> userID) {
		Set<UserModel> userModelSet = UserDao.getInstance().getPeopleInfoByID(userID);
		return userModelSet;
	}

	public static TripReqbillModel getTripReqbillByPk(Object pk) {
		// A new DAO is created on each call, so no state is shared between lookups.
		return new TripReqbillDao().getTripReqbillByPk(pk);
	}

	public static DailyVehicleBillModel getDailyvehiclebillByPk(Object pk) {
		return new DailyVehiclebillDao().getDailyvehiclebillByPk(pk);
	}

	/**
	 * @deprecated
	 * 保存商旅中心订单数据
	 */
	@Deprecated
	public static Object saveOrders(List<? extends AbstractOrderModel> orders) throws TripException {
        // Throws on every call regardless of its argument, so nothing is saved.
        throw new KDBizException("商旅集成,订单保存,此方法已废弃1");
	}

	/**
	 * @deprecated
	 * 保存商旅中心订单数据
	 */
	@Deprecated
	public static Object saveOrders(List<? extends AbstractOrderModel> orders, boolean checkType) throws TripException {
        // Each stub has its own message text, so a log shows which overload was called.
        throw new KDBizException("商旅集成,订单保存,此方法已废弃2");
	}

	/**
	 * @deprecated
	 * 保存商旅中心结算单数据
	 */
	@Deprecated
	public static Object saveCheckingBill(List<? extends CheckingBillModel> checkingModels) throws TripException {
        throw new KDBizException("商旅集成,结算单保存,此方法已废弃");
	}

	/**
	 * @deprecated
	 * 保存商旅中心发票数据
	 */
	@Deprecated
	public static Object saveInvoice(List<InvoiceModel> invoices) throws TripException {
        throw new KDBizException("商旅集成,发票保存,此方法已废弃");
	}
}
