package kd.fi.er.business.trip.util;

import kd.bos.dataentity.resource.ResManager;

/**
 * Provides the localized comment texts by code, each loaded through ResManager.
 */
public enum  CommentEnum {

    ;
    public static String getCode10503() {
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

}
