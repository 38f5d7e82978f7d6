/*
 * Stand-in for the app store's update server, hosted by CatalogueServer for the update library
 * stand-in (com.qihoo.appstore.updatelib). GET /api/update?package=P&versionCode=N compares the
 * installed version code with the newest build of data/update.json and answers it as the
 * library's AppInfo (isNewVersion, versioName, versionCode, updateComment, size, downloadUrl);
 * GET /update/<file> serves that build's file from data/update/.
 */
package standin.catalogue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

final class UpdateRoutes {
    private UpdateRoutes() {
    }

    static void register(CatalogueServer server, File dataDir) throws IOException {
        final JsonObject build;
        try (Reader in = new InputStreamReader(Files.newInputStream(new File(dataDir, "update.json").toPath()), StandardCharsets.UTF_8)) {
            build = new Gson().fromJson(in, JsonObject.class);
        }
        final File dir = new File(dataDir, "update");
        final File apk = new File(dir, build.get("file").getAsString());
        server.handle("/api/update", (ex, q) -> {
            JsonObject info = new JsonObject();
            boolean newer = build.get("package").getAsString().equals(q.get("package"))
                    && build.get("versionCode").getAsInt() > Integer.parseInt(q.getOrDefault("versionCode", "0"));
            info.addProperty("isNewVersion", newer);
            if (newer) {
                info.addProperty("versioName", build.get("versionName").getAsString());
                info.addProperty("versionCode", build.get("versionCode").getAsInt());
                info.addProperty("updateComment", build.get("updateComment").getAsString());
                info.addProperty("size", apk.length());
                info.addProperty("downloadUrl", CatalogueServer.base(ex).replace("/icons/", "/update/") + apk.getName());
            }
            CatalogueServer.json(ex, info);
        });
        server.http.createContext("/update/", ex -> {
            File file = new File(dir, ex.getRequestURI().getPath().substring("/update/".length()));
            if (file.isFile() && file.getParentFile().equals(dir)) {
                CatalogueServer.send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
            } else {
                CatalogueServer.send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            }
        });
    }
}
