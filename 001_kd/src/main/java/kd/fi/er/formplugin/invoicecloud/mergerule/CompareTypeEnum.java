/*
 * Maps each compare-type id from the filter grid to a display name and, for fixed comparisons, a
 * builder that joins a variable name and an already quoted value into a JS condition. A static id
 * map built at class load serves of, containById and isNotSupportType. The relative date ranges
 * carry no builder, so getJs gives them an empty string and isNotSupportType reports them.
 */
package kd.fi.er.formplugin.invoicecloud.mergerule;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

import kd.bos.dataentity.resource.ResManager;

/**
 * 自定义筛选的比较方式: each filter-grid compare type with its display name and the JS expression it
 * becomes. The variables the expression reads are strings (dates as yyyy-MM-dd), so every test
 * guards against a missing value. Relative date ranges (this week, last month...) cannot be turned
 * into a fixed expression and are not supported.
 */
public enum CompareTypeEnum {

    /**
     * EQUAL and NOT_EQUAL add no null guard; for var a and value 'x', EQUAL gives a == 'x'.
     */
    EQUAL("=", "等于", (var, value) -> var + " == " + value),
    NOT_EQUAL("!=", "不等于", (var, value) -> var + " != " + value),
    /**
     * These are string comparisons; for var d and value 'v', GREATER yields (d != null && d >
     * 'v').
     */
    GREATER(">", "大于", (var, value) -> "(" + var + " != null && " + var + " > " + value + ")"),
    GREATER_EQUAL(">=", "大于或等于", (var, value) -> "(" + var + " != null && " + var + " >= " + value + ")"),
    LESS("<", "小于", (var, value) -> "(" + var + " != null && " + var + " < " + value + ")"),
    LESS_EQUAL("<=", "小于或等于", (var, value) -> "(" + var + " != null && " + var + " <= " + value + ")"),
    /**
     * CONTAINS accepts a match at any index, while STARTS_WITH below requires index 0.
     */
    CONTAINS("like", "包含", (var, value) -> "(" + var + " != null && " + var + ".indexOf(" + value + ") >= 0)"),
    /**
     * The negated form counts a missing value as a match, since null contains nothing.
     */
    NOT_CONTAINS("not like", "不包含", (var, value) -> "(" + var + " == null || " + var + ".indexOf(" + value + ") < 0)"),
    STARTS_WITH("starts with", "以...开始", (var, value) -> "(" + var + " != null && " + var + ".indexOf(" + value + ") == 0)"),
    /**
     * Takes the last occurrence and checks that it ends at the string's end: for s = 'abc' and
     * value 'bc', lastIndexOf is 1 and 3 - 2 = 1, so the test holds.
     */
    ENDS_WITH("ends with", "以...结束",
            (var, value) -> "(" + var + " != null && " + var + ".lastIndexOf(" + value + ") >= 0 && "
                    + var + ".lastIndexOf(" + value + ") == " + var + ".length - " + value + ".length)"),
    /**
     * The comma-joined quoted values become a JS array literal: value 'a','b' gives
     * (['a','b'].indexOf(v) >= 0).
     */
    IN("in", "等于任意一个", (var, value) -> "([" + value + "].indexOf(" + var + ") >= 0)"),
    NOT_IN("not in", "不等于任意一个", (var, value) -> "([" + value + "].indexOf(" + var + ") < 0)"),
    /**
     * Unlike EQUAL, an empty string counts as null here.
     */
    IS_NULL("is null", "为空", (var, value) -> "(" + var + " == null || " + var + " == '')"),
    IS_NOT_NULL("is not null", "不为空", (var, value) -> "(" + var + " != null && " + var + " != '')"),

    // 相对日期范围, 不支持
    THIS_WEEK("thisweek", "本周", null),
    LAST_WEEK("lastweek", "上周", null),
    NEXT_WEEK("nextweek", "下周", null),
    THIS_MONTH("thismonth", "本月", null),
    LAST_MONTH("lastmonth", "上月", null),
    NEXT_MONTH("nextmonth", "下月", null),
    LAST_THREE_MONTHS("lastthreemonths", "过去三个月", null),
    NEXT_THREE_MONTHS("nextthreemonths", "未来三个月", null),
    THIS_QUARTER("thisquarter", "本季度", null),
    LAST_QUARTER("lastquarter", "上季度", null),
    NEXT_QUARTER("nextquarter", "下季度", null);

    private final String id;
    private final String showName;
    private final BiFunction<String, String, String> jsBuilder;

    /**
     * Filled once by the static block below; an unknown id looks up as null.
     */
    private static final Map<String, CompareTypeEnum> idToValue = new HashMap<>();

    static {
        for (CompareTypeEnum value : values()) {
            idToValue.put(value.id, value);
        }
    }

    CompareTypeEnum(String id, String showName, BiFunction<String, String, String> jsBuilder) {
        this.id = id;
        this.showName = showName;
        this.jsBuilder = jsBuilder;
    }

    public String getId() {
        return id;
    }

    public String getShowName() {
        // The Chinese name is the default text, and the resource key is built from the constant
        // name, such as CompareTypeEnum_EQUAL.
        return ResManager.loadKDString(showName, "CompareTypeEnum_" + name(), "fi-er-formplugin");
    }

    /**
     * 生成JS表达式; value is the quoted value, or several quoted values joined by commas.
     */
    public String getJs(String varName, String value) {
        // An unsupported type yields an empty expression rather than null.
        if (jsBuilder == null) {
            return "";
        }
        return jsBuilder.apply(varName, value);
    }

    /**
     * Returns null for an unknown id.
     */
    public static CompareTypeEnum of(String id) {
        return idToValue.get(id);
    }

    /**
     * 是否可以翻译成JS表达式的比较方式
     */
    public static boolean containById(String id) {
        // An unknown id is neither contained nor flagged as unsupported: both checks return false
        // for it.
        CompareTypeEnum value = idToValue.get(id);
        return value != null && value.jsBuilder != null;
    }

    /**
     * 是否不支持的比较方式(相对日期范围)
     */
    public static boolean isNotSupportType(String id) {
        CompareTypeEnum value = idToValue.get(id);
        return value != null && value.jsBuilder == null;
    }
}
