/*
 * Mobile edit-form plugin for trip-style expense bills: it fills in a new bill, keeps the header
 * and row cost-bearing fields in step, and shows applier and loan details. On create it picks the
 * applier from a cached consignor id or the current user, builds field values through a service
 * helper, applies them, then derives the paying company from the cost-bearing company.
 * propertyChanged is the hub: changes to applier, department, cost department, cost company,
 * amount or currency spread into trip rows. On travel reimbursement bills they also reach traveler
 * sub-rows, addressed as sub-row j of trip row i. An isShare flag cached during initialize later
 * makes the form view-only and takes the applier name and photo from the stored bill.
 */
package kd.fi.er.formplugin.mobile;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.bean.CostDeptF7ChangePram;
import kd.fi.er.business.reimamountctl.utils.QuotaCtrlUtil;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.servicehelper.LoanBalanceServiceHelper;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.business.utils.TripBillTravelerUtils;
import kd.fi.er.common.model.UserCurrentDeptInfo;
import kd.fi.er.formplugin.util.DataCopyUtils;
import kd.fi.er.formplugin.util.FormOperateUtil;

import org.apache.commons.lang.StringUtils;

/**
 * 行程类单据抽象编辑界面基类 [抽取:差旅申请单、差旅报销单、行程借款单、行程申请单]
 */
public class CoreBaseBillEdit extends AbstractMobBillPlugIn implements ClickListener, RowClickEventListener {
    private static Log logger = LogFactory.getLog(CoreBaseBillEdit.class);
    /**
     * Fallback bank logo that ishaveAccountEntry uses when the payer record has no banklogo.
     */
    public static final String DEFAULT_BANK_URL = "/icons/pc/other/Yen_60_60.png";
    /**
     * Key of the mobile toolbar. It is hidden when the applier company or cost company is missing,
     * or when a shared bill is opened.
     */
    private static final String MTOOLBARAP = "mtoolbarap";
    /**
     * Copy of the isShare page-cache entry, reread in both afterBindData and initUserInfo.
     */
    private String isShareStr;
    /**
     * Page cache shared by the event handlers; it carries isShare from initialize to the later
     * binding handlers.
     */
    protected IPageCache pageCache;

    /**
     * 初始化
     */
    @Override
    public void initialize() {
        super.initialize();
        BillShowParameter billShowParameter = (BillShowParameter) this.getView().getFormShowParameter();
        // isShare comes from the caller's custom show parameters and is cached as text, so later
        // handlers compare its trimmed value with 1.
        Object isShare = billShowParameter.getCustomParams().get("isShare");
        logger.info("param isShare in tripreimbursebill is:" + isShare);
        pageCache = this.getPageCache();
        // The value is cached only when the parameter is present; an absent parameter removes
        // nothing.
        if (isShare != null) {
            pageCache.put("isShare", String.valueOf(isShare));
        }
    }

