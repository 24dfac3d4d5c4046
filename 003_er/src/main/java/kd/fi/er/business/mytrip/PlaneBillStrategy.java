/*
 * Builds list rows for the current traveler's flight orders. queryData loads er_planebill records
 * with the condition from getFilter, getData maps each record to display fields, and count returns
 * how many records were loaded, querying anew on each call.
 */
package kd.fi.er.business.mytrip;

import com.google.common.collect.Lists;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;

public class PlaneBillStrategy implements IOrderBillStrategy {

    @Override
    public List<Map> getData(String tabKey) {
        DynamicObject[] bills = queryData(tabKey);
        List<Map> ret = Lists.newArrayListWithExpectedSize(bills.length);
        for (DynamicObject bill : bills) {
            Map<Object, Object> m = new HashMap();
            m.put("billId",bill.get("id"));
            m.put("billType","er_planebill");
            // The title joins the departure and arrival city names with a full-width dash; string
            // concatenation turns a missing name into the text null.
            m.put("title",bill.get("fromcityname") + "－" + bill.get("tocityname") );
            m.put("amount",bill.get("totalAmount"));
            m.put("orderStatus",bill.get("orderStatus"));
            String info = "";
            try{
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                DateFormat df2 = new SimpleDateFormat("MM-dd HH:mm");
                // Takeoff and landing times are read as yyyy-MM-dd HH:mm and shown as MM-dd HH:mm,
                // joined by the localized 至. A string that also carries seconds still parses,
                // because parse ignores trailing text.
                String beginDateFmt = df2.format(df.parse(bill.get("takeoffTime").toString()));
                String endDateFmt = df2.format(df.parse(bill.get("landingTime").toString()));

                StringBuilder sb = new StringBuilder();
                sb.append(beginDateFmt).append(ResManager.loadKDString("至","PlaneBillStrategy_0", "fi-er-business",new Object[]{})).append(endDateFmt);
                info = sb.toString();
                // The HH pattern is the 24-hour hour field.
                df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );
                m.put("orderDate",  df.parse( bill.getString("orderDate") ) );
            }catch (ParseException e){
                // Any time that cannot be parsed aborts the whole list, not just this row.
                throw new KDException( ResManager.loadKDString("飞机订单日期转换出错","PlaneBillStrategy_1", "fi-er-business",new Object[]{}));
            }

            m.put("info",info);
            // The address shows the flight number with the takeoff port name in parentheses.
            m.put("address",bill.get("flightNo") + "(" + bill.get("takeoffportname") +")");
            ret.add(m);
        }
        return ret;
    }

    private DynamicObject[] queryData(String tabKey) {
        IErDao erDao = ErDaoFactory.getInstance("er_planebill");
        DynamicObject[] bills = erDao.query(getFilter(tabKey));
        return bills;
    }

    private QFilter getFilter(String tabKey) {
        // 出行人
        RequestContext requestContext = RequestContext.get();
        Long userId = Long.valueOf(requestContext.getUserId());
        QFilter fi = new QFilter("sourcetravelerid", "=", userId);
        Set<String> wholeSet = new HashSet<String>(Arrays.asList("10000", "20000", "40100", "40000", "31000", "30000", "50201", "50202", "50301", "50302"));
        Set<String> closedSet = new HashSet<String>(Arrays.asList("30000", "50202", "50302"));
        Set<String> unusedSet = new HashSet(wholeSet);
        // The unused tab keeps the ten codes minus the three closed ones, leaving 10000, 20000,
        // 40100, 40000, 31000, 50201 and 50301.
        unusedSet.removeAll(closedSet);
        if (UNUSED_TAB.equalsIgnoreCase(tabKey)) {
            return fi.and(new QFilter("orderStatus", "in", unusedSet));
        }
        // The or is built before the and, so the traveler condition applies to both branches. A
        // row counts as closed if its status is 30000, 50202 or 50302, or if its ticketStatus is
        // USED or UNUSED. Any tabKey other than UNUSED_TAB, null included, lands here.
        return fi.and(new QFilter("orderStatus", "in", closedSet).or(new QFilter("ticketStatus", "in",new String[]{"USED", "UNUSED"})));
    }

    @Override
    public int count(String tabKey) {
        return queryData(tabKey).length;
    }
}
