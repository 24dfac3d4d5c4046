/*
 * Checks toolbar push actions on a reimbursement list against per-company system parameters before
 * they run. beforeItemClick routes each item key to a check. Each check gathers the company ids of
 * the selected bills through getSelectCompanyIds and asks SystemParamterUtil about every company.
 * If any company fails, it shows a notification and cancels the click so the push does not
 * proceed.
 */
package kd.fi.er.formplugin.web.projectcostshare;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.utils.SystemParamterUtil;

public class ReimbursementList extends AbstractListPlugin {

    private static final String RELATIONPUSH = "relationpush";
    private static final String BAR_PUSHPAYABLEBILL = "bar_pushpayablebill";
    private static final String BAR_PUSHPURCHASE = "bar_pushpurchase";
    private static final String BAR_ENGINEERINGBILL = "bar_engineeringbill";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only these two keys are given click listeners here; the switch below also handles the
        // purchase and engineering keys.
        this.addItemClickListeners(RELATIONPUSH);
        this.addItemClickListeners(BAR_PUSHPAYABLEBILL);
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        String itemKey = evt.getItemKey();
        switch (itemKey) {
            case RELATIONPUSH:
                this.checkIsEnableShare(evt);
                break;
            case BAR_PUSHPAYABLEBILL:
                this.checkIsEnablePay(evt);
                break;
            case BAR_PUSHPURCHASE:
            case BAR_ENGINEERINGBILL:
                this.checkIsEnableToPurchaseBill(evt);
                break;
            default:
                break;
        }
    }

    private void checkIsEnableToPurchaseBill(BeforeItemClickEvent evt) {
        List<Long> companyIds = this.getSelectCompanyIds();
        // allMatch returns true on an empty stream, so unlike the two helpers below, this check
        // passes when no company id is found.
        boolean isToPurchasebill = companyIds.stream().allMatch(companyId -> SystemParamterUtil.isToPurchasebill(companyId));
        if (!isToPurchasebill) {
            getView().showTipNotification(ResManager.loadKDString("请联系系统管理员启用系统参数“生成固定资产单据”。", "ReimbursementList_2", "fi-er-formplugin"));
            evt.setCancel(true);
        }
    }

    private void checkIsEnableShare(BeforeItemClickEvent evt) {
        List<Long> companyIds = this.getSelectCompanyIds();
        boolean isAllEnable = getIsAllEnableProShare(companyIds);
        if (!isAllEnable) {
            getView()
                    .showErrorNotification(
                            ResManager.loadKDString("未启用生成项目成本分摊参数，请联系管理员！", "ReimbursementList_0", "fi-er-formplugin"));
            evt.setCancel(true);
        }
    }

    private void checkIsEnablePay(BeforeItemClickEvent evt) {
        List<Long> companyIds = this.getSelectCompanyIds();
        boolean isAllEnable = getIsAllEnablePushFiBill(companyIds);
        if (!isAllEnable) {
            getView().showTipNotification(ResManager.loadKDString(
                    "需先将系统参数【对公报销单是否生成应付单】设置为“是”，再进行对公报销单生成应付单操作。", "ReimbursementList_1",
                    "fi-er-formplugin"));
            evt.setCancel(true);
        }
    }

    private List<Long> getSelectCompanyIds() {
        // The view is cast to IListView, so this method only works when the plugin is attached to
        // a list form.
        IListView listView = (IListView) this.getView();
        String entityName = listView.getListModel().getEntityId();
        ListSelectedRowCollection selectedRows = listView.getSelectedRows();
        // Bills are matched by bill number, not by primary key; the entity id taken from the list
        // model decides which table is queried.
        List<String> billNos = new ArrayList<>(selectedRows.size());
        for (ListSelectedRow selectedRow : selectedRows) {
            billNos.add(selectedRow.getBillNo());
        }
        QFilter qf = new QFilter("billno", "in", billNos);
        DynamicObjectCollection pubreimBills =
                QueryServiceHelper.query(entityName, "id,company", new QFilter[] {qf});
        List<Long> companyIds = new ArrayList<>(pubreimBills.size());
        for (DynamicObject pubreimBill : pubreimBills) {
            // Rows with no company are skipped, so their companies are never checked. A bill
            // number that matches several rows adds its company more than once, which leaves the
            // all-companies checks unchanged.
            if (pubreimBill.get("company") != null) {
                // The company value is turned into a string and parsed as a long, so it must print
                // as a numeric id or parseLong throws NumberFormatException.
                final String company = pubreimBill.get("company").toString();
                companyIds.add(Long.parseLong(company));
            }
        }
        return companyIds;
    }

    /**
     * Returns true when every company has project sharing enabled. An empty list gives
     * false.
     */
    private static boolean getIsAllEnableProShare(List<Long> companyIds) {
        // Starting from !isEmpty() makes an empty list false. isEnable is evaluated first, so the
        // parameter is looked up for every company even after a false; for example, flags true,
        // false, true end as false.
        boolean isAllEnable = !companyIds.isEmpty();
        for (Long companyId : companyIds) {
            final boolean isEnable = SystemParamterUtil.isEnableProjectShare(companyId);
            isAllEnable = isEnable && isAllEnable;
        }
        return isAllEnable;
    }

    /**
     * Returns true when every company allows pushing payables. An empty list gives false.
     */
    private static boolean getIsAllEnablePushFiBill(List<Long> companyIds) {
        // Same pattern as above: an empty list yields false, every company is queried, and a
        // single disabled company makes the result false.
        boolean isAllEnable = !companyIds.isEmpty();
        for (Long companyId : companyIds) {
            final boolean isEnable = SystemParamterUtil.isEnablePushFinapbill(companyId);
            isAllEnable = isEnable && isAllEnable;
        }
        return isAllEnable;
    }

}
