/*
 * Holds string pairs in a map that is filled from a file or an app asset and written back to a
 * file. Each constructor loads at once and sets loaded. save writes every pair as a key=value
 * line, and reload reads the file again. Reading stops at the first empty line, which is why a
 * save begins with a line that holds a single space. After release the map is gone, and isReleased
 * reports that.
 */
package com.brilezo.lock.download2;

import android.content.Context;
import android.text.TextUtils;

import com.brilezo.lock.device.ErrorReporter;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * Flat key=value store backed by a UTF-8 file or an asset. A line is split at its first "=";
 * a line without one is skipped.
 */
public class PropertiesFile {
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private HashMap<String, String> entries = new HashMap();
    /**
     * True after a successful load or save. False after a failed load, after release, or after
     * clear on a non-empty map.
     */
    public boolean loaded;
    public String path;

    public PropertiesFile(String path) {
        try {
            this.loaded = false;
            this.path = path;
            // loadFromFile returns false for a missing file, so loaded stays false without any
            // exception. An IOException is printed and reported.
            this.loaded = loadFromFile(this.path);
        } catch (IOException ioe) {
            ioe.printStackTrace();
            ErrorReporter.report(ioe);
        } finally {
            // On any failure, pairs that were partly read are dropped, so a failed load always
            // leaves the map empty.
            if (!this.loaded) {
                this.entries.clear();
            }
        }
    }
    public PropertiesFile(String path, Context context) {
        try {
            this.loaded = false;
            this.path = path;
            // loaded becomes true only if the asset opened and was read without an IOException.
            loadFromAssets(this.path, context);
            this.loaded = true;
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            if (!this.loaded) {
                this.entries.clear();
            }
        }
    }

    private void loadFromAssets(String fileName, Context context) throws IOException {
        synchronized (this.entries) {
            this.entries = new HashMap();
            // The asset is read with the InputStreamReader's default charset, while the file
            // readers name utf-8.
            InputStream ins = context.getAssets().open(fileName);
            InputStreamReader inr = new InputStreamReader(ins);
            BufferedReader br = new BufferedReader(inr);
            while (true) {
                String line = br.readLine();
                // readLine returns null at end of input, and TextUtils.isEmpty treats null and ""
                // alike. So reading ends at end of input or at the first blank line, and no later
                // line is read.
                if (TextUtils.isEmpty(line)) {
                    break;
                }
                // Example: "a=b" is kept, and "a=b=c" keeps "b=c" (a URL with a query string).
                // A line without "=" is dropped.
                String[] parts = line.split("=", 2);
                if (parts != null && parts.length == 2) {
                    this.entries.put(parts[0], parts[1]);
                }
            }
            br.close();
            inr.close();
            ins.close();
        }
    }

    /**
     * Returns false and leaves the map empty when the file does not exist; read errors are thrown
     * to the caller.
     */
    private boolean loadFromFile(String path) throws IOException {
        boolean found = true;
        synchronized (this.entries) {
            this.entries.clear();
            File f = new File(path);
            if (f.exists()) {
                FileInputStream is = new FileInputStream(f);
                DataInputStream in = new DataInputStream(is);
                BufferedReader br = new BufferedReader(new InputStreamReader(in, "utf-8"));
                while (true) {
                    String line = br.readLine();
                    if (TextUtils.isEmpty(line)) {
                        break;
                    }
                    // Keys must not contain "=", since the split happens at the first one and
                    // "k=ey=v" would load under key "k".
                    String[] parts = line.split("=", 2);
                    if (parts != null && parts.length == 2) {
                        this.entries.put(parts[0], parts[1]);
                    }
                }
                br.close();
                in.close();
                is.close();
            } else {
                found = false;
            }
        }
        return found;
    }

