/*
 * Shows a live camera preview with a compass reading over it. Accelerometer events, taken at most
 * once every 500 ms, set a flag when the phone moves. A Timer thread checks that flag every 500 ms
 * and asks the camera to refocus. Orientation events store the azimuth, and a Handler loop redraws
 * the heading text and the left or right north marker every 20 ms. The surface callbacks open and
 * close the camera and the focus timer, and onResume and onStop start and stop the sensors and the
 * redraw loop.
 */
package com.bridetra.compass.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.compass.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * AR经纬仪
 */
public class ARActivity extends BaseActivity {

    private Camera camera;
    private Timer timer;
    /**
     * Shared by the sensor callback, which sets it on movement, and the focus Timer thread, which
     * clears it before each autofocus request.
     */
    private boolean needFocus = true;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    private LinearLayout leftNorthLayout;
    private LinearLayout rightNorthLayout;
    private TextView directionText;

    private SensorManager sensorManager;
    private Sensor accelerometer;//加速度传感器
    private Sensor orientationSensor;//方向传感器

    /**
     * Last accepted accelerometer reading; the next accepted sample is compared against it.
     */
    private float lastX = 0;
    private float lastY = 0;
    private float lastZ = 0;
    /**
     * Time of the last accepted accelerometer sample, used to accept at most one every 500 ms.
     */
    private long lastSensorTime;
    /**
     * Stored as the negated sensor azimuth; updateDirection negates it again to get the heading.
     */
    private float azimuth; // 0°~360°
    /**
     * Smallest change in acceleration between two accepted samples that triggers a refocus.
     */
    private final float threshold = 1.0f;

    // 规格化角度
    private float normalizeAngle(float angle) {
        // Adding 720 keeps the sum non-negative for inputs down to -720. For example, -30 becomes
        // 690 % 360 = 330.
        return (angle + 720) % 360;
    }

