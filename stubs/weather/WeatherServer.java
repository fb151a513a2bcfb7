/*
 * Stand-in for the weather server that the app fetches forecasts from, which can't be had here.
 * GET /data/<cityTag>.html answers {"weatherinfo": {...}} with that city's forecast from
 * forecast.json beside this file, and 404 for a tag it doesn't hold.
 * Run: java stubs/weather/WeatherServer.java [port] [forecast file]   (port 8089 unless given)
 */
package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherServer {

	private static final Pattern REQUEST = Pattern.compile("/data/([0-9A-Za-z]+)\\.html");

	private final String forecasts;
	private final HttpServer server;

	public WeatherServer(int port, Path forecastFile) throws IOException {
		forecasts = new String(Files.readAllBytes(forecastFile), StandardCharsets.UTF_8);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/data/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** The forecast object of the city tag in the data file, or null. */
	String forecastOf(String tag) {
		Matcher m = Pattern.compile("\"" + Pattern.quote(tag) + "\"\\s*:\\s*(\\{[^}]*\\})").matcher(forecasts);
		return m.find() ? m.group(1) : null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		Matcher m = REQUEST.matcher(exchange.getRequestURI().getPath());
		String forecast = m.matches() ? forecastOf(m.group(1)) : null;
		byte[] body = (forecast == null ? "not found" : "{\"weatherinfo\":" + forecast + "}")
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				forecast == null ? "text/plain; charset=utf-8" : "application/json; charset=utf-8");
		exchange.sendResponseHeaders(forecast == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		Path file = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs", "weather", "forecast.json");
		new WeatherServer(port, file).start();
		System.out.println("weather stand-in on port " + port);
	}
}
