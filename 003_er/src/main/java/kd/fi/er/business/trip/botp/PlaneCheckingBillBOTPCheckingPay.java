/*
 * Plane variant of the checking-bill push: it adds the ticket status to the queried source fields
 * and treats a REFOUND status as a refund. That status is also what lets setTicketNum in the base
 * class mark travel-standard rows.
 */
package kd.fi.er.business.trip.botp;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;

public class PlaneCheckingBillBOTPCheckingPay extends CheckingBillBOTPCheckingPay {
    private static final String REFOUND = "REFOUND";

    /**
     * 增加引入源单的机票订单状态
     */
    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
        super.afterBuildQueryParemeter(e);
        // Needed by isRefound below and by setTicketNum, which reads ticketstatus for plane
        // checking bills.
        e.addSrcField("ticketstatus");
    }

    /**
     * 源单是否为退票
     */
    @Override
    protected boolean isRefound(Map<String, DynamicProperty> propMap, DynamicObject sourceBill) {
        String ticketstatus = (String) propMap.get("ticketstatus").getValue(sourceBill);
        // The comparison ignores case, and a null status gives false, so such rows keep their
        // source tax rate and tax.
        return REFOUND.equalsIgnoreCase(ticketstatus); // 机票状态 REFOUND 为退票
    }
}
