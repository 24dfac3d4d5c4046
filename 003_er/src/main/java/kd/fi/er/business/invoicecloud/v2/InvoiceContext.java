/*
 * Carries the working state of one invoice parse: the raw input text, the parse service chosen for
 * that text, the lists of invoices, expense entries, invoice entries and invoice item entries, and
 * the invoice configuration. Every list and the configuration start as empty instances, so these
 * getters return null on a fresh context only if a setter was given null. Getters hand back the
 * stored objects themselves, so steps that share one context fill the same lists by adding to
 * them.
 */
package kd.fi.er.business.invoicecloud.v2;

import java.util.ArrayList;
import java.util.List;

import kd.fi.er.business.invoicecloud.v2.service.IWebJsonParseService;
import kd.fi.er.common.model.invoice.InvoiceConfig;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.common.model.invoice.bo.ExpenseEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceEntryBO;
import kd.fi.er.common.model.invoice.bo.InvoiceItemEntryBO;

/**
 * 上下文信息.
 */
public class InvoiceContext {
    /** 原始数据参数信息. */
    private String rowString;
    /** 根据数据内容,选择的序列化器. */
    private IWebJsonParseService deserializeService;
    /** 发票. */
    private List<InvoiceVO> invoiceVOs = new ArrayList<>();
    /** 费用明细 */
    private List<ExpenseEntryBO> expenseEntryBOs = new ArrayList<>();
    /** 发票明细. */
    private List<InvoiceEntryBO> invoiceEntryBOs = new ArrayList<>();
    /** 发票项目明细. */
    private List<InvoiceItemEntryBO> invoiceItemEntryBOs = new ArrayList<>();
    /** 发票配置信息. */
    private InvoiceConfig invoiceConfig = new InvoiceConfig();

    public String getRowString() {
        return rowString;
    }

    public void setRowString(String rowString) {
        this.rowString = rowString;
    }

    /**
     * Null until a caller sets it; nothing in this class picks a service from the raw text.
     */
    public IWebJsonParseService getDeserializeService() {
        return deserializeService;
    }

    public void setDeserializeService(IWebJsonParseService deserializeService) {
        this.deserializeService = deserializeService;
    }

    public List<InvoiceVO> getInvoiceVOs() {
        return invoiceVOs;
    }

    /**
     * Replaces the list reference instead of copying into it, so anyone still holding the earlier
     * list no longer sees what this context stores.
     */
    public void setInvoiceVOs(List<InvoiceVO> invoiceVOs) {
        this.invoiceVOs = invoiceVOs;
    }

    public List<ExpenseEntryBO> getExpenseEntryBOs() {
        return expenseEntryBOs;
    }

    public void setExpenseEntryBOs(List<ExpenseEntryBO> expenseEntryBOs) {
        this.expenseEntryBOs = expenseEntryBOs;
    }

    public List<InvoiceEntryBO> getInvoiceEntryBOs() {
        return invoiceEntryBOs;
    }

    public void setInvoiceEntryBOs(List<InvoiceEntryBO> invoiceEntryBOs) {
        this.invoiceEntryBOs = invoiceEntryBOs;
    }

    public List<InvoiceItemEntryBO> getInvoiceItemEntryBOs() {
        return invoiceItemEntryBOs;
    }

    public void setInvoiceItemEntryBOs(List<InvoiceItemEntryBO> invoiceItemEntryBOs) {
        this.invoiceItemEntryBOs = invoiceItemEntryBOs;
    }

    public InvoiceConfig getInvoiceConfig() {
        return invoiceConfig;
    }

    public void setInvoiceConfig(InvoiceConfig invoiceConfig) {
        this.invoiceConfig = invoiceConfig;
    }
}
