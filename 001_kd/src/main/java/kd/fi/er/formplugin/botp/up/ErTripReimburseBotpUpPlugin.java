/*
 * Form plugin for the trip reimbursement bill that manages its loan-clearing entry
 * ("clearloanentry") and write-off apply entry on top of ErAbstractBotpUpPlugin. It feeds the
 * parent the loan-bill-to-entry-id map, a rule id per source entity, the write-off type and the
 * company, cost company, department and applier ids. It also merges several drawn results into one
 * bill by removing repeated loan rows. recalculateAmount rebuilds pay amounts, the pay total label
 * and checkloanamount from the entries. Hyperlink clicks open the linked loan bill, the trip
 * request bill or a modal travel-route form, and a cost company change can empty the loan entry.
 */
package kd.fi.er.formplugin.botp.up;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.operate.formop.DeleteEntry;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.daily.reimburse.WriteOffTypeEnum;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

/**
 * 出差报销单下游单据插件
 */
public class ErTripReimburseBotpUpPlugin extends ErAbstractBotpUpPlugin {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		// Either grid can be missing from the current layout, so a listener is added only when
		// getControl returns the grid.
		AbstractGrid clearLoanEntry = this.getControl("clearloanentry");
		AbstractGrid writeOffApplyEntry = this.getControl("writeoffapply");

		if (clearLoanEntry != null) {
			clearLoanEntry.addHyperClickListener(this);
		}

