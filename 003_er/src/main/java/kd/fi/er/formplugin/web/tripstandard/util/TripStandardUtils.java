/*
 * Looks up travel standards for the travellers on a bill, caches them and writes their description
 * text onto detail rows. Accommodation and allowance standards come from ErTripStdServiceImp for
 * each traveller. They are narrowed to the one row that matches expense item, trip area and
 * currency, and kept in the page cache as JSON under a key made of those inputs. Seat-grade
 * standards are fetched as allowed-cabin lists for each traveller, cached the same way and merged
 * into one set of seat grades. The description fields are written or cleared through setValue,
 * which skips forms without the field and addresses sub-entry rows when a parent index is given.
 */
package kd.fi.er.formplugin.web.tripstandard.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IPageCache;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.tripstd.model.TripStandardDetail;
import kd.fi.er.business.tripstd.service.imp.ErTripStdServiceImp;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 差旅标准工具：住宿补助标准、交通工具席位标准的查询与显示，明细分组
 */
public class TripStandardUtils {

    /**
     * 页面缓存中住补标准的前缀
     */
    private static final String ACCMODATION_STD_CACHE = "accmodationstd_";

    /**
     * 页面缓存中席位标准的前缀
     */
    private static final String SEATGRADE_STD_CACHE = "seatgradestd_";

    /**
     * 多人出差时按最高标准
     */
    private static final String MUL_TRAVELER_MAX = "max";

    /**
     * 多人出差时按最低标准
     */
    private static final String MUL_TRAVELER_MIN = "min";

    /**
     * 明细行上的标准说明字段
     */
    private static final String STD_DETAIL_DES = "stddetaildes";
    /**
     * This description includes the high-season amount, and every writer in this class fills it
     * together with STD_DETAIL_DES.
     */
    private static final String STD_HIGH_SEASON_DETAIL_DES = "stdhighseasondetaildes";

    private TripStandardUtils() {
    }

    /**
     * 当前用户所属公司
     */
    public static Long getCurrentUserCompanyId() {
        return CommonServiceHelper.getCompanyIdByUserId(CommonServiceHelper.getCurrentUserID());
    }

    /**
     * 明细的分组标识：各字段值（基础资料取主键）用 "_" 连接
     */
    public static String fetchGroupKey(DynamicObject entry, String... props) {
        // A null value adds an empty segment, so the positions stay aligned: three props with the
        // middle one null join as "a__c".
        return Arrays.stream(props).map(prop -> {
            Object value = entry.get(prop);
            Object key = ErCommonUtils.getObjectValue(value);
            return key == null ? "" : String.valueOf(key);
        }).collect(Collectors.joining("_"));
    }

    /**
     * 出差人的住宿、补助标准（按人员、币别、行政区域、差旅项目），页面插件不为空时缓存在页面中。
     * 多人出差按控制方式排序：max 最高标准在前，min 最低标准在前
     */
    public static List<TripStandardDetail> getAccmodationStdFromPageCache(List<Long> userIds, AbstractFormPlugin plugin,
            String mulTraStdCtrType, Object currencyId, Object tripAreaId, DynamicObject expenseItem) {
        // Passes no extParams, so the company comes from the plugin's form or from each traveller.
        return getAccmodationStdFromPageCache(userIds, plugin, mulTraStdCtrType, currencyId, tripAreaId, expenseItem, null);
    }

