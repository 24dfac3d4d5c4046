/*
 * Normalizes each invoice in the context in place, editing the InvoiceVO and its items directly.
 * For each invoice, process first fixes the header (missing date, key_10 insurance premium). It
 * then builds one item from the header values when the invoice has no items. Next it repairs items
 * whose pre-tax amount is zero when the item sums disagree with the invoice total. Only after
 * these steps is the invoice type checked against enabled er_invoicetype records and replaced with
 * key_11 if unknown, so the earlier steps see the raw type.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.preHandleInvoiceService;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.invoicecloud.kingdee.InvoiceTypeEnum;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.TaxRatePool;
import kd.fi.er.common.model.invoice.InvoiceItemVO;
import kd.fi.er.common.model.invoice.InvoiceVO;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @Description 发票预处理Service实现类
 */
public class PreHandleInvoiceServiceImpl extends PreHandleInvoiceService {
    private final static Log log = LogFactory.getLog(PreHandleInvoiceServiceImpl.class);

    public PreHandleInvoiceServiceImpl(InvoiceContext invoiceContext) {
        super(invoiceContext);
    }

    @Override
    public void process() {
        List<InvoiceVO> invoiceVOs = invoiceContext.getInvoiceVOs();
        for(InvoiceVO invoiceVO : invoiceVOs){
            List<InvoiceItemVO> invoiceItemVOs = invoiceVO.getItems();
            // 处理发票头信息
            processInvoiceHead(invoiceVO);
            // 发票明细为空时创建发票明细
            if(invoiceItemVOs == null || invoiceItemVOs.size() < 1){
                createInvoiceItem(invoiceVO);
                // createInvoiceItem stores a new list on the invoice, so the local variable is
                // reloaded here; without this the zero-amount check below would run on the old
                // null or empty list.
                invoiceItemVOs = invoiceVO.getItems();
            }
            // 处理明细不含税金额为0的情况
            processWhenDetailAmountIsZero(invoiceVO, invoiceItemVOs);

            // 没有发票类型、或者发票类型不存在或未启用时，设置为key_11对应的类型
            String rawInvoiceType = StringUtils.defaultIfBlank(invoiceVO.getInvoiceType(), InvoiceTypeEnum.key_11.getValue());
            QFilter numberQf = new QFilter("number", "=", rawInvoiceType);
            QFilter enableQf = new QFilter("enable", "=", '1');
            // There is one load per invoice, and only whether any record comes back matters, so
            // only the id field is fetched.
            DynamicObject[] typeArr = BusinessDataServiceHelper.load("er_invoicetype", "id", new QFilter[]{numberQf, enableQf});
            if(typeArr == null || typeArr.length == 0){
                log.info(rawInvoiceType + ",这种发票类型不存在或未启用，请及时联系发票云更新发票枚举类型、或在苍穹发票类型(发票云)基础资料中增加。");
                rawInvoiceType = InvoiceTypeEnum.key_11.getValue();
            }
            // The type is written back even when it is unchanged, so a blank type ends up stored
            // as key_11.
            invoiceVO.setInvoiceType(rawInvoiceType);

            // key_19类型的发票，发票号码取完税凭证号
            if (Objects.equals(rawInvoiceType, InvoiceTypeEnum.key_19.getValue())) {
                // This runs after normalization, so it compares against the final type and never
                // against a blank or unknown one.
                invoiceVO.setInvoiceNo(invoiceVO.getTaxPaidProofNo());
            }

        }
    }

