/*
 * Lists the organizations of an applicant's user positions, each shown as "org / company", and
 * returns the tapped row's org id to the parent view before closing. The applicant comes from the
 * custom parameter applierId, or from the logged-in user when it is absent. The list is rebuilt
 * after data binding, and click relies on the entry's current row being the one tapped.
 */
package kd.fi.er.formplugin.mobile;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 选择组织的移动端
 */
public class OrgListSelectMobPlugin extends AbstractMobFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 添加列表点击事件
        this.addClickListeners("orgctrl");

    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 获取申请人
        String applierId = (String) this.getView().getFormShowParameter().getCustomParam("applierId");
        if (applierId == null) {
            // Falls back to the logged-in user when the caller passed no applicant.
            applierId = RequestContext.get().getUserId();
        }
        initOrgList(applierId);

    }

    /**
     * 列表点击事件传递 返回值
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // The entry's current row is taken as the tapped one; its org id is sent back under the
        // key "orgId".
        int rowIndex = getModel().getEntryCurrentRowIndex("orgentity");
        String orgId = (String) getModel().getValue("orgid", rowIndex);
        Map<String, Object> returnData = new HashMap<String, Object>();
        returnData.put("orgId", orgId);
        this.getView().returnDataToParent(returnData);
        this.getView().close();

    }

    /**
     * 初始化组织列表
     * 
     * @param applierId 申请人ID
     */
    private void initOrgList(String applierId) {
        // applierId must be a numeric string, or Long.parseLong throws NumberFormatException.
        QFilter filter = new QFilter("user.id", "=", Long.parseLong(applierId));
        Map<Object, DynamicObject> userpositions =
            BusinessDataServiceHelper.loadFromCache("bos_userposition", "org,position", filter.toArray());
        // Clearing the entry first keeps rows from being duplicated if the data is bound again.
        getModel().deleteEntryData("orgentity");

        for (DynamicObject item : userpositions.values()) {
            String orgId = item.getString("org.id");
            String orgName = item.getString("org.name");
            // 获取公司名称
            Map<String, Object> companyInfo = OrgUnitServiceHelper.getCompanyfromOrg(Long.parseLong(orgId));
            String companyName = "";
            // Without company info the name ends in an empty company, e.g. "Sales / ".
            if (companyInfo != null) {
                companyName = companyInfo.get("name").toString();
            }
            orgName += " / " + companyName;
            int rowIndex = getModel().createNewEntryRow("orgentity");
            getModel().setValue("orgname", orgName, rowIndex);
            getModel().setValue("orgid", orgId, rowIndex);
        }
        // Refreshes the entry so the client shows the rebuilt rows.
        this.getView().updateView("orgentity");

    }

}
