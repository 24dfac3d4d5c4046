/*
 * Replaces the data of the print data source "billhead_lk" with one built row whose only set value
 * is the number of attachments of the printed bill. customPrintDataEntities creates a dynamic type
 * with one String property per custom field the template requests. It then counts bos_attachment
 * records whose FInterID equals the bill's primary key and stores that count under
 * attachmentamount.
 */
package kd.fi.er.formplugin.web;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.plugin.AbstractPrintServicePlugin;
import kd.bos.entity.plugin.args.CustomPrintDataEntitiesArgs;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.dao.factory.ErDaoFactory;

public class ErTripReimbursePrintPlugin extends AbstractPrintServicePlugin {

	@Override
	public void customPrintDataEntities(CustomPrintDataEntitiesArgs args) {
		super.customPrintDataEntities(args);
		String dataSourceName = args.getDataSourceName();
		// Every other data source keeps the entities the base class produced.
		if (dataSourceName.equals("billhead_lk")) {
			ArrayList<DynamicObject> newDataEntities = new ArrayList<>();
			Set<?> customFields = args.getCustomFields();
			DynamicObjectType customEntityType = new DynamicObjectType();
			Iterator<?> fieldIterator = customFields.iterator();
			while (fieldIterator.hasNext()) {
				String customField = (String) fieldIterator.next();
				// Each requested field becomes a String property with "" passed as its default
				// value; only attachmentamount is set afterwards.
				DynamicSimpleProperty demoProp = new DynamicSimpleProperty(customField, String.class, "");
				customEntityType.registerSimpleProperty(demoProp);
			}
			DynamicObject customDataEntity = new DynamicObject(customEntityType);

			// Count the attachments of the printed bill
			Object pkVal = args.getPKId();
			QFilter attachFilter = new QFilter("FInterID", "=", String.valueOf(pkVal));
			DynamicObject[] attachmentList = ErDaoFactory.getInstance("bos_attachment").query("id", attachFilter);
			int attachmentamount = 0;
			// A null query result counts as zero attachments.
			if (null != attachmentList) {
				attachmentamount = attachmentList.length;
			}

			// The entity is replaced by a single row that holds only the attachment count, where the
			// template asks for it.
			if (customFields.contains("attachmentamount")) {
				customDataEntity.set("attachmentamount", Integer.valueOf(attachmentamount));
			}
			newDataEntities.add(customDataEntity);
			args.setDataEntities(newDataEntities);
		}
	}

}
