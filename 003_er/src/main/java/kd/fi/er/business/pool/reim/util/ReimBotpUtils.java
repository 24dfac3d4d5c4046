/*
 * Works out which expense items a reimbursement bill may use, and fills in the header of bills
 * created by conversion. The item filter combines several conditions: items linked to the bill
 * type, the company's base-data control, department relations, enabled leaf items, and the
 * company's employee and department amount-control settings. getCostAllowUseItemIds runs that
 * filter for every company and department pair. exceptRelExpItems supplies the items that are
 * restricted to other departments. Other helpers collect expense items from the loan and apply
 * bills that a bill writes off, or copy default header values onto target bills.
 */
package kd.fi.er.business.pool.reim.util;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.property.BasedataProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.curator.shaded.com.google.common.collect.Maps;

public class ReimBotpUtils {

	private static final Log logger = LogFactory.getLog(ReimBotpUtils.class);

	/**
	 * 核辅控制：根据费用承担部门原始值，将关联和归属费用承担部门的费用项目取出
	 *
	 * @param targetBillName
	 * @param costDeptPkId
	 * @param costCompanyPkId
	 * @return
	 */
	public static Set<Object> getAllowUseItemsId(String targetBillName, Long costDeptPkId, Long costCompanyPkId) {
		//单据支持的费用项目，来源于费用关联单据类型
		List<Long> relatedBillExpenseItem = CommonServiceHelper.getRelatedExpenseItemByBillType(targetBillName);
		// The id filter narrows every later condition; each further filter is ANDed onto this same
		// object.
		QFilter billFilter = new QFilter("id", "in", relatedBillExpenseItem);
		//费用承担公司相关设置
		QFilter deptFilter = BaseDataServiceHelper.getBaseDataProFilter("er_expenseitemedit", costCompanyPkId, "id");
		billFilter.and(deptFilter);
		//关联费用承担部门,不能填的费用项目
		List<String> notRelatedDeptExpenseItem = exceptRelExpItems(costDeptPkId);
		// Blank ids are dropped before parsing, so Long.valueOf only sees non-empty strings.
		Set<Long> notRelatedDeptExpenseItemIdList = notRelatedDeptExpenseItem.stream()
				.filter(itemId -> !StringUtils.isEmpty(itemId))
				.map(itemId -> Long.valueOf(itemId))
				.collect(Collectors.toSet());
		QFilter NotInFilter = new QFilter("id", "not in", notRelatedDeptExpenseItemIdList);
		billFilter.and(NotInFilter);
		//启用，叶子节点
		billFilter.and(new QFilter("enable", "=", Boolean.TRUE));
		billFilter.and(QFilter.of("isleaf=?", true));
		// Only the amount-control flag is read, and it is keyed by item id. Items flagged "1"
		// depend on the employee control list, and items flagged "2" depend on the department
		// control list.
		Map<Object, DynamicObject> expenseItems = BusinessDataServiceHelper.loadFromCache("er_expenseitemedit",
				"id,isreimburseamountctl", new QFilter[] { billFilter });
		List<String> empCltBillList = SystemParamterUtil.getEmpCltBillList(costCompanyPkId);
		List<String> deptCltBillList = SystemParamterUtil.getDeptCltBillList(costCompanyPkId);

		// getBillType yields "1" for daily and "2" for trip reimbursement, and "" otherwise. When
		// both company lists contain the code, no item is excluded by its control flag.
		if (empCltBillList.contains(getBillType(targetBillName)) && deptCltBillList.contains(getBillType(targetBillName))) {
			logger.info("最终显示：" + expenseItems.keySet());
			return expenseItems.keySet();
		}
		// Removing from the key set also drops the entries from the map it views. For example, a
		// daily bill with "1" only in the employee list keeps flag-"1" items but loses flag-"2"
		// items.
		Set<Object> objects = expenseItems.keySet();
		if (!empCltBillList.contains(getBillType(targetBillName))) {
			objects.removeIf(id -> "1".equals(expenseItems.get(id).getString("isreimburseamountctl")));
		}
		if (!deptCltBillList.contains(getBillType(targetBillName))) {
			objects.removeIf(id -> "2".equals(expenseItems.get(id).getString("isreimburseamountctl")));
		}
		logger.info("最终显示："+objects);
		return objects;
	}

