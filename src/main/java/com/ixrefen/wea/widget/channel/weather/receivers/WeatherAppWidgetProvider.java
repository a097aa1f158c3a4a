/*
 * Draws the home-screen weather widget from the values that AppHelper.getWeatherWidget returns and
 * wires its two buttons: one opens MainActivity, and the sync button starts WeatherService with
 * the widget action. buildRemoteViews is static so the same view can be built outside an onUpdate
 * call, and onUpdate pushes it to each widget id.
 */
package com.ixrefen.wea.widget.channel.weather.receivers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.ixrefen.wea.widget.channel.weather.R;
import com.ixrefen.wea.widget.channel.weather.activity.AppHelper;
import com.ixrefen.wea.widget.channel.weather.activity.MainActivity;
import com.ixrefen.wea.widget.channel.weather.models.ItemWeatherWidget;
import com.ixrefen.wea.widget.channel.weather.service.WeatherService;

public class WeatherAppWidgetProvider extends AppWidgetProvider {

    public static RemoteViews buildRemoteViews(Context context) {
        ItemWeatherWidget item = AppHelper.getWeatherWidget();
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                R.layout.weather_appwidget);
        remoteViews.setViewVisibility(R.id.tv_name_location, View.VISIBLE);
        remoteViews.setTextViewText(R.id.tv_name_location, item.getName());
        remoteViews.setTextViewText(R.id.tv_date, item.getDate());
        remoteViews.setTextViewText(R.id.tv_time, item.getTime());
        remoteViews.setTextViewText(R.id.tv_temp, item.getTemp());
        // The unit label follows AppHelper.UnitSettings.isCelsius, while the temperature numbers
        // are shown exactly as the item returns them.
        remoteViews.setTextViewText(R.id.tv_unit_temp, AppHelper.UnitSettings.isCelsius ? "°C" : "°F");
        remoteViews.setTextViewText(R.id.tv_max_temp, item.getMaxTemp());
        remoteViews.setTextViewText(R.id.tv_min_temp, item.getMinTemp());
        remoteViews.setTextViewText(R.id.tv_wind, item.getWind());

        remoteViews.setTextViewText(R.id.tv_wea_status, item.getWeatherStatus());
        try {
            // Uses the same file-name-to-drawable rule as the notification: a path ending in
            // "/sunny.png" gives "ic_sunny". A URL with no dot after the last slash, or a null
            // icon string, throws inside the try, and the image is left unset.
            if(!item.getWeatherIcon().isEmpty()) {
                String weatherUrl = item.getWeatherIcon();
                int startIndex = weatherUrl.lastIndexOf("/");
                int endIndex = weatherUrl.lastIndexOf(".");
                String weatherName = weatherUrl.substring(startIndex + 1, endIndex);
                int resourceId = context.getResources().getIdentifier("ic_" + weatherName, "drawable", context.getPackageName());
                remoteViews.setImageViewResource(R.id.iv_weather_icon_weatherly, resourceId);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        Intent openAppIntent = new Intent(context, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated builds reuse one PendingIntent
        // per target and update it rather than creating new ones.
        PendingIntent openAppPendingIntent = PendingIntent.getActivity(context, 0, openAppIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_open_app_widget, openAppPendingIntent);

        Intent syncIntent = new Intent(context, WeatherService.class);
        syncIntent.setAction(WeatherService.ACTION_WEATHER_WIDGET);
        PendingIntent syncPendingIntent = PendingIntent.getService(context, 0, syncIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.iv_sync_widget, syncPendingIntent);
        return remoteViews;
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
        int[] appWidgetIds) {
        // Every id gets its own freshly built but identical view, since the content does not
        // depend on the widget id.
        for(int appWidgetId : appWidgetIds) {
            RemoteViews remoteViews = buildRemoteViews(context);
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base class dispatches update, delete and other widget broadcasts to their callbacks,
        // so onUpdate still runs.
        super.onReceive(context, intent);
    }

}
