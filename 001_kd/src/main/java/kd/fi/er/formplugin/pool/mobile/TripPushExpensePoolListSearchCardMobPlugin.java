/*
 * Drives a mobile card list of expense record bills in the "recordlist" control. Each time the
 * form binds, the search text changes or the type combo changes, setBillListFilter builds a new
 * FilterParameter from the form's custom params, the type combo, the search text and an optional
 * botpDrawParam. Tapping a row or one of the select panels recounts the selected rows and, when
 * they all share one currency, shows their total amount. The edit panel opens a floating mobile
 * bill form and refreshes the list when that form closes. The delete button asks for confirmation
 * first, and confirmCallBack then deletes the selected records.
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
import kd.fi.er.formplugin.pool.botp.model.BotpDrawParam;

import org.apache.commons.lang3.ObjectUtils;

/**
 * 费用记录池移动端列表卡片插件
 *
 */
public class TripPushExpensePoolListSearchCardMobPlugin extends AbstractFormPlugin implements ListRowClickListener, MobileSearchTextChangeListener {
    /**
     * Keys of controls that get click listeners in registerListener; the click branches are chosen
     * by control key.
     */
    private String[] buttons = {"flexpanelap","combofield","update_cardflexpanelap","cardflexpanelap9","cardflexpanelap4"};

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(buttons);
        BillList billList = this.getControl("recordlist");
        billList.addListRowClickListener(this);
        MobileSearch mobileSearch = this.getView().getControl("mobilesearchap");
        mobileSearch.addMobileSearchTextChangeListener(this);
        this.addItemClickListeners("combofield");
        // click handles cardflexpanelap39 and cardflexpanelap5 as "select" panels and buttonap as
        // delete, alongside update_cardflexpanelap for edit.
        this.addClickListeners("cardflexpanelap39","cardflexpanelap5","buttonap");
    }

    @Override
    public void listRowClick(ListRowClickEvent evt) {
        ListRowClickListener.super.listRowClick(evt);
        // Read before the labels are built because, when the form was opened with a botpDrawParam,
        // the row click is cancelled at the end of this method, after the summary labels have been
        // updated.
        Object bdp = this.getView().getFormShowParameter().getCustomParam("botpDrawParam");
        ListSelectedRowCollection listSelectedRowCollection = evt.getListSelectedRowCollection();
        QFilter costcompanyNameFilter = new QFilter("id", "in", listSelectedRowCollection.getPrimaryKeyValues());
        // Loads only the currency of each selected record; the number of distinct currencies
        // decides whether a total amount can be shown.
        DynamicObject[] allSelectedListDate = BusinessDataServiceHelper.load("er_expense_recordbill", "currency",
                new QFilter[]{costcompanyNameFilter});
        Set<Object> currencyIdSet = Arrays.stream(allSelectedListDate)
                .map(item -> item.getDynamicObject("currency"))
                .collect(Collectors.toSet());
        StringBuilder sb = new StringBuilder();
        // Builds the count text from two localized strings around the row count, e.g. three
        // selected rows give 已选 + 3 + 项.
        sb.append(ResManager.loadKDString("已选", "TripPushExpensePoolListSearchCardMobPlugin_0", "fi-er-formplugin",
                new Object[0])).append(listSelectedRowCollection.size()).append(ResManager.loadKDString("项",
                "TripPushExpensePoolListSearchCardMobPlugin_1", "fi-er-formplugin", new Object[0]));
        StringBuilder sbAmount = new StringBuilder();
        // A total is shown only when exactly one currency is selected; otherwise sbAmount stays
        // empty and total_amount is set to an empty string, which clears any total shown before.
        if (currencyIdSet.size() == 1) {
            sb.append('，');
            // Second query with the same id filter, this time for the amount and the currency
            // sign, loaded through the cache.
            Map<Object, DynamicObject> recordbillDate = BusinessDataServiceHelper.loadFromCache(
                    "er_expense_recordbill", "expenseamount,currency.sign",
                    new QFilter[]{costcompanyNameFilter});
            // Sums from zero, e.g. amounts 10.5 and 20 give 30.5, which setScale(2) prints as
            // 30.50 after the sign.
            BigDecimal amount = recordbillDate.values().stream()
                    .map(e -> (BigDecimal) e.get("expenseamount"))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            // Any record's sign serves because the branch is taken only when all selected records
            // share one currency.
            String currencySign = recordbillDate.values().stream().findFirst().get().get("currency.sign").toString();
            sbAmount.append(currencySign).append(amount.setScale(2));
        }
        Label totalLabelap = this.getControl("total_labelap");
        totalLabelap.setText(sb.toString());
        Label totalAmount = this.getControl("total_amount");
        totalAmount.setText(sbAmount.toString());
        // Cancelling here happens after the labels are set, so in draw mode the tap still updates
        // the summary.
        if (bdp != null) {
            evt.setCancel(true);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Edit opens the record under the current row in the mobile form that matches its stored
        // formid.
        if (StringUtils.equals("update_cardflexpanelap", key)) {//修改
            String formId = "";
            BillList billList = this.getControl("recordlist");
            ListSelectedRow listSelectedRow = billList.getCurrentSelectedRowInfo();
            // With no current row nothing is opened.
            if (listSelectedRow == null) {
                return;
            }
            Long pk = (Long) listSelectedRow.getPrimaryKeyValue();
            QFilter costcompanyNameFilter = new QFilter("id", "=", pk);
            DynamicObject[] orgs = BusinessDataServiceHelper.load("er_expense_recordbill", "formid",
                    new QFilter[]{costcompanyNameFilter});
            // The id filter matches the one record for pk; if none is found formId stays empty.
            for (DynamicObject org : orgs) {
                formId = org.getString("formid");
            }
            MobileBillShowParameter showParameter = new MobileBillShowParameter();
            // Maps the desktop form id stored on the record to its mobile form id.
            if ("er_trip_recordbill".equals(formId)) {
                showParameter.setFormId("er_trip_recordbill_mob");
            } else if ("er_expense_recordbill".equals(formId)) {
                showParameter.setFormId("er_expense_recordbill_mob");
            }
            // The "listrefresh" action id is matched in closedCallBack so the list is refreshed
            // after editing.
            showParameter.setCloseCallBack(new CloseCallBack(this, "listrefresh"));
            showParameter.setPkId(pk);
            showParameter.getOpenStyle().setShowType(ShowType.Floating);
            this.getView().showForm(showParameter);
        } else if (StringUtils.equals("cardflexpanelap39",key ) || StringUtils.equals("cardflexpanelap5", key)) {//选中
            BillList billList = this.getControl("recordlist");
            ListSelectedRowCollection listSelectedRowCollection = billList.getSelectedRows();
            QFilter costcompanyNameFilter = new QFilter("id", "in", listSelectedRowCollection.getPrimaryKeyValues());
            DynamicObject[] allSelectedListDate = BusinessDataServiceHelper.load("er_expense_recordbill", "currency",
                    new QFilter[]{costcompanyNameFilter});
            Set<Object> currencyIdSet = Arrays.stream(allSelectedListDate)
                    .map(item -> item.getDynamicObject("currency"))
                    .collect(Collectors.toSet());
            StringBuilder sb = new StringBuilder();
            sb.append(ResManager.loadKDString("已选", "TripPushExpensePoolListSearchCardMobPlugin_0", "fi-er-formplugin",
                    new Object[0])).append(listSelectedRowCollection.size()).append(ResManager.loadKDString("项",
                    "TripPushExpensePoolListSearchCardMobPlugin_1", "fi-er-formplugin", new Object[0]));
            StringBuilder sbAmount = new StringBuilder();
            if (currencyIdSet.size() == 1) {
                sb.append('，');
                Map<Object, DynamicObject> recordbillDate = BusinessDataServiceHelper.loadFromCache(
                        "er_expense_recordbill", "expenseamount,currency.sign",
                        new QFilter[]{costcompanyNameFilter});
                BigDecimal amount = recordbillDate.values().stream()
                        .map(e -> (BigDecimal) e.get("expenseamount"))
                        .reduce(BigDecimal.ZERO, BigDecimal::add);
                String currencySign = recordbillDate.values().stream().findFirst().get().get("currency.sign").toString();
                sbAmount.append(currencySign).append(amount.setScale(2));
            }
            Label totalLabelap = this.getControl("total_labelap");
            totalLabelap.setText(sb.toString());
            Label totalAmount = this.getControl("total_amount");
            totalAmount.setText(sbAmount.toString());
        }else if (StringUtils.equals("buttonap", key)) {//删除
            // The callback id is matched case-insensitively in confirmCallBack.
            ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("deleteTripRecordbill", this);
            BillList list = this.getView().getControl("recordlist");
            ListSelectedRowCollection listColl = list.getSelectedRows();
            if (!listColl.isEmpty()) {
                String message = String.format("%1$s%2$s%3$s", ResManager.loadKDString("删除选中的",
                        "TripPushExpensePoolListSearchCardMobPlugin_2", "fi-er-formplugin", new Object[0]),
                        listColl.size(), ResManager.loadKDString("条记录后将无法恢复，确定要删除该记录吗？",
                                "TripPushExpensePoolListSearchCardMobPlugin_3", "fi-er-formplugin", new Object[0]));
                this.getView().showConfirm(message, MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
            } else {
                // With nothing selected the prompt uses the same callback; confirmCallBack then
                // finds an empty selection and deletes nothing.
                String message = ResManager.loadKDString("请选择数据", "TripPushExpensePoolListSearchCardMobPlugin_4",
                        "fi-er-formplugin", new Object[0]);
                this.getView().showConfirm(message, MessageBoxOptions.OKCancel, ConfirmTypes.Default, confirmCallBacks);
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Deletes only for the delete callback and a Yes result.
        if ("deleteTripRecordbill".equalsIgnoreCase(messageBoxClosedEvent.getCallBackId()) && messageBoxClosedEvent.getResult() == MessageBoxResult.Yes) {
            BillList list = this.getView().getControl("recordlist");
            // Reads the selection again when the box closes, not the rows counted in the prompt
            // message.
            ListSelectedRowCollection listColl = list.getSelectedRows();
            if (!listColl.isEmpty()) {
                QFilter delteFilter = new QFilter("id", "in", listColl.getPrimaryKeyValues());
                // Deletes all er_expense_recordbill rows whose ids are in the selection.
                BusinessDataWriter.delete("er_expense_recordbill", new QFilter[]{delteFilter});
                // The selection is cleared before updateView so the removed ids are not kept
                // selected when the view is redrawn.
                listColl.clear();
                getView().showSuccessNotification(ResManager.loadKDString("删除成功。",
                        "TripPushExpensePoolListSearchCardMobPlugin_5", "fi-er-formplugin", new Object[0]));
                this.getView().updateView();
            }
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FilterParameter filterParameter = new FilterParameter();
        // Sets the list's filter before the first bind, so the list opens already restricted to
        // the caller's records.
        setBillListFilter(filterParameter, true);
    }

    /**
     * Handler for MobileSearchTextChangeListener; it rebuilds the whole filter, so the filter from
     * the previous search text is replaced, not added to.
     */
    public void click(MobileSearchTextChangeEvent event) {
        FilterParameter filterParameter = new FilterParameter();
        setBillListFilter(filterParameter, true);
    }

    /**
     * Builds a full filter from scratch. The type and base filters are added to the QFilters list,
     * setSearchTextFilter sets the parameter's single filter, and the botp exclusion goes last.
     * Every caller passes refresh as true.
     */
    private void setBillListFilter(FilterParameter filterParameter, boolean refresh) {
        Object currencyId = this.getView().getFormShowParameter().getCustomParam("currencyId");
        Object costCompany = this.getView().getFormShowParameter().getCustomParam("costCompany");
        Object applicant = this.getView().getFormShowParameter().getCustomParam("applicant");
        BillList billList = this.getControl("recordlist");
        setTypeFilter(filterParameter);
        setSearchTextFilter(filterParameter);
        // Base rule: billstatus must equal "A" and the creator must be the applicant passed in the
        // custom params.
        QFilter qf = new QFilter("billstatus", "=", "A").and(new QFilter("creator", "=", applicant));
        // Currency and cost company conditions are added only when those params are given.
        if (StringUtils.isNotBlank(currencyId)) {
            qf.and(new QFilter("currency.id", "=", currencyId));
        }
        if (ObjectUtils.isNotEmpty(costCompany)) {
            qf.and(new QFilter("costcompany.id", "=", costCompany));
        }
        filterParameter.getQFilters().add(qf);
        setBotpFilter(filterParameter);
        billList.setFilterParameter(filterParameter);
        if (refresh) {
            billList.refresh();
        }
    }

    private void setBotpFilter(FilterParameter filterParameter) {
        Object bdp = this.getView().getFormShowParameter().getCustomParam("botpDrawParam");
        // Applies only when the custom param is a fastjson JSONObject; any other value adds no
        // exclusion.
        if (bdp instanceof JSONObject) {
            BotpDrawParam bdParam = ((JSONObject) bdp).toJavaObject(BotpDrawParam.class);
            Set<Long> hideSet = bdParam.getSrcSelectedRecordId();
            // Hides the records whose ids are in the draw parameter's source-selected set.
            QFilter qFilter = new QFilter("id", "not in", hideSet);
            filterParameter.getQFilters().add(qFilter);
        }
    }

    /**
     * 设置搜索文本过滤
     *
     * @param filterParameter 过滤参数
     */
    private void setSearchTextFilter(FilterParameter filterParameter) {
        // 获取查询文本
        MobileSearch search = this.getControl("mobilesearchap");
        // The same text is matched against cost company name, expenseitemedit name, expense item
        // name and description, each with its own query, and the matching ids are merged into one
        // set.
        String searchText = search.getText();
        Set<Long> allIdSet = Sets.newHashSet();
        // 按费用承担公司名称匹配
        QFilter costcompanyNameFilter = new QFilter("costcompany.name", "like", "%" + searchText + "%");
        DynamicObject[] costCompany = BusinessDataServiceHelper.load("er_expense_recordbill", "id",
                new QFilter[]{costcompanyNameFilter});
        Set<Long> costSet = Arrays.stream(costCompany)
                .map(item -> (Long) item.getPkValue())
                .collect(Collectors.toSet());
        // A HashSet of ids, so a record that matches several fields is kept once.
        allIdSet.addAll(costSet);
        // 按 expenseitemedit 名称匹配
        QFilter expenseItemEditNameFilter = new QFilter("expenseitemedit.name", "like", "%" + searchText + "%");
        DynamicObject[] expenseItem = BusinessDataServiceHelper.load("er_expense_recordbill", "id",
                new QFilter[]{expenseItemEditNameFilter});
        Set<Long> expenseSet = Arrays.stream(expenseItem)
                .map(item -> (Long) item.getPkValue())
                .collect(Collectors.toSet());
        allIdSet.addAll(expenseSet);
        // 按费用项目名称匹配
        QFilter tripItemEditNameFilter = new QFilter("expenseitem.name", "like", "%" + searchText + "%");
        DynamicObject[] tripItem = BusinessDataServiceHelper.load("er_expense_recordbill", "id",
                new QFilter[]{tripItemEditNameFilter});
        Set<Long> tripSet = Arrays.stream(tripItem)
                .map(item -> (Long) item.getPkValue())
                .collect(Collectors.toSet());
        allIdSet.addAll(tripSet);
        QFilter descriptionFilter = new QFilter("description", "like", "%" + searchText + "%");
        DynamicObject[] description = BusinessDataServiceHelper.load("er_expense_recordbill", "id",
                new QFilter[]{descriptionFilter});
        Set<Long> descriptionSet = Arrays.stream(description)
                .map(item -> (Long) item.getPkValue())
                .collect(Collectors.toSet());
        allIdSet.addAll(descriptionSet);
        // Whenever search text is given the list keeps only the matching ids, so text that matches
        // no record in any of the four fields leaves the list empty.
        if(StringUtils.isNotBlank(searchText)){
            QFilter allIdFilter = new QFilter("id", "in", allIdSet);
            filterParameter.setFilter(allIdFilter);
        }
    }


    /**
     * 设置类型过滤
     *
     * @param filterParameter 过滤参数
     */
    private void setTypeFilter(FilterParameter filterParameter) {
        // 获取类型字段key
        String combofield = (String) this.getModel().getValue("combofield");
        // Blank or "all" means no type filter; any other value must equal the record's formid,
        // e.g. "er_trip_recordbill".
        if (StringUtils.isNotBlank(combofield) && !StringUtils.equals("all", combofield)) {
            // Added to the QFilters list so it combines with the base filter instead of replacing
            // the search filter.
            QFilter combofieldFilter = new QFilter("formid", "=", combofield);
            filterParameter.getQFilters().add(combofieldFilter);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        // 当类型字段值改变时，刷新单据列表
        if ("combofield".equals(propName)) {
            FilterParameter filterParameter = new FilterParameter();
            // A new FilterParameter each time, so the earlier type condition does not linger after
            // the combo changes.
            this.setBillListFilter(filterParameter, true);
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        String actionId = closedCallBackEvent.getActionId();
        // 编辑界面关闭后刷新列表
        if (StringUtils.equals(actionId, "listrefresh")) {
            // Runs the view's refresh operation instead of rebuilding the filter, so the filter
            // already on the list stays in force.
            getView().invokeOperation("refresh");
        }
    }
}
