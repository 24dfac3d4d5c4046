/*
 * Builds SQL insert scripts for the data of a business entity and shows them in a code editor;
 * only admin users can open the form. The "fill fields" action fills in column lists, either for a
 * single table or as one "table=columns" line for each table of an entity. The export action
 * queries the ids of bills that match a user-typed filter. It then generates insert SQL restricted
 * to those ids for each table of the entity, using the custom column lists where they are given.
 * getTableMap and getTableFields are shared by fill and export. A third action generates a batch
 * of long ids for a table.
 */
package kd.fi.er.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ISimpleProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.control.CodeEdit;
import kd.bos.form.control.Control;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.sqlscript.PreInsDataScriptBuilder;
import kd.fi.er.common.utils.Er;
import kd.fi.er.common.utils.ThrowableHelper;

/**
 * 
 * 动态生成插入语句
 *
 */
public class ErKSQLExpPlugin extends AbstractFormPlugin {
    /**
     * Line separator written after each header comment and after each generated SQL block.
     */
    private static final Object CR = "\r\n";
    /**
     * Accepts a word, optionally followed by a dot and another word, such as "a_b" or "db.a_b".
     * Names with spaces or other symbols are rejected before they are formatted into SQL.
     */
    private static final Pattern TABLE_NAME_PATTERN = Pattern.compile("\\w+(\\.\\w+)?");

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);

        // 高级系统管理员
        long userId = RequestContext.get().getCurrUserId();
        // The form opens if either admin check passes. Opening is cancelled with a localized
        // message only when both checks fail.
        boolean isSuperAdmin = PermissionServiceHelper.isAdminUser(userId, "10");
        if (!isSuperAdmin) {
            boolean adminUser = PermissionServiceHelper.isAdminUser(userId);
            if (!adminUser) {
                e.setCancel(true);
                e.setCancelMessage(ResManager.loadKDString("当前用户没有权限使用该功能。", "ErKSQLExpPlugin_0",
                        "fi-er-formplugin", new Object[0]));
            }
        }
    }

    @Override
    public void registerListener(EventObject e) {
        addClickListeners(new String[] {"fillfields", "genId", "exportentity"});
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Dispatches on the clicked control's key; keys not listed in the switch are ignored.
        switch (key) {
            case "fillfields":
                fillFields();
                break;
            case "genid":
                genId();
                break;
            case "exportentity":
                exportEntity();
                break;
        }
    }

    /**
     * Maps a label of the form "display name: table" to the table name. LinkedHashMap keeps the
     * entity's order, so the export script follows the same order.
     */
    private Map<String, String> getTableMap() {
        IDataModel model = getModel();
        String entityName = model.getValue("entityname").toString();
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityName);
        Map<String, EntityType> allEntities = dataEntityType.getAllEntities();
        Set<Map.Entry<String, EntityType>> entrySet = allEntities.entrySet();
        Map<String, String> tableMap = new LinkedHashMap<>(allEntities.size());
        for (Map.Entry<String, EntityType> mapEntry : entrySet) {
            EntityType entityType = mapEntry.getValue();
            // 忽略关联分录
            if (entityType instanceof LinkEntryType) {
                continue;
            }

            String displayName = entityType.getDisplayName().toString();
            String tableName = entityType.getAlias();
            if (StringUtils.isEmpty(tableName)) {
                continue;
            }

            tableMap.put(displayName + ": " + tableName, tableName);
            // 多语言字段转换。
            boolean hasMultiLang = entityType.getProperties().stream().anyMatch(v -> v instanceof MuliLangTextProp);
            // An entity with a multi-language text property adds a second entry for its "_L"
            // table. For example, alias "t_x" gives "N: t_x" -> "t_x" and "N（MultiLang）: t_x_L" ->
            // "t_x_L".
            if (hasMultiLang) {
                tableName = tableName + "_L";
                tableMap.put(displayName + "（MultiLang）: " + tableName, tableName);
            }
        }

        return tableMap;

    }

    // 导出业务表数据
    private void exportEntity() {
        IDataModel model = getModel();
        String entityName = model.getValue("entityname").toString();
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityName);
        Map<String, String> tableMap = getTableMap();
        // A filter condition is required; leaving it empty throws a business exception instead of
        // exporting every bill.
        if (model.getValue("wherefield") == null) {
            throw new KDBizException("please type a Condition!");
        }
        String routefield = dataEntityType.getDBRouteKey();
        String wherefield = (String) model.getValue("wherefield");
        // One route, taken from the entity's route key, is used for every table of the entity.
        DBRoute dbRoute = DBRoute.of(routefield);
        QFilter filter = QFilter.of(wherefield);
        // The filter text is parsed as a QFilter, and only the ids of the matching bills are read
        // through the ORM.
        DynamicObjectCollection bills = QueryServiceHelper.query(entityName, "id", filter.toArray());
        String idStr = bills.stream().map(v -> v.get("id").toString()).collect(Collectors.joining(","));

        ISimpleProperty primaryKeyProp = dataEntityType.getPrimaryKey();
        // Numeric keys are joined without quotes; for example, ids 1 and 2 give "fid in (1,2)".
        String strWhere = "fid in (" + idStr + ")";

        // 主键为文本类型
        if (primaryKeyProp instanceof VarcharProp) {
            // Text keys are quoted, and any single quote inside them is doubled. For example, ids
            // a and b'c give "fid in ('a','b''c')".
            String quotedIds = bills.stream().map(v -> v.get("id").toString().replace("'", "''"))
                    .collect(Collectors.joining("','"));
            strWhere = "fid in ('" + quotedIds + "')";
        }
        // When no bill matches, "1=2" replaces the id list, so every table yields no rows instead
        // of an empty "in ()" clause.
        if (bills.isEmpty()) {
            strWhere = "1=2";
        }

        // 支持自定义表导出字段
        Object selectField = model.getValue("selectfield2_tag");
        Map<String, String> selectFieldMap = new HashMap<>();
        if (!ObjectUtils.isEmpty(selectField)) {
            // Each line of the custom text is split on "=" into a table name and its column list,
            // which is the format that fillFields writes. Tables that have no line here fall back
            // to all of their columns.
            String[] split = selectField.toString().split("\n");
            for (String str : split) {
                String[] arr = str.split("=");
                selectFieldMap.put(arr[0], arr[1]);
            }
        }

        Set<Map.Entry<String, String>> entrySet2 = tableMap.entrySet();
        PreInsDataScriptBuilder builder = new PreInsDataScriptBuilder();

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> mapEntry2 : entrySet2) {
            String comment = mapEntry2.getKey();
            String tableName = mapEntry2.getValue();
            if (tableName == null || tableName.length() == 0) {
                continue;
            }

            Map<String, Object> map = null;

            try {
                String selectFields = selectFieldMap.get(tableName);
                if (selectFields == null) {
                    selectFields = getTableFields(dbRoute, tableName);
                }

                // The builder returns a map whose "sql" entry holds the script. Any failure stops
                // the whole export and is rethrown with the table name and the stack text.
                map = builder.genInsertSQLScript(dbRoute, tableName, selectFields, strWhere, "", "");
            } catch (Exception e) {
                // 带上表名，看看是哪个表的异常
                String errMsg =
                        String.format("tableName=%s, exception=%s\n%s", tableName, e, ThrowableHelper.toString(e));
                throw new KDException(errMsg);
            }

            Object sqlGened = map.get("sql");
            // A table whose generated SQL is blank is left out entirely, including its header
            // comment.
            if (sqlGened == null || sqlGened.toString().trim().isEmpty()) {
                continue;
            }
            sb.append("-- ").append(comment).append(CR);
            sb.append(sqlGened).append(CR);
        }

        // 把0E-10替换为0
        String finalSql = sb.toString();
        // Every "0E-10" in the whole script is replaced with "0", not only the ones in numeric
        // values.
        finalSql = finalSql.replace("0E-10", "0");

        CodeEdit codeSqlShow = (CodeEdit) getView().getControl("ksqltext");
        codeSqlShow.setText(finalSql);
    }

    private void fillFields() {
        IDataModel model = getModel();
        Object routeField = model.getValue("routefield");
        Object fromField = model.getValue("fromfield");
        Object entityname = model.getValue("entityname");

        // A source table takes precedence over an entity. Its columns go into selectfield, using
        // the route in routefield, which must then be set. If neither a table nor an entity is
        // set, nothing changes.
        if (!ObjectUtils.isEmpty(fromField)) {
            String selectfield = getTableFields(DBRoute.of(routeField.toString()), fromField);
            model.setValue("selectfield", selectfield);
        }
        // 支持自定义表导出字段
        else if (!ObjectUtils.isEmpty(entityname)) {
            Map<String, String> tableMap = getTableMap();
            List<String> outputLst = new ArrayList<>(tableMap.size());
            MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityname.toString());
            for (String tableName : tableMap.values()) {
                // Each table of the entity is read through the entity's own route key, giving one
                // line such as "t_x=fid,fbillno".
                outputLst.add(
                        String.format("%s=%s", tableName, getTableFields(DBRoute.of(dataEntityType.getDBRouteKey()), tableName)));
            }

            // 内容格式：每行一个 表名=表对应的字段
            model.setValue("selectfield2_tag", Er.join(outputLst, "\n"));
            // Marks the visible field as filled, while the full column text stays in the tag field
            // that exportEntity reads.
            model.setValue("selectfield2", "filled");
        }

    }

    // 查询表对应的字段
    private String getTableFields(DBRoute dbRoute, Object tableName) {
        // The name is trimmed before it is validated, so surrounding spaces are tolerated.
        String name = tableName.toString().trim();
        if (!TABLE_NAME_PATTERN.matcher(name).matches()) {
            throw new KDBizException("invalid table name: " + name);
        }
        // "where 1=2" returns no rows. Only the result's row metadata is used, and the column
        // names are joined with commas in the order the database returns them.
        String sql = String.format("/*dialect*/select * from %s where 1=2", name);

        DataSet ds = DB.queryDataSet("ErKSQLExpPlugin", dbRoute, sql);

        String selectfield =
                Stream.of(ds.getRowMeta().getFields()).map(Field::getName).collect(Collectors.joining(","));
        return selectfield;
    }

    private void genId() {
        IDataModel model = getModel();
        // Reuses selectfield as the count and fromfield as the table name. For example, a count of
        // "3" writes three new ids, one per line. Text that is not a number fails in parseInt.
        int count = Integer.parseInt(model.getValue("selectfield").toString());
        String tableName = model.getValue("fromfield").toString();
        long[] longIds = DB.genLongIds(tableName, count);
        StringBuilder text = new StringBuilder();
        for (long longId : longIds) {
            text.append(longId).append("\n");
        }
        CodeEdit sqlEditor = getControl("ksqltext");
        sqlEditor.setText(text.toString());
    }
}
