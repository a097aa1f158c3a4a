/*
 * Holds what a weather notification shows: location name, temperature, time, status text, and the
 * icon either as a Bitmap or as an image URL. PredictReceiver fills one field at a time from the
 * forecast and then reads them back to build the notification view.
 */
package com.ixrefen.wea.widget.channel.weather.models;

import android.graphics.Bitmap;

public class ItemNotifier {
	
	/**
	 * The string fields start as "" so callers such as PredictReceiver can call isEmpty on them
	 * without a null check; only the Bitmap starts null.
	 */
	private String nameLocation = "";
    private String temperature = "";
    private String time = "";
	private Bitmap weatherIcon;
	private String weatherStatus = "";
	private String weatherUrl = "";

    public ItemNotifier() {
        super();
    }
    
    public ItemNotifier(String nameLocation, String temperature, String time, Bitmap weatherIcon, String weatherStatus) {
        super();
        this.nameLocation = nameLocation;
        this.temperature = temperature;
        this.time = time;
        this.weatherIcon = weatherIcon;
        this.weatherStatus = weatherStatus;
    }

	/**
	 * Overloads the Bitmap constructor at the fourth argument, so a bare null passed there is
	 * ambiguous and needs a cast.
	 */
	public ItemNotifier(String nameLocation, String temperature, String time, String weatherUrl, String weatherStatus) {
		super();
		this.nameLocation = nameLocation;
		this.temperature = temperature;
		this.time = time;
		this.weatherUrl = weatherUrl;
		this.weatherStatus = weatherStatus;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public void setWeatherIcon(Bitmap weatherIcon) {
		this.weatherIcon = weatherIcon;
	}

	public void setWeatherStatus(String weatherStatus) {
		this.weatherStatus = weatherStatus;
	}

	public void setNameLocation(String nameLocation) {
		this.nameLocation = nameLocation;
	}
	
	public void setTime(String time) {
		this.time = time;
	}

	public String getNameLocation() {
		return nameLocation;
	}
	
	public String getTemperature() {
		return temperature;
	}

	public String getTime() {
		return time;
	}
	
	public Bitmap getWeatherIcon() {
		return weatherIcon;
	}
	
	public String getWeatherStatus() {
		return weatherStatus;
	}

	public String getWeatherUrl() {
		return weatherUrl;
	}

	public void setWeatherUrl(String weatherUrl) {
		this.weatherUrl = weatherUrl;
	}

}
