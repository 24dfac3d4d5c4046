/*
 * Recalculates tax on the rows of a mobile trip-expense card page that works as a child of a
 * reimbursement bill, and opens invoice lists from the invoice-number hyperlinks on those rows.
 * When the cost company changes on the first trip entry, every trip row gets a tax rate and tax
 * amount taken from the parent bill's invoice item entries. Clicking a row's invoice number
 * collects the invoice-cloud serial numbers linked to that row and opens the invoice list. The
 * parent bill's data is read through the parent view's model, while results are written to this
 * page's model.
 */
package kd.fi.er.formplugin.invoicecloud.v2.mob;

import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.EventObject;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.formplugin.invoicecloud.usecase.ShowInvoiceCloudPageUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 差旅报销单：导入发票后，调整金额
 */
public class ImportInvoiceForTripReimGridSecondMob extends AbstractFormPlugin implements HyperLinkClickListener {

    private static final Log logger = LogFactory.getLog(ImportInvoiceForTripReimGridSecondMob.class);

    private static final String TRIP_ITEM_ENTRY = "entryentity"; // 差旅报销单差旅费用
    private static final String INVOICE_AND_EXPENSE_ENTRY = "invoiceandexpense"; // 差旅报销单费用与发票关系
    private static final String INVOICE_ITEM_ENTRY = "invoiceitementry"; // 费用发票明细
    private static final String INVOICE_HEAD_ENTRY = "invoiceentry"; // 关联发票


    @Override
    public void afterBindData(EventObject e) {
        ShowInvoiceCloudPageUtil.registCheckback(this);
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Only the first change in the change set is read, so in a batch change the other rows are
        // not looked at.
        Object newValue = e.getChangeSet()[0].getNewValue();
        IDataModel model = getModel();

        // 切换成本所属公司
        if (StringUtils.equals(name, "travelcostcompany")) {
            int rowIndex = e.getChangeSet()[0].getRowIndex();
            int tripEntryCount = model.getEntryRowCount(TRIP_ITEM_ENTRY);
            Map<String, Object> customParams = getView().getFormShowParameter().getCustomParams();
            Object customIndex = customParams.get("index");
            // The custom "index" param is compared with an Integer 0, so a Long 0 does not count.
            // With no index param, one trip row and a change on row 0, the result is true. With
            // the same change but two trip rows, it is false.
            boolean isFirstTripEntry = Objects.equals(customIndex, 0) || (customIndex == null && tripEntryCount == 1 && rowIndex == 0);

            DynamicObject newCostCompanyDO = (DynamicObject) newValue;
            // Clearing the company stops here, so the rows keep their old tax values. The cast
            // above does not fail on null.
            if (newValue == null) {
                return;
            }

            // 第一条费用时
            if (newValue != null && isFirstTripEntry) {
                Map<Long, Set<Long>> itemMapInvoice = Maps.newHashMap();
                // Nothing is recalculated unless there is a parent view and its model has the
                // invoice item entry.
                if (getView().getParentView() != null && getView().getParentView().getModel().getProperty(INVOICE_ITEM_ENTRY) != null) {
                    itemMapInvoice = InvoiceUtils.autoMapInvoiceMapingInfo(getView().getParentView().getModel().getDataEntity(true));

                    if (!itemMapInvoice.isEmpty()) {
                        // The switch for importing non-deductible tax is read for the newly chosen
                        // company, not for the parent bill's cost company.
                        boolean isImportNonDeductionTaxAmout = KingdeeInvoiceCloudConfig.isNonOffsetImportTaxAmout((Long) newCostCompanyDO.getPkValue());
                        DynamicObjectCollection coll = getModel().getEntryEntity(TRIP_ITEM_ENTRY);
                        for (int i = 0; i < coll.size(); i++) {
                            // Every trip row is recalculated, not just the changed one, and the
                            // parent row index is fixed at 0.
                            refreshItemTaxAndTaxAmount(coll.get(i), itemMapInvoice, isImportNonDeductionTaxAmout, 0, i);
                        }
                    }

                }
            }

        }


    }

