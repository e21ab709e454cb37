/*
 * Turns durations in milliseconds or seconds into clock strings, formats and parses wall-clock
 * dates with SimpleDateFormat, rounds numbers to two decimals, splits text on spaces, strips file
 * extensions and throttles calls. The three throttles follow one pattern but keep separate static
 * timestamps, so an accepted call on one does not block the others. isClickIntervalElapsed reads
 * and updates the same timestamp as isWithinInterval. Each formatter is created per call, so the
 * formatting methods hold no shared state.
 */
package com.solvifen.util;

import android.annotation.SuppressLint;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeFormatUtils {
    private static long lastCallTimeA = 0;
    private static long lastCallTimeB = 0;
    private static long lastCallTime = 0;

    /**
     * Input is milliseconds. Whole hours are taken off first, and only minutes and seconds are
     * shown: 3,725,000 ms gives hour 1, remainder 125,000, minutes 2 and seconds 5, so "02:05".
     */
    public static String formatMinutesSeconds(int time) {
        int conmpletedHour = time / (60 * 60 * 1000);
        int completedTime = time - conmpletedHour * 60 * 60 * 1000;
        int minutes = completedTime / (60 * 1000);
        int seconds = (completedTime - minutes * 60 * 1000) / 1000;
        if (seconds >= 60) {
            seconds = seconds % 60;
            minutes += seconds / 60;
        }
        if (minutes >= 60) {
            minutes = minutes % 60;
            conmpletedHour += minutes / 60;
        }
        String minutesString = minutes < 10 ? "0" + String.valueOf(minutes) : String.valueOf(minutes);
        String secondsString = seconds < 10 ? "0" + String.valueOf(seconds) : String.valueOf(seconds);
        String conmpletedHourString = conmpletedHour < 10 ? "0" + String.valueOf(conmpletedHour) : String.valueOf(conmpletedHour);
        return minutesString + ":" + secondsString;
    }

    /**
     * A null date, or a failure while formatting, gives an empty string.
     */
    public static String formatTimeOfDay(Date time) {
        try {
            if (time != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
                return formatter.format(time);
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static String formatTwoDecimals(double number) {
        // 3.14159 gives (14.159 + 0.5) truncated to 14, so "3.14". 2.996 rounds to 100, which
        // carries into 3 and leaves "3.00".
        int integerPart = (int) number;
        int decimalPart = (int) ((number - integerPart) * 100 + 0.5);
        if (decimalPart >= 100) {
            integerPart++;
            decimalPart = decimalPart - 100;
            if (decimalPart < 10)
                decimalPart = decimalPart * 10;
        }
        // Values from 1 to 9 need a leading zero, so 3.05 prints as "3.05" and not "3.5".
        if (decimalPart < 10)
            return integerPart + ".0" + decimalPart;
        else
            return integerPart + "." + decimalPart;
    }

    /**
     * @return 当前日期，格式 yyyy-MM-dd
     */
    public static String getTodayDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date());
    }

    /**
     * Formats the current time in GMT with no zone suffix, the form that convertSqlTimeToLocal
     * parses.
     */
    public static String getUtcTimestamp() {
        Date utcTime = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        TimeZone timeZoneDefault = TimeZone.getTimeZone("GMT");
        simpleDateFormat.setTimeZone(timeZoneDefault);
        return simpleDateFormat.format(utcTime);
    }

    public static String getCurrentDateTime() {
        // The pattern has two spaces between the date and the time.
        return getCurrentDateTimeWithFormat("yyyy-MM-dd  HH:mm:ss");
    }

    public static String getCurrentDateTimeWithFormat(String format) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(date);
    }

    public static String[] splitBySpace(String timer) {
        if (timer != null) {
            // Splits at each single space, so adjacent spaces give empty entries; String.split
            // drops trailing empty entries.
            return timer.split(" ");
        }
        return null;
    }

    public static String removeFileExtension(String fileName) {
        if (fileName != null && fileName.length() > 0) {
            try {
                // Only the last dot counts: "a.b.mp3" gives "a.b" and ".hidden" gives "". A name
                // with no dot is returned unchanged, and null stays null.
                int dot = fileName.lastIndexOf('.');
                if ((dot > -1) && (dot < (fileName.length()))) {
                    return fileName.substring(0, dot);
                }
            } catch (Exception e) {
                e.printStackTrace();
                fileName = "";
            }
        }
        return fileName;
    }

    /**
     * Like formatDurationHms, but the hour part is left out when it is zero: 125,000 ms gives
     * "02:05" and 3,725,000 ms gives "01:02:05". Hours of 10 and above print without padding.
     */
    public static String formatDurationMmSs(long duration) {
        int time = (int) (duration / 1000);
        int second = time % 60;
        int minute = time / 60;
        int hour = minute / 60;
        StringBuilder dateTime = new StringBuilder();
        if (hour < 10 && hour > 0) {
            dateTime.append("0").append(hour).append(":");
        } else if (hour >= 10) {
            dateTime.append(hour).append(":");
        }
        // This branch runs for any non-negative duration and wraps minutes into 0–59.
        if (hour > 0 || hour == 0) {
            minute = minute % 60;
        }
        if (minute < 10 && minute >= 0) {
            dateTime.append("0").append(minute).append(":");
        } else {
            dateTime.append(minute).append(":");
        }
        if (second < 10 && second >= 0) {
            dateTime.append("0").append(second);
        } else {
            dateTime.append(second);
        }
        return dateTime.toString();
    }

    /**
     * Hours are always shown with at least two digits: 3,725,000 ms gives "01:02:05". Minutes wrap
     * only when hour is above 0, the only case where they can pass 59.
     */
    public static String formatDurationHms(long duration) {
        int time = (int) (duration / 1000);
        int second = time % 60;
        int minute = time / 60;
        int hour = minute / 60;
        StringBuilder dateTime = new StringBuilder();
        if (hour >= 0 && hour < 10) {
            dateTime.append("0").append(hour).append(":");
        } else {
            dateTime.append(hour).append(":");
        }
        if (hour > 0) {
            minute = minute % 60;
        }
        if (minute < 10 && minute >= 0) {
            dateTime.append("0").append(minute).append(":");
        } else {
            dateTime.append(minute).append(":");
        }
        if (second < 10 && second >= 0) {
            dateTime.append("0").append(second);
        } else {
            dateTime.append(second);
        }
        return dateTime.toString();
    }

    public static String formatDurationTenths(long duration) {

        // Milliseconds within the current second; only their first two digits are shown after the
        // dot.
        int per = (int) (duration % 1000);

        int time = (int) (duration / 1000);
        int second = time % 60;
        int minute = time / 60;
        int hour = minute / 60;
        StringBuilder dateTime = new StringBuilder();
        if (hour < 10 && hour > 0) {
            dateTime.append("0").append(hour).append(":");
        } else if (hour >= 10) {
            dateTime.append(hour).append(":");
        }
        if (hour > 0 || hour == 0) {
            minute = minute % 60;
        }
        if (minute < 10 && minute >= 0) {
            dateTime.append("0").append(minute).append(":");
        } else {
            dateTime.append(minute).append(":");
        }
        if (second < 10 && second >= 0) {
            dateTime.append("0").append(second);
        } else {
            dateTime.append(second);
        }
        dateTime.append(".");
        // per / 10 keeps two digits: 432 ms gives "43", 45 gives "04" and 7 gives "00", so 125,432
        // ms prints "02:05.43".
        if (per >= 0 && per < 10) {
            dateTime.append("00");
        } else if (per >= 10 && per < 100) {
            dateTime.append("0").append(per / 10);
        } else {
            dateTime.append(per / 10);
        }
        return dateTime.toString();
    }

    /**
     * Same throttle as isWithinIntervalA with its own timestamp.
     */
    public static boolean isWithinInterval(long times) {
        long nowTime = System.currentTimeMillis();
        long duration = nowTime - lastCallTime;
        // True while under times ms have passed since the last accepted call. Otherwise this call
        // is accepted and restarts the window. A call in the same millisecond, or after the clock
        // moved back, counts as accepted.
        if (0 < duration && duration < times) {
            return true;
        }
        lastCallTime = nowTime;
        return false;
    }

    public static boolean isWithinIntervalB(long times) {
        long nowTime = System.currentTimeMillis();
        long duration = nowTime - lastCallTimeB;
        // Keeps its own timestamp, so it throttles independently of the other two.
        if (0 < duration && duration < times) {
            return true;
        }
        lastCallTimeB = nowTime;
        return false;
    }

    public static boolean isWithinIntervalA(long times) {
        long nowTime = System.currentTimeMillis();
        long duration = nowTime - lastCallTimeA;
        if (0 < duration && duration < times) {
            return true;
        }
        lastCallTimeA = nowTime;
        return false;
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatMillis(long times, String format) {
        // Zero and negative times give ""; the result uses the default time zone.
        if (times > 0) {
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(times);
            try {
                return formatter.format(cal.getTime());
            } catch (Exception e) {
                return "";
            }
        }
        return "";
    }

    /**
     * @return yyyy-MM-dd
     */
    public static String formatDateOnly(long millisec) {
        // Formatted in the device's default time zone, so the same millis can give a different day
        // in another zone.
        Date date = new Date(millisec);
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    public static String formatHoursMinutesSecondsLetters(long timeMillis) {
        // At or above 100 hours (360,000,000 ms), 100 hours are taken off once, so inputs under
        // 200 hours keep two hour digits. 3,725,000 ms gives "01h02m05s".
        if (timeMillis >= 360000000L) {
            timeMillis = timeMillis - 360000000L;
        }
        final long hr = timeMillis / 3600000;
        String hrStr = (hr < 10 ? "0" : "") + hr + "h";
        timeMillis -= hr * 3600000;
        final long min = timeMillis / 60000;
        String minStr = (min < 10 ? "0" : "") + min + "m";
        timeMillis -= min * 60000;
        final long sec = timeMillis / 1000;
        String secStr = (sec < 10 ? "0" : "") + sec + "s";
        return hrStr + minStr + secStr;
    }

    public static String formatClockColons(long timeMillis) {
        // Uses the same 100-hour cut as formatHoursMinutesSecondsLetters; 3,725,000 ms gives
        // "01:02:05".
        if (timeMillis >= 360000000L) {
            timeMillis = timeMillis - 360000000L;
        }
        final long hr = timeMillis / 3600000;
        String hrStr = (hr < 10 ? "0" : "") + hr;
        timeMillis -= hr * 3600000;
        final long min = timeMillis / 60000;
        String minStr = (min < 10 ? "0" : "") + min;
        timeMillis -= min * 60000;
        final long sec = timeMillis / 1000;
        String secStr = (sec < 10 ? "0" : "") + sec;
        return hrStr + ":" + minStr + ":" + secStr;
    }

    public static String formatClockOmitZeroHours(long timeMillis) {
        if (timeMillis >= 360000000L) {
            timeMillis = timeMillis - 360000000L;
        }
        final long hr = timeMillis / 3600000;
        // Null marks a zero hour, so 125,000 ms gives "02:05" while 3,725,000 ms gives "01:02:05".
        String hrStr = (hr != 0) ? ((hr < 10 ? "0" : "") + hr) : null;
        timeMillis -= hr * 3600000;
        final long min = timeMillis / 60000;
        String minStr = (min < 10 ? "0" : "") + min;
        timeMillis -= min * 60000;
        final long sec = timeMillis / 1000;
        String secStr = (sec < 10 ? "0" : "") + sec;
        return (hrStr == null ? "" : (hrStr + ":")) + minStr + ":" + secStr;
    }

    /**
     * Input is in seconds: 3725 gives hour 1, minute (3725 − 3600) / 60 = 2 and second 3725 % 60 =
     * 5, so "01h02m05s".
     */
    public static String formatHmsLetters(long times) {
        long hour = times / 3600;
        long minute = (times - hour * 60 * 60) / 60;
        long second = times;
        if (second >= 60) {
            second = second % 60;
            minute += second / 60;
        }
        if (minute >= 60) {
            minute = minute % 60;
            hour += minute / 60;
        }
        String minuteStr = minute < 10 ? "0" + String.valueOf(minute) : String.valueOf(minute);
        String secondStr = second < 10 ? "0" + String.valueOf(second) : String.valueOf(second);
        String hourStr = hour < 10 ? "0" + String.valueOf(hour) : String.valueOf(hour);
        return hourStr + "h" + minuteStr + "m" + secondStr + "s";
    }

    /**
     * @param time GMT 时间，格式 yyyy-MM-dd'T'HH:mm:ss
     */
    public static String convertSqlTimeToLocal(String time) {
        // The input is read as GMT and printed in the device's default zone as yyyy-MM-dd
        // HH:mm:ss. A parse failure is logged and gives null.
        if (time == null) return null;
        String ret = null;
        try {
            java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            TimeZone timeZoneDefault = TimeZone.getTimeZone("GMT");
            sdf.setTimeZone(timeZoneDefault);
            Date date = sdf.parse(time);
            java.text.SimpleDateFormat sdf1 = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            ret = sdf1.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static Date parseDateTime(String dateTimeString) {
        // With a ParsePosition, parse returns null instead of throwing on bad input, and any text
        // after the minutes is ignored.
        ParsePosition pos = new ParsePosition(0);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(dateTimeString, pos);
    }

    public static String formatMinutesSecondsFromMillis(long totalTime) {
        long totalSeconds = totalTime / 1000;

        // Minutes are not wrapped into hours: 3,725,000 ms gives "62:05".
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;

        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Parses the same way as DateUtils.parseDurationMillis: "3:12:18.432" gives 11,538,432 ms,
     * with the digits after the dot added as milliseconds as written. Any malformed part leaves
     * the result at 0.
     */
    public static long parseDurationMillis(String time) {//3:12:18.432
        long ret = 0;
        if (time == null || time.equals("")) {
            return ret;
        }
        try {
            String[] sp = time.split(":");
            String[] ep = sp[2].split("\\.");
            long hour = Long.valueOf(sp[0]);
            long minute = Long.valueOf(sp[1]);
            long second = Long.valueOf(ep[0]);
            long micro = Long.valueOf(ep[1]);
            ret = hour * 60 * 60 * 1000 + minute * 60 * 1000 + second * 1000 + micro;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * @return yyyy-MM
     */
    public static String formatYearMonth(long millisec) {
        // Uses the default time zone, so the month is the one in local time.
        Date date = new Date(millisec);
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM");
        return sdf.format(date);
    }


    /**
     * The other side of isWithinInterval: true once times ms have passed since the last accepted
     * call.
     */
    public static boolean isClickIntervalElapsed(long times) {
        // An accepted call here also updates the timestamp that isWithinInterval uses, and the
        // reverse.
        return !isWithinInterval(times);
    }
}
