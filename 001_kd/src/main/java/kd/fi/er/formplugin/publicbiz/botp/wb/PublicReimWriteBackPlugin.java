/*
 * Feeds amounts from a public reimbursement bill back into the contract bills it was pushed from.
 * afterCommitAmount runs per target row and records the target form name and bill id in two
 * fields. afterSaveSourceBill later reads those fields, so the plugin instance must see
 * afterCommitAmount before afterSaveSourceBill. afterSaveSourceBill first sets imported contracts
 * to status "F". When the target is an er_publicreimbursebill in status "G" and the source is
 * er_contractbill, it adds the reimbursement's account-entry totals to the paid amounts of
 * framework contracts.
 */
package kd.fi.er.formplugin.publicbiz.botp.wb;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.botp.plugin.AbstractWriteBackPlugIn;
import kd.bos.entity.botp.plugin.args.AfterCommitAmountEventArgs;
import kd.bos.entity.botp.plugin.args.AfterSaveSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeCloseRowEventArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 合同转单据 交互插件
 */
public class PublicReimWriteBackPlugin extends AbstractWriteBackPlugIn {

    /**
     * Id of the target bill, captured from the first committed row and not replaced by later rows.
     */
    private Object tarbillid;
    /**
     * Form name of the target main type, captured once in afterCommitAmount.
     */
    private String tarformid;

    @Override
    public void beforeCloseRow(BeforeCloseRowEventArgs e) {
        super.beforeCloseRow(e);
    }

    @Override
    public void afterCommitAmount(AfterCommitAmountEventArgs e) {
        super.afterCommitAmount(e);
        // Without a target row there is nothing to record, so both fields stay null and
        // afterSaveSourceBill stops at its null check.
        if (e.getTargetEntity() == null || e.getTargetActiveRow() == null) {
            return;
        }
        if (tarformid == null) {
            tarformid = this.getTargetSubMainType().getName();
        }
        if (tarbillid == null) {
            // A row with no parent is the bill header itself, so its own key is the bill id;
            // otherwise the parent holds the bill id.
            if (e.getTargetActiveRow().getParent() == null) {
                tarbillid = e.getTargetActiveRow().getPkValue();
            } else {
                tarbillid = ((DynamicObject) e.getTargetActiveRow().getParent()).getPkValue();
            }
        }
    }

    private void writeBackContract(BeforeCloseRowEventArgs e) {
        //目标单据id
        DynamicObject downRow = e.getTargetActiveRow();
        Long reiBillId = (Long)((DynamicObject) downRow.getParent()).getPkValue();
        DynamicObject reiBill = BusinessDataServiceHelper.loadSingle(reiBillId, e.getTargetEntity().getParent().getName());
        DynamicObjectCollection invoices =reiBill.getDynamicObjectCollection("invoiceentry");
        BigDecimal invoiceAmount = invoices.stream().map(item -> item.getBigDecimal("totalamount")).reduce(BigDecimal::add).orElseGet(() -> BigDecimal.valueOf(0L));
        DynamicObject upRow = e.getSrcActiveRow();
        Long srcBillId = (Long)((DynamicObject)upRow.getParent()).getPkValue();
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(srcBillId, e.getSrcEntity().getParent().getName());
        bill.set("invoiceamount", invoiceAmount);
        SaveServiceHelper.save(new DynamicObject[]{bill});
    }

    private boolean checkContractToPub(BeforeCloseRowEventArgs e) {
        String targetBillName = e.getTargetEntity().getParent().getName();
        //来源单据
        String srcBillName = e.getSrcEntity().getParent().getName();

        if(targetBillName.equals("er_publicreimbursebill")
                && srcBillName.equals("er_contractbill")
        ) {
            return true;
        }
        return false;
    }

