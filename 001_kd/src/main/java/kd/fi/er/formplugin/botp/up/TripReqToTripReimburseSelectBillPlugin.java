/*
 * Fills mobile display fields on write-off application rows from the trip request bills they write
 * off. setMobShowData pairs rows with bill numbers by position and queries all the bills once by
 * number. It then writes a route text and a date range text onto each matched row.
 */
package kd.fi.er.formplugin.botp.up;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 出差申请单下推差旅报销单的选单插件
 */
public class TripReqToTripReimburseSelectBillPlugin extends AbstractFormPlugin {

    /**
     * 移动端显示：核销申请行上显示所核销出差申请单的行程（出发地-目的地，applytripinfo）和出差期间（applytripdate）
     *
     * @param writeOffApplyEntity 核销申请分录
     * @param billNumbers         分录行对应的出差申请单编号
     */
    public static void setMobShowData(DynamicObjectCollection writeOffApplyEntity, List<String> billNumbers) {
        // Null or empty input leaves the rows untouched.
        if (writeOffApplyEntity == null || billNumbers == null || billNumbers.isEmpty()) {
            return;
        }
        // Duplicate bill numbers collapse to one map entry, and each row still finds its bill.
        Map<String, DynamicObject> tripReqBills = new HashMap<>(billNumbers.size());
        for (DynamicObject bill : QueryServiceHelper.query("er_tripreqbill", "billno, rfrom, rto, rstartdate, renddate",
                new QFilter[]{new QFilter("billno", "in", billNumbers)})) {
            tripReqBills.put(bill.getString("billno"), bill);
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // The loop stops at the shorter of the two lists, so surplus rows or numbers are ignored.
        for (int i = 0; i < writeOffApplyEntity.size() && i < billNumbers.size(); i++) {
            DynamicObject bill = tripReqBills.get(billNumbers.get(i));
            // A row whose number matched no queried bill keeps its values.
            if (bill == null) {
                continue;
            }
            DynamicObject row = writeOffApplyEntity.get(i);
            // Example: rfrom A and rto B give "A-B"; a null place prints as "null".
            row.set("applytripinfo", String.format("%s-%s", bill.getString("rfrom"), bill.getString("rto")));
            // The period is written only when both dates are set, as start~end in yyyy-MM-dd.
            if (bill.getDate("rstartdate") != null && bill.getDate("renddate") != null) {
                row.set("applytripdate", String.format("%s~%s", dateFormat.format(bill.getDate("rstartdate")),
                        dateFormat.format(bill.getDate("renddate"))));
            }
        }
    }
}
