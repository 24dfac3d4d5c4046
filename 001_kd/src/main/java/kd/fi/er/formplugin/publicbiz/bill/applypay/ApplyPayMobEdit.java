/*
 * Backs the mobile edit form of an apply-pay bill with a delete mode for its expense entry cards.
 * The delete button turns the mode on: it shows the done button and each card's delete image, and
 * the done button reverses this. The mode is kept in the page cache under is_deleting, so
 * afterBindData restores it after the form rebinds. A label showing the expense entry count is
 * refreshed after every toggle and bind. A link opens the related public reimbursement bill
 * read-only in a floating mobile form.
 */
package kd.fi.er.formplugin.publicbiz.bill.applypay;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.formplugin.daily.mobile.util.CommonViewControlUtil;

import org.apache.commons.lang3.StringUtils;

public class ApplyPayMobEdit extends AbstractMobBillPlugIn implements ClickListener, RowClickEventListener {
    /**
     * Page cache key; its value is the string "true" or "false" written by changeDeteleAcctStatus.
     */
    private static final String IS_DELETING = "is_deleting";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"applypay_expense_delete", "applypay_expense_done"});
        AbstractGrid accountGrid = this.getView().getControl("accountentry");
        // Rows of the account entry grid report their clicks to this plugin.
        accountGrid.addRowClickListener(this);
        this.addClickListeners(new String[]{"flexpublicreimbillno_mob"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case "applypay_expense_delete":
                // The label is refreshed after each toggle, as well as after binding.
                accountDeletePageRule(true);
                updateExpLabel();
                break;
            case "applypay_expense_done":
                accountDeletePageRule(false);
                updateExpLabel();
                break;
            case "flexpublicreimbillno_mob":
                String publicreimbillno = (String) this.getModel().getValue("publicreimbillno");
                QFilter[] filters = {new QFilter("billno", "=", publicreimbillno)};
                // If no bill has this number the lookup gives nothing and no form is opened.
                DynamicObject publicreimBill = QueryServiceHelper.queryOne("er_publicreimbursebill", "id", filters);
                if (publicreimBill == null) {
                    break;
                }
                Map<String, Object> customParam = new HashMap<>();
                // The shown form is er_dlbill_tabap_inh. The reimbursement mobile form id, the
                // view status and the toolbar flag travel to it as custom params.
                customParam.put("FormId", "er_publicreimbursebill_mob");
                customParam.put("Status", BillOperationStatus.VIEW.getValue());
                customParam.put("hiddenmtoolbarap", Boolean.TRUE.toString());
                customParam.put("isDrawPreViewBill", Boolean.TRUE);
                // 直接传单据Pk
                customParam.put("billId", publicreimBill.getLong("id"));
                MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
                formShowParameter.setCustomParams(customParam);
                formShowParameter.setFormId("er_dlbill_tabap_inh");
                formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
                formShowParameter.setCaption(ResManager.loadKDString("对公报销单", "ApplyPayMobEdit_1", "fi-er-formplugin", new Object[0]));
                this.getView().showForm(formShowParameter);
                break;
        }

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The mode is restored from the cache and defaults to normal mode when nothing was stored
        // yet.
        accountDeletePageRule(isDeleting());
        CommonViewControlUtil.initViewUserInfo(getModel(), getView());
        updateExpLabel();
        Container invoiceAdvContainer = (Container) this.getControl("flexpanelap2");
        // Panel flexpanelap2 starts collapsed each time data is bound.
        invoiceAdvContainer.setCollapse(true);
    }

    private boolean isDeleting() {
        IPageCache pageCache = this.getPageCache();
        String status = pageCache.get(IS_DELETING);
        // parseBoolean returns false for null or for any text other than "true", ignoring case.
        return Boolean.parseBoolean(status);
    }

    private void updateExpLabel() {
        IFormView formView = this.getView();
        Label expenseAmount = (Label) formView.getControl("label_exp_count");
        // The count is the number of expense entry rows; updateView sends the new text to the
        // client.
        expenseAmount.setText(String.valueOf(this.getModel().getEntryEntity("expenseentryentity").size()));
        formView.updateView("label_exp_count");
    }

    /**
     * Switches the bottom buttons, records the mode in the cache, and sets the per-card delete
     * image for every row that exists now.
     */
    private void accountDeletePageRule(boolean delete) {
        // 修改底部按钮状态
        if (delete) {
            this.getView().setVisible(true, new String[]{"applypay_expense_done"});
            this.getView().setVisible(false, new String[]{"applypay_expense_delete"});
        } else {
            this.getView().setVisible(false, new String[]{"applypay_expense_done"});
            this.getView().setVisible(true, new String[]{"applypay_expense_delete"});
        }
        // 修改分录删除按钮状态
        changeDeteleAcctStatus(delete);
        CardEntry accountCard = this.getControl("expenseentryentity");
        int accountEntrySize = this.getModel().getEntryRowCount("expenseentryentity");
        // Visibility is set per row index, so only rows present at the time of the call are
        // affected.
        for (int rowIndex = 0; rowIndex < accountEntrySize; rowIndex++) {
            accountCard.setChildVisible(delete, rowIndex, new String[]{"image_expense_delete1"});
        }
    }

    private void changeDeteleAcctStatus(boolean status) {
        IPageCache pageCache = this.getPageCache();
        pageCache.put(IS_DELETING, String.valueOf(status));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        this.getModel();
        String actionId = event.getActionId();
        if (StringUtils.equals(actionId, "er_applypayrecentry_mb")) {
            ListSelectedRowCollection returnData = (ListSelectedRowCollection) event.getReturnData();
            if (returnData.size() > 0) {

            }
        }
    }
}
