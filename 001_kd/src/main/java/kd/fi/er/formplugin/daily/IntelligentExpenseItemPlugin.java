/*
 * After an expense item is picked on an expense line, shows a tip when the applier has no other
 * bill from the past year whose lines used that item with an invoice of the same tax
 * classification codes. The check only runs when the bill's company enables the feature, the
 * current line has linked invoice items, and the applier has at least one other bill created
 * within the year. Invoice items come from this form, or from the parent view when this form has
 * none. The outcome is only a notification; the selection itself stays.
 */
package kd.fi.er.formplugin.daily;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;

/**
 * description: 费用报销单 - 智能费用项目
 * <p>
 * 选择费用项目后，根据当前费用明细关联发票的税收分类编码，
 * 查询申报人一年内的单据中是否用同类发票报销过该费用项目，没有则提示用户检查是否选错
 * <p>
 * 在一年内该员工没有报销过任何费用，则不进行智能费用校验
 */
public class IntelligentExpenseItemPlugin extends AbstractFormPlugin {

    private static final Log log = LogFactory.getLog(IntelligentExpenseItemPlugin.class);

    @Override
    public void registerListener(EventObject e) {
        BasedataEdit expenseItemBE = this.getControl("expenseitem");
        expenseItemBE.addAfterF7SelectListener(new AfterF7SelectListener() {
            @Override
            public void afterF7Select(AfterF7SelectEvent event) {
                IFormView view = getView();

                List<Object> inputValues = event.getInputValues();
                // A typed input value takes priority, then the selected list row's primary key;
                // with neither the check ends.
                Long expenseItemId = !inputValues.isEmpty() ? Long.valueOf(inputValues.get(0).toString())
                        : (event.getListSelectedRow() != null ? (Long) event.getListSelectedRow().getPrimaryKeyValue() : null);

                if (expenseItemId == null)
                    return;

                // The picked item is assumed to belong to the currently focused expense line.
                int expenseEntryRowIndex = view.getModel().getEntryCurrentRowIndex("expenseentryentity");
                DynamicObject dataEntity = view.getModel().getDataEntity(true);
                String entityName = view.getModel().getDataEntityType().getName();
                //判断是否启动智能费用项目
                DynamicObject companyDO = dataEntity.getDynamicObject("company");
                Long companyId = ErCommonUtils.getPk(companyDO);
                if (!ErCommonUtils.isEnableIntelligentExpenseItem(companyId)) {
                    log.info("companyId: " + companyId + ", 未启用智能差旅项目");
                    return;
                }

                //根据费用明细获取发票税收分类编码
                Long expenseEntryId = (Long) dataEntity.getDynamicObjectCollection("expenseentryentity").get(expenseEntryRowIndex).getPkValue();
                List<String> taxClassCodes = getTaxClassCodeByExpenseEntryId(view, expenseEntryId);
                if (taxClassCodes.isEmpty()) {
                    log.info("expenseEntryId: " + expenseEntryId + ", 未关联发票");
                    return;
                }

                Long aplierId = ErCommonUtils.getPk(dataEntity.getDynamicObject("applier"));
                // Bills count as recent only when createtime is strictly after this moment one
                // year ago.
                Date oneYearAgo = ErCommonUtils.getDateFromLocalDate(LocalDate.now().minusYears(1));
                Object billId = dataEntity.getPkValue();
                // Excluding the current bill's id keeps the bill being edited from counting as
                // history.
                QFilter billHeadQFilter = QFilter.of("applier = ? and createtime > ? and id != ?", aplierId, oneYearAgo, billId);
                //在一年内该员工没有报销过费用，则不进行智能费用校验
                boolean hasBillInOneYear = QueryServiceHelper.exists(entityName, new QFilter[]{billHeadQFilter});
                // A new applier with no history would otherwise always get the tip, so the check
                // is skipped.
                if (!hasBillInOneYear)
                    return;

                //在当前申报人一年的单据中查询单据明细中使用了当前选中的费用项目的单据明细
                DataSet expenseEntryDS =
                        QueryServiceHelper.queryDataSet("kd.fi.er.formplugin.daily.IntelligentExpenseItemPlugin",
                                entityName,
                                "id, expenseentryentity.id expenseEntryId",
                                new QFilter[]{
                                        billHeadQFilter,
                                        QFilter.of("expenseentryentity.expenseitem.id=?", expenseItemId),
                                        QFilter.of("applier.id=?", aplierId)
                                },
                                "id");
                //在单据的发票明细中查询税收分类编码
                DataSet invoiceItemEntryDS =
                        QueryServiceHelper.queryDataSet("kd.fi.er.formplugin.daily.IntelligentExpenseItemPlugin",
                                entityName,
                                "invoiceitementry.itementryid expenseEntryIdInInvoice",
                                new QFilter[]{
                                        new QFilter("invoiceitementry.goodscode", "in", taxClassCodes)
                                },
                                null);

                //两个数据集关联
                DataSet finalDs = expenseEntryDS.join(invoiceItemEntryDS).on("expenseEntryId", "expenseEntryIdInInvoice").select(new String[]{"expenseEntryId"}).finish();
                // finalDs joins the applier's recent lines that used this item with any invoice
                // item whose goodscode matches one of the current codes, matched on expense entry
                // id; a single row is enough to suppress the tip.
                boolean existExpenseItem = finalDs.hasNext();

                if (!existExpenseItem) {
                    view.showTipNotification(ResManager.loadKDString("您近期未报销过该费用项目，请检查是否正确选择。","IntelligentExpenseItemPlugin_0","fi-er-formplugin"));
                }

                // All three data sets are released after the single hasNext check.
                finalDs.close();
                expenseEntryDS.close();
                invoiceItemEntryDS.close();

            }
        });
    }

    /**
     * Collects the goodscode of every invoice item whose itementryid equals the given expense
     * entry; duplicates are kept, and null or 0 ids give an empty list.
     */
    private static List<String> getTaxClassCodeByExpenseEntryId(IFormView view, Long expenseEntryId) {
        if (expenseEntryId == null || Objects.equals(expenseEntryId, 0L))
            return Collections.emptyList();

        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        DynamicObjectCollection invoiceItemEntries = dataEntity.getDynamicObjectCollection("invoiceitementry");

        IFormView pView = null;
        // A failure to get the parent view is logged and treated as having no parent.
        try {
            pView = view.getParentView();
        } catch (Exception e) {
            // 获取父视图失败时按无父视图处理
            log.error(e.getMessage());
        }
        // The parent's invoice items are used only when this form has none and the parent model
        // defines that entry.
        if (invoiceItemEntries.isEmpty() && pView != null
                && pView.getModel().getProperty("invoiceitementry") != null) {
            invoiceItemEntries = view.getParentView().getModel().getDataEntity(true).getDynamicObjectCollection("invoiceitementry");
        }

        if (invoiceItemEntries.isEmpty())
            return Collections.emptyList();

        List<String> goodCodes =
                invoiceItemEntries.stream()
                        .filter(entry -> Objects.equals(entry.getLong("itementryid"), expenseEntryId))
                        .map(entry -> entry.getString("goodscode"))
                        .collect(Collectors.toList());
        return goodCodes;
    }

}
