/*
 * Re-runs the budget query when a configured extra budget field changes. If the page's query flag
 * is set and the changed property passes the check against the configured names, it reads the
 * current row's expense item, or the trip expense item on trip bills. It clears that item and sets
 * it back by primary key, so the item's own change handling runs the query. It then refreshes that
 * field in the view.
 */
package kd.fi.er.ext.formplugin.budget;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.formplugin.budget.BudgetCommonUtil;

public class BillShowBudgetExt extends AbstractBillPlugIn {
	private static Log logger = LogFactory.getLog(BillShowBudgetExt.class);

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);

		if (!BudgetCommonUtil.getIsQueryBudgetFlag(getPageCache())) {
			logger.info("当前页面不需要查询预算");
			return;
		}

		// 1、只有扩展预算字段上的值改变才会触发预算查询
		String propName = e.getProperty().getName();

		String extBudgetProp = ErStdConfig.getBudgetPropExt();
		// contains is a substring test on the configured string, so any property name that appears
		// inside it passes; any other name returns here.
		if (extBudgetProp.contains(propName)) {
			// If the configured text itself mentions expenseitem or tripexpenseitem, nothing more
			// is done for a matching property.
			if (extBudgetProp.contains("expenseitem"))
				return;
			if (extBudgetProp.contains("tripexpenseitem"))
				return;
		}else return;

		IDataModel dataModel = this.getModel();
		String entityId = dataModel.getDataEntityType().getName();
		MainEntityType entity = EntityMetadataCache.getDataEntityType(entityId);
		// The property must exist in the bill's main entity metadata.
		IDataEntityProperty property = entity.findProperty(propName);
		if (null == property)
			return;

		ChangeData[] valueSet = e.getChangeSet();
		// A header field change has a negative row index, which becomes 0.
		int rowIndex = valueSet[0].getRowIndex();
		if(rowIndex < 0)
			rowIndex = 0;
		String expenseItemSign = getExpenseItemSign(entityId);

		DynamicObject expenseItem = (DynamicObject) dataModel.getValue(expenseItemSign, rowIndex);
		// An empty item leaves nothing to re-set, so no query is started.
		if (null == expenseItem) {
			return;
		}

		// 2、 重新设置费用项目（或地点费用项目），统一触发其propertyChanged事件
		dataModel.setValue(expenseItemSign, null, rowIndex);
		dataModel.setValue(expenseItemSign, expenseItem.getPkValue(), rowIndex);

		this.getView().updateView(expenseItemSign, rowIndex);
	}
	
	protected String getExpenseItemSign(String entityId)
    {
        String expenseItemSign = "expenseitem";
        // Example: er_tripreimbursebill uses tripexpenseitem; any other entity, such as a daily
        // expense bill, uses expenseitem.
        if("er_tripreqbill".equalsIgnoreCase(entityId) 
        		|| "er_tripreimbursebill".equalsIgnoreCase(entityId) 
        		|| "er_tripentryedit".equalsIgnoreCase(entityId)){
            expenseItemSign = "tripexpenseitem";
        }
        
        return expenseItemSign;
    }

}
