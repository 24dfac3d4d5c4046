/*
 * Dialog that changes the ticket status of one bill. The opener supplies the bill type, bill id
 * and current status, which fill the model on creation. On btnok, the "ticketstatusupdated" value
 * is written into the bill's ticketstatus and the current user is recorded as ticketstatusupdater.
 * The bill is then saved, {result: true} goes back to the opener, and the dialog closes.
 */
package kd.fi.er.formplugin.trip.order;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Button;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang.StringUtils;

public class UpdateTicketstatusPlguin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btnok");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Map map = this.getView().getFormShowParameter().getCustomParams();
        String billType = (String) map.get("billtype");
        // The custom parameters must hold billid as a Long and billtype and ticketstatus as
        // Strings, otherwise these casts throw ClassCastException.
        Long billId = (Long) map.get("billid");
        String ticketstatus = (String) map.get("ticketstatus");
        this.getModel().setValue("billType", billType);
        this.getModel().setValue("billId", billId);
        this.getModel().setValue("ticketstatus", ticketstatus);

    }

    @Override
    public void click(EventObject evt) {
        //保存
        if (evt.getSource() instanceof Button && "btnok".equals(((Button) evt.getSource()).getKey())) {
            Long id = this.getView().getModel().getDataEntity(true).getLong("billid");
            String ticketstatus = this.getView().getModel().getDataEntity(true).getString("ticketstatusupdated");
            //将单据状态修改为【修改后状态】的值
            if (StringUtils.isBlank(ticketstatus)) {
                this.getView().showTipNotification(ResManager.loadKDString("请录入“修改后状态”。", "UpdateTicketstatusPlguin_0", "fi-er-formplugin", new Object[0]));
                return;
            } else {
                String billtype = this.getView().getModel().getDataEntity(true).getString("billtype");
                // The bill is reloaded by id under the entity named by billtype, then only
                // ticketstatus and ticketstatusupdater are set on it before saving.
                DynamicObject row = BusinessDataServiceHelper.loadSingle(id, billtype);
                row.set("ticketstatus", ticketstatus);
                row.set("ticketstatusupdater", RequestContext.get().getCurrUserId());
                SaveServiceHelper.save(new DynamicObject[]{row});
                Map map = new HashMap(2);
                // The opener receives result true only after the save call has returned.
                map.put("result", Boolean.valueOf(true));
                this.getView().returnDataToParent(map);
                this.getView().close();
            }

        }
    }
}
