/*
 * Gives every screen one Volley queue, a single reusable progress dialog and toast helpers. It
 * also holds the code-request and POST flow that the registration, password-reset and phone-rebind
 * screens share. Subclasses call showProgress before postRequest, and postRequest's callbacks
 * close the dialog and then either run the caller's success Runnable or toast the server's
 * message. Dialog and toast calls are posted to the UI thread, so they may be called from any
 * thread.
 */
package com.prinevex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.prinevex.utils.HttpUtil;

import org.json.JSONObject;

/**
 * 所有界面的基类：网络请求队列、等待框和提示
 */
public class BaseActivity extends FragmentActivity {

	/**
	 * Holds only the most recent request; each send replaces it.
	 */
	protected JsonObjectRequest jsonObjRequest;
	/**
	 * Created in onCreate, so subclasses must call super.onCreate before sending any request.
	 */
	protected RequestQueue mVolleyQueue;
	/**
	 * Created lazily on the first showProgress and reused for every later message.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVolleyQueue = Volley.newRequestQueue(this);
	}

	/**
	 * 显示等待框；已显示时只更新文字
	 */
	public void showProgress(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skips showing a dialog for a screen that is closing, since its window may
				// already be gone.
				if (isFinishing()) {
					return;
				}
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(BaseActivity.this);
					// Not cancelable, so only stopProgress closes it.
					progressDialog.setCancelable(false);
				}
				progressDialog.setMessage(message);
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		});
	}

	/**
	 * 关闭等待框；没有显示或界面已关闭时什么也不做
	 */
	public void stopProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					try {
						progressDialog.dismiss();
					} catch (IllegalArgumentException e) {
						// 界面已关闭，窗口不在了
					}
				}
			}
		});
	}

	public void showShortToast(final Context context, final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The context argument lets callers name the screen the toast belongs to, and the
				// text is shown for the short duration.
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 向服务器申请验证码，发送到phoneText里的手机号；成功后codeBtn显示“重新获取”（注册、找回密码、换绑手机共用）
	 */
	protected void getCode(EditText phoneText, final Button codeBtn) {
		String phone = phoneText.getText().toString().trim();
		// Trimmed first, so a number made of only spaces is rejected locally without any request.
		if (phone.equals("")) {
			Toast.makeText(BaseActivity.this, "请输入手机号", Toast.LENGTH_LONG).show();
			return;
		}
		showProgress("正在获取验证码");
		Uri.Builder builder = Uri.parse(HttpUtil.url + "/getCode").buildUpon();
		builder.appendQueryParameter("phone", phone);
		// The Runnable runs only for respCode 000000, so a rejected or failed request leaves the
		// button text unchanged.
		postRequest(builder, new Runnable() {
			@Override
			public void run() {
				codeBtn.setText("重新获取");
				Toast.makeText(BaseActivity.this, "验证码已发送", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 以POST发送请求并关闭等待框：respCode为000000时运行onSuccess，否则提示服务器的respContent，出错时提示网络繁忙
	 * （获取验证码、注册、找回密码、换绑手机共用）
	 */
	protected void postRequest(Uri.Builder builder, final Runnable onSuccess) {
		// The body is null, so every parameter rides in the URL query string the caller built.
		jsonObjRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i(BaseActivity.this.getClass().getSimpleName(), "response is " + response);
						try {
							stopProgress();
							// A reply without respCode or respContent throws JSONException and
							// falls to the catch, which shows the same network-busy toast as a
							// transport error.
							if ("000000".equals(response.getString("respCode"))) {
								onSuccess.run();
							} else {
								Toast.makeText(BaseActivity.this, response.getString("respContent"), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							stopProgress();
							Toast.makeText(BaseActivity.this, "网络繁忙，请稍后再试...", Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						Toast.makeText(BaseActivity.this, "网络繁忙，请稍后再试...", Toast.LENGTH_LONG).show();
					}
				});
		// Uses a 5000 ms timeout with Volley's default retry count and backoff multiplier.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		mVolleyQueue.add(jsonObjRequest);
	}
}
