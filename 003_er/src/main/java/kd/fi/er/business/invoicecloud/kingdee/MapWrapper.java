package kd.fi.er.business.invoicecloud.kingdee;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Typed reads over one raw invoice map returned by the invoice cloud. A missing key reads as null.
 */
public class MapWrapper {

    private final Map<?, ?> raw;

    public MapWrapper(Map<?, ?> raw) {
        // raw may be null. Every read then returns null instead of throwing.
        this.raw = raw;
    }

    public Object get(String key) {
        return raw == null ? null : raw.get(key);
    }

    /**
     * The value as text; numbers and other values are turned into their string form.
     */
    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    /**
     * The value as a decimal; numbers and numeric text are converted, blank text reads as null.
     */
    public BigDecimal getBigDecimal(String key) {
        Object value = get(key);
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            // Going through toString keeps the printed value. For example, a Double 0.1 becomes
            // exactly 0.1 and not its long binary expansion.
            return new BigDecimal(value.toString());
        }
        String text = value.toString().trim();
        // Text that is not a number throws NumberFormatException.
        return text.isEmpty() ? null : new BigDecimal(text);
    }

    /**
     * The value as a list of maps (for example the invoice items).
     */
    @SuppressWarnings("unchecked")
    public List<Map> getList(String key) {
        // This cast is not checked. A missing key gives null, and a value that is not a list fails
        // when it is used.
        return (List<Map>) get(key);
    }
}
