/*
 * Computes an applier's outstanding loan balances and builds the message that blocks a new loan.
 * The balance methods filter on applier, status F or G and an optional currency. They query
 * er_tripreqbill or er_dailyloanbill through IErDao and sum the balanceamount column, and the
 * total method adds the daily and trip sums. The getloanBillMsg methods read the company's
 * controlloan parameter and load the applier's status G bills with a positive balance through the
 * private getPersonalLoanBalance. They turn those bills into one message line per bill or per
 * matching expense item, and an empty string means the loan is allowed.
 */
package kd.fi.er.business.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.daily.service.model.CurrencyBO;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.ControlLoanEnum;
import kd.fi.er.common.PayerTypeEnum;

import org.apache.commons.lang.StringUtils;

/**
 * 个人负债服务
 *
 */
public class LoanBalanceServiceHelper {

	/**
	 * Used both as the prefix of the log lines and as the first argument of each queryDataSet
	 * call.
	 */
	private static String CLASSNAME = LoanBalanceServiceHelper.class.getSimpleName();
	private static final Log log = LogFactory.getLog("LoanBalanceServiceHelper");

	/**
	 * 获取个人预借款余额(出差 + 备用金)
	 */
	@Deprecated
	public static BigDecimal getPersonalLoanBalance(Long applierId) {

		// Passing a null currency drops the currency condition, so balances in all currencies are
		// added together.
		return getPersonalLoanBalance(applierId, null);
	}

	/**
	 * 获取个人预借款余额(出差 + 备用金)
	 */
	public static BigDecimal getPersonalLoanBalance(Long applierId, Long currencyId) {

		log.info(CLASSNAME + " >>> 调用查询所有借款余额");
		// 备用金借款余额 + 出差借款余额
		BigDecimal dailyLoanAmount = getPersonalDailyLoanBalance(applierId, currencyId);
		BigDecimal tripLoanAmount = getPersonalTripLoanBalance(applierId, currencyId);

		// Both parts use the same applier and currency conditions; for example a daily balance of
		// 300 and a trip balance of 200 give 500.
		return dailyLoanAmount.add(tripLoanAmount);
	}

	/**
	 * 获取出差借单余额
	 */
	@Deprecated
	public static BigDecimal getPersonalTripLoanBalance(Long applierId) {

		return getPersonalTripLoanBalance(applierId, null);

	}

	/**
	 * 获取出差借单余额
	 */
	public static BigDecimal getPersonalTripLoanBalance(Long applierId, Long currencyId) {

		log.info(CLASSNAME + " >>> 查询出差借款单借款单借款余额");

		// 页面展示查询字段
		String reqBillselectField = "balanceamount as balanceamount";

		// 申请人
		QFilter tripLoanFilter = new QFilter("applier", QCP.equals, applierId);
		// 是否借款
		tripLoanFilter.and(new QFilter("isloan", QCP.equals, "1"));
		// 单据状态
		tripLoanFilter.and(new QFilter("billstatus", QCP.in, Arrays.asList("F", "G")));

		// Without a currency id the sum spans every currency on the matching bills.
		if (currencyId != null) {

			tripLoanFilter.and(new QFilter("currency", QCP.equals, currencyId));
		}

		// 查询借款余额
		IErDao tripLoanDao = ErDaoFactory.getInstance("er_tripreqbill");

		// A missing DAO is treated as no balance rather than as an error.
		if (tripLoanDao == null) {
			log.info(CLASSNAME + " >>> tripLoanDao is null");
			return BigDecimal.ZERO;
		}

		DataSet queryDataSet = tripLoanDao.queryDataSet(CLASSNAME, reqBillselectField, tripLoanFilter.toArray());

		if (queryDataSet == null) {
			log.info(CLASSNAME + " >>> queryDataSet is null");
			return BigDecimal.ZERO;
		}

		// 分组查询
		BigDecimal balanceAmount = BigDecimal.ZERO;

		try {
			// groupBy with no fields followed by sum totals balanceamount over all matched rows;
			// the loop adds each result row to the running total, which stays zero when no row
			// comes back.
			DataSet result = queryDataSet.groupBy(null).sum("balanceamount").finish();

			while (result.hasNext()) {

				Row row = result.next();
				balanceAmount = balanceAmount.add((BigDecimal) row.get("balanceamount"));
			}

		} catch (Exception e) {

			log.info(e.getMessage());

			balanceAmount = BigDecimal.ONE;
		}

		return balanceAmount;
	}

