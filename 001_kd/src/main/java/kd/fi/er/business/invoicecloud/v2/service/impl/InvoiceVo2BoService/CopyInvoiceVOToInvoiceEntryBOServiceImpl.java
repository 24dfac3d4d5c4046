/*
 * Turns the invoices returned by the invoice cloud into bill-side invoice entries and item
 * entries, and places them in the shared InvoiceContext. process walks the context's invoice list
 * and copies each head with copyInvoiceHead, which gives the head a new entry id. Each item is
 * then copied with copyInvoiceItem, which links it back to that head. Every item is added both to
 * its head's own list and to the context's flat item list, and later services read that flat list.
 * The currency and the two mapping flags are read while process runs, so the setters must be
 * called first.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.InvoiceVo2BoService;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.orm.ORM;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.common.model.invoice.InvoiceItemVO;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.common.model.invoice.bo.InvoiceEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;
import kd.fi.er.common.model.invoice.merge.ItemEnum;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 将发票云返回的发票(InvoiceVO)转为发票分录(InvoiceEntryBO)和发票明细(InvoiceItemEntryBO).
 * Each invoice head gets a new entry id of the bill, and each of its items points back at it; both
 * lists of the context are filled in the order of the invoices.
 */
public class CopyInvoiceVOToInvoiceEntryBOServiceImpl extends InvoiceVoToInvoiceBoServiceI {

    /** 单据实体, 用于生成分录id */
    private String entityName;

    /** 发票币别 */
    private long invoiceCurrencyId;

    /** 是否补开发票: 补开的发票不映射费用项目, 导入后再与已有的明细关联 */
    private boolean isSupplement = false;

    /** 是否映射费用项目(行程项目) */
    private boolean isMapExpenseItem = true;

    /**
     * entityName is used twice: to generate entry ids, and to choose between trip items and
     * expense items in copyInvoiceItem.
     */
    public CopyInvoiceVOToInvoiceEntryBOServiceImpl(InvoiceContext invoiceContext, String entityName) {
        super(invoiceContext);
        this.entityName = entityName;
    }

    @Override
    public void process() {
        List<InvoiceVO> invoiceVOs = invoiceContext.getInvoiceVOs();
        // With no invoice list nothing is added, so the context's entry and item lists keep
        // whatever they already held.
        if (invoiceVOs == null) {
            return;
        }
        for (InvoiceVO invoiceVO : invoiceVOs) {
            InvoiceEntryBO invoiceEntryBO = copyInvoiceHead(invoiceVO);
            // The head is added before its items are copied, so the entry list follows the order
            // of the invoice list.
            invoiceContext.getInvoiceEntryBOs().add(invoiceEntryBO);
            // An invoice without items still gets its head entry; it just has no item entries.
            if (invoiceVO.getItems() == null) {
                continue;
            }
            for (InvoiceItemVO invoiceItemVO : invoiceVO.getItems()) {
                InvoiceItemEntryBO invoiceItemEntryBO = copyInvoiceItem(invoiceEntryBO, invoiceItemVO);
                // The same item object goes into two lists: the head's own list and the context's
                // flat list, which CreateInvoiceEntryServiceImpl walks to create item rows.
                invoiceEntryBO.getInvoiceItemEntryBOs().add(invoiceItemEntryBO);
                invoiceContext.getInvoiceItemEntryBOs().add(invoiceItemEntryBO);
            }
        }
    }

