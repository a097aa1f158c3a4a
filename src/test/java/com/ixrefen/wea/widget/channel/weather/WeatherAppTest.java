/*
 * End-to-end tests of the app under Robolectric, with the HTTP server from WeatherApiStub started
 * before each test and stopped after. Robolectric does not run started services, so the static
 * helpers do it by hand. startService creates WeatherService and registers its binder for
 * bindService, and open builds an activity and feeds the queued start intents to the service.
 * waitFor polls while idling the main looper, because weather arrives from the service's
 * background thread.
 */
package com.ixrefen.wea.widget.channel.weather;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrefen.wea.widget.channel.weather.activity.AppHelper;
import com.ixrefen.wea.widget.channel.weather.activity.MainActivity;
import com.ixrefen.wea.widget.channel.weather.activity.SharedPrefs;
import com.ixrefen.wea.widget.channel.weather.activity.WLockScreenActivity;
import com.ixrefen.wea.widget.channel.weather.commongift.purchaseLib.IabException;
import com.ixrefen.wea.widget.channel.weather.models.ItemDaily;
import com.ixrefen.wea.widget.channel.weather.models.ItemWeatherLocation;
import com.ixrefen.wea.widget.channel.weather.receivers.PredictReceiver;
import com.ixrefen.wea.widget.channel.weather.receivers.WeatherAppWidgetProvider;
import com.ixrefen.wea.widget.channel.weather.service.WeatherService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import weatherapi.WeatherApiStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's jobs, with the API stand-in running. The static helpers play the host: they run the
 * WeatherService that the app starts and binds.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherAppTest {

    /**
     * Calling its onCreate repeats what a new process does at start.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer api;
    private WeatherService service;

    public static WeatherService startService() {
        WeatherService service = Robolectric.setupService(WeatherService.class);
        // Every bindService to WeatherService in the app now gets this service's binder, so
        // activities share the test's instance.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(service, WeatherService.class), service.onBind(null));
        return service;
    }

    public static <T extends MainActivity> T open(Class<T> screen, Intent intent, WeatherService service) {
        // setup runs create, start and resume; the idle that follows delivers onServiceConnected,
        // which queues a start intent.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // That start intent is only queued; delivering it here makes the service load the selected
        // tab.
        deliverStarts(service);
        return activity;
    }

    public static void deliverStarts(WeatherService service) {
        Intent intent;
        // Drains all queued starts in order, with startId fixed at 1.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 1);
        }
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 seconds; each idle runs the runOnUiThread posts that
        // show results.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The final check asserts, so a timeout fails the test.
        assertTrue(done.getAsBoolean());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String weather(MainActivity activity) {
        return text(activity.getWindow().getDecorView(), R.id.tv_weather);
    }

    static void add(MainActivity activity, String name, String latitude, String longitude) {
        ((EditText) activity.findViewById(R.id.et_name)).setText(name);
        ((EditText) activity.findViewById(R.id.et_latitude)).setText(latitude);
        ((EditText) activity.findViewById(R.id.et_longitude)).setText(longitude);
        // The click runs MainActivity.addLocation at once; the fetch follows on the service's
        // thread.
        activity.findViewById(R.id.btn_add).performClick();
    }

    private static void refresh(MainActivity activity) {
        ((TextView) activity.findViewById(R.id.tv_weather)).setText("");
        activity.findViewById(R.id.btn_refresh).performClick();
    }

    private static void saveLondon() {
        AppHelper.getLocations().add(new ItemWeatherLocation("London", 51.5, -0.1));
        // Written through SharedPrefs so that a reload from the file finds London.
        SharedPrefs.getInstance().saveLocations();
    }

    @Before
    public void start() throws Exception {
        api = WeatherApiStub.start();
        service = startService();
        // The forecast's AsyncTask runs at once, so a test sees its end.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopApi() {
        api.stop(0);
    }

    private View forecast() {
        // The receiver is called directly rather than through the alarm; idle runs its main-thread
        // work.
        new PredictReceiver().onReceive(app, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // Looks up the notification with id 414; it is null when none was posted.
        android.app.Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(414);
        // The content view is inflated so that the tests can read its text views.
        return notification == null ? null : notification.contentView.apply(app, null);
    }

    @Test
    public void forecastBroadcastToAFreshProcessPostsTodaysNotification() {
        saveLondon();
        // Cleared so that only the reload from preferences can bring London back.
        AppHelper.getLocations().clear();
        // onCreate calls setup with load true, as at a new process start.
        app.onCreate(); // as a new process starts
        View view = forecast();
        // A pattern is used because the values depend on the response; the name field here holds a
        // range such as "12° - 20°".
        assertTrue(text(view, R.id.tv_name_location).matches("-?\\d+° - -?\\d+°"));
        assertEquals("Cloudy", text(view, R.id.tv_weather_status));
        assertTrue(text(view, R.id.tv_time).matches("\\d{1,2}:\\d\\d [AP]M"));
        ImageView icon = view.findViewById(R.id.iv_weather_icon);
        assertEquals(R.drawable.ic_cloudy, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void noForecastWithoutLocationOrWithoutAnswer() {
        // With no saved location, no notification is posted.
        assertNull(forecast());
        saveLondon();
        // With the server stopped, the request returns "" and no notification is posted.
        api.stop(0);
        assertNull(forecast());
    }

    @Test
    public void widgetShowsItsItemInTheSetUnitAndItsTapsOpenAppAndSync() {
        AppHelper.getWeatherWidget().setName("Paris");
        // putBoolean updates UnitSettings, so the widget built next shows °F.
        SharedPrefs.getInstance().putBoolean("isCelsius", false);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View view = widgets.getViewFor(widgets.createWidget(WeatherAppWidgetProvider.class, R.layout.weather_appwidget));
        assertEquals("Paris", text(view, R.id.tv_name_location));
        assertEquals("°F", text(view, R.id.tv_unit_temp));
        view.findViewById(R.id.iv_open_app_widget).performClick();
        // The clicks fire the widget's pending intents: the open icon starts MainActivity, and
        // sync starts the service with ACTION_WEATHER_WIDGET.
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        view.findViewById(R.id.iv_sync_widget).performClick();
        assertEquals(WeatherService.ACTION_WEATHER_WIDGET, shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void widgetSyncFillsEveryWidgetFromTheFirstLocation() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int[] ids = widgets.createWidgets(WeatherAppWidgetProvider.class, R.layout.weather_appwidget, 2);
        Intent sync = new Intent(WeatherService.ACTION_WEATHER_WIDGET);
        // The first sync finds no location and returns, leaving the widgets unchanged.
        service.onStartCommand(sync, 0, 1); // no location yet: nothing changes
        saveLondon();
        service.onStartCommand(sync, 0, 2);
        // Waiting on the second widget shows the update reached both, since one call sets all ids.
        waitFor(() -> text(widgets.getViewFor(ids[1]), R.id.tv_name_location).equals("London"));
        View view = widgets.getViewFor(ids[0]);
        assertEquals("London", text(view, R.id.tv_name_location));
        assertEquals("Cloudy", text(view, R.id.tv_wea_status));
        // The max carries the degree sign that refreshWidget adds.
        assertTrue(text(view, R.id.tv_max_temp).matches("-?\\d+°"));
        ImageView icon = view.findViewById(R.id.iv_weather_icon_weatherly);
        assertEquals(R.drawable.ic_cloudy, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void billingErrorCarriesResponseCodeAndMessage() {
        IabException error = new IabException(6, "Fatal error");
        // The response code survives in the IabResult reached through the exception.
        assertEquals(6, error.getResult().getResponse());
        assertEquals("Fatal error", error.getMessage());
    }

    @Test
    public void temperatureTimeAndForecastRowRules() {
        // "--" is not a number, so the -999 value comes back.
        assertEquals(-999, AppHelper.parseTemperature("--"));
        assertEquals("2:05 PM", AppHelper.formatTime("14:05"));
        // The ItemDaily constructor takes max before min, while getGtemp shows min first.
        assertEquals("12° ~ 20°", new ItemDaily("Monday", "", "20", "12").getGtemp());
    }

    @Test
    public void userAddsPlacesSwitchesAndRefreshesAndTheDailyAlarmIsSet() throws Exception {
        MainActivity activity = open(MainActivity.class, null, service);
        add(activity, "London", "51.5", "-0.1");
        // The first add appends at tab 0, and its report shows once onLocationChanged selects it.
        waitFor(() -> weather(activity).startsWith("London"));
        // The pattern is: name; a 10-character date and a 12-hour time; a Celsius temperature and
        // status; and wind speed with a one-letter direction.
        assertTrue(weather(activity).matches("London\n[-\\d]{10}  \\d{1,2}:\\d\\d [AP]M\n-?\\d+°C  Cloudy\n\\d+ km/h [NESW]"));
        // Ten forecast days give ten lines.
        assertEquals(10, text(activity.getWindow().getDecorView(), R.id.tv_daily).split("\n").length);
        add(activity, "Tokyo", "35.7", "139.7");
        waitFor(() -> weather(activity).startsWith("Tokyo"));
        ((Spinner) activity.findViewById(R.id.sp_locations)).setSelection(0);
        waitFor(() -> weather(activity).startsWith("London"));
        refresh(activity);
        waitFor(() -> weather(activity).startsWith("London"));
        // showLocation shows Madrid without saving it, so the reload below still has London and
        // Tokyo.
        service.showLocation(new ItemWeatherLocation("Madrid", 40.4, -3.7), 0);
        waitFor(() -> weather(activity).startsWith("Madrid"));

        AppHelper.getLocations().clear();
        // Reloads from the file as a new process would.
        SharedPrefs.setup(app, true); // a new process
        // Tokyo is second because it was appended at tab 1.
        assertEquals("Tokyo", AppHelper.getLocations().get(1).getName());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        assertEquals(PredictReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // The pause makes an alarm set again get a later trigger time, which the last assertion
        // would catch.
        Thread.sleep(5);
        // FLAG_NO_CREATE finds the existing intent, so no new alarm is set.
        open(MainActivity.class, null, service); // opening again keeps the day's alarm
        assertEquals(alarm.triggerAtTime, shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void badInputSavesNothingAndErrorsAreShown() throws Exception {
        MainActivity activity = open(MainActivity.class, null, service);
        // "north" fails to parse, so a toast is shown and nothing is stored.
        add(activity, "London", "north", "-0.1");
        assertEquals(app.getString(R.string.invalid_location), ShadowToast.getTextOfLatestToast());
        assertTrue(AppHelper.getLocations().isEmpty());
        add(activity, "Nowhere", "0", "0");
        // The text is the error description that the server gives for 0,0.
        waitFor(() -> weather(activity).equals("No cities match your search query"));
        api.stop(0);
        refresh(activity);
        // With the server stopped, the body is empty and the message is error_no_answer.
        waitFor(() -> weather(activity).equals(app.getString(R.string.error_no_answer)));
    }

    @Test
    public void settingsChangeUnitsAndClockAndBringWeatherToTheLockScreen() throws Exception {
        saveLondon();
        MainActivity activity = open(MainActivity.class, null, service);
        waitFor(() -> weather(activity).startsWith("London"));
        ((CheckBox) activity.findViewById(R.id.cb_celsius)).setChecked(false);
        ((CheckBox) activity.findViewById(R.id.cb_24hour)).setChecked(true);
        // Expects 24-hour time and °F after both boxes changed; (?s) lets .* cross line breaks.
        waitFor(() -> weather(activity).matches("(?s).* \\d\\d:\\d\\d\n-?\\d+°F .*"));
        assertFalse(SharedPrefs.getInstance().getBoolean("isCelsius", true));

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Before the lock-screen box is checked, screen off starts no service.
        assertNull(shadowOf(app).getNextStartedService());
        ((CheckBox) activity.findViewById(R.id.cb_lock_screen)).setChecked(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // With the box checked, screen off queues a service start, and delivering it makes the
        // service launch WLockScreenActivity.
        deliverStarts(service);
        Intent lockScreen = shadowOf(app).getNextStartedActivity();
        assertEquals(WLockScreenActivity.class.getName(), lockScreen.getComponent().getClassName());
        // The launch intent is reused to open the activity as the system would.
        MainActivity locked = open(WLockScreenActivity.class, lockScreen, service);
        waitFor(() -> weather(locked).startsWith("London"));
        // The lock-screen refresh sends a start intent, so that intent must be delivered.
        refresh(locked);
        deliverStarts(service);
        waitFor(() -> weather(locked).startsWith("London"));
    }

    @Test
    public void destroyQuitsTheBackgroundLooper() throws Exception {
        // onDestroy quits the background looper, so the update posted next never runs.
        service.onDestroy();
        service.updateLocation(new ItemWeatherLocation("London", 51.5, -0.1), 0);
        // The 300 ms would let a live looper run the task; the list staying empty shows none ran.
        Thread.sleep(300);
        assertTrue(AppHelper.getLocations().isEmpty());
    }
}
