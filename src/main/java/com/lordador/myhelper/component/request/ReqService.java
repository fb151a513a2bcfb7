package com.lordador.myhelper.component.request;

import android.app.Activity;

import com.lordador.myhelper.R;
import com.lordador.myhelper.utils.exception.CheckedExceptionHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Fetches data from the weather server, whose base address is the string weather_base_url.
 */
public class ReqService {

	/**
	 * GETs base address + path (+ params) off the main thread and hands a successful body to the
	 * requester; a failed request gives it nothing.
	 */
	public static void getDataFromServer(Activity ctx, String path, final ServiceParams params,
			final ServiceRequester requester) {
		final String address = ctx.getString(R.string.weather_base_url) + path;
		// parseResponse runs on this new thread, not the main thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					String body = get(address + query(params));
					if (body != null) {
						requester.parseResponse(body);
					}
				} catch (Exception e) {
					CheckedExceptionHandler.handleException(e);
				}
			}
		}).start();
	}

	private static String query(ServiceParams params) throws Exception {
		if (params == null || params.isEmpty()) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// The first parameter gets '?' and the rest '&'. Keys and values are form-encoded as
			// UTF-8, so {a: "x y"} becomes "?a=x+y".
			sb.append(sb.length() == 0 ? "?" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
					.append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/** The body of a 200 answer; null for any other. */
	private static String get(String address) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		// Connecting and reading each wait at most 10 seconds.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the stream.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			// The body is decoded as UTF-8 whatever the server declares.
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
