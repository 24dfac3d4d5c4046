/*
 * Tracks, through page-cache keys, whether a bill form was opened by package import, and fills the
 * form's header from parameters passed by the opener. A form counts as package-opened when its
 * PACKAGE_SIGN show parameter names the running plugin class. setPackageSign then caches the
 * PACKAGE_IMPORT marker and the click key, checkPackageSign reads the marker, and clearPackageSign
 * removes both keys.
 */
package kd.fi.er.business.invoicecloud.util;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang3.StringUtils;

public class InvoicePackageUtil {
	private static final Log logger = LogFactory.getLog(InvoicePackageUtil.class);
	
	/**
	 * Returns true only when no marker is cached yet and the form is package-opened. It then
	 * stores the marker, so once that marker is seen, later calls return false until
	 * clearPackageSign removes it.
	 */
	public static boolean needDoImportInvoice(AbstractFormPlugin plugin) {
		String sign = plugin.getPageCache().get("PACKAGE_IMPORT");
		if(StringUtils.isEmpty(sign) && isFromPackageImport(plugin)) {
			setPackageSign(plugin);
			return true;
		}
		return false;
	}
	
	public static boolean isFromPackageImport(AbstractFormPlugin plugin) {
		IFormView formView = plugin.getView();
		String pluginSign = (String)formView.getFormShowParameter().getCustomParam("PACKAGE_SIGN");
		String className = plugin.getClass().getName();
		// Compares against the runtime class name, ignoring case, so a subclass of the named
		// plugin does not match; an empty or missing parameter gives false.
		if(StringUtils.isNotEmpty(pluginSign) && StringUtils.equalsIgnoreCase(pluginSign, className)) {
			return true;
		}
		return false;
	}
	
	public static void setPackageSign(AbstractFormPlugin plugin) {
		if(isFromPackageImport(plugin)) {
			String clickSign = (String)plugin.getView().getFormShowParameter().getCustomParam("PACKAGE_CLICK_SIGN");
			plugin.getView().getPageCache().put("PACKAGE_IMPORT", "PACKAGE_IMPORT");
			plugin.getView().getPageCache().put("package_clickKey", clickSign);
		}
	}
	
	/**
	 * 检查是不是从进件箱进入的单据界面
	 * @param plugin
	 * @return
	 */
	public static boolean checkPackageSign(AbstractFormPlugin plugin) {
		String sign = plugin.getPageCache().get("PACKAGE_IMPORT");
		if(StringUtils.isEmpty(sign)) {
			return false;
		}
		return true;
	}
	
	public static void clearPackageSign(AbstractFormPlugin plugin) {
		String sign = plugin.getPageCache().get("PACKAGE_IMPORT");
		if(StringUtils.isNotEmpty(sign)) {
			plugin.getPageCache().remove("PACKAGE_IMPORT");
			plugin.getPageCache().remove("package_clickKey");
		}
	}
	
	/**
	 * 从进件箱进来的，初始化申请人、部门、公司、费用承担公司
	 * @param plugin
	 */
	public static void initPackageFormData(AbstractFormPlugin plugin) {
		IFormView view = plugin.getView();
		FormShowParameter showParameter = view.getFormShowParameter();
		// Each of the four parameters must be present, since id is read from each one without a
		// null check.
		JSONObject applier = (JSONObject)showParameter.getCustomParam("package_applier");
		JSONObject org = (JSONObject)showParameter.getCustomParam("package_org");
		JSONObject company = (JSONObject)showParameter.getCustomParam("package_company");
		JSONObject costCompany = (JSONObject)showParameter.getCustomParam("package_costCompany");
		
		IDataModel model = view.getModel();

		model.setValue("applier", applier.getLong("id"));
		// The org id fills both costdept and org.
		model.setValue("costdept", org.getLong("id"));
		model.setValue("org", org.getLong("id"));
		model.setValue("company", company.getLong("id"));
		model.setValue("costcompany", costCompany.getLong("id"));
	}
}
