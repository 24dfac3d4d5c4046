/*
 * Links the selected expense or trip detail rows of a reimbursement form to the selected invoice
 * rows and keeps the rest of the form in step. Each link is a row in the "invoiceandexpense" entry
 * that pairs an expenseentryid with an invoiceentryid. mapExpenseEntryAndInvoiceEntry reads both
 * grid selections, giving new rows an id first, and then checks them. It clears the detail-linkage
 * flags of links being replaced, rewrites the pairs and refreshes the invoice number, code and
 * item source on each expense row. It then resets every invoice row's ismapexpense flag and
 * recalculates the tax share. selectedRelateInvoiceEntryByClickExpenseEntry goes the other way and
 * selects the invoice rows already paired with the selected expense rows.
 */
package kd.fi.er.formplugin.invoicecloud.v2.util;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.EntryGrid;
import kd.bos.orm.ORM;
import kd.bos.orm.util.CollectionUtils;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.InvoiceOffsetUtils;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.common.model.invoice.bill.BillOfInvoice;

public class RelateExpenseOrTripItemAndInvoiceUtil {

	/**
	 * 通过界面选中的行，进行费用分录行和发票分录行的关联。
	 */
	public static void mapExpenseEntryAndInvoiceEntry(IFormView view, BillOfInvoice bill) {
		IDataModel model = view.getModel();
		DynamicObject dataEntity = model.getDataEntity(true);
		// 1. 获取选中的费用明细分录行的行id
		List<Long> expenseEntryIds = setAndGetSelectedRowEntryId(view, bill);
		// An empty list means no row of the bill's expense entry grid is selected, so the tip
		// names that entry by its display name.
		if(expenseEntryIds.isEmpty()){
			// 提示信息： 请先选中明细分录后再关联。
			String entityDisplayName = model.getDataEntityType().getAllEntities().get(bill.getExpenseEntryEntityName()).getDisplayName().toString();
			view.showTipNotification(String.format(ResManager.loadKDString("请先选中%1$s%2$s",
					"RelateExpenseOrTripItemAndInvoiceUtil_6", "fi-er-formplugin", new Object[0]),entityDisplayName,
					ResManager.loadKDString("后再关联。", "RelateExpenseOrTripItemAndInvoiceUtil_5", "fi-er-formplugin", new Object[0])));
			return;
		}
		// 先判断是否存在已关联的发票
		boolean noMapInvoice = expenseEntryIds.stream().allMatch(entryId -> getInvoiceEntrysByExpenseEntryId(dataEntity, entryId).isEmpty());
		// 2. 获取选中的发票分录行的行id
		List<Long> invoiceEntryIds = setAndGetSelectedRowEntryId(view, "invoiceentry");
		if(noMapInvoice && invoiceEntryIds.isEmpty()){
			// 提示信息： 请先选中发票信息分录后再关联。
			view.showTipNotification(ResManager.loadKDString("请先选中发票信息分录后再关联。"
					, "RelateExpenseOrTripItemAndInvoiceUtil_1","fi-er-formplugin",new Object[0]));
			return;
		}
		//判断选中的发票类型是不是一致，不一致的话，需要进行提示。则不允许进行关联。
		if(!checkIsAllowMapTripOrExpenseEntry(view, invoiceEntryIds)){
			view.showTipNotification(ResManager.loadKDString("所选中的发票必须是同一种类型的发票。"
					, "RelateExpenseOrTripItemAndInvoiceUtil_2","fi-er-formplugin",new Object[0]));
			return;
		}
		//先对原关联的发票的获取详情勾选进行重置
		resetInvoiceInfo(model, expenseEntryIds, invoiceEntryIds);
		// 3. 关联关系的分录行保存
		mapExpenseEntryAndInvoiceEntryBy(view, bill, expenseEntryIds, invoiceEntryIds);
		// 提示信息： 关联成功，或者，取消关联
		if(invoiceEntryIds.isEmpty()){
			view.showSuccessNotification(ResManager.loadKDString("取消关联。"
					, "RelateExpenseOrTripItemAndInvoiceUtil_3","fi-er-formplugin",new Object[0]));
		}else{
			view.showSuccessNotification(ResManager.loadKDString("关联成功。"
					, "RelateExpenseOrTripItemAndInvoiceUtil_4","fi-er-formplugin",new Object[0]));
		}
		//重新计算税额分摊
		InvoiceUtils.BillEntityType type = InvoiceUtils.BillEntityType.DailyReimburse;
		// The trip bill uses TripReimburse, and every other bill uses DailyReimburse for the
		// tax-share recalculation.
		if(bill == BillOfInvoice.TripReimburseBill){
			type = InvoiceUtils.BillEntityType.TripReimburse;
		}
		long costCompany = ErCommonUtils.getPk(view.getModel().getValue("costcompany"));
		// The invoice and expense ids are passed as they are, even when the invoice list is empty
		// after an unlink. Any non-blank text returned is shown as a tip, while the links made
		// above stay in place.
		String info = InvoiceUtils.refreshTaxAmountShare(model,costCompany, invoiceEntryIds,expenseEntryIds,type);
		if(StringUtils.isNotBlank(info)){
			view.showTipNotification(info);
		}
	}

