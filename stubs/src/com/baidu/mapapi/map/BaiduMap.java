// Stand-in for the Baidu map SDK's BaiduMap: keeps what it is given (overlays, my-location data and
// flag, map status, listeners, the info window shown) and lets tests read it back. It renders nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMyLocationClickListener {
        boolean onMyLocationClick();
    }

    final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
    private volatile boolean myLocationEnabled;
    private volatile MyLocationData myLocationData;
    private volatile boolean trafficEnabled;
    private volatile LatLng center;
    private volatile float zoom;
    private volatile InfoWindow infoWindow;
    private volatile OnMarkerClickListener onMarkerClickListener;
    private volatile OnMapClickListener onMapClickListener;
    private volatile OnMyLocationClickListener onMyLocationClickListener;

    BaiduMap() {
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options instanceof MarkerOptions
                ? new Marker(this, (MarkerOptions) options) : new Overlay(this, options);
        overlays.add(overlay);
        return overlay;
    }

    /** Drops every overlay and the info window. */
    public void clear() {
        overlays.clear();
        infoWindow = null;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.target != null) {
            center = update.target;
        } else if (update.bounds != null) {
            center = update.bounds.getCenter();
        }
        if (update.zoom != null) {
            zoom = update.zoom;
        }
    }

    public void showInfoWindow(InfoWindow window) {
        infoWindow = window;
    }

    public void hideInfoWindow() {
        infoWindow = null;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
        onMyLocationClickListener = listener;
    }

    /** The overlays on the map, oldest first. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public MyLocationData getMyLocationData() {
        return myLocationData;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    /** Centre of the map status, or null before any status update gave one. */
    public LatLng getCenter() {
        return center;
    }

    /** Zoom of the map status, 0 before any zoom update. */
    public float getZoom() {
        return zoom;
    }

    /** The info window shown, or null. */
    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    public OnMarkerClickListener getOnMarkerClickListener() {
        return onMarkerClickListener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    public OnMyLocationClickListener getOnMyLocationClickListener() {
        return onMyLocationClickListener;
    }
}
