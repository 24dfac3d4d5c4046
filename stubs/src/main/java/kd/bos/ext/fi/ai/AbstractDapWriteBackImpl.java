// Stand-in for the platform's AbstractDapWriteBackImpl: the base of voucher write-back plug-ins; on voucher events it sets the
// bill's voucher status column and the extra columns the plug-in maps.
package kd.bos.ext.fi.ai;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public abstract class AbstractDapWriteBackImpl {

    protected String getVchStatusField() {
        return "fhasvoucher";
    }

    protected Object getVchEnableStatus() {
        return "1";
    }

    protected Object getVchDisableStatus() {
        return "0";
    }

    protected DBRoute getDBRoute() {
        return DBRoute.of("fi");
    }

    public void writeBack(VoucherOperation operation, String billEntityNumber, Map<Long, Voucher> billToVch) {
        if (operation == null || billToVch == null || billToVch.isEmpty()) {
            return;
        }
        boolean create = operation == VoucherOperation.Create || operation == VoucherOperation.Submit
            || operation == VoucherOperation.AdjustBillno;
        boolean delete = operation == VoucherOperation.Delete;
        if (!create && !delete) {
            return;
        }
        MainEntityType mt = EntityMetadataCache.getDataEntityType(billEntityNumber);
        String table = mt.getAlias();
        for (Map.Entry<Long, Voucher> entry : billToVch.entrySet()) {
            long billId = entry.getKey();
            Voucher voucher = entry.getValue();
            DynamicObject vch = voucher == null || voucher.getId() == null ? null
                : QueryServiceHelper.queryOne("gl_voucher", "id,billno,bookeddate",
                    new QFilter[] {new QFilter("id", "=", voucher.getId())});
            Map<String, Object> fieldValues = new LinkedHashMap<>();
            fieldValues.put(getVchStatusField(), create ? getVchEnableStatus() : getVchDisableStatus());
            if (create) {
                handleCreateField(fieldValues, vch, billId);
            } else {
                handleDeleteField(fieldValues, vch, billId);
            }
            StringBuilder sql = new StringBuilder("update ").append(table).append(" set ");
            List<Object> params = new ArrayList<>();
            int i = 0;
            for (Map.Entry<String, Object> fv : fieldValues.entrySet()) {
                if (i++ > 0) {
                    sql.append(", ");
                }
                sql.append(fv.getKey()).append(" = ?");
                Object v = fv.getValue();
                params.add(v instanceof Boolean ? (((Boolean) v) ? "1" : "0") : v);
            }
            sql.append(" where fid = ?");
            params.add(billId);
            DB.execute(getDBRoute(), sql.toString(), params.toArray());
        }
    }

    protected abstract void handleDeleteField(Map<String, Object> fieldValueMapping, DynamicObject voucher, long billId);

    protected abstract void handleCreateField(Map<String, Object> fieldValueMapping, DynamicObject voucher, long billId);
}
