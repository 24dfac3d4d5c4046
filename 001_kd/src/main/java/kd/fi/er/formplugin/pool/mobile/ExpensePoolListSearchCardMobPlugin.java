/*
 * Drives a mobile list of the current user's status-"A" expense records: it filters the
 * "recordlist" bill list, shows a selected-count and amount summary, opens one record for editing
 * and deletes selected records after a confirmation. Every filter change goes through
 * setBillListFilter, which starts from a new FilterParameter and combines the push-down
 * exclusions, the type choice from "combofield", the search text and the status/creator condition.
 * It runs before data binding, on search text change and when "combofield" changes. The summary
 * labels are recomputed on row click and on two card panels. Editing and deleting each return
 * through a callback id: "listrefresh" for the closed form and "deleteTripRecordbill" for the
 * confirmation.
 */
package kd.fi.er.formplugin.pool.mobile;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EventObject;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.MobileSearchTextChangeEvent;
import kd.bos.form.control.events.MobileSearchTextChangeListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.MobileSearch;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.events.ListRowClickListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.formplugin.pool.botp.model.BotpDrawParam;

public class ExpensePoolListSearchCardMobPlugin extends AbstractFormPlugin implements ListRowClickListener, MobileSearchTextChangeListener {

    /**
     * Control keys that registerListener hands to addClickListeners, so clicks on them reach
     * click().
     */
    private String [] buttons={"flexpanelap","combofield","update_cardflexpanelap","cardflexpanelap9","cardflexpanelap4"};

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(buttons);
        BillList billList = this.getControl("recordlist");
        billList.addListRowClickListener(this);
        // The search box is cast to MobileSearch so this plugin can receive its text-change events
        // in click(MobileSearchTextChangeEvent).
        MobileSearch mobileSearch = (MobileSearch) this.getView().getControl("mobilesearchap");
        mobileSearch.addMobileSearchTextChangeListener(this);
        addItemClickListeners("combofield");
        // In click(), the two card panels recompute the selection summary and "buttonap" starts
        // the delete confirmation.
        this.addClickListeners("cardflexpanelap39" ,"cardflexpanelap5","buttonap");
    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        ListRowClickListener.super.listRowClick(evt);
        //botp下推时不允许再打开费用记录卡片
        Object bdp = this.getView().getFormShowParameter().getCustomParam("botpDrawParam");

        ListSelectedRowCollection listSelectedRowCollection = evt.getListSelectedRowCollection();

        // The same id-in filter over the selected primary keys feeds both the currency query and,
        // when there is a single currency, the amount query.
        QFilter costcompanyNameFilter = new QFilter("id", "in",listSelectedRowCollection.getPrimaryKeyValues());
        DynamicObject[] allSelectedListDate = BusinessDataServiceHelper.load("er_expense_recordbill",
                "currency", new QFilter[]{costcompanyNameFilter});
        // The amount is summed only when this set has exactly one entry. With rows in two
        // currencies, or with no rows selected, the label shows only the count and the amount
        // label is set to an empty string.
        Set<Object> currencyIdSet = Arrays.stream(allSelectedListDate)
                .map(item -> item.getDynamicObject("currency")).collect(Collectors.toSet());

        // Builds the localized count text; for example, 3 selected rows give "已选3项", and a
        // single-currency selection adds a trailing full-width comma.
        StringBuilder sb=new StringBuilder();
        sb.append(ResManager.loadKDString("已选","ExpensePoolListSearchCardMobPlugin_0",
                "fi-er-formplugin",new Object[0])).append(listSelectedRowCollection.size())
                .append(ResManager.loadKDString("项","ExpensePoolListSearchCardMobPlugin_1",
                        "fi-er-formplugin",new Object[0]));

        StringBuilder sbAmount=new StringBuilder();
        if (currencyIdSet.size() == 1){
            sb.append('，');
            //计算当前选中的所有费用记录的金额总额
            Map<Object, DynamicObject> recordbillDate = BusinessDataServiceHelper.loadFromCache(
                    "er_expense_recordbill", "expenseamount,currency.sign",
                    new QFilter[]{costcompanyNameFilter});
            BigDecimal amount = recordbillDate.values().stream()
                    .map(e -> (BigDecimal) e.get("expenseamount"))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            // The sign is taken from whichever record comes first; the one-entry currency check is
            // the reason any record will do.
            String currencySign = recordbillDate.values().stream().findFirst().get()
                    .get("currency.sign").toString();

            sbAmount.append(currencySign).append(amount.setScale(2));
        }

