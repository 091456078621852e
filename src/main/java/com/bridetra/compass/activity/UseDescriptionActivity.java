/*
 * Shows static usage instructions by inflating its layout under the shared toolbar, titled
 * use_description.
 */
package com.bridetra.compass.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.bridetra.compass.R;

public class UseDescriptionActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_use_description);
        initToolbar();
        setTitle(R.string.use_description);
    }
}
