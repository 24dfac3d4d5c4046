/*
 * Narrows a base-data picker's list to records whose attribute matches the attribute of another
 * base-data value on the same entry row or on the bill header. The constructor fixes which entry
 * and which field are read. beforeF7Select then reads that field's value on each opening and
 * appends an equality filter on attribute to the list's filters.
 */
package kd.fi.er.formplugin.web.tripstandard;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.StringUtils;

public class BeforeMulSeatgradeF7SelectListener implements BeforeF7SelectListener {

    //单据体标识，为空时取单据头
    private String entryEntityName;
    //基础资料字段标识
    private String propertyName;

    public BeforeMulSeatgradeF7SelectListener(String entryEntityName, String propertyName) {
        this.entryEntityName = entryEntityName;
        this.propertyName = propertyName;
    }

    /**
     * With both fields left null, beforeF7Select reads the header and then returns before adding
     * any filter.
     */
    @Deprecated
    public BeforeMulSeatgradeF7SelectListener() {
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        FormShowParameter userShow = beforeF7SelectEvent.getFormShowParameter();
        BasedataEdit source = (BasedataEdit) beforeF7SelectEvent.getSource();
        IDataModel model = source.getModel();
        int row = beforeF7SelectEvent.getRow();
        DynamicObject entryEntity;
        // An empty entry name means the field is read from the header entity; otherwise the
        // event's row index picks the entry row.
        if (StringUtils.isEmpty(entryEntityName)) {
            entryEntity = model.getDataEntity(true);
        } else {
            entryEntity = model.getEntryRowEntity(entryEntityName, row);
        }
        // With no field name there is nothing to compare against, so the list opens unfiltered.
        if (StringUtils.isEmpty(propertyName)) {
            return;
        }
        DynamicObject tripItemDO = entryEntity.getDynamicObject(propertyName);
        // A null value gives an empty attribute, and an empty attribute adds no filter, so the
        // full list is shown.
        String attribute = tripItemDO == null ? "" : tripItemDO.getString("attribute");
        if (StringUtils.isNotEmpty(attribute)) {
            // The filter is appended to the list's existing filters, and the show parameter is
            // cast on the assumption that the picker opens as a list.
            QFilter bdFilter = new QFilter("attribute", "=", attribute);
            ((ListShowParameter) userShow).getListFilterParameter().getQFilters().add(bdFilter);
        }
    }
}
