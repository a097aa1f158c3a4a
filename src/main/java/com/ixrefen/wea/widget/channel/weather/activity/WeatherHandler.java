/*
 * Runs all weather work on the looper it is given, so network fetches and edits to the location
 * list happen one at a time and off the main thread. Each public method only posts a task. The
 * task reads the listener once, fetches JSON for a location, parses it into string maps and calls
 * the listener back. selectedTab is touched only inside posted tasks, so it needs no lock.
 * refreshWidget follows the same fetch path but fills AppHelper's widget item and pushes
 * RemoteViews instead of calling back.
 */
package com.ixrefen.wea.widget.channel.weather.activity;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ixrefen.wea.widget.channel.weather.R;
import com.ixrefen.wea.widget.channel.weather.models.ItemWeatherLocation;
import com.ixrefen.wea.widget.channel.weather.models.ItemWeatherWidget;
import com.ixrefen.wea.widget.channel.weather.receivers.PredictReceiver;
import com.ixrefen.wea.widget.channel.weather.receivers.WeatherAppWidgetProvider;
import com.ixrefen.wea.widget.channel.weather.service.WeatherService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Does WeatherService's weather work on its background looper and reports it to the listener.
 * Reports hold "name", "date", "time", "temp", "wind", "status" and "icon"; each
 * day of a list holds "day", "icon", "status", "max" and "min"; an error holds "message".
 * Temperatures are whole numbers in the unit that is set.
 */
public class WeatherHandler extends Handler {

    private final Context context;
    /**
     * volatile because setListener runs on the main thread while posted tasks read the field on
     * the looper thread.
     */
    private volatile WeatherService.LocationCallback listener;
    /**
     * The last tab chosen; refreshWeather and handleMainAppAction fall back to it.
     */
    private int selectedTab = 0;

    public WeatherHandler(Looper looper, Context context, WeatherService.LocationCallback listener) {
        super(looper);
        this.context = context;
        this.listener = listener;
    }

    public void setListener(WeatherService.LocationCallback listener) {
        this.listener = listener;
    }

    public void selectTab(int tab) {
        post(() -> {
            selectedTab = tab;
            WeatherService.WeatherCallback callback = callback();
            if (callback != null) {
                // Called on this looper's thread, so listeners must post their UI work themselves.
                callback.onTabChanged(tab);
            }
            // update false, so the report goes through the Loaded callbacks.
            load(tab, false);
        });
    }

    public void showLocation(ItemWeatherLocation loc, int tab) {
        // Reports loc under tab without storing it, so the saved list does not change;
        // showLocation(Madrid, 0) shows Madrid while tab 0 stays London.
        post(() -> report(loc, tab, false));
    }

    /**
     * Stores loc as the location of tab, appending it when tab is the count, and reports its
     * weather with the Updated callbacks when update is true, else with the Loaded ones.
     */
    public void updateLocation(boolean update, ItemWeatherLocation loc, int tab) {
        post(() -> {
            List<ItemWeatherLocation> locations = AppHelper.getLocations();
            // A tab equal to the count appends; a smaller tab replaces that entry.
            if (tab == locations.size()) {
                locations.add(loc);
            } else {
                locations.set(tab, loc);
            }
            // Saved before any callback, so the file already holds the new list when the UI hears
            // of it.
            SharedPrefs.getInstance().saveLocations();
            WeatherService.LocationCallback current = listener;
            if (current != null) {
                // Any LocationCallback is told of the change; report below needs the narrower
                // WeatherCallback.
                current.onLocationChanged(loc);
            }
            report(loc, tab, update);
        });
    }

    public void refreshWeather() {
        // The tab is read inside the task, so the latest selection is used, and update true picks
        // the Updated callbacks.
        post(() -> load(selectedTab, true));
    }

    public void handleMainAppAction(Intent intent) {
        post(() -> {
            // Keeps the current tab when the intent carries no tab_index; the lock screen sends 0.
            selectedTab = intent.getIntExtra("tab_index", selectedTab);
            load(selectedTab, false);
        });
    }

    /**
     * Fills the widget item with the first location's weather and pushes it to every widget.
     */
    public void refreshWidget() {
        post(() -> {
            if (AppHelper.getLocations().isEmpty()) {
                // With no location, the widgets are left as they are.
                return;
            }
            try {
                JSONObject json = fetch(AppHelper.getLocations().get(0));
                HashMap<String, String> weather = parseWeather(json);
                // The first forecast day gives today's max and min.
                HashMap<String, String> today = parseDays(json).get(0);
                ItemWeatherWidget item = AppHelper.getWeatherWidget();
                item.setName(weather.get("name"));
                item.setDate(weather.get("date"));
                item.setTime(weather.get("time"));
                item.setTemp(weather.get("temp"));
                // The degree sign is added here, so a max of "20" shows as "20°".
                item.setMaxTemp(today.get("max") + "°");
                item.setMinTemp(today.get("min") + "°");
                item.setWind(weather.get("wind"));
                item.setWeatherStatus(weather.get("status"));
                item.setWeatherIcon(weather.get("icon"));
                AppWidgetManager manager = AppWidgetManager.getInstance(context);
                int[] ids = manager.getAppWidgetIds(new ComponentName(context, WeatherAppWidgetProvider.class));
                // One RemoteViews is sent to all ids, so every widget shows the same first
                // location.
                manager.updateAppWidget(ids, WeatherAppWidgetProvider.buildRemoteViews(context));
            } catch (JSONException e) {
                // On a failure the widgets keep their earlier contents.
                e.printStackTrace();
            }
        });
    }

