/*
 * Fails the whole operation at the end of its transaction when any bill has a blank bill number.
 */
package kd.fi.er.opplugin.daily;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;

import org.apache.commons.lang3.StringUtils;

/**
 * description: 单据编码必须先录再保存验证插件
 *
 */
public class ErBillNoValidateOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // billno must be loaded for the check below.
        e.getFieldKeys().add("billno");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] operateDynamicObjects = e.getDataEntities();
        final String errorInfo = ResManager.loadKDString("单据编号不能为空！", "ErBillNoValidateOp_0", "fi-er-opplugin");
        for (DynamicObject dataEntity : operateDynamicObjects) {
            String billno = dataEntity.getString("billno");
            if (StringUtils.isBlank(billno)) {
                // The first blank bill stops the loop and throws, so the operation fails as a
                // whole rather than per bill. Blank covers null, empty and whitespace-only
                // numbers.
                throw new KDBizException(errorInfo);
            }
        }
    }
}
