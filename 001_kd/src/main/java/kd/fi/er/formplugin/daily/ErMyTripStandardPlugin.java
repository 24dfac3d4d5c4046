/*
 * Fills a travel-standard form for the current user: labels show the cabin classes allowed for
 * air, train and ship travel, and an embedded bill list is limited to the user's
 * accommodation/allowance standards. The current user's company is resolved first and feeds both
 * the high-season switch and every standard query. preOpenForm switches a new form to view-only
 * status when the high-season setting is off. initAccmodation is called from both registerListener
 * and afterCreateNewData, and it stops with an error notification when no company is found.
 */
package kd.fi.er.formplugin.daily;

import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.events.SetFilterListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.fi.er.business.tripstd.service.IErTripStdService;
import kd.fi.er.business.tripstd.service.imp.ErTripStdServiceImp;
import kd.fi.er.business.utils.SystemParamterUtil;
import kd.fi.er.formplugin.web.tripstandard.util.TripStandardUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 我的差旅标准表单插件
 */
public class ErMyTripStandardPlugin extends AbstractFormPlugin implements ClickListener {

	private static final Log log = LogFactory.getLog(ErMyTripStandardPlugin.class);

	@Override
	public void preOpenForm(PreOpenFormEventArgs e) {
		if (e.getSource() instanceof FormShowParameter) {
			// Only ADDNEW status is downgraded; forms opened in any other status keep it.
			if (((FormShowParameter) e.getSource()).getStatus().equals(OperationStatus.ADDNEW)) {
				Long currentUserCompanyId = TripStandardUtils.getCurrentUserCompanyId();
				boolean isOpenHighSeason = SystemParamterUtil.isEnableHighSeasonTripStandard(currentUserCompanyId);
				if (!isOpenHighSeason){
					((FormShowParameter) e.getSource()).setStatus(OperationStatus.VIEW);
				}
			}
		}
		
	}

	@Override
	public void registerListener(EventObject e) {
		initAccmodation();
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		initAccmodation();
	}

	protected void initAccmodation() {
		Long userID = Long.valueOf(RequestContext.get().getUserId());
		Long currentUserCompanyId = TripStandardUtils.getCurrentUserCompanyId();
		boolean isOpenHighSeason = SystemParamterUtil.isEnableHighSeasonTripStandard(currentUserCompanyId);
		// The flag is written before the company null check below, so it is set even when the rest
		// of the setup is skipped.
		this.getModel().setValue("highseasontripstd", isOpenHighSeason);
		
		log.info(String.format("当前用户为：%d, 当前用户非兼职部门所在公司为：%d", userID, currentUserCompanyId));
		
		// Without a company the labels keep their design-time text and no list filter is
		// registered.
		if (currentUserCompanyId == null) {
			log.info(String.format("当前用户(%d)所在组织(%d)未查询其所在的公司，请设置公司！",userID,RequestContext.get().getOrgId()));
			this.getView().showErrorNotification(String.format(
				ResManager.loadKDString("当前用户(%1$s)所在组织(%2$s)未查询其所在的公司，请设置公司！", "ErMyTripStandardPlugin_0", "fi-er-formplugin"), userID,RequestContext.get().getOrgId()
			));
			return;
		}

		// An empty result means no approved standard was found and is replaced with the localized
		// "not set" text.
		String airStd = getVehicleStdByUserIDAndVehicleType(userID, "air", currentUserCompanyId);
		getLable("lab_planestd").setText(StringUtils.isEmpty(airStd)
				? ResManager.loadKDString("暂未设置标准", "ErMyTripStandardPlugin_1", "fi-er-formplugin") : airStd);

		String trainStd = getVehicleStdByUserIDAndVehicleType(userID, "train", currentUserCompanyId);
		getLable("lab_trainstd").setText(StringUtils.isEmpty(trainStd)
				? ResManager.loadKDString("暂未设置标准", "ErMyTripStandardPlugin_1", "fi-er-formplugin") : trainStd);

		String shipStd = getVehicleStdByUserIDAndVehicleType(userID, "ship", currentUserCompanyId);
		getLable("lab_shipstd").setText(StringUtils.isEmpty(shipStd)
                ? ResManager.loadKDString("暂未设置标准", "ErMyTripStandardPlugin_1", "fi-er-formplugin")
                : shipStd);

		//住宿/补助标准-单据
		IErTripStdService tripStdService = new ErTripStdServiceImp();
		// Queried once here and captured by the listener, so every later list refresh filters by
		// this same array.
		DynamicObject[] accmodationStds = tripStdService.getAccmodationStdByUserId(userID, currentUserCompanyId);

		BillList billList = (BillList) this.getControl("billlistap");
		billList.addSetFilterListener(new SetFilterListener() {
			@Override
			public void setFilter(SetFilterEvent setFilterEvent) {
				// With no standards the list gets an "id is null" filter instead of staying
				// unfiltered; ordering by number applies only when there are matches.
				if (null != accmodationStds && accmodationStds.length > 0) {
					log.info("当前用户的住宿/补助标注:" + SerializationUtils.toJsonString(accmodationStds));
					setFilterEvent.getQFilters().add(new QFilter("id", "in",
							Arrays.stream(accmodationStds).map(acc -> acc.getPkValue()).collect(Collectors.toList())));
					setFilterEvent.setOrderBy("number");
				} else {
					log.info("当前用户未查询到可用的住宿/补助标准");
					setFilterEvent.getQFilters().add(QFilter.of("id is null", new Object[0]));
				}

			}
		});
	}

	/**
	 * Returns "" when no standard exists; otherwise splits cabinstr on commas and rejoins with "、
	 * ", e.g. "first,business" becomes "first、 business".
	 */
	protected String getVehicleStdByUserIDAndVehicleType(Long userId, String vehicleType, Long currentUserCompanyId) {
		IErTripStdService tripStdService = new ErTripStdServiceImp();
		DynamicObject vehicleStd = tripStdService.getVehicleStdByUserIdAndVehicleType(userId, vehicleType,
				currentUserCompanyId);

		if (vehicleStd == null) {
			log.info(String.format("未查询到您(id=%d)已审核的%s差旅标准。请联系管理员。", userId, vehicleType));
			return "";
		} else {
			return unionArrays(Arrays.asList(vehicleStd.getString("cabinstr").split(",")), "、 ");
		}
	}

	/**
	 * Null or empty input gives "" and a single item is returned as is; otherwise each item is
	 * followed by the separator and the text is cut at the last separator, e.g. ["a","b"] gives
	 * "a、 b、 " then "a、 b".
	 */
	protected static String unionArrays(List<String> strs, String split) {
		StringBuilder sb = new StringBuilder();
		if (null == strs || strs.size() == 0)
			return "";
		if (strs.size() == 1)
			return strs.get(0);

		strs.forEach(s->{
			sb.append(s);
			sb.append(split);
		});
		return sb.subSequence(0, sb.lastIndexOf(split)).toString();
	}

	/**
	 * Callers must pass the key of a Label control, or the cast fails.
	 */
	protected Label getLable(String key) {
		return (Label) this.getView().getControl(key);
	}

}
