/*
 * Collects the primary keys of a bill's entryentity rows whose serviceitem equals the SERVICE
 * value.
 */
package kd.fi.er.business.invoicecloud.util;

import com.google.common.collect.Sets;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.fi.er.business.servicehelper.invoice.Serviceitem;

/**
 *  报销支付的发票属性
 *
 */
public class InvoiceOfCheckingPayBillUtils {

    /**
     * 获得服务类型明细的ID
     * @param dataEntity
     */
    public static Set<Long> getItem4Invoice (DynamicObject dataEntity) {
        // A set, so duplicate keys collapse; if no row matches, the result is an empty set, not
        // null.
        Set<Long> itemIds = Sets.newHashSet();
        DynamicObjectCollection entrys = dataEntity.getDynamicObjectCollection("entryentity");
        for(DynamicObject item : entrys) {
            String serviceitem = item.getString("serviceitem");
            if (StringUtils.equals(Serviceitem.SERVICE.getValue(), serviceitem)) {
                // The key is cast to Long, so matching rows must carry Long primary keys.
                itemIds.add((Long)item.getPkValue());
            }
        }
        return itemIds;
    }
}
