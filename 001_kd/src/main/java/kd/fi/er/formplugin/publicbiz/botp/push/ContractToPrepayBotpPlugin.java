/*
 * Runs after field mapping when a contract bill is pushed into a prepay bill. For each target bill
 * it sets relationcontract to "1" and reads the bill number from its first source row. It then
 * loads that contract bill with its project entries and collects their distinct project bill
 * numbers. Only when exactly one distinct number exists is it written into entryprojectno on every
 * expense entry of the target bill.
 */
package kd.fi.er.formplugin.publicbiz.botp.push;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 合同单下推预付单插件
 */
public class ContractToPrepayBotpPlugin extends AbstractConvertPlugIn {

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {

        String targetEntityNumber = this.getTgtMainType().getName();
        ExtendedDataEntity[] billData = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);

        Map<String, DynamicProperty> fields = e.getFldProperties();

        for (ExtendedDataEntity billDataEntity : billData) {
            List<DynamicObject> srcRows = (List)billDataEntity.getValue("ConvertSource");
            DynamicObject targetBill = billDataEntity.getDataEntity();
            targetBill.set("relationcontract", "1");
            //合同单只关联一个项目单号时，携带到目标单分录
            DynamicObjectCollection targeExpEntrys = targetBill.getDynamicObjectCollection("expenseentryentity");
            // Only the first source row is read, so if several contract rows merge into one target
            // bill, only the first row's contract decides the project number.
            String srcbillno = (String)fields.get("billno").getValue(srcRows.get(0));
            // Reloads the contract by bill number because the mapped field values do not carry the
            // project entry rows.
            DynamicObject srcprojectbill = BusinessDataServiceHelper.loadSingle("er_contractbill",
                    "billno,projectentryentity.projectbillno",new QFilter[]{QFilter.of("billno = ?",srcbillno)});
            DynamicObjectCollection projectentryentity = srcprojectbill.getDynamicObjectCollection("projectentryentity");
            Set<String> projectbillno = projectentryentity.stream().map((v) -> {
                return v.getString("projectbillno");
            }).collect(Collectors.toSet());
            // Example: project entries A, A give the set {A}, so A is copied to every expense
            // entry; entries A and B, or no entries, leave entryprojectno unchanged.
            if(projectbillno.size() == 1){
                String next = projectbillno.stream().iterator().next();
                for (int i = 0; i < targeExpEntrys.size(); i++) {
                    targeExpEntrys.get(i).set("entryprojectno",next);
                }
            }
        }
    }
}
