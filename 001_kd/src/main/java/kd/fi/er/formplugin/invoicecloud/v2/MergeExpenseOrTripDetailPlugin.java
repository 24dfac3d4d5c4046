/*
 * Merges or splits rows of a reimbursement bill's expense detail entry (the trip entry on trip
 * bills) when those rows were created from imported invoices. A click on the "merge" toolbar item
 * runs mergeExpense. It checks where each row came from, then applies the merge rule configured
 * for the bill type in mergeRule. It writes summed amounts and joined invoice numbers into the
 * first selected row, points the invoice item links at that row, and deletes the other selected
 * rows while a page cache marker is set. splitExpense opens the split form modally, and
 * setDynamicValue, computeMoney and updateInvoiceExpenseItem fill the split rows and their invoice
 * links.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.InvoiceUtils;

import org.apache.commons.lang3.StringUtils;

public class MergeExpenseOrTripDetailPlugin extends AbstractFormPlugin {

    private static final Log log = LogFactory.getLog(MergeExpenseOrTripDetailPlugin.class);
    /**
     * Fields whose BigDecimal values setDynamicValue divides among split parts through
     * computeMoney; every other copied property keeps its full value in each part.
     */
    private List<String> selectItemMoney= Arrays.asList("expenseamount","corresponded",
            "expeapproveamount","expeapprovecurramount","orientryamount","taxamount","iteminoutamount","airportconstructionfee",
            "deductibletax","price",
            "curprice","proxyamt","curproxyamt","curproxyamt","approvetax","currexpenseamount","wbamount","wbcuramount","pricewithtax");

    // 差旅费报销单
    private Boolean isTrip() {

        // The entity type name of the bill's main data entity decides which entry, field names and
        // toolbar the plugin uses.
        String billType = this.getModel().getDataEntity().getDynamicObjectType().getName();
        boolean tripReimburseBill = ErEntityTypeUtils.isTripReimburseBill(billType);

        return tripReimburseBill;
    }

    // 对公报销单
    private Boolean isPub() {

        String billType = this.getModel().getDataEntity().getDynamicObjectType().getName();
        boolean tripReimburseBill = ErEntityTypeUtils.isPublicReimburseBill(billType);

        return tripReimburseBill;
    }

    /**
     * Sums sumKey over the given row positions of the top-level entry entityKey; an empty index
     * list gives ZERO. Example: rows [0,2] holding 100.00 and 50.50 give 150.50.
     */
    private BigDecimal sumByRowIndexsInExpenseEntry(List<Integer> rowIndexs, String sumKey, String entityKey) {
        DynamicObjectCollection expenseEntry = this.getModel().getEntryEntity(entityKey);
        BigDecimal sumAmount = rowIndexs.stream()
                .map(rowIndex -> expenseEntry.get(rowIndex).getBigDecimal(sumKey))
                .reduce(BigDecimal::add)
                .orElse(BigDecimal.ZERO);
        return sumAmount;
    }

    // 取明细
    private List<DynamicObject> getSelectedRows(String entryKey, List<Integer> rowIndexs, Boolean trip){
        DynamicObjectCollection expenseEntry = null;

        if (!trip){
            // 非差旅
            expenseEntry = this.getModel().getDataEntity(true).getDynamicObjectCollection(entryKey);
        } else {
            // 差旅
            DynamicObjectCollection entryentity = this.getModel().getDataEntity(true).getDynamicObjectCollection("tripentry");
            // On trip bills the detail rows are nested in the first tripentry row, so the row
            // indexes refer to positions in that nested collection.
            expenseEntry = entryentity.get(0).getDynamicObjectCollection(entryKey);
        }
        DynamicObjectCollection finalExpenseEntry = expenseEntry;
        List<DynamicObject> expenseEntryDOs = rowIndexs.stream().map(rowIndex -> finalExpenseEntry.get(rowIndex))
                .collect(Collectors.toList());
        return expenseEntryDOs;
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Trip bills and other bills put the merge button on different toolbars, so only one
        // toolbar is listened to.
        if(isTrip()){
            this.addItemClickListeners("trip2advtoolbar");
        }else{
            this.addItemClickListeners("advcontoolbarap3");
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        // Every click on the registered toolbar reaches mergeExpense, which returns at once for
        // any key other than "merge".
        this.mergeExpense(evt.getItemKey());
    }

    /**
     * Loads all er_mergerulecfg records from cache with no filter and returns the first whose
     * billtype equals type; returns null when type is null or nothing matches, and map iteration
     * order decides which match wins if several exist.
     */
    DynamicObject getRule(String type){

        Map<Object, DynamicObject> objectMap = BusinessDataServiceHelper.loadFromCache("er_mergerulecfg", new QFilter[0]);
        Set<Map.Entry<Object, DynamicObject>> entries = objectMap.entrySet();

        for(Map.Entry<Object, DynamicObject> item:entries){
            DynamicObject dynamicObject = item.getValue();
            if (type!=null&& type.equals(dynamicObject.getString("billtype"))){
                return dynamicObject;
            }
        }
        return null;
    }

    /**
     * 合并校验
     * @return 检验结果
     */
    private Boolean mergeRule(){
        String billType = this.getModel().getDataEntity().getDynamicObjectType().getName();
        DynamicObject rule = getRule(billType);
        // When no merge rule is configured for the bill type, only the at-least-two-rows check
        // applies.
        if (Objects.isNull(rule)){
            // With no rule configured, only the selection count is checked, on the same grid the
            // rule path uses.
            int[] ruleFreeSelectedRows = ((EntryGrid)this.getControl(isTrip() ? "entryentity" : "expenseentryentity")).getSelectRows();
            if (ruleFreeSelectedRows.length > 1) return true;
            this.getView().showTipNotification(ResManager.loadKDString("请勾选2行或2行以上合并。", "ImportInvoiceForDailyReimPCPlugin_0", "fi-er-formplugin", new Object[0]));
            return false;
        }
        Boolean trip = isTrip();
        // 费用明细
        String entity = trip ? "entryentity" : "expenseentryentity";
        // 费用承担公司
        String costcompany = trip ? "travelcostcompany" : "entrycostcompany";
        // 费用承担部门
        String costDept = trip ? "travelcostdept" : "entrycostdept";
        // 费用承担成本中心
        String travelcostcenter = trip ? "travelcostcenter" : "std_entrycostcenter" ;
        // 费用项目
        String expenseitem  = trip ? "travelexpenseitem" : "expenseitem";
        EntryGrid expenseEntryGrid = (EntryGrid)this.getControl(entity);
        int[] selectedExpenseEntryRowsArr = expenseEntryGrid.getSelectRows();
        List<Integer> selectedExpenseEntryRows = Arrays.stream(selectedExpenseEntryRowsArr).boxed().collect(Collectors.toList());
        // 按合并规则依次校验选中的明细：
//        1.判断选中的费用明细的个数，
//        2.判断费用承担公司是否相同，
//        3.判断费用承担部门是否相同，
//        4.判断发票类型是否相同，
//        5.判断费用项目是否相同，
//        6.判断是否抵扣是否相同
//        7.判断费用承担成本中心是否相同

        // 费用明细
        if (selectedExpenseEntryRows!=null&&selectedExpenseEntryRows.size()>1){

            // 费用明细
            DynamicObjectCollection totalEntity = trip?this.getModel().getDataEntity(true).getDynamicObjectCollection("tripentry").get(0).
                    getDynamicObjectCollection(entity):this.getModel().getDataEntity(true).getDynamicObjectCollection(entity);
            // 2.获取选中行对应的费用明细单据体
            List<DynamicObject> collect = selectedExpenseEntryRows.stream().map(it -> totalEntity.get(it)).collect(Collectors.toList());

            // Each rule flag turns on one check. distinct().count() > 1 means the selected rows
            // hold at least two different values, and the first failing check shows its tip and
            // ends validation with false.
            boolean entrycostcompany = rule.getBoolean("entrycostcompany");
            // 3.判断费用承担公司是否相同，
            if (entrycostcompany&&collect.stream().map(it->it.get(costcompany)).distinct().count()>1) {
                this.getView().showTipNotification(ResManager.loadKDString("费用承担公司相同才能合并。", "MergeExpenseOrTripDetailPlugin_0", "fi-er-formplugin", new Object[0]));
                return false;
            }
            boolean costDeptBool = rule.getBoolean("entrycostdept");
            if (costDeptBool&&collect.stream().map(it->it.get(costDept)).distinct().count()>1) {
                this.getView().showTipNotification(ResManager.loadKDString("费用承担部门相同才能合并。", "MergeExpenseOrTripDetailPlugin_1", "fi-er-formplugin", new Object[0]));
                return false;
            }
            boolean costcenterBolean = rule.getBoolean("costcenter");
            if (costcenterBolean&&collect.stream().map(it->it.get(travelcostcenter)).distinct().count()>1) {
                this.getView().showTipNotification(ResManager.loadKDString("成本中心相同才能合并。", "MergeExpenseOrTripDetailPlugin_3", "fi-er-formplugin", new Object[0]));
                return false;
            }
            boolean expenseitemBool = rule.getBoolean("expenseitem");
            if (expenseitemBool&&collect.stream().map(it->it.get(expenseitem)).distinct().count()>1) {
                this.getView().showTipNotification(ResManager.loadKDString("费用项目相同才能合并。", "MergeExpenseOrTripDetailPlugin_2", "fi-er-formplugin", new Object[0]));
                return false;
            }
            boolean invoicetype = rule.getBoolean("invoicetype");
            // 发票明细
            DynamicObjectCollection invoiceItemEntryDOs = this.getModel().getEntryEntity("invoiceitementry");
            // 发票头
            DynamicObjectCollection invoiceentry = this.getModel().getEntryEntity("invoiceentry");
            // 费用明细数据包
            List<Object> collectPrimaryId = collect.stream().map(it -> it.getPkValue()).collect(Collectors.toList());
            // Header ids of invoices linked to the selected rows, found through invoiceitementry
            // (itementryid to invoiceheadentryid); duplicates are possible and harmless because
            // the list is used only for contains.
            List<Object> objectList = invoiceItemEntryDOs.stream()
                    .filter(it -> collectPrimaryId.contains(it.get("itementryid"))).map(it -> it.get("invoiceheadentryid")).collect(Collectors.toList());

            // Only headers linked to the selected rows are compared; if no invoice is linked the
            // set is empty and the check passes.
            if (invoicetype){
                Set<Object> invoicetypeList = invoiceentry.stream()
                        .filter(ite -> objectList.contains(ite.getPkValue())).map(ite -> ite.get("invoicetype")).collect(Collectors.toSet());
                if (invoicetypeList.size()>1){
                    this.getView().showTipNotification(ResManager.loadKDString("发票类型相同才能合并。", "MergeExpenseOrTripDetailPlugin_4", "fi-er-formplugin", new Object[0]));
                    return false;
                }
            }
            boolean offset = rule.getBoolean("offset");
            if (offset&&collect.stream().
                    map(it->it.get("offset")).distinct().count()>1){
                this.getView().showTipNotification(ResManager.loadKDString("是否抵扣相同才能合并。", "MergeExpenseOrTripDetailPlugin_5", "fi-er-formplugin", new Object[0]));
                return false;
            }

            // Invoices count as the same only when both code and number match, compared as
            // "code-number" strings. Example: "A-1" and "A-2" fail.
            boolean invoice = rule.getBoolean("invoice");
            if (invoice){
                // 发票相同
                Set<Object> invoiceCodeList = invoiceentry.stream()
                        .filter(ite -> objectList.contains(ite.getPkValue())).map(ite -> ite.get("invoicecode")+"-"+ite.get("invoiceno")).collect(Collectors.toSet());
                if (invoiceCodeList.size()>1){
                    this.getView().showTipNotification(ResManager.loadKDString("发票相同才能合并。", "MergeExpenseOrTripDetailPlugin_6", "fi-er-formplugin", new Object[0]));
                    return false;
                }
            }

            // 差旅
            if (trip){
                // These checks read fixed trip field names. The tripitem check compares
                // "expenseitem", while the earlier expense item check on trip bills compares
                // travelexpenseitem.
                boolean tripitem = rule.getBoolean("tripitem");
                // 差旅费报销单的合并规则：支持按项目判断
                if (tripitem&&collect.stream().
                        map(it->it.get("expenseitem")).distinct().count()>1) {
                    this.getView().showTipNotification(ResManager.loadKDString("差旅项目相同才能合并。", "MergeExpenseOrTripDetailPlugin_10", "fi-er-formplugin", new Object[0]));
                    return false;
                }
                boolean trip2from = rule.getBoolean("trip2from");
                if (trip2from&&collect.stream().
                        map(it->it.get("trip2from")).distinct().count()>1) {
                    this.getView().showTipNotification(ResManager.loadKDString("出发地相同才能合并。", "MergeExpenseOrTripDetailPlugin_11", "fi-er-formplugin", new Object[0]));
                    return false;
                }
                boolean trip2to = rule.getBoolean("trip2to");
                if (trip2to&&collect.stream().
                        map(it->it.get("trip2to")).distinct().count()>1) {
                    this.getView().showTipNotification(ResManager.loadKDString("目的地相同才能合并。", "MergeExpenseOrTripDetailPlugin_12", "fi-er-formplugin", new Object[0]));
                    return false;
                }
                boolean triptime = rule.getBoolean("triptime");
                // Start dates and end dates are compared separately, so a difference in either one
                // fails.
                if (triptime&&
                        (collect.stream().map(it->it.get("trip2startdate")).distinct().count()>1||
                                collect.stream().map(it->it.get("trip2enddate")).distinct().count()>1)) {
                    this.getView().showTipNotification(ResManager.loadKDString("行程期间相同才能合并。", "MergeExpenseOrTripDetailPlugin_13", "fi-er-formplugin", new Object[0]));
                    return false;
                }

            }

            boolean entrycurrency = rule.getBoolean("entrycurrency");
            if (entrycurrency&&collect.stream().
                    map(it->it.get("entrycurrency")).distinct().count()>1) {
                this.getView().showTipNotification(ResManager.loadKDString("币别相同才能合并。", "MergeExpenseOrTripDetailPlugin_7", "fi-er-formplugin", new Object[0]));
                return false;
            }
            boolean reimburser = rule.getBoolean("reimburser");
            // The reimburser check applies only to bills that are neither trip nor public
            // reimbursement, even when the rule enables it.
            if (!trip&&reimburser&&!isPub()&&collect.stream().
                    map(it->it.get("reimburser")).distinct().count()>1) {
                this.getView().showTipNotification(ResManager.loadKDString("报销人相同才能合并。", "MergeExpenseOrTripDetailPlugin_8", "fi-er-formplugin", new Object[0]));
                return false;
            }

            boolean trip2travelers = rule.getBoolean("trip2travelers");
            if (trip&&trip2travelers){
                // Each row's travelers become one string of primary keys in collection order, e.g.
                // "101,102,". The same travelers listed in a different order give a different
                // string and fail the check.
                Set<String> collectTrip = collect.
                        stream().map(rowIndex -> {
                            MulBasedataDynamicObjectCollection collection = (MulBasedataDynamicObjectCollection) rowIndex.get("trip2travelers");
                            StringBuilder builder = new StringBuilder();
                            for(int i=0;i<collection.size();i++){
                                DynamicObject item = collection.get(i);
                                DynamicObject itemObj = item.getDynamicObject("fbasedataid");
                                builder = builder.append(itemObj.getPkValue());
                                builder = builder.append(",");
                            }
                            return builder.toString();
                        }).collect(Collectors.toSet());
                if (collectTrip.size()>1){
                    this.getView().showTipNotification(ResManager.loadKDString("出差人相同才能合并。", "MergeExpenseOrTripDetailPlugin_9", "fi-er-formplugin", new Object[0]));
                    return false;
                }
            }
                // Reached only when every enabled check passed for two or more selected rows.
                return true;
        }else {
            // Fewer than two rows are selected.
            log.info("请勾选2行或2行以上合并");
            this.getView().showTipNotification(ResManager.loadKDString("请勾选2行或2行以上合并。", "ImportInvoiceForDailyReimPCPlugin_0", "fi-er-formplugin", new Object[0]));
            return false;
        }
    }


    /**
     * 对费用明细进行拆单
     * @param itemKey
     */
    public void splitExpense(String itemKey) {
        // Only the "split" item key opens the split form.
        if (!StringUtils.equals(itemKey, "split")) {
            return;
        }
        // 费用明细
        String entryKey = "expenseentryentity";
        // 费用明细
        EntryGrid expenseEntryGrid = (EntryGrid) this.getControl(entryKey);
        // 获取选中的明细行index
        int[] selectedExpenseEntryRowsArr = expenseEntryGrid.getSelectRows();
        // 选中的index
        List<Integer> selectedExpenseEntryRows = Arrays.stream(selectedExpenseEntryRowsArr).boxed().collect(Collectors.toList());
        // 只能选中一条数据对其进行拆分
        if (selectedExpenseEntryRows.size() != 1) {
            // A split works on exactly one row, so zero or several selected rows are rejected.
            this.getView().showTipNotification(ResManager.loadKDString("只能选定一行才能拆分。", "MergeExpenseOrTripDetailPlugin_14", "fi-er-formplugin", new Object[0]));
            return;
        }
        // The view's entity id is the close callback's action id, so the closed callback can tell
        // this form's return apart from others.
        String entityId = this.getView().getEntityId();
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("er_splitcount");
        showParameter.setShowTitle(true);
        showParameter.setCloseCallBack(new CloseCallBack(this, entityId));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }

    /**
     * 费用拆分时更新发票带出的费用项目明细
     */
    public void updateInvoiceExpenseItem(DynamicObject selectDynamicObject,int count,int[] expenseentryentities){
        // Collects the invoiceandexpense rows linked to the row being split and creates (count -
        // 1) copies of that set. For each index in expenseentryentities it copies the set and
        // links it to that expense row. Example: count 3 with two linked rows creates 4 rows,
        // filled in order for the two new expense rows, so expenseentryentities should hold count
        // - 1 indexes.
        DynamicObjectCollection invoiceEntryDOs = this.getModel().getEntryEntity("invoiceandexpense");
        // 保存要复制的数据
        List<DynamicObject> invoiceEntryItem = new ArrayList<>();
        for (DynamicObject item:invoiceEntryDOs){
            if (selectDynamicObject.getPkValue()!=null&&selectDynamicObject.getPkValue().equals(item.getLong("expenseentryid"))){
                invoiceEntryItem.add(item);
            }
        }
        // If the invoiceandexpense entry has no rows at all, there is nothing to link and nothing
        // is created.
        if (invoiceEntryDOs.size() == 0) {
            return;
        }
        // Stays empty when no linked rows were found, and the copy loop below is skipped in that
        // case.
        int[] invoiceEntryentries = new int[0];
        if (invoiceEntryItem.size() > 0) {
            invoiceEntryentries = this.getModel().batchCreateNewEntryRow("invoiceandexpense", (count - 1) * invoiceEntryItem.size());
        }
        if (invoiceEntryItem.size() > 0) {
            int indexItem = 0;
            // 复制子明细行
            for (int voice : expenseentryentities) {
                // 父明细
                DynamicObject item = getModel().getEntryEntity("expenseentryentity").get(voice);
                // 获取父明细id，设置到新增的子明细中
                for (DynamicObject innerItem : invoiceEntryItem) {
                    // The copied row first keeps the source's expenseentryid; the next line
                    // repoints it at the new expense row.
                    setDynamicValueObject(innerItem, invoiceEntryentries[indexItem]);
                    getModel().setValue("expenseentryid", item.getPkValue(), invoiceEntryentries[indexItem]);
                    indexItem++;
                }
            }
        }
    }

    /**
     * 复制费用明细
     * @param source 源数据
     * @param row 当前行
     */
    public void setDynamicValueObject(DynamicObject source, int row) {
        // Copies every property except the primary key and seq into the target model row, so the
        // target keeps its own id and row number.
        DataEntityPropertyCollection properties = source.getDataEntityType().getProperties();
        properties.forEach(ite -> {
            if (!source.getDataEntityType().getPrimaryKey().getName().equals(ite.getName()) &&
                    !"seq".equalsIgnoreCase(ite.getName())) {
                getModel().setValue(ite.getName(), source.get(ite.getName()), row);
            }
        });
    }

    /**
     * 复制费用明细
     * @param source 源数据
     * @param row 待赋值的源用明细
     * @param count 拆分个数
     * @param index 第几个拆分
     */
    public void setDynamicValue(DynamicObject source, int row,int count,int index) {

        DataEntityPropertyCollection properties = source.getDataEntityType().getProperties();
        // A fresh id is generated for the view's entity; part 1 keeps the original row's id, and
        // every other part has the new id set directly on its row before the values are copied.
        long[] ids = ORM.create().genLongIds(getView().getEntityId(), 1);
        if (index != 1){
            DynamicObject invoiceItemEntryDO = getModel().getEntryEntity("expenseentryentity").get(row);
            invoiceItemEntryDO.set("id",ids[0]);
        }
        // 替换费用明细选中数据为拆分第几份的数据
        properties.forEach(ite -> {
            if (!source.getDataEntityType().getPrimaryKey().getName().equals(ite.getName()) &&
                    !"seq".equalsIgnoreCase(ite.getName())) {
                // Only listed money fields that actually hold a BigDecimal are divided; all other
                // values, null money included, are copied unchanged.
                if(selectItemMoney.contains(ite.getName())&&source.get(ite.getName()) instanceof BigDecimal){
                    getModel().setValue(ite.getName(), computeMoney((BigDecimal)source.get(ite.getName()),count,index), row);
                }else {
                    getModel().setValue(ite.getName(), source.get(ite.getName()), row);
                }

            }
        });
    }

    /**
     * 计算费用金额
     * @param money 费用金额总和
     * @param count 拆分的个数
     * @param index 当前第几个拆分的值
     * @return 当前拆分的金额，最后一份为剩余金额
     */
    public BigDecimal computeMoney(BigDecimal money,int count,int index){
        // Null passes through. Zero or negative amounts are returned whole, so each part gets the
        // full value.
        if (money == null){
            return null;
        }
        if (money.compareTo(BigDecimal.ZERO)<=0){
            return money;
        }
        // Each part is money / count rounded half-up to 2 decimals, and count must be non-zero or
        // divide throws ArithmeticException. The part whose index equals count takes the remainder
        // so the parts add up to money. Example: 100 split 3 ways gives 33.33, 33.33 and 100 - 2 ×
        // 33.33 = 33.34.
        BigDecimal divide = money.divide(new BigDecimal(count), 2, BigDecimal.ROUND_HALF_UP);
        if (count == index){
            BigDecimal subtract = money;
            for(int i=0;i<count-1;i++){
                 subtract = subtract.subtract(divide);
            }
            return subtract;
        }else {
            return divide;
        }


    }

    /**
     * 合并选中的费用明细并重新处理发票信息
     * @param itemKey
     */
    public void mergeExpense(String itemKey) {
        if(!StringUtils.equals(itemKey,"merge")){
            return;
        }
        Boolean trip = isTrip();
        // 费用明细
        String entity = trip ? "entryentity" : "expenseentryentity";
        // 报销金额及不含税金额字段
         String amount = trip ? "orientryamount" : "expenseamount";
         // On trip bills orientryamount is the reimbursed amount and notaxamount the tax-excluded
         // amount; on other bills expenseamount and orientryamount fill those roles.
         String sdorientryamount = trip ? "notaxamount" : "orientryamount";
        // 费用明细
        DynamicObjectCollection expenseEntryDOs = this.getModel().getEntryEntity(entity);
        // 发票头
        DynamicObjectCollection invoiceHeadEntryDOs = this.getModel().getEntryEntity("invoiceentry");
        // 发票明细
        DynamicObjectCollection invoiceItemEntryDOs = this.getModel().getEntryEntity("invoiceitementry");

        // 费用明细表
        EntryGrid expenseEntryGrid = (EntryGrid)this.getControl(entity);
        // 获取需要合并的明细行index
        int[] selectedExpenseEntryRowsArr = expenseEntryGrid.getSelectRows();
        // 选中的index
        List<Integer> selectedExpenseEntryRows = Arrays.stream(selectedExpenseEntryRowsArr).boxed().collect(Collectors.toList());

        // 校验明细项是由导入发票生成的
        boolean hasExpenseEntryWithoutInvoice = selectedExpenseEntryRows.stream().anyMatch(rowIndex -> !StringUtils.equals(
                expenseEntryDOs.get(rowIndex).getString("itemfrom"),
                ItemFrom.InvoiceCloud.getValue()));
        // Every selected row must come from invoice import. With no rows selected anyMatch is
        // false, so mergeRule then rejects the selection for having fewer than two rows.
        if (hasExpenseEntryWithoutInvoice) {
            if(trip){
                this.getView().showTipNotification(ResManager.loadKDString("不要选择未关联发票的差旅明细进行合并操作。", "ImportInvoiceForDailyReimPCPlugin_4", "fi-er-formplugin", new Object[0]));
            }else {
                this.getView().showTipNotification(ResManager.loadKDString("不要选择未关联发票的费用明细进行合并操作。", "ImportInvoiceForDailyReimPCPlugin_2", "fi-er-formplugin", new Object[0]));
            }
            return;
        }

        // Rule validation runs only after the import-source check, so rows without invoices never
        // reach it.
        Boolean rule = mergeRule();
        if (!rule) {
            log.info("校验未通过");
            return;
        }

        // 1.合并费用明细，选中的明细id
        List<Long> willMergeExpenseEntryIds = selectedExpenseEntryRows.stream()
                .map(index -> (Long)expenseEntryDOs.get(index).getPkValue()).filter(pkId -> !pkId.equals(0L)).collect(Collectors.toList());
        // 双向关联的发票头id
        Set<Long> invoiceHeadEntryIds = invoiceItemEntryDOs.stream()
                .filter(invoiceItemDO -> willMergeExpenseEntryIds.contains(invoiceItemDO.getLong("itementryid")))
                .map(invoiceItemDO -> invoiceItemDO.getLong("invoiceheadentryid")).collect(Collectors.toSet());

        // 报销金额-合计
        BigDecimal reimburseAmount = sumByRowIndexsInExpenseEntry(selectedExpenseEntryRows, amount,entity);

            // 机建费-合计
            BigDecimal airportConstruionFee = sumByRowIndexsInExpenseEntry(selectedExpenseEntryRows, "airportconstructionfee",entity);
            // 税率-合并
            BigDecimal taxRate = BigDecimal.ZERO;
            // Tax rates are read from the selected row objects themselves, which on trip bills are
            // the rows nested under the first tripentry row.
            List<DynamicObject> selectedExpenseEntryDOs = getSelectedRows(entity,selectedExpenseEntryRows,trip);

            // 税率都相同时沿用该税率，否则为0
            long taxRateCount = selectedExpenseEntryDOs.stream()
                    .map(entry -> entry.getBigDecimal("taxrate")).distinct().count();
            // A rate shared by all selected rows is kept; mixed rates such as 6% and 9% leave
            // ZERO.
            if (taxRateCount == 1L) {
                taxRate = selectedExpenseEntryDOs.get(0).getBigDecimal("taxrate");
            }
            // 税额-合并
            BigDecimal taxAmount = sumByRowIndexsInExpenseEntry(selectedExpenseEntryRows, "taxamount",entity);
            // 不含税金额-合并
            BigDecimal excludedTaxAmount = sumByRowIndexsInExpenseEntry(selectedExpenseEntryRows, sdorientryamount,entity);
            // The first selected row survives the merge; it receives all the totals, and the other
            // selected rows are deleted at the end.
            Integer firstRowIndex = selectedExpenseEntryRows.get(0);
            // Totals are written before the deletion, which is why they are computed from the
            // original row positions.
            getModel().setValue(amount, reimburseAmount, firstRowIndex);
            getModel().setValue("airportconstructionfee", airportConstruionFee, firstRowIndex);
            getModel().setValue("taxrate", taxRate, firstRowIndex);
            getModel().setValue("taxamount", taxAmount, firstRowIndex);
            getModel().setValue(sdorientryamount, excludedTaxAmount, firstRowIndex);

            String proxyTax = "proxyamt";
            // The proxy tax amount is summed only when the model defines a proxyamt property.
            if(getModel().getProperty(proxyTax)!=null) {
                BigDecimal proxyTaxAmt = sumByRowIndexsInExpenseEntry(selectedExpenseEntryRows, proxyTax, entity);
                getModel().setValue(proxyTax, proxyTaxAmt, firstRowIndex);
            }
            // 发票类型-合并
            Set<Object> invoiceTypeItemSet = selectedExpenseEntryRows.stream().map(rowNum ->
                    expenseEntryDOs.get(rowNum).getString("invoicetypeitem")).collect(Collectors.toSet());
            // Rows with different invoicetypeitem values leave the merged row with invoice type 0;
            // a single shared value is left as it is.
            if (invoiceTypeItemSet.size() > 1) {
                getModel().setValue("invoicetypeitem", 0, firstRowIndex);
            }

        // 3.发票信息合并
        List<DynamicObject> willMergeInvoiceHeadEntryDOs = invoiceHeadEntryDOs.stream()
                .filter(invoiceHeadEntryDO -> invoiceHeadEntryIds.contains(invoiceHeadEntryDO.getPkValue()))
                .collect(Collectors.toList());

        // 正在合并的发票的发票号
        String unionInvoiceNo = willMergeInvoiceHeadEntryDOs.stream()
                .map(invoiceHead -> invoiceHead.getString("invoiceno"))
                .collect(Collectors.joining(","));
        // 正在合并的发票的发票代码
        String unionInvoiceCode = willMergeInvoiceHeadEntryDOs.stream()
                .map(invoiceHead -> invoiceHead.getString("invoicecode"))
                .collect(Collectors.joining(","));
        // Invoice numbers and codes of the linked headers are joined with commas, e.g. "001,002",
        // and shortened by getLimitedInvoiceNo before they are stored on the merged row.
        getModel().setValue("invoiceno_entry", InvoiceUtils.getLimitedInvoiceNo(unionInvoiceNo), firstRowIndex);
        getModel().setValue("invoicelink", InvoiceUtils.getLimitedInvoiceNo(unionInvoiceCode), firstRowIndex);

        // Every invoice header linked to a merged row gets islinkagedetail set to false.
        for (int i = 0; i < invoiceHeadEntryDOs.size(); i++) {
            Long invoiceObjID = (Long)invoiceHeadEntryDOs.get(i).getPkValue();
            if (invoiceHeadEntryIds.contains(invoiceObjID)) {
                getModel().setValue("islinkagedetail", false, i);
            }
        }
        // 4.更新发票明细双向关联
        Long newExpneseItemId = (Long)expenseEntryDOs.get(firstRowIndex).getPkValue();
        // Invoice items linked to any merged row, found by the ids gathered earlier (ids of 0
        // excluded), are repointed to the surviving row's id.
        for (int i = 0; i < invoiceItemEntryDOs.size(); i++) {
            Long expenseItemId = invoiceItemEntryDOs.get(i).getLong("itementryid");
            if (willMergeExpenseEntryIds.contains(expenseItemId)) {
                getModel().setValue("itementryid", newExpneseItemId, i);
            }
        }

        // Every selected row after the first is deleted in a single call, so all indexes still
        // refer to positions before the deletion.
        List<Integer> needDelExpenseIndexs = selectedExpenseEntryRows.subList(1, selectedExpenseEntryRows.size());
        // The MERGEEXPENSEROW cache key is present only while deleteEntryRows runs, so anything
        // reading the page cache during that call sees that the deletion belongs to a merge.
        getPageCache().put("MERGEEXPENSEROW","merge");
        this.getModel().deleteEntryRows(entity, needDelExpenseIndexs.stream().mapToInt(i -> i).toArray());
        getPageCache().remove("MERGEEXPENSEROW");
    }
}
