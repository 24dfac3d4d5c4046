/*
 * Resolves delegated reimbursement from er_entrustreimburse for a trustee user. addConsignor
 * returns the applier plus each consignor whose enabled delegation is in date now and covers a
 * bill type, matched either through the scope collection or through the semicolon-separated name
 * list. getScopeFilter returns an OR of applier and bizdate-range filters for consignors whose
 * name list holds the bill type's Chinese name. Both methods find the bill type in er_billtype by
 * number.
 */
package kd.fi.er.business.utils;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class EntrustReimburseUtils {

    private static final Log logger = LogFactory.getLog(EntrustReimburseUtils.class);

    /**
     * The applier is always in the result, even when the bill type is unknown or no delegation
     * matches.
     */
    public static Set<Long> addConsignor(Long applierId, String billtype) {
        DynamicObject billType = queryBilltype(billtype);
        Set<Long> applierIds = new HashSet<>();
        applierIds.add(applierId);
        if (billType == null) {
            return applierIds;
        }
        // 设置过滤条件
        QFilter qFilter = new QFilter("trustee", "=", applierId);
        QFilter pFilter = new QFilter("enable", "=", "1");
        Date nowTime = new Date();
        // Keeps only delegations whose start and end dates enclose the current moment.
        QFilter qFilterDate = QFilter.of("startdate <= ? and enddate >= ?", new Object[]{nowTime, nowTime});
        QFilter[] qFilters = {qFilter, pFilter, qFilterDate};
        Map<Object, DynamicObject> result = BusinessDataServiceHelper.loadFromCache("er_entrustreimburse", "id,consignor,rentrustedscope,entrustedscope.FBaseDataId.number", qFilters);
        if (result == null || result.size() <= 0) {
            return applierIds;
        }
        for (Map.Entry<Object, DynamicObject> entry : result.entrySet()) {
            DynamicObject dynamicObject = entry.getValue();
            String rentrustedscope = (String) dynamicObject.get("rentrustedscope");
            // True when any row of the entrustedscope collection points to the same bill type
            // primary key.
            boolean entrustedscope = dynamicObject.getDynamicObjectCollection("entrustedscope").stream().anyMatch(v -> Objects.equals(v.getDynamicObject("FBaseDataId").getPkValue(), billType.getPkValue()));
            DynamicObject consignor = dynamicObject.getDynamicObject("consignor");
            if (consignor == null) {
                continue;
            }
            // The name list is split on semicolons and compared exactly with the bill type name,
            // so "A;B" matches a type named B.
            if (entrustedscope || Stream.of(rentrustedscope.split(";")).anyMatch(v -> v.equals(billType.getString("name")))) {
                // The consignor key is read through its text form, so it must parse as a long.
                applierIds.add(Long.valueOf(consignor.getPkValue().toString()));
            }
        }
        return applierIds;
    }

    private static DynamicObject queryBilltype(String curBilltype) {
        QFilter qFilter = new QFilter("number", "=", curBilltype);
        return BusinessDataServiceHelper.loadSingleFromCache("er_billtype", "number,name", new QFilter[]{qFilter});
    }

    /**
     * Returns null when an argument is null, the user id is 0, the bill type is missing or no
     * delegation lists it, so callers must handle null. Only enable is filtered here; each
     * delegation's start and end dates bound the bill's bizdate.
     */
    public static QFilter getScopeFilter(String entityId, Long userId){
        logger.info("EntrustReimburseUtils>getScopeFilter>>: entityId: " + entityId + "; userId: " + userId);
        // 参数判空
        if (entityId == null || userId == null) {
            return null;
        }
        if (userId == 0){
            return null;
        }
        // 根据 entityId 找对应单据类型
        QFilter entityFilter = new QFilter("number", "=", entityId);
        DynamicObject billType = BusinessDataServiceHelper.loadSingleFromCache("er_billtype","number, name", entityFilter.toArray());

        // 找不到单据类型，返回 Null
        if (billType == null){
            return null;
        }
        // Matching uses the zh_CN name of the bill type, so name lists stored in another language
        // do not match.
        String billTypeStr = billType.getLocaleString("name").getLocaleValue_zh_CN();

        // 寻找是否是被委托人
        QFilter entrustFilter = new QFilter("trustee", "=", userId).and(new QFilter("enable", "=", "1"));

        DynamicObject[] entrustConfig = BusinessDataServiceHelper.load(
                "er_entrustreimburse",
                "trustee, consignor, entrustdate, startdate, enddate, rentrustedscope",
                entrustFilter.toArray()
        );

        QFilter returnFilter = null;
        for (DynamicObject config: entrustConfig) {
            String scope = config.getString("rentrustedscope");
            String[] split = scope.split(";");
            if (Arrays.asList(split).contains(billTypeStr)){
                DynamicObject consignorDym = config.getDynamicObject("consignor");
                if (consignorDym == null){
                    continue;
                }

                Long consignor = (Long) consignorDym.getPkValue();
                Date startDate = config.getDate("startdate");
                Date endDate = config.getDate("enddate");

                QFilter timeScope = new QFilter("bizdate", ">=", startDate);
                timeScope.and(new QFilter("bizdate", "<=", endDate));

                QFilter userScope = new QFilter("applier", "=", consignor);

                userScope.and(timeScope);

                if (returnFilter == null){
                    returnFilter = userScope;
                }else {
                    // Each matching consignor adds one clause, and the clauses are joined with OR.
                    returnFilter = returnFilter.or(userScope);
                }
            }

        }
        logger.info("EntrustReimburseUtils>getScopeFilter>>>" + returnFilter);
        return returnFilter;
    }
}
