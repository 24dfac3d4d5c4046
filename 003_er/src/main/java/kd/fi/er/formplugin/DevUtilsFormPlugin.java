/*
 * Adds hidden developer tools to an expense bill form. After each data bind it registers a shift+m
 * shortcut with the client and hides two toolbar items, and the shortcut event shows them again.
 * One item opens the invoice cloud configuration of the bill's cost company in a new tab. The
 * other gets a token and queries the invoice cloud by the serial numbers of the selected invoice
 * rows, then opens the raw response as a temporary file. Both actions look up the configuration by
 * the cost company id and stop silently when there is none.
 */
package kd.fi.er.formplugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.APIHelper;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.kingdee.action.QueryBySerialNoAction;
import kd.fi.er.business.invoicecloud.kingdee.action.TokenAction;
import kd.fi.er.common.utils.Er;

/**
 * 开发自用工具
 *
 */
public class DevUtilsFormPlugin extends AbstractBillPlugIn {

    /**
     * Keys of the two toolbar items. afterBindData and customEvent both use this list, so the
     * items hidden on bind are the same ones the shortcut reveals.
     */
    private String[] getBtns() {
        return new String[] {"getinvoicejson", "gotoinvcfg"};
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The shortcut is registered and the items are hidden on every bind, so reloading the bill
        // hides the items again even after shift+m showed them.
        setShortCuts();
        getView().setVisible(false, getBtns());
    }

    private void setShortCuts() {
        // The client action payload is an array that wraps an array of shortcut items; here it
        // holds a single item that listens on key-up for shift+m.
        JSONArray arrayItem = new JSONArray();
        JSONObject item = new JSONObject();
        item.put("type", "keyUp");
        item.put("shortCuts", "shift+m");
        arrayItem.add(item);

        IFormView formView = getView();
        IClientViewProxy clientViewProxy = formView.getService(IClientViewProxy.class);
        JSONArray action = new JSONArray();
        action.add(arrayItem);
        clientViewProxy.addAction("setShortCuts", action);
    }

    /**
     * 页面事件,要定义action
     * 
     */
    @Override
    public void customEvent(CustomEventArgs e) {
        super.customEvent(e);

        // The client reports shortcuts as the event "shortCuts", with the pressed keys as a
        // string. Only the exact string "[16,77]" matches; any other combination leaves the items
        // hidden.
        if (e.getEventName().equalsIgnoreCase("shortCuts")) {
            String key = e.getEventArgs();
            if ("[16,77]".equals(key)) { // shift+M
                getView().setVisible(true, getBtns());
            }
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        if ("getinvoicejson".equals(key)) {
            getInvoiceJson();
        } else if ("gotoinvcfg".equals(key)) {
            gotoInvCfg();
        }
    }

    private void gotoInvCfg() {
        // The bill must have a cost company whose primary key is a Long. A null value fails with a
        // NullPointerException before the configuration lookup.
        DynamicObject costCompanyDO = (DynamicObject) getModel().getValue("costcompany");
        long orgId = (Long) costCompanyDO.getPkValue();
        InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(orgId);
        // If the organization has no invoice cloud configuration, the click does nothing and shows
        // no message.
        if (config == null) {
            return;
        }
        long id = config.getId();
        String entityName = config.getEntityName();

        BaseShowParameter parameter = new BaseShowParameter();
        parameter.setPkId(id);
        parameter.setFormId(entityName);
        // The parent form id and app id are copied from this view, so the configuration page opens
        // in the same app context.
        parameter.setParentFormId(getView().getFormShowParameter().getParentFormId());

        // The configuration record opens in edit status with rights preset, and "hiddenTbmain" =
        // "false" is passed to it as a custom parameter.
        parameter.setStatus(OperationStatus.EDIT);
        parameter.setBillStatus(BillOperationStatus.EDIT);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setAppId(getView().getFormShowParameter().getAppId());
        parameter.setHasRight(true);

        Map<String, Object> customMap = new HashMap<>(4);
        customMap.put("hiddenTbmain", "false");
        parameter.setCustomParams(customMap);

        getView().showForm(parameter);

    }

    private void getInvoiceJson() {
        EntryGrid entryGrid = this.getControl("invoiceentry");
        int[] rows = entryGrid.getSelectRows();
        // With no rows selected, a tip is shown and no remote call is made.
        if (rows.length == 0) {
            getView().showTipNotification("select rows first!");
            return;
        }

        List<String> serialNoLst = new ArrayList<>();
        IDataModel model = this.getModel();
        // Rows whose serial number is null are skipped. For example, selected rows with serials
        // "A", null and "C" give the string "A,C".
        for (int row : rows) {
            Object serialNo = model.getValue("serialno", row);
            if (serialNo != null) {
                serialNoLst.add(serialNo.toString());
            }
        }
        String serialNos = Er.join(serialNoLst, ",");

        DynamicObject costCompanyDO = (DynamicObject) getModel().getValue("costcompany");
        long orgId = (Long) costCompanyDO.getPkValue();
        InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(orgId);
        if (config == null) {
            return;
        }

        QueryBySerialNoAction queryAction = new QueryBySerialNoAction(serialNos);
        queryAction.setTaxNo(config.getTaxRegnum());
        queryAction.setCompanyName(config.getFirmname());
        // The query uses the company's tax number and firm name from the configuration, plus the
        // bill key cached for this bill in the cloud.
        queryAction.setBxdKey(APIHelper.getBillNoCachedInCloud(getModel().getDataEntity()));
        queryAction.setInvoiceOrgId(orgId);

        TokenAction tokenAction = new TokenAction(orgId);
        // The token is fetched first, because the query is executed only after it is set on the
        // action.
        String token = getToken(tokenAction);
        queryAction.setToken(token);
        String content = queryAction.execute();

        try {
            // The raw response is stored as UTF-8 bytes in the temporary file cache under
            // "invoice.json", and the URL that comes back is opened in the client.
            String appNumberFile = CacheFactory.getCommonCacheFactory().getTempFileCache()
                    .saveAsUrl("invoice.json", content.getBytes("utf-8"), 5000);
            getView().openUrl(appNumberFile);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this branch does not occur in
            // practice.
            throw new RuntimeException(e);
        }

        return;
    }

    private String getToken(TokenAction tokenAction) {
        // The raw token response is parsed into a map. The access_token is returned only when
        // errcode is present and its text equals "0000". A null parse result, a missing errcode or
        // any other code all raise the same localized business exception.
        String rawResponse = tokenAction.execute();
        Map<String, Object> response = Er.jsonToObj(rawResponse, Map.class);
        if (response != null) {
            Object errcode = response.get("errcode");
            if (errcode != null && errcode.toString().equals("0000")) {
                return response.get("access_token").toString();
            }
        }
        throw new KDBizException(ResManager.loadKDString("星瀚费用与发票云交互失败，请联系管理员。",
                "CommonInvoiceServiceImpl_7", "fi-er-business", new Object[0]));

    }
}
