package com.telmerex.flocker.settings;

import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brilezo.lock.auth.OAuthManager;
import com.telmerex.flocker.common.data.SysMessageItem;
import com.telmerex.flocker.common.data.SysMessageManager;
import com.telmerex.flocker.common.provider.MessageContract;
import com.telmerex.flocker.settings.adapter.IconItemAdapter;
import com.telmerex.flocker.settings.model.SysMessageViewItem;
import com.telmerex.flocker.settings.function.ActionUtils;

import java.util.ArrayList;
import java.util.List;

public class SysMessageScreenActivity extends BaseSettingActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private List<SysMessageViewItem> messages;
    private ListView messageList;
    private IconItemAdapter adapter;

    @Override
    protected final void setupContentView() {
        super.setupContentView();
        setContentView(R.layout.sys_messagescreen);
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.button_title_btn) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        nm.cancel(200);

        messages = new ArrayList<SysMessageViewItem>();
        new SysMessageManager();
        List<SysMessageItem> sysList = SysMessageManager.getAllMessages(this);

        // Every stored message is deleted right after it is read, so each message is shown on one
        // opening only. Reading must come first.
        this.getContentResolver().delete(MessageContract.contentUri, null, null);

        if (sysList != null && sysList.size() > 0) {
            for (SysMessageItem m : sysList) {
                if (m == null)
                    continue;
                // Only types up to 8 and type 10000 are listed. Other types are dropped, yet still
                // deleted above.
                if (m.getType() == 10000 || m.getType() <= 8) {
                    SysMessageViewItem item = new SysMessageViewItem();
                    item.setId(m.getId());
                    item.setTitle(m.getTitle());
                    item.setContent(m.getContent());
                    item.setType(m.getType());
                    item.setAction(m.getAction());
                    messages.add(item);
                }
            }
        }
        messageList = (ListView) findViewById(R.id.title_list);
        adapter = new IconItemAdapter(this, messages);
        messageList.setAdapter(adapter);
        messageList.setOnItemClickListener(this);
        findViewById(R.id.button_title_btn).setOnClickListener(this);
        OAuthManager.getInstance().trackSysMessageOpened();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list is emptied before references are dropped. Any later item click would hit a null
        // list.
        if (messages != null) {
            messages.clear();
        }
        messageList = null;
        adapter = null;
        messages = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // Ignores positions that fall outside the message list.
        if (position < 0 || position >= messages.size()) {
            return;
        }
        SysMessageViewItem item = messages.get(position);

        // The type and action stored with the message decide what happens on tap.
        ActionUtils.handleAction(this, item.getType(), item.getAction());
        OAuthManager.getInstance();
        String.valueOf(item.getId());
        OAuthManager.trackSysMessageClicked();
    }
}
