/*
 * Exposes static getters, getCode10000 up to getCode11499, that each ask ResManager.loadKDString
 * for one localized text and return its result unchanged. Each getter uses its own code number
 * twice: in a literal text of the form 评论_N and in a key of the form CommentEnum_N. Every lookup
 * names the resource group fi-er-common. The getters share no state, need no call order and cache
 * nothing here, so every call performs a fresh lookup. The name and value fields, the constructor
 * and the two instance accessors are separate from the static getters; they can only be filled
 * through constants declared in the list that the leading semicolon closes.
 */
package kd.fi.er.business.trip.util;

import kd.bos.dataentity.resource.ResManager;

/**
 * Static accessors that load localized comment texts by their numeric code.
 */
public enum CommentEnum {
    /**
     * The lone semicolon ends an empty constant list, which Java requires before an enum body can
     * declare fields and methods; constants added later must go before it.
     */
    ;

    /**
     * Holds the name handed to the constructor; getName reads it, and no other shown code assigns
     * it.
     */
    private String name;
    /**
     * Holds the value handed to the constructor; getValue reads it, and no other shown code
     * assigns it.
     */
    private String value;

    /**
     * Worked example: getCode10000 passes 评论_10000 as the text, CommentEnum_10000 as the key,
     * fi-er-common as the group and new Object[0] as an empty trailing argument array, then
     * returns whatever string ResManager gives back; every getter below follows the same shape
     * with its own number.
     */
    public static String getCode10000() {
        return ResManager.loadKDString("评论_10000", "CommentEnum_10000", "fi-er-common",
                new Object[0]);
    }

    /**
     * The number in the method name, in the text literal and in the key must stay identical. A
     * getter copied without updating both literals would load the entry of another code.
     */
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

    public static String getCode10125() {
        // From here the call sits on a single line instead of wrapping; the arguments and the
        // result match the wrapped form above.
        return ResManager.loadKDString("评论_10125", "CommentEnum_10125", "fi-er-common", new Object[0]);
    }

    public static String getCode10126() {
        return ResManager.loadKDString("评论_10126", "CommentEnum_10126", "fi-er-common", new Object[0]);
    }

    public static String getCode10127() {
        return ResManager.loadKDString("评论_10127", "CommentEnum_10127", "fi-er-common", new Object[0]);
    }

    public static String getCode10128() {
        return ResManager.loadKDString("评论_10128", "CommentEnum_10128", "fi-er-common", new Object[0]);
    }

    public static String getCode10129() {
        return ResManager.loadKDString("评论_10129", "CommentEnum_10129", "fi-er-common", new Object[0]);
    }

    public static String getCode10130() {
        return ResManager.loadKDString("评论_10130", "CommentEnum_10130", "fi-er-common", new Object[0]);
    }

    public static String getCode10131() {
        return ResManager.loadKDString("评论_10131", "CommentEnum_10131", "fi-er-common", new Object[0]);
    }

    public static String getCode10132() {
        return ResManager.loadKDString("评论_10132", "CommentEnum_10132", "fi-er-common", new Object[0]);
    }

    public static String getCode10133() {
        return ResManager.loadKDString("评论_10133", "CommentEnum_10133", "fi-er-common", new Object[0]);
    }

    public static String getCode10134() {
        return ResManager.loadKDString("评论_10134", "CommentEnum_10134", "fi-er-common", new Object[0]);
    }

    public static String getCode10135() {
        return ResManager.loadKDString("评论_10135", "CommentEnum_10135", "fi-er-common", new Object[0]);
    }

    public static String getCode10136() {
        return ResManager.loadKDString("评论_10136", "CommentEnum_10136", "fi-er-common", new Object[0]);
    }

    public static String getCode10137() {
        return ResManager.loadKDString("评论_10137", "CommentEnum_10137", "fi-er-common", new Object[0]);
    }

    public static String getCode10138() {
        return ResManager.loadKDString("评论_10138", "CommentEnum_10138", "fi-er-common", new Object[0]);
    }

    public static String getCode10139() {
        return ResManager.loadKDString("评论_10139", "CommentEnum_10139", "fi-er-common", new Object[0]);
    }

    public static String getCode10140() {
        return ResManager.loadKDString("评论_10140", "CommentEnum_10140", "fi-er-common", new Object[0]);
    }

    public static String getCode10141() {
        return ResManager.loadKDString("评论_10141", "CommentEnum_10141", "fi-er-common", new Object[0]);
    }

    public static String getCode10142() {
        return ResManager.loadKDString("评论_10142", "CommentEnum_10142", "fi-er-common", new Object[0]);
    }

    public static String getCode10143() {
        return ResManager.loadKDString("评论_10143", "CommentEnum_10143", "fi-er-common", new Object[0]);
    }

    public static String getCode10144() {
        return ResManager.loadKDString("评论_10144", "CommentEnum_10144", "fi-er-common", new Object[0]);
    }

    public static String getCode10145() {
        return ResManager.loadKDString("评论_10145", "CommentEnum_10145", "fi-er-common", new Object[0]);
    }

    public static String getCode10146() {
        return ResManager.loadKDString("评论_10146", "CommentEnum_10146", "fi-er-common", new Object[0]);
    }

    public static String getCode10147() {
        return ResManager.loadKDString("评论_10147", "CommentEnum_10147", "fi-er-common", new Object[0]);
    }

    public static String getCode10148() {
        return ResManager.loadKDString("评论_10148", "CommentEnum_10148", "fi-er-common", new Object[0]);
    }

    public static String getCode10149() {
        return ResManager.loadKDString("评论_10149", "CommentEnum_10149", "fi-er-common", new Object[0]);
    }

    public static String getCode10150() {
        return ResManager.loadKDString("评论_10150", "CommentEnum_10150", "fi-er-common", new Object[0]);
    }

    public static String getCode10151() {
        return ResManager.loadKDString("评论_10151", "CommentEnum_10151", "fi-er-common", new Object[0]);
    }

    public static String getCode10152() {
        return ResManager.loadKDString("评论_10152", "CommentEnum_10152", "fi-er-common", new Object[0]);
    }

    public static String getCode10153() {
        return ResManager.loadKDString("评论_10153", "CommentEnum_10153", "fi-er-common", new Object[0]);
    }

    public static String getCode10154() {
        return ResManager.loadKDString("评论_10154", "CommentEnum_10154", "fi-er-common", new Object[0]);
    }

    public static String getCode10155() {
        return ResManager.loadKDString("评论_10155", "CommentEnum_10155", "fi-er-common", new Object[0]);
    }

    public static String getCode10156() {
        return ResManager.loadKDString("评论_10156", "CommentEnum_10156", "fi-er-common", new Object[0]);
    }

    public static String getCode10157() {
        return ResManager.loadKDString("评论_10157", "CommentEnum_10157", "fi-er-common", new Object[0]);
    }

    public static String getCode10158() {
        return ResManager.loadKDString("评论_10158", "CommentEnum_10158", "fi-er-common", new Object[0]);
    }

    public static String getCode10159() {
        return ResManager.loadKDString("评论_10159", "CommentEnum_10159", "fi-er-common", new Object[0]);
    }

    public static String getCode10160() {
        return ResManager.loadKDString("评论_10160", "CommentEnum_10160", "fi-er-common", new Object[0]);
    }

    public static String getCode10161() {
        return ResManager.loadKDString("评论_10161", "CommentEnum_10161", "fi-er-common", new Object[0]);
    }

    public static String getCode10162() {
        return ResManager.loadKDString("评论_10162", "CommentEnum_10162", "fi-er-common", new Object[0]);
    }

    public static String getCode10163() {
        return ResManager.loadKDString("评论_10163", "CommentEnum_10163", "fi-er-common", new Object[0]);
    }

    public static String getCode10164() {
        return ResManager.loadKDString("评论_10164", "CommentEnum_10164", "fi-er-common", new Object[0]);
    }

    public static String getCode10165() {
        return ResManager.loadKDString("评论_10165", "CommentEnum_10165", "fi-er-common", new Object[0]);
    }

    public static String getCode10166() {
        return ResManager.loadKDString("评论_10166", "CommentEnum_10166", "fi-er-common", new Object[0]);
    }

    public static String getCode10167() {
        return ResManager.loadKDString("评论_10167", "CommentEnum_10167", "fi-er-common", new Object[0]);
    }

    public static String getCode10168() {
        return ResManager.loadKDString("评论_10168", "CommentEnum_10168", "fi-er-common", new Object[0]);
    }

    public static String getCode10169() {
        return ResManager.loadKDString("评论_10169", "CommentEnum_10169", "fi-er-common", new Object[0]);
    }

    public static String getCode10170() {
        return ResManager.loadKDString("评论_10170", "CommentEnum_10170", "fi-er-common", new Object[0]);
    }

    public static String getCode10171() {
        return ResManager.loadKDString("评论_10171", "CommentEnum_10171", "fi-er-common", new Object[0]);
    }

    public static String getCode10172() {
        return ResManager.loadKDString("评论_10172", "CommentEnum_10172", "fi-er-common", new Object[0]);
    }

    public static String getCode10173() {
        return ResManager.loadKDString("评论_10173", "CommentEnum_10173", "fi-er-common", new Object[0]);
    }

    public static String getCode10174() {
        return ResManager.loadKDString("评论_10174", "CommentEnum_10174", "fi-er-common", new Object[0]);
    }

    public static String getCode10175() {
        return ResManager.loadKDString("评论_10175", "CommentEnum_10175", "fi-er-common", new Object[0]);
    }

    public static String getCode10176() {
        return ResManager.loadKDString("评论_10176", "CommentEnum_10176", "fi-er-common", new Object[0]);
    }

    public static String getCode10177() {
        return ResManager.loadKDString("评论_10177", "CommentEnum_10177", "fi-er-common", new Object[0]);
    }

    public static String getCode10178() {
        return ResManager.loadKDString("评论_10178", "CommentEnum_10178", "fi-er-common", new Object[0]);
    }

    public static String getCode10179() {
        return ResManager.loadKDString("评论_10179", "CommentEnum_10179", "fi-er-common", new Object[0]);
    }

    public static String getCode10180() {
        return ResManager.loadKDString("评论_10180", "CommentEnum_10180", "fi-er-common", new Object[0]);
    }

    public static String getCode10181() {
        return ResManager.loadKDString("评论_10181", "CommentEnum_10181", "fi-er-common", new Object[0]);
    }

    public static String getCode10182() {
        return ResManager.loadKDString("评论_10182", "CommentEnum_10182", "fi-er-common", new Object[0]);
    }

    public static String getCode10183() {
        return ResManager.loadKDString("评论_10183", "CommentEnum_10183", "fi-er-common", new Object[0]);
    }

    public static String getCode10184() {
        return ResManager.loadKDString("评论_10184", "CommentEnum_10184", "fi-er-common", new Object[0]);
    }

    public static String getCode10185() {
        return ResManager.loadKDString("评论_10185", "CommentEnum_10185", "fi-er-common", new Object[0]);
    }

    public static String getCode10186() {
        return ResManager.loadKDString("评论_10186", "CommentEnum_10186", "fi-er-common", new Object[0]);
    }

    public static String getCode10187() {
        return ResManager.loadKDString("评论_10187", "CommentEnum_10187", "fi-er-common", new Object[0]);
    }

    public static String getCode10188() {
        return ResManager.loadKDString("评论_10188", "CommentEnum_10188", "fi-er-common", new Object[0]);
    }

    public static String getCode10189() {
        return ResManager.loadKDString("评论_10189", "CommentEnum_10189", "fi-er-common", new Object[0]);
    }

    public static String getCode10190() {
        return ResManager.loadKDString("评论_10190", "CommentEnum_10190", "fi-er-common", new Object[0]);
    }

    public static String getCode10191() {
        return ResManager.loadKDString("评论_10191", "CommentEnum_10191", "fi-er-common", new Object[0]);
    }

    public static String getCode10192() {
        return ResManager.loadKDString("评论_10192", "CommentEnum_10192", "fi-er-common", new Object[0]);
    }

    public static String getCode10193() {
        return ResManager.loadKDString("评论_10193", "CommentEnum_10193", "fi-er-common", new Object[0]);
    }

    public static String getCode10194() {
        return ResManager.loadKDString("评论_10194", "CommentEnum_10194", "fi-er-common", new Object[0]);
    }

    public static String getCode10195() {
        return ResManager.loadKDString("评论_10195", "CommentEnum_10195", "fi-er-common", new Object[0]);
    }

    public static String getCode10196() {
        return ResManager.loadKDString("评论_10196", "CommentEnum_10196", "fi-er-common", new Object[0]);
    }

    public static String getCode10197() {
        return ResManager.loadKDString("评论_10197", "CommentEnum_10197", "fi-er-common", new Object[0]);
    }

    public static String getCode10198() {
        return ResManager.loadKDString("评论_10198", "CommentEnum_10198", "fi-er-common", new Object[0]);
    }

    public static String getCode10199() {
        return ResManager.loadKDString("评论_10199", "CommentEnum_10199", "fi-er-common", new Object[0]);
    }

    public static String getCode10200() {
        return ResManager.loadKDString("评论_10200", "CommentEnum_10200", "fi-er-common", new Object[0]);
    }

    public static String getCode10201() {
        return ResManager.loadKDString("评论_10201", "CommentEnum_10201", "fi-er-common", new Object[0]);
    }

    public static String getCode10202() {
        return ResManager.loadKDString("评论_10202", "CommentEnum_10202", "fi-er-common", new Object[0]);
    }

    public static String getCode10203() {
        return ResManager.loadKDString("评论_10203", "CommentEnum_10203", "fi-er-common", new Object[0]);
    }

    public static String getCode10204() {
        return ResManager.loadKDString("评论_10204", "CommentEnum_10204", "fi-er-common", new Object[0]);
    }

    public static String getCode10205() {
        return ResManager.loadKDString("评论_10205", "CommentEnum_10205", "fi-er-common", new Object[0]);
    }

    public static String getCode10206() {
        return ResManager.loadKDString("评论_10206", "CommentEnum_10206", "fi-er-common", new Object[0]);
    }

    public static String getCode10207() {
        return ResManager.loadKDString("评论_10207", "CommentEnum_10207", "fi-er-common", new Object[0]);
    }

    public static String getCode10208() {
        return ResManager.loadKDString("评论_10208", "CommentEnum_10208", "fi-er-common", new Object[0]);
    }

    public static String getCode10209() {
        return ResManager.loadKDString("评论_10209", "CommentEnum_10209", "fi-er-common", new Object[0]);
    }

    public static String getCode10210() {
        return ResManager.loadKDString("评论_10210", "CommentEnum_10210", "fi-er-common", new Object[0]);
    }

    public static String getCode10211() {
        return ResManager.loadKDString("评论_10211", "CommentEnum_10211", "fi-er-common", new Object[0]);
    }

    public static String getCode10212() {
        return ResManager.loadKDString("评论_10212", "CommentEnum_10212", "fi-er-common", new Object[0]);
    }

    public static String getCode10213() {
        return ResManager.loadKDString("评论_10213", "CommentEnum_10213", "fi-er-common", new Object[0]);
    }

    public static String getCode10214() {
        return ResManager.loadKDString("评论_10214", "CommentEnum_10214", "fi-er-common", new Object[0]);
    }

    public static String getCode10215() {
        return ResManager.loadKDString("评论_10215", "CommentEnum_10215", "fi-er-common", new Object[0]);
    }

    public static String getCode10216() {
        return ResManager.loadKDString("评论_10216", "CommentEnum_10216", "fi-er-common", new Object[0]);
    }

    public static String getCode10217() {
        return ResManager.loadKDString("评论_10217", "CommentEnum_10217", "fi-er-common", new Object[0]);
    }

    public static String getCode10218() {
        return ResManager.loadKDString("评论_10218", "CommentEnum_10218", "fi-er-common", new Object[0]);
    }

    public static String getCode10219() {
        return ResManager.loadKDString("评论_10219", "CommentEnum_10219", "fi-er-common", new Object[0]);
    }

    public static String getCode10220() {
        return ResManager.loadKDString("评论_10220", "CommentEnum_10220", "fi-er-common", new Object[0]);
    }

    public static String getCode10221() {
        return ResManager.loadKDString("评论_10221", "CommentEnum_10221", "fi-er-common", new Object[0]);
    }

    public static String getCode10222() {
        return ResManager.loadKDString("评论_10222", "CommentEnum_10222", "fi-er-common", new Object[0]);
    }

    public static String getCode10223() {
        return ResManager.loadKDString("评论_10223", "CommentEnum_10223", "fi-er-common", new Object[0]);
    }

    public static String getCode10224() {
        return ResManager.loadKDString("评论_10224", "CommentEnum_10224", "fi-er-common", new Object[0]);
    }

    public static String getCode10225() {
        return ResManager.loadKDString("评论_10225", "CommentEnum_10225", "fi-er-common", new Object[0]);
    }

    public static String getCode10226() {
        return ResManager.loadKDString("评论_10226", "CommentEnum_10226", "fi-er-common", new Object[0]);
    }

    public static String getCode10227() {
        return ResManager.loadKDString("评论_10227", "CommentEnum_10227", "fi-er-common", new Object[0]);
    }

    public static String getCode10228() {
        return ResManager.loadKDString("评论_10228", "CommentEnum_10228", "fi-er-common", new Object[0]);
    }

    public static String getCode10229() {
        return ResManager.loadKDString("评论_10229", "CommentEnum_10229", "fi-er-common", new Object[0]);
    }

    public static String getCode10230() {
        return ResManager.loadKDString("评论_10230", "CommentEnum_10230", "fi-er-common", new Object[0]);
    }

    public static String getCode10231() {
        return ResManager.loadKDString("评论_10231", "CommentEnum_10231", "fi-er-common", new Object[0]);
    }

    public static String getCode10232() {
        return ResManager.loadKDString("评论_10232", "CommentEnum_10232", "fi-er-common", new Object[0]);
    }

    public static String getCode10233() {
        return ResManager.loadKDString("评论_10233", "CommentEnum_10233", "fi-er-common", new Object[0]);
    }

    public static String getCode10234() {
        return ResManager.loadKDString("评论_10234", "CommentEnum_10234", "fi-er-common", new Object[0]);
    }

    public static String getCode10235() {
        return ResManager.loadKDString("评论_10235", "CommentEnum_10235", "fi-er-common", new Object[0]);
    }

    public static String getCode10236() {
        return ResManager.loadKDString("评论_10236", "CommentEnum_10236", "fi-er-common", new Object[0]);
    }

    public static String getCode10237() {
        return ResManager.loadKDString("评论_10237", "CommentEnum_10237", "fi-er-common", new Object[0]);
    }

    public static String getCode10238() {
        return ResManager.loadKDString("评论_10238", "CommentEnum_10238", "fi-er-common", new Object[0]);
    }

    public static String getCode10239() {
        return ResManager.loadKDString("评论_10239", "CommentEnum_10239", "fi-er-common", new Object[0]);
    }

    public static String getCode10240() {
        return ResManager.loadKDString("评论_10240", "CommentEnum_10240", "fi-er-common", new Object[0]);
    }

    public static String getCode10241() {
        return ResManager.loadKDString("评论_10241", "CommentEnum_10241", "fi-er-common", new Object[0]);
    }

    public static String getCode10242() {
        return ResManager.loadKDString("评论_10242", "CommentEnum_10242", "fi-er-common", new Object[0]);
    }

    public static String getCode10243() {
        return ResManager.loadKDString("评论_10243", "CommentEnum_10243", "fi-er-common", new Object[0]);
    }

    public static String getCode10244() {
        return ResManager.loadKDString("评论_10244", "CommentEnum_10244", "fi-er-common", new Object[0]);
    }

    public static String getCode10245() {
        return ResManager.loadKDString("评论_10245", "CommentEnum_10245", "fi-er-common", new Object[0]);
    }

    public static String getCode10246() {
        return ResManager.loadKDString("评论_10246", "CommentEnum_10246", "fi-er-common", new Object[0]);
    }

    public static String getCode10247() {
        return ResManager.loadKDString("评论_10247", "CommentEnum_10247", "fi-er-common", new Object[0]);
    }

    public static String getCode10248() {
        return ResManager.loadKDString("评论_10248", "CommentEnum_10248", "fi-er-common", new Object[0]);
    }

    public static String getCode10249() {
        return ResManager.loadKDString("评论_10249", "CommentEnum_10249", "fi-er-common", new Object[0]);
    }

    public static String getCode10250() {
        return ResManager.loadKDString("评论_10250", "CommentEnum_10250", "fi-er-common", new Object[0]);
    }

/**
 * description: 评论文案，从 fi-er-common 资源加载
 */
	public static String getCode10251() {
	    return ResManager.loadKDString("评论_10251", "CommentEnum_10251", "fi-er-common", new Object[0]);
	}

	/**
	 * These getters are indented with tabs, which changes nothing at runtime; each one still
	 * passes its text, key, group and an empty Object array.
	 */
	public static String getCode10252() {
	    return ResManager.loadKDString("评论_10252", "CommentEnum_10252", "fi-er-common", new Object[0]);
	}

	public static String getCode10253() {
	    return ResManager.loadKDString("评论_10253", "CommentEnum_10253", "fi-er-common", new Object[0]);
	}

	public static String getCode10254() {
	    return ResManager.loadKDString("评论_10254", "CommentEnum_10254", "fi-er-common", new Object[0]);
	}

	public static String getCode10255() {
	    return ResManager.loadKDString("评论_10255", "CommentEnum_10255", "fi-er-common", new Object[0]);
	}

	public static String getCode10256() {
	    return ResManager.loadKDString("评论_10256", "CommentEnum_10256", "fi-er-common", new Object[0]);
	}

	public static String getCode10257() {
	    return ResManager.loadKDString("评论_10257", "CommentEnum_10257", "fi-er-common", new Object[0]);
	}

	public static String getCode10258() {
	    return ResManager.loadKDString("评论_10258", "CommentEnum_10258", "fi-er-common", new Object[0]);
	}

	public static String getCode10259() {
	    return ResManager.loadKDString("评论_10259", "CommentEnum_10259", "fi-er-common", new Object[0]);
	}

	public static String getCode10260() {
	    return ResManager.loadKDString("评论_10260", "CommentEnum_10260", "fi-er-common", new Object[0]);
	}

	public static String getCode10261() {
	    return ResManager.loadKDString("评论_10261", "CommentEnum_10261", "fi-er-common", new Object[0]);
	}

	public static String getCode10262() {
	    return ResManager.loadKDString("评论_10262", "CommentEnum_10262", "fi-er-common", new Object[0]);
	}

	public static String getCode10263() {
	    return ResManager.loadKDString("评论_10263", "CommentEnum_10263", "fi-er-common", new Object[0]);
	}

	public static String getCode10264() {
	    return ResManager.loadKDString("评论_10264", "CommentEnum_10264", "fi-er-common", new Object[0]);
	}

	public static String getCode10265() {
	    return ResManager.loadKDString("评论_10265", "CommentEnum_10265", "fi-er-common", new Object[0]);
	}

	public static String getCode10266() {
	    return ResManager.loadKDString("评论_10266", "CommentEnum_10266", "fi-er-common", new Object[0]);
	}

	public static String getCode10267() {
	    return ResManager.loadKDString("评论_10267", "CommentEnum_10267", "fi-er-common", new Object[0]);
	}

	public static String getCode10268() {
	    return ResManager.loadKDString("评论_10268", "CommentEnum_10268", "fi-er-common", new Object[0]);
	}

	public static String getCode10269() {
	    return ResManager.loadKDString("评论_10269", "CommentEnum_10269", "fi-er-common", new Object[0]);
	}

	public static String getCode10270() {
	    return ResManager.loadKDString("评论_10270", "CommentEnum_10270", "fi-er-common", new Object[0]);
	}

	public static String getCode10271() {
	    return ResManager.loadKDString("评论_10271", "CommentEnum_10271", "fi-er-common", new Object[0]);
	}

	public static String getCode10272() {
	    return ResManager.loadKDString("评论_10272", "CommentEnum_10272", "fi-er-common", new Object[0]);
	}

	public static String getCode10273() {
	    return ResManager.loadKDString("评论_10273", "CommentEnum_10273", "fi-er-common", new Object[0]);
	}

	public static String getCode10274() {
	    return ResManager.loadKDString("评论_10274", "CommentEnum_10274", "fi-er-common", new Object[0]);
	}

	public static String getCode10275() {
	    return ResManager.loadKDString("评论_10275", "CommentEnum_10275", "fi-er-common", new Object[0]);
	}

	public static String getCode10276() {
	    return ResManager.loadKDString("评论_10276", "CommentEnum_10276", "fi-er-common", new Object[0]);
	}

	public static String getCode10277() {
	    return ResManager.loadKDString("评论_10277", "CommentEnum_10277", "fi-er-common", new Object[0]);
	}

	public static String getCode10278() {
	    return ResManager.loadKDString("评论_10278", "CommentEnum_10278", "fi-er-common", new Object[0]);
	}

	public static String getCode10279() {
	    return ResManager.loadKDString("评论_10279", "CommentEnum_10279", "fi-er-common", new Object[0]);
	}

	public static String getCode10280() {
	    return ResManager.loadKDString("评论_10280", "CommentEnum_10280", "fi-er-common", new Object[0]);
	}

	public static String getCode10281() {
	    return ResManager.loadKDString("评论_10281", "CommentEnum_10281", "fi-er-common", new Object[0]);
	}

	public static String getCode10282() {
	    return ResManager.loadKDString("评论_10282", "CommentEnum_10282", "fi-er-common", new Object[0]);
	}

	public static String getCode10283() {
	    return ResManager.loadKDString("评论_10283", "CommentEnum_10283", "fi-er-common", new Object[0]);
	}

	public static String getCode10284() {
	    return ResManager.loadKDString("评论_10284", "CommentEnum_10284", "fi-er-common", new Object[0]);
	}

	public static String getCode10285() {
	    return ResManager.loadKDString("评论_10285", "CommentEnum_10285", "fi-er-common", new Object[0]);
	}

	public static String getCode10286() {
	    return ResManager.loadKDString("评论_10286", "CommentEnum_10286", "fi-er-common", new Object[0]);
	}

