/*
 * Opens the general ledger vouchers built from the given bills on the view. It shows a tip when
 * there are none, the voucher itself as a bill form when there is exactly one, and a list when
 * there are several. The voucher ids come from DapVoucherUtil.getBuildVch. Every path returns
 * null, so callers see the outcome only through the form shown.
 */
package kd.fi.er.business.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.ext.fi.ai.DapVoucherUtil;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class VoucherUtil {

	public static OperationResult findVoucher(Collection<Object> billIds,String billType,IFormView view) {
		
		Set<Long> voucherids = DapVoucherUtil.getBuildVch(billIds,billType);
		if(voucherids==null || voucherids.size() == 0){
			view.showTipNotification(ResManager.loadKDString("单据没有关联的凭证。", "VoucherUtil_0", "bos-ext-fi", new Object[0]));
			return null;
		}
		
		if(voucherids.size()==1){
			
			long billId = voucherids.iterator().next();
			
			BillShowParameter showParameter = new BillShowParameter();
			showParameter.setPkId(billId);
			showParameter.setFormId("gl_voucher");		
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			// Stays 0 when the query returns no row; otherwise it takes the org of the last row
			// read.
			long orgId = 0l;
			DataSet ds = QueryServiceHelper.queryDataSet("TraceVoucher_queryvoucher", "gl_voucher", "org",
					new QFilter[] { new QFilter("id", "=", billId) }, null);
			try {				
				for (Iterator<Row> rowIterator = ds.iterator(); rowIterator.hasNext();) {
					Row row = rowIterator.next();
					orgId = row.getLong("org");					
				}
			} finally {
				if (ds != null) {
					ds.close();
				}
			}
			long userId = Long.parseLong(RequestContext.get().getUserId());
			int perm = PermissionServiceHelper.checkPermission(userId, "DIM_ORG", orgId, "83bfebc8000017ac",
					"gl_voucher", "4715a0df000000ac");
			// Only a permission result of 1 opens the voucher for editing; any other value opens
			// it read-only.
			if (perm == 1) {
				showParameter.setStatus(OperationStatus.EDIT);
			} else {
				showParameter.setStatus(OperationStatus.VIEW);
			}
			showParameter.setHasRight(true);		
			view.showForm(showParameter);			
		}else{
			ListShowParameter showParameter = new ListShowParameter();
			showParameter.setBillFormId("gl_voucher");	
			showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			showParameter.setShowFilter(false);
			showParameter.setShowQuickFilter(false);
			// Each voucher id becomes a link-query key, so the list shows just those vouchers,
			// with both filter panels hidden.
			for(Long pkid:voucherids){
				showParameter.addLinkQueryPkId(pkid);
			}			
			showParameter.getCustomParams().put("org", "");
			showParameter.getCustomParams().put("booktype", "");
			view.showForm(showParameter);
			
		}		
		return null;
		
	}
}
