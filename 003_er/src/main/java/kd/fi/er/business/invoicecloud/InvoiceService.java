/*
 * Routes invoice-cloud actions for expense bills to one of two backends, each held as a constant
 * of the enum below. Both constants open import, list and edit pages for PC and mobile, update
 * invoice status, validate invoices, push or delete vouchers, and remove the link between a bill
 * and its invoices. XhInvoiceService opens platform forms whose ids start with "rim_" and calls
 * XhInvoiceServiceHelper. OutsideInviceService builds request objects for APIHelper,
 * CommonInvoiceService and InvoiceServiceForMob and shows the returned iframe pages.
 * getInstanceService picks the constant, and several paths stop with a tip or a log line when
 * KingdeeInvoiceCloudConfig.getConfig returns no configuration for the company.
 */
package kd.fi.er.business.invoicecloud;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.IFrameMessage;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.MobileListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.APIHelper;
import kd.fi.er.business.invoicecloud.kingdee.InvoiceStatusEnum;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.kingdee.XhInvoiceServiceHelper;
import kd.fi.er.business.invoicecloud.model.AWSInvoiceData;
import kd.fi.er.business.invoicecloud.model.InvoiceData;
import kd.fi.er.business.invoicecloud.model.UpdateInvoiceStatusParam;
import kd.fi.er.business.invoicecloud.model.XHInvoiceData;
import kd.fi.er.business.invoicecloud.model.XHUpdateInvoiceStatusParam;
import kd.fi.er.business.invoicecloud.provider.param.req.DeleteInvoiceReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.DeleteVoucherRequestParam;
import kd.fi.er.business.invoicecloud.provider.param.req.EditInvoiceIframeReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.H5ImportInvoiceIframReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.H5ShowAllInvoiceIframParam;
import kd.fi.er.business.invoicecloud.provider.param.req.H5ShowInvoiceIframReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.ImportInvoiceIframeUrlReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.SaveVoucherRequestParam;
import kd.fi.er.business.invoicecloud.provider.param.req.ShowInvoiceUrlReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.UpdateInvoiceStatusReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.ValidateInvocieReqParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.DeleteInvoiceRespParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.DeleteVoucherResp;
import kd.fi.er.business.invoicecloud.provider.param.resp.IframeParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.SaveVoucherResp;
import kd.fi.er.business.invoicecloud.provider.param.resp.UpdateInvoiceStatusRespParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.ValidateInvocieRespParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.WeChatMiniProgramShowInvoiceIframeReqParam;
import kd.fi.er.business.invoicecloud.provider.service.CommonInvoiceService;
import kd.fi.er.business.invoicecloud.provider.service.InvoiceServiceForMob;
import kd.fi.er.business.invoicecloud.provider.service.factory.InvoiceServiceFactory;
import kd.fi.er.business.invoicecloud.request.bean.ValidateInvoiceRespParam;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErEntityTypeUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.common.exception.invoice.InvoiceCloudException;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.common.utils.Er;
import kd.fi.er.model.FormModel;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Each constant supplies its own body for every abstract method declared further down. Callers get
 * a constant from getInstanceService rather than naming one, so the switch between the two
 * backends is made in one place.
 */
public enum InvoiceService {

