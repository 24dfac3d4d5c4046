/*
 * Maps each loan bill type to an ordered list of report fields and builds a TableDO from that
 * list. DAILYLOAN and PREPAYBILL share one list that uses the balance amount field. TRIPLOAN uses
 * the trip balance amount field instead. createTableDO passes the caller's entityId through
 * unchanged and tags the table with the enum name.
 */
package kd.fi.er.formplugin.report.mb.meta;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.fi.er.business.reportmb.core.FieldDO;
import kd.fi.er.business.reportmb.core.TableDO;

/**
 * 部门费用借款分析表单
 */
public class DeptLoanAnalysisTableMeta {
    /** 借款报销分析单据类型*/
    private static Map<BILLTYPE, List<FieldDO>> metaMap = Maps.newHashMapWithExpectedSize(3);
    static{
        // The capacity of 16 is only a sizing hint, since each list receives five fields.
        List<FieldDO> expFields = Lists.newArrayListWithExpectedSize(16);
        List<FieldDO> traFields = Lists.newArrayListWithExpectedSize(16);

        expFields.add(FieldDO.dateField);
        expFields.add(FieldDO.applierField);
        expFields.add(FieldDO.billnoField);
        expFields.add(FieldDO.entry_balanceAmtField);
        expFields.add(FieldDO.repayDateField);

        traFields.add(FieldDO.dateField);
        traFields.add(FieldDO.applierField);
        traFields.add(FieldDO.billnoField);
        traFields.add(FieldDO.trip_entry_balanceAmtField);
        traFields.add(FieldDO.repayDateField);

        // Both keys point to the same list instance, so changing it would change both tables.
        metaMap.put(BILLTYPE.DAILYLOAN,expFields);
        metaMap.put(BILLTYPE.PREPAYBILL,expFields);
        metaMap.put(BILLTYPE.TRIPLOAN,traFields);
    }

    public enum BILLTYPE{
        DAILYLOAN, PREPAYBILL, TRIPLOAN
    }

    /**
     * A null billtype fails at billtype.name(), because the lookup itself returns null.
     */
    public static TableDO createTableDO(BILLTYPE billtype,String entityId) {
        List<FieldDO> fields = metaMap.get(billtype);
        return new TableDO(fields, entityId, billtype.name());
    }
}
