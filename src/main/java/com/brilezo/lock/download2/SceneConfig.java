/*
 * Keeps scene download state in a properties file. For each resource kind (script, sprite, image,
 * media) it stores a table of addresses, a list of versions and a version index, each held both as
 * a field and as a string pair. Instances are cached in a static map keyed by the path below the
 * external storage directory, and each one counts its holders. fromStorage and fromAssets return
 * the cached object and add a holder; clear removes a holder and drops the object from the cache
 * once none remain. Every setter updates its pair at once, but nothing reaches disk until commit.
 */
package com.brilezo.lock.download2;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.brilezo.lock.device.WeatherCodes;

import java.io.IOException;
import java.util.HashMap;

public final class SceneConfig extends PropertiesFile {
    /**
     * Rows are split on "," and cells on "#"; the field is null when the stored text is empty.
     */
    public String[][] scriptAddresses = null;
    public String[][] spriteAddresses = null;
    public String[][] imageAddresses = null;
    public String[][] mediaAddresses = null;
    public int scriptVersionIdx;
    public int imageVersionIdx;
    public int spriteVersionIdx;
    public int mediaVersionIdx;
    /**
     * Versions are split on ","; isComplete treats a kind as done once its matching index reaches
     * the list's length.
     */
    public String[] scriptVersions;
    public String[] spriteVersions;
    public String[] imageVersions;
    public String[] mediaVersions;
    /**
     * Keyed by the path with any external storage directory prefix removed, so an absolute path
     * and its relative form share one instance.
     */
    public static HashMap<String, SceneConfig> instances = new HashMap();
    // Number of holders sharing this cached instance.
    private int refCount = 0;

    private SceneConfig(String path) {
        // The external storage directory is prefixed here, so path ends up absolute while the
        // cache key is the relative part.
        super(Environment.getExternalStorageDirectory() + path);
        parseFields();
    }

    private SceneConfig(String path, Context context) {
        super(path, context);
        parseFields();
    }

    /**
     * The first call for a key decides how the instance loads: a later fromStorage call with the
     * same key returns this asset-backed object. Each call adds a holder that a clear must match.
     */
    public static SceneConfig fromAssets(String path, Context context) {
        if (path.startsWith("" + Environment.getExternalStorageDirectory())) {
            path = path.substring(("" + Environment.getExternalStorageDirectory()).length());
        }
        SceneConfig config = instances.get(path);
        if (config == null) {
            config = new SceneConfig(path, context);
            instances.put(path, config);
        }
        config.refCount++;
        return config;
    }

    /**
     * Example: ["1","2"] with "," gives "1,2". Null or empty gives "", which splitList turns back
     * into null.
     */
    private static String joinList(String[] strings, String delim) {
        if (strings == null || strings.length == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int length = strings.length;
        for (int i = 0; i < length; i++) {
            builder.append(strings[i]);
            if (i < length - 1) {
                builder.append(delim);
            }
        }
        return builder.toString();
    }

    /**
     * Every row is written with as many cells as row 0 has, so each row must be at least that
     * long. Example: [["a","b"],["c","d"]] gives "a#b,c#d".
     */
    private static String joinTable(String[][] strings, String rowDelim, String cellDelim) {
        if (strings == null || strings.length == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int length = strings.length;
        int rowLength = strings[0].length;
        for (int i = 0; i < length; i++) {
            for (int j = 0; j < rowLength; j++) {
                builder.append(strings[i][j]);
                if (j < rowLength - 1) {
                    builder.append(cellDelim);
                }
            }
            if (i < length - 1) {
                builder.append(rowDelim);
            }
        }
        return builder.toString();
    }

    /**
     * Reverses joinTable: "a#b,c#d" gives [["a","b"],["c","d"]], and empty text gives null. Rows
     * may differ in length here.
     */
    private static String[][] splitTable(String string, String rowDelim, String cellDelim) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        String[] rows = splitList(string, rowDelim);
        int length = rows == null ? 0 : rows.length;
        if (length == 0) {
            return null;
        }
        String[][] strings = new String[length][];
        for (int i = 0; i < length; i++) {
            strings[i] = splitList(rows[i], cellDelim);
            rows[i] = null;
        }
        return strings;
    }

    public static SceneConfig fromStorage(String path) {
        if (path.startsWith("" + Environment.getExternalStorageDirectory())) {
            path = path.substring(("" + Environment.getExternalStorageDirectory()).length());
        }
        SceneConfig config = instances.get(path);
        if (config == null) {
            config = new SceneConfig(path);
            instances.put(path, config);
        }
        config.refCount++;
        return config;
    }

    /**
     * Empty text gives null, and an empty delim gives the whole text as one item. One trailing
     * delimiter is cut first, so "1,2," gives ["1","2"]. String.split treats delim as a regular
     * expression, which matches "," and "#" literally.
     */
    private static String[] splitList(String text, String delim) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        if (TextUtils.isEmpty(delim)) {
            return new String[]{text};
        }
        if (text.endsWith(delim)) {
            text = text.substring(0, text.length() - delim.length());
        }
        return text.split(delim);
    }

