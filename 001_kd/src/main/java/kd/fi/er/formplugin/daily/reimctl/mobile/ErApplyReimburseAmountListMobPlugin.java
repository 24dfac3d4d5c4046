/*
 * Mobile list plugin that controls how quota application bills are opened from the list. A
 * context-menu click on "new_reimctlapply" opens the mobile bill form er_reimctlapplybill_mob as a
 * floating window. Opening an existing or new row goes through beforeShowBill, which copies the
 * bill's form id, status, page id and id into custom parameters for the tab form er_dlbill_tabap
 * and opens that form. When the selected row's status is one of six enum values, the tab form gets
 * the audit status instead of the row's own.
 */
package kd.fi.er.formplugin.daily.reimctl.mobile;

import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.ContextMenuClickEvent;
import kd.bos.list.IListView;
import kd.bos.list.MobileListShowParameter;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.fi.er.common.ErBillStatusEnum;

import org.apache.commons.lang.ObjectUtils;

public class ErApplyReimburseAmountListMobPlugin extends AbstractListPlugin {

    @Override
    public void contextMenuClick(ContextMenuClickEvent e) {
        super.contextMenuClick(e);
        // The item key is lowercased first, so the menu key matches whatever its case.
        if (e.getItemKey().toLowerCase().equals("new_reimctlapply")) {
            MobileBillShowParameter showParameter = new MobileBillShowParameter();
            showParameter.setFormId("er_reimctlapplybill_mob");
            showParameter.setCaption(ResManager.loadKDString("额度申请单","ErApplyReimburseAmountListMobPlugin_3", "fi-er-formplugin", new Object[0]));
            // Closing the new bill calls back into this plugin with the action id
            // "er_dailyapplybill".
            showParameter.setCloseCallBack(new CloseCallBack(this, "er_dailyapplybill"));
            // Both arguments are Floating, so the result is always Floating.
            ShowType showType = (ShowType) ObjectUtils.defaultIfNull(ShowType.Floating, ShowType.Floating);
            showParameter.getOpenStyle().setShowType(showType);
            showParameter.setAppId("18X6P1ZSXS44");
            showParameter.setHasRight(true);
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        BillShowParameter billShowParameter = e.getParameter();
        MobileListShowParameter mobparameter = (MobileListShowParameter) this.getView().getFormShowParameter();
        Map<String, Object> customParam = new HashMap();
        // The cast needs the primary key to be a Long or null.
        Long billId = (Long) billShowParameter.getPkId();
        String formId = billShowParameter.getFormId();
        customParam.put("FormId", formId);
        customParam.put("Status", billShowParameter.getBillStatusValue());
        customParam.put("PageId", billShowParameter.getPageId());
        customParam.put("billId", billId);
        // The id is already stored under "billId" in customParam before it is cleared here on the
        // original show parameter.
        billShowParameter.setPkId(null);
        MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
        formShowParameter.setFormId("er_dlbill_tabap");
        formShowParameter.setCaption(ResManager.loadKDString("额度申请单","ErApplyReimburseAmountListMobPlugin_3", "fi-er-formplugin", new Object[0]));
        formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        // Only non-new bills read the selected list row; a new bill keeps the status copied above.
        if (e.getParameter().getBillStatus() != BillOperationStatus.ADDNEW) {
            String billStatus = ((IListView) this.getView()).getCurrentSelectedRowInfo().getBillStatus();
            // For example, a row with status E gets the audit status, while a row with status A
            // keeps its original status.
            if (ErBillStatusEnum.C.toString().equals(billStatus) || ErBillStatusEnum.E.toString().equals(billStatus) || ErBillStatusEnum.F.toString().equals(billStatus) || ErBillStatusEnum.G.toString().equals(billStatus) || ErBillStatusEnum.H.toString().equals(billStatus) || ErBillStatusEnum.I.toString().equals(billStatus)) {
                e.getParameter().setBillStatus(BillOperationStatus.AUDIT);
                // This replaces the "Status" value put earlier, so the tab form gets the audit
                // value and not the row's own status.
                customParam.put("Status", BillOperationStatus.AUDIT.getValue());
            }
        }
        formShowParameter.setCustomParams(customParam);
        this.getView().showForm(formShowParameter);
    }


}
