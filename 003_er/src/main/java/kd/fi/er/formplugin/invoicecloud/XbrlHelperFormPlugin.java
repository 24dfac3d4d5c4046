/*
 * Backs a helper form whose "tbmain" toolbar has two actions. "query" looks up bills of the entity
 * named in the "billtype" field whose bill number equals "billno", and lists each bill's id,
 * applier and creation time as a row of "entryentity". "getjson" takes the bill id of the first
 * selected row and asks the er business service "getBizBillTicketList" for that bill's ticket
 * data. It then serialises the result to JSON and opens it as a temporary file URL. Running query
 * first is what fills the grid that getjson reads.
 */
package kd.fi.er.formplugin.invoicecloud;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class XbrlHelperFormPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        this.addItemClickListeners("tbmain");
    }


    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String itemKey = evt.getItemKey();
        // Item keys are matched ignoring case, and any other toolbar item is ignored here.
        if ("query".equalsIgnoreCase(itemKey)) {
            query();
        } else if ("getjson".equalsIgnoreCase(itemKey)) {
            getjson();
        }
    }

    private void getjson() {
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        EntryGrid entryGrid = this.getControl("entryentity");
        int[] selectRows = entryGrid.getSelectRows();
        // With no selected row nothing happens; with several, only the first selected index is
        // used.
        if (selectRows.length == 0) {
            return;
        }

        // The cast assumes billid holds a non-null Long, and the bill type is read from the
        // header, so it should still match the type used when query filled the grid.
        long billid = (long) model.getValue("billid", selectRows[0]);
        String billType = model.getValue("billtype").toString();
        Set<Long> billIds = new HashSet<>(1);
        billIds.add(billid);
        final Map<Long, List<JSONObject>> bizBillTicketList = (Map<Long, List<JSONObject>>)
                DispatchServiceHelper.invokeBizService("fi", "er", "erGetBizBillInfoImpl", "getBizBillTicketList", new Object[]{billType, billIds});
        try {
            final String content = SerializationUtils.toJsonString(bizBillTicketList);
            // The JSON is encoded as UTF-8 and cached under a fixed file name with the timeout
            // argument 5000. The returned URL is then opened from the view.
            String appNumberFile = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl("ErGetBizBillInfoImpl.json", content.getBytes("utf-8"), 5000);
            view.openUrl(appNumberFile);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private void query() {
        IDataModel model = this.getModel();
        // Existing rows are cleared first so repeated queries never pile up results.
        model.deleteEntryData("entryentity");
        String billtype = model.getValue("billtype").toString();
        String billno = model.getValue("billno").toString();
        QFilter[] filters = new QFilter("billno", "=", billno).toArray();
        // The try-with-resources closes the DataSet after iteration, and billtype and billno must
        // be non-null or toString throws above.
        try (DataSet ds = QueryServiceHelper.queryDataSet("algo", billtype, "id,applier,createtime", filters, null)) {
            for (Row row : ds) {
                int rowIndex = model.createNewEntryRow("entryentity");
                model.setValue("billid", row.get("id"), rowIndex);
                model.setValue("billno1", billno, rowIndex);
                model.setValue("applier", row.get("applier"), rowIndex);
                model.setValue("createtime", row.get("createtime"), rowIndex);
            }
        }
    }
}
