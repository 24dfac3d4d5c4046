/*
 * Adds a billname field to each entity printed from the trip request bill and fills it with one of
 * two localized titles, depending on whether the bill is a loan. The isloan flags are read in one
 * query for all printed ids, and the queried value replaces the flag carried by the print entity
 * when the ids match.
 */
package kd.fi.er.formplugin.daily.web;

import java.util.List;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractPrintServicePlugin;
import kd.bos.entity.plugin.args.CustomPrintDataEntitiesArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class ErLoanBillPrintPlugin extends AbstractPrintServicePlugin {

    @Override
    public void customPrintDataEntities(CustomPrintDataEntitiesArgs e) {
        super.customPrintDataEntities(e);
        String dataSourceName = e.getDataSourceName();
        // Other print data sources are left untouched.
        if(!"er_tripreqbill".equalsIgnoreCase(dataSourceName)) {
            return;
        }
        // 一次查询所有待打印单据
        QFilter[] filters = e.getPkIds().isEmpty() ? new QFilter[0] : new QFilter[] {new QFilter("id", "in", e.getPkIds())};
        DynamicObjectCollection bills = QueryServiceHelper.query(dataSourceName, "id,isloan", filters);
        List<DynamicObject> dataEntities = e.getDataEntities();
        for(DynamicObject dataEntity : dataEntities) {
            DynamicSimpleProperty billNameProp = new DynamicSimpleProperty("billname", String.class, "");
            // The property is registered on the entity's type so that billname can be set and
            // printed.
            dataEntity.getDynamicObjectType().registerSimpleProperty(billNameProp);
            boolean isloan = dataEntity.getBoolean("isloan");
            // Matched by id; when no queried bill matches, the print entity's own isloan is kept.
            Optional<DynamicObject> bill = bills.stream().filter(v -> v.get("id").equals(dataEntity.get("id"))).findFirst();
            if (bill.isPresent()) {
                isloan = bill.get().getBoolean("isloan");
            }
            if (isloan) {
                dataEntity.set("billname", ResManager.loadKDString("出差借款单", "ErLoanBillPrintPlugin_0", "fi-er-formplugin", new Object[0]));
            } else {
                dataEntity.set("billname", ResManager.loadKDString("出差申请单", "ErLoanBillPrintPlugin_1", "fi-er-formplugin", new Object[0]));
            }
        }
    }

}
