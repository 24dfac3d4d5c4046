/*
 * Runs a selection dialog that lists approved bills with an open balance, both daily loans and
 * loan-type trip applications, and hands the chosen ones back to the parent view for push-down to
 * a repayment bill. When new data is created, getBillMap loads each bill type under a
 * data-permission filter. The results fill one entry grid, with loan bills first and each row
 * tagged with a localized bill-type label. When the OK button is clicked, the selected rows are
 * split by that label. A selection is rejected if it is empty or mixes both types; otherwise the
 * lists are returned to the parent, keyed by entity, and the dialog closes.
 */
package kd.fi.er.formplugin.botp.push;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.filter.PermissionFilterUtil;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ITimeService;
import kd.bos.service.IUserService;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 *     出差申请单（借款）/日常借款单下推借款还款单
 * </p>
 */
public class loanBillToRepayBillSelectBillPlugin extends AbstractFormPlugin implements RowClickEventListener {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterBindData(e);

        //加载日常借款单
        List<DynamicObject>loanBillList = getBillMap("exp","er_dailyloanbill")
                .entrySet().stream().map(item -> item.getValue()).collect(Collectors.toList());
        //加载出差申请单(借)
        List<DynamicObject> applyBillList = getBillMap("tra","er_tripreqbill")
                .entrySet().stream().map(item -> item.getValue()).collect(Collectors.toList());

        // Loan bills come first and trip applications are appended after them; the billtype labels
        // below depend on this order.
        loanBillList.addAll(applyBillList);


        //借款单和出差借款申请单
        if (loanBillList.size() > 0)
            this.getModel().batchCreateNewEntryRow("entryentity", loanBillList.size());
        for (int i = 0; i < loanBillList.size(); i++) {
            DynamicObject item = loanBillList.get(i);
            this.getModel().setValue("id", item.get("id"),i);
            this.getModel().setValue("billno", item.get("billno"),i);
            this.getModel().setValue("description", item.get("description"),i);
            this.getModel().setValue("currency", item.get("currency"),i);
            this.getModel().setValue("balanceamount", item.get("balanceamount"),i);
            this.getModel().setValue("payamount", item.get("payamount"),i);
            this.getModel().setValue("loanamount", item.get("loanamount"),i);

            // After addAll, the list size counts both types, so indices below the loan count get
            // the loan label. Example: 3 loan bills and 2 applications give 5 rows; rows 0 to 2
            // become loan bills and rows 3 and 4 become trip applications.
            if (i < loanBillList.size() - applyBillList.size()) {
                this.getModel().setValue("billtype", ResManager.loadKDString("借款单", "loanBillToRepayBillSelectBillPlugin_0", "fi-er-formplugin"), i);
            } else {
                this.getModel().setValue("billtype", ResManager.loadKDString("出差申请单（借）", "loanBillToRepayBillSelectBillPlugin_1", "fi-er-formplugin"), i);
            }
        }
    }



    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only btn_ok is registered, so the switch in click handles that one key.
        this.addClickListeners(new String[]{"btn_ok"});
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        switch (key) {
            case "btn_ok":
                EntryGrid entryGrid = this.getView().getControl("entryentity");
                // Indices of the selected grid rows, used to look up rows in the model's entry
                // collection.
                int[] rowIndexs = entryGrid.getSelectRows();
                List<ListSelectedRow> loanBills = new ArrayList();
                List<ListSelectedRow> applyBills = new ArrayList();

                DynamicObjectCollection entryentity = this.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
                for (int i = 0; i < rowIndexs.length; i++) {
                    DynamicObject row = entryentity.get(rowIndexs[i]);
                    String billType = row.getString("billtype");
                    // The stored id is read back as a string and parsed to a Long to build the
                    // selected-row reference.
                    Long billId = Long.valueOf(row.getString("id"));
                    ListSelectedRow listSelectedRow = new ListSelectedRow(billId);
                    // Rows are sorted by comparing their label with the localized loan-bill text;
                    // any row whose label does not match goes to the trip application list.
                    if (StringUtils.equals(ResManager.loadKDString("借款单", "loanBillToRepayBillSelectBillPlugin_0", "fi-er-formplugin"), billType)) {
                        loanBills.add(listSelectedRow);
                    } else {
                        applyBills.add(listSelectedRow);
                    }
                }

                Map<String, List<ListSelectedRow>> returnData = new HashMap<>();
                // Push-down needs exactly one bill type: a mixed selection or an empty one shows a
                // tip, and break leaves the dialog open.
                if (loanBills.size() > 0 && applyBills.size() > 0) {
                    this.getView().showTipNotification(ResManager.loadKDString("您选择了两种单据，选择一种单据下推。","loanBillToRepayBillSelectBillPlugin_2","fi-er-formplugin"));
                    break;
                }else if (loanBills.size() == 0 && applyBills.size() == 0){
                    this.getView().showTipNotification(ResManager.loadKDString("请至少选择一条单据进行下推。","loanBillToRepayBillSelectBillPlugin_3","fi-er-formplugin"));
                    break;
                }
                //日常借款单
                returnData.put("er_dailyloanbill", loanBills);
                //出差申请单(借)
                returnData.put("er_tripreqbill", applyBills);
                // The data is returned before close so the parent receives the selection.
                this.getView().returnDataToParent(returnData);
                this.getView().close();
                break;
        }
    }



    /**
     * 获取已审核且有余额的单据
     */
    private Map<Object, DynamicObject> getBillMap(String appId, String entityNumber) {

        // These fields are what afterCreateNewData copies into grid columns; id also reaches the
        // grid through the loaded objects.
        String selectFieds = "billno, description, currency, balanceamount, payamount, loanamount";
        QFilter specialDataPermissionFilter;
        Set<String> appSet = Stream.of("exp", "tra").collect(Collectors.toSet());
        // For the exp and tra apps, the platform builds the view permission filter. For any other
        // app id, only bills the current user created or applied for are visible.
        if (appSet.contains(appId)) {
            specialDataPermissionFilter = PermissionFilterUtil.getSpecialDataPermissionFilter(appId, entityNumber, "view",
                    this.getView().getService(ITimeService.class), this.getView().getService(IUserService.class));
        } else {
            long userId = RequestContext.get().getCurrUserId();
            specialDataPermissionFilter = new QFilter("creator", "=", userId);
            specialDataPermissionFilter.or(new QFilter("applier", "=", userId));
        }
        // The filters are combined so that only bills with status G, a balance above zero and
        // passing the permission filter are loaded.
        QFilter[] qFilters = new QFilter[]{
                new QFilter("billstatus", "=", "G")
                , new QFilter("balanceamount", ">", 0)
                , specialDataPermissionFilter
        };
        Map<Object, DynamicObject> billMap = BusinessDataServiceHelper.loadFromCache(entityNumber, selectFieds, qFilters);
        // A null result becomes an empty map, so the callers' streams yield empty lists.
        return billMap != null ? billMap : new HashMap<>();
    }

}
