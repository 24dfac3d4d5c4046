/*
 * Looks up a payer's bank accounts and copies the chosen account onto a reimbursement document,
 * either its header or one of its entry rows. For cashier-organization payers (CASORG) accounts
 * are queried from am_accountbank by company. For any other payer type the type string itself is
 * used as the entity name, and the accounts are read from that record's entry_bank collection.
 * Every lookup converts its row through setAccountInfo, and the query aliases make both sources
 * expose the same keys. fillBankInfo and clearOldPayer then write or clear the payer fields
 * through setValueDIY and its companions, which take row -1 to mean the header and skip fields the
 * form does not have.
 */
package kd.fi.er.business.daily.reimburse.topublic;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.PayerTypeEnum;

public class PublicReimbursePayerAcctUtils {

    /**
     * Entity queried for CASORG payers. The other constants are field keys; the CASORG queries
     * alias their columns to these same names so that setAccountInfo reads both sources with one
     * set of keys.
     */
    private static String CASACCOUNTENTITY = "am_accountbank";
    private static String BANKACCOUNT = "bankaccount";
    private static String ACCOUNTNAME = "accountname";
    private static String BANK = "bank";
    private static String CURRENCY = "currency";
    private static String ISDEFAULT = "isdefault_bank";
    private static String ENTRY_BANK = "entry_bank";

    /**
     * Throws even when reached through reflection, so this utility can never be instantiated.
     */
    private PublicReimbursePayerAcctUtils() {
        throw new AssertionError("this class can't be instanced! please use static method.");
    }

    /**
     * @description : 根据付款人获取付款人账户信息
     * @param payerType 付款人类型
     * @param payerId 付款人pkId
     * @return 账户信息列表
     */
    public static List<AccountInfo> getAccountInfoByPayerId(String payerType, Long payerId) {
        // The result list is returned even when nothing is found, so callers get an empty list and
        // never null.
        List<AccountInfo> accountInfoList = new ArrayList<>();
        DynamicObjectCollection accounts = null;

        // payerType must be non-null, because equals is called on it directly.
        if (payerType.equals(PayerTypeEnum.CASORG.getType())) {
            // Lists all bank accounts of the company whose id is payerId. The aliases rename
            // bankaccountnumber, name, bank.bebank and isdefaultrec to the shared key names.
            accounts = QueryServiceHelper.query(CASACCOUNTENTITY,
                    "bankaccountnumber as bankaccount,name as accountname,bank.bebank as bank,defaultcurrency,currency,isdefaultrec as isdefault_bank",
                    new QFilter[]{new QFilter("company", "=", payerId)});
        } else {
            // For non-CASORG types, payerType is the entity name (for example supplier or
            // customer), and only the bank-entry fields are loaded.
            DynamicObject supplierOrCustorme = BusinessDataServiceHelper.loadSingle(payerType,
                    BANKACCOUNT+","+ ACCOUNTNAME+","+ BANK+","+ CURRENCY+","+ ISDEFAULT, new QFilter[]{new QFilter("id", "=", payerId)});
            if (supplierOrCustorme != null) {
                accounts = supplierOrCustorme.getDynamicObjectCollection(ENTRY_BANK);
            }
        }
        // A missing record or one with no accounts leaves the list empty; each remaining row
        // becomes one AccountInfo, in source order.
        if (accounts != null && accounts.size() > 0) {
            for (DynamicObject oneAccount : accounts) {
                AccountInfo accountInfo = setAccountInfo(payerType, oneAccount);
                accountInfoList.add(accountInfo);
            }
        }
        return accountInfoList;
    }

    /**
     * @description : 根据银行账户分录信息，获取账户详细信息
     * @param payerType 付款人类型
     * @param entryKey 银行账号分录Id
     * @return 账户信息
     */
    public static AccountInfo getBankInfo(String payerType, long entryKey) {
        DynamicObject bankInfo = null;
        // For CASORG, entryKey is the id of the am_accountbank record itself, not the id of an
        // entry row.
        if (payerType.equals(PayerTypeEnum.CASORG.getType())) {
            DynamicObject accountBank = QueryServiceHelper.queryOne(CASACCOUNTENTITY,
                    "bankaccountnumber as bankaccount,name as accountname,bank.bebank as bank,currency,defaultcurrency, isdefaultrec as isdefault_bank",
                    new QFilter[]{new QFilter("id", "=", entryKey)});
            bankInfo = accountBank;
        } else {
            // 其他付款人类型遍历银行分录
            DynamicObject accountBank = BusinessDataServiceHelper.loadSingle(payerType,
                    BANKACCOUNT+","+ ACCOUNTNAME+","+ BANK+","+ CURRENCY+","+ ISDEFAULT, new QFilter[]{new QFilter("entry_bank.id", "=", entryKey)});
            if (accountBank == null)
                return null;
            DynamicObjectCollection entryBanks = accountBank.getDynamicObjectCollection(ENTRY_BANK);
            if (entryBanks.isEmpty())
                return null;
            // The scan keeps the last row whose primary key equals entryKey. If no row matches,
            // bankInfo stays null and the method returns null through setAccountInfo.
            int i = 0;
            for (DynamicObject entryBank : entryBanks) {
                if (entryBank.getPkValue().equals(entryKey))
                    bankInfo = entryBanks.get(i);
                i++;
            }
        }

        return setAccountInfo(payerType, bankInfo);
    }

