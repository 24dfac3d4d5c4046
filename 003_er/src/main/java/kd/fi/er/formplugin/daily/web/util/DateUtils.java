package kd.fi.er.formplugin.daily.web.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * <p>Description: 日期工具类 </p>
 */
public class DateUtils {

    private static final String YMD = "yyyy-MM-dd";
    private static final Log logger=LogFactory.getLog(DateUtils.class);

    /**
     * 延期月数
     *
     * @param date
     * @param delayMonth
     * @return
     */
    public static Date delayByMonth(Date date, int delayMonth) {
        // Calendar is lenient by default, so a month past December rolls into the next year: March
        // plus 11 months gives February of the following year. A day-of-month that does not exist
        // in the target month overflows, e.g. January 31 plus 1 month gives March 3 (or March 2 in
        // a leap year). A negative delay moves backwards.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int month = cal.get(Calendar.MONTH);
        cal.set(Calendar.MONTH, month + delayMonth);
        return cal.getTime();
    }

    /**
     * 获取当前系统时间, 并转化为具体的时间格式String 类型
     *
     * @return 返回当前的时间, 具体格式为: HH:mm:ss
     */
    public static String getTime() {
        // Pattern "HH" is the 24-hour clock, so 14:05:00 and 02:05:00 stay distinct, as in
        // getTime(Calendar).
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

        return simpleDateFormat.format(Calendar.getInstance().getTime());
    }


    /**
     * 获取当前的系统日期
     *
     * @return 系统当前的日期, 具体格式为: yyyy-MM-dd
     */
    public static String getDate() {
        // A new SimpleDateFormat is built on every call because the class is not thread-safe, so
        // it cannot be kept in a shared static field.
        SimpleDateFormat sdf = new SimpleDateFormat(YMD);

        return sdf.format(Calendar.getInstance().getTime());
    }


    /**
     * 返回输入时间日期的, 具体时间
     *
     * @param calendar Calendar 对象
     * @return 具体时间格式为: HH:mm:ss
     */
    public static String getTime(Calendar calendar) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");

        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * 返回输入日期的, 具体日期
     *
     * @param calendar Calendar 对象
     * @return 具体时间格式为: yyyy-MM-dd
     */
    public static String getDate(Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat(YMD);

        return sdf.format(calendar.getTime());
    }

    /**
     * 日期转字符
     * @param date
     * @return
     */
    public static String getDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat(YMD);

