/*
 * Adjusts the reimbursement bill list per app and guards list operations. afterBindData hides the
 * push and new-asset buttons under the exp app and shows them everywhere else. beforeItemClick
 * requires exactly one selected bill for the keys from getOneLineOpBar, and beforeDoOperation
 * blocks copying a bill whose detail type is not biztype_other. The newasset operation leaves an
 * isAssetBill flag in the page cache; beforeShowBill reads it when the next bill form opens and
 * then clears it.
 */
package kd.fi.er.formplugin.publicbiz.bill.publicreim;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class PublicReimListPlugin extends AbstractListPlugin {

    // 推单采购申请
    private static final String bar_pushAsset = "bar_pushpurchase";
    // 新增资产报账单
    private static final String bar_newAsset = "addasset";

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view = getView();
        String appId = view.getFormShowParameter().getAppId();
        // exp应用下，推单按钮、新增资产报账单按钮 不展示
        // 其他应用下正常展示
        if (StringUtils.equalsIgnoreCase(appId, "exp")) {
            view.setVisible(false, bar_pushAsset);
            view.setVisible(false, bar_newAsset);
        } else {
            view.setVisible(true, bar_pushAsset);
            view.setVisible(true, bar_newAsset);
        }
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        String[] oneLineOpBar = this.getOneLineOpBar();
        if (Arrays.asList(oneLineOpBar).contains(itemKey)) {
            // Selected rows are reduced to distinct primary keys, so several rows of one bill
            // count as one; rows from two bills give a size of 2 and cancel the click.
            Set<Object> ids = this.getSelectedRows().stream().map(ListSelectedRow::getPrimaryKeyValue).collect(Collectors.toSet());
            if (ids.size() != 1) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择一行数据操作。", "PublicReimListPlugin_2", "fi-er-formplugin", new Object[0]));
                evt.setCancel(true);
            }
        }
    }

    /**
     * Item keys that need a single selected bill; only bar_applypay is listed.
     */
    public String[] getOneLineOpBar() {
        return new String[]{"bar_applypay"};
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        String operateKey = ((FormOperate) source).getOperateKey();
        switch (operateKey) {
            case "copy":
                // The check uses the bill under the list's current row, read again from the
                // database by its id.
                DynamicObject selectedBill = this.getSelectPublicReimburseBill();
                if (!StringUtils.equalsIgnoreCase("biztype_other", selectedBill.getString("detailtype"))) {
                    args.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("所选报销单的关联业务不为其他，不允许复制。",
                            "PublicReimListPlugin_3", "fi-er-formplugin", new Object[0]));
                }
                break;
            case "newasset":
                // The flag only marks the request; beforeShowBill turns it into the asset bill
                // settings.
                this.getPageCache().put("isAssetBill", "true");
                break;
        }
    }

    /**
     * Queries only billno, detailtype and reimbursetype of the bill under the list's current row.
     */
    private DynamicObject getSelectPublicReimburseBill() {
        ListView view = (ListView) this.getView();
        String entityName = view.getListModel().getEntityId();
        Long pkId = (Long) view.getCurrentSelectedRowInfo().getPrimaryKeyValue();
        return QueryServiceHelper.queryOne(entityName, "billno,detailtype,reimbursetype", new QFilter[]{new QFilter("id", "=", pkId)});
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        BillShowParameter billShowParameter = e.getParameter();
        Object billId = billShowParameter.getPkId();
        // Only a new bill with no primary key can be opened as an asset bill; opening an existing
        // bill ignores the flag.
        if (billId == null) {
            String isAssetBillStr = this.getPageCache().get("isAssetBill");
            boolean isAssetBill = Boolean.parseBoolean(isAssetBillStr);
            if (isAssetBill) {
                Map<String, Object> customParams = new HashMap<>();
                customParams.put("reimbursetype", "asset");
                billShowParameter.setCustomParams(customParams);
                billShowParameter.setCaption(ResManager.loadKDString("资产报账单", "PublicReimListPlugin_4", "fi-er-formplugin", new Object[0]));
            }
        }
        // The flag is removed after every bill form opens, so one newasset click affects at most
        // the next form shown.
        this.getPageCache().remove("isAssetBill");
    }
}
