/*
 * Opens invoice cloud pages from expense forms on PC and mobile: picking or importing invoices,
 * viewing invoice lists and single invoices, and opening the quick reimbursement form. Most entry
 * points take the bill's model. They resolve an invoice organisation, its cloud config or tax
 * number, and the bill number cached in the cloud. They then either open a local form
 * ("er_invoicecloudpage_pc", "er_invoicecloudpage_m", "er_quickreimmob") or post an IFrameMessage
 * to the "htmlap" HTML control. Newer paths hand the work to InvoiceService or
 * InvoiceServiceForMob. Deprecated overloads build request parameters themselves. invokeClient and
 * registCheckback derive the same check-back URL from config and the page id, so the hidden iframe
 * and posted messages refer to the same page.
 */
package kd.fi.er.formplugin.invoicecloud.usecase;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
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
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Html;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.fi.er.business.daily.service.ErMainPageDailyService;
import kd.fi.er.business.invoicecloud.InvoiceService;
import kd.fi.er.business.invoicecloud.cache.model.InvoiceCloudCfgBO;
import kd.fi.er.business.invoicecloud.kingdee.APIHelper;
import kd.fi.er.business.invoicecloud.kingdee.KingdeeInvoiceCloudConfig;
import kd.fi.er.business.invoicecloud.kingdee.QueryInvoiceDetailBO;
import kd.fi.er.business.invoicecloud.provider.param.req.H5ShowAllInvoiceIframParam;
import kd.fi.er.business.invoicecloud.provider.param.req.H5ShowInvoiceIframReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.ImportInvoiceFromInvoicePackageParam;
import kd.fi.er.business.invoicecloud.provider.param.req.ImportInvoiceIframeUrlReqParam;
import kd.fi.er.business.invoicecloud.provider.param.req.ShowInvoiceUrlReqParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.IframeParam;
import kd.fi.er.business.invoicecloud.provider.param.resp.WeChatMiniProgramShowInvoiceIframeReqParam;
import kd.fi.er.business.invoicecloud.provider.service.InvoiceServiceForMob;
import kd.fi.er.business.invoicecloud.provider.service.factory.InvoiceServiceFactory;
import kd.fi.er.business.invoicecloud.transf.bo.SelectedInvoiceInfoBO;
import kd.fi.er.business.servicehelper.InvoiceServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.ErOrgUtils;
import kd.fi.er.business.utils.ErStdConfig;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.common.exception.invoice.InvoiceCloudException;
import kd.fi.er.common.model.invoice.InvoiceVO;
import kd.fi.er.common.utils.Er;
import kd.fi.er.model.FormModel;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Stateless static helper; the only shared state is the logger and the mapForDev map, and every
 * method reads the form it acts on from the plugin passed in.
 */
public class ShowInvoiceCloudPageUtil {
	private static Log logger = LogFactory.getLog(ShowInvoiceCloudPageUtil.class);

	/**
	 * 选择发票（PC端）
	 * @param formPlugin
	 * @param model
	 */
	@Deprecated
	public static void selectInvoice_pc(AbstractFormPlugin formPlugin, IDataModel model) {
		// Passes a null callback; the four-argument overload later replaces it with a default
		// CloseCallBack, so callers get the same result as passing none.
		selectInvoice_pc(formPlugin, model, null);
	}

	/**
	 * 选择发票（PC端），税号取自单据上的开票组织
	 * @param formPlugin
	 * @param model
	 * @param callBack
	 */
	@Deprecated
	public static void selectInvoice_pc(AbstractFormPlugin formPlugin, IDataModel model, CloseCallBack callBack) {
		// getInvoiceOrgId may return null after showing an error notification; that null is still
		// handed to the tax number lookup, and the overload below returns early if no tax number
		// comes back.
		String taxRegNum = KingdeeInvoiceCloudConfig.getTaxRegNum(getInvoiceOrgId(formPlugin,model));
		selectInvoice_pc(formPlugin, model, callBack, taxRegNum);
	}
	
	/**
	 * PC端导入发票
	 * @param formPlugin
	 * @param model
	 * @param callBack
	 * @param importRequestParam
	 */
	public static void showImportInvoicePageInPC(AbstractFormPlugin formPlugin, IDataModel model, CloseCallBack callBack,ImportInvoiceIframeUrlReqParam importRequestParam) {
		logger.info("【PC端】选择发票");
		// A missing tax registration number stops the import before any page opens; only a log
		// line records it, and the user sees no message.
		if(importRequestParam.getTaxRegNum()==null) {
			logger.info("企业税号为空：billid="+importRequestParam.getBillId());
			return;
		}
		InvoiceService.getInstanceService().showImportInvoicePageInPC(formPlugin,model,callBack,importRequestParam);
	}

	
	/**
	 * 选择发票（PC端）
	 * @param formPlugin
	 * @param model
	 * @param callBack
	 * @param taxRegNum
	 */
	@Deprecated
	public static void selectInvoice_pc(AbstractFormPlugin formPlugin, IDataModel model, CloseCallBack callBack, String taxRegNum) {
		logger.info("【调用前端】选择发票");
		// Without a tax number nothing is shown and nothing is logged beyond the first line.
		if(taxRegNum==null) {
			return;
		}
		logger.info("【调用前端】选择发票, 企业税号为:"+taxRegNum);

		Map<String, Object> customParam = new HashMap<>();
		customParam.put ("actionType", "selectInvoice");
		customParam.put ("taxRegNum", taxRegNum);
		customParam.put("onPC", true);
		//单据尚无主键时先生成一个
		Long billId = (Long) model.getDataEntity ().getPkValue ();
		if(billId!=null && !Objects.equals(billId, 0L)){
		}else{
			billId = ORM.create ().genLongId (model.getDataEntityType ());
			model.setValue("id", billId);
		}
		// The cached cloud bill number serves both as bxd_key and as billNumber; when it is null
		// only bxd_key is sent (with a null value) and billNumber is left out.
		String billno = APIHelper.getBillNoCachedInCloud(model.getDataEntity());
		String bxdKey = billno;
		customParam.put("bxd_key", bxdKey);
		if(billno!=null){
			customParam.put("billNumber", billno);
		}
		FormModel formModel = new FormModel("er_invoicecloudpage_pc", "", "14", true, customParam);
		formModel.setWidth(800);
		formModel.setHeight(530);
		formModel.setShowTitle(false);

		// When the caller gave no callback, the form id itself becomes the action id, so the
		// plugin's close handler receives "er_invoicecloudpage_pc" as the action.
		callBack = ObjectUtils.defaultIfNull(callBack, new CloseCallBack(formPlugin, formModel.getFormId()));
		ShowPageUtils.showPage(formModel, formPlugin, callBack);
	}

