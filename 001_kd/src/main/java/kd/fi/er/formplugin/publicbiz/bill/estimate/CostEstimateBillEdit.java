/*
 * Sets up a cost estimate bill form and keeps its expense entry rows in step with the header. On a
 * new bill opened under the form id er_costestimateassetbill, it presets the detail type. After
 * binding, it rewrites entry values so that the amount-change logic runs again. For
 * contract-related bills, that rewrite also copies the header cost company and department into
 * each row and refreshes its exchange rate. Changing the related business type deletes every
 * expense entry row.
 */
package kd.fi.er.formplugin.publicbiz.bill.estimate;

import java.math.BigDecimal;
import java.util.EventObject;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.fi.er.business.utils.AmountChangeUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 预提申请单插件
 */
public class CostEstimateBillEdit extends AbstractBillPlugIn {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Only the form opened with id er_costestimateassetbill gets biztype_applyassetbill as its
        // default detail type; other forms keep the model's default.
        if ("er_costestimateassetbill".equals(this.getView().getFormShowParameter().getFormId())) {
            this.getModel().setValue("detailtype", "biztype_applyassetbill");
        }
    }
    
    /**
     * True when the string form of relatedbiz ends with biztype_contract, ignoring case, so
     * "BIZTYPE_CONTRACT" also counts.
     */
    private boolean isContract() {
    	return StringUtils.endsWithIgnoreCase(this.getModel().getValue("relatedbiz").toString(), "biztype_contract");
    }

    @Override
    public void afterBindData(EventObject e) {
        IDataModel model = this.getModel();
        String detailType = (String) model.getValue("detailtype");
        boolean isPush = model.getDataEntity().getDataEntityState().isPushChanged();
        boolean contract = isContract();
        // Because && binds tighter than ||, the rows are reprocessed either for pushed data whose
        // detail type is biztype_applybill, or for any contract bill whether pushed or not.
        if (isPush && detailType.equalsIgnoreCase("biztype_applybill") || contract ) {
            DynamicObjectCollection entryExps = model.getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
            if (!entryExps.isEmpty()) {
                Object costCompany = model.getValue("costcompany");
                Object costDept = model.getValue("costdept");
                int size = entryExps.size();
                for (int i = 0; i < size; i++) {
                    DynamicObject entryExp = entryExps.get(i);
                    // Only contract bills take the header cost company and department into each
                    // row and get a fresh quote type and exchange rate for the row's currency.
                    if (contract) {
                    	model.setValue("entrycostcompany", costCompany, i);
                        model.setValue("entrycostdept", costDept, i);
                        
                    	DynamicObject entrycurrency = entryExp.getDynamicObject("entrycurrency");
                    	// The helper's result is read by the keys quoteType and exchangeRate, and
                    	// both values are written back into row i.
                    	Map<String, Object> quoteTypeAndExchangeRate = AmountChangeUtil.refreshEnrtyExchangeRate(model, this.getView(), entrycurrency);
                    	model.setValue("entrycurrency", entrycurrency, i); 
                    	model.setValue("expquotetype", quoteTypeAndExchangeRate.get("quoteType"), i);
                    	model.setValue("exchangerate", quoteTypeAndExchangeRate.get("exchangeRate"), i);
                    }
                    
                    // The amount is read from the entry object before the model cell is zeroed, so
                    // the original value survives to be set again on the next line.
                    BigDecimal expenseamount = entryExp.getBigDecimal("expenseamount");
                    // 先置零再赋值，以触发金额变更
                    model.setValue("expenseamount", BigDecimal.ZERO, i);
                    model.setValue("expenseamount", expenseamount, i);
                }
            }
        }
    }

  	@Override
    public void propertyChanged(PropertyChangedArgs e) {
    	 super.propertyChanged(e);
    	 String propName = e.getProperty().getName();
         ChangeData[] dataSet = e.getChangeSet();
         final Object newData = dataSet[0].getNewValue();
    	 switch (propName){
	         case "relatedbiz":
	        	 // Any related business other than biztype_other turns iscurrency on; the expense
	        	 // entry rows are deleted whatever the new value is.
	        	 if(!"biztype_other".equals(newData)){
	        		 getModel().setValue("iscurrency", true);
	        	 }	        	
	        	 getModel().deleteEntryData("expenseentryentity");
	        	 break;
         }    	
    }
}
