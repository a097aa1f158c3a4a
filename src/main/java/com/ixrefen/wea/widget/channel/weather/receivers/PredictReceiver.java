/*
 * On each broadcast, while a network is available, fetches the ten-day forecast for the first
 * saved location and posts today's summary as a notification. The work runs in an AsyncTask on the
 * thread pool: onPreExecute creates an empty ItemNotifier on the main thread, doInBackground
 * requests and parses the JSON into it, and onPostExecute posts the notification only if parsing
 * got as far as the weather status. Parse failures are printed and simply mean no notification.
 */
package com.ixrefen.wea.widget.channel.weather.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.ixrefen.wea.widget.channel.weather.R;
import com.ixrefen.wea.widget.channel.weather.activity.AppHelper;
import com.ixrefen.wea.widget.channel.weather.activity.HttpUtils;
import com.ixrefen.wea.widget.channel.weather.activity.TimeUtils;
import com.ixrefen.wea.widget.channel.weather.models.ItemNotifier;
import com.ixrefen.wea.widget.channel.weather.models.ItemWeatherLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PredictReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Without a network no task is started, so nothing is fetched and any earlier notification
        // stays as it was.
        if(AppHelper.isNetworkAvailable(context)) {
            new AsyncTask<Void, Void, Void>() {

                private Context appContext = context;
                private ItemNotifier notifier;

                @Override
                protected Void doInBackground(Void... params) {
                    return fetchForecast(params);
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    showForecast(aVoid);
                }

                @Override
                protected void onPreExecute() {
                    notifier = new ItemNotifier();
                }

                protected Void fetchForecast(Void... params) {
                    // Only the first saved location is used; with none, no request is made and the
                    // notifier keeps its empty status.
                    if(AppHelper.getLocations().size() > 0) {
                        ItemWeatherLocation weatherLocation = AppHelper.getLocations().get(0);
                        String apiKey = context.getResources().getString(R.string.api_key);
                        String language = getLanguageCode(context);
                        // The API key, language code, latitude and longitude fill the format
                        // arguments of the forecast URL string resource, in that order.
                        String requestUrl = appContext.getResources().getString(R.string.api_forecast10day,
                                apiKey, language, weatherLocation.getLatitude() + "", weatherLocation.getLongtitude() + "");
                        String data = HttpUtils.requestUrl(requestUrl);
                        parseResponse(data);
                    }
                    return null;
                }

                protected void showForecast(Void aVoid) {
                    // The location list is checked again on the main thread; an empty status means
                    // parsing stopped before "conditions" was read, so no notification is shown.
                    if(AppHelper.getLocations().size() > 0 &&
                            notifier != null && !notifier.getWeatherStatus().isEmpty()) {
                        showNotification();
                    }
                }

                private void showNotification() {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
                    builder.setSmallIcon(R.mipmap.ic_launcher);

                    // The builder supplies only the small icon; the visible content comes from the
                    // custom RemoteViews set as contentView below.
                    Notification notification = builder.build();
                    RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);
                    if(notifier != null) {
                        setTextOrHide(remoteViews, R.id.tv_name_location, notifier.getTemperature());
                        setTextOrHide(remoteViews, R.id.tv_weather_status, notifier.getWeatherStatus());
                        setTextOrHide(remoteViews, R.id.tv_time, notifier.getTime());
                        remoteViews.setViewVisibility(R.id.tv_temperature, View.GONE);

                        // The drawable is picked from the icon URL's file name: a path ending in
                        // "/rain.gif" gives "ic_rain". A URL with no dot after the last slash
                        // makes substring throw, which is caught, and the image is left unset.
                        if(!notifier.getWeatherUrl().isEmpty()) {
                            try {
                                String weatherUrl = notifier.getWeatherUrl();
                                int startIndex = weatherUrl.lastIndexOf("/");
                                int endIndex = weatherUrl.lastIndexOf(".");
                                String weatherName = weatherUrl.substring(startIndex + 1, endIndex);
                                int resourceId = context.getResources().getIdentifier("ic_" + weatherName, "drawable", context.getPackageName());
                                remoteViews.setImageViewResource(R.id.iv_weather_icon, resourceId);
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                        remoteViews.setViewVisibility(R.id.iv_sync, View.GONE);
                    }

                    notification.contentView = remoteViews;
                    NotificationManager notificationManager =
                            (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Posting with a fixed id replaces the previous forecast notification instead
                    // of adding another one.
                    notificationManager.notify(414, notification);
                }

                // Hides the view when the text is null or empty, so that row collapses instead of
                // showing blank.
                private void setTextOrHide(RemoteViews remoteViews, int viewId, String text) {
                    if(text != null && !text.isEmpty()) {
                        remoteViews.setTextViewText(viewId, text);
                    } else {
                        remoteViews.setViewVisibility(viewId, View.GONE);
                    }
                }

                // Expects the response to hold a "forecast" object; invalid JSON or a missing key
                // is printed and leaves the notifier unchanged.
                private void parseResponse(String response) {
                    try {
                        JSONObject responseJson = new JSONObject(response);
                        JSONObject forecastJson = responseJson.getJSONObject("forecast");
                        parseDailyForecast(forecastJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                private void parseDailyForecast(JSONObject forecastJson) {
                    try {
                        JSONObject simpleForecastJson = forecastJson.getJSONObject("simpleforecast");
                        JSONArray forecastDayJson = simpleForecastJson.getJSONArray("forecastday");
                        // Only the first forecastday entry is used.
                        JSONObject dailyJson = forecastDayJson.getJSONObject(0);

                        JSONObject dateJson = dailyJson.getJSONObject("date");

                        JSONObject maxTempJson = dailyJson.getJSONObject("high");
                        String maxTempInCelsius = maxTempJson.getString("celsius");
                        String maxTempInFahrenheit = maxTempJson.getString("fahrenheit");
                        // -999 marks a temperature that could not be parsed
                        if(AppHelper.parseTemperature(maxTempInCelsius) == -999) {
                            maxTempInCelsius = "--";
                            maxTempInFahrenheit = "--";
                        }
                        Log.e("max cel/fer", maxTempInCelsius + ":" + maxTempInFahrenheit + "::");
                        // The unit flag picks the Celsius or Fahrenheit string, and a degree sign
                        // is appended, e.g. "20" becomes "20°".
                        String maxTemp =
                                (AppHelper.UnitSettings.isCelsius ? maxTempInCelsius : maxTempInFahrenheit) + "°";

                        JSONObject minTempJson = dailyJson.getJSONObject("low");
                        String minTempInCelsius = minTempJson.getString("celsius");
                        String minTempInFarenheit = minTempJson.getString("fahrenheit");
                        String minTemp =
                                (AppHelper.UnitSettings.isCelsius ? minTempInCelsius : minTempInFarenheit) + "°";

                        // With min "12" and max "20" this gives "12° - 20°". The setters run in
                        // the order temperature, icon URL, status, time, so a missing key stops
                        // the rest; a missing "icon_url" or "conditions" leaves the status empty
                        // and suppresses the notification.
                        notifier.setTemperature(minTemp + " - " + maxTemp);
                        notifier.setWeatherUrl(dailyJson.getString("icon_url"));
                        notifier.setWeatherStatus(dailyJson.getString("conditions"));
                        String timezone = dateJson.getString("tz_long");
                        String times[] = TimeUtils.splitTimeZone(timezone);
                        // Uses the second element that TimeUtils.splitTimeZone returns for the
                        // tz_long value, shown as it is in 24-hour mode or passed through
                        // AppHelper.formatTime otherwise.
                        notifier.setTime(AppHelper.UnitSettings.use24Hour ? times[1] : AppHelper.formatTime(times[1]));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns "EN" for every context.
     */
    public static String getLanguageCode(Context context) {
        return "EN";
    }
}