    private InvoiceEntryBO copyInvoiceHead(InvoiceVO invoiceVO) {
        InvoiceEntryBO invoiceEntryBO = new InvoiceEntryBO();
        // A new id is drawn for each invoice; later the item rows and the invoice-expense mapping
        // rows point at the invoice row through this id.
        invoiceEntryBO.setEntryId(ORM.create().genLongId(entityName));
        invoiceEntryBO.setSerialNo(invoiceVO.getSerialNo());
        invoiceEntryBO.setInvoiceType(invoiceVO.getInvoiceType());
        invoiceEntryBO.setInvoiceCode(invoiceVO.getInvoiceCode());
        invoiceEntryBO.setInvoiceNo(invoiceVO.getInvoiceNo());
        invoiceEntryBO.setInvoiceDate(invoiceVO.getInvoiceDate());
        // A missing total, tax or airport fee becomes zero, so later sums and comparisons never
        // meet null here.
        invoiceEntryBO.setTotalAmount(ObjectUtils.defaultIfNull(invoiceVO.getTotalAmount(), BigDecimal.ZERO));
        invoiceEntryBO.setTaxAmount(ObjectUtils.defaultIfNull(invoiceVO.getTaxAmount(), BigDecimal.ZERO));
        invoiceEntryBO.setAirportConstructionFee(ObjectUtils.defaultIfNull(invoiceVO.getAirportConstructionFee(), BigDecimal.ZERO));
        // The currency is the field value at the time of the call; it is 0 if setInvoiceCurrencyId
        // was never called, and every invoice of the run gets the same value.
        invoiceEntryBO.setInvoiceCurrencyId(invoiceCurrencyId);
        invoiceEntryBO.setBuyerOrgName(invoiceVO.getBuyerName());
        invoiceEntryBO.setBuyerTaxNo(invoiceVO.getBuyerTaxNo());
        invoiceEntryBO.setMakeOutCompanyName(invoiceVO.getSalerName());
        invoiceEntryBO.setPassengerName(invoiceVO.getPassengerName());
        invoiceEntryBO.setCustomerIDNumber(invoiceVO.getCustomerIdentityNum());
        invoiceEntryBO.setRegion(invoiceVO.getRegion());
        invoiceEntryBO.setFrom(invoiceVO.getFrom());
        invoiceEntryBO.setTo(invoiceVO.getTo());
        invoiceEntryBO.setStartCity(invoiceVO.getStartCity());
        invoiceEntryBO.setDestCity(invoiceVO.getDestCity());
        invoiceEntryBO.setSeatGrade(invoiceVO.getSeatGrade());
        // 可抵扣金额和入账金额由抵扣服务计算, 此处先置0
        invoiceEntryBO.setIsOffset(false);
        invoiceEntryBO.setOffsetAmount(BigDecimal.ZERO);
        invoiceEntryBO.setInOutAmount(BigDecimal.ZERO);
        return invoiceEntryBO;
    }

    private InvoiceItemEntryBO copyInvoiceItem(InvoiceEntryBO invoiceEntryBO, InvoiceItemVO invoiceItemVO) {
        InvoiceItemEntryBO invoiceItemEntryBO = new InvoiceItemEntryBO();
        // This back-reference is how the invoice entry service finds the head's entry id for the
        // item row and for the mapping row.
        invoiceItemEntryBO.setInvoiceEntryBO(invoiceEntryBO);
        // A missing goods code or name becomes an empty string, not null.
        invoiceItemEntryBO.setGoodsCode(StringUtils.defaultString(invoiceItemVO.getGoodsCode()));
        invoiceItemEntryBO.setGootsName(StringUtils.defaultString(invoiceItemVO.getGoodsName()));
        BigDecimal taxAmount = ObjectUtils.defaultIfNull(invoiceItemVO.getTaxAmount(), BigDecimal.ZERO);
        // Missing amounts count as zero, so the total set below stays defined; for example a
        // detail amount of 100 and a tax of 13 give 113, and a detail of 100 with no tax gives
        // 100.
        BigDecimal excludedTaxAmount = ObjectUtils.defaultIfNull(invoiceItemVO.getDetailAmount(), BigDecimal.ZERO);
        invoiceItemEntryBO.setTaxRate(ObjectUtils.defaultIfNull(invoiceItemVO.getTaxRate(), BigDecimal.ZERO));
        invoiceItemEntryBO.setTaxAmount(taxAmount);
        invoiceItemEntryBO.setExcludedTaxAmount(excludedTaxAmount);
        // 价税合计 = 不含税金额 + 税额
        invoiceItemEntryBO.setTotalAmount(excludedTaxAmount.add(taxAmount));
        invoiceItemEntryBO.setIsOffset(false);
        invoiceItemEntryBO.setOffsetAmount(BigDecimal.ZERO);
        // 映射费用项目时, 明细按单据的类型关联费用项目或行程项目; 补开发票和不映射时不关联
        if (isMapExpenseItem && !isSupplement) {
            // Any entity name that contains "trip" gives TRIP_ITEM and every other name gives
            // EXPENSE_ITEM; when mapping is off or the invoice is a supplement, the item enum is
            // left unset.
            invoiceItemEntryBO.setItemEnum(StringUtils.contains(entityName, "trip") ? ItemEnum.TRIP_ITEM : ItemEnum.EXPENSE_ITEM);
        }
        return invoiceItemEntryBO;
    }

    public long getInvoiceCurrencyId() {
        return invoiceCurrencyId;
    }

    public void setInvoiceCurrencyId(long invoiceCurrencyId) {
        this.invoiceCurrencyId = invoiceCurrencyId;
    }

    public boolean isSupplement() {
        return isSupplement;
    }

    /**
     * Must be set before process, because copyInvoiceItem reads it for each item.
     */
    public void setSupplement(boolean isSupplement) {
        this.isSupplement = isSupplement;
    }

    public boolean isMapExpenseItem() {
        return isMapExpenseItem;
    }

    /**
     * Like setSupplement, this only affects items copied after the call.
     */
    public void setMapExpenseItem(boolean isMapExpenseItem) {
        this.isMapExpenseItem = isMapExpenseItem;
    }
}