	/**
	 * Backend that keeps all invoice screens on platform forms. The PC and mobile variants of
	 * import and list share one private helper each and differ only in the form id and the show
	 * type they pass to it.
	 */
	XhInvoiceService {
		//星瀚使用
		@Override
		public void showImportInvoicePageInPC(AbstractFormPlugin formPlugin, IDataModel model,
				CloseCallBack callBack, ImportInvoiceIframeUrlReqParam importRequestParam) {
			// The PC entry passes "rim_fpzs_main" as a modal. Because this id is not
			// "rim_mobile_index", showImportInvoice runs the PC simulator check first.
			showImportInvoice(formPlugin,  model, callBack, importRequestParam,
					"rim_fpzs_main", ShowType.Modal);
		}
		
		// Builds the import form's custom parameters from the current view and bill, then opens
		// formId with the caller's callback. The simulator check comes first: when a test page
		// opens, nothing below runs and no configuration lookup happens.
		private void showImportInvoice(AbstractFormPlugin formPlugin, IDataModel model,
				CloseCallBack callBack, ImportInvoiceIframeUrlReqParam importRequestParam,String formId,ShowType showType) {
			// The branch is chosen by an exact match on the form id. Any id other than
			// "rim_mobile_index" is treated as PC.
			if (formId.equals("rim_mobile_index")) {
				if (showImportInvoicePageInMobTest(formPlugin, model, callBack, importRequestParam)) {
					return;
				}
			}else{
				if (showImportInvoicePageInPCTest(formPlugin, model, callBack, importRequestParam)) {
					return;
				}
			}
			logger.info("【发票云】星瀚发票云导入发票，importRequestParam: {}", JSON.toJSONString(importRequestParam));
			Map<String, Object> customParam = Maps.newHashMapWithExpectedSize(16);
			// The view's entity id is written under three keys: billType, entityId and viewPage
			// all carry the same value.
			String entityId = formPlugin.getView().getEntityId();
			customParam.put("billType", entityId);
			customParam.put("billNo", model.getValue("billno"));
			// The bill's primary key must already be set, because toString is called on it without
			// a null check.
			customParam.put("billId", model.getDataEntity().getPkValue().toString());
			customParam.put("entityId",  entityId);
			customParam.put("viewPage", entityId);
			customParam.put("orgId", importRequestParam.getInvoiceCompanyId()); // 目前费用承担公司(单据上选择的费用承担公司)
			customParam.put("resource", "4");
			FormShowParameter param = new FormShowParameter();
			Long invoiceCompanyId = importRequestParam.getInvoiceCompanyId(); // 目前费用承担公司(单据上选择的费用承担公司)
			// The configuration is keyed by the cost-bearing company id taken from the request.
			// When it is null, the user gets a tip and the form is not opened, and the map built
			// above is discarded.
			InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(invoiceCompanyId);
			if (config == null) {
				formPlugin.getView().showTipNotification(
						ResManager.loadKDString("当前费用承担公司未启用发票云, 请先启用!", "InvoiceService_0", "fi-er-business", new Object[0]));
				return;
			}
			String taxRegnum = config.getTaxRegnum();
			String companyName = config.getFirmname();

			//税号与公司名称以"="分隔，按位置配对成公司信息
			List<String> taxNoList = Arrays.stream(taxRegnum.split("=")).collect(Collectors.toList());
			List<String> companyNameList = Arrays.stream(companyName.split("=")).collect(Collectors.toList());
			// Only as many pairs are made as the shorter list holds. For example, taxRegnum
			// "T1=T2=T3" with firmname "N1=N2" yields two entries, {T1,N1} and {T2,N2}, and T3 is
			// dropped. A value containing no "=" splits into a single element.
			int companyInfoCount = taxNoList.size() < companyNameList.size() ?taxNoList.size() : companyNameList.size();
			List<Map<String, String>> companyInfos = Lists.newArrayListWithExpectedSize(companyInfoCount);
			for (int i = 0; i < companyInfoCount; i++) {
				Map<String, String> companyInfo = Maps.newHashMapWithExpectedSize(2);
				companyInfo.put("taxNo", taxNoList.get(i));
				companyInfo.put("name", companyNameList.get(i));
				companyInfos.add(companyInfo);
			}
			customParam.put("companyInfo", companyInfos);
			logger.info("【发票云】星瀚发票云导入发票，customParam: {}", JSON.toJSONString(customParam));
			param.setCustomParams(customParam);
			// The show type comes from the caller (Modal for PC, Floating for mobile). The
			// callback is attached as given.
			param.getOpenStyle().setShowType(showType);
			param.setFormId(formId);
			param.setCloseCallBack(callBack);
			formPlugin.getView().showForm(param);
		}

		@Override
		public void showInvoiceListInPC(AbstractFormPlugin formPlugin, IDataModel model,
				Collection<String> serialNos, Long invoiceOrgId,Map<String, Object> otherParam) {
			// The PC list opens "rim_view_invoice" in a new window. The mobile variant reuses the
			// same helper with a different form id and show type.
			showInvoiceList(formPlugin,model,serialNos,invoiceOrgId,otherParam,"rim_view_invoice",ShowType.NewWindow);
		}
		
		// Builds the custom parameters for a list form from the model's entity and the requested
		// serial numbers. It needs a non-null serialNos collection, because isEmpty is called on
		// it directly.
		private void showInvoiceList(AbstractFormPlugin formPlugin, IDataModel model,
				Collection<String> serialNos, Long invoiceOrgId,Map<String, Object> otherParam,String formId,ShowType showType) {
			//单据视图模型
			IFormView view = formPlugin.getView();
			FormShowParameter param = new FormShowParameter();
			Map<String, Object> customParams = new HashMap<>(16);
			Object pkId = model.getDataEntity().getPkValue();
			// A bill that has no primary key yet opens the list without a billId entry, rather
			// than failing.
			if (pkId != null) {
				customParams.put("billId", pkId.toString());
			}
			customParams.put("entityId", model.getDataEntityType().getName());
			// An empty collection leaves the serialNos key out entirely. Otherwise the values are
			// copied into an ArrayList, so the parameter is always a List whatever collection type
			// the caller passed.
			if (!serialNos.isEmpty()) {
				List<String> serialNoList = new ArrayList<>(serialNos.size());
				serialNoList.addAll(serialNos);
				customParams.put("serialNos", serialNoList);
			}
			param.setCustomParams(customParams);
			param.getOpenStyle().setShowType(showType);
			param.setFormId(formId);
			logger.info("【发票云】查看发票，参数customParams为：{}", customParams);
			view.showForm(param);
		}

		// Maps the generic status update onto XHUpdateInvoiceStatusParam and sends it through
		// XhInvoiceServiceHelper.
		@Override
		public UpdateInvoiceStatusRespParam updateInvoiceStatus(DynamicObject dataEntity,
				UpdateInvoiceStatusParam param) throws InvoiceCloudException {
			String status = param.getStatus();
			// A status equal to the string form of InvoiceStatusEnum.save's value never reaches
			// the cloud. It returns a local response with errcode "0000" at once.
			if(StringUtils.equals(status, String.valueOf(InvoiceStatusEnum.save.getValue()))) {
				UpdateInvoiceStatusRespParam result = new UpdateInvoiceStatusRespParam();
				result.setErrcode("0000");
				return result;
			}
			XHUpdateInvoiceStatusParam xhUpdateInvoiceStatusParam = new XHUpdateInvoiceStatusParam();
			xhUpdateInvoiceStatusParam.setAppId(param.getAppId());
			xhUpdateInvoiceStatusParam.setBillId(param.getBillId());
			xhUpdateInvoiceStatusParam.setBillNo(param.getBillNo());
			xhUpdateInvoiceStatusParam.setBillType(param.getBillType());
			xhUpdateInvoiceStatusParam.setBillUser(param.getBillUser());
			xhUpdateInvoiceStatusParam.setCompanyInfo(param.getCompanyInfo());
			xhUpdateInvoiceStatusParam.setCoverData(param.getCoverData());
			xhUpdateInvoiceStatusParam.setEntityId(param.getEntityId());
			// getInvoiceData must not be null, because both the size call and the loop below read
			// it directly.
			List<XHInvoiceData> xhInvoiceDatas = Lists.newArrayListWithExpectedSize(param.getInvoiceData().size());
			for(InvoiceData invoiceData : param.getInvoiceData()) {
				XHInvoiceData xhInvoiceData = new XHInvoiceData();
				// Every null field is replaced with a default, so the helper never receives nulls:
				// serial number and remark become "", amounts become zero.
				xhInvoiceData.setSerialNo(invoiceData.getSerialNo()==null?"":invoiceData.getSerialNo());
				// The Boolean offset flag becomes a string: true gives "1", while false or null
				// gives "0".
				xhInvoiceData.setDeductionFlag((invoiceData.getIsOffset()==null?false:invoiceData.getIsOffset()) ? "1" : "0");
				xhInvoiceData.setOutputAmount(ObjectUtils.defaultIfNull(invoiceData.getOutAount(),BigDecimal.ZERO));
				// In this backend the offset amount is sent as the deduction tax amount. The
				// outside backend sends the same source field as entryAmount.
				xhInvoiceData.setDeductionTaxAmount(ObjectUtils.defaultIfNull(invoiceData.getOffsetAmount(),BigDecimal.ZERO));
				xhInvoiceData.setRemark(invoiceData.getInOutReson()==null ? "" : invoiceData.getInOutReson());
				xhInvoiceDatas.add(xhInvoiceData);
			}
			xhUpdateInvoiceStatusParam.setInvoiceData(xhInvoiceDatas);
			xhUpdateInvoiceStatusParam.setOrgId(param.getOrgId());
			xhUpdateInvoiceStatusParam.setResource(param.getResource());
			xhUpdateInvoiceStatusParam.setStatus(param.getStatus());
			xhUpdateInvoiceStatusParam.setVerifyFlag(param.getVerifyFlag());
			xhUpdateInvoiceStatusParam.setViewPage(param.getViewPage());
			return XhInvoiceServiceHelper.updateInvoiceStatus(xhUpdateInvoiceStatusParam);
		}

		/**
		 * 由星瀚发票云删除单据关联的发票
		 */
		@Override
		public DeleteInvoiceRespParam deleteRelationBetweenInvoiceAndBill(DynamicObject dataEntity,
				Long invoiceOrgId, Map<String,Object> option) throws InvoiceCloudException {
			// Identifies the bill by its entity type name and primary key. The key is cast to
			// Long, so a bill whose key is of any other type throws ClassCastException here.
			return XhInvoiceServiceHelper.deleteInvoice(dataEntity.getDataEntityType().getName(), (Long)dataEntity.getPkValue(),null);
		}
		@Override
		@Deprecated
		public DeleteInvoiceRespParam deleteRelationBetweenInvoiceAndBill(DeleteInvoiceReqParam request,
				DynamicObject dataEntity, Long invoiceOrgId,Map<String, Object> option) throws InvoiceCloudException {
			// Each constant overrides both deletion overloads, and the two delegate in opposite
			// directions. Here the four-argument form forwards to the three-argument one; in
			// OutsideInviceService the three-argument form builds an empty request and forwards to
			// the four-argument one. Neither constant therefore calls itself in a loop.
			return deleteRelationBetweenInvoiceAndBill(dataEntity,invoiceOrgId,option);		
		}

		@Override
		public ValidateInvocieRespParam validateInvoice(ValidateInvocieReqParam request,
				Map<String, Object> option) throws InvoiceCloudException {
			// Validation, voucher save and voucher delete are passed straight to
			// XhInvoiceServiceHelper with the caller's request and option map unchanged.
			return XhInvoiceServiceHelper.validateInvoice(request,option);
		}

		@Override
		public SaveVoucherResp saveVoucherToInvoiceCloud(SaveVoucherRequestParam request,
				Map<String, Object> option) {
			return XhInvoiceServiceHelper.saveVoucherToInvoiceCloud(request,option);
		}

		@Override
		public DeleteVoucherResp deleteVoucherInInvoiceCloud(DeleteVoucherRequestParam request,
				Map<String, Object> option) {
			return XhInvoiceServiceHelper.deleteVoucherInInvoiceCloud(request, option);
		}
		@Override
		public void showEditInvoicePageInPC(AbstractFormPlugin formPlugin, IDataModel model, String serialNo,CloseCallBack callBack, Map<String, Object> option) {
			FormShowParameter param = new FormShowParameter();
			Map<String, Object> customParams = new HashMap<>(8);
			//在画面缓存住原发票流水号
			formPlugin.getView().getPageCache().put("oldSerialNo", serialNo);
			customParams.put("serialNo", serialNo);
			customParams.put("resource", "4");
			param.setCustomParams(customParams);
			param.getOpenStyle().setShowType(ShowType.Modal);
			// The edit form opens as a modal with only the serial number and the resource marker
			// as parameters.
			param.setFormId("rim_inv_collect_edit");
			logger.info("【发票云】打开编辑发票的界面，参数为：{}", JSON.toJSONString(customParams));
			param.setCloseCallBack(callBack);
			formPlugin.getView().showForm(param);
		}

		@Override
		public void showImportInvoicePageInMob(AbstractFormPlugin formPlugin, IDataModel model,
				CloseCallBack callBack, ImportInvoiceIframeUrlReqParam importRequestParam) {
			// Passing "rim_mobile_index" is what makes showImportInvoice use the mobile simulator
			// check instead of the PC one.
			showImportInvoice(formPlugin,  model, callBack, importRequestParam,
					"rim_mobile_index", ShowType.Floating);
		}

		@Override
		public void showInvoiceListInMob(AbstractFormPlugin formPlugin,  IDataModel model,
				Collection<String> serialNos, Long invoiceOrgId, Map<String, Object> otherParam) {
			// The mobile list form opens as Floating through the same helper the PC list uses.
			showInvoiceList(formPlugin, model, serialNos, invoiceOrgId, otherParam, "rim_invoice_list_mobile",
					ShowType.Floating);
		}

	},

