/*
 * Shows a mobile leaderboard of year scores and daily praises for users in the board user's main
 * organization and its first-level sub-organizations. refreshIntegral clears both entry grids and
 * refills them with up to 50 ranked rows and one row for the board user. It also caches that
 * user's year score and praise total in the page cache. It runs on creation and again after every
 * click, and the praise toggles call IntegralServiceHelper just before that reload. Row clicks
 * open a personal page form, and its close callback reopens the user's own page. After each data
 * bind, share text and URLs are built and stored in the page cache and in the form's custom
 * params.
 */
package kd.fi.er.formplugin.mobile;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractMobBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.YzjShareDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.AbstractGrid;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.IntegralServiceHelper;
import kd.fi.er.common.ShowPageUtils;

/**
 * <p>排行榜界面插件<p>
 */
public class IntegralboardPagePlugin extends AbstractMobBillPlugIn implements RowClickEventListener {

	private Log logger = LogFactory.getLog(IntegralboardPagePlugin.class);

	/**
	 * These counters belong to this board's plugin instance; myRank keeps the last computed value
	 * until the next refresh assigns it.
	 */
	private int myRank = 1; // 我的排名
	private int myPrasiecount = 0; // 今日点赞数
	/**
	 * refreshIntegral writes this and myYearScore to the page cache, and ChoooseMyEntryRow reads
	 * them back through getCachedScore.
	 */
	private int myPrasieTotalcount = 0; // 点赞总数
	private int myYearScore = 0; // 年度积分