        return sdf.format(date);
    }

    /**
     * 当前系统日期的, 什么星期
     *
     * @return 返回具体星期
     */
    public static String getWeek() {
        String[] weeks = getWeeks();

        // DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY), so subtracting 1 indexes the array,
        // which starts at Sunday; Wednesday (4) gives index 3.
        return weeks[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 输入的特殊日期, 是什么星期?
     *
     * @param calendar 输入的Calendar日期对象
     * @return 返回输入的日期是什么星期
     */
    public static String getWeek(Calendar calendar) {
        String[] weeks = getWeeks();

        return weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * The order must stay Sunday to Saturday to match the DAY_OF_WEEK - 1 index. A new array is
     * built on each call, so the labels follow the current locale.
     */
    private static String[] getWeeks() {
        return new String[]{ResManager.loadKDString("星期日", "DateUtils_0", "fi-er-formplugin", new Object[0]),
            ResManager.loadKDString("星期一", "DateUtils_1", "fi-er-formplugin", new Object[0]),
            ResManager.loadKDString("星期二", "DateUtils_2", "fi-er-formplugin", new Object[0]),
            ResManager.loadKDString("星期三", "DateUtils_3", "fi-er-formplugin", new Object[0]),
            ResManager.loadKDString("星期四", "DateUtils_4", "fi-er-formplugin", new Object[0]),
            ResManager.loadKDString("星期五", "DateUtils_5", "fi-er-formplugin", new Object[0]),
            ResManager.loadKDString("星期六", "DateUtils_6", "fi-er-formplugin", new Object[0])};
    }


    /**
     * 给定一个字符串的日期格式,返回Calendar 形式的日期格式。
     * 如果输入的字符串无法按 yyyy-MM-dd 解析，返回一个null 对象。
     *
     * @param date
     * @return
     */
    public static Calendar str2Date(String date) {
        // A lenient parse accepts "2023-13-01" and rolls it over to the next year rather than
        // failing. Null or unparsable input is logged and returns null instead of throwing.
        Calendar newTime = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            newTime.setTime(sdf.parse(date));

            return newTime;
        } catch (Exception e) {
            logger.error(e);
            return null;
        }
    }

    //设置指定时分秒
    public static Calendar setTime(Calendar calendar, int hour, int minute,int second) {
        // Milliseconds are not reset, so two calendars set to the same time can still differ by up
        // to 999 ms.
        calendar.set(Calendar.HOUR_OF_DAY, hour);  //Calendar.HOUR_OF_DAY 24小时制; Calendar.HOUR 12小时制
        calendar.set(Calendar.MINUTE, minute);

        calendar.set(Calendar.SECOND, second);
        return calendar;
    }

    /**
     * 输入日期与当前系统时间相差多少秒
     *
     * @param calendar 要与当前系统时间比较的日期
     * @return 返回秒数
     */
    public static double secondsBetween(Calendar calendar) {
        // The long division truncates to whole seconds before the double conversion, so 1999 ms
        // gives 1.0, not 1.999. The result is negative when the given time is in the past.
        return (calendar.getTimeInMillis() -
                Calendar.getInstance().getTimeInMillis()) / (1000L);
    }

    /**
     * 两个 Calendar 对象表示的日期, 相差多少秒
     *
     * @param calendar1 Calendar 第一个对象表示的日期
     * @param calendar2 Calendar 第二个对象表示的日期
     * @return 返回秒数
     */
    public static double secondsBetween(Calendar calendar1, Calendar calendar2) {
        return (calendar1.getTimeInMillis() -
                calendar2.getTimeInMillis()) / (1000L);
    }

    /**
     * 输入日期与当前系统时间相差多少分钟
     *
     * @param calendar 要与当前系统时间比较的日期
     * @return 返回分钟数
     */
    public static double minutesBetween(Calendar calendar) {
        // The fraction comes only from dividing by 60.0, and the whole seconds are already
        // truncated: 90 s gives 1.5 minutes.
        return secondsBetween(calendar) / 60.0;
    }

    /**
     * 两个 Calendar 对象表示的日期, 相差多少分钟
     *
     * @param calendar1 Calendar 第一个对象表示的日期
     * @param calendar2 Calendar 第二个对象表示的日期
     * @return 返回分钟数
     */
    public static double minutesBetween(Calendar calendar1, Calendar calendar2) {
        return secondsBetween(calendar1, calendar2) / 60.0;
    }

    /**
     * 输入日期与当前系统时间相差的小时数
     *
     * @param calendar 要与当前系统时间比较的日期
     * @return 返回小时数
     */
    public static double hoursBetween(Calendar calendar) {
        return minutesBetween(calendar) / 60.0;
    }

    /**
     * 获得两个日期之间的相差时间, 具体的小时数.
     *
     * @param calendar1
     * @param calendar2
     * @return 返回相差的小时数
     */
    public static double hoursBetween(Calendar calendar1, Calendar calendar2) {
        return minutesBetween(calendar1, calendar2) / 60.0;
    }

    /**
     * 返回与当前系统时间相差多少天(保留小数)
     *
     * @param calendar
     * @return 返回相差天数
     */
    public static double daysBetween(Calendar calendar) {
        // 36 hours gives 1.5 days. The day is taken as 24 hours, so a day with a daylight-saving
        // change is not a whole unit.
        return hoursBetween(calendar) / 24.0;
    }

    /**
     * 返回两个Calendar日期, 相差的天数(保留小数)
     *
     * @param calendar1
     * @param calendar2
     * @return
     */
    public static double daysBetween(Calendar calendar1, Calendar calendar2) {
        return hoursBetween(calendar1, calendar2) / 24.0;
    }

    /**
     * 按指定格式解析日期字符串，解析失败返回null
     */
    public static Date dateFomat(String dateStr, String dateFormat) {
        // Unlike str2Date, only a ParseException is caught, so a null string or an invalid pattern
        // throws to the caller.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        try {
            Date date = sdf.parse(dateStr);
            return date;
        } catch (ParseException e) {
            logger.info("DateUtils_dateFomat>>> dateStr:" + dateStr + ",dateFormat:" + dateFormat + " ,exmsg:" + e.getMessage());
            return null;
        }
    }

}
