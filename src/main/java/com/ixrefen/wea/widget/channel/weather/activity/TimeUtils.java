/*
 * Gives the current date and time as seen in a named time zone, split into the two parts that a
 * weather report shows.
 */
package com.ixrefen.wea.widget.channel.weather.activity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * Now in the given time zone, as {"yyyy-MM-dd", "HH:mm"}.
     */
    public static String[] splitTimeZone(String tzLong) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // TimeZone.getTimeZone returns GMT for an ID it does not know, so a bad zone gives GMT
        // time rather than an error.
        format.setTimeZone(TimeZone.getTimeZone(tzLong));
        return format.format(new Date()).split(" ");
    }
}
