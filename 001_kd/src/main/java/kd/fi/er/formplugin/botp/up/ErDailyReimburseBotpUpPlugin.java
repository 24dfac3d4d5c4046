/*
 * Lets a reimbursement bill draw source bills of type er_dailyapplybill into its writeoffapply
 * entry, and keeps the writeoffapply entry, the writeoffmoney entry and the amounts consistent.
 * The addapplycheck operation opens a modal er_apply_draw picker filled by getBillList;
 * closedCallBack draws each picked bill and paints the results onto the form. Deleting an
 * application row removes every row from that application, along with writeoffmoney rows for
 * er_dailyloanbill bills tracked downstream of it, and then recalculates amounts. Changing
 * costcompany prunes writeoffmoney rows according to company parameters, and hyperlinks in three
 * grids open their source bills.
 */
package kd.fi.er.formplugin.botp.up;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.operate.formop.DeleteEntry;
import kd.bos.form.operate.formop.NewEntry;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.fi.er.business.daily.reimburse.WriteOffTypeEnum;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.formplugin.botp.up.service.BotpDrawServiceStdImpl;
import kd.fi.er.formplugin.botp.up.service.IBotpDrawService;
import kd.fi.er.formplugin.botp.up.service.ValidBillArg;

public class ErDailyReimburseBotpUpPlugin extends ErAbstractBotpUpPlugin implements RowClickEventListener {
	@Override
	public void registerListener(EventObject e) {		
		super.registerListener(e);
		// 核销申请明细（日常费用申请单）
		AbstractGrid writeoffapplyEntry = this.getControl("writeoffapply");
		// Each grid is looked up by key and may be null when the layout lacks it, so listeners are
		// attached only when it exists. Only writeoffapply also gets row clicks.
		if (writeoffapplyEntry != null) {
			writeoffapplyEntry.addRowClickListener(this);
			writeoffapplyEntry.addHyperClickListener(this);
		}
		AbstractGrid clearLoanEntry = this.getControl("writeoffmoney");
		if (clearLoanEntry != null) {
			clearLoanEntry.addHyperClickListener(this);
		}
		AbstractGrid withholdingentry = this.getControl("withholdingentry");
		if (withholdingentry != null) {
			withholdingentry.addHyperClickListener(this);
		}		
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		Object source = args.getSource();
		if (source instanceof NewEntry) {
			NewEntry newEntry = (NewEntry) source;
			String operateKey = newEntry.getOperateKey(); 
			// The default new-row action is cancelled and replaced by the picker. The callback id
			// equals the form id, which is what closedCallBack matches. Passing true makes the
			// candidate query also accept bills where the applier is a project owner.
			if ("addapplycheck".equalsIgnoreCase(operateKey)) {
				args.setCancel(true);
				// 交单申请抽单
				FormShowParameter formShowParameter = new FormShowParameter();
				formShowParameter.setFormId("er_apply_draw");
				formShowParameter.setCloseCallBack(new CloseCallBack(this, "er_apply_draw"));
				formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
				formShowParameter.setCustomParam("billlist", getBillList(true));
				formShowParameter.setCustomParam("writeofftype", getWriteType());
				this.getView().showForm(formShowParameter);
			}
			
		} else if (source instanceof DeleteEntry) {
			// The base delete handling runs first for every DeleteEntry, before the
			// writeoffapply-specific logic.
			handleDeleteEvt(args, source);
			
			String operateKey = ((DeleteEntry)source).getOperateKey(); 
			if ("deleteapplyentry".equalsIgnoreCase(operateKey)) {				
				// 核销申请明细（日常费用申请单）
				int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex("writeoffapply");
				DynamicObject entryRowEntity = this.getModel().getEntryRowEntity("writeoffapply", entryCurrentRowIndex);
				// The default delete is cancelled only when a current row exists; then every row
				// sharing its source application id is removed, not only the selected one.
				if (entryRowEntity != null) {
					args.setCancel(true);
					Object sourceApplyBillId = entryRowEntity.get("sourceapplybillid");
					
					this.deleteEntryBySourceBillId("writeoffapply", "sourceapplybillid", sourceApplyBillId);

					// 查找抽单的申请单，对应带出的借款单要一同删掉
					Map<String, HashSet<Long>> findTargetBills = BFTrackerServiceHelper.findTargetBills("er_dailyapplybill", new Long[] { Long.valueOf((String)sourceApplyBillId) });
					HashSet<Long> hashSet = findTargetBills.get("er_dailyloanbill");
					if (hashSet != null) {
						Iterator<Long> iterator = hashSet.iterator();
						while (iterator.hasNext()) {
							// The variable now holds a Long, but deleteEntryBySourceBillId
							// compares by text, so a Long id still matches a stored string id.
							sourceApplyBillId = iterator.next();
							this.deleteEntryBySourceBillId("writeoffmoney", "sourcebillid", sourceApplyBillId);
						}
					}

					// 重新计算金额
					recalculateAmount();
				}
			}
		}	
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		if ("deleteapplyentry".equalsIgnoreCase(args.getOperateKey())) {
		}
	}
	
