/*
 * Hosts four pages in a ViewPager, with paging set off through setPageEnabled(false) and the
 * bottom radio tabs choosing the page by index. At creation it toasts if the GPS provider is off.
 * While the activity is started, an observer on the location-providers setting forwards the GPS
 * state to the compass page. A task posted at startup compares the signing-certificate hash with a
 * fixed value and runs a review-prompt schedule kept in preferences.
 */
package com.bridetra.compass.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.RadioGroup;

import com.bridetra.compass.R;
import com.bridetra.compass.fragment.CompassFragment;
import com.bridetra.compass.fragment.MapFragment;
import com.bridetra.compass.fragment.NewLevelFragment;
import com.bridetra.compass.fragment.SetFragment;
import com.bridetra.compass.util.DateUtils;
import com.bridetra.compass.util.DisplayUtils;
import com.bridetra.compass.util.PreferenceUtil;
import com.bridetra.compass.util.SignatureUtil;
import com.bridetra.compass.util.StatusBarUtils;
import com.bridetra.compass.util.ToastUtil;
import com.bridetra.compass.view.MyViewPager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity2 extends BaseActivity {
    private RadioGroup tabGroup;
    private MyViewPager viewPager;
    private CompassFragment compassFragment;
    private NewLevelFragment levelFragment;
    private MapFragment mapFragment;
    private SetFragment setFragment;
    /**
     * List order is page order, and the tab handler relies on it: compass 0, level 1, map 2,
     * settings 3.
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * All four pages are created up front. With only four pages, an off-screen limit of 4 keeps
     * every page alive instead of having it destroyed when it scrolls out of range.
     */
    private void initViewPager() {
        viewPager = (MyViewPager) findViewById(R.id.viewpager);
        compassFragment = new CompassFragment();
        fragments.add(compassFragment);
        levelFragment = new NewLevelFragment();
        fragments.add(levelFragment);
        mapFragment = new MapFragment();
        fragments.add(mapFragment);
        setFragment = new SetFragment();
        fragments.add(setFragment);

        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        // Starts on the compass page, which matches index 0 in fragments.
        viewPager.setPageEnabled(false);

        viewPager.setCurrentItem(0);
    }

    /**
     * Only the first of the returned SHA256 certificate hashes is compared, and a null or empty
     * list skips the check. On a mismatch the dialog cannot be dismissed by back or outside taps,
     * and its button finishes the activity.
     */
    private void checkSignature() {
        List<String> signatures = SignatureUtil.getSignatureHashes(this, getPackageName(), "SHA256");
        if (signatures == null || signatures.size() == 0) {
            return;
        }

        if (!signatures.get(0).equals("5f7dcd161b4e0699782af52747fbe622852bda377e3a058c311ed109ca86265c")) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.warning))
                    .setMessage(getString(R.string.piracy_tips))
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Once "key_is_show_comment_tips" is set nothing runs. The first run only seeds "key_date"
     * with getFormattedDate(1). Later runs prompt when today's string is equal to or lexically
     * after the stored one, which works as a date test only for same-width, year-first strings.
     */
    private void checkCommentTips() {
        String isShow = (String) PreferenceUtil.getPreference("key_is_show_comment_tips", "");
        if (TextUtils.isEmpty(isShow)) {
            String preferDate = (String) PreferenceUtil.getPreference("key_date", "");
            if (!TextUtils.isEmpty(preferDate)) {
                String current = DateUtils.getCurrentDate();
                if (current.equals(preferDate) || current.compareTo(preferDate) > 0) {
                    //弹框
                    showCommentDialog();
                }
                return;
            }
            String current = DateUtils.getFormattedDate(1);
            PreferenceUtil.putPreference("key_date", current);
        }
    }

    /**
     * Guards against showing a dialog on an activity that has already started finishing before
     * this delayed call ran.
     */
    private void showCommentDialog() {
        if (isFinishing()) {
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.comment_tips_title))
                .setMessage(getString(R.string.comment_tips_content))
                .setNegativeButton(getString(R.string.comment_later), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // "Later" moves the stored date to getFormattedDate(7). "Now" sets the
                        // flag that stops all later prompts and opens the app store.
                        String target = DateUtils.getFormattedDate(7);
                        PreferenceUtil.putPreference("key_date", target);
                    }
                })
                .setPositiveButton(getString(R.string.comment_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PreferenceUtil.putPreference("key_is_show_comment_tips", "true");
                        DisplayUtils.openAppStore(MainActivity2.this);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Checks only once at creation. Later changes reach the compass page through locationObserver
     * instead.
     */
    private void checkGpsEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            ToastUtil.showLongToast(getApplicationContext(), "请打开GPS");
        }
    }

    /**
     * Built with a null handler, so onChange can arrive on a binder thread rather than the main
     * thread, hence runOnUiThread. It re-reads the provider state instead of trusting what
     * changed.
     */
    private ContentObserver locationObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);

            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            final boolean isEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // compassFragment is assigned in initViewPager during onCreate, before onStart
                    // registers this observer, so it is set by the time changes arrive.
                    compassFragment.setLocationActive(isEnabled);
                }
            });
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The pages are made anew below, so the fragment manager restores none of the old ones.
        super.onCreate(null);
        setContentView(R.layout.activity_main2);

        // Pads the pager by the status bar height.
        StatusBarUtils.setStatusBarPadding(this, 0, findViewById(R.id.viewpager));

        initViewPager();

        tabGroup = (RadioGroup) findViewById(R.id.rg_bottom);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_compass:
                        // Passing false jumps straight to the page with no scroll animation. Each
                        // index matches the fragments list order.
                        viewPager.setCurrentItem(0, false);
                        break;
                    case R.id.rb_level:
                        viewPager.setCurrentItem(1, false);
                        break;
                    case R.id.rb_map:
                        viewPager.setCurrentItem(2, false);
                        break;
                    case R.id.rb_set:
                        viewPager.setCurrentItem(3, false);
                        break;
                    default:
                        break;
                }
            }
        });

        checkGpsEnabled();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    checkSignature();
                    checkCommentTips();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 200);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so changes made while the activity is
        // stopped are not reported. The compass page is not updated on return until the setting
        // changes again.
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, locationObserver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getContentResolver().unregisterContentObserver(locationObserver);
    }

    /**
     * Serves pages straight from the activity's fragments list. The pager asks getItem only for
     * positions whose fragment the manager does not already hold.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The fixed count must match the size of fragments. A larger count would make getItem
            // throw IndexOutOfBoundsException.
            return 4;
        }
    }
}
