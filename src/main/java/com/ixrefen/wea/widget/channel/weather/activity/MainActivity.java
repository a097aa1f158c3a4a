/*
 * Runs the main screen: a spinner of saved locations, a form to add one, settings check boxes, a
 * refresh button, and the current weather and daily list as text. Every action goes to
 * WeatherService, which onCreate binds. The controls are wired only in onServiceConnected, so no
 * click can reach weatherService while it is still null. Results come back through the
 * WeatherCallback methods, and each one posts its view change with runOnUiThread. onCreate also
 * makes sure that one daily inexact alarm for PredictReceiver exists.
 */
package com.ixrefen.wea.widget.channel.weather.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrefen.wea.widget.channel.weather.R;
import com.ixrefen.wea.widget.channel.weather.models.ItemDaily;
import com.ixrefen.wea.widget.channel.weather.models.ItemWeatherLocation;
import com.ixrefen.wea.widget.channel.weather.receivers.PredictReceiver;
import com.ixrefen.wea.widget.channel.weather.service.WeatherService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's screen. It binds WeatherService and becomes its listener; the reports arrive on the
 * service's thread and are shown on the UI thread.
 */
public class MainActivity extends Activity implements WeatherService.WeatherCallback, ServiceConnection,
        AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Null until onServiceConnected; it is protected so that WLockScreenActivity's overrides act
     * on the same binding.
     */
    protected WeatherService weatherService;
    private Spinner locationSpinner;
    private TextView weatherView;
    private TextView dailyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        locationSpinner = findViewById(R.id.sp_locations);
        weatherView = findViewById(R.id.tv_weather);
        dailyView = findViewById(R.id.tv_daily);
        // Fills the spinner from the locations that SharedPrefs loaded at process start, before
        // the service replies.
        showLocations();
        // The forecast notification, once a day. Set only when it is not set yet, since setting it
        // again on each opening would put it off by a day each time.
        Intent forecast = new Intent(this, PredictReceiver.class);
        // With FLAG_NO_CREATE the lookup returns null instead of creating an intent, so it only
        // tests whether the alarm still exists; request code 0 and the same Intent must match the
        // ones used when setting it.
        if (PendingIntent.getBroadcast(this, 0, forecast, PendingIntent.FLAG_NO_CREATE) == null) {
            ((AlarmManager) getSystemService(ALARM_SERVICE)).setInexactRepeating(AlarmManager.RTC,
                    System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY,
                    PendingIntent.getBroadcast(this, 0, forecast, 0));
        }
        // BIND_AUTO_CREATE creates the service if it is not running; onServiceConnected follows
        // later on the main thread.
        bindService(new Intent(this, WeatherService.class), this, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (weatherService != null) {
            // The listener is cleared first, so the service's thread stops calling into an
            // activity that is being destroyed.
            weatherService.setListener(null);
        }
        unbindService(this);
        super.onDestroy();
    }

    /**
     * The controls act through the service, so they are wired once it is bound.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast holds only for an in-process bind, where the binder is the service's
        // LocalBinder.
        weatherService = ((WeatherService.LocalBinder) binder).getService();
        weatherService.setListener(this);
        // The start intent's action tells the service what to load; WLockScreenActivity overrides
        // startIntent to ask for tab 0 under the lock-screen action.
        startService(startIntent());
        locationSpinner.setOnItemSelectedListener(this);
        for (int id : new int[]{R.id.cb_celsius, R.id.cb_24hour, R.id.cb_lock_screen}) {
            CheckBox box = findViewById(id);
            // Each box's tag is its preference key, and only the Celsius box defaults to checked,
            // matching loadUnits' defaults; the state is set before the listener is attached, so
            // restoring it does not save it back and refresh.
            box.setChecked(SharedPrefs.getInstance().getBoolean((String) box.getTag(), id == R.id.cb_celsius));
            box.setOnCheckedChangeListener(this);
        }
        findViewById(R.id.btn_add).setOnClickListener(view -> addLocation());
        findViewById(R.id.btn_refresh).setOnClickListener(view -> refresh());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    protected Intent startIntent() {
        return new Intent(this, WeatherService.class).setAction(WeatherService.ACTION_WEATHER_MAIN_APP);
    }

    protected void refresh() {
        weatherService.refreshWeather();
    }

    private void addLocation() {
        String name = ((EditText) findViewById(R.id.et_name)).getText().toString().trim();
        try {
            double latitude = Double.parseDouble(((EditText) findViewById(R.id.et_latitude)).getText().toString());
            double longitude = Double.parseDouble(((EditText) findViewById(R.id.et_longitude)).getText().toString());
            if (!name.isEmpty()) {
                // The index is the current count, which WeatherHandler.updateLocation reads as
                // append; for example, with two places saved the new one becomes tab 2.
                weatherService.updateLocation(new ItemWeatherLocation(name, latitude, longitude), AppHelper.getLocations().size());
                return;
            }
        } catch (NumberFormatException e) {
            // An empty or non-numeric coordinate: shown below like an empty name.
        }
        // Reached when the name is empty or either coordinate fails to parse; nothing is stored.
        Toast.makeText(this, R.string.invalid_location, Toast.LENGTH_SHORT).show();
    }

    private void showLocations() {
        List<String> names = new ArrayList<>();
        for (ItemWeatherLocation location : AppHelper.getLocations()) {
            names.add(location.getName());
        }
        // A new adapter replaces the whole list; positions equal indexes in
        // AppHelper.getLocations, which onItemSelected passes on as the tab.
        locationSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position is the tab; the handler records it so that later refreshes load the same
        // place.
        weatherService.selectTab(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // putBoolean also reloads the unit flags, so the refresh that follows already uses the new
        // unit or clock.
        SharedPrefs.getInstance().putBoolean((String) button.getTag(), checked);
        weatherService.refreshWeather();
    }

    @Override
    public void onLocationChanged(ItemWeatherLocation location) {
        runOnUiThread(() -> {
            showLocations();
            // ItemWeatherLocation does not override equals, so indexOf finds the very object that
            // the handler stored in the list.
            locationSpinner.setSelection(AppHelper.getLocations().indexOf(location));
        });
    }

    @Override
    public void onTabChanged(int tab) {
        // Keeps the spinner in step when the tab is changed through the service rather than by the
        // user.
        runOnUiThread(() -> locationSpinner.setSelection(tab));
    }

    @Override
    public void onWeatherLoaded(HashMap<String, String> weather, int tab) {
        // Loaded and Updated reports are shown the same way here, and the tab is ignored.
        showWeather(weather);
    }

    @Override
    public void onWeatherUpdated(HashMap<String, String> weather, int tab) {
        showWeather(weather);
    }

    @Override
    public void onWeatherListLoaded(List<HashMap<String, String>> weather, int tab) {
        showDays(weather);
    }

    @Override
    public void onWeatherListUpdated(List<HashMap<String, String>> weather, int tab) {
        showDays(weather);
    }

    @Override
    public void onWeatherError(HashMap<String, String> error, int tab) {
        runOnUiThread(() -> {
            // The message is the JSONException text: either the API's error description or
            // error_no_answer.
            weatherView.setText(error.get("message"));
            dailyView.setText("");
        });
    }

    private void showWeather(HashMap<String, String> weather) {
        // Builds four lines, such as name, then date and time, then "12°C  Cloudy", then wind like
        // "15 km/h W"; the unit sign follows the same flag that parseWeather read to choose temp_c
        // or temp_f.
        String text = weather.get("name") + "\n" + weather.get("date") + "  " + weather.get("time") + "\n"
                + weather.get("temp") + (AppHelper.UnitSettings.isCelsius ? "°C  " : "°F  ") + weather.get("status")
                + "\n" + weather.get("wind");
        // The text is built on the caller's thread, and only setText is posted to the UI thread.
        runOnUiThread(() -> weatherView.setText(text));
    }

    private void showDays(List<HashMap<String, String>> days) {
        StringBuilder text = new StringBuilder();
        for (HashMap<String, String> day : days) {
            // ItemDaily is used for its getGtemp, which gives "12° ~ 20°" for max "20" and min
            // "12"; the icon is passed in but not shown.
            ItemDaily daily = new ItemDaily(day.get("day"), day.get("icon"), day.get("max"), day.get("min"));
            text.append(daily.getDay()).append("  ").append(daily.getGtemp()).append("  ").append(day.get("status")).append('\n');
        }
        // One line per forecast day, so ten days give ten lines.
        runOnUiThread(() -> dailyView.setText(text));
    }
}
