/*
 * A modal picker that lists cas_recbill receipt bills a repayment bill can be linked to.
 * afterCreateNewData reads repaymentbillId and selType from the show parameters and loads
 * candidates. It drops any candidate already linked to a repayment bill of the same applier. In
 * "list" mode it first adds rows for the receipts linked to this repayment and stores their
 * indexes in rowIndex; afterBindData runs later and selects those rows. OK returns the selected
 * rows to the parent and closes the form.
 */
package kd.fi.er.formplugin.botp.up;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.utils.RepaymentAssociateUtil;

/**
 * 还款单关联收款单
 */
public class ErReapymentSelectBillPlugin extends AbstractFormPlugin {

    private static final String BTN_OK = "btn_ok";
    private static final String BTN_CANCEL = "btn_cancel";
    private static final String ENTRY_NAME = "entryentity";

    private static final String STATUS_EDIT = "edit";
    private static final String STATUS_LIST = "list";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_OK, BTN_CANCEL);
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case BTN_OK:
                EntryGrid entryGrid = this.getView().getControl(ENTRY_NAME);
                int[] rowIndexs = entryGrid.getSelectRows();
                if (rowIndexs != null) {
                    this.getView().returnDataToParent(getSelectData(rowIndexs));
                }
                this.getView().close();
                break;
            case BTN_CANCEL:
                this.getView().close();
                break;
            default:
                break;
        }
    }

    /**
     * Maps the selected grid indexes to entry row objects in selection order and returns them as a
     * list.
     */
    private Object getSelectData(int[] rowIndexs) {
        List<Object> recBillInfos = Lists.newArrayListWithExpectedSize(2);
        DynamicObjectCollection collection = this.getModel().getDataEntity(true).getDynamicObjectCollection(ENTRY_NAME);
        for (int row : rowIndexs) {
            recBillInfos.add(collection.get(row));
        }
        return recBillInfos;

    }

    /**
     * Set in afterCreateNewData and read in afterBindData, so it depends on that event order. It
     * stays null when nothing is preselected.
     */
    private int[] rowIndex = null;

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        IDataModel model = this.getModel();

        // 选择模式
        String selType = (String) this.getView().getFormShowParameter().getCustomParam("selType");

        // 还款单ID
        Object srcBillId = this.getView().getFormShowParameter().getCustomParam("repaymentbillId");
        // A Long zero means there is no repayment bill, and the grid is left empty.
        if (!srcBillId.equals(0L)) {
            // 还款单信息
            DynamicObject repaymentBill = BusinessDataServiceHelper.loadSingle(srcBillId,
                    "er_repaymentbill", "applier.name,payeraccount,buildrelationway");
            if (repaymentBill != null) {
                // 可关联收款单
                List<Map<String, Object>> recBills = this.getCanAssociateBills(repaymentBill);
                // 找到所有【还款单-收款单】关系
                Map<Long, List<Long>> repay_rec_relation = this.getNotValidBill(repaymentBill);
                // 过滤掉已被还款单选过的收款单
                this.filterData(repaymentBill.getPkValue(), recBills, repay_rec_relation);
                // 如果是查看模式
                if (STATUS_LIST.equals(selType)) {
                    // These rows are created before the candidate rows, and their indexes are kept
                    // for preselection.
                    List<Map<String, Object>> curSelectedRows = this.getCurSelectRows(repaymentBill, repay_rec_relation);
                    if (curSelectedRows.size() > 0) {
                        int[] rowIndexs = model.batchCreateNewEntryRow(ENTRY_NAME, curSelectedRows.size());
                        Iterator<Map<String, Object>> iterator = curSelectedRows.iterator();
                        // There are as many new rows as maps, so each row takes one map, whose
                        // keys are the field names to set.
                        for (int rowIndex : rowIndexs) {
                            Map<String, Object> row = iterator.next();
                            for (Map.Entry<String, Object> entry : row.entrySet()) {
                                model.setValue(entry.getKey(), entry.getValue(), rowIndex);
                            }
                        }
                        this.rowIndex = rowIndexs;
                    }
                }
                // Candidate rows are appended after any preselected rows.
                if (recBills != null && recBills.size() > 0) {
                    int[] rowIndexs = model.batchCreateNewEntryRow(ENTRY_NAME, recBills.size());
                    Iterator<Map<String, Object>> iterator = recBills.iterator();
                    for (int rowIndex : rowIndexs) {
                        Map<String, Object> row = iterator.next();
                        for (Map.Entry<String, Object> entry : row.entrySet()) {
                            model.setValue(entry.getKey(), entry.getValue(), rowIndex);
                        }
                    }
                }
            }
        }
    }

    /**
     * 找到当前还款单关联的收款单信息
     */
    private List<Map<String, Object>> getCurSelectRows(DynamicObject repaymentBill, Map<Long, List<Long>> repay_rec_relation) {
        // Looks up this bill's linked receipt ids in the relation map, loads those receipt fields
        // and converts them to row maps. An empty list gives no rows.
        List<Long> curSelectRows = repay_rec_relation.get(repaymentBill.getPkValue());
        if (curSelectRows.size() > 0) {
            QFilter idFilter = new QFilter("id", "in", curSelectRows);
            DynamicObject[] recbills = BusinessDataServiceHelper.load("cas_recbill", "billno,bizdate,receivingtype,payeebank,accountbank,currency,exchangerate,actrecamt,localamt,approveamount"
                    , new QFilter[] {idFilter});
            return RepaymentAssociateUtil.convertResult(recbills);
        } else {
            return new ArrayList<>(0);
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        int[] rowIndexs = rowIndex;
        if (rowIndexs != null && rowIndexs.length > 0) {
            EntryGrid entryGrid = this.getControl(ENTRY_NAME);
            // The selection is set both on the server-side grid and on the client through the
            // proxy method call.
            entryGrid.selectRows(rowIndexs, -1);
            IClientViewProxy clientViewProxy = getView().getService(IClientViewProxy.class);
            clientViewProxy.invokeControlMethod(ENTRY_NAME, "selectRows", new Object[]{rowIndexs});
        }
    }

    /**
     * 过滤掉已被关联过的收款单
     */
    private void filterData(Object repaymentBillPk, List<Map<String, Object>> recBills, Map<Long, List<Long>> repay_rec_relation) {
        // Flattens all linked receipt ids and removes candidates whose "id" is among them. For
        // example, relation {10:[100,101], 11:[102]} with candidate ids 100 and 103 keeps only
        // 103.
        List<Long> allRecBillPks = Lists.newArrayList();
        repay_rec_relation.entrySet().stream().map(v -> v.getValue()).forEach(v -> allRecBillPks.addAll(v));
        Iterator<Map<String, Object>> iterator = recBills.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> next = iterator.next();
            if (allRecBillPks.contains(next.get("id"))) {
                iterator.remove();
            }
        }
    }

    /**
     * 找到与当前还款单同一申请人的所有还款单
     * @param repaymentBill 当前还款单
     * @return 返回这些还款单及其关联的收款单
     */
    private Map<Long, List<Long>> getNotValidBill(DynamicObject repaymentBill) {
        QFilter applierFilter = new QFilter("applier", "=", repaymentBill.get("applier.id"));
        // The query returns one row per repayment and recentry pair, so groupingBy gathers each
        // repayment's receipt ids into one list.
        DynamicObjectCollection repaymentbills = QueryServiceHelper.query("er_repaymentbill", "id,recentry.recbillid", new QFilter[]{applierFilter});
        return repaymentbills.stream().collect(
                Collectors.groupingBy(v -> v.getLong("id"), Collectors.mapping(v -> v.getLong("recentry.recbillid"), Collectors.toList())));
    }

    /**
     * 找到所有可关联收款单
     * @param repaymentBill 当前还款单
     * @return 返回所有可关联收款单
     */
    private List<Map<String, Object>> getCanAssociateBills(DynamicObject repaymentBill) {
        // The candidate list is built by RepaymentAssociateUtil from the loaded repayment bill,
        // then converted to row maps.
        DynamicObject[] recBills = RepaymentAssociateUtil.getCanAssociateBills(repaymentBill);
        return RepaymentAssociateUtil.convertResult(recBills);
    }
}
