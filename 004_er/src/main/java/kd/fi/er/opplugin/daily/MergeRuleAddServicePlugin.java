/*
 * Validates saving of merge rule records in er_mergerulecfg. Each record must have a number, and
 * its number, name and bill type must each differ from those of every other stored record. The
 * checks run in that order and stop at the first failure, so each record gets at most one message.
 */
package kd.fi.er.opplugin.daily;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description 合并规则保存校验：编码、名称、单据类型不允许重复
 */
public class MergeRuleAddServicePlugin extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> fields = e.getFieldKeys();
        // Loads every field of the bill entity so the validator can read number, name and
        // billtype.
        fields.addAll(billEntityType.getAllFields().keySet());
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new RuleSaveValidate());
    }

    /**
     * A static nested validator, so it works only from the data entities the framework passes it.
     */
    static class RuleSaveValidate extends AbstractValidator {

        @Override
        public void validate() {

            for (ExtendedDataEntity extendedDataEntity : this.getDataEntities()) {
                DynamicObject dataEntity = extendedDataEntity.getDataEntity();

                String number = dataEntity.getString("number");
                String billtype = dataEntity.getString("billtype");
                String name = dataEntity.getString("name");

                // Null or empty numbers fail here; a number made of spaces passes on to the
                // duplicate checks.
                if(StringUtils.isEmpty(number)){
                    this.addErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("\"编码\"不能为空。", "MergeRuleAddServicePlugin_0", "fi-er-opplugin"));
                    continue;
                }

                QFilter numberList = new QFilter("number", "=", number);// 定义一个过滤条件
                // Excludes the record itself, so saving an existing rule unchanged does not match
                // its own row. This filter is reused by all three queries.
                QFilter pkId = new QFilter("id","!=",dataEntity.getPkValue());// 定义一个过滤条件
                // Queries stored rows only, so two records in the same batch with the same number
                // are not compared with each other.
                DynamicObject[] er_mergerulecfgs = BusinessDataServiceHelper.load("er_mergerulecfg", "number,billtype", new QFilter[] {numberList,pkId});
                if (er_mergerulecfgs.length > 0) {
                    this.addErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("\"编码\"已经存在，不允许重复。", "MergeRuleAddServicePlugin_1", "fi-er-opplugin"));
                    continue;
                }

                // The same variable now holds the name filter.
                numberList = new QFilter("name", "=", name);// 定义一个过滤条件
                er_mergerulecfgs = BusinessDataServiceHelper.load("er_mergerulecfg", "number,billtype", new QFilter[] {numberList,pkId});
                if (er_mergerulecfgs.length > 0) {
                    this.addErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("\"名称\"已经存在，不允许重复。", "MergeRuleAddServicePlugin_1", "fi-er-opplugin"));
                    continue;
                }

                // A rule fails when any other stored rule already uses its bill type.
                numberList = new QFilter("billtype", "=", billtype);// 定义一个过滤条件
                er_mergerulecfgs = BusinessDataServiceHelper.load("er_mergerulecfg", "number,billtype", new QFilter[] {numberList,pkId});
                if (er_mergerulecfgs.length > 0) {
                    this.addErrorMessage(extendedDataEntity,
                            ResManager.loadKDString("\"单据类型\"已经存在，不允许重复。", "MergeRuleAddServicePlugin_2", "fi-er-opplugin"));
                    continue;
                }

            }

        }
    }

}
