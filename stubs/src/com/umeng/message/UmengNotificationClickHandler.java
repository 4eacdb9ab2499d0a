// Stand-in for Umeng push's UmengNotificationClickHandler: handles a tap on a push notification.
// The host hands the tapped UMessage to PushAgent.getNotificationClickHandler().
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    /** Does nothing unless overridden. */
    public void handleMessage(Context context, UMessage msg) {
    }
}
