/*
 * Starts a greeting query for a type when online, or resubmits the registered greeting task when
 * offline.
 */
package com.brilezo.lock.scene;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.task.Task;
import com.brilezo.lock.task.TaskManager;

public final class GreetingLoader {
    static int pageSize;

    static {
        // The page size sent with every greeting query, alongside the per-call type.
        GreetingLoader.pageSize = 20;
    }

    public static void requestGreeting(int type) {
        GreetingLoader loader = new GreetingLoader();
        if(ConnectivityUtils.isNetworkConnected(AppConfig.appContext)) {
            if(AppConfig.mainExecutor != null) {
                // The request runs only if the main executor exists; otherwise nothing is queued.
                AppConfig.mainExecutor.submit(null, null, new GreetingRequestCallback(loader, type));
            }
        }
        else {
            Task task = TaskManager.getInstance().findTask("downhertwords");
            if(task != null) {
                // Offline, the existing task gets 5 retries and is resubmitted; if it was never
                // registered nothing happens.
                task.setRetryCount(5);
                task.submit();
            }
        }
    }
}
