// Part of the platform stand-in (no platform class): the start. The project has no main: the platform creates its
// classes and calls them. The launcher does the platform's part for one project class: it loads the input's base data
// into the store and its table rows into the database, creates the class, joins it to the stand-in's view, model and
// operation runner, runs it as the platform would (with the user's steps for a form) and prints what came back as JSON.
//   Launcher CLASS [ENTITY] INPUT.json [STEP ...]
package kd.bos.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.AbstractBillWebApiPlugin;
import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.H2;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.filter.AbstractFilterContantParser;
import kd.bos.entity.filter.FilterContantParserArgs;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.api.AICommand;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.AbstractWriteBackPlugIn;
import kd.bos.entity.botp.plugin.args.AfterSaveSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeReadSourceBillEventArgs;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.ConvertReport;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AbstractPrintServicePlugin;
import kd.bos.entity.plugin.IImportPlugin;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.plugin.args.CustomPrintDataEntitiesArgs;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.ext.fi.fatvs.skilldata.ISkillRunnable;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunContext;
import kd.bos.ext.fi.fatvs.skilldata.SkillRunResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.list.plugin.AbstractMobListPlugin;
import kd.bos.mq.MessageAcker;
import kd.bos.mq.MessageConsumer;
import kd.bos.mvc.bill.BillModel;
import kd.bos.mvc.bill.BillView;
import kd.bos.mvc.bill.MobileBillView;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.mvc.list.AbstractListView;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.MobileListView;
import kd.bos.orm.MemoryStore;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public final class Launcher {

    private static final String USAGE = "usage: run CLASS [ENTITY] INPUT.json [STEP ...]";

    static {
        // The view the platform makes for web API and background callers: a bill view over a model of the form.
        FormShowParameter.setViewFactory(parameter -> {
            BillView view = new BillView();
            view.open(parameter, new BillModel(parameter.getFormId()), List.of());
            return view;
        });
    }
    private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?");
    private static final Pattern ROW_FIELD = Pattern.compile("(?:(\\w+)\\.)?(\\w+)\\[(\\d+)]");

    private Launcher() {
    }

    public static void main(String[] args) throws Throwable {
        System.out.println(run(args));
    }

    /** Runs CLASS [ENTITY] INPUT.json [STEP ...] and returns what came back, as JSON text. */
    public static String run(String... args) throws Throwable {
        // The first argument ending in .json is the input, and CLASS and an optional ENTITY must
        // come before it, so it sits at index 1 or 2. For example, run("a.B", "er_bill",
        // "in.json", "op:submit") gives at 2, the entity er_bill and the steps [op:submit].
        int at = 0;
        while (at < args.length && !args[at].endsWith(".json")) {
            at++;
        }
        if (at < 1 || at > 2 || at == args.length) {
            throw new IllegalArgumentException(USAGE);
        }
        String entity = at == 2 ? args[1] : null;
        // The base data exists before the class is loaded (its static set-up may read it), as on the platform.
        JSONObject input = load(args[at]);
        Class<?> c = Class.forName(args[0]);
        List<String> steps = Arrays.asList(args).subList(at + 1, args.length);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("class", c.getName());
        if (entity != null) {
            out.put("entity", entity);
        }
        // The runner is chosen by the first base that matches, in this order, so a form plug-in
        // that also implements one of the later interfaces runs as a form.
        Object instance = create(c);
        if (instance instanceof AbstractFormPlugin) {
            form((AbstractFormPlugin) instance, need(entity), input, steps, out);
        } else if (instance instanceof AbstractOperationServicePlugIn || instance instanceof AbstractValidator) {
            operation(c.getName(), need(entity), input, steps, out);
        } else if (instance instanceof AbstractConvertPlugIn) {
            convert(c.getName(), need(entity), input, out);
        } else if (instance instanceof AbstractWriteBackPlugIn) {
            writeBack((AbstractWriteBackPlugIn) instance, need(entity), input, steps, out);
        } else if (instance instanceof AbstractTask) {
            out.put("kind", "task");
            ((AbstractTask) instance).execute(RequestContext.get(), params(input));
        } else if (instance instanceof MessageConsumer) {
            consume((MessageConsumer) instance, input, out);
        } else if (instance instanceof IUpgradeService) {
            upgrade((IUpgradeService) instance, input, out);
        } else if (instance instanceof AbstractReportListDataPlugin) {
            report((AbstractReportListDataPlugin) instance, input, out);
        } else if (instance instanceof IBillWebApiPlugin) {
            webApi((IBillWebApiPlugin) instance, entity, input, out);
        } else if (instance instanceof AbstractPrintServicePlugin) {
            print((AbstractPrintServicePlugin) instance, need(entity), input, out);
        } else if (instance instanceof BatchImportPlugin || instance instanceof IImportPlugin) {
            importData(instance, need(entity), input, out);
        } else if (instance instanceof ISkillRunnable) {
            skill((ISkillRunnable) instance, input, out);
        } else if (instance instanceof AbstractFilterContantParser) {
            out.put("kind", "filter constant");
            out.put("filter", String.valueOf(((AbstractFilterContantParser) instance).parse(
                    new FilterContantParserArgs(EntityMetadataCache.getDataEntityType(need(entity))))));
        } else {
            call(instance, entity, input, steps, out);
        }
        // Only these kinds wait for background tasks and then print the whole store and the
        // input's tables. Forms, operations, converts and the rest print only their own results.
        if (Set.of("task", "message consumer", "upgrade service", "service", "web API", "import").contains(out.get("kind"))) {
            awaitTasks();
            out.put("store", store());
            out.put("tables", tables(input.getJSONObject("tables")));
        }
        if (OutsideServer.held() != null) {
            out.put("outside", new JSONObject(true).fluentPut("held", OutsideServer.held()).fluentPut("calls", OutsideServer.calls()));
        }
        // Circular reference detection is off, so an object reached twice is written out in full
        // each time rather than as a reference.
        return JSON.toJSONString(plain(out, true), SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue,
                SerializerFeature.DisableCircularReferenceDetect);
    }

    /**
     * Starts afresh as a run does: clears the store, the operation registry, the database, the parameters, the
     * application cache and the bill links, then loads the input's "data", "tables", "parameters" and "links". Returns
     * the input (for a test that then calls project code itself).
     */
    public static JSONObject load(String inputFile) throws Exception {
        JSONObject input = JSON.parseObject(new String(Files.readAllBytes(Paths.get(inputFile)), StandardCharsets.UTF_8),
                Feature.OrderedField);
        // Every store, cache and registry is emptied first, so a second run in the same JVM keeps
        // nothing from the first input.
        MemoryStore.get().clear();
        EntityMetadataCache.clear();
        Operations.clear();
        H2.execute("DROP ALL OBJECTS");
        H2.connection().close();
        SystemParamServiceHelper.clear();
        AppCache.clear();
        BFTrackerServiceHelper.clear();
        kd.bos.servicehelper.workflow.WorkflowServiceHelper.clear();
        // Presets are saved before the input's data, so an input record can refer to a preset.
        loadData(presets());
        loadData(input.getJSONObject("data"));
        loadTables(input.getJSONObject("tables"));
        loadParameters(input.getJSONArray("parameters"));
        loadLinks(input.getJSONArray("links"));
        loadWorkflow(input.getJSONObject("workflow"));
        OutsideServer.load(input.getJSONObject("outside"));
        return input;
    }

    /** An instance of a project class made as the platform makes its plug-ins: also where the class is package-private. */
    static Object create(Class<?> c) throws ReflectiveOperationException {
        // A no-argument constructor is required; a class without one throws NoSuchMethodException
        // here.
        java.lang.reflect.Constructor<?> constructor = c.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static String need(String entity) {
        if (entity == null) {
            throw new IllegalArgumentException("This class needs an entity number. " + USAGE);
        }
        return entity;
    }

    // ---- input ----

    /** Base data records: {"entity": [record, ...]}, stored in that order (a record may refer to one stored before). */
    private static void loadData(JSONObject data) {
        if (data != null) {
            data.forEach((entity, records) -> {
                for (Object r : (JSONArray) records) {
                    MemoryStore.get().save(bill(entity, (JSONObject) r));
                }
            });
        }
    }

    /**
     * The preset records the platform holds from the start, shipped with the project in /metadata/presets.json
     * ({"entity": [record, ...]}), and the platform's own in the stand-in's file of that name; an input record of the
     * same id replaces one.
     */
    private static JSONObject presets() throws IOException {
        JSONObject all = new JSONObject(true);
        java.util.Enumeration<java.net.URL> files = Launcher.class.getClassLoader().getResources("metadata/presets.json");
        while (files.hasMoreElements()) {
            try (InputStream in = files.nextElement().openStream()) {
                JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField).forEach(
                        (entity, records) -> {
                            all.putIfAbsent(entity, new JSONArray());
                            all.getJSONArray(entity).addAll((JSONArray) records);
                        });
            }
        }
        return all;
    }

    /** A data entity of the entity from JSON (see fill). */
    static DynamicObject bill(String entity, JSONObject json) {
        DynamicObject obj = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        fill(obj, json);
        return obj;
    }

    /**
     * Sets the JSON's fields on the object: arrays of objects become entry rows, an object with an "id" a reference to
     * the stored record of that id (where there is one), other objects plain data entities, "yyyy-MM-dd[ HH:mm:ss]"
     * texts dates (kept as text in a text field), integers Long and decimals BigDecimal.
     */
    static void fill(DynamicObject obj, JSONObject json) {
        for (Map.Entry<String, Object> e : json.entrySet()) {
            Object v = e.getValue();
            // An empty array passes allMatch, so it is read as an entry with no rows rather than
            // as a plain list.
            if (v instanceof JSONArray && ((JSONArray) v).stream().allMatch(i -> i instanceof JSONObject)) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(e.getKey());
                for (Object row : (JSONArray) v) {
                    fill(rows.addNew(), (JSONObject) row);
                }
            } else if (v instanceof String && DATE.matcher((String) v).matches() && declaredText(obj, e.getKey())) {
                obj.set(e.getKey(), v); // a text field keeps its text, a date's too
            } else {
                obj.set(e.getKey(), value(e.getKey(), v));
            }
        }
    }

    /**
     * Whether the metadata of the object's entity (/metadata/NUMBER.json) declares the field, of the header or of the
     * object's entry, text; a field only made from an earlier text value (a preset's) is not declared.
     */
    private static boolean declaredText(DynamicObject obj, String field) {
        java.util.Deque<String> entries = new java.util.ArrayDeque<>();
        kd.bos.dataentity.metadata.IDataEntityType type = obj.getDataEntityType();
        // The walk goes up from an entry row's type to the bill's type, pushing each entry name,
        // so the deque yields the outermost entry first in the loop below.
        for (; type.getParent() != null; type = type.getParent()) {
            entries.push(type.getName());
        }
        JSONObject meta = EntityMetadataCache.metadata(type.getName());
        for (String entry : entries) {
            meta = meta == null || meta.getJSONObject("entries") == null ? null
                    : meta.getJSONObject("entries").getJSONObject(entry);
        }
        return meta != null && meta.getJSONObject("fields") != null
                && "text".equals(meta.getJSONObject("fields").getString(field));
    }

    /** The entry rows of a new bill as the platform makes them: 1-based seq, and the key 0 where the input gave none. */
    private static void newRows(DynamicObject obj) {
        for (Map.Entry<String, Object> e : obj.values().entrySet()) {
            if (e.getValue() instanceof DynamicObjectCollection
                    && !(obj.getDynamicObjectType().getProperty(e.getKey()) instanceof MulBasedataProp)) {
                int seq = 1;
                for (DynamicObject row : (DynamicObjectCollection) e.getValue()) {
                    // A seq that is missing or 0 takes the row's 1-based position, while a seq the
                    // input gave is kept and the counter still advances. For example, rows with
                    // seq 5, none and none end with 5, 2 and 3.
                    if (row.get("seq") == null || row.getInt("seq") == 0) {
                        row.set("seq", seq);
                    }
                    if (row.getPkValue() == null) {
                        row.setPkValue(0L);
                    }
                    seq++;
                    newRows(row);
                }
            }
        }
    }

    static Object value(String name, Object v) {
        if (v instanceof JSONObject) {
            JSONObject json = (JSONObject) v;
            // An object whose id is found in any entity stands for that stored record. An id that
            // is not found gives a plain entity of the object's fields, typed by the field name.
            DynamicObject stored = json.get("id") == null ? null : MemoryStore.get().findInAnyEntity(json.get("id"));
            if (stored != null) {
                return MemoryStore.copy(stored);
            }
            DynamicObject plain = new DynamicObject(new DynamicObjectType(name));
            fill(plain, json);
            return plain;
        }
        if (v instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            ((JSONArray) v).forEach(i -> list.add(value(name, i)));
            return list;
        }
        // Integer and Short widen to Long, and every other Number passes through unchanged.
        if (v instanceof Integer || v instanceof Short) {
            return ((Number) v).longValue();
        }
        if (v instanceof String && DATE.matcher((String) v).matches()) {
            try {
                // a Timestamp, as the platform's loaded data holds dates
                return new java.sql.Timestamp(new SimpleDateFormat(((String) v).length() > 10 ? "yyyy-MM-dd HH:mm:ss"
                        : "yyyy-MM-dd").parse((String) v).getTime());
            } catch (ParseException ex) {
                return v;
            }
        }
        return v;
    }

    /** JSON as plain Java data: objects as maps, arrays as lists, integers Long, date texts dates (Timestamp). */
    static Object javaValue(Object v) {
        if (v instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((JSONObject) v).forEach((k, x) -> map.put(k, javaValue(x)));
            return map;
        }
        if (v instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            ((JSONArray) v).forEach(x -> list.add(javaValue(x)));
            return list;
        }
        return value("value", v);
    }

    /** JSON as the platform parses a request: objects are HashMaps, arrays ArrayLists, the values as they came. */
    static Object plainValue(Object v) {
        if (v instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((JSONObject) v).forEach((k, x) -> map.put(k, plainValue(x)));
            return map;
        }
        if (v instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            ((JSONArray) v).forEach(x -> list.add(plainValue(x)));
            return list;
        }
        return v;
    }

    /**
     * A service argument as another application hands it: plain Java data (see javaValue), but an object whose "id"
     * names a stored record is that record, and an array of such records a DynamicObject[].
     */
    static Object argValue(Object v) {
        if (v instanceof JSONObject && ((JSONObject) v).get("id") != null
                && MemoryStore.get().findInAnyEntity(((JSONObject) v).get("id")) != null) {
            return MemoryStore.copy(MemoryStore.get().findInAnyEntity(((JSONObject) v).get("id")));
        }
        if (v instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((JSONObject) v).forEach((k, x) -> map.put(k, argValue(x)));
            return map;
        }
        if (v instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            ((JSONArray) v).forEach(x -> list.add(argValue(x)));
            // The array becomes a DynamicObject[] only when it is non-empty and every item
            // resolved to a stored record, so an empty array stays an empty list.
            boolean records = !list.isEmpty() && list.stream().allMatch(x -> x instanceof DynamicObject);
            return records ? list.toArray(new DynamicObject[0]) : list;
        }
        return javaValue(v);
    }

    /** Data a closing form returns, as JSON: an object whose "id" names a stored record is that record. */
    private static Object returnedValue(Object v) {
        if (v instanceof JSONObject && ((JSONObject) v).get("id") != null
                && MemoryStore.get().findInAnyEntity(((JSONObject) v).get("id")) != null) {
            return MemoryStore.copy(MemoryStore.get().findInAnyEntity(((JSONObject) v).get("id")));
        }
        if (v instanceof JSONObject) {
            JSONObject map = new JSONObject(true);
            ((JSONObject) v).forEach((k, x) -> map.put(k, returnedValue(x)));
            return map;
        }
        if (v instanceof JSONArray) {
            JSONArray list = new JSONArray();
            ((JSONArray) v).forEach(x -> list.add(returnedValue(x)));
            return list;
        }
        return v;
    }

    /**
     * A step's value: JSON where it reads as JSON (numbers, true, objects...), else the text itself; nothing (set:f=)
     * is null, the value of a field the user cleared.
     */
    private static Object stepValue(String text) {
        try {
            return value("value", JSON.parse(text, Feature.OrderedField));
        } catch (RuntimeException e) {
            return value("value", text);
        }
    }

    /**
     * The applications' parameters: [{"appId": ..., "viewType": ..., "orgId": ..., "actBookId": ..., "values": {name:
     * value}}], saved as the platform's parameter service keeps them (actBookId 0 where not given).
     */
    private static void loadParameters(JSONArray parameters) {
        for (Object p : parameters == null ? new JSONArray() : parameters) {
            JSONObject json = (JSONObject) p;
            Map<String, Object> values = new LinkedHashMap<>();
            json.getJSONObject("values").forEach((k, v) -> values.put(k, value(k, v)));
            // orgId is read with getLong, so a missing orgId stays null, unlike actBookId.
            SystemParamServiceHelper.saveAppParameter(new AppParam(json.getString("appId"), json.getString("viewType"),
                    json.getLong("orgId"), json.getLongValue("actBookId")), values);
        }
    }

    /**
     * The business flow's links between bills: [{"source": ENTITY, "sourceId": ID, "target": ENTITY, "targetId": ID}],
     * as a convert saves them with its target bills.
     */
    private static void loadLinks(JSONArray links) {
        for (Object l : links == null ? new JSONArray() : links) {
            JSONObject json = (JSONObject) l;
            if (json.containsKey("targetEntry")) {
                // a link between entry rows ("sourceEntry", "sourceRowId", "targetEntry", "targetRowId")
                BFTrackerServiceHelper.saveLink(new BFRowId(EntityMetadataCache.loadTableDefine(json.getString("target"),
                        json.getString("targetEntry")).getTableId(), json.getLong("targetId"), json.getLong("targetRowId")),
                        new BFRowId(EntityMetadataCache.loadTableDefine(json.getString("source"),
                        json.getString("sourceEntry")).getTableId(), json.getLong("sourceId"), json.getLong("sourceRowId")));
                continue;
            }
            BFTrackerServiceHelper.saveBillLink(json.getString("target"), json.getLong("targetId"),
                    json.getString("source"), json.getLong("sourceId"));
        }
    }

    /**
     * The states of the bills' running processes: {"BILLID": [{"processStatus", "processStatusName",
     * "currentNodeName", "participantName"}]}, as the workflow engine keeps them.
     */
    private static void loadWorkflow(JSONObject workflow) {
        for (Map.Entry<String, Object> bill : (workflow == null ? new JSONObject() : workflow).entrySet()) {
            for (Object s : (JSONArray) bill.getValue()) {
                JSONObject state = (JSONObject) s;
                kd.bos.servicehelper.workflow.WorkflowServiceHelper.saveBizProcessStatus(bill.getKey(),
                        new kd.bos.workflow.api.BizProcessStatus(state.getString("processStatus"),
                                state.getString("processStatusName"), state.getString("currentNodeName"),
                                state.getString("participantName")));
            }
        }
    }

    /** Rows of SQL tables: {"table": [{"column": value}, ...]}; a table not in the schema is made from the columns. */
    private static void loadTables(JSONObject tables) throws SQLException {
        if (tables == null) {
            return;
        }
        Connection db = H2.connection();
        for (Map.Entry<String, Object> t : tables.entrySet()) {
            JSONArray rows = (JSONArray) t.getValue();
            String table = H2.quoteTable(t.getKey());
            // A new table takes its column names and types from the first row only, after value(),
            // so a date text there makes a timestamp column.
            if (!tableExists(t.getKey()) && !rows.isEmpty()) {
                List<String> columns = new ArrayList<>();
                rows.getJSONObject(0).forEach((k, v) -> columns.add(H2.quote(k) + " " + H2.columnType(value(k, v))));
                H2.execute("CREATE TABLE " + table + " (" + String.join(", ", columns) + ")");
            }
            // An existing table is emptied first, so the input's rows replace whatever it held.
            H2.execute("DELETE FROM " + table);
            for (Object r : rows) {
                JSONObject row = (JSONObject) r;
                List<String> names = new ArrayList<>();
                List<Object> values = new ArrayList<>();
                row.forEach((k, v) -> {
                    names.add(H2.quote(k));
                    values.add(value(k, v));
                });
                String marks = String.join(", ", java.util.Collections.nCopies(names.size(), "?"));
                try (PreparedStatement ps = db.prepareStatement("INSERT INTO " + table + " (" + String.join(", ", names)
                        + ") VALUES (" + marks + ")")) {
                    H2.bind(ps, values.toArray());
                    ps.executeUpdate();
                }
            }
        }
    }

    private static boolean tableExists(String table) throws SQLException {
        try (PreparedStatement ps = H2.connection().prepareStatement(
                "SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE LOWER(TABLE_NAME) = ?"
                        + " OR LOWER(TABLE_SCHEMA || '.' || TABLE_NAME) = ?")) {
            ps.setString(1, table.toLowerCase());
            ps.setString(2, table.toLowerCase());
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() && rs.getInt(1) > 0;
            }
        }
    }

    private static Map<String, Object> params(JSONObject input) {
        Map<String, Object> params = new LinkedHashMap<>();
        JSONObject json = input.getJSONObject("params");
        if (json != null) {
            json.forEach((k, v) -> params.put(k, value(k, v)));
        }
        return params;
    }

    /** The input's bills ("bills", or the one "bill") as data entities of the entity. */
    private static List<DynamicObject> bills(String entity, JSONObject input, String key) {
        List<DynamicObject> bills = new ArrayList<>();
        JSONArray many = input.getJSONArray(key);
        // The single-bill key is the plural key without its last letter: bills gives bill, sources
        // gives source.
        if (many == null && input.getJSONObject(key.substring(0, key.length() - 1)) != null) {
            many = new JSONArray();
            many.add(input.getJSONObject(key.substring(0, key.length() - 1)));
        }
        for (Object o : many == null ? new JSONArray() : many) {
            bills.add(bill(entity, (JSONObject) o));
        }
        return bills;
    }

    // ---- the kinds of class ----

    /**
     * A form, bill, list or mobile plug-in: the view and model over the input's bill (opened from its "parent" where
     * named), the opening events, the steps.
     */
    private static void form(AbstractFormPlugin plugin, String entity, JSONObject input, List<String> steps,
                             Map<String, Object> out) throws ReflectiveOperationException {
        List<Object> errors = new ArrayList<>();
        boolean mobile = input.getBooleanValue("mobile") || plugin instanceof AbstractMobListPlugin
                || plugin instanceof AbstractMobFormPlugin || plugin instanceof AbstractMobBillPlugIn;
        FormView parent = input.getJSONObject("parent") == null ? null
                : parentView(input.getJSONObject("parent"), mobile, errors);
        FormView view = open(plugin, entity, input, mobile, parent, errors, out);
        // A form whose preOpenForm cancelled runs none of the steps.
        for (String step : out.containsKey("cancelled") ? new ArrayList<String>() : steps) {
            // Each step has its own guard, so a step that throws is recorded and the later steps
            // still run.
            guard(errors, step, () -> {
                step(view, (BillModel) view.getModel(), step);
                awaitTasks();
            });
        }
        String actionId = parent == null ? null : input.getJSONObject("parent").getString("actionId");
        if (actionId != null && Boolean.TRUE.equals(view.getRecord().get("closed"))) {
            // The form closed: the parent's plug-ins get its return data, as by the parent's close call back.
            guard(errors, "parent closedCallBack " + actionId,
                    () -> parent.closedCallBack(null, actionId, view.getRecord().get("returnData")));
        }
        print(view, input, errors, out);
        if (parent != null) {
            out.put("parent", parentRecord(parent));
        }
        if (!errors.isEmpty()) {
            out.put("errors", errors);
        }
    }

    /**
     * The view of the form that opened the form, opened as the platform had opened it ("parent": {"entity", "bill",
     * "params", "plugin": its plug-in class, else a bill's, "actionId": of its close call back, "parent": the form that
     * opened it}).
     */
    private static FormView parentView(JSONObject json, boolean mobile, List<Object> errors)
            throws ReflectiveOperationException {
        AbstractFormPlugin plugin = json.getString("plugin") != null
                ? (AbstractFormPlugin) create(Class.forName(json.getString("plugin")))
                : mobile ? new AbstractMobBillPlugIn() { } : new AbstractBillPlugIn() { };
        FormView parent = json.getJSONObject("parent") == null ? null
                : parentView(json.getJSONObject("parent"), mobile, errors);
        List<Object> parentErrors = new ArrayList<>();
        // A parent's own opening errors are collected apart and reported under "parent ENTITY".
        // Its printout goes to a map that is thrown away.
        FormView view = open(plugin, need(json.getString("entity")), json, mobile, parent, parentErrors,
                new LinkedHashMap<>());
        if (!parentErrors.isEmpty()) {
            errors.add(Map.of("parent " + json.getString("entity"), parentErrors));
        }
        return view;
    }

    /** What a parent form holds after the run: its model (a list: its rows), what its view recorded, its parent's. */
    private static Map<String, Object> parentRecord(FormView parent) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("entity", parent.getEntityId());
        print(parent, new JSONObject(), new ArrayList<>(), out);
        if (parent.getParentView() != null) {
            out.put("parent", parentRecord((FormView) parent.getParentView()));
        }
        return out;
    }

    /** Opens the plug-in's view (bill, list or mobile, as the plug-in's base or "mobile") over the input's bill. */
    private static FormView open(AbstractFormPlugin plugin, String entity, JSONObject input, boolean mobile,
                                 FormView parent, List<Object> errors, Map<String, Object> out) {
        boolean list = plugin instanceof AbstractListPlugin;
        FormView view;
        FormShowParameter parameter;
        if (list) {
            view = mobile ? new MobileListView() : new ListView();
            parameter = mobile ? new MobileListShowParameter() : new ListShowParameter();
            ((ListShowParameter) parameter).setBillFormId(entity);
        } else if (plugin instanceof AbstractMobFormPlugin) {
            view = new MobileFormView();
            parameter = new MobileFormShowParameter();
        } else if (plugin instanceof kd.bos.report.plugin.AbstractReportFormPlugin) {
            view = new FormView();
            parameter = new kd.bos.report.ReportShowParameter();
        } else {
            view = mobile ? new MobileBillView() : new BillView();
            parameter = mobile ? new MobileBillShowParameter() : new BillShowParameter();
        }
        out.put("kind", list ? "list plug-in" : view instanceof BillView ? "bill plug-in" : "form plug-in");
        parameter.setFormId(entity);
        if (input.getJSONObject("params") != null) {
            // The custom parameters as the platform hands them to a form, through JSON: arrays stay JSONArray...
            input.getJSONObject("params").forEach(parameter::setCustomParam);
        }
        if (parent != null) {
            parameter.setParentPageId(parent.getPageId());
            view.setParentView(parent);
        }
        BillModel model = new BillModel(entity);
        model.setPlugins(view.getPlugins());
        view.open(parameter, model, List.of(plugin));
        if (plugin instanceof kd.bos.report.plugin.AbstractReportFormPlugin) {
            ReportForm.prepare(view, (kd.bos.report.plugin.AbstractReportFormPlugin) plugin, input);
        }
        JSONObject json = input.getJSONObject("bill");
        // A bill with an id is saved and opened in EDIT status with loadData. Without an id it
        // fills a new model and the plug-in gets createNewData instead.
        boolean stored = json != null && json.get("id") != null;
        if (list) {
            bills(entity, input, "bills").forEach(MemoryStore.get()::save);
            ListSelectedRowCollection selected = new ListSelectedRowCollection();
            for (ListSelectedRow row : ((AbstractListView) view).getCurrentListAllRowCollection()) {
                JSONArray ids = input.getJSONArray("selected");
                // Ids are compared as text, so 1 in "selected" matches a primary key of Long 1.
                if (ids != null && ids.stream().anyMatch(id -> String.valueOf(id).equals(String.valueOf(row.getPrimaryKeyValue())))) {
                    selected.add(row);
                }
            }
            ((AbstractListView) view).setSelectedRows(selected);
        } else if (stored) {
            DynamicObject bill = bill(entity, json);
            MemoryStore.get().save(bill);
            model.setDataEntity(MemoryStore.copy(bill));
            parameter.setStatus(OperationStatus.EDIT);
            if (parameter instanceof BillShowParameter) {
                ((BillShowParameter) parameter).setPkId(bill.getPkValue());
                ((BillShowParameter) parameter).setBillStatus(kd.bos.bill.BillOperationStatus.EDIT);
            }
        } else if (json != null) {
            fill(model.getDataEntity(), json);
            newRows(model.getDataEntity());
        }
        EventObject e = new EventObject(view);
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(parameter);
        guard(errors, "open", () -> {
            plugin.preOpenForm(pre);
            // A cancel skips the remaining opening events, and form() then runs no steps.
            if (pre.isCancel()) {
                out.put("cancelled", pre.getCancelMessage());
                return;
            }
            plugin.initialize();
            plugin.registerListener(e);
            if (list) {
                SetFilterEvent filter = new SetFilterEvent(view);
                ((AbstractListPlugin) plugin).setFilter(filter);
                ((AbstractListView) view).getFilters().addAll(filter.getQFilters());
                ((AbstractListView) view).getFilters().addAll(filter.getCustomQFilters());
            } else if (stored) {
                plugin.loadData(new LoadDataEventArgs(view));
                plugin.afterLoadData(e);
            } else {
                BizDataEventArgs created = new BizDataEventArgs(view);
                plugin.createNewData(created);
                if (created.getDataEntity() != null) {
                    model.setDataEntity(created.getDataEntity());
                }
                plugin.afterCreateNewData(e);
            }
            plugin.beforeBindData(e);
            plugin.afterBindData(e);
            if (list) {
                ((AbstractListView) view).createListDataProvider();
            }
            if (view.getService(ReportForm.class) != null) {
                view.getService(ReportForm.class).initFilter();
            }
        });
        return view;
    }

    /** The view's model data (a list: its rows and selection), a report, and what the view recorded. */
    private static void print(FormView view, JSONObject input, List<Object> errors, Map<String, Object> out) {
        if (view instanceof AbstractListView) {
            ((AbstractListView) view).refresh();
            out.put("rows", ((AbstractListView) view).getCurrentListAllRowCollection());
            out.put("selected", ((AbstractListView) view).getSelectedRows().getPrimaryKeyValues());
            JSONArray columns = input.getJSONArray("columns");
            guard(errors, "show", () -> out.put("shown", ((AbstractListView) view).showRows(
                    columns == null ? List.of() : columns.toJavaList(String.class))));
        } else {
            out.put("model", view.getModel().getDataEntity(true));
        }
        if (view.getService(ReportForm.class) != null) {
            out.put("report", view.getService(ReportForm.class).record());
        }
        out.put("view", view.getRecord());
    }

    /** Waits for the background tasks a step started (a form's progress bar closes once they end). */
    private static void awaitTasks() {
        try {
            kd.bos.threads.ThreadPools.awaitAll();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs a step of the user: set, addrow, delrow, click, item, op, close, confirm, select, f7, tab, link (a report's or a
     * grid's);
     * a report's query.
     */
    private static void step(FormView view, BillModel model, String step) {
        int colon = step.indexOf(':');
        // A step reads VERB:LEFT=RIGHT. For example, set:entry.qty[2]=5 gives verb set, left
        // entry.qty[2] and right 5, and ROW_FIELD then splits left into entry, qty and 2.
        String verb = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        int eq = arg.indexOf('=');
        String left = eq < 0 ? arg : arg.substring(0, eq);
        String right = eq < 0 ? "" : arg.substring(eq + 1);
        Matcher row = ROW_FIELD.matcher(left);
        switch (verb) {
            case "set":
                if (row.matches()) {
                    if (row.group(1) != null) {
                        model.setEntryCurrentRowIndex(row.group(1), Integer.parseInt(row.group(3)));
                    }
                    model.setValue(row.group(2), stepValue(right), Integer.parseInt(row.group(3)));
                } else {
                    model.setValue(left, stepValue(right));
                }
                break;
            case "addrow":
                model.createNewEntryRow(arg);
                break;
            case "delrow":
                if (!row.matches()) {
                    throw new IllegalArgumentException("delrow:ENTRY[ROW]");
                }
                model.deleteEntryRow(row.group(2), Integer.parseInt(row.group(3)));
                break;
            case "click": {
                Control control = view.getControls().containsKey(arg) ? view.getControls().get(arg) : view.getControl(arg);
                BeforeClickEvent before = new BeforeClickEvent(control);
                listeners(List.of(control), ClickListener.class).forEach(l -> l.beforeClick(before));
                if (!before.isCancel()) {
                    listeners(List.of(control), ClickListener.class).forEach(l -> l.click(new EventObject(control)));
                }
                break;
            }
            case "item": {
                // listeners() collects into a LinkedHashSet, so a listener registered on several
                // controls hears the event once.
                List<ItemClickListener> listeners = listeners(view.getControls().values(), ItemClickListener.class);
                if (view instanceof AbstractListView) {
                    // A list's toolbar reaches its list plug-ins without their registering for it.
                    view.getPlugins().stream().filter(p -> p instanceof AbstractListPlugin && !listeners.contains(p))
                            .forEach(p -> listeners.add(p));
                }
                Object source = view.getControls().values().stream().filter(c -> c.getListeners().stream()
                        .anyMatch(l -> l instanceof ItemClickListener)).findFirst().orElse(null);
                // The source is the first control with an item listener, else the view. A
                // non-empty right side names an operation that runs after itemClick, as in
                // item:bar_save=save.
                BeforeItemClickEvent before = new BeforeItemClickEvent(source == null ? view : source, left, right);
                listeners.forEach(l -> l.beforeItemClick(before));
                if (!before.isCancel()) {
                    listeners.forEach(l -> l.itemClick(new ItemClickEvent(before.getSource(), left, right)));
                    if (!right.isEmpty()) {
                        view.invokeOperation(right);
                    }
                }
                break;
            }
            case "op":
                view.invokeOperation(arg);
                break;
            case "close": {
                Object data = right.isEmpty() ? null : JSON.parse(right, Feature.OrderedField);
                // close:KEY=[1,2] returns a ListSelectedRowCollection of ids 1 and 2. An object of
                // id arrays gives one collection per entity, other JSON has stored records swapped
                // in, and an empty right side gives null.
                if (data instanceof JSONArray && ((JSONArray) data).stream().allMatch(i -> i instanceof Number)) {
                    ListSelectedRowCollection rows = new ListSelectedRowCollection();
                    ((JSONArray) data).forEach(id -> rows.add(new ListSelectedRow(((Number) id).longValue())));
                    data = rows;
                } else if (data instanceof JSONObject && !((JSONObject) data).isEmpty() && ((JSONObject) data).values()
                        .stream().allMatch(v -> v instanceof JSONArray && ((JSONArray) v).stream().allMatch(i -> i instanceof Number))) {
                    // an object of id arrays: the rows selected in each entity's list, by entity
                    Map<String, ListSelectedRowCollection> selections = new LinkedHashMap<>();
                    ((JSONObject) data).forEach((entity, ids) -> {
                        ListSelectedRowCollection rows = new ListSelectedRowCollection();
                        ((JSONArray) ids).forEach(id -> rows.add(new ListSelectedRow(((Number) id).longValue())));
                        rows.forEach(selected -> selected.setFormID(entity));
                        selections.put(entity, rows);
                    });
                    data = selections;
                } else if (data != null) {
                    data = returnedValue(data);
                }
                FormShowParameter shown = view.getShownForm(left);
                view.closedCallBack(shown == null ? null : shown.getCloseCallBack(), left, data);
                break;
            }
            case "mobilelist": {
                // an event of a mobile list control: mobilelist:KEY.EVENT=DATA (itemSelect, select, query, backPressed,
                // endSelect)
                int dot = left.lastIndexOf('.');
                Control list = view.getControls().get(left.substring(0, dot));
                for (kd.bos.list.events.ListSelectedListener l
                        : new ArrayList<>(((kd.bos.list.OrgList) list).getListSelectedListeners())) {
                    String event = left.substring(dot + 1);
                    if ("itemSelect".equals(event)) {
                        l.itemSelect(new kd.bos.list.events.ItemSelectEvent(list, right));
                    } else if ("select".equals(event)) {
                        l.select(new kd.bos.list.events.SelectEvent(list, right));
                    } else if ("query".equals(event)) {
                        l.query(new kd.bos.list.events.QueryListEvent(list, right));
                    } else if ("backPressed".equals(event)) {
                        l.backPressed(new kd.bos.list.events.BackPressedEvent(list, right));
                    } else {
                        // Any event name other than the four tested above is delivered as
                        // endSelect.
                        l.endSelect(new kd.bos.list.events.EndSelectEvent(list, right));
                    }
                }
                break;
            }
            case "query":
                try {
                    view.getService(ReportForm.class).query();
                } catch (RuntimeException ex) {
                    throw ex;
                } catch (Throwable ex) {
                    throw new IllegalStateException(ex);
                }
                break;
            case "link":
                if (!row.matches()) {
                    throw new IllegalArgumentException("link:FIELD[ROW]");
                }
                if (view.getService(ReportForm.class) != null) {
                    view.getService(ReportForm.class).link(row.group(2), Integer.parseInt(row.group(3)));
                } else {
                    // A hyperlink cell of a form's entry grid: link:ENTRY.FIELD[ROW] (or FIELD[ROW], any grid).
                    List<Control> grids = row.group(1) == null ? new ArrayList<>(view.getControls().values())
                            : List.of(view.getControls().containsKey(row.group(1))
                            ? view.getControls().get(row.group(1)) : view.getControl(row.group(1)));
                    HyperLinkClickEvent click = new HyperLinkClickEvent(grids.isEmpty() ? view : grids.get(0),
                            row.group(2), Integer.parseInt(row.group(3)));
                    listeners(grids, HyperLinkClickListener.class).forEach(l -> l.hyperLinkClick(click));
                }
                break;
            case "select": {
                // Rows of an entry grid selected: select:ENTRY=ROW,ROW; the last, clicked on, is the entry's focused row.
                EntryGrid grid = (EntryGrid) view.getControl(left);
                // select:entryentity=0,2,3 selects rows 0, 2 and 3 and focuses row 3. An empty
                // right side makes parseInt throw, which guard records.
                int[] selected = Arrays.stream(right.split(",")).mapToInt(r -> Integer.parseInt(r.trim())).toArray();
                grid.selectRows(selected, selected[selected.length - 1]);
                break;
            }
            case "f7": {
                // A field's selection list (f7:FIELD, f7:ENTRY.FIELD[ROW]): the listeners the form registered on the field
                // hear beforeF7Select, then the list is shown with their filters; f7:...=ID picks that record: the field
                // takes it and the listeners hear afterF7Select.
                String field = row.matches() ? row.group(2) : left;
                int index = row.matches() ? Integer.parseInt(row.group(3)) : -1;
                if (row.matches() && row.group(1) != null) {
                    model.setEntryCurrentRowIndex(row.group(1), index);
                }
                Control edit = view.getControls().containsKey(field) ? view.getControls().get(field) : view.getControl(field);
                boolean mobile = view instanceof kd.bos.form.IMobileView;
                ListShowParameter list = mobile ? new MobileListShowParameter() : new ListShowParameter();
                list.setFormId(mobile ? "bos_moblistf7" : "bos_listf7");
                if (model.getProperty(field) instanceof BasedataProp) {
                    list.setBillFormId(((BasedataProp) model.getProperty(field)).getBaseEntityId());
                } else if (model.getProperty(field) instanceof MulBasedataProp) {
                    list.setBillFormId(((MulBasedataProp) model.getProperty(field)).getBaseEntityId());
                }
                list.setLookUp(true);
                BeforeF7SelectEvent before = new BeforeF7SelectEvent(edit, index);
                before.setFormShowParameter(list);
                listeners(List.of(edit), BeforeF7SelectListener.class).forEach(l -> l.beforeF7Select(before));
                // A cancelled beforeF7Select shows no list and ignores any id given after =.
                if (before.isCancel()) {
                    break;
                }
                list.getListFilterParameter().getQFilters().addAll(before.getCustomQFilters());
                view.showForm(list);
                if (!right.isEmpty()) {
                    Object id = stepValue(right);
                    if (index < 0) {
                        model.setValue(field, id);
                    } else {
                        model.setValue(field, id, index);
                    }
                    AfterF7SelectEvent after = new AfterF7SelectEvent(edit);
                    after.setListSelectedRow(new ListSelectedRow(id));
                    listeners(List.of(edit), AfterF7SelectListener.class).forEach(l -> l.afterF7Select(after));
                }
                break;
            }
            case "tab": {
                // A tab page selected: tab:TAB=PAGE.
                Control tab = view.getControls().containsKey(left) ? view.getControls().get(left) : view.getControl(left);
                TabSelectEvent select = new TabSelectEvent(tab, right);
                listeners(List.of(tab), TabSelectListener.class).forEach(l -> l.tabSelected(select));
                break;
            }
            case "confirm": {
                ConfirmCallBackListener listener = view.getConfirmListener(left);
                MessageBoxClosedEvent closed = new MessageBoxClosedEvent(view, left,
                        MessageBoxResult.valueOf(right.isEmpty() ? "Yes" : right));
                closed.setCustomVaule(view.getConfirmCustomValue(left));
                for (AbstractFormPlugin p : new ArrayList<>(view.getPlugins())) {
                    // With no listener registered for the key, or one without a plug-in, every
                    // plug-in hears the call back; otherwise only the listener's plug-in does.
                    if (listener == null || listener.getPlugin() == null || listener.getPlugin() == p) {
                        p.confirmCallBack(closed);
                    }
                }
                break;
            }
            default:
                throw new IllegalArgumentException("Unknown step " + step);
        }
    }

    private static <T> List<T> listeners(Collection<Control> controls, Class<T> type) {
        Set<T> found = new LinkedHashSet<>();
        for (Control c : controls) {
            for (Object l : c.getListeners()) {
                if (type.isInstance(l)) {
                    found.add(type.cast(l));
                }
            }
        }
        return new ArrayList<>(found);
    }

    /** Runs a part of a form's life; an exception ends that part as the platform shows it: an error to the user. */
    private static void guard(List<Object> errors, String step, Runnable part) {
        try {
            // Only RuntimeExceptions are recorded, so an Error still ends the whole run.
            part.run();
        } catch (RuntimeException ex) {
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("step", step);
            error.put("error", ex.toString());
            errors.add(error);
        }
    }

    /** An operation plug-in or validator: registered for the operations of the steps (op:KEY, else save) and run. */
    private static void operation(String className, String entity, JSONObject input, List<String> steps,
                                  Map<String, Object> out) {
        out.put("kind", "operation");
        List<DynamicObject> bills = bills(entity, input, "bills");
        List<Object> results = new ArrayList<>();
        // The class is registered and run for each key in step order, and the same bill list goes
        // to every operation.
        for (String op : operationKeys(steps)) {
            Operations.register(entity, op, className);
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("operation", op);
            r.put("result", OperationServiceHelper.executeOperate(op, entity, bills.toArray(), OperateOption.create()));
            awaitTasks();
            results.add(r);
        }
        out.put("results", results);
        out.put("bills", bills);
    }

    private static List<String> operationKeys(List<String> steps) {
        List<String> keys = new ArrayList<>();
        for (String s : steps) {
            if (s.startsWith("op:")) {
                keys.add(s.substring(3));
            }
        }
        // Without any op: step a single save operation runs.
        return keys.isEmpty() ? List.of("save") : keys;
    }

    /** A convert plug-in: the input's source bills ("sourceEntity", "sources") pushed to the entity by a rule of it. */
    private static void convert(String className, String target, JSONObject input, Map<String, Object> out) {
        out.put("kind", "convert");
        String source = input.getString("sourceEntity");
        // The rule id is a new random UUID on each run, so it differs between runs.
        ConvertRuleElement rule = new ConvertRuleElement(UUID.randomUUID().toString(), source, target);
        rule.getPlugins().add(className);
        // the plug-in runs within the rule shipped for the two entities: its field maps and grouping apply
        ConvertServiceHelper.registerWithin(rule);
        PushArgs push = new PushArgs();
        push.setSourceEntityNumber(source);
        push.setTargetEntityNumber(target);
        push.setRuleId(rule.getId());
        // Source bills are saved before the push so it can find them by id, and each one's billno
        // goes onto its selected row.
        for (DynamicObject bill : bills(source, input, "sources")) {
            MemoryStore.get().save(bill);
            ListSelectedRow row = new ListSelectedRow(bill.getPkValue());
            row.setBillNo(bill.getString("billno"));
            push.getSelectedRows().add(row);
        }
        ConvertOperationResult result = ConvertServiceHelper.push(push);
        out.put("success", result.isSuccess());
        out.put("message", result.getMessage());
        List<Object> reports = new ArrayList<>();
        for (ConvertReport r : result.getReports()) {
            reports.add(Arrays.asList(r.getBillId(), r.getMessage(), r.getFailMessage()));
        }
        out.put("reports", reports);
        List<DynamicObject> targets = new ArrayList<>();
        result.getCachePageIds().forEach(id -> targets.add(ConvertServiceHelper.getCachedTarget(id)));
        out.put("targets", targets);
    }

    /**
     * A write-back plug-in: the input's target bills (of the entity, saved as by the operation that writes back) write
     * back to its source bills ("sourceEntity", "sources"), the k-th row of the i-th target (its first entry with rows,
     * else its header) to the k-th row of the i-th source; the sources are saved unless a row is in excess.
     */
    private static void writeBack(AbstractWriteBackPlugIn plugin, String entity, JSONObject input, List<String> steps,
                                  Map<String, Object> out) {
        out.put("kind", "write-back");
        String source = input.getString("sourceEntity");
        MainEntityType srcType = EntityMetadataCache.getDataEntityType(source);
        List<DynamicObject> targets = bills(entity, input, "bills");
        targets.forEach(MemoryStore.get()::save);
        List<DynamicObject> sources = new ArrayList<>();
        for (DynamicObject bill : bills(source, input, "sources")) {
            sources.add(MemoryStore.copy(MemoryStore.get().save(bill)));
        }
        // Only the first operation key is used, which is save when no op: step is given.
        plugin.initialize(EntityMetadataCache.getDataEntityType(entity), operationKeys(steps).get(0), source);
        plugin.preparePropertys(new kd.bos.entity.botp.plugin.args.PreparePropertysEventArgs());
        plugin.beforeReadSourceBill(new BeforeReadSourceBillEventArgs(srcType));
        List<Object> excess = new ArrayList<>();
        // Targets and sources pair by position, and anything past the shorter count gets no
        // events. For example, 3 target rows against 2 source rows write back rows 0 and 1 only.
        for (int i = 0; i < Math.min(targets.size(), sources.size()); i++) {
            List<DynamicObject> tRows = rows(targets.get(i));
            List<DynamicObject> sRows = rows(sources.get(i));
            for (int k = 0; k < Math.min(tRows.size(), sRows.size()); k++) {
                ConvertServiceHelper.rowEvents(plugin, tRows.get(k), sRows.get(k), excess);
            }
        }
        // Any excess row skips both the save and afterSaveSourceBill, so the sources printed are
        // those saved before the write-back.
        if (excess.isEmpty()) {
            DynamicObject[] saved = sources.toArray(new DynamicObject[0]);
            SaveServiceHelper.save(saved);
            plugin.afterSaveSourceBill(new AfterSaveSourceBillEventArgs(srcType, saved));
        }
        out.put("excess", excess);
        List<DynamicObject> saved = new ArrayList<>();
        sources.forEach(b -> saved.add(MemoryStore.get().find(source, b.getPkValue())));
        out.put("sources", saved);
    }

    private static List<DynamicObject> rows(DynamicObject bill) {
        for (Object v : bill.values().values()) {
            if (v instanceof DynamicObjectCollection && !((DynamicObjectCollection) v).isEmpty()) {
                return (DynamicObjectCollection) v;
            }
        }
        // A bill with no non-empty entry stands as its own single row, so its header writes back
        // to the source's header.
        return List.of(bill);
    }

    /** A message-queue consumer: the input's "message" delivered once; the acker's answer is printed. */
    private static void consume(MessageConsumer consumer, JSONObject input, Map<String, Object> out) {
        out.put("kind", "message consumer");
        List<String> answers = new ArrayList<>();
        // The message is delivered with the fixed id "1" and the resend flag false, and the acker
        // only notes each answer.
        consumer.onMessage(javaValue(input.get("message")), "1", false, new MessageAcker() {
            @Override
            public void ack(String messageId) {
                answers.add("ack");
            }

            @Override
            public void deny(String messageId) {
                answers.add("deny");
            }

            @Override
            public void discard(String messageId) {
                answers.add("discard");
            }
        });
        out.put("acker", answers);
    }

    /** An upgrade service: its hooks before and after the version's SQL, with the input's "params" (ver, dbKey...). */
    private static void upgrade(IUpgradeService service, JSONObject input, Map<String, Object> out) {
        out.put("kind", "upgrade service");
        Map<String, Object> p = params(input);
        String ver = (String) p.get("ver");
        String iteration = (String) p.get("iteration");
        String dbKey = (String) p.get("dbKey");
        String sqlFile = (String) p.get("sqlFileName");
        Map<String, Object> results = new LinkedHashMap<>();
        results.put("beforeExecuteSql", service.beforeExecuteSql(ver, (String) p.get("packageName"),
                (String) p.get("upgradeAlgoKey"), (String) p.get("upgradeProcessCode")));
        results.put("beforeExecuteSqlWithResult", service.beforeExecuteSqlWithResult(ver, iteration, dbKey, sqlFile));
        results.put("afterExecuteSql", service.afterExecuteSql(ver, (String) p.get("packageName"),
                (String) p.get("upgradeAlgoKey"), (String) p.get("upgradeProcessCode")));
        results.put("afterExecuteSqlWithResult", service.afterExecuteSqlWithResult(ver, iteration, dbKey, sqlFile));
        // Hooks that returned null are left out of the printout.
        results.values().removeIf(java.util.Objects::isNull);
        out.putAll(results);
    }

    /**
     * A report query plug-in: queried with the input's "params" as filter items ("=") and its "filter" items ([["field",
     * value, "compare type"], ...]); the rows are printed.
     */
    private static void report(AbstractReportListDataPlugin plugin, JSONObject input, Map<String, Object> out)
            throws Throwable {
        out.put("kind", "report query");
        ReportQueryParam param = new ReportQueryParam();
        // Each param becomes a filter item on the field of its name.
        params(input).forEach(param.getFilter()::addFilterItem);
        ReportForm.addFilterItems(param, input.getJSONArray("filter"));
        JSONObject custom = input.getJSONObject("customParams");
        if (custom != null) {
            custom.forEach((k, v) -> param.getCustomParam().put(k, value(k, v)));
        }
        plugin.setQueryParam(param);
        out.put("rows", plugin.query(param, null));
    }

    /** A web API plug-in: an AI command for a plug-in that handles them, else its custom service, with "params". */
    private static void webApi(IBillWebApiPlugin plugin, String entity, JSONObject input, Map<String, Object> out)
            throws NoSuchMethodException {
        out.put("kind", "web API");
        // The parameters as the caller sent them (a date stays text), in HashMaps and ArrayLists.
        Map<String, Object> params = (Map<String, Object>) plainValue(input.getJSONObject("params") == null
                ? new JSONObject(true) : input.getJSONObject("params"));
        // doAICommand is used only when the plug-in's class overrides it; otherwise
        // doCustomService gets the params.
        if (plugin instanceof AbstractBillWebApiPlugin && plugin.getClass().getMethod("doAICommand",
                AICommandEvent.class).getDeclaringClass() != AbstractBillWebApiPlugin.class) {
            ((AbstractBillWebApiPlugin) plugin).setFormId(entity);
            AICommandEvent e = new AICommandEvent(new AICommand(params));
            ((AbstractBillWebApiPlugin) plugin).doAICommand(e);
            out.put("result", e.getResult());
        } else {
            out.put("result", plugin.doCustomService(params));
        }
    }

    /** A print plug-in: the input's bills, stored, printed from the entity as data source with the "fields" named. */
    private static void print(AbstractPrintServicePlugin plugin, String entity, JSONObject input,
                              Map<String, Object> out) {
        out.put("kind", "print");
        List<DynamicObject> bills = bills(entity, input, "bills");
        bills.forEach(MemoryStore.get()::save);
        Set<String> fields = new LinkedHashSet<>();
        JSONArray names = input.getJSONArray("fields");
        if (names != null) {
            names.forEach(n -> fields.add(n.toString()));
        }
        CustomPrintDataEntitiesArgs args = new CustomPrintDataEntitiesArgs(
                bills.isEmpty() ? null : bills.get(0).getPkValue(), entity, fields);
        List<DynamicObject> printed = new ArrayList<>();
        bills.forEach(b -> printed.add(MemoryStore.copy(b)));
        args.setDataEntities(printed);
        plugin.customPrintDataEntities(args);
        out.put("dataEntities", args.getDataEntities());
    }

    /** An import plug-in: the input's bills ("bills", as read from the file) imported into the entity. */
    private static void importData(Object plugin, String entity, JSONObject input, Map<String, Object> out)
            throws Exception {
        out.put("kind", "import");
        JSONArray rows = input.getJSONArray("bills") == null ? new JSONArray() : input.getJSONArray("bills");
        Map<String, Object> option = params(input);
        // refused counts rows that beforeImportData rejected or threw on. They never reach the
        // batch import, but they are added to its failed count.
        int refused = 0;
        if (plugin instanceof IImportPlugin) {
            List<Object> imported = new ArrayList<>();
            JSONArray accepted = new JSONArray();
            for (Object row : rows) {
                List<ImportLogger.ImportLog> logs = new ArrayList<>();
                Map<String, Object> r = new LinkedHashMap<>();
                try {
                    r.put("imported", ((IImportPlugin) plugin).beforeImportData((JSONObject) row, option, logs));
                } catch (RuntimeException e) {
                    // The row fails, as in the batch path; the next rows are imported.
                    r.put("imported", false);
                    r.put("error", e.toString());
                }
                r.put("row", row);
                r.put("logs", logs);
                imported.add(r);
                if (Boolean.TRUE.equals(r.get("imported"))) {
                    accepted.add(row);
                } else {
                    refused++;
                }
            }
            out.put("rows", imported);
            // The platform then stores the rows the plug-in accepted.
            rows = accepted;
            // The accepted rows then go through a plain BatchImportPlugin, not through the project
            // class.
            plugin = new BatchImportPlugin();
        }
        ImportContext ctx = new ImportContext(entity);
        ctx.getOption().putAll(option);
        for (int i = 0; i < rows.size(); i++) {
            // Each bill stands for one file row, so its start and end index are both its position
            // in the input.
            ctx.getRowDatas().add(new ImportBillData(rows.getJSONObject(i), i, i));
        }
        ((BatchImportPlugin) plugin).setCtx(ctx);
        Method importData = BatchImportPlugin.class.getDeclaredMethod("importData");
        importData.setAccessible(true);
        try {
            // importData is private to BatchImportPlugin, so it is reached by reflection. An
            // exception it throws is printed as "error", and the logs written so far are still
            // printed.
            importData.invoke(plugin);
        } catch (java.lang.reflect.InvocationTargetException e) {
            out.put("error", e.getTargetException().toString());
        }
        out.put("logs", ctx.getLogger().getLogs());
        out.put("succeeded", ctx.getLogger().getSucceeded());
        out.put("failed", ctx.getLogger().getFailed() + refused);
    }

    /** A finance-assistant skill: run for the skill and period of "params" (skillNum, startTime, endTime). */
    private static void skill(ISkillRunnable skill, JSONObject input, Map<String, Object> out) {
        out.put("kind", "skill");
        Map<String, Object> p = params(input);
        // startTime and endTime are Dates only when params held yyyy-MM-dd texts; any other value
        // makes the cast throw ClassCastException.
        SkillRunResult r = skill.pullData(new SkillRunContext((String) p.get("skillNum"), (Date) p.get("startTime"),
                (Date) p.get("endTime")));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("skillNum", r.getSkillNum());
        result.put("date", r.getDate());
        result.put("totalCount", r.getTotalCount());
        result.put("failCount", r.getFailCount());
        result.put("data", r.getData());
        out.put("result", result);
    }

    /** A micro-service (any other class): the public method of the step call:METHOD with the input's "args". */
    private static void call(Object service, String entity, JSONObject input, List<String> steps,
                             Map<String, Object> out) throws Exception {
        out.put("kind", "service");
        String name = steps.stream().filter(s -> s.startsWith("call:")).map(s -> s.substring(5)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Name the method: call:METHOD"));
        JSONArray args = input.getJSONArray("args") == null ? new JSONArray() : input.getJSONArray("args");
        for (Method m : service.getClass().getMethods()) {
            // The first public method with the name and argument count is taken, in the order
            // getMethods returns, which is not specified, so overloads with the same count are not
            // told apart.
            if (m.getName().equals(name) && m.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                Type[] types = m.getGenericParameterTypes();
                for (int i = 0; i < values.length; i++) {
                    Object a = args.get(i);
                    Class<?> type = m.getParameterTypes()[i];
                    if (type == DynamicObject.class && a instanceof JSONObject) {
                        // With no entity given, a DynamicObject argument is built for the entity
                        // number "dynamicobject".
                        values[i] = bill(entity == null ? "dynamicobject" : entity, (JSONObject) a);
                    } else if (type == Map.class && a instanceof JSONObject) {
                        values[i] = TypeUtils.cast(plainValue(a), types[i], ParserConfig.getGlobalInstance());
                    } else if (type == Object.class || type == DynamicObject[].class) {
                        values[i] = argValue(a);
                    } else {
                        values[i] = TypeUtils.cast(a, types[i], ParserConfig.getGlobalInstance());
                    }
                }
                out.put("method", name);
                try {
                    out.put("returned", m.invoke(service, values));
                } catch (java.lang.reflect.InvocationTargetException e) {
                    out.put("error", e.getTargetException().toString());
                }
                return;
            }
        }
        throw new IllegalArgumentException("No public method " + name + " with " + args.size() + " arguments");
    }

    // ---- output ----

    private static Map<String, Object> store() {
        Map<String, Object> all = new LinkedHashMap<>();
        for (String entity : MemoryStore.get().entities()) {
            all.put(entity, MemoryStore.get().load(entity, new QFilter[0]));
        }
        return all;
    }

    /** The rows now in the input's tables (their columns that hold a value). */
    private static Map<String, Object> tables(JSONObject tables) throws SQLException {
        Map<String, Object> all = new LinkedHashMap<>();
        for (String table : tables == null ? new LinkedHashSet<String>() : tables.keySet()) {
            List<Object> rows = new ArrayList<>();
            try (PreparedStatement ps = H2.connection().prepareStatement("SELECT * FROM " + H2.quoteTable(table));
                 ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        if (rs.getObject(i) != null) {
                            row.put(meta.getColumnLabel(i).toLowerCase(), rs.getObject(i));
                        }
                    }
                    rows.add(row);
                }
            }
            all.put(table, rows);
        }
        return all;
    }

    /**
     * A value as plain JSON data: a data entity as a map (entry rows as arrays of maps, a referred record as its id,
     * number and name), a DataSet as its rows (their fields that hold a value), an operation result with each
     * validator's errors.
     */
    static Object plain(Object v, boolean whole) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Long || v instanceof Integer) {
            return v;
        }
        if (v instanceof BigDecimal) {
            // Trailing zeros are dropped and the result is rebuilt from plain text: 12.500 becomes
            // 12.5, and 100.00 becomes 100 rather than 1E+2.
            return new BigDecimal(((BigDecimal) v).stripTrailingZeros().toPlainString());
        }
        if (v instanceof Number) {
            return v;
        }
        if (v instanceof Date) {
            // Dates print to the second in the default time zone, and milliseconds are dropped.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
        }
        if (v instanceof Enum) {
            return ((Enum<?>) v).name();
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof DynamicObject) {
            DynamicObject o = (DynamicObject) v;
            Map<String, Object> map = new LinkedHashMap<>();
            // A nested record (whole false) holding a number or name prints only id, number and
            // name, while an entry collection prints its rows whole.
            boolean ref = !whole && (o.values().containsKey("number") || o.values().containsKey("name"));
            for (Map.Entry<String, Object> e : o.values().entrySet()) {
                if (!ref || e.getKey().equals("id") || e.getKey().equals("number") || e.getKey().equals("name")) {
                    map.put(e.getKey(), plain(e.getValue(), e.getValue() instanceof DynamicObjectCollection));
                }
            }
            return map;
        }
        if (v instanceof DynamicObjectCollection) {
            List<Object> rows = new ArrayList<>();
            ((DynamicObjectCollection) v).forEach(r -> rows.add(plain(r, true)));
            return rows;
        }
        if (v instanceof DataSet) {
            List<Object> rows = new ArrayList<>();
            String[] names = ((DataSet) v).getRowMeta().getFieldNames();
            for (Row r : (DataSet) v) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (String n : names) {
                    // Fields that are null in a DataSet row are left out.
                    if (r.get(n) != null) {
                        row.put(n, plain(r.get(n), false));
                    }
                }
                rows.add(row);
            }
            return rows;
        }
        if (v instanceof OperationResult) {
            OperationResult r = (OperationResult) v;
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("success", r.isSuccess());
            map.put("message", r.getMessage());
            map.put("successPkIds", plain(r.getSuccessPkIds(), false));
            Map<String, Object> validators = new LinkedHashMap<>();
            for (ValidateResult vr : r.getValidateResult().getValidateErrors()) {
                validators.put(vr.getValidatorKey(), plain(vr.getAllErrorInfo(), false));
            }
            map.put("validators", validators);
            map.put("errors", plain(r.getAllErrorInfo(), false));
            return map;
        }
        if (v instanceof IOperateInfo) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("pk", plain(((IOperateInfo) v).getPkValue(), false));
            if (v instanceof OperateErrorInfo) {
                map.put("level", plain(((OperateErrorInfo) v).getLevel(), false));
                map.put("title", ((OperateErrorInfo) v).getTitle());
            }
            map.put("message", ((IOperateInfo) v).getMessage());
            return map;
        }
        if (v instanceof FormShowParameter) {
            FormShowParameter p = (FormShowParameter) v;
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("type", p.getClass().getSimpleName());
            map.put("formId", p.getFormId());
            map.put("caption", p.getCaption());
            map.put("status", plain(p.getStatus(), false));
            map.put("openStyle", plain(p.getOpenStyle(), false));
            if (p instanceof BillShowParameter) {
                map.put("pkId", plain(((BillShowParameter) p).getPkId(), false));
            }
            if (p instanceof ListShowParameter) {
                map.put("billFormId", ((ListShowParameter) p).getBillFormId());
                map.put("lookUp", ((ListShowParameter) p).isLookUp());
                if (((ListShowParameter) p).getListFilterParameter() != null) {
                    map.put("filters", String.valueOf(((ListShowParameter) p).getListFilterParameter().getQFilters()));
                }
            }
            map.put("customParams", plain(p.getCustomParams(), false));
            map.put("closeCallBack", p.getCloseCallBack() == null ? null : p.getCloseCallBack().getActionId());
            return map;
        }
        if (v instanceof ApiResult) {
            ApiResult r = (ApiResult) v;
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("success", r.getSuccess());
            map.put("errorCode", r.getErrorCode());
            map.put("message", r.getMessage());
            map.put("data", plain(r.getData(), false));
            return map;
        }
        if (v instanceof ListSelectedRow) {
            ListSelectedRow r = (ListSelectedRow) v;
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("id", plain(r.getPrimaryKeyValue(), false));
            map.put("billno", r.getBillNo());
            map.put("billstatus", r.getBillStatus());
            return map;
        }
        if (v instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) v).forEach((k, x) -> map.put(String.valueOf(k), plain(x, whole)));
            return map;
        }
        if (v instanceof Collection || v instanceof Object[]) {
            List<Object> list = new ArrayList<>();
            for (Object x : v instanceof Object[] ? Arrays.asList((Object[]) v) : (Collection<?>) v) {
                list.add(plain(x, whole));
            }
            return list;
        }
        try {
            // Any other value goes through fastjson's JSON.toJSON, or through String.valueOf when
            // that throws.
            return JSON.toJSON(v);
        } catch (RuntimeException e) {
            return String.valueOf(v);
        }
    }
}
