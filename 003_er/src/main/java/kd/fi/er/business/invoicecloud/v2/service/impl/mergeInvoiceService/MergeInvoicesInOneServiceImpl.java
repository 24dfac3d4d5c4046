/*
 * Merges all invoice items in the shared context into one expense entry and appends it to the
 * context's expense entries. process builds a group key from the first item's expense item (0 when
 * absent) and the common tax rate (0 when rates differ), then genExpenseEntryBOByInvoiceItemBO
 * fills totals, tax, offset, route, dates, seat grades and currency. Items whose invoice total is
 * non-zero are linked back to the entry. The entry id comes from the constructor or is generated
 * from entityName the first time one is needed and then kept in the field. The inherited import
 * flag decides whether only offset tax is counted.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.mergeInvoiceService;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.invoicecloud.kingdee.InvoiceTypeEnum;
import kd.fi.er.business.invoicecloud.util.InvoiceTypeComboBoxUtil;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.common.model.invoice.bo.ExpenseEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;
import kd.fi.er.common.model.invoice.merge.ItemEnum;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class MergeInvoicesInOneServiceImpl extends MergeInvoiceService {

    /**
     * Invoice types whose invoices supply start city, destination city and dates for the merged
     * route.
     */
    private static final Set<String> vehicleInvoiceTypes;

    /**
     * Zero means no id was supplied; the first build then generates one and stores it here, so
     * later builds on the same instance reuse it.
     */
    private long expenseOrTripItemEntryId;

    private String entityName;

    static {
        vehicleInvoiceTypes = Sets.newHashSet(InvoiceTypeEnum.key_9.getValue(),
                InvoiceTypeEnum.key_10.getValue(),
                InvoiceTypeEnum.key_16.getValue(),
                InvoiceTypeEnum.key_20.getValue()
                );
    }

    public MergeInvoicesInOneServiceImpl(InvoiceContext invoiceContext, long expenseOrTripItemEntryId) {
        super(invoiceContext);
        this.expenseOrTripItemEntryId = expenseOrTripItemEntryId;
    }

    /**
     * Passing 0 as the id forces generation from entityName on the first build.
     */
    public MergeInvoicesInOneServiceImpl(InvoiceContext invoiceContext,String entityName) {
        super(invoiceContext);
        this.entityName = entityName;
        this.expenseOrTripItemEntryId = 0;
    }

    @Override
    public void process() {

        List<InvoiceItemEntryBO> invoiceItemEntryBOs = invoiceContext.getInvoiceItemEntryBOs();

        // An empty context adds no expense entry; this also guarantees the get(0) calls further on
        // have an element.
        if (invoiceItemEntryBOs.isEmpty()) {
            return;
        }
        GroupKey groupKey = new GroupKey();
        groupKey.setGoodCode("");
        groupKey.setInvoiceType("");
        // 费用项目可能为空，设置为0，用于后面关联费用类型（不能关联到null)
        groupKey.setItemId(ObjectUtils.defaultIfNull(invoiceItemEntryBOs.get(0).getExpenseItemId(), 0L));
        // Rates are compared with BigDecimal equality, so 0.06 and 0.060 count as two rates; for
        // example items at 0.06 and 0.09 give a set of size 2 and a key rate of 0, while all at
        // 0.06 keep 0.06.
        Set<BigDecimal> taxs = invoiceItemEntryBOs.stream().map(invoicItem -> invoicItem.getTaxRate()).collect(Collectors.toSet());
        if(taxs.size() != 1){
            //如果组合的税率不唯一，则另写一个税率0
            groupKey.setTaxRate(BigDecimal.ZERO);
        }else {
            groupKey.setTaxRate(taxs.iterator().next());
        }

        ExpenseEntryBO expenseEntryBO = this.genExpenseEntryBOByInvoiceItemBO(groupKey, invoiceItemEntryBOs);

        // Items on a zero-total invoice stay unlinked, though their amounts were still summed into
        // the entry.
        invoiceItemEntryBOs.forEach((invoiceItemBO) -> {
            if (invoiceItemBO.getInvoiceEntryBO().getTotalAmount().compareTo(BigDecimal.ZERO) != 0) {
                invoiceItemBO.setExpenseEntryBO(expenseEntryBO);
            }
        });

        this.invoiceContext.getExpenseEntryBOs().add(expenseEntryBO);
    }

    private ExpenseEntryBO genExpenseEntryBOByInvoiceItemBO(GroupKey groupKey, List<InvoiceItemEntryBO> groupedInvoiceItemEntryBOs) {
        ExpenseEntryBO expenseEntryBO = new ExpenseEntryBO();
        if(expenseOrTripItemEntryId == 0){
            //如果没有指定开始的id,则生成一个
            expenseOrTripItemEntryId = ORM.create().genLongId(entityName);

        }
        // The id is read after the generation step above so a freshly generated id is used.
        expenseEntryBO.setEntryId(expenseOrTripItemEntryId);
        // 若未设置费用项目，ID默认为0
        expenseEntryBO.setExpenseItemId(groupKey.getItemId());
        // 开票日期取最早的
        expenseEntryBO.setHappenDate(this.getEarliestDate(groupedInvoiceItemEntryBOs));

        // 机建费默认为0
        BigDecimal airportConstructionFeeAmount = groupedInvoiceItemEntryBOs.stream().map(InvoiceItemEntryBO::getInvoiceEntryBO).distinct().map(
                (invoiceBo) -> {
                    // A missing airport construction fee counts as zero, so invoices without one
                    // still sum; an invoice with several items counts once.
                    return ObjectUtils.defaultIfNull(invoiceBo.getAirportConstructionFee(),
                            BigDecimal.ZERO);
                }
        ).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        expenseEntryBO.setAirportConstructionFee(airportConstructionFeeAmount);

        //标记不含税金额是否使用发票上的金额
        expenseEntryBO.setIsPriceAndTaxSeperated(true);
        expenseEntryBO.setInvoiceItemEntryVOs(groupedInvoiceItemEntryBOs);

        // 取第一张发票上的货物（应税劳务）名称和税收商品编码(税收分类编码)
        Optional<InvoiceItemEntryBO> invoiceItemBOWithGoodsCodeOP = groupedInvoiceItemEntryBOs.stream().filter((invoiceItemBO) -> {
            // The goods code comes from the first item in list order whose code is not blank.
            return StringUtils.isNotBlank(invoiceItemBO.getGoodsCode());
        }).findFirst();

        String goodsCode = "";
        if (invoiceItemBOWithGoodsCodeOP.isPresent()) {
            goodsCode = invoiceItemBOWithGoodsCodeOP.get().getGoodsCode();
        }

        DynamicObject taxClassCodeDO = BusinessDataServiceHelper.loadSingleFromCache("er_taxclasscode", "id",
                new QFilter[]{new QFilter("mergecode", "=", goodsCode)});
        // When no tax class code record matches, the id falls back to 0.
        Long taxClassCodeId = 0L;
        if (taxClassCodeDO != null) {
            taxClassCodeId = (Long) taxClassCodeDO.getPkValue();
        }
        expenseEntryBO.setTaxClassCodeId(taxClassCodeId);

        Optional<InvoiceItemEntryBO> invoiceItemBOWithGoodNameOP = groupedInvoiceItemEntryBOs.stream().filter(
                (invoiceItemBO) -> {
                    // Same first-non-blank rule as the goods code; an empty string is stored when
                    // no item has a name.
                    return StringUtils.isNotBlank(invoiceItemBO.getGootsName());
                }
        ).findFirst();
        if (invoiceItemBOWithGoodNameOP.isPresent()) {
            expenseEntryBO.setGoodName(invoiceItemBOWithGoodNameOP.get().getGootsName());
        } else {
            expenseEntryBO.setGoodName("");
        }

        // 判断是否是特殊票据类型
        Set<String> set = InvoiceTypeComboBoxUtil.loadSpecialInvoiceTypes();
        // True only when every item's invoice type is in the special set; one ordinary invoice
        // makes the whole entry non-special.
        boolean isSpecialInvoice = groupedInvoiceItemEntryBOs.stream().allMatch((invoiceItem) -> {
            return set.contains(invoiceItem.getInvoiceEntryBO().getInvoiceType());
        });
        expenseEntryBO.setIsSpecialInvoice(isSpecialInvoice);

        // 发票号和发票联取并集
        Set<String> invoiceNoList = groupedInvoiceItemEntryBOs.stream().map(itemBo -> itemBo.getInvoiceEntryBO().getInvoiceNo()).collect(Collectors.toSet());
        // The sets drop duplicates, so two items on one invoice contribute its number once; the
        // joined order is not defined.
        Set<String> invoiceCodeList = groupedInvoiceItemEntryBOs.stream().map(itemBo -> itemBo.getInvoiceEntryBO().getInvoiceCode()).collect(Collectors.toSet());
        expenseEntryBO.setInvoiceNoUnion(StringUtils.join(invoiceNoList, ","));
        expenseEntryBO.setInvoiceCodeUnion(StringUtils.join(invoiceCodeList, ","));

        expenseEntryBO.setTaxRate(groupKey.getTaxRate());
        // Tax over all items, offset or not.
        BigDecimal taxAmount = groupedInvoiceItemEntryBOs.stream().map((invoiceItem) -> {
            return invoiceItem.getTaxAmount();
        }).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);

        // 是否导入不可抵扣税额
        if (!isImportNonDeductionTaxAmount()) {
            //只去抵扣税额，不考虑税额正负
            BigDecimal reComputeTaxAmount = groupedInvoiceItemEntryBOs.stream().filter(v->v.getIsOffset()).map((invoiceItem) -> {
                // Only items flagged as offset contribute here.
                return invoiceItem.getTaxAmount();
            }).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
            //若抵扣的税额为0或者与全部税额不相等，则税率改为0
            if (taxAmount.compareTo(reComputeTaxAmount) != 0
                    || reComputeTaxAmount.compareTo(BigDecimal.ZERO) == 0) {
                // Example: offset tax 6 plus non-offset tax 3 gives 9 against 6, so the rate drops
                // to 0 and the tax becomes 6; with all 9 offset the rate is kept; with none offset
                // the tax is 0 and the rate is 0.
                expenseEntryBO.setTaxRate(BigDecimal.ZERO);
            }
            taxAmount = reComputeTaxAmount;
        }
        // Must be set before setOffset, which derives the offset and in/out amounts from this tax.
        expenseEntryBO.setTaxAmount(taxAmount);
        // 设置抵扣相关的字段值
        setOffset(groupedInvoiceItemEntryBOs,expenseEntryBO);

        // 各发票明细价税合计之和
        BigDecimal totalAmount = groupedInvoiceItemEntryBOs.stream().map(invoiceItem -> invoiceItem.getTotalAmount()).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        expenseEntryBO.setTotalAmount(totalAmount);
        // 该费用明细的不含税金额
        BigDecimal notIncludeTaxAmount = totalAmount.subtract(taxAmount);
        expenseEntryBO.setNotIncludeTaxAmount(notIncludeTaxAmount);

        // 发票类型取组合的发票类型
        // 若组合的发票类型不唯一,则发票类型设置为无
        Set<String> invoiceTypeSet = groupedInvoiceItemEntryBOs.stream().map(
                (invoiceItemBO) -> {
                    return invoiceItemBO.getInvoiceEntryBO().getInvoiceType();
                }
        ).collect(Collectors.toSet());
        String invoiceType = InvoiceTypeEnum.NULL.getValue();
        // Mixed invoice types give the NULL type value instead of picking one.
        if(invoiceTypeSet.size() == 1 ){
            invoiceType = invoiceTypeSet.iterator().next();
        }
        expenseEntryBO.setInvoiceType(invoiceType);

        // 根据合并的规则赋值
        List<InvoiceEntryBO> invoiceEntryBOs = groupedInvoiceItemEntryBOs.stream().map(item -> item.getInvoiceEntryBO()).collect(Collectors.toList());
        // 乘机人
        List<String> passengers = invoiceEntryBOs.stream().filter(invoice -> StringUtils.isNotBlank(invoice.getPassengerName())).map(invoice -> invoice.getPassengerName()).collect(Collectors.toList());
        // 取起止时间
        List<InvoiceEntryBO> vehicleInvoiceEntryBOs = invoiceEntryBOs.stream().filter(
                invoice -> vehicleInvoiceTypes.contains(invoice.getInvoiceType())
                        && StringUtils.isNotBlank(invoice.getStartCity()) && StringUtils.isNotBlank(invoice.getDestCity())
                && invoice.getInvoiceDate() != null
        ).collect(Collectors.toList());

        // Sorted ascending by the sort date so the first element gives the start city and date and
        // the last gives the destination and end date.
        vehicleInvoiceEntryBOs.sort((a,b)->{ return a.getInvoiceDateForSort().compareTo(b.getInvoiceDateForSort());});
        // Route, dates and passengers are set only when at least one vehicle invoice has both
        // cities and an invoice date; otherwise they are left unset.
        if(!vehicleInvoiceEntryBOs.isEmpty()){
            InvoiceEntryBO firstInvoice = vehicleInvoiceEntryBOs.get(0);
            InvoiceEntryBO lastInvoice = vehicleInvoiceEntryBOs.get(vehicleInvoiceEntryBOs.size() - 1);
            String startCity = firstInvoice.getStartCity();
            String destCity = lastInvoice.getDestCity();
            // A trailing city suffix and any special administrative region text are stripped,
            // using resource-loaded strings so the match follows the localized text.
            startCity = startCity.endsWith(ResManager.loadKDString("市", "MergeInvoicesInOneServiceImpl_0", "fi-er-business", new Object[0])) ? startCity.substring(0, startCity.length() - 1) : startCity;
            destCity = destCity.endsWith(ResManager.loadKDString("市", "MergeInvoicesInOneServiceImpl_0", "fi-er-business", new Object[0])) ? destCity.substring(0, destCity.length() - 1) : destCity;
            startCity = startCity.replace(ResManager.loadKDString("特别行政区", "MergeInvoicesInOneServiceImpl_1", "fi-er-business", new Object[0]), "");
            destCity = destCity.replace(ResManager.loadKDString("特别行政区", "MergeInvoicesInOneServiceImpl_1", "fi-er-business", new Object[0]), "");
            expenseEntryBO.setStartCity(startCity);
            expenseEntryBO.setEndCity(destCity);
            expenseEntryBO.setStartDate(firstInvoice.getInvoiceDate());
            expenseEntryBO.setEndDate(lastInvoice.getInvoiceDate());
            // Passengers come from every grouped item's invoice, so an invoice with several items
            // repeats its passenger name.
            expenseEntryBO.setPassengers(passengers);
        }

        //仓位等级
        seatGrade(expenseEntryBO,groupedInvoiceItemEntryBOs);

        // 币别取第一张发票的币别
        expenseEntryBO.setEntryCurrencyId(groupedInvoiceItemEntryBOs.get(0).getInvoiceEntryBO().getInvoiceCurrencyId());
        // The currency is taken from the first item's invoice even when invoices use different
        // currencies.
        return expenseEntryBO;
    }

    // 设置费用明细的抵扣标记、抵扣金额和领用金额
    private void setOffset(List<InvoiceItemEntryBO> groupedInvoiceItemEntryBOs, ExpenseEntryBO expenseEntryBO) {
        // One offset item is enough to mark the invoices as offset.
        boolean isInvoiceOffset = groupedInvoiceItemEntryBOs.stream().anyMatch(invoiceItem -> invoiceItem.getIsOffset());
        boolean isItemOffset = true;
        // With no expense item (null or 0) the item side counts as offset; otherwise the flag is
        // read from the expense item record, using the entity and field named by the first item's
        // ItemEnum.
        if (expenseEntryBO.getExpenseItemId() != null && expenseEntryBO.getExpenseItemId() != 0 ) {
            ItemEnum item = groupedInvoiceItemEntryBOs.get(0).getItemEnum();
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(expenseEntryBO.getExpenseItemId(),item.getEntityName());
            isItemOffset = dynamicObject.getBoolean(item.getOffsetName());
        }
        expenseEntryBO.setInvoiceIsOffset(isInvoiceOffset);
        // Offset needs both the invoices and the expense item to allow it.
        expenseEntryBO.setIsOffset(isInvoiceOffset && isItemOffset);
        // Example: tax 9 and offset gives offset 9 and in/out 0; not offset gives offset 0 and
        // in/out 9.
        if (expenseEntryBO.getIsOffset()) {
            expenseEntryBO.setOffsetAmount(expenseEntryBO.getTaxAmount());//可抵扣抵扣全部税额
        } else {
            expenseEntryBO.setOffsetAmount(BigDecimal.ZERO);//不可以抵扣,抵扣金额为0
        }
        //领用金额 = 税额 - 抵扣金额
        expenseEntryBO.setItemInOutAmount(expenseEntryBO.getTaxAmount().subtract(expenseEntryBO.getOffsetAmount()));//领用金额
    }

    /**
     * Seat grades are collected from every invoice in the context, not only the grouped ones,
     * keyed 2 for air, 4 for train and 7 for ship types.
     */
    private void seatGrade(ExpenseEntryBO expenseEntryBO, List<InvoiceItemEntryBO> groupedInvoiceItemEntryBOs) {
        List<InvoiceEntryBO> invoiceEntryBOs = this.invoiceContext.getInvoiceEntryBOs();
        Map<String, Set<String>> seatGrades = Maps.newHashMapWithExpectedSize(2);
        // 飞机的舱位等级
        Set<String> airSeatGrade = invoiceEntryBOs.stream().filter(
                invoice -> StringUtils.equals(invoice.getInvoiceType(), InvoiceTypeEnum.key_10.getValue())
        ).map(invoice -> invoice.getSeatGrade()).collect(Collectors.toSet());
        seatGrades.put("2", airSeatGrade);
        // 火车的舱位等级
        Set<String> trainSeatGrade = invoiceEntryBOs.stream().filter(
                invoice -> StringUtils.equals(invoice.getInvoiceType(), InvoiceTypeEnum.key_9.getValue())
        ).map(invoice -> invoice.getSeatGrade()).collect(Collectors.toSet());
        seatGrades.put("4", trainSeatGrade);
        //船的舱位等级
        Set<String> shipSeatGrade =invoiceEntryBOs.stream().filter(
                invoice -> StringUtils.equals(invoice.getInvoiceType(), InvoiceTypeEnum.key_20.getValue())
        ).map(invoice -> invoice.getSeatGrade()).collect(Collectors.toSet());
        seatGrades.put("7", shipSeatGrade);
        expenseEntryBO.setSeatGrades(seatGrades);

    }


    /**
     * 获取最早开票日期，没有开票日期时取当前日期
     */
    protected Date getEarliestDate(List<InvoiceItemEntryBO> groupedInvoiceItemEntryBOs) {
        Date invoiceDate = null;
        if (!groupedInvoiceItemEntryBOs.isEmpty()) {
            // Starts from the first item's date; the null check below replaces it if that date is
            // missing.
            invoiceDate = groupedInvoiceItemEntryBOs.get(0).getInvoiceEntryBO().getInvoiceDate();
            for (InvoiceItemEntryBO invoiceItemEntryBO : groupedInvoiceItemEntryBOs) {
                Date invoiceDateTemp = invoiceItemEntryBO.getInvoiceEntryBO().getInvoiceDate();
                if (invoiceDate == null) {
                    invoiceDate = invoiceDateTemp;
                    continue;
                }
                // Null dates are skipped; for example dates of null, the 5th and the 3rd yield the
                // 3rd.
                if (invoiceDateTemp != null && invoiceDateTemp.compareTo(invoiceDate) < 0) {
                    invoiceDate = invoiceDateTemp;
                }
            }
        }
        if (invoiceDate == null) {
            // Falls back to the current time when the list is empty or no invoice has a date.
            invoiceDate = new Date();
        }
        return invoiceDate;
    }
}
