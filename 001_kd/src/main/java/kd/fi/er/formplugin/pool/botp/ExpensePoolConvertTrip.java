/*
 * Regroups expense-pool source rows before they are converted into a travel reimbursement bill,
 * then tidies the converted bill. afterGetSourceData copies each trip-record row into a
 * TripCardEntryBO and gives it a group number. Consecutive hotel stays are chained into one group,
 * and other trip rows join the stay group nearest in date. Expense-record rows are placed by
 * isInPeriod into the group whose date interval holds or lies nearest their happen date, and the
 * numbers are written back into each source row's formgroup field. afterConvert then sets each
 * trip entry's start and end dates from its sorted sub-entries and renumbers the trip entries by
 * start date.
 */
package kd.fi.er.formplugin.pool.botp;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.botp.plugin.args.AfterGetSourceDataEventArgs;
import kd.bos.orm.util.CollectionUtils;
import kd.fi.er.business.servicehelper.CoreBaseBillServiceHelper;
import kd.fi.er.business.utils.SystemParamterUtil;

/**
 * <p>
 * 费用池转差旅报销单
 * </p>
 */
public class ExpensePoolConvertTrip extends AbstractConvertPlugIn {

    /**
     * Milliseconds in one day (86,400,000), used as the integer divisor in both day-difference
     * helpers.
     */
    private static final int DayTimeStamp = 24 * 60 * 60 * 1000;

