/*
 * A day's forecast row built on ItemWeatherly, reusing its gtime and weather_icon fields as the
 * day and icon and adding separate max and min temperature strings.
 */
package com.ixrefen.wea.widget.channel.weather.models;

public class ItemDaily extends ItemWeatherly {
	private String temp_max;
	private String temp_min;
	
	public ItemDaily() {
		super();
		gtime = "";
		weather_icon = "";
		temp_min = "";
		temp_max = "";
	}

	public ItemDaily(String day, String weatherIcon, String maxTemp, String minTemp) {
		super();
		this.gtime = day;
		this.weather_icon = weatherIcon;
		this.temp_max = maxTemp;
		this.temp_min = minTemp;
		// gtemp is composed only here, e.g. "12" and "20" give "12° ~ 20°"; the setters leave it
		// as it is, and the no-argument constructor leaves it null.
		this.gtemp = minTemp + "° ~ " + maxTemp + "°";
	}

	public String getDay() {
		return gtime;
	}

	public void setDay(String day) {
		this.gtime = day;
	}

	public String getWeatherIcon() {
		return weather_icon;
	}

	public void setWeatherIcon(String weatherIcon) {
		this.weather_icon = weatherIcon;
	}

	public String getTempMax() {
		return temp_max;
	}

	public void setTempMax(String maxTemp) {
		this.temp_max = maxTemp;
	}

	public String getTempMin() {
		return temp_min;
	}

	public void setTempMin(String minTemp) {
		this.temp_min = minTemp;
	}    
}
