package kd.fi.er.opplugin.daily.web.importplugin.importdatahandle;

import java.util.Iterator;

import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.ImportBillData;

/**
 * 单据导入数据处理器
 * <p>
 * An import plug-in hands each bill read from the file to the steps below in turn. A step that
 * rejects the bill logs why, takes it out of the batch through the iterator and returns false, so
 * the later steps are skipped and the bill is not saved.
 */
public interface ErBillImportDataHandle {

    /**
     * 处理表头数据
     *
     * @return false when the bill was rejected and removed from the batch
     */
    boolean handleHeadData(ImportBillData data, Iterator<ImportBillData> iterator, ImportLogger logger);

    /**
     * 处理费用分录
     *
     * @return false when the bill was rejected and removed from the batch
     */
    boolean handleExpenseEntry(ImportBillData data, Iterator<ImportBillData> iterator, ImportLogger logger);

    /**
     * 处理收款信息
     *
     * @return false when the bill was rejected and removed from the batch
     */
    boolean handleAccountEntry(ImportBillData data, Iterator<ImportBillData> iterator, ImportLogger logger);

    /**
     * 导入失败处理: logs the message at the bill's start row, counts the bill as failed and removes
     * it from the batch, so it is not saved.
     */
    default void fail(int startIndex, Iterator<ImportBillData> iterator, ImportLogger logger, String errorMsg) {
        // The message is logged before the removal; it is written at the bill's first row in the
        // file.
        logger.log(startIndex, errorMsg);
        logger.fail();
        // The iterator must stand on this bill. Under the Iterator contract, remove takes out the
        // element last returned by next, and a second remove for the same bill fails.
        iterator.remove();
    }
}
