/*
 * Adjusts the portal grid-container layout before it is applied: resetGridContainerLayout passes
 * the incoming layout JSON through processLayout and resets the "gridcontainerap" control with the
 * result. processLayout looks up the current user's company and, unless reimbursement control by
 * company is enabled for it, shrinks one fixed card to zero width and height.
 */
package kd.fi.er.formplugin.daily.mainpage;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.ext.form.container.GridContainer;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.pluginnew.GridContainerPlugin;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.business.utils.SystemParamterUtil;

import org.apache.commons.lang3.StringUtils;

public class ExpMainpageFormplugin extends GridContainerPlugin {
	private static final Log log = LogFactory.getLog(ExpMainpageFormplugin.class);
	
	public void resetGridContainerLayout(String layout) {
		GridContainer gc = this.getView().getControl("gridcontainerap");
		log.info("处理前的layout:"+layout);
		layout = processLayout(layout);
		log.info("处理后的layout:"+layout);
		gc.reset(layout);
	}
	
	private String processLayout(String layout) {
		Long companyId = ErCommonUtils.getCompany(Long.valueOf(RequestContext.get().getUserId()));
		boolean isControl = false;
		// A null company is only logged; isControl stays false, so the card gets hidden.
		if(companyId == null) {
			log.warn("当前用户的非兼职部门找不到上级或平级公司");
		} else {
			isControl = SystemParamterUtil.isEnableReimburseControlByCompany(companyId);
		}
		if(isControl) {
			log.info("当前用户所在公司开启了额度控制, 需要显示'可用额度'卡片");
			return layout;
		}
		
		JSONArray layoutJsons = JSON.parseArray(layout);
		// Only the first entry whose "i" matches is zeroed, and the array is re-serialised even
		// when no entry matches.
		for(int i=0; i<layoutJsons.size(); i++) {
			JSONObject layoutJson = layoutJsons.getJSONObject(i);
			String cardIndex = layoutJson.getString("i");
			if(StringUtils.equals(cardIndex, "503433489312418816")) {
				layoutJson.put("w", 0);
				layoutJson.put("h", 0);
				break;
			}
		}
		return layoutJsons.toJSONString();
	}
}
