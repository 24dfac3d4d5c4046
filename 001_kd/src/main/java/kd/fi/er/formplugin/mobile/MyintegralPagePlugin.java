/*
 * Shows a score homepage either for the current user or for a user picked from the parent view's
 * score list, chosen by the custom parameter isMyView. For the current user it reads year score
 * and praise count from custom parameters and fills the history entry rows. For another user it
 * reads the row at parameter "index" from the parent's entryentity1 and queries the praise count.
 * Both paths then set the avatar, year score, praise count and highest score labels, and tapping
 * the view-score area closes the form.
 */
package kd.fi.er.formplugin.mobile;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.AbstractMobBasePlugIn;
import kd.bos.base.MobileBaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.fi.er.business.servicehelper.CommonServiceHelper;
import kd.fi.er.business.servicehelper.IntegralServiceHelper;
import kd.fi.er.business.utils.ErCommonUtils;
import kd.fi.er.model.FormModel;

public class MyintegralPagePlugin extends AbstractMobBasePlugIn {

	protected static final Map<String, FormModel> controlMap = new HashMap<>();

	@Override
	public void initialize() {
		// These three keys are the only ones click acts on.
		this.addClickListeners(new String[] { "image_viewscore", "flexp_viewscore", "labelap_viewscore" });// 绑定点击事件
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		Map<String, Object> map = this.getView().getFormShowParameter().getCustomParams();
		// Without an isMyView parameter nothing is filled and the page keeps its designed values.
		if (map.size() == 0 || map.get("isMyView") == null)
			return;
		boolean isMyView = (Boolean) map.get("isMyView");
		IFormView view = this.getView();
		Long curUserId = null;
		String avatar;
		int yearScore, praisecount;
		if (isMyView) {
			view.setVisible(false, "flexp_viewscore");
			view.setVisible(true, "flex_history");
			curUserId = CommonServiceHelper.getCurrentUserID();
			CommonServiceHelper.getObjById("bos_user", curUserId);
			avatar = ErCommonUtils.getUserImageFullPath(curUserId);
			// The casts unbox Integer parameters, so a missing myYearScore or myPrasieTotalcount
			// throws NullPointerException.
			yearScore = (int) map.get("myYearScore");
			praisecount = (int) map.get("myPrasieTotalcount");
			// 历史记录
			DynamicObjectCollection historyRecords = IntegralServiceHelper.queryHistoryIntegralRecord(curUserId);
			if (!historyRecords.isEmpty()) {
				IDataModel model = this.getModel();
				// One row is created per history record, and row i is filled from record i.
				int[] index = model.batchCreateNewEntryRow("entryentity", historyRecords.size());
				for (int i = 0; i < index.length; i++) {
					DynamicObject historyRecord = historyRecords.get(i);
					int integraltype = historyRecord.getInt("integraltype");
					// integraltype expense happendate score
					model.setValue("integraltype", integraltype, i);
					// Types 2, 3 and 4 get a localized expense label; any other type leaves
					// expense unset.
					if (integraltype == 2) {
						model.setValue("expense", ResManager.loadKDString("折扣航班", "MyintegralPagePlugin_0",
								"fi-er-formplugin", new Object[0]), i);
					} else if (integraltype == 3) {
						model.setValue("expense", ResManager.loadKDString("酒店积分", "MyintegralPagePlugin_1",
								"fi-er-formplugin", new Object[0]), i);
					} else if (integraltype == 4) {
						model.setValue("expense", ResManager.loadKDString("当天首次登陆", "MyintegralPagePlugin_2",
								"fi-er-formplugin", new Object[0]), i);
					}
					model.setValue("happendate", historyRecord.getDate("happendate"), i);
					Long integralscore = historyRecord.getLong("integralscore");
					// The score is stored as text with a leading plus, so 15 becomes "+15".
					model.setValue("score", "+" + integralscore, i);
				}
			}
		} else {
			view.setVisible(true, "flexp_viewscore");
			view.setVisible(false, "flex_history", "flex_historyintegral");
			// The parent view must be the score list that opened this form, since the row at this
			// index of its entryentity1 supplies name, user, avatar and year score.
			int selectIndex = (int) map.get("index");
			IDataModel pModel = view.getParentView().getModel();
			DynamicObjectCollection scoreDynamicObjects = (DynamicObjectCollection) pModel
					.getDataEntity(true).get("entryentity1");
			DynamicObject sDynamicObject = scoreDynamicObjects.get(selectIndex);
			String name = sDynamicObject.getString("nikename");
			DynamicObject userObj = (DynamicObject) sDynamicObject.get("user");
			curUserId = (Long) userObj.getPkValue();

			MobileBaseShowParameter parameter = new MobileBaseShowParameter();
			parameter.setCaption(String.format("%1$s%2$s", name,
					ResManager.loadKDString("的主页", "MyintegralPagePlugin_3", "fi-er-formplugin", new Object[0])));
			avatar = sDynamicObject.getString("avatar");
			yearScore = sDynamicObject.getInt("yearscore");
			// The praise count for another user is queried, unlike the own-view branch, which
			// takes it from the parameters.
			DynamicObject obj = IntegralServiceHelper.getMyScoreList(curUserId);
			praisecount = obj.getInt("praisecount");
		}

		// curUserId is set by both branches, so the highest score always belongs to the user being
		// shown.
		Long integralscore = IntegralServiceHelper.getHighestScore(curUserId);
		((Image) getControl("image_avatar")).setUrl(avatar);
		((Label) getControl("yearscorev")).setText(String.valueOf(yearScore));
		((Label) getControl("prasiecountv")).setText(String.valueOf(praisecount));
		((Label) getControl("labelap_scorev")).setText(String.valueOf(integralscore));
	}

	@Override
	public void click(EventObject evt) {
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		switch (key) {
		case "labelap_viewscore":
		case "image_viewscore":
		case "flexp_viewscore":
			this.getView().setVisible(false, "flexp_viewscore");
			this.getView().setVisible(true, "flex_history");
			// Any of the three view-score keys closes the form after swapping the visible panels.
			this.getView().close();
			break;
		default:
			break;
		}
	}

}
