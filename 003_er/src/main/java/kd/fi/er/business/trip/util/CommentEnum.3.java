package kd.fi.er.business.trip.util;

import kd.bos.dataentity.resource.ResManager;

/**
 * description: 评论文案，从 fi-er-common 资源加载
 */
public enum CommentEnum {
	;

	public static String getCode10251() {
	    return ResManager.loadKDString("评论_10251", "CommentEnum_10251", "fi-er-common", new Object[0]);
	}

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

}
