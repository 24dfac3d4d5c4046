/*
 * Copies data into a named entry of a form data model, either every row of a
 * DynamicObjectCollection or a single DynamicObject, each into a newly created entry row. Both
 * public methods read the target entry's row type through getTargetProperties. They copy only
 * properties whose names also exist on the source type and skip seq, so the model keeps its own
 * row numbering. Each value passes through ErCommonUtils.getObjectValue before setValue, and with
 * cover true the entry is emptied first, so the copied rows replace the existing ones instead of
 * being appended.
 */
package kd.fi.er.formplugin.daily.mobile.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang3.StringUtils;

public class MobileEntryUtil {
    /**
     * cover is unboxed, so it must be non-null. A null collection returns before any deletion, so
     * existing rows stay even when cover is true.
     */
    public static void addCollectionToModel(IDataModel model, String entryName, DynamicObjectCollection collection, Boolean cover){
        if(collection == null){
            return;
        }
        if(cover){
            model.deleteEntryData(entryName);
        }

        DataEntityPropertyCollection srcProperties = collection.getDynamicObjectType().getProperties();
        DataEntityPropertyCollection properties = getTargetProperties(model, entryName);

        for (int i = 0; i < collection.size(); i++) {
            DynamicObject entry = collection.get(i);
            int newEntryRow = model.createNewEntryRow(entryName);

            for (IDataEntityProperty property : properties) {
                if("seq".equals(property.getName())){
                    continue;
                }
                // The two approval amount fields are never copied from the source (names compared
                // ignoring case), so each new row keeps whatever value the model gives it.
                if("expeapproveamount".equalsIgnoreCase(property.getName()) || "expeapprovecurramount".equalsIgnoreCase(property.getName())){
                    continue;
                }
                if(!srcProperties.containsKey(property.getName())){
                    continue;
                }
                Object object = entry.get(property.getName());
                model.setValue(property.getName(), ErCommonUtils.getObjectValue(object), newEntryRow);
            }
        }
    }

    /**
     * Returns the index of the created row, or -1 when entry is null, in which case the entry is
     * not cleared either.
     */
    public static int addEntryToModel(IDataModel model, String entryName, DynamicObject entry, Boolean cover){
        if(entry == null){
            return -1;
        }

        if(cover){
            model.deleteEntryData(entryName);
        }

        DataEntityPropertyCollection srcProperties = entry.getDynamicObjectType().getProperties();
        DataEntityPropertyCollection properties = getTargetProperties(model, entryName);

        int newEntryRow = model.createNewEntryRow(entryName);

        for (IDataEntityProperty property : properties) {
            if("seq".equals(property.getName())){
                continue;
            }
            // The id is written straight onto the row object of the data entity instead of through
            // setValue, so the new row carries the source row's id.
            if(StringUtils.equals(property.getName(), "id")){
                Object object = entry.get(property.getName());
                DynamicObjectCollection newEntryEntity = model.getDataEntity(true).getDynamicObjectCollection(entryName);
                newEntryEntity.get(newEntryRow).set("id", object);
            }
            if(!srcProperties.containsKey(property.getName())){
                continue;
            }
            // Unlike the collection variant, a field must also be known to the model by name
            // before it is set.
            if(model.getProperty(property.getName()) == null){
                continue;
            }

            Object object = entry.get(property.getName());
            model.setValue(property.getName(), ErCommonUtils.getObjectValue(object), newEntryRow);
        }
        return newEntryRow;
    }

    /**
     * Reads the row type from the model's current data entity, so the target field list is the set
     * of that entry's row properties.
     */
    private static DataEntityPropertyCollection getTargetProperties(IDataModel model, String entryName){
        return model.getDataEntity()
                .getDynamicObjectCollection(entryName)
                .getDynamicObjectType()
                .getProperties();
    }
}