	/**
	 * 获取支持的费用项目id
	 *
	 *
	 * @param targetBillName
	 * @param costComToDept
	 * @return
	 */
	public static Map<Long, Set<Object>> getCostAllowUseItemIds(String targetBillName,
			Map<Long, Set<Long>> costComToDept) {
		//费用承担部门id和费用项目id集合
		Map<Long, Set<Object>> costDeptIdAndItemIdsMap = Maps.newHashMapWithExpectedSize(costComToDept.size());

		// Keys are company ids and values are the department ids charged under that company.
		for (Map.Entry<Long, Set<Long>> entry : costComToDept.entrySet()) {
			Long costCompanyPkId = entry.getKey();
			Set<Long> costDeptPkIds = entry.getValue();

			//获取当前表头费用承担部门可以使用的费用项目
			for (Long costDeptPkId : costDeptPkIds) {
				//单据支持的费用项目集合（费用关联单据类型，启用状态、叶子节点、禁用控制(1、2)）
				Set<Object> itemIds = getAllowUseItemsId(targetBillName, costDeptPkId, costCompanyPkId);

				// A department can appear under several companies. Its item sets are unioned
				// rather than replaced. For example, department D under companies A and B ends up
				// with items allowed via A plus those allowed via B.
				Set<Object> oldItemIds = costDeptIdAndItemIdsMap.get(costDeptPkId);
				if (oldItemIds == null) {
					oldItemIds = Sets.newHashSetWithExpectedSize(itemIds.size());
				}
				oldItemIds.addAll(itemIds);
				costDeptIdAndItemIdsMap.put(costDeptPkId, oldItemIds);
			}

		}
		return costDeptIdAndItemIdsMap;
	}

	/**
	 * Returns ids of items that have department relations, none of which point to costDeptId or
	 * the organizations returned for it. An item with no relation rows is never in the result, so
	 * it stays usable for every department.
	 */
	public static List<String> exceptRelExpItems(Long costDeptId){
		List<String> expItems = new ArrayList<>();
		IErDao expDao = ErDaoFactory.getInstance("bd_expitemreldept");
		DataSet allRows = expDao.queryDataSet("bd_expitemreldept", "expenseitem", new QFilter[]{});
		// Grouping by expenseitem gives each related item once, however many departments it is
		// linked to.
		DataSet allExpItems = allRows.groupBy(new String[]{"expenseitem"}).finish();
		for(Row row : allExpItems){
			expItems.add(row.getString("expenseitem"));
		}
		List<String> orgRelaged = new ArrayList<>();
		List<Long> orgList = new ArrayList<>();
		orgList.add(costDeptId);
		List<Long> allOrgs = OrgUnitServiceHelper.getAdminOrgRelation(orgList, true);
		// The department itself is added so that items linked directly to it are not excluded.
		allOrgs.add(costDeptId);
		DataSet orgRelated = expDao.queryDataSet("kd.fi.er.business.pool.reim.util.ReimBotpUtils", "expenseitem, relorg", new QFilter[]{
				new QFilter("relorg", "in", allOrgs)
		});
		for(Row row : orgRelated){
			orgRelaged.add(row.getString("expenseitem"));
		}
		// removeAll drops every occurrence of each item related to the department or its
		// relations.
		expItems.removeAll(orgRelaged);

		return expItems;
	}

	/**
	 * 获取核销借款和申请单上的费用项目id
	 *
	 * @param expenseEntry
	 * @return
	 */
	public static List<Long> expenseOfWriteOffApply( DynamicObject expenseEntry){
		List<Long> result = new ArrayList<>();
		// If the entry's parent is not a DynamicObject, or the bill has no company, an empty list
		// is returned.
		Object parent = expenseEntry.getParent();
		if(parent instanceof DynamicObject){
			DynamicObject  bill = (DynamicObject)parent;
			DynamicObject company = bill.getDynamicObject("company");
			if(company != null){
				result = expenseOfWriteOffApply(bill, ErCommonUtils.getPk(company));
			}
		}
		return result;

	}


	/**
	 * 获取核销借款和申请单上的费用项目id
	 *
	 * @param targetBill
	 * @param companyId
	 * @return
	 */
	public static List<Long> expenseOfWriteOffApply( DynamicObject targetBill, Long companyId){
		List<Long> result = new ArrayList<>();
		// Nothing is collected unless the company's parameter enables showing parent-bill expense
		// items. Both write-off entries must also exist on the bill's type.
		if (SystemParamterUtil.isShowParentbillExpenseitem(companyId)) {
			DataEntityPropertyCollection properties = targetBill.getDynamicObjectType().getProperties();
			if(properties.get("writeoffapply")==null||properties.get("writeoffmoney")==null){
				return result;
			}
			DynamicObjectCollection loanEntryCollction = targetBill.getDynamicObjectCollection("writeoffmoney");
			DynamicObjectCollection applyEntryCollction = targetBill.getDynamicObjectCollection("writeoffapply");
			if (loanEntryCollction.size() <= 0 && applyEntryCollction.size() <= 0) {
				if(properties.get("writeoffapply")==null||properties.get("writeoffmoney")==null){
					return result;
				}
				loanEntryCollction = targetBill.getDynamicObjectCollection("writeoffmoney");
				applyEntryCollction = targetBill.getDynamicObjectCollection("writeoffapply");
			}
			// For loan write-offs, the source expense item is read directly from each entry, and
			// entries without one are skipped.
			if (loanEntryCollction != null && loanEntryCollction.size() > 0) {
				for (DynamicObject entry : loanEntryCollction) {
					DynamicObject expenseitem = entry.getDynamicObject("sourceexpenseitem");
					if (expenseitem != null) {
						result.add((Long) expenseitem.getPkValue());
					}
				}
			}
			//申请单逻辑
			if (applyEntryCollction != null && applyEntryCollction.size() > 0) {
				// For apply write-offs, only entry ids are held here. Their expense items are read
				// from the apply bill itself.
				Set<Long> sourceEntryId = new HashSet<Long>();
				for (DynamicObject entry : applyEntryCollction) {
					sourceEntryId.add(entry.getLong("sourceapplyentryid"));
				}
				// The source bill id is taken from the first entry alone, so all apply entries are
				// expected to come from one apply bill.
				Long sourceId = Long
						.valueOf(applyEntryCollction.get(0).getString("sourceapplybillid"));
				result.addAll(getApplyEntryExpenseItemId(sourceId, sourceEntryId));
			}
		}

		return result;

	}