    public static void showEditInvoicePC(AbstractFormPlugin formPlugin, IDataModel model, String serialNo, CloseCallBack callBack) {
        // Blank or null serial numbers end the call with only a log entry; editing needs the cloud
        // serial number to identify the invoice.
        if (StringUtils.isBlank(serialNo)) {
            logger.info("发票流水号为空，无法编辑发票");
            return;
        }
        InvoiceService.getInstanceService().showEditInvoicePageInPC(formPlugin, model, serialNo, callBack, null);
    }

	/**
	 * Resolves the invoice organisation's primary key from the bill. If the model has an
	 * "invoiceorgname" property, that property's value is itself used as a field name, and the
	 * field it names is read. Otherwise "costcompany" is read. When neither yields an object, the
	 * user gets an error notification and null is returned; callers pass that null on rather than
	 * stopping.
	 */
	private static Long getInvoiceOrgId(AbstractFormPlugin formPlugin, IDataModel model) {
		DynamicObject costCompanyDO = null;
		IDataEntityProperty invoiceOrgProp = model.getProperty("invoiceorgname");
		if(invoiceOrgProp!=null) {
			// Two-step read: for example, if invoiceorgname holds "costcompany", the organisation
			// object comes from the costcompany field.
			costCompanyDO = (DynamicObject)model.getValue((String)model.getValue("invoiceorgname"));
		}else {
			costCompanyDO = (DynamicObject)model.getValue("costcompany");
		}
		
		if (costCompanyDO == null) {
			logger.info("当前单据上的costcompany为空");
			formPlugin.getView().showErrorNotification(ResManager.loadKDString("费用承担公司为空, 请先填写费用承担公司", "ShowInvoiceCloudPageUtil_0", "fi-er-formplugin", new Object[0]));
			return null;
		}
		return ErCommonUtils.getPk(costCompanyDO);
	}

	/**
	 * 查看单据上全部发票（PC端）
	 * @param formPlugin
	 * @param model
	 */
	@Deprecated
	public static void viewInvoiceLst_pc(AbstractFormPlugin formPlugin, IDataModel model) {
		// Arguments are evaluated left to right, so the serial numbers are collected before the
		// organisation lookup may show its error notification.
		viewInvoiceLst_pc(formPlugin, model, getSerialNosFrom(model),getInvoiceOrgId(formPlugin, model));
	}
	
	/**
	 * 查看指定流水号的发票（PC端）
	 * @param formPlugin
	 * @param model
	 * @param serialNos
	 */
	@Deprecated
	public static void viewInvoiceLst_pc(AbstractFormPlugin formPlugin, IDataModel model, Collection<String> serialNos) {
		viewInvoiceLst_pc(formPlugin, model, serialNos, getInvoiceOrgId(formPlugin, model));
	}


	/**
	 * Modal PC list view driven entirely by the request object. An empty serial number list or a
	 * missing tax number returns with only a warning. Otherwise the whole request is serialised to
	 * JSON and passed as one custom parameter, so the target page reads it back from
	 * "showInvoiceUrlReqParam".
	 */
	public static void viewPcInvocieListInModal(AbstractFormPlugin formPlugin, ShowInvoiceUrlReqParam showInvoiceParam) {
		if (showInvoiceParam.getSerialNos() == null || showInvoiceParam.getSerialNos().isEmpty()) {
			logger.warn("发票序列号为空");
			return;
		}
		if (showInvoiceParam.getTaxRegNum() == null) {
			logger.warn("企业税号为空");
			return;
		}

		Map<String, Object> customParam = new HashMap<>();
		customParam.put("actionType", "viewInvoiceList");
		customParam.put("showInvoiceUrlReqParam", JSON.toJSONString(showInvoiceParam));

		FormModel formModel = new FormModel("er_invoicecloudpage_pc", "", "14", true, customParam);
		formModel.setWidth(1225);
		formModel.setHeight(600);
		formModel.setShowTitle(false);

		ShowPageUtils.showPage(formModel, formPlugin);
	}
	
	/**
	 * Older PC list view. It first stores the serial numbers in the invoice cloud cache, keyed by
	 * the tax number and the cached bill number, and then opens the page in a new window. The page
	 * receives only that key plus the serial numbers as a JSON array.
	 */
	@Deprecated
	public static void viewInvoiceLst_pc(AbstractFormPlugin formPlugin, IDataModel model,
			Collection<String> serialNos, String taxRegNum) {
		if(taxRegNum==null) {
			logger.warn("企业税号为空");
			return;
		}
		String billNoCachedInCloud = APIHelper.getBillNoCachedInCloud(model.getDataEntity());
		// Caching has to succeed before the page opens; on InvoiceCloudException the message is
		// shown to the user and no window is opened.
		try {
			APIHelper.putSerialNosToInvoiceCloudCache(taxRegNum,billNoCachedInCloud,serialNos);
		} catch (InvoiceCloudException e) {
			logger.error(e);
			formPlugin.getView().showErrorNotification(e.getMessage());
			return;
		}

		logger.info("调用前端查看发票列表界面>>> serialNosKey:" + billNoCachedInCloud + ", serialNos:" + serialNos);

		Map<String, Object> customParam = new HashMap<>();
		customParam.put ("actionType", "viewInvoiceList");
		customParam.put ("taxRegNum", taxRegNum);
		customParam.put("onPC", true);
		customParam.put("billNumber", billNoCachedInCloud);
		// Copying into an ArrayList gives fastjson a list to render as a JSON array whatever
		// Collection type the caller passed.
		customParam.put("serialNo", JSON.toJSONString(Lists.newArrayList(serialNos)));
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setFormId("er_invoicecloudpage_pc");
		formShowParameter.getOpenStyle().setShowType(ShowType.NewWindow);
		formShowParameter.setCaption("");
		formShowParameter.setShowTitle(false);
		// 设置自定义参数
		formShowParameter.getCustomParams().putAll(customParam);
		formPlugin.getView().showForm(formShowParameter);
	}
	
