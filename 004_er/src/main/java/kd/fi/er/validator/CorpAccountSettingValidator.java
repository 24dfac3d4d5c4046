/*
 * Checks sub-account settings record by record. The entryentity rows are grouped by
 * mainaccountname, keeping the distinct subaccountname values under each main account. An error is
 * raised when the same sub account name appears under two different main accounts. allSubAccount
 * is shared across the loop and cleared after each record.
 */
package kd.fi.er.validator;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 主子账户管理
 */
public class CorpAccountSettingValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        Set<String> allSubAccount = new HashSet<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();

            DynamicObjectCollection subAccountEntry = dynamicObject.getDynamicObjectCollection("entryentity");

            int size = 0;
            List<DynamicObject> subAccountList = subAccountEntry;
            // Grouping into sets collapses repeats within one main account, so only repeats across
            // different main accounts are counted.
            Map<String, Set<String>> accountRelOrgMap =  subAccountList.stream()
                    .collect(Collectors.groupingBy(d -> d.getString("mainaccountname"),
                            Collectors.mapping(d -> d.getString("subaccountname"), Collectors.toSet())));
            for (Set<String> set : accountRelOrgMap.values()) {
                allSubAccount.addAll(set);
                size += set.size();
            }
            // size adds up the per-group counts, and the union shrinks when groups share a name.
            // For example, main A {s1,s2} and main B {s2} give size 3 but a union of 2, which is
            // an error.
            if (!allSubAccount.isEmpty() && allSubAccount.size() < size) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("不同的主账户，子账户必须不同", "CorpAccountSettingValidator_0", "fi-er-opplugin"));
            }
            // Clearing keeps one record's sub accounts from being compared against the next
            // record.
            allSubAccount.clear();
        }
    }

}
