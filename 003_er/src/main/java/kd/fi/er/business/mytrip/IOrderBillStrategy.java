package kd.fi.er.business.mytrip;

import java.util.List;
import java.util.Map;

/**
 * Each strategy serves one order bill type and returns rows for the trip page tabs named by these
 * keys.
 */
public interface IOrderBillStrategy {

    /**
     * Matched case-insensitively by the strategies; any other key is treated as the closed tab.
     */
    String UNUSED_TAB = "tabpageap";
    String CLOSED_TAB = "tabpageap1";

    /**
     * 根据 tabKey 返回对应列表数据.
     * @param tabKey 标签名字
     * @return List 订单列表
     */
    List<Map> getData(String tabKey);

    /**
     * 根据 tabKey 返回对应单据数量.
     * @param tabKey 标签名字
     * @return int 单据数量
     */
    int count(String tabKey);
}
