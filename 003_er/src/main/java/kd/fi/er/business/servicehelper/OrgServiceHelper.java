/*
 * Resolves organization relationships from bos_org data. It finds the company an org belongs to by
 * walking its superiors, lists the non-company orgs below a root, and checks an org structure
 * entry or the accounting flag. Company detection rests on the pattern types in companyPatterns.
 * The sub-org walk instead filters on the ids of patterns whose type is 3, taken from
 * getNotCompanyOrgPattern. Lookups go through the cache-reading BusinessDataServiceHelper methods.
 */
package kd.fi.er.business.servicehelper;

import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 组织服务
 */
public class OrgServiceHelper {
	/**
	 * 可以作为公司的组织类型
	 */
	private static final Set<String> companyPatterns = new HashSet<>(2);
	
	static {
		// An org counts as a company when its pattern's patterntype is one of these two values;
		// isCompany reads only this set.
		companyPatterns.add("1");
		companyPatterns.add("2");
	}

	/**
	 * 根据组织id查找所属公司
	 * 
	 * @param orgId
	 *            组织id
	 * @return 所属公司(不存在时为null)
	 */
	public static DynamicObject getCompanyBy(long orgId) {
		// The org itself is tested first, so an org that is already a company is returned as is.
		DynamicObject orgDO = BusinessDataServiceHelper.loadSingleFromCache(orgId, "bos_org");
		// 检查自己
		if (isCompany(orgDO)) {
			return orgDO;
		}

		// 检查上级
		List<Long> allSuperiorIds = OrgUnitServiceHelper.getAllSuperiorOrgs("01", orgId);
		// Superiors are taken from tree type 01; with none listed there is no company to find.
		if (allSuperiorIds == null || allSuperiorIds.isEmpty()) {
			return null;
		}

		// All superiors are loaded in one cache call and looked up by id below.
		Map<Object, DynamicObject> allSuperOrgDOs = BusinessDataServiceHelper.loadFromCache(
				allSuperiorIds.toArray(new Long[allSuperiorIds.size()]), "bos_org");
		// 检查上级中是否存在 公司，从上级开始查
		for (int i = allSuperiorIds.size() - 1; i >= 0; i--) {
			// The list is walked from its last element back to its first, and the first company
			// found is returned.
			DynamicObject superOrgDO = allSuperOrgDOs.get(allSuperiorIds.get(i));
			if (isCompany(superOrgDO)) {
				return superOrgDO;
			}
		}

		// null when neither the org nor any listed superior has a company pattern.
		return null;
	}
	
	public static boolean isCompany(DynamicObject orgDO){
		DynamicObject patternDO = orgDO.getDynamicObject("orgpattern");
		String patternType = patternDO.getString("patterntype");
		return companyPatterns.contains(patternType);
	}
	
    /**
     * 根据orgid获取所有子部门(不含公司)，包括底层子部门
     *
     * @param orgId 组织ID
     */
    public static List<Long> getAllSubOrgWithoutCompany(Long orgId) {
        List<Long> notCompanyOrgPattern = getNotCompanyOrgPattern();
        return getAllSubOrgWithoutCompany(orgId, notCompanyOrgPattern);
    }


    /**
     * 根据orgid获取所有子部门(不含公司)，包括底层子部门
     *
     * @param rootOrgId 组织ID
     */
    private static List<Long> getAllSubOrgWithoutCompany(Long rootOrgId, List<Long> notCompanyOrgPattern) {
        // Depth-first: each direct non-company child is added, followed at once by all of its own
        // descendants, so each branch stays together. A company child is dropped along with
        // everything beneath it, since the walk never descends into it.
        List<Long> levelNoCompanySubOrg = getLevel1SubOrgWithoutCompany(rootOrgId, notCompanyOrgPattern);

        List<Long> list = new LinkedList<>();
        for (Long org : levelNoCompanySubOrg) {
            list.add(org);

            list.addAll(getAllSubOrgWithoutCompany(org, notCompanyOrgPattern));
        }
        return list;
    }

    /**
     * 获取1级子部门(不含公司)
     *
     * @param orgId 组织ID
     */
    private static List<Long> getLevel1SubOrgWithoutCompany(Long orgId, List<Long> notCompanyOrgPattern) {
        // Children are read from the default view whose tree type is 01, limited to entries whose
        // parent is orgId.
        QFilter viewFilter = new QFilter("view.isdefault", QCP.equals, Boolean.TRUE);
        viewFilter.and(new QFilter("view.treetype", QCP.equals, "01"));
        // 父级为orgId
        QFilter parentQFilter = QFilter.of("parent.id=?", orgId);

        Map<Object, DynamicObject> orgStructureMap = BusinessDataServiceHelper.loadFromCache(
                "bos_org_structure", "id, org", new QFilter[]{viewFilter, parentQFilter});
        if (orgStructureMap.isEmpty()) {
            return Collections.emptyList();
        }
        // Structure rows without an org are skipped.
        List<Long> orgIds = orgStructureMap.values().stream()
                .map(entity -> entity.getDynamicObject("org"))
                .filter(orgDO -> orgDO != null)
                .map(orgDO -> (Long) orgDO.getPkValue())
                .collect(Collectors.toList());

        QFilter orgIdQFilter = new QFilter("id", QCP.in, orgIds);
        // 过滤掉公司类型
        QFilter orgPatternQFilter = new QFilter("orgpattern.id", QCP.in, notCompanyOrgPattern);
        // A second query keeps only the child orgs whose pattern id is in notCompanyOrgPattern,
        // which removes company-type children.
        Map<Object, DynamicObject> orgDOs = BusinessDataServiceHelper.loadFromCache("bos_org", "id",
                new QFilter[]{orgIdQFilter, orgPatternQFilter});
        if (orgDOs.isEmpty()) {
            return Collections.emptyList();
        }
        return orgDOs.values().stream().map(entity -> (Long) entity.getPkValue()).collect(Collectors.toList());
    }

    /**
     * 获取非公司法人类型
     */
    public static List<Long> getNotCompanyOrgPattern() {
        // Collects the ids of every org pattern with patterntype 3; these are the types treated
        // here as non-company.
        Map<Object, DynamicObject> patternMap = BusinessDataServiceHelper
                .loadFromCache("bos_org_pattern", "id",
                        new QFilter[]{
                                QFilter.of("patterntype=?", "3")
                        });
        if (patternMap.isEmpty()) {
            return Collections.emptyList();
        }
        return patternMap.values().stream().map(entity -> (Long) entity.getPkValue()).collect(Collectors.toList());
    }

    public static DynamicObject getBosOrgStructureDO(Long orgId, Long viewId){
        // Matches a structure row for the given org in the given view that is enabled, not frozen
        // and in status C.
        QFilter qFilter = QFilter.of("enable = '1' and isfreeze = ? and status = 'C' and org.id = ? and view.id = ?", false,
                orgId, viewId);
        return BusinessDataServiceHelper.loadSingleFromCache("bos_org_structure", new QFilter[]{qFilter});
    }
    
    /**
     * 是否为核算组织
     * 
     * @param orgNumber 组织编码
     * 
     * @return 是否正确的财务核算组织
     * 
     * */
    public static boolean isAccountingOrg(String orgNumber) {
        // An org is an accounting org only if an org with this number also has fisaccounting set
        // to 1; no match returns false.
        QFilter qFilter = new QFilter("number", "=", orgNumber).and("fisaccounting", "=", "1");
        DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache("bos_org", "id",
                new QFilter[]{qFilter});
        if (!Objects.isNull(org)) {
            return true;
        }
        return false;
    }
    
}
