package com.brilezo.lock.diyscence1;

import com.telmerex.locker.api.dtd.diy.WidgetData;

import java.util.List;

/**
 * Receives one page of the server's widget list and the number of pages there are.
 */
public interface WidgetPageCallback {
    void onPageLoaded(List<WidgetData> widgets, int totalPage);
}
