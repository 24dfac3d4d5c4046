package kd.fi.er.business.tripstd.service;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.business.trip.model.TripStandardModel;
import kd.fi.er.business.tripstd.model.TripStandardDetail;

/**
 * Looks up trip standards, reimbursement levels and allowed cabins by user and company.
 */
public interface IErTripStdService {

    /**
     * 此接口已废弃，请传入公司参数的接口
     *
     * @param userId
     * @return
     */
    @Deprecated
    public DynamicObject getReimburseLevelByUserId(Long userId);

    /**
     * Preferred overload, since the overload without a company is deprecated.
     */
    public DynamicObject getReimburseLevelByUserId(Long userId, Long companyId);

    /**
     * 根据人员、公司、费用币种、目的地、费用项目获取住宿补助标准
     * @param userId
     * @param companyId
     * @param currencyId
     * @param tripAreaId
     * @param tripExpenseItemId
     * @return
     */
    default DynamicObject getAccmodationStd(Long userId, Long companyId, Object currencyId, Object tripAreaId, Object tripExpenseItemId) {
        return null;
    }

    public DynamicObject getVehicleStdByUserIdAndVehicleType(Long userId, String vehicleType, Long companyId);

    public DynamicObject[] getAccmodationStdByUserId(Long userId, Long companyId);

    /**
     * 获取人员的差旅标准
     *
     * @param userId
     * @param companyId
     * @param tripStandardTypes
     * @param vehicleType
     * @return
     */
    public TripStandardModel getUserTripStandard(Long userId, Long companyId, List<String> tripStandardTypes, String vehicleType);

    public List<DynamicObject> getIncludeEmployeeByUserIdAndSourceBillType(Long userId, String sourcetype);

    public DynamicObject getExpenseItemByName(String name);

    /**
     * 获取差旅标准中交通费标准和伙食费补助标准总和
     *
     * @param userId
     * @param vhcType
     * @param city
     * @param modelId
     * @param corpId
     * @return
     */
    public BigDecimal getTripStandardAmount(Long userId, String vhcType, String city, String modelId, Long corpId);


    /**
     * The returned details compare equal by currency, trip area and standard type only, so callers
     * that deduplicate them can lose amount differences.
     */
    List<TripStandardDetail> getTripStandardDetailList(Long userId, Long corpId);


    /**
     * 根据交通工具获取当前人员配置的标准,注意：此方法只针对交通工具
     *
     * @param vhcType
     * @param city
     * @param model
     * @param tripStandardDetails
     * @return
     */
    public BigDecimal getTripStandardAmountByStandardDetail(String vhcType, String city, String model,
                                                            List<TripStandardDetail> tripStandardDetails);


    public DynamicObject getTripAreaByCityIdAndCompanyId(Long cityId, Long companyId);

    /**
     * 根据差旅类型获取当前人员允许的舱位
     *
     * @param userId
     * @param corpId
     * @param vehicleType
     * @return
     */
    public List<String> getAllowedCabinsByVehicleType(Long userId, Long corpId, String vehicleType);

    /**
     * 根据差旅类型获取当前人员允许的最高舱位
     *
     * @param userId
     * @param corpId
     * @param vehicleType
     * @return
     */
    public String getHighestLevelCabinByVehicleType(Long userId, Long corpId, String vehicleType);

    /**
     * 获取差旅标准
     *
     * @param userId
     * @param companyId
     * @return
     */
    public List<DynamicObject> getTripStdEntryByUserIdAndCompanyId(Long userId, Long companyId);

    /**
     * 根据城市和关联字段去比对其所处的层级，若在哪个上级之下，则取其直接上级层级维度
     *
     * @param city
     * @param tripArea
     * @param hrPostLevelNo
     * @param tripStandardDetails
     * @return
     */
    public BigDecimal getTripStandardAmountByTripArea(String city, String tripArea, String hrPostLevelNo, List<TripStandardDetail> tripStandardDetails);


    /**
     * 获取该层级的差旅标准
     *
     * @param city
     * @param tripArea
     * @param hrPostLevelNo
     * @param tripStandardDetails
     * @return
     */
    public TripStandardDetail getTripStandardByTripArea(String city, String tripArea, String hrPostLevelNo, List<TripStandardDetail> tripStandardDetails);

}
