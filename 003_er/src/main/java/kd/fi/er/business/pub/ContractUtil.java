/*
 * Static helpers behind the contract bill (er_contractbill) form, its list and its import: they
 * recompute expense-entry tax, net, converted and unit-price amounts and roll them into header
 * totals, keep the party entry and related-contract text in step, allocate write-off amounts
 * across write-off rows, freeze and unfreeze bills, and check selected list rows before a push.
 * Form helpers read and write through IDataModel row indexes, while import helpers change the
 * passed data map and its JSON rows in place. handleHeadDataForContractBill must run before
 * handleExpEntryDataForContractBill, because it stores the changerate and quotetype that the
 * latter copies onto each expense row.
 */
package kd.fi.er.business.pub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.container.AdvContainer;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.er.business.daily.reimburse.WriteOffTypeEnum;
import kd.fi.er.business.dao.impl.ErDaoOrmImpl;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.ExpenseItemServiceHelper;
import kd.fi.er.business.trip.util.TripCommonUtil;
import kd.fi.er.business.utils.AmountChangeUtil;
import kd.fi.er.business.utils.AmountUtils;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.common.PayerTypeEnum;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.common.field.writeoffmoney.WriteOffFields;
import kd.fi.er.model.EntityInfo;
import kd.fi.er.opplugin.daily.web.importplugin.utils.ImportUtils;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 合同工具类
 */
public class ContractUtil {

	/**
	 * Given a new instance at the start of every froze and unFroze call; no other method in this
	 * class reads it.
	 */
	private static ErDaoOrmImpl dao;
	/**
	 * Select list for a party's id plus its linkman contact person and phone; setTel and
	 * setLinkman use the same text written inline.
	 */
	public static final String CONTACT_SELECT_FIELD = "id,entry_linkman.contactperson,entry_linkman.phone";
	/**
	 * The five header fields that checkMultiPublicReim loads for each selected contract and
	 * compares with the first one.
	 */
	public static final String CONTRACT_HEAD_FIELD = "applier,costcompany,iscurrency,partbtype,partb";

	/**
	 * Path read from each row of a project type's entryentity to collect the allowed expense item
	 * ids.
	 */
	private static final String EXPENSEITEM_ID = "expenseitem.id";
	/**
	 * Regular expressions, not plain keys: the leading "^" anchors each pattern at the start, so
	 * isFrozenOp matches any operation key that begins with push or invalid (for example
	 * "pushreimburse"), but not one that only contains it later (for example "repush").
	 */
	private static Set<String> frozenOPs = new HashSet<String>() {
		{
			this.add("^push");
			this.add("^invalid");
		}
	};

	/**
	 * 合同费用分录-价税合计变化
	 *
	 */
	public static void refreshExpTaxAmount(IDataModel model, IFormView view, int rowIndex) {
		// Amounts include tax, so tax is taken back out of the gross: tax = amount / (1 + rate) *
		// rate. Example: amount 113, taxrate 13 gives rate 0.1300, 113 / 1.1300 = 100.0000, times
		// 0.1300 gives 13.00000000.
		BigDecimal expAmount = (BigDecimal) model.getValue("expenseamount", rowIndex);
		BigDecimal taxRate = (BigDecimal) model.getValue("taxrate", rowIndex);
		// The rate is stored as a percentage; dividing by 100 at scale 4 with HALF_EVEN turns 13
		// into 0.1300.
		taxRate = taxRate.divide(BigDecimal.valueOf(100L), 4, RoundingMode.HALF_EVEN);
		BigDecimal expTaxAmount = expAmount.divide(BigDecimal.ONE.add(taxRate), 4, RoundingMode.HALF_EVEN)
				.multiply(taxRate);
		// Only a non-zero rate writes the tax fields; the net amount for this case is left to
		// refreshOriEntryAmount.
		if (taxRate.compareTo(BigDecimal.ZERO) != 0) {
			model.setValue("taxamount", expTaxAmount, rowIndex);
			model.setValue("actaxamount", expTaxAmount, rowIndex);
		}
		// A zero result (zero rate or zero amount) clears the tax and makes the net amount equal
		// to the full amount, so both copies of the net field stay in step with the gross.
		if (expTaxAmount.compareTo(BigDecimal.ZERO) == 0) {
			model.setValue("taxamount", BigDecimal.ZERO, rowIndex);
			model.setValue("orientryamount", expAmount, rowIndex);
			model.setValue("acorientryamount", expAmount, rowIndex);
		}
	}

	/**
	 * Switches the form between framework and ordinary contract. true empties the expense entry,
	 * clears header amounts and project type, hides and collapses the amount panels and drops the
	 * mandatory flags; false shows the panels again and makes project type, payment terms,
	 * contract currency, rate and the expense grid mandatory.
	 */
	public static void setFrameworkcontractChange(IDataModel model, IFormView view, Boolean newValueBoolean) {
		AdvContainer advconap311 = (AdvContainer) view.getControl("advconap311");
		AdvContainer advconap3 = (AdvContainer) view.getControl("advconap3");
		if (newValueBoolean.booleanValue()) {
			DynamicObjectCollection expenseentryentity = model
					.getEntryEntity("expenseentryentity");
			int[] indexArr = new int[expenseentryentity.size()];
			for (int i = 0; i < expenseentryentity.size(); i++) {
				// seq is 1-based while deleteEntryRows takes 0-based indexes, hence the minus one;
				// all rows are collected so the whole entry is removed in one call.
				indexArr[i] = expenseentryentity.get(i).getInt("seq") - 1;
			}
			model.deleteEntryRows("expenseentryentity", indexArr);
			view.updateView("expenseentryentity");

			// The header clears sit between beginInit and endInit so they are applied as
			// initialization rather than as user edits, before the panels are refreshed.
			model.beginInit();
			model.setValue("contractamount", null);
			model.setValue("oriapplyamount", null);
			model.setValue("originalamount", null);
			model.setValue("orinotpayamount", null);
			model.setValue("changeamount", null);
			model.setValue("billtaxrate", null);
			model.setValue("projecttype", null);
			model.endInit();
			view.updateView("advconap311");
			view.updateView("projecttype");
			view.setVisible(Boolean.valueOf(false), new String[] { "advconap3" });
			view.setVisible(Boolean.valueOf(false), new String[] { "advconap311" });
			view.setVisible(Boolean.valueOf(false), new String[] { "advconapproject" });
			advconap311.setCollapse(true);
			advconap3.setCollapse(true);
			((BasedataEdit) view.getControl("projecttype")).setMustInput(false);
			view.setVisible(Boolean.valueOf(false), new String[] { "projecttype" });
			// projecttype is cleared again after endInit, this time as a normal edit, once its
			// control is no longer mandatory.
			model.setValue("projecttype", null);
			((FieldEdit) view.getControl("payterms")).setMustInput(false);
			((FieldEdit) view.getControl("contractcurrency")).setMustInput(false);
			((FieldEdit) view.getControl("changerate")).setMustInput(false);
		} else {
			// Reverse of the branch above: panels visible and expanded, and the fields cleared for
			// framework contracts become required again.
			view.setVisible(Boolean.valueOf(true), new String[] { "advconap3" });
			view.setVisible(Boolean.valueOf(true), new String[] { "advconap311" });
			view.setVisible(Boolean.valueOf(true), new String[] { "advconapproject" });
			advconap311.setCollapse(false);
			advconap3.setCollapse(false);
			view.setVisible(Boolean.valueOf(true), new String[] { "projecttype" });
			((BasedataEdit) view.getControl("projecttype")).setMustInput(true);
			((FieldEdit) view.getControl("payterms")).setMustInput(true);
			((FieldEdit) view.getControl("contractcurrency")).setMustInput(true);
			((FieldEdit) view.getControl("changerate")).setMustInput(true);
			((EntryGrid) view.getControl("expenseentryentity")).setMustInput("expenseentryentity", true);
		}
	}

	/**
	 * 合同费用分录-原币总金额变化
	 *
	 */
	public static void refreshExpCurrAmount(IDataModel model, IFormView view, int rowIndex) {
		// The quote type comes from the contract currency through AmountChangeUtil; the rate is
		// the row's own exchangerate (1 when empty) and the precision is that of the header
		// currency. The converted amount is written to both the current and the approved
		// local-currency fields of the row.
		DynamicObject expCurrency = (DynamicObject) model.getValue("contractcurrency");
		DynamicObject currency = (DynamicObject) model.getValue("currency");
		Map<String, Object> changeMap = AmountChangeUtil.refreshEnrtyExchangeRate(model, view, expCurrency);
		String quoteType = (String) ObjectUtils.defaultIfNull(changeMap.get("quoteType"), "0");
		BigDecimal exchangeRate = (BigDecimal) ObjectUtils.defaultIfNull(
				model.getValue("exchangerate", rowIndex),
				BigDecimal.ONE);
		int precision = AmountUtils.getCurrencyPrecision(ErCommonUtils.getPk(currency));
		BigDecimal expAmount = (BigDecimal) model.getValue("expenseamount", rowIndex);
		BigDecimal currencyAmount = AmountUtils.getCurrencyAmount(
				expAmount,
				exchangeRate,
				precision,
				quoteType);
		model.setValue("currexpenseamount", currencyAmount, rowIndex);
		model.setValue("acexpeapprovecurramount", currencyAmount, rowIndex);

	}

	/**
	 * 刷新分录
	 *
	 */
	public static void refreshEntryValue(IDataModel model, Object value, String propName) {
		// Writes one value into the same property on every expense row; if the model has no
		// property of that name the method returns without writing anything.
		int entryCount = model.getEntryRowCount("expenseentryentity");
		IDataEntityProperty prop = model.getProperty(propName);
		if (prop == null) {
			return;
		}
		for (int index = 0; index < entryCount; index++) {
			model.setValue(propName, value, index);
		}
	}

	/**
	 * 刷新汇率
	 *
	 */
	public static void refreshExchangeRate(
			IDataModel model,
			IFormView view,
			DynamicObject currency,
			String changeRateProp,
			String quoteTypeProp) {
		// The property names are passed in so one routine serves any header rate/quote pair; a
		// missing quote type becomes "0" and a missing rate becomes 1.
		Map<String, Object> changeMap = AmountChangeUtil.refreshEnrtyExchangeRate(model, view, currency);
		String quoteType = (String) ObjectUtils.defaultIfNull(changeMap.get("quoteType"), "0");
		model.setValue(quoteTypeProp, quoteType);
		BigDecimal exchangeRate = (BigDecimal) ObjectUtils.defaultIfNull(changeMap.get("exchangeRate"), BigDecimal.ONE);
		model.setValue(changeRateProp, exchangeRate);
	}

