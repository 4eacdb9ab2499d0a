// Stand-in for the Baidu map SDK's BitmapDescriptor: keeps the resource id, bitmap or view it was made from.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

public class BitmapDescriptor {

    private final int resourceId;
    private Bitmap bitmap;
    private View view;
    private boolean recycled;

    BitmapDescriptor(int resourceId, Bitmap bitmap, View view) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
        this.view = view;
    }

    /** The drawable id given to fromResource, 0 otherwise. */
    public int getResourceId() {
        return resourceId;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public View getView() {
        return view;
    }

    public boolean isRecycled() {
        return recycled;
    }

    /** Lets go of the bitmap and view. */
    public void recycle() {
        bitmap = null;
        view = null;
        recycled = true;
    }
}
