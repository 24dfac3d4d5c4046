/*
 * Extends the common receive-entry handling. After the inherited handling, a change of payertype
 * to a different value blanks each payee-related field that exists on the model. It clears the
 * changed row when payertype sits on an entry, and the header otherwise. getPayerType reads
 * payertype from the current row of the receive entry.
 */
package kd.fi.er.formplugin.daily.web;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

import org.apache.commons.lang3.StringUtils;

/**
 * 对公报销单的收款信息: besides the common receive handling, switching the payer type (供应商、客户、
 * 个人收款人、其他) clears the payee picked under the old type, with its name and account.
 */
public abstract class AbstractPublicRBSReceivePlugin extends AbstractReceiveEntryPlugin {

    /** 收款信息分录 */
    protected static final String ACCOUNT_ENTRY = "accountentry";

    /** 随收款人类型清空的字段 */
    private static final String[] PAYEE_FIELDS = {"payer", "supplier", "customer", "payername", "payeraccount",
            "payeraccount01", "payeraccount02", "payerbank", "payeraccountname"};

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // The inherited handling runs first, so the clearing below happens after anything it sets.
        super.propertyChanged(e);
        if (!StringUtils.equals(e.getProperty().getName(), "payertype")) {
            return;
        }
        ChangeData changeData = e.getChangeSet()[0];
        // Picking the same type again leaves the payee untouched, and StringUtils.equals treats
        // two nulls as equal.
        if (StringUtils.equals((String) changeData.getOldValue(), (String) changeData.getNewValue())) {
            return;
        }
        IDataModel model = this.getModel();
        // An EntryType parent means payertype is an entry field, so the row index from the change
        // data picks the row to clear.
        boolean onEntry = e.getProperty().getParent() instanceof EntryType;
        for (String field : PAYEE_FIELDS) {
            IDataEntityProperty property = model.getProperty(field);
            // A form lacking one of the listed fields skips it instead of failing.
            if (property == null) {
                continue;
            }
            if (onEntry) {
                model.setValue(field, null, changeData.getRowIndex());
            } else {
                model.setValue(field, null);
            }
        }
    }

    /**
     * 收款人类型: by default that of the current receive row.
     */
    protected String getPayerType() {
        IDataModel model = this.getModel();
        int rowIndex = model.getEntryCurrentRowIndex(ACCOUNT_ENTRY);
        // A negative index means there is no current row, as in an empty entry, so no type is
        // reported.
        if (rowIndex < 0) {
            return null;
        }
        return (String) model.getValue("payertype", rowIndex);
    }
}