	/**
	 * 合同费用分录-报销金额变化
	 *
	 */
	public static void refreshOriEntryAmount(IDataModel model, IFormView view, int rowIndex) {
		// Net = gross minus tax on the same row, for example 113 - 13 = 100; both the net field
		// and its "ac" copy receive it.
		BigDecimal expAmount = (BigDecimal) model.getValue("expenseamount", rowIndex);
		BigDecimal expTaxAmount = (BigDecimal) model.getValue("taxamount", rowIndex);
		BigDecimal oriEntryAmount = expAmount.subtract(expTaxAmount);
		model.setValue("orientryamount", oriEntryAmount, rowIndex);
		model.setValue("acorientryamount", oriEntryAmount, rowIndex);

	}

	/**
	 * 计算含税单价
	 *
	 */
	public static void refreshExpPriceWithTax(IDataModel model, IFormView view, int rowIndex) {
		// Unit price with tax = amount / quantity at the header currency's precision, HALF_EVEN;
		// for example 300 over 4 at precision 2 gives 75.00.
		BigDecimal expAmount = (BigDecimal) model.getValue("expenseamount");
		Integer num = (Integer) model.getValue("num", rowIndex);
		int precision = AmountUtils.getCurrencyPrecision(model, "currency");
		// An empty or non-positive quantity leaves the price field as it was instead of dividing
		// by zero.
		if (num != null && num.intValue() > 0) {
			BigDecimal priceWithTax = expAmount.divide(BigDecimal.valueOf(num.intValue()),
					precision,
					RoundingMode.HALF_EVEN);
			model.setValue("exppricewithtax", priceWithTax, rowIndex);
		}
	}

	/**
	 * Sums expenseamount over all expense rows, with empty cells counted as zero (rows 100, empty,
	 * 50 give 150), and writes the total to oriapplyamount. An empty entry writes zero.
	 */
	public static void refreshHeadAmountByExpense(IDataModel model, IFormView view) {
		DynamicObjectCollection entries = model.getEntryEntity("expenseentryentity");
		BigDecimal headAmount;
		if (entries == null || entries.isEmpty()) {
			headAmount = BigDecimal.ZERO;
		} else {
			headAmount = entries.stream().map(d -> {
				return d.get("expenseamount") == null ? BigDecimal.ZERO : (BigDecimal) d.get("expenseamount");
			}).reduce(BigDecimal.ZERO, BigDecimal::add);
		}
		model.setValue("oriapplyamount", headAmount);
		// Only an application-type contract (detailtype biztype_applybill) also takes the total as
		// its contract amount.
		if (model.getValue("detailtype").equals("biztype_applybill")) {
			model.setValue("contractamount", headAmount);
		}
	}

	/**
	 * Sums taxamount over the expense rows, empty cells as zero; unlike
	 * refreshHeadAmountByExpense, an empty entry leaves billtaxamount untouched.
	 */
	public static void refreshBillTaxAmountByExpense(IDataModel model, IFormView view) {
		DynamicObjectCollection entries = model.getEntryEntity("expenseentryentity");
		if (entries == null || entries.isEmpty()) {
			return;
		}
		BigDecimal billTaxAmount = entries.stream().map(d -> {
			return d.get("taxamount") == null ? BigDecimal.ZERO : (BigDecimal) d.get("taxamount");
		}).reduce(BigDecimal.ZERO, BigDecimal::add);
		model.setValue("billtaxamount", billTaxAmount);
	}

	/**
	 * Header net amount is the plain sum of each row's orientryamount read through the model.
	 */
	public static void refreshOriginalAmount(IDataModel model, IFormView view) {
		BigDecimal originalAmount = BigDecimal.ZERO;
		DynamicObjectCollection exps = model.getEntryEntity("expenseentryentity");
		for (int index = 0; index < exps.size(); index++) {
			BigDecimal orientryAmount = (BigDecimal) model.getValue("orientryamount", index);
			originalAmount = originalAmount.add(orientryAmount);
		}
		model.setValue("originalamount", originalAmount);
	}

	/**
	 * Same tax extraction as refreshExpTaxAmount, applied to the header: tax = applied amount / (1
	 * + bill rate) * bill rate.
	 */
	public static void refreshBillTaxAmount(IDataModel model, IFormView view) {
		// 表头申请金额
		BigDecimal applyAmount = (BigDecimal) model.getValue("oriapplyamount");
		// 票据税率
		BigDecimal billTaxRate = (BigDecimal) model.getValue("billtaxrate");
		// Percentage to fraction at scale 4, HALF_EVEN (6 becomes 0.0600).
		billTaxRate = billTaxRate.divide(BigDecimal.valueOf(100L), 4, RoundingMode.HALF_EVEN);
		BigDecimal taxAmount =
				applyAmount.divide(BigDecimal.ONE.add(
						billTaxRate), 4, RoundingMode.HALF_EVEN)
						.multiply(billTaxRate);
		// A zero bill rate leaves billtaxamount as it was; only a non-zero rate writes the derived
		// tax.
		if (billTaxRate.compareTo(BigDecimal.ZERO) != 0) {
			model.setValue("billtaxamount", taxAmount);
		}
		// When no tax is derived, the whole applied amount is taken as the net header amount.
		if (taxAmount.compareTo(BigDecimal.ZERO) == 0) {
			model.setValue("originalamount", applyAmount);
		}

	}

	/**
	 * 设置合同表头甲乙方数据
	 *
	 */
	public static void setHeadPart(IDataModel model, int rowIndex, Object newPart) {
		// Party rows are positional: row 0 feeds party A, row 1 feeds party B and its type, and
		// any later row rebuilds partother from the names of rows 2 onward.
		DynamicObject part = (DynamicObject) newPart;
		if (rowIndex == 0) {
			model.setValue("parta", part);
		} else if (rowIndex == 1) {
			// partbtype is copied from the same row's partytype, so the header type matches the
			// chosen party B.
			model.setValue("partbtype", model.getValue("partytype", rowIndex));
			model.setValue("partb", part);
		} else {
			DynamicObjectCollection parties = model.getEntryEntity("contractpartyentry");
			if (parties.get(2) != null) {
				DynamicObject partOther = parties.get(2);
				// Nothing is written when the row-2 party is empty, so partother keeps its
				// previous text.
				if (parties == null || parties.size() <= 1 || (DynamicObject) partOther.get("contractparty") == null) {
					return;
				}
				OrmLocaleValue partNameORM = (OrmLocaleValue) ((DynamicObject) partOther.get("contractparty")).get(
						"name");
				String partName = partNameORM.getLocaleValue();
				// Names are joined with ";" and rows without a party are skipped; rows 2 to 4
				// named X, empty and Z give "X;Z".
				for (int index = 3; index < parties.size(); index++) {
					DynamicObject partI = parties.get(index);
					DynamicObject contract = (DynamicObject) partI.get("contractparty");
					if (contract != null) {
						partName = String.format("%1$s%2$s%3$s", partName, ";", ((OrmLocaleValue) contract.get("name")).getLocaleValue());
					}
				}
				model.setValue("partother", partName);
			}
		}
	}

	/**
	 * 设置合同表头关联合同
	 *
	 */
	public static void setHeadConnContracts(IDataModel model) {
		// Appends each related contract's basedatabillno back to back with no separator, so "C1"
		// and "C2" give "C1C2"; an absent entry gives an empty buffer.
		DynamicObjectCollection contracts = model.getEntryEntity("contractrelation");
		StringBuffer contractsFiled = new StringBuffer();
		if (contracts != null) {
			for (DynamicObject contract : contracts) {
				String billNo = contract.getString("basedatabillno");
				contractsFiled.append(billNo);
			}
		}

		model.setValue("contractsconn", contractsFiled);
	}

	/**
	 * 设置甲乙方默认值
	 *
	 */
	public static void setDefaultParty(IFormView view) {
		// Makes sure at least two party rows exist, then sets row 0 to a company with signcontract
		// "0" and row 1 to a supplier with signcontract "1"; handlepartyEntryDataForContractBill
		// reads these codes as party A and party B.
		IDataModel model = view.getModel();
		model.getEntryEntity("contractpartyentry");
		ContractUtil.setPartyEntry(view);
		model.setValue("partytype", "bos_org", 0);
		model.setValue("signcontract", "0", 0);
		model.setValue("partytype", "bd_supplier", 1);
		model.setValue("signcontract", "1", 1);
	}

	/**
	 * 设置合同甲乙方分录
	 *
	 */
	public static void setPartyEntry(IFormView view) {
		// With two or more rows only the first row's partytype is locked; no rows are added.
		DynamicObjectCollection parties = view.getModel().getEntryEntity("contractpartyentry");
		if (parties != null && parties.size() > 1) {
			view.setEnable(Boolean.FALSE, 0, new String[]{"partytype"});
			return;
		}

		int currSize;
		if (parties == null) {
			currSize = 0;
		} else {
			currSize = parties.size();
		}

		// Tops the entry up to two rows: none present adds 2, one present adds 1.
		view.getModel().batchCreateNewEntryRow("contractpartyentry", 2 - currSize);
		// Row 0 is party A, whose type import validation requires to be a company, so its type is
		// not editable.
		view.setEnable(Boolean.FALSE, 0, new String[]{"partytype"});
	}

	public static void resolvePushChange(EventObject e, IFormView view) {
		IDataModel model = view.getModel();
		if (model.getDataEntity().getDataEntityState().isPushChanged()) {
		}
	}

