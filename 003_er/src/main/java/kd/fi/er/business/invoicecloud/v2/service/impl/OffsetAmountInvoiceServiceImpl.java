/*
 * Works out the deductible (offset) tax for each invoice and invoice line in the InvoiceContext,
 * then derives each invoice's booked amount. For each invoice it loads the enabled er_invoicetype
 * record matching the invoice type, falling back to the key_11 type. That record's isoffset flag
 * and optional JavaScript condition, run per line through Rhino, decide whether each line is
 * deductible. Line results roll up to the invoice header, and the isOrgOffset flag can force the
 * header to non-deductible. All results are written back into the business objects in place.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.invoicecloud.kingdee.InvoiceTypeEnum;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.AbstractInvoiceService;
import kd.fi.er.business.js.ErContextFactory;
import kd.fi.er.common.model.invoice.bo.InvoiceEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;

import org.apache.commons.lang3.StringUtils;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * 按发票类型的抵扣规则计算发票及明细的可抵扣金额
 **/
public class OffsetAmountInvoiceServiceImpl extends AbstractInvoiceService {
    private static final Log logger = LogFactory.getLog(OffsetAmountInvoiceServiceImpl.class);
    /**
     * SimpleDateFormat keeps mutable state, so executeJs formats dates inside a synchronized block
     * on this shared static instance.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final ErContextFactory contextFactory = new ErContextFactory();
    /**
     * When false, headers are never marked deductible and the booked amount is not set; it
     * defaults to true.
     */
    private boolean isOrgOffset = true;

    public OffsetAmountInvoiceServiceImpl(InvoiceContext invoiceContext) {
        super(invoiceContext);
    }

    /**
     * The model argument is not stored; this constructor behaves like the single-argument one,
     * with isOrgOffset true.
     */
    public OffsetAmountInvoiceServiceImpl(InvoiceContext invoiceContext, IDataModel model) {
        this(invoiceContext);
        isOrgOffset = true;
    }

    public OffsetAmountInvoiceServiceImpl(InvoiceContext invoiceContext, boolean isOrgOffset) {
        this(invoiceContext);
        this.isOrgOffset = isOrgOffset;
    }

