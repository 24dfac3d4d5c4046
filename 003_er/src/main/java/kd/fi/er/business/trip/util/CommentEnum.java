package kd.fi.er.business.trip.util;

import kd.bos.dataentity.resource.ResManager;

/**
 * Static accessors that load localized comment texts by their numeric code.
 */
public enum CommentEnum {
    ;

    private String name;
    private String value;

    public static String getCode10000() {
        return ResManager.loadKDString("评论_10000", "CommentEnum_10000", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10001() {
        return ResManager.loadKDString("评论_10001", "CommentEnum_10001", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10002() {
        return ResManager.loadKDString("评论_10002", "CommentEnum_10002", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10003() {
        return ResManager.loadKDString("评论_10003", "CommentEnum_10003", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10004() {
        return ResManager.loadKDString("评论_10004", "CommentEnum_10004", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10005() {
        return ResManager.loadKDString("评论_10005", "CommentEnum_10005", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10006() {
        return ResManager.loadKDString("评论_10006", "CommentEnum_10006", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10007() {
        return ResManager.loadKDString("评论_10007", "CommentEnum_10007", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10008() {
        return ResManager.loadKDString("评论_10008", "CommentEnum_10008", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10009() {
        return ResManager.loadKDString("评论_10009", "CommentEnum_10009", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10010() {
        return ResManager.loadKDString("评论_10010", "CommentEnum_10010", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10011() {
        return ResManager.loadKDString("评论_10011", "CommentEnum_10011", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10012() {
        return ResManager.loadKDString("评论_10012", "CommentEnum_10012", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10013() {
        return ResManager.loadKDString("评论_10013", "CommentEnum_10013", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10014() {
        return ResManager.loadKDString("评论_10014", "CommentEnum_10014", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10015() {
        return ResManager.loadKDString("评论_10015", "CommentEnum_10015", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10016() {
        return ResManager.loadKDString("评论_10016", "CommentEnum_10016", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10017() {
        return ResManager.loadKDString("评论_10017", "CommentEnum_10017", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10018() {
        return ResManager.loadKDString("评论_10018", "CommentEnum_10018", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10019() {
        return ResManager.loadKDString("评论_10019", "CommentEnum_10019", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10020() {
        return ResManager.loadKDString("评论_10020", "CommentEnum_10020", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10021() {
        return ResManager.loadKDString("评论_10021", "CommentEnum_10021", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10022() {
        return ResManager.loadKDString("评论_10022", "CommentEnum_10022", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10023() {
        return ResManager.loadKDString("评论_10023", "CommentEnum_10023", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10024() {
        return ResManager.loadKDString("评论_10024", "CommentEnum_10024", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10025() {
        return ResManager.loadKDString("评论_10025", "CommentEnum_10025", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10026() {
        return ResManager.loadKDString("评论_10026", "CommentEnum_10026", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10027() {
        return ResManager.loadKDString("评论_10027", "CommentEnum_10027", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10028() {
        return ResManager.loadKDString("评论_10028", "CommentEnum_10028", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10029() {
        return ResManager.loadKDString("评论_10029", "CommentEnum_10029", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10030() {
        return ResManager.loadKDString("评论_10030", "CommentEnum_10030", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10031() {
        return ResManager.loadKDString("评论_10031", "CommentEnum_10031", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10032() {
        return ResManager.loadKDString("评论_10032", "CommentEnum_10032", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10033() {
        return ResManager.loadKDString("评论_10033", "CommentEnum_10033", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10034() {
        return ResManager.loadKDString("评论_10034", "CommentEnum_10034", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10035() {
        return ResManager.loadKDString("评论_10035", "CommentEnum_10035", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10036() {
        return ResManager.loadKDString("评论_10036", "CommentEnum_10036", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10037() {
        return ResManager.loadKDString("评论_10037", "CommentEnum_10037", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10038() {
        return ResManager.loadKDString("评论_10038", "CommentEnum_10038", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10039() {
        return ResManager.loadKDString("评论_10039", "CommentEnum_10039", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10040() {
        return ResManager.loadKDString("评论_10040", "CommentEnum_10040", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10041() {
        return ResManager.loadKDString("评论_10041", "CommentEnum_10041", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10042() {
        return ResManager.loadKDString("评论_10042", "CommentEnum_10042", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10043() {
        return ResManager.loadKDString("评论_10043", "CommentEnum_10043", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10044() {
        return ResManager.loadKDString("评论_10044", "CommentEnum_10044", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10045() {
        return ResManager.loadKDString("评论_10045", "CommentEnum_10045", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10046() {
        return ResManager.loadKDString("评论_10046", "CommentEnum_10046", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10047() {
        return ResManager.loadKDString("评论_10047", "CommentEnum_10047", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10048() {
        return ResManager.loadKDString("评论_10048", "CommentEnum_10048", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10049() {
        return ResManager.loadKDString("评论_10049", "CommentEnum_10049", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10050() {
        return ResManager.loadKDString("评论_10050", "CommentEnum_10050", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10051() {
        return ResManager.loadKDString("评论_10051", "CommentEnum_10051", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10052() {
        return ResManager.loadKDString("评论_10052", "CommentEnum_10052", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10053() {
        return ResManager.loadKDString("评论_10053", "CommentEnum_10053", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10054() {
        return ResManager.loadKDString("评论_10054", "CommentEnum_10054", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10055() {
        return ResManager.loadKDString("评论_10055", "CommentEnum_10055", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10056() {
        return ResManager.loadKDString("评论_10056", "CommentEnum_10056", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10057() {
        return ResManager.loadKDString("评论_10057", "CommentEnum_10057", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10058() {
        return ResManager.loadKDString("评论_10058", "CommentEnum_10058", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10059() {
        return ResManager.loadKDString("评论_10059", "CommentEnum_10059", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10060() {
        return ResManager.loadKDString("评论_10060", "CommentEnum_10060", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10061() {
        return ResManager.loadKDString("评论_10061", "CommentEnum_10061", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10062() {
        return ResManager.loadKDString("评论_10062", "CommentEnum_10062", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10063() {
        return ResManager.loadKDString("评论_10063", "CommentEnum_10063", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10064() {
        return ResManager.loadKDString("评论_10064", "CommentEnum_10064", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10065() {
        return ResManager.loadKDString("评论_10065", "CommentEnum_10065", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10066() {
        return ResManager.loadKDString("评论_10066", "CommentEnum_10066", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10067() {
        return ResManager.loadKDString("评论_10067", "CommentEnum_10067", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10068() {
        return ResManager.loadKDString("评论_10068", "CommentEnum_10068", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10069() {
        return ResManager.loadKDString("评论_10069", "CommentEnum_10069", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10070() {
        return ResManager.loadKDString("评论_10070", "CommentEnum_10070", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10071() {
        return ResManager.loadKDString("评论_10071", "CommentEnum_10071", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10072() {
        return ResManager.loadKDString("评论_10072", "CommentEnum_10072", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10073() {
        return ResManager.loadKDString("评论_10073", "CommentEnum_10073", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10074() {
        return ResManager.loadKDString("评论_10074", "CommentEnum_10074", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10075() {
        return ResManager.loadKDString("评论_10075", "CommentEnum_10075", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10076() {
        return ResManager.loadKDString("评论_10076", "CommentEnum_10076", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10077() {
        return ResManager.loadKDString("评论_10077", "CommentEnum_10077", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10078() {
        return ResManager.loadKDString("评论_10078", "CommentEnum_10078", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10079() {
        return ResManager.loadKDString("评论_10079", "CommentEnum_10079", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10080() {
        return ResManager.loadKDString("评论_10080", "CommentEnum_10080", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10081() {
        return ResManager.loadKDString("评论_10081", "CommentEnum_10081", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10082() {
        return ResManager.loadKDString("评论_10082", "CommentEnum_10082", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10083() {
        return ResManager.loadKDString("评论_10083", "CommentEnum_10083", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10084() {
        return ResManager.loadKDString("评论_10084", "CommentEnum_10084", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10085() {
        return ResManager.loadKDString("评论_10085", "CommentEnum_10085", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10086() {
        return ResManager.loadKDString("评论_10086", "CommentEnum_10086", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10087() {
        return ResManager.loadKDString("评论_10087", "CommentEnum_10087", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10088() {
        return ResManager.loadKDString("评论_10088", "CommentEnum_10088", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10089() {
        return ResManager.loadKDString("评论_10089", "CommentEnum_10089", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10090() {
        return ResManager.loadKDString("评论_10090", "CommentEnum_10090", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10091() {
        return ResManager.loadKDString("评论_10091", "CommentEnum_10091", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10092() {
        return ResManager.loadKDString("评论_10092", "CommentEnum_10092", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10093() {
        return ResManager.loadKDString("评论_10093", "CommentEnum_10093", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10094() {
        return ResManager.loadKDString("评论_10094", "CommentEnum_10094", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10095() {
        return ResManager.loadKDString("评论_10095", "CommentEnum_10095", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10096() {
        return ResManager.loadKDString("评论_10096", "CommentEnum_10096", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10097() {
        return ResManager.loadKDString("评论_10097", "CommentEnum_10097", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10098() {
        return ResManager.loadKDString("评论_10098", "CommentEnum_10098", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10099() {
        return ResManager.loadKDString("评论_10099", "CommentEnum_10099", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10100() {
        return ResManager.loadKDString("评论_10100", "CommentEnum_10100", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10101() {
        return ResManager.loadKDString("评论_10101", "CommentEnum_10101", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10102() {
        return ResManager.loadKDString("评论_10102", "CommentEnum_10102", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10103() {
        return ResManager.loadKDString("评论_10103", "CommentEnum_10103", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10104() {
        return ResManager.loadKDString("评论_10104", "CommentEnum_10104", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10105() {
        return ResManager.loadKDString("评论_10105", "CommentEnum_10105", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10106() {
        return ResManager.loadKDString("评论_10106", "CommentEnum_10106", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10107() {
        return ResManager.loadKDString("评论_10107", "CommentEnum_10107", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10108() {
        return ResManager.loadKDString("评论_10108", "CommentEnum_10108", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10109() {
        return ResManager.loadKDString("评论_10109", "CommentEnum_10109", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10110() {
        return ResManager.loadKDString("评论_10110", "CommentEnum_10110", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10111() {
        return ResManager.loadKDString("评论_10111", "CommentEnum_10111", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10112() {
        return ResManager.loadKDString("评论_10112", "CommentEnum_10112", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10113() {
        return ResManager.loadKDString("评论_10113", "CommentEnum_10113", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10114() {
        return ResManager.loadKDString("评论_10114", "CommentEnum_10114", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10115() {
        return ResManager.loadKDString("评论_10115", "CommentEnum_10115", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10116() {
        return ResManager.loadKDString("评论_10116", "CommentEnum_10116", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10117() {
        return ResManager.loadKDString("评论_10117", "CommentEnum_10117", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10118() {
        return ResManager.loadKDString("评论_10118", "CommentEnum_10118", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10119() {
        return ResManager.loadKDString("评论_10119", "CommentEnum_10119", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10120() {
        return ResManager.loadKDString("评论_10120", "CommentEnum_10120", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10121() {
        return ResManager.loadKDString("评论_10121", "CommentEnum_10121", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10122() {
        return ResManager.loadKDString("评论_10122", "CommentEnum_10122", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10123() {
        return ResManager.loadKDString("评论_10123", "CommentEnum_10123", "fi-er-common",
                new Object[0]);
    }

    public static String getCode10124() {
        return ResManager.loadKDString("评论_10124", "CommentEnum_10124", "fi-er-common",
                new Object[0]);
    }
}
