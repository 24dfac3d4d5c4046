/*
 * Turns the JSON text returned by the invoice cloud into invoice detail objects with fastjson.
 * parseInvoiceDetailReturnVO does the parsing with a date deserializer registered and converts any
 * parsing exception into an InvoiceCloudException that carries the raw JSON. parseInvoiceVO calls
 * it and unwraps the data list, returning an empty list when there are no invoices.
 */
package kd.fi.er.business.invoicecloud.v2.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.v2.InvoiceDateFormatDeserializer;
import kd.fi.er.common.exception.invoice.InvoiceCloudException;
import kd.fi.er.common.model.invoice.InvoiceDetailRetrunVO;
import kd.fi.er.common.model.invoice.InvoiceVO;

public class InvoiceJsonParseUtils {
    private static final Log log = LogFactory.getLog(InvoiceJsonParseUtils.class);

    public static List<InvoiceVO> parseInvoiceVO(String apiReturnJson) throws InvoiceCloudException {
        List<InvoiceVO> invoice = InvoiceJsonParseUtils.parseInvoiceDetailReturnVO(apiReturnJson)
                .getData();
        if (invoice == null || invoice.isEmpty()) {
            // The empty list returned here is immutable, so callers must not add to it.
            return Collections.emptyList();
        }
        return invoice;
    }

    public static InvoiceDetailRetrunVO parseInvoiceDetailReturnVO(String apiReturnJson)
            throws InvoiceCloudException {
        InvoiceDetailRetrunVO invoiceDetailRetrunVO = null;
        try {
            // A fresh config per call keeps the Date deserializer local to this parse instead of
            // changing fastjson's global config.
            ParserConfig config = new ParserConfig();
            config.putDeserializer(Date.class, InvoiceDateFormatDeserializer.getInstance());
            invoiceDetailRetrunVO = JSON.parseObject(apiReturnJson, InvoiceDetailRetrunVO.class,
                    config,
                    JSON.DEFAULT_PARSER_FEATURE, new Feature[0]);
        } catch (Exception e) {
            // The raw JSON is appended to the localized message so that the failing response can
            // be seen in the exception.
            throw new InvoiceCloudException(
                    new StringBuilder(
                            ResManager.loadKDString("发票云返回的发票详情解析异常,请联系管理员.",
                                    "InvoiceJsonParseUtils_0", "fi-er-business",
                                    new Object[0])).append(",apiReturnJson:").append(apiReturnJson)
                            .toString(),
                    e);
        }

        // Can be null when the parser returns no object for the input.
        return invoiceDetailRetrunVO;
    }
}
