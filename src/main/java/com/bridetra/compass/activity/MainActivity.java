/*
 * Hosts four tab pages in one container and switches between them by hiding the current fragment
 * and showing the selected one, so each page keeps its state. The compass page is added in
 * onCreate. The other three are created on the first selection of their tab and added to the
 * container then. A task posted at startup compares the app's signing-certificate hash with a
 * fixed value and runs a review-prompt schedule stored in preferences.
 */
package com.bridetra.compass.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.RadioGroup;

import com.bridetra.compass.R;
import com.bridetra.compass.fragment.BaseFragment;
import com.bridetra.compass.fragment.CompassFragment;
import com.bridetra.compass.fragment.MapFragment;
import com.bridetra.compass.fragment.NewLevelFragment;
import com.bridetra.compass.fragment.SetFragment;
import com.bridetra.compass.util.DateUtils;
import com.bridetra.compass.util.DisplayUtils;
import com.bridetra.compass.util.PreferenceUtil;
import com.bridetra.compass.util.SignatureUtil;

import java.util.List;

public class MainActivity extends BaseActivity {
    private RadioGroup tabGroup;
    private CompassFragment compassFragment;
    private NewLevelFragment levelFragment;
    private MapFragment mapFragment;
    private SetFragment setFragment;
    /**
     * Whichever page is visible. switchFragment hides it, so onCreate sets it before any tab can
     * change.
     */
    private BaseFragment currentFragment;

    /**
     * Re-selecting the visible page returns without a transaction. The fragment manager throws if
     * a fragment is added twice, so a page is added only the first time it is shown.
     */
    private void switchFragment(BaseFragment fragment) {
        if (fragment == currentFragment) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(currentFragment);
        currentFragment = fragment;
        if (!fragment.isAdded()) {
            transaction.add(R.id.fl_container, fragment);
        }
        transaction.show(fragment).commit();
    }

    /**
     * Computes SHA256 hashes of the app's signing certificates and compares only the first one
     * with a fixed hex string. A null or empty result skips the check. On a mismatch it shows a
     * non-cancelable dialog whose single button finishes the activity.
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
     * A non-empty "key_is_show_comment_tips" stops everything. With no "key_date" yet, it stores
     * getFormattedDate(1) and shows nothing on this run. On later runs the dialog appears once the
     * current date string equals or sorts after the stored one. That is a plain string comparison,
     * so it orders dates only if DateUtils writes both in the same fixed-width, year-first form.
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
     * The check runs from a delayed task, so the activity may already be finishing. Showing a
     * dialog then can fail with a bad window token.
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
                        // "Later" pushes the stored date to getFormattedDate(7), so the prompt
                        // waits until the current date reaches that value.
                        String target = DateUtils.getFormattedDate(7);
                        PreferenceUtil.putPreference("key_date", target);
                    }
                })
                .setPositiveButton(getString(R.string.comment_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Setting this flag makes checkCommentTips return at once on every later
                        // launch.
                        PreferenceUtil.putPreference("key_is_show_comment_tips", "true");
                        DisplayUtils.openAppStore(MainActivity.this);
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The pages are made anew below, so the fragment manager restores none of the old ones.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        tabGroup = (RadioGroup) findViewById(R.id.rg_bottom);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The compass case reuses the instance made in onCreate. The other tabs create
                // their fragment on first use and keep it in its field for later switches.
                BaseFragment target = null;
                switch (checkedId) {
                    case R.id.rb_compass:
                        target = compassFragment;
                        break;
                    case R.id.rb_level:
                        if (levelFragment == null) {
                            levelFragment = new NewLevelFragment();
                        }
                        target = levelFragment;
                        break;
                    case R.id.rb_map:
                        if (mapFragment == null) {
                            mapFragment = new MapFragment();
                        }
                        target = mapFragment;
                        break;
                    case R.id.rb_set:
                        if (setFragment == null) {
                            setFragment = new SetFragment();
                        }
                        target = setFragment;
                        break;
                    default:
                        // An unknown id returns before switchFragment, so the visible page stays.
                        return;
                }
                switchFragment(target);
            }
        });

        compassFragment = new CompassFragment();
        // The first page is added and shown directly rather than through switchFragment, because
        // switchFragment hides currentFragment and there is none yet.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fl_container, compassFragment)
                .show(compassFragment)
                .commit();
        currentFragment = compassFragment;

        // Runs 200 ms after creation. Exceptions are printed and swallowed, so a failing check
        // does not crash the app. If checkSignature throws, though, checkCommentTips is skipped
        // for this launch.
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
}
