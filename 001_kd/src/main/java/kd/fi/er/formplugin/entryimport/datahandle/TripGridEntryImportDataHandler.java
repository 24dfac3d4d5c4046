/*
 * Imports travel itinerary rows into a grid entry that sits under a parent row, handling a few
 * columns specially before falling back to the inherited cell handling. Destination and origin
 * names resolve to administrative divisions, and cost company and department numbers are checked
 * against the bill header according to the expense-bearing display parameter. The entry currency
 * may raise the header's currency flag, trip dates carry the day count along, and traveler numbers
 * become a list of user ids. Problems are appended to the shared error buffer using rowIndex + 1
 * as the row number; the one exception is an out-of-range cost department, which throws.
 */
package kd.fi.er.formplugin.entryimport.datahandle;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.opplugin.daily.web.importplugin.utils.ImportUtils;

import org.apache.commons.lang3.StringUtils;

public class TripGridEntryImportDataHandler
        extends AbstractEntryModelDataHandler {
    public TripGridEntryImportDataHandler() {
        super("entryentity");
    }

    /**
     * Does nothing; cells for this grid are handled by the overload that also takes the parent row
     * index.
     */
    public void setColumnData(Map<String, String> row, int rowIndex, String key, IDataModel model, IFormView view, StringBuilder errorInfo) {
    }

    public void setColumnData(Map<String, String> row, int rowIndex, int parentIndex, String key, IDataModel model, IFormView view, StringBuilder errorInfo) {
        // Special handling runs first. Only when it reports the column as unhandled does the
        // inherited four-argument version run, and that version is given no parent index.
        if (!specialFieldHanlder(row, rowIndex, parentIndex, key, model, view, errorInfo)) {
            return;
        }
        super.setColumnData(row, rowIndex, key, model, view, errorInfo);
    }

    // returns false when the field has been handled here, true to fall back to the default handling
    protected boolean specialFieldHanlder(Map<String, String> row, int rowIndex, int parentIndex, String key, IDataModel model, IFormView view, StringBuilder errorInfo) {
        String value = row.get(key);
        if ((StringUtils.equalsIgnoreCase(key, "trip2to.name")) || (StringUtils.equalsIgnoreCase(key, "trip2from.name"))) {

            // Origin and destination are looked up by division name. When no division matches,
            // execution falls through to return true, and the column goes to the default handling.
            DynamicObject admindivisionDym = BusinessDataServiceHelper.loadSingleFromCache("bd_admindivision", "id,name", new QFilter[]{new QFilter("name", "in", value)});
            if (admindivisionDym != null) {
                String field_id = key.replace(".name", "");
                model.setValue(field_id, admindivisionDym.getPkValue(), rowIndex, parentIndex);
                return false;
            }

        } else if (StringUtils.equalsIgnoreCase(key, "travelcostcompany.number")
                || StringUtils.equalsIgnoreCase(key, "travelcostdept.number")) {
            // A missing cost org value is skipped without any message.
            if (value == null) {
                return false;
            }
            String setField_id = key.replace(".number", "");
            // The org lookup result and the header checks are handled in costOrgColumnSet, which
            // also reports a number that matches no org.
            DynamicObject travelOrg = ImportUtils.getOrgByNumber(value);
            costOrgColumnSet(model, setField_id, travelOrg, rowIndex, parentIndex, errorInfo);
            return false;
        }
        if (StringUtils.equalsIgnoreCase(key, "entrycurrency.number")) {
            if (value == null) {
                return false;
            }
            DynamicObject currency = (DynamicObject) model.getValue("currency");
            DynamicObject travelCurrency = ImportUtils.getCurrencyIdByNumber(value);
            // A currency number that matches no currency is reported for the row, which keeps no
            // entry currency.
            if (travelCurrency == null) {
                errorInfo.append(ResManager.loadKDString("第", "TripGridEntryImportDataHandler_3", "fi-er-formplugin", new Object[0])).append(rowIndex + 1).append(ResManager.loadKDString("行没有找到相应的数据，请检查数据是否正确。", "TripGridEntryImportDataHandler_2", "fi-er-formplugin", new Object[0]));
                return false;
            }
            // If the entry currency differs from the bill currency, or the bill has none yet, the
            // header's "iscurrency" flag is set on the bill rather than on the row.
            if (currency == null || ErCommonUtils.getPk(currency).compareTo(ErCommonUtils.getPk(travelCurrency)) != 0) {
                model.setValue("iscurrency", Boolean.valueOf(true));
            }
            String fieldName = key.replace(".number", "");
            model.setValue(fieldName, travelCurrency, rowIndex, parentIndex);
            return false;
        }
        if ((StringUtils.equalsIgnoreCase(key, "trip2startdate"))
                || (StringUtils.equalsIgnoreCase(key, "trip2enddate"))) {

            // The date is written as imported text, and the spreadsheet's own caldaycount, when
            // present, is written right after it.
            model.setValue(key, value, rowIndex, parentIndex);
            Object caldaycount = row.get("caldaycount");
            if (caldaycount != null) {

                model.setValue("caldaycount", caldaycount, rowIndex, parentIndex);
            }
            return false;
        }
        // Empty traveler cells do not match here and fall through to the default handling.
        if ((StringUtils.equalsIgnoreCase(key, "trip2travelers.number")) && (value != null) && (!value.isEmpty())) {

            // Sets the header flag, then replaces the row's travelers with the ids of users whose
            // numbers appear in the comma-separated list; numbers that match no user add nothing.
            model.setValue("istravelers", Boolean.valueOf(true));
            String[] numbers = value.split("\\,");
            model.setValue("trip2travelers", BusinessDataServiceHelper
                            .loadFromCache("bos_user", new QFilter[]{new QFilter("number", "in", numbers)}).keySet().stream()
                            .map(ErCommonUtils::getPk).toArray(),
                    rowIndex, parentIndex);
            return false;
        }
        return true;
    }


    /**
     * Places a cost company or department on the trip row according to the company's
     * expense-bearing display parameter. For the department under type 2 or 3, an org outside the
     * applier's allowed range throws with the check's message. Type 1 requires both fields to
     * equal the header's costcompany and costdept, type 3 requires this only for the company, and
     * other types set the value unchecked. A mismatch adds an error and leaves the field unset.
     */
    private void costOrgColumnSet(IDataModel model, String setField_id, DynamicObject travelCostOrg, int rowIndex, int parentIndex, StringBuilder errorInfo) {
        DynamicObject company = (DynamicObject) model.getValue("company");
        String expensesAssumeShowTypes = ErCommonUtils.getEMParameter(ErCommonUtils.getPk(company), "expensesassumeshowtypes").toString();
        if (travelCostOrg != null) {
            if ((StringUtils.equalsAny(expensesAssumeShowTypes, new CharSequence[]{"2", "3"})) && (setField_id.equals("travelcostdept"))) {

                String msg = ImportUtils.checkCostDeptSelectInRange(ErCommonUtils.getPk(model.getValue("applier")), ErCommonUtils.getPk(model.getValue("company")), (Long) travelCostOrg.get("id"));
                if (!StringUtils.isEmpty(msg)) {
                    throw new KDBizException(msg);
                }
            }
            if (StringUtils.equalsIgnoreCase(expensesAssumeShowTypes, "1")) {


                // For example, under type 1 with a header costcompany whose id differs from the
                // imported org's, neither equality branch matches and the company mismatch message
                // is added.
                if ((StringUtils.equalsIgnoreCase(setField_id, "travelcostcompany")) && (compareImportDataWithModelData(travelCostOrg, model, "costcompany", -1, -1))) {
                    model.setValue(setField_id, travelCostOrg, rowIndex, parentIndex);


                } else if ((StringUtils.equalsIgnoreCase(setField_id, "travelcostdept")) && (compareImportDataWithModelData(travelCostOrg, model, "costdept", -1, -1))) {
                    model.setValue(setField_id, travelCostOrg, rowIndex, parentIndex);


                } else if (StringUtils.equalsIgnoreCase(setField_id, "travelcostcompany")) {

                    errorInfo.append(ResManager.loadKDString("第", "TripGridEntryImportDataHandler_3", "fi-er-formplugin", new Object[0])).append(rowIndex + 1).append(ResManager.loadKDString("行数据不符合条件：导入的费用承担公司与单头费用承担公司不一致。", "TripGridEntryImportDataHandler_1", "fi-er-formplugin", new Object[0]));


                } else {

                    errorInfo.append(ResManager.loadKDString("第", "TripGridEntryImportDataHandler_3", "fi-er-formplugin", new Object[0])).append(rowIndex + 1).append(ResManager.loadKDString("行数据不符合条件：导入的费用承担部门与单头费用承担部门不一致。", "TripGridEntryImportDataHandler_0", "fi-er-formplugin", new Object[0]));
                }


            } else if (StringUtils.equalsIgnoreCase(expensesAssumeShowTypes, "3")) {
                if ((StringUtils.equalsIgnoreCase(setField_id, "travelcostcompany")) && (compareImportDataWithModelData(travelCostOrg, model, "costcompany", -1, -1))) {
                    model.setValue(setField_id, travelCostOrg, rowIndex, parentIndex);


                } else if (StringUtils.equalsIgnoreCase(setField_id, "travelcostdept")) {


                    // Under type 3 the department is taken without comparing it with the header.
                    model.setValue(setField_id, travelCostOrg, rowIndex, parentIndex);


                } else {


                    errorInfo.append(ResManager.loadKDString("第", "TripGridEntryImportDataHandler_3", "fi-er-formplugin", new Object[0])).append(rowIndex + 1).append(ResManager.loadKDString("行数据不符合条件：导入的费用承担公司与单头费用承担公司不一致。", "TripGridEntryImportDataHandler_1", "fi-er-formplugin", new Object[0]));
                }


            } else {
                // Any other parameter value, including 2 once its range check has passed, sets the
                // org directly.
                model.setValue(setField_id, travelCostOrg, rowIndex, parentIndex);
            }
        } else {

            // No org was found for the imported number.
            errorInfo.append(ResManager.loadKDString("第", "TripGridEntryImportDataHandler_3", "fi-er-formplugin", new Object[0])).append(rowIndex + 1).append(ResManager.loadKDString("行没有找到相应的数据，请检查数据是否正确。", "TripGridEntryImportDataHandler_2", "fi-er-formplugin", new Object[0]));
        }
    }

    /**
     * Tells whether object has the same primary key as the model's value of entity_id. An index of
     * -1 reads the header field, a parentIndex of -1 reads that entry row, and otherwise the
     * sub-entry row under parentIndex is read; this class always passes -1, -1. A null object or a
     * null modelPk gives false.
     */
    private boolean compareImportDataWithModelData(DynamicObject object, IDataModel model, String entity_id, int index, int parentIndex) {
        if (object == null) {
            return false;
        }
        Long importPk = ErCommonUtils.getPk(object);
        DynamicObject modelValue = null;
        if (index == -1) {

            modelValue = (DynamicObject) model.getValue(entity_id);
        } else if (parentIndex == -1) {

            modelValue = (DynamicObject) model.getValue(entity_id, index);
        } else {

            modelValue = (DynamicObject) model.getValue(entity_id, index, parentIndex);
        }
        Long modelPk = ErCommonUtils.getPk(modelValue);
        return (modelPk != null) && (importPk.compareTo(modelPk) == 0);
    }
}
