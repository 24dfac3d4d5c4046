/*
 * Before config records are saved, mirrors each key/value pair into the er_stdconfig cache region.
 * For an existing record, it first reads the stored key from the database by id and evicts that
 * entry, so a renamed key does not leave its old entry cached. The new key is then put with its
 * value, with blank keys and values stored as "".
 */
package kd.fi.er.opplugin.invoicecloud.conf;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.invoicecloud.cache.model.ErCacheUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 保存本地配置项
 */
public class ErStdConfigSaveOpPlugin extends AbstractOperationServicePlugIn {

    /**
     * Must match the region used by the delete plugin so that both maintain the same cache
     * entries.
     */
    private static final String REGION = "er_stdconfig";

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();

        for (DynamicObject dataEntity : dataEntities) {
            String key = dataEntity.getString("key");
            String value = dataEntity.getString("value");
            // 如果key或者value为空，需要将空值变成""
            key = StringUtils.defaultIfBlank(key, "");
            value = StringUtils.defaultIfBlank(value, "");

            // A null or zero primary key marks a new record, which has no earlier key to evict.
            Long id = (Long) dataEntity.getPkValue();
            if (id == null || id.longValue() == 0) {
                // 新增数据无需处理
            } else {
                // 更新数据需要处理
                // 1, 用ID去数据库查询老数据的key
                QFilter idQFilter = new QFilter("id", "=", id);
                // Queries the database rather than the entity, because the entity already holds
                // the edited key.
                DynamicObject oldDO = QueryServiceHelper.queryOne("er_stdconfig", "id, key, value",
                        new QFilter[] { idQFilter });
                if (oldDO != null) {
                    // If no stored row is found, nothing is evicted; a blank stored key is
                    // normalised the same way as the new one.
                    String oldKey = StringUtils.defaultIfBlank(oldDO.getString("key"), "");
                    // 2, 清除老的key
                    ErCacheUtils.remove(REGION, oldKey);
                }
            }

            // 更新本地缓存
            ErCacheUtils.put(REGION, key, value);
        }
    }
}
