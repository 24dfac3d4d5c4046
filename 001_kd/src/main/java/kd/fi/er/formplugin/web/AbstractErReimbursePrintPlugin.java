/*
 * When the print service asks for the billhead_lk data source, replaces its data entities with one
 * dynamic row built from the template's custom fields. The attachmentamount field of that row is
 * filled with the number of bos_attachment records whose FInterID equals the printed bill's
 * primary key. For any other data source it returns after the base call.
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

/**
 * 打印时为首行数据源补充默认字段：
 *	附件张数
 */
public class AbstractErReimbursePrintPlugin extends AbstractPrintServicePlugin {

    /**
     * Called once per data source, so the name check decides whether this call rewrites the
     * entities or leaves them as the base class set them.
     */
    @Override
    public void customPrintDataEntities(CustomPrintDataEntitiesArgs args) {
        super.customPrintDataEntities(args);

        // 数据源名称
        String dataSourceName = args.getDataSourceName();
        //首行数据源名称
        if(!dataSourceName.equals("billhead_lk")){
            return;
        }

        ArrayList<DynamicObject> newDataEntities = new ArrayList<>();
        if(dataSourceName.equals("billhead_lk")){
                //获取自定义字段
                Set<?> customFields = args.getCustomFields();
                //创建动态对象类型
                DynamicObjectType customEntityType = new DynamicObjectType();
                //动态对象类型添加简单属性
                for (Iterator<?> iterator = customFields.iterator(); iterator.hasNext();) {
                    // Each requested custom field becomes a String-typed simple property with an
                    // empty default, so the row exposes exactly the fields the template asked for.
                    String customField = (String) iterator.next();
                    DynamicSimpleProperty demoProp = new DynamicSimpleProperty(customField, String.class,"");
                    customEntityType.registerSimpleProperty(demoProp);
                }
                //创建动态对象
                DynamicObject customDataEntity = new DynamicObject(customEntityType);

                Object pkVal = args.getPKId();
                // Attachments are matched on FInterID against the bill key as a string, so getPKId
                // must be non-null here.
                QFilter attachFilter = new QFilter("FInterID", "=", pkVal.toString());
                DynamicObject[] attachmentList = ErDaoFactory.getInstance("bos_attachment").query("id", attachFilter);
                int attachmentamount = 0;
                // A null query result counts as zero attachments.
                if (null != attachmentList) {
                    attachmentamount = attachmentList.length;
                }

                // The count is set only when the template requested it, because otherwise the
                // dynamic type has no attachmentamount property.
                if (customFields.contains("attachmentamount")) {
                    customDataEntity.set("attachmentamount", attachmentamount);
                }

                newDataEntities.add(customDataEntity);
           }
        // The list holds only the single custom row, which replaces the data source's entities.
        args.setDataEntities(newDataEntities);
    }

    protected String getDataEntityTypeNumber() {
        return "";
    }
}
