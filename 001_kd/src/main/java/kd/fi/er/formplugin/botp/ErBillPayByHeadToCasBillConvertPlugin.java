/*
 * Converts bills into cash bills. When the first source row is marked as paid by head, it copies
 * values from the first target entry row into the blank fields of the other entry rows.
 * afterBuildQueryParemeter adds ispaybyhead and id to the source query so that afterFieldMapping
 * can read the flag through the field properties.
 */
package kd.fi.er.formplugin.botp;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;

import org.apache.commons.lang3.StringUtils;

public class ErBillPayByHeadToCasBillConvertPlugin extends AbstractConvertPlugIn {

    /**
     * Key of the entry collection on the target bill that the fill step walks.
     */
    private static String CAS_BILL_ENTRY = "entry";

    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {

        e.addSrcField("ispaybyhead");
        e.addSrcField("id");

    }
    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {

        String targetEntityNumber = this.getTgtMainType().getName();
        ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
        for (ExtendedDataEntity dataEntity : billDataEntitys) {
            List<DynamicObject> srcRows = (List<DynamicObject>) dataEntity.getValue("ConvertSource");
            DynamicObject srcRow = srcRows.get(0);
            // The flag is read from the first source row only and applies to the whole target
            // bill.
            Boolean isPayByHead = (Boolean) e.getFldProperties().get("ispaybyhead").getValue(srcRow);

            if(isPayByHead){
                DynamicObjectCollection tarBillEntryCollection = dataEntity.getDataEntity().getDynamicObjectCollection(CAS_BILL_ENTRY);
                // 按表头付款时，用第一行分录补全其余分录的空值
                this.fillTarEntryDefValueByFirstEntry(tarBillEntryCollection);
            }
        }


    }

    /**
     * 为null、空字符串或0的值给予第一组分录的值
     * @param tarBillEntryCollection
     */
    private void fillTarEntryDefValueByFirstEntry(DynamicObjectCollection tarBillEntryCollection) {
        // Absent or empty collections are skipped. With a single row nothing changes, because row
        // 0 is only the source of values.
        if(tarBillEntryCollection != null && tarBillEntryCollection.size() > 0){
            DynamicObject firstEntry = tarBillEntryCollection.get(0);
            // Starting at index 1 means the first row is never overwritten.
            for(int i =1 ;i<tarBillEntryCollection.size();i++){
                DynamicObject entry = tarBillEntryCollection.get(i);
                DataEntityPropertyCollection properties = entry.getDataEntityType().getProperties();
                // Every property of the row type is tested. Null, an empty string or a Long equal
                // to zero counts as blank and takes row 0's value. Other values, such as a
                // BigDecimal zero or a false Boolean, are kept. Example: if row 0 holds id 42 and
                // row 2 holds 0L, row 2 gets 42.
                for (IDataEntityProperty property : properties) {
                    String propertyName = property.getName();
                    Object value = entry.get(propertyName);
                    if (value == null)entry.set(propertyName,firstEntry.get(propertyName));
                    else if(value instanceof String  && StringUtils.isEmpty(String.valueOf(value))){
                        entry.set(propertyName,firstEntry.get(propertyName));
                    } else if(value instanceof Long  && ((Long)value).compareTo(0L) == 0){
                        entry.set(propertyName,firstEntry.get(propertyName));
                    }
                }

            }
        }
    }
}
