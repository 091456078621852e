/*
 * Stand-in for the weather service the app reads (GET <base>/<city code>.json), which is not
 * reachable from the build. A small HTTP server on 127.0.0.1 that builds each answer from the
 * requested city code and today's date, in the shape com.bridetra.compass.model.WeatherData reads.
 */
package weatherservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeatherServer {
    /**
     * A single segment of letters and digits before .json matches, e.g. /abc123.json; nested paths
     * or other characters get 404. The query string is not part of getPath, so it is ignored.
     */
    private static final Pattern PATH = Pattern.compile("/([0-9A-Za-z]+)\\.json");
    private static final int[] CODES = {0, 1, 2, 3, 7, 13, 18};
    private static final String[] TEXTS = {"晴", "多云", "阴", "阵雨", "小雨", "阵雪", "雾"};
    private static final String[] DIRECTS = {"北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风"};
    private static final String[] LIFE = {"chuanyi", "ganmao", "yundong", "ziwaixian", "xiche", "diaoyu",
            "daisan", "xianxing", "guomin", "wuran"};
    private static final String[] LEVELS = {"适宜", "较适宜", "不宜"};

    private final HttpServer server;

    private WeatherServer(HttpServer server) {
        this.server = server;
    }

    public static WeatherServer start() throws IOException {
        // Port 0 lets the system pick a free port; baseUrl reads it back after binding.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Matcher matcher = PATH.matcher(exchange.getRequestURI().getPath());
                byte[] body;
                int status;
                if (matcher.matches()) {
                    status = 200;
                    body = answer(matcher.group(1), LocalDate.now()).toString().getBytes(StandardCharsets.UTF_8);
                    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                } else {
                    status = 404;
                    body = "not found".getBytes(StandardCharsets.UTF_8);
                }
                exchange.sendResponseHeaders(status, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        return new WeatherServer(server);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The same code on the same day always gives the same answer.
     */
    static JsonObject answer(String code, LocalDate today) {
        // The seed mixes the code's hash with the epoch day; every value is invented, not observed
        // weather.
        Random random = new Random(code.hashCode() * 31L + today.toEpochDay());
        int kind = random.nextInt(CODES.length);
        // nextInt(35) - 5 gives -5 to 29; each day's high then lands 2 below to 5 above it.
        int temperature = random.nextInt(35) - 5;

        JsonObject weather = new JsonObject();
        weather.addProperty("temperature", String.valueOf(temperature));
        weather.addProperty("info", TEXTS[kind]);
        weather.addProperty("humidity", String.valueOf(20 + random.nextInt(70)));
        weather.addProperty("img", String.valueOf(CODES[kind]));
        JsonObject wind = new JsonObject();
        wind.addProperty("direct", DIRECTS[random.nextInt(DIRECTS.length)]);
        wind.addProperty("power", (1 + random.nextInt(5)) + "级");
        JsonObject realtime = new JsonObject();
        realtime.add("weather", weather);
        realtime.add("wind", wind);
        realtime.addProperty("feelslike_c", String.valueOf(temperature - 2 + random.nextInt(5)));
        realtime.addProperty("pressure", String.valueOf(990 + random.nextInt(40)));

        // AQI runs 0 to 319; e.g. 120 gives pm25 80 and falls in the third quality band.
        int aqi = random.nextInt(320);
        JsonObject pm25 = new JsonObject();
        pm25.addProperty("aqi", String.valueOf(aqi));
        pm25.addProperty("quality", quality(aqi));
        pm25.addProperty("pm25", String.valueOf(aqi * 2 / 3));
        pm25.addProperty("pm10", String.valueOf(aqi + random.nextInt(40)));
        pm25.addProperty("so2", String.valueOf(2 + random.nextInt(20)));
        pm25.addProperty("no2", String.valueOf(10 + random.nextInt(50)));

        // Index 0 is yesterday, 1 today, then four days ahead.
        JsonArray days = new JsonArray();
        for (int i = 0; i < 6; i++) {
            int high = temperature + random.nextInt(8) - 2;
            int low = high - 4 - random.nextInt(8);
            int dayKind = random.nextInt(CODES.length);
            int nightKind = random.nextInt(CODES.length);
            JsonObject info = new JsonObject();
            info.add("day", array(String.valueOf(CODES[dayKind]), TEXTS[dayKind], String.valueOf(high),
                    DIRECTS[random.nextInt(DIRECTS.length)], (1 + random.nextInt(4)) + "级", "6:" + (10 + random.nextInt(40))));
            info.add("night", array(String.valueOf(CODES[nightKind]), TEXTS[nightKind], String.valueOf(low),
                    DIRECTS[random.nextInt(DIRECTS.length)], (1 + random.nextInt(4)) + "级", "18:" + (10 + random.nextInt(40))));
            JsonObject day = new JsonObject();
            day.addProperty("date", today.plusDays(i - 1).toString());
            day.add("info", info);
            days.add(day);
        }

        JsonObject lifeInfo = new JsonObject();
        for (String name : LIFE) {
            String level = LEVELS[random.nextInt(LEVELS.length)];
            lifeInfo.add(name, array(level, "今天" + level + "，请留意天气变化。"));
        }
        JsonObject life = new JsonObject();
        life.add("info", lifeInfo);

        JsonArray hourly = new JsonArray();
        for (int hour = 0; hour < 24; hour++) {
            JsonObject entry = new JsonObject();
            entry.addProperty("hour", String.valueOf(hour));
            entry.addProperty("temperature", String.valueOf(temperature - 4 + random.nextInt(9)));
            entry.addProperty("img", String.valueOf(CODES[random.nextInt(CODES.length)]));
            entry.addProperty("wind_direct", DIRECTS[random.nextInt(DIRECTS.length)]);
            entry.addProperty("wind_speed", String.valueOf(1 + random.nextInt(5)));
            hourly.add(entry);
        }

        JsonObject root = new JsonObject();
        root.add("realtime", realtime);
        root.add("pm25", pm25);
        root.add("weather", days);
        root.add("life", life);
        root.add("hourly_forecast", hourly);
        return root;
    }

    private static String quality(int aqi) {
        if (aqi <= 50) {
            return "优";
        } else if (aqi <= 100) {
            return "良";
        } else if (aqi <= 150) {
            return "轻度污染";
        } else if (aqi <= 200) {
            return "中度污染";
        } else if (aqi <= 300) {
            return "重度污染";
        }
        return "严重污染";
    }

    private static JsonArray array(String... values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }
}