    /**
     * 开票日期为空时取当前日期；
     * key_10类型的发票，含税总金额加上保险费
     * @param invoiceVO
     */
    private void processInvoiceHead(InvoiceVO invoiceVO) {
        // 开票日期为空时取当前日期
        Date invoiceDate = invoiceVO.getInvoiceDate();
        if (invoiceDate == null){
            log.info("这张发票的开票日期为空:" + invoiceVO.getSerialNo());
            invoiceVO.setInvoiceDate(new Date());
            // The method returns right after filling the date, so a key_10 invoice with no date
            // does not get its insurance premium added.
            return;
        }
        // Types that TaxRatePool does not report are left as they are; among those it reports,
        // only key_10 goes on to the premium step.
        InvoiceTypeEnum invoiceType = InvoiceTypeEnum.getByValue(invoiceVO.getInvoiceType());
        if(!TaxRatePool.containInvoiceType(invoiceType)){
            return;
        }

        if (invoiceType != InvoiceTypeEnum.key_10) {
            return;
        }

        BigDecimal oldTotalAmount = ObjectUtils.defaultIfNull(invoiceVO.getTotalAmount(), BigDecimal.ZERO);
        BigDecimal insuranceAmount = ObjectUtils.defaultIfNull(invoiceVO.getInsurancePremium(), BigDecimal.ZERO);
        // A null total or premium counts as zero; for example, total 200 and premium 5 give 205.
        // Because process calls this before the item check, that check compares the items against
        // the total including the premium.
        invoiceVO.setTotalAmount(oldTotalAmount.add(insuranceAmount));
    }

    /**
     * 处理明细不含税金额为0的情况
     * @param invoiceVO
     * @param invoiceItemVOs
     */
    private void processWhenDetailAmountIsZero(InvoiceVO invoiceVO, List<InvoiceItemVO> invoiceItemVOs) {
        // An item counts as zero when its pre-tax amount is null or its absolute value is below
        // 1e-6.
        List<InvoiceItemVO> invoiceItemVOsIsZero = invoiceItemVOs.stream()
                .filter(invoiceItemVO -> ObjectUtils.defaultIfNull(invoiceItemVO.getDetailAmount(), BigDecimal.ZERO).abs().compareTo(BigDecimal.valueOf(1e-6)) < 0)
                .collect(Collectors.toList());

        // 明细价税合计
        BigDecimal invoiceItemTotalAmount = invoiceItemVOs.stream()
                .map(invoiceItemVO -> ObjectUtils.defaultIfNull(invoiceItemVO.getDetailAmount(), BigDecimal.ZERO)
                        .add(ObjectUtils.defaultIfNull(invoiceItemVO.getTaxAmount(), BigDecimal.ZERO)))
                .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);

