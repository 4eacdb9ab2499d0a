/*
 * Binds a device to the stored user. onCreate wires the back button, fills and locks the type
 * field from the intent, and hooks the add button to add(). add() checks the three fields in order
 * and builds a POST whose parameters all travel in the query string. It hands that request to the
 * queue BaseActivity creates in its own onCreate. The progress dialog opened before sending is
 * closed by each callback and again in onStop, so it does not stay up after the screen stops.
 */
package com.prinevex.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.calroVo.R;
import com.prinevex.utils.HttpUtil;
import com.prinevex.utils.SharedPreferencesHelper;

import org.json.JSONObject;

/**
 * Binds a new device to the logged-in user. The device type is the "type" extra, the category
 * label the equipment lists filter on, so it is shown but not edited here.
 */
public class AddEquipmentActivity extends BaseActivity {

	private RelativeLayout back;
	private TextView titleText;
	private EditText ieme;
	private EditText equipmentName;
	private EditText equipmentType;
	private Button add;
	/**
	 * Log tag for the raw server response printed in add().
	 */
	private String TAG = "AddEquipmentActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_equipment_layout);
		back = (RelativeLayout) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_glob_text);
		titleText.setText("添加设备");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		ieme = (EditText) findViewById(R.id.ieme);
		equipmentName = (EditText) findViewById(R.id.equipmentName);
		equipmentType = (EditText) findViewById(R.id.equipmentType);
		equipmentType.setText(getIntent().getStringExtra("type"));
		// Disabled so the value from the extra is what gets sent. If the extra is missing the
		// field is empty, and add() stops at the type check with a toast.
		equipmentType.setEnabled(false);

		add = (Button) findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				add();
			}
		});
	}

	/**
	 * Sends the IMEI, name and type with the user id from preferences. The screen closes on
	 * success, and the equipment list refetches in its onResume.
	 */
	private void add() {
		// Each field is trimmed before the empty check, so input of only spaces counts as empty.
		// The checks run in screen order and only the first missing field is reported.
		String iemeStr = ieme.getText().toString().trim();
		if (TextUtils.isEmpty(iemeStr)) {
			showShortToast(AddEquipmentActivity.this, "请输入设备号");
			return;
		}
		String equipmentNameStr = equipmentName.getText().toString().trim();
		if (TextUtils.isEmpty(equipmentNameStr)) {
			showShortToast(AddEquipmentActivity.this, "请输入设备名称");
			return;
		}
		String equipmentTypeStr = equipmentType.getText().toString().trim();
		if (TextUtils.isEmpty(equipmentTypeStr)) {
			showShortToast(AddEquipmentActivity.this, "请输入设备类型");
			return;
		}
		Uri uri = Uri.parse(HttpUtil.url + "/boundUserToDevice");
		Uri.Builder builder = uri.buildUpon();
		// With no stored userID the default -1 is sent as the text "-1", and the server's reply
		// then decides the outcome.
		String userId=String.valueOf(SharedPreferencesHelper.get().getInt("userID", -1));
		builder.appendQueryParameter("userId", userId);
		builder.appendQueryParameter("ieme", iemeStr);
		builder.appendQueryParameter("name", equipmentNameStr);
		builder.appendQueryParameter("type", equipmentTypeStr);
		// Shown before queueing so every callback path below has a dialog to close.
		showProgress("正在添加设备");
		jsonObjRequest = new JsonObjectRequest(Method.POST, builder.toString(),
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i(TAG, "response is " + response);
						stopProgress();
						try {
							// A reply lacking respCode throws JSONException here and ends in the
							// catch below with the generic failure toast.
							if ("000000".equals(response
									.getString("respCode"))) {
								showShortToast(AddEquipmentActivity.this,
										"添加设备成功");
								// The screen closes only on success. On any other code the form
								// stays filled so the user can correct it and resend.
								finish();
							} else {
								showShortToast(AddEquipmentActivity.this,
										response.getString("respContent"));
							}
						} catch (Exception e) {
							stopProgress();
							showShortToast(AddEquipmentActivity.this,
									"添加设备失败");
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						System.out.println(error);
						showShortToast(AddEquipmentActivity.this,
								"网络繁忙，请稍候再试...");
					}
				});
		// setting the timeout
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000, 1, 1.0F));
		// The request is kept in the jsonObjRequest field inherited from BaseActivity, which each
		// new request overwrites. The 5000 ms timeout with one retry gives a silent server two
		// attempts before the error toast.
		mVolleyQueue.add(jsonObjRequest);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only closes the dialog, since the queued request still runs. A late reply can still show
		// a toast or finish this screen.
		stopProgress();
	}
}
