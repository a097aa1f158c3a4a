/*
 * Reuses MainActivity's screen, binding and callbacks to show the first location's weather over
 * the lock screen, with the spinner and the other controls hidden. It differs in two ways: its
 * start intent asks the service for tab 0 under the lock-screen action, and its refresh sends that
 * intent again instead of calling the bound service.
 */
package com.ixrefen.wea.widget.channel.weather.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixrefen.wea.widget.channel.weather.R;
import com.ixrefen.wea.widget.channel.weather.service.WeatherService;

/**
 * Shows tab 0's weather over the lock screen (the manifest lets it), through MainActivity's views
 * and callbacks, with Refresh as its only control.
 */
public class WLockScreenActivity extends MainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done after super.onCreate, which inflated the layout that these views belong to.
        findViewById(R.id.sp_locations).setVisibility(View.GONE);
        findViewById(R.id.controls).setVisibility(View.GONE);
    }

    @Override
    protected Intent startIntent() {
        return new Intent(this, WeatherService.class).setAction(WeatherService.ACTION_WEATHER_LOCK_SCREEN)
                .putExtra("tab_index", 0);
    }

    @Override
    protected void refresh() {
        startService(startIntent());
    }
}
