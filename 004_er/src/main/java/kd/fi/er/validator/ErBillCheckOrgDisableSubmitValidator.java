/*
 * Blocks submission when an organization on the bill is frozen or disabled. validate always checks
 * the applicant company and department for freezing. Except on REIMCTLAPPLYBILL, it then chooses a
 * BillType from the constructor's EntityTypeEnum and the company's expensesassumeshowtypes
 * parameter and calls that constant's volidate. volidate calls back into checkOrgDisable for the
 * head cost organizations, or into checkEntryOrgDisable for every trip or expense row. Head checks
 * are skipped when orgIsFromUpNodeBill finds signs that the bill was generated from an upstream
 * bill; row checks have no such skip. preparePropertys names the fields these reads need.
 */
package kd.fi.er.validator;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.EntityTypeEnum;
import kd.fi.er.opplugin.daily.web.CreateImageOp;

import org.apache.commons.lang3.StringUtils;

/**
 * 提交事件-校验单据中组织是否封存/禁用.
 * <P />
 *  单头： 申请人部门、申请人公司 存在封存不允许提交并提示。 <br />
 *  单头： 费用承担部门、费用承担公司 存在禁用不允许提交并提示。 <br />
 *  单据行： 按费用承担显示方式参数，校验行上的费用承担部门、费用承担公司是否禁用。 <br />
 */

public class ErBillCheckOrgDisableSubmitValidator extends AbstractValidator {

    /**
     * Used only by orgIsDisable to log each organization id it looks up.
     */
    private static final Log logger = LogFactory.getLog(CreateImageOp.class);
    /**
     * Fixed for the instance. It decides which BillType is used and whether the cost-organization
     * checks are skipped for REIMCTLAPPLYBILL.
     */
    private final EntityTypeEnum entityTypeEnum;

    public ErBillCheckOrgDisableSubmitValidator(EntityTypeEnum entityTypeEnum) {
        this.entityTypeEnum = entityTypeEnum;
    }

    /**
     * Each constant knows where a bill keeps its cost organizations. entityName is stored, but the
     * volidate bodies read their collections by literal names.
     */
    public enum BillType {

        /**
         * Makes a department pass over all trip rows and then a company pass, so all department
         * errors come before any company error.
         */
        UseTripEntry("tripentry") {
            @Override
            public void volidate(ErBillCheckOrgDisableSubmitValidator validator, ExtendedDataEntity dataEntity) {
                DynamicObject bill = dataEntity.getDataEntity();
                DynamicObjectCollection tripEntry =
                        bill.getDynamicObjectCollection("tripentry");
                // 校验行程分录的费用承担部门、公司是否已被禁用
                validator.checkEntryOrgDisable(tripEntry, "entrycostdept", dataEntity);
                validator.checkEntryOrgDisable(tripEntry, "entrycostcompany", dataEntity);
            }
        },
        UseExpenseEntry("expenseentryentity") {
            @Override
            public void volidate(ErBillCheckOrgDisableSubmitValidator validator, ExtendedDataEntity dataEntity) {
                DynamicObject bill = dataEntity.getDataEntity();
                DynamicObjectCollection expenseEntry =
                        bill.getDynamicObjectCollection("expenseentryentity");
                validator.checkEntryOrgDisable(expenseEntry, "entrycostdept", dataEntity);
                validator.checkEntryOrgDisable(expenseEntry, "entrycostcompany", dataEntity);
            }
        },
        /**
         * Head mode has no entry, so entityName is null. The property names passed here make
         * checkOrgDisable run the disabled check and choose the head cost messages.
         */
        UseHead(null) {
            @Override
            public void volidate(ErBillCheckOrgDisableSubmitValidator validator, ExtendedDataEntity dataEntity) {
                DynamicObject bill = dataEntity.getDataEntity();
                Object costDept = bill.get("costdept");
                Object cosCompany = bill.get("costcompany");
                validator.checkOrgDisable(costDept, "costdept", dataEntity);
                validator.checkOrgDisable(cosCompany, "costcompany", dataEntity);
            }
        };

        private String entityName;

        BillType(final String entityName) {
            this.entityName = entityName;
        }

        public String getEntityName() {
            return entityName;
        }

        public abstract void volidate(final ErBillCheckOrgDisableSubmitValidator validator, final ExtendedDataEntity dataEntity);