        // 明细价税合计与发票总金额totalAmount不一致时：
        //  1. 只有1条明细的不含税金额为0：按差额为其分配税额和不含税金额
        //  2. 多条明细的不含税金额为0：合并成一条明细，并添加“发票明细已被合并成一条”的提示信息
        if (invoiceItemTotalAmount.subtract(invoiceVO.getTotalAmount()).abs().compareTo(BigDecimal.valueOf(1e-6)) > 0) {
            // If the sums differ by more than 1e-6 but no item is zero, nothing is changed.
            if (invoiceItemVOsIsZero.size() == 1) {
                // Example: invoice total 113 and tax 13, with items A (50, tax 6.5) and B (0, tax
                // 0). The items sum to 56.5 and B is the only zero item. B gets tax 13 − 6.5 =
                // 6.5, pre-tax amount 113 − 56.5 − 6.5 = 50, and rate 6.5 / 50 = 0.13. The other
                // items are picked by equals.
                InvoiceItemVO invoiceItemVONeedCalc = invoiceItemVOsIsZero.get(0);
                // 正确的发票明细
                List<InvoiceItemVO> correctInvoiceItems = invoiceItemVOs.stream()
                        .filter(invoiceItemVO -> !invoiceItemVO.equals(invoiceItemVONeedCalc))
                        .collect(Collectors.toList());
                // 正确明细的税额合计
                BigDecimal correctTaxAmount = correctInvoiceItems.stream().map(invoiceItem -> ObjectUtils.defaultIfNull(invoiceItem.getTaxAmount(), BigDecimal.ZERO)).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                // 正确明细的价税合计
                BigDecimal correctTotalAmount =  correctInvoiceItems.stream().map(
                        invoiceItem -> ObjectUtils.defaultIfNull(invoiceItem.getTaxAmount(), BigDecimal.ZERO)
                                .add(ObjectUtils.defaultIfNull(invoiceItem.getDetailAmount(), BigDecimal.ZERO))
                ).reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
                // 分配的税额 = 发票总税额 - 正确明细的税额合计
                BigDecimal taxAmount = invoiceVO.getTaxAmount().subtract(correctTaxAmount);
                // 分配的不含税金额 = 发票总金额 - 正确明细的价税合计 - 分配的税额
                BigDecimal excludedTaxAmount = invoiceVO.getTotalAmount().subtract(correctTotalAmount).subtract(taxAmount);
                invoiceItemVONeedCalc.setTaxAmount( taxAmount );
                invoiceItemVONeedCalc.setDetailAmount( excludedTaxAmount );
                // The rate is tax divided by the pre-tax amount, rounded half-even to two
                // decimals. A zero pre-tax amount keeps the rate at zero, because BigDecimal
                // division by zero would throw ArithmeticException.
                BigDecimal taxRate = BigDecimal.ZERO;
                if(excludedTaxAmount.compareTo(BigDecimal.ZERO) != 0){
                    taxRate = taxAmount.divide(excludedTaxAmount, 2, RoundingMode.HALF_EVEN);
                }
                invoiceItemVONeedCalc.setTaxRate(taxRate);
            } else if (invoiceItemVOsIsZero.size() > 1) {
                // 多条明细的不含税金额为0：合并成一条明细
                invoiceVO.setItems(null);
                // Clearing the items first makes createInvoiceItem rebuild a single item from the
                // header totals, which discards all existing items, not only the zero ones.
                this.createInvoiceItem(invoiceVO);
                String oldValidateMessage = invoiceVO.getValidateMessage();

                String msg = ResManager.loadKDString("发票明细已被合并成一条",
                        "PreHandleInvoiceServiceImpl_0", "fi-er-business", new Object[0]);
                // The note is appended after any existing message with a semicolon, so earlier
                // validation text is kept.
                msg = StringUtils.isBlank(oldValidateMessage) ? msg : oldValidateMessage + ";" + msg;
                invoiceVO.setValidateMessage(msg);
            }
        }
    }
    /**
     * 没有发票明细时，创建默认的发票明细，明细的各项值取头的值
     * key_10类型的发票：商品名称取填开单位
     * @param invoiceVO 头信息
     */
    private void createInvoiceItem(InvoiceVO invoiceVO) {
        // The list is attached to the invoice before the item is filled in, so a caller that reads
        // getItems afterwards sees this single item.
        List<InvoiceItemVO> invoiceItemVOs = new ArrayList<>(1);
        InvoiceItemVO invoiceItemVO = new InvoiceItemVO();
        invoiceItemVOs.add(invoiceItemVO);
        invoiceVO.setItems(invoiceItemVOs);

        // The goods code takes the invoice type as it stands at call time; process calls this
        // before the type is normalized.
        invoiceItemVO.setGoodsCode(invoiceVO.getInvoiceType());
        invoiceItemVO.setGoodsName("");
        // The quantity is 1, so the unit price is set equal to the pre-tax amount.
        invoiceItemVO.setNum(new BigDecimal(1));

        if(Objects.equals(invoiceVO.getInvoiceType(), InvoiceTypeEnum.key_10.getValue())){
            invoiceItemVO.setGoodsName(StringUtils.defaultIfBlank(invoiceVO.getFillingUnit(), ""));
        }

        BigDecimal taxAmount = invoiceVO.getTaxAmount();
        if (taxAmount == null) {
            taxAmount = BigDecimal.ZERO;
        }
        // A null tax counts as zero; for example, total 106 and tax 6 give a unit price and detail
        // amount of 100 with tax 6.
        BigDecimal excludedTaxAmount = invoiceVO.getTotalAmount().subtract(taxAmount);
        invoiceItemVO.setUnitPrice(excludedTaxAmount);
        invoiceItemVO.setDetailAmount(excludedTaxAmount);
        invoiceItemVO.setTaxAmount(taxAmount);
        invoiceItemVO.setUnit("");
        invoiceItemVO.setSpecModel("");
        // The header rate is copied as it is, without being recomputed from the amounts.
        invoiceItemVO.setTaxRate(invoiceVO.getTaxRate());

        log.info("【发票云】PreHandleInvoiceServiceImpl createInvoiceItem:" + JSON.toJSONString(invoiceItemVO));
    }
}
