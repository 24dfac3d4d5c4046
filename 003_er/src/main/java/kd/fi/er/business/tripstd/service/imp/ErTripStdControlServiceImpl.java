package kd.fi.er.business.tripstd.service.imp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.tripstd.model.TripReimEntryValidateItem;
import kd.fi.er.business.tripstd.service.IErTripStdControlService;
import kd.fi.er.business.tripstd.service.IErTripStdService;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.type.SubsidiesDayParamEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 差旅标准控制：标准天数，交通工具舱位、住宿补助金额是否超标。
 * Standards are read through ErTripStdServiceImp: the vehicle standard of a user lists the allowed
 * cabins (names in cabinstr), the accommodation standard gives a daily amount per currency, trip
 * area and standard type.
 */
public class ErTripStdControlServiceImpl implements IErTripStdControlService {

    private static final Log logger = LogFactory.getLog(ErTripStdControlServiceImpl.class);

    /**
     * 费用项目属性（交通工具类） -> 交通工具标准类型：2-飞机，4-火车，7-轮船
     */
    private static final String[][] VEHICLE_ATTRIBUTE_TYPE = {{"2", "air"}, {"4", "train"}, {"7", "ship"}};

    private final IErTripStdService tripStdService = new ErTripStdServiceImp();

    /**
     * 标准天数：出差天数（含首尾两天）折成住宿天数后，按公司的补助天数计算方式补足最后一天
     *
     * @param bookDate 出差天数
     * @param corpId   公司
     */
    @Override
    public BigDecimal calDaycount(Object bookDate, Long corpId) {
        // A missing trip day count gives zero standard days and skips the company setting.
        if (bookDate == null) {
            return BigDecimal.ZERO;
        }
        // The value is parsed from its text, so it must read as a plain number. For example, 3
        // parses and "abc" throws NumberFormatException.
        BigDecimal dayCount = new BigDecimal(bookDate.toString());
        // The first and last trip days count as one night, so 3 trip days give 2 stay days. The
        // max keeps a count of 0 from going to -1.
        BigDecimal liveDays = dayCount.subtract(BigDecimal.ONE).max(BigDecimal.ZERO);
        // For example, 3 trip days give 2 stay days, then 3 with add-one or 2.5 with add-half.
        return addDaysBySubsidiesDayControl(liveDays, ErCommonUtils.getSubsidiesDays(corpId));
    }

    /**
     * 两个日期之间的标准天数：住宿天数按公司的补助天数计算方式补足最后一天
     */
    @Override
    public BigDecimal getSubsidyDaysBetween(Date startDate, Date endDate, Long corpId) {
        BigDecimal liveDays = CommonServiceHelper.getLiveDaysByDate(startDate, endDate);
        return addDaysBySubsidiesDayControl(liveDays, ErCommonUtils.getSubsidiesDays(corpId));
    }

    /**
     * 按补助天数计算方式补足天数：不控制不加，每天加1则加1天，最后一天补贴0.5则加半天
     *
     * @param dayCount            天数
     * @param subsidiesDayControl 补助天数计算方式，见 SubsidiesDayParamEnum
     */
    public BigDecimal addDaysBySubsidiesDayControl(BigDecimal dayCount, int subsidiesDayControl) {
        // Only the two listed settings change the count. Any other value, including the default 0,
        // returns the count unchanged.
        if (subsidiesDayControl == SubsidiesDayParamEnum.ADD_ONE_CONTROL.getValue()) {
            return dayCount.add(BigDecimal.ONE);
        }
        if (subsidiesDayControl == SubsidiesDayParamEnum.ADD_HALF_CONTROL.getValue()) {
            return dayCount.add(new BigDecimal("0.5"));
        }
        return dayCount;
    }

    /**
     * The standard maps a vehicle type (air, train, ship) to its allowed cabins, comma separated;
     * a type without a standard is not judged.
     */
    @Override
    public boolean checkCabinIsOver(Map<String, String> uesrTripStand, String cabinType, String cabinLevel) {
        // A missing standard map or a blank cabin is never reported as over.
        if (uesrTripStand == null || StringUtils.isBlank(cabinLevel)) {
            return false;
        }
        // The key is the vehicle type, for example air, train or ship.
        String allowedCabins = uesrTripStand.get(cabinType);
        // A vehicle type with no allowed cabins set is not judged.
        if (StringUtils.isBlank(allowedCabins)) {
            return false;
        }
        // The list is split on commas only. Each part must equal the cabin exactly.
        return !Arrays.asList(allowedCabins.split(",")).contains(cabinLevel);
    }

