/*
 * Shows one scene's row from the scene table through a CursorLoader and a SimpleCursorAdapter.
 * From that row it derives whether the scene is downloaded and whether it needs a newer client,
 * and those two flags decide which confirmation each button opens. restartLoader rebuilds the
 * adapter and reloads the row, both at start and after a download finishes. Downloads report
 * through onProgress from other threads, which hops to the UI thread and closes progressDialog on
 * completion or failure. When the scene is the selected one, its content is also requested by code
 * with an EmptyStateListener.
 */
package com.telmerex.flocker.settings;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.brilezo.lock.download2.ProgressListener;
import com.brilezo.lock.prefs.ReminderPrefs;
import com.brilezo.lock.prefs.SceneChannelStore;
import com.brilezo.lock.scene.SceneContentHelper;
import com.telmerex.flocker.FLockerApp;
import com.telmerex.flocker.R;
import com.telmerex.flocker.common.BitmapImageLoader;
import com.telmerex.flocker.common.Config;
import com.telmerex.flocker.common.Constants;
import com.telmerex.flocker.common.ImageLoader;
import com.telmerex.flocker.common.provider.NewSceneContract;
import com.telmerex.flocker.settings.function.DialogUtils;
import com.telmerex.flocker.settings.scene.SceneSettings;

/**
 * A scene's detail, the content of SceneDetailActivity: its preview and description from the
 * scene table (fetched from the catalogue first while the store knows only its summary), and its
 * actions: download (or refresh) behind a progress dialog, apply, channel, reminder mode and
 * clearing its lock text. It hears the download's progress.
 */
public class SceneFragment extends Fragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, ProgressListener {
    /**
     * These are parallel arrays: column FROM[i] fills view TO[i] in each row, so both must keep
     * the same length and order.
     */
    static final String[] FROM = {"scene_name_cn", "scene_author_name", "scene_intro"};
    static final int[] TO = {R.id.scene_name, R.id.scene_author, R.id.scene_intro};
    int sceneId;
    /**
     * These two values are passed to restartLoader whenever the row is reloaded.
     */
    int loaderId = 1;
    int layoutResId = R.layout.scene_detail_row;
    SimpleCursorAdapter adapter;
    ImageView emptyImage;
    /**
     * onProgress closes and clears this dialog; while it is null, progress reports are ignored.
     */
    Dialog progressDialog;
    private ListView infoList;
    private ImageView preview;
    private ImageLoader imageLoader;
    private Button downloadButton;
    /** The scene's files are on the device (its row's state is not 1). */
    private boolean downloaded;
    /** The scene needs a newer client than this one (its kernel code is above ours). */
    private boolean needsNewerApp;

