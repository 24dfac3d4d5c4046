/*
 * Drives the share-rule part of an expense bill form: it narrows the department picker on org-rule
 * rows, keeps the header start and end dates in order, and regenerates rule rows (one per month or
 * year) from that range. Date edits flow from propertyChanged into autoBuildEntry, which either
 * rebuilds at once or asks first and resumes in confirmCallBack; both paths end in
 * genRuleEntryByDate. afterAddRow fills empty company, department or month fields on new rule
 * rows, including rows created during regeneration. isShareBill decides whether rule rows belong
 * to the bill itself or to the current expense row.
 */
package kd.fi.er.formplugin.share;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.formplugin.util.OrgUtils;

import org.apache.commons.lang3.StringUtils;

public class CommonShareRulePlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only forms that include this department control get the picker listener.
        BasedataEdit control = (BasedataEdit) this.getControl("entrycostdept_orgrule");
        if (control != null)
            control.addBeforeF7SelectListener(this);
        // 排除冻结组织
        OrgUtils.excludeFreezeOrg(this.getControl("sdentrycostdept"));
        OrgUtils.excludeFreezeOrg(this.getControl("entrycostdept_orgrule"));
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent arg) {
        if ("entrycostdept_orgrule".equals(arg.getProperty().getName())) {
            ListShowParameter formShowParameter = (ListShowParameter) arg.getFormShowParameter();
            // Single selection is forced because each rule row holds one department.
            formShowParameter.setMultiSelect(Boolean.FALSE);
            int currentRow = arg.getRow();
            DynamicObject costcomany = (DynamicObject) getModel().getValue("entrycostcompany_orgrule", currentRow);
            if (costcomany != null) {
                List<Long> useOrgList = new ArrayList<>();
                // The company's masterid seeds the subordinate and administrative-relation
                // lookups, while the structure query below filters by the company's primary key.
                List<Long> orgIds = Collections.singletonList(Long.valueOf(costcomany.get("masterid").toString()));
                QFilter treeTypeFilter= new QFilter("view.treetype", "=", "01");
                QFilter orgFilter = new QFilter("org", "=", costcomany.getPkValue());
                QFilter[] filters = new QFilter[] {treeTypeFilter,orgFilter};
                DynamicObject orgInfo = QueryServiceHelper.queryOne("bos_org_structure", "org", filters);
                // Subordinates are added only when the company appears in the organization
                // structure with tree type "01"; administrative relations are added in either
                // case.
                if (orgInfo != null) {
                    List<Long> allOrgList = OrgUnitServiceHelper.getAllSubordinateOrgs(Long.valueOf(1L), orgIds, true);
                    useOrgList.addAll(allOrgList);// All subordinate org
                }
                List<Long> relationOrgList = OrgUnitServiceHelper.getAdminOrgRelation(orgIds, true);
                useOrgList.addAll(relationOrgList);
                // When neither lookup returns any id, the picker keeps its default filters and no
                // restriction is added.
                if (useOrgList.size() > 0) {
                    QFilter qFilter = new QFilter("masterid", "in", useOrgList);
                    ListShowParameter cardF7Param = (ListShowParameter)arg.getFormShowParameter();
                    cardF7Param.getListFilterParameter().getQFilters().add(qFilter);
                    cardF7Param.setCustomParam("isIncludeAllSub", Boolean.TRUE);
                }
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        // Only the first entry of the change set is read, so the handler reacts to one row per
        // event.
        Object propNewValue = valueSet[0].getNewValue();
        int rowIndex = valueSet[0].getRowIndex();
        IDataModel dataModel = this.getModel();
        switch (propName) {
            case "entrycostcompany_orgrule":
                // Changing a row's cost company clears that row's department, because the
                // department picker is scoped by that company.
                dataModel.setValue("entrycostdept_orgrule", null, rowIndex);
                break;
            case "entrymonth_monthrule":
                if (propNewValue != null) {
                    // The picked date is replaced on the same row by CommonServiceHelper's result
                    // for it. Rows generated by genRuleEntryByDate pass through here too, because
                    // it writes this field.
                    dataModel.setValue("entrymonth_monthrule", CommonServiceHelper.getLastDayOfMonthBy((Date) propNewValue), rowIndex);
                }
                break;
            case "sharerule_startdate":
                if (propNewValue == null) {
                    return;
                }
                Date eDate = (Date) dataModel.getValue("sharerule_enddate");
                if (eDate == null) {
                    return;
                }
                // A start date later than the end date pulls the end date forward to match.
                // beginInit/endInit keep that write from firing the end-date branch, and
                // updateView refreshes the field the user did not touch.
                if (((Date) propNewValue).after(eDate)) {
                    dataModel.beginInit();
                    dataModel.setValue("sharerule_enddate", propNewValue);
                    dataModel.endInit();
                    this.getView().updateView("sharerule_enddate");
                }
                // Rows are rebuilt whenever both dates are set, even if neither date was adjusted.
                this.autoBuildEntry();
                break;
            case "sharerule_enddate":
                if (propNewValue == null) {
                    return;
                }
                Date sDate = (Date) dataModel.getValue("sharerule_startdate");
                if (sDate == null) {
                    return;
                }
                // This mirrors the start-date case: an end date before the start date moves the
                // start date back to it.
                if (((Date) propNewValue).before(sDate)) {
                    dataModel.beginInit();
                    dataModel.setValue("sharerule_startdate", propNewValue);
                    dataModel.endInit();
                    this.getView().updateView("sharerule_startdate");
                }
                this.autoBuildEntry();
                break;
            default:
                break;
        }
    }

    /**
     * Finds the rule rows a rebuild would replace. On share bills these are the bill-level rule
     * entry; otherwise they are the rule sub-entry of the current expense row.
     */
    private void autoBuildEntry() {
        DynamicObjectCollection ruleEntrys = null;
        IDataModel model = this.getModel();
        if (this.isShareBill()) {
            ruleEntrys = model.getDataEntity(true).getDynamicObjectCollection("expenseentryentity_rule");

        } else {
            DynamicObjectCollection expenEntrys = model.getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
            if (expenEntrys != null && expenEntrys.size() > 0) {
                int expenEntryIndex = model.getEntryCurrentRowIndex("expenseentryentity");
                ruleEntrys = expenEntrys.get(expenEntryIndex).getDynamicObjectCollection("expenseentryentity_rule");
            }
        }

        // Two or more existing rows trigger a confirmation. Zero or one row, or no collection at
        // all, rebuilds without asking, so a single existing row is replaced silently.
        if (ruleEntrys != null && ruleEntrys.size() != 0 && ruleEntrys.size() != 1) {
            this.beforeConfirmRebuild();
        } else {
            this.genRuleEntryByDate();
        }
    }

    private void beforeConfirmRebuild() {
        // The callback id "sharerule_date" must match the id checked in confirmCallBack; otherwise
        // a Yes answer would not rebuild.
        this.getView().showConfirm(ResManager.loadKDString("是否根据分摊月份重新生成分摊信息表?", "CommonShareRulePlugin_0", "fi-er-formplugin", new Object[0]), MessageBoxOptions.YesNo, new ConfirmCallBackListener("sharerule_date"));
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Any answer other than Yes, or any other callback id, leaves the existing rows untouched.
        if ("sharerule_date".equalsIgnoreCase(messageBoxClosedEvent.getCallBackId()) && MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            this.genRuleEntryByDate();
        }

    }

    private void genRuleEntryByDate() {
        IDataModel model = this.getModel();
        Date sDate = (Date) model.getValue("sharerule_startdate");
        Date eDate = (Date) model.getValue("sharerule_enddate");
        String entityProp;
        // Nothing is deleted or generated unless both dates are set.
        if (sDate != null && eDate != null) {
            DynamicObject bill = model.getDataEntity(true);
            if (this.isShareBill()) {
                Object shareMethod = model.getValue("sharemethod");
                // Share bills keep their expenses in expenseentryentity_wait; other bills in this
                // branch use expenseentryentity.
                if (ErEntityTypeUtils.isShareBill(getView().getEntityId())) {
                    entityProp = "expenseentryentity_wait";
                } else {
                    entityProp = "expenseentryentity";
                }
                // Amount-based sharing outside trip reimbursements ties rule rows to one expense
                // row, so at least one expense row must exist. Otherwise a tip is shown and
                // nothing changes.
                if (StringUtils.equals("amount", String.valueOf(shareMethod)) && !ErEntityTypeUtils.isTripReimburseBill(this.getView().getEntityId())) {
                    DynamicObjectCollection expenEntrys =  bill.getDynamicObjectCollection(entityProp);
                    if (expenEntrys == null || expenEntrys.size() < 1) {
                        this.getView().showTipNotification(ResManager.loadKDString("请选择一条费用明细。", "CommonShareRulePlugin_1", "fi-er-formplugin", new Object[0]));
                        return;
                    }
                }

                DynamicObjectCollection ruleEntrys = bill.getDynamicObjectCollection("expenseentryentity_rule");
                if (ruleEntrys != null && ruleEntrys.size() > 0) {
                    if (StringUtils.equals("amount", String.valueOf(shareMethod)) && !ErEntityTypeUtils.isTripReimburseBill(this.getView().getEntityId())) {
                        // Only rule rows whose sharewaitid_comrule equals the current expense
                        // row's primary key are removed, which keeps rows belonging to other
                        // expense rows. Indices are gathered first and deleted in one call, so
                        // deleting does not shift rows the loop has yet to visit.
                        int expenEntryIndex = model.getEntryCurrentRowIndex(entityProp);
                        DynamicObjectCollection expenEntrys =bill.getDynamicObjectCollection(entityProp);
                        DynamicObject expenEntry = expenEntrys.get(expenEntryIndex);
                        Long entryId = (Long) expenEntry.getPkValue();
                        List<Integer> needDelIndexs = Lists.newArrayList();

                        for (int i = 0; i < ruleEntrys.size(); i++) {
                            DynamicObject ruleEntry = ruleEntrys.get(i);
                            Long waitId = ruleEntry.getLong("sharewaitid_comrule");
                            if (entryId.compareTo(waitId) == 0) {
                                needDelIndexs.add(i);
                            }
                        }

                        if (!needDelIndexs.isEmpty()) {
                            model.deleteEntryRows("expenseentryentity_rule", needDelIndexs.stream().mapToInt(i -> {
                                return i;
                            }).toArray());
                        }
                    } else {
                        // Other share methods, and trip reimbursements, replace the whole rule
                        // entry.
                        model.deleteEntryData("expenseentryentity_rule");
                    }
                }
            } else {
                DynamicObjectCollection expenEntrys = bill.getDynamicObjectCollection("expenseentryentity");
                if (expenEntrys != null && expenEntrys.size() > 0) {
                    int expenEntryIndex = model.getEntryCurrentRowIndex("expenseentryentity");
                    DynamicObjectCollection ruleEntrys = expenEntrys.get(expenEntryIndex).getDynamicObjectCollection("expenseentryentity_rule");
                    if (ruleEntrys != null && ruleEntrys.size() > 0) {
                        // On bills that are not share bills, the rule rows are children of the
                        // current expense row, and this call clears them.
                        model.deleteEntryData("expenseentryentity_rule");
                    }
                }
            }

            Calendar min = Calendar.getInstance();
            min.setTime(sDate);
            // Calendar fields 1 and 2 are YEAR and MONTH. The start moves to the first day of its
            // month and the end to the second day of its month, so the end month's first day still
            // falls before the bound; each date keeps its time of day.
            min.set(min.get(1), min.get(2), 1);
            Calendar max = Calendar.getInstance();
            max.setTime(eDate);
            max.set(max.get(1), max.get(2), 2);
            Object shareRule = this.getModel().getValue("sharerule");
            int indexType = 2;
            if (StringUtils.equals("yearrule", String.valueOf(shareRule))) {
                indexType = 1;
                // For yearrule the bound takes the end year but the start month, so one row is
                // made per year in the start month. For example, a start in March of year Y and an
                // end in January of year Y+2 gives rows for March of Y, Y+1 and Y+2.
                max.set(max.get(1), min.get(2), 2);
            }
            // 重新设置分摊规则分录
            Calendar curr = min;

            // curr is the same object as min and is advanced in place. With monthrule, a start on
            // the 15th of March and an end on the 10th of May yield rows for the first of March,
            // April and May, and the loop stops at June.
            while(curr.before(max)) {
                // Each new row fires afterAddRow, whose default month is overwritten by the
                // explicit setValue on the next line; that write then passes through
                // propertyChanged.
                int index = model.createNewEntryRow("expenseentryentity_rule");
                model.setValue("entrymonth_monthrule", curr.getTime(), index);
                curr.add(indexType, 1);
            }

        }
    }

    @Override
    public void afterAddRow(AfterAddRowEventArgs e) {
        String entryName = e.getEntryProp().getName();
        if ("expenseentryentity_rule".equalsIgnoreCase(entryName)) {
            IDataModel model = this.getModel();
            Object shareRule = model.getValue("sharerule");
            // Under orgrule, only empty company and department fields are filled, so values
            // already on the new rows are kept.
            if (StringUtils.equals("orgrule", String.valueOf(shareRule))) {
                RowDataEntity[] rowDataEntities = e.getRowDataEntities();
                // The header cost company and department may be empty. In that case the
                // matching row field is left empty.
                Object costcompanyId = model.getValue("costcompany") == null ? null : ((DynamicObject) model.getValue("costcompany")).getPkValue();
                Object costdeptId = model.getValue("costdept") == null ? null : ((DynamicObject) model.getValue("costdept")).getPkValue();

                for (RowDataEntity rowData : rowDataEntities) {
                    Object costcompany_rule = rowData.getDataEntity().get("entrycostcompany_orgrule");
                    if (costcompany_rule == null) {
                        int index = rowData.getRowIndex();
                        model.setValue("entrycostcompany_orgrule", costcompanyId, index);
                    }
                    Object costdept_rule = rowData.getDataEntity().get("entrycostdept_orgrule");
                    if (costdept_rule == null) {
                        int index = rowData.getRowIndex();
                        model.setValue("entrycostdept_orgrule", costdeptId, index);
                    }
                }
            }

            // Under month and year rules, an empty month defaults to the bill's bizdate on the
            // first row and to the previous row's month plus one month on later rows. This steps
            // by one month even under yearrule, and a row following an empty one stays empty.
            if (StringUtils.equals("monthrule", String.valueOf(shareRule)) || StringUtils.equals("yearrule", String.valueOf(shareRule))) {
                RowDataEntity[] rowDataEntities = e.getRowDataEntities();

                for (RowDataEntity rowData : rowDataEntities) {
                    int index = rowData.getRowIndex();
                    Date curDate =(Date) model.getValue("entrymonth_monthrule", index);
                    if (curDate == null) {
                        if (index == 0) {
                            model.setValue("entrymonth_monthrule", model.getValue("bizdate"), index);
                        }
                        if (index > 0) {
                            Date preDate =(Date) model.getValue("entrymonth_monthrule", index - 1);
                            if(preDate!=null){
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(preDate);
                                cal.add(Calendar.MONTH, 1);
                                model.setValue("entrymonth_monthrule", cal.getTime(), index);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Project-application and cost-estimate bills return false, so their rule rows sit under the
     * current expense row. Every other bill type returns true and uses the bill-level rule entry.
     */
    protected boolean isShareBill() {
        DynamicObject bill = this.getModel().getDataEntity(true);
        String billType = bill.getDynamicObjectType().getName();
        if (ErEntityTypeUtils.isApplyProjectBill(billType)) {
            return false;
        } else if (ErEntityTypeUtils.isCostEstimateBill(billType)) {
            return false;
        } else {
            return true;
        }
    }
}