	/**
	 * Loads the daily apply bill and, for each requested entry id, adds the expense item of the
	 * matching expense entry. The result follows the set's iteration order, and ids with no match
	 * add nothing.
	 */
	private static List<Long> getApplyEntryExpenseItemId(Long sourceId, Set<Long> sourceEntryId) {
		List<Long> expenseItemIdList = new ArrayList<>();
		DynamicObject applyBill = BusinessDataServiceHelper.loadSingle(sourceId, "er_dailyapplybill");
		DynamicObjectCollection expenseEntryCollction = applyBill.getDynamicObjectCollection("expenseentryentity");
		for (Long entryId : sourceEntryId) {
			for (DynamicObject expenseEntry : expenseEntryCollction) {
				if (entryId.equals(expenseEntry.getPkValue())) {
					expenseItemIdList.add((Long) expenseEntry.getDynamicObject("expenseitem").getPkValue());
				}
			}
		}

		return expenseItemIdList;
	}

	/**
	 * Overwrites header fields of each target bill with the defaults from
	 * CoreBaseBillServiceHelper.createNewData. Fields that conversion maps are protected only in
	 * two cases: when they are base-data fields, or when they are also listed in
	 * notNeedChanegFied.
	 */
	public static void handleHead(Set<String> notNeedChanegFied,
                                  ExtendedDataEntity[] extendedDataEntities, Set<String> mapFieldSet) {
		Long userId = Long.valueOf(RequestContext.get().getUserId());
		for (int i = 0; i < extendedDataEntities.length; i++) {
			DynamicObject targetBill = extendedDataEntities[i].getDataEntity();
			DynamicObject applier = targetBill.getDynamicObject("applier");
			Long applierId = ErCommonUtils.getPk(applier);
			// Defaults are built for the bill's applier only when applier is a mapped field and
			// set. Otherwise they are built for the current user.
			if (!mapFieldSet.contains("applier") || applierId == null) {
				applierId = userId;
			}
			Map<String, Object> billMap = CoreBaseBillServiceHelper.createNewData(applierId);
			for (Map.Entry<String, Object> entry : billMap.entrySet()) {
				String key = entry.getKey();
				// 只过滤需要转单的字段
				if (notNeedChanegFied.contains(key) && mapFieldSet.contains(key)) {
					continue;
				}
				Object value = entry.getValue();
				DynamicProperty propty = targetBill.getDynamicObjectType().getProperty(key);
				// A mapped base-data field keeps its converted value. A mapped plain field is
				// still overwritten unless the earlier check skipped it.
				if (propty instanceof BasedataProp) {
					// 支持转单的字段，不需要重新设置值
					if (mapFieldSet.contains(key)) {
						continue;
					}
					logger.info("当前覆盖的值：" + key);
					if (value instanceof DynamicObject) {
						targetBill.set(key, value);
					} else {
                        // A raw id default is turned into a base-data object of the property's
                        // type before it is set. An id missing from the cache sets null.
                        DynamicObjectType dt = ((BasedataProp) propty).getDynamicComplexPropertyType();
						Map<Object, DynamicObject> mapDyO = BusinessDataReader.loadFromCache(new Object[] { value }, dt);
						targetBill.set(key, mapDyO.get(value));
					}
				} else {
					targetBill.set(key, value);
				}
			}

		}
	}
	/**
	 * Any bill that is neither daily nor trip reimbursement gets "", which matches no list entry
	 * unless a list contains "".
	 */
	private static String getBillType(String billName){
		String type = "";
		if(ErEntityTypeUtils.isDailyReimburseBill(billName)){
			type = "1";
		}else if(ErEntityTypeUtils.isTripReimburseBill(billName)){
			type = "2";
		}
		return type;
	}

	/**
	 * Reports whether an item with the given control flag should be hidden. A flag of "1" checks
	 * the employee control list, "2" checks the department list, and any other flag returns false.
	 * A bill name of "0" also returns false.
	 */
	private static boolean needToFilter(String targetBillName, long costCompanyPkId, String isReimburseAmountCtl){
		if ("0".equals(targetBillName)) {
			return false;
		}
		String type = getBillType(targetBillName);
		if("1".equals(isReimburseAmountCtl)){
			List<String> empCltBillList = SystemParamterUtil.getEmpCltBillList(costCompanyPkId);
			return !empCltBillList.contains(type);
		}else if("2".equals(isReimburseAmountCtl)){
			List<String> deptCltBillList = SystemParamterUtil.getDeptCltBillList(costCompanyPkId);
			return !deptCltBillList.contains(type);
		}
		return false;

	}

}