	/**
	 * 获取个人备用金预借款余额
	 */
	@Deprecated
	public static BigDecimal getPersonalDailyLoanBalance(Long applierId) {

		return getPersonalDailyLoanBalance(applierId, null);
	}

	/**
	 * 获取个人备用金预借款余额
	 */
	public static BigDecimal getPersonalDailyLoanBalance(Long applierId, Long currencyId) {

		log.info(CLASSNAME + " >>> 查询借款单借款余额");
		// 查询余额只用申请人 币别
		QFilter dailyLoanFilter = new QFilter("applier", QCP.equals, applierId);
		
		// 单据状态
		dailyLoanFilter.and(new QFilter("billstatus", QCP.in, Arrays.asList("F", "G")));

		// Unlike the trip query, no isloan condition is added here: only applier, status and the
		// optional currency filter the daily loan bills.
		if (currencyId != null) {
			dailyLoanFilter.and(new QFilter("currency", QCP.equals, currencyId));
		}

		IErDao dailyLoanDao = ErDaoFactory.getInstance("er_dailyloanbill");

		// 查询字段
		String loanBillSelectField = "balanceamount as balanceamount";

		if (dailyLoanDao == null) {
			log.info(CLASSNAME + " >>> dailyLoanDao is null");
			return BigDecimal.ZERO;
		}

		DataSet dailyLoanDataSet = dailyLoanDao.queryDataSet(CLASSNAME, loanBillSelectField, dailyLoanFilter.toArray());

		if (dailyLoanDataSet == null) {
			log.info(CLASSNAME + " >>> dailyLoanDataSet is null");
			return BigDecimal.ZERO;
		}

		// 分组查询
		BigDecimal balanceAmount = BigDecimal.ZERO;

		try {
			// Same single-group total as the trip query, summed into balanceAmount row by row.
			DataSet result = dailyLoanDataSet.groupBy(null).sum("balanceamount").finish();

			while (result.hasNext()) {

				Row row = result.next();
				balanceAmount = balanceAmount.add((BigDecimal) row.get("balanceamount"));
			}

		} catch (Exception e) {

			log.info(e.getMessage());

			// Any failure while grouping is logged and reported as a zero balance.
			balanceAmount = BigDecimal.ZERO;
		}

		return balanceAmount;
	}

	/**
	 * 获取控制是否借款错误信息
	 */
	public static String getloanBillMsg(DynamicObject company, DynamicObject applier) {
		StringBuilder msg = new StringBuilder();
		// Without a company or an applier there is nothing to check, and an empty message means no
		// block.
		if(company == null || applier == null){
			return msg.toString();
		}
		// The company's controlloan parameter decides the check; this overload acts only on
		// applier control and returns an empty string for any other setting.
		String controlType = (String) ErCommonUtils.getEMParameter((Long) company.getPkValue(), "controlloan");
		if (StringUtils.equals(ControlLoanEnum.APPLIER_CONTROL.getType(), controlType)) {
			List<DynamicObject> loanBillList = getPersonalLoanBalance(applier);
			if (!loanBillList.isEmpty()) {
				msg.append(ResManager.loadKDString("当前申请人存在未还借款，不允许再次借款。 \n",
						"LoanBalanceServiceHelper_0", "fi-er-business", new Object[0]));
				// Each unpaid bill adds one line of the form 单号:billno,未还金额:amount。, with the
				// amount formatted with the symbol of that bill's own currency.
				loanBillList.forEach(v -> msg.append(ResManager.loadKDString("单号:", "LoanBalanceServiceHelper_1",
						"fi-er-business", new Object[0]))
						.append(v.getString("billno")).append(",").append(ResManager.loadKDString("未还金额:",
						"LoanBalanceServiceHelper_2", "fi-er-business", new Object[0]))
						.append(ErCommonUtils.getMoneyStringWithSymbol(v.getBigDecimal("balanceamount"),
								new CurrencyBO((Long) v.getDynamicObject("currency").getPkValue())))
						.append("。\n"));
			}
		}
		return msg.toString();
	}

