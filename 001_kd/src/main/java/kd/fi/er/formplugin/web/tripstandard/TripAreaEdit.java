/*
 * Edit plugin for a travel area record that lists cities in an entry grid, and each row also holds
 * a start and end month/day range. A toolbar item opens a multi-select city picker, and its result
 * adds one row per chosen city. Both city pickers hide non-city records; once the record has an
 * id, they also hide cities already assigned to other areas of the same creating org or already in
 * this grid. Month and day edits are checked so the end does not fall before the start and no day
 * exceeds its month's length. On save, the joined city names are written into a text field.
 */
package kd.fi.er.formplugin.web.tripstandard;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang3.StringUtils;

public class TripAreaEdit extends AbstractBasePlugIn implements ClickListener, RowClickEventListener {

	/**
	 * Toolbar item key that opens the cityf7 multi-select picker.
	 */
	private static final String ADD_ENTRY = "addentry";
	private static final String CITY_F7 = "cityf7";
	private static final String DATE_GRID = "dateentry";
	private static final String START_MONTH = "startmonth";
	private static final String START_DAY = "startday";
	private static final String END_MONTH = "endmonth";
	private static final String END_DAY = "endday";
	private static final String ENTRY_TOOLBAR = "advcontoolbarap";

	private static final String CITY_STR = "citystr";
	private static final String CITY = "city";

	/**
	 * Months of 30 days, held as the strings the month fields use; February is handled separately
	 * in each check.
	 */
	private static final Set<String> LUNAR_MONTH = Collections.unmodifiableSet(Arrays.stream(new String[]{"4", "6", "9", "11"})
			.collect(Collectors.toSet()));
	private static final Log log = LogFactory.getLog(TripAreaEdit.class);

