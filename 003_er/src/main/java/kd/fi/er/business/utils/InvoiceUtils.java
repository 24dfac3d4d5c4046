/*
 * Static helpers for expense bills that carry invoice header rows ("invoiceentry"), invoice item
 * rows ("invoiceitementry") and manual link rows ("invoiceandexpense"). Most logic starts from
 * getInvoiceItemColl, which turns one of those entries into a map from one id column to the set of
 * ids in another. The auto and non-auto mapping helpers call it in either direction, and the sums,
 * checks and tax refreshes are built on those maps. Check methods return lists of localized
 * messages, empty when nothing is wrong, while the refresh and share methods write tax rate and
 * tax amount onto expense rows, either directly on the DynamicObject or through an IDataModel with
 * item and parent row indexes. The nested BillEntityType supplies each bill kind's item entry key
 * and amount field; TripReimburse is handled apart because its items sit inside each "tripentry"
 * row.
 */
package kd.fi.er.business.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.form.IFormView;
import kd.bos.form.control.Label;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.InvoiceTypeEnum;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.common.model.invoice.InvoiceVO;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.curator.shaded.com.google.common.base.Objects;

/**
 * @描述 发票处理工具类
 *
 */
public class InvoiceUtils {

    /**
     * Invoice type values from eight InvoiceTypeEnum constants; checkBuyerNameAndTaxNo looks only
     * at invoices whose "invoicetype" is in this set and skips every other type.
     */
    public static final Set<String> VATINVOICE;
    /**
     * Both ASCII and full-width round brackets, opening and closing; removeSign deletes every
     * occurrence of each of the four.
     */
    public static final Set<String> SIGNS;
    /**
     * Opening brackets in both widths; repeatSign rewrites each of them to the ASCII LEFTSIGN.
     */
    public static final Set<String> LEFTSIGNS;
    /**
     * Closing brackets in both widths; repeatSign rewrites each of them to the ASCII RIGHTSIGN.
     */
    public static final Set<String> RIGHTSIGNS;
    public static final String LEFTSIGN = "(";
    public static final String RIGHTSIGN = ")";
    private static final Log log = LogFactory.getLog(InvoiceUtils.class);
    /**
     * Role keys for the keyMap passed from clearDiffernce through clearDifference to
     * refreshTaxAmount; the map's values are the real field names, which differ by bill type.
     */
    private static final String ITEM_TAX_AMOUNT = "item_tax_amount";
    /**
     * Role key for the net (tax-excluded) amount field; refreshTaxAmount writes gross minus tax
     * into whatever field this key maps to.
     */
    private static final String ITEM_NOT_TAX_AMOUNT = "item_not_tax_amount";
    /**
     * Role key for the approved gross amount field; when the keyMap has no entry for it,
     * refreshTaxAmount takes its simpler branch used by the checking pay bill.
     */
    private static final String ITEM_APPROVE_AMOUNT = "item_approve_amount";
    static {
        // Each set is filled in a mutable HashSet and then published through
        // Collections.unmodifiableSet, so a caller that tries to add or remove gets
        // UnsupportedOperationException.
        Set<String> sets = Sets.newHashSet();
        sets.add(InvoiceTypeEnum.key_1.getValue());
        sets.add(InvoiceTypeEnum.key_2.getValue());
        sets.add(InvoiceTypeEnum.key_3.getValue());
        sets.add(InvoiceTypeEnum.key_4.getValue());
        sets.add(InvoiceTypeEnum.key_5.getValue());
        sets.add(InvoiceTypeEnum.key_12.getValue());
        sets.add(InvoiceTypeEnum.key_13.getValue());
        sets.add(InvoiceTypeEnum.key_15.getValue());
        VATINVOICE = Collections.unmodifiableSet(sets);

        Set<String> sets1 = Sets.newHashSet();
        sets1.add("(");
        sets1.add(")");
        sets1.add("（");
        sets1.add("）");
        SIGNS = Collections.unmodifiableSet(sets1);

        Set<String> leftSigns = Sets.newHashSet();
        leftSigns.add("(");
        leftSigns.add("（");
        LEFTSIGNS = Collections.unmodifiableSet(leftSigns);

        Set<String> rightSigns = Sets.newHashSet();
        rightSigns.add(")");
        rightSigns.add("）");
        RIGHTSIGNS = Collections.unmodifiableSet(rightSigns);
    }

    public static String getLimitedLenStr(String rawStr, int len){
        // Returns the input unchanged when it is null, empty, already no longer than len, or when
        // len is negative, so only strictly longer strings are ever cut.
        if (len < 0 || rawStr == null || rawStr.length() == 0 || rawStr.length() <= len){
            return rawStr;
        }

        // A zero limit on a non-empty string gives an empty string; this must come before
        // substring so the ellipsis step never sees len 0.
        if (len == 0){
            return "";
        }

        // The cut keeps exactly len characters; the ellipsis step below then replaces the last
        // three of them, so the result never grows beyond len.
        String result = rawStr.substring(0, len);

        // Example: "ABCDEFGHIJ" with len 6 is cut to "ABCDEF", then becomes "ABC..." (still 6
        // long). With len 3 the cut "ABC" is not longer than three characters, so it is returned
        // without an ellipsis.
        if (result.length() > 3){
            result = result.substring(0, len - 3) + "...";
        }

        return result;
    }

    /**
     * 去除特殊字符
     *
     */
    public static String removeSign(String name) {
        // Each of the four bracket forms is stripped in turn; StringUtils.replace passes a null
        // name through as null, so null input returns null.
        for (String sign : SIGNS) {
            name = StringUtils.replace(name, sign, "");
        }
        return name;
    }

    public static String repeatSign(String name) {
        // Closing brackets are normalized first, then opening ones; an ASCII bracket is replaced
        // by itself. Example: "A（B）" becomes "A(B)".
        for (String sign : RIGHTSIGNS) {
            name = StringUtils.replace(name, sign, InvoiceUtils.RIGHTSIGN);
        }
        for (String sign : LEFTSIGNS) {
            name = StringUtils.replace(name, sign, InvoiceUtils.LEFTSIGN);
        }
        return name;
    }

    /**
     * Caps the invoice number at 129 characters; a 200-character value becomes its first 126
     * characters plus "...".
     */
    public static String getLimitedInvoiceNo(String rawInvoiceNo){
        //限制最大长度
        return getLimitedLenStr(rawInvoiceNo, 129);
    }

    /**
     * Same 129-character cap as the invoice number, applied to the invoice code.
     */
    public static String getLimitedInvoiceCode(String rawInvoiceCode){
        //限制最大长度
        return getLimitedLenStr(rawInvoiceCode, 129);
    }

    /**
     * Caps the message at 255 characters through the same truncation, so a longer message ends in
     * "..." at exactly 255.
     */
    public static String getLimitedValidateMessage(String validateMessage){
        //限制最大长度
        return getLimitedLenStr(validateMessage, 255);
    }

    /**
     * 描述 根据事项明细ID，获取对应的费用明细行
     * @param entrys 费用
     * @param entryIds 费用明细行ID
     * @return
     */
    public static List<DynamicObject> getEntryEntityByEntryIds(DynamicObjectCollection entrys, Collection<Long> entryIds){
        // Keeps the rows whose primary key is contained in entryIds, in their original order; the
        // pk Object is tested directly, so it has to equal the Long values given.
        List<DynamicObject> filterEntrys = entrys.stream().filter(entry -> entryIds.contains(entry.getPkValue())).collect(Collectors.toList());
        return filterEntrys;
    }

    /**
     * 校验两个明细关联的发票是不是同一类型
     * @return
     */
    public static boolean isSameInvoiceType(DynamicObject dataEntity, Set<Long> itemIds,List<InvoiceVO> invoiceVOs) {
        // When the configuration does not demand one invoice type per link, the check passes at
        // once. Otherwise the types of the incoming invoiceVOs and of every invoice already linked
        // (auto or manual) to itemIds are gathered, and the result is true only when exactly one
        // distinct type remains. Example: new VOs of type A plus linked invoices of type A give
        // {A} and true; a linked type B makes two types and false; no VOs and no links give an
        // empty set and false.
        boolean isMustSameType = ErStdConfig.isMustSameInvoiceTypeInRelatingInvoice();
        if (!isMustSameType) {//关联发票时不要求同种票据
            return true;
        }

        Set<Object> types = Sets.newHashSet();
        if(invoiceVOs != null && !invoiceVOs.isEmpty()) {
            types.addAll( invoiceVOs.stream().map(v -> v.getInvoiceType()).collect(Collectors.toSet()));
        }

        // getInvoiceInfoOfItems only creates the "invoicetype" key when at least one linked
        // invoice row is found, which is why the next lookup can be null.
        Map<String, Map<Long,Object>> invocieInfoMap = getInvoiceInfoOfItems(dataEntity, Sets.newHashSet("invoicetype"), itemIds);
        Map<Long,Object> invoiceTypeKey = invocieInfoMap.get("invoicetype");
        if(invoiceTypeKey != null) {
            types.addAll( invoiceTypeKey.values().stream().collect(Collectors.toSet()));
        }
        if (types.size() == 1) {
            return true;
        }
        return false;
    }

    /**
     * 费用明细未设置税率时，获取发票明细中的税率（如果存在）
     * 税率相同，则填入税率\税额
     *
     * @param dataEntity
     * @param expenseItem
     * @param invoiceList
     */
    public static void refresh(DynamicObject dataEntity, DynamicObject expenseItem, List<DynamicObject> invoiceList) {
        // Only acts when the expense row has a zero tax rate; a row with any rate already set is
        // left alone. It uses only the auto links stored on the invoice item rows and writes
        // straight onto the expense DynamicObject.
        if(BigDecimal.ZERO.compareTo(expenseItem.getBigDecimal("taxrate")) == 0) {
            //获取费用明细行ID对应的发票行id
            Set<Long> invoiceItemIdOfInvoiceItemEntry = getInvoiceItemColl(dataEntity, "invoiceitementry", "itementryid", "id").get(expenseItem.getPkValue());
            List<DynamicObject> invoiceItemList = Lists.newArrayList();
            if(invoiceItemIdOfInvoiceItemEntry != null) {
                //获取费用明细行关联的发票明细行
                invoiceItemList = dataEntity.getDynamicObjectCollection("invoiceitementry").stream().filter(invoiceItem -> invoiceItemIdOfInvoiceItemEntry.contains(invoiceItem.getPkValue())).collect(Collectors.toList());
            }
            if(!invoiceItemList.isEmpty()) {
                BigDecimal tax = invoiceItemList.get(0).getBigDecimal("invoiceitemtaxrate");
                // Rates are compared with compareTo, so 0.06 and 0.060 count as the same rate; one
                // differing row stops any write.
                if(invoiceItemList.stream().allMatch(invoiceItem -> tax.compareTo(invoiceItem.getBigDecimal("invoiceitemtaxrate")) == 0)) {
                    // Missing tax amounts count as zero in the sum.
                    BigDecimal taxAmount = invoiceItemList.stream().map(item -> ObjectUtils.defaultIfNull(item.getBigDecimal("invoiceitemtaxamout"),BigDecimal.ZERO)).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                    // The item-row rate is scaled by 100 into the expense taxrate. Example: two
                    // rows at 0.06 with tax 3.00 and 1.50 give taxrate 6 and taxamount 4.50; rows
                    // at 0.06 and 0.13 write nothing.
                    expenseItem.set("taxrate",tax.multiply(BigDecimal.valueOf(100L)));
                    expenseItem.set("taxamount",taxAmount);

                }
            }
        }
    }

