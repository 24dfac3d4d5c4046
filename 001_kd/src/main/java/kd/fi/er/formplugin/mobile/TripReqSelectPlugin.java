/*
 * Mobile page where the current user picks one of their trip request bills for travel-platform
 * integration, then opens the external trip page for the chosen bill. The static getData overloads
 * query bills through the shared getFilter and turn each into a map with the keys id, billNo,
 * title, info, fromCity, toCity, fromDate and toDate. Before binding, showData reads a list of
 * such maps from the "bills" custom parameter and writes one card row per map. A row click reads
 * that row's billid, adds the caller's "key" parameter and opens the integration page.
 */
package kd.fi.er.formplugin.mobile;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.dao.factory.ErTripReqBillDaoFactory;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;
import kd.fi.er.common.CarTypeEnum;

/**
 * 商旅整合，选择出差申请单
 */
public class TripReqSelectPlugin extends AbstractMobBillPlugIn implements RowClickEventListener {

    /**
     * Static so that the static getData methods and the instance handlers share one logger.
     */
    private static Log logger = LogFactory.getLog(TripReqSelectPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Row clicks on the "entryentity" card entry are routed to entryRowClick on this plugin.
        CardEntry entry = (CardEntry)this.getControl("entryentity");
        entry.addRowClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Rows are filled before binding so that the card entry renders them on first display.
        this.showData();
    }

    /**
     * 加载显示出差申请单记录
     */
    private void showData() {
        // The caller supplies the rows as a list of maps, and its keys must match the ones getData
        // writes; a null or empty list returns early and leaves any existing rows untouched.
        FormShowParameter parameter = this.getView().getFormShowParameter();
        List<Map<String, Object>> bills = (List<Map<String, Object>>)parameter.getCustomParams().get("bills");
        if (bills == null) {
            logger.info("bills is null");
            return;
        } else if (bills.isEmpty()) {
            logger.info("bills is empty");
            return;
        }
        IDataModel model = this.getModel();
        // Existing rows are cleared before the batch creates exactly size rows, so row idx lines
        // up with bills.get(idx) and a second bind does not duplicate rows.
        model.deleteEntryData("entryentity");
        int size = bills.size();
        model.batchCreateNewEntryRow("entryentity",size);
        for (int idx = 0; idx < size; idx++) {
            //出差单据id
            model.setValue("billid", bills.get(idx).get("id"), idx);
            //出差申请单据编码
            model.setValue("billNo", bills.get(idx).get("billNo"), idx);
            //单据标题，即出差申请单事由
            model.setValue("title", bills.get(idx).get("title"), idx);
            //出差申请单说明，例如：申请时间加申请人
            model.setValue("info", bills.get(idx).get("info"), idx);
            //出发城市
            model.setValue("fromCity", bills.get(idx).get("fromCity"), idx);
            //目的地城市
            model.setValue("toCity", bills.get(idx).get("toCity"), idx);
            //出发日期
            model.setValue("fromDate", bills.get(idx).get("fromDate"), idx);
            //结束日期
            model.setValue("toDate", bills.get(idx).get("toDate"), idx);
        }
    }

