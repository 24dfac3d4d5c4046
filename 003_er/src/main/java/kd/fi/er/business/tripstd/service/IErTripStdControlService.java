package kd.fi.er.business.tripstd.service;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.business.tripstd.model.TripReimEntryValidateItem;

/**
 * Checks whether trip reimbursement entries exceed the trip standard.
 */
public interface IErTripStdControlService {

    public BigDecimal calDaycount(Object bookDate, Long corpId);

    public BigDecimal getSubsidyDaysBetween(Date startDate, Date endDate, Long corpId);

    /**
     * Three overloads share this name. This one compares a cabin type and level against a standard
     * given as a string map.
     */
    public boolean checkCabinIsOver(Map<String, String> uesrTripStand, String cabinType, String cabinLevel);

    /**
     * 校验当前的差旅标准是否超标
     *
     * @param entryObj
     * @param applicant
     * @param companyId
     * @return
     */
    boolean checkCabinIsOver(DynamicObject entryObj, Long applicant, Long companyId);

    /**
     * Single-entry amount check. The list-based overload below checks the amount merged across the
     * users it is shared among.
     */
    public boolean checkTripStandardAmountIsOver(DynamicObject entryObj, DynamicObject billTripStdType,
                                                 Long applicant, Long company);

    /**
     * 校验差旅标准合并后的报销金额是否超标了
     *
     * @param userIds       被分摊的用户id集合
     * @param company
     * @param tripStdTypeId 差旅标准类型id
     * @param tripEntry     当前的差旅行程的分录
     * @param tripArea      层级维度
     * @return
     */
    boolean checkTripStandardAmountIsOver(List<Long> userIds, Long company, String tripStdTypeId, DynamicObject tripEntry, DynamicObject tripArea);

    /**
     * 判断当前的行程，舱位级别是否超标
     *
     * @param vehicleType
     * @param cabinName
     * @param userId
     * @param company
     * @return
     */
    boolean checkCabinIsOver(String vehicleType, String cabinName, Long userId, Long company);

    /**
     * 校验合并金额是否为超标
     *
     * @param userIds
     * @param item
     * @param tripStdTypeId
     * @param tripArea
     * @return
     */
    public boolean checkTripStandardGroupedAmountIsOver(List<Long> userIds, TripReimEntryValidateItem item,
                                                        String tripStdTypeId, DynamicObject tripArea);

    /**
     * 判断所选人是否都含有对应交通类型，若该交通类型的标准，只有经理级别或者副总级别等，而非普通员工，
     * 则判定，其他的非普通员工是没办法走此交通工具的
     *
     * @param userIds
     * @param vehicleType
     * @param companyId
     * @return
     */
    List<String> hasTripVhc(List<Object> userIds, String vehicleType, Long companyId);
}
