/*
 * Links repayment bills to receipt bills. It finds approved receipts that match the repayment's
 * applier and currency, turns them into plain rows for a selection list, and adds or removes rows
 * in the repayment's receipt entry. It then writes or deletes the bill-tracking links between the
 * two bills. The entry helpers only change the in-memory collection and report whether anything
 * changed. buildBOTPRelation reads that entry afterwards, so the entry must be filled before links
 * are built. Each link has the repayment bill as its source and the receipt bill as its target.
 */
package kd.fi.er.business.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;

/**
 * 还款单关联收款单（cas_recbill）：可关联的收款单、关联分录（recentry）与单据关系
 */
public class RepaymentAssociateUtil {

    private static final String REPAYMENT_BILL = "er_repaymentbill";

    private static final String REC_BILL = "cas_recbill";

    /**
     * 关联方式：1 下推生成收款单，2 手工关联收款单
     */
    private static final String RELATION_BY_BOTP = "1";

    /**
     * “关联收款”权限项
     */
    private static final String PERM_ASSOCIATE = "associaterecbill";

    /**
     * 收款单中用于关联显示的字段
     */
    private static final String REC_BILL_FIELDS =
            "id,billno,bizdate,receivingtype,payeebank,accountbank,currency,exchangerate,actrecamt,localamt,approveamount";

    private RepaymentAssociateUtil() {
    }

    /**
     * 当前用户有没有还款单“关联收款”的权限
     */
    public static boolean hasPermissionForAssoiate(IFormView view) {
        String appId = view.getFormShowParameter().getAppId();
        // Permission is checked on the org dimension for the current request's org and the form's
        // app, and only a result of 1 counts as granted.
        return PermissionServiceHelper.checkPermission(CommonServiceHelper.getCurrentUserID(), "DIM_ORG",
                RequestContext.get().getOrgId(), appId, REPAYMENT_BILL, PERM_ASSOCIATE) == 1;
    }

    /**
     * 还款单是否已下推生成了收款单
     */
    public static boolean hasBOTPRelation(DynamicObject repaymentBill) {
        // A null bill, or any value other than "1", counts as not pushed down.
        return repaymentBill != null && RELATION_BY_BOTP.equals(repaymentBill.getString("buildrelationway"));
    }

    /**
     * 可关联的收款单：已审核、付款人为还款单申请人、币别与还款单相同的收款单
     */
    public static DynamicObject[] getCanAssociateBills(DynamicObject repaymentBill) {
        // The status filter always applies. The payer and currency filters are added only when the
        // repayment carries those values, so a repayment without them matches a wider set of
        // receipts.
        QFilter filter = new QFilter("billstatus", "=", "C");
        Object applier = repaymentBill.get("applier");
        if (applier != null) {
            filter.and(new QFilter("payer", "=", ErCommonUtils.getPk(applier)));
        }
        // The currency is read only when the bill's type defines that field. Otherwise it stays
        // null and no currency filter is added.
        Object currency = repaymentBill.getDataEntityType().getProperties().get("currency") == null ? null
                : repaymentBill.get("currency");
        if (currency != null) {
            filter.and(new QFilter("currency", "=", ErCommonUtils.getPk(currency)));
        }
        // Only the fields listed in REC_BILL_FIELDS are loaded. fillRecEntry later reads just
        // these fields from the same objects.
        return BusinessDataServiceHelper.load(REC_BILL, REC_BILL_FIELDS, new QFilter[]{filter});
    }

    /**
     * 收款单转为选择界面的行数据：key 为字段，基础资料取其主键
     */
    public static List<Map<String, Object>> convertResult(DynamicObject[] recBills) {
        // The list is sized to the number of receipts. Each receipt becomes one map keyed by the
        // same field list used for loading.
        List<Map<String, Object>> rows = new ArrayList<>(recBills.length);
        for (DynamicObject recBill : recBills) {
            Map<String, Object> row = new HashMap<>();
            for (String field : REC_BILL_FIELDS.split(",")) {
                // The id column takes the primary key, and every value then goes through
                // getObjectValue before it is stored.
                Object value = "id".equals(field) ? recBill.getPkValue() : recBill.get(field);
                row.put(field, ErCommonUtils.getObjectValue(value));
            }
            rows.add(row);
        }
        return rows;
    }

