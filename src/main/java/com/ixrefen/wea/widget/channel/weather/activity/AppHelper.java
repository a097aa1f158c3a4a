/*
 * Holds the process-wide state that the other classes share: the unit flags, the saved locations
 * and the single widget item. All of it is static, so a service, receiver or activity in the same
 * process sees the same objects. onCreate fills this state from SharedPrefs before any other
 * component runs. The other helpers keep no state: a connectivity check and two text conversions
 * used when weather reports are built.
 */
package com.ixrefen.wea.widget.channel.weather.activity;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixrefen.wea.widget.channel.weather.models.ItemWeatherLocation;
import com.ixrefen.wea.widget.channel.weather.models.ItemWeatherWidget;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * App-wide state and helpers. As the application class it loads the saved settings and locations
 * when the process starts, so a receiver that runs first finds them too.
 */
public class AppHelper extends Application {

    /**
     * SharedPrefs.loadUnits writes these flags whenever a setting is saved, and WeatherHandler
     * reads them each time it builds a report, so a change shows on the next refresh.
     */
    public static class UnitSettings {
        public static boolean isCelsius = true;
        public static boolean use24Hour = false;
    }

    /**
     * Handed out by reference and never replaced; an entry's index is its tab number, and
     * WeatherHandler edits the list on its background looper.
     */
    private static final List<ItemWeatherLocation> locations = new ArrayList<>();
    private static final ItemWeatherWidget weatherWidget = new ItemWeatherWidget();

    @Override
    public void onCreate() {
        super.onCreate();
        // With load true, setup reads the units and locations here, before any activity, service
        // or receiver of the process runs.
        SharedPrefs.setup(this, true);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no network, so the null check is needed
        // before isConnected.
        return info != null && info.isConnected();
    }

    public static List<ItemWeatherLocation> getLocations() {
        return locations;
    }

    public static ItemWeatherWidget getWeatherWidget() {
        return weatherWidget;
    }

    /**
     * Whole degrees, or -999 for text that is no number, such as "--".
     */
    public static int parseTemperature(String temperature) {
        try {
            // Rounds half up, so "12.5" gives 13 and "-3.7" gives -4.
            return (int) Math.round(Double.parseDouble(temperature));
        } catch (NumberFormatException e) {
            return -999;
        }
    }

    /**
     * "14:05" gives "2:05 PM"; text that is no time is returned as it is.
     */
    public static String formatTime(String time) {
        try {
            // Parses with a 24-hour pattern and reformats with a 12-hour one; Locale.US keeps "AM"
            // and "PM" the same whatever the device language.
            return new SimpleDateFormat("h:mm a", Locale.US).format(new SimpleDateFormat("HH:mm", Locale.US).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }
}
