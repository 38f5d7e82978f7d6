/*
 * Stand-in for the weather server, which cannot be reached here: routes of the catalogue
 * stand-in server that answer the app's weather queries (SceneApi.fetchWeatherLive and
 * fetchWeatherPrediction) for the cities in data/weather.json, by city code. The live answer is
 * the city's current weather, stamped with the hour of the request; the prediction gives its
 * coming days, dated from the day of the request. A city not in the file gets 404.
 */
package standin.catalogue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Map;

final class WeatherRoutes {
    private final JsonObject cities;

    private WeatherRoutes(JsonObject cities) {
        this.cities = cities;
    }

    static void register(CatalogueServer server, File dataDir) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(new File(dataDir, "weather.json").toPath()), StandardCharsets.UTF_8)) {
            WeatherRoutes routes = new WeatherRoutes(new Gson().fromJson(in, JsonObject.class));
            server.handle("/api/weather/live", routes::live);
            server.handle("/api/weather/prediction", routes::prediction);
        }
    }

    private JsonObject city(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonElement city = cities.get(q.getOrDefault("city", ""));
        if (city == null) {
            CatalogueServer.send(ex, 404, "text/plain", "no weather for this city".getBytes(StandardCharsets.UTF_8));
            return null;
        }
        return city.getAsJsonObject();
    }

    void live(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject city = city(ex, q);
        if (city != null) {
            JsonObject live = city.getAsJsonObject("live").deepCopy();
            live.add("city", city.get("city"));
            long hour = 3600000L;
            live.addProperty("lastUpdateTime", String.valueOf(System.currentTimeMillis() / hour * hour));
            CatalogueServer.json(ex, CatalogueServer.obj("weatherLive", live));
        }
    }

    void prediction(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject city = city(ex, q);
        if (city != null) {
            JsonArray days = new JsonArray();
            LocalDate date = LocalDate.now();
            for (JsonElement e : city.getAsJsonArray("days")) {
                date = date.plusDays(1);
                JsonObject day = e.getAsJsonObject().deepCopy();
                day.addProperty("date", date.toString());
                days.add(day);
            }
            JsonObject prediction = new JsonObject();
            prediction.add("city", city.get("city"));
            prediction.add("days", days);
            CatalogueServer.json(ex, CatalogueServer.obj("weatherPrediction", prediction));
        }
    }
}
