package kd.fi.er.common.custmcompare;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.FilterContantParserArgs;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.common.EntrustReimburseUtils;

/**
 * The filter constant "bills I was entrusted with" (EntrustReimCustmCompare) as the platform parses it for a bill
 * list: the bills of the consignors whose entrustment to the signed-in user (100001) covers the bill type, dated
 * within the entrustment.
 */
class EntrustReimCustmCompareTest {

    private static final long USER = 100001L;

    private static DynamicObject save(String entity, Object... nameValues) {
        DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        for (int i = 0; i < nameValues.length; i += 2) {
            obj.set((String) nameValues[i], nameValues[i + 1]);
        }
        return MemoryStore.get().save(obj);
    }

    private static java.util.Date date(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(text);
    }

    private static void entrust(long consignor, long trustee, String scope, String start, String end) throws Exception {
        save("er_entrustreimburse", "trustee", MemoryStore.get().find("bos_user", trustee), "consignor",
                MemoryStore.get().find("bos_user", consignor), "rentrustedscope", scope, "startdate", date(start),
                "enddate", date(end));
    }

    @BeforeEach
    void store() throws Exception {
        MemoryStore.get().clear();
        for (long user : new long[] {USER, 12, 13, 14}) {
            save("bos_user", "id", user, "number", "u" + user);
        }
        save("er_billtype", "number", "er_dailyreimbursebill", "name", "日常费用报销单");
        save("er_billtype", "number", "er_tripreimbursebill", "name", "差旅费用报销单");
        entrust(12, USER, "差旅费用报销单;日常费用报销单", "2024-01-01", "2024-06-30");
        entrust(13, USER, "差旅费用报销单", "2024-01-01", "2024-12-31");
        entrust(14, USER, "日常费用报销单", "2024-07-01", "2024-12-31");
        entrust(USER, 12, "日常费用报销单", "2024-01-01", "2024-12-31");
        long id = 1001;
        for (Object[] bill : new Object[][] {{12L, "2024-03-01"}, {12L, "2024-08-01"}, {14L, "2024-08-01"},
            {13L, "2024-03-01"}, {USER, "2024-03-01"}}) {
            save("er_dailyreimbursebill", "id", id++, "applier", MemoryStore.get().find("bos_user", bill[0]),
                    "bizdate", date((String) bill[1]));
        }
    }

    private static List<Object> bills(QFilter filter) {
        List<Object> ids = new ArrayList<>();
        for (DynamicObject bill : BusinessDataServiceHelper.load("er_dailyreimbursebill", "id", new QFilter[] {filter})) {
            ids.add(bill.getPkValue());
        }
        return ids;
    }

    @Test
    void listsTheConsignorsBillsWithinTheirEntrustment() {
        QFilter filter = new EntrustReimCustmCompare().parse(
                new FilterContantParserArgs(EntityMetadataCache.getDataEntityType("er_dailyreimbursebill")));
        // 12's bill of March (not of August), 14's of August; 13 entrusted only trip bills, USER entrusted 12
        assertEquals(Arrays.asList(1001L, 1003L), bills(filter));
    }

    @Test
    void noEntrustmentOfTheBillTypeOrNoUserGivesNoFilter() {
        save("er_billtype", "number", "er_publicreimbursebill", "name", "对公报销单");
        assertNull(EntrustReimburseUtils.getScopeFilter("er_publicreimbursebill", USER));
        assertNull(EntrustReimburseUtils.getScopeFilter("er_unknownbill", USER));
        assertNull(EntrustReimburseUtils.getScopeFilter("er_dailyreimbursebill", 0L));
        // trip bills: 12's and 13's entrustments (the daily bills stand in for trip bills here)
        assertEquals(Arrays.asList(1001L, 1004L), bills(EntrustReimburseUtils.getScopeFilter("er_tripreimbursebill", USER)));
    }
}