    /**
     * 校验未关联的发票
     * @return
     */
    public static List<String> checkUnbindInvoice(DynamicObject bill, ExtendedDataEntity dataEntity){
        // Collects the numbers of invoices that no expense row links to, through either auto or
        // manual links, and reports them in one message joined by ","; an empty list means every
        // checked invoice is linked.
        List<String> resultList = Lists.newArrayList();
        DynamicObjectCollection invoiceEntrys = bill.getDynamicObjectCollection("invoiceentry");
        List<String> noMapInoviceNo = Lists.newArrayListWithExpectedSize(invoiceEntrys.size());
        for (DynamicObject invoiceEntry : invoiceEntrys){
            String invoiceFrom = invoiceEntry.getString("invoicefrom");
            // Invoices whose "invoicefrom" is "2" or "3" are never reported here.
            if (StringUtils.equals(invoiceFrom, "2") || StringUtils.equals(invoiceFrom, "3")) {
                continue;
            }

            BigDecimal totalAmount = invoiceEntry.getBigDecimal("totalamount");
            // When the zero-amount setting is "0", an invoice with a zero total produces no
            // expense row, so it could never be linked and is skipped instead of being reported.
            if(StringUtils.equals(ErStdConfig.getInvoiceZeroAmountCreateItem(), "0") && BigDecimal.ZERO.compareTo(totalAmount) == 0) {
                //根据配置不创建明细时，发票金额为0的发票不需要校验
                continue;
            }
            // getExpenseEntryByInvoiceEntryId rebuilds both link maps on every call and drops id
            // 0, so an invoice whose only links were reset to 0 by setInvoiceItemExpenseId counts
            // as unlinked.
            if(getExpenseEntryByInvoiceEntryId(bill, (Long) invoiceEntry.getPkValue()).isEmpty()) {
                //发票行id对应的费用明细行id为空
                String invoiceNo = invoiceEntry.getString("invoiceno");
                noMapInoviceNo.add(invoiceNo);
            }
        }
        if (!noMapInoviceNo.isEmpty()){
            String noMap = StringUtils.join(noMapInoviceNo, ",");
            String fmt = ResManager.loadKDString("发票号码：%s 未关联费用，请关联后再提交！", "InvoiceUtils_0", "fi-er-business");
            resultList.add(String.format(fmt, noMap));
        }
        return resultList;
    }
    /**
     * 描述 校验关联费用的总金额是否大于所有关联发票的金额之和
     *
     * @param bill      报销单
     * @param type
     * @param key
     * @param keyName
     * @return
     */
    public static List<String> checkKeyAmount(DynamicObject bill, BillEntityType type, String key, String keyName) {
        // Sums field key over every expense row that has any invoice link and "totalamount" over
        // every linked invoice header; a message appears only when the expense sum is larger.
        // Example: expenses 1050.00 and invoices 1000.00 give a difference of 50, shown as the
        // currency sign plus "50.00" at precision 2; an equal or smaller sum returns an empty
        // list.
        List<String> resultList = Lists.newArrayList();
        Map<String, BigDecimal> itemMap = itemOfInvoice(bill, type, Sets.newHashSet(key));
        Map<String, BigDecimal> invoiceMap = invoiceInfo(bill, type, Sets.newHashSet("totalamount"));
        BigDecimal itemAmout = itemMap.get(key);
        BigDecimal invoiceAmout = invoiceMap.get("totalamount");
        log.info("单据编号：" + bill.getString("billno") + "， 费用" + key + "总和： " + itemAmout + "， 发票报销金额总和：" + invoiceAmout);
        BigDecimal differAmount = itemAmout.subtract(invoiceAmout);
        // The sign and precision for the message come from the bd_currency record whose id is 1,
        // loaded from cache, not from the bill's own currency field.
        QFilter queryFilter =new QFilter("id", "=", 1);
        String selectPropties = "id,sign,amtprecision";
        DynamicObject currency =
                BusinessDataServiceHelper.loadSingleFromCache("bd_currency", selectPropties, new QFilter[] { queryFilter });
        String sign = currency.getString("sign");
        int amtprecision = currency.getInt("amtprecision");
        // keyName is placed before the localized pattern, whose single %s receives the sign joined
        // to the rounded difference.
        StringBuilder sb = new StringBuilder(keyName).append(ResManager.loadKDString("超出发票金额%s", "InvoiceUtils_1", "fi-er-business"));
        if (differAmount.compareTo(BigDecimal.ZERO) > 0) {
            // HALF_EVEN rounding: a difference of 50.125 at precision 2 is shown as 50.12.
            resultList.add(String.format(sb.toString(), sign + differAmount.setScale(amtprecision, RoundingMode.HALF_EVEN)));
        }
        return resultList;
    }

    public static List<String> checkAmount(DynamicObject bill, BillEntityType type) {
        // Compares the bill type's own amount field against the invoice totals, labelled with the
        // localized reimbursement-amount text.
        return checkKeyAmount(bill, type, type.getAmountKey(),ResManager.loadKDString("报销金额", "InvoiceUtils_2", "fi-er-business"));
    }

    public static List<String> checkTaxAmount(DynamicObject bill, BillEntityType type) {
        // Compares the summed tax of linked expense rows with the summed invoice tax, and when the
        // expense side is larger, reports the gap and tries to push it off the linked rows through
        // clearDiffernce, which changes the bill in place.
        List<String> resultList = Lists.newArrayList();
        BigDecimal stdDifference = BigDecimal.ZERO;
        try {
            // The tolerance comes from ErStdConfig; if reading it throws, the error is logged and
            // the check returns an empty list instead of failing the caller.
            stdDifference = ErStdConfig.taxDifferenceClear();
        } catch (Exception e) {
            log.error("获取税额差值失败", e);
            return resultList;
        }
        log.info("单据id: 尾差：%s , ");
        // A zero tolerance switches the whole check off, so no message is produced and no amounts
        // are changed.
        if (BigDecimal.ZERO.compareTo(stdDifference) == 0) {
            //如果尾差为零，就不需要判断税额误差了
            return resultList;
        }
        Map<String, BigDecimal> itemMap = itemOfInvoice(bill, type, Sets.newHashSet("taxamount"));
        Map<String, BigDecimal> invoiceMap = invoiceInfo(bill, type, Sets.newHashSet("taxamount_invoice"));
        BigDecimal itemTaxAmout = itemMap.get("taxamount");
        BigDecimal invoiceTaxAmout = invoiceMap.get("taxamount_invoice");
        log.info("单据编号：" + bill.getString("billno") + "， 费用税额总和： " + itemTaxAmout + "， 发票税额总和：" + invoiceTaxAmout);
        // Only the case where expense tax exceeds invoice tax is handled; lower expense tax passes
        // silently.
        if (invoiceTaxAmout.compareTo(itemTaxAmout) < 0) {
            BigDecimal difference = itemTaxAmout.subtract(invoiceTaxAmout);
            //费用税额大于发票税额
            Set<Long> itemIds = Sets.newHashSet();
            // The rows eligible for adjustment are the expense rows with any auto or manual link,
            // the same set that itemOfInvoice summed.
            Map<Long, Set<Long>> invoiceItemMap = autoMapInvoiceMapingInfo(bill);
            Map<Long, Set<Long>> invoiceAndItemMap = nonAutoMapInvoiceMapingInfo(bill);
            itemIds.addAll(invoiceItemMap.keySet());
            itemIds.addAll(invoiceAndItemMap.keySet());

            String fmt = ResManager.loadKDString("单据编号：%1$s， 费用税额总和 - 发票税额总和 = %2$s", "InvoiceUtils_11",
                    "fi-er-business");
            log.info(String.format("单据编号：%s， 费用税额总和 - 发票税额总和 = %s", bill.getString("billno"), difference));
            // The message is added before clearDiffernce runs and regardless of its outcome; when
            // the gap exceeds the tolerance clearDifference leaves amounts unchanged but the
            // message is still returned. Example: expense tax 13.02, invoice tax 13.00, tolerance
            // 0.05 gives a difference of 0.02 that is then taken off the first selected row's tax.
            resultList.add(String.format(fmt, bill.getString("billno"), difference));
            InvoiceUtils.clearDiffernce(bill, difference, itemIds, type);
        }
        return resultList;
    }

    public static List<String> checkOffsetTaxAmount(DynamicObject bill, BillEntityType type) {
        // Runs only when tax-difference validation is enabled; it compares summed "deductibletax"
        // of linked rows with summed invoice "taxamount_invoice" and only reports, never adjusting
        // the bill.
        List<String> resultList = Lists.newArrayList();
        if (!ErStdConfig.isTaxDifferenceValidate()) {
            //没有开尾差控制，不校验抵扣税额
            return resultList;
        }
        Map<String, BigDecimal> itemMap = itemOfInvoice(bill, type, Sets.newHashSet("deductibletax"));
        Map<String, BigDecimal> invoiceMap = invoiceInfo(bill, type, Sets.newHashSet("taxamount_invoice"));
        BigDecimal itemOffsetTaxAmout = itemMap.get("deductibletax");
        BigDecimal invoiceOffsetTaxAmout = invoiceMap.get("taxamount_invoice");
        log.info("单据编号：" + bill.getString("billno") + "， 费用可抵扣税额总和： " + itemOffsetTaxAmout + "， 发票可抵扣税额总和：" + invoiceOffsetTaxAmout);
        if (invoiceOffsetTaxAmout.compareTo(itemOffsetTaxAmout) < 0) {
            //抵扣税额大于总发票税额
            BigDecimal difference  =itemOffsetTaxAmout.subtract(invoiceOffsetTaxAmout);
            String fmt = ResManager.loadKDString("单据编号：%1$s， 费用可抵扣税额总和 - 发票可抵扣税额总和 = %2$s", "InvoiceUtils_12",
                    "fi-er-business");
            log.info(String.format("单据编号：%s， 费用可抵扣税额总和 - 发票可抵扣税额总和 = %s", bill.getString("billno"), difference));
            resultList.add(String.format(fmt, bill.getString("billno"), difference));
        }
        return resultList;
    }

    public static Map<String, BigDecimal> itemOfInvoice(DynamicObject bill, BillEntityType type, Set<String> keys) {
        // The expense ids are the keys of both expense-to-invoice maps, meaning every expense row
        // with at least one auto or manual link; rows without links are left out of the sums.
        Map<Long, Set<Long>> invoiceItemMap = autoMapInvoiceMapingInfo(bill);
        Map<Long, Set<Long>> invoiceAndItemMap = nonAutoMapInvoiceMapingInfo(bill);
        Set<Long> itemIds = Sets.newHashSet();
        itemIds.addAll(invoiceItemMap.keySet());
        itemIds.addAll(invoiceAndItemMap.keySet());
        // Each requested key comes back with a value, zero when no rows match.
        Map<String, BigDecimal> itemMap = getItemValue(bill, itemIds, type, keys);
        return itemMap;
    }

    public static Map<String, BigDecimal> invoiceInfo(DynamicObject bill, BillEntityType type, Set<String> keys) {
        // The invoice ids are the union of the values of both expense-to-invoice maps; in each map
        // these are header row ids, which getInvoiceValue then matches against "invoiceentry"
        // primary keys.
        Map<Long, Set<Long>> invoiceItemMap = autoMapInvoiceMapingInfo(bill);
        Map<Long, Set<Long>> invoiceAndItemMap = nonAutoMapInvoiceMapingInfo(bill);
        Set<Long> invoiceItemEntryIds = Sets.newHashSet();
        invoiceItemMap.values().forEach(invoice -> invoiceItemEntryIds.addAll(invoice));
        invoiceAndItemMap.values().forEach(invoice -> invoiceItemEntryIds.addAll(invoice));
        Map<String, BigDecimal> invoiceMap = getInvoiceValue(bill, invoiceItemEntryIds, keys);
        return invoiceMap;
    }

    /**
     * 获取费用明细关联的发票id
     *
     * @param bill
     * @return 费用明细关联的发票id集合
     */
    public static Set<Long> mapInvoiceSet(DynamicObject bill, Long expenseId) {
        // Unions the auto and manual invoice ids linked to one expense row, giving an empty set
        // when the row has none; both maps are rebuilt on every call.
        Set<Long> invoiceSet = Sets.newHashSet();
        Set<Long> autoInvoiceSet = autoMapInvoiceMapingInfo(bill).get(expenseId);
        Set<Long> nonAutoInvoiceSet = nonAutoMapInvoiceMapingInfo(bill).get(expenseId);
        if (autoInvoiceSet != null) {
            invoiceSet.addAll(autoInvoiceSet);
        }
        if (nonAutoInvoiceSet != null) {
            invoiceSet.addAll(nonAutoInvoiceSet);
        }
        return invoiceSet;
    }

    public static Map<Long, Set<Long>> autoMapInvoiceMapingInfo(DynamicObject bill) {
        // Expense row id to invoice header ids, read from invoice item rows; item rows whose
        // "itementryid" is 0 are dropped by getInvoiceItemColl.
        Map<Long, Set<Long>> invoiceItemMap = getInvoiceItemColl(bill, "invoiceitementry",
                "itementryid",
                "invoiceheadentryid");
        return invoiceItemMap;
    }

    public static Map<Long, Set<Long>> autoMapItemMapingInfo(DynamicObject bill) {
        // Reverse direction, invoice header id to expense ids. Only zero keys are dropped, so a
        // value set can hold 0: rows (head 10, item 5) and (head 10, item 0) give {10: {5, 0}}.
        Map<Long, Set<Long>> invoiceItemMap = getInvoiceItemColl(bill, "invoiceitementry",
                "invoiceheadentryid",
                "itementryid");
        return invoiceItemMap;
    }

    public static Map<Long, Set<Long>> autoMapItemMappingInfo(IFormView view,DynamicObject bill) {
        // Starts from the same header-to-expense map as autoMapItemMapingInfo and then merges in
        // the links held by the parent view's bill, when a parent exists and its model has an
        // "invoiceitementry" property.
        Map<Long, Set<Long>> invoiceItemMap = getInvoiceItemColl(bill, "invoiceitementry",
                "invoiceheadentryid",
                "itementryid");
        //合并父界面上的发票明细关联
        IFormView parentView = view.getParentView();
        if(parentView != null) {
            IDataModel pModel = parentView.getModel();
            if( pModel != null) {
                IDataEntityProperty invoiceEntryProp = pModel.getProperty("invoiceitementry");
                if(invoiceEntryProp != null) {
                    Map<Long, Set<Long>> pInvoiceItemMap = getInvoiceItemColl(pModel.getDataEntity(true), "invoiceitementry",
                            "invoiceheadentryid",
                            "itementryid");
                    // For a header id already present the parent's ids are added into the local
                    // set in place; otherwise the parent's set object itself is put into the
                    // result.
                    pInvoiceItemMap.forEach((invoiceHeadId,set) ->{
                        if(invoiceItemMap.get(invoiceHeadId) != null) {
                            invoiceItemMap.get(invoiceHeadId).addAll(set);
                        } else {
                            invoiceItemMap.put(invoiceHeadId, set);
                        }
                    });
                }

            }
        }
        return invoiceItemMap;
    }

    public static Map<Long, Set<Long>> nonAutoMapInvoiceMapingInfo(DynamicObject bill) {
        // Expense row id to invoice header ids, read from the manual link rows; links whose
        // "expenseentryid" is 0 are dropped.
        Map<Long, Set<Long>> invoiceAndItemMap = getInvoiceItemColl(bill, "invoiceandexpense",
                "expenseentryid",
                "invoiceentryid");
        return invoiceAndItemMap;
    }

