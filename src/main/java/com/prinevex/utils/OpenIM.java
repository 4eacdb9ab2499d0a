/*
 * Logs the stored user into the IM service and, once login succeeds, creates a group whose member
 * list holds only that same user, saving the new group's id in the default preferences. LoginIM
 * reads the id and password from preferences, checks the network, runs init, then logs in. The
 * login success callback calls createTribeId, which gets the kit through
 * LoginSampleHelper.getInstance().getIMKit().
 */
package com.prinevex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.YWLog;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.tribe.YWTribeCreationParam;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.taobao.openimui.sample.NotificationInitSampleHelper;
import com.taobao.openimui.sample.UserProfileSampleHelper;

import java.util.ArrayList;
import java.util.List;

public class OpenIM {

	/**
	 * Assigned only in createTribeId, so it stays null until a login has succeeded.
	 */
	private YWIMKit mIMKit;
	private LoginSampleHelper loginHelper;
	private IYWTribeService mTribeService;
	private String TAG = "OpenIM";

	/**
	 * 登录 OpenIM，成功后创建求助群
	 */
	@SuppressWarnings("rawtypes")
	public void LoginIM(final Context mContext) {

		// A missing "userID" entry gives the string "-1", which is still passed to init and login.
		final String userId = String.valueOf(SharedPreferencesHelper.get()
				.getInt("userID", -1));
		final String appKey = "YOUR_APP_KEY";
		final String userPassword = SharedPreferencesHelper.get().getString(
				"userPassword_openIM", "");

		// When offline only a toast is shown, and init and login are both skipped.
		if (YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
			Toast.makeText(mContext, "网络已断开，请稍后再试哦~", Toast.LENGTH_SHORT)
					.show();
		} else {

			// The kit is initialised with the same id and key before login is attempted.
			init(userId, appKey);
			loginHelper = LoginSampleHelper.getInstance();

			loginHelper.login_Sample(userId, userPassword, appKey.toString(), new IWxCallback() {

				@Override
				public void onSuccess(Object... arg0) {
					Toast.makeText(mContext, "登录成功", Toast.LENGTH_SHORT).show();

					YWLog.i(TAG, "login success!");

					// Group creation happens only after a successful login, so a failed login
					// never creates a group.
					createTribeId();

				}

				@Override
				public void onProgress(int arg0) {

				}

				@Override
				public void onError(int errCode, String description) {
					// 如果登录失败，记录错误码和错误描述
					YWLog.w(TAG, "登录失败 错误码：" + errCode + "  错误信息：" + description);
					Toast.makeText(mContext, description, Toast.LENGTH_SHORT)
							.show();
				}
			});

		}
	}

	private static void init(String userId, String appKey) {

		LoginSampleHelper.getInstance().initIMKit(userId, appKey);
		UserProfileSampleHelper.initProfileCallback();
		NotificationInitSampleHelper.init();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void createTribeId() {

		mIMKit = LoginSampleHelper.getInstance().getIMKit();
		mTribeService = mIMKit.getTribeService();
		// 设置群聊名称
		String tribeName = "求助组";

		// 邀请的好友列表id
		List<String> users = new ArrayList<String>();
		// Read again from preferences rather than passed in, so it matches the id LoginIM used
		// unless "userID" changed in between.
		String userId = String.valueOf(SharedPreferencesHelper.get().getInt(
				"userID", -1));
		users.add(userId);

		// 成功创建之后的回调，用于获取创建成功之后群聊的详细信息。
		IWxCallback callback = new IWxCallback() {

			@Override
			public void onSuccess(Object... result) {

				// Every result object is cast to YWTribe, so a result of another type throws
				// ClassCastException.
				List<YWTribe> tribeList = new ArrayList<YWTribe>();
				for (int i = 0; i < result.length; i++) {
					tribeList.add((YWTribe) result[i]);
				}
				Log.i(TAG, "tribeList.size() is " + tribeList.size());
				
				// Only the first group is stored. With an empty result nothing is written and any
				// earlier "tribeId" stays.
				if (tribeList.size() > 0) {
					YWTribe tribe = tribeList.get(0);
					long tribeId = tribe.getTribeId();
					SharedPreferences.Editor sharedata = SharedPreferencesHelper.get().edit();
					
					// Overwrites any previous "tribeId", and commit writes synchronously.
					sharedata.putLong("tribeId", tribeId);
					sharedata.commit();

				}
				

			}

			@Override
			public void onProgress(int arg0) {
			}

			@Override
			public void onError(int arg0, String arg1) {
			}
		};

		YWTribeCreationParam ytbcParam = new YWTribeCreationParam();
		ytbcParam.setUsers(users);
		ytbcParam.setNotice("notice");
		ytbcParam.setTribeName(tribeName);

		mTribeService.createTribe(callback, ytbcParam);
		

	}

}
