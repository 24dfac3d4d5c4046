/*
 * Collects invoice data for reimbursement bills and returns it keyed by bill id, as one JSON
 * object per invoice entry, for the accounting electronic archive. getBizBillTicketList checks the
 * bill type, then _getBizBillInvoiceLst reads the invoice entries and builds the objects. It
 * indexes them by serial number and by cost company. buildQueryInvoiceDetailBO turns each
 * company's serial numbers into one invoice cloud query, and the answers are merged back into the
 * same objects through the serial number index. For public reimbursement bills, the contract
 * numbers of the expense entries are then added to every object of the bill.
 */
package kd.fi.er.business.aef;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.ext.fi.aef.GetBizBillInfoImpl;
import kd.bos.ext.fi.aef.TicketType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.APIHelper;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.kingdee.QueryInvoiceDetailBO;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.common.utils.ThrowableHelper;

/**
 * 报销业务系统需要回传回会计电子档案的数据
 */
public class ErGetBizBillInfoImpl extends GetBizBillInfoImpl {
	/**
	 * The class name serves as the algo key for each queryDataSet call in this class.
	 */
	private static final String ALGO = ErGetBizBillInfoImpl.class.getName();
	private static Log logger = LogFactory.getLog(ErGetBizBillInfoImpl.class);

	/**
	 * @param billType 单据类型
	 * @param billIds 单据ids
	 */
	@Override
	public Map<Long, List<JSONObject>> getBizBillTicketList(String billType, Set<Long> billIds) {
		// Only these three bill types pass. Any other type, including null, ends in a
		// KDBizException before any query runs.
		if ("er_dailyreimbursebill".equalsIgnoreCase(billType) || "er_tripreimbursebill".equalsIgnoreCase(billType)
				|| "er_publicreimbursebill".equalsIgnoreCase(billType)) {
			// 支持的单据类型
		} else {
			throw new KDBizException(
					String.format(ResManager.loadKDString("未知的单据类型：%1$s", "ErGetBizBillInfoImpl_0", "fi-er-business"), billType));
		}
		// A bill with no invoice entry of a mapped ticket type gets no key in the result, so it is
		// also left out of the contract query below.
		Map<Long, List<JSONObject>> result = _getBizBillInvoiceLst(billType, billIds);
		// er_publicreimbursebill 需要回传“合同编号”
		if ("er_publicreimbursebill".equalsIgnoreCase(billType)) {
			// One row comes back per expense entry, so a bill id can repeat. The alias contractno
			// is the name the loop reads.
			String selectFields = "id, expenseentryentity.entrycontractno contractno";
			QFilter[] filters = new QFilter("id", "in", result.keySet()).toArray();
			// A set per bill drops repeated contract numbers; entries with C1, C1 and C2 end up as
			// a two-element set joined into one comma-separated string.
			Map<Long, Set<String>> contractNoBillMap = new HashMap<>();
			try (DataSet ds = QueryServiceHelper.queryDataSet(ALGO, "er_publicreimbursebill", selectFields, filters,
					"id asc")) {
				for (Row row : ds) {
					Long billId = row.getLong("id");
					Set<String> contractNos = contractNoBillMap.get(billId);
					if (contractNos == null) {
						contractNos = new HashSet<>();
						contractNoBillMap.put(billId, contractNos);
					}
					contractNos.add(row.getString("contractno"));
				}
			}

			for (Map.Entry<Long, Set<String>> mapEntry : contractNoBillMap.entrySet()) {
				String contractNoStr = ErCommonUtils.join(mapEntry.getValue(), ",");
				// The filter used only ids taken from result's keys, so this list is present for
				// every bill found here.
				List<JSONObject> ticketLst = result.get(mapEntry.getKey());
				for (JSONObject ticket : ticketLst) {
					ticket.put("ContractNumber", contractNoStr);
				}
			}
		}

		// The whole payload is serialized into the log on every call.
		logger.info("传递回会计电子档案的数据：" + SerializationUtils.toJsonString(result));
		return result;
	}

