/*
 * One page of a scene list: its SceneV2Data entries and the total number of pages, with getters
 * only.
 */
package com.telmerex.locker.api.dtd;

import java.util.List;

public class GetSceneListResultV2 extends BaseResult {
    private static final long serialVersionUID = 1L;

    private List<SceneV2Data> sceneList;
    private long totalPage;

    public List<SceneV2Data> getSceneList() {
        return sceneList;
    }

    public long getTotalPage() {
        return totalPage;
    }
}
