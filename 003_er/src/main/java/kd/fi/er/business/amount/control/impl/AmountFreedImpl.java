/*
 * Works out what share of an amount an organization may use for an expense item on a given day of
 * the month. getAmountFreed picks one enabled release rule, preferring rules linked to the expense
 * item over the default rule, and caches the pick per thread within the current trace.
 * getHaveFreededAmount then feeds the rule's entry rows into AmountFreed and turns the summed
 * percentage into a two-place fraction. The overload without a day uses today's date.
 */
package kd.fi.er.business.amount.control.impl;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.er.business.amount.control.AmountFreed;
import kd.fi.er.business.amount.control.AmountFreedService;
import kd.fi.er.business.cache.TraceCache;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.curator.shaded.com.google.common.base.Objects;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AmountFreedImpl implements AmountFreedService {

    private final static Logger logger = LoggerFactory.getLogger(AmountFreedImpl.class);

    /**
     * One cache per thread; getAmountFreed clears it whenever the trace changes, so picks are
     * reused only inside one trace.
     */
    private static ThreadLocal<TraceCache<String, DynamicObject>> amountFeedDOMapTL = ThreadLocal.withInitial(() -> {
        return new TraceCache<String, DynamicObject>();
    });

    /**
     * No rule, or a rule without rows, gives 1, the whole amount. Otherwise rows whose freedday is
     * not after the day count: rows (1,30), (15,40) and (31,30) on day 20 sum to 70, and 70 / 100f
     * is turned into a BigDecimal and rounded half-up to 0.70.
     */
    @Override
    public BigDecimal getHaveFreededAmount(int day, Long orgId, Long expenseItemId) {
        DynamicObject amountFeed = getAmountFreed(orgId, expenseItemId);
        if (amountFeed == null) {
            return BigDecimal.ONE;
        }
        DynamicObjectCollection entryEntity = amountFeed.getDynamicObjectCollection("entryentity");
        if (entryEntity == null || entryEntity.size() == 0) {
            logger.warn(String.format("found amountFeed,but entryEntity is null ,param is :day->%s,orgId->%s,expenseItemId->%s", day, orgId, expenseItemId));
            return BigDecimal.ONE;
        }
        AmountFreed amountFreed = AmountFreed.buildAmountFreed();
        entryEntity.forEach(v -> amountFreed.setAmountFreedEntry(v.getInt("freedday"), v.getInt("freedrate")));
        return new BigDecimal(amountFreed.getHaveFeededAmount(day) / 100f).setScale(2, RoundingMode.HALF_UP);
    }

    @Override
    public BigDecimal getHaveFreededAmount(Long orgId, Long expenseItemId) {
        LocalDate localDate = LocalDate.now();
        // On the last day of any month the day passed is 31, so rows set for days 29 to 31 are
        // already released at the end of a shorter month; on 28 February, for example, a row for
        // day 31 counts.
        BigDecimal haveFreededAmount = getHaveFreededAmount((localDate.getDayOfMonth() == localDate.lengthOfMonth() ? 31 : localDate.getDayOfMonth()), orgId, expenseItemId);
        if (haveFreededAmount.compareTo(BigDecimal.ZERO) == 0) {
            logger.warn(String.format("getHaveFreededAmount is :%s,param is: orgId->%s,expenseItemId->%s", haveFreededAmount, orgId, expenseItemId));
        }
        return haveFreededAmount;
    }


    @Override
    public DynamicObject getAmountFreed(Long orgId, Long expenseItemId) {
        String key = orgId + "$$" + expenseItemId;
        TraceCache<String, DynamicObject> traceCache = amountFeedDOMapTL.get();
        // The second branch also returns a cached null, so a pair that found no rule is not
        // queried again in the same trace.
        if (!traceCache.isCurrentTrace()) {
            //开启缓存
            traceCache.clearAndSetTraceId();
        } else if (traceCache.isCurrentTrace() && traceCache.containKey(key)) {
            //从缓存中取值
            return traceCache.get(key);
        }
        //进行组织隔离
        QFilter baseDataProFilter = BaseDataServiceHelper.getBaseDataProFilter("er_amountfreed", orgId, "id");
        // Without an organization filter no rule can be looked up; the null is cached so the
        // lookup is not repeated.
        if (null == baseDataProFilter) {
            traceCache.put(key, null);
            return null;
        }
        //1.查询关联了该费用项目的回复规则
        QFilter notDefaultQFilter = baseDataProFilter.copy().and(new QFilter("expenseitem.fbasedataid_id", QCP.equals, expenseItemId)).and(new QFilter("enable", QCP.equals, "1"));
        Map<Object, DynamicObject> freedDOFromCache = BusinessDataServiceHelper.loadFromCache("er_amountfreed", "id,number,name,entryentity.freedday,entryentity.freedrate,isdefault,createtime,createorg", new QFilter[]{notDefaultQFilter});
        DynamicObject[] notDefaultAmoutFreeDOs = freedDOFromCache.values().toArray(new DynamicObject[freedDOFromCache.size()]);
        logger.info("getAmountFreed(" + orgId + "," + expenseItemId + "); qFilter=" + SerializationUtils.toJsonString(notDefaultQFilter) + "; amoutFreedDOs=" + SerializationUtils.toJsonString(notDefaultAmoutFreeDOs));
        //2.过滤出满足条件的数据
        //多条数据：优先选择创建组织为本身组织的，其次选择最新的数据
        DynamicObject amountFreeDO = getIWantAmountFreeDO(notDefaultAmoutFreeDOs, orgId);
        // A rule linked to the expense item wins; the default rule is only looked up when none
        // matches.
        if (amountFreeDO != null) {
            traceCache.put(key, amountFreeDO);
            return amountFreeDO;
        }
        //3.查询默认启用
        QFilter defaultQFilter = baseDataProFilter.copy().and(new QFilter("isdefault", QCP.equals, Boolean.TRUE)).and(new QFilter("enable", QCP.equals, "1"));
        Map<Object, DynamicObject> defaultAmoutFreeDOsFromCache = BusinessDataServiceHelper.loadFromCache("er_amountfreed", "id,number,name,entryentity.freedday,entryentity.freedrate,isdefault,createtime,createorg", new QFilter[]{defaultQFilter});
        DynamicObject[] defaultAmoutFreeDOs = defaultAmoutFreeDOsFromCache.values().toArray(new DynamicObject[defaultAmoutFreeDOsFromCache.size()]);
        amountFreeDO = getIWantAmountFreeDO(defaultAmoutFreeDOs, orgId);
        // Caches the default pick even when it is null.
        traceCache.put(key, amountFreeDO);
        return amountFreeDO;
    }

    /**
     * Chooses among matching rules: null or empty gives null, a single rule is returned as is,
     * otherwise the first rule whose creating organization is the using organization, and failing
     * that the one with the latest createtime. The sort reorders the passed array in place.
     */
    private DynamicObject getIWantAmountFreeDO(DynamicObject[] amountFreeDOs, Long useOrgId) {
        if (amountFreeDOs == null || amountFreeDOs.length <= 0) {
            return null;
        }
        if (amountFreeDOs.length == 1) {
            return amountFreeDOs[0];
        }
        //如果创建组织为使用组织的，优先
        Optional<DynamicObject> findFirstOpt = Arrays.stream(amountFreeDOs).filter(d -> {
            return Objects.equal(ErCommonUtils.getPk(d.getDynamicObject("createorg")), useOrgId);
        }).findFirst();
        if (findFirstOpt.isPresent()) {
            return findFirstOpt.get();
        }
        //取最新的那条data
        Arrays.sort(amountFreeDOs, (d1, d2) -> {
            return d2.getDate("createtime").compareTo(d1.getDate("createtime"));
        });
        return amountFreeDOs[0];
    }
}
