/*
 * Receives the widget list API response for a WidgetListLoader and passes the widget page and the
 * total page count to the loader's callback. Errors and failures are ignored. A result is dropped
 * when the loader was cancelled or has no callback, when the payload is not a GetWidgetListResult,
 * or when it carries no widget list.
 */
package com.brilezo.lock.diyscence1;

import com.brilezo.lock.scene.ApiCallback;
import com.telmerex.locker.api.dtd.diy.GetWidgetListResult;
import com.telmerex.locker.api.dtd.diy.WidgetData;

import java.util.List;

final class WidgetListCallback implements ApiCallback {

    final WidgetListLoader loader;

    WidgetListCallback(WidgetListLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void onError(Exception e) {

    }

    @Override
    public final void onFailure(Object newData) {

    }

    @Override
    public final void onSuccess(Object newData) {
        if (!loader.cancelled) {
            if (newData instanceof GetWidgetListResult) {
                final GetWidgetListResult result = (GetWidgetListResult) newData;
                final List<WidgetData> curDatas = result.getWidgets();
                if (!loader.cancelled && curDatas != null && loader.callback != null) {
                    loader.callback.onPageLoaded(curDatas, result.getTotalPage());
                }
            }
        }
    }
}
