/*
 * Opens the QQ share sheet as soon as the activity is created and closes itself once the user
 * comes back from QQ. onCreate reads the title, summary, link and scene id from the launching
 * intent's extras, packs them into a Bundle and hands it to the static Tencent instance.
 * onActivityResult forwards QQ's result to that same instance so the ShareQQListener callbacks can
 * fire. The firstResume flag lets the first onResume pass and finishes the activity on the next
 * one.
 */
package com.telmerex.flocker.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tauth.Tencent;

public class ShareQQActivity extends Activity{

    /**
     * Static so onActivityResult can reach the instance created in onCreate; onDestroy resets it
     * to null, so a result arriving after destroy makes the forwarding call throw, and the catch
     * there absorbs it.
     */
    public static Tencent tencent = null;
    private String shareTitle;
    private String shareContent;
    private String shareImagePath;
    private String shareLinkUrl;
    private int shareType;
    private int shareSceneId;
    /**
     * True only until the first onResume; any later resume means the user has returned from QQ.
     */
    private boolean firstResume = true;
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            tencent.onActivityResult(requestCode, resultCode, data);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        Intent intent = getIntent();
        // With no extras every field keeps its default, so the bundle gets null strings and scene
        // id 0.
        if(intent.getExtras()!=null){
            shareTitle = intent.getExtras().getString("ShareTitle");
            shareContent = intent.getExtras().getString("ShareContent");
            shareImagePath = intent.getExtras().getString("ShareImagePath");
            shareLinkUrl= intent.getExtras().getString("ShareLinkUrl");
            shareSceneId= intent.getExtras().getInt("ShareSceneId");
            shareType= intent.getExtras().getInt("ShareType");
        }
        firstResume = true;
        Bundle bundle = new Bundle();
        bundle.putString("title",shareTitle);
        bundle.putString("targetUrl", shareLinkUrl);
        bundle.putString("summary", shareContent);
        try{
            // The image name is built from the scene id; for scene id 3 the path ends in
            // scene3_120x200.jpg.
            bundle.putString("imageUrl", String.format("http://res.sharehost.example/locker/share/scene%1$d_120x200.jpg",shareSceneId));
        }catch(NumberFormatException e){
            bundle.putString("imageUrl", String.format("http://res.sharehost.example/locker/share/scene%1$d_120x200.jpg",1));
        }
        tencent.shareToQQ(this, bundle, new ShareQQListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tencent = null;
    }

    @Override
    protected void onResume() {
        // The first resume follows onCreate directly and must not close the screen; the second
        // follows the return from QQ, so the activity finishes.
        if(firstResume){
            firstResume=false;
        }else{
            finish();
        }
        super.onResume();
    }
    
}
