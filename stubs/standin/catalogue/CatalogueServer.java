/*
 * Stand-in for the scene catalogue server, which cannot be reached here. A small HTTP server on
 * loopback that answers the app's SceneApi and BannerManager calls from the catalogue in
 * data/catalogue.json: recommended ids, scene details, pages of all scenes or of one category,
 * labels, banners, and a solid-colour PNG for every icon it names; PopAppRoutes adds the
 * recommended apps, SceneFileHandler each scene's files, SyncRoutes app positions and greetings,
 * WidgetRoutes the DIY widgets and WeatherRoutes the weather server's answers. Start it with
 * `java -cp <classes and gson> standin.catalogue.CatalogueServer [port] [data dir]`.
 */
package standin.catalogue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class CatalogueServer {
    public final HttpServer http;
    final JsonObject catalogue;

    public CatalogueServer(int port, File dataDir) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(new File(dataDir, "catalogue.json").toPath()), StandardCharsets.UTF_8)) {
            catalogue = new Gson().fromJson(in, JsonObject.class);
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        handle("/api/scenes/recommended", (ex, q) -> json(ex, obj("scenes", catalogue.get("recommended"))));
        handle("/api/scenes/v2", this::scenePage);
        handle("/api/scenes", this::sceneDetails);
        handle("/api/labels", this::labels);
        handle("/api/banners", this::banners);
        http.createContext("/icons/", this::icon);
        Map<Long, Integer> versions = new HashMap<>();
        for (JsonElement e : catalogue.getAsJsonArray("scenes")) {
            versions.put(e.getAsJsonObject().get("sceneCode").getAsLong(), e.getAsJsonObject().get("resVersion").getAsInt());
        }
        new SceneFileHandler(versions).install(http);
        PopAppRoutes.register(this, dataDir);
        SyncRoutes.register(this, dataDir);
        WidgetRoutes.register(this, dataDir);
        WeatherRoutes.register(this, dataDir);
        UpdateRoutes.register(this, dataDir);
    }

    public interface Route {
        void answer(HttpExchange ex, Map<String, String> query) throws IOException;
    }

    /** Adds an exact-path GET route; later stand-in routes go in the same way. */
    public void handle(String path, Route route) {
        http.createContext(path, ex -> {
            try {
                if (!ex.getRequestURI().getPath().equals(path)) {
                    send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    route.answer(ex, query(ex));
                }
            } catch (RuntimeException e) {
                send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    public CatalogueServer start() {
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The base that icon addresses start with, as the client reached this server. */
    static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/icons/";
    }

    List<JsonObject> scenes() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : catalogue.getAsJsonArray("scenes")) {
            list.add(e.getAsJsonObject());
        }
        list.sort((a, b) -> Long.compare(b.get("updateTime").getAsLong(), a.get("updateTime").getAsLong()));
        return list;
    }

    /** One scene as the full scene-data bean, its icons named on this server. */
    static JsonObject details(JsonObject s, String base) {
        JsonObject d = s.deepCopy();
        d.remove("labels");
        long code = s.get("sceneCode").getAsLong();
        d.addProperty("iconMicro", base + "scene_" + code + "_micro.png");
        d.addProperty("iconUrl", base + "scene_" + code + "_normal.png");
        d.addProperty("iconHd", base + "scene_" + code + "_hd.png");
        return d;
    }

    void sceneDetails(HttpExchange ex, Map<String, String> q) throws IOException {
        int limit = Integer.parseInt(q.getOrDefault("limit", "100"));
        List<String> codes = java.util.Arrays.asList(q.getOrDefault("codes", "").split(","));
        JsonArray out = new JsonArray();
        for (JsonObject s : scenes()) {
            if (out.size() < limit && codes.contains(s.get("sceneCode").getAsString())) {
                out.add(details(s, base(ex)));
            }
        }
        json(ex, obj("sceneList", out));
    }

    void scenePage(HttpExchange ex, Map<String, String> q) throws IOException {
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        int size = Integer.parseInt(q.getOrDefault("pageSize", "15"));
        String category = q.get("category");
        List<JsonObject> match = new ArrayList<>();
        for (JsonObject s : scenes()) {
            if (category == null || s.getAsJsonArray("labels").contains(new com.google.gson.JsonPrimitive(Long.parseLong(category)))) {
                match.add(s);
            }
        }
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < match.size() && i < page * size; i++) {
            JsonObject s = match.get(i);
            JsonObject v2 = new JsonObject();
            for (String key : new String[] {"sceneCode", "zhName", "sceneType", "updateTime", "funcType"}) {
                v2.add(key, s.get(key));
            }
            v2.addProperty("iconMicro", base(ex) + "scene_" + s.get("sceneCode").getAsLong() + "_micro.png");
            out.add(v2);
        }
        JsonObject result = obj("sceneList", out);
        result.addProperty("totalPage", (match.size() + size - 1) / size);
        json(ex, result);
    }

    void labels(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonArray out = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray("labels")) {
            JsonObject l = e.getAsJsonObject().deepCopy();
            l.addProperty("labelImage", base(ex) + "label_" + l.get("labelCode").getAsInt() + ".png");
            out.add(l);
        }
        json(ex, obj("labelDataList", out));
    }

    void banners(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonArray out = new JsonArray();
        int n = 0;
        for (JsonElement e : catalogue.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            n++;
            if (q.getOrDefault("type", "1").equals(b.get("type").getAsString())) {
                b.addProperty("imageUrl", base(ex) + "banner_" + n + ".png");
                out.add(b);
            }
        }
        json(ex, obj("banners", out));
    }

    /** scene_<code>_<micro|normal|hd>.png, label_<code>.png, banner_<n>.png: one solid colour each. */
    void icon(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/icons/".length());
        int w;
        int h;
        if (name.matches("scene_\\d+_micro\\.png")) {
            w = 120; h = 195;
        } else if (name.matches("scene_\\d+_normal\\.png")) {
            w = 240; h = 390;
        } else if (name.matches("scene_\\d+_hd\\.png")) {
            w = 480; h = 780;
        } else if (name.matches("label_\\d+\\.png")) {
            w = 308; h = 188;
        } else if (name.matches("banner_\\d+\\.png")) {
            w = 480; h = 160;
        } else {
            send(ex, 404, "text/plain", "no such icon".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String key = name.replaceAll("_(micro|normal|hd)", "");
        Color color = Color.getHSBColor(((key.hashCode() * 0x9E3779B1) >>> 24) / 255f, 0.55f, 0.8f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static Map<String, String> query(HttpExchange ex) throws IOException {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return q;
    }

    static void json(HttpExchange ex, JsonObject body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File data = new File(args.length > 1 ? args[1] : "stubs/standin/catalogue/data");
        CatalogueServer server = new CatalogueServer(port, data).start();
        System.out.println("scene catalogue stand-in on http://127.0.0.1:" + server.port() + "/api/");
    }
}
