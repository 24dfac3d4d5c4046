/*
 * Carries the state shared by the process services during one quick reimbursement: the
 * bill-opening parameter they fill in and the bill plugin whose view they read.
 */
package kd.fi.er.business.invoicecloud.invoicepackage.model;

import kd.bos.bill.AbstractBillPlugIn;

public class QuickReimContext {

    /**
     * 打开单据参数
     */
    private BuildBillParam buildParam;

    /**
     * 核心插件参数
     */
    private AbstractBillPlugIn plugin;


    /**
     * Starts with a fresh parameter so services can write into it without a null check. The plugin
     * stays null until setPlugin is called.
     */
    public QuickReimContext() {
        buildParam = new BuildBillParam();
    }


    public BuildBillParam getBuildParam() {
        return buildParam;
    }

    public void setBuildParam(BuildBillParam buildParam) {
        this.buildParam = buildParam;
    }

    public AbstractBillPlugIn getPlugin() {
        return plugin;
    }

    public void setPlugin(AbstractBillPlugIn plugin) {
        this.plugin = plugin;
    }
}
