/*
 * Checks the smaller screens under Robolectric: ARActivity's heading text, north markers and
 * camera preview lifecycle; the looping calibration animation; compass-style selection and its
 * broadcast to the main screen; and the web pages and titles of the privacy, agreement and
 * use-description screens. assertChecked reads the dial grid's views fresh from its adapter to see
 * which dial is marked.
 */
package com.bridetra.compass.activity;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridetra.compass.R;
import com.bridetra.compass.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void arShowsHeadingAndNorthSideAndPreviewsTheCamera() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        // Both sensors are added before the activity is built, so ARActivity finds them when it
        // registers its listeners.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(orientation);
        ActivityController<ARActivity> controller = Robolectric.buildActivity(ARActivity.class).setup();
        ARActivity activity = controller.get();
        TextView direction = activity.findViewById(R.id.tv_direction);
        View left = activity.findViewById(R.id.ll_left_north);
        View right = activity.findViewById(R.id.ll_right_north);
        float[] readings = {30, 270, 0};
        String[] texts = {"东北30°", "正西", "正北"};
        // Each row is {left marker, right marker}: 30° shows the left marker, 270° the right one,
        // and 0° neither.
        int[][] sides = {{View.VISIBLE, View.GONE}, {View.GONE, View.VISIBLE}, {View.GONE, View.GONE}};
        for (int i = 0; i < readings.length; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(orientation).setValues(new float[]{readings[i], 0, 0}).build());
            // The activity's handler refresh updates the text, so 40 ms of looper time must pass
            // before it is read.
            ShadowLooper.idleMainLooper(40, TimeUnit.MILLISECONDS);
            assertEquals(texts[i], direction.getText().toString());
            assertEquals(texts[i], sides[i][0], left.getVisibility());
            assertEquals(texts[i], sides[i][1], right.getVisibility());
        }

        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.surface)).getFakeSurfaceHolder();
        // The callback list is copied first, because a callback may add or remove itself while the
        // list is being walked.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // The camera sits in a private field, so it is read by reflection.
        ShadowCamera camera = shadowOf((Camera) ReflectionHelpers.getField(activity, "camera"));
        assertTrue(camera.isPreviewing());
        assertEquals(holder, camera.getPreviewDisplay());
        assertEquals(90, camera.getDisplayOrientation());
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceDestroyed(holder);
        }
        // Destroying the surface must release the camera.
        assertTrue(camera.isReleased());
        // Leaving the view ends the heading's refresh chain.
        controller.pause().stop();
        assertFalse(activity.handler.hasCallbacks(activity.refreshRunnable));
    }

    @Test
    public void calibrationLoopsItsAnimation() {
        CalibrationActivity activity = Robolectric.buildActivity(CalibrationActivity.class).setup().get();
        AnimationDrawable animation = (AnimationDrawable) activity.findViewById(R.id.iv_calibration).getBackground();
        assertTrue(animation.isRunning());
        // Not one-shot, so the animation repeats for as long as the screen is up.
        assertFalse(animation.isOneShot());
        assertEquals(activity.getString(R.string.calibration), activity.toolbar.getTitle().toString());
    }

    private static void assertChecked(GridView grid, int style) {
        assertEquals(6, grid.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            // A null convertView makes the adapter build a fresh row each time, so no recycled
            // view can carry a stale check.
            View item = grid.getAdapter().getView(i, null, grid);
            assertEquals("dial " + i, i == style ? View.VISIBLE : View.GONE, item.findViewById(R.id.iv_select).getVisibility());
        }
    }

    @Test
    public void compassStyleTapSavesMovesTheCheckAndBroadcasts() {
        // Stored before either screen starts, so both screens read style 2.
        PreferenceUtil.putPreference("key_compass_style", 2);
        // The main screen is built first, so its receiver is registered by the time the style
        // screen broadcasts.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class).setup().get();
        CompassStyleActivity activity = Robolectric.buildActivity(CompassStyleActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gv_style);
        assertChecked(grid, 2);
        // Position and id are both 4, which is the fifth dial.
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
        assertEquals(4, (int) PreferenceUtil.getPreference("key_compass_style", 0));
        assertChecked(grid, 4);
        // Only the broadcast's action is checked.
        assertEquals("style", shadowOf(app).getBroadcastIntents().get(0).getAction());
        // Idling delivers the broadcast, after which the main dial shows the ic_compass4 image.
        ShadowLooper.idleMainLooper();
        ImageView dial = main.findViewById(R.id.compassView);
        assertEquals(R.mipmap.ic_compass4, shadowOf(dial.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void privacyAndAgreementLoadTheirPagesUnderTheirTitles() {
        Class<?>[] screens = {PrivacyActivity.class, UserAgreenmentActivity.class};
        String[] urls = {"https://privacy.example/personal/compass.jsp", "https://agreement.example/personal/compass_agreement.jsp"};
        int[] titles = {R.string.privacy, R.string.user_agreement};
        for (int i = 0; i < screens.length; i++) {
            BaseActivity activity = (BaseActivity) Robolectric.buildActivity(screens[i].asSubclass(BaseActivity.class)).setup().get();
            WebView web = activity.findViewById(R.id.webview);
            assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
            // Mixed content is never allowed, so an https page loads no http parts.
            assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
            assertEquals(activity.getString(titles[i]), activity.toolbar.getTitle().toString());

            // ProgressWebView adds its bar as the first child, so index 0 reaches it.
            ProgressBar bar = (ProgressBar) web.getChildAt(0);
            // Calls the view's own WebChromeClient directly, as a page load would: 40 shows the
            // bar at 40, and 100 hides it.
            shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals(40, bar.getProgress());
            shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
            assertEquals(View.GONE, bar.getVisibility());
        }
    }

    @Test
    public void useDescriptionShowsItsTitle() {
        UseDescriptionActivity activity = Robolectric.buildActivity(UseDescriptionActivity.class).setup().get();
        assertEquals(activity.getString(R.string.use_description), activity.toolbar.getTitle().toString());
    }
}
