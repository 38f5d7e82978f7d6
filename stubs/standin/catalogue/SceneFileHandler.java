/*
 * Stand-in for the scene file server, which cannot be reached here: the part of the catalogue
 * stand-in that answers SceneApi.requestUpdateScene and serves the files it names. A scene of the
 * catalogue is made of a placeholder: SCRIPT/objects.txt (a background, a seed and an unlock
 * button) and three solid-colour PNGs, in colours computed from the scene code. Files are served
 * with HEAD, byte ranges and a redirect (each address in the answer redirects to the file), as
 * the app's downloader uses them.
 */
package standin.catalogue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class SceneFileHandler {
    static final String[][] FILES = {
        {"script", "SCRIPT/objects.txt"}, {"image", "IMAGE/background.png"}, {"image", "IMAGE/unlock.png"},
        {"sprite", "SPRITE/seed.png"},
    };
    final Map<Long, Integer> versions;

    /** versions: the resource version of each scene code in the catalogue. */
    SceneFileHandler(Map<Long, Integer> versions) {
        this.versions = versions;
    }

    /** Adds the update answer (/api/scenes/update?scene=) and the files (/scenefiles/) to a server. */
    public void install(HttpServer http) {
        http.createContext("/api/scenes/update", ex -> {
            Map<String, String> q = CatalogueServer.query(ex);
            Integer version = versions.get(Long.parseLong(q.getOrDefault("scene", "0")));
            if (version == null) {
                CatalogueServer.send(ex, 404, "text/plain", "no such scene".getBytes(StandardCharsets.UTF_8));
            } else {
                CatalogueServer.json(ex, update(ex, q.get("scene"), version));
            }
        });
        http.createContext("/scenefiles/", this::file);
    }

    JsonObject update(HttpExchange ex, String scene, int version) {
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort()) + "/scenefiles/get/" + scene + "/";
        JsonObject answer = new JsonObject();
        for (String kind : new String[] {"script", "image", "sprite"}) {
            JsonArray rows = new JsonArray();
            JsonArray list = new JsonArray();
            for (String[] file : FILES) {
                if (file[0].equals(kind)) {
                    JsonArray row = new JsonArray();
                    row.add(base + file[1]);
                    row.add(file[1]);
                    rows.add(row);
                    list.add(String.valueOf(version));
                }
            }
            answer.add(kind + "Address", rows);
            answer.add(kind + "VersionList", list);
        }
        return answer;
    }

    /** /scenefiles/get/<code>/<path> redirects to /scenefiles/<code>/<path>, which is the file. */
    void file(HttpExchange ex) throws IOException {
        Matcher m = Pattern.compile("/scenefiles/(get/)?(\\d+)/(.+)").matcher(ex.getRequestURI().getPath());
        byte[] body = m.matches() && versions.containsKey(Long.parseLong(m.group(2))) ? content(Long.parseLong(m.group(2)), m.group(3)) : null;
        if (body == null) {
            CatalogueServer.send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
        } else if (m.group(1) != null) {
            ex.getResponseHeaders().set("Location", "/scenefiles/" + m.group(2) + "/" + m.group(3));
            ex.sendResponseHeaders(302, -1);
            ex.close();
        } else {
            sendFile(ex, body);
        }
    }

    static byte[] content(long code, String path) throws IOException {
        float hue = (Long.hashCode(code) * 37 & 0xff) / 255f;
        switch (path) {
            case "SCRIPT/objects.txt":
                return ("# Scene " + code + " of the catalogue stand-in: type id layer x y file [action]\n"
                        + "9601 1 0 0 0 IMAGE/background.png\n"
                        + "9601 2 5 200 280 SPRITE/seed.png\n"
                        + "9605 4 10 140 660 IMAGE/unlock.png unlock\n").getBytes(StandardCharsets.UTF_8);
            case "IMAGE/background.png":
                return png(480, 800, Color.getHSBColor(hue, 0.5f, 0.45f));
            case "IMAGE/unlock.png":
                return png(200, 80, Color.getHSBColor(hue, 0.2f, 0.95f));
            case "SPRITE/seed.png":
                return png(80, 80, Color.getHSBColor(hue + 0.5f, 0.7f, 0.9f));
            default:
                return null;
        }
    }

    static byte[] png(int w, int h, Color color) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return png.toByteArray();
    }

    /**
     * Sends the file, or the part a "Range: bytes=a-b" (or "a-") header asks for with 206; HEAD
     * gets the headers only. A range outside the file gets 416.
     */
    public static void sendFile(HttpExchange ex, byte[] body) throws IOException {
        int from = 0;
        int to = body.length - 1;
        int status = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m != null && m.matches()) {
            from = Integer.parseInt(m.group(1));
            to = m.group(2).isEmpty() ? to : Math.min(to, Integer.parseInt(m.group(2)));
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
                ex.sendResponseHeaders(416, -1);
                ex.close();
                return;
            }
            status = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(to - from + 1));
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(status, to - from + 1);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body, from, to - from + 1);
        }
    }
}