	/**
	 * 获取申请人存在的出差/日常费用借款单
	 */
	private static List<DynamicObject> getPersonalLoanBalance(DynamicObject applier) {
		List<DynamicObject> DOList = new ArrayList<DynamicObject>();
		Long applierId = (Long) applier.getPkValue();
		// 查询字段
		String selectField = "billno, balanceamount, currency,formid";
		// 查询条件 申请人、余额大于0、单据状态
		QFilter commonFilter = new QFilter("applier", QCP.equals, applierId);
		// Only bills in status G with a balance above zero count, and this same filter is applied
		// to both bill types.
		commonFilter.and(new QFilter("balanceamount", QCP.large_than, 0));
		commonFilter.and(new QFilter("billstatus", QCP.equals, "G"));

		// 出差借款单
		QFilter tripLoanFilter = new QFilter("isloan", QCP.equals, "1");
		// Trip request bills also need isloan = 1; the tripentry fields are loaded so the
		// item-level check can read each row's item and remaining balance.
		DynamicObject[] reqLoanBills = BusinessDataServiceHelper.load("er_tripreqbill",
				selectField + ",tripentry, tripentry.tripexpenseitem, tripentry.oriaccbalanceamount",
				new QFilter[] { commonFilter, tripLoanFilter });
		Arrays.stream(reqLoanBills).forEach(v -> DOList.add(v));
		// 日常借款单
		DynamicObject[] dailyLoanBills = BusinessDataServiceHelper
				.load("er_dailyloanbill",
						selectField + ",expenseentryentity, expenseentryentity.expenseitem, "
								+ "expenseentryentity.orgiexpebalanceamount,accountentry,accountentry.payertype",
						new QFilter[] { commonFilter });
		// A daily loan bill joins the list once if any of its account rows has the payer type,
		// even when several rows match; bills without such a row are left out.
		Arrays.stream(dailyLoanBills).forEach(v -> {
			DynamicObjectCollection accEntrys = v.getDynamicObjectCollection("accountentry");
			// 只有收款方为付款人类型的借款单才纳入控制，每张单据只加入一次
			if (accEntrys.stream().anyMatch(entry -> PayerTypeEnum.PAYER.getType().equals(entry.getString("payertype")))) {
				DOList.add(v);
			}

		});

		// Trip bills come first, then daily bills, each in load order.
		return DOList;
	}

