package com.telmerex.flocker.common;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Drains a child process's stream line by line into the log, each line prefixed by the type.
 */
public class StreamGobbler extends Thread {
    private final InputStream stream;
    private final String type;
    private final String tag;

    public StreamGobbler(InputStream stream, String type, String tag) {
        this.stream = stream;
        this.type = type;
        this.tag = tag;
    }

    @Override
    public void run() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line = reader.readLine()) != null) {
                Log.i(tag, type + "> " + line);
            }
        } catch (Exception e) {
            Log.w(tag, "Failed to read " + type, e);
        }
    }
}
