/*
 * Logs the user in, first against the app server and then against the OpenIM service, before
 * opening MainActivity. onCreate starts ServiceDemo and the Umeng push agent, restores the saved
 * login name, and when the save flag is set restores the password and logs in at once. login
 * checks for empty fields and then asks MyApplication for a location; the BaiduCallBack in back
 * continues into loginIn. On a success code, loginIn stores the user fields in shared preferences
 * and posts a handler message that runs LoginIM, which uses those stored fields, retries once on
 * failure and opens MainActivity on success.
 */
package com.prinevex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.YWLog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.mapapi.model.LatLng;
import com.calroVo.R;
import com.prinevex.application.MyApplication;
import com.prinevex.common.Tools;
import com.prinevex.service.ServiceDemo;
import com.prinevex.utils.HttpUtil;
import com.prinevex.utils.MD5;
import com.prinevex.utils.SharedPreferencesHelper;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.taobao.openimui.sample.NotificationInitSampleHelper;
import com.taobao.openimui.sample.UserProfileSampleHelper;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

/**
 * The TextWatcher methods enable the login button only when both fields hold non-blank text.
 */
public class LoginActivity extends BaseActivity implements TextWatcher {
	/*
	 * 登录界面
	 */
	private TextView regist, forget_password;
	private Button login;
	private CheckBox Autologon;
	private EditText loginPhone, loginPassword;
	private String TAG = "LoginActivity";
	private String address = null;
	/**
	 * -1 means no location has been received yet; the callback in back overwrites these values.
	 */
	private double lat = -1, lon = -1;
	private LatLng pt = null;

	private PushAgent mPushAgent;
	private LoginSampleHelper loginHelper;
	private String userId;

