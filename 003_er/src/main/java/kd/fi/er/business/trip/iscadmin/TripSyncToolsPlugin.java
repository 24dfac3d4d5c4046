/*
 * Builds the travel sync tool panel, whose buttons are keyed as a trip code followed by an
 * operation code. When the data is created, suppliers whose server is not enabled have their trip
 * section hidden. A click splits the button key back into trip code and operation and looks up the
 * supplier number. It then opens a floating push or pull selection form, passing number and opcode
 * as custom params, which TripSyncPushSelPlugin copies into its own fields.
 */
package kd.fi.er.business.trip.iscadmin;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.trip.supplier.Supplier;
import kd.fi.er.business.trip.util.TripCommonUtil;

public class TripSyncToolsPlugin extends AbstractFormPlugin {
    private static final Log logger = LogFactory.getLog(TripSyncToolsPlugin.class);
    /**
     * Push codes open the push form and pull codes open the pull form; the click handler tells
     * them apart by membership in these lists.
     */
    private static final List<String> PUSH_OP_CODE = Collections.unmodifiableList(Lists.newArrayList(new String[]{"user","org","req","dailyvehicle"}));
    private static final List<String> PULL_OP_CODE = Collections.unmodifiableList(Lists.newArrayList(new String[]{"order","orderupdate","checking"}));
    /**
     * Filled once in the static block, push codes first and then pull codes; this order matters
     * when parsing keys, because the last matching code wins.
     */
    private static List<String> OP_CODE = new ArrayList();
    private static List<String> TROP_CODE = Collections.unmodifiableList(Lists.newArrayList(new String[]{"bee","corp","travelnoone","didi"}));
    static {
        OP_CODE.addAll(PUSH_OP_CODE);
        OP_CODE.addAll(PULL_OP_CODE);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers one listener per combination: 4 trip codes times 7 operations gives 28 keys,
        // such as beeuser or didichecking.
        for (String op_code : OP_CODE) {
            for (String trip_code : TROP_CODE) {
                this.addClickListeners(new String[] { trip_code+op_code });
            }
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Map<String, String> supplierKeyMap = Supplier.getSupplierKeyMap();
        for (Map.Entry<String, String> entry : supplierKeyMap.entrySet()) {
            String supplierKey= entry.getKey();
            String supplierValue = entry.getValue();
            // Each supplier map entry's value is checked, and the control named key plus "trip" is
            // hidden only when that check is false.
            Boolean isExistsServer = TripCommonUtil.isEnbleServer(supplierValue);
            if(!isExistsServer){
                this.getView().setVisible(false, new String[] { supplierKey+"trip"});
            }
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        String tripcode = "";
        String opcode = "";
        // Every contained operation code overwrites tripcode, so a later, longer code corrects an
        // earlier partial match: for beeorderupdate, order yields beeupdate, then orderupdate
        // yields bee.
        for (String op_code : OP_CODE) {
            if(key.indexOf(op_code)==-1){
                continue;
            }
            tripcode = key.replace(op_code,"");
        }
        // Removing the matched trip code leaves the operation, so beeorderupdate gives
        // orderupdate; if nothing matches, both strings stay empty.
        for (String trop_code : TROP_CODE) {
            if(key.indexOf(trop_code)==-1){
                continue;
            }
            opcode = key.replace(trop_code,"");
        }
        // The map value for the parsed trip code becomes the number from which the opened form
        // resolves its service.
        String number = Supplier.getSupplierKeyMap().get(tripcode);

        FormShowParameter param = new FormShowParameter();
        Map<String, Object> customParams = new HashMap(1);
        customParams.put("number", number);
        customParams.put("opcode", opcode);
        param.setCustomParams(customParams);
        param.getOpenStyle().setShowType(ShowType.Floating);

        // The caption follows the opcode; the push and pull lists share no code, so at most one of
        // the two blocks sets the form id.
        if(PUSH_OP_CODE.contains(opcode)){
            //同步人员，组织
            param.setFormId("er_tripsync_pushsel");
            if(opcode.equals("user")){
                param.setCaption(ResManager.loadKDString("同步人员","TripSyncToolsPlugin_1", "fi-er-business", new Object[0]));
            }
            if(opcode.equals("org")){
                param.setCaption(ResManager.loadKDString("同步组织","TripSyncToolsPlugin_2", "fi-er-business", new Object[0]));
            }
            if(opcode.equals("req")){
                param.setCaption(ResManager.loadKDString("同步出差申请单","TripSyncToolsPlugin_3", "fi-er-business", new Object[0]));
            }
            if(opcode.equals("dailyvehicle")){
                param.setCaption(ResManager.loadKDString("同步用车申请单","TripSyncToolsPlugin_4", "fi-er-business", new Object[0]));
            }
            logger.info("商旅集成，商旅推送选择，参数customParams为：{}", customParams);
        }
        if(PULL_OP_CODE.contains(opcode)) {
            //拉取订单，当日T+2
            param.setFormId("er_tripsync_pullsel");
            if(opcode.equals("order")){
                param.setCaption(ResManager.loadKDString("获取订单","TripSyncToolsPlugin_5", "fi-er-business", new Object[0]));
            }
            if(opcode.equals("orderupdate")){
                param.setCaption(ResManager.loadKDString("获取T+2结算","TripSyncToolsPlugin_8", "fi-er-business", new Object[0]));
            }
            if(opcode.equals("checking")){
                param.setCaption(ResManager.loadKDString("获取结算单","TripSyncToolsPlugin_7", "fi-er-business", new Object[0]));
            }
            logger.info("商旅集成，商旅拉取选择，参数customParams为：{}", customParams);
        }
        this.getView().showForm(param);
    }
}
