/*
 * Drives a mobile drill-down picker for expense items. initialize registers the plugin as the
 * list's selection listener, and afterCreateNewData seeds the client with a virtual root. Each
 * select, itemSelect or backPressed then pushes one node and its visible children through the
 * client proxy "u" action. Children are built from qualifying leaf items, with ancestors walked
 * upward so only branches holding such leaves appear. Built node maps are stored as JSON in the
 * page cache keyed by item id; select and backPressed read that cache, while itemSelect always
 * queries again. A non-blank search sends a flat name-matched list instead, and endSelect hands
 * the chosen data to the parent view.
 */
package kd.fi.er.formplugin.daily.mobile.reimburse.listener;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.OrgList;
import kd.bos.list.events.BackPressedEvent;
import kd.bos.list.events.EndSelectEvent;
import kd.bos.list.events.ItemSelectEvent;
import kd.bos.list.events.ListSelectedListener;
import kd.bos.list.events.QueryListEvent;
import kd.bos.list.events.SelectEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.er.business.servicehelper.ExpenseItemServiceHelper;

public class ExpenseItemF7SelectMobileList
		extends AbstractFormPlugin
		implements ListSelectedListener {
	public static final String EXPENSE_ITEM_MOBILE_LIST = "expenseitemmobilelist";
	/**
	 * Client-side id of the virtual root; it is never queried, and queryExpenseItemDataById swaps
	 * it for 0, the parent id of top-level items.
	 */
	private static final long ROOT_EXPENSE_ITEM_ID = 100000;

	private static String getROOT_EXPENSE_ITEM_NAME() {
		return ResManager.loadKDString("\u8d39\u7528\u9879\u76ee\u865a\u62df\u6839\u8282\u70b9", "ExpenseItemF7SelectMobileList_0", "fi-er-formplugin", new Object[0]);
	}

	private static final String ENTITY_ER_EXPENSEITEMEDIT = "er_expenseitemedit";
	//费用项目长编码分隔
	private static final String SPLIT_LONG_NUMBER = ".";

	/**
	 * Passed as the algo key to every queryDataSet call in this class.
	 */
	private static final String ALGO = ExpenseItemF7SelectMobileList.class
			.getName();

	@Override
	public void initialize() {
		super.initialize();
		// The control may be absent from the form, so listeners are attached only when it is
		// found.
		OrgList orgList = (OrgList) getView().getControl(EXPENSE_ITEM_MOBILE_LIST);
		if (orgList != null) {
			orgList.addListSelectedListener(this);
			addClickListeners(new String[]{EXPENSE_ITEM_MOBILE_LIST});
		}
	}

	/**
	 * The initial "u" action sends the root id as a string plus a one-entry history, so the client
	 * starts at the virtual root before any query runs.
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		Map<String, Object> dataMap = new HashMap<>(1);
		dataMap.put("k", EXPENSE_ITEM_MOBILE_LIST);
		Object initExpenseItemId = ROOT_EXPENSE_ITEM_ID;
		dataMap.put("initOrgId", initExpenseItemId.toString());
		dataMap.put("initOrgHistory", this.initExpenseItemHistory());

		IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
		proxy.addAction("u", dataMap);
	}


	/**
	 * Single history entry for the virtual root; hp and hc are both true here.
	 */
	private List<Map<String, Object>> initExpenseItemHistory() {
		List<Map<String, Object>> expenseItemList = new ArrayList<>();
		Map<String, Object> dataMap = new HashMap<>();
		dataMap.put("id", Long.valueOf(ROOT_EXPENSE_ITEM_ID));
		dataMap.put("name", getROOT_EXPENSE_ITEM_NAME());
		dataMap.put("hp", Boolean.valueOf(true));
		dataMap.put("hc", Boolean.valueOf(true));
		expenseItemList.add(dataMap);
		return expenseItemList;
	}


	/**
	 * Blank data means the root; passing false forces a fresh query, which also refreshes the
	 * cached entry.
	 */
	public void itemSelect(ItemSelectEvent evt) {
		long expenseItemId = ROOT_EXPENSE_ITEM_ID;
		if (StringUtils.isNotBlank(evt.getData())) {
			expenseItemId = Long.parseLong(evt.getData().toString());
		}
		updateClientData(expenseItemId, false);
	}


	/**
	 * A cache miss, or isUseCache false, falls through to queryExpenseItemDataById, which rewrites
	 * the cache; a hit is the JSON written there, so both branches send the same map shape.
	 */
	private void updateClientData(long expenseItemId, boolean isUseCache) {
		Map<String, Object> dataMap = null;
		Object dataCache = null;
		if (isUseCache) {
			dataCache = getPageCache().get(Long.toString(expenseItemId));
		}

		if (dataCache == null) {
			dataMap = queryExpenseItemDataById(expenseItemId);
		} else {
			dataMap = SerializationUtils.fromJsonString((String) dataCache, Map.class);
		}

		IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
		proxy.addAction("u", dataMap);
	}


	/**
	 * Builds the map for one expanded node: its own fields, plus an "orgs" list of children that
	 * are either leaves or branches containing qualifying leaves.
	 */
	private Map<String, Object> queryExpenseItemDataById(long expenseItemId) {
		Map<String, Object> dataMap = new HashMap<>();

		Map<String, Object> config = new HashMap<>();
		config.put("title", new LocaleString(ResManager.loadKDString("\u8d39\u7528\u9879\u76ee", "ExpenseItemF7SelectMobileList_1", "fi-er-formplugin", new Object[0])));
		dataMap.put("config", config);

		QFilter[] filters = null;

		Map<Long, Map<String, Object>> expItemMap = new HashMap<>();
		//展开非根节点时，按该节点的长编码前缀查找它的下级节点
		String expendedLongNumber_and_split = "";
		//展开非根节点
		if (expenseItemId != ROOT_EXPENSE_ITEM_ID) {
			// Reads the expanded node itself to get its long number; if no row is found, the
			// prefix stays empty and the child query below is not narrowed by long number.
			filters = new QFilter[]{
					new QFilter("id", "=", Long.valueOf(expenseItemId))
			};
			try (DataSet ds = QueryServiceHelper.queryDataSet(ALGO, ENTITY_ER_EXPENSEITEMEDIT, "longnumber,name,parent,isleaf", filters, null)) {
				Iterator<Row> iterator = ds.iterator();
				if (iterator.hasNext()) {
					Row row = iterator.next();
					// For long number "01.02" the prefix becomes "01.02.", so the later "01.02.%"
					// match finds descendants but not a sibling such as "01.020".
					expendedLongNumber_and_split = row.getString("longnumber") + SPLIT_LONG_NUMBER;
					long expId = expenseItemId;
					long parentId = row.getLong("parent");
					boolean isLeaf = row.getBoolean("isleaf");
					Map<String, Object> expItem = new HashMap<>();
					expItem.put("id", Long.valueOf(expId));
					expItem.put("name", row.get("name"));
					expItem.put("longnumber", row.get("longnumber"));
					expItem.put("parent", Long.valueOf(parentId));
					expItem.put("isleaf", Boolean.valueOf(isLeaf));

					expItemMap.put(Long.valueOf(expId), expItem);
				}
			}

			//加载根节点作为缓存数据
		} else {
			// Top-level items have parent 0, so this reassignment lets the parentId comparisons
			// below pick them as direct children; the synthetic entry gets id 0.
			expenseItemId = 0L;
			Map<String, Object> expItem = new HashMap<>();
			expItem.put("id", Long.valueOf(expenseItemId));
			expItem.put("name", "root");
			expItem.put("longnumber", "");
			// Parent -1 makes genDataMap set hp false for the root.
			expItem.put("parent", Long.valueOf(-1L));
			expItem.put("isleaf", Boolean.valueOf(false));
			expItemMap.put(Long.valueOf(expenseItemId), expItem);
		}

		QFilter relatedExpenseItemFilter = buildRelatedFilter();
		// 人员或部门配置了不包含差旅时，过滤相应的费用项目
		IFormView view = this.getView();
		Object empNotContainsTripObj = view.getFormShowParameter().getCustomParam("empNotContainsTrip");
		// A missing parameter, or any text other than "true" in any letter case, leaves the flag
		// false.
		boolean empNotContainsTrip = empNotContainsTripObj != null ? Boolean.parseBoolean(empNotContainsTripObj.toString()) : false;
		Object deptNotContainsTripObj = view.getFormShowParameter().getCustomParam("deptNotContainsTrip");
		boolean deptNotContainsTrip = deptNotContainsTripObj != null ? Boolean.parseBoolean(deptNotContainsTripObj.toString()) : false;
		if (empNotContainsTrip){
			relatedExpenseItemFilter = relatedExpenseItemFilter.and("isreimburseamountctl", "not in", "1");
		}
		if (deptNotContainsTrip){
			relatedExpenseItemFilter = relatedExpenseItemFilter.and("isreimburseamountctl", "not in", "2");
		}
		// The prefix is non-empty only when a non-root node was found above; expanding the root
		// searches the whole related set.
		if ((expendedLongNumber_and_split != null) && (!expendedLongNumber_and_split.isEmpty())){
			filters = new QFilter[]{
					relatedExpenseItemFilter,
					new QFilter("longnumber", "like", expendedLongNumber_and_split + '%')
			};
		}else{
			filters = new QFilter[]{relatedExpenseItemFilter};
		}
		String selectFields = "id,name,parent,isleaf,longnumber";

		//1.直接查找父id为当前请求节点的明细节点
		//2.其余明细节点，收集它们的上级节点的id
		Set<Long> expIdsNeedToFindAncestor = new HashSet<>();
		try (DataSet ds = QueryServiceHelper.queryDataSet(ALGO, ENTITY_ER_EXPENSEITEMEDIT, selectFields, filters, null)) {
			for (Row row : ds) {
				long expId = row.getLong("id");
				long parentId = row.getLong("parent");
				boolean isLeaf = row.getBoolean("isleaf");

				// Only leaves are read here; non-leaf rows show up only when reached through the
				// ancestor walk below.
				if (isLeaf) {
					//父节点为当前请求节点的明细节点直接加载
					if (parentId == expenseItemId) {
						Map<String, Object> expItem = new HashMap<>();
						expItem.put("id", Long.valueOf(expId));
						expItem.put("name", row.get("name"));
						expItem.put("longnumber", row.get("longnumber"));
						expItem.put("parent", Long.valueOf(parentId));
						expItem.put("isleaf", Boolean.valueOf(isLeaf));
						expItemMap.put(Long.valueOf(expId), expItem);
					} else {
						//查找上级节点数据
						expIdsNeedToFindAncestor.add(Long.valueOf(parentId));
					}
				}
			}
		}

		//向上逐级查找上级节点id的名称和父id数据
		while (!expIdsNeedToFindAncestor.isEmpty()) {
			filters = new QFilter[]{new QFilter("id", "in", expIdsNeedToFindAncestor)};
			try (DataSet ds1 = QueryServiceHelper.queryDataSet(ALGO, ENTITY_ER_EXPENSEITEMEDIT, "id,name,parent,longnumber", filters, null)) {
				// The set is emptied so it holds only the next level's ids; the loop ends once a
				// pass queues none.
				expIdsNeedToFindAncestor.clear();
				for (Row row : ds1) {
					long expId = row.getLong("id");
					long parentId = row.getLong("parent");
					if (parentId == expenseItemId) {
						Map<String, Object> expItem = new HashMap<>();
						expItem.put("id", Long.valueOf(expId));
						expItem.put("name", row.get("name"));
						expItem.put("longnumber", row.get("longnumber"));
						expItem.put("parent", Long.valueOf(parentId));
						expItem.put("isleaf", Boolean.valueOf(false));
						expItemMap.put(Long.valueOf(expId), expItem);
					} else if (parentId > 0L) {
						expIdsNeedToFindAncestor.add(Long.valueOf(parentId));
					}
				}
			}

		}

		//通过expItemMap，获取所有明细或存在明细的层级节点，并生成需要前端加载的节点数据
		if (!expItemMap.isEmpty()) {
			//按长编码排序
			List<Map<String, Object>> expItemList = new ArrayList<>(expItemMap.values());
			// Long numbers order the list; the synthetic root has "" and so sorts first.
			expItemList.sort((v1, v2) -> ((String) v1.get("longnumber")).compareTo((String) v2.get("longnumber")));

			List<Map<String, Object>> subExpenseItemList = new ArrayList<>(expItemMap.size());
			for (Map<String, Object> expItem : expItemList) {
				long curExpenseItemId = ((Long) expItem.get("id")).longValue();
				// The expanded node fills dataMap's own fields; every other entry becomes one
				// element of "orgs".
				if (expenseItemId == curExpenseItemId) {
					genDataMap(curExpenseItemId, dataMap, expItem);
				} else {
					Map<String, Object> subDataMap = new HashMap<>();

					genDataMap(curExpenseItemId, subDataMap, expItem);
					subExpenseItemList.add(subDataMap);
				}
			}
			dataMap.put("orgs", subExpenseItemList);
		}
		//根节点缓存key为0，其他为每一级展开的节点，key为费用项目id
		Map<String, Object> returnDataMap = new HashMap<>();
		returnDataMap.put("k", EXPENSE_ITEM_MOBILE_LIST);
		returnDataMap.put("data", dataMap);
		// Cached under the id as possibly reassigned above, so the stored key for the root case is
		// "0".
		getPageCache().put(Long.toString(expenseItemId), SerializationUtils.toJsonString(returnDataMap));
		return returnDataMap;
	}

	/**
	 * Missing or blank company and organisation ids default to 0 before being passed to the two
	 * helper filters.
	 */
	private QFilter buildRelatedFilter() {
		String formIdSign = (String) this.getView().getFormShowParameter().getCustomParam("formIdSign");
		Object costcompany = this.getView().getFormShowParameter().getCustomParam("costcompanyId");
		Object costOrg = this.getView().getFormShowParameter().getCustomParam("costOrgId");
		Long costcompanyId = 0L;
		if (costcompany != null && StringUtils.isNotBlank(costcompany.toString())) {
			costcompanyId = Long.valueOf(costcompany.toString());
		}
		Long costOrgId = 0L;
		if (costOrg != null && StringUtils.isNotBlank(costOrg.toString())) {
			costOrgId = Long.valueOf(costOrg.toString());
		}
		QFilter bdFilter = BaseDataServiceHelper.getBaseDataFilter("er_expenseitemedit", costcompanyId);
		QFilter treeFilter = ExpenseItemServiceHelper.getRelExpItemsFilter(formIdSign, costOrgId);
		if (bdFilter != null) {
			treeFilter.and(bdFilter);
		}

		return treeFilter;
	}

	/**
	 * Combines the caller's filter with the related filter and orders the rows by isleaf, then
	 * long number.
	 */
	private DynamicObjectCollection queryExpenseItemByFilter(QFilter filter) {
		String selectFields = "id, name, parent, isleaf, longnumber";

		QFilter[] filters = new QFilter[2];
		filters[0] = filter;
		filters[1] = buildRelatedFilter();
		DynamicObjectCollection expenseItemCol = QueryServiceHelper.query(ENTITY_ER_EXPENSEITEMEDIT, selectFields, filters, "isleaf, longnumber");

		return expenseItemCol;
	}

	/**
	 * 获取长编码的一级编码集合
	 */
	private Set<String> getOneLevelNumberSet(Set<String> longNumberSet) {
		int setSize = 20;
		Set<String> oneLevelNumSet = new HashSet<>(setSize);
		if ((longNumberSet != null) && (longNumberSet.size() >= 1)) {
			for (String longNumber : longNumberSet) {
				if (StringUtils.isBlank(longNumber)) {
					continue;
				}
				String oneLevelNumber = substringFirstIndex(longNumber);
				oneLevelNumSet.add(oneLevelNumber);
			}
			return oneLevelNumSet;
		}
		return oneLevelNumSet;
	}

	/**
	 * 获取第一个分隔符前的字符串
	 */
	private String substringFirstIndex(String str) {
		if ((StringUtils.isEmpty(str)) || (StringUtils.isEmpty(SPLIT_LONG_NUMBER)) || (str.indexOf(SPLIT_LONG_NUMBER) == -1)) {
			return str;
		}
		int pos = str.indexOf(SPLIT_LONG_NUMBER);
		return pos == -1 ? str : str.substring(0, pos);
	}

	/**
	 * Flags come from the stored item: hp is false only for parent -1, hc is true for non-leaves,
	 * and ca is true for leaves.
	 */
	private void genDataMap(long expenseItemId, Map<String, Object> dataMap, Map<String, Object> expenseItem) {
		dataMap.put("id", Long.toString(expenseItemId));
		dataMap.put("name", (String) expenseItem.get("name"));
		dataMap.put("hp", Boolean.valueOf(((Long) expenseItem.get("parent")).longValue() != -1L));
		boolean isleaf = ((Boolean) expenseItem.get("isleaf")).booleanValue();
		dataMap.put("hc", Boolean.valueOf(!isleaf));
		dataMap.put("ca", Boolean.valueOf(isleaf));
	}

	/**
	 * Blank data or the virtual root closes the view; otherwise the current node's parent is
	 * looked up and shown, with parent 0 mapped back to the root id.
	 */
	public void backPressed(BackPressedEvent evt) {
		if (StringUtils.isBlank(evt.getData())) {
			getView().close();
			return;
		}
		long expenseItemId = Long.parseLong(evt.getData().toString());

		if (ROOT_EXPENSE_ITEM_ID == expenseItemId) {
			getView().close();
			return;
		}
		QFilter expenseItemFilter = new QFilter("id", "=", Long.valueOf(expenseItemId));
		// The lookup also applies the related filter, so a node it excludes yields no row and the
		// view closes.
		DynamicObjectCollection expenseItemCol = queryExpenseItemByFilter(expenseItemFilter);
		if ((expenseItemCol != null) && (!expenseItemCol.isEmpty())) {
			long parentId = expenseItemCol.get(0).getLong("parent");
			if (parentId == 0L) {
				parentId = ROOT_EXPENSE_ITEM_ID;
			}
			updateClientData(parentId, true);
		} else {
			getView().close();
		}
	}

	/**
	 * Returns the client-supplied selection unchanged to the parent view, then closes.
	 */
	public void endSelect(EndSelectEvent endSelectEvent) {
		getView().returnDataToParent(endSelectEvent.getData());
		getView().close();
	}

	/**
	 * Unlike itemSelect, this passes true, so a node built earlier in this page is served from the
	 * cache.
	 */
	public void select(SelectEvent evt) {
		long expenseItemId = ROOT_EXPENSE_ITEM_ID;
		if (StringUtils.isNotBlank(evt.getData())) {
			expenseItemId = Long.parseLong(evt.getData().toString());
		}
		updateClientData(expenseItemId, true);
	}

	/**
	 * A blank search text redisplays the root from a fresh query; otherwise matches go to the
	 * control's setLookUpListValue method.
	 */
	public void query(QueryListEvent evt) {
		if (StringUtils.isBlank(evt.getData())) {
			updateClientData(ROOT_EXPENSE_ITEM_ID, false);
		} else {
			String name = (String) evt.getData();
			List<Map<String, Object>> dataList = queryExpenseItemDataByName(name);

			Map<String, Object> dataMap = new HashMap<>(1);
			dataMap.put("data", dataList);
			IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
			proxy.invokeControlMethod(EXPENSE_ITEM_MOBILE_LIST, "setLookUpListValue", new Object[]{dataMap});
		}
	}

	private List<Map<String, Object>> queryExpenseItemDataByName(String name) {
		List<Map<String, Object>> dataList = new ArrayList<>();

		// Matches the text anywhere in the name.
		QFilter nameFilter = new QFilter("name", "like", '%' + name + '%');
		DynamicObjectCollection expenseItemCol = queryExpenseItemByFilter(nameFilter);
		if ((expenseItemCol != null) && (!expenseItemCol.isEmpty())) {
			for (DynamicObject expenseItem : expenseItemCol) {
				Map<String, Object> dataMap = new HashMap<>();
				dataMap.put("id", expenseItem.getString("id"));
				dataMap.put("name", expenseItem.getString("name"));
				// Each match is flat, with an empty "orgs" list, and ca is true only for leaf
				// items.
				dataMap.put("orgs", new ArrayList<>(0));
				dataMap.put("ca", Boolean.valueOf(expenseItem.getBoolean("isleaf")));

				dataList.add(dataMap);
			}
		}
		return dataList;
	}
}
