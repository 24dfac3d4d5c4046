/*
 * Maps a seat or cabin name from an order to a seat grade. getFuzzyMatchingVhcSeatGrade picks a
 * grade from the enum for the expense attribute, and getMulSeatGradeBasedataId loads the matching
 * base data record. Matching tries an exact name first, then a containment match in either
 * direction, keeping the longest grade name.
 */
package kd.fi.er.business.invoicecloud.v2.seatstd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 交通工具席位等级的转换：订单上的舱位、坐席名称对应到席位等级（er_seatgradestd）
 */
public class TripVhcStdChangeUtils {

    /**
     * 费用项目属性：2 飞机，4 火车，7 轮船
     */
    private static final String ATTRIBUTE_AIR = "2";
    private static final String ATTRIBUTE_TRAIN = "4";
    private static final String ATTRIBUTE_SHIP = "7";

    private TripVhcStdChangeUtils() {
    }

    /**
     * 按名称模糊匹配席位等级：名称相同优先，其次互相包含（如“经济舱Y”匹配“经济舱”）
     *
     * @param vhcName   订单上的舱位或坐席名称
     * @param attribute 费用项目属性
     * @return [费用项目属性, 席位等级编码]，匹配不到时为空数组
     */
    public static String[] getFuzzyMatchingVhcSeatGrade(String vhcName, String attribute) {
        // A null or blank name returns the empty array before the attribute is looked at.
        if (StringUtils.isBlank(vhcName)) {
            return new String[0];
        }
        // An attribute other than 2, 4 or 7 yields no grades, so the result is the empty array.
        SeatGradeType[] grades = getSeatGrades(attribute);
        String name = vhcName.trim();
        for (SeatGradeType grade : grades) {
            // An exact match on the trimmed name wins outright, before any containment match is
            // tried.
            if (StringUtils.equals(grade.getName(), name)) {
                return new String[]{attribute, grade.getKey()};
            }
        }
        SeatGradeType matched = null;
        for (SeatGradeType grade : grades) {
            if (name.contains(grade.getName()) || grade.getName().contains(name)) {
                // 取名称最长（最具体）的
                if (matched == null || grade.getName().length() > matched.getName().length()) {
                    // Only a strictly longer name replaces the current match, so of two equally
                    // long candidates the first in enum order is kept.
                    matched = grade;
                }
            }
        }
        // On a match the result is [attribute, grade key], which fits the two arguments of
        // getMulSeatGradeBasedataId.
        return matched == null ? new String[0] : new String[]{attribute, matched.getKey()};
    }

    /**
     * 席位等级基础资料
     *
     * @param attribute 费用项目属性
     * @param gradeKey  席位等级编码
     */
    public static DynamicObject getMulSeatGradeBasedataId(String attribute, String gradeKey) {
        QFilter filter = new QFilter("attribute", "=", attribute).and(new QFilter("number", "=", gradeKey));
        return BusinessDataServiceHelper.loadSingleFromCache("er_seatgradestd", "id,name,number,attribute",
                new QFilter[]{filter});
    }

    private static SeatGradeType[] getSeatGrades(String attribute) {
        // Comparing from the constant side means a null attribute returns the empty array instead
        // of throwing.
        if (ATTRIBUTE_AIR.equals(attribute)) {
            return AirSeatGradeType.values();
        } else if (ATTRIBUTE_TRAIN.equals(attribute)) {
            return TrainSeatGradeType.values();
        } else if (ATTRIBUTE_SHIP.equals(attribute)) {
            return ShipSeatGradeType.values();
        }
        return new SeatGradeType[0];
    }
}
