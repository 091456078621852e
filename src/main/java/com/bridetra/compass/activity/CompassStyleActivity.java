/*
 * Shows a grid of compass styles. Tapping one marks it selected in the adapter, saves its position
 * under "key_compass_style" and sends a broadcast with action "style" so listeners can apply the
 * change. The saved value is the grid position, so it depends on the adapter's item order.
 */
package com.bridetra.compass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bridetra.compass.R;
import com.bridetra.compass.adapter.CompassStyleAdapter;
import com.bridetra.compass.util.PreferenceUtil;

public class CompassStyleActivity extends BaseActivity {
    private GridView styleGrid;
    private CompassStyleAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compass_style);

        initToolbar();
        setTitle(R.string.compass_style);

        styleGrid = (GridView) findViewById(R.id.gv_style);
        styleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setSelectedStyle(position);
                // The position is written before the broadcast goes out, so a receiver that reads
                // the preference gets the new value.
                PreferenceUtil.putPreference("key_compass_style", position);

                Intent intent = new Intent();
                intent.setAction("style");
                sendBroadcast(intent);
            }
        });

        // The adapter is created before setAdapter. The click listener reads this field, and no
        // click can arrive until the grid has it.
        if (adapter == null) {
            adapter = new CompassStyleAdapter(this);
        }
        styleGrid.setAdapter(adapter);
    }
}