	public static String getCode10287() {
	    return ResManager.loadKDString("评论_10287", "CommentEnum_10287", "fi-er-common", new Object[0]);
	}

	public static String getCode10288() {
	    return ResManager.loadKDString("评论_10288", "CommentEnum_10288", "fi-er-common", new Object[0]);
	}

	public static String getCode10289() {
	    return ResManager.loadKDString("评论_10289", "CommentEnum_10289", "fi-er-common", new Object[0]);
	}

	public static String getCode10290() {
	    return ResManager.loadKDString("评论_10290", "CommentEnum_10290", "fi-er-common", new Object[0]);
	}

	public static String getCode10291() {
	    return ResManager.loadKDString("评论_10291", "CommentEnum_10291", "fi-er-common", new Object[0]);
	}

	public static String getCode10292() {
	    return ResManager.loadKDString("评论_10292", "CommentEnum_10292", "fi-er-common", new Object[0]);
	}

	public static String getCode10293() {
	    return ResManager.loadKDString("评论_10293", "CommentEnum_10293", "fi-er-common", new Object[0]);
	}

	public static String getCode10294() {
	    return ResManager.loadKDString("评论_10294", "CommentEnum_10294", "fi-er-common", new Object[0]);
	}

	public static String getCode10295() {
	    return ResManager.loadKDString("评论_10295", "CommentEnum_10295", "fi-er-common", new Object[0]);
	}

	public static String getCode10296() {
	    return ResManager.loadKDString("评论_10296", "CommentEnum_10296", "fi-er-common", new Object[0]);
	}

	public static String getCode10297() {
	    return ResManager.loadKDString("评论_10297", "CommentEnum_10297", "fi-er-common", new Object[0]);
	}

	public static String getCode10298() {
	    return ResManager.loadKDString("评论_10298", "CommentEnum_10298", "fi-er-common", new Object[0]);
	}

	public static String getCode10299() {
	    return ResManager.loadKDString("评论_10299", "CommentEnum_10299", "fi-er-common", new Object[0]);
	}

	public static String getCode10300() {
	    return ResManager.loadKDString("评论_10300", "CommentEnum_10300", "fi-er-common", new Object[0]);
	}

	public static String getCode10301() {
	    return ResManager.loadKDString("评论_10301", "CommentEnum_10301", "fi-er-common", new Object[0]);
	}

	public static String getCode10302() {
	    return ResManager.loadKDString("评论_10302", "CommentEnum_10302", "fi-er-common", new Object[0]);
	}

	public static String getCode10303() {
	    return ResManager.loadKDString("评论_10303", "CommentEnum_10303", "fi-er-common", new Object[0]);
	}

	public static String getCode10304() {
	    return ResManager.loadKDString("评论_10304", "CommentEnum_10304", "fi-er-common", new Object[0]);
	}

	public static String getCode10305() {
	    return ResManager.loadKDString("评论_10305", "CommentEnum_10305", "fi-er-common", new Object[0]);
	}

	public static String getCode10306() {
	    return ResManager.loadKDString("评论_10306", "CommentEnum_10306", "fi-er-common", new Object[0]);
	}

	public static String getCode10307() {
	    return ResManager.loadKDString("评论_10307", "CommentEnum_10307", "fi-er-common", new Object[0]);
	}

	public static String getCode10308() {
	    return ResManager.loadKDString("评论_10308", "CommentEnum_10308", "fi-er-common", new Object[0]);
	}

	public static String getCode10309() {
	    return ResManager.loadKDString("评论_10309", "CommentEnum_10309", "fi-er-common", new Object[0]);
	}

	public static String getCode10310() {
	    return ResManager.loadKDString("评论_10310", "CommentEnum_10310", "fi-er-common", new Object[0]);
	}

	public static String getCode10311() {
	    return ResManager.loadKDString("评论_10311", "CommentEnum_10311", "fi-er-common", new Object[0]);
	}

	public static String getCode10312() {
	    return ResManager.loadKDString("评论_10312", "CommentEnum_10312", "fi-er-common", new Object[0]);
	}

	public static String getCode10313() {
	    return ResManager.loadKDString("评论_10313", "CommentEnum_10313", "fi-er-common", new Object[0]);
	}

	public static String getCode10314() {
	    return ResManager.loadKDString("评论_10314", "CommentEnum_10314", "fi-er-common", new Object[0]);
	}

	public static String getCode10315() {
	    return ResManager.loadKDString("评论_10315", "CommentEnum_10315", "fi-er-common", new Object[0]);
	}

	public static String getCode10316() {
	    return ResManager.loadKDString("评论_10316", "CommentEnum_10316", "fi-er-common", new Object[0]);
	}

	public static String getCode10317() {
	    return ResManager.loadKDString("评论_10317", "CommentEnum_10317", "fi-er-common", new Object[0]);
	}

	public static String getCode10318() {
	    return ResManager.loadKDString("评论_10318", "CommentEnum_10318", "fi-er-common", new Object[0]);
	}

	public static String getCode10319() {
	    return ResManager.loadKDString("评论_10319", "CommentEnum_10319", "fi-er-common", new Object[0]);
	}

	public static String getCode10320() {
	    return ResManager.loadKDString("评论_10320", "CommentEnum_10320", "fi-er-common", new Object[0]);
	}

	public static String getCode10321() {
	    return ResManager.loadKDString("评论_10321", "CommentEnum_10321", "fi-er-common", new Object[0]);
	}

	public static String getCode10322() {
	    return ResManager.loadKDString("评论_10322", "CommentEnum_10322", "fi-er-common", new Object[0]);
	}

	public static String getCode10323() {
	    return ResManager.loadKDString("评论_10323", "CommentEnum_10323", "fi-er-common", new Object[0]);
	}

	public static String getCode10324() {
	    return ResManager.loadKDString("评论_10324", "CommentEnum_10324", "fi-er-common", new Object[0]);
	}

	public static String getCode10325() {
	    return ResManager.loadKDString("评论_10325", "CommentEnum_10325", "fi-er-common", new Object[0]);
	}

	public static String getCode10326() {
	    return ResManager.loadKDString("评论_10326", "CommentEnum_10326", "fi-er-common", new Object[0]);
	}

	public static String getCode10327() {
	    return ResManager.loadKDString("评论_10327", "CommentEnum_10327", "fi-er-common", new Object[0]);
	}

	public static String getCode10328() {
	    return ResManager.loadKDString("评论_10328", "CommentEnum_10328", "fi-er-common", new Object[0]);
	}

	public static String getCode10329() {
	    return ResManager.loadKDString("评论_10329", "CommentEnum_10329", "fi-er-common", new Object[0]);
	}

	public static String getCode10330() {
	    return ResManager.loadKDString("评论_10330", "CommentEnum_10330", "fi-er-common", new Object[0]);
	}

	public static String getCode10331() {
	    return ResManager.loadKDString("评论_10331", "CommentEnum_10331", "fi-er-common", new Object[0]);
	}

	public static String getCode10332() {
	    return ResManager.loadKDString("评论_10332", "CommentEnum_10332", "fi-er-common", new Object[0]);
	}

	public static String getCode10333() {
	    return ResManager.loadKDString("评论_10333", "CommentEnum_10333", "fi-er-common", new Object[0]);
	}

	public static String getCode10334() {
	    return ResManager.loadKDString("评论_10334", "CommentEnum_10334", "fi-er-common", new Object[0]);
	}

	public static String getCode10335() {
	    return ResManager.loadKDString("评论_10335", "CommentEnum_10335", "fi-er-common", new Object[0]);
	}

	public static String getCode10336() {
	    return ResManager.loadKDString("评论_10336", "CommentEnum_10336", "fi-er-common", new Object[0]);
	}

	public static String getCode10337() {
	    return ResManager.loadKDString("评论_10337", "CommentEnum_10337", "fi-er-common", new Object[0]);
	}

	public static String getCode10338() {
	    return ResManager.loadKDString("评论_10338", "CommentEnum_10338", "fi-er-common", new Object[0]);
	}

	public static String getCode10339() {
	    return ResManager.loadKDString("评论_10339", "CommentEnum_10339", "fi-er-common", new Object[0]);
	}

	public static String getCode10340() {
	    return ResManager.loadKDString("评论_10340", "CommentEnum_10340", "fi-er-common", new Object[0]);
	}

	public static String getCode10341() {
	    return ResManager.loadKDString("评论_10341", "CommentEnum_10341", "fi-er-common", new Object[0]);
	}

	public static String getCode10342() {
	    return ResManager.loadKDString("评论_10342", "CommentEnum_10342", "fi-er-common", new Object[0]);
	}

	public static String getCode10343() {
	    return ResManager.loadKDString("评论_10343", "CommentEnum_10343", "fi-er-common", new Object[0]);
	}

	public static String getCode10344() {
	    return ResManager.loadKDString("评论_10344", "CommentEnum_10344", "fi-er-common", new Object[0]);
	}

	public static String getCode10345() {
	    return ResManager.loadKDString("评论_10345", "CommentEnum_10345", "fi-er-common", new Object[0]);
	}

	public static String getCode10346() {
	    return ResManager.loadKDString("评论_10346", "CommentEnum_10346", "fi-er-common", new Object[0]);
	}

	public static String getCode10347() {
	    return ResManager.loadKDString("评论_10347", "CommentEnum_10347", "fi-er-common", new Object[0]);
	}

	public static String getCode10348() {
	    return ResManager.loadKDString("评论_10348", "CommentEnum_10348", "fi-er-common", new Object[0]);
	}

	public static String getCode10349() {
	    return ResManager.loadKDString("评论_10349", "CommentEnum_10349", "fi-er-common", new Object[0]);
	}

	public static String getCode10350() {
	    return ResManager.loadKDString("评论_10350", "CommentEnum_10350", "fi-er-common", new Object[0]);
	}

	public static String getCode10351() {
	    return ResManager.loadKDString("评论_10351", "CommentEnum_10351", "fi-er-common", new Object[0]);
	}

	public static String getCode10352() {
	    return ResManager.loadKDString("评论_10352", "CommentEnum_10352", "fi-er-common", new Object[0]);
	}

	public static String getCode10353() {
	    return ResManager.loadKDString("评论_10353", "CommentEnum_10353", "fi-er-common", new Object[0]);
	}

	public static String getCode10354() {
	    return ResManager.loadKDString("评论_10354", "CommentEnum_10354", "fi-er-common", new Object[0]);
	}

	public static String getCode10355() {
	    return ResManager.loadKDString("评论_10355", "CommentEnum_10355", "fi-er-common", new Object[0]);
	}

	public static String getCode10356() {
	    return ResManager.loadKDString("评论_10356", "CommentEnum_10356", "fi-er-common", new Object[0]);
	}

	public static String getCode10357() {
	    return ResManager.loadKDString("评论_10357", "CommentEnum_10357", "fi-er-common", new Object[0]);
	}

	public static String getCode10358() {
	    return ResManager.loadKDString("评论_10358", "CommentEnum_10358", "fi-er-common", new Object[0]);
	}

	public static String getCode10359() {
	    return ResManager.loadKDString("评论_10359", "CommentEnum_10359", "fi-er-common", new Object[0]);
	}

	public static String getCode10360() {
	    return ResManager.loadKDString("评论_10360", "CommentEnum_10360", "fi-er-common", new Object[0]);
	}

	public static String getCode10361() {
	    return ResManager.loadKDString("评论_10361", "CommentEnum_10361", "fi-er-common", new Object[0]);
	}

	public static String getCode10362() {
	    return ResManager.loadKDString("评论_10362", "CommentEnum_10362", "fi-er-common", new Object[0]);
	}

	public static String getCode10363() {
	    return ResManager.loadKDString("评论_10363", "CommentEnum_10363", "fi-er-common", new Object[0]);
	}

	public static String getCode10364() {
	    return ResManager.loadKDString("评论_10364", "CommentEnum_10364", "fi-er-common", new Object[0]);
	}

	public static String getCode10365() {
	    return ResManager.loadKDString("评论_10365", "CommentEnum_10365", "fi-er-common", new Object[0]);
	}

	public static String getCode10366() {
	    return ResManager.loadKDString("评论_10366", "CommentEnum_10366", "fi-er-common", new Object[0]);
	}

	public static String getCode10367() {
	    return ResManager.loadKDString("评论_10367", "CommentEnum_10367", "fi-er-common", new Object[0]);
	}

	public static String getCode10368() {
	    return ResManager.loadKDString("评论_10368", "CommentEnum_10368", "fi-er-common", new Object[0]);
	}

	public static String getCode10369() {
	    return ResManager.loadKDString("评论_10369", "CommentEnum_10369", "fi-er-common", new Object[0]);
	}

	public static String getCode10370() {
	    return ResManager.loadKDString("评论_10370", "CommentEnum_10370", "fi-er-common", new Object[0]);
	}

	public static String getCode10371() {
	    return ResManager.loadKDString("评论_10371", "CommentEnum_10371", "fi-er-common", new Object[0]);
	}

	public static String getCode10372() {
	    return ResManager.loadKDString("评论_10372", "CommentEnum_10372", "fi-er-common", new Object[0]);
	}

	public static String getCode10373() {
	    return ResManager.loadKDString("评论_10373", "CommentEnum_10373", "fi-er-common", new Object[0]);
	}

	public static String getCode10374() {
	    return ResManager.loadKDString("评论_10374", "CommentEnum_10374", "fi-er-common", new Object[0]);
	}

	public static String getCode10375() {
	    return ResManager.loadKDString("评论_10375", "CommentEnum_10375", "fi-er-common", new Object[0]);
	}

	public static String getCode10376() {
	    return ResManager.loadKDString("评论_10376", "CommentEnum_10376", "fi-er-common", new Object[0]);
	}

// Static getters, each returning a localized comment string loaded by its numeric key.
	/**
	 * 评论_10377
	 */
	public static String getCode10377() {
		// From this getter on, the call omits the trailing new Object[0]. It still supplies no
		// extra arguments, so the lookup matches the four-argument form for the same key.
		return ResManager.loadKDString("评论_10377", "CommentEnum_10377", "fi-er-common");
	}

	/**
	 * 评论_10378
	 */
	public static String getCode10378() {
		return ResManager.loadKDString("评论_10378", "CommentEnum_10378", "fi-er-common");
	}

	/**
	 * 评论_10379
	 */
	public static String getCode10379() {
		return ResManager.loadKDString("评论_10379", "CommentEnum_10379", "fi-er-common");
	}

	/**
	 * 评论_10380
	 */
	public static String getCode10380() {
		return ResManager.loadKDString("评论_10380", "CommentEnum_10380", "fi-er-common");
	}

	/**
	 * 评论_10381
	 */
	public static String getCode10381() {
		return ResManager.loadKDString("评论_10381", "CommentEnum_10381", "fi-er-common");
	}

	/**
	 * 评论_10382
	 */
	public static String getCode10382() {
		return ResManager.loadKDString("评论_10382", "CommentEnum_10382", "fi-er-common");
	}

	/**
	 * 评论_10383
	 */
	public static String getCode10383() {
		return ResManager.loadKDString("评论_10383", "CommentEnum_10383", "fi-er-common");
	}

	/**
	 * 评论_10384
	 */
	public static String getCode10384() {
		return ResManager.loadKDString("评论_10384", "CommentEnum_10384", "fi-er-common");
	}

	/**
	 * 评论_10385
	 */
	public static String getCode10385() {
		return ResManager.loadKDString("评论_10385", "CommentEnum_10385", "fi-er-common");
	}

	/**
	 * 评论_10386
	 */
	public static String getCode10386() {
		return ResManager.loadKDString("评论_10386", "CommentEnum_10386", "fi-er-common");
	}

	/**
	 * 评论_10387
	 */
	public static String getCode10387() {
		return ResManager.loadKDString("评论_10387", "CommentEnum_10387", "fi-er-common");
	}

	/**
	 * 评论_10388
	 */
	public static String getCode10388() {
		return ResManager.loadKDString("评论_10388", "CommentEnum_10388", "fi-er-common");
	}

	/**
	 * 评论_10389
	 */
	public static String getCode10389() {
		return ResManager.loadKDString("评论_10389", "CommentEnum_10389", "fi-er-common");
	}

	/**
	 * 评论_10390
	 */
	public static String getCode10390() {
		return ResManager.loadKDString("评论_10390", "CommentEnum_10390", "fi-er-common");
	}

	/**
	 * 评论_10391
	 */
	public static String getCode10391() {
		return ResManager.loadKDString("评论_10391", "CommentEnum_10391", "fi-er-common");
	}

	/**
	 * 评论_10392
	 */
	public static String getCode10392() {
		return ResManager.loadKDString("评论_10392", "CommentEnum_10392", "fi-er-common");
	}

	/**
	 * 评论_10393
	 */
	public static String getCode10393() {
		return ResManager.loadKDString("评论_10393", "CommentEnum_10393", "fi-er-common");
	}

	/**
	 * 评论_10394
	 */
	public static String getCode10394() {
		return ResManager.loadKDString("评论_10394", "CommentEnum_10394", "fi-er-common");
	}

	/**
	 * 评论_10395
	 */
	public static String getCode10395() {
		return ResManager.loadKDString("评论_10395", "CommentEnum_10395", "fi-er-common");
	}

	/**
	 * 评论_10396
	 */
	public static String getCode10396() {
		return ResManager.loadKDString("评论_10396", "CommentEnum_10396", "fi-er-common");
	}

	/**
	 * 评论_10397
	 */
	public static String getCode10397() {
		return ResManager.loadKDString("评论_10397", "CommentEnum_10397", "fi-er-common");
	}

	/**
	 * 评论_10398
	 */
	public static String getCode10398() {
		return ResManager.loadKDString("评论_10398", "CommentEnum_10398", "fi-er-common");
	}

	/**
	 * 评论_10399
	 */
	public static String getCode10399() {
		return ResManager.loadKDString("评论_10399", "CommentEnum_10399", "fi-er-common");
	}

	/**
	 * 评论_10400
	 */
	public static String getCode10400() {
		return ResManager.loadKDString("评论_10400", "CommentEnum_10400", "fi-er-common");
	}

	/**
	 * 评论_10401
	 */
	public static String getCode10401() {
		return ResManager.loadKDString("评论_10401", "CommentEnum_10401", "fi-er-common");
	}

	/**
	 * 评论_10402
	 */
	public static String getCode10402() {
		return ResManager.loadKDString("评论_10402", "CommentEnum_10402", "fi-er-common");
	}

	/**
	 * 评论_10403
	 */
	public static String getCode10403() {
		return ResManager.loadKDString("评论_10403", "CommentEnum_10403", "fi-er-common");
	}

	/**
	 * 评论_10404
	 */
	public static String getCode10404() {
		return ResManager.loadKDString("评论_10404", "CommentEnum_10404", "fi-er-common");
	}

	/**
	 * 评论_10405
	 */
	public static String getCode10405() {
		return ResManager.loadKDString("评论_10405", "CommentEnum_10405", "fi-er-common");
	}

	/**
	 * 评论_10406
	 */
	public static String getCode10406() {
		return ResManager.loadKDString("评论_10406", "CommentEnum_10406", "fi-er-common");
	}

	/**
	 * 评论_10407
	 */
	public static String getCode10407() {
		return ResManager.loadKDString("评论_10407", "CommentEnum_10407", "fi-er-common");
	}

	/**
	 * 评论_10408
	 */
	public static String getCode10408() {
		return ResManager.loadKDString("评论_10408", "CommentEnum_10408", "fi-er-common");
	}

	/**
	 * 评论_10409
	 */
	public static String getCode10409() {
		return ResManager.loadKDString("评论_10409", "CommentEnum_10409", "fi-er-common");
	}

	/**
	 * 评论_10410
	 */
	public static String getCode10410() {
		return ResManager.loadKDString("评论_10410", "CommentEnum_10410", "fi-er-common");
	}

	/**
	 * 评论_10411
	 */
	public static String getCode10411() {
		return ResManager.loadKDString("评论_10411", "CommentEnum_10411", "fi-er-common");
	}

	/**
	 * 评论_10412
	 */
	public static String getCode10412() {
		return ResManager.loadKDString("评论_10412", "CommentEnum_10412", "fi-er-common");
	}

	/**
	 * 评论_10413
	 */
	public static String getCode10413() {
		return ResManager.loadKDString("评论_10413", "CommentEnum_10413", "fi-er-common");
	}

	/**
	 * 评论_10414
	 */
	public static String getCode10414() {
		return ResManager.loadKDString("评论_10414", "CommentEnum_10414", "fi-er-common");
	}

	/**
	 * 评论_10415
	 */
	public static String getCode10415() {
		return ResManager.loadKDString("评论_10415", "CommentEnum_10415", "fi-er-common");
	}

	/**
	 * 评论_10416
	 */
	public static String getCode10416() {
		return ResManager.loadKDString("评论_10416", "CommentEnum_10416", "fi-er-common");
	}

	/**
	 * 评论_10417
	 */
	public static String getCode10417() {
		return ResManager.loadKDString("评论_10417", "CommentEnum_10417", "fi-er-common");
	}

	/**
	 * 评论_10418
	 */
	public static String getCode10418() {
		return ResManager.loadKDString("评论_10418", "CommentEnum_10418", "fi-er-common");
	}

	/**
	 * 评论_10419
	 */
	public static String getCode10419() {
		return ResManager.loadKDString("评论_10419", "CommentEnum_10419", "fi-er-common");
	}

	/**
	 * 评论_10420
	 */
	public static String getCode10420() {
		return ResManager.loadKDString("评论_10420", "CommentEnum_10420", "fi-er-common");
	}

	/**
	 * 评论_10421
	 */
	public static String getCode10421() {
		return ResManager.loadKDString("评论_10421", "CommentEnum_10421", "fi-er-common");
	}

	/**
	 * 评论_10422
	 */
	public static String getCode10422() {
		return ResManager.loadKDString("评论_10422", "CommentEnum_10422", "fi-er-common");
	}

	/**
	 * 评论_10423
	 */
	public static String getCode10423() {
		return ResManager.loadKDString("评论_10423", "CommentEnum_10423", "fi-er-common");
	}

	/**
	 * 评论_10424
	 */
	public static String getCode10424() {
		return ResManager.loadKDString("评论_10424", "CommentEnum_10424", "fi-er-common");
	}

	/**
	 * 评论_10425
	 */
	public static String getCode10425() {
		return ResManager.loadKDString("评论_10425", "CommentEnum_10425", "fi-er-common");
	}

	/**
	 * 评论_10426
	 */
	public static String getCode10426() {
		return ResManager.loadKDString("评论_10426", "CommentEnum_10426", "fi-er-common");
	}

	/**
	 * 评论_10427
	 */
	public static String getCode10427() {
		return ResManager.loadKDString("评论_10427", "CommentEnum_10427", "fi-er-common");
	}

	/**
	 * 评论_10428
	 */
	public static String getCode10428() {
		return ResManager.loadKDString("评论_10428", "CommentEnum_10428", "fi-er-common");
	}

	/**
	 * 评论_10429
	 */
	public static String getCode10429() {
		return ResManager.loadKDString("评论_10429", "CommentEnum_10429", "fi-er-common");
	}

	/**
	 * 评论_10430
	 */
	public static String getCode10430() {
		return ResManager.loadKDString("评论_10430", "CommentEnum_10430", "fi-er-common");
	}

	/**
	 * 评论_10431
	 */
	public static String getCode10431() {
		return ResManager.loadKDString("评论_10431", "CommentEnum_10431", "fi-er-common");
	}

	/**
	 * 评论_10432
	 */
	public static String getCode10432() {
		return ResManager.loadKDString("评论_10432", "CommentEnum_10432", "fi-er-common");
	}

	/**
	 * 评论_10433
	 */
	public static String getCode10433() {
		return ResManager.loadKDString("评论_10433", "CommentEnum_10433", "fi-er-common");
	}

	/**
	 * 评论_10434
	 */
	public static String getCode10434() {
		return ResManager.loadKDString("评论_10434", "CommentEnum_10434", "fi-er-common");
	}

	/**
	 * 评论_10435
	 */
	public static String getCode10435() {
		return ResManager.loadKDString("评论_10435", "CommentEnum_10435", "fi-er-common");
	}

	/**
	 * 评论_10436
	 */
	public static String getCode10436() {
		return ResManager.loadKDString("评论_10436", "CommentEnum_10436", "fi-er-common");
	}

	/**
	 * 评论_10437
	 */
	public static String getCode10437() {
		return ResManager.loadKDString("评论_10437", "CommentEnum_10437", "fi-er-common");
	}

	/**
	 * 评论_10438
	 */
	public static String getCode10438() {
		return ResManager.loadKDString("评论_10438", "CommentEnum_10438", "fi-er-common");
	}

	/**
	 * 评论_10439
	 */
	public static String getCode10439() {
		return ResManager.loadKDString("评论_10439", "CommentEnum_10439", "fi-er-common");
	}

	/**
	 * 评论_10440
	 */
	public static String getCode10440() {
		return ResManager.loadKDString("评论_10440", "CommentEnum_10440", "fi-er-common");
	}

	/**
	 * 评论_10441
	 */
	public static String getCode10441() {
		return ResManager.loadKDString("评论_10441", "CommentEnum_10441", "fi-er-common");
	}

	/**
	 * 评论_10442
	 */
	public static String getCode10442() {
		return ResManager.loadKDString("评论_10442", "CommentEnum_10442", "fi-er-common");
	}

	/**
	 * 评论_10443
	 */
	public static String getCode10443() {
		return ResManager.loadKDString("评论_10443", "CommentEnum_10443", "fi-er-common");
	}

	/**
	 * 评论_10444
	 */
	public static String getCode10444() {
		return ResManager.loadKDString("评论_10444", "CommentEnum_10444", "fi-er-common");
	}

	/**
	 * 评论_10445
	 */
	public static String getCode10445() {
		return ResManager.loadKDString("评论_10445", "CommentEnum_10445", "fi-er-common");
	}

	/**
	 * 评论_10446
	 */
	public static String getCode10446() {
		return ResManager.loadKDString("评论_10446", "CommentEnum_10446", "fi-er-common");
	}