	//AWS使用
	OutsideInviceService {

		// The PC import does not look up a configuration here. The whole import request is
		// serialized to JSON and handed to the shared "er_invoicecloudpage_pc" page under the
		// selectInvoice action.
		@Override
		public void showImportInvoicePageInPC(AbstractFormPlugin formPlugin, IDataModel model,
				CloseCallBack callBack, ImportInvoiceIframeUrlReqParam importRequestParam) {
			if (showImportInvoicePageInPCTest(formPlugin, model, callBack, importRequestParam)) return;
			Map<String, Object> customParam = new HashMap<>();
			customParam.put("actionType", "selectInvoice");
			customParam.put("importInvoiceIframeUrlReqParam", JSON.toJSONString(importRequestParam));
			FormModel formModel = new FormModel("er_invoicecloudpage_pc", "", "14", true, customParam);
			// Width and height come from ErStdConfig, unlike the edit page further down, which
			// uses fixed dimensions.
			ErStdConfig.PageSize importInvoicePageSize = ErStdConfig.getImportInvoicePageSize();
			formModel.setWidth(importInvoicePageSize.getWidth());
			formModel.setHeight(importInvoicePageSize.getHeight());
			formModel.setShowTitle(false);
			// When the caller passes no callback, a new one is created with the page's form id as
			// its action id, so the close event still reaches formPlugin.
			callBack = ObjectUtils.defaultIfNull(callBack, new CloseCallBack(formPlugin, formModel.getFormId()));
			logger.info("【发票云】其他外部发票云服务 自定义传递参数:" + customParam);
			ShowPageUtils.showPage(formModel, formPlugin, callBack);
		}

		@Override
		public void showInvoiceListInPC(AbstractFormPlugin formPlugin, IDataModel model,
				Collection<String> serialNos, Long invoiceOrgId,Map<String, Object> otherParam) {
			// A company with no invoice cloud config gets a tip and no page opens.
			InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(invoiceOrgId);
			if (config == null) {
				formPlugin.getView().showTipNotification(
						ResManager.loadKDString("当前费用承担公司未启用发票云, 请先启用!", "InvoiceService_0", "fi-er-business", new Object[0]));
				return;
			}
			DynamicObject metaData = model.getDataEntity();
			//billNo存缓存
			String billNoCachedInCloud = APIHelper.getBillNoCachedInCloud(metaData);
			try {
				// The serial numbers are pushed into the cloud cache before the page opens. If
				// that push fails, the exception message is shown to the user and no page is
				// opened.
				APIHelper.putSerialNosToInvoiceCloudCache(config, billNoCachedInCloud, serialNos);
			} catch (InvoiceCloudException e) {
				//如果添加缓存失败，配置错误提示
				logger.error("【发票云】" + e );
				formPlugin.getView().showErrorNotification(e.getMessage());
				return;
			}
			logger.info("【发票云】调用前端查看发票列表界面>>> serialNosKey:" + billNoCachedInCloud +", serialNos:" + serialNos);
			Map<String, Object> customParam = new HashMap<>();
			customParam.put("actionType", "viewInvoiceList");
			customParam.put("invoiceOrgId", invoiceOrgId);
			customParam .put("onPC", true);
			customParam.put("billNumber", billNoCachedInCloud);
			// The serial numbers travel twice: once as a JSON array string under serialNo, and
			// once inside the serialized ShowInvoiceUrlReqParam.
			customParam.put("serialNo", JSON.toJSONString(Lists.newArrayList(serialNos)));
			ShowInvoiceUrlReqParam showInvoiceParam = new ShowInvoiceUrlReqParam();
			// billId holds the cache key, while billNumber holds the bill's visible billno.
			showInvoiceParam.setBillId(billNoCachedInCloud);
			showInvoiceParam.setBillNumber((String)model.getValue("billno"));
			showInvoiceParam.setOrgId(invoiceOrgId);
			showInvoiceParam.setSerialNos(serialNos.stream().collect(Collectors.toList()));
			showInvoiceParam.setTaxRegNum(config.getTaxRegnum());
			customParam.put("showInvoiceUrlReqParam", JSON.toJSONString(showInvoiceParam));
			FormShowParameter formShowParameter = new FormShowParameter();
			formShowParameter.setFormId("er_invoicecloudpage_pc");
			formShowParameter.getOpenStyle().setShowType(ShowType.NewWindow);
			formShowParameter.setCaption("");
			formShowParameter.setShowTitle(false);
			// The entries are copied into the FormShowParameter's own custom parameter map instead
			// of replacing that map.
			formShowParameter.getCustomParams().putAll(customParam);
			formPlugin.getView().showForm(formShowParameter);
		}

		@Override
		public UpdateInvoiceStatusRespParam updateInvoiceStatus(DynamicObject dataEntity,
				UpdateInvoiceStatusParam param) throws InvoiceCloudException {
			// Builds an UpdateInvoiceStatusReqParam for APIHelper. It expects orgId to be a
			// numeric string with an existing configuration, because the configuration's methods
			// are called without a null check.
			String billnoForCache = APIHelper.getBillNoCachedInCloud(dataEntity);
			InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(Long.valueOf(param.getOrgId()));
			List<String> serialNos = param.getInvoiceData().stream().map(inv -> inv.getSerialNo()).collect(Collectors.toList());
			UpdateInvoiceStatusReqParam request = new UpdateInvoiceStatusReqParam();
			request.setBillId(billnoForCache);
			request.setBillNumber(param.getBillNo());
			// The status string is parsed as an int before InvoiceStatusEnum.of maps it. A
			// non-numeric status throws NumberFormatException.
			request.setInvoiceStatus(InvoiceStatusEnum.of(Integer.parseInt(param.getStatus())));
			request.setSerialNos(serialNos);
			request.setTaxRegNum(config.getTaxRegnum());
			request.setTicketParam(config.genTicketParam()); //传递金蝶发票云的ticket, 代表当前的公司事件的授权
			request.setReimbursingId(param.getBillId());
			request.setOrgId(Long.valueOf(param.getOrgId()));
			// The bill must carry a creator. Its id, localized name, email and phone are all
			// copied into the request.
			DynamicObject creator = dataEntity.getDynamicObject("creator");
			request.setCreatorId(creator.getPkValue().toString());
			request.setCreatorName(creator.getLocaleString("name").toString());
		    request.setCreatorEmail(creator.getString("email"));
			request.setCreatorPhone(creator.getString("phone"));
			request.setAppId(param.getAppId());
			List<AWSInvoiceData> invoiceDatas = Lists.newArrayListWithExpectedSize(param.getInvoiceData().size());
			// The field mapping differs from the XH backend: isOffset goes to canBeDeduction,
			// offsetAmount to entryAmount, inOutReson to outputReason and outAount to
			// outputAmount. Nulls default to false, zero or "".
			for(InvoiceData invoiceBo : param.getInvoiceData()) {
				AWSInvoiceData invoiceData=new AWSInvoiceData();
				invoiceData.setSerialNo(ObjectUtils.defaultIfNull(invoiceBo.getSerialNo(), ""));
				invoiceData.setCanBeDeduction(ObjectUtils.defaultIfNull(invoiceBo.getIsOffset(), Boolean.FALSE));
				invoiceData.setEntryAmount(ObjectUtils.defaultIfNull(invoiceBo.getOffsetAmount(), BigDecimal.ZERO));
				invoiceData.setOutputReason(ObjectUtils.defaultIfNull(invoiceBo.getInOutReson(), ""));
				invoiceData.setOutputAmount(ObjectUtils.defaultIfNull(invoiceBo.getOutAount(), BigDecimal.ZERO));
				invoiceDatas.add(invoiceData);
			}
			request.setInvoiceData(invoiceDatas);
					
			UpdateInvoiceStatusParam.CoverData coverData = param.getCoverData();
			// Cover data is optional. Without it the three cover fields on the request stay unset.
			if (coverData!=null) {
				request.setCoverBase64(coverData.getBase64());
				request.setCoverNumber(coverData.getCoveNo());
				request.setCoverFileType(coverData.getCoveType());
			}
			request.setBillOperationInfo(param.getBillOperation());
			return APIHelper.updateInvoiceStatus(request);
		}

		@Override
		@Deprecated
		public DeleteInvoiceRespParam deleteRelationBetweenInvoiceAndBill(DynamicObject dataEntity,
				Long invoiceOrgId, Map<String,Object> option) throws InvoiceCloudException {
			// The deprecated form supplies a fresh, empty DeleteInvoiceReqParam and forwards to
			// the overload below.
			return deleteRelationBetweenInvoiceAndBill(new DeleteInvoiceReqParam(), dataEntity, invoiceOrgId, option);
		}
		@Override
		public DeleteInvoiceRespParam deleteRelationBetweenInvoiceAndBill(DeleteInvoiceReqParam request,
				DynamicObject dataEntity, Long invoiceOrgId,
				Map<String, Object> option) throws InvoiceCloudException {
			// The deletion is keyed by the company primary key (from ErCommonUtils.getPk) and the
			// cached bill key. The plain billno is read only for the log line.
			String billno_forCache = APIHelper.getBillNoCachedInCloud(dataEntity);
			String billno = dataEntity.getString("billno");
			logger.info(String.format("【发票云】删除单据关联发票，billno_forCache:%s, billno:%s", billno_forCache , billno));
			DeleteInvoiceRespParam delRespParam = APIHelper.del(request, ErCommonUtils.getPk(invoiceOrgId), billno_forCache);
			return delRespParam;
		}

		@Override
		public ValidateInvocieRespParam validateInvoice(ValidateInvocieReqParam request,
				Map<String, Object> option) throws InvoiceCloudException {
			// In development mode no service is called; a fixed JSON sample is parsed instead. Its
			// errcode "1000" is compared with "0000", so pass comes out false. The message is the
			// sample's description, and the VO carries only the sample's serialNo.
			if(ErStdConfig.isDev()) {
				String validateResultDemo = "{\"errcode\":\"1000\" ,\"description\": \"操作成功\",\"data\":{\"serialNo\":\"发票流水号\",\"invoiceCode\":\"发票代码\",\"invoiceNo\":\"发票号码\",\"invoiceDate\":\"发票日期\",\"invoiceAmount\":\"不含税金额\",\"checkCode\":\"校验码\",\"totalTaxAmount\":\"税额\",\"totalAmount\":\"价税合计\",\"buyerName\":\"购方名称\",\"buyerTaxNo\":\"购方税号\",\"salerName\":\"销方名称\",\"salerTaxNo\":\"销方名称\"}}";
				ValidateInvoiceRespParam validateResult = JSON.parseObject(validateResultDemo,ValidateInvoiceRespParam.class);
				ValidateInvocieRespParam result = new ValidateInvocieRespParam();
				result.setPass(validateResult.getErrcode().equals("0000"));
				result.setMsg(validateResult.getDescription());
				InvoiceVO invoiceVO = new InvoiceVO();
				invoiceVO.setSerialNo(validateResult.getData().getSerialNo());
				result.setInvoiceVO(invoiceVO);
				return result;
			}

			// Outside development mode, validation by serial number goes to the singleton
			// CommonInvoiceService, which also handles the voucher calls below.
			CommonInvoiceService commonInvoiceService = InvoiceServiceFactory.getSingletonService(CommonInvoiceService.class);
			return commonInvoiceService.validateInvocieBySerialNo(request);
		}

		@Override
		public SaveVoucherResp saveVoucherToInvoiceCloud(SaveVoucherRequestParam request,
				Map<String, Object> option) {
			CommonInvoiceService commonInvoiceService = InvoiceServiceFactory.getSingletonService(CommonInvoiceService.class);
			return commonInvoiceService.saveVoucher(request);
		}

		@Override
		public DeleteVoucherResp deleteVoucherInInvoiceCloud(DeleteVoucherRequestParam request,
				Map<String, Object> option) {
			CommonInvoiceService commonInvoiceService = InvoiceServiceFactory.getSingletonService(CommonInvoiceService.class);
			return commonInvoiceService.deleteVoucher(request);
		}
		
		@Override
		public void showEditInvoicePageInPC(AbstractFormPlugin formPlugin, IDataModel model, String serialNo,CloseCallBack callBack, Map<String, Object> option) {
			logger.info("【发票云】即将调用发票云api修改发票信息: " + serialNo);
			Map<String, Object> customParam = new HashMap<>();
			customParam.put("actionType", "editInvoice");
			customParam.put("onPC", true);
			// The company comes from the bill rather than from the option map. A missing
			// configuration only writes a log line and returns, so the user sees no message.
			Long invoiceOrgId = this.getInvoiceOrgId(formPlugin, model);
			InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(invoiceOrgId);
			if(config == null ) {
				logger.info("【发票云】该公司无发票云配置, 无法编辑发票..");
				return;
			}
			String taxRegNum = config.getTaxRegnum();
			logger.info("【发票云】【调用前端】选择编辑发票, 企业税号为:" + taxRegNum);
			EditInvoiceIframeReqParam editRequestParam = new EditInvoiceIframeReqParam();
			editRequestParam.setSerialNo(serialNo);
			editRequestParam.setTaxRegNum(taxRegNum);
			editRequestParam.setTicketParam(config.genTicketParam()); //传递金蝶发票云的ticket, 代表当前的公司事件的授权
			editRequestParam.setOrgId(invoiceOrgId);
			customParam.put("invoiceOrgId", invoiceOrgId);
			customParam.put("serialNo", serialNo);
			customParam.put("editInvoiceIframeReqParam", JSON.toJSONString(editRequestParam));
			FormModel formModel = new FormModel("er_invoicecloudpage_pc", "", "14", true,
					customParam);
			// The edit page uses a fixed 800 by 530 size, not the configured import page size.
			formModel.setWidth(800);
			formModel.setHeight(530);
			formModel.setShowTitle(false);
			ShowPageUtils.showPage(formModel, formPlugin, callBack);
		}
		
		// Resolves the invoicing company id from the bill. When the model has an invoiceorgname
		// property, that property's value is used as the name of another field, and the value of
		// that field is taken as the company object. Otherwise costcompany is read.
		private Long getInvoiceOrgId(AbstractFormPlugin formPlugin, IDataModel model) {
			DynamicObject costCompanyDO = null;
			IDataEntityProperty invoiceOrgProp = model.getProperty("invoiceorgname");
			if(invoiceOrgProp!=null) {
				costCompanyDO = (DynamicObject)model.getValue((String)model.getValue("invoiceorgname"));
			}else {
				costCompanyDO = (DynamicObject)model.getValue("costcompany");
			}
			// With no company found, an error notification is shown and null is returned. The
			// caller then looks up a configuration for a null id.
			if(costCompanyDO==null) {
				logger.info("【发票云】当前单据上的costcompany为空");
				formPlugin.getView().showErrorNotification(ResManager.loadKDString("费用承担公司为空, 请先填写费用承担公司", "InvoiceService_1", "fi-er-business", new Object[0]));
				return null;
			}
			return ErCommonUtils.getPk(costCompanyDO);
		}

		@Override
		public void showImportInvoicePageInMob(AbstractFormPlugin formPlugin, IDataModel model, CloseCallBack callBack,
				ImportInvoiceIframeUrlReqParam importRequestParam) {
			// On mobile the configuration check runs before the simulator check, the reverse of
			// the PC order. Without a configuration, neither the simulator nor the cloud page
			// opens.
			InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(importRequestParam.getInvoiceCompanyId());
			if (config == null) {
				logger.info(importRequestParam.getInvoiceCompanyId()+"组织未启用发票云。");
				return;
			}
			if (showImportInvoicePageInMobTest(formPlugin, model, callBack, importRequestParam)) {
				return;
			}
			H5ImportInvoiceIframReqParam request = new H5ImportInvoiceIframReqParam();
			// The cloud bill id is the entity name and bill id joined by an underscore. For
			// example, entity "bill" with id 42 gives "bill_42".
			String bxdKey = importRequestParam.getEntityName() + "_" + importRequestParam.getBillId();
			request.setBillId(bxdKey);
			request.setTaxRegNum(config.getTaxRegnum());
			request.setCompanyId(config.getInvoiceOrgId());
			logger.info("【发票云】外部 移动端打开发票云界面,importRequestParam:  "+ JSON.toJSONString(importRequestParam));
			logger.info("【发票云】外部 移动端打开发票云界面,构造参数request:  "+ request);
			IframeParam iframParam;
			try {
				InvoiceServiceForMob invoiceServiceForMob = InvoiceServiceFactory.getSingletonService(InvoiceServiceForMob.class);
				// Any exception while building the iframe parameters is logged and shown as an
				// error notification, and the method returns without posting a message.
				iframParam = invoiceServiceForMob.getImportInvoiceIframParam(request,formPlugin.getView());
			} catch(Exception e) {
				logger.error("【发票云】" + e );
				formPlugin.getView().showErrorNotification(e.getMessage());
				return;
			}
			// The page is shown by posting an openInvoiceCloudPage message to the "htmlap"
			// control. The current form must therefore contain a control with that key.
			IFormView view = formPlugin.getControl("htmlap").getView();
			IClientViewProxy proxy = view.getService(IClientViewProxy.class);
			IFrameMessage msg = new IFrameMessage("openInvoiceCloudPage", iframParam.getUrl(), Er.objToJson(iframParam.getContent()));
			proxy.invokeControlMethod("htmlap", "postMessage", new Object[] { msg });
		}

		@Override
		public void showInvoiceListInMob(AbstractFormPlugin formPlugin,IDataModel model, Collection<String> serialNos,Long invoiceOrgId, Map<String, Object> otherParam) {
			// A null collection is treated as empty. Blank serial numbers are removed before any
			// request is built.
			if (serialNos == null) {
				serialNos = Sets.newHashSet();
			}
			InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(invoiceOrgId);
			if (config == null) {
				logger.info("【发票云】"+invoiceOrgId+"未配置发票云");
				return;
			}
			Set<String> serialNosWithoutEmpty = serialNos.stream().filter(s -> StringUtils.isNotBlank(s)).collect(Collectors.toSet());
			// ErStdConfig decides between an H5 page and a WeChat mini program page. Only the H5
			// path can include attachments.
			if (ErStdConfig.isShowInvoiceInH5()) {
				String entityName = formPlugin.getView().getModel().getDataEntityType().getName();
				boolean showAllInvoice = false;
				// Only the counts are compared. For example, entry serials {a,b,c} against a
				// request for {a,b} gives 3 against 2, so the list is not treated as showing all
				// invoices. A model without invoiceentry always falls into the invoice-only path.
				if (model.getDataEntityType().getProperty("invoiceentry") != null) {
					DynamicObjectCollection invoiceentry = model.getDataEntity(true).getDynamicObjectCollection("invoiceentry");
					Set<String> allSerial = invoiceentry.stream().map(v -> v.getString("serialno")).filter(v -> StringUtils.isNotBlank(v)).collect(Collectors.toSet());
					showAllInvoice = allSerial.size() == serialNosWithoutEmpty.size();
				}
				boolean isSaveDatabase;
				try {
					// Checks whether the bill has already been saved to the database. Any failure
					// of this query, including an entity that cannot be loaded, counts as not
					// saved.
					isSaveDatabase = QueryServiceHelper.exists(entityName, model.getDataEntity().getPkValue());
				}catch (Exception e) {//catch有问题，或加载不上单据实体，直接就返回false
					isSaveDatabase = false;
				}
				// Attachments are shown only when all of the bill's invoices are requested, the
				// bill is neither a trip record nor an expense record, and the bill is saved. Any
				// other case gets the invoice-only list.
				if (!showAllInvoice ||
						ErEntityTypeUtils.isTripRecordBill(entityName) ||
						ErEntityTypeUtils.isExpenseRecordBill(entityName) ||
						!isSaveDatabase) {
					showAllInvoiceListInMobH5(formPlugin, config, serialNosWithoutEmpty);
				} else {
					showAllInvoiceAndAttachmentListInMobH5(formPlugin, config, serialNosWithoutEmpty,model);
				}
			} else {
				showAllInvoiceListInMiniProgram(formPlugin, config, serialNosWithoutEmpty);
			}
		}

		// Builds the request for the combined invoice-and-attachment page and opens the mobile
		// form "er_invoicecloudpage_m" with the returned URL. Unlike the mini program path, it
		// does not post to htmlap.
		private void showAllInvoiceAndAttachmentListInMobH5(AbstractFormPlugin formPlugin, InvoiceCloudCfgBO config,
				Set<String> serialNos,IDataModel model) {
			H5ShowAllInvoiceIframParam request = new H5ShowAllInvoiceIframParam();
			DynamicObject dataEntity =model.getDataEntity(true);
			request.setBillId(APIHelper.getBillNoCachedInCloud(dataEntity));
			// Entities without a billno property send the placeholder "empty" as the bill number.
			String billNo = "empty";
			if (dataEntity.getDataEntityType().getProperties().get("billno") != null) {
				billNo = dataEntity.getString("billno");
			}
			request.setBillNumber(billNo);
			request.setTaxRegNum(config.getTaxRegnum());
			request.setSerialNos(Lists.newArrayList(serialNos));
			request.setOrgId(config.getInvoiceOrgId());
			IframeParam iframParam;
			try {
				InvoiceServiceForMob invoiceServiceForMob = InvoiceServiceFactory.getSingletonService(InvoiceServiceForMob.class);
				iframParam = invoiceServiceForMob.getH5ShowAllInvoiceIframParam(request,formPlugin.getView());
			} catch(Exception e) {
				logger.error("【发票云】" + e );
				formPlugin.getView().showErrorNotification(e.getMessage());
				return;
			}
			Map<String, Object> params = new HashMap<>();
			params.put("formId", "er_invoicecloudpage_m");
			Map<String, Object> customMap = new HashMap<>();
			customMap.put("url", iframParam.getUrl());
			params.put("customParam", customMap);
			ShowPageUtils.showMobileForm(params, formPlugin);
		}

		private void showAllInvoiceAndAttachmentListInMobH5(AbstractFormPlugin formPlugin,InvoiceCloudCfgBO config, Set<String> serialNos) {
			IDataModel model = formPlugin.getView().getModel();
			showAllInvoiceAndAttachmentListInMobH5(formPlugin,config,serialNos,model);
		}

		// Same flow as the attachment variant, but it sends an H5ShowInvoiceIframReqParam and
		// reads the bill from the view's model rather than from the model argument.
		private void showAllInvoiceListInMobH5(AbstractFormPlugin formPlugin, InvoiceCloudCfgBO config, Set<String> serialNos) {
			DynamicObject dataEntity = formPlugin.getView().getModel().getDataEntity();
			H5ShowInvoiceIframReqParam request = new H5ShowInvoiceIframReqParam();
			request.setBillId(APIHelper.getBillNoCachedInCloud(dataEntity));
			String billNo = "empty";
			if (dataEntity.getDataEntityType().getProperties().get("billno") != null) {
				billNo = dataEntity.getString("billno");
			}
			request.setBillNumber(billNo);
			request.setTaxRegNum(config.getTaxRegnum());
			request.setSerialNos(Lists.newArrayList(serialNos));
			request.setOrgId(config.getInvoiceOrgId());
			IframeParam iframParam;
			try {
				InvoiceServiceForMob invoiceServiceForMob = InvoiceServiceFactory.getSingletonService(InvoiceServiceForMob.class);
				iframParam = invoiceServiceForMob.getH5ShowInvoiceIframParam(request,formPlugin.getView());
			} catch(Exception e) {
				formPlugin.getView().showErrorNotification(e.getMessage());
				logger.error("【发票云】" + e );
				return;
			}
			Map<String, Object> params = new HashMap<>();
			params.put("formId", "er_invoicecloudpage_m");
			Map<String, Object> customMap = new HashMap<>();
			customMap.put("url", iframParam.getUrl());
			params.put("customParam", customMap);
			ShowPageUtils.showMobileForm(params, formPlugin);
		}

		// The mini program path posts the URL and content to the "htmlap" control, as the mobile
		// import does, instead of opening a form. Its fallback bill number is "no".
		private void showAllInvoiceListInMiniProgram(AbstractFormPlugin formPlugin, InvoiceCloudCfgBO config,
				Set<String> serialNos) {
			WeChatMiniProgramShowInvoiceIframeReqParam request = new WeChatMiniProgramShowInvoiceIframeReqParam();
			request.setSerialNos(Lists.newArrayList(serialNos));
			request.setTaxRegNum(config.getTaxRegnum());
			request.setOrgId(config.getInvoiceOrgId());
			DynamicObject dataEntity = formPlugin.getView().getModel().getDataEntity();
			request.setBillId(APIHelper.getBillNoCachedInCloud(dataEntity));
			request.setBillNumber(dataEntity.getDataEntityType().getProperties().get("billno") != null ? dataEntity.getString("billno") : "no");
			IframeParam iframParam;
			try {
				InvoiceServiceForMob invoiceServiceForMob = InvoiceServiceFactory.getSingletonService(InvoiceServiceForMob.class);
				iframParam = invoiceServiceForMob.getWeChatMiniProgramShowInvoiceIframeParam(request,formPlugin.getView());
			} catch(Exception e) {
				logger.error("【发票云】" + e );
				formPlugin.getView().showErrorNotification(e.getMessage());
				return;
			}
			IFormView view = formPlugin.getControl("htmlap").getView();
			IClientViewProxy proxy = view.getService(IClientViewProxy.class);
			IFrameMessage msg = new IFrameMessage("openInvoiceCloudPage", iframParam.getUrl(), Er.objToJson(iframParam.getContent()));
			proxy.invokeControlMethod("htmlap", "postMessage", new Object[] { msg });
		}
	};

