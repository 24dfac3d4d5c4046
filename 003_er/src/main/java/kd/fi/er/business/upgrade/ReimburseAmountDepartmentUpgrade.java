/*
 * Fills in the department on expense quota records whose dept is 0, as a one-time upgrade run when
 * the form finishes binding data. Two markers keep it from running twice: a Boolean flag in the
 * "em" app cache is checked first, then a marker row in er_config_webservice whose username equals
 * UPDATED_FLAG. Only when neither is present does upgrade() run, and the marker row is saved in
 * the same transaction. Any failure rolls back the department updates together with the marker row
 * and rethrows.
 */
package kd.fi.er.business.upgrade;

import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.cache.IAppCache;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.servicehelper.ReimburseAmountServiceHelper;

/**
 * <p>功能说明： 将额度表中未设置所属部门的记录，更新为对应的部门字段值
 *</p>
 */
public class ReimburseAmountDepartmentUpgrade extends AbstractFormPlugin{

	private static final Log log = LogFactory.getLog(ReimburseAmountDepartmentUpgrade.class);
	/**
	 * Stored both as the cache key and as the username of the marker row, so changing it makes the
	 * upgrade run again.
	 */
	public final static String UPDATED_FLAG = "flagForReimburseAmountDepartment201812-BT1230894";

	/**
     * 界面数据绑定后调用，执行一次性的升级逻辑。
     *
     * @param args 事件参数
     */
	@Override
    public void afterBindData(EventObject args) {
		IAppCache emCache = AppCache.get("em");
        // A null result, meaning not cached, falls through to the database check, the same as
        // false.
        Boolean upgraded = emCache.get(UPDATED_FLAG, Boolean.class);
        // 缓存中已有升级标识则不再升级
        if (upgraded != null && upgraded.booleanValue()) {
            return;
        }

        // 执行升级语句
        // 先通过加入tx保证单个提交，出现异常及回滚
        try (TXHandle h = TX.required()) {
            try {
                // 通过查询webservice表判断是否已执行过升级脚本，保证升级脚本只执行一次
                DynamicObject needUpdate = BusinessDataServiceHelper.loadSingle("er_config_webservice", "id,username", new QFilter[]{QFilter.of("username=?",new Object[]{ReimburseAmountDepartmentUpgrade.UPDATED_FLAG})});
                if(needUpdate == null){
                    upgrade();
                    // The marker row carries only the flag in username. It is saved after
                    // upgrade() so that the marker only exists when the updates succeeded.
                    DynamicObject useless = ORM.create().newDynamicObject("er_config_webservice");
	                useless.set("username", ReimburseAmountDepartmentUpgrade.UPDATED_FLAG);
	                Object[] result = BusinessDataServiceHelper.save(useless.getDataEntityType(), new Object[]{useless});
	                log.info("额度表维护的部门字段升级成功, 升级结果为:" + SerializationUtils.toJsonString(result));
                }

                // Set both after a fresh upgrade and when the marker row already existed, so later
                // calls return at the cache check.
                emCache.put(UPDATED_FLAG, true);
            } catch (Throwable e) {
                // Marking rollback undoes the department saves and the marker row together, so the
                // next call retries from scratch.
                h.markRollback();
                log.error(e);
                log.info("额度表维护的部门字段升级失败, 升级结果为:");
                throw e;
            }
        }
    }

    private void upgrade(){
        // Only records with dept equal to 0 are loaded, so records that already have a department
        // are never overwritten.
        DynamicObject[] reimburseAmounts = BusinessDataServiceHelper.load("er_reimburseamount", "id,dept,employee,company", new QFilter[]{QFilter.of("dept=?", new Object[]{0})});
        if(reimburseAmounts!=null && reimburseAmounts.length>0){
            int length = reimburseAmounts.length;
            for(int i=0; i<length; i++){
                DynamicObject reimburseAmount = reimburseAmounts[i];
                // The department id comes from the helper's reading of each record, and the
                // matching bos_org object is fetched through the cache.
                DynamicObject dept = BusinessDataServiceHelper.loadSingleFromCache(ReimburseAmountServiceHelper.getDept(reimburseAmount), "bos_org");
                reimburseAmount.set("dept", dept);
            }
            // All records are saved in one batch. The length check above guarantees that element 0
            // exists for reading the entity type.
            Object[] result = BusinessDataServiceHelper.save(reimburseAmounts[0].getDataEntityType(), reimburseAmounts);
			log.info("部门字段保存成功:" + SerializationUtils.toJsonString(result));
		}
    }

}