    /**
     * Releases every cached instance and empties the cache whatever their holder counts are;
     * exceptions are swallowed.
     */
    public static void releaseAll() {
        synchronized (instances) {
            try {
                for (SceneConfig config : instances.values()) {
                    config.release();
                    config.scriptAddresses = null;
                    config.spriteAddresses = null;
                    config.imageAddresses = null;
                    config.mediaAddresses = null;
                }
                instances.clear();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs after the superclass has loaded the pairs. The index setters at the end write each
     * parsed int back, so the stored index text matches the field afterwards.
     */
    private void parseFields() {
        System.currentTimeMillis();
        this.scriptAddresses = splitTable(getStringOrDefault("scriptAddress", ""), ",", "#");
        this.spriteAddresses = splitTable(getStringOrDefault("spriteAddress", ""), ",", "#");
        this.imageAddresses = splitTable(getStringOrDefault("imageAddress", ""), ",", "#");
        this.mediaAddresses = splitTable(getStringOrDefault("mediaAddress", ""), ",", "#");
        this.imageVersions = splitList(getStringOrDefault("imageVersionList", ""), ",");
        this.scriptVersions = splitList(getStringOrDefault("scriptVersionList", ""), ",");
        this.spriteVersions = splitList(getStringOrDefault("spriteVersionList", ""), ",");
        this.mediaVersions = splitList(getStringOrDefault("mediaVersionList", ""), ",");
        setImageVersionIdx(WeatherCodes.toInt(getStringOrDefault("imageVersionIdx", "")));
        setScriptVersionIdx(WeatherCodes.toInt(getStringOrDefault("scriptVersionIdx", "")));
        setSpriteVersionIdx(WeatherCodes.toInt(getStringOrDefault("spriteVersionIdx", "")));
        setMediaVersionIdx(WeatherCodes.toInt(getStringOrDefault("mediaVersionIdx", "")));
    }

    public final void setImageVersionIdx(int idx) {
        putString("imageVersionIdx", String.valueOf(idx));
        this.imageVersionIdx = idx;
    }

    public final void setImageVersions(String[] imageVersions) {
        putString("imageVersionList", joinList(imageVersions, ","));
        this.imageVersions = imageVersions;
    }

    public final void setImageAddresses(String[][] imageAddresses) {
        putString("imageAddress", joinTable(imageAddresses, ",", "#"));
        this.imageAddresses = imageAddresses;
    }

    public final void setScriptVersionIdx(int idx) {
        putString("scriptVersionIdx", String.valueOf(idx));
        this.scriptVersionIdx = idx;
    }

    public final void setScriptVersions(String[] scriptVersions) {
        putString("scriptVersionList", joinList(scriptVersions, ","));
        this.scriptVersions = scriptVersions;
    }

    public final void setScriptAddresses(String[][] scriptAddresses) {
        putString("scriptAddress", joinTable(scriptAddresses, ",", "#"));
        this.scriptAddresses = scriptAddresses;
    }

    public final void setSpriteVersionIdx(int idx) {
        putString("spriteVersionIdx", String.valueOf(idx));
        this.spriteVersionIdx = idx;
    }

    public final void setSpriteVersions(String[] spriteVersions) {
        putString("spriteVersionList", joinList(spriteVersions, ","));
        this.spriteVersions = spriteVersions;
    }

    public final void setSpriteAddresses(String[][] setSpriteAddresses) {
        putString("spriteAddress", joinTable(setSpriteAddresses, ",", "#"));
        this.spriteAddresses = setSpriteAddresses;
    }

    /**
     * Removes one holder. Only when none remain is the instance taken out of the cache and its
     * pairs cleared.
     */
    @Override
    public final void clear() {
        this.refCount--;
        if (this.refCount <= 0) {
            String key = this.path;
            // A storage-backed path still carries the prefix, so it is stripped to rebuild the key
            // the factories used.
            if (key.startsWith("" + Environment.getExternalStorageDirectory())) {
                key = key.substring(("" + Environment.getExternalStorageDirectory()).length());
            }
            instances.remove(key);
            super.clear();
        }
    }

    public final void setMediaVersionIdx(int idx) {
        putString("mediaVersionIdx", String.valueOf(idx));
        this.mediaVersionIdx = idx;
    }

    public final void setMediaVersions(String[] mediaVersions) {
        putString("mediaVersionList", joinList(mediaVersions, ","));
        this.mediaVersions = mediaVersions;
    }

    public final void setMediaAddresses(String[][] mediaAddresses) {
        putString("mediaAddress", joinTable(mediaAddresses, ",", "#"));
        this.mediaAddresses = mediaAddresses;
    }

    /**
     * Empties all address tables and version lists, sets every index to 0, and sets downTotalSize
     * and resState to "0"; commit must follow to persist this.
     */
    public final void reset() {
        setImageAddresses((String[][]) null);
        setScriptAddresses((String[][]) null);
        setSpriteAddresses((String[][]) null);
        setMediaAddresses((String[][]) null);
        setImageVersions((String[]) null);
        setScriptVersions((String[]) null);
        setSpriteVersions((String[]) null);
        setMediaVersions((String[]) null);
        setImageVersionIdx(0);
        setScriptVersionIdx(0);
        setSpriteVersionIdx(0);
        setMediaVersionIdx(0);
        putString("downTotalSize", "0");
        putString("resState", "0");
    }

    /**
     * Script, image and sprite each need a version list and an index at or past its length, while
     * media also passes when it has no list. Example: with 3 script versions, scriptVersionIdx 3
     * passes and 2 does not.
     */
    public final boolean isComplete() {
        return this.scriptVersions != null && this.scriptVersionIdx >= this.scriptVersions.length && this.imageVersions != null && this.imageVersionIdx >= this.imageVersions.length && this.spriteVersions != null && this.spriteVersionIdx >= this.spriteVersions.length && (this.mediaVersions == null || (this.mediaVersions != null && this.mediaVersionIdx >= this.mediaVersions.length));
    }

    /**
     * Adds one to the index, stores it as a pair and returns the new value. It is not bounded by
     * the list length and is not saved until commit.
     */
    public final int nextImageVersion() {
        this.imageVersionIdx++;
        setImageVersionIdx(this.imageVersionIdx);
        return this.imageVersionIdx;
    }

    public final int nextScriptVersion() {
        this.scriptVersionIdx++;
        setScriptVersionIdx(this.scriptVersionIdx);
        return this.scriptVersionIdx;
    }

    public final int nextSpriteVersion() {
        this.spriteVersionIdx++;
        setSpriteVersionIdx(this.spriteVersionIdx);
        return this.spriteVersionIdx;
    }

    public final int nextMediaVersion() {
        this.mediaVersionIdx++;
        setMediaVersionIdx(this.mediaVersionIdx);
        return this.mediaVersionIdx;
    }

    /**
     * Writes all pairs to this instance's path; for an asset-backed instance that path is the
     * asset name as given.
     */
    public final void commit() throws IOException {
        super.save();
    }
}
