/*
 * Helpers for a public reimbursement bill's form model: they pick suppliers from invoice issuer
 * names, mirror logistics unit fields between the first entry row and the header, validate an
 * imported business category, and do contract write-off arithmetic. Contract write-off runs in
 * three steps: refresh each contract row's write-off, share the invoice total converted to base
 * currency across contract rows in order, then share the total received amount across each
 * contract's unpaid amount and convert it back to the contract's currency. The prepay path adds a
 * per-contract prepaid amount from er_prepaybill entries and then runs the same payment share.
 * Every method is static and works only on the model it is given.
 */
package kd.fi.er.business.pub;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.field.writeoffmoney.PublicContractWriteOffFields;
import kd.fi.er.common.sysparam.UnitShowTypeEnum;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class PublicBillUtil {

	/**
	 * Sets the header payer to the supplier matched by the first invoice row's issuer name.
	 * Nothing changes when there are no invoice rows, the name is empty, or no supplier matches.
	 */
	public static void setHeadPayerId(IDataModel model) {
		if (model.getEntryRowCount("invoiceentry") <= 0) {
			return;
		}
		String makeoutcompname = (String) model.getEntryRowEntity("invoiceentry", 0)
				.get("makeoutcompname");// 开票方名称
		if (StringUtils.isEmpty(makeoutcompname)) {
			return;
		}
		// 表头供应商
		DynamicObject supplier = getSupplier(model, makeoutcompname);
		if (supplier != null) {
			model.setValue("billpayerid", supplier.get("id"));
		}
	}

	/**
	 * 获取供应商 优先取当前组织下的同名供应商，没有则取已审核且启用的同名供应商
	 *
	 * @param model 模型
	 * @param makeoutcompname 开票方名称
	 * @return 供应商，找不到时为 null
	 */
	public static DynamicObject getSupplier(IDataModel model, String makeoutcompname) {
		// 申请人所在公司
		DynamicObject applierCompany = (DynamicObject) model.getValue("company");

		// The applier company must be set, and its key is read as a Long. That key finds the
		// parameter deciding which organization's suppliers are searched first.
		Long companyId = (Long) applierCompany.getPkValue();
		String publicCurrentUnit = SystemParamterUtil.getPublicCurrentUnit(companyId);

		DynamicObject company = null;
		// Parameter 1 searches under the cost-bearing company and 2 under the applier's company.
		// Any other value skips the organization search and goes straight to the fallback.
		if ("1".equals(publicCurrentUnit)) {// 实际发生费用承担单位
			company = (DynamicObject) model.getValue("costcompany");
		} else if ("2".equals(publicCurrentUnit)) {// 申请人所在公司
			company = applierCompany;
		}
		if (company != null) {
			// Matches on the creating organization and the exact supplier name.
			QFilter qFilter = new QFilter("createorg", "=", company.getPkValue());
			qFilter.and(new QFilter("name", "=", makeoutcompname));
			// 找出供应商
			DynamicObject bd_supplier = QueryServiceHelper.queryOne("bd_supplier", "id,number,name",
					new QFilter[] { qFilter });
			if (bd_supplier != null) {
				return bd_supplier;
			}
		}

		// 根据当前单位找不到该供应商，那么需要去其他组织去获取，但这些供应商必须为已审核,且为启用状态
		QFilter qFilter = new QFilter("name", "=", makeoutcompname);
		// The fallback ignores organization but requires enable "1" and status "C".
		qFilter.and(new QFilter("enable", "=", "1"));
		qFilter.and(new QFilter("status", "=", "C"));
		DynamicObject bd_supplier = QueryServiceHelper.queryOne("bd_supplier", "id,number,name",
				new QFilter[] { qFilter });
		return bd_supplier;
	}

	/**
	 * Collects the distinct non-blank issuer names across invoice rows, in first-seen order. It
	 * drops names already present as supplier payees, then appends one payee row for each
	 * remaining name that resolves to a supplier.
	 */
	public static void addAccountRow(IDataModel model) {
		DynamicObjectCollection invoiceentry = model.getEntryEntity("invoiceentry");

		LinkedHashSet<String> invoices = new LinkedHashSet<>();
		for (int i = 0; i < invoiceentry.size(); i++) {
			String makeoutcompname = (String) model.getValue("makeoutcompname", i);// 开票方名称;

			if (StringUtils.isNotBlank(makeoutcompname)) {
				invoices.add(makeoutcompname);
			}
		}
		DynamicObjectCollection accountentry = model.getEntryEntity("accountentry");
		for (int i = 0; i < accountentry.size(); i++) {
			// Only rows whose payer type is bd_supplier and whose supplier is set count. Their
			// zh_CN name text is compared exactly with the invoice issuer names.
			if (model.getValue("payertype", i) != null && "bd_supplier".equals(model.getValue("payertype", i))
					&& model.getValue("supplier", i) != null) {
				OrmLocaleValue localValue = (OrmLocaleValue) ((DynamicObject) model.getValue("supplier", i))
						.get("name");
				String supplier = localValue.get("zh_CN");
				invoices.remove(supplier);
			}
		}

		// Example: invoices from A, B, A with an existing supplier row for B leave {A}, so at most
		// one row is added.
		for (String invoice : invoices) {
			DynamicObject supplier = getSupplier(model, invoice);
			if (supplier != null) {
				int rowIndex = model.createNewEntryRow("accountentry");
				model.setValue("supplier", supplier.get("id"), rowIndex);
			}
		}
	}

	/**
	 * 是否总部统一 - 总部统一
	 *
	 * @param model 模型
	 * @return 结果
	 */
	public static boolean isHeadUnit(IDataModel model) {
		DynamicObject company = (DynamicObject) model.getValue("company");
		// With no company, 0 is passed to the parameter lookup. The result is true only for the
		// HEAD show type.
		UnitShowTypeEnum unitShowType = SystemParamterUtil.getUnitShowTypes(company == null? Long.valueOf(0L) : (Long) company.getPkValue());
		return UnitShowTypeEnum.HEAD == unitShowType;
	}

	/**
	 * 分录物流单位属性改变时首行自动带出到表头
	 * @param rowIndex 序号 从0开始
	 * @param view 视图
	 * @param key 改变的属性名
	 * @param newValue 新的值
	 */
	public static void setHeadUnit(int rowIndex, IFormView view, Object newValue, String key) {
		IDataModel model = view.getModel();
		// 初始化状态下赋值，不触发值改变事件
		model.beginInit();
		// Only row 0 is copied to the header, and the other rows leave it alone. updateView
		// refreshes the header control because no change event fires while the model is in init
		// state.
		if(rowIndex == 0) {
			// 首行改变时，自动赋值至表头
			model.setValue(getProp(key), newValue);
			view.updateView(getProp(key));
		}
		model.endInit();
	}

	/**
	 * 获取赋值字段属性名 - 表头和表体物流单位/单元属性一一对应
	 *
	 * @param key 字段名
	 * @return 对应的字段名
	 */
	public static String getProp(String key) {
		String prop;
		// The mapping works both ways: entry field to header field and header field back to entry
		// field. Any other key yields an empty string.
		switch (key)  {
			case "entrywlunit":
				prop = "wlunit";
				break;
			case "entrywltype":
				prop = "wltype";
				break;
			case "wltype":
				prop = "entrywltype";
				break;
			case "wlunit":
				prop = "entrywlunit";
				break;
			default:
				prop = "";
				break;
		}
		return prop;
	}

	/**
	 * Returns null when the map has no projecttype or the category is usable. It returns a
	 * localized message when no er_projecttype has that number or its enable is "0". On success it
	 * stores the category's expense item numbers under projectTypeExpItemNumbers in the same map.
	 */
	public static String checkProjecttype(Map<String,Object> dataMap){
		JSONObject projectType = (JSONObject) dataMap.get("projecttype");
		if( projectType == null ){
			return null;
		}
		String projectTypeNumber = projectType.getString("number");
		DynamicObject projectTypeDy = BusinessDataServiceHelper.loadSingleFromCache("er_projecttype",
				"id,entryentity.expenseitem,enable",
				new QFilter[]{new QFilter("number","=",projectTypeNumber)});
		if( projectTypeDy == null ) {
			return ResManager.loadKDString(String.format("编码为%s的业务分类不存在。", projectTypeNumber),
					"ErPubBillInitImportBaseHandle_16", "fi-er-opplugin");
		}
		if ("0".equals(projectTypeDy.get("enable"))) {
			return ResManager.loadKDString(String.format("编码为%s的业务分类不可用。",projectTypeNumber),
					"ErPubBillInitImportBaseHandle_23", "fi-er-opplugin");
		}
		DynamicObjectCollection entryentity = projectTypeDy.getDynamicObjectCollection("entryentity");
		if( !entryentity.isEmpty() ) {
			List<String> entryExpItemNumbers = entryentity.stream().map(e -> e.getString("expenseitem.number"))
					.collect(Collectors.toList());
			if( !entryExpItemNumbers.isEmpty() ) {
				dataMap.put("projectTypeExpItemNumbers", entryExpItemNumbers);
			}
		}
		return null;
	}

	/**
	 * 合同核销
	 */
	public static void writeOffContract(IDataModel model, PublicContractWriteOffFields fields) {
		// 先算本次核销
		ContractUtil.refreshWriteOffAmount(model, fields);
		// 无合同 无需进行后续操作
		DynamicObjectCollection contracts = model.getEntryEntity("contractentry");
		// Invoice amounts are shared before payments. Both steps read the contract write-off
		// values refreshed just above.
		if (contracts.size() > 0) {
			calContractInvoiceAmount(model);
			calContractPayedAmount(model);
		}
	}

	/**
	 * 刷新合同币种下的本次核销
	 */
	public static void refreshContractCurrWriteAmount(IDataModel model, BigDecimal oriAmount, int rowIndex) {
		// 原币核销 按照原币 和合同币种汇率转换下的本次核销
		BigDecimal changeRate = model.getValue("contractexpchangerate", rowIndex) == null ? BigDecimal.ZERO
				: (BigDecimal) model.getValue("contractexpchangerate", rowIndex);
		String quoteType = ObjectUtils.defaultIfNull(
				(String) model.getValue("contractexpquotetype", rowIndex), "0");
		// 原币币种
		DynamicObject expCurrency = (DynamicObject) model.getValue("contractexpcurrency", rowIndex);
		// Without a row currency no precision can be found, so contractcurrwriteoff keeps its old
		// value.
		if (null == expCurrency) {
			return;
		}
		int precision = AmountUtils
				.getCurrencyPrecision(ErCommonUtils.getPk(expCurrency));
		// A missing rate counts as zero and a missing quote type as "0". The result is rounded to
		// the row currency's precision.
		BigDecimal currencyAmount = AmountUtils.getCurrencyAmount(oriAmount, changeRate, precision, quoteType);
		model.setValue("contractcurrwriteoff", currencyAmount, rowIndex);
	}

	/**
	 * 计算合同上已关联的本位币下的普票金额
	 */
	public static void calContractInvoiceAmount(IDataModel model) {
		DynamicObjectCollection contracts = model.getEntryEntity("contractentry");
		if (contracts.size() <= 0) {
			return;
		}
		// 清空合同关联的普票金额
		for (int index = 0; index < contracts.size(); index++) {
			// Every contract row is reset first, so rows the allocation below never reaches end at
			// zero.
			model.setValue("entryinvoiceamount", BigDecimal.ZERO, index);
		}
		// 查询本位币精度
		DynamicObject currency = (DynamicObject) model.getValue("currency");
		int precision = AmountUtils
				.getCurrencyPrecision(ErCommonUtils.getPk(currency));
		// 计算普票总额
		DynamicObjectCollection invoices = model.getEntryEntity("invoiceentry");
		// 本位币下的普票总额
		BigDecimal invoiceCurrAmount = BigDecimal.ZERO;
		for (int index = 0; index < invoices.size(); index++) {
			DynamicObject invoice = invoices.get(index);
			DynamicObject entryCurr = invoice.getDynamicObject("invoicecurrency");
			BigDecimal entryAmount = invoice.getBigDecimal("totalamount");
			// 获取汇率
			Map<String,Object> changeMap = getChangeRate(model, entryCurr);
			// When getChangeRate returns an empty map, the rate defaults to 1 and the quote type
			// to "0", so that invoice counts at face value.
			String quoteType = ObjectUtils.defaultIfNull((String) changeMap.get("quoteType"), "0");
			BigDecimal exchangeRate =  ObjectUtils.defaultIfNull((BigDecimal) changeMap.get("exchangeRate"), BigDecimal.ONE);
			// 转换后的本位币金额
			BigDecimal entryCurrAmount = AmountUtils
					.getCurrencyAmount(entryAmount, exchangeRate , precision, quoteType);
			invoiceCurrAmount = invoiceCurrAmount.add(entryCurrAmount);
		}
		// 若普票总额小于等于0 直接跳出
		if (invoiceCurrAmount.compareTo(BigDecimal.ZERO) <= 0) {
			return;
		}
		// 关联合同
		for (int index = 0; index < contracts.size(); index++) {
			// Example: invoices total 100 in base currency and contract rows write off 60, 70, 30.
			// Row 0 gets 60, leaving 40. Row 1's 70 exceeds 40, so it gets 40 and the loop stops,
			// and row 2 keeps the zero set above.
			DynamicObject contract = contracts.get(index);
			BigDecimal currWriteAmount = contract.getBigDecimal("contractcurrwriteoff");
			// 本次核销金额可能是大于剩余普票金额的
			if (currWriteAmount.compareTo(invoiceCurrAmount) > 0) {
				model.setValue("entryinvoiceamount", invoiceCurrAmount, index);
				break;
			}
			// 默认登上即可
			model.setValue("entryinvoiceamount", currWriteAmount, index);
			// 普票总额相应减少
			invoiceCurrAmount = invoiceCurrAmount.subtract(currWriteAmount);
		}
	}

	/**
	 * 获取本位币和发票币种的汇率
	 * @param oriCurrency 发票币种
	 */
	private static Map<String, Object> getChangeRate(IDataModel model, DynamicObject oriCurrency) {
		DynamicObject currency = (DynamicObject) model.getValue("currency");
		DynamicObject company = (DynamicObject) model.getValue("company");
		DynamicObject costCompany = (DynamicObject) model.getValue("costcompany");
		// The empty map makes the caller fall back to rate 1. Otherwise the rate converts the
		// invoice currency to the base currency, looked up with the company and the cost company.
		if(oriCurrency == null || currency == null || company == null) {
			return  new HashMap<>(2);
		}
		Long srcCurrencyId = (Long) oriCurrency.getPkValue(), targetCurrencyId = (Long) currency.getPkValue();
		return CommonServiceHelper
				.getExchangeRateFromSysParams(ErCommonUtils.getPk(company), costCompany, srcCurrencyId, targetCurrencyId, model);
	}

	/**
	 * For each contract row, sums the approved amounts of er_prepaybill entry rows referenced from
	 * the write-off detail into entrycurrprepayedamount, then reruns the payment share.
	 */
	public static void handlePrePayContract(IDataModel model, IFormView view){
		// 获取核销明细中的预提单行ID + 单据ID
		DynamicObjectCollection entity = model.getEntryEntity("writeoffmoney");
		DynamicObjectCollection pres = new DynamicObjectCollection();
		for (int index = entity.size() -1 ; index >= 0; index--) {
			DynamicObject pre = entity.get(index);
			if (pre.getString("srcbilltype").equals("er_prepaybill")) {
				pres.add(pre);
			}
		}
		// 预提单据Id
		Set<Long> preIds = pres.stream().map(p -> p.getLong("sourcebillid"))
				.filter(v -> v != null && v > 0)
				.collect(Collectors.toSet());
		// 预提单据行Id
		Set<Long> preEntryIds = pres.stream().map(p -> p.getLong("srcofsrcentryid"))
				.filter(v -> v != null && v > 0)
				.collect(Collectors.toSet());

		// 获取预提单据分录
		DynamicObjectCollection preEntries = new DynamicObjectCollection();
		// Each distinct source bill is loaded once. Only entries whose id appears among the
		// referenced row ids are kept, and null or non-positive ids were filtered out above.
		for (Long billId : preIds) {
			DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, "er_prepaybill");
			DynamicObjectCollection entries = bill.getDynamicObjectCollection("expenseentryentity");
			for (DynamicObject entry : entries) {
				if (preEntryIds.contains(entry.getPkValue())) {
					preEntries.add(entry);
				}
			}
		}
		// 合同分录进行预提合同本次核销
		DynamicObjectCollection contracts = model.getEntryEntity("contractentry");
		for (int index = 0; index < contracts.size(); index++) {
			// Both ids are unboxed, so every contract row and kept entry must carry one. A
			// contract row with no matching entry gets zero.
			Long srcEntryId = (Long) model.getValue("contractsrcentryid", index);
			BigDecimal currPreAmount = BigDecimal.ZERO;
			for (DynamicObject preEntry : preEntries) {
				Long preSrcEntryId = preEntry.getLong("wbsrcentryid");
				// 根据 合同分录行ID 汇总预提单据行本次通过金额
				if (srcEntryId.longValue() == preSrcEntryId.longValue()) {
					BigDecimal currAmount = preEntry.getBigDecimal("expeapprovecurramount");
					currPreAmount = currPreAmount.add(currAmount);
				}
			}
			model.setValue("entrycurrprepayedamount", currPreAmount, index);
		}
		calContractPayedAmount(model);
	}
	/**
	 * 计算收款总额 并按合同分录的未付金额依次进行分摊
	 */
	private static void calContractPayedAmount(IDataModel model) {
		// 获取总收款金额
		DynamicObjectCollection accounts = model.getEntryEntity("accountentry");
		// The received amount is totalled over all payee rows before any contract row is touched.
		BigDecimal currReceiveAmt = BigDecimal.ZERO;
		for (DynamicObject account : accounts) {
			currReceiveAmt = currReceiveAmt.add(account.getBigDecimal("receiveamount"));
		}
		DynamicObjectCollection contracts = model.getEntryEntity("contractentry");
		for (int index = 0; index < contracts.size(); index++) {
			DynamicObject contract = contracts.get(index);
			contract.getBigDecimal("contractcurrwriteoff");
			contract.getBigDecimal("entrycurrprepayedamount");
			BigDecimal canReceive = contract.getBigDecimal("contractnotpayamount");
			// Rows with no positive unpaid amount are skipped and keep their earlier reimbursed
			// values.
			if (canReceive.compareTo(BigDecimal.ZERO) <= 0) {
				continue;
			}
			BigDecimal payedAmount = BigDecimal.ZERO;
			// Each row takes the smaller of its unpaid amount and the amount still to share.
			// Example: received 100 and unpaid 30, 0, 90 give 30, skip, 70, leaving 0 for any
			// later rows.
			if (canReceive.compareTo(currReceiveAmt) >= 0) {
				payedAmount = currReceiveAmt;
			}else {
				payedAmount = canReceive;
			}
			// 剩余待分摊的收款金额
			currReceiveAmt = currReceiveAmt.subtract(payedAmount);

			model.setValue("contractcurrreimamount", payedAmount, index);
			BigDecimal changeRate = model.getValue("contractexpchangerate", index) == null ? BigDecimal.ZERO
					: (BigDecimal) model.getValue("contractexpchangerate", index);
			String quoteType = ObjectUtils.defaultIfNull(
					(String) model.getValue("contractexpquotetype", index), "0");
			// 原币币种
			DynamicObject expCurrency = (DynamicObject) model.getValue("contractexpcurrency", index);
			// A row without currency ends the whole method, so the rows after it are not updated.
			if (null == expCurrency) {
				return;
			}
			int precision = AmountUtils
					.getCurrencyPrecision(ErCommonUtils.getPk(expCurrency));
			// 反算原币
			BigDecimal oriPayedAmount = AmountUtils.getOriAmount(payedAmount, changeRate, precision, quoteType);
			model.setValue("contractreimamount", oriPayedAmount,index);
		}

	}

	// 尾差金额比较
	public static int compareWithTail(BigDecimal amountA, BigDecimal amountB, BigDecimal tail) {
		// Returns 1 when A exceeds B by more than tail, -1 when B exceeds A by more than tail, and
		// 0 otherwise. Example: 10.03 against 10.00 gives 0 with tail 0.05 and 1 with tail 0.01.
		BigDecimal diff = amountA.subtract(amountB);
		if (diff.compareTo(BigDecimal.ZERO) >= 0) {
			if (diff.compareTo(tail) > 0) {
				return 1;
			} else {
				return 0;
			}
		}

		diff = amountB.subtract(amountA);
		if (diff.compareTo(tail) > 0) {
			return -1;
		}
		return 0;
	}
}
