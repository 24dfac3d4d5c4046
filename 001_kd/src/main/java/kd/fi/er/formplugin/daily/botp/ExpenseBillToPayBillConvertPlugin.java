/*
 * Pushes expense bills into pay bills. afterBuildQueryParemeter adds the source expense item to
 * the query so afterFieldMapping can read it. For each target bill, afterFieldMapping fills the
 * payer bank from the bank of the mapped payer account. It then sets the header fund flow item
 * found through er_rel_expense_fundflow for the first source row's expense item.
 */
package kd.fi.er.formplugin.daily.botp;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterFieldMappingEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.dao.factory.ErDaoFactory;

public class ExpenseBillToPayBillConvertPlugin extends AbstractConvertPlugIn {

    private static Log logger = LogFactory.getLog(ExpenseBillToPayBillConvertPlugin.class);
    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
        super.afterBuildQueryParemeter(e);
        // 费用项目
        e.addSrcField("expenseitem");
        
    }

    @Override
    public void afterFieldMapping(AfterFieldMappingEventArgs e) {
        // 1、设置付款银行
        // 2、通过费用项目获取收支项目
        String targetEntityNumber = getTgtMainType().getName();
        ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(targetEntityNumber);
        for (ExtendedDataEntity billDataEntity : billDataEntitys){
            DynamicObject targetBill = billDataEntity.getDataEntity();
            // This runs after field mapping, because payerbank_id is derived from the
            // payeracctbank value that the mapping has already set.
            setTargetBillPayerBank(targetBill);
            //2、通过费用项目获取收支项目
            @SuppressWarnings("unchecked")
            List<DynamicObject> srcRows = (List<DynamicObject>)billDataEntity.getValue("ConvertSource");
            DynamicObject srcRow =  srcRows.get(0);
            Object expenseitemid = e.getFldProperties().get("expenseitem").getValue(srcRow);
            // The result goes to the header field fundflowitem_id, not to entry rows. With no
            // relation, the field keeps its mapped value.
            DynamicObject relation = ErDaoFactory.getInstance("er_rel_expense_fundflow").queryOne( new QFilter("expenseitem", "=",expenseitemid) );
            if (relation != null){
                DynamicObject fundflowitem = relation.getDynamicObject("fundflowitem");
                fundflowitem.getPkValue();
                billDataEntity.setValue("fundflowitem_id",fundflowitem.getPkValue());
            }

        }


    }

    /**
     * With no payer account, nothing changes. If the account has no bank, the account is logged as
     * JSON and payerbank_id is left as mapped.
     */
    private void setTargetBillPayerBank(DynamicObject targetBill) {
        DynamicObject payerAcctBank = targetBill.getDynamicObject("payeracctbank");
        if(payerAcctBank != null){
            DynamicObject payerBank = payerAcctBank.getDynamicObject("bank");
            if(payerBank != null){
                targetBill.set("payerbank_id",payerBank.getPkValue());
            }else {
                logger.info("该组织银行账户对应金融机构为空：payeracctbank -->" + SerializationUtils.toJsonString(payerAcctBank) + "-->" + SerializationUtils.toJsonString(payerBank));
            }
        }

    }
}
