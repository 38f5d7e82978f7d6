/*
 * Adds a list of scene keyword records to the shared BaseResult fields. The setter stores the
 * given list reference and the getter returns it, without copying.
 */
package com.telmerex.locker.api.dtd.sceneKeyword;

import com.telmerex.locker.api.dtd.BaseResult;

import java.util.List;

public class SceneKeywordListResult extends BaseResult {
    private static final long serialVersionUID = 394721975196435490L;
    
    private List<SceneKeywordData> keywords;

    /**
     * @return the keywords
     */
    public List<SceneKeywordData> getKeywords() {
        return keywords;
    }

    /**
     * @param keywords the keywords to set
     */
    public void setKeywords(List<SceneKeywordData> keywords) {
        this.keywords = keywords;
    }

}
