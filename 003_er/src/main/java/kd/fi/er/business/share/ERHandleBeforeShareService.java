/*
 * Builds the cost-sharing detail rows of a reimbursement-type bill before it is shared.
 * buildAndGetDoneEntrys picks the source rows: trip detail rows for trip bills, otherwise expense
 * rows. packageWaitEntry copies each non-zero source row into a "wait" row of the
 * er_sharedetailview entity. handlDoneEntry then splits every wait row across the share-rule rows
 * by average, percentage or amount, and appends one done row per wait-row and rule pair to a
 * shared done collection. Running balances give the last rule row of each wait row the remainder.
 * dealAmountTailDifference then moves a negative last-row value onto the row with the largest
 * value.
 */
package kd.fi.er.business.share;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import static java.math.RoundingMode.HALF_UP;

/**
 * @Description 报销单单据分摊处理
 */
public class ERHandleBeforeShareService {

	private final static Log logger = LogFactory.getLog(ERHandleBeforeShareService.class);

	/**
	 * 1、获取单据是哪种类型的单据
	 * 2、把还未处理的分录组装为临时待处理单据
	 * 3、处理待处理分录获取完成分摊分录
	 *
	 * @param bill    报销单单据
	 * @param isView  是否为单据的查看按钮
	 * @return 完成分摊后的分录
	 */
	public static DynamicObjectCollection buildAndGetDoneEntrys(DynamicObject bill, Boolean isView) {
		// 获取分摊后的分录集合
		DynamicObjectCollection doneEntrys = new DynamicObjectCollection();

		// A bill not flagged for pre-sharing gets an empty collection, not null, and its existing
		// share rows are left as they are.
		Boolean isShare = bill.getBoolean("isbeforeshare");
		if (!isShare) {
			return doneEntrys;
		}

		// The shared flag is set before the source rows are checked, so a flagged bill with no
		// rows is still marked shared.
		bill.set("isshared", true);

		// 获取单据是哪种类型的单据
		IDataEntityType entityType = bill.getDataEntityType();
		String entityId = entityType.getName();

		// 是否是差旅报销单
		Boolean isTripBill = false;
		// Trip bills keep costs in "tripentry" rows, each with nested "entryentity" detail rows;
		// other bills keep them directly in "expenseentryentity".
		if (ErEntityTypeUtils.isTripReimburseBill(entityId)) {
			isTripBill = true;
		}

		// 待处理分录
		DynamicObjectCollection waitEntrys = new DynamicObjectCollection();

		if (isTripBill) {
			waitEntrys = bill.getDynamicObjectCollection("tripentry");
		} else {
			waitEntrys = bill.getDynamicObjectCollection("expenseentryentity");
		}

		if (waitEntrys == null || waitEntrys.size() < 1) {
			return doneEntrys;
		}

		// The bill currency's precision rounds all local-currency amounts, while each wait row's
		// own currency precision rounds original-currency amounts; the bill must carry a currency
		// here.
		int precision = bill.getDynamicObject("currency").getInt("amtprecision");

		Object shareRule = bill.get("sharerule");
		Object shareMethod = bill.get("sharemethod");
		DynamicObject company = (DynamicObject) bill.get("company");
		Long companyId = null;
		if (company != null) {
			// The company key is only passed on to SystemParamterUtil, which decides whether
			// deductible tax follows approved tax or tax.
			companyId = (Long) company.getPkValue();
		}

		// 已处理分录
		if (isView) {
			// 获取分摊后的分录
			MainEntityType type = EntityMetadataCache.getDataEntityType("er_sharedetailview");
			// In view mode the results go into a fresh collection of a new er_sharedetailview
			// object, so the bill's own "sharedetailentry" rows are not rebuilt.
			DynamicObject shareObject = new DynamicObject(type);
			doneEntrys = shareObject.getDynamicObjectCollection("expenseentryentity");
		} else {
			// 获取单据上的分摊分录，重新生成前先清空已有分录
			doneEntrys = bill.getDynamicObjectCollection("sharedetailentry");
		}
		// Clearing first means each call regenerates the share rows instead of appending to the
		// ones from an earlier call.
		if (doneEntrys != null && doneEntrys.size() > 0) {
			doneEntrys.clear();
		}

		// 非费用申请单、非预提单：使用单据头的分摊规则
		if (!ErEntityTypeUtils.isApplyProjectBill(entityId) && !ErEntityTypeUtils.isCostEstimateBill(entityId)) {
			// For bills other than apply-project and cost-estimate bills, all source rows are
			// packaged at once and the header-level rule list "expenseentryentity_rule" is used.
			DynamicObjectCollection newWaitEntrys = packageWaitEntry(isTripBill, waitEntrys);
			// 分摊规则
			DynamicObjectCollection ruleEntrys = bill.getDynamicObjectCollection("expenseentryentity_rule");
			DynamicObjectCollection packagetEntrys = new DynamicObjectCollection();

			// 1、生成分摊后的待处理分录集合为分摊提供基础数据
			for (int j = 0; j < newWaitEntrys.size(); j++) {
				DynamicObject waitEntry = newWaitEntrys.get(j);
				// The holder is emptied for each wait row, so handlDoneEntry handles one wait row
				// per call, and its tail correction sees that wait row's rows last.
				if (Objects.nonNull(packagetEntrys) && packagetEntrys.size() > 0) {
					packagetEntrys.clear();
				}
				packagetEntrys.add(waitEntry);

				DynamicObjectCollection newRuleEntrys = (DynamicObjectCollection) ruleEntrys.clone();
				// For non-trip bills split by amount or by expense-item rule, only rule rows whose
				// sharewaitid_comrule equals the wait row's sourceentryid apply. For example, a
				// wait row from source row 1001 uses only rules tagged 1001.
				if (!isTripBill
						&& ("amount".equalsIgnoreCase(shareMethod.toString())
						|| "expenseitemrule".equalsIgnoreCase(shareRule.toString()))) {
					newRuleEntrys.clear();
					newRuleEntrys.addAll(ruleEntrys.stream().filter(ruleEntry ->
							Long.valueOf(waitEntry.getString("sourceentryid")).compareTo(
									Long.valueOf(ruleEntry.getLong("sharewaitid_comrule"))) == 0).collect(Collectors.toList()));
					// When no rule matches, one blank rule row is added so the rule loop in
					// handlDoneEntry runs once for this wait row instead of not at all.
					if (Objects.isNull(newRuleEntrys) || newRuleEntrys.size() < 1) {
						newRuleEntrys.addNew();
					}
				}

				// 根据待处理分摊分录和分摊规则生成已处理分录集合
				handlDoneEntry(entityId, isView, precision, shareRule, shareMethod, packagetEntrys,
						newRuleEntrys, doneEntrys, companyId);
			}
		} else {
			// 2、生成分摊后的待处理分录集合为分摊提供基础数据
			for (int i = 0; i < waitEntrys.size(); i++) {
				// Apply-project and cost-estimate bills carry rules on each expense row, so each
				// row is packaged alone, as non-trip, and split by its own rules.
				DynamicObject expenEntry = waitEntrys.get(i);
				DynamicObjectCollection packagetEntrys = new DynamicObjectCollection();
				packagetEntrys.add(expenEntry);
				DynamicObjectCollection newWaitEntrys = packageWaitEntry(false, packagetEntrys);

				// 分摊规则
				DynamicObjectCollection ruleEntrys = expenEntry.getDynamicObjectCollection(
						"expenseentryentity_rule");

				// 3、生成分摊后的分摊分录集合
				handlDoneEntry(entityId, isView, precision, shareRule, shareMethod, newWaitEntrys,
						ruleEntrys, doneEntrys, companyId);
			}
		}

		return doneEntrys;
	}

