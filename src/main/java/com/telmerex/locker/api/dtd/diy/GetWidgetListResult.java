/*
 * One page of widgets with the total page count; totalPage is an int here, unlike the long in
 * GetSceneListResultV2.
 */
package com.telmerex.locker.api.dtd.diy;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

public class GetWidgetListResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    private List<WidgetData> widgets;
    private int totalPage;

    public List<WidgetData> getWidgets() {
        return widgets;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
