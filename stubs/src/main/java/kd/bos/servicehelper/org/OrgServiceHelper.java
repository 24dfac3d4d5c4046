// Stand-in for the platform's OrgServiceHelper: organisation helpers; the tree is that of OrgUnitServiceHelper.
package kd.bos.servicehelper.org;

import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class OrgServiceHelper {

    public static List<Long> getAllSubordinateOrgs(String viewType, List<Long> orgIds, boolean includeSelf) {
        return OrgUnitServiceHelper.getAllSubordinateOrgs(viewType, orgIds, includeSelf);
    }

    /**
     * The organisation that works for orgId in another function (e.g. the bankroll organisation, view type "08", of a
     * company, "01"), from the organisations' function relations (bos_org_biz_relation); 0 when there is none.
     */
    public static Long getToOrg(String fromViewType, String toViewType, Long orgId, Long billTypeId) {
        QFilter filter = new QFilter("fromorg", "=", orgId);
        filter.and(new QFilter("fromviewtype", "=", fromViewType));
        filter.and(new QFilter("toviewtype", "=", toViewType));
        DynamicObject relation = QueryServiceHelper.queryOne("bos_org_biz_relation", "toorg", new QFilter[]{filter});
        return relation == null ? 0L : relation.getLong("toorg");
    }
}
