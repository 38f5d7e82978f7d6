/*
 * Requests one page of widgets for a category on a new thread; the response goes through
 * WidgetListCallback to the WidgetPageCallback set with setCallback. start does nothing without a
 * callback or while the loading flag of an earlier run is set, and it asks for 18 items per page.
 * cancel makes the response handler drop a result that arrives later.
 */
package com.brilezo.lock.diyscence1;

import com.brilezo.lock.scene.ApiCallback;
import com.brilezo.lock.scene.SceneApi;
import com.telmerex.flocker.common.Constants;
import com.telmerex.locker.api.dtd.diy.GetWidgetListResult;

/**
 * 用于在后台根据分类信息请求窗口部件列表信息
 */
public final class WidgetListLoader implements Runnable {

    private boolean loading;
    /**
     * Read by WidgetListCallback when the response arrives; reset by start.
     */
    boolean cancelled;
    /**
     * Read by WidgetListCallback; clearCallback sets it to null so later results are not
     * delivered.
     */
    WidgetPageCallback callback;
    private int categoryId;
    private int pageSize;
    private int page;
    private ApiCallback responseHandler = new WidgetListCallback(this);
    public final void clearCallback() {
        callback = null;
    }
    public final void start(int page_, int widgetCateId) {
        if (callback != null && !loading) {
            cancelled = false;

            pageSize = 18;
            page = page_;
            categoryId = widgetCateId;
            new Thread(this).start();
        }
    }

    public final void setCallback(WidgetPageCallback callback_) {
        callback = callback_;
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
        try {
            SceneApi.requestWidgetList(responseHandler, page, pageSize, categoryId,
                    Constants.firstCode, GetWidgetListResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loading = false;
    }
}
