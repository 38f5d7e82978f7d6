/*
 * Loads DIY scene configurations from the DIY resource content provider on a background thread and
 * hands them to a listener in batches. start records the parameters and spawns a thread that
 * executes run. run first queries rows whose resstate is 1 or 2 for the chosen restype, newest
 * update time first, parses each content column with Gson, and delivers groups through onLoaded.
 * If includeOthers is set, it repeats the query for all other states and reports through
 * onMoreLoaded, then calls onLoadFinished unless cancel was called. The loading flag is shared by
 * start, run and isLoading, and keeps a second load from starting while one is running.
 */
package com.brilezo.lock.diyscence1;

import android.content.ContentResolver;
import android.database.Cursor;

import com.google.gson.Gson;
import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.object.json.JsonDiyConfig;
import com.telmerex.flocker.common.provider.DiyResConfigContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责在后台线程加载DIY场景配置信息
 */
public final class DiyConfigLoader implements Runnable {

    /**
     * True from start until the finally block of run; start refuses to launch while it is set.
     */
    private boolean loading;
    /**
     * Checked between rows and before each callback, so cancel stops delivery after the current
     * row; each start resets it.
     */
    private boolean cancelled;
    private int resType;
    private DiyLoadListener listener;
    /**
     * Number of parsed configs per callback; start sets it to 18, so 40 matching rows arrive as
     * 18, 18 and then 4.
     */
    private int batchSize;
    /**
     * When true, a second pass after the first query loads the rows of every other resstate.
     */
    private boolean includeOthers;

    public final void clearListener() {
        listener = null;
    }

    public final void setListener(DiyLoadListener diyLoadingListener) {
        listener = diyLoadingListener;
    }

    /**
     * Does nothing while a load is running or when no listener is set, so setListener has to be
     * called before start.
     */
    public final void start(boolean loadNonDownloaded, int diyType) {
        if (!loading && listener != null) {
            cancelled = false;
            resType = diyType;
            batchSize = 18;
            includeOthers = loadNonDownloaded;
            // Set here, not only in run, so that a second start before the thread runs is ignored.
            loading = true;
            new Thread(this).start();
        }
    }

    public final void cancel() {
        cancelled = true;
    }

    public final boolean isLoading() {
        return loading;
    }

    @Override
    public final void run() {
        loading = true;

        List<JsonDiyConfig> configs;
        Gson jsonParser;
        Cursor cursor = null;
        try {
            final ContentResolver cr = AppConfig.appContext.getContentResolver();
            cursor = cr.query(DiyResConfigContract.contentUri, new String[] {
                    "content"
            }, "( resstate =? OR resstate =? ) AND restype =? ", new String[] {
                    String.valueOf(1),
                    String.valueOf(2),
                    String.valueOf(resType)
            }, "updatetime DESC ");
            // On a freshly returned cursor, isAfterLast is true when the result has no rows, so an
            // empty result skips parsing and only closes the cursor.
            if (cursor != null && !cursor.isAfterLast()) {
                int loadedCount = 0;

                configs = new ArrayList<>();
                jsonParser = new Gson();
                while (cursor.moveToNext() && !cancelled) {
                    configs.add(jsonParser.fromJson(cursor.getString(0), JsonDiyConfig.class));

                    // When the counter reaches batchSize, the batch is delivered and the same list
                    // is cleared for reuse, so a listener that wants to keep the entries has to
                    // copy them before returning.
                    if (++loadedCount == batchSize) {
                        listener.onLoaded(configs);
                        configs.clear();
                        loadedCount = 0;
                    }
                }

                // Delivers the remainder that is smaller than a full batch, unless the load was
                // cancelled.
                if (!cancelled && configs.size() > 0) {
                    listener.onLoaded(configs);
                }
                cursor.close();
                cursor = null;
            } else if (cursor != null) {
                cursor.close();
                cursor = null;
            }

            // The second pass uses the inverse state filter and the same batching, but reports
            // through onMoreLoaded so the listener can tell the two groups apart.
            if (includeOthers && !cancelled) {
                cursor = cr.query(DiyResConfigContract.contentUri, new String[] {
                        "content"
                    }, "resstate !=? AND resstate !=? AND restype =? ",
                        new String[] {
                                String.valueOf(1),
                                String.valueOf(2),
                                String.valueOf(resType)
                        }, "updatetime DESC ");
                if (cursor != null && !cursor.isAfterLast()) {
                    int loadedCount = 0;

                    configs = new ArrayList<>();
                    jsonParser = new Gson();
                    while (cursor.moveToNext() && !cancelled) {
                        configs.add(jsonParser.fromJson(cursor.getString(0), JsonDiyConfig.class));

                        if (++loadedCount == batchSize) {
                            listener.onMoreLoaded(configs);
                            configs.clear();
                            loadedCount = 0;
                        }
                    }
                    if (!cancelled && configs.size() > 0) {
                        listener.onMoreLoaded(configs);
                    }
                    cursor.close();
                    cursor = null;
                }
            }

            // A cancelled load gets no completion signal.
            if (!cancelled) {
                listener.onLoadFinished();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Reset in finally so that an exception during a query or parsing still lets a later
            // start run; a cursor left open by such an exception is closed here.
            loading = false;
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
