// Stand-in for the treasury framework's date helpers (kd.tmc.fbp).
package kd.tmc.fbp.common.util;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DateUtils {

    public static Date getCurrentDate() {
        return new Date();
    }

    /**
     * isStart: the day's start, else its last millisecond
     */
    public static Date getDataFormat(Date date, boolean isStart) {
        Calendar calendar = calendar(date);
        calendar.set(Calendar.HOUR_OF_DAY, isStart ? 0 : 23);
        calendar.set(Calendar.MINUTE, isStart ? 0 : 59);
        calendar.set(Calendar.SECOND, isStart ? 0 : 59);
        calendar.set(Calendar.MILLISECOND, isStart ? 0 : 999);
        return calendar.getTime();
    }

    public static int getYear(Date date) {
        return calendar(date).get(Calendar.YEAR);
    }

    public static Date getMinMonthDate(Date date) {
        Calendar calendar = calendar(date);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return getDataFormat(calendar.getTime(), true);
    }

    public static Date getMaxMonthDate(Date date) {
        Calendar calendar = calendar(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return getDataFormat(calendar.getTime(), false);
    }

    public static Date getYearFirst(int year) {
        return new GregorianCalendar(year, Calendar.JANUARY, 1).getTime();
    }

    public static Date getYearLast(int year) {
        return getMaxMonthDate(new GregorianCalendar(year, Calendar.DECEMBER, 1).getTime());
    }

    public static Date getLastMonth(Date date, int months) {
        return add(date, Calendar.MONTH, -months);
    }

    public static Date getLastYear(Date date, int years) {
        return add(date, Calendar.YEAR, -years);
    }

    public static Date getNextYear(Date date, int years) {
        return add(date, Calendar.YEAR, years);
    }

    private static Date add(Date date, int field, int amount) {
        Calendar calendar = calendar(date);
        calendar.add(field, amount);
        return calendar.getTime();
    }

    private static Calendar calendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
