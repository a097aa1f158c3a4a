/*
 * Stand-in for the retired weather API that the app was written for: a small local server that
 * computes every answer from the query and today's date. Start it with
 * java stubs/weatherapi/WeatherApiStub.java
 */
package weatherapi;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherApiStub {

    public static final int PORT = 8089;

    // name, latitude, longitude, time zone, base temperature in Celsius, index of its conditions
    static final Object[][] PLACES = {
            {"London", 51.51, -0.13, "Europe/London", 9, 2},
            {"Madrid", 40.42, -3.70, "Europe/Madrid", 14, 0},
            {"Tokyo", 35.68, 139.69, "Asia/Tokyo", 11, 3},
            {"New York", 40.71, -74.01, "America/New_York", 5, 1},
    };
    static final String[] CONDITIONS = {"Clear", "Partly Cloudy", "Cloudy", "Rain"};
    static final Pattern QUERY = Pattern.compile("/api/[^/]+/(.+)/lang:\\w+/q/(-?[\\d.]+),(-?[\\d.]+)\\.json");

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Weather API stand-in on http://localhost:" + PORT + "/api/");
    }

    public static HttpServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/api/", exchange -> {
            byte[] body = answer(exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    static String answer(String path) {
        Matcher query = QUERY.matcher(path);
        if (!query.matches()) {
            return error("invalidquery", "The query is not of the API's form");
        }
        double latitude = Double.parseDouble(query.group(2));
        double longitude = Double.parseDouble(query.group(3));
        for (Object[] place : PLACES) {
            if (Math.abs((double) place[1] - latitude) <= 1 && Math.abs((double) place[2] - longitude) <= 1) {
                return weather(place, Arrays.asList(query.group(1).split("/")));
            }
        }
        return error("querynotfound", "No cities match your search query");
    }

    static String error(String type, String description) {
        return "{\"response\":{\"error\":{\"type\":\"" + type + "\",\"description\":\"" + description + "\"}}}";
    }

    // Day i after today: the temperature moves in a five-day cycle and the conditions step on.
    static String weather(Object[] place, List<String> features) {
        String zone = (String) place[3];
        LocalDate today = LocalDate.now(ZoneId.of(zone));
        String iconBase = "http://localhost:" + PORT + "/icons/";
        StringBuilder json = new StringBuilder("{\"response\":{}");
        int[] temps = new int[10];
        String[] conditions = new String[10];
        int[] winds = new int[10];
        for (int i = 0; i < 10; i++) {
            temps[i] = (int) place[4] + (today.getDayOfYear() + i) % 5 - 2;
            conditions[i] = CONDITIONS[((int) place[5] + i) % CONDITIONS.length];
            winds[i] = 5 + (today.getDayOfYear() + i) % 4 * 4;
        }
        if (features.contains("conditions")) {
            json.append(String.format(Locale.US, ",\"current_observation\":{\"display_location\":{\"full\":\"%s\"},"
                            + "\"local_tz_long\":\"%s\",\"weather\":\"%s\",\"temp_c\":%d,\"temp_f\":%d,"
                            + "\"wind_kph\":%d,\"wind_mph\":%d,\"wind_dir\":\"%c\",\"icon_url\":\"%s%s.gif\"}",
                    place[0], zone, conditions[0], temps[0], fahrenheit(temps[0]), winds[0], mph(winds[0]),
                    "NESW".charAt(today.getDayOfYear() % 4), iconBase, icon(conditions[0])));
        }
        if (features.contains("forecast10day")) {
            json.append(",\"forecast\":{\"simpleforecast\":{\"forecastday\":[");
            for (int i = 0; i < 10; i++) {
                LocalDate day = today.plusDays(i);
                json.append(String.format(Locale.US, "%s{\"date\":{\"tz_long\":\"%s\",\"weekday\":\"%s\"},"
                                + "\"high\":{\"celsius\":\"%d\",\"fahrenheit\":\"%d\"},\"low\":{\"celsius\":\"%d\",\"fahrenheit\":\"%d\"},"
                                + "\"conditions\":\"%s\",\"icon_url\":\"%s%s.gif\",\"avewind\":{\"kph\":%d,\"mph\":%d}}",
                        i == 0 ? "" : ",", zone, day.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US),
                        temps[i] + 4, fahrenheit(temps[i] + 4), temps[i] - 4, fahrenheit(temps[i] - 4),
                        conditions[i], iconBase, icon(conditions[i]), winds[i], mph(winds[i])));
            }
            json.append("]}}");
        }
        return json.append('}').toString();
    }

    static int fahrenheit(int celsius) {
        return Math.round(celsius * 9 / 5f + 32);
    }

    static int mph(int kph) {
        return Math.round(kph / 1.609f);
    }

    static String icon(String conditions) {
        return conditions.toLowerCase(Locale.US).replace(" ", "");
    }
}
