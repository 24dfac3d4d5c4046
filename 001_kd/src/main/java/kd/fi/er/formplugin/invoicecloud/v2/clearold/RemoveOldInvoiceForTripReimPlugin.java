/*
 * Trip-reimbursement hook for the old-invoice clean-up: walks each tripentry row, makes it
 * current, and deletes its entryentity items whose invoiceno_entry is not blank. After the loop it
 * puts the current row back on the first trip.
 */
package kd.fi.er.formplugin.invoicecloud.v2.clearold;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang3.StringUtils;

/***
 * @Descrption 删除单据上，老版本遗留的发票, 包括发票分录、发票合并、以及伴随着发票删除的费用明细费用分录
 *
 **/
public class RemoveOldInvoiceForTripReimPlugin extends AbstractRemoveOldInvoicePlugin {

    private static String TRIP_ENTRY = "tripentry";
    private static String TRIP_ITEM_ENTRY = "entryentity";

    private static final Log log = LogFactory.getLog(RemoveOldInvoiceForTripReimPlugin.class);

    @Override
    public void deleteItemEntryWithInvoice() {
        IDataModel model = this.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObjectCollection tripEntryDOs = dataEntity.getDynamicObjectCollection(TRIP_ENTRY);
        int tripEntryCount = model.getEntryRowCount(TRIP_ENTRY);
        for (int tripIndex = 0; tripIndex < tripEntryCount; tripIndex++) {
            // The item delete call takes no trip index, so the current trip row set here decides
            // whose items it removes.
            model.setEntryCurrentRowIndex(TRIP_ENTRY, tripIndex);
            DynamicObject tripEntryDO = tripEntryDOs.get(tripIndex);
            DynamicObjectCollection tripItemEntryDOs = tripEntryDO.getDynamicObjectCollection(TRIP_ITEM_ENTRY);
            // Indexes are gathered before deleting so the scan over the item collection is not
            // disturbed by removals.
            List<Integer> needDelItemIndexs = Lists.newArrayList();
            for (int tripItemIdex = 0; tripItemIdex < tripItemEntryDOs.size(); tripItemIdex++) {
                DynamicObject tirpItemEntryDO = tripItemEntryDOs.get(tripItemIdex);
                String invoiceNo = tirpItemEntryDO.getString("invoiceno_entry");
                if (StringUtils.isNotBlank(invoiceNo)) {
                    needDelItemIndexs.add(tripItemIdex);
                }
            }
            if (!needDelItemIndexs.isEmpty()) {
                log.info("待删除的差旅项目分录序号是:" + needDelItemIndexs);
                model.deleteEntryRows(TRIP_ITEM_ENTRY, needDelItemIndexs.stream().mapToInt((i) -> i).toArray());
            }
        }

        // Leaves the first trip selected after the loop ended on the last; skipped with no trips,
        // where row 0 does not exist.
        if (tripEntryCount > 0) {
            model.setEntryCurrentRowIndex(TRIP_ENTRY, 0);
        }

    }
}