	/**
	 * 刷新表头关联合同
	 *
	 */
	public static void refreshHeadContacts(IFormView view, EventObject e) {
		// Rebuilds the header's related-contract text from the contractrelation entry; an empty
		// entry clears it.
		IDataModel model = view.getModel();
		DynamicObjectCollection contracts = model.getEntryEntity("contractrelation");
		if (contracts == null || contracts.size() == 0) {
			model.setValue("contractsconn", null);
			return;
		}

		DynamicObject contractF = contracts.get(0);
		String billNos = contractF.getString("basedatabillno");

		// Bill numbers are joined with ";" in row order, for example "C1;C2;C3".
		for (int index = 1; index < contracts.size(); index++) {
			DynamicObject contract = contracts.get(index);
			billNos = String.format("%1$s%2$s%3$s", billNos, ";", contract.getString("basedatabillno"));
		}

		model.setValue("contractsconn", billNos);
	}

	/**
	 * 设置行甲乙方联系人和联系电话
	 *
	 */
	public static void setTel(IDataModel model, int rowIndex) {
		// Fills a party row's contact person and phone from the party's default linkman; an empty
		// party clears both fields.
		DynamicObject part = (DynamicObject) model.getValue("contractparty", rowIndex);
		if (part == null) {
			clearTel(model, rowIndex);
		} else {// 去找对应的联系人和电话

			Long partId = part != null ? ((Long) part.getPkValue()).longValue() : 0L;
			String entityName = part.getDataEntityType().getName();
			// Company and admin-org parties have no linkman entry to read, so the row's contact
			// fields are left as they are.
			if ("bos_org".equals(entityName) || "bos_adminorg".equals(entityName)) {
				return;
			}
			// The filter keeps only linkman rows flagged as default; the query yields one
			// flattened row per matching linkman, and the first is used.
			QFilter defQ = new QFilter("entry_linkman.isdefault_linkman", "=", Boolean.TRUE);
			DynamicObjectCollection parts = QueryServiceHelper.query(
					entityName,
					"id,entry_linkman.contactperson,entry_linkman.phone",
					new QFilter[] { new QFilter("id", "=", partId), defQ });
			// When no default linkman exists, the row's current contact and phone are kept rather
			// than cleared.
			if (parts != null && parts.size() > 0) {
				DynamicObject contact = parts.get(0);
				model.setValue("contactperson", contact.get("entry_linkman.contactperson"), rowIndex);
				model.setValue("signtel", contact.get("entry_linkman.phone"), rowIndex);
			}
		}
	}

	/**
	 * Resets one party row's contact person and phone to empty.
	 */
	public static void clearTel(IDataModel model, int rowIndex) {
		model.setValue("contactperson", null, rowIndex);
		model.setValue("signtel", null, rowIndex);
	}

	/**
	 * 计算冲销金额
	 *
	 */
	public static void refreshWriteOffAmount(IDataModel model, WriteOffFields fields) {
		// Write-off type "1" allocates per original currency; any other value allocates by
		// local-currency amount. Field names come from WriteOffFields so the same logic can serve
		// different write-off entries.
		String writeOffType = (String) model.getValue("writeofftype");
		if (writeOffType.equals("1")) {
			writeOffOri(model,
					fields.entryKey,
					fields.approveAmtOriKey,
					fields.entryCurrencyKey,
					fields.checkAmtOriKey,
					fields.checkAmtKey);
		} else {
			writeOffCurr(model,
					fields.entryKey,
					fields.approveAmtKey,
					fields.approveAmtOriKey,
					fields.checkAmtOriKey,
					fields.checkAmtKey,
					fields.entryQuoteTypeKey,
					fields.entryExchangerateKey,
					fields.expAmountKey);
		}
	}

	// 本位币冲销
	private static void writeOffCurr(
			IDataModel dataModel,
			String writeOffEntryProp,
			String canAmountProp,
			String oriCanAmountProp,
			String writeAmountProp,
			String currWriteAmountProp,
			String quoteTypeProp,
			String changeRateProp,
			String expAmountKey) {
		// Greedy allocation in row order: the summed expense amount is handed out to write-off
		// rows, each taking the smaller of its available amount and what remains. Example:
		// remaining 500 and rows able to take 300, 400, 100 give 300, then 200 (remaining drops to
		// -200), then 0.
		BigDecimal currReimburseAmount = AmountUtils.getEntryAmount(dataModel,
				"expenseentryentity",
				expAmountKey);
		DynamicObjectCollection woEntrys = dataModel.getEntryEntity(writeOffEntryProp);
		for (int i = 0; i < woEntrys.size(); i++) {
			DynamicObject woEntry = woEntrys.get(i);
			// Once the remainder is zero or below, each later row gets a zero write-off.
			if (currReimburseAmount.compareTo(BigDecimal.ZERO) > 0) {
				BigDecimal currLoanAmount = woEntry.getBigDecimal(canAmountProp);
				if (currLoanAmount.compareTo(currReimburseAmount) > 0) {
					dataModel.setValue(currWriteAmountProp, currReimburseAmount, i);
				} else {
					dataModel.setValue(currWriteAmountProp, currLoanAmount, i);
				}

				currReimburseAmount = currReimburseAmount.subtract(currLoanAmount);
			} else {
				dataModel.setValue(currWriteAmountProp, BigDecimal.ZERO, i);
			}

			// Read back from the row object, which holds the value setValue just wrote, to derive
			// the original-currency side.
			BigDecimal woCurrAmount = woEntry.getBigDecimal(currWriteAmountProp);
			// A full write-off copies the row's original-currency available amount exactly, so
			// converting back cannot leave a rounding difference.
			if (woCurrAmount.compareTo(woEntry.getBigDecimal(canAmountProp)) == 0) {
				dataModel.setValue(writeAmountProp, woEntry.getBigDecimal(oriCanAmountProp), i);
			} else {
				BigDecimal woExchageRate = woEntry.getBigDecimal(changeRateProp);
				// An empty or zero rate is treated as 1 so the division below cannot divide by
				// zero.
				if (woExchageRate == null || woExchageRate.compareTo(BigDecimal.ZERO) == 0) {
					woExchageRate = BigDecimal.ONE;
				}

				// If the model has no quote-type property, quote type "0" is assumed.
				String quoteType = dataModel.getProperty(quoteTypeProp) == null ? "0"
						: (String) woEntry.get(quoteTypeProp);
				int precision = AmountUtils.getAmountFieldPrecision(woEntry, writeAmountProp);
				BigDecimal accloanamount;
				// Quote type "0" divides local by rate, any other multiplies; for example 200 at
				// rate 7 with quote "0" and precision 2 gives 28.57, HALF_UP.
				if ("0".equals(quoteType)) {
					accloanamount = woCurrAmount.divide(woExchageRate, precision, RoundingMode.HALF_UP);
				} else {
					accloanamount = woCurrAmount.multiply(woExchageRate).setScale(precision, RoundingMode.HALF_UP);
				}

				dataModel.setValue(writeAmountProp, accloanamount, i);
			}
		}
	}

	// 原币冲销
	private static void writeOffOri(
			IDataModel dataModel,
			String writeOffEntryProp,
			String canAmountProp,
			String writeCurrency,
			String writeAmountProp,
			String currWriteAmountProp) {
		// Currency id sets of the expense rows and of the write-off rows; the union is compared
		// with the combined size to see whether they share a currency.
		Set<Long> expeIds = AmountUtils.getCurrencyIdSet(dataModel, "expenseentryentity", "entrycurrency");
		Set<Long> woIds = AmountUtils.getCurrencyIdSet(dataModel, writeOffEntryProp, writeCurrency);
		Set<Long> totalIds = Sets.newHashSet();
		totalIds.addAll(woIds);
		totalIds.addAll(expeIds);
		int len = expeIds.size() + woIds.size();
		// 假如key集合里不包含相同的币别，说明此时一定不相等，所以全部赋值为0即可
		if (totalIds.size() == len) {
			DynamicObjectCollection woColl = dataModel.getEntryEntity(writeOffEntryProp);
			for (int i = 0; i < woColl.size(); i++) {
				dataModel.setValue(writeAmountProp, BigDecimal.ZERO, i);
				dataModel.setValue(currWriteAmountProp, BigDecimal.ZERO, i);
			}
		} else {
			DynamicObjectCollection expeColl = dataModel.getEntryEntity("expenseentryentity");
			DynamicObjectCollection woColl = dataModel.getEntryEntity(writeOffEntryProp);
			// Expense approved amounts summed per currency id, keyed by the id as text; each map
			// value is then used as the amount left to hand out for that currency.
			Map<String, BigDecimal> expeCurrcyAmount = AmountUtils.groupByCurrency(
					expeColl,
					"entrycurrency",
					"expeapproveamount");

			for (Map.Entry<String, BigDecimal> entry : expeCurrcyAmount.entrySet()) {
				// Negative currency totals are skipped and their matching rows are not written in
				// this pass.
				if (entry.getValue().compareTo(BigDecimal.ZERO) >= 0) {
					for (int i = 0; i < woColl.size(); i++) {
						DynamicObject woDynamicObject = woColl.get(i);
						// The row currency's key is turned into text so it compares equal to the
						// string keys of the grouped map.
						String currcyId = ((DynamicObject) woDynamicObject.get(writeCurrency)).getPkValue().toString();
						if (entry.getKey().equals(currcyId)) {
							// Matching rows are filled in row order with the smaller of their
							// available amount and the currency's remainder. Example: CNY total
							// 500 and CNY rows able to take 300 and 400 give 300, then 200, after
							// which the remainder is 0.
							if (entry.getValue().compareTo(woDynamicObject.getBigDecimal(canAmountProp))
									> 0) {
								dataModel.setValue(writeAmountProp, woDynamicObject.getBigDecimal(canAmountProp), i);
								entry.setValue(entry.getValue().subtract(woDynamicObject.getBigDecimal(
										canAmountProp)));
							} else {
								dataModel.setValue(writeAmountProp, entry.getValue(), i);
								entry.setValue(BigDecimal.ZERO);
							}
						}

						// Rows whose currency has no expense total get zero; this check runs once
						// for every currency group in the map.
						if (!expeCurrcyAmount.containsKey(currcyId)) {
							dataModel.setValue(writeAmountProp, BigDecimal.ZERO, i);
						}
					}
				}
			}
		}

	}

