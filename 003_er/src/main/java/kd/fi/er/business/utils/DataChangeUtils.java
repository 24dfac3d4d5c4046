/*
 * Marks fields as modified by firing a property-changed event for them, with the property's
 * default value as the old value and the current value as the new one; setCollDirty does this for
 * each row of a collection.
 */
package kd.fi.er.business.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DataEntityPropertyChangedEventArgs;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DataChangeUtils {
	
	/**
	 * 设置单个字段脏属性（触发属性变更事件）
	 */
	public static void setKeyDirty(DynamicObject entry, String key) {
		DynamicProperty clumn = entry.getDynamicObjectType().getProperty(key);
		// A key that is not a property of the object is silently ignored.
		if (clumn == null) {
			return;
		}
		DataEntityPropertyChangedEventArgs eventArgs = new DataEntityPropertyChangedEventArgs(clumn, entry, clumn.getDefaultValue(), entry.get(key));
		entry.OnPropertyChanged(eventArgs);
	}
	
	/**
	 * 设置集合下的字段脏属性
	 */
	public static void setCollDirty(DynamicObjectCollection entryEtity , String key) {
		for (DynamicObject entry : entryEtity ) {
			setKeyDirty(entry, key);
		}
	}
	
}