	/**
	 * Serial numbers come from InvoiceServiceHelper.getAllSerialNos over the whole model, not from
	 * any selection.
	 */
	private static List<String> getSerialNosFrom(IDataModel model) {
		return InvoiceServiceHelper.getAllSerialNos(model);
	}

	/**
	 * Current PC list entry point. A null organisation id or an organisation without cloud config
	 * stops here with a warning; the config is used only as this gate, and the service receives
	 * the organisation id, not the config.
	 */
	public static void viewInvoiceLst_pc(AbstractFormPlugin formPlugin, IDataModel model,
										 Collection<String> serialNos, Long invoiceOrgId) {
		// 获取组织的发票云配置
		InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(invoiceOrgId);
		if (config == null) {
			logger.warn(invoiceOrgId + "组织的发票云配置为空");
			return ;
		}
		InvoiceService.getInstanceService().showInvoiceListInPC(formPlugin, model, serialNos, invoiceOrgId, null);
	}

	/**
	 * 点击发票链接
	 * @param formPlugin
	 * @param model
	 * @param invoiceKeys
	 */
	@Deprecated
	public static void viewInvoice_pc(AbstractFormPlugin formPlugin, IDataModel model, String invoiceKeys) {
		// Keys arrive as one comma-separated string, for example "A1&N1,A2&N2"; the HashSet drops
		// duplicate keys before lookup.
		Set<String> invoiceKeySet = new HashSet<String>(Arrays.asList(invoiceKeys.split(",")));
		viewInvoice_pc(formPlugin, model, invoiceKeySet);
	}
	
	/**
	 * 点击发票链接
	 * @param formPlugin
	 * @param model
	 * @param invoiceKeySet
	 */
	@Deprecated
	public static void viewInvoice_pc(AbstractFormPlugin formPlugin, IDataModel model,
			Set<String> invoiceKeySet) {
		
		String serialnos = fetchMergeSerialnos(model, invoiceKeySet);
		logger.info("点击发票超链接，serialno: " + serialnos);
		// The organisation lookup may show an error and return null; the list call below then
		// stops at its own config check.
		Long invoiceOrgId = getInvoiceOrgId(formPlugin, model);
		viewInvoiceLst_pc(formPlugin, model, getSerialNosFrom(model),invoiceOrgId);
	}

	/**
	 * 点击发票链接
	 * @param formPlugin
	 * @param serialNos
	 * @param taxRegNum
	 */
	@Deprecated
	public static void viewInvoice_pc(AbstractFormPlugin formPlugin, Collection<String> serialNos, String taxRegNum) {
		// Both checks return with only a warning, so a blank tax number or an empty list opens
		// nothing.
		if(StringUtils.isEmpty(taxRegNum)) {
			logger.warn("企业税号为空, 无法调用发票云查看发票");
			return;
		}
		
		if(serialNos == null || serialNos.isEmpty()) {
			logger.warn("发票序列号为空, 无法调用发票云查看发票");
			return;
		}	
		
		// For serial numbers ["S1","S2"] this gives "S1,S2", which is logged and then wrapped as
		// the single element of the JSON list sent as "serialNo".
		String serialNosStr = StringUtils.join(serialNos, ",");
		logger.info("点击发票超链接，serialno: " + serialNosStr);
		
		Map<String, Object> customParam = new HashMap<>();
		customParam.put ("actionType", "viewInvoice");
		customParam.put ("taxRegNum", taxRegNum);
		customParam.put("onPC", true);
		customParam.put("serialNo", JSON.toJSONString(Lists.newArrayList(serialNosStr)));
		FormModel formModel = new FormModel("er_invoicecloudpage_pc", "", "14", true, customParam);
		formModel.setWidth(1225);
		formModel.setHeight(600);
		formModel.setShowTitle(false);
		ShowPageUtils.showPage(formModel, formPlugin);
	}


	/**
	 * 手机端，点击发票链接
	 * @param evt
	 * @param formPlugin
	 * @param model
	 */
	public static void clickInvoiceLink_m(EventObject evt,AbstractFormPlugin formPlugin, IDataModel model) {
		// Only a click on the "lbl_invoicecount" label is handled; clicks on any other control
		// fall through with no effect.
		String key = ((Control)evt.getSource()).getKey();
		if("lbl_invoicecount".equals(key)){
			Long invoiceOrgId = getInvoiceOrgId(formPlugin, model);
			InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(invoiceOrgId);
			// A bill whose organisation has no invoice cloud config shows nothing; when
			// getInvoiceOrgId already returned null, its error notification is the only feedback.
			if(config==null){
				return ;
			}
			
			String billno = APIHelper.getBillNoCachedInCloud(model.getDataEntity());
			// With a cached cloud bill number, the mini program lists the invoices by bill.
			// Without one, the serial numbers are gathered from the bill's entries instead.
			if(billno!=null){
				showViewInvoiceLst_m(formPlugin, config, billno);
			}else{
				DynamicObjectCollection invoiceEntries = model.getEntryEntity("invoiceentry");
				// The entry serial numbers are joined into one string, for example "S1,S2", and
				// the filter below tests keyserialno against that string with String.contains.
				// Matching is therefore by substring, not by exact element.
				String keySerialNos = invoiceEntries.stream().map(
					v->v.getString("serialno")
				).collect(Collectors.joining(","));
				
				DynamicObjectCollection invoicemerge = model.getEntryEntity("invoicemerge");
				
				// Each invoicemerge row whose key serial number matched contributes its
				// serialno_merge value; the set removes repeats before joining.
				Set<String> serialnoSet = (Set)invoicemerge.stream().filter(
						v->keySerialNos.contains(v.getString("keyserialno"))
					).map(
						v->v.getString("serialno_merge")
					).collect(Collectors.toSet());
				String serialnos = Er.join(serialnoSet, ",");
				showViewInvoicePage_m(formPlugin, config, serialnos);
			}
		}
	}
	
	

