// Stand-in for the Baidu map SDK's OverlayOptions: the base of the marker, circle and polyline options.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
