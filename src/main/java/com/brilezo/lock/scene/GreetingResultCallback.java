package com.brilezo.lock.scene;

import android.content.ContentValues;

import com.brilezo.lock.config.AppConfig;
import com.brilezo.lock.prefs.DownWordsRms;
import com.telmerex.flocker.common.provider.SayingContract;
import com.telmerex.locker.api.dtd.QueryGreetingsByTypeResult;

import java.util.List;

/**
 * Stores a page of greetings in the provider's saying table and moves the stored index of their
 * type past them. A failure leaves the index, so the next request asks for the same page.
 */
final class GreetingResultCallback implements ApiCallback {
    final GreetingRequestCallback owner;

    GreetingResultCallback(GreetingRequestCallback request) {
        owner = request;
    }

    @Override
    public void onSuccess(Object result) {
        List<String> words = result instanceof QueryGreetingsByTypeResult ? ((QueryGreetingsByTypeResult) result).getWords() : null;
        if (words == null || words.isEmpty()) {
            return;
        }
        ContentValues[] rows = new ContentValues[words.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put("word", words.get(i));
            rows[i].put("type", owner.greetingType);
            rows[i].put("num", 0);
        }
        AppConfig.appContext.getContentResolver().bulkInsert(SayingContract.contentUri, rows);
        DownWordsRms cache = new DownWordsRms(AppConfig.appContext);
        cache.setValue(owner.greetingType, cache.getValue(owner.greetingType) + rows.length);
        cache.release();
    }

    @Override
    public void onFailure(Object result) {
    }

    @Override
    public void onError(Exception error) {
    }
}
