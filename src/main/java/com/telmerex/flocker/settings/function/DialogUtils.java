package com.telmerex.flocker.settings.function;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Toast;

import com.telmerex.flocker.R;
import com.telmerex.flocker.common.CachedPreferences;
import com.telmerex.flocker.settings.adapter.ExpandableGroupAdapter;
import com.telmerex.flocker.settings.adapter.GenericListAdapter;
import com.telmerex.flocker.settings.widget.IconTextItem;
import com.telmerex.flocker.settings.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages, the network check that comes before a load, and choice dialogs.
 */
public final class DialogUtils {
    public static void showMessage(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showNetworkError(Activity activity) {
        showMessage(activity, R.string.notify_network_error);
    }

    public static void showMessage(Context context, String text) {
        showToast(context, text);
    }

    public static void showMessageById(Context context, int resId) {
        showMessage(context, resId);
    }

    public static boolean isNetworkUnavailable(Activity activity, int messageId, boolean wifiOnly, boolean prompt) {
        return isLoadBlocked(activity, messageId, wifiOnly, prompt);
    }

    /**
     * True when a load must not run now: there is no network, or, when wifiOnly is set, the user
     * allows loading over Wi-Fi only and the network is another one. The message is shown when
     * prompt is set.
     */
    public static boolean isLoadBlocked(Activity activity, int messageId, boolean wifiOnly, boolean prompt) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean blocked = info == null || !info.isConnected()
                || wifiOnly && info.getType() != ConnectivityManager.TYPE_WIFI && CachedPreferences.isConnByWifiEnabled(activity);
        if (blocked && prompt) {
            showMessage(activity, messageId);
        }
        return blocked;
    }

    public static boolean checkAndPrompt(Activity activity, int messageId, boolean wifiOnly, boolean prompt) {
        return isLoadBlocked(activity, messageId, wifiOnly, prompt);
    }

    public static boolean showDialogIfNeeded(Activity activity, int messageId, boolean wifiOnly, boolean prompt) {
        return isLoadBlocked(activity, messageId, wifiOnly, prompt);
    }

    /**
     * A dialog of choices: the rows of titles (with their icons) go to listener as the choice's
     * position; below them, the groups and children that the bundle holds ("groupIcon",
     * "groupMsg", "chirdIconPath", "chirdMsg") go to childListener.
     */
    public static Dialog showChoiceDialog(Context context, String title, String[] titles, Drawable[] icons,
            Bundle bundle, DialogInterface.OnClickListener listener, ExpandableListView.OnChildClickListener childListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choice, null);
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(view).create();
        List<IconTextItem> rows = new ArrayList<IconTextItem>();
        for (int i = 0; i < titles.length; i++) {
            rows.add(new IconTextItem(titles[i], icons == null ? null : icons[i]));
        }
        GenericListAdapter<IconTextItem> adapter = new GenericListAdapter<IconTextItem>(context, rows);
        ListView list = (ListView) view.findViewById(R.id.choice_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new ChoiceItemClickListener(dialog, adapter, listener));
        ExpandableListView more = (ExpandableListView) view.findViewById(R.id.choice_more);
        if (bundle != null && bundle.getSerializable("groupIcon") != null) {
            more.setAdapter(new ExpandableGroupAdapter(context, (int[]) bundle.getSerializable("groupIcon"),
                    bundle.getCharSequenceArray("groupMsg"), (CharSequence[][]) bundle.getSerializable("chirdIconPath"),
                    (CharSequence[][]) bundle.getSerializable("chirdMsg")));
            more.setOnChildClickListener(childListener);
        } else {
            more.setVisibility(View.GONE);
        }
        dialog.show();
        return dialog;
    }

    /** Shows the toast at once on the main thread; from another thread, posts it there. */
    public static void showToast(final Context context, final String text) {
        Runnable show = new Runnable() {
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    public static void showToast(Context context, int resId) {
        showMessage(context, resId);
    }

    /** Shows a spinning progress dialog; cancelable lets back close it. */
    public static LoadingDialog showProgressDialog(Activity activity, String title, String message, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * An alert with a title, a message or a view, and the buttons whose labels are given (a null
     * label leaves its button out), all handled by one listener.
     */
    public static void showDialog(Activity activity, String title, String message, String positive, String negative,
            String neutral, View view, DialogInterface.OnClickListener listener, boolean cancelable) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setView(view)
                .setPositiveButton(positive, listener).setNegativeButton(negative, listener)
                .setNeutralButton(neutral, listener).setCancelable(cancelable).show();
    }
}
