/*
 * Adds a mandatory comment step to the list's unaudit operation and stores the comment on the
 * bill. beforeDoOperation checks that a single bill with status E is selected, cancels the first
 * unaudit request and opens the er_unauditmsg form modally. closedCallBack reads OP and msg from
 * the returned map and, for btnok, reruns unaudit with er_unauditmsg set to "true" and the message
 * attached. afterDoOperation then puts a time, user and label line in front of the bill's
 * unauditmsg text and saves it, trimming older lines to stay within 1000 characters.
 */
package kd.fi.er.formplugin.web;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.fi.er.formplugin.util.FormOperateUtil;

public class ErUnAuditPlugIn extends AbstractListPlugin {

    private static Log log = LogFactory.getLog(ErUnAuditPlugIn.class);
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        FormOperate source = (FormOperate)args.getSource();
        ListSelectedRowCollection rows = source.getListSelectedData();
        String operateKey = source.getOperateKey();
        // Runs only for a successful unaudit. The msg variable is the one closedCallBack put on
        // the operation option, and an empty string is used when it is missing.
        if (operateKey.equals("unaudit")) {
            if (!args.getOperationResult().isSuccess()) {
                return;
            }
            try{
                StringBuilder msgBuilder = new StringBuilder();
                String msg = "";
                msg = source.getOption().getVariableValue("msg", msg);
                Date now = new Date();
                String time = SDF.format(now);
                Map<String, Object> currUserInfo = UserServiceHelper.getUserInfoByID(RequestContext.get().getCurrUserId());
                String currUserName = (String)currUserInfo.get("name");
                //时间 (用户名）：反审核意见：
                msg = String.format("%1$s%2$s%3$s%4$s%5$s%6$s",
                        time, " " ,currUserName," ", ResManager.loadKDString("反审核意见：", "ErUnAuditPlugIn_0", "fi-er-formplugin", new Object[0]), msg);
                msgBuilder.append(msg);
                // Only the first selected row is used, which matches the single-selection check in
                // beforeDoOperation.
                ListSelectedRow item = rows.get(0);
                DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache(item.getPrimaryKeyValue(), source.getEntityId());
                String preMsg = obj.getString("unauditmsg");
                // New lines go before older ones, separated by CRLF, so the text reads newest
                // first.
                if(preMsg != null && !preMsg.equals("")){
                    msgBuilder.append("\r\n").append(preMsg);
                }
                obj.set("unauditmsg", msgBuilder.toString());
                // Within 1000 characters the whole history is saved. Over that limit with earlier
                // text, smartSave drops old lines; over that limit with no earlier text, nothing
                // is saved.
                if(msgBuilder.length() <= 1000){
                    SaveServiceHelper.save(new DynamicObject[]{obj});
                }else if(preMsg != null && !preMsg.equals("")){
                    smartSave(obj, preMsg, msg, msgBuilder);
                }
            }catch (Exception exception){
                log.error("保存反审核建议出错，:{}", exception.getMessage());
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate source = (FormOperate)args.getSource();
        ListSelectedRowCollection rows = source.getListSelectedData();
        String operateKey = source.getOperateKey();
        if (operateKey.equals("unaudit")){
            // 根据选中单据列表判断是否可以反审核。
            if (rows.isEmpty()) {
                return;
            }
            if (FormOperateUtil.isMultiSelect(rows)){
                this.getView().showTipNotification(ResManager.loadKDString("单据不支持批量反审核。", "ErUnAuditPlugIn_1", "fi-er-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            String billStatus = rows.get(0).getBillStatus();
            // Any status other than E cancels the operation and shows a tip.
            if (!"E".equals(billStatus)){
                log.info(String.format("ErUnAuditPlugIn.billStatus=%s", billStatus));
                this.getView().showTipNotification(ResManager.loadKDString("单据不是审核通过状态，不能进行反审核。", "ErUnAuditPlugIn_1", "fi-er-formplugin", new Object[0]));
                args.setCancel(true);
                return;
            }
            // The variable is absent on a user's first click, so the default FALSE cancels the
            // operation and opens the comment form; the rerun from closedCallBack carries "true"
            // and passes through.
            String variableValue = source.getOption().getVariableValue("er_unauditmsg", "FALSE");
            log.info(String.format("ErUnAuditPlugIn.ER_UNAUDITMSG=%s", variableValue));
            if ("FALSE".equals(variableValue)){
                args.setCancel(true);
                openInputPage();
            }

        }
    }

    // Drops the oldest earlier messages until the text fits into 1000 characters
    private void smartSave(DynamicObject obj, String preMsg, String msg, StringBuilder currMsg) {
        ArrayList<String> msgs = new ArrayList<>(Arrays.asList(preMsg.split("\r\n")));
        StringBuilder result = new StringBuilder(msg);
        // Lines are removed from the end, where the oldest are, counting each line's length plus 2
        // for its CRLF, until the removed length covers the excess. Example: a history of three
        // 30-character lines and a 954-character new message gives 1050, an excess of 50; removing
        // two lines cuts 64, leaving 954 + 2 + 30 = 986. If every line goes, only the new message
        // is kept.
        int lenDiff = currMsg.length() - 1000;
        int cutLen = 0;
        int size = msgs.size();
        for(int i = size - 1; i >= 0; i--){
            String currStr = msgs.get(i);
            cutLen += currStr.length() + 2;
            msgs.remove(i);
            if(cutLen >= lenDiff) break;
        }
        for(int i = 0; i < msgs.size(); i++){
            result.append("\r\n").append(msgs.get(i));
        }
        obj.set("unauditmsg", result.toString());
        SaveServiceHelper.save(new DynamicObject[]{obj});
    }

    private void openInputPage(){
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("er_unauditmsg");
        // The callback id er_unauditmsg is what closedCallBack matches on to pick up the entered
        // comment.
        parameter.setCloseCallBack(new CloseCallBack(this, "er_unauditmsg"));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setHasRight(true);
        getView().showForm(parameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        if (e.getActionId().equals("er_unauditmsg")) {
            Map<String, Object> rd = (Map<String, Object>) e.getReturnData();
            String msg;
            // A missing return map makes rd.get throw, which is caught and treated as an empty
            // message and an empty key, so nothing is rerun.
            try {
                msg = (String)rd.get("msg");
            } catch (Exception exception) {
                msg = "";
            }
            String opKey;

            try {
                opKey = (String)rd.get("OP");
            } catch (Exception exception) {
                opKey = "";
            }

            // Only btnok reruns unaudit; any other key, such as btncancel from the message form,
            // ends the flow with the operation left cancelled.
            if(opKey.equals("btnok")){
                OperateOption operateOption = OperateOption.create();
                operateOption.setVariableValue("er_unauditmsg", "true");
                operateOption.setVariableValue("msg", msg);
                operateOption.setVariableValue("SpecialDataPerm_CurrentAppId",  this.getView().getFormShowParameter().getAppId());
                this.getView().invokeOperation("unaudit", operateOption);
            }
        }

    }

}
