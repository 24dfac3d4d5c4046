/*
 * Implements the draw service on the platform's push conversion, writing into the data model and
 * view given at construction. getValidBills lists queryable source rows as JSON, leaving out pairs
 * already on the bill. draw pushes the selected rows through a rule and returns the cached target
 * packages, tagging their loan rows with the source type. paint and paintWriteOffMoney append
 * entry rows from such packages into the model and refresh the view.
 */
package kd.fi.er.formplugin.botp.up.service;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

/**
 * 标准抽单服务：按转换规则（字段映射及规则插件）把源单转成当前单据：申请单的费用明细抽成核销申请分录（writeoffapply），
 * 借款类单据（借款单、出差申请单）抽成核销借款分录（差旅报销单为 clearloanentry，其余单据为 writeoffmoney）
 */
public class BotpDrawServiceStdImpl implements IBotpDrawService {

    /**
     * Entry keys read from the converted packages and appended to the model.
     */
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
        // The filters are applied by the query; pairs already on the bill are excluded afterwards,
        // in memory.
        DynamicObjectCollection rows = QueryServiceHelper.query(arg.getEntityName(), arg.getSelectFields(),
                arg.getFilters());
        List<Map<String, Object>> validRows = new ArrayList<>(rows.size());
        for (DynamicObject row : rows) {
            // Example: existPks {100 -> [7]} drops the row with billid 100 and entryid 7 but keeps
            // billid 100 with entryid 8.
            List<Long> existEntryIds = existPks.get(row.getLong("billid"));
            if (existEntryIds != null && existEntryIds.contains(row.getLong("entryid"))) {
                continue;
            }
            // Each kept row becomes a map of its field values for JSON serialization.
            validRows.add(new LinkedHashMap<>(row.values()));
        }
        return JSON.toJSONString(validRows);
    }

    @Override
    public List<DynamicObject> draw(Map.Entry<String, ListSelectedRowCollection> bill) {
        return draw(bill, null);
    }

    /**
     * The selected source bills converted to the current bill's type by the conversion rule (the first rule between
     * the two where no id is given), one data package per source bill; the loan rows name their source bill type.
     */
    @Override
    public List<DynamicObject> draw(Map.Entry<String, ListSelectedRowCollection> bill, String ruleId) {
        PushArgs pushArgs = new PushArgs();
        pushArgs.setSourceEntityNumber(bill.getKey());
        // The target is whatever entity the bound model holds, so one service serves each
        // reimbursement bill type.
        pushArgs.setTargetEntityNumber(model.getDataEntityType().getName());
        pushArgs.setRuleId(ruleId);
        pushArgs.setSelectedRows(bill.getValue());
        ConvertOperationResult convertResult = ConvertServiceHelper.push(pushArgs);
        // One package per cached page id, in the order the push result lists them.
        List<DynamicObject> result = new ArrayList<>(convertResult.getCachePageIds().size());
        for (String pageId : convertResult.getCachePageIds()) {
            DynamicObject target = ConvertServiceHelper.getCachedTarget(pageId);
            // Both loan entry keys are tried; a key the package lacks gives no collection and is
            // skipped.
            for (String entryName : Arrays.asList(WRITE_OFF_MONEY, CLEAR_LOAN)) {
                Object rows = target.values().get(entryName);
                if (rows instanceof DynamicObjectCollection) {
                    ((DynamicObjectCollection) rows).forEach(row -> row.set("srcbilltype", bill.getKey()));
                }
            }
            result.add(target);
        }
        return result;
    }

    @Override
    public void paint(List<DynamicObject> dataEntitys) {
        for (DynamicObject dataEntity : dataEntitys) {
            // Every collection-valued property is treated as an entry and appended, not only the
            // write-off entries.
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
            // Unlike paint, only these three entries are copied; any other entry in the package is
            // ignored.
            for (String entryName : Arrays.asList(WRITE_OFF_APPLY, WRITE_OFF_MONEY, CLEAR_LOAN)) {
                Object rows = dataEntity.values().get(entryName);
                if (rows instanceof DynamicObjectCollection) {
                    appendRows(entryName, (DynamicObjectCollection) rows);
                }
            }
        }
    }

    /**
     * The rows appended to the entry, each with the values of the entry's own fields (a drawn row may carry others).
     */
    private void appendRows(String entryName, DynamicObjectCollection rows) {
        for (DynamicObject row : rows) {
            // A new model row for each drawn row; its index addresses the setValue calls below.
            int index = model.createNewEntryRow(entryName);
            for (Map.Entry<String, Object> field : row.values().entrySet()) {
                IDataEntityProperty property = model.getProperty(field.getKey());
                // Only fields whose model property belongs to this entry are copied, so header
                // fields, other entries' fields and nested collections are skipped; for example,
                // srcbilltype is copied only if the entry defines it.
                if (property != null && property.getParent() != null && entryName.equals(property.getParent().getName())
                        && !(field.getValue() instanceof DynamicObjectCollection)) {
                    model.setValue(field.getKey(), field.getValue(), index);
                }
            }
        }
        // The view is refreshed once per entry, after all its rows are filled.
        view.updateView(entryName);
    }
}
