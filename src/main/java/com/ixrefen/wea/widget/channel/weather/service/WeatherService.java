/*
 * Runs a background service that hands weather, lock-screen, widget and location-refresh work to a
 * WeatherHandler, which runs on the service's own background HandlerThread. onCreate must run
 * before anything else: it sets up shared preferences, starts the thread, builds the handler and
 * registers a receiver for screen on and off broadcasts, which onDestroy unregisters. Bound
 * clients get a LocalBinder, fetch the service from it and call the public methods, which pass
 * their work to the handler. Started intents are sent to the handler or to local helpers according
 * to their action.
 */
package com.ixrefen.wea.widget.channel.weather.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;
import android.support.annotation.Nullable;

import com.ixrefen.wea.widget.channel.weather.activity.SharedPrefs;
import com.ixrefen.wea.widget.channel.weather.activity.WeatherHandler;
import com.ixrefen.wea.widget.channel.weather.activity.WLockScreenActivity;
import com.ixrefen.wea.widget.channel.weather.models.ItemWeatherLocation;
import com.ixrefen.wea.widget.channel.weather.receivers.ScreenReceiver;

import java.util.HashMap;
import java.util.List;

public class WeatherService extends Service {

    /**
     * These strings are matched against the action of each started intent in onStartCommand.
     */
    public static final String ACTION_WEATHER_MAIN_APP   = "com.service.weather.ACTION_WEATHER_MAIN_APP";
    public static final String ACTION_WEATHER_NOTIFICATION = "com.service.weather.ACTION_WEATHER_NOTIFICATION";
    public static final String ACTION_WEATHER_LOCK_SCREEN  = "com.service.weather.ACTION_WEATHER_LOCK_SCREEN";
    public static final String ACTION_WEATHER_WIDGET = "com.service.weather.ACTION_WEATHER_WIDGET";
    public static final String ACTION_REQUEST_LOC_UPDATE    = "com.location.ACTION_REQUEST_LOC_UPDATE";
    public static final String ACTION_REQUEST_LOC_REMOVE    = "com.location.ACTION_REQUEST_LOC_REMOVE";

    public interface LocationCallback {
        public void onLocationChanged(ItemWeatherLocation location);
    }

    /**
     * Extends LocationCallback, so an implementer can be passed to setListener.
     */
    public interface WeatherCallback extends LocationCallback {

        public void onTabChanged(int tab);

        public void onWeatherListLoaded(List<HashMap<String, String>> weather, int tab);

        public void onWeatherUpdated(HashMap<String, String> weather, int tab);

        public void onWeatherListUpdated(List<HashMap<String, String>> weather, int tab);

        public void onWeatherLoaded(HashMap<String, String> weather, int tab);

        public void onWeatherError(HashMap<String, String> error, int tab);

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same binder instance, created once with this service.
        return binder;
    }

    private WeatherHandler weatherHandler;

    private final IBinder binder = new LocalBinder(this);
    /**
     * Stays null until a bound client calls setListener, so the handler is built with no listener.
     */
    private LocationCallback listener = null;

    private ScreenReceiver screenReceiver;

    /**
     * A bound activity becomes the listener of the weather work; null stops the reports.
     */
    public void setListener(LocationCallback listener) {
        this.listener = listener;
        // Needs onCreate to have run first, because weatherHandler is null before that.
        weatherHandler.setListener(listener);
    }

    public void selectTab(int tab) {
        weatherHandler.selectTab(tab);
    }

    public void refreshWeather() {
        weatherHandler.refreshWeather();
    }

    public void showLocation(ItemWeatherLocation loc, int tab) {
        weatherHandler.showLocation(loc, tab);
    }

    public void updateLocation(ItemWeatherLocation loc, int tab) {
        weatherHandler.updateLocation(false, loc, tab);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPrefs.setup(this, true);
        // Handler work runs on this background thread rather than the main thread, because the
        // handler is built on its looper.
        HandlerThread thread = new HandlerThread("WeatherServiceHandler", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        // listener is still null at this point, because setListener can only be reached through
        // binding, which comes after onCreate.
        weatherHandler = new WeatherHandler(thread.getLooper(), this, listener);
        registerScreenReceiver();
    }

    private void registerScreenReceiver() {
        screenReceiver = new ScreenReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
    }

    private void unregisterScreenReceiver() {
        unregisterReceiver(screenReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, and an intent may
        // also lack an action, so both cases are skipped.
        if (intent!=null && intent.getAction()!=null) {

            // Actions without a case here, such as ACTION_WEATHER_NOTIFICATION, do nothing.
            switch (intent.getAction()) {
                case ACTION_WEATHER_MAIN_APP :
                    weatherHandler.handleMainAppAction(intent);
                    break;
                case ACTION_WEATHER_LOCK_SCREEN :
                    handleLockScreenAction(intent);
                    break;
                case ACTION_WEATHER_WIDGET :
                    handleWidgetAction(intent);
                    break;
                case ACTION_REQUEST_LOC_UPDATE :
                    weatherHandler.refreshWeather();
                    break;
            }
        }
        // Asks the system to recreate the service if it is killed, without redelivering the last
        // intent.
        return Service.START_STICKY;
    }

    private void handleWidgetAction(Intent intent) {
        weatherHandler.refreshWidget();
    }

    private void handleLockScreenAction(Intent intent) {
        // If the extra is missing, the default of -1 sends the intent to the else branch. For
        // example, no extra gives -1 and opens the lock-screen activity, while 0 refreshes and
        // selects tab 0.
        int tab = intent.getIntExtra("tab_index", -1);

        if (tab==0) {
            weatherHandler.refreshWeather();
            selectTab(tab);
        } else {
            Intent activityIntent = new Intent(this, WLockScreenActivity.class);
            // NEW_TASK is required to start an activity from a service context. CLEAR_TOP reuses
            // an existing lock-screen activity instead of stacking a new one.
            activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(activityIntent);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver that onCreate registered. Calling this without that
        // registration would throw.
        unregisterScreenReceiver();
        if (weatherHandler!=null) {
            weatherHandler.release();
        }
        super.onDestroy();
    }

    public class LocalBinder extends Binder {

        final WeatherService service;

        public LocalBinder(WeatherService serv) {
            super();
            service = serv;
        }

        /**
         * Returns the service given to the constructor, so clients in the same process can call
         * its public methods directly.
         */
        public WeatherService getService() {
            return service;
        }

    }
}
