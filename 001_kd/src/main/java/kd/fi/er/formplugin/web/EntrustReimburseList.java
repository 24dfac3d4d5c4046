/*
 * Configures the list of delegated-reimbursement records. The chat action is cancelled. In the
 * full app, the list is restricted to records where the current user is consignor or trustee, and
 * some toolbar items and common filter columns are hidden. The disable, delete and enable
 * operations are blocked unless the current user is the consignor of every selected record.
 */
package kd.fi.er.formplugin.web;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.FilterColumn;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.events.ChatEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;

public class EntrustReimburseList extends AbstractListPlugin {

    /**
     * 不显示沟通
     */
    public void chat(ChatEvent e) {
        e.setCancel(true);
    }

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        String appId = getView().getFormShowParameter().getAppId();
        if(CommonServiceHelper.isFullApp(appId)) {
            addPersonalFilter(e);
        }
    }

    protected void addPersonalFilter(SetFilterEvent e) {
        List<QFilter> qFilters = e.getQFilters();
        // Any existing filter on the id property is removed from the list's filters before the
        // personal filter is added.
        Optional<QFilter> enableFilter = qFilters.stream().filter(v -> "enable".equals(v.getProperty())).findAny();
        Optional<QFilter> useOrgFilter = qFilters.stream().filter(v -> "id".equals(v.getProperty())).findAny();
        if(useOrgFilter.isPresent()) {
            qFilters.remove(useOrgFilter.get());
        }
        if(enableFilter.isPresent()) {
            qFilters.add(enableFilter.get());
        }
        // The personal filter is appended last, so the list keeps only records whose consignor or
        // trustee is the current user.
        qFilters.add(getPersonalFilter());
        getView().setVisible(false,"baritemap1","bar_manage");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        String appId = getView().getFormShowParameter().getAppId();
        if(CommonServiceHelper.isFullApp(appId)) {
            getView().setVisible(false,"baritemap1");
        }
    }

    /**
     * 个人首页过滤条件
     */
    private QFilter getPersonalFilter() {
        // Builds consignor = user OR trustee = user, so a record appears for the current user from
        // either side of the relation.
        QFilter listFilter = null;
        Long userId = CommonServiceHelper.getCurrentUserID();
        // 委托人
        listFilter = new QFilter("consignor", "=", userId);
        // 受托人
        listFilter = listFilter.or("trustee", "=", userId);
        return listFilter;
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        String appId = getView().getFormShowParameter().getAppId();
        if(CommonServiceHelper.isFullApp(appId)) {
            List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
            Iterator<FilterColumn> iterator = commonFilterColumns.iterator();
            // In the full app, the use-org, consignor-name and trustee-name columns are removed
            // from the common filter panel, matched by field name.
            ArrayList<String> personalNotVisible = Lists.newArrayList("useorg.id","consignor.name", "trustee.name");
            while (iterator.hasNext()){
                FilterColumn filterColumn = iterator.next();
                if(personalNotVisible.contains(filterColumn.getFieldName())) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String appId = getView().getFormShowParameter().getAppId();
        if(CommonServiceHelper.isFullApp(appId)) {
            FormOperate operate = (FormOperate) args.getSource();
            String operateKey = operate.getOperateKey();
            // Only these three operations are checked; other operations pass through even in the
            // full app.
            ArrayList<String> forbiddenOperate = Lists.newArrayList("disable", "delete", "enable");
            if (forbiddenOperate.contains(operateKey)) {
                ListSelectedRowCollection listSelectedData = args.getListSelectedData();
                List<Object> pks = listSelectedData.stream().map(v -> v.getPrimaryKeyValue()).collect(Collectors.toList());
                // Only the consignor field of the selected records is loaded, which is all the
                // ownership check needs.
                Map<Object, DynamicObject> map = BusinessDataServiceHelper.loadFromCache("er_entrustreimburse", "consignor", new QFilter[]{new QFilter("id", "in", pks)});
                String userId = RequestContext.get().getUserId();
                // The consignor id is compared as a string with the user id. A single selected
                // record owned by another consignor cancels the operation for all selected rows.
                Optional<Map.Entry<Object, DynamicObject>> findAny = map.entrySet().stream().filter(v -> !userId.equals(v.getValue().getString("consignor.id"))).findAny();
                if (findAny.isPresent()) {
                    args.setCancel(true);
                    getView().showTipNotification(ResManager.loadKDString("请联系委托人进行此操作。",
                        "EntrustReimburseList_0", "fi-er-formplugin", new Object[0]));
                }
            }
        }
    }
}
