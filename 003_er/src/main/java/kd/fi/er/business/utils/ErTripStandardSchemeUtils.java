/*
 * Lists the trip standard schemes available to an organisation: those its base-data filter admits
 * or whose ctrlstrategy is "5", kept to rows with status "C" and enable "1".
 */
package kd.fi.er.business.utils;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;

public class ErTripStandardSchemeUtils {
    public static List<DynamicObject> getTripStandardSchemeByOrgId(Long orgId) {
        IErDao tripStandardSchemeDao = ErDaoFactory.getInstance("er_tripstandardscheme");
        QFilter assignSchemeFilter = BaseDataServiceHelper.getBaseDataFilter("er_tripstandardscheme", orgId);

        QFilter sharedSchemeFilter = new QFilter("ctrlstrategy", "=", "5");

        QFilter enabledAndAuditedFilter = new QFilter("status", "=", "C").and("enable", "=", "1");

        // Arrays.asList wraps the DAO's array in a fixed-size list, so add or remove on the result
        // throws UnsupportedOperationException.
        List<DynamicObject> schemes = Arrays.asList(
                tripStandardSchemeDao.query(
                        assignSchemeFilter.or(sharedSchemeFilter).and(enabledAndAuditedFilter)));

        return schemes;
    }
}