        Label totalLabelap = this.getControl("total_labelap");
        totalLabelap.setText(sb.toString());
        Label totalAmount=this.getControl("total_amount");
        totalAmount.setText(sbAmount.toString());

        // Cancelling the event while a push-down parameter is present stops the record card from
        // opening in that mode.
        if (bdp != null){
            evt.setCancel(true);
        }
    }
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control=(Control)evt.getSource();
        String key=control.getKey();
        // Opens the list's current row for editing; the record's stored formid chooses between the
        // trip and expense mobile forms.
        if(StringUtils.equals("update_cardflexpanelap",key)){
            String formId = "";
            BillList billList = this.getControl("recordlist");
            ListSelectedRow listSelectedRow = billList.getCurrentSelectedRowInfo();
            // With no current row there is nothing to open, so the click is ignored.
            if (listSelectedRow == null) {
                return;
            }
            Long pk = (Long) listSelectedRow.getPrimaryKeyValue();
            QFilter costcompanyNameFilter = new QFilter("id", "=", pk);
            DynamicObject[] orgs = BusinessDataServiceHelper.load("er_expense_recordbill",
                    "formid", new QFilter[]{costcompanyNameFilter});
            // The filter is on a single primary key, so this loop finds at most one record, and
            // formId keeps its value.
            for (DynamicObject org : orgs) {
                formId = org.getString("formid");
            }
            MobileBillShowParameter showParameter = new MobileBillShowParameter();
            if ("er_trip_recordbill".equals(formId)) {
                showParameter.setFormId("er_trip_recordbill_mob");
            } else if ("er_expense_recordbill".equals(formId)) {
                showParameter.setFormId("er_expense_recordbill_mob");
            }
            // When the floating form closes, closedCallBack receives "listrefresh" and refreshes
            // the list so edits show up.
            showParameter.setCloseCallBack(new CloseCallBack(this,"listrefresh"));
            showParameter.setPkId(pk);
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            this.getView().showForm(showParameter);
        }else if (StringUtils.equals("cardflexpanelap39" ,key) ||
                StringUtils.equals("cardflexpanelap5",key)){
            BillList billList = this.getControl("recordlist");
            ListSelectedRowCollection listSelectedRowCollection = billList.getSelectedRows();
            QFilter costcompanyNameFilter = new QFilter("id", "in",listSelectedRowCollection.getPrimaryKeyValues());
            DynamicObject[] allSelectedListDate = BusinessDataServiceHelper.load("er_expense_recordbill",
                    "currency", new QFilter[]{costcompanyNameFilter});
            Set<Object> currencyIdSet = Arrays.stream(allSelectedListDate)
                    .map(item -> item.getDynamicObject("currency")).collect(Collectors.toSet());

            StringBuilder sb=new StringBuilder();
            sb.append(ResManager.loadKDString("已选","ExpensePoolListSearchCardMobPlugin_0",
                    "fi-er-formplugin",new Object[0])).append(listSelectedRowCollection.size())
                    .append(ResManager.loadKDString("项","ExpensePoolListSearchCardMobPlugin_1",
                            "fi-er-formplugin",new Object[0]));

            StringBuilder sbAmount=new StringBuilder();
            if (currencyIdSet.size() == 1){
                sb.append('，');
                //计算当前选中的所有费用记录的金额总额
                Map<Object, DynamicObject> recordbillDate = BusinessDataServiceHelper.loadFromCache(
                        "er_expense_recordbill", "expenseamount,currency.sign",
                        new QFilter[]{costcompanyNameFilter});
                BigDecimal amount = recordbillDate.values().stream()
                        .map(e -> (BigDecimal) e.get("expenseamount"))
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                String currencySign = recordbillDate.values().stream().findFirst().get()
                        .get("currency.sign").toString();

                sbAmount.append(currencySign).append(amount.setScale(2));
            }

            Label totalLabelap = this.getControl("total_labelap");
            totalLabelap.setText(sb.toString());
            Label totalAmount=this.getControl("total_amount");
            totalAmount.setText(sbAmount.toString());
        }else if(StringUtils.equals("buttonap",key)){
            // The callback id must match the one checked in confirmCallBack, which is where the
            // delete actually happens.
            final ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("deleteTripRecordbill",this);
            BillList list=(BillList) this.getView().getControl("recordlist");
            ListSelectedRowCollection listColl=list.getSelectedRows();
            if(!listColl.isEmpty()){
                String message=String.format("%1$s%2$s%3$s",
                        ResManager.loadKDString("删除选中的","ExpensePoolListSearchCardMobPlugin_3",
                                "fi-er-formplugin",new Object[0]),listColl.size(),
                        ResManager.loadKDString("条记录后将无法恢复，确定要删除该记录吗？","ExpensePoolListSearchCardMobPlugin_4",
                                "fi-er-formplugin",new Object[0]));
                this.getView().showConfirm(message, MessageBoxOptions.OKCancel, ConfirmTypes.Default,confirmCallBacks);
            }else{
                // An empty selection still shows an OK/Cancel box with the same callback;
                // confirmCallBack checks for emptiness again, so nothing is deleted.
                String message=ResManager.loadKDString("请选择数据",
                        "ExpensePoolListSearchCardMobPlugin_5",
                        "fi-er-formplugin",new Object[0]);
                this.getView().showConfirm(message, MessageBoxOptions.OKCancel, ConfirmTypes.Default,confirmCallBacks);
            }
        }

    }

    /**
     * 确认对话框回调接口
     */
    @Override
    public void confirmCallBack(final MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Deletes only when the callback id matches (case-insensitively) and the result is Yes;
        // any other dialog result leaves the data unchanged.
        if("deleteTripRecordbill".equalsIgnoreCase(messageBoxClosedEvent.getCallBackId())
                && (messageBoxClosedEvent.getResult()== MessageBoxResult.Yes)){
            BillList list=(BillList) this.getView().getControl("recordlist");
            // The selection is read again at confirm time, so the rows deleted are the ones
            // selected when the dialog closes.
            ListSelectedRowCollection listColl=list.getSelectedRows();
            if(!listColl.isEmpty()){
                QFilter delteFilter = new QFilter("id", "in", listColl.getPrimaryKeyValues());
                // Deletes through BusinessDataWriter by an id-in filter; the selection is then
                // cleared and the view updated so the deleted rows leave the list.
                BusinessDataWriter.delete("er_expense_recordbill", new QFilter[]{delteFilter});
                listColl.clear();
                this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。",
                        "ExpensePoolListSearchCardMobPlugin_2",
                        "fi-er-formplugin",new Object[0]));
                this.getView().updateView();
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Each call builds a new FilterParameter, so conditions from earlier filtering never pile
        // up on the list.
        FilterParameter filterParameter = new FilterParameter();
        setBillListFilter(filterParameter, true);
    }

    public void click(MobileSearchTextChangeEvent event) {
        FilterParameter filterParameter = new FilterParameter();
        // A search text change rebuilds the whole filter, so the type choice and push-down
        // exclusions still apply alongside the text.
        setBillListFilter(filterParameter, true);
    }


    //加入过滤条件
    private void setBillListFilter(FilterParameter filterParameter, boolean refresh){
        // Order matters for the search text: setSearchTextFilter sets the main filter, while the
        // other three steps add to the QFilter list, so both kinds apply together.
        BillList billList = this.getControl("recordlist");
        setBotpFilter(filterParameter);
        setTypeFilter(filterParameter);
        setSearchTextFilter(filterParameter);

        // 只显示当前用户创建的暂存记录
        long userId = Long.parseLong(RequestContext.get().getUserId());
        // Always restricts the list to records with billstatus "A" that were created by the
        // current user, whatever else is selected.
        QFilter qf= new QFilter("billstatus","=","A").and(new QFilter("creator", "=", userId));
        filterParameter.getQFilters().add(qf);
        billList.setFilterParameter(filterParameter);
        // When refresh is false the filter is only stored on the list and takes effect at its next
        // load.
        if(refresh) {
            billList.refresh();
        }
    }
    //botp下推时控制费用记录展示
    private void setBotpFilter(FilterParameter filterParameter) {
        Object bdp = this.getView().getFormShowParameter().getCustomParam("botpDrawParam");
        // This applies only when the form was opened with "botpDrawParam" as a JSONObject; that
        // value is converted to BotpDrawParam to get the ids to hide.
        if (bdp instanceof JSONObject){
            BotpDrawParam bdParam = ((JSONObject) bdp).toJavaObject(BotpDrawParam.class);
            Set<Long> hideSet = bdParam.getSrcSelectedRecordId();
            // Records already selected in the source are left out so they cannot be drawn twice.
            QFilter qFilter = new QFilter("id", "not in", hideSet);
            //按配置追加币别或费用承担公司查询条件
            String filter = ErStdConfig.getRecordPoolDrawFilter();
            if (StringUtils.equals(filter, "1")) {
                DynamicObject currency = (DynamicObject) this.getView().getParentView().getModel().getValue("currency");
                qFilter.and(new QFilter("targetbillcurrency", "=", ErCommonUtils.getPk(currency)));

            } else if (StringUtils.equals(filter, "2")) {
                DynamicObject costcompany = (DynamicObject) this.getView().getParentView().getModel().getValue("costcompany");
                qFilter.and(new QFilter("costcompany", "=", ErCommonUtils.getPk(costcompany)));
            }
            filterParameter.getQFilters().add(qFilter);
        }
    }

    private void setSearchTextFilter(FilterParameter filterParameter){
        MobileSearch search = this.getControl("mobilesearchap");
        String searchText = search.getText();
        // Collects, across the four queries below, the ids of records that match the search text
        // in any one field. For example, text that matches record 1's description and record 2's
        // expense item gives {1, 2}.
        Set<Long> allIdSet = Sets.newHashSet();

        // The text is wrapped in % on both sides for a contains-style like match on the cost
        // company name.
        QFilter costcompanyNameFilter = new QFilter("costcompany.name", "like","%"+searchText+"%");
        DynamicObject[] costCompany = BusinessDataServiceHelper.load("er_expense_recordbill",
                "id", new QFilter[]{costcompanyNameFilter});
        Set<Long> costSet = Arrays.stream(costCompany).map(item -> (Long) item.getPkValue()).collect(Collectors.toSet());
        allIdSet.addAll(costSet);

        // The expenseitemedit name and the expenseitem name are two separate fields, and each is
        // searched on its own.
        QFilter expenseItemEditNameFilter = new QFilter("expenseitemedit.name", "like","%"+searchText+"%");
        DynamicObject[] expenseItem = BusinessDataServiceHelper.load("er_expense_recordbill",
                "id", new QFilter[]{expenseItemEditNameFilter});
        Set<Long> expenseSet = Arrays.stream(expenseItem).map(item -> (Long) item.getPkValue()).collect(Collectors.toSet());
        allIdSet.addAll(expenseSet);

        QFilter tripItemEditNameFilter = new QFilter("expenseitem.name", "like","%"+searchText+"%");
        DynamicObject[] tripItem = BusinessDataServiceHelper.load("er_expense_recordbill",
                "id", new QFilter[]{tripItemEditNameFilter});
        Set<Long> tripSet = Arrays.stream(tripItem).map(item -> (Long) item.getPkValue()).collect(Collectors.toSet());
        allIdSet.addAll(tripSet);

        QFilter descriptionFilter = new QFilter("description", "like","%"+searchText+"%");
        DynamicObject[] description = BusinessDataServiceHelper.load("er_expense_recordbill",
                "id", new QFilter[]{descriptionFilter});
        Set<Long> descriptionSet = Arrays.stream(description).map(item -> (Long) item.getPkValue()).collect(Collectors.toSet());
        allIdSet.addAll(descriptionSet);
        // Whenever search text is given the list keeps only the matching ids, so text that matches
        // no record shows nothing. setFilter replaces the main filter and does not add to the
        // QFilter list.
        if (StringUtils.isNotBlank(searchText)) {
            QFilter allIdFilter = new QFilter("id", "in", allIdSet);
            filterParameter.setFilter(allIdFilter);
        }
    }

    //类型过滤
    private void setTypeFilter(FilterParameter filterParameter) {
        String combofield =(String)this.getModel().getValue("combofield");

        // A blank value or "all" adds no type condition; any other value must equal the record's
        // formid, for example "er_trip_recordbill".
        if (StringUtils.isNotBlank(combofield) && !StringUtils.equals("all", combofield)) {
                QFilter combofieldFilter = new QFilter("formid", "=",combofield);
                filterParameter.getQFilters().add(combofieldFilter);

        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // Changing the type selector rebuilds the full filter and refreshes the list at once.
        if ("combofield".equals(propName) ) {
            FilterParameter filterParameter = new FilterParameter();
            setBillListFilter(filterParameter, true);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // Only the "listrefresh" action set when the edit form opened triggers the list's refresh
        // operation.
        if(StringUtils.equals(actionId,"listrefresh")){
            this.getView().invokeOperation("refresh");
        }
    }
}
