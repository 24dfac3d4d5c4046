/*
 * Handles expense bills where a bill-level flag decides whether each expense row carries its own
 * reimburser instead of the applier. On PC it limits the reimburser picker to people with a
 * department inside the bill's department or company scope, and on mobile it defaults the flag for
 * new bills from the user's personal settings. Changes to the flag, applier, org, company or a row
 * reimburser can reset rows to the applier, clear the receipt entry or fill the row cost
 * department. A toolbar button rebuilds receipt rows from approved amounts summed per reimburser,
 * and submit either checks row reimbursers or stamps the applier on every row.
 */
package kd.fi.er.formplugin.daily.web.reimburse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.UserEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.invoicecloud.cache.model.ErCacheUtils;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.servicehelper.PayeeServiceHelper;
import kd.fi.er.business.utils.CollectorsUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang3.StringUtils;

public class MultiReimburserPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {
    private static Log logger = LogFactory.getLog(MultiReimburserPlugin.class);


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        if (!isPCView()) {
            return;
        }
        this.addItemClickListeners("receiveentrytoolbar");
        this.addItemClickListeners("multireimburserreceivebtn");
        this.addClickListeners("receiveentrytoolbar", "multireimburserreceivebtn");
        BasedataEdit control = (BasedataEdit) this.getControl("reimburser");
        control.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        if (isMobView()) {
            return;
        }
        // Scope comes from the applier's setting: true filters by the bill company and all its
        // subordinate orgs, false by the bill org alone.
        if ("reimburser".equals(event.getProperty().getName())) {
            Long userId = ErCommonUtils.getPk(this.getModel().getValue("applier"));
            boolean isCompanyMultiReimburser = SystemParamterUtil.getScopeOfMultiReimburserByUser(userId);
            String filterProperty = isCompanyMultiReimburser ? "company" : "org";
            DynamicObject reimburseOrg = (DynamicObject) this.getModel().getValue(filterProperty);
            if (reimburseOrg != null) {
                ListShowParameter cardF7Param = (ListShowParameter) event.getFormShowParameter();
                // The default filter matches users having any department entry whose master id
                // equals the selected org's master id; in company scope it is replaced, not
                // combined, by an "in" filter over the subordinate list.
                QFilter qFilter = QFilter.of("entryentity.dpt.masterid=?", new Object[]{reimburseOrg.get("masterid")});
                if (isCompanyMultiReimburser) {
                    // The final true asks for the company itself to be included among its
                    // subordinates, so users placed directly in the company also match.
                    List<Long> allOrgList = OrgUnitServiceHelper.getAllSubordinateOrgs(Long.valueOf(1L), Collections.singletonList(Long.valueOf(reimburseOrg.get("masterid").toString())), true);
                    qFilter = new QFilter("entryentity.dpt.masterid", "in", allOrgList);
                }
                cardF7Param.getListFilterParameter().getQFilters().add(qFilter);
                // The custom parameter is set in both scopes, but only when an org or company is
                // filled; with none, the picker opens unfiltered.
                cardF7Param.setCustomParam("isIncludeAllSub", Boolean.TRUE);
            }
        }
    }


    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // While the standard config entry reads "1", the setting is written as a parameter, the
        // config row is saved with value 2 and its cache entry removed, so the block is not meant
        // to repeat on later binds.
        if ("1".equals(ErStdConfig.get("scope_of_multi_reimburser"))) {
            ErCommonUtils.saveEMParameter(100000L, "scopeofmultireimburser", 1);

            DynamicObject erStdconfig = BusinessDataServiceHelper.loadSingle("er_stdconfig", "key,value", new QFilter[]{new QFilter("key", "=", "scope_of_multi_reimburser")});
            erStdconfig.set("value", 2);
            SaveServiceHelper.update(erStdconfig);
            ErCacheUtils.remove("er_stdconfig", "scope_of_multi_reimburser");
        }

        IDataModel model = this.getModel();
        if (isMobView() && isAddNewBill()) {
            Boolean ismultireimburser = getIsMultiReimburser();
            // Wrapping the write in beginInit/endInit keeps the default from being handled as a
            // user change, so the row resets in propertyChanged are not run.
            model.beginInit();
            model.setValue("ismultireimburser", ismultireimburser);
            model.endInit();
        }
        if (isPCView()) {
            Boolean multiReimburserFlag = (Boolean) model.getValue("ismultireimburser");
            // Only the true case is handled here; with the flag off the reimburser column keeps
            // its designed must-input setting.
            if (multiReimburserFlag) {
                UserEdit editor = (UserEdit) this.getView().getControl("reimburser");
                if (null != editor) {
                    editor.setMustInput(true);
                }
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        // Only the first change-set entry is read; its row index is what the reimburser case uses
        // to place the cost department.
        Object propValue = valueSet[0].getNewValue();
        Long userId = ErCommonUtils.getPk(this.getModel().getValue("applier"));
        switch (propName) {
            case "ismultireimburser":
                // Turning the flag on only makes the row field mandatory; turning it off resets
                // every row to the applier and clears the receipt entry.
                if ((Boolean) propValue) {
                    UserEdit editor = (UserEdit) this.getView().getControl("reimburser");
                    editor.setMustInput(true);
                }
                if (!(Boolean) propValue) {
                    deleteMoreReimburserData();
                }
                break;
            case "applier": {
                // Here propValue is the new applier. Rows whose reimburser still belongs to the
                // bill's company (company scope) or department (department scope) are kept, others
                // are reassigned to the new applier.
                Boolean ismultireimburser = (Boolean) getModel().getValue("ismultireimburser");
                Long deptId = ErCommonUtils.getPk(this.getModel().getValue("org"));
                Long companyId = ErCommonUtils.getPk(this.getModel().getValue("company"));
                if (ismultireimburser) {
                    boolean isCompanyMultiReimburser = SystemParamterUtil.getScopeOfMultiReimburserByUser(userId);
                    if (isCompanyMultiReimburser) {
                        updataRowReimburserByCompanyOrDept("company", companyId, propValue);
                    } else {
                        updataRowReimburserByCompanyOrDept("dept", deptId, propValue);
                    }
                } else {
                    deleteMoreReimburserData();
                }
                break;
            }
            case "org":
                if (null == propValue) {
                    return;
                }
                // An org change only matters in department scope and with the flag on; it then
                // resets every row to the applier, since existing reimbursers may lie outside the
                // new department.
                if (SystemParamterUtil.getScopeOfMultiReimburserByUser(userId)) {
                    return;
                }
                Boolean flag = (Boolean) this.getModel().getValue("ismultireimburser");
                if (flag) {
                    deleteMoreReimburserData();
                }
                break;
            case "company":
                if (null == propValue) {
                    return;
                }
                // Mirror of the org case: a company change resets rows only in company scope.
                if (!SystemParamterUtil.getScopeOfMultiReimburserByUser(userId)) {
                    return;
                }
                if ((Boolean) this.getModel().getValue("ismultireimburser")) {
                    deleteMoreReimburserData();
                }
                break;
            case "reimburser": {
                String costOrgHeadShow = CommonServiceHelper.getBillCostOrgShowType(this.getView());
                // Nothing is derived when the cost org is shown on the header ("1") or the
                // reimburser was cleared.
                if (StringUtils.equals("1", costOrgHeadShow)) {
                    return;
                }
                if (propValue == null) {
                    return;
                }
                Boolean isMultiReimburser = (Boolean) this.getModel().getValue("ismultireimburser");
                if (isMultiReimburser) {
                    Long companyId = ErCommonUtils.getPk(this.getModel().getValue("company"));
                    // Unlike the other cases, scope is read here by the bill company rather than
                    // by the applier.
                    boolean isCompany = SystemParamterUtil.getScopeOfMultiReimburser(companyId);
                    if (!isCompany) {
                        return;
                    }

                    DynamicObjectCollection reimburserEntry = ((DynamicObject) propValue).getDynamicObjectCollection("entryentity");
                    //去除不是公司本身和子级的部门的行
                    List<DynamicObject> validDpts = reimburserEntry.stream().filter(row -> {
                        long dptId = row.getDynamicObject("dpt").getLong("id");
                        // A department row is kept when it is the company itself or the company
                        // appears among its superiors under view "01".
                        return (dptId == companyId || ((Set) OrgUnitServiceHelper.getAllSuperiorOrgs("01", dptId).stream().collect(Collectors.toSet())).contains(companyId));
                    }).collect(Collectors.toList());

                    // Non-part-time departments win, taking the first in entry order; otherwise
                    // the part-time department with the smallest id is used. Example: only
                    // part-time rows with dpt ids 30 and 12 give 12. With no valid rows the cost
                    // department is left unchanged.
                    Map<Boolean, List<DynamicObject>> groupByIspartDeptMap = validDpts.stream().collect(Collectors.partitioningBy(row -> {
                        return row.getBoolean("ispartjob");
                    }));
                    if (!groupByIspartDeptMap.get(false).isEmpty()) {
                        this.getModel().setValue("entrycostdept", groupByIspartDeptMap.get(false).get(0).getDynamicObject("dpt"), valueSet[0].getRowIndex());
                        return;
                    }

                    if (!groupByIspartDeptMap.get(true).isEmpty()) {
                        //根据dpt的id排序，取第一个
                        Optional<DynamicObject> dptOp = groupByIspartDeptMap.get(true).stream().sorted(Comparator.comparing(row -> row.getDynamicObject("dpt").getLong("id"))).findFirst();
                        this.getModel().setValue("entrycostdept", dptOp.get().getDynamicObject("dpt"), valueSet[0].getRowIndex());
                        return;
                    }
                }

                return;
            }
        }

    }

    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        if (!isPCView()) {
            return;
        }
        String itemKey = evt.getItemKey();
        switch (itemKey) {
            // Existing receipt rows are deleted before rebuilding, so repeated clicks do not stack
            // duplicate rows.
            case "multireimburserreceivebtn":
                deleteAccountEntry();
                groupBySumAmount();
                break;
        }
    }

    private void deleteMoreReimburserData() {
        IDataModel model = this.getModel();
        int expEntrycount = model.getEntryRowCount("expenseentryentity");
        if (expEntrycount > 0) {
            // Every row gets the applier's primary key, whatever its current reimburser, before
            // the receipt entry is cleared.
            for (int i = expEntrycount - 1; i >= 0; i--) {
                model.setValue("reimburser", ErCommonUtils.getPk(model.getValue("applier")), i);
            }
        }
        deleteAccountEntry();
    }


    /**
     * 删除收款信息
     */
    private void deleteAccountEntry() {
        // On mobile the receipt entry is left untouched, so deleteMoreReimburserData there only
        // resets row reimbursers.
        if (isMobView())
            return;
        IDataModel model = this.getModel();
        model.deleteEntryData("accountentry");
    }

    /**
     * 按报销人分组汇总核定金额，用报销人的默认账户生成收款信息，
     * 生成失败的报销人提示手工添加
     */
    private void groupBySumAmount() {
        IDataModel model = this.getModel();
        Set<Long> buildFailedSet = new HashSet<>();
        DynamicObjectCollection expenseEntryDOs = model.getEntryEntity("expenseentryentity");
        ((Map) expenseEntryDOs.stream().filter((expenseEntryDO) -> {
            return expenseEntryDO.getDynamicObject("reimburser") != null;
        }).collect(Collectors.groupingBy((expenseEntryDO) -> {
            return (Long) expenseEntryDO.getDynamicObject("reimburser").getPkValue();
        }, CollectorsUtil.summingBigDecimal((expenseEntryDO) -> {
            return expenseEntryDO.getBigDecimal("expeapprovecurramount");
        })))).forEach((BiConsumer<Long, BigDecimal>) (reimburserId, approveCurrAmount) -> {
            if (!buildMultiAccountEntry(reimburserId, approveCurrAmount)) {
                buildFailedSet.add(reimburserId);
            }
        });
        if (buildFailedSet.size() > 0) {
            // Names come from the cached user list; ids with no user record are dropped, and the
            // message is shown only if some name remains.
            Map<Object, DynamicObject> userArray = BusinessDataServiceHelper.loadFromCache("bos_user", "id,name", new QFilter[]{new QFilter("id", "in", buildFailedSet)});
            List<String> userNameList = new ArrayList<>(userArray.size());

            for (DynamicObject user : userArray.values()) {
                userNameList.add(user.getLocaleString("name").getLocaleValue());
            }

            if (userNameList.size() > 0) {
                // The name list is formatted by its toString, giving text such as "[Name1, Name2]"
                // before the prompt; order follows the returned map.
                this.getView().showConfirm(String.format("%1$s%2$s", userNameList, ResManager.loadKDString("没有自动产生收款信息，请手工添加！", "MultiReimburserPlugin_0", "fi-er-formplugin")), MessageBoxOptions.OK);
            }
        }

    }

    /**
     * 构造收款信息
     */
    private boolean buildMultiAccountEntry(Long reimburserId, BigDecimal approveCurrAmount) {
        IDataModel model = this.getModel();
        // Only the first default account returned is used; null or empty means the reimburser gets
        // no receipt row.
        List<DynamicObject> defaultAccounts = PayeeServiceHelper.getOtherDefaultAccountByPayerID(reimburserId, (Long) null, false);
        if (null != defaultAccounts && defaultAccounts.size() >= 1) {
            DynamicObjectCollection expenseEntry = this.getModel().getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
            // The cost company is taken from the first expense row of this reimburser; rows with no
            // reimburser are skipped, as in the grouping.
            Optional<DynamicObject> costCompanyOp = expenseEntry.stream().filter(row -> {
                return row.getDynamicObject("reimburser") != null && row.getDynamicObject("reimburser").getLong("id") == reimburserId;
            }).map(row -> {
                return row.getDynamicObject("entrycostcompany");
            }).findFirst();

            // The new row takes the bill currency at rate 1, so the received, original received
            // and both unpaid amounts all equal the summed approved amount.
            int rowIndex = model.createNewEntryRow("accountentry");
            CoreBaseBillServiceHelper.fillAccountEntry(model, rowIndex, defaultAccounts.get(0));
            model.setValue("accountcurrency", model.getValue("currency"), rowIndex);
            model.setValue("accexchangerate", BigDecimal.ONE, rowIndex);
            model.setValue("receiveamount", approveCurrAmount, rowIndex);
            model.setValue("orireceiveamount", approveCurrAmount, rowIndex);
            model.setValue("accnotpayamount", approveCurrAmount, rowIndex);
            model.setValue("oriaccnotpayamount", approveCurrAmount, rowIndex);

            // The cost company is written only if the bill defines the acccostcompany field and a
            // matching expense row exists.
            if (costCompanyOp.isPresent() && this.getModel().getProperty("acccostcompany") != null) {
                model.setValue("acccostcompany", costCompanyOp.get(), rowIndex);
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String operateKey = ((FormOperate) args.getSource()).getOperateKey();
        switch (operateKey) {
            case "submit":
                Boolean flag = (Boolean) getModel().getValue("ismultireimburser");
                DynamicObjectCollection entrys = this.getModel().getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
                // With the flag on, submit is cancelled at the first row missing a reimburser,
                // reported with a 1-based row number; a third-row gap reads as row 3. Later gaps
                // are not reported.
                if (flag) {
                    for (int i = 0; i < entrys.size(); i++) {
                        DynamicObject entry = entrys.get(i);
                        DynamicObject reimburser = (DynamicObject) entry.get("reimburser");
                        if (reimburser == null) {
                            args.setCancel(true);
                            int index = i + 1;
                            this.getView().showErrorNotification(String.format("%1$s%2$s%3$s", ResManager.loadKDString("请填写“费用明细”第", "MultiReimburserPlugin_1", "fi-er-formplugin"), index, ResManager.loadKDString("行“报销人”字段", "MultiReimburserPlugin_2", "fi-er-formplugin")));
                            break;
                        }
                    }
                }
                // With the flag off, each row's reimburser id is set straight on the data entity
                // to the applier's key, bypassing setValue and its change handling.
                if (!flag) {
                    Long applierId = (Long) this.getModel().getDataEntity(true).getDynamicObject("applier").getPkValue();
                    for (int i = 0; i < entrys.size(); i++) {
                        DynamicObject entry = entrys.get(i);
                        entry.set("reimburser_id", applierId);
                    }
                }
                break;

        }
    }

    /**
     * 判断视图非移动端
     * @return true为PC  false为移动端
     */
    private boolean isPCView() {
        boolean isPCView = false;
        IFormView view = this.getView();
        // Any view that is not an IMobileView counts as PC, so isPCView and isMobView are always
        // opposites.
        if (!(view instanceof IMobileView)) {
            isPCView = true;
        }
        return isPCView;
    }



    /**
     * 判断视图为移动端
     *
     * @return true为移动端  false为PC
     */
    private boolean isMobView() {
        boolean isMobView = false;
        IFormView view = this.getView();
        if (view instanceof IMobileView) {
            isMobView = true;
        }
        return isMobView;
    }



    /**
     * 判断新单
     *
     * @return true为新单  false为旧单
     */
    private boolean isAddNewBill() {
        boolean isAddNewBill = false;
        BillShowParameter billShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
        // Only the ADDNEW status counts; edit and view modes of an existing bill return false.
        if (BillOperationStatus.ADDNEW.equals(billShowParameter.getBillStatus())) {
            isAddNewBill = true;
        }
        return isAddNewBill;
    }



    /**
     * 从用户个人信息获取是否多人报销的默认值
     */
    private static Boolean getIsMultiReimburser() {
        boolean ismultireimburser = false;
        // Reads the current login user's trip personal settings, not the bill applier's; with no
        // settings the flag defaults to false.
        DynamicObject[] personalSettingInfos = CommonServiceHelper.getTripPersonalSetting(Long.parseLong(RequestContext.get().getUserId()));
        if (personalSettingInfos != null && personalSettingInfos.length > 0) {
            ismultireimburser = personalSettingInfos[0].getBoolean("ismultireimburser");
        }
        return ismultireimburser;
    }

    /**
     * 更新行报销人信息按公司和部门
     * @param updataFlag  判断需要更新>公司或部门
     * @param newFlagId   公司或部门
     * @param applier     申请人
     */
    private void updataRowReimburserByCompanyOrDept(String updataFlag, Long newFlagId, Object applier) {
        // A row whose reimburser has a department matching the new scope keeps its reimburser. In
        // company scope the match is on the company derived from each department, in department
        // scope on the department id. Unmatched rows, and rows with no reimburser yet, get the new
        // applier. rowIndex advances exactly once per row in either case, so it always points at
        // the current row.
        IDataModel model = this.getModel();
        DynamicObjectCollection expenses = model.getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
        int rowIndex = 0;
        for (DynamicObject expense : expenses) {
            boolean flag = true;
            DynamicObject reimburser = expense.getDynamicObject("reimburser");
            // A row with no reimburser has no department entries, so it stays flagged and is given
            // the applier.
            List<DynamicObject> reimburserEntrys = reimburser == null ? Collections.emptyList() : reimburser.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : reimburserEntrys) {
                Long commonID = null;
                DynamicObject dept = entry.getDynamicObject("dpt");
                // Department entries without a department are skipped and cannot match.
                if (dept == null) {
                    continue;
                }
                Long deptID = (Long) dept.getPkValue();
                if (updataFlag.equals("company")) {
                    // The company is resolved from each department; a null result counts as no
                    // match. Example: new company 100 with reimburser departments resolving to 200
                    // and 100 keeps the reimburser.
                    commonID = CoreBaseBillServiceHelper.initCompanyByDept((Long) dept.getPkValue());
                    if (commonID == null || !commonID.equals(newFlagId)) {
                        continue;
                    }
                    rowIndex++;
                    flag = false;
                    break;
                } else {
                    if (!deptID.equals(newFlagId)) {
                        continue;
                    }
                    rowIndex++;
                    flag = false;
                    break;
                }
            }

            if (flag) {
                // The row index advances here for reassigned rows, and inside the inner loop for
                // matched ones, so it tracks the loop position.
                model.setValue("reimburser", applier, rowIndex++);
            }
        }
    }
}
