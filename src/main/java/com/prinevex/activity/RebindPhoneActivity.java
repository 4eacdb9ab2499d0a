/*
 * Changes the user's bound phone number, which needs a verification code for both the old and the
 * new number. Each code button calls BaseActivity.getCode for its own number field. The submit
 * button runs rebindPhone, which checks the four fields and sends them with the stored user id
 * through postRequest. Only on success does it update the locally stored login name and phone and
 * close the screen.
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
import com.prinevex.utils.SharedPreferencesHelper;

public class RebindPhoneActivity extends BaseActivity {
	/*
	 * 重新绑定手机号：原手机号和新手机号各自验证后更换
	 */
	private RelativeLayout back;
	private TextView titleText;
	/**
	 * Code1 belongs to the old number and code2 to the new one, and the listeners below keep that
	 * pairing.
	 */
	private EditText oldPhone, rebindPhoneCode1, newPhone, rebindPhoneCode2;
	private Button rebindPhoneGetCode1, rebindPhoneGetCode2, rebindPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rebind_phone);
		back = (RelativeLayout) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_glob_text);
		titleText.setText("重新绑定手机号");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		oldPhone = (EditText) findViewById(R.id.oldPhone);
		rebindPhoneCode1 = (EditText) findViewById(R.id.rebindPhoneCode1);
		newPhone = (EditText) findViewById(R.id.newPhone);
		rebindPhoneCode2 = (EditText) findViewById(R.id.rebindPhoneCode2);
		rebindPhoneGetCode1 = (Button) findViewById(R.id.rebindPhoneGetCode1);
		rebindPhoneGetCode2 = (Button) findViewById(R.id.rebindPhoneGetCode2);
		rebindPhone = (Button) findViewById(R.id.rebindPhone);
		rebindPhoneGetCode1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCode(oldPhone, rebindPhoneGetCode1);
			}
		});
		rebindPhoneGetCode2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCode(newPhone, rebindPhoneGetCode2);
			}
		});
		rebindPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rebindPhone();
			}
		});
	}

	/**
	 * 两个验证码一起发到服务器更换手机号；成功后登录名换成新手机号
	 */
	private void rebindPhone() {
		final String oldPhoneStr = oldPhone.getText().toString().trim();
		String oldCode = rebindPhoneCode1.getText().toString().trim();
		final String newPhoneStr = newPhone.getText().toString().trim();
		String newCode = rebindPhoneCode2.getText().toString().trim();
		// Checks run in field order and only the first empty one is reported. Every value is
		// trimmed, so blanks count as empty.
		if (oldPhoneStr.equals("")) {
			Toast.makeText(this, "请输入原手机号", Toast.LENGTH_LONG).show();
		} else if (oldCode.equals("")) {
			Toast.makeText(this, "请输入原手机号的验证码", Toast.LENGTH_LONG).show();
		} else if (newPhoneStr.equals("")) {
			Toast.makeText(this, "请输入新手机号", Toast.LENGTH_LONG).show();
		} else if (newCode.equals("")) {
			Toast.makeText(this, "请输入新手机号的验证码", Toast.LENGTH_LONG).show();
		} else {
			// The dialog opens only after validation passes, so a failed check never leaves it
			// showing.
			showProgress("正在提交");
			Uri.Builder builder = Uri.parse(HttpUtil.url + "/rebindPhone").buildUpon();
			// With no stored userID, "-1" is sent.
			builder.appendQueryParameter("userId", String.valueOf(SharedPreferencesHelper.get().getInt("userID", -1)));
			builder.appendQueryParameter("oldPhone", oldPhoneStr);
			builder.appendQueryParameter("oldCode", oldCode);
			builder.appendQueryParameter("newPhone", newPhoneStr);
			builder.appendQueryParameter("newCode", newCode);
			// The Runnable runs only for respCode 000000. oldPhoneStr and newPhoneStr are final so
			// it can read them.
			postRequest(builder, new Runnable() {
				@Override
				public void run() {
					// 登录名就是手机号
					if (oldPhoneStr.equals(SharedPreferencesHelper.get().getString("LoginName", ""))) {
						// If the saved login is the old number, the next login uses the new one. A
						// login saved under another name is left alone.
						SharedPreferencesHelper.get().edit().putString("LoginName", newPhoneStr).commit();
					}
					// The phone value is written every time; commit writes synchronously, before
					// the toast and finish.
					SharedPreferencesHelper.get().edit().putString("phone", newPhoneStr).commit();
					Toast.makeText(RebindPhoneActivity.this, "手机号绑定成功", Toast.LENGTH_LONG).show();
					finish();
				}
			});
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Hides the dialog when the screen stops, but a reply arriving later still runs its
		// callback.
		stopProgress();
	}
}
