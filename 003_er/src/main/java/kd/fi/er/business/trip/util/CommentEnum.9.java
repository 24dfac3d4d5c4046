package kd.fi.er.business.trip.util;

import kd.bos.dataentity.resource.ResManager;

// Getters that load the localized comment texts through ResManager.
public enum CommentEnum {


    ;

    public static String getCode11007() {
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
}
