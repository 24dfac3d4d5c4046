package kd.fi.er.formplugin.botp.up.service;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRowCollection;

/**
 * 报销单抽单服务：列出可抽取的源单，把选中的源单行抽成核销分录，再写回当前单据
 */
public interface IBotpDrawService {

    /**
     * 可抽取的源单行，已在当前单据上的源单分录除外
     *
     * @param existPks 当前单据上已有的源单分录：源单id -> 源单分录id
     * @param arg      源单查询参数
     * @return 可选行（JSON 数组，每行为查询字段的键值）
     */
    String getValidBills(Map<Long, List<Long>> existPks, ValidBillArg arg);

    /**
     * 把一种源单的选中行抽成当前单据类型的数据包，每张源单一个
     *
     * @param bill 源单标识 -> 选中行
     */
    List<DynamicObject> draw(Map.Entry<String, ListSelectedRowCollection> bill);

    /**
     * 按指定的转换规则抽单
     *
     * @param bill   源单标识 -> 选中行
     * @param ruleId 转换规则
     */
    List<DynamicObject> draw(Map.Entry<String, ListSelectedRowCollection> bill, String ruleId);

    /**
     * 把抽单结果的全部分录行追加到当前单据
     */
    void paint(List<DynamicObject> dataEntitys);

    /**
     * 只把抽单结果的核销分录（核销申请、核销借款）追加到当前单据
     */
    void paintWriteOffMoney(List<DynamicObject> dataEntitys);
}