    @Override
    public void process() {
        logger.info("可抵扣服务处理开始");
        final List<InvoiceEntryBO> invoiceEntryBOs = invoiceContext.getInvoiceEntryBOs();
        invoiceEntryBOs.forEach(invoiceEntryBO -> {
            List<InvoiceItemEntryBO> invoiceItemEntryBOs = invoiceEntryBO.getInvoiceItemEntryBOs();

            // A blank type becomes "", which normally matches no record and so triggers the
            // fallback below.
            String type = StringUtils.defaultIfBlank(invoiceEntryBO.getInvoiceType(), "");
            QFilter filter = QFilter.of("enable=? and number=?", new Object[]{"1", type});
            Map<Object, DynamicObject> loadFromCache =
                    BusinessDataServiceHelper.loadFromCache("er_invoicetype", new QFilter[]{filter});
            // An unknown or disabled type falls back to the key_11 invoice type rule.
            if (CollectionUtils.isEmpty(loadFromCache)) {
                type = InvoiceTypeEnum.key_11.getValue();
                filter = QFilter.of("enable=? and number=?", new Object[]{"1", type});
                loadFromCache = BusinessDataServiceHelper.loadFromCache("er_invoicetype", new QFilter[]{filter});
            }

            String js = "";
            boolean isOffset = false;
            // If even the fallback type is missing, isOffset stays false and js stays empty, so
            // every line becomes non-deductible with zero offset.
            if (CollectionUtils.isEmpty(loadFromCache)) {
                logger.info("找不到合适的发票类型. {}", type);
            } else {
                // Only the first matching record is used; its script is read only when isoffset is
                // true.
                final DynamicObject offsetRuleDO = loadFromCache.values().iterator().next();
                isOffset = offsetRuleDO.getBoolean("isoffset");
                if (isOffset) {
                    js = offsetRuleDO.getString("js");
                }
            }


            final String finalJs = js;
            boolean finalIsOffset = isOffset;
            invoiceItemEntryBOs.forEach(invoiceItemEntryBO -> {
                // The type's isoffset flag is the default, and a non-blank script overrides it per
                // line. Any script failure, including a non-Boolean result, aborts the whole
                // process with a RuntimeException.
                boolean result = finalIsOffset;
                if (StringUtils.isNotBlank(finalJs)) {
                    try {
                        result = executeJs(finalJs, invoiceItemEntryBO);
                    } catch (Exception e) {
                        throw new RuntimeException(ResManager.loadKDString("发票抵扣自定义条件解析异常异常",
                                "OffsetAmountInvoiceServiceImpl_1",
                                "fi-er-business", new Object[0]), e);

                    }
                }
                invoiceItemEntryBO.setIsOffset(result);
                // A deductible line offsets its full tax amount. For example, a line with tax 13
                // gets offset 13 if deductible, otherwise 0.
                BigDecimal offsetAmount1 =
                        result ? invoiceItemEntryBO.getTaxAmount() : BigDecimal.ZERO;
                invoiceItemEntryBO.setOffsetAmount(offsetAmount1);
            });

            //发票头抵扣默认规则是有一条明细抵扣就可抵扣
            boolean isHeadOffset = invoiceItemEntryBOs.stream()
                    .anyMatch(invoiceItemEntryBO -> invoiceItemEntryBO.getIsOffset());

            //不按组织抵扣时发票头不抵扣
            if (!isOrgOffset) {
                isHeadOffset = false;
            }


            invoiceEntryBO.setIsOffset(isHeadOffset);

            // Header offset is the sum of the deductible lines' offsets. For example, lines with
            // tax 13 and 6, both deductible, give 19.
            BigDecimal offsetAmount = BigDecimal.ZERO;
            if (isHeadOffset) {
                offsetAmount = invoiceItemEntryBOs.stream()
                        .filter(invoiceItemEntryBO -> invoiceItemEntryBO.getIsOffset())
                        .map(invoiceItemEntryBO -> invoiceItemEntryBO.getOffsetAmount())
                        .reduce(BigDecimal::add)
                        .orElse(BigDecimal.ZERO);
            }

            invoiceEntryBO.setOffsetAmount(offsetAmount);

            //发票入账金额 = 发票价税合计 - 可抵扣金额
            if (isOrgOffset) {
                // Booked amount is total minus offset, so a total of 119 with offset 19 gives 100.
                if (invoiceEntryBO.getTotalAmount() != null && invoiceEntryBO.getTotalAmount().compareTo(offsetAmount) >= 0) {
                    invoiceEntryBO
                            .setInOutAmount(invoiceEntryBO.getTotalAmount().subtract(offsetAmount));
                } else {
                    // If the total is null or below the offset, the total itself is used unchanged
                    // (possibly null), so the booked amount never goes negative.
                    invoiceEntryBO
                            .setInOutAmount(invoiceEntryBO.getTotalAmount());
                }
            }

        });
        logger.info("可抵扣服务处理结束");
    }

    /**
     * Evaluates a user-defined deduction condition for one invoice line. The script sees
     * invoicedate (yyyy-MM-dd or an empty string), goodsname, goodscode, passengername, idcard and
     * region as variables and must return a JavaScript boolean.
     */
    private Boolean executeJs(String js, InvoiceItemEntryBO item) {
        logger.info("可抵扣条件判断 js：{}, 发票明细：{} ", js, item);
        Context context = contextFactory.makeContext();
        contextFactory.enterContext(context);
        try {
            // The script runs in a new scope whose prototype holds the standard objects. Its
            // variables go into that scope, not the shared prototype.
            ScriptableObject prototype = context.initStandardObjects();
            prototype.setParentScope(null);
            Scriptable scope = context.newObject(prototype);
            scope.setPrototype(prototype);

            // 发票日期
            final Date invoiceDate = (item.getInvoiceEntryBO().getInvoiceDate());
            final String dateString;
            synchronized (dateFormat) {
                dateString = invoiceDate != null ? dateFormat.format(invoiceDate) : "";
            }
            scope.put("invoicedate", scope, dateString);

            // 货物名称
            scope.put("goodsname", scope, item.getGootsName());
            // 货物编码
            scope.put("goodscode", scope, item.getGoodsCode());
            // 乘车人、身份证号、出行地点
            scope.put("passengername", scope, item.getInvoiceEntryBO().getPassengerName());
            scope.put("idcard", scope, item.getInvoiceEntryBO().getCustomerIDNumber());
            scope.put("region", scope, item.getInvoiceEntryBO().getRegion());
            // The result is cast to Boolean, so a script returning any other type throws
            // ClassCastException, which process wraps.
            return (Boolean) context.evaluateString(scope, js, null, -1, null);
        } finally {
            // Always leaves the context entered above, even when evaluation throws.
            Context.exit();
        }
    }

    /**
     * 是否按组织抵扣，默认是true
     *
     * @param isOrgOffset
     */
    public void setOrgOffset(boolean isOrgOffset) {
        this.isOrgOffset = isOrgOffset;
    }
}
