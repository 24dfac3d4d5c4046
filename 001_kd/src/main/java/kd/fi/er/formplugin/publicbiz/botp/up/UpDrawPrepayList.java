/*
 * Serves the prepay bill list from which a parent bill pulls prepay entries for write-off.
 * setFilter hides prepay expense entries already referenced by the parent's writeoffmoney rows,
 * limits the list to the parent's payer when one is set, and adds a shared condition built from
 * the applier and companies. beforeCreateListDataProvider caches the list entity name. On OK,
 * beforeClick requires every selected entry to come from bills with one payer and writes that
 * payer back to the parent as dealing unit.
 */
package kd.fi.er.formplugin.publicbiz.botp.up;

import java.util.EventObject;
import java.util.List;
import java.util.Optional;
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
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.pub.PublicUpBillUtil;
import kd.fi.er.business.utils.ErCommonUtils;

/**
 * 拉取预付单时对预付单据列表的过滤和打开单据监听，过滤需按照付款对象过滤
 *
 */
public class UpDrawPrepayList extends AbstractListPlugin {

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        // A prepay bill opened from this list receives ismergerows as false in its custom
        // parameters.
        e.getParameter().setCustomParam("ismergerows", Boolean.FALSE);
    }

    @Override
    public void setFilter(SetFilterEvent e) {

        // 获取父单据
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }

        IDataModel parentModel = parentView.getModel();

        // 申请人
        DynamicObject applier = (DynamicObject) parentModel.getValue("applier");

        // 已引用的预付单分录不再显示
        List<Long> selectedProjEntryIDs = parentModel.getEntryEntity("writeoffmoney").stream()
            .map(r -> r.getLong("sourceentryid")).collect(Collectors.toList());

        // Exclusion is by expense entry id, so the sourceentryid values in writeoffmoney must be
        // prepay entry ids for already pulled entries to disappear.
        QFilter selectedEntryQfilter = new QFilter("expenseentryentity.id", QCP.not_in, selectedProjEntryIDs);
        // 预付单按付款对象过滤
        Long billPayerID = ErCommonUtils.getPk(parentModel.getValue("billpayerid"));
        // A missing payer or a payer id of 0 adds no payer condition; with id 0, prepay bills of
        // all payers are listed.
        if (billPayerID != null && billPayerID != 0L) {
            selectedEntryQfilter.and("billpayerid", QCP.equals, billPayerID);
        }
        //查询公共包逻辑
        QFilter qFilter = PublicUpBillUtil.getPublicUpBillQfilter(ErCommonUtils.getPk(applier), ErCommonUtils.getPk(parentModel.getValue("company")), ErCommonUtils.getPk(parentModel.getValue("costcompany")), "costcompany");
        // The shared condition is added only when PublicUpBillUtil returns one; a null result
        // leaves the filter as it is.
        Optional.ofNullable(qFilter).ifPresent(selectedEntryQfilter::and);
        e.setSpecialDataPermQFilter(null);
        e.addCustomQFilter(selectedEntryQfilter);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // The list entity name is cached under bindEntityId for beforeClick to query; without it
        // the payer check there is skipped.
        BillList source = (BillList) args.getSource();
        // 列表对应的实体对象ID
        String bindEntity = source.getEntityType().getName();
        // 列表对应的实体对象ID存入缓存，在选中行时才能拿到
        putCacheEntityId(bindEntity);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btnok");
    }

    private void putCacheEntityId(String bindEntity) {
        IPageCache pageCache = this.getView().getPageCache();
        pageCache.put("bindEntityId", bindEntity);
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
            IListView view = (IListView)this.getView();
            IPageCache pageCache = view.getPageCache();
            String bindEntityId = pageCache.get("bindEntityId");
            // The cache is filled only in beforeCreateListDataProvider. If it is empty, OK
            // proceeds unchecked.
            if (null == bindEntityId) {
                return;
            }
            ListSelectedRowCollection lists = view.getSelectedRows();
            Long[] enttyIds = null;
            if (null != lists) {
                // Entry primary keys, not bill keys, are collected so that they match the
                // expenseentryentity.id filter below.
                enttyIds = lists.stream().map(row -> (Long)row.getEntryPrimaryKeyValue()).distinct()
                    .toArray(Long[]::new);
            }
            QFilter entryQfilter = new QFilter("expenseentryentity.id", QCP.in, enttyIds);
            DynamicObjectCollection wlunits =
                QueryServiceHelper.query(bindEntityId, "billpayerid", new QFilter[] {entryQfilter});
            // The payer is read per matching row, so entries of one bill repeat the same value.
            // One distinct payer passes, while no selection (0) or two payers (2) cancel the click
            // with the tip.
            boolean isSame = ((wlunits.stream().map(row -> row.get(0)).distinct().count() == 1));
            if (!isSame) {
                view.showTipNotification(ResManager.loadKDString("往来单位不一致，请重新选择。",
                    "UpDrawPrepayList_0", "fi-er-formplugin", new Object[] {}));
                evt.setCancel(true);
                return;
            }
            // 以付款对象反填往来单位
            if (wlunits.size() > 0) {
                // After the check every row shares this payer, so the first row's value is written
                // to the parent as dealing unit.
                ErCommonUtils.setDealUnit(view.getParentView(), (Long)wlunits.get(0).get(0));
            }
        }
    }

}
