/*
 * Fills expense-bill forms with budget figures fetched from the "queryBalance" method of
 * "BgControlService" through DispatchServiceHelper. getExpenseSign decides which entry collection
 * and expense-item field a form uses. A clone of the bill data is trimmed to the rows that carry
 * an expense item and sent to the service, and the JSON array that comes back is matched to rows
 * and written into the amount and message fields or into a header label. The whole-bill path
 * matches result items to rows by entrySeq or, failing that, by dimension values in verifyProp,
 * while the single-row and header paths read results through queryBudgetAmountMap. Failed service
 * calls become a one-element array whose success is false, which the callers turn into blank
 * amounts.
 */
package kd.fi.er.formplugin.budget;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.fi.er.business.utils.ErEntityTypeUtils;

import org.apache.commons.lang3.StringUtils;

public class BudgetCommonUtil {
    private static Log logger = LogFactory.getLog(BudgetCommonUtil.class);

    /**
     * Page-cache keys: each setter below stores String.valueOf(boolean) under its key, and the
     * matching getter reads it back.
     */
    public static final String isQueryBudgetFlag = "isQueryBudgetFlag";
    private static final String isQueryEASBudgetFlag = "isQueryEASBudgetFlag";
    private static final String isTripReqShowExpenseitemFlag = "isTripReqShowExpenseitemFlag";
    private static final String isBudgetStatusFlag = "isBudgetStatusFlag";
    private static Boolean isAddRow;

    public static final String viewBudgetBtn = "viewbudget";
    public static final String isQueryBudgetField = "isquerybudget";
    public static final String budgetAmountField = "budgetamount";
    /**
     * Untranslated form of the text that getMsgNoBudgetControlStr returns through ResManager; the
     * methods here write the localized version.
     */
    public static final String noBudgetControlStr = "无预算控制";
    public static final String budgetAmountLabel = "lab_budgetbalance";
    public static final String entryBudgetAmount = "entrybudgetamount";

    public static String getMsgNoBudgetControlStr(){
        return ResManager.loadKDString("无预算控制", "BudgetCommonUtil_1", "fi-er-formplugin", new Object[0]);
    }

    /**
     * The travel reimbursement grid form keeps its amount on its entry field; every other form
     * uses the plain budgetamount field.
     */
    public static String getBudgetAmountField(IFormView view){
        if (StringUtils.equals("er_tripreimbill_grid", view.getFormShowParameter().getFormId())) {
            return entryBudgetAmount;
        }
        return budgetAmountField;
    }

    public static void setIsQueryBudgetFlag(IPageCache pageCache, boolean isQueryBudget){
        pageCache.put(isQueryBudgetFlag, String.valueOf(isQueryBudget));
    }

    /**
     * True only when the cached value equals "true" in any letter case; a missing key or any other
     * text gives false.
     */
    public static boolean getIsQueryBudgetFlag(IPageCache pageCache){
        String flag =  pageCache.get(isQueryBudgetFlag);
        if (StringUtils.isNotEmpty(flag) && "true".equalsIgnoreCase(flag)){
            return true;
        }
        return false;
    }

    public static void setIsQueryEASBudgetFlag(IPageCache pageCache, boolean isQueryBudget){
        pageCache.put(isQueryEASBudgetFlag, String.valueOf(isQueryBudget));
    }

    public static boolean getIsQueryEASBudgetFlag(IPageCache pageCache){
        String flag =  pageCache.get(isQueryEASBudgetFlag);
        if (StringUtils.isNotEmpty(flag) && "true".equalsIgnoreCase(flag)){
            return true;
        }

        return false;
    }

    public static void setIsTripReqShowExpenseitemFlag(IPageCache pageCache, boolean isQueryBudget){
        pageCache.put(isTripReqShowExpenseitemFlag, String.valueOf(isQueryBudget));
    }

    public static boolean getIsTripReqShowExpenseitemFlag(IPageCache pageCache){
        String flag =  pageCache.get(isTripReqShowExpenseitemFlag);
        if (StringUtils.isNotEmpty(flag) && "true".equalsIgnoreCase(flag) ){
            return true;
        }

        return false;
    }

