package com.telmerex.flocker.settings;

/**
 * Shows the feedback list after it was loaded anew.
 */
final class RefreshSuggestionsTask implements Runnable {
    private final SuggestionSettingActivity activity;

    RefreshSuggestionsTask(SuggestionSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.notifyDataSetChanged();
    }
}
