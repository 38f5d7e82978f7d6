package com.telmerex.flocker.settings.function;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.telmerex.flocker.settings.adapter.GenericListAdapter;

/**
 * A row of a choice dialog's list was tapped: the adapter marks it, then the dialog's listener
 * gets the row as the choice.
 */
final class ChoiceItemClickListener implements AdapterView.OnItemClickListener {
    final Dialog dialog;
    final GenericListAdapter<?> adapter;
    final DialogInterface.OnClickListener listener;

    ChoiceItemClickListener(Dialog dialog, GenericListAdapter<?> adapter, DialogInterface.OnClickListener listener) {
        this.dialog = dialog;
        this.adapter = adapter;
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.onItemClick(parent, view, position, id);
        listener.onClick(dialog, position);
    }
}