    /**
     * 根据申请单拼装费用信息获取预算金额
     * @param view
     */
    public static void buildBudgetAmountField(IFormView view){

        // Overall flow: mark the bill as queried, find the expense rows, and if any row has an
        // expense item, query the service with a trimmed clone and write an amount and message
        // into each row; otherwise blank every row.
        logger.info("buildBudgetAmountField 组装预算开始");
        IDataModel model = view.getModel();
        // The data-changed flag is saved first because every model.setValue below marks the bill
        // dirty; it is put back before each return so a budget lookup alone never leaves the form
        // looking edited.
        boolean dataChange = model.getDataChanged();
        model.setValue(isQueryBudgetField, true);
        model.setDataChanged(dataChange);
        Boolean isHaveExpenseItem = false;
        Map<String, String> expenseSign = getExpenseSign(view);
        String expenseEntrySign = expenseSign.get("expenseEntrySign");
        String expenseItemSign = expenseSign.get("expenseItemSign");
        DynamicObjectCollection expenseEntryEntity = null;


        // On the desktop travel grid the expense rows are the entryentity rows nested under the
        // first tripentry row; mobile views and all other forms read the named collection straight
        // from the bill. With no tripentry rows the collection stays null and the method ends in
        // the clearing branch.
        if (view instanceof IMobileView || !"entryentity".equalsIgnoreCase(expenseEntrySign)) {
            expenseEntryEntity = model.getDataEntity(true)
                    .getDynamicObjectCollection(expenseEntrySign);
        } else {
            DynamicObjectCollection tripEntry = model.getDataEntity(true).getDynamicObjectCollection("tripentry");
            if (tripEntry.size() > 0){
                DynamicObject dynamicObject = tripEntry.get(0);
                expenseEntryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            }

        }

        logger.info("expenseEntryEntity 判断开始");
        // The service is only called if at least one row has an expense item; the first such row
        // ends the scan.
        if (expenseEntryEntity != null && expenseEntryEntity.size() > 0) {
            for (int i = 0; i < expenseEntryEntity.size(); i++) {
                DynamicObject expenseEntity = expenseEntryEntity.get(i);
                DynamicObject expenseItem = expenseEntity.getDynamicObject(expenseItemSign);
                if (expenseItem != null) {
                    isHaveExpenseItem = true;
                    break;
                }
            }
        }

        if (isHaveExpenseItem) {
            DynamicObject billObj = model.getDataEntity(true);
            // Works on a clone so that removing rows below does not touch the rows shown on the
            // form.
            DynamicObject newBillObj = (DynamicObject) OrmUtils.clone(billObj, false, true);
            DynamicObjectCollection newExpenseEntryEntity = new DynamicObjectCollection();
            // Finds the same collection as above, but inside the clone, so the rows removed next
            // come from the copy only.
            if (!(view instanceof IMobileView) && "entryentity".equalsIgnoreCase(expenseEntrySign)) {
                DynamicObjectCollection tripEntry = newBillObj.getDynamicObjectCollection("tripentry");
                if (tripEntry.size() > 0){
                    DynamicObject dynamicObject = tripEntry.get(0);
                    newExpenseEntryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
                }
            } else {
                newExpenseEntryEntity = newBillObj.getDynamicObjectCollection(expenseEntrySign);
            }

            // Rows without an expense item are dropped so the service sees only rows it can match
            // to a budget.
            Iterator<DynamicObject> entrys = newExpenseEntryEntity.iterator();
            while (entrys.hasNext()){
                DynamicObject entry = entrys.next();
                DynamicObject expenseItem = entry.getDynamicObject(expenseItemSign);
                if (expenseItem == null){
                    entrys.remove();
                }
            }

            String budgetData = queryBudgetAmount(newBillObj);
            // isHaveExpenseItem can only be true when expenseEntryEntity was non-null, so the null
            // guard here only matters for safety; the size is the form's full row count, not the
            // trimmed clone's.
            int expenseEntrySize = expenseEntryEntity == null ? 0 : expenseEntryEntity.size();
            List<JSONObject> budgetDataArray = JSONObject.parseArray(budgetData, JSONObject.class);

            if (budgetDataArray != null && budgetDataArray.size() > 0){
                // Only the first item's success flag is checked; a failure array built by
                // getErrorMessage has exactly one item, so a failed call blanks the amount and
                // sets "-" as the message on every row.
                if (budgetDataArray.get(0).get("success") != null && !(Boolean) budgetDataArray.get(0).get("success")){
                    for (int i = 0; i < expenseEntrySize; i++) {
                        model.setValue(getBudgetAmountField(view), "", i);
                        model.setValue(getBudgetField(view), "-", i);
                    }
                    model.setDataChanged(dataChange);
                    return;
                }
                // For each form row, every result item is tried in turn; the first item that
                // matches and carries a balance fills the row and ends the inner loop.
                for (int i = 0; i < expenseEntrySize; i++) {
                    DynamicObject expenseEntry = expenseEntryEntity.get(i);
                    for (int j = 0; j < budgetDataArray.size(); j++) {
                        JSONObject budgetDataJson = budgetDataArray.get(j);
                        // When the result carries an integer entrySeq, it must equal the row's
                        // seq; e.g. entrySeq 3 only matches the row whose seq is 3, and other rows
                        // skip it.
                        if (budgetDataJson.get("entrySeq") != null && budgetDataJson.get("entrySeq") instanceof Integer ){
                            int entrySeq = budgetDataJson.getIntValue("entrySeq");
                            int seq = expenseEntry.getInt("seq");
                            if (entrySeq != seq){
                                continue;
                            }
                        }else {
                            // Without an entrySeq the item is matched by its dimension values
                            // against row i; verifyProp returns true when the item does not belong
                            // to this row.
                            boolean continueFlag = verifyProp( model, i, budgetDataJson);
                            if (continueFlag) continue;
                        }
                        BigDecimal budgetAmount = budgetDataJson.getBigDecimal("balance");
                        if (budgetAmount != null) {
                            String budgetCurAmount;
                            DynamicObject currency = (DynamicObject) model.getValue("currency");
                            String currencySign = "";
                            int amtprecision = 2;
                            if (currency != null){
                                currencySign = currency.getString("sign");
                                amtprecision = currency.getInt("amtprecision");
                            }
                            // Rounds half-up (mode 4) to the currency's amount precision and
                            // prefixes its sign; e.g. balance 10.005 with precision 2 and sign "$"
                            // gives "$10.01". With no currency the prefix is empty and precision
                            // is 2.
                            budgetCurAmount = currencySign + budgetAmount.setScale(amtprecision, 4);
                            model.setValue(getBudgetAmountField(view), budgetCurAmount, i);
                            String budgeMsgText = structureBudgetMsg(budgetDataJson,model);
                            model.setValue(getBudgetField(view), budgeMsgText, i);
                            break;
                        }
                        // A matching item without a balance replaces any amount text already in
                        // the row with the no-budget-control text, then the next item is tried.
                        if (expenseEntry.get(getBudgetAmountField(view)) != null && !StringUtils.isBlank(expenseEntry.get(getBudgetAmountField(view)).toString())) {
                            model.setValue(getBudgetAmountField(view),getMsgNoBudgetControlStr(), i);
                        }
                    }

                    // A row that no item filled still has a blank amount, so it gets the
                    // no-budget-control text; its message field is left unchanged.
                    if (expenseEntry.get(getBudgetAmountField(view)) == null ||
                            StringUtils.isBlank(expenseEntry.get(getBudgetAmountField(view)).toString())) {
                        model.setValue(getBudgetAmountField(view), getMsgNoBudgetControlStr(), i);
                    }
                }

            } else {
                // An empty or unparsable response: rows with an expense item get the
                // no-budget-control text and "-", rows without one keep their values.
                for (int i = 0; i < expenseEntrySize; i++) {
                    DynamicObject expenseEntry = expenseEntryEntity.get(i);

                    if (expenseEntry.get(expenseItemSign) != null) {
                        model.setValue(getBudgetAmountField(view),getMsgNoBudgetControlStr(), i);
                        model.setValue(getBudgetField(view), "-", i);
                    }
                }
            }

        } else {
            // No row has an expense item, so any old budget text is cleared from all rows.
            logger.info("请除费用项目不存在的情况下的预算信息,分录长度"+(expenseEntryEntity == null ? 0 : expenseEntryEntity.size()));
            clearBudget(view, model, expenseItemSign, expenseEntryEntity, expenseEntryEntity == null ? 0 : expenseEntryEntity.size());
        }

        model.setDataChanged(dataChange);


    }

