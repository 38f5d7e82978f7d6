/*
 * Holds the scene codes of a recommended-scenes answer; the list stays null when the JSON lacks
 * it.
 */
package com.telmerex.locker.api.dtd;

import java.util.List;

public class GetRecommendedSceneResult extends BaseResult {
    private static final long serialVersionUID = 1L;

    /** Scene codes. */
    private List<Long> scenes;

    public List<Long> getScenes() {
        return scenes;
    }
}
