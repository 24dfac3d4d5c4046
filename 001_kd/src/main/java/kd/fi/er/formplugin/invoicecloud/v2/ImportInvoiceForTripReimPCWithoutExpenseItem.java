/*
 * Adds invoice import and invoice-to-trip-detail linking to a PC trip reimbursement form, without
 * creating expense detail rows from the imported invoices. Imported invoices pass through a fixed
 * chain of invoice services into the invoice entry. For bill kind "0", the user picks invoices and
 * trip details in a modal form; its result rewrites the "invoiceandexpense" relation rows, each
 * holding one invoice entry id and one expense detail id. The relation rows are then used to
 * refresh detail fields and the per-invoice link text. For bill kind "1", a shared utility does
 * the linking. Row and entry deletions trigger cleanup of relation rows that point at rows which
 * no longer exist.
 */
package kd.fi.er.formplugin.invoicecloud.v2;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteEntryEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.container.AdvContainer;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.invoicecloud.kingdee.InvoiceTypeEnum;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.kingdee.action.QueryBySerialNoAction;
import kd.fi.er.business.invoicecloud.v2.InvoiceContext;
import kd.fi.er.business.invoicecloud.v2.service.IInvoiceService;
import kd.fi.er.business.invoicecloud.v2.service.impl.InvoiceVo2BoService.CopyInvoiceVOToInvoiceEntryBOServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.OffsetAmountInvoiceServiceImpl;
import kd.fi.er.business.invoicecloud.v2.service.impl.createInvoiceService.CreateInvoiceServiceI;
import kd.fi.er.business.invoicecloud.v2.service.impl.mappingItemService.MappingItemWithOrgInvoiceServiceImp;
import kd.fi.er.business.invoicecloud.v2.util.InvoiceJsonParseUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.common.exception.invoice.InvoiceCloudException;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.common.model.invoice.bill.BillExpenseInfoFildKeyType;
import kd.fi.er.common.model.invoice.bill.BillOfInvoice;
import kd.fi.er.formplugin.invoicecloud.v2.util.RelateExpenseOrTripItemAndInvoiceUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 导入发票云(PC端, 不生成费用明细)
 */
public class ImportInvoiceForTripReimPCWithoutExpenseItem extends AbstractImportInvoiceForReimPCPlugin implements RowClickEventListener {
	private static final Log log=LogFactory.getLog(ImportInvoiceForTripReimPCWithoutExpenseItem.class);
	@Override
	protected String getItemEntryEntityKey() {
		// This key names the import button checked in itemClick, which opens the invoice selection
		// page.
		return "importnotcreateitem";
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Listens to the toolbar that carries the import and "mapinvoice" buttons. It also
		// registers this class as row-click listener on the expense detail grid, so entryRowClick
		// receives clicks there.
		addItemClickListeners("advcontoolbarap31");
		AbstractGrid expenseEntryGrid = (AbstractGrid) getView().getControl(BillOfInvoice.TripReimburseBill.getExpenseEntryEntityName());
		expenseEntryGrid.addRowClickListener(this);
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);

