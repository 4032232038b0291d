/*
 * Time helpers built on Calendar zone and daylight offsets. Two methods return the current epoch
 * time. The third shifts a UTC timestamp by the local offsets and formats it in a UTC formatter,
 * so the text shows local wall-clock time.
 */
package com.garsalor.diigomodule.diigobaseUI.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
    public static long getUTCTime() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The calendar is in the UTC zone, so both offsets are 0 and the result equals the current
        // epoch milliseconds.
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));
        return cal.getTimeInMillis();
    }

    public static long getUTCTimeSECOND() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        // With the same zero UTC offsets, this also returns the current epoch milliseconds.
        cal.add(Calendar.SECOND, -(zoneOffset + dstOffset));
        return cal.getTimeInMillis();
    }

    public static String convertUTC2Locale(String format, long utcTime) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(utcTime);
        int zoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(java.util.Calendar.DST_OFFSET);
        // The offsets are those of the default zone at that instant, daylight saving included. For
        // example, in UTC+8, utcTime 0 moves forward 8 hours.
        cal.add(java.util.Calendar.MILLISECOND, (zoneOffset + dstOffset));

        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        // Formatting in UTC keeps the formatter from applying the local offset a second time, so
        // the shifted instant prints as local time, "08:00" in the example above.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String localTime = sdf.format(cal.getTime());
        return localTime;
    }

}
