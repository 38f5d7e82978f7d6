package com.telmerex.flocker.settings;

/**
 * Shows the feedback list after synced items were merged into it.
 */
final class RefreshSuggestionsUiTask implements Runnable {
    private final SuggestionSettingActivity activity;

    RefreshSuggestionsUiTask(SuggestionSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.notifyDataSetChanged();
    }
}
