/*
 * Maps a bill entity id to an EntityTypeEnum value in up to three steps. It first does an exact
 * lookup in a static table that is filled once when the class loads. If that misses, it repeats
 * the lookup with the "_mob" suffix removed. If that also misses, it searches the entries of the
 * "er_entitytype_setting" record whose number is "setting", read through the business-data cache.
 * Most is... predicates run that lookup and compare the result with one constant; the two "_ssc"
 * share checks compare the raw id with a fixed string instead.
 */
package kd.fi.er.business.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.common.EntityTypeEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 获取单据实体类型工具类
 */
public class ErEntityTypeUtils {

    /**
     * Filled only in the static initializer and only read afterwards; the initial capacity of 30
     * holds all 19 entries without a resize.
     */
    private final static Map<String,EntityTypeEnum> map =  new HashMap<>(30);

    /**
     * Shared by every database fallback lookup so the filter is built once.
     */
    private static QFilter qFilter;
    static {
        // Must run before any lookup, because getEntityType consults the table first.
        initEntityType();
        qFilter = new QFilter("number","=","setting");
    }

    /**
     * 根据单据实体id获取实体类型
     * 如：er_trip_recordbill_mob-->TRIPRECORDBILL
     * @param entityId 实体id
     * @return 实体类型，找不到时为空
     */
    public static EntityTypeEnum getEntityType(String entityId) {
        EntityTypeEnum entityTypeEnum = null;

        // A null or blank id skips every lookup and yields null.
        if(StringUtils.isNotBlank(entityId)) {
            entityTypeEnum = map.get(entityId);
            if(entityTypeEnum == null) {
                // Example: "er_trip_recordbill_mob" misses the table, becomes "er_trip_recordbill"
                // and resolves to TRIPRECORDBILL.
                if (entityId.endsWith("_mob")) {
                    entityId = entityId.replace("_mob", "");
                    entityTypeEnum = map.get(entityId);
                }

                // When the suffix was present, the database fallback receives the stripped id, so
                // setting rows are matched against the id without "_mob".
                if (entityTypeEnum == null) {
                    entityTypeEnum = loadFromDB(entityId);
                }
            }
        }

        return entityTypeEnum;
    }

    private static EntityTypeEnum loadFromDB(String entityId) {
        // Only the entry type and entry id fields are loaded, and the record comes from the cache
        // rather than a fresh query on each call.
        DynamicObject setting = BusinessDataServiceHelper.loadSingleFromCache("er_entitytype_setting",  "id,entryentity.entitytype,entryentity.entityid", new QFilter[]{qFilter});
        // With no setting record, or no matching entry, the lookup ends with null.
        if(setting != null){
            DynamicObjectCollection collection = setting.getDynamicObjectCollection("entryentity");
            for(int i=0; i<collection.size(); i++){
                DynamicObject entry = collection.get(i);
                // Spaces are removed from the stored id but not from the caller's, so a stored "
                // er_mybill " matches "er_mybill"; the first matching entry wins.
                if(entityId.equals(entry.getString("entityid").replaceAll(" ",""))){
                    return convertEnum(entry.getString("entitytype"));
                }
            }
        }
        return null;
    }

    private static EntityTypeEnum convertEnum(String entityType) {
        // valueOf needs the stored text to be an exact, case-sensitive constant name, otherwise it
        // throws IllegalArgumentException, which propagates to the caller.
        return EntityTypeEnum.valueOf(entityType);
    }

    /**
     * Keys are the non-mobile ids; mobile ids reach them through the suffix stripping in
     * getEntityType.
     */
    private static void initEntityType() {
        map.put("er_tripreqbill", EntityTypeEnum.TRIPREQBILL);
        map.put("er_tripreimbursebill", EntityTypeEnum.TRIPREIMBURSEBILL);
        map.put("er_dailyapplybill", EntityTypeEnum.DAILYAPPLYBILL);
        map.put("er_dailyloanbill", EntityTypeEnum.DAILYLOANBILL);
        map.put("er_dailyreimbursebill", EntityTypeEnum.DAILYREIMBURSEBILL);
        map.put("er_publicreimbursebill", EntityTypeEnum.PUBLICREIMBURSEBILL);
        map.put("er_repaymentbill", EntityTypeEnum.REPAYMENTBILL);
        map.put("er_prepaybill", EntityTypeEnum.PREPAYBILL);
        map.put("er_applyprojectbill", EntityTypeEnum.APPLYPROJECTBILL);
        map.put("er_withholdingbill", EntityTypeEnum.WITHHOLDINGBILL);
        map.put("er_expense_recordbill", EntityTypeEnum.EXPENSERECORDBILL);
        map.put("er_trip_recordbill", EntityTypeEnum.TRIPRECORDBILL);
        map.put("er_applypaybill", EntityTypeEnum.ER_APPLYPAYBILL);
        map.put("er_reimctlapplybill", EntityTypeEnum.REIMCTLAPPLYBILL);
        map.put("er_costestimatebill", EntityTypeEnum.COSTESTIMATEBILL);
        //日常费用分摊
        map.put("er_expensesharebill", EntityTypeEnum.EXPENSESHAREBILL);
        map.put("er_dailyvehiclebill", EntityTypeEnum.DAILYVEHICLEBILL);
        map.put("er_checkingpaybill", EntityTypeEnum.CHECKINGPAYBILL);
        map.put("er_contractbill", EntityTypeEnum.CONTRACTBILL);
    }

