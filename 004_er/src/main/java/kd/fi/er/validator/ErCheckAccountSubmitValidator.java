/*
 * On submit, reports payees on the bill that are no longer enabled. er_checkingpaybill keeps a
 * single payer on its header, which resolveBill checks; other bills go through resolveEntry, which
 * checks the payee on each row of recentry (repayment bills) or accountentry and collects the
 * failing row numbers. checkPayer looks the payer up in the entity named by its PayerTypeEnum and
 * treats a missing record or a false enable as disabled.
 */
package kd.fi.er.validator;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.common.PayerTypeEnum;

/**
 * 提交时校验收款人是否已禁用
 * 收款信息分录中有多个收款人时，每个收款人均需要校验
 */
public class ErCheckAccountSubmitValidator extends AbstractValidator {

    private static final Log logger = LogFactory.getLog(ErCheckAccountSubmitValidator.class);

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {

            DynamicObject dynamicObject = dataEntity.getDataEntity();
            String formId = dynamicObject.getDataEntityType().getName();
            // 收款人在单头的单据单独处理
            if("er_checkingpaybill".equals(formId)) {

                // resolveBill also returns false when the header payer is empty, so a blank payer
                // gets the same disabled message.
                if(!this.resolveBill(dataEntity)) {
                    this.addErrorMessage(dataEntity,
                            ResManager.loadKDString("收款人信息已禁用，请修改后再提交。",
                                    "ErCheckAccountSubmitValidator_0", "fi-er-opplugin"));
                    // Move on to the remaining bills in the batch.
                    continue;
                } else continue;
            }

            // null means the entry could not be read or has no rows; in both cases no error is
            // added.
            List<Integer> indexs = this.resolveEntry(dataEntity);
            if(indexs != null && !indexs.isEmpty()){
                // indexs.toString() gives text such as "[2, 5]". The first regex removes every
                // character except digits, '|' and ',', giving "2,5", and the second turns commas
                // into full-width ones, giving "2，5", which fills the %s.
                this.addErrorMessage(dataEntity,
                        ResManager.loadKDString("收款信息第%s行收款人信息已禁用，请修改后再提交。",
                                "ErCheckAccountSubmitValidator_1", "fi-er-opplugin"
                        ,indexs.toString().replaceAll("[^\\d|,]", "").replaceAll(",","，")));
                continue;
            }
        }
    }

    private boolean resolveBill(ExtendedDataEntity dataEntity) {

        DynamicObject dynamicObject = dataEntity.getDataEntity();
        DynamicObject payer = (DynamicObject) dynamicObject.get("payer");

        if(payer == null) {
            return false;
        }

        String payerType = dynamicObject.getString("payertype");
        PayerTypeEnum payerTypeEnum = PayerTypeEnum.getValue(payerType);
        return this.checkPayer(payer,payerTypeEnum);
    }

    private boolean checkPayer(DynamicObject payer,
                               PayerTypeEnum payerTypeEnum) {
        String selectFields = "enable";
        QFilter filter = new QFilter("id", "=", payer.getPkValue());
        DynamicObjectCollection orderBills = QueryServiceHelper.query(payerTypeEnum.getType(),
                selectFields, new QFilter[]{filter});
        // Only the first record returned is read; no record means disabled.
        if(!orderBills.isEmpty()) {
            DynamicObject item = orderBills.get(0);
            if(item.getBoolean("enable")){
                return true;
            }
        }
        return false;
    }

    private List<Integer> resolveEntry(ExtendedDataEntity dataEntity) {

        DynamicObject dynamicObject = dataEntity.getDataEntity();
        String entry;

        // 还款单的收款信息在 recentry 分录，其他单据在 accountentry 分录
        if(ErEntityTypeUtils.isRepaymentBill(dynamicObject.getDataEntityType().getName())) {
            entry = "recentry";
        } else {
            entry = "accountentry";
        }

        DynamicObjectCollection accouts;
        try {
            // If the entry cannot be read on this bill type, the bill is handled as if the entry
            // had no rows.
            accouts = dynamicObject.getDynamicObjectCollection(entry);
        } catch (Exception e) {
            logger.error(e.getMessage());
            accouts = null;
        }

        if (accouts != null && !accouts.isEmpty()) {

            List<Integer> indexs = new ArrayList<>();

            // Starts at 1 and goes up for every row, including rows skipped or that throw, so each
            // number matches the row's position.
            int index = 1;
            for (DynamicObject accout : accouts) {
                try {
                    String payerType = accout.getString("payertype");
                    PayerTypeEnum payerTypeEnum = PayerTypeEnum.getValue(payerType);
                    // The payee sits in the row field named after the enum constant. Any exception
                    // while resolving the type or that field is logged, and that row is skipped.
                    DynamicObject payer = (DynamicObject) accout.get(payerTypeEnum.name());
                    if(payer != null) {
                        // 按收款人类型到对应的资料中校验是否启用
                        if(!this.checkPayer(payer,payerTypeEnum)){
                            indexs.add(index);
                        }
                    }
                } catch (Exception e) {
                    logger.info("当前单据没有此种收款人类型，不做判断");
                }
                index++;
            }
            // An empty list means every payee found was enabled.
            return indexs;
        }
        return null;
    }
}