    /**
     * @description : 获取付款人默认的账户信息
     * @param payerType 付款人类型
     * @param payerId 付款人pkId
     * @return 默认账户信息
     */
    public static AccountInfo getPayerDefaultInfo(String payerType, Long payerId) {
        AccountInfo accountInfo = null;
        DynamicObject accountBank = null;
        // For non-CASORG payers the first entry flagged as default wins; if none is flagged,
        // accountBank stays null and the result is null.
        if (!payerType.equals(PayerTypeEnum.CASORG.getType())) {
            DynamicObject supplierOrCustomer = BusinessDataServiceHelper.loadSingle(payerType,
                    BANKACCOUNT+","+ ACCOUNTNAME+","+ BANK+","+ CURRENCY+","+ ISDEFAULT, new QFilter[]{new QFilter("id", "=", payerId)});
            if (supplierOrCustomer == null) {
                return accountInfo;
            }
            DynamicObjectCollection entryBanks = supplierOrCustomer.getDynamicObjectCollection(ENTRY_BANK);
            for (DynamicObject entry : entryBanks) {
                boolean isdefault = entry.getBoolean(ISDEFAULT);
                if (isdefault) {
                    accountBank = entry;
                    break;
                }
            }

        } else { // 出纳组织直接查询企业银行账户
            // For CASORG, queryOne returns one of the company's accounts marked as default receipt
            // account, or null if there is none.
            accountBank = QueryServiceHelper.queryOne(CASACCOUNTENTITY,
                    "bankaccountnumber as bankaccount,name as accountname,bank.bebank as bank,currency, defaultcurrency,isdefaultrec as isdefault_bank",
                    new QFilter[]{new QFilter("company", "=", payerId), new QFilter("isdefaultrec", "=", '1')});
        }
        return setAccountInfo(payerType, accountBank);
    }


    /**
     * @description : 设置付款人账户信息
     * @param payerType 付款人类型
     * @param bankInfo 银行信息
     */
    private static AccountInfo setAccountInfo(String payerType, DynamicObject bankInfo) {
        // Null input yields a null result, which lets every lookup method pass its not-found case
        // straight through.
        if (bankInfo == null) {
            return null;
        }
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.setAccount(bankInfo.getString(BANKACCOUNT));
        accountInfo.setAccountName(bankInfo.getString(ACCOUNTNAME));
        accountInfo.setDefault(bankInfo.getBoolean(ISDEFAULT));
        Object bankId;
        Object currencyId;
        // CASORG rows are flat query rows, so the bank is read as a long id and the currency is
        // taken from defaultcurrency. Entry rows hold referenced objects, so their primary keys
        // are used instead, with 0L when a reference is empty.
        if (payerType.equals(PayerTypeEnum.CASORG.getType())) {
            bankId = bankInfo.getLong(BANK);
            currencyId = bankInfo.getLong("defaultcurrency");
        } else {
            bankId = bankInfo.getDynamicObject(BANK) == null ? 0L : bankInfo.getDynamicObject(BANK).getPkValue();
            currencyId  = bankInfo.getDynamicObject(CURRENCY) == null ? 0L : bankInfo.getDynamicObject(CURRENCY).getPkValue();
        }

        accountInfo.setBeBank(bankId);
        accountInfo.setCurrency(currencyId);
        return accountInfo;
    }

