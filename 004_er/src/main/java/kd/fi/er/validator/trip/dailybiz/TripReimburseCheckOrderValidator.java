/*
 * Adds a non-blocking message to each bill for which the trip order utility reports unused orders,
 * using the utility's text as the message, so the operation can still go on.
 */
package kd.fi.er.validator.trip.dailybiz;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.business.trip.dailybiz.TripNotReimbursedOrderUtil;

import org.apache.commons.lang.StringUtils;

/**
 * Description: 校验单据是否存在未使用的商旅订单，存在时给出提示
 *
 */
public class TripReimburseCheckOrderValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            String warningStr = TripNotReimbursedOrderUtil.getNotUsedOrderWarningStrByOrderNum(dynamicObject);
            // Null, empty or whitespace-only text counts as no warning, so those bills get no
            // message at all.
            if (StringUtils.isNotBlank(warningStr)) {
                this.addMessage(dataEntity, warningStr);
            }
        }

    }
}
