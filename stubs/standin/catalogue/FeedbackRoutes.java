/*
 * Stand-in for the feedback server, hosted by CatalogueServer. GET /api/feedback/send?session=S
 * &content=C[&contact=T] keeps a user's feedback (reply status 1, not yet answered) and answers
 * it; GET /api/feedback?session=S answers all of that user's feedback, newest first, replying
 * first to each one not yet answered (status 2) with the first reply of data/feedback.json whose
 * words occur in it, or its "otherwise" text.
 */
package standin.catalogue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class FeedbackRoutes {
    private final JsonObject rules;
    private final Map<String, List<JsonObject>> bySession = new HashMap<>();
    private long lastId;

    private FeedbackRoutes(JsonObject rules) {
        this.rules = rules;
    }

    static void register(CatalogueServer server, File dataDir) throws IOException {
        try (Reader in = new InputStreamReader(Files.newInputStream(new File(dataDir, "feedback.json").toPath()), StandardCharsets.UTF_8)) {
            final FeedbackRoutes routes = new FeedbackRoutes(new Gson().fromJson(in, JsonObject.class));
            server.handle("/api/feedback/send", (ex, q) -> CatalogueServer.json(ex, routes.send(q)));
            server.handle("/api/feedback", (ex, q) -> CatalogueServer.json(ex, routes.sync(q)));
        }
    }

    static String required(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("missing " + name);
        }
        return value;
    }

    synchronized JsonObject send(Map<String, String> q) {
        String session = required(q, "session");
        JsonObject f = new JsonObject();
        f.addProperty("msgId", ++lastId);
        f.addProperty("feedbackContent", required(q, "content"));
        f.addProperty("feedbackTime", System.currentTimeMillis());
        f.addProperty("replyStatus", 1);
        bySession.computeIfAbsent(session, k -> new ArrayList<>()).add(0, f);
        JsonArray out = new JsonArray();
        out.add(f);
        return CatalogueServer.obj("feedbacks", out);
    }

    synchronized JsonObject sync(Map<String, String> q) {
        JsonArray out = new JsonArray();
        for (JsonObject f : bySession.getOrDefault(required(q, "session"), new ArrayList<>())) {
            if (f.get("replyStatus").getAsInt() != 2) {
                f.addProperty("replyContent", reply(f.get("feedbackContent").getAsString()));
                f.addProperty("replyTime", System.currentTimeMillis());
                f.addProperty("replyStatus", 2);
            }
            out.add(f);
        }
        return CatalogueServer.obj("feedbacks", out);
    }

    String reply(String content) {
        String text = content.toLowerCase(Locale.ROOT);
        for (JsonElement e : rules.getAsJsonArray("replies")) {
            for (JsonElement word : e.getAsJsonObject().getAsJsonArray("words")) {
                if (text.contains(word.getAsString())) {
                    return e.getAsJsonObject().get("reply").getAsString();
                }
            }
        }
        return rules.get("otherwise").getAsString();
    }
}
