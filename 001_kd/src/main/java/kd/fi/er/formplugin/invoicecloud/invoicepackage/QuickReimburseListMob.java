/*
 * Shows a mobile quick-reimbursement menu for the current cost-bearing company and creates a bill
 * when one of its items is tapped. afterCreateNewData fills in default applier and company values,
 * then showBlockControls builds one menu item per config returned by loadCacheQuickReimConfig.
 * That method queries the configs, removes duplicates per invoice plugin and caches the result as
 * JSON in the page cache under "reimconfig". beforeBindData and onGetControl rebuild those items
 * from the cache so that taps reach click(), which passes the config id to createBill. Changing
 * the cost company, directly or through the applier-switch callback, clears the cache and rebuilds
 * the menu.
 */
package kd.fi.er.formplugin.invoicecloud.invoicepackage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.plugin.support.util.CollectionUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.MenuItem;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.mcontrol.MBlockMenuItemAp;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.invoicepackage.QuickReimServiceFactory;
import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickConfigBo;
import kd.fi.er.business.invoicecloud.invoicepackage.quickreimservice.AbstractQuickReimburseService;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.formplugin.daily.mobile.util.CommonViewControlUtil;

/**
 * @Description : 移动端 一键报销。支持多配置
 */
public class QuickReimburseListMob extends AbstractMobBillPlugIn implements ClickListener {

    /**
     * Logs only in createBill, when it is given a null config id.
     */
    private static final Log log = LogFactory.getLog(QuickReimburseListMob.class);

    /**
     * Empty-menu panel: noDataVisible shows it when the config list is empty, and
     * nullCompanyVisible hides it.
     */
    private static final String DEFAULT_FLEX_PANEL = "defaultflexpanelap";
    /**
     * No-company panel: nullCompanyVisible shows it, and noDataVisible always hides it.
     */
    private static final String DEFAULT_FLEX_PANEL1 = "defaultflexpanelap1";
    private static final String LB_CHANGE = "lb_change";
    private static final String BLOCK_PANEL = "reimtypeblock";

    /**
     * closedCallBack acts only on a returned action id equal to this value, ignoring case.
     */
    private static final String ER_DAILY_APPLIER_MOB = "er_daily_applier_mb";// 切换申请人

    /**
     * Resolves a loaded config row to the service that creates the bill in createBill.
     */
    private QuickReimServiceFactory factory = new QuickReimServiceFactory();

    /**
     * Only the applier-switch label is registered here; menu items keyed by config id get this
     * plugin as their listener in onGetControl.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        //注册事件监听
        this.addClickListeners(new String[]{LB_CHANGE});
        //过滤出有费用承担权限的公司
        setCostCompanyF7Filter();
    }


    /**
     * Limits the cost company picker to the ids from findAllCostCompany. A null or empty id list
     * leaves the picker unfiltered. Mobile pickers receive the ids as a "range" custom parameter,
     * and other pickers receive an id-in filter.
     */
    protected void setCostCompanyF7Filter() {
        BasedataEdit costCompanyF7 = this.getControl("costcompany");
        if (costCompanyF7 != null) {
            costCompanyF7.addBeforeF7SelectListener(event -> {
                FormShowParameter formShowParameter = event.getFormShowParameter();
                //数据范围过滤条件
                List<Long> selectIDs = CoreBaseBillServiceHelper.findAllCostCompany();
                if (selectIDs == null) {
                    return;
                }
                if (selectIDs.isEmpty()) {
                    return;
                }
                // Set before the branch so mobile and other pickers both show only leaf orgs.
                formShowParameter.setCustomParam("isOnlyDisplayOrgLeaves", true);
                QFilter qFilter = new QFilter("id", "in", selectIDs);
                if (formShowParameter instanceof MobileFormShowParameter) {
                    formShowParameter.setCustomParam("range", selectIDs);
                } else {
                    event.getCustomQFilters().add(qFilter);
                }
            });
        }
    }

