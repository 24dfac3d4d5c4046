/*
 * Looks up a user's travel reimbursement standards for a company: the reimbursement level, the
 * vehicle (cabin) standard and the accommodation standards, plus the amounts these allow per city,
 * trip area, expense item and currency. Each lookup first resolves the organization whose
 * standards apply, using the static org helpers at the end, which read the given company's
 * "tripstdorgtype" parameter. Per-employee exception records (er_include_employee) are checked
 * before the level-based standards. When both are merged, exception entries come first and win on
 * duplicates. Standard entries are turned into TripStandardDetail objects, which the amount
 * methods scan in order for the first match.
 */
package kd.fi.er.business.tripstd.service.imp;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.trip.model.TripStandardModel;
import kd.fi.er.business.tripstd.model.TripStandardDetail;
import kd.fi.er.business.tripstd.service.IErTripStdService;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Holds no state besides the logger, so one instance can serve any number of calls.
 */
public class ErTripStdServiceImp implements IErTripStdService {

    private static final Log log = LogFactory.getLog(ErTripStdServiceImp.class);

    /**
     * Looks up the user's audited, enabled setting row whose level is set and non-zero, with no
     * company dimension; the two-argument overload below resolves the level per company instead.
     */
    @Override
    @Deprecated
    public DynamicObject getReimburseLevelByUserId(Long userId) {
        //先查人员表
        if (userId == null) {
            return null;
        }
        IErDao reimburseLevelSettingDao = ErDaoFactory.getInstance("er_reimbursesetting");
        DynamicObject reimburseLevel = reimburseLevelSettingDao.queryOne(QFilter.of("id=? and auditstatus='C' and reimburselevel is not null and reimburselevel != 0 and enable ='1'", userId));

        // When no qualifying setting row exists, falls back to loading the level with a fixed id,
        // reading only masterid, name and number.
        if (null == reimburseLevel) {
            QFilter[] filters = new QFilter[]{new QFilter("id", "=", 587648782179519488L)};
            return BusinessDataServiceHelper.loadSingle("er_reimburselevel",
                    "masterid,name,number", filters);
        }

        // Otherwise returns the level object referenced by the setting row.
        return reimburseLevel.getDynamicObject("reimburselevel");
    }


    /**
     * Returns the user's level for the organization chosen by getTripStdOrg4ReimburseLevel, so the
     * orgId passed in may be replaced by the user's own company; a null userId or orgId gives
     * null.
     */
    @Override
    public DynamicObject getReimburseLevelByUserId(Long userId, Long orgId) {
        if (userId == null || orgId == null) {
            return null;
        }
        orgId = getTripStdOrg4ReimburseLevel(userId, orgId);
        QFilter q1 = QFilter.of("id=? and auditstatus='C' and enable ='1'", userId);
        QFilter q2 = QFilter.of("user=? and company =?", userId, orgId);

        // Two queries are joined in memory: the setting header must be audited and enabled, and
        // the relation row must link the user to a level for the resolved company; a user matched
        // on only one side yields no joined row.
        DataSet userDs = QueryServiceHelper.queryDataSet("getReimburseLevelByUserId1", "er_reimbursesetting"
                , "id", new QFilter[]{q1}, "id");
        DataSet relDs = QueryServiceHelper.queryDataSet("getReimburseLevelByUserId2", "er_reimbursesetting_rel"
                , "user,reimburselevel", new QFilter[]{q2}, "user");

        DataSet finish = userDs.join(relDs).on("id", "user").select("reimburselevel").finish();
        try {
            // Rows are ordered by user only, so when one user has several relation rows for the
            // company, whichever row comes back first is taken.
            if (finish.hasNext()) {
                Object entrylevel = finish.next().get("reimburselevel");
                if (entrylevel != null) {
                    return BusinessDataServiceHelper.loadSingleFromCache(entrylevel, "er_reimburselevel");
                }
            }
        } finally {
            // Closing all three datasets in finally releases them even when the early return above
            // runs or loading throws.
            finish.close();
            userDs.close();
            relDs.close();
        }

        // Reached when there is no joined row or its level is null; the fallback level with the
        // fixed id is loaded instead.
        QFilter[] filters = new QFilter[]{new QFilter("id", "=", 587648782179519488L)};
        return BusinessDataServiceHelper.loadSingle("er_reimburselevel",
                "masterid,name,number", filters);
    }