	/**
	 * Indexes are collected first and deleted in one call, so earlier deletions cannot shift later
	 * indexes. A row matches only when its stored value equals the id's toString form. With no
	 * matches the model is not touched.
	 */
	private void deleteEntryBySourceBillId(String entryName, String sourcebillName, Object sourcebillid) {
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(entryName);
		List<Integer> deleteIndex = Lists.newArrayList();
		for (int i=0; i < entryEntity.size(); i++) {
			if (sourcebillid.toString().equals((entryEntity.get(i).get(sourcebillName)))) {
				deleteIndex.add(i);
			}
		}
		if(deleteIndex.isEmpty()) {
			return;
		}
		this.getModel().deleteEntryRows(entryName, deleteIndex.stream().mapToInt(Integer::intValue).toArray());

		
	}
	
	/**
	 * Variant for callers that match only on the applier, without project owners.
	 */
	protected Object getBillList() {
		return getBillList(false);
	}
	
	/**
	 * The base filter is billstatus "E" with a positive original balance on the expense entry. The
	 * company parameter relatapplybillfilterrange then narrows it. "0" adds applier (or project
	 * owner) and company, "1" adds org equal to getDept, and "2" adds company. Any other value
	 * adds nothing. For example, filterType "1" with org id 100 adds org = 100.
	 */
	protected Object getBillList(boolean includeApplierAndProjectOwer) {
		IBotpDrawService drawService = new BotpDrawServiceStdImpl(this.getModel(), this.getView());
		String selectFieds = "id as billid,billno,applier,org,company,description,bizdate,"
				+ "expenseentryentity.expenseitem as expenseitem,"
				+ "expenseentryentity.entrycurrency as entrycurrency,"
				+ "expenseentryentity.exchangerate as exchangerate,"
				+ "expenseentryentity.orgiexpebalanceamount as orgiexpebalanceamount,"
				+ "expenseentryentity.expebalanceamount as expebalanceamount,"
				+ "expenseentryentity.id as entryid";
		
		QFilter qFilter = new QFilter("billstatus", "=", "E");
		qFilter.and(new QFilter("expenseentryentity.orgiexpebalanceamount", ">", BigDecimal.ZERO));
		String filterType = ErCommonUtils.getEMParameter(this.getCompany(),
				"relatapplybillfilterrange").toString();
		switch (filterType) {
		// 申请人及公司
		case "0":
			if (includeApplierAndProjectOwer) {
				qFilter.and(new QFilter("applier", "=", this.getApplier())
						.or("projectower.FBASEDATAID_id", "in", Collections.singletonList(this.getApplier())));
			} else {
				qFilter.and(new QFilter("applier", "=", this.getApplier()));
			}
			// 公司
			qFilter.and(new QFilter("company", "=", this.getCompany()));
			break;
		// 成本中心
		case "1":
			qFilter.and(new QFilter("org", "=", this.getDept()));
			break;
		// 公司
		case "2":
			qFilter.and(new QFilter("company", "=", this.getCompany()));
			break;
		default:
			break;
		}
		// The currency condition is added only when this bill type has a currency property and a
		// value is set.
		if (this.getModel().getDataEntity().getDynamicObjectType().getProperties()
				.containsKey("currency")) {
			Object currency = ErCommonUtils.getPk(getView().getModel().getValue("currency"));
			if (currency != null) {
				qFilter.and(new QFilter("currency", "=", currency));
			}
		}
		ValidBillArg arg = new ValidBillArg("er_dailyapplybill", selectFieds, new QFilter[] {qFilter});
		// The ids already present in writeoffapply are passed along with the query to the draw
		// service.
		return drawService.getValidBills(this.getExistPks(), arg);
	}
	
