/*
 * Customizes a bill list so that clicking a bill number opens the bill in its own form, and so
 * that the cost-company filter starts with the current user's default cost company. On a
 * bill-number click, the row's primary key is used to look up the stored form id in the list's own
 * entity, and that form is opened in a new main tab. When the filter panel is built, each common
 * filter column passes through initFilterColumn, which subclasses can override to set other
 * defaults.
 */
package kd.fi.er.formplugin.report;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.common.ShowPageUtils;

import org.apache.commons.lang3.StringUtils;

public class ErReimburseBillDsList extends AbstractListPlugin {
    private static final String BILLNO = "billno";
    private static final String FORMID = "formid";


    //重写单据编号超链接点击事件
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getFieldName();
        if (StringUtils.equals(fieldName, BILLNO)) {
            // Cancelling the default link handling means only the custom form-opening below runs
            // for bill-number clicks.
            args.setCancel(true);
            ListView view = (ListView) getView();
            // The primary key is cast to long, so this path expects the list entity to use numeric
            // ids.
            long pk = (long) view.getCurrentSelectedRowInfo().getPrimaryKeyValue();
            // Reads only the formid field of the clicked row from the list's own bill entity,
            // because that value tells which concrete form the row belongs to.
            DynamicObject ds = QueryServiceHelper.queryOne(view.getBillFormId(), FORMID,
                    new QFilter[]{new QFilter("id", "=", pk)});
            // If no record matches the key, the click does nothing, since the default handling was
            // already cancelled.
            if(ds != null){
                String entityID = ds.getString(FORMID);
                ShowPageUtils.openLinkedForm(pk, entityID, view, ShowType.MainNewTabPage, true);
            }

        }
    }


    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        List<FilterColumn> commonFilterColumns = args.getCommonFilterColumns();
        for (FilterColumn commonFilterColumn : commonFilterColumns) {
            initFilterColumn(commonFilterColumn);
        }

    }

    protected void initFilterColumn(FilterColumn commonFilterColumn) {
        String fieldName = commonFilterColumn.getFieldName();
        // The match ignores case, and only the cost-company name column gets a default.
        if (StringUtils.equalsIgnoreCase("costcompany.name", fieldName)) {
            long currUserId = RequestContext.get().getCurrUserId();
            // The default bill data built for the current user supplies the cost company; when it
            // is present, its toString form becomes the column's default value.
            Map<String, Object> userInfo = CoreBaseBillServiceHelper.createNewData(currUserId);
            Object costcompany = userInfo.get("costcompany");
            if(costcompany != null){
                commonFilterColumn.setDefaultValue(costcompany.toString());
            }
        }
    }


}
