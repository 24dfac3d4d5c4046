/*
 * Runs the repayment bill's write-back to its source bills. For each event it gets a service from
 * RepaymentWbServiceFactory, chosen by the source bill's entity name and the current operation
 * type. Before source bills are read, the service adds the source fields it needs. After amounts
 * are committed, the service's writeBack gets the source and target rows. After the excess check,
 * its validator may flag the row. When no service matches, the event is logged and skipped.
 */
package kd.fi.er.formplugin.botp.wb.repayment;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.botp.plugin.AbstractWriteBackPlugIn;
import kd.bos.entity.botp.plugin.args.AfterCommitAmountEventArgs;
import kd.bos.entity.botp.plugin.args.AfterExcessCheckEventArgs;
import kd.bos.entity.botp.plugin.args.BeforeReadSourceBillEventArgs;
import kd.bos.entity.botp.plugin.args.PreparePropertysEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.formplugin.botp.wb.repayment.factory.RepaymentWbServiceFactory;
import kd.fi.er.formplugin.botp.wb.repayment.service.AbstractRepaymentWbService;

/**
 * @Description: 还款转单反写插件
 */
public class RepaymentWriteBackPlugin extends AbstractWriteBackPlugIn {

    private static final Log logger = LogFactory.getLog(RepaymentWriteBackPlugin.class);

    /**
     * Adds four field keys to the event's list in place, so the framework loads them along with
     * its own.
     */
    @Override
    public void preparePropertys(PreparePropertysEventArgs e) {
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("reqaccountentryid");
        fieldKeys.add("loanclearoriamount");
        fieldKeys.add("triporiaccappamount");
        fieldKeys.add("company");
    }

    @Override
    public void beforeReadSourceBill(BeforeReadSourceBillEventArgs e) {
        super.beforeReadSourceBill(e);
        // The source main type is bill-level, so its name is what the factory compares, e.g.
        // er_dailyloanbill.
        String entityName = e.getSrcMainType().getName();
        // 获取对应的反写服务
        AbstractRepaymentWbService writeBackService = getWriteBackService(entityName);
        if (writeBackService == null) {
            logger.warn("还款单找不到对应的反写服务：原单类型:" + entityName);
            return;
        }
        // The service appends the source fields it needs; the base service appends none.
        writeBackService.addKeys(e.getFieldKeys());
    }


    @Override
    public void afterCommitAmount(AfterCommitAmountEventArgs e) {
        DynamicObject sourceBill = e.getSrcActiveRow();
        // The active row is normally an entry row whose parent is the bill, so the parent's type
        // name drives the lookup. A row without a parent is treated as the bill itself.
        DynamicObject parentObject = (DynamicObject) sourceBill.getParent();
        String entityName = null;
        // 如果父实体不为空，则取父实体的对象类型
        if (parentObject != null) {
            entityName = parentObject.getDataEntityType().getName();
        } else {
            entityName = sourceBill.getDataEntityType().getName();
        }
        // 获取对应的反写服务
        AbstractRepaymentWbService writeBackService = getWriteBackService(entityName);
        if (writeBackService == null) {
            logger.warn("找不到对应的反写服务：原单类型:" + entityName);
            return;
        }
        DynamicObject targetBill = e.getTargetActiveRow();
        // 判断目标单据是否存在
        if (targetBill == null) {
            return;
        }
        // Only target rows that have a parent reach writeBack; a target row without a parent ends
        // the event silently.
        DynamicObject tarParentObject = (DynamicObject) targetBill.getParent();
        if (tarParentObject == null) {
            return;
        }
        // 调用对应的反写服务
        writeBackService.writeBack(sourceBill, targetBill);
    }

    @Override
    public void afterExcessCheck(AfterExcessCheckEventArgs e) {
        DynamicObject currObject = e.getSrcActiveRow();
        // This resolves the entity name the same way as afterCommitAmount, so both events reach
        // the same kind of service for a given source bill.
        DynamicObject parentObject = (DynamicObject) currObject.getParent();
        String entityName = null;
        if (parentObject != null) {
            entityName = parentObject.getDataEntityType().getName();
        } else {
            entityName = currObject.getDataEntityType().getName();
        }
        // 获取对应的反写服务
        AbstractRepaymentWbService writeBackService = getWriteBackService(entityName);
        if (writeBackService == null) {
            logger.warn("找不到对应的反写服务：原单类型:" + entityName);
            return;
        }
        // 目标单据
        DynamicObject tarObject = e.getTargetActiveRow();
        // 判断目标单据是否存在
        if (tarObject == null) {
            return;
        }
        DynamicObject tarParentObject = (DynamicObject) tarObject.getParent();
        if (tarParentObject == null) {
            return;
        }
        // 校验
        writeBackService.validator(currObject, tarObject, e);
    }

    /**
     * 获取对应的反写服务
     * @param entityName 单据标识
     */
    private AbstractRepaymentWbService getWriteBackService(String entityName) {
        // Each call builds a new service carrying getOpType(); the result is null for names the
        // factory does not recognise.
        AbstractRepaymentWbService writeBackService = RepaymentWbServiceFactory.getInstance(entityName, getOpType());
        return writeBackService;
    }
}