	/**
	 * Groups the writeoffapply rows by source application id into lists of source entry ids. For
	 * example, rows (A,1), (A,2), (B,5) give {A:[1,2], B:[5]}. An empty entry gives an empty map,
	 * and duplicate entry ids are kept.
	 */
	private Map<Long, List<Long>> getExistPks() {
		Map<Long, List<Long>> result = new HashMap<>();
		
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("writeoffapply");
		if (entryEntity == null || entryEntity.size() < 1) {
			return result;
		}
		
		for (DynamicObject row : entryEntity) {
			long sourcebillid = row.getLong("sourceapplybillid");
			List<Long> entryIds = result.get(sourcebillid);
			if (entryIds == null) {
				entryIds = new ArrayList<>();
				result.put(sourcebillid, entryIds);
			}
			entryIds.add(row.getLong("sourceapplyentryid"));
		}
		
		return result;
	}
	
	@Override 
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		String actionId = closedCallBackEvent.getActionId();
		IBotpDrawService drawService = new BotpDrawServiceStdImpl(this.getModel(), this.getView());
		// Each returned map entry is drawn separately, and all results are painted in one call.
		// The expense entry is refreshed even when nothing was returned.
		if (actionId.equals("er_apply_draw")) {
			@SuppressWarnings("unchecked")
			Map<String, ListSelectedRowCollection> returnData = (Map<String, ListSelectedRowCollection>)closedCallBackEvent.getReturnData();
			if (returnData != null) {
				List<DynamicObject> dataEntitysDyn = new ArrayList<>();
				for (Map.Entry<String, ListSelectedRowCollection> bill : returnData.entrySet()) {
					List<DynamicObject> drawResult = drawService.draw(bill);
					dataEntitysDyn.addAll(drawResult);
				}
				if (!dataEntitysDyn.isEmpty()) {
					drawService.paint(dataEntitysDyn);
				}
			}
			this.getView().updateView("expenseentryentity");
		}
	}
	
	@Override
	protected Map<Long, List<Long>> getFilterBill() {
		Map<Long, List<Long>> result = new HashMap<>();
		DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("writeoffmoney");
		if (entryEntity == null || entryEntity.size() < 1) {
			return result;
		}
		for (DynamicObject row : entryEntity) {
			long sourcebillid = row.getLong("sourcebillid");
			List<Long> entryIds = result.get(sourcebillid);
			if (entryIds == null) {
				entryIds = new ArrayList<>();
				result.put(sourcebillid, entryIds);
			}
			entryIds.add(row.getLong("sourceentryid"));
		}
		
		return result;
	}
	@Override
	protected String getOperateKey() {
		return "newaccentry";
	}

	@Override
	protected void recalculateAmount() {
		IDataModel dataModel = this.getModel();
		boolean modify = true;
		// modify is always true, so this block runs whenever there are expense rows. Only the
		// first row's expeapprovecurramount is zeroed and restored.
		if (modify) {
			DynamicObjectCollection expense = dataModel.getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
			if (expense != null && expense.size() > 0) {
				BigDecimal approveCurrAmountOld = (BigDecimal) dataModel.getValue("expeapprovecurramount", 0);

				// 先静默置零再写回原值，以触发金额的联动重算
				dataModel.beginInit();
				dataModel.setValue("expeapprovecurramount", 0, 0);
				dataModel.endInit();

				dataModel.setValue("expeapprovecurramount", approveCurrAmountOld, 0);
			}
		}
		
		// The two advconap panels are refreshed after the amount change, whether or not the amount
		// block ran.
		IBillView billView = (IBillView)this.getView();
		billView.updateView("advconap");
		billView.updateView("advconap21");
	}
	
	@Override
	protected String getRuleId(String entityName) {
		// er_dailyloanbill gets its own rule id; every other entity name gets the second id.
		if ("er_dailyloanbill".equals(entityName)) {
			return "508550209765139456";
		}
		return "509107801872743424";
	}
	
	@Override
	protected boolean getWriteType() {
		// True only when the page cache holds the CURR_WO value under writeOffType. A missing
		// cache entry yields false.
		return WriteOffTypeEnum.CURR_WO.getValue().equals(this.getPageCache().get("writeOffType"));
	}
	
	@Override
	protected Long getCostCompany() {
		DynamicObject costCompany = (DynamicObject) this.getModel().getValue("costcompany");
		// The company-style getters return 0L for an empty field, while getApplier returns null.
		return costCompany == null ? 0L : costCompany.getLong("id");
	}
	
	@Override
	protected Long getCompany() {
		DynamicObject company = (DynamicObject) this.getModel().getValue("company");
		return company == null ? 0L : company.getLong("id");
	}
	
	@Override
	protected Long getDept() {
		DynamicObject dept = (DynamicObject) this.getModel().getValue("org");
		return dept == null ? 0L : dept.getLong("id");
	}
	
	@Override
	protected Object getApplier() {
		DynamicObject applier = (DynamicObject) this.getModel().getValue("applier");
		return applier == null ? null : applier.getPkValue();
	}
	
	@Override
	protected String getDetailType() {
		return "";
	}
	
	@Override
	protected DynamicObject mergeResult(List<DynamicObject> dataEntitysDyn) {
		// The first drawn bill is the base. Loan write-off rows from later bills are appended
		// unless their entry id plus bill id key was already added. The set is updated while
		// appending, so duplicates between the later bills are dropped.
		DynamicObject result = dataEntitysDyn.get(0);
		Set<String> contains = new HashSet<>();
		DynamicObjectCollection clearLoanEntry = result.getDynamicObjectCollection("writeoffmoney");
		for(DynamicObject clearRow : clearLoanEntry) {
			// The key is the two string values joined with no separator; for example, entry "12"
			// and bill "345" give "12345". Rows already in the base bill are all kept, and only
			// their keys are recorded.
			contains.add(clearRow.getString("sourceentryid") + clearRow.getString("sourcebillid"));
		}
		
		for(int i=1;i < dataEntitysDyn.size();i++) {
			DynamicObject temp = dataEntitysDyn.get(i);
			DynamicObjectCollection tempClearLoanEntry = temp.getDynamicObjectCollection("writeoffmoney");
			for(DynamicObject tempClearRow : tempClearLoanEntry) {
				String conStr = tempClearRow.getString("sourceentryid") + tempClearRow.getString("sourcebillid");
				if (contains.add(conStr)) {
					// Rows are appended to the first bill's own collection, so the first element
					// of the input list is modified in place.
					clearLoanEntry.add(tempClearRow);
				}
			}
		}
		return result;
	}
	
	@Override
	protected String getDelelteOperateKey() {
		return "deleteaccentry";
	}
	
	/**
	 * The clicked field decides which id and fallback type are read: loanbillnov1 uses
	 * sourcebillid/srcbilltype, applybillno uses sourceapplybillid with er_dailyapplybill, and
	 * withholdingbillno converts the Long whsrcbillid to text. The type from getOpenBillType takes
	 * precedence; any other field opens nothing.
	 */
	public void hyperLinkClick(HyperLinkClickEvent hyperLinkClickEvent) {
		// 通过srcbilltype确定
		String openBillId = null;
		String openBillType = null;
		String srcbilltype = null;
		int rowIndex = hyperLinkClickEvent.getRowIndex();
		if ("loanbillnov1".equals(hyperLinkClickEvent.getFieldName())) {
			openBillId = (String)this.getModel().getValue("sourcebillid", rowIndex);
			srcbilltype = (String)this.getModel().getValue("srcbilltype", rowIndex);
		} else if ("applybillno".equals(hyperLinkClickEvent.getFieldName())) {
			openBillId = (String)this.getModel().getValue("sourceapplybillid", rowIndex);
			srcbilltype = "er_dailyapplybill";
		} else if ("withholdingbillno".equals(hyperLinkClickEvent.getFieldName())) {
			openBillId = Long.toString((Long)this.getModel().getValue("whsrcbillid", rowIndex));
			srcbilltype = (String)this.getModel().getValue("whsrcbilltype", rowIndex);
		}
		if (openBillId != null) {
			openBillType = this.getOpenBillType(openBillId);
		}
		if (openBillType != null) {
			this.openLinkedForm(openBillId, openBillType);
		} else if (srcbilltype != null) {
			this.openLinkedForm(openBillId, srcbilltype);
		}
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String propName = e.getProperty().getName();
		// Only costcompany triggers work here; other property changes are ignored.
		switch(propName) {
		case "costcompany":
			this.clearLoanEntry();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Parameters are read for getCompany, the company field, not for costcompany. Loan draw range
	 * "1" removes rows whose srcbilltype is er_dailyloanbill or er_tripreqbill. publicupbillrange
	 * "1" or "4" removes er_prepaybill rows.
	 */
	private void clearLoanEntry() {
		//clear loanbill entry
		Long companyId = this.getCompany();
		String loaRangeType = SystemParamterUtil.getLoanDrawRange(companyId);

		DynamicObjectCollection collection = this.getModel().getDataEntity(true).getDynamicObjectCollection("writeoffmoney");

		if (StringUtils.equals(loaRangeType, "1")) {
			RefObject<int[]> refObject = this.getIndexs(collection, Arrays.asList("er_dailyloanbill", "er_tripreqbill"));
			if (refObject.getValue() != null && refObject.getValue().length > 0) {
				this.getModel().deleteEntryRows("writeoffmoney", refObject.getValue());
			}
		}
		//clear prepayment entry
		String publicupbillrange = SystemParamterUtil.getPublicupbillrange(companyId);
		if ("1".equals(publicupbillrange) || "4".equals(publicupbillrange)) {
			RefObject<int[]> refObject = this.getIndexs(collection, Collections.singletonList("er_prepaybill"));
			if (refObject.getValue() != null && refObject.getValue().length > 0) {
				this.getModel().deleteEntryRows("writeoffmoney", refObject.getValue());
			}
		}
	}

	/**
	 * The returned value stays null when nothing matches, which is why callers check both null and
	 * length. For example, srcbilltypes [loan, prepay, trip] with the list {loan, trip} give [0,
	 * 2].
	 */
	private RefObject<int[]> getIndexs(DynamicObjectCollection collection, List list) {
		RefObject<int[]> refObject = new RefObject<>();
		List<Integer> arr = new ArrayList<>(5);
		for (int i = 0; i < collection.size(); ++i) {
			if (list.contains(collection.get(i).get("srcbilltype"))) {
				arr.add(i);
			}
		}
		if (arr.size() > 0) {
			int[] a = new int[arr.size()];
			int index = 0;
			for (Integer i : arr) {
				a[index++] = i;
			}
			refObject.setValue(a);
		}
		return refObject;
	}
}