    /**
     * Runs in one pass: build BOs from the source rows, number the stay groups, attach the other
     * trip rows, compute each group's date interval, assign expense rows, then write the trip
     * groups back into the source rows.
     */
    @Override
    public void afterGetSourceData(AfterGetSourceDataEventArgs e) {
        super.afterGetSourceData(e);
        // 获取源数据
        List<DynamicObject> sourceRows = e.getSourceRows();
        // 费用类型属性
        DynamicProperty expenseitemAttributeProperty = e.getFldProperties().get("expenseitem.attribute");
        // Each field path is resolved to its property name, and that name is the key used to read
        // and set values on the source rows.
        String expenseitemAttributeField = expenseitemAttributeProperty.getName();

        // 分组号
        DynamicProperty formgroupProperty = e.getFldProperties().get("formgroup");
        String formgroupField = formgroupProperty.getName();

        // 费用类型
        DynamicProperty expenseDynamicProperty = e.getFldProperties().get("expenseitem");
        String expenseitemField = expenseDynamicProperty.getName();

        // 开始日期
        DynamicProperty startdateDynamicProperty = e.getFldProperties().get("startdate");
        String startdateField = startdateDynamicProperty.getName();


        // 差旅标准字段 - 出发地
        DynamicProperty tripfromDynamicProperty = e.getFldProperties().get("tripfrom");
        String tripfromField = tripfromDynamicProperty.getName();

        // 差旅标准字段 - 目的地
        DynamicProperty triptoDynamicProperty = e.getFldProperties().get("tripto");
        String triptoField = triptoDynamicProperty.getName();
        // 住宿开始日期
        DynamicProperty tripcheckindateDynamicProperty = e.getFldProperties().get("tripcheckindate");
        String tripcheckindateField = tripcheckindateDynamicProperty.getName();
        // 住宿结束日期
        DynamicProperty tripdeparturedateDynamicProperty = e.getFldProperties().get("tripdeparturedate");
        String tripdeparturedateField = tripdeparturedateDynamicProperty.getName();
        // 所在城市
        DynamicProperty tripcityfieldDynamicProperty = e.getFldProperties().get("tripcityfield.name");
        String tripcityfieldField = tripcityfieldDynamicProperty.getName();
        // 发生日期
        DynamicProperty happendateDynamicProperty = e.getFldProperties().get("happendate");
        String happendateField = happendateDynamicProperty.getName();
        // 单据标识
        DynamicProperty idDynamicProperty = e.getFldProperties().get("formid");
        String formidField = idDynamicProperty.getName();
        // 币别
        DynamicProperty currencyDynamicProperty = e.getFldProperties().get("currency");
        String currencyField = currencyDynamicProperty.getName();

        // 差旅记录数据
        List<TripCardEntryBO> tripCardEntryBOList = new ArrayList<>();
        // 费用记录数据
        List<TripCardEntryBO> recordCardEntryBOList = new ArrayList<>();

        //  拆分源数据行
        for (DynamicObject srcBill : sourceRows) {
            String formid = srcBill.getString(formidField);
            // Only rows with this exact formid are handled as trip records; every other formid
            // takes the expense-record branch.
            if ("er_trip_recordbill".equals(formid)) {
                // 费用项目属性
                String expenseitemAttribute = srcBill.getString(expenseitemAttributeField);
                // Math.toIntExact throws ArithmeticException if the stored group number does not
                // fit in an int.
                Integer formgroup = Math.toIntExact(srcBill.getLong(formgroupField));
                Long expenseitem = (Long) srcBill.get(expenseitemField);
                Date startdate = (Date) srcBill.get(startdateField);
                Long tripfrom = (Long) srcBill.get(tripfromField);
                Long tripto = (Long) srcBill.get(triptoField);
                Date tripcheckindate = (Date) srcBill.get(tripcheckindateField);

                // The departure date is cast to Timestamp, while the other dates are cast to plain
                // Date.
                Timestamp tripdeparturedate = (Timestamp) srcBill.get(tripdeparturedateField);
                String tripcityfield = srcBill.getString(tripcityfieldField);
                Date happendate = (Date) srcBill.get(happendateField);
                Long id = (Long) srcBill.get("id");
                Long currency = (Long) srcBill.get(currencyField);
                // This BO is the working copy; all grouping below changes the BO, and the source
                // row only gets its final group in the write-back loop at the end.
                TripCardEntryBO tripCardEntryBO = new TripCardEntryBO();
                tripCardEntryBO.setExpenseitemAttribute(expenseitemAttribute);
                tripCardEntryBO.setFormgroup(formgroup);
                tripCardEntryBO.setExpenseitem(expenseitem);
                tripCardEntryBO.setStartdate(startdate);
                tripCardEntryBO.setTripfrom(tripfrom);
                tripCardEntryBO.setTripto(tripto);
                tripCardEntryBO.setTripcheckindate(tripcheckindate);
                tripCardEntryBO.setTripdeparturedate(tripdeparturedate);
                tripCardEntryBO.setTripcityfield(tripcityfield);
                tripCardEntryBO.setHappendate(happendate);
                tripCardEntryBO.setId(id);
                tripCardEntryBO.setCurrency(currency);
                tripCardEntryBOList.add(tripCardEntryBO);

            } else {
                // Expense rows keep only the fields that grouping by currency and happen date
                // needs.
                TripCardEntryBO record = new TripCardEntryBO();
                Long id = (Long) srcBill.get("id");
                Long expenseitem = (Long) srcBill.get(expenseitemField);
                Long currency = (Long) srcBill.get(currencyField);
                Date happenDate = (Date) srcBill.get(happendateField);
                record.setExpenseitem(expenseitem);
                record.setId(id);
                record.setCurrency(currency);
                record.setHappendate(happenDate);
                recordCardEntryBOList.add(record);
                // Expense rows first hold this string as their group value; isInPeriod replaces it
                // with a numeric group key only when it finds a match.
                srcBill.set(formgroupField, "er_expense_recordbill");
            }
        }
        // 获取当前用户的公司
        Map<String, Object> billMap = CoreBaseBillServiceHelper.createNewData(Long.valueOf(RequestContext.get().getUserId()));
        Long company = (Long) billMap.get("company");
        if (SystemParamterUtil.getIsCurrencyShowinTripentry(company)) {
            // groupingBy builds a HashMap, so the order in which currencies get numbers follows
            // that map's iteration order; a row with a null currency makes groupingBy throw.
            Map<Long, List<TripCardEntryBO>> tripCardGroup = tripCardEntryBOList.stream().collect(Collectors.groupingBy(TripCardEntryBO::getCurrency));
            int group = 0;
            for (Map.Entry<Long, List<TripCardEntryBO>> entry : tripCardGroup.entrySet()) {
                // Currency groups are numbered from 1. Each row's temporary is set to its currency
                // id, and the later matching between non-stay rows and stays compares this value;
                // when the parameter is off, temporary is never set in this method.
                group += 1;
                Long currencyId = entry.getKey();
                List<TripCardEntryBO> tripCardEntryBOEndList = entry.getValue();
                for (TripCardEntryBO endListEntry : tripCardEntryBOEndList) {
                    endListEntry.setTemporary(currencyId);
                    endListEntry.setFormgroup(group);
                }
            }
        }

        //  如果有住宿行，则按照入住时间先后顺序进行编号
        //  连住计算标准：离店日期与下一行入住日期相隔超过1天，或城市不同，或币种不同，则终止连住

        //  如果住宿行是不同币种的住宿行，那么单独编号分组
        Map<String, List<TripCardEntryBO>> tripCardEntryBOGroup = tripCardEntryBOList.stream().collect(Collectors.groupingBy(TripCardEntryBO::getExpenseitemAttribute));

        // Rows whose expense-item attribute is "5" are handled as the stay rows; the other
        // attribute groups are placed relative to them.
        if (tripCardEntryBOGroup.containsKey("5")) {
            List<TripCardEntryBO> tripStay = tripCardEntryBOGroup.get("5");
            // Stays are sorted by check-in ascending, so each row's "next" is the stay that checks
            // in next; a null check-in makes the comparator throw.
            tripStay.sort(Comparator.comparing(TripCardEntryBO::getTripcheckindate));
            // Trace with no prior groups: A stays from day 1 to day 3 and B from day 3 to day 5 in
            // the same city and currency, and C from day 8 to day 9. At i=0, A gets 1 and B joins
            // 1. At i=1, B keeps 1 and C gets 3 because its gap is 3 days. At i=2, C keeps 3, so
            // the groups are 1, 1, 3.
            for (int i = 0; i < tripStay.size(); i++) {
                int tripGroupNum = i + 1;
                int tripNextGroupNum = i + 2;
                TripCardEntryBO tripCardEntryBO = tripStay.get(i);
                TripCardEntryBO tripCardEntryBONext = new TripCardEntryBO();
                Date endDate = tripCardEntryBO.getTripdeparturedate();
                String city = tripCardEntryBO.getTripcityfield();
                Integer formGroup = tripCardEntryBO.getFormgroup();
                Long thisTripCurrency = tripCardEntryBO.getCurrency();
                Date startDate = null;
                String cityNext = null;
                Long nextTripCurrency = null;
                // A stay that already has a non-zero group, from the source row, the currency step
                // or the previous iteration, keeps it; only 0 or null falls back to its 1-based
                // position.
                if (formGroup == null || formGroup == 0) {
                    formGroup = tripGroupNum;
                }
                // The last stay has no next row, so startDate stays null and only the else branch
                // below applies.
                if (i < tripStay.size() - 1) {
                    tripCardEntryBONext = tripStay.get(i + 1);
                    startDate = tripCardEntryBONext.getTripcheckindate();
                    cityNext = tripCardEntryBONext.getTripcityfield();
                    nextTripCurrency = tripCardEntryBONext.getCurrency();
                }
                if (endDate != null && startDate != null) {
                    // Stays chain only when currency and city match and the gap is at most 1 day.
                    // The gap is next check-in minus check-out, so overlapping stays (negative
                    // gap) also chain. For example, 1st to 3rd then 3rd to 5th in the same city
                    // gives both rows the same group.
                    if (thisTripCurrency.equals(nextTripCurrency) && (getBetweenDays(startDate, endDate) <= 1) && city.equals(cityNext)) {
                        tripCardEntryBO.setFormgroup(formGroup);
                        tripCardEntryBONext.setFormgroup(formGroup);
                    } else {
                        tripCardEntryBO.setFormgroup(formGroup);
                        // A break gives the next stay the number i+2, and the next iteration keeps
                        // it because it is non-zero, so a new chain starts there.
                        tripCardEntryBONext.setFormgroup(tripNextGroupNum);
                    }
                } else {
                    tripCardEntryBO.setFormgroup(formGroup);
                }
            }
            //  将其他费用类型的数据写入这些分录行  按发生日期最近（前后1天）的住宿行进行分组
            //  否则按住宿开始时间离发生时间差值（按字符串比较）排序，取第一条同币种住宿行的分组
            Iterator<Map.Entry<String, List<TripCardEntryBO>>> it = tripCardEntryBOGroup.entrySet().iterator();
            // Every attribute group other than the stays is placed onto an existing stay group.
            while (it.hasNext()) {
                Map.Entry<String, List<TripCardEntryBO>> entry = it.next();
                String key = entry.getKey();
                if ("5".equals(key)) {
                    continue;
                }
                List<TripCardEntryBO> value = entry.getValue();
                for (TripCardEntryBO attribute : value) {
                    Long temporary = attribute.getTemporary();
                    Date startDate = attribute.getStartdate();
                    Date tripCardDate;
                    // The row's start date is used when present; otherwise its happen date.
                    if (startDate != null) {
                        tripCardDate = startDate;
                    } else {
                        tripCardDate = attribute.getHappendate();
                    }
                    //  如果有同币种住宿行的入住日期与该行日期相差不超过1天，则归入该住宿分组
                    Integer isFormGroup = 0;
                    // Stays are scanned from the latest check-in backwards, so among several
                    // matches the latest one wins. The truncated difference of -1, 0 or 1 accepts
                    // any gap under two full days in either direction, and temporary must also
                    // match.
                    for (int i = tripStay.size(); i > 0; i--) {
                        TripCardEntryBO tripCardEntryBO = tripStay.get(i - 1);
                        Date tripCheckInDate = tripCardEntryBO.getTripcheckindate();
                        Long temporaryNext = tripCardEntryBO.getTemporary();
                        int betweenDays = getBetweenDays(tripCardDate, tripCheckInDate);
                        if ((betweenDays == 0 || betweenDays == 1 || betweenDays == -1) && Objects.equals(temporary, temporaryNext)) {
                            isFormGroup = tripCardEntryBO.getFormgroup();
                            break;
                        }
                    }
                    // No close stay was found, so the nearest stay is picked from the sorted
                    // differences instead.
                    if (isFormGroup == null || isFormGroup == 0) {
                        // 计算各住宿行入住日期与该行日期的差值
                        HashMap<String, String> betweenDayMap = new HashMap<>();
                        for (int i = 0; i < tripStay.size(); i++) {
                            TripCardEntryBO tripCardEntryBO = tripStay.get(i);
                            Date tripCheckInDate = tripCardEntryBO.getTripcheckindate();
                            String betweenDay = getStrBetweenDays(tripCardDate, tripCheckInDate);
                            betweenDayMap.put(String.valueOf(i), betweenDay);
                        }
                        List<Map.Entry<String, String>> listEntry = new ArrayList<>();
                        listEntry.addAll(betweenDayMap.entrySet());
                        // 升序排序
                        Collections.sort(listEntry, Comparator.comparing(Map.Entry::getValue));
                        for (Map.Entry<String, String> entryList : listEntry) {
                            TripCardEntryBO tripCardEntryOther = tripStay.get(Integer.parseInt(entryList.getKey()));
                            // The first stay in that order with the same temporary gives its
                            // group; if none matches, the row keeps the group it already had.
                            if (Objects.equals(temporary, tripCardEntryOther.getTemporary())) {
                                attribute.setFormgroup(tripCardEntryOther.getFormgroup());
                                break;
                            }
                        }

                    } else {
                        attribute.setFormgroup(isFormGroup);
                    }
                }
            }


        }
        // 按住宿差旅分组号分组
        Map<Integer, List<TripCardEntryBO>> tripGroup;
        // With no trip rows and the currency parameter on, the expense records are grouped by
        // currency instead. Each resulting interval then covers all happen dates of its currency,
        // so isInPeriod's first pass always places such a row in its own currency group.
        if (CollectionUtils.isEmpty(tripCardEntryBOList) && SystemParamterUtil.getIsCurrencyShowinTripentry(company)) {
            // 当没有差旅数据时, 按照币种进行分组
            Map<Long, List<TripCardEntryBO>> recordCurrencyGroup = recordCardEntryBOList.stream().collect(Collectors.groupingBy(TripCardEntryBO::getCurrency));
            int group = 0;
            for (Map.Entry<Long, List<TripCardEntryBO>> longListEntry : recordCurrencyGroup.entrySet()) {
                // These groups are numbered from 0, because of the post-increment; groupId is a
                // fresh local so the lambda can capture it.
                int groupId = group++;
                longListEntry.getValue().forEach(record -> record.setFormgroup(groupId));
            }
            tripGroup = recordCardEntryBOList.stream().collect(Collectors.groupingBy(TripCardEntryBO::getFormgroup));
        } else {
            // Otherwise only trip rows form the groups. With no trip rows and the parameter off
            // this map is empty, so no expense row gets a numeric group.
            tripGroup = tripCardEntryBOList.stream().collect(Collectors.groupingBy(TripCardEntryBO::getFormgroup));
        }


        // 计算每个分组的日期区间和币种
        Map<Integer, Map<String, Object>> tripDateGroup = new HashMap<>();
        // Each group's interval runs from the earliest to the latest non-null date among its
        // check-in, departure, start and happen dates.
        tripGroup.forEach((group, entities) -> {
            Map<String, Object> map = new HashMap<>();
            Set<Date> inDateList = entities.stream().map(TripCardEntryBO::getTripcheckindate).collect(Collectors.toSet());
            Set<Date> outDateList = entities.stream().map(TripCardEntryBO::getTripdeparturedate).collect(Collectors.toSet());
            Set<Date> startDateList = entities.stream().map(TripCardEntryBO::getStartdate).collect(Collectors.toSet());
            Set<Date> happenDateList = entities.stream().map(TripCardEntryBO::getHappendate).collect(Collectors.toSet());
            // The group's currency is taken from its first row, even if rows of other currencies
            // share the group.
            Long currency = entities.get(0).getCurrency();
            Set<Date> allDate = new HashSet<>();
            allDate.addAll(inDateList);
            allDate.addAll(outDateList);
            allDate.addAll(startDateList);
            allDate.addAll(happenDateList);
            allDate.removeIf(Objects::isNull);
            // Optional.get throws NoSuchElementException if every date in a group is null.
            Date startDate = allDate.stream().min(Date::compareTo).get();
            Date endDate = allDate.stream().max(Date::compareTo).get();
            map.put("startDate", startDate);
            map.put("endDate", endDate);
            map.put("currency", currency);
            tripDateGroup.put(group, map);
        });
        // 根据区间 startDate 排序 LinkedHashMap
        LinkedHashMap<Integer, Map<String, Object>> tripDateGroupLinkMap = tripDateGroup.entrySet().stream()
                .sorted(Map.Entry.<Integer, Map<String, Object>>comparingByValue((value1, value2) -> {
                    // Groups are ordered by interval start ascending into a LinkedHashMap;
                    // isInPeriod scans in this order, so earlier groups win ties.
                    Date startDate = (Date) value1.get("startDate");
                    Date startDate2 = (Date) value2.get("startDate");
                    return startDate.compareTo(startDate2);
                }))
                .collect(Collectors.toMap(
                        Map.Entry::getKey,
                        Map.Entry::getValue,
                        (e1, e2) -> e2, LinkedHashMap::new));

        // 将费用记录按发生日期分配到差旅分组
        List<DynamicObject> recordBillList = sourceRows.stream().filter(bill -> "er_expense_recordbill".equals(bill.getString(formidField))).collect(Collectors.toList());
        // The boolean result is ignored; a row with no match keeps its earlier string group.
        recordBillList.forEach(recordBill -> {
            // 调用辅助方法，比较日期分配分组号
            isInPeriod(recordBill, tripDateGroupLinkMap, happendateField, formgroupField, currencyField);
        });
        // 将计算后的分组号写回差旅记录行
        for (DynamicObject srcBill : sourceRows) {
            // Copies each trip row's final group from its BO, matched by id, into the source row.
            String formid = srcBill.getString(formidField);
            if ("er_trip_recordbill".equals(formid)) {
                Long id = (Long) srcBill.get("id");

                for (Map.Entry<String, List<TripCardEntryBO>> entry : tripCardEntryBOGroup.entrySet()) {
                    List<TripCardEntryBO> tripCardEntryBOEndList = entry.getValue();
                    for (TripCardEntryBO endListEntry : tripCardEntryBOEndList) {
                        // The break leaves only the inner loop; the remaining attribute groups are
                        // still scanned.
                        if (Objects.equals(endListEntry.getId(), id)) {
                            srcBill.set(formgroupField, endListEntry.getFormgroup());
                            break;
                        }
                    }
                }
            }
        }

    }

