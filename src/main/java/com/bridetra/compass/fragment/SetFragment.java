/*
 * A settings page whose five rows each open a screen. Every row shares this fragment as its click
 * listener. onClick maps the clicked view's id to an activity class and starts that activity.
 */
package com.bridetra.compass.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridetra.compass.R;
import com.bridetra.compass.activity.CalibrationActivity;
import com.bridetra.compass.activity.CompassStyleActivity;
import com.bridetra.compass.activity.PrivacyActivity;
import com.bridetra.compass.activity.UseDescriptionActivity;
import com.bridetra.compass.activity.UserAgreenmentActivity;

/**
 * 设置: one row for each of the settings screens.
 */
public class SetFragment extends BaseFragment implements View.OnClickListener {

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set, container, false);
        // Each row registered here needs a matching case below, or its clicks fall to the default
        // and do nothing.
        view.findViewById(R.id.tv_compass_style).setOnClickListener(this);
        view.findViewById(R.id.tv_calibration).setOnClickListener(this);
        view.findViewById(R.id.tv_use_description).setOnClickListener(this);
        view.findViewById(R.id.tv_privacy).setOnClickListener(this);
        view.findViewById(R.id.tv_user_agreement).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Set in every case that reaches startActivity, since the default returns first.
        Class<?> target;
        switch (v.getId()) {
            case R.id.tv_compass_style:
                target = CompassStyleActivity.class;
                break;
            case R.id.tv_calibration:
                target = CalibrationActivity.class;
                break;
            case R.id.tv_use_description:
                target = UseDescriptionActivity.class;
                break;
            case R.id.tv_privacy:
                target = PrivacyActivity.class;
                break;
            case R.id.tv_user_agreement:
                target = UserAgreenmentActivity.class;
                break;
            default:
                return;
        }
        // A plain explicit intent, with no extras or flags.
        startActivity(new Intent(getContext(), target));
    }
}