	/**
	 * 通过费用id获取关联的发票详情
	 */
	public static List<DynamicObject>  getInvoiceEntrysByExpenseEntryId(DynamicObject dataEntity,Long expenseEntryId) {
		DynamicObjectCollection invoiceEntrys = dataEntity.getDynamicObjectCollection("invoiceentry");
		DynamicObjectCollection invoiceAndExpenseEntrys = dataEntity.getDynamicObjectCollection("invoiceandexpense");
		// The set collects every invoice id paired with this expense id. The result keeps the row
		// order of invoiceentry, and it is empty when the expense row has no pair.
		Set<Long> invoiceEntryIds = invoiceAndExpenseEntrys.stream()
				.filter(entry -> Objects.equals(entry.getLong("expenseentryid"), expenseEntryId))
				.map(entry -> entry.getLong("invoiceentryid")).collect(Collectors.toSet());
		List<DynamicObject> filterInvoiceEntrys = invoiceEntrys.stream()
				.filter(entry -> invoiceEntryIds.contains(entry.getPkValue())).collect(Collectors.toList());
		return filterInvoiceEntrys;
	}

	/**
	 * Returns true when the configuration does not require one invoice type, or when the invoice
	 * entry has no rows. Otherwise it counts the distinct invoicetype strings among the selected
	 * invoice rows and passes only if there is at most one. For example, types A, A, B give a
	 * count of 2 and the check fails.
	 */
	private static boolean checkIsAllowMapTripOrExpenseEntry(IFormView view, List<Long> invoiceEntryIds) {
		boolean isMustSameType = ErStdConfig.isMustSameInvoiceTypeInRelatingInvoice();
		if(!isMustSameType){
			return true;
		}
		DynamicObject dataEntity = view.getModel().getDataEntity(true);
		DynamicObjectCollection invoiceEntryDOs = dataEntity.getDynamicObjectCollection("invoiceentry");
		if(invoiceEntryDOs.isEmpty()){
			return true;
		}
		long invoiceTypeCount = invoiceEntryDOs.stream()
				.filter(entry -> invoiceEntryIds.contains(ErCommonUtils.getPk(entry)))
				.map(entry -> entry.getString("invoicetype")).distinct().count();
		return invoiceTypeCount<=1;
	}

	/**
	 * 获取选中行的行ID ， 不对已关联的发票关联信息进行处理。
	 */
	private static List<Long> setAndGetSelectedRowEntryId(IFormView view, BillOfInvoice bill) {
		IDataModel model = view.getModel();
		// The selected indexes from this grid are used directly as positions in the bill's expense
		// collection, so both must list the rows in the same order.
		EntryGrid grid = view.getControl(bill.getExpenseEntryEntityName());
		int[] rowIndexs = grid.getSelectRows();
		DynamicObjectCollection expenseEntryEntity = bill.getExpenseEntryEntities(model.getDataEntity(true));
		// 为还没有分录id的选中行生成id
		Arrays.stream(rowIndexs)
				.mapToObj(rowIndex -> expenseEntryEntity.get(rowIndex))
				.forEach(entry -> {
					Long entryId = (Long) entry.getPkValue();
					// 新增行的，entryID自动赋值 null -> 0
					if (Objects.equals(entryId, 0L)) {
						entryId = ORM.create().genLongId(view.getEntityId());
						entry.set("id", entryId);
					}
				});
		// This second pass reads the keys after they have been assigned. Any row that still has 0
		// is dropped, and the ids follow the order of the selection.
		List<Long> expenseEntryIds = Arrays.stream(rowIndexs)
				.mapToObj(rowIndex -> expenseEntryEntity.get(rowIndex))
				.filter(expenseEntry -> !Objects.equals(expenseEntry.getPkValue(), 0L))
				.map(entry -> (Long) entry.getPkValue()).collect(Collectors.toList());
		return expenseEntryIds;
	}

