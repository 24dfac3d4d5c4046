/*
 * Rejects trip bills in which a travel detail row ends after the current moment. For each bill it
 * walks every trip in tripentry and every row in that trip's entryentity. It skips rows with a
 * zero original amount, a null end date or settlement type 2. It adds one error for each offending
 * row, naming the trip and row positions.
 */
package kd.fi.er.validator.trip.checking;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 行程结束日期校验（行程结束日期不能晚于当前日期）
 */
public class TripDateSubmitValidator extends AbstractValidator {

	@Override
	public void validate() {
		ExtendedDataEntity[] dataEntitys = this.getDataEntities();

		for (ExtendedDataEntity dataEntity : dataEntitys) {

			// Errors are recorded inside checkTripDate itself, so every bill is checked whatever
			// the previous bill's result was.
			if (!checkTripDate(dataEntity))
				continue;
		}
	}

	/**
	 * 校验行程结束日期不晚于当前日期（金额为0或结算方式为2的明细除外）
	 */
	private boolean checkTripDate(ExtendedDataEntity dataEntity) {
		DynamicObject bill = dataEntity.getDataEntity();

		Object tripObj = bill.get("tripentry");
		if (tripObj == null)
			return true;

		DynamicObjectCollection tripRowLsit = (DynamicObjectCollection) tripObj;
		if (tripRowLsit == null || tripRowLsit.isEmpty())
			return true;

		Boolean isValid = true;
		for (int tripIndex = 0; tripIndex < tripRowLsit.size(); tripIndex++) { // 多行程

			DynamicObject trip = tripRowLsit.get(tripIndex);
			DynamicObjectCollection entryRowLsit = (DynamicObjectCollection) trip.get("entryentity");
			if (entryRowLsit == null || entryRowLsit.isEmpty())
				continue;

			for (int index = 0; index < entryRowLsit.size(); index++) { // 一个行程下的多行
				DynamicObject entry = entryRowLsit.get(index);
				Date endDate = entry.getDate("trip2enddate");

				// Rows with a zero amount are exempt. Because compareTo ignores scale, an amount
				// of 0.00 also matches.
				if (entry.getBigDecimal("orientryamount").compareTo(BigDecimal.ZERO) == 0) {

					continue;
				}

				String settlmentType = entry.getString("settlementtype");
				// Rows with settlement type 2 or no end date are never date-checked.
				if (endDate != null && !"2".equals(settlmentType)) {

					// The current time is taken for each row, and after is strict, so an end date
					// equal to now passes. Positions are 1-based: the third row of the second trip
					// is reported as trip 2, row 3.
					Date now = new Date();
					if (endDate.after(now)) {
						this.addErrorMessage(dataEntity,
								String.format(ResManager.loadKDString("第%1$s个行程，差旅明细第%2$s行程结束日期超过当前日期。",
										"TripDateSubmitValidator_2", "fi-er-opplugin", new Object[0]), tripIndex + 1,
										index + 1));
						isValid = false;
						continue;
					}
				}
			}

		}

		return isValid;
	}

}