    public static Map<Long, Set<Long>> nonAutoMapItemMapingInfo(DynamicObject bill) {
        // Invoice header id to expense ids from the manual link rows; refreshTaxAmountShare
        // removes a possible 0 from these value sets before using them.
        Map<Long, Set<Long>> invoiceAndItemMap =  getInvoiceItemColl(bill,"invoiceandexpense",
                "invoiceentryid",
                "expenseentryid");
        return invoiceAndItemMap;
    }

    public static Map<Long, Set<Long>> nonAutoMapItemMappingInfo(IFormView view,DynamicObject bill) {
        // Builds the manual header-to-expense map and merges the parent view's manual links into
        // it the same way autoMapItemMappingInfo does.
        Map<Long, Set<Long>> invoiceAndItemMap = getInvoiceItemColl(bill, "invoiceandexpense",
                "invoiceentryid",
                "expenseentryid");
        IFormView parentView = view.getParentView();
        if(parentView != null) {
            IDataModel pModel = parentView.getModel();
            if( pModel != null) {
                // The parent's links are merged only when its model has an "invoiceitementry"
                // property, while the links themselves are read from its "invoiceandexpense"
                // entry.
                IDataEntityProperty invoiceEntryProp = pModel.getProperty("invoiceitementry");
                if(invoiceEntryProp != null) {
                    Map<Long, Set<Long>> pInvoiceItemMap = getInvoiceItemColl(pModel.getDataEntity(true), "invoiceandexpense",
                            "invoiceentryid",
                            "expenseentryid");
                    pInvoiceItemMap.forEach((invoiceHeadId,set) ->{
                        if(invoiceAndItemMap.get(invoiceHeadId) != null) {
                            invoiceAndItemMap.get(invoiceHeadId).addAll(set);
                        } else {
                            invoiceAndItemMap.put(invoiceHeadId, set);
                        }
                    });
                }

            }
        }
        return invoiceAndItemMap;
    }

    public static List<DynamicObject> getAutoInvoiceItemByItemId(DynamicObject bill, Long itemId) {
        // Auto links only: returns the invoice item rows whose "itementryid" equals itemId,
        // compared with equals on the boxed values.
        return bill.getDynamicObjectCollection("invoiceitementry").stream().filter(v -> Objects.equal(itemId, v.getLong("itementryid"))).collect(Collectors.toList());
    }

    public static List<DynamicObject> getNonAutoInvoiceItemByItemId(DynamicObject bill, Long itemId) {
        // Looks up the invoice header ids manually linked to itemId and returns the invoice item
        // rows that belong to those headers.
        Set<Long> invoiceIdsSet = nonAutoMapInvoiceMapingInfo(bill).get(itemId);
        return getNonAutoInvoiceItemByInvoiceHeadIds(bill, invoiceIdsSet);
    }

    /**
     * 根据发票行ids过滤
     *
     * @param bill
     * @param invoiceIdsSet
     * @return
     */
    public static List<DynamicObject> getNonAutoInvoiceItemByInvoiceHeadIds(DynamicObject bill, Set<Long> invoiceIdsSet) {
        // Keeps invoice item rows whose "invoiceheadentryid" is in invoiceIdsSet, preserving their
        // order.
        return bill.getDynamicObjectCollection("invoiceitementry").stream().filter(v -> invoiceIdsSet.contains(v.getLong("invoiceheadentryid"))).collect(Collectors.toList());
    }

    public static boolean isOffsetOfItem(List<DynamicObject> invoiceItemList) {
        // A null or empty list counts as not offsettable; otherwise one offsettable row is enough
        // for true.
        if (invoiceItemList == null || invoiceItemList.isEmpty()) {
            return false;
        }
        return invoiceItemList.stream().anyMatch(v -> v.getBoolean("invoiceitemoffset"));
    }

    /**
     * 获取需要删除的发票分录
     *
     * @param existItemEntryIds 已经存在的费用明细ids
     * @return 需要删除的发票分录
     */
    public static Set<Long> needDeleteInvoiceIndex(DynamicObject bill, Set<Long> existItemEntryIds) {
        // Works on auto links only, in three steps: expense ids that have links but are missing
        // from existItemEntryIds are treated as deleted; their invoices become candidates; a
        // candidate is returned only if none of its other linked expense rows survive. Example:
        // invoice 10 linked to rows 1 and 2 with existItemEntryIds {2} keeps 10 because row 2
        // survives; with {} both rows go and 10 is returned.
        Set<Long> needDeleteInvocieIdSet = Sets.newHashSet();
        Map<Long, Set<Long>> itemInvoiceMap = getInvoiceItemColl(bill, "invoiceitementry",
                "itementryid",
                "invoiceheadentryid");
        Set<Long> deletedItemIds = itemInvoiceMap.keySet().stream().filter(itemid -> !existItemEntryIds.contains(itemid))
                .collect(Collectors.toSet());
        Set<Long> preDeleteInvocieIdSet = Sets.newHashSet();
        for (Map.Entry<Long, Set<Long>> map : itemInvoiceMap.entrySet()) {
            if (deletedItemIds.contains(map.getKey())) {
                preDeleteInvocieIdSet.addAll(map.getValue());
            }
        }
        Map<Long, Set<Long>> invoiceItemMap = getInvoiceItemColl(bill, "invoiceitementry",
                "invoiceheadentryid",
                "itementryid");
        for (Map.Entry<Long, Set<Long>> map : invoiceItemMap.entrySet()) {
            // 获取发票ID
            Long key = map.getKey();
            if (preDeleteInvocieIdSet.contains(key)) {
                // 即将删除的发票，还被其它没有删除的费用关联
                Set<Long> otherItemIds =
                        map.getValue().stream().filter(itemid -> itemid != 0 && !deletedItemIds.contains(itemid))
                                .collect(Collectors.toSet());
                if (!otherItemIds.isEmpty()) {
                    continue;
                }
                needDeleteInvocieIdSet.add(key);
            }
        }
        // Clearing the links must come after both maps are built; doing it first would set those
        // rows to 0, hide them from the maps and leave deletedItemIds empty.
        setInvoiceItemExpenseId(bill, deletedItemIds);
        return needDeleteInvocieIdSet;
    }

    public static void setInvoiceItemExpenseId(DynamicObject bill, Set<Long> deletedItemIds) {
        DynamicObjectCollection invoiceItemColl = bill.getDynamicObjectCollection("invoiceitementry");
        // Only "itementryid" is reset to 0; the invoice item row stays, and getInvoiceItemColl
        // skips it afterwards because zero keys are ignored.
        for (DynamicObject entry : invoiceItemColl) {
            // 删除费用明细时，只需要将发票明细中对应的费用明细分录id设置为0即可
            Long itemId = entry.getLong("itementryid");
            if (deletedItemIds.contains(itemId)) {
                // 如果对应的费用明细将被删除，则将发票明细中的费用id置为0
                entry.set("itementryid", 0L);
            }
        }
    }

    /**
     * @param bill     单据
     * @param entryKey 发票明细分录标识或费用报销单与发票关联分录标识
     * @param key      作为key的字段名
     * @param value    作为value的字段名
     * @return Map<key, Set<value>>
     * @描述 获取分录中的键——取值，如：发票明细中，Map<费用明细, 发票明细行ids>
     */
    public static Map<Long, Set<Long>> getInvoiceItemColl(DynamicObject bill, String entryKey, String key, String value) {
        // Builds the map in one pass; rows with a zero key are skipped, but zero values are kept,
        // and repeated pairs collapse inside each set. Example: rows (5,10), (5,11), (0,12),
        // (6,10) give {5: {10, 11}, 6: {10}}. The map and its sets are new on every call, and
        // callers such as the parent merges and refreshTaxAmountShare change them in place.
        Map<Long, Set<Long>> invoiceItemMap = Maps.newHashMap();
        DynamicObjectCollection invoiceItemColl = bill.getDynamicObjectCollection(entryKey);
        for (DynamicObject entry : invoiceItemColl) {
            Long keyId = entry.getLong(key);
            if (keyId == 0L) {
                continue;
            }
            Long valueId = entry.getLong(value);
            Set<Long> valueIds = invoiceItemMap.get(keyId);
            if (valueIds == null) {
                valueIds = Sets.newHashSet();
                invoiceItemMap.put(keyId, valueIds);
            }
            valueIds.add(valueId);
        }
        return invoiceItemMap;
    }

    public static Map<String, BigDecimal> getInvoiceValue(DynamicObject bill, Set<Long> idSet, Set<String> keys) {
        // For each key, sums that field over the "invoiceentry" rows whose primary key is in
        // idSet; a key with no matching rows gets ZERO.
        Map<String, BigDecimal> invoiceValueMap = Maps.newHashMapWithExpectedSize(keys.size());
        DynamicObjectCollection invoiceItemColl = bill.getDynamicObjectCollection("invoiceentry");
        for (String key : keys) {
            BigDecimal value = getAddBigDecimalValue(invoiceItemColl, idSet, key);
            if (value == null) {
                value = BigDecimal.ZERO;
            }
            invoiceValueMap.put(key, value);
        }
        return invoiceValueMap;
    }

    /**
     * Marked deprecated; ignores every argument and returns a new empty map.
     */
    @Deprecated
    public static Map<String, BigDecimal> getExpenseItemValue(DynamicObject pEntry, Set<Long> idSet, String entryKey, String key) {
        return Maps.newHashMap();
    }

    public static BigDecimal getAddBigDecimalValue(List<DynamicObject> itemColl, Set<Long> idSet, String key) {
        // A null idSet includes every row, which refreshTrip relies on; an empty collection or no
        // matching rows gives ZERO.
        BigDecimal reulut = itemColl.stream().filter(itemEnty -> idSet == null ? true : idSet.contains(itemEnty.getPkValue()))
                .map(itemEnty -> itemEnty.getBigDecimal(key)).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        return reulut;
    }

    /**
     * Marked deprecated; ignores every argument and returns a new empty map.
     */
    @Deprecated
    public static Map<String, BigDecimal> getTripItemValue(DynamicObject bill, Set<Long> idSet) {
        return Maps.newHashMap();
    }

    public static Map<String, BigDecimal> getItemValue(DynamicObject bill, Set<Long> idSet, BillEntityType type, Set<String> keys) {
        // For trip bills the item rows of every "tripentry" row are flattened into one list before
        // summing; other bill types read their item entry straight from the bill.
        Map<String, BigDecimal> itemMap = Maps.newHashMapWithExpectedSize(keys.size());
        List<DynamicObject> itemColl = Lists.newArrayList();
        if (type == BillEntityType.TripReimburse) {
            DynamicObjectCollection tripColl = bill.getDynamicObjectCollection("tripentry");
            for (DynamicObject tripItem : tripColl) {
                DynamicObjectCollection items = tripItem.getDynamicObjectCollection(type.getItemKey());
                if (!items.isEmpty()) {
                    itemColl.addAll(items.stream().collect(Collectors.toList()));
                }
            }
        } else {
            itemColl = bill.getDynamicObjectCollection(type.getItemKey()).stream().collect(Collectors.toList());
        }
        for (String key : keys) {
            BigDecimal value = getAddBigDecimalValue(itemColl, idSet, key);
            if (value == null) {
                value = BigDecimal.ZERO;
            }
            itemMap.put(key, value);
        }
        return itemMap;
    }

    /**
     * 费用明细未设置税率时，获取发票明细中的税率（如果存在）
     * 税率相同，则填入税率\税额
     *
     * @param dataEntity
     * @param expenseItem
     * @param invoiceList
     */
    public static void refresh(DynamicObject dataEntity, DynamicObject expenseItem, IDataModel model, List<DynamicObject> invoiceList, int itemIndex,int parentIndex) {
        // Same selection and rules as the other refresh overload, but the rate and tax go through
        // model.setValue at itemIndex under parentIndex instead of being set on the object;
        // expenseItem must be the row at those indexes.
        if (BigDecimal.ZERO.compareTo(expenseItem.getBigDecimal("taxrate")) == 0) {
            //获取费用明细行ID对应的发票行id
            Set<Long> invoiceItemIdOfInvoiceItemEntry = getInvoiceItemColl(dataEntity,
                    "invoiceitementry", "itementryid",
                    "id").get(expenseItem.getPkValue());
            List<DynamicObject> invoiceItemList = Lists.newArrayList();
            if (invoiceItemIdOfInvoiceItemEntry != null) {
                //获取费用明细行关联的发票明细行
                invoiceItemList = dataEntity.getDynamicObjectCollection(
                        "invoiceitementry").stream().filter(invoiceItem -> invoiceItemIdOfInvoiceItemEntry
                        .contains(invoiceItem.getPkValue())).collect(Collectors.toList());
            }
            if (!invoiceItemList.isEmpty()) {
                BigDecimal tax = invoiceItemList.get(0).getBigDecimal(
                        "invoiceitemtaxrate");
                if (invoiceItemList.stream().allMatch(invoiceItem -> tax.compareTo(invoiceItem
                        .getBigDecimal("invoiceitemtaxrate")) == 0)) {
                    BigDecimal taxAmount = invoiceItemList.stream().map(item -> ObjectUtils.defaultIfNull
                            (item.getBigDecimal("invoiceitemtaxamout"),
                                    BigDecimal.ZERO)).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                    // Rate scaled by 100 from the invoice item rate, e.g. 0.13 becomes 13.
                    model.setValue("taxrate",tax.multiply(BigDecimal.valueOf(100L)),itemIndex,parentIndex);
                    model.setValue("taxamount", taxAmount,itemIndex,parentIndex);
                }
            }
        }
    }

