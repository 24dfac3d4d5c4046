/*
 * Sets a randomly chosen background image on the mobile share page each time its new data is
 * created. The language check picks the image set: exactly "zh_CN" uses the plain five images, and
 * any other language uses the "_l" variants. The chosen relative path becomes a full image URL and
 * is sent to the "back" control through the client view proxy. Both image arrays are static,
 * filled once in static blocks, and shared by every instance.
 */
package kd.fi.er.formplugin.mobile;

import java.security.SecureRandom;
import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.url.UrlService;

/**
 * 分享页面
 */
public class HandOutRedEnvelopePlugin extends AbstractMobFormPlugin {

	private static final Log logger = LogFactory.getLog(HandOutRedEnvelopePlugin.class);    
	
	/**
	 * Relative image paths; a fixed index in backUrls matches the same-numbered image in
	 * backUrlsL.
	 */
	private static String BG_URL_0 = "/images/mobile/business_pic/image_sharing10.png";
    private static String BG_URL_1 = "/images/mobile/business_pic/image_sharing6.png";
    private static String BG_URL_2 = "/images/mobile/business_pic/image_sharing7.png";
    private static String BG_URL_3 = "/images/mobile/business_pic/image_sharing9.png";
    private static String BG_URL_4 = "/images/mobile/business_pic/image_sharing8.png";
    private static String[] backUrls = null;

    static {
    	// The array order has no effect on the choice, because the pick is uniform over all five
    	// entries.
    	backUrls = new String[] {BG_URL_0, BG_URL_1, BG_URL_2, BG_URL_3, BG_URL_4};
    }
    
    @Override
    public void initialize() {
        super.initialize();
        logger.info("HandOutRedEnvelopePlugin initialize again");
    }
	
	// 创建新的数据后，触发的事件
	@Override
	public void afterCreateNewData(EventObject e) {
		// This runs once per new data set, so the background can differ each time the page opens.
		setBgImage();
	}

	// 设置背景
	private void setBgImage() {
		//简体中文与其他语言设置不同背景图
		String backgroundImgUrl = " ";
		String language = ResManager.getLanguage();
		// Only exact "zh_CN" counts as simplified Chinese; "zh_TW" and every other language get
		// the localized images.
		if (!language.equals("zh_CN")) {
			backgroundImgUrl = getBgUrlL();
		} else {
			backgroundImgUrl = getBgUrl();
		}
		backgroundImgUrl = UrlService.getImageFullUrl(backgroundImgUrl);
		
		//设置控件背景代码
		IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
		// Calls the client-side setBackgroundImg method of the "back" control with the full URL as
		// its only argument.
		clientViewProxy.invokeControlMethod("back", "setBackgroundImg", new Object[]{backgroundImgUrl});
	}

	private String getBgUrl() {
	    String url = BG_URL_0;
	    SecureRandom random = new SecureRandom();
        if (backUrls != null && backUrls.length > 0) {
            // nextInt(5) returns 0 to 4 evenly; for example, index 2 gives image_sharing7.png.
            // BG_URL_0 is used only if the array is null or empty.
            int index = random.nextInt(backUrls.length);
            url = backUrls[index];
        }
        return url;
	}
	
	
	private static String BG_URL_L_0 = "/images/mobile/business_pic/image_sharing10_l.png";
    private static String BG_URL_L_1 = "/images/mobile/business_pic/image_sharing6_l.png";
    private static String BG_URL_L_2 = "/images/mobile/business_pic/image_sharing7_l.png";
    private static String BG_URL_L_3 = "/images/mobile/business_pic/image_sharing9_l.png";
    private static String BG_URL_L_4 = "/images/mobile/business_pic/image_sharing8_l.png";
    private static String[] backUrlsL = null;

    static {
    	backUrlsL = new String[] {BG_URL_L_0, BG_URL_L_1, BG_URL_L_2, BG_URL_L_3, BG_URL_L_4};
    }
    private String getBgUrlL() {
	    String url = BG_URL_L_0;
	    SecureRandom random = new SecureRandom();
        if (backUrlsL != null && backUrlsL.length > 0) {
            // Same uniform pick as getBgUrl, applied to the "_l" images.
            int index = random.nextInt(backUrlsL.length);
            url = backUrlsL[index];
        }
        return url;
	}
}
