/*
 * Opens the mobile payee information form when the user clicks either add bank card label or the
 * image. All three controls open the same form with the same parameters, so the handlers do not
 * differ in behaviour.
 */
package kd.fi.er.formplugin.mobile;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.AbstractMobBasePlugIn;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.fi.er.common.ShowPageUtils;

/**
 * 移动端添加银行卡插件
 * 
 */
public class AddBankCardPlugin extends AbstractMobBasePlugIn {

	/**
	 * 注册点击监听
	 */
	@Override
	public void initialize() {
		super.initialize();
		// Clicks on controls not listed here never reach the click handler.
		this.addClickListeners(new String[] { "labelap_addbankcard1", "labelap_addbankcard", "imageap" });

	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		final String key = source.getKey();
		// Both maps are created anew on each click, so parameters from one click never carry over
		// to the next.
		final Map<String, Object> paramMap = new HashMap<>(); // 打开页面的参数集
		final Map<String, Object> mapCustomParam = new HashMap<String, Object>(); // 自定义参数集

		switch (key) {
		// Each case sets form id er_payeer_mob, a localized title, form type "8", and a custom
		// parameter map with MUTEX_OPER_KEY set to modify, nested under customParam.
		case "labelap_addbankcard":
			paramMap.put("formId", "er_payeer_mob");
			paramMap.put("formName", ResManager.loadKDString("收款信息", "AddBankCardPlugin_0", "fi-er-formplugin"));
			paramMap.put("formType", "8");
			mapCustomParam.put("MUTEX_OPER_KEY", "modify");
			paramMap.put("customParam", mapCustomParam);
			// 打开收款信息页面
			ShowPageUtils.showPage(paramMap, this);
			break;
		case "labelap_addbankcard1":
			paramMap.put("formId", "er_payeer_mob");
			paramMap.put("formName", ResManager.loadKDString("收款信息", "AddBankCardPlugin_0", "fi-er-formplugin"));
			paramMap.put("formType", "8");
			mapCustomParam.put("MUTEX_OPER_KEY", "modify");
			paramMap.put("customParam", mapCustomParam);
			// 打开收款信息页面
			ShowPageUtils.showPage(paramMap, this);
			break;
		case "imageap":
			paramMap.put("formId", "er_payeer_mob");
			paramMap.put("formName", ResManager.loadKDString("收款信息", "AddBankCardPlugin_0", "fi-er-formplugin"));
			paramMap.put("formType", "8");
			mapCustomParam.put("MUTEX_OPER_KEY", "modify");
			paramMap.put("customParam", mapCustomParam);
			// 打开收款信息页面
			ShowPageUtils.showPage(paramMap, this);
			break;
		// Other controls' clicks do nothing here.
		default:
			break;
		}

	}
	
	

}
