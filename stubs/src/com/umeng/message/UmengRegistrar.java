// Stand-in for Umeng push's UmengRegistrar: the registration id handed to the register callback.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    /** The id given to PushAgent.onRegistered, or null before one was given. */
    public static String getRegistrationId(Context context) {
        return PushAgent.getInstance(context).getRegistrationId();
    }
}
