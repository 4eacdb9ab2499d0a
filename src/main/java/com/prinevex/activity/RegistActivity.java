/*
 * Registers a new account. The code button asks BaseActivity.getCode to send a code to the entered
 * number, and the register button runs regist, which checks four fields and posts them through
 * postRequest. On success the screen only toasts and closes; nothing is saved locally, so the user
 * still has to log in.
 */
package com.prinevex.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calroVo.R;
import com.prinevex.utils.HttpUtil;
import com.prinevex.utils.MD5;

public class RegistActivity extends BaseActivity {
	/*
	 * 注册界面：手机号获取验证码，填写用户名和密码后注册
	 */
	private RelativeLayout back;
	private TextView titleText;
	private EditText registPhone, registCode, registName, registPassword;
	private Button registRegetCode, registBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		back = (RelativeLayout) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_glob_text);
		titleText.setText("用户注册");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		registPhone = (EditText) findViewById(R.id.registPhone);
		registCode = (EditText) findViewById(R.id.registCode);
		registName = (EditText) findViewById(R.id.registName);
		registPassword = (EditText) findViewById(R.id.registPassword);
		registRegetCode = (Button) findViewById(R.id.registRegetCode);
		registBtn = (Button) findViewById(R.id.registBtn);
		registRegetCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCode(registPhone, registRegetCode);
			}
		});
		registBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				regist();
			}
		});
	}

	/**
	 * 本地检查后在服务器注册，密码与登录时一样以MD5发送
	 */
	private void regist() {
		String phone = registPhone.getText().toString().trim();
		String code = registCode.getText().toString().trim();
		String name = registName.getText().toString().trim();
		String password = registPassword.getText().toString().trim();
		// The first empty field wins. All values are trimmed, so a password typed as " abc " is
		// registered as "abc".
		if (phone.equals("")) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
		} else if (code.equals("")) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
		} else if (name.equals("")) {
			Toast.makeText(this, "请输入用户名", Toast.LENGTH_LONG).show();
		} else if (password.equals("")) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
		} else {
			// Shown only after validation, so the early toasts never leave a dialog open.
			showProgress("正在注册");
			Uri.Builder builder = Uri.parse(HttpUtil.url + "/regist").buildUpon();
			builder.appendQueryParameter("phone", phone);
			builder.appendQueryParameter("code", code);
			builder.appendQueryParameter("userName", name);
			// Only the MD5 of the trimmed password is sent, never the typed text itself.
			builder.appendQueryParameter("password", MD5.encrypByMd5(password));
			// Runs only for respCode 000000. Other codes toast the server's respContent and keep
			// the form filled.
			postRequest(builder, new Runnable() {
				@Override
				public void run() {
					Toast.makeText(RegistActivity.this, "注册成功", Toast.LENGTH_LONG).show();
					finish();
				}
			});
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Hides the dialog when the screen stops, but a later reply can still show its toast and
		// finish the screen.
		stopProgress();
	}
}
