/*
 * Mobile dialog that either sends one of two fixed share cards to a list of users or goes back to
 * the trip report. The chat and handoutredenvelope clicks choose localized title and text plus a
 * form number. shareFormOrBillToYZJ then reads the app info for the tra app, builds the share
 * payload and hands it to a YzjContextMenuClickPlugin bound to this view. Background and
 * placeholder clicks open er_trip_report, or close the dialog when that report is already its
 * parent.
 */
package kd.fi.er.formplugin.mobile;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.form.plugin.YzjContextMenuClickPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.cloudhub.CloudHubAppServiceHelper;
import kd.fi.er.business.servicehelper.ApproveRecoderServiceHelper;
import kd.fi.er.common.ShowPageUtils;
import kd.fi.er.model.FormModel;

/** 
 * @title 标题：群聊页面
*/
public class GroupChatDialogPlugin extends AbstractMobFormPlugin implements ClickListener {
	private static Log logger = LogFactory.getLog(GroupChatDialogPlugin.class);
	//背景
    public static final String BACKGROUNDFLEX = "backgroundflex";
    //占位页
    public static final String PALACEHOLDERFLEX = "palaceholderflex";
    //红包慰问
    public static final String HANDOUTREDENVELOPE = "handoutredenvelope";
    //出差慰问
    public static final String CHAT = "chat";
    //人人出差应用的编码
    public static final String TRA = "tra";
    
    
    @Override
    public void initialize() {
        super.initialize();
        // Listeners are registered in initialize, so click only sees these four keys.
        this.addClickListeners(new String[] { BACKGROUNDFLEX,PALACEHOLDERFLEX,HANDOUTREDENVELOPE,CHAT});
    }

    @Override
    public void click(EventObject evt) {
    	super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        switch (key) {
        case CHAT:
        	createGroupChat(CHAT);
       		break;
        case HANDOUTREDENVELOPE:
        	createGroupChat(HANDOUTREDENVELOPE);
       		break;
       // Both blank areas fall through to the same return path.
       case PALACEHOLDERFLEX:    
       case BACKGROUNDFLEX://点击空白处跳转回出差报告
        	rebackTripReport();
        	break;
        default:
            break;
        }
    }
    
    /**
     * Recipients are read from the user_openid_list custom param supplied by whoever opened the
     * dialog. In both branches pkId and formId get the same form number.
     */
    public void createGroupChat(String chatType) {
    	FormShowParameter parameter = this.getView().getFormShowParameter();
    	List<String> userOpenidList = (List<String>) parameter.getCustomParams().get("user_openid_list");
    	String title = "";
    	String content = "";
    	String cellContent = "";
    	String pkId = "";
    	String formId = "";
    	if(chatType.equals(HANDOUTREDENVELOPE)){
    		title = ResManager.loadKDString("红包慰问", "GroupChatDialogPlugin_0", "fi-er-formplugin");
    		content = ResManager.loadKDString("你有一条未读的红包攻略", "GroupChatDialogPlugin_1", "fi-er-formplugin");
    		cellContent = ResManager.loadKDString("你有一条未读的红包攻略", "GroupChatDialogPlugin_1", "fi-er-formplugin");
    		pkId = "er_sharefrom_handout";
    		formId = "er_sharefrom_handout";
    	}else if(chatType.equals(CHAT)){
    		title = ResManager.loadKDString("出差慰问", "GroupChatDialogPlugin_2", "fi-er-formplugin");
    		content = ResManager.loadKDString("别赶路，去感受路", "GroupChatDialogPlugin_3", "fi-er-formplugin");
    		cellContent = ResManager.loadKDString("别赶路，去感受路", "GroupChatDialogPlugin_3", "fi-er-formplugin");
    		pkId = "er_sharefrom_chat";
    		formId = "er_sharefrom_chat";
    	}
    	shareFormOrBillToYZJ(title, content, cellContent, pkId, formId,userOpenidList);
    }
    
    /**
     * 分享单据到云之家
     * @param title 分享标题
     * @param content 分享的内容
     * @param pkId 单据内码
     * @param userOpenidList 被分享人列表
     */
    public void shareFormOrBillToYZJ(String title, String content, String cellContent, String pkId, String formId,
            List<String> userOpenidList) {
    	// The helper is bound to this view before its interface call.
    	YzjContextMenuClickPlugin yzj = new YzjContextMenuClickPlugin();
        yzj.setView(this.getView());
    	Map<String, Object> YZJAppInfo = CloudHubAppServiceHelper.getAppInfoByNumber(TRA);
		Object appId = YZJAppInfo.get("appid");
        Object appName = YZJAppInfo.get("name");
		// A blank appid only raises a tip; the payload below is still built and sent.
		if(StringUtils.isBlank(appId)){
			this.getView().showTipNotification(
					ResManager.loadKDString("请联系管理员配置云之家人人差旅(tra)的APPID", "GroupChatDialogPlugin_4", "fi-er-formplugin"));
		}
		
        Map<String, Object> mData = new HashMap<>();
        // The same app id is sent as both appId and lightAppId. selected carries the recipients,
        // and the callback URL and thumbnail are sent as empty strings.
        mData.put("appId", appId);
        mData.put("lightAppId", appId);
        mData.put("appName", appName);
        mData.put("title", title);
        mData.put("content", content);
        mData.put("selected", userOpenidList);
        //生成h5Url地址
        mData.put("webpageUrl", ApproveRecoderServiceHelper.getWebpageUrl(formId,pkId));
        mData.put("cellContent", cellContent);
        mData.put("sharedObject", "all");
        mData.put("formid", formId);
        mData.put("pkid", pkId);
        mData.put("callBackUrl", "");
        mData.put("thumbData", "");
        yzj.yzjInterface("share", mData);
    }
    
    public void rebackTripReport() {
    	// Opening the report from inside the report would stack a second copy, so in that case the
    	// dialog just closes.
    	if(!this.getView().getFormShowParameter().getParentFormId().equals("er_trip_report")) {
    		FormModel formModel = new FormModel("er_trip_report", ResManager.loadKDString("报告", "GroupChatDialogPlugin_5", "fi-er-formplugin"), "5",true);
        	ShowPageUtils.showPage(formModel, this);
    	}else {
    		this.getView().close();
    	}
    }
   
}
