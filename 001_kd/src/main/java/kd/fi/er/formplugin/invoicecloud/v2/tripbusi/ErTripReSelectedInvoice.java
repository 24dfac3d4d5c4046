/*
 * Dialog that lets the user pick invoices already recorded on a trip bill. On creation it copies
 * the trip bill's invoice rows, keeping their ids, into its own invoiceentry grid. After binding,
 * it reselects the rows whose ids appear in the selectedInvoiceIds parameter. When btn_ok is
 * pressed, beforeClick first requires at least one selected row and a single invoice type. Then
 * click returns a comma-prefixed id list and a readable summary to the parent view and closes the
 * dialog.
 */
package kd.fi.er.formplugin.invoicecloud.v2.tripbusi;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.kingdee.InvoiceTypeEnum;

/**
 * 从差旅单据的发票分录中选择已有发票
 */
public class ErTripReSelectedInvoice extends AbstractFormPlugin {

    private final static Log log = LogFactory.getLog(ErTripReSelectedInvoice.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both buttons are registered, but beforeClick and click act only on btn_ok.
        this.addClickListeners("btn_ok", "btn_cancel");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IFormView view = this.getView();
        IFormView parentView = view.getParentView();
        // The trip bill is the grandparent view: this dialog's parent is itself a child of the
        // bill, so both parent levels must exist.
        IFormView tripBillView = parentView.getParentView();
        IDataModel model = view.getModel();
        IDataModel tripBillModel = tripBillView.getModel();

        DynamicObjectCollection invoiceEntry = tripBillModel.getEntryEntity("invoiceentry");
        model.setValue("currency", tripBillModel.getValue("currency"));

        invoiceEntry.forEach((invoiceInfo) -> {
            String invoicefrom = invoiceInfo.getString("invoicefrom");


            // Rows whose invoicefrom is "3" are not copied; every other row gets a new row here,
            // filled in source order.
            if (!StringUtils.equals(invoicefrom, "3")) {
                int index = model.createNewEntryRow("invoiceentry");
                this.initInvoiceInfo(index, invoiceInfo);
            }

        });

    }

    @Override
    public void afterBindData(EventObject e) {
        super.beforeBindData(e);
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // selectedInvoiceIds is expected in the form that click builds, such as ",101,102";
        // without it, no row is selected.
        String selectedInvoiceIds = (String) customParams.get("selectedInvoiceIds");
        DynamicObjectCollection invoiceEntryNew = this.getModel().getDataEntity(true).getDynamicObjectCollection("invoiceentry");
        int size = invoiceEntryNew.size();
        List<Integer> selectedIndex = Lists.newArrayListWithExpectedSize(size);
        for (int i = 0; i < size; i++) {
            DynamicObject invoiceItem = invoiceEntryNew.get(i);
            // Matching is a substring test of each row's primary key against that string, so it
            // depends on the ids set in initInvoiceInfo being the bill's invoice row ids.
            if (selectedInvoiceIds != null && !StringUtils.isBlank(selectedInvoiceIds) && StringUtils.contains(selectedInvoiceIds, String.valueOf(invoiceItem.getPkValue()))) {
                selectedIndex.add(i);
            }
        }
        EntryGrid invoiceHeadGrid = (EntryGrid) this.getView().getControl("invoiceentry");
        int[] invoiceRows = selectedIndex.stream().mapToInt(Integer::intValue).toArray();
        invoiceHeadGrid.selectRows(invoiceRows, -1);
    }

