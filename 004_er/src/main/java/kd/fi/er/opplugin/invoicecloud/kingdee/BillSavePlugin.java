/*
 * Validates and post-processes the save of a reimbursement bill whose invoice entries come from
 * the invoice cloud. onPreparePropertys makes the needed fields load, and the validator rejects
 * invoices already used by another daily, trip or public reimbursement bill, or listed twice on
 * this bill, unless the cost company's config allows repeated reimbursement.
 * beginOperationTransaction then runs only for bills that already exist in the database. It
 * compares their stored invoice serial numbers with the incoming ones and asks the invoice service
 * to set each removed invoice back to unused, so a failed call aborts the save. getTargetStatus
 * and getOpDesc feed the base class with the submitted status and the "save" label.
 */
package kd.fi.er.opplugin.invoicecloud.kingdee;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.invoicecloud.InvoiceService;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.APIHelper;
import kd.fi.er.business.invoicecloud.kingdee.InvoiceStatusEnum;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.model.UpdateInvoiceStatusParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.UpdateInvoiceStatusRespParam;
import kd.fi.er.business.invoicecloud.v2.InvoiceFrom;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.common.exception.invoice.InvoiceCloudException;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 单据保存操作后，依据不同的客户参数情况，锁发票、置为发票已提交状态
 */
public class BillSavePlugin extends BillOpPlugin{