    public void release() {
        // quit drops the pending tasks, and post after it returns false without running anything,
        // so later calls do nothing.
        getLooper().quit();
    }

    private void load(int tab, boolean update) {
        // A tab outside the list, as with no saved location, is skipped without a report.
        if (tab < AppHelper.getLocations().size()) {
            report(AppHelper.getLocations().get(tab), tab, update);
        }
    }

    // The listener may change on the main thread, so it is read once.
    private WeatherService.WeatherCallback callback() {
        WeatherService.LocationCallback current = listener;
        // instanceof is false for a null listener, so this also returns null then.
        return current instanceof WeatherService.WeatherCallback ? (WeatherService.WeatherCallback) current : null;
    }

    private void report(ItemWeatherLocation loc, int tab, boolean update) {
        WeatherService.WeatherCallback callback = callback();
        if (callback == null) {
            // With no listener nothing is fetched.
            return;
        }
        try {
            JSONObject json = fetch(loc);
            HashMap<String, String> weather = parseWeather(json);
            List<HashMap<String, String>> days = parseDays(json);
            // Both maps are parsed before either callback, so a parse failure gives only
            // onWeatherError and never half a report.
            if (update) {
                callback.onWeatherUpdated(weather, tab);
                callback.onWeatherListUpdated(days, tab);
            } else {
                callback.onWeatherLoaded(weather, tab);
                callback.onWeatherListLoaded(days, tab);
            }
        } catch (JSONException e) {
            HashMap<String, String> error = new HashMap<>();
            // The message is error_no_answer's text when there was no body, or the API's own
            // description otherwise.
            error.put("message", e.getMessage());
            callback.onWeatherError(error, tab);
        }
    }

    private JSONObject fetch(ItemWeatherLocation loc) throws JSONException {
        // The latitude and longitude become strings through + "", so 51.5 gives "51.5".
        String url = context.getString(R.string.api_conditions_forecast10day, context.getString(R.string.api_key),
                PredictReceiver.getLanguageCode(context), loc.getLatitude() + "", loc.getLongtitude() + "");
        String data = HttpUtils.requestUrl(url);
        if (data.isEmpty()) {
            // An empty body also covers network failures, since requestUrl returns "" for them;
            // raising JSONException lets report handle both alike.
            throw new JSONException(context.getString(R.string.error_no_answer));
        }
        JSONObject json = new JSONObject(data);
        // getJSONObject throws when "response" is missing; an API-side error arrives as an "error"
        // object inside it.
        JSONObject error = json.getJSONObject("response").optJSONObject("error");
        if (error != null) {
            throw new JSONException(error.getString("description"));
        }
        return json;
    }

    private HashMap<String, String> parseWeather(JSONObject json) throws JSONException {
        boolean celsius = AppHelper.UnitSettings.isCelsius;
        JSONObject current = json.getJSONObject("current_observation");
        HashMap<String, String> weather = new HashMap<>();
        // The date and time come from the device clock in the place's zone, not from the
        // observation.
        String[] times = TimeUtils.splitTimeZone(current.getString("local_tz_long"));
        weather.put("name", current.getJSONObject("display_location").getString("full"));
        weather.put("date", times[0]);
        // With 24-hour on, "14:05" stays as it is; otherwise it becomes "2:05 PM".
        weather.put("time", AppHelper.UnitSettings.use24Hour ? times[1] : AppHelper.formatTime(times[1]));
        // temp_c "12.6" becomes "13" and "--" becomes "-999"; the unit is read once above, so
        // temperature and wind agree.
        weather.put("temp", AppHelper.parseTemperature(current.getString(celsius ? "temp_c" : "temp_f")) + "");
        weather.put("wind", (celsius ? current.getString("wind_kph") + " km/h " : current.getString("wind_mph") + " mph ")
                + current.getString("wind_dir"));
        weather.put("status", current.getString("weather"));
        weather.put("icon", current.getString("icon_url"));
        return weather;
    }

    private List<HashMap<String, String>> parseDays(JSONObject json) throws JSONException {
        String unit = AppHelper.UnitSettings.isCelsius ? "celsius" : "fahrenheit";
        JSONArray forecastDays = json.getJSONObject("forecast").getJSONObject("simpleforecast").getJSONArray("forecastday");
        List<HashMap<String, String>> days = new ArrayList<>();
        for (int i = 0; i < forecastDays.length(); i++) {
            JSONObject daily = forecastDays.getJSONObject(i);
            HashMap<String, String> day = new HashMap<>();
            day.put("day", daily.getJSONObject("date").getString("weekday"));
            day.put("icon", daily.getString("icon_url"));
            day.put("status", daily.getString("conditions"));
            // High and low are kept as the strings given in the chosen unit, without rounding.
            day.put("max", daily.getJSONObject("high").getString(unit));
            day.put("min", daily.getJSONObject("low").getString(unit));
            days.add(day);
        }
        return days;
    }
}
