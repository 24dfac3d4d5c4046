/*
 * Keeps the loan bill's isadvance flag in step with the payer types on its account entries, and
 * opens the linked application bill from the expense grid. Clicking the applybillno hyperlink in
 * an expense row looks up the er_dailyapplybill with that bill number and opens it. A payertype
 * change, a save and a submit all recompute isadvance from every account entry. When the first
 * expense row's item changes and the header description is blank, the description is filled from
 * that item.
 */
package kd.fi.er.formplugin.daily.web.loan;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.common.PayerTypeEnum;
import kd.fi.er.common.ShowPageUtils;

import org.apache.commons.lang3.StringUtils;

public class LoanBiillAdvancePlugin extends AbstractBillPlugIn implements HyperLinkClickListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entryentity = this.getView().getControl("expenseentryentity");
        // Without this registration hyperLinkClick never receives clicks from the
        // expenseentryentity grid.
        entryentity.addHyperClickListener(this);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
        String key = hyperLinkClickEvent.getFieldName();
        if ("applybillno".equals(key)) {
            int index = hyperLinkClickEvent.getRowIndex();
            String applybillno = (String) this.getModel().getValue("applybillno", index);
            // A value of "0" is skipped without running any query.
            if ("0".equals(applybillno)) {
                return;
            }
            QFilter[] filters = new QFilter[]{new QFilter("billno", "=", applybillno)};
            // Only the id is fetched; when no bill has this number the result is null and nothing
            // opens.
            DynamicObject dailyloanbill = QueryServiceHelper.queryOne("er_dailyapplybill", "id", filters);
            if (dailyloanbill != null) {
                Object pkValue = dailyloanbill.get("id");
                ShowPageUtils.openLinkedForm(pkValue, "er_dailyapplybill", this.getView());
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        switch (propName) {
            case "payertype":
                setAdvanceTypeByAccPayerType();
                break;
            case "expenseitem":
                // 费用明细-费用项目改变时，若表头摘要为空，则表头摘要取费用项目中的默认描述
                ChangeData[] valueSet = e.getChangeSet();
                Object propValue = valueSet[0].getNewValue();
                int rowIndex = valueSet[0].getRowIndex();
                String description = (String) getModel().getValue("description");
                // Only row 0 feeds the header, a description of only spaces counts as empty, and a
                // cleared item (null) changes nothing.
                if ((StringUtils.isEmpty(description) || StringUtils.isBlank(description))
                        && propValue != null && rowIndex == 0) {
                    String reimburseDiscription = ((DynamicObject) propValue).getString("reimbursediscription");
                    getModel().setValue("description", reimburseDiscription);
                }
                break;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        switch (operateKey) {
            case "save":
            case "submit":
                // Recomputing here makes the flag match the final account entries even when no
                // payertype change event fired before saving or submitting.
                setAdvanceTypeByAccPayerType();
                break;
        }
    }

    private void setAdvanceTypeByAccPayerType() {
        DynamicObjectCollection accountEntrys = getModel().getDataEntity(true)
                .getDynamicObjectCollection("accountentry");
        Set<String> payerTypeSet = new HashSet<>();
        payerTypeSet.add(PayerTypeEnum.PAYER.getType());
        payerTypeSet.add(PayerTypeEnum.OTHER.getType());
        // The baseline holds the two non-advance types, so the set only grows if some entry has
        // any other type. Example: entries of PAYER and OTHER keep size 2, so isadvance is false;
        // one entry with a third type makes size 3, so it is true. No account entries, or only
        // null types, give false.
        int noAdvanceLength = payerTypeSet.size();
        for (DynamicObject accEntry : accountEntrys) {
            String payerType = accEntry.getString("payertype");
            if (payerType != null) {
                payerTypeSet.add(payerType);
            }
        }
        if (payerTypeSet.size() > noAdvanceLength) {
            getModel().setValue("isadvance", true);
        } else {
            getModel().setValue("isadvance", false);
        }
    }
}