    /**
     * 同上，extParams 可带 company（公司主键）；没有页面和公司时按各出差人所属公司取
     */
    public static List<TripStandardDetail> getAccmodationStdFromPageCache(List<Long> userIds, AbstractFormPlugin plugin,
            String mulTraStdCtrType, Object currencyId, Object tripAreaId, DynamicObject expenseItem,
            Map<String, Object> extParams) {
        List<TripStandardDetail> details = new ArrayList<>();
        // Without travellers or an expense item the result is an empty list, not null.
        if (userIds == null || expenseItem == null) {
            return details;
        }
        // The company is taken from extParams first, then from the form's company field, and only
        // when both are empty from each traveller's own company.
        Long companyId = null;
        if (extParams != null) {
            companyId = ErCommonUtils.getPk(extParams.get("company"));
        }
        if (companyId == null && plugin != null) {
            companyId = ErCommonUtils.getPk(plugin.getView().getModel().getValue("company"));
        }
        // Without a plugin there is no page cache, so every traveller goes to the service.
        IPageCache pageCache = plugin == null ? null : plugin.getView().getPageCache();
        ErTripStdServiceImp stdService = new ErTripStdServiceImp();
        for (Long userId : userIds) {
            Long userCompanyId = companyId == null ? CommonServiceHelper.getCompanyIdByUserId(userId) : companyId;
            // The key holds every lookup input, so a change of company, currency, area or item
            // misses the cache. For example, user 5 and company 7 give "accmodationstd_5_7_"
            // followed by currency, area and item, and a null currency appears as "null".
            String cacheKey = ACCMODATION_STD_CACHE + userId + "_" + userCompanyId + "_" + currencyId + "_"
                    + tripAreaId + "_" + expenseItem.getPkValue();
            String cached = pageCache == null ? null : pageCache.get(cacheKey);
            TripStandardDetail detail;
            if (cached != null) {
                detail = JSON.parseObject(cached, TripStandardDetail.class);
            } else {
                detail = getAccmodationStd(stdService, userId, userCompanyId, currencyId, tripAreaId,
                        expenseItem.getPkValue());
                // Only standards that were found are cached, so a traveller with no standard is
                // looked up again on each call.
                if (pageCache != null && detail != null) {
                    pageCache.put(cacheKey, JSON.toJSONString(detail));
                }
            }
            // Travellers without a matching standard are dropped, so the list can be shorter than
            // userIds.
            if (detail != null) {
                details.add(detail);
            }
        }
        // A missing standard amount sorts as zero, and any control type other than max or min
        // keeps the traveller order. For example, amounts 300, 500 and null sorted with max give
        // 500, 300, null.
        Comparator<TripStandardDetail> byAmount = Comparator.comparing(
                d -> d.getStandardamount() == null ? BigDecimal.ZERO : d.getStandardamount());
        if (MUL_TRAVELER_MAX.equals(mulTraStdCtrType)) {
            details.sort(byAmount.reversed());
        } else if (MUL_TRAVELER_MIN.equals(mulTraStdCtrType)) {
            details.sort(byAmount);
        }
        return details;
    }

    private static TripStandardDetail getAccmodationStd(ErTripStdServiceImp stdService, Long userId, Long companyId,
            Object currencyId, Object tripAreaId, Object expenseItemId) {
        // Returns the first entry row whose item, area and currency keys equal the requested ones
        // once both are turned into text with String.valueOf.
        DynamicObject std = stdService.getAccmodationStd(userId, companyId, currencyId, tripAreaId, expenseItemId);
        if (std == null) {
            return null;
        }
        for (DynamicObject row : std.getDynamicObjectCollection("entryentity")) {
            if (String.valueOf(expenseItemId).equals(String.valueOf(ErCommonUtils.getPk(row.get("tripstandardtype"))))
                    && String.valueOf(tripAreaId).equals(String.valueOf(ErCommonUtils.getPk(row.get("triparea"))))
                    && String.valueOf(currencyId).equals(String.valueOf(ErCommonUtils.getPk(row.get("currency"))))) {
                TripStandardDetail detail = new TripStandardDetail();
                detail.setUserId(userId);
                detail.setTripstandardtype(String.valueOf(expenseItemId));
                detail.setTripArea(String.valueOf(tripAreaId));
                detail.setCurrency(String.valueOf(currencyId));
                detail.setStandardamount(row.getBigDecimal("standardamount"));
                detail.setHighSeasonStandardamount(row.getBigDecimal("hightripstandardamount"));
                // The traveller is flagged as outside standard control when listed in that row's
                // outtripstdctrluser, and entries with no base data are skipped.
                Set<Long> outCtrlUsers = row.getDynamicObjectCollection("outtripstdctrluser").stream()
                        .filter(user -> user.get("fbasedataid") != null)
                        .map(user -> ErCommonUtils.getPk(user.get("fbasedataid"))).collect(Collectors.toSet());
                detail.setUserOutStdCtrl(outCtrlUsers.contains(userId));
                // Both texts are localized format strings filled with the amounts as they are. For
                // example, 300 gives "300元/天".
                detail.setStdDetailDes(String.format(ResManager.loadKDString("%s元/天", "TripStandardUtils_0",
                        "fi-er-formplugin"), detail.getStandardamount()));
                detail.setStdAndHighSeasonDetailDes(String.format(ResManager.loadKDString("%1$s元/天，旺季%2$s元/天",
                        "TripStandardUtils_1", "fi-er-formplugin"), detail.getStandardamount(),
                        detail.getHighSeasonStandardamount()));
                return detail;
            }
        }
        // No matching row gives null, just as having no standard at all does.
        return null;
    }

