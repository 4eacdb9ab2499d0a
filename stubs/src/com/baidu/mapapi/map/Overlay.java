// Stand-in for the Baidu map SDK's Overlay: something put on a BaiduMap from an OverlayOptions.
package com.baidu.mapapi.map;

public class Overlay {

    final BaiduMap map;
    private final OverlayOptions options;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    /** The options this overlay was made from (MarkerOptions, CircleOptions or PolylineOptions). */
    public OverlayOptions getOptions() {
        return options;
    }

    public void remove() {
        map.overlays.remove(this);
    }
}