	/**
	 * 包装待分摊的费用单据为分摊单据
	 *
	 * @param isTripBill  是否为差旅
	 * @param expEntrys   车费、机票、交通费、其他
	 */
	private static DynamicObjectCollection packageWaitEntry(Boolean isTripBill, DynamicObjectCollection expEntrys) {
		// 获取报销明细的车费、机票、交通费、其他
		MainEntityType type = EntityMetadataCache.getDataEntityType("er_sharedetailview");
		// The new object only supplies an empty, correctly typed "expenseentryentity_wait"
		// collection, which collects and returns the wait rows.
		DynamicObject shareObject = new DynamicObject(type);
		DynamicObjectCollection waitEntrys = shareObject.getDynamicObjectCollection("expenseentryentity_wait");

		DataEntityPropertyCollection waitEntryProps = waitEntrys.getDynamicObjectType().getProperties();
		DataEntityPropertyCollection expEntryProps = expEntrys.getDynamicObjectType().getProperties();

		// 差旅明细行id为0时使用预先生成的id，以便分摊分录关联来源行
		long[] ids = getTripEntryDetailNums(expEntrys, isTripBill);
		// Index of the next unused pre-generated id; it runs across all trip rows, not per trip
		// row.
		int count = 0;

        for (int i = 0; i < expEntrys.size(); i++) {
			// 待分摊费用对象
			DynamicObject expEntry = expEntrys.get(i);

			if (isTripBill) {
				// 机票、车费、火车票、汽车票
				DynamicObjectCollection tripDetailEntrys = expEntry.getDynamicObjectCollection("entryentity");
				// Trip rows without detail rows add nothing.
				if ((tripDetailEntrys == null) || (tripDetailEntrys.size() == 0)) {
					continue;
				}

				DataEntityPropertyCollection tripDetailEntryProps = tripDetailEntrys.getDynamicObjectType().getProperties();
				for (int m = 0; m < tripDetailEntrys.size(); m++) {
					DynamicObject tripDetailEntry = tripDetailEntrys.get(m);
					BigDecimal oriEntryAmount= tripDetailEntry.getBigDecimal("orientryamount");
					// Detail rows with a null or zero original amount get no wait row.
					// getTripEntryDetailNums still counts them, so the id array is at least as
					// long as needed.
					if (oriEntryAmount == null || oriEntryAmount.compareTo(BigDecimal.ZERO) == 0) {
						// 如果原币报销金额为0，则不进入分摊
						continue;
					}

					DynamicObject waitEntry = waitEntrys.addNew();
					// Copies fields whose names nest: a wait field gets a detail field's value
					// when the wait name contains the detail name, as "taxrate_wait" contains
					// "taxrate". Detail names containing "id", the wait seq and id, expenseitem
					// and isallowedittaxtaxrate are left out. One detail field can fill several
					// wait fields.
					tripDetailEntryProps.forEach(tripDetailEntryProp -> {
						String tripDetailEntryPropName = tripDetailEntryProp.getName();
						waitEntryProps.forEach(waitEntryProp -> {
							String waitEntryPropName = waitEntryProp.getName();
							// 匹配同名同义的字段
							if (waitEntryPropName.contains(tripDetailEntryPropName) &&
									!tripDetailEntryPropName.contains("id")
									&& !waitEntryPropName.equalsIgnoreCase("seq")
									&& !waitEntryPropName.equalsIgnoreCase("id")
									&& !tripDetailEntryPropName.equalsIgnoreCase("expenseitem")
									&& !tripDetailEntryPropName.equalsIgnoreCase("isallowedittaxtaxrate")) {

								waitEntry.set(waitEntryPropName,
										tripDetailEntry.get(tripDetailEntryPropName));
							}
						});
					});

					// Trip names differ from wait names, so these fields are mapped by hand. The
					// detail's own expenseitem goes to tripitem_wait, while travelexpenseitem,
					// travelcostcompany and travelcostdept become the wait row's expense item and
					// cost owner.
					waitEntry.set("tripitem_wait", tripDetailEntry.get("expenseitem"));
					waitEntry.set("expenseamount_wait", tripDetailEntry.getBigDecimal("orientryamount"));
					waitEntry.set("currexpenseamount_wait", tripDetailEntry.getBigDecimal("entryamount"));
					waitEntry.set("expeapproveamount_wait", tripDetailEntry.getBigDecimal("orientryappamount"));
					waitEntry.set("expeapprovecurramount_w", tripDetailEntry.getBigDecimal("entryappamount"));
					waitEntry.set("expquotetype_wait", tripDetailEntry.getString("detailquotetype"));

					waitEntry.set("entrycostcompany_wait", tripDetailEntry.get("travelcostcompany"));
					waitEntry.set("entrycostdept_wait", tripDetailEntry.get("travelcostdept"));
					waitEntry.set("expenseitem_wait", tripDetailEntry.get("travelexpenseitem"));

					// The project comes from the parent trip row, not the detail row, and is
					// copied only when set.
					if (expEntry.get("std_project") != null) {
						waitEntry.set("std_project_wait", expEntry.get("std_project"));
					}
					Long entryId = (Long)tripDetailEntry.getPkValue();
					// A detail row not yet saved has key 0. It gets the next pre-generated id so
					// that sourceentryid, and later lkwaitentryid, can point back to it.
					if (Objects.equals(entryId, 0L) && ids != null && ids.length > 0) {
						tripDetailEntry.set("id", ids[count ++]);
					}
					waitEntry.set("sourceentryid", tripDetailEntry.getPkValue());
				}
			} else {

				BigDecimal waitAmount = expEntry.getBigDecimal("expenseamount");
				// Non-trip rows with a null or zero expense amount are skipped, so they produce no
				// share rows.
				if (waitAmount == null || waitAmount.compareTo(BigDecimal.ZERO) == 0) {
					// 如果金额为0，则不进入分摊
					continue;
				}
				// 基本费用
				DynamicObject waitEntry = waitEntrys.addNew();
				// Same nested-name copy as for trip details, with only the id and seq exclusions.
				expEntryProps.forEach(expEntryProp -> {
					String expEntryPropName = expEntryProp.getName();
					waitEntryProps.forEach(waitEntryProp -> {
						String waitEntryPropName = waitEntryProp.getName();
						// 匹配同名同义的字段
						if (waitEntryPropName.contains(expEntryPropName) && !expEntryPropName.contains(
								"id") && !waitEntryPropName.equalsIgnoreCase("seq") && !waitEntryPropName.equalsIgnoreCase("id")) {

							waitEntry.set(waitEntryPropName, expEntry.get(expEntryPropName));
						}
					});
				});

				// sourceentryid keys the rule filtering in buildAndGetDoneEntrys and the
				// expense-item-rule match in handlDoneEntry, and becomes lkwaitentryid on each
				// done row.
				waitEntry.set("sourceentryid", expEntry.getPkValue());
			}
		}

		return waitEntrys;
	}

