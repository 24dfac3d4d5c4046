/*
 * Creates or updates a monthly checking bill header in a shared existing-data model keyed by bill
 * number. A new header gets creator and create time and is registered at once, so repeated headers
 * in a batch reuse one object. A header whose billstatusname is "2" or "3" is returned untouched,
 * as the log message says it is audited or confirmed. Otherwise the model's fields are copied and
 * currency is taken from an application bill. setExistDataModel must be called first.
 */
package kd.fi.er.business.trip.dao;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;
import kd.fi.er.business.trip.annotation.KDTripEntity;
import kd.fi.er.business.trip.exception.TripException;
import kd.fi.er.business.trip.model.CheckingBillExistDataModel;
import kd.fi.er.business.trip.model.CheckingBillHeaderModel;
import kd.fi.er.business.trip.model.ExistDataModel;
import kd.fi.er.business.trip.model.IDataModel;
import kd.fi.er.business.trip.util.TripFieldSetValueUtil;

public class CheckingBillHeaderDao implements IDataHandleDao {

	private static final Log logger = LogFactory.getLog(CheckingBillHeaderDao.class);

	private CheckingBillExistDataModel existData;
	/**
	 * Created from the model's entity annotation on the first call and reused afterwards.
	 */
	private IErDao checingHeaderDao;

	@Override
	public void generateData(IDataModel dataModel) throws TripException {
		CheckingBillHeaderModel headerModel = (CheckingBillHeaderModel) dataModel;
		Class<?> checkingModelClass = headerModel.getClass();
		KDTripEntity entityName = checkingModelClass.getAnnotation(KDTripEntity.class);
		if (null == checingHeaderDao)
			checingHeaderDao = ErDaoFactory.getInstance(entityName.name());
		DynamicObject checkingDynamic = existData.checkingbill.get(headerModel.getBillNo());
		Date now = new Date();
		String userId = RequestContext.get().getUserId();
		if (checkingDynamic == null) {
			checkingDynamic = checingHeaderDao.getEmptyDynamicObject();
			checkingDynamic.set("creator", userId);
			checkingDynamic.set("createtime", now);
			existData.checkingbill.put(headerModel.getBillNo(), checkingDynamic);
		}
		// This check runs after registration, so a locked header stays in the map with its stored
		// values.
		if ("2".equalsIgnoreCase(checkingDynamic.getString("billstatusname"))
				|| "3".equalsIgnoreCase(checkingDynamic.getString("billstatusname"))) {
			logger.info("商旅集成,结算单保存,已审核或已确认的月结账单,不再重新接收,月结账单编号:" + checkingDynamic.getString("billnum"));
			return;
		}
		checkingDynamic.set("modifier", userId);
		checkingDynamic.set("modifytime", now);

		TripFieldSetValueUtil.getInstance().HandleAllClassField(checkingDynamic, headerModel, checkingModelClass);

		// The operation type must be non-null, and billnum always mirrors the model's bill number.
		checkingDynamic.set("operationtype", headerModel.getOperationType().getKey());
		checkingDynamic.set("billnum", headerModel.getBillNo());

		// Currency comes from whichever application bill the mapping's iteration yields first;
		// with no application bills, the copied currency stays.
		if (existData.getReqbillMapping() != null && existData.getReqbillMapping().size() > 0) {
			DynamicObject request = existData.getReqbillMapping().values()
					.toArray(new DynamicObject[0])[0];
			checkingDynamic.set("currency", request.get("currency"));
		}
	}

	@Override
	public void setExistDataModel(ExistDataModel existModel) {
		this.existData = (CheckingBillExistDataModel) existModel;
	}

}
