/*
 * Builds the dropdown of a list's company filter from the companies the user may query for the
 * list's app and entity, and limits the matching F7 lookup to those companies. The permitted ids
 * are fetched once and stored in the page cache under "companyIds" as a JSON array, which later
 * calls read back. The companyId field is a field prefix matched as prefix + ".name" for the
 * dropdown column and prefix + ".id" for the F7 field. Only filterContainerInit fills the cache,
 * so the F7 restriction depends on it having run first.
 */
package kd.fi.er.formplugin.daily;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.filter.CommonFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.utils.ReimburseControlUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 根据app_id过滤公司列表
 */

public class ShowCompanyListHelper implements IShowCompanyList {

    /**
     * Field name prefix of the company filter, not an organization id.
     */
    private String companyId;
    private AbstractListPlugin listPlugin;
    private static final Log log = LogFactory.getLog(ShowCompanyListHelper.class);

    public ShowCompanyListHelper(String companyId, AbstractListPlugin listPlugin){
        this.companyId = companyId;
        this.listPlugin = listPlugin;
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args){
        FilterContainerInitEvent filterContainerInitEvent = args.getFilterContainerInitEvent();
        setCompanyFilterItem(filterContainerInitEvent);
    }

    private void setCompanyFilterItem(FilterContainerInitEvent filterContainerInitEvent){
        ListView listView = (ListView) listPlugin.getView();
        String entityId = listView.getEntityTypeId();
        String appNum = listPlugin.getView().getFormShowParameter().getAppId();
        // A blank app id falls back to "em" for the permission lookup.
        if (StringUtils.isBlank(appNum)){
            appNum = "em";
        }
        String companyIdsStr = listPlugin.getPageCache().get("companyIds");
        List<Long> companyIds = Lists.newArrayList();
        // The cache is filled before the column checks below, so it is populated even when no
        // company column exists.
        if (StringUtils.isBlank(companyIdsStr)) {
            companyIds = ReimburseControlUtils.getCompanysWithQueryPerm(appNum, entityId);
            listPlugin.getPageCache().put("companyIds", JSONArray.toJSONString(companyIds));
        }else{
            companyIds = JSONArray.parseArray(companyIdsStr,Long.class);
        }

        List<FilterColumn> filterColumnList = filterContainerInitEvent.getCommonFilterColumns();
        if (filterColumnList == null || filterColumnList.isEmpty())
            return;

        log.info("filterColumnLists:" + filterColumnList.toString());

        // Without a column named prefix + ".name" the filter is left unchanged.
        CommonFilterColumn companyFilterCol = (CommonFilterColumn) filterColumnList.stream()
                .filter(filterCol -> StringUtils.equals(filterCol.getFieldName(), companyId+".name"))
                .findFirst().orElse(null);
        if (companyFilterCol == null)
            return;

        Map<Object, DynamicObject> orgDOs = BusinessDataServiceHelper.loadFromCache("bos_org", "id, name", new QFilter[]{
                new QFilter("id", "in", companyIds)
        });

        int size = new ArrayList<>(orgDOs.values()).size();
        Map<Object,String> orgIdToName = new HashMap<>(size);
        for (DynamicObject orgDo : orgDOs.values()) {
            Object orgid = orgDo.get("id");
            String orgName = orgDo.getLocaleString("name").getLocaleValue();
            if (orgid == null)
                continue;
            // A missing name falls back to a caption like "company:100".
            if (orgName == null)
                orgName = "company:"+ orgid;
            orgIdToName.put(orgid, orgName);
        }

        // Index 0 is the unrestricted entry with an empty value; permitted companies follow in the
        // order the permission lookup returned them.
        List<ComboItem> combos = new ArrayList<>(companyIds.size() + 1);
        ComboItem empty = new ComboItem();
        empty.setCaption(new LocaleString(ResManager.loadKDString("不限","ShowCompanyListHelper_0","fi-er-formplugin")));
        empty.setValue("");
        combos.add(empty);
        for (Long orgId : companyIds) {
            ComboItem item = new ComboItem();
            item.setCaption(new LocaleString(orgIdToName.get(orgId)));
            item.setValue(String.valueOf(orgId));
            combos.add(item);
        }
        companyFilterCol.setComboItems(combos);

        //设置单据默认值为当前登录人所在公司，当前登录人所在公司没有查询权限时，默认为第一个有权限的公司
        Long orgId = RequestContext.get().getOrgId();
        // A null or 0 org leaves the filter without a default.
        if (orgId == null || orgId == 0){
            return;
        }
        Map<String, Object> companyInfo  = OrgUnitServiceHelper.getCompanyfromOrg(orgId);
        if (companyInfo==null)
            return;

        Long companyId = (Long)companyInfo.get("id");
        String defaultFilter = "";
        if (companyIds.contains(companyId)){
            defaultFilter = companyId.toString();
        }else if (combos.size() > 1){
            defaultFilter = combos.get(1).getValue();
        }

        companyFilterCol.setDefaultValue(defaultFilter);

    }

    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent beforeFilterF7SelectEvent){
        String fieldName = beforeFilterF7SelectEvent.getFieldName();
        if (StringUtils.equals(fieldName,companyId+".id")){
            // A blank cache or empty list adds no filter, leaving the F7 lookup unrestricted.
            List<Long> allOrgList = Collections.emptyList();
            String companyIds = listPlugin.getPageCache().get("companyIds");
            if (StringUtils.isNotBlank(companyIds)){
                allOrgList = JSON.parseArray(companyIds, Long.class);
            }
            if (!allOrgList.isEmpty())
                beforeFilterF7SelectEvent.getQfilters().add(new QFilter("id", "in", allOrgList));
        }

    }

}