    /**
     * Finds the vehicle standard for one vehicle type, such as the "air" passed by
     * getUserTripStandard: exception standards assigned to the user take precedence, otherwise the
     * first enabled level standard of that type for the main org is returned, or null when none
     * matches.
     */
    @Override
    public DynamicObject getVehicleStdByUserIdAndVehicleType(Long userId, String vehicleType, Long companyId) {
        IErDao vehicleStdDao = ErDaoFactory.getInstance("er_tripstandard_vehicle");
        // companyId is replaced by the main org here, and that main org is what the level lookup
        // below receives as its company.
        companyId = getUserTripStdMainOrgByCompany(userId, companyId);
        //查询交通费报销标准例外
        List<DynamicObject> includeEmployees = getIncludeEmployeeByUserIdAndSourceBillType(userId, "er_tripstandard_vehicle");
        if (includeEmployees != null && !includeEmployees.isEmpty()) {
            QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("er_tripstandard_vehicle", companyId);
            // Each exception record's "tripstandard" reference becomes a candidate id; a candidate
            // of the requested type, enabled and visible to the main org is returned.
            QFilter q1 = new QFilter("id", "in", includeEmployees.stream().map(includeEmployee -> includeEmployee.get("tripstandard")).collect(Collectors.toList()));
            DynamicObject vehicleStd = vehicleStdDao.queryOne(q1.and(new QFilter("standardtype", "=", vehicleType)
                    .and(baseDataFilter).and(new QFilter("enable", "=", Boolean.TRUE))));
            if (vehicleStd != null) {
                log.info("此用户" + userId + "处在机票报销标准的例外中(机票标准id=" + vehicleStd.getPkValue() + ")");
                return vehicleStd;
            }
        }


        DynamicObject reimburseLevel = getReimburseLevelByUserId(userId, companyId);
        if (reimburseLevel == null) {
            log.info("当前用户(id=" + userId + ")在报销级别设置表(t_sec_user_e)中未查询到已审核的报销级别，请联系管理员设置");
        } else {
            // When the platform gives a base-data filter for the main org, level, enabled flag and
            // type are added to it; otherwise a plain filter with useorg equal to the main org is
            // used.
            QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("er_tripstandard_vehicle", companyId);
            DynamicObject[] vehicleStds = new DynamicObject[0];
            if (baseDataFilter != null) {
                baseDataFilter.and(new QFilter("reimburselevel.fbasedataid_id", "=", reimburseLevel.getPkValue()));
                baseDataFilter.and(new QFilter("enable", "=", "1"));
                baseDataFilter.and(new QFilter("standardtype", "=", vehicleType));
                log.info(String.format("accmod查询条件：%s", baseDataFilter.toString()));
                vehicleStds = vehicleStdDao.query(baseDataFilter);
            } else {
                vehicleStds = vehicleStdDao.query(QFilter.of("reimburselevel.fbasedataid_id=? and useorg =? and enable =? and standardtype =?",
                        reimburseLevel.getPkValue(), companyId, "1", vehicleType));
            }
            // Only the first standard is returned when several match.
            if (vehicleStds.length != 0) {
                return vehicleStds[0];
            } else {
                log.info("该报销级别（id=" + reimburseLevel.getPkValue() + "）未设置差旅标准_交通工具(" + vehicleType + ")");
            }
        }
        return null;
    }

