/*
 * Works out a bill's payable amount from the loan write-off mode configured for the bill's
 * company, and reads the amount currently due from the field whose key is
 * TripReimburseWriteOffFields' encashAmtKey. calcPayAmount needs a company reference on the entity
 * with a long primary key, since it casts getPkValue to Long.
 */
package kd.fi.er.business.domain.amount.imp;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.business.domain.amount.IBillAmountService;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.field.writeoffmoney.TripReimburseWriteOffFields;

public class TripReimBillAmountServiceImp implements IBillAmountService {

    @Override
    public BigDecimal calcPayAmount(DynamicObject dataEntity) {
        // 按公司的借款核销方式计算应付金额
        long companyid = (Long) dataEntity.getDynamicObject("company").getPkValue();
        // The check type is cast to String and handed unchanged to AmountChangeUtil, which picks
        // the calculation from it.
        String writeOffType = (String) ErCommonUtils.getLoanCheckType(companyid);
        BigDecimal amount = AmountChangeUtil.calculatePayAmount(dataEntity, writeOffType);
        return amount;
    }

    @Override
    public BigDecimal getPayAmountNow(DynamicObject dataEntity) {
        // 返回fieldsmap中encashamount
        return dataEntity.getBigDecimal(TripReimburseWriteOffFields.getInstance().encashAmtKey);
    }
}
