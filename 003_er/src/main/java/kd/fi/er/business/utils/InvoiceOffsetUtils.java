/*
 * Works out whether expense detail rows on reimbursement bills are tax-deductible, then pushes
 * that result into the rows and into their linked invoice rows. getItemsOffset does the core work.
 * It collects the invoice ids linked to one expense row, automatically through invoiceitementry
 * and manually through invoiceandexpense. It combines them with the expense item's offset flag,
 * the invoice items' offset flags, the special invoice types and the taxpayer check in
 * deductibleOfTaxPayer. The result is a field-to-value map. The refreshSingle, refreshPage and
 * setModelValue entry points pick a BillExpenseInfoFildKeyType for the bill and write that map
 * through the data model. refreshInvoiceOffsetAndOutAmount works in the other direction: it copies
 * a row's offset onto each linked invoice row and then recomputes the header total.
 */
package kd.fi.er.business.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.invoicecloud.ItemFrom;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.util.InvoiceTypeComboBoxUtil;
import kd.fi.er.common.model.invoice.bill.BillExpenseInfoFildKeyType;
import kd.fi.er.formplugin.util.OffsetUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.curator.shaded.com.google.common.collect.Maps;

/**
 * 发票抵减工具
 */
public class InvoiceOffsetUtils {

	private static final Log logger = LogFactory.getLog(InvoiceOffsetUtils.class);

	/**
	 * 纳税人是否可抵扣，按配置的取数方式取申请公司、费用承担公司或两者
	 * 
	 * @param companyId
	 * @param costCompanyId
	 */
	public static boolean deductibleOfTaxPayer(Long companyId, Long costCompanyId) {
		// A missing cost company counts as deductible, so the result only depends on the IDs that
		// are actually present.
		boolean costCompanyOffset = true;
		if (costCompanyId != null) {
			costCompanyOffset = KingdeeInvoiceCloudConfig.getDeductibleOfTaxPayer(costCompanyId);
		}
		boolean companyOffset = true;
		if (companyId != null) {
			companyOffset = SystemParamterUtil.getDeductibleOfTaxpayer(companyId);
		}
		String deductibleOfTaxPayerType = ErStdConfig.getDeductibleOfTaxPayerType();
		logger.info(String.format("InvoiceOffsetUtils.deductibleOfTaxPayer:"
				+ "companyId=%s,costCompanyId=%s,costCompanyOffset=%s,companyOffset=%s,deductibleOfTaxPayerType=%s",
				companyId, costCompanyId, costCompanyOffset, companyOffset, deductibleOfTaxPayerType));
		// The configured type decides which company counts. For example, with "all",
		// costCompanyOffset=true and companyOffset=false, the result is false. A null or
		// unrecognised type falls through to true.
		if (StringUtils.equals(deductibleOfTaxPayerType, "all")) {
			return costCompanyOffset && companyOffset;
		} else if (StringUtils.equals(deductibleOfTaxPayerType, "applyCompany")) {
			return companyOffset;
		} else if (StringUtils.equals(deductibleOfTaxPayerType, "costCompany")) {
			return costCompanyOffset;
		}
		return true;
	}

	/**
	 * 纳税人是否可抵扣
	 * 
	 * @param modle
	 */
	public static boolean deductibleOfTaxPayer(IDataModel modle) {
		return deductibleOfTaxPayer(modle.getDataEntity());
	}

	/**
	 * 纳税人是否可抵扣，取单据上的申请公司与费用承担公司
	 * 
	 * @param dataEntity
	 */
	public static boolean deductibleOfTaxPayer(DynamicObject dataEntity) {
		Long companyId = null;
		Long costCompanyId = null;
		// Bills without a company or costcompany field leave the id null, which the two-id
		// overload treats as deductible.
		if (dataEntity.getDynamicObjectType().getProperty("company") != null) {
			companyId = ErCommonUtils.getPk(dataEntity.get("company"));
		}
		if (dataEntity.getDynamicObjectType().getProperty("costcompany") != null) {
			costCompanyId = ErCommonUtils.getPk(dataEntity.get("costcompany"));
		}
		return deductibleOfTaxPayer(companyId, costCompanyId);
	}

