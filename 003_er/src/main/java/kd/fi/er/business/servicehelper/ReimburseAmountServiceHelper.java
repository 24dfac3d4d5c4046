/*
 * Chooses which department to attribute a document to, based on its employee and company. It
 * reloads the employee's user record, splits the department entries into primary and part-time,
 * and checks them against the company plus all of its sub-organizations. The first primary
 * department in range wins, then the first part-time one, and otherwise the company itself.
 */
package kd.fi.er.business.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.curator.shaded.com.google.common.collect.Sets;

public class ReimburseAmountServiceHelper{
	
	private static final Log log = LogFactory.getLog(ReimburseAmountServiceHelper.class);
	
	public static Long getDept(DynamicObject dataEntity){
		DynamicObject userDO = dataEntity.getDynamicObject("employee");
		DynamicObject companyDO = dataEntity.getDynamicObject("company");
		// Both employee and company must be set on the entity; a null in either causes a
		// NullPointerException here or below.
		userDO = BusinessDataServiceHelper.loadSingleFromCache(userDO.getPkValue(),"bos_user");
		log.info("需要升级的用户信息为: "+ SerializationUtils.toJsonString(userDO));
		// Both keys are seeded so the get calls below never return null, even when the user has no
		// department entries.
		Map<Boolean, List<DynamicObject>> groupByIsPartJob = new HashMap<>(2);
		groupByIsPartJob.put(true,new ArrayList<>());
		groupByIsPartJob.put(false,new ArrayList<>());
		userDO.getDynamicObjectCollection("entryentity").forEach(entry->{
			boolean isPartJob = entry.getBoolean("ispartjob");
			groupByIsPartJob.get(isPartJob).add(entry.getDynamicObject("dpt"));
		});
		log.info("非兼职部门是:"+SerializationUtils.toJsonString(groupByIsPartJob.get(false)));
		log.info("兼职部门是:"+SerializationUtils.toJsonString(groupByIsPartJob.get(true)));
		Long companyId = (Long) companyDO.getPkValue();
		List<Long> allSubOrgWithoutCompany = OrgServiceHelper.getAllSubOrgWithoutCompany(companyId);
		allSubOrgWithoutCompany.add(companyId);
		// The company id is added to its sub-organizations so that a department equal to the
		// company also counts as in range. Example: a primary department outside this set and a
		// part-time department inside it means the part-time department is returned.
		HashSet<Long> deptIds = Sets.newHashSet(allSubOrgWithoutCompany);
		// 先取非兼职部门，再取兼职部门，都不在公司范围内时返回公司
		for (DynamicObject org : groupByIsPartJob.get(false)){
			if (deptIds.contains(org.getPkValue())){
				return (Long) org.getPkValue();
			}
		}
		for (DynamicObject org : groupByIsPartJob.get(true)){
			if(deptIds.contains(org.getPkValue())){
				return (Long) org.getPkValue();
			}
		}
		// Reached when no department of the user belongs to the company tree, including when the
		// user has no department entries.
		return companyId;
	}
}