	/**
	 * 处理分摊费用的已处理分录集合
	 *
	 * @param isShareDetailView 分摊弹窗
	 * @param precision 精度
	 * @param shareMethod 分摊方式
	 * @param shareRule 分摊规则
	 * @param waitEntrys 待处理分录
	 * @param ruleEntrys 分摊规则分录
	 * @param doneEntrys 已处理分录
	 */
	private static void handlDoneEntry(String entityId, Boolean isShareDetailView,
									   int precision, Object shareRule, Object shareMethod,
									   DynamicObjectCollection waitEntrys,
									   DynamicObjectCollection ruleEntrys, DynamicObjectCollection doneEntrys, Long companyId) {

		DataEntityPropertyCollection waitEntryProps = waitEntrys.getDynamicObjectType().getProperties();
		DataEntityPropertyCollection ruleEntryProps = ruleEntrys.getDynamicObjectType().getProperties();
		DataEntityPropertyCollection doneEntryProps = doneEntrys.getDynamicObjectType().getProperties();

		// A year rule is handled as a month rule, so the rule-field match below looks for
		// "monthrule" field names.
		if (StringUtils.equals(shareRule.toString(), "yearrule")) {
			shareRule = "monthrule";
		}
		Object shareRuleNew = shareRule;
		BigDecimal totalShareRate = BigDecimal.ZERO;
		BigDecimal totalAmount = BigDecimal.ZERO;
		BigDecimal totalRulesAmount = BigDecimal.ZERO;
		// For trip bills split by amount, the rule amounts are summed, rounding each partial sum
		// to the bill precision. For example, 30.004 + 70 at precision 2 gives 100.00. The sum is
		// the divisor for each rule's ratio.
		if ("amount".equalsIgnoreCase(shareMethod.toString()) && ErEntityTypeUtils.isTripReimburseBill(entityId)) {
			List<BigDecimal> totalRulesAmountList = ruleEntrys.stream().map(v -> v.getBigDecimal("shareamount_comrule")).collect(Collectors.toList());
			if (!totalRulesAmountList.isEmpty()) {
				for (BigDecimal amount : totalRulesAmountList) {
					totalRulesAmount = totalRulesAmount.add(amount).setScale(precision, RoundingMode.HALF_UP);
				}
			}
		}

		// The configured formula type chooses how the net price is derived further down.
		String approveTaxFormulaType = ErStdConfig.getApproveTaxFormulaType();

		// 1、按照规则组装报销单待分摊分录行
		int size = waitEntrys.size();
		for(int j = 0; j < size; j ++){
			// 待分摊数据
			DynamicObject waitEntry = waitEntrys.get(j);
			int entryPrecision = waitEntry.getDynamicObject("entrycurrency_wait").getInt("amtprecision");
			BigDecimal waitAmount = waitEntry.getBigDecimal("expenseamount_wait");
			BigDecimal waitAmountCurr = waitEntry.getBigDecimal("currexpenseamount_wait");
			BigDecimal waitApproveAmount = waitEntry.getBigDecimal("expeapproveamount_wait");
			BigDecimal waitApproveAmountCurr = waitEntry.getBigDecimal("expeapprovecurramount_w");

			// 待分摊税额
			BigDecimal waitTaxAmount = waitEntry.getBigDecimal("taxamount_wait");
			BigDecimal waitApproveTax = waitEntry.getBigDecimal("approvetax_wait");
			BigDecimal waitDeTaxAmount = waitEntry.getBigDecimal("deductibletax_wait");

			// 处理待分摊的余款
			BigDecimal balanceWaitAmount = waitAmount;
			BigDecimal balanceWaitAmountCurr = waitAmountCurr;
			BigDecimal balanceWaitApproveAmount = waitApproveAmount;
			BigDecimal balanceWaitApproveAmountCurr = waitApproveAmountCurr;
			BigDecimal balanceWaitTaxAmount = waitTaxAmount;
			BigDecimal balanceWaitApproveTax = waitApproveTax;
			BigDecimal balanceWaitDeTaxAmount = waitDeTaxAmount;

			// 待分摊数据分摊时的分摊规则
			int ruleEntrySize = ruleEntrys.size();
			// The rule count is the divisor for the average method.
			BigDecimal shareNum = new BigDecimal(ruleEntrySize);
			for(int i = 0; i < ruleEntrySize; i++){
				// 获取分摊规则
				DynamicObject ruleEntry = ruleEntrys.get(i);

				// 新增已分摊分录数据来存放已分摊待分摊数据
				DynamicObject doneEntry = doneEntrys.addNew();
				// Done fields filled from the rule are recorded here so the wait-row copy below
				// does not overwrite them.
				List<String> currentRuleProps = new ArrayList<>();

				// 设置已处理分录的分摊规则字段
				ruleEntryProps.forEach(ruleEntryProp -> {
					String ruleEntryPropName = ruleEntryProp.getName();// 如：部门分摊规则
					doneEntryProps.forEach(doneEntryProp -> {
						String doneEntryPropName = doneEntryProp.getName();// 车费、本位币分摊金额
						String doneEntryPropNameNew = handleColName(doneEntryPropName);

						// A rule field is copied when its name holds "comrule", the current rule
						// name or "remark", contains the done name without "sd", and has a value.
						// For example, with rule "orgrule", entrycostcompany_orgrule fills
						// sdentrycostcompany.
						if (((ruleEntryPropName.contains("comrule")
								|| ruleEntryPropName.contains(shareRuleNew.toString())
								|| ruleEntryPropName.contains("remark")) && ruleEntryPropName.contains(doneEntryPropNameNew)
								&& !ruleEntryPropName.contains("id")
								&& !doneEntryPropNameNew.equalsIgnoreCase("seq")
								&& !doneEntryPropNameNew.equalsIgnoreCase("id"))
								&& ruleEntry.get(ruleEntryPropName) != null) {
							doneEntry.set(doneEntryPropName, ruleEntry.get(ruleEntryPropName));
							currentRuleProps.add(doneEntryPropName);
						}
					});
				});

				// 设置已处理分录的待分摊字段
				waitEntryProps.forEach(waitEntryProp -> {
					String waitEntryPropName = waitEntryProp.getName();// 车费等类型
					doneEntryProps.forEach(doneEntryProp -> {
						String doneEntryPropName = doneEntryProp.getName();// 车费、本位币分摊金额
						String doneEntryPropNameNew = handleColName(doneEntryPropName);

						// The remaining done fields are filled from wait fields whose names
						// contain the done name without "sd". For example, expenseamount_wait
						// fills sdexpenseamount, though the amount fields are set again further
						// down.
						if (!currentRuleProps.contains(doneEntryPropName) && waitEntryPropName.contains(doneEntryPropNameNew) && !waitEntryPropName.contains("id")
								&& !doneEntryPropNameNew.equalsIgnoreCase("seq")
								&& !doneEntryPropNameNew.equalsIgnoreCase("id")
								) {
							doneEntry.set(doneEntryPropName, waitEntry.get(waitEntryPropName));
						}
					});
				});

				// Under the expense-item rule, a rule row tied to this wait row supplies the
				// expense item and cost company and department; any other rule row keeps the wait
				// row's own values.
				if (StringUtils.equals("expenseitemrule", String.valueOf(shareRule))) {
					if (Long.valueOf(waitEntry.getString("sourceentryid")).compareTo(
							Long.valueOf(ruleEntry.getLong("sharewaitid_comrule"))) == 0) {
						doneEntry.set("sdexpenseitem", ruleEntry.get("entryexpenseitem"));
					} else {
						doneEntry.set("sdexpenseitem", waitEntry.get("expenseitem_wait"));
					}
					// 设置分摊中的分摊规则
					if (Long.valueOf(waitEntry.getString("sourceentryid")).compareTo(
							Long.valueOf(ruleEntry.getLong("sharewaitid_comrule"))) == 0) {
						doneEntry.set("sdentrycostcompany", ruleEntry.get("entrycostcompany_orgrule"));
						doneEntry.set("sdentrycostdept", ruleEntry.get("entrycostdept_orgrule"));
					} else {
						doneEntry.set("sdentrycostcompany", waitEntry.get("entrycostcompany_wait"));
						doneEntry.set("sdentrycostdept", waitEntry.get("entrycostdept_wait"));
					}
				}

				// 拉取后续单据使用待分摊的id
				doneEntry.set("lkwaitentryid", waitEntry.get("sourceentryid"));

				BigDecimal amount;
				BigDecimal amountCurr;
				BigDecimal taxAmount;
				BigDecimal approveTax;
				BigDecimal approveAmount;
				BigDecimal approveAmountCurr;
				// Deductible tax stays zero unless the average or rate split, the trip amount
				// split or the offset flag sets it.
				BigDecimal deTaxAmount = BigDecimal.ZERO;
				BigDecimal shareRate;
				// Each share is the wait amount divided by the rule count. For example, 100.00
				// over 3 rules gives 33.33, 33.33, and a last row of 33.34 from the balance.
				if ("avg".equalsIgnoreCase(shareMethod.toString())) {//按均摊计算各种金额
					// 原币报销金额
					amount = waitAmount.divide(shareNum, entryPrecision, HALF_UP);
					// 本位币报销金额
					amountCurr = waitAmountCurr.divide(shareNum, precision, HALF_UP);
					// 原币审批金额
					approveAmount = waitApproveAmount.divide(shareNum, entryPrecision, HALF_UP);
					// 本位币审批金额
					approveAmountCurr = waitApproveAmountCurr.divide(shareNum, precision, HALF_UP);

					// 税额
					taxAmount = waitTaxAmount.divide(shareNum, entryPrecision, HALF_UP);

					// 原币税额
					approveTax = waitApproveTax.divide(shareNum, entryPrecision, HALF_UP);

					// 可抵扣税额
					deTaxAmount = waitDeTaxAmount.divide(shareNum, entryPrecision, HALF_UP);
				} else if ("rate".equalsIgnoreCase(shareMethod.toString())) {//按百分比计算各种金额
					// sdsharerate was copied from the rule as a percentage. Dividing by 100 with
					// two more decimal places loses no digits, so 33.33 becomes 0.3333.
					int scale = doneEntry.getBigDecimal("sdsharerate").scale();// 已处理分录分摊行"分摊比例"字段值的小数精度
					shareRate = doneEntry.getBigDecimal("sdsharerate").divide(BigDecimal.valueOf(100L), scale + 2, RoundingMode.HALF_EVEN);

					// 原币报销金额   = 原币报销金额*分摊比例
					amount = waitAmount.multiply(shareRate).setScale(entryPrecision, HALF_UP);

					// 本位币报销金额   =  本位币报销金额*分摊比例
					amountCurr = waitAmountCurr.multiply(shareRate).setScale(precision, HALF_UP);

					// 原币审批金额   =  原币审批金额*分摊比例
					approveAmount = waitApproveAmount.multiply(shareRate).setScale(entryPrecision, HALF_UP);

					// 本位币审批金额   =  本位币审批金额*分摊比例
					approveAmountCurr = waitApproveAmountCurr.multiply(shareRate).setScale(precision, HALF_UP);

					// 税额     = 待分摊税额*分摊比例
					taxAmount = waitTaxAmount.multiply(shareRate).setScale(entryPrecision, HALF_UP);

					// 原币税额     = 待分摊-原币税额*分摊比例
					approveTax = waitApproveTax.multiply(shareRate).setScale(entryPrecision, HALF_UP);

					// 可抵扣税额     = 待分摊可抵扣税额*分摊比例
					deTaxAmount = waitDeTaxAmount.multiply(shareRate).setScale(entryPrecision, HALF_UP);

					// The summed ratios decide, in view mode, whether the last row takes the
					// remainder.
					totalShareRate = totalShareRate.add(shareRate);
				} else {
					if (ErEntityTypeUtils.isTripReimburseBill(entityId)) {
						// 根据报销金额分摊

						// 如果分摊规则总金额<=0,则不进行金额分摊
						if (totalRulesAmount.compareTo(BigDecimal.ZERO) <= 0) {
							// The method returns here, so the done row just added keeps only its
							// copied fields and no tail correction runs.
							return;
						}

						int scale = 20;

						// 分摊规则金额
						amount = ruleEntry.getBigDecimal("shareamount_comrule").setScale(precision, RoundingMode.HALF_UP);

						// Each rule's ratio is its amount over the rule total, kept to 20 places.
						// For example, rules of 30 and 70 give 0.3, and the last row gets 1 − 0.3
						// = 0.7.
						shareRate =  amount.divide(totalRulesAmount, scale, RoundingMode.HALF_EVEN);

						// 最后一行比例为 =  1 - 前面分录比例之和
						if(i == ruleEntrys.size() - 1){
							shareRate =  BigDecimal.ONE.subtract(totalShareRate);
						}

						// 原币报销金额   = 原币报销金额*分摊比例
						amount = waitAmount.multiply(shareRate).setScale(entryPrecision, HALF_UP);

						// 本位币报销金额   =  本位币报销金额*分摊比例
						amountCurr = waitAmountCurr.multiply(shareRate).setScale(precision, HALF_UP);

						// 原币审批金额   =  原币审批金额*分摊比例
						approveAmount = waitApproveAmount.multiply(shareRate).setScale(entryPrecision, HALF_UP);

						// 本位币审批金额   =  本位币审批金额*分摊比例
						approveAmountCurr = waitApproveAmountCurr.multiply(shareRate).setScale(precision, HALF_UP);

						// 税额     = 待分摊税额*分摊比例
						taxAmount = waitTaxAmount.multiply(shareRate).setScale(entryPrecision, HALF_UP);

						// 原币税额     = 待分摊-原币税额*分摊比例
						approveTax = waitApproveTax.multiply(shareRate).setScale(entryPrecision, HALF_UP);

						// 可抵扣税额     = 待分摊可抵扣税额*分摊比例
						deTaxAmount = waitDeTaxAmount.multiply(shareRate).setScale(entryPrecision, HALF_UP);
						totalShareRate = totalShareRate.add(shareRate);
						// The ratio is stored back as a percentage, so 0.3 is shown as 30.
						doneEntry.set("sdsharerate", shareRate.multiply(BigDecimal.valueOf(100)));
					} else {
						// 高级分摊规则
						BigDecimal waitExchangedRate = waitEntry.getBigDecimal("exchangerate_wait");

						String waitQuoteType = waitEntry.getString("expquotetype_wait");

						if (waitQuoteType == null || StringUtils.isBlank(waitQuoteType)) {
							waitQuoteType = "1";
						}

						// 待分摊行的税率
						BigDecimal waitTaxRate = waitEntry.getBigDecimal("taxrate_wait");
						// The tax rate percentage becomes a fraction with four extra places. For
						// example, 13 at precision 2 becomes 0.130000.
						waitTaxRate = waitTaxRate.divide(BigDecimal.valueOf(100L), entryPrecision + 4, HALF_UP);

						// 原币报销金额
						amount = ruleEntry.getBigDecimal("shareamount_comrule").setScale(entryPrecision, RoundingMode.HALF_UP);

						// 本位币报销金额
						amountCurr = AmountUtils.getCurrencyAmount(amount, waitExchangedRate, precision, waitQuoteType);

						// 原币审批金额
						approveAmount = ruleEntry.getBigDecimal("shareappamount_comrule").setScale(entryPrecision, RoundingMode.HALF_UP);

						// 本位币审批金额
						approveAmountCurr = AmountUtils.getCurrencyAmount(approveAmount, waitExchangedRate, precision, waitQuoteType);

						// 税额 = 金额*税率/(1+税率)
						taxAmount = amount.multiply(waitTaxRate).divide(BigDecimal.ONE.add(waitTaxRate), entryPrecision + 4, HALF_UP).setScale(entryPrecision, HALF_UP);
						approveTax = approveAmount.multiply(waitTaxRate).divide(BigDecimal.ONE.add(waitTaxRate), entryPrecision + 4, HALF_UP).setScale(entryPrecision, HALF_UP);

						// 可抵扣税额：勾选抵扣时，按系统参数取审批税额或税额
						Boolean waitoffset = waitEntry.getBoolean("offset_wait");
						// Deductible tax is set only for offset rows, from approved tax or from
						// tax depending on the company's system parameter.
						if(waitoffset){
							if (SystemParamterUtil.isAmountToDeductibletax(companyId)) {
								// 金额转可抵扣税额
								deTaxAmount = approveTax;
							} else {
								deTaxAmount = taxAmount;
							}
						}
						// The summed rule amounts let view mode tell whether the rules cover the
						// whole wait amount.
						totalAmount = totalAmount.add(amount);
					}

				}

				// 判断分摊金额是否和原金额一致,如果不一致,补偿最后一个分录的分摊金额
				if(i == ruleEntrys.size() - 1){
					Boolean isLast = false;
					if (isShareDetailView) {
						// 分摊弹窗中，仅在比例合计为100%、均摊、或总分摊金额等于原金额（或为0）时才补偿
						if (totalShareRate.compareTo(BigDecimal.ONE) == 0 || "avg".equalsIgnoreCase(shareMethod.toString())
								|| totalAmount.compareTo(waitAmount) == 0 || totalAmount.compareTo(BigDecimal.ZERO) == 0) {
							isLast = true;
						}
					} else {
						isLast = true;
					}
					if (isLast) {
						amount = balanceWaitAmount;
						amountCurr = balanceWaitAmountCurr;
						taxAmount = balanceWaitTaxAmount;
						approveTax = balanceWaitApproveTax;
						approveAmount = balanceWaitApproveAmount;
						approveAmountCurr = balanceWaitApproveAmountCurr;
						deTaxAmount = balanceWaitDeTaxAmount;
					}
				}

				// 待分摊差额
				balanceWaitAmount = balanceWaitAmount.subtract(amount);
				balanceWaitAmountCurr = balanceWaitAmountCurr.subtract(amountCurr);
				balanceWaitTaxAmount = balanceWaitTaxAmount.subtract(taxAmount);
				balanceWaitApproveTax = balanceWaitApproveTax.subtract(approveTax);
				balanceWaitApproveAmount = balanceWaitApproveAmount.subtract(approveAmount);
				balanceWaitApproveAmountCurr = balanceWaitApproveAmountCurr.subtract(approveAmountCurr);
				balanceWaitDeTaxAmount = balanceWaitDeTaxAmount.subtract(deTaxAmount);

				// 页面字段待分摊信息
				doneEntry.set("sdexpenseamount", amount);
				doneEntry.set("sdcurrexpenseamount", amountCurr);
				doneEntry.set("sdexpeapproveamount", approveAmount);
				doneEntry.set("sdexpeapprovecurramount", approveAmountCurr);
				doneEntry.set("sdtaxamount", taxAmount);
				// Original amount before tax is amount minus tax. For example, 113.00 − 13.00
				// gives 100.00.
				doneEntry.set("sdorientryamount", amount.subtract(taxAmount));
				doneEntry.set("sdapprovetax", approveTax);

				// 费用申请单和预提单不更新可抵扣税额
				if (!ErEntityTypeUtils.isApplyProjectBill(entityId) && !ErEntityTypeUtils.isCostEstimateBill(entityId)) {
					doneEntry.set("sddeductibletax", deTaxAmount);
				}

				// For apply-project and cost-estimate bills, approved tax replaces deductible tax
				// only in the price formula; sddeductibletax is not written for them.
				if (ErEntityTypeUtils.isApplyProjectBill(entityId) || ErEntityTypeUtils.isCostEstimateBill(entityId)) {
					deTaxAmount = approveTax;
				}

				BigDecimal price;
				// Formula type "1" subtracts deductible tax from the approved amount; any other
				// type subtracts approved tax.
				if (StringUtils.equals(approveTaxFormulaType, "1")) {
					price = approveAmount.subtract(deTaxAmount);
				} else {
					price = approveAmount.subtract(approveTax);// 原币无税金额 = 原币审批金额 - 原币税额
				}

				doneEntry.set("sdprice", price);

				// 无税金额按汇率折算为 curprice
				BigDecimal changeRate = doneEntry.getBigDecimal("sdexchangerate");
				// sdexchangerate and sdquotetype come from the wait row through the name copy, and
				// the quote type defaults to "0" when missing.
				String detailQuoteType = ObjectUtils.defaultIfNull(doneEntry.getString("sdquotetype"), "0");

				BigDecimal curprice = AmountUtils.getCurrencyAmount(price, changeRate, precision, detailQuoteType);

				doneEntry.set("sdcurprice", curprice);

				// The happen date follows the entry month only when a month is set.
				if (doneEntry.getDate("sdentrymonth") != null) {
					doneEntry.set("sdhappendate", doneEntry.getDate("sdentrymonth"));
				}
			}
		}
		// The tail fix runs once after all rows of this call, over the whole done collection, so
		// only its current last row is checked.
		dealAmountTailDifference(doneEntrys, true);
	}

