/*
 * Runs a fixed three-step pipeline for opening a quick-reimbursement bill: create asks subclasses
 * for a custom-parameter step, a general-parameter step and a show-bill step, keeps them in that
 * order and executes each at once. Every step gets the same context object and the config held
 * when create is called, so setConfig and setPlugin have to come before create.
 */
package kd.fi.er.business.invoicecloud.invoicepackage.quickreimservice;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickConfigBo;
import kd.fi.er.business.invoicecloud.invoicepackage.model.QuickReimContext;
import kd.fi.er.business.invoicecloud.invoicepackage.process.AbstractProcessService;
import kd.fi.er.business.invoicecloud.invoicepackage.process.customparamservice.AbstractBuildCustomParamService;
import kd.fi.er.business.invoicecloud.invoicepackage.process.paramservice.AbstractBuildGeneralParamService;
import kd.fi.er.business.invoicecloud.invoicepackage.process.showservice.AbstractShowBillService;

/**
 * @Title: AbstractQuickReimburseService
 * @desricption: 单据打开服务抽象实现
 */
public abstract class AbstractQuickReimburseService {
    protected QuickConfigBo config;
    /**
     * One instance is handed to every step, so whatever one step stores in it is seen by the steps
     * run after it.
     */
    protected QuickReimContext context = new QuickReimContext();
    protected List<AbstractProcessService> processes;

    /**
     * @descrpiton: 创建对象
     */
    public void create() {
        processes = new ArrayList<>();
        // Order matters: the show step reads the build parameters from the context, so it is added
        // last.
        processes.add(getCustomParamService());
        processes.add(getGeneralParamService());
        processes.add(getShowBillService());
        // 直接启动流程
        process();
    }

    /**
     * @descrpiton: 设置参数
     */
    public void setConfig(QuickConfigBo config) {
        this.config = config;
    }


    /**
     * @descrpiton: 处理流程
     */
    public void process() {
        processes.forEach(process -> {
            process.execute();
        });
    }

    /**
     * @descrpiton: 获取通用参数服务
     */
    protected abstract AbstractBuildGeneralParamService getGeneralParamService();

    /**
     * @descrpiton: 获取自定义参数服务
     */
    protected abstract AbstractBuildCustomParamService getCustomParamService();

    /**
     * @descrpiton: 获取展示单据服务
     */
    protected abstract AbstractShowBillService getShowBillService();

    /**
     * @descrpiton: 设置插件
     */
    public void setPlugin(AbstractBillPlugIn plugin) {
        this.context.setPlugin(plugin);
    }

}
