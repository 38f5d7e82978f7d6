/*
 * Holds a list of full SceneData records; it is null when the JSON omits sceneList.
 */
package com.telmerex.locker.api.dtd;

import java.util.List;

public class GetSceneListResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    private List<SceneData> sceneList;

    public List<SceneData> getSceneList() {
        return sceneList;
    }
}
