/*
 * Recalculates the per-trip summary amounts of travel reimbursement bills whose billstatus is not
 * "A" and writes them into T_ER_ReimburseTripEntry. afterExecuteSqlWithResult reads the bill ids
 * and fills a static cache of per-company boolean parameters. It then hands batches of 1000 ids to
 * a 10-thread pool. Each worker loads its bills, calculate splits every trip entry's detail rows
 * by expense item attribute into vehicle, accommodation, allowance and other amounts plus
 * over-standard values, and updateExpenseEntry writes them with one batch UPDATE. The workers
 * share the parameter cache, a row counter, a failure flag and a latch, and the run reports
 * success only if every batch ends within 1600 seconds without throwing.
 */
package kd.fi.er.mservice.upgrade;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.WithDistinctable;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;
import kd.fi.er.business.daily.service.model.CurrencyBO;
import kd.fi.er.business.tripstd.model.TripStandardDetail;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.business.utils.TripHighSeasonStandardUtil;
import kd.fi.er.common.ControlMethodEnum;
import kd.fi.er.common.constant.ErTripExpenseItemConstant;
import kd.fi.er.formplugin.web.tripstandard.util.TripStandardUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps no instance state: the parameter cache and attribute sets are static and shared by every
 * worker thread, and afterExecuteSqlWithResult is the entry point.
 */
public class UpgradeTripReimburseTripSumImpl implements IUpgradeService {
    private static Log logger = LogFactory.getLog(UpgradeTripReimburseTripSumImpl.class);
    /**
     * Number of bill ids each worker task loads and processes, so it also sets how many tasks the
     * latch waits for.
     */
    private static final int BATCH_UPDATE_COUNT = 1000;

    /**
     * Returns an UpgradeResult whose log carries the latch outcome, any error text and the number
     * of bills that were updated.
     */
    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // Only ids are fetched here; the full bills are loaded per batch inside the workers to
        // keep memory bounded.
        DynamicObjectCollection tripReimBillIds = QueryServiceHelper.query("er_tripreimbursebill",
                "id", new QFilter[]{new QFilter("billstatus",
                        "!=", "A")});
        // With no matching bills the method returns before any thread pool or latch is created.
        if (tripReimBillIds == null || tripReimBillIds.size() < 1) {
            result.setLog(ResManager.loadKDString("无差旅报销单", "UpgradeTripReimExpenseFieldImpl_0", "fi-er-mservice",
                    new Object[0]));
            return result;
        }

