package com.brilezo.lock.scene;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brilezo.lock.config.AppConfig;
import com.telmerex.flocker.common.data.FeedbackDao;
import com.telmerex.flocker.common.data.FeedbackItem;

import java.util.List;

/**
 * Fetches the signed-in user's feedback with the replies it got from the feedback server (the
 * catalogue server's "feedback" route), stores it, and hands it to the callback on the main thread.
 */
public final class SuggestionSyncManager {
    private static SuggestionSyncManager instance;

    /** The feedback server's answer: the feedback items of the session. */
    static final class Answer {
        List<FeedbackItem> feedbacks;
    }

    public static synchronized SuggestionSyncManager getInstance() {
        if (instance == null) {
            instance = new SuggestionSyncManager();
        }
        return instance;
    }

    public void syncSuggestions(final SuggestionCallback callback) {
        final Context context = AppConfig.appContext;
        final String path = "feedback?session=" + SceneApi.encode(AccountLoginManager.sessionKey());
        new Thread(new Runnable() {
            @Override
            public void run() {
                SceneApi.get(path, new FeedbackAnswer(context) {
                    @Override
                    void onFeedback(final List<FeedbackItem> items) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuggestionsUpdated(items);
                            }
                        });
                    }
                }, Answer.class);
            }
        }, "SuggestionSync").start();
    }

    /** Stores the items of a feedback answer, then hands them on; failures are logged. */
    abstract static class FeedbackAnswer implements ApiCallback {
        private final Context context;

        FeedbackAnswer(Context context) {
            this.context = context;
        }

        abstract void onFeedback(List<FeedbackItem> items);

        @Override
        public void onSuccess(Object result) {
            List<FeedbackItem> items = ((Answer) result).feedbacks;
            FeedbackDao.saveFeedbacks(context, items);
            onFeedback(items);
        }

        @Override
        public void onFailure(Object result) {
            Log.w("FLocker.Feedback", "feedback server refused: " + result);
        }

        @Override
        public void onError(Exception error) {
            Log.w("FLocker.Feedback", "feedback server not reached", error);
        }
    }
}
