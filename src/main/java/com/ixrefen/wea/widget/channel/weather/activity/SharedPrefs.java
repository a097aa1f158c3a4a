/*
 * Stores the settings and the location list in one private preferences file and copies them into
 * AppHelper's static state. setup must run before getInstance is used; AppHelper.onCreate does
 * this at process start with load true. Locations are kept as a JSON array of [name, latitude,
 * longitude] entries. saveLocations rewrites the whole array, and loadLocations reads it back in
 * place of the list's contents.
 */
package com.ixrefen.wea.widget.channel.weather.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrefen.wea.widget.channel.weather.models.ItemWeatherLocation;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.List;

/**
 * The app's settings and saved locations, over one SharedPreferences file.
 */
public class SharedPrefs {

    /**
     * Replaced on each setup call and null before the first one.
     */
    private static SharedPrefs instance;
    private final SharedPreferences prefs;

    private SharedPrefs(Context context) {
        prefs = context.getSharedPreferences("weather", Context.MODE_PRIVATE);
    }

    /**
     * With load true, also reads the saved units and locations into AppHelper.
     */
    public static void setup(Context context, boolean load) {
        // The application context is used so the singleton does not hold on to an activity.
        instance = new SharedPrefs(context.getApplicationContext());
        if (load) {
            instance.loadUnits();
            instance.loadLocations();
        }
    }

    public static SharedPrefs getInstance() {
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Saves a setting; the unit settings take the new value at once.
     */
    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
        // Reloaded at once so AppHelper.UnitSettings matches the file; apply updates the in-memory
        // values first, so the read sees the new value.
        loadUnits();
    }

    private void loadUnits() {
        AppHelper.UnitSettings.isCelsius = getBoolean("isCelsius", true);
        AppHelper.UnitSettings.use24Hour = getBoolean("use24Hour", false);
    }

    public void saveLocations() {
        JSONArray array = new JSONArray();
        try {
            for (ItemWeatherLocation location : AppHelper.getLocations()) {
                // London, for example, is stored as ["London",51.5,-0.1]; JSONArray.put(double)
                // throws for NaN or infinite values, which is the exception caught here.
                array.put(new JSONArray().put(location.getName()).put(location.getLatitude()).put(location.getLongtitude()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After an exception the array holds the entries put before it, and that shorter array is
        // what gets saved.
        prefs.edit().putString("locations", array.toString()).apply();
    }

    private void loadLocations() {
        List<ItemWeatherLocation> locations = AppHelper.getLocations();
        // Cleared first so that a repeated load does not duplicate entries; the list object stays
        // the same, so references held elsewhere stay valid.
        locations.clear();
        try {
            // The "[]" default gives an empty list on first run; a malformed entry stops the loop,
            // and the entries read before it are kept.
            JSONArray array = new JSONArray(prefs.getString("locations", "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONArray location = array.getJSONArray(i);
                locations.add(new ItemWeatherLocation(location.getString(0), location.getDouble(1), location.getDouble(2)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