	@Override
	public void initialize() {
		// Keys not handled in click's switch, such as the two cardentry ones, still reach its
		// default branch, so clicking them also reloads the board.
		this.addClickListeners(new String[]{"on", "off", "myon", "myoff",
				"flex_viewintegralrule","labelap_viewintegralrule", "image_viewintegralrule","cardentry_ispraise","cardentry_mypraise"});
        //分录点击
		AbstractGrid mygrid = this.getView().getControl("entryentity_my");
		// Both grids need row listeners because entryRowClick chooses the page to open from the
		// grid's key.
		mygrid.addRowClickListener(this);
		AbstractGrid grid = this.getView().getControl("entryentity1");
		grid.addRowClickListener(this);
		//根据语言环境， 加载背景图
		Container control = (Container)this.getControl("flex_viewintegralrule");
		String language = ResManager.getLanguage();
		// Any language other than zh_CN gets the alternate banner image; zh_CN keeps the
		// background set on the form.
		if(!language.equals("zh_CN"))
		{
			String url =  "/images/mobile/business_pic/image_banner_best_l.png";
			control.setBackgroundImg(url);
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// 初始化数据加载
		Long curUserId = CommonServiceHelper.getCurrentUserID();
		// A non-blank shareUserId custom param replaces the current user as the one whose board is
		// loaded; shareBillToYZJ puts a value under the same key.
		if(!StringUtils.isBlank(this.getView().getFormShowParameter().getCustomParams().get("shareUserId"))){
			curUserId = (Long)this.getView().getFormShowParameter().getCustomParams().get("shareUserId");
		}
		refreshIntegral(curUserId);
	}


	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control source = (Control) evt.getSource();
		String key = source.getKey();
		// 排行榜数据
		AbstractGrid grid=this.getView().getControl("entryentity1");
		IDataModel model = this.getModel();
		// A result of -1 means no row has focus, which leaves userId null for the on/off branches
		// below.
		int index = grid.getEntryState().getFocusRow();
		Long userId = null;
		if(index != -1){
			DynamicObject user = (DynamicObject) model.getValue("user", index);
			userId = (Long)user.getPkValue();
		}
		// 我的主页数据
        int myIndex = model.getEntryCurrentRowIndex("entryentity_my");
        Long curUserId = CommonServiceHelper.getCurrentUserID();
        // 处理点赞、取消点赞事件
		switch (key) {
		// myon and myoff act on the user's own row, so giver and receiver are both curUserId; myon
		// removes the praise and lowers the score, and myoff adds it back in the opposite order of
		// flag, record, score and table.
		case "myon": //我的
			model.setValue("myispraise", "0", myIndex);
			// 删除点赞记录
			IntegralServiceHelper.deletePraiseRecord(curUserId, curUserId);
			// 调用积分生成服务组件, 添加/减少积分
			IntegralServiceHelper.insertUserScore(curUserId, 0, false, true);
			//被点赞人信息从缓存，取消点赞
			IntegralServiceHelper.deletePraiseIntegralRercord(curUserId);
			break;
		case "myoff":
			model.setValue("myispraise", "1", myIndex);
			// 添加被点赞人信息到缓存
			IntegralServiceHelper.insertPraiseRecord(curUserId, curUserId);
			// 调用积分生成服务组件, 添加/减少积分
			IntegralServiceHelper.insertUserScore(curUserId, 0, true, false);
			//添加被点赞人信息到数据库表
			IntegralServiceHelper.insertPraiseIntegralRercord(curUserId);
			break;
		case "on":
			// When the focused ranking row is the current user, the toggle opens the personal page
			// instead of praising from the list.
			if(curUserId.equals(userId) ) {//我的点赞(取消)，转为点赞或取消点赞弹出我的界面
				model.setValue("ismy", true, index);
				ChoooseMyEntryRow();
			}else {
				model.setValue("ispraise", "0", index);
				// 删除点赞记录
				IntegralServiceHelper.deletePraiseRecord(curUserId, userId);
				// 调用积分生成服务组件, 添加/减少积分
				IntegralServiceHelper.insertUserScore(userId, 0, false, true);
				//被点赞人信息从缓存，取消点赞
				IntegralServiceHelper.deletePraiseIntegralRercord(userId);
			}
			break;
		case "off":
			if(curUserId.equals(userId) ) {//我的点赞，转为取消点赞
				model.setValue("ismy", true, index);
				ChoooseMyEntryRow();
			}else{//点赞
				model.setValue("ispraise", "1", index);
				// 添加被点赞人信息到缓存
				IntegralServiceHelper.insertPraiseRecord(curUserId, userId);
				// 调用积分生成服务组件, 添加/减少积分
				IntegralServiceHelper.insertUserScore(userId, 0, true, false);

				//添加被点赞人信息到数据库表
				IntegralServiceHelper.insertPraiseIntegralRercord(userId);
			}
			break;

		case "labelap_viewintegralrule":
		// All three rule controls open the same rule form with formType "5".
		case "flex_viewintegralrule":
		case "image_viewintegralrule":
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("formId", "er_integralrule_m");
			paramMap.put("formName", ResManager.loadKDString("低碳积分规则","IntegralboardPagePlugin_0","fi-er-formplugin"));
			paramMap.put("formType", "5");
			ShowPageUtils.showPage(paramMap, this);
			break;
		// After every branch, including unhandled keys, the board is reloaded for the current user
		// and the view redrawn, so the flags set above are replaced by freshly queried values.
		default:
			break;



		}
		// 重新加载排办列表数据
		refreshIntegral(curUserId);
		// 刷新页面
		this.getView().updateView();
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Share data is rebuilt after every bind, so the shared year score follows the latest
		// record.
		shareBillToYZJ();
	}

	/**
     * 单行单击事件：按分录打开对应的主页
     */
	@Override
	public void entryRowClick(RowClickEvent event) {
		// 最后点击的是列表中的控件
		CardEntry source = (CardEntry) event.getSource();
		// 点击，触发的动作
		String key = source.getKey();
		//判断
		switch (key) {
		// The own grid always opens the user's own page; the ranking grid first checks whether the
		// focused row is the current user.
		case "entryentity_my":
			ChoooseMyEntryRow();
			break;
		case "entryentity1":
			ChoooseEntryRows();
			break;
		default:
			break;
		}
	}
	/**
     * 双击事件
     */

	public void entryRowDoubleClick(RowClickEvent event) {

	}