    /**
     * 删除关联分录中的收款单，有删除时返回 true
     */
    public static boolean delRecEntry(DynamicObjectCollection recEntries, List<Long> recBillIds) {
        boolean changed = false;
        // An explicit iterator lets rows be removed while the collection is walked, which a
        // for-each loop would not allow.
        Iterator<DynamicObject> iterator = recEntries.iterator();
        while (iterator.hasNext()) {
            // Matching uses List.contains with the row's Long id, so a receipt listed several
            // times in recBillIds is still removed only once per matching row.
            if (recBillIds.contains(iterator.next().getLong("recbillid"))) {
                iterator.remove();
                changed = true;
            }
        }
        return changed;
    }

    /**
     * 关联分录中加入收款单（recBills 中主键在 recBillIds 内的），有加入时返回 true
     */
    public static boolean fillRecEntry(DynamicObjectCollection recEntries, List<?> recBills, List<Long> recBillIds) {
        boolean changed = false;
        for (Object item : recBills) {
            DynamicObject recBill = (DynamicObject) item;
            // Each item is cast to DynamicObject, so recBills must hold only bill objects.
            Long recBillId = ErCommonUtils.getPk(recBill);
            if (!recBillIds.contains(recBillId)) {
                continue;
            }
            // Each selected receipt adds one new row. In that row, the receipt's currency and
            // original amount (actrecamt) and its base amount (localamt) are copied into the
            // columns below.
            DynamicObject row = recEntries.addNew();
            row.set("recbillid", recBillId);
            row.set("recbillno", recBill.getString("billno"));
            row.set("payeedate", recBill.getDate("bizdate"));
            row.set("receivingtype", recBill.get("receivingtype"));
            row.set("payeebank", recBill.get("payeebank"));
            row.set("accountbank", recBill.get("accountbank"));
            row.set("reccurrency", recBill.get("currency"));
            row.set("recexchangerate", recBill.getBigDecimal("exchangerate"));
            row.set("oriactrecamt", recBill.getBigDecimal("actrecamt"));
            row.set("actrecamt", recBill.getBigDecimal("localamt"));
            changed = true;
        }
        return changed;
    }

    /**
     * 按关联分录建立还款单到收款单的单据关系
     */
    public static void buildBOTPRelation(DynamicObjectCollection recEntries) {
        // The entry's parent is taken as the repayment bill. A bill that has no primary key yet
        // gets no links.
        DynamicObject repaymentBill = (DynamicObject) recEntries.getParent();
        Long repaymentBillId = ErCommonUtils.getPk(repaymentBill);
        if (repaymentBillId == null) {
            return;
        }
        // The table ids name each bill type in the tracker. The same bill id is passed as both
        // bill and row id, so links are made at bill level.
        Long sourceTableId = EntityMetadataCache.loadTableDefine(REPAYMENT_BILL, REPAYMENT_BILL).getTableId();
        Long targetTableId = EntityMetadataCache.loadTableDefine(REC_BILL, REC_BILL).getTableId();
        for (DynamicObject row : recEntries) {
            Long recBillId = row.getLong("recbillid");
            // Rows with a receipt id of 0 are skipped, and so are receipts that are already
            // linked. Because of this, a repeated call does not add duplicate links.
            if (recBillId == 0L || hasLink(repaymentBillId, recBillId)) {
                continue;
            }
            // The receipt is passed as the target row and the repayment as the source row.
            BFTrackerServiceHelper.saveLink(new BFRowId(targetTableId, recBillId, recBillId),
                    new BFRowId(sourceTableId, repaymentBillId, repaymentBillId));
        }
    }

    private static boolean hasLink(Long repaymentBillId, Long recBillId) {
        // Each call queries the tracker again for all targets of the repayment bill, so this is
        // one lookup per entry row.
        Map<String, java.util.HashSet<Long>> targets = BFTrackerServiceHelper.findTargetBills(REPAYMENT_BILL,
                new Long[]{repaymentBillId});
        return targets.get(REC_BILL) != null && targets.get(REC_BILL).contains(recBillId);
    }

    /**
     * 删除还款单到这些收款单的单据关系
     */
    public static void removeBOTPRelation(Long repaymentBillId, Long[] recBillIds) {
        // One delete call is made per receipt id, and an empty array makes no calls.
        for (Long recBillId : recBillIds) {
            BFTrackerServiceHelper.deleteLink(REC_BILL, recBillId, REPAYMENT_BILL, repaymentBillId);
        }
    }
}