	/**
	 * This overload does the same thing for any entry named by entityName, and here it is used
	 * with "invoiceentry".
	 */
	private static List<Long> setAndGetSelectedRowEntryId(IFormView view, String entityName) {
		IDataModel model = view.getModel();
		EntryGrid grid = view.getControl(entityName);
		int[] rowIndexs = grid.getSelectRows();
		DynamicObjectCollection expenseEntryEntity = model.getDataEntity(true).getDynamicObjectCollection(entityName);
		// 为还没有分录id的选中行生成id
		Arrays.stream(rowIndexs)
				.mapToObj(rowIndex -> expenseEntryEntity.get(rowIndex))
				.forEach(entry -> {
					Long entryId = (Long) entry.getPkValue();
					// 新增行的，entryID自动赋值 null -> 0
					if (Objects.equals(entryId, 0L)) {
						entryId = ORM.create().genLongId(view.getEntityId());
						entry.set("id", entryId);
					}
				});
		List<Long> expenseEntryIds = Arrays.stream(rowIndexs)
				.mapToObj(rowIndex -> expenseEntryEntity.get(rowIndex))
				.filter(expenseEntry -> !Objects.equals(expenseEntry.getPkValue(), 0L))
				.map(entry -> (Long) entry.getPkValue()).collect(Collectors.toList());
		return expenseEntryIds;
	}

	private static void mapExpenseEntryAndInvoiceEntryBy(IFormView view, BillOfInvoice bill
			,List<Long> expenseEntryIds, List<Long> invoiceEntryIds){
		IDataModel model = view.getModel();
		DynamicObject dataEntity = model.getDataEntity(true);
		// 1.1 先将已经关联的数据删除。
		DynamicObjectCollection invoiceAndExpenseEntrys = dataEntity.getDynamicObjectCollection("invoiceandexpense");
		DynamicObjectCollection invoiceEntrys = dataEntity.getDynamicObjectCollection("invoiceentry");
		DynamicObjectCollection expenseEntryDOs = bill.getExpenseEntryEntities(dataEntity);
		List<Integer> needDelIndexs = Lists.newArrayList();
		// All matching indexes are collected first and then deleted in one call, so positions do
		// not shift while the loop is still scanning.
		for (int i = 0; i < invoiceAndExpenseEntrys.size(); i++) {
			if (expenseEntryIds.contains(invoiceAndExpenseEntrys.get(i).getLong("expenseentryid"))) {
				needDelIndexs.add(i);
			}
		}
		// 删除行
		model.deleteEntryRows("invoiceandexpense", needDelIndexs.stream().mapToInt(Integer::intValue).toArray());
		// 1.2 再将选中的数据创建for循环。
		for (Long expenseEntryId : expenseEntryIds) {
			for (Long invoiceEntryId : invoiceEntryIds) {
				int newRowIndex = model.createNewEntryRow("invoiceandexpense");
				model.setValue("expenseentryid", expenseEntryId, newRowIndex);
				model.setValue("invoiceentryid", invoiceEntryId, newRowIndex);
			}
		}
		// 1.3 刷新下费用分录行的选中发票的字段  发票号码、发票代码
		// 汇总发票代码、发票号码
		String unionInvoiceCode = invoiceEntrys.stream()
				.filter(entry -> invoiceEntryIds.contains(entry.getPkValue()))
				.map(entry -> entry.getString("invoicecode"))
				.collect(Collectors.joining(","));
		String unionInvoiceNo = invoiceEntrys.stream()
				.filter(entry -> invoiceEntryIds.contains(entry.getPkValue()))
				.map(entry -> entry.getString("invoiceno"))
				.collect(Collectors.joining(","));
		// Manual when no invoice is linked, InvoiceCloud otherwise.
		ItemFrom itemFrom = invoiceEntryIds.isEmpty() ? ItemFrom.Manual : ItemFrom.InvoiceCloud;
		// The position in the expense collection is used as the model row index for each setValue
		// and offset refresh.
		for(int rowIndex=0;rowIndex<expenseEntryDOs.size();rowIndex++){
			DynamicObject expenseEntryDO = expenseEntryDOs.get(rowIndex);
			if(expenseEntryIds.contains(ErCommonUtils.getPk(expenseEntryDO))){
				model.setValue("invoiceno_entry", InvoiceUtils.getLimitedInvoiceNo(unionInvoiceNo), rowIndex);
				model.setValue("invoicelink", InvoiceUtils.getLimitedInvoiceCode(unionInvoiceCode), rowIndex);
				// 无关联发票时为manual，否则为发票云
				model.setValue("itemfrom", itemFrom.getValue(), rowIndex);
				// 单据体 关联抵扣
				InvoiceOffsetUtils.refreshSingle(model,rowIndex,0);
				// 合计标签下的开票抵扣金额
				InvoiceOffsetUtils.refreshInvoiceOffsetAndOutAmount(view,rowIndex,0);
			}
		}
		// This runs over all invoice rows, because deleting pairs can leave invoices that were
		// linked before with no pair at all.
		updateIsMapExpense(view, dataEntity);
	}

