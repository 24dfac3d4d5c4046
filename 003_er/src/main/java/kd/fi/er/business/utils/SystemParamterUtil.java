/*
 * Reads expense-reimbursement parameters for a company and converts them to the type each caller
 * needs. Every public method reads through getParam and one of the private converters. getString
 * turns booleans into "1"/"0" and base data into its primary-key text. getBoolean accepts only "1"
 * or "true", getInt falls back to a default for blank or non-numeric text, and getList splits
 * comma-separated text. Several readers add their own default or enum lookup on top of these
 * converters, and the ByUser variants first resolve the user's company or personal setting.
 */
package kd.fi.er.business.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.common.ControlMethodEnum;
import kd.fi.er.common.constant.SysParamConstant;
import kd.fi.er.common.sysparam.UnitShowTypeEnum;
import kd.fi.er.common.type.SubsidiesDayParamEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * 费用报销系统参数读取工具：按公司读取参数并转换为调用方需要的类型
 */
public class SystemParamterUtil {

    private static final Log log = LogFactory.getLog(SystemParamterUtil.class);

    private SystemParamterUtil() {
    }

    /**
     * 参数原值
     */
    private static Object getParam(Long companyId, String paramName) {
        // Every read passes through here, so each public method looks up its value by company
        // through ErCommonUtils.getEMParameter.
        return ErCommonUtils.getEMParameter(companyId, paramName);
    }

