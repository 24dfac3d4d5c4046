// Part of the platform stand-in (no platform class): the operation runner behind OperationServiceHelper and the views'
// invokeOperation, with the plug-ins and validators of each entity's operations: those of the shipped metadata
// (/metadata/operations.json of each part), or those registered for it (the launcher: the class it is asked to run).
package kd.bos.launcher;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.Submit;
import kd.bos.entity.operate.SubmitAndNew;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.form.IFormView;
import kd.bos.form.operate.Copy;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.operate.New;
import kd.bos.form.operate.botp.Draw;
import kd.bos.form.operate.botp.Push;
import kd.bos.form.operate.formop.CopyEntryRow;
import kd.bos.form.operate.formop.DeleteEntry;
import kd.bos.form.operate.formop.NewEntry;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.list.IListView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;

public final class Operations {

    /** The bill status each operation leaves a bill in (the platform's A saved, B submitted, C audited). */
    private static final Map<String, String> STATUS_AFTER = Map.of("submit", "B", "audit", "C", "unsubmit", "A",
            "unaudit", "B");
    private static final Map<String, List<String>> REGISTRY = new ConcurrentHashMap<>();
    /** The shipped operations by "entity#key": {"type": TYPE, "plugins": [class, ...]}. */
    private static final Map<String, JSONObject> METADATA = metadata();

    private Operations() {
    }

    /** Registers an operation plug-in or validator class for an operation of an entity. */
    public static void register(String entityNumber, String operationKey, String className) {
        REGISTRY.computeIfAbsent(entityNumber + "#" + operationKey, k -> new CopyOnWriteArrayList<>()).add(className);
    }

    public static void clear() {
        REGISTRY.clear();
    }