	/**
	 * A single static logger is shared by both constants and by the simulator hooks.
	 */
	private static Log logger = LogFactory.getLog(InvoiceService.class);

	/**
	 * 电脑端 导入发票界面
	 * 
	 * @param formPlugin
	 * @param model
	 * @param callBack
	 * @param importRequestParam
	 */
	public abstract void showImportInvoicePageInPC(AbstractFormPlugin formPlugin, IDataModel model,
			CloseCallBack callBack, ImportInvoiceIframeUrlReqParam importRequestParam);
	
	/**
	 * The simulator opens only when both the "intranet" flag and the PC simulator switch are true.
	 * It then shows "er_invoicecloudtest_pc" and returns true, which makes every caller skip the
	 * real import page.
	 */
	public boolean showImportInvoicePageInPCTest(AbstractFormPlugin formPlugin, IDataModel model,
			CloseCallBack callBack, ImportInvoiceIframeUrlReqParam importRequestParam) {
        if (ErStdConfig.getBoolean("intranet") && ErStdConfig.getShowImportInvoiceDataSimulatorPC()) {
            Map<String, Object> customParam = new HashMap<>();
            FormModel formModel = new FormModel("er_invoicecloudtest_pc", "", "14",true, customParam);
            formModel.setShowTitle(false);
            callBack = ObjectUtils.defaultIfNull(callBack, new CloseCallBack(formPlugin, formModel.getFormId()));
            ShowPageUtils.showPage(formModel, formPlugin, callBack);
            return true;
        }
        return false;
    }

