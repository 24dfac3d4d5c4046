/*
 * Validates a trip area on save in three steps per record. Its name must be unique among the
 * records visible under the create organisation's base data control filter. Its city rows must not
 * repeat a city, either within the record or in another area of the same create organisation.
 * validateDate then checks the dateentry month/day rows, parsing them as dates in 2020 so they can
 * be compared, and flags invalid days, reversed ranges and overlaps between rows.
 */
package kd.fi.er.validator;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.fi.er.business.dao.IErDao;
import kd.fi.er.business.dao.factory.ErDaoFactory;

import org.apache.commons.lang3.StringUtils;

/**
 * 出差地域保存校验器
 */
public class TripAreaSaveValidator extends AbstractValidator {

    private static final Log log = LogFactory.getLog(TripAreaSaveValidator.class);


    private static final String DATE_GRID = "dateentry";
    private static final String START_MONTH = "startmonth";
    private static final String START_DAY = "startday";
    private static final String END_MONTH = "endmonth";
    private static final String END_DAY = "endday";

    /**
     * Holds month numbers 4, 6, 9 and 11, the months with 30 days; it is matched against the month
     * strings read from the date rows.
     */
    private static final Set<String> LUNAR_MONTH = Collections.unmodifiableSet(Arrays.stream(new String[]{"4", "6", "9", "11"}).collect(Collectors.toSet()));


    @Override
    public void validate() {
        final ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (final ExtendedDataEntity dataEntitie : dataEntities) {
            final DynamicObject data = dataEntitie.getDataEntity();

            final String name = data.getString("name");

            final QFilter filter = new QFilter("name", "=", name);
            // Excluding the record being saved keeps its own stored copy from counting as a
            // duplicate name.
            filter.and(new QFilter("id", "!=", dataEntitie.getBillPkId()));

            final Long createOrgId = data.getLong("createorg.id");
            // 基础资料控制策略过滤
            final QFilter baseFilter = BaseDataServiceHelper.getBaseDataProFilter("er_triparea", createOrgId, "id");
            // Without a control-strategy filter the name check spans all trip area records.
            if (null != baseFilter) {
                filter.and(baseFilter);
            }
            DynamicObject bills = QueryServiceHelper.queryOne("er_triparea", "id", new QFilter[]{filter});
            if (bills != null) {
                this.addErrorMessage(dataEntitie, ResManager.loadKDString("同一组织不能创建相同名称的出差地域。", "TripAreaSaveValidator_0", "fi-er-opplugin",
                        new Object[]{}));
            }

            if (data.getDynamicObjectCollection("entryentity") != null && !data.getDynamicObjectCollection("entryentity").isEmpty()) {
                final List<Object> ids = data.getDynamicObjectCollection("entryentity").stream()
                        .filter(v -> v.getDynamicObject("city") != null)
                        .map(v -> v.getDynamicObject("city").get("id"))
                        .collect(Collectors.toList());

                final Set<Long> idSet = ids.stream().map(v -> (Long) v).collect(Collectors.toSet());
                // Fewer distinct ids than ids means a city repeats in this record; e.g. cities A,
                // B, A give 3 ids but 2 distinct ones. The ids are cast to Long, so city ids are
                // expected to be Long.
                if (idSet.size() != ids.size()) {
                    this.addErrorMessage(dataEntitie, ResManager.loadKDString("城市重复", "TripAreaSaveValidator_2", "fi-er-opplugin", new Object[]{}));
                }

                final Long fnumber = data.getLong("id");
                final IErDao dao = ErDaoFactory.getInstance("er_triparea");
                // Finds other trip areas (different id) of the same create organisation that
                // contain any of this record's cities; any hit adds a second, separate duplicate
                // message.
                final DynamicObject[] result = dao.query(new QFilter("id", "!=", fnumber).and(new QFilter("entryentity.city.id", "in", ids).and(new QFilter("createorg", "=", createOrgId))));
                if (result != null && result.length > 0) {
                    this.addErrorMessage(dataEntitie, ResManager.loadKDString("城市重复！！", "TripAreaSaveValidator_1", "fi-er-opplugin", new Object[]{}));
                }
            }
            // Runs for every record, whether or not the earlier checks failed.
            validateDate(dataEntitie);
        }
    }

