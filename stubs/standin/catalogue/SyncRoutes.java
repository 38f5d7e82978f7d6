/*
 * Stand-in for the catalogue server's app-position and greeting answers, part of the catalogue
 * stand-in: /api/apps/positions gives the place (appPos) of each recommended app of data/apps.json,
 * in that order; /api/greetings gives one page of the greetings of a type from data/greetings.json, from
 * the index the client has reached.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SyncRoutes {
    private final List<JsonObject> apps = new ArrayList<>();
    private final List<JsonObject> greetings = new ArrayList<>();

    private SyncRoutes(File dataDir) throws IOException {
        read(new File(dataDir, "apps.json"), "apps", apps);
        read(new File(dataDir, "greetings.json"), "greetings", greetings);
        apps.sort((a, b) -> Integer.compare(a.get("appPos").getAsInt(), b.get("appPos").getAsInt()));
    }

    private static void read(File file, String key, List<JsonObject> into) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            for (JsonElement e : new Gson().fromJson(in, JsonObject.class).getAsJsonArray(key)) {
                into.add(e.getAsJsonObject());
            }
        }
    }

    /** Adds /api/apps/positions and /api/greetings to the server. */
    public static void register(CatalogueServer server, File dataDir) throws IOException {
        SyncRoutes routes = new SyncRoutes(dataDir);
        server.handle("/api/apps/positions", routes::positions);
        server.handle("/api/greetings", routes::greetings);
    }

    void positions(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonObject app : apps) {
            JsonObject p = new JsonObject();
            p.add("appId", app.get("appId"));
            p.add("appPos", app.get("appPos"));
            out.add(p);
        }
        CatalogueServer.json(ex, CatalogueServer.obj("positions", out));
    }

    void greetings(HttpExchange ex, Map<String, String> q) throws IOException {
        int type = Integer.parseInt(q.get("type"));
        int index = Integer.parseInt(q.getOrDefault("index", "0"));
        int size = Integer.parseInt(q.getOrDefault("pageSize", "20"));
        JsonArray out = new JsonArray();
        int n = 0;
        for (JsonObject g : greetings) {
            if (g.get("type").getAsInt() == type && n++ >= index && out.size() < size) {
                out.add(g.get("word"));
            }
        }
        CatalogueServer.json(ex, CatalogueServer.obj("words", out));
    }
}
