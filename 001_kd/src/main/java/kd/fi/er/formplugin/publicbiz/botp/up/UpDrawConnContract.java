/*
 * Shows a contract list opened from a parent bill and links the chosen contracts to it. When the
 * parent is a contract bill, setFilter narrows the list to application-type contracts in status E
 * or F whose applier or project owner is the parent's applier. After the list binds, rows whose
 * bill number already appears in the parent's contractrelation entry are preselected. Clicking OK
 * empties that entry in the parent.
 */
package kd.fi.er.formplugin.publicbiz.botp.up;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.utils.ErEntityTypeUtils;

/**
 * <h3>拉取关联的合同</h3>
 * <ul>
 * <li>动态过滤合同
 * </ul>
 */
public class UpDrawConnContract extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

        // 父页面
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }

        // 父页面单据标识
        String formId = parentView.getEntityId();

        // Always-true base condition, so the and() calls below have something to join to, and a
        // parent that is not a contract bill gets no extra restriction.
        QFilter filter = new QFilter("1", QCP.equals, 1);
        if (ErEntityTypeUtils.isContractBill(formId)) {
            IDataModel pModel = parentView.getModel();

            // 按单据状态过滤合同
            Set<String> status = new HashSet<>(2);
            status.add("E");
            status.add("F");
            filter.and("billstatus", QCP.in, status);

            // 类型：申请单
            filter.and("detailtype", QCP.equals, "biztype_applybill");

            // 项目负责人或者申请人为父页面的申请人
            DynamicObject applier = (DynamicObject) pModel.getValue("applier");
            // The parent's applier must be filled, because its primary key is read here directly.
            // Either field matching lets a contract through: applier 100 matches a contract whose
            // project owners include 100 even when someone else applied.
            QFilter userF = new QFilter("projectower.FBASEDATAID_id", QCP.in, applier.getPkValue());
            userF.or("applier", QCP.equals, applier.getPkValue());
            filter.and(userF);
        }

        e.addCustomQFilter(filter);
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);

        getView().getParentView();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("btnok");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Only the bill list's binding is handled; any other source passes straight through.
        if (e.getSource() instanceof BillList) {
            IFormView pView = this.getView().getParentView();
            List<Integer> selectIndex = new ArrayList<>();

            DynamicObjectCollection existConn = pView.getModel().getEntryEntity("contractrelation");
            ListSelectedRowCollection allRows = this.getCurrentListAllRowCollection();
            // With no parent entry or no list rows there is nothing to preselect.
            if (existConn == null || allRows == null) {
                return;
            }

            // 已经引用的项，编号
            List<String> existNos = existConn.stream().map(conn -> (String) conn.get("basedatabillno"))
                .collect(Collectors.toList());

            for (ListSelectedRow row : allRows) {
                // The row key is passed to selectRows as the index. For example, existNos
                // ["HT-01"] with rows key 0 "HT-01" and key 1 "HT-02" gives selectRows([0]).
                int index = row.getRowKey();
                String billNo = row.getBillNo();

                if (existNos.contains(billNo)) {
                    selectIndex.add(index);
                }

            }

            BillList bill = (BillList)e.getSource();
            int[] indexes = selectIndex.stream().mapToInt(Integer::valueOf).toArray();
            bill.selectRows(indexes);

        }
    }

    @Override
    public void beforeClick(BeforeClickEvent evt) {
        super.beforeClick(evt);

        Control control = (Control)evt.getSource();
        String key = control.getKey();

        // OK removes every existing row of the parent's contractrelation entry, including rows for
        // contracts that stayed preselected, before the click proceeds.
        if (key.equals("btnok")) {
            IFormView pView = this.getView().getParentView();
            pView.getModel().deleteEntryData("contractrelation");

        }
    }

}
