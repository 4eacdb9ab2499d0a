// Stand-in for the OpenIM sample's CustomUISampleHelper: set-up of the custom chat UI. The stand-in chat screen
// uses plain views and shows no notifications or profiles, so there is nothing to set up.
package com.taobao.openimui.sample;

public class CustomUISampleHelper {

    public static void initCustomUI() {
    }
}
