/*
 * An hour's forecast row on ItemWeatherly whose getHourly and getTemp simply read the inherited
 * gtime and gtemp fields.
 */
package com.ixrefen.wea.widget.channel.weather.models;

public class ItemHourly extends ItemWeatherly{
	
	/**
	 * Starts the three shared fields as empty strings so readers get "" rather than null; the
	 * detail fields inherited from ItemWeatherly stay null.
	 */
	public ItemHourly(){
		super();
		gtime = "";
		weather_icon = "";
		gtemp = "";
	}

	public ItemHourly(String hourly, String weather, String temp){
		super();
		this.gtime = hourly;
		this.weather_icon = weather;
		this.gtemp = temp;
	}

	public String getHourly() {
		return gtime;
	}

	public void setHourly(String hourly) {
		this.gtime = hourly;
	}

	public String getWeatherIcon() {
		return weather_icon;
	}

	public void setWeatherIcon(String iconWeather) {
		this.weather_icon = iconWeather;
	}

	public String getTemp() {
		return gtemp;
	}

	public void setTemp(String temp) {
		this.gtemp = temp;
	}
}