    /**
     * @description 根据付款人默认账户信息填充单据
     * @param model    datamodel
     * @param accountInfo  账户信息
     * @param rowIndex 行号
     */
    public static void fillBankInfo(IDataModel model, AccountInfo accountInfo, Integer rowIndex) {
        // The row's payment mode decides whether bank data is filled; with no payment mode,
        // settlementtype stays null and the account is still filled.
        DynamicObject payMode = (DynamicObject) model.getValue("paymode", rowIndex);//支付方式
        String settlementtype = null;
        if (payMode != null) {
            settlementtype = payMode.getString("settlementtype");
        }
        // Fields are cleared when there is no account or when the settlement type is "0";
        // otherwise the account data is written.
        if (accountInfo != null && !"0".equals(settlementtype)) { // 结算类型为0时不填充银行信息
            String payerAccount = accountInfo.getAccount();
            // The two masked account fields exist only for entry rows, so they are skipped for the
            // header (-1).
            if (rowIndex != -1) {
                // payeraccount02 holds the mid-masked form and payeraccount01 the tail-only form;
                // for "12345678901234" these are "123456***1234" and "(*1234)".
                setValueDIY(model, "payeraccount02", getHideMidPayerAccount(payerAccount), rowIndex);
                setValueDIY(model, "payeraccount01", getHideTailPayerAccount(payerAccount), rowIndex);
            }
            setValueDIY(model, "payeraccount", payerAccount, rowIndex);
            setValueDIY(model, "payerbank", accountInfo.getBeBank(), rowIndex);
            setValueDIY(model, "payeraccountname", accountInfo.getAccountName(), rowIndex);
        } else {
            if (rowIndex != -1) {
                setValueDIY(model, "payeraccount02", null, rowIndex);
                setValueDIY(model, "payeraccount01", null, rowIndex);
            }
            setValueDIY(model, "payeraccount", null, rowIndex);
            setValueDIY(model, "payerbank", null, rowIndex);
            setValueDIY(model, "payeraccountname", null, rowIndex);
        }
        if (rowIndex != -1) {
            // The account currency is set only for entry rows and only when the company's system
            // parameter returns "1"; with no company the parameter counts as "0".
            String isgetaccountcurrency = "0";
            if (model.getValue("company") != null) {
                isgetaccountcurrency = SystemParamterUtil.isgetaccountcurrency((Long) ((DynamicObject) model.getValue("company")).getPkValue());
            }
            if ("1".equals(isgetaccountcurrency)) {
                // The target currency starts as the document's transaction currency, but any
                // non-null accountInfo overrides it with the account's currency, even when that
                // currency is null.
                Long tragCurrencyId = (Long) ((DynamicObject) model.getValue("currency")).getPkValue();//付款币别默认取交易币别
                if (accountInfo != null) {
                    tragCurrencyId = ErCommonUtils.getPk(accountInfo.getCurrency() == null ? null : accountInfo.getCurrency());
                }
                // Setting iscurrency on the header and clearing accountcurrency happen between
                // beginInit and endInit. The final accountcurrency value is then assigned after
                // endInit.
                model.beginInit();
                setValueDIY(model, "iscurrency", Boolean.TRUE, -1);
                setValueDIY(model, "accountcurrency", null, rowIndex);
                model.endInit();
                setValueDIY(model, "accountcurrency", tragCurrencyId, rowIndex);
            }
        }
    }
    /**
     * @description 根据付款人类型获取付款人PkId
     * @param model     datamodel
     * @param payerType 付款人类型
     * @return 付款人pkId
     */

    public static Object getPayerPkId(IDataModel model, String payerType) {
        // The enum constant's name is used as the model field key that holds the payer object; an
        // unset payer gives null.
        PayerTypeEnum payerTypeEnum = PayerTypeEnum.getValue(payerType);
        DynamicObject payer = (DynamicObject) model.getValue(payerTypeEnum.name());
        if (payer == null) return null;
        return payer.getPkValue();
    }

    /**
     * 隐藏账号中间部分，保留前6位和后4位
     *
     * @param account 账号
     * @return 隐藏后的账号
     */
    public static String getHideMidPayerAccount(String account) {
        // A null account gives "". An account longer than 10 characters keeps its first 6 and last
        // 4 characters around "***" (for example "12345678901234" becomes "123456***1234");
        // shorter accounts are returned unchanged.
        if (account == null)
            return "";
        StringBuffer account_show = new StringBuffer();
        if (account.length() > 10) {
            account_show.append(account.substring(0, 6));
            account_show.append("***");
            account_show.append(account.substring(account.length() - 4, account.length()));
        } else {
            account_show.append(account);
        }
        return String.valueOf(account_show);
    }

