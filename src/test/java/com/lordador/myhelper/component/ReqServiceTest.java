/*
 * Runs ReqService against a local WeatherServer on port 8089 that serves a stub forecast file. A
 * known city path must give the forecast JSON, and an unknown one must give no callback. The
 * server starts once for the class and stops after all its tests.
 */
package com.lordador.myhelper.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.lordador.myhelper.component.request.ReqService;
import com.lordador.myhelper.component.request.ServiceRequester;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import weather.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class ReqServiceTest {

	private static WeatherServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 8089 must be free. The stub path is resolved against the working directory.
		server = new WeatherServer(8089, Paths.get("stubs", "weather", "forecast.json"));
		server.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The body the requester got for the path, or null when none came within the wait. */
	private String fetch(String path) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		final String[] result = new String[1];
		// The callback can come on another thread, so the latch lets the test thread wait for it.
		final CountDownLatch done = new CountDownLatch(1);
		ReqService.getDataFromServer(activity, path, null, new ServiceRequester() {
			@Override
			public void onResult(String json) {
				result[0] = json;
				done.countDown();
			}
		});
		// Waits at most 3 s and ignores await's return value. On a timeout, result stays null.
		done.await(3, TimeUnit.SECONDS);
		return result[0];
	}

	@Test
	public void aKnownCityTagGivesItsForecast() throws Exception {
		String json = fetch("101020100.html");
		// The forecast nests the city name under weatherinfo, and fastjson reads it out.
		assertEquals("上海", JSON.parseObject(json).getJSONObject("weatherinfo").getString("city"));
	}

	@Test
	public void anUnknownCityTagGivesNoResult() throws Exception {
		// No callback comes within the wait, so fetch returns null.
		assertNull(fetch("999.html"));
	}
}
