/*
 * Drives an expense-sharing bill form, in which rows of the wait entry (expenseentryentity_wait)
 * are split over rows of the rule entry (expenseentryentity_rule) into the done entry
 * (expenseentryentity). On the confirmshare operation, beforeDoOperation validates the rules and
 * clears the done entry. It then calls buildDoneEntry, which first has handThisShareAmount write
 * each wait row's amounts to share this time into its this_e_* fields. After that, handlDoneEntry
 * turns each wait row into done rows using the avg, rate or amount method. Save and Submit
 * recompute the head totals from both entries, and cancelshare empties the done entry after it
 * succeeds. When data is bound, the form derives cansharerate and sets the approval panels from
 * sharestatus and billstatus.
 */
package kd.fi.er.formplugin.share;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.IOperationResult;
import kd.bos.entity.operate.Save;
import kd.bos.entity.operate.Submit;
import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.FormOperate;
import kd.bos.orm.ORM;
import kd.fi.er.business.share.ERHandleBeforeShareService;
import kd.fi.er.business.share.ErVerifyShareRuleHelper;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.CollectorsUtil;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.ErBillStatusEnum;
import kd.fi.er.formplugin.budget.BudgetCommonUtil;
import kd.fi.er.formplugin.daily.mobile.reimburse.listener.BeforeExpenseItemF7SelectListener;
import kd.fi.er.formplugin.daily.web.AbstractExpenseBaseBillPlugin;
import kd.fi.er.formplugin.daily.web.util.ShowUserInfoUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * @description 费用分摊单
 */
public class ExpenseShareBillEditPlugin extends AbstractExpenseBaseBillPlugin{

	/**
	 * 分摊确认按钮
	 */
	private static final String BAR_CONFIRMSHARE = "confirmshare";
	/**
	 * 取消分摊按钮
	 */
	private static final String BAR_CANCELSHARE = "cancelshare";
	/**
	 * 审批流已经审批页签
	 */
	private static final String TODO_ADVCONAP_CONTROL = "todo_advconap";
	/**
	 * 审批流正在审批页签
	 */
	private static final String DOING_ADVCONAP_CONTROL = "doing_advconap";

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		//有单据数据的时候 是已经存在 就用数据实际的类型 没有数据的时候 就用代码类型
		DynamicObjectCollection dynamicObjectCollection = this.getModel().getEntryEntity("expenseentryentity_wait");
		// The expense item F7 filter is keyed by a bill type. It is the form's own entity name
		// while the wait entry is empty, and otherwise the srcbilltype read at row index 0, so
		// rows brought from a source bill filter by that source's type.
		String number=	this.getModel().getDataEntityType().getName();
		if (!dynamicObjectCollection.isEmpty()) {
			number =(String) this.getModel().getValue("srcbilltype",0);
		}

