/*
 * Date helpers: they format the current time in two patterns, check whether a date string is
 * today, and test whether two times are within five minutes or 24 hours. Each call creates its own
 * SimpleDateFormat, so no formatter is shared between threads. The device's default time zone is
 * used throughout.
 */
package com.solmetor.eyu.solmetor.core.base.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class VeDateUtil {
    public static String getTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public static Date getNow() {
        return new Date();
    }

    /**
     * Expects yyyy-MM-dd text.
     */
    public static boolean IsToday(String day) {
        Calendar pre = Calendar.getInstance();
        Date predate = new Date(System.currentTimeMillis());
        pre.setTime(predate);
        Calendar cal = Calendar.getInstance();
        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(day);
            cal.setTime(date);

            // Same year and same day of year means today. Unparseable input returns false.
            return cal.get(Calendar.YEAR) == pre.get(Calendar.YEAR) && (cal.get(Calendar.DAY_OF_YEAR) - pre.get(Calendar.DAY_OF_YEAR) == 0);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;

    }


    /**
     * The order of the arguments does not matter because the difference is absolute. Times exactly
     * 300000 ms apart return false because the comparison is strict.
     */
    public static boolean fivemin(Date startTime, Date endTime) {
        if (startTime == null || endTime == null) {
            return false;
        }
        return Math.abs(endTime.getTime() - startTime.getTime()) < 5 * 60 * 1000;
    }


    public static String getSqlTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }
    /**
     * Exactly 24 hours counts as within range, and text that cannot be parsed returns false. The
     * single-letter M and d also parse two-digit months and days.
     */
    public static boolean isIn24Hour(String startText, String endText){  // yyyy-M-d HH:mm:ss
        try {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        Date startTime = sdf.parse(startText);
        Date endTime= sdf.parse(endText);

        double millis = Math.abs(startTime.getTime() - endTime.getTime());
        // The division is by 3600000, so 90000000 ms apart is 25 hours and the result is false.
        double hours = millis*1.0/(1000 * 60 * 60);
        if(hours<= 24){
            return true;
        } else {
            return false;
        }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unparseable text returns null rather than the current time, because this overload reports
     * failure through pos instead of throwing. The fallback to now is reached only on an
     * exception, such as a null str.
     */
    public static Date strLongToDate(String str) { // yyyyMMddHHmmss
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            ParsePosition pos = new ParsePosition(0);
            return formatter.parse(str, pos);
        }catch (Exception e){
        }
        return getNow();
    }

}
