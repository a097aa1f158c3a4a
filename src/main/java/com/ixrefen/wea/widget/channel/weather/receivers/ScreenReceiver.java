/*
 * Reacts to the screen turning off by starting WeatherService with the lock-screen action, but
 * only when the "EXTRA_OPTION_LOCK_SCREEN" preference is on; it is off by default.
 */
package com.ixrefen.wea.widget.channel.weather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrefen.wea.widget.channel.weather.activity.SharedPrefs;
import com.ixrefen.wea.widget.channel.weather.service.WeatherService;

public class ScreenReceiver extends BroadcastReceiver {

    private static final String TAG = "ScreenReceiver";
    private WeatherService weatherService = null;

    /**
     * With no no-argument constructor the system cannot create this receiver from the manifest, so
     * it must be registered in code with an instance.
     */
    public ScreenReceiver(WeatherService weatherService) {
        this.weatherService = weatherService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            boolean isShowInLockScreen = SharedPrefs.getInstance().
                    getBoolean("EXTRA_OPTION_LOCK_SCREEN", false);
            if (isShowInLockScreen) {
                Intent startIntent = new Intent(context, WeatherService.class);
                startIntent.setAction(WeatherService.ACTION_WEATHER_LOCK_SCREEN);
                context.startService(startIntent);
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            // Nothing to do when the screen turns on.
        }
    }
}
