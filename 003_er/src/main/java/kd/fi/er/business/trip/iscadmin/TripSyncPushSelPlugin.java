/*
 * Drives a pop-up form that pushes selected users, organizations, trip request bills or daily
 * vehicle bills to a travel service. When the form is created, it copies the number and opcode
 * passed in by its opener into the model. On the OK click it resolves an ITripService from that
 * number, reads the selection field named opcode plus "s", and calls the matching sync method. A
 * KDBizException or a missing bill stops the run with a tip. A run that does not stop ends with a
 * message pointing to the integration log for the final outcome.
 */
package kd.fi.er.business.trip.iscadmin;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.trip.service.factory.TripServiceFactory;
import kd.fi.er.business.trip.service.iservice.ITripService;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class TripSyncPushSelPlugin extends AbstractFormPlugin {
    private static final Log logger = LogFactory.getLog(TripSyncPushSelPlugin.class);
    private static final String BTN_OK = "btnok";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{BTN_OK});

        // Restricts the users F7 lookup: when the picker is a list, setShowUsed(false) and
        // setShowApproved(false) are applied to its show parameter; other show parameter types are
        // left as they are.
        BasedataEdit basedataEdit = (BasedataEdit) this.getControl("users");
        basedataEdit.addBeforeF7SelectListener(new BeforeF7SelectListener() {
            public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
                if (beforeF7SelectEvent.getFormShowParameter() instanceof ListShowParameter) {
                    ((ListShowParameter)beforeF7SelectEvent.getFormShowParameter()).setShowUsed(false);
                    ((ListShowParameter)beforeF7SelectEvent.getFormShowParameter()).setShowApproved(false);
                }
            }
        });
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel model = this.getModel();
        // Custom params come from the opening form; number and opcode are each copied only when
        // present, so a missing key leaves that field at its default.
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        if (null != customParams && !customParams.isEmpty()) {
            if (null != customParams.get("number")) {
                model.setValue("number", customParams.get("number"));
            }
            if (null != customParams.get("opcode")) {
                model.setValue("opcode", customParams.get("opcode"));
            }
            // Clears the dirty flag so these prefilled values are not counted as user edits of the
            // new record.
            model.setDataChanged(false);
            return;
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        if (key.equals(BTN_OK)) {
            String number = model.getDataEntity(true).getString("number");
            // The form's number is mapped to a service name through getStandtripname, and the
            // factory returns the ITripService that every branch below calls.
            String service = TripCommonUtil.getStandtripname().get(number);
            ITripService tripService = TripServiceFactory.getTripService(service);
            String opcode = model.getDataEntity(true).getString("opcode");

            //同步组织人员
            if (opcode.equals("user") || opcode.equals("org")) {
                List<Long> userIds = new ArrayList();
                // opcode picks the field, users for user and orgs for org; each row is a
                // multi-basedata entry whose fbasedataid object supplies the primary key.
                DynamicObjectCollection userData = model.getDataEntity(true).getDynamicObjectCollection(opcode + "s");//要同步的数据
                if (null == userData || userData.isEmpty()) {
                    view.showTipNotification(ResManager.loadKDString("请添加同步数据。", "TripSyncPushSelPlugin_0", "fi-er-business", new Object[0]));
                    return;
                }
                // Primary keys are converted to Long through their string form, so a key that is
                // not numeric throws NumberFormatException here.
                userIds = userData.stream().map(v->Long.parseLong(v.getDynamicObject("fbasedataid").getPkValue().toString())).collect(Collectors.toList());

                Map<String, Object> resMap = new HashMap(1);
                // Only the branch matching opcode runs, so resMap holds a single key, userList or
                // orgList. Only KDBizException is caught: it is logged at info level, the tip
                // shows the submitted ids as JSON, and the method returns without the success
                // message.
                try {
                    if (opcode.equals("user")) {
                        resMap.put("userList", userIds);
                        tripService.synUserToTrip(resMap);
                    }
                } catch (KDBizException e) {
                    logger.info("商旅集成，人员同步异常 ：{} {}", JSON.toJSONString(resMap), e.getMessage());
                    view.showTipNotification(ResManager.loadKDString(String.format("人员:%s同步异常。", JSON.toJSONString(resMap)), "TripSyncPushSelPlugin_2", "fi-er-business", new Object[0]));
                    return;
                }

                try {
                    if (opcode.equals("org")) {
                        resMap.put("orgList", userIds);
                        tripService.synOrgToTrip(resMap);
                    }
                } catch (KDBizException e) {
                    logger.info("商旅集成，组织同步异常 ：{} {}", JSON.toJSONString(resMap), e.getMessage());
                    view.showTipNotification(ResManager.loadKDString(String.format("组织:%s同步异常。", JSON.toJSONString(resMap)), "TripSyncPushSelPlugin_3", "fi-er-business", new Object[0]));
                    return;
                }
            }

            //出差申请单，用车申请单，同步，一次10个，传入编号进来
            if(opcode.equals("req") || opcode.equals("dailyvehicle")){
                // For bills the field is one comma-separated string of bill numbers; for example
                // "R001,R002" becomes two entries. The pieces are not trimmed, so each is matched
                // exactly as typed.
                String billnos = model.getDataEntity(true).getString(opcode + "s");//要同步的数据
                if (null == billnos || billnos.isEmpty()) {
                    view.showTipNotification(ResManager.loadKDString("请添加同步数据。", "TripSyncPushSelPlugin_0", "fi-er-business", new Object[0]));
                    return;
                }
                String[] billArr = billnos.split(",");
                // At most ten numbers are allowed per run; eleven or more are rejected before any
                // bill is queried or sent.
                if (billArr.length > 10) {
                    view.showTipNotification(ResManager.loadKDString("一次同步数据不允许超过10条。", "TripSyncPushSelPlugin_1", "fi-er-business", new Object[0]));
                    return;
                }
                // Bills are handled in input order, with one query and one sync call each. A
                // missing number or a failed sync returns at once, so earlier bills in the list
                // have already been sent and later ones are skipped.
                for (String billNo : billArr) {
                    QFilter qFilter = new QFilter("billno", "=", billNo);
                    String formid = "";
                    if(opcode.equals("req")){
                        formid = "er_tripreqbill";
                    }
                    if(opcode.equals("dailyvehicle")){
                        formid = "er_dailyvehiclebill";
                    }
                    // Only the id column is fetched; queryOne yields null when no bill in the
                    // chosen entity has this billno.
                    DynamicObject bill = QueryServiceHelper.queryOne(formid, "id", new QFilter[]{qFilter});
                    if (null == bill) {
                        view.showTipNotification(ResManager.loadKDString(String.format("添加同步单据编号:%s不存在。", billNo), "TripSyncPushSelPlugin_4", "fi-er-business", new Object[0]));
                        return;
                    } else {
                        try {
                            if(opcode.equals("req")){
                                tripService.synReqbillToTrip(bill.getLong("id"), "1");
                            }
                            if(opcode.equals("dailyvehicle")){
                                tripService.synDilyVehicleToTrip(bill.getLong("id"), "1");
                            }
                        } catch (KDBizException e) {
                            logger.info("商旅集成，出差申请单同步异常 ：{} {}", billNo, e.getMessage());
                            view.showTipNotification(ResManager.loadKDString(String.format("申请单:%s同步异常。", billNo), "TripSyncPushSelPlugin_5", "fi-er-business", new Object[0]));
                            return;
                        }
                    }
                }
            }
            // Reached after every branch that did not return, including an opcode that matches
            // none of the four cases.
            view.showMessage(ResManager.loadKDString("操作成功，请根据商旅集成日志确认最终结果。", "TripSyncPushSelPlugin_6", "fi-er-business", new Object[0]));
        }
    }

}
