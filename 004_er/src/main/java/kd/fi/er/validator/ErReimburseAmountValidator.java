package kd.fi.er.validator;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 费用额度记录 审核校验
 * <p>
 * A quota record may carry no negative amount, and only one audited record may exist per person
 * (amount type "1") or department, company, expense item, currency and year. An adjustment made
 * from an audited record (source type er_reimctl_modify) replaces that record when audited, so
 * its source does not count as a duplicate.
 */
public class ErReimburseAmountValidator extends AbstractValidator {

    private static final String MODIFY_SOURCE_TYPE = "er_reimctl_modify";

    /**
     * This is the audit status value. It differs from the person amount type, which also happens
     * to be "1".
     */
    private static final String AUDITED = "1";

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject record = dataEntity.getDataEntity();
            String negativeField = getNegativeAmountField(record);
            if (negativeField != null) {
                this.addErrorMessage(dataEntity, String.format(
                        ResManager.loadKDString("额度不能为负数：%s。", "ErReimburseAmountValidator_0", "fi-er-opplugin"), negativeField));
                // A negative record gets only this message; the duplicate query is not run for it.
                continue;
            }
            if (existsAuditedRecord(record)) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("当前年度该费用项目和币别的额度记录已存在，不允许重复审核。",
                        "ErReimburseAmountValidator_1", "fi-er-opplugin"));
            }
        }
    }

    /**
     * The first of totalamount, month1..month12 and quarter1..quarter4 that is below zero, or null.
     */
    private String getNegativeAmountField(DynamicObject record) {
        if (isNegative(record, "totalamount")) {
            return "totalamount";
        }
        // Month fields are checked before quarter fields. Only the first negative one is reported.
        for (int i = 1; i <= 12; i++) {
            if (isNegative(record, "month" + i)) {
                return "month" + i;
            }
        }
        for (int i = 1; i <= 4; i++) {
            if (isNegative(record, "quarter" + i)) {
                return "quarter" + i;
            }
        }
        return null;
    }

    private boolean isNegative(DynamicObject record, String field) {
        // A record type without the field is not read, so month-only and quarter-only records both
        // pass.
        if (!record.containsProperty(field)) {
            return false;
        }
        BigDecimal amount = record.getBigDecimal(field);
        return amount != null && amount.compareTo(BigDecimal.ZERO) < 0;
    }

    /**
     * Looks for another audited record of the same entity with the same key.
     */
    private boolean existsAuditedRecord(DynamicObject record) {
        String amountType = record.getString("amounttype");
        boolean isPerson = StringUtils.equals(amountType, "1");
        // Person quotas are keyed by employee and the others by department. The other owner field
        // is not compared.
        String ownerField = isPerson ? "employee" : "dept";
        QFilter filter = new QFilter("auditStatus", "=", AUDITED);
        filter.and(new QFilter("amounttype", "=", amountType));
        // A missing owner, company, item or currency gives a null key, which the query compares as
        // it is.
        filter.and(new QFilter(ownerField, "=", ErCommonUtils.getPk(record.getDynamicObject(ownerField))));
        filter.and(new QFilter("company", "=", ErCommonUtils.getPk(record.getDynamicObject("company"))));
        filter.and(new QFilter("expenseitem", "=", ErCommonUtils.getPk(record.getDynamicObject("expenseitem"))));
        filter.and(new QFilter("currency", "=", ErCommonUtils.getPk(record.getDynamicObject("currency"))));
        filter.and(new QFilter("dateyear", "=", record.getString("dateyear")));
        Long id = ErCommonUtils.getPk(record.getPkValue());
        // The record's own saved row is excluded, so re-auditing it does not count as a duplicate.
        // A new record has no id and is compared with every audited row.
        if (id != null) {
            filter.and(new QFilter("id", "!=", id));
        }
        if (MODIFY_SOURCE_TYPE.equals(record.getString("wbsrcbilltype"))) {
            Long srcId = ErCommonUtils.getPk(record.get("wbsrcbillid"));
            // A source id of 0 means no source and excludes nothing.
            if (srcId != null && srcId != 0L) {
                filter.and(new QFilter("id", "!=", srcId));
            }
        }
        // The query goes to the record's own entity, so the check covers whichever entity uses
        // this validator.
        return QueryServiceHelper.exists(record.getDynamicObjectType().getName(), new QFilter[] {filter});
    }
}
