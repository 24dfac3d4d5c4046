/*
 * Adapts the base invoice report to checking-pay bills. It swaps in checking-pay select SQL and
 * moves the org filters from cost company and company to company and applier company. A validation
 * status filter is dropped from the main query, and any such item then empties the whole result.
 */
package kd.fi.er.report.invoice.service;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.FilterInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.fi.er.report.invoice.service.util.InvoiceRptSQL;

public class CheckingPayBillInvoiceInfoImpl extends AbstractInvoiceInfoDataSet {
    private static Log logger = LogFactory.getLog(CheckingPayBillInvoiceInfoImpl.class);

    @Deprecated
    protected CheckingPayBillInvoiceInfoImpl(String billType) {
        super(billType);
    }

    protected CheckingPayBillInvoiceInfoImpl(String billType, Map<String, Set<Long>> permOrgMap) {
        super(billType, permOrgMap);
    }

    @Override
    public DataSet getDataSet(FilterInfo filterInfo) {
        DataSet result = super.getDataSet(filterInfo);
        // The base history filter already removes stored invoices under this condition, so here
        // the main rows are removed too and the result is empty.
        result = whereresult(filterInfo, result);
        return result;
    }

    private DataSet whereresult(FilterInfo filterInfo, DataSet result) {
        if (filterInfo.getFilterItem("customie_validatest") != null) {
            result = result.where("1 != 1");
        }
        return result;
    }

    @Override
    protected String getHistoryBillSelectFieldsSQL() {
        return InvoiceRptSQL.historyCheckingPayBillSelectFieldsSQL;
    }

    @Override
    protected String getMainSelectFieldsSQL() {
        return InvoiceRptSQL.mainCheckingPaySelectFiedsSQL;
    }

    @Override
    protected void addBillCommonFilter(FilterInfo filterInfo, List<QFilter> list) {
        super.addBillCommonFilter(filterInfo, list);
        // Removes the base conditions on costcompany and company, including their .name fallbacks.
        // The cost company item, or the permitted organizations, then filters company.id, and the
        // company item filters appliercompany.id.
        List<QFilter> orgFilter = list.stream().filter(v -> v.getProperty().startsWith("costcompany.") || v.getProperty().startsWith("company."))
            .collect(Collectors.toList());
        list.removeAll(orgFilter);
        addList(list, getMainOrgFilter(filterInfo, "customcostcompany.id", "company.id"));
        addList(list, getQFilter(filterInfo, "customcompany.id", "appliercompany.id"));
    }

    @Override
    protected List<QFilter> getMainDataSetFilter(FilterInfo filterInfo, Object[] historyBills) {
        List<QFilter> mainDataSetFilter = super.getMainDataSetFilter(filterInfo, historyBills);
        // The validation status condition is removed from the main query, leaving whereresult to
        // handle it on the finished set.
        if (getQFilter(filterInfo, "customie_validatest", "invoiceentry.ie_validatest") != null) {
            List<QFilter> validatest = mainDataSetFilter.stream().filter(v -> v.getProperty().startsWith("invoiceentry.ie_validatest"))
                .collect(Collectors.toList());
            mainDataSetFilter.removeAll(validatest);
        }
        return mainDataSetFilter;
    }
}
