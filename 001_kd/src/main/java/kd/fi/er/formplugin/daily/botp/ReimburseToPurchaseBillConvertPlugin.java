/*
 * Lets public reimbursement bills be pushed to purchase bills only when every selected bill's
 * company has the purchase-bill parameter enabled, as read through SystemParamterUtil. If any bill
 * fails, the whole selection gets a blocking custom filter and message.
 */
package kd.fi.er.formplugin.daily.botp;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.utils.SystemParamterUtil;

public class ReimburseToPurchaseBillConvertPlugin extends AbstractConvertPlugIn{

    // 公司未设置生成采购转固单参数时，过滤掉所有源单，无法下推
    @Override
    public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
        super.beforeBuildRowCondition(e);
        boolean isConvert = true ;
        String errorMsg = null;

        e.getSelectedRows();
        List<ListSelectedRow> selectedRows = e.getSelectedRows();
        List<Object> pkLists = selectedRows.stream().map( v -> v.getPrimaryKeyValue() ).collect(Collectors.toList());
        // Only id, company and billstatus of the selected bills are read, straight from
        // er_publicreimbursebill.
        DynamicObjectCollection bills = QueryServiceHelper.query("er_publicreimbursebill","id,company,billstatus",new QFilter[] {new QFilter("id", "in",pkLists)});
        for(DynamicObject bill :bills){
            Long company = bill.getLong("company");
            // A bill with no company counts as not enabled. The first failure ends the loop, and
            // one shared message is used.
            if (company == null || !SystemParamterUtil.isToPurchasebill(company)){
                isConvert = false;
                errorMsg = ResManager.loadKDString("未设置生成采购转固单参数，请联系管理员设置！",
                        "ReimburseToPurchaseBillConvertPlugin_0", "fi-er-formplugin", new Object[0]);
                break;
            }
        }

        if (!isConvert){
            // The message is shown as the filter description. The same billstatus '-1' condition
            // goes in both as an expression and as a QFilter.
            e.setCustFilterDesc(errorMsg);
            e.setCustFilterExpression(" billstatus = '-1' ");
            QFilter qFilter = new QFilter("billstatus", "=", "-1");
            e.getCustQFilters().add(qFilter);
        }

    }
}
