/*
 * Fills a bill's description field from a template stored on an expense item, for the four entity
 * ids in BILL_ENTRY. setDiscription reads the first row of the trip or expense entry and picks the
 * expense item from the header or that row, depending on billkind and on which fields exist. It
 * collects the item name, a date text and a destination into a map keyed by the localized
 * placeholder tokens from the getters. putTripInfoTogether then replaces those tokens in the
 * item's reimbursediscription text, and the result is written to description only when it is
 * non-empty.
 */
package kd.fi.er.formplugin.web;

import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 
 * <br>
 * 
 * <p>
 * 自动填写报销说明
 * </p>
 */
public class ErTripReimAutoWriteDescription extends AbstractFormPlugin {
	/**
	 * Entity ids for which setDiscription does anything; any other view returns at once without
	 * touching the model.
	 */
	private final static String[] BILL_ENTRY = { "er_tripreimbursebill", "er_publicreimbursebill",
			"er_dailyreimbursebill", "er_dailyloanbill" };
	private static final Log logger = LogFactory.getLog(ErTripReimAutoWriteDescription.class);

	/**
	 * 费用项目
	 */
	public static String getEXP_ITEM_NAME() {
		// Each placeholder getter serves two roles: its value is a key of the billInfo map and
		// also the exact token searched for in the template, so both sides come from the same
		// resource entry.
		return ResManager.loadKDString("@费用项目", "ErTripReimAutoWriteDescription_0","fi-er-formplugin", new Object[0]);
	}

	/**
	 * 日期
	 */
	public static String getDATE() {
		return ResManager.loadKDString("#日期", "ErTripReimAutoWriteDescription_1","fi-er-formplugin", new Object[0]);
	}

	/**
	 * 目的地
	 */
	public static String getLOCAL() {
		return ResManager.loadKDString("$目的地", "ErTripReimAutoWriteDescription_2","fi-er-formplugin", new Object[0]);
	}

	/**
	 * 地点
	 */
	public static String getPLACE() {
		return ResManager.loadKDString("$地点", "ErTripReimAutoWriteDescription_5","fi-er-formplugin", new Object[0]);
	}

