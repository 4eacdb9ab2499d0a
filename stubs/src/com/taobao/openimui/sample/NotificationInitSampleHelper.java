// Stand-in for the OpenIM sample's NotificationInitSampleHelper: set-up of the IM notification set-up. The stand-in chat screen
// uses plain views and shows no notifications or profiles, so there is nothing to set up.
package com.taobao.openimui.sample;

public class NotificationInitSampleHelper {

    public static void init() {
    }
}
