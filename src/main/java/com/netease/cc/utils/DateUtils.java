/*
 * Date helpers built on SimpleDateFormat and Calendar. Most are pinned to the GMT+08 zone, so
 * their results don't depend on the device's zone. isToday and isYesterday instead format in the
 * default zone.
 */
package com.netease.cc.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class DateUtils {

    /**
     * 格式为yyyy-MM-dd HH:mm:ss
     */
    public static String formatTime(long time) {
        return getDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    public static String formatDate(Date date, String format) {
        return getDateFormat(format).format(date);
    }

    public static SimpleDateFormat getDateFormat(String format) {

        // A new formatter is made on each call, since SimpleDateFormat instances are not
        // thread-safe. Callers that keep one must synchronize, as ClickEventCollector does.
        SimpleDateFormat format1 = new SimpleDateFormat(format);
        format1.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return format1;
    }

    public static Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return calendar;
    }

    public static boolean isSameDayMillis(long m1, long m2) {
        Calendar one = getCalendar();
        one.setTimeInMillis(m1);
        Calendar two = getCalendar();
        two.setTimeInMillis(m2);
        // Compares calendar fields in GMT+08. E.g. 15:30 and 16:30 UTC on one day fall on
        // different GMT+08 days, 23:30 and 00:30.
        return one.get(Calendar.YEAR) == two.get(Calendar.YEAR) &&
                one.get(Calendar.MONTH) == two.get(Calendar.MONTH) &&
                one.get(Calendar.DAY_OF_MONTH) == two.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isToday(long millis) {
        return isSameDayAsNow(millis, "yyyy-MM-dd");
    }

    public static boolean isYesterday(long millis) {
        long millisOfDay = 24 * 60 * 60 * 1000L;
        // Shifting by one day turns yesterday into today: any time on the day before now, plus
        // 86,400,000 ms, lands on today's date.
        return isSameDayAsNow(millis + millisOfDay, "yyyy-MM-dd");
    }

    private static boolean isSameDayAsNow(long millis, String format) {
        Date date = new Date(millis);
        // Both sides use the default time zone, not GMT+08, and compare only the formatted
        // yyyy-MM-dd text.
        SimpleDateFormat format1 = new SimpleDateFormat(format);
        String s = format1.format(date);

        String s1 = format1.format(new Date());
        return s.equals(s1);
    }

    public static boolean isSameDay(Date day1, Date day2) {
        Calendar one = getCalendar();
        one.setTime(day1);
        Calendar two = getCalendar();
        two.setTime(day2);
        return one.get(Calendar.YEAR) == two.get(Calendar.YEAR) &&
                one.get(Calendar.MONTH) == two.get(Calendar.MONTH) &&
                one.get(Calendar.DAY_OF_MONTH) == two.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 返回格式为yyyy-MM-dd HH:mm:ss.SSS
     */
    public static String nowWithMillis() {
        // formatDate ignores the calendar's zone, since a Date is only an instant and its own
        // formatter applies GMT+08.
        return formatDate(getCalendar().getTime(), "yyyy-MM-dd HH:mm:ss.SSS");
    }

    public static String formatNow(String format) {
        return formatDate(new Date(), format);
    }


}
