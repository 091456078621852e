/*
 * Base activity that sets up an optional toolbar with a back button and reports page resume and
 * pause to Umeng.
 */
package com.bridetra.compass.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.bridetra.compass.R;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {

    public Toolbar toolbar;

    /**
     * Subclasses set this to false before initToolbar to leave out the navigation icon.
     */
    protected boolean showBackButton = true;


    /**
     * Must be called after setContentView. If the layout has no view with this id, toolbar stays
     * null and nothing is set up.
     */
    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (showBackButton) {
                toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackClicked(v);
                    }
                });
            }
        }
    }


    /**
     * Subclasses override this to change what the toolbar's back arrow does; by default it closes
     * the activity.
     */
    protected void onBackClicked(View v) {
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void setTitle(int titleId) {
        // When toolbar is null, such as before initToolbar, the call is ignored completely and the
        // activity title does not change.
        if (toolbar != null) {
            toolbar.setTitle(titleId);
            super.setTitle(titleId);
        }
    }
}