	/**
	 * Returns a map from bill id to its invoice JSON objects, filled first from the bill's invoice
	 * entries and then from invoice cloud details looked up by serial number.
	 */
	private Map<Long, List<JSONObject>> _getBizBillInvoiceLst(String billType, Set<Long> billIds) {
		String costCompanyField = null,
				serialNoField = null,
				invoiceCodeField = null,
				invoiceNoField = null,
				validatestField = null,
				inoutamountField = null,
				redField = null,
				billStatusField = null,
				invoiceTypeField = null,
				xbrlField = null;

		costCompanyField = "costcompany";
		serialNoField = "invoiceentry.serialno";
		invoiceCodeField = "invoiceentry.invoicecode";
		invoiceNoField = "invoiceentry.invoiceno";
		validatestField = "invoiceentry.ie_validatest";
		inoutamountField = "invoiceentry.inoutamount";
		redField = "invoiceentry.isred";
		billStatusField = "billstatus";
		invoiceTypeField = "invoiceentry.invoicetype";
		xbrlField = "invoiceentry.isxbrl";
		// Each column gets an alias equal to its variable name, and the row loop reads by those
		// aliases, so a column and its read must change together.
		StringBuilder sb = new StringBuilder("id");
		sb.append(",").append(costCompanyField).append(" costCompanyField");
		sb.append(",").append(serialNoField).append(" serialNoField");
		sb.append(",").append(invoiceCodeField).append(" invoiceCodeField");
		sb.append(",").append(invoiceNoField).append(" invoiceNoField");
		sb.append(",").append(validatestField).append(" validatestField");
		sb.append(",").append(inoutamountField).append(" inoutamountField");
		sb.append(",").append(redField).append(" redField");
		sb.append(",").append(billStatusField).append(" billStatusField");
		sb.append(",").append(invoiceTypeField).append(" invoiceTypeField");
		String selectFields = sb.toString();

		// Maps each invoice type number to an archive ticket type name. The query filter keeps
		// only entries whose type is a key here, which keeps the lookup in the loop non-null.
		String sel = "invoicetype.number no,tickettype";
		DynamicObjectCollection col = QueryServiceHelper.query("er_aeftickettype", sel,
				new QFilter("id", "!=", 0L).toArray());
		Map<String, String> invoiceTypeMap = new HashMap<>(col.size());
		for (DynamicObject ticketType : col) {
			invoiceTypeMap.put(ticketType.getString("no"), ticketType.getString("tickettype"));
		}
		QFilter[] filters = new QFilter[] { new QFilter(invoiceTypeField, "in", invoiceTypeMap.keySet()),
				new QFilter("id", "in", billIds) };

		Map<Long, List<JSONObject>> result = new HashMap<>();
		//流水号和jsonObject的映射。一个serialNo可能匹配多个发票
		Map<String, List<JSONObject>> serialNoMap = new HashMap<>();
		//费用承担公司和流水号的映射
		Map<Long, Set<String>> costCompanyMap = new HashMap<>();

		// Each row is one invoice entry, so a bill with three matching entries yields three
		// objects in its list.
		try (DataSet ds = QueryServiceHelper.queryDataSet(ALGO, billType, selectFields, filters, "id asc")) {
			for (Row row : ds) {
				Long billId = row.getLong("id");
				List<JSONObject> invoiceLst = result.get(billId);
				if (result.get(billId) == null) {
					invoiceLst = new ArrayList<>();
					result.put(billId, invoiceLst);
				}
				JSONObject jsonObject = new JSONObject();
				invoiceLst.add(jsonObject);

				// 记录公司和流水号的关系
				Long costCompanyId = row.getLong("costCompanyField");
				Set<String> serialNos = costCompanyMap.get(costCompanyId);
				if (serialNos == null) {
					serialNos = new HashSet<>();
					costCompanyMap.put(costCompanyId, serialNos);
				}

				// 发票代码+发票号码
				jsonObject.put("UniqueCodeOfInvoice",
						row.getString("invoiceCodeField") + row.getString("invoiceNoField"));

				// 记录流水号
				String serialNo = row.getString("serialNoField");
				jsonObject.put("seqNo", serialNo);
				serialNos.add(serialNo);

				// The same serial number on several entries shares one list, so a single cloud
				// answer fills every matching object.
				List<JSONObject> jsonObjectLst = serialNoMap.get(serialNo);
				if (jsonObjectLst == null) {
					jsonObjectLst = new ArrayList<>();
					serialNoMap.put(serialNo, jsonObjectLst);
				}
				jsonObjectLst.add(jsonObject);

				// 是否勾选认证
				jsonObject.put("WhetherInvoiceHasBeenChecked", Boolean.valueOf(
						"1".equals(row.getString("validatestField"))).toString());

				// 进项转出金额
				BigDecimal inoutamountFieldValue = row.getBigDecimal("inoutamountField");
				// The amount is written as a plain string, for example 12.50 as "12.50". The
				// transferred-out flag is "true" only when the amount is above zero, so zero gives
				// "false".
				jsonObject.put("AmountOfTransferredOutInputVat", inoutamountFieldValue.toPlainString());
				// 进项是否转出
				jsonObject.put("WhetherInputVatHasBeenTransferredOut",
						Boolean.valueOf(inoutamountFieldValue.compareTo(BigDecimal.ZERO) > 0).toString());

				// 是否红票
				jsonObject.put("WhetherInvoiceIsRedInvoice", row.getBoolean("redField").toString());
				// 是否支付状态
				jsonObject.put("WhetherInvoiceHasBeenPaid", Boolean.valueOf("G".equals(row
						.getString("billStatusField"))).toString());

				// 发票类型（费用）
				String invoiceTypeFieldValue = row.getString("invoiceTypeField");
				jsonObject.put("invoiceTypeFieldValue", invoiceTypeFieldValue);
				// The mapped name must match a TicketType constant name, otherwise valueOf throws.
				TicketType ticketType = TicketType.valueOf(invoiceTypeMap.get(invoiceTypeFieldValue));
				jsonObject.put("tickettype", ticketType.getValue());

				// Railway tickets take the entry's invoice number here. A matching cloud answer
				// later overwrites it with the invoice VO number.
				if (ticketType == TicketType.RAI_RECEIVER) { // 电子发票铁路电子客票号代码
					jsonObject.put("ElectronicInvoiceRailwayETicketNumber", row.getString("invoiceNoField"));
					continue;
				} else if (ticketType == TicketType.NTREV_GPM_RECEIVER) {
					// 数电海关专用缴款书（ntrev.gpm.receiver）：将“发票代码-发票号码”整体反转
					StringBuilder _sb = new StringBuilder();
					// Code ABC and number 123 give "ABC-123", stored reversed as "321-CBA".
					_sb.append(row.getString("invoiceCodeField")).append("-")
							.append(row.getString("invoiceNoField"));
					jsonObject.put("EINVOICE_ID", _sb.reverse());
				}
			}
		}

		// 按费用承担公司向发票云查询发票明细
		List<InvoiceVO> allInvoiceVOs = new ArrayList<>();
		// One cloud call is made per cost company, covering all of that company's serial numbers
		// at once.
		for (Map.Entry<Long, Set<String>> mapEntry : costCompanyMap.entrySet()) {
			QueryInvoiceDetailBO queryInvoiceDetailBO = buildQueryInvoiceDetailBO(mapEntry.getKey(),
					mapEntry.getValue());
			List<InvoiceVO> invoiceVOs = null;
			// 请求失败时最多尝试5次
			for (int i = 1; i <= 5; i++) {
				// Up to five attempts are made with no pause between them. Details from earlier
				// companies are kept only if every company succeeds.
				try {
					invoiceVOs = APIHelper.queryInvoiceDetailBySerialNo(queryInvoiceDetailBO);
					allInvoiceVOs.addAll(invoiceVOs);
					break;
				} catch (Exception e) {
					if (i < 5) {
						continue;
					} else {
						// After the fifth failure the last exception's text is thrown and the
						// whole method fails.
						throw new KDException(
								String.format(ResManager.loadKDString("费用会计电子档案，请求发票云失败: %1$s", "ErGetBizBillInfoImpl_2",
										"fi-er-business"), ThrowableHelper.toString(e)));
					}
				}
			}
		}

		// Every cloud answer is matched back to the JSON objects that share its serial number.
		for (InvoiceVO invoiceVO : allInvoiceVOs) {
			// 获取XBRL地址
			String xbrlUrl = invoiceVO.getXbrlUrl();
			String serialNo = invoiceVO.getSerialNo();
			List<JSONObject> jsonObjectLst = serialNoMap.get(serialNo);
			for (JSONObject jsonObject : jsonObjectLst) {
				String aefTicketType = (String) jsonObject.get("tickettype");
				if (TicketType.ATR_RECEIVER.getValue().equals(aefTicketType)) {
					// 数电航空运输电子发票
					jsonObject.put("ElectronicInvoiceAirTransportReceiptNumber", invoiceVO.getPrintNum());
				} else if (TicketType.RAI_RECEIVER.getValue().equals(aefTicketType)) {
					// 数电铁路电子发票
					jsonObject.put("ElectronicInvoiceRailwayETicketNumber", invoiceVO.getNumber());
				}
				// xbrlUrl is set only when the cloud returned one, so objects may lack this key.
				if (xbrlUrl != null) {
					jsonObject.put("xbrlUrl", xbrlUrl);
				}
			}
		}

		return result;
	}

	/**
	 * Serial numbers are joined with commas, so {S1, S2} becomes "S1,S2", in the set's iteration
	 * order. The tax registration number and firm name come from the cost company's invoice cloud
	 * config.
	 */
	private QueryInvoiceDetailBO buildQueryInvoiceDetailBO(Long costCompanyId, Set<String> serialNos) {
		QueryInvoiceDetailBO queryInvoiceDetailBO = new QueryInvoiceDetailBO();
		queryInvoiceDetailBO.setSerialNo(ErCommonUtils.join(serialNos, ","));
		InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(costCompanyId);
		queryInvoiceDetailBO.setTaxNo(config.getTaxRegnum());
		queryInvoiceDetailBO.setCompanyName(config.getFirmname());
		queryInvoiceDetailBO.setCostCompany(costCompanyId.toString());
		return queryInvoiceDetailBO;
	}
}
