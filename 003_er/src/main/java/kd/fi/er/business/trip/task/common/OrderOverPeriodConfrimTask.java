/*
 * Scheduled task that confirms travel orders left unconfirmed too long, covering the vehicle,
 * train, plane and hotel bill types. For each type it loads orders whose happen date is older than
 * the configured number of days and whose confirm flag is not 1. Orders are grouped by message
 * parameter key plus company, and only groups that pass the auto-send check are processed. Within
 * those groups, only rows with blank feedback are marked confirmed, and the matching all-orders
 * rows are then updated through orderid.
 */
package kd.fi.er.business.trip.task.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.message.ErMessageServiceHelper;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang.StringUtils;

/**
* @description：发生日期早于配置天数（默认15天）且未确认的订单，在开启自动发送消息时，
 *                  将未反馈的订单及对应的全部订单记录置为已确认。
*/
public class OrderOverPeriodConfrimTask extends AbstractTask {

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // Number of days to look back from now, read from the sync settings with a default of 15.
        int day = TripSyncConfigUtil.getIntValue("order_confirm_date",15);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // For a run at 10:00 on the 20th with 15 days, the cutoff is 10:00 on the 5th, and only
        // orders that happened before it qualify.
        calendar.add(Calendar.DATE, day * -1);
        ORM orm = ORM.create();
        QFilter dateDiff = new QFilter("happenddate","<",calendar.getTime());
        QFilter notConfrim = new QFilter("isconfirm","!=","1");
        QFilter[] qFilters = {dateDiff, notConfrim};
        //订单类型
        Set<String> orderTypes = new HashSet<>(6);
        orderTypes.add("er_vehiclebill");
        orderTypes.add("er_trainbill");
        orderTypes.add("er_planebill");
        orderTypes.add("er_hotelbill");
        List<DynamicObject> saveList;
        for (String orderType : orderTypes) {
            String sql = "company, id, feedback, isconfirm";
            if ("er_vehiclebill".equals(orderType)) {
                // Vehicle bills also load vehicletype, while the other three types load only
                // company, id, feedback and isconfirm.
                sql = "company, id, feedback, vehicletype,isconfirm";
            }
            // At most 1000 rows are loaded per bill type in one run.
            DynamicObject[] collection = BusinessDataServiceHelper.load(orderType, sql, qFilters, null, 1000);
            if (collection.length == 0) {
                continue;
            }
            // The group key joins each row's message parameter key with its company id, so every
            // row in a group shares both.
            Map<String, List<DynamicObject>> orderMap =Stream.of(collection).collect(Collectors.groupingBy(e -> ErMessageServiceHelper.getSysParamKey(e) + ErCommonUtils.getPk(e.get("company"))));
            for (Map.Entry<String, List<DynamicObject>> entry : orderMap.entrySet()) {
                DynamicObject d = entry.getValue().get(0);
                // Only the first row of a group is checked for auto-send, and that answer applies
                // to the whole group.
                if (!ErMessageServiceHelper.autoSend(ErCommonUtils.getPk(d.get("company")), d)) continue;
                Iterator<DynamicObject> iterator = entry.getValue().iterator();
                saveList = new ArrayList<>(1000);
                while (iterator.hasNext()) {
                    DynamicObject row = iterator.next();
                    // A row with any feedback text is left unconfirmed.
                    if (StringUtils.isBlank(row.getString("feedback"))) {
                        saveList.add(row);
                    }
                }
                if (saveList.size() == 0) continue;
                saveList.forEach(e -> e.set("isconfirm",true));
                SaveServiceHelper.save(saveList.toArray(new DynamicObject[0]));
                //同步更新全部订单中的确认状态
                QFilter qFilter = new QFilter("orderid", "in", saveList.stream().map(e ->String.valueOf(e.getLong("id"))).collect(Collectors.toList()));
                // Up to 1000 all-order rows are loaded and flagged for each group.
                DynamicObject[] allDynamicObjects = BusinessDataServiceHelper.load("er_allorderbill","isconfirm", new QFilter[]{qFilter}, null, 1000);
                if(allDynamicObjects != null && allDynamicObjects.length>0){
                    Arrays.stream(allDynamicObjects).forEach(m -> m.set("isconfirm", true));
                    SaveServiceHelper.save(allDynamicObjects);
                }
            }
        }
    }
}