	/**
	 * 冲销原币校验
	 *
	 */
	public static void refreshWriteOffCurrAmount(IDataModel model, int index, IFormView view) {
		// Handles a manual edit of a row's original-currency write-off: it rejects a currency
		// absent from the expense rows, caps the amount and then derives the local-currency
		// amount.
		String writeOffType = (String) model.getValue("writeofftype");
		BigDecimal expAmount = (BigDecimal) model.getValue("oriprojectwriteoffamount", index);
		BigDecimal projAmount = (BigDecimal) model.getValue("oriprojectcanamount", index);
		// Only in original-currency mode, and only for a positive amount, is a currency not used
		// by any expense row refused, with the amount reset to zero.
		if (writeOffType.equals(WriteOffTypeEnum.ORGI_WO.getValue())
				&& !currencyValidate(model, index, "entrycurrency", "projectcurrency")
				&& expAmount.compareTo(BigDecimal.ZERO) > 0) {
			view.showTipNotification(ResManager.loadKDString("该币别不在费用明细中，不能冲销。",
					"ContractUtil_20",
					"fi-er-business",
					new Object[0]));
			model.setValue("oriprojectwriteoffamount", BigDecimal.ZERO, index);
			return;
		}
		// 校验冲销原币金额是否超出可冲销原币
		if (expAmount.compareTo(projAmount) > 0) {
			model.setValue("oriprojectwriteoffamount", projAmount, index);
			expAmount = projAmount;
		}

		// An empty row rate becomes zero here, unlike the default of 1 used in
		// changeOriWriteOffAmount.
		BigDecimal exchangeRate = model.getValue("projectchangerate", index) == null ? BigDecimal.ZERO
				: (BigDecimal) model.getValue("projectchangerate", index);
		String quoteType = ObjectUtils.defaultIfNull(
				(String) model.getValue("projectquotetype", index),
				"0");
		DynamicObject currency = (DynamicObject) model.getValue("currency", index);
		// Without a row currency there is no precision to round to, so the local-currency amount
		// is left unchanged.
		if (null == currency) {
			return;
		}
		int precision = AmountUtils.getCurrencyPrecision(ErCommonUtils.getPk(currency));
		BigDecimal currencyAmount = AmountUtils.getCurrencyAmount(
				expAmount,
				exchangeRate,
				precision,
				quoteType);
		model.setValue("projectwriteoffamount", currencyAmount, index);
	}

	/**
	 * Returns false only when the row has a currency that no expense row uses; an empty row
	 * currency passes.
	 */
	public static boolean currencyValidate(
			IDataModel dataModel,
			int index,
			String entryCurrency,
			String projectCurrency) {
		Set<Long> currencyIds = AmountUtils.getCurrencyIdSet(dataModel, "expenseentryentity", entryCurrency);
		DynamicObject writeOffCurrency = (DynamicObject) dataModel.getValue(projectCurrency, index);
		if (writeOffCurrency != null && !currencyIds.contains(writeOffCurrency.getPkValue())) {
			return false;
		}
		return true;
	}

	/**
	 * 冻结合同的
	 *
	 */
	public static boolean froze(Long billId, IFormView view) {
		// Freezes one contract. Only status E or F may be frozen; the bill is set to J and its
		// previous status is kept in beforefrozenstatu so unFroze can restore it. Returns false
		// when the id matches no bill or the status is not allowed.
		dao = new ErDaoOrmImpl("er_contractbill");
		DynamicObject[] collection = dao.query(new QFilter("id", "=", billId));
		if (collection.length > 0) {
			DynamicObject bill = collection[0];
			String billStatus = bill.getString("billstatus");
			if (!billStatus.equals("E") && !billStatus.equals("F")) {
				view.showTipNotification(ResManager.loadKDString("仅审核通过或执行中的单据允许冻结。",
						"ContractUtil_0",
						"fi-er-business",
						new Object[0]));
				return false;
			}
			bill.set("billstatus", "J");
			bill.set("beforefrozenstatu", billStatus);
			SaveServiceHelper.save(new DynamicObject[] { bill });
			// 刷新前端单据
			view.invokeOperation("refresh");
			return true;
		}
		return false;
	}

