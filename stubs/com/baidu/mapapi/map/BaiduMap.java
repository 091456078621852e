/*
 * Stand-in for the Baidu map SDK's BaiduMap, the controller of one MapView: it hands a new map
 * state to the view that shows it.
 */
package com.baidu.mapapi.map;

public class BaiduMap {
    private final MapView mapView;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapView.showCenter(update.center);
    }
}
