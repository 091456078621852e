/*
 * Stand-in for the Baidu map SDK's MapView, which renders map tiles (the SDK is not served by the
 * package registries). This plain view shows, as text, the place where the map is centred.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class MapView extends TextView {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public BaiduMap getMap() {
        return map;
    }

    void showCenter(LatLng center) {
        // Six decimals with a dot in any locale: a centre of 39.9, 116.4 reads 39.900000,
        // 116.400000.
        setText(String.format(Locale.US, "%.6f, %.6f", center.latitude, center.longitude));
    }

    /**
     * A plain view draws nothing in the background, so there is nothing to resume, pause or free.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
