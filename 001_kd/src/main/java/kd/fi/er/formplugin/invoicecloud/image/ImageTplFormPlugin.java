/*
 * Configures image print templates: the business app chosen in the header limits which entities
 * can be picked, and each print_tpl_entry row's entity limits which print templates can be picked
 * for that row. Both limits are applied as filters when a picker opens, so they read the model
 * values at that moment. Changing the business app empties the entity and template of every row.
 * Changing a row's entity fills that row's template with the entity's default template, or clears
 * it. The filters and the default both come from enabled bas_manageprinttpl records linked to the
 * entity.
 */
package kd.fi.er.formplugin.invoicecloud.image;

import com.google.common.collect.Lists;

import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 图片打印模板的plugin
 */
public class ImageTplFormPlugin extends AbstractFormPlugin {

    /**
     * Records each filter built for the two pickers.
     */
    private static final Log log = LogFactory.getLog(ImageTplFormPlugin.class);

    @Override
    public void registerListener(EventObject event) {
        BasedataEdit entityMeta = getControl("entitymeta");
        entityMeta.addBeforeF7SelectListener(beforeF7Event -> {
            ListShowParameter entityMetaF7ShowParam = (ListShowParameter) beforeF7Event.getFormShowParameter();
            entityMetaF7ShowParam.getListFilterParameter().getQFilters().add(getEntityMetaF7QFilter((DynamicObject) getModel().getValue("bizapp")));
        });
        BasedataEdit printTplBasedataEdit = getControl("printtpl");
        printTplBasedataEdit.addBeforeF7SelectListener(beforeF7Event -> {
            ListShowParameter printTplF7ShowParam = (ListShowParameter) beforeF7Event.getFormShowParameter();
            // The entity is read from the entry's current row, so each row's template list depends
            // only on that row's entity.
            int printTplEntryRowIndex = getModel().getEntryCurrentRowIndex("print_tpl_entry");
            DynamicObject entityMetaDO = (DynamicObject) getModel().getValue("entitymeta", printTplEntryRowIndex);
            printTplF7ShowParam.getListFilterParameter().getQFilters().add(getPrintTplF7QFilter(entityMetaDO));
        });
    }


    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        // Only the first change set entry is read, both for the new value and for the row index.
        Object newValue = args.getChangeSet()[0].getNewValue();
        if (StringUtils.equals(name, "bizapp")) {
            // A new business app can make every chosen entity, and so every template, invalid.
            clearPrintTplEntry();
        } else if (StringUtils.equals(name, "entitymeta")) {
            int rowIndex = args.getChangeSet()[0].getRowIndex();
            if (newValue == null) {
                //若主实体变更为空，则字段值改为空
                getModel().setValue("printtpl", null, rowIndex);
            } else {
                DynamicObject mainEntityDO = (DynamicObject) newValue;
                // The entity's primary key is cast to String; when it has no default template the
                // helper returns null, which clears the field as in the empty case.
                getModel().setValue("printtpl", getDefaultPrintTplFormId((String) mainEntityDO.getPkValue()), rowIndex);
            }
        }
    }

    /**
     * Blanks both fields on every existing row and keeps the rows; an empty entry runs the loop
     * zero times.
     */
    private void clearPrintTplEntry() {
        DynamicObject dataEntity = getModel().getDataEntity(true);
        DynamicObjectCollection printTplEntrys = dataEntity.getDynamicObjectCollection("print_tpl_entry");
        for (int i = 0; i < printTplEntrys.size(); i++) {
            getModel().setValue("entitymeta", null, i);
            getModel().setValue("printtpl", null, i);
        }
    }

    private QFilter getEntityMetaF7QFilter(DynamicObject bizAppDO) {
        QFilter qFilter = null;
        if (bizAppDO == null) {
            // With no business app, "1!=?" bound to 1 becomes 1!=1, which no record meets, so the
            // picker lists nothing.
            qFilter = QFilter.of("1!=?", 1);
        } else {
            qFilter = new QFilter("bizappid.id", "=", bizAppDO.getPkValue());
        }
        log.info("getEntityMetaF7QFilter return: " + qFilter);
        return qFilter;
    }

    private QFilter getPrintTplF7QFilter(DynamicObject entityMetaDO) {
        QFilter qFilter = null;
        if (entityMetaDO == null) {
            // Same no-match filter as for entities, used when the current row has no entity yet.
            qFilter = QFilter.of("1!=?", 1);
        } else {
            qFilter = QFilter.of("billformid.id=? and enable='1'", entityMetaDO.getPkValue());
            List<String> printTplFormIds = getManagePrintTplDOs((String) entityMetaDO.getPkValue());
            // Restricts the picker to the template ids from the enabled management records of this
            // entity.
            qFilter = new QFilter("id", "in", printTplFormIds);
        }
        log.info("getPrintTplF7QFilter return: " + qFilter);
        return qFilter;
    }

    /**
     * 根据实体id获取默认模板的打印id
     *
     * @param mainEntityId 主实体id
     * @return 打印模板的id
     */
    private String getDefaultPrintTplFormId(String mainEntityId) {
        if (StringUtils.isBlank(mainEntityId)) {
            return null;
        }
        // A record must belong to the entity, be enabled and be marked as default; both filters go
        // to a single cached load.
        QFilter qFilter = QFilter.of("billformid.id=? and enable='1'", mainEntityId);
        DynamicObject printTplDO = BusinessDataServiceHelper.loadSingleFromCache("bas_manageprinttpl", new QFilter[]{qFilter, QFilter.of("isdefault=?", Boolean.TRUE)});
        if (printTplDO == null) {
            return null;
        }
        return (String) printTplDO.getDynamicObject("printtplid").getPkValue();
    }

    /**
     * Collects the print template ids of the entity's enabled management records; it returns an
     * empty list for a blank id or when no record is found, and skips records with no printtplid.
     */
    private List<String> getManagePrintTplDOs(String mainEntityId) {
        List<String> printTplFormId = Lists.newArrayList();
        if (StringUtils.isBlank(mainEntityId)) {
            return printTplFormId;
        }
        QFilter qFilter = QFilter.of("billformid.id=? and enable='1'", mainEntityId);
        Map<Object, DynamicObject> managePintTplMap = BusinessDataServiceHelper.loadFromCache("bas_manageprinttpl", new QFilter[]{qFilter});
        if (managePintTplMap == null || managePintTplMap.isEmpty()) {
            return printTplFormId;
        }

        printTplFormId = managePintTplMap.values().stream().filter(entry -> entry.getDynamicObject("printtplid") != null).
                map(entity -> (String) entity.getDynamicObject("printtplid").getPkValue()).collect(Collectors.toList());

        return printTplFormId;
    }
}
