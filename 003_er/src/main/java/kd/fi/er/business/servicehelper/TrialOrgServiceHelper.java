/*
 * Decides whether a user, company or department may use an expense function. It does this from
 * enabled er_trialorg pilot records, whose entries list organizations and whose trialstyle marks
 * those organizations as included ("0") or excluded ("1"). Each check loads the records for a
 * function and merges the entries of all matching records into one collection. It then compares
 * department, parent department and company ids with the listed organizations, and
 * getTrialFlagByTrialStyle turns those matches into a yes or no. Form plugins map a view or click
 * key to a function with getFunction or getClickFunction, then call trialControl or listClickOp,
 * which cancel the pending event through setViewAndClickCancel.
 */
package kd.fi.er.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class TrialOrgServiceHelper {
	private static Log logger = LogFactory.getLog(TrialOrgServiceHelper.class);

	/**
	 * Function codes the deprecated trip check uses to detect whether any trip-related pilot
	 * configuration is enabled at all.
	 */
	protected static String[] functionTripBusinessComboItems = {
			"bee_intair",
			"bee_domair",
			"bee_hotel",
			"bee_train",
			"bee_car",
			"corp_intair",
			"corp_domair",
			"corp_inthotel",
			"corp_hotel",
			"corp_car",
			"corp_train",
			"travelnoone_domair",
			"travelnoone_hotel",
			"travelnoone_car",
			"travelnoone_train",
			"didi_car"
	};

	/**
	 * 根据功能标识判断公司是否有功能权限（代码中不用再写代码参数控制）
	 *
	 * @param userId   用户id
	 * @param function 功能标识
	 * @return 是否有功能权限
	 */
	@Deprecated
	public static boolean isHaveTripBusinessFunction(Long userId, String function) {
		List<String> functions = new ArrayList<String>();
		functions.add(function);
		QFilter qTripA = new QFilter("enable", "=", "1");
		QFilter qTripB = new QFilter("function", "in", functionTripBusinessComboItems);
		QFilter[] qTripFilters = {qTripA, qTripB};
		// Loads every enabled pilot record among the trip functions, not only the one asked about,
		// so the presence of any of them decides the default below.
		final DynamicObject trialDynamicObject[] = BusinessDataServiceHelper.load("er_trialorg", "function, trialstyle, entryentity.trialorg", qTripFilters);
		// 没有独立的试点单位发布按使用权处理
		if (trialDynamicObject == null || trialDynamicObject.length < 1) {
			return true;
		}
		// Once some trip pilot record exists, a function with no record of its own is denied:
		// functionPermissionToUse leaves it out of the map and getOrDefault falls back to false.
		Boolean deafaultPermiss = false;
		Map<String, Boolean> permissionMap = functionPermissionToUse(userId, functions, deafaultPermiss);
		boolean flag = permissionMap.getOrDefault(function, deafaultPermiss);
		return flag;
	}

	/**
	 * 根据功能标识判断公司是否有功能权限（代码中不用再写代码参数控制）
	 *
	 * @param userId   用户id
	 * @param function 功能标识
	 * @return 是否有功能权限
	 */
	public static boolean isHaveFunction(Long userId, String function) {
		List<String> functions = new ArrayList<String>();
		functions.add(function);
		// Unlike the deprecated trip check, a function with no enabled pilot record is allowed
		// here.
		Boolean deafaultPermiss = true;
		Map<String, Boolean> permissionMap = functionPermissionToUse(userId, functions, deafaultPermiss);
		boolean flag = permissionMap.getOrDefault(function, deafaultPermiss);
		return flag;
	}

	/**
	 * 根据功能标识判断公司是否有功能权限（代码中不用再写代码参数控制）
	 *
	 * @param userId           用户id
	 * @param functions        功能标识
	 * @param deafaultPermiss  没有试点配置时的默认权限
	 * @return 功能的使用权限Map（functionCode，isAllow）
	 */
	public static Map<String, Boolean> functionPermissionToUse(Long userId, List<String> functions, Boolean deafaultPermiss) {
		// Only functions with at least one enabled record get an entry, except on the no-record
		// path below; callers must supply their own default for missing keys.
		Map<String, Boolean> functionUseRangeResult = new HashMap<>(functions.size());
		QFilter qA = new QFilter("enable", "=", "1");
		QFilter qB = new QFilter("function", "in", functions);
		QFilter[] qFilters = {qA, qB};
		final DynamicObject trialDynamicObject[] = BusinessDataServiceHelper.load("er_trialorg", "function, trialstyle, entryentity.trialorg", qFilters);
		// 没有独立的试点单位发布按使用权处理
		if (trialDynamicObject == null || trialDynamicObject.length < 1) {
			for (String function : functions) {
				functionUseRangeResult.put(function, deafaultPermiss);
			}
			return functionUseRangeResult;
		}
		// Positions are looked up for the user of the current request; the userId argument is only
		// written to the log.
		Long currentUserID = Long.valueOf(RequestContext.get().getUserId());
		// 准备查询人员、公司、部门信息
		List<Long> userIds = new ArrayList<>(1);
		userIds.add(currentUserID);
		// get(0) relies on getPosition returning one map for the single requested id.
		Map<String, Object> userPositionInfo = UserServiceHelper.getPosition(userIds).get(0);
		List<Map<String, Object>> userPositions = (List<Map<String, Object>>) userPositionInfo.get("entryentity");

		// Example: two enabled records for er_loanbill and one for er_tripreqbill give two groups;
		// each group's entries are merged so that organizations listed in any record of that
		// function count.
		Map<String, List<DynamicObject>> trialGroupByFunction = Arrays.asList(trialDynamicObject).stream().collect(Collectors.groupingBy(item -> item.getString("function")));
		for (Map.Entry<String, List<DynamicObject>> functionGroupEntry : trialGroupByFunction.entrySet()) {
			// 合并同一功能的试点分录
			DynamicObject newTrial = new DynamicObject(trialDynamicObject[0].getDynamicObjectType());
			List<DynamicObject> funtionOfGroup = functionGroupEntry.getValue();
			if (funtionOfGroup.isEmpty()) {
				functionUseRangeResult.put(functionGroupEntry.getKey(), deafaultPermiss);
			}
			DynamicObjectCollection newTrialEntry = newTrial.getDynamicObjectCollection("entryentity");
			for (int i = 0; i < funtionOfGroup.size(); i++) {
				DynamicObject trial = funtionOfGroup.get(i);
				DynamicObjectCollection trialEntry = trial.getDynamicObjectCollection("entryentity");
				newTrialEntry.addAll(trialEntry);
			}
			// 开始判断功能权限
			boolean isAllow = false;
			for (Map<String, Object> position : userPositions) {
				DynamicObject dept = (DynamicObject) position.get("dpt");
				// 当前职位兼职没有部门的情况
				if (dept == null) {
					continue;
				}

				Long deptId = (Long) dept.getPkValue();
				// The company is resolved from the department, so each position can match through
				// its department, its parent or its company.
				Map<String, Object> companyInfoMap = OrgUnitServiceHelper.getCompanyfromOrg(deptId);
				Long companyId = (Long) companyInfoMap.get("id");
				// 内部树级部门问题
				Long finalParentDeptId = getParentOrgId(deptId);

				logger.info("出差申请单申请人:" + userId + ",公司:" + companyId + ",部门:" + deptId + ",上级部门:" + finalParentDeptId);
				// Entries with an empty trialorg are skipped, so an incomplete pilot row never
				// matches.
				boolean orgFlag = newTrialEntry.stream().filter(item -> item.get("trialorg") != null).anyMatch(item -> deptId.equals(((DynamicObject) item.get("trialorg")).getPkValue()));
				boolean parentOrgFlag = newTrialEntry.stream().filter(item -> item.get("trialorg") != null).anyMatch(item -> finalParentDeptId.equals(((DynamicObject) item.get("trialorg")).getPkValue()));
				boolean companyFlag = newTrialEntry.stream().filter(item -> item.get("trialorg") != null).anyMatch(item -> ((DynamicObject) item.get("trialorg")).getPkValue().equals(companyId));
				// 试点标识 0:试点单位flag=true 1:非试点单位flag=false
				String trialStyle = funtionOfGroup.get(0).getString("trialstyle");
				isAllow = getTrialFlagByTrialStyle(trialStyle, orgFlag, parentOrgFlag, companyFlag);
				// One allowing position is enough; e.g. a part-time post in a listed department
				// grants the function even if the main post's department is not listed.
				if (isAllow) {
					break;
				}
			}
			functionUseRangeResult.put(functionGroupEntry.getKey(), isAllow);
		}
		return functionUseRangeResult;
	}


	/**
	 * 获取上级部门id
	 *
	 * @param deptId 部门id
	 */
	public static Long getParentOrgId(Long deptId) {
		// 0L is returned unless the department's org pattern type is "3", so only such units are
		// ever matched through a parent.
		Long parentDeptId = 0L;
		String selectFields = "org,org.number,org.name,org.orgpattern.patterntype,longnumber";
		QFilter treeTypeFilter = new QFilter("view.treetype", "=", "01");
		QFilter isDefaultViewFilter = new QFilter("view.isdefault", "=", true);
		QFilter orgFilter = new QFilter("org", "=", deptId);
		QFilter[] filters = {treeTypeFilter, isDefaultViewFilter, orgFilter};
		// Reads the department's node in the default view of tree type "01" to learn its org
		// pattern type.
		DynamicObject orgInfo = QueryServiceHelper.queryOne("bos_org_structure", selectFields, filters);
		// 组织形态为3时取默认视图中的第一个上级组织
		if (orgInfo != null && "3".equals(orgInfo.get("org.orgpattern.patterntype"))) {
			List<Long> superiorDepts = OrgUnitServiceHelper.getSuperiorOrgs("01", deptId);
			if (superiorDepts.size() > 0) {
				// The first superior returned by the platform for tree type "01" is taken as the
				// parent.
				parentDeptId = superiorDepts.get(0);
			}
		}
		return parentDeptId;
	}


	/**
	 * 根据试点标识获取判断试点权限
	 *
	 * @param trialStyle    试点标识 0:试点单位flag=true 1:非试点单位flag=false
	 * @param orgFlag       部门是否在试点分录中
	 * @param parentOrgFlag 上级部门是否在试点分录中
	 * @param companyFlag   公司是否在试点分录中
	 */
	public static boolean getTrialFlagByTrialStyle(String trialStyle, boolean orgFlag, boolean parentOrgFlag, boolean companyFlag) {
		// Any style other than "0" or "1" falls through to false, denying the function.
		boolean flag =false;
		switch (trialStyle) {
			//试点单位
			case "0" :
				if (orgFlag) {
					return true;
				}
				if (parentOrgFlag) {
					return true;
				}
				if (companyFlag) {
					return true;
				}
				flag =false;
				break;
			//非试点单位
			case "1" :
				if ( orgFlag) {
					return false;
				}
				if ( parentOrgFlag) {
					return false;
				}
				if ( companyFlag) {
					return false;
				}
				flag =true;
				break;
			default:
				break;
		}
		return flag;
	}


	/**
	 * 根据试点配置判断是否需要控制
	 *
	 * @param function          -试点功能代码
	 * @param evt               -界面事件（非控制页面时不使用）
	 * @param currentCompanyId  -当前公司ID
	 * @param view              -表单view对象
	 */
	public static Boolean trialControl(String function, EventObject evt, Long currentCompanyId, IFormView view) {
		// Returns true when the function is blocked for the company (a message was shown or the
		// event cancelled) and false when the caller may continue.
		logger.info("试点单位，功能== {}", function);
		// 不控制bos_list
		if ("bos_list".equalsIgnoreCase(function)) {
			return false;
		}
		QFilter qA = new QFilter("enable", "=", "1");
		QFilter qB = new QFilter("function", "=", function);
		QFilter[] qFilters = {qA, qB};
		// 此方法会读缓存
		Map<Object, DynamicObject> trialDynamicObjectMap =
				BusinessDataServiceHelper.loadFromCache("er_trialorg", "function, trialstyle, entryentity.trialorg", qFilters);
		// 没有独立的试点单位发布按使用权处理
		if (trialDynamicObjectMap == null || trialDynamicObjectMap.size() < 1) {
			return false;
		}
		logger.info("试点单位，trialDynamicObjectMap.size()== {}", trialDynamicObjectMap.size());
		List<DynamicObject> DOList = trialDynamicObjectMap.values().stream().collect(Collectors.toList());
		if (DOList == null || DOList.isEmpty()) {
			return false;
		}
		logger.info("试点单位，DOList.size()== {}", DOList.size());
		DynamicObject newTrial = new DynamicObject(DOList.get(0).getDynamicObjectType());
		DynamicObjectCollection newTrialEntry = newTrial.getDynamicObjectCollection("entryentity");
		for (int i = 0; i < DOList.size(); i++) {
			DynamicObject trial = DOList.get(i);
			DynamicObjectCollection trialEntry = trial.getDynamicObjectCollection("entryentity");
			newTrialEntry.addAll(trialEntry);
		}

		// 试点标识 0:试点单位flag=true 1:非试点单位flag=false
		String trialStyle = DOList.get(0).getString("trialstyle");
		boolean companyFlag;
		// Unlike the department checks, entries with an empty trialorg are not filtered out here,
		// and only the company id is compared.
		companyFlag = newTrialEntry.stream().anyMatch(item -> ((DynamicObject) item.get("trialorg")).getPkValue().equals(currentCompanyId));
		// After this flip companyFlag means "restricted": for style "0" the company is not listed,
		// for style "1" it is listed. Example: style "0", entries {100, 200}, company 300 gives
		// true.
		if ("0".equals(trialStyle)) {
			companyFlag = !companyFlag;
		}

		// Without an event and outside a list, a restricted company only gets a warning to switch
		// the applicant's company; a null company skips this branch.
		if (!StringUtils.equals("bos_list", view.getModel().getDataEntityType().getName()) && null != currentCompanyId && companyFlag && null == evt) {
			view.showMessage(ResManager.loadKDString("该组织不在试点组织范围内，请切换申请人公司。", "TrialOrgPlugin_0", "fi-er-formplugin", new Object[0]));
			return true;
		}
		// 列表显示权限
		if (StringUtils.equals("bos_list", view.getModel().getDataEntityType().getName()) && evt == null) {
			// A list view checked without an event is never restricted, so lists still open and
			// show their rows.
			return false;
		}
		// 无权限控制
		if (!companyFlag) {
			return false;
		}
		// 取消控制逻辑
		if (evt == null) {
			// Restricted but with no event to cancel, nothing is blocked beyond the message case
			// above.
			return false;
		}
		// Example: style "1", company 100 listed, evt a BeforeItemClickEvent: the click is
		// cancelled, a tip is shown and true is returned.
		setViewAndClickCancel(evt, view);
		return true;
	}

	/**
	 * 列表根据单据权限进行权限的控制
	 *
	 * @param args        界面事件
	 * @param selectedIds 列表选中的单据ID集合
	 * @param function    -试点功能代码
	 */
	public static void listClickOp(EventObject args, List<Long> selectedIds, String function, IFormView view) {
		// The cast requires a list view; the bill entity comes from its list model.
		String billFormId = ((ListView) view).getListModel().getEntityId();
		if (null == billFormId || billFormId.isEmpty() || null == selectedIds || selectedIds.isEmpty()) {
			return;
		}
		DynamicObjectCollection dynamicObjects;
		try {
			// Reads each selected bill's company so every bill is checked against the pilot range;
			// a query failure is logged and the check skipped.
			dynamicObjects = QueryServiceHelper.query(billFormId, "id,company", new QFilter[]{new QFilter("id", "in", selectedIds)});
		} catch (Exception e) {
			logger.info("查询表单数据异常:{}", e.getMessage());
			return;
		}
		if (null == dynamicObjects) {
			return;
		}
		for (DynamicObject dynamicObject : dynamicObjects) {
			// Each returned value is dropped; a restricted bill takes effect only through the
			// cancelled event and the message, which can appear once per restricted bill.
			trialControl(function, args, dynamicObject.getLong("company"), view);
		}
	}

	/**
	 * 获取试点配置中配置的功能标识
	 *
	 * @param view -表单view对象
	 */
	public static String getFunction(IFormView view) {
		// Starts from the view's own entity name, so a bill form maps to its own function code.
		String function = view.getModel().getDataEntityType().getName();
		// 列表界面通过自定义参数必传billFormId
		if (view instanceof ListView && view.getFormShowParameter() != null &&
				view.getFormShowParameter().getCustomParams() != null &&
				view.getFormShowParameter().getCustomParams().size() > 0 &&
				view.getFormShowParameter().getCustomParams().get("billFormId") != null) {
			// A list passes the bill it lists as the billFormId custom parameter, which replaces
			// the list entity name.
			function = view.getFormShowParameter().getCustomParams().get("billFormId").toString();
		}
		// Repayment bills are governed by the daily loan function.
		if ("er_repaymentbill".equalsIgnoreCase(function)){
			function = "er_dailyloanbill";
		}
		if (StringUtils.equalsIgnoreCase("er_tripreqbill", function)) {
			// A trip request whose isloan value is true is governed by the loan bill function
			// instead; forms without that property keep er_tripreqbill.
			IDataEntityProperty isLoanProp = view.getModel().getProperty("isloan");
			if (isLoanProp != null) {
				Boolean isloan = (Boolean) view.getModel().getValue("isloan");
				if (isloan) {
					function = "er_loanbill";
				}
			}
		}
		return function;
	}

	/**
	 * 提示并取消界面操作
	 *
	 * @param evt  -界面事件
	 * @param view -表单view对象
	 */
	public static void setViewAndClickCancel(EventObject evt, IFormView view) {
		// Without an event only the message is shown; nothing is cancelled.
		if (evt == null) {
			view.showMessage(ResManager.loadKDString("您暂时不在试点部门范围内，暂不能使用该功能。", "TrialOrgPlugin_0", "fi-er-formplugin", new Object[0]));
		} else if (evt instanceof BeforeClickEvent) {
			((BeforeClickEvent) evt).setCancel(true);
			// Button clicks get this modal message, while item clicks and operations below get a
			// tip notification instead; event types not listed are left untouched and get no
			// message.
			view.showMessage(ResManager.loadKDString("您暂时不在试点部门范围内，暂不能使用该功能。", "TrialOrgPlugin_0", "fi-er-formplugin", new Object[0]));
		} else if (evt instanceof BeforeItemClickEvent) {
			((BeforeItemClickEvent) evt).setCancel(true);
			view.showTipNotification(ResManager.loadKDString("您暂时不在试点部门范围内，暂不能使用该功能。", "TrialOrgPlugin_0", "fi-er-formplugin", new Object[0]));
		} else if (evt instanceof BeforeDoOperationEventArgs) {
			((BeforeDoOperationEventArgs) evt).setCancel(true);
			view.showTipNotification(ResManager.loadKDString("您暂时不在试点部门范围内，暂不能使用该功能。", "TrialOrgPlugin_0", "fi-er-formplugin", new Object[0]));
		}
	}

	/**
	 * 根据点击操作确认功能标识
	 *
	 * @param key 操作标识
	 */
	public static String getClickFunction(String key) {
		logger.info("根据点击操作标识获取试点功能标识,点击操作:" + key);
		// Keys not listed below return null, meaning no pilot control for that click.
		String function = null;
		switch (key) {
			case "mnutriprequest":
			case "mbmenuitem_tripresquest":
			case "flex_waiting":
				function = "er_tripreqbill";
				break;
			case "mbmenuitem_loanbill":
				function = "er_loanbill";
				break;
			case "mnutripreimbur":
			case "mbmenuitem_reimbursement":
			case "flex_oustangding":
			case "bar_pushpay":
			case "pushdown":
			case "reimbursebtn":
				function = "er_tripreimbursebill";
				break;
			case "mcostrequest":
			case "mblock_dailyapplybill_add":
				function = "er_dailyapplybill";
				break;
			case "mblock_loan":
			case "mblock_dailyloanbill_add":
			case "bar_loan":
			case "btn_loan":
			case "loan":
				function = "er_dailyloanbill";
				break;
			case "mblock_reimburse":
			case "mblock_dailyreimbill_add":
			case "flex_receivable":
			case "bar_push":
			case "reimburse":
			case "btn_reimburse":
			case "bar_reimburse":
			case "bar_toreimburse":
				function = "er_dailyreimbursebill";
				break;
			case "mblock_publicreimburse":
			case "mblock_publicreimburs_add":
			case "publicreimburse":
				function = "er_publicreimbursebill";
				break;
			case "mbaritemap_trip":
			case "book":
				// "book" and "printsetting" pass through as their own function codes.
				function = "book";
				break;
			case "printsetting":
				function = "printsetting";
				break;
			case "mblock_dailyvehicle_add":
			case "mblock_dailyvehiclebil":
				function = "er_dailyvehiclebill";
				break;
			default:
				// 不做控制
				break;
		}
		return function;
	}

	/**
	 * 根据部门查询部门费用清单功能控制权限
	 *
	 * @param function  -试点功能代码
	 * @param deptId    -部门ID
	 *
	 */
	public static Boolean getTrialControl(String function, Long deptId) {
		// Returns the pilot flag itself, true meaning allowed, the opposite sense of
		// trialControl's return value.
		QFilter qA = new QFilter("enable", "=", "1");
		QFilter qB = new QFilter("function", "=", function);
		QFilter[] qFilters = {qA, qB};
		// 此方法会读缓存
		Map<Object, DynamicObject> trialDynamicObjectMap =
				BusinessDataServiceHelper.loadFromCache("er_trialorg", "function, trialstyle, entryentity.trialorg", qFilters);
		// 没有独立的试点单位发布按使用权处理
		if (trialDynamicObjectMap == null || trialDynamicObjectMap.size() < 1) {
			return false;
		}
		List<DynamicObject> DOList = trialDynamicObjectMap.values().stream().collect(Collectors.toList());
		if (DOList == null || DOList.isEmpty()) {
			return false;
		}
		logger.info("试点单位，DOList.size()== {}", DOList.size());
		DynamicObject newTrial = new DynamicObject(DOList.get(0).getDynamicObjectType());
		DynamicObjectCollection newTrialEntry = newTrial.getDynamicObjectCollection("entryentity");
		for (int i = 0; i < DOList.size(); i++) {
			DynamicObject trial = DOList.get(i);
			DynamicObjectCollection trialEntry = trial.getDynamicObjectCollection("entryentity");
			newTrialEntry.addAll(trialEntry);
		}
		// 试点标识 0:试点单位flag=true 1:非试点单位flag=false
		String trialStyle = DOList.get(0).getString("trialstyle");

		// Same department, parent and company matching as functionPermissionToUse, but for one
		// given department with no user positions; e.g. style "1" with only the company listed
		// gives false.
		Map<String, Object> companyInfoMap = OrgUnitServiceHelper.getCompanyfromOrg(deptId);
		Long companyId = (Long) companyInfoMap.get("id");
		// 内部树级部门问题
		Long finalParentDeptId = getParentOrgId(deptId);

		logger.info("部门费用清单:公司:" + companyId + ",部门:" + deptId + ",上级部门:" + finalParentDeptId);
		boolean orgFlag = newTrialEntry.stream().filter(item -> item.get("trialorg") != null).anyMatch(item -> ((DynamicObject) item.get("trialorg")).getPkValue().equals(deptId));
		boolean parentOrgFlag = newTrialEntry.stream().filter(item -> item.get("trialorg") != null).anyMatch(item -> ((DynamicObject) item.get("trialorg")).getPkValue().equals(finalParentDeptId));
		boolean companyFlag = newTrialEntry.stream().filter(item -> item.get("trialorg") != null).anyMatch(item -> ((DynamicObject) item.get("trialorg")).getPkValue().equals(companyId));

		boolean isAllow = getTrialFlagByTrialStyle(trialStyle, orgFlag, parentOrgFlag, companyFlag);
		return isAllow;
	}



}
