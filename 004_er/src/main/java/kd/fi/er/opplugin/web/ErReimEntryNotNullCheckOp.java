/*
 * Checks that a reimbursement bill has its receipt entry, its expense or trip detail entry and its
 * write-off entry filled in whenever the bill's amounts call for them, and logs those entries as
 * JSON when the transaction begins. A static map keyed 1 (daily or public reimbursement) and 2
 * (trip reimbursement) turns generic keys into each bill type's own field names. isReimburseBill
 * picks that map, or returns null for any other bill type, and both the validator and the logging
 * use it. onPreparePropertys loads every field either map can name, so the checks work whichever
 * bill type arrives. Failures are reported per bill through addErrorMessage rather than thrown.
 */
package kd.fi.er.opplugin.web;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.ExceptionUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;

/**
 * 校验报销单的收款信息、费用明细、冲销分录是否录入
 */
public class ErReimEntryNotNullCheckOp extends AbstractOperationServicePlugIn {
	/**
	 * Generic keys looked up in the per-type maps held by recorder, which turn them into the bill
	 * type's real field or entry name.
	 */
	private static final String PAYAMOUNT = "payamount";
	private static final String WRITEOFFAMOUNT = "writeoffamount";
	private static final String WRITEOFF_ENTITY_ID = "writeoffEntityId";
	private static final String ENTRY_ENTITY_ID = "entryEntityId";

	private static final Log logger = LogFactory.getLog(ErReimEntryNotNullCheckOp.class);
	/**
	 * Joins to "A,D"; entrysValidate tests the bill status with String.contains against this text,
	 * so bills in either of those statuses skip every check.
	 */
	private static final String excludeStatus = String.join(",", "A", "D");
	private String BILLSTATUS = "billstatus";
	private String TRIP_PAYAMOUNT = "encashamount";
	private String EXPENSEENTRYENTITY = "expenseentryentity";
	private String TRIPENTRY = "tripentry";
	/**
	 * Nested detail entry under the trip entry, loaded so its rows come with each trip bill.
	 */
	private String TRIPDETAILENTRY = "tripentry.entryentity";
	private String ACCOUNTENTRY = "accountentry";

	/**
	 * Built once in the static block and only read afterwards; it has no key 0, which is how
	 * isReimburseBill yields null for bill types it does not match.
	 */
	private static Map<Integer, Map<String, String>> recorder = null;

