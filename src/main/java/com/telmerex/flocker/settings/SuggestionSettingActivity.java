/*
 * Feedback screen: the user types a suggestion and an optional contact, and the screen lists
 * earlier suggestions with their replies. onCreate binds a SettingsItemAdapter to suggestionItems,
 * registers a broadcast receiver, starts a login check that may sync from the server, then loads
 * locally stored feedback. Local loads replace the list through addSuggestions, while server
 * results arrive in onSuggestionsUpdated and are merged by id. In both paths the shared list is
 * changed first and then a refresh task runs on the UI thread. Sending needs a stored session key;
 * without one the first attempt opens the login screen.
 */
package com.telmerex.flocker.settings;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.brilezo.lock.prefs.ActivityRms;
import com.brilezo.lock.auth.OAuthManager;
import com.telmerex.flocker.R;
import com.brilezo.lock.scene.AccountLoginManager;
import com.brilezo.lock.scene.SuggestionCallback;
import com.brilezo.lock.scene.SuggestionSender;
import com.brilezo.lock.scene.SuggestionSyncManager;
import com.telmerex.flocker.common.data.FeedbackDao;
import com.telmerex.flocker.common.data.FeedbackItem;
import com.telmerex.flocker.settings.adapter.SettingsItemAdapter;
import com.telmerex.flocker.settings.model.SuggestionViewItem;
import com.telmerex.flocker.settings.function.DialogUtils;
import com.telmerex.flocker.settings.widget.SuggestionEditTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SuggestionSettingActivity extends BaseSettingActivity implements View.OnClickListener,
        SuggestionCallback {
    private SuggestionEditTextView contentEdit;
    private SuggestionEditTextView contactEdit;
    private List<SuggestionViewItem> suggestionItems;
    private ListView listView;
    /**
     * Wraps the suggestionItems list instance itself, so changes to that list appear after the
     * refresh tasks run.
     */
    SettingsItemAdapter adapter;
    /**
     * Set when a submit attempt had to open the login screen first.
     */
    boolean sendPending;
    /**
     * Registered in onCreate and unregistered in onDestroy, which then nulls it so the unregister
     * is not repeated.
     */
    BroadcastReceiver updateReceiver = new SuggestionUpdateReceiver(this);
    /**
     * Limits the login prompt to the first submit without a session; later attempts only show a
     * not-logged-in message.
     */
    private boolean loginPrompted = false;

    /**
     * Formats epoch milliseconds in the default time zone, e.g. 0 in UTC gives "1970-01-01
     * 00:00:00"; a new formatter is built on every call.
     */
    private static String formatTime(long time) {
        Date date = new Date();
        date.setTime(time);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    private void addSuggestions(List<FeedbackItem> feed) {
        // A null or empty feed leaves the current list untouched; otherwise the list is cleared
        // and refilled in the feed's order.
        if (feed != null && feed.size() > 0) {
            if (suggestionItems != null) {
                suggestionItems.clear();
            }
            for (FeedbackItem item : feed) {
                SuggestionViewItem viewItem = new SuggestionViewItem();
                viewItem.setId(item.getId());
                viewItem.setContent(item.getContent());
                viewItem.setTime(formatTime(item.getTime()));
                viewItem.setReply(item.getReply());
                viewItem.setReplyTime(formatTime(item.getReplyTime()));
                suggestionItems.add(viewItem);
            }
            runOnUiThread(new RefreshSuggestionsTask(this));
        }
    }

    final void submitSuggestion() {
        // Empty content is ignored silently, before the network check.
        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            return;
        }
        // When the network is unavailable the helper handles the user feedback, and submitting
        // stops here.
        if (DialogUtils.isNetworkUnavailable(this, R.string.dialog_not_connected_to_internet, false, true)) {
            return;
        }
        String feedback = contentEdit.getText().toString();
        String contact = null;
        if (!TextUtils.isEmpty(contactEdit.getText())) {
            contact = contactEdit.getText().toString();
        }
        ActivityRms rms = new ActivityRms(this);
        // A non-empty value here counts as being logged in.
        String sessionKey = rms.getTitle();
        rms.release();
        if (TextUtils.isEmpty(sessionKey)) {
            if (!loginPrompted) {
                loginPrompted = true;
                AccountLoginManager.getInstance().showLogin();
                sendPending = true;
            } else {
                DialogUtils.showMessageById(this, R.string.notify_not_logined);
            }
        } else {
            // After sending, both fields are cleared and made unfocusable and the keyboard is
            // hidden before the screen finishes.
            SuggestionSender.getInstance().sendSuggestion(feedback, contact);

            contentEdit.clearFocus();
            contentEdit.setFocusable(false);
            contentEdit.setText(null);
            contactEdit.clearFocus();
            contactEdit.setFocusable(false);
            contactEdit.setText(null);
            InputMethodManager imm = (InputMethodManager) getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            finish();
            OAuthManager.getInstance().trackEvent("com.brilezo.lock.suggestion.comit");
        }
    }

    @Override
    public final void onSuggestionsUpdated(List<FeedbackItem> items) {
        if (items != null && items.size() > 0) {
            // An empty list takes the replace path; otherwise items are merged by id.
            if (suggestionItems.size() == 0) {
                addSuggestions(items);
            } else {
                for (FeedbackItem item : items) {
                    boolean isExist = false;

                    for (SuggestionViewItem existItem : suggestionItems) {
                        // A matching id updates the existing row in place, so its position in the
                        // list is kept.
                        if (item.getId() == existItem.getId()) {
                            isExist = true;
                            existItem.setContent(item.getContent());
                            existItem.setTime(formatTime(item.getTime()));
                            existItem.setReply(item.getReply());
                            existItem.setReplyTime(formatTime(item.getReplyTime()));
                            break;
                        }
                    }
                    if (!isExist) {
                        SuggestionViewItem viewItem = new SuggestionViewItem();
                        viewItem.setId(item.getId());
                        viewItem.setContent(item.getContent());
                        viewItem.setTime(formatTime(item.getTime()));
                        viewItem.setReply(item.getReply());
                        viewItem.setReplyTime(formatTime(item.getReplyTime()));
                        // New items go to the head one at a time, so their order is reversed: new
                        // A then B become B, A, followed by the older rows.
                        suggestionItems.add(0, viewItem);
                    }
                }
                runOnUiThread(new RefreshSuggestionsUiTask(this));
            }
        }
    }

    public final void refreshLogin() {
        String sessionKey = null;
        ActivityRms rms = new ActivityRms(this);
        sessionKey = rms.getTitle();
        rms.release();
        // Without a session the login screen is shown and no sync starts; with one, the sync
        // reports back to this activity through onSuggestionsUpdated.
        if (TextUtils.isEmpty(sessionKey)) {
            AccountLoginManager.getInstance().showLogin();

        } else {
            SuggestionSyncManager.getInstance().syncSuggestions(this);
        }
    }

    @Override
    protected final void setupContentView() {
        super.setupContentView();
        setContentView(R.layout.suggest_screen_header);
    }

    @Override
    public void onClick(final View view) {
        try {
            if (view.getId() == R.id.feedback_posibite_solution) {
                submitSuggestion();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears the notification with id 300 when the screen opens.
        nm.cancel(300);

        contentEdit = (SuggestionEditTextView) findViewById(R.id.feedback_content);
        contactEdit = (SuggestionEditTextView) findViewById(R.id.feedback_contact);
        suggestionItems = new ArrayList<SuggestionViewItem>();
        listView = (ListView) findViewById(R.id.suggestions_list);
        adapter = new SettingsItemAdapter(this, suggestionItems);
        listView.setAdapter(adapter);
        OAuthManager.getInstance().trackEvent("com.brilezo.lock.setting.suggestion.link");
        // Pans the window rather than resizing it when the keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        IntentFilter mFilterNew = new IntentFilter();
        mFilterNew.addAction("com.telmerex.flocker.update.suggest.ui");
        registerReceiver(updateReceiver, mFilterNew);
        findViewById(R.id.feedback_posibite_solution).setOnClickListener(this);
        // The login check and sync start before the local load, and addSuggestions replaces the
        // list whenever local data exists, so a sync result that came in earlier is overwritten,
        // while one that comes later is merged.
        refreshLogin();
        new FeedbackDao();
        List<FeedbackItem> itemList = FeedbackDao.getAllFeedbacks(this);
        addSuggestions(itemList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (updateReceiver != null) {
                unregisterReceiver(updateReceiver);
            }
            updateReceiver = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes this screen directly.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

}
