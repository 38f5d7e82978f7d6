/*
 * Receives the reply to a position request made by AppPositionFetcher and reports it to the
 * fetcher's listener, read at call time. A successful AppPositionResult is serialized to JSON with
 * Gson and saved in PositionCache with the current time. scheduleReappSync later reads
 * PositionCache's last time to set its delay. Errors and failures report false with a null result,
 * and other result types report nothing.
 */
package com.brilezo.lock.scene;

import com.google.gson.Gson;
import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.task.Task;
import com.brilezo.lock.task.TaskManager;
import com.brilezo.lock.prefs.PositionCache;
import com.telmerex.locker.api.dtd.app.AppPositionResult;

final class AppPositionCallback implements ApiCallback {
    final AppPositionFetcher owner;

    AppPositionCallback(AppPositionFetcher fetcher) {
        super();
        owner = fetcher;
    }

    @Override
    public final void onError(Exception error) {
        try {
            if(owner.listener != null) {
                owner.listener.onPositionResult(false, null);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onSuccess(Object result) {
        try {
            // Cancel the temp retry task first, since a reply has arrived; this happens even when
            // the result turns out not to be an AppPositionResult.
            Task task = TaskManager.getInstance().findTask("task_request_temp_reapp_data");
            if(task != null) {
                task.cancel();
            }

            if((result instanceof AppPositionResult)) {
                AppPositionResult positions = ((AppPositionResult)result);
                String json = new Gson().toJson(positions);
                PositionCache cache = new PositionCache(AppConfig.appContext);
                cache.save(System.currentTimeMillis(), json);
                cache.close();
                if(owner.listener != null) {
                    owner.listener.onPositionResult(true, positions);
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onFailure(Object result) {
        try {
            if(owner.listener != null) {
                owner.listener.onPositionResult(false, null);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