    /**
     * @param recordBill       费用记录
     * @param tripDateGroup    差旅日期分组
     * @param happenDateField  发生日期字段
     * @param formGroupField   分组号字段
     * @param currencyField    币种字段
     * @return 是否找到匹配的分组
     */
    private boolean isInPeriod(DynamicObject recordBill, Map<Integer, Map<String, Object>> tripDateGroup, String happenDateField, String formGroupField, String currencyField) {
        // Tries five passes in order, each over the groups sorted by start date and each requiring
        // the same currency. It sets the group key on the row and returns true at the first match,
        // or returns false and leaves the row unchanged.
        Date happenDate = (Date) recordBill.get(happenDateField);
        Long currency = (Long) recordBill.get(currencyField);
        // Used only as a found flag; a non-empty list means an earlier pass already set the group.
        List<Boolean> haveFind = new ArrayList<>(1);
        // 逻辑 1,如果有 发生日期在差旅开始结束日期之内的
        for (Map.Entry<Integer, Map<String, Object>> entry : tripDateGroup.entrySet()) {
            Integer key = entry.getKey();
            Map<String, Object> value = entry.getValue();
            Date startDate = (Date) value.get("startDate");
            Date endDate = (Date) value.get("endDate");
            Long tripCurrency = (Long) value.get("currency");
            // Pass 1: the happen date lies inside the interval, with both ends inclusive.
            if (tripCurrency.equals(currency) && (happenDate.compareTo(startDate) >= 0) && (happenDate.compareTo(endDate) <= 0)) {
                recordBill.set(formGroupField, key);
                haveFind.add(true);
                break;
            }
        }
        // 如果分组中找到, 直接返回
        if (!CollectionUtils.isEmpty(haveFind)) {
            return true;
        }
        // 如果没有,逻辑2，开始日期晚于发生日期且相差不超过1天的分组
        for (Map.Entry<Integer, Map<String, Object>> entry : tripDateGroup.entrySet()) {
            Integer key = entry.getKey();
            Map<String, Object> value = entry.getValue();
            Date startDate = (Date) value.get("startDate");
            Long tripCurrency = (Long) value.get("currency");
            // Pass 2: the group starts after the happen date by less than two full days, because
            // the difference is truncated.
            if (tripCurrency.equals(currency) && startDate.after(happenDate) && (getBetweenDays(startDate, happenDate) <= 1)) {
                recordBill.set(formGroupField, key);
                haveFind.add(true);
                break;
            }
        }
        // 如果还没有，逻辑3，结束日期早于发生日期且相差不超过1天的分组
        if (!CollectionUtils.isEmpty(haveFind)) {
            return true;
        }
        for (Map.Entry<Integer, Map<String, Object>> entry : tripDateGroup.entrySet()) {
            Integer key = entry.getKey();
            Map<String, Object> value = entry.getValue();
            Date endDate = (Date) value.get("endDate");
            Long tripCurrency = (Long) value.get("currency");
            // Pass 3: the group ended before the happen date by less than two full days.
            if (tripCurrency.equals(currency) && endDate.before(happenDate) && getBetweenDays(happenDate, endDate) <= 1) {
                recordBill.set(formGroupField, key);
                haveFind.add(true);
                break;
            }
        }
        if (!CollectionUtils.isEmpty(haveFind)) {
            return true;
        }
        // 如果还没有 ，匹配距离开始日期最近的
        for (Map.Entry<Integer, Map<String, Object>> entry : tripDateGroup.entrySet()) {
            Integer key = entry.getKey();
            Map<String, Object> value = entry.getValue();
            Date startDate = (Date) value.get("startDate");
            Long tripCurrency = (Long) value.get("currency");
            // Pass 4: since groups are sorted by start, the first one starting after the happen
            // date is the nearest future group. Example: groups from day 1 to day 3 and from day
            // 10 to day 12, with a happen date of day 5, fail passes 1 to 3 and land here in the
            // second group.
            if (tripCurrency.equals(currency) && startDate.after(happenDate)) {
                recordBill.set(formGroupField, key);
                haveFind.add(true);
                break;
            }
        }

        if (!CollectionUtils.isEmpty(haveFind)) {
            return true;
        }
        // 如果还没有 ，取第一个结束日期早于发生日期的分组
        for (Map.Entry<Integer, Map<String, Object>> entry : tripDateGroup.entrySet()) {
            Integer group = entry.getKey();
            Map<String, Object> period = entry.getValue();
            Date endDate = (Date) period.get("endDate");
            Long tripCurrency = (Long) period.get("currency");
            // Pass 5: the earliest-starting group that ended before the happen date; this is not
            // necessarily the one that ended most recently.
            if (tripCurrency.equals(currency) && endDate.before(happenDate)) {
                recordBill.set(formGroupField, group);
                haveFind.add(true);
                break;
            }
        }
        if (!CollectionUtils.isEmpty(haveFind)) {
            return true;
        }
        // No group of this currency exists, so the caller's value stays as it was.
        return false;
    }

