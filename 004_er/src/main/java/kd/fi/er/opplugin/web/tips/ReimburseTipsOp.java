/*
 * Handles saving tips entries, in three stages the framework calls in order. onPreparePropertys
 * asks for the tips entry rows and their billtype field to be loaded, so the later stages can read
 * them. The validator rejects any bill whose tips entry has no rows. After the operation
 * transaction, every distinct billtype across the saved bills is used to load matching
 * bos_devp_firstlogin records, which are then set to isfirstlogin "0" and saved.
 */
package kd.fi.er.opplugin.web.tips;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 新手提示操作插件
 */
public class ReimburseTipsOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Both the collection and its billtype subfield are needed, because
        // afterExecuteOperationTransaction reads billtype from each row; without these keys those
        // values would not be loaded.
        e.getFieldKeys().add("tipsinfoentry");
        e.getFieldKeys().add("tipsinfoentry.billtype");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new AbstractValidator() {
            @Override
            public void validate() {

                ExtendedDataEntity[] extendedDataEntities = getDataEntities();
                // When there is no data there is nothing to check, so no error is added.
                if (extendedDataEntities == null) {
                    return;
                }
                for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
                    DynamicObject dataEntity = extendedDataEntity.getDataEntity();
                    DynamicObjectCollection tipsInfo = dataEntity.getDynamicObjectCollection("tipsinfoentry");
                    // Only the row count is checked, so a bill with at least one row passes even
                    // if its row fields are blank. Each empty bill gets its own error.
                    if (tipsInfo == null || tipsInfo.isEmpty()) {
                        addErrorMessage(extendedDataEntity,
                                ResManager.loadKDString("请填写“提示信息”第1行:“单据”“提示内容”。",
                                        "ReimburseTipsOp_0",
                                        "fi-er-opplugin")
                                );
                        continue;
                    }
                }

            }
        });

    }

    /**
     * 操作后事件
     *      更新用户登录表字段信息: isfirstlogin 为 0 。
     * @param e
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // With no saved bills the query below is skipped entirely.
        if (dataEntities.length == 0) {
            return;
        }
        //更新用户登录表字段信息: isfirstlogin 为 0
        // 找到保存的数据中所有不同的单据类型
        Set<String> billTypes = Arrays.stream(dataEntities)
                .flatMap(bill -> bill.getDynamicObjectCollection("tipsinfoentry").stream())
                .map(r -> r.getString("billtype"))
                .collect(Collectors.toSet());
        // 查询登录信息
        QFilter formIdFilter = new QFilter("pageid", "in", billTypes);
        // Loads only the isfirstlogin field of records whose pageid is in billTypes. Because
        // billTypes is a set, two bills that both list the same bill type produce one filter
        // value.
        DynamicObject[] usersFirstLoginInfo = BusinessDataServiceHelper.load("bos_devp_firstlogin",
                "isfirstlogin",
                new QFilter[]{formIdFilter});

        // Saving runs only when at least one record matched, so no empty save is issued.
        if (usersFirstLoginInfo != null && usersFirstLoginInfo.length != 0) {
            Arrays.stream(usersFirstLoginInfo).parallel().forEach(user -> user.set("isfirstlogin", "0"));
            SaveServiceHelper.save(usersFirstLoginInfo);
        }

        return;
    }

}
