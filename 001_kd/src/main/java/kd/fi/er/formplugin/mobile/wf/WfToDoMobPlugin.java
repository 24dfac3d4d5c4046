/*
 * Loads the custom parameter "url" into the iframeap control after data binding, but only when the
 * page was opened from a parent view. A missing url is logged and leaves the frame unchanged.
 */
package kd.fi.er.formplugin.mobile.wf;

import java.util.EventObject;
import java.util.Optional;

import kd.bos.form.IFormView;
import kd.bos.form.control.IFrame;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class WfToDoMobPlugin extends AbstractFormPlugin {

	Log log=LogFactory.getLog(WfToDoMobPlugin.class);
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		IFormView view = getView();
		//弹出页面
		if (view.getParentView()!=null){
			Object url = view.getFormShowParameter().getCustomParams().get("url");
			log.info("待办url："+url);
			Optional.ofNullable(url).ifPresent(r->{
				IFrame iframeap = getControl("iframeap");
				iframeap.setSrc(r.toString());
			});
		}
	}
}