	/**
	 * Milliseconds since the epoch as a decimal string, taken from the system clock.
	 */
	public static String genTimestamp() {
		return String.valueOf(new Date().getTime());
	}

	/**
	 * String form of a SecureRandom double in the range [0, 1), for example "0.734...".
	 */
	public static String genRandom() {
		SecureRandom secRandom = new SecureRandom();
		return String.valueOf(secRandom.nextDouble());
	}

	
	/**
	 * 根据发票代码&发票号码找到所属分录的流水号，再取出与之合并的发票流水号
	 * @param model
	 * @param invoiceKeySet
	 * @return
	 */
	public static String fetchMergeSerialnos(IDataModel model,
			Set<String> invoiceKeySet) {
		String ret = ""; 
		//去掉省略项
		invoiceKeySet.remove(" ...& ...");
		DynamicObjectCollection invoiceEntries = model.getEntryEntity("invoiceentry");
		Map<String, String> serialNoByInvoiceKey = new HashMap<String,String>();
		
		for(DynamicObject invoiceEntry : invoiceEntries) {
			String invoiceCodes = invoiceEntry.getString("invoicecode").replace(", ...", "");
			String invoiceNos = invoiceEntry.getString("invoiceno").replace(", ...", "");
			String serialNo = invoiceEntry.getString("serialno");
			
			String[] invoiceCodeArr = invoiceCodes.split(",");
			String[] invoiceNoArr = invoiceNos.split(",");
			// Codes and numbers are paired by position, so each entry needs at least as many
			// numbers as codes; a shorter number list makes invoiceNoArr[i] throw
			// ArrayIndexOutOfBoundsException.
			int i = -1;
			for(String invoiceCode : invoiceCodeArr) {
				i++;
				// A duplicate code&number in two entries keeps the serial number of the later
				// entry, since put overwrites.
				serialNoByInvoiceKey.put(String.format("%s&%s", invoiceCode, invoiceNoArr[i]), serialNo);
			}
		}
		
		// Keys with no matching entry map to null, so the set can hold one null alongside real
		// serial numbers.
		Set<String> keySerialNos = invoiceKeySet
				.stream()
				.map(v->serialNoByInvoiceKey.get(v))
				.collect(Collectors.toSet())  ;
		
		DynamicObjectCollection invoicemerge = model.getEntryEntity("invoicemerge");
		
		Set<String>  serialnoSet = 	invoicemerge.stream().filter(
				v->keySerialNos.contains(v.getString("keyserialno"))
			).map(
					v->v.getString("serialno_merge")
				).collect(Collectors.toSet());
		if(!serialnoSet.isEmpty()) {
			ret = Er.join(serialnoSet,",");
		}
		
		
		return ret;
	}
	
	
	/**
	 * 选择发票，费用承担公司取自单据
	 * @param formPlugin
	 * @param taxRegNum
	 * @param bxdKey
	 */
	@Deprecated
	public static void showSelectInvoicePage_m(AbstractFormPlugin formPlugin, String taxRegNum, String bxdKey) {
		// Reads costcompany straight from the view's model and takes its key, so a bill without a
		// cost company throws here instead of showing a notification.
		DynamicObject costCompanyDO = (DynamicObject)formPlugin.getView().getModel().getValue("costcompany");
		showSelectInvoicePage_m(formPlugin,taxRegNum, bxdKey,(Long)costCompanyDO.getPkValue());
	}
	
	
	/**
	 * 选择发票
	 * @param formPlugin
	 * @param taxRegNum
	 * @param bxdKey
	 * @param costCompanyId
	 */
	public static void showSelectInvoicePage_m(AbstractFormPlugin formPlugin, String taxRegNum, String bxdKey,Long costCompanyId) {
		// When the "intranet" config flag is true, only the shared dev marker map is posted to the
		// client, and no import request is built.
		if (ErStdConfig.getBoolean("intranet")) {
			invokeClient(formPlugin, "openInvoiceCloudPage", mapForDev);
			return;
		}
		//构建参数，bxdKey 形如 实体名_单据ID
		ImportInvoiceIframeUrlReqParam importRequestParam = new ImportInvoiceIframeUrlReqParam();
		// bxdKey is split at its last underscore, so entity names may themselves contain
		// underscores. For example "er_bill_123" gives entity "er_bill" and bill id "123". A key
		// with no underscore yields lastUnderline -1: the bill id is the whole key, and
		// substring(0, -1) then throws.
		int lastUnderline = bxdKey.lastIndexOf('_');
		importRequestParam.setBillId(bxdKey.substring(lastUnderline+1));
		importRequestParam.setTaxRegNum(taxRegNum);
		importRequestParam.setInvoiceCompanyId(costCompanyId);
		
		importRequestParam.setEntityName(bxdKey.substring(0,lastUnderline));
		InvoiceService.getInstanceService().showImportInvoicePageInMob(formPlugin, formPlugin.getView().getModel(), null, importRequestParam);
	}
	/**
	 * 从发票夹导入发票（移动端）
	 * @param formPlugin
	 * @param costCompanyId
	 * @param option
	 */
	public static void importInvoiceFromInvoicePackageInMob(AbstractFormPlugin formPlugin,Long costCompanyId,Map<String, Object> option) {
		// Dev mode posts the dev marker instead of contacting the cloud, the same way the intranet
		// flag does in the method above.
		if (ErStdConfig.isDev()) {
			invokeClient(formPlugin, "openInvoiceCloudPage", mapForDev);
			return;
		}
		// The cost company id doubles as the invoice organisation; without cloud config for it
		// only a log line is written.
		InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(costCompanyId);
		if(config==null){
			logger.info(costCompanyId+"组织未启用发票云。");
			return ;
		}
		//发票夹导入发票
		ImportInvoiceFromInvoicePackageParam request = new ImportInvoiceFromInvoicePackageParam();
		request.setOrgInvoiceId(costCompanyId);
		IframeParam iframeParam ;
		try{
			InvoiceServiceForMob invoiceServiceForMob = InvoiceServiceFactory.getSingletonService(InvoiceServiceForMob.class);
			iframeParam = invoiceServiceForMob.getImportInvoiceFromInvoicePackageIframeParam(request, formPlugin.getView());
		}catch (Exception e){
			logger.error(e);
			formPlugin.getView().showErrorNotification(e.getMessage());
			return;
		}
		// A null result ends the call silently, with no message to the user.
		if(iframeParam==null){
			return;
		}
		logger.info("【发票夹】iframeParam"+JSON.toJSONString(iframeParam));
		// The message goes to the "htmlap" HTML control's postMessage method with the URL and JSON
		// content from the service. The form therefore has to contain that control; getControl is
		// dereferenced without a null check.
		IFormView view = formPlugin.getControl("htmlap").getView();
		IClientViewProxy proxy = view.getService(IClientViewProxy.class);
		IFrameMessage msg = new IFrameMessage("openInvoiceCloudPage", iframeParam.getUrl(), Er.objToJson(iframeParam.getContent()));
		proxy.invokeControlMethod("htmlap", "postMessage", new Object[] { msg });
	}