    /**
     * 校验日期
     */
    private void validateDate(ExtendedDataEntity dataEntitie) {
        final String dateTemplate = "yyyy-MM-dd";
        final DynamicObject data = dataEntitie.getDataEntity();
        final DynamicObjectCollection dateEntry = data.getDynamicObjectCollection(DATE_GRID);
        // Rows are checked in order. Several checks end with return, so once one of them fails, or
        // a row has a blank month or day, later rows are not validated for this record.
        for (int i = 0; i < dateEntry.size(); i++) {
            DynamicObject row = dateEntry.get(i);

            String startMonth = row.getString(START_MONTH);
            String startDay = row.getString(START_DAY);
            String endMonth = row.getString(END_MONTH);
            String endDay = row.getString(END_DAY);
            try {
                // Day 31 in a 30-day month adds a message but does not stop the remaining checks
                // for the row.
                if ((StringUtils.equals("31", startDay) && LUNAR_MONTH.contains(startMonth))
                        ||
                        (StringUtils.equals("31", endDay) && LUNAR_MONTH.contains(endMonth))) {
                    addErrorMessage(dataEntitie, String.format(ResManager.loadKDString("第%1$s行小月不能选择到31号，请重新编辑。", "TripAreaSaveValidator_3", "fi-er-opplugin", new Object[]{}), i + 1));
                }
                // February allows up to day 29 because dates are parsed in the leap year 2020.
                if ((StringUtils.equalsAny(startDay, new CharSequence[]{"30", "31"}) && StringUtils.equals(startMonth, "2"))
                        ||
                        (StringUtils.equalsAny(endDay, new CharSequence[]{"30", "31"}) && StringUtils.equals(endMonth, "2"))) {
                    addErrorMessage(dataEntitie, String.format(ResManager.loadKDString("第%1$s行2月最多只能选择到29号，请重新编辑。", "TripAreaSaveValidator_4", "fi-er-opplugin", new Object[]{}), i + 1));
                    return;
                }
                // Any blank field among the four ends the whole date check, not just this row.
                if (!StringUtils.isNoneEmpty(new CharSequence[]{startMonth, startDay, endMonth, endDay})) {
                    return;
                }
                SimpleDateFormat dateFormat = new SimpleDateFormat(dateTemplate);
                // The fixed year 2020 lets month/day pairs compare as dates; e.g. start month 3,
                // day 1 becomes 2020-03-01.
                final Date startDate = dateFormat.parse(new StringBuilder("2020").append("-").append(startMonth).append("-").append(startDay).toString());
                final Date endDate = dateFormat.parse(new StringBuilder("2020").append("-").append(endMonth).append("-").append(endDay).toString());
                // A range ending on its start day is allowed; only an end strictly before the
                // start fails.
                if (endDate.before(startDate)) {
                    addErrorMessage(dataEntitie, String.format(ResManager.loadKDString("第%1$s行开始时间大于结束时间，请重新编辑。", "TripAreaSaveValidator_5", "fi-er-opplugin", new Object[]{}), i + 1));
                    return;
                }
                final List<Integer> conflictRows = new ArrayList<>();
                if (!StringUtils.isNoneEmpty(new CharSequence[]{startMonth, startDay, endMonth, endDay})) {

                    return;
                }
                for (int j = 0; j < dateEntry.size(); j++) {
                    if (i == j) {
                        continue;
                    }
                    DynamicObject otherRow = dateEntry.get(j);
                    String rowStartMonth = otherRow.getString(START_MONTH);
                    String rowStartDay = otherRow.getString(START_DAY);
                    String rowEndMonth = otherRow.getString(END_MONTH);
                    String rowEndDay = otherRow.getString(END_DAY);

                    final Date rowStartDate = dateFormat.parse(new StringBuilder("2020").append("-").append(rowStartMonth).append("-").append(rowStartDay).toString());
                    final Date rowEndDate = dateFormat.parse(new StringBuilder("2020").append("-").append(rowEndMonth).append("-").append(rowEndDay).toString());

                    // Ranges are inclusive at both ends, so rows that only touch on one day
                    // conflict; e.g. 3-1..3-10 and 3-10..3-20 conflict because 3-10 <= 3-10 and
                    // 3-20 >= 3-1.
                    if ((rowStartDate.getTime() == startDate.getTime() && rowEndDate.getTime() == endDate.getTime())
                            || (rowStartDate.getTime() <= endDate.getTime() && rowEndDate.getTime() >= startDate.getTime())) {
                        conflictRows.add(j + 1);
                    }

                }
                if (conflictRows.isEmpty()) {
                    continue;
                }
                // Joins the 1-based numbers of all conflicting rows, e.g. row 1 overlapping rows 2
                // and 3 gives "2,3"; the message is added once and the check stops.
                final String msg = conflictRows.stream().map(conflictRow -> conflictRow.toString()).collect(Collectors.joining(","));
                addErrorMessage(dataEntitie, String.format(ResManager.loadKDString("第%1$s与第%2$s行时间冲突，请重新编辑。", "TripAreaSaveValidator_6", "fi-er-formplugin", new Object[]{}), i + 1, msg));
                return;
            } catch (ParseException e) {
                final StringWriter out = new StringWriter();
                e.printStackTrace(new PrintWriter(out, true));
                final String errMsg = out.toString();
                log.error(errMsg);
            }
        }
    }

}