    /**
     * Tells whether a result item without entrySeq does not belong to row i. It walks the item's
     * JSON-object values as dimensions and returns true at the first dimension whose row value is
     * empty or whose number differs; dimensions it cannot check are skipped, so returning false
     * means no mismatch was found.
     */
    private static boolean verifyProp( IDataModel model, int i, JSONObject budgetDataJson) {
        boolean continueFlag = false;
        Iterator<String> keys = budgetDataJson.keySet().iterator();
        MainEntityType entity = EntityMetadataCache.getDataEntityType(model.getDataEntityType().getName());

        while (keys.hasNext()) {
            String key = keys.next();
            // Only nested JSON objects describe dimensions; plain values such as balance are
            // ignored here.
            if (!(budgetDataJson.get(key) instanceof JSONObject )) {
                continue;
            }
            JSONObject dimensionObject = (JSONObject)budgetDataJson.get(key);

            String dimensionNumber = dimensionObject.getString(("dimension.number"));
            String notContain = "Period,Year,Version";
            // This is a substring test on the comma-joined text, so "Period", "Year" and "Version"
            // are skipped, as is any dimension number contained in that text.
            if (dimensionNumber == null || notContain.contains(dimensionNumber)){
                continue;
            }
            String prop = dimensionObject.getString("dimension.prop");
            if (prop == null){
                continue;
            }
            String propField ;
            // Keeps only the part after the last dot; e.g. a prop of "entry.dept" gives the field
            // name "dept".
            if (prop.contains(".")){
                propField = prop.substring(prop.lastIndexOf('.') + 1,prop.length());
            }else{
                propField = prop;
            }
            // A dimension that maps to no property of the bill's entity type cannot be compared
            // with the row, so it is skipped.
            if(entity.findProperty(propField) == null){
                continue;
            }
            String noneProp = dimensionObject.getString("dimension.none");
            // When the dimension allows a none value, an empty row value is accepted instead of
            // counting as a mismatch.
            if (noneProp != null && Boolean.parseBoolean(noneProp)){
                if (model.getValue(propField, i) == null){
                    continue;
                }
            }
            // The dimension needs a value and the row has none, so the item is not for this row.
            if (model.getValue(propField, i) == null){
                continueFlag = true;
                break;
            }

            // Only reference values carry a "number" to compare; other value types are skipped.
            if (!(model.getValue(propField, i) instanceof DynamicObject)){
                continue;
            }
            String propNumber = dimensionObject.getString("number");
            String modelPropNumber = ((DynamicObject) model.getValue(propField, i)).getString("number");
            // Numbers are compared ignoring case; a missing number on either side also counts as a
            // mismatch. Before rejecting, any amount text already in the row's budgetamount field
            // is replaced by the no-budget-control text.
            if (propNumber == null || modelPropNumber == null || !propNumber.equalsIgnoreCase(modelPropNumber)){
                if (model.getValue(budgetAmountField, i) != null && !StringUtils.isBlank(model.getValue(budgetAmountField, i).toString())) {
                    model.setValue(budgetAmountField,getMsgNoBudgetControlStr(), i);
                }
                continueFlag = true;
                break;
            }
        }
        return continueFlag;
    }

