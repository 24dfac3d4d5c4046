/*
 * Records the org the list runs under in the page cache and reacts when the type-selection page
 * closes. When that page returns a type, the type is put in the page cache under standardtype, the
 * new operation is invoked, and the entry is removed again.
 */
package kd.fi.er.formplugin.web.tripstandard;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.events.BeforeShowBillFormEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.fi.er.common.constant.TripstandAddPageConstant;

/**
 * 差旅标准列表公共插件：列表所在组织记入页面缓存（createOrg），作为打开的标准的使用组织；
 * 新增时先选择标准类型，选择页面关闭后按所选类型（页面缓存 standardtype）继续新增。
 */
public class TripStandardListPlugin extends AbstractListPlugin {

    @Override
    public void beforeShowBill(BeforeShowBillFormEvent e) {
        super.beforeShowBill(e);
        // Set only once per page cache, so the org captured when the first bill opens is kept for
        // later ones.
        if (this.getPageCache().get("createOrg") == null) {
            this.getPageCache().put("createOrg", String.valueOf(RequestContext.get().getOrgId()));
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        if (!TripstandAddPageConstant.PAGE_ID.equals(closedCallBackEvent.getActionId()) || returnData == null) {
            return;
        }
        // The selection page may return either a map holding standardtype or the type value
        // itself.
        Object standardType = returnData instanceof Map ? ((Map<?, ?>) returnData).get("standardtype") : returnData;
        if (standardType == null) {
            return;
        }
        // 选定类型后再次执行新增，新增的单据按此类型打开，用完即清除
        this.getPageCache().put("standardtype", standardType.toString());
        this.getView().invokeOperation("new");
        // Removing the entry afterwards keeps a later new, started some other way, from reusing
        // the type.
        this.getPageCache().remove("standardtype");
    }
}
