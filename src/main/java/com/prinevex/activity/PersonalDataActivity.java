/*
 * Shows and edits the signed-in user's profile. On creation it reads the stored user id, fetches
 * the profile through a Volley request and fills the views. Saving checks the name and an
 * 18-character ID number, posts them synchronously on a worker thread and passes the parsed reply
 * to the Handler, which returns to PersonalCenterActivity on success. The avatar flow runs popup,
 * camera or gallery, crop intent, then onActivityResult, which writes the bitmap to a PNG, records
 * its path in path and uploads it with xUtils. Users whose stored type is "1" also get a button
 * that asks to become a volunteer.
 */
package com.prinevex.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.calroVo.R;
import com.prinevex.utils.HttpUtil;
import com.prinevex.utils.SharedPreferencesHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalDataActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleText;
	private RelativeLayout back;
	private String TAG = "PersonalDataActivity";
	private Button saveData;
	private String userId;
	private RelativeLayout parent;
	/**
	 * Kept in a field so the retry policy can be set on it after construction and before it is
	 * queued.
	 */
	private JsonUTF8Request jsonUTFRequest;
	private Button uploadHeadImg;
	private Button btn_camera, btn_photo;
	private PopupWindow popuWindow;
	private View contentView;
	/**
	 * Request codes for the three startActivityForResult launches; onActivityResult switches on
	 * them to tell camera, gallery and crop results apart.
	 */
	private static final int REQUE_CODE_CAMERA = 1;
	private static final int REQUE_CODE_PHOTO = 2;
	private static final int REQUE_CODE_CROP = 3;

	/**
	 * Target file handed to the camera app through EXTRA_OUTPUT; set in onClick before launch and
	 * read back in onActivityResult, where the camera result carries no data of its own.
	 */
	private File cameraFile;

	// 处理的bitmap
	private Bitmap cropBitmap;
	/**
	 * Absolute path of the last PNG written by saveMyBitmap; uploadHeadImage reads it, so a save
	 * must happen before an upload.
	 */
	private String path;
	private ImageView personaDataHeadImg;
	private TextView personalLevel;
	private EditText personalName;
	private EditText personalIDCard;
	private TextView personalPhone;

	/**
	 * Receives the server's filePath after a successful avatar upload; the shown code only assigns
	 * it.
	 */
	private String finleNameBack = null;
	private String userType;
	private EditText personalAddress;
	private LinearLayout applyVolunteer;

	/**
	 * Built as a field initializer during construction on the main thread, so handleMessage runs
	 * on the UI thread. what 1 carries the parsed save reply and what 2 signals a reply that could
	 * not be parsed as JSON.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 1:
				JSONObject myreult = (JSONObject) msg.obj;
				try {
					// "000000" in respCode is the success code every endpoint here is checked
					// against; any other code shows respContent.
					if ("000000".equals(myreult.getString("respCode"))) {
						stopProgress();
						showShortToast(PersonalDataActivity.this, "修改成功");
						Intent intent = new Intent(PersonalDataActivity.this,
								PersonalCenterActivity.class);
						startActivity(intent);
						PersonalDataActivity.this.finish();
						

					} else {
						stopProgress();
						showShortToast(PersonalDataActivity.this,
								myreult.getString("respContent"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				Toast.makeText(PersonalDataActivity.this, "网络繁忙,请稍后再试....",
						Toast.LENGTH_LONG).show();
				break;

			}
			super.handleMessage(msg);
		};

	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_data);
		back = (RelativeLayout) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_glob_text);
		titleText.setText("个人资料");
		uploadHeadImg = (Button) findViewById(R.id.uploadHeadImg);
		personalAddress = ((EditText) findViewById(R.id.personalAddress));
		personalIDCard = ((EditText) findViewById(R.id.personalIDCard));
		personalLevel = ((TextView) findViewById(R.id.personalLevel));
		personalName = ((EditText) findViewById(R.id.personalName));

		personalPhone = ((TextView) findViewById(R.id.personalPhone));

		applyVolunteer = ((LinearLayout) findViewById(R.id.applyVolunteer));

		SharedPreferences pre = SharedPreferencesHelper.get();
		// -1 is the fallback when no id is stored, and it is still sent to the server as the
		// string "-1".
		int uesrID = pre.getInt("userID", -1);
		userId = String.valueOf(uesrID);

		parent = (RelativeLayout) findViewById(R.id.percenalData);
		contentView = getLayoutInflater().inflate(R.layout.popu, null);
		btn_camera = (Button) contentView.findViewById(R.id.camara);
		btn_photo = (Button) contentView.findViewById(R.id.photo);
		btn_camera.setOnClickListener(this);
		btn_photo.setOnClickListener(this);
		personaDataHeadImg = (ImageView) findViewById(R.id.personaDataHeadImg);

		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// A missing key defaults to "1", so such a user is treated as ordinary and sees the
		// volunteer button.
		userType = SharedPreferencesHelper.get().getString("userType", "1");
		if (userType.equals("1")) {
			applyVolunteer.setVisibility(android.view.View.VISIBLE);
			applyVolunteer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					applyVolunteer();
				}
			});
		}

		saveData = ((Button) findViewById(R.id.saveData));
		saveData.setOnClickListener(this);

		// Called only after every view is bound, because the response handler writes into these
		// views.
		getUserInfo();

		uploadHeadImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopuWindow();
			}
		});
	}

	// 上传图像
	private void uploadHeadImage() {

		// path must already point at the PNG from saveMyBitmap, which onActivityResult calls just
		// before this method.
		File file = new File(path);
		showProgress("正在上传头像");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams requestParams = new RequestParams();
		// The body is multipart, with the image under "file" and the user id under "path".
		requestParams.addBodyParameter("file", file);

		SharedPreferences pre = SharedPreferencesHelper.get();
		int uesrID = pre.getInt("userID", -1);
		String userId = String.valueOf(uesrID);
		requestParams.addBodyParameter("path", userId);

		httpUtils.send(HttpMethod.POST, HttpUtil.url + "/upLoadFile",
				requestParams, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String msg) {
						stopProgress();
						showShortToast(PersonalDataActivity.this, "上传头像失败");

					}

					@Override
					public void onSuccess(ResponseInfo<String> respond) {
						Log.i(TAG, "response is " + respond.result);
						try {
							stopProgress();
							JSONObject myreult = new JSONObject(respond.result);
							if (myreult.getString("respCode").equals("000000")) {
								finleNameBack = myreult.getString("filePath");
								showShortToast(PersonalDataActivity.this,
										"上传头像成功");

							} else {
								Toast.makeText(PersonalDataActivity.this,
										myreult.getString("respContent"), Toast.LENGTH_LONG)
										.show();
							}
						} catch (JSONException e) {
							stopProgress();
							Toast.makeText(PersonalDataActivity.this,
									"网络繁忙，请稍候再试...", Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
				});
	}

	// 申请为志愿者
	private void applyVolunteer() {

		// The user id goes in the query string, so this POST is sent with no body.
		String url = HttpUtil.url + "/becomeVolunteer";
		Uri.Builder builder = Uri.parse(url).buildUpon();
		SharedPreferences pre = SharedPreferencesHelper.get();
		int Id = pre.getInt("userID", -1);
		builder.appendQueryParameter("userId", String.valueOf(Id));

		showProgress("正在提交申请为志愿者...");

		jsonObjRequest = new JsonObjectRequest(Method.POST, builder.toString(),
				null, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if ("000000".equals(response.getString("respCode"))) {
								Log.i(TAG, "response is " + response);
								SharedPreferences pre = SharedPreferencesHelper
										.get();
								// Stores "4" locally, the same code getUserInfo labels as a
								// volunteer awaiting review. Because it is no longer "1", the
								// button is hidden the next time this screen opens.
								pre.edit().putString("userType", "4").commit();
								stopProgress();
								showShortToast(PersonalDataActivity.this,
										"服务器处理成功");
								Intent intent = new Intent(
										PersonalDataActivity.this,
										PersonalCenterActivity.class);
								startActivity(intent);
								PersonalDataActivity.this.finish();

							} else {
								stopProgress();
								showShortToast(PersonalDataActivity.this,
										response.getString("respContent"));
							}
						} catch (Exception e) {
							stopProgress();
							e.printStackTrace();

						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						stopProgress();
						Toast.makeText(PersonalDataActivity.this,
								getString(R.string.netBusy), Toast.LENGTH_LONG).show();
					}
				});

		// A 5000 ms timeout, one retry and backoff 1.0 keep the second attempt at 5 s too, so a
		// dead server fails after about 10 s.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000,
				1, 1.0F));
		mVolleyQueue.add(jsonObjRequest);

	}

	// 加载数据
	private void getUserInfo() {

		String url = HttpUtil.url + "/getUserInfo";
		Uri.Builder builder = Uri.parse(url).buildUpon();
		SharedPreferences pre = SharedPreferencesHelper.get();
		int Id = pre.getInt("userID", -1);
		builder.appendQueryParameter("userId", String.valueOf(Id));

		showProgress("正在获取数据...");

		// Uses JsonUTF8Request so the body is decoded as UTF-8 whatever charset the response
		// headers declare.
		jsonUTFRequest = new JsonUTF8Request(Method.POST, builder.toString(),
				null, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							if ("000000".equals(response.getString("respCode"))) {
								Log.i(TAG, "response is " + response);
								stopProgress();
								// "result" holds the profile as a JSON string nested in the reply,
								// so it is parsed a second time.
								String result = response.getString("result");
								JSONObject myResult = new JSONObject(result);

								String phone = myResult.getString("mobilePhone");
								// isNull is true for both a missing key and JSON null; either way
								// the view keeps its current text.
								if (!myResult.isNull("mobilePhone")) {
									personalPhone.setText(phone);
								}
								String address = myResult.optString("address");
								if (!myResult.isNull("address")) {
									personalAddress.setText(address);
								}

								String realName = myResult
										.optString("realName");
								Log.i(TAG, "realName1 is " + realName);
								if (!myResult.isNull("realName")) {
									personalName.setText(realName);
								}

								String identifyCard = myResult
										.optString("identifyCard");
								Log.i(TAG, "identifyCard is " + realName);
								if (!myResult.isNull("identifyCard")) {
									personalIDCard.setText(identifyCard);
								}

								// userType arrives as a string. A value outside 1–4 leaves the
								// level label unchanged, and non-numeric text throws into the
								// catch below, which stops the progress dialog.
								switch (Integer.valueOf(myResult
										.getString("userType"))) {
								case 1:
									personalLevel.setText("普通用户");
									break;
								case 2:
									personalLevel.setText("公务人员");
									break;
								case 3:
									personalLevel.setText("志愿者");
									break;
								case 4:
									personalLevel.setText("待审核志愿者");
									break;
								}

							} else {
								stopProgress();
								showShortToast(PersonalDataActivity.this,
										response.getString("respContent"));

							}
						} catch (Exception e) {
							stopProgress();
							e.printStackTrace();

						}

					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println(error);
						stopProgress();
						Toast.makeText(PersonalDataActivity.this,
								getString(R.string.netBusy), Toast.LENGTH_LONG).show();

					}
				});

		jsonUTFRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000,
				1, 1.0F));
		mVolleyQueue.add(jsonUTFRequest);

	}

	// 保存信息
	private void modifyUserInfo() {
		Log.i(TAG, "----modifyUserInfo  --- ");
		String name = personalName.getText().toString().trim();
		Log.i(TAG, "personalName is "
				+ name);
		String idCard = personalIDCard.getText().toString().trim();
		// Checks run in order: name, then ID presence, then length. Only the length is checked, so
		// 17 or 19 characters both produce the "不足18位" message.
		if (TextUtils.isEmpty(name)) {
			showShortToast(PersonalDataActivity.this, "请输入真实姓名");
		} else if (TextUtils.isEmpty(idCard)) {
			showShortToast(PersonalDataActivity.this, "请输入身份证号");
		}else if(idCard.length() != 18){
			showShortToast(PersonalDataActivity.this, "身份证号不足18位");
		} 
		else {

			// 在后台线程中同步访问网络，结果交给handler处理
			String url = HttpUtil.url + "/updateUserInfo";

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			SharedPreferences pre = SharedPreferencesHelper.get();
			int Id = pre.getInt("userID", -1);

			params.add(new BasicNameValuePair("userId", String.valueOf(Id)));
			params.add(new BasicNameValuePair("realName", name));
			params.add(new BasicNameValuePair("identifyCard", idCard));
			try {
				// doPost blocks until the server answers; onClick runs this method on a new Thread
				// for that reason, and the result reaches the UI thread through the handler.
				JSONObject myresult = new JSONObject(new HttpUtil()
						.doPost(url, params));
				Message msg = new Message();
				msg.obj = myresult;
				msg.what = 1;
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
		}

	}

	public void showPopuWindow() {
		// The popup is created lazily on first use and reused after that; being focusable lets it
		// take key events such as back.
		if (popuWindow == null) {
			popuWindow = new PopupWindow(contentView,
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			popuWindow.setFocusable(true);
			popuWindow.setBackgroundDrawable(new BitmapDrawable());
			popuWindow.setAnimationStyle(R.style.popu_animation);
		}
		popuWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camara:

			// 利用系统自带的相机应用:拍照
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// The camera path needs mounted external storage. The photo goes into a user_photos
			// folder, which is created if absent, under a millisecond-timestamp file name.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File dir = new File(Environment.getExternalStorageDirectory()
						+ "/user_photos");

				if (!dir.exists()) {
					dir.mkdirs();
				}

				cameraFile = new File(dir.getAbsoluteFile() + "/"
						+ System.currentTimeMillis() + ".jpg");
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(cameraFile));
				startActivityForResult(intent, REQUE_CODE_CAMERA);
			} else {
				Toast.makeText(this, R.string.sd_noexit, Toast.LENGTH_SHORT).show();
				// Returning here skips the popup dismissal at the end of the method, so the popup
				// stays open when storage is missing.
				return;
			}
			break;
		case R.id.photo:
			intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, REQUE_CODE_PHOTO);
			break;
		case R.id.saveData:

			// The save request blocks on the network, so it runs off the main thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					modifyUserInfo();
				}
			}).start();
			break;

		}
		// Runs after every handled click, including save, so the popup closes once a choice is
		// made.
		if (popuWindow != null) {
			popuWindow.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUE_CODE_CAMERA:
				// The camera wrote its image to cameraFile, so the crop is started from that file
				// rather than from data.
				startPhotoZoom(Uri.fromFile(cameraFile));
				break;
			case REQUE_CODE_PHOTO:
				if (data != null) {
					startPhotoZoom(data.getData());
				}
				break;
			case REQUE_CODE_CROP:
				// The crop intent was asked for return-data, so the 100×100 bitmap comes back
				// inline in the "data" extra.
				cropBitmap = data.getParcelableExtra("data");
				if (cropBitmap != null) {
					try {
						// The file is named after userId, so each new avatar overwrites the same
						// PNG; for example, user 42 writes 42.png.
						saveMyBitmap(cropBitmap, userId);
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Must follow saveMyBitmap, since the upload reads the path that the save
					// sets.
					uploadHeadImage();
					personaDataHeadImg.setImageBitmap(cropBitmap);
				}
				break;

			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses any progress dialog still showing when the activity leaves the screen, for
		// example while the camera or crop app is in front.
		stopProgress();
	}

	private void startPhotoZoom(Uri uri) {
		// Asks an external crop activity for a square 1:1 selection scaled to 100×100 pixels and
		// returned as PNG data.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		// 下面这个crop = true是设置在开启的Intent中设置可裁剪的旋转框，不设置则没有可裁剪的框。否则没有裁剪框。
		intent.putExtra("crop", "true");
		// aspectX aspectY 是裁剪框的宽高比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪后的图片大小
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUE_CODE_CROP);
	}

	public void saveMyBitmap(Bitmap mBitmap, String bitName) throws IOException {
		// getFilesDir().getParent() is the app's private data directory, one level above files.
		File f = new File(getFilesDir().getParent(), bitName + ".png");
		path = f.getAbsolutePath();

		// If the file already exists, createNewFile just returns false; the FileOutputStream below
		// truncates it either way.
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * A Volley JSON request whose response body is always decoded as UTF-8 before being parsed
	 * into a JSONObject.
	 */
	class JsonUTF8Request extends JsonRequest<JSONObject> {

		public JsonUTF8Request(int method, String url, JSONObject jsonRequest,
				Listener<JSONObject> listener, ErrorListener errorListener) {
			// A null jsonRequest means the request is sent with no body.
			super(
					method,
					url,
					(jsonRequest == null) ? null : jsonRequest
							.toString(),
					listener, errorListener);
		}

		@Override
		protected Response<JSONObject> parseNetworkResponse(
				NetworkResponse response) {
			try {
				// Decoding and JSON errors become a ParseError, which Volley delivers to the
				// ErrorListener rather than the Listener.
				String jsonString = new String(response.data, "UTF-8");
				// Cache headers are parsed so Volley can build a cache entry for this response.
				return Response.success(new JSONObject(jsonString),
						HttpHeaderParser.parseCacheHeaders(response));
			} catch (UnsupportedEncodingException e) {
				return Response.error(new ParseError(e));
			} catch (JSONException je) {
				return Response.error(new ParseError(je));
			}
		}
	}

}
