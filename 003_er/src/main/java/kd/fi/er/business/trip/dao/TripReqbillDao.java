/*
 * Loads one trip request bill by primary key and turns it into a TripReqbillModel. The model holds
 * the applier, auditor, creator, cost and organisation details and a flat list of journey legs.
 * Each trip entry becomes one JourneyModel, numbered in order. When the ctrip_PassWay_Push setting
 * is true, each stopover of an entry also adds a leg cloned from that entry's leg. That leg runs
 * from the entry's destination to the stopover and takes the next sequence number.
 */
package kd.fi.er.business.trip.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.dao.IErTripBaseDao;
import kd.fi.er.business.dao.factory.ErTripReqBillDaoFactory;
import kd.fi.er.business.trip.model.JourneyModel;
import kd.fi.er.business.trip.model.TripReqbillModel;
import kd.fi.er.business.trip.util.TripSyncConfigUtil;

import org.apache.commons.lang3.StringUtils;

public class TripReqbillDao {
    private static final Log logger = LogFactory.getLog(TripReqbillDao.class);

    /**
     *
     * @param pk
     *            单据主键.
     * @return 出差单请求模型
     */
    public TripReqbillModel getTripReqbillByPk(Object pk) {
        IErTripBaseDao billDao = ErTripReqBillDaoFactory.getInstance();
        DynamicObject reqbill = billDao.queryOne("tripentry.mulwayto,"
                + "billno, applier.id,org,company,costcompany,costdept,applier.number, "
                + "applier.name,applier.phone,auditor.number,auditor.name,creator.number,creator.name,description,currency,"
                + "tripentry,tripentry.from, tripentry.to, tripentry.startdate, tripentry.enddate, tripentry.vehicle, tripentry.vehicles, tripentry.travelers,createtime,routetype", pk);
        if (reqbill == null) {
            logger.info("出差申请单不存在:" + pk);
            return null;
        }
        TripReqbillModel reqbillModel = new TripReqbillModel();
        // The key is converted through its text form, so it must print as a decimal long for
        // Long.valueOf to accept it.
        reqbillModel.setPk(Long.valueOf(pk + ""));
        reqbillModel.setBillNo(reqbill.getString("billno"));
        reqbillModel.setDesc(reqbill.getString("description"));
        DynamicObject applierDynamic = reqbill.getDynamicObject("applier");
        DynamicObject auditorDynamic = reqbill.getDynamicObject("auditor");
        DynamicObject creatorDynamic = reqbill.getDynamicObject("creator");
        DynamicObject costdeptDynamic = reqbill.getDynamicObject("costdept");
        // 申请人标识.
        reqbillModel.setApplyEmpNum(applierDynamic.getString("number"));
        reqbillModel.setApplyEmpName(applierDynamic.getString("name"));
        // 申请人电话
        reqbillModel.setApplyEmpPhone(applierDynamic.getString("phone"));
        // 业务币种
        reqbillModel.setCurrency(reqbill.getDynamicObject("currency").getString("number"));
        // 费用承担公司.
        reqbillModel.setCostCompany(reqbill.getDynamicObject("costcompany").getString("name"));
        reqbillModel.setCostCompanyNum(reqbill.getDynamicObject("costcompany").getString("number"));
        reqbillModel.setCostCompanyId(reqbill.getDynamicObject("costcompany").getLong("id"));
        // 费用承担部门
        reqbillModel.setCostdept(costdeptDynamic.getString("name"));
        reqbillModel.setCostdeptNum(costdeptDynamic.getString("number"));
        reqbillModel.setCostdeptId((Long) costdeptDynamic.getPkValue());
        // 申请人公司
        reqbillModel.setCompany(reqbill.getDynamicObject("company").getString("name"));
        reqbillModel.setCompanyNum(reqbill.getDynamicObject("company").getString("number"));
        reqbillModel.setCompanyId(reqbill.getDynamicObject("company").getLong("id"));
        // 申请人部门
        reqbillModel.setDept(reqbill.getDynamicObject("org").getString("name"));
        reqbillModel.setDeptNum(reqbill.getDynamicObject("org").getString("number"));
        reqbillModel.setDeptId(reqbill.getDynamicObject("org").getLong("id"));
        // 创建人.
        reqbillModel.setCreatEmpNum(creatorDynamic.getString("number"));
        reqbillModel.setCreatEmpName(creatorDynamic.getString("name"));
        // 创建时间
        reqbillModel.setCreatetime(reqbill.getDate("createtime"));
        // 路线类型
        reqbillModel.setRoutetype(reqbill.getString("routetype"));
        // 审核人.
        if (auditorDynamic != null) {
            reqbillModel.setAduitEmpNum(auditorDynamic.getString("number"));
            reqbillModel.setAduitEmpName(auditorDynamic.getString("name"));
        } else {// 如果没有审核人，默认为申请人.
            reqbillModel.setAduitEmpNum(applierDynamic.getString("number"));
            reqbillModel.setAduitEmpName(applierDynamic.getString("name"));
        }
        // Read once before the loop. When it is false, stopovers are ignored and each trip entry
        // yields exactly one leg.
        Boolean ispasswaypush = TripSyncConfigUtil.getBoolean("ctrip_PassWay_Push");

        DynamicObjectCollection tripentry = reqbill.getDynamicObjectCollection("tripentry");
        // 设置行程实体信息列表.
        List<JourneyModel> journeyList = new ArrayList<JourneyModel>();
        if (tripentry != null) {
            journeyList = new ArrayList<JourneyModel>(tripentry.size() * 10);
            // seqNo runs across entries and stopovers together, so numbers over the whole list are
            // consecutive and start at 1.
            int seqNo = 0;
            for (int i = 0; i < tripentry.size(); i++) {
                seqNo++;
                DynamicObject trip = tripentry.get(i);
                JourneyModel journey = new JourneyModel();
                journey.setSeqNo(seqNo);
                journey.setFromCity(trip.getDynamicObject("from").getString("name"));
                journey.setToCity(trip.getDynamicObject("to").getString("name"));
                journey.setFromCityID(trip.getDynamicObject("from").getLong("id"));
                journey.setToCityID(trip.getDynamicObject("to").getLong("id"));
                String vehicles = trip.getString("vehicles");
                String vehicle = trip.getString("vehicle");
                //存在多个交通工具取最小值
                if (StringUtils.isNotBlank(vehicles)) {
                    // Blank items are dropped and the rest are parsed as integers and sorted, so
                    // "3,1,,2" gives [1, 2, 3] and "1" is used. When vehicles is blank or yields
                    // nothing, the single vehicle field stays in effect.
                    List<Integer> collect = Arrays.stream(vehicles.split(",")).filter(StringUtils::isNotBlank).map(Integer::parseInt).sorted().collect(Collectors.toList());
                    if (!collect.isEmpty()) {
                        vehicle = collect.get(0).toString();
                    }
                }
                journey.setTrafficTool(vehicle);
                // Travelers come from the fbasedataid reference of each row in the multi-select
                // entry. A missing or empty collection leaves an empty set.
                Set<DynamicObject> travelers = new HashSet<DynamicObject>();
                DynamicObjectCollection travelersDyn = trip.getDynamicObjectCollection("travelers");
                if (travelersDyn != null && travelersDyn.size() > 0) {
                    travelersDyn.forEach(v -> travelers.add(v.getDynamicObject("fbasedataid")));
                }
                journey.setTravelers(travelers);
                Date startDate = trip.getDate("startdate");
                Date endDate = trip.getDate("enddate");
                journey.setStartDate(startDate);
                journey.setEndDate(endDate);
                journeyList.add(journey);

                //经停地
                DynamicObjectCollection mulwaytos = trip.getDynamicObjectCollection("mulwayto");
                if (null != mulwaytos && mulwaytos.size() > 0 && ispasswaypush) {
                    for (DynamicObject mulwayto : mulwaytos) {
                        JourneyModel journeyMulwayto = null;
                        try {
                            // Each stopover starts from a clone of the entry's own leg, not of the
                            // previous stopover leg, so every stopover leg begins at the entry's
                            // destination.
                            journeyMulwayto = (JourneyModel) journey.clone();
                        } catch (CloneNotSupportedException e) {
                            logger.info("对象复制异常：{}", e.getMessage());
                            // A clone failure is logged and rethrown as KDBizException, which
                            // aborts the whole conversion.
                            throw new KDBizException("对象复制异常");
                        }
                        if (null == journeyMulwayto) {
                            continue;
                        }
                        seqNo++;
                        journeyMulwayto.setSeqNo(seqNo);
                        // The from city must be copied from the old to city before the to city is
                        // overwritten. For example, entry A→B with stopovers S1 and S2 gives legs
                        // 1 A→B, 2 B→S1 and 3 B→S2.
                        journeyMulwayto.setFromCity(journeyMulwayto.getToCity());
                        journeyMulwayto.setToCity(mulwayto.getDynamicObject("fbasedataid").getString("name"));
                        journeyMulwayto
                                .setFromCityID(journeyMulwayto.getToCityID());
                        journeyMulwayto.setToCityID(mulwayto.getDynamicObject("fbasedataid").getLong("id"));
                        journeyList.add(journeyMulwayto);
                    }
                }
            }
        }
        reqbillModel.setJourneyModelList(journeyList);
        return reqbillModel;
    }

}
