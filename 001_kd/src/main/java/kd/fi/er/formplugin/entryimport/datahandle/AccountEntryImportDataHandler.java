/*
 * Loads imported spreadsheet rows into the accountentry entry of a form model. setEntryData
 * requires a header currency and company and puts their primary keys into returnData. It then
 * fills each row's missing account currency and exchange rate, and hands the rows to the
 * superclass inside beginInit/endInit. Afterwards it reassigns every row's received amount and
 * rate so that the model's change calculations run. setColumnData handles single columns: it
 * writes three fields directly and resolves payername from a user number to that user's payee
 * record; other columns go to the superclass.
 */
package kd.fi.er.formplugin.entryimport.datahandle;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;

import org.apache.commons.lang3.StringUtils;

/**
  * @description: 对公付款行分录导入
  */
public class AccountEntryImportDataHandler extends AbstractEntryModelDataHandler{

    /**
     * Binds the handler to the accountentry entry, the same key that the row count loop below
     * reads.
     */
    public AccountEntryImportDataHandler() {
        super("accountentry");
    }

    /**
     * 设置分录数据
     * @param model
     * @param view
     * @param pageCache
     * @param returnData 
     */
    @Override
    public void setEntryData(IDataModel model, IFormView view, IPageCache pageCache, Map<String, Object> returnData) {
        /**
          * 对公付款校验 本位币和公司
          */
        DynamicObject currency = (DynamicObject) model.getValue("currency");
        // A missing currency or company stops the whole import with a tip before any row is
        // touched.
        if (currency == null) {
            view.showTipNotification(ResManager.loadKDString("未获取到本位币","AccountEntryImportDataHandler_0", "fi-er-formplugin", new Object[0]));
            return;
        }else{
            returnData.put("currencyId",currency.getPkValue());
        }
        DynamicObject company = (DynamicObject) model.getValue("company");
        if (company == null){
            view.showTipNotification(ResManager.loadKDString("未设置公司","AccountEntryImportDataHandler_1", "fi-er-formplugin", new Object[0]));
            return;
        }else{
            returnData.put("companyId",company.getPkValue());
        }


        // Must run before super.setEntryData, because it rewrites the rowDatas maps that the
        // superclass then loads.
        handleReturnCurrencyAndExchangeRate(returnData,model);

        // Rows are loaded in init mode, so change-driven calculations are held back until the loop
        // below triggers them.
        model.beginInit();
        super.setEntryData(model, view, pageCache,returnData);
        model.endInit();
        view.updateView(getEntryId());

        // 汇率特殊处理
        int accEntryRow = model.getEntryRowCount("accountentry");
        for (int rowIndex = 0; rowIndex < accEntryRow; rowIndex++) {
            // 收款金额
            BigDecimal oriReceiveAmount = (BigDecimal) model.getValue("orireceiveamount", rowIndex);
            // 汇率
            BigDecimal accExchangeRate = (BigDecimal) model.getValue("accexchangerate", rowIndex);


            // Each value is first set silently to 0 and 1, then restored outside init so the model
            // sees a real change; for example, amount 500 and rate 7 become 0 and 1, then 500 and
            // 7, which triggers the calculations.
            model.beginInit();
            model.setValue("orireceiveamount", BigDecimal.ZERO,rowIndex);
            model.setValue("accexchangerate", BigDecimal.ONE,rowIndex);
            model.endInit();

            // 设置后触发计算
            model.setValue("orireceiveamount", oriReceiveAmount,rowIndex);
            model.setValue("accexchangerate", accExchangeRate,rowIndex);

        }

    }

