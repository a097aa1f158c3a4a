/*
 * Base record for a forecast row, with every value kept as a display string. Subclasses reuse
 * gtemp, weather_icon and gtime under their own accessor names, and the remaining fields are
 * reached only through these getters and setters.
 */
package com.ixrefen.wea.widget.channel.weather.models;

public class ItemWeatherly{

	/**
	 * Shared with subclasses: ItemDaily uses gtime as the day and fills gtemp with a min-to-max
	 * range, while ItemHourly uses them as the hour and its single temperature.
	 */
	protected String gtemp;
	protected String weather_icon;
	protected String gtime;

	/**
	 * Neither this class nor its subclasses set these in a constructor, so they read null until a
	 * setter is called.
	 */
	protected String cloud_cover;
	protected String dew_point;
	protected String humidity;
	protected String precipitation;
	protected String pressure;
	protected String wind_chill;
	protected String wind_direct;
	protected String wind_speed;
	
	public ItemWeatherly() {
		super();
	}
	
	public String getGtemp() {
		return gtemp;
	}
	
	public void setGtemp(String gtemp) {
		this.gtemp = gtemp;
	}
	
	public String getGtime() {
		return gtime;
	}
	
	public void setGtime(String gtime) {
		this.gtime = gtime;
	}
	
	public String getWeatherIcon() {
		return weather_icon;
	}

	public void setWeatherIcon(String weatherIcon) {
		this.weather_icon = weatherIcon;
	}
	
	public String getCloudCover() {
		return cloud_cover;
	}

	public void setCloudCover(String cloudCover) {
		this.cloud_cover = cloudCover;
	}

	public String getHumidity() {
		return humidity;
	}

	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}

	public String getDewPoint() {
		return dew_point;
	}

	public void setDewPoint(String dewPoint) {
		this.dew_point = dewPoint;
	}

	public String getPrecipitation() {
		return precipitation;
	}

	public void setPrecipitation(String precipitation) {
		this.precipitation = precipitation;
	}

	public String getPressure() {
		return pressure;
	}

	public void setPressure(String pressure) {
		this.pressure = pressure;
	}

	public String getWindChill() {
		return wind_chill;
	}

	public void setWindChill(String windChill) {
		this.wind_chill = windChill;
	}

	public String getWindDirect() {
		return wind_direct;
	}

	public void setWindDirect(String windDirect) {
		this.wind_direct = windDirect;
	}

	public String getWindSpeed() {
		return wind_speed;
	}
	
	public void setWindSpeed(String windSpeed) {
		this.wind_speed = windSpeed;
	}

	
}
