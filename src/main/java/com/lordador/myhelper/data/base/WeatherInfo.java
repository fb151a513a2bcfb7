/*
 * Holds a five-day forecast as plain strings and turns itself into JSON with fastjson through
 * toString. fastjson reads the getters, so each field with a getter becomes a key of the same
 * name, and parsing that text back fills the fields through the setters. The numbered weather and
 * temp fields run 1 to 5, while wind1 and index_d hold a single value each.
 */
package com.lordador.myhelper.data.base;

import com.alibaba.fastjson.JSON;

/**
 * The weather server's "weatherinfo" object: a city's forecast for five days.
 */
public class WeatherInfo {

	/**
	 * Every value stays a string, so temperatures are never parsed into numbers here.
	 */
	private String city;
	private String week;
	private String weather1;
	private String weather2;
	private String weather3;
	private String weather4;
	private String weather5;
	private String temp1;
	private String temp2;
	private String temp3;
	private String temp4;
	private String temp5;
	private String wind1;
	private String index_d;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getWeek() {
		return week;
	}

	public void setWeek(String week) {
		this.week = week;
	}

	public String getWeather1() {
		return weather1;
	}

	public void setWeather1(String weather1) {
		this.weather1 = weather1;
	}

	public String getWeather2() {
		return weather2;
	}

	public void setWeather2(String weather2) {
		this.weather2 = weather2;
	}

	public String getWeather3() {
		return weather3;
	}

	public void setWeather3(String weather3) {
		this.weather3 = weather3;
	}

	public String getWeather4() {
		return weather4;
	}

	public void setWeather4(String weather4) {
		this.weather4 = weather4;
	}

	public String getWeather5() {
		return weather5;
	}

	public void setWeather5(String weather5) {
		this.weather5 = weather5;
	}

	public String getTemp1() {
		return temp1;
	}

	public void setTemp1(String temp1) {
		this.temp1 = temp1;
	}

	public String getTemp2() {
		return temp2;
	}

	public void setTemp2(String temp2) {
		this.temp2 = temp2;
	}

	public String getTemp3() {
		return temp3;
	}

	public void setTemp3(String temp3) {
		this.temp3 = temp3;
	}

	public String getTemp4() {
		return temp4;
	}

	public void setTemp4(String temp4) {
		this.temp4 = temp4;
	}

	public String getTemp5() {
		return temp5;
	}

	public void setTemp5(String temp5) {
		this.temp5 = temp5;
	}

	public String getWind1() {
		return wind1;
	}

	public void setWind1(String wind1) {
		this.wind1 = wind1;
	}

	public String getIndex_d() {
		return index_d;
	}

	public void setIndex_d(String index_d) {
		this.index_d = index_d;
	}

	/** The JSON of this forecast, as it is cached and parsed back. */
	@Override
	public String toString() {
		// Because toString returns the JSON, logging or concatenating this object also yields the
		// full JSON text. Under fastjson's default settings, a field left null is left out of the
		// output.
		return JSON.toJSONString(this);
	}
}
