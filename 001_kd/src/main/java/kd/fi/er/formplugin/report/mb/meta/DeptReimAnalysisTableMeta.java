/*
 * Defines, for each reimbursement bill type, the ordered report fields of its analysis table and
 * builds a TableDO from them. DAILYREIM and PUBREIM share one 11-field list. TRIPREIM has 12
 * fields, using trip variants of the organization, amount, expense-item, project and
 * encashed-amount fields and adding a trip expense-item field. TRIPREIM_GRID matches TRIPREIM
 * except that it uses grid variants for the organization and expense-item fields.
 * DeptReimDetailListPlugin finds its column indexes by field alias in the TableDO built here.
 */
package kd.fi.er.formplugin.report.mb.meta;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.fi.er.business.reportmb.core.FieldDO;
import kd.fi.er.business.reportmb.core.TableDO;

/**
 * 部门费用报销分析表单
 */
public class DeptReimAnalysisTableMeta {
    /** 费用报销分析单据类型*/
    private static Map<BILLTYPE, List<FieldDO>> metaMap = Maps.newHashMapWithExpectedSize(3);
    static{
        List<FieldDO> expFields = Lists.newArrayListWithExpectedSize(16);
        List<FieldDO> traFields = Lists.newArrayListWithExpectedSize(16);
        List<FieldDO> tra_Grid_Fields = Lists.newArrayListWithExpectedSize(16);

        // The order of these additions is the order of the fields in the TableDO.
        expFields.add(FieldDO.dateField);
        expFields.add(FieldDO.applierField);
        expFields.add(FieldDO.orgField);
        expFields.add(FieldDO.billnoField);
        expFields.add(FieldDO.billStatusField);
        expFields.add(FieldDO.amountField);
        expFields.add(FieldDO.expenseitemField);
        expFields.add(FieldDO.projectField);
        expFields.add(FieldDO.encashedAmtField);
        expFields.add(FieldDO.descriptionField);
        expFields.add(FieldDO.currencyField);

        // Only the trip lists include trip_tripexpenseitemField, so they have 12 fields against 11
        // for the other list.
        traFields.add(FieldDO.dateField);
        traFields.add(FieldDO.applierField);
        traFields.add(FieldDO.trip_orgField);
        traFields.add(FieldDO.billnoField);
        traFields.add(FieldDO.billStatusField);
        traFields.add(FieldDO.trip_AmountField);
        traFields.add(FieldDO.trip_tripexpenseitemField);
        traFields.add(FieldDO.trip_expenseitemField);
        traFields.add(FieldDO.trip_projectField);
        traFields.add(FieldDO.trip_encashedAmtField);
        traFields.add(FieldDO.descriptionField);
        traFields.add(FieldDO.currencyField);

        // This list differs from traFields only in its grid organization field and grid
        // expense-item field.
        tra_Grid_Fields.add(FieldDO.dateField);
        tra_Grid_Fields.add(FieldDO.applierField);
        tra_Grid_Fields.add(FieldDO.trip_orgField_grid);
        tra_Grid_Fields.add(FieldDO.billnoField);
        tra_Grid_Fields.add(FieldDO.billStatusField);
        tra_Grid_Fields.add(FieldDO.trip_AmountField);
        tra_Grid_Fields.add(FieldDO.trip_tripexpenseitemField);
        tra_Grid_Fields.add(FieldDO.trip_expenseitemField_grid);
        tra_Grid_Fields.add(FieldDO.trip_projectField);
        tra_Grid_Fields.add(FieldDO.trip_encashedAmtField);
        tra_Grid_Fields.add(FieldDO.descriptionField);
        tra_Grid_Fields.add(FieldDO.currencyField);

        // DAILYREIM and PUBREIM share one list instance, so changing it affects both bill types.
        metaMap.put(BILLTYPE.DAILYREIM,expFields);
        metaMap.put(BILLTYPE.PUBREIM,expFields);
        metaMap.put(BILLTYPE.TRIPREIM,traFields);
        metaMap.put(BILLTYPE.TRIPREIM_GRID,tra_Grid_Fields);
    }

    public enum BILLTYPE{
        DAILYREIM, TRIPREIM, TRIPREIM_GRID,PUBREIM
    }

    /**
     * The result depends only on the static map and the arguments, so each call builds a new
     * TableDO over the shared field list.
     */
    public static TableDO createTableDO(BILLTYPE billtype,String entityId) {
        List<FieldDO> fields = metaMap.get(billtype);
        return new TableDO(fields, entityId, billtype.name());
    }
}