    /**
     * 描述 根据对应的发票行分配税额
     *
     * @return
     */
    public static String refreshTaxAmountShare(IDataModel model, long costCompanyId, List<Long> invoiceEntryIds, List<Long> selectedItemIds, BillEntityType type) {
        // Shares the tax of the selected invoices across the expense rows manually linked to them.
        // It returns a localized error only when the whole bill's linked expense total exceeds its
        // linked invoice total; every other early exit, and success, returns an empty string, so
        // callers cannot tell "nothing shared" from "shared".
        log.info("选中的发票信息分录ids:" + invoiceEntryIds + ", 选中的费用明细分录ids:" + selectedItemIds);
        DynamicObject bill = model.getDataEntity();
        // checkAmount looks at every linked row in the bill, not only the selection, so an overrun
        // elsewhere blocks this share too.
        List<String> result = checkAmount(bill, type);
        if (!result.isEmpty()) {
            return ResManager.loadKDString("整单报销合计金额超出发票总额。", "InvoiceUtils_5", "fi-er-business");
        }

        String shareType = ErStdConfig.taxShareType();
        // Share types "2" and "3" allow the selected expense total to differ from the selected
        // invoice total; any other type requires them to match.
        boolean shareTax4ItemTatalAmountLessThaninvoice = StringUtils.equals(shareType,
                "3") || StringUtils.equals(shareType,
                "2");
        BigDecimal selectedInvoiceTotalAmount =
                getInvoiceValue(bill, invoiceEntryIds.stream().collect(Collectors.toSet()),
                        Sets.newHashSet("totalamount")).get(
                        "totalamount");
        if (selectedInvoiceTotalAmount == null) {
            selectedInvoiceTotalAmount = BigDecimal.ZERO;
        }
        BigDecimal selectedItemTotalAmount = getItemValue(bill,
                selectedItemIds.stream().collect(Collectors.toSet()), type, Sets.newHashSet(type.getAmountKey())).get(type.getAmountKey());
        if (selectedItemTotalAmount == null) {
            selectedItemTotalAmount = BigDecimal.ZERO;
        }
        // Example: share type "1" with selected expenses 100 and selected invoices 106 returns at
        // once and writes nothing.
        if (!shareTax4ItemTatalAmountLessThaninvoice && selectedItemTotalAmount.compareTo(selectedInvoiceTotalAmount) != 0) {
            //分摊方式不为2或3时，选中的费用金额与发票金额不相等则不分摊
            return "";
        }
        DynamicObjectCollection invoiceItemColl = bill.getDynamicObjectCollection("invoiceentry");
        // Rates are compared as the "alltaxrate" strings, so only the exact same text counts as
        // one rate.
        Set<String> rateSet = invoiceItemColl.stream().filter(item -> invoiceEntryIds.contains(item.getPkValue()))
                .map(item -> item.getString("alltaxrate")).collect(Collectors.toSet());
        log.info("发票信息税率rateSet: " + rateSet);
        if (rateSet.size() != 1) {
            //有多个税率则不带出
            return "";
        } else {
            String tax = rateSet.iterator().next();
            // A blank rate or one holding "," (several rates on one header) stops the share.
            if (StringUtils.isBlank(tax) || StringUtils.contains(tax, ",")) {
                //如果存在多个发票选择，发票税率也有可能为多个税率集合
                return "";
            } else {
                //获取开票行独立配置
                boolean isImportNonDeductionTaxAmount = KingdeeInvoiceCloudConfig.isNonOffsetImportTaxAmout(costCompanyId);
                log.info("costCompanyId:" + costCompanyId+"   是否导入不可抵扣发票的税额 isImportNonDeductionTaxAmount: " + isImportNonDeductionTaxAmount);
                boolean isOne2One = false;
                // With one invoice and one expense row the invoice's own rate is always kept.
                if (invoiceEntryIds.size() == 1 && selectedItemIds.size() == 1) {
                    //一对一， 则取发票税额
                    isOne2One = true;
                }
                if (!isImportNonDeductionTaxAmount && !isOne2One) {
                    //合并的前提是，要不全部可抵扣，或者全部不可抵扣
                    boolean isAllOffset = bill.getDynamicObjectCollection("invoiceitementry").stream().allMatch(
                            v -> v.getBoolean("invoiceitemoffset") && invoiceEntryIds.contains(v.get(
                                    "invoiceheadentryid")));
                    log.info("costCompanyId:" + costCompanyId+"   isAllOffset:" + isAllOffset);
                    if (!isAllOffset) {
                        //多张发票合并的
                        //不可抵扣发票的税率设置为 0
                        tax = "0";
                    }
                }
                // The sets come from a map built just for this call, so removing 0 in place does
                // not touch any shared data; only selected invoices are kept, but each keeps all
                // its linked expense rows, including ones outside selectedItemIds.
                Map<Long, Set<Long>> allInvoiceItemMap = nonAutoMapItemMapingInfo(bill);
                Map<Long, Set<Long>> invoiceItemMap = Maps.newHashMapWithExpectedSize(allInvoiceItemMap.size());
                for (Map.Entry<Long, Set<Long>> entry : allInvoiceItemMap.entrySet()) {
                    Set<Long> value = entry.getValue();
                    //移除id等于0的分录
                    value.remove(0L);
                    Long key = entry.getKey();
                    if (invoiceEntryIds.contains(key)) {
                        invoiceItemMap.put(key, value);
                    }
                }
                //报销单id及其税额
                Map<Long, BigDecimal> itemIdAndTaxAmount = Maps.newHashMap();
                // Shares accumulate in itemIdAndTaxAmount, so an expense row linked to two
                // selected invoices receives the sum of both shares.
                for (Map.Entry<Long, Set<Long>> entry : invoiceItemMap.entrySet()) {
                    computeTaxAmountShare(bill, itemIdAndTaxAmount, entry.getKey(), entry.getValue(), selectedInvoiceTotalAmount, type, costCompanyId);
                }
                log.info("关联税率 tax:" + tax);
                //设置税额
                if (type == BillEntityType.TripReimburse) {
                    DynamicObjectCollection tripColl = bill.getDynamicObjectCollection("tripentry");
                    // Writes to item rows go through the trip entry's current row, so each trip
                    // row is made current before setTax and the user's original current row is
                    // restored afterwards.
                    int currParentIndex = model.getEntryCurrentRowIndex("tripentry");
                    for(int parentIndex = 0; parentIndex< tripColl.size(); parentIndex++) {
                        model.setEntryCurrentRowIndex("tripentry",parentIndex);
                        DynamicObject tripItem = tripColl.get(parentIndex);
                        // tax is the rate text kept from "alltaxrate" or "0"; new BigDecimal turns
                        // it into the value written to "taxrate".
                        setTax(tripItem,type,model,new BigDecimal(tax),itemIdAndTaxAmount, parentIndex);
                    }
                    model.setEntryCurrentRowIndex("tripentry",currParentIndex);
                } else {
                    setTax(bill,type,model,new BigDecimal(tax),itemIdAndTaxAmount,0);
                }

            }
        }
        return "";
    }

    /**
     *
     * @param bill
     * @param type
     * @param model
     * @param tax
     * @param itemIdAndTaxAmount
     * @param parentIndex 当前分录索引
     */
    private static void setTax(DynamicObject bill, BillEntityType type, IDataModel model,BigDecimal tax, Map<Long, BigDecimal> itemIdAndTaxAmount, int parentIndex) {
        DynamicObjectCollection items = bill.getDynamicObjectCollection(type.getItemKey());
        // Only rows that received a share and have a non-zero amount are written; all other rows
        // keep their rate and tax. For non-trip bills parentIndex is 0.
        for (int itemIndex = 0; itemIndex < items.size(); itemIndex++) {
            DynamicObject item = items.get(itemIndex);
            Long id = (Long) item.getPkValue();
            BigDecimal taxAmount = itemIdAndTaxAmount.get(id);
            BigDecimal amount = item.getBigDecimal(type.getAmountKey());
            log.info(id + "  金额amount:" + amount + "  税额taxAmount:" + taxAmount);
            if (taxAmount != null && BigDecimal.ZERO.compareTo(amount) != 0) {
                model.setValue("taxrate",tax,itemIndex,parentIndex);
                model.setValue("taxamount", taxAmount,itemIndex ,parentIndex);
                log.info("parentIndex: " + parentIndex + ", itemIndex : " + itemIndex + ", taxrate" + tax + ", taxamount" + taxAmount);
            }
        }
    }

    private static void computeTaxAmountShare(DynamicObject bill, Map<Long, BigDecimal> itemIdAndTaxAmount,
                                              Long invoiceId, Set<Long> itemIdSets, BigDecimal selectedInvoiceTotalAmount, BillEntityType type, long costCompanyId) {
        //获取发票税额
        Set<Long> ids = Sets.newHashSet(invoiceId);
        Set<String> keys = Sets.newHashSet("taxamount_invoice");

        String shareType = ErStdConfig.taxShareType();
        log.info("分摊类型shareType: " + shareType);

        // Share type "2" also rescales the invoice tax to the linked expense total; types "2" and
        // "3" both allow re-sharing over rows that already carry tax.
        boolean shouldComputeShareTax = StringUtils.equals(shareType, "2");
        boolean shouldClearOldTaxData = StringUtils.equals(shareType, "3")
                || StringUtils.equals(shareType, "2");
        Map<String, BigDecimal> invoiceInfo = getInvoiceValue(bill, ids, keys);
        BigDecimal invoiceTaxAmout = invoiceInfo.get("taxamount_invoice");

        boolean isImportNonDeductionTaxAmout =
                KingdeeInvoiceCloudConfig.isNonOffsetImportTaxAmout(costCompanyId);
        // When non-offsettable tax may not be imported, the invoice tax is replaced by the sum of
        // only the offsettable item rows of this invoice.
        if (!isImportNonDeductionTaxAmout) {
            invoiceTaxAmout =
                    bill.getDynamicObjectCollection("invoiceitementry").stream()
                            .filter(v -> v.getBoolean("invoiceitemoffset") && Objects.equal(invoiceId,
                                    v.get("invoiceheadentryid")))
                            .map(v -> v.getBigDecimal("invoiceitemtaxamout"))
                            .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        }

        //获取所有费用明细分录
        Map<Long, DynamicObject> allItemAmountMap = getAllItem(bill, type, itemIdSets);
        //费用明细行税额是否全部为0
        boolean write = allItemAmountMap.values().stream()
                .allMatch(item -> BigDecimal.ZERO.compareTo(item.getBigDecimal("taxamount")) == 0);
        // Without type "2" or "3", the share runs only when there are linked rows and every one of
        // them still has zero tax.
        if (!shouldClearOldTaxData && (allItemAmountMap.isEmpty() || !write)) {
            //不清空，就不让重新分摊
            return;
        }
        BigDecimal amountTotal = allItemAmountMap.values().stream()
                .map(item -> item.getBigDecimal(type.getAmountKey()))
                .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        // A zero expense total cannot be divided by, so nothing is shared.
        if (amountTotal == null || amountTotal.compareTo(BigDecimal.ZERO) == 0) {
            //费用明细行未填写金额，不能进行分摊的税额
            return;
        }

        // Example: invoice tax 13, linked expense total 100 and selected invoice total 113 give 13
        // × 100 / 113 = 11.50442478 at 8 decimals. A zero selected invoice total makes this divide
        // throw ArithmeticException.
        if (shouldComputeShareTax) {
            invoiceTaxAmout =
                    invoiceTaxAmout.multiply(amountTotal).divide(selectedInvoiceTotalAmount, 8, BigDecimal.ROUND_HALF_UP);
        }
        // size counts down so the last row visited can take the remainder; which row comes last
        // depends on HashMap iteration order.
        int size = allItemAmountMap.size();
        BigDecimal amountTemp = BigDecimal.ZERO;
        Map<Long, BigDecimal> allItemTaxAmountMap = Maps.newHashMapWithExpectedSize(size);
        for (Map.Entry<Long, DynamicObject> entry : allItemAmountMap.entrySet()) {
            DynamicObject item = entry.getValue();
            BigDecimal oldTaxAmount = item.getBigDecimal("taxamount");
            BigDecimal amount = item.getBigDecimal(type.getAmountKey());
            log.info(entry.getKey() + "报销金额amount:" + amount + " 分摊前税额oldTaxAmount:" + oldTaxAmount);
            if (!shouldClearOldTaxData && (oldTaxAmount == null
                    || BigDecimal.ZERO.compareTo(oldTaxAmount) != 0)) {
                //不清空，不让重新分摊
                log.info(entry.getKey() + "关联后的单据税额不为空不分摊,且分摊方式不为2或3   不分摊");
                return;
            }
            //获取金额的精度
            DynamicObject currency = item.getDynamicObject("entrycurrency");
            // Precision falls back to 4 when the row has no currency.
            int amtprecision = 4;
            if (currency != null) {
                amtprecision = currency.getInt("amtprecision");
            }
            // Example: invoice tax 10.00 over rows of 100 and 200 (total 300) at precision 2: the
            // first row visited gets 10 × 100 / 300 = 3.33.
            BigDecimal taxAmount = invoiceTaxAmout.multiply(amount).divide(amountTotal, amtprecision,
                    BigDecimal.ROUND_HALF_UP);
            log.info(entry.getKey() + "报销金额amount:" + amount + " 分摊后税额taxAmount:" + taxAmount);
            // A share larger than the row's own amount stops the whole invoice, not only this row.
            if (taxAmount.compareTo(amount) > 0) {
                log.info(entry.getKey() + "amount:" + amount + "< taxAmount:" + taxAmount + "不分摊");
                return;
            }
            if (size == 1) {
                //最后一笔用减法
                taxAmount = invoiceTaxAmout.subtract(amountTemp);
                allItemTaxAmountMap.put(entry.getKey(), taxAmount);
                log.info("一行明细 allItemTaxAmountMap key:" + entry.getKey() + " value:" + taxAmount);
            } else {
                amountTemp = amountTemp.add(taxAmount);
                allItemTaxAmountMap.put(entry.getKey(), taxAmount);
                size--;
                log.info("多行明细 allItemTaxAmountMap key:" + entry.getKey() + " value:" + taxAmount);
            }
        }
        log.info("allItemTaxAmountMap:" + allItemTaxAmountMap);
        // Adds each share to whatever earlier invoices already gave that row.
        allItemTaxAmountMap.forEach((key, value) -> {
            BigDecimal taxAmount = itemIdAndTaxAmount.get(key);
            if (taxAmount == null) {
                taxAmount = BigDecimal.ZERO;
            }
            taxAmount = taxAmount.add(value);
            itemIdAndTaxAmount.put(key, taxAmount);
            log.info("itemIdAndTaxAmount key:" + key + " taxAmount:" + taxAmount);
        });
    }

