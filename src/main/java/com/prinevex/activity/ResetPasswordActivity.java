/*
 * Resets a forgotten password through phone verification. The code button calls
 * BaseActivity.getCode for the entered number. The submit button runs resetPassword, which checks
 * three fields and posts the phone, the code and the hashed password through postRequest. On
 * success it may also rewrite the saved auto-login password so the stored credentials keep
 * matching the account.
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
import com.prinevex.common.Tools;
import com.prinevex.utils.HttpUtil;
import com.prinevex.utils.MD5;
import com.prinevex.utils.SharedPreferencesHelper;

public class ResetPasswordActivity extends BaseActivity {
	/*
	 * 重置密码：手机号获取验证码，验证后设置新密码
	 */
	private RelativeLayout back;
	private TextView titleText;
	private EditText editPhone, resetPasswordCode, newpassword;
	private Button reGetCode, resetPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		back = (RelativeLayout) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_glob_text);
		titleText.setText("重置密码");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		editPhone = (EditText) findViewById(R.id.editPhone);
		resetPasswordCode = (EditText) findViewById(R.id.resetPasswordCode);
		newpassword = (EditText) findViewById(R.id.newpassword);
		reGetCode = (Button) findViewById(R.id.reGetCode);
		resetPassword = (Button) findViewById(R.id.resetPassword);
		reGetCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCode(editPhone, reGetCode);
			}
		});
		resetPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetPassword();
			}
		});
	}

	/**
	 * 验证码和新密码（MD5）发到服务器；成功后更新本地保存的自动登录密码
	 */
	private void resetPassword() {
		final String phone = editPhone.getText().toString().trim();
		String code = resetPasswordCode.getText().toString().trim();
		final String password = newpassword.getText().toString().trim();
		// Checks run in order and report only the first empty field. Trimming makes blank input
		// count as empty.
		if (phone.equals("")) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
		} else if (code.equals("")) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
		} else if (password.equals("")) {
			Toast.makeText(this, "请输入新密码", Toast.LENGTH_LONG).show();
		} else {
			showProgress("正在提交");
			Uri.Builder builder = Uri.parse(HttpUtil.url + "/resetPassword").buildUpon();
			builder.appendQueryParameter("phone", phone);
			builder.appendQueryParameter("code", code);
			// The MD5 of the trimmed password is sent, while the local copy saved on success is
			// the trimmed text itself.
			builder.appendQueryParameter("password", MD5.encrypByMd5(password));
			postRequest(builder, new Runnable() {
				@Override
				public void run() {
					// 自动登录保存的是这个账号时，换成新密码
					if (SharedPreferencesHelper.get().getBoolean(Tools.SAVEUSER, false)
							&& phone.equals(SharedPreferencesHelper.get().getString("LoginName", ""))) {
						// Both conditions must hold: saving is enabled under Tools.SAVEUSER, and
						// the saved LoginName equals this phone. Otherwise any saved password is
						// left as it was.
						SharedPreferencesHelper.get().edit().putString("userPassword", password).commit();
					}
					Toast.makeText(ResetPasswordActivity.this, "密码修改成功", Toast.LENGTH_LONG).show();
					// Runs after the preference write, which commit has already completed
					// synchronously.
					finish();
				}
			});
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Hides the dialog when the screen stops, but a later reply still shows its toast and may
		// finish the screen.
		stopProgress();
	}
}
