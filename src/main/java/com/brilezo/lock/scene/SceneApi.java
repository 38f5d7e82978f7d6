package com.brilezo.lock.scene;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the scene catalogue server. Each call is a blocking GET on the calling thread: the
 * JSON answer is parsed into the class the caller passes and handed to its callback before the
 * call returns. The server's address is the setting "scene.api.url".
 */
public final class SceneApi {
    static String baseUrl() {
        String url = System.getProperty("scene.api.url", "http://127.0.0.1:8090/api/");
        return url.endsWith("/") ? url : url + "/";
    }

    public static void fetchRecommended(ApiCallback callback, Class<?> resultType) {
        get("scenes/recommended", callback, resultType);
    }

    public static void fetchSceneList(ApiCallback callback, Class<?> resultType, String sceneCodes, long limit) {
        get("scenes?codes=" + encode(sceneCodes) + "&limit=" + limit, callback, resultType);
    }

    /** One page of all scenes. */
    public static void fetchSceneListV2(ApiCallback callback, Class<?> resultType, int channel, int limit, int page, long pageSize) {
        get("scenes/v2?channel=" + channel + "&limit=" + limit + "&page=" + page + "&pageSize=" + pageSize, callback, resultType);
    }

    /** One page of the scenes of a category. */
    public static void fetchSceneListV2(ApiCallback callback, Class<?> resultType, int channel, long category, int limit, int page, int pageSize) {
        get("scenes/v2?channel=" + channel + "&category=" + category + "&limit=" + limit + "&page=" + page + "&pageSize=" + pageSize, callback, resultType);
    }

    public static void fetchLabels(ApiCallback callback, Class<?> resultType) {
        get("labels", callback, resultType);
    }

    public static void fetchBanners(ApiCallback callback, Class<?> resultType, int type) {
        get("banners?type=" + type, callback, resultType);
    }

    static void get(String path, ApiCallback callback, Class<?> resultType) {
        String body;
        int status;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try {
                status = conn.getResponseCode();
                InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                body = in == null ? "" : read(in);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            callback.onError(e);
            return;
        }
        if (status != HttpURLConnection.HTTP_OK) {
            callback.onFailure(body);
            return;
        }
        Object result;
        try {
            result = new Gson().fromJson(body, resultType);
        } catch (RuntimeException e) {
            callback.onError(e);
            return;
        }
        callback.onSuccess(result);
    }

    static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
