/*
 * After the base class's write-back, records voucher numbers on expense settlement bills by direct
 * SQL against the entity's table alias. Create, submit and bill-number adjustment write each
 * bill's voucher number, delete resets the column to a single space, and other operations get only
 * the base behavior.
 */
package kd.fi.er.business.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.ext.fi.ai.Voucher;
import kd.bos.ext.fi.ai.VoucherOperation;

/**
 * 回写费用结算单凭证编号
 */
public class ErSettleDAPWriteBackPlugin extends AbstractErDAPWriteBackUtils {

    @Override
    public void writeBack(VoucherOperation operation, String billEntityNumber, Map<Long, Voucher> billToVch) {
        super.writeBack(operation, billEntityNumber, billToVch);
        MainEntityType mt = EntityMetadataCache.getDataEntityType(billEntityNumber);
        if (operation == VoucherOperation.Create
                || operation == VoucherOperation.Submit
                || operation == VoucherOperation.AdjustBillno
        ) {
            // One parameter row per bill, holding the voucher number and then the bill id, in the
            // same order as the placeholders.
            List<Object[]> params = new ArrayList<>(billToVch.size());
            for (Map.Entry<Long, Voucher> entry : billToVch.entrySet()) {
                Long billId = entry.getKey();
                Voucher voucher = entry.getValue();
                Object[] param = {voucher.getVoucherNo(),billId};
                params.add(param);
            }
            DB.executeBatch(getDBRoute(), "update " + mt.getAlias() + " set FVoucherNum = ?  where fid =?", params);
        } else if (operation == VoucherOperation.Delete) {
            // Ids are joined with commas into the IN list; for example, keys 101 and 102 give "fid
            // in (101,102)".
            DB.execute(getDBRoute(), "update " + mt.getAlias() + " set FVoucherNum = ' '  where fid in ("
                    + StringUtils.join(billToVch.keySet().toArray(), ',') + ")", new Object[0]);
        }
    }

    /**
     * Neither hook adds fields to the mapping; the voucher number column is set by the SQL in
     * writeBack.
     */
    @Override
    protected void handleDeleteField(Map<String, Object> fieldValueMapping, DynamicObject voucher, long billID) {

    }

    @Override
    protected void handleCreateField(Map<String, Object> fieldValueMapping, DynamicObject voucher, long billID) {

    }

    @Override
    protected String getVchStatusField() {
        // The bill field that holds voucher status, handed to the base class.
        return "fisvoucher";
    }
}
