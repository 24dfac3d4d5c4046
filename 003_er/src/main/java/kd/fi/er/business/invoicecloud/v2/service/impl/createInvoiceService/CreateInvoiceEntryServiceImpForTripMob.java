/*
 * Appends the invoice header and invoice item business objects from the invoice context to JSON
 * lists kept in the form's page cache. Each list is stored under a fixed prefix plus expenseId.
 * process sorts the header list by invoice date in place and then runs both helpers. Each helper
 * reads any JSON already under its key, appends the new objects after the old ones and writes the
 * whole list back. Repeated imports for the same expenseId therefore accumulate entries. The item
 * list is neither sorted nor checked for emptiness.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kd.bos.form.IPageCache;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.common.model.invoice.bo.InvoiceEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;

import org.apache.commons.lang3.StringUtils;

public class CreateInvoiceEntryServiceImpForTripMob extends CreateInvoiceServiceI {

    private static final Log log = LogFactory.getLog(CreateInvoiceEntryServiceImpForTripMob.class);

    private AbstractFormPlugin formPlugin;

    private Long expenseId;

    public CreateInvoiceEntryServiceImpForTripMob(InvoiceContext invoiceContext, Long expenseId, AbstractFormPlugin formPlugin) {
        super(invoiceContext);
        this.formPlugin = formPlugin;
        this.expenseId = expenseId;
    }



    @Override
    public void process() {
        List<InvoiceEntryBO> invoiceEntryBOs = invoiceContext.getInvoiceEntryBOs();
        // Returning here skips both cache writes, so item entries are not stored when there are no
        // header entries.
        if (invoiceEntryBOs.size() <= 0) {
            log.info("未导入任何发票");
            return;
        }
        /**
         * 按发票日期排序
         */
        invoiceEntryBOs.sort(Comparator.comparing(InvoiceEntryBO::getInvoiceDateForSort));
        //设置头行程分录发票附表
        createInvoiceHeadEntry(invoiceEntryBOs);
        //设置分录发票附表
        createInvoiceItemEntry(invoiceContext.getInvoiceItemEntryBOs());
    }



    private void createInvoiceHeadEntry(List<InvoiceEntryBO> invoiceEntryBOs){
        IPageCache pCache = formPlugin.getPageCache();
        // With expenseId 1001 the key is "invoiceentry1001"; a null expenseId gives
        // "invoiceentrynull".
        String headStr = "invoiceentry"+this.expenseId;
        String existsJson = pCache.get(headStr);
        List<InvoiceEntryBO> invoiceEntryBOList = new ArrayList<>();
        // An absent or empty cache value starts a fresh list instead of parsing.
        if (!StringUtils.isEmpty(existsJson)){
            invoiceEntryBOList.addAll(JSON.parseArray(existsJson,InvoiceEntryBO.class));
        }
        // Earlier entries stay first. The date sort applied only to the new batch, so the combined
        // list is not sorted across imports.
        invoiceEntryBOList.addAll(invoiceEntryBOs);
        String invoiceEntry = JSON.toJSONString(invoiceEntryBOList);
        pCache.put(headStr, invoiceEntry);
    }

    private void createInvoiceItemEntry(List<InvoiceItemEntryBO> invoiceItemEntryBOs){
        IPageCache pCache = formPlugin.getPageCache();
        // The same expenseId suffix pairs these items with the header list.
        String headStr = "invoiceitementry"+this.expenseId;
        String existsJson = pCache.get(headStr);
        List<InvoiceItemEntryBO> invoiceItemEntryBOList = new ArrayList<>();
        if (!StringUtils.isEmpty(existsJson)){
            invoiceItemEntryBOList.addAll(JSON.parseArray(existsJson,InvoiceItemEntryBO.class));
        }
        // A null item list would make addAll throw before the cache is updated.
        invoiceItemEntryBOList.addAll(invoiceItemEntryBOs);
        String invoiceItemEntry = JSON.toJSONString(invoiceItemEntryBOList);
        pCache.put(headStr, invoiceItemEntry);
    }
}
