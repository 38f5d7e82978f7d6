/*
 * Routes each finished download to the ResultCallback that SceneSyncManager.enqueueRequest
 * registered under the request's key.
 */
package com.brilezo.lock.scene;

import com.brilezo.lock.download.CompletionListener;
import com.brilezo.lock.download.DownloadRequest;

final class RequestResultDispatcher implements CompletionListener {
    RequestResultDispatcher() {
        super();
    }

    @Override
    public final void onDownloadEnd(DownloadRequest request, boolean success, boolean interrupted) {
        if((request.key != null) && (SceneSyncManager.pendingCallbacks != null)) {
            try {
                String keyStr = ((String)request.key);
                ResultCallback callback = SceneSyncManager.pendingCallbacks.get(keyStr);
                // The entry is removed before the callback runs, so each key's callback is invoked
                // at most once; a second download with the same key finds none.
                SceneSyncManager.pendingCallbacks.remove(keyStr);
                if(callback != null) {
                    callback.onResult(success, request.code, request.filePath);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
}
