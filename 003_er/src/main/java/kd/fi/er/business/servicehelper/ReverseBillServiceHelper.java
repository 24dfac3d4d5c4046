/*
 * Finds a row in an entry collection by primary key, scanning in order and returning the first row
 * whose key equals the given id.
 */
package kd.fi.er.business.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.fi.er.business.utils.ErCommonUtils;

/**
 * 冲销（反向）单据的公共方法
 */
public class ReverseBillServiceHelper {

    private ReverseBillServiceHelper() {
    }

    /**
     * 按主键取分录行，没有时为空
     */
    public static DynamicObject getEntryById(DynamicObjectCollection entries, Long entryId) {
        // A null collection or id returns null; no matching row also returns null.
        if (entries == null || entryId == null) {
            return null;
        }
        for (DynamicObject entry : entries) {
            if (entryId.equals(ErCommonUtils.getPk(entry))) {
                return entry;
            }
        }
        return null;
    }
}