	@Deprecated
	public static void showViewInvoicePage_m(AbstractFormPlugin formPlugin, String taxRegNum, String serialnos) {
		//获取基本的请求参数
		WeChatMiniProgramShowInvoiceIframeReqParam request = new WeChatMiniProgramShowInvoiceIframeReqParam();
		// Splitting on commas means an empty serialnos string still produces a one-element list
		// holding "".
		request.setSerialNos(Arrays.asList(serialnos.split(",")));
		request.setTaxRegNum(taxRegNum);
		DynamicObject dataEntity = formPlugin.getView().getModel().getDataEntity();
		request.setBillId(APIHelper.getBillNoCachedInCloud(dataEntity));
		// Entities without a billno property send the literal "no" as bill number.
		request.setBillNumber(dataEntity.getDataEntityType().getProperties().contains("billno")?dataEntity.getString("billno"):"no");
		IframeParam iframParam ;
		try{
			InvoiceServiceForMob  invoiceServiceForMob = InvoiceServiceFactory.getSingletonService(InvoiceServiceForMob.class);
			iframParam = invoiceServiceForMob.getWeChatMiniProgramShowInvoiceIframeParam(request, formPlugin.getView());
		}catch (Exception e){
			logger.error(e);
			formPlugin.getView().showErrorNotification(e.getMessage());
			return;
		}
		IFormView view = formPlugin.getControl("htmlap").getView();
		IClientViewProxy proxy = view.getService(IClientViewProxy.class);
		IFrameMessage msg = new IFrameMessage("openInvoiceCloudPage", iframParam.getUrl(), Er.objToJson(iframParam.getContent()));
		proxy.invokeControlMethod("htmlap", "postMessage", new Object[] { msg });
	}

	/**
	 * Same flow as the deprecated overload above, except that the tax number comes from the config
	 * and the config's organisation id is also sent, so the service can use the organisation as
	 * well as the tax number.
	 */
	public static void showViewInvoicePage_m(AbstractFormPlugin formPlugin, InvoiceCloudCfgBO config, String serialnos) {
		//获取基本的请求参数
		WeChatMiniProgramShowInvoiceIframeReqParam request = new WeChatMiniProgramShowInvoiceIframeReqParam();
		request.setSerialNos(Arrays.asList(serialnos.split(",")));
		request.setTaxRegNum(config.getTaxRegnum());
		request.setOrgId(config.getInvoiceOrgId());
		DynamicObject dataEntity = formPlugin.getView().getModel().getDataEntity();
		request.setBillId(APIHelper.getBillNoCachedInCloud(dataEntity));
		request.setBillNumber(dataEntity.getDataEntityType().getProperties().contains("billno")?dataEntity.getString("billno"):"no");
		IframeParam iframParam ;
		try{
			InvoiceServiceForMob  invoiceServiceForMob = InvoiceServiceFactory.getSingletonService(InvoiceServiceForMob.class);
			iframParam = invoiceServiceForMob.getWeChatMiniProgramShowInvoiceIframeParam(request, formPlugin.getView());
		}catch (Exception e){
			logger.error(e);
			formPlugin.getView().showErrorNotification(e.getMessage());
			return;
		}
		IFormView view = formPlugin.getControl("htmlap").getView();
		IClientViewProxy proxy = view.getService(IClientViewProxy.class);
		IFrameMessage msg = new IFrameMessage("openInvoiceCloudPage", iframParam.getUrl(), Er.objToJson(iframParam.getContent()));
		proxy.invokeControlMethod("htmlap", "postMessage", new Object[] { msg });
	}

