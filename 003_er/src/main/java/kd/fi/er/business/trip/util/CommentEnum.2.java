package kd.fi.er.business.trip.util;

import kd.bos.dataentity.resource.ResManager;

public enum CommentEnum {
    ;

    public static String getCode10125() {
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

}