    /**
     * 出差人可乘坐的席位等级（多人取并集），页面缓存中有时取缓存；标准说明写到 map 的 stddetaildes
     */
    public static Map<Object, DynamicObject> getVhcSeatGradeStd(List<Long> userIds, Long companyId, String attribute,
            IPageCache pageCache, AbstractFormPlugin plugin, Map<String, Object> map) {
        // Keyed by seat-grade primary key, the LinkedHashMap keeps the order the query returns and
        // drops duplicates.
        Map<Object, DynamicObject> seatGrades = new LinkedHashMap<>();
        String vehicleType = getVehicleType(attribute);
        // Attributes outside the three vehicle kinds, or no travellers, give an empty map and
        // leave map untouched.
        if (vehicleType == null || userIds == null) {
            return seatGrades;
        }
        ErTripStdServiceImp stdService = new ErTripStdServiceImp();
        Set<String> cabins = new HashSet<>();
        for (Long userId : userIds) {
            String cacheKey = SEATGRADE_STD_CACHE + userId + "_" + companyId + "_" + vehicleType;
            String cached = pageCache == null ? null : pageCache.get(cacheKey);
            List<String> userCabins;
            if (cached != null) {
                userCabins = JSON.parseArray(cached, String.class);
            } else {
                userCabins = stdService.getAllowedCabinsByVehicleType(userId, companyId, vehicleType).stream()
                        .filter(StringUtils::isNotBlank).collect(Collectors.toList());
                // The cabin list is cached even when it is empty, so a traveller with no allowed
                // cabins is not looked up again.
                if (pageCache != null) {
                    pageCache.put(cacheKey, JSON.toJSONString(userCabins));
                }
            }
            // The cabins of all travellers are joined into one set. For example, one traveller
            // allowed economy and another allowed economy and business give both cabins.
            cabins.addAll(userCabins);
        }
        // Seat grades are queried only when at least one cabin is allowed.
        if (!cabins.isEmpty()) {
            for (DynamicObject seatGrade : PlaneSeatUtil.findSeatByAttribute(attribute, cabins)) {
                seatGrades.put(seatGrade.getPkValue(), seatGrade);
            }
        }
        // Both description keys get the same joined grade names, and they get an empty string when
        // there are no grades.
        if (map != null) {
            String des = seatGrades.values().stream().map(grade -> grade.getString("name")).collect(Collectors.joining("、"));
            map.put(STD_DETAIL_DES, des);
            map.put(STD_HIGH_SEASON_DETAIL_DES, des);
        }
        return seatGrades;
    }

    /**
     * 费用项目属性对应的交通工具标准类型
     */
    private static String getVehicleType(String attribute) {
        // A null attribute is treated as empty and falls to the default, so it maps to no vehicle
        // type.
        switch (StringUtils.defaultString(attribute)) {
            case "2":
                return "air";
            case "4":
                return "train";
            case "7":
                return "ship";
            default:
                return null;
        }
    }

    /**
     * 所选席位是否超出标准席位：有任一所选席位不在标准内时超标；没有标准时不超标
     */
    public static boolean isOverVhcStd(DynamicObjectCollection entrySeatGrades, DynamicObjectCollection stdSeatGrades) {
        // Missing or empty selections, and missing or empty standards, both count as within
        // standard.
        if (entrySeatGrades == null || entrySeatGrades.isEmpty() || stdSeatGrades == null || stdSeatGrades.isEmpty()) {
            return false;
        }
        Set<Long> stdIds = stdSeatGrades.stream().map(row -> ErCommonUtils.getPk(row.get("fbasedataid")))
                .collect(Collectors.toSet());
        // Selected rows with a null key are ignored. For example, standards {11, 12} with a
        // selection of {12, 13} are over because of 13.
        return entrySeatGrades.stream().map(row -> ErCommonUtils.getPk(row.get("fbasedataid")))
                .anyMatch(id -> id != null && !stdIds.contains(id));
    }

