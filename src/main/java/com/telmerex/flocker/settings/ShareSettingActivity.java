/*
 * Lets the user edit and send a share message through one of several share ways, chosen by the
 * "ShareWay" extra. onCreate reads the extras, shows an optional image preview and picks a
 * ShareHelper for ways 0, 1 and 5. Tapping send either authorizes first or pushes all fields into
 * the helper, shares and finishes. The helpers report back through the ShareAuthListener and
 * ShareCancelListener methods, which show result dialogs. For ways 1 and 5, authorization results
 * come back through onActivityResult and are passed to that helper's static authHandler.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilezo.lock.auth.OAuthManager;
import com.telmerex.flocker.R;
import com.telmerex.flocker.settings.share.ShareAuthListener;
import com.telmerex.flocker.settings.share.ShareCancelListener;
import com.telmerex.flocker.settings.share.ShareHelper;
import com.telmerex.flocker.settings.share.ShareWayDefaultHelper;
import com.telmerex.flocker.settings.share.ShareWayImageHelper;
import com.telmerex.flocker.settings.share.ShareWayQQHelper;
import com.telmerex.flocker.settings.function.DialogUtils;

public class ShareSettingActivity extends BaseSettingActivity 
            implements TextWatcher, View.OnClickListener, ShareAuthListener, ShareCancelListener {
    private String shareTitle;
    private String shareContent;
    private String shareImagePath;
    private String shareLinkUrl;
    private int shareType;
    private int shareSceneId;
    private int shareWay;
    private Bitmap previewBitmap;
    private EditText inputField;
    private TextView countView;
    private ImageView previewView;
    private ImageView clearImageView;
    /**
     * Indexed directly by shareWay, in onCreate and in onAuthSuccess, so ways 0 to 5 map to these
     * six labels and any other value throws.
     */
    private int[] shareWayLabelIds = {R.string.auth_sina_weibo,
            R.string.auth_qq_weibo,
            R.string.auth_douban,
            R.string.auth_google_buzz,
            R.string.auth_wechat,
            R.string.auth_qq};
    /**
     * Stays null for every way except 0, 1 and 5; the send button then does nothing.
     */
    private ShareHelper shareHelper;

    @Override
    public void afterTextChanged(Editable editable) {
        // Shows the current text length followed by a space, e.g. "12 " after typing twelve
        // characters.
        countView.setText(editable.length() + " ");
    }

    @Override
    public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
    }

    @Override
    protected final void setupContentView() {
        // onCreate looks up views right after super.onCreate, so this layout has to be in place by
        // then.
        super.setupContentView();
        setContentView(R.layout.share_screen);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only ways 1 and 5 route results to an auth handler; results for any other way are
        // dropped.
        if (shareWay == 1) {
            ShareWayImageHelper.authHandler.onActivityResult(requestCode, resultCode, data);
        } else if (shareWay==5) {
            ShareWayQQHelper.authHandler.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    public void onClick(final View view) {
        try {
            if (view.getId() == R.id.send) {
                String shareContentInput = inputField.getText().toString();
                // An empty input falls back to the original content, which onCreate also shows as
                // the hint.
                if (TextUtils.isEmpty(shareContentInput)) {
                    shareContentInput = shareContent;
                }
                if (shareHelper != null) {
                    if (shareHelper.isAuthorized()) {
                        // A hidden preview means the user cleared the image or it never decoded,
                        // so the path is dropped and no image is sent.
                        if(previewView.getVisibility()!=View.VISIBLE){
                            shareImagePath=null;
                        }
                        shareHelper.setActivity(this);
                        shareHelper.setContent(shareContentInput);
                        shareHelper.setTitle(shareTitle);
                        shareHelper.setLinkUrl(shareLinkUrl);
                        shareHelper.setImagePath(shareImagePath);
                        shareHelper.setShareType(shareType);
                        shareHelper.setSceneId(shareSceneId);
                        shareHelper.share();
                        // The screen closes right after share() returns, so the helper gets this
                        // activity through setActivity before the activity finishes.
                        finish();
                    } else {
                        // Authorization only; nothing is sent, and the user must tap send again
                        // after onAuthSuccess.
                        shareHelper.authorize();
                    }
                }
            } else if (view.getId() == R.id.share_preview) {
                // The count view doubles as a clear button: tapping it empties the input and hides
                // itself.
                countView.setVisibility(View.GONE);
                inputField.setText(null);
            } else if (view.getId() == R.id.clear_shared_image) {
                // Hiding the preview is all that clearing takes; the send branch checks its
                // visibility to decide whether to keep the image.
                clearImageView.setVisibility(View.GONE);
                previewView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savestate) {
        super.onCreate(savestate);
        inputField = (EditText) findViewById(R.id.share_content);
        inputField.addTextChangedListener(this);
        countView = (TextView) findViewById(R.id.share_preview);
        countView.setOnClickListener(this);

        clearImageView = (ImageView) findViewById(R.id.clear_shared_image);
        previewView = (ImageView) findViewById(R.id.share_image);

        clearImageView.setOnClickListener(this);
        Intent intent = getIntent();
        if(intent.getExtras()!=null){
            // Without extras shareWay stays 0, so the default helper and the first label are used.
            shareWay = intent.getExtras().getInt("ShareWay");
            shareTitle = intent.getExtras().getString("ShareTitle");
            shareContent = intent.getExtras().getString("ShareContent");
            shareImagePath = intent.getExtras().getString("ShareImagePath");
            shareLinkUrl= intent.getExtras().getString("ShareLinkUrl");
            shareType= intent.getExtras().getInt("ShareType");
            shareSceneId= intent.getExtras().getInt("ShareSceneId");
        }
        TextView prefixView = (TextView) findViewById(R.id.share_prefix);
        prefixView.setText(getString(R.string.share_way_desc_post) + getString(shareWayLabelIds[shareWay]));
        // The image is previewed unless the way is 5 and shareType is 1; e.g. way 5 with type 2
        // still decodes and shows it.
        if (!TextUtils.isEmpty(shareImagePath) 
                && (shareWay!=5 || shareType!=1)) {
            previewBitmap = BitmapFactory.decodeFile(shareImagePath);
            // If decoding fails nothing is made visible here, and the send branch drops the image
            // path whenever the preview is not visible.
            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                previewView.setImageBitmap(previewBitmap);
                previewView.setVisibility(View.VISIBLE);
                clearImageView.setVisibility(View.VISIBLE);
            }
        }
        if (!TextUtils.isEmpty(shareContent))
            inputField.setHint(shareContent);

        switch (shareWay) {
            case 0:
                shareHelper = new ShareWayDefaultHelper(this, this);
                break;
            case 1:
                shareHelper = new ShareWayImageHelper(this, this);
                break;
            case 5:
                shareHelper = new ShareWayQQHelper(this, this);
                break;
            default:
                break;
        }
        findViewById(R.id.send).setOnClickListener(this);
    }

    @Override
    public final void onAuthCancel() {
        DialogUtils.showMessage(this, "授权取消！");
    }

    @Override
    public final void onAuthFailed(String msg) {
        DialogUtils.showMessage(this, "授权失败！" + msg);
    }

    @Override
    public final void onAuthSuccess(int way) {
        // Way 0 is tracked as a common authorization and all other ways as other; the label again
        // comes from shareWayLabelIds[way].
        if(way==0){
            OAuthManager.getInstance().trackCommonAuthSuccess();
        }else{
            OAuthManager.getInstance().trackOtherAuthSuccess();
        }
        DialogUtils.showMessage(this, getString(shareWayLabelIds[way]) + "授权成功！");
    }

    @Override
    public final void onNotAvailable() {
        DialogUtils.showMessageById(this, R.string.share_ready_to_send);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The decoded preview is released here; it stays null when there was no image or decoding
        // was skipped.
        if(previewBitmap!=null){
            previewBitmap.recycle();
        }
    }

    @Override
    public final void onShareError(String msg) {
        DialogUtils.showMessage(this, getString(R.string.share_error) + msg);
    }

    @Override
    public void onTextChanged(CharSequence cs, int start, int before, int count) {
        try {
            // The count view is shown only while the input has text.
            if (TextUtils.isEmpty(inputField.getText().toString())) {
                countView.setVisibility(View.GONE);
            } else {
                countView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
