/*
 * Turns accelerometer readings into tilt angles about the device's x and y axes. It shows the
 * angles rounded as text and moves a bubble image in proportion to them. The views, the bubble
 * range and the sensor are set in onCreateView. Every visibility change then goes through
 * updateListening, which unregisters first and registers again only when the page can be seen, so
 * readings arrive only while the page is shown.
 */
package com.bridetra.compass.fragment;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridetra.compass.R;
import com.bridetra.compass.util.DisplayUtils;

/**
 * 水平仪: the accelerometer's tilt as two angles and a bubble that drifts to the higher side.
 */
public class NewLevelFragment extends BaseFragment implements SensorEventListener {
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private TextView xAngleText;
    private TextView yAngleText;
    private ImageView bubbleImage;
    /**
     * How far the bubble may move from the centre, reached at a tilt of 90°.
     */
    private int bubbleRange;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_level, container, false);
        xAngleText = (TextView) view.findViewById(R.id.tv_x_angle);
        yAngleText = (TextView) view.findViewById(R.id.tv_y_angle);
        bubbleImage = (ImageView) view.findViewById(R.id.iv_bubble);
        bubbleRange = DisplayUtils.dp2px(getContext(), 100);
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateListening(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        updateListening(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding can change while the fragment is resumed, so listening is re-evaluated from the
        // current resumed state.
        updateListening(isResumed());
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before onCreateView, when there is no sensor manager yet; the next onResume
        // then decides.
        if (sensorManager != null) {
            updateListening(isResumed());
        }
    }

    /**
     * Listens only while the page is shown: resumed, not hidden by MainActivity and the pager's
     * current page in MainActivity2.
     */
    private void updateListening(boolean resumed) {
        // Unregistering first means repeated calls never register the listener twice.
        sensorManager.unregisterListener(this);
        if (resumed && !isHidden() && getUserVisibleHint()) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // These are raw accelerations along the device axes. Lying flat and face up gives about x
        // = 0, y = 0, z = 9.8, so both angles are 0 and the bubble sits in the centre.
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // The tilt about each axis against the plane of the other two, -90°..90°.
        double xAngle = Math.toDegrees(Math.atan2(x, Math.sqrt(y * y + z * z)));
        // For example, with x = 4.9, y = 0 and z = 8.5, atan2(4.9, 8.5) is about 30° for xAngle,
        // while yAngle is 0.
        double yAngle = Math.toDegrees(Math.atan2(y, Math.sqrt(x * x + z * z)));
        // Shown to the nearest whole degree; the bubble uses the unrounded angles.
        xAngleText.setText(getString(R.string.level_x_angle, Math.round(xAngle)));
        yAngleText.setText(getString(R.string.level_y_angle, Math.round(yAngle)));
        // x falls when the right side drops and y when the top drops; the bubble rises to the
        // other side. The screen's y axis points down, hence the minus.
        bubbleImage.setTranslationX((float) (xAngle / 90 * bubbleRange));
        bubbleImage.setTranslationY((float) (-yAngle / 90 * bubbleRange));
    }

    /**
     * Accuracy changes are not acted on; every reading is drawn as it comes.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
