// Part of the platform stand-in (no platform class): the operation runner behind OperationServiceHelper and the views'
// invokeOperation, with the registry of the plug-ins and validators of each entity's operations (the platform reads
// them from metadata; here whoever starts the program registers them, the launcher the class it is asked to run).
package kd.bos.launcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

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
import kd.bos.list.IListView;
import kd.bos.orm.MemoryStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public final class Operations {

    /** The bill status each operation leaves a bill in (the platform's A saved, B submitted, C audited). */
    private static final Map<String, String> STATUS_AFTER = Map.of("submit", "B", "audit", "C", "unsubmit", "A",
            "unaudit", "B");
    private static final Map<String, List<String>> REGISTRY = new ConcurrentHashMap<>();

    private Operations() {
    }

    /** Registers an operation plug-in or validator class for an operation of an entity. */
    public static void register(String entityNumber, String operationKey, String className) {
        REGISTRY.computeIfAbsent(entityNumber + "#" + operationKey, k -> new CopyOnWriteArrayList<>()).add(className);
    }

    public static void clear() {
        REGISTRY.clear();
    }

    /** The form operation object of a key, of the class the platform gives that operation. */
    public static FormOperate formOperate(String key, IFormView view) {
        FormOperate op;
        switch (key) {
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
     * onPreparePropertys and onAddValidators, the validators (any error stops the operation), then
     * beforeExecuteOperationTransaction (a plug-in may cancel), the bills' new status (submit B, audit C, unsubmit A,
     * unaudit B), beginOperationTransaction, the operation's effect on the store (save, submit, audit, unsubmit and
     * unaudit store the bills, delete removes them), endOperationTransaction and afterExecuteOperationTransaction. An exception of a plug-in ends the operation as an error of the result.
     */
    public static OperationResult execute(String key, String entityNumber, Object[] bills, OperateOption option) {
        OperationResult result = new OperationResult();
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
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
        Map<String, Object> meta = new HashMap<>(Map.of("key", key, "type", key, "name", key));
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        try {
            for (String className : REGISTRY.getOrDefault(entityNumber + "#" + key, new ArrayList<>())) {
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
                    p.setBillEntityType(type);
                    p.initialize(new InitOperationArgs(meta, type));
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
            boolean failed = result.getValidateResult().getAllErrorInfo().stream()
                    .anyMatch(e -> e.getLevel() != ErrorLevel.Warning);
            if (failed || data.isEmpty()) {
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
            setStatus(key, type, entities);
            BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(key, entities);
            plugins.forEach(p -> p.beginOperationTransaction(begin));
            store(key, entityNumber, begin.getDataEntities());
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