    /**
     * 参数的文本值，未设置时为 null
     */
    private static String getString(Long companyId, String paramName) {
        Object value = getParam(companyId, paramName);
        if (value == null) {
            return null;
        }
        // Booleans become "1" or "0", so getBoolean and getInt can treat check-box and text
        // parameters the same way.
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof DynamicObject) {
            // Base data is reduced to its primary key as text. For example, a currency object with
            // key 7 becomes "7".
            return String.valueOf(((DynamicObject) value).getPkValue());
        }
        return value.toString();
    }

    /**
     * 开关参数：true 或 "1"、"true" 为开启
     */
    private static boolean getBoolean(Long companyId, String paramName) {
        String value = getString(companyId, paramName);
        // Any other value reads as false, including null, "0" and "yes"; the "true" check ignores
        // case.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * 数值参数，未设置或不是数值时取默认值
     */
    private static int getInt(Long companyId, String paramName, int defaultValue) {
        // The value is trimmed first, so " 3 " parses as 3. A null value stays null after trimming
        // and gives the default.
        String value = StringUtils.trim(getString(companyId, paramName));
        if (StringUtils.isEmpty(value)) {
            return defaultValue;
        }
        // Boolean text maps to 1 or 0, so a check-box parameter can also be read as a number.
        if ("true".equalsIgnoreCase(value)) {
            return 1;
        }
        if ("false".equalsIgnoreCase(value)) {
            return 0;
        }
        // Example: "2" gives 2, while "2.5" or "abc" is logged and gives the default.
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            log.info(String.format("参数%s的值%s不是数值，取默认值%s", paramName, value, defaultValue));
            return defaultValue;
        }
    }

    /**
     * 多选参数（逗号分隔），未设置时为空集合
     */
    private static List<String> getList(Long companyId, String paramName) {
        String value = getString(companyId, paramName);
        if (StringUtils.isBlank(value)) {
            return new ArrayList<>();
        }
        // Items are trimmed and empty ones dropped. For example, "a, ,b," gives [a, b].
        return Arrays.stream(value.split(",")).map(String::trim).filter(StringUtils::isNotEmpty)
                .collect(Collectors.toList());
    }

    /**
     * 数值参数，未设置时为 0
     */
    public static int getloancheckparam(Long companyId, String paramName) {
        // A blank or non-numeric value gives 0.
        return getInt(companyId, paramName, 0);
    }

    /**
     * 数值参数，未设置时为默认的 1
     */
    public static int getcheckparamDefaute(Long companyId, String paramName) {
        // A blank or non-numeric value gives 1 instead of 0.
        return getInt(companyId, paramName, 1);
    }

    /**
     * 底层单据类型开关“是否获取账户币种”："1" 获取，"0" 不获取
     */
    public static String isgetaccountcurrency(Long companyId) {
        // A stored boolean comes back as "1" or "0", and an unset or empty value gives "0".
        return StringUtils.defaultIfEmpty(getString(companyId, SysParamConstant.ISGETACCOUNTCURRENCY), "0");
    }

    /**
     * The value is read through getBoolean, so an unset parameter reads as false, as it does for
     * every getBoolean-based switch in this class.
     */
    public static boolean isEnableTripStandard(Long companyId) {
        return getBoolean(companyId, SysParamConstant.IS_ENABLE_TRIPSTANDARD);
    }

    /**
     * The peak-season standard is a separate switch. It is not combined here with
     * isEnableTripStandard.
     */
    public static boolean isEnableHighSeasonTripStandard(Long companyId) {
        return getBoolean(companyId, SysParamConstant.IS_ENABLE_HIGHSEASONTRIPSTANDARD);
    }

    /**
     * 报销闭单时是否开启手工添加费用冲预付
     */
    public static boolean manuallyaddexpenseoffset(Long companyId) {
        return getBoolean(companyId, SysParamConstant.MANUALLYADDEXPENSEOFFSET);
    }

    /**
     * 按表格录入时差旅标准的管控方式，未设置时不控制
     */
    public static ControlMethodEnum getTripStandardControlLevel(Long companyId) {
        // The stored text is matched by getContrlMethodEnumByValue. Whenever that lookup returns
        // null, for example when the parameter is unset, NO_CONTROL is used.
        ControlMethodEnum method = ControlMethodEnum.getContrlMethodEnumByValue(
                getString(companyId, SysParamConstant.TRIPSTANDCONTYPE));
        return method == null ? ControlMethodEnum.NO_CONTROL : method;
    }

    /**
     * 用车标准的管控方式，未设置时不控制
     */
    public static ControlMethodEnum getVehicleStdControlLevel(Long companyId) {
        // Uses the same null fallback as the trip standard level, but reads the vehicle parameter.
        ControlMethodEnum method = ControlMethodEnum.getContrlMethodEnumByValue(
                getString(companyId, SysParamConstant.VEHICLECONTYPE));
        return method == null ? ControlMethodEnum.NO_CONTROL : method;
    }

    /**
     * 同伴调标方式（如 max 按最高标准）
     */
    public static String getMultiTravelerStdControlType(Long companyId) {
        // The value is returned raw, so the caller gets null when the parameter is unset.
        return getString(companyId, SysParamConstant.TRIPPARTNERACCSTD);
    }

    /**
     * 超标汇总是否必填
     */
    public static boolean getTripStdNeedSumCheck(Long companyId) {
        return getBoolean(companyId, SysParamConstant.TRIPSTDSUMMARYCHECK);
    }

    /**
     * 根据单据设置人员限额可用的单据
     */
    public static List<String> getEmpCltBillList(Long companyId) {
        // Returns a new list that may be empty but is never null, so callers can test membership
        // directly.
        return getList(companyId, SysParamConstant.EMPQUOTAAPPLICABLEBILL);
    }

    /**
     * 根据单据设置部门限额可用的单据
     */
    public static List<String> getDeptCltBillList(Long companyId) {
        // Uses the same parsing as getEmpCltBillList, but reads the department parameter.
        return getList(companyId, SysParamConstant.DEPTQUOTAAPPLICABLEBILL);
    }

    /**
     * A base-data value is returned as its primary-key text, and null when unset.
     */
    public static String getPersonCtlCurrency(Long companyId) {
        return getString(companyId, SysParamConstant.PERSONCTLCURRENCY);
    }

    public static String getDeptCtlCurrency(Long companyId) {
        return getString(companyId, SysParamConstant.DEPTCTLCURRENCY);
    }

    /**
     * 城市查询时间控制
     */
    public static boolean isOpenTripDateControl(Long companyId) {
        return getBoolean(companyId, SysParamConstant.TRIPDATECONTROL);
    }

    /**
     * 关联借款单及预付申请是否按供应商过滤
     */
    public static boolean getIsPublicUpFilterBySupplier(Long companyId) {
        return getBoolean(companyId, SysParamConstant.PUBLICUPFILTERBYSUPPLIER);
    }

    /**
     * 差旅报销单分录是否显示币种和汇率
     */
    public static boolean getIsCurrencyShowinTripentry(Long companyId) {
        return getBoolean(companyId, SysParamConstant.ISCURRENCYSHOWINTRIPENTRY);
    }

    /**
     * 多人共享的可报销人范围是否为本公司
     */
    public static boolean getScopeOfMultiReimburser(Long companyId) {
        return getBoolean(companyId, SysParamConstant.SCOPEOFMULTIREIMBURSER);
    }

    /**
     * 按用户所属公司取多人共享的可报销人范围
     */
    public static boolean getScopeOfMultiReimburserByUser(Long userId) {
        // A user whose company cannot be resolved reads as false, and no parameter lookup is made
        // with a null id.
        Long companyId = CommonServiceHelper.getCompanyIdByUserId(userId);
        return companyId != null && getScopeOfMultiReimburser(companyId);
    }

    /**
     * 项目是否支持关联合同，未设置时为 "0"
     */
    public static String getRelationContract(Long companyId) {
        // An empty or unset value gives "0".
        return StringUtils.defaultIfEmpty(getString(companyId, SysParamConstant.RELATIONCONTRACT), "0");
    }

    /**
     * 行程费用报销单的报销模式（card 或 grid），未设置时为 card
     */
    public static String getTripReimburseType(Long companyId) {
        // An empty or unset value falls back to the card mode constant.
        return StringUtils.defaultIfEmpty(getString(companyId, SysParamConstant.TRIP_RIMBURSE_TYPE),
                SysParamConstant.TripReimburseType.CARD);
    }

    /**
     * 报销模式按人员取：人员的差旅设置里有则取之，否则取人员所属公司的
     */
    public static String getTripReimburseTypeByUser(Long userId) {
        DynamicObject[] settings = CommonServiceHelper.getTripPersonalSetting(userId);
        // The personal setting is used only when the first setting's type has the field and its
        // value is not blank. Otherwise the value of the user's company is used.
        if (settings != null && settings.length > 0
                && settings[0].getDynamicObjectType().getProperties().get(SysParamConstant.TRIP_RIMBURSE_TYPE) != null) {
            String type = settings[0].getString(SysParamConstant.TRIP_RIMBURSE_TYPE);
            if (StringUtils.isNotBlank(type)) {
                return type;
            }
        }
        return getTripReimburseType(CommonServiceHelper.getCompanyIdByUserId(userId));
    }

    public static String getTripReimburseTypeByCurrentUser() {
        // Resolves the current user, then applies the personal-then-company order of
        // getTripReimburseTypeByUser.
        return getTripReimburseTypeByUser(CommonServiceHelper.getCurrentUserID());
    }

    /**
     * 报销模式如何取值："1" 按人员，其它按公司
     */
    public static String getTripReimburseOpenType(Long companyId) {
        // The value is returned raw, null when unset. This method does not itself choose between
        // the personal and company modes.
        return getString(companyId, SysParamConstant.OPENTYPEHOWGETVALUE);
    }

    /**
     * 关联借款单及预付申请的数据范围
     */
    public static String getPublicupbillrange(Long companyId) {
        return getString(companyId, SysParamConstant.PUBLIC_UPBILLRANGE);
    }

    /**
     * 行程列表是否多程
     */
    public static boolean getTripEntryMulWayTo(Long companyId) {
        return getBoolean(companyId, SysParamConstant.TRIPENTRYWAYTO);
    }

    /**
     * 是否支持多人申请
     */
    public static boolean getIsMulTravelers(Long companyId) {
        return getBoolean(companyId, SysParamConstant.ISMULTRAVELERS);
    }

    /**
     * 多人申请时出行人的可选范围，未设置时为 0
     */
    public static int getMulTravelersRange(Long companyId) {
        // An unset or non-numeric value gives 0.
        return getInt(companyId, SysParamConstant.MULTRAVELERSRANGE, 0);
    }

    /**
     * 报销影像：是否集成发票云影像
     */
    public static boolean isMapInvoiceCloudImage(Long companyId) {
        return getBoolean(companyId, SysParamConstant.ISMAPINVOICECLOUDIMAGE);
    }

    /**
     * 无纸化报销
     */
    public static boolean isPaperlessReport(Long companyId) {
        return getBoolean(companyId, SysParamConstant.ISPAPERLESSREPORT);
    }

    /**
     * 对公支付是否需要统一代发系统
     */
    public static boolean isIscXk(Long orgId) {
        // The given org id is used as the company key for the lookup.
        return getBoolean(orgId, SysParamConstant.ISISCXK);
    }

    /**
     * 是否启用费用报销控制
     */
    public static boolean isEnableReimburseControlByCompany(Long companyId) {
        return getBoolean(companyId, SysParamConstant.ISREIMBURSELIMITCONTROL);
    }

    /**
     * 是否控制报销金额不能大于发票金额
     */
    public static Boolean isAmountOverInvoice(Long companyId) {
        // The return type is a boxed Boolean, but the value is never null because getBoolean
        // yields a primitive.
        return getBoolean(companyId, SysParamConstant.ISAMOUNTOVERINVOICE);
    }

    /**
     * 是否启用月度消费录入（发票录入模式）
     */
    public static boolean getIsShowInvoiceEntry(Long companyId) {
        return getBoolean(companyId, SysParamConstant.ISUSEDMONTHLYINVOICEENTRY);
    }

    /**
     * 发票分录的币别
     */
    public static Long getInvoiceEntryCurrency(Long companyId) {
        // Reads getParam directly, so getPk receives the stored base-data object rather than its
        // key text.
        return ErCommonUtils.getPk(getParam(companyId, SysParamConstant.INVOICEENTRYCURRENCY));
    }

    /**
     * 报销单是否自动下推机票购买单
     */
    public static boolean isToPurchasebill(Long companyId) {
        return getBoolean(companyId, SysParamConstant.IS_TO_PURCHASEBILL);
    }

    /**
     * 是否显示上游单据的费用项目
     */
    public static boolean isShowParentbillExpenseitem(Long companyId) {
        return getBoolean(companyId, SysParamConstant.ISSHOW_PARENTBILL_EXPITEM);
    }

    /**
     * 清单行本币金额是否允许修改
     */
    public static boolean isEnableItemAmountEdit(Long companyId) {
        return getBoolean(companyId, SysParamConstant.ITEM_AMOUNT_EDIT);
    }

    /**
     * 报销金额本位币与可抵扣税额本位币一致
     */
    public static boolean isAmountToDeductibletax(Long companyId) {
        return getBoolean(companyId, SysParamConstant.ISAMOUNTTODEDUCTIBLETAX);
    }

    /**
     * 费用报销单单位显示方式，未设置时为默认方式
     */
    public static UnitShowTypeEnum getUnitShowTypes(Long companyId) {
        // The raw text, which may be null, is passed to the enum lookup, and that lookup decides
        // the returned type.
        return UnitShowTypeEnum.getEnumByValue(getString(companyId, SysParamConstant.UNITSHOWTYPES));
    }

    /**
     * 对公是否区分单位
     */
    public static String getPublicCurrentUnit(Long companyId) {
        return getString(companyId, SysParamConstant.PUBLICCURRENTUNIT);
    }

    /**
     * 借款/申请单的关联范围
     */
    public static String getLoanDrawRange(Long companyId) {
        return getString(companyId, SysParamConstant.LOANDRAWRANGE);
    }

    /**
     * 申请撤回后重新提交是否需要走审批流
     */
    public static boolean getIsAuditRevocationBill(Long companyId) {
        return getBoolean(companyId, SysParamConstant.ISAUDIT_REVOCATION_BILL);
    }

    /**
     * 本位币及汇率的取数来源（company 或 costcompany），未设置时为空
     */
    public static String getCurrencySource(Object company) {
        // Accepts any value that getPk can read a key from. When there is no key, the method
        // returns null without a lookup.
        Long companyId = ErCommonUtils.getPk(company);
        if (companyId == null) {
            return null;
        }
        // The value is returned raw, so null also means the parameter is unset.
        return getString(companyId, "currencysource");
    }

    /**
     * 汇率的取数日期：0 取当天，其它取业务单据上的日期
     */
    public static int getExchangeRateFrom(Long companyId) {
        // Example: an unset or non-numeric value gives 0, which per the method comment means
        // today's date.
        return getInt(companyId, SysParamConstant.EXCHANGERATEFROM, 0);
    }

    /**
     * 是否使用精简版交易助手
     */
    public static boolean isUseLittleKApp(Long companyId) {
        return getBoolean(companyId, SysParamConstant.ISUSE_LITTLEKAP);
    }

    /**
     * 是否启用行报销金额大于 0 控制
     */
    public static boolean isReimburseAmountLargerZero(Long companyId) {
        return getBoolean(companyId, SysParamConstant.IS_REIMBURSE_AMOUNT_LARGER_ZERO);
    }

    /**
     * 项目查询是否过滤申请人自己部门下创建的项目
     */
    public static boolean isQfilterProjectByUser(Long companyId) {
        return getBoolean(companyId, SysParamConstant.ISQFILTERPROJECTBYUSER);
    }

    /**
     * 未关联业务的对公报销单是否生成应付工作台单据
     */
    public static boolean isEnablePushFinapbill(Long companyId) {
        return getBoolean(companyId, SysParamConstant.ISPUBLICREIM_TO_PAYABLE);
    }

    /**
     * 是否启用项目分摊
     */
    public static boolean isEnableProjectShare(Long companyId) {
        return getBoolean(companyId, "isenableprojectshare");
    }

    /**
     * 是否允许跨期间的发票合并
     */
    public static boolean isAllowMergeSpanInvoice(Long companyId) {
        return getBoolean(companyId, SysParamConstant.ALLOWMULTINVOICEMERGE);
    }

    /**
     * 借款单费用分摊是否全部分摊
     */
    public static boolean isAllShare(Long companyId) {
        return getBoolean(companyId, SysParamConstant.ISALLSHARE);
    }

    /**
     * 补助天数计算类型，未设置时不控制
     */
    public static SubsidiesDayParamEnum getSubsidiesDaysCalculationType(Long companyId) {
        // An unset or non-numeric value reads as 0. The value is compared with each enum's
        // getValue in declaration order, and NORMAL_CONTROL is returned when none matches.
        int value = getInt(companyId, SysParamConstant.SUBSIDIESDAYS_CACULATETYPE, 0);
        for (SubsidiesDayParamEnum type : SubsidiesDayParamEnum.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return SubsidiesDayParamEnum.NORMAL_CONTROL;
    }

    /**
     * 行程费用报销单头上的预算占用显示位置
     */
    public static String getShowBudgetPosition(Long companyId) {
        // An empty or unset value gives "0".
        return StringUtils.defaultIfEmpty(getString(companyId, SysParamConstant.SHOWBUDGETPOSITION), "0");
    }

    /**
     * 一般纳税人发票可抵扣税额不为 0 的校验
     */
    public static boolean getDeductibleOfTaxpayer(Long companyId) {
        return getBoolean(companyId, SysParamConstant.DEDUCTIBLEOFTAXPAYER);
    }

    /**
     * 单据自动关闭的延迟天数，未设置时为 0
     */
    public static int getBilllCloseDelayDays(Long companyId) {
        // An unset or non-numeric value gives 0 days.
        return getInt(companyId, SysParamConstant.CLOSEDELAYDAY, 0);
    }

    /**
     * 费用报销单分录上承担公司是否可编辑
     */
    public static String enableCostCompanyEdit(Long companyId) {
        // The text is returned raw, null when unset. A stored boolean comes back as "1" or "0".
        return getString(companyId, SysParamConstant.ENABLECOSTCOMPANYEDIT);
    }
}