	/**
	 * 电脑端 查看发票列表界面
	 * 
	 * @param formPlugin
	 * @param model
	 * @param serialNos
	 */
	public abstract void showInvoiceListInPC(AbstractFormPlugin formPlugin, IDataModel model,
			Collection<String> serialNos, Long invoiceOrgId, Map<String, Object> otherParam);

	/**
	 * 修改发票状态
	 * 
	 * @param dataEntity
	 * @param param
	 * @return
	 * @throws InvoiceCloudException
	 */
	public abstract UpdateInvoiceStatusRespParam updateInvoiceStatus(DynamicObject dataEntity,
                                                                     UpdateInvoiceStatusParam param) throws InvoiceCloudException;

	/**
	 * 验证发票流水号
	 * 
	 * @param request
	 * @param option
	 * @return
	 * @throws InvoiceCloudException
	 */
	public abstract ValidateInvocieRespParam validateInvoice(ValidateInvocieReqParam request, Map<String, Object> option)
			throws InvoiceCloudException;

    /**
     * 推送凭证相关信息
     *
     * @param request
     * @param option
     * @return
     */
    public abstract SaveVoucherResp saveVoucherToInvoiceCloud(
            SaveVoucherRequestParam request, Map<String, Object> option);
    /**
     * 从发票云删除凭证相关信息
     * @param request
     * @param option
     * @return
     */
    public abstract DeleteVoucherResp deleteVoucherInInvoiceCloud(
			DeleteVoucherRequestParam request, Map<String, Object> option);
	/**
	 * 删除发票云关联单据信息
	 * 
	 * @param dataEntity
	 * @param invoiceOrgId
	 * @param option
	 * @return
	 * @throws InvoiceCloudException
	 */
    @Deprecated
	public abstract DeleteInvoiceRespParam deleteRelationBetweenInvoiceAndBill(DynamicObject dataEntity,
			Long invoiceOrgId, Map<String, Object> option) throws InvoiceCloudException;

