/*
 * Shows one device, identified by the "ieme" intent extra, and lets the user rename it, change its
 * type or unbind it. onCreate fills the identifier field and immediately calls getData to load the
 * name and type. The update and unbind buttons each send their own POST through the inherited
 * Volley queue. All three requests share the jsonObjRequest field, a progress dialog and the same
 * response rule: respCode "000000" is success, and any other code shows the server's respContent.
 * A successful update or unbind closes the screen.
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
import com.android.volley.toolbox.Volley;
import com.calroVo.R;
import com.prinevex.utils.HttpUtil;
import com.prinevex.utils.SharedPreferencesHelper;

import org.json.JSONObject;

public class MyEquipmentDetailActivity extends BaseActivity {

	private RelativeLayout back;
	private TextView titleText;
	private TextView ieme;
	private EditText equipmentName;
	private EditText equipmentType;
	/**
	 * Taken once from the intent in onCreate and sent as the "ieme" query parameter by all three
	 * requests.
	 */
	private String iemeStr;
	private Button unbunding;
	private Button update;
	private String TAG = "MyEquipmentDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_equipment_detail);
		iemeStr = getIntent().getStringExtra("ieme");
		// Created before getData runs, because getData adds its request to this queue.
		mVolleyQueue = Volley.newRequestQueue(this);
		back = (RelativeLayout) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_glob_text);
		titleText.setText("设备详情");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		// The layout view is cast to EditText, but the field is only used through TextView's
		// setText.
		ieme = (EditText) findViewById(R.id.ieme);
		ieme.setText(iemeStr);
		equipmentName = (EditText) findViewById(R.id.equipmentName);
		equipmentType = (EditText) findViewById(R.id.equipmentType);
		getData();

		unbunding = (Button) findViewById(R.id.unbunding);
		unbunding.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				unbunding();
			}
		});

		update = (Button) findViewById(R.id.update);
		update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				update();
			}
		});
	}

	/**
	 * Sends the identifier as a query parameter on a POST with no body. On success it copies
	 * result.deviceName and result.deviceType into the two edit fields.
	 */
	private void getData() {
		Uri uri = Uri.parse(HttpUtil.url + "/getDeviceInfoByIeme");
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter("ieme", iemeStr);
		showProgress("正在获取数据");
		jsonObjRequest = new JsonObjectRequest(Method.POST, builder.toString(),
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i(TAG, "response is " + response);
						stopProgress();
						try {
							// Only the literal code "000000" counts as success. For any other
							// code, the server's respContent text is shown as a toast.
							if ("000000".equals(response
									.getString("respCode"))) {
								JSONObject result = response
										.getJSONObject("result");
								equipmentName.setText(result
										.getString("deviceName"));
								equipmentType.setText(result
										.getString("deviceType"));
							} else {
								showShortToast(MyEquipmentDetailActivity.this,
										response.getString("respContent"));
							}
						} catch (Exception e) {
							// Reached if a JSON key is missing or of the wrong type. The dialog
							// was already stopped above, so this call repeats it before showing
							// the generic failure toast.
							stopProgress();
							showShortToast(MyEquipmentDetailActivity.this,
									"获取数据失败");
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						System.out.println(error);
						showShortToast(MyEquipmentDetailActivity.this,
								"网络繁忙，请稍候再试...");
					}
				});
		// setting the timeout
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000, 1, 1.0F));
		// With the policy above, Volley waits 5 s, retries at most once, and then calls the error
		// listener, which stops the dialog and shows the busy message.
		mVolleyQueue.add(jsonObjRequest);
	}

	/**
	 * Checks the fields in order and stops at the first empty one. Whitespace-only input counts as
	 * empty because the text is trimmed first.
	 */
	private void update() {
		String equipmentNameStr = equipmentName.getText().toString().trim();
		if (TextUtils.isEmpty(equipmentNameStr)) {
			showShortToast(MyEquipmentDetailActivity.this, "请输入设备名称");
			return;
		}
		String equipmentTypeStr = equipmentType.getText().toString().trim();
		if (TextUtils.isEmpty(equipmentTypeStr)) {
			showShortToast(MyEquipmentDetailActivity.this, "请输入设备类型");
			return;
		}
		Uri uri = Uri.parse(HttpUtil.url + "//updateDeviceInfo");
		Uri.Builder builder = uri.buildUpon();
		// The trimmed name and type are sent as query parameters alongside the identifier.
		// Uri.Builder encodes them, so spaces or non-ASCII text are passed safely in the URL.
		builder.appendQueryParameter("ieme", iemeStr);
		builder.appendQueryParameter("deviceName", equipmentNameStr);
		builder.appendQueryParameter("deviceType", equipmentTypeStr);
		showProgress("正在更新设备");
		jsonObjRequest = new JsonObjectRequest(Method.POST, builder.toString(),
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i(TAG, "response is " + response);
						stopProgress();
						try {
							if ("000000".equals(response
									.getString("respCode"))) {
								showShortToast(MyEquipmentDetailActivity.this,
										"更新设备成功");
								// Closing the screen is the only confirmation beyond the toast.
								// The previous screen does not receive a result.
								finish();
							} else {
								showShortToast(MyEquipmentDetailActivity.this,
										response.getString("respContent"));
							}
						} catch (Exception e) {
							stopProgress();
							showShortToast(MyEquipmentDetailActivity.this,
									"更新设备失败");
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						stopProgress();
						System.out.println(error);
						showShortToast(MyEquipmentDetailActivity.this,
								"网络繁忙，请稍候再试...");
					}
				});
		// setting the timeout
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000, 1, 1.0F));
		mVolleyQueue.add(jsonObjRequest);
	}

	/**
	 * Sends the identifier together with the stored user id, so the server knows which user-device
	 * link to remove.
	 */
	private void unbunding() {
		Uri uri = Uri.parse(HttpUtil.url + "/unboundUserToDevice");
		Uri.Builder builder = uri.buildUpon();
		builder.appendQueryParameter("ieme", iemeStr);
		// If no "userID" is stored, the default -1 is sent as the string "-1".
		String userId=String.valueOf(SharedPreferencesHelper.get().getInt("userID", -1));
		builder.appendQueryParameter("userId", userId);
		showProgress("正在解除绑定");
		jsonObjRequest = new JsonObjectRequest(Method.POST, builder.toString(),
				null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i(TAG, "response is " + response);
						stopProgress();
						try {
							if ("000000".equals(response
									.getString("respCode"))) {
								showShortToast(MyEquipmentDetailActivity.this,
										"解除绑定成功");
								// The activity finishes only on success. On failure the user stays
								// here and can retry.
								finish();
							} else {
								showShortToast(MyEquipmentDetailActivity.this,
										response.getString("respContent"));
							}
						} catch (Exception e) {
							stopProgress();
							showShortToast(MyEquipmentDetailActivity.this,
									"解除绑定失败");
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						System.out.println(error);
						showShortToast(MyEquipmentDetailActivity.this,
								"网络繁忙，请稍候再试...");
					}
				});
		// setting the timeout
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000, 1, 1.0F));
		mVolleyQueue.add(jsonObjRequest);
	}

}
