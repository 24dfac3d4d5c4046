/*
 * Form plug-in for a contract bill that keeps its header, party, expense and project entries
 * consistent while the user edits. Creation and bind hooks fill defaults such as currency, the
 * default party, and a write-off type read from a company parameter. For pushed change bills, they
 * also derive the change type from an operation key cached on the parent page. propertyChanged
 * dispatches on the edited field to recompute totals, converted amounts and write-off figures,
 * mostly through ContractUtil, and the row add/delete hooks refresh the same totals.
 * beforeDoOperation and beforeDeleteRow cancel restricted operations and protected row deletions,
 * and the write-off type stored by setWriteOffType is read back when project write-off amounts
 * change.
 */
package kd.fi.er.formplugin.publicbiz.bill.contract;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ICloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.form.container.AdvContainer;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.pub.ContractUtil;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.field.writeoffmoney.ContractProjectWriteOffFields;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Implements the click and hyperlink listener interfaces so registerListener can attach this same
 * instance to the contract-link field and to the project entry grid.
 */
public class ContractBillEdit extends AbstractBillPlugIn implements ClickListener, ICloseCallBack, HyperLinkClickListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // 注册特定控件的事件
        this.addClickListeners(
                "contractsconn"); // 关联合同
        // The grid lookup is checked before use; hyperlink clicks on its cells arrive in
        // hyperLinkClick below.
        EntryGrid entryGrid = this.getControl("projectentryentity");
        if (!ObjectUtils.isEmpty(entryGrid)) {
            entryGrid.addHyperClickListener(this);
        }
        // The filter is built each time the party F7 opens, so it depends on the party entry row
        // that is current at that moment, not on any header value.
        BasedataEdit realCardF7 = this.getControl("contractparty");
        realCardF7.addBeforeF7SelectListener(new BeforeF7SelectListener() {
            @SuppressWarnings({ "unchecked" })
            @Override
            public void beforeF7Select(BeforeF7SelectEvent evt) {
                // 动态控制基础资料档案F7过滤
                // 1、获取当前操作的分录
                IDataModel model = getModel();
                // This is the current row of the party entry, so partytype below is that row's
                // type.
                int entryCurrentRowIndex = model.getEntryCurrentRowIndex("contractpartyentry");
                // 2、获取当前行的供应商类型
                String partytype = (String) model.getValue("partytype", entryCurrentRowIndex);
                // 3、拼接正确的过滤条件组
                if ("bos_org".equals(partytype) || "bos_adminorg".equals(partytype)) {
                    // 组织单位
                    ListShowParameter cardF7Param = (ListShowParameter) evt.getFormShowParameter();
                    // Only org and admin-org party types narrow the list, to org patterns of type
                    // 1 or 2; any other party type opens the F7 without a filter from this
                    // plug-in.
                    QFilter orgPatternFilter = new QFilter("orgpattern.patterntype", "in", new String[]{"1", "2"});
                    cardF7Param.getListFilterParameter().getQFilters().add(orgPatternFilter);
                    // A custom parameter is passed to the opened list together with the filter,
                    // again only for the two org party types.
                    evt.getFormShowParameter().setCustomParam("initOrgFuncId", "10");
                }
            }
        });
    }

    /**
     * Runs only for newly created bills: ContractUtil fills currency and the default party, then
     * writeofftype is taken from the company's parameter.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        ContractUtil.setCurrency(this.getModel());
        ContractUtil.setDefaultParty(this.getView());
        // 设置核销类型
        setWriteOffType();
    }

    /**
     * Reads the parameter er010 for the bill's company key and stores it in writeofftype.
     * beforeBindData calls this too, so opened bills also receive the parameter's current value.
     */
    private void setWriteOffType() {
        DynamicObject company = (DynamicObject) this.getModel().getValue("company");
        String writeType = (String) ErCommonUtils.getEMParameter(ErCommonUtils.getPk(company), "er010");
        this.getModel().setValue("writeofftype", writeType);
    }

    /**
     * Returns the stored write-off type as a string; the projectwriteoffamount case compares it
     * with "2".
     */
    private String getWriteOffType() {
        return (String) this.getModel().getValue("writeofftype");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view = this.getView();
        // 合同甲乙方分录
        ContractUtil.setPartyEntry(this.getView());
        // 刷新头上的甲乙方
        ContractUtil.refreshHeadContacts(this.getView(), e);
        // 兼容变更单下推，按父页面缓存的操作设置变更类型
        String opType = "";
        // The parent page is fetched without plug-ins only to read its page cache. When there is
        // no parent, no cache or no cached key, opType stays blank and defaults to bar_changea
        // below.
        IFormView parentview = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
        if (parentview != null && parentview.getPageCache() != null) {
            opType = parentview.getPageCache().get("changeoOpType");
        }
        if (StringUtils.isBlank(opType)) {
            opType = "bar_changea";
        }
        IDataModel model = this.getModel();
        // The dirty flag is captured before the programmatic setValue calls so the restore at the
        // end stops these defaults from marking a freshly opened bill as changed.
        boolean dataChanged = model.getDataChanged();
        // isPushChanged marks a bill produced by a push; the change-type mapping, party-B copy and
        // write-off refresh below run only in that case.
        Boolean isPush = model.getDataEntity().getDataEntityState().isPushChanged();
        String detailType = (String) model.getValue("detailtype");
        // Example: a pushed change bill whose parent cached bar_changeb gets changetype B; an
        // unrecognised key leaves changetype untouched.
        if (isPush && detailType.equalsIgnoreCase("biztype_changebill")) {
            switch (opType) {
            case "bar_changea":// 合同变更
                model.setValue("changetype", "A");
                // Only contract change (A) also clears expense amounts through ContractUtil.
                ContractUtil.clearExpAmount(model, view);
                break;
            case "bar_changeb":// 费用调整
                model.setValue("changetype", "B");
                break;
            case "bar_changec":// 关闭合同
                model.setValue("changetype", "C");
                break;
            case "bar_changed":// 开启合同
                model.setValue("changetype", "D");
                break;
            default:
                break;
            }
        }
        // A pushed bill with at least one project row takes party B from the first project row's
        // projectwunit.
        if (isPush && this.getModel().getEntryRowCount("projectentryentity") > 0) {
            this.getModel().setValue("partb", this.getModel().getValue("projectwunit", 0));
        }
        model.setDataChanged(dataChanged);

        AdvContainer projectContainer = this.getControl("advconapproject");
        int entryRowCount = this.getModel().getEntryRowCount("projectentryentity");
        // The project panel starts collapsed when the project entry has no rows and expanded when
        // it has any.
        if (entryRowCount < 1) {
            projectContainer.setCollapse(true);
        } else {
            projectContainer.setCollapse(false);
        }

        if (isPush) {
            // 刷新申请金额和累计已核销金额
            ContractUtil.refreshWriteOffAmount(this.getModel(), ContractProjectWriteOffFields.getInstance());
        }
        // Date controls are configured on every bind: enddate from startdate and changedate from
        // signdate, matching the startdate handler in propertyChanged.
        ContractUtil.controlEndDate(model, model.getValue("startdate"), (DateEdit) this.getControl("enddate"));
        ContractUtil.setFrameworkcontractChange(model, this.getView(),
                (Boolean) this.getModel().getValue("frameworkcontract"));
        ContractUtil.controlEndDate(model, model.getValue("signdate"), (DateEdit) this.getControl("changedate"));
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        // The source is cast to TextEdit, so only text-edit controls registered in
        // registerListener are expected here.
        String key = ((TextEdit) e.getSource()).getKey();
        switch (key) {
        case "contractsconn": // 关联合同
            getPageCache();
            // The selectcontracts operation is invoked here, and afterDoOperation then writes the
            // chosen contracts into the header.
            this.getView().invokeOperation("selectcontracts");
            break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();// 获取改变集合
        // Only the first change record is read, so each case handles one row; for entry fields
        // rowIndex is that entry's row.
        int rowIndex = valueSet[0].getRowIndex();
        Object oldValue = valueSet[0].getOldValue();
        Object newValue = valueSet[0].getNewValue();
        // 是否按费用关联
        boolean isCountByExpense = true;
        BigDecimal amount;
        IDataModel model = this.getModel();

        switch (propName) {

        case "frameworkcontract":// 是否框架性合同
            ContractUtil.setFrameworkcontractChange(model, this.getView(), (Boolean) newValue);
            break;
        // The row's new amount is copied into its expnotpayamount, then sumBillAmount resets the
        // header original-currency totals from the expenseamount column.
        case "currexpenseamount":
            this.getModel().setValue("expnotpayamount", newValue, rowIndex);
            sumBillAmount(model);
            break;
        // The original-currency unpaid amount is converted to notpayamount using the header
        // exchange rate, the contract currency's amount precision and the quote type.
        case "orinotpayamount":
            amount = (BigDecimal) newValue;
            BigDecimal changerate = (BigDecimal) this.getModel().getValue("changerate");
            DynamicObject currency = (DynamicObject) this.getModel().getValue("contractcurrency");
            int amtprecision = currency.getInt("amtprecision");
            String expquotetype = (String) this.getModel().getValue("quotetype");
            BigDecimal currNotPayAmount = AmountUtils.getCurrencyAmount(amount, changerate, amtprecision, expquotetype);
            this.getModel().setValue("notpayamount", currNotPayAmount);
            break;

        // Header notpayamount is recomputed from the whole expnotpayamount column of the expense
        // entry, not only from the edited row.
        case "expnotpayamount":
            getModel().setValue("notpayamount",
                    AmountUtils.getEntryAmount(getModel(), "expenseentryentity", "expnotpayamount"));
            break;
        case "billtaxamount":
            ContractUtil.refreshOriginalAmount(getModel(), getView());
            break;
        // Each party edit mirrors the party into the header and refreshes that row's phone;
        // updateView then redraws partb. For row 1, the old value is passed on so project rows
        // tied to the previous party can be removed.
        case "contractparty":
            ContractUtil.setHeadPart(this.getModel(), rowIndex, valueSet[0].getNewValue());
            ContractUtil.setTel(this.getModel(), rowIndex);
            if (rowIndex == 1) {
                // 乙方变更。则删除项目数据
                ContractUtil.deleteProjectEntry(valueSet[0].getOldValue(), this.getModel());
            }

            this.getView().updateView("partb");
            break;
        case "contractsconn":
            // Clearing the contract-link text also empties the contractrelation entry; a non-empty
            // value leaves that entry alone.
            if (org.apache.commons.lang.StringUtils.isEmpty((String) newValue)) {
                getModel().deleteEntryData("contractrelation");
            }
            break;
        case "partytype":
            // A party-type change re-applies the row's current party to the header and clears the
            // phone instead of refreshing it.
            ContractUtil.setHeadPart(this.getModel(), rowIndex, getModel().getValue("contractparty", rowIndex));
            ContractUtil.clearTel(this.getModel(), rowIndex);
            if (rowIndex == 1) {
                // 乙方变更。则删除项目数据
                ContractUtil.deleteProjectEntry(valueSet[0].getOldValue(), this.getModel());
            }
            break;
        case "changetype":
            // Apply bills ignore change-type edits entirely.
            if (model.getValue("detailtype").equals("biztype_applybill"))
                break;
            int expcount = model.getEntryRowCount("expenseentryentity");
            // Type C disables the listed columns on every expense row; any other type instead
            // deletes rows whose itemfrom is "0".
            if (newValue.equals("C")) {
                for (int i = 0; i < expcount; i++) {
                    getView().setEnable(Boolean.FALSE, i, "paymenttypeid", "happendate", "expenseamount", "taxrate",
                            "taxamount", "orientryamount", "invoicetype", "entrycostcenter", "expenseitem",
                            "std_project", "entryproducttype", "assetunit", "num", "exppricewithtax", "entryremark",
                            "payterms");
                }
            } else {
                // 非关闭合同的情况下，删除itemfrom = 0的费用明细行
                for (int i = expcount - 1; i >= 0; i--) {
                    // The loop runs from the last row so that deletions do not shift rows that are
                    // still to be checked. For example, with rows 0 to 2 and row 1 removed, row 0
                    // is still found at index 0.
                    if (model.getValue("itemfrom", i).equals("0")) {
                        model.deleteEntryRow("expenseentryentity", i);
                    }
                }
            }
            break;
        // Write-off amounts are refreshed first, then the row's oriexpnotpayamount is seeded with
        // the new expense amount.
        case "expenseamount":
            ContractUtil.refreshWriteOffAmount(this.getModel(), ContractProjectWriteOffFields.getInstance());
            model.setValue("oriexpnotpayamount", newValue, rowIndex);
            break;
        case "oriprojectwriteoffamount":
            ContractUtil.refreshWriteOffCurrAmount(this.getModel(), rowIndex, this.getView());
            break;
        // Any toggle of iscurrency copies the bill currency into contractcurrency, whatever the
        // new flag value is.
        case "iscurrency":
            this.getModel().setValue("contractcurrency", this.getModel().getValue("currency"));
            break;
        case "startdate":
            ContractUtil.controlEndDate(this.getModel(), newValue, (DateEdit) this.getControl("enddate"));
            break;
        // This is only a warning: a changedate earlier than signdate is kept, and nothing is
        // checked when either date is null.
        case "changedate":
            Date signdate = this.getModel().getDataEntity().getDate("signdate");
            Date changedate = (Date) newValue;
            if (changedate != null && signdate != null && changedate.before(signdate)) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("变更日期不能早于签订日期。", "ContractUtil_1", "fi-er-business", new Object[0]));
            }
            break;
        // The row's expense item is kept only if ContractUtil.checkExpenseItem accepts it for the
        // new company; otherwise it is cleared.
        case "entrycostcompany":
            // 费用承担公司改变，之前行的费用项目要被清空
            int entryRowCount = this.getModel().getEntryRowCount("expenseentryentity");
            if (entryRowCount > 0) {
                boolean checkExpenseItem = ContractUtil.checkExpenseItem(this.getModel(), this.getView(), rowIndex);
                if (!checkExpenseItem) {
                    this.getModel().setValue("expenseitem", null, rowIndex);
                }
            }

            break;
        case "projectwriteoffamount":
            String writeType = getWriteOffType();
            // Project write-off edits reach the original-currency write-off amount only when
            // writeofftype is "2"; other types leave it unchanged.
            if (writeType.equals("2")) {
                BigDecimal writeOffAmount = (BigDecimal) newValue;
                ContractUtil.changeOriWriteOffAmount(writeOffAmount, rowIndex, model);
            }
            break;
        case "orientryamount":
            ContractUtil.refreshOriginalAmount(this.getModel(), this.getView());
            break;
        case "expebalanceamount":
            model.setValue("balanceamount",
                    AmountUtils.getEntryAmount(getModel(), "expenseentryentity", "expebalanceamount"));
            break;
        // Write-off amounts are refreshed before original amounts, the same order used in other
        // cases that touch both.
        case "contractamount":
            // 刷新可核销金额
            ContractUtil.refreshWriteOffAmount(this.getModel(), ContractProjectWriteOffFields.getInstance());
            // 刷新原币金额
            ContractUtil.refreshOriginalAmount(this.getModel(), this.getView());
            break;
        // A non-null signing date also becomes bizdate; clearing signdate leaves bizdate as it
        // was.
        case "signdate":
            if (newValue != null) {
                model.setValue("bizdate", newValue);
            }
            break;
        case "oriapplyamount":
            break;
        }

    }

    /**
     * Writes one expenseamount total into three header fields: balance, loanable and unpaid
     * original amounts. It is used after expense amounts change and after expense rows are
     * deleted.
     */
    private void sumBillAmount(IDataModel model) {
        BigDecimal expenseamount = AmountUtils.getEntryAmount(model, "expenseentryentity", "expenseamount");
        model.setValue("oribalanceamount", expenseamount);
        model.setValue("oricanloanamount", expenseamount);
        model.setValue("orinotpayamount", expenseamount);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        String key = ((FormOperate) e.getSource()).getOperateKey();
        // 冻结、解冻控制
        List<String> status = new ArrayList<>();
        status.add((String) this.getModel().getValue("billstatus"));
        // A frozen bill cancels only the operation keys ContractUtil marks as restricted; the
        // switch below still runs for a cancelled key.
        if (ContractUtil.isFrozen(status) && ContractUtil.isFrozenOp(key)) {
            e.setCancel(true);
            String opName = ((FormOperate) e.getSource()).getOperateName().toString();
            this.getView().showTipNotification(
                    String.format(ResManager.loadKDString("冻结状态的单据不允许%1$s。", "ContractBillEdit_3", "fi-er-formplugin"),
                            opName));
        }
        switch (key) {
        case "draw_project":
            // draw_project needs party B only when ContractUtil.isFilterBySup reports that project
            // selection is filtered by supplier.
            if (this.getModel().getValue("partb") == null && ContractUtil.isFilterBySup(this.getModel())) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("请先选择乙方。", "ContractBillEdit_2", "fi-er-formplugin", new Object[0]));
                e.setCancel(true);
            }
            break;
        case "frozen":
            // Freeze and unfreeze are carried out here, before the standard operation runs, with
            // the bill's primary key read as a Long.
            ContractUtil.froze((Long) this.getModel().getDataEntity().getPkValue(), this.getView());
            break;
        case "unfrozen":
            ContractUtil.unFroze((Long) this.getModel().getDataEntity().getPkValue(), this.getView());
            break;
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String key = e.getOperateKey();
        switch (key) {
        case "selectcontracts":
            // 设置选择合同(form)
            ContractUtil.setHeadConnContracts(this.getModel());
            break;
        // Only a successful unfreeze is announced; a failed result shows nothing from this
        // plug-in.
        case "unfrozen":
            OperationResult opResult = e.getOperationResult();
            if (opResult.isSuccess()) {
                // 解冻成功
                this.getView().showSuccessNotification(ResManager
                        .loadKDString("解冻成功。", "ContractBillList_7", "fi-er-formplugin", new Object[0]));
            }
            break;
        }
    }

    /**
     * Delegates to the base class; no results from child forms are handled here.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);

    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        super.afterAddRow(e);
        String entryName = e.getEntryProp().getName();
        IDataModel model = this.getModel();
        switch (entryName) {
        case "contractpartyentry":
            RowDataEntity[] rowDataEntities = e.getRowDataEntities();
            if (rowDataEntities.length > 0) {
                for (RowDataEntity rowDataEntity : rowDataEntities) {
                    int rowIndex = rowDataEntity.getRowIndex();
                    // Any party row added at index 1 is marked with signcontract 1, which
                    // beforeDeleteRow then refuses to delete.
                    if (rowIndex == 1) {
                        model.setValue("signcontract", "1", 1); // 设置为不允许删除
                    }
                }
            }
            break;
        // Adding project rows changes the write-off base, so write-off amounts are refreshed.
        case "projectentryentity":
            ContractUtil.refreshWriteOffAmount(this.getModel(), ContractProjectWriteOffFields.getInstance());
            break;
        }
    }

    @Override
    public void beforeDeleteRow(BeforeDeleteRowEventArgs e) {
        String entryName = e.getEntryProp().getName();
        int[] rowIndexs = e.getRowIndexs();
        IDataModel model = this.getModel();
        IFormView view = this.getView();
        switch (entryName) {
        // 控制删除关联金额
        case "expenseentryentity":
            // Framework contracts skip every expense-row delete check.
            if ((Boolean) this.getModel().getValue("frameworkcontract"))
                return;
            // Every selected row is checked: on a change bill, a row that came from a
            // linked source (itemfrom "1") cannot be deleted.
            if (model.getValue("detailtype").equals("biztype_changebill")) {
                // The first protected row cancels the whole delete and stops the scan, so only one
                // tip is shown.
                for (int rowIndex : rowIndexs) {
                    if ("1".equals(model.getValue("itemfrom", rowIndex))) {
                        view.showTipNotification(ResManager.loadKDString("关联生成的分录行不允许删除。", "ContractBillEdit_1",
                                "fi-er-formplugin", new Object[0]));
                        e.setCancel(true);
                        break;
                    }
                }
            }
            break;
        // 控制删除合同甲乙方
        case "contractpartyentry":
            // 甲乙双方操作字段为0 或者 1 的行不允许删除
            for (int rowIndex : rowIndexs) {
                // signcontract 0 or 1 marks the fixed parties; any selected row with either value
                // cancels the entire delete.
                String signcontract = (String) model.getValue("signcontract", rowIndex);
                if ("0".equals(signcontract) || "1".equals(signcontract)) {
                    view.showTipNotification(
                            ResManager.loadKDString("不能删除甲方/乙方。", "ContractBillEdit_0", "fi-er-formplugin", new Object[0]));
                    e.setCancel(true);
                    break;
                }
            }
            break;

        }
    }

    @Override
    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
        super.afterDeleteRow(e);
        String entryName = e.getEntryProp().getName();
        IDataModel dataModel = getModel();
        switch (entryName) {
        // After expense rows are removed, header original totals are summed again and header
        // amounts are refreshed from the remaining expense rows.
        case "expenseentryentity":
            sumBillAmount(dataModel);
            ContractUtil.refreshHeadAmountByExpense(this.getModel(), this.getView());
            break;
        // Removing project rows refreshes write-off amounts, mirroring afterAddRow.
        case "projectentryentity":
            ContractUtil.refreshWriteOffAmount(this.getModel(), ContractProjectWriteOffFields.getInstance());
            break;
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        String fieldName = evt.getFieldName();
        int rowIndex = evt.getRowIndex();
        switch (fieldName) {
        // Only the projectbillno column of the registered project grid reacts; ContractUtil
        // handles the clicked row's link.
        case "projectbillno":
            ContractUtil.handleProjectHyperLink(this.getModel(), this.getView(), rowIndex);
            break;

        }

    }

    @Override
    public void beforeBindData(EventObject e) {

        super.beforeBindData(e);
        // The write-off type is read again from the company parameter before every bind,
        // overwriting any value that is already stored.
        setWriteOffType();
    }

}
