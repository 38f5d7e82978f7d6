package com.brilezo.lock.scene;

import com.brilezo.lock.config.AppConfig;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the scene catalogue server, which also answers the weather queries. Each call is a blocking GET on the calling thread: the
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

    /** One page of the DIY widgets of a category that a client of that kernel version can show. */
    public static void requestWidgetList(ApiCallback callback, int page, int pageSize, int category, int kernel, Class<?> resultType) {
        get("widgets?page=" + page + "&pageSize=" + pageSize + "&category=" + category + "&kernel=" + kernel, callback, resultType);
    }

    /** The parts of a DIY widget that are newer than version cVer. */
    public static void requestWidgetResource(ApiCallback callback, String resId, int cVer, Class<?> resultType) {
        get("widgets/resource?resid=" + encode(resId) + "&cVer=" + cVer, callback, resultType);
    }

    /** The live weather of the city with this code. */
    public static void fetchWeatherLive(ApiCallback callback, Class<?> resultType, int cityCode) {
        get("weather/live?city=" + cityCode, callback, resultType);
    }

    /** The coming days' weather of the city with this code. */
    public static void fetchWeatherPrediction(ApiCallback callback, Class<?> resultType, int cityCode) {
        get("weather/prediction?city=" + cityCode, callback, resultType);
    }

    /**
     * Which files the scene is made of, as UpdateSceneResResult JSON; throws when the server does
     * not answer it.
     */
    public static String requestUpdateScene(long sceneId, long start, long end, long offset, long limit, long flags,
            int defaultSceneId) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + "scenes/update?scene=" + sceneId
                + "&start=" + start + "&end=" + end + "&offset=" + offset + "&limit=" + limit + "&flags=" + flags
                + "&defaultScene=" + defaultSceneId).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("status " + conn.getResponseCode() + " for the files of scene " + sceneId);
            }
            return read(conn.getInputStream());
        } finally {
            conn.disconnect();
        }
    }

    /** The recommended apps. */
    public static void fetchApps(ApiCallback callback, Class<?> resultType) {
        get("apps", callback, resultType);
    }

    /** Whether the server can be reached: the device is online. */
    public static boolean isAvailable() {
        return ConnectivityUtils.isNetworkConnected(AppConfig.appContext);
    }

    /** Where the server places each recommended app. */
    public static void requestAppPosition(ApiCallback callback, Class<?> resultType) {
        get("apps/positions", callback, resultType);
    }

    /** Up to pageSize greetings of that type, from the index the client has reached. */
    public static void queryGreetingsByType(ApiCallback callback, Class<?> resultType, int pageSize, int index, int type) {
        get("greetings?pageSize=" + pageSize + "&index=" + index + "&type=" + type, callback, resultType);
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
