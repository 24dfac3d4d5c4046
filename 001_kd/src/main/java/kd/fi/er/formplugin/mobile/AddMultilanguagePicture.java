/*
 * Replaces the background image of the flexpanelap panel during initialization when the current
 * language is neither simplified nor traditional Chinese.
 */
package kd.fi.er.formplugin.mobile;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.container.Container;
import kd.bos.form.plugin.AbstractMobFormPlugin;

public class AddMultilanguagePicture extends AbstractMobFormPlugin {

	/**
     * 初始化参数
     */
	@Override
	public void initialize() {
		super.initialize();
		Container control = this.getControl("flexpanelap");
		//非中文语言时替换背景图片，中文时使用默认图片
		String language = ResManager.getLanguage();
		if(!language.equals("zh_CN")&&!language.equals("zh_TW")){
			String url = "/images/mobile/business_pic/image_principle_l.png";
			control.setBackgroundImg(url);
		}
		
	}



}
