/*
 * Works out a bill's payable amount from the loan write-off mode configured for the bill's
 * company, and reads the amount currently due from the field whose key is
 * DailyReimburseWriteOffFields' encashAmtKey. calcPayAmount needs a company reference on the
 * entity whose primary key unboxes to a long; without one the cast or the getPkValue call fails
 * before any amount is computed.
 */
package kd.fi.er.business.domain.amount.imp;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.business.domain.amount.IBillAmountService;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.field.writeoffmoney.DailyReimburseWriteOffFields;
import kd.fi.er.formplugin.daily.web.util.WriteOffMoneyUtils;

public class DailyReimBillAmountServiceImp implements IBillAmountService {

    @Override
    public BigDecimal calcPayAmount(DynamicObject dataEntity) {
        // 按公司的借款核销方式计算应付金额
        long companyid = (Long) dataEntity.getDynamicObject("company").getPkValue();
        // The company's check type comes back as an Object and is cast to String. It is passed on
        // unchanged, so WriteOffMoneyUtils can pick its calculation from it.
        String writeOffType = (String) ErCommonUtils.getLoanCheckType(companyid);
        BigDecimal amount = WriteOffMoneyUtils.calculatePayAmount(dataEntity, writeOffType);
        return amount;
    }

    @Override
    public BigDecimal getPayAmountNow(DynamicObject dataEntity) {
        // 返回fieldsmap中encashamount
        return dataEntity.getBigDecimal(DailyReimburseWriteOffFields.getInstance().encashAmtKey);
    }
}
