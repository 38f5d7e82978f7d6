/*
 * Robolectric tests of sharing. The QQ test passes the edited text from ShareSettingActivity to
 * ShareQQActivity and reads what that activity prints to standard output, captured only while it
 * is being set up. The WeChat test builds the entry activity once for each answer code and records
 * the toast each leaves.
 */
package com.telmerex.flocker.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brilezo.lock.wxapi.WXEntryActivity;
import com.telmerex.flocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * The share editor hands a QQ share to ShareQQActivity, which gives it to the Tencent SDK; the
 * WeChat entry shows WeChat's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void qqShareGoesFromTheEditorThroughShareQQActivityToTheSdk() {
        // The editor binds to the lock service, so that bind is answered before the editor is
        // built.
        SysMessageTest.answerLockServiceBind();
        // ShareWay 5 is expected to select QQ, as the "Share to QQ" prefix checks.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareSettingActivity.class)
                .putExtra("ShareWay", 5).putExtra("ShareTitle", "Dandelion")
                .putExtra("ShareContent", "A scene I like").putExtra("ShareLinkUrl", "http://example.org/s/3")
                .putExtra("ShareSceneId", 3);
        ShareSettingActivity editor = Robolectric.buildActivity(ShareSettingActivity.class, intent).setup().get();
        assertEquals("Share to QQ", ((TextView) editor.findViewById(R.id.share_prefix)).getText().toString());
        ((EditText) editor.findViewById(R.id.share_content)).setText("Look at this one");
        // Sending finishes the editor and starts ShareQQActivity with the share in its intent.
        editor.findViewById(R.id.send).performClick();
        assertTrue(editor.isFinishing());

        Intent qq = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareQQActivity.class.getName(), qq.getComponent().getClassName());
        // Standard output is swapped only around the setup and restored in finally, so a failure
        // there does not leave later tests printing into this buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        ShareQQActivity share;
        try {
            share = Robolectric.buildActivity(ShareQQActivity.class, qq).setup().get();
        } finally {
            System.setOut(out);
        }
        String sent = printed.toString();
        // The summary must be the edited text, not the original ShareContent, and the image URL is
        // expected to be built from scene id 3.
        assertTrue(sent, sent.contains("summary=Look at this one"));
        assertTrue(sent, sent.contains("targetUrl=http://example.org/s/3"));
        assertTrue(sent, sent.contains("imageUrl=http://res.sharehost.example/locker/share/scene3_120x200.jpg"));
        assertEquals("Shared.", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }

    @Test
    public void weChatAnswerIsShownUnlessTheUserCancelled() {
        String[] shown = new String[3];
        int[] codes = {0, 1, 7};
        for (int i = 0; i < codes.length; i++) {
            // Toasts are reset each round, so a code that shows nothing reads as null rather than
            // the previous toast; code 0 gives success, 1 no toast, 7 failure, and every code
            // finishes the activity.
            ShadowToast.reset();
            Intent answer = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtra("errCode", codes[i]);
            assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
            shown[i] = ShadowToast.getTextOfLatestToast();
        }
        assertEquals("Shared to WeChat.", shown[0]);
        assertNull(shown[1]);
        assertEquals("Sharing to WeChat failed.", shown[2]);
    }
}
