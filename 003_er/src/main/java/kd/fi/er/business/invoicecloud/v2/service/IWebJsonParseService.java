/*
 * Contract for turning the raw JSON string a page returns into a set of invoice serial numbers.
 */
package kd.fi.er.business.invoicecloud.v2.service;

import java.util.Set;

import kd.fi.er.common.exception.invoice.InvoiceCloudException;

/**
 * 从页面返回的 JSON 中解析发票流水号
 **/
public interface IWebJsonParseService {
    public Set<String> getSerialNosFromWeb(String rawStr) throws InvoiceCloudException;
}
