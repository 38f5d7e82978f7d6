/*
 * Base for background scene loads: each subclass issues one API request in fetchData with this
 * task as the callback, and handleResult turns the reply into a ResultCode kept in result.
 * onPreExecute cancels when offline and a listener is alive, doInBackground runs fetchData and
 * returns result, and onPostExecute reports SUCCESS as onLoaded and anything else as onError.
 */
package com.brilezo.lock.scene;

import android.content.Context;

import com.telmerex.flocker.common.BackgroundTask;
import com.telmerex.locker.api.dtd.GetSceneListResult;
import com.telmerex.locker.api.dtd.SceneData;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class BaseSceneTask extends BackgroundTask implements ApiCallback {
    /**
     * Weak, so a pending task does not keep its listener alive; a collected listener makes
     * doInBackground skip the fetch.
     */
    private final WeakReference<TaskListener> listenerRef;
    protected final Context appContext;
    protected Enum<ResultCode> result;

    public BaseSceneTask(Context context, TaskListener listener) {
        super();
        this.appContext = context.getApplicationContext();
        this.listenerRef = listener != null ? new WeakReference<>(listener) : null;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        Object outcome;
        // The value returned is whatever the callbacks left in result by the time fetchData
        // returns; if none ran, it is null and onPostExecute passes null to onError.
        if(this.isCancelled() || this.listenerRef != null && this.listenerRef.get() == null) {
            outcome = ResultCode.ERROR_NO_DATA;
        }
        else {
            Context context = this.appContext;
            this.fetchData();
            outcome = this.result;
        }

        return outcome;
    }

    protected abstract void fetchData();

    @Override
    public final void onError(Exception error) {
        this.result = ResultCode.ERROR_UNKNOWN;
    }

    @Override
    public final void onSuccess(Object result) {
        this.handleResult(result);
    }

    @Override
    protected final void onPreExecute() {
        // Only cancels when a live listener exists; with no listener the load goes ahead offline.
        if(!ConnectivityUtils.isNetworkConnected(this.appContext) && this.listenerRef != null && this.listenerRef.get() != null) {
            this.listenerRef.get().onError(ResultCode.ERROR_NET_NOT_CON);
            this.cancel();
        }
    }

    @Override
    public final void onFailure(Object result) {
        this.result = ResultCode.ERROR_UNKNOWN;
    }

    /**
     * Subclasses call this first and then overwrite result for their own reply types; here a null
     * or empty GetSceneListResult list gives ERROR_NO_DATA.
     */
    protected void handleResult(Object result) {
        this.result = ResultCode.SUCCESS;
        if((result instanceof GetSceneListResult)) {
            List<SceneData> sceneList = ((GetSceneListResult)result).getSceneList();
            if((sceneList == null) || (sceneList.size() == 0)) {
                this.result = ResultCode.ERROR_NO_DATA;
                return;
            }
        }
    }

    @Override
    protected final void onPostExecute(Object resultObj) {
        Enum resultCode = (Enum)resultObj;
        if(!this.isCancelled() && this.listenerRef != null && this.listenerRef.get() != null) {
            if(resultCode == ResultCode.SUCCESS) {
                this.listenerRef.get().onLoaded();
            }
            else {
                this.listenerRef.get().onError(resultCode);
            }
        }
    }
}
