package kd.fi.er.formplugin.pool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;
import kd.bos.launcher.Launcher;
import kd.fi.er.formplugin.pool.botp.ExpensePoolConvertTrip;

/**
 * Records of the expense pool read for a trip reimbursement (the card style): stays in one city chain into one trip
 * group while each check-in follows the last check-out within a day; the other records join the group of their date,
 * and each group becomes a trip row of the reimbursement.
 */
class ExpensePoolConvertTripTest {

    /**
     * These are every field the rows below set, handed to the event as the source data's
     * properties.
     */
    private static final String[] FIELDS = {"expenseitem.attribute", "formgroup", "expenseitem", "startdate", "tripfrom",
        "tripto", "tripcheckindate", "tripdeparturedate", "tripcityfield.name", "happendate", "formid", "currency"};

    /**
     * A null in or out date leaves the stay dates empty, as for a record that is not a stay.
     * formgroup starts at 0 and is filled by the plugin.
     */
    private static DynamicObject row(long id, String formid, String attribute, String in, String out, String happen) {
        DynamicObject row = new DynamicObject(new DynamicObjectType("er_expense_recordbill"));
        row.set("id", id);
        row.set("formid", formid);
        row.set("expenseitem.attribute", attribute);
        row.set("expenseitem", 61L);
        row.set("formgroup", 0L);
        row.set("currency", 1L);
        row.set("tripcityfield.name", "北京");
        row.set("tripcheckindate", in == null ? null : Timestamp.valueOf(in + " 00:00:00"));
        row.set("tripdeparturedate", out == null ? null : Timestamp.valueOf(out + " 00:00:00"));
        row.set("happendate", Timestamp.valueOf(happen + " 00:00:00"));
        return row;
    }

    @Test
    void staysMoreThanADayApartStartANewTripGroup() throws Throwable {
        Launcher.load("src/test/resources/pool/trip-rows.json");
        List<DynamicObject> rows = new ArrayList<>(Arrays.asList(
                row(1, "er_trip_recordbill", "5", "2024-05-01", "2024-05-03", "2024-05-01"),
                row(2, "er_trip_recordbill", "5", "2024-05-03", "2024-05-05", "2024-05-03"),
                row(3, "er_trip_recordbill", "5", "2024-05-10", "2024-05-12", "2024-05-10"),
                row(4, "er_expense_recordbill", null, null, null, "2024-05-11")));
        Map<String, DynamicProperty> fields = new LinkedHashMap<>();
        for (String f : FIELDS) {
            fields.put(f, new DynamicProperty(f, Object.class, null));
        }
        // The plugin writes the group into the same row objects, so the rows are read only after
        // this call.
        new ExpensePoolConvertTrip().afterGetSourceData(new AfterGetSourceDataEventArgs(rows, fields));
        // the second stay follows the first at once; the third starts five days after the second ends
        assertEquals(1, rows.get(0).get("formgroup"));
        // Row 2 checks in on 05-03, the very day row 1 checks out, which is within a day.
        assertEquals(1, rows.get(1).get("formgroup"));
        // A group's number here is the id of the row that opens it: 1 for rows 1 and 2, and 3 for
        // row 3.
        assertEquals(3, rows.get(2).get("formgroup"));
        // the record of the 11th belongs to the trip of the third stay
        assertEquals(3, rows.get(3).get("formgroup"));
    }

    @Test
    void theRecordsPushedBecomeOneReimbursementWithARowPerTrip() throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run("kd.fi.er.formplugin.pool.botp.ExpensePoolConvertTrip",
                "er_tripreimbursebill", "src/test/resources/pool/trip-push.json"));
        // one bill of the applier, no record's number; the stays in Beijing and (pushed first) Shanghai start two trips
        assertEquals(1, out.getJSONArray("targets").size());
        // The bill number is left empty rather than copied from any record.
        assertNull(JSONPath.eval(out, "$.targets[0].billno"));
        String trips = "$.targets[0].tripentry";
        // seq counts from 1 in trip order, and the trip start dates ascend with it.
        assertEquals(List.of(1, 2), JSONPath.eval(out, trips + "[*].seq"));
        assertEquals(List.of("2024-05-06 00:00:00", "2024-05-20 00:00:00"), JSONPath.eval(out, trips + "[*].startdate"));
        // the flight and the meal of each date join its trip, each record a detail row linked to it
        assertEquals(List.of(900, 120, 553), JSONPath.eval(out, trips + "[0].entryentity[*].orientryamount"));
        // Each detail row holds one link row whose sid is its record's id. The order follows the
        // rows, not ascending ids.
        assertEquals(List.of(6604, 6606, 6605), JSONPath.eval(out, trips + "[1].entryentity[*].entryentity_lk[*].entryentity_lk_sid"));
    }
}
