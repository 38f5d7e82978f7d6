/*
 * Shows the scenes of one category in a single fragment, titled with the labelName extra when one
 * is given.
 */
package com.telmerex.flocker.settings;

import android.os.Bundle;

import com.telmerex.flocker.R;

/**
 * The scenes of one category (extras labelCode, labelName).
 */
public class ScenesPerCategoryActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        String name = getIntent().getStringExtra("labelName");
        if (name != null) {
            setTitle(name);
        }
        // labelCode falls back to 0 when the extra is missing; the fragment is added only on a
        // first creation, since a re-created activity gets it back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container,
                    CategorySceneFragment.newInstance(getIntent().getIntExtra("labelCode", 0))).commit();
        }
    }
}