    /**
     * Returns accommodation standard records for the user: exception records visible to the main
     * org plus the records of the user's level, merged by union so that exception entries come
     * first and win on duplicates.
     */
    @Override
    public DynamicObject[] getAccmodationStdByUserId(Long userId, Long companyId) {

        IErDao tripStdDao = ErDaoFactory.getInstance("er_tripstand_accmodation");
        Long mainOrg = getUserTripStdMainOrgByCompany(userId, companyId);
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("er_tripstand_accmodation", mainOrg);
        // The returned list is never null, so isEmpty is enough below.
        List<DynamicObject> includeEmployees = getIncludeEmployeeByUserIdAndSourceBillType(userId, "er_tripstand_accmodation");//查询补助标准例外

        DynamicObject[] includeAccmodationStds = null;
        if(!includeEmployees.isEmpty()){
            QFilter q1 = new QFilter("id", "in", includeEmployees.stream().map(includeEmployee -> includeEmployee.get("tripstandard")).collect(Collectors.toList())).and(baseDataFilter).and(new QFilter("enable", "=", Boolean.TRUE));
            includeAccmodationStds = tripStdDao.query(q1);
        }

        DynamicObject[] normalAccmodationStds = null;
        // Unlike the vehicle lookup, the original companyId rather than the main org is passed
        // here, and getTripStdOrg4ReimburseLevel resolves it again.
        DynamicObject reimburseLevel = getReimburseLevelByUserId(userId, companyId);
        if (reimburseLevel == null) {
            log.info("当前用户(id=" + userId + ")在报销级别设置表(t_sec_user_e)中未查询到已审核的报销级别，请联系管理员设置");
            // An empty array rather than null lets union hand back a usable result when there are
            // no exception records either.
            normalAccmodationStds = new DynamicObject[0];
        } else {

            DynamicObject[] tripstdAccmods;
            if (baseDataFilter != null) {
                baseDataFilter.and(new QFilter("reimburselevel.fbasedataid_id", "=", reimburseLevel.getPkValue()));
                baseDataFilter.and(new QFilter("enable", "=", "1"));
                log.info(String.format("accmod查询条件：%s", baseDataFilter.toString()));
                tripstdAccmods = tripStdDao.query(baseDataFilter);
            } else {
                tripstdAccmods = tripStdDao.query(QFilter.of("reimburselevel.fbasedataid_id=? and useorg =? and enable =?", reimburseLevel.getPkValue(), mainOrg, "1"));
            }
            normalAccmodationStds = tripstdAccmods;
        }

        return union(includeAccmodationStds, normalAccmodationStds);
    }


    /**
     * When exception records exist, the de-duplicated level entries are appended to the entry
     * collection of the first exception record, which is changed in place, and the exception array
     * is returned without the level headers. Example: exceptions [E1 with 2 entries] and levels
     * [L1 with 3 entries, one a duplicate] give [E1 with 4 entries].
     */
    private DynamicObject[] union(DynamicObject[] includeAccmodationStds, DynamicObject[] normalAccmodationStds) {
        if (includeAccmodationStds == null || includeAccmodationStds.length == 0)
            return normalAccmodationStds;
        List<DynamicObject> normal = duplicateRemove(includeAccmodationStds, normalAccmodationStds);
        includeAccmodationStds[0].getDynamicObjectCollection("entryentity").addAll(normal);
        return includeAccmodationStds;
    }

