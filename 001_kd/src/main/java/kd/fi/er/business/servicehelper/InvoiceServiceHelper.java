/*
 * Reads the serial numbers of the invoices on a bill's invoice entry.
 */
package kd.fi.er.business.servicehelper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;

import org.apache.commons.lang3.StringUtils;

/**
 * 单据上的发票
 */
public class InvoiceServiceHelper {

    /**
     * 单据发票分录上所有发票的流水号, in row order; rows without a serial number are left out.
     */
    public static List<String> getAllSerialNos(IDataModel model) {
        // A bill without the invoice entry gives an empty, changeable list rather than an error.
        if (model.getProperty("invoiceentry") == null) {
            return new java.util.ArrayList<>();
        }
        // Blank serial numbers are dropped, so the list can be shorter than the number of rows.
        return model.getEntryEntity("invoiceentry").stream()
                .map((DynamicObject invoiceEntry) -> invoiceEntry.getString("serialno"))
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
    }
}