    @Override
    public void registerListener(EventObject e) {
        /** 自定义控件 */
        this.addClickListeners("invoiceno_entry");

        // Hyperlink clicks on card rows reach hyperLinkClick, which finds the row by the event's
        // row index.
        CardEntry entryEnity = getControl(TRIP_ITEM_ENTRY);
        entryEnity.addHyperClickListener(this);

    }

    @Override
    public void click(EventObject evt) {
        Object source = evt.getSource();
        if (!(source instanceof Control)) {
            return;
        }
        Control ctl = (Control) source;

        if (StringUtils.equals(ctl.getKey(), "invoiceno_entry")) {

        }

    }

    private Long getInvoiceOrgId() {
        DynamicObject costCompanyDO = (DynamicObject) getView().getParentView().getModel().getValue("costcompany");
        return ErCommonUtils.getPk(costCompanyDO);
    }



    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {
        String fieldName = event.getFieldName();
        if (StringUtils.equals(fieldName, "invoiceno_entry")) {
            int rowIndex = event.getRowIndex();
            IDataModel model = getModel();
            DynamicObject dataEntity = model.getDataEntity(true);
            // 当前行的费用
            DynamicObjectCollection tripItemEntities = dataEntity.getDynamicObjectCollection(TRIP_ITEM_ENTRY);
            // A zero primary key matches no relation row, so the click is ignored.
            Long tripItemEntryId = (Long) tripItemEntities.get(rowIndex).getPkValue();
            if (Objects.equals(tripItemEntryId, 0L)) {
                return;
            }


			// 获取差旅报销单
			IDataModel pModel = getView().getParentView().getModel();
            Set<String> serialNos = getSerialNoByTripItemId(pModel.getDataEntity(true), tripItemEntryId);
            logger.info("点击发票超链接，serialno: " + serialNos);

            // If no invoice-cloud serial number is linked, no page is opened.
            if (!serialNos.isEmpty()) {
                ShowInvoiceCloudPageUtil.showInvoiceListInMiniProgram(this, getInvoiceOrgId(), serialNos, pModel);
            }
        }
    }

    /**
     * 获取费用关联的识别编码
     */
    private Set<String> getSerialNoByTripItemId(DynamicObject dataEntity, Long tripItemEntryId) {
        // Invoice head ids come from two sources: the detail entry keyed by itementryid, and the
        // expense-invoice relation entry keyed by expenseentryid. A head row is kept if its id is
        // in either set, its source is invoice cloud and its serial number is not blank. Duplicate
        // serial numbers collapse because the result is a set.
        if (Objects.equals(tripItemEntryId, 0L)) {
            return Collections.emptySet();
        }

        // 费用明细
        DynamicObjectCollection invoiceItemEntrys = dataEntity.getDynamicObjectCollection(INVOICE_ITEM_ENTRY);
        // 发票Id  之前明细中参数
        Set<Long> invoiceHeadEntryIdsFromDetail = invoiceItemEntrys.stream()
                .filter(entry -> Objects.equals(tripItemEntryId, entry.getLong("itementryid")))
                .map(entry -> entry.getLong("invoiceheadentryid")).collect(Collectors.toSet());

        // 费用关联发票
        DynamicObjectCollection invoiceAndExpenseEntrys = dataEntity.getDynamicObjectCollection(INVOICE_AND_EXPENSE_ENTRY);
        // 发票Id  新版费用发票关联发票
        Set<Long> invoiceHeadEntryIdsFromRelation = invoiceAndExpenseEntrys.stream()
                .filter(entry -> Objects.equals(tripItemEntryId, entry.getLong("expenseentryid")))
                .map(entry -> entry.getLong("invoiceentryid"))
                .collect(Collectors.toSet());

        // 关联发票
        DynamicObjectCollection invoiceHeadEntrys = dataEntity.getDynamicObjectCollection(INVOICE_HEAD_ENTRY);
        // 只保留来源为发票云且识别编码不为空的发票
        Set<String> serialNos = invoiceHeadEntrys.stream()
                .filter(entry -> StringUtils.equals(entry.getString("invoicefrom"), ItemFrom.InvoiceCloud.getValue()))
                .filter(entry -> invoiceHeadEntryIdsFromDetail.contains(entry.getPkValue()) || invoiceHeadEntryIdsFromRelation.contains(entry.getPkValue()))
                .map(entry -> entry.getString("serialno"))
                .filter(serialNo -> StringUtils.isNotBlank(serialNo))
                .collect(Collectors.toSet());
        return serialNos;
    }