    protected final Handler handler = new Handler();
    /**
     * Posts itself again after every run, so it keeps going until removeCallbacks stops it.
     */
    protected Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            updateDirection();
            handler.postDelayed(refreshRunnable, 20);
        }
    };


    private SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            Sensor sensor = event.sensor;
            switch (sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    long currentTime = System.currentTimeMillis();
                    // Drops samples that arrive within 500 ms of the last accepted one, so the
                    // deltas measure change over at least that interval.
                    if (currentTime - lastSensorTime < 500) {
                        return;
                    }
                    lastSensorTime = currentTime;

                    float xValue = event.values[0];
                    float yValue = event.values[1];
                    float zValue = event.values[2];
                    float deltaX = xValue - lastX;
                    float deltaY = yValue - lastY;
                    float deltaZ = zValue - lastZ;

                    lastX = xValue;
                    lastY = yValue;
                    lastZ = zValue;
                    // Length of the change vector. For example, deltas (0.6, 0.8, 0) give 1.0,
                    // which meets the threshold and requests a refocus.
                    double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
                    if (speed >= threshold) {
                        needFocus = true;
                    }
                    break;
                case Sensor.TYPE_ORIENTATION:
                    // values[0] is the azimuth in degrees. It is negated, so a reading of 30 is
                    // stored as 330.
                    azimuth = normalizeAngle(event.values[0] * -1f);
                    break;
            }
        }
    };

    private void updateDirection() {
        StringBuilder sb = new StringBuilder();
        // Undoes the negation, giving 0 for north and 90 for east. A stored 330 gives back 30.
        float value = normalizeAngle(azimuth * -1);

        String east = null;
        String west = null;
        String north = null;
        String south = null;

        // East and west cover 135° sectors with exclusive bounds. For example, 45 falls in east
        // and also in the north range below, so the text is "东北45°". A value of exactly 22.5 gets
        // no east or west label.
        if (value > 22.5f && value < 157.5f) {
            east = "东";
        } else if (value > 202.5f && value < 337.5f) {
            west = "西";
        }

        if (value > 112.5f && value < 247.5f) {
            south = "南";
        } else if (value < 67.5 || value > 292.5f) {
            north = "北";
        }


        if (east != null) {
            sb.append(east);
        }
        if (west != null) {
            sb.append(west);
        }
        if (south != null) {
            sb.append(south);
        }
        if (north != null) {
            sb.append(north);
        }

        // Rounding can give 360, for example from 359.6, so the switch below treats 360 like 0.
        int degrees = Math.round(value);
        // This text is replaced by a single cardinal word when the rounded degree is exactly 0,
        // 90, 180, 270 or 360.
        directionText.setText(sb.append(degrees).append("°").toString());
        switch (degrees){
            case 0:
                directionText.setText("正北");
                break;
            case 90:
                directionText.setText("正东");
                break;
            case 180:
                directionText.setText("正南");
                break;
            case 270:
                directionText.setText("正西");
                break;
            case 360:
                directionText.setText("正北");
                break;
        }

        // No marker at true north. Degrees 1 to 180 show the left marker, and 181 to 359 show the
        // right marker.
        if(degrees == 0 ||degrees == 360 ){
            leftNorthLayout.setVisibility(View.GONE);
            rightNorthLayout.setVisibility(View.GONE);
            return;
        }else if(degrees > 0 && degrees <= 180){
            leftNorthLayout.setVisibility(View.VISIBLE);
            rightNorthLayout.setVisibility(View.GONE);
            return;
        }
        leftNorthLayout.setVisibility(View.GONE);
        rightNorthLayout.setVisibility(View.VISIBLE);

    }

    /**
     * Cancels any running focus timer and releases any open camera first, so a second
     * surfaceCreated does not leave two of them alive.
     */
    private void openCamera() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Opens camera id 0. If setPreviewDisplay fails, the error is only printed and the preview
        // is still started.
        camera = Camera.open(0);
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The preview is rotated 90° whenever the activity is not in landscape.
        if (ARActivity.this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            camera.setDisplayOrientation(90);
        } else {
            camera.setDisplayOrientation(0);
        }
        camera.startPreview();
        startAutoFocus();
    }

    /**
     * The Timer thread runs the task right away and then every 500 ms. Because needFocus starts
     * true, the first run focuses at once. The flag is cleared before the call, so a failed
     * request is not retried until the phone moves again.
     */
    private void startAutoFocus() {
        needFocus = true;
        timer = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                if (needFocus) {
                    try {
                        needFocus = false;
                        camera.autoFocus(new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                            }
                        });
                    } catch (Exception e) {

                    }
                }
            }
        };
        timer.schedule(task, 0, 500);
    }

    /**
     * Releases the camera without stopping the preview; surfaceDestroyed stops the preview before
     * it calls this.
     */
    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ar);
        directionText = (TextView) findViewById(R.id.tv_direction);
        leftNorthLayout = (LinearLayout) findViewById(R.id.ll_left_north);
        rightNorthLayout = (LinearLayout) findViewById(R.id.ll_right_north);
        surfaceView = (SurfaceView) findViewById(R.id.surface);
        surfaceView.setKeepScreenOn(true);
        surfaceHolder = surfaceView.getHolder();
        // Fixes the surface buffer size at 1280×720, whatever the view's size on screen.
        surfaceView.getHolder().setFixedSize(1280, 720);                        // 设置显示器大小
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);// 设置显示器类型

        surfaceHolder.addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Cancels the timer before releasing the camera, so the timer starts no new focus
                // task on a released camera.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (camera != null) {
                    camera.stopPreview();
                    releaseCamera();
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                openCamera();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }
        });

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Can be null on devices without this sensor; onResume registers it only when present.
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseCamera();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both sensors feed the same listener, which tells their events apart by sensor type.
        sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
        if (orientationSensor != null) {
            sensorManager.registerListener(sensorListener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // One refresh chain at a time: a resume after a pause alone finds the last one still posted.
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 20);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration and the refresh chain started in onResume.
        sensorManager.unregisterListener(sensorListener);
        handler.removeCallbacks(refreshRunnable);
    }
}
