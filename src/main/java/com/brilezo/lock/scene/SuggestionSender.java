package com.brilezo.lock.scene;

import android.content.Context;
import android.content.Intent;

import com.brilezo.lock.config.AppConfig;
import com.telmerex.flocker.common.data.FeedbackItem;

import java.util.List;

/**
 * Sends a feedback of the signed-in user to the feedback server (the catalogue server's
 * "feedback/send" route) on a thread of its own, stores what the server kept, and tells the
 * feedback screen ("com.telmerex.flocker.update.suggest.ui").
 */
public final class SuggestionSender {
    private static SuggestionSender instance;

    public static synchronized SuggestionSender getInstance() {
        if (instance == null) {
            instance = new SuggestionSender();
        }
        return instance;
    }

    /** contact may be null. */
    public void sendSuggestion(String content, String contact) {
        final Context context = AppConfig.appContext;
        final String path = "feedback/send?session=" + SceneApi.encode(AccountLoginManager.sessionKey())
                + "&content=" + SceneApi.encode(content) + (contact == null ? "" : "&contact=" + SceneApi.encode(contact));
        new Thread(new Runnable() {
            @Override
            public void run() {
                SceneApi.get(path, new SuggestionSyncManager.FeedbackAnswer(context) {
                    @Override
                    void onFeedback(List<FeedbackItem> items) {
                        context.sendBroadcast(new Intent("com.telmerex.flocker.update.suggest.ui"));
                    }
                }, SuggestionSyncManager.Answer.class);
            }
        }, "SuggestionSender").start();
    }
}
