/*
 * Static form of the same login flow: it reads the stored user id and password, and when offline
 * it shows a toast and stops. Otherwise it initialises the kit, profile callback and
 * notifications, then logs in. On success it opens FragmentTabs with a "loginSuccess" extra, and
 * on failure it logs the error code and shows the description in a toast.
 */
package com.prinevex.utils;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.YWLog;
import com.prinevex.application.MyApplication;
import com.taobao.openimui.demo.FragmentTabs;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.taobao.openimui.sample.NotificationInitSampleHelper;
import com.taobao.openimui.sample.UserProfileSampleHelper;

public class OpenIMUtil {

	/**
	 * Shared across calls and reassigned to the helper's singleton on each online login.
	 */
	private static LoginSampleHelper loginHelper;
	private static String TAG = "OpenIMUtil";

	/**
	 * 登录 OpenIM，成功后打开 FragmentTabs
	 */
	@SuppressWarnings("rawtypes")
	public static void LoginIM(final Context mContext) {

		// Without a stored "userID" the id becomes "-1".
		final String userId = String.valueOf(SharedPreferencesHelper.get()
				.getInt("userID", -1));
		final String appKey = "YOUR_APP_KEY";
		final String userPassword = SharedPreferencesHelper.get().getString(
				"userPassword_openIM", "");

		if (YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
			Toast.makeText(mContext, "网络已断开，请稍后再试哦~", Toast.LENGTH_SHORT)
					.show();
		} else {

			init(userId, appKey);
			loginHelper = LoginSampleHelper.getInstance();

			loginHelper.login_Sample(userId, userPassword,
					appKey.toString(), new IWxCallback() {

						@Override
						public void onSuccess(Object... arg0) {
							Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT)
									.show();

							YWLog.i(TAG, "login success!");

							// Built with the application context but started through the caller's
							// mContext, carrying a "loginSuccess" string extra.
							Intent i = new Intent(MyApplication.getInstance()
									.getApplicationContext(),
									FragmentTabs.class);
							i.putExtra("loginSuccess", "loginSuccess");
							mContext.startActivity(i);
						}

						@Override
						public void onProgress(int arg0) {

						}

						@Override
						public void onError(int errCode, String description) {
							// 如果登录失败，记录错误码和错误描述
							YWLog.w(TAG, "登录失败 错误码：" + errCode + "  错误信息："
									+ description);
							Toast.makeText(mContext, description,
									Toast.LENGTH_SHORT).show();
						}
					});

		}
	}

	private static void init(String userId, String appKey) {

		// Runs before login_Sample in LoginIM and sets up the kit for this user id and app key.
		LoginSampleHelper.getInstance().initIMKit(userId, appKey);
		// 用户信息提供上下文类
		UserProfileSampleHelper.initProfileCallback();
		// IMNotificationcenter提供上下文类
		NotificationInitSampleHelper.init();
	}

}