	/**
	 * 删除发票云关联单据信息
	 * 
	 * @param request
	 * @param dataEntity
	 * @param invoiceOrgId
	 * @param option
	 * @return
	 * @throws InvoiceCloudException
	 */
	public abstract DeleteInvoiceRespParam deleteRelationBetweenInvoiceAndBill(DeleteInvoiceReqParam request,DynamicObject dataEntity,
			Long invoiceOrgId, Map<String, Object> option) throws InvoiceCloudException;
	

	/**
	 * 编辑发票
	 * 
	 * @param formPlugin
	 * @param model
	 * @param serialNo
	 */
	public abstract void showEditInvoicePageInPC(AbstractFormPlugin formPlugin, IDataModel model, String serialNo,
			CloseCallBack callBack, Map<String, Object> option);

	/**
	 * 移动端 导入发票界面
	 * 
	 * @param formPlugin
	 * @param model
	 * @param callBack
	 * @param importRequestParam
	 */
	public abstract void showImportInvoicePageInMob(AbstractFormPlugin formPlugin, IDataModel model,
			CloseCallBack callBack, ImportInvoiceIframeUrlReqParam importRequestParam);
	/**
	 * The mobile simulator opens a lookup list of "er_invoicedata_pre" in the "bos_moblisttabf7"
	 * form. Whatever callback the caller passes, the close callback is a new one with action id
	 * IMPORT_INVOICE_IN_MOB, so the calling plugin must handle that id.
	 */
	public boolean showImportInvoicePageInMobTest(AbstractFormPlugin formPlugin, IDataModel model,
			CloseCallBack callBack, ImportInvoiceIframeUrlReqParam importRequestParam) {
		if (ErStdConfig.getBoolean("intranet") && ErStdConfig.getShowImportInvoiceDataSimulatorMOB()) {
            MobileListShowParameter parameter = new MobileListShowParameter();
            parameter.setBillFormId("er_invoicedata_pre");
            parameter.setFormId("bos_moblisttabf7");
            Map<String, Object> paramMap = new HashMap<>();
            paramMap.put("formType", "6");
            paramMap.put("needCallBack", Boolean.TRUE);
            paramMap.put("formName", ResManager.loadKDString("费用明细","InvoiceService_2","fi-er-business", new Object[0]));
            parameter.setCustomParams(paramMap);
            parameter.getOpenStyle().setShowType(ShowType.Floating);
            parameter.setLookUp(true);
            parameter.setCloseCallBack(new CloseCallBack(formPlugin, "IMPORT_INVOICE_IN_MOB"));
            parameter.setAppId("18XD+/5EDN8X");
            parameter.setHasRight(true);
            formPlugin.getView().showForm(parameter);
            return true;
        }
        return false;
	}

