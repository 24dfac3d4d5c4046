package kd.fi.er.report.treerpt;

import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;

/**
 * 分级报表查询参数: how a tree report is to be shown, read from its query's filter.
 */
public class TreeQueryParam {

    /**
     * showtype 的取值: 分级显示
     */
    private static final String SHOWTYPE_LEVEL = "1";

    private final ReportQueryParam queryParam;

    public TreeQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }

    /**
     * 是否分级显示: the showtype filter chooses the level (tree) display.
     */
    public boolean isLevelShow() {
        FilterItemInfo showType = queryParam.getFilter().getFilterItem("showtype");
        // A missing showtype item means no level display; String.valueOf makes a non-string value
        // compare as text, and a null value gives "null", which is not level either.
        return showType != null && SHOWTYPE_LEVEL.equals(String.valueOf(showType.getValue()));
    }
}
