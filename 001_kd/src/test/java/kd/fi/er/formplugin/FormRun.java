package kd.fi.er.formplugin;

import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONPath;

import kd.bos.launcher.Launcher;

/** Runs a project class through the launcher and reads what it printed. */
public final class FormRun {

    private FormRun() {
    }

    /** The launcher's output; a step that ended in an exception fails the test. */
    public static JSONObject run(String... args) throws Throwable {
        JSONObject out = JSON.parseObject(Launcher.run(args));
        // A non-null errors entry fails the test with the whole output as its message, so the
        // failing step's exception is shown.
        assertNull(out.get("errors"), out::toJSONString);
        return out;
    }

    /** The value at the path; a number as its plain text without trailing zeros. */
    public static Object at(JSONObject out, String path) {
        Object v = JSONPath.eval(out, path);
        // Goes through toString, so an Integer 7 or a Double 7.10 both give plain text: 7.10
        // becomes "7.1" and 1E+3 becomes "1000". Strings, booleans and null pass through
        // unchanged.
        return v instanceof Number ? new BigDecimal(v.toString()).stripTrailingZeros().toPlainString() : v;
    }
}
