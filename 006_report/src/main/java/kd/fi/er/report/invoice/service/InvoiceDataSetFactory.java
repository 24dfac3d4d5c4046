package kd.fi.er.report.invoice.service;

import java.util.Map;
import java.util.Set;

/**
 * 发票数据取数工厂: the invoice data source of one bill type. Checking pay bills keep their own header
 * fields and filters; every other bill type is read by the common source.
 */
public class InvoiceDataSetFactory {

    private InvoiceDataSetFactory() {
    }

    /**
     * @param billType   单据类型, e.g. er_dailyreimbursebill
     * @param permOrgMap 权限内的组织 by appId, shared by the bill types of one query
     */
    public static AbstractInvoiceInfoDataSet getInstance(String billType, Map<String, Set<Long>> permOrgMap) {
        // Only the exact key takes the checking source; every other key, even an unknown one, gets
        // the common one.
        if ("er_checkingpaybill".equals(billType)) {
            return new CheckingPayBillInvoiceInfoImpl(billType, permOrgMap);
        }
        // An empty anonymous subclass: the common source needs no class of its own, and each call
        // makes a new one.
        return new AbstractInvoiceInfoDataSet(billType, permOrgMap) {
        };
    }
}
