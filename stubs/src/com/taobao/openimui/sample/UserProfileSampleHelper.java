// Stand-in for the OpenIM sample's UserProfileSampleHelper: set-up of the user profile (head and nick) provider. The stand-in chat screen
// uses plain views and shows no notifications or profiles, so there is nothing to set up.
package com.taobao.openimui.sample;

public class UserProfileSampleHelper {

    public static void initProfileCallback() {
    }
}
