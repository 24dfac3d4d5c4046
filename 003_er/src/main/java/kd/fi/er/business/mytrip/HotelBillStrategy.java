/*
 * Builds the list rows for the current traveler's hotel orders on one tab of the trip page.
 * getData and count both go through queryData, which loads er_hotelbill records through the ErDao
 * with the condition from getFilter, so each call runs a fresh query. getData turns each record
 * into a map of display fields, including an info line of stay dates, nights and rooms, and a
 * parsed order date.
 */
package kd.fi.er.business.mytrip;

import com.google.common.collect.Lists;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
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

public class HotelBillStrategy implements IOrderBillStrategy {

    @Override
    public List<Map> getData(String tabKey) {
        DynamicObject[] bills = queryData(tabKey);
        int size = bills.length;
        List<Map> ret = Lists.newArrayListWithExpectedSize(size);
        for (DynamicObject bill : bills) {
            Map m = new HashMap();
            m.put("billId",bill.get("id"));
            m.put("billType","er_hotelbill");
            m.put("title",bill.get("hotelName"));
            m.put("amount",bill.get("totalAmount"));
            m.put("orderStatus",bill.get("orderStatus"));
            String info = "";
            StringBuilder sb = new StringBuilder();
            try{
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                DateFormat df2 = new SimpleDateFormat("MM-dd");
                // Both dates are parsed as yyyy-MM-dd from their string form, and parse ignores
                // any text after the date part. Only the month and day are kept for display.
                Date checkInDate = df.parse(bill.get("checkInDate").toString());
                Date checkOutDate = df.parse(bill.get("checkOutDate").toString());
                String beginDateFmt = df2.format(checkInDate);
                String endDateFmt = df2.format(checkOutDate);

                sb.append(beginDateFmt).append(ResManager.loadKDString("至","HotelBillStrategy_0", "fi-er-business",new Object[]{})).append(endDateFmt)
                        .append("　").append((checkOutDate.getTime() - checkInDate.getTime()) / (1000 * 60 * 60 * 24))
                        .append(ResManager.loadKDString("晚/","HotelBillStrategy_1", "fi-er-business",new Object[]{})) ;
                // The HH pattern is the 24-hour hour field, so every stored hour keeps its value.
                df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss" );
                m.put("orderDate",  df.parse( bill.getString("orderDate") ) );

            }catch (ParseException e){
                // A parse failure on any of the three dates aborts the whole list with a
                // KDException, not just this row.
                throw new KDException( ResManager.loadKDString("酒店订单日期转换出错","HotelBillStrategy_2", "fi-er-business",new Object[]{}));
            }
            sb.append(bill.get("roomCount")).append(ResManager.loadKDString("间","HotelBillStrategy_3", "fi-er-business",new Object[]{}));
            info = sb.toString();
            m.put("info",info);
            m.put("address",bill.get("hoteladdress"));
            ret.add(m);
        }
        return ret;
    }

    private DynamicObject[] queryData(String tabKey) {
        IErDao erDao = ErDaoFactory.getInstance("er_hotelbill");
        DynamicObject[] bills = erDao.query(getFilter(tabKey));
        return bills;
    }

    private QFilter getFilter(String tabKey) {
        // 出行人
        RequestContext requestContext = RequestContext.get();
        Long userId = Long.valueOf(requestContext.getUserId());
        QFilter fi = new QFilter("sourcetravelerid", "=", userId);
        // orderStatus is matched as strings. The unused tab gets this set minus the closed codes,
        // leaving 1, 2, 3, 5, 6 and 8.
        Set<String> wholeSet = new HashSet<String>(Arrays.asList("1", "2", "3", "5", "6", "7", "14", "8", "10"));
        Set<String> closedSet = new HashSet<String>(Arrays.asList("7", "14", "10"));
        Set<String> unusedSet = new HashSet(wholeSet);
        unusedSet.removeAll(closedSet);
        if (UNUSED_TAB.equalsIgnoreCase(tabKey)) {
            return fi.and(new QFilter("orderStatus", "in", unusedSet));
        }
        // Any tabKey other than UNUSED_TAB lands here and selects the closed codes 7, 14 and 10.
        // This includes CLOSED_TAB, any other value and null, since equalsIgnoreCase returns false
        // for null.
        return fi.and(new QFilter("orderStatus", "in", closedSet));
    }

    @Override
    public int count(String tabKey) {
        return queryData(tabKey).length;
    }
}
