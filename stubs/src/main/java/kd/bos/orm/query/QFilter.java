// Stand-in for the platform's QFilter: a condition on a property (dotted paths through references and entries),
// combined with and/or, parsed from an expression by of(), and evaluated against DynamicObjects.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The filter that matches every row, as the platform writes it. */
    public static final String QF = "1=1";

    private String property;
    private String cp;
    private Object value;
    /** For a constant condition such as "1=1" or "1!=1". */
    private Boolean constant;
    private List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp == null ? "=" : cp.trim().toLowerCase();
        this.value = value;
    }

    private QFilter(boolean constant) {
        this.property = "1";
        this.cp = "=";
        this.value = constant ? 1 : 0;
        this.constant = constant;
    }

    public static QFilter of(String expression, Object... params) {
        return new Parser(expression, params).parse();
    }

    public static QFilter isNull(String property) {
        return new QFilter(property, QCP.is_null, null);
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, QCP.is_notnull, null);
    }

    public QFilter and(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("AND", filter));
        }
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        if (filter != null) {
            nests.add(new QFilterNest("OR", filter));
        }
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public QFilter copy() {
        QFilter c = new QFilter(property, cp, value);
        c.constant = constant;
        for (QFilterNest n : nests) {
            c.nests.add(new QFilterNest(n.getOp(), n.getFilter().copy()));
        }
        return c;
    }

    public String getProperty() {
        return property;
    }

    public void __setProperty(String property) {
        this.property = property;
    }

    public String getCP() {
        return cp;
    }

    public String getCompareType() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void __setValue(Object value) {
        this.value = value;
    }

    /** The nested filters joined to this one; with children, theirs too. */
    public List<QFilterNest> getNests(boolean includeChildren) {
        List<QFilterNest> all = new ArrayList<>();
        for (QFilterNest n : nests) {
            all.add(n);
            if (includeChildren) {
                all.addAll(n.getFilter().getNests(true));
            }
        }
        return all;
    }

    public void clearNests() {
        nests.clear();
    }

    /** The properties this filter and its nested ones name. */
    public String[] getProperties() {
        Set<String> props = new LinkedHashSet<>();
        if (constant == null) {
            props.add(property);
        }
        for (QFilterNest n : getNests(true)) {
            if (n.getFilter().constant == null) {
                props.add(n.getFilter().property);
            }
        }
        return props.toArray(new String[0]);
    }

    public String toSerializedString() {
        return toString();
    }

    /** SQL-like text read as the chain is: the part built so far is bracketed before each nest joins it. */
    @Override
    public String toString() {
        String text = constant != null ? (constant ? "1 = 1" : "1 != 1") : leafString();
        for (QFilterNest n : nests) {
            text = "(" + text + ") " + n.getOp() + " (" + n.getFilter() + ")";
        }
        return text;
    }

    /** The condition as SQL-like text (it serves as a DataSet filter expression). */
    private String leafString() {
        if (cp.contains("null")) {
            return property + " " + cp;
        }
        if (cp.endsWith("in")) {
            List<String> items = new ArrayList<>();
            for (Object v : toList(value)) {
                items.add(sqlValue(v));
            }
            return property + " " + cp + " (" + String.join(", ", items) + ")";
        }
        return property + " " + cp + " " + sqlValue(value);
    }

    private static String sqlValue(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v == null) {
            return "null";
        }
        if (v instanceof Number) {
            return v.toString();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? "1" : "0";
        }
        if (v instanceof Date) {
            v = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        return "'" + v.toString().replace("'", "''") + "'";
    }

    // ---- evaluation ----

    /** True when the object meets this filter; a path through an entry is met when one of its rows meets it. */
    public boolean test(DynamicObject obj) {
        return test(obj, (o, p) -> PathValues.values(o, p, null));
    }

    /** Evaluates with the given resolver of a property path to its values. */
    public boolean test(DynamicObject obj, BiFunction<DynamicObject, String, List<Object>> resolver) {
        // Left to right: each and/or joins all that was built before it, so a.or(b).and(c) is (a or b) and c.
        boolean result = testLeaf(obj, resolver);
        for (QFilterNest n : nests) {
            result = n.isAnd() ? result && n.getFilter().test(obj, resolver) : result || n.getFilter().test(obj, resolver);
        }
        return result;
    }

    public static boolean testAll(DynamicObject obj, QFilter[] filters,
                                  BiFunction<DynamicObject, String, List<Object>> resolver) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(obj, resolver)) {
                    return false;
                }
            }
        }
        return true;
    }

    private boolean testLeaf(DynamicObject obj, BiFunction<DynamicObject, String, List<Object>> resolver) {
        if (constant != null) {
            return constant;
        }
        // A number in the property's place is that constant, as in the SQL "1 != 1".
        List<Object> actual = property != null && property.matches("-?\\d+(\\.\\d+)?")
                ? Arrays.asList((Object) new BigDecimal(property)) : resolver.apply(obj, property);
        switch (cp) {
            case "is null":
                return actual.isEmpty() || actual.stream().anyMatch(QFilter::isNullValue);
            case "is not null":
                return actual.stream().anyMatch(v -> !isNullValue(v));
            case "in":
                return actual.stream().anyMatch(a -> toList(value).stream().anyMatch(e -> compare(a, e) == 0));
            case "not in":
                return actual.stream().allMatch(a -> toList(value).stream().noneMatch(e -> compare(a, e) == 0));
            case "!=":
            case "<>":
                return actual.isEmpty() ? value != null : actual.stream().anyMatch(a -> compare(a, value) != 0);
            case "like":
                return actual.stream().anyMatch(a -> a != null && likeMatch(a.toString(), String.valueOf(value)));
            case "not like":
                return actual.stream().noneMatch(a -> a != null && likeMatch(a.toString(), String.valueOf(value)));
            case "ftlike":
                return actual.stream().anyMatch(a -> a != null && a.toString().contains(String.valueOf(value)));
            default:
                return actual.stream().anyMatch(a -> a != null && value != null && matches(compare(a, value)));
        }
    }

    private boolean matches(int c) {
        switch (cp) {
            case "=":
                return c == 0;
            case ">":
                return c > 0;
            case ">=":
                return c >= 0;
            case "<":
                return c < 0;
            case "<=":
                return c <= 0;
            default:
                throw new IllegalArgumentException("Unknown compare type: " + cp);
        }
    }

    private static boolean isNullValue(Object v) {
        return v == null || "".equals(v);
    }

    private static List<Object> toList(Object v) {
        List<Object> list = new ArrayList<>();
        if (v instanceof Collection) {
            list.addAll((Collection<?>) v);
        } else if (v instanceof Object[]) {
            list.addAll(Arrays.asList((Object[]) v));
        } else if (v instanceof long[]) {
            for (long l : (long[]) v) {
                list.add(l);
            }
        } else if (v instanceof int[]) {
            for (int i : (int[]) v) {
                list.add(i);
            }
        } else {
            list.add(v);
        }
        return list;
    }

    private static boolean likeMatch(String text, String pattern) {
        StringBuilder re = new StringBuilder();
        for (char ch : pattern.toCharArray()) {
            if (ch == '%') {
                re.append(".*");
            } else if (ch == '_') {
                re.append('.');
            } else {
                re.append(java.util.regex.Pattern.quote(String.valueOf(ch)));
            }
        }
        return text.matches("(?s)" + re);
    }

    /** Compares two values the way a database would: numbers by value, booleans as 1/0, references by id. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            BigDecimal x = toDecimal(a);
            BigDecimal y = toDecimal(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    private static Object normalize(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean) {
            return ((Boolean) v) ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        }
        return v;
    }

    private static BigDecimal toDecimal(Object v) {
        if (v instanceof BigDecimal) {
            return (BigDecimal) v;
        }
        String s = v.toString().trim();
        if ("true".equalsIgnoreCase(s)) {
            return BigDecimal.ONE;
        }
        if ("false".equalsIgnoreCase(s)) {
            return BigDecimal.ZERO;
        }
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A nested filter and how it joins all that was built before it. */
    public static class QFilterNest implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public boolean isAnd() {
            return "AND".equalsIgnoreCase(op);
        }

        public QFilter getFilter() {
            return filter;
        }
    }

    /** Parses "a = ? and (b in (?, 'x') or c is not null)" and the like. */
    private static final class Parser {

        private final List<String> tokens = new ArrayList<>();
        private final Object[] params;
        private int pos;
        private int param;

        Parser(String expression, Object[] params) {
            this.params = params == null ? new Object[0] : params;
            java.util.regex.Matcher m = java.util.regex.Pattern
                    .compile("'(?:[^']|'')*'|[<>!]=|<>|[=<>(),?]|[^\\s=<>!(),?']+")
                    .matcher(expression);
            while (m.find()) {
                tokens.add(m.group());
            }
        }

        QFilter parse() {
            QFilter f = orExpr();
            if (pos != tokens.size()) {
                throw new IllegalArgumentException("Cannot parse filter near: " + tokens.subList(pos, tokens.size()));
            }
            return f;
        }

        private String peek() {
            return pos < tokens.size() ? tokens.get(pos) : null;
        }

        private boolean accept(String word) {
            if (word.equalsIgnoreCase(peek())) {
                pos++;
                return true;
            }
            return false;
        }

        private QFilter orExpr() {
            QFilter f = andExpr();
            if (!"or".equalsIgnoreCase(peek())) {
                return f;
            }
            QFilter group = new QFilter(true).and(f);
            while (accept("or")) {
                group.or(andExpr());
            }
            return group;
        }

        private QFilter andExpr() {
            QFilter f = factor();
            while (accept("and")) {
                f.and(factor());
            }
            return f;
        }

        private QFilter factor() {
            if (accept("(")) {
                QFilter f = orExpr();
                expect(")");
                return new QFilter(true).and(f);
            }
            String left = tokens.get(pos++);
            if (accept("is")) {
                boolean not = accept("not");
                expect("null");
                return new QFilter(left, not ? QCP.is_notnull : QCP.is_null, null);
            }
            boolean not = accept("not");
            if (accept("in")) {
                expect("(");
                List<Object> values = new ArrayList<>();
                do {
                    Object v = value();
                    if (v instanceof Collection) {
                        values.addAll((Collection<?>) v);
                    } else if (v instanceof Object[]) {
                        values.addAll(Arrays.asList((Object[]) v));
                    } else {
                        values.add(v);
                    }
                } while (accept(","));
                expect(")");
                return new QFilter(left, not ? QCP.not_in : QCP.in, values);
            }
            if (accept("like")) {
                return new QFilter(left, not ? QCP.not_like : QCP.like, value());
            }
            String op = tokens.get(pos++);
            Object right = value();
            if (isLiteral(left)) {
                Object l = literal(left);
                int c = compare(l, right);
                boolean r = "=".equals(op) ? c == 0 : ("!=".equals(op) || "<>".equals(op)) ? c != 0
                        : ">".equals(op) ? c > 0 : "<".equals(op) ? c < 0 : ">=".equals(op) ? c >= 0 : c <= 0;
                return new QFilter(r);
            }
            return new QFilter(left, op, right);
        }

        private void expect(String word) {
            if (!accept(word)) {
                throw new IllegalArgumentException("Expected '" + word + "' in filter at: " + peek());
            }
        }

        private static boolean isLiteral(String token) {
            return token.startsWith("'") || token.matches("-?\\d+(\\.\\d+)?");
        }

        private static Object literal(String token) {
            if (token.startsWith("'")) {
                return token.substring(1, token.length() - 1).replace("''", "'");
            }
            if ("true".equalsIgnoreCase(token) || "false".equalsIgnoreCase(token)) {
                return Boolean.valueOf(token);
            }
            return new BigDecimal(token);
        }

        private Object value() {
            String t = tokens.get(pos++);
            if ("?".equals(t)) {
                return params[param++];
            }
            if (isLiteral(t) || "true".equalsIgnoreCase(t) || "false".equalsIgnoreCase(t)) {
                return literal(t);
            }
            if ("null".equalsIgnoreCase(t)) {
                return null;
            }
            return t;
        }
    }
}