	/**
	 * 评论_10447
	 */
	public static String getCode10447() {
		return ResManager.loadKDString("评论_10447", "CommentEnum_10447", "fi-er-common");
	}

	/**
	 * 评论_10448
	 */
	public static String getCode10448() {
		return ResManager.loadKDString("评论_10448", "CommentEnum_10448", "fi-er-common");
	}

	/**
	 * 评论_10449
	 */
	public static String getCode10449() {
		return ResManager.loadKDString("评论_10449", "CommentEnum_10449", "fi-er-common");
	}

	/**
	 * 评论_10450
	 */
	public static String getCode10450() {
		return ResManager.loadKDString("评论_10450", "CommentEnum_10450", "fi-er-common");
	}

	/**
	 * 评论_10451
	 */
	public static String getCode10451() {
		return ResManager.loadKDString("评论_10451", "CommentEnum_10451", "fi-er-common");
	}

	/**
	 * 评论_10452
	 */
	public static String getCode10452() {
		return ResManager.loadKDString("评论_10452", "CommentEnum_10452", "fi-er-common");
	}

	/**
	 * 评论_10453
	 */
	public static String getCode10453() {
		return ResManager.loadKDString("评论_10453", "CommentEnum_10453", "fi-er-common");
	}

	/**
	 * 评论_10454
	 */
	public static String getCode10454() {
		return ResManager.loadKDString("评论_10454", "CommentEnum_10454", "fi-er-common");
	}

	/**
	 * 评论_10455
	 */
	public static String getCode10455() {
		return ResManager.loadKDString("评论_10455", "CommentEnum_10455", "fi-er-common");
	}

	/**
	 * 评论_10456
	 */
	public static String getCode10456() {
		return ResManager.loadKDString("评论_10456", "CommentEnum_10456", "fi-er-common");
	}

	/**
	 * 评论_10457
	 */
	public static String getCode10457() {
		return ResManager.loadKDString("评论_10457", "CommentEnum_10457", "fi-er-common");
	}

	/**
	 * 评论_10458
	 */
	public static String getCode10458() {
		return ResManager.loadKDString("评论_10458", "CommentEnum_10458", "fi-er-common");
	}

	/**
	 * 评论_10459
	 */
	public static String getCode10459() {
		return ResManager.loadKDString("评论_10459", "CommentEnum_10459", "fi-er-common");
	}

	/**
	 * 评论_10460
	 */
	public static String getCode10460() {
		return ResManager.loadKDString("评论_10460", "CommentEnum_10460", "fi-er-common");
	}

	/**
	 * 评论_10461
	 */
	public static String getCode10461() {
		return ResManager.loadKDString("评论_10461", "CommentEnum_10461", "fi-er-common");
	}

	/**
	 * 评论_10462
	 */
	public static String getCode10462() {
		return ResManager.loadKDString("评论_10462", "CommentEnum_10462", "fi-er-common");
	}

	/**
	 * 评论_10463
	 */
	public static String getCode10463() {
		return ResManager.loadKDString("评论_10463", "CommentEnum_10463", "fi-er-common");
	}

	/**
	 * 评论_10464
	 */
	public static String getCode10464() {
		return ResManager.loadKDString("评论_10464", "CommentEnum_10464", "fi-er-common");
	}

	/**
	 * 评论_10465
	 */
	public static String getCode10465() {
		return ResManager.loadKDString("评论_10465", "CommentEnum_10465", "fi-er-common");
	}

	/**
	 * 评论_10466
	 */
	public static String getCode10466() {
		return ResManager.loadKDString("评论_10466", "CommentEnum_10466", "fi-er-common");
	}

	/**
	 * 评论_10467
	 */
	public static String getCode10467() {
		return ResManager.loadKDString("评论_10467", "CommentEnum_10467", "fi-er-common");
	}

	/**
	 * 评论_10468
	 */
	public static String getCode10468() {
		return ResManager.loadKDString("评论_10468", "CommentEnum_10468", "fi-er-common");
	}

	/**
	 * 评论_10469
	 */
	public static String getCode10469() {
		return ResManager.loadKDString("评论_10469", "CommentEnum_10469", "fi-er-common");
	}

	/**
	 * 评论_10470
	 */
	public static String getCode10470() {
		return ResManager.loadKDString("评论_10470", "CommentEnum_10470", "fi-er-common");
	}

	/**
	 * 评论_10471
	 */
	public static String getCode10471() {
		return ResManager.loadKDString("评论_10471", "CommentEnum_10471", "fi-er-common");
	}

	/**
	 * 评论_10472
	 */
	public static String getCode10472() {
		return ResManager.loadKDString("评论_10472", "CommentEnum_10472", "fi-er-common");
	}

	/**
	 * 评论_10473
	 */
	public static String getCode10473() {
		return ResManager.loadKDString("评论_10473", "CommentEnum_10473", "fi-er-common");
	}

	/**
	 * 评论_10474
	 */
	public static String getCode10474() {
		return ResManager.loadKDString("评论_10474", "CommentEnum_10474", "fi-er-common");
	}

	/**
	 * 评论_10475
	 */
	public static String getCode10475() {
		return ResManager.loadKDString("评论_10475", "CommentEnum_10475", "fi-er-common");
	}

	/**
	 * 评论_10476
	 */
	public static String getCode10476() {
		return ResManager.loadKDString("评论_10476", "CommentEnum_10476", "fi-er-common");
	}

	/**
	 * 评论_10477
	 */
	public static String getCode10477() {
		return ResManager.loadKDString("评论_10477", "CommentEnum_10477", "fi-er-common");
	}

	/**
	 * 评论_10478
	 */
	public static String getCode10478() {
		return ResManager.loadKDString("评论_10478", "CommentEnum_10478", "fi-er-common");
	}

	/**
	 * 评论_10479
	 */
	public static String getCode10479() {
		return ResManager.loadKDString("评论_10479", "CommentEnum_10479", "fi-er-common");
	}

	/**
	 * 评论_10480
	 */
	public static String getCode10480() {
		return ResManager.loadKDString("评论_10480", "CommentEnum_10480", "fi-er-common");
	}

	/**
	 * 评论_10481
	 */
	public static String getCode10481() {
		return ResManager.loadKDString("评论_10481", "CommentEnum_10481", "fi-er-common");
	}

	/**
	 * 评论_10482
	 */
	public static String getCode10482() {
		return ResManager.loadKDString("评论_10482", "CommentEnum_10482", "fi-er-common");
	}

	/**
	 * 评论_10483
	 */
	public static String getCode10483() {
		return ResManager.loadKDString("评论_10483", "CommentEnum_10483", "fi-er-common");
	}

	/**
	 * 评论_10484
	 */
	public static String getCode10484() {
		return ResManager.loadKDString("评论_10484", "CommentEnum_10484", "fi-er-common");
	}

	/**
	 * 评论_10485
	 */
	public static String getCode10485() {
		return ResManager.loadKDString("评论_10485", "CommentEnum_10485", "fi-er-common");
	}

	/**
	 * 评论_10486
	 */
	public static String getCode10486() {
		return ResManager.loadKDString("评论_10486", "CommentEnum_10486", "fi-er-common");
	}

	/**
	 * 评论_10487
	 */
	public static String getCode10487() {
		return ResManager.loadKDString("评论_10487", "CommentEnum_10487", "fi-er-common");
	}

	/**
	 * 评论_10488
	 */
	public static String getCode10488() {
		return ResManager.loadKDString("评论_10488", "CommentEnum_10488", "fi-er-common");
	}

	/**
	 * 评论_10489
	 */
	public static String getCode10489() {
		return ResManager.loadKDString("评论_10489", "CommentEnum_10489", "fi-er-common");
	}

	/**
	 * 评论_10490
	 */
	public static String getCode10490() {
		return ResManager.loadKDString("评论_10490", "CommentEnum_10490", "fi-er-common");
	}

	/**
	 * 评论_10491
	 */
	public static String getCode10491() {
		return ResManager.loadKDString("评论_10491", "CommentEnum_10491", "fi-er-common");
	}

	/**
	 * 评论_10492
	 */
	public static String getCode10492() {
		return ResManager.loadKDString("评论_10492", "CommentEnum_10492", "fi-er-common");
	}

	/**
	 * 评论_10493
	 */
	public static String getCode10493() {
		return ResManager.loadKDString("评论_10493", "CommentEnum_10493", "fi-er-common");
	}

	/**
	 * 评论_10494
	 */
	public static String getCode10494() {
		return ResManager.loadKDString("评论_10494", "CommentEnum_10494", "fi-er-common");
	}

	/**
	 * 评论_10495
	 */
	public static String getCode10495() {
		return ResManager.loadKDString("评论_10495", "CommentEnum_10495", "fi-er-common");
	}

	/**
	 * 评论_10496
	 */
	public static String getCode10496() {
		return ResManager.loadKDString("评论_10496", "CommentEnum_10496", "fi-er-common");
	}

	/**
	 * 评论_10497
	 */
	public static String getCode10497() {
		return ResManager.loadKDString("评论_10497", "CommentEnum_10497", "fi-er-common");
	}

	/**
	 * 评论_10498
	 */
	public static String getCode10498() {
		return ResManager.loadKDString("评论_10498", "CommentEnum_10498", "fi-er-common");
	}

	/**
	 * 评论_10499
	 */
	public static String getCode10499() {
		return ResManager.loadKDString("评论_10499", "CommentEnum_10499", "fi-er-common");
	}

	/**
	 * 评论_10500
	 */
	public static String getCode10500() {
		return ResManager.loadKDString("评论_10500", "CommentEnum_10500", "fi-er-common");
	}

	/**
	 * 评论_10501
	 */
	public static String getCode10501() {
		return ResManager.loadKDString("评论_10501", "CommentEnum_10501", "fi-er-common");
	}

	/**
	 * 评论_10502
	 */
	public static String getCode10502() {
		return ResManager.loadKDString("评论_10502", "CommentEnum_10502", "fi-er-common");
	}

/**
 * Provides the localized comment texts by code, each loaded through ResManager.
 */
    public static String getCode10503() {
        // Calls in this run are written without spaces after the commas and without the trailing
        // array. The text, key and group follow the same numbering rule as the rest of the enum.
        return ResManager.loadKDString("评论_10503","CommentEnum_10503","fi-er-common");
    }
    public static String getCode10504() {
        return ResManager.loadKDString("评论_10504","CommentEnum_10504","fi-er-common");
    }
    public static String getCode10505() {
        return ResManager.loadKDString("评论_10505","CommentEnum_10505","fi-er-common");
    }
    public static String getCode10506() {
        return ResManager.loadKDString("评论_10506","CommentEnum_10506","fi-er-common");
    }
    public static String getCode10507() {
        return ResManager.loadKDString("评论_10507","CommentEnum_10507","fi-er-common");
    }
    public static String getCode10508() {
        return ResManager.loadKDString("评论_10508","CommentEnum_10508","fi-er-common");
    }
    public static String getCode10509() {
        return ResManager.loadKDString("评论_10509","CommentEnum_10509","fi-er-common");
    }
    public static String getCode10510() {
        return ResManager.loadKDString("评论_10510","CommentEnum_10510","fi-er-common");
    }
    public static String getCode10511() {
        return ResManager.loadKDString("评论_10511","CommentEnum_10511","fi-er-common");
    }
    public static String getCode10512() {
        return ResManager.loadKDString("评论_10512","CommentEnum_10512","fi-er-common");
    }
    public static String getCode10513() {
        return ResManager.loadKDString("评论_10513","CommentEnum_10513","fi-er-common");
    }
    public static String getCode10514() {
        return ResManager.loadKDString("评论_10514","CommentEnum_10514","fi-er-common");
    }
    public static String getCode10515() {
        return ResManager.loadKDString("评论_10515","CommentEnum_10515","fi-er-common");
    }
    public static String getCode10516() {
        return ResManager.loadKDString("评论_10516","CommentEnum_10516","fi-er-common");
    }
    public static String getCode10517() {
        return ResManager.loadKDString("评论_10517","CommentEnum_10517","fi-er-common");
    }
    public static String getCode10518() {
        return ResManager.loadKDString("评论_10518","CommentEnum_10518","fi-er-common");
    }
    public static String getCode10519() {
        return ResManager.loadKDString("评论_10519","CommentEnum_10519","fi-er-common");
    }
    public static String getCode10520() {
        return ResManager.loadKDString("评论_10520","CommentEnum_10520","fi-er-common");
    }
    public static String getCode10521() {
        return ResManager.loadKDString("评论_10521","CommentEnum_10521","fi-er-common");
    }
    public static String getCode10522() {
        return ResManager.loadKDString("评论_10522","CommentEnum_10522","fi-er-common");
    }
    public static String getCode10523() {
        return ResManager.loadKDString("评论_10523","CommentEnum_10523","fi-er-common");
    }
    public static String getCode10524() {
        return ResManager.loadKDString("评论_10524","CommentEnum_10524","fi-er-common");
    }
    public static String getCode10525() {
        return ResManager.loadKDString("评论_10525","CommentEnum_10525","fi-er-common");
    }
    public static String getCode10526() {
        return ResManager.loadKDString("评论_10526","CommentEnum_10526","fi-er-common");
    }
    public static String getCode10527() {
        return ResManager.loadKDString("评论_10527","CommentEnum_10527","fi-er-common");
    }
    public static String getCode10528() {
        return ResManager.loadKDString("评论_10528","CommentEnum_10528","fi-er-common");
    }

    /**
     * Blank lines between some getters in this run are only layout; the numbering continues
     * without change.
     */
    public static String getCode10529() {
        return ResManager.loadKDString("评论_10529","CommentEnum_10529","fi-er-common");
    }
    public static String getCode10530() {
        return ResManager.loadKDString("评论_10530","CommentEnum_10530","fi-er-common");
    }
    public static String getCode10531() {
        return ResManager.loadKDString("评论_10531","CommentEnum_10531","fi-er-common");
    }
    public static String getCode10532() {
        return ResManager.loadKDString("评论_10532","CommentEnum_10532","fi-er-common");
    }
    public static String getCode10533() {
        return ResManager.loadKDString("评论_10533","CommentEnum_10533","fi-er-common");
    }
    public static String getCode10534() {
        return ResManager.loadKDString("评论_10534","CommentEnum_10534","fi-er-common");
    }
    public static String getCode10535() {
        return ResManager.loadKDString("评论_10535","CommentEnum_10535","fi-er-common");
    }
    public static String getCode10536() {
        return ResManager.loadKDString("评论_10536","CommentEnum_10536","fi-er-common");
    }
    public static String getCode10537() {
        return ResManager.loadKDString("评论_10537","CommentEnum_10537","fi-er-common");
    }
    public static String getCode10538() {
        return ResManager.loadKDString("评论_10538","CommentEnum_10538","fi-er-common");
    }
    public static String getCode10539() {
        return ResManager.loadKDString("评论_10539","CommentEnum_10539","fi-er-common");
    }
    public static String getCode10540() {
        return ResManager.loadKDString("评论_10540","CommentEnum_10540","fi-er-common");
    }
    public static String getCode10541() {
        return ResManager.loadKDString("评论_10541","CommentEnum_10541","fi-er-common");
    }
    public static String getCode10542() {
        return ResManager.loadKDString("评论_10542","CommentEnum_10542","fi-er-common");
    }
    public static String getCode10543() {
        return ResManager.loadKDString("评论_10543","CommentEnum_10543","fi-er-common");
    }
    public static String getCode10544() {
        return ResManager.loadKDString("评论_10544","CommentEnum_10544","fi-er-common");
    }
    public static String getCode10545() {
        return ResManager.loadKDString("评论_10545","CommentEnum_10545","fi-er-common");
    }
    public static String getCode10546() {
        return ResManager.loadKDString("评论_10546","CommentEnum_10546","fi-er-common");
    }
    public static String getCode10547() {
        return ResManager.loadKDString("评论_10547","CommentEnum_10547","fi-er-common");
    }
    public static String getCode10548() {
        return ResManager.loadKDString("评论_10548","CommentEnum_10548","fi-er-common");
    }

    public static String getCode10549() {
        return ResManager.loadKDString("评论_10549","CommentEnum_10549","fi-er-common");
    }

    public static String getCode10550() {
        return ResManager.loadKDString("评论_10550","CommentEnum_10550","fi-er-common");
    }
    public static String getCode10551() {
        return ResManager.loadKDString("评论_10551","CommentEnum_10551","fi-er-common");
    }
    public static String getCode10552() {
        return ResManager.loadKDString("评论_10552","CommentEnum_10552","fi-er-common");
    }
    public static String getCode10553() {
        return ResManager.loadKDString("评论_10553","CommentEnum_10553","fi-er-common");
    }
    public static String getCode10554() {
        return ResManager.loadKDString("评论_10554","CommentEnum_10554","fi-er-common");
    }
    public static String getCode10555() {
        return ResManager.loadKDString("评论_10555","CommentEnum_10555","fi-er-common");
    }
    public static String getCode10556() {
        return ResManager.loadKDString("评论_10556","CommentEnum_10556","fi-er-common");
    }
    public static String getCode10557() {
        return ResManager.loadKDString("评论_10557","CommentEnum_10557","fi-er-common");
    }
    public static String getCode10558() {
        return ResManager.loadKDString("评论_10558","CommentEnum_10558","fi-er-common");
    }
    public static String getCode10559() {
        return ResManager.loadKDString("评论_10559","CommentEnum_10559","fi-er-common");
    }
    public static String getCode10560() {
        return ResManager.loadKDString("评论_10560","CommentEnum_10560","fi-er-common");
    }

    public static String getCode10561() {
        return ResManager.loadKDString("评论_10561","CommentEnum_10561","fi-er-common");
    }
    public static String getCode10562() {
        return ResManager.loadKDString("评论_10562","CommentEnum_10562","fi-er-common");
    }
    public static String getCode10563() {
        return ResManager.loadKDString("评论_10563","CommentEnum_10563","fi-er-common");
    }
    public static String getCode10564() {
        return ResManager.loadKDString("评论_10564","CommentEnum_10564","fi-er-common");
    }
    public static String getCode10565() {
        return ResManager.loadKDString("评论_10565","CommentEnum_10565","fi-er-common");
    }
    public static String getCode10566() {
        return ResManager.loadKDString("评论_10566","CommentEnum_10566","fi-er-common");
    }
    public static String getCode10567() {
        return ResManager.loadKDString("评论_10567","CommentEnum_10567","fi-er-common");
    }
    public static String getCode10568() {
        return ResManager.loadKDString("评论_10568","CommentEnum_10568","fi-er-common");
    }
    public static String getCode10569() {
        return ResManager.loadKDString("评论_10569","CommentEnum_10569","fi-er-common");
    }
    public static String getCode10570() {
        return ResManager.loadKDString("评论_10570","CommentEnum_10570","fi-er-common");
    }
    public static String getCode10571() {
        return ResManager.loadKDString("评论_10571","CommentEnum_10571","fi-er-common");
    }
    public static String getCode10572() {
        return ResManager.loadKDString("评论_10572","CommentEnum_10572","fi-er-common");
    }
    public static String getCode10573() {
        return ResManager.loadKDString("评论_10573","CommentEnum_10573","fi-er-common");
    }
    public static String getCode10574() {
        return ResManager.loadKDString("评论_10574","CommentEnum_10574","fi-er-common");
    }
    public static String getCode10575() {
        return ResManager.loadKDString("评论_10575","CommentEnum_10575","fi-er-common");
    }
    public static String getCode10576() {
        return ResManager.loadKDString("评论_10576","CommentEnum_10576","fi-er-common");
    }
    public static String getCode10577() {
        return ResManager.loadKDString("评论_10577","CommentEnum_10577","fi-er-common");
    }
    public static String getCode10578() {
        return ResManager.loadKDString("评论_10578","CommentEnum_10578","fi-er-common");
    }
    public static String getCode10579() {
        return ResManager.loadKDString("评论_10579","CommentEnum_10579","fi-er-common");
    }
    public static String getCode10580() {
        return ResManager.loadKDString("评论_10580","CommentEnum_10580","fi-er-common");
    }
    public static String getCode10581() {
        return ResManager.loadKDString("评论_10581","CommentEnum_10581","fi-er-common");
    }
    public static String getCode10582() {
        return ResManager.loadKDString("评论_10582","CommentEnum_10582","fi-er-common");
    }
    public static String getCode10583() {
        return ResManager.loadKDString("评论_10583","CommentEnum_10583","fi-er-common");
    }
    public static String getCode10584() {
        return ResManager.loadKDString("评论_10584","CommentEnum_10584","fi-er-common");
    }
    public static String getCode10585() {
        return ResManager.loadKDString("评论_10585","CommentEnum_10585","fi-er-common");
    }

    public static String getCode10586() {
        return ResManager.loadKDString("评论_10586","CommentEnum_10586","fi-er-common");
    }
    public static String getCode10587() {
        return ResManager.loadKDString("评论_10587","CommentEnum_10587","fi-er-common");
    }
    public static String getCode10588() {
        return ResManager.loadKDString("评论_10588","CommentEnum_10588","fi-er-common");
    }