    /**
     * The entry's vehicle type comes from the attribute of its expense item; each seat grade of the
     * entry must be among the cabins the applicant's standard allows.
     */
    @Override
    public boolean checkCabinIsOver(DynamicObject entryObj, Long applicant, Long companyId) {
        DynamicObject expenseItem = entryObj.getDynamicObject("expenseitem");
        String vehicleType = getVehicleType(expenseItem);
        // Only expense items whose attribute maps to air, train or ship are judged.
        if (vehicleType == null) {
            return false;
        }
        DynamicObjectCollection seatGrades = entryObj.getDynamicObjectCollection("mulseatgrade");
        // An entry with no seat grade is not over.
        if (seatGrades == null || seatGrades.isEmpty()) {
            return false;
        }
        // One seat grade outside the standard makes the whole entry over. Grades without base data
        // are skipped.
        for (DynamicObject seatGrade : seatGrades) {
            DynamicObject grade = seatGrade.getDynamicObject("fbasedataid");
            if (grade != null && checkCabinIsOver(vehicleType, grade.getString("name"), applicant, companyId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Daily standard of the applicant times the entry's standard day count, against the entry
     * amount. The standard type is the bill's when given, else the entry's expense item.
     */
    @Override
    public boolean checkTripStandardAmountIsOver(DynamicObject entryObj, DynamicObject billTripStdType,
            Long applicant, Long company) {
        // The bill's standard type takes precedence over the entry's expense item.
        Object tripStdTypeId = billTripStdType != null ? billTripStdType.getPkValue()
                : ErCommonUtils.getPk(entryObj.get("expenseitem"));
        BigDecimal stdAmount = getDailyStdAmount(applicant, company, entryObj.get("entrycurrency"),
                entryObj.get("triparea"), tripStdTypeId);
        // With no matching standard the entry is not over, whatever its amount.
        if (stdAmount == null) {
            return false;
        }
        // For example, a daily 300 over 2.5 days allows 750. An amount of 800 is over and exactly
        // 750 is not. A missing day count allows 0, so any positive amount is over.
        BigDecimal maxAmount = stdAmount.multiply(getDayCount(entryObj));
        return getEntryAmount(entryObj).compareTo(maxAmount) > 0;
    }

    /**
     * The daily standards of all the users the entry is shared among are added up, then times the
     * entry's standard day count, against the entry amount.
     */
    @Override
    public boolean checkTripStandardAmountIsOver(List<Long> userIds, Long company, String tripStdTypeId,
            DynamicObject tripEntry, DynamicObject tripArea) {
        // The users' standards are added before multiplying. For example, 300 + 200 over 2 days
        // allows 1000.
        BigDecimal stdAmount = getUsersDailyStdAmount(userIds, company, tripEntry.get("entrycurrency"), tripArea,
                tripStdTypeId);
        // Null here means none of the users has a standard.
        if (stdAmount == null) {
            return false;
        }
        BigDecimal maxAmount = stdAmount.multiply(getDayCount(tripEntry));
        return getEntryAmount(tripEntry).compareTo(maxAmount) > 0;
    }

    /**
     * 当前人员的交通工具标准中，舱位不在允许范围内为超标；未设置该交通工具标准的不判断
     */
    @Override
    public boolean checkCabinIsOver(String vehicleType, String cabinName, Long userId, Long company) {
        if (StringUtils.isBlank(cabinName)) {
            return false;
        }
        // Blank names are dropped so that an allowed list holding only blanks counts as not set.
        List<String> allowedCabins = tripStdService.getAllowedCabinsByVehicleType(userId, company, vehicleType)
                .stream().filter(StringUtils::isNotBlank).collect(Collectors.toList());
        if (allowedCabins.isEmpty()) {
            return false;
        }
        boolean isOver = !allowedCabins.contains(cabinName);
        logger.info(String.format("差旅标准,人员:%s,交通工具:%s,舱位:%s,允许舱位:%s,是否超标:%s", userId, vehicleType,
                cabinName, allowedCabins, isOver));
        return isOver;
    }

    /**
     * The merged reimbursed amount against the item's standard amount; when the item carries none,
     * the users' daily standards added up stand for it.
     */
    @Override
    public boolean checkTripStandardGroupedAmountIsOver(List<Long> userIds, TripReimEntryValidateItem item,
            String tripStdTypeId, DynamicObject tripArea) {
        // A standard amount already on the item is used as a total and is not multiplied by days
        // here. Only the fallback is a sum of daily amounts.
        BigDecimal stdAmount = item.getStdAmount();
        if (stdAmount == null) {
            stdAmount = getUsersDailyStdAmount(userIds, item.getCompanyId(), item.getEntryCurrency(), tripArea,
                    tripStdTypeId);
        }
        // A missing reimbursed amount is never over. An amount equal to the standard is not over
        // either.
        if (stdAmount == null || item.getReimAmount() == null) {
            return false;
        }
        return item.getReimAmount().compareTo(stdAmount) > 0;
    }

    /**
     * 返回没有该交通工具标准的人员名称
     */
    @Override
    public List<String> hasTripVhc(List<Object> userIds, String vehicleType, Long companyId) {
        List<String> noVhcUsers = new ArrayList<>();
        // A null user list gives an empty result, not null.
        if (userIds == null) {
            return noVhcUsers;
        }
        for (Object user : userIds) {
            // Ids that cannot be read as a primary key are skipped.
            Long userId = ErCommonUtils.getPk(user);
            if (userId == null) {
                continue;
            }
            DynamicObject vehicleStd = tripStdService.getVehicleStdByUserIdAndVehicleType(userId, vehicleType, companyId);
            if (vehicleStd == null) {
                DynamicObject userObj = BusinessDataServiceHelper.loadSingleFromCache("bos_user", "id,name",
                        new QFilter[] {new QFilter("id", "=", userId)});
                // A user id that is not found in bos_user is reported by its id text.
                noVhcUsers.add(userObj == null ? String.valueOf(userId) : userObj.getString("name"));
            }
        }
        return noVhcUsers;
    }

    /**
     * Maps the expense item attribute 2, 4 or 7 to air, train or ship. Any other attribute, or no
     * item, gives null and the entry is not judged.
     */
    private String getVehicleType(DynamicObject expenseItem) {
        if (expenseItem == null) {
            return null;
        }
        String attribute = expenseItem.getString("attribute");
        for (String[] attributeType : VEHICLE_ATTRIBUTE_TYPE) {
            if (attributeType[0].equals(attribute)) {
                return attributeType[1];
            }
        }
        return null;
    }

    /**
     * Sum of the users' daily standards, or null when none of them has one.
     */
    private BigDecimal getUsersDailyStdAmount(List<Long> userIds, Long company, Object currency, Object tripArea,
            Object tripStdTypeId) {
        // Null, never zero, for no users, so callers treat it as "no standard".
        if (userIds == null || userIds.isEmpty()) {
            return null;
        }
        BigDecimal total = null;
        for (Long userId : userIds) {
            BigDecimal stdAmount = getDailyStdAmount(userId, company, currency, tripArea, tripStdTypeId);
            // Users without a standard add nothing. They do not turn the whole sum into null.
            if (stdAmount != null) {
                total = total == null ? stdAmount : total.add(stdAmount);
            }
        }
        return total;
    }

    /**
     * The standard amount of the first standard entry matching currency, trip area and standard
     * type, or null when the user has none.
     */
    private BigDecimal getDailyStdAmount(Long userId, Long company, Object currency, Object tripArea,
            Object tripStdTypeId) {
        Long currencyId = ErCommonUtils.getPk(currency);
        Long tripAreaId = ErCommonUtils.getPk(tripArea);
        Long tripStdType = ErCommonUtils.getPk(tripStdTypeId);
        // Any key that cannot be read as a primary key means no standard.
        if (userId == null || currencyId == null || tripAreaId == null || tripStdType == null) {
            return null;
        }
        DynamicObject accmodationStd = tripStdService.getAccmodationStd(userId, company, currencyId, tripAreaId,
                tripStdType);
        if (accmodationStd == null) {
            return null;
        }
        // The entries are matched again on standard type, area and currency. The first match wins.
        for (DynamicObject stdEntry : accmodationStd.getDynamicObjectCollection("entryentity")) {
            if (tripStdType.equals(ErCommonUtils.getPk(stdEntry.get("tripstandardtype")))
                    && tripAreaId.equals(ErCommonUtils.getPk(stdEntry.get("triparea")))
                    && currencyId.equals(ErCommonUtils.getPk(stdEntry.get("currency")))) {
                return stdEntry.getBigDecimal("standardamount");
            }
        }
        return null;
    }

    private BigDecimal getDayCount(DynamicObject entry) {
        BigDecimal dayCount = entry.getBigDecimal("caldaycount");
        // A missing value counts as zero days, which allows no amount.
        return dayCount == null ? BigDecimal.ZERO : dayCount;
    }

    private BigDecimal getEntryAmount(DynamicObject entry) {
        BigDecimal amount = entry.getBigDecimal("orientryamount");
        // A missing entry amount counts as zero, which is never over.
        return amount == null ? BigDecimal.ZERO : amount;
    }
}
