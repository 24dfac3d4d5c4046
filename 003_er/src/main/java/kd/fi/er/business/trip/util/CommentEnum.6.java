package kd.fi.er.business.trip.util;

import kd.bos.dataentity.resource.ResManager;

/**
 * Static getters that load localized comment strings by their code numbers.
 */
public enum CommentEnum {

    ;

    public static String getCode10629(){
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
}