    /**
     * 根据申请单拼装的费用项目信息获取预算金额
     * 只拼装对应的一行数据
     * @param view
     */
    public static void buildBudgetAmountField(IFormView view, Integer rowIndex ){

        // Single-row refresh: builds a one-row bill with genBgDynamicObject, queries it, and
        // writes only row rowIndex.
        IDataModel model = view.getModel();

        DynamicObject newBillObj = genBgDynamicObject(view, rowIndex);

        // A null bill means the row has no expense item or its collection could not be found, so
        // the row is blanked.
        if (newBillObj == null){
            model.setValue(getBudgetAmountField(view), "", rowIndex);
            model.setValue(getBudgetField(view), "-", rowIndex);
            return;
        }

        Map budgetMap = queryBudgetAmountMap(view, newBillObj);
        logger.info("预算查询结果" + budgetMap);

        // A service failure leaves the map empty; the "no budget found" case puts one entry whose
        // value is null, so budgetAmount is null and the row gets the no-budget-control text with
        // no budgetMsg written.
        if (budgetMap != null && budgetMap.size() > 0){
            if (budgetMap.get("budgetAmount") != null){
                String budgetCurAmount ;
                DynamicObject currency = (DynamicObject) model.getValue("currency");
                String currencySign = "";
                int amtprecision = 2;
                if (currency != null){
                    currencySign = currency.getString("sign");
                    amtprecision = currency.getInt("amtprecision");
                }
                // Same formatting as the whole-bill path: half-up to the currency precision with
                // its sign prefixed.
                budgetCurAmount = currencySign + ((BigDecimal) budgetMap.get("budgetAmount")).setScale(amtprecision, 4);
                model.setValue(getBudgetAmountField(view), budgetCurAmount, rowIndex);
            }else {
                model.setValue(getBudgetAmountField(view), getMsgNoBudgetControlStr(), rowIndex);
            }
            if (budgetMap.containsKey("budgetMsg")){
                model.setValue(getBudgetField(view), budgetMap.get("budgetMsg"), rowIndex);
            }
        }
        // An empty map is written as a blank amount and a "-" message.
        if (budgetMap == null || budgetMap.size() <= 0) {
            model.setValue(getBudgetAmountField(view), "", rowIndex);
            model.setValue(getBudgetField(view), "-", rowIndex);
        }

    }