    private static Map<Long, DynamicObject> getAllItem(DynamicObject bill, BillEntityType type, Set<Long> itemIdSet) {
        // Collects expense rows by primary key, filtered to itemIdSet; for trips it covers every
        // trip row. A key of 0 is removed so unsaved or cleared ids never take part in a share.
        Map<Long, DynamicObject> allItem = Maps.newHashMap();
        if (type == BillEntityType.TripReimburse) {
            DynamicObjectCollection tripColl = bill.getDynamicObjectCollection("tripentry");
            for (DynamicObject tripItem : tripColl) {
                DynamicObjectCollection items = tripItem.getDynamicObjectCollection(type.getItemKey());
                if (!items.isEmpty()) {
                    allItem.putAll(
                            items.stream().filter(item -> itemIdSet.contains(item.getPkValue())).collect(Collectors.toMap(item -> (Long) item.getPkValue(), item -> item)));
                }
            }
        } else {
            allItem = bill.getDynamicObjectCollection(type.getItemKey()).stream().filter(item -> itemIdSet.contains(item.getPkValue()))
                    .collect(Collectors.toMap(item -> (Long) item.getPkValue(), item -> item));
        }
        allItem.remove(0L);
        return allItem;
    }

    /**
     * 根据发票行id获取费用明细行id
     *
     * @param dataEntity
     * @param invoiceEntryId
     * @return
     */
    public static Set<Long> getExpenseEntryByInvoiceEntryId(DynamicObject dataEntity, Long invoiceEntryId) {
        // Unions the expense ids linked to one invoice header by auto and by manual links, then
        // drops 0, which marks a cleared or unset link; an empty set means the invoice has no live
        // link.
        Map<Long, Set<Long>> invoiceItemMap = getInvoiceItemColl(dataEntity,
                "invoiceitementry", "invoiceheadentryid",
                "itementryid");
        Map<Long, Set<Long>> invoiceAndItemMap = getInvoiceItemColl(dataEntity,
                "invoiceandexpense", "invoiceentryid",
                "expenseentryid");
        Set<Long> invoiceEntryIds = Sets.newHashSet();
        if (invoiceItemMap.get(invoiceEntryId) != null) {
            invoiceEntryIds.addAll(invoiceItemMap.get(invoiceEntryId));
        }
        if (invoiceAndItemMap.get(invoiceEntryId) != null) {
            invoiceEntryIds.addAll(invoiceAndItemMap.get(invoiceEntryId));
        }
        // 过滤掉费用明细分录id为0的数据
        return invoiceEntryIds.stream().filter(item -> !Objects.equal(item, 0L)).collect(Collectors.toSet());
    }

    /**
     * 描述 清理尾差
     *
     * @param bill 单据
     * @param difference
     * @param itemIds
     * @param type
     */
    private static void clearDiffernce(DynamicObject bill, BigDecimal difference, Set<Long> itemIds,
                                       BillEntityType type) {
        // 此处用一个map来获取key的值，差旅的key是在循环中赋值的，所以用map来存放key
        Map<String, String> keyMap = Maps.newHashMap();
        // Chooses the field names for the bill type and passes the tax excess to clearDifference.
        // Trip bills run it per trip row with the leftover carried on; checking pay bills get no
        // approve-amount key, which sends refreshTaxAmount down its simpler branch.
        DynamicObject costcompany = bill.getDynamicObject("costcompany");
        DynamicObject company = bill.getDynamicObject("company");
        //差旅需要循环多层分录
        if (type == BillEntityType.TripReimburse) {
            DynamicObjectCollection tripColl = bill.getDynamicObjectCollection("tripentry");
            DynamicObject currency = bill.getDynamicObject("currency");
            for (DynamicObject tripEntry : tripColl) {
                // Checked before each trip row, so rows after the one that absorbed the rest are
                // neither changed nor re-totalled.
                if (difference.compareTo(BigDecimal.ZERO) == 0) {
                    return;
                }
                DynamicObjectCollection detailEntry = tripEntry.getDynamicObjectCollection("entryentity");
                keyMap.put(ITEM_TAX_AMOUNT, "taxamount");
                keyMap.put(ITEM_NOT_TAX_AMOUNT, "notaxamount");
                keyMap.put(ITEM_APPROVE_AMOUNT, "orientryappamount");
                // The leftover from this trip row's items becomes the difference for the next trip
                // row.
                difference = clearDifference(detailEntry, keyMap, difference, itemIds, currency,
                        "detailquotetype", costcompany, company);
                // 刷新行程
                if (StringUtils.equals("0", bill.getString("billkind"))) {
                    refreshTrip(tripEntry);
                }
            }
            return;
        } else if (type == BillEntityType.CheckingPayBill) {
            // 对账单
            keyMap.put(ITEM_TAX_AMOUNT, "taxamount");
            keyMap.put(ITEM_NOT_TAX_AMOUNT, "notaxoriamount");
        } else {
            // 日常或对公报销
            keyMap.put(ITEM_TAX_AMOUNT, "taxamount");
            keyMap.put(ITEM_NOT_TAX_AMOUNT, "orientryamount");
            keyMap.put(ITEM_APPROVE_AMOUNT, "expeapproveamount");
        }
        // Non-trip bills have a single item entry, so one call handles the whole difference and
        // the leftover is not used.
        DynamicObjectCollection detailEntry = bill.getDynamicObjectCollection(type.getItemKey());
        DynamicObject currency = bill.getDynamicObject("currency");
        clearDifference(detailEntry, keyMap, difference, itemIds, currency,
                "expquotetype", costcompany, company);
    }

    /**
     * 描述 清理尾差
     *
     * @param entry
     * @param keyMap
     * @param difference
     * @param itemIds
     * @param currency
     * @param quoteTypeFieldName 汇率类型字段
     * @return 未清理完的差值
     */
    private static BigDecimal clearDifference(DynamicObjectCollection entry, Map<String, String> keyMap,
                                              BigDecimal difference, Set<Long> itemIds, DynamicObject currency, String quoteTypeFieldName, DynamicObject costcompany, DynamicObject company) {
        // Takes the difference off the tax of selected rows in entry order, returning what is
        // left. Reading the tolerance fails or exceeding it returns ZERO with nothing changed, and
        // ZERO also ends the trip loop in clearDiffernce.
        BigDecimal stdDifference = BigDecimal.ZERO;
        String key = keyMap.get(ITEM_TAX_AMOUNT);
        try {
            stdDifference = ErStdConfig.taxDifferenceClear();
        } catch (Exception e) {
            log.error("获取税额差值失败", e);
            return BigDecimal.ZERO;
        }
        log.info("单据id: 尾差：%s , ");
        // Example: tolerance 0.10 with a difference of 0.20 leaves every row untouched.
        if (difference.compareTo(stdDifference) > 0) {
            //差值大于配置中的差值
            return BigDecimal.ZERO;
        }
        for (int index = 0; index < entry.size(); index++) {
            DynamicObject item = entry.get(index);
            if (difference.compareTo(BigDecimal.ZERO) == 0) {
                break;
            }
            if (itemIds.contains(item.getPkValue())) {
                //仅选中的明细，才可以进行清理尾差
                BigDecimal taxAmount = item.getBigDecimal(key);
                // Example: difference 0.05 over selected rows with tax 0.03 and 1.00: the first
                // drops to 0 with 0.02 left, the second becomes 0.98, and the loop then stops at
                // zero.
                if (taxAmount.compareTo(difference) >= 0) {
                    item.set(key, taxAmount.subtract(difference));
                    difference = BigDecimal.ZERO;
                } else {
                    difference = difference.subtract(taxAmount);
                    item.set(key, BigDecimal.ZERO);
                }
                // Every touched row is re-derived so its net amount, deductible tax and prices
                // match the new tax.
                refreshTaxAmount(item, keyMap, currency, quoteTypeFieldName, costcompany, company);
            }
        }
        return difference;
    }

    /**
     * 描述 根据税额，重新刷新不含税金额、核定金额以及本位币金额
     *
     * @param item
     * @param keyMap
     * @param currency
     * @param quoteType 汇率类型
     */
    private static void refreshTaxAmount(DynamicObject item, Map<String, String> keyMap, DynamicObject currency,
                                         String quoteType, DynamicObject costcompany, DynamicObject company) {
        // Without an approve-amount key (checking pay bill) the net amount is simply
        // "actentryamount" minus tax, e.g. 106 − 6 = 100, and nothing else is recomputed.
        if (keyMap.get(ITEM_APPROVE_AMOUNT) == null) {
            //对账单根据税额和actentryamount计算
            BigDecimal taxAmount = item.getBigDecimal("taxamount");
            BigDecimal actentryamount = item.getBigDecimal("actentryamount");
            //不含税金额 = 含增值税金额 - 增值税额
            BigDecimal orientryamount = actentryamount.subtract(taxAmount);
            item.set(keyMap.get(ITEM_NOT_TAX_AMOUNT), orientryamount);
            return;
        }
        //获取精度
        int precision = currency.getInt("amtprecision");
        BigDecimal offsetAmount = item.getBigDecimal("deductibletax");
        BigDecimal taxAmount = item.getBigDecimal("taxamount");
        BigDecimal expenseAmountAppOri = item.getBigDecimal(keyMap.get(ITEM_APPROVE_AMOUNT));
        BigDecimal approveTax = item.getBigDecimal("approvetax");
        boolean offset = item.getBoolean("offset");
        //不含税金额 = 含增值税金额 - 增值税额
        BigDecimal orientryamount = expenseAmountAppOri.subtract(taxAmount);
        // For offsettable rows the deductible tax follows the new tax, and that updated value is
        // also what formula "1" uses below.
        if (offset) {
            //可抵扣时，同步将行上抵扣金额设置为税额
            offsetAmount = taxAmount;
            item.set("deductibletax", taxAmount);
        }
        //更新利润中心本位币
        AmountChangeUtil.updateInOutAmount(item, costcompany, company, "");
        //调整报销金额
        BigDecimal price;
        String approveTaxFormulaType = ErStdConfig.getApproveTaxFormulaType();
        //核定金额=核定含税金额 - 含税金额对应的核定税   【核定金额=核定含税金额 - 发票可抵扣金额】
        if (StringUtils.equals(approveTaxFormulaType, "1")) {
            // Formula "1" subtracts the deductible tax; any other setting subtracts "approvetax".
            // Example: approved 106 with deductible 5.98 gives a price of 100.02.
            price = expenseAmountAppOri.subtract(offsetAmount);
        } else {
            price = expenseAmountAppOri.subtract(approveTax);
        }
        //获取汇率
        BigDecimal changeRate = item.getBigDecimal("exchangerate");
        // A row with no quote type value is converted with quote type "0".
        String detailQuoteType = ObjectUtils.defaultIfNull(item.getString(quoteType), "0");
        //获取本币金额
        BigDecimal curprice = AmountUtils.getCurrencyAmount(price, changeRate, precision, detailQuoteType);
        item.set("curprice", curprice);
        //不含税金额 = 含增值税金额 - 增值税额
        item.set(keyMap.get(ITEM_NOT_TAX_AMOUNT), orientryamount);
        item.set("price", price);

    }

    /**
     * 刷新行程
     *
     * @param tripEntry
     */
    private static void refreshTrip(DynamicObject tripEntry) {
        // Re-sums the trip row's tax-excluded, tax and price totals over every one of its item
        // rows (a null id set means no filter), so totals match after tax was moved between items.
        List<DynamicObject> itemColl = tripEntry
                .getDynamicObjectCollection(BillEntityType.TripReimburse.getItemKey()).stream()
                .collect(Collectors.toList());
        Map<String, String> keyMap = Maps.newHashMapWithExpectedSize(3);
        keyMap.put("notaxamounttotalori", "notaxamount");
        keyMap.put("taxamounttotalori", "taxamount");
        keyMap.put("pricetotal", "price");
        BigDecimal value;
        for (Map.Entry<String, String> entry : keyMap.entrySet()) {
            value = getAddBigDecimalValue(itemColl, null, entry.getValue());
            tripEntry.set(entry.getKey(), value);
        }
    }

