/*
 * Defines the travel-expense attribute codes and two fixed groupings of them. The vehicle group
 * holds plane, train, car and ship, and the other group holds other and empty. Both groups are
 * built once in the enum's static initializer.
 */
package kd.fi.er.common.constant;

import java.util.ArrayList;
import java.util.List;

public class ErTripExpenseItemConstant
{
    public enum Attribute {
        /**
         * 差旅类型-未定义
         */
        Empty("0"),
        /**
         * 差旅类型-报销补贴
         */
        Subsidy("1"),
        /**
         * 差旅类型-飞机
         */
        AirPlane("2"),
        /**
         * 差旅类型-汽车
         */
        Car("3"),
        /**
         * 差旅类型-火车
         */
        Train("4"),
        /**
         * 差旅类型-住宿费
         */
        Accommodation("5"),
        /**
         * 船
         */
        Ship("7"),
        /**
         * 差旅类型-其他
         */
        OTHER("6");
        /**
         * 交通工具类型
         */
        private static List<String> vehicleList;
        /**
         * 其他类型
         */
        private static List<String> otherList;

        private String value;

        static {
            // This static block runs after all the enum constants exist, so their codes can be
            // read here.
            vehicleList = new ArrayList<String>(4);
            otherList = new ArrayList<String>(2);
            // Insertion order gives the list "2", "4", "3", "7", not code order. Subsidy "1" and
            // Accommodation "5" are in neither list.
            vehicleList.add(AirPlane.getValue());
            vehicleList.add(Train.getValue());
            vehicleList.add(Car.getValue());
            vehicleList.add(Ship.getValue());
            otherList.add(OTHER.getValue());
            otherList.add(Empty.getValue());
        }

        /**
         * Returns the shared list itself, so a change made by any caller is seen by every later
         * caller.
         */
        public static List<String> getVehicleLst() {
            return vehicleList;
        }

        public static List<String> getOtherLst() {
            return otherList;
        }

        Attribute(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
