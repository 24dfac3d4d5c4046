/*
 * PC form for entering invoice push data by hand or from saved samples. On creation it fills the
 * invoiceinfo entry with a manual row plus one row per er_invoicedata_pre record. Clicking a row
 * copies that record's invoice JSON into the invoicedata fields, and the OK button returns that
 * JSON to the parent view and closes it.
 */
package kd.fi.er.formplugin.invoicecloud.simulator;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * PC端发票Push数据录入器
 */
public class InvoiceCloudDataPushSimulatorForPCPlugin extends AbstractFormPlugin implements RowClickEventListener {


    @Override
    public void registerListener(EventObject e) {
        // Registers the OK button and makes this plugin the row-click listener of the invoiceinfo
        // grid, which drives entryRowClick.
        addClickListeners(new String[]{"btnok"});
        AbstractGrid expenseEntryGrid = this.getView().getControl("invoiceinfo");
        expenseEntryGrid.addRowClickListener(this);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        // Row 0 is labelled as manual entry and is not given an invoicetypeid here, so clicking it
        // leaves the JSON empty.
        getModel().setValue("invoicetype", ResManager.loadKDString("手工录入", "InvoiceCloudDataPushSimulatorForPCPlugin_0", "fi-er-formplugin", new Object[0]), 0);
        DynamicObjectCollection invoiceDatas = QueryServiceHelper.query("er_invoicedata_pre", "id,number,name", new QFilter[]{QFilter.of("1=1")});
        if (invoiceDatas.size() == 0) return;

        List<DynamicObject> invoiceDataLst = new ArrayList(invoiceDatas);
        // Rows appear in ascending string order of number, so for example "10" sorts before "9".
        invoiceDataLst.sort((v1, v2) -> v1.getString("number").compareTo(v2.getString("number")));

        // New rows are created in one batch; indexs[i] maps the i-th sorted record to its row, and
        // i advances only after both values are set.
        int[] indexs = getModel().batchCreateNewEntryRow("invoiceinfo", invoiceDataLst.size());
        int i = 0;
        for (DynamicObject invoiceData : invoiceDataLst) {
            String invoicetype = invoiceData.getString("name");
            Long invoicetypeid = invoiceData.getLong("id");
            getModel().setValue("invoicetype", invoicetype, indexs[i]);
            getModel().setValue("invoicetypeid", invoicetypeid, indexs[i++]);
        }
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        String key = ((Control) evt.getSource()).getKey();
        int row = evt.getRow();
        switch (key) {
            case "invoiceinfo":
                // A row of -1 means no data row was hit, so nothing changes.
                if (row == -1)
                    return;

                DynamicObject invoiceinfo = getModel().getEntryRowEntity("invoiceinfo", evt.getRow());
                Long invoiceDataId = invoiceinfo.getLong("invoicetypeid");
                String invoiceJson = "";
                // A null or zero id, as on the manual row, leaves the JSON empty; both fields are
                // then set to the same text.
                if (invoiceDataId != null && invoiceDataId != 0) {
                    DynamicObject invoicedata = BusinessDataServiceHelper.loadSingle(invoiceinfo.getLong("invoicetypeid"), "er_invoicedata_pre");
                    invoiceJson = invoicedata.getString("invoicejson_tag");
                }
                getModel().setValue("invoicedata_tag", invoiceJson);
                getModel().setValue("invoicedata", invoiceJson);
                break;
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String key = ((Control) evt.getSource()).getKey();
        switch (key) {
            case "btnok":
                clickOk();
                break;
        }
    }

    private void clickOk() {
        Map<String, String> returnMap = new HashMap<>();
        // The parent receives state "0" and the text held in invoicedata_tag, not invoicedata.
        returnMap.put("state", "0");
        String invoicdData = (String) getModel().getValue("invoicedata_tag");
        returnMap.put("msg", invoicdData);
        getView().returnDataToParent(returnMap);
        getView().close();
    }


}
