/*
 * Adjusts the shared-service versions of reimbursement bills when shown and while edited. After
 * binding it shows a toolbar chosen by entity id. After loading, and on every receiveamount
 * change, it sets whether orireceiveamount can be edited from the account entry row count and bill
 * status. Raising accloanamount above the row's loan balance on the daily SSC bill is undone, and
 * toggling offset sets or zeroes the row's deductible tax.
 */
package kd.fi.er.formplugin.daily.web.reimburse;

import java.math.BigDecimal;
import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;

public class ErReimburseBaseBillForSSC extends AbstractBillPlugIn {

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        if ("er_dailyreimbursebil_ssc".equals(this.getView().getEntityId()) ||
                "er_publicreimburse_ssc".equals(this.getView().getEntityId())) {
            // Daily and public SSC bills share advcontoolbarap, the trip SSC bill uses
            // advcontoolbarap1, and other entities leave both unchanged.
            this.getView().setVisible(true, new String[]{"advcontoolbarap"});
        } else {
            if ("er_tripreimbursebill_ssc".equals(this.getView().getEntityId())) {
                this.getView().setVisible(true, new String[]{"advcontoolbarap1"});
            }
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        pageRules();
    }

    // 页面加载时处理规则
    private void pageRules() {
        IDataModel model = this.getModel();
        int rowCount = model.getEntryRowCount("accountentry");
        // setEnable表示控件生效、失效，setVisable表示控件显示与隐藏。如果同时需要对控件的值做处理，需要分别处理
        if (rowCount > 1) {
            // With more than one row the field is enabled only in status C; in other statuses its
            // state is left as it was.
            if ("C".equals(model.getValue("billstatus"))) {
                this.getView().setEnable(true, new String[]{"orireceiveamount"});
            }
        } else {
            // With one row or none, only row 0 is disabled.
            this.getView().setEnable(false, 0, new String[]{"orireceiveamount"});
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        ChangeData[] result = e.getChangeSet();
        // Only the first change in the set is read.
        Object propValue = result[0].getNewValue();
        IDataModel model = this.getModel();
        if ("receiveamount".equals(name)) {
            this.pageRules();
        } else if ("accloanamount".equals(name) && "er_dailyreimbursebil_ssc".equals(this.getView().getEntityId())) {
            int index = result[0].getRowIndex();
            // 冲销金额
            BigDecimal oldAmount = (BigDecimal) result[0].getOldValue();
            BigDecimal newAmount = (BigDecimal) result[0].getNewValue();

            // 修改新的冲销金额的时候，冲销金额不能大于借款余额，超出则恢复原值
            BigDecimal loanAmount = (BigDecimal) model.getValue("loanamount", index);
            if (newAmount.compareTo(loanAmount) > 0) {
                // The old value is written back with an error notice. Example: balance 100, old
                // 80, new 120 gives 80 again.
                model.setValue("accloanamount", oldAmount, index);
                getView().showErrorNotification(ResManager.loadKDString("冲销金额不能大于借款余额", "ErReimburseBaseBillForSSC_0", "fi-er-formplugin"));
            }
        } else if ("offset".equals(name)) {
            boolean offset = (boolean) propValue;
            int entryIndex = result[0].getRowIndex();
            if (!offset) {
                // Unchecking offset clears the deductible tax. Checking it copies that row's full
                // taxamount.
                model.setValue("deductibletax", BigDecimal.ZERO, entryIndex);
            } else {
                // 抵扣合规相关
                BigDecimal taxamount = (BigDecimal) model.getValue("taxamount", entryIndex);
                model.setValue("deductibletax", taxamount, entryIndex);

            }
        }

    }
}
