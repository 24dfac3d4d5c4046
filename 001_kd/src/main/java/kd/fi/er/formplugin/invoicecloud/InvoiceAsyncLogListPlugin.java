/*
 * List plugin for invoice async log records. A toolbar click is routed by key: "handupdate" sends
 * the primary keys of the selected rows to AsyncLogUtil.updateAsyncLog and reports success and
 * failure counts, while "operconfig" opens the er_operation list in a new main tab. Clicking a
 * bill number hyperlink looks up that log row's bill form and bill id, checks that the bill still
 * exists, and opens it read-only. The default hyperlink handling is cancelled in both outcomes.
 */
package kd.fi.er.formplugin.invoicecloud;

import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.AbstractListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.invoicecloud.asynclog.AsyncLogUtil;

/**
 * 发票异步日志列表界面
 *
 */
public class InvoiceAsyncLogListPlugin extends AbstractListPlugin {

	@Override
	public void itemClick(ItemClickEvent evt){
		super.itemClick(evt);
		String itemKey = evt.getItemKey();
		if ("handupdate".equalsIgnoreCase(itemKey)) {
			handUpdate(evt);
		}
		// This is a separate if rather than else-if, but the two keys differ, so at most one
		// branch runs.
		if("operconfig".equalsIgnoreCase(itemKey)){
			operconfig(evt);
		}
	}

	private void operconfig(ItemClickEvent evt) {
		ListShowParameter listShowParameter = new ListShowParameter();
		listShowParameter.setBillFormId("er_operation");
		listShowParameter.setFormId("bos_list");
		listShowParameter.setLookUp(false);
		listShowParameter.setListFilterParameter(null);
		listShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        listShowParameter.getOpenStyle().setTargetKey("_submaintab_");
		listShowParameter.setShowTitle(true);
		getView().showForm(listShowParameter);
	}

	private void handUpdate(ItemClickEvent evt) {
		AbstractListView view = (AbstractListView)getView();
		ListSelectedRowCollection selectedRows = view.getSelectedRows();
		if(selectedRows.isEmpty()){
			this.getView().showTipNotification(ResManager.loadKDString("请先选择一行数据。", "InvoiceAsyncLogListPlugin_0", "fi-er-formplugin", new Object[0]));
		}else{
			// Each primary key is cast to Long, so any other key type throws ClassCastException;
			// collecting into a Set drops duplicates.
			Set<Long> primarykeys = selectedRows.stream().map(v->((Long)v.getPrimaryKeyValue()))
		    .collect(Collectors.toSet());
			int[] updateAsyncLog = AsyncLogUtil.updateAsyncLog(primarykeys);
			// A null result means none of the selected rows qualified, so no counts are shown and
			// the list is not refreshed.
			if(updateAsyncLog == null){
				this.getView().showTipNotification(ResManager.loadKDString("选择的数据中不存在符合条件的数据，请重新选择。", "InvoiceAsyncLogListPlugin_4", "fi-er-formplugin", new Object[0]));
			}else{
				// Index 0 is the success count and index 1 the failure count; for example, {3, 1}
				// fills the message as 成功3条，失败1条.
				this.getView().showSuccessNotification(String.format(ResManager.loadKDString("已对符合条件的数据进行发票状态更新，成功%1$s条，失败%2$s条。", "InvoiceAsyncLogListPlugin_5", "fi-er-formplugin", new Object[0]), updateAsyncLog[0], updateAsyncLog[1]));
				// The list is refreshed so that updated statuses appear without the user reopening
				// it.
				view.refresh();
			}
		}
		
	}

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		String fieldName = args.getFieldName();
		if ("billno".equalsIgnoreCase(fieldName)) {
			IListView listView = (IListView) this.getView();
			Object stdId = listView.getFocusRowPkId();
	        // The select string reads bizobj under the alias billmetadatanumber, the name
	        // getString uses below.
	        DynamicObject logObj =  QueryServiceHelper.queryOne("er_invoiceasynclog", "bizobj billmetadatanumber, billid", new QFilter("id", "=", stdId).toArray());
	        String billmetadatanumber = logObj.getString("billmetadatanumber");
	        Object billId = logObj.get("billid");
	        // The existence check keeps a deleted bill from being opened and instead shows a
	        // notice.
	        boolean exists = QueryServiceHelper.exists(billmetadatanumber, billId);
	        if(!exists){
	        	   this.getView().showTipNotification(ResManager.loadKDString("该单据在系统中不存在，可能已经被删除。", "InvoiceAsyncLogListPlugin_3", "fi-er-formplugin", new Object[0]));
	        }else{
	        	 BillShowParameter parameter = new BillShowParameter();
	             parameter.setFormId(billmetadatanumber);
	             parameter.setPkId(billId);
	             parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
	             parameter.getOpenStyle().setTargetKey("_submaintab_");
	             parameter.setStatus(OperationStatus.VIEW);
	             this.getView().showForm(parameter);
	        }
			// Cancelled whether or not the bill exists, so the platform's default link action
			// never runs for billno.
			args.setCancel(true);
		}
	}
}
