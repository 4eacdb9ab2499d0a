// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map's centre, zoom or bounds.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {

    final LatLng target;
    final Float zoom;
    final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    @Override
    public String toString() {
        return "MapStatusUpdate(target=" + target + ", zoom=" + zoom + ", bounds="
                + (bounds == null ? null : bounds.southwest + "-" + bounds.northeast) + ")";
    }
}
