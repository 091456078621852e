/*
 * Exercises both main screens, MainActivity2 and MainActivity. It checks that each tab shows its
 * page, also after a rebuild; that the level page listens to the accelerometer only while shown;
 * and that the map page shows the fix. It also checks that settings rows open their screens, that
 * GPS state drives the latitude tip, and that the rating and signature dialogs appear after their
 * delay. page finds a fragment by type, shownPage finds the one the user sees, and tab clicks a
 * tab and drains the main looper.
 */
package com.bridetra.compass.activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.Signature;
import android.database.ContentObserver;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bridetra.compass.R;
import com.bridetra.compass.TestSupport;
import com.bridetra.compass.fragment.CompassFragment;
import com.bridetra.compass.fragment.MapFragment;
import com.bridetra.compass.fragment.NewLevelFragment;
import com.bridetra.compass.fragment.SetFragment;
import com.bridetra.compass.util.DateUtils;
import com.bridetra.compass.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Every test starts with fine location granted, so the screens start locating without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Returns the first added fragment of the given type; a missing fragment fails the test rather
     * than returning null.
     */
    private static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type + " not added");
    }

    /** The page the user sees: the ViewPager's primary page, or the one MainActivity left unhidden. */
    private static Fragment shownPage(FragmentActivity activity) {
        Fragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // MainActivity2 pages through a ViewPager, which sets the user-visible hint only on
            // its primary page. MainActivity instead hides every page but one.
            if (activity instanceof MainActivity2 ? fragment.getUserVisibleHint() : !fragment.isHidden()) {
                // Fails as soon as a second page counts as shown, so this check also catches pages
                // left visible after a switch.
                assertNull("two pages shown", shown);
                shown = fragment;
            }
        }
        return shown;
    }

    private static void tab(FragmentActivity activity, int id) {
        activity.findViewById(id).performClick();
        // The click posts the page switch, and idling runs it before the caller looks.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachTabShowsItsPageInBothHosts() {
        // The order ends on the compass tab, so every page is left once and the start page is
        // checked again on return.
        int[] tabs = {R.id.rb_set, R.id.rb_map, R.id.rb_level, R.id.rb_compass};
        Class<?>[] pages = {SetFragment.class, MapFragment.class, NewLevelFragment.class, CompassFragment.class};
        for (Class<? extends FragmentActivity> host : new Class[]{MainActivity2.class, MainActivity.class}) {
            ActivityController<? extends FragmentActivity> controller = Robolectric.buildActivity(host).setup();
            // The second round runs after a rotation has rebuilt the host: still one page of each kind.
            for (int round = 0; round < 2; round++, controller.recreate()) {
                FragmentActivity activity = controller.get();
                assertTrue(shownPage(activity) instanceof CompassFragment);
                for (int i = 0; i < tabs.length; i++) {
                    tab(activity, tabs[i]);
                    assertTrue(host + " tab " + i, pages[i].isInstance(shownPage(activity)));
                }
                // Four pages per host: a rebuild that added new fragments besides the restored
                // ones would raise this count.
                assertEquals(4, activity.getSupportFragmentManager().getFragments().size());
            }
        }
    }

    @Test
    public void levelPageFollowsTheAccelerometerOnlyWhileShown() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tab(activity, R.id.rb_level);
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Right side raised 30°: the bubble moves right, the top stays level.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[]{4.905f, 0f, 8.496f}).build());
        assertEquals("左右 30°", ((TextView) activity.findViewById(R.id.tv_x_angle)).getText().toString());
        assertEquals("前后 0°", ((TextView) activity.findViewById(R.id.tv_y_angle)).getText().toString());
        View bubble = activity.findViewById(R.id.iv_bubble);
        // About 33.3 px to the right, within half a pixel, and no vertical movement.
        assertEquals(100 / 3f, bubble.getTranslationX(), 0.5f);
        assertEquals(0f, bubble.getTranslationY(), 0.01f);

        // The first pass reuses the activity already on the level tab; the second builds a fresh
        // MainActivity2.
        for (FragmentActivity host : new FragmentActivity[]{activity, Robolectric.buildActivity(MainActivity2.class).setup().get()}) {
            tab(host, R.id.rb_level);
            NewLevelFragment level = page(host, NewLevelFragment.class);
            // hasListener checks that the fragment itself is the registered SensorEventListener.
            // The fragment must therefore register and unregister itself as it is shown and
            // hidden.
            assertTrue(shadowOf(sensors).hasListener(level));
            tab(host, R.id.rb_map);
            assertFalse(shadowOf(sensors).hasListener(level));
        }
    }

    @Test
    public void mapPageCentresOnTheFix() throws Exception {
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        tab(activity, R.id.rb_map);
        // No address line: the compass page asks for no weather.
        TestSupport.feedLocation(activity, 30.5, 114.25, 20, "湖北省", "武汉市", "洪山区", "");
        TextView map = (TextView) page(activity, MapFragment.class).getView();
        // The map page's view is a TextView showing six decimals per coordinate. The fix arrives
        // through posted callbacks, so the text is polled.
        TestSupport.idleUntil(() -> "30.500000, 114.250000".equals(map.getText().toString()));
    }

    @Test
    public void eachSettingsRowOpensItsScreen() {
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        tab(activity, R.id.rb_set);
        int[] rows = {R.id.tv_compass_style, R.id.tv_calibration, R.id.tv_use_description, R.id.tv_privacy, R.id.tv_user_agreement};
        Class<?>[] screens = {CompassStyleActivity.class, CalibrationActivity.class, UseDescriptionActivity.class,
                PrivacyActivity.class, UserAgreenmentActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass sees only the
            // screen its own row started.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void gpsOffWarnsAndTheObserverReachesTheCompassPage() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is off before the screen exists, so the check at start shows the toast and the tip.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Rotated first: the toggle must reach the page that the rebuilt screen shows.
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().recreate().get();
        assertEquals("请打开GPS", ShadowToast.getTextOfLatestToast());

        View tips = activity.findViewById(R.id.iv_latitude_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Delivers the settings change to every observer registered on the allowed-providers URI,
        // as the platform does when GPS is switched on.
        for (ContentObserver observer : shadowOf(app.getContentResolver())
                .getContentObservers(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED))) {
            observer.dispatchChange(false, null);
        }
        // The observer's work is posted, and idling runs it before the tip is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, tips.getVisibility());
    }

    @Test
    public void ratingPromptDueYesterdayShowsAndLaterMovesItAWeek() {
        // A prompt date of yesterday is already due, so the next launch shows the prompt.
        PreferenceUtil.putPreference("key_date", DateUtils.getFormattedDate(-1));
        Robolectric.buildActivity(MainActivity2.class).setup();
        // The prompt is posted with a delay, so nothing shows until 200 ms of looper time have
        // passed.
        assertNull(ShadowDialog.getLatestDialog());
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button dismisses the dialog and moves the date 7 days ahead.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(DateUtils.getFormattedDate(7), PreferenceUtil.getPreference("key_date", ""));

        // "Now" opens the app's page in the store and stops the prompt for good.
        PreferenceUtil.putPreference("key_date", DateUtils.getCurrentDate());
        Robolectric.buildActivity(MainActivity2.class).setup();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button opens the package's store page and sets the flag that stops the
        // prompt, stored as the string "true".
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("true", PreferenceUtil.getPreference("key_is_show_comment_tips", ""));
    }

    @Test
    public void signatureCheckSkipsWithoutSignatureAndClosesOnAnother() {
        MainActivity2 activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // First launch: no signature under Robolectric and the rating prompt is only scheduled.
        assertNull(ShadowDialog.getLatestDialog());
        // Robolectric's package has no signatures, so the check is skipped. The first launch only
        // stores tomorrow's date for the rating prompt.
        assertEquals(DateUtils.getFormattedDate(1), PreferenceUtil.getPreference("key_date", ""));

        // With a signature present, the next launch runs the check and shows the piracy_tips
        // dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0102")};
        activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.piracy_tips),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Confirming that dialog finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