		BasedataEdit entryexpenseitemF7 = this.getControl("entryexpenseitem");
		// The listener is attached only when the form has an entryexpenseitem control, and it is
		// given the cost department field of the rule entry.
		if(null != entryexpenseitemF7) {
			entryexpenseitemF7.addBeforeF7SelectListener(new BeforeExpenseItemF7SelectListener(getView(), number, "entrycostdept_orgrule"));
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		IFormView view = this.getView();
		IDataModel model = this.getModel();
		model.beginInit();
		// The dirty flag is read before anything is set and is written back at the end of the
		// method. The re-sets below and the cansharerate value therefore do not by themselves
		// leave the bill marked as changed.
		boolean dataChanged = model.getDataChanged();
		DynamicObject costdept = (DynamicObject) model.getValue("costdept");
		DynamicObject costcompany = (DynamicObject) model.getValue("costcompany");
		DynamicObject currency = (DynamicObject) model.getValue("currency");
		//展示创建人名称
		ShowUserInfoUtils.initUserInfo(model, view);
		// Each base data value is set again on the model by its own primary key; null values are
		// skipped.
		if (costdept != null) {
			model.setValue("costdept", costdept.getPkValue());
		}
		if (costcompany != null) {
			model.setValue("costcompany", costcompany.getPkValue());
		}
	    DynamicObjectCollection rule_entry = model.getEntryEntity("expenseentryentity_rule");

		//如果行数据有一行，就自动带出费用承担公司
	    if (costcompany!=null && rule_entry != null && rule_entry.size() == 1) {
    		if (rule_entry.get(0).getDynamicObject("entrycostcompany_orgrule") == null) {
    			model.setValue("entrycostcompany_orgrule",costcompany.getPkValue(), 0);
    		}
    	}

		if (currency != null) {
			model.setValue("currency", currency.getPkValue());
		}
		model.endInit();
		//刷新公司字段
		view.updateView("company");
		//刷新首行费用承担公司
		if (rule_entry!=null && rule_entry.size()==1 && rule_entry.get(0).getDynamicObject("entrycostcompany_orgrule") != null) {
			view.updateView("entrycostcompany_orgrule",0);
		}

		//可分摊比例 = (审批金额合计 - 已分摊金额合计) / 审批金额合计 * 100
		DynamicObjectCollection waitEntrys = model.getDataEntity(true).getDynamicObjectCollection("expenseentryentity_wait");
		if(waitEntrys != null && waitEntrys.size() > 0){
		    BigDecimal totalWaitApproveAmount = BigDecimal.ZERO;
		    BigDecimal totalSharedAmount = BigDecimal.ZERO;
		    // Several wait rows can share one sourceentryid and each carries that source's
		    // entrysharedamount. Only the first row per source adds its shared amount, e.g. rows
		    // of 100 and 50 from one source with 30 shared count 30 once, not 60.
		    Set<String> souceEntryIds = new HashSet<String>(4);
    		for(int i=0;i<waitEntrys.size();i++){
    		    DynamicObject entry = waitEntrys.get(i);
				totalWaitApproveAmount = totalWaitApproveAmount.add(entry.getBigDecimal("expeapprovecurramount_w"));
				String souceEntryId = entry.getString("sourceentryid");
				boolean flag = souceEntryIds.add(souceEntryId);

				//同一来源行的已分摊金额只累计一次
				if(flag){
					totalSharedAmount = totalSharedAmount.add(entry.getBigDecimal("entrysharedamount"));
				}
    		}

    		// A zero approve total skips the rate, which also keeps the division below from
    		// dividing by zero.
    		if(totalWaitApproveAmount.compareTo(BigDecimal.ZERO) != 0){
    		    int precision = AmountUtils.getCurrencyPrecision(model, "currency");

				// The result is rounded HALF_EVEN at the head currency precision, e.g. 80.00 at
				// precision 2.
				BigDecimal totalWaitRate = totalWaitApproveAmount.subtract(totalSharedAmount).multiply(BigDecimal.valueOf(100)).divide(totalWaitApproveAmount, precision, RoundingMode.HALF_EVEN);
                model.setValue("cansharerate", totalWaitRate);
    		}
		}
		
		controlTodoFlexEnable();
		// This restores the dirty flag captured before the init block.
		model.setDataChanged(dataChanged);
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propName = e.getProperty().getName();
        ChangeData[]  valueSet = e.getChangeSet();
        // Only the first entry of the change set supplies the new value and row index, even when
        // several rows changed.
        Object propNewValue = valueSet[0].getNewValue();
        int rowIndex = valueSet[0].getRowIndex();
        IDataModel dataModel = this.getModel();
		switch(propName){
			case "expenseamount"://申请金额
			{
				// A new amount refreshes its currency amount from the row's exchangerate and
				// expquotetype. The untaxed amount becomes the new amount minus the row's
				// taxamount, e.g. 106 - 6 = 100. The amount is also copied into expeapproveamount,
				// whose currency amount is refreshed the same way.
				AmountUtils.refreshCurrAmount(dataModel,(BigDecimal)propNewValue,"currexpenseamount","exchangerate","expquotetype",rowIndex);
				BigDecimal noTaxAmount = ((BigDecimal)propNewValue).subtract((BigDecimal)dataModel.getValue("taxamount",rowIndex));
                dataModel.setValue("orientryamount",noTaxAmount,rowIndex);
                //设置审批金额
                dataModel.setValue("expeapproveamount",propNewValue,rowIndex);
                //刷新人民币金额
				AmountUtils.refreshCurrAmount(dataModel,(BigDecimal)propNewValue,"expeapprovecurramount","exchangerate","expquotetype",rowIndex);
				break;
			}
			case "taxamount"://税额
			{
				// The untaxed amount is recomputed from the row's current expenseamount, e.g. 106
				// - 6 = 100.
				BigDecimal noTaxAmount = ((BigDecimal)dataModel.getValue("expenseamount",rowIndex)).subtract((BigDecimal)propNewValue);
				dataModel.setValue("orientryamount",noTaxAmount,rowIndex);
				break;
			}
			case "expeapproveamount"://审批金额
            {
                AmountUtils.refreshCurrAmount(dataModel,(BigDecimal)propNewValue,"expeapprovecurramount","exchangerate","expquotetype",rowIndex);
				BigDecimal taxRate = (BigDecimal)dataModel.getValue("taxrate", rowIndex);
				// The last argument is true only when the row's tax rate is nonzero.
				AmountChangeUtil.updateApproveInfo(dataModel, rowIndex, taxRate.compareTo(BigDecimal.ZERO)!=0);

                break;
            }
			case "approvetax": //审批税额
			case "deductibletax"://可抵扣进项税
				// Both tax fields recompute through updatePrice on the expenseentryentity row,
				// based on expeapproveamount and entrycurrency.
				AmountChangeUtil.updatePrice(this.getModel(), this.getView(), "expenseentryentity","expeapproveamount", rowIndex, "entrycurrency",false);
			default:
				break;
		}
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs evt) {
		super.beforeDoOperation(evt);
		FormOperate operate = (FormOperate)evt.getSource();
		String operateKey = operate.getOperateKey();
		// Validation comes first. Any message is shown and the operation is cancelled before any
		// entry is touched.
		if (operateKey.equalsIgnoreCase(BAR_CONFIRMSHARE)) {
			String msg = ErVerifyShareRuleHelper.getVerifyShareRuleMsg(getModel().getDataEntity(true));
			if (StringUtils.isNotBlank(msg)) {
				getView().showTipNotification(msg);
				evt.setCancel(true);
				return;
			}
			//删除已分摊后单据体
			delDoneEntry();
			//生成已分摊单据体;
			buildDoneEntry();
			// Budget amount fields are built only when the page cache flag says budget should be
			// queried.
			Boolean isQueryBudgetFlag = BudgetCommonUtil.getIsQueryBudgetFlag(this.getPageCache());
			if(isQueryBudgetFlag){
				BudgetCommonUtil.buildBudgetAmountField(getView());
			}
		}
		//保存和提交的时候 需要修改金额
		if (operate instanceof Save || operate instanceof Submit) {
			refreshBillHeadAmount();
		}
	}
	
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		super.afterDoOperation(evt);
		IOperationResult result = evt.getOperationResult();
		// Nothing further happens when there is no result or the operation failed.
		if (result == null || !result.isSuccess()) {
			return;
		}
		//被审批流审批模块 控制审批界面
		controlTodoFlexEnable();
		String operateKey = evt.getOperateKey();
		// cancelshare clears the done entry only after the operation has succeeded.
		if (operateKey.equalsIgnoreCase(BAR_CANCELSHARE)) {
			delDoneEntry();
			return;
		}
	}
	

	private void delDoneEntry() {
		// The done entry is cleared directly on the data entity.
		DynamicObjectCollection entrys = getModel().getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
		entrys.clear();
	}
	
	/**
	 * 功能描述:当审批中之和审批通过单据提供查看功能
	 * 返回值:void
	 */
	   private void controlTodoFlexEnable() {
		   	// Both panels collapse when sharestatus is "C", compared ignoring case, and billstatus
		   	// equals ErBillStatusEnum.A. In that state the doing panel is also disabled. In every
		   	// other state both expand and the doing panel is enabled. Each panel is handled only
		   	// if its control exists on the form.
		   	IFormView view = this.getView();
	        IDataModel model = this.getModel();
	        Container todo_advconap = this.getControl(TODO_ADVCONAP_CONTROL);
	        Container doing_advconap = this.getControl(DOING_ADVCONAP_CONTROL);
	        String sharestatus = (String)model.getValue("sharestatus");
    		String billstatus = (String)model.getValue("billstatus");
			if (todo_advconap != null) {
				if (("C".equalsIgnoreCase(sharestatus )) && ErBillStatusEnum.A.toString().equals(billstatus)) {
					//已经审批折叠起来了
					todo_advconap.setCollapse(true);
				}else {
					todo_advconap.setCollapse(false);
				}
			}
			if (doing_advconap != null) {
				if (("C".equalsIgnoreCase(sharestatus )) && ErBillStatusEnum.A.toString().equals(billstatus)) {
					//正在审批折叠起来了
					doing_advconap.setCollapse(true);
					view.setEnable(false, DOING_ADVCONAP_CONTROL);
				} else {
					doing_advconap.setCollapse(false);
					view.setEnable(true, DOING_ADVCONAP_CONTROL);
				}
			}
	   }
	
	
	private void buildDoneEntry(){
		IDataModel model = getModel();
		DynamicObject bill = model.getDataEntity(true);
    	// The formula type is read once here and passed to every handlDoneEntry call.
    	String approveTaxFormulaType = ErStdConfig.getApproveTaxFormulaType();
    	
		//分摊方式
		Object shareMethod = model.getValue("sharemethod");
		//分摊规则
		Object shareRule = model.getValue("sharerule");

    	//预处理分摊金额
    	handThisShareAmount(bill);

    	DynamicObjectCollection waitEntrys = bill.getDynamicObjectCollection("expenseentryentity_wait");
    	DataEntityPropertyCollection waitEntryProps = waitEntrys.getDynamicObjectType().getProperties();
    	DynamicObjectCollection ruleEntrys = bill.getDynamicObjectCollection("expenseentryentity_rule");
    	DataEntityPropertyCollection ruleEntryProps = ruleEntrys.getDynamicObjectType().getProperties();
    	DynamicObjectCollection doneEntrys = bill.getDynamicObjectCollection("expenseentryentity");
    	DataEntityPropertyCollection doneEntryProps = doneEntrys.getDynamicObjectType().getProperties();

		int size = waitEntrys.size();
    	// One id is generated per wait row, and a row receives the id at its own index only when
    	// its pk is null or 0. Done rows record that pk in lkwaitentryid, and rule rows are
    	// matched to it through sharewaitid_comrule.
    	long[] waitEntryIds = ORM.create().genLongIds(getView().getEntityId(),size);
    	for (int j = 0; j < size ; j++) {
	    	DynamicObject waitEntry = waitEntrys.get(j);
	    	if (waitEntry.getPkValue() == null || ((Long)waitEntry.getPkValue()).compareTo(0L)==0) {
	    		long waitEntryId = waitEntryIds[j];
	    		waitEntry.set("id", waitEntryId);
	    	}

			DynamicObjectCollection newRuleEntrys;
			// By default each wait row is split over all rule rows, using a clone of the rule
			// collection.
			newRuleEntrys = (DynamicObjectCollection)ruleEntrys.clone();
			//按额度分摊或费用项目规则时  只取此待分摊行对应的规则行
			if("amount".equalsIgnoreCase(shareMethod.toString()) || "expenseitemrule".equalsIgnoreCase(shareRule.toString()) ){
				newRuleEntrys.clear();
				newRuleEntrys.addAll(ruleEntrys.stream().filter(ruleEntry-> ((Long)waitEntry.getPkValue()).compareTo(ruleEntry.getLong("sharewaitid_comrule"))==0).collect(Collectors.toList()));
				//如果 没有指定 规则 就新增一行
				if(newRuleEntrys == null || newRuleEntrys.size() < 1){
					newRuleEntrys.addNew();
				}
			}
	    	handlDoneEntry(approveTaxFormulaType, waitEntry, waitEntryProps,
					newRuleEntrys, ruleEntryProps, doneEntrys, doneEntryProps);

            //分摊计算完金额后 处理尾差
            ERHandleBeforeShareService.dealAmountTailDifference(doneEntrys, false);
    	}
	}
	
	/**
	 * Creates one done row per rule row for a single wait row. Fields are filled by name matching
	 * from the rule row, then from the wait row. The amounts are then split by the share method,
	 * with the last row taking whatever is left of the wait row's this_e_* totals, so the rows add
	 * up exactly to them. Original-currency amounts use the wait row currency's precision, and
	 * *Curr amounts use the head currency's precision.
	 */
	private void handlDoneEntry(String approveTaxFormulaType, DynamicObject waitEntry, DataEntityPropertyCollection waitEntryProps, DynamicObjectCollection ruleEntrys, DataEntityPropertyCollection ruleEntryProps
			, DynamicObjectCollection doneEntrys, DataEntityPropertyCollection doneEntryProps) {
		IDataModel model = this.getModel();
		int precision = AmountUtils.getCurrencyPrecision(model, "currency");
		//可分摊剩余申请金额[公司金额] 之和
		BigDecimal this_balanceWaitAmount;
		//可分摊剩余申请金额[单据币别] 之和
		BigDecimal this_balanceWaitAmountCurr;
		//可分摊剩余审批金额[公司金额] 之和
		BigDecimal this_balanceWaitApproveAmount;
		//可分摊剩余审批金额[单据币别] 之和
		BigDecimal this_balanceWaitApproveAmountCurr;
		//可分摊 剩余税额
		BigDecimal this_balanceWaitTaxAmount;
		//可分摊 剩余审批税额
		BigDecimal this_balanceWaitApproveTax;
		//可分摊 剩余可抵扣进项税
		BigDecimal this_balanceWaitDeTaxAmount;

		Object shareRule = model.getValue("sharerule");
		Object shareMethod = model.getValue("sharemethod");

		int ruleEntrySize = ruleEntrys.size();
		// shareNum is the divisor of the avg method. With no rule rows the loop below does not
		// run, so nothing is divided by zero.
		BigDecimal shareNum = new BigDecimal(ruleEntrySize);
		
		int entryPrecision = waitEntry.getDynamicObject("entrycurrency_wait").getInt("amtprecision");
		
		BigDecimal waitAmount = waitEntry.getBigDecimal("expenseamount_wait");
		BigDecimal waitAmountCurr = waitEntry.getBigDecimal("currexpenseamount_wait");
		BigDecimal waitApproveAmount = waitEntry.getBigDecimal("expeapproveamount_wait");
		BigDecimal waitApproveAmountCurr = waitEntry.getBigDecimal("expeapprovecurramount_w");
		BigDecimal waitTaxAmount = waitEntry.getBigDecimal("taxamount_wait");
		BigDecimal waitApproveTax = waitEntry.getBigDecimal("approvetax_wait");
		BigDecimal waitDeTaxAmount = waitEntry.getBigDecimal("deductibletax_wait");

		//待分摊确定分摊金额
		this_balanceWaitAmount = waitEntry.getBigDecimal("this_e_applyamount");
		this_balanceWaitAmountCurr = waitEntry.getBigDecimal("this_e_currapplyamount");
		this_balanceWaitApproveAmount = waitEntry.getBigDecimal("this_e_approveamount");
		this_balanceWaitApproveAmountCurr = waitEntry.getBigDecimal("this_e_approvecurramount");
		this_balanceWaitTaxAmount = waitEntry.getBigDecimal("this_e_tax");
		this_balanceWaitApproveTax = waitEntry.getBigDecimal("this_e_approvetax");
		this_balanceWaitDeTaxAmount = waitEntry.getBigDecimal("this_e_apporvetax");
		//循环分单
		for (int i=0; i<ruleEntrys.size(); i++) {
				DynamicObject ruleEntry = ruleEntrys.get(i);
				DynamicObject doneEntry = doneEntrys.addNew();
				List<String> currentRuleProps = new ArrayList<String>();
				// A rule property is copied into a done property when the rule name contains
				// "comrule" or the current sharerule value, contains the done name, and does not
				// contain "id". The done property must not be seq or id, and null values are
				// skipped. For example, "sharerate_comrule" fills "sharerate", which the rate
				// method reads below.
				ruleEntryProps.forEach(ruleEntryProp ->{
					String ruleEntryPropName = ruleEntryProp.getName();
					doneEntryProps.forEach(doneEntryProp -> {
							String doneEntryPropName = doneEntryProp.getName();
							if ((ruleEntryPropName.contains("comrule") || ruleEntryPropName.contains(shareRule.toString()))
									&& ruleEntryPropName.contains(doneEntryPropName) 
									&& !ruleEntryPropName.contains("id")
									&& !doneEntryPropName.equalsIgnoreCase("seq")
									&& !doneEntryPropName.equalsIgnoreCase("id")) {
								if(ruleEntry.get(ruleEntryPropName) != null)
								{
									doneEntry.set(doneEntryPropName, ruleEntry.get(ruleEntryPropName));
									// Done properties filled from the rule row are remembered so
									// the wait row copy does not overwrite them.
									currentRuleProps.add(doneEntryPropName);
								}
							}
					});
				});
				// Wait properties are copied by the same substring match into every done property
				// not already filled from the rule row. For example, "exchangerate_wait" fills
				// "exchangerate" and "expquotetype_wait" fills "expquotetype", which the curprice
				// conversion reads.
				waitEntryProps.forEach(waitEntryProp ->{
					String waitEntryPropName = waitEntryProp.getName();
					doneEntryProps.forEach(doneEntryProp -> {
						String doneEntryPropName = doneEntryProp.getName();
						if (!currentRuleProps.contains(doneEntryPropName)) {
							if (waitEntryPropName.contains(doneEntryPropName) 
									&& !waitEntryPropName.contains("id")
									&& !doneEntryPropName.equalsIgnoreCase("seq")
									&& !doneEntryPropName.equalsIgnoreCase("id")) {
								doneEntry.set(doneEntryPropName, waitEntry.get(waitEntryPropName));
							}
						}
					});
				});

			// Under expenseitemrule, the expense item, cost company and cost department come from
			// the rule row when it belongs to this wait row. Otherwise, as with the blank row
			// added in buildDoneEntry, they come from the wait row.
			if (StringUtils.equals("expenseitemrule",String.valueOf(shareRule))) {
				if (((Long)waitEntry.getPkValue()).compareTo(ruleEntry.getLong("sharewaitid_comrule"))==0 ) {
					doneEntry.set("expenseitem", ruleEntry.get("entryexpenseitem"));
					doneEntry.set("entrycostcompany", ruleEntry.get("entrycostcompany_orgrule"));
					doneEntry.set("entrycostdept", ruleEntry.get("entrycostdept_orgrule"));
				} else {
					doneEntry.set("expenseitem", waitEntry.get("expenseitem_wait"));
					doneEntry.set("entrycostcompany", waitEntry.get("entrycostcompany_wait"));
					doneEntry.set("entrycostdept", waitEntry.get("entrycostdept_wait"));
				}
			}

			//记录来源待分摊行
			doneEntry.set("lkwaitentryid", waitEntry.getPkValue());
			// The remark is cleared on every new done row, whatever the name copying placed there.
			doneEntry.set("remark", null);
			
			BigDecimal deTaxAmount = BigDecimal.ZERO;
			BigDecimal price;
			BigDecimal amount;
			BigDecimal amountCurr;
			BigDecimal approveAmount;
			BigDecimal approveAmountCurr;
			BigDecimal taxAmount;
			BigDecimal approveTax;

			if ("avg".equalsIgnoreCase(shareMethod.toString())) {
				// Each row gets the wait amount divided by the rule row count, rounded HALF_UP.
				// For 100.00 over 3 rows the first two get 33.33, and the last takes the balance,
				// 33.34 when the this_e_* total is 100.00.
				amount = waitAmount.divide(shareNum, entryPrecision, RoundingMode.HALF_UP);
				amountCurr = waitAmountCurr.divide(shareNum, precision, RoundingMode.HALF_UP);
				approveAmount = waitApproveAmount.divide(shareNum, entryPrecision, RoundingMode.HALF_UP);
				approveAmountCurr = waitApproveAmountCurr.divide(shareNum, precision, RoundingMode.HALF_UP);
				taxAmount = waitTaxAmount.divide(shareNum, entryPrecision, RoundingMode.HALF_UP);
				approveTax = waitApproveTax.divide(shareNum, entryPrecision, RoundingMode.HALF_UP);
				deTaxAmount = waitDeTaxAmount.divide(shareNum, entryPrecision, RoundingMode.HALF_UP);
			}else if ("rate".equalsIgnoreCase(shareMethod.toString())) {
				// 比例换算为小数，多保留两位小数
				int scale = doneEntry.getBigDecimal("sharerate").scale();
				// The copied sharerate is a percentage and becomes a fraction with two more
				// decimals than its own scale, e.g. 33.33 becomes 0.3333. Applied to 1000.00 this
				// gives 333.30.
				BigDecimal shareRate = doneEntry.getBigDecimal("sharerate").divide(BigDecimal.valueOf(100), scale+2, RoundingMode.HALF_EVEN);
				
				amount = waitAmount.multiply(shareRate).setScale(entryPrecision, RoundingMode.HALF_UP);
				amountCurr = waitAmountCurr.multiply(shareRate).setScale(precision, RoundingMode.HALF_UP);
				approveAmount = waitApproveAmount.multiply(shareRate).setScale(entryPrecision, RoundingMode.HALF_UP);
				approveAmountCurr = waitApproveAmountCurr.multiply(shareRate).setScale(precision, RoundingMode.HALF_UP);
				taxAmount = waitTaxAmount.multiply(shareRate).setScale(entryPrecision, RoundingMode.HALF_UP);
				approveTax = waitApproveTax.multiply(shareRate).setScale(entryPrecision, RoundingMode.HALF_UP);
				deTaxAmount = waitDeTaxAmount.multiply(shareRate).setScale(entryPrecision, RoundingMode.HALF_UP);
			} else {
				//按额度分摊方式
				BigDecimal waitExchangedRate = waitEntry.getBigDecimal("exchangerate_wait");
				String waitQuoteType = waitEntry.getString("expquotetype_wait");
				// A missing or blank quote type is treated as "0" for the currency conversion.
				if (waitQuoteType == null || StringUtils.isBlank(waitQuoteType)) {
					waitQuoteType = "0";
				}
				
				BigDecimal waitTaxRate = waitEntry.getBigDecimal("taxrate_wait");
				// The percent tax rate becomes a fraction with entryPrecision + 4 decimals. Tax is
				// taken out of the tax-inclusive amount as amount * r / (1 + r): at 13% and
				// precision 2, 113.00 gives 13.00.
				waitTaxRate = waitTaxRate.divide( BigDecimal.valueOf(100), entryPrecision + 4,
						RoundingMode.HALF_UP);
				//申请金额、申请金额（币别）
				amount = ruleEntry.getBigDecimal("shareamount_comrule").setScale(entryPrecision, RoundingMode.HALF_UP);
				amountCurr = AmountUtils.getCurrencyAmount(amount, waitExchangedRate, precision, waitQuoteType);

				approveAmount = ruleEntry.getBigDecimal("shareappamount_comrule").setScale(entryPrecision, RoundingMode.HALF_UP);
				approveAmountCurr = AmountUtils.getCurrencyAmount(approveAmount, waitExchangedRate, precision, waitQuoteType);

				//规则只分摊含税总额，则税额按照行项目维度去算
				//税额
				taxAmount = amount.multiply(waitTaxRate).divide(BigDecimal.ONE.add(waitTaxRate), entryPrecision + 4,
						RoundingMode.HALF_UP).setScale(entryPrecision, RoundingMode.HALF_UP);
				//审批税额
				approveTax = approveAmount.multiply(waitTaxRate).divide(BigDecimal.ONE.add(waitTaxRate), entryPrecision + 4,
						RoundingMode.HALF_UP).setScale(entryPrecision, RoundingMode.HALF_UP);
				DynamicObject company = (DynamicObject)this.getModel().getValue("company");
				Long companyId = null;
				if(company != null){
					companyId = (Long)company.getPkValue();
				}
				// Deductible tax stays zero unless the wait row is marked offset_wait. In that
				// case it is the approve tax or the plain tax, depending on the company's
				// isAmountToDeductibletax parameter.
				Boolean waitoffset = waitEntry.getBoolean("offset_wait");
				if(waitoffset){
					if(SystemParamterUtil.isAmountToDeductibletax(companyId) ){
						deTaxAmount = approveTax;
					} else {
						deTaxAmount = taxAmount;
					}
				}
			}


			// The last row takes the remaining balance instead of its computed share, so rounding
			// differences land on that row and the rows sum exactly to the this_e_* totals.
			if (i==ruleEntrys.size()-1) {
				//剩余金额算到最后一笔
				amount = this_balanceWaitAmount;
				amountCurr = this_balanceWaitAmountCurr;
				approveAmount = this_balanceWaitApproveAmount;
				approveAmountCurr = this_balanceWaitApproveAmountCurr;
				taxAmount = this_balanceWaitTaxAmount;
				approveTax = this_balanceWaitApproveTax;
				deTaxAmount = this_balanceWaitDeTaxAmount;
			}
			// The balances are reduced for every row, including the last, which brings them to
			// zero after the final row.
			this_balanceWaitAmount = this_balanceWaitAmount.subtract(amount);
			this_balanceWaitAmountCurr = this_balanceWaitAmountCurr.subtract(amountCurr);
			this_balanceWaitApproveAmount = this_balanceWaitApproveAmount.subtract(approveAmount);
			this_balanceWaitApproveAmountCurr = this_balanceWaitApproveAmountCurr.subtract(approveAmountCurr);
			this_balanceWaitTaxAmount = this_balanceWaitTaxAmount.subtract(taxAmount);
			this_balanceWaitApproveTax = this_balanceWaitApproveTax.subtract(approveTax);
			this_balanceWaitDeTaxAmount = this_balanceWaitDeTaxAmount.subtract(deTaxAmount);

			//赋值原币金额
			doneEntry.set("expenseamount",amount);
			//赋值人民币金额
            doneEntry.set("currexpenseamount",amountCurr);
            //赋值审批原币金额
            doneEntry.set("expeapproveamount",approveAmount);
            //赋值审批本位币金额
            doneEntry.set("expeapprovecurramount",approveAmountCurr);
			//赋值税额和未税金额
			doneEntry.set("taxamount",taxAmount);
			// The untaxed amount is the row's amount minus its tax, e.g. 113.00 - 13.00 = 100.00.
			doneEntry.set("orientryamount",amount.subtract(taxAmount));

			//赋值审批税额
			doneEntry.set("approvetax",approveTax);
			//赋值可抵扣税额
			doneEntry.set("deductibletax", deTaxAmount);
			//公式:  审批原币金额 - 可抵扣税额 或者  审批原币金额- 审批税额
			if(StringUtils.equals(approveTaxFormulaType, "1")){
				//分摊金额使用可抵扣税额
				price = approveAmount.subtract(deTaxAmount);
			}else {
				//分摊金额不使用可抵扣税额
				price = approveAmount.subtract(approveTax);
			}

			// Example with approve amount 113.00 and approve tax 13.00: a formula type other than
			// "1" gives price 100.00. With type "1", the deductible tax is subtracted instead.
			doneEntry.set("price", price);
			//设置人民金额 = 未税金额* 汇率
			BigDecimal changeRate = doneEntry.getBigDecimal("exchangerate");
			// A null quote type defaults to "0" here, as for the wait row above.
			String detailQuoteType = ObjectUtils.defaultIfNull(doneEntry.getString("expquotetype"), "0");
			// curprice converts price using the exchange rate and quote type copied from the wait
			// row, at the head currency precision.
			BigDecimal curprice = AmountUtils.getCurrencyAmount(price, changeRate, precision, detailQuoteType);
			doneEntry.set("curprice", curprice);

			//添加消费日期
			if(null != doneEntry.getDate("entrymonth")) {
				// happendate takes entrymonth only when it is set; otherwise it keeps whatever the
				// name copying placed there.
				doneEntry.set("happendate", doneEntry.getDate("entrymonth"));
			}
			
		}
	}


	/**
	 * 重新处理 申请金额和审批金额
	 */
	private void refreshBillHeadAmount(){
		// The four head totals are sums of currency-amount columns over the done and wait entries.
		// They are set between beginInit and endInit, the same pattern afterBindData uses for its
		// re-sets.
		IDataModel dataModel = this.getModel();
		BigDecimal totalReimAmount = AmountUtils.getEntryAmount(dataModel, "expenseentryentity", "currexpenseamount");
		BigDecimal totalApproveAmount = AmountUtils.getEntryAmount(dataModel, "expenseentryentity", "expeapprovecurramount");
		BigDecimal totalWaitAmount = AmountUtils.getEntryAmount(dataModel, "expenseentryentity_wait", "currexpenseamount_wait");
		BigDecimal totalWaitApproveAmount = AmountUtils.getEntryAmount(dataModel, "expenseentryentity_wait", "expeapprovecurramount_w");
		dataModel.beginInit();
		dataModel.setValue("reimburseamount", totalReimAmount);
		dataModel.setValue("approveamount", totalApproveAmount);
		dataModel.setValue("waitamount", totalWaitAmount);
		dataModel.setValue("waitapproveamount", totalWaitApproveAmount);
		dataModel.endInit();
	}
	
	/**
	 * 功能描述:处理比例分摊，或者全部分摊下本次分摊申请金额（总金额 还有比例。）
	 */
	private void handThisShareAmount(DynamicObject bill){
	    // For every wait row, computes the amounts to share this time and writes them to its
	    // this_e_* fields, which handlDoneEntry then distributes. It also stores the overall share
	    // rate on the head as sumsharerate. The company's all-share parameter forces full amounts,
	    // as the avg and amount methods do.
	    boolean isAllShare= SystemParamterUtil.isAllShare(ErCommonUtils.getPk(bill.getDynamicObject("company")));
		//累计本次分摊比例
		DynamicObjectCollection ruleEntrys = bill.getDynamicObjectCollection("expenseentryentity_rule");
		// sumsharerate is the sum of sharerate_comrule over all rule rows, or zero when there are
		// none. For example, 30.00 + 20.00 = 50.00 becomes the fraction 0.5000, with the scale
		// plus two decimals.
		BigDecimal totalShareRate = ruleEntrys.stream().map(v -> v.getBigDecimal("sharerate_comrule"))
				.reduce((b1, b2) -> b1.add(b2)).orElse(BigDecimal.ZERO);
		bill.set("sumsharerate", totalShareRate);
    	int scale = bill.getBigDecimal("sumsharerate") == null ? 4 : bill.getBigDecimal("sumsharerate").scale();
		BigDecimal shareRate = bill.getBigDecimal("sumsharerate").divide(BigDecimal.valueOf(100), scale+2, RoundingMode.HALF_EVEN);
		String shareMethod = bill.getString("sharemethod");
		
		String shareRule = bill.getString("sharerule");
		
		int precision = bill.getDynamicObject("currency").getInt("amtprecision");
		String approveTaxFormulaType = ErStdConfig.getApproveTaxFormulaType();
		DynamicObjectCollection waitEntrys = bill.getDynamicObjectCollection("expenseentryentity_wait");
		int size = waitEntrys.size();
		// rateList collects one percentage per wait row, but only under rate with expenseitemrule;
		// its maximum replaces sumsharerate at the end.
		List<BigDecimal> rateList = Lists.newArrayListWithExpectedSize(size);
		for(int j=0;j<size;j++){
     		DynamicObject waitEntry = waitEntrys.get(j);
     		int entryPrecision = waitEntry.getDynamicObject("entrycurrency_wait").getInt("amtprecision");
     		BigDecimal waitAmount = waitEntry.getBigDecimal("expenseamount_wait");
     		BigDecimal waitAmountCurr = waitEntry.getBigDecimal("currexpenseamount_wait");
     		BigDecimal waitApproveAmount = waitEntry.getBigDecimal("expeapproveamount_wait");
     		BigDecimal waitApproveAmountCurr = waitEntry.getBigDecimal("expeapprovecurramount_w");
     		BigDecimal waitTaxAmount = waitEntry.getBigDecimal("taxamount_wait");
     		BigDecimal waitNoTaxAmount = waitEntry.getBigDecimal("orientryamount_wait");
			BigDecimal waitApproveTax = waitEntry.getBigDecimal("approvetax_wait");
			BigDecimal waitDeTaxAmount  = waitEntry.getBigDecimal("deductibletax_wait");

			//审批未税金额和审批人民币未税金额 转 price,curprice
			BigDecimal waitApproveNoTaxAmount=waitEntry.getBigDecimal("price_wait");
			BigDecimal waitApproveCurrNoTaxAmount=waitEntry.getBigDecimal("curprice_wait");

			BigDecimal amount = BigDecimal.ZERO;
			BigDecimal amountCurr = BigDecimal.ZERO;
			BigDecimal taxAmount = BigDecimal.ZERO;
			BigDecimal noTaxAmount = BigDecimal.ZERO;
			BigDecimal approveTax = BigDecimal.ZERO;

			BigDecimal approveAmount = BigDecimal.ZERO;
     		BigDecimal approveAmountCurr = BigDecimal.ZERO;
			BigDecimal deTaxAmount = BigDecimal.ZERO;

			BigDecimal approveNoTaxAmount=BigDecimal.ZERO;
			BigDecimal approveCurrNoTaxAmount=BigDecimal.ZERO;

     		//如果分摊方式是平均分摊和按额度分摊  全部分摊
            if ( ("avg".equalsIgnoreCase(shareMethod) || "amount".equalsIgnoreCase(shareMethod) || isAllShare)) {
            	amount = waitAmount;
            	amountCurr = waitAmountCurr;
     			approveAmount = waitApproveAmount;
     			approveAmountCurr = waitApproveAmountCurr;
     			taxAmount = waitTaxAmount;
     			noTaxAmount = waitNoTaxAmount;
     			approveTax = waitApproveTax;
     			deTaxAmount = waitDeTaxAmount;

				approveNoTaxAmount=waitApproveNoTaxAmount;
				approveCurrNoTaxAmount=waitApproveCurrNoTaxAmount;

				//按比例分摊规则 选择了 项目规则
				if( "rate".equalsIgnoreCase(shareMethod) && "expenseitemrule".equalsIgnoreCase(shareRule)){
					// Rule rates are summed per wait row id taken from sharewaitid_comrule, and a
					// wait row with no rule rows uses 100%. For example, rule rows of 40 and 35
					// for one wait row give 0.75, and 75 goes into rateList.
					Map<Long,BigDecimal> ruleEntryRateMap = ruleEntrys.stream().collect(Collectors.groupingBy(ruleEntry -> ruleEntry.getLong("sharewaitid_comrule"), CollectorsUtil.summingBigDecimal(ruleEntry->ruleEntry.getBigDecimal("sharerate_comrule"))));
					Long expenEntryId = ErCommonUtils.getPk(waitEntry.getPkValue());
					if( ruleEntryRateMap.get(expenEntryId) != null){
						//做一下四舍五入
						shareRate = ruleEntryRateMap.get(expenEntryId).divide(BigDecimal.valueOf(100), scale+2, RoundingMode.HALF_EVEN);
					}else {
						shareRate = BigDecimal.valueOf(100).divide(BigDecimal.valueOf(100), scale+2, RoundingMode.HALF_EVEN);
					}

					rateList.add(shareRate.multiply(BigDecimal.valueOf(100)));
				}
				
            }else { //其它规则
				//按比例分摊规则 选择了 项目规则
				if( "rate".equalsIgnoreCase(shareMethod) && "expenseitemrule".equalsIgnoreCase(shareRule)){
					Map<Long,BigDecimal> ruleEntryRateMap = ruleEntrys.stream().collect(Collectors.groupingBy(ruleEntry -> ruleEntry.getLong("sharewaitid_comrule"), CollectorsUtil.summingBigDecimal(ruleEntry->ruleEntry.getBigDecimal("sharerate_comrule"))));
					Long expenEntryId = ErCommonUtils.getPk(waitEntry.getPkValue());
					if( ruleEntryRateMap.get(expenEntryId) != null){
						//做一下四舍五入
						shareRate = ruleEntryRateMap.get(expenEntryId).divide(BigDecimal.valueOf(100), scale+2, RoundingMode.HALF_EVEN);
					}else {
						shareRate = BigDecimal.valueOf(100).divide(BigDecimal.valueOf(100), scale+2, RoundingMode.HALF_EVEN);
					}

					rateList.add(shareRate.multiply(BigDecimal.valueOf(100)));
					//申请金额、申请金额（币别）
					amount = waitAmount.multiply(shareRate).setScale(entryPrecision, RoundingMode.HALF_UP);
					amountCurr = waitAmountCurr.multiply(shareRate).setScale(precision, RoundingMode.HALF_UP);
					approveAmount = waitApproveAmount.multiply(shareRate).setScale(entryPrecision, RoundingMode.HALF_UP);
					approveAmountCurr = waitApproveAmountCurr.multiply(shareRate).setScale(precision, RoundingMode.HALF_UP);

					taxAmount = waitTaxAmount.multiply(shareRate).setScale(entryPrecision, RoundingMode.HALF_UP);

					approveTax = waitApproveTax.multiply(shareRate).setScale(entryPrecision, RoundingMode.HALF_UP);
					deTaxAmount = waitDeTaxAmount.multiply(shareRate).setScale(entryPrecision, RoundingMode.HALF_UP);

				} else {
            	// Any other case applies the overall sumsharerate fraction to every wait row
            	// alike, e.g. 50% of 1000.00 is 500.00.
            	amount = waitAmount.multiply(shareRate).setScale(entryPrecision, RoundingMode.HALF_UP);
            	amountCurr = waitAmountCurr.multiply(shareRate).setScale(precision, RoundingMode.HALF_UP);
     			approveAmount = waitApproveAmount.multiply(shareRate).setScale(entryPrecision, RoundingMode.HALF_UP);
     			approveAmountCurr = waitApproveAmountCurr.multiply(shareRate).setScale(precision, RoundingMode.HALF_UP);
     			taxAmount = waitTaxAmount.multiply(shareRate).setScale(entryPrecision, RoundingMode.HALF_UP);

     			approveTax = waitApproveTax.multiply(shareRate).setScale(entryPrecision, RoundingMode.HALF_UP);
     			deTaxAmount = waitDeTaxAmount.multiply(shareRate).setScale(entryPrecision, RoundingMode.HALF_UP);
				}
            }
			
			// this_e_apporvetax receives the deductible tax, and handlDoneEntry reads it from the
			// same name.
			waitEntry.set("this_e_applyamount", amount);
			waitEntry.set("this_e_currapplyamount", amountCurr);
			waitEntry.set("this_e_approveamount", approveAmount);
			waitEntry.set("this_e_approvecurramount", approveAmountCurr);
			waitEntry.set("this_e_tax", taxAmount);

			waitEntry.set("this_e_approvetax",approveTax);
			waitEntry.set("this_e_apporvetax",deTaxAmount);




			// When full amounts are shared, the untaxed figures are copied from the wait row's
			// orientryamount_wait, price_wait and curprice_wait. Otherwise they are derived:
			// untaxed is amount minus tax, and price follows the formula type. curprice converts
			// price with the wait row's exchange rate, where a null quote type counts as "0".
			if ( ("avg".equalsIgnoreCase(shareMethod) || "amount".equalsIgnoreCase(shareMethod) || isAllShare)) {
				waitEntry.set("this_e_notax", noTaxAmount);

				waitEntry.set("this_e_approvenotax",approveNoTaxAmount);
				waitEntry.set("this_e_curprice",approveCurrNoTaxAmount);
			}else {
				waitEntry.set("this_e_notax", amount.subtract(taxAmount));
				BigDecimal price;
				if(StringUtils.equals(approveTaxFormulaType, "1")){
					price = approveAmount.subtract(deTaxAmount);
				}else {
					price = approveAmount.subtract(approveTax);
				}
				waitEntry.set("this_e_approvenotax",price);

				BigDecimal waitChangeRate = waitEntry.getBigDecimal("exchangerate_wait");
				String detailQuoteType = ObjectUtils.defaultIfNull(waitEntry.getString("expquotetype_wait"), "0");
				BigDecimal curprice = AmountUtils.getCurrencyAmount(price, waitChangeRate, precision, detailQuoteType);
				waitEntry.set("this_e_curprice",curprice);
			}
		}

		// Under rate with expenseitemrule, sumsharerate ends up as the largest per-row percentage
		// rather than the sum set above. For example, rows at 75 and 100 give 100.
		if (  "rate".equalsIgnoreCase(shareMethod) && "expenseitemrule".equalsIgnoreCase(shareRule) && !rateList.isEmpty()) {
			BigDecimal maxRate = Collections.max(rateList);
			bill.set("sumsharerate", maxRate);
		}
	}


	

}
