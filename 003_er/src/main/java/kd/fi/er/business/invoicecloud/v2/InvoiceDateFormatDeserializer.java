/*
 * Parses date strings in invoice JSON for fastjson through one shared instance. The billCreateTime
 * field is read as date plus time, and every other field as date only. Blank or unparseable text
 * becomes null instead of an error.
 */
package kd.fi.er.business.invoicecloud.v2;

import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.deserializer.AbstractDateDeserializer;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Objects;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang3.StringUtils;

public class InvoiceDateFormatDeserializer extends AbstractDateDeserializer implements ObjectDeserializer {
    private static final Log log = LogFactory.getLog(InvoiceDateFormatDeserializer.class);
    private static final InvoiceDateFormatDeserializer INSTANCE = new InvoiceDateFormatDeserializer();

    public static InvoiceDateFormatDeserializer getInstance() {
        return INSTANCE;
    }

    private InvoiceDateFormatDeserializer() {
    }

    @Override
    protected <T> T cast(DefaultJSONParser defaultJSONParser, Type clazz, Object fieldName, Object value) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe and
        // this single instance is shared by all parses.
        SimpleDateFormat dataFormater = null;
        if (Objects.equals(fieldName, "billCreateTime")) {
            dataFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        } else {
            dataFormater = new SimpleDateFormat("yyyy-MM-dd");
        }
        // Null or blank input returns null without attempting a parse.
        if (value != null && !StringUtils.isBlank(value.toString())) {
            try {
                return (T) dataFormater.parse(((String) value));
            } catch (ParseException e) {
                // A bad value is logged with its field name and yields null, so one malformed date
                // does not abort the whole JSON parse.
                log.info("发票日期解析异常,fieldName:" + fieldName);
                return null;
            }
        }
        return null;
    }

    @Override
    public int getFastMatchToken() {
        return JSONToken.LITERAL_STRING;
    }
}
