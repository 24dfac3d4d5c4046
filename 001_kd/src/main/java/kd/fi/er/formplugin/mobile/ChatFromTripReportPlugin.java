/*
 * After new data is created, picks a random background image and sets it on the "back" control
 * through the client view proxy. Two static arrays each hold six image paths: one set is used when
 * the language is exactly "zh_CN", and a parallel "_l" set is used for any other language. The
 * chosen relative path is turned into a full URL by UrlService before it is sent to the client.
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

public class ChatFromTripReportPlugin extends AbstractMobFormPlugin {
    /**
     * Used only to log each call to initialize.
     */
    private static final Log logger = LogFactory.getLog(ChatFromTripReportPlugin.class);
    private static String CHATBGURL0 = ("/images/mobile/business_pic/image_sharing1.png");
    private static String CHATBGURL1 = ("/images/mobile/business_pic/image_sharing11.png");
    private static String CHATBGURL2 = ("/images/mobile/business_pic/image_sharing2.png");
    private static String CHATBGURL3 = ("/images/mobile/business_pic/image_sharing3.png");
    private static String CHATBGURL4 = ("/images/mobile/business_pic/image_sharing4.png");
    private static String CHATBGURL5 = ("/images/mobile/business_pic/image_sharing5.png");
    /**
     * Filled from the six constants in the static block below; static initializers run in textual
     * order, so those constants are already set.
     */
    private static String[] backUrls = null;
    static {
        backUrls = new String[] { CHATBGURL0, CHATBGURL1, CHATBGURL2, CHATBGURL3, CHATBGURL4, CHATBGURL5};
    }

    private static String CHATBGURL00 = ("/images/mobile/business_pic/image_sharing1_l.png");
    private static String CHATBGURL10 = ("/images/mobile/business_pic/image_sharing11_l.png");
    private static String CHATBGURL20 = ("/images/mobile/business_pic/image_sharing2_l.png");
    private static String CHATBGURL30 = ("/images/mobile/business_pic/image_sharing3_l.png");
    private static String CHATBGURL40 = ("/images/mobile/business_pic/image_sharing4_l.png");
    private static String CHATBGURL50 = ("/images/mobile/business_pic/image_sharing5_l.png");
    /**
     * Holds the "_l" paths in the same order as backUrls, so the same index refers to the same
     * picture in either set.
     */
    private static String[] backUrls0 = null;
    static {
        backUrls0 = new String[] { CHATBGURL00, CHATBGURL10, CHATBGURL20, CHATBGURL30, CHATBGURL40, CHATBGURL50};
    }

    @Override
    public void initialize() {
        super.initialize();
        logger.info("ChatFromTripReportPlugin initialize again");
    }

    /**
     * Sets the image only when new data is created, not when existing data is loaded.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        setBgImage();
    }

    /**
     * Only the exact string "zh_CN" selects the first set; any other language value, including
     * another Chinese locale, gets the "_l" set.
     */
    private void setBgImage() {
        String language = ResManager.getLanguage();
        // Placeholder value; both branches below overwrite it.
        String url = " ";
        if(language.equals("zh_CN")) {
            url = getBgUrl();
        }
        else {
            url = getBgUrl_l();
        }
        String imageFullUrl = UrlService.getImageFullUrl(url);
        IClientViewProxy clientViewProxy = this.getView().getService(IClientViewProxy.class);
        // The full URL is passed as the single argument to the client method "setBackgroundImg".
        clientViewProxy.invokeControlMethod("back", "setBackgroundImg", new Object[]{imageFullUrl});
    }

    /**
     * 获取背景图片Url
     */
    private String getBgUrl()
    {
        // The default is the first path of the set; it is kept only if the array is null or empty.
        String url = "/images/mobile/business_pic/image_sharing1.png";
        // nextInt(6) returns 0 to 5 with equal chance; for example, 3 selects image_sharing3.png.
        SecureRandom random = new SecureRandom();
        if(backUrls != null && backUrls.length > 0) {
            int index = random.nextInt(backUrls.length);
            url = backUrls[index];
        }
        return url;
    }

    /**
     * 获取背景图片Url
     */
    private String getBgUrl_l()
    {
        // Same fallback rule as getBgUrl, using the first "_l" path.
        String url = "/images/mobile/business_pic/image_sharing1_l.png";
        SecureRandom random = new SecureRandom();
        if (backUrls0 != null && backUrls0.length > 0) {
            // Index 1 here gives image_sharing11_l.png, matching image_sharing11.png at index 1 in
            // backUrls.
            int index = random.nextInt(backUrls0.length);
            url = backUrls0[index];
        }
        return url;
    }
}
