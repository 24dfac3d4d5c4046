/*
 * Prepares each imported contract bill row before the standard save. The header is handled first,
 * and only when that succeeds are the expense entries and then the counterparty entries handled.
 * Rows that fail the counterparty check are removed through the list's iterator, so the parent
 * save receives only the remaining rows.
 */
package kd.fi.er.opplugin.publicbiz.bill.importinit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.fi.er.business.pub.ContractUtil;
import kd.fi.er.opplugin.daily.web.importplugin.importdatahandle.ErBillImportDataHandle;
import kd.fi.er.opplugin.publicbiz.bill.importhandle.ContractBillImportHandle;

import org.apache.commons.lang3.StringUtils;

/**
 * 合同单 公共信息导入插件
 * 
 */
public class ContractBillInitImportPlugin extends ErPubBillInitImportPlugin {

    @Override
    protected ApiResult save(List<ImportBillData> rowdatas, ImportLogger logger) {
        ListIterator<ImportBillData> iterator = ((ArrayList) rowdatas).listIterator();

        ErBillImportDataHandle importHandle = getHandle();
        while (iterator.hasNext()) {
            ImportBillData next = iterator.next();

            // 处理表头信息
            if (importHandle.handleHeadData(next, iterator, logger)) {
                // 处理费用分录
                importHandle.handleExpenseEntry(next, iterator, logger);
                // 处理往来方分录
                this.handlePartyEntry(next, iterator, logger);
            }
        }
        return super.save(rowdatas, logger);
    }

    @Override
    protected ErBillImportDataHandle getHandle() {
        return new ContractBillImportHandle();
    }


    /**
     * 处理合同单往来方分录校验
     */
    public boolean handlePartyEntry(ImportBillData data, Iterator<ImportBillData> iterator, ImportLogger logger) {
        Map<String, Object> dataMap = data.getData();
        // 处理往来方分录数据
        String errMsg = handlePartyEntryData(dataMap);

        // A null or blank message counts as success. Otherwise the row is logged at its start
        // index, marked failed and removed, which requires that the iterator last returned this
        // row.
        if (StringUtils.isNotBlank(errMsg)) {
            logger.log(data.getStartIndex(), errMsg);
            logger.fail();
            iterator.remove();
            return false;
        }
        return true;
    }

    protected String handlePartyEntryData(Map<String, Object> dataMap) {
        return ContractUtil.handlepartyEntryDataForContractBill(dataMap);

    }
}
