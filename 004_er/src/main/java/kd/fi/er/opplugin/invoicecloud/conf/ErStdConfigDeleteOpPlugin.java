/*
 * Before config records are deleted, removes each record's key from the er_stdconfig cache region,
 * keeping the cache in step with the deletions.
 */
package kd.fi.er.opplugin.invoicecloud.conf;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.fi.er.business.invoicecloud.cache.model.ErCacheUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 删除本地配置项
 */
public class ErStdConfigDeleteOpPlugin extends AbstractOperationServicePlugIn {

	private static final String REGION = "er_stdconfig";

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// Only key is loaded, since it is the one field read before the transaction.
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("key"); //配置项
	}

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		DynamicObject[] dataEntities = e.getDataEntities();

		for (DynamicObject dataEntity : dataEntities) {
			// A null or blank key is turned into "", the same form the save plugin uses when it
			// caches, so both plugins address the same cache entry.
			String key = StringUtils.defaultIfBlank(dataEntity.getString("key"), "");
			ErCacheUtils.remove(REGION, key);
		}
	}
}
