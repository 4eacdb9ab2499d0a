/*
 * Shows the account screen: four lists and a logout button, with each list row opening another
 * screen according to its position. onCreate wires the views and listeners, then posts the saved
 * user ID to the getUserInfo endpoint. A successful reply fills the personal-info list with the
 * user's name and type. Logout posts the same ID to the logout endpoint and, on success, clears
 * the saved login state, opens the login screen and finishes. Both requests share one progress
 * indicator, shown before sending and stopped on every reply path and in onStop.
 */
package com.prinevex.activity;

import android.content.Intent;
import android.net.Uri;
import android.net.Uri.Builder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.calroVo.R;
import com.prinevex.adapter.MyAlarmAdapter;
import com.prinevex.adapter.MyEquipmentAdapter;
import com.prinevex.adapter.PersonalMsgAdapter;
import com.prinevex.adapter.RebindPhonePasswordAdapter;
import com.prinevex.application.MyApplication;
import com.prinevex.common.Tools;
import com.prinevex.utils.HttpUtil;
import com.prinevex.utils.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PersonalCenterActivity extends BaseActivity {

	private RelativeLayout back;
	private TextView titleText;
	private ListView personalMsg, myEqiupment, myAlarm, rebindPhonePassword;
	private Uri uri;
	private Button logOut;

	/**
	 * Filled only from a successful getUserInfo reply and passed to the personal-info adapter.
	 */
	private String userName, userType;

	private String TAG = "PersonalCenterActivity";

	private List<HashMap<String, String>> list1 = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> list2 = new ArrayList<HashMap<String, String>>();
	/**
	 * Holds the two fixed rows of the password/phone list, each label stored under the "key"
	 * entry.
	 */
	private List<HashMap<String, String>> list3 = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The queue must exist before getUserInfo runs at the end of onCreate, and logOut reuses
		// it.
		mVolleyQueue = Volley.newRequestQueue(this);
		setContentView(R.layout.personal_center);
		back = (RelativeLayout) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_glob_text);
		personalMsg = (ListView) findViewById(R.id.personalMsg);
		myEqiupment = (ListView) findViewById(R.id.myEquipment);
		myAlarm = (ListView) findViewById(R.id.myAlarm);
		rebindPhonePassword = (ListView) findViewById(R.id.rebindPhonePassword);
		logOut = (Button) findViewById(R.id.logOut);
		myEqiupment.setAdapter(new MyEquipmentAdapter(this, list1));
		myAlarm.setAdapter(new MyAlarmAdapter(this, list2));

		// Row order matters: the click listener below maps position 0 to ResetPasswordActivity and
		// position 1 to RebindPhoneActivity, so reordering these rows changes where each row
		// leads.
		HashMap<String, String> map3 = new HashMap<String, String>();
		map3.put("key", "修改密码");
		list3.add(map3);
		HashMap<String, String> map31 = new HashMap<String, String>();
		map31.put("key", "重新绑定手机号");
		list3.add(map31);
		rebindPhonePassword.setAdapter(new RebindPhonePasswordAdapter(this,
				list3));

		titleText.setText("个人中心");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

		// personalMsg gets no adapter until getUserInfo succeeds, so rows exist to click only
		// after that; any row opens the personal data screen.
		personalMsg.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				Intent intent=new Intent(PersonalCenterActivity.this,PersonalDataActivity.class);
				startActivity(intent);
			}
		});
		myEqiupment.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only the first row reacts; taps on any other position do nothing.
				if (arg2 == 0) {
					Intent intent = new Intent(PersonalCenterActivity.this,
							MyEqiupmentMainActivity.class);
					startActivity(intent);
				}
			}
		});
		myAlarm.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == 0) {
					Intent intent = new Intent(PersonalCenterActivity.this,
							EmergencyHelpAlarmActivity.class);
					startActivity(intent);
				}
			}
		});
		rebindPhonePassword.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == 0) {
					Intent intent = new Intent(PersonalCenterActivity.this,
							ResetPasswordActivity.class);
					startActivity(intent);
				} else if (arg2 == 1) {
					Intent intent = new Intent(PersonalCenterActivity.this,
							RebindPhoneActivity.class);
					startActivity(intent);
				}

			}
		});

		logOut.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				logOut();
			}
		});
		// Called last so every view and listener is in place before the reply can arrive.
		getUserInfo();
	}

	// 获取用户信息
	private void getUserInfo() {
		Builder builder = Uri.parse(HttpUtil.url + "/getUserInfo").buildUpon();
		// Falls back to -1 when no ID is saved, which is then sent as the string "-1".
		builder.appendQueryParameter("userId", String.valueOf(SharedPreferencesHelper.get().getInt("userID", -1)));
		showProgress("正在获取数据...");
		jsonObjRequest = new JsonObjectRequest(Method.POST,
				builder.toString(), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						try {
							// Only the respCode "000000" counts as success; any other code shows
							// the server's respContent as a short toast.
							if ("000000".equals(response.getString("respCode"))) {
								Log.i(TAG, "response is " + response);
								stopProgress();

								// result is read as a string and parsed again, which works whether
								// the server sends a nested object or JSON text. A missing
								// userName or userType throws, is caught below, stops the progress
								// indicator and leaves the list empty.
								String resultString = response
										.getString("result");
								JSONObject resultObject = new JSONObject(
										resultString);
								userName = resultObject.getString("userName");
								userType = resultObject.getString("userType");
								personalMsg.setAdapter(new PersonalMsgAdapter(
										PersonalCenterActivity.this, uri,
										userName, userType));

							} else {
								stopProgress();
                                showShortToast(PersonalCenterActivity.this, response.getString("respContent"));
							}
						} catch (Exception e) {
							stopProgress();
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println(error);
						stopProgress();
						Toast.makeText(PersonalCenterActivity.this,
								getString(R.string.netBusy), Toast.LENGTH_LONG)
								.show();
					}
				});
		// Sets a 5000 ms timeout with one retry. Volley grows the timeout by timeout × multiplier
		// on retry, so the second attempt waits 10000 ms, for at most two tries.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		mVolleyQueue.add(jsonObjRequest);
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Hides the indicator when the user leaves; a reply that arrives later still runs its
		// listener and calls stopProgress again.
		stopProgress();
	}

	/**
	 * 退出
	 */
	private void logOut() {
		Builder builder = Uri.parse(HttpUtil.url + "/logout").buildUpon();
		// Uses the same -1 fallback as getUserInfo when no ID is saved.
		String userid = String.valueOf(SharedPreferencesHelper.get().getInt("userID", -1));
		builder.appendQueryParameter("userId", userid);
		showProgress("正在退出登陆");
		jsonObjRequest = new JsonObjectRequest(Method.POST,
				builder.toString(), null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						Log.i(TAG, "response is " + response);
						try {
							if ("000000".equals(response.getString("respCode"))) {
								MyApplication.getInstance().resetPushTag();
								stopProgress();	
								MyApplication.getInstance().resetPushTag();
								Toast.makeText(PersonalCenterActivity.this,
										"退出登录成功", Toast.LENGTH_LONG)
										.show();
								// Each preference change uses commit, which writes synchronously.
								// isLogin is false before the login screen starts, and userID and
								// SAVEUSER are reset before finish runs.
								SharedPreferencesHelper.get().edit().putBoolean("isLogin", false).commit();
								Intent intent = new Intent(
										MyApplication.getInstance().getApplicationContext(),
										LoginActivity.class);
								startActivity(intent);
								SharedPreferencesHelper.get().edit().putInt("userID", -1).commit();
								SharedPreferencesHelper.get().edit().putBoolean(Tools.SAVEUSER, false).commit();
								// finish removes only this screen from the back stack.
								finish();
								

							} else {
								stopProgress();
								
								Toast.makeText(PersonalCenterActivity.this,
										response.getString("respContent"), Toast.LENGTH_LONG)
										.show();
								
							}
						} catch (Exception e) {
							stopProgress();
							e.printStackTrace();
						}
					}
					
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
						// A network failure only hides the indicator: no message is shown, and the
						// saved login state stays as it was.
						stopProgress();
					}
				});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		mVolleyQueue.add(jsonObjRequest);
	}
}