    /**
     *
     * @param dataEntity
     * @param keys 发票信息的字段标识
     * @param itemIds 费用明细的id，只要发票关联了费用明细的id就会被取出
     * @return Map<key, Map<invocieId, value>
     */
    public static Map<String, Map<Long,Object>> getInvoiceInfoOfItems(DynamicObject dataEntity, Set<String> keys, Set<Long> itemIds){
        // First finds the invoice header ids linked to itemIds, then reads the requested fields of
        // those headers.
        Set<Long> invoiceIds = getInvoiceIdsOfItems(dataEntity, itemIds);
        return getInvoiceInfo(dataEntity, keys, invoiceIds);
    }

    /**
     *
     * @param dataEntity
     * @param itemIds 费用明细分录id
     * @return invoiceIds 费用明细分录关联的发票id
     */
    public static Set<Long> getInvoiceIdsOfItems(DynamicObject dataEntity,Set< Long> itemIds){
        // Null itemIds gives an empty set; otherwise each id contributes its auto and manual
        // invoice header ids, and duplicates collapse.
        Set<Long> invoiceIds = Sets.newHashSet();
        if(itemIds == null) {
            return invoiceIds;
        }
        //获取费用明细行ID对应的发票行id
        Map<Long, Set<Long>> invoiceIdsOfInvoiceItemEntry = getInvoiceItemColl(dataEntity,
                "invoiceitementry", "itementryid",
                "invoiceheadentryid");
        Map<Long, Set<Long>> invoiceIdsOfExpenseAndInvoiceEntry = getInvoiceItemColl(dataEntity,
                "invoiceandexpense", "expenseentryid",
                "invoiceentryid");
        for (Long itemId: itemIds) {
            if(invoiceIdsOfInvoiceItemEntry.get(itemId) != null) {
                invoiceIds.addAll(invoiceIdsOfInvoiceItemEntry.get(itemId));
            }
            if(invoiceIdsOfExpenseAndInvoiceEntry.get(itemId) != null) {
                invoiceIds.addAll(invoiceIdsOfExpenseAndInvoiceEntry.get(itemId));
            }

        }
        return invoiceIds;
    }
    /**
     *
     * @param dataEntity
     * @param keys 发票信息的字段标识
     * @param invoiceIds 发票id
     * @return Map<key, Map<invocieId, value>
     */
    public static Map<String, Map<Long,Object>> getInvoiceInfo(DynamicObject dataEntity, Set<String> keys, Set<Long> invoiceIds) {
        // Builds field key to (invoice id to raw value); a key is present only when at least one
        // invoice row matches, and a null field value is stored as null.
        Map<String, Map<Long,Object>> invocieInfoMap = Maps.newHashMapWithExpectedSize(keys.size());
        DynamicObjectCollection invoiceColl = dataEntity.getDynamicObjectCollection("invoiceentry");
        for (DynamicObject invoice : invoiceColl) {
            Long invoiceId = ErCommonUtils.getPk(invoice);
            if(invoiceIds.contains(invoiceId)) {
                for (String key : keys) {
                    Map<Long,Object> valueMap = invocieInfoMap.get(key);
                    if(valueMap == null) {
                        valueMap = Maps.newHashMapWithExpectedSize(invoiceIds.size());
                        invocieInfoMap.put(key,valueMap);
                    }
                    Object value = invoice.get(key);
                    valueMap.put(invoiceId, value);
                }

            }
        }
        return invocieInfoMap;
    }

    public static List<String> checkBuyerNameAndTaxNo(DynamicObject bill, Long orgId, boolean isTipsBeforeSubmit) {
        List<String> resultList = Lists.newArrayList();
        // Without an invoice cloud configuration for orgId nothing is checked and the list stays
        // empty.
        InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(orgId);
        if (config == null) {
            //没有发票云配置就不校验
            return resultList;
        }
        DynamicObjectCollection invoiceEntry = bill.getDynamicObjectCollection("invoiceentry");
        String nameTips = ResManager.loadKDString("发票：%1$s抬头与企业名称不一致%2$s", "InvoiceUtils_13", "fi-er-business");
        String taxTips = ResManager.loadKDString("发票：%1$s税号与企业税号不一致%2$s", "InvoiceUtils_14", "fi-er-business");
        String personTips = ResManager.loadKDString("个人发票：%1$s抬头与企业名称不一致%2$s", "InvoiceUtils_15", "fi-er-business");
        String allTips = ResManager.loadKDString("发票：%1$s的抬头税号与企业的名称税号不一致%2$s", "InvoiceUtils_16", "fi-er-business");
        //发票验真不通过提示内容
        String checkNotPassTips = ResManager.loadKDString("发票：%1$s查验不通过%2$s", "InvoiceUtils_17", "fi-er-business");
        // The "not allowed to submit" suffix is dropped when this runs as an early hint before
        // submit.
        String submitTips = ResManager.loadKDString("，不允许提交。", "InvoiceUtils_10", "fi-er-business");
        if (isTipsBeforeSubmit) {
            submitTips = "";
        }

        //是否查验税号提示，开启提示前提示的是不勾选免提示，反之同理
        boolean isShowTaxNo = isTipsBeforeSubmit ? config.getTaxNumNotMatchCi() : !config.getTaxNumNotMatchCi();
        //是否查验抬头提示
        boolean isShowName = isTipsBeforeSubmit ? config.getNameNotMatchCi() : !config.getNameNotMatchCi();
        //是否查验个人发票抬头的提示
        boolean isShowPerson = isTipsBeforeSubmit ? config.getBuyerNameLessEqual5Ci() : !config.getBuyerNameLessEqual5Ci();
        //是否查验发票验真不通过提示，不勾选表示免提示
        Boolean checkNotPassCi = !config.getCheckNotPassCi();
        Set<String> invoiceCodePersonList = Sets.newHashSetWithExpectedSize(invoiceEntry.size());
        Set<String> invoiceCodeNameList = Sets.newHashSetWithExpectedSize(invoiceEntry.size());
        Set<String> invoiceCodeTaxList = Sets.newHashSetWithExpectedSize(invoiceEntry.size());
        Set<String> invoiceCodeNameTaxList = Sets.newHashSetWithExpectedSize(invoiceEntry.size());
        Set<String> checkNotPassList = Sets.newHashSetWithExpectedSize(invoiceEntry.size());
        DynamicObjectType invoiceEntryType = invoiceEntry.getDynamicObjectType();
        // The verification-status field is probed on the entry type, so bills without
        // "ie_validatest" skip that check instead of failing.
        boolean hasValidatestProp = invoiceEntryType.getProperty("ie_validatest") != null;
        for (DynamicObject invoice : invoiceEntry) {
            boolean buyerNameFlag = false;
            boolean buyerTaxFlag = false;
            String invoiceType = invoice.getString("invoicetype");
            if (!VATINVOICE.contains(invoiceType)) {
                //只校验增值税发票
                continue;
            }
            //是否从个人发票中选择
            String personalInvoice = invoice.getString("personalinvoice");
            String invoiceCode = invoice.getString("invoiceno");
            // A personal invoice ("1") is only checked for the personal-title message; its name
            // and tax-number results are not looked at.
            if (StringUtils.equals(personalInvoice, "1")) {
                if (isShowPerson) {
                    invoiceCodePersonList.add(invoiceCode);
                }
            } else {
                //获取发票抬头验证结果
                String passBuyerName = invoice.getString("passverifybuyername");
                //获取发票税号验证结果
                String passBuyerTaxNo = invoice.getString("passverifybuyertaxno");
                if (StringUtils.equals(passBuyerName, "0") && isShowName) {
                    buyerNameFlag = true;
                }
                if (StringUtils.equals(passBuyerTaxNo, "0") && isShowTaxNo) {
                    buyerTaxFlag = true;
                }
                // A failure on both name and tax number goes only into the combined bucket, so one
                // invoice never appears in two of these three messages.
                if (buyerTaxFlag && buyerNameFlag) {
                    invoiceCodeNameTaxList.add(invoiceCode);
                } else if (buyerTaxFlag) {
                    invoiceCodeTaxList.add(invoiceCode);
                } else if (buyerNameFlag) {
                    invoiceCodeNameList.add(invoiceCode);
                }
            }
            if (hasValidatestProp && checkNotPassCi) {
                //查验不通过，开启提示才判断
                if (StringUtils.equals(invoice.getString("ie_validatest"), InvoiceVO.CheckStatus.NOT_OK.getValue())){
                    //查验不通过
                    checkNotPassList.add(invoiceCode);
                }
            }
        }
        // Up to five messages in fixed order: both, name, tax number, personal, verification
        // failed. Invoice numbers are deduplicated in HashSets, so the order of numbers inside one
        // message is not fixed.
        if (!invoiceCodeNameTaxList.isEmpty()) {
            //拼接发票号码
            resultList.add(String.format(allTips, String.join("，", invoiceCodeNameTaxList), submitTips));
        }
        if (!invoiceCodeNameList.isEmpty()) {
            resultList.add(String.format(nameTips, String.join("，", invoiceCodeNameList), submitTips));
        }
        if (!invoiceCodeTaxList.isEmpty()) {
            resultList.add(String.format(taxTips, String.join("，", invoiceCodeTaxList), submitTips));
        }
        if (!invoiceCodePersonList.isEmpty()) {
            resultList.add(String.format(personTips, String.join("，", invoiceCodePersonList), submitTips));
        }
        if (!checkNotPassList.isEmpty()) {
            resultList.add(String.format(checkNotPassTips, String.join("，", checkNotPassList), submitTips));
        }
        return resultList;
    }

    /**
     * 输出删除分录的堆栈日志
     * @param model
     * @param entryName 分录标识
     * @param indexs  待删除的分录行index
     */
    public static void outLog(IDataModel model, String entryName, int [] indexs) {
        // Bills with status "A" or "D" are not logged. For other states a new Exception is created
        // only to log the current call stack of the deletion, followed by the entry key and the
        // indexes as JSON.
        String billStatus = (String)model.getValue("billstatus");
        if(StringUtils.equals(billStatus,"A") || StringUtils.equals(billStatus,"D")) {
            //暂存等状态，不输出日志
            return;
        }
        //非暂存状态输出删除分录的堆栈日志
        log.info(ExceptionUtils.getExceptionStackTraceMessage(new Exception("非暂存状态输出删除分录的堆栈日志")));
        log.info(ExceptionUtils.getExceptionStackTraceMessage(new Exception("非暂存状态输出删除分录的堆栈日志")));
        log.info("分录标识：" + entryName + "，待删除的分录index："+ SerializationUtils.toJsonString(indexs));
    }
    /**
     * 输出删除分录的堆栈日志
     * @param e  BeforeDeleteRowEventArgs
     * @param model
     */
    public static void outLogInfo(BeforeDeleteRowEventArgs e, IDataModel model) {
        // Same status filter and stack logging; because the rows still exist before deletion,
        // their primary keys are also looked up from the indexes and logged. An empty index array
        // stops after the stack trace.
        String billStatus = (String)model.getValue("billstatus");
        if(StringUtils.equals(billStatus,"A") || StringUtils.equals(billStatus,"D")) {
            //暂存等状态，不输出日志
            return;
        }
        //非暂存状态输出删除分录的堆栈日志
        log.info(ExceptionUtils.getExceptionStackTraceMessage(new Exception("非暂存状态输出删除分录的堆栈日志")));
        log.info(ExceptionUtils.getExceptionStackTraceMessage(new Exception("非暂存状态输出删除分录的堆栈日志")));
        int [] selectedRowIndex = e.getRowIndexs();
        String entityName = e.getEntryProp().getName();
        if( selectedRowIndex.length <=0) {
            return;
        }

        List<Long> pkList = Lists.newArrayListWithExpectedSize(selectedRowIndex.length);
        DynamicObjectCollection entityNameColl = (DynamicObjectCollection)model.getValue(entityName);
        for(int i = 0; i < selectedRowIndex.length; i++) {
            pkList.add(ErCommonUtils.getPk(entityNameColl.get(selectedRowIndex[i])));
        }
        log.info("分录标识：" + entityName + "，待删除的分录行id：" + pkList + "，" + "待删除的分录index：" + SerializationUtils.toJsonString(selectedRowIndex));
    }

    /**
     * 输出删除分录的堆栈日志
     * @param e AfterDeleteRowEventArgs
     * @param model
     */
    public static void outLogInfo(AfterDeleteRowEventArgs e, IDataModel model) {
        // After deletion the rows are gone, so only the entry key and the deleted indexes are
        // logged.
        String billStatus = (String)model.getValue("billstatus");
        if(StringUtils.equals(billStatus,"A") || StringUtils.equals(billStatus,"D")) {
            //暂存等状态，不输出日志
            return;
        }
        //非暂存状态输出删除分录的堆栈日志
        log.info(ExceptionUtils.getExceptionStackTraceMessage(new Exception("非暂存状态输出删除分录的堆栈日志")));
        log.info(ExceptionUtils.getExceptionStackTraceMessage(new Exception("非暂存状态输出删除分录的堆栈日志")));
        int [] selectedRowIndex = e.getRowIndexs();
        String entityName = e.getEntryProp().getName();
        if( selectedRowIndex.length <=0) {
            return;
        }
        log.info("分录标识：" + entityName + "，已删除的分录index：" + SerializationUtils.toJsonString(selectedRowIndex));
    }

