package kd.fi.er.formplugin.botp.wb.repayment.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.plugin.args.AfterExcessCheckEventArgs;

/**
 * @Description: 标准还款转单反写，抽象公共逻辑
 */
public abstract class AbstractRepaymentWbService {

    /**
     * 操作类型
     */
    protected String opType;

    /**
     * 添加需要从源单取出来的字段
     */
    public void addKeys(List<String> fieldKeys) {

    }

    /**
     * 反写目标单据
     * @param sourceBill 源单
     * @param targetBill 目标单
     */
    public void writeBack(DynamicObject sourceBill, DynamicObject targetBill) {

    }

    /**
     * 超额校验
     * @param currObject 源单当前行
     * @param tarObject 目标当前行
     */
    public void validator(DynamicObject currObject, DynamicObject tarObject, AfterExcessCheckEventArgs e) {

    }
}
