/*
 * Lists the string keys of travel-control settings, grouped by service: domestic flights,
 * international flights, hotel and car. The two flight groups mirror each other with date, city,
 * round-trip, discount and ticket-count keys, told apart by the domair and intlair prefixes. The
 * hotel group adds star-class bounds and a rooms-per-day count.
 */
package kd.fi.er.common.constant;

/**
 * 行控配置参数常量
 */
public class TripControlSettingConstant {
    public static final String SERVER = "server"; // 服务端

    public static final String DOMAIR_DATECTRL = "domairdatectrl"; // 国内机票日期控制

    public static final String DOMAIR_CITYCTRL = "domaircityctrl"; // 国内机票城市控制

    public static final String DOMAIR_ROUNDTRIPCTRL = "domairroundtripctrl"; // 国内机票往返航班时间控制

    public static final String DOMAIR_DISCOUNTCTRL = "domairdiscountctrl"; // 国内机票订票折扣控制

    public static final String DOMAIR_BOOKCOUNTCTRL = "domairbookcountctrl"; // 国内机票出票数量控制

    public static final String INTLAIR_DATECTRL = "intlairdatectrl"; // 国际机票日期控制

    public static final String INTLAIR_CITYCTRL = "intlaircityctrl"; // 国际机票城市控制

    public static final String INTLAIR_ROUNDTRIPCTRL = "intlairroundtripctrl"; // 国际机票往返航班时间控制

    public static final String INTLAIR_DISCOUNTCTRL = "intlairdiscountctrl"; // 国际机票订票折扣控制

    public static final String INTLAIR_BOOKCOUNTCTRL = "intlairbookcountctrl"; // 国际机票出票数量控制

    public static final String HOTEL_DATECTRL = "hoteldatectrl"; // 酒店日期控制

    public static final String HOTEL_CITYCTRL = "hotelcityctrl"; // 酒店城市控制

    /**
     * Per their comments, these two keys give the highest and lowest bookable star class, so
     * together they bound a range; the lower key is spelled mix in both its name and its value.
     */
    public static final String MAX_STARCLASS = "maxstarclass"; // 最高预订星级

    public static final String MIX_STARCLASS = "mixstarclass"; // 最低预订星级

    public static final String DAY_ROOMCOUNT = "dayroomcount"; // 每天预定房间数量

    public static final String HOTEL_BOOKCOUNTCTRL = "hotelbookcountctrl"; // 酒店预订数量控制

    public static final String CAR_DATECTRL = "cardatectrl"; // 用车日期控制

    public static final String CAR_CITYCTRL = "carcityctrl"; // 用车城市控制

    public static final String CAR_TRIPPEOPLECTRL = "cartrippeoplectrl"; // 用车行程人数控制

}