    /**
     * 新建数据后初始化单据
     *
     * @param e
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        IDataModel model = this.getModel();
        // Here the page cache is taken from the view service rather than from the pageCache field.
        IPageCache pageCache = this.getView().getService(IPageCache.class);
        Long currentUserID;
        // 没有传参，使用当前用户，不然使用传参的id作为出差人
        if (pageCache.get("consignorId") != null) {
            // A consignor id left in the page cache by the caller overrides the logged-in user;
            // Long.valueOf throws if the cached text is not numeric.
            currentUserID = Long.valueOf(pageCache.get("consignorId"));
            // 用完即把consignorId从页面缓存中删除
            pageCache.remove("consignorId");
        } else {
            RequestContext requestContext = RequestContext.get();
            currentUserID = Long.valueOf(requestContext.getUserId());
        }

        // 创建单据
        Map<String, Object> billMap = CoreBaseBillServiceHelper.createNewData(currentUserID);

        // 如果传入了用户信息，则按照传入的用户及部门填单
        Map<String, Object> custom = this.getView().getFormShowParameter().getCustomParams();
        // A non-blank userInfo JSON, parsed with fastjson into UserCurrentDeptInfo, replaces the
        // bill map built above with one for the given user and department. In that case the first
        // createNewData result is discarded.
        Object parameterStr  = custom.get("userInfo");
        if(parameterStr != null &&  StringUtils.isNotBlank(parameterStr.toString()) ){
            UserCurrentDeptInfo userInfo = JSON.parseObject(parameterStr.toString(),UserCurrentDeptInfo.class);
            billMap = CoreBaseBillServiceHelper.createNewData(Long.valueOf(userInfo.getUserId()),Long.valueOf(userInfo.getDeptId()));
        }

        // 对外服务（为了外部业务传递而写的）
        CoreBaseBillServiceHelper.extService(this.getView(), billMap);
        // extService receives the map before it is written into the model, so any change it makes
        // to the map is applied here.
        CoreBaseBillServiceHelper.initObjByMap(model, billMap);
        // 来源-创建为新增
        model.setValue("origin", Integer.valueOf(2));
        // 控制显示费用承担信息
        if (model.getValue("company") == null) {
            // The two company checks are independent, so when both are empty two notifications
            // appear and the toolbar is hidden twice.
            this.getView().showErrorNotification(
                    ResManager.loadKDString(
                            "申请人公司为空，请联系管理员设置。",
                            "CoreBaseBillEdit_0", "fi-er-formplugin", new Object[0]));
            // 申请人公司为空隐藏提交按钮
            this.getView().setVisible(false, new String[]{CoreBaseBillEdit.MTOOLBARAP});
        }
        if (model.getValue("costcompany") == null) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString(
                            "费用承担公司为空，请联系管理员设置。",
                            "CoreBaseBillEdit_1", "fi-er-formplugin", new Object[0]));
            this.getView().setVisible(false, new String[]{CoreBaseBillEdit.MTOOLBARAP});
        }
        // 是否允许出行人与申请人是同一员工
        CommonServiceHelper.setMulWayToVisible(this.getModel(), this.getView());
        // 设置费用承担类型是否为多和出行人
        CommonServiceHelper.setIsMulTravelers(this.getModel(), this.getView());
        //设置支付公司
        this.setFundingOrg();
    }


    /**
     * 设置支付公司
     */
    private void setFundingOrg() {
        IDataModel model = this.getModel();
        // When costcompany is empty nothing is written, and paycompany keeps whatever it had.
        Object costCompany = model.getValue("costcompany");
        //首先看是否要使用费用承担公司作为默认值
        if (this.isNeedToSetFundingOrg() && costCompany != null) {
            //查询参数确定支付公司
            logger.info("开始设置支付公司");
            // The helper derives the funding org from the cost-bearing company, and it overwrites
            // any existing paycompany. This runs on create, on every costcompany change, and after
            // binding for pushed bills that have no pay company.
            DynamicObject fundingCompany = CoreBaseBillServiceHelper.getFundingOrg((DynamicObject) costCompany);
            model.setValue("paycompany",fundingCompany);
        }

    }

    /**
     * 是否需要设置 支付公司
     *
     * @return
     */
    protected boolean isNeedToSetFundingOrg() {
        // Hook for subclasses; returning false turns off automatic paycompany filling both here on
        // create and change and in the pushed-bill fallback in afterBindData.
        return true;
    }

