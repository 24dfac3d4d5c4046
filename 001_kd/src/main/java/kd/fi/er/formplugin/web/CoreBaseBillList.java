/*
 * Handles the list view of base bills such as expense reimbursements and applications. Before a
 * copy operation it records "copy" under the page cache key "operation", and after an approval
 * operation it refreshes the "billlistap" grid.
 */
package kd.fi.er.formplugin.web;

import java.util.EventObject;

import kd.bos.form.IPageCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;

/**
 * <p>
 * 费用报销单、申请单等基础单据List
 * </p>
 */
public class CoreBaseBillList extends AbstractListPlugin {


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    }

    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        FormOperate formOperate = (FormOperate) e.getSource();
        // 复制单据时，操作标记
        String objectId = formOperate.getOperateKey();
        // The operation key is compared case-insensitively, and the cached flag is not cleared in
        // this class.
        if ("copy".equalsIgnoreCase(objectId)) {
            IPageCache pageCache = this.getPageCache();
            pageCache.put("operation", "copy");
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        // 审批操作后刷新列表
        String objectId = e.getObjectId();
        // The refresh reloads the grid so rows show their state after approval.
        if ("approval".equalsIgnoreCase(objectId)) {
            BillList list = this.getControl("billlistap");
            list.refresh();
        }
    }

}
