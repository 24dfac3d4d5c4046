// Stand-in for the platform's AbstractOperationServicePlugIn: the base of operation plug-ins. The operation runner
// hands it its operation, option and result, and calls the events in the platform's order; each has a do-nothing
// default.
package kd.bos.entity.plugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.InitOperationArgs;

public abstract class AbstractOperationServicePlugIn {

    private String operateKey;
    private String entityKey;
    private OperateOption option = OperateOption.create();
    protected OperationResult operationResult = new OperationResult();
    /** The operation's settings as the bill's metadata gives them: "key", "type", "name", "parameter"... */
    protected Map<String, Object> operateMeta = new HashMap<>();
    /** The entity type of the bills the operation runs on. */
    protected MainEntityType billEntityType;

    public String getOperateKey() {
        return operateKey;
    }

    public void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }

    public void setOperationResult(OperationResult operationResult) {
        this.operationResult = operationResult;
    }

    public Map<String, Object> getOperateMeta() {
        return operateMeta;
    }

    public void setOperateMeta(Map<String, Object> operateMeta) {
        this.operateMeta = operateMeta;
    }

    public MainEntityType getBillEntityType() {
        return billEntityType;
    }

    public void setBillEntityType(MainEntityType billEntityType) {
        this.billEntityType = billEntityType;
    }

    /** The operation's display name from its settings, else its key. */
    public String getOperationName() {
        Object name = operateMeta == null ? null : operateMeta.get("name");
        return name != null ? name.toString() : operateKey;
    }

    public void initialize(InitOperationArgs e) {
    }

    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
    }

    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }

    public void endOperationTransaction(EndOperationTransactionArgs e) {
    }

    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }
}
