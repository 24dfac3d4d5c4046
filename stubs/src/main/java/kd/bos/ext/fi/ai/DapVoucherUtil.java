// Stand-in for the platform's DapVoucherUtil: looks up the vouchers that the accounting platform built from bills.
package kd.bos.ext.fi.ai;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class DapVoucherUtil {
    /** The stand-in's record of bill to voucher links: entity ai_daptracker (sourcebillid, billtype, voucherid). */
    public static final String TRACKER_ENTITY = "ai_daptracker";

    public static Set<Long> getBuildVch(Collection<Object> billIds, String billType) {
        Set<Long> result = new LinkedHashSet<>();
        if (billIds == null || billIds.isEmpty()) {
            return result;
        }
        List<Long> ids = new ArrayList<>();
        for (Object id : billIds) {
            if (id != null) {
                ids.add(Long.valueOf(String.valueOf(id)));
            }
        }
        QFilter filter = new QFilter("sourcebillid", "in", ids);
        if (billType != null) {
            filter = filter.and(new QFilter("billtype", "=", billType));
        }
        for (DynamicObject row : QueryServiceHelper.query(TRACKER_ENTITY, "voucherid", new QFilter[] {filter})) {
            long vid = row.getLong("voucherid");
            if (vid != 0L) {
                result.add(vid);
            }
        }
        return result;
    }
}