	/**
	 * 合同是否已经冻结
	 *
	 */
	public static boolean isFrozen(List<String> status) {
		// True as soon as any entry is "J"; an empty list gives false.
		for (String st : status) {
			if (st.equals("J")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 解冻合同的
	 *
	 */
	public static boolean unFroze(Long billId, IFormView view) {
		// Reverses froze: only a bill in status J is accepted, and its status is set back to the
		// value saved in beforefrozenstatu.
		dao = new ErDaoOrmImpl("er_contractbill");
		DynamicObject[] collection = dao.query(new QFilter("id", "=", billId));
		if (collection.length > 0) {
			DynamicObject bill = collection[0];
			String billStatus = bill.getString("billstatus");
			if (!billStatus.equals("J")) {
				view.showTipNotification(ResManager.loadKDString("仅冻结的单据允许解冻。",
						"ContractUtil_1",
						"fi-er-business",
						new Object[0]));
				return false;
			}
			String beforeStatus = bill.getString("beforefrozenstatu");
			bill.set("billstatus", beforeStatus);
			SaveServiceHelper.save(new DynamicObject[] { bill });
			view.invokeOperation("refresh");
			return true;
		}
		return false;
	}

	/**
	 * Each pattern is compiled on every call, and find() with the "^" anchor makes this a prefix
	 * test on the operation key.
	 */
	public static boolean isFrozenOp(String opKey) {
		return frozenOPs.stream().anyMatch(s -> {
			Pattern p = Pattern.compile(s);
			Matcher m = p.matcher(opKey);
			return m.find();
		});
	}

	/**
	 * 用表头币别设置合同币别
	 */
	public static void setCurrency(IDataModel model) {
		// An empty header currency leaves the contract currency unchanged.
		DynamicObject headCurrency = (DynamicObject) model.getValue("currency");
		if (headCurrency == null) {
			return;
		}
		model.setValue("contractcurrency", headCurrency);
	}

	/**
	 * Zeros the gross, local, tax and net amounts on every expense row; only the expenseamount
	 * cell is refreshed in the view.
	 */
	public static void clearExpAmount(IDataModel model, IFormView view) {
		DynamicObjectCollection expcoll = model.getDataEntity(true).getDynamicObjectCollection("expenseentryentity");
		// 清空金额
		for (int i = 0; i < expcoll.size(); i++) {
			model.setValue("expenseamount", BigDecimal.ZERO, i);
			model.setValue("currexpenseamount", BigDecimal.ZERO, i);
			model.setValue("taxamount", BigDecimal.ZERO, i);
			model.setValue("orientryamount", BigDecimal.ZERO, i);
			view.updateView("expenseamount", i);
		}
	}

	/**
	 * 改变单据表头的【关联合同】的取值
	 * entry不为空且不是费用分录时不处理
	 *
	 */
	public static void changeBillHeadContractsconn(IDataModel model, String entry) {
		// Header related-contract text is rebuilt only for a null entry name or the expense entry;
		// other entries return at once.
		if (entry != null && !"expenseentryentity".equals(entry)) {
			return;
		}
		DataEntityPropertyCollection properties = model.getDataEntityType().getProperties();
		IDataEntityProperty contractsconn = properties.get("contractsconn");
		// Forms without a contractsconn property are left untouched.
		if (contractsconn != null) {
			// 获取合同编号列表
			String contractno = model.getEntryEntity("expenseentryentity").stream()
					.map((it) -> it.getString("entrycontractno"))
					.filter(StringUtils::isNotBlank)
					.distinct()
					.collect(Collectors.joining(","));
			// Distinct, non-blank row contract numbers in row order, joined by ",": rows C1,
			// empty, C2, C1 give "C1,C2".
			model.setValue("contractsconn", contractno);
		}
	}

	/**
	 * 校验选中的多张合同的经办人、核算组织、多币别、乙方类型、乙方是否一致
	 *
	 */
	public static boolean checkMultiPublicReim(ListSelectedRowCollection rows, IFormView view) {
		// Checks that all selected contracts agree on applier, cost company, multi-currency flag,
		// party B type and party B before they are reimbursed together; a single row passes at
		// once.
		Set<String> errFields = new HashSet<>(5);
		if (rows.size() == 1) {
			return true;
		}
		ListSelectedRow baseRow = rows.get(0);
		DynamicObject base = QueryServiceHelper.queryOne("er_contractbill",
				ContractUtil.CONTRACT_HEAD_FIELD,
				new QFilter[] { new QFilter("id", "=", baseRow.getPrimaryKeyValue()) });
		// Each later row is compared only with the first one; a mismatch on any field adds that
		// field's label once to the set.
		for (int index = 1; index < rows.size(); index++) {
			ListSelectedRow itemRow = rows.get(index);
			DynamicObject item = QueryServiceHelper.queryOne("er_contractbill",
					ContractUtil.CONTRACT_HEAD_FIELD,
					new QFilter[] { new QFilter("id", "=", itemRow.getPrimaryKeyValue()) });
			if (item.getLong("applier") != base.getLong("applier")) {
				errFields.add(ResManager.loadKDString("经办人", "ContractUtil_2", "fi-er-business", new Object[0]));
			}
			if (item.getLong("costcompany") != base.getLong("costcompany")) {
				errFields.add(ResManager.loadKDString("核算组织", "ContractUtil_3", "fi-er-business", new Object[0]));
			}
			// XOR is true when exactly one of the two contracts is multi-currency.
			if (item.getBoolean("iscurrency") ^ base.getBoolean("iscurrency")) {
				errFields.add(ResManager.loadKDString("多币别", "ContractUtil_4", "fi-er-business", new Object[0]));
			}

			if (!item.getString("partbtype").equals(base.getString("partbtype"))) {
				errFields.add(ResManager.loadKDString("乙方类型", "ContractUtil_5", "fi-er-business", new Object[0]));
			}

			if (item.getLong("partb") != base.getLong("partb")) {
				errFields.add(ResManager.loadKDString("乙方", "ContractUtil_6", "fi-er-business", new Object[0]));
			}
		}
		// Labels are joined with "," into one tip, and the caller gets false.
		if (errFields.size() > 0) {
			String msg = String.join(",", errFields);
			view.showTipNotification(String.format(ResManager.loadKDString("已选单据%1$s不一致，请检查。",
					"ContractUtil_1",
					"fi-er-business",
					new Object[0]),
					msg));
			return false;
		}
		return true;
	}

	/**
	 * 控制结束日期
	 * 
	 */
	public static void controlEndDate(IDataModel model, Object newValue, DateEdit endDateControl) {
		// Makes the end date follow the start date: the end picker cannot go before the new start,
		// and an existing end date earlier than it is moved up to the start date.
		if (newValue == null) {
			return;
		}
		Date beginDate = (Date) newValue;
		endDateControl.setMinDate((Date) newValue);
		Date endDate = (Date) model.getValue("enddate");
		if (endDate == null) {
			return;
		}
		if (endDate.before(beginDate)) {
			model.setValue("enddate", beginDate);
		}

	}

	/**
	 * 合同 拼接表头信息
	 */
	public static String handleHeadDataForContractBill(Map<String, Object> dataMap) {
		// Prepares the header of an imported contract map: checks the date order, refuses a
		// contract code already in use, resolves rate and quote type, and copies currency, rate
		// and quote type onto each expense row. Returns null unless it throws.
		Date stardate = new Date();
		// The date order is checked only when enddate is given; both dates are then parsed as
		// yyyy-MM-dd, and a parse failure is rethrown unchecked.
		if (dataMap.get("enddate") != null) {
			String formatType = (String) dataMap.get("enddate");
			Date enddate = new Date();
			try {
				stardate = new SimpleDateFormat("yyyy-MM-dd").parse((String) dataMap.get("startdate"));
				enddate = new SimpleDateFormat("yyyy-MM-dd").parse(formatType);
			} catch (ParseException e) {
				throw new RuntimeException(e);
			}
			if (enddate.before(stardate)) {
				throw new KDBizException(ResManager.loadKDString("截止日期不能早于起始日期。",
						"ContractUtil_7",
						"fi-er-business",
						new Object[0]));
			}
		}
		// 判断合同号是否存在
		String code = (String) dataMap.get("contractcode");
		// Any existing contract bill with the same contractcode stops the import with a business
		// exception.
		DynamicObjectCollection exists = QueryServiceHelper.query(
				"er_contractbill",
				"billno,stdbilltype",
				new QFilter[] { new QFilter("contractcode", "=", code) });
		if (exists.size() > 0) {
			throw new KDBizException(
					ResManager.loadKDString("合同号已存在，请修改后提交。",
							"ErContractCodeValidator_0",
							"fi-er-opplugin",
							new Object[0]));
		}

		JSONObject contractcurrency = (JSONObject) dataMap.get("contractcurrency");
		String contractcurrencyNumber = contractcurrency.getString("number");
		Map<String, Object> exchangeRateAndQuoteMap = getExchangerate(dataMap, contractcurrencyNumber);
		BigDecimal exchangerate = ObjectUtils.defaultIfNull(
				(BigDecimal) exchangeRateAndQuoteMap.get("exchangeRate"),
				BigDecimal.ONE);
		String expquotetype = ObjectUtils.defaultIfNull((String) exchangeRateAndQuoteMap.get("quoteType"),
				"0");
		// A rate supplied in the map (as text) takes precedence over the one looked up; either way
		// changerate ends up stored as a BigDecimal.
		Object changerate = dataMap.get("changerate");
		// 传入的汇率不为空，则取传入的汇率
		if (changerate != null) {
			dataMap.put("changerate", new BigDecimal((String) changerate));
			changerate = new BigDecimal((String) changerate);
		} else {
			changerate = exchangerate;
		}
		dataMap.put("changerate", changerate);
		dataMap.put("quotetype", expquotetype);
		// The contract is multi-currency when its currency number differs from the header currency
		// number.
		if (!contractcurrencyNumber.equals(((JSONObject) dataMap.get("currency")).getString("number"))) {
			dataMap.put("iscurrency", Boolean.TRUE);
		} else {
			dataMap.put("iscurrency", Boolean.FALSE);
		}

		// Rows receive the currency as JSON here; handleExpEntryDataForContractBill later replaces
		// it with the loaded currency object.
		JSONArray expenseEntry = (JSONArray) dataMap.get("expenseentryentity");
		for (int i = 0; i < expenseEntry.size(); i++) {
			Map<String, Object> row = (Map<String, Object>) expenseEntry.get(i);
			row.put("entrycurrency", contractcurrency);
			row.put("exchangerate", changerate);
			row.put("expquotetype", expquotetype);
		}

		return null;
	}

	/**
	 * Looks up the rate and quote type for the contract currency against the header currency. The
	 * currency must exist by number and be enabled, otherwise a business exception names the
	 * number.
	 */
	private static Map<String, Object> getExchangerate(Map<String, Object> data, String entrycurrencyNumber) {
		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("bd_currency", new QFilter[] {
				new QFilter("number", "=", entrycurrencyNumber), new QFilter("enable", "=", "1") });
		if (dynamicObject == null) {
			String msg = String.format(
					ResManager.loadKDString("编码为%s的币别不存在。",
							"ContractUtil_8",
							"fi-er-business",
							new Object[0]),
					entrycurrencyNumber);
			throw new KDBizException(msg);
		}
		Date curr = null;
		try {
			int exchangeRateFrom = SystemParamterUtil
					.getExchangeRateFrom(((JSONObject) data.get("company")).getLong("id"));
			// A company parameter of 0 takes today's rate; any other value uses the rate on the
			// sign date, parsed as yyyy-MM-dd.
			if (0 == exchangeRateFrom) {
				curr = new Date();
			} else {
				SimpleDateFormat siDateFormat = new SimpleDateFormat("yyyy-MM-dd");
				curr = siDateFormat.parse(data.get("signdate").toString());
			}
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}

		// The returned map carries "exchangeRate" and "quoteType", which the caller defaults to 1
		// and "0" when absent.
		Map<String, Object> exchangeRateAndQuoteMap = CommonServiceHelper
				.getExchangeRateFromSysParams(
						((JSONObject) data.get("company")).getLong("id"),
						((JSONObject) data.get("costcompany")).getLong("id"),
						(Long) dynamicObject.getPkValue(),
						((JSONObject) data.get("currency")).getLong("id"),
						curr);
		return exchangeRateAndQuoteMap;
	}

	/**
	 * 合同 拼接费用明细信息
	 */
	public static String handleExpEntryDataForContractBill(Map<String, Object> dataMap) {
		// Completes each imported expense row and totals the header. It returns a message at the
		// first bad row, with earlier rows already changed, and null when all rows pass.
		JSONArray expenseEntry = (JSONArray) dataMap.get("expenseentryentity");
		BigDecimal originalamount = BigDecimal.ZERO;
		BigDecimal oriapplyamount = BigDecimal.ZERO;
		BigDecimal applyamount = BigDecimal.ZERO;
		BigDecimal balanceamount = BigDecimal.ZERO;
		BigDecimal oribalanceamount = BigDecimal.ZERO;
		BigDecimal billcanloanamount = BigDecimal.ZERO;
		BigDecimal oricanloanamount = BigDecimal.ZERO;
		BigDecimal notpayamount = BigDecimal.ZERO;
		BigDecimal orinotpayamount = BigDecimal.ZERO;
		JSONObject contractcurrencyjson = (JSONObject) dataMap.get("contractcurrency");
		// The contract currency is loaded once and supplies both the row currency and the amount
		// precision.
		DynamicObject contractcurrency = ImportUtils.getCurrencyIdByNumber(contractcurrencyjson.getString("number"));
		Object projectTypeExpItemNumbers = dataMap.get("projectTypeExpItemNumbers");
		for (int i = 0; i < expenseEntry.size(); i++) {
			Map<String, Object> row = (Map<String, Object>) expenseEntry.get(i);
			row.put("entrycurrency", contractcurrency);
			// quotetype and changerate must already be in the map, placed there by
			// handleHeadDataForContractBill.
			row.put("expquotetype", dataMap.get("quotetype"));
			row.put("exchangerate", dataMap.get("changerate"));
			// When the project type limits expense items, each row's item number must be in that
			// list.
			if (projectTypeExpItemNumbers != null) {
				String expenseitemnumber = ((JSONObject) row.get("expenseitem")).getString("number");
				List<String> ptExpItemNumbers = (List<String>) projectTypeExpItemNumbers;
				if (!ptExpItemNumbers.contains(expenseitemnumber)) {
					return ResManager.loadKDString(
							String.format("编码为%s的费用项目与业务分类所关联的费用项目不匹配。",
									expenseitemnumber),
							"ContractUtil_9",
							"fi-er-business",
							new Object[0]);
				}
			}

			// Row amounts arrive as text and are parsed to BigDecimal.
			BigDecimal expenseamount = new BigDecimal((String) row.get("expenseamount"));
			row.put("acexpeapproveamount", expenseamount);
			// The reimbursable, prepayable and unpaid amounts each default to the full gross
			// amount and may not exceed it.
			BigDecimal orgiexpebalanceamount = expenseamount;
			Object orgiexpebalanceamountobj = row.get("orgiexpebalanceamount");
			if (orgiexpebalanceamountobj != null) {
				orgiexpebalanceamount = new BigDecimal((String) orgiexpebalanceamountobj);
				if (orgiexpebalanceamount.compareTo(expenseamount) > 0) {
					return ResManager.loadKDString("可报销金额不能大于含税金额。",
							"ContractUtil_10",
							"fi-er-business",
							new Object[0]);
				}
			}
			row.put("orgiexpebalanceamount", orgiexpebalanceamount);
			BigDecimal canloanamount = expenseamount;
			Object canloanamountobj = row.get("canloanamount");
			if (canloanamountobj != null) {
				canloanamount = new BigDecimal((String) canloanamountobj);
				if (canloanamount.compareTo(expenseamount) > 0) {
					return ResManager.loadKDString("可预付金额不能大于含税金额。",
							"ContractUtil_11",
							"fi-er-business",
							new Object[0]);
				}
			}
			row.put("canloanamount", canloanamount);
			BigDecimal oriexpnotpayamount = expenseamount;
			Object oriexpnotpayamountobj = row.get("oriexpnotpayamount");
			if (oriexpnotpayamountobj != null) {
				oriexpnotpayamount = new BigDecimal((String) oriexpnotpayamountobj);
				if (oriexpnotpayamount.compareTo(expenseamount) > 0) {
					return ResManager.loadKDString("未付金额不能大于含税金额。",
							"ContractUtil_12",
							"fi-er-business",
							new Object[0]);
				}
			}
			row.put("oriexpnotpayamount", oriexpnotpayamount);
			// 成本中心
			JSONObject entryCostCenter = (JSONObject) row.get("entrycostcenter");
			// A cost center given by number must exist; rows without one skip the check.
			if (entryCostCenter != null) {
				String entryCostCenterNumber = entryCostCenter.getString("number");
				if (entryCostCenterNumber != null) {
					DynamicObject costCenter = ImportUtils.getCostCenterByNumber(entryCostCenterNumber);
					if (costCenter == null) {
						return ResManager.loadKDString(
								String.format("编码为%s的成本中心不存在。", entryCostCenterNumber),
								"ContractUtil_13",
								"fi-er-business",
								new Object[0]);
					}
				}
			}

			// The contract currency's precision is used for both original and local-currency
			// results in this row.
			int amtprecision = contractcurrency.getInt("amtprecision");
			Object taxamountobj = row.get("taxamount");
			BigDecimal taxamount = BigDecimal.ZERO;
			// A supplied tax amount is used as given; otherwise it is derived from taxrate, and
			// with neither present tax is zero.
			if (taxamountobj == null) {
				Object taxrate = row.get("taxrate");
				if (taxrate != null) {
					// Dividing by 100 always terminates, so the unscaled divide gives an exact
					// fraction (13 becomes 0.13).
					BigDecimal rate = new BigDecimal((String) taxrate).divide(new BigDecimal("100"));
					// Rounding mode 4 is BigDecimal.ROUND_HALF_UP. Example: 113 at rate 0.13 and
					// precision 2 gives 113 / 1.13 = 100.00, times 0.13 = 13.0000, set to 13.00;
					// the net amount below is then 100.00.
					taxamount =
							expenseamount.divide(BigDecimal.ONE.add(rate), amtprecision, 4).multiply(rate).setScale(
									amtprecision,
									4);
				}
			} else {
				taxamount = new BigDecimal((String) taxamountobj);
			}
			row.put("taxamount", taxamount);
			row.put("actaxamount", taxamount);
			BigDecimal orientryamount = expenseamount.subtract(taxamount);
			row.put("orientryamount", orientryamount);
			row.put("acorientryamount", orientryamount);

			// 币别金额(原币汇率)
			BigDecimal exchangerate = (BigDecimal) row.get("exchangerate");
			String expquotetype = (String) row.get("expquotetype");
			BigDecimal currexpenseamount = AmountUtils.getCurrencyAmount(
					expenseamount,
					exchangerate,
					amtprecision,
					expquotetype);
			row.put("currexpenseamount", currexpenseamount);
			row.put("acexpeapprovecurramount", currexpenseamount);
			BigDecimal expebalanceamount = AmountUtils.getCurrencyAmount(
					orgiexpebalanceamount,
					exchangerate,
					amtprecision,
					expquotetype);
			row.put("expebalanceamount", expebalanceamount);
			BigDecimal canloancurramount = AmountUtils.getCurrencyAmount(
					canloanamount,
					exchangerate,
					amtprecision,
					expquotetype);
			row.put("canloancurramount", canloancurramount);
			BigDecimal expnotpayamount = AmountUtils.getCurrencyAmount(
					oriexpnotpayamount,
					exchangerate,
					amtprecision,
					expquotetype);
			row.put("expnotpayamount", expnotpayamount);
			// 含税单价=含税金额/数量
			BigDecimal num = row.get("num") == null ? BigDecimal.ZERO : new BigDecimal((String) row.get("num"));
			// The unit price is written only for a non-zero quantity, HALF_UP at currency
			// precision: 300 over 4 gives 75.00.
			if (BigDecimal.ZERO.compareTo(num) != 0) {
				row.put(
						"exppricewithtax",
						expenseamount.divide(
								num,
								amtprecision,
								RoundingMode.HALF_UP));
			}

			// 累计表头金额
			oriapplyamount = oriapplyamount.add(expenseamount);
			applyamount = applyamount.add(currexpenseamount);
			originalamount = originalamount.add(orientryamount);
			balanceamount = balanceamount.add(expebalanceamount);
			oribalanceamount = oribalanceamount.add(orgiexpebalanceamount);
			billcanloanamount = billcanloanamount.add(canloancurramount);
			oricanloanamount = oricanloanamount.add(canloanamount);
			orinotpayamount = orinotpayamount.add(oriexpnotpayamount);
			notpayamount = notpayamount.add(expnotpayamount);
		}
		// 汇总到表头
		dataMap.put("originalamount", originalamount);
		// contractamount and oriapplyamount both receive the gross total, and invoiceamountremain
		// starts at the local-currency total.
		dataMap.put("contractamount", oriapplyamount);
		dataMap.put("oriapplyamount", oriapplyamount);
		dataMap.put("applyamount", applyamount);
		dataMap.put("balanceamount", balanceamount);
		dataMap.put("oribalanceamount", oribalanceamount);
		dataMap.put("billcanloanamount", billcanloanamount);
		dataMap.put("oricanloanamount", oricanloanamount);
		dataMap.put("notpayamount", notpayamount);
		dataMap.put("orinotpayamount", orinotpayamount);

		dataMap.put("invoiceamountremain", applyamount);
		return null;
	}

	/**
	 * 处理合同的甲乙方分录
	 *
	 */
	public static String handlepartyEntryDataForContractBill(Map<String, Object> dataMap) {
		// Validates the imported party rows and fills parta, partb, partbtype and partother.
		// Returns a message at the first problem, null on success.
		JSONArray partyentry = (JSONArray) dataMap.get("contractpartyentry");
		// 判断甲乙双方是否存在
		if (partyentry.size() < 2) {
			return ResManager.loadKDString("签约方分录，要有一条甲方与乙方。",
					"ContractUtil_14",
					"fi-er-business",
					new Object[0]);
		}
		int partA = 0;
		int partB = 0;
		String partName = "";
		// signcontract "0" marks party A, which must be a company, and "1" marks party B; the
		// counts are checked inside the loop, so the second A or B row returns an error at once.
		for (int i = 0; i < partyentry.size(); i++) {
			Map<String, Object> row = (Map<String, Object>) partyentry.get(i);
			String signcontract = (String) row.get("signcontract");
			JSONObject contractparty = (JSONObject) row.get("contractparty");
			if ("0".equals(signcontract)) {
				if (!"bos_org".equals(row.get("partytype"))) {
					return ResManager.loadKDString("签约方分录，甲方的签约类型必须是公司。",
							"ContractUtil_15",
							"fi-er-business",
							new Object[0]);
				}
				partA++;
				dataMap.put("parta", contractparty);
			} else if ("1".equals(signcontract)) {
				dataMap.put("partb", contractparty);
				dataMap.put("partbtype", row.get("partytype"));
				partB++;
			}
			if (partA > 1) {
				return ResManager.loadKDString("签约方分录，只能有一条甲方信息。",
						"ContractUtil_15",
						"fi-er-business",
						new Object[0]);
			}
			if (partB > 1) {
				return ResManager.loadKDString("签约方分录，只能有一条乙方信息。",
						"ContractUtil_16",
						"fi-er-business",
						new Object[0]);
			}
		}
		// Party numbers are grouped by party type so each type is fetched with one "in" query
		// instead of one query per row.
		Set orgset = (Set) partyentry.stream().filter(
				v -> ((String) ((Map) v).get("partytype")).equals("bos_org")).map(
						row -> ((JSONObject) ((Map) row).get("contractparty")).get("number")).collect(Collectors
								.toSet());

		Set cusset = (Set) partyentry.stream().filter(
				v -> ((String) ((Map) v).get("partytype")).equals("bd_customer")).map(
						row -> ((JSONObject) ((Map) row).get("contractparty")).get("number")).collect(Collectors
								.toSet());

		Set supset = (Set) partyentry.stream().filter(
				v -> ((String) ((Map) v).get("partytype")).equals("bd_supplier")).map(
						row -> ((JSONObject) ((Map) row).get("contractparty")).get("number")).collect(Collectors
								.toSet());
		Set adminorgset = (Set) partyentry.stream().filter(
				v -> ((String) ((Map) v).get("partytype")).equals("bos_adminorg")).map(
						row -> ((JSONObject) ((Map) row).get("contractparty")).get("number")).collect(Collectors
								.toSet());

		DynamicObjectCollection orgColl = QueryServiceHelper.query(
				"bos_org",
				"id,name,number",
				new QFilter[] { new QFilter("number", "in", orgset) });
		// Admin-org rows are matched against the numbers gathered from bos_adminorg rows.
		DynamicObjectCollection adminorgColl = QueryServiceHelper.query(
				"bos_adminorg",
				"id,name,number",
				new QFilter[] { new QFilter("number", "in", adminorgset) });
		JSONObject company = (JSONObject) dataMap.get("company");
		Long companyId = company.getLong("id");
		// Customers and suppliers are limited to the base data the header company may use, so a
		// number outside that scope counts as missing.
		QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataProFilter("bd_customer", companyId, "id");
		Map<Object, DynamicObject> cusColl = BusinessDataServiceHelper.loadFromCache(
				"bd_customer",
				"id, name,number, enable",
				new QFilter[] { new QFilter("number", "in", cusset).and(baseDataFilter) });

		QFilter sbaseDataFilter = BaseDataServiceHelper.getBaseDataProFilter("bd_supplier", companyId, "id");
		Map<Object, DynamicObject> supColl = BusinessDataServiceHelper.loadFromCache(
				"bd_supplier",
				"id, name,number, enable",
				new QFilter[] { new QFilter("number", "in", supset).and(sbaseDataFilter) });

		// Each row is checked against the set loaded for its type; rows of any other type pass
		// unchecked.
		for (int i = 0; i < partyentry.size(); i++) {
			Map<String, Object> row = (Map<String, Object>) partyentry.get(i);
			String partytype = (String) row.get("partytype");
			DynamicObject[] accountBanks = null;
			PayerTypeEnum partyEnum = PayerTypeEnum.getValue(partytype);
			JSONObject contractparty = (JSONObject) row.get("contractparty");
			String signcontract = (String) row.get("signcontract");
			// 根据签约方类型做不同的校验
			if ("bos_org".equals(partytype)) {
				boolean boo = orgColl.stream().anyMatch(v -> v.get("number").equals(contractparty.getString("number")));
				if (!boo) {
					return ResManager.loadKDString(
							String.format("签约方类型为公司，编码为%s的签约方不存在。", contractparty.getString("number")),
							"ContractUtil_17",
							"fi-er-business",
							new Object[0]);
				}

				// Names of rows with signcontract "2" are appended after ";" to a text that starts
				// empty, so names X and Y give ";X;Y".
				if ("2".equals(signcontract)) {
					partName = String.format("%1$s%2$s%3$s", partName, ";", contractparty.getString("name"));
				}
			} else if (PayerTypeEnum.SUPPLIER == partyEnum) {
				boolean supboo = supColl.values().stream()
						.anyMatch(v -> v.get("number").equals(contractparty.getString("number")));
				if (!supboo) {
					return ResManager.loadKDString(
							String.format(
									"签约方类型为" + partyEnum.getTypeName() + ",编码为%s的签约方不存在。",
									contractparty.getString("number")),
							"ContractUtil_17",
							"fi-er-business",
							new Object[0]);
				}
				if ("2".equals(signcontract)) {
					partName = String.format(
							"%1$s%2$s%3$s",
							partName,
							";",
							contractparty.get("name"));
				}
			} else if (PayerTypeEnum.CUSTOMER == partyEnum) {
				boolean cusboo = cusColl.values().stream()
						.anyMatch(v -> v.get("number").equals(contractparty.getString("number")));
				if (!cusboo) {
					return ResManager.loadKDString(
							String.format(
									"签约方类型为" + partyEnum.getTypeName() + ",编码为%s的签约方不存在。",
									contractparty.getString("number")),
							"ContractUtil_17",
							"fi-er-business",
							new Object[0]);
				}
				if ("2".equals(signcontract)) {
					partName = String.format(
							"%1$s%2$s%3$s",
							partName,
							";",
							contractparty.get("name"));
				}
			} else if ("bos_adminorg".equals(partytype)) {
				// Admin-org rows report the same company message as company rows.
				boolean boo = adminorgColl.stream()
						.anyMatch(v -> v.get("number").equals(contractparty.getString("number")));
				if (!boo) {
					return ResManager.loadKDString(
							String.format(
									"签约方类型为公司，编码为%s的签约方不存在。",
									contractparty.getString("number")),
							"ContractUtil_17",
							"fi-er-business",
							new Object[0]);
				}
				if ("2".equals(signcontract)) {
					partName = String.format(
							"%1$s%2$s%3$s",
							partName,
							";",
							contractparty.getString("name"));
				}
			}

		}
		dataMap.put("partother", partName);
		return null;
	}

	/**
	 * 设置默认联系人
	 */
	public static void setLinkman(Map<String, Object> row, List<DynamicObject> cucollect, String partytype) {
		// Fills an import row's contact from the default linkman of the first party in cucollect,
		// unless the row already names a contact person; nothing is written if no default linkman
		// exists.
		if (row.get("contactperson") != null) {
			return;
		}

		QFilter defQ = new QFilter("entry_linkman.isdefault_linkman", "=", Boolean.TRUE);

		DynamicObjectCollection parts = QueryServiceHelper.query(
				partytype,
				"id,entry_linkman.contactperson,entry_linkman.phone",
				new QFilter[] { new QFilter("id", "=", cucollect.get(0).getPkValue()), defQ });
		if (parts != null && parts.size() != 0) {
			DynamicObject contact = parts.get(0);
			row.put("contactperson", contact.get("entry_linkman.contactperson"));
			row.put("signtel", contact.get("entry_linkman.phone"));
		}
	}

	/**
	 * Company-level system parameter read from the header company.
	 */
	public static boolean isFilterBySup(IDataModel model) {
		Long company = ErCommonUtils.getPk(model.getValue("company"));
		return SystemParamterUtil.getIsPublicUpFilterBySupplier(company);

	}

	/**
	 * 非框架合同效验是否有对应的合同
	 *
	 */
	public static boolean checkRelationContract(IFormView view, ListSelectedRowCollection rows, String bill) {
		// Checks every selected contract before a push. A relation-contract parameter of "0"
		// refuses the row, and an expired end date refuses it too, but that tip shows only while
		// no row has failed yet. Mixing framework and non-framework contracts is reported last.
		boolean res = true;
		Set<String> hashSet = Sets.newHashSetWithExpectedSize(2);
		StringBuilder msg = new StringBuilder();
		for (int index = 0; index < rows.size(); index++) {
			ListSelectedRow row = rows.get(index);
			DynamicObject curr = QueryServiceHelper.queryOne("er_contractbill",
					"company,frameworkcontract,enddate,billno",
					new QFilter[] { new QFilter("id", "=", row.getPrimaryKeyValue()) });
			String contractType = SystemParamterUtil.getRelationContract((Long) curr.get("company"));
			// The framework flag of every row is gathered; more than one distinct value means both
			// kinds were selected.
			hashSet.add(curr.getString("frameworkcontract"));
			// 集成设置关联合同为项目云合同时,合同台账不允许下推对公单据
			if (contractType.equals("0")) {
				view.showTipNotification(String.format(ResManager.loadKDString(
						"第%1$s行单据，集成设置关联合同为项目云合同，合同台账不允许下推对公单据。",
						"ContractBillList_5",
						"fi-er-formplugin",
						new Object[0]), row.getRowKey() + 1));
				res = false;
			}

			// 当前系统日期没有超过合同截止日期，否则不允许下推
			Date enddate = TripCommonUtil.strToDate(TripCommonUtil.DateToStr((Date) curr.get("enddate")),
					"yyyy-MM-dd");
			Date now = TripCommonUtil.strToDate(TripCommonUtil.DateToStr(new Date()), "yyyy-MM-dd");
			final LocalDate today = LocalDate.now();

			if (now.after(enddate)) {
				if (res) {
					view.showTipNotification(
							String.format(
									ResManager.loadKDString(
											"单据编号：%1$s,已超过合同截止日期，不能下推%2$s。",
											"ContractBillList_5",
											"fi-er-formplugin",
											new Object[0]),
									curr.get("billno"),
									bill));
					res = false;
				}
			}
		}
		// 框架合同和非框架合同不能同时选中下推
		if (hashSet.size() > 1) {
			if (res) {
				res = false;
				view.showTipNotification(String.format(
						ResManager.loadKDString(
								"不允许同时选择框架合同与非框架合同下推%1$s。",
								"ContractBillList_5",
								"fi-er-formplugin",
								new Object[0]),
						bill));
			}

		}

		return res;
	}

	/**
	 * 默认合同单类型时，校验合同号是否已被其他单据使用
	 *
	 */
	public static String checkContractCode(DynamicObject stdbilltype, String code, String billNo) {
		// Returns an empty string when the code is acceptable, otherwise the duplicate-code
		// message.
		String errorMsg = "";
		// 判断合同号是否存在
		DynamicObjectCollection exists = QueryServiceHelper.query(
				"er_contractbill",
				"billno,stdbilltype",
				new QFilter[] { new QFilter("contractcode", "=", code) });
		// types holds the ids of bill types of the contract form whose isdefault is "0"; the
		// uniqueness check below runs only when the bill's type is not among them.
		QFilter stdF = new QFilter("billformid", "=", "er_contractbill");
		stdF.and(new QFilter("isdefault", "=", "0"));
		DynamicObjectCollection stdTypes = QueryServiceHelper.query("bos_billtype",
				"id,number,isdefault",
				new QFilter[] { stdF });
		Set<Long> types = stdTypes.stream().map(stdType -> (Long) stdType.get("id"))
				.collect(Collectors.toSet());
		if (!types.contains(stdbilltype.getPkValue())) {
			Boolean valid = true;
			// 合同号已被多张单据使用
			if (exists.size() > 1) {
				valid = false;
			}
			if (exists.size() == 1) {
				DynamicObject existOne = exists.get(0);
				String eBillNo = existOne.getString("billno");
				// 仅本单据使用该合同号时允许
				if (!eBillNo.equals(billNo)) {
					valid = false;
				}
			}

			if (!valid) {
				errorMsg = ResManager.loadKDString("合同号已存在，请修改后提交。",
						"ErContractCodeValidator_0",
						"fi-er-opplugin",
						new Object[0]);
			}
		}
		return errorMsg;
	}

	/**
	 * 校验选中单据是否均为合同申请单
	 *
	 */
	public static boolean checkBillType(ListSelectedRowCollection rows, IFormView view) {
		// Every selected row must be an application-type contract; a tip is shown per failing row
		// and the loop goes on so all are reported.
		boolean res = true;
		for (int index = 0; index < rows.size(); index++) {
			ListSelectedRow row = rows.get(index);
			DynamicObject curr = QueryServiceHelper.queryOne("er_contractbill",
					"detailtype",
					new QFilter[] { new QFilter("id", "=", row.getPrimaryKeyValue()) });
			String detailType = curr.getString("detailtype");
			if (!detailType.equals("biztype_applybill")) {
				view.showTipNotification(String.format(ResManager.loadKDString(
						"第%1$s行单据，非合同申请单据。",
						"ContractUtil_19",
						"fi-er-business",
						new Object[0]), row.getRowKey() + 1));
				res = false;
			}

		}

		return res;
	}

	// 分录立项单号的超链接，打开对应的立项单
	public static void handleProjectHyperLink(IDataModel model, IFormView view, int row) {
        // The row's project bill number is looked up by billno; a match opens that bill, no match
        // shows a tip.
        String projectNo = model.getDataEntity(true).getDynamicObjectCollection("projectentryentity").get(row).getString("projectbillno");
        QFilter projectNoFilter=new QFilter("billno", "=", projectNo);
        DynamicObject project = BusinessDataServiceHelper.loadSingle("er_applyprojectbill", "id", new QFilter[]{projectNoFilter});
        if (ObjectUtils.isEmpty(project)) {
            view.showTipNotification(ResManager.loadKDString("该立项单不存在，请确认。","ContractUtil_18","fi-er-business",new Object[0]));
        }else {
            ShowPageUtils.openLinkedForm(project.getPkValue().toString(),"er_applyprojectbill",view);
        }
	}

	/**
	 * 查询选中合同已存在在途下游单据的单据类型
	 *
	 */
	public static List checkHasOnWayBills(ListSelectedRowCollection selectedRows, String OnWayCondition) {
		// 在途单据的单据类型
		List<String> billTypes = new ArrayList<>(4);
		// 存储选中的源头单据ID
		Long[] billsId = selectedRows.stream().map(b -> (Long) b.getPrimaryKeyValue()).toArray(Long[]::new);

		// Each downstream kind is described by its entity, the entry holding the link and the
		// field holding the source contract id.
		EntityInfo prepayInfo = new EntityInfo.Builder().entityName("er_prepaybill")
				.entryName("expenseentryentity")
				.sourceName("wbsrcbillid")
				.build();
		// The passed condition is replaced: prepay and public reimbursement bills use statuses
		// A,B,C,E,F and contract bills use A,B,C,D.
		OnWayCondition = "A,B,C,E,F";
		// A kind is added to the result when any of its bills with a listed status links to a
		// selected contract.
		if (getProjectHasOnWayBills(billsId, prepayInfo, OnWayCondition).size() > 0) {
			billTypes.add("er_prepaybill");
		}

		EntityInfo reimburseInfo = new EntityInfo.Builder().entityName("er_publicreimbursebill")
				.entryName("contractentry")
				.sourceName("contractsid")
				.build();
		if (getProjectHasOnWayBills(billsId, reimburseInfo, OnWayCondition).size() > 0) {
			billTypes.add("er_publicreimbursebill");
		}

		OnWayCondition = "A,B,C,D";
		EntityInfo contractInfo = new EntityInfo.Builder().entityName("er_contractbill")
				.entryName("expenseentryentity")
				.sourceName("wbsrcbillid")
				.build();
		if (getProjectHasOnWayBills(billsId, contractInfo, OnWayCondition).size() > 0) {
			billTypes.add("er_contractbill");
		}
		return billTypes;
	}

	/**
	 * 校验下游单据状态
	 *
	 */
	public static List<Long> getProjectHasOnWayBills(Long[] billsId, EntityInfo info, String OnWayCondition) {
		// 构造要查询的的字段
		String selectedProperties = String.join(",",
				"id",
				"billstatus",
				info.entryName + "." + "id",
				info.entryName + "." + info.sourceName);
		// 加载下游单据
		DynamicObject[] prepayBills = BusinessDataServiceHelper.load(
				info.entityName,
				selectedProperties,
				new QFilter[] { new QFilter(info.entryName + "." + info.sourceName, "in", billsId) });

		// 有下游单据的条件的单据
		List<Long> collect = Arrays.stream(prepayBills)
				.filter(prepayBillOnWay -> OnWayCondition.contains(prepayBillOnWay.getString("billstatus")))
				.flatMap(onWayBill -> onWayBill.getDynamicObjectCollection(info.entryName).stream()
						.map(OnWayBillEntry -> OnWayBillEntry.getLong(info.sourceName)))

				.collect(Collectors.toList());
		// The filter is a text contains on the comma-joined statuses, so "C" matches "A,B,C,E,F";
		// the list holds the source id of every entry row of each matching bill, and callers only
		// test whether it is empty.
		return collect;
	}

	/**
	 * Checks that the row's expense item may be used here; an empty item passes.
	 */
	public static boolean checkExpenseItem(IDataModel model, IFormView view, int rowIndex) {
		Long expItemId = ErCommonUtils.getPk(model.getValue("expenseitem", rowIndex));
		if (expItemId == null) {
			return true;
		}
		// Leaf items visible to the row's cost company and related to this form and cost
		// department.
		QFilter qFilter = new QFilter("isleaf", "=", Boolean.TRUE);
		qFilter.and("id", "=", expItemId);
		QFilter filter1 = BaseDataServiceHelper.getBaseDataFilter(
				"er_expenseitemedit",
				ErCommonUtils.getPk(model.getValue("entrycostcompany", rowIndex)));
		qFilter.and(filter1);
		// 按单据和费用承担部门关联的费用项目过滤
		qFilter.and(ExpenseItemServiceHelper.getRelExpItemsFilter(
				view.getEntityId(),
				ErCommonUtils.getPk(model.getValue("entrycostdept", rowIndex))));
		// 上游单据中引用的费用项目
		List<Long> upBillExpitemIds = ExpenseItemServiceHelper.getUpBillExpItemId(model.getDataEntity(true));
		// or() joins the whole condition built so far, so an item used in the upstream bill passes
		// even when the rules above exclude it.
		qFilter.or("id", "in", upBillExpitemIds);

		// The second filter pins the query to the row's item, so exists() reports only on that one
		// id.
		return QueryServiceHelper.exists("er_expenseitemedit",
				new QFilter[] { qFilter, new QFilter("id", "=", expItemId) });
	}

	/**
	 * 校验费用项目需要在业务分类明细中
	 *
	 */
	public static boolean checkExpenseItemByProjecttype(DynamicObject projecttype, DynamicObject expenseitem) {
		// True when either argument is empty or the project type lists no items; otherwise the
		// item must be among the listed ids.
		if (projecttype == null || expenseitem == null) {
			return true;
		}
		List<Long> numbers = projecttype.getDynamicObjectCollection("entryentity").stream().map(
				a -> a.getLong(EXPENSEITEM_ID)).collect(Collectors.toList());
		if (numbers.isEmpty()) {
			return true;
		}
		return numbers.contains(expenseitem.getPkValue());
	}

	/**
	 * 根据币别、汇率、原币汇率方式计算原币金额
	 *
	 */
	public static void changeOriWriteOffAmount(BigDecimal currAmount, int rowIndex, IDataModel model) {
		// Derives a row's original-currency write-off from a local amount, the reverse of the
		// local conversion: quote "0" divides by the rate, any other multiplies, rounded HALF_UP
		// at the project currency's precision. Example: 700 at rate 7 with quote "0" gives 100.00.
		BigDecimal exchangeRate = ObjectUtils.defaultIfNull(
				(BigDecimal) model.getValue("projectchangerate", rowIndex),
				BigDecimal.ONE);
		String quoteType = ObjectUtils.defaultIfNull(
				(String) model.getValue("projectquotetype", rowIndex),
				"0");
		BigDecimal orgiAmount;

		if (org.apache.commons.lang3.StringUtils.equals("0", quoteType)) {
			// A zero rate is treated as 1 before dividing.
			exchangeRate = exchangeRate.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : exchangeRate;
			orgiAmount = currAmount.divide(
					exchangeRate,
					AmountUtils.getCurrencyPrecision(model, "projectcurrency"),
					RoundingMode.
							HALF_UP);
		} else {
			orgiAmount = currAmount.multiply(exchangeRate).setScale(
					AmountUtils.getCurrencyPrecision(model, "projectcurrency"),
					RoundingMode.HALF_UP);
		}

		model.setValue("oriprojectwriteoffamount", orgiAmount, rowIndex);
	}

	/**
	 * 选择立项单号时触发, 清除已关联的立项单号信息
	 *
	 */
	public static void deleteProjectEntry(Object oldValue, IDataModel model) {
		// Clears the project entry only when a project number was already chosen, so a first
		// selection keeps the rows.
		if (oldValue != null) {
			model.deleteEntryData("projectentryentity");
		}

	}

	/**
	 * The status list passed on is replaced inside checkHasOnWayBills; the kind matching the
	 * current operation is then removed, so only other on-way kinds block it.
	 */
	public static List checkDownBills(ListSelectedRowCollection rows, String operateKey) {
		String onWayStatus = "A,B,C,F";
		List downBills = ContractUtil.checkHasOnWayBills(rows, onWayStatus);
		if (operateKey.equals("publicreimburse")) {
			downBills.remove("er_publicreimbursebill");
		} else if (operateKey.equals("er_prepaybill")) {
			downBills.remove("er_prepaybill");
		}
		return downBills;
	}

	/**
	 * load合同
	 * 
	 */
	public static List<Integer> loadErContract(IDataModel model, Set<String> entrybillno) {
		// Fills expense rows from the contracts whose codes are in entrybillno and returns the
		// indexes of rows that repeat an earlier row's contract number, for the caller to delete.
		List<Integer> deleteIndex = Lists.newArrayList();
		DynamicObjectCollection dynamicObjectCollection = model.getDataEntity(true)
				.getDynamicObjectCollection("expenseentryentity");
		String selectPropties = "billno,changerate,quotetype,contractcode,description,signdate,contractcurrency,changerate,oribalanceamount,oriusedamount,contractname,oriapplyamount";
		// 获得合同管理单据
		DynamicObject[] contractDynamicObjts = BusinessDataServiceHelper.load(
				"er_contractbill",
				selectPropties,
				new QFilter[] {

						new QFilter("contractcode", "in", entrybillno) }

		);

		Set<String> entrycontractFordel = new HashSet<>();
		// Only codes that matched a loaded contract are remembered, so rows C1, C2, C1 with both
		// contracts found return [2]; rows whose code matches no contract are neither filled nor
		// marked.
		for (int i = 0; i < dynamicObjectCollection.size(); i++) {
			if (entrycontractFordel
					.contains(dynamicObjectCollection.get(i).get("entrycontractno"))) {
				deleteIndex.add(i);
			} else {
				for (int j = 0; j < contractDynamicObjts.length; j++) {
					if (dynamicObjectCollection.get(i).get("entrycontractno")
							.equals(contractDynamicObjts[j].get("contractcode"))) {
						entrycontractFordel.add(
								(String) dynamicObjectCollection.get(i)
										.get("entrycontractno"));

						// 名称、总金额、已用金额、可报金额
						model.setValue("entrycontractname", contractDynamicObjts[j].get("contractname"), i);
						model.setValue("totalamount", contractDynamicObjts[j].get("oriapplyamount"), i);
						model.setValue("expusedamount", contractDynamicObjts[j].get("oriusedamount"), i);
						model.setValue("expreimbursableamount", contractDynamicObjts[j].get("oribalanceamount"), i);
						model.setValue("entrycurrency", contractDynamicObjts[j].get("contractcurrency"), i);
						model.setValue("expquotetype", contractDynamicObjts[j].get("quotetype"), i);
						model.setValue("exchangerate", contractDynamicObjts[j].get("changerate"), i);
						model.setValue("expusedamount", contractDynamicObjts[j].get("oriusedamount"), i);
						model.setValue("signingdate", contractDynamicObjts[j].get("signdate"), i);
					}
				}
			}
		}
		return deleteIndex;
	}

}