    /**
     * 复用公共方法拼装预算查询数据 （复用query中的代码）
     * 返回的利用是引用赋值
     * @param view
     * @param rowIndex
     * @return
     */
    public static DynamicObject genBgDynamicObject(IFormView view, Integer rowIndex) {
        // Builds a clone of the bill whose expense collection holds only one row, filled from form
        // row rowIndex with seq rowIndex + 1, so the service result can refer back to that row;
        // e.g. rowIndex 2 is sent as seq 3.
        IDataModel model = view.getModel();
        Map<String, String> expenseSign = getExpenseSign(view);
        String expenseEntrySign = expenseSign.get("expenseEntrySign");
        String expenseItemSign = expenseSign.get("expenseItemSign");

        // Rows without an expense item are never queried.
        DynamicObject expenseItem = (DynamicObject) model.getValue(expenseItemSign, rowIndex);
        if (expenseItem == null){
            return null;
        }

        DynamicObject billObj = null;
        // Mobile views and forms whose entry collection is neither expenseentryentity nor
        // entryentity are child pages, so the bill data is taken from the parent page; otherwise
        // the view holds the bill itself.
        if (view instanceof IMobileView || !("expenseentryentity".equalsIgnoreCase(expenseEntrySign) || "entryentity".equalsIgnoreCase(expenseEntrySign))) {
            IFormView parentView = view.getViewNoPlugin(view.getFormShowParameter().getParentPageId());
            billObj = parentView.getModel().getDataEntity(true);
        } else {
            billObj = view.getModel().getDataEntity(true);
        }
        DynamicObject newBillObj = (DynamicObject) OrmUtils.clone(billObj, false, true);
        DynamicObjectCollection rows = null;

        if (!(view instanceof IMobileView) && "entryentity".equalsIgnoreCase(expenseEntrySign)) {
            DynamicObjectCollection tripEntry = newBillObj.getDynamicObjectCollection("tripentry");
            if (tripEntry.size() > 0){
                DynamicObject dynamicObject = tripEntry.get(0);
                rows = dynamicObject.getDynamicObjectCollection("entryentity");
            }
        } else {
            rows = (DynamicObjectCollection) newBillObj.get(expenseEntrySign);
        }
        // Without a target collection there is nothing to fill, so the caller gets null.
        if (rows == null) {
            return null;
        }
        if (rows.size() > 0) {
            // Existing rows are dropped so that only the row built below is sent.
            rows.clear();
        }
        DynamicObject row = new DynamicObject(rows.getDynamicObjectType());
        DataEntityPropertyCollection entryProps = rows.getDynamicObjectType().getProperties();

        // Copies values into the new row from properties of the form's entity type whose names
        // also exist on the row type: header-level names first, then the fields of the entry that
        // matches the row type.
        DataEntityPropertyCollection properties = model.getDataEntityType().getProperties();
        for (IDataEntityProperty property : properties) {
            String propertyName = property.getName();
            if (entryProps.get(propertyName) != null) {
                row.set(propertyName, model.getValue(propertyName, rowIndex));
            }
            if (property instanceof EntryProp) {
                if (rows.getDynamicObjectType().getName().equalsIgnoreCase(propertyName)) {
                    DataEntityPropertyCollection currentEntryProps = ((EntryProp) property).getItemType().getProperties();
                    for (IDataEntityProperty currentProperty : currentEntryProps) {
                        String currentPropertyName = currentProperty.getName();
                        // seq is skipped here because it is set to rowIndex + 1 after the loop.
                        if (entryProps.get(currentPropertyName) != null && !currentPropertyName.equalsIgnoreCase("seq")) {
                            row.set(currentPropertyName, model.getValue(currentPropertyName, rowIndex));
                        }
                    }
                } else if ("entryentity".equalsIgnoreCase(expenseEntrySign)
                        && rows.getDynamicObjectType().getName().equalsIgnoreCase("entryentity")) {
                    DataEntityPropertyCollection entryentityProps = model.getDataEntityType().getAllEntities()
                            .get("entryentity").getProperties();
                    for (IDataEntityProperty entryentityProperty : entryentityProps) {
                        String entryentityPropertyName = entryentityProperty.getName();
                        if (entryProps.get(entryentityPropertyName) != null && !entryentityPropertyName.equalsIgnoreCase("seq")) {
                            row.set(entryentityPropertyName, model.getValue(entryentityPropertyName, rowIndex, 0));
                        }
                    }
                }
            }
        }
        row.set("seq", rowIndex + 1);
        rows.add(row);

        // If the copied row ended up without an expense item it is removed, and the clone is
        // returned with an empty collection.
        Iterator<DynamicObject> entrys = rows.iterator();
        while (entrys.hasNext()){
            DynamicObject entry = entrys.next();
            DynamicObject newExpenseItem = entry.getDynamicObject(expenseItemSign);
            if (newExpenseItem == null){
                entrys.remove();
            }
        }

        return newBillObj;
    }

