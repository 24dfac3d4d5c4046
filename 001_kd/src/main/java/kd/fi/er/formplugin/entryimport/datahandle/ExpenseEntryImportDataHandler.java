/*
 * Imports spreadsheet rows into the expense entry of a bill, one new entry row per spreadsheet
 * row. setEntryData first rejects the whole import for daily loan bills when a row names a
 * reimburser outside the allowed payee list. It then optionally clears the existing entries and
 * validates reimbursers on daily reimburse bills. Finally it writes each row's columns into the
 * model, collecting per-row errors in the page cache instead of throwing. Page-cache flags for
 * budget queries and batch import are switched off or on for the duration and restored at the end.
 */
package kd.fi.er.formplugin.entryimport.datahandle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.ExpenseItemServiceHelper;
import kd.fi.er.business.servicehelper.PayeeServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.formplugin.budget.BudgetCommonUtil;
import kd.fi.er.formplugin.util.StreamUtil;
import kd.fi.er.opplugin.daily.web.importplugin.utils.ImportUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Entry handler bound to the expenseentryentity entry; column writing it does not special-case is
 * delegated to the parent's setColumnData.
 */
public class ExpenseEntryImportDataHandler extends AbstractEntryModelDataHandler {

    private static final Log logger = LogFactory.getLog(ExpenseEntryImportDataHandler.class);

    public ExpenseEntryImportDataHandler() {
        // The entry key handed to the parent must match the entry that rows are created in below.
        super("expenseentryentity");
    }

