// Stand-in for the Baidu map SDK's SDKInitializer: marks the map SDK ready.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static volatile boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