    /**
     * Unlike loadFromFile, a missing file throws FileNotFoundException here, and the map has
     * already been cleared by then.
     */
    private synchronized void readFile(String path) throws IOException {
        synchronized (this.entries) {
            this.entries.clear();
            File f = new File(path);
            FileInputStream is = new FileInputStream(f);
            DataInputStream in = new DataInputStream(is);
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "utf-8"));
            while (true) {
                String line = br.readLine();
                if (TextUtils.isEmpty(line)) {
                    break;
                }
                String[] parts = line.split("=", 2);
                if (parts != null && parts.length == 2) {
                    this.entries.put(parts[0], parts[1]);
                }
            }
            br.close();
            in.close();
            is.close();
        }
    }

    /**
     * Writes all pairs to path and replaces any existing content, creating the parent directories
     * first.
     */
    public final synchronized void saveTo(String path) throws IOException {
        File f = new File(path);
        File parent = f.getParentFile();
        if (parent != null) {
            try {
                if (!parent.exists()) {
                    // Retry creating the parent directories, waiting about 200 ms between attempts.
                    int attemptsLeft = 5;
                    // Trace: when mkdirs fails, attemptsLeft drops from 5 to 4 and the thread
                    // waits about 200 ms. This repeats until attemptsLeft reaches -1, so mkdirs
                    // runs at most six times with five pauses. If the directory still does not
                    // exist, opening the stream below throws.
                    while (!parent.mkdirs()) {
                        attemptsLeft--;
                        if (attemptsLeft < 0) {
                            break;
                        }
                        try {
                            long start = System.currentTimeMillis();
                            // Busy-waits with Thread.yield rather than sleeping, so the thread
                            // stays runnable during the pause.
                            while (System.currentTimeMillis() - start < 200) {
                                Thread.yield();
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        StringBuffer sb = new StringBuffer();
        // The first line is a single space. It is not empty, so a later read does not stop on it,
        // and it has no "=", so it is skipped. Example: the pair a=1 is saved as the lines " " and
        // "a=1".
        sb.append(" " + LINE_SEPARATOR);
        synchronized (this.entries) {
            // The saved line order follows HashMap iteration and is not stable. Values must not
            // contain a line break, because the text after one would be read back as a separate
            // line.
            for (Map.Entry<String, String> entry : this.entries.entrySet()) {
                sb.append(entry.getKey());
                sb.append("=").append(entry.getValue()).append(LINE_SEPARATOR);
            }
        }
        FileOutputStream fos = new FileOutputStream(f);
        Writer w = new OutputStreamWriter(fos, "utf-8");
        w.write(sb.toString());
        w.flush();
        // sync forces the written bytes to the storage device before the streams are closed.
        fos.getFD().sync();
        w.close();
        fos.close();
        // A successful save marks the object loaded even if the first load failed.
        if (!this.loaded) {
            this.loaded = true;
        }
    }

    public void putString(String key, String value) {
        synchronized (this.entries) {
            // A null value and the text "null" are both stored as "", so no read ever returns
            // "null".
            if ("null".equals(value)) {
                this.entries.put(key, "");
            } else if (value == null) {
                this.entries.put(key, "");
            } else {
                this.entries.put(key, value);
            }
        }
    }

    /**
     * Re-reads the file at path and returns false on any IOException. For a missing file, the map
     * has already been cleared when that happens.
     */
    public synchronized boolean reload() {
        try {
            this.loaded = false;
            readFile(this.path);
            this.loaded = true;
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        return this.loaded;
    }

    /**
     * A missing key reads as "".
     */
    public synchronized String getString(String key) {
        return getStringOrDefault(key, "");
    }

    /**
     * A missing key returns defaultValue, which may itself be null; a stored "null" returns "".
     */
    public String getStringOrDefault(String key, String defaultValue) {
        String result;
        synchronized (this.entries) {
            if (this.entries == null) {
                result = defaultValue == null ? "" : defaultValue;
            } else {
                result = this.entries.get(key);
                if (result == null) {
                    result = defaultValue;
                } else if (result.equals("null")) {
                    result = "";
                }
            }
        }
        return result;
    }

    public final synchronized void save() throws IOException {
        saveTo(this.path);
    }

    /**
     * After this the map is null: size throws, and isReleased returns true.
     */
    public final void release() {
        if (this.entries != null) {
            this.entries.clear();
        }
        this.entries = null;
        this.path = null;
        this.loaded = false;
    }

    /**
     * Does nothing when the map is already empty, so loaded is reset only when there were pairs to
     * remove.
     */
    public void clear() {
        if (this.entries != null && this.entries.size() != 0) {
            synchronized (this.entries) {
                this.entries.clear();
                this.loaded = false;
            }
        }
    }

    public final boolean isReleased() {
        return this.entries == null;
    }

    public final int size() {
        return this.entries.size();
    }
}