    /**
     * Sums the tax of every parent invoice item row whose head id is mapped to this expense row,
     * and writes a rate and an amount into the row at itemIndex. Rows with no mapping are left
     * unchanged.
     */
    private void refreshItemTaxAndTaxAmount(DynamicObject item, Map<Long, Set<Long>> itemMapInvoice, boolean isImportNonDeductionTaxAmout, int parentIndex, int itemIndex) {
        if (item == null) {
            return;
        }

        // The map is keyed by the expense row's primary key, so a row whose key has no invoices
        // returns here.
        Set<Long> invoiceHeadIds = itemMapInvoice.get(item.getPkValue());
        if (invoiceHeadIds == null) {
            return;
        }

        // 单据数据包
        IDataModel model = getModel();
        IDataModel pModel = getView().getParentView().getModel();
        DynamicObject pBill = pModel.getDataEntity(true);

        // 税额合计
        BigDecimal invoiceTaxAmout = pBill.getDynamicObjectCollection(INVOICE_ITEM_ENTRY).stream()
                .filter(v -> invoiceHeadIds.contains(v.get("invoiceheadentryid")))
                .map(v -> v.getBigDecimal("invoiceitemtaxamout"))
                .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
        // 税率
        BigDecimal taxRate = BigDecimal.ZERO;

        // A rate is used only when all linked items share exactly one distinct rate. Mixed rates,
        // or no items at all, leave the rate at zero.
        Set<BigDecimal> taxRates = pBill.getDynamicObjectCollection(INVOICE_ITEM_ENTRY).stream()
                .filter(v -> invoiceHeadIds.contains(v.get("invoiceheadentryid")))
                .map(v -> v.getBigDecimal("invoiceitemtaxrate")).collect(Collectors.toSet());
        if(taxRates.size() == 1){
            taxRate = taxRates.iterator().next();
        }

        if (!isImportNonDeductionTaxAmout) {
            // 不导入不可抵扣税额
            // 可抵扣税额
            BigDecimal reInvoiceTaxAmout = pBill.getDynamicObjectCollection(INVOICE_ITEM_ENTRY).stream()
                    .filter(v -> v.getBoolean("invoiceitemoffset") && invoiceHeadIds.contains(v.get("invoiceheadentryid")))
                    .map(v -> v.getBigDecimal("invoiceitemtaxamout"))
                    .reduce(BigDecimal::add).orElse(BigDecimal.ZERO);

            // Example: two items with rate 0.09 and tax 10 (offset) and 5 (not offset). The total
            // is 15 and the deductible part is 10. They differ, so the rate becomes 0 and the
            // amount becomes 10. If non-deductible tax is imported, the rate stays 0.09 and the
            // amount is 15.
            if(invoiceTaxAmout.compareTo(reInvoiceTaxAmout) != 0 || reInvoiceTaxAmout.compareTo(BigDecimal.ZERO) == 0){
                taxRate = BigDecimal.ZERO;
            }
            invoiceTaxAmout = reInvoiceTaxAmout;
        }

        // The rate is stored as a percent, so 0.09 becomes 9.
        model.setValue("taxrate", taxRate.multiply(BigDecimal.valueOf(100)), itemIndex, parentIndex);
        // 可抵扣/不可抵扣税额
        model.setValue("taxamount", invoiceTaxAmout, itemIndex, parentIndex);
    }
}
