// Stand-in for the platform's GetBizBillInfoImpl: the accounting e-archive's access to a business bill: the tickets
// (invoices) of bills, which each application supplies for its own bill types.
package kd.bos.ext.fi.aef;

import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

public abstract class GetBizBillInfoImpl {

    /** The tickets of each bill (by bill id) of the bill type. */
    public abstract Map<Long, List<JSONObject>> getBizBillTicketList(String billType, Set<Long> billIds);
}
