package kd.fi.er.report;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.launcher.Launcher;

/** Runs a report class through the launcher on an input of src/test/resources/report, with more filter items. */
public final class ReportRuns {

    private ReportRuns() {
    }

    /**
     * The launcher's output for the class on the input with the changes (keys replaced, e.g. {"filter": [...]}), with
     * the steps.
     */
    public static JSONObject run(String className, String entity, String input, JSONObject changes, String... steps)
            throws Throwable {
        Path file = Paths.get("src/test/resources/report", input);
        if (changes != null) {
            // OrderedField keeps the input's key order when the file is written again.
            JSONObject json = JSON.parseObject(new String(Files.readAllBytes(file), StandardCharsets.UTF_8),
                    Feature.OrderedField);
            // putAll replaces whole keys: a "filter" change replaces the input's filter, it is not
            // merged into it.
            json.putAll(changes);
            // The changed input goes to a temporary file, so the resource itself is never changed;
            // it is deleted when the JVM exits.
            file = Files.createTempFile("report", ".json");
            file.toFile().deleteOnExit();
            Files.write(file, json.toJSONString().getBytes(StandardCharsets.UTF_8));
        }
        List<String> args = new ArrayList<>();
        args.add(className);
        // The entity goes between the class and the file only when one is given.
        if (entity != null) {
            args.add(entity);
        }
        args.add(file.toString());
        args.addAll(List.of(steps));
        // OrderedField keeps the rows' keys in the order the report wrote them.
        return JSON.parseObject(Launcher.run(args.toArray(new String[0])), Feature.OrderedField);
    }

    /** The change {"filter": [item, ...]} of the filter items, each a JSON array [field, value, compare type]. */
    public static JSONObject filter(String... items) {
        JSONArray filter = new JSONArray();
        for (String f : items) {
            // Each item is parsed as a JSON array, so strings in it need JSON quotes.
            filter.add(JSON.parseArray(f));
        }
        // An ordered object, so "filter" is written where putAll places it.
        JSONObject changes = new JSONObject(true);
        changes.put("filter", filter);
        return changes;
    }

    /** The rows a report query returned for the input with the filter items. */
    public static JSONArray rows(String className, String input, String... filter) throws Throwable {
        return run(className, null, input, filter(filter)).getJSONArray("rows");
    }

    /** Each row's bill number, a summary row's label in the given field. */
    public static List<String> labels(JSONArray rows, String number, String label) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            JSONObject r = rows.getJSONObject(i);
            // A summarytype of 0 marks a bill row; any other value is a summary row and shows its
            // label.
            out.add(r.getIntValue("summarytype") == 0 ? r.getString(number) : r.getString(label));
        }
        return out;
    }
}
