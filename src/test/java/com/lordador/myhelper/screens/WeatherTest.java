package com.lordador.myhelper.screens;

import static com.lordador.myhelper.screens.ScreenKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.lordador.myhelper.R;
import com.lordador.myhelper.modules.weather.SelectCtiyActivity;
import com.lordador.myhelper.modules.weather.WeatherFragment;
import com.lordador.myhelper.utils.sp.StatedPerference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

import weather.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	private WeatherServer server;

	private void serve() throws Exception {
		// Serves the stub forecast from stubs/weather/forecast.json on port 8089.
		server = new WeatherServer(8089, Paths.get("stubs/weather/forecast.json"));
		server.start();
	}

	@After
	public void stopServer() {
		// The server is null when the test never started one, or when it has already stopped it.
		if (server != null) {
			server.stop();
		}
	}

	private static int icon(WeatherFragment f, int id) {
		// The resource id the ImageView's drawable was created from.
		return shadowOf(((ImageView) f.getView().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Forecast, icons and cache from the server; the cache when it is down; another city; share. */
	@Test
	public void theTabShowsTheCitysForecastAndItsCache() throws Exception {
		serve();
		db();
		// a cache that no longer parses is passed over for the server's forecast
		StatedPerference.setWeatherInfo("{\"city\":");
		final WeatherFragment f = page(WeatherFragment.class);
		until(() -> text(f.getView(), R.id.tvCity).startsWith("北京"));
		assertEquals("北京天气(星期一)", text(f.getView(), R.id.tvCity));
		assertEquals("晴", text(f.getView(), R.id.tvWeather1));
		assertEquals("小雨转多云(4℃~-2℃)", text(f.getView(), R.id.tvWeather3));
		assertEquals("北风3-4级", text(f.getView(), R.id.tvFl1));
		assertEquals(R.drawable.w0, icon(f, R.id.ivWeather1));
		assertEquals(R.drawable.w1, icon(f, R.id.ivWeather2));
		assertEquals(R.drawable.w7, icon(f, R.id.ivWeather3));
		assertEquals(R.drawable.w14, icon(f, R.id.ivWeather5));
		assertTrue(StatedPerference.getWeatherInfo().contains("天气寒冷"));

		menu(f, "share");
		assertTrue(shared(f.getActivity()).getStringExtra(Intent.EXTRA_TEXT).contains("【今天】晴,5℃~-4℃,北风3-4级"));

		// another city: the list's tap stores its tag, and the tab fetches that city
		menu(f, "add_location");
		Activity select = follow(f.getActivity(), SelectCtiyActivity.class);
		ListView lv = (ListView) select.findViewById(R.id.lvCity);
		// Taps row 4 with position 4 and id 4; that row's tag, 101210101, is what gets stored.
		lv.performItemClick(lv.getAdapter().getView(4, null, lv), 4, 4);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertTrue(select.isFinishing());
		assertEquals("101210101", StatedPerference.getCityTag());
		// follow() does not send results back, so the result is handed to the fragment here, under
		// request code 100.
		f.onActivityResult(100, Activity.RESULT_OK, null);
		// the cached forecast is drawn first, then the fetched one
		until(() -> text(f.getView(), R.id.tvCity).startsWith("杭州") && icon(f, R.id.ivWeather1) == R.drawable.w18);
		assertEquals(R.drawable.w8, icon(f, R.id.ivWeather3));

		// server down: a new tab shows the cached forecast
		server.stop();
		// Cleared so that stopServer() does not stop it a second time.
		server = null;
		WeatherFragment offline = page(WeatherFragment.class);
		// No wait here: the cached forecast has to be shown as soon as the tab is created.
		assertEquals("杭州天气(星期一)", text(offline.getView(), R.id.tvCity));
		assertEquals("北风2级", text(offline.getView(), R.id.tvFl1));
	}
}