	/**
	 * Removes a leading "sd" so done-row field names can be matched against rule and wait field
	 * names.
	 */
	private static String handleColName(String doneEntryPropName) {
		String doneEntryPropNameNew = "";
		if (doneEntryPropName.startsWith("sd")) {
			doneEntryPropNameNew = doneEntryPropName.substring(2);
		} else {
			doneEntryPropNameNew = doneEntryPropName;
		}
		return doneEntryPropNameNew;
	}

	/**
	 * 处理分摊后的尾差
	 */
	public static void dealAmountTailDifference(DynamicObjectCollection currentDoneEntrys,Boolean isbefore) {
		// isbefore selects the "sd"-prefixed field names of share rows; otherwise the same amounts
		// under their plain names are corrected.
		List<String> propArr = Lists.newArrayListWithCapacity(10);
		if(isbefore){
			propArr.addAll(Arrays.asList(new String[]{"sdexpenseamount", "sdcurrexpenseamount", "sdexpeapproveamount",
					"sdexpeapprovecurramount", "sdtaxamount", "sdapprovetax", "sddeductibletax", "sdorientryamount",
					"sdprice", "sdcurprice"}));
		}else{
			propArr.addAll(Arrays.asList(new String[]{"expenseamount", "currexpenseamount", "expeapproveamount",
					"expeapprovecurramount", "taxamount", "approvetax", "deductibletax", "orientryamount",
					"price", "curprice"}));
		}

		for(String prop : propArr){
			dealAmountPropTailDifference(currentDoneEntrys, prop);
		}
	}