	/**
	 * The method only reads the model until the last step, where it sets description at most once,
	 * so every early return leaves the existing description unchanged.
	 */
	public static void setDiscription(IFormView view) {

		String entryId = view.getEntityId();
		if (!Arrays.asList(BILL_ENTRY).contains(entryId)) {
			return;
		}
		IDataModel model = view.getModel();
		DynamicObjectCollection expColl = null;
		/*
		 * 差旅报销单：{表头没有费用项目  明细费用项目：tripexpenseitem }
		 * 	公务报销单: { 表头费用项目：headexpenseitem	明细费用项目：tripexpenseitem }
		 * 	日常报销单：{表头费用项目：expenseitem	明细费用项目：expenseitem }
		 * 		日常借款单：{表头费用项目：expenseitem	明细费用项目：expenseitem }
		 * 取值逻辑如下：
		 * 1、差旅报销单：取明细费用项目
		 * 2、	公务报销单：表头有费用项目取，没有表头费用项目，取明细项目的第一行费用项目，无费用项目不修改说明
		 * 3、	日常报销单：取明细费用项目
		 * 			日常借款单：没有费用项目，不修改说明
		 */

		DataEntityPropertyCollection dataEntityColl = model.getDataEntityType().getProperties();
		logger.info("expCollection : " + dataEntityColl);
		// tripentry is checked first, so a bill type holding both entries takes its data from
		// tripentry.
		if (dataEntityColl.containsKey("tripentry")) {
			//表头中没有费用项目  所以员工取的是明细的费用项目进行下一步取值
			expColl = model.getDataEntity(true).getDynamicObjectCollection("tripentry");
		} else if (dataEntityColl.containsKey("expenseentryentity")) {
			//日常报销单 和 日常借款单通用
			expColl = model.getDataEntity(true)
					.getDynamicObjectCollection("expenseentryentity");
		} else {
			logger.info("tripentry和expenseentryentity属性未找到");
			return;
		}
		// 表头是否存在费用项目
		String billKind = "0";
		// billkind defaults to "0" when the bill has no such field; only "1" switches to the
		// header expense item and to the nested trip rows for dates and destination.
		if (dataEntityColl.containsKey("billkind")) {
			billKind = model.getDataEntity(true).getString("billkind");
		}

		if (expColl.size() <= 0) {
			logger.info("费用/差旅明细分录为空");
			return;
		}
		// Only the first entry row is used for the item, dates and destination; later rows never
		// affect the text.
		DynamicObject expInfo = expColl.get(0);
		DataEntityPropertyCollection expProperColl = expInfo.getDataEntityType().getProperties();
		DynamicObject expenseItemInfo = null;
		// A row with tripexpenseitem on a bill without billkind leaves expenseItemInfo null, which
		// ends the method at the null check below.
		if (expProperColl.containsKey("tripexpenseitem")) {
			//日常报销单，日常借款单 没有费用项目
			if (dataEntityColl.containsKey("billkind")) {
				//公务报销单:表头费用项目
				if(StringUtils.equals("1", billKind)) {
					expenseItemInfo = model.getDataEntity(true).getDynamicObject("headexpenseitem");
				}else {
					//公务报销单:明细费用项目第0行
					expenseItemInfo = expInfo.getDynamicObject("tripexpenseitem");
				}
			}
		} else if (expProperColl.containsKey("expenseitem")) {
			//日常报销单和日常借款单，明细费用项目
			expenseItemInfo = expInfo.getDynamicObject("expenseitem");
		} else {
			logger.info("tripexpenseitem和expenseitem属性未找到");
			return;
		}
		if (expenseItemInfo == null) {
			logger.info("费用/差旅项目为空");
			return;
		}

		Map<String, String> billInfo = Maps.newHashMap();
		billInfo.put(getEXP_ITEM_NAME(), expenseItemInfo.getString("name"));

		// 日期
		//公务报销单:表头费用项目
		if(StringUtils.equals("1", billKind)) {
			// For billkind "1" the dates come from the first row of the nested entryentity of the
			// first trip row; if that nested entry is missing or empty, no date key is put in the
			// map.
			if (expProperColl.containsKey("entryentity")) {
				DynamicObjectCollection itemEntry = expInfo.getDynamicObjectCollection("entryentity");
				if(!itemEntry.isEmpty()) {
					DynamicObject item = itemEntry.get(0);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
					Date st = item.getDate("trip2startdate");
					Date et = item.getDate("trip2enddate");
					if (st != null && et != null) {
						String start = sdf.format(st);
						String end = sdf.format(et);
						billInfo.put(getDATE(), String.format(ResManager.loadKDString("%1$s至%2$s", "ErTripReimAutoWriteDescription_6", "fi-er-formplugin", new Object[0]), start, end));
					} else {
						logger.info("日期为空");
						// A blank is stored rather than leaving the key out, so the date
						// placeholder is replaced by a space instead of staying in the text.
						billInfo.put(getDATE(), " ");
					}
				}
			}
		}else {
			// startdate takes precedence over happendate, and the happendate branch formats year
			// and month only. When neither field exists no date key is added, so the date
			// placeholder stays in the template unchanged.
			if (expProperColl.containsKey("startdate")) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
				Date st = expInfo.getDate("startdate");
				Date et = expInfo.getDate("enddate");
				if (st != null && et != null) {
					String start = sdf.format(st);
					String end = sdf.format(et);
					billInfo.put(getDATE(), String.format(ResManager.loadKDString("%1$s至%2$s", "ErTripReimAutoWriteDescription_6", "fi-er-formplugin", new Object[0]), start, end));
				} else {
					logger.info("日期为空");
					billInfo.put(getDATE(), " ");
				}
			} else if (expProperColl.containsKey("happendate")) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
				Date hd = expInfo.getDate("happendate");
				if (hd != null) {
					String happen = sdf.format(hd);
					billInfo.put(getDATE(), happen);
				} else {
					logger.info("日期为空");
					billInfo.put(getDATE(), " ");
				}
			} else {
				logger.info("日期为空");
			}
		}
		// 目的地
		//公务报销单:表头费用项目
		if(StringUtils.equals("1", billKind)) {
			if (expProperColl.containsKey("entryentity")) {
				DynamicObjectCollection itemEntry = expInfo.getDynamicObjectCollection("entryentity");
				if(!itemEntry.isEmpty()) {
					DynamicObject item = itemEntry.get(0);
					DynamicObject to = item.getDynamicObject("trip2to");
					if (to==null) {
						logger.info("日期为空");
						billInfo.put(getLOCAL()," ");
					}else {
						String local = to.getLocaleString("name").toString();
						billInfo.put(getLOCAL(), local);
					}
				}
			}
		}else {
			if (expProperColl.containsKey("to")) {
				DynamicObject to = expInfo.getDynamicObject("to");
				if (to==null) {
					logger.info("日期为空");
					billInfo.put(getLOCAL()," ");
				}else {
					String local = to.getLocaleString("name").toString();
					billInfo.put(getLOCAL(), local);
				}
			}
		}
		String reimDisc = expenseItemInfo.getString("reimbursediscription");
		String description = putTripInfoTogether(billInfo, reimDisc);
		if (description != null && !description.isEmpty()) {
			view.getModel().setValue("description", description);
		}
	}

	/**
	 * Replaces the date, item name and destination tokens in that order, and returns null when the
	 * template is null or empty, which makes the caller skip the update.
	 */
	private static String putTripInfoTogether(Map<String, String> billInfo, String reimDisc) {
		if (reimDisc != null && !reimDisc.isEmpty()) {
			String date = billInfo.get(getDATE());

			if (date != null && reimDisc.contains(getDATE())) {
				reimDisc = reimDisc.replace(getDATE(), date);
			}
			String expItemName = billInfo.get(getEXP_ITEM_NAME());
			if (expItemName != null && reimDisc.contains(getEXP_ITEM_NAME())) {
				reimDisc = reimDisc.replace(getEXP_ITEM_NAME(), expItemName);
			}
			String local = billInfo.get(getLOCAL());
			if (local != null && reimDisc.contains(getLOCAL())) {
				// When the template has the destination token, only that token is replaced and any
				// place token stays; the place token is filled only when the destination token is
				// absent.
				reimDisc = reimDisc.replace(getLOCAL(), local);
			} else if (local != null && reimDisc.contains("$地点")) {
				// 在“设置报销说明”中，目的地写成了地点
				reimDisc = reimDisc.replace(getPLACE(), local);
			} else {
				// 如果报销说明中的目的地在费用项目中没有找到，就将其去掉
				reimDisc = reimDisc.replace("$地点", "");
				// Reached when no destination is known or neither token is in the template; both
				// tokens are then stripped so no raw placeholder remains.
				reimDisc = reimDisc.replace(getLOCAL(), "");
				logger.info("local is nothing");
			}
		} else {
			logger.info("come in there one , description is nothing , there 4");
			return null;
		}
		return reimDisc;
	}
}
