/*
 * Resets a bill's currency to the company's base currency and, when that currency changes, wipes
 * the bill's entry data so no rows priced in the old currency remain. refreshCurrency is the entry
 * point. It resolves the base currency, and only on a change does it call clearFormData and then
 * updateCurrency, in that order. clearFormData takes one of two paths by entity type, trip bills
 * or expense bills. It then removes the optional invoice, account and withholding entries that the
 * entity type defines. For new-style trip reimbursements it rebuilds a default trip row through
 * initEntryForNewTripReim.
 */
package kd.fi.er.business.servicehelper;

import java.math.BigDecimal;
import java.util.Map;
import java.util.stream.IntStream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.InvoiceUtils;

/**
 * 费用申请单、报销单基础数据服务类
 */
public class DailyBillServiceHelper {

    private static final Log log = LogFactory.getLog(DailyBillServiceHelper.class);

    /**
     * 刷新币别
     */
    public static void refreshCurrency(IFormView view, ChangeData[] valueSet) {
        IDataModel model = view.getModel();
        String billtype = (String) model.getValue("formid");
        // Vehicle bills keep their currency, so nothing below runs for them.
        if (ErEntityTypeUtils.isDailyVehicleBill(billtype)) {
            return;
        }
        // 按公司重新取本位币并赋值给币别
        DynamicObject company = (DynamicObject) model.getValue("company");
        DynamicObject costCompany = (DynamicObject) model.getValue("costcompany");
        //获取原币别，比较是否一致
        Long oldCurrency = ErCommonUtils.getPk(model.getValue("currency"));
        Long baseCurrencyId;
        // Without a company there is no base currency to look up, so currency and entries are left
        // as they are.
        if (company != null && company.getPkValue() != null) {
            baseCurrencyId = BaseCurrencyServiceHelper.getBaseCurrencyId(company,costCompany);
            // A zero id is treated the same as a missing one and stops the change with a business
            // exception.
            if (baseCurrencyId == null || baseCurrencyId.compareTo(0L) == 0) {
                throw new KDBizException(ResManager.loadKDString("请联系管理员设置本位币","DailyBillServiceHelper_0",
                        "fi-er-formplugin",new Object[0]));
            }
            // Clearing runs before the new currency is written, so the expense loop in
            // clearFormData still copies the old header currency into each row; an unchanged
            // currency leaves all entries intact.
            if(oldCurrency == null || !oldCurrency.equals(baseCurrencyId)){
                // 当币别改变时，清空分录数据
                clearFormData(view, model);
                updateCurrency(model, baseCurrencyId);
            }
        }
    }

    /**
     * 更新币别，并来回切换 iscurrency 以触发其值变更
     */
    private static void updateCurrency(IDataModel model, Long baseCurrencyId) {
        model.setValue("currency", baseCurrencyId);
        // The negation unboxes iscurrency, so the field must hold a non-null Boolean; after the
        // two writes it ends at its original value.
        Boolean iscurrency = (Boolean) model.getValue("iscurrency");
        model.setValue("iscurrency", !iscurrency);
        model.setValue("iscurrency", iscurrency);
    }