	/**
	 * 处理每一个属性的尾差
	 * 处理规则为：
	 * 1、判断最后一行的尾差
	 * 2、如果最后一行是负数，将其改为0，并把该负数加到该属性值最大的一行上。
	 */
	private static void dealAmountPropTailDifference(DynamicObjectCollection currentDoneEntrys, String propName){
		// An empty collection has no last row, so nothing is changed.
		if(currentDoneEntrys.isEmpty()){
			return;
		}

		int size = currentDoneEntrys.size();
		DynamicObject lastEntry = currentDoneEntrys.get(size-1);
		// Only the last row is checked, and only for fields it actually has.
		if(lastEntry.containsProperty(propName)){
			// A negative last value is set to zero and added to the row holding the largest value.
			// Nulls count as zero, and on a tie the first such row is used.
			BigDecimal lastAmountValue = lastEntry.getBigDecimal(propName);

			// 值<0,需要进行处理
			if(lastAmountValue.compareTo(BigDecimal.ZERO) < 0){
				// 最后一行值改写0
				lastEntry.set(propName, BigDecimal.ZERO);

				// 获取propName字段的最大值
				List<BigDecimal> amountCurrList = currentDoneEntrys.stream().map(v -> (Objects.isNull(v.getBigDecimal(propName)) ? BigDecimal.ZERO : v.getBigDecimal(propName))).collect(Collectors.toList());
				// The maximum is taken after the last row was set to zero. For example, 50.01,
				// 50.00 and −0.01 become 50.00, 50.00 and 0.
				BigDecimal maxAmountCurr = Collections.max(amountCurrList);
				int maxIndex = amountCurrList.indexOf(maxAmountCurr);

				// 设置最大值为：该最大值+前面负值
				DynamicObject maxEntry = currentDoneEntrys.get(maxIndex);
				maxEntry.set(propName, maxAmountCurr.add(lastAmountValue));
			}
		}
	}

