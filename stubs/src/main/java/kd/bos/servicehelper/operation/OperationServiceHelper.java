// Stand-in for the platform's OperationServiceHelper: runs an operation of an entity on bills (given by id or as data
// entities) with the operation's plug-ins and validators (see kd.bos.launcher.Operations).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.launcher.Operations;

public class OperationServiceHelper {

    /** The bills are ids, or data entities (DynamicObject). */
    public static OperationResult executeOperate(String operationKey, String entityNumber, Object[] dataEntities,
                                                 OperateOption option) {
        return Operations.execute(operationKey, entityNumber, dataEntities, option);
    }
}
