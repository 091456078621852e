/*
 * Runs the launch path as one Robolectric test. It sets up the weather server and the permissions,
 * lets SplashActivity start the next screen, and opens MainActivity2 with that intent. It then
 * feeds one GPS fix with an address, waits until the temperature shows, and prints every visible
 * TextView of the first fragment's view as the compass page's contents.
 */
package com.bridetra.compass;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridetra.compass.activity.MainActivity2;
import com.bridetra.compass.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, the host (not a test: surefire's default run leaves it out). It does the host's
 * part only: the weather stand-in, the permissions, one location fix; then it prints the compass page.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.startWeather();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        // GPS is enabled before any screen starts, so the launch path sees the provider as on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Running the splash's posted work ensures the next activity has been started before it is
        // read. If the splash never starts one, next is null and the line after this throws.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashActivity -> " + next.getComponent().getShortClassName());
        // Built from the splash's intent, so MainActivity2 gets the same extras it would get in a
        // real launch.
        MainActivity2 main = Robolectric.buildActivity(MainActivity2.class, next).setup().get();

        TestSupport.feedLocation(app, 31.2989, 120.5853, 12, "江苏省", "苏州市", "姑苏区", "江苏省苏州市姑苏区人民路");
        final TextView temperature = main.findViewById(R.id.tv_temperature);
        // The temperature fills only after both the fix and the weather reply arrive; idleUntil
        // fails the run after 10 s.
        TestSupport.idleUntil(() -> temperature.getText().length() > 0);
        System.out.println("MainActivity2, compass page:");
        print(main.getSupportFragmentManager().getFragments().get(0).getView());
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            // Views without an id print with no name prefix; all others are prefixed with their
            // resource entry name.
            String name = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            System.out.println("  " + name + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
