/*
 * Restricts the contract list opened from a parent bill to contracts that the parent's expense
 * entry already refers to, minus those its accountentry rows already refer to. Which expense-entry
 * field holds the contract id depends on the parent's detail type.
 */
package kd.fi.er.formplugin.publicbiz.botp.up;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.StringUtils;

/**
 * <h3>用款明细拉取合同</h3>
 * <ul>
 * <li>动态过滤合同
 * </ul>
 */
public class UpDrawContractToAccountList extends AbstractListPlugin {

    @Override
    public void setFilter(SetFilterEvent e) {
        // 父页面
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            return;
        }

        // 父页面模型
        IDataModel model = parentView.getModel();

        // 已经引用的项，用于过滤
        DynamicObjectCollection expColl = model.getEntryEntity("expenseentryentity");
        DynamicObjectCollection accColl = model.getEntryEntity("accountentry");

        // Without an expense entry no filter is added, so the list is unrestricted. When the
        // expense entry exists, accountentry is read directly, so both entries must exist
        // together.
        if (expColl != null) {
            String detailType = model.getValue("detailtype").toString();
            Set<Long> epxSelectedContractItem;
            // 费用明细
            if (StringUtils.equalsIgnoreCase(detailType, "biztype_contractestimate")) {
                epxSelectedContractItem = expColl.stream().map(r -> r.getLong("contractitem"))
                    .collect(Collectors.toSet());
            } else {
                epxSelectedContractItem = expColl.stream().map(r -> r.getLong("wbsrcbillid"))
                    .collect(Collectors.toSet());
            }
            // 选中的费用明细可用的合同用于设置过滤
            QFilter epxSelectContractItemFilter = new QFilter("id", QCP.in, epxSelectedContractItem);
            // 用款明细
            Set<Long> accSelectedContractItem =
                accColl.stream().map(r -> r.getLong("recsrcbillid")).collect(Collectors.toSet());
            // 已经选了的合同不可重复选择
            QFilter accSelectContractItemFilter = new QFilter("id", QCP.not_in, accSelectedContractItem);
            // 设置过滤
            e.addCustomQFilter(epxSelectContractItemFilter.and(accSelectContractItemFilter));

        }

    }
}
