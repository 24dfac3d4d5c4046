/*
 * Checks pre-share rules on a bill and then builds its share rows. For bills with isbeforeshare
 * off, the validator clears the share dates, the isshared flag and both share entry collections,
 * and skips the rule check. Bills with it on get an error whenever ErVerifyShareRuleHelper returns
 * a non-blank message. Before the transaction, each bill is passed to
 * ERHandleBeforeShareService.buildAndGetDoneEntrys with false.
 */
package kd.fi.er.opplugin.share;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.fi.er.business.share.ERHandleBeforeShareService;
import kd.fi.er.business.share.ErVerifyShareRuleHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>事前分摊规则校验及分摊明细生成
 */
public class ExspenseBeforeShareOpPlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fieldKeys = e.getFieldKeys();
        // Requests every field of the bill's entity type rather than a fixed list, so the helper
        // calls below are not limited to a named subset of fields.
        fieldKeys.addAll(billEntityType.getAllFields().keySet());
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);

        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {
                ExtendedDataEntity[] billEntitys = this.getDataEntities();
                for (ExtendedDataEntity billEntity : billEntitys) {
                    DynamicObject bill = billEntity.getDataEntity();

                    Boolean isShare = bill.getBoolean("isbeforeshare");
                    // Resetting here, inside validation, means a bill with pre-share turned off is
                    // saved with no leftover dates, rule rows or detail rows; the null and size
                    // guards only avoid clearing an absent or empty collection.
                    if (!isShare) {
                        bill.set("sharerule_startdate", null);
                        bill.set("sharerule_enddate", null);
                        bill.set("isshared", false);
                        DynamicObjectCollection  shareEntrys = bill.getDynamicObjectCollection("expenseentryentity_rule");
                        if(shareEntrys != null && shareEntrys.size() > 0){
                            shareEntrys.clear();
                        }

                        DynamicObjectCollection  shareDetailEntrys = bill.getDynamicObjectCollection("sharedetailentry");
                        if(shareDetailEntrys != null && shareDetailEntrys.size() > 0) {
                            shareDetailEntrys.clear();
                        }

                        continue;
                    }

                    String msg = ErVerifyShareRuleHelper.getVerifyShareRuleMsg(bill);
                    if (StringUtils.isNotBlank(msg)) {
                        addErrorMessage(billEntity, msg);
                        continue;
                    }
                }
            }
        });
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        super.beforeExecuteOperationTransaction(e);

        for (DynamicObject bill : e.getDataEntities()) {
            ERHandleBeforeShareService.buildAndGetDoneEntrys(bill, false);
        }
    }
}
