/*
 * Shows the user's scene list in a fragment beside a message count view, and starts a background
 * init runnable each time the screen is created. A tip dialog appears until the stored flag turns
 * false. Each time the screen comes back to the front, onResume runs a fresh SceneCountTask.
 */
package com.telmerex.flocker.settings;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.telmerex.flocker.R;

/**
 * The user's own scenes, with the count of unread system messages.
 */
public class ScenesGridActivity extends BaseActivity {
    TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scenes_grid);
        countView = (TextView) findViewById(R.id.message_count);
        // Add the fragment only on a first creation: after a re-creation the fragment manager
        // restores the one already added, and adding again would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, LocalSceneListFragment.newInstance()).commit();
        }
        new Thread(new ScapeDiyInitRunnable(this)).start();
        SharedPreferences prefs = getSharedPreferences("default_shared_prefs", MODE_PRIVATE);
        // The tip shows while the flag is missing or true; both buttons go to one listener that
        // holds these same prefs.
        if (prefs.getBoolean("pref_show_tip", true)) {
            TipDismissListener listener = new TipDismissListener(this, prefs);
            new AlertDialog.Builder(this).setMessage(R.string.scenes_tip)
                    .setPositiveButton(android.R.string.ok, listener)
                    .setNegativeButton(R.string.scenes_tip_never, listener).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Create a new task on every resume, since an AsyncTask instance can be executed only
        // once.
        new SceneCountTask(this).execute();
    }
}