	@Deprecated
	public static void showInvoiceListInMiniProgram(AbstractFormPlugin formPlugin, String taxRegNum, Set<String> serialNos) {
		// Null input returns at once; blank serial numbers are filtered out, and if none remain
		// nothing is shown.
		if (serialNos == null) {
			return;
		}
		Set<String> serialNosWithoutEmpty = serialNos.stream().filter(s -> StringUtils.isNotBlank(s)).collect(Collectors.toSet());
		if (serialNosWithoutEmpty.isEmpty()) {
			return;
		}

			// The isShowInvoiceInH5 config flag picks between the H5 page and the older mini
			// program iframe message; both receive only the non-blank serial numbers.
			if (ErStdConfig.isShowInvoiceInH5()) {
				// 小程序h5方式
				showInvoiceListInMobH5(formPlugin, taxRegNum, serialNosWithoutEmpty);
			} else {
				// 旧的小程序方式
				showViewInvoicePage_m(formPlugin, taxRegNum, StringUtils.join(serialNosWithoutEmpty, ","));
			}

	}


	/**
	 * Delegates to the organisation-based list, which goes through
	 * InvoiceService.showInvoiceListInMob with the view's own model.
	 */
	@Deprecated
	public static void showInvoiceListInMiniProgram(AbstractFormPlugin formPlugin, Long invoiceOrgId, Collection<String> serialNos) {
		showAllInvoiceList(formPlugin, invoiceOrgId, serialNos);
	}

	public static void showAllInvoiceListInMiniProgram(AbstractFormPlugin formPlugin, Long invoiceOrgId, Collection<String> serialNos) {
		showAllInvoiceList(formPlugin, invoiceOrgId, serialNos);
	}

	/**
	 * Unlike the overloads above, the caller supplies the model used as the bill header, so the
	 * list can be opened for a model other than the plugin view's own.
	 */
	public static void showInvoiceListInMiniProgram(AbstractFormPlugin formPlugin, Long invoiceOrgId, Collection<String> serialNos,IDataModel headModel) {
		showInvoiceList(formPlugin, invoiceOrgId, serialNos, headModel);
	}
	
	/**
	 * Builds the client parameters that open the WeChat mini program on its view page. All mini
	 * program identifiers and the base path come from ErStdConfig, and the client id is looked up
	 * by tax number.
	 */
	@Deprecated
	public static void showViewInvoiceLst_m(AbstractFormPlugin formPlugin, String taxRegNum, String billno) {
		//针对微信的方案
		Map<String, Object> m = new HashMap<>();
		m.put("invoketype", "invokeMiniProgram");
		m.put("userName", ErStdConfig.get("invoicecloud.miniProg.userName"));
		m.put("miniprogramType",  ErStdConfig.get("invoicecloud.miniProg.miniprogramType"));
		m.put("openType", "viewInvoice");
		String path = ErStdConfig.get("invoicecloud.miniProg.path_of_viewlst");
		String client_id = KingdeeInvoiceCloudConfig.getClientId(taxRegNum);
		// The format appends with "&" directly: a configured path "p?a=1" with bill number "B" and
		// client id "C" becomes "p?a=1&billNumber=B&client_id=C".
		String fmt = "%s&billNumber=%s&client_id=%s";
		path = String.format(fmt, path, billno, client_id) ;
		m.put("path", path);
		invokeClient(formPlugin, "openInvoiceCloudPage", m);
	}

	/**
	 * Same parameters as the overload above, but the client id is read from the already-loaded
	 * config instead of being looked up again by tax number.
	 */
	public static void showViewInvoiceLst_m(AbstractFormPlugin formPlugin, InvoiceCloudCfgBO config, String billno) {
		//针对微信的方案
		Map<String, Object> m = new HashMap<>();
		m.put("invoketype", "invokeMiniProgram");
		m.put("userName", ErStdConfig.get("invoicecloud.miniProg.userName"));
		m.put("miniprogramType",  ErStdConfig.get("invoicecloud.miniProg.miniprogramType"));
		m.put("openType", "viewInvoice");
		String path = ErStdConfig.get("invoicecloud.miniProg.path_of_viewlst");
		String client_id = config.getClientId();
		String fmt = "%s&billNumber=%s&client_id=%s";
		path = String.format(fmt, path, billno, client_id) ;
		m.put("path", path);
		invokeClient(formPlugin, "openInvoiceCloudPage", m);
	}

	/**
	 * Shared map that carries only dev=true for intranet and dev mode calls. invokeClient also
	 * writes "pageId" into whatever map it receives, so this static map keeps the page id of the
	 * last form that used it.
	 */
	protected static final Map<String,Object> mapForDev = new HashMap<>();
	static {
		mapForDev.put("dev", "true");
	}



	/**
	 * Posts a typed message to the form's "htmlap" control. The URL is the configured check-back
	 * page, or invoicecloud/checkback.html under the client context path when none is configured,
	 * with ?pageId= appended. For example ".../checkback.html?pageId=P1". The same page id is put
	 * into the content map before it is serialised to JSON.
	 */
	public static void invokeClient(AbstractFormPlugin formPlugin, String type, Map<String, Object> content) {
		IFormView view = formPlugin.getControl("htmlap").getView();
		IClientViewProxy proxy = view.getService(IClientViewProxy.class);

		String url = ErStdConfig.get("invoicecloud.checkback.html.url");
		if (StringUtils.isBlank(url)) {
			url = RequestContext.get().getClientFullContextPath() + "invoicecloud/checkback.html"; // 客户未配置，默认返回本站
		}
		String pageId = formPlugin.getView().getPageId();
		url = url + "?pageId=" + pageId;

		content.put("pageId", pageId);
		IFrameMessage msg = new IFrameMessage(type, url, Er.objToJson(content));
		proxy.invokeControlMethod("htmlap", "postMessage", new Object[] { msg });
	}
	