    /**
     * 计算两个日期相差的天数
     */
    private int getBetweenDays(Date date1, Date date2) {
        // Computes (date1 - date2) in whole days, truncated toward zero: 36 hours gives 1 and -36
        // hours gives -1.
        int between_days = (int) ((date1.getTime() - date2.getTime()) / DayTimeStamp);
        return between_days;
    }

    /**
     * Note the reversed order compared with getBetweenDays: the result is (date2 - date1) in whole
     * days, truncated and returned as a decimal string.
     */
    private String getStrBetweenDays(Date date1, Date date2) {
        //获取相差天数
        Calendar cal = Calendar.getInstance();
        cal.setTime(date1);
        long time1 = cal.getTimeInMillis();
        cal.setTime(date2);
        long time2 = cal.getTimeInMillis();
        long between_days = (time2 - time1) / (DayTimeStamp);
        return String.valueOf(between_days);
    }


    /**
     * Runs after the target bills are built; trip-entry headers must get their dates before the
     * trip entries are sorted by those dates.
     */
    @Override
    public void afterConvert(AfterConvertEventArgs e) {
        // 获取目标数据包
        ExtendedDataEntitySet dataEntitySet = e.getTargetExtDataEntitySet();
        // 获取聚合后的单据数据
        ExtendedDataEntity[] extendedDataEntities = dataEntitySet.FindByEntityKey(this.getTgtMainType().getName());
        // 获取差旅分录
        ExtendedDataEntity[] tripItemEntrys = dataEntitySet.FindByEntityKey("tripentry");
        // A target with no trip entries needs no date or sequence changes.
        if (tripItemEntrys == null || tripItemEntrys.length == 0) {
            return;
        }
        // 设置差旅头的开始结束时间
        for (int i = 0; i < tripItemEntrys.length; i++) {
            DynamicObject tripBill = tripItemEntrys[i].getDataEntity();
            DynamicObjectCollection entryentityCollection = (DynamicObjectCollection) tripBill.get("entryentity");
            // Sub-entries are sorted by trip2startdate ascending, with null start dates placed
            // last.
            entryentityCollection.sort((u, v) -> {
                Date uCreateTime = u.getDate("trip2startdate");
                Date vCreateTime = v.getDate("trip2startdate");
                if (uCreateTime != null && vCreateTime != null) {
                    return uCreateTime.compareTo(vCreateTime);
                }
                if (uCreateTime == null && vCreateTime != null) {
                    return 1;
                } else if (uCreateTime != null && vCreateTime == null) {
                    return -1;
                } else if (uCreateTime == null && vCreateTime == null) {
                    return -1;
                } else if (uCreateTime == null && vCreateTime != null) {
                    return 1;
                } else if (uCreateTime != null && vCreateTime == null) {
                    return -1;
                }
                return uCreateTime.compareTo(vCreateTime);
            });
            // The header takes its start from the earliest sub-entry and its end from the
            // trip2enddate of the last one in start-date order, which need not be the latest end
            // date; an empty collection makes get fail.
            DynamicObject entryentityFirst = entryentityCollection.get(0);
            DynamicObject entryentityLast = entryentityCollection.get(entryentityCollection.size() - 1);
            Date trip2startdate = entryentityFirst.getDate("trip2startdate");
            Date trip2enddate = entryentityLast.getDate("trip2enddate");
            tripBill.set("startdate", trip2startdate);
            tripBill.set("enddate", trip2enddate);
        }
        // 重新排序差旅报销单分录序号
        for (int i = 0; i < extendedDataEntities.length; i++) {
            // Each bill's trip entries are reordered by the startdate just set above, again with
            // nulls last.
            DynamicObject targetBill = extendedDataEntities[i].getDataEntity();
            DynamicObjectCollection tripentrySort = (DynamicObjectCollection) targetBill.get("tripentry");
            tripentrySort.sort((u, v) -> {
                Date uCreateTime = u.getDate("startdate");
                Date vCreateTime = v.getDate("startdate");
                if (uCreateTime != null && vCreateTime != null) {
                    return uCreateTime.compareTo(vCreateTime);
                }
                if (uCreateTime == null && vCreateTime != null) {
                    return 1;
                } else if (uCreateTime != null && vCreateTime == null) {
                    return -1;
                } else if (uCreateTime == null && vCreateTime == null) {
                    return -1;
                } else if (uCreateTime == null && vCreateTime != null) {
                    return 1;
                } else if (uCreateTime != null && vCreateTime == null) {
                    return -1;
                }
                return uCreateTime.compareTo(vCreateTime);
            });
            // Sequence numbers are reassigned from 1 so they follow the new order.
            int seq = 1;
            for (DynamicObject entry : tripentrySort) {
                entry.set("seq", seq++);
            }
        }
    }


}