    /**
     * 例外中的标准优先于普通标准，去除普通标准中与例外重复的分录（按币别、行程地点、标准类型判断）
     */
    private List<DynamicObject> duplicateRemove(DynamicObject[] includeAccmodationStds, DynamicObject[] normalAccmodationStds) {
        // Flattens the entries of every exception record and of every level record.
        List<DynamicObject> include = Stream.of(includeAccmodationStds)
                .flatMap(acc -> acc.getDynamicObjectCollection("entryentity").stream())
                .collect(Collectors.toList());
        List<DynamicObject> normal = Stream.of(normalAccmodationStds)
                .flatMap(acc -> acc.getDynamicObjectCollection("entryentity").stream())
                .collect(Collectors.toList());
        // Keys from exception entries are seeded first; set.add then returns false for a level
        // entry whose key is already present, which also drops the later of two level entries
        // sharing a key. Example: exception key "1,5,9" and level keys "1,5,9", "1,6,9", "1,6,9"
        // leave only the first "1,6,9".
        Set<String> set = new HashSet<>(include.size());
        for (DynamicObject tripStdEntry : include) {
            set.add(getHash(tripStdEntry));
        }
        Iterator<DynamicObject> iterator = normal.iterator();
        while (iterator.hasNext()) {
            DynamicObject tripStdEntry = iterator.next();
            if (!set.add(getHash(tripStdEntry))) {
                iterator.remove();
            }
        }
        return normal;
    }

    /**
     * The key joins currency id, trip area id and standard type id with commas; a missing id
     * prints as "null", so two entries both lacking an area still count as duplicates when the
     * other parts match.
     */
    private String getHash(DynamicObject tripStdEntry) {
        return String.format("%s,%s,%s", tripStdEntry.get("currency_id"),
                tripStdEntry.get("triparea_id"), tripStdEntry.get("tripstandardtype_id"));
    }


    /**
     * Returns the exception records for the user and the standard type named by sourceBillType; a
     * new empty list when nothing matches.
     */
    @Override
    public List<DynamicObject> getIncludeEmployeeByUserIdAndSourceBillType(Long userId, String sourceBillType) {
        IErDao includeEmployeeDao = ErDaoFactory.getInstance("er_include_employee");
        DynamicObject[] includeEmployees = includeEmployeeDao.query(QFilter.of("entryentity.user=? and sourcebilltype=?", userId, sourceBillType));
        if (includeEmployees == null || includeEmployees.length < 1)
            return new ArrayList<>();
        else
            return Arrays.stream(includeEmployees).collect(Collectors.toList());
    }

    /**
     * Looks up an expense item by its exact name.
     */
    @Override
    public DynamicObject getExpenseItemByName(String name) {
        return ErDaoFactory.getInstance("er_expenseitemedit").queryOne(QFilter.of("name=?", name));
    }

    /**
     * Builds all details for the user and company, then takes the amount of the first detail
     * matching the city, item and currency, or zero.
     */
    @Override
    public BigDecimal getTripStandardAmount(Long userId, String cityId, String expenseItemId, String currencyId, Long companyId) {
        List<TripStandardDetail> tripStandardDetailList = getTripStandardDetailList(userId, companyId);
        return getTripStandardAmountByStandardDetail(cityId, expenseItemId, currencyId, tripStandardDetailList);
    }

