/*
 * Stand-in for the DIY widget server, part of the catalogue stand-in: it answers
 * SceneApi.requestWidgetList and requestWidgetResource from the widgets in data/widgets.json and
 * serves each widget's icon and files. A widget's files are its SCRIPT/objects.txt (the object
 * lines in the data) and a solid-colour PNG for each image it names, packed on request into zips:
 * the whole package, and its two parts (the script, the images).
 */
package standin.catalogue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class WidgetRoutes {
    private final List<JsonObject> widgets = new ArrayList<>();

    private WidgetRoutes(File dataDir) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(new File(dataDir, "widgets.json").toPath()), StandardCharsets.UTF_8)) {
            for (JsonElement e : new Gson().fromJson(in, JsonObject.class).getAsJsonArray("widgets")) {
                widgets.add(e.getAsJsonObject());
            }
        }
        widgets.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
    }

    /** Adds /api/widgets, /api/widgets/resource and the files under /widgets/ to the server. */
    public static void register(CatalogueServer server, File dataDir) throws IOException {
        WidgetRoutes routes = new WidgetRoutes(dataDir);
        server.handle("/api/widgets", routes::list);
        server.handle("/api/widgets/resource", routes::resource);
        server.http.createContext("/widgets/", routes::file);
    }

    static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/widgets/";
    }

    JsonObject find(String code) {
        for (JsonObject w : widgets) {
            if (w.get("widgetCode").getAsString().equals(code)) {
                return w;
            }
        }
        return null;
    }

    /** A page of the widgets of a category that the client's kernel version can show, newest first. */
    void list(HttpExchange ex, Map<String, String> q) throws IOException {
        int page = Integer.parseInt(q.getOrDefault("page", "1"));
        int size = Integer.parseInt(q.getOrDefault("pageSize", "18"));
        int kernel = Integer.parseInt(q.getOrDefault("kernel", "0"));
        List<JsonObject> match = new ArrayList<>();
        for (JsonObject w : widgets) {
            if (w.get("category").getAsString().equals(q.get("category")) && w.get("minKernel").getAsInt() <= kernel) {
                match.add(w);
            }
        }
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < match.size() && i < page * size; i++) {
            JsonObject w = match.get(i);
            String code = w.get("widgetCode").getAsString();
            JsonObject d = new JsonObject();
            for (String key : new String[] {"widgetCode", "widgetName", "minKernel", "resVersion", "createTime"}) {
                d.add(key, w.get(key));
            }
            d.add("widgetType", w.get("category"));
            d.addProperty("widgetPicture", base(ex) + "icon_" + code + ".png");
            d.addProperty("resUrl", base(ex) + code + ".zip");
            d.addProperty("resSize", zip(w, "").length);
            out.add(d);
        }
        JsonObject result = CatalogueServer.obj("widgets", out);
        result.addProperty("totalPage", (match.size() + size - 1) / size);
        CatalogueServer.json(ex, result);
    }

    /** The widget's parts when its version is newer than the client's cVer; none otherwise. */
    void resource(HttpExchange ex, Map<String, String> q) throws IOException {
        JsonObject w = find(q.getOrDefault("resid", ""));
        if (w == null) {
            CatalogueServer.send(ex, 404, "text/plain", "no such widget".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonArray parts = new JsonArray();
        int version = w.get("resVersion").getAsInt();
        if (version > Integer.parseInt(q.getOrDefault("cVer", "0"))) {
            for (String part : new String[] {"SCRIPT/", "IMAGE/"}) {
                JsonObject p = new JsonObject();
                p.addProperty("widgetRes", base(ex) + w.get("widgetCode").getAsString() + "_" + part.substring(0, part.length() - 1).toLowerCase() + ".zip");
                p.addProperty("resSize", zip(w, part).length);
                p.addProperty("resVersion", version);
                parts.add(p);
            }
        }
        CatalogueServer.json(ex, CatalogueServer.obj("resList", parts));
    }

    /** /widgets/icon_CODE.png, /widgets/CODE.zip (all), /widgets/CODE_script.zip, /widgets/CODE_image.zip. */
    void file(HttpExchange ex) throws IOException {
        Matcher m = Pattern.compile("/widgets/(icon_)?(\\w+?)(_script|_image)?\\.(png|zip)").matcher(ex.getRequestURI().getPath());
        JsonObject w = m.matches() ? find(m.group(2)) : null;
        if (w == null || (m.group(1) != null) != m.group(4).equals("png")) {
            CatalogueServer.send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        } else if (m.group(1) != null) {
            SceneFileHandler.sendFile(ex, SceneFileHandler.png(120, 120, color(w.get("widgetCode").getAsString(), 0.6f)));
        } else {
            SceneFileHandler.sendFile(ex, zip(w, m.group(3) == null ? "" : m.group(3).substring(1).toUpperCase() + "/"));
        }
    }

    static Color color(String key, float brightness) {
        return Color.getHSBColor((key.hashCode() * 37 & 0xff) / 255f, 0.55f, brightness);
    }

    /** Entries carry the widget's time, so that every answer for a file has the same bytes. */
    static ZipEntry entry(JsonObject w, String path) {
        ZipEntry entry = new ZipEntry(path);
        entry.setTime(w.get("createTime").getAsLong());
        return entry;
    }

    /** The widget's files whose path starts with prefix ("" for all), zipped. */
    static byte[] zip(JsonObject w, String prefix) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            if ("SCRIPT/".startsWith(prefix)) {
                StringBuilder script = new StringBuilder();
                for (JsonElement line : w.getAsJsonArray("objects")) {
                    script.append(line.getAsString()).append('\n');
                }
                zip.putNextEntry(entry(w, "SCRIPT/objects.txt"));
                zip.write(script.toString().getBytes(StandardCharsets.UTF_8));
            }
            for (Map.Entry<String, JsonElement> image : w.getAsJsonObject("images").entrySet()) {
                if (image.getKey().startsWith(prefix)) {
                    JsonArray size = image.getValue().getAsJsonArray();
                    zip.putNextEntry(entry(w, image.getKey()));
                    zip.write(SceneFileHandler.png(size.get(0).getAsInt(), size.get(1).getAsInt(), color(image.getKey() + w.get("widgetCode"), 0.9f)));
                }
            }
        }
        return bytes.toByteArray();
    }
}
