/*
 * Builds ORM query filters for the upstream bills a public bill may pull from. It also builds a
 * contract filter and lists the source ids recorded by downstream bills. getPublicUpBill first
 * picks conditions by form kind and then adds the range filter from getPublicUpBillQfilter. That
 * range filter depends on a company-level system parameter.
 */
package kd.fi.er.business.pub;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.model.EntityInfo;

import org.apache.commons.lang3.StringUtils;

public class PublicUpBillUtil {
	private static Log logger = LogFactory.getLog(PublicUpBillUtil.class);

	/**
	 * Prepay bills need a positive canloanamount and status E. Cost-estimate bills need a positive
	 * balance, status E and apply-bill detail type. Public reimbursement starts from an
	 * always-true filter, and any other formId returns null without the range filter.
	 */
	public static QFilter getPublicUpBill(String formId, Long wlunit, Long applier, Long companyId, Long costCompanyId,
			String detailtype, String reimbursetype, boolean filterSup) {

		QFilter qFilter = null;
		String sourceCostCompanyName = "expenseentryentity.entrycostcompany";
		String costCompanyName = "costcompany";
		if (ErEntityTypeUtils.isPrePayBill(formId)) {
			qFilter = (new QFilter("expenseentryentity.canloanamount", ">", BigDecimal.ZERO)).and("billstatus", "=",
					"E");
			// 物流单位/单元过滤
			if (wlunit != null) {
				// When filterSup is false, entry rows with wlunit 0 also match. When it is true,
				// only the exact unit matches.
				if (!filterSup) {
					QFilter unitQF = new QFilter("expenseentryentity.entrywlunit", "=", wlunit);
					unitQF.or(new QFilter("expenseentryentity.entrywlunit", "=", 0));
					qFilter.and(unitQF);
				} else {
					qFilter.and("expenseentryentity.entrywlunit", "=", wlunit);
				}
			}

		} else if (ErEntityTypeUtils.isCostEstimateBill(formId)) {
			qFilter = (new QFilter("expenseentryentity.orgiexpebalanceamount", ">", BigDecimal.ZERO)).and("billstatus",
					"=", "E").and("detailtype", "=", "biztype_applybill");
		} else if (ErEntityTypeUtils.isPublicReimburseBill(formId)) {
			qFilter = new QFilter("1", "=", 1);
			// 物流单位/单元过滤
			if (wlunit != null) {
				if (!filterSup) {
					QFilter unitQF = new QFilter("expenseentryentity.entrywlunit", "=", wlunit);
					unitQF.or(new QFilter("expenseentryentity.entrywlunit", "=", 0));
					qFilter.and(unitQF);
				} else {
					qFilter.and("expenseentryentity.entrywlunit", "=", wlunit);
				}
			}
			// detailtype must be non-null for reimbursement forms. Project detail types also
			// require a positive balance on approved apply bills.
			if (detailtype.equals("biztype_project")) {
				// 有余额
				qFilter = qFilter
						.and((new QFilter("expenseentryentity.orgiexpebalanceamount", ">", BigDecimal.ZERO))
								.and("billstatus", "=", "E")
								.and("detailtype", "=", "biztype_applybill"));
			}

			// Asset reimbursement pulls asset apply bills and other reimbursement pulls apply
			// bills. Contract estimates require relatedbiz to be a contract, and plain estimates
			// exclude contracts.
			if (detailtype.equals("biztype_estimate") || detailtype.equals("biztype_contractestimate")) {
				// 判断是资产还是费用报销单 资产取出资产申请单，费用报销单取出费用申请单
				if (StringUtils.equalsIgnoreCase(reimbursetype, "asset"))
					qFilter = qFilter.and(new QFilter("detailtype", "=", "biztype_applyassetbill"));
				else
					qFilter = qFilter.and(new QFilter("detailtype", "=", "biztype_applybill"));

				if (detailtype.equals("biztype_contractestimate"))
					qFilter = qFilter.and(new QFilter("relatedbiz", "=", "biztype_contract"));
				else
					qFilter = qFilter.and(new QFilter("relatedbiz", "!=", "biztype_contract"));
			}
		}

		// The range filter compares the cost company against the entry-level cost company field of
		// the upstream bill.
		QFilter q = getPublicUpBillQfilter(applier, companyId, costCompanyId, sourceCostCompanyName);
		if (q != null && qFilter != null) {
			qFilter.and(q);
		}

		return qFilter;
	}