	/**
	 * Writes a hidden iframe into the "htmlap" control pointing at the same check-back URL that
	 * invokeClient builds. A form without that control is skipped, with no error.
	 */
	public static void registCheckback(AbstractFormPlugin formPlugin) {
        Html htmlap = (Html)formPlugin.getControl("htmlap");
        if (htmlap != null) {
            String url = ErStdConfig.get("invoicecloud.checkback.html.url");
            if (StringUtils.isBlank(url)) {
                url = RequestContext.get().getClientFullContextPath() + "invoicecloud/checkback.html"; // 客户未配置，默认返回本站
            }
            String pageId = formPlugin.getView().getPageId();
            url = url + "?pageId=" + pageId ;
            String htmlContent = "<iframe id='checkback' name='checkback' style='display:none' src='" + url + "' ></iframe>";
            htmlap.setConent(htmlContent);
        }
       
    }


	/**
	 * 用小程序提供的h5方式打开发票列表
	 * @param formPlugin
	 * @param taxRegNum
	 * @param serialNos
	 */
	@Deprecated
	public static void showInvoiceListInMobH5(AbstractFormPlugin formPlugin, String taxRegNum, Set<String> serialNos) {
		// Deprecated H5 list: the request carries the cached cloud bill number, the bill number
		// (or "empty" when the entity has no billno), the tax number and the serial numbers. The
		// resulting URL opens in the mobile form "er_invoicecloudpage_m" as its "url" custom
		// parameter.
		DynamicObject dataEntity = formPlugin.getView().getModel().getDataEntity();
		H5ShowInvoiceIframReqParam request = new H5ShowInvoiceIframReqParam();
		request.setBillId(APIHelper.getBillNoCachedInCloud(dataEntity));
		String billNo = "empty";
		if (dataEntity.getDataEntityType().getProperties().contains("billno")) {
			billNo = dataEntity.getString("billno");
		}
		request.setBillNumber(billNo);
		request.setTaxRegNum(taxRegNum);
		request.setSerialNos(Lists.newArrayList(serialNos));
		IframeParam iframParam;
		try {
			InvoiceServiceForMob invoiceServiceForMob = InvoiceServiceFactory.getSingletonService(InvoiceServiceForMob.class);
			iframParam = invoiceServiceForMob.getH5ShowInvoiceIframParam(request, formPlugin.getView());
		} catch (Exception e) {
			formPlugin.getView().showErrorNotification(e.getMessage());
			logger.error(e);
			return;
		}
		Map<String, Object> params = new HashMap<>();
		params.put("formId", "er_invoicecloudpage_m");
		Map<String, Object> customMap = new HashMap<>();
		customMap.put("url", iframParam.getUrl());
		params.put("customParam", customMap);
		ShowPageUtils.showMobileForm(params, formPlugin);

	}

	/**
	 * 用小程序提供的h5方式打开发票列表
	 *
	 * @param formPlugin
	 * @param config
	 * @param serialNos
	 */
	public static void showInvoiceListInMobH5(AbstractFormPlugin formPlugin, InvoiceCloudCfgBO config, Set<String> serialNos) {
		DynamicObject dataEntity = formPlugin.getView().getModel().getDataEntity();
		H5ShowInvoiceIframReqParam request = new H5ShowInvoiceIframReqParam();
		request.setBillId(APIHelper.getBillNoCachedInCloud(dataEntity));
		String billNo = "empty";
		if (dataEntity.getDataEntityType().getProperties().contains("billno")) {
			billNo = dataEntity.getString("billno");
		}
		request.setBillNumber(billNo);
		request.setTaxRegNum(config.getTaxRegnum());
		request.setSerialNos(Lists.newArrayList(serialNos));
		request.setOrgId(config.getInvoiceOrgId());
		IframeParam iframParam;
		try {
			InvoiceServiceForMob invoiceServiceForMob = InvoiceServiceFactory.getSingletonService(InvoiceServiceForMob.class);
			iframParam = invoiceServiceForMob.getH5ShowInvoiceIframParam(request, formPlugin.getView());
		} catch (Exception e) {
			formPlugin.getView().showErrorNotification(e.getMessage());
			logger.error(e);
			return;
		}
		Map<String, Object> params = new HashMap<>();
		params.put("formId", "er_invoicecloudpage_m");
		Map<String, Object> customMap = new HashMap<>();
		customMap.put("url", iframParam.getUrl());
		params.put("customParam", customMap);
		ShowPageUtils.showMobileForm(params, formPlugin);

	}

	@Deprecated
    public static void showAllInvoiceList(AbstractFormPlugin formPlugin,
                                          String taxRegNum, Set<String> serialNos) {
		// A null set is treated as empty so the stream below does not fail.
		if (serialNos == null) {
			serialNos = Sets.newHashSet();
		}
		Set<String> serialNosWithoutEmpty = serialNos.stream().filter(s -> StringUtils.isNotBlank(s)).collect(Collectors.toSet());
		if (ErStdConfig.isShowInvoiceInH5()) {
			// 小程序h5方式
			InvoiceCloudCfgBO cfg = KingdeeInvoiceCloudConfig.getConfig(taxRegNum);
			showAllInvoiceListInMobH5(formPlugin, cfg, Lists.newArrayList(serialNos));
		} else {
			// 旧的小程序方式
			showViewInvoicePage_m(formPlugin, taxRegNum, StringUtils.join(serialNosWithoutEmpty, ","));
		}
    }

    public static void showAllInvoiceList(AbstractFormPlugin formPlugin, Long invoiceOrgId,
										  Collection<String> serialNos) {
		// Delegates to InvoiceService with the view's own model and a null final argument.
		InvoiceService.getInstanceService().showInvoiceListInMob(formPlugin,formPlugin.getView().getModel(), serialNos, invoiceOrgId, null);
	}
	
    public static void showInvoiceList(AbstractFormPlugin formPlugin, Long invoiceOrgId,
										  Collection<String> serialNos,IDataModel headModel) {
		InvoiceService.getInstanceService().showInvoiceListInMob(formPlugin, headModel, serialNos, invoiceOrgId, null);
	}