    /**
     * @description： 仅显示账号后4位
     * @param account 账号
     * @return 隐藏后的账号
     */
    public static String getHideTailPayerAccount(String account) {
        // A null account gives "". An account longer than 4 characters becomes "(*" plus its last
        // 4 characters plus ")", so "123456789" becomes "(*6789)"; 4 characters or fewer are
        // returned as is.
        if (account == null) {
            return "";
        }
        StringBuffer account_show = new StringBuffer();
        if (account.length() > 4) {
            account_show.append('(');
            account_show.append('*');
            account_show.append(account.substring(account.length() - 4, account.length()));
            account_show.append(')');
        } else {
            account_show.append(account);
        }
        return String.valueOf(account_show);
    }

    /**
     * Clears the previous payer, its masked account fields and, except for the OTHER type, the
     * free-entry account fields, all inside beginInit/endInit before the view is refreshed.
     */
    public static void clearOldPayer(IFormView view, Integer rowIndex, String payerType) {
        IDataModel model = view.getModel();
        model.beginInit();
        //清空3个基础资料字段
        IDataEntityProperty property = model.getProperty("supplier");
        if (property != null) {
            setValueDIY(model, "supplier", null, rowIndex);
        }
        property = model.getProperty("customer");
        if (property != null) {
            setValueDIY(model, "customer", null, rowIndex);
        }
        property = model.getProperty("casorg");
        if (property != null) {
            setValueDIY(model, "casorg", null, rowIndex);
        }
        //付款对象
        property = model.getProperty("payername");
        if (property != null) {
            setValueDIY(model, "payername", null, rowIndex);
        }
        setValueDIY(model, "payer", null, rowIndex);
        //隐藏账号
        if (rowIndex != -1) {
            setValueDIY(model, "payeraccount02", null, rowIndex);
            setValueDIY(model, "payeraccount01", null, rowIndex);
        }
        //清空付款对象后自由录入的值
        if (!PayerTypeEnum.OTHER.getType().equals(payerType)) {
            setValueDIY(model, "payername", null, rowIndex);
            setValueDIY(model, "payeraccount", null, rowIndex);
            setValueDIY(model, "payerbank", null, rowIndex);
            setValueDIY(model, "payeraccountname", null, rowIndex);
        }
        // A row index above 0 refreshes only the listed fields of that row. Row 0 and the header
        // (-1) both fall through to a full view refresh.
        if (rowIndex > 0) {
            ErCommonUtils.updateView(view, rowIndex, new String[]{"supplier",
                    "customer", "casorg", "payer",
                    "payeraccount01", "payeraccount02", "payername",
                    "payeraccount", "payerbank", "payeraccountname"});
        } else {
            view.updateView();
        }
        // endInit is called only after the view refresh, so every clear above and the refresh
        // happen while the model is still in init mode.
        model.endInit();
    }

    /**
     * 设置值的差异化操作，兼容单据头和明细的赋值
     *
     * @param model 数据模型
     * @param fieldName 字段名
     * @param value 值
     * @param rowIndex 行号，-1表示单据头
     */
    public static void setValueDIY(IDataModel model, String fieldName, Object value, int rowIndex) {
        // Fields the form does not define are skipped silently, so one call sequence works on
        // forms that have only some of the payer fields.
        if (model.getProperty(fieldName) == null) {
            return;
        }
        if (rowIndex == -1) {
            model.setValue(fieldName, value);
        } else {
            model.setValue(fieldName, value, rowIndex);
        }
    }

    /**
     * 取值的差异化操作，兼容单据头和明细的取值
     *
     * @param model 数据模型
     * @param fieldName 字段名
     * @param rowIndex 行号，-1表示单据头
     */
    public static Object getValueDIY(IDataModel model, String fieldName, int rowIndex) {
        // A field the form does not define returns null, the same result as a defined but empty
        // field.
        if (model.getProperty(fieldName) == null) {
            return null;
        }
        if (rowIndex == -1) {
            return model.getValue(fieldName);
        } else {
            return model.getValue(fieldName, rowIndex);
        }
    }

    /**
     * 界面更新的差异化操作，兼容单据头和明细的更新
     *
     * @param view 视图
     * @param fieldName 字段名
     * @param rowIndex 行号，-1表示单据头
     */
    public static void updateViewDIY(IFormView view, String fieldName, int rowIndex) {
        // A missing field is ignored. Otherwise -1 refreshes the header field and any other index
        // refreshes that field in the given row.
        if (view.getModel().getProperty(fieldName) == null) {
            return;
        }
        if (rowIndex == -1) {
            view.updateView(fieldName);
        } else {
            view.updateView(fieldName, rowIndex);
        }
    }
}