    /**
     * 获取当前出差人提交、审批通过的差旅申请单列表，页面用到的信息
     */
    public static List<Map<String, Object>> getData(String number) {
        // Works like getData(), but can also drop bills whose trip-entry dates fall outside a day
        // window read from a travel vehicle setting that matches the given number.
        QFilter qFilter = getFilter();
        // Sorted by rstartdate descending, so the bill that starts latest comes first, and the
        // result keeps that order.
        DynamicObject[] queryDatas = ErTripReqBillDaoFactory.getInstance().query(qFilter, "rstartdate desc");
        logger.info("TripReqSelectPlugin getFilter query value is:" + qFilter.toString());
        if (queryDatas == null || queryDatas.length == 0) {
            return new ArrayList<>(2);
        }
        List<Map<String, Object>> ret = new ArrayList<>(queryDatas.length);
        // These three filters select the enabled setting whose vehicletype is the TRAVEL code and
        // whose server equals number; if none matches, the result is null and no window check
        // runs.
        QFilter qA = new QFilter("enable", "=", "1");
        QFilter qB = new QFilter("vehicletype", "=", CarTypeEnum.TRAVEL.getCode());
        QFilter qC = new QFilter("server", "=", number);
        // 获取行程天数配置
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("er_trip_vehicle_setting", "number,name,vehicletype,datenum", new QFilter[]{qA, qB, qC});

        int len = queryDatas.length;
        for (int i = 0; i < len; i++) {
            Map<String, Object> m = new HashMap<>(8);
            DynamicObject queryData = queryDatas[i];
            //出差申请单据id
            m.put("id", queryData.get("id"));
            //出差申请单据编码
            m.put("billNo", queryData.get("billNo"));
            //出差申请事由
            m.put("title", queryData.get("description"));

            Date rstartdate = queryData.getDate("rstartdate");
            logger.info("TripReqSelectPlugin queryid:" + queryData.get("id") + "--querybillno:" + queryData.get("billNo") + "startDate value is:" + rstartdate + "startDate value is togetString:" + queryData.get("rstartdate"));
            // Two-digit month and day joined by a hyphen; the same text fills both info and
            // fromDate.
            DateFormat df = new SimpleDateFormat("MM-dd");
            //出差申请说明：例如时间+申请人
            if (rstartdate != null) {
                String format = df.format(rstartdate);
                // When rstartdate is null, info and fromDate are left out, and showData then sets
                // those fields to null.
                m.put("info", format);
                //出差开始时间
                m.put("fromDate", format);
            }
            //出发城市
            m.put("fromCity", queryData.getString("rfrom"));
            //目的地城市
            m.put("toCity", queryData.getString("rfirstto"));

            // The full year-month-day pattern formats toDate and also truncates times to whole
            // days in the window check below.
            df = new SimpleDateFormat("yyyy-MM-dd");
            //如果出差结束时间为空，取行程明细的第一条的结束时间
            Date rfirstenddate = queryData.getDate("rfirstenddate");
            // The dates list gathers every entry's startdate and then every entry's enddate, so
            // its minimum and maximum span all trip entries.
            DynamicObjectCollection tripentrys = queryData.getDynamicObjectCollection("tripentry");
            List<Date> dates = new ArrayList<>(tripentrys.size() * 2);
            if (tripentrys != null && !tripentrys.isEmpty()) {
                dates = tripentrys.stream().map(v -> v.getDate("startdate")).collect(Collectors.toList());
                dates.addAll(tripentrys.stream().map(v -> v.getDate("enddate")).collect(Collectors.toList()));
                // The header's end date is filled from the first trip entry only when it is empty,
                // and is written back onto the queried record in memory; nothing in this method
                // saves it.
                if(rfirstenddate == null) {
                    DynamicObject tripentry = tripentrys.get(0);
                    rfirstenddate = tripentry.getDate("enddate");
                    queryData.set("rfirstenddate", rfirstenddate);
                }
            }
            //出差结束时间
            m.put("toDate", df.format(rfirstenddate));

            // The window filter applies only when a setting was found, it has a datenum, and the
            // bill has trip entries; otherwise the bill is always kept.
            if(null != dynamicObject && null != dynamicObject.get("datenum") && !dates.isEmpty()){
                Integer datenum = dynamicObject.getInt("datenum");
                Date date = new Date();
                // For example, with datenum 2, an earliest entry on day 10 and a latest on day 14,
                // the window runs from day 8 to day 16: today on day 7 is skipped, and today on
                // day 16 is kept.
                Date sdate = TripCommonUtil.addDayByDate(Collections.min(dates),-datenum);
                Date edate = TripCommonUtil.addDayByDate(Collections.max(dates),datenum);

                try{
                    // Formatting and parsing back drops the time of day, so all three values are
                    // compared at whole-day precision.
                    date = df.parse(df.format(date));
                    sdate = df.parse(df.format(sdate));
                    edate = df.parse(df.format(edate));

                }catch (ParseException e){
                    logger.info("解析时间错误"+e.getMessage());
                }

                // A bill outside the window is skipped by continue, so its map never reaches ret.
                if(sdate.getTime() > date.getTime() || edate.getTime() < date.getTime()){
                    logger.info("商旅集成，选择出差申请单，时间不在在选择范围内：{} {},dates:{}",sdate,edate,dates);
                    continue;
                }
            }
            logger.info("商旅集成，选择出差申请单，时间在选择范围内：dates:{}",dates);

            ret.add(m);
        }
        return ret;
    }