    /**
     * Turns each entry of the merged accommodation standards into a TripStandardDetail holding
     * currency id, standard type id, amount, user id, the out-of-standard flag, trip area id and
     * the area's city ids as strings. Entry order follows union, so exception entries come before
     * level entries and are found first by the matching methods.
     */
    @Override
    public List<TripStandardDetail> getTripStandardDetailList(Long userId, Long companyId) {
        log.info("报销人id为：" + userId + ",公司为：" + companyId);
        List<TripStandardDetail> tripStandardDetails = Lists.newArrayList();
        // 根据人员查询形成标准
        DynamicObject[] accmodations = getAccmodationStdByUserId(userId, companyId);
        if (accmodations != null && accmodations.length > 0) {
            log.info("报销人id：" + userId + ",查询到补助标准：" + SerializationUtils.toJsonString(accmodations));
            List<DynamicObject> coll = Stream.of(accmodations).flatMap(acc -> acc.getDynamicObjectCollection("entryentity").stream())
                    .collect(Collectors.toList());

            if (coll != null && !coll.isEmpty()) {
                coll.forEach(v -> {
                    TripStandardDetail detail = new TripStandardDetail();
                    detail.setCurrency(v.getDynamicObject("currency").getPkValue().toString());
                    detail.setTripstandardtype(v.getDynamicObject("tripstandardtype").getPkValue().toString());
                    detail.setStandardamount(v.getBigDecimal("standardamount"));
                    detail.setUserId(userId);
                    DynamicObject tripareaObj = v.getDynamicObject("triparea");
                    // Collects the user ids in the entry's outtripstdctrluser list, skipping empty
                    // rows; userOutStdCtrl is true only when the current user is among them.
                    Set<Long> userSet = v.getDynamicObjectCollection("outtripstdctrluser").stream()
                            .filter(traveler -> null != traveler.get("fbasedataid"))
                            .map(traveler -> traveler.getLong("fbasedataid_id")).collect(Collectors.toSet());
                    if (userSet.contains(userId)) {
                        detail.setUserOutStdCtrl(Boolean.TRUE);
                    } else {
                        detail.setUserOutStdCtrl(Boolean.FALSE);
                    }
                    // An entry without a trip area leaves the detail's area id and city list
                    // unset.
                    if (tripareaObj != null) {
                        Object tripAreaPk = tripareaObj.getPkValue();
                        detail.setTripArea(String.valueOf(tripAreaPk));
                        // The area is read from cache and each of its city rows adds its city id
                        // as a string, skipping rows without one, so the ids compare directly with
                        // the String cityId used by the amount lookup.
                        DynamicObject tripArea = BusinessDataServiceHelper.loadSingleFromCache(tripAreaPk, "er_triparea");
                        DynamicObjectCollection citys = tripArea.getDynamicObjectCollection("entryentity");
                        List<String> cityIds = Lists.newArrayList();
                        if (citys != null && !citys.isEmpty()) {
                            citys.forEach(city -> {
                                Long citypkId = city.getLong("city_id");
                                if (citypkId != null) {
                                    cityIds.add(String.valueOf(citypkId));
                                }
                            });
                        }
                        detail.setCityIds(cityIds);
                    }

                    tripStandardDetails.add(detail);

                });
            }

        } else {
            log.info("报销人id：" + userId + "未查询到补助标准");
        }
        return tripStandardDetails;
    }


