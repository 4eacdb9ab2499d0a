// Stand-in for Alibaba OpenIM's SysUtil: keeps the application the IM stand-in works in.
package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.Context;

public class SysUtil {

    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    /** The stand-in runs no separate IM (TCMS) service process, so no process is that one. */
    public static boolean isTCMSServiceProcess(Context context) {
        return false;
    }
}