        /**
         * Row mode is chosen only when the bill type has an expensesassumeshowtypes property and
         * the company's parameter equals "2"; every other case falls back to UseHead. For example,
         * a daily reimbursement bill with "2" gives UseExpenseEntry, the same bill with "1" gives
         * UseHead, and a TRIPREQBILL with "2" gives UseTripEntry.
         */
        public static BillType getBillTypeByEntityTypeEnum(final EntityTypeEnum typeEnum, final DynamicObject bill) {
            Object company = bill.get("company");
            // The parameter is fetched and cast to String before the property check, so the fetch
            // happens for every bill.
            String showType = (String) ErCommonUtils.getEMParameter(ErCommonUtils.getPk(company), "expensesassumeshowtypes");
            if (bill.getDataEntityType().getProperties().get("expensesassumeshowtypes") != null && StringUtils.equals(showType, "2")) {
                switch (typeEnum) {
                    case DAILYLOANBILL:
                    case DAILYAPPLYBILL:
                    case DAILYREIMBURSEBILL:
                    case PUBLICREIMBURSEBILL:
                        return BillType.UseExpenseEntry;

                    case TRIPREQBILL:
                    case TRIPREIMBURSEBILL:
                        return BillType.UseTripEntry;
                    default:
                        break;

                }
            }

            return BillType.UseHead;
        }
    }

