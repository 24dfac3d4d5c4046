/*
 * Prepares imported contract bills. The header hook screens the status, sets it to F, checks the
 * project type, fills contract header fields and marks the bill as imported. The entry hook passes
 * rows to shared contract code. A null return accepts the row, and a string is its error message.
 */
package kd.fi.er.opplugin.publicbiz.bill.importhandle;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.fi.er.business.pub.ContractUtil;
import kd.fi.er.business.pub.PublicBillUtil;
import kd.fi.er.common.ErBillStatusEnum;

/**
 * 公共信息合同单导入处理
 *
 */
public class ContractBillImportHandle extends ErPubBillInitImportBaseHandle {

    /**
     * Only these statuses are accepted on import; any other given status is refused before
     * defaults are applied.
     */
    private static final List<Object> billstatuslist = Arrays.asList(new Object[]{"F", "G"});

    @Override
    protected String handleCustomHeadData(Map<String, Object> dataMap) {
        if (dataMap.get("billstatus") != null) {
            if (!billstatuslist.contains(dataMap.get("billstatus"))) {
                return ResManager.loadKDString("单据状态只能为执行中。", "ContractBillImportHandle_0", "fi-er-opplugin",
                        new Object[0]);
            } else if (ErBillStatusEnum.G.toString().equals(dataMap.get("billstatus"))
                    && dataMap.get("head_paydate") == null) {
                // A G row without a pay date throws a KDBizException instead of returning a
                // message as the other checks do.
                throw new KDBizException(
                        ResManager.loadKDString("合同单为已付款状态，付款日期不能为空。", "ContractBillImportHandle_1",
                                "fi-er-opplugin", new Object[0]));
            }
        }
        // This runs after the status check, so rows given G are still saved as F, and rows with no
        // status also get F.
        dataMap.put("billstatus", "F");
        String errMsg = PublicBillUtil.checkProjecttype(dataMap);
        if (errMsg != null) {
            return errMsg;
        }
        ContractUtil.handleHeadDataForContractBill(dataMap);
        dataMap.put("detailtype", "biztype_applybill");
        dataMap.put("changetype", "A");
        //导入单据标记
        dataMap.put("isimport", "1");
        return null;
    }

    @Override
    protected String handleCustomEntryData(Map<String, Object> dataMap) {
        return ContractUtil.handleExpEntryDataForContractBill(dataMap);
    }
}
