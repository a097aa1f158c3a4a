/*
 * A named point given by latitude and longitude; equals is not overridden, so two entries match
 * only when they are the same object, which MainActivity's indexOf relies on.
 */
package com.ixrefen.wea.widget.channel.weather.models;

/**
 * A saved location: one tab of the app.
 */
public class ItemWeatherLocation {

	private String name;
	private double latitude;
	private double longtitude;

	public ItemWeatherLocation(String name, double latitude, double longtitude) {
		super();
		this.name = name;
		this.latitude = latitude;
		this.longtitude = longtitude;
	}

	public String getName() {
		return name;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongtitude() {
		return longtitude;
	}
}
