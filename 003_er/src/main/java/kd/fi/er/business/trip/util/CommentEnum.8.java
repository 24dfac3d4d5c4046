package kd.fi.er.business.trip.util;

import kd.bos.dataentity.resource.ResManager;

public enum  CommentEnum {

    ;

    public static String getCode10881() {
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




}
