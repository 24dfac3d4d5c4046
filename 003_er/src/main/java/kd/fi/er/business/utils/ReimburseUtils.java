/*
 * Provides helpers for reimbursement bill forms: a validation that currently returns an empty
 * string, a total of offset or deductible-tax amounts over the bill's entries, and a roll-up of
 * one trip row's deductible tax. Both summing methods work on the form's IDataModel.
 * sumOffsetAmount chooses the entry and field from the deductible-tax display type and the bill's
 * entity type.
 */
package kd.fi.er.business.utils;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.servicehelper.CommonServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 报销单据相关工具类
 *
 */
public class ReimburseUtils {
	private static final Log log = LogFactory.getLog(ReimburseUtils.class);

	/**
	 * 验证 成本承担公司（报销信息|承担公司）和发票抬头公司（发票信息|购买方公司）是否一致, 当前总是返回空字符串
	 *
	 * @param dataEntity
	 * @param orgDO
	 *            所属组织（报销人信息|所属组织）
	 * @return 验证结果
	 */
	public static String validataCostCompanyAndInvoiceBuyerCompnay(DynamicObject dataEntity, DynamicObject orgDO) {

		return "";
	}

	public static BigDecimal sumOffsetAmount(IDataModel model, IFormView view) {
		// Zero means the display type is not yet set, so CommonServiceHelper fills it in on the
		// model and the value is read again.
		int deductibleTaxShowType = (Integer) model.getValue("deductibletaxshowtype");
		if (deductibleTaxShowType == 0) {
			CommonServiceHelper.getDeductibleTaxShowType(model, view);
			deductibleTaxShowType = (Integer) model.getValue("deductibletaxshowtype");
		}

		String entityId = model.getDataEntityType().getName();
		String entryKey = null;
		String offsetamountKey = null;
		// Type 2 sums offsetamount over invoice entries. Any other type sums deductibletax over
		// trip entries for trip bills, or over expense entries for daily and public bills.
		switch (deductibleTaxShowType) {
		case 2:
			entryKey = "invoiceentry";
			offsetamountKey = "offsetamount";
			break;
		default:
			if (ErEntityTypeUtils.isTripReimburseBill(entityId)) {
				entryKey = "tripentry";
			} else {
				if (ErEntityTypeUtils.isDailyReimburseBill(entityId)
						|| ErEntityTypeUtils.isPublicReimburseBill(entityId)) {
					entryKey = "expenseentryentity";
				}
			}
			offsetamountKey = "deductibletax";
			break;
		}
		// 无法识别单据实体类型时无法确定汇总的分录
		if(entryKey == null) {
			String errorInfo = ResManager.loadKDString("二开继承标准单据，如需使用标准插件功能请维护开发平台：费用单据实体类型设置。", "ReimburseUtils_1", "fi-er-business");
			throw new KDBizException(errorInfo);
		}

		DynamicObjectCollection entries = model.getEntryEntity(entryKey);
		String finalOffsetamountKey = offsetamountKey;
		BigDecimal finalOffsetamount = BigDecimal.ZERO;
		// On trip bills, deductibletax sits in the nested entryentity rows of each trip, so each
		// trip's sub-rows are summed and added; for example trips with sub-rows 10 + 5 and 3 give
		// 18.
		if (ErEntityTypeUtils.isTripReimburseBill(entityId) && StringUtils.equals(entryKey, "tripentry")) {
			for (DynamicObject tripentry : entries) {
				DynamicObjectCollection entrys = tripentry.getDynamicObjectCollection("entryentity");
				BigDecimal totalOffsetAmount = entrys.stream().map((v) -> v.getBigDecimal(finalOffsetamountKey))
						.reduce(BigDecimal.ZERO, BigDecimal::add);
				finalOffsetamount = finalOffsetamount.add(totalOffsetAmount);
			}
		} else {
			// All other bills keep the field directly on the chosen entry rows, so a single reduce
			// starting from zero is enough; empty entries give zero.
			finalOffsetamount = entries.stream().map((v) -> v.getBigDecimal(finalOffsetamountKey))
					.reduce(BigDecimal.ZERO, BigDecimal::add);
		}

		return finalOffsetamount;
	}

	public static void sumTripDeduxibleAmount(IDataModel model, int tripRowIndex) {
		DynamicObject tripDetail = model.getEntryRowEntity("tripentry", tripRowIndex);
		DynamicObjectCollection expenseDetail = tripDetail.getDynamicObjectCollection("entryentity");

		BigDecimal tripDeduxibletax = expenseDetail.stream().map((m) -> {
			return m.getBigDecimal("deductibletax");
		}).reduce(BigDecimal.ZERO, BigDecimal::add);

		// The total is written inside an init block, and the saved dataChanged flag is put back
		// afterwards, so this recomputed value alone does not leave the model marked as changed.
		model.beginInit();
		boolean ischanged = model.getDataChanged();
		model.setValue("tripdeductibletax", tripDeduxibletax, tripRowIndex);
		model.setDataChanged(ischanged);
		model.endInit();
	}
	

}
