/*
 * Form plugin for the public reimbursement bill that extends the daily reimbursement plugin,
 * limiting drawable sources to er_dailyloanbill and supplying its rule id and detail type. When
 * the company's supplier-filter parameter is on, project, prepay and contract-expense draws are
 * cancelled until billpayerid is set. Changing the payer, payer type or detail type empties the
 * expense and invoice entries, and deleting the last expense row clears billpayerid unless that
 * parameter is on.
 */
package kd.fi.er.formplugin.botp.up;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.botp.Draw;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

/**
 * 对公报销单 下游单据插件
 */
public class PublicReimburseBotpUpPlugin extends ErDailyReimburseBotpUpPlugin {

	@Override
	protected List<String> getFilterEntity() {
		return Collections.singletonList("er_dailyloanbill");
	}

	@Override
	protected String getRuleId(String entityName) {
		if ("er_dailyloanbill".equals(entityName)){
			return "718587155932375040";
		}
		// Any source other than the daily loan bill gets no rule id.
		return null;
	}

	@Override
	protected String getDetailType() {
		Object detailtype = getModel().getValue("detailtype");
		return detailtype == null ? "" : detailtype.toString();
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// 以供应商为维度的参数，选单的时候要校验往来单位要录上
		if(isFilterSup() && args.getSource() instanceof Draw
				&& ("draw_project".equalsIgnoreCase(((Draw) args.getSource()).getOperateKey())
					|| "draw_prepay".equalsIgnoreCase(((Draw) args.getSource()).getOperateKey())
						|| "draw_contract_expense".equalsIgnoreCase(((Draw)args.getSource()).getOperateKey())
				)	){
			if (getModel().getValue("billpayerid") == null){
				this.getView().showTipNotification(ResManager.loadKDString("请先选择往来单位。","PublicReimburseBotpUpPlugin_0", "fi-er-formplugin",new Object[0]));
				args.setCancel(true);
			}
		}


	}


	private boolean isFilterSup() {
		Long company = ErCommonUtils.getPk(getModel().getValue("company"));
		boolean filterBySup = SystemParamterUtil.getIsPublicUpFilterBySupplier(company);
		return filterBySup;
	}

	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propName = e.getProperty().getName();
		ChangeData[] valueSet = e.getChangeSet();
		// Only the first change in the set is read; its old value decides the billpayerid case
		// below.
		Object oldValue = valueSet[0].getOldValue();

		switch(propName) {
			case "billpayerid":
				// Picking a payer for the first time (old value null or id 0) keeps the entries;
				// replacing a real payer falls through to the case that empties both entries.
				if(oldValue == null || ((Long) ((DynamicObject) oldValue).getPkValue()).longValue() == 0){
					break;
				}
			case  "billpayertype":
			case  "detailtype":
				getModel().deleteEntryData("expenseentryentity");
				getModel().deleteEntryData("invoiceentry");
				break;
		}
	}


    public void afterDeleteRow(AfterDeleteRowEventArgs e) {
		super.afterDeleteRow(e);
		String entryName = e.getEntryProp().getName();
		switch (entryName) {
			case "expenseentryentity":
				int currRowCount = this.getModel().getEntryRowCount("expenseentryentity");
				// The payer is cleared only when no expense rows remain and the supplier filter is
				// off, since with the filter on draws need the payer set.
				if(currRowCount <=0 && !isFilterSup()) {
					getModel().setValue("billpayerid",null);
				}
				break;
		}
	}
}