    /** The extras of SceneDetailActivity: sceneId, cursorType, labelCode. */
    static SceneFragment newInstance(Bundle extras) {
        // A missing bundle becomes an empty one, so sceneId reads as 0 rather than failing.
        SceneFragment fragment = new SceneFragment();
        fragment.setArguments(extras == null ? new Bundle() : extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sceneId = getArguments().getInt("sceneId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scene_detail, container, false);
        infoList = (ListView) view.findViewById(R.id.scene_info);
        emptyImage = (ImageView) view.findViewById(R.id.empty_image);
        downloadButton = (Button) view.findViewById(R.id.detail_download);
        preview = (ImageView) view.findViewById(R.id.scene_preview);
        imageLoader = new BitmapImageLoader(getActivity(), 480, 780);
        imageLoader.setBitmapCache(((FLockerApp) getActivity().getApplication()).getBitmapCache());
        // The five action buttons share this fragment as their click listener, and onClick tells
        // them apart by id.
        for (int id : new int[] {R.id.detail_download, R.id.detail_apply, R.id.detail_channel, R.id.detail_mode, R.id.detail_clear}) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here, after the views exist, because the adapter is attached to infoList.
        restartLoader(loaderId, layoutResId);
        // Only the currently selected scene has its content requested by code here.
        if (SceneSettings.isSelected(getActivity(), String.valueOf(sceneId))) {
            SceneContentHelper.loadSceneByCode(getActivity(), String.valueOf(sceneId), new EmptyStateListener(this));
        }
    }

    /** Shows the scene's row again, each description in the given row layout. */
    void restartLoader(int id, int layout) {
        // A fresh adapter with no cursor is attached first, and the loader's row arrives in
        // onLoadFinished. restartLoader drops any earlier result for this id, so old data is not
        // shown with the new layout.
        adapter = new SimpleCursorAdapter(getActivity(), layout, null, FROM, TO, 0);
        infoList.setAdapter(adapter);
        getLoaderManager().restartLoader(id, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The query selects only rows with this scene_id, and the fragment reads the first of
        // them.
        return new CursorLoader(getActivity(), NewSceneContract.contentUri, SceneSettings.PROJECTION,
                "scene_id=?", new String[] {String.valueOf(sceneId)}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Guards against a result arriving before any adapter exists.
        if (adapter == null) {
            return;
        }
        adapter.swapCursor(cursor);
        // moveToFirst also positions the cursor on the first row for the reads below. No row
        // counts as not downloaded, so the button then offers to add the scene.
        downloaded = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex("scene_state")) != 1;
        downloadButton.setText(downloaded ? R.string.refresh : R.string.add_to_download);
        // Example: a kernel code of 5 against a firstCode of 3 makes the download button ask for a
        // client update instead.
        needsNewerApp = cursor.getCount() > 0
                && cursor.getInt(cursor.getColumnIndex("scene_kernel_code")) > Constants.firstCode;
        // No row, or an empty URL, leaves the preview as it is.
        String url = cursor.getCount() > 0 ? cursor.getString(cursor.getColumnIndex("scene_icon_hd_url")) : null;
        // The cached file takes the URL's last path part: a URL ending in "/p/a.jpg" for scene 12
        // is stored as sceneDir plus "12/IMAGE/a.jpg".
        if (!TextUtils.isEmpty(url)) {
            // The preview is kept beside the scene's images, as the lists keep their icons.
            imageLoader.loadUrl(url, preview, Config.sceneDir + sceneId + "/IMAGE/" + url.substring(url.lastIndexOf('/') + 1));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // Releases the cursor the loader is about to close, so the list no longer reads it.
            adapter.swapCursor(null);
        }
    }

    /**
     * One listener receives both buttons and tells them apart by which.
     */
    private void confirm(int title, int message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener).show();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // needsNewerApp is checked first, so a scene that needs a newer client never reaches the
        // download prompt.
        if (id == R.id.detail_download && needsNewerApp) {
            confirm(R.string.detail_update, R.string.detail_update_message, new UpdateConfirmListener(this));
        } else if (id == R.id.detail_download) {
            // The title and the listener's refresh-or-download choice both follow downloaded.
            confirm(downloaded ? R.string.refresh : R.string.add_to_download, R.string.detail_download_message,
                    new ConfirmProgressListener(this, downloaded));
        } else if (id == R.id.detail_apply) {
            // Applying needs the scene's files, so a scene that is not downloaded gets a message
            // instead.
            if (downloaded) {
                confirm(R.string.detail_apply, R.string.detail_apply_message, new SceneChangeConfirmListener(this));
            } else {
                DialogUtils.showMessage(getActivity(), R.string.detail_download_first);
            }
        } else if (id == R.id.detail_channel) {
            String[] labels = getResources().getStringArray(R.array.scene_channel_labels);
            int[] channels = getResources().getIntArray(R.array.scene_channel_values);
            SceneChannelStore store = new SceneChannelStore(getActivity());
            // The stored channel is matched to its option by value, and an unknown value checks
            // the first option.
            int checked = indexOf(channels, store.getChannel(sceneId));
            // The store is released as soon as the value is read; the choice listener gets the
            // values and labels it needs.
            store.release();
            new AlertDialog.Builder(getActivity()).setTitle(R.string.detail_channel)
                    .setSingleChoiceItems(labels, checked, new ChoiceDialogListener(this, channels, labels))
                    .setNegativeButton(android.R.string.cancel, new DismissDialogListener(this)).show();
        } else if (id == R.id.detail_mode) {
            ReminderPrefs prefs = new ReminderPrefs(getActivity(), sceneId);
            // The stored mode is used directly as the checked index into scene_reminder_modes.
            int mode = prefs.getMode();
            prefs.release();
            new AlertDialog.Builder(getActivity()).setTitle(R.string.detail_mode)
                    .setSingleChoiceItems(R.array.scene_reminder_modes, mode, new ModeChoiceListener(this))
                    .setNegativeButton(android.R.string.cancel, new DismissDialogListener(this)).show();
        } else if (id == R.id.detail_clear) {
            confirm(R.string.detail_clear, R.string.detail_clear_message, new ClearConfirmListener(this));
        } else if (view == emptyImage) {
            emptyImage.setVisibility(View.GONE);
            SceneContentHelper.loadSceneByCode(getActivity(), String.valueOf(sceneId), new EmptyStateListener(this));
        }
    }

    /**
     * A linear search for value that returns 0 on a miss, not -1, so callers always get a valid
     * index for a non-empty array.
     */
    private static int indexOf(int[] values, int value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return 0;
    }

    /** The download's progress in percent, -1 when it failed; comes from the download's threads. */
    @Override
    public void onProgress(final int current, final int total) {
        // A detached fragment has no activity, so reports arriving after it left are dropped.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only end states act. 50 of 100 is ignored, and 100 of 100 closes the dialog and
                // reloads the row. -1 closes the dialog and shows the failure message. With no
                // dialog showing, nothing happens.
                if (progressDialog == null || current >= 0 && current < total) {
                    return;
                }
                progressDialog.dismiss();
                progressDialog = null;
                if (current < 0) {
                    DialogUtils.showMessage(getActivity(), R.string.detail_download_failed);
                } else {
                    // Reloading rereads the row, so downloaded, needsNewerApp and the button text
                    // reflect whatever the download changed.
                    restartLoader(loaderId, layoutResId);
                }
            }
        });
    }
}