    /**
     * For each row, a blank account currency becomes the header currency id, and any other value
     * is looked up in bd_currency by number. A blank rate is filled from the system parameters,
     * converting from the account currency to the header currency for the company, and falls back
     * to 1 when that returns null. rowDatas must be non-null.
     */
    private void handleReturnCurrencyAndExchangeRate(Map<String, Object> returnData, IDataModel model) {
        //币种 汇率
        List<Map<String, String>> rowDatas = (List<Map<String, String>>) returnData.get("rowDatas");

        Long currencyId = (Long) returnData.get("currencyId");
        currencyId = currencyId == null ?  0L: currencyId;

        Long companyId = (Long)returnData.get("companyId");
        companyId = companyId == null ? 100000L : companyId;



        for (Map<String,String> rowData: rowDatas) {
            // 币别默认为本位币
            String accCurrencyNum = rowData.get("accountcurrency.number");
            Long accCurrencyId = 0l;
            if (StringUtils.isEmpty(accCurrencyNum)){
                rowData.put("accountcurrency.id",currencyId.toString());
                // Drops the number key so only the id value is left for the account currency
                // column.
                rowData.remove("accountcurrency.number");
                accCurrencyId = currencyId;
            }else {
                DynamicObject accCurrencyDym = BusinessDataServiceHelper.loadSingleFromCache("bd_currency","id",new QFilter("number","=",accCurrencyNum).toArray());
                accCurrencyId = ErCommonUtils.getPk(accCurrencyDym);
            }

            // 汇率默认
            String accExchangeRate = rowData.get("accexchangerate");

            if (StringUtils.isEmpty(accExchangeRate)){
                BigDecimal exchangeRate = BigDecimal.ONE;
                if(accCurrencyId != null && accCurrencyId.equals(currencyId)){
                    exchangeRate = BigDecimal.ONE;
                }
                exchangeRate = CommonServiceHelper.getExchangeRateFromSysParams(accCurrencyId,currencyId,companyId,model);


                // The rate is written back as a string because every value in rowData is a string.
                exchangeRate = exchangeRate == null?BigDecimal.ONE : exchangeRate;
                rowData.put("accexchangerate",exchangeRate.toString());
            }

        }
    }

    /**
     * 设置对公付款行数据
     * @param row  一行数据
     * @param rowIndex 行号
     * @param key 列名
     * @param model
     * @param view
     * @param errorInfo
     */
    @Override
    public void setColumnData(Map<String, String> row, int rowIndex, String key, IDataModel model, IFormView view, StringBuilder errorInfo) {

        // Blank values and any .name column are ignored.
        String value = row.get(key);
        if (StringUtils.isEmpty(value) || key.contains(".name")) {
            return;
        }
        value = value.trim();
        // 收款类型
        if (StringUtils.equals("payertype",key)
                // 收款账号
                || StringUtils.equals("payeraccount",key)
                // 收款金额
                || StringUtils.equals("orireceiveamount",key)){
            // These columns are set from the trimmed text on the view's model, without lookup or
            // conversion.
            view.getModel().setValue(key,value,rowIndex);
        } else if (StringUtils.equalsIgnoreCase("payername",key)){
             // 查询该工号是否有数据
             Map<Object, DynamicObject> users = BusinessDataServiceHelper.loadFromCache("bos_user", new QFilter[]{new QFilter("number", "=", value)});
             // The payername column is treated as a user number; zero or several matching users
             // show a message, and the column is skipped.
             if (users.size() != 1){
                 view.showMessage(ResManager.loadKDString("找不到对应人员，请填写正确的工号。","AccountEntryImportDataHandler_2", "fi-er-formplugin", new Object[0]));
                 return;
             }
             DynamicObject user = (DynamicObject) users.values().toArray()[0];
             Long userPk = (Long) user.getPkValue();
             // 查询出对应的对公付款信息
             Map<Object, DynamicObject> payers = BusinessDataServiceHelper.loadFromCache("er_payeer", new QFilter[]{new QFilter("payer","=", userPk)});
             // A user without payee records gets a message, and the raw value then takes the
             // superclass's default handling.
             if (payers.size() == 0){
                 view.showMessage(String.format(ResManager.loadKDString("用户%s没有维护收款信息，无法导入。","AccountEntryImportDataHandler_3", "fi-er-formplugin", new Object[0]), value));
                 super.setColumnData(row,  rowIndex,  key, model,  view,  errorInfo);
                 return;
             }

             // Uses the single record whose isdefault reads "true"; with none or several defaults,
             // it takes the first record in map iteration order.
             List<DynamicObject> defaultPayerAccount = payers.values().stream().filter(e -> "true".equals(e.getString("isdefault"))
             ).collect(Collectors.toList());
             DynamicObject payer = null;
             if (defaultPayerAccount.size() == 1){
                 payer = defaultPayerAccount.get(0);
             }else {
                 // 没有唯一默认账户时只取第一个
                 payer = (DynamicObject) payers.values().toArray()[0];
             }

             // 自动带出对应值
             model.setValue("payer",ErCommonUtils.getPk(payer.getPkValue()),rowIndex);
             model.setValue("payername",payer.getString("outpayer"),rowIndex);

        } else {
            super.setColumnData(row,  rowIndex,  key, model,  view,  errorInfo);
        }


    }
}