	/**
	 * Writes the computed map straight onto the row entity, not through the model, so no model
	 * change handling runs. currentIndex must be a valid row index in the collection chosen by
	 * type and parentIndex.
	 */
	public static void refreshItemsOffset(DynamicObject dataEntity, BillExpenseInfoFildKeyType type, int currentIndex,
			int parentIndex) {
		DynamicObjectCollection expenseEntry = type.getExpenseEntryEntities(dataEntity, parentIndex);
		if (expenseEntry.isEmpty()) {
			logger.info("费用明细分录为空");
			return;
		}
		DynamicObject itemEntity = expenseEntry.get(currentIndex);
		Map<String, Object> keyValueMap = getItemsOffset(dataEntity, type, currentIndex, parentIndex);
		for (Entry<String, Object> entry : keyValueMap.entrySet()) {
			itemEntity.set(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * 刷新税率与税额
	 */
	public static void refresh(DynamicObject dataEntity, DynamicObject itemEntity, List<DynamicObject> invoiceList,
			int itemIndex, int parentIndex) {
		// When this cost company setting is on, the row's tax amount sums every linked invoice
		// item. Otherwise it sums only the items flagged invoiceitemoffset.
		boolean isNonOffsetImportTaxAmout = false;
		if (dataEntity.getDynamicObjectType().getProperty("costcompany") != null) {
			isNonOffsetImportTaxAmout = KingdeeInvoiceCloudConfig
					.isNonOffsetImportTaxAmout(ErCommonUtils.getPk(dataEntity.getDynamicObject("costcompany")));
		}
		// Only rows whose tax rate is still zero are filled in from their invoice items. Rows with
		// a rate already set are left as they are.
		if (BigDecimal.ZERO.compareTo(itemEntity.getBigDecimal("taxrate")) == 0) {
			// Maps each expense entry id to the ids of the invoiceitementry rows linked to it. A
			// row with no links gets null and is skipped below.
			Set<Long> invoiceItemIdOfInvoiceItemEntry =
					InvoiceUtils.getInvoiceItemColl(dataEntity, "invoiceitementry", "itementryid", "id")
							.get(ErCommonUtils.getPk(itemEntity));
			List<DynamicObject> invoiceItemList = Lists.newArrayList();
			if (invoiceItemIdOfInvoiceItemEntry != null) {
				invoiceItemList = dataEntity.getDynamicObjectCollection("invoiceitementry").stream()
						.filter(invoiceItem -> invoiceItemIdOfInvoiceItemEntry
								.contains(ErCommonUtils.getPk(invoiceItem)))
						.collect(Collectors.toList());
			}
			if (!invoiceItemList.isEmpty()) {
				// The first linked item's rate is the reference. It is written to the row only
				// when every linked item has the same rate.
				BigDecimal tax = invoiceItemList.get(0).getBigDecimal("invoiceitemtaxrate");
				BigDecimal taxAmount = invoiceItemList.stream()
						.map(item -> ObjectUtils.defaultIfNull(item.getBigDecimal("invoiceitemtaxamout"),
								BigDecimal.ZERO))
						.reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
				if (!isNonOffsetImportTaxAmout) {
					taxAmount = invoiceItemList.stream().filter(item -> item.getBoolean("invoiceitemoffset"))
							.map(item -> ObjectUtils.defaultIfNull(item.getBigDecimal("invoiceitemtaxamout"),
									BigDecimal.ZERO))
							.reduce(BigDecimal::add).orElse(BigDecimal.ZERO);
				}
				if (invoiceItemList.stream()
						.allMatch(invoiceItem -> tax.compareTo(invoiceItem.getBigDecimal("invoiceitemtaxrate")) == 0)) {
					// The rate is stored as a percentage, so 0.13 becomes 13. If some items are
					// not offset and the setting is off, the rate becomes 0. For example, items
					// with tax 10 (offset) and 5 (not offset) at the same rate give taxamount 10
					// and taxrate 0.
					if (isNonOffsetImportTaxAmout || invoiceItemList.stream().allMatch(item -> item.getBoolean("invoiceitemoffset"))) {
						itemEntity.set("taxrate", tax.multiply(BigDecimal.valueOf(100)));
					} else {
						itemEntity.set("taxrate", BigDecimal.ZERO);
					}
				}
				// The tax amount is written even when the rates differ and taxrate was left
				// unchanged.
				itemEntity.set("taxamount", taxAmount);
			}
		}
	}

	/**
	 * 刷新所有行费用类型抵扣属性
	 * 
	 */
	public static void refreshPage(IDataModel model) {
		// Only the expenseentryentity collection is walked, and it always uses the DailyReimburse
		// key type with parent index 0.
		DynamicObject dataEntity = model.getDataEntity(true);
		int currentIndex;
		// 日常报销单明细
		if (model.getProperty("expenseentryentity") != null) {
			DynamicObjectCollection expenseEntry = dataEntity.getDynamicObjectCollection("expenseentryentity");
			for (currentIndex = 0; currentIndex < expenseEntry.size(); currentIndex++) {
				setModelValue(model, BillExpenseInfoFildKeyType.DailyReimburse, currentIndex, 0);
			}
		}
	}

	/**
	 * Writes each map entry through the model at the given row. A Boolean is first set to its
	 * opposite between beginInit and endInit, so the following setValue always differs from the
	 * stored value.
	 */
	private static void setValue(IDataModel model, Map<String, Object> keyValueMap, int currentIndex, int parentIndex) {
		for (Entry<String, Object> entry : keyValueMap.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Boolean) {
				model.beginInit();
				model.setValue(entry.getKey(), !(Boolean)value, currentIndex, parentIndex);
				model.endInit();
			}
			model.setValue(entry.getKey(), value, currentIndex, parentIndex);
		}
	}

	/**
	 * The current tripentry row is moved to each parent in turn, because writes to the nested
	 * entryentity go to the current trip row. The user's original trip row is restored at the end.
	 */
	public static void computeAllItemOffsetAndSpecial(IDataModel model) {
		DynamicObject dataEntity = model.getDataEntity(true);
		int curTripRowIndex = model.getEntryCurrentRowIndex("tripentry");
		DynamicObjectCollection tripEntries = dataEntity.getDynamicObjectCollection("tripentry");
		for (int parentIndex = 0; parentIndex < tripEntries.size(); parentIndex++) {
			model.setEntryCurrentRowIndex("tripentry", parentIndex);
			DynamicObjectCollection expenItem =
					tripEntries.get(parentIndex).getDynamicObjectCollection("entryentity");
			for (int index = 0; index < expenItem.size(); index++) {
				setModelValue(model, BillExpenseInfoFildKeyType.TripReimburse, index, parentIndex);
			}
		}
		model.setEntryCurrentRowIndex("tripentry", curTripRowIndex);
	}

	/**
	 * Uses the model's current rows. The trip bill takes both its parent and child index from the
	 * focused rows. Any other bill type changes nothing.
	 */
	public static void refreshSingle(IDataModel model) {
		DynamicObject dataEntity = model.getDataEntity(true);
		String entityId = dataEntity.getDynamicObjectType().getName();
		int parentIndex, currentIndex;
		if (ErEntityTypeUtils.isDailyReimburseBill(entityId)) {
			parentIndex = 0;
			currentIndex = model.getEntryCurrentRowIndex("expenseentryentity");
			setModelValue(model, BillExpenseInfoFildKeyType.DailyReimburse, currentIndex, parentIndex);
		} else if (ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
			parentIndex = 0;
			currentIndex = model.getEntryCurrentRowIndex("expenseentryentity");
			setModelValue(model, BillExpenseInfoFildKeyType.PublicReimburse, currentIndex, parentIndex);
		} else if (ErEntityTypeUtils.isTripReimburseBill(entityId)) {
			parentIndex = model.getEntryCurrentRowIndex("tripentry");
			currentIndex = model.getEntryCurrentRowIndex("entryentity");
			setModelValue(model, BillExpenseInfoFildKeyType.TripReimburse, currentIndex, parentIndex);
		}
	}

	/**
	 * Same dispatch as the overload above, but for explicit row indexes.
	 */
	public static void refreshSingle(IDataModel model, int currentIndex, int parentIndex) {
		DynamicObject dataEntity = model.getDataEntity(true);
		String entityId = dataEntity.getDynamicObjectType().getName();
		if (ErEntityTypeUtils.isDailyReimburseBill(entityId)) {
			setModelValue(model, BillExpenseInfoFildKeyType.DailyReimburse, currentIndex, parentIndex);
		} else if (ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
			setModelValue(model, BillExpenseInfoFildKeyType.PublicReimburse, currentIndex, parentIndex);
		} else if (ErEntityTypeUtils.isTripReimburseBill(entityId)) {
			setModelValue(model, BillExpenseInfoFildKeyType.TripReimburse, currentIndex, parentIndex);
		}
	}

	/**
	 * Computes the map from the model's own data entity and writes it through the same model at
	 * the same row.
	 */
	public static void setModelValue(IDataModel model, BillExpenseInfoFildKeyType type, int currentIndex,
			int parentIndex) {
		DynamicObject dataEntity = model.getDataEntity(true);
		Map<String, Object> keyValueMap = getItemsOffset(dataEntity, type, currentIndex, parentIndex);
		setValue(model, keyValueMap, currentIndex, parentIndex);
	}

	/**
	 * Merges the results of two models for the same key type. A null currentIndex means row 0. The
	 * second model is consulted only when both currentIndex and pCurrentIndex are given. Special
	 * is true only when both sides say true. Offset is true when either side does. Deductible tax
	 * is summed; for example, 3 and 5 give 8.
	 */
	public static void setModelValue(IDataModel model, IDataModel pModel, BillExpenseInfoFildKeyType type,
			Integer currentIndex, Integer pCurrentIndex, Integer parentIndex) {
		Map<String, Object> keyValueMap =
				getItemsOffset(model.getDataEntity(true), type, currentIndex == null ? 0 : currentIndex, parentIndex);
		Map<String, Object> keyValueMapParent = currentIndex != null && pCurrentIndex != null
				? getItemsOffset(pModel.getDataEntity(true), type, pCurrentIndex, parentIndex) : null;
		// 特殊费用
		Boolean special = (Boolean)keyValueMap.get(type.getSpecialKey());
		Boolean specialParent =
				keyValueMapParent == null ? null : (Boolean)keyValueMapParent.get(type.getSpecialKey());
		// A map from getItemsOffset can lack these keys, for example when the row is empty or
		// comes from trip business. A missing value then takes the other side's value, or false
		// for the flags.
		if (special == null && specialParent != null) {
			keyValueMap.put(type.getSpecialKey(), specialParent);
		} else if (special != null && specialParent != null && special && specialParent) {
			keyValueMap.put(type.getSpecialKey(), true);
		} else if (special != null && specialParent == null) {
			keyValueMap.put(type.getSpecialKey(), special);
		} else {
			keyValueMap.put(type.getSpecialKey(), false);
		}
		// 抵扣属性
		Boolean offset = (Boolean)keyValueMap.get("offset");
		Boolean offsetParent =
				keyValueMapParent == null ? null : (Boolean)keyValueMapParent.get("offset");
		if (offset == null && offsetParent != null) {
			keyValueMap.put("offset", offsetParent);
		} else if (offset != null && offsetParent != null && (offset || offsetParent)) {
			keyValueMap.put("offset", true);
		} else if (offset != null && offsetParent == null) {
			keyValueMap.put("offset", offset);
		} else {
			keyValueMap.put("offset", false);
		}
		// 抵扣税额
		BigDecimal deductibletax = (BigDecimal)keyValueMap.get("deductibletax");
		BigDecimal deductibletaxParent =
				keyValueMapParent == null ? null : (BigDecimal)keyValueMapParent.get("deductibletax");
		if (deductibletax == null && deductibletaxParent != null) {
			keyValueMap.put("deductibletax", deductibletaxParent);
		} else if (deductibletax != null && deductibletaxParent != null) {
			keyValueMap.put("deductibletax", deductibletaxParent.add(deductibletax));
		}
		setValue(model, keyValueMap, currentIndex == null ? 0 : currentIndex, parentIndex);
	}

	/**
	 * Computes the map from an entity that the caller supplies, which may differ from the model's
	 * own, but writes the result through the model.
	 */
	public static void setDmoValue(IDataModel model, DynamicObject dataEntity, BillExpenseInfoFildKeyType type,
			int currentIndex, int parentIndex) {
		Map<String, Object> keyValueMap = getItemsOffset(dataEntity, type, currentIndex, parentIndex);
		setValue(model, keyValueMap, currentIndex, parentIndex);
	}

	/**
	 * Returns the fields to set on one expense row: offset, deductibletax, the type's special key
	 * and price. It also returns taxrate and taxamount as zero when the organisation cannot
	 * deduct. It returns an empty map when there is nothing to decide.
	 */
	private static Map<String, Object> getItemsOffset(DynamicObject dataEntity, BillExpenseInfoFildKeyType type,
			int currentIndex, int parentIndex) {
		Map<String, Object> keyValueMap = Maps.newHashMapWithExpectedSize(4);
		DynamicObjectCollection expenseEntry = type.getExpenseEntryEntities(dataEntity, parentIndex);
		if (expenseEntry.isEmpty()) {
			logger.info("费用明细分录为空");
			return keyValueMap;
		}
		DynamicObject itemEntity = expenseEntry.get(currentIndex);
		String itemfrom = itemEntity.getString("itemfrom");
		// Rows from trip business return an empty map, so callers that use setValue write nothing
		// for them.
		if (ItemFrom.TripBusiness.getValue().equals(itemfrom)) {
			// 商旅不用处理发票抵扣属性
			logger.info("商旅不做关联");
			return keyValueMap;
		}
		DynamicObject item = itemEntity.getDynamicObject(type.getItemKey());
		// A set, so an invoice linked both automatically and manually is counted once.
		Set<Long> invoiceIds = Sets.newHashSet();
		// 自动关联
		Set<Long> invoiceIdsOfInvoiceItemEntry =
				InvoiceUtils.getInvoiceItemColl(dataEntity, "invoiceitementry", "itementryid", "invoiceheadentryid")
						.get(ErCommonUtils.getPk(itemEntity));
		if (invoiceIdsOfInvoiceItemEntry != null) {
			invoiceIds.addAll(invoiceIdsOfInvoiceItemEntry);
		}
		// 手动关联
		Set<Long> invoiceIdsOfExpenseAndInvoiceEntry =
				InvoiceUtils.getInvoiceItemColl(dataEntity, "invoiceandexpense", "expenseentryid", "invoiceentryid")
						.get(ErCommonUtils.getPk(itemEntity));
		if (invoiceIdsOfExpenseAndInvoiceEntry != null) {
			invoiceIds.addAll(invoiceIdsOfExpenseAndInvoiceEntry);
		}
		logger.info("当前选中行：" + currentIndex + "，关联的发票id：" + invoiceIds);
		// 明细是否抵扣，默认不抵扣
		boolean itemInfoOffset = false;
		// The taxpayer check is applied to both branches at the end. It overrides the item- and
		// invoice-level result.
		boolean isOrgOffset = deductibleOfTaxPayer(dataEntity);
		// 是否是特殊费用
		boolean isSpecialInvoice = false;
		// 无关联发票，按照费用维护的是否抵扣、是否特殊费用处理
		if (invoiceIds.isEmpty()) {
			// 按公司参数取手工增加费用是否抵扣
			boolean itemOffset = true;
			if (dataEntity.getDynamicObjectType().getProperty("company") != null) {
				DynamicObject company = dataEntity.getDynamicObject("company");
				if (company != null) {
					itemOffset = SystemParamterUtil.manuallyaddexpenseoffset((Long)company.getPkValue());
				}
			}
			if (itemOffset && item != null) {
				itemInfoOffset = item.getBoolean(type.getItem().getIsOffsetKey());
			}
			isSpecialInvoice = itemEntity.getBoolean(type.getSpecialKey());
		} else {
			// 费用项目是否抵扣
			boolean itemOffset = true;
			// With no expense item on the row, only the invoice item flags decide the offset.
			if (item != null) {
				itemOffset = item.getBoolean(type.getItem().getIsOffsetKey());
			}
			// 专票判断以发票头为准
			List<DynamicObject> invoiceList = dataEntity.getDynamicObjectCollection("invoiceentry").stream()
					.filter(invoiceItem -> invoiceIds.contains(invoiceItem.getPkValue()))
					.collect(Collectors.toList());
			// Ids are linked but none matches an invoiceentry header, so the empty map leaves the
			// row's fields untouched.
			if(invoiceList.isEmpty()){
				return keyValueMap;
			}
			List<DynamicObject> invoiceItemList = dataEntity.getDynamicObjectCollection("invoiceitementry").stream()
					.filter(invoiceItem -> invoiceIds.contains(invoiceItem.get("invoiceheadentryid")))
					.collect(Collectors.toList());
			Set<String> set = InvoiceTypeComboBoxUtil.loadSpecialInvoiceTypes();
			// Special only if every linked invoice header has a type in the special-invoice set. A
			// single ordinary invoice makes the row non-special.
			isSpecialInvoice =
					invoiceList.stream().allMatch(invoiceItem -> set.contains(invoiceItem.getString("invoicetype")));
			// 发票明细是否抵扣
			boolean isInvoiceOffset =
					invoiceItemList.stream().anyMatch(invoiceItem -> invoiceItem.getBoolean("invoiceitemoffset"));
			// This may rewrite the row's taxrate and taxamount. It must run before taxamount is
			// read for deductibletax below.
			refresh(dataEntity, itemEntity, invoiceList, currentIndex, parentIndex);
			itemInfoOffset = isInvoiceOffset && itemOffset;
			// 非抵扣的组织，税率与税额置为0
			if (!isOrgOffset) {
				keyValueMap.put("taxrate", BigDecimal.ZERO);
				keyValueMap.put("taxamount", BigDecimal.ZERO);
			}
		}
		itemInfoOffset = itemInfoOffset && isOrgOffset;
		keyValueMap.put("offset", itemInfoOffset);
		logger.info("设置明细的属性，offset：" + itemInfoOffset + "，isSpecialInvoice" + isSpecialInvoice);
		if (!itemInfoOffset) {
			keyValueMap.put("deductibletax", BigDecimal.ZERO);
		} else {
			// The deductible tax is the row's tax amount after the refresh above.
			keyValueMap.put("deductibletax", itemEntity.getBigDecimal("taxamount"));
		}
		keyValueMap.put(type.getSpecialKey(), isSpecialInvoice);
		BigDecimal expeapproveAmount = itemEntity.getBigDecimal(type.getApproveAmountKey());
		// The no-tax price is derived from the approved amount, the deductible tax just decided
		// and the row's approved tax.
		BigDecimal price =
				AmountChangeUtil.getNoTaxAmount(expeapproveAmount, (BigDecimal)keyValueMap.get("deductibletax"),
						itemEntity.getBigDecimal("approvetax"));
		logger.info("核定金额:" + expeapproveAmount + ",核定税额:" + itemEntity.getBigDecimal("approvetax") + ",抵扣税额:"
				+ keyValueMap.get("deductibletax"));
		keyValueMap.put("price", price);
		logger.info("getItemsOffset: " + keyValueMap);
		return keyValueMap;
	}

	/**
	 * Dispatches on the bill's entity name. Other bill types are ignored.
	 */
	public static void refreshInvoiceOffsetAndOutAmount(IFormView view, int index, int parentIndex) {
		String entityId = view.getModel().getDataEntity(true).getDynamicObjectType().getName();
		// 日常明细
		if (ErEntityTypeUtils.isDailyReimburseBill(entityId)) {
			refreshInvoiceOffsetAndOutAmount(view, index, parentIndex, BillExpenseInfoFildKeyType.DailyReimburse);
		} else if (ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
			refreshInvoiceOffsetAndOutAmount(view, index, parentIndex, BillExpenseInfoFildKeyType.PublicReimburse);
		} else if (ErEntityTypeUtils.isTripReimburseBill(entityId)) {
			refreshInvoiceOffsetAndOutAmount(view, index, parentIndex, BillExpenseInfoFildKeyType.TripReimburse);
		}
	}

	/**
	 * Recomputes the row's in/out amount through AmountChangeUtil, which works from the model and
	 * the row indexes.
	 */
	private static void refreshItemOutAmout(IDataModel model, int index, int parentIndex, DynamicObject itemEntity) {
		// 自动计算进出项金额
		AmountChangeUtil.updateInOutAmount(model, index, parentIndex, "");
	}

	/**
	 * The in/out amount is always recomputed first. The invoice rows are updated only when the
	 * invoice-cloud deductible setting is on and the row has linked invoices.
	 */
	public static void refreshInvoiceOffsetAndOutAmount(IFormView view, int index, int parentIndex,
			BillExpenseInfoFildKeyType type) {
		IDataModel model = view.getModel();
		DynamicObject dataEntity = model.getDataEntity(true);
		DynamicObjectCollection expenseEntry = type.getExpenseEntryEntities(dataEntity, parentIndex);
		if (expenseEntry.isEmpty()) {
			logger.info("费用明细分录为空");
			return;
		}
		DynamicObject itemEntity = expenseEntry.get(index);
		refreshItemOutAmout(model, index, parentIndex, itemEntity);
		boolean invoiceCloudDeductible = ErStdConfig.getInvoiceCloudDeductible();
		if(!invoiceCloudDeductible){
			logger.info("不联动发票信息分录");
			return;
		}
		Long pkValue = (Long)itemEntity.getPkValue();
		Set<Long> invoiceHeadIds = InvoiceUtils.mapInvoiceSet(dataEntity, pkValue);
		logger.info("明细" + pkValue + "关联发票: " + invoiceHeadIds);
		if (invoiceHeadIds.size() < 1) {
			logger.info(pkValue + "发票行<1不更新");
			return;
		}
		// The three flags describe how the linked invoices and expense rows map to one another. An
		// invoice row is changed only when one of them is true.
		boolean isOne2One = OffsetUtils.itemIsOne2One(view, model, invoiceHeadIds);
		boolean isOne2N = OffsetUtils.itemIsOne2N(view, model, invoiceHeadIds);
		boolean isN2One = OffsetUtils.itemIsN2One(view, model, invoiceHeadIds);
		DynamicObject costcompany = null;
		if (dataEntity.getDynamicObjectType().getProperty("costcompany") != null) {
			costcompany = model.getDataEntity(true).getDynamicObject("costcompany");
		}
		DynamicObject company = null;
		if (dataEntity.getDynamicObjectType().getProperty("company") != null) {
			company = model.getDataEntity(true).getDynamicObject("company");
		}
		boolean isOrgOffset = deductibleOfTaxPayer(ErCommonUtils.getPk(company), ErCommonUtils.getPk(costcompany));
		BigDecimal deductibletax = itemEntity.getBigDecimal("deductibletax");
		BigDecimal iteminoutamount = itemEntity.getBigDecimal("iteminoutamount");
		Boolean offset = itemEntity.getBoolean("offset");
		DynamicObjectCollection invoiceEntry = dataEntity.getDynamicObjectCollection("invoiceentry");
		// Loops by position because model.setValue addresses invoiceentry rows by index. Invoice
		// rows not linked to this expense row are skipped.
		for (int i = 0; i < invoiceEntry.size(); i++) {
			Long invoiceObjID = (Long)invoiceEntry.get(i).getPkValue();
			if (!invoiceHeadIds.contains(invoiceObjID)) {
				continue;
			}
			// 明细抵扣、发票抵扣且组织可抵扣时，发票行设为抵扣
			boolean curInvoiceOffset = isInvoiceOffset(dataEntity, invoiceObjID);
			// An invoice row is offset only when the expense row is offset, at least one of that
			// invoice's items is flagged offset, and the organisation can deduct.
			boolean invoiceOffset = offset && curInvoiceOffset && isOrgOffset;
			if (invoiceOffset) {
				if (isOne2One || isN2One || isOne2N) {
					model.setValue("offset_invoice", true, i);
					model.setValue("offsetamount", OffsetUtils.invoiceOffsetAmount(dataEntity, invoiceObjID), i);
					// 进出项金额默认为0
					model.setValue("inoutamount", BigDecimal.ZERO, i);
				}
			} else {
				// 未抵扣的明细
				if (isOne2One || isOne2N) {
					// 1:1或1:N 抵扣属性设置为否，抵扣金额为0，进出项金额为发票对应金额
					model.setValue("offset_invoice", false, i);
					model.setValue("offsetamount", BigDecimal.ZERO, i);
					model.setValue("inoutamount", OffsetUtils.invoiceOffsetAmount(dataEntity, invoiceObjID), i);
				} else if (isN2One) {
					// N:1 发票关联的明细均不抵扣时：抵扣属性设为否，抵扣金额为0，进出项金额为发票上金额
					boolean existItemOffset = OffsetUtils
							.isExistItemOffset(dataEntity, OffsetUtils.getInvoiceItems(model, invoiceObjID), model, view);
					if (!existItemOffset) {
						model.setValue("offset_invoice", false, i);
						model.setValue("offsetamount", BigDecimal.ZERO, i);
						model.setValue("inoutamount", OffsetUtils.invoiceOffsetAmount(dataEntity, invoiceObjID), i);
					}
				}
			}
			if (isOne2One) {
				// 1:1发票抵扣修改，明细联动；
				model.setValue("islinkagedetail", true, i);
			}
			// Refreshes the four invoice cells for this row, which the earlier writes may have
			// changed.
			updateInvoiceOffset(view, i);
		}
		// The header total is recomputed once, after every linked invoice row has been updated.
		setHeadSumOffsetAmount(model);
	}

	/**
	 * True when any invoice item under this header is flagged offset. A header with no items gives
	 * false.
	 */
	private static boolean isInvoiceOffset(DynamicObject bill, Long invoiceHeadId) {
		return bill.getDynamicObjectCollection("invoiceitementry").stream()
				.filter(v -> Objects.equals(invoiceHeadId, v.getLong("invoiceheadentryid")))
				.anyMatch(v -> v.getBoolean("invoiceitemoffset"));
	}

	public static void updateInvoiceOffset(IFormView view, int rowIndex) {
		view.updateView("offset_invoice", rowIndex);
		view.updateView("inoutamount", rowIndex);
		view.updateView("offsetamount", rowIndex);
		view.updateView("islinkagedetail", rowIndex);
	}

	/**
	 * 刷新表头 抵扣金额合计
	 */
	public static void setHeadSumOffsetAmount(IDataModel model) {
		// Sums offsetamount over every invoiceentry row into the header field. With no invoice
		// rows the sum is zero.
		if (model.getProperty("invoiceoffsetamount") != null) {
			BigDecimal invoiceOffsetAmount =
					model.getDataEntity(true).getDynamicObjectCollection("invoiceentry").stream()
							.map(v -> v.getBigDecimal("offsetamount")).reduce((a1, a2) -> a1.add(a2)).orElse(BigDecimal.ZERO);
			model.setValue("invoiceOffsetAmount", invoiceOffsetAmount);
		}
	}

	/**
	 * For trip bills only the expense rows under the current tripentry row are refreshed.
	 */
	public static void updateItemOffset(IFormView view) {
		DynamicObject dataEntity = view.getModel().getDataEntity(true);
		String entityId = dataEntity.getDynamicObjectType().getName();
		DynamicObjectCollection coll;
		// 日常明细
		if (ErEntityTypeUtils.isDailyReimburseBill(entityId)) {
			coll = BillExpenseInfoFildKeyType.DailyReimburse.getExpenseEntryEntities(dataEntity, 0);
			updateItemOffset(view, coll.size());
		} else if (ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
			coll = BillExpenseInfoFildKeyType.PublicReimburse.getExpenseEntryEntities(dataEntity, 0);
			updateItemOffset(view, coll.size());
		} else if (ErEntityTypeUtils.isTripReimburseBill(entityId)) {
			int index = view.getModel().getEntryCurrentRowIndex("tripentry");
			coll = BillExpenseInfoFildKeyType.TripReimburse.getExpenseEntryEntities(dataEntity, index);
			updateItemOffset(view, coll.size());
		}
	}

	/**
	 * Refreshes the offset, deductible tax and in/out amount cells for rows 0 to size-1.
	 */
	public static void updateItemOffset(IFormView view, int size) {
		for (int rowIndex = 0; rowIndex < size; rowIndex++) {
			view.updateView("offset", rowIndex);
			view.updateView("deductibletax", rowIndex);
			view.updateView("iteminoutamount", rowIndex);
		}
	}

	/**
	 * Returns true when any invoice item linked to the expense entry is flagged invoiceitemoffset.
	 */
	public static boolean getExpenseRowMapInvoicesOffset(DynamicObject bill, Long entryId, IFormView view) {
		DynamicObjectCollection invoiceItemEntry = bill.getDynamicObjectCollection("invoiceitementry");
		// 自动关联费用单的发票
		if (bill.getBoolean("automapinvoice")) {
			return invoiceItemEntry.stream().filter(v -> Objects.equals(entryId, v.getLong("itementryid")))
					.anyMatch(v -> v.getBoolean("invoiceitemoffset"));
		}
		// 非自动关联费用单的发票
		Set<Long> invoiceIds = InvoiceUtils.nonAutoMapInvoiceMapingInfo(bill).get(entryId);
		logger.info("getExpenseRowMapInvoicesOffset invoiceIds:" + invoiceIds + "  invoiceItemEntry:" + invoiceItemEntry.size());
		// An empty invoice item list only shows a notification. The check goes on and returns
		// false at the end.
		if (invoiceItemEntry.isEmpty()) {
			view.showErrorNotification(
					ResManager.loadKDString("存在发票来源为发票云而不存在关联发票的明细数据，请检查。", "InvoiceOffsetUtils_0", "fi-er-business"));
		}
		// No mapping for this expense entry shows a notification and counts as not offset.
		if (invoiceIds == null) {
			view.showErrorNotification(ResManager.loadKDString("未找到费用明细关联的发票明细。", "InvoiceOffsetUtils_1", "fi-er-business"));
			return false;
		}
		return invoiceItemEntry.stream().filter(v -> invoiceIds.contains(v.getLong("invoiceheadentryid")))
				.anyMatch(v -> v.getBoolean("invoiceitemoffset"));
	}
}
