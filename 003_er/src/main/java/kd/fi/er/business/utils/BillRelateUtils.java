/*
 * Helpers for bills linked through BOTP tracking, mainly trip requests and the trip reimbursement
 * bills generated from them. One group looks up downstream reimbursement bills by source id and
 * opens the first one found. It opens in edit or view mode, on a desktop or mobile form chosen
 * from the current view. Another group fills default payee account data on a target bill. The rest
 * build or copy multi-select basedata values between trip entry rows by position. All methods are
 * static and share no state. The multi-source copy reorders the target's trip entries before it
 * pairs them with the source entries.
 */
package kd.fi.er.business.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.ShowType;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.IMobileListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.script.annotations.KSMethod;
import kd.bos.script.annotations.KSObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.fi.er.business.servicehelper.PayeeServiceHelper;
import kd.fi.er.business.servicehelper.TripReimburseServiceHelper;

import org.apache.commons.lang3.StringUtils;

@KSObject
public class BillRelateUtils {
    /**
     * Loan requests skip the lookup and return false. Otherwise the method returns true when at
     * least one downstream reimbursement exists, and as a side effect it opens the first one in
     * the view.
     */
    public static boolean existReimburse(DynamicObject tripreqbillInfo, IFormView view) {
        boolean isloan = tripreqbillInfo.getBoolean("isloan");
        if (!isloan) {
            int existReimburseCount = showExistTripReimburseBills(view,
                    (Long)tripreqbillInfo.getPkValue());
            if (existReimburseCount > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取下游已经存在的报销单
     */
    public static DynamicObjectCollection getExistReimburseBills(Long sourceBillId) {
        // The tracker returns downstream ids grouped by entity name. Only the
        // "er_tripreimbursebill" group is queried, and bills whose status is "H" are left out.
        Map<String, HashSet<Long>> targetBillGroup =
            BFTrackerServiceHelper.findTargetBills("er_tripreqbill", new Long[] {sourceBillId});

        QFilter qFilter = new QFilter("id", "in", targetBillGroup.get("er_tripreimbursebill"));
        qFilter = qFilter.and(new QFilter("billstatus", "!=", "H"));

        DynamicObjectCollection existReimburseBills = QueryServiceHelper.query(
            "er_tripreimbursebill", "id,billstatus", new QFilter[] {qFilter});
        return existReimburseBills;
    }

    /**
     * 获取下游对应的报销单
     */
    private static DynamicObjectCollection getExistTripReimburseBills(Long tripReqId) {
        // Same lookup as getExistReimburseBills, but it also loads billkind, which the caller
        // needs to choose between the grid form and the normal form.
        Map<String, HashSet<Long>> targetBillGroup =
            BFTrackerServiceHelper.findTargetBills("er_tripreqbill", new Long[] {tripReqId});

        QFilter qFilter = new QFilter("id", "in", targetBillGroup.get("er_tripreimbursebill"));
        qFilter = qFilter.and(new QFilter("billstatus", "!=", "H"));

        DynamicObjectCollection existReimburseBills =
            QueryServiceHelper.query("er_tripreimbursebill", "id,billstatus,billkind", new QFilter[] {qFilter});
        return existReimburseBills;
    }

    /**
     * @description 显示已经存在的报销单
     */
    @KSMethod
    public static int showExistReimburseBills(IFormView view, String targetFormId,
        Long sourceBillId) {
        // Only the first returned row is opened. The count is returned whether or not a form was
        // shown, so callers can test for a value above 0.
        DynamicObjectCollection existReimburseBills = getExistReimburseBills(sourceBillId);
        int existReimburseCount = existReimburseBills.size();
        if (existReimburseCount > 0) {
            DynamicObject existReimburseBill = existReimburseBills.get(0);
            String existBillStatus = existReimburseBill.getString("billstatus");
            OperationStatus status = null;
            // Status "A" or "D", compared case-insensitively, opens the bill for editing; any
            // other status opens it read-only.
            if ("A".equalsIgnoreCase(existBillStatus)
                || "D".equalsIgnoreCase(existBillStatus)) {
                status = OperationStatus.EDIT;
            } else {
                status = OperationStatus.VIEW;
            }
            Long existReimburseId = (Long)existReimburseBill.getLong("id");
            // targetFormId is passed through getShowParameter, which adds "_mob" for mobile views.
            final BillShowParameter billShowParameter =
                getShowParameter(targetFormId, view, existReimburseId, status);
            view.showForm(billShowParameter);
            return existReimburseCount;
        } else {
            return existReimburseCount;
        }
    }

    /**
     * @description 显示已经存在的报销单
     * 差旅申请单新增跳转至报销单才用此方法
     */
    private static int showExistTripReimburseBills(IFormView view, Long tripReqId) {
        // Same flow as showExistReimburseBills, except the target form is chosen from billkind
        // instead of being passed in.
        DynamicObjectCollection existReimburseBills = getExistTripReimburseBills(tripReqId);
        int existReimburseCount = existReimburseBills.size();
        if (existReimburseCount > 0) {
            DynamicObject existReimburseBill = existReimburseBills.get(0);
            String existBillStatus = existReimburseBill.getString("billstatus");
            OperationStatus status = null;
            if ("A".equalsIgnoreCase(existBillStatus)
                    || "D".equalsIgnoreCase(existBillStatus)) {
                status = OperationStatus.EDIT;
            } else {
                status = OperationStatus.VIEW;
            }
            Long existReimburseId = (Long)existReimburseBill.getLong("id");
            BillShowParameter billShowPrameter = new BillShowParameter();
            // 按单据类型区分表格报销单与普通报销单
            String billKind = existReimburseBill.getString("billkind");
            ShowType showType;
            String formId = "";
            // Mobile list views and mobile form views both need a MobileBillShowParameter and
            // floating display. Desktop reuses the current form's configured show type.
            if (view instanceof IMobileListView || view instanceof IMobileView) {
                billShowPrameter = new MobileBillShowParameter();
                showType = ShowType.Floating;
                formId = StringUtils.equals(billKind,"1") ? "er_tripreim_grid_mb" : "er_tripreimbursebill_mob";
            } else {
                showType = view.getFormShowParameter().getFormConfig().getShowType();
                formId = StringUtils.equals(billKind,"1") ? "er_tripreimbill_grid" : "er_tripreimbursebill";
            }
            // Copying the parent form id makes the opened bill belong to the same parent as the
            // current view.
            billShowPrameter.setParentFormId(view.getFormShowParameter().getParentFormId());
            // 设置打开方式
            billShowPrameter.getOpenStyle().setShowType(showType);
            // 设置要打开的表单
            billShowPrameter.setFormId(formId);
            billShowPrameter.setStatus(status);
            billShowPrameter.setPkId(existReimburseId);
            billShowPrameter.setCaption(ResManager.loadKDString("差旅报销单",
                "BillRelateUtils_0", "fi-er-business", new Object[0]));
            view.showForm(billShowPrameter);
            return existReimburseCount;
        } else {
            return existReimburseCount;
        }
    }

    /**
     * @description 通用打开表单参数
     */
    private static BillShowParameter getShowParameter(String entityId, IFormView view, Long billid,
        OperationStatus operationStatus) {
        // On mobile, "_mob" is appended to the entity id, so "er_tripreimbursebill" becomes
        // "er_tripreimbursebill_mob". The localized caption is set only on desktop and only for
        // that entity.
        BillShowParameter billShowPrameter = new BillShowParameter();

        // 获取当前视图打开方式
        ShowType showType;
        // 如果父视图是移动端
        if (view instanceof IMobileListView || view instanceof IMobileView) {
            billShowPrameter = new MobileBillShowParameter();
            showType = ShowType.Floating;
            entityId += "_mob";
        } else {
            showType = view.getFormShowParameter().getFormConfig().getShowType();
            if (entityId.equals("er_tripreimbursebill")) {
                billShowPrameter.setCaption(ResManager.loadKDString("差旅报销单",
                    "BillRelateUtils_0", "fi-er-business", new Object[0]));
            }
        }
        billShowPrameter.setParentFormId(view.getFormShowParameter().getParentFormId());
        // 设置打开方式
        billShowPrameter.getOpenStyle().setShowType(showType);
        // 设置要打开的表单
        billShowPrameter.setFormId(entityId);
        billShowPrameter.setStatus(operationStatus);
        billShowPrameter.setPkId(billid);
        return billShowPrameter;
    }

    /**
     * 控制f7多选问题
     */
    @KSMethod
    public static void cancelF7MulSelect(AbstractFormPlugin formPlugin) {
        // Registers a listener on the "payer" F7 field, so every time its selection list opens,
        // multi-select is switched off. The cast assumes the form has a basedata control with that
        // key.
        BasedataEdit payerF7 = (BasedataEdit)formPlugin.getView().getControl("payer");
        payerF7.addBeforeF7SelectListener((beforeF7SelectEvent) -> {
            ListShowParameter formShowParameter =
                (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            formShowParameter.setMultiSelect(false);
        });
    }

    /**
     * 已废弃，始终返回空集合。
     */
    @Deprecated
    public static Set<Long> getTargetTravelerIdSet(DynamicObject targetTripEntry) {
         // Returns a new empty set on every call; the argument is not read.
         return new HashSet<>();
    }

    /**
     * 默认带入结算信息
     */
    public static void setDefaultAccount(Long userId, DynamicObject targetBill,
        ExtendedDataEntity billDataEntity) {
        // Works on the first account entry row, or adds one if the collection is empty, so the
        // bill always ends with at least one row. Account fields are copied only when a default
        // account exists.
        DynamicObject defaultAccount = PayeeServiceHelper.getDefaultAccount(userId);
        DynamicObject payMode = PayeeServiceHelper.getDefaultPayMode();
        DynamicObjectCollection accounts = targetBill
            .getDynamicObjectCollection("accountentry");
        DynamicObject account;
        if (accounts.size() > 0) {
            account = accounts.get(0);
        } else {
            account = accounts.addNew();
        }
        if (defaultAccount != null) {
            account.set("payeraccount02",
                defaultAccount.getString("payeraccount02"));
            account.set("payeraccount",
                defaultAccount.getString("payeraccount"));
            account.set("payeraccount01",
                defaultAccount.getString("payeraccount01"));
            account.set("payer", defaultAccount);
            account.set("payerbank_id",
                defaultAccount.getLong("payerbank_id"));
            account.set("payername",
                defaultAccount.getString("outpayer"));
            // The currency is copied only when the bill has "iscurrency" set and the default
            // account has a CURRENCY value, and only its primary key is stored.
            boolean isCurrency = targetBill.getBoolean("iscurrency");
            if (isCurrency) {
                DynamicObject currency = defaultAccount.getDynamicObject("CURRENCY");
                if (currency != null) {
                    account.set("accountcurrency", currency.getPkValue());
                }
            }
        }
        // The pay mode is set whether or not a default account was found.
        account.set("paymode", payMode);
        // The collection is written back through the extended entity, so the change goes through
        // that entity's setValue.
        billDataEntity.setValue("accountentry", accounts);
    }

    /**
     * Builds a one-row multi-basedata value for propName that points at baseData. The field
     * metadata is found through the entity's parent type name and entry name. When subEntity is
     * non-null, the lookup goes one level deeper into the "entryentity" sub-entry; subEntity is
     * used only for this null check.
     */
    public static DynamicObjectCollection generateMultiPropValue(DynamicObject entity,
                                                                 DynamicObject subEntity, String propName, DynamicObject baseData) {
        String formID = entity.getDataEntityType().getParent().getName();
        String entityName = entity.getDataEntityType().getName();
        IDataEntityProperty currentProperty;
        if (subEntity != null) {
            IDataEntityProperty subEntry = ((EntryProp) EntityMetadataCache.getDataEntityType(formID).getProperties().get(entityName)).getDynamicCollectionItemPropertyType().getProperties().get("entryentity");// 获取字段元信息
            currentProperty = ((SubEntryProp) subEntry).getDynamicCollectionItemPropertyType().getProperties().get(propName);
        } else {
            currentProperty = ((EntryProp) EntityMetadataCache.getDataEntityType(formID).getProperties().get(entityName)).getDynamicCollectionItemPropertyType().getProperties().get(propName);// 获取字段元信息
        }

        DynamicObjectType currentProType = ((MulBasedataProp) currentProperty).getDynamicCollectionItemPropertyType();

        // The map holds a single entry keyed by baseData's primary key, so the returned collection
        // always has exactly one row.
        Map<Object, DynamicObject> finalUserIDSet = new HashMap<>();
        DynamicObject newObj = new DynamicObject(currentProType);
        // Both the object and its id field are filled, so the row carries the loaded object as
        // well as its key.
        newObj.set("fbasedataid", baseData);
        newObj.set("fbasedataid_id", baseData.getPkValue());
        finalUserIDSet.put(baseData.getPkValue(), newObj);


        // The collection is created with entity as its parent, so it is meant to be assigned to
        // that entity's field.
        DynamicObjectCollection collection = new DynamicObjectCollection(currentProType, entity);
        for (Map.Entry<Object, DynamicObject> entry : finalUserIDSet.entrySet()) {
            collection.add(entry.getValue());
        }

        return collection;
    }

    /**
     * Copies the values by row position, assuming at least one target trip entry exists. Extra
     * source rows map onto the last target row, which is cleared each time. With 3 source rows and
     * 2 target rows, i=2 also maps to j=1, so target row 1 ends up holding source row 2's values.
     */
    public static void getTargetTripentryMulFieldKeyInfo(String mulFieldKey, DynamicObject sourceBillObject, BillEntityType srcMainType, BillEntityType tgtMainType, DynamicObject targetBill) {
        MulBasedataProp targetFieldProp = (MulBasedataProp) tgtMainType.findProperty(mulFieldKey);
        MulBasedataProp sourceFieldProp = (MulBasedataProp) srcMainType.findProperty(mulFieldKey);


        DynamicObjectCollection sourceBillTripentrys = sourceBillObject
                .getDynamicObjectCollection("tripentry");
        DynamicObjectCollection targetBillTripentrys = targetBill
                .getDynamicObjectCollection("tripentry");


        for (int i = 0; i < sourceBillTripentrys.size(); i++) {
            int j = i < targetBillTripentrys.size() ? i : targetBillTripentrys.size() - 1;
            DynamicObject targetBillTripentry = targetBillTripentrys.get(j);
            DynamicObjectCollection targetFieldRows = targetBillTripentry.getDynamicObjectCollection(mulFieldKey);
            targetFieldRows.clear();


            DynamicObject sourceBillTripentry = sourceBillTripentrys.get(i);
            DynamicObjectCollection sourceFieldRows = sourceBillTripentry.getDynamicObjectCollection(mulFieldKey);

            for (DynamicObject srcFieldRow : sourceFieldRows) {
                DynamicObject targetFieldRow = new DynamicObject(targetFieldProp.getDynamicCollectionItemPropertyType());
                // Only the referenced id is copied through the reference-id properties, so source
                // and target fields may belong to different bill types.
                targetFieldProp.getRefIdProp().setValue(targetFieldRow, sourceFieldProp.getRefIdProp().getValue(srcFieldRow));
                targetFieldRows.add(targetFieldRow);
            }

        }
    }


    @Deprecated
    public static List<Map<String, Object>> initOrderEntrys(DynamicObject targetBill, DynamicObject targetTripEntry, Set<Long> travelerIdSet, Map<String, List<DynamicObject>> tripExpenseItemMap, List<Map<String, Object>> tripOrders, Map<String, Object> montrhEntryMap, boolean isShowInvoiceEntry) {
        // Returns a new empty list on every call; none of the arguments are read.
        return new ArrayList<>();
    }


    /**
     * 将多张上游单据行程分录上的多选基础资料字段值，按顺序复制到目标单据的行程分录
     */
    public static void getTargetTripentryMulFieldKeyInfoMutiBOTP(String mulFieldKey, DynamicObject[] sourceBillObject, BillEntityType srcMainType, BillEntityType tgtMainType, DynamicObject targetBill) {
        MulBasedataProp targetFieldProp = (MulBasedataProp) tgtMainType.findProperty(mulFieldKey);
        MulBasedataProp sourceFieldProp = (MulBasedataProp) srcMainType.findProperty(mulFieldKey);

        // Trip entries from all sources are flattened in array order. Source A with 2 rows and B
        // with 1 row gives positions 0 and 1 from A and position 2 from B.
        List<DynamicObject> sourceTripEntry = Arrays.stream(sourceBillObject).flatMap(l -> l.getDynamicObjectCollection("tripentry").stream()).collect(Collectors.toList());
        DynamicObjectCollection targetBillTripentrys = targetBill.getDynamicObjectCollection("tripentry");

        // 调整目标单据行程分录顺序
        TripReimburseServiceHelper.adjuestTripEntrys(targetBillTripentrys);

        for (int i = 0; i < sourceTripEntry.size(); i++) {
            // The same last-row fallback as in getTargetTripentryMulFieldKeyInfo applies: surplus
            // source rows overwrite the last target row, and the last one written remains.
            int j = i < targetBillTripentrys.size() ? i : targetBillTripentrys.size() - 1;
            DynamicObject targetBillTripentry = targetBillTripentrys.get(j);
            DynamicObjectCollection targetFieldRows = targetBillTripentry.getDynamicObjectCollection(mulFieldKey);
            targetFieldRows.clear();
            DynamicObject sourceBillTripentry = sourceTripEntry.get(i);
            DynamicObjectCollection sourceFieldRows = sourceBillTripentry.getDynamicObjectCollection(mulFieldKey);

            for (DynamicObject srcFieldRow : sourceFieldRows) {
                DynamicObject targetFieldRow = new DynamicObject(targetFieldProp.getDynamicCollectionItemPropertyType());
                targetFieldProp.getRefIdProp().setValue(targetFieldRow, sourceFieldProp.getRefIdProp().getValue(srcFieldRow));
                targetFieldRows.add(targetFieldRow);
            }
        }
    }

}
