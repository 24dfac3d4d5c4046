/*
 * Works out a bill's invoice status and whether the bill needs image scanning, and writes both
 * back onto the same DynamicObject. needScanSetting first compares the bill's invoice-cloud
 * invoice entries with the enabled e-invoice types from InvoiceTypeComboBoxUtil. Only if that
 * leaves the status at OTHER does it walk the expense lines, looking for items that are not
 * flagged as invoice-free. The final status is stored in is_all_einvoice and then, together with
 * the company's image setting and the header noinvoice flag, decides needimagescan.
 */
package kd.fi.er.business.invoicecloud.util;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.HeadInvoiceStatus;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.invoicecloud.v2.InvoiceFrom;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.SettlementTypeEnum;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 单头发票状态及影像扫描标识设置
 */
public class HeadInvoiceStatusUtil {

    private static final Log logger = LogFactory.getLog(HeadInvoiceStatusUtil.class);

    private static String ER_INVOICE_TYPE = "er_invoicetype";

    /**
     * 是否需要扫描
     * @param dataEntity
     */
    public static void needScanSetting(DynamicObject dataEntity) {

        // Default value. It survives when the entity type has no is_all_einvoice property, no
        // invoice entries, no entry from the invoice cloud, or no e-invoice types configured.
        String status = HeadInvoiceStatus.OTHER.getValue();

        // The property is checked in the entity's type, so forms whose type lacks this field skip
        // the e-invoice test.
        if (dataEntity.getDynamicObjectType().getProperties().get("is_all_einvoice") != null) {
            // 判断是否需要扫描，单头所有发票都支持，或者是无票
            DynamicObjectCollection invoiceEntries = dataEntity.getDynamicObjectCollection("invoiceentry");
            if (CollectionUtils.isNotEmpty(invoiceEntries)) {
                // Only entries whose invoicefrom equals the invoice-cloud value take part; entries
                // from other sources never affect the e-invoice status.
                List<DynamicObject> list = invoiceEntries.stream().filter(entry ->
                        // 发票来源为发票云的才需要判断是否为电子发票类型
                        StringUtils.equals(entry.getString("invoicefrom"), InvoiceFrom.InvoiceCloud.getValue())
                ).collect(Collectors.toList());

                if (!list.isEmpty()) {
                    Set<String> types = InvoiceTypeComboBoxUtil.loadEInvoiceTypes();
                    if (types.isEmpty()) {
                        logger.info("发票类型中无电票，请联系管理员设置。");
                    } else {
                        // Example: three cloud entries typed A, B and C with e-invoice types {A,
                        // B} give IS_NOT_ALL_EINVOICE; with types {A, B, C} they give
                        // IS_ALL_EINVOICE.
                        boolean allMatch = list.stream().allMatch(entry -> types.contains(entry.getString("invoicetype")));

                        status = allMatch ? HeadInvoiceStatus.IS_ALL_EINVOICE.getValue()
                                : HeadInvoiceStatus.IS_NOT_ALL_EINVOICE.getValue();
                    }
                }
            }
        }

        logger.info("单据：" + dataEntity.getString("billno") + "，发票状态：" + status
                + "，单头无票：" + dataEntity.getBoolean("noinvoice"));

        // Starts true and is cleared by the first counted line whose expense item is not marked
        // noinvoice. If no line is counted, or the entries are empty, the bill ends as NO_INVOICE.
        boolean isNoInvoice = true;
        // 无票状态，则需要判断是否全部为无票字段
        boolean isOther = HeadInvoiceStatus.OTHER.getValue().equals(status);
        if (isOther && dataEntity.getDynamicObjectType().getProperties().get("noinvoice") != null) {

            // When the type has tripentry, the expenseentryentity branch is never examined, even
            // if the trip entries are empty.
            if (dataEntity.getDynamicObjectType().getProperties().get("tripentry") != null) {
                DynamicObjectCollection tripEntries = dataEntity.getDynamicObjectCollection("tripentry");
                if (!tripEntries.isEmpty()) {
                    for (DynamicObject tripEntry : tripEntries) {
                        DynamicObjectCollection itemEntries = tripEntry.getDynamicObjectCollection("entryentity");
                        for (DynamicObject item : itemEntries) {
                            String itemFrom = item.getString("itemfrom");
                            String settlementType = item.getString("settlementtype");
                            // 办证、智能填单日历产生的明细、月结明细不校验明细上的无发票标识
                            if (!StringUtils.equals(settlementType, SettlementTypeEnum.MONTH_SETTLEMENT.getCode())
                                    && !StringUtils.equals(itemFrom, ItemFrom.OCR.getValue())
                                    && !StringUtils.equals(itemFrom, ItemFrom.TripBusiness.getValue()) ) {
                                // A line without an expense item leaves the flag as it is.
                                DynamicObject expenseItem = item.getDynamicObject("expenseitem");
                                if (expenseItem != null && !expenseItem.getBoolean("noinvoice")) {
                                    isNoInvoice = false;
                                    logger.info(String.format("单据：%s ，存在无票为否的差旅项目：%s", dataEntity.getString("billno"), expenseItem));
                                    // The break only leaves the current trip's item loop. Later
                                    // trips are still walked, but isNoInvoice cannot turn true
                                    // again.
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (dataEntity.getDynamicObjectType().getProperties().get("expenseentryentity") != null) {
                DynamicObjectCollection itemEntry = dataEntity.getDynamicObjectCollection("expenseentryentity");
                if (!itemEntry.isEmpty()) {
                    for (DynamicObject item : itemEntry) {
                        String itemFrom = item.getString("itemfrom");
                        // 办证和智能填单产生的明细不校验明细上的无发票标识
                        if (!StringUtils.equals(itemFrom, ItemFrom.OCR.getValue())
                                && !StringUtils.equals(itemFrom, ItemFrom.TripBusiness.getValue()) ) {
                            DynamicObject expenseItem = item.getDynamicObject("expenseitem");
                            if (expenseItem != null && !expenseItem.getBoolean("noinvoice")) {
                                isNoInvoice = false;
                                logger.info(String.format("单据：%s ，存在无票为否的费用项目：%s", dataEntity.getString("billno"), expenseItem));
                                break;
                            }
                        }
                    }
                }
            }

            // Example: an entity that has noinvoice and tripentry, and whose only lines come from
            // OCR, ends here as NO_INVOICE.
            if (isNoInvoice) {
                logger.info(String.format("单据：%s 是无票单据", dataEntity.getString("billno")));
                status = HeadInvoiceStatus.NO_INVOICE.getValue();
            }
        }

        dataEntity.set("is_all_einvoice", status);

        // A missing company leaves the image setting false without querying the system parameter.
        DynamicObject company = dataEntity.getDynamicObject("company");
        boolean isMapInvoiceCloudImage = false;
        if (company != null) {
            Long companyId = (Long) company.getPkValue();
            isMapInvoiceCloudImage = SystemParamterUtil.isMapInvoiceCloudImage(companyId);
        }

        logger.info("单据：" + dataEntity.getString("billno") + "，是否集成发票云影像：" + isMapInvoiceCloudImage
                + "，发票状态：" + status + "，单头无票：" + dataEntity.getBoolean("noinvoice"));
        // The scan decision is delegated to ErCommonUtils. The status passed in is the final one,
        // so both the e-invoice result and the no-invoice result feed it.
        if (ErCommonUtils.isNeedImageScan(isMapInvoiceCloudImage, company, dataEntity.getBoolean("noinvoice"), status)) {
            dataEntity.set("needimagescan", '1');
        } else {
            dataEntity.set("needimagescan", '2');
        }
    }
}
