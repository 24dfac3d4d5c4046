/*
 * Opens the related bill when a hyperlink cell is clicked in the expense entry or contract entry
 * grid. registerListener attaches the plugin to whichever of the two grids exists on the form.
 * hyperLinkClick routes by clicked field: contract numbers and project numbers in expense rows,
 * contract codes in contract rows. Contract numbers are resolved to an internal contract bill, or
 * to an external contract through its payment items. Project numbers are resolved by bill number.
 * A found id is opened through ShowPageUtils; a missing record only shows a notification.
 */
package kd.fi.er.formplugin.publicbiz.bill.common;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.ShowPageUtils;

import org.apache.commons.lang3.ObjectUtils;

/**
 * @Description 单据费用明细、合同信息分录超链接点击处理
 */
public class ExpenseEntryHyperlinkEdit extends AbstractBillPlugIn implements HyperLinkClickListener {
    @Override
    public void registerListener(EventObject e) {
        EntryGrid entryGrid = getControl("expenseentryentity");
        EntryGrid contractGrid = getControl("contractentry");
        if (!ObjectUtils.isEmpty(entryGrid)) {
            entryGrid.addHyperClickListener(this);
        }
        if (!ObjectUtils.isEmpty(contractGrid)) {
            contractGrid.addHyperClickListener(this);
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        String fieldName = evt.getFieldName();
        int rowIndex = evt.getRowIndex();
        switch (fieldName) {
            // The expense row's source bill type chooses internal or external lookup. For internal
            // contracts, the company's relation-contract parameter picks the matched field: "1"
            // matches contractcode, and any other value, including no company, matches billno.
            case "entrycontractno":
                DynamicObject entryData = this.getModel().getDataEntity(true)
                        .getDynamicObjectCollection("expenseentryentity").get(rowIndex);
                String wbsrcbilltype = entryData.getString("wbsrcbilltype");
                String relationcontract = "0";
                if (this.getModel().getValue("company")!= null){
                    relationcontract = SystemParamterUtil.getRelationContract((Long)((DynamicObject)this.getModel().getValue("company")).getPkValue());
                }
                if ("1".equals(relationcontract)){
                    handleContractHyperLink(rowIndex, "expenseentryentity", wbsrcbilltype, "entrycontractno", "contractcode");
                } else {
                    handleContractHyperLink(rowIndex, "expenseentryentity", wbsrcbilltype, "entrycontractno", "billno");
                }
                break;
            case "entryprojectno":
                handleProjectHyperLink(rowIndex);
                break;
            case "contractcode":
                // Contract-entry rows always point to internal contract bills matched by contract
                // code.
                handleContractHyperLink(rowIndex, "contractentry", "er_contractbill", "contractcode", "contractcode");
                break;
            default:
        }
    }

    /**
     * 处理合同超链接打开
     */
    private void handleContractHyperLink(int row, String entryProp, String wbsrcbilltype, String noProp, String srcProp) {
        // Internal contracts must also have detail type biztype_applybill, and they open as
        // er_contractbill. External contracts are found through a payment item whose contract has
        // that bill number and open as pmct_outcontract. When the query returns null, isEmpty is
        // true and the tip is shown. A found record is not a string, array or collection, so
        // isEmpty returns false for it.
        String contractNo = this.getModel().getDataEntity(true)
                .getDynamicObjectCollection(entryProp).get(row).getString(noProp);
        DynamicObject contractObject = new DynamicObject();
        String contractid = "";
        String formID = "";
        if ("er_contractbill".equals(wbsrcbilltype)) {
            // 报销合同单
            QFilter contractNoFilter = new QFilter(srcProp, "=", contractNo);
            contractNoFilter.and(new QFilter("detailtype", "=", "biztype_applybill"));
            contractObject = QueryServiceHelper.queryOne("er_contractbill", "id",
                    new QFilter[]{contractNoFilter});
            if (contractObject != null) {
                contractid = contractObject.get("id").toString();
            }
            formID = "er_contractbill";
        } else {
            // 外部合同
            QFilter contractNoFilter = new QFilter("contract.billno", "=", contractNo);
            contractObject = QueryServiceHelper.queryOne("pmbs_contractpayitem", "contract.id",
                    new QFilter[]{contractNoFilter});
            if (contractObject != null) {
                contractid = contractObject.get("contract.id").toString();
            }
            formID = "pmct_outcontract";
        }
        if (ObjectUtils.isEmpty(contractObject)) {
            this.getView().showTipNotification(ResManager.loadKDString("该合同不存在，请确认。", "ExpenseEntryHyperlinkEdit_0", "fi-er-formplugin", new Object[0]));
            return;
        }
        openHyperLinkForm(contractid, formID);
    }

    /**
     * 处理立项超链接打开
     */
    private void handleProjectHyperLink(int row) {
        // The project number from the expense row is matched against the bill number of project
        // approval bills. When none is found an error notification is shown, not just a tip.
        String projectNo = this.getModel().getDataEntity(true)
                .getDynamicObjectCollection("expenseentryentity").get(row).getString("entryprojectno");
        QFilter projectNoFilter = new QFilter("billno", "=", projectNo);
        DynamicObject project = BusinessDataServiceHelper.loadSingle("er_applyprojectbill",
                "id", new QFilter[]{projectNoFilter});
        if (ObjectUtils.isEmpty(project)) {
            this.getView().showErrorNotification(ResManager.loadKDString("该立项单不存在，请确认。", "ExpenseEntryHyperlinkEdit_1", "fi-er-formplugin", new Object[0]));
            return;
        }
        openHyperLinkForm(project.getPkValue().toString(), "er_applyprojectbill");
    }

    /**
     * 打开关联单据
     */
    private void openHyperLinkForm(String pkValue, String formId) {
        // The form id decides which bill type ShowPageUtils opens for the given primary key.
        ShowPageUtils.openLinkedForm(pkValue, formId, this.getView());
    }
}