    @Override
    public void setEntryData(IDataModel model, IFormView view, IPageCache pageCache, Map<String,Object> returnData) {
        // returnData must carry "rowDatas", a list of column-key to string maps, each including
        // "excelrow" for messages; "imptmethod" is optional.
        String billFormId = model.getDataEntityType().getName();

        if(ErEntityTypeUtils.isDailyLoanBill(billFormId)){
            // The current user and the bill's applier are passed as both user lists to build the
            // payee selection filter.
            List<Long> useId = Arrays.asList(CommonServiceHelper.getCurrentUserID(), ErCommonUtils.getPk(model.getValue("applier")));
            QFilter qFilter = PayeeServiceHelper.getPayeeF7Filter(useId, useId, Collections.emptyList());
            List<DynamicObject> payee = PayeeServiceHelper.getPayerAccountByFilter(qFilter);

            // Builds payer number to name from the payee accounts; distinctByKey keeps the first
            // account per payer number, e.g. two accounts both for payer P01 give one entry, so
            // toMap does not fail on a duplicate key.
            Map<String, String> payerNumerNameMap = payee.stream().map(item -> item.getDynamicObject("payer"))
                    .filter(item -> item != null && StringUtils.isNotEmpty(item.getString("number")))
                    .filter(StreamUtil.distinctByKey(item->item.getString("number")))
                    .collect(Collectors.toMap(item -> item.getString("number"), item -> item.getString("name")));
            List<Map<String, String>> rows = (List<Map<String, String>>) returnData.get("rowDatas");
            AtomicReference<String> errMsg = new AtomicReference<>("");

            // Every row is checked before anything is thrown, so the message lists all offending
            // rows at once; rows without a reimburser number pass.
            IntStream.range(0, rows.size()).forEach(idx->{
                Map<String,String> rowData = rows.get(idx);
                String reimburserNumber = rowData.get("reimburser.number");
                if(!StringUtils.isEmpty(reimburserNumber)
                        && !payerNumerNameMap.containsKey(reimburserNumber)){
                    StringBuilder errMsgBuilder = new StringBuilder(errMsg.get());
                    errMsgBuilder.append(ResManager.loadKDString("第","ExpenseEntryImportDataHandler_0","fi-er-formplugin")).append(rowData.get("excelrow")).append(ResManager.loadKDString("行: ","ExpenseEntryImportDataHandler_9","fi-er-formplugin"))
                            .append(String.format(ResManager.loadKDString("借款人编码%1$s 名称%2$s 不在选择范围。","ExpenseEntryImportDataHandler_20","fi-er-formplugin"),reimburserNumber,payerNumerNameMap.get(reimburserNumber))).append("\n");
                    errMsg.set(errMsgBuilder.toString());
                    return;
                }
            });
            // Any failing row aborts the import before entries are cleared or created.
            if(StringUtils.isNotEmpty(errMsg.get())) {
                logger.info("EntryImport >> 数据导入存在异常 >> ", errMsg);
                throw new KDBizException(errMsg.get());
            }
        }
        Object imptMethod = returnData.get("imptmethod");
        // In cover mode the expense entry and the three invoice entries are emptied first; entries
        // absent from this bill's model return null and are skipped.
        if (imptMethod != null && "cover".equals(imptMethod)) {
            List<IDataEntityProperty> entries = new ArrayList<>();
            entries.add(model.getProperty("expenseentryentity"));
            entries.add(model.getProperty("invoiceentry"));
            entries.add(model.getProperty("invoicemerge"));
            entries.add(model.getProperty("invoiceitementry"));

            for (IDataEntityProperty entry : entries) {
                if (entry != null) {
                    model.deleteEntryData(entry.getName());
                }
            }

        }
        IDataEntityProperty showType = model.getProperty("expensesassumeshowtypes");//费用分摊显示方式

        // Default "1" makes the entrycostdept column be ignored later; the bill's own setting is
        // only read when the show-type field exists.
        String compayShowType = "1";
        if (showType != null) {
            compayShowType = CommonServiceHelper.getBillCostOrgShowType(view);
        }
        Boolean isCurrency = (Boolean) model.getValue("iscurrency");
        if (isCurrency == null) {
            isCurrency = Boolean.FALSE;
        }
        DynamicObject currency = (DynamicObject) model.getValue("currency"); //币别
        // With no header currency, "-1" matches no real currency number, so any filled entry
        // currency switches the bill to multi-currency.
        String currencyNum = "-1";
        if (currency != null) {
            currencyNum = currency.getString("number");
        }
        List<Map<String, String>> rowDatas = (List<Map<String, String>>) returnData.get("rowDatas");
        // The budget-query flag is saved and turned off while rows are written, then restored
        // after the loop; if it was on, budget amount fields are rebuilt once at the end.
        Boolean isQueryBudgetFlag = BudgetCommonUtil.getIsQueryBudgetFlag(pageCache);
        BudgetCommonUtil.setIsQueryBudgetFlag(pageCache, false);
        ErCommonUtils.setIsBatchExcelImportExpenseEnry(pageCache, true);

        StringBuilder errorInfo = new StringBuilder();

        for (int rowNum = 0; rowNum < rowDatas.size(); rowNum++) {

            Map<String, String> row = rowDatas.get(rowNum);
            String entryCurrency = row.get("entrycurrency.number");
            // Header currency is captured before this row is written, so a change caused by the
            // row's cost department can be detected below.
            Long oldCurrency = ErCommonUtils.getPk(model.getValue("currency"));
            // The first row whose currency differs from the header sets iscurrency on the bill,
            // e.g. header CNY and a row in USD; the local flag then stays true for later rows.
            if (!isCurrency && entryCurrency != null && !"".equals(entryCurrency.trim()) && !entryCurrency.equals(currencyNum)) {
                model.setValue("iscurrency", Boolean.TRUE);
                isCurrency = Boolean.TRUE;
            }

            // The batch-import flag is cleared before the last row is written, so that row's
            // changes run with it off; it is cleared again after the loop for rows skipped or cut
            // short.
            if (rowNum == rowDatas.size() - 1) {
                ErCommonUtils.setIsBatchExcelImportExpenseEnry(pageCache, false);
            }
            if (ErEntityTypeUtils.isDailyReimburseBill(view.getEntityId()) && StringUtils.isNotEmpty(row.get("reimburser.number"))) {
                DynamicObject company = model.getDataEntity().getDynamicObject("company");
                // A reimburser number with no matching user only drops this row.
                DynamicObject reimburser = ImportUtils.getUserByNumber(row.get("reimburser.number"));
                if (reimburser == null) {
                    errorInfo.append(ResManager.loadKDString("第", "ExpenseEntryImportDataHandler_0", "fi-er-formplugin")).append(row.get("excelrow")).append(ResManager.loadKDString("行: ", "ExpenseEntryImportDataHandler_9", "fi-er-formplugin")).append(ResManager.loadKDString("报销人不存在", "ExpenseEntryImportDataHandler_51", "fi-er-formplugin")).append("\n");
                    // Only this row is skipped. The import continues with the next row.
                    continue;
                }
                if (company != null) {
                    // The company's scopeofmultireimburser parameter picks the check: "0" compares
                    // departments, "1" compares companies; other values apply no check.
                    String value = (String) ErCommonUtils.getEMParameter((Long) company.getPkValue(), "scopeofmultireimburser");
                    Boolean notInRange = true;
                    DynamicObjectCollection entryentity = reimburser.getDynamicObjectCollection("entryentity");

                    //本部门单据，导入的必须是本部门的人员
                    if ("0".equals(value)) {
                        DynamicObject org = model.getDataEntity().getDynamicObject("org");
                        if (org != null) {
                            // The reimburser is in range when any of their department entries has
                            // the same number as the bill's org.
                            for (DynamicObject item : entryentity) {
                                if (org.get("number").equals(item.getDynamicObject("dpt").get("number"))) {
                                    notInRange = false;
                                }
                            }
                        }
                        if (notInRange) {
                            errorInfo.append(ResManager.loadKDString("第", "ExpenseEntryImportDataHandler_0", "fi-er-formplugin")).append(row.get("excelrow")).append(ResManager.loadKDString("行: ", "ExpenseEntryImportDataHandler_9", "fi-er-formplugin"))
                                    .append(ResManager.loadKDString("多报销单选范围为“本部门”时，不应该引入非本部门人员，引入的报销人不在选择范围内",
                                            "ExpenseEntryImportDataHandler_51", "fi-er-formplugin")).append("\n");
                            // break ends the whole row loop, so this row and all later rows are
                            // not imported; the cleanup after the loop still runs.
                            break;
                        }
                    }

                    //本公司单据，导入的必须是本公司人员
                    if ("1".equals(value)) {
                        // A department counts as within the company when its masterid is among the
                        // company's subordinate orgs.
                        List<Long> allOrgList = OrgUnitServiceHelper.getAllSubordinateOrgs(Long.valueOf(1L), Collections.singletonList((Long) company.getPkValue()), true);
                        for (DynamicObject item : entryentity) {

                            DynamicObject dept = item.getDynamicObject("dpt");
                            if (allOrgList.contains(dept.getLong("masterid"))) {
                                notInRange = false;
                            }
                        }
                        if (notInRange) {
                            errorInfo.append(ResManager.loadKDString("第", "ExpenseEntryImportDataHandler_0", "fi-er-formplugin")).append(row.get("excelrow")).append(ResManager.loadKDString("行: ", "ExpenseEntryImportDataHandler_9", "fi-er-formplugin"))
                                    .append(ResManager.loadKDString("多报销单选范围为“本公司”时，不应该引入非本公司人员，引入的报销人不在选择范围内",
                                            "ExpenseEntryImportDataHandler_52", "fi-er-formplugin")).append("\n");
                            break;
                        }
                    }
                }
            }

            // The row is created before columns are written; if writing fails, the catch below
            // removes it again.
            int rowIndex = model.createNewEntryRow("expenseentryentity");
            IDataEntityProperty itemFrom = model.getProperty("itemfrom");
            if (itemFrom != null) {
                // Marks the row's itemfrom only when the bill has that field.
                model.setValue("itemfrom", "4", rowIndex);
            }
            String exceptionkey="";
            String exceptionValue="";
            try {
                List<String> keys = null;
                // deductibletax is moved to the end of the key list so that no other column of
                // this row is written after it.
                if(row.containsKey("deductibletax")){
                    keys = row.keySet().stream().filter(colKey -> !StringUtils.equals("deductibletax",colKey)).collect(Collectors.toList());
                    keys.add("deductibletax");
                }else{
                    keys = row.keySet().stream().collect(Collectors.toList());
                }

                for(int i = 0 ; i < keys.size() ; i++) {
                    String key = keys.get(i);
                    String value = row.get(key);
                    try {
                        // Blank cells and values containing ".name" are not written.
                        if (StringUtils.isBlank(value)) {
                            continue;
                        }
                        if (value.contains(".name")) {
                            continue;
                        }
                        // Keys like "expenseitem.number" are reduced to the field key
                        // "expenseitem" so model.getProperty can find them.
                        if (key.contains(".number")) {
                            key = key.replace(".number", "");
                        }
                        if ("entrycostdept".equals(key)) {
                            if ("1".equals(compayShowType)) {
                                continue;
                            }
                        }
                        // Entry currency is only written on a multi-currency bill, and the
                        // exchange rate only when the row's currency differs from the header's.
                        if ("entrycurrency".equals(key) && !isCurrency) {
                            continue;
                        }
                        if ("exchangerate".equals(key)) {
                            if (!isCurrency || (isCurrency && currencyNum.equals(row.get("entrycurrency.number")))) {
                                continue;
                            }
                        }
                        IDataEntityProperty property = model.getProperty(key);
                        if (property != null) {
                            if (StringUtils.equalsIgnoreCase(key, "expenseitem")) {
                                BasedataProp baseProp = (BasedataProp) property;
                                // The expense item must match by number, be a leaf, be enabled and
                                // be allowed for this bill type; no match leaves the cell empty
                                // without an error.
                                QFilter qf = QFilter.of("number=?", new Object[]{value});
                                qf = qf.and(QFilter.of("isleaf=?", new Object[]{Boolean.TRUE}));
                                qf = qf.and("enable", "=", Boolean.TRUE);
                                QFilter relBillFilter = ExpenseItemServiceHelper.getRelBillFilter(model.getDataEntityType().getName());
                                qf = qf.and(relBillFilter);
                                qf.and(BaseDataServiceHelper.getBaseDataFilter(baseProp.getBaseEntityId(), ErCommonUtils.getPk(model.getValue("company"))));//单据上费用承担公司有值,需要用活的费用承担公司做为参数，
                                DynamicObject basedataDOFromCache = BusinessDataServiceHelper.loadSingleFromCache(baseProp.getBaseEntityId(), "id,offset", new QFilter[]{qf});
                                // The item id is written between beginInit and endInit, and the
                                // cell is then refreshed with updateView.
                                model.beginInit();
                                if (basedataDOFromCache != null) {
                                    model.setValue(key, basedataDOFromCache.get("id"), rowIndex);
                                    // The item's offset is copied into the row only when the
                                    // spreadsheet left offset blank.
                                    if(model.getProperty("offset")!=null && StringUtils.isBlank(row.get("offset"))) {
                                        model.setValue("offset", basedataDOFromCache.get("offset"), rowIndex);
                                    }
                                }
                                model.endInit();
                                view.updateView(key, rowIndex);
                            } else {
                                if (property instanceof BasedataProp) {
                                        BasedataProp baseProp = (BasedataProp) property;
                                        // Other basedata columns are looked up by number; when no
                                        // record matches, setItemValueByNumber is used instead.
                                        DynamicObject basedataDOFromCache = BusinessDataServiceHelper.loadSingleFromCache(baseProp.getBaseEntityId(), "id", new QFilter[]{QFilter.of("number=?", new Object[]{value})});
                                        if (basedataDOFromCache != null) {
                                            if (key.equals("entrycostdept")) {
                                                // 输入的承担部门要在可选范围内
                                                String msg = ImportUtils.checkCostDeptSelectInRange(ErCommonUtils.getPk(model.getValue("applier")), ErCommonUtils.getPk(model.getValue("company")), (Long) basedataDOFromCache.get("id"));
                                                if (!StringUtils.isEmpty(msg)) {
                                                    throw new KDBizException(msg);
                                                }
                                            }
                                            model.setValue(key, basedataDOFromCache.get("id"), rowIndex);
                                        } else {
                                            model.setItemValueByNumber(key, value, rowIndex);
                                        }
                                }

                                // On the first entry row, a cost department that changes the
                                // header currency stops writing this row's remaining columns; the
                                // row itself is kept.
                                if (key.equals("entrycostdept") && rowIndex == 0) {
                                    // 修改承担部门影响币别
                                    Long newCurrency = ErCommonUtils.getPk(model.getValue("currency"));
                                    if(oldCurrency.longValue()!=newCurrency.longValue()){
                                        break;
                                    }
                                }
                                if (key.equals("deductibletax")) {
                                    // deductibletax is zero when offset is "否"; otherwise the cell
                                    // is parsed as a BigDecimal, and a non-numeric value throws
                                    // and fails the row.
                                    model.setValue(key,StringUtils.equals("否", row.get("offset")) ? BigDecimal.ZERO : new BigDecimal(row.get(key)), rowIndex);
                                } else {
                                    // Basedata columns that were set above also reach this parent
                                    // call.
                                    super.setColumnData(row, rowIndex, key, model, view, errorInfo);
                                }
                            }
                        }
                    }catch (Exception e) {
                        // The failing key and value are recorded for the row message before the
                        // exception is passed to the outer catch.
                        exceptionkey=key;
                        exceptionValue=value;
                        throw e;
                    }
                }
            } catch (Exception e) {
                // The partly filled row is removed only if it still exists at its index.
                if (model.getEntryRowCount("expenseentryentity") > rowIndex) {
                    model.deleteEntryRow("expenseentryentity", rowIndex);
                }
                // The message gives the spreadsheet row, the column and its value, followed by the
                // exception message or, if that is null, its toString.
                errorInfo.append(ResManager.loadKDString("第", "ExpenseEntryImportDataHandler_0", "fi-er-formplugin"))
                        .append(row.get("excelrow"))
                        .append(ResManager.loadKDString("行: ", "ExpenseEntryImportDataHandler_9", "fi-er-formplugin"))
                        .append(String.format(ResManager.loadKDString("%1$s的值%2$s格式有问题。", "ExpenseEntryImportDataHandler_50", "fi-er-formplugin"),exceptionkey,exceptionValue))
                        .append(e.getMessage() == null ? e.toString() : e.getMessage())
                        .append("\n");
                logger.info("EntryImport >> 数据导入存在异常 >> ", e);
            }

            // Progress is updated on rows 1, 4, 7 and so on; e.g. 10 rows at rowNum 4 gives
            // (3/10)*100 = 30.0, and the regex strips the fraction to "30".
            if (rowNum % 3 == 1) {
                // update task_percent
                view.getPageCache().put("task_percent",
                        String.valueOf((rowNum - 1.0F) / rowDatas.size() * 100).replaceAll("\\.[0-9]*", ""));
            }
        }


        // Row errors are handed to the page under "task_error" rather than thrown, so rows that
        // imported stay in the model.
        if (!"".equals(errorInfo.toString())) {
            view.getPageCache().put("task_error", errorInfo.toString());
        }

        ErCommonUtils.setIsBatchExcelImportExpenseEnry(pageCache, false);
        BudgetCommonUtil.setIsQueryBudgetFlag(pageCache, isQueryBudgetFlag);
        if (isQueryBudgetFlag) {
            BudgetCommonUtil.buildBudgetAmountField(view);
        }
    }
}
