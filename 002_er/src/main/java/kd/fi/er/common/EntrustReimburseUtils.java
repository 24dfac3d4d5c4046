/*
 * Builds a query filter that adds the bills of consignors to what a trustee can see.
 * getScopeFilter finds the bill type's Chinese name and loads the trustee's enabled entrust
 * settings. It keeps only the settings whose scope lists that name and ORs together one
 * applier-and-date condition for each consignor.
 */
package kd.fi.er.common;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

@Deprecated
public class EntrustReimburseUtils {

	private static final Log logger = LogFactory.getLog(EntrustReimburseUtils.class);

	/**
	 * 已废弃，始终返回空集合
	 * @param applierId 被托管人id
	 * @param billtype 差旅请款单/日常请款单
	 * @return Set<Long> 空集合
	 */
	@Deprecated
	public static Set<Long> addConsignor(Long applierId, String billtype){
		return new HashSet<>();
	}

	/**
	 * 按托管配置生成申请人及申请日期的过滤条件
	 * @param entityId 单据编码
	 * @param userId 用户Id
	 * @return kd.bos.orm.query.QFilter
	 */
	@Deprecated
	public static QFilter getScopeFilter(String entityId, Long userId) {
		logger.info("EntrustReimburseUtils>getScopeFilter>>: entityId: " + entityId + "; userId: " + userId);

		// A null result means that no entrust scope applies. The method also returns null when the
		// bill type is missing or when no setting matches.
		if (entityId == null || userId == null || userId == 0L) {
			return null;
		}
		// 获取单据类型的Name
		QFilter entityFilter = new QFilter("number", QCP.equals, entityId);
		DynamicObject billType = BusinessDataServiceHelper.loadSingleFromCache("er_billtype", "number, name", entityFilter.toArray());
		if (billType == null) {
			return null;
		}
		// Scopes are compared with the zh_CN name, so matching depends on the bill type's Chinese
		// name and not on its number.
		String billTypeStr = billType.getLocaleString("name").getLocaleValue_zh_CN();

		QFilter entrustFilter = new QFilter("trustee", QCP.equals, userId).and(new QFilter("enable", QCP.not_equals, "0"));
		//托管人,托管时间,失效时间,托管范围
		DynamicObject[] entrustConfig = BusinessDataServiceHelper.load("er_entrustreimburse",
				"trustee, consignor, entrustdate, startdate, enddate, rentrustedscope", entrustFilter.toArray());

		QFilter returnFilter = null;
		for (DynamicObject config : entrustConfig) {
			// 获取托管范围
			String scope = config.getString("rentrustedscope");
			// The scope is a semicolon list compared entry by entry, so "A;B" matches the name "B"
			// but "A; B", with a space, does not.
			String[] split = scope.split(";");
			if (!Arrays.asList(split).contains(billTypeStr)) {
				continue;
			}
			DynamicObject consignorDym = config.getDynamicObject("consignor");
			if (consignorDym != null) {
				Long consignor = (Long)consignorDym.getPkValue();
				Date startDate = config.getDate("startdate");
				Date endDate = config.getDate("enddate");
				// startDate <= bizdate <= endDate 申请日期条件
				QFilter timeScope = new QFilter("bizdate", QCP.large_equals, startDate);
				timeScope.and(new QFilter("bizdate", QCP.less_equals, endDate));

				QFilter userScope = new QFilter("applier", QCP.equals, consignor);
				userScope.and(timeScope);

				// For example, settings for consignors 1 and 2 give (applier=1 and
				// start1<=bizdate<=end1) or (applier=2 and start2<=bizdate<=end2), with both dates
				// inclusive.
				if (returnFilter == null) {
					returnFilter = userScope;
				}
				else {
					returnFilter = returnFilter.or(userScope);
				}
			}
		}

		logger.info("EntrustReimburseUtils>getScopeFilter>>>" + returnFilter);
		return returnFilter;
	}

}