    public static String getCode10589() {
        return ResManager.loadKDString("评论_10589","CommentEnum_10589","fi-er-common");
    }
    public static String getCode10590() {
        return ResManager.loadKDString("评论_10590","CommentEnum_10590","fi-er-common");
    }
    public static String getCode10591() {
        return ResManager.loadKDString("评论_10591","CommentEnum_10591","fi-er-common");
    }
    public static String getCode10592() {
        return ResManager.loadKDString("评论_10592","CommentEnum_10592","fi-er-common");
    }
    public static String getCode10593() {
        return ResManager.loadKDString("评论_10593","CommentEnum_10593","fi-er-common");
    }
    public static String getCode10594() {
        return ResManager.loadKDString("评论_10594","CommentEnum_10594","fi-er-common");
    }
    public static String getCode10595() {
        return ResManager.loadKDString("评论_10595","CommentEnum_10595","fi-er-common");
    }
    public static String getCode10596() {
        return ResManager.loadKDString("评论_10596","CommentEnum_10596","fi-er-common");
    }
    public static String getCode10597() {
        return ResManager.loadKDString("评论_10597","CommentEnum_10597","fi-er-common");
    }
    public static String getCode10598() {
        return ResManager.loadKDString("评论_10598","CommentEnum_10598","fi-er-common");
    }
    public static String getCode10599() {
        return ResManager.loadKDString("评论_10599","CommentEnum_10599","fi-er-common");
    }
    public static String getCode10600() {
        return ResManager.loadKDString("评论_10600","CommentEnum_10600","fi-er-common");
    }
    public static String getCode10601() {
        return ResManager.loadKDString("评论_10601","CommentEnum_10601","fi-er-common");
    }
    public static String getCode10602() {
        return ResManager.loadKDString("评论_10602","CommentEnum_10602","fi-er-common");
    }
    public static String getCode10603() {
        return ResManager.loadKDString("评论_10603","CommentEnum_10603","fi-er-common");
    }
    public static String getCode10604() {
        return ResManager.loadKDString("评论_10604","CommentEnum_10604","fi-er-common");
    }
    public static String getCode10605() {
        return ResManager.loadKDString("评论_10605","CommentEnum_10605","fi-er-common");
    }
    public static String getCode10606() {
        return ResManager.loadKDString("评论_10606","CommentEnum_10606","fi-er-common");
    }
    public static String getCode10607() {
        return ResManager.loadKDString("评论_10607","CommentEnum_10607","fi-er-common");
    }
    public static String getCode10608() {
        return ResManager.loadKDString("评论_10608","CommentEnum_10608","fi-er-common");
    }
    public static String getCode10609() {
        return ResManager.loadKDString("评论_10609","CommentEnum_10609","fi-er-common");
    }
    public static String getCode10610() {
        return ResManager.loadKDString("评论_10610","CommentEnum_10610","fi-er-common");
    }
    public static String getCode10611() {
        return ResManager.loadKDString("评论_10611","CommentEnum_10611","fi-er-common");
    }
    public static String getCode10612() {
        return ResManager.loadKDString("评论_10612","CommentEnum_10612","fi-er-common");
    }
    public static String getCode10613() {
        return ResManager.loadKDString("评论_10613","CommentEnum_10613","fi-er-common");
    }
    public static String getCode10614() {
        return ResManager.loadKDString("评论_10614","CommentEnum_10614","fi-er-common");
    }
    public static String getCode10615() {
        return ResManager.loadKDString("评论_10615","CommentEnum_10615","fi-er-common");
    }
    public static String getCode10616() {
        return ResManager.loadKDString("评论_10616","CommentEnum_10616","fi-er-common");
    }
    public static String getCode10617() {
        return ResManager.loadKDString("评论_10617","CommentEnum_10617","fi-er-common");
    }
    public static String getCode10618() {
        return ResManager.loadKDString("评论_10618","CommentEnum_10618","fi-er-common");
    }
    public static String getCode10619() {
        return ResManager.loadKDString("评论_10619","CommentEnum_10619","fi-er-common");
    }
    public static String getCode10620() {
        return ResManager.loadKDString("评论_10620","CommentEnum_10620","fi-er-common");
    }
    public static String getCode10621() {
        return ResManager.loadKDString("评论_10621","CommentEnum_10621","fi-er-common");
    }
    public static String getCode10622() {
        return ResManager.loadKDString("评论_10622","CommentEnum_10622","fi-er-common");
    }
    public static String getCode10623() {
        return ResManager.loadKDString("评论_10623","CommentEnum_10623","fi-er-common");
    }
    public static String getCode10624() {
        return ResManager.loadKDString("评论_10624","CommentEnum_10624","fi-er-common");
    }
    public static String getCode10625() {
        return ResManager.loadKDString("评论_10625","CommentEnum_10625","fi-er-common");
    }
    public static String getCode10626() {
        return ResManager.loadKDString("评论_10626","CommentEnum_10626","fi-er-common");
    }
    public static String getCode10627() {
        return ResManager.loadKDString("评论_10627","CommentEnum_10627","fi-er-common");
    }
    public static String getCode10628() {
        return ResManager.loadKDString("评论_10628","CommentEnum_10628","fi-er-common");
    }

/**
 * Static getters that load localized comment strings by their code numbers.
 */
    public static String getCode10629(){
        // This run returns to passing new Object[0] explicitly; the looked-up key and group are
        // formed exactly as in the three-argument runs.
        return ResManager.loadKDString("评论_10629", "CommentEnum_10629", "fi-er-common", new Object[0]);
    }
    public static String getCode10630(){
        return ResManager.loadKDString("评论_10630", "CommentEnum_10630", "fi-er-common", new Object[0]);
    }
    public static String getCode10631(){
        return ResManager.loadKDString("评论_10631", "CommentEnum_10631", "fi-er-common", new Object[0]);
    }
    public static String getCode10632(){
        return ResManager.loadKDString("评论_10632", "CommentEnum_10632", "fi-er-common", new Object[0]);
    }
    public static String getCode10633(){
        return ResManager.loadKDString("评论_10633", "CommentEnum_10633", "fi-er-common", new Object[0]);
    }
    public static String getCode10634(){
        return ResManager.loadKDString("评论_10634", "CommentEnum_10634", "fi-er-common", new Object[0]);
    }
    public static String getCode10635(){
        return ResManager.loadKDString("评论_10635", "CommentEnum_10635", "fi-er-common", new Object[0]);
    }
    public static String getCode10636(){
        return ResManager.loadKDString("评论_10636", "CommentEnum_10636", "fi-er-common", new Object[0]);
    }
    public static String getCode10637(){
        return ResManager.loadKDString("评论_10637", "CommentEnum_10637", "fi-er-common", new Object[0]);
    }
    public static String getCode10638(){
        return ResManager.loadKDString("评论_10638", "CommentEnum_10638", "fi-er-common", new Object[0]);
    }
    public static String getCode10639(){
        return ResManager.loadKDString("评论_10639", "CommentEnum_10639", "fi-er-common", new Object[0]);
    }
    public static String getCode10640(){
        return ResManager.loadKDString("评论_10640", "CommentEnum_10640", "fi-er-common", new Object[0]);
    }
    public static String getCode10641(){
        return ResManager.loadKDString("评论_10641", "CommentEnum_10641", "fi-er-common", new Object[0]);
    }
    public static String getCode10642(){
        return ResManager.loadKDString("评论_10642", "CommentEnum_10642", "fi-er-common", new Object[0]);
    }
    public static String getCode10643(){
        return ResManager.loadKDString("评论_10643", "CommentEnum_10643", "fi-er-common", new Object[0]);
    }
    public static String getCode10644(){
        return ResManager.loadKDString("评论_10644", "CommentEnum_10644", "fi-er-common", new Object[0]);
    }
    public static String getCode10645(){
        return ResManager.loadKDString("评论_10645", "CommentEnum_10645", "fi-er-common", new Object[0]);
    }
    public static String getCode10646(){
        return ResManager.loadKDString("评论_10646", "CommentEnum_10646", "fi-er-common", new Object[0]);
    }
    public static String getCode10647(){
        return ResManager.loadKDString("评论_10647", "CommentEnum_10647", "fi-er-common", new Object[0]);
    }
    public static String getCode10648(){
        return ResManager.loadKDString("评论_10648", "CommentEnum_10648", "fi-er-common", new Object[0]);
    }
    public static String getCode10649(){
        return ResManager.loadKDString("评论_10649", "CommentEnum_10649", "fi-er-common", new Object[0]);
    }
    public static String getCode10650(){
        return ResManager.loadKDString("评论_10650", "CommentEnum_10650", "fi-er-common", new Object[0]);
    }
    public static String getCode10651(){
        return ResManager.loadKDString("评论_10651", "CommentEnum_10651", "fi-er-common", new Object[0]);
    }
    public static String getCode10652(){
        return ResManager.loadKDString("评论_10652", "CommentEnum_10652", "fi-er-common", new Object[0]);
    }
    public static String getCode10653(){
        return ResManager.loadKDString("评论_10653", "CommentEnum_10653", "fi-er-common", new Object[0]);
    }
    public static String getCode10654(){
        return ResManager.loadKDString("评论_10654", "CommentEnum_10654", "fi-er-common", new Object[0]);
    }
    public static String getCode10655(){
        return ResManager.loadKDString("评论_10655", "CommentEnum_10655", "fi-er-common", new Object[0]);
    }
    public static String getCode10656(){
        return ResManager.loadKDString("评论_10656", "CommentEnum_10656", "fi-er-common", new Object[0]);
    }
    public static String getCode10657(){
        return ResManager.loadKDString("评论_10657", "CommentEnum_10657", "fi-er-common", new Object[0]);
    }
    public static String getCode10658(){
        return ResManager.loadKDString("评论_10658", "CommentEnum_10658", "fi-er-common", new Object[0]);
    }
    public static String getCode10659(){
        return ResManager.loadKDString("评论_10659", "CommentEnum_10659", "fi-er-common", new Object[0]);
    }
    public static String getCode10660(){
        return ResManager.loadKDString("评论_10660", "CommentEnum_10660", "fi-er-common", new Object[0]);
    }
    public static String getCode10661(){
        return ResManager.loadKDString("评论_10661", "CommentEnum_10661", "fi-er-common", new Object[0]);
    }
    public static String getCode10662(){
        return ResManager.loadKDString("评论_10662", "CommentEnum_10662", "fi-er-common", new Object[0]);
    }
    public static String getCode10663(){
        return ResManager.loadKDString("评论_10663", "CommentEnum_10663", "fi-er-common", new Object[0]);
    }
    public static String getCode10664(){
        return ResManager.loadKDString("评论_10664", "CommentEnum_10664", "fi-er-common", new Object[0]);
    }
    public static String getCode10665(){
        return ResManager.loadKDString("评论_10665", "CommentEnum_10665", "fi-er-common", new Object[0]);
    }
    public static String getCode10666(){
        return ResManager.loadKDString("评论_10666", "CommentEnum_10666", "fi-er-common", new Object[0]);
    }
    public static String getCode10667(){
        return ResManager.loadKDString("评论_10667", "CommentEnum_10667", "fi-er-common", new Object[0]);
    }
    public static String getCode10668(){
        return ResManager.loadKDString("评论_10668", "CommentEnum_10668", "fi-er-common", new Object[0]);
    }
    public static String getCode10669(){
        return ResManager.loadKDString("评论_10669", "CommentEnum_10669", "fi-er-common", new Object[0]);
    }
    public static String getCode10670(){
        return ResManager.loadKDString("评论_10670", "CommentEnum_10670", "fi-er-common", new Object[0]);
    }
    public static String getCode10671(){
        return ResManager.loadKDString("评论_10671", "CommentEnum_10671", "fi-er-common", new Object[0]);
    }
    public static String getCode10672(){
        return ResManager.loadKDString("评论_10672", "CommentEnum_10672", "fi-er-common", new Object[0]);
    }
    public static String getCode10673(){
        return ResManager.loadKDString("评论_10673", "CommentEnum_10673", "fi-er-common", new Object[0]);
    }
    public static String getCode10674(){
        return ResManager.loadKDString("评论_10674", "CommentEnum_10674", "fi-er-common", new Object[0]);
    }
    public static String getCode10675(){
        return ResManager.loadKDString("评论_10675", "CommentEnum_10675", "fi-er-common", new Object[0]);
    }
    public static String getCode10676(){
        return ResManager.loadKDString("评论_10676", "CommentEnum_10676", "fi-er-common", new Object[0]);
    }
    public static String getCode10677(){
        return ResManager.loadKDString("评论_10677", "CommentEnum_10677", "fi-er-common", new Object[0]);
    }
    public static String getCode10678(){
        return ResManager.loadKDString("评论_10678", "CommentEnum_10678", "fi-er-common", new Object[0]);
    }
    public static String getCode10679(){
        return ResManager.loadKDString("评论_10679", "CommentEnum_10679", "fi-er-common", new Object[0]);
    }
    public static String getCode10680(){
        return ResManager.loadKDString("评论_10680", "CommentEnum_10680", "fi-er-common", new Object[0]);
    }
    public static String getCode10681(){
        return ResManager.loadKDString("评论_10681", "CommentEnum_10681", "fi-er-common", new Object[0]);
    }
    public static String getCode10682(){
        return ResManager.loadKDString("评论_10682", "CommentEnum_10682", "fi-er-common", new Object[0]);
    }
    public static String getCode10683(){
        return ResManager.loadKDString("评论_10683", "CommentEnum_10683", "fi-er-common", new Object[0]);
    }
    public static String getCode10684(){
        return ResManager.loadKDString("评论_10684", "CommentEnum_10684", "fi-er-common", new Object[0]);
    }
    public static String getCode10685(){
        return ResManager.loadKDString("评论_10685", "CommentEnum_10685", "fi-er-common", new Object[0]);
    }
    public static String getCode10686(){
        return ResManager.loadKDString("评论_10686", "CommentEnum_10686", "fi-er-common", new Object[0]);
    }
    public static String getCode10687(){
        return ResManager.loadKDString("评论_10687", "CommentEnum_10687", "fi-er-common", new Object[0]);
    }
    public static String getCode10688(){
        return ResManager.loadKDString("评论_10688", "CommentEnum_10688", "fi-er-common", new Object[0]);
    }
    public static String getCode10689(){
        return ResManager.loadKDString("评论_10689", "CommentEnum_10689", "fi-er-common", new Object[0]);
    }
    public static String getCode10690(){
        return ResManager.loadKDString("评论_10690", "CommentEnum_10690", "fi-er-common", new Object[0]);
    }
    public static String getCode10691(){
        return ResManager.loadKDString("评论_10691", "CommentEnum_10691", "fi-er-common", new Object[0]);
    }
    public static String getCode10692(){
        return ResManager.loadKDString("评论_10692", "CommentEnum_10692", "fi-er-common", new Object[0]);
    }
    public static String getCode10693(){
        return ResManager.loadKDString("评论_10693", "CommentEnum_10693", "fi-er-common", new Object[0]);
    }
    public static String getCode10694(){
        return ResManager.loadKDString("评论_10694", "CommentEnum_10694", "fi-er-common", new Object[0]);
    }
    public static String getCode10695(){
        return ResManager.loadKDString("评论_10695", "CommentEnum_10695", "fi-er-common", new Object[0]);
    }
    public static String getCode10696(){
        return ResManager.loadKDString("评论_10696", "CommentEnum_10696", "fi-er-common", new Object[0]);
    }
    public static String getCode10697(){
        return ResManager.loadKDString("评论_10697", "CommentEnum_10697", "fi-er-common", new Object[0]);
    }
    public static String getCode10698(){
        return ResManager.loadKDString("评论_10698", "CommentEnum_10698", "fi-er-common", new Object[0]);
    }
    public static String getCode10699(){
        return ResManager.loadKDString("评论_10699", "CommentEnum_10699", "fi-er-common", new Object[0]);
    }
    public static String getCode10700(){
        return ResManager.loadKDString("评论_10700", "CommentEnum_10700", "fi-er-common", new Object[0]);
    }
    public static String getCode10701(){
        return ResManager.loadKDString("评论_10701", "CommentEnum_10701", "fi-er-common", new Object[0]);
    }
    public static String getCode10702(){
        return ResManager.loadKDString("评论_10702", "CommentEnum_10702", "fi-er-common", new Object[0]);
    }
    public static String getCode10703(){
        return ResManager.loadKDString("评论_10703", "CommentEnum_10703", "fi-er-common", new Object[0]);
    }
    public static String getCode10704(){
        return ResManager.loadKDString("评论_10704", "CommentEnum_10704", "fi-er-common", new Object[0]);
    }
    public static String getCode10705(){
        return ResManager.loadKDString("评论_10705", "CommentEnum_10705", "fi-er-common", new Object[0]);
    }
    public static String getCode10706(){
        return ResManager.loadKDString("评论_10706", "CommentEnum_10706", "fi-er-common", new Object[0]);
    }
    public static String getCode10707(){
        return ResManager.loadKDString("评论_10707", "CommentEnum_10707", "fi-er-common", new Object[0]);
    }
    public static String getCode10708(){
        return ResManager.loadKDString("评论_10708", "CommentEnum_10708", "fi-er-common", new Object[0]);
    }
    public static String getCode10709(){
        return ResManager.loadKDString("评论_10709", "CommentEnum_10709", "fi-er-common", new Object[0]);
    }
    public static String getCode10710(){
        return ResManager.loadKDString("评论_10710", "CommentEnum_10710", "fi-er-common", new Object[0]);
    }
    public static String getCode10711(){
        return ResManager.loadKDString("评论_10711", "CommentEnum_10711", "fi-er-common", new Object[0]);
    }
    public static String getCode10712(){
        return ResManager.loadKDString("评论_10712", "CommentEnum_10712", "fi-er-common", new Object[0]);
    }
    public static String getCode10713(){
        return ResManager.loadKDString("评论_10713", "CommentEnum_10713", "fi-er-common", new Object[0]);
    }
    public static String getCode10714(){
        return ResManager.loadKDString("评论_10714", "CommentEnum_10714", "fi-er-common", new Object[0]);
    }
    public static String getCode10715(){
        return ResManager.loadKDString("评论_10715", "CommentEnum_10715", "fi-er-common", new Object[0]);
    }
    public static String getCode10716(){
        return ResManager.loadKDString("评论_10716", "CommentEnum_10716", "fi-er-common", new Object[0]);
    }
    public static String getCode10717(){
        return ResManager.loadKDString("评论_10717", "CommentEnum_10717", "fi-er-common", new Object[0]);
    }
    public static String getCode10718(){
        return ResManager.loadKDString("评论_10718", "CommentEnum_10718", "fi-er-common", new Object[0]);
    }
    public static String getCode10719(){
        return ResManager.loadKDString("评论_10719", "CommentEnum_10719", "fi-er-common", new Object[0]);
    }
    public static String getCode10720(){
        return ResManager.loadKDString("评论_10720", "CommentEnum_10720", "fi-er-common", new Object[0]);
    }
    public static String getCode10721(){
        return ResManager.loadKDString("评论_10721", "CommentEnum_10721", "fi-er-common", new Object[0]);
    }
    public static String getCode10722(){
        return ResManager.loadKDString("评论_10722", "CommentEnum_10722", "fi-er-common", new Object[0]);
    }
    public static String getCode10723(){
        return ResManager.loadKDString("评论_10723", "CommentEnum_10723", "fi-er-common", new Object[0]);
    }
    public static String getCode10724(){
        return ResManager.loadKDString("评论_10724", "CommentEnum_10724", "fi-er-common", new Object[0]);
    }
    public static String getCode10725(){
        return ResManager.loadKDString("评论_10725", "CommentEnum_10725", "fi-er-common", new Object[0]);
    }
    public static String getCode10726(){
        return ResManager.loadKDString("评论_10726", "CommentEnum_10726", "fi-er-common", new Object[0]);
    }
    public static String getCode10727(){
        return ResManager.loadKDString("评论_10727", "CommentEnum_10727", "fi-er-common", new Object[0]);
    }
    public static String getCode10728(){
        return ResManager.loadKDString("评论_10728", "CommentEnum_10728", "fi-er-common", new Object[0]);
    }
    public static String getCode10729(){
        return ResManager.loadKDString("评论_10729", "CommentEnum_10729", "fi-er-common", new Object[0]);
    }
    public static String getCode10730(){
        return ResManager.loadKDString("评论_10730", "CommentEnum_10730", "fi-er-common", new Object[0]);
    }
    public static String getCode10731(){
        return ResManager.loadKDString("评论_10731", "CommentEnum_10731", "fi-er-common", new Object[0]);
    }
    public static String getCode10732(){
        return ResManager.loadKDString("评论_10732", "CommentEnum_10732", "fi-er-common", new Object[0]);
    }
    public static String getCode10733(){
        return ResManager.loadKDString("评论_10733", "CommentEnum_10733", "fi-er-common", new Object[0]);
    }
    public static String getCode10734(){
        return ResManager.loadKDString("评论_10734", "CommentEnum_10734", "fi-er-common", new Object[0]);
    }
    public static String getCode10735(){
        return ResManager.loadKDString("评论_10735", "CommentEnum_10735", "fi-er-common", new Object[0]);
    }
    public static String getCode10736(){
        return ResManager.loadKDString("评论_10736", "CommentEnum_10736", "fi-er-common", new Object[0]);
    }
    public static String getCode10737(){
        return ResManager.loadKDString("评论_10737", "CommentEnum_10737", "fi-er-common", new Object[0]);
    }
    public static String getCode10738(){
        return ResManager.loadKDString("评论_10738", "CommentEnum_10738", "fi-er-common", new Object[0]);
    }
    public static String getCode10739(){
        return ResManager.loadKDString("评论_10739", "CommentEnum_10739", "fi-er-common", new Object[0]);
    }
    public static String getCode10740(){
        return ResManager.loadKDString("评论_10740", "CommentEnum_10740", "fi-er-common", new Object[0]);
    }
    public static String getCode10741(){
        return ResManager.loadKDString("评论_10741", "CommentEnum_10741", "fi-er-common", new Object[0]);
    }
    public static String getCode10742(){
        return ResManager.loadKDString("评论_10742", "CommentEnum_10742", "fi-er-common", new Object[0]);
    }
    public static String getCode10743(){
        return ResManager.loadKDString("评论_10743", "CommentEnum_10743", "fi-er-common", new Object[0]);
    }
    public static String getCode10744(){
        return ResManager.loadKDString("评论_10744", "CommentEnum_10744", "fi-er-common", new Object[0]);
    }
    public static String getCode10745(){
        return ResManager.loadKDString("评论_10745", "CommentEnum_10745", "fi-er-common", new Object[0]);
    }
    public static String getCode10746(){
        return ResManager.loadKDString("评论_10746", "CommentEnum_10746", "fi-er-common", new Object[0]);
    }
    public static String getCode10747(){
        return ResManager.loadKDString("评论_10747", "CommentEnum_10747", "fi-er-common", new Object[0]);
    }
    public static String getCode10748(){
        return ResManager.loadKDString("评论_10748", "CommentEnum_10748", "fi-er-common", new Object[0]);
    }
    public static String getCode10749(){
        return ResManager.loadKDString("评论_10749", "CommentEnum_10749", "fi-er-common", new Object[0]);
    }
    public static String getCode10750(){
        return ResManager.loadKDString("评论_10750", "CommentEnum_10750", "fi-er-common", new Object[0]);
    }
    public static String getCode10751(){
        return ResManager.loadKDString("评论_10751", "CommentEnum_10751", "fi-er-common", new Object[0]);
    }
    public static String getCode10752(){
        return ResManager.loadKDString("评论_10752", "CommentEnum_10752", "fi-er-common", new Object[0]);
    }
    public static String getCode10753(){
        return ResManager.loadKDString("评论_10753", "CommentEnum_10753", "fi-er-common", new Object[0]);
    }
    public static String getCode10754(){
        return ResManager.loadKDString("评论_10754", "CommentEnum_10754", "fi-er-common", new Object[0]);
    }

/**
 * 此类为java resources枚举集合
 */
    /**
     * 评论_10755
     */
    public static String getCode10755() {
        // In this run each getter carries a Javadoc that repeats its text literal, and the call
        // passes an empty Object array with no spaces between arguments.
        return ResManager.loadKDString("评论_10755","CommentEnum_10755","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10756
     */
    public static String getCode10756() {
        return ResManager.loadKDString("评论_10756","CommentEnum_10756","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10757
     */
    public static String getCode10757() {
        return ResManager.loadKDString("评论_10757","CommentEnum_10757","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10758
     */
    public static String getCode10758() {
        return ResManager.loadKDString("评论_10758","CommentEnum_10758","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10759
     */
    public static String getCode10759() {
        return ResManager.loadKDString("评论_10759","CommentEnum_10759","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10760
     */
    public static String getCode10760() {
        return ResManager.loadKDString("评论_10760","CommentEnum_10760","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10761
     */
    public static String getCode10761() {
        return ResManager.loadKDString("评论_10761","CommentEnum_10761","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10762
     */
    public static String getCode10762() {
        return ResManager.loadKDString("评论_10762","CommentEnum_10762","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10763
     */
    public static String getCode10763() {
        return ResManager.loadKDString("评论_10763","CommentEnum_10763","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10764
     */
    public static String getCode10764() {
        return ResManager.loadKDString("评论_10764","CommentEnum_10764","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10765
     */
    public static String getCode10765() {
        return ResManager.loadKDString("评论_10765","CommentEnum_10765","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10766
     */
    public static String getCode10766() {
        return ResManager.loadKDString("评论_10766","CommentEnum_10766","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10767
     */
    public static String getCode10767() {
        return ResManager.loadKDString("评论_10767","CommentEnum_10767","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10768
     */
    public static String getCode10768() {
        return ResManager.loadKDString("评论_10768","CommentEnum_10768","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10769
     */
    public static String getCode10769() {
        return ResManager.loadKDString("评论_10769","CommentEnum_10769","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10770
     */
    public static String getCode10770() {
        return ResManager.loadKDString("评论_10770","CommentEnum_10770","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10771
     */
    public static String getCode10771() {
        return ResManager.loadKDString("评论_10771","CommentEnum_10771","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10772
     */
    public static String getCode10772() {
        return ResManager.loadKDString("评论_10772","CommentEnum_10772","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10773
     */
    public static String getCode10773() {
        return ResManager.loadKDString("评论_10773","CommentEnum_10773","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10774
     */
    public static String getCode10774() {
        return ResManager.loadKDString("评论_10774","CommentEnum_10774","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10775
     */
    public static String getCode10775() {
        return ResManager.loadKDString("评论_10775","CommentEnum_10775","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10776
     */
    public static String getCode10776() {
        return ResManager.loadKDString("评论_10776","CommentEnum_10776","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10777
     */
    public static String getCode10777() {
        return ResManager.loadKDString("评论_10777","CommentEnum_10777","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10778
     */
    public static String getCode10778() {
        return ResManager.loadKDString("评论_10778","CommentEnum_10778","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10779
     */
    public static String getCode10779() {
        return ResManager.loadKDString("评论_10779","CommentEnum_10779","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10780
     */
    public static String getCode10780() {
        return ResManager.loadKDString("评论_10780","CommentEnum_10780","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10781
     */
    public static String getCode10781() {
        return ResManager.loadKDString("评论_10781","CommentEnum_10781","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10782
     */
    public static String getCode10782() {
        return ResManager.loadKDString("评论_10782","CommentEnum_10782","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10783
     */
    public static String getCode10783() {
        return ResManager.loadKDString("评论_10783","CommentEnum_10783","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10784
     */
    public static String getCode10784() {
        return ResManager.loadKDString("评论_10784","CommentEnum_10784","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10785
     */
    public static String getCode10785() {
        return ResManager.loadKDString("评论_10785","CommentEnum_10785","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10786
     */
    public static String getCode10786() {
        return ResManager.loadKDString("评论_10786","CommentEnum_10786","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10787
     */
    public static String getCode10787() {
        return ResManager.loadKDString("评论_10787","CommentEnum_10787","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10788
     */
    public static String getCode10788() {
        return ResManager.loadKDString("评论_10788","CommentEnum_10788","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10789
     */
    public static String getCode10789() {
        return ResManager.loadKDString("评论_10789","CommentEnum_10789","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10790
     */
    public static String getCode10790() {
        return ResManager.loadKDString("评论_10790","CommentEnum_10790","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10791
     */
    public static String getCode10791() {
        return ResManager.loadKDString("评论_10791","CommentEnum_10791","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10792
     */
    public static String getCode10792() {
        return ResManager.loadKDString("评论_10792","CommentEnum_10792","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10793
     */
    public static String getCode10793() {
        return ResManager.loadKDString("评论_10793","CommentEnum_10793","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10794
     */
    public static String getCode10794() {
        return ResManager.loadKDString("评论_10794","CommentEnum_10794","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10795
     */
    public static String getCode10795() {
        return ResManager.loadKDString("评论_10795","CommentEnum_10795","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10796
     */
    public static String getCode10796() {
        return ResManager.loadKDString("评论_10796","CommentEnum_10796","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10797
     */
    public static String getCode10797() {
        return ResManager.loadKDString("评论_10797","CommentEnum_10797","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10798
     */
    public static String getCode10798() {
        return ResManager.loadKDString("评论_10798","CommentEnum_10798","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10799
     */
    public static String getCode10799() {
        return ResManager.loadKDString("评论_10799","CommentEnum_10799","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10800
     */
    public static String getCode10800() {
        return ResManager.loadKDString("评论_10800","CommentEnum_10800","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10801
     */
    public static String getCode10801() {
        return ResManager.loadKDString("评论_10801","CommentEnum_10801","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10802
     */
    public static String getCode10802() {
        return ResManager.loadKDString("评论_10802","CommentEnum_10802","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10803
     */
    public static String getCode10803() {
        return ResManager.loadKDString("评论_10803","CommentEnum_10803","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10804
     */
    public static String getCode10804() {
        return ResManager.loadKDString("评论_10804","CommentEnum_10804","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10805
     */
    public static String getCode10805() {
        return ResManager.loadKDString("评论_10805","CommentEnum_10805","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10806
     */
    public static String getCode10806() {
        return ResManager.loadKDString("评论_10806","CommentEnum_10806","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10807
     */
    public static String getCode10807() {
        return ResManager.loadKDString("评论_10807","CommentEnum_10807","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10808
     */
    public static String getCode10808() {
        return ResManager.loadKDString("评论_10808","CommentEnum_10808","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10809
     */
    public static String getCode10809() {
        return ResManager.loadKDString("评论_10809","CommentEnum_10809","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10810
     */
    public static String getCode10810() {
        return ResManager.loadKDString("评论_10810","CommentEnum_10810","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10811
     */
    public static String getCode10811() {
        return ResManager.loadKDString("评论_10811","CommentEnum_10811","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10812
     */
    public static String getCode10812() {
        return ResManager.loadKDString("评论_10812","CommentEnum_10812","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10813
     */
    public static String getCode10813() {
        return ResManager.loadKDString("评论_10813","CommentEnum_10813","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10814
     */
    public static String getCode10814() {
        return ResManager.loadKDString("评论_10814","CommentEnum_10814","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10815
     */
    public static String getCode10815() {
        return ResManager.loadKDString("评论_10815","CommentEnum_10815","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10816
     */
    public static String getCode10816() {
        return ResManager.loadKDString("评论_10816","CommentEnum_10816","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10817
     */
    public static String getCode10817() {
        return ResManager.loadKDString("评论_10817","CommentEnum_10817","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10818
     */
    public static String getCode10818() {
        return ResManager.loadKDString("评论_10818","CommentEnum_10818","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10819
     */
    public static String getCode10819() {
        return ResManager.loadKDString("评论_10819","CommentEnum_10819","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10820
     */
    public static String getCode10820() {
        return ResManager.loadKDString("评论_10820","CommentEnum_10820","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10821
     */
    public static String getCode10821() {
        return ResManager.loadKDString("评论_10821","CommentEnum_10821","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10822
     */
    public static String getCode10822() {
        return ResManager.loadKDString("评论_10822","CommentEnum_10822","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10823
     */
    public static String getCode10823() {
        return ResManager.loadKDString("评论_10823","CommentEnum_10823","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10824
     */
    public static String getCode10824() {
        return ResManager.loadKDString("评论_10824","CommentEnum_10824","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10825
     */
    public static String getCode10825() {
        return ResManager.loadKDString("评论_10825","CommentEnum_10825","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10826
     */
    public static String getCode10826() {
        return ResManager.loadKDString("评论_10826","CommentEnum_10826","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10827
     */
    public static String getCode10827() {
        return ResManager.loadKDString("评论_10827","CommentEnum_10827","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10828
     */
    public static String getCode10828() {
        return ResManager.loadKDString("评论_10828","CommentEnum_10828","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10829
     */
    public static String getCode10829() {
        return ResManager.loadKDString("评论_10829","CommentEnum_10829","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10830
     */
    public static String getCode10830() {
        return ResManager.loadKDString("评论_10830","CommentEnum_10830","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10831
     */
    public static String getCode10831() {
        return ResManager.loadKDString("评论_10831","CommentEnum_10831","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10832
     */
    public static String getCode10832() {
        return ResManager.loadKDString("评论_10832","CommentEnum_10832","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10833
     */
    public static String getCode10833() {
        return ResManager.loadKDString("评论_10833","CommentEnum_10833","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10834
     */
    public static String getCode10834() {
        return ResManager.loadKDString("评论_10834","CommentEnum_10834","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10835
     */
    public static String getCode10835() {
        return ResManager.loadKDString("评论_10835","CommentEnum_10835","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10836
     */
    public static String getCode10836() {
        return ResManager.loadKDString("评论_10836","CommentEnum_10836","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10837
     */
    public static String getCode10837() {
        return ResManager.loadKDString("评论_10837","CommentEnum_10837","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10838
     */
    public static String getCode10838() {
        return ResManager.loadKDString("评论_10838","CommentEnum_10838","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10839
     */
    public static String getCode10839() {
        return ResManager.loadKDString("评论_10839","CommentEnum_10839","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10840
     */
    public static String getCode10840() {
        return ResManager.loadKDString("评论_10840","CommentEnum_10840","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10841
     */
    public static String getCode10841() {
        return ResManager.loadKDString("评论_10841","CommentEnum_10841","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10842
     */
    public static String getCode10842() {
        return ResManager.loadKDString("评论_10842","CommentEnum_10842","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10843
     */
    public static String getCode10843() {
        return ResManager.loadKDString("评论_10843","CommentEnum_10843","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10844
     */
    public static String getCode10844() {
        return ResManager.loadKDString("评论_10844","CommentEnum_10844","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10845
     */
    public static String getCode10845() {
        return ResManager.loadKDString("评论_10845","CommentEnum_10845","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10846
     */
    public static String getCode10846() {
        return ResManager.loadKDString("评论_10846","CommentEnum_10846","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10847
     */
    public static String getCode10847() {
        return ResManager.loadKDString("评论_10847","CommentEnum_10847","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10848
     */
    public static String getCode10848() {
        return ResManager.loadKDString("评论_10848","CommentEnum_10848","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10849
     */
    public static String getCode10849() {
        return ResManager.loadKDString("评论_10849","CommentEnum_10849","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10850
     */
    public static String getCode10850() {
        return ResManager.loadKDString("评论_10850","CommentEnum_10850","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10851
     */
    public static String getCode10851() {
        return ResManager.loadKDString("评论_10851","CommentEnum_10851","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10852
     */
    public static String getCode10852() {
        return ResManager.loadKDString("评论_10852","CommentEnum_10852","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10853
     */
    public static String getCode10853() {
        return ResManager.loadKDString("评论_10853","CommentEnum_10853","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10854
     */
    public static String getCode10854() {
        return ResManager.loadKDString("评论_10854","CommentEnum_10854","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10855
     */
    public static String getCode10855() {
        return ResManager.loadKDString("评论_10855","CommentEnum_10855","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10856
     */
    public static String getCode10856() {
        return ResManager.loadKDString("评论_10856","CommentEnum_10856","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10857
     */
    public static String getCode10857() {
        return ResManager.loadKDString("评论_10857","CommentEnum_10857","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10858
     */
    public static String getCode10858() {
        return ResManager.loadKDString("评论_10858","CommentEnum_10858","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10859
     */
    public static String getCode10859() {
        return ResManager.loadKDString("评论_10859","CommentEnum_10859","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10860
     */
    public static String getCode10860() {
        return ResManager.loadKDString("评论_10860","CommentEnum_10860","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10861
     */
    public static String getCode10861() {
        return ResManager.loadKDString("评论_10861","CommentEnum_10861","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10862
     */
    public static String getCode10862() {
        return ResManager.loadKDString("评论_10862","CommentEnum_10862","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10863
     */
    public static String getCode10863() {
        return ResManager.loadKDString("评论_10863","CommentEnum_10863","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10864
     */
    public static String getCode10864() {
        return ResManager.loadKDString("评论_10864","CommentEnum_10864","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10865
     */
    public static String getCode10865() {
        return ResManager.loadKDString("评论_10865","CommentEnum_10865","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10866
     */
    public static String getCode10866() {
        return ResManager.loadKDString("评论_10866","CommentEnum_10866","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10867
     */
    public static String getCode10867() {
        return ResManager.loadKDString("评论_10867","CommentEnum_10867","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10868
     */
    public static String getCode10868() {
        return ResManager.loadKDString("评论_10868","CommentEnum_10868","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10869
     */
    public static String getCode10869() {
        return ResManager.loadKDString("评论_10869","CommentEnum_10869","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10870
     */
    public static String getCode10870() {
        return ResManager.loadKDString("评论_10870","CommentEnum_10870","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10871
     */
    public static String getCode10871() {
        return ResManager.loadKDString("评论_10871","CommentEnum_10871","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10872
     */
    public static String getCode10872() {
        return ResManager.loadKDString("评论_10872","CommentEnum_10872","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10873
     */
    public static String getCode10873() {
        return ResManager.loadKDString("评论_10873","CommentEnum_10873","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10874
     */
    public static String getCode10874() {
        return ResManager.loadKDString("评论_10874","CommentEnum_10874","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10875
     */
    public static String getCode10875() {
        return ResManager.loadKDString("评论_10875","CommentEnum_10875","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10876
     */
    public static String getCode10876() {
        return ResManager.loadKDString("评论_10876","CommentEnum_10876","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10877
     */
    public static String getCode10877() {
        return ResManager.loadKDString("评论_10877","CommentEnum_10877","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10878
     */
    public static String getCode10878() {
        return ResManager.loadKDString("评论_10878","CommentEnum_10878","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10879
     */
    public static String getCode10879() {
        return ResManager.loadKDString("评论_10879","CommentEnum_10879","fi-er-common",new Object[0]);
    }
    /**
     * 评论_10880
     */
    public static String getCode10880() {
        return ResManager.loadKDString("评论_10880","CommentEnum_10880","fi-er-common",new Object[0]);
    }

    public static String getCode10881() {
        // The three-argument form resumes here, with a blank line between getters.
        return ResManager.loadKDString("评论_10881", "CommentEnum_10881", "fi-er-common");
    }

    public static String getCode10882() {
        return ResManager.loadKDString("评论_10882", "CommentEnum_10882", "fi-er-common");
    }

    public static String getCode10883() {
        return ResManager.loadKDString("评论_10883", "CommentEnum_10883", "fi-er-common");
    }

    public static String getCode10884() {
        return ResManager.loadKDString("评论_10884", "CommentEnum_10884", "fi-er-common");
    }

    public static String getCode10885() {
        return ResManager.loadKDString("评论_10885", "CommentEnum_10885", "fi-er-common");
    }

    public static String getCode10886() {
        return ResManager.loadKDString("评论_10886", "CommentEnum_10886", "fi-er-common");
    }

    public static String getCode10887() {
        return ResManager.loadKDString("评论_10887", "CommentEnum_10887", "fi-er-common");
    }

    public static String getCode10888() {
        return ResManager.loadKDString("评论_10888", "CommentEnum_10888", "fi-er-common");
    }

    public static String getCode10889() {
        return ResManager.loadKDString("评论_10889", "CommentEnum_10889", "fi-er-common");
    }

    public static String getCode10890() {
        // The space before the closing parenthesis is cosmetic; the call is the same
        // three-argument lookup as its neighbours.
        return ResManager.loadKDString("评论_10890", "CommentEnum_10890", "fi-er-common" );
    }

    public static String getCode10891() {
        return ResManager.loadKDString("评论_10891", "CommentEnum_10891", "fi-er-common");
    }

    public static String getCode10892() {
        return ResManager.loadKDString("评论_10892", "CommentEnum_10892", "fi-er-common");
    }

    public static String getCode10893() {
        return ResManager.loadKDString("评论_10893", "CommentEnum_10893", "fi-er-common");
    }

    public static String getCode10894() {
        return ResManager.loadKDString("评论_10894", "CommentEnum_10894", "fi-er-common");
    }

    public static String getCode10895() {
        return ResManager.loadKDString("评论_10895", "CommentEnum_10895", "fi-er-common");
    }

    public static String getCode10896() {
        return ResManager.loadKDString("评论_10896", "CommentEnum_10896", "fi-er-common");
    }

    public static String getCode10897() {
        return ResManager.loadKDString("评论_10897", "CommentEnum_10897", "fi-er-common");
    }

    public static String getCode10898() {
        return ResManager.loadKDString("评论_10898", "CommentEnum_10898", "fi-er-common");
    }

    public static String getCode10899() {
        return ResManager.loadKDString("评论_10899", "CommentEnum_10899", "fi-er-common");
    }

    public static String getCode10900() {
        return ResManager.loadKDString("评论_10900", "CommentEnum_10900", "fi-er-common");
    }

    public static String getCode10901() {
        return ResManager.loadKDString("评论_10901", "CommentEnum_10901", "fi-er-common");
    }

    public static String getCode10902() {
        return ResManager.loadKDString("评论_10902", "CommentEnum_10902", "fi-er-common" );
    }

    public static String getCode10903() {
        return ResManager.loadKDString("评论_10903", "CommentEnum_10903", "fi-er-common");
    }

    public static String getCode10904() {
        return ResManager.loadKDString("评论_10904", "CommentEnum_10904", "fi-er-common");
    }

    public static String getCode10905() {
        return ResManager.loadKDString("评论_10905", "CommentEnum_10905", "fi-er-common");
    }

    public static String getCode10906() {
        return ResManager.loadKDString("评论_10906", "CommentEnum_10906", "fi-er-common");
    }

    public static String getCode10907() {
        return ResManager.loadKDString("评论_10907", "CommentEnum_10907", "fi-er-common");
    }

    public static String getCode10908() {
        return ResManager.loadKDString("评论_10908", "CommentEnum_10908", "fi-er-common");
    }

    public static String getCode10909() {
        return ResManager.loadKDString("评论_10909", "CommentEnum_10909", "fi-er-common");
    }

    public static String getCode10910() {
        return ResManager.loadKDString("评论_10910", "CommentEnum_10910", "fi-er-common" );
    }

    public static String getCode10911() {
        return ResManager.loadKDString("评论_10911", "CommentEnum_10911", "fi-er-common");
    }

    public static String getCode10912() {
        return ResManager.loadKDString("评论_10912", "CommentEnum_10912", "fi-er-common");
    }

    public static String getCode10913() {
        return ResManager.loadKDString("评论_10913", "CommentEnum_10913", "fi-er-common");
    }

    public static String getCode10914() {
        return ResManager.loadKDString("评论_10914", "CommentEnum_10914", "fi-er-common");
    }

    public static String getCode10915() {
        return ResManager.loadKDString("评论_10915", "CommentEnum_10915", "fi-er-common");
    }

    public static String getCode10916() {
        return ResManager.loadKDString("评论_10916", "CommentEnum_10916", "fi-er-common");
    }

    public static String getCode10917() {
        return ResManager.loadKDString("评论_10917", "CommentEnum_10917", "fi-er-common");
    }

    public static String getCode10918() {
        return ResManager.loadKDString("评论_10918", "CommentEnum_10918", "fi-er-common");
    }

    public static String getCode10919() {
        return ResManager.loadKDString("评论_10919", "CommentEnum_10919", "fi-er-common");
    }

    public static String getCode10920() {
        return ResManager.loadKDString("评论_10920", "CommentEnum_10920", "fi-er-common");
    }

    public static String getCode10921() {
        return ResManager.loadKDString("评论_10921", "CommentEnum_10921", "fi-er-common");
    }

    public static String getCode10922() {
        return ResManager.loadKDString("评论_10922", "CommentEnum_10922", "fi-er-common" );
    }

    public static String getCode10923() {
        return ResManager.loadKDString("评论_10923", "CommentEnum_10923", "fi-er-common");
    }

    public static String getCode10924() {
        return ResManager.loadKDString("评论_10924", "CommentEnum_10924", "fi-er-common");
    }

    public static String getCode10925() {
        return ResManager.loadKDString("评论_10925", "CommentEnum_10925", "fi-er-common");
    }

    public static String getCode10926() {
        return ResManager.loadKDString("评论_10926", "CommentEnum_10926", "fi-er-common");
    }

    public static String getCode10927() {
        return ResManager.loadKDString("评论_10927", "CommentEnum_10927", "fi-er-common");
    }

    public static String getCode10928() {
        return ResManager.loadKDString("评论_10928", "CommentEnum_10928", "fi-er-common");
    }

    public static String getCode10929() {
        return ResManager.loadKDString("评论_10929", "CommentEnum_10929", "fi-er-common");
    }

    public static String getCode10930() {
        return ResManager.loadKDString("评论_10930", "CommentEnum_10930", "fi-er-common" );
    }

    public static String getCode10931() {
        return ResManager.loadKDString("评论_10931", "CommentEnum_10931", "fi-er-common");
    }

    public static String getCode10932() {
        return ResManager.loadKDString("评论_10932", "CommentEnum_10932", "fi-er-common");
    }

    public static String getCode10933() {
        return ResManager.loadKDString("评论_10933", "CommentEnum_10933", "fi-er-common");
    }

    public static String getCode10934() {
        return ResManager.loadKDString("评论_10934", "CommentEnum_10934", "fi-er-common");
    }

    public static String getCode10935() {
        return ResManager.loadKDString("评论_10935", "CommentEnum_10935", "fi-er-common");
    }

    public static String getCode10936() {
        return ResManager.loadKDString("评论_10936", "CommentEnum_10936", "fi-er-common");
    }

    public static String getCode10937() {
        return ResManager.loadKDString("评论_10937", "CommentEnum_10937", "fi-er-common");
    }

    public static String getCode10938() {
        return ResManager.loadKDString("评论_10938", "CommentEnum_10938", "fi-er-common");
    }

    public static String getCode10939() {
        return ResManager.loadKDString("评论_10939", "CommentEnum_10939", "fi-er-common");
    }

    public static String getCode10940() {
        return ResManager.loadKDString("评论_10940", "CommentEnum_10940", "fi-er-common" );
    }

    public static String getCode10941() {
        return ResManager.loadKDString("评论_10941", "CommentEnum_10941", "fi-er-common");
    }

    public static String getCode10942() {
        return ResManager.loadKDString("评论_10942", "CommentEnum_10942", "fi-er-common");
    }

    public static String getCode10943() {
        return ResManager.loadKDString("评论_10943", "CommentEnum_10943", "fi-er-common");
    }

    public static String getCode10944() {
        return ResManager.loadKDString("评论_10944", "CommentEnum_10944", "fi-er-common");
    }

    public static String getCode10945() {
        return ResManager.loadKDString("评论_10945", "CommentEnum_10945", "fi-er-common");
    }

    public static String getCode10946() {
        return ResManager.loadKDString("评论_10946", "CommentEnum_10946", "fi-er-common");
    }

    public static String getCode10947() {
        return ResManager.loadKDString("评论_10947", "CommentEnum_10947", "fi-er-common");
    }

    public static String getCode10948() {
        return ResManager.loadKDString("评论_10948", "CommentEnum_10948", "fi-er-common");
    }

    public static String getCode10949() {
        return ResManager.loadKDString("评论_10949", "CommentEnum_10949", "fi-er-common");
    }

    public static String getCode10950() {
        return ResManager.loadKDString("评论_10950", "CommentEnum_10950", "fi-er-common");
    }

    public static String getCode10951() {
        return ResManager.loadKDString("评论_10951", "CommentEnum_10951", "fi-er-common");
    }

    public static String getCode10952() {
        return ResManager.loadKDString("评论_10952", "CommentEnum_10952", "fi-er-common");
    }

    public static String getCode10953() {
        return ResManager.loadKDString("评论_10953", "CommentEnum_10953", "fi-er-common" );
    }

    public static String getCode10954() {
        return ResManager.loadKDString("评论_10954", "CommentEnum_10954", "fi-er-common");
    }

    public static String getCode10955() {
        return ResManager.loadKDString("评论_10955", "CommentEnum_10955", "fi-er-common");
    }

    public static String getCode10956() {
        return ResManager.loadKDString("评论_10956", "CommentEnum_10956", "fi-er-common");
    }

    public static String getCode10957() {
        return ResManager.loadKDString("评论_10957", "CommentEnum_10957", "fi-er-common");
    }

    public static String getCode10958() {
        return ResManager.loadKDString("评论_10958", "CommentEnum_10958", "fi-er-common");
    }

    public static String getCode10959() {
        return ResManager.loadKDString("评论_10959", "CommentEnum_10959", "fi-er-common");
    }

    public static String getCode10960() {
        return ResManager.loadKDString("评论_10960", "CommentEnum_10960", "fi-er-common");
    }

    public static String getCode10961() {
        return ResManager.loadKDString("评论_10961", "CommentEnum_10961", "fi-er-common");
    }

    public static String getCode10962() {
        return ResManager.loadKDString("评论_10962", "CommentEnum_10962", "fi-er-common" );
    }

    public static String getCode10963() {
        return ResManager.loadKDString("评论_10963", "CommentEnum_10963", "fi-er-common");
    }

    public static String getCode10964() {
        return ResManager.loadKDString("评论_10964", "CommentEnum_10964", "fi-er-common");
    }

    public static String getCode10965() {
        return ResManager.loadKDString("评论_10965", "CommentEnum_10965", "fi-er-common");
    }

    public static String getCode10966() {
        return ResManager.loadKDString("评论_10966", "CommentEnum_10966", "fi-er-common");
    }

    public static String getCode10967() {
        return ResManager.loadKDString("评论_10967", "CommentEnum_10967", "fi-er-common");
    }

    public static String getCode10968() {
        return ResManager.loadKDString("评论_10968", "CommentEnum_10968", "fi-er-common");
    }

    public static String getCode10969() {
        return ResManager.loadKDString("评论_10969", "CommentEnum_10969", "fi-er-common");
    }

    public static String getCode10970() {
        return ResManager.loadKDString("评论_10970", "CommentEnum_10970", "fi-er-common");
    }

    public static String getCode10971() {
        return ResManager.loadKDString("评论_10971", "CommentEnum_10971", "fi-er-common");
    }

    public static String getCode10972() {
        return ResManager.loadKDString("评论_10972", "CommentEnum_10972", "fi-er-common" );
    }

    public static String getCode10973() {
        return ResManager.loadKDString("评论_10973", "CommentEnum_10973", "fi-er-common");
    }

    public static String getCode10974() {
        return ResManager.loadKDString("评论_10974", "CommentEnum_10974", "fi-er-common");
    }

    public static String getCode10975() {
        return ResManager.loadKDString("评论_10975", "CommentEnum_10975", "fi-er-common");
    }

    public static String getCode10976() {
        return ResManager.loadKDString("评论_10976", "CommentEnum_10976", "fi-er-common");
    }

    public static String getCode10977() {
        return ResManager.loadKDString("评论_10977", "CommentEnum_10977", "fi-er-common");
    }

    public static String getCode10978() {
        return ResManager.loadKDString("评论_10978", "CommentEnum_10978", "fi-er-common");
    }

    public static String getCode10979() {
        return ResManager.loadKDString("评论_10979", "CommentEnum_10979", "fi-er-common");
    }

    public static String getCode10980() {
        return ResManager.loadKDString("评论_10980", "CommentEnum_10980", "fi-er-common");
    }

    public static String getCode10981() {
        return ResManager.loadKDString("评论_10981", "CommentEnum_10981", "fi-er-common");
    }

    public static String getCode10982() {
        return ResManager.loadKDString("评论_10982", "CommentEnum_10982", "fi-er-common");
    }

    public static String getCode10983() {
        return ResManager.loadKDString("评论_10983", "CommentEnum_10983", "fi-er-common");
    }

    public static String getCode10984() {
        return ResManager.loadKDString("评论_10984", "CommentEnum_10984", "fi-er-common");
    }

    public static String getCode10985() {
        return ResManager.loadKDString("评论_10985", "CommentEnum_10985", "fi-er-common");
    }

    public static String getCode10986() {
        return ResManager.loadKDString("评论_10986", "CommentEnum_10986", "fi-er-common");
    }

    public static String getCode10987() {
        return ResManager.loadKDString("评论_10987", "CommentEnum_10987", "fi-er-common");
    }

    public static String getCode10988() {
        return ResManager.loadKDString("评论_10988", "CommentEnum_10988", "fi-er-common");
    }

    public static String getCode10989() {
        return ResManager.loadKDString("评论_10989", "CommentEnum_10989", "fi-er-common");
    }

    public static String getCode10990() {
        return ResManager.loadKDString("评论_10990", "CommentEnum_10990", "fi-er-common");
    }

    public static String getCode10991() {
        return ResManager.loadKDString("评论_10991", "CommentEnum_10991", "fi-er-common");
    }

    public static String getCode10992() {
        return ResManager.loadKDString("评论_10992", "CommentEnum_10992", "fi-er-common");
    }

    public static String getCode10993() {
        return ResManager.loadKDString("评论_10993", "CommentEnum_10993", "fi-er-common");
    }

    public static String getCode10994() {
        return ResManager.loadKDString("评论_10994", "CommentEnum_10994", "fi-er-common");
    }

    public static String getCode10995() {
        return ResManager.loadKDString("评论_10995", "CommentEnum_10995", "fi-er-common" );
    }

    public static String getCode10996() {
        return ResManager.loadKDString("评论_10996", "CommentEnum_10996", "fi-er-common");
    }

    public static String getCode10997() {
        return ResManager.loadKDString("评论_10997", "CommentEnum_10997", "fi-er-common");
    }

    public static String getCode10998() {
        return ResManager.loadKDString("评论_10998", "CommentEnum_10998", "fi-er-common");
    }

    public static String getCode10999() {
        return ResManager.loadKDString("评论_10999", "CommentEnum_10999", "fi-er-common");
    }

    public static String getCode11000() {
        return ResManager.loadKDString("评论_11000", "CommentEnum_11000", "fi-er-common");
    }

    public static String getCode11001() {
        return ResManager.loadKDString("评论_11001", "CommentEnum_11001", "fi-er-common");
    }

    public static String getCode11002() {
        return ResManager.loadKDString("评论_11002", "CommentEnum_11002", "fi-er-common");
    }

    public static String getCode11003() {
        return ResManager.loadKDString("评论_11003", "CommentEnum_11003", "fi-er-common" );
    }

    public static String getCode11004() {
        return ResManager.loadKDString("评论_11004", "CommentEnum_11004", "fi-er-common" );
    }

    public static String getCode11005() {
        return ResManager.loadKDString("评论_11005", "CommentEnum_11005", "fi-er-common" );
    }

    public static String getCode11006() {
        return ResManager.loadKDString("评论_11006", "CommentEnum_11006", "fi-er-common" );
    }

// Getters that load the localized comment texts through ResManager.
    public static String getCode11007() {
        // Getters in this run sit back to back with no blank lines; each returns the ResManager
        // result for its own CommentEnum key.
        return ResManager.loadKDString("评论_11007", "CommentEnum_11007", "fi-er-common");
    }
    public static String getCode11008() {
        return ResManager.loadKDString("评论_11008", "CommentEnum_11008", "fi-er-common");
    }
    public static String getCode11009() {
        return ResManager.loadKDString("评论_11009", "CommentEnum_11009", "fi-er-common");
    }
    public static String getCode11010() {
        return ResManager.loadKDString("评论_11010", "CommentEnum_11010", "fi-er-common");
    }
    public static String getCode11011() {
        return ResManager.loadKDString("评论_11011", "CommentEnum_11011", "fi-er-common");
    }
    public static String getCode11012() {
        return ResManager.loadKDString("评论_11012", "CommentEnum_11012", "fi-er-common");
    }
    public static String getCode11013() {
        return ResManager.loadKDString("评论_11013", "CommentEnum_11013", "fi-er-common");
    }
    public static String getCode11014() {
        return ResManager.loadKDString("评论_11014", "CommentEnum_11014", "fi-er-common");
    }
    public static String getCode11015() {
        return ResManager.loadKDString("评论_11015", "CommentEnum_11015", "fi-er-common");
    }
    public static String getCode11016() {
        return ResManager.loadKDString("评论_11016", "CommentEnum_11016", "fi-er-common");
    }
    public static String getCode11017() {
        return ResManager.loadKDString("评论_11017", "CommentEnum_11017", "fi-er-common");
    }
    public static String getCode11018() {
        return ResManager.loadKDString("评论_11018", "CommentEnum_11018", "fi-er-common");
    }
    public static String getCode11019() {
        return ResManager.loadKDString("评论_11019", "CommentEnum_11019", "fi-er-common");
    }
    public static String getCode11020() {
        return ResManager.loadKDString("评论_11020", "CommentEnum_11020", "fi-er-common");
    }
    public static String getCode11021() {
        return ResManager.loadKDString("评论_11021", "CommentEnum_11021", "fi-er-common");
    }
    public static String getCode11022() {
        return ResManager.loadKDString("评论_11022", "CommentEnum_11022", "fi-er-common");
    }
    public static String getCode11023() {
        return ResManager.loadKDString("评论_11023", "CommentEnum_11023", "fi-er-common");
    }
    public static String getCode11024() {
        return ResManager.loadKDString("评论_11024", "CommentEnum_11024", "fi-er-common");
    }
    public static String getCode11025() {
        return ResManager.loadKDString("评论_11025", "CommentEnum_11025", "fi-er-common");
    }
    public static String getCode11026() {
        return ResManager.loadKDString("评论_11026", "CommentEnum_11026", "fi-er-common");
    }
    public static String getCode11027() {
        return ResManager.loadKDString("评论_11027", "CommentEnum_11027", "fi-er-common");
    }
    public static String getCode11028() {
        return ResManager.loadKDString("评论_11028", "CommentEnum_11028", "fi-er-common");
    }
    public static String getCode11029() {
        return ResManager.loadKDString("评论_11029", "CommentEnum_11029", "fi-er-common");
    }
    public static String getCode11030() {
        return ResManager.loadKDString("评论_11030", "CommentEnum_11030", "fi-er-common");
    }
    public static String getCode11031() {
        return ResManager.loadKDString("评论_11031", "CommentEnum_11031", "fi-er-common");
    }
    public static String getCode11032() {
        return ResManager.loadKDString("评论_11032", "CommentEnum_11032", "fi-er-common");
    }
    public static String getCode11033() {
        return ResManager.loadKDString("评论_11033", "CommentEnum_11033", "fi-er-common");
    }
    public static String getCode11034() {
        return ResManager.loadKDString("评论_11034", "CommentEnum_11034", "fi-er-common");
    }
    public static String getCode11035() {
        return ResManager.loadKDString("评论_11035", "CommentEnum_11035", "fi-er-common");
    }
    public static String getCode11036() {
        return ResManager.loadKDString("评论_11036", "CommentEnum_11036", "fi-er-common");
    }
    public static String getCode11037() {
        return ResManager.loadKDString("评论_11037", "CommentEnum_11037", "fi-er-common");
    }
    public static String getCode11038() {
        return ResManager.loadKDString("评论_11038", "CommentEnum_11038", "fi-er-common");
    }
    public static String getCode11039() {
        return ResManager.loadKDString("评论_11039", "CommentEnum_11039", "fi-er-common");
    }
    public static String getCode11040() {
        return ResManager.loadKDString("评论_11040", "CommentEnum_11040", "fi-er-common");
    }
    public static String getCode11041() {
        return ResManager.loadKDString("评论_11041", "CommentEnum_11041", "fi-er-common");
    }
    public static String getCode11042() {
        return ResManager.loadKDString("评论_11042", "CommentEnum_11042", "fi-er-common");
    }
    public static String getCode11043() {
        return ResManager.loadKDString("评论_11043", "CommentEnum_11043", "fi-er-common");
    }
    public static String getCode11044() {
        return ResManager.loadKDString("评论_11044", "CommentEnum_11044", "fi-er-common");
    }
    public static String getCode11045() {
        return ResManager.loadKDString("评论_11045", "CommentEnum_11045", "fi-er-common");
    }
    public static String getCode11046() {
        return ResManager.loadKDString("评论_11046", "CommentEnum_11046", "fi-er-common");
    }
    public static String getCode11047() {
        return ResManager.loadKDString("评论_11047", "CommentEnum_11047", "fi-er-common");
    }
    public static String getCode11048() {
        return ResManager.loadKDString("评论_11048", "CommentEnum_11048", "fi-er-common");
    }
    public static String getCode11049() {
        return ResManager.loadKDString("评论_11049", "CommentEnum_11049", "fi-er-common");
    }
    public static String getCode11050() {
        return ResManager.loadKDString("评论_11050", "CommentEnum_11050", "fi-er-common");
    }
    public static String getCode11051() {
        return ResManager.loadKDString("评论_11051", "CommentEnum_11051", "fi-er-common");
    }
    public static String getCode11052() {
        return ResManager.loadKDString("评论_11052", "CommentEnum_11052", "fi-er-common");
    }
    public static String getCode11053() {
        return ResManager.loadKDString("评论_11053", "CommentEnum_11053", "fi-er-common");
    }
    public static String getCode11054() {
        return ResManager.loadKDString("评论_11054", "CommentEnum_11054", "fi-er-common");
    }
    public static String getCode11055() {
        return ResManager.loadKDString("评论_11055", "CommentEnum_11055", "fi-er-common");
    }
    public static String getCode11056() {
        return ResManager.loadKDString("评论_11056", "CommentEnum_11056", "fi-er-common");
    }
    public static String getCode11057() {
        return ResManager.loadKDString("评论_11057", "CommentEnum_11057", "fi-er-common");
    }
    public static String getCode11058() {
        return ResManager.loadKDString("评论_11058", "CommentEnum_11058", "fi-er-common");
    }
    public static String getCode11059() {
        return ResManager.loadKDString("评论_11059", "CommentEnum_11059", "fi-er-common");
    }
    public static String getCode11060() {
        return ResManager.loadKDString("评论_11060", "CommentEnum_11060", "fi-er-common");
    }
    public static String getCode11061() {
        return ResManager.loadKDString("评论_11061", "CommentEnum_11061", "fi-er-common");
    }
    public static String getCode11062() {
        return ResManager.loadKDString("评论_11062", "CommentEnum_11062", "fi-er-common");
    }
    public static String getCode11063() {
        return ResManager.loadKDString("评论_11063", "CommentEnum_11063", "fi-er-common");
    }
    public static String getCode11064() {
        return ResManager.loadKDString("评论_11064", "CommentEnum_11064", "fi-er-common");
    }
    public static String getCode11065() {
        return ResManager.loadKDString("评论_11065", "CommentEnum_11065", "fi-er-common");
    }
    public static String getCode11066() {
        return ResManager.loadKDString("评论_11066", "CommentEnum_11066", "fi-er-common");
    }
    public static String getCode11067() {
        return ResManager.loadKDString("评论_11067", "CommentEnum_11067", "fi-er-common");
    }
    public static String getCode11068() {
        return ResManager.loadKDString("评论_11068", "CommentEnum_11068", "fi-er-common");
    }
    public static String getCode11069() {
        return ResManager.loadKDString("评论_11069", "CommentEnum_11069", "fi-er-common");
    }
    public static String getCode11070() {
        return ResManager.loadKDString("评论_11070", "CommentEnum_11070", "fi-er-common");
    }
    public static String getCode11071() {
        return ResManager.loadKDString("评论_11071", "CommentEnum_11071", "fi-er-common");
    }
    public static String getCode11072() {
        return ResManager.loadKDString("评论_11072", "CommentEnum_11072", "fi-er-common");
    }
    public static String getCode11073() {
        return ResManager.loadKDString("评论_11073", "CommentEnum_11073", "fi-er-common");
    }
    public static String getCode11074() {
        return ResManager.loadKDString("评论_11074", "CommentEnum_11074", "fi-er-common");
    }
    public static String getCode11075() {
        return ResManager.loadKDString("评论_11075", "CommentEnum_11075", "fi-er-common");
    }
    public static String getCode11076() {
        return ResManager.loadKDString("评论_11076", "CommentEnum_11076", "fi-er-common");
    }
    public static String getCode11077() {
        return ResManager.loadKDString("评论_11077", "CommentEnum_11077", "fi-er-common");
    }
    public static String getCode11078() {
        return ResManager.loadKDString("评论_11078", "CommentEnum_11078", "fi-er-common");
    }
    public static String getCode11079() {
        return ResManager.loadKDString("评论_11079", "CommentEnum_11079", "fi-er-common");
    }
    public static String getCode11080() {
        return ResManager.loadKDString("评论_11080", "CommentEnum_11080", "fi-er-common");
    }
    public static String getCode11081() {
        return ResManager.loadKDString("评论_11081", "CommentEnum_11081", "fi-er-common");
    }
    public static String getCode11082() {
        return ResManager.loadKDString("评论_11082", "CommentEnum_11082", "fi-er-common");
    }
    public static String getCode11083() {
        return ResManager.loadKDString("评论_11083", "CommentEnum_11083", "fi-er-common");
    }
    public static String getCode11084() {
        return ResManager.loadKDString("评论_11084", "CommentEnum_11084", "fi-er-common");
    }
    public static String getCode11085() {
        return ResManager.loadKDString("评论_11085", "CommentEnum_11085", "fi-er-common");
    }
    public static String getCode11086() {
        return ResManager.loadKDString("评论_11086", "CommentEnum_11086", "fi-er-common");
    }
    public static String getCode11087() {
        return ResManager.loadKDString("评论_11087", "CommentEnum_11087", "fi-er-common");
    }
    public static String getCode11088() {
        return ResManager.loadKDString("评论_11088", "CommentEnum_11088", "fi-er-common");
    }
    public static String getCode11089() {
        return ResManager.loadKDString("评论_11089", "CommentEnum_11089", "fi-er-common");
    }
    public static String getCode11090() {
        return ResManager.loadKDString("评论_11090", "CommentEnum_11090", "fi-er-common");
    }
    public static String getCode11091() {
        return ResManager.loadKDString("评论_11091", "CommentEnum_11091", "fi-er-common");
    }
    public static String getCode11092() {
        return ResManager.loadKDString("评论_11092", "CommentEnum_11092", "fi-er-common");
    }
    public static String getCode11093() {
        return ResManager.loadKDString("评论_11093", "CommentEnum_11093", "fi-er-common");
    }
    public static String getCode11094() {
        return ResManager.loadKDString("评论_11094", "CommentEnum_11094", "fi-er-common");
    }
    public static String getCode11095() {
        return ResManager.loadKDString("评论_11095", "CommentEnum_11095", "fi-er-common");
    }
    public static String getCode11096() {
        return ResManager.loadKDString("评论_11096", "CommentEnum_11096", "fi-er-common");
    }
    public static String getCode11097() {
        return ResManager.loadKDString("评论_11097", "CommentEnum_11097", "fi-er-common");
    }
    public static String getCode11098() {
        return ResManager.loadKDString("评论_11098", "CommentEnum_11098", "fi-er-common");
    }
    public static String getCode11099() {
        return ResManager.loadKDString("评论_11099", "CommentEnum_11099", "fi-er-common");
    }
    public static String getCode11100() {
        return ResManager.loadKDString("评论_11100", "CommentEnum_11100", "fi-er-common");
    }
    public static String getCode11101() {
        return ResManager.loadKDString("评论_11101", "CommentEnum_11101", "fi-er-common");
    }
    public static String getCode11102() {
        return ResManager.loadKDString("评论_11102", "CommentEnum_11102", "fi-er-common");
    }
    public static String getCode11103() {
        return ResManager.loadKDString("评论_11103", "CommentEnum_11103", "fi-er-common");
    }
    public static String getCode11104() {
        return ResManager.loadKDString("评论_11104", "CommentEnum_11104", "fi-er-common");
    }
    public static String getCode11105() {
        return ResManager.loadKDString("评论_11105", "CommentEnum_11105", "fi-er-common");
    }
    public static String getCode11106() {
        return ResManager.loadKDString("评论_11106", "CommentEnum_11106", "fi-er-common");
    }
    public static String getCode11107() {
        return ResManager.loadKDString("评论_11107", "CommentEnum_11107", "fi-er-common");
    }
    public static String getCode11108() {
        return ResManager.loadKDString("评论_11108", "CommentEnum_11108", "fi-er-common");
    }
    public static String getCode11109() {
        return ResManager.loadKDString("评论_11109", "CommentEnum_11109", "fi-er-common");
    }
    public static String getCode11110() {
        return ResManager.loadKDString("评论_11110", "CommentEnum_11110", "fi-er-common");
    }
    public static String getCode11111() {
        return ResManager.loadKDString("评论_11111", "CommentEnum_11111", "fi-er-common");
    }
    public static String getCode11112() {
        return ResManager.loadKDString("评论_11112", "CommentEnum_11112", "fi-er-common");
    }
    public static String getCode11113() {
        return ResManager.loadKDString("评论_11113", "CommentEnum_11113", "fi-er-common");
    }
    public static String getCode11114() {
        return ResManager.loadKDString("评论_11114", "CommentEnum_11114", "fi-er-common");
    }
    public static String getCode11115() {
        return ResManager.loadKDString("评论_11115", "CommentEnum_11115", "fi-er-common");
    }
    public static String getCode11116() {
        return ResManager.loadKDString("评论_11116", "CommentEnum_11116", "fi-er-common");
    }
    public static String getCode11117() {
        return ResManager.loadKDString("评论_11117", "CommentEnum_11117", "fi-er-common");
    }
    public static String getCode11118() {
        return ResManager.loadKDString("评论_11118", "CommentEnum_11118", "fi-er-common");
    }
    public static String getCode11119() {
        return ResManager.loadKDString("评论_11119", "CommentEnum_11119", "fi-er-common");
    }
    public static String getCode11120() {
        return ResManager.loadKDString("评论_11120", "CommentEnum_11120", "fi-er-common");
    }
    public static String getCode11121() {
        return ResManager.loadKDString("评论_11121", "CommentEnum_11121", "fi-er-common");
    }
    public static String getCode11122() {
        return ResManager.loadKDString("评论_11122", "CommentEnum_11122", "fi-er-common");
    }
    public static String getCode11123() {
        return ResManager.loadKDString("评论_11123", "CommentEnum_11123", "fi-er-common");
    }
    public static String getCode11124() {
        return ResManager.loadKDString("评论_11124", "CommentEnum_11124", "fi-er-common");
    }
    public static String getCode11125() {
        return ResManager.loadKDString("评论_11125", "CommentEnum_11125", "fi-er-common");
    }
    public static String getCode11126() {
        return ResManager.loadKDString("评论_11126", "CommentEnum_11126", "fi-er-common");
    }
    public static String getCode11127() {
        return ResManager.loadKDString("评论_11127", "CommentEnum_11127", "fi-er-common");
    }
    public static String getCode11128() {
        return ResManager.loadKDString("评论_11128", "CommentEnum_11128", "fi-er-common");
    }
    public static String getCode11129() {
        return ResManager.loadKDString("评论_11129", "CommentEnum_11129", "fi-er-common");
    }
    public static String getCode11130() {
        return ResManager.loadKDString("评论_11130", "CommentEnum_11130", "fi-er-common");
    }
    public static String getCode11131() {
        return ResManager.loadKDString("评论_11131", "CommentEnum_11131", "fi-er-common");
    }
    public static String getCode11132() {
        return ResManager.loadKDString("评论_11132", "CommentEnum_11132", "fi-er-common");
    }

/**
 * Static accessors that each load a localized comment string through
 * ResManager.
 */
	/**
	 * getCode11133: <br>
	 * 评论_11133
	 */
	public static String getCode11133() {
		// Tab-indented getters with Javadoc headers that name the method; the calls pass no
		// trailing array.
		return ResManager.loadKDString("评论_11133", "CommentEnum_11133", "fi-er-common");
	}

	/**
	 * getCode11134: <br>
	 * 评论_11134
	 */
	public static String getCode11134() {
		return ResManager.loadKDString("评论_11134", "CommentEnum_11134", "fi-er-common");
	}

	/**
	 * getCode11135: <br>
	 * 评论_11135
	 */
	public static String getCode11135() {
		return ResManager.loadKDString("评论_11135", "CommentEnum_11135", "fi-er-common");
	}

	/**
	 * getCode11136: <br>
	 * 评论_11136
	 */
	public static String getCode11136() {
		return ResManager.loadKDString("评论_11136", "CommentEnum_11136", "fi-er-common");
	}

	/**
	 * getCode11137: <br>
	 * 评论_11137
	 */
	public static String getCode11137() {
		return ResManager.loadKDString("评论_11137", "CommentEnum_11137", "fi-er-common");
	}

	/**
	 * getCode11138: <br>
	 * 评论_11138
	 */
	public static String getCode11138() {
		return ResManager.loadKDString("评论_11138", "CommentEnum_11138", "fi-er-common");
	}

	/**
	 * getCode11139: <br>
	 * 评论_11139
	 */
	public static String getCode11139() {
		return ResManager.loadKDString("评论_11139", "CommentEnum_11139", "fi-er-common");
	}

	/**
	 * getCode11140: <br>
	 * 评论_11140
	 */
	public static String getCode11140() {
		return ResManager.loadKDString("评论_11140", "CommentEnum_11140", "fi-er-common");
	}

	/**
	 * getCode11141: <br>
	 * 评论_11141
	 */
	public static String getCode11141() {
		return ResManager.loadKDString("评论_11141", "CommentEnum_11141", "fi-er-common");
	}

	/**
	 * getCode11142: <br>
	 * 评论_11142
	 */
	public static String getCode11142() {
		return ResManager.loadKDString("评论_11142", "CommentEnum_11142", "fi-er-common");
	}

	/**
	 * getCode11143: <br>
	 * 评论_11143
	 */
	public static String getCode11143() {
		return ResManager.loadKDString("评论_11143", "CommentEnum_11143", "fi-er-common");
	}

	/**
	 * getCode11144: <br>
	 * 评论_11144
	 */
	public static String getCode11144() {
		return ResManager.loadKDString("评论_11144", "CommentEnum_11144", "fi-er-common");
	}

	/**
	 * getCode11145: <br>
	 * 评论_11145
	 */
	public static String getCode11145() {
		return ResManager.loadKDString("评论_11145", "CommentEnum_11145", "fi-er-common");
	}

	/**
	 * getCode11146: <br>
	 * 评论_11146
	 */
	public static String getCode11146() {
		return ResManager.loadKDString("评论_11146", "CommentEnum_11146", "fi-er-common");
	}

	/**
	 * getCode11147: <br>
	 * 评论_11147
	 */
	public static String getCode11147() {
		return ResManager.loadKDString("评论_11147", "CommentEnum_11147", "fi-er-common");
	}

	/**
	 * getCode11148: <br>
	 * 评论_11148
	 */
	public static String getCode11148() {
		return ResManager.loadKDString("评论_11148", "CommentEnum_11148", "fi-er-common");
	}

	/**
	 * getCode11149: <br>
	 * 评论_11149
	 */
	public static String getCode11149() {
		return ResManager.loadKDString("评论_11149", "CommentEnum_11149", "fi-er-common");
	}

	/**
	 * getCode11150: <br>
	 * 评论_11150
	 */
	public static String getCode11150() {
		return ResManager.loadKDString("评论_11150", "CommentEnum_11150", "fi-er-common");
	}

	/**
	 * getCode11151: <br>
	 * 评论_11151
	 */
	public static String getCode11151() {
		return ResManager.loadKDString("评论_11151", "CommentEnum_11151", "fi-er-common");
	}

	/**
	 * getCode11152: <br>
	 * 评论_11152
	 */
	public static String getCode11152() {
		return ResManager.loadKDString("评论_11152", "CommentEnum_11152", "fi-er-common");
	}

	/**
	 * getCode11153: <br>
	 * 评论_11153
	 */
	public static String getCode11153() {
		return ResManager.loadKDString("评论_11153", "CommentEnum_11153", "fi-er-common");
	}

	/**
	 * getCode11154: <br>
	 * 评论_11154
	 */
	public static String getCode11154() {
		return ResManager.loadKDString("评论_11154", "CommentEnum_11154", "fi-er-common");
	}

	/**
	 * getCode11155: <br>
	 * 评论_11155
	 */
	public static String getCode11155() {
		return ResManager.loadKDString("评论_11155", "CommentEnum_11155", "fi-er-common");
	}

	/**
	 * getCode11156: <br>
	 * 评论_11156
	 */
	public static String getCode11156() {
		return ResManager.loadKDString("评论_11156", "CommentEnum_11156", "fi-er-common");
	}

	/**
	 * getCode11157: <br>
	 * 评论_11157
	 */
	public static String getCode11157() {
		return ResManager.loadKDString("评论_11157", "CommentEnum_11157", "fi-er-common");
	}

	/**
	 * getCode11158: <br>
	 * 评论_11158
	 */
	public static String getCode11158() {
		return ResManager.loadKDString("评论_11158", "CommentEnum_11158", "fi-er-common");
	}

	/**
	 * getCode11159: <br>
	 * 评论_11159
	 */
	public static String getCode11159() {
		return ResManager.loadKDString("评论_11159", "CommentEnum_11159", "fi-er-common");
	}

	/**
	 * getCode11160: <br>
	 * 评论_11160
	 */
	public static String getCode11160() {
		return ResManager.loadKDString("评论_11160", "CommentEnum_11160", "fi-er-common");
	}

	/**
	 * getCode11161: <br>
	 * 评论_11161
	 */
	public static String getCode11161() {
		return ResManager.loadKDString("评论_11161", "CommentEnum_11161", "fi-er-common");
	}

	/**
	 * getCode11162: <br>
	 * 评论_11162
	 */
	public static String getCode11162() {
		return ResManager.loadKDString("评论_11162", "CommentEnum_11162", "fi-er-common");
	}

	/**
	 * getCode11163: <br>
	 * 评论_11163
	 */
	public static String getCode11163() {
		return ResManager.loadKDString("评论_11163", "CommentEnum_11163", "fi-er-common");
	}

	/**
	 * getCode11164: <br>
	 * 评论_11164
	 */
	public static String getCode11164() {
		return ResManager.loadKDString("评论_11164", "CommentEnum_11164", "fi-er-common");
	}

	/**
	 * getCode11165: <br>
	 * 评论_11165
	 */
	public static String getCode11165() {
		return ResManager.loadKDString("评论_11165", "CommentEnum_11165", "fi-er-common");
	}

	/**
	 * getCode11166: <br>
	 * 评论_11166
	 */
	public static String getCode11166() {
		return ResManager.loadKDString("评论_11166", "CommentEnum_11166", "fi-er-common");
	}

	/**
	 * getCode11167: <br>
	 * 评论_11167
	 */
	public static String getCode11167() {
		return ResManager.loadKDString("评论_11167", "CommentEnum_11167", "fi-er-common");
	}

	/**
	 * getCode11168: <br>
	 * 评论_11168
	 */
	public static String getCode11168() {
		return ResManager.loadKDString("评论_11168", "CommentEnum_11168", "fi-er-common");
	}

	/**
	 * getCode11169: <br>
	 * 评论_11169
	 */
	public static String getCode11169() {
		return ResManager.loadKDString("评论_11169", "CommentEnum_11169", "fi-er-common");
	}

	/**
	 * getCode11170: <br>
	 * 评论_11170
	 */
	public static String getCode11170() {
		return ResManager.loadKDString("评论_11170", "CommentEnum_11170", "fi-er-common");
	}

	/**
	 * getCode11171: <br>
	 * 评论_11171
	 */
	public static String getCode11171() {
		return ResManager.loadKDString("评论_11171", "CommentEnum_11171", "fi-er-common");
	}

	/**
	 * getCode11172: <br>
	 * 评论_11172
	 */
	public static String getCode11172() {
		return ResManager.loadKDString("评论_11172", "CommentEnum_11172", "fi-er-common");
	}

	/**
	 * getCode11173: <br>
	 * 评论_11173
	 */
	public static String getCode11173() {
		return ResManager.loadKDString("评论_11173", "CommentEnum_11173", "fi-er-common");
	}

	/**
	 * getCode11174: <br>
	 * 评论_11174
	 */
	public static String getCode11174() {
		return ResManager.loadKDString("评论_11174", "CommentEnum_11174", "fi-er-common");
	}

	/**
	 * getCode11175: <br>
	 * 评论_11175
	 */
	public static String getCode11175() {
		return ResManager.loadKDString("评论_11175", "CommentEnum_11175", "fi-er-common");
	}

	/**
	 * getCode11176: <br>
	 * 评论_11176
	 */
	public static String getCode11176() {
		return ResManager.loadKDString("评论_11176", "CommentEnum_11176", "fi-er-common");
	}

	/**
	 * getCode11177: <br>
	 * 评论_11177
	 */
	public static String getCode11177() {
		return ResManager.loadKDString("评论_11177", "CommentEnum_11177", "fi-er-common");
	}

	/**
	 * getCode11178: <br>
	 * 评论_11178
	 */
	public static String getCode11178() {
		return ResManager.loadKDString("评论_11178", "CommentEnum_11178", "fi-er-common");
	}

	/**
	 * getCode11179: <br>
	 * 评论_11179
	 */
	public static String getCode11179() {
		return ResManager.loadKDString("评论_11179", "CommentEnum_11179", "fi-er-common");
	}

	/**
	 * getCode11180: <br>
	 * 评论_11180
	 */
	public static String getCode11180() {
		return ResManager.loadKDString("评论_11180", "CommentEnum_11180", "fi-er-common");
	}

	/**
	 * getCode11181: <br>
	 * 评论_11181
	 */
	public static String getCode11181() {
		return ResManager.loadKDString("评论_11181", "CommentEnum_11181", "fi-er-common");
	}

	/**
	 * getCode11182: <br>
	 * 评论_11182
	 */
	public static String getCode11182() {
		return ResManager.loadKDString("评论_11182", "CommentEnum_11182", "fi-er-common");
	}

	/**
	 * getCode11183: <br>
	 * 评论_11183
	 */
	public static String getCode11183() {
		return ResManager.loadKDString("评论_11183", "CommentEnum_11183", "fi-er-common");
	}

	/**
	 * getCode11184: <br>
	 * 评论_11184
	 */
	public static String getCode11184() {
		return ResManager.loadKDString("评论_11184", "CommentEnum_11184", "fi-er-common");
	}

	/**
	 * getCode11185: <br>
	 * 评论_11185
	 */
	public static String getCode11185() {
		return ResManager.loadKDString("评论_11185", "CommentEnum_11185", "fi-er-common");
	}

	/**
	 * getCode11186: <br>
	 * 评论_11186
	 */
	public static String getCode11186() {
		return ResManager.loadKDString("评论_11186", "CommentEnum_11186", "fi-er-common");
	}

	/**
	 * getCode11187: <br>
	 * 评论_11187
	 */
	public static String getCode11187() {
		return ResManager.loadKDString("评论_11187", "CommentEnum_11187", "fi-er-common");
	}

	/**
	 * getCode11188: <br>
	 * 评论_11188
	 */
	public static String getCode11188() {
		return ResManager.loadKDString("评论_11188", "CommentEnum_11188", "fi-er-common");
	}

	/**
	 * getCode11189: <br>
	 * 评论_11189
	 */
	public static String getCode11189() {
		return ResManager.loadKDString("评论_11189", "CommentEnum_11189", "fi-er-common");
	}

	/**
	 * getCode11190: <br>
	 * 评论_11190
	 */
	public static String getCode11190() {
		return ResManager.loadKDString("评论_11190", "CommentEnum_11190", "fi-er-common");
	}

	/**
	 * getCode11191: <br>
	 * 评论_11191
	 */
	public static String getCode11191() {
		return ResManager.loadKDString("评论_11191", "CommentEnum_11191", "fi-er-common");
	}

	/**
	 * getCode11192: <br>
	 * 评论_11192
	 */
	public static String getCode11192() {
		return ResManager.loadKDString("评论_11192", "CommentEnum_11192", "fi-er-common");
	}

	/**
	 * getCode11193: <br>
	 * 评论_11193
	 */
	public static String getCode11193() {
		return ResManager.loadKDString("评论_11193", "CommentEnum_11193", "fi-er-common");
	}

	/**
	 * getCode11194: <br>
	 * 评论_11194
	 */
	public static String getCode11194() {
		return ResManager.loadKDString("评论_11194", "CommentEnum_11194", "fi-er-common");
	}

	/**
	 * getCode11195: <br>
	 * 评论_11195
	 */
	public static String getCode11195() {
		return ResManager.loadKDString("评论_11195", "CommentEnum_11195", "fi-er-common");
	}

	/**
	 * getCode11196: <br>
	 * 评论_11196
	 */
	public static String getCode11196() {
		return ResManager.loadKDString("评论_11196", "CommentEnum_11196", "fi-er-common");
	}

	/**
	 * getCode11197: <br>
	 * 评论_11197
	 */
	public static String getCode11197() {
		return ResManager.loadKDString("评论_11197", "CommentEnum_11197", "fi-er-common");
	}

	/**
	 * getCode11198: <br>
	 * 评论_11198
	 */
	public static String getCode11198() {
		return ResManager.loadKDString("评论_11198", "CommentEnum_11198", "fi-er-common");
	}

	/**
	 * getCode11199: <br>
	 * 评论_11199
	 */
	public static String getCode11199() {
		return ResManager.loadKDString("评论_11199", "CommentEnum_11199", "fi-er-common");
	}

	/**
	 * getCode11200: <br>
	 * 评论_11200
	 */
	public static String getCode11200() {
		return ResManager.loadKDString("评论_11200", "CommentEnum_11200", "fi-er-common");
	}

	/**
	 * getCode11201: <br>
	 * 评论_11201
	 */
	public static String getCode11201() {
		return ResManager.loadKDString("评论_11201", "CommentEnum_11201", "fi-er-common");
	}

	/**
	 * getCode11202: <br>
	 * 评论_11202
	 */
	public static String getCode11202() {
		return ResManager.loadKDString("评论_11202", "CommentEnum_11202", "fi-er-common");
	}

	/**
	 * getCode11203: <br>
	 * 评论_11203
	 */
	public static String getCode11203() {
		return ResManager.loadKDString("评论_11203", "CommentEnum_11203", "fi-er-common");
	}

	/**
	 * getCode11204: <br>
	 * 评论_11204
	 */
	public static String getCode11204() {
		return ResManager.loadKDString("评论_11204", "CommentEnum_11204", "fi-er-common");
	}

	/**
	 * getCode11205: <br>
	 * 评论_11205
	 */
	public static String getCode11205() {
		return ResManager.loadKDString("评论_11205", "CommentEnum_11205", "fi-er-common");
	}

	/**
	 * getCode11206: <br>
	 * 评论_11206
	 */
	public static String getCode11206() {
		return ResManager.loadKDString("评论_11206", "CommentEnum_11206", "fi-er-common");
	}

	/**
	 * getCode11207: <br>
	 * 评论_11207
	 */
	public static String getCode11207() {
		return ResManager.loadKDString("评论_11207", "CommentEnum_11207", "fi-er-common");
	}

	/**
	 * getCode11208: <br>
	 * 评论_11208
	 */
	public static String getCode11208() {
		return ResManager.loadKDString("评论_11208", "CommentEnum_11208", "fi-er-common");
	}

	/**
	 * getCode11209: <br>
	 * 评论_11209
	 */
	public static String getCode11209() {
		return ResManager.loadKDString("评论_11209", "CommentEnum_11209", "fi-er-common");
	}

	/**
	 * getCode11210: <br>
	 * 评论_11210
	 */
	public static String getCode11210() {
		return ResManager.loadKDString("评论_11210", "CommentEnum_11210", "fi-er-common");
	}

	/**
	 * getCode11211: <br>
	 * 评论_11211
	 */
	public static String getCode11211() {
		return ResManager.loadKDString("评论_11211", "CommentEnum_11211", "fi-er-common");
	}

	/**
	 * getCode11212: <br>
	 * 评论_11212
	 */
	public static String getCode11212() {
		return ResManager.loadKDString("评论_11212", "CommentEnum_11212", "fi-er-common");
	}

	/**
	 * getCode11213: <br>
	 * 评论_11213
	 */
	public static String getCode11213() {
		return ResManager.loadKDString("评论_11213", "CommentEnum_11213", "fi-er-common");
	}

	/**
	 * getCode11214: <br>
	 * 评论_11214
	 */
	public static String getCode11214() {
		return ResManager.loadKDString("评论_11214", "CommentEnum_11214", "fi-er-common");
	}

	/**
	 * getCode11215: <br>
	 * 评论_11215
	 */
	public static String getCode11215() {
		return ResManager.loadKDString("评论_11215", "CommentEnum_11215", "fi-er-common");
	}

	/**
	 * getCode11216: <br>
	 * 评论_11216
	 */
	public static String getCode11216() {
		return ResManager.loadKDString("评论_11216", "CommentEnum_11216", "fi-er-common");
	}

	/**
	 * getCode11217: <br>
	 * 评论_11217
	 */
	public static String getCode11217() {
		return ResManager.loadKDString("评论_11217", "CommentEnum_11217", "fi-er-common");
	}

	/**
	 * getCode11218: <br>
	 * 评论_11218
	 */
	public static String getCode11218() {
		return ResManager.loadKDString("评论_11218", "CommentEnum_11218", "fi-er-common");
	}

	/**
	 * getCode11219: <br>
	 * 评论_11219
	 */
	public static String getCode11219() {
		return ResManager.loadKDString("评论_11219", "CommentEnum_11219", "fi-er-common");
	}

	/**
	 * getCode11220: <br>
	 * 评论_11220
	 */
	public static String getCode11220() {
		return ResManager.loadKDString("评论_11220", "CommentEnum_11220", "fi-er-common");
	}

	/**
	 * getCode11221: <br>
	 * 评论_11221
	 */
	public static String getCode11221() {
		return ResManager.loadKDString("评论_11221", "CommentEnum_11221", "fi-er-common");
	}

	/**
	 * getCode11222: <br>
	 * 评论_11222
	 */
	public static String getCode11222() {
		return ResManager.loadKDString("评论_11222", "CommentEnum_11222", "fi-er-common");
	}

	/**
	 * getCode11223: <br>
	 * 评论_11223
	 */
	public static String getCode11223() {
		return ResManager.loadKDString("评论_11223", "CommentEnum_11223", "fi-er-common");
	}

	/**
	 * getCode11224: <br>
	 * 评论_11224
	 */
	public static String getCode11224() {
		return ResManager.loadKDString("评论_11224", "CommentEnum_11224", "fi-er-common");
	}

	/**
	 * getCode11225: <br>
	 * 评论_11225
	 */
	public static String getCode11225() {
		return ResManager.loadKDString("评论_11225", "CommentEnum_11225", "fi-er-common");
	}

	/**
	 * getCode11226: <br>
	 * 评论_11226
	 */
	public static String getCode11226() {
		return ResManager.loadKDString("评论_11226", "CommentEnum_11226", "fi-er-common");
	}

	/**
	 * getCode11227: <br>
	 * 评论_11227
	 */
	public static String getCode11227() {
		return ResManager.loadKDString("评论_11227", "CommentEnum_11227", "fi-er-common");
	}

	/**
	 * getCode11228: <br>
	 * 评论_11228
	 */
	public static String getCode11228() {
		return ResManager.loadKDString("评论_11228", "CommentEnum_11228", "fi-er-common");
	}

	/**
	 * getCode11229: <br>
	 * 评论_11229
	 */
	public static String getCode11229() {
		return ResManager.loadKDString("评论_11229", "CommentEnum_11229", "fi-er-common");
	}

	/**
	 * getCode11230: <br>
	 * 评论_11230
	 */
	public static String getCode11230() {
		return ResManager.loadKDString("评论_11230", "CommentEnum_11230", "fi-er-common");
	}

	/**
	 * getCode11231: <br>
	 * 评论_11231
	 */
	public static String getCode11231() {
		return ResManager.loadKDString("评论_11231", "CommentEnum_11231", "fi-er-common");
	}

	/**
	 * getCode11232: <br>
	 * 评论_11232
	 */
	public static String getCode11232() {
		return ResManager.loadKDString("评论_11232", "CommentEnum_11232", "fi-er-common");
	}

	/**
	 * getCode11233: <br>
	 * 评论_11233
	 */
	public static String getCode11233() {
		return ResManager.loadKDString("评论_11233", "CommentEnum_11233", "fi-er-common");
	}

	/**
	 * getCode11234: <br>
	 * 评论_11234
	 */
	public static String getCode11234() {
		return ResManager.loadKDString("评论_11234", "CommentEnum_11234", "fi-er-common");
	}

	/**
	 * getCode11235: <br>
	 * 评论_11235
	 */
	public static String getCode11235() {
		return ResManager.loadKDString("评论_11235", "CommentEnum_11235", "fi-er-common");
	}

	/**
	 * getCode11236: <br>
	 * 评论_11236
	 */
	public static String getCode11236() {
		return ResManager.loadKDString("评论_11236", "CommentEnum_11236", "fi-er-common");
	}

	/**
	 * getCode11237: <br>
	 * 评论_11237
	 */
	public static String getCode11237() {
		return ResManager.loadKDString("评论_11237", "CommentEnum_11237", "fi-er-common");
	}

	/**
	 * getCode11238: <br>
	 * 评论_11238
	 */
	public static String getCode11238() {
		return ResManager.loadKDString("评论_11238", "CommentEnum_11238", "fi-er-common");
	}

	/**
	 * getCode11239: <br>
	 * 评论_11239
	 */
	public static String getCode11239() {
		return ResManager.loadKDString("评论_11239", "CommentEnum_11239", "fi-er-common");
	}

	/**
	 * getCode11240: <br>
	 * 评论_11240
	 */
	public static String getCode11240() {
		return ResManager.loadKDString("评论_11240", "CommentEnum_11240", "fi-er-common");
	}

	/**
	 * getCode11241: <br>
	 * 评论_11241
	 */
	public static String getCode11241() {
		return ResManager.loadKDString("评论_11241", "CommentEnum_11241", "fi-er-common");
	}

	/**
	 * getCode11242: <br>
	 * 评论_11242
	 */
	public static String getCode11242() {
		return ResManager.loadKDString("评论_11242", "CommentEnum_11242", "fi-er-common");
	}

	/**
	 * getCode11243: <br>
	 * 评论_11243
	 */
	public static String getCode11243() {
		return ResManager.loadKDString("评论_11243", "CommentEnum_11243", "fi-er-common");
	}

	/**
	 * getCode11244: <br>
	 * 评论_11244
	 */
	public static String getCode11244() {
		return ResManager.loadKDString("评论_11244", "CommentEnum_11244", "fi-er-common");
	}

	/**
	 * getCode11245: <br>
	 * 评论_11245
	 */
	public static String getCode11245() {
		return ResManager.loadKDString("评论_11245", "CommentEnum_11245", "fi-er-common");
	}

	/**
	 * getCode11246: <br>
	 * 评论_11246
	 */
	public static String getCode11246() {
		return ResManager.loadKDString("评论_11246", "CommentEnum_11246", "fi-er-common");
	}

	/**
	 * getCode11247: <br>
	 * 评论_11247
	 */
	public static String getCode11247() {
		return ResManager.loadKDString("评论_11247", "CommentEnum_11247", "fi-er-common");
	}

	/**
	 * getCode11248: <br>
	 * 评论_11248
	 */
	public static String getCode11248() {
		return ResManager.loadKDString("评论_11248", "CommentEnum_11248", "fi-er-common");
	}

	/**
	 * getCode11249: <br>
	 * 评论_11249
	 */
	public static String getCode11249() {
		return ResManager.loadKDString("评论_11249", "CommentEnum_11249", "fi-er-common");
	}

	/**
	 * getCode11250: <br>
	 * 评论_11250
	 */
	public static String getCode11250() {
		return ResManager.loadKDString("评论_11250", "CommentEnum_11250", "fi-er-common");
	}

	/**
	 * getCode11251: <br>
	 * 评论_11251
	 */
	public static String getCode11251() {
		return ResManager.loadKDString("评论_11251", "CommentEnum_11251", "fi-er-common");
	}

	/**
	 * getCode11252: <br>
	 * 评论_11252
	 */
	public static String getCode11252() {
		return ResManager.loadKDString("评论_11252", "CommentEnum_11252", "fi-er-common");
	}

	/**
	 * getCode11253: <br>
	 * 评论_11253
	 */
	public static String getCode11253() {
		return ResManager.loadKDString("评论_11253", "CommentEnum_11253", "fi-er-common");
	}

	/**
	 * getCode11254: <br>
	 * 评论_11254
	 */
	public static String getCode11254() {
		return ResManager.loadKDString("评论_11254", "CommentEnum_11254", "fi-er-common");
	}

	/**
	 * getCode11255: <br>
	 * 评论_11255
	 */
	public static String getCode11255() {
		return ResManager.loadKDString("评论_11255", "CommentEnum_11255", "fi-er-common");
	}

	/**
	 * getCode11256: <br>
	 * 评论_11256
	 */
	public static String getCode11256() {
		return ResManager.loadKDString("评论_11256", "CommentEnum_11256", "fi-er-common");
	}

	/**
	 * getCode11257: <br>
	 * 评论_11257
	 */
	public static String getCode11257() {
		return ResManager.loadKDString("评论_11257", "CommentEnum_11257", "fi-er-common");
	}

	/**
	 * getCode11258: <br>
	 * 评论_11258
	 */
	public static String getCode11258() {
		return ResManager.loadKDString("评论_11258", "CommentEnum_11258", "fi-er-common");
	}

/**
 * Static accessors that load localized comment strings from resources by their numeric keys.
 */
    public static String getCode11259() {
        // This run passes new Object[0] again; when a getter is added, keep its number, text and
        // key aligned and stay within the fi-er-common group like every other call here.
        return ResManager.loadKDString("评论_11259", "CommentEnum_11259", "fi-er-common", new Object[0]);
    }

    public static String getCode11260() {
        return ResManager.loadKDString("评论_11260", "CommentEnum_11260", "fi-er-common", new Object[0]);
    }

    public static String getCode11261() {
        return ResManager.loadKDString("评论_11261", "CommentEnum_11261", "fi-er-common", new Object[0]);
    }

    public static String getCode11262() {
        return ResManager.loadKDString("评论_11262", "CommentEnum_11262", "fi-er-common", new Object[0]);
    }

    public static String getCode11263() {
        return ResManager.loadKDString("评论_11263", "CommentEnum_11263", "fi-er-common", new Object[0]);
    }

    public static String getCode11264() {
        return ResManager.loadKDString("评论_11264", "CommentEnum_11264", "fi-er-common", new Object[0]);
    }

    public static String getCode11265() {
        return ResManager.loadKDString("评论_11265", "CommentEnum_11265", "fi-er-common", new Object[0]);
    }

    public static String getCode11266() {
        return ResManager.loadKDString("评论_11266", "CommentEnum_11266", "fi-er-common", new Object[0]);
    }

    public static String getCode11267() {
        return ResManager.loadKDString("评论_11267", "CommentEnum_11267", "fi-er-common", new Object[0]);
    }

    public static String getCode11268() {
        return ResManager.loadKDString("评论_11268", "CommentEnum_11268", "fi-er-common", new Object[0]);
    }

    public static String getCode11269() {
        return ResManager.loadKDString("评论_11269", "CommentEnum_11269", "fi-er-common", new Object[0]);
    }

    public static String getCode11270() {
        return ResManager.loadKDString("评论_11270", "CommentEnum_11270", "fi-er-common", new Object[0]);
    }

    public static String getCode11271() {
        return ResManager.loadKDString("评论_11271", "CommentEnum_11271", "fi-er-common", new Object[0]);
    }

    public static String getCode11272() {
        return ResManager.loadKDString("评论_11272", "CommentEnum_11272", "fi-er-common", new Object[0]);
    }

    public static String getCode11273() {
        return ResManager.loadKDString("评论_11273", "CommentEnum_11273", "fi-er-common", new Object[0]);
    }

    public static String getCode11274() {
        return ResManager.loadKDString("评论_11274", "CommentEnum_11274", "fi-er-common", new Object[0]);
    }

    public static String getCode11275() {
        return ResManager.loadKDString("评论_11275", "CommentEnum_11275", "fi-er-common", new Object[0]);
    }

    public static String getCode11276() {
        return ResManager.loadKDString("评论_11276", "CommentEnum_11276", "fi-er-common", new Object[0]);
    }

    public static String getCode11277() {
        return ResManager.loadKDString("评论_11277", "CommentEnum_11277", "fi-er-common", new Object[0]);
    }

    public static String getCode11278() {
        return ResManager.loadKDString("评论_11278", "CommentEnum_11278", "fi-er-common", new Object[0]);
    }

    public static String getCode11279() {
        return ResManager.loadKDString("评论_11279", "CommentEnum_11279", "fi-er-common", new Object[0]);
    }

    public static String getCode11280() {
        return ResManager.loadKDString("评论_11280", "CommentEnum_11280", "fi-er-common", new Object[0]);
    }

    public static String getCode11281() {
        return ResManager.loadKDString("评论_11281", "CommentEnum_11281", "fi-er-common", new Object[0]);
    }

    public static String getCode11282() {
        return ResManager.loadKDString("评论_11282", "CommentEnum_11282", "fi-er-common", new Object[0]);
    }

    public static String getCode11283() {
        return ResManager.loadKDString("评论_11283", "CommentEnum_11283", "fi-er-common", new Object[0]);
    }

    public static String getCode11284() {
        return ResManager.loadKDString("评论_11284", "CommentEnum_11284", "fi-er-common", new Object[0]);
    }

    public static String getCode11285() {
        return ResManager.loadKDString("评论_11285", "CommentEnum_11285", "fi-er-common", new Object[0]);
    }

    public static String getCode11286() {
        return ResManager.loadKDString("评论_11286", "CommentEnum_11286", "fi-er-common", new Object[0]);
    }

    public static String getCode11287() {
        return ResManager.loadKDString("评论_11287", "CommentEnum_11287", "fi-er-common", new Object[0]);
    }

    public static String getCode11288() {
        return ResManager.loadKDString("评论_11288", "CommentEnum_11288", "fi-er-common", new Object[0]);
    }

    public static String getCode11289() {
        return ResManager.loadKDString("评论_11289", "CommentEnum_11289", "fi-er-common", new Object[0]);
    }

    public static String getCode11290() {
        return ResManager.loadKDString("评论_11290", "CommentEnum_11290", "fi-er-common", new Object[0]);
    }

    public static String getCode11291() {
        return ResManager.loadKDString("评论_11291", "CommentEnum_11291", "fi-er-common", new Object[0]);
    }

    public static String getCode11292() {
        return ResManager.loadKDString("评论_11292", "CommentEnum_11292", "fi-er-common", new Object[0]);
    }

    public static String getCode11293() {
        return ResManager.loadKDString("评论_11293", "CommentEnum_11293", "fi-er-common", new Object[0]);
    }

    public static String getCode11294() {
        return ResManager.loadKDString("评论_11294", "CommentEnum_11294", "fi-er-common", new Object[0]);
    }

    public static String getCode11295() {
        return ResManager.loadKDString("评论_11295", "CommentEnum_11295", "fi-er-common", new Object[0]);
    }

    public static String getCode11296() {
        return ResManager.loadKDString("评论_11296", "CommentEnum_11296", "fi-er-common", new Object[0]);
    }

    public static String getCode11297() {
        return ResManager.loadKDString("评论_11297", "CommentEnum_11297", "fi-er-common", new Object[0]);
    }

    public static String getCode11298() {
        return ResManager.loadKDString("评论_11298", "CommentEnum_11298", "fi-er-common", new Object[0]);
    }

    public static String getCode11299() {
        return ResManager.loadKDString("评论_11299", "CommentEnum_11299", "fi-er-common", new Object[0]);
    }

    public static String getCode11300() {
        return ResManager.loadKDString("评论_11300", "CommentEnum_11300", "fi-er-common", new Object[0]);
    }

    public static String getCode11301() {
        return ResManager.loadKDString("评论_11301", "CommentEnum_11301", "fi-er-common", new Object[0]);
    }

    public static String getCode11302() {
        return ResManager.loadKDString("评论_11302", "CommentEnum_11302", "fi-er-common", new Object[0]);
    }

    public static String getCode11303() {
        return ResManager.loadKDString("评论_11303", "CommentEnum_11303", "fi-er-common", new Object[0]);
    }

    public static String getCode11304() {
        return ResManager.loadKDString("评论_11304", "CommentEnum_11304", "fi-er-common", new Object[0]);
    }

    public static String getCode11305() {
        return ResManager.loadKDString("评论_11305", "CommentEnum_11305", "fi-er-common", new Object[0]);
    }

    public static String getCode11306() {
        return ResManager.loadKDString("评论_11306", "CommentEnum_11306", "fi-er-common", new Object[0]);
    }

    public static String getCode11307() {
        return ResManager.loadKDString("评论_11307", "CommentEnum_11307", "fi-er-common", new Object[0]);
    }

    public static String getCode11308() {
        return ResManager.loadKDString("评论_11308", "CommentEnum_11308", "fi-er-common", new Object[0]);
    }

    public static String getCode11309() {
        return ResManager.loadKDString("评论_11309", "CommentEnum_11309", "fi-er-common", new Object[0]);
    }

    public static String getCode11310() {
        return ResManager.loadKDString("评论_11310", "CommentEnum_11310", "fi-er-common", new Object[0]);
    }

    public static String getCode11311() {
        return ResManager.loadKDString("评论_11311", "CommentEnum_11311", "fi-er-common", new Object[0]);
    }

    public static String getCode11312() {
        return ResManager.loadKDString("评论_11312", "CommentEnum_11312", "fi-er-common", new Object[0]);
    }

    public static String getCode11313() {
        return ResManager.loadKDString("评论_11313", "CommentEnum_11313", "fi-er-common", new Object[0]);
    }

    public static String getCode11314() {
        return ResManager.loadKDString("评论_11314", "CommentEnum_11314", "fi-er-common", new Object[0]);
    }

    public static String getCode11315() {
        return ResManager.loadKDString("评论_11315", "CommentEnum_11315", "fi-er-common", new Object[0]);
    }

    public static String getCode11316() {
        return ResManager.loadKDString("评论_11316", "CommentEnum_11316", "fi-er-common", new Object[0]);
    }

    public static String getCode11317() {
        return ResManager.loadKDString("评论_11317", "CommentEnum_11317", "fi-er-common", new Object[0]);
    }

    public static String getCode11318() {
        return ResManager.loadKDString("评论_11318", "CommentEnum_11318", "fi-er-common", new Object[0]);
    }

    public static String getCode11319() {
        return ResManager.loadKDString("评论_11319", "CommentEnum_11319", "fi-er-common", new Object[0]);
    }

    public static String getCode11320() {
        return ResManager.loadKDString("评论_11320", "CommentEnum_11320", "fi-er-common", new Object[0]);
    }

    public static String getCode11321() {
        return ResManager.loadKDString("评论_11321", "CommentEnum_11321", "fi-er-common", new Object[0]);
    }

    public static String getCode11322() {
        return ResManager.loadKDString("评论_11322", "CommentEnum_11322", "fi-er-common", new Object[0]);
    }

    public static String getCode11323() {
        return ResManager.loadKDString("评论_11323", "CommentEnum_11323", "fi-er-common", new Object[0]);
    }

    public static String getCode11324() {
        return ResManager.loadKDString("评论_11324", "CommentEnum_11324", "fi-er-common", new Object[0]);
    }

    public static String getCode11325() {
        return ResManager.loadKDString("评论_11325", "CommentEnum_11325", "fi-er-common", new Object[0]);
    }

    public static String getCode11326() {
        return ResManager.loadKDString("评论_11326", "CommentEnum_11326", "fi-er-common", new Object[0]);
    }

    public static String getCode11327() {
        return ResManager.loadKDString("评论_11327", "CommentEnum_11327", "fi-er-common", new Object[0]);
    }

    public static String getCode11328() {
        return ResManager.loadKDString("评论_11328", "CommentEnum_11328", "fi-er-common", new Object[0]);
    }

    public static String getCode11329() {
        return ResManager.loadKDString("评论_11329", "CommentEnum_11329", "fi-er-common", new Object[0]);
    }

    public static String getCode11330() {
        return ResManager.loadKDString("评论_11330", "CommentEnum_11330", "fi-er-common", new Object[0]);
    }

    public static String getCode11331() {
        return ResManager.loadKDString("评论_11331", "CommentEnum_11331", "fi-er-common", new Object[0]);
    }

    public static String getCode11332() {
        return ResManager.loadKDString("评论_11332", "CommentEnum_11332", "fi-er-common", new Object[0]);
    }

    public static String getCode11333() {
        return ResManager.loadKDString("评论_11333", "CommentEnum_11333", "fi-er-common", new Object[0]);
    }

    public static String getCode11334() {
        return ResManager.loadKDString("评论_11334", "CommentEnum_11334", "fi-er-common", new Object[0]);
    }

    public static String getCode11335() {
        return ResManager.loadKDString("评论_11335", "CommentEnum_11335", "fi-er-common", new Object[0]);
    }

    public static String getCode11336() {
        return ResManager.loadKDString("评论_11336", "CommentEnum_11336", "fi-er-common", new Object[0]);
    }

    public static String getCode11337() {
        return ResManager.loadKDString("评论_11337", "CommentEnum_11337", "fi-er-common", new Object[0]);
    }

    public static String getCode11338() {
        return ResManager.loadKDString("评论_11338", "CommentEnum_11338", "fi-er-common", new Object[0]);
    }

    public static String getCode11339() {
        return ResManager.loadKDString("评论_11339", "CommentEnum_11339", "fi-er-common", new Object[0]);
    }

    public static String getCode11340() {
        return ResManager.loadKDString("评论_11340", "CommentEnum_11340", "fi-er-common", new Object[0]);
    }

    public static String getCode11341() {
        return ResManager.loadKDString("评论_11341", "CommentEnum_11341", "fi-er-common", new Object[0]);
    }

    public static String getCode11342() {
        return ResManager.loadKDString("评论_11342", "CommentEnum_11342", "fi-er-common", new Object[0]);
    }

    public static String getCode11343() {
        return ResManager.loadKDString("评论_11343", "CommentEnum_11343", "fi-er-common", new Object[0]);
    }

    public static String getCode11344() {
        return ResManager.loadKDString("评论_11344", "CommentEnum_11344", "fi-er-common", new Object[0]);
    }

    public static String getCode11345() {
        return ResManager.loadKDString("评论_11345", "CommentEnum_11345", "fi-er-common", new Object[0]);
    }

    public static String getCode11346() {
        return ResManager.loadKDString("评论_11346", "CommentEnum_11346", "fi-er-common", new Object[0]);
    }

    public static String getCode11347() {
        return ResManager.loadKDString("评论_11347", "CommentEnum_11347", "fi-er-common", new Object[0]);
    }

    public static String getCode11348() {
        return ResManager.loadKDString("评论_11348", "CommentEnum_11348", "fi-er-common", new Object[0]);
    }

    public static String getCode11349() {
        return ResManager.loadKDString("评论_11349", "CommentEnum_11349", "fi-er-common", new Object[0]);
    }

    public static String getCode11350() {
        return ResManager.loadKDString("评论_11350", "CommentEnum_11350", "fi-er-common", new Object[0]);
    }

    public static String getCode11351() {
        return ResManager.loadKDString("评论_11351", "CommentEnum_11351", "fi-er-common", new Object[0]);
    }

    public static String getCode11352() {
        return ResManager.loadKDString("评论_11352", "CommentEnum_11352", "fi-er-common", new Object[0]);
    }

    public static String getCode11353() {
        return ResManager.loadKDString("评论_11353", "CommentEnum_11353", "fi-er-common", new Object[0]);
    }

    public static String getCode11354() {
        return ResManager.loadKDString("评论_11354", "CommentEnum_11354", "fi-er-common", new Object[0]);
    }

    public static String getCode11355() {
        return ResManager.loadKDString("评论_11355", "CommentEnum_11355", "fi-er-common", new Object[0]);
    }

    public static String getCode11356() {
        return ResManager.loadKDString("评论_11356", "CommentEnum_11356", "fi-er-common", new Object[0]);
    }

    public static String getCode11357() {
        return ResManager.loadKDString("评论_11357", "CommentEnum_11357", "fi-er-common", new Object[0]);
    }

    public static String getCode11358() {
        return ResManager.loadKDString("评论_11358", "CommentEnum_11358", "fi-er-common", new Object[0]);
    }

    public static String getCode11359() {
        return ResManager.loadKDString("评论_11359", "CommentEnum_11359", "fi-er-common", new Object[0]);
    }

    public static String getCode11360() {
        return ResManager.loadKDString("评论_11360", "CommentEnum_11360", "fi-er-common", new Object[0]);
    }

    public static String getCode11361() {
        return ResManager.loadKDString("评论_11361", "CommentEnum_11361", "fi-er-common", new Object[0]);
    }

    public static String getCode11362() {
        return ResManager.loadKDString("评论_11362", "CommentEnum_11362", "fi-er-common", new Object[0]);
    }

    public static String getCode11363() {
        return ResManager.loadKDString("评论_11363", "CommentEnum_11363", "fi-er-common", new Object[0]);
    }

    public static String getCode11364() {
        return ResManager.loadKDString("评论_11364", "CommentEnum_11364", "fi-er-common", new Object[0]);
    }

    public static String getCode11365() {
        return ResManager.loadKDString("评论_11365", "CommentEnum_11365", "fi-er-common", new Object[0]);
    }

    public static String getCode11366() {
        return ResManager.loadKDString("评论_11366", "CommentEnum_11366", "fi-er-common", new Object[0]);
    }

    public static String getCode11367() {
        return ResManager.loadKDString("评论_11367", "CommentEnum_11367", "fi-er-common", new Object[0]);
    }

    public static String getCode11368() {
        return ResManager.loadKDString("评论_11368", "CommentEnum_11368", "fi-er-common", new Object[0]);
    }

    public static String getCode11369() {
        return ResManager.loadKDString("评论_11369", "CommentEnum_11369", "fi-er-common", new Object[0]);
    }

    public static String getCode11370() {
        return ResManager.loadKDString("评论_11370", "CommentEnum_11370", "fi-er-common", new Object[0]);
    }

    public static String getCode11371() {
        return ResManager.loadKDString("评论_11371", "CommentEnum_11371", "fi-er-common", new Object[0]);
    }

    public static String getCode11372() {
        return ResManager.loadKDString("评论_11372", "CommentEnum_11372", "fi-er-common", new Object[0]);
    }

    public static String getCode11373() {
        return ResManager.loadKDString("评论_11373", "CommentEnum_11373", "fi-er-common", new Object[0]);
    }

    public static String getCode11374() {
        return ResManager.loadKDString("评论_11374", "CommentEnum_11374", "fi-er-common", new Object[0]);
    }

    public static String getCode11375() {
        return ResManager.loadKDString("评论_11375", "CommentEnum_11375", "fi-er-common", new Object[0]);
    }

    public static String getCode11376() {
        return ResManager.loadKDString("评论_11376", "CommentEnum_11376", "fi-er-common", new Object[0]);
    }

    public static String getCode11377() {
        return ResManager.loadKDString("评论_11377", "CommentEnum_11377", "fi-er-common", new Object[0]);
    }

    public static String getCode11378() {
        return ResManager.loadKDString("评论_11378", "CommentEnum_11378", "fi-er-common", new Object[0]);
    }

    public static String getCode11379() {
        return ResManager.loadKDString("评论_11379", "CommentEnum_11379", "fi-er-common", new Object[0]);
    }

    public static String getCode11380() {
        return ResManager.loadKDString("评论_11380", "CommentEnum_11380", "fi-er-common", new Object[0]);
    }

    public static String getCode11381() {
        return ResManager.loadKDString("评论_11381", "CommentEnum_11381", "fi-er-common", new Object[0]);
    }

    public static String getCode11382() {
        return ResManager.loadKDString("评论_11382", "CommentEnum_11382", "fi-er-common", new Object[0]);
    }

    public static String getCode11383() {
        return ResManager.loadKDString("评论_11383", "CommentEnum_11383", "fi-er-common", new Object[0]);
    }

    public static String getCode11384() {
        return ResManager.loadKDString("评论_11384", "CommentEnum_11384", "fi-er-common", new Object[0]);
    }

// Static getters that load localized comment strings by key, plus the constructor and the name and value accessors.
	public static String getCode11385() {
		// Tab-indented getters, some followed by trailing whitespace or extra blank lines, all
		// passing an empty Object array.
		return ResManager.loadKDString("评论_11385", "CommentEnum_11385", "fi-er-common", new Object[0]);
	}	

	public static String getCode11386() {
		return ResManager.loadKDString("评论_11386", "CommentEnum_11386", "fi-er-common", new Object[0]);
	}	

	public static String getCode11387() {
		return ResManager.loadKDString("评论_11387", "CommentEnum_11387", "fi-er-common", new Object[0]);
	}		

	public static String getCode11388() {
		return ResManager.loadKDString("评论_11388", "CommentEnum_11388", "fi-er-common", new Object[0]);
	}	


	public static String getCode11389() {
		return ResManager.loadKDString("评论_11389", "CommentEnum_11389", "fi-er-common", new Object[0]);
	}	


	public static String getCode11390() {
		return ResManager.loadKDString("评论_11390", "CommentEnum_11390", "fi-er-common", new Object[0]);
	}

	public static String getCode11391() {
		return ResManager.loadKDString("评论_11391", "CommentEnum_11391", "fi-er-common", new Object[0]);
	}		

	public static String getCode11392() {
		return ResManager.loadKDString("评论_11392", "CommentEnum_11392", "fi-er-common", new Object[0]);
	}	


	public static String getCode11393() {
		return ResManager.loadKDString("评论_11393", "CommentEnum_11393", "fi-er-common", new Object[0]);
	}	


	public static String getCode11394() {
		return ResManager.loadKDString("评论_11394", "CommentEnum_11394", "fi-er-common", new Object[0]);
	}

	public static String getCode11395() {
		return ResManager.loadKDString("评论_11395", "CommentEnum_11395", "fi-er-common", new Object[0]);
	}		

	public static String getCode11396() {
		return ResManager.loadKDString("评论_11396", "CommentEnum_11396", "fi-er-common", new Object[0]);
	}	


	public static String getCode11397() {
		return ResManager.loadKDString("评论_11397", "CommentEnum_11397", "fi-er-common", new Object[0]);
	}	


	public static String getCode11398() {
		return ResManager.loadKDString("评论_11398", "CommentEnum_11398", "fi-er-common", new Object[0]);
	}

	public static String getCode11399() {
		return ResManager.loadKDString("评论_11399", "CommentEnum_11399", "fi-er-common", new Object[0]);
	}		

	public static String getCode11400() {
		return ResManager.loadKDString("评论_11400", "CommentEnum_11400", "fi-er-common", new Object[0]);
	}	


	public static String getCode11401() {
		return ResManager.loadKDString("评论_11401", "CommentEnum_11401", "fi-er-common", new Object[0]);
	}	


	public static String getCode11402() {
		return ResManager.loadKDString("评论_11402", "CommentEnum_11402", "fi-er-common", new Object[0]);
	}

	public static String getCode11403() {
		return ResManager.loadKDString("评论_11403", "CommentEnum_11403", "fi-er-common", new Object[0]);
	}		

	public static String getCode11404() {
		return ResManager.loadKDString("评论_11404", "CommentEnum_11404", "fi-er-common", new Object[0]);
	}	


	public static String getCode11405() {
		return ResManager.loadKDString("评论_11405", "CommentEnum_11405", "fi-er-common", new Object[0]);
	}	


	public static String getCode11406() {
		return ResManager.loadKDString("评论_11406", "CommentEnum_11406", "fi-er-common", new Object[0]);
	}

	public static String getCode11407() {
		return ResManager.loadKDString("评论_11407", "CommentEnum_11407", "fi-er-common", new Object[0]);
	}		

	public static String getCode11408() {
		return ResManager.loadKDString("评论_11408", "CommentEnum_11408", "fi-er-common", new Object[0]);
	}	


	public static String getCode11409() {
		return ResManager.loadKDString("评论_11409", "CommentEnum_11409", "fi-er-common", new Object[0]);
	}	


	public static String getCode11410() {
		return ResManager.loadKDString("评论_11410", "CommentEnum_11410", "fi-er-common", new Object[0]);
	}

	public static String getCode11411() {
		return ResManager.loadKDString("评论_11411", "CommentEnum_11411", "fi-er-common", new Object[0]);
	}		

	public static String getCode11412() {
		return ResManager.loadKDString("评论_11412", "CommentEnum_11412", "fi-er-common", new Object[0]);
	}	


	public static String getCode11413() {
		return ResManager.loadKDString("评论_11413", "CommentEnum_11413", "fi-er-common", new Object[0]);
	}	


	public static String getCode11414() {
		return ResManager.loadKDString("评论_11414", "CommentEnum_11414", "fi-er-common", new Object[0]);
	}

	public static String getCode11415() {
		return ResManager.loadKDString("评论_11415", "CommentEnum_11415", "fi-er-common", new Object[0]);
	}		

	public static String getCode11416() {
		return ResManager.loadKDString("评论_11416", "CommentEnum_11416", "fi-er-common", new Object[0]);
	}	


	public static String getCode11417() {
		return ResManager.loadKDString("评论_11417", "CommentEnum_11417", "fi-er-common", new Object[0]);
	}	


	public static String getCode11418() {
		return ResManager.loadKDString("评论_11418", "CommentEnum_11418", "fi-er-common", new Object[0]);
	}

	public static String getCode11419() {
		return ResManager.loadKDString("评论_11419", "CommentEnum_11419", "fi-er-common", new Object[0]);
	}		

	public static String getCode11420() {
		return ResManager.loadKDString("评论_11420", "CommentEnum_11420", "fi-er-common", new Object[0]);
	}	


	public static String getCode11421() {
		return ResManager.loadKDString("评论_11421", "CommentEnum_11421", "fi-er-common", new Object[0]);
	}	


	public static String getCode11422() {
		return ResManager.loadKDString("评论_11422", "CommentEnum_11422", "fi-er-common", new Object[0]);
	}

	public static String getCode11423() {
		return ResManager.loadKDString("评论_11423", "CommentEnum_11423", "fi-er-common", new Object[0]);
	}		

	public static String getCode11424() {
		return ResManager.loadKDString("评论_11424", "CommentEnum_11424", "fi-er-common", new Object[0]);
	}	


	public static String getCode11425() {
		return ResManager.loadKDString("评论_11425", "CommentEnum_11425", "fi-er-common", new Object[0]);
	}	


	public static String getCode11426() {
		return ResManager.loadKDString("评论_11426", "CommentEnum_11426", "fi-er-common", new Object[0]);
	}

	public static String getCode11427() {
		return ResManager.loadKDString("评论_11427", "CommentEnum_11427", "fi-er-common", new Object[0]);
	}		

	public static String getCode11428() {
		return ResManager.loadKDString("评论_11428", "CommentEnum_11428", "fi-er-common", new Object[0]);
	}	


	public static String getCode11429() {
		return ResManager.loadKDString("评论_11429", "CommentEnum_11429", "fi-er-common", new Object[0]);
	}	


	public static String getCode11430() {
		return ResManager.loadKDString("评论_11430", "CommentEnum_11430", "fi-er-common", new Object[0]);
	}

	public static String getCode11431() {
		return ResManager.loadKDString("评论_11431", "CommentEnum_11431", "fi-er-common", new Object[0]);
	}		

	public static String getCode11432() {
		return ResManager.loadKDString("评论_11432", "CommentEnum_11432", "fi-er-common", new Object[0]);
	}	


	public static String getCode11433() {
		return ResManager.loadKDString("评论_11433", "CommentEnum_11433", "fi-er-common", new Object[0]);
	}	


	public static String getCode11434() {
		return ResManager.loadKDString("评论_11434", "CommentEnum_11434", "fi-er-common", new Object[0]);
	}

	public static String getCode11435() {
		return ResManager.loadKDString("评论_11435", "CommentEnum_11435", "fi-er-common", new Object[0]);
	}		

	public static String getCode11436() {
		return ResManager.loadKDString("评论_11436", "CommentEnum_11436", "fi-er-common", new Object[0]);
	}	


	public static String getCode11437() {
		return ResManager.loadKDString("评论_11437", "CommentEnum_11437", "fi-er-common", new Object[0]);
	}	


	public static String getCode11438() {
		return ResManager.loadKDString("评论_11438", "CommentEnum_11438", "fi-er-common", new Object[0]);
	}

	public static String getCode11439() {
		return ResManager.loadKDString("评论_11439", "CommentEnum_11439", "fi-er-common", new Object[0]);
	}		

	public static String getCode11440() {
		return ResManager.loadKDString("评论_11440", "CommentEnum_11440", "fi-er-common", new Object[0]);
	}	


	public static String getCode11441() {
		return ResManager.loadKDString("评论_11441", "CommentEnum_11441", "fi-er-common", new Object[0]);
	}	


	public static String getCode11442() {
		return ResManager.loadKDString("评论_11442", "CommentEnum_11442", "fi-er-common", new Object[0]);
	}

	public static String getCode11443() {
		return ResManager.loadKDString("评论_11443", "CommentEnum_11443", "fi-er-common", new Object[0]);
	}		

	public static String getCode11444() {
		return ResManager.loadKDString("评论_11444", "CommentEnum_11444", "fi-er-common", new Object[0]);
	}	


	public static String getCode11445() {
		return ResManager.loadKDString("评论_11445", "CommentEnum_11445", "fi-er-common", new Object[0]);
	}	


	public static String getCode11446() {
		return ResManager.loadKDString("评论_11446", "CommentEnum_11446", "fi-er-common", new Object[0]);
	}

	public static String getCode11447() {
		return ResManager.loadKDString("评论_11447", "CommentEnum_11447", "fi-er-common", new Object[0]);
	}		

	public static String getCode11448() {
		return ResManager.loadKDString("评论_11448", "CommentEnum_11448", "fi-er-common", new Object[0]);
	}	


	public static String getCode11449() {
		return ResManager.loadKDString("评论_11449", "CommentEnum_11449", "fi-er-common", new Object[0]);
	}	


	public static String getCode11450() {
		return ResManager.loadKDString("评论_11450", "CommentEnum_11450", "fi-er-common", new Object[0]);
	}

	public static String getCode11451() {
		return ResManager.loadKDString("评论_11451", "CommentEnum_11451", "fi-er-common", new Object[0]);
	}		

	public static String getCode11452() {
		return ResManager.loadKDString("评论_11452", "CommentEnum_11452", "fi-er-common", new Object[0]);
	}	


	public static String getCode11453() {
		return ResManager.loadKDString("评论_11453", "CommentEnum_11453", "fi-er-common", new Object[0]);
	}	


	public static String getCode11454() {
		return ResManager.loadKDString("评论_11454", "CommentEnum_11454", "fi-er-common", new Object[0]);
	}

	public static String getCode11455() {
		return ResManager.loadKDString("评论_11455", "CommentEnum_11455", "fi-er-common", new Object[0]);
	}		

	public static String getCode11456() {
		return ResManager.loadKDString("评论_11456", "CommentEnum_11456", "fi-er-common", new Object[0]);
	}	


	public static String getCode11457() {
		return ResManager.loadKDString("评论_11457", "CommentEnum_11457", "fi-er-common", new Object[0]);
	}	


	public static String getCode11458() {
		return ResManager.loadKDString("评论_11458", "CommentEnum_11458", "fi-er-common", new Object[0]);
	}

	public static String getCode11459() {
		return ResManager.loadKDString("评论_11459", "CommentEnum_11459", "fi-er-common", new Object[0]);
	}		

	public static String getCode11460() {
		return ResManager.loadKDString("评论_11460", "CommentEnum_11460", "fi-er-common", new Object[0]);
	}	


	public static String getCode11461() {
		return ResManager.loadKDString("评论_11461", "CommentEnum_11461", "fi-er-common", new Object[0]);
	}	


	public static String getCode11462() {
		return ResManager.loadKDString("评论_11462", "CommentEnum_11462", "fi-er-common", new Object[0]);
	}

	public static String getCode11463() {
		return ResManager.loadKDString("评论_11463", "CommentEnum_11463", "fi-er-common", new Object[0]);
	}		

	public static String getCode11464() {
		return ResManager.loadKDString("评论_11464", "CommentEnum_11464", "fi-er-common", new Object[0]);
	}	


	public static String getCode11465() {
		return ResManager.loadKDString("评论_11465", "CommentEnum_11465", "fi-er-common", new Object[0]);
	}	


	public static String getCode11466() {
		return ResManager.loadKDString("评论_11466", "CommentEnum_11466", "fi-er-common", new Object[0]);
	}

	public static String getCode11467() {
		return ResManager.loadKDString("评论_11467", "CommentEnum_11467", "fi-er-common", new Object[0]);
	}		

	public static String getCode11468() {
		return ResManager.loadKDString("评论_11468", "CommentEnum_11468", "fi-er-common", new Object[0]);
	}	


	public static String getCode11469() {
		return ResManager.loadKDString("评论_11469", "CommentEnum_11469", "fi-er-common", new Object[0]);
	}	


	public static String getCode11470() {
		return ResManager.loadKDString("评论_11470", "CommentEnum_11470", "fi-er-common", new Object[0]);
	}

	public static String getCode11471() {
		return ResManager.loadKDString("评论_11471", "CommentEnum_11471", "fi-er-common", new Object[0]);
	}		

	public static String getCode11472() {
		return ResManager.loadKDString("评论_11472", "CommentEnum_11472", "fi-er-common", new Object[0]);
	}	


	public static String getCode11473() {
		return ResManager.loadKDString("评论_11473", "CommentEnum_11473", "fi-er-common", new Object[0]);
	}	


	public static String getCode11474() {
		return ResManager.loadKDString("评论_11474", "CommentEnum_11474", "fi-er-common", new Object[0]);
	}

	public static String getCode11475() {
		return ResManager.loadKDString("评论_11475", "CommentEnum_11475", "fi-er-common", new Object[0]);
	}		

	public static String getCode11476() {
		return ResManager.loadKDString("评论_11476", "CommentEnum_11476", "fi-er-common", new Object[0]);
	}	


	public static String getCode11477() {
		return ResManager.loadKDString("评论_11477", "CommentEnum_11477", "fi-er-common", new Object[0]);
	}	


	public static String getCode11478() {
		return ResManager.loadKDString("评论_11478", "CommentEnum_11478", "fi-er-common", new Object[0]);
	}

	public static String getCode11479() {
		return ResManager.loadKDString("评论_11479", "CommentEnum_11479", "fi-er-common", new Object[0]);
	}		

	public static String getCode11480() {
		return ResManager.loadKDString("评论_11480", "CommentEnum_11480", "fi-er-common", new Object[0]);
	}	


	public static String getCode11481() {
		return ResManager.loadKDString("评论_11481", "CommentEnum_11481", "fi-er-common", new Object[0]);
	}	


	public static String getCode11482() {
		return ResManager.loadKDString("评论_11482", "CommentEnum_11482", "fi-er-common", new Object[0]);
	}

	public static String getCode11483() {
		return ResManager.loadKDString("评论_11483", "CommentEnum_11483", "fi-er-common", new Object[0]);
	}		

	public static String getCode11484() {
		return ResManager.loadKDString("评论_11484", "CommentEnum_11484", "fi-er-common", new Object[0]);
	}	


	public static String getCode11485() {
		return ResManager.loadKDString("评论_11485", "CommentEnum_11485", "fi-er-common", new Object[0]);
	}	


	public static String getCode11486() {
		return ResManager.loadKDString("评论_11486", "CommentEnum_11486", "fi-er-common", new Object[0]);
	}

	public static String getCode11487() {
		return ResManager.loadKDString("评论_11487", "CommentEnum_11487", "fi-er-common", new Object[0]);
	}		

	public static String getCode11488() {
		return ResManager.loadKDString("评论_11488", "CommentEnum_11488", "fi-er-common", new Object[0]);
	}	


	public static String getCode11489() {
		return ResManager.loadKDString("评论_11489", "CommentEnum_11489", "fi-er-common", new Object[0]);
	}	


	public static String getCode11490() {
		return ResManager.loadKDString("评论_11490", "CommentEnum_11490", "fi-er-common", new Object[0]);
	}

	public static String getCode11491() {
		return ResManager.loadKDString("评论_11491", "CommentEnum_11491", "fi-er-common", new Object[0]);
	}		

	public static String getCode11492() {
		return ResManager.loadKDString("评论_11492", "CommentEnum_11492", "fi-er-common", new Object[0]);
	}	


	public static String getCode11493() {
		return ResManager.loadKDString("评论_11493", "CommentEnum_11493", "fi-er-common", new Object[0]);
	}	


	public static String getCode11494() {
		return ResManager.loadKDString("评论_11494", "CommentEnum_11494", "fi-er-common", new Object[0]);
	}

	public static String getCode11495() {
		return ResManager.loadKDString("评论_11495", "CommentEnum_11495", "fi-er-common", new Object[0]);
	}		

	public static String getCode11496() {
		return ResManager.loadKDString("评论_11496", "CommentEnum_11496", "fi-er-common", new Object[0]);
	}	


	public static String getCode11497() {
		return ResManager.loadKDString("评论_11497", "CommentEnum_11497", "fi-er-common", new Object[0]);
	}	


	public static String getCode11498() {
		return ResManager.loadKDString("评论_11498", "CommentEnum_11498", "fi-er-common", new Object[0]);
	}

	public static String getCode11499() {
		// getCode11499 is the highest-numbered getter shown; it follows the same text and key
		// pattern as getCode10000.
		return ResManager.loadKDString("评论_11499", "CommentEnum_11499", "fi-er-common", new Object[0]);
	}		


	/**
	 * Enum constructors are implicitly private, so only constant declarations inside this enum can
	 * call it; it stores both arguments as given, including null.
	 */
	CommentEnum(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/**
	 * Returns the name stored by the constructor for this constant.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Returns the value stored by the constructor for this constant.
	 */
	public String getValue() {
		return this.value;
	}  
}
