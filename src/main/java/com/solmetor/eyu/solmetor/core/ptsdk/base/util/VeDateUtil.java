/*
 * Small date helpers built on SimpleDateFormat and the device's default time zone. They format the
 * current time as text, parse text back to a Date, test whether a date string is today, and check
 * whether two instants are under five minutes apart. Each call creates its own formatter.
 */
package com.solmetor.eyu.solmetor.core.ptsdk.base.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VeDateUtil {
    public static Date getNow() {
        return new Date();
    }
    /**
     * Returns true only when both year and day of year match the current date. An unparseable
     * string is logged and yields false.
     */
    public static boolean IsToday(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Calendar today = Calendar.getInstance();    //今天
            today.setTime(new Date(System.currentTimeMillis()));
            Calendar day = Calendar.getInstance();

            day.setTime(format.parse(date));
       if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {  //首先同年
                        // Day-of-year difference: only the same day is today.
                        int dayDifference=day.get(Calendar.DAY_OF_YEAR)-today.get(Calendar.DAY_OF_YEAR);
           if (dayDifference==0)
                    return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;
    }
    public static String getTime(){
        SimpleDateFormat    formatter    =   new SimpleDateFormat    ("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new   Date(System.currentTimeMillis())); //当前时间
    }

     public static String getSqlTime(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        return formatter.format(new   Date(System.currentTimeMillis())); //当前时间
    }

    /**
     * yyyyMMddHHmmss格式转Date
     */
    public static Date strLongToDate(String date) {
        Date parsedDate;
        SimpleDateFormat formatter = null;
        try {
            formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            // This parse overload returns null instead of throwing on unparseable text, so the
            // fallback to the current time applies only to exceptions that are actually thrown.
            parsedDate = formatter.parse(date, new ParsePosition(0));
        } catch (Exception ex) {
            parsedDate = getNow();
        }

        return parsedDate;
    }
     public static boolean fivemin(Date time1, Date time2)
        {
          if (time1 == null || time2 == null) return false;
          // The difference is absolute, so argument order does not matter. Times 299000 ms apart
          // (4 minutes 59 seconds) give true, and exactly 300000 ms gives false.
          long difference=Math.abs(time2.getTime()-time1.getTime());
          if (difference<(5*1000*60)) return true;
          return false;
        }
}
