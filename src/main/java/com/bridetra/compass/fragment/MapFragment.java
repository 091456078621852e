/*
 * Shows a map and moves its centre to every fix that the location client reports. The map view and
 * the client are both made in onCreateView. The client locates only between onResume and onPause,
 * and the map view is told of the fragment's resume, pause and view destruction in step.
 */
package com.bridetra.compass.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.bridetra.compass.util.LocationHelper;

/**
 * 地图: a map centred on each location fix.
 */
public class MapFragment extends BaseFragment {
    private MapView mapView;
    private LocationClient locationClient;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mapView = new MapView(getContext());
        locationClient = LocationHelper.createLocationClient(getContext());
        // The listener is tied to this client, so a client made for a new view starts with a fresh
        // listener.
        locationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                // Only the centre changes; the zoom stays as the map has it.
                LatLng center = new LatLng(location.getLatitude(), location.getLongitude());
                mapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLng(center));
            }
        });
        return mapView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map view follows the fragment's lifecycle, and location fixes, one a second, run
        // only while the fragment is resumed.
        mapView.onResume();
        locationClient.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        locationClient.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the map view made in onCreateView; a returning view gets a new one.
        mapView.onDestroy();
    }
}