    /**
     * Returns the collection, expense-item field and currency field names for the form:
     * expenseentryentity, expenseitem and entrycurrency by default; tripentry, tripexpenseitem and
     * tripcurrency for travel request and reimbursement bills; and entryentity, travelexpenseitem
     * and entrycurrency for the travel grid, which wins over both.
     */
    private static Map<String, String> getExpenseSign(IFormView view) {
        Map<String, String> expenseSign = new HashMap<>();
        String expenseEntrySign = "expenseentryentity";
        String expenseItemSign = "expenseitem";
        String entryCurrency = "entrycurrency";

        IFormView parentView = view.getViewNoPlugin(view.getFormShowParameter().getParentPageId());
        String entityId = "";
        //父页面可能不存在，此处做容错
        if(null!=parentView && parentView.getModel()!=null && parentView.getModel().getProperty("formid")!=null){
            entityId = parentView.getEntityId();
        }else{
            entityId = view.getEntityId();
        }
        if(ErEntityTypeUtils.isTripReqBill(entityId)||ErEntityTypeUtils.isTripReimburseBill(entityId)){
            expenseEntrySign = "tripentry";
            expenseItemSign = "tripexpenseitem";
            entryCurrency = "tripcurrency";
        }
        if (StringUtils.equals("er_tripreimbill_grid", view.getFormShowParameter().getFormId())) {
            expenseEntrySign = "entryentity";
            expenseItemSign = "travelexpenseitem";
            entryCurrency = "entrycurrency";
        }
        expenseSign.put("expenseEntrySign", expenseEntrySign);
        expenseSign.put("expenseItemSign", expenseItemSign);
        expenseSign.put("entryCurrency", entryCurrency);
        return expenseSign;
    }

    /**
     * 根据申请单的表头费用项目获取预算金额，并设置到预算金额字段中
     *
     * @param view
     */
    public static void buildBudgetAmountFieldByHead(IFormView view) {
        // Header version: writes the budget of the head expense item into the lab_budgetbalance
        // label. The label is cleared first, so every early return and every failed lookup leaves
        // it blank.
        Label lab_budgetbalance = (Label) view.getControl(BudgetCommonUtil.budgetAmountLabel);
        if (lab_budgetbalance == null) {
            return;
        }
        lab_budgetbalance.setText("");

        IDataModel model = view.getModel();

        // Forms without a headexpenseitem field have no header budget to show.
        if (model.getDataEntityType().getProperty("headexpenseitem") == null) {
            return;
        }
        DynamicObject expenseItem = (DynamicObject) model.getValue("headexpenseitem");

        if (expenseItem == null){
            return;
        }

        DynamicObject newBillObj;
        // Unlike the row paths, the live bill data is sent without cloning or trimming.
        newBillObj = model.getDataEntity(true);
        if (newBillObj == null) {
            return;
        }

        Map budgetMap = queryBudgetAmountMap(view, newBillObj);

        if (budgetMap != null && budgetMap.size() > 0){
            if (budgetMap.get("budgetAmount") != null){
                String budgetCurAmount ;
                DynamicObject currency = (DynamicObject) model.getValue("currency");
                String currencySign = "";
                int amtprecision = 2;
                if (currency != null){
                    currencySign = currency.getString("sign");
                    amtprecision = currency.getInt("amtprecision");
                }
                budgetCurAmount = currencySign + ((BigDecimal) budgetMap.get("budgetAmount")).setScale(amtprecision, 4);
                // Without the lab_bugettitle title control the label text carries its own "budget
                // balance" caption. %S formats the argument in upper case, so letters in the
                // currency sign or message are upper-cased.
                if (view.getControl("lab_bugettitle") == null){
                    budgetCurAmount = String.format(ResManager.loadKDString("预算余额 %S", "BudgetCommonUtil_3", "fi-er-formplugin", new Object[0]), budgetCurAmount);
                }
                lab_budgetbalance.setText(budgetCurAmount);
            }else {
                String tips = getMsgNoBudgetControlStr();
                if (view.getControl("lab_bugettitle") == null){
                    tips = String.format(ResManager.loadKDString("预算余额 %S", "BudgetCommonUtil_3", "fi-er-formplugin", new Object[0]), tips);
                }
                lab_budgetbalance.setText(tips);
            }
        }
    }