	private static Log logger = LogFactory.getLog(BillSavePlugin.class);


	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// The keys added here are fields the validator and the transaction step read; a field left
		// out would not be loaded for the operation.
		List<String> list = e.getFieldKeys();
		//是否全电子发票
		list.add("is_all_einvoice");
		//无票
		list.add("noinvoice");
		//发票类型
		list.add("invoicetype");
		//是否拍照扫描
		list.add("needimagescan");
		//费用类型
		list.add("expenseitem");
		//发票来源
		list.add("invoicefrom");
		//单据状态
		list.add("billstatus");
		//金额
		list.add("payamount");
		list.add("encashamount");
		//费用
		list.add("expenseentryentity");
		//发票
		list.add("invoiceentry");
		list.add("accountentry");
		//行程
		list.add("tripentry");
		list.add("tripentry.entryentity");
		//自动匹配发票号
		list.add("automapinvoice");
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new AbstractValidator() {
			@Override
			public void validate() {
				ExtendedDataEntity[] extendedDataEntities = getDataEntities();
				for (ExtendedDataEntity invoicev : extendedDataEntities) {
					DynamicObject dataEntity = invoicev.getDataEntity();
					DynamicObjectCollection invoiceEntry = dataEntity.getDynamicObjectCollection("invoiceentry");
					if(invoiceEntry==null || invoiceEntry.isEmpty()) {
						continue;
					}
					// Keeps entries whose type has no invoicefrom property or whose invoicefrom
					// equals the invoice-cloud value, and drops blank serial numbers. Duplicates
					// are kept on purpose, because the distinct count below depends on them.
					List<String> serialNoList = invoiceEntry.stream()
							.filter(v->(v.getDataEntityType().getProperties().get("invoicefrom")==null)
									||(v.getDataEntityType().getProperties().get("invoicefrom")!=null && StringUtils.equals(v.getString("invoicefrom"), InvoiceFrom.InvoiceCloud.getValue())))
							.map(v -> v.getString("serialno")).filter(v -> StringUtils.isNotBlank(v))
							.collect(Collectors.toList());
					// This bill's own entry ids, used to drop its own rows from the query results.
					// Without this, re-saving a bill that already holds an invoice would report
					// that invoice as used by the bill itself.
					Set<Long> invoiceEntryIds = invoiceEntry.stream().map(v->(Long)v.getPkValue()).collect(Collectors.toSet());
					if(serialNoList.isEmpty()) {
						continue;
					}
					DynamicObject costCompanyDO = getInvoiceOrgDO(dataEntity);
					// With no invoice org there is no config to look up, so the bill gets an error
					// and checking moves on to the next bill.
					if(costCompanyDO==null) {
						addErrorMessage(invoicev,
								ResManager.loadKDString("请先填写费用承担公司", "BillSavePlugin_0", "fi-er-opplugin", new Object[]{}));
						continue;
					}
					InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig((Long)costCompanyDO.getPkValue());
					// A null config means the invoice cloud is not enabled for this company, so
					// cloud-sourced invoices are refused.
					if(config==null) {
						addErrorMessage(invoicev,
								ResManager.loadKDString("该单据有发票云导入的发票，但目前未启用发票云，不允许提交。", "BillSavePlugin_9", "fi-er-opplugin", new Object[]{}));
						continue;
					}
					if(KingdeeInvoiceCloudConfig.isEnableXhInvoiceCloud()) {
						logger.debug("该环境启用了星瀚发票云，不再校验发票重复报销的问题。");
					}
					
					
					
					
					//是否重复报销
					Boolean reimed = config.getReimedCi();
					// When repeated reimbursement is allowed, both the cross-bill check and the
					// in-bill duplicate check below are skipped, because both sit in the else
					// branch.
					if (reimed != null && reimed) {
						// 允许重复报销时不做已报销校验，只记录日志以供跟踪
						logger.info("当前费用承担公司允许重复报销票, 不进行已报销校验. costCompanyId>>>" + costCompanyDO.getPkValue());
					} else {
						QFilter f1 = new QFilter("invoiceentry.serialno", "in", serialNoList);
						// Matches bills that reference any of these serial numbers, excluding
						// bills whose status is A, D or H.
						QFilter f2 = new QFilter("billstatus", "not in", Arrays.asList("A", "D", "H"));
						QFilter[] qFilters = {f1, f2};
						List<DumplicateInvoieDO> allDumpInvoiceDOs = Lists.newArrayList();
						// Queries each of the three reimbursement bill types with the same filters
						// and merges the results, so a match in any type is reported.
						List<DumplicateInvoieDO> dumplicateInvoieDOsFromDailyReim = queryDumplicateInvoieDOs("er_dailyreimbursebill", ResManager.loadKDString("费用报销单", "BillSavePlugin_1", "fi-er-opplugin", new Object[]{}), qFilters);
						List<DumplicateInvoieDO> dumplicateInvoieDOsFromTripReim = queryDumplicateInvoieDOs("er_tripreimbursebill", ResManager.loadKDString("差旅报销单",  "BillSavePlugin_2", "fi-er-opplugin", new Object[]{}), qFilters);
						List<DumplicateInvoieDO> dumplicateInvoieDOsFromPubReim = queryDumplicateInvoieDOs("er_publicreimbursebill", ResManager.loadKDString("对公报销单",  "BillSavePlugin_3", "fi-er-opplugin", new Object[]{}), qFilters);
						allDumpInvoiceDOs.addAll(dumplicateInvoieDOsFromDailyReim);
						allDumpInvoiceDOs.addAll(dumplicateInvoieDOsFromTripReim);
						allDumpInvoiceDOs.addAll(dumplicateInvoieDOsFromPubReim);
						//过滤掉自身发票分录Id
						List<DumplicateInvoieDO> newAllDumpInvoiceDOs = allDumpInvoiceDOs.stream().filter(v->!invoiceEntryIds.contains(v.getEntryid()))
								.collect(Collectors.toList());
						// Each matching entry produces its own fatal message, so an invoice used
						// by two other bills is reported twice.
						if(!newAllDumpInvoiceDOs.isEmpty()) {
							//提示发票重复
							String fmt = ResManager.loadKDString("发票(%1$s)已被%2$s(%3$s)引用", "BillSavePlugin_14", "fi-er-opplugin", new Object[]{});
							for(DumplicateInvoieDO dumplicateInvoieDO : newAllDumpInvoiceDOs) {
								// Arguments fill the format in order: invoice number, then bill
								// type name, then bill number.
								String msg = String.format(fmt, dumplicateInvoieDO.invoiceNo, dumplicateInvoieDO.billName, dumplicateInvoieDO.billNo);
								addFatalErrorMessage(invoicev, msg);
							}
						}
						int serialNoSize = serialNoList.size();
						// For serials [S1, S1, S2] the size is 3 and the distinct count is 2, so
						// the bill is rejected as listing the same invoice twice.
						if (serialNoSize != (int) serialNoList.stream().distinct().count()) {
							addFatalErrorMessage(invoicev,
									ResManager.loadKDString("该单据发票分录存在重复发票，请删除重复发票。",
											"BillSavePlugin_10", "fi-er-opplugin", new Object[]{}));
							continue;
						}
					}
				}
			}
		});
	}

	
	//重复的发票信息集合
		static class DumplicateInvoieDO{
			private String billName;
			private String billNo;
			/**
			 * Invoice entry id of the matched row, compared with this bill's entry ids to drop
			 * self-references.
			 */
			private Long entryid;
			private String invoiceNo;
			public String getBillName() {
				return billName;
			}
			public void setBillName(String billName) {
				this.billName = billName;
			}
			public String getBillNo() {
				return billNo;
			}
			public void setBillNo(String billNo) {
				this.billNo = billNo;
			}
			public String getInvoiceNo() {
				return invoiceNo;
			}
			public void setInvoiceNo(String invoiceNo) {
				this.invoiceNo = invoiceNo;
			}
			public Long getEntryid() {
				return entryid;
			}
			public void setEntryid(Long entryid) {
				this.entryid = entryid;
			}
		}
	    
	    /**
	     * Each returned row is one matching invoice entry of entityName, because entry fields are
	     * selected. billName is only a display label copied into every result. The serialno and
	     * invoicecode columns are read by the query but not copied.
	     */
	    private static List<DumplicateInvoieDO> queryDumplicateInvoieDOs(String entityName, String billName, QFilter[] qFilters){
	        DataSet dataSet = QueryServiceHelper.queryDataSet(BillSavePlugin.class.getCanonicalName(), entityName,
	                "billno, invoiceentry.id entryid, invoiceentry.serialno serialno, invoiceentry.invoiceno invoiceno, invoiceentry.invoicecode invoicecode", qFilters, null);
	        List<DumplicateInvoieDO> dumpInvoiceDOs = Lists.newArrayList();
	        for (Row row : dataSet) {
	        	DumplicateInvoieDO dumplicateInvoieDO = new DumplicateInvoieDO();
	        	dumplicateInvoieDO.setBillNo(row.getString("billno"));
	        	dumplicateInvoieDO.setEntryid(row.getLong("entryid"));
	        	dumplicateInvoieDO.setBillName(billName);
	        	dumplicateInvoieDO.setInvoiceNo(row.getString("invoiceno"));
	        	dumpInvoiceDOs.add(dumplicateInvoieDO);
	        }
	        return dumpInvoiceDOs;
	    }
	

	@Override
	protected InvoiceStatusEnum getTargetStatus() {
		// Submitted is the status the base class is given for invoices on a saved bill.
		return InvoiceStatusEnum.submitted;
	}


	@Override
	protected String getOpDesc() {
		return ResManager.loadKDString("保存", "BillSavePlugin_5", "fi-er-opplugin", new Object[]{});
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		// Only bills loaded from the database can have stored invoices to compare, so new bills
		// are left out. If none remain, there is nothing to restore.
		Set<Object> pkSet = Stream.of(e.getDataEntities()).filter(v->v.getDataEntityState().getFromDatabase()).map(DataEntityBase::getPkValue).collect(Collectors.toSet());
		if(pkSet==null || pkSet.isEmpty()) {
			return;
		}
		DynamicObject[] dataEntities = e.getDataEntities();
		// Extra diagnostic logging happens only when exactly one bill is being saved.
		if(dataEntities != null && dataEntities.length==1) {
			InvoiceUtils.outLogInfo(dataEntities[0]);
			InvoiceUtils.outLogInfo(pkSet, this.billEntityType);
		}
		// Loads the stored copies with just the id, the invoice serial numbers and the invoice-org
		// field, which is the minimum needed for the diff and the config lookup.
		DynamicObject[] oldBills = BusinessDataServiceHelper.load(this.billEntityType.toString(), "id,invoiceentry.serialno," + getInvocieOrgName(),
				new QFilter[]{new QFilter("id", "in", pkSet)});
		for (DynamicObject bill : e.getDataEntities()) {
			if(bill.getDataEntityState().getFromDatabase() == false) {
				continue;
			}
			// Pairs the incoming bill with its stored copy by id. A bill with no stored match is
			// skipped.
			Optional<DynamicObject> op = Stream.of(oldBills).filter(v->bill.getLong("id")==(v.getLong("id"))).findFirst();
			if(!op.isPresent()) {
				continue;
			}
			DynamicObject oldBill =op.get();
			// 获取数据库里的oldBill与需要被保存的bill中发票的差异
			Set<String> oldSerialNos = oldBill.getDynamicObjectCollection("invoiceentry").stream()
					.map(v -> v.getString("serialno")).collect(Collectors.toSet());
			Set<String> newSerialNos = bill.getDynamicObjectCollection("invoiceentry").stream()
					.map(v -> v.getString("serialno")).collect(Collectors.toSet());

			// diff is the stored serials minus the incoming ones. With old {S1, S2} and new {S2,
			// S3}, diff is {S1}. Only S1 is reset here, and the added S3 is not handled in this
			// method.
			Set<String> diff = new HashSet<>(oldSerialNos);
			diff.removeAll(newSerialNos);
			// 从旧的invoiceEntry对比，如果新的里面都找不到，则恢复状态
			if (!diff.isEmpty()) {
				logger.info(String.format("数据库保存的旧发票信息是:%s, 即将保存的新数据发票信息:%s",
						ObjectUtils.defaultIfNull(oldSerialNos, Collections.emptySet()).toString(),
						ObjectUtils.defaultIfNull(newSerialNos, Collections.emptySet()).toString()));

				// The company comes from the stored bill, so the config is the one that applied
				// before this save.
				DynamicObject oldCostCompanyDO = getInvoiceOrgDO(oldBill);
				if(oldCostCompanyDO==null) {
					logger.warn("数据库查询的费用承担公司为空, 单据id为:" + ObjectUtils.defaultIfNull(oldBill.getPkValue(), "null"));
					continue;
				}
				Long oldCostCompanyId = (Long) oldCostCompanyDO.getPkValue();
				InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(oldCostCompanyId);
				//费用承担公司为空, 或者允许重复报销发票且未启用星瀚发票云
				if(oldCostCompanyDO.getPkValue()==null || (config!=null && Boolean.TRUE.equals(config.getReimedCi()) && !KingdeeInvoiceCloudConfig.isEnableXhInvoiceCloud())){
					if(diff!=null && !diff.isEmpty()){
						logger.warn(String.format("注意, 这些发票(%s)本需要被置为未使用, 但却没有重置, 费用承担公司为:%s"
										, diff.toString(), StringUtils.defaultIfBlank(oldCostCompanyId == null ? null : oldCostCompanyId.toString(), ResManager.loadKDString("空", "BillSavePlugin_6", "fi-er-opplugin", new Object[]{}))
								));
					}
					continue;
				}

				// With a null config no reset is attempted and nothing is logged.
				if (!diff.isEmpty() && config!=null) {
					String serialNos = diff.stream().collect(Collectors.joining(","));
					String billnoForCache = APIHelper.getBillNoCachedInCloud(bill);
					String billno = bill.getString("billno");
					logger.info(String.format(
							"单据修改%s，删除的发票状态更新回未使用。billno_forCache:%s,billno:%s,serialNo:%s",
							getOpDesc(), billnoForCache, billno, serialNos));
					try {
						UpdateInvoiceStatusParam param = buildUpdateInvoiceStatusParam(bill, oldCostCompanyId,
								InvoiceStatusEnum.unused, diff,
								false);
						UpdateInvoiceStatusRespParam updateInvoiceStatusResp = InvoiceService.getInstanceService()
								.updateInvoiceStatus(bill, param);
						// An unsuccessful response throws inside the operation transaction, so the
						// save fails instead of leaving invoices marked as used.
						if (!updateInvoiceStatusResp.isSuccess()) {
							throw new KDBizException(String.format("%1$s%2$s",
									ResManager.loadKDString("更新发票状态失败, 失败原因:", "BillSavePlugin_15", "fi-er-opplugin", new Object[]{}),
									updateInvoiceStatusResp.getDescription()));
						}
					} catch (InvoiceCloudException e1) {
						logger.info("调用发票云更新发票状态失败:" + e1.getMessage());
						// An InvoiceCloudException is rewrapped with a localized prefix and the
						// original kept as its cause.
						throw new RuntimeException(String.format("%1$s%2$s",
								ResManager.loadKDString("调用发票云更新发票状态失败, 失败原因:",
										"BillSavePlugin_7", "fi-er-opplugin", new Object[]{}), e1.getMessage()),
								e1);
					}

				}

			}

		}

	}

}
