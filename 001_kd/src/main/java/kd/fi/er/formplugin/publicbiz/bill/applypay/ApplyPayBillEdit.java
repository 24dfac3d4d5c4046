/*
 * Backs the web edit form of an apply-pay bill and keeps its expense and account entries
 * consistent with their sources and totals. After data binding, contract or project expense rows
 * are refreshed from their source records, and any row that repeats an already matched number is
 * deleted. On a pushed bill, the account entry receive amounts are summed into the header loan and
 * approve amounts. Edits to account entry amounts and deletions of account rows recompute the
 * header totals from the rows. A link click finds the public reimbursement bill by its bill number
 * and opens it in a new tab.
 */
package kd.fi.er.formplugin.publicbiz.bill.applypay;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.pub.ContractUtil;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.formplugin.daily.web.AbstractExpenseBaseBillPlugin;

import org.apache.commons.lang.StringUtils;

public class ApplyPayBillEdit extends AbstractExpenseBaseBillPlugin implements ItemClickListener {
    /**
     * Entity id of the contract pay items that are loaded when the expense rows do not come from
     * er_contractbill.
     */
    private String contract = "pmbs_contractpayitem";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering the panel key is what routes its clicks to click() below.
        addClickListeners(new String[]{"flexpublicreimbillno"});
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
            case "flexpublicreimbillno":
                // The bill is looked up by billno, so the header field must hold the exact bill
                // number and not an id.
                String publicreimbillno = (String) this.getModel().getValue("publicreimbillno");
                QFilter[] filters = {new QFilter("billno", "=", publicreimbillno)};
                // Only the id is read; if no reimbursement bill has this bill number, queryOne
                // yields nothing and no form is opened.
                DynamicObject publicreimBill = QueryServiceHelper.queryOne("er_publicreimbursebill", "id", filters);
                if (publicreimBill == null) {
                    break;
                }
                BillShowParameter billShowParameter = new BillShowParameter();
                billShowParameter.setFormId("er_publicreimbursebill");
                billShowParameter.setPkId(publicreimBill.getLong("id"));
                // MainNewTabPage opens the bill beside this one instead of replacing the current
                // view.
                billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                this.getView().showForm(billShowParameter);
                break;
            default:
                break;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IDataModel model = this.getModel();
        // 合同
        List<Integer> deleteIndex = Lists.newArrayList();
        String detailtype = (String) model.getValue("detailtype");
        Set<String> entrybillno = new HashSet<String>();
        DynamicObjectCollection dynamicObjectCollection = model.getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
        // The emptiness check is needed because the source bill type is read from row 0.
        if (StringUtils.equalsIgnoreCase(detailtype, "biztype_contract") && !dynamicObjectCollection.isEmpty()) {
            entrybillno = dynamicObjectCollection.stream().map(v -> (String) v.get("entrycontractno")).collect(Collectors.toSet());
            // 判断合同单据和pmbs合同
            String wbsrcbilltype = (String) dynamicObjectCollection.get(0).get("wbsrcbilltype");
            if ("er_contractbill".equals(wbsrcbilltype)) {
                // For contract bills, ContractUtil both fills the rows and returns the indexes to
                // delete.
                deleteIndex = ContractUtil.loadErContract(model, entrybillno);
            } else {
                String selectPropties = "contract.billno,contract.billname,currency,exchangerate,contract.totaloftaxamount,reimbursedamt,reimbursableamt,contract.signdate";
                // One query loads the pay items for every distinct contract number in the rows.
                DynamicObject[] contractDynamicObjts = BusinessDataServiceHelper.load(contract, selectPropties, new QFilter[]{new QFilter("contract.billno", "in", entrybillno)});
                //重复合同引入删除行
                Set<String> entrycontractFordel = new HashSet<>();
                // A row whose contract number was already matched by an earlier row is queued for
                // deletion; otherwise it is overwritten from each pay item with the same number.
                // Example: rows A, A, B with items for A and B fill row 0 from A, queue index 1,
                // and fill row 2 from B. A row with no matching item is not added to the set, so a
                // later row with the same number is kept.
                for (int i = 0; i < dynamicObjectCollection.size(); i++) {
                    if (entrycontractFordel.contains(dynamicObjectCollection.get(i).get("entrycontractno"))) {
                        deleteIndex.add(i);
                    } else {
                        for (int j = 0; j < contractDynamicObjts.length; j++) {
                            if (dynamicObjectCollection.get(i).get("entrycontractno").equals(contractDynamicObjts[j].get("contract.billno"))) {
                                entrycontractFordel.add((String) dynamicObjectCollection.get(i).get("entrycontractno"));
                                model.setValue("entrycontractname", contractDynamicObjts[j].get("contract.billname"), i);
                                model.setValue("totalamount", contractDynamicObjts[j].get("contract.totaloftaxamount"), i);
                                model.setValue("expusedamount", contractDynamicObjts[j].get("reimbursedamt"), i);
                                model.setValue("expreimbursableamount", contractDynamicObjts[j].get("reimbursableamt"), i);
                                model.setValue("entrycurrency", contractDynamicObjts[j].get("currency"), i);
                                model.setValue("signingdate", contractDynamicObjts[j].get("contract.signdate"), i);
                            }
                        }
                    }
                }

            }
            // Deleting after the loops keeps the collected indexes valid; an empty list deletes
            // nothing.
            model.deleteEntryRows("expenseentryentity", deleteIndex.stream().mapToInt(Integer::intValue).toArray());
        } else if (StringUtils.equalsIgnoreCase(detailtype, "biztype_project")) { //项目
            // The same duplicate rule is keyed on entryprojectno against er_applyprojectbill
            // billno. The project's approved, used and balance amounts map to total, used and
            // reimbursable.
            entrybillno = dynamicObjectCollection.stream().map(v -> (String) v.get("entryprojectno")).collect(Collectors.toSet());
            String strdealerId = "billno,projectnamedesc,acapproveamount, balanceamount, usedamount,currency,bizdate ";
            DynamicObject[] projectDynamicObjts = BusinessDataServiceHelper.load("er_applyprojectbill", strdealerId, new QFilter[]{new QFilter("billno", "in", entrybillno)});
            //重复项目引入删除行
            Set<String> entryprojectnoFordel = new HashSet<>();
            for (int i = 0; i < dynamicObjectCollection.size(); i++) {
                if (entryprojectnoFordel.contains(dynamicObjectCollection.get(i).get("entryprojectno"))) {
                    deleteIndex.add(i);
                } else {
                    for (int j = 0; j < projectDynamicObjts.length; j++) {
                        if (dynamicObjectCollection.get(i).get("entryprojectno").equals(projectDynamicObjts[j].get("billno"))) {
                            entryprojectnoFordel.add((String) dynamicObjectCollection.get(i).get("entryprojectno"));
                            model.setValue("entryprojectname", projectDynamicObjts[j].get("projectnamedesc"), i);
                            model.setValue("totalamount", projectDynamicObjts[j].get("acapproveamount"), i);
                            model.setValue("expusedamount", projectDynamicObjts[j].get("usedamount"), i);
                            model.setValue("expreimbursableamount", projectDynamicObjts[j].get("balanceamount"), i);
                            model.setValue("entrycurrency", projectDynamicObjts[j].get("currency"), i);
                            model.setValue("signingdate", projectDynamicObjts[j].get("bizdate"), i);

                        }
                    }
                }
            }
            // As in the contract branch, the rows are removed only after every row has been
            // examined.
            model.deleteEntryRows("expenseentryentity", deleteIndex.stream().mapToInt(Integer::intValue).toArray());
        }

