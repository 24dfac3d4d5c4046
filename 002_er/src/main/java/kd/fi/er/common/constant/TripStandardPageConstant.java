/*
 * Names two travel-standard pages, one for vehicles and one for accommodation, together with field
 * keys for the standards and their extended list.
 */
package kd.fi.er.common.constant;

public class TripStandardPageConstant {
    // 交通工具标准
    public static final String PAGE_ID = "er_tripstandard_vehicle";

    // 住宿标准
    public static final String PAGE_ID_ACCMOD = "er_tripstand_accmodation";

    public static final String STANDARD_TYPE = "standardtype";
    public static final String CABIN_STR = "cabinstr";
    public static final String CABIN = "cabin";
    public static final String INCLUDE_PERSON = "includeperson";
    public static final String REIMBURSE_LEVEL = "reimburselevel";
    public static final String COMPANY = "company";

    // 差旅标准，标准列表里面拓展列表字段的属性
    public static final String ENTRY_ENTITY = "entryentity";
    /**
     * These three keys have no comments of their own; the heading above places them among the
     * extended list fields.
     */
    public static final String CREATE_ORG = "createorg";
    public static final String OUTTRIPSTDCTRL_USER = "outtripstdctrluser";
    public static final String AUDIT_STATUS = "auditstatus";

}
