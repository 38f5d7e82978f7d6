/*
 * Lists the downloadable parts of a widget, each with its URL, size and version.
 */
package com.telmerex.locker.api.dtd.diy;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

public class GetWidgetResourceResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    private List<WidgetResourceData> resList;

    public List<WidgetResourceData> getResList() {
        return resList;
    }
}