    /**
     * 自定义
     */
    protected DynamicObject customerGetFundingOrg() {
        return null;
    }


    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        // Loaded bills get the same two visibility refreshes as new and copied bills, after the
        // helper sets the form status from this plugin.
        CoreBaseBillServiceHelper.setFromStatus(this);
        //是否允许出行人与申请人是同一员工
        CommonServiceHelper.setMulWayToVisible(this.getModel(), this.getView());
        // 设置费用承担类型是否为多和出行人
        CommonServiceHelper.setIsMulTravelers(this.getModel(), this.getView());
    }

    /**
     * 复制后操作
     *
     * @param e
     */
    @Override
    public void afterCopyData(EventObject e) {
        // The copy cleanup runs first, so the two flags below are computed from the cleaned model.
        super.afterCopyData(e);
        // 1.拷贝之后处理单据数据
        DataCopyUtils.afterCopyBill(this.getModel(), this.getView());
        // 2.是否允许出行人与申请人是同一员工
        CommonServiceHelper.setMulWayToVisible(this.getModel(), this.getView());
        // 3.设置费用承担类型是否为多和出行人
        CommonServiceHelper.setIsMulTravelers(this.getModel(), this.getView());
    }

    /**
     * 判断是否初始化账户信息列表
     */
    protected boolean initAccount() {
        // Returns true only when the account entry has no rows and billstatus is the string A or
        // D. A null or non-string status counts as blank and gives false. Example: zero rows with
        // status D gives true, and one row with status A gives false.
        int accRowCount = this.getModel().getEntryRowCount("accountentry");
        String billStatus = "";
        Object statusObj = this.getModel().getValue("billstatus");
        if (statusObj instanceof String) {
            billStatus = (String) statusObj;
        }
        //没有账户行且单据状态为A或D时才初始化
        return accRowCount == 0 && (StringUtils.equals("A", billStatus) || StringUtils.equals("D", billStatus));
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        IDataModel model = this.getModel();
        String propName = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        // Only the first change record is read, so for entry fields the handlers act on the new
        // value of the first changed row.
        Object propValue = valueSet[0].getNewValue();
        switch (propName) {
            case "applier":
                applierChange(model, propValue);
                break;
            case "org":
                // 申请部门变更事件
                deptChange((DynamicObject) propValue);
                break;
            //切换是否代占时，应该清空并重新维护行程/出行人的费用承担信息
            case "istravelers":
                //初始化出行人--与申请人保持一致需要初始化出行人实体
                TripBillTravelerUtils.initGetTravelerDefaultValue(model);
                // The new istravelers value is unboxed here; switching it to false rebuilds the
                // row cost org from the header after the traveler defaults are reset.
                if (!(Boolean) propValue) {
                    //切换为没代占，重置一下出行人的费用承担部门
                    CoreBaseBillServiceHelper.refreshEntryCostOrgByHeadCostOrg(model);
                }
                break;
            case "costdept":
                // 费用承担部门变更事件
                costDeptChange(model, propValue);
                break;
            case "costcompany":
                // 费用承担公司变更事件
                costCompanyChange((DynamicObject) propValue);
                // The paying company is recomputed after the new cost company has spread to the
                // rows, so any cost company change also replaces paycompany.
                setFundingOrg();
                break;
            // Amount and currency changes both re-total the trip rows and refresh the loan
            // balance, because the balance is queried per currency.
            case "tripamount":
            case "currency":
                // 行程金额变更事件
                tripAmountChange(model);
                //初始化账户余额
                initaccbalamount();
                break;
            default:
                break;
        }
    }

    /**
     * 申请人所在部门变更
     *
     * @param dept
     */
    protected void deptChange(DynamicObject dept) {
        // A cleared department stops here, so the traveler reset and quota recalculation are both
        // skipped.
        if (dept == null) {
            return;
        }
        //根据部门获取公司
        Long newCompanyId = CoreBaseBillServiceHelper.initCompanyByDept((Long) dept.getPkValue());
        // 如果新旧公司都有启用多费用承担或都不启用多费用承担，将费用承担信息恢复为默认
        DynamicObject oldCompany = (DynamicObject) this.getModel().getValue("company");
        // Traveler defaults are reset only when an old applier company exists and the helper
        // reports that the old and new companies need it; a first department choice with no
        // company skips this.
        if (oldCompany != null && TripBillTravelerUtils.needRecoverTravels((Long) oldCompany.getPkValue(),newCompanyId)){
            TripBillTravelerUtils.initGetTravelerDefaultValue(this.getModel());
        }

        // 当申请人部门所在的公司所设置的费用承担控制类型为2时，重新计算出行人的额度控制部门
        if (newCompanyId != null) {
            int showType = ErCommonUtils.getExpenseAssumeShowTypes(newCompanyId);
            // For show type 2, each traveler sub-row recomputes its quota-control department from
            // its expense item and cost department. On other bill types the rows are walked but
            // left unchanged.
            if (showType == 2) {
                // 行程明细实体
                DynamicObjectCollection tripEntrys = this.getModel().getDataEntity(true).getDynamicObjectCollection("tripentry");
                int entryRowCount = this.getModel().getEntryRowCount("tripentry");
                for (int i = 0; i < entryRowCount; i++) {
                    // 只有差旅报销单设置多出行人信息
                    if (ErEntityTypeUtils.isTripReimburseBill(this.getView().getEntityId())) {
                        // 行程出行人明细实体
                        DynamicObjectCollection entryEntrys = tripEntrys.get(i).getDynamicObjectCollection("entryentity");
                        // 出行人信息不为空
                        if (entryEntrys != null && entryEntrys.size() > 0) {
                            for (int j = 0; j < entryEntrys.size(); j++) {
                                // getValue(field, j, i) addresses traveler sub-row j of trip row
                                // i, so the sub-row index comes before the parent row.
                                Long quotaDeptId =  QuotaCtrlUtil.getQuotaCtrlDeptId((DynamicObject)getModel().getValue("travelexpenseitem",j,i),(DynamicObject) getModel().getValue("travelcostdept",j,i),getModel());
                                this.getModel().setValue("travelquotactldept", quotaDeptId, j, i);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 申请人变更
     *
     * @param model
     * @param propValue
     */
    protected void applierChange(IDataModel model, Object propValue) {
        //初始化账户余额
        this.initaccbalamount();
        // 初始化出行人--与申请人保持一致需要初始化出行人实体
        TripBillTravelerUtils.initGetTravelerDefaultValue(model);
    }

    /**
     * 费用承担公司变更，同步到行程及出行人的费用承担公司
     */
    protected void costCompanyChange(DynamicObject cotsCompany) {
        IDataModel model = this.getModel();
        // 申请人公司
        Object company = model.getValue("company");
        // Without an applier company the show type cannot be looked up, so the rows keep their
        // current cost company.
        if (company == null) {
            return;
        }
        // 单据头费用承担控制方式
        int showType = ErCommonUtils.getExpenseAssumeShowTypes(ErCommonUtils.getPk(company));
        // 如果是分摊或手工添加，单据头费用承担公司变更，明细承担公司联动
        if (showType == 1 || showType == 3) {
            // 行程明细实体
            DynamicObjectCollection tripEntrys = model.getDataEntity(true).getDynamicObjectCollection("tripentry");
            int entryRowCount = model.getEntryRowCount("tripentry");
            // Every trip row takes the header cost company, and on travel reimbursement bills so
            // does each of its traveler sub-rows. Any show type other than 1 or 3 leaves the rows
            // unchanged.
            for (int i = 0; i < entryRowCount; i++) {
                model.setValue("entrycostcompany", cotsCompany, i);
                // 只有差旅报销单设置多出行人信息
                if (ErEntityTypeUtils.isTripReimburseBill(this.getView().getEntityId())) {
                    // 行程出行人明细实体
                    DynamicObjectCollection entryEntrys = tripEntrys.get(i).getDynamicObjectCollection("entryentity");
                    // 出行人信息不为空
                    if (entryEntrys != null && entryEntrys.size() > 0) {
                        for (int j = 0; j < entryEntrys.size(); j++) {
                            model.setValue("travelcostcompany", cotsCompany, j, i);
                        }
                    }
                }
            }
        }
    }

    /**
     * 费用承担部门变更后的后续处理
     *
     * @param model
     * @param propValue
     */
    protected void costDeptChange(IDataModel model, Object propValue) {
        DynamicObject company = (DynamicObject) this.getModel().getValue("company");
        if (company == null) {
            return;
        }
        int showType = ErCommonUtils.getExpenseAssumeShowTypes((Long) company.getPkValue());
        // The company's show type is written to expensesassumeshowtypes as text every time the
        // cost department changes, before any branch is taken.
        model.setValue("expensesassumeshowtypes", String.valueOf(showType));

        // 行程行数
        int entryRowCount = model.getEntryRowCount("tripentry");
        // 如果是手工添加
        if (showType == 3) {
            // 改变行程信息
            if (entryRowCount > 0) {
                // In manual mode only the first trip row gets the new department, and the header
                // cost company is not recalculated.
                model.setValue("entrycostdept", propValue, 0);
            }
            return;
        }
        //设置费用承担部门、公司（分摊或者不控制，就把单据头的费用承担部门、公司同步更新到行和出行人的费用承担部门、公司）
        // 费用承担部门
        DynamicObject costDept = (DynamicObject) propValue;
        // 费用承担公司
        DynamicObject costCompany = (DynamicObject) this.getModel().getValue("costcompany");

        //封装改变费用承担部门所需要的参数实体
        CostDeptF7ChangePram costDeptF7ChangePram
                = new CostDeptF7ChangePram(Boolean.TRUE, costDept, costCompany, company);
        //按照页面上的值 计算 最终的费用承担公司
        Long costCompanyId = CoreBaseBillServiceHelper.getAccountOrgId(costDeptF7ChangePram);
        //设置表头费用承担公司
        model.setValue("costcompany", costCompanyId);

        // 如果是分摊，单据头部门变更，明细承担部门变更，申请人部门和承担部门相联动
        if (showType == 1) {
            // 行程明细实体
            DynamicObjectCollection tripEntrys = model.getDataEntity(true).getDynamicObjectCollection("tripentry");
            // Walks the loaded row collection and pushes the derived company and the new
            // department to every trip row and, on travel reimbursement bills, to every traveler
            // sub-row.
            for (int i = 0; i < tripEntrys.size(); i++) {
                model.setValue("entrycostcompany", costCompanyId, i);
                model.setValue("entrycostdept", costDept, i);
                // 只有差旅报销单设置多出行人信息
                if (ErEntityTypeUtils.isTripReimburseBill(this.getView().getEntityId())) {
                    // 行程出行人明细实体
                    DynamicObjectCollection entryEntrys = tripEntrys.get(i).getDynamicObjectCollection("entryentity");
                    // 出行人信息不为空
                    if (entryEntrys != null && entryEntrys.size() > 0) {
                        for (int j = 0; j < entryEntrys.size(); j++) {
                            model.setValue("travelcostcompany", costCompanyId, j, i);
                            model.setValue("travelcostdept", costDept, j, i);
                            // The quota-control department is recomputed after the traveler's cost
                            // department is set, because it reads travelcostdept back from the
                            // model.
                            Long quotaDeptId =  QuotaCtrlUtil.getQuotaCtrlDeptId((DynamicObject)getModel().getValue("travelexpenseitem",j,i),(DynamicObject) getModel().getValue("travelcostdept",j,i),getModel());
                            this.getModel().setValue("travelquotactldept", quotaDeptId, j, i);
                        }
                    }
                }
            }
        }
    }

    /**
     * 计算明细合计金额
     *
     * @param entryField 数据分录ID
     * @param entryAmountField 数据分录金额字段ID
     * @param totalAmountField 数据分录金额合计
     * @return 总价
     */
    protected BigDecimal refreshTotalAmount(String entryField, String entryAmountField, String totalAmountField) {
        //总价
        BigDecimal totalAmount = BigDecimal.ZERO;
        //模型引用
        IDataModel model = this.getModel();
        //获取传进来的分录所在行数
        int entryRowCount = model.getEntryRowCount(entryField);
        //遍历结果集
        for (int i = 0; i < entryRowCount; i++) {
            //获取相应分录金额字段的值
            BigDecimal tripAmount = (BigDecimal) model.getValue(entryAmountField, i);
            // Sums the amount field over all rows of the named entry. Rows of 100.00 and 250.50
            // give 350.50, and an entry with no rows leaves the total at zero.
            totalAmount = totalAmount.add(tripAmount);
        }
        // 表头ID为空则不赋值
        if (totalAmountField != null) {
            // A null header field makes this a pure calculation that only returns the sum.
            model.setValue(totalAmountField, totalAmount);
        }
        return totalAmount;
    }

    /**
     * 行程金额变更--当行程明细金额变化时要重新计算总计值
     *
     * @param model model
     */
    protected void tripAmountChange(IDataModel model) {
        // 差旅报销单行程金额为表头交通费合计，费用进行冗余
        this.refreshTotalAmount(model, "tripentry", "tripamount", "amount");
    }
    /**
     * Variant taking the model that always writes the total into totalAmountField.
     * tripAmountChange uses it to total the tripamount rows into amount.
     */
    protected BigDecimal refreshTotalAmount(IDataModel model, String entryField, String entryAmountField, String totalAmountField) {
        BigDecimal totalAmount = BigDecimal.ZERO;
        int entryRowCount = model.getEntryRowCount(entryField);
        // 获取行程明细金额
        for (int i = 0; i < entryRowCount; i++) {
            BigDecimal tripAmount = (BigDecimal) model.getValue(entryAmountField, i);
            totalAmount = totalAmount.add(tripAmount);
        }
        // 报销金额
        model.setValue(totalAmountField, totalAmount);
        // 申请金额
        if (model.getProperty("approveamount") != null) {
            // approveamount is set only when the entity defines that property, so bills without an
            // approved amount are unaffected.
            model.setValue("approveamount", totalAmount);
        }
        return totalAmount;
    }

    /**
     * 进入界面时的数据加载
     * @param
     */
    @Override
    public void afterBindData(EventObject e) {
        IDataModel model =this.getModel();
        // Applier name and photo are filled first; initUserInfo reads the isShare cache on its
        // own.
        this.initUserInfo(model);

        pageCache = this.getPageCache();
        isShareStr = pageCache.get("isShare");
        // A trimmed value of 1 marks a shared opening. The toolbar is hidden only for trip request
        // and travel reimbursement bills, but the status becomes VIEW for any bill type.
        if (isShareStr != null && isShareStr.trim().equals("1")) {
            logger.info("is in sharing afterBindData method!" + isShareStr);

            // 获取弹出单据的单据类型
            String formid = String.valueOf(model.getValue("formid"));
            // 仅查看时如果是差旅申请单，移动端不显示工具栏按钮
            if (ErEntityTypeUtils.isTripReqBill(formid)) {
                this.getView().setVisible(false, new String[]{MTOOLBARAP});
            } else if (ErEntityTypeUtils.isTripReimburseBill(formid)) {
                // 差旅报销单仅查看时，工具栏和增加明细面板也隐藏
                this.getView().setVisible(false, new String[]{MTOOLBARAP, "flexpanelap10"});
            }
            // 设置状态为查看
            this.getView().setStatus(OperationStatus.VIEW);
        }
        // 获取单据状态
        String billStatus = (String) model.getValue("billstatus");
        //如果是复制操作
        if (FormOperateUtil.isCopyOperate(e) && StringUtils.equalsIgnoreCase(billStatus, "A")) {
            // 处理数据 （仅处理分录）
            DataCopyUtils.handleData(this.getModel(),this.getView());
        }

        //特定场景下隐藏基本信息面板
        this.hideBillHead(this.getView());
        // When there is a parent view, the scene check is also run against it.
        if(this.getView().getParentView() != null) {
            logger.info("父亲页面是:" + this.getView().getParentView().getEntityId());
            this.hideBillHead(this.getView().getParentView());
        }

        //初始化账户余额
        this.initaccbalamount();

        //下推生成的单据，付款公司为空时按费用承担公司设置
        if (model.getDataEntity().getDataEntityState().isPushChanged() && isNeedToSetFundingOrg()) {
            // A pushed bill keeps any pay company it already carries; only an empty one is filled
            // from the cost company.
            Object paycompany = model.getValue("paycompany");
            if (paycompany == null) {
                this.setFundingOrg();
            }
        }
    }

    /**特定场景下隐藏基本信息面板
     *
     */
    private void hideBillHead(IFormView view) {
        // The scene test uses the view passed in, but in both calls the three applier panels are
        // hidden on this plugin's own view.
        if (CommonServiceHelper.isSCENE(view)) {
            logger.info("隐藏申请人面板>>>>>>>>");
            //申请人头面板
            this.getView().setVisible(false, "flex_applierinfo");
            //申请人、公司、部门面板
            this.getView().setVisible(false, "flexpanelap41");
            //申请人、职位、手机面板
            this.getView().setVisible(false, "flexpanelap4");
        }
    }

    /**
     * 初始化账户余额
     */
    private void initaccbalamount() {
        // Key of the panel holding the unpaid loan amount; every early exit and every failure
        // hides it.
        String FLEX_NOREPAY = "flex_norepay";
        // Any exception, such as a failed balance query or an unexpected field type, is logged at
        // info level and hides the panel rather than breaking form binding.
        try {
            DynamicObject currency = (DynamicObject) this.getModel().getValue("currency");
            DynamicObject applier = (DynamicObject) this.getModel().getValue("applier");
            String billStatus = (String) this.getModel().getValue("billstatus");
            //币种为空，申请人为空，单据状态为空，隐藏余额[未还款金额]
            if (applier == null || currency == null || !StringUtils.isNotBlank(billStatus)) {
                this.getView().setVisible(false, new String[]{FLEX_NOREPAY});
                return;
            }
            // 先显示[未还款金额]
            this.getView().setVisible(true, new String[]{FLEX_NOREPAY});
            // 币种符号
            String sign = currency.getString("sign") == null ? "¥" : currency.getString("sign");
            // 金额精度
            int amtprecision = currency.getInt("amtprecision");
            // 如果金额精度为0, 则默认为2
            if (amtprecision == 0) {
                amtprecision = 2;
            }
            // 查询借款余额
            BigDecimal loanBalance = LoanBalanceServiceHelper.getPersonalLoanBalance((Long) applier.getPkValue(), currency.getLong("id"));
            // 如果借款余额为0, 则隐藏[未还款金额]
            if (loanBalance.compareTo(BigDecimal.ZERO) == 0) {
                this.getView().setVisible(false, new String[]{FLEX_NOREPAY});
                return;
            }
            // Rounding mode 4 is BigDecimal.ROUND_HALF_UP, so a balance of 1234.565 at precision 2
            // becomes 1234.57. That value is then passed to the thousandth formatter with the
            // applier's key, after the currency sign and a space.
            loanBalance = loanBalance.setScale(amtprecision, 4);
            Label loanBalanceLabel = this.getControl("lab_norepayamount");
            loanBalanceLabel.setText(sign + " " +
                    AmountUtils.getThousandthFormat(ErCommonUtils.getPk(applier), amtprecision, loanBalance));
        } catch (Exception exception) {
            // 查询借款余额失败
            logger.info(exception.getMessage());
            //隐藏该条 未还款金额
            this.getView().setVisible(false, new String[]{FLEX_NOREPAY});
        }
    }

    /**
     * 初始化用户信息
     * model 传递过来的模型
     */
    protected void initUserInfo(IDataModel model) {
        pageCache = this.getPageCache();
        isShareStr = pageCache.get("isShare");
        //获取当前申请人
        DynamicObject applier = (DynamicObject)model.getValue("applier");
        String applierStr = "";
        String applierPicUrl = "";
        if (applier != null) {
            // By default the name is the applier's localized name from the model, and the photo
            // path is built from the applier key.
            applierStr = applier.getLocaleString("name").getLocaleValue();
            applierPicUrl = ErCommonUtils.getUserImageFullPath((Long)applier.getPkValue());
        }
        logger.info("initUserInfo`s first value:" + applierStr + applierPicUrl);
        // For shared openings the name and photo are re-read from the stored bill by primary key,
        // using the model's formid as the entity to query. If the query finds nothing, the model
        // values stay.
        if (isShareStr != null && isShareStr.trim().equals("1")) {
            /*获取单据详情*/
            BillShowParameter billShowParameter = (BillShowParameter)this.getView().getFormShowParameter();
            Object billId = billShowParameter.getPkId();
            logger.info("billPkId:" + billId);
            if (billId != null) {
                String formid = String.valueOf(this.getModel().getValue("formid"));
                QFilter qFilter = new QFilter("id", "=", billId);
                // Only the applier id, name and picture are selected, and the photo URL is rebuilt
                // from the id rather than from picturefield.
                DynamicObject billInfo = QueryServiceHelper.queryOne(formid, "applier.id,applier.name,applier.picturefield", new QFilter[]{qFilter});
                if (billInfo != null) {
                    applierStr = billInfo.getString("applier.name");
                    applierPicUrl = ErCommonUtils.getUserImageFullPath(billInfo.getLong("applier.id"));
                }
                logger.info("initUserInfo`s thisApplier value:" + billInfo);
            }
        }
        logger.info("initUserInfo`s second value:" + applierStr + applierPicUrl);
        // 文字label设置为申请人名称
        Label labelKey = this.getControl("label_appiler");
        labelKey.setText(applierStr);
        // 头像image设置为申请人头像
        Image imageKey = this.getControl("imageap_photo");
        imageKey.setUrl(applierPicUrl);
    }

    /**
     * 根据账号信息实体展示银行及卡号信息
     *
     * @param model
     * @param view
     */
    public void ishaveAccountEntry(IDataModel model, IFormView view) {
        DynamicObjectCollection accountentrys = model.getEntryEntity("accountentry");
        // Only the first account row counts, and its payername must be non-blank. Otherwise the
        // bank panel is hidden and the add-payer label and change button are shown.
        if (accountentrys.size() > 0 && accountentrys.get(0).get("payername") != null
                && !StringUtils.isBlank(accountentrys.get(0).get("payername").toString())) {
            view.setVisible(false, new String[]{"labelap_addpayer"});
            view.setVisible(true, new String[]{"flexpanelap_bank"});
            DynamicObject accountEntry = accountentrys.get(0);
            String payerAccount = accountEntry.getString("payeraccount");
            DynamicObject payer = accountEntry.getDynamicObject("payer");
            String bankUrl = CoreBaseBillEdit.DEFAULT_BANK_URL;
            // The default logo is replaced only by a non-empty banklogo from the payer record.
            if (payer != null && !StringUtils.isEmpty(payer.getString("banklogo"))) {
                bankUrl = payer.getString("banklogo");
            }

            Control control = this.getControl("lable_payeraccount02");
            // The instanceof checks let forms without these controls skip the update instead of
            // failing on a cast.
            if(control instanceof Label){
              Label lable_payeraccount02 = this.getControl("lable_payeraccount02");
              lable_payeraccount02.setText(payerAccount);
            }
            Control imageControl = this.getControl("imageap_logo");
            if(imageControl instanceof Image){
              Image image = this.getControl("imageap_logo");
              image.setUrl(bankUrl);
            }
        } else {
            view.setVisible(false, new String[]{"flexpanelap_bank"});
            view.setVisible(true, new String[]{"labelap_addpayer","btn_change"});
        }
    }

    /**
     * 刷新是否多币种标志
     *
     * @param model Model
     * @return 是否多币种标志
     */
    protected Boolean refreshIsCurrency(IDataModel model) {
        // A true flag on the bill is returned as is. A false flag is replaced by the global
        // multi-currency setting, which is returned but not written back to the model.
        Boolean iscurrency = (Boolean) model.getValue("iscurrency");
        if (!iscurrency) {
            // 是否多币种配置
            iscurrency = CommonServiceHelper.initCurrency();
        }
        return iscurrency;
    }

    /**
     * 设置变更申请人后申请人的相关信息
     */
    protected void setChangeAppilerInfo(IDataModel model, Map<String, Object> paraMap) {
        //申请人
        model.setValue("applier", ErCommonUtils.getObjectValue(paraMap.get("applier")));
        // 申请人岗位
        model.setValue("applierpositionstr", paraMap.get("applierpositionstr"));
        // 申请人电话
        model.setValue("tel", paraMap.get("tel"));
    }

    /**
     * 主页面选择申请人后信息变更
     */
    protected void orgChanged(IDataModel model, Map<String, Object> paraMap) {
        //申请人部门
        model.setValue("org", ErCommonUtils.getObjectValue(paraMap.get("org")));
        //申请人公司
        model.setValue("company", ErCommonUtils.getObjectValue(paraMap.get("company")));
        //承担部门
        model.setValue("costdept", ErCommonUtils.getObjectValue(paraMap.get("org")));
        // costdept and costcompany both follow the chosen org; the department key is unwrapped
        // again to derive the cost company through getAccountOrgId.
        Long dept = (Long) ErCommonUtils.getObjectValue(paraMap.get("org"));
        //承担公司
        model.setValue("costcompany", CoreBaseBillServiceHelper.getAccountOrgId(dept));
    }

    /**
     * 确定回调--DialogCallBack
     *
     * @param messageBoxClosedEvent 消息确定事件
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        // Only the ok callback closes the view. Clearing the changed flag first keeps the close
        // from being treated as leaving unsaved edits, and list views skip that step.
        if ("ok".equalsIgnoreCase(messageBoxClosedEvent.getCallBackId())) {
            if (!(this.getView() instanceof ListView)) {
                this.getModel().setDataChanged(false);
            }
            this.getView().close();
        }
    }

    /**选择申请人页面关闭后的回调
     * @param closedCallBackEvent*/
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Acts only when the applier picker with action id er_tripreimappilerinfo returns data;
        // that data is cast to a HashMap of field values.
        if ("er_tripreimappilerinfo".equalsIgnoreCase(closedCallBackEvent.getActionId()) && closedCallBackEvent.getReturnData() != null) {
            HashMap<String, Object> returnMap = (HashMap<String, Object>) closedCallBackEvent.getReturnData();
            Long companyId = ErCommonUtils.getPk(returnMap.get("company"));
            // 申请人公司为空，不启用多出行人、不设置默认值
            if (companyId == 0) {
                return;
            }
            boolean ismultravelers = SystemParamterUtil.getIsMulTravelers(companyId);
            // istravelers is forced to false only when the company disallows multiple travelers;
            // otherwise the user's choice stays. ismultravelers always mirrors the company
            // setting.
            if(!ismultravelers){
                //当启用多出行人时，是否代占才可以选择，默认不启用代占
                this.getModel().setValue("istravelers",Boolean.valueOf(ismultravelers));
            }
            //控制是否可以选择代占
            this.getModel().setValue("ismultravelers",Boolean.valueOf(ismultravelers));
        }

    }
}