    /**
     * 查看发票列表
     *
     * @param formPlugin
     * @param config
     * @param serialNos
     */
    private static void showAllInvoiceListInMobH5(AbstractFormPlugin formPlugin, InvoiceCloudCfgBO config, List<String> serialNos) {
        H5ShowAllInvoiceIframParam request = new H5ShowAllInvoiceIframParam();
        DynamicObject dataEntity = formPlugin.getView().getModel().getDataEntity(true);
		request.setBillId(APIHelper.getBillNoCachedInCloud(dataEntity));
        request.setBillNumber(dataEntity.getString("billno"));
        request.setTaxRegNum(config.getTaxRegnum());
		request.setSerialNos(serialNos);
		request.setOrgId(config.getInvoiceOrgId());
        IframeParam iframParam;
        try {
            InvoiceServiceForMob invoiceServiceForMob = InvoiceServiceFactory.getSingletonService(InvoiceServiceForMob.class);
            iframParam = invoiceServiceForMob.getH5ShowAllInvoiceIframParam(request, formPlugin.getView());
        } catch (Exception e) {
            logger.error(e);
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
    /**
     * 移动端打开发票列表表单
     * @param formPlugin 页面
     * @param formId     跳转的表单ID
     * @param actionId 返回ID
     * @param showType 显示类型
     */
    public static void showCosmicInvoiceListOnMob(AbstractFormPlugin formPlugin, String formId,
                                              String actionId, ShowType showType) {
        IFormView view = formPlugin.getView();
        FormShowParameter param = new FormShowParameter();
        param.getOpenStyle().setShowType(showType);
        param.setFormId(formId);
        param.setCloseCallBack(new CloseCallBack(formPlugin, actionId));
        view.showForm(param);
    }

	/**
	 * Opens quick reimbursement from scanned serial numbers. It resolves the cost company, and
	 * stops silently if there is none or no cloud config for it. It queries full invoice details,
	 * wraps them with the serial numbers as JSON, and opens the mobile quick reimbursement form.
	 */
	public static void openQuickReimList(String serialNosStr, String mscanType, AbstractFormPlugin plugin) {
		ErMainPageDailyService  erMainPageDailyService = plugin.getView().getService(ErMainPageDailyService.class);
		//费用承担组织
		Long costCompanyId = ErOrgUtils.getCostCompanyId(plugin,erMainPageDailyService);
		if(costCompanyId==null){
			return ;
		}
		InvoiceCloudCfgBO config = KingdeeInvoiceCloudConfig.getConfig(costCompanyId);
		if(config==null){
			return ;
		}
		// 发票流水号字符串转换成list
		List<String> serialNos = Arrays.stream(serialNosStr.split(",")).collect(Collectors.toList());
		// 查詢發票完整信息
		QueryInvoiceDetailBO queryInvoiceDetailBO;
		// In dev mode the detail query is sent with the literal serial number "test" instead of
		// the scanned ones.
		if (ErStdConfig.isDev()) {
			queryInvoiceDetailBO = buildQueryInvoiceDetailBO("test", config, plugin.getView());
		}else {
			queryInvoiceDetailBO =  buildQueryInvoiceDetailBO(serialNosStr, config, plugin.getView());
		}
		String invoiceJson = "";
		try{
			List<InvoiceVO> invoiceVOs = APIHelper.queryInvoiceDetailBySerialNo(queryInvoiceDetailBO);
			SelectedInvoiceInfoBO selectedInvoiceInfoBO = new SelectedInvoiceInfoBO();
			selectedInvoiceInfoBO.setInvoiceVOs(invoiceVOs);
			selectedInvoiceInfoBO.setSerialNos(serialNos);
			invoiceJson = JSON.toJSONString(selectedInvoiceInfoBO);
		}catch (Exception e1){
			logger.error(e1);
			plugin.getView().showErrorNotification(e1.getMessage());
		}
		// 跳转到有发票信息的快捷报销界面
		showQuickReimburseListOnMob(plugin,costCompanyId, invoiceJson, mscanType);
	}

    /**
     * The request carries the config's tax number, company name and organisation id as a string,
     * so the config must have a non-null organisation id. bxdKey is fixed to "no" and the view is
     * attached for the query call.
     */
    private static QueryInvoiceDetailBO buildQueryInvoiceDetailBO(String serialNosStr, InvoiceCloudCfgBO config, IFormView view) {
        QueryInvoiceDetailBO queryInvoiceDetailBO = new QueryInvoiceDetailBO();
        queryInvoiceDetailBO.setSerialNo(serialNosStr);
        queryInvoiceDetailBO.setTaxNo(config.getTaxRegnum());
        queryInvoiceDetailBO.setCompanyName(config.getFirmname());
        queryInvoiceDetailBO.setCostCompany(config.getInvoiceOrgId().toString());
        queryInvoiceDetailBO.setBxdKey("no");
        queryInvoiceDetailBO.setView(view);
        return queryInvoiceDetailBO;
    }

    /**
     * Opens "er_quickreimmob" floating under the "exp" app, passing the invoice JSON, cost company
     * id and scan type as custom parameters. Closing it calls back to the plugin with action id
     * "IMPORT_INVOICE_IN_MOB".
     */
    public static void showQuickReimburseListOnMob(AbstractFormPlugin formPlugin,Long costCompanyId, String invoiceJson, String mscanType) {
        MobileFormShowParameter formShowParameter = new MobileFormShowParameter();
        formShowParameter.setFormId("er_quickreimmob");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("selectedInvoiceInfoBo", invoiceJson);
		paramMap.put("costcompany",costCompanyId);
        paramMap.put("mscantype", mscanType);

        formShowParameter.setCustomParams(paramMap);
        formShowParameter.getOpenStyle().setShowType(ShowType.Floating);
        formShowParameter.setCaption(ResManager.loadKDString("一键报销", "ShowInvoiceCloudPageUtil_1", "fi-er-formplugin", new Object[0]));
        formShowParameter.setCloseCallBack(new CloseCallBack(formPlugin, "IMPORT_INVOICE_IN_MOB"));
        formShowParameter.setAppId("exp");
        formPlugin.getView().showForm(formShowParameter);

    }
}