	//我的主页点击
	private void ChoooseMyEntryRow() {

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("formId", "er_myintegralview");
		paramMap.put("formName", ResManager.loadKDString("我的主页","IntegralboardPagePlugin_1","fi-er-formplugin"));
		paramMap.put("formType", "5");
		// needCallBack asks for a close callback, and closedCallBack reopens this page when the
		// action id is er_myintegralview.
		paramMap.put("needCallBack", Boolean.TRUE);
		//我的界面参数
		Map<String, Object> mapCustomParam = new HashMap<String, Object>();
		mapCustomParam.put("isMyView", true);
		// These come from the last refreshIntegral; getCachedScore yields 0 if nothing has been
		// cached yet.
		mapCustomParam.put("myPrasieTotalcount", getCachedScore("myPrasieTotalcount"));
		mapCustomParam.put("myYearScore", getCachedScore("myYearScore"));
		paramMap.put("customParam", mapCustomParam);
		ShowPageUtils.showPage(paramMap, this);

	}
	//其他人点击主页
	private void ChoooseEntryRows() {
		AbstractGrid grid = this.getView().getControl("entryentity1");
        // Only this focused row index is passed to the other user's page, not the user id.
        int index = grid.getEntryState().getFocusRow();
		//点击ID
		DynamicObject focusUser = (DynamicObject) this.getModel().getValue("user", index);
		Long focusUserId = (Long)focusUser.getPkValue();
		Long curUserId = CommonServiceHelper.getCurrentUserID();
		//当前用户，相同处理，自己界面操作
		if(focusUserId.compareTo(curUserId)==0) {
			ChoooseMyEntryRow();
			return;
		}

		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("formId", "er_myintegralview");
		paramMap.put("formName", ResManager.loadKDString("我的主页","IntegralboardPagePlugin_1","fi-er-formplugin"));
		paramMap.put("formType", "5");
		paramMap.put("needCallBack", Boolean.TRUE);  //需要回掉
		//排行界面参数
		Map<String, Object> mapCustomParam = new HashMap<String, Object>();
		mapCustomParam.put("isMyView", false);
		mapCustomParam.put("index", index);
		paramMap.put("customParam", mapCustomParam);
		ShowPageUtils.showPage(paramMap, this);

	}