    /**
     * Same map building as getData(String), with no vehicle-setting lookup and no date window:
     * every queried bill is returned, in the query's descending rstartdate order.
     */
    public static List<Map<String, Object>> getData() {
        QFilter qFilter = getFilter();
        DynamicObject[] queryDatas = ErTripReqBillDaoFactory.getInstance().query(qFilter, "rstartdate desc");
        logger.info("TripReqSelectPlugin getFilter query value is:" + qFilter.toString());
        if (queryDatas == null || queryDatas.length == 0) {
            return new ArrayList<>(2);
        }
        List<Map<String, Object>> ret = new ArrayList<>(queryDatas.length);
        int len = queryDatas.length;
        for (int i = 0; i < len; i++) {
            Map<String, Object> m = new HashMap<>(8);
            DynamicObject queryData = queryDatas[i];
            //出差申请单据id
            m.put("id", queryData.get("id"));
            //出差申请单据编码
            m.put("billNo", queryData.get("billNo"));
            //出差申请事由
            m.put("title", queryData.get("description"));

            Date rstartdate = queryData.getDate("rstartdate");
            logger.info("TripReqSelectPlugin queryid:" + queryData.get("id") + "--querybillno:" + queryData.get("billNo") + "startDate value is:" + rstartdate + "startDate value is togetString:" + queryData.get("rstartdate"));
            DateFormat df = new SimpleDateFormat("MM-dd");
            //出差申请说明：例如时间+申请人
            if (rstartdate != null) {
                String format = df.format(rstartdate);
                m.put("info", format);
                //出差开始时间
                m.put("fromDate", format);
            }
            //出发城市
            m.put("fromCity", queryData.getString("rfrom"));
            //目的地城市
            m.put("toCity", queryData.getString("rfirstto"));

            df = new SimpleDateFormat("yyyy-MM-dd");
            //如果出差结束时间为空，取行程明细的第一条的结束时间
            Date rfirstenddate = queryData.getDate("rfirstenddate");
            // The trip entries are read only when the header end date is empty; the first entry's
            // enddate is then used and written back onto the record in memory.
            if(rfirstenddate == null) {
                DynamicObjectCollection tripentrys = queryData.getDynamicObjectCollection("tripentry");
                if (tripentrys != null && !tripentrys.isEmpty()) {
                    DynamicObject tripentry = tripentrys.get(0);
                    rfirstenddate = tripentry.getDate("enddate");
                    queryData.set("rfirstenddate", rfirstenddate);
                }
            }
            //出差结束时间
            m.put("toDate", df.format(rfirstenddate));

            ret.add(m);
        }
        return ret;
    }

    /**
     * Builds the bill filter for the current user: formid er_tripreqbill, the user as applier (or
     * also as creator when the ctrip_reqbill_DocumentMaker config is on), a status set that
     * depends on the whitelist check, and isloan false.
     */
    private static QFilter getFilter() {
        RequestContext requestContext = RequestContext.get();
        Long userId = Long.valueOf(requestContext.getUserId());
        //商旅集成差旅申请单单据来源不同，判断是否是以员工的身份接受申请单
        Boolean isdoc = TripSyncConfigUtil.getBoolean("ctrip_reqbill_DocumentMaker");
        QFilter qFilter;
        if(isdoc) {
            Object[] paramObj = {"er_tripreqbill", userId, userId};
            qFilter = QFilter.of("formid=? and (applier=? or creator=?)",paramObj);
        } else {
            Object[] paramObj = {"er_tripreqbill", userId};
            qFilter = QFilter.of("formid=? and (applier=? )",paramObj);
        }
        // Users on this whitelist also see bills in status B, and everyone else sees only status
        // E.
        Boolean isNoApprova = CommonServiceHelper.noApprovaWhiteList(userId,"1");
        if(isNoApprova){
            Object[] paramObj1 = {"B", "E"};
            qFilter = qFilter.and(QFilter.of("(billstatus=? or billstatus=?)",paramObj1));
        } else {
            qFilter = qFilter.and("billstatus", "=", "E");
        }
        // Bills with isloan set are excluded in every case.
        qFilter = qFilter.and("isloan", "=", Boolean.FALSE);
        return qFilter;
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        RowClickEventListener.super.entryRowClick(evt);
        // The model comes from the clicked card entry itself, and billid is read without a row
        // index.
        IDataModel model = ((CardEntry)evt.getSource()).getModel();

        FormShowParameter parameter = this.getView().getFormShowParameter();
        String key = (String) parameter.getCustomParams().get("key");

        //当前点击出差申请单据id
        Long billId = Long.valueOf((String) model.getValue("billid"));

        //获取差申请单据的商旅集成链接
        Map<String, Object> paraMap = TripCommonUtil.getBusinessSectionInfo(billId);
        // These entries are added to the map returned for the bill and replace any values already
        // stored under the same keys; the "key" custom parameter is passed through unchanged.
        paraMap.put("key",key);
        paraMap.put("isPC", Boolean.FALSE);
        paraMap.put("formId","er_externalsystem");
        paraMap.put("formName", ResManager.loadKDString("商旅","TripReqSelectPlugin_0", "fi-er-formplugin", new Object[0]));
        paraMap.put("formType", "5");

        TripCommonUtil.openTripPage(this.getView(), paraMap);
    }
}