    @Override
    public Set<String> preparePropertys() {
        // Adds to the set from the superclass. The framework uses these names to decide which
        // fields are loaded on the bills that validate receives.
        final Set<String> preparePropertys = super.preparePropertys();
        preparePropertys.add("billno");
        preparePropertys.add("company");
        preparePropertys.add("org");
        preparePropertys.add("costdept");
        preparePropertys.add("costcompany");
        preparePropertys.add("expensesassumeshowtypes");
        preparePropertys.add("tripentry");
        preparePropertys.add("expenseentryentity");
        // 用于判断单据是否由上游单据生成，这种情况不校验
        preparePropertys.add("writeoffapply");
        preparePropertys.add("writeoffmoney");
        preparePropertys.add("entrycostdept");
        preparePropertys.add("entrycostcompany");
        preparePropertys.add("repaymententry");
        // Read on expense rows by checkPropertyAndCollectionExsit to detect a source bill type.
        preparePropertys.add("wbsrcbilltype");
        return preparePropertys;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            bill.getDataEntityType();
            Object company = bill.get("company");
            Object dept = bill.get("org");
            // Applicant organizations are checked for every bill type, REIMCTLAPPLYBILL included.
            this.checkOrgDisable(company, "company", dataEntity);
            this.checkOrgDisable(dept, "org", dataEntity);
            // A REIMCTLAPPLYBILL has only its applicant organizations checked; its cost
            // organizations are skipped.
            if (EntityTypeEnum.REIMCTLAPPLYBILL == entityTypeEnum) {
                continue;
            }
            ErBillCheckOrgDisableSubmitValidator.BillType billType = ErBillCheckOrgDisableSubmitValidator.BillType.getBillTypeByEntityTypeEnum(entityTypeEnum, bill);
            billType.volidate(this, dataEntity);
        }
    }

    /**
     * 校验单头组织是否禁用封存.
     */
    private void checkOrgDisable(Object org, String propName, ExtendedDataEntity dataEntity) {
        // propName chooses both the lookup and the message; for any name outside the four handled
        // here, no lookup runs and no error is added.
        Long orgId = ErCommonUtils.getPk(org);
        boolean disableFlag = false;

        if (StringUtils.equals("org", propName) || StringUtils.equals("company", propName)) {
            // 查询组织是否封存
            disableFlag = orgIsFreeze(orgId);
        } else if (StringUtils.equals("costdept", propName) || StringUtils.equals("costcompany", propName)) {
            // 查询组织是否禁用
            disableFlag = orgIsDisable(orgId);
        }

        // 由上游单据生成的单据不校验
        if (orgIsFromUpNodeBill(dataEntity)) {
            // The return comes after the lookup, so a bill that counts as generated from upstream
            // gets no head error even when the organization is frozen or disabled.
            return;
        }

        if (disableFlag) {
            String error;
            switch (propName) {
                case "org":
                    error = ResManager.loadKDString("单头申请人部门已封存, 请重新填写后提交。",
                            "ErBillCheckOrgDisableSubmitValidator_7", "fi-er-opplugin");
                    break;
                case "company":
                    error = ResManager.loadKDString("单头申请人公司已封存, 请重新填写后提交。",
                            "ErBillCheckOrgDisableSubmitValidator_8", "fi-er-opplugin");
                    break;
                case "costdept":
                    error = ResManager.loadKDString("单据单头费用承担部门已禁用, 请重新填写后提交。",
                            "ErBillCheckOrgDisableSubmitValidator_9", "fi-er-opplugin");
                    break;
                case "costcompany":
                    error = ResManager.loadKDString("单据单头费用承担公司已禁用, 请重新填写后提交。",
                            "ErBillCheckOrgDisableSubmitValidator_10", "fi-er-opplugin");
                    break;
                default:
                    return;
            }
            // One message for each failing head field, so a single bill can collect up to four
            // head errors.
            this.addErrorMessage(dataEntity, error);
        }
    }

    /**
     * 冲销、还款分录有数据，或费用分录有来源单据类型时，视为由上游单据生成
     */
    private boolean orgIsFromUpNodeBill(ExtendedDataEntity dataEntity) {
        // Checks the names in order, and the first one that signals an upstream origin makes the
        // result true.
        return checkPropertyAndCollectionExsit(dataEntity, "writeoffapply", "writeoffmoney", "repaymententry", "expenseentryentity");
    }

    /**
     * Skips names the bill type does not have, and stops testing once flag is true. For
     * expenseentryentity, flag becomes true when any row has a non-empty wbsrcbilltype; if the row
     * type lacks that field, the current flag is returned at once. For any other name, flag
     * becomes true when the collection has rows; for example, one writeoffapply row makes the
     * later names irrelevant.
     */
    private boolean checkPropertyAndCollectionExsit(ExtendedDataEntity dataEntity,
                                                    String... entryIds) {
        DataEntityPropertyCollection properties = dataEntity.getDataEntity().getDynamicObjectType().getProperties();
        boolean flag = false;
        for (String entryId : entryIds) {
            IDataEntityProperty collectionProperty = properties.get(entryId);
            DynamicObjectCollection collection;
            if (!flag && collectionProperty != null &&
                (collection = dataEntity.getDataEntity().getDynamicObjectCollection(entryId)) != null) {
                if (entryId.equals("expenseentryentity")) {
                    EntryProp expEntryProp = (EntryProp) collectionProperty;
                    DataEntityPropertyCollection expEntryProperties = expEntryProp.getDynamicCollectionItemPropertyType().getProperties();
                    if (expEntryProperties.get("wbsrcbilltype") == null) {
                        return flag;
                    }
                    // A null or empty wbsrcbilltype both count as having no source bill.
                    flag = collection.stream().anyMatch(e -> e.getString("wbsrcbilltype") != null && !e.getString("wbsrcbilltype").equals(""));
                }
                // 其他分录只要有数据就不做此校验
                else flag = collection.size() != 0;
            }
        }
        return flag;
    }

    /**
     * 校验分录行的费用承担组织是否禁用.
     */
    private void checkEntryOrgDisable(DynamicObjectCollection expenseEntry, String propName, ExtendedDataEntity dataEntity) {
        // Row numbers in the messages are one-based. Any propName other than entrycostdept gets
        // the company message. A row whose organization has no bos_org record is reported, because
        // orgIsDisable returns true in that case.
        for (int i = 0; i < expenseEntry.size(); i++) {
            DynamicObject row = expenseEntry.get(i);
            Object org = row.get(propName);
            if (orgIsDisable(ErCommonUtils.getPk(org))) {
                if (StringUtils.equals("entrycostdept", propName)) {
                    this.addErrorMessage(dataEntity,
                            String.format(ResManager.loadKDString("第%d行费用承担部门已禁用, 请重新填写后提交。",
                                    "ErBillCheckOrgDisableSubmitValidator_11", "fi-er-opplugin"), i + 1));
                } else {
                    this.addErrorMessage(dataEntity,
                            String.format(ResManager.loadKDString("第%d行费用承担公司已禁用, 请重新填写后提交。",
                                    "ErBillCheckOrgDisableSubmitValidator_12", "fi-er-opplugin"), i + 1));
                }
            }
        }
    }

    /**
     * 根据组织Id 判断是否封存. T:封存或找不到  F:未封存
     */
    private Boolean orgIsFreeze(Long orgId) {
        // Looks in bos_org_structure for the organization's record under view number "01". The
        // Boolean is unboxed by the caller.
        String selectFields = "isfreeze";
        QFilter treeTypeFilter = new QFilter("view.number", "=", "01");
        QFilter orgFilter = new QFilter("org", "=", orgId);

        QFilter[] QFilters = {treeTypeFilter, orgFilter};

        DynamicObject orgDy = BusinessDataServiceHelper.loadSingleFromCache("bos_org_structure", selectFields, QFilters);
        if (orgDy == null) {
            // A missing structure record counts as frozen, so the submission is blocked.
            return true;
        }
        return orgDy.getBoolean(selectFields);
    }

    /**
     * 根据orgId判断，组织是否禁用
     */
    private Boolean orgIsDisable(Long orgId) {
        // Reads enable from bos_org and inverts it; a disabled organization yields true.
        String selectFields = "enable";
        QFilter orgFilter = new QFilter("id", "=", orgId);

        QFilter[] filters = {orgFilter};

        DynamicObject orgDy = BusinessDataServiceHelper.loadSingleFromCache("bos_org", selectFields, filters);

        // Logged on every call, before the null check.
        logger.info("入参orgID：" + orgId);
        if (orgDy == null) {
            // A missing organization record counts as disabled.
            return true;
        }
        return !orgDy.getBoolean(selectFields);
    }
}