    /**
     * The operations of every part's /metadata/operations.json: {"entity": {"key": {"type": TYPE, "plugins": [...],
     * "target": ENTITY}}}, the type defaulting to the key, the operation plug-ins and validators in the order they run,
     * the target the bills of a push operation go to.
     */
    private static Map<String, JSONObject> metadata() {
        Map<String, JSONObject> operations = new HashMap<>();
        try {
            Enumeration<URL> files = Operations.class.getClassLoader().getResources("metadata/operations.json");
            while (files.hasMoreElements()) {
                try (InputStream in = files.nextElement().openStream()) {
                    JSONObject entities = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    entities.forEach((entity, keys) -> ((JSONObject) keys).forEach((key, op) -> {
                        JSONObject known = operations.computeIfAbsent(entity + "#" + key,
                                k -> new JSONObject(new HashMap<>(Map.of("plugins", new JSONArray()))));
                        ((JSONObject) op).forEach((name, value) -> {
                            if ("plugins".equals(name)) {
                                known.getJSONArray("plugins").addAll((JSONArray) value);
                            } else {
                                known.put(name, value);
                            }
                        });
                    }));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return operations;
    }

    /** The type of an entity's operation: as its metadata says, else the key itself. */
    public static String type(String entityNumber, String key) {
        JSONObject op = METADATA.get(entityNumber + "#" + key);
        return op == null || op.getString("type") == null ? key : op.getString("type");
    }

    /** The classes that run in an operation: those registered for it, else those of its metadata. */
    private static List<String> plugins(String entityNumber, String key) {
        List<String> registered = REGISTRY.get(entityNumber + "#" + key);
        JSONObject op = METADATA.get(entityNumber + "#" + key);
        if (registered != null || op == null) {
            return registered == null ? new ArrayList<>() : registered;
        }
        return op.getJSONArray("plugins").toJavaList(String.class);
    }

    /** The form operation object of a key, of the class the platform gives its type. */
    public static FormOperate formOperate(String key, IFormView view) {
        FormOperate op;
        switch (type(view.getEntityId(), key)) {
            case "save": op = new Save(key, view); break;
            case "submit": op = new Submit(key, view); break;
            case "submitandnew": op = new SubmitAndNew(key, view); break;
            case "new": op = new New(key, view); break;
            case "copy": op = new Copy(key, view); break;
            case "push": op = new Push(key, view); break;
            case "draw": op = new Draw(key, view); break;
            case "newentry": op = new NewEntry(key, view); break;
            case "deleteentry": op = new DeleteEntry(key, view); break;
            case "copyentryrow": op = new CopyEntryRow(key, view); break;
            case "donothing": op = new Donothing(key, view); break;
            default: op = new FormOperate(key, view);
        }
        if (view instanceof IListView) {
            op.setListSelectedData(((IListView) view).getSelectedRows());
        }
        return op;
    }

    /**
     * Runs an operation on bills (data entities, or ids of stored bills) in the platform's order: the plug-ins'
     * onPreparePropertys and onAddValidators, the validators (a bill with an error drops out, the others go on), then
     * beforeExecuteOperationTransaction (a plug-in may cancel), the bills' new status by the operation's type (submit B,
     * audit C, unsubmit A, unaudit B) and a new bill's id, beginOperationTransaction, the operation's effect on the store (save, submit,
     * audit, unsubmit and unaudit store the bills, delete removes them), the write-back rules of the entity's operation
     * (an excess ends the operation and undoes that effect), a push operation's convert, endOperationTransaction and afterExecuteOperationTransaction. An exception of a plug-in ends the operation as an error of the result.
     */
    public static OperationResult execute(String key, String entityNumber, Object[] bills, OperateOption option) {
        return execute(key, entityNumber, bills, option, null);
    }

    /** Runs an operation (see above) from a view: a push operation shows the target bills it made there. */
    public static OperationResult execute(String key, String entityNumber, Object[] bills, OperateOption option,
                                          IFormView view) {
        OperationResult result = new OperationResult();
        String type = type(entityNumber, key);
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        OperateOption opt = option == null ? OperateOption.create() : option;
        List<DynamicObject> data = new ArrayList<>();
        for (Object o : bills == null ? new Object[0] : bills) {
            DynamicObject bill = o instanceof DynamicObject ? (DynamicObject) o
                    : BusinessDataServiceHelper.loadSingle(o, entityNumber);
            if (bill == null) {
                result.addErrorInfo(new OperateErrorInfo("NotFound", "The bill " + o + " does not exist.", o));
            } else {
                data.add(bill);
            }
        }
        Map<String, Object> meta = new HashMap<>(Map.of("key", key, "type", type, "name", key));
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        try {
            for (String className : plugins(entityNumber, key)) {
                Object o = Launcher.create(Class.forName(className));
                if (o instanceof AbstractValidator) {
                    validators.addValidator((AbstractValidator) o);
                } else {
                    AbstractOperationServicePlugIn p = (AbstractOperationServicePlugIn) o;
                    p.setOperateKey(key);
                    p.setEntityKey(entityNumber);
                    p.setOption(opt);
                    p.setOperationResult(result);
                    p.setOperateMeta(meta);
                    p.setBillEntityType(entityType);
                    p.initialize(new InitOperationArgs(meta, entityType));
                    plugins.add(p);
                }
            }
            PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
            plugins.forEach(p -> p.onPreparePropertys(prepare));
            plugins.forEach(p -> p.onAddValidators(validators));
            ExtendedDataEntity[] extended = new ExtendedDataEntity[data.size()];
            for (int i = 0; i < extended.length; i++) {
                extended[i] = new ExtendedDataEntity(data.get(i), i, 0);
            }
            for (AbstractValidator v : validators.getValidators()) {
                v.setDataEntities(extended);
                v.setEntityKey(entityNumber);
                v.setOperateKey(key);
                v.setOperateType(key);
                v.setOption(opt);
                v.validate();
                result.getValidateResult().addValidateError(v.getClass().getName(), v.getValidateResult());
            }
            List<Object> failed = new ArrayList<>();
            result.getValidateResult().getAllErrorInfo().stream().filter(e -> e.getLevel() != ErrorLevel.Warning)
                    .forEach(e -> failed.add(e.getPkValue()));
            data.removeIf(bill -> failed.contains(bill.getPkValue()) || failed.contains(null));
            if (data.isEmpty()) {
                result.setSuccess(false);
                return result;
            }
            DynamicObject[] entities = data.toArray(new DynamicObject[0]);
            BeforeOperationArgs before = new BeforeOperationArgs(key, entities);
            for (AbstractOperationServicePlugIn p : plugins) {
                p.beforeExecuteOperationTransaction(before);
                if (before.isCancel()) {
                    result.setSuccess(false);
                    result.setMessage(before.getCancelMessage());
                    return result;
                }
            }
            entities = before.getDataEntities();
            setStatus(type, entityType, entities);
            for (DynamicObject bill : entities) {
                if (("save".equals(type) || STATUS_AFTER.containsKey(type)) && bill.getPkValue() == null) {
                    bill.setPkValue(MemoryStore.get().genLongId());
                }
            }
            BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(key, entities);
            plugins.forEach(p -> p.beginOperationTransaction(begin));
            List<DynamicObject> stored = new ArrayList<>();
            for (DynamicObject bill : begin.getDataEntities()) {
                DynamicObject found = bill.getPkValue() == null ? null : MemoryStore.get().find(entityNumber, bill.getPkValue());
                stored.add(found == null ? null : MemoryStore.copy(found));
            }
            // The bills stay stored if a later step throws. Only an excess found by the write-back
            // rules restores them. The platform instead runs the steps from
            // beginOperationTransaction to endOperationTransaction in one database transaction,
            // which an exception rolls back.
            store(type, entityNumber, begin.getDataEntities());
            List<String> excess = ConvertServiceHelper.writeBack(entityNumber, key, begin.getDataEntities());
            if (!excess.isEmpty()) {
                for (int i = 0; i < stored.size(); i++) {
                    if (stored.get(i) != null) {
                        MemoryStore.get().save(stored.get(i));
                    } else {
                        MemoryStore.get().delete(entityNumber, List.of(begin.getDataEntities()[i].getPkValue()));
                    }
                }
                result.setSuccess(false);
                result.setMessage(String.join("\n", excess));
                return result;
            }
            if ("push".equals(type)) {
                push(entityNumber, key, begin.getDataEntities(), opt, view, result);
            }
            entryRows(type, METADATA.get(entityNumber + "#" + key), view);
            EndOperationTransactionArgs end = new EndOperationTransactionArgs(key, begin.getDataEntities());
            plugins.forEach(p -> p.endOperationTransaction(end));
            for (DynamicObject bill : end.getDataEntities()) {
                result.getSuccessPkIds().add(bill.getPkValue());
                result.getBillNos().put(bill.getPkValue(), bill.getString("billno"));
            }
            AfterOperationArgs after = new AfterOperationArgs(key, end.getDataEntities());
            plugins.forEach(p -> p.afterExecuteOperationTransaction(after));
        } catch (ReflectiveOperationException | RuntimeException e) {
            result.setSuccess(false);
            result.setMessage(String.valueOf(e.getMessage()));
            result.addErrorInfo(new OperateErrorInfo(e.getClass().getSimpleName(), String.valueOf(e.getMessage()), null));
        }
        return result;
    }

    /**
     * A push operation: its bills converted to the target that the option names ("botp_push_target_bill_formid"),
     * else its metadata, else the first rule from the entity; the one target bill made is shown, several in a list.
     */
    private static void push(String entityNumber, String key, DynamicObject[] bills, OperateOption option,
                             IFormView view, OperationResult result) {
        JSONObject op = METADATA.get(entityNumber + "#" + key);
        String target = option.getVariableValue("botp_push_target_bill_formid", op == null ? null : op.getString("target"));
        PushArgs args = new PushArgs();
        args.setSourceEntityNumber(entityNumber);
        args.setTargetEntityNumber(target == null ? ConvertServiceHelper.firstTarget(entityNumber) : target);
        for (DynamicObject bill : bills) {
            args.getSelectedRows().add(new ListSelectedRow(bill.getPkValue()));
        }
        ConvertOperationResult converted = ConvertServiceHelper.push(args);
        if (!converted.isSuccess()) {
            result.setSuccess(false);
            result.setMessage(converted.getMessage());
        } else if (view != null && converted.getCachePageIds().size() == 1) {
            Push.showTargetBill(view, args, converted, false);
        } else if (view != null) {
            Push.showMultiTargetBills(view, args, converted, false);
        }
    }

    /** A new-entry or delete-entry operation on the entry its metadata names: a row added, or the current row deleted. */
    private static void entryRows(String type, JSONObject op, IFormView view) {
        String entry = op == null ? null : op.getString("entry");
        if (entry == null || view == null) {
            return;
        }
        if ("newentry".equals(type)) {
            view.getModel().createNewEntryRow(entry);
        } else if ("deleteentry".equals(type) && view.getModel().getEntryCurrentRowIndex(entry) >= 0) {
            view.getModel().deleteEntryRow(entry, view.getModel().getEntryCurrentRowIndex(entry));
        }
    }

    /** The bill status the operation gives its bills (before the transaction, so plug-ins may set another). */
    private static void setStatus(String key, MainEntityType type, DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            if (STATUS_AFTER.containsKey(key)) {
                bill.set("billstatus", STATUS_AFTER.get(key));
            } else if ("save".equals(key) && type instanceof BillEntityType && bill.getString("billstatus") == null) {
                bill.set("billstatus", "A");
            }
        }
    }

    /** The operation's own effect on the store: the bills saved, or deleted. */
    private static void store(String key, String entityNumber, DynamicObject[] bills) {
        if ("delete".equals(key)) {
            List<Object> pks = new ArrayList<>();
            for (DynamicObject bill : bills) {
                pks.add(bill.getPkValue());
            }
            MemoryStore.get().delete(entityNumber, pks);
        } else if ("save".equals(key) || STATUS_AFTER.containsKey(key)) {
            for (DynamicObject bill : bills) {
                MemoryStore.get().save(bill);
            }
        }
    }
}