    @Override
    public void afterSaveSourceBill(AfterSaveSourceBillEventArgs e) {
        super.afterSaveSourceBill(e);
        // Any contract source bill is handled here, whatever the target form was.
        String srcBillType = e.getSrcSubMainType().getName();
        if (srcBillType.equals("er_contractbill")) {
            DynamicObject[] srcBills = e.getSrcDataEntities();
            for (DynamicObject item : srcBills) {
                // Reloads the full contract, because the saved source entities may not carry
                // isimport.
                DynamicObject bill = BusinessDataServiceHelper.loadSingle(item.getPkValue(), "er_contractbill");
                boolean isimport = bill.getBoolean("isimport");
                if (isimport){
                    // Imported contracts are moved to status "F" straight after the write-back
                    // saves them.
                    bill.set("billstatus", "F");
                    SaveServiceHelper.save(new DynamicObject[]{bill});
                }
            }

        }
        if (tarformid == null || tarbillid == null) {
            return;
        }
        if (!"er_publicreimbursebill".equals(tarformid)) {
            return;
        }
        if (!"er_contractbill".equals(srcBillType)) {
            return;
        }
        // Reloads the target bill to read its current status and account entries.
        DynamicObject tarObj = BusinessDataServiceHelper.loadSingle(tarbillid, tarformid);
        String billstatus = tarObj.getString("billstatus");
        if (!"G".equals(billstatus)) {
            return;
        }
        if (!"er_contractbill".equals(e.getSrcSubMainType().getName())) {
            return;
        }
        // Collects the ids of every saved source bill so they can be loaded in one query with only
        // the fields needed below.
        Object[] srcObjIds = Arrays.stream(e.getSrcDataEntities()).map(DataEntityBase::getPkValue).toArray();
        QFilter qFilter = new QFilter("id", "in", srcObjIds);
        List<DynamicObject> srcObjs = Arrays.asList(BusinessDataServiceHelper.load(e.getSrcSubMainType().getName(),
                "id, currency,frameworkcontract,oripayedamount,payedamount ", new QFilter[]{qFilter}));

        DynamicObjectCollection accountentry = tarObj.getDynamicObjectCollection("accountentry");
        // Sums receiveamount over all account rows; an empty entry leaves the total at zero. For
        // example, rows of 100 and 50 give 150.
        List<BigDecimal> receiveamount = accountentry.stream()
                .map(it -> it.getBigDecimal("receiveamount"))
                .collect(Collectors.toList());
        BigDecimal receiveamountTotal = new BigDecimal(0);
        for (BigDecimal item : receiveamount) {
            receiveamountTotal = receiveamountTotal.add(item);
        }
        // Sums accpayedamount the same way, as a separate total.
        List<BigDecimal> accpayedamount = accountentry.stream()
                .map(it -> it.getBigDecimal("accpayedamount"))
                .collect(Collectors.toList());
        BigDecimal accpayedamountTotal = new BigDecimal(0);
        for (BigDecimal item : accpayedamount) {
            accpayedamountTotal = accpayedamountTotal.add(item);
        }

        for (DynamicObject src : srcObjs) {
            // Only framework contracts are updated; other contracts are left unchanged.
            if (src.getBoolean("frameworkcontract")) {
                Object currency = src.getDynamicObject("currency").getPkValue();
                Object currency1 = tarObj.getDynamicObject("currency").getPkValue();
                // The original-currency paid amount only grows when the contract and reimbursement
                // currencies match. A null contract currency counts as no match.
                if (currency != null && currency.equals(currency1)) {
                    src.set("oripayedamount", src.getBigDecimal("oripayedamount").add(receiveamountTotal));
                }
                // payedamount grows by the accpayedamount total whether or not the currencies
                // match. For example, 200 already paid plus 150 gives 350.
                src.set("payedamount", src.getBigDecimal("payedamount").add(accpayedamountTotal));
                // Each changed contract is saved on its own.
                SaveServiceHelper.save(new DynamicObject[]{src});
            }
        }
    }
}
