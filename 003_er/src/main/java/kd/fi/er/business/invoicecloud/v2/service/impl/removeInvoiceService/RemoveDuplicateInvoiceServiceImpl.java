/*
 * Removes from the context's invoice list every invoice whose serial number is already in the
 * given set of the bill's serial numbers. When any removed invoice has an electronic invoice type,
 * its validation message is copied onto the matching invoiceentry rows of the bill's data model.
 * The same is done on a second data model when one is given. Rows are matched by serial number and
 * written by row index through setValue.
 */
package kd.fi.er.business.invoicecloud.v2.service.impl.removeInvoiceService;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.util.InvoiceTypeComboBoxUtil;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.common.model.invoice.InvoiceVO;

/**
 * 去除已存在发票-重复发票service类
 */
public class RemoveDuplicateInvoiceServiceImpl extends RemoveInvoiceService {
    private static final Log logger = LogFactory.getLog(RemoveDuplicateInvoiceServiceImpl.class);

    private static final String INVOICE_ENTRY = "invoiceentry";
    private static String ER_INVOICE_TYPE = "er_invoicetype";

    // 单据的数据模型
    private IDataModel dataModel;
    /**
     * This is an optional second model that receives the same messages. The three-argument
     * constructor leaves it null, and updateValidateMessage then skips it.
     */
    private IDataModel pDataModel;

    public RemoveDuplicateInvoiceServiceImpl(InvoiceContext invoiceContext, Set<String> serialNos, IDataModel dataModel) {
        this(invoiceContext, serialNos, dataModel,null);
    }

    public RemoveDuplicateInvoiceServiceImpl(InvoiceContext invoiceContext, Set<String> serialNos, IDataModel dataModel, IDataModel pDataModel){
        super(invoiceContext, serialNos);
        this.dataModel = dataModel;
        this.pDataModel = pDataModel;
        this.serialNos = serialNos;
    }

    @Override
    public void process() {
        List<InvoiceVO> invoiceVOs = invoiceContext.getInvoiceVOs();

        // 从发票列表中删除单据上已经存在的发票
        Set<InvoiceVO> duplicates = new HashSet<>();
        // Entries are removed through the iterator, which avoids the
        // ConcurrentModificationException that removing inside a for-each loop would raise.
        Iterator<InvoiceVO> iterator = invoiceVOs.iterator();
        while (iterator.hasNext()) {
            InvoiceVO vo = iterator.next();
            if (serialNos.contains(vo.getSerialNo())) {
                // 去除已存在的
                duplicates.add(vo);
                iterator.remove();
            }
        }

        logger.info(String.format("单据上已有发票序列号：%1$s , 重复的发票：%2$s", serialNos, duplicates));

        if(duplicates.size() > 0){
            // 如果包含电子发票类型的话，更新校验信息的提示
            Set<String> eTypes = InvoiceTypeComboBoxUtil.loadEInvoiceTypes();
            Set<InvoiceVO> eInvoiceVos = duplicates.stream()
                    .filter(e -> eTypes.contains(e.getInvoiceType()))
                    .collect(Collectors.toSet());
            logger.info(String.format("电子发票类型：%1$s, 重复的电子发票：%2$s", eTypes, eInvoiceVos));
            if (eInvoiceVos.size() > 0) {
                // The map is keyed by serial number, and when two duplicates share one, the later
                // message wins.
                Map<String, String> validateMap = eInvoiceVos.stream().collect(Collectors.toMap(InvoiceVO::getSerialNo, InvoiceVO::getValidateMessage, (a1, a2) -> a2));
                updateValidateMessage(validateMap, dataModel);
                updateValidateMessage(validateMap, pDataModel);
            }

        }
    }

    private void updateValidateMessage(Map<String, String> validateMap, IDataModel dataModel) {
        if (dataModel == null) {
            return;
        }

        // 单据头对应的数据包
        DynamicObject dataEntity = dataModel.getDataEntity(true);

        // A bill whose type has no invoiceentry property is skipped before any entry is read.
        if (dataEntity.getDynamicObjectType().getProperty(INVOICE_ENTRY) == null) {
            // 单据没有发票分录
            return;
        }

        DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection(INVOICE_ENTRY);

        Set<String> eInvoiceSerialNos = validateMap.keySet();

        int size = collection.size();
        // The loop index doubles as the row index given to setValue, and each message passes
        // through InvoiceUtils.getLimitedValidateMessage before it is written.
        for (int i = 0; i < size; i++) {
            DynamicObject entry = collection.get(i);
            String serialNo = entry.getString("serialno");
            if (eInvoiceSerialNos.contains(serialNo)) {
                dataModel.setValue("validatemessage", InvoiceUtils.getLimitedValidateMessage(validateMap.get(serialNo)), i);
            }
        }
    }

}
