// Stand-in for the platform's OrgUnitServiceHelper: the organisation units and their tree.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;

/**
 * The tree is read from the store's "bos_org_structure" rows (org, parent, view); a view is named
 * by its tree type or number ("01" is the administrative view), or by its id. An organisation is a
 * company when its "orgpattern.patterntype" is 1 or 2. The root is the organisation without a parent.
 */
public class OrgUnitServiceHelper {

    private static final String ADMIN_VIEW = "01";

    /** org id -> parent org id, for one view. */
    private static Map<Long, Long> parents(String viewType) {
        Map<Long, Long> parents = new HashMap<>();
        for (DynamicObject row : MemoryStore.get().load("bos_org_structure", new QFilter[0])) {
            DynamicObject view = row.getDynamicObject("view");
            if (view != null && !viewType.equals(view.getString("treetype")) && !viewType.equals(view.getString("number"))
                    && !viewType.equals(String.valueOf(view.getPkValue()))) {
                continue;
            }
            Long org = toLong(row.get("org"));
            if (org != null) {
                parents.put(org, toLong(row.get("parent")));
            }
        }
        return parents;
    }

    private static Long toLong(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Number) {
            long v = ((Number) value).longValue();
            return v == 0L ? null : v;
        }
        if (value instanceof String && !((String) value).isEmpty()) {
            return Long.valueOf((String) value);
        }
        return null;
    }

    private static String viewOf(Long viewId) {
        DynamicObject view = viewId == null ? null : MemoryStore.get().find("bos_org_viewschema", viewId);
        if (view != null && view.getString("treetype") != null) {
            return view.getString("treetype");
        }
        // The administrative view is the platform's view 1.
        return viewId != null && viewId == 1L ? ADMIN_VIEW : String.valueOf(viewId);
    }

    /** The superiors of an organisation, from the root down to its parent. */
    public static List<Long> getAllSuperiorOrgs(String viewType, long orgId) {
        Map<Long, Long> parents = parents(viewType);
        List<Long> chain = new ArrayList<>();
        Long parent = parents.get(orgId);
        Set<Long> seen = new LinkedHashSet<>();
        while (parent != null && seen.add(parent)) {
            chain.add(0, parent);
            parent = parents.get(parent);
        }
        return chain;
    }

    /** The direct superior of an organisation (empty for the root). */
    public static List<Long> getSuperiorOrgs(String viewType, long orgId) {
        List<Long> result = new ArrayList<>();
        Long parent = parents(viewType).get(orgId);
        if (parent != null) {
            result.add(parent);
        }
        return result;
    }

    public static List<Long> getAllSubordinateOrgs(String viewType, List<Long> orgIds, boolean includeSelf) {
        return subordinates(parents(viewType), orgIds, includeSelf, Integer.MAX_VALUE);
    }

    public static List<Long> getAllSubordinateOrgs(String viewType, Long orgId, boolean includeSelf) {
        List<Long> orgIds = new ArrayList<>();
        orgIds.add(orgId);
        return getAllSubordinateOrgs(viewType, orgIds, includeSelf);
    }

    public static List<Long> getAllSubordinateOrgs(Long viewId, List<Long> orgIds, boolean includeSelf) {
        return getAllSubordinateOrgs(viewOf(viewId), orgIds, includeSelf);
    }

    /** The subordinates down to the given number of levels in the administrative view. */
    public static List<Long> getSubOrgLimitLevel(List<Long> orgIds, int level, boolean includeSelf) {
        return subordinates(parents(ADMIN_VIEW), orgIds, includeSelf, level);
    }

    private static List<Long> subordinates(Map<Long, Long> parents, List<Long> orgIds, boolean includeSelf, int levels) {
        Set<Long> result = new LinkedHashSet<>();
        if (includeSelf) {
            result.addAll(orgIds);
        }
        List<Long> current = new ArrayList<>(orgIds);
        for (int level = 0; level < levels && !current.isEmpty(); level++) {
            List<Long> next = new ArrayList<>();
            for (Map.Entry<Long, Long> e : parents.entrySet()) {
                if (e.getValue() != null && current.contains(e.getValue()) && result.add(e.getKey())) {
                    next.add(e.getKey());
                }
            }
            current = next;
        }
        return new ArrayList<>(result);
    }

    /** The administrative organisations related to the given ones: their superiors (and themselves). */
    public static List<Long> getAdminOrgRelation(List<Long> orgIds, boolean includeSelf) {
        Set<Long> result = new LinkedHashSet<>();
        for (Long orgId : orgIds) {
            if (orgId == null) {
                continue;
            }
            if (includeSelf) {
                result.add(orgId);
            }
            result.addAll(getAllSuperiorOrgs(ADMIN_VIEW, orgId));
        }
        return new ArrayList<>(result);
    }

    /** The root of the administrative view (the organisation without a parent), 0 when there is none. */
    public static long getRootOrgId() {
        for (Map.Entry<Long, Long> e : parents(ADMIN_VIEW).entrySet()) {
            if (e.getValue() == null) {
                return e.getKey();
            }
        }
        return 0L;
    }

    /**
     * The company the organisation belongs to (itself or its nearest superior company), as a map with
     * id, number and name; null when there is none.
     */
    public static Map<String, Object> getCompanyfromOrg(Object orgId) {
        Long id = toLong(orgId);
        if (id == null) {
            return null;
        }
        List<Long> candidates = new ArrayList<>();
        candidates.add(id);
        List<Long> superiors = getAllSuperiorOrgs(ADMIN_VIEW, id);
        for (int i = superiors.size() - 1; i >= 0; i--) {
            candidates.add(superiors.get(i));
        }
        for (Long candidate : candidates) {
            DynamicObject org = MemoryStore.get().find("bos_org", candidate);
            if (org == null) {
                continue;
            }
            DynamicObject pattern = org.getDynamicObject("orgpattern");
            String type = pattern == null ? null : pattern.getString("patterntype");
            if ("1".equals(type) || "2".equals(type)) {
                Map<String, Object> company = new HashMap<>();
                company.put("id", org.getPkValue());
                company.put("number", org.getString("number"));
                Object name = org.get("name");
                company.put("name", name == null ? null : name.toString());
                return company;
            }
        }
        return null;
    }
}