    /**
     * Finds one accommodation standard with entry conditions on standard type (the expense item),
     * trip area and currency, searching the user's exception records first and then the level
     * records; null when the main org cannot be resolved or nothing matches.
     */
    @Override
    public DynamicObject getAccmodationStd(Long userId, Long companyId, Object currencyId,
                                           Object tripAreaId, Object tripExpenseItemId) {
        IErDao tripStdDao = ErDaoFactory.getInstance("er_tripstand_accmodation");
        Long mainOrg = getUserTripStdMainOrgByCompany(userId, companyId);
        if (mainOrg == null) {
            return null;
        }
        QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("er_tripstand_accmodation", mainOrg);

        List<DynamicObject> includeEmployees = getIncludeEmployeeByUserIdAndSourceBillType(userId, "er_tripstand_accmodation");//查询补助标准例外

        DynamicObject[] includeAccmodationStds = null;
        // QFilter.and is applied to baseDataFilter itself, so the base filter gains these
        // conditions as well. The later log call therefore prints the combined filter. When
        // baseDataFilter is null, an org filter on mainOrg is used instead, as in
        // getAccmodationStdByUserId.
        QFilter stdFilter = (baseDataFilter != null ? baseDataFilter : new QFilter("useorg", "=", mainOrg))
                .and(new QFilter("entryentity.tripstandardtype", "=", tripExpenseItemId))
                .and(new QFilter("entryentity.triparea", "=", tripAreaId))
                .and(new QFilter("entryentity.currency", "=", currencyId))
                .and(new QFilter("enable", "=", Boolean.TRUE));
        if (!includeEmployees.isEmpty()) {
            // The exception ids are combined with stdFilter, so an exception only counts when it
            // is enabled, usable by the main org and satisfies the entry conditions.
            QFilter includeFilter = new QFilter("id", "in", includeEmployees.stream().map(includeEmployee -> includeEmployee.get("tripstandard")).collect(Collectors.toList()));
            includeFilter = includeFilter.and(stdFilter);
            includeAccmodationStds = tripStdDao.query(includeFilter);
        }

        // The first matching exception record is returned at once, skipping the level lookup.
        if (includeAccmodationStds != null && includeAccmodationStds.length > 0) {
            return includeAccmodationStds[0];
        }

        DynamicObject[] normalAccmodationStds = null;
        DynamicObject reimburseLevel = getReimburseLevelByUserId(userId, companyId);
        if (reimburseLevel == null) {
            log.info("当前用户(id=" + userId + ")在报销级别设置表(t_sec_user_e)中未查询到已审核的报销级别，请联系管理员设置");
            normalAccmodationStds = new DynamicObject[0];
        } else {
            // The level condition is added to the same stdFilter used for exceptions, so level
            // records must meet all the entry conditions as well.
            stdFilter = stdFilter.and(new QFilter("reimburselevel.fbasedataid_id", "=", reimburseLevel.getPkValue()));
            log.info(String.format("accmod查询条件：%s", stdFilter.toString()));
            normalAccmodationStds = tripStdDao.query(stdFilter);

        }

        // Only the first level record is returned when several match.
        if (normalAccmodationStds != null && normalAccmodationStds.length > 0) {
            return normalAccmodationStds[0];
        }

        return null;
    }

    /**
     * Returns the amount of the first detail whose standard type and currency equal the given ids
     * ignoring case and whose city list contains cityId; zero when none matches or the list is
     * empty. Example: details [type 9, currency 1, cities {10, 11}, 300] and [type 9, currency 1,
     * cities {11}, 500] with city "11" give 300, because the first match wins.
     */
    @Override
    public BigDecimal getTripStandardAmountByStandardDetail(String cityId, String expenseItemId, String currencyId,
                                                            List<TripStandardDetail> details) {
        BigDecimal tripSTDAmount = BigDecimal.ZERO;
        for (TripStandardDetail detail : details) {
            // 取第一条标准类型、币别匹配且城市范围包含当前城市的标准
            if (StringUtils.equalsIgnoreCase(detail.getTripstandardtype(), expenseItemId)
                    && StringUtils.equalsIgnoreCase(detail.getCurrency(), currencyId)
                    && !CollectionUtils.isEmpty(detail.getCityIds()) && detail.getCityIds().contains(cityId)) {
                tripSTDAmount = detail.getStandardamount();
                break;
            }
        }
        return tripSTDAmount;
    }

    /**
     * Returns one enabled trip area whose city entries include cityId, further limited to areas
     * visible to the company when the platform gives a base-data filter for er_triparea.
     */
    @Override
    public DynamicObject getTripAreaByCityIdAndCompanyId(Long cityId, Long companyId) {
        QFilter filter = new QFilter("entryentity.city.id", "=", cityId);
        filter.and(new QFilter("enable", "=", true));
        QFilter baseFilter = BaseDataServiceHelper.getBaseDataProFilter("er_triparea", companyId, "id");
        if (null != baseFilter) {
            filter.and(baseFilter);
        }
        IErDao erDao = ErDaoFactory.getInstance("er_triparea");
        return erDao.queryOne(filter);
    }