	/***
	 * 借款控制（申请人控制 / 申请人+费用项目控制）
	 */
	public static String getloanBillMsg(DynamicObject company, DynamicObject applier, Set<Long> expItemSet) {
		// 控制是否借款判断标准
		String controlType = (String) ErCommonUtils.getEMParameter((Long) company.getPkValue(), "controlloan");

		// 不控制
		if (StringUtils.equals(controlType, ControlLoanEnum.NO_CONTROL.getType())) {
			// With no control the loan is always allowed.
			return "";
		}

		// 申请人控制
		if (StringUtils.equals(controlType, ControlLoanEnum.APPLIER_CONTROL.getType())) {
			return getloanBillMsg(company, applier);
		}

		// 申请人+费用项目控制
		if (StringUtils.equals(controlType, ControlLoanEnum.APPLIER_ITEM_CONTROL.getType())) {

			// 获取申请人名下的借款单
			List<DynamicObject> billList = getPersonalLoanBalance(applier);

			// Keyed by expense item id, each builder holds the message for one item and grows with
			// every further bill number that still owes money on that item.
			Map<Long, StringBuilder> msgMap = new HashMap<>(16);
			// 遍历借款单
			for (int i = 0; i < billList.size(); i++) {
				DynamicObject bill = billList.get(i);

				String entryName, itemName, amountName;
				// Only trip request bills carry a tripentry property, so its presence picks the
				// trip entry, item and balance field names; any other bill is read as a daily loan
				// bill.
				DataEntityPropertyCollection properties = bill.getDynamicObjectType().getProperties();
				// 借款单分录选择
				if (properties.containsKey("tripentry")) {
					entryName = "tripentry";
					itemName = "tripexpenseitem";
					amountName = "oriaccbalanceamount";
					
				} else {
					entryName = "expenseentryentity";
					itemName = "expenseitem";
					amountName = "orgiexpebalanceamount";
				}

				DynamicObjectCollection entry = bill.getDynamicObjectCollection(entryName);
				// 排除重复的费用项目
				Set<Long> excludeItemSet = new HashSet<>(16);

				// 遍历找到本次借款项目
				for (int j = 0; j < entry.size(); j++) {

					DynamicObject row = entry.get(j);
					// A row counts only when its remaining balance is above zero and its item is
					// one of the items requested now in expItemSet.
					Long itemPk = ErCommonUtils.getPk(row.get(itemName));

					// 当前负债大于0,且在本次可用的项目中,才加入提示消息中
					if (row.getBigDecimal(amountName).compareTo(BigDecimal.ZERO) > 0
							&& expItemSet.contains(itemPk)) {

						// The first bill for an item creates its message, and excludeItemSet stops
						// the same bill from adding its number again when several of its rows use
						// that item; e.g. bill A with two rows for item 7 and bill B with one give
						// 费用项目:name在单据: A ,B .
						if (!msgMap.containsKey(itemPk)) {
							// 费用项目维度
							excludeItemSet.add(itemPk);
							msgMap.put(itemPk,
									new StringBuilder(ResManager.loadKDString("费用项目:", "LoanBalanceServiceHelper_3",
											"fi-er-business", new Object[0]))
											.append(row.getDynamicObject(itemName).getString("name"))
											.append(ResManager.loadKDString("在单据: ", "LoanBalanceServiceHelper_4",
													"fi-er-business", new Object[0]))
											.append(bill.getString("billno")).append(" "));

						} else {

							// 排除掉重复的借款单编号
							if (!excludeItemSet.contains(itemPk)) {
								// 单据维度累加
								excludeItemSet.add(itemPk);
								// put returns the previous value, which is this same builder, so
								// the trailing space is appended to it as well.
								msgMap.put(itemPk, msgMap.get(itemPk).append(",").append(bill.getString("billno")))
										.append(" ");
							}
						}
					}
				}
			}

			// 没有提示信息,控制通过
			if (msgMap.isEmpty()) {
				// No positive balance on a requested item means the loan passes.
				return "";
			}

			String msgPrefix = new StringBuilder(
					ResManager.loadKDString("申请人:", "LoanBalanceServiceHelper_5", "fi-er-business", new Object[0]))
							.append(applier.getString("name")).toString();
			String msgSuffix = ResManager.loadKDString("中存在未还借款，不允许再次借款。",
					"LoanBalanceServiceHelper_6", "fi-er-business", new Object[0]);
			// Item messages are joined with line breaks between the applier prefix and the closing
			// sentence; HashMap iteration gives no fixed item order.
			return msgMap.entrySet().stream().map(entry -> entry.getValue().toString())
					.collect(Collectors.joining("\n", msgPrefix, msgSuffix));
		}

		// A controlloan value matching none of the three types blocks nothing.
		return "";
	}
}
