/*
 * Fetches a configuration map from the "er" application cache under CACHE_KEY, calling the
 * supplier only on a cache miss and storing its result. It then rejects the map when it is still
 * null or when its "isp" entry differs from the requested isp.
 */
package kd.fi.er.business.invoicecloud;

import java.util.Map;
import java.util.function.Supplier;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.cache.AppCache;
import kd.bos.exception.KDBizException;

public class InvoiceCloudConfig {

	public static final String CACHE_KEY = "er.invoicecloud";

	public static Map<String, String> getConfig(String isp, Supplier<Map> supplierOfNoCache) {
		Map config = AppCache.get("er").get(CACHE_KEY, Map.class);
		if (config == null) {
			config = supplierOfNoCache.get();
			AppCache.get("er").put(CACHE_KEY, config);
		}
		if (config == null) {
			throw new KDBizException(ResManager.loadKDString("发票云的配置信息尚未建立或未启用，请检查！",
				"InvoiceCloudConfig_0", "fi-er-business"));
		}
		// isp is dereferenced here first, so a null isp raises a NullPointerException rather than
		// the business exception.
		if (!isp.equals(config.get("isp"))) {
			// 解析时保存的isp与发票云参数配置中的isp对应关系是一致的
			throw new KDBizException(ResManager.loadKDString("发票云的配置信息所属的服务商与解析程序对应的服务商不一致，请检查！",
				"InvoiceCloudConfig_1", "fi-er-business"));
		}
		return config;
	}
}
