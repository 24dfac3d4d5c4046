package kd.fi.er.business.dao;

import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.er.common.ErBillStatusEnum;

/**
 * 差旅相关单据 的基本数据访问操作接口
 *
 */
public interface IErTripBaseDao extends IErDao {

    /**
     * 通过 单据编号 查询 单据数据
     *
     * @param tripBillNo 单据编号
     * @return 单据DO
     */
    DynamicObject queryOneByBillNo(String tripBillNo);

    /**
     * 通过 单据主键id 更新 单据 状态
     *
     * @param id 单据主键id
     * @param status 单据状态
     * @return 修改成功， true；修改失败，false。
     */
    boolean updateStatus(final Object id, ErBillStatusEnum status);

    /**
     * 提交、撤销时，通过 单据id 更新 单据 状态、流程关键字 数据
     *
     * @param id 单据主键id
     * @param status 单据状态
     * @param wfKey 流程关键字
     * @return 修改成功， true；修改失败，false。
     */
    boolean update4WorkFlow(Object id, ErBillStatusEnum status, Object wfKey);

    /**
     * 流程提交时，通过 DO数据 更新 单据 状态、流程关键字 数据
     *
     * @param dynamicObject DO数据
     * @param wfKey 流程关键字
     * @return 修改成功， true；修改失败，false。
     */
    boolean update4WorkFlow(final DynamicObject dynamicObject, Object wfKey);

    /**
     * 更新 单据编号
     * @param id 单据主键id
     * @param number 单据编号
     * @return 修改成功， true；修改失败，false。
     */
    boolean updateNumber(Object id, String number);
}