		// For bill kind "0" without auto mapping, each invoice's link text includes the expense
		// item name, so changing an item must rebuild that text.
		String name = e.getProperty().getName();
		if(StringUtils.equals(name,"expenseitem") && StringUtils.equals((String)getModel().getValue("billkind"),
				"0")){
			Boolean isAutoMapInvoice = (Boolean) getModel().getValue("automapinvoice");
			if (!isAutoMapInvoice){
				updateIsMapExpense();
			}
		}
	}

	/**
	 * 关联发票前校验行程、差旅明细和所选发票
	 * @param evt
	 */
	@Override
	public void beforeItemClick(BeforeItemClickEvent evt) {
		super.beforeItemClick(evt);
		String itemKey = evt.getItemKey();
		IDataModel model = this.getModel();
		// Validation order matters because each check assumes the previous one passed. There must
		// be at least one trip row, at least one detail row across all trips, and at least one
		// invoice row. Then comes a selection, which is required only for bill kind "0". Next, no
		// selected invoice may come from source "3", and all selected invoices must pass the
		// same-type check. Any failure shows a tip and cancels the click.
		if(StringUtils.equals(itemKey,"mapinvoice")){
			DynamicObjectCollection tripEntry = model.getEntryEntity("tripentry");
			int tripEntryCount = tripEntry.size();
			if(tripEntryCount<1){
				log.info("差旅报销单的行程分录数量为0, 不能关联发票");
				this.getView().showTipNotification(ResManager.loadKDString("请先添加行程！","ImportInvoiceForTripReimPCWithoutExpenseItem_0", "fi-er-formplugin"));
				evt.setCancel(true);
				return;
			}
			// Sums detail rows over every trip. For example, trips holding 0 and 2 details give 2,
			// which passes even though the first trip is empty.
			int tripInfoEntry = 0;
			for(int i=0;i<tripEntry.size();i++){
				DynamicObjectCollection expenseEntry = tripEntry.get(i).getDynamicObjectCollection("entryentity");
				tripInfoEntry = tripInfoEntry+expenseEntry.size();
			}
			if(tripInfoEntry<1){
				log.info("差旅报销单的差旅明细数量为0, 不能关联发票");
				this.getView().showTipNotification(ResManager.loadKDString("请先添加差旅明细！","ImportInvoiceForTripReimPCWithoutExpenseItem_1", "fi-er-formplugin"));
				evt.setCancel(true);
				return;
			}
			int invoiceEntryCount = this.getModel().getEntryRowCount("invoiceentry");
			if(invoiceEntryCount < 1){
				log.info("差旅报销单的发票信息分录数量为0, 不能关联费用");
				this.getView().showTipNotification(ResManager.loadKDString("请先导入发票信息！","ImportInvoiceForTripReimPCWithoutExpenseItem_2", "fi-er-formplugin"));
				evt.setCancel(true);
				return;
			}

			EntryGrid invoiceEntry = (EntryGrid)this.getControl("invoiceentry");
			int[] selected = invoiceEntry.getSelectRows();
			DynamicObjectCollection invoiceDobjEntry = model.getEntryEntity("invoiceentry");
			String billKind = (String)getModel().getValue("billkind");

			// Under bill kind "1" an empty selection passes here. The loop below is then skipped,
			// and the type check receives an empty id list.
			if(selected.length < 1 && StringUtils.equals(billKind,"0")) {
				log.info("当前选中发票信息分录为0行, 不能关联费用");
				this.getView().showTipNotification(ResManager.loadKDString("请先选择发票信息，再关联费用。","ImportInvoiceForTripReimPCWithoutExpenseItem_3", "fi-er-formplugin"));
				evt.setCancel(true);
				return;
			}

			//判断所选发票中是否包含商旅发票
			for (int i = 0; i < selected.length; i++) {
				String invoicefrom = invoiceDobjEntry.get(selected[i]).getString("invoicefrom");
				if(StringUtils.equals(invoicefrom,"3")){
					log.info("当前选中的发票中包含商旅发票, 不能关联费用：selected[i]");
					this.getView().showTipNotification(ResManager.loadKDString("选中发票中包含商旅发票，不能关联费用！请先取消选择商旅发票，再关联费用","ImportInvoiceForTripReimPCWithoutExpenseItem_4", "fi-er-formplugin"));
					evt.setCancel(true);
					return;
				}
			}

			// Turns selected grid indexes into invoice entry primary keys, which the type check
			// works on.
			List<Long> invoiceEntryIds = Arrays.stream(selected)
					.mapToObj(index -> ((Long) invoiceDobjEntry.get(index).getPkValue()))
					.collect(Collectors.toList());

			if(!checkIsAllowMapTripOrExpenseEntry(invoiceEntryIds)){
				this.getView().showTipNotification(ResManager.loadKDString("所选中的发票必须是同一种类型。", "ImportInvoiceForTripReimPCWithoutExpenseItem_5", "fi-er-formplugin"));
				evt.setCancel(true);
				return;
			}

		}

	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		String itemKey = evt.getItemKey();

		// Only when the dev flag is on and the simulator page is not configured does the import
		// button use data from a query action with a fixed argument. That data goes straight
		// through processInvoiceVO. Parse failures are only logged.
		if (ErStdConfig.isDev() && itemKey.equals(getItemEntryEntityKey())
				&& !ErStdConfig.getShowImportInvoiceDataSimulatorPC()) {
			// 开发环境下, 使用模拟数据导入发票
			QueryBySerialNoAction action = new QueryBySerialNoAction("test");
			String apiReturnJson = action.execute();
			try {
				List<InvoiceVO> invoiceVOs = InvoiceJsonParseUtils.parseInvoiceVO(apiReturnJson);
				processInvoiceVO(invoiceVOs);
			} catch (InvoiceCloudException ex) {
				log.error(ex);
			}
			return;
		}

		if (StringUtils.equalsIgnoreCase(itemKey, getItemEntryEntityKey())) {
			showSelectedInvoicePage();
		}
		else if(StringUtils.equalsIgnoreCase(itemKey,"mapinvoice")){
			// Ids are generated for all trip and detail rows first, so the relation rows and the
			// later share calculation have non-zero keys to reference.
			setAllTripInfoId();
			String billKind = (String) this.getModel().getValue("billkind");
			if(StringUtils.equals(billKind,"0")){
				showTripMapInvoice();
			}else if(StringUtils.equals(billKind,"1")){
				RelateExpenseOrTripItemAndInvoiceUtil.mapExpenseEntryAndInvoiceEntry(this.getView(),
						BillOfInvoice.TripReimburseBill);
				// After the utility links details and invoices for bill kind "1", offset and
				// special amounts are recomputed for every detail.
				InvoiceOffsetUtils.computeAllItemOffsetAndSpecial(this.getModel());
			}
		}

	}


	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		String actionId = closedCallBackEvent.getActionId();
		Object returnData = closedCallBackEvent.getReturnData();
		// Handles only the result of the link form opened by showTripMapInvoice. The invoice ids
		// come back as the comma-joined string built there; for example, "11,12" parses to [11,
		// 12].
		if(returnData != null && StringUtils.equals("er_tripexpensemapinvoice",actionId)){
			Map<String,Object> returnMap = (Map<String,Object>) returnData;
			List<Long> selectedTripItemIds = (List<Long>) returnMap.get("selectedTripItemIds");
			String selectedInvoiceIdStr = (String) returnMap.get("selectedInvoiceIds");
			List<Long> selectedInvoiceIds = Arrays.asList(StringUtils.split(selectedInvoiceIdStr,",")).stream()
					.map(invoiceIdStr-> Long.parseLong(invoiceIdStr.trim()))
					.collect(Collectors.toList());

			// The relation rows must be rewritten before updateIsMapExpense reads them to build
			// the link text. The tax-amount share is then recomputed only for the returned
			// invoices and trip details.
			updateInvoiceEntryAndExpenseEntry(selectedTripItemIds,selectedInvoiceIds);
			updateIsMapExpense();
			updateInvoiceContainerCollapse();

			// 刷新勾选发票在费用/行程明细的含税金额和差异金额
			String info = InvoiceUtils.refreshTaxAmountShare(this.getModel(), ErCommonUtils.getPk(this.getCostCompanyDO()),
					selectedInvoiceIds, selectedTripItemIds, InvoiceUtils.BillEntityType.TripReimburse);
			// 刷新发票分录和费用分录含税金额
			this.getView().updateView("taxamount",this.getModel().getEntryCurrentRowIndex("entryentity"));
			this.getView().updateView("tripentry");

			if(StringUtils.isNotBlank(info)){
				this.getView().showTipNotification(info);
			}
		}
	}

	/**
	 * Expands the invoice container once invoice rows exist; it never collapses it.
	 */
	private void updateInvoiceContainerCollapse() {
		int entryRowCount = this.getModel().getEntryRowCount("invoiceentry");
		AdvContainer invoiceAdvContainer = (AdvContainer) this.getControl("invoice_entry_container");
		if(entryRowCount>0){
			invoiceAdvContainer.setCollapse(false);
		}

	}

	/**
	 * 删除原始的关联关系，更新关联发票分录、费用明细
	 */
	private void updateInvoiceEntryAndExpenseEntry(List<Long> selectedTripItemIds,List<Long> selectedInvoiceIds) {
		IDataModel model = this.getModel();
		DynamicObject dataEntity = model.getDataEntity(true);
		DynamicObjectCollection invoiceAndExpense = dataEntity.getDynamicObjectCollection("invoiceandexpense");
		DynamicObjectCollection tripEntry = dataEntity.getDynamicObjectCollection("tripentry");
		DynamicObjectCollection invoiceEntry = dataEntity.getDynamicObjectCollection("invoiceentry");

		// 删除 所有被选中发票的原始的关联关系
		List<Integer> needDelIndexs = Lists.newArrayList();
		for (int i=0;i<invoiceAndExpense.size();i++){
			DynamicObject relation = invoiceAndExpense.get(i);
			Long invoiceId = relation.getLong("invoiceentryid");
			if(selectedInvoiceIds.contains(invoiceId)){
				needDelIndexs.add(i);
			}
		}
		log.info(String.format("delete InvoiceAndExpense Entry lines : %s",needDelIndexs.toString()));
		model.deleteEntryRows("invoiceandexpense",needDelIndexs.stream().mapToInt(index->index).toArray());

		//创建发票和费用项的关联关系
		selectedInvoiceIds.stream().forEach(selectedInvoiceId->{
			selectedTripItemIds.stream().forEach(tripItemId->{
				int newIndex = model.createNewEntryRow("invoiceandexpense");
				log.info(String.format("Create InvoiceAndExpense Entry line : %d , invoiceentryid : %d , tripItemId : %d",
						newIndex,selectedInvoiceId,tripItemId));
				model.setValue("invoiceentryid",selectedInvoiceId,newIndex);
				model.setValue("expenseentryid",tripItemId,newIndex);
			});
		});

		//更新行程分录里的费用明细
		int curTripIndex = model.getEntryCurrentRowIndex("tripentry");
		for(int i=0;i<tripEntry.size();i++){
			DynamicObjectCollection expenseEntry = tripEntry.get(i).getDynamicObjectCollection("entryentity");
			model.setEntryCurrentRowIndex("tripentry",i);
			for(int j=0;j<expenseEntry.size();j++){
				DynamicObject itemExpense = expenseEntry.get(j);
				String itemfrom = itemExpense.getString("itemfrom");
				if(StringUtils.equals(itemfrom,"3")){
					continue;
				}
				Long curExpenseItemId = (Long) itemExpense.getPkValue();

				// Gathers every invoice now linked to this detail from all relation rows, not only
				// from the invoices just chosen.
				Set<Long> currentSelectedInvoiceIds =
						invoiceAndExpense.stream()
								.filter(entry -> curExpenseItemId == entry.getLong("expenseentryid"))
								.map(entry -> entry.getLong("invoiceentryid"))
								.collect(Collectors.toSet());

				// Number and code are joined with commas in invoice-entry order, then shortened by
				// the InvoiceUtils limiters before being stored.
				String invoiceNo = invoiceEntry.stream()
						.filter(invoiceItem -> currentSelectedInvoiceIds.contains(invoiceItem.getPkValue()))
						.map(invoiceItem -> invoiceItem.getString("invoiceno"))
						.collect(Collectors.joining(","));

				String invoiceCode = invoiceEntry.stream()
						.filter(invoiceItem->currentSelectedInvoiceIds.contains(invoiceItem.getPkValue()))
						.map(invoiceItem->invoiceItem.getString("invoicecode"))
						.collect(Collectors.joining(","));

				//更新费用明细的发票相关字段
				InvoiceOffsetUtils.setModelValue(this.getModel(),BillExpenseInfoFildKeyType.TripReimburse,j,i);

				//根据是否关联发票更新费用明细的费用来源
				if(StringUtils.equals(itemfrom,"1") || StringUtils.equals(itemfrom,"0")){
					ItemFrom itemFrom = currentSelectedInvoiceIds.isEmpty() ? ItemFrom.Manual : ItemFrom.InvoiceCloud;
					model.setValue("itemfrom",itemFrom.getValue(),j,i);
				}

				model.setValue("invoicelink",InvoiceUtils.getLimitedInvoiceCode(invoiceCode),j,i);
				model.setValue("invoiceno_entry",InvoiceUtils.getLimitedInvoiceNo(invoiceNo),j,i);
				InvoiceOffsetUtils.setModelValue(this.getModel(),BillExpenseInfoFildKeyType.TripReimburse,j,i);
				InvoiceOffsetUtils.refreshInvoiceOffsetAndOutAmount(this.getView(),j,i);
			}
		}
		model.setEntryCurrentRowIndex("tripentry",curTripIndex);

	}

	/**
	 * 根据发票和费用明细关联关系更新 是否使用了“关联发票”功能的标识
	 */
	private void updateIsMapExpense() {
		IDataModel model = this.getModel();
		String billKind = (String) model.getValue("billkind");

		//只有对于国内差旅报销单才有关联费用的功能
		if (StringUtils.equals(billKind,"1")){
			return;
		}

		DynamicObjectCollection invoiceAndExpense = model.getEntryEntity("invoiceandexpense");
		DynamicObjectCollection tripEntry = model.getEntryEntity("tripentry");
		DynamicObjectCollection invoiceEntry = model.getEntryEntity("invoiceentry");

		//key为费用明细条目Id，value为其对应的行程展示信息
		Map<Long,String> relationMap = Maps.newHashMap();

		//key为发票条目Id，value为对应的费用明细展示信息
		Map<Long,List<String>> map = Maps.newHashMap();
		//得到费用明细的行程展示信息
		tripEntry.stream().forEach(tripItem->{
			DynamicObjectCollection expenseEntry = tripItem.getDynamicObjectCollection("entryentity");
			expenseEntry.stream()
					.filter(expenseItem -> expenseItem.getDynamicObject("expenseitem")!=null)
					.forEach(expenseItem -> {
						String from = tripItem.getDynamicObject("from").getLocaleString("name").toString();
						String to = tripItem.getDynamicObject("to").getLocaleString("name").toString();
						String relation = from + "-" + to + "：";
						String expenseitem = expenseItem.getDynamicObject("expenseitem").getString("name");
						relation = relation + expenseitem;
						relationMap.put((Long) expenseItem.getPkValue(),relation);
			});
		});

		//通过上面两个map的信息关联发票明细与费用明细
		for(DynamicObject relation : invoiceAndExpense){
			Long invoiceId = relation.getLong("invoiceentryid");
			Long expenseId = relation.getLong("expenseentryid");
			List<String> expenseText = map.get(invoiceId);
			if(expenseText == null){
				expenseText = Lists.newArrayList();
			}
			String tripInfo = relationMap.get(expenseId);
			if(tripInfo != null){
				expenseText.add(relationMap.get(expenseId));
				map.put(invoiceId,expenseText);
			}
		}

		//更新发票明细里的关联费用明细信息
		for(int i=0;i<invoiceEntry.size();i++){
			Long invoiceId = (Long)invoiceEntry.get(i).getPkValue();
			if(map.containsKey(invoiceId)){
				List<String> expenseText = map.get(invoiceId);
				// For example, labels "A-B：Hotel" and "A-B：Taxi" join as "A-B：Hotel；A-B：Taxi".
				String text = expenseText.stream().filter(relationText-> StringUtils.isNotBlank(relationText))
						.collect(Collectors.joining("；"));
				model.setValue("mapexpenseinfo",text,i);
				model.setValue("ismapexpense","1",i);
			}else{
				model.setValue("mapexpenseinfo","",i);
				model.setValue("ismapexpense","0",i);
			}
		}
	}


	/**
	 * 打开差旅费用关联发票界面
	 */
	private void showTripMapInvoice(){
		Map<String, Object> param = new HashMap();
		param.put("formId", "er_tripexpensemapinvoice");
		FormShowParameter showParameter = FormShowParameter.createFormShowParameter(param);

		//显示已勾选的发票的发票类型和发票号
		EntryGrid invoiceEntry = (EntryGrid)this.getControl("invoiceentry");
		int[] selected = invoiceEntry.getSelectRows();
		DynamicObjectCollection invoiceItemEntrys =this.getModel().getDataEntity(true).getDynamicObjectCollection("invoiceentry");
		StringBuilder selectedInvoiceInfoSb = new StringBuilder();

		//被选中的发票的发票条目id
		StringBuilder selectedInvoiceIdsSb = new StringBuilder();

		for (int i = 0; i < selected.length; i++) {
			DynamicObject invoiceItem = invoiceItemEntrys.get(selected[i]);
			// Each selected invoice contributes "<type key><number>, " to the display text. The
			// trailing separator is trimmed after the loop.
			String invoiceType = InvoiceTypeEnum.getByValue(invoiceItem.getString("invoicetype")).getKey();
			String invoiceNo = invoiceItem.getString("invoiceno");

			selectedInvoiceInfoSb.append(invoiceType);
			selectedInvoiceInfoSb.append(invoiceNo);
			selectedInvoiceInfoSb.append(", ");

			//被选中发票的发票条目id
			selectedInvoiceIdsSb.append(invoiceItem.getPkValue());
			selectedInvoiceIdsSb.append(",");

		}

		//发票类型和发票号
		String showSelectedInvoice = selectedInvoiceInfoSb.toString();
		if (showSelectedInvoice.endsWith(", ")) {
			showSelectedInvoice = showSelectedInvoice.substring(0, showSelectedInvoice.length() - 2);
		}

		//被选中发票的发票条目id
		String selectedInvoiceIds = selectedInvoiceIdsSb.toString();
		// Strips only the final comma. With no selection both strings end up empty.
		if (selectedInvoiceIds.endsWith(",")) {
			selectedInvoiceIds = selectedInvoiceIds.substring(0, selectedInvoiceIds.length() - 1);
		}

		log.info(String.format("Send selectedInvoiceIds : %s ",selectedInvoiceIds));

		//将所选发票信息传递给“关联费用/行程明细”界面
		showParameter.setCustomParam("showselectedinvoice",showSelectedInvoice);
		showParameter.setCustomParam("selectedInvoiceIds",selectedInvoiceIds);

		OpenStyle openStyle = showParameter.getOpenStyle();
		openStyle.setShowType(ShowType.Modal);
		showParameter.setCloseCallBack(new CloseCallBack(this,"er_tripexpensemapinvoice"));

		// Reads the custom params back and sets them again, so the map passed to showForm holds
		// the two values set above.
		Map<String, Object> params = showParameter.getCustomParams();
		showParameter.setCustomParams(params);

		getView().showForm(showParameter);
	}

	@Override
	public void afterAddRow(AfterAddRowEventArgs e){
		super.afterAddRow(e);
		String name = e.getEntryProp().getName();
		//如果此时处于增发票行
		if (StringUtils.equalsIgnoreCase(name,"invoiceentry")){
			updateAutomapinvoiceEnable();
		}
	}

	@Override
	public void afterDeleteEntry(AfterDeleteEntryEventArgs e){
		String name = e.getEntryProp().getName();
		//如果此时处于删发票行
		if (StringUtils.equalsIgnoreCase(name,"invoiceentry")){
			updateAutomapinvoiceEnable();
		}

		// The cast to the primitive boolean needs "automapinvoice" to hold a value. Cleanup runs
		// only for manual mapping, after trip, detail or invoice rows are removed.
		boolean autoMapInvoice = (boolean) this.getModel().getValue("automapinvoice");
		if(Arrays.asList("tripentry","entryentity","invoiceentry").contains(name) && !autoMapInvoice){
			clearDirtExpenseAndInvoiceEntry();
		}
	}

	@Override
	public void afterDeleteRow(AfterDeleteRowEventArgs e){
		String name = e.getEntryProp().getName();
		//如果此时处于删发票行
		if (StringUtils.equalsIgnoreCase(name,"invoiceentry")){
			updateAutomapinvoiceEnable();
		}

		boolean autoMapInvoice = (boolean) this.getModel().getValue("automapinvoice");
		if(Arrays.asList("tripentry","entryentity","invoiceentry").contains(name) && !autoMapInvoice){
			clearDirtExpenseAndInvoiceEntry();
			// After cleanup, the shared utility refreshes the invoice link flags from the current
			// data entity.
			RelateExpenseOrTripItemAndInvoiceUtil.updateIsMapExpense(this.getView(),this.getModel().getDataEntity(true));
		}
	}

	/**
	 * 清理发票与费用明细关联关系中的脏数据
	 */
	private void clearDirtExpenseAndInvoiceEntry(){
		List<Long> selectedTripItemIds = Lists.newArrayList();
		List<Long> selectedInvoiceIds = Lists.newArrayList();

		IDataModel model = this.getModel();
		DynamicObjectCollection invoiceAndExpense = model.getEntryEntity("invoiceandexpense");
		DynamicObjectCollection tripEntry = model.getEntryEntity("tripentry");
		DynamicObjectCollection invoiceEntry = model.getEntryEntity("invoiceentry");

		// 关联关系中已不在费用明细里的费用明细ID
		Set<Long> expenseRelationSet = invoiceAndExpense.stream()
				.map(entry -> entry.getLong("expenseentryid"))
				.collect(Collectors.toSet());
		tripEntry.stream().forEach(tripInfo -> {
			DynamicObjectCollection expenseEntry = tripInfo.getDynamicObjectCollection("entryentity");
			expenseEntry.stream().forEach(expenseItem -> {
				Long expenseItemId = (Long) expenseItem.getPkValue();
				expenseRelationSet.remove(expenseItemId);
			});
		});
		//存在已删除的费用明细时，更新发票的关联费用信息
		if (!expenseRelationSet.isEmpty()){
			log.info("更新 [关联费用] 字段");
			updateIsMapExpense();
		}

		// Any relation invoice id missing from this set belongs to a deleted invoice row.
		Set<Long> invoiceSet = invoiceEntry.stream()
				.map(invoiceInfo ->(Long) invoiceInfo.getPkValue()).collect(Collectors.toSet());

		//关联关系中原有保存的invoiceId并不在是发票entry中的某一行了，说明当前条目是一个关联关系dirty data
		Set<Long> invoiceRelationSet = invoiceAndExpense.stream()
				.filter(entry->!invoiceSet.contains(entry.getLong("invoiceentryid")))
				.map(entry->entry.getLong("invoiceentryid"))
				.collect(Collectors.toSet());

		//更新受影响发票所关联的费用明细
		log.info("invoiceRelationSet:"+invoiceRelationSet);
		if(!invoiceRelationSet.isEmpty()){
			selectedInvoiceIds = invoiceRelationSet.stream().collect(Collectors.toList());
			log.info("selectedTripItemIds:"+selectedTripItemIds+", selectedInvoiceIds:"+selectedInvoiceIds);
			// Passing an empty detail list makes updateInvoiceEntryAndExpenseEntry drop these
			// invoices' relations and recompute every detail without them.
			updateInvoiceEntryAndExpenseEntry(selectedTripItemIds,selectedInvoiceIds);
		}

		//更新 发票-费用的关联关系：将所有关联费用项在tripentry不存在 或者 关联发票在invoiceentry不存在的关联关系删除
		List<Integer> delIndexs = Lists.newArrayList();
		for (int i = 0; i<invoiceAndExpense.size(); i++){
			DynamicObject relation = invoiceAndExpense.get(i);
			Long invoiceId = relation.getLong("invoiceentryid");
			Long expenseId = relation.getLong("expenseentryid");
			// Final sweep: removes each remaining relation row that names a deleted invoice or a
			// deleted detail.
			if(invoiceRelationSet.contains(invoiceId) || expenseRelationSet.contains(expenseId)){
				delIndexs.add(i);
			}
		}

		this.getModel().deleteEntryRows("invoiceandexpense",delIndexs.stream().mapToInt(index->index).toArray());
	}



	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		Object costCompany = this.getModel().getValue("costcompany");
		// Without a cost company, the invoice-cloud setting cannot be looked up, so the user is
		// warned and the auto-map state is not updated.
		if (costCompany == null) {
			this.getView().showTipNotification(ResManager.loadKDString("费用承担公司为空, 请先设置费用承担公司", "ImportInvoiceForTripReimPCWithoutExpenseItem_6", "fi-er-formplugin"));
			return;
		}

		Long costCompanyId = ErCommonUtils.getPk(costCompany);
		boolean invoiceIsEnabled = KingdeeInvoiceCloudConfig.isEnabled(costCompanyId);
		if (invoiceIsEnabled) {
			// 更新自动关联发票的启用状态
			updateAutomapinvoiceEnable();
		}
	}

	@Override
	public void processInvoiceVO(List<InvoiceVO> invoiceVOs) {
		IDataModel model = this.getModel();
		DynamicObjectCollection invoiceEntryDOs = model.getEntryEntity("invoiceentry");
		// Serial numbers already in the invoice entry feed the duplicate-removal service, so
		// re-importing the same invoice does not add a second row.
		Set<String> serialNosFromPage = invoiceEntryDOs.stream()
				.map(invoiceEntryDO -> invoiceEntryDO.getString("serialno"))
				.collect(Collectors.toSet());

		InvoiceContext invoiceContext = new InvoiceContext();
		buildInvoiceConfig(invoiceContext);
		invoiceContext.setInvoiceVOs(invoiceVOs);

		IInvoiceService beforeImportServiceImpl = getBeforeImportInvoiceServiceImpl(invoiceContext);
		IInvoiceService removeDuplicateInvoiceService = getRemoveDuplicateInvoiceServiceImpl(invoiceContext, serialNosFromPage);

		// 发票预处理
		IInvoiceService addInvoiceItemService = getPreHandleInvoiceServiceImpl(invoiceContext);

		// 将InvoiceVO转为发票分录, 不关联费用项目
		IInvoiceService copyInvoiceVOToInvoiceEntryBOService = new CopyInvoiceVOToInvoiceEntryBOServiceImpl(invoiceContext, this.getView().getEntityId());
		((CopyInvoiceVOToInvoiceEntryBOServiceImpl) copyInvoiceVOToInvoiceEntryBOService)
				.setInvoiceCurrencyId(getInvoiceCurrency());
		((CopyInvoiceVOToInvoiceEntryBOServiceImpl) copyInvoiceVOToInvoiceEntryBOService)
				.setMapExpenseItem(false);

		//计算增加/减少金额
		IInvoiceService offsetAmountInvoiceService = new OffsetAmountInvoiceServiceImpl(invoiceContext, isOrgOffset());

		// 生成发票
		CreateInvoiceServiceI createInvoiceEntryServiceImpl = getCreateInvoiceService(invoiceContext);

		List<IInvoiceService> services = new ArrayList<>(Arrays.asList(
				beforeImportServiceImpl,
				removeDuplicateInvoiceService,
				addInvoiceItemService,
				copyInvoiceVOToInvoiceEntryBOService,
				offsetAmountInvoiceService,
				createInvoiceEntryServiceImpl
		));

		for (IInvoiceService invoiceService : services) {
			if(invoiceService!=null){
				invoiceService.process();
			}
		}

	}


	/**
	 * Gives every trip row and every detail row a primary key before linking, because relation
	 * rows and the invoice share calculation reference them by id.
	 */
	private void setAllTripInfoId(){
		DynamicObjectCollection tripEntry = this.getModel().getEntryEntity("tripentry");
		tripEntry.stream().forEach(tripItem->{
			//每行行程分录均生成id，后面用于发票分摊计算
			setAndGetSelectedRowEntryId(tripItem);
			DynamicObjectCollection expenseEntry = tripItem.getDynamicObjectCollection("entryentity");
			expenseEntry.stream().forEach(expenseItem->{
				//每行费用分录均生成id，后面用于发票分摊计算
				setAndGetSelectedRowEntryId(expenseItem);
			});
		});
		// Writes the trip collection back through the model after the ids are set on its rows.
		this.getModel().setValue("tripentry",tripEntry);
	}


	/**
	 * A primary key of 0 is replaced with a new long id generated by the ORM for this form's
	 * entity. Keys that are already set are returned unchanged.
	 */
	private Long setAndGetSelectedRowEntryId(DynamicObject entryEntity) {
		Long entryId = (Long)entryEntity.getPkValue();
		if (Objects.equals(entryId, 0L)) {
			entryId = ORM.create().genLongId(this.getView().getEntityId());
			entryEntity.set("id",entryId);
		}
		return entryId;
	}

	@Override
	protected Collection<DynamicObject> getAllItemEntryDOs() {
		// No item entry collection is supplied; detail rows are not built from invoices in this
		// plugin.
		return null;
	}

	@Override
	public MappingItemWithOrgInvoiceServiceImp.BillType getBillType() {
		return MappingItemWithOrgInvoiceServiceImp.BillType.TripItem;
	}

	@Override
	public IInvoiceService getCreateExpenseOrTripItemService(InvoiceContext invoiceContext) {
		// Returns no detail-creation service; processInvoiceVO here assembles its chain without
		// one.
		return null;
	}

	@Override
	public void adjuestItemEntryAfterInvoiceDel(Map<Long, AdjusetItemEntryBO> adjuestItemEntryBOs) {

	}

	@Override
	public void deleteItemWhenEntryIdIn(Set<Long> needDelItemEntryId) {

	}

	@Override
	public boolean isPc() {
		return true;
	}

	@Override
	public void beforeDeleteRow(BeforeDeleteRowEventArgs e){

	}

	@Override
	public String getCustomeEventName() {
		return null;
	}

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {

    }


	/**
	 * 行点击事件
	 */
	@Override
	public void entryRowClick(RowClickEvent evt) {
		// Only for bill kind "1", a click on the expense detail grid selects the invoice rows
		// linked to the clicked detail, via the shared utility.
		Object source = evt.getSource();
		if (source instanceof EntryGrid) {
			EntryGrid grid = (EntryGrid) source;
			String entryKey = grid.getEntryKey();
			int[] rowIndexs = grid.getSelectRows();

			String billKind = (String) this.getModel().getValue("billkind");

			// 单据类型为"1"且点击的是费用分录时, 选中其关联的发票
			if (StringUtils.equals(billKind, "1")
					&& StringUtils.equals(entryKey, BillOfInvoice.TripReimburseBill.getExpenseEntryEntityName())
					&& rowIndexs != null) {
				RelateExpenseOrTripItemAndInvoiceUtil.selectedRelateInvoiceEntryByClickExpenseEntry(this.getView(), BillOfInvoice.TripReimburseBill);
			}
		}
	}
}
