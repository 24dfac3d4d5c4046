/*
 * Parses the JSON returned by the PC invoice selection page into a PCReturnVO with fastjson, then
 * collects the serial number of every selected invoice. Every parse problem and every empty
 * selection is reported as an InvoiceCloudException with a localized message, so callers handle
 * one exception type.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.v2.service.IWebJsonParseService;
import kd.fi.er.common.exception.invoice.InvoiceCloudException;
import kd.fi.er.common.model.invoice.pc.DataVO;
import kd.fi.er.common.model.invoice.pc.InvoiceDataVO;
import kd.fi.er.common.model.invoice.pc.PCReturnVO;

import org.apache.commons.lang3.StringUtils;

public class InvoiceCloudDeserializeServicePC implements IWebJsonParseService {

    private static final Log log = LogFactory.getLog(InvoiceCloudDeserializeServicePC.class);

    /**
     * Deserializes rawStr, or throws InvoiceCloudException with the same localized message whether
     * parsing fails or yields null. The raw input is logged in both cases, with blank input logged
     * as an empty string.
     */
    private PCReturnVO getPCReturnVOFromStr(String rawStr) throws InvoiceCloudException {
        final String errorMsg = ResManager.loadKDString("选择的发票返回数据反序列化异常,请联系管理员",
                "InvoiceCloudDeserializeServicePC_0",
                "fi-er-business", new Object[0]);
        try {
            PCReturnVO pcReturnVO = JSON.parseObject(rawStr, PCReturnVO.class);
            if (pcReturnVO == null) {
                log.info("反序列化前的数据:" + StringUtils.defaultIfBlank(rawStr, ""));
                throw new InvoiceCloudException(errorMsg);
            }
            return pcReturnVO;
        } catch (Exception e) {
            log.info("反序列化前的数据:" + StringUtils.defaultIfBlank(rawStr, ""), e);
            throw new InvoiceCloudException(errorMsg);
        }

    }


    @Override
    public Set<String> getSerialNosFromWeb(String rawStr) throws InvoiceCloudException {
        PCReturnVO pcReturnVO = getPCReturnVOFromStr(rawStr);
        DataVO dataVO = pcReturnVO.getData();
        // A missing data node, a missing invoice list and an empty list are all treated as "no
        // invoice selected".
        if (dataVO == null || dataVO.getInvoiceData() == null || dataVO.getInvoiceData().size() < 1) {
            throw new InvoiceCloudException(ResManager.loadKDString("未选中任何发票",
                    "InvoiceCloudDeserializeServicePC_1",
                    "fi-er-business", new Object[0]));
        }

        List<InvoiceDataVO> invoiceDatas = pcReturnVO.getData().getInvoiceData();
        // Collecting into a Set collapses repeated serial numbers, so two entries with serial "A1"
        // yield one element.
        Set<String> serialNos = invoiceDatas.stream().map(invoice -> invoice.getSerialNo()).collect(Collectors.toSet());
        return serialNos;
    }


}
