/*
 * Converts Date and Calendar values to and from fixed text patterns, and compares clock-time
 * strings with the device's current time. Most formatting methods build a new SimpleDateFormat on
 * each call and store it in the static formatter before using it. The parse helpers catch their
 * own failures and return an empty string, or the current Date in parseToDate. The time-window
 * checks build Calendars for today, setting only the hour and minute from the string and keeping
 * the current seconds and milliseconds.
 */
package in.parsel.pvr.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

    /**
     * Each method that uses this field first replaces it with a new SimpleDateFormat, so no
     * pattern carries over from one call to the next.
     */
    private static SimpleDateFormat formatter   = null;
    public static String getFormattedDateTime(Date date) {
         formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
       return formatter.format(date);
    }
    /**
     * Returns minutes since midnight, e.g. "09:30" gives 9*60+30 = 570; only the first two colon
     * fields are read, so "09:30:45" also gives 570. Empty input returns 0, while "09:30 AM"
     * throws because "30 AM" is not a number.
     */
    public static int getMins(String time){
        if(PVRUtil.isEmptyString(time))
            return 0;
        String parts[]=time.split(":");
        int mins=Integer.parseInt(parts[0])*60+Integer.parseInt(parts[1]);
        return mins;
    }
    /**
     * Turns 24-hour "HH:mm:ss" text into 12-hour "hh:mm a" in the default locale, e.g. "14:05:00"
     * gives "02:05 PM" in English; any parse failure returns "".
     */
    public static String getFormattedTime(String input)
    {
        formatter = new SimpleDateFormat("HH:mm:ss",Locale.ENGLISH);
       try
       {
        Date date=formatter.parse(input);

        SimpleDateFormat formattedTime = new SimpleDateFormat("hh:mm a", Locale.getDefault());
        return formattedTime.format(date);
       }catch(Exception e)
       {

       }
      return  "";
    }
    /**
     * Today's date as yyyy-MM-dd, via the Calendar overload of getFormattedDate.
     */
    public static String getCurrentDate(){
        Calendar cal = Calendar.getInstance();
        String date_time = DateUtil
                .getFormattedDate(cal);
        return date_time;
    }
    public static String getCurrentDateWithTime(){
        Calendar cal = Calendar.getInstance();
        formatter  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
        return formatter.format(cal.getTime());
    }
    /**
     * Compact stamp with English month abbreviations and no separators between day, month, year,
     * hour, minute and second.
     */
    public static String getCurrentDateLog(){
        Calendar cal = Calendar.getInstance();
        formatter  = new SimpleDateFormat("ddMMMyyHHmmss",Locale.ENGLISH);
        return formatter.format(cal.getTime());
    }
    /**
     * Current time of day as 24-hour "HH:mm:ss", via the Calendar overload of getFormattedTime.
     */
    public static String getCurrentTime(){
        Calendar cal = Calendar.getInstance();
        String time_time = DateUtil
                .getFormattedTime(cal);
        return time_time;
    }
    public static String getFormattedDate(Calendar date) {
        formatter  = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
        return formatter.format(date.getTime());
    }

    public static String getFormattedDateString(Date date) {
        formatter  = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
        return formatter.format(date.getTime());
    }

    /**
     * Formatting to yyyy-MM-dd and parsing back gives midnight at the start of that day in the
     * default time zone; if the parse fails, the given Date is returned as it is.
     */
    public static Date getFormattedDate(Date date) {
        formatter  = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
        Date dateFormatted =date;
        try {
            dateFormatted =formatter.parse(formatter.format(date));
        } catch (ParseException e) {
            // keep the given date unchanged
        }
        return   dateFormatted;
    }


    /**
     * Formats the full date-time, splits it on the single space and keeps the second part, the
     * "HH:mm:ss" time.
     */
    public static String getFormattedTime(Calendar date) {
        formatter  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.ENGLISH);
        String dateTime[] = formatter.format(date.getTime()).split(" ");
        return dateTime[1];
    }

    /**
     * Parses and reformats with yyyy-MM-dd. SimpleDateFormat is lenient by default, so
     * out-of-range fields roll over, e.g. month 13 moves into January of the next year; text that
     * cannot be parsed gives "".
     */
    public static String parseDate(String date) {
        try {
            SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
            return DATE_FORMAT.format(DATE_FORMAT.parse(date));
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" text and writes the long form: weekday, month name, day, year
     * and 12-hour time with an AM/PM marker, in the default locale.
     */
    public static String parseDate(String date,String format) {
        try {
            SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat NEW_DATE_FORMAT = new SimpleDateFormat("EEEE, MMMM dd, yyyy hh:mm a");
            return NEW_DATE_FORMAT.format(DATE_FORMAT.parse(date));
        } catch (Exception ex) {ex.printStackTrace();
            return "";
        }
    }

    /**
     * Parses with the pattern the caller supplies; any failure, including a bad pattern, returns
     * the current Date, so this method does not return null.
     */
    public static Date parseToDate(String date,String format)
    {
        Date result=null;
        try{
         SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(format);
         result=DATE_FORMAT.parse(date);
        }
        catch (Exception ex)
        {
         return new Date();
        }
        return  result;
    }

    /**
     * Normalises "HH:mm:ss" the same way; leniency rolls "10:75:00" over to "11:15:00", and
     * invalid text gives "".
     */
    public static String parseTime(String time) {
        try {
            SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm:ss");
            return TIME_FORMAT.format(TIME_FORMAT.parse(time));
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * A null date ends in the catch and gives "" instead of an exception.
     */
    public static String getFormattedDateWithTime(Date time) {
        try {
           formatter  = new SimpleDateFormat("EEEE, MMMM dd, yyyy hh:mm a");
            return formatter.format(time);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
    public static String getFullDateString(Date time) {
        String result="";
        formatter  = new SimpleDateFormat("MMMM dd, yyyy",Locale.ENGLISH);
        try {
            result= formatter.format(time);
        } catch (Exception ex) {
            // fall back to an empty string
        }
        return result;
    }

    public static String getTimezone() {
        TimeZone timezone = TimeZone.getDefault();
        String timezoneId = timezone.getID();
        return timezoneId;
    }

    /**
     * True while now is earlier than today's timeFrom. The hour comes from the first colon field
     * and the minute from the text before the first space in the second, so "9:30 AM" reads as
     * 9:30; the marker is dropped, so "2:00 PM" is read as 02:00.
     */
    public static boolean isBeforeFrom(String timeFrom, String timeTo) {

        String[] from = timeFrom.split(":");

        Calendar calendarFrom = Calendar.getInstance();
        calendarFrom.set(Calendar.HOUR_OF_DAY, Integer.parseInt(from[0]));
        calendarFrom.set(Calendar.MINUTE, Integer.parseInt(from[1].split(" ")[0]));

        Calendar currentTime = Calendar.getInstance();
        long fromMillis = calendarFrom.getTimeInMillis();
        if (currentTime.getTimeInMillis() < fromMillis) {
            return true;
        }
        return false;

    }

    /**
     * Needs three colon fields and parses the seconds too, though the result is only
     * hours*60+minutes, e.g. "09:30:00" gives 570; "09:30" throws for want of a third field.
     */
    public static int formatToMin(String dateFormat) {
        String[] arrTime = dateFormat.split(":");
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(arrTime[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(arrTime[1]));
        c.set(Calendar.SECOND, Integer.parseInt(arrTime[2]));
        return Integer.parseInt(arrTime[0]) * 60 + Integer.parseInt(arrTime[1]);
    }


    /**
     * True once now is past today's timeTo, which is read the same way as in isBeforeFrom.
     */
    public static boolean isAfterTo(String timeFrom, String timeTo) {

        Calendar calendarTo = Calendar.getInstance();
        calendarTo.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeTo.split(":")[0]));
        calendarTo.set(Calendar.MINUTE, Integer.parseInt(timeTo.split(":")[1].split(" ")[0]));


        Calendar currentTime = Calendar.getInstance();
        long to = calendarTo.getTimeInMillis();


        if (currentTime.getTimeInMillis() > to) {
            return true;
        }
        return false;

    }

    /**
     * Inclusive at both ends, on today's date. For a window that crosses midnight, such as "22:00"
     * to "02:00", the end falls before the start, so this returns false at every moment.
     */
    public static boolean isBetweenFromAnTo(String timeFrom, String to) {

        Calendar calendarFrom = Calendar.getInstance();
        calendarFrom.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeFrom.split(":")[0]));
        calendarFrom.set(Calendar.MINUTE, Integer.parseInt(timeFrom.split(":")[1].split(" ")[0]));

        Calendar calendarTo = Calendar.getInstance();
        calendarTo.set(Calendar.HOUR_OF_DAY, Integer.parseInt(to.split(":")[0]));
        calendarTo.set(Calendar.MINUTE, Integer.parseInt(to.split(":")[1].split(" ")[0]));

        Calendar currentTime = Calendar.getInstance();
        long fromMillis = calendarFrom.getTimeInMillis();
        long toMillis = calendarTo.getTimeInMillis();
        long currentTime_in_Millis = currentTime.getTimeInMillis();
        if (currentTime_in_Millis <= toMillis && currentTime_in_Millis >= fromMillis) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Milliseconds from one clock time to another, both on today's date, e.g. "09:00" to "10:30"
     * gives 5,400,000; the result is negative when to comes earlier than from.
     */
    public static long calculateForAvailableTimeDiff(String from, String to) {
          Calendar calendarFrom = Calendar.getInstance();
         calendarFrom.set(Calendar.HOUR_OF_DAY, Integer.parseInt(from.split(":")[0]));
        calendarFrom.set(Calendar.MINUTE, Integer.parseInt(from.split(":")[1].split(" ")[0]));
        Calendar calendarTo =  Calendar.getInstance();
        calendarTo.set(Calendar.HOUR_OF_DAY, Integer.parseInt(to.split(":")[0]));
        calendarTo.set(Calendar.MINUTE, Integer.parseInt(to.split(":")[1].split(" ")[0]));

        long fromMillis = calendarFrom.getTimeInMillis();
        long toMillis = calendarTo.getTimeInMillis();
        return (toMillis-fromMillis);

    }

    /**
     * Subtracts dateTo from dateFrom, so the result is positive when dateFrom is the later date.
     * The cast truncates toward zero: 90 minutes gives 1, and -90 minutes gives -1.
     */
    public static Integer getHoursDiff(Date dateFrom, Date dateTo) {
        Long diff = dateFrom.getTime() - dateTo.getTime();
        int hours = (int) (diff / (60 * 60 * 1000));
        return hours;
    }

    /**
     * Same sign rule as getHoursDiff; 150 seconds gives 2.
     */
    public static Integer getMinsDiff(Date dateFrom, Date dateTo) {
        Long diff = dateFrom.getTime() - dateTo.getTime();
        int minutes = (int) (diff / (60 * 1000));
        return minutes;
    }

    /**
     * Same sign rule; 1999 ms gives 1.
     */
    public static Integer getSecsDiff(Date dateFrom, Date dateTo) {
        Long diff = dateFrom.getTime() - dateTo.getTime();
        int seconds = (int) (diff / (1000));
        return seconds;
    }

}
