package kd.fi.er.formplugin.botp.up.service;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.utils.ErEntityTypeUtils;

/**
 * 标准抽单服务：申请单的费用明细抽成核销申请分录（writeoffapply），借款类单据（借款单、出差申请单、预付单）
 * 抽成核销借款分录（差旅报销单为 clearloanentry，其余单据为 writeoffmoney）
 */
public class BotpDrawServiceStdImpl implements IBotpDrawService {

    private static final String APPLY_BILL = "er_dailyapplybill";
    private static final String WRITE_OFF_APPLY = "writeoffapply";
    private static final String WRITE_OFF_MONEY = "writeoffmoney";
    private static final String CLEAR_LOAN = "clearloanentry";

    private final IDataModel model;
    private final IFormView view;

    public BotpDrawServiceStdImpl(IDataModel model, IFormView view) {
        this.model = model;
        this.view = view;
    }

    /**
     * The query must name the source bill id "billid" and the source entry id "entryid"; rows whose pair is
     * already on the bill are left out.
     */
    @Override
    public String getValidBills(Map<Long, List<Long>> existPks, ValidBillArg arg) {
        DynamicObjectCollection rows = QueryServiceHelper.query(arg.getEntityName(), arg.getSelectFields(),
                arg.getFilters());
        List<Map<String, Object>> validRows = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            List<Long> existEntryIds = existPks.get(row.getLong("billid"));
            if (existEntryIds != null && existEntryIds.contains(row.getLong("entryid"))) {
                continue;
            }
            validRows.add(new LinkedHashMap<>(row.values()));
        }
        return JSON.toJSONString(validRows);
    }

    @Override
    public List<DynamicObject> draw(Map.Entry<String, ListSelectedRowCollection> bill) {
        String entityName = bill.getKey();
        // 按源单归集选中的分录行，未选分录的行表示整单
        Map<Object, List<Object>> entryIdsOfBill = new LinkedHashMap<>();
        for (ListSelectedRow row : bill.getValue()) {
            List<Object> entryIds = entryIdsOfBill.computeIfAbsent(row.getPrimaryKeyValue(), k -> new ArrayList<>());
            if (row.getEntryPrimaryKeyValue() != null) {
                entryIds.add(row.getEntryPrimaryKeyValue());
            }
        }
        List<DynamicObject> result = new ArrayList<>(entryIdsOfBill.size());
        for (Map.Entry<Object, List<Object>> sourceBill : entryIdsOfBill.entrySet()) {
            DynamicObject source = BusinessDataServiceHelper.loadSingle(sourceBill.getKey(), entityName);
            if (source == null) {
                continue;
            }
            DynamicObject target = new DynamicObject(model.getDataEntityType());
            List<DynamicObject> sourceRows = findEntryRows(source, sourceBill.getValue());
            if (APPLY_BILL.equals(entityName)) {
                for (DynamicObject sourceRow : sourceRows) {
                    addWriteOffApplyRow(target, source, sourceRow);
                }
            } else if (sourceRows.isEmpty()) {
                addLoanRow(target, entityName, source, source);
            } else {
                for (DynamicObject sourceRow : sourceRows) {
                    addLoanRow(target, entityName, source, sourceRow);
                }
            }
            result.add(target);
        }
        return result;
    }

    /**
     * The rows of any entry of the bill whose ids are given.
     */
    private static List<DynamicObject> findEntryRows(DynamicObject bill, List<Object> entryIds) {
        List<DynamicObject> rows = new ArrayList<>();
        for (Object value : bill.values().values()) {
            if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (entryIds.contains(row.getPkValue())) {
                        rows.add(row);
                    }
                }
            }
        }
        return rows;
    }

    private static void addWriteOffApplyRow(DynamicObject target, DynamicObject source, DynamicObject sourceRow) {
        DynamicObject row = target.getDynamicObjectCollection(WRITE_OFF_APPLY).addNew();
        row.set("sourceapplybillid", String.valueOf(source.getPkValue()));
        row.set("sourceapplyentryid", sourceRow.getPkValue());
        row.set("applybillno", source.getString("billno"));
        row.set("expenseitem", sourceRow.get("expenseitem"));
        row.set("applycurrency", sourceRow.get("entrycurrency"));
        row.set("applyexchangerate", sourceRow.get("exchangerate"));
        row.set("applyamount", sourceRow.get("orgiexpebalanceamount"));
        row.set("orgiexpebalanceamount", sourceRow.get("orgiexpebalanceamount"));
        row.set("expebalanceamount", sourceRow.get("expebalanceamount"));
    }

    /**
     * One loan row to write off: the source row's balance ("balanceamount", the bill's where the row has none).
     */
    private void addLoanRow(DynamicObject target, String entityName, DynamicObject source, DynamicObject sourceRow) {
        Object balance = sourceRow.containsProperty("balanceamount") ? sourceRow.get("balanceamount")
                : source.get("balanceamount");
        if (ErEntityTypeUtils.isTripReimburseBill(model.getDataEntityType().getName())) {
            DynamicObject row = target.getDynamicObjectCollection(CLEAR_LOAN).addNew();
            row.set("loanbillid", source.getPkValue());
            row.set("reqaccountentryid", sourceRow.getPkValue());
            row.set("loanbillno", source.getString("billno"));
            row.set("srcbilltype", entityName);
            row.set("loanoribalanceamount", balance);
        } else {
            DynamicObject row = target.getDynamicObjectCollection(WRITE_OFF_MONEY).addNew();
            row.set("sourcebillid", String.valueOf(source.getPkValue()));
            row.set("sourceentryid", sourceRow.getPkValue());
            row.set("loanbillnov1", source.getString("billno"));
            row.set("srcbilltype", entityName);
            row.set("loanamount", balance);
        }
    }

    @Override
    public void paint(List<DynamicObject> dataEntitys) {
        for (DynamicObject dataEntity : dataEntitys) {
            for (Map.Entry<String, Object> value : dataEntity.values().entrySet()) {
                if (value.getValue() instanceof DynamicObjectCollection) {
                    appendRows(value.getKey(), (DynamicObjectCollection) value.getValue());
                }
            }
        }
    }

    @Override
    public void paintWriteOffMoney(List<DynamicObject> dataEntitys) {
        for (DynamicObject dataEntity : dataEntitys) {
            for (String entryName : Arrays.asList(WRITE_OFF_APPLY, WRITE_OFF_MONEY, CLEAR_LOAN)) {
                Object rows = dataEntity.values().get(entryName);
                if (rows instanceof DynamicObjectCollection) {
                    appendRows(entryName, (DynamicObjectCollection) rows);
                }
            }
        }
    }

    private void appendRows(String entryName, DynamicObjectCollection rows) {
        for (DynamicObject row : rows) {
            int index = model.createNewEntryRow(entryName);
            for (Map.Entry<String, Object> field : row.values().entrySet()) {
                if (!(field.getValue() instanceof DynamicObjectCollection)) {
                    model.setValue(field.getKey(), field.getValue(), index);
                }
            }
        }
        view.updateView(entryName);
    }
}
