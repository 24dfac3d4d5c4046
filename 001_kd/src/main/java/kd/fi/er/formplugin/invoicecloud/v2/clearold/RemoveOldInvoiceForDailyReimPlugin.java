/*
 * Daily-reimbursement hook for the old-invoice clean-up: deletes every expenseentryentity row
 * whose invoiceno_entry is not blank.
 */
package kd.fi.er.formplugin.invoicecloud.v2.clearold;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang3.StringUtils;

/***
 * @Descrption 删除单据上，老版本遗留的发票, 包括发票分录、发票合并、以及伴随着发票删除的费用明细费用分录
 *
 **/
public class RemoveOldInvoiceForDailyReimPlugin extends AbstractRemoveOldInvoicePlugin {


    private static final Log log = LogFactory.getLog(RemoveOldInvoiceForDailyReimPlugin.class);

    @Override
    public void deleteItemEntryWithInvoice() {
        IDataModel model = this.getModel();
        int itemEntryCount = model.getEntryRowCount("expenseentryentity");
        // Indexes are gathered first and deleted in one call, so removing a row never shifts the
        // indexes still to be checked; rows 1 and 3 of 0..3 holding invoice numbers give [1, 3].
        List<Integer> needDelEntryIndexs = Lists.newArrayList();
        for (int i = 0; i < itemEntryCount; i++) {
            String invoiceNo = (String)model.getValue("invoiceno_entry", i);
            if (!StringUtils.isBlank(invoiceNo)) {
                needDelEntryIndexs.add(i);
            }
        }

        // Nothing is deleted when no row has an invoice number.
        if (!needDelEntryIndexs.isEmpty()) {
            log.info("需要删除的费用明细分录行号为:" + needDelEntryIndexs);
            model.deleteEntryRows("expenseentryentity", needDelEntryIndexs.stream().mapToInt((i) -> {
                return i;
            }).toArray());
        }

    }
}
