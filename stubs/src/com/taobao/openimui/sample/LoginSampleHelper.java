// Stand-in for the OpenIM sample's LoginSampleHelper: makes the user's YWIMKit and signs the user in
// (in this process; the callback runs on the main thread). It holds no accounts, so the password
// is not checked: the app's own backend checked it before.
package com.taobao.openimui.sample;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;

public class LoginSampleHelper {

    private static final LoginSampleHelper instance = new LoginSampleHelper();

    private Application application;
    private volatile YWIMKit imKit;
    private volatile String loginUserId;

    public static LoginSampleHelper getInstance() {
        return instance;
    }

    public void initSDK_Sample(Application application) {
        this.application = application;
    }

    /** Makes the kit for this user, unless the current kit already is that user's. */
    public void initIMKit(String userId, String appKey) {
        if (imKit == null || !imKit.getUserId().equals(userId)) {
            imKit = new YWIMKit(application, userId, appKey);
        }
    }

    public void login_Sample(String userId, String password, String appKey, final IWxCallback callback) {
        initIMKit(userId, appKey);
        loginUserId = userId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
            }
        });
    }

    public YWIMKit getIMKit() {
        return imKit;
    }

    /** The user id of the last login, or null. */
    public String getLoginUserId() {
        return loginUserId;
    }
}