        try {
            ORM orm = ORM.create();
            WithDistinctable withDistinctable = WithDistinctable.get();
            // Reads the company of the same set of bills (same billstatus filter) so their
            // parameters can be cached before the workers start.
            DataSet dataSet = orm.queryDataSet("UpgradeTripReimburseTripSumImpl", "er_tripreimbursebill",
                    "company", new QFilter[]{
                            new QFilter("billstatus", "!=", "A")},
                    "", -1, withDistinctable);
            Iterator<Row> iterator = dataSet.iterator();
            List<Long> list = new ArrayList<>(10000);
            while (iterator.hasNext()) {
                list.add(iterator.next().getLong("company"));
            }
            // Repeated companies cost only a cache lookup, because getSysParamter stores each
            // result under "companyId_key".
            for (Long companyId : list) {
                // Null companies map to 0, matching the key calculate builds, so the warmed
                // entries are the ones workers later read.
                companyId = (companyId == null ? 0L : companyId);
                // 缓存企业维度的参数
                getSysParamter(companyId, "sumcheck");
                getSysParamter(companyId, "enabled");
                getSysParamter(companyId, "accdallowance");
                getSysParamter(companyId, "vehicle");
            }
            list = null;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        AtomicLong count = new AtomicLong(0L);
        AtomicBoolean failed = new AtomicBoolean(false);
        CountDownLatch countDownLatch = null;
        ThreadPool threadPool = null;
        try {
            // The timestamp suffix gives each run's pool a distinct name; 10 threads process
            // batches in parallel.
            threadPool = ThreadPools.newFixedThreadPool("UpgradeTripReimburseTripSumImpl_" + System.currentTimeMillis(), 10);
            // Ceiling division: 2500 ids give 2 + 1 = 3 batches, while 2000 ids give exactly 2.
            int times = (tripReimBillIds.size() / BATCH_UPDATE_COUNT) + ((tripReimBillIds.size() % BATCH_UPDATE_COUNT) == 0 ? 0 : 1);
            // One count per batch; every task counts down in its finally block, so a throwing
            // batch still releases the wait.
            countDownLatch = new CountDownLatch(times);
            CountDownLatch finalCountDownLatch = countDownLatch;
            // i is the id offset and j the batch number; m copies i because the lambda needs an
            // effectively final value.
            for (int i = 0, j = 0; j < times; i += BATCH_UPDATE_COUNT, j++) {
                int m = i;
                threadPool.execute(() -> {
                    try {
                        // Each task reads its own slice of the shared id collection, for example
                        // offsets 0, 1000 and 2000 for three batches.
                        Object[] ids = tripReimBillIds.stream().skip(m).limit(BATCH_UPDATE_COUNT)
                                .map(entity -> entity.get("id")).toArray();
                        QFilter qFilter = new QFilter("id", "in", ids);
                        // The field list must include every property calculate and its helpers
                        // read, such as the travelers base data, exchange rate and quote type.
                        DynamicObject[] tripReimBillDOs = BusinessDataServiceHelper.load(
                                "er_tripreimbursebill",
                                "company,currency,billkind,tripentry.tripvehicleamount,tripentry.tripvehicleover,tripentry.tripaccommodationamt,tripentry.tripaccommodationover,tripentry.tripallowanceamount,tripentry.tripallowanceover,tripentry.tripotheramount,tripentry.istravelers,tripentry.enddate,tripentry.startdate,tripentry.travelers,tripentry.travelers.fbasedataid,entryentity.expenseitem,entryentity.expenseitem.attribute,entryentity.isover,entryentity.entryappamount,entryentity.entrycurrency,entryentity.iscancelorder,entryentity.useroutstdctrl,entryentity.tripstandardamount,entryentity.hightripstandardamount,entryentity.caldaycount,entryentity.highseasondaycount,entryentity.originhighseasondays,entryentity.triparea,tripentry.tripday, tripentry.entryentity, entryentity.daycount, istravelers, entryentity.exchangerate, entryentity.detailquotetype",
                                new QFilter[]{qFilter});

                        // c is the number of bills in this batch whose trip entries were queued
                        // for the UPDATE.
                        long c = updateExpenseEntry(tripReimBillDOs);
                        tripReimBillDOs = null;
                        count.addAndGet(c);
                    } catch (Exception e) {
                        // Marks the whole run as failed even though other batches may still commit
                        // their updates.
                        failed.set(true);
                        logger.error(e.getMessage(), e);
                    } finally {
                        finalCountDownLatch.countDown();
                    }
                });
            }
        } catch (Exception exception) {
            // If submitting tasks fails part way, the latch keeps counts no task will release, so
            // the await below ends by timeout and res stays false.
            logger.error(exception.getMessage(), exception);
            result.setLog("error " + exception.getMessage());
        }

        boolean res = false;
        try {
            if (countDownLatch != null) {
                // await returns false when the 1600-second limit passes before every batch has
                // counted down.
                res = countDownLatch.await(1600, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            logger.error(e.getMessage(), e);
            // An interrupt leaves res false and appends the message to the log.
            result.setLog(result.getLog() + e.getMessage());
        }
        if (threadPool != null) {
            threadPool.close();
        }
        // The log starts with the latch outcome, then any earlier message, then the total of
        // updated bills.
        result.setLog("result : " + res + result.getLog() + "UpgradeTripReimburseTripSumImpl success : " + count.get());
        // Success is set only when every batch finished in time without error.
        result.setSuccess(res && !failed.get());

        return result;
    }

    /**
     * Runs calculate for each bill, turns every trip entry's seven values plus its key into one
     * parameter row, and writes all rows of the batch in a single executeBatch. An exception in
     * one bill is logged and that bill is skipped; the return value counts bills, not trip
     * entries.
     */
    private long updateExpenseEntry(DynamicObject[] dailyReimBillDOs) {
        List<Object[]> args = new LinkedList();
        AtomicLong count = new AtomicLong(0L);
        for (DynamicObject dailyReimBillDO : dailyReimBillDOs) {
            try {
                Map<Long, List> map = this.calculate(dailyReimBillDO);
                DynamicObjectCollection tripEntryCollction = dailyReimBillDO.getDynamicObjectCollection("tripentry");
                if (tripEntryCollction != null && tripEntryCollction.size() != 0 && map != null) {
                    for (int i = 0; i < tripEntryCollction.size(); ++i) {
                        DynamicObject tripEntry = tripEntryCollction.get(i);
                        List list = map.get(tripEntry.getPkValue());
                        // The order follows calculate's list and matches the SET columns, with the
                        // trip entry key last for the WHERE clause.
                        args.add(new Object[]{list.get(0), list.get(1), list.get(2), list.get(3),
                                list.get(4), list.get(5), list.get(6), tripEntry.getPkValue()});
                    }
                    // Counted once per bill that has trip entries and a result map.
                    count.addAndGet(1L);
                }
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }

        if (!args.isEmpty()) {
            // Runs against the "er" route; updating by FENTRYID only touches rows whose entries
            // were loaded in this batch.
            DB.executeBatch(DBRoute.of("er"), "UPDATE T_ER_ReimburseTripEntry SET " +
                    "ftripvehicleamount" + " = ?, " +
                    "ftripvehicleover" + " = ?, " +
                    "ftripaccommodationamt" + " = ?," +
                    "ftripaccommodationover" + " = ?, " +
                    "ftripallowanceamount" + " = ?, " +
                    "ftripallowanceover" + " = ?," +
                    "ftripotheramount" + " = ? WHERE " + "FENTRYID" + " = ? ;", args);
            args.clear();
        }
        return count.get();
    }

    /**
     * Attribute codes that send a detail row to the vehicle bucket instead of the accommodation,
     * allowance or other buckets.
     */
    private static HashSet<String> vehicleAttributes = Sets.newHashSet("2", "4", "7", "3");
    private static HashSet<String> accommodationAttributes = Sets.newHashSet("5");
    private static HashSet<String> allowanceAttributes = Sets.newHashSet("1");
    /**
     * Union of the three sets above; a row whose attribute is outside it, or that has no expense
     * item, is summed as other amount.
     */
    private static HashSet<String> notOthers = Sets.newHashSet("2", "4", "7", "5", "1", "3");
    /**
     * Parameter cache keyed "companyId_key", for example "0_sumcheck", shared by all worker
     * threads and across calls; nothing in this class removes entries.
     */
    private static volatile HashMap<String, Boolean> map = new HashMap<>(2048);

    /**
     * Looks the flag up in the cache and on a miss computes it from the key name, then stores it.
     * An unknown key stores null and returns false; a null result is looked up again on the next
     * call because get cannot tell it from a miss.
     */
    private static boolean getSysParamter(Long companyId, String key) {
        Boolean result = null;
        if ((result = map.get(companyId + "_" + key)) == null) {
            if ("sumcheck".equals(key)) {
                result = SystemParamterUtil.getTripStdNeedSumCheck(companyId);
            } else if ("enabled".equals(key)) {
                result = isEnableStandard(companyId);
            } else if ("accdallowance".equals(key)) {
                result = isEnableAccdAllowance(companyId);
            } else if ("vehicle".equals(key)) {
                result = isEnableVehicle(companyId);
            }
            map.put(companyId + "_" + key, result);
        }
        return result == null ? false : result.booleanValue();
    }

    /**
     * Returns a map from trip entry key to a seven-item list: vehicle amount, vehicle over flag
     * "0" or "1", accommodation amount, accommodation excess, allowance amount, allowance excess
     * and other amount. Amounts are plain sums of entryappamount; excesses come from either the
     * group-sum check or the per-row check, depending on the company's sumcheck parameter and the
     * bill kind.
     */
    public static Map<Long, List> calculate(DynamicObject bill) {
        Long companyId = ErCommonUtils.getPk(bill.get("company"));
        companyId = (companyId == null ? 0L : companyId);
        boolean sumcheck = getSysParamter(companyId, "sumcheck");
        boolean enabled = getSysParamter(companyId, "enabled");
        boolean accdallowance = getSysParamter(companyId, "accdallowance");
        // Accommodation and allowance excess is only computed when both the trip standard and its
        // control level are on.
        boolean enableAccdAllowanceStd = enabled && accdallowance;
        boolean isEnableVehicle = getSysParamter(companyId, "vehicle");
        boolean enableVehicleStd = enabled && isEnableVehicle;
        // Falls back to 2 decimals when the bill currency cannot be read.
        int precision = 2;
        try {
            CurrencyBO currency = new CurrencyBO(ErCommonUtils.getPk(bill.get("currency")));
            precision = currency.getPrecision();
        } catch (Exception exception) {
            logger.warn(exception.getMessage(), exception);
        }

        String billKind = bill.getString("billkind");
        DynamicObjectCollection tripEntryCollction = bill.getDynamicObjectCollection("tripentry");
        // This local map shadows the static cache field, so inside this method map is the result
        // being built.
        Map<Long, List> map = new HashMap<>(4);
        for (int tripEntryIndex = 0; tripEntryIndex < tripEntryCollction.size(); tripEntryIndex++) {
            DynamicObject tripEntry = tripEntryCollction.get(tripEntryIndex);

            BigDecimal tripvehicleamount = BigDecimal.ZERO;
            BigDecimal tripaccommodationamount = BigDecimal.ZERO;
            BigDecimal tripallowanceamount = BigDecimal.ZERO;
            BigDecimal tripotheramount = BigDecimal.ZERO;
            BigDecimal tripaccommodationover = BigDecimal.ZERO;
            BigDecimal tripallowanceover = BigDecimal.ZERO;
            String tripvehicleover = "0";
            // Holds group keys (expense item plus entry currency) already found over in this trip
            // entry, so a group's excess is added only once.
            List<String> groupby = new ArrayList<>(4);
            DynamicObjectCollection detailEntryCollction = tripEntry.getDynamicObjectCollection("entryentity");
            for (int detailEntryIndex = 0; detailEntryIndex < detailEntryCollction.size(); detailEntryIndex++) {
                DynamicObject detailEntry = detailEntryCollction.get(detailEntryIndex);
                DynamicObject expenseItem = (DynamicObject) detailEntry.get("expenseitem");
                String attribute = expenseItem == null ? "" : expenseItem.getString("attribute");
                // Rows without an expense item take this branch too and end up in the other
                // amount.
                if (expenseItem == null || !vehicleAttributes.contains(attribute)) {
                    RefObject<BigDecimal> refObject = new RefObject<>(BigDecimal.ZERO);
                    boolean isover = false;
                    boolean over = false;
                    if ((enableAccdAllowanceStd && (accommodationAttributes.contains(attribute) || allowanceAttributes.contains(attribute)))) {
                        // Group-sum checking applies when sumcheck is on and billkind is not "1";
                        // otherwise each row is checked against its own standard.
                        if (sumcheck && !"1".equals(billKind)) {
                            if (!groupby.contains(TripStandardUtils.fetchGroupKey(detailEntry, new String[]{"expenseitem", "entrycurrency"}))) {
                                // Rows marked useroutstdctrl are not checked, and since their
                                // group is not recorded, a later row of the same group can still
                                // be checked.
                                if (!detailEntry.getBoolean("useroutstdctrl")) {
                                    over = checkSumGroupStdIsOver(bill, detailEntry, detailEntryCollction, tripEntryIndex, detailEntryIndex, precision, refObject, "expenseitem", "entrycurrency");
                                }
                                if (over) {
                                    groupby.add(TripStandardUtils.fetchGroupKey(detailEntry, new String[]{"expenseitem", "entrycurrency"}));
                                }
                            } else {
                                // A row of a group already counted adds no excess: with rows of
                                // 300 and 400 against a group standard of 500, the first adds 200
                                // and the second adds nothing.
                                refObject = new RefObject<>(BigDecimal.ZERO);
                            }

                        } else {
                            isover = checkAccdAllowanceEntryStdIsOver(companyId, detailEntry, tripEntryIndex, detailEntryIndex, precision, refObject);
                        }
                    }
                    // Falls through to other when the attribute is in none of the known sets.
                    if (expenseItem == null || !notOthers.contains(attribute)) {
                        tripotheramount = tripotheramount.add(detailEntry.getBigDecimal("entryappamount"));
                    } else if (accommodationAttributes.contains(attribute)) {
                        tripaccommodationamount = tripaccommodationamount.add(detailEntry.getBigDecimal("entryappamount"));
                        // refObject holds the excess only when a check returned true, so rows that
                        // are not over add nothing.
                        if (isover || over) {
                            tripaccommodationover = tripaccommodationover.add(refObject.getValue());
                        }
                    } else if (allowanceAttributes.contains(attribute)) {
                        tripallowanceamount = tripallowanceamount.add(detailEntry.getBigDecimal("entryappamount"));
                        if (isover || over) {
                            tripallowanceover = tripallowanceover.add(refObject.getValue());
                        }
                    }
                } else {
                    tripvehicleamount = tripvehicleamount.add(detailEntry.getBigDecimal("entryappamount"));
                    // Only attributes "2", "4" and "7" can raise the flag, and only when the
                    // vehicle standard is on and the row's own isover is "1"; attribute "3" adds
                    // to the amount alone.
                    if (Arrays.asList("2", "4", "7").contains(attribute)
                            && (enableVehicleStd && "1".equals(detailEntry.getString("isover")))) {
                        tripvehicleover = "1";
                    }
                }

            }
            // The list order here is the order updateExpenseEntry binds to the SQL columns, so
            // both must change together.
            map.put((Long) tripEntry.getPkValue(), Arrays.asList(tripvehicleamount, tripvehicleover, tripaccommodationamount, tripaccommodationover
                    , tripallowanceamount, tripallowanceover, tripotheramount));
        }
        return map;
    }

    /**
     * Compares one row's amount with its standard total, including high season when enabled, after
     * converting the standard into the row currency. On excess it stores amount minus standard in
     * refObject; cancel orders and rows with useroutstdctrl are never flagged.
     */
    private static boolean checkAccdAllowanceEntryStdIsOver(Long companyId, DynamicObject entry, int parentEntryIndex,
                                                            int curEntryIndex, int amtprecision, RefObject<BigDecimal> refObject) {
        boolean isOverStd = false;
        // 判断是否为取消审批单
        boolean isCancelOrder = entry.getBoolean("iscancelorder");
        BigDecimal oriEntryAmount = entry.getBigDecimal("entryappamount");
        boolean userOutStdCtrl = entry.getBoolean("useroutstdctrl");
        // 获取标准总额（含旺季）
        BigDecimal oriMaxStdAmount = TripHighSeasonStandardUtil.getStandardamountTotal(
                isEnableStandard(companyId) && isEnableAccdAllowance(companyId) && isOpenHighSeasonStd(companyId), entry);

        // 按明细的汇率和报价方式把标准金额换算到明细币别
        oriMaxStdAmount = getCurrencyAmount(entry, amtprecision, oriMaxStdAmount);
        if (!userOutStdCtrl && !isCancelOrder
                && oriEntryAmount.compareTo(oriMaxStdAmount) > 0) {
            isOverStd = true;
            // 超标准金额
            refObject.setValue(oriEntryAmount.subtract(oriMaxStdAmount));
        }
        return isOverStd;
    }

    /**
     * Converts a standard amount with the row exchange rate: a null rate counts as 1 and precision
     * outside 0 to 10 becomes 2. Quote type "0" multiplies and any other type divides; for example
     * 500 at rate 0.5 gives 250.00 or 1000.00. A zero rate with a non-"0" type leaves the amount
     * unchanged.
     */
    private static BigDecimal getCurrencyAmount(DynamicObject entry, int precision, BigDecimal oriMaxStdAmount) {
        BigDecimal stdexchangerate = entry.getBigDecimal("exchangerate");
        if (stdexchangerate == null) {
            stdexchangerate = BigDecimal.ONE;
        }
        if (precision < 0 || precision > 10) {
            precision = 2;
        }
        if ("0".equals(entry.getString("detailquotetype"))) {
            oriMaxStdAmount = oriMaxStdAmount.multiply(stdexchangerate).setScale(precision, RoundingMode.HALF_UP);
        } else if (stdexchangerate.compareTo(BigDecimal.ZERO) != 0) {
            oriMaxStdAmount = oriMaxStdAmount.divide(stdexchangerate, precision, RoundingMode.HALF_UP);
        }
        return oriMaxStdAmount;
    }

    /**
     * Groups all detail rows of the trip entry by the given properties and sums the amounts of the
     * rows in the current row's group. The standard is the group standard times the current row's
     * day count, split into normal and high-season days, or the row's own standard total when no
     * group standard is found. It is converted, compared with the sum, and any excess goes into
     * refObject.
     */
    private static boolean checkSumGroupStdIsOver(DynamicObject tripObject, DynamicObject entryObject,
                                                  DynamicObjectCollection entryColl, int cardIndex, int rowIndex, int amtprecision,
                                                  RefObject<BigDecimal> refObject, String... groupPrppertyName) {
        boolean isOver = false;
        // Missing input or no grouping properties returns false and leaves refObject untouched.
        if (entryObject == null || entryColl == null || entryColl.isEmpty()
                || ArrayUtils.isEmpty(groupPrppertyName)) {
            return isOver;
        }
        Map<String, List<DynamicObject>> sumGroupEntry = entryColl.stream()
                .collect(Collectors.groupingBy(entry -> TripStandardUtils.fetchGroupKey(entry, groupPrppertyName)));
        // The current row is itself in entryColl, so its group normally contains at least that
        // row.
        List<DynamicObject> entryOfGroup = sumGroupEntry.getOrDefault(TripStandardUtils.fetchGroupKey(entryObject, groupPrppertyName),
                new ArrayList<>());
        BigDecimal sumStdAmount = BigDecimal.ZERO;
        BigDecimal sumReimAmount = BigDecimal.ZERO;

        DynamicObject tripExp = entryObject.getDynamicObject("expenseitem");
        if (tripExp != null) {
            BigDecimal daycount = BigDecimal.valueOf(entryObject.getInt("daycount"));
            String attributeType = tripExp.getString("attribute");
            if (StringUtils.equals("1", attributeType)) {
                // Only allowance rows (attribute "1") get the extra delay day added to their day
                // count.
                daycount = daycount.add(getTripDelayDay(cardIndex, rowIndex, tripObject));
            }
            Long companyId = ErCommonUtils.getPk(tripObject.get("company"));
            BigDecimal highSeasonDays = getTripHighDays(entryObject, companyId);
            if (!entryOfGroup.isEmpty()) {
                // Travelers come from the parent trip entry; entries with no base data are dropped
                // before their ids are read.
                DynamicObjectCollection travelers = ((DynamicObject) entryObject.getParent())
                        .getDynamicObjectCollection("travelers");
                List<Long> userIds = travelers.stream().filter(traveler -> traveler.get("fbasedataid") != null)
                        .map(traveler -> traveler.getLong("fbasedataid_id")).collect(Collectors.toList());
                String mulTraStdCtrType = SystemParamterUtil.getMultiTravelerStdControlType(companyId);
                TripStandardDetail tripStdDetail = getSumGroupStd(userIds, entryObject, mulTraStdCtrType);
                if (tripStdDetail != null) {
                    BigDecimal tripSTDAmount = tripStdDetail.getStandardamount();
                    BigDecimal highSeasonTripSTDAmount = tripStdDetail.getHighSeasonStandardamount();
                    String attribute = entryObject.getDynamicObject("expenseitem")
                            .getString("attribute");
                    // For accommodation under the "max" multi-traveler rule the per-person
                    // standard is scaled by head count: 300 and 400 with 2 travelers become 600
                    // and 800, and with 3 days of which 1 is high season the total is 600×2 +
                    // 800×1 = 2000.
                    if ("5".equals(attribute)&&"max".equals(mulTraStdCtrType)) {
                        tripSTDAmount = tripSTDAmount.multiply(BigDecimal.valueOf(userIds.size()));
                        highSeasonTripSTDAmount = highSeasonTripSTDAmount.multiply(BigDecimal.valueOf(userIds.size()));
                    }
                    sumStdAmount = sumStdAmount.add(tripSTDAmount.multiply(daycount.subtract(highSeasonDays)))
                            .add(highSeasonTripSTDAmount.multiply(highSeasonDays));
                } else {
                    // Fallback when there are no travelers or no matching group standard.
                    sumStdAmount = TripHighSeasonStandardUtil.getStandardamountTotal(
                            isEnableStandard(companyId) && isEnableAccdAllowance(companyId)
                                    && isOpenHighSeasonStd(companyId),
                            entryObject);
                }
                for (DynamicObject entry : entryOfGroup) {
                    sumReimAmount = sumReimAmount.add(
                            entry.getBigDecimal("entryappamount"));
                }
            }

            // 按明细的汇率和报价方式把标准金额换算到明细币别
            sumStdAmount = getCurrencyAmount(entryObject, amtprecision, sumStdAmount);

            // Compared after conversion, so both sides are in the row currency.
            if (sumReimAmount.compareTo(sumStdAmount) > 0) {
                isOver = true;
                refObject.setValue(sumReimAmount.subtract(sumStdAmount));
            }
        }
        return isOver;
    }

    /**
     * Extra day for subsidy rows. With trip date control and the trip standard on and istravelers
     * false, bill kind "0" gives 1 for the first trip entry; a later entry gives 0 when either
     * date is missing or the previous end equals this start, else 1. Other kinds give 0. Without
     * those settings the configured delay day is used; non-subsidy rows give 0.
     */
    private static BigDecimal getTripDelayDay(int cardIndex,int rowIndex,DynamicObject tripObject) {
        Long companyId = ErCommonUtils.getPk(tripObject.get("company"));
        String billKind = tripObject.getString("billkind");
        // mainPageTripEntry and tripEntry read the same collection; the previous entry's end date
        // is compared with the current entry's start date.
        DynamicObjectCollection mainPageTripEntry = tripObject.getDynamicObjectCollection
                ("tripentry");
        DynamicObjectCollection tripEntry = tripObject.getDynamicObjectCollection
                ("tripentry");
        DynamicObjectCollection detailEntry = tripEntry.get(cardIndex).
                getDynamicObjectCollection("entryentity");
        DynamicObject curRow = detailEntry.get(rowIndex);
        if (curRow.getDynamicObject("expenseitem") != null &&
                StringUtils.equals(ErTripExpenseItemConstant.Attribute.Subsidy.getValue(),
                        curRow.getDynamicObject("expenseitem").
                                getString("attribute"))) {
            if(SystemParamterUtil.isOpenTripDateControl(ErCommonUtils.getPk(tripObject.get
                    ("company")))&& !tripObject.getBoolean("istravelers") && SystemParamterUtil.isEnableTripStandard(companyId)){
                switch (billKind) {
                    case "0":
                        if(cardIndex==0) return BigDecimal.ONE;
                        Date preTripEndDay = mainPageTripEntry.get(cardIndex - 1).getDate("enddate");
                        Date curTripStartDay = tripEntry.get(cardIndex).getDate("startdate");
                        if(preTripEndDay==null || curTripStartDay==null || preTripEndDay.getTime()==curTripStartDay.getTime())
                            return BigDecimal.ZERO;
                        return BigDecimal.ONE;
                    default:
                        return BigDecimal.ZERO;
                }

            }else return TripHighSeasonStandardUtil.getDelayDay(companyId);
        }
        return BigDecimal.ZERO;
    }

    /**
     * High-season days count only when the trip standard and the high-season standard are on and
     * the control level is not NO_CONTROL; otherwise the caller treats every day as normal.
     */
    private static BigDecimal getTripHighDays(DynamicObject entry, Long companyId) {
        if (SystemParamterUtil.isEnableTripStandard(companyId) && SystemParamterUtil.isEnableHighSeasonTripStandard(companyId)
                && SystemParamterUtil.getTripStandardControlLevel(companyId) != ControlMethodEnum.NO_CONTROL) {
            return entry.getBigDecimal("originhighseasondays");
        }
        return BigDecimal.ZERO;
    }

    // 根据出行人及明细的币别、城市、费用项目获取差旅标准
    private static TripStandardDetail getSumGroupStd(List<Long> userIds, DynamicObject entryObject,
                                                     String mulTraStdCtrType) {
        // No travelers yields null, which makes checkSumGroupStdIsOver use the row's own standard
        // total.
        if (userIds == null || userIds.size() == 0) {
            return null;
        }
        DynamicObject entryCurrency = entryObject.getDynamicObject("entrycurrency");
        // 获取城市
        DynamicObject tripArea = entryObject.getDynamicObject("triparea");
        // 获取费用类型
        DynamicObject expenseItem = entryObject.getDynamicObject("expenseitem");
        TripStandardDetail tripStdDetail = null;
        // Both currency and trip area are needed for the lookup; of several matches the first is
        // used.
        if (entryCurrency != null && tripArea != null) {
            List<TripStandardDetail> tripStdDetailList = TripStandardUtils.getAccmodationStdFromPageCache(userIds, null,
                    mulTraStdCtrType, entryCurrency.getPkValue(), tripArea.getPkValue(), expenseItem, null);
            tripStdDetail = tripStdDetailList != null && !tripStdDetailList.isEmpty() ? tripStdDetailList.get(0) : null;
        }
        return tripStdDetail;
    }

    /**
     * 是否启用标准
     */
    private static boolean isEnableStandard(Long curCom) {
        return SystemParamterUtil.isEnableTripStandard(curCom);
    }

    /**
     * 是否启用住宿补助标准
     */
    private static boolean isEnableAccdAllowance(Long curCom) {
        // Cached under the "accdallowance" key and also called directly by the standard-total
        // checks.
        return SystemParamterUtil.getTripStandardControlLevel(curCom) != ControlMethodEnum.NO_CONTROL;
    }

    /**
     * 是否启用交通标准
     */
    private static boolean isEnableVehicle(Long curCom) {
        return SystemParamterUtil.getVehicleStdControlLevel(curCom) != ControlMethodEnum.NO_CONTROL;
    }

    /**
     * 是否启用旺季标准
     */
    private static boolean isOpenHighSeasonStd(Long curCom) {
        return SystemParamterUtil.isEnableHighSeasonTripStandard(curCom);
    }
}
