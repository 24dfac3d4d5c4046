/*
 * Adds bill-number lookup and small targeted updates on top of ErDaoOrmImpl, for an entity named
 * by the subclass. Each pk-based update reloads the bill with only the fields it changes, sets
 * them, and saves that partial object through SaveServiceHelper. The overload taking a
 * DynamicObject saves the caller's object as is. Every update method returns true whenever save
 * returns without throwing.
 */
package kd.fi.er.business.dao.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.dao.IErTripBaseDao;
import kd.fi.er.common.ErBillStatusEnum;

/**
 * <p>
 * 申请基础对象
 */
public class ErTripBaseDaoOrmImpl extends ErDaoOrmImpl implements IErTripBaseDao {

    public ErTripBaseDaoOrmImpl(final String entityName) {
        super(entityName);
    }

    /**
     * 根据单据编号查询出指定单据
     * @param billNo 单据编号
     * @return
     */
    @Override
    public DynamicObject queryOneByBillNo(final String billNo) {
        QFilter filter = new QFilter("billno", "=", billNo);
        // Loads all bills with this number and keeps the first, with no ordering, so a duplicate
        // number gives whichever match came first.
        return queryOne(filter);
    }

    /**
     * 更新审批通过以后的单据
     * @param pk 单据主键值
     * @param billStatus 单据状态 （已审批，审核中，。。。）
     * @param auditorPK 审批人主键值
     * @return
     */
    @Override
    public boolean update4WorkFlow(final Object pk, final ErBillStatusEnum billStatus, final Object auditorPK) {
        // Reloads only billstatus and auditor. The stored status is billStatus.toString(), and the
        // key goes into the field named by id("auditor").
        DynamicObject dobj = dao.generateDynamicObject(pk, comma("billstatus", "auditor"));
        dobj.set("billstatus", billStatus.toString());
        dobj.set(id("auditor"), auditorPK);
        SaveServiceHelper.save(new DynamicObject[] {dobj});
        return true;
    }

    @Override
    public boolean update4WorkFlow(final DynamicObject erBaseBill, final Object auditorPK) {
        // A null auditorPK leaves the bill's current auditor as loaded; the bill is saved either
        // way.
        if (auditorPK != null) {
            erBaseBill.set(id("auditor"), auditorPK);
        }
        SaveServiceHelper.save(new DynamicObject[] {erBaseBill});
        return true;
    }

    @Override
    public boolean updateNumber(final Object pk, final String billNo) {
        // Reloads only billno so the save carries that one changed field.
        DynamicObject dobj = dao.generateDynamicObject(pk, comma("billno"));
        dobj.set("billno", billNo);
        SaveServiceHelper.save(new DynamicObject[] {dobj});
        return true;
    }

    @Override
    public boolean updateStatus(final Object pk, final ErBillStatusEnum billStaus) {
        DynamicObject dbobj = dao.generateDynamicObject(pk, "billstatus");
        // Sets id to pk on the reloaded object before writing the new status.
        dbobj.set("id", pk);
        dbobj.set("billstatus", billStaus.toString());
        SaveServiceHelper.save(new DynamicObject[]{dbobj});
        return true;
    }

}
