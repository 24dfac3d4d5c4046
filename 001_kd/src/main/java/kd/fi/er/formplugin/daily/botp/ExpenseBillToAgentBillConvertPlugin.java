/*
 * Pushes expense bills into agent bills. Before source rows are chosen, it loads the cost company
 * of each selected bill. If any company resolves to no fund organization, it swaps in a blocking
 * custom filter and message, so the push is refused for the whole selection. After field mapping,
 * each target bill gets the fund flow item linked to the source expense item on every entry row,
 * and its org is set to the cost company's fund organization. getBankRollOrg serves both steps, so
 * the check and the assignment resolve the organization the same way.
 */
package kd.fi.er.formplugin.daily.botp;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeBuildRowConditionEventArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgServiceHelper;
import kd.fi.er.business.dao.factory.ErDaoFactory;

public class ExpenseBillToAgentBillConvertPlugin extends AbstractConvertPlugIn {

    private static Log logger = LogFactory.getLog(ExpenseBillToAgentBillConvertPlugin.class);
    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
        super.afterBuildQueryParemeter(e);
        // Both fields are added to the source query so that afterFieldMapping can read them from
        // the source row through getFldProperties.
        e.addSrcField("expenseitem");
        e.addSrcField("costcompany");
    }

    @Override
    public void beforeBuildRowCondition(BeforeBuildRowConditionEventArgs e) {
        super.beforeBuildRowCondition(e);
        // 费用承担公司未设置资金组织委托时，过滤掉所有源单，无法下推
         List<ListSelectedRow> selectedRows = e.getSelectedRows();
         List<Object> pkLists = selectedRows.stream().map( v -> v.getPrimaryKeyValue() ).collect(Collectors.toList());
        // Only the cost company id and name are loaded, and only for the primary keys of the rows
        // the user selected.
        DynamicObject[] srcBills = BusinessDataServiceHelper.load( getSrcMainType().getName(), "costcompany.id,costcompany.name",new QFilter[]{new QFilter("id","in",pkLists)} );

        boolean bankOrg = true;
        String errorMsg = null;
        for (DynamicObject srcBill: srcBills ) {
            // The first bill whose cost company resolves to 0 ends the loop. Its company name goes
            // into the message, so only one failing company is reported even when several fail.
            if(getBankRollOrg(srcBill.getDynamicObject("costcompany").getPkValue()) == 0L){
                bankOrg = false;
                errorMsg = String.format(ResManager.loadKDString("费用承担公司[%s]未设置资金组织委托，无法下推", "ExpenseBillToAgentBillConvertPlugin_0", "fi-er-formplugin", new Object[0]),srcBill.getDynamicObject("costcompany").get("name"));
                break;
            }
        }
        if(!bankOrg) {
            // The message becomes the filter description. The same billstatus '-1' condition is
            // set both as an expression string and as a QFilter.
            e.setCustFilterDesc(errorMsg);
            e.setCustFilterExpression(" billstatus = '-1' ");
            QFilter qFilter = new QFilter("billstatus", "=", "-1");
            e.getCustQFilters().add(qFilter);
        }
    }

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        String targetEntityNumber = getTgtMainType().getName();
        ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
        // Each target bill takes its values only from the first element of its ConvertSource list.
        for (ExtendedDataEntity billDataEntity : billDataEntitys){
            @SuppressWarnings("unchecked")
            List<DynamicObject> srcRows = (List<DynamicObject>)billDataEntity.getValue("ConvertSource");
            DynamicObject srcRow =  srcRows.get(0);
            // 通过费用项目获取收支项目
            Object expenseitemid = e.getFldProperties().get("expenseitem").getValue(srcRow);
            if (expenseitemid != null){
                // er_rel_expense_fundflow maps expense items to fund flow items. With no matching
                // relation, the entry rows keep whatever the field mapping gave them.
                DynamicObject relation = ErDaoFactory.getInstance("er_rel_expense_fundflow").queryOne( new QFilter("expenseitem", "=",expenseitemid) );
                if (relation != null){
                    DynamicObject fundflowitem = relation.getDynamicObject("fundflowitem");
                    DynamicObjectCollection coll = billDataEntity.getDataEntity().getDynamicObjectCollection("entry");
                    // Every row of the "entry" collection gets the same fund flow item id.
                    coll.forEach( v->v.set("e_fundflowitem_id",fundflowitem.getPkValue()) );
                }

            }

            // 根据费用承担公司带出其资金组织
            Object costCompany = e.getFldProperties().get("costcompany").getValue(srcRow);
            Long bankRollOrg = getBankRollOrg(costCompany);
            // The lookup that gated the push in beforeBuildRowCondition also supplies org_id here.
            billDataEntity.getDataEntity().set("org_id",bankRollOrg);

        }


    }

    /**
     * 资金组织委托，未委托时若本身为资金组织则取本身，否则为0
     */
    private static Long getBankRollOrg(Object org){
        // 0L is the "no fund organization" result. It stays 0 when the delegation lookup throws or
        // finds nothing.
        Long companyId =0L;
        Long orgId = Long.valueOf(org.toString());

        try {
            String fromOrgType = "10";
            String toOrgType = "08";
            Long billTypeId = 0L;
            // The delegation lookup uses fixed org type codes and bill type 0. Exceptions are
            // logged at info level and leave companyId at 0, which sends the code to the self
            // check below.
            companyId = OrgServiceHelper.getToOrg(fromOrgType, toOrgType, orgId, billTypeId);
        } catch (Exception e) {
            logger.info(String.format("getBankRollOrg error ：orgId = %s", orgId)+"exmsg:"+e.getMessage());
        }
        // Example: org 100 with no delegation. If org 100 is flagged fisbankroll, the method
        // returns 100. If not, it returns 0, and beforeBuildRowCondition then blocks the push.
        if(companyId == 0L){
            if(isBankRollOrg(orgId)){
                companyId = orgId;
            }
        }
        return companyId;
    }

    /**
     * 资金组织
     */
    private static boolean isBankRollOrg(Long orgId) {
        QFilter idFilter = new QFilter("id", "=", orgId);
        QFilter dutyFilter = new QFilter("fisbankroll", "=", true);
        QFilter[] filters = new QFilter[] { idFilter, dutyFilter };
        // Both filters apply together, so this is true only when a bos_org row has this id and
        // fisbankroll set to true.
        return QueryServiceHelper.exists("bos_org", filters);
    }
}
