/*
 * Wraps the server's list of scene categories; the list is null when the JSON lacks it.
 */
package com.telmerex.locker.api.dtd;

import java.util.List;

public class LabelResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    private List<LabelData> labelDataList;

    public List<LabelData> getLabelDataList() {
        return labelDataList;
    }
}
