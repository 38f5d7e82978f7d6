/*
 * Guide screen with two buttons: one opens SettingsActivity and closes the guide, the other opens
 * a download page in a browser.
 */
package com.telmerex.flocker.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.telmerex.flocker.R;

public class SingleVerGuideActivity extends BaseActivity implements View.OnClickListener {


    @Override
    public void onClick(final View view) {
        try {
            if (view.getId() == R.id.gotologin) {
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                // Finishing removes the guide from the back stack, so Back from settings does not
                // return here.
                finish();
            } else if (view.getId() == R.id.gotodownload) {
                Uri uri = Uri.parse("http://fl.downloads.example/down_206.html");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                // The guide is not finished here, so it is still showing when the user returns
                // from the browser.
                startActivityForResult(it, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_guide);
        findViewById(R.id.gotologin).setOnClickListener(this);
        findViewById(R.id.gotodownload).setOnClickListener(this);
    }
}
