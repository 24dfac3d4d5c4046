package kd.fi.er.opplugin.publicbiz.bill.importinit;

import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.fi.er.opplugin.daily.web.importplugin.importdatahandle.ErBillImportDataHandle;

/**
 * 对公单据 历史数据导入插件基类
 * <p>
 * Each public bill import names the handler that checks and completes its bills before the
 * standard save; the subclass's save runs the handler's steps on every bill.
 */
public abstract class ErPubBillInitImportPlugin extends BatchImportPlugin {

    /**
     * 获取单据导入数据处理器
     */
    protected abstract ErBillImportDataHandle getHandle();
}
