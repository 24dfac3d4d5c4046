package kd.fi.er.business.trip.util;

import kd.bos.dataentity.resource.ResManager;

/**
 * Static accessors that load localized comment strings from resources by their numeric keys.
 */
public enum CommentEnum {

    ;

    public static String getCode11259() {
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
}