	public static QFilter getPublicUpBillQfilter(Long applier, Long companyId, Long costCompanyId,
			String sourceCostCompanyName) {
		QFilter qFilter = null;
		// RefObject lets the lambda store the parameter. A null companyId leaves it blank, so no
		// range filter is returned.
		final RefObject<String> refObject = new RefObject<>();
		Optional.ofNullable(companyId).ifPresent(t -> refObject.setValue(SystemParamterUtil.getPublicupbillrange(companyId)));
		String sysParamValue = refObject.getValue();
		if (StringUtils.isBlank(sysParamValue)) {
			return qFilter;
		}
		// Value 1 is owner-or-applier plus cost company, 2 is owner-or-applier plus company, 3 is
		// company only, 4 is cost company only, and 5 is owner-or-applier only. Other values give
		// null.
		switch (sysParamValue) {
		case "1":
			qFilter = (new QFilter("projectower.FBASEDATAID_id", "in",
					Collections.singletonList(applier)));
			qFilter.or("applier", "=", applier);
			qFilter.and(sourceCostCompanyName, "=", costCompanyId);
			break;
		case "2":
			qFilter = (new QFilter("projectower.FBASEDATAID_id", "in",
					Collections.singletonList(applier)));
			qFilter.or("applier", "=", applier);
			qFilter.and("company", "=", companyId);
			break;
		case "3":
			qFilter = new QFilter("company", "=", companyId);
			break;
		case "4":
			qFilter = new QFilter(sourceCostCompanyName, "=", costCompanyId);
			break;
		case "5":
			qFilter = new QFilter("projectower.FBASEDATAID_id", "in",
					Collections.singletonList(applier));
			qFilter.or("applier", "=", applier);
			break;
		default:
			break;
		}
		return qFilter;
	}

	/**
	 * Clears both write-off entries.
	 */
	public static void deleteEntryByBillpayerChanged(IFormView view) {
		IDataModel model = view.getModel();
		model.getDataEntity().getDynamicObjectCollection("expenseentryentity");
		view.getModel().deleteEntryData("writeoffapply");
		view.getModel().deleteEntryData("writeoffmoney");
	}

	/**
	 * 合同过滤条件
	 * 
	 * @param costCompany 费用承担公司
	 * @param company 申请人所在公司
	 * @return 过滤条件，参数未匹配时为 null
	 */
	public static QFilter getContractCostCompanyFilter(Long costCompany, Long company) {
		QFilter qFilter = null;
		String sysParamValue = SystemParamterUtil.getPublicupbillrange(company);
		// Values 1 and 4 match the contract's accounting org and 2 and 3 match the contract's org,
		// always against costCompany. company only selects the parameter.
		switch (sysParamValue) {
		case "1":
			qFilter = new QFilter("contract.fiaccountorg.id", "=", costCompany);
			break;
		case "2":
			qFilter = new QFilter("contract.org.id", "=", costCompany);
			break;
		case "3":
			qFilter = new QFilter("contract.org.id", "=", costCompany);
			break;
		case "4":
			qFilter = new QFilter("contract.fiaccountorg.id", "=", costCompany);
			break;
		default:
			break;
		}

		return qFilter;
	}

	/**
	 * 获取引用了指定单据的下游单据中所记录的源单据ID
	 * @param billsId 源单据ID
	 * @param info 下游单据实体信息
	 * @return 源单据ID列表
	 */
	public static List<Long> getProjectHasOnWayBills(Long[] billsId, EntityInfo info){
		logger.info("获取下游单据方法入参：{}", info.toString());
		// Loads bills of info.entityName that have an entry whose source field is in billsId.
		String selectedProperties  = String.join(",","id","billstatus", info.entryName + ".id", info.entryName + "." + info.sourceName );
		DynamicObject[] prepayBills = BusinessDataServiceHelper.load(info.entityName,
				selectedProperties, new QFilter[] { new QFilter(info.entryName + "." + info.sourceName, "in", billsId) });
		String OnWayCondition = "A,B,C,D,E,F";
		// Keeps bills whose status text is found in the A–F list. It returns one source value per
		// entry row, with duplicates kept.
		List<Long> collect = Arrays.stream(prepayBills)
				.filter(prepayBillOnWay -> OnWayCondition.contains(prepayBillOnWay.getString("billstatus")))
				.flatMap(onWayBill -> onWayBill.getDynamicObjectCollection(info.entryName).stream()
						.map(OnWayBillEntry -> OnWayBillEntry.getLong(info.sourceName)))
				.collect(Collectors.toList());
		return collect;
	}
}
