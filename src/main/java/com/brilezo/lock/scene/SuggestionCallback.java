package com.brilezo.lock.scene;

import com.telmerex.flocker.common.data.FeedbackItem;

import java.util.List;

/**
 * Told the feedback of the signed-in user after a sync with the feedback server.
 */
public interface SuggestionCallback {
    void onSuggestionsUpdated(List<FeedbackItem> items);
}