		if (writeOffApplyEntry != null) {
			writeOffApplyEntry.addHyperClickListener(this);
		}
	}

	@Override
	protected Map<Long, List<Long>> getFilterBill() {
		// Groups reqaccountentryid by loanbillid, e.g. rows (10,1), (10,2), (11,3) give {10:[1,2],
		// 11:[3]}; repeated ids stay in the list and an empty entry gives an empty map.
		Map<Long, List<Long>> result = new HashMap<>();
		DynamicObjectCollection entryEntity = getModel().getEntryEntity("clearloanentry");
		for (DynamicObject row: entryEntity) {
			long sourcebillid = row.getLong("loanbillid");
			List<Long> entryIds = result.get(sourcebillid);
			if (entryIds == null) {
				entryIds = new ArrayList<>();
				result.put(sourcebillid, entryIds);
			}
			entryIds.add(row.getLong("reqaccountentryid"));
		}
		return result;
	}

	@Override
	protected String getDetailType() {
		// Always empty for this bill, whereas the public reimbursement plugin reads its detailtype
		// field.
		return "";
	}

	@Override
	protected void handleDeleteEvt(BeforeDoOperationEventArgs args, Object source) {
		DeleteEntry deleteEntry = (DeleteEntry) source;
		String operateKey = deleteEntry.getOperateKey();
		
		// Only the deleteClearLoanEntry operation on an entity whose id contains "_ssc" is
		// checked; every other delete passes through untouched.
		if (getDelelteOperateKey().equalsIgnoreCase(operateKey) && getView().getEntityId().contains("_ssc")) {
			
			String entryId = (String) deleteEntry.getParameter().get("entryId");
			EntryGrid entryGrid = getControl(entryId);
			int[] rowIndexs = entryGrid.getSelectRows();
			if(rowIndexs != null) {
				// Each selected row is checked on its own, so selecting rows with 0 and 50 cancels
				// the whole delete; a null or zero snapshot amount lets a row go.
				for(int index:rowIndexs) {
					// 判断是否冲借款数，大于0 不允许删除
					Object value = this.getModel().getValue("snaploanclearoriamount", index);
					if(value !=null && ((BigDecimal)value).compareTo(BigDecimal.ZERO) > 0) {
						this.getView().showMessage(ResManager.loadKDString("删除失败","ErTripReimburseBotpUpPlugin_0","fi-er-formplugin",new Object[0]),
								ResManager.loadKDString("已提交的冲借款不允许删除","ErTripReimburseBotpUpPlugin_1","fi-er-formplugin",new Object[0]), MessageTypes.Default);
						args.setCancel(true);
					}
				}

			}
		}
	}

	@Override
	protected String getOperateKey() {
		return "newclearloanentry";
	}

	@Override
	protected void recalculateAmount() {
		IDataModel dataModel = this.getModel();
		boolean modify = true;
		// 借款核销币种, 冲借款后重新计算本位币
		String loanType = (String) getModel().getValue("loanchecktype");
		// The loan-clear rows are recalculated for the current loanchecktype first; then the pay
		// amounts, the pay total label and checkloanamount are rebuilt from the entries.
		AmountChangeUtil.loanClearEntryChange(this.getView(), this.getModel(), loanType);
		if (modify) {
			AmountChangeUtil.refreshPayAmount(this.getView(), dataModel, loanType);
			// 重新计算合计金额
			AmountChangeUtil.showPayAmountLable(dataModel, this.getControl("totalencashamountlabel"),
					"encashamount");
			//重新计算本次冲借款(评估）
			BigDecimal	totalClearLoanAmount = AmountUtils.getEntryAmount(dataModel,
					"clearloanentry", "loanclearamount");
			// checkloanamount takes the total AmountUtils.getEntryAmount derives from every row's
			// loanclearamount, e.g. rows of 300 and 200 give 500.
			this.getModel().setValue("checkloanamount",totalClearLoanAmount);
		}
		// 刷新金额相关面板
		IBillView billView = (IBillView) this.getView();
		// Both amount panels are redrawn so the values just set on the model become visible.
		billView.updateView("advconap1");
		billView.updateView("advconap2");
	}


	@Override
	protected String getRuleId(String entityName) {
		// Only er_dailyloanbill gets its own rule id; every other source entity falls back to the
		// default id.
		if ("er_dailyloanbill".equals(entityName)){
			return "514160845400318976";
		}
		return "514155471423153152";
	}
	@Override
	protected boolean getWriteType() {
		String loanType = (String) getModel().getValue("loanchecktype");
		// True only when loanchecktype equals the CURR_WO value; a null or other type gives false.
		return WriteOffTypeEnum.CURR_WO.getValue().equals(loanType);
	}

	@Override
	protected Long getCostCompany() {
		DynamicObject costCompany = (DynamicObject) getModel().getValue("costcompany");
		// An empty field yields 0, not null, in this method and the next two; getApplier instead
		// returns null.
		return costCompany == null ? 0 : costCompany.getLong("id");
	}

	@Override
	protected Long getCompany() {
		DynamicObject company = (DynamicObject) getModel().getValue("company");
		return company == null ? 0 : company.getLong("id");
	}
	@Override
	protected Long getDept() {
		DynamicObject dept = (DynamicObject) getModel().getValue("org");
		return dept == null ? 0 : dept.getLong("id");
	}
	@Override
	protected Object getApplier() {
		DynamicObject applier = (DynamicObject) getModel().getValue("applier");
		return applier == null ? null : applier.getPkValue();
	}

	@Override
	protected DynamicObject mergeResult(List<DynamicObject> dataEntitysDyn) {
		// The first entity is the base that is returned, so the list must hold at least one
		// entity.
		DynamicObject result = dataEntitysDyn.get(0);
		Set<String> contains = new HashSet<>();
		DynamicObjectCollection clearLoanEntry = result.getDynamicObjectCollection("clearloanentry");
		for (DynamicObject clearRow: clearLoanEntry) {
			contains.add(clearRow.getString("reqaccountentryid") + clearRow.getString("loanbillid"));
		}
		// Rows from later entities are appended in order; e.g. base keys {A,B} and a second entity
		// with B and C adds only C.
		for (int i=1; i<dataEntitysDyn.size(); i++) {
			DynamicObject temp = dataEntitysDyn.get(i);
			DynamicObjectCollection tempClearLoanEntry = temp.getDynamicObjectCollection("clearloanentry");
			for (DynamicObject tempClearRow: tempClearLoanEntry) {
				String conStr = tempClearRow.getString("reqaccountentryid") + tempClearRow.getString("loanbillid");
				// Each appended row's key is added to the set, so a row is appended only once.
				if (!contains.contains(conStr)){
					clearLoanEntry.add(tempClearRow);
					contains.add(conStr);
				}
			}
		}

		return result;
	}

	@Override
	protected String getDelelteOperateKey() {
		return "deleteClearLoanEntry";
	}


	@Override
	public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
		Object openBillId = null;
		String openBillType = null;
		String srcbilltype = null;
		int rowIndex = hyperLinkClickEvent.getRowIndex();

		// Loan number links resolve the bill type from the row's loan id; srcbilltype from the row
		// is kept as the fallback used below.
		if ("loanbillno".equals(hyperLinkClickEvent.getFieldName())) {
			openBillId = getModel().getValue("loanbillid",rowIndex);
			srcbilltype = (String) getModel().getValue("srcbilltype",rowIndex);
		} else if ("applybillno".equals(hyperLinkClickEvent.getFieldName())) {// 根据申请单编号跳转差旅申请单
			String billNumber = (String) getModel().getValue("applybillno",rowIndex);
			String srcBillIdStr = (String)getModel().getValue("sourceapplybillid", rowIndex);
			Long srcBillId = null;
			String billType= null;
			// The short-circuit sets billType only when the id string is numeric; a known type
			// opens the bill by id, otherwise the code falls back to a lookup by bill number.
			if (StringUtils.isNumeric(srcBillIdStr) && (billType = getOpenBillType(srcBillIdStr)) != null) {
				srcBillId = Long.valueOf(srcBillIdStr);
				this.openLinkedForm(srcBillId, billType);
				return;
			}
			billType = "er_tripreqbill";
			// Nothing opens if no trip request bill has that number.
			DynamicObject bill = BusinessDataServiceHelper.loadSingleFromCache("er_tripreqbill", "id", new QFilter[] {new QFilter("billno","=",billNumber)});
			if (bill == null) {
				return;
			}
			srcBillId = bill.getLong("id");
			this.openLinkedForm(srcBillId, billType);
			return;
		} else if ("applyamount".equals(hyperLinkClickEvent.getFieldName())) {// 点击核销申请单分录的申请金额时，弹出申请单的行程路线
			// The bill number and the id both come from the clicked row.
			String applybillNo = (String) getModel().getValue("applybillno",rowIndex);
			String srcBillIdStr = (String)getModel().getValue("sourceapplybillid", rowIndex);
			// The modal receives the clicked row's bill number and id as custom parameters.
			FormShowParameter formShowParameter = new FormShowParameter();
			formShowParameter.setFormId("er_tripreqbilltravelroute");
			formShowParameter.setCustomParam("billno", applybillNo);
			formShowParameter.setCustomParam("id", srcBillIdStr);
			formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
			this.getView().showForm(formShowParameter);
			return;
		}

		// Only the loanbillno branch reaches this point; for any other field both values stay null
		// and nothing opens.
		if (openBillId != null) {
			openBillType = this.getOpenBillType(openBillId.toString());
		}

		if (openBillType != null) {
			this.openLinkedForm(openBillId, openBillType);
		} else if (srcbilltype != null){
			this.openLinkedForm(openBillId, srcbilltype);
		}
	}

	public void propertyChanged(PropertyChangedArgs e) {
		String propName = e.getProperty().getName();
		switch(propName) {
			case "costcompany":
				clearLoanEntry();
				break;
		}
	}
	
	private void  clearLoanEntry() {
		// The draw range is looked up with the company id from getCompany, not the cost company
		// that changed, and only the value "1" empties the loan entry.
		Long companyId = getCompany();
		String loaRangeType = SystemParamterUtil.getLoanDrawRange(companyId);
		if(StringUtils.equals(loaRangeType, "1")) {
			// 提取借款范围为1时，切换成本公司需要清空冲借款分录数据
			this.getModel().deleteEntryData("clearloanentry");
		}
	}
}
