package com.prinevex.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

/**
 * 所有界面的基类：网络请求队列、等待框和提示
 */
public class BaseActivity extends FragmentActivity {

	protected JsonObjectRequest jsonObjRequest;
	protected RequestQueue mVolleyQueue;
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
				if (isFinishing()) {
					return;
				}
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(BaseActivity.this);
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
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