	/**
	 * Limits OpenIM login to one retry; the handler clears it before each LoginIM so every server
	 * login gets a fresh retry.
	 */
	private boolean imRetried;
	final int MSG_ID_LOGIN_TYPE_IM = 2;
	final int MSG_ID_LOGIN_TYPE_MYSERVER = 1;
	/**
	 * The no-argument Handler binds to the looper of the thread creating the activity, so LoginIM
	 * runs on that thread. Only MSG_ID_LOGIN_TYPE_IM is acted on; any other what value falls to
	 * default and does nothing.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ID_LOGIN_TYPE_IM:
				imRetried = false;
				LoginIM();

				break;

			default:
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		Boolean isLogin = SharedPreferencesHelper.get().getBoolean("isLogin", false);
		YWLog.w(TAG, "loginServiceDemoBegin111");
		try {
			/********************imkit登录demo********************/
			Log.i(TAG, "loginServiceDemoBegin222");
			// A failure to start the service is only logged, so the login screen still appears.
			Intent myintent = new Intent(LoginActivity.this, ServiceDemo.class);
			startService(myintent);
			/********************imkit登录demo********************/		
		} catch (Exception e) {
			Log.i(TAG, "loginServiceDemoERROR");
			Log.i(TAG, e.toString());
		}
		Log.i(TAG, "isLogin , after finish22");
		//友盟推送
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();

		regist = (TextView) findViewById(R.id.regist);
		login = (Button) findViewById(R.id.login);
		loginPhone = (EditText) findViewById(R.id.loginPhone);
		loginPassword = (EditText) findViewById(R.id.loginPassword);
		loginPhone.addTextChangedListener(this);
		loginPassword.addTextChangedListener(this);
		forget_password = (TextView) findViewById(R.id.forget_password);
		forget_password.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
				startActivity(intent);

			}
		});
		Autologon = (CheckBox) findViewById(R.id.Autologon);
		// One flag does three things: ticks the checkbox, restores the stored password and
		// triggers the automatic login below.
		boolean saveUser = SharedPreferencesHelper.get().getBoolean(Tools.SAVEUSER, false);

		Autologon.setChecked(saveUser);
		// 设置保存的用户名

		String phone = SharedPreferencesHelper.get().getString("LoginName", "");
		// The text watcher was added above, so filling the fields here also updates the login
		// button's enabled state.
		loginPhone.setText(phone);

		if (saveUser) {

			String password = SharedPreferencesHelper.get().getString("userPassword", "");
			loginPassword.setText(password);
		}
		onClick();

		if (saveUser) {
			Log.i(TAG, "isLogin , auto login in ");
			login();
		}
	}

	// 设置各种监听器
	public void onClick() {
		regist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
				startActivity(intent);
			}
		});

		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				login();
			}
		});
	}

	/**
	 * 输入的账号，密码本地验证，然后再服务器端进一步验证，登录成功后，各种存储数据，然后进入首页
	 */
	private void login() {
		// toString never returns null, so the null checks never fire and only empty trimmed text
		// stops the login.
		String phone = loginPhone.getText().toString().trim();
		String password = loginPassword.getText().toString().trim();
		if (phone == null || phone.equals("")) {
			Toast.makeText(this, "请输入账号", Toast.LENGTH_LONG).show();
		} else {
			if (password == null || password.equals("")) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
			} else {
				// checkLocation returns false in every case, so each login goes through
				// getAddress(true), and loginIn then runs from the location callback.
				if (checkLocation()) {
					loginIn();
				} else {
					getAddress(true);
				}
			}
		}
	}

	/**
	 * 验证是否能获取当前的经纬度，目前总是返回false
	 * 
	 * @return
	 */
	private boolean checkLocation() {
		if (lon != -1 && lat != -1) {

		}
		return false;

	}

	private void getAddress(boolean er) {
		// show tells the location callback whether to continue into loginIn; a later callback with
		// show false only updates the coordinates.
		show = er;
		if (er) {

			showProgress("正在定位");
		}
		MyApplication.getInstance().getAddress(back);
	}

	@SuppressWarnings("deprecation")
	private String getDeviceId_2() {
		// Returns the telephony device id; when it is null or empty, loginIn leaves out the
		// deviceToken parameter.
		String deviceId = ((TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE))
				.getDeviceId();
		return deviceId;
	}

	/**
	 * 拼装参数，登录服务器端，验证信息，账户是否存在，密码是否正确，如果正确，存储用户id，用户类型，用户名，并且保存到本地
	 */

	private void loginIn() {

		showProgress("正在登录");

		final String phone = loginPhone.getText().toString().trim();
		final String password = loginPassword.getText().toString().trim();

		Uri.Builder builder = Uri.parse(HttpUtil.url + "/login").buildUpon();
		builder.appendQueryParameter("loginName", phone);
		// The password is sent as its MD5 hash, and the same hash is stored as userPassword_openIM
		// and later used as the OpenIM password.
		builder.appendQueryParameter("userPwd", MD5.encrypByMd5(password));
		String deviceToken = getDeviceId_2();		
		if (!TextUtils.isEmpty(deviceToken)) {
			builder.appendQueryParameter("deviceToken", deviceToken);
		}
		jsonObjRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// "000000" means success, "010003" an unregistered account; any other
							// code shows the server's respContent.
							if ("000000".equals(response.getString("respCode"))) {
								stopProgress();
								// userID and userPassword_openIM must be committed before the
								// handler message below, because LoginIM reads them back from
								// preferences.
								SharedPreferencesHelper.get(LoginActivity.this).edit()
										.putString("userName", response.getString("userName")).commit();
								SharedPreferencesHelper.get(LoginActivity.this).edit()
										.putInt("userID", response.getInt("userId")).commit();
								SharedPreferencesHelper.get(LoginActivity.this).edit()
										.putString("userType", response.getString("userType")).commit();
								SharedPreferencesHelper.get(LoginActivity.this).edit()
										.putString("userPassword_openIM", MD5.encrypByMd5(password)).commit();
								SharedPreferencesHelper.get(LoginActivity.this).edit()
										.putString("phone", phone).commit();
								Log.i(TAG, "response is " + response);

								// 记住登录类型
								String userType = response.getString("userType");
								Log.i(TAG, "userType is " + userType);
								// The flag is cleared first and set again only when the box is
								// ticked, so unticking it turns off auto-login. The earlier
								// LoginName and password values are kept, but the password is
								// restored only while the flag is true.
								SharedPreferencesHelper.get().edit().putBoolean(Tools.SAVEUSER, false).commit();
								if (Autologon.isChecked()) {
									SharedPreferencesHelper.get().edit().putString("LoginName", phone).commit();
									SharedPreferencesHelper.get().edit().putString("userPassword", password).commit();
									SharedPreferencesHelper.get().edit().putBoolean(Tools.SAVEUSER, true).commit();
								}
								// Only userType "3" passes the userId string to
								// MyApplication.setUseId.
								if (SharedPreferencesHelper.get(LoginActivity.this).getString("userType", "1")
										.equals("3")) {
									Log.i(TAG, "LoginActivity.this.queryLocation");
									MyApplication.getInstance().setUseId(response.getString("userId"));

								}
								// Posting a message instead of calling LoginIM directly makes the
								// OpenIM login run after this response callback has returned.
								handler.sendEmptyMessage(MSG_ID_LOGIN_TYPE_IM);
							}  else if ("010003".equals(response.getString("respCode"))) {
								stopProgress();
								Toast.makeText(LoginActivity.this, "该账号没注册", Toast.LENGTH_LONG).show();
							}else {
								stopProgress();
								Toast.makeText(LoginActivity.this, response.getString("respContent"), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							stopProgress();
							Toast.makeText(LoginActivity.this, "网络繁忙，请稍后再试...", Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						Toast.makeText(LoginActivity.this, "网络繁忙，请稍后再试...", Toast.LENGTH_LONG).show();
					}
				});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mVolleyQueue.add(jsonObjRequest);
		builder.appendQueryParameter("deviceToken", "");

	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		String phone = loginPhone.getText().toString().trim();
		String password = loginPassword.getText().toString().trim();
		// Example: phone "138" with a blank password leaves the button disabled with the grey
		// shape drawable.
		if (!"".equals(phone) && !"".equals(password)) {

			login.setEnabled(true);
			login.setBackgroundDrawable(getResources().getDrawable(R.drawable.login));

		} else {
			login.setEnabled(false);
			login.setBackgroundDrawable(getResources().getDrawable(R.drawable.login_button_shape2));

		}

	}

	private boolean show;
	/**
	 * Stores the reported address and coordinates, closes the "locating" dialog, and runs loginIn
	 * once when show is set, then clears show.
	 */
	MyApplication.BaiduCallBack back = new MyApplication.BaiduCallBack() {

		@Override
		public void location(String address, double lat, double lon) {
			LoginActivity.this.address = address;
			LoginActivity.this.lat = lat;
			LoginActivity.this.lon = lon;
			LoginActivity.this.pt = new LatLng(lat, lon);
			stopProgress();
			if (show) {
				loginIn();
				show = false;
			}

		}
	};

	@Override
	protected void onStop() {

		super.onStop();
		stopProgress();
	}

	/**
	 * openim登录
	 */
	public void LoginIM() {
		/************** OpenIm登录 ******************/
		showProgress("正在登录");
		// If no userID was stored, the OpenIM user id becomes "-1".
		int user_id = SharedPreferencesHelper.get().getInt("userID", -1);
		final String userid = String.valueOf(user_id);
		final String pwd = SharedPreferencesHelper.get().getString("userPassword_openIM", "");
		// Appkey
		final String appKey = "YOUR_OPENIM_APP_KEY";

		// With no network, no OpenIM attempt is made and no retry is scheduled.
		if (YWChannel.getInstance().getNetWorkState().isNetWorkNull()) {
			stopProgress();
			Toast.makeText(this, "网络已断开，请稍后再试哦~", Toast.LENGTH_SHORT).show();
		} else {
			// 使用openIM初始化准备工作
			init(userid, appKey);

			loginHelper = LoginSampleHelper.getInstance();

			Log.i(TAG, "loginIM " + userid + ";+appkey=" + appKey.toString());

			loginHelper.login_Sample(userid, pwd, appKey.toString(), new IWxCallback() {

				@Override
				public void onSuccess(Object... arg0) {
					YWLog.i(TAG, "login success!");
					MyApplication.getInstance().startUpdateUserPosition();
					stopProgress();
					Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
					SharedPreferencesHelper.get().edit().putBoolean("isLogin", true).commit();
					Intent intent = new Intent(LoginActivity.this, MainActivity.class);
					startActivity(intent);
					finish();
					
					// Push tags come from the stored userID, areaid and userType, with defaults 0,
					// 0 and "1"; this activity never writes areaid.
					MyApplication.getInstance().setPushTag(SharedPreferencesHelper.get().getInt("userID", 0),SharedPreferencesHelper.get().getInt("areaid", 0),SharedPreferencesHelper.get().getString("userType", "1"));
				}

				@Override
				public void onProgress(int arg0) {

					YWLog.w(TAG, "登录IM 中 ：" + arg0);

				}

				@Override
				public void onError(int errCode, String description) {
					// 如果登录失败，errCode为错误码,description是错误的具体描述信息
					stopProgress();
					YWLog.w(TAG, "登录失败 错误码：" + errCode + "  错误信息：" + description);

					Toast.makeText(LoginActivity.this, description, Toast.LENGTH_SHORT).show();
					//登录失败，IM未登录，再次登录IM（只重试一次）
					if (!imRetried) {
						imRetried = true;
						LoginIM();
					}
				}
			});
		}
		/************** OpenIm登录 ******************/
	}

	/**
	 * Initialises the IM kit for this user and app key before the profile callback and
	 * notification setup; LoginIM calls it before each login_Sample.
	 */
	private static void init(String userid, String appKey) {

		// 初始化sdk
		LoginSampleHelper.getInstance().initIMKit(userid, appKey);
		// 初始化头像
		UserProfileSampleHelper.initProfileCallback();
		// 初始化云旺通知
		NotificationInitSampleHelper.init();

	}
}
