package kd.fi.er.validator;

import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.launcher.Launcher;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Runs a class on its input's bill with the launcher (which stores the submitted bill), then submits that bill again,
 * changed, and gives the messages of the errors.
 */
public final class Resubmit {

    private Resubmit() {
    }

    /**
     * The id must be a bill stored by the launcher run. An empty list means the second submit
     * passed.
     */
    public static List<String> messages(Class<?> validator, String entity, String input, long id,
                                 Consumer<DynamicObject> change) throws Throwable {
        Launcher.run(validator.getName(), entity, input, "op:submit");
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(id, entity);
        // This sets the status back to A, so the resubmit is not refused for the status the first
        // submit left.
        bill.set("billstatus", "A");
        change.accept(bill);
        // Only validation errors are returned. Whether the bill was saved is not checked.
        return OperationServiceHelper.executeOperate("submit", entity, new Object[]{bill}, OperateOption.create())
                .getValidateResult().getAllErrorInfo().stream().map(OperateErrorInfo::getMessage)
                .collect(Collectors.toList());
    }
}
