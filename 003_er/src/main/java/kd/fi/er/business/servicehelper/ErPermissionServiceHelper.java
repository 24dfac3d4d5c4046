/*
 * Turns the current user's permission result for an app, entity and permission item into lists of
 * organization or company ids. Every public method goes through getOrgResultWithPerm. That method
 * resolves the app id from its number and asks the permission service for an all-organization flag
 * and an explicit organization list. The public methods differ in how they handle the flag. They
 * expand it to every enabled organization, to every organization of two pattern types, or to an
 * empty list.
 */
package kd.fi.er.business.servicehelper;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.er.business.utils.ReimburseControlUtils;

/**
 * 权限服务类
 */
public class ErPermissionServiceHelper {

	private static final Log logger = LogFactory.getLog(ReimburseControlUtils.class);
	private static final String ALGO = ErPermissionServiceHelper.class.getName();

	/**
	 * Delegates with a fixed permission item id.
	 */
	public static List<Long> getOrgListWithQueryPerm(String appNum, String entityId) {
		return getOrgListWithPerm(appNum, entityId, "47150e89000000ac");
	}

	/**
	 * 获取当前用户在此实体下具有权限项的组织，若用户有全部组织权限则取所有可用组织
	 *
	 * @param appNum     应用编码
	 * @param entityId   实体编码
	 * @param permItemId 权限项id
	 * @return 组织id的列表
	 */
	public static List<Long> getOrgListWithPerm(String appNum, String entityId, String permItemId) {
		HasPermOrgResult orgsResult = getOrgResultWithPerm(appNum, entityId, permItemId);
		// 判断当前用户是否具有“全部组织权限”
		if (orgsResult.hasAllOrgPerm()) {
			QFilter filter = new QFilter("enable", "=", "1");
			List<Long> result = new ArrayList<>();
			try (DataSet ds = QueryServiceHelper.queryDataSet(ALGO, "bos_org", "id", new QFilter[] { filter }, null)) {
				for (Row row : ds) {
					result.add(row.getLong("id"));
				}
			}
			return result;
		}
		return orgsResult.getHasPermOrgs();
	}

	/**
	 * 获取当前用户有查询权限的公司list
	 *
	 * @param appNum   应用编码
	 * @param entityId 实体编码
	 * @return 公司id的列表
	 */
	public static List<Long> getCompanyListWithQueryPerm(String appNum, String entityId) {
		return getCompanyListWithPerm(appNum, entityId, "47150e89000000ac");
	}

	/**
	 * 获取当前用户有指定权限的公司list
	 *
	 * @param appNum     应用编码
	 * @param entityId   实体编码
	 * @param permItemId 权限项id
	 * @return 公司id的列表
	 */
	public static List<Long> getCompanyListWithPerm(String appNum, String entityId, String permItemId) {
		QFilter orgFilter = null;
		List<Long> companyIds = Lists.newArrayList();

		// 拿用户有权限的组织
		HasPermOrgResult orgsResult = getOrgResultWithPerm(appNum, entityId, permItemId);
		boolean isHasAllOrgPerm = orgsResult.hasAllOrgPerm();
		// 只有不具有全部组织权限才需要取具有权限的组织
		if (!isHasAllOrgPerm) {
			List<Long> orgsList = orgsResult.getHasPermOrgs();
			if (orgsList.isEmpty()) {
				logger.warn("当前用户对" + entityId + "有查询权限的公司为空");
				return companyIds;
			}
			// Without the flag, orgFilter narrows the query to permitted ids; with the flag,
			// orgFilter stays null and no id restriction is built.
			orgFilter = new QFilter("id", "in", orgsList);
		}
		// 按组织形态从有权限的组织中取公司
		DynamicObject[] companyDOs = BusinessDataServiceHelper.load("bos_org", "fid", new QFilter[] { getCompanyFilter(),orgFilter });
		// A null or empty load result falls through to the initial empty list, so callers always
		// receive a list.
		if (companyDOs != null && companyDOs.length > 0) {
			companyIds = Arrays.stream(companyDOs).map(company -> (Long) company.getPkValue())
					.collect(Collectors.toList());
			logger.info("当前用户对" + entityId + "有查询权限的公司为:" + SerializationUtils.toJsonString(companyDOs));
			return companyIds;
		} else {
			logger.warn("当前用户对" + entityId + "有查询权限的公司为空");
			return companyIds;
		}
	}

	/**
	 * 获取当前用户在此实体下具有权限项的组织，若用户有全部组织权限则返回空列表
	 *
	 * @param appNum     应用编码
	 * @param entityId   实体编码
	 * @param permItemId 权限项id
	 * @return 组织id的列表
	 */
	public static List<Long> getCompanyListByPerm(String appNum, String entityId, String permItemId) {
		HasPermOrgResult orgsResult = getOrgResultWithPerm(appNum, entityId, permItemId);
		// 判断当前用户是否具有“全部组织权限”
		boolean isHasAllOrgPerm = orgsResult.hasAllOrgPerm();
		// With the all-organization flag this returns an empty list, so an empty result can mean
		// either all organizations or none.
		if (!isHasAllOrgPerm) {
			return orgsResult.getHasPermOrgs();
		}
		return new ArrayList<>(0);
	}

	/**
	 * 获取一个操作在当前用户下具有权限项的组织集合
	 */
	private static HasPermOrgResult getOrgResultWithPerm(String appNum, String entityId, String permItemId) {
		// The app is looked up by number in the metadata cache to get the id the permission
		// service takes.
		String appId = AppMetadataCache.getAppInfo(appNum).getAppId();
		Long userId = CommonServiceHelper.getCurrentUserID();
		// 判断当前用户是否具有“全部组织权限”，如果没有则取具有权限的组织
		HasPermOrgResult orgsResult = PermissionServiceHelper.getAllPermOrgs(userId, appId, entityId, permItemId);
		logger.info(String.format("当前用户:%s,对应用:%s,实体:%s,权限项id:%s,是否具有全部组织权限:%s,具有权限的组织为:%s", userId, appNum,
				entityId, permItemId, orgsResult.hasAllOrgPerm(),
				SerializationUtils.toJsonString(orgsResult.getHasPermOrgs())));
		return orgsResult;
	}

	private static QFilter getCompanyFilter() {
		// Keeps organizations whose pattern type is "1" or "2"; getCompanyListWithPerm combines it
		// with the permission filter.
		QFilter patterntypeFilter = new QFilter("orgpattern.patterntype", "in", new String[] { "1", "2" });
		return patterntypeFilter;
	}
}