    /**
     * 写入明细行的标准说明
     */
    public static void setStdDetail(IDataModel model, TripStandardDetail detail, int rowIndex, int parentRowIndex) {
        // A null detail clears both descriptions rather than leaving old text in place.
        if (detail == null) {
            resetStdDetail(model, rowIndex, parentRowIndex);
            return;
        }
        setValue(model, STD_DETAIL_DES, detail.getStdDetailDes(), rowIndex, parentRowIndex);
        setValue(model, STD_HIGH_SEASON_DETAIL_DES, detail.getStdAndHighSeasonDetailDes(), rowIndex, parentRowIndex);
    }

    /**
     * 按 map（stddetaildes、stdhighseasondetaildes）写入明细行的标准说明
     */
    public static void setStdDetail(IDataModel model, Map<String, Object> map, int rowIndex, int parentRowIndex) {
        // A null map clears both fields, and a map that lacks a key clears that field.
        setValue(model, STD_DETAIL_DES, map == null ? null : map.get(STD_DETAIL_DES), rowIndex, parentRowIndex);
        setValue(model, STD_HIGH_SEASON_DETAIL_DES, map == null ? null : map.get(STD_HIGH_SEASON_DETAIL_DES), rowIndex,
                parentRowIndex);
    }

    /**
     * 清空明细行的标准说明
     */
    public static void resetStdDetail(IDataModel model, int rowIndex, int parentRowIndex) {
        setValue(model, STD_DETAIL_DES, null, rowIndex, parentRowIndex);
        setValue(model, STD_HIGH_SEASON_DETAIL_DES, null, rowIndex, parentRowIndex);
    }

    private static void setValue(IDataModel model, String field, Object value, int rowIndex, int parentRowIndex) {
        // Forms without the field are skipped without error, so callers need not check which
        // description fields exist.
        if (model.getProperty(field) == null) {
            return;
        }
        // A negative parent index means a first-level entry row; otherwise the row sits in a
        // sub-entry under parentRowIndex.
        if (parentRowIndex < 0) {
            model.setValue(field, value, rowIndex);
        } else {
            model.setValue(field, value, rowIndex, parentRowIndex);
        }
    }

    /**
     * 明细行的标准显示文本（按天标准金额）
     */
    public static String getTripStdShowInfoByDetailEntry(DynamicObject entry, String attribute) {
        // Uses the row's own currency and its tripstandardamount field.
        return getTripStdShowInfoByDetailEntry(null, entry, attribute, "tripstandardamount");
    }

    /**
     * 明细行的标准显示文本：住宿、补助为“金额 币别符号/天”，交通工具为可乘坐的席位
     *
     * @param currency    显示用的币别，为空时取明细的币别
     * @param amountField 标准金额字段
     */
    public static String getTripStdShowInfoByDetailEntry(DynamicObject currency, DynamicObject entry, String attribute,
            String amountField) {
        if (entry == null) {
            return "";
        }
        // For vehicle attributes the text is the row's seat-grade names joined with 、, and the
        // amount and currency are ignored.
        if (getVehicleType(attribute) != null) {
            return entry.getDynamicObjectCollection("stdseatgrade").stream()
                    .map(row -> row.getDynamicObject("fbasedataid"))
                    .filter(grade -> grade != null).map(grade -> grade.getString("name"))
                    .collect(Collectors.joining("、"));
        }
        BigDecimal amount = entry.getBigDecimal(amountField);
        // A zero or missing amount shows nothing, so rows without a standard stay blank.
        if (amount == null || amount.signum() == 0) {
            return "";
        }
        DynamicObject showCurrency = currency == null ? entry.getDynamicObject("entrycurrency") : currency;
        String sign = showCurrency == null ? "" : StringUtils.defaultString(showCurrency.getString("sign"));
        // Without any currency the amount is shown with two decimals and no symbol. With a
        // currency of precision 2 and symbol ¥, the amount 150.456 shows as "¥150.46/天".
        int precision = showCurrency == null ? 2 : showCurrency.getInt("amtprecision");
        return String.format(ResManager.loadKDString("%1$s%2$s/天", "TripStandardUtils_2", "fi-er-formplugin"), sign,
                amount.setScale(precision, java.math.RoundingMode.HALF_UP).toPlainString());
    }
}
