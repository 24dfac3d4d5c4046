/*
 * Serves the contract list from which a public reimbursement bill, a prepay bill or a cost
 * estimate bill pulls contracts. setFilter builds a condition per parent type and drops contracts
 * the parent's expense entry already references. beforeCreateListDataProvider caches the list's
 * entity name, hides some columns for prepay bills, and swaps in a provider that warns about a
 * missing payer or, for cost estimates, drops contracts used by in-transit prepay bills. On OK,
 * beforeClick reads the cached name, requires all selected contracts to share one supplier, and
 * writes that supplier back to the parent.
 */
package kd.fi.er.formplugin.publicbiz.botp.up;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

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
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

/**
 * <h3>拉取合同</h3>
 * <ul>
 * <li>动态过滤合同
 * </ul>
 */
public class UpDrawContractToExpList extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        // 获取父单据
        IFormView parentView = this.getView().getParentView();
        if (parentView != null) {
            String formId = parentView.getEntityId();
            IDataModel parentModel = parentView.getModel();
            DynamicObjectCollection expCollection = null;
            Long payerId = null;
            Long currency = null;
            String entrysourceId = null;
            // Always-true start, so each branch can and() its own conditions, and other parent
            // types add nothing beyond the exclusion of referenced ids.
            QFilter bizQfilter = new QFilter("1", QCP.equals, 1);

            // Without a parent model, no filter is added at all.
            if (parentModel == null) {
                return;
            }

            // 费用出单位
            ErCommonUtils.getPk(parentModel.getValue("costcompany"));
            // 报销出单位
            ErCommonUtils.getPk(parentModel.getValue("company"));
            // 币别过滤
            currency = ErCommonUtils.getPk(parentModel.getValue("currency"));

            // 公务卡报销单、预付单需要按付款对象过滤
            if (ErEntityTypeUtils.isPublicReimburseBill(formId)) {// 公务卡报销单拉取合同
                // Public reimbursement rows point at the contract bill id, which is compared with
                // the list's id column in filterBySourceIds.
                entrysourceId = "wbsrcbillid";
                expCollection =
                    parentModel.getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
                // The supplier condition applies only when the parent already has a payer;
                // otherwise contracts of every supplier stay visible.
                payerId = ErCommonUtils.getPk(parentModel.getValue("billpayerid"));
                if (payerId != null) {
                    bizQfilter.and("supplier", QCP.in, payerId);
                }
            } else if (ErEntityTypeUtils.isPrePayBill(formId)) {// 预付单拉取合同
                // 预付单拉取合同按照行实体上信息引用
                entrysourceId = "wbsrcentryid";
                expCollection =
                    parentModel.getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
                payerId = ErCommonUtils.getPk(parentModel.getValue("billpayerid"));
                if (payerId != null) {
                    bizQfilter.and("supplier", QCP.in, payerId);
                }
            } else if (ErEntityTypeUtils.isCostEstimateBill(formId)) {// 成本预估单拉取合同
                entrysourceId = "wbsrcbillid";
                expCollection = parentModel.getEntryEntity("expenseentryentity");
                // 费用出单位
                Object costcompany = parentModel.getValue("costcompany");
                // Cost estimates match the contract's accounting org against the parent's cost
                // company, and filter by currency only when the parent has one.
                bizQfilter.and("contract.fiaccountorg.id", QCP.equals, ErCommonUtils.getPk(costcompany));
                if (currency != null) {
                    bizQfilter.and("currency", QCP.equals, currency);
                }
            }

            // 过滤
            filterBySourceIds(e, expCollection, entrysourceId, bizQfilter);
        }
    }

    // 按照行合同的来源Id值剔除掉已拉取合同，然后加上币别和结算对象过滤条件
    protected void filterBySourceIds(SetFilterEvent e, DynamicObjectCollection expCollection,
        String entrysourceId, QFilter bizQfilter) {
        // lambda 中使用的变量须为 final
        String finalEntrysourceId = entrysourceId;
        // Distinct source ids from the rows become the not-in list. Rows with ids 5, 5 and 7 give
        // [5, 7], so contracts 5 and 7 drop out. A null collection yields a null array here.
        Long[] entrySourceIds =
            expCollection == null ? null
                : expCollection.stream().map(row -> row.getLong(finalEntrysourceId)).distinct()
                    .toArray(Long[]::new);
        QFilter finalQfilter = new QFilter("id", QCP.not_in, entrySourceIds);
        // The type-specific condition is joined to the exclusion, so a contract must satisfy both
        // to be listed.
        finalQfilter.and(bizQfilter);
        e.addCustomQFilter(finalQfilter);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // 当前的BOTP转换UI界面
        IFormView view = this.getView();
        // 父界面Form，缓存要转换的源单头
        IFormView parentView = view.getParentView();
        // The parent view is used directly here, so this list must be opened from a parent form.
        IDataModel model = parentView.getModel();
        // 父界面
        String entityId = parentView.getEntityId();
        // 当前的列表插件实例
        BillList source = (BillList)args.getSource();
        // 列表对应的实体对象ID
        String bindEntity = source.getEntityType().getName();
        // 列表对应的实体对象ID存入缓存，在选中行时才能拿到
        putCacheEntityId(bindEntity);
        // 预付单拉取合同时隐藏部分字段
        if (entityId.equals("botp_convertop") && ErEntityTypeUtils
            .isPrePayBill(parentView.getFormShowParameter().getParentFormId())
            || ErEntityTypeUtils.isPrePayBill(entityId)) {
            // Because && binds tighter than ||, the columns are hidden in two cases: a conversion
            // form whose own parent is a prepay bill, or a prepay bill opening the list directly.
            view.setVisible(false, new String[] {"reimbursableamt", "reimbursedcomamt", "payway.name",
                "status", "enable", "creator.name", "payplanentryid"});
        }
        // 公务卡报销单、预付单替换数据提供类
        if (ErEntityTypeUtils.isPublicReimburseBill(entityId) || ErEntityTypeUtils.isPrePayBill(entityId)) {
            // The payer may be null. The provider then shows a tip when the company's parameter
            // asks for supplier filtering.
            DynamicObject payer = model.getDataEntity().getDynamicObject("billpayerid");
            ContractToExpCollListDataProvider contractToExpCollListDataProvider =
                new ContractToExpCollListDataProvider(view, payer);
            // 替换数据提供类
            args.setListDataProvider(contractToExpCollListDataProvider);
        }
        if (ErEntityTypeUtils.isCostEstimateBill(entityId)) {
            // The one-argument constructor gives a non-null empty payer. The cost estimate path
            // therefore never shows the missing-payer tip and always reaches the in-transit
            // removal.
            ContractToExpCollListDataProvider contractToExpCollListDataProvider =
                new ContractToExpCollListDataProvider(view);
            args.setListDataProvider(contractToExpCollListDataProvider);
        }
    }

    /**
     * 合同列表数据提供类：未选择往来单位时提示，成本预估单剔除在途预付单已引用的合同。
     **/
    private static class ContractToExpCollListDataProvider extends ListDataProvider {

        /**
         * The list view this provider serves; its parent view is read again on each getData call.
         */
        IFormView view;
        /**
         * The parent's payer. It can be null only through the two-argument constructor, when the
         * parent has no payer.
         */
        DynamicObject payer;

        ContractToExpCollListDataProvider(IFormView view) {
            this.view = view;
            this.payer = new DynamicObject();
        }

        ContractToExpCollListDataProvider(IFormView view, DynamicObject payer) {
            this.view = view;
            this.payer = payer;
        }

        /**
         * 如果父页面的payer为空，提示请先选择往来单位。
         * */
        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            // The base page is fetched first and then trimmed, so a page can hold fewer than limit
            // rows after removal.
            DynamicObjectCollection collection = super.getData(start, limit);
            IFormView parentView = view.getParentView();
            // 根据系统参数判断是否按供应商过滤（依赖公司）
            boolean isFilterSup = isFilterSup(parentView);
            String entityId = parentView.getEntityId();

            // 没有选择往来单位且需要按往来单位过滤时提示
            if (payer == null && isFilterSup) {
                // Only a tip is shown; the fetched rows are still returned unchanged.
                view.showTipNotification(ResManager
                    .loadKDString("请先选择往来单位。", "UpDrawContractToExpList_0", "fi-er-formplugin", new Object[] {}));
            } else if (ErEntityTypeUtils.isCostEstimateBill(entityId)) {

                // 成本预估单移除在途预付单已引用的合同
                removeOnWayPrepayBills(collection);

            }
            return collection;
        }

        /*
         * 获取合同是否根据供应商过滤
         */
        private boolean isFilterSup(IFormView parentView) {
            // 公司获取
            Long company = ErCommonUtils.getPk(parentView.getModel().getValue("company"));
            return SystemParamterUtil.getIsPublicUpFilterBySupplier(company);
        }

        /*
         * 移除在途预付单中已引用的合同
         */
        private void removeOnWayPrepayBills(DynamicObjectCollection collection) {
            // 所有的数据id 然后再一步筛出不可用的合同，剔除不可用
            Long[] billsId = collection.stream().map(b -> (Long)b.getPkValue()).toArray(Long[]::new);
            // 要查询的字段
            String selectedProperties = String.join(",", "id", "billstatus", "expenseentryentity.id",
                "expenseentryentity.wbsrcbillid", "expenseentryentity.wbsrcentryid");
            // 查询引用这些合同的预付单
            DynamicObject[] prepayBills = BusinessDataServiceHelper.load("er_prepaybill", //
                selectedProperties,//
                new QFilter[] {new QFilter("expenseentryentity.wbsrcbillid", QCP.in, billsId)} //
            );
            // A prepay bill counts as in transit when its status string occurs in this list, such
            // as "C". The query above covers only contract ids on the current page. For example,
            // page ids [1, 2, 3] and a bill in status C with entries pointing at 2 and 9 give
            // collect [2, 9], so contract 2 is removed and 9 has no effect.
            String OnWayCondition = "A,B,C,D,E,F";
            // Compares prepay wbsrcbillid values with contract list ids, so the removal relies on
            // the list keys being contract bill ids.
            List<Long> collect = Arrays.stream(prepayBills)
                // 预付单在途
                .filter(prepayBillOnWay -> OnWayCondition.contains(prepayBillOnWay.getString("billstatus")))
                // 预付单单据体数据
                .flatMap(onWayBill -> onWayBill.getDynamicObjectCollection("expenseentryentity").stream()
                    // 在途预付单单据体合同ID流
                    .map(OnWayBillEntry -> OnWayBillEntry.getLong("wbsrcbillid")))
                    .collect(Collectors.toList());
            // 从结果集移除在路上的预付单拉取的合同
            collection.removeIf(bill -> collect.contains((Long)bill.getPkValue()));
        }
    }

    /**
     * The key bindEntityId is read back in beforeClick; without it the supplier check there is
     * skipped.
     */
    private void putCacheEntityId(String bindEntity) {
        IPageCache pageCache = this.getView().getPageCache();
        pageCache.put("bindEntityId", bindEntity);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btnok");
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);
        // 按钮的控件
        Control control = (Control)evt.getSource();
        // 获取当前控件的Key
        String key = control.getKey();
        // 点击确定按钮
        if (key.equals("btnok")) {
            // The cast requires this plugin to run on a list view.
            IListView view = (IListView)this.getView();
            IPageCache pageCache = view.getPageCache();
            String bindEntityId = pageCache.get("bindEntityId");
            // The cache is filled only in beforeCreateListDataProvider. If it is empty, OK
            // proceeds without the supplier check.
            if (null == bindEntityId) {
                return;
            }
            ListSelectedRowCollection lists = view.getSelectedRows();
            Long[] enttyIds = null;
            if (null != lists) {
                // The selected rows' primary keys are contract ids, deduplicated before the query.
                enttyIds =
                    lists.stream().map(row -> (Long)row.getPrimaryKeyValue()).distinct().toArray(Long[]::new);
            }
            QFilter entryQfilter = new QFilter("id", QCP.in, enttyIds);
            DynamicObjectCollection wlunits =
                QueryServiceHelper.query(bindEntityId, "supplier", new QFilter[] {entryQfilter});
            // Exactly one distinct supplier is required. No selection gives 0, and contracts of
            // suppliers 8 and 9 give 2; both cancel the click with the tip.
            boolean isSame = ((wlunits.stream().map(row -> row.get(0)).distinct().count() == 1));
            if (!isSame) {
                view.showTipNotification(ResManager.loadKDString("往来单位不一致，请重新选择。",
                    "UpDrawContractToExpList_1", "fi-er-formplugin", new Object[] {}));
                evt.setCancel(true);
                return;
            }
            // 以供应商反填往来单位
            if (wlunits.size() > 0
                && null != (view.getParentView().getModel().getProperty("billpayertype"))) {
                // The payer type is set to supplier only when the parent model has a billpayertype
                // property. After the check, the first row's supplier is the only one, and it
                // becomes the parent's dealing unit.
                view.getParentView().getModel().setValue("billpayertype", "bd_supplier");
                ErCommonUtils.setDealUnit(view.getParentView(), (Long)wlunits.get(0).get(0));
            }
        }
    }

}