    /**
     * 清空单据数据
     */
    private static void clearFormData(IFormView view, IDataModel model) {
        //清空原单据分录数据
        String entityId = view.getEntityId();
        // 清空行程头
        if (ErEntityTypeUtils.isTripReqBill(entityId) || ErEntityTypeUtils.isTripReimburseBill(entityId)) {
            int tripCount = model.getEntryRowCount("tripentry");
            // Every row index is collected, so three rows give [0, 1, 2] and the whole trip entry
            // is logged and deleted in one call; logging comes first while the rows still exist.
            int[] tripIndexs = IntStream.range(0, tripCount).toArray();
            InvoiceUtils.outLog(model, "tripentry", tripIndexs);
            model.deleteEntryRows("tripentry", tripIndexs);
            if (model.getProperty("entryentity") != null) {
                view.updateView("entryentity");
            }
            // Only trip reimbursement bills carry write-off entries, so trip request bills skip
            // this step.
            if (ErEntityTypeUtils.isTripReimburseBill(entityId)) {
                // 清空核销分录
                model.deleteEntryData("writeoffapply");
                model.deleteEntryData("writeofftriprelate");
            }
            // A new-style trip reimbursement gets a fresh default trip row in place of a full view
            // refresh.
            if (isNewTripReim(model)) {
                initEntryForNewTripReim(model);
            } else {
                view.updateView();
            }
        } else {
            // 清空费用明细
            DynamicObjectCollection expenseentryentity = model.getEntryEntity("expenseentryentity");
            if (expenseentryentity != null) {
                // Each row is reset to the header currency, rate 1.0 and zero amount before the
                // whole entry is deleted.
                for (int i = 0; i < expenseentryentity.size(); i++) {
                    // 清空原申请单关联数据，本位币、汇率、金额
                    model.setValue("entrycurrency", model.getValue("currency"), i);
                    model.setValue("exchangerate", "1.0", i);
                    model.setValue("expenseamount", BigDecimal.ZERO, i);
                }
                model.deleteEntryData("expenseentryentity");
                view.updateView("expenseentryentity");
            }
        }

        // These entries are optional per entity type, so each is deleted only when the type
        // defines it.
        if (model.getDataEntityType().getProperty("invoiceentry") != null) {
            model.deleteEntryData("invoiceentry");
        }
        if (model.getDataEntityType().getProperty("invoiceitementry") != null) {
            model.deleteEntryData("invoiceitementry");
        }
        if (model.getDataEntityType().getProperty("invoiceandexpense") != null) {
            model.deleteEntryData("invoiceandexpense");
        }

        // 账户信息entry: accountentry
        if (model.getDataEntityType().getProperty("accountentry") != null) {
            model.deleteEntryData("accountentry");
            //支持移动端，隐藏
            if (view instanceof IMobileView) {
                view.setVisible(false, "accountflexhead",
                        "accountentry",
                        "btn_account_add");
            }
        }

        //代扣代缴entry: withholdingentry
        if (model.getDataEntityType().getProperty("withholdingentry") != null) {
            model.deleteEntryData("withholdingentry");
        }
    }

    /**
     * Checks that billkind exists before reading it, unlike the DynamicObject overload, which
     * reads it directly.
     */
    public static boolean isNewTripReim(IDataModel model) {
        return model.getProperty("billkind") != null && "1".equals(model.getValue("billkind"));
    }

    public static boolean isNewTripReim(DynamicObject dataEntity) {
        return "1".equals(dataEntity.get("billkind"));
    }

    public static void initEntryForNewTripReim(IDataModel model) {
        // 新差旅报销单则初始化行程分录
        int entryCurrentRowIndex = model.getEntryRowCount("tripentry");
        // Runs only on an empty trip entry, so a bill that already has trip rows is left
        // unchanged.
        if (entryCurrentRowIndex == 0) {
            int rowIndex = model.createNewEntryRow("tripentry");
            // A missing applier means the header was never filled, so default header data is built
            // for the current user's id and applied to the model.
            if (model.getValue("applier") == null) {
                Map<String, Object> billMap = CoreBaseBillServiceHelper.createNewData(Long.valueOf(RequestContext.get().getUserId()));
                CoreBaseBillServiceHelper.initObjByMap(model, billMap);
            }
            // entryCurrentRowIndex is 0 on this path, so the currency check and assignment act on
            // the first trip row.
            if (model.getValue("tripcurrency", entryCurrentRowIndex) == null) {
                Long baseCurrencyId = BaseCurrencyServiceHelper.getBaseCurrencyId(model.getValue("company"), model.getValue("costcompany"));
                model.setValue("tripcurrency", baseCurrencyId, entryCurrentRowIndex);
            }
            CoreBaseBillServiceHelper.addDefaultTripExpenseEntry(model, rowIndex);
        }
    }
}
