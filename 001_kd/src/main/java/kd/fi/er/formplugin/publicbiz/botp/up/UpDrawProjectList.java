/*
 * A list plugin for pulling project-budget entries into a parent public reimbursement, prepayment
 * or cost-estimate bill. setFilter reads the parent model and builds one custom filter. That
 * filter excludes entries the parent already holds, along with entries referenced by prepay, loan
 * or contract bills whose status is one of A to F. It also applies payer type, company and
 * currency conditions. beforeCreateListDataProvider stores the bound entity id in the page cache
 * and sets which columns show. beforeClick reads that cache when OK is pressed: if the selected
 * entries' dealing units differ the action is cancelled, otherwise the unit is written into the
 * parent. Double-clicks are cancelled, and bills opened from the list get ismergerows set to
 * false.
 */
package kd.fi.er.formplugin.publicbiz.botp.up;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.events.ListRowClickEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.pub.PublicUpBillUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

public class UpDrawProjectList extends AbstractListPlugin {
    private static Log logger = LogFactory.getLog(UpDrawProjectList.class);

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e){
        super.beforeShowBill(e);
        // Bills opened from this list are told not to merge rows through the ismergerows param.
        e.getParameter().setCustomParam("ismergerows",Boolean.FALSE);
    }
    @Override
    public void setFilter(SetFilterEvent e) {

        // 获取父单据的源单分录ID
        IFormView parentView = this.getView().getParentView();
        // Without a parent view or model no custom filter is added, and the list shows its default
        // rows.
        if (parentView == null) {
            return;
        }

        String formId = parentView.getEntityId();
        IDataModel parentModel = parentView.getModel();

        if (parentModel == null) {
            return;
        }

        String entrysourceId = null;
        DynamicObjectCollection expCollection = null;
        QFilter bizQFilter = null;
        String detailtype = "";
        String reimbursetype = "";
        Long billpayerid = null;
        // Only these three parent types set entrysourceId and expCollection; for any other form
        // both stay null.
        if (ErEntityTypeUtils.isPublicReimburseBill(formId)) {
            boolean isFilterSup = isFilterSup(parentView);
            Object payer = parentView.getModel().getValue("billpayerid");
            // The tip does not stop filtering; the list still loads with a null payer.
            if (payer == null && isFilterSup) {
                this.getView().showTipNotification(ResManager.loadKDString("请先选择往来单位。", "UpDrawProjectList_0", "fi-er-formplugin", new Object[0]));
            }
            billpayerid = ErCommonUtils.getPk(parentModel.getValue("billpayerid"));

            entrysourceId = "wbsrcentryid";
            expCollection = parentModel.getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
            detailtype = parentModel.getValue("detailtype")!=null?(String)parentModel.getValue("detailtype"):"";
            reimbursetype = parentModel.getValue("reimbursetype").toString();
        } else if (ErEntityTypeUtils.isPrePayBill(formId)) {
            billpayerid = ErCommonUtils.getPk(parentModel.getValue("billpayerid"));
            entrysourceId = "wbsrcentryid";
            expCollection = parentModel.getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
        } else if (parentModel != null && ErEntityTypeUtils.isCostEstimateBill(formId)) {
            entrysourceId = "wbsrcentryid";
            expCollection = parentModel.getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
        }
        //已选择的分录
        String finalEntrysourceId = entrysourceId;
        Long[] entrySourceIds = null;
        if (expCollection != null) {
            // Each parent entry's wbsrcentryid is collected with duplicates dropped; for example,
            // entries holding 11, 11 and 12 give [11, 12].
            entrySourceIds = expCollection.stream().map(row -> row.getLong(finalEntrysourceId)).distinct().toArray(Long[]::new);
        }
        // This filter is built even when no ids were collected, and later conditions are ANDed
        // onto it.
        QFilter selectedEntryQfilter = new QFilter("expenseentryentity.id", "not in", entrySourceIds);
        //在途的项目预算拉单
        if (ErEntityTypeUtils.isPublicReimburseBill(formId)) {
            QFilter qFilter = getOnWayPrepayBillFilter();
            if (qFilter != null) {
                selectedEntryQfilter.and(qFilter);
            }
            qFilter = getOnWayLoanBillFilter();
            if (qFilter != null) {
                selectedEntryQfilter.and(qFilter);
            }
            qFilter = getOnWayContractBillFilter();
            if (qFilter != null) {
                selectedEntryQfilter.and(qFilter);
            }
        } else if (ErEntityTypeUtils.isPrePayBill(formId)) {
            QFilter qFilter = getOnWayContractBillFilter();
            if (qFilter != null) {
                // For prepayments, the entry's source bill type must also differ from the header
                // detail type, whether or not a contract exclusion exists.
                selectedEntryQfilter.and(qFilter).and(getPrePayBillFilter());
            } else {
                selectedEntryQfilter.and(getPrePayBillFilter());
            }
        }

        String billPayerType;
        // The payer-type condition is added only when the parent model has the property and its
        // value is non-null.
        if (parentModel.getProperty("billpayertype")!=null && (billPayerType = (String) parentModel.getValue("billpayertype")) != null) {
            selectedEntryQfilter.and(new QFilter("expenseentryentity.entrywltype", "=", billPayerType));
        }
        // These default to 0 and are then overwritten from the parent model.
        Long costCompany=0L;
        Long company=0L;
        Long applierId=0L;
        Long currency =0L;
        if (parentModel!=null){
            costCompany = ErCommonUtils.getPk(parentModel.getValue("costcompany"));
            company = ErCommonUtils.getPk(parentModel.getValue("company"));
            applierId = ErCommonUtils.getPk(parentModel.getValue("applier"));
            currency = ErCommonUtils.getPk(parentModel.getValue("currency"));
        }
        RefObject<String> sysParamValue = new RefObject();
        Optional.ofNullable(company).ifPresent(t -> sysParamValue.setValue(SystemParamterUtil.getPublicupbillrange(t)));
        // The company, cost company, applier, payer, detail type and reimburse type all shape this
        // filter; currency is then required to equal the parent's currency.
        QFilter qFilter = PublicUpBillUtil.getPublicUpBill(formId, billpayerid, applierId, company, costCompany, detailtype, reimbursetype, isFilterSup(parentView));
        //拉单按币别过滤
        qFilter.and("currency","=",currency);
        Optional.ofNullable(qFilter).ifPresent(selectedEntryQfilter::and);
        Optional.ofNullable(bizQFilter).ifPresent(selectedEntryQfilter::and);
        // The special data-permission filter is cleared before the combined custom filter is
        // added.
        e.setSpecialDataPermQFilter(null);
        e.addCustomQFilter(selectedEntryQfilter);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        IFormView view = this.getView();
        IFormView parentView = view.getParentView();
        if (parentView == null) {
            return;
        }
        // The bound entity is cached because beforeClick reads it later. When the parent view is
        // null, the early return above means nothing is cached, and the OK check is skipped.
        BillList source = (BillList)args.getSource();
        String bindEntity = source.getEntityType().getName();
        //缓存绑定实体ID
        putCacheEntityId(bindEntity);
        String entityId = parentView.getEntityId();
        if (ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
            // For reimbursements, the balance, project and dealing-unit columns show and the
            // loan-amount columns hide. The source bill type column is hidden for every parent.
            view.setVisible(true, new String[]{"orgiexpebalanceamount", "expebalanceamount", "std_project", "entrywlunit"});
            view.setVisible(false, new String[]{"canloanamount", "canloancurramount"});
        }
        view.setVisible(false,new String[]{"wbsrcbilltype"});
    }

    private void putCacheEntityId(String bindEntity){
        IPageCache pageCache = getView().getPageCache();
        pageCache.put("bindEntityId",bindEntity);
    }

    /**
     * Any exception yields false, so supplier filtering is off when the parent's company cannot be
     * read.
     */
    private boolean isFilterSup(IFormView parentView) {
        try{
            Long company = ErCommonUtils.getPk(parentView.getModel().getValue("company"));
            return SystemParamterUtil.getIsPublicUpFilterBySupplier(company);
        }catch (Exception e){
            return false;
        }
    }


    //过滤出来在途-预付/借款单

    /**
     * 获取在途 项目预算预付单 上的行ID
     * @return 行ID集合过滤,null说明不需要过滤
     */
    private QFilter getOnWayPrepayBillFilter(){
        // Loads every er_prepaybill with entries sourced from er_applyprojectbill. A bill counts
        // as in progress when its billstatus text occurs in "A,B,C,D,E,F". The wbsrcentryid values
        // of its entries are then excluded.
        String selectedProperties = String.join(",","id","billstatus","expenseentryentity.id","expenseentryentity.wbsrcbillid"
                ,"expenseentryentity.wbsrcentryid","expenseentryentity.wbsrcbilltype");
        DynamicObject[] prepayBills = BusinessDataServiceHelper.load("er_prepaybill", selectedProperties, new QFilter[]{
                new QFilter("expenseentryentity.wbsrcbilltype", "=","er_applyprojectbill"),
                new QFilter("expenseentryentity.wbsrcbillid",">",0)
        });
        String OnWayCondition = "A,B,C,D,E,F";
        List<Long> collect = Arrays.stream(prepayBills)
                .filter(prepayBillOnWay -> OnWayCondition.contains(prepayBillOnWay.getString("billstatus")))
                .flatMap(onWayBill -> onWayBill.getDynamicObjectCollection("expenseentryentity").stream().map(OnWayBillEntry -> OnWayBillEntry.getLong("wbsrcentryid")))
                .distinct()
                .collect(Collectors.toList());
        QFilter filter = null;
        // An empty result returns null, so the caller adds no condition.
        if (!collect.isEmpty()){
            filter = new QFilter("expenseentryentity.id","not in",collect);
        }
        return filter;
    }
    /**
     * 获取项目预算借款单 上的行ID
     * @return 行ID集合过滤,null说明不需要过滤
     */
    private QFilter getOnWayLoanBillFilter(){
        // Loan bills link back through sourceentryid instead of wbsrcentryid, with the same status
        // rule and the same null return when nothing is found.
        String selectedProperties = String.join(",","id","billstatus","expenseentryentity.id","expenseentryentity.sourceentryid"
                ,"expenseentryentity.sourcebillid");
        DynamicObject[] loanBills = BusinessDataServiceHelper.load("er_dailyloanbill", selectedProperties, new QFilter[]{
                new QFilter("expenseentryentity.sourcebillid",">",0)
        });
        String OnWayCondition = "A,B,C,D,E,F";
        List<Long> collect = Arrays.stream(loanBills)
                .filter(loanBillOnWay -> OnWayCondition.contains(loanBillOnWay.getString("billstatus")))
                .flatMap(onWayBill -> onWayBill.getDynamicObjectCollection("expenseentryentity").stream().map(OnWayBillEntry -> OnWayBillEntry.getLong("sourceentryid")))
                .distinct()
                .collect(Collectors.toList());
        QFilter filter = null;
        if (!collect.isEmpty()){
            filter = new QFilter("expenseentryentity.id","not in",collect);
        }
        return filter;
    }

    /**
     *  只取源单类型与明细类型不同的分录
     */
    private QFilter getPrePayBillFilter() {
        // The condition compares two fields of the same row, so it is parsed from an expression
        // rather than given a constant value.
        return QFilter.of("expenseentryentity.wbsrcbilltype != detailtype");
    }

    /**
     * 获取在途合同的行ID
     */
    private QFilter getOnWayContractBillFilter(){
        // Contract entries store the source bill id, so the exclusion built below applies to the
        // header "id" rather than to entry ids.
        String selectedProperties = String.join(",","id","billstatus","projectentryentity.id","projectentryentity.sourcebillid");
        DynamicObject[] prepayBills = BusinessDataServiceHelper.load("er_contractbill", selectedProperties, new QFilter[]{
                new QFilter("projectentryentity.sourcebillid",">",0)
        });
        String OnWayCondition = "A,B,C,D,E,F";
        List<Long> collect = Arrays.stream(prepayBills)
                .filter(prepayBillOnWay -> OnWayCondition.contains(prepayBillOnWay.getString("billstatus")))
                .flatMap(onWayBill -> onWayBill.getDynamicObjectCollection("projectentryentity").stream().map(OnWayBillEntry -> OnWayBillEntry.getLong("sourcebillid")))
                .distinct()
                .collect(Collectors.toList());
        QFilter filter = null;
        if (!collect.isEmpty()){
            filter = new QFilter("id","not in",collect);
        }
        return filter;
    }


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //监听确定按钮
        addClickListeners("btnok");
    }


    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        if(key.equals("btnok")){
            IListView view = (IListView)getView();
            IPageCache pageCache = view.getPageCache();
            // The value is null when beforeCreateListDataProvider returned early because no parent
            // view existed; the check is then skipped.
            String bindEntityId = pageCache.get("bindEntityId");
            if(bindEntityId==null){
                return;
            }
            ListSelectedRowCollection lists = view.getSelectedRows();
            Long[] enttyIds = null;
            if (lists != null) {
                // Selected rows are reduced to distinct entry primary keys. A null selection
                // leaves the array null.
                enttyIds = lists.stream().map(row -> row.getEntryPrimaryKeyValue()).distinct().toArray(Long[]::new);
            }
            QFilter entryQfilter = new QFilter("expenseentryentity.id","in",enttyIds);
            DynamicObjectCollection wlunits = QueryServiceHelper.query(bindEntityId, "expenseentryentity.entrywlunit", new QFilter[]{entryQfilter});
            // The dealing units must collapse to exactly one distinct value; for example, 101 and
            // 205 give a count of 2 and cancel the action.
            boolean isSame = wlunits.stream()
                    .map(row -> row.get(0))
                    .distinct()
                    .count()==1;
            if(!isSame){
                view.showTipNotification(ResManager.loadKDString("往来单位不一致，请重新选择。", "UpDrawProjectList_1", "fi-er-formplugin", new Object[0]));
                // Cancelling stops the OK action, so the list stays open and nothing is returned
                // to the parent.
                evt.setCancel(true);
                return;
            } else if(wlunits.size()>0){
                // The cast assumes the queried entrywlunit comes back as a Long id.
                ErCommonUtils.setDealUnit(view.getParentView(), (Long) wlunits.get(0).get(0));
            }
        }
    }

    @Override
    public void listRowDoubleClick(ListRowClickEvent evt) {
        super.listRowDoubleClick(evt);
        // Double-click is cancelled so rows cannot be opened from this picker that way.
        evt.setCancel(true);
    }

}
