/*
 * Widens a bill list so the current user also sees bills naming them as a stakeholder, and lets a
 * user replace the stakeholders of one selected bill. The "changedprojectower" do-nothing
 * operation checks that exactly one row is selected. It then opens a multi-select user list
 * preselected with that bill's current stakeholders. When the list closes, closedCallBack matches
 * the "projectower" action id and writes the returned user keys into the bill, saving it. The read
 * helper reloads the bill from the list view's current selected row, and the write helper gets the
 * bill through it.
 */
package kd.fi.er.formplugin.publicbiz.bill.common;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.Donothing;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class ProjectOwerListPlugin extends AbstractListPlugin {
    private static final String TOOLBARAP = "toolbarap";
    private static final String CHANGEDPROJECTOWER = "changedprojectower";
    private static final String PROJECTOWER = "projectower";

    @Override
    public void setFilter(SetFilterEvent e) {
        // The request context's user id is parsed to a Long so it can be compared with the
        // stakeholder base-data id.
        Long userId = Long.valueOf(RequestContext.get().getUserId());
        String appId = this.getView().getFormShowParameter().getAppId();
        // The stakeholder condition is OR'ed into the special data-permission filter only for a
        // full app that already has such a filter. A bill that names the user as a stakeholder
        // then passes that filter even if the other conditions in it do not match. Otherwise the
        // filter is left as it is.
        if (isFullApp(appId) && e.getSpecialDataPermQFilter() != null) {
            QFilter qf = new QFilter("projectower.fbasedataid_id", "=", userId);
            e.getSpecialDataPermQFilter().or(qf);
        }
    }
    /**
     * Protected, so a subclass can change which apps get the stakeholder filter.
     */
    protected boolean isFullApp(String appId) {
        return CommonServiceHelper.isFullApp(appId);
    }
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(new String[] { "toolbarap", "changedprojectower" });
    }
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);

        Object source = evt.getSource();
        // Only operations whose source is a Donothing operation are handled here.
        if (source instanceof Donothing) {
            String operateKey = evt.getOperateKey();
            if (StringUtils.equalsIgnoreCase("changedprojectower", operateKey)) {
                BillList billList = (BillList)this.getControl("billlistap");
                ListSelectedRowCollection selectedRows = billList.getSelectedRows();
                Object[] primaryKeyValues = selectedRows.getPrimaryKeyValues();
                ListView view = (ListView)this.getView();
                // Zero or several selected rows stop here with a tip. For example, two selected
                // keys give a length of 2, and no picker opens.
                if (primaryKeyValues.length != 1) {
                    view.showTipNotification(
                            ResManager.loadKDString("请选择一行数据进行变更干系人操作。", "ProjectOwerListPlugin_1", "fi-er-formplugin", new Object[0]));
                    return;
                }
                // The true argument asks for a multi-select list of bos_user.
                ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("bos_user", true);
                listShowParameter.setCaption(
                        ResManager.loadKDString("变更干系人", "ProjectOwerListPlugin_0", "fi-er-formplugin", new Object[0]));
                listShowParameter.setShowUsed(true);
                listShowParameter.setShowApproved(true);
                listShowParameter.setShowQuickFilter(true);
                listShowParameter.setShowFilter(true);
                // 默认选中当前单据的干系人
                listShowParameter.setSelectedRows(getUserInSelectedBillsProjectOwer().keySet().toArray());
                // The action id "projectower" is what closedCallBack matches on when this list
                // closes.
                listShowParameter.setCloseCallBack(new CloseCallBack(this, "projectower"));
                // 弹出选择人员列表框
                view.showForm(listShowParameter);
            }
        }
    }

    private DynamicObject getSelectBillProjectOwer() {
        ListView view = (ListView)this.getView();
        // Reads the list's current selected row, not the selected-row collection, and casts its
        // primary key to Long.
        Long pkId = (Long)view.getCurrentSelectedRowInfo().getPrimaryKeyValue();
        // Each call queries the bill again by key and entity type.
        return BusinessDataServiceHelper.loadSingle(pkId, view.getEntityTypeId());
    }

    /**
     * Only the key set of this map is used in this class, as the preselected user rows.
     */
    private Map<Long, DynamicObject> getUserInSelectedBillsProjectOwer() {
        // Keyed by user id; a duplicate user id in the owner collection keeps the first entry.
        return (Map)this.getSelectBillProjectOwer().getDynamicObjectCollection("projectower").stream().collect(Collectors
                .toMap((owner) -> owner.getLong("FBASEDATAID_id"), (owner) -> owner.getDynamicObject("fbasedataid"),
                        (first, second) -> first));
    }

    /**
     * Replaces the bill's stakeholder rows with one row per given id, using two saves. The first
     * save persists an empty collection, and the second saves the new rows.
     */
    private void setUsersToSelectedBillProjectOwer(Set<Long> ids) {
        DynamicObject selectBill = this.getSelectBillProjectOwer();
        DynamicObjectCollection projectowers = selectBill.getDynamicObjectCollection("projectower");
        // A blank row is added to an empty collection only so that get(0) can supply the row type.
        // The clear below removes it before any save.
        if (projectowers.size() == 0) {
            projectowers.addNew();
        }

        DynamicObjectType projectOwersType =
                (DynamicObjectType)projectowers.get(0).getDataEntityType();
        projectowers.clear();
        selectBill.set("projectower", projectowers);
        SaveServiceHelper.save(new DynamicObject[] { selectBill });
        Iterator<Long> userIterator = ids.iterator();

        while (userIterator.hasNext()) {
            Long userId = userIterator.next();
            // Each new row sets both the base-data reference and its id field to the user key.
            // Rows follow the set's iteration order.
            DynamicObject tmpDynamicObject = new DynamicObject(projectOwersType);
            tmpDynamicObject.set("fbasedataid", userId);
            tmpDynamicObject.set("FBASEDATAID_id", userId);
            projectowers.add(tmpDynamicObject);
        }

        selectBill.set("projectower", projectowers);
        SaveServiceHelper.save(new DynamicObject[] { selectBill });
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);
        String actionId = evt.getActionId();
        if (StringUtils.equalsIgnoreCase(actionId, "projectower")) {
            // The return data is cast to a list of selected rows, and each row's primary key is
            // taken as a Long user id.
            List<ListSelectedRow> selectUsers = (List)evt.getReturnData();
            Set<Long> ids = new HashSet<>();
            // A null or empty return, as when the list closes with nothing chosen, leaves the bill
            // untouched. The set drops duplicate keys.
            if (selectUsers != null && selectUsers.size() != 0) {
                selectUsers.stream().forEach((row) -> {
                    ids.add((Long)row.getPrimaryKeyValue());
                });
                this.setUsersToSelectedBillProjectOwer(ids);
            }
        }
    }
}
