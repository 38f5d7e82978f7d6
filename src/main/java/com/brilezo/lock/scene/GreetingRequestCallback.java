package com.brilezo.lock.scene;

import com.brilezo.lock.event.Event;
import com.brilezo.lock.event.EventListener;
import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.prefs.DownWordsRms;
import com.telmerex.locker.api.dtd.QueryGreetingsByTypeResult;

final class GreetingRequestCallback implements EventListener {
    final GreetingLoader owner;
    final int greetingType;

    GreetingRequestCallback(GreetingLoader loader, int greetingType) {
        super();
        owner = loader;
        this.greetingType = greetingType;
    }

    @Override
    public final void onEvent(Event event) {
        GreetingResultCallback callback = new GreetingResultCallback(this);
        DownWordsRms cache = new DownWordsRms(AppConfig.appContext);
        // The stored index for this type is read and released before the query. It is sent with
        // the static pageSize and the per-call type.
        int idx = cache.getValue(this.greetingType);
        cache.release();
        SceneApi.queryGreetingsByType(callback, QueryGreetingsByTypeResult.class, GreetingLoader.pageSize, idx, this.greetingType);
    }
}