    /**
     * Only delegates to the base class and adds no controls.
     */
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs e) {
        super.loadCustomControlMetas(e);
    }

    /**
     * Runs on each control lookup. When the key is the id of a cached or loaded config, it returns
     * a MenuItem bound to this view with this plugin as click listener, so taps on dynamically
     * added items reach click().
     */
    @Override
    public void onGetControl(OnGetControlArgs e) {
        super.onGetControl(e);
        String key = e.getKey();
        // Passes false so looking up a control never shows a tip notification.
        List<QuickConfigBo> configs = loadCacheQuickReimConfig(false);
        if (configs == null) {
            return;
        }
        List<String> idList = configs.stream().map(dy -> dy.getId().toString()).collect(Collectors.toList());
        if (!idList.contains(key)) {
            return;
        }
        MenuItem item = new MenuItem();
        item.setKey(key);
        item.setView(this.getView());
        item.addClickListener(this);
        e.setControl(item);
    }

    /**
     * Adds runtime controls for the configs to the block panel before binding and indexes them, so
     * getControl can find the dynamic items by their config-id keys.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        Container menuBlock = this.getControl(BLOCK_PANEL);
        List<QuickConfigBo> configs = loadCacheQuickReimConfig(true);
        if (configs == null) {
            return;
        }

        List<ControlAp> apControls = createApControls(configs);
        List<Control> controls =
                apControls.stream().map(ap -> ap.buildRuntimeControl()).collect(Collectors.toList());
        menuBlock.getItems().addAll(controls);
        this.getView().createControlIndex(menuBlock.getItems());
    }

    /**
     * Compares costcompany before and after initData. A changed value is left to propertyChanged,
     * which rebuilds the menu, so showBlockControls runs here only when the value is null or
     * unchanged. Example: null before and 100 after skips it, while 100 before and 100 after calls
     * it.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        DynamicObject before = (DynamicObject) this.getModel().getValue("costcompany");
        initData();//初始化报销人、报销组织、费用承担公司、申请人手机、申请人职位
        DynamicObject after = (DynamicObject) this.getModel().getValue("costcompany");
        // 费用承担公司变更时已在propertyChanged中加载页签
        if (after == null || (before != null && before.getPkValue().equals(after.getPkValue()))) {
            showBlockControls();
        }

    }

    /**
     * Numeric keys are config ids from createApControls and become a Long for createBill. The
     * LB_CHANGE key opens the applier switch.
     */
    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        String entityName = this.getModel().getDataEntity().getDataEntityType().getName();
        if (StringUtils.isNumeric(key)) {
            // 创建报销单，执行业务逻辑
            createBill(Long.parseLong(key));
        }
        if (org.apache.commons.lang3.StringUtils.equals(key, LB_CHANGE)) {//切换申请人
            CommonViewControlUtil.changeApplier(entityName, this, this.getView());
        }
    }


    /**
     * Handles data returned by the applier switch: labels, position and phone are set first, then
     * the model fields. costcompany is set last, so the menu rebuild in propertyChanged sees the
     * new applier and org.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        if (ER_DAILY_APPLIER_MOB.equalsIgnoreCase(event.getActionId()) && (event.getReturnData() != null)) {
            Map<String, Object> returnData = (Map<String, Object>) event.getReturnData();
            if (returnData != null) {
                setApplierInfo(getModel(), returnData);
                DynamicObject applier = (DynamicObject) returnData.get("applier");
                DynamicObject org = (DynamicObject) returnData.get("org");
                DynamicObject company = (DynamicObject) returnData.get("company");
                // The cost company is derived from the chosen org via getAccountOrgId rather than
                // copied from the returned company.
                Long costCompanyId = CoreBaseBillServiceHelper.getAccountOrgId((Long) org.getPkValue(), Boolean.FALSE);
                Object position = returnData.get("position");
                this.getModel().setValue("applier", applier);
                this.getModel().setValue("org", org);
                this.getModel().setValue("company", company);
                this.getModel().setValue("applierpositionstr", position);
                this.getModel().setValue("costcompany", costCompanyId);
            }
            //更新视图
            this.getView().updateView();
        }
    }


    /**
     * 费用承担公司变更时更新一键报销菜单；被清空时恢复原值
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Reads only the first change row. A cleared cost company is put back to its old value, so
        // the field never stays empty.
        String name = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        Object newValue = changeSet[0].getNewValue();
        Object oldValue = changeSet[0].getOldValue();
        switch (name) {
            case "costcompany":
                if (newValue == null) {
                    this.getModel().setValue("costcompany", oldValue);
                } else {
                    updateBlockControls(); //费用承担公司变更时，动态更新页签
                }
                break;
            default:
                break;
        }
    }


    /**
     * 加载一键报销配置信息
     *
     * @param needMeg 是否显示提示信息
     */
    private List<QuickConfigBo> loadCacheQuickReimConfig(boolean needMeg) {
        // Returns cached configs when the page cache holds JSON. A cached "[]" also counts, so an
        // empty query result is not queried again until updateBlockControls clears the cache. The
        // three early empty-list returns (missing company, missing cloud config, unknown scan
        // type) are not cached.
        String configCache = this.getPageCache().get("reimconfig");
        if (StringUtils.isNotEmpty(configCache)) {
            return JSONArray.parseArray(configCache, QuickConfigBo.class);
        }

        //如果费用承担公司为空，不加载页签，提示切换公司
        Long companyId = null;
        IDataModel model = this.getModel();
        if (model != null) {
            DynamicObject company = (DynamicObject) model.getValue("costcompany");
            if (company != null) {
                companyId = (Long) company.getPkValue();
            }
        }
        // Falls back to the "costcompany" show parameter when the model has no cost company. Only
        // Integer or Long values are used, and 0 is treated as missing.
        Object costCompany = this.getView().getFormShowParameter().getCustomParam("costcompany");
        if (companyId == null) {
            if (costCompany instanceof Integer) {
                companyId = ((Integer) costCompany).longValue();
            } else if (costCompany instanceof Long) {
                companyId = (Long) costCompany;
            }
        }

        if (companyId == null || companyId == 0) {
            nullCompanyVisible();
            if (needMeg) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("【一键报销】当前公司未找到可用的费用承担公司，请切换公司。",
                                "QuickReimburseListMob_2", "fi-er-formplugin"));
            }
            return Collections.EMPTY_LIST;
        }

        //未加载到发票云配置的组织，提示前往发票设置
        InvoiceCloudCfgBO cloudConfig = KingdeeInvoiceCloudConfig.getConfig(companyId);
        if (cloudConfig == null) {
            if (needMeg) {
                this.getView().showTipNotification(
                        ResManager.loadKDString("【一键报销】当前公司未加载到发票云配置，"
                                + "请前往【费用核算】->【发票设置】中设置。", "QuickReimburseListMob_0", "fi-er-formplugin"));
            }
            return Collections.EMPTY_LIST;
        }
        // The scan type chooses the bill-type filter: "mscaninvoice" keeps only the two record
        // bills, "mscanquickreim" keeps every other bill type, and any other value yields an empty
        // list.
        String mscanType = (String) this.getView().getFormShowParameter().getCustomParam("mscantype");

        //加载一键报销
        QFilter id = BaseDataServiceHelper.getBaseDataProFilter("er_quickreimburseconfig", companyId, "id");
        QFilter enable = new QFilter("enable", "=", "1");
        QFilter clientFilter = new QFilter("invoiceplugin.clienttype", "=", "0");

        List recordBills = new ArrayList();
        recordBills.add("er_expense_recordbill");
        recordBills.add("er_trip_recordbill");
        QFilter recordFilter;
        if ("mscaninvoice".equalsIgnoreCase(mscanType)) {
            recordFilter = new QFilter("invoiceplugin.billtype", "in", recordBills);
        } else if ("mscanquickreim".equalsIgnoreCase(mscanType)) {
            recordFilter = new QFilter("invoiceplugin.billtype", "not in", recordBills);
        } else {
            return Collections.EMPTY_LIST;
        }

        DynamicObjectCollection quickReimConfig = QueryServiceHelper.query("er_quickreimburseconfig", "id,name,menuimg,createorg,createtime,invoiceplugin",
                new QFilter[]{id, recordFilter, enable, clientFilter});
        List<QuickConfigBo> quickConfigBos = buildConfigModel(quickReimConfig);

        // Groups configs by creating org so the company's own configs can take precedence.
        Map<Long, List<QuickConfigBo>> orgCollect =
                quickConfigBos.stream().collect(Collectors.groupingBy(bo -> bo.getCreateOrg()));
        List<QuickConfigBo> curOrgConfigs = orgCollect.get(companyId);

        List<QuickConfigBo> result;
        //当前组织下没有配置，所有配置根据创建时间倒序排序，并按发票插件去重
        if (CollectionUtils.isEmpty(curOrgConfigs)) {
            quickConfigBos.sort((o1, o2) -> -o1.getCreateTime().compareTo(o2.getCreateTime()));
            result = quickConfigBos.stream()
                    .collect(Collectors.collectingAndThen(Collectors.toCollection(
                                    () -> new TreeSet<>(Comparator.comparing(bo -> bo.getInvoicePlugin()))),
                            ArrayList::new));
        } else {
            // Own configs plus configs from other orgs whose invoice plugin the company lacks.
            // Example: own A(t1) and others A(t9), B(t4) become A(t1) and B(t4), so an own config
            // beats a newer foreign one.
            Set<Long> nameCollect =
                    curOrgConfigs.stream().map(bo -> bo.getInvoicePlugin()).collect(Collectors.toSet());
            List<QuickConfigBo> addCollect =
                    quickConfigBos.stream().filter(bo -> !nameCollect.contains(bo.getInvoicePlugin())).collect(Collectors.toList());
            curOrgConfigs.addAll(addCollect);
            result = curOrgConfigs;
            // Sorting again before the same dedupe keeps the newest own config when the company
            // has several for one plugin.
            result.sort((o1, o2) -> -o1.getCreateTime().compareTo(o2.getCreateTime()));
            result = result.stream()
                    .collect(Collectors.collectingAndThen(Collectors.toCollection(
                                    () -> new TreeSet<>(Comparator.comparing(bo -> bo.getInvoicePlugin()))),
                            ArrayList::new));
        }
        // Caches the list that was built, including an empty one.
        this.getPageCache().put("reimconfig", JSON.toJSONString(result));
        return result;
    }


    /**
     * Loads the full config row and asks the factory for a matching service. If none matches, an
     * error tip is shown; otherwise the service gets this plugin and then create() runs.
     */
    private void createBill(Long configId) {
        if (configId == null) {
            log.info("一键报销配置为空");
            return;
        }
        DynamicObject quickConfig = BusinessDataServiceHelper.loadSingle(configId, "er_quickreimburseconfig");
        AbstractQuickReimburseService process = factory.getQuickReimburseService(quickConfig, this.getView());
        if (process == null) {
            this.getView().showErrorNotification(
                    ResManager.loadKDString("【一键报销】未加载到报销流程服务，请检查配置。", "QuickReimburseListMob_1",
                            "fi-er-business"));
            return;
        }
        process.setPlugin(this);
        process.create();
    }


    /**
     * The no-company panel is always hidden. The empty-menu panel is shown only when the argument
     * is true.
     */
    private void noDataVisible(boolean visible) {
        this.getView().setVisible(false, DEFAULT_FLEX_PANEL1);
        this.getView().setVisible(visible, DEFAULT_FLEX_PANEL);
    }

    /**
     * The reverse of noDataVisible: shows the no-company panel and hides the empty-menu panel.
     */
    private void nullCompanyVisible() {
        this.getView().setVisible(true, DEFAULT_FLEX_PANEL1);
        this.getView().setVisible(false, DEFAULT_FLEX_PANEL);
    }

    /**
     * Maps each query row to a QuickConfigBo, reading createorg and invoiceplugin as long ids. An
     * empty collection gives an empty list.
     */
    private List<QuickConfigBo> buildConfigModel(DynamicObjectCollection quickReimConfig) {
        List<QuickConfigBo> list = new ArrayList<>();
        if (CollectionUtils.isEmpty(quickReimConfig)) {
            return list;
        }
        for (DynamicObject configDo : quickReimConfig) {
            QuickConfigBo bo = new QuickConfigBo();
            bo.setId(configDo.getLong("id"));
            bo.setName(configDo.getString("name"));
            bo.setMenuImg(configDo.getString("menuimg"));
            bo.setCreateOrg(configDo.getLong("createorg"));
            bo.setCreateTime(configDo.getDate("createtime"));
            bo.setInvoicePlugin(configDo.getLong("invoiceplugin"));
            list.add(bo);
        }
        return list;
    }

    /**
     * Each item's key is the config id as a string, the same key onGetControl matches and click
     * parses.
     */
    private List<ControlAp> createApControls(List<QuickConfigBo> configs) {
        List<ControlAp> controlItems = new ArrayList<>(configs.size());
        for (QuickConfigBo config : configs) {
            MBlockMenuItemAp ap = new MBlockMenuItemAp();
            ap.setName(new LocaleString(config.getName()));
            ap.setKey(config.getId().toString());
            ap.setImageKey(config.getMenuImg());
            controlItems.add(ap);
        }
        return controlItems;
    }


    /**
     * 根据切换申请人返回的数据设置申请人信息
     */
    private void setApplierInfo(IDataModel model, Map paraMap) {
        //申请人 DynamicObject
        DynamicObject applier = (DynamicObject) paraMap.get("applier");
        // Sets the applier by primary key, then reads back the object the model resolved to fill
        // the name label and avatar.
        model.setValue("applier", applier == null ? null : applier.getPkValue());
        // 申请人文本
        DynamicObject applierobj = (DynamicObject) model.getValue("applier");
        String applierStr = applierobj.getLocaleString("name").getLocaleValue();
        Label applierName = this.getControl("lb_name");
        applierName.setText(applierStr);
        //设置申请人头像
        String applierPicUrl = ErCommonUtils.getUserImageFullPath((Long) applierobj.getPkValue());
        Image imageap_photo = this.getControl("imageap_photo");
        imageap_photo.setUrl(applierPicUrl);

        // Copies position and phone from the map's "applierpositionstr" and "tel" entries.
        model.setValue("applierpositionstr", paraMap.get("applierpositionstr"));// 申请人部门
        model.setValue("tel", paraMap.get("tel"));// 移动电话
        // The "consignorId" cache entry changes only when an applier was returned.
        if (applier != null) {
            //更新缓存中申请人id
            this.getPageCache().put("consignorId", applier.getString("id"));
        }
    }


    /**
     * 初始化数据
     */
    private void initData() {
        //创建默认值
        Long currentUserID = Long.valueOf(RequestContext.get().getUserId());
        Map<String, Object> initData = CoreBaseBillServiceHelper.createNewData(currentUserID);
        Long costCompanyId = (Long) initData.get("costcompany");
        //如果费用承担公司为空，不加载页签，提示切换公司
        if (costCompanyId == null || costCompanyId == 0) {
            nullCompanyVisible();
            this.getView().showTipNotification(
                    ResManager.loadKDString("【一键报销】当前公司未找到可用的费用承担公司，请切换公司。",
                            "QuickReimburseListMob_2", "fi-er-formplugin"));
            return;
        }
        // Set before the other fields, so a change here triggers the menu rebuild in
        // propertyChanged ahead of the applier values.
        this.getModel().setValue("costcompany", costCompanyId);

        //报销人
        Long applierId = (Long) initData.get("applier");
        this.getModel().setValue("applier", applierId);
        //报销公司
        Long companyId = (Long) initData.get("company");
        this.getModel().setValue("company", companyId);
        //报销部门
        DynamicObject org = (DynamicObject) initData.get("org");
        this.getModel().setValue("org", org);

        // Reads the applier back from the model to get its localized name and primary key for the
        // avatar.
        DynamicObject applierObj = (DynamicObject) this.getModel().getValue("applier");
        String applierName = applierObj.getLocaleString("name").getLocaleValue();
        Label applierNameLb = this.getControl("lb_name");
        applierNameLb.setText(applierName);


        //设置申请人头像
        String applierPicUrl = ErCommonUtils.getUserImageFullPath((Long) applierObj.getPkValue());
        Image imageLb = this.getControl("imageap_photo");
        imageLb.setUrl(applierPicUrl);

        // 申请人部门
        this.getModel().setValue("applierpositionstr", initData.get("applierpositionstr"));
        // 移动电话
        this.getModel().setValue("tel", initData.get("tel"));
    }


    /**
     * 加载一键报销配置
     */
    private void showBlockControls() {
        List<QuickConfigBo> quickReimConfig = loadCacheQuickReimConfig(true);
        List<ControlAp> apControls = createApControls(quickReimConfig);

        Container reimBlock = this.getControl(BLOCK_PANEL);
        List controlItems =
                apControls.stream().map(apControl -> apControl.createControl()).collect(Collectors.toList());
        reimBlock.addControls(controlItems);

        //没有数据或者没有费用承担公司，显示空页签
        noDataVisible(CollectionUtils.isEmpty(quickReimConfig));
    }


    /**
     * 更新一键报销配置
     */
    private void updateBlockControls() {
        Container reimBlock = this.getControl(BLOCK_PANEL);

        //1.选择费用承担公司后需要删除已有的页签
        List<QuickConfigBo> quickReimConfig = loadCacheQuickReimConfig(false);
        String[] objects =
                quickReimConfig.stream().map(config -> config.getId().toString()).toArray(String[]::new);
        reimBlock.deleteControls(objects);
        // Without this removal, showBlockControls would return the old company's cached list.
        this.getPageCache().remove("reimconfig");

        //2.重新加载
        showBlockControls();
        //3.更新视图
        this.getView().updateView();
    }

}