    /**
     * 根据申请单拼装的费用信息获取预算金额
     * @param view
     * @return
     */
    private static Map queryBudgetAmountMap(IFormView view, DynamicObject billObj) {
        // Reduces the service's JSON array to a map with budgetAmount and budgetMsg. Each item
        // overwrites the previous one, so the last item wins; an item whose success is false
        // returns what was collected before it, which for a failure array from getErrorMessage is
        // an empty map.
        String budgetData = queryBudgetAmount(billObj);
        List<JSONObject> budgetDataArray = JSONObject.parseArray(budgetData, JSONObject.class);

        Map budgetMap = new HashMap();

        if (budgetDataArray != null && budgetDataArray.size() > 0){
            for (int i = 0; i < budgetDataArray.size(); i++) {
                JSONObject budgetDataJson = budgetDataArray.get(i);
                // A non-Boolean success value would fail this cast; a missing flag counts as
                // success.
                if (budgetDataJson.get("success") != null && !(Boolean) budgetDataJson.get("success")){
                    return budgetMap;
                }
                BigDecimal budgetAmount = budgetDataJson.getBigDecimal("balance");
                budgetMap.put("budgetAmount", budgetAmount);
                budgetMap.put("budgetMsg", structureBudgetMsg(budgetDataJson,view.getModel()));
            }
        }else {
            // An empty or null result stores a localized "no budget found" text as a key with a
            // null value, so the map is non-empty but has no budgetAmount.
            budgetMap.put(ResManager.loadKDString("当前没有查到预算信息, 请检查预算编制", "BudgetCommonUtil_4", "fi-er-formplugin", new Object[0]),null);
        }

        return budgetMap;
    }

    /**
     * Calls the budget service with the whole bill object and returns its raw JSON text. Failures
     * are turned into the same array shape through getErrorMessage, so callers only need the
     * success flag.
     */
    private static String queryBudgetAmount(DynamicObject billObj) {

        logger.info(new StringBuilder().append("开始调用预算获取余额接口, 单据实体:").append(
                SerializationUtils.toJsonString(billObj)).toString());
        String budgetData = null;
        try {

            budgetData = ((String) DispatchServiceHelper.invokeBizService("epm", "eb", "BgControlService", "queryBalance",
                    new Object[] { billObj }));
        } catch (UndeclaredThrowableException e) {
            // Errors thrown inside the service arrive wrapped in InvocationTargetException inside
            // UndeclaredThrowableException; the inner message is used. Any other wrapped cause
            // leaves budgetData null, which fastjson's parseArray returns as null and the callers'
            // null checks treat as no result.
            if ((e.getUndeclaredThrowable() instanceof InvocationTargetException)) {
                budgetData = getErrorMessage(((InvocationTargetException) e.getUndeclaredThrowable())
                        .getTargetException().getMessage());

                logger.info("调用预算获取余额接口queryBudgetAmount 失败:" + e.getUndeclaredThrowable());
            }
        } catch (Exception e) {
            budgetData = getErrorMessage(e.getMessage());
            logger.info("调用预算获取余额接口queryBudgetAmount 失败:" + e.getMessage());
        }
        logger.info("结束调用预算获取余额接口, 预算余额数据:" + SerializationUtils.toJsonString(budgetData));
        return budgetData;
    }

    /**
     * Builds [{"success":false,"message":prefix + message}], the shape the callers test for
     * failure.
     */
    private static String getErrorMessage(String message) {
        JSONArray errorArray = new JSONArray();
        JSONObject errorData = new JSONObject();
        errorData.put("success", false);
        errorData.put("message", String.format("%1$s%2$s", ResManager.loadKDString("查询预算余额失败: ", "BudgetCommonUtil_2", "fi-er-formplugin", new Object[0]), message));
        errorArray.add(errorData);

        return JSONObject.toJSONString(errorArray);
    }


    /**
     * 判断是否单据类型是否显示预算余额
     *
     * @param entityNumber
     * @param orgUnitId
     * @return
     */
    public static boolean isShowBudget(String entityNumber, Long orgUnitId) {
        logger.info(String.format("开始调用预算获取是否显示预算参数接口, 单据类型:%s, 申请人公司组织id:%s", entityNumber, orgUnitId));
        boolean isShowBudget = false;

        try {
            // Any exception, including unboxing a null result, is caught and logged, and the
            // method returns false.
            isShowBudget = (Boolean) DispatchServiceHelper.invokeBizService("epm", "eb", "BgControlService", "isShowBalance",
                    new Object[]{entityNumber, orgUnitId});
        } catch (Exception e) {
            logger.info("调用预算获取是否显示预算参数接口isShowBalance 失败:" + e.getMessage());
        }

        logger.info(String.format("结束调用预算获取是否显示预算参数接口, 参数值:%s", isShowBudget));

        return isShowBudget;
    }

