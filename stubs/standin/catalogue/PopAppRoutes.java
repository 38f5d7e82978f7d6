/*
 * Stand-in for the recommended-apps part of the catalogue server, hosted by CatalogueServer:
 * GET /api/apps answers the apps of data/apps.json, their icon and screenshot addresses named on
 * this server, and /appicons/ serves those images, one solid colour each.
 */
package standin.catalogue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

final class PopAppRoutes {
    private PopAppRoutes() {
    }

    static void register(CatalogueServer server, File dataDir) throws IOException {
        final JsonArray apps;
        try (Reader in = new InputStreamReader(Files.newInputStream(new File(dataDir, "apps.json").toPath()), StandardCharsets.UTF_8)) {
            apps = new Gson().fromJson(in, JsonObject.class).getAsJsonArray("apps");
        }
        server.handle("/api/apps", (ex, q) -> {
            String base = CatalogueServer.base(ex).replace("/icons/", "/appicons/");
            JsonArray out = new JsonArray();
            for (JsonElement e : apps) {
                JsonObject app = e.getAsJsonObject().deepCopy();
                int id = app.get("appId").getAsInt();
                int screens = app.remove("screens").getAsInt();
                StringBuilder shots = new StringBuilder();
                for (int i = 1; i <= screens; i++) {
                    shots.append(i > 1 ? "," : "").append(base).append("app_").append(id).append("_shot").append(i).append(".png");
                }
                app.addProperty("appIconUrl", base + "app_" + id + ".png");
                app.addProperty("appScreenUrl", shots.toString());
                app.addProperty("appUrl", base.replace("/appicons/", "/downloads/") + app.get("appPackage").getAsString() + ".apk");
                out.add(app);
            }
            CatalogueServer.json(ex, CatalogueServer.obj("apps", out));
        });
        server.http.createContext("/appicons/", PopAppRoutes::image);
    }

    /** app_<id>.png (an icon) and app_<id>_shot<n>.png (a screenshot). */
    static void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/appicons/".length());
        boolean shot = name.matches("app_\\d+_shot\\d+\\.png");
        if (!shot && !name.matches("app_\\d+\\.png")) {
            CatalogueServer.send(ex, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage img = new BufferedImage(shot ? 240 : 96, shot ? 400 : 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.75f).getRGB();
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        CatalogueServer.send(ex, 200, "image/png", png.toByteArray());
    }
}