	/**
     * 我的主页关闭回掉事件：
     * 重新打开我的主页
     */
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		String actionId = closedCallBackEvent.getActionId();
		if ("er_myintegralview".equalsIgnoreCase(actionId)) {
			ChoooseMyEntryRow();
		}
	}
	private String getCallBackUrl() {
		String formid = this.getView().getFormShowParameter().getFormId();
		String callBackUrl = "";
		RequestContext requestContext = RequestContext.get();
		String clientUrl = requestContext.getClientUrl();
		// The base URL is the client URL cut at the last "/form/invokeAction.do", or at
		// "/form/batchInvokeAction.do" when the first is absent or at index 0. For example,
		// "/ierp/form/invokeAction.do" with form F and user U gives
		// "/ierp/auth/yzjChatCallbackAction.do?&formId=F&pkId=U"; with neither marker found the
		// result is "".
		int last = clientUrl.lastIndexOf("/form/invokeAction.do");
		if (last <= 0) {
			last = clientUrl.lastIndexOf("/form/batchInvokeAction.do");
		}
		if (last > 0) {
			clientUrl = clientUrl.substring(0, last);
			callBackUrl = clientUrl + "/auth/yzjChatCallbackAction.do?";
			if (!"".equalsIgnoreCase(formid) && !StringUtils.isBlank(formid)) {
				callBackUrl += "&formId=" + formid;
			}
			if (requestContext.getUserId() != null) {
				String pkid = requestContext.getUserId();
				callBackUrl += "&pkId=" + pkid;
			}
		}
		return callBackUrl;
	}

	/**
     * 加载排行榜数据
     */
	private void refreshIntegral(long curUserId) {

		logger.info("加载积分列表数据 curUserId:"+curUserId);
		IDataModel model = this.getModel();
		//人员列表
		DynamicObject dataEntity = model.getDataEntity(true);
		// 我的积分排行,当前用户在第一行
		DynamicObjectCollection myEntry = (DynamicObjectCollection) dataEntity.get("entryentity_my");
		// Both grids are emptied and the view redrawn before any query runs, so every refresh
		// rebuilds the rows from scratch.
		if(!myEntry.isEmpty()) myEntry.clear();
		//积分列表
		DynamicObjectCollection entrys = (DynamicObjectCollection) dataEntity.get("entryentity1");
		if(!entrys.isEmpty()) entrys.clear();
		this.getView().updateView();

		long Orgid=UserServiceHelper.getUserMainOrgId(curUserId);
		//查询范围：用户主组织及其一级下级组织的人员列表
		List<Long> Orgids =new ArrayList<Long>();
		Orgids.add(Orgid);
		//获取所有一级下级Orgid
		List<Long> subOrgIds = OrgUnitServiceHelper.getSubOrgLimitLevel(Orgids,1,true);
        //取人员列表
		List<Long> allUserList = UserServiceHelper.getAllUsersOfOrg(subOrgIds,false);
		//查询当前用户今日点赞列表
		StringBuilder userIdsBuffer = new StringBuilder(String.valueOf(curUserId));
		// userIdsBuffer starts with curUserId and noteBuffer with one "?". Each of the first 50
		// ranked users adds ",id" and ",?", so with 3 ranked users the buffers are "cur,a,b,c" and
		// "?,?,?,?", one placeholder per id.
		StringBuilder noteBuffer = new StringBuilder("?");

		//当前用户今日点赞哈希表
		Map<Long,Integer> praiseCountMap=null;
		// 加载积分排行数据
		DynamicObjectCollection scoreDynamicObjects = IntegralServiceHelper.getPraiseUserDataSet(allUserList,curUserId);

		if (scoreDynamicObjects != null && !scoreDynamicObjects.isEmpty()) {
			// 显示50条
			int loopIdx = 0;
			// This loop walks every ranked user, not only the first 50, so a user ranked 73rd of
			// 80 gets myRank 73; uid is unboxed to compare with the primitive curUserId.
			for (DynamicObject obj : scoreDynamicObjects) {
				loopIdx++;
				Long uid = obj.getLong("user");
				if (uid == curUserId) {
					myRank = loopIdx;
				}
				if (loopIdx <= 50) {
					userIdsBuffer.append(",");
					userIdsBuffer.append(uid);
					noteBuffer.append(",?");
				}
			}
		}
		//查询当前用户今日点赞列表
		praiseCountMap = IntegralServiceHelper.getUserCurrentDayPraiseCountMap(userIdsBuffer.toString(),noteBuffer);

		if (scoreDynamicObjects != null && !scoreDynamicObjects.isEmpty()) {
			// 显示50条
			int newEntrySize = scoreDynamicObjects.size() > 50 ? 50 : scoreDynamicObjects.size();
			model.batchCreateNewEntryRow("entryentity1", newEntrySize);
			for (int i = 0; i < newEntrySize; i++) {
				DynamicObject scoreDynamicObject = scoreDynamicObjects.get(i);
				long userId = scoreDynamicObject.getLong("user");
				if (curUserId == userId) {
					// myRank is set here for the first 50 shown; the loop above sets it for
					// users ranked lower.
					myRank = i+1;
				}
				int rank = i+1;
				model.setValue("ranking", rank, i);

				model.setValue("avatar", scoreDynamicObject.getString("avatar"), i);
				model.setValue("nikename", scoreDynamicObject.getString("name"), i);
				model.setValue("user", userId, i);

				//当前数据当天点赞量
				int praisecount=getUserPraiseCount(praiseCountMap,userId);

				if(praisecount >0){//当天已点赞
					model.setValue("isPraise", "1", i);
				}else{
					model.setValue("isPraise", "0", i);
				}
				model.setValue("praisecount", praisecount, i);
				model.setValue("yearscore", scoreDynamicObject.getString("yearscore"), i);
			}
		}

		// 加载我的积分数据
		try {
			// A failure anywhere in this block is only logged, so the ranked rows stay filled
			// while the own row may be missing.
			DynamicObject myScore = IntegralServiceHelper.getMyScoreList(curUserId);
			String myAvatar;
			// With no score record the user is ranked after everyone returned, e.g. 12 ranked
			// users gives rank 13, and the year score and total are reset to zero.
			if (myScore == null) {
				//用户信息
				DynamicObject userDynamicObject = CommonServiceHelper.getObjById("bos_user", curUserId);
				myAvatar = userDynamicObject.getString("picturefield");
				myYearScore = 0;
				myPrasieTotalcount = 0;
				if (scoreDynamicObjects != null) {
					// 当前用户的排名
					myRank = scoreDynamicObjects.size() + 1;
				}
			} else {
				myAvatar = myScore.getString("user.picturefield");
				//查询总积分
				myYearScore = myScore.getInt("yearscore");
                //点赞数据
				myPrasieTotalcount = myScore.getInt("praisecount");
			}
			//当前用户今日点赞数
			myPrasiecount = getUserPraiseCount(praiseCountMap,curUserId);
			// The values are stored as strings so that getCachedScore can parse them when the
			// personal page is opened.
			this.getPageCache().put("myYearScore", String.valueOf(myYearScore));
			this.getPageCache().put("myPrasieTotalcount", String.valueOf(myPrasieTotalcount));
			//当前用户创建一条记录
			int myIndex = model.createNewEntryRow("entryentity_my");

			model.setValue("myranking", myRank, myIndex);
			model.setValue("myavatar", myAvatar, myIndex);
			model.setValue("myyearscore", myYearScore, myIndex);
			model.setValue("mypraisecount", myPrasiecount, myIndex);
			model.setValue("myuser", curUserId, myIndex);

			// 被点赞了
			if(myPrasiecount >0)
			{
				model.setValue("myisPraise", "1", myIndex);
			}else
			{
				model.setValue("myisPraise", "0", myIndex);
			}




		} catch (Exception e) {

			logger.error("IntegralboardPagePlugin>>>",e);

		}

	}
	private void shareBillToYZJ() {
		// The share service is registered and its data rebuilt on every call.
		this.getView().addService(YzjShareDataModel.class, new YzjShareDataModel());
		String title = this.getView().getFormShowParameter().getFormConfig().getCaption().toString();
		String formid = this.getView().getFormShowParameter().getFormId();
		String formUrl = "";
		FormShowParameter showParameter = this.getView().getFormShowParameter();
		String pkid = "";
		if (!StringUtils.isBlank(showParameter.getFormId())) {
			// pkid holds the form id here, so a found URL ends "/?pkId=" plus the form id. For
			// example, "/ierp/form/invokeAction.do" with form F gives
			// "/ierp/mobile.html?ierpanchor=form/F/?pkId=F".
			pkid = showParameter.getFormId();
		}
		RequestContext requestContext = RequestContext.get();
		String clientUrl = requestContext.getClientUrl();
		int last = clientUrl.lastIndexOf("/form/invokeAction.do");
		if (last <= 0) {
			last = clientUrl.lastIndexOf("/form/batchInvokeAction.do");
		}
		if (last > 0) {
			clientUrl = clientUrl.substring(0, last);
			formUrl = clientUrl + "/mobile.html?ierpanchor=form/" + formid;
			if (!"".equalsIgnoreCase(pkid) && !StringUtils.isBlank(pkid)) {
				formUrl += "/?pkId=" + pkid;
			}

		}
		//分享信息
		DynamicObject myScore = IntegralServiceHelper.getMyScoreList(CommonServiceHelper.getCurrentUserID());
		int yearscore = 0;
		// The shared score is the current user's year score, or 0 when that user has no score
		// record.
		if(myScore != null) yearscore = myScore.getInt("yearscore");
		// The content is the two localized strings with the year score between them.
		String content = String.format("%1$s%2$s%3$s",
				ResManager.loadKDString("我的积分是","IntegralboardPagePlugin_2","fi-er-formplugin"),
				yearscore,
				ResManager.loadKDString(",低碳出差,我为自己带盐,快到碗里来点赞~","IntegralboardPagePlugin_3","fi-er-formplugin"));
		String webpageUrl = formUrl;
		Map<String, Object> map = new HashMap<>();
		map.put("title", title);
		map.put("content", content);
		map.put("webpageUrl", webpageUrl);
		map.put("cellContent", content);
		map.put("callBackUrl", getCallBackUrl());
		map.put("formid", formid);
		map.put("pkId", CommonServiceHelper.getCurrentUserID());
		map.put("shareUserId", CommonServiceHelper.getCurrentUserID());
		this.getPageCache().put("yzjShareData", SerializationUtils.toJsonString(map));
		// 对象赋值
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			this.getView().getFormShowParameter().setCustomParam(entry.getKey(), entry.getValue());
		}
		logger.info("the integralboard share flag infos of webpageUrl is" + webpageUrl );
	}
	private int getUserPraiseCount(Map<Long,Integer> praiseCountMap,Long userId) {
		int count = 0;
		// A null map or a user without an entry counts as 0 praises.
		if(null != praiseCountMap) {
			count = praiseCountMap.getOrDefault(userId, 0);
		}
		return count;
	}

	private int getCachedScore(String key) {
		String value = this.getPageCache().get(key);
		// An absent key gives 0; present values were written with String.valueOf, so parseInt
		// reads them back.
		return value == null ? 0 : Integer.parseInt(value);
	}
}