    /**
     * Splits the standard's comma-separated cabinstr into a fixed-size list in stored order; no
     * standard gives an empty list, and an empty cabinstr splits into a list holding one empty
     * string.
     */
    @Override
    public List<String> getAllowedCabinsByVehicleType(Long userId, Long companyId, String vehicleType) {
        DynamicObject vehicleStd = getVehicleStdByUserIdAndVehicleType(userId, vehicleType, companyId);
        if (vehicleStd == null) {
            return new ArrayList<>();
        }
        List<String> cabins = Arrays.asList(vehicleStd.getString("cabinstr").split(","));
        if (cabins != null && !cabins.isEmpty()) {
            return cabins;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * The first listed cabin is taken as the highest, so the order of cabinstr matters: "F,C,Y"
     * gives "F", and an empty list gives "".
     */
    @Override
    public String getHighestLevelCabinByVehicleType(Long userId, Long companyId, String vehicleType) {
        List<String> allowedCabins = getAllowedCabinsByVehicleType(userId, companyId, vehicleType);
        return allowedCabins.isEmpty() ? "" : allowedCabins.get(0);
    }

    /**
     * Flattens the entries of all accommodation standards for the user, exception entries first;
     * an empty list when there are none.
     */
    @Override
    public List<DynamicObject> getTripStdEntryByUserIdAndCompanyId(Long userId, Long companyId) {
        List<DynamicObject> entrys = new ArrayList<>();
        DynamicObject[] accmodationStds = getAccmodationStdByUserId(userId, companyId);
        if(accmodationStds!=null && accmodationStds.length>0){
            return Arrays.stream(accmodationStds)
                    .flatMap(acc -> acc.getDynamicObjectCollection("entryentity").stream())
                    .collect(Collectors.toList());
        }
        return entrys;
    }

    /**
     * Resolves the id of the expense item numbered "002" and reports the highest amount among the
     * given cities for that item and currency, together with the allowed air cabins. Because the
     * maximum starts at zero, an empty city list or cities without a match give zero. Example:
     * city A matching 300 and city B matching 450 give 450; the plane type is the list's toString
     * form, such as "[F, C]".
     */
    @Override
    public TripStandardModel getUserTripStandard(Long userId, Long companyId, List<String> cityIds, String currencyId) {
        TripStandardModel model = new TripStandardModel();
        IErDao erDao = ErDaoFactory.getInstance("er_expenseitemedit");
        DynamicObject obj = erDao.queryOne("id", new QFilter("number", "=", "002"));
        List<TripStandardDetail> tripStandardDetailList = getTripStandardDetailList(userId, companyId);
        BigDecimal tripStandardAmount = BigDecimal.ZERO;
        for (String cityId : cityIds) {
            BigDecimal tempAmount = getTripStandardAmountByStandardDetail(cityId, obj.getPkValue().toString(),
                    currencyId, tripStandardDetailList);
            int compareResult = tripStandardAmount.compareTo(tempAmount);
            if (compareResult < 0) {
                tripStandardAmount = tempAmount;
            }
        }
        List<String> allowedCabinsByVehicleType = getAllowedCabinsByVehicleType(userId, companyId, "air");
        model.setAmount(tripStandardAmount);
        model.setPlaneType(Arrays.toString(allowedCabinsByVehicleType.toArray()));
        return model;
    }

    /**
     * Returns the amount of the detail found by getTripStandardByTripArea, or zero when no detail
     * matches.
     */
    @Override
    public BigDecimal getTripStandardAmountByTripArea(String tripAreaId, String expenseitemId, String currencyId, List<TripStandardDetail> tripStandardDetails) {
        TripStandardDetail tripStdDetail = getTripStandardByTripArea(tripAreaId, expenseitemId, currencyId, tripStandardDetails);
        return tripStdDetail == null ? BigDecimal.ZERO : tripStdDetail.getStandardamount();
    }

	/**
	 * Matches on trip area id instead of city membership; comparisons ignore case and treat two
	 * nulls as equal, so a detail without an area matches a null tripAreaId.
	 */
	@Override
	public TripStandardDetail getTripStandardByTripArea(String tripAreaId, String expenseitemId, String currencyId,
			List<TripStandardDetail> tripStandardDetails) {
		for (TripStandardDetail detail : tripStandardDetails) {
            if (StringUtils.equalsIgnoreCase(detail.getTripstandardtype(), expenseitemId)
                    && StringUtils.equalsIgnoreCase(detail.getCurrency(), currencyId)
                    && StringUtils.equalsIgnoreCase(detail.getTripArea(), tripAreaId)) {
                return detail;
            }
        }
		return null;
	}
	
	/**差旅主体使用组织
     * 即差旅标准使用组织
     * 使用组织和公司不一定是同一个的，参考应用级参数
     */
    public static Long getUserTripStdMainOrgByCompany(Long userId, Long companyId) {
        // The company's "tripstdorgtype" parameter picks the org: null or "0" gives the user's
        // company, "1" the org in the user map, "2" the given company if the user holds a post
        // there and otherwise the user's company, and any other value returns companyId unchanged.
        // Example: type "2", user's departments in companies {100, 200}, companyId 300 gives the
        // user's company.
        Object tripStdOrgType = ErCommonUtils.getEMParameter(companyId, "tripstdorgtype");
        if (tripStdOrgType == null || "0".equals(tripStdOrgType)) {
            return CommonServiceHelper.getCompanyIdByUserId(userId);
        }
        if ("1".equals(tripStdOrgType)) {
            DynamicObject org = (DynamicObject) CommonServiceHelper.getUserMap(userId).get("org");
            return ErCommonUtils.getPk(org);
        }
        if ("2".equals(tripStdOrgType)) {
            boolean takeOff = takeOfficeImCompany(userId, companyId);
            if (!takeOff) {
                return CommonServiceHelper.getCompanyIdByUserId(userId);
            }
        }

        return companyId;
    }

    /**
     * 个人报销级别需要根据参数取组织
     */
    public static Long getTripStdOrg4ReimburseLevel(Long userId, Long companyId) {
        // Same parameter with a different mapping for levels: null, "0" and "1" all give the
        // user's company, while any other value, "2" included, gives companyId only if the user
        // holds a post in it and otherwise the user's company.
        Object tripStdOrgType = ErCommonUtils.getEMParameter(companyId, "tripstdorgtype");
        if (tripStdOrgType == null || "1".equals(tripStdOrgType) || "0".equals(tripStdOrgType)) {
            return CommonServiceHelper.getCompanyIdByUserId(userId);
        }

        boolean takeOff = takeOfficeImCompany(userId, companyId);
        if (takeOff) {
            return companyId;
        }

        return CommonServiceHelper.getCompanyIdByUserId(userId);
    }

    /**
     * 根据人员任职部门所属公司，判断当前公司是否为任职公司
     */
    private static boolean takeOfficeImCompany(Long userId, Long companyId) {
        // Loads the user from cache with only the department of each post entry, then maps every
        // department to its company.
        DynamicObject user = BusinessDataServiceHelper.loadSingleFromCache("bos_user", "entryentity.dpt", new QFilter[]{QFilter.of("id=?", userId)});
        List<Long> orgs = user.getDynamicObjectCollection("entryentity").stream().map(v -> v.getLong("dpt.id")).collect(Collectors.toList());

        // True when companyId is among those companies.
        return getCompanys(orgs).contains(companyId);
    }

    /**
     * 查询各组织所属公司
     */
    private static Set<Long> getCompanys(List<Long> orgs) {
        // Adds the company id of each org; an org whose result has no "id" adds 0, and duplicates
        // collapse in the set, so two departments of one company give one entry.
        Set<Long> companys = new HashSet<>(orgs.size());
        orgs.forEach(org -> {
            Map<String, Object> companyByOrg = OrgUnitServiceHelper.getCompanyfromOrg(org);
            Long companyId = (Long) companyByOrg.getOrDefault("id", 0L);
            companys.add(companyId);
        });
        return companys;
    }
}
