/*
 * Shows a looping calibration animation under a toolbar titled with the calibration string.
 */
package com.bridetra.compass.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bridetra.compass.R;

/**
 * 校准
 */
public class CalibrationActivity extends BaseActivity {
    private ImageView calibrationImage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibration);
        initToolbar();
        // Called after initToolbar because BaseActivity.setTitle ignores titles until the toolbar
        // exists.
        setTitle(R.string.calibration);
        calibrationImage = (ImageView) findViewById(R.id.iv_calibration);
        // The image's background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable animationDrawable = (AnimationDrawable) calibrationImage.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();
    }
}
