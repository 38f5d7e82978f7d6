package com.brilezo.lock.diyscence1;

import com.brilezo.lock.object.json.JsonDiyConfig;

import java.util.List;

/**
 * Receives DiyConfigLoader's batches on its thread: the downloaded resources, then the others,
 * then the end of the load. A batch list is reused, so a listener that keeps rows copies them.
 */
public interface DiyLoadListener {
    void onLoaded(List<JsonDiyConfig> configs);

    void onMoreLoaded(List<JsonDiyConfig> configs);

    void onLoadFinished();
}