    /**
     * 从预算接口的返回数据构造预算金额和预算消息描述
     * @param budgetDataJson
     * @param model 单据数据模型
     * @return  返回预算描述,预算金额单独获取
     */
    private static String structureBudgetMsg(JSONObject budgetDataJson, IDataModel model){
        logger.info("预算接口返回JSON数据"+budgetDataJson);

        StringBuilder budgeMsgText = new StringBuilder();
        String resultMsg = "";
        BigDecimal budget = budgetDataJson.getBigDecimal("budget");
        BigDecimal occupation = budgetDataJson.getBigDecimal("occupation");
        BigDecimal execute = budgetDataJson.getBigDecimal("execute");
        BigDecimal balance = budgetDataJson.getBigDecimal("balance");

        if (Objects.isNull(budget) && Objects.isNull(occupation) && Objects.isNull(execute) && Objects.isNull(balance)){
            budgeMsgText.append("-");
        }else{
            //币别精度

            DynamicObject currency = (DynamicObject) model.getValue("currency");
            // With no currency the prefix here is "-" and precision stays 2; e.g. a budget of 100
            // is shown as "-100.00".
            String currencySign = "-";
            int amtprecision = 2;
            if (currency != null){
                currencySign = currency.getString("sign");
                amtprecision = currency.getInt("amtprecision");
            }
            //预算数
            String budgetText = "-";
            if (budget != null){
                budgetText = currencySign + budget.setScale(amtprecision, RoundingMode.HALF_UP);
            }
            budgeMsgText.append(ResManager.loadKDString("预算数:","BudgetCommonUtil_5","fi-er-formplugin",new Object[0])).append(budgetText).append(" ");
            //占用数
            String occupationText = "-";
            if (occupation != null){
                occupationText = currencySign + occupation.setScale(amtprecision, RoundingMode.HALF_UP);
            }
            budgeMsgText.append(ResManager.loadKDString("占用数:","BudgetCommonUtil_6","fi-er-formplugin",new Object[0])).append(occupationText).append(" ");
            //执行数
            String executeText = "-";
            if (execute != null){
                executeText = currencySign + execute.setScale(amtprecision, RoundingMode.HALF_UP);
            }
            budgeMsgText.append(ResManager.loadKDString("执行数:","BudgetCommonUtil_7","fi-er-formplugin",new Object[0])).append(executeText).append(" ");
            //可用余额
            String balanceText = "-";
            if (balance != null){
                balanceText = currencySign + balance.setScale(amtprecision, RoundingMode.HALF_UP);
            }
            budgeMsgText.append(ResManager.loadKDString("可用预算余额:","BudgetCommonUtil_8","fi-er-formplugin",new Object[0])).append(balanceText);

            //可用余额为-，则不需要做悬浮提示
            if (StringUtils.equals("-",balanceText)){
                resultMsg = "-";
            }else{
                resultMsg = budgeMsgText.toString();
            }
        }

        return resultMsg;

    }

    public static final String budgetAmountFlex = "flex_budget";

    /**
     * The travel grid form writes its message to the entry-level message field; other forms use
     * budgetmsg.
     */
    public static String getBudgetField(IFormView view){
        if (StringUtils.equals("er_tripreimbill_grid", view.getFormShowParameter().getFormId())) {
            return entryBudgetMsgField;
        }
        return budgetMsgField;
    }

    /**
     * Writes the given value under the same page-cache key that getIsQueryBudgetFlag reads, so
     * that getter returns true only if the value is "true" in any letter case.
     */
    public static void setBudgetMsgIsVisible(IPageCache pageCache, String budgeMsgValue){
        pageCache.put(isQueryBudgetFlag, budgeMsgValue);
    }

    //移动端标题
    public static final String budgetAmountMobTitle = "lab_bugettitle";

    //预算控制
    public static final String budgetMsgField = "budgetmsg";

    //预算控制-分录
    public static final String entryBudgetMsgField = "entrybudgetmsg";

    //预算图标
    public static final String BUDGETMSG_CONTROL = "budgetmsgcontrol";

    /**
     * Sets a blank amount and a "-" message on rows 0 to expenseEntrySize - 1, the same reset the
     * failure path applies.
     */
    private static void clearBudget(IFormView view, IDataModel model, String expenseItemSign, DynamicObjectCollection expenseEntryEntity, int expenseEntrySize) {
        for (int i = 0; i < expenseEntrySize; i++) {
            model.setValue(getBudgetAmountField(view), "", i);
            model.setValue(getBudgetField(view), "-", i);
        }
    }
}
