/*
 * Provides static date helpers: parsing and formatting with caller-supplied SimpleDateFormat
 * patterns, time-zone shifts, same-day checks, relative "Updated" labels, an ordinal-suffixed date
 * with the suffix in superscript, and minute or day differences. Calendars and formatters are
 * created anew on each call, so no formatter state is shared between calls or threads. Parse
 * failures are mostly absorbed: depending on the method, the result is null, the input string, an
 * empty string or a fallback label, while the comparison helpers throw on null dates.
 */
package com.ixrinia.liberty.online.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.SuperscriptSpan;

import com.ixrinia.liberty.online.common.Shared;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DateUtil {

    public static Date getCurrentDate() {
        return new Date();
    }

    /**
     * Returns true when date1 is on or after date2, so equal dates count as greater. A lone null
     * sorts before any date, and two nulls throw.
     */
    public static boolean isGreater(Date date1, Date date2) {
        if (date1 == null && date2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        if (date1 == null) {
            return false;
        }
        if (date2 == null) {
            return true;
        }
        return date1.compareTo(date2) >= 0;
    }

    public static Date getYesterday() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return cal.getTime();
    }

    /**
     * Parses with the default locale and time zone; on a parse error it prints the trace and
     * returns null. An invalid pattern throws IllegalArgumentException from the constructor.
     */
    public static Date stringToDate(
            String dateString, String dateFormat) {
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        try {
            return format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Subtracts the default zone's raw offset from the instant. In a zone at UTC+5:30 the offset
     * is 19,800,000 ms, so epoch 0 becomes -19,800,000; getRawOffset ignores daylight saving.
     */
    public static Date epochToDate(
            long epoch) {
        Date date = new Date(epoch);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int offset = TimeZone.getDefault().getRawOffset();
        cal.add(Calendar.MILLISECOND, -offset);

        return cal.getTime();
    }

    /**
     * Produces text such as "Updated 5 minutes ago" from DateUtils, rounded to whole minutes by
     * the 60000 ms resolution. Any failure, including a bad pattern or an unparseable date, falls
     * back to "(Updated on <input>)".
     */
    public static String getRelativeTimeSpanString(String dateString, String dateFormat, String refreshInterval) {
        String result;

        try {
            SimpleDateFormat format = new SimpleDateFormat(dateFormat);
            Date lastUpdatedDate = format.parse(dateString);

            Date currentDate = Calendar.getInstance().getTime();
            CharSequence updateInterval = DateUtils.getRelativeTimeSpanString(lastUpdatedDate.getTime(),
                    currentDate.getTime(),
                    60000);
            result = updateInterval.toString();
            result = MessageFormat.format("Updated {0}", result);
        } catch (Exception ex) {
            result = MessageFormat.format("(Updated on {0})", dateString);
        }

        return result;
    }

    /**
     * Reformats through Utils.formatDateTime; on a parse error the original string is returned
     * unchanged.
     */
    public static String formatDateStringIntoSpecificFormat(String dateStr, String formatToParse, String formatToReturn) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatToParse);
        String result;
        try {
            Date date = sdf.parse(dateStr);
            result = Utils.formatDateTime(date, formatToReturn);
        } catch (ParseException e) {
            e.printStackTrace();
            result = dateStr;
        }
        return result;
    }

    public static boolean isToday(Date d) {
        return isSameDay(d, Calendar.getInstance().getTime());
    }

    /**
     * Compares era, year and day of year in the default time zone, so two instants a minute apart
     * across local midnight are different days; either date null throws.
     */
    public static boolean isSameDay(Date d1, Date d2) {
        if (d1 == null || d2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(d1);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(d2);
        return DateUtil.isSameDay(cal1, cal2);
    }

    private static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        return cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
                cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Parses in the device's default time zone, which is also the formatter's own default, and
     * returns null on a parse error.
     */
    public static Date utcStringToDate(
            String dateString, String dateFormat) {

        Date date = null;

        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        try {
            format.setTimeZone(TimeZone.getDefault());
            date = format.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Reads dateString as UTC and prints it in the device's zone with returnFormat. The format
     * defaults to a 12-hour pattern when it is null or empty, and a parse error yields an empty
     * string.
     */
    public static String utcStringToLocalTimezoneString(
            String dateString, String dateFormat, String returnFormat) {

        String result;

        SimpleDateFormat utcFormat = new SimpleDateFormat(dateFormat);

        if (Shared.isNullOrEmpty(returnFormat)) {
            returnFormat = "dd MMM yyyy hh:mm:ss a";
        }

        try {
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            SimpleDateFormat result_sdf = new SimpleDateFormat(returnFormat);
            result_sdf.setTimeZone(TimeZone.getDefault());

            Date date = utcFormat.parse(dateString);

            result = result_sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            result = "";
        }

        return result;
    }

    /**
     * Returns null for a null date. The suffix always takes two characters after the day digits:
     * day 22 gives "22nd", startIndex 2 and endIndex 4, so only "nd" is raised. Days 11, 12 and 13
     * are in no list and get "th".
     */
    public static SpannableStringBuilder getCustomDateWithSuperScriptString(Date date) {

        if (date == null) {
            return null;
        }

        StringBuilder dateStrBuilder = new StringBuilder();

        List<Integer> stList =
                new ArrayList<>(Arrays.asList(1, 21, 31));
        List<Integer> ndList =
                new ArrayList<>(Arrays.asList(2, 22, 22));
        List<Integer> rdList =
                new ArrayList<>(Arrays.asList(3, 23));

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int day = cal.get(Calendar.DAY_OF_MONTH);

        dateStrBuilder.append(String.valueOf(day));

        // The two-letter ordinal suffix follows the day digits
        int startIndex = dateStrBuilder.toString().length();
        int endIndex = startIndex + 2;

        if (stList.contains(day)) {
            dateStrBuilder.append("st");
        } else if (ndList.contains(day)) {
            dateStrBuilder.append("nd");
        } else if (rdList.contains(day)) {
            dateStrBuilder.append("rd");
        } else {
            dateStrBuilder.append("th");
        }

        dateStrBuilder.append(" ").append(getMonth(cal.get(Calendar.MONTH)))
                .append(" ").append(cal.get(Calendar.YEAR));

        SpannableStringBuilder mSpannable = new SpannableStringBuilder(
                dateStrBuilder.toString()
        );

        mSpannable.setSpan(new SuperscriptSpan(), startIndex, endIndex,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        );

        return mSpannable;
    }

    /**
     * month is Calendar's zero-based value, 0 for January; values outside 0 to 11 throw
     * ArrayIndexOutOfBoundsException.
     */
    private static String getMonth(int month) {
        return new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September",
                "October", "November", "December"}[month];
    }

    /**
     * Returns date2 minus date1 in whole minutes, truncated toward zero: 150,000 ms gives 2, and
     * an earlier date2 gives a negative count. A null date throws.
     */
    public static long minutesBetweenTwoDates(Date date1, Date date2) {

        long diff = date2.getTime() - date1.getTime();
        diff = diff / 1000 / 60;

        return diff;
    }

    /**
     * Divides the millisecond gap by 86,400,000 and truncates, so 47 hours gives 1. It counts
     * 24-hour periods rather than calendar days, and returns -1 when either date is null.
     */
    public static int daysBetweenTwoDates(Date date1, Date date2) {

        if (date1 == null || date2 == null) {
            return -1;
        }

        int daysDiff = -1;

        try {
            long startTime = 0;
            long endTime = 0;

            Calendar startDate = Calendar.getInstance();
            startDate.setTime(date1);

            Calendar endDate = Calendar.getInstance();
            endDate.setTime(date2);

            endTime = endDate.getTimeInMillis();
            startTime = startDate.getTimeInMillis();

            long diffTime = endTime - startTime;
            daysDiff = (int) (diffTime / (1000 * 60 * 60 * 24));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return daysDiff;
    }
}
