package kd.fi.er.business.trip.util;

import kd.bos.dataentity.resource.ResManager;

/**
 * 此类为java resources枚举集合
 */
public enum CommentEnum {

    ;
    /**
     * 评论_10755
     */
    public static String getCode10755() {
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
}
