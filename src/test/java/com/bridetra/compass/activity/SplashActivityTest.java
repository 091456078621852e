/*
 * Tests SplashActivity's permission flow under Robolectric. With the three permissions granted, it
 * checks that the activity loads the city table, starts MainActivity2 and finishes. When they are
 * denied, a dialog first offers to ask again (button "重新授权", re-authorize) and requests all three
 * once more. Once one permission can no longer show a rationale, the dialog leads to the app's
 * details settings (button "去设置", go to settings). Every return from settings checks the
 * permissions again, whatever the result code. clickPositive is the shared step that presses the
 * latest dialog's positive button and drains the main looper before the next assertion.
 */
package com.bridetra.compass.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import com.bridetra.compass.db.DataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * The order here matches DENIED one to one, since onRequestPermissionsResult pairs the two
     * arrays by index.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED,
            PackageManager.PERMISSION_DENIED};

    @Test
    public void grantedPermissionsLoadCitiesAndOpenMain() {
        // Granting before the activity is built means its first check already passes, so no
        // request or dialog comes up in this test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs what the activity posted to the main looper, so the started intent and the finish
        // exist before they are asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity2.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // 101191101 is the code CityDataTest maps to Changzhou, so finding it shows the city table
        // was loaded during the splash.
        assertNotNull(DataStore.getInstance().getCityQueries().getCityByCode("101191101"));
    }

    @Test
    public void denialAsksAgainThenSettingsAndChecksOnReturn() {
        // Nothing is granted here, so setup ends with a permission request under code 1024.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);
        assertEquals(1024, shadow.getLastRequestedPermission().requestCode);
        for (String permission : PERMISSIONS) {
            // A rationale for every permission makes the denial count as not final, so the dialog
            // offers to ask again rather than go to settings.
            shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        splash.onRequestPermissionsResult(1024, PERMISSIONS, DENIED);
        assertEquals("重新授权", clickPositive());
        // The retry requests all three permissions again, not only the one whose state changed.
        assertEquals(3, shadow.getLastRequestedPermission().requestedPermissions.length);

        // Denied for good: the dialog leads to the app's settings, and the return checks again.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, false);
        // Turning off the rationale for location alone is enough for the next denial to switch the
        // dialog to the settings path.
        splash.onRequestPermissionsResult(1024, PERMISSIONS, DENIED);
        assertEquals("去设置", clickPositive());
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(1025, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        // The result code plays no part here: permissions are still denied, so the check on return
        // shows the settings dialog again and starts settings under 1025 once more.
        shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("去设置", clickPositive());
        assertEquals(1025, shadow.getNextStartedActivityForResult().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // This is the same cancelled result as before, but the permissions are now granted, so the
        // check passes and MainActivity2 is started.
        shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity2.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Casts to the support AlertDialog, so another dialog type fails here. The label is read
     * before the click, and the looper is idled after it so the click's work is done before the
     * caller asserts.
     */
    private static String clickPositive() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        String text = button.getText().toString();
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }
}
