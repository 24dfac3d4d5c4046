/*
 * Drives the mobile project-approval bill: it registers a click listener for btn_expense_add, runs
 * the shared view initialisation and form-status setup after load, and before save or submit rolls
 * the entry amounts up into the header. After binding it stores its own page id in the parent
 * page's cache under billPageId.
 */
package kd.fi.er.formplugin.daily.mobile;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.formplugin.daily.mobile.util.CommonViewControlUtil;

/**
 * @description 费用立项单移动端插件
 */
public class ErApplyProjectMobPlugin extends AbstractMobBillPlugIn implements ClickListener {

    private static final String ER_APPLY_PROJECT_ENTRY = "er_apply_project_entry";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners("btn_expense_add");
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        CommonViewControlUtil.initViewUserInfo(this.getModel(), this.getView());
        CoreBaseBillServiceHelper.setFromStatus(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        IFormView view = this.getView();
        IDataModel model = this.getModel();
        if (view.getParentView() != null) {
            String billPageId = view.getPageId();
            IPageCache parentPageCache = view.getParentView().getService(IPageCache.class);
            parentPageCache.put("billPageId", billPageId);
        }
        // Applies the shared page rules after binding, once the model holds the loaded values.
        CommonViewControlUtil.expensePageRules(model, view);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        // Save and submit share the same refresh; all other operations pass through unchanged.
        switch (operateKey) {
            case "save":
                refreshBillAmount();
                break;
            case "submit":
                refreshBillAmount();
                break;
            default:
        }
    }

    /**
     * 更新核定金额/申请金额/余额/可用额度
     */
    private void refreshBillAmount() {
        IDataModel dataModel = this.getModel();
        // 保存/提交前刷新 申请金额 核定金额
        BigDecimal applyAmount = AmountUtils.getEntryAmount(dataModel, "expenseentryentity", "currexpenseamount");
        dataModel.setValue("applyamount", applyAmount);
        BigDecimal expeAmount = AmountUtils.getEntryAmount(dataModel, "expenseentryentity", "expeapprovecurramount");
        dataModel.setValue("approveamount", expeAmount);
        dataModel.setValue("balanceamount", expeAmount);
        dataModel.setValue("billcanloanamount", expeAmount);
    }
}