    public static boolean isDailyReimburseBill(String entityId) {
        // Each predicate compares with a non-null constant, so an id that resolves to null,
        // including a blank one, gives false.
        return EntityTypeEnum.DAILYREIMBURSEBILL == getEntityType(entityId);
    }

    public static boolean isDailyReimburseBillShare(String entityId) {
        // Exact string match that bypasses getEntityType, so neither "_mob" stripping nor the
        // database settings apply.
        return "er_dailyreimbursebil_ssc".equals(entityId);
    }

    public static boolean isDailyLoanBill(String entityId) {
        return EntityTypeEnum.DAILYLOANBILL == getEntityType(entityId);
    }

    public static boolean isDailyApplyBill(String entityId) {
        return EntityTypeEnum.DAILYAPPLYBILL == getEntityType(entityId);
    }

    public static boolean isPublicReimburseBill(String entityId) {
        return EntityTypeEnum.PUBLICREIMBURSEBILL == getEntityType(entityId);
    }

    public static boolean isPublicReimburseBillShare(String entityId) {
        // Same exact-match rule as the daily share check above.
        return "er_publicreimburse_ssc".equals(entityId);
    }

    public static boolean isTripReqBill(String entityId) {
        return EntityTypeEnum.TRIPREQBILL == getEntityType(entityId);
    }

    public static boolean isTripReimburseBill(String entityId) {
        return EntityTypeEnum.TRIPREIMBURSEBILL == getEntityType(entityId);
    }

    public static boolean isRepaymentBill(String entityId) {
        return EntityTypeEnum.REPAYMENTBILL == getEntityType(entityId);
    }

    public static boolean isPrePayBill(String entityId) {
        return EntityTypeEnum.PREPAYBILL == getEntityType(entityId);
    }

    public static boolean isApplyProjectBill(String entityId) {
        return EntityTypeEnum.APPLYPROJECTBILL == getEntityType(entityId);
    }

    public static boolean isWithholdingBill(String entityId) {
        return EntityTypeEnum.WITHHOLDINGBILL == getEntityType(entityId);
    }

    public static boolean isExpenseRecordBill(String entityId) {
        return EntityTypeEnum.EXPENSERECORDBILL == getEntityType(entityId);
    }

    public static boolean isTripRecordBill(String entityId) {
        return EntityTypeEnum.TRIPRECORDBILL == getEntityType(entityId);
    }

    public static boolean isApplyPayBill(String entityId) {
        return EntityTypeEnum.ER_APPLYPAYBILL == getEntityType(entityId);
    }

    public static boolean isReimCtlApplyBill(String entityId) {
        return EntityTypeEnum.REIMCTLAPPLYBILL == getEntityType(entityId);
    }

    public static boolean isCostEstimateBill(String entityId) {
        return EntityTypeEnum.COSTESTIMATEBILL == getEntityType(entityId);
    }

    public static boolean isDailyVehicleBill(String entityId) {
        return EntityTypeEnum.DAILYVEHICLEBILL == getEntityType(entityId);
    }

    public static boolean isShareBill(String entityId) {
        // Tests for EXPENSESHAREBILL, which is unrelated to the two "_ssc" share checks.
        return EntityTypeEnum.EXPENSESHAREBILL == getEntityType(entityId);
    }

    public static boolean isCheckingpayBill(String entityId) {
        return EntityTypeEnum.CHECKINGPAYBILL == getEntityType(entityId);
    }

    /*合同订立*/
    public static boolean isContractBill(String entityId) {
        return EntityTypeEnum.CONTRACTBILL == getEntityType(entityId);
    }
}
