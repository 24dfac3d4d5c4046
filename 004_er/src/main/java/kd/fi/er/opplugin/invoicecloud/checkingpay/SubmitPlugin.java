/*
 * Adds submit-time checks for the checking-pay bill on top of the inherited save logic. A
 * validator skips a bill when its invoice organisation does not have invoice cloud enabled, when
 * its applicant company is empty, or when its invoice entry is empty. Otherwise it records error
 * messages from three sources: the amount check (only when a company parameter returns false), the
 * buyer name and tax-number check, and, when invoice-cloud imaging is on, a missing image
 * template. When the operation key is submit, the start of the transaction also runs the
 * tax-amount check on each bill.
 */
package kd.fi.er.opplugin.invoicecloud.checkingpay;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.fi.er.business.image.ImageServiceHelper;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.InvoiceUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 提交事件校验
 * 
 */
public class SubmitPlugin extends SavePlugin {

	private static Log log = LogFactory.getLog(SubmitPlugin.class);

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		List<String> list = e.getFieldKeys();
		list.add("entryentity");
		list.add("actentryamount");
		list.add("invoiceentry");
		list.add("totalamount");
		list.add("appliercompany");
		// The organisation field read in the validator to decide whether invoice cloud applies to
		// the bill.
		list.add(getInvocieOrgName());
		list.add("company");
		list.add("invoiceentry");
		list.add("personalinvoice");
		list.add("passverifybuyername");
		list.add("passverifybuyertaxno");
		list.add("ie_validatest");
	}

	@Override
	public void onAddValidators(final AddValidatorsEventArgs e) {
		e.addValidator(new AbstractValidator() {

			@Override
			public void validate() {
				ExtendedDataEntity[] extendedDataEntities = getDataEntities();
				for (ExtendedDataEntity extendedDataEntity : extendedDataEntities) {
					DynamicObject dataEntity = extendedDataEntity.getDataEntity();
					DynamicObject invoicOrgDO = dataEntity.getDynamicObject(getInvocieOrgName());
					// Enablement is looked up per organisation, so bills in one batch can be
					// treated differently.
					boolean invoiceCloudEnable = KingdeeInvoiceCloudConfig.isEnabled((Long) invoicOrgDO.getPkValue());
					if (!invoiceCloudEnable) {
						log.info(invoicOrgDO.getPkValue() + "公司未启用发票云, 不需要校验应付金额是否小于等于发票金额");
						continue;
					}

					// Resolves through the override below to the appliercompany field, which
					// supplies the company id for the parameter and template lookups.
					DynamicObject company = getApplyCompany(dataEntity); // 申请人所属公司
					String mainEntityId = dataEntity.getDataEntityType().getName();
					Long companyId = 0L;
					// 申请人所属公司为空，不进行校验
					if (company == null) {
						log.info("申请人公司为空，不进行校验");
						continue;
					} else {
						companyId = (Long) company.getPkValue();
					}

					DynamicObjectCollection invoicEntry = dataEntity.getDynamicObjectCollection("invoiceentry"); // 获取发票分录
					if (invoicEntry == null || invoicEntry.isEmpty()) {
						log.info(invoicOrgDO.getPkValue() + "当前单据发票分录没有发票");
						continue;
					}

					// 系统参数未开启时，校验金额
					Boolean mustCheck = SystemParamterUtil.isAmountOverInvoice(companyId);
					// Amount errors are added only when this parameter is false. The buyer checks
					// below run either way.
					if (!mustCheck) {
						List<String> results = InvoiceUtils.checkAmount(dataEntity, InvoiceUtils.BillEntityType.CheckingPayBill);
						for (String result : results) {
							addErrorMessage(extendedDataEntity, result);
						}
					}

					// 校验购买方名称和税号
					List<String> results = InvoiceUtils.checkBuyerNameAndTaxNo(dataEntity, ErCommonUtils.getPk(invoicOrgDO), false);
					for (String result : results) {
						addErrorMessage(extendedDataEntity, result);
					}

					// 是否集成发票云影像
					boolean isImageTemp = SystemParamterUtil.isMapInvoiceCloudImage(companyId);
					if (isImageTemp) {
						// 检查当前提交的单据是否设置影像模板
						String configedPrintTemplateFormId = ImageServiceHelper.getConfigedPrintTplFormNumber(mainEntityId, companyId);
						if (StringUtils.isBlank(configedPrintTemplateFormId)) {
							addErrorMessage(extendedDataEntity, ResManager.loadKDString("未设置单据影像模板，请联系管理员设置！", "SubmitPlugin_1", "fi-er-opplugin", new Object[0]));
						}
					} else {
						log.info("没有集成发票云影像，不进行校验");
					}
				}
			}

		});

	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		DynamicObject[] dataEntities = e.getDataEntities();
		for (DynamicObject dynamicObject : dataEntities) {
			// The plugin may be bound to more than one operation, so the tax-amount check runs
			// only when the operation key equals submit, ignoring case.
			if (StringUtils.equalsIgnoreCase((String) operateMeta.get("key"), "submit")) {
				InvoiceUtils.checkTaxAmount(dynamicObject, InvoiceUtils.BillEntityType.CheckingPayBill);
			}
		}
	}

	@Override
	protected DynamicObject getApplyCompany(DynamicObject dataEntity) {
		return dataEntity.getDynamicObject("appliercompany");
	}

}
