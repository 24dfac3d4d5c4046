// Part of the platform stand-in (no platform class): a report form as the host runs it for the launcher. Its filter
// panel is the input's "filterColumns" ({"field": "caption"}) with the "filter" items ([["field", value, "compare
// type"], ...], "=" where none is given); the search (step "query") runs beforeQuery, the report's query plug-in named
// by "query" (else the input's "rows" stand for what it returned), processRowData and packageData row by row, and
// shows the rows in the report list "reportlistap"; step "link:field[row]" clicks a hyperlink cell of the list.
package kd.bos.launcher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.filter.CustomOrgFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.mvc.form.FormView;
import kd.bos.report.ReportList;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;

final class ReportForm {

    static final String LIST = "reportlistap";

    private final FormView view;
    private final AbstractReportFormPlugin plugin;
    private final JSONObject input;
    private final List<FilterColumn> filterColumns = new ArrayList<>();
    private final List<AbstractReportColumn> columns = new ArrayList<>();
    private final DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(LIST), null);

    private ReportForm(FormView view, AbstractReportFormPlugin plugin, JSONObject input) {
        this.view = view;
        this.plugin = plugin;
        this.input = input;
    }

    /** The report's list and filter panel on the opened view, and the filter items of its query. */
    static void prepare(FormView view, AbstractReportFormPlugin plugin, JSONObject input) {
        ReportForm report = new ReportForm(view, plugin, input);
        List<Control> controls = new ArrayList<>();
        ReportList list = new ReportList(LIST);
        list.setReportModel(report.rows::get);
        controls.add(list);
        JSONObject captions = input.getJSONObject("filterColumns");
        if (captions != null) {
            captions.forEach((field, caption) -> {
                SchemeFilterColumn column = new SchemeFilterColumn(field);
                column.setCaption(new LocaleString(String.valueOf(caption)));
                controls.add(column);
                report.filterColumns.add(new CustomOrgFilterColumn(field));
            });
        }
        view.createControlIndex(controls);
        addFilterItems(plugin.getQueryParam(), input.getJSONArray("filter"));
        JSONArray keys = input.getJSONArray("columns");
        for (Object key : keys == null ? new JSONArray() : keys) {
            report.columns.add(new ReportColumn(String.valueOf(key)));
        }
        view.addService(ReportForm.class, report);
    }

    /** Filter items [["field", value, "compare type"], ...] ("=" where none is given) added to the query. */
    static void addFilterItems(ReportQueryParam param, JSONArray items) {
        for (Object o : items == null ? new JSONArray() : items) {
            JSONArray item = (JSONArray) o;
            String field = item.getString(0);
            param.getFilter().addFilterItem(field, Launcher.value(field, item.get(1)),
                    item.size() > 2 ? item.getString(2) : "=");
        }
    }

    /** The filter panel being set up, after the form is bound (the host calls the protected event). */
    void initFilter() {
        try {
            java.lang.reflect.Method init = AbstractReportFormPlugin.class.getDeclaredMethod("filterContainerInit",
                    FilterContainerInitEvent.class, ReportQueryParam.class);
            init.setAccessible(true);
            init.invoke(plugin, new FilterContainerInitEvent(view, filterColumns), plugin.getQueryParam());
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw e.getTargetException() instanceof RuntimeException ? (RuntimeException) e.getTargetException()
                    : new IllegalStateException(e.getTargetException());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The search: the query checked, run and its rows shown, each packaged for display. */
    void query() throws Throwable {
        ReportQueryParam param = plugin.getQueryParam();
        plugin.beforeQuery(param);
        if (!columns.isEmpty()) {
            plugin.afterCreateColumn(new CreateColumnEvent(view, columns, param));
        }
        rows.clear();
        String queryClass = input.getString("query");
        if (queryClass != null) {
            AbstractReportListDataPlugin query = (AbstractReportListDataPlugin) Class.forName(queryClass)
                    .getDeclaredConstructor().newInstance();
            query.setQueryParam(param);
            DataSet result = query.query(param, null);
            if (result != null) {
                String[] names = result.getRowMeta().getFieldNames();
                for (Row r : result) {
                    DynamicObject row = rows.addNew();
                    for (String n : names) {
                        if (r.get(n) != null) {
                            row.set(n, r.get(n));
                        }
                    }
                }
            }
        } else {
            JSONArray given = input.getJSONArray("rows");
            for (Object r : given == null ? new JSONArray() : given) {
                Launcher.fill(rows.addNew(), (JSONObject) r);
            }
        }
        plugin.processRowData(LIST, rows, param);
        Control list = view.getControls().get(LIST);
        for (int i = 0; i < rows.size(); i++) {
            PackageDataEvent e = new PackageDataEvent(list, rows.get(i), null);
            plugin.packageData(e);
            rows.set(i, e.getRowData());
        }
    }

    /** A click on the hyperlink cell of the field in the row, told to the list's hyperlink listeners. */
    void link(String field, int row) {
        Control list = view.getControls().get(LIST);
        for (Object l : new ArrayList<>(list.getListeners())) {
            if (l instanceof HyperLinkClickListener) {
                ((HyperLinkClickListener) l).hyperLinkClick(new HyperLinkClickEvent(list, field, row));
            }
        }
    }

    /** The filter panel's defaults and query items, the columns left and the rows shown. */
    Map<String, Object> record() {
        Map<String, Object> out = new LinkedHashMap<>();
        Map<String, Object> defaults = new LinkedHashMap<>();
        for (FilterColumn c : filterColumns) {
            defaults.put(c.getFieldName(), c.getDefaultValues().isEmpty() ? c.getDefaultValue() : c.getDefaultValues());
        }
        out.put("filterColumns", defaults);
        out.put("filter", plugin.getQueryParam().getFilter().getFilterItems());
        if (!columns.isEmpty()) {
            List<Object> keys = new ArrayList<>();
            columns.forEach(c -> keys.add(((ReportColumn) c).getFieldKey()));
            out.put("columns", keys);
        }
        out.put("rows", rows);
        return out;
    }
}