    /**
     *  输出保存的数据，供核对
     * @param dataEntity
     */
    public static void outLogInfo(DynamicObject dataEntity) {
        // Daily and public reimbursement bills log their expense, invoice and account entries;
        // trip bills log trip rows, then each trip row's item entry by index in a separate log
        // line, then invoice and account entries; any other bill type logs the whole entity.
        String entityId = dataEntity.getDataEntityType().getName();
        StringBuilder sb = new StringBuilder();
        if(ErEntityTypeUtils.isDailyReimburseBill(entityId) || ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
            DynamicObjectCollection expenseentryentity = dataEntity.getDynamicObjectCollection("expenseentryentity");
            sb.append("单据调用保存前的数据，明细分录：");
            sb.append(SerializationUtils.toJsonString(expenseentryentity));
            DynamicObjectCollection invoiceentry = dataEntity.getDynamicObjectCollection("invoiceentry");
            sb.append("，发票分录：");
            sb.append(SerializationUtils.toJsonString(invoiceentry));
            DynamicObjectCollection accountentry = dataEntity.getDynamicObjectCollection("accountentry");
            sb.append("，收款分录：");
            sb.append(SerializationUtils.toJsonString(accountentry));
        } else if(ErEntityTypeUtils.isTripReimburseBill(entityId)) {
            DynamicObjectCollection tripentry = dataEntity.getDynamicObjectCollection("tripentry");
            sb.append("单据调用保存前的数据，行程分录：");
            sb.append(SerializationUtils.toJsonString(tripentry));
            StringBuilder sbEntity = new StringBuilder();
            sbEntity.append("单据调用保存前的数据，行程明细分录：");
            for(int i=0; i<tripentry.size(); i++) {
                sbEntity.append("index：");
                sbEntity.append(i);
                sbEntity.append("，");
                sbEntity.append(SerializationUtils.toJsonString(tripentry.get(i).getDynamicObjectCollection("entryentity")));
            }
            log.info(sbEntity.toString());
            DynamicObjectCollection invoiceentry = dataEntity.getDynamicObjectCollection("invoiceentry");
            sb.append("单据调用保存前的数据，发票分录：");
            sb.append(SerializationUtils.toJsonString(invoiceentry));
            DynamicObjectCollection accountentry = dataEntity.getDynamicObjectCollection("accountentry");
            sb.append("单据调用保存前的数据，收款分录：");
            sb.append(SerializationUtils.toJsonString(accountentry));
        } else {
            sb.append("单据调用保存前的数据：");
            sb.append(SerializationUtils.toJsonString(dataEntity));
        }
        log.info(sb.toString());
    }

    /**
     *  输出数据库中已存在的数据，供核对
     * @param pkSet
     */
    public static void outLogInfo(Set<Object> pkSet, MainEntityType billEntityType ) {
        // Queries the stored ids of the bill and its entries for the given primary keys so they
        // can be compared with the save log; bill types other than the three reimbursement kinds
        // log nothing.
        String entityId = billEntityType.getName();
        QFilter [] qFilters = new QFilter[]{new QFilter("id", "in", pkSet)};
        if(ErEntityTypeUtils.isDailyReimburseBill(entityId) || ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
            String selectClumn = "id,invoiceentry.id,expenseentryentity.id,accountentry.id";
            DynamicObjectCollection oldBillEntitys = QueryServiceHelper.query(entityId, selectClumn, qFilters);
            log.info("数据中存在的数据：" + SerializationUtils.toJsonString(oldBillEntitys));
        } else if(ErEntityTypeUtils.isTripReimburseBill(entityId)) {
            String selectClumn = "id,invoiceentry.id,tripentry.id,tripentry.entryentity.id,accountentry.id";
            DynamicObjectCollection oldBillEntitys = QueryServiceHelper.query(entityId, selectClumn, qFilters);
            log.info("数据中存在的数据：" + SerializationUtils.toJsonString(oldBillEntitys));
        }
    }

    /**
     * 费用承担公司变化时更新明细税额
     *
     * @param model
     */
    public static void costChageRefreshItemTaxAmount(IDataModel model, long costCompanyId) {
        // Chooses the bill type from the entity name; for other types no expense rows are
        // refreshed, but the invoice header refresh below still runs.
        String entityId = model.getDataEntity(true).getDynamicObjectType().getName();
        if (ErEntityTypeUtils.isDailyReimburseBill(entityId)) {
            costChageRefreshItemTaxAmount(model, costCompanyId, BillEntityType.DailyReimburse);
        } else if (ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
            costChageRefreshItemTaxAmount(model, costCompanyId, BillEntityType.PublicReimburse);
        } else if (ErEntityTypeUtils.isTripReimburseBill(entityId)) {
            costChageRefreshItemTaxAmount(model, costCompanyId, BillEntityType.TripReimburse);
        }
        //刷新发票信息的税率和税额
        costChangeRefreshInvoiceTaxAmount(model, costCompanyId);
    }

    //费用承担公司改变，刷新发票信息的税率和税额
    private static void costChangeRefreshInvoiceTaxAmount(IDataModel model, long costCompanyId) {
        // Only non-offsettable invoice headers are rewritten; offsettable ones keep their rate and
        // tax. Nothing happens when either the header or the item entry is empty.
        boolean isImportNonDeductionTaxAmount =
                KingdeeInvoiceCloudConfig.isNonOffsetImportTaxAmout(costCompanyId);
        DynamicObjectCollection invoiceEntries = model.getDataEntity(true).getDynamicObjectCollection("invoiceentry");
        DynamicObjectCollection invoiceItemEntries = model.getDataEntity(true).getDynamicObjectCollection("invoiceitementry");
        if(!invoiceEntries.isEmpty() && !invoiceItemEntries.isEmpty()) {
            int length = invoiceEntries.size();
            for (int index = 0; index < length; index++) {
                DynamicObject invoiceEntry = invoiceEntries.get(index);
                Long pkValue = (Long) invoiceEntry.getPkValue();
                // Only the first item row of each header decides offsettability and supplies rate
                // and tax, even when the header has several item rows.
                Optional<DynamicObject> first = invoiceItemEntries.stream()
                        .filter(item -> pkValue.compareTo(item.getLong("invoiceheadentryid")) == 0).findFirst();
                DynamicObject invoiceItemEntry = null;
                if (first.isPresent()) {
                    invoiceItemEntry = first.get();
                }
                if(invoiceItemEntry == null) {
                    log.info("fentryid :" + pkValue + " 不存在对应的发票明细");
                    continue;
                }

                boolean invoiceOffset = invoiceItemEntry.getBoolean("invoiceitemoffset");
                if (!invoiceOffset) {
                    //不可抵扣的发票,发票税率和发票税额设置为0
                    //若开发票云配置为可导入不可抵扣发票,那么发票税率和发票税额则取自发票明细
                    BigDecimal allTaxRate = BigDecimal.ZERO;
                    BigDecimal invoiceTaxAmount = BigDecimal.ZERO;
                    if (isImportNonDeductionTaxAmount) {
                        allTaxRate = invoiceItemEntry.getBigDecimal("invoiceitemtaxrate");
                        invoiceTaxAmount = invoiceItemEntry.getBigDecimal("invoiceitemtaxamout");
                    }
                    // index is the header's row position in "invoiceentry", which is the row
                    // model.setValue writes to. Example: an imported non-offsettable rate of 0.06
                    // is stored as 6; without import both fields become 0.
                    model.setValue("alltaxrate", allTaxRate.multiply(BigDecimal.valueOf(100L)), index);
                    model.setValue("taxamount_invoice", invoiceTaxAmount, index);
                }
            }
        }else{
            log.info("发票信息或发票明细分录为空!");
        }

    }

    /**
     * 根据发票行税额更新费用明细税额和税率
     *
     * @param model
     */
    public static void costChageRefreshItemTaxAmount(IDataModel model, long costCompanyId, BillEntityType type) {
        DynamicObject bill = model.getDataEntity(true);
        // Auto-linked rows are refreshed one by one from their invoice item rows; manually linked
        // rows are grouped so invoices sharing exactly the same expense rows are shared together.
        Map<Long, Set<Long>> itemAutoMapInvoice = InvoiceUtils.autoMapInvoiceMapingInfo(bill);
        if (!itemAutoMapInvoice.isEmpty()) {
            refreshItem(model, costCompanyId, itemAutoMapInvoice, type);
        }
        Map<Long, Set<Long>> ivoiceNonAutoMapItem = nonAutoMapItemMapingInfo(bill);
        if (!ivoiceNonAutoMapItem.isEmpty()) {
            //存在非自动关联才来处理
            Map<String, List<Long>> itemsAndInvoices = Maps.newHashMap();
            //根据费用id统计，key -- 关联的费用明细分录id，用，分割。 value--发票ids
            for (Map.Entry<Long, Set<Long>> entry : ivoiceNonAutoMapItem.entrySet()) {
                if(entry.getValue() == null) {
                    continue;
                }
                if(entry.getValue().isEmpty()) {
                    continue;
                }
                // The group key is the joined id set. Example: invoice 10 → {1, 2}, invoice 11 →
                // {1, 2}, invoice 12 → {3} give "1,2" → [10, 11] and "3" → [12], so
                // refreshTaxAmountShare runs twice.
                String itemIds = StringUtils.join(entry.getValue(), ",");
                List<Long> invoices = itemsAndInvoices.get(itemIds);
                if (invoices == null) {
                    invoices = Lists.newArrayList();
                    itemsAndInvoices.put(itemIds, invoices);
                }
                invoices.add(entry.getKey());
            }
            for (Map.Entry<String, List<Long>> entry : itemsAndInvoices.entrySet()) {
                String itemIds = entry.getKey();
                List<Long> items = null;
                // Splits the key back into Long ids; a key without "," is a single id.
                if (itemIds.contains(",")) {
                    items = Arrays.stream(itemIds.split(",")).map(v -> Long.parseLong(v)).collect(Collectors.toList());
                } else {
                    items = Lists.newArrayList(Long.valueOf(Long.parseLong(itemIds)));
                }
                refreshTaxAmountShare(model, costCompanyId, entry.getValue(), items, type);
            }

        }
    }

    /**
     * 根据发票行税额变化重新渲染报销明细税额
     *
     * @param model
     * @param itemMapInvoice
     * @param type
     */
    public static void refreshItem(IDataModel model, long costCompanyId, Map<Long, Set<Long>> itemMapInvoice,
                                   BillEntityType type) {
        // Trip bills walk every trip row, making it current so child-row writes land under it, and
        // restore the original current row at the end; other bills use parent index 0.
        DynamicObject bill = model.getDataEntity(true);
        boolean isImportNonDeductionTaxAmout = KingdeeInvoiceCloudConfig.isNonOffsetImportTaxAmout(costCompanyId);

        if (type == BillEntityType.TripReimburse) {
            DynamicObjectCollection tripColl = bill.getDynamicObjectCollection("tripentry");
            int currParentIndex = model.getEntryCurrentRowIndex("tripentry");
            for (int parentIndex = 0; parentIndex < tripColl.size(); parentIndex++) {
                model.setEntryCurrentRowIndex("tripentry",parentIndex);
                DynamicObject tripItem = tripColl.get(parentIndex);
                refreshItemTaxAndTaxAmount(bill, tripItem, type, itemMapInvoice, model, isImportNonDeductionTaxAmout,
                        parentIndex);
            }
            model.setEntryCurrentRowIndex("tripentry",currParentIndex);
        } else {
            refreshItemTaxAndTaxAmount(bill, bill, type, itemMapInvoice, model, isImportNonDeductionTaxAmout, 0);
        }
    }

    /**
     * @param entryParent
     */
    private static void refreshItemTaxAndTaxAmount(DynamicObject bill, DynamicObject entryParent, BillEntityType type, Map<Long, Set<Long>> itemMapInvoice, IDataModel model, boolean isImportNonDeductionTaxAmout, int parentIndex) {
        // Refreshes each item row by index so the index passed to model.setValue matches the row
        // read.
        DynamicObjectCollection items = entryParent.getDynamicObjectCollection(type.getItemKey());
        for (int itemIndex = 0; itemIndex < items.size(); itemIndex++) {
            refreshItemTaxAndTaxAmount(bill, entryParent, type, itemMapInvoice, model, isImportNonDeductionTaxAmout, parentIndex, itemIndex);
        }
    }