	/**
	 * 移动端 查看发票列表界面
	 * 
	 * @param formPlugin
	 * @param model
	 * @param serialNos
	 * @param invoiceOrgId
	 * @param otherParam
	 */
	public abstract void showInvoiceListInMob(AbstractFormPlugin formPlugin, IDataModel model,
			Collection<String> serialNos, Long invoiceOrgId, Map<String, Object> otherParam);

	/**
	 * XhInvoiceService is returned whenever KingdeeInvoiceCloudConfig.isEnableXhInvoiceCloud is
	 * true; otherwise OutsideInviceService is returned.
	 */
	public static InvoiceService getInstanceService() {
		return KingdeeInvoiceCloudConfig.isEnableXhInvoiceCloud() ? InvoiceService.XhInvoiceService :InvoiceService.OutsideInviceService;
	}

	/**
	 * Mutable holder for a tax number and company name, the same two values showImportInvoice
	 * writes into each companyInfo map.
	 */
	static class CompanyInfo{
		private String taxNo;
		private String name;

		public String getTaxNo() {
			return taxNo;
		}

		public void setTaxNo(String taxNo) {
			this.taxNo = taxNo;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public CompanyInfo(String taxNo, String name) {
			this.taxNo = taxNo;
			this.name = name;
		}

		public CompanyInfo() {
		}
	}

}
