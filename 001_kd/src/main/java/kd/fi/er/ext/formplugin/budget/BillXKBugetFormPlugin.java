/*
 * Runs a silent save before two toolbar actions on a bill. For bar_submit and bar_xkbugetquery it
 * invokes the save operation with its result message hidden. The query action then opens the
 * er_xkbugetview list in a new main tab.
 */
package kd.fi.er.ext.formplugin.budget;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.list.ListShowParameter;

public class BillXKBugetFormPlugin extends AbstractBillPlugIn {
	
	@Override
	public void registerListener(EventObject e) 
	{
		super.registerListener(e);

        // Listens on the main toolbar and the reimburse and submit buttons; beforeItemClick acts
        // only on bar_submit and bar_xkbugetquery.
        this.addItemClickListeners("tbmain", "bar_reim", "bar_submit");
	}
	
	@Override
	public void beforeItemClick(BeforeItemClickEvent evt) 
	{
		super.beforeItemClick(evt);
		String itemKey = evt.getItemKey();
		switch (itemKey) {
		case "bar_submit":
			// The save result is not checked and the click is not cancelled, so the submit goes on
			// after the save.
			OperationResult result =  this.getView().invokeOperation("save");
			result.setShowMessage(false);
			
			break;
		case "bar_xkbugetquery":
			OperationResult result2 =  this.getView().invokeOperation("save");
			result2.setShowMessage(false);
			
			// The list opens whatever the save result is.
			showBugetView();
			
			
			break;

		default:
			break;
		}
	}
	
	private void showBugetView() 
	{
		ListShowParameter formShowParameter = new ListShowParameter();
		formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		formShowParameter.setFormId("bos_list");
		formShowParameter.setBillFormId("er_xkbugetview");
		// The caption reuses the BillShowBudgetEAS_0 resource key.
		formShowParameter.setCaption(ResManager.loadKDString("预算余额查询","BillShowBudgetEAS_0", "fi-er-ext", new Object[0]));
		formShowParameter.setParentPageId(this.getView().getPageId());
		this.getView().showForm(formShowParameter);
	}

}