	static {
		Map<String, String> ReimIdRecord = new HashMap<>();
		ReimIdRecord.put(ENTRY_ENTITY_ID, "expenseentryentity");
		ReimIdRecord.put(PAYAMOUNT, "payamount");
		// For daily and public reimbursements the write-off amount is read from totalaccloanamount
		// and the write-off rows sit in writeoffmoney.
		ReimIdRecord.put("writeoffamount", "totalaccloanamount");
		ReimIdRecord.put(WRITEOFF_ENTITY_ID, "writeoffmoney");

		Map<String, String> TripReimIdRecord = new HashMap<>();
		TripReimIdRecord.put(ENTRY_ENTITY_ID, "tripentry");
		// Trip reimbursements read the paid amount from encashamount and keep write-off rows in
		// clearloanentry against checkloanamount.
		TripReimIdRecord.put(PAYAMOUNT, "encashamount");
		TripReimIdRecord.put(WRITEOFF_ENTITY_ID, "clearloanentry");
		TripReimIdRecord.put("writeoffamount", "checkloanamount");

		recorder = new HashMap<>();
		recorder.put(1, ReimIdRecord);
		recorder.put(2, TripReimIdRecord);
	}

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// Only keys added here are loaded into the bills that the validator and the transaction
		// see, so a field read later but missing here would not be available.
		List<String> list = e.getFieldKeys();
		list.add(BILLSTATUS);
		list.add(PAYAMOUNT);
		list.add(TRIP_PAYAMOUNT);
		list.add(EXPENSEENTRYENTITY);
		list.add(ACCOUNTENTRY);
		list.add(TRIPENTRY);
		list.add(TRIPDETAILENTRY);
		// 冲销金额字段先全部加上
		list.add("totalaccloanamount");
		list.add("writeoffmoney");
		list.add("clearloanentry");
		list.add("checkloanamount");
	}

	/**
	 * Read by the validator once per bill; an override returning false turns all checks off while
	 * the validator stays registered.
	 */
	protected boolean isNeedValidator() {
		return true;
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new ErReimEntryNotNullValidator());
	}

	/**
	 * 输出报销单的分录信息日志
	 * @param e 事务开始事件参数
	 */
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		DynamicObject[] bills = e.getDataEntities();
		for (DynamicObject bill : bills) {
			// Only bill types with a field map are logged; any other bill passes without output.
			Map<String, String> reimburseBill = isReimburseBill(bill.getDataEntityType().getName());
			if (reimburseBill != null) {
				outLogInfo(e, bill, reimburseBill);
			}
		}
	}

	/**
	 * Logs a stack trace marker, then the bill's type name, display name, primary key and
	 * operation key, then the detail entry chosen by the map and the receipt entry, each as JSON.
	 */
	public void outLogInfo(BeginOperationTransactionArgs e, DynamicObject dataEntity, Map<String, String> reimburseBill) {
		logger.info(ExceptionUtils.getExceptionStackTraceMessage(new Exception("非暂存、审核不通过状态输出分录的堆栈日志")));
		logger.info(ExceptionUtils.getExceptionStackTraceMessage(new Exception("非暂存、审核不通过状态输出分录的堆栈日志")));
		// 参数统计
		String operateKey = e.getOperationKey();
		logger.info("单据标识：" + dataEntity.getDataEntityType().getName() + ",单据名称：" + dataEntity.getDataEntityType().getDisplayName()
				+ ",pk:" + dataEntity.getPkValue() + "。调用：" + operateKey + ",校验信息：");
		// 费用明细（行程信息）分录
		DynamicObjectCollection entry = dataEntity.getDynamicObjectCollection(reimburseBill.get(ENTRY_ENTITY_ID));
		logger.info("费用明细（行程信息）分录" + SerializationUtils.toJsonString(entry));
		// 收款信息分录
		DynamicObjectCollection accEntry = dataEntity.getDynamicObjectCollection(ACCOUNTENTRY);
		logger.info("收款信息分录" + SerializationUtils.toJsonString(accEntry));

	}

	/**
	 * 按单据类型取得需要校验的字段映射，非报销单返回null
	 *
	 * @param entityId 单据标识
	 * @return 字段映射
	 */
	private Map<String, String> isReimburseBill(String entityId) {
		// Example: a trip reimbursement sets i to 2 and gets the trip map; a bill matching none of
		// the three checks keeps i at 0, and recorder has no key 0, so null is returned.
		int i = 0;
		if (ErEntityTypeUtils.isDailyReimburseBill(entityId) || ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
			i = 1;
		} else if (ErEntityTypeUtils.isTripReimburseBill(entityId)) {
			i = 2;
		}
		return recorder.get(i);
	}

	/**
	 * 必录校验类
	 */
	class ErReimEntryNotNullValidator extends AbstractValidator {

		/**
		 * Returns true when any check added an error; validate ignores the result, so the added
		 * messages alone block the bill.
		 */
		private boolean entrysValidate(ExtendedDataEntity extendedDataEntity) {
			boolean stop = false;
			DynamicObject dataEntity = extendedDataEntity.getDataEntity();
			String entityId = dataEntity.getDataEntityType().getName();
			String billStatus = dataEntity.getString(BILLSTATUS);
			if (excludeStatus.contains(billStatus)) {
				return stop;
			}

			Map<String, String> reimburseBill = isReimburseBill(entityId);
			if (reimburseBill == null) {
				return stop;
			}

			// Read through the map, so a trip bill reads encashamount and the other types read
			// payamount.
			BigDecimal payamount = dataEntity.getBigDecimal(reimburseBill.get(PAYAMOUNT));
			String operationName = this.getOperationName();
			// 判断是否需要填写收款信息
			if (BigDecimal.ZERO.compareTo(payamount) != 0) {
				DynamicObjectCollection accountentry = dataEntity.getDynamicObjectCollection(ACCOUNTENTRY);
				if (accountentry == null || accountentry.size() == 0) {
					String s1 = ResManager.loadKDString("收款信息", "ErReimEntryNotNullCheckOp_2", "fi-er-opplugin", new Object[0]);
					addErrorMessage(extendedDataEntity, String
							.format(ResManager.loadKDString("%1$s失败：%2$s为空。", "ErReimEntryNotNullCheckOp_3", "fi-er-opplugin", new Object[0]), operationName, s1));
					stop = true;
				}
			}

			// 判断费用明细分录
			DynamicObjectCollection entryentity = dataEntity.getDynamicObjectCollection(reimburseBill.get(ENTRY_ENTITY_ID));
			if (entryentity == null || entryentity.size() == 0) {
				String entry_zh_CN = dataEntity.getDataEntityType().getProperties()
						.get(reimburseBill.get(ENTRY_ENTITY_ID)).getDisplayName().getLocaleValue_zh_CN();
				addErrorMessage(extendedDataEntity,
						String.format(ResManager.loadKDString("%1$s失败：%2$s为空。",
								"ErReimEntryNotNullCheckOp_3", "fi-er-opplugin", new Object[0]),
								operationName, entry_zh_CN));
				stop = true;
			}
			// 单据存在冲销分录时，冲销金额大于0则冲销分录不能为空
			if (dataEntity.getDynamicObjectType().getProperty(reimburseBill.get(WRITEOFF_ENTITY_ID)) != null) {
				BigDecimal writeoffamount = dataEntity.getBigDecimal(reimburseBill.get(WRITEOFFAMOUNT));
				// Example: a write-off amount of 500 with an empty write-off entry adds an error;
				// an amount of zero or less skips the check.
				if (writeoffamount.compareTo(BigDecimal.ZERO) > 0) {
					DynamicObjectCollection writeOffMoneyCollection = dataEntity
							.getDynamicObjectCollection(reimburseBill.get(WRITEOFF_ENTITY_ID));
					if (writeOffMoneyCollection.isEmpty()) {
						String entry_zh_CN = dataEntity.getDataEntityType().getProperties()
								.get(reimburseBill.get(WRITEOFF_ENTITY_ID)).getDisplayName()
								.getLocaleValue_zh_CN();
						addErrorMessage(extendedDataEntity,
								String.format(ResManager.loadKDString("%1$s失败：%2$s为空,若页面上不为空，请稍后重试",
										"ErReimEntryNotNullCheckOp_2", "fi-er-opplugin", new Object[0]),
										operationName, entry_zh_CN));
						stop = true;
					}
				}
			}
			return stop;
		}

		@Override
		public void validate() {
			ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
			for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
				// Asks the enclosing operation plugin for each bill, so a subclass can switch the
				// checks off.
				if (ErReimEntryNotNullCheckOp.this.isNeedValidator()) {
					entrysValidate(extendedDataEntity);
				}
			}
		}
	}

}
