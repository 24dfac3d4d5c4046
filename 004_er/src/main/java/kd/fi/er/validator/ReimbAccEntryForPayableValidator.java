package kd.fi.er.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * 对公报销单 收款信息重复校验
 * <p>
 * Each receiving row becomes its own payable, so one payee account may appear only once: rows
 * with the same payee type, payee (or payee name where there is no payee record) and account are
 * reported together, naming the repeated rows.
 */
public class ReimbAccEntryForPayableValidator extends AbstractValidator {

    /**
     * Loads the receiving rows and the payee fields compared in validate.
     */
    @Override
    public Set<String> preparePropertys() {
        Set<String> preparePropertys = super.preparePropertys();
        preparePropertys.add("accountentry");
        preparePropertys.add("payertype");
        preparePropertys.add("payer");
        preparePropertys.add("payername");
        preparePropertys.add("payeraccount");
        return preparePropertys;
    }

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject bill = dataEntity.getDataEntity();
            DynamicObjectCollection accountEntrys = bill.getDynamicObjectCollection("accountentry");
            // A single row cannot repeat.
            if (accountEntrys == null || accountEntrys.size() < 2) {
                continue;
            }
            // First row number of each payee account; later rows with the same key are repeats.
            Map<String, Integer> firstRows = new HashMap<>();
            List<Integer> repeatRows = new ArrayList<>();
            for (int i = 0; i < accountEntrys.size(); i++) {
                String key = getPayeeKey(accountEntrys.get(i));
                // putIfAbsent keeps the first row for a key and returns it for each later repeat.
                // Rows 1, 3 and 4 sharing a key give [1, 3, 4], with row 1 added once.
                Integer firstRow = firstRows.putIfAbsent(key, i + 1);
                if (firstRow != null) {
                    if (!repeatRows.contains(firstRow)) {
                        repeatRows.add(firstRow);
                    }
                    repeatRows.add(i + 1);
                }
            }
            if (!repeatRows.isEmpty()) {
                // Rows arrive grouped by key, not in order: rows 1 and 3 sharing one key and rows
                // 2 and 4 another give [1, 3, 2, 4], sorted to [1, 2, 3, 4].
                repeatRows.sort(null);
                this.addErrorMessage(dataEntity, String.format(
                        ResManager.loadKDString("收款信息第%s行重复，请修改。", "ReimbAccEntryForPayableValidator_0", "fi-er-opplugin"),
                        repeatRows.toString().replaceAll("[^\\d|,]", "").replaceAll(",", "，")));
            }
        }
    }

    /**
     * Payee type, payee and account joined; a row without a payee record uses its payee name.
     */
    private String getPayeeKey(DynamicObject accountEntry) {
        DynamicObject payer = accountEntry.getDynamicObject("payer");
        // Null parts join as the text "null", so rows with neither payee nor name match when type
        // and account agree.
        Object payee = payer != null ? payer.getPkValue() : accountEntry.getString("payername");
        // The separator keeps adjacent parts from running together when the keys are compared.
        return accountEntry.getString("payertype") + "|" + payee + "|" + accountEntry.getString("payeraccount");
    }
}
