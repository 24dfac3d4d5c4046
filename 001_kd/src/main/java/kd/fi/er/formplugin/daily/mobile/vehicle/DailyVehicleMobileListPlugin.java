/*
 * Mobile list plugin that runs each time the list filter is built. It sets a fixed app id on the
 * show parameter. It also adds the special data-permission filter that CommonUtilHelper builds for
 * the list's entity to the event's filters.
 */
package kd.fi.er.formplugin.daily.mobile.vehicle;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.mvc.list.MobileListView;
import kd.bos.orm.query.QFilter;
import kd.fi.er.formplugin.daily.mobile.common.CommonUtilHelper;

public class DailyVehicleMobileListPlugin extends AbstractMobListPlugin {
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        List<QFilter> qFilters = e.getQFilters();
        
        // 设置通用AppId
        getView().getFormShowParameter().setAppId("18X6P1ZSXS44");

        qFilters.addAll(getCommonFilters());
    }

    /**
     * 获取通用过滤条件
     */
    private List<QFilter> getCommonFilters() {
        QFilter specialFilter = CommonUtilHelper.getSpecialDataPermissionFilter(this.getView(), getEntityName());
        return Lists.newArrayList(specialFilter);
    }

    /**
     * Assumes the view is a MobileListView; the entity id is read from its list model.
     */
    protected String getEntityName(){
        return ((MobileListView)this.getView()).getListModel().getEntityId();
    }
}