        //下推数据时，合计总金额
        boolean isPushBill = this.getModel().getDataEntity().getDataEntityState().isPushChanged();
        if (isPushBill) {
            DynamicObjectCollection accountentry = model.getDataEntity(true).getDynamicObjectCollection("accountentry");
            BigDecimal receiveamount = BigDecimal.ZERO;
            // Each receiveamount is added as a BigDecimal; with no account rows both header
            // amounts become zero.
            for (int i = 0; i < accountentry.size(); i++) {
                receiveamount = receiveamount.add((BigDecimal) accountentry.get(i).get("receiveamount"));
            }
            // The flag is read before the two writes and put back after them, so filling the
            // totals during load does not leave the bill marked as modified.
            boolean ischanged = model.getDataChanged();//防止修改单据状态
            model.setValue("loanamount", receiveamount);
            model.setValue("approveamount", receiveamount);
            model.setDataChanged(ischanged);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        // Only the first change entry is used, for both the new value and the row index.
        Object propNewValue = valueSet[0].getNewValue();
        IDataModel model = this.getView().getModel();
        int rowIndex = e.getChangeSet()[0].getRowIndex();
        switch (propName) {
            case "orireceiveamount":
                // 收款金额
                model.setValue("accapproveamount", (BigDecimal) propNewValue, rowIndex);

                BigDecimal receiveamountTotal = AmountChangeUtil.sumAmountBy(model.getDataEntity(true).getDynamicObjectCollection("accountentry"), "receiveamount");
                model.setValue("loanamount", receiveamountTotal);
                break;

            case "accapproveamount":
                BigDecimal expenseAmount = (BigDecimal) model.getValue("orireceiveamount", rowIndex);
                // The approved amount may not exceed the row's original receive amount. Example:
                // receive 100 and entered 120 writes 100 back and returns before any total is
                // recomputed.
                if (expenseAmount.compareTo((BigDecimal) propNewValue) < 0) {
                    model.setValue("accapproveamount", expenseAmount, rowIndex);
                    return;
                }
                // 实付金额
                AmountUtils.refreshCurrAmount(model, (BigDecimal) propNewValue, "accapprovecurramount", "accexchangerate", "accquotetype", rowIndex);

                //申请总金额为对账子项的实付金额之和
                DynamicObjectCollection dynamicObjectCollection = model.getDataEntity(true).getDynamicObjectCollection("accountentry");
                BigDecimal accapprovecurramountTotal = AmountChangeUtil.sumAmountBy(dynamicObjectCollection, "accapprovecurramount");
                // The header approve amount is the sum of the local-currency approved amounts of
                // all account rows.
                model.setValue("approveamount", accapprovecurramountTotal);


                //未付金额
                model.setValue("oriaccnotpayamount", (BigDecimal) propNewValue, rowIndex);
                model.setValue("accnotpayamount", (BigDecimal) model.getValue("accapprovecurramount", rowIndex), rowIndex);
                BigDecimal accnotpayamount = AmountChangeUtil.sumAmountBy(dynamicObjectCollection, "accnotpayamount");
                model.setValue("notpayamount", accnotpayamount);
                break;

        }

    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        // Only deletions from accountentry are handled; the loan and approve totals are summed
        // again from the remaining rows.
        if (e.getEntryProp().getName().equals("accountentry")) {
            DynamicObjectCollection accountEntry = this.getModel().getDataEntity(true).getDynamicObjectCollection("accountentry");
            BigDecimal receiveamountTotal = AmountChangeUtil.sumAmountBy(this.getModel().getDataEntity(true).getDynamicObjectCollection("accountentry"), "receiveamount");
            this.getModel().setValue("loanamount", receiveamountTotal);

            BigDecimal accapprovecurramountTotal = AmountChangeUtil.sumAmountBy(accountEntry, "accapprovecurramount");
            this.getModel().setValue("approveamount", accapprovecurramountTotal);
        }

    }
}