	@Deprecated
	public static DynamicObjectCollection packageWaitEntry(Boolean isTripBill, DynamicObjectCollection expEntrys,
														   DynamicObject parentBill, Boolean isShareDetailView) {
		return null;
	}

	@Deprecated
	public static void handlDoneEntry(DynamicObjectCollection waitEntrys, DynamicObjectCollection ruleEntrys,
									  DynamicObjectCollection doneEntrys, int precision, Object shareRule, Object shareMethod,
									  Boolean isShareDetailView, String entityId) {
	}

	/**
	 * 为差旅明细行预先生成主键id，非差旅或无分录时返回null
	 */
	private static long[] getTripEntryDetailNums(DynamicObjectCollection expEntrys, boolean isTripBill) {
		// Counts detail rows across all trip rows, including zero-amount ones, and reserves that
		// many keys from DB.genLongIds for t_er_reimburseentry.
		int count = 0;
		long[] ids = null;
		// Non-trip or empty input returns null, and packageWaitEntry then assigns no ids.
		if (!expEntrys.isEmpty() && isTripBill) {
			for (int i = 0; i < expEntrys.size(); i++) {
				DynamicObjectCollection tripDetailEntrys = expEntrys.get(i)
						.getDynamicObjectCollection("entryentity");
				if (!tripDetailEntrys.isEmpty()) {
					count  += tripDetailEntrys.size();
				}
			}
			ids = DB.genLongIds("t_er_reimburseentry", count);
		}
		return ids;
	}


}
