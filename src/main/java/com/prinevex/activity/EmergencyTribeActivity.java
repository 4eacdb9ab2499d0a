/*
 * Shows one emergency help request, plays its voice message, embeds the request's IM tribe chat,
 * and keeps a map of tribe members' positions up to date. onCreate builds the views, map and
 * location client, then init either reads the request from the intent or fetches it by tribe id,
 * and initUserHelpInf fills the views and joins the tribe. A successful join (or error code 6)
 * posts a message to handler, whose ToTribeUI embeds the chat, registers the IM listeners and
 * starts runnable on handler2. Every 60 seconds that runnable refreshes the user's own marker and
 * asks the server for the positions of everyone in userids. userMaps holds one marker per user id
 * and is shared by the location listener, the position responses, the push listener and the
 * avatar-click callback.
 */
package com.prinevex.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.IYWPushListener;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.conversation.YWCustomMessageBody;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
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
import com.calroVo.R;
import com.prinevex.application.MyApplication;
import com.prinevex.model.UserHelp;
import com.prinevex.utils.HttpUtil;
import com.prinevex.utils.SharedPreferencesHelper;
import com.taobao.openimui.sample.LoginSampleHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener for the play button and the show/hide-details toggle, both of which
 * route to onClick below.
 */
public class EmergencyTribeActivity extends BaseActivity implements
		OnClickListener {
	private RelativeLayout back;
	private TextView title_glob_text, emergencyTimeText,
			right_glob_text;

	private LinearLayout userNameLayout;
	private LinearLayout mobilephoneLayout, contentLayout;

	/**
	 * Looked up in onCreate before init runs, because the intent path reaches initUserHelpInf
	 * synchronously and writes into them.
	 */
	private TextView userNameText, mobilePhoneText;

	private String typeString;

	private String TAG = "EmergencyTribeActivity";
	/**
	 * Replaced either by the intent's serializable extra or by a new instance built from the
	 * server response; every later step reads the request's ids, phone and coordinates from here.
	 */
	private UserHelp userHelp = new UserHelp();
	private ProgressDialog progressDialog;
	private String userType;

	LocationClient mLocClient;
	public MyLocationListenner myListener;
	private boolean show;
	public static final String EX_USERHELP = "userhelp";
	public static final String EX_TRIBEID = "tribeid";
	private String thisTitle = "求助沟通";
	MapView mMapView;
	BaiduMap mBaiduMap;
	BitmapDescriptor mCurrentMarker;
	private Marker mMarker;
	private InfoWindow mInfoWindow;
	final int marketWidth = 1000;
	final int marketHeight = 500;

	/**
	 * Hold -1.0 and an empty address until a location callback writes a fix; sendMyLocationToTribe
	 * copies whatever they hold into the user's own marker.
	 */
	private Double myLat = -1.0, myLon = -1.0;
	private String myAddress = "";
	/**
	 * Seeded with the user's own id in onCreate, replaced by the server's member list in
	 * ToTribeUI, and appended to on each join; joined with commas for the position query.
	 */
	private List<String> userids = new ArrayList<String>();
	String myPhone;
	String myOpenimId;
	Handler handler2;
	List<YWTribeMember> tribleMembersList;

	// 开启声音
	private MediaPlayer mediaPlayer;
	private TextView play;
	private ImageView image_anim;
	private AnimationDrawable ad;
	/**
	 * playState is true while a MediaPlayer is running. over becomes true after a successful
	 * download, so later play clicks go straight to playback instead of downloading again.
	 */
	private boolean playState = false;
	private boolean download = false;
	private boolean over = false;
	Marker marker = null;
	private long mnUploadFlag = 0;

	/**
	 * Copies one fix into the same fields the location listener writes, then stops the
	 * application-level location request, so it records at most one fix per start.
	 */
	MyApplication.BaiduAllCallBack claaBack = new MyApplication.BaiduAllCallBack() {
		@Override
		public void location(BDLocation location) {
			myAddress = location.getAddrStr();
			myLat = location.getLatitude();
			myLon = location.getLongitude();
			MyApplication.getInstance().stop();
		}
	};

	/**
	 * Dismisses any progress dialog left open by a pending request when the activity leaves the
	 * screen.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		stopProgress();
	}

	/**
	 * Maps a server file name to a file under external storage's "my" folder. It returns null when
	 * the canonical path does not sit strictly inside that folder: "a.amr" resolves to my/a.amr,
	 * but "../a.amr" lands outside and "." resolves to the folder itself, which lacks the trailing
	 * separator, so both give null. An IOException also gives null.
	 */
	private File voiceFile(String filename) {
		File base = new File(Environment.getExternalStorageDirectory(), "my");
		File target = new File(base, filename);
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			if (target.getCanonicalPath().startsWith(basePath)) {
				return target;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Fetches the voice file from the server's downLoadFile endpoint into the path voiceFile
	 * gives; a null path ends the attempt before any request.
	 */
	private void download(String filename) {
		Log.i(TAG, "filename is " + filename);
		File target = voiceFile(filename);
		if (target == null) {
			Log.i(TAG, "下载失败");
			over = false;
			download = false;
			return;
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		httpUtils.download(HttpUtil.url + "/downLoadFile?storeName=" + filename,
				target.getPath(), params, true, false,
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> arg0) {
						over = true;
						download = false;
						// The download can finish after the activity is gone, so playback starts
						// only while it is still alive.
						if (!isDestroyed()) {
							playerAudio();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Log.i(TAG, "下载失败");
						over = false;
						download = false;
					}
				});
	}

	/**
	 * Posts finishFlag=1 for this emergency. A respCode of "000000" opens
	 * EmergencyHelpAlarmActivity and closes this screen; any other code only shows a toast. The
	 * progress dialog opened first is dismissed in the response and the error paths alike.
	 */
	private void confirmFinish() {
		showProgress("正在处理");
		Uri.Builder builder = Uri
				.parse(HttpUtil.url + "/updateEmergency").buildUpon();
		builder.appendQueryParameter("emergencyId", userHelp.getEmergencyId());
		builder.appendQueryParameter("finishFlag", "1");
		jsonObjRequest = new JsonObjectRequest(Method.POST,
				builder.toString(), null, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						stopProgress();
						try {
							Log.i(TAG, "response is " + response);
							if ("000000".equals(response.getString("respCode"))) {
								Toast.makeText(EmergencyTribeActivity.this,
										"处理成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.setClass(EmergencyTribeActivity.this,
										EmergencyHelpAlarmActivity.class);
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(EmergencyTribeActivity.this,
										"请求失败,请稍后重试....", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							stopProgress();
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						stopProgress();
						Toast.makeText(EmergencyTribeActivity.this,
								"网络繁忙,请稍后再试....", Toast.LENGTH_LONG).show();
					}
				});
		// Volley grows the timeout by timeout × multiplier on each retry, so this gives a 5000 ms
		// attempt and one retry at 10000 ms.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		mVolleyQueue.add(jsonObjRequest);
	}

	/**
	 * Same flow as confirmFinish, but reports through volDealEmergecy with dealFlag 3 and sends
	 * the request's userId as volId.
	 */
	private void volunteerConfirmFinish() {
		showProgress("正在处理");
		Uri.Builder builder = Uri.parse(HttpUtil.url + "/volDealEmergecy")
				.buildUpon();
		builder.appendQueryParameter("emergencyId", userHelp.getEmergencyId());
		builder.appendQueryParameter("volId", userHelp.getUserId());
		builder.appendQueryParameter("dealFlag", "3");
		jsonObjRequest = new JsonObjectRequest(Method.POST,
				builder.toString(), null, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						stopProgress();
						try {
							Log.i(TAG, "response is " + response);
							if ("000000".equals(response.getString("respCode"))) {
								Toast.makeText(EmergencyTribeActivity.this,
										"处理成功", Toast.LENGTH_SHORT).show();
								Intent intent = new Intent();
								intent.setClass(EmergencyTribeActivity.this,
										EmergencyHelpAlarmActivity.class);
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(EmergencyTribeActivity.this,
										"请求失败,请稍后重试....", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (Exception e) {
							stopProgress();
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						stopProgress();
						Toast.makeText(EmergencyTribeActivity.this,
								"网络繁忙,请稍后再试....", Toast.LENGTH_LONG).show();
					}
				});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		mVolleyQueue.add(jsonObjRequest);
	}

	/**
	 * Needs userHelp filled and the text views already found. The tribe id is parsed outside the
	 * try, so an empty or non-numeric id throws from here. Inside the try, a bad latitude or
	 * longitude ends the block after the texts and dial listener are set, but funcJoinTribe still
	 * runs.
	 */
	void initUserHelpInf() {
		Log.i(TAG, "init() ---2");
		MyApplication.getInstance().setCurrentTribeId(Long.parseLong(userHelp.getTribeId()));
		userNameLayout = (LinearLayout) findViewById(R.id.userNameLayout);
		mobilephoneLayout = (LinearLayout) findViewById(R.id.mobilephoneLayout);
		emergencyTimeText = (TextView) findViewById(R.id.emergencyTime);
		try {
			emergencyTimeText.setText(userHelp.getEmergencyTime());
			userNameText.setText(userHelp.getUserName());
			mobilePhoneText.setText(userHelp.getMobilePhone());
			mobilePhoneText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_CALL dials the requester's number directly rather than opening the
					// dialer.
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + userHelp.getMobilePhone()));
					startActivity(intent);
				}

			});

			MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLng(new LatLng(Double.valueOf(
							userHelp.getLatitude()), Double.valueOf(userHelp
							.getLongitude())));
			mBaiduMap.animateMapStatus(u);
		} catch (Exception e) {
			e.printStackTrace();
		}
		funcJoinTribe();
	}

	/**
	 * Per-user map state: the last coordinates and contact text plus the marker and its icon. The
	 * icon is kept so clearMarket can recycle it.
	 */
	class UserMap {
		BitmapDescriptor bitmap;
		Marker marker;
		double lat;
		double lon;
		String phone;
		String name;
		String address;
	}

	/**
	 * Keyed by IM user id; addMap and sendMyLocationToTribe share the key space, so the server's
	 * entry for the user's own id updates the same marker.
	 */
	private HashMap<String, UserMap> userMaps = new HashMap<String, UserMap>();

	/**
	 * With EX_TRIBEID the request is fetched asynchronously and initUserHelpInf runs from the
	 * response. Otherwise the request comes from EX_USERHELP and initUserHelpInf runs at once.
	 */
	private void init() {
		Log.i(TAG, "init() ---1");
		Intent thisIntent = getIntent();
		if (thisIntent.hasExtra(EX_TRIBEID)) {
			getUserHelpByTribeId(thisIntent.getStringExtra(EX_TRIBEID));
		} else {
			userHelp = (UserHelp) thisIntent
					.getSerializableExtra(EX_USERHELP);
			initUserHelpInf();
		}
	}

	private IYWTribeService mTribeService;
	Fragment tribeFragment;
	private IWxCallback callback;
	/**
	 * Caches the tribe service on first use and also sets mIMKit, which ToTribeUI later needs for
	 * the contact service; funcJoinTribe calls this before ToTribeUI can run.
	 */
	public IYWTribeService getTribeService(){
		if (mTribeService == null) {
			mIMKit = LoginSampleHelper.getInstance().getIMKit();
			mTribeService = mIMKit.getTribeService();
		}
		return mTribeService;
	}
	
	private void funcOpenTribe(){
		// Goes through handler so ToTribeUI, which swaps fragments and touches views, runs on the
		// thread that created handler rather than on the IM callback's thread. After onDestroy
		// handler is null and nothing is opened.
		if (handler != null) {
			handler.sendEmptyMessage(MSG_TYPE_EMERGENCY_HELP_ALARM_DETAIL_OPEN_TRIBE);
		}
	}

	/**
	 * Opens the IM kit's own tribe chat activity for this request's tribe instead of embedding the
	 * chat fragment.
	 */
	private void funcOpenTribe2() {
		// 加入群完成，直接跳转到对应群界面
		YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
		nTribeId = Long.parseLong(userHelp.getTribeId());
		Log.i(TAG, "mynTribeId = " + nTribeId);
		Intent intent = imKit.getTribeChattingActivityIntent(nTribeId);
		startActivity(intent);
		
	}

	private long nTribeId = 0;
	/**
	 * Joins the request's tribe. Success or error code 6, which the log treats as already being a
	 * member, both lead to funcOpenTribe; any other error is only logged, so the chat and the
	 * position refresh never start.
	 */
	private void funcJoinTribe() {
		callback = new IWxCallback(){

			@Override
			public void onSuccess(Object... arg0) {
				Log.i(TAG,"MyOpenIMInit加入群成功");
				funcOpenTribe();
			}

			@Override
			public void onProgress(int arg0) {
			}

			@Override
			public void onError(int arg0, String arg1) {
				if (6 == arg0) {
					Log.i(TAG, " "+userHelp.getTribeId()+"用户已经存在");
					funcOpenTribe();
				}
				// This log also runs for code 6, after funcOpenTribe has been called.
				Log.i(TAG,"MyOpenIMInit加入群失败"+ arg1+",code=" + arg0);
			}
			
		};
		nTribeId = Long.parseLong(userHelp.getTribeId());
		mTribeService = getTribeService();
		mTribeService.joinTribe(callback, nTribeId);
	}
	
	/**
	 * Runs from handler. It schedules the first position refresh 100 ms later on a new handler2
	 * bound to this thread, then puts the chat fragment into openim_fragment and shows the details
	 * toggle. It also registers the push, tribe and avatar listeners; onDestroy removes the first
	 * two.
	 */
	void ToTribeUI(){
		handler2 = new Handler();
		handler2.postDelayed(runnable, 100);
		YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
		nTribeId = Long.parseLong(userHelp.getTribeId());
		Log.i(TAG, "mynTribeId = " + nTribeId);
		tribeFragment = imKit.getTribeChattingFragment(nTribeId);
		getSupportFragmentManager().beginTransaction().replace(R.id.openim_fragment, tribeFragment).commit();
		
		right_glob_text.setVisibility(View.VISIBLE);
		imKit.getConversationService().addPushListener(pushListener);
		mTribeService.addTribeListener(tribeChangeListener);
		mIMKit.getContactService().setContactHeadClickCallback(contactHeadClickCallback);
		mTribeService.getMembersFromServer(new IWxCallback(){

			@Override
			public void onSuccess(Object... arg0) {
				// Clearing drops the own id seeded in onCreate unless the server's member list
				// contains it too.
				userids.clear();
				// The first callback argument is taken to be the member list; a different type
				// fails the cast inside this callback.
				List<YWTribeMember> tribleMembersList = (List<YWTribeMember>)arg0[0];
				int length = tribleMembersList.size();
				for (int i = 0; i < length; i++) {
					YWTribeMember member = tribleMembersList.get(i);
					userids.add(member.getUserId());
				}
			}

			@Override
			public void onProgress(int arg0) {
				
			}

			@Override
			public void onError(int arg0, String arg1) {
				
			}
		},nTribeId);
		
	}

	
	/**
	 * Adds a draggable marker at z-index 9 with the given title (callers pass the phone) and
	 * returns the overlay cast to Marker.
	 */
	private Marker addOverlay(double latitude, double longitude,
			String name, BitmapDescriptor bitmap) {
		LatLng latLng = new LatLng(latitude, longitude);
		MarkerOptions markerOptions = new MarkerOptions().position(
				latLng).title(name).icon(bitmap).zIndex(9).draggable(true);
		return (Marker) this.mBaiduMap
				.addOverlay(markerOptions);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play:
			// Before the first successful download a click starts the download, and the download's
			// success callback starts playback.
			if (!over) {
				download(userHelp.getEmergencyVoiceMsg());// 获取音频
			} else {
				// onClick runs on the UI thread, so runOnUiThread inside playerAudio runs
				// immediately and playState is already updated here; the label is reset only when
				// playback did not start.
				playerAudio();
				if (!playState) {
					play.setText("播放");
				}
			}
			break;
		case R.id.right_glob_text:
			// The tag is set to SHOW_NO in onCreate, so it is never null here; each click flips
			// both the tag and the visibility of the details panel.
			if (right_glob_text.getTag().equals(SHOW_YES)) {
				right_glob_text.setText("显示详情");
				right_glob_text.setTag(SHOW_NO);
				contentLayout.setVisibility(View.GONE);
			} else {
				right_glob_text.setText("隐藏详情");
				right_glob_text.setTag(SHOW_YES);
				contentLayout.setVisibility(View.VISIBLE);
			}
			break;
		}
	}

	private static final String SHOW_YES = "1";
	private static final String SHOW_NO = "0";
	/**
	 * Any marker click shows an info window built from a button. Its text is the request's userId
	 * whichever marker was tapped, and returning true consumes the click.
	 */
	private void setClickPopup() {
		mBaiduMap.setOnMarkerClickListener(new OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				Button button = new Button(getApplicationContext());
				button.setBackgroundResource(R.drawable.popup);
				button.setText(userHelp.getUserId());
				button.setTextColor(Color.BLACK);
				OnInfoWindowClickListener listener = new OnInfoWindowClickListener() {
					public void onInfoWindowClick() {

					}
				};
				LatLng ll = marker.getPosition();
				// 信息窗口相对标记位置的 y 偏移为 -47
				mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener);
				mBaiduMap.showInfoWindow(mInfoWindow);
				return true;
			}
		});
	}

	/**
	 * Order matters: SDKInitializer must run before setContentView inflates the MapView, and the
	 * name and phone views are found before init. Missing preferences give userType "1", an empty
	 * phone and a user id of "0".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userType = SharedPreferencesHelper.get().getString(
				"userType", "1");
		myPhone = SharedPreferencesHelper.get().getString(
				"phone", "");
		myOpenimId = String.valueOf(SharedPreferencesHelper.get().getInt(
				"userID", 0));
		userids.add(myOpenimId);
		myListener = new MyLocationListenner();
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.emergency_tribe);
		progressDialog = new ProgressDialog(EmergencyTribeActivity.this);
		progressDialog.setMessage("正在处理，请稍后....");

		// 按钮声明
		back = (RelativeLayout) findViewById(R.id.back_btn);
		title_glob_text = (TextView) findViewById(R.id.title_glob_text);
		right_glob_text = (TextView) findViewById(R.id.right_glob_text);

		right_glob_text.setText("显示详情");
		right_glob_text.setTag(SHOW_NO);
		right_glob_text.setOnClickListener(this);

		contentLayout = (LinearLayout) findViewById(R.id.content);

		mMapView = (MapView) findViewById(R.id.bmapView);

		// 音频相关声明
		play = (TextView) findViewById(R.id.play);
		play.setOnClickListener(this);
		image_anim = (ImageView) findViewById(R.id.playanim);
		// The play animation view's background must be an AnimationDrawable, or this cast throws.
		ad = (AnimationDrawable) image_anim.getBackground();

		// 地图绘制
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);

		// Zoom level 16 is applied before any request coordinates are known; initUserHelpInf later
		// only recenters.
		MapStatusUpdate z = MapStatusUpdateFactory.zoomTo(16.0F);
		mBaiduMap.animateMapStatus(z);
		// 点击弹出窗口
		setClickPopup();

		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		// GPS is enabled, coordinates come in bd09ll, and a 1000 ms scan span makes the client
		// deliver a fix about every second until onDestroy stops it.
		option.setScanSpan(1000);

		mLocClient.setLocOption(option);

		mLocClient.start();
		title_glob_text.setText(thisTitle);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				exitDialog();
			}
		});

		userNameText = (TextView) findViewById(R.id.userName);
		mobilePhoneText = (TextView) findViewById(R.id.mobilephone);
		init();

		mBaiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
			@Override
			public boolean onMyLocationClick() {
				Log.i(TAG, "click my Location");
				return false;
			}
		});
	}

	/**
	 * mMapView is set to null so location callbacks that arrive late return early. Removing
	 * runnable stops the 60-second refresh, and nulling handler makes any later funcOpenTribe call
	 * a no-op. clearMarket then recycles every marker icon.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		mLocClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		if (handler2 != null) {
			handler2.removeCallbacks(runnable);
		}

		handler2 = null;
		handler = null;

		LoginSampleHelper.getInstance().getIMKit().getConversationService().removePushListener(pushListener);
		LoginSampleHelper.getInstance().getIMKit().getTribeService().removeTribeListener(tribeChangeListener);
		clearMarket();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		
		if(soundPool != null){
			soundPool.release();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	/**
	 * Removes every overlay from the map; userMaps is left as it was.
	 */
	private void clearMap() throws Exception {
		mBaiduMap.clear();
	}

	/**
	 * Needs latitude, longitude, realName, mobilePhone and userId in the entry; address is
	 * optional and falls back to a placeholder. A parse error skips only that entry. A known uid
	 * only moves its existing marker and keeps the old icon, while a new uid gets a red icon when
	 * its phone matches the requester's.
	 */
	private void addMap(JSONObject jb) {
		try {
			Double latitude = Double.parseDouble(jb.getString("latitude"));
			Double longitude = Double.parseDouble(jb.getString("longitude"));
			String name = jb.getString("realName");
			String phone = jb.getString("mobilePhone");
			String uid = jb.getString("userId");
			String address = "暂无地址信息！";
			if (jb.has("address")) {
				address = jb.getString("address");
			}

			// 构建MarkerOption，用于在地图上添加Marker
			if (userMaps.containsKey(uid)) {
				UserMap umap = userMaps.get(uid);
				umap.lat = latitude;
				umap.lon = longitude;
				umap.name = name;
				umap.phone = phone;
				umap.address = address;
				umap.marker.setPosition(new LatLng(umap.lat, umap.lon));
			} else {
				UserMap umap = new UserMap();
				umap.lat = latitude;
				umap.lon = longitude;
				umap.name = name;
				umap.phone = phone;
				umap.address = address;

				int i = umap.phone.equals(userHelp.getMobilePhone()) ? R.drawable.user_chat_map_red
						: R.drawable.user_chat_map;
				// The label is the last four digits of the phone, e.g. "13800001234" gives "1234";
				// a phone shorter than four characters is shown whole.
				umap.bitmap = BitmapDescriptorFactory
						.fromBitmap(createBitmap(
								umap.phone.substring(Math.max(0, umap.phone.length() - 4)),
								i));
				umap.marker = addOverlay(umap.lat, umap.lon, umap.phone,
						umap.bitmap);
				userMaps.put(uid, umap);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Joins the ids with commas, so ["12","34","56"] is sent as "12,34,56"; an empty list sends
	 * nothing. Each entry of a "000000" response goes through addMap.
	 */
	private void getUsersLonLat(List<String> userIds) {
		Uri.Builder builder = Uri.parse(
				HttpUtil.url + "/queryUsersPosition").buildUpon();
		int size = userIds.size();
		if (size == 0) {
			return;
		}
		
		StringBuilder uerId = new StringBuilder();
		for (int i=0;i<size;i++){
			uerId.append(userIds.get(i));
			if(i!= size-1){
				uerId.append(",");
			}
		}
		
		builder.appendQueryParameter("userIds", uerId.toString());
		jsonObjRequest = new JsonObjectRequest(Method.POST,
				builder.toString(), null, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i(TAG, "userhelp= " + response);
						try {
							if ("000000".equals(response.getString("respCode"))) {
								JSONArray jsonArray = response
										.getJSONArray("result");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jb = jsonArray.getJSONObject(i);
									addMap(jb);
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"求助事件获取失败！", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							Toast.makeText(getApplicationContext(),
									"网络繁忙,请稍后再试....", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									"网络繁忙,请稍后再试....", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(getApplicationContext(), "获取位置异常....",
								Toast.LENGTH_SHORT).show();
						stopProgress();
						arg0.printStackTrace();
					}

				});
		// With a 1.0 multiplier Volley waits 5000 ms, then 10000 ms, then 20000 ms across the
		// first try and two retries.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1.0f));
		mVolleyQueue.add(jsonObjRequest);

	}

	/**
	 * The query parameter is spelled triberId. Missing fields in "object" become empty strings
	 * through optString. An exception thrown by initUserHelpInf, such as an unparseable tribe id,
	 * is caught below and shown as a busy-network toast.
	 */
	private void getUserHelpByTribeId(String tribleid) {
		showProgress("正在获取求助事件");
		Uri.Builder builder = Uri.parse(
				HttpUtil.url + "/emergency/getByTribe").buildUpon();
		builder.appendQueryParameter("triberId", tribleid);
		jsonObjRequest = new JsonObjectRequest(Method.GET,
				builder.toString(), null, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Log.i(TAG, "userhelp= " + response);
						stopProgress();
						try {
							if ("000000".equals(response.getString("respCode"))) {
								JSONObject result = response
										.getJSONObject("object");
								userHelp = new UserHelp();
								userHelp.setTribeId(result.optString("tribeId"));
								userHelp.setEmergencyType(result
										.optString("emergencyType"));
								userHelp.setMobilePhone(result
										.optString("mobilePhone"));
								userHelp.setVolunteer(result
										.optString("volunteer"));
								userHelp.setEmergencyTime(result
										.optString("emergencyTime"));
								userHelp.setAssociationType(result
										.optString("associationType"));
								userHelp.setUserId(result.optString("userId"));
								userHelp.setUserName(result
										.optString("userName"));
								userHelp.setLatitude(result
										.optString("latitude"));
								userHelp.setLongitude(result
										.optString("longitude"));
								userHelp.setEmergencyId(result
										.optString("emergencyId"));
								userHelp.setEmergencyVoiceMsg(result
										.optString("emergencyVoiceMsg"));
								initUserHelpInf();
								
							} else {
								Toast.makeText(getApplicationContext(),
										"求助事件获取失败！", Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							Toast.makeText(getApplicationContext(),
									"网络繁忙,请稍后再试....", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									"网络繁忙,请稍后再试....", Toast.LENGTH_SHORT).show();
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(getApplicationContext(),
								"网络繁忙,请稍后再试....", Toast.LENGTH_SHORT).show();
						stopProgress();
						arg0.printStackTrace();
					}

				});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 2, 1.0f));
		mVolleyQueue.add(jsonObjRequest);

	}

	/**
	 * Returning true consumes the back key, so the screen stays open until the dialog's confirm
	 * button is pressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Requiring repeat count 0 keeps a held key from opening several dialogs.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			exitDialog();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Confirming passes the press on to onBackPressed; cancelling only logs.
	 */
	private void exitDialog() {
		new AlertDialog.Builder(this).setTitle("系统提示")
				.setMessage("确定要退出此求助？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
                            int which) {
						EmergencyTribeActivity.this.onBackPressed();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
                            int which) {
						Log.i("alertdialog", " 请保存数据！");
					}
				}).show();
	}

	/**
	 * Receives a fix about once a second and stores it as the user's current address and
	 * coordinates.
	 */
	public class MyLocationListenner implements BDLocationListener {

		public void onReceivePoi(BDLocation arg0) {
		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
				
			if (location != null && mMapView != null && isFirstLoc) {
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						.latitude(location.getLatitude()).longitude(location.getLongitude()).build();
			}

			myAddress = location.getAddrStr();
			myLat = location.getLatitude();
			myLon = location.getLongitude();
			isFirstLoc = false;
			MapStatusUpdate ll = MapStatusUpdateFactory
					.newLatLng(new LatLng(location.getLatitude(), location
							.getLongitude()));
			// The own marker moves only after sendMyLocationToTribe has created it; before that,
			// fixes only update the fields.
			if (userMaps.containsKey(myOpenimId)) {
				UserMap umap = userMaps.get(myOpenimId);
				umap.lat = myLat;
				umap.lon = myLon;
				umap.name = myPhone;
				umap.phone = myPhone;
				umap.address = myAddress;
				umap.marker.setPosition(new LatLng(umap.lat, umap.lon));
			}
		}
	}

	/**
	 * Creates or moves the user's own marker from the latest fix, keyed by myOpenimId, so later
	 * position responses for the same id update this marker rather than adding a second one.
	 */
	void sendMyLocationToTribe() {
		if (userMaps.containsKey(myOpenimId)) {
			UserMap umap = userMaps.get(myOpenimId);
			umap.lat = myLat;
			umap.lon = myLon;
			umap.name = myPhone;
			umap.phone = myPhone;
			umap.address = myAddress;
			umap.marker.setPosition(new LatLng(umap.lat, umap.lon));
		} else {
			UserMap umap = new UserMap();
			umap.lat = myLat;
			umap.lon = myLon;
			umap.name = myPhone;
			umap.phone = myPhone;
			umap.address = myAddress;
			// The label is the last four characters of myPhone, or all of it when shorter.
			int i = myPhone.equals(userHelp.getMobilePhone()) ? R.drawable.user_chat_map_red
					: R.drawable.user_chat_map;
			umap.bitmap = BitmapDescriptorFactory.fromBitmap(createBitmap(
					umap.phone.substring(Math.max(0, umap.phone.length() - 4)), i));
			umap.marker = addOverlay(umap.lat, umap.lon, umap.phone, umap.bitmap);
			userMaps.put(myOpenimId, umap);
		}

		JSONObject jb = new JSONObject();
		try {
			jb.put("lat", myLat.toString());
			jb.put("lon", myLon.toString());
			jb.put("address", myAddress);
			jb.put("phone", myPhone);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws a copy of the marker resource with white bold text on it. src and dst are the same
	 * size, so the image is copied unscaled. Text size is 25 on screens taller than 1280 px and 16
	 * otherwise.
	 */
	private Bitmap createBitmap(String letter, int resid) {
		Bitmap imgMarker = BitmapFactory.decodeResource(getResources(),
				resid);

		int width = imgMarker.getWidth();
		int height = imgMarker.getHeight();
		
		Bitmap imgTemp = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(imgTemp);
		Paint paint = new Paint();
		paint.setDither(true);
		paint.setFilterBitmap(true);
		Rect src = new Rect(0, 0, imgMarker.getWidth(), imgMarker.getHeight());
		Rect dst = new Rect(0, 0, width, height);
		canvas.drawBitmap(imgMarker, src, dst, paint);

		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);// 设置抗锯齿模式
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setColor(Color.WHITE);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int scrHeigh = dm.heightPixels;
        if(scrHeigh > 1280) {
		    textPaint.setTextSize(25f);
        } else {
            textPaint.setTextSize(16f);
        }

		Rect bounds = new Rect();
		textPaint.getTextBounds(letter, 0, letter.length(), bounds);
		int strWidth = bounds.width();
		int strHeight = bounds.height();
		// Centers the text horizontally: a 80 px wide icon with 30 px of text gives x = 40 − 15 =
		// 25. The baseline is the vertical middle, so the glyphs sit in the upper half; a 100 px
		// icon puts it at 50.
		int x = ((width / 2) - (strWidth / 2));
		int y =  (height/2) ;
		canvas.drawText(String.valueOf(letter), x, y, textPaint);
		canvas.save();
		canvas.restore();
		return imgTemp;
	}

	/**
	 * Recycles every stored icon and empties the map; onDestroy calls it after the map view has
	 * been destroyed.
	 */
	void clearMarket() {
		for (UserMap u : userMaps.values()) {
			u.bitmap.recycle();
		}
		userMaps.clear();
	}
	
	/**
	 * Created when the activity is constructed, so it is bound to the main looper. ToTribeUI and
	 * the sound therefore run on the main thread even when requested from IM callbacks; message 6
	 * is accepted and ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_TYPE_EMERGENCY_HELP_ALARM_DETAIL_OPEN_TRIBE:
				ToTribeUI();
				break;
			case MSG_TYPE_EMERGENCY_HELP_ALARM_DETAIL_PLAYER:
				playIMSound();
				break;
			case MSG_TYPE_EMERGENCY_HELP_ALARM_PLAY_SOUND:
				break;
			}
		}
	};
	
	final int MSG_TYPE_EMERGENCY_HELP_ALARM_DETAIL_OPEN_TRIBE = 4;
	final int MSG_TYPE_EMERGENCY_HELP_ALARM_DETAIL_PLAYER = 5;
	final int MSG_TYPE_EMERGENCY_HELP_ALARM_PLAY_SOUND = 6;
	
	/**
	 * Returns quietly when the voice file name does not resolve inside the storage folder. Each
	 * call releases the previous player and prepares a new one synchronously from the local file,
	 * so the file must already be downloaded.
	 */
	void playerAudio() {
		final File voice = voiceFile(userHelp.getEmergencyVoiceMsg());
		if (voice == null) {
			return;
		}
		final String filename = voice.getPath();
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mediaPlayer != null) {
					mediaPlayer.release();
				}
				mediaPlayer = new MediaPlayer();
				try {
					if (mediaPlayer.isPlaying()) {
						mediaPlayer.stop();
					}
					play.setText("");
					ad.start();
					mediaPlayer.setDataSource(filename);
					mediaPlayer.prepare();
					mediaPlayer.start();
					playState = true;
					mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									play.setText("播 放");
									ad.stop();
									playState = false;
									mp.release();
								}
							});
					// Returning true marks the error as handled, which keeps MediaPlayer from also
					// calling the completion listener; both paths reset the label and animation
					// and release the player.
					mediaPlayer
							.setOnErrorListener(new MediaPlayer.OnErrorListener() {
										@Override
										public boolean onError(MediaPlayer mp, int what, int extra) {
											play.setText("播 放");
											ad.stop();
											playState = false;
											mp.release();
											return true;
										}
									});
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	SoundPool soundPool;
	
	void playIMSound() {
		if(soundPool == null){
			// Created and loaded once and kept until onDestroy releases it. Loading is
			// asynchronous, so the first alert plays when the sample is ready.
			soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool pool, int sampleId, int status) {
					pool.play(sampleId, 1, 1, 0, 0, 1);
				}
			});
			soundPool.load(this,R.raw.aliwx_sent, 1);
		}
		// On the first call the sample may still be loading, and the load-complete listener plays
		// it instead.
		soundPool.play(1, 1, 1, 0, 0, 1);
	}

	/**
	 * Cleared by the first location fix.
	 */
	boolean isFirstLoc = true;
	/**
	 * Runs on handler2 about 100 ms after ToTribeUI, then every 60 seconds. The reschedule sits
	 * inside the try, so an exception before it ends the cycle.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				sendMyLocationToTribe();
				getUsersLonLat(userids);
				handler2.postDelayed(this, 60 * 1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	IYWTribeChangeListener tribeChangeListener = new IYWTribeChangeListener() {

		@Override
		public void onInvite(YWTribe arg0, YWTribeMember arg1) {
			
		}
		
		@Override
		public void onUserRemoved(YWTribe arg0, YWTribeMember arg1) {
			
		}
		
		@Override
		public void onUserQuit(YWTribe arg0, YWTribeMember arg1) {

		}
		
		// A join restarts the cycle to run 2 s later so the newcomer's position shows soon, and
		// adds the id. An id already in the list is sent twice, which addMap handles as an update.
		@Override
		public void onUserJoin(YWTribe arg0, YWTribeMember arg1) {
			handler2.removeCallbacks(runnable);
			handler2.postDelayed(runnable, 2000);
			userids.add(arg1.getUserId());
		}
		
		@Override
		public void onTribeRoleChanged(YWTribe arg0, YWTribeMember arg1) {
			
		}
		
		@Override
		public void onTribeManagerChanged(YWTribe arg0, YWTribeMember arg1) {
			
		}
		
		@Override
		public void onTribeInfoUpdated(YWTribe arg0) {
			
		}
		
		@Override
		public void onTribeDestroyed(YWTribe arg0) {
			
		}
	};
	/**
	 * For each non-custom tribe message the alert sound is re-armed 300 ms out, so a burst
	 * arriving within 300 ms plays one sound. The map also pans to the author's marker when one
	 * exists.
	 */
	IYWPushListener pushListener = new IYWPushListener() {
		@Override
		public void onPushMessage(YWTribe arg0, final YWMessage message) {
			if (message.getMessageBody() instanceof YWCustomMessageBody) {
				// 自定义消息不在此处理
			} else {
				handler.removeMessages(MSG_TYPE_EMERGENCY_HELP_ALARM_DETAIL_PLAYER);
				handler.sendEmptyMessageDelayed(MSG_TYPE_EMERGENCY_HELP_ALARM_DETAIL_PLAYER, 300);
				UserMap umap = userMaps.get(message.getAuthorUserId());
				if (umap != null) {
					MapStatusUpdate u = MapStatusUpdateFactory
							.newLatLng(new LatLng(umap.lat,umap.lon));
					mBaiduMap.animateMapStatus(u);
				}
			}
		}
		
		@Override
		public void onPushMessage(IYWContact arg0, YWMessage arg1) {
			
		}
		
	};
	private YWIMKit mIMKit;
	/**
	 * Tapping a member's avatar dials the phone stored with that member's marker, if there is one,
	 * and returns null instead of a profile intent.
	 */
	IYWContactHeadClickCallback contactHeadClickCallback = new IYWContactHeadClickCallback() {
		@Override
		public Intent onShowProfileActivity(String userId, String appKey) {
			UserMap umap = userMaps.get(userId);
			if (umap != null) {
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+umap.phone));
				startActivity(intent);
			}
			return null;
		}

	};
}