	/**
	 * Registers the toolbar listener and a city filter on the cityf7 multi-select picker;
	 * registerListener puts the same filter on the row city field.
	 */
	@Override
	public void initialize() {
		super.initialize();
		addItemClickListeners(ENTRY_TOOLBAR);
		BasedataEdit cityF7 = this.getView().getControl("cityf7");
		//基础资料查询前事件，用于数据过滤
		cityF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
			ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
			// 获取区域所属公司
			DynamicObject useOrg = (DynamicObject) this.getModel().getValue("createorg");
			// useOrg is dereferenced below without a null check, so the record needs a creating
			// org whenever it has a primary key.
			log.info("基线单元测试异常排查, userOrg: " + useOrg);
			// 设置过滤条件 只查询城市
			QFilter qFilter = new QFilter("iscity", "=", "1");
			// 获取当前单据数据
			IDataModel model = this.getModel();
			DynamicObject dataEntity = model.getDataEntity();
			// A record with a null primary key skips the assigned-city lookup, so only the iscity
			// filter applies.
			Object currentId = dataEntity.getPkValue();
			//获取差旅区域对象
			if (currentId != null) {
				// Loads every other area of the same creating org; this record is excluded so that
				// its cities come from the current grid rather than from its stored copy.
				QFilter cityFilter = new QFilter("id", "!=", currentId);
				cityFilter.and("createorg", "=", useOrg.get("id"));
				List<QFilter> qFilters = new ArrayList<>();
				qFilters.add(cityFilter);
				//查询已分配的城市信息
				DynamicObject[] assignCitys = BusinessDataServiceHelper.load(
						"er_triparea",
						"id,entryentity.id,entryentity.city",
						qFilters.toArray(new QFilter[0]));
				//记录已选择的城市id
				Set<Long> cityIds = new HashSet<>();
				//遍历已选择的城市，得到城市id
				for (DynamicObject tripAreas : assignCitys) {
					//获取城市集合
					DynamicObjectCollection cityEntrys = tripAreas.getDynamicObjectCollection("entryentity");
					if (cityEntrys != null && cityEntrys.size() > 0) {
						//遍历城市集合，获取该差旅区域分配的所有城市
						for (DynamicObject cityEntry : cityEntrys) {
							//获取城市
							DynamicObject city = cityEntry.getDynamicObject("city");
							if (city != null) {
								cityIds.add((Long) city.getPkValue());
							}
						}
					}
				}
				//查询当前单据中已选择的城市
				DynamicObjectCollection cityEntrys = model.getEntryEntity("entryentity");
				// Cities already in this grid are added too, so the same city cannot be picked
				// twice into one area.
				if (cityEntrys != null && cityEntrys.size() > 0) {
					for (DynamicObject cityEntry : cityEntrys) {
						DynamicObject city = cityEntry.getDynamicObject("city");
						if (city != null) {
							cityIds.add((Long) city.getPkValue());
						}
					}
				}
				// The not-in filter is only added when at least one city was collected.
				if (cityIds.size() > 0) {
					//设置查询条件，查询非以上分配的城市
					qFilter = qFilter.and(new QFilter("id", "not in", cityIds));
				}
			}
			// The combined filter is appended to the list's existing filters instead of replacing
			// them.
			listShowParameter.getListFilterParameter().getQFilters().add(qFilter);
		});
	}

	/**
	 * Registers click listeners for the date fields and puts the same city filter as initialize on
	 * the entry's city field, so choosing a city directly on a row offers the same choices.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(DATE_GRID, START_MONTH, START_DAY, END_MONTH, END_DAY, "fs_baseinfo");

		BasedataEdit cityF7 = this.getControl("city");
		//基础资料查询前事件，用于数据过滤
		cityF7.addBeforeF7SelectListener(beforeF7SelectEvent -> {
			ListShowParameter listShowParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
			// 获取区域所属公司
			DynamicObject useOrg = (DynamicObject) this.getModel().getValue("createorg");
			log.info("基线单元测试异常排查, userOrg: " + useOrg);
			// 设置过滤条件 只查询城市
			QFilter qFilter = new QFilter("iscity", "=", "1");
			// 获取当前单据数据
			IDataModel model = this.getModel();
			DynamicObject dataEntity = model.getDataEntity();
			Object currentId = dataEntity.getPkValue();
			//获取差旅区域对象
			if (currentId != null) {
				QFilter cityFilter = new QFilter("id", "!=", currentId);
				cityFilter.and("createorg", "=", useOrg.get("id"));
				List<QFilter> qFilters = new ArrayList<>();
				qFilters.add(cityFilter);
				//查询已分配的城市信息
				DynamicObject[] assignCitys = BusinessDataServiceHelper.load(
						"er_triparea",
						"id,entryentity.id,entryentity.city",
						qFilters.toArray(new QFilter[0]));
				//记录已选择的城市id
				Set<Long> cityIds = new HashSet<>();
				//遍历已选择的城市，得到城市id
				for (DynamicObject tripAreas : assignCitys) {
					//获取城市集合
					DynamicObjectCollection cityEntrys = tripAreas.getDynamicObjectCollection("entryentity");
					if (cityEntrys != null && cityEntrys.size() > 0) {
						//遍历城市集合，获取该差旅区域分配的所有城市
						for (DynamicObject cityEntry : cityEntrys) {
							//获取城市
							DynamicObject city = cityEntry.getDynamicObject("city");
							if (city != null) {
								cityIds.add((Long) city.getPkValue());
							}
						}
					}
				}
				//查询当前单据中已选择的城市
				DynamicObjectCollection cityEntrys = model.getEntryEntity("entryentity");
				if (cityEntrys != null && cityEntrys.size() > 0) {
					for (DynamicObject cityEntry : cityEntrys) {
						DynamicObject city = cityEntry.getDynamicObject("city");
						if (city != null) {
							cityIds.add((Long) city.getPkValue());
						}
					}
				}
				if (cityIds.size() > 0) {
					//设置查询条件，查询非以上分配的城市
					qFilter = qFilter.and(new QFilter("id", "not in", cityIds));
				}
			}
			listShowParameter.getListFilterParameter().getQFilters().add(qFilter);
		});
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String itemKey = evt.getItemKey();
		switch (itemKey) {
			case ADD_ENTRY:
				BasedataEdit cityF7 = this.getControl(CITY_F7);
				IDataModel model = this.getModel();
				// Clearing the picker first means the next selection sets a fresh value, so
				// propertyChanged adds rows only for the newly picked cities.
				model.setValue(CITY_F7, null);//清除f7选择值
				//调起基础资料选择
				cityF7.click();
				break;
			default:
				break;
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propName = e.getProperty().getName();
		ChangeData[] changeSet = e.getChangeSet();
		Object propValue = changeSet[0].getNewValue();
		int rowIndex = changeSet[0].getRowIndex();
		IDataModel model = this.getModel();
		switch (propName) {
			case CITY_F7: //选择城市
				// The multi-select value is a collection of link rows, and each row's FBaseDataId
				// holds the chosen city.
				DynamicObjectCollection citys = (DynamicObjectCollection) propValue;
				if (citys.size() > 0) {
					// Rows are created in one batch, and the returned indexes pair with the
					// collection by position: for example, three cities give three new row
					// indexes, and city i goes to rowIndexs[i].
					int[] rowIndexs = model.batchCreateNewEntryRow("entryentity", citys.size());
					//遍历添加明细
					for (int i = 0, is = rowIndexs.length; i < is; i++) {
						DynamicObject tmpCity = citys.get(i);
						int index = rowIndexs[i];
						DynamicObject city = tmpCity.getDynamicObject("FBaseDataId");
						model.setValue(CITY, city.getPkValue(), index);
					}
				}
				break;
			case START_MONTH:
			case END_MONTH:
			case START_DAY:
			case END_DAY:
				// A cleared month or day (null) skips all date checks.
				if (propValue != null) {
					// initDay runs only when validateDate keeps the edited row.
					if (this.validateDate(rowIndex, propName, (String) changeSet[0].getOldValue())) {
						this.initDay(propName, (String) propValue, rowIndex);
					}
					// Day edits are then checked against the month's length, and the old day is
					// restored if the new one does not fit.
					if (StringUtils.equalsAny(propName, START_DAY, END_DAY)) {
						this.dayValidate(propName, changeSet[0], rowIndex);
					}
				}
				break;
			default:
				break;
		}
	}


	/**
	 * Adjusts the day after a month change. A new start month resets the start day to 1 when it is
	 * empty or too large for that month. A new end month sets the end day to that month's last
	 * day: for example, end month 6 gives 30, 2 gives 29 and 12 gives 31.
	 */
	private void initDay(String propName, String propValue, int rowIndex) {
		if (StringUtils.equals(propName, START_MONTH)) {
			String startDay = (String) this.getModel().getValue(START_DAY, rowIndex);
			//小月设置
			if (startDay == null
					|| (LUNAR_MONTH.contains(propValue) && StringUtils.equals(startDay, "31"))
					|| (StringUtils.equals(propValue, "2") && StringUtils.equalsAny(startDay, "30", "31"))) {
				this.getModel().setValue(START_DAY, "1", rowIndex);
			}
		} else {
			if (StringUtils.equals(propName, END_MONTH)) {
				if (LUNAR_MONTH.contains(propValue)) {
					this.getModel().setValue(END_DAY, "30", rowIndex);
				} else if (StringUtils.equals("2", propValue)) {
					this.getModel().setValue(END_DAY, "29", rowIndex);
				} else {
					this.getModel().setValue(END_DAY, "31", rowIndex);
				}
			}
		}
	}

	/**
	 * On save, rebuilds citystr from the grid's city names before the save proceeds.
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		String operateKey = ((AbstractOperate) args.getSource()).getOperateKey();
		if ("save".equalsIgnoreCase(operateKey)) {
			IDataModel model = getModel();
			int entryRowCount = model.getEntryRowCount("entryentity");
			List<String> cityNames = new ArrayList<>();
			// Reads at most the first 81 rows (i from 0 to 80) and skips rows with no city.
			for (int i = 0; i < entryRowCount && i <= 80; i++) {
				DynamicObject city = (DynamicObject) model.getValue(CITY, i);
				if (city != null) {
					cityNames.add(city.getLocaleString("name").getLocaleValue());
				}
			}
			// Names are joined with 、, so cities A, B and C give A、B、C.
			String cityStr = StringUtils.join(cityNames, "、");
			// The joined text is cut to 255 characters, so a long list can end partway through a
			// name.
			int cityNamesLength = cityStr.length(), citystrFieldLength = 255;
			if (cityNamesLength > citystrFieldLength) {
				cityStr = cityStr.substring(0, citystrFieldLength);
			}

			model.setValue(CITY_STR, cityStr);
			model.updateCache();
		}

	}

	/**
	 * Compares the row's start and end as dates in 2020, a leap year, so February 29 parses. The
	 * method returns false only when it clears the end month and day; an end-day edit that falls
	 * before the start is reverted to its old value and still returns true.
	 */
	private boolean validateDate(int rowIndex, String propName, String oldValue) {
		String dateTemplate = "yyyy-MM-dd";
		String startMonth = (String) this.getModel().getValue(START_MONTH, rowIndex);
		String startDay = (String) this.getModel().getValue(START_DAY, rowIndex);

		String endMonth = (String) this.getModel().getValue(END_MONTH, rowIndex);
		String endDay = (String) this.getModel().getValue(END_DAY, rowIndex);
		// An end-month edit is checked with the end day that initDay will set.
		if (StringUtils.equals(END_MONTH, propName)) {
			// For example, an edited end month of 4 is checked with end day 30.
			endDay = LUNAR_MONTH.contains(endMonth) ? "30" : (StringUtils.equals("2", endMonth) ? "29" : "31");
		}

		// If any of the four parts is empty there is nothing to compare, so the edit is accepted.
		if (!StringUtils.isNoneEmpty(startMonth, startDay, endMonth, endDay)) {
			return true;
		}

		try {
			SimpleDateFormat dateFormat = new SimpleDateFormat(dateTemplate);
			// For example, start 3-15 and end 3-10 parse to an end date before the start date.
			Date startDate = dateFormat.parse("2020" + "-" + startMonth + "-" + startDay);
			Date endDate = dateFormat.parse("2020" + "-" + endMonth + "-" + endDay);
			if (endDate.before(startDate)) {
				// A bad end day is reverted to its old value. A bad start month, start day or end
				// month instead clears the whole end, and returning false makes the caller skip
				// initDay.
				if (StringUtils.equals(END_DAY, propName)) {
					this.getModel().setValue(END_DAY, oldValue, rowIndex);
				} else {
					this.getModel().setValue(END_MONTH, null, rowIndex);
					this.getModel().setValue(END_DAY, null, rowIndex);
					return false;
				}
			}
		} catch (ParseException e) {
			// A parse failure is logged with its stack trace and the edit is accepted.
			StringWriter out = new StringWriter();
			e.printStackTrace(new PrintWriter(out, true));
			String errMsg = out.toString();
			log.error(errMsg);
		}
		return true;
	}

	/**
	 * Rejects a day that exceeds its month: 31 in a 30-day month, or 30 or 31 in February. The
	 * month is taken from the same side as the edited day, so end day 31 with end month 4 is
	 * reverted while February 29 is kept.
	 */
	private void dayValidate(String propName, ChangeData changeData, int rowIndex) {
		String monthName = StringUtils.equals(propName, START_DAY) ? START_MONTH : END_MONTH;
		String month = (String) this.getModel().getValue(monthName, rowIndex);

		if ((StringUtils.equals((String) changeData.getNewValue(), "31") && StringUtils.equalsAny(month, "4", "6", "9", "11"))
				|| (StringUtils.equalsAny((String) changeData.getNewValue(), "30", "31") && StringUtils.equals(month, "2"))) {
			this.getModel().setValue(propName, changeData.getOldValue(), rowIndex);
			// Refreshes that cell so the client shows the restored day.
			this.getView().updateView(propName, rowIndex);
		}
	}


}