	public static void updateIsMapExpense( IFormView view, DynamicObject dataEntity) {
		IDataModel model = view.getModel();
		// The set holds every invoice id that still appears in any pair. Each invoiceentry row is
		// marked "1" if its key is in the set and "0" if not.
		Set<Long> invoiceHeadEntryIds = dataEntity.getDynamicObjectCollection("invoiceandexpense").stream().map(entry->entry.getLong("invoiceentryid")).collect(Collectors.toSet());
		DynamicObjectCollection invoiceHeadEntrys = dataEntity.getDynamicObjectCollection("invoiceentry");
		for(int i=0;i<invoiceHeadEntrys.size();i++){
			DynamicObject entry = invoiceHeadEntrys.get(i);
			if(invoiceHeadEntryIds.contains(entry.getPkValue())){
				model.setValue("ismapexpense","1",i);
			}else{
				model.setValue("ismapexpense","0",i);
			}
		}
	}

	public static void selectedRelateInvoiceEntryByClickExpenseEntry(IFormView view, BillOfInvoice bill) {
		IDataModel model = view.getModel();
		DynamicObject dataEntity = model.getDataEntity(true);
		// 1. 费用单分录选中的行
		List<Long> expenseEntryIds = setAndGetSelectedRowEntryId(view, bill);
		// 2. 选中的费用行对应的发票行
		List<Long> invoiceHeadEntryIds = dataEntity.getDynamicObjectCollection("invoiceandexpense").stream()
				.filter(entry -> expenseEntryIds.contains(entry.getLong("expenseentryid")))
				.map(entry -> entry.getLong("invoiceentryid")).collect(Collectors.toList());
		DynamicObjectCollection invoiceHeadEntryEntity = dataEntity.getDynamicObjectCollection("invoiceentry");
		// 3. 选中发票表体的对应行，并获取对应行号。
		List<Integer> invoiceHeadRowIndexs = Lists.newArrayList();
		// The matching rows are collected as invoiceentry row indexes for the grid. When no pair
		// exists the array is empty.
		for(int i=0;i<invoiceHeadEntryEntity.size();i++){
			if(invoiceHeadEntryIds.contains(invoiceHeadEntryEntity.get(i).getPkValue())){
				invoiceHeadRowIndexs.add(i);
			}
		}
		EntryGrid invoiceHeadGrid = view.getControl("invoiceentry");
		int[] invoiceRows = invoiceHeadRowIndexs.stream().mapToInt(Integer::intValue).toArray();
		invoiceHeadGrid.selectRows(invoiceRows,-1);
	}

	/**
	 * 若费用行原关联的发票不在本次选中的发票中，将这些原关联发票行的获取详情勾选置空。
	 */
	public static void resetInvoiceInfo(IDataModel model, List<Long> expenseEntryIds, List<Long> invoiceEntryIds) {
		// The row count is read once, before the loop. No invoice rows are added or removed in
		// this method.
		int invoiceDownCount = model.getEntryRowCount("invoiceentry");
		for(Long expenseEntryId:expenseEntryIds){
			List<DynamicObject> mapInvoiceInfo = getInvoiceEntrysByExpenseEntryId(model.getDataEntity(true), expenseEntryId);
			if(CollectionUtils.isEmpty(mapInvoiceInfo)){
				continue;
			}
			List<Long> invoiceHeadIds = mapInvoiceInfo.stream().map(info->(Long) info.getPkValue()).collect(Collectors.toList());
			// Only the first linked invoice of each expense row is tested against the new
			// selection. If it is absent, islinkagedetail is cleared on every invoice row linked
			// to that expense row. For example, links [5,7] with new selection [7] clear the flag
			// on both 5 and 7.
			if(!invoiceEntryIds.contains(invoiceHeadIds.get(0))){
				for (int i = 0; i < invoiceDownCount; i++){
					// The invoice rows are read by position through the model. Row i is both the
					// index into the collection and the index passed to setValue.
					Long invoiceObjID = (Long) ((DynamicObjectCollection)model.getValue("invoiceentry")).get(i).getPkValue();
					if (invoiceHeadIds.contains(invoiceObjID)){
						model.setValue("islinkagedetail", Boolean.FALSE,i);
					}
				}
			}
		}
	}
}
