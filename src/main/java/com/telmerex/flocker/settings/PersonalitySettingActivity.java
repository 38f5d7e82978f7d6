/*
 * Keeps the chosen lock-screen theme as an index into the personality_themes array, stored under
 * KEY_THEME. onCreate builds one ThemeItem per name, paired with the preview at the same index,
 * and showSelection checks the item at selectedIndex. A grid tap opens a single-choice dialog.
 * applySelection then stores selectedIndex and redraws, and showDownloadDialog offers the extra
 * download.
 */
package com.telmerex.flocker.settings;

import android.app.AlertDialog;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.settings.adapter.ThemeItemAdapter;
import com.telmerex.flocker.settings.model.ThemeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The music theme of the lock screen: a grid of the themes with the chosen one checked; a tap
 * opens the choice dialog (PersonalityDialogClickListener). Theme 0 needs the QQ Music player,
 * whose download is offered instead (DownloadConfirmListener).
 */
public class PersonalitySettingActivity extends BaseSettingActivity implements AdapterView.OnItemClickListener {
    /**
     * Holds an int index into personality_themes.
     */
    static final String KEY_THEME = "prefs_personality_theme";
    final List<ThemeItem> themes = new ArrayList<ThemeItem>();
    ThemeItemAdapter adapter;
    int selectedIndex;
    int previousIndex;
    /**
     * Guards against opening a second choice dialog while one is up.
     */
    boolean dialogShowing;

    @Override
    protected void setupContentView() {
        setContentView(R.layout.personality_setting);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 1 is used until a choice has been stored.
        selectedIndex = CachedPreferences.getSystemPreferences(this).getInt(KEY_THEME, 1);
        String[] names = getResources().getStringArray(R.array.personality_themes);
        // Previews are matched to names by index, so the two arrays must keep the same order.
        // recycle frees the TypedArray once the drawables are taken.
        TypedArray previews = getResources().obtainTypedArray(R.array.personality_theme_previews);
        for (int i = 0; i < names.length; i++) {
            themes.add(new ThemeItem(names[i], previews.getDrawable(i)));
        }
        previews.recycle();
        adapter = new ThemeItemAdapter(this, themes);
        // The adapter must exist first, because showSelection notifies it.
        showSelection();
        GridView grid = (GridView) findViewById(R.id.theme_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored while the flag is set, so quick double taps open only one dialog.
        if (dialogShowing) {
            return;
        }
        dialogShowing = true;
        String[] names = getResources().getStringArray(R.array.personality_themes);
        // The dialog starts with the tapped theme highlighted, not the stored one. It cannot be
        // cancelled, so its listener decides how it closes.
        new AlertDialog.Builder(this).setTitle(R.string.personality_title)
                .setSingleChoiceItems(names, position, new PersonalityDialogClickListener(this))
                .setCancelable(false).show();
    }

    /** Stores the chosen theme and checks it in the grid. */
    void applySelection() {
        // Commits selectedIndex as it stands, so it must already hold the new choice.
        CachedPreferences.getSystemPreferences(this).edit().putInt(KEY_THEME, selectedIndex).commit();
        showSelection();
    }

    private void showSelection() {
        // Exactly one item is checked when selectedIndex is within range; a stored index past the
        // array's end leaves none checked.
        for (int i = 0; i < themes.size(); i++) {
            themes.get(i).setChecked(i == selectedIndex);
        }
        adapter.notifyDataSetChanged();
    }

    /** Offers to download the QQ Music player that theme 0 needs. */
    void showDownloadDialog() {
        // One listener serves both buttons and tells them apart by which.
        DownloadConfirmListener listener = new DownloadConfirmListener(this);
        new AlertDialog.Builder(this).setTitle(R.string.qqmusic_download_title)
                .setMessage(R.string.qqmusic_download_message)
                .setPositiveButton(R.string.qqmusic_download_confirm, listener)
                .setNegativeButton(android.R.string.cancel, listener).show();
    }
}