    /**
     * Fills one new row from a source invoice row; index must be the row just created by
     * createNewEntryRow.
     */
    private void initInvoiceInfo(int index, DynamicObject invoceInfo) {
        IDataModel model = this.getModel();
        model.setValue("invoicetype", invoceInfo.get("invoicetype"), index);
        model.setValue("invoicecode", invoceInfo.get("invoicecode"), index);
        model.setValue("invoiceno", invoceInfo.get("invoiceno"), index);
        model.setValue("invoicedate", invoceInfo.get("invoicedate"), index);
        model.setValue("totalamount", invoceInfo.get("totalamount"), index);
        model.setValue("mapexpenseinfo", invoceInfo.get("mapexpenseinfo"), index);
        DynamicObject invoiceItem = this.getModel().getDataEntity(true).getDynamicObjectCollection("invoiceentry").get(index);
        // Setting id to the source row's id makes getPkValue return the trip bill's invoice id,
        // which afterBindData and click rely on to match and report selections.
        invoiceItem.set("id", invoceInfo.get("id"));
        log.info(String.format("Show invoiceno : %s , invoiceID : %s", invoceInfo.get("invoiceno"), invoceInfo.get("id")));
    }


    @Override
    public void beforeClick(BeforeClickEvent evt) {
        // Validates btn_ok before click runs and cancels the event on failure.
        super.beforeClick(evt);
        String key = ((Control) evt.getSource()).getKey();
        if (StringUtils.equals(key, "btn_ok")) {
            EntryGrid invoiceEntry = (EntryGrid) this.getControl("invoiceentry");
            int[] selected = invoiceEntry.getSelectRows();
            if (selected.length < 1) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择发票信息，再关联费用。", "ErTripReSelectedInvoice_0", "fi-er-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            DynamicObjectCollection invoiceDobjEntry = this.getModel().getEntryEntity("invoiceentry");

            // The first selected row's invoicetype is the reference, and each later row is
            // compared case-insensitively, so selecting types A, a, B fails at the third row.
            String invoiceType = invoiceDobjEntry.get(selected[0]).getString("invoicetype");

            for (int i = 1; i < selected.length; ++i) {
                String invoiceTypeCompare = invoiceDobjEntry.get(selected[i]).getString("invoicetype");
                if (!StringUtils.equalsIgnoreCase(invoiceTypeCompare, invoiceType)) {
                    this.getView().showTipNotification(ResManager.loadKDString("当前选中发票不是同一类型发票，请重新选择，再关联费用！", "ErTripReSelectedInvoice_1", "fi-er-formplugin", new Object[0]));
                    evt.setCancel(true);
                    return;
                }
            }
        }
    }

    /**
     * 点击按钮
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        if (StringUtils.equals("btn_ok", key)) {
            // beforeClick has already required at least one selected row, all of one invoice type.
            Map<String, Object> returnParam = new HashMap<String, Object>();
            EntryGrid invoiceEntry = (EntryGrid) this.getControl("invoiceentry");
            int[] selected = invoiceEntry.getSelectRows();
            DynamicObjectCollection invoiceItemEntrys = this.getModel().getDataEntity(true).getDynamicObjectCollection("invoiceentry");
            StringBuilder selectedInvoiceIds = new StringBuilder();
            StringBuilder showSelectedInvoice = new StringBuilder();
            for (int i = 0; i < selected.length; ++i) {
                DynamicObject invoiceItem = invoiceItemEntrys.get(selected[i]);
                // The summary shows the key of the InvoiceTypeEnum entry that matches the row's
                // invoicetype value, followed by the invoice number.
                String invoiceType = InvoiceTypeEnum.getByValue(invoiceItem.getString("invoicetype")).getKey();
                String invoiceNo = invoiceItem.getString("invoiceno");
                String inoiceInfo = invoiceType + invoiceNo;
                // Each id is prefixed with a comma, so rows 101 and 102 give ",101,102", while
                // summaries are joined by ", " with no trailing separator.
                selectedInvoiceIds.append(",").append(invoiceItem.getPkValue());
                showSelectedInvoice.append(inoiceInfo);
                if (i != selected.length - 1) {
                    showSelectedInvoice.append(", ");
                }
            }
            returnParam.put("showselectedinvoice", showSelectedInvoice.toString());
            returnParam.put("selectedInvoiceIds", selectedInvoiceIds.toString());
            // Both strings go back to the parent under showselectedinvoice and selectedInvoiceIds
            // before the dialog closes.
            this.getView().returnDataToParent(returnParam);
            this.getView().close();
        }
    }
}
