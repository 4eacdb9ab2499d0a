// Stand-in for the Baidu map SDK's Marker: a marker overlay on a BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

    private volatile LatLng position;

    Marker(BaiduMap map, MarkerOptions options) {
        super(map, options);
        this.position = options.position;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public BitmapDescriptor getIcon() {
        return ((MarkerOptions) getOptions()).icon;
    }

    public String getTitle() {
        return ((MarkerOptions) getOptions()).title;
    }

    /** A marker is visible while it is on its map. */
    public boolean isVisible() {
        return map.overlays.contains(this);
    }
}
