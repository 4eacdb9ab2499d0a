/*
 * Shows the user's live position on a map, refreshes markers for nearby volunteers once a minute,
 * and sends an emergency help request when the send button is tapped. The send runs as a chain:
 * createTribeId makes a chat group, and its callback posts a message to the handler, which calls
 * upload to send the recorded audio. A successful upload calls uploadHelp, which posts the
 * location, help type, audio path, group id and volunteer ids, and on success opens the group
 * chat. The location listener feeds lat, lng and pt to both queries, addMap fills userIds for
 * uploadHelp, and mnUploadFlag keeps the minute query off while a send is running.
 */
package com.prinevex.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.tribe.YWTribeCreationParam;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.calroVo.R;
import com.prinevex.application.MyApplication;
import com.prinevex.record.AudioRecorder;
import com.prinevex.record.RecordButton;
import com.prinevex.utils.HttpUtil;
import com.prinevex.utils.SharedPreferencesHelper;
import com.taobao.openimui.demo.FragmentTabs;
import com.taobao.openimui.sample.LoginSampleHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks itself only for the send button; the back button gets its own listener in
 * onCreate.
 */
public class EmergencyCallUserActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout back;
	private TextView titleText;
	private TextView emergencyCallType;
	private Button sendEmergencyCall;
	// ////////////////////地图/////////////////////////
	private LocationClientOption.LocationMode mCurrentMode;
	private MapView mMapView;
	BaiduMap mBaiduMap;
	/**
	 * Only the first location fix recenters the map; later fixes just move the own-location
	 * marker.
	 */
	boolean isFirstLoc = true;
	private Marker mMarker;
	public MyLocationListenner myListener;
	LocationClient mLocClient;
	/**
	 * Stays null until the first fix arrives; the minute timer skips the volunteer query while it
	 * is null.
	 */
	private LatLng pt = null;
	BitmapDescriptor mCurrentMarker;
	BitmapDescriptor ff3 = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);// 添加覆盖物
	private String TAG = "EmergencyCallUserActivity";
	/**
	 * Server-side path of the uploaded audio, set from the upload reply and sent as helpMsgMark by
	 * uploadHelp.
	 */
	private String finleNameBack = null;// 录音文件名
	/**
	 * Id of the chat group made by the latest successful createTribeId, kept as a string because
	 * it is sent as a query parameter and later parsed back to a long.
	 */
	private String tribeId;
	private AudioRecorder audioRecord;

	/**
	 * Zero means no help has been sent yet in this activity; once set, tapping the own-location
	 * marker reopens that group chat.
	 */
	private long mnLastTribeId = 0;

	/**
	 * Limit on upload attempts per tap when the upload reply cannot be parsed; see the retry in
	 * upload.
	 */
	final int MAX_UPLOAD_AUDIO_AUTO_PROCESS_TIMER = 3;

	private long mnUploadAudioTimer = 0;// 上传文件重试计数器
	/**
	 * Set to 1 in onClick while a send runs, and back to 0 through setUploadFinish on each path
	 * that ends the send.
	 */
	private long mnUploadFlag = 0;// 文件上传标志:0=上传空闲

	final int MSG_TYPE_EMERGENCY_CALL_USER_CREATE_Tribe_OK = 0;
	final int MSG_TYPE_EMERGENCY_CALL_USER_CREATE_Tribe_FAIL = 1;
	final int MSG_TYPE_EMERGENCY_CALL_USER_CREATE_Tribe_NOW = 2;

	/**
	 * Created on the main thread while the activity is built, so the steps it starts run on the UI
	 * thread whichever thread posts the message.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reached both after group creation succeeds and for each upload retry; it hides the
			// group-creation progress and starts the audio upload.
			case MSG_TYPE_EMERGENCY_CALL_USER_CREATE_Tribe_OK:
				stopProgress();
				upload();
				break;
			// Group creation failed: clears the running flag so the timer resumes, and the user
			// must tap send again.
			case MSG_TYPE_EMERGENCY_CALL_USER_CREATE_Tribe_FAIL:
				setUploadFinish();
				Toast.makeText(EmergencyCallUserActivity.this, "创建讨论群失败，请重新尝试申请发送..", Toast.LENGTH_SHORT).show();
				break;
			case MSG_TYPE_EMERGENCY_CALL_USER_CREATE_Tribe_NOW:
				createTribeId();
				break;
			default:
				break;
			}
		}
	};

	private Dialog dialog;
	private ImageView dialog_img;
	private MediaPlayer mediaPlayer;
	private static double voiceValue = 0.0;
	private Thread recordThread;
	private boolean playState = false;
	private AudioRecorder mr;
	String helpMsgType = "";
	private YWIMKit mIMKit;
	private IYWTribeService mTribeService;
	private String userId;
	private List<String> userIds = new ArrayList<String>();
	private RecordButton recordButton;
	private Double lat = 0.0;
	private Double lng = 0.0;
	private String[] types = new String[] { "突发疾病", "意外伤害", "自然灾害", "火险应急", "机动车故障" };
	private String[] typesValue = new String[] { "1", "2", "3", "4", "5" };
	Handler handler2;

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// handler自带方法实现定时器
			try {
				// Reposts itself before doing anything else, so the one-minute cycle keeps going
				// even if the query throws; onDestroy removes it.
				handler2.postDelayed(this, 60000L);
				System.out.println("do...mnUploadFlag=" + mnUploadFlag);
				// Skips while there is no location fix yet or while mnUploadFlag marks a send in
				// progress.
				if (pt != null && mnUploadFlag == 0) {
					getSideFuWuQi();
				}

			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("exception...");
			}
		}
	};

	private void clearMap() throws Exception {
		mBaiduMap.clear();
	}

	/**
	 * Reads the "result" array of the nearby-user reply, replaces userIds with every user except
	 * the current one, and drops a marker for each. For example, entries with ids "7" and "9" when
	 * the own id is "7" leave userIds as ["9"] and add one marker. A missing key or field throws
	 * JSONException, which the caller turns into a busy-network toast.
	 */
	private void addMap(JSONObject json) throws Exception {
		String result = json.getString("result");
		if (result != null) {
			JSONArray array = json.getJSONArray("result");
			// A new list each time, so volunteers from an earlier reply are not kept; uploadHelp
			// sends whatever the latest reply held.
			userIds = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObj = array.getJSONObject(i);
				String userId1 = jsonObj.getString("userId");
				if (!userId1.equals(userId)) {
					userIds.add(userId1);
					Double latitude = array.getJSONObject(i).getDouble("latitude");
					Double longitude = array.getJSONObject(i).getDouble("longitude");
					// 更新小标记
					addOverlay(latitude, longitude);
				}
			}
			if (userIds.size() > 0) {
				Toast.makeText(EmergencyCallUserActivity.this, "获取周边志愿者成功", Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(EmergencyCallUserActivity.this, "志愿者队伍建设中", Toast.LENGTH_LONG).show();
			}
			Log.i(TAG, " 附近志愿者 userId is " + userIds + ", size=" + userIds.size());

		}
	}

	/**
	 * Adds one volunteer marker at the given point; mMarker keeps only the last one added.
	 */
	private void addOverlay(double latitude, double longitude) {
		// 构建定位的坐标
		BitmapDescriptor myBitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_marka);
		LatLng point = new LatLng(latitude, longitude);
		MarkerOptions option = new MarkerOptions().position(point).icon(myBitmap).zIndex(0).period(10);
		// 在地图上添加Marker，并显示
		mMarker = (Marker) mBaiduMap.addOverlay(option);

	}

	private void remove() {
		mMarker.isVisible();
	}

	/**
	 * Asks the server for users of type 3 near the current lat and lng, with the radius and expiry
	 * values sent as query parameters, and redraws the volunteer markers from the reply. All
	 * parameters go in the URL; the POST has no body.
	 */
	private void getSideFuWuQi() {
		showProgress("正在获取周边志愿者");
		String urlString = HttpUtil.url + "/queryNearbyUserPosition";
		Uri.Builder builder = Uri.parse(urlString).buildUpon();
		builder.appendQueryParameter("longitude", lng.toString().trim());
		builder.appendQueryParameter("latitude", lat.toString().trim());
		builder.appendQueryParameter("raidus", "10000");
		builder.appendQueryParameter("expires", "60000");
		builder.appendQueryParameter("userType", "3");

		Log.i(TAG, "正在获取周边志愿者  builder.toString() is " + builder.toString());

		// Volley delivers these callbacks on the main thread, so they can touch the map and show
		// toasts directly.
		jsonObjRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {

				Log.i(TAG, "response is " + json);

				stopProgress();
				try {
					// Old markers are cleared before the reply code is checked, so a failed or
					// empty reply leaves the map without volunteer markers.
					clearMap();
					String respCode = json.getString("respCode");
					if ("000000".equals(respCode)) {// 发送请求成功
						addMap(json);
					} else {
						Toast.makeText(EmergencyCallUserActivity.this, "志愿者队伍建设中", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					Toast.makeText(EmergencyCallUserActivity.this, "网络繁忙,请稍后再试....", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} catch (Exception e) {
					Toast.makeText(EmergencyCallUserActivity.this, "网络繁忙,请稍后再试....", Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {

				Toast.makeText(EmergencyCallUserActivity.this, "网络繁忙,请稍后再试....", Toast.LENGTH_SHORT).show();
				stopProgress();

			}
		});
		// Five second timeout, one retry, and a backoff multiplier of 1.0 so the retry keeps the
		// same timeout.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		mVolleyQueue.add(jsonObjRequest);
	}

	/**
	 * Ends a send: the timer may query again and the next tap starts with a fresh retry count.
	 */
	private void setUploadFinish() {

		mnUploadFlag = 0;// 文件上传完毕
		mnUploadAudioTimer = 0;// 上传音频文件计时清空
		stopProgress();
	}

	// 上传文件
	private void upload() {
		// Sends the file recorded through recordButton, which shares this AudioRecorder, as a
		// multipart POST.
		File f1 = new File(audioRecord.getFilePath());
		showProgress("正在上传语音");
		HttpUtils h = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", f1);
		// The stored user id goes along as "path"; it is "-1" when none is stored.
		String userId = String.valueOf(SharedPreferencesHelper.get().getInt("userID", -1));
		params.addBodyParameter("path", userId);
		h.send(HttpRequest.HttpMethod.POST, HttpUtil.url + "/upLoadFile", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				setUploadFinish();//当上传失败的时候，停止loading
				showShortToast(EmergencyCallUserActivity.this, "上传语音失败");
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
				Log.i(TAG, "response is " + response.result);
				try {
					stopProgress();
					JSONObject myreult = new JSONObject(response.result);
					String respCode = myreult.getString("respCode");
					// Only "000000" counts as success; the returned file path is stored before
					// uploadHelp reads it.
					if (respCode.equals("000000")) {
						finleNameBack = myreult.getString("filePath");// 语音文件地址
						showShortToast(EmergencyCallUserActivity.this, "上传成功");
						// 上传语音成功后发送求助信息
						uploadHelp();
					} else {
						// Any other code ends the send and shows the server text. If respContent
						// is missing, getString throws and the catch below treats it like an
						// unreadable reply and retries.
						setUploadFinish();
						String respContent = myreult.getString("respContent");
						Toast.makeText(EmergencyCallUserActivity.this, respContent, Toast.LENGTH_LONG).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					mnUploadAudioTimer++;
					if (mnUploadAudioTimer < MAX_UPLOAD_AUDIO_AUTO_PROCESS_TIMER) {
						// This runs upload() again with the same tribe. With a limit of 3, the
						// counter reaches 1 and 2 on the first two parse failures and the upload is
						// retried each time. The third failure brings it to 3 and ends the flow, so
						// there are at most three attempts per tap. After onDestroy handler is null
						// and the retry is dropped.
						if (handler != null) {
							handler.sendEmptyMessage(MSG_TYPE_EMERGENCY_CALL_USER_CREATE_Tribe_OK);
						}
					} else {
						setUploadFinish();
						stopProgress();
						Toast.makeText(EmergencyCallUserActivity.this, "网络繁忙，请稍候再试...", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	// 停止程序时取消进度条显示
	@Override
	protected void onStop() {
		super.onStop();
		// Hides the progress dialog when the activity leaves the screen; requests already queued
		// are not cancelled and their callbacks still run.
		stopProgress();
	}

	// -----------------加入tirbe群-----------

	private void joinTribe() {

		// Opens the chat screen for mnLastTribeId, so that field must be set first; uploadHelp
		// sets it and the map click checks it.
		YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
		Intent intent = imKit.getTribeChattingActivityIntent(mnLastTribeId);
		startActivity(intent);
	}

	// // --------发送语音进行队伍广播--------------
	private void uploadHelp() {
		Log.i(TAG, "uploadHelp_00000_1");
		// -1 is the default when no user id is stored; then no request is sent and the send ends
		// with a toast.
		int userID = SharedPreferencesHelper.get().getInt("userID", -1);
		Log.i(TAG, "uploadHelp_00000_2");
		if (userID != -1) {
			Log.i(TAG, "uploadHelp_00000_3");
			showProgress("正在发送求助");
			String urlString = HttpUtil.url + "/sendHelpMsg";
			Uri.Builder builder = Uri.parse(urlString).buildUpon();
			// Until the first fix, lat and lng hold 0.0, and those values are sent as they are.
			builder.appendQueryParameter("longitude", lng.toString().trim());
			builder.appendQueryParameter("latitude", lat.toString().trim());
			builder.appendQueryParameter("userId", String.valueOf(userID));
			builder.appendQueryParameter("helpMsgMark", finleNameBack);
			// The readable type label chosen in onCreate, not its number.
			builder.appendQueryParameter("helpMsgType", helpMsgType);
			builder.appendQueryParameter("tribeId", tribeId);// 通知群id
			StringBuffer b = new StringBuffer("");
			Log.i(TAG, "uploadHelp_00000_4");
			// Joins volunteer ids with commas and no trailing comma: ["9", "12"] gives "9,12", and
			// an empty list gives an empty string.
			for (int i = 0; i < userIds.size(); i++) {
				b.append(userIds.get(i));
				if (i + 1 != userIds.size()) {
					b.append(",");
				}
			}
			Log.i(TAG, "uploadHelp_00000_5");
			builder.appendQueryParameter("helpVolIdList", b.toString());// 推送userId
			Log.i(TAG, "uploadHelp_builder.toString() is " + builder.toString());

			jsonObjRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject json) {
					Log.i(TAG, "uploadHelp_respCode000=");
					stopProgress();
					Log.i(TAG, "uploadHelp_respCode100=");
					try {
						Log.i(TAG, "uploadHelp_respCode111=" + json.getString("respCode"));

						if ("000000".equals(json.getString("respCode"))) {
							boolean bJoinTribeDirect = true;
							Log.i(TAG, "uploadHelp_respCode222=" + json.getString("respCode"));
							Toast.makeText(EmergencyCallUserActivity.this, "求助已发送....", Toast.LENGTH_LONG).show();
							setUploadFinish();
							// The group id is kept so joinTribe and a later tap on the
							// own-location marker open this group.
							mnLastTribeId = Long.parseLong(tribeId);

							if (bJoinTribeDirect) {
								joinTribe();// 直接加入群
							} else {
								Intent intent = new Intent(EmergencyCallUserActivity.this, FragmentTabs.class);
								intent.putExtra("loginSuccess", "loginSuccess");
								intent.putExtra("tribeId", tribeId);
								SharedPreferencesHelper.get().edit().putString("flag", "callUser").commit();
								EmergencyCallUserActivity.this.startActivity(intent);
							}
						} else if ("1".equals(json.getString("respCode"))) {
							setUploadFinish();
							stopProgress();
							Toast.makeText(EmergencyCallUserActivity.this, "发送失败,请重新发送....", Toast.LENGTH_LONG).show();
						} else {
							setUploadFinish();
							stopProgress();
							String respContent = json.getString("respContent");
							Toast.makeText(EmergencyCallUserActivity.this, respContent, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						Log.i(TAG, "uploadHelp_respCode333=");
						setUploadFinish();
						stopProgress();
						Toast.makeText(EmergencyCallUserActivity.this, "网络繁忙，请稍候再试...", Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					// Network or timeout error, reached after the one retry set below.
					setUploadFinish();
					Log.i(TAG, "UploadHelpErrorCode=" + volleyError);
					Toast.makeText(EmergencyCallUserActivity.this, "网络繁忙,请稍后再试....", Toast.LENGTH_LONG).show();
					stopProgress();

				}
			});
			jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
			mVolleyQueue.add(jsonObjRequest);
		} else {
			setUploadFinish();
			Toast.makeText(EmergencyCallUserActivity.this, "获取用户信息失败请重试", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendEmergencyCall:
			// Resets the retry counter so each tap gets the full set of upload attempts, and marks
			// the send as running so the minute timer skips its query until the flow ends.
			mnUploadAudioTimer = 0;// 上传音频文件计时清空
			mnUploadFlag = 1;// 正在发送求助
			createTribeId();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myListener = new MyLocationListenner();
		// Fills the application-wide user id from preferences when it is unset; a missing
		// preference stores the string "-1".
		if (MyApplication.getInstance().getUseId() == null) {
			int userID = SharedPreferencesHelper.get().getInt("userID", -1);
			String userid = String.valueOf(userID);
			MyApplication.getInstance().setUseId(userid);
		}

		mVolleyQueue = Volley.newRequestQueue(this);
		// The map SDK must be initialized before setContentView inflates the layout holding the
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.emergency_call_user);

		back = (RelativeLayout) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_glob_text);
		emergencyCallType = (TextView) findViewById(R.id.emergencyCallType);
		sendEmergencyCall = (Button) findViewById(R.id.sendEmergencyCall);
		sendEmergencyCall.setOnClickListener(this);
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapView);
		recordButton = (RecordButton) this.findViewById(R.id.btn_record);
		audioRecord = new AudioRecorder();
		// The record button writes through the same AudioRecorder that upload later reads the file
		// path from.
		recordButton.setAudioRecord(audioRecord);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		mBaiduMap.setTrafficEnabled(true);// 显示实时路况图层
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Asks for a fix every 1000 ms in bd09ll coordinates; each fix goes to
		// MyLocationListenner.
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		// 求助类型
		String type = getIntent().getStringExtra("type");
		// The "type" extra must be a number from "1" to "5": "3" picks index 2, the third label. A
		// missing or other value throws and stops onCreate.
		helpMsgType = types[Integer.valueOf(type) - 1];
		emergencyCallType.setText(helpMsgType);
		titleText.setText("发送求助");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// 获取志愿者
		handler2 = new Handler();
		// First volunteer query about one second after start, then every minute from the runnable
		// itself; each run is skipped until a fix has set pt.
		handler2.postDelayed(runnable, 1000);

		// Own id as a string, used by addMap to leave the current user out of the volunteer list.
		userId = String.valueOf(SharedPreferencesHelper.get().getInt("userID", -1));
		// 地图缩放级别
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.animateMapStatus(u);
		// 点击我的位置时进入上次的求助群
		mBaiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
			@Override
			public boolean onMyLocationClick() {
				Log.i(TAG, "click my Location");
				if (0 != mnLastTribeId) {
					Log.i(TAG, "EnterLastTribe=" + mnLastTribeId);
					joinTribe();
				}
				return false;
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时销毁定位
		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		handler2.removeCallbacks(runnable);
		// The timer run is removed first, then both handlers are nulled; late group or upload
		// callbacks check for null and drop their messages instead of driving the flow on a
		// destroyed activity.
		handler2 = null;
		handler = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// MapView的生命周期与Activity同步，当activity挂起时需调用MapView.onPause()
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MapView的生命周期与Activity同步，当activity恢复时需调用MapView.onResume()
		mMapView.onResume();

	}

	private void createTribeId() {
		showProgress("正在创建讨论群");
		mIMKit = LoginSampleHelper.getInstance().getIMKit();
		mTribeService = mIMKit.getTribeService();

		// The group is created with only the current user's id as member.
		List<String> users = new ArrayList<String>();
		int userId = SharedPreferencesHelper.get().getInt("userID", -1);
		String userIdString = String.valueOf(userId);
		users.add(userIdString);

		IWxCallback callback = new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				List<YWTribe> list = new ArrayList<YWTribe>();
				// Each callback result is cast to YWTribe; only the first is used.
				for (int i = 0; i < result.length; i++) {
					list.add((YWTribe) result[i]);
				}
				Log.i(TAG, "创建群成功 ");

				if (list.size() > 0) {
					YWTribe ywTribe = list.get(0);
					long tribeId = ywTribe.getTribeId();
					EmergencyCallUserActivity.this.tribeId = String.valueOf(tribeId);
					SharedPreferencesHelper.get().edit().putString("tribeId", String.valueOf(tribeId)).commit();
				}

				// Read back from preferences only for the log line below; the flow itself uses the
				// tribeId field.
				Long backTribeId = Long.valueOf(SharedPreferencesHelper.get().getString("tribeId", "123456"));
				Log.i(TAG, "获得tribeId is " + backTribeId);
				// The step order matters: tribeId must be set before upload() leads to
				// uploadHelp(), which sends it as a query parameter. If the result list is empty,
				// tribeId keeps whatever value it held before. After onDestroy handler is null and
				// the flow ends here.
				if (handler != null) {
					handler.sendEmptyMessage(MSG_TYPE_EMERGENCY_CALL_USER_CREATE_Tribe_OK);
				}
			}

			@Override
			public void onProgress(int progress) {

			}

			@Override
			public void onError(int code, String info) {
				Log.i(TAG, "创建群失败" + info + ",code=" + code);
				if (handler != null) {
					handler.sendEmptyMessage(MSG_TYPE_EMERGENCY_CALL_USER_CREATE_Tribe_FAIL);
				}
			}
		};
		YWTribeCreationParam ytbcParam = new YWTribeCreationParam();
		ytbcParam.setUsers(users);
		Log.i(TAG, "users=" + users);
		ytbcParam.setNotice("notice");
		// 群名中加入当前时间

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd_HHmmss_SSS");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		ytbcParam.setTribeName("求助组" + str);

		Log.i(TAG, "ytbcParam.getTribeName=" + ytbcParam.getTribeName());

		Log.i(TAG, "ytbcParam=" + ytbcParam.getTribeName());

		mTribeService.createTribe(callback, ytbcParam);

	}

	/**
	 * Puts each fix on the map as the own-location marker, with direction fixed at 100, and stores
	 * it for the volunteer query and the help message.
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius()).direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
			// These three fields are what the queries read; setting pt is what lets the minute
			// timer run its query.
			lat = location.getLatitude();
			lng = location.getLongitude();
			pt = new LatLng(location.getLatitude(), location.getLongitude());

		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

}
