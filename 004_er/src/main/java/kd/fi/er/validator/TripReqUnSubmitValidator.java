/*
 * Blocks withdrawing a trip request once any record in er_allorderbill carries its bill number in
 * oabillnum, running one existence query per bill; the class is marked deprecated.
 */
package kd.fi.er.validator;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;

/**
 * 撤回的时候，需要判断当前单据有没有被商旅使用
 */
@Deprecated
public class TripReqUnSubmitValidator extends AbstractValidator {
	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntities = this.getDataEntities();
		IErDao allOrderDao = ErDaoFactory.getInstance("er_allorderbill");
		for (ExtendedDataEntity dataEntity : dataEntities) {
			String billNo = dataEntity.getBillNo();
			QFilter orderFilter = new QFilter("oabillnum", "=", billNo);
			// isExist needs only one match, so any number of orders gives the same single message.
			boolean isHaveOrder = allOrderDao.isExist(orderFilter);
			if (isHaveOrder) {
				addErrorMessage(dataEntity,
						ResManager.loadKDString("只能撤销不存在商旅订单的出差申请单。",
								"TripReqUnSubmitValidator_0",
								"fi-er-opplugin", new Object[0]));
			}
		}
	}
}