    /**
     * @param itemIndex 当前明细分录索引
     * @param parentIndex 当前父（主）分录索引
     */
    public static void refreshItemTaxAndTaxAmount(DynamicObject bill, DynamicObject entryParent, BillEntityType type,
                                                  Map<Long, Set<Long>> itemMapInvoice, IDataModel model, boolean isImportNonDeductionTaxAmout,
                                                  int parentIndex, int itemIndex) {
        // Rows without auto links are left unchanged. The tax is the sum over all item rows of the
        // linked invoices, and the rate is used only when all of them share one rate, otherwise 0.
        DynamicObjectCollection items = entryParent.getDynamicObjectCollection(type.getItemKey());
        DynamicObject item = items.get(itemIndex);
        if (item == null) {
            return;
        }
        Set<Long> invoiceHeadIds = itemMapInvoice.get(item.getPkValue());
        if (invoiceHeadIds == null) {
            return;
        }
        BigDecimal invoiceTaxAmout =
                bill.getDynamicObjectCollection("invoiceitementry").stream()
                        .filter(v -> invoiceHeadIds.contains(v.get("invoiceheadentryid")))
                        .map(v -> v.getBigDecimal("invoiceitemtaxamout"))
                        .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        BigDecimal taxRate = BigDecimal.ZERO;
        Set<BigDecimal> taxRates =
                bill.getDynamicObjectCollection("invoiceitementry").stream()
                        .filter(v -> invoiceHeadIds.contains(v.get("invoiceheadentryid")))
                        .map(v -> v.getBigDecimal("invoiceitemtaxrate"))
                        .collect(Collectors.toSet());
        if (taxRates.size() == 1) {
            taxRate = taxRates.iterator().next();
        }

        // When non-offsettable tax may not be imported, only offsettable rows count, and the rate
        // is forced to 0 unless every linked row is offsettable and the tax is non-zero. Example:
        // offsettable 6.00 and non-offsettable 3.00, both at 0.06: totals 9 and 6 differ, so the
        // rate is 0 and the tax 6.
        if (!isImportNonDeductionTaxAmout) {
            //不可导入不可抵扣发票的税额
            BigDecimal reInvoiceTaxAmout =
                    bill.getDynamicObjectCollection("invoiceitementry").stream()
                            .filter(v -> v.getBoolean("invoiceitemoffset") && invoiceHeadIds.contains(v.get(
                                    "invoiceheadentryid"))).map(v -> v
                            .getBigDecimal("invoiceitemtaxamout"))
                            .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
            //有可能税率对的上，税额对不上, 或税额为0，则税率置为 0
            if (invoiceTaxAmout.compareTo(reInvoiceTaxAmout) != 0 || reInvoiceTaxAmout.compareTo(BigDecimal.ZERO) == 0) {
                taxRate = BigDecimal.ZERO;
            }
            invoiceTaxAmout = reInvoiceTaxAmout;
        }
        // Writes the rate scaled by 100 and the tax at the item and parent indexes given.
        model.setValue("taxrate",taxRate.multiply(BigDecimal.valueOf(100L)),itemIndex,parentIndex);
        model.setValue("taxamount",invoiceTaxAmout,itemIndex,parentIndex);
    }

    /**
     * 根据发票行税额变化重新渲染总行税额
     *
     * @param model
     */
    public static void refresh(IDataModel model, Long costCompanyId) {
        // Same rules as the per-row version but over every invoice item row of the bill, written
        // to the header-level "taxrate" and "taxamount" without row indexes.
        DynamicObject bill = model.getDataEntity(true);
        boolean isImportNonDeductionTaxAmout = KingdeeInvoiceCloudConfig.isNonOffsetImportTaxAmout(costCompanyId);
        BigDecimal invoiceTaxAmout = bill.getDynamicObjectCollection("invoiceitementry").stream().map(v -> v
                .getBigDecimal("invoiceitemtaxamout")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        BigDecimal taxRate = BigDecimal.ZERO;
        Set<BigDecimal> taxRates = bill.getDynamicObjectCollection("invoiceitementry").stream().map(v -> v
                .getBigDecimal("invoiceitemtaxrate")).collect(Collectors.toSet());
        if (taxRates.size() == 1) {
            taxRate = taxRates.iterator().next();
        }

        if (!isImportNonDeductionTaxAmout) {
            //不可导入不可抵扣发票的税额
            BigDecimal reInvoiceTaxAmout =
                    bill.getDynamicObjectCollection("invoiceitementry").stream()
                            .filter(v -> v.getBoolean("invoiceitemoffset")).map(v -> v
                            .getBigDecimal("invoiceitemtaxamout"))
                            .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
            //有可能税率对的上，税额对不上, 或税额为0，则税率置为 0
            if (invoiceTaxAmout.compareTo(reInvoiceTaxAmout) != 0 || reInvoiceTaxAmout.compareTo(BigDecimal.ZERO) == 0) {
                taxRate = BigDecimal.ZERO;
            }
            invoiceTaxAmout = reInvoiceTaxAmout;
        }
        model.setValue("taxrate",taxRate.multiply(BigDecimal.valueOf(100L)));
        model.setValue("taxamount",invoiceTaxAmout);
    }

    /**
     * 根据发票明细更新费用明细的税率和税额
     *
     * @param view
     * @param item
     * @param itemMapInvoice
     * @param isImportNonDeductionTaxAmout
     * @param parentIndex
     * @param itemIndex
     */
    public static void refreshItemTaxAndTaxAmount(IFormView view, DynamicObject item,
                                                  Map<Long, Set<Long>> itemMapInvoice, boolean isImportNonDeductionTaxAmout, int parentIndex, int itemIndex) {
        // Same per-row rules, but item rows of the parent view's bill for the same invoice headers
        // are added to both the tax sum and the set of rates before the rate is picked.
        if (item == null) {
            return;
        }

        Set<Long> invoiceHeadIds = itemMapInvoice.get(item.getPkValue());
        if (invoiceHeadIds == null) {
            return;
        }
        IDataModel model = view.getModel();
        DynamicObject bill = view.getModel().getDataEntity(true);

        BigDecimal invoiceTaxAmout =
                bill.getDynamicObjectCollection("invoiceitementry").stream()
                        .filter(v -> invoiceHeadIds.contains(v.get("invoiceheadentryid")))
                        .map(v -> v.getBigDecimal("invoiceitemtaxamout"))
                        .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        BigDecimal taxRate = BigDecimal.ZERO;
        Set<BigDecimal> taxRates =
                bill.getDynamicObjectCollection("invoiceitementry").stream()
                        .filter(v -> invoiceHeadIds.contains(v.get("invoiceheadentryid")))
                        .map(v -> v.getBigDecimal("invoiceitemtaxrate"))
                        .collect(Collectors.toSet());

        //合并父界面上的发票明细
        if (view.getParentView() != null && view.getParentView().getModel().getProperty("invoiceitementry") != null){
            DynamicObject headBill = view.getParentView().getModel().getDataEntity(true);
            if (view.getParentView().getModel().getDataEntityType().getProperty("invoiceitementry") != null) {
                invoiceTaxAmout = invoiceTaxAmout.add(headBill.getDynamicObjectCollection("invoiceitementry").stream()
                        .filter(v -> invoiceHeadIds.contains(v.get("invoiceheadentryid")))
                        .map(v -> v.getBigDecimal("invoiceitemtaxamout"))
                        .reduce(BigDecimal::add).orElse(BigDecimal.ZERO));
                taxRates.addAll(headBill.getDynamicObjectCollection("invoiceitementry").stream()
                        .filter(v -> invoiceHeadIds.contains(v.get("invoiceheadentryid")))
                        .map(v -> v.getBigDecimal("invoiceitemtaxrate"))
                        .collect(Collectors.toSet()));
            }
        }

        // Only one distinct rate across this bill and its parent gives a rate; otherwise it stays
        // 0.
        if (taxRates.size() == 1) {
            taxRate = taxRates.iterator().next();
        }

        if (!isImportNonDeductionTaxAmout) {
            //不可导入不可抵扣发票的税额
            BigDecimal reInvoiceTaxAmout =
                    bill.getDynamicObjectCollection("invoiceitementry").stream()
                            .filter(v -> v.getBoolean("invoiceitemoffset") && invoiceHeadIds.contains(v.get(
                                    "invoiceheadentryid"))).map(v -> v
                            .getBigDecimal("invoiceitemtaxamout"))
                            .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);

            //合并父界面上的可抵扣发票明细税额
            if (view.getParentView() != null){
                DynamicObject headBill = view.getParentView().getModel().getDataEntity(true);
                if (view.getParentView().getModel().getDataEntityType().getProperty("invoiceitementry") != null) {
                    reInvoiceTaxAmout = reInvoiceTaxAmout.add(headBill.getDynamicObjectCollection("invoiceitementry").stream()
                            .filter(v -> v.getBoolean("invoiceitemoffset") && invoiceHeadIds.contains(v.get(
                                    "invoiceheadentryid"))).map(v -> v
                            .getBigDecimal("invoiceitemtaxamout"))
                            .reduce(BigDecimal::add).orElse(BigDecimal.ZERO));
                }
            }

            //有可能税率对的上，税额对不上, 或税额为0，则税率置为 0
            if (invoiceTaxAmout.compareTo(reInvoiceTaxAmout) != 0 || reInvoiceTaxAmout.compareTo(BigDecimal.ZERO) == 0) {
                taxRate = BigDecimal.ZERO;
            }
            invoiceTaxAmout = reInvoiceTaxAmout;
        }
        model.setValue("taxrate",taxRate.multiply(BigDecimal.valueOf(100L)),itemIndex,parentIndex);
        model.setValue("taxamount",invoiceTaxAmout,itemIndex,parentIndex);
    }

    /**
     * 描述 判断来自发票云的发票金额合计是否为零
     *
     * @param dataEntity
     * @return
     */
    public static boolean isInvoiceAmountZero(DynamicObject dataEntity) {
        // Only invoices whose "invoicefrom" is the invoice-cloud value are summed; when there are
        // none the sum is ZERO and the result is true.
        BigDecimal allInvoiceTotal =
                dataEntity.getDynamicObjectCollection("invoiceentry").stream().filter(
                                v -> StringUtils.equals(v.getString("invoicefrom"),
                                        ItemFrom.InvoiceCloud.getValue()))
                        .map(v -> v.getBigDecimal("totalamount")).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        return allInvoiceTotal.compareTo(BigDecimal.ZERO) == 0;
    }

    public static void updateInvoiceLabel(IFormView view) {
        // The count shown is the sum of each header's "count" field, not the number of header
        // rows.
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        DynamicObjectCollection invoiceEntryDOs = dataEntity.getDynamicObjectCollection("invoiceentry");
        int invoiceCount = invoiceEntryDOs.stream().mapToInt(invoiceHead -> invoiceHead.getInt("count")).sum();
        BigDecimal invoiceTotalAmount = invoiceEntryDOs.stream()
                .map(invoiceEntryDO -> invoiceEntryDO.getBigDecimal("totalamount"))
                .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        Object company = view.getModel().getValue("company");
        DynamicObject currency = null;
        if (company != null) {
            // 发票汇总展示的币别为企业的发票账户币别
            Long currencyId = SystemParamterUtil.getInvoiceEntryCurrency(ErCommonUtils.getPk(company));
            QFilter[] qFilters = new QFilter[]{new QFilter("id", "=", currencyId)};
            currency = QueryServiceHelper.queryOne("bd_currency", "sign, amtprecision", qFilters);
        }
        // Defaults of precision 4 and sign "￥" apply when the bill has no company or the currency
        // record is not found.
        Integer amtprecision = 4;
        String sign = "￥";

        if (currency != null) {
            sign = currency.getString("sign");
            amtprecision = currency.getInt("amtprecision");
        }
        Label countLab = (Label) view.getControl("lbl_invoicecount");
        Label amountLab = (Label) view.getControl("lbl_totalamount");

        // Labels missing from the form are skipped, so forms without them can call this too.
        if (countLab != null) {
            countLab.setText(String.valueOf(invoiceCount));
        }
        if (amountLab != null) {
            String formatMoneyByUser = AmountUtils.formatMoneyByUser(RequestContext.get().getCurrUserId(), sign,
                    amtprecision, invoiceTotalAmount);
            amountLab.setText(formatMoneyByUser);
        }

    }

    public static void updateIfTaxAmountZero(IDataModel dataModel, BigDecimal taxRate, int rowIndex) {
        // Sets the rate only when the row's tax is zero, so a row that already carries tax keeps
        // its rate.
        BigDecimal rowTaxAmount = (BigDecimal)dataModel.getValue("taxamount", rowIndex);
        boolean zero = BigDecimal.ZERO.compareTo(rowTaxAmount) == 0;
        if(zero){
            dataModel.setValue("taxrate", taxRate, rowIndex);
        }

    }

    public static void changeAutoInvoice(IDataModel model, IFormView view, Long costCompanyId) {
        // "automapinvoice" becomes true exactly when an invoice cloud configuration exists for the
        // cost company, false otherwise; forms without the field are left alone.
        InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(costCompanyId);
        if (model.getProperty("automapinvoice") != null) {
            model.setValue("automapinvoice", config != null);
        }
    }

    /**
     * Bill kinds with their entity id, the key of their expense item entry and the amount field
     * summed on those items. TripReimburse and CheckingPayBill share the "entryentity" key, but
     * only trip items are read inside each "tripentry" row.
     */
    public enum BillEntityType {
        /**
         * 出差报销单
         */
        TripReimburse("er_tripreimbursebill", "entryentity", "orientryamount"),
        /**
         * 日常报销单
         */
        DailyReimburse("er_dailyreimbursebill", "expenseentryentity", "expenseamount"),
        /**
         * 对公报销单
         */
        PublicReimburse("er_publicreimbursebill", "expenseentryentity", "expenseamount"),
        /**
         * 对账单
         */
        CheckingPayBill("er_checkingpaybill", "entryentity", "actentryamount");
        /**
         * Set once by the constructor and only read through the getters.
         */
        private String entityId;//实体
        private String itemKey;//费用明细分录
        private String amountKey;//费用明细行上的费用总额

        /**
         * Argument order is entity id, item entry key, amount field.
         */
        BillEntityType(String entityId, String itemKey, String amountKey) {
            this.entityId = entityId;
            this.itemKey = itemKey;
            this.amountKey = amountKey;
        }

        public String getEntityId() {
            return entityId;
        }

        public String getItemKey() {
            return itemKey;
        }

        public String getAmountKey() {
            return amountKey;
        }
    }
}
