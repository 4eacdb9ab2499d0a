// Stand-in for Alibaba OpenIM's YWChannel: reports the network state from ConnectivityManager.
package com.alibaba.mobileim;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.wxlib.util.SysUtil;

public class YWChannel {

    private static final YWChannel instance = new YWChannel();

    public static YWChannel getInstance() {
        return instance;
    }

    public NetWorkState getNetWorkState() {
        return new NetWorkState();
    }

    public static class NetWorkState {

        /** true when there is no connected network. Needs SysUtil.setApplication first. */
        public boolean isNetWorkNull() {
            ConnectivityManager cm = (ConnectivityManager) SysUtil.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info == null || !info.isConnected();
        }
    }
}
