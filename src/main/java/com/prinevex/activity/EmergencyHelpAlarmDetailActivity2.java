/*
 * Shows one emergency help request on a Baidu map and lets the user play its voice message, mark
 * the request done, or open the group chat. onCreate sets up the map and a location client that
 * reports once per second, then init queries the server through Volley. The stored userType
 * decides whether the volunteer list or the ordinary list is fetched, and the last record returned
 * is kept in userHelp and its voice file name in fileName. The confirm button posts a completion
 * for userHelp. The play button steps through download and then playback using the download and
 * over flags, and the xUtils download callback calls onClick again to start playing. Map view
 * lifecycle calls are passed on from onPause, onResume and onDestroy.
 */
package com.prinevex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.calroVo.R;
import com.prinevex.application.MyApplication;
import com.prinevex.model.UserHelp;
import com.prinevex.utils.HttpUtil;
import com.prinevex.utils.SharedPreferencesHelper;
import com.taobao.openimui.demo.FragmentTabs;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmergencyHelpAlarmDetailActivity2 extends BaseActivity implements View.OnClickListener{
	
	private String TAG= EmergencyHelpAlarmDetailActivity2.class.getSimpleName();
	MapView mMapView;
	BaiduMap mBaiduMap;
	private Button confirmFinish,joinTribe;
	private RelativeLayout back;
	private LinearLayout bottom_lly;
	private TextView titleText;
	//定位时是否显示进度
	private boolean show;
	private String address=null;
	private String tribeId,userId,emergencyId;
	//引导标题
	private String thisTitle="求助详情2";
	private UserHelp userHelp;
	private ProgressDialog progressDialog;
	private String userType;
	/**
	 * Both coordinates start at -1.0, which checkLocation reads as no fix yet; the location
	 * callback overwrites them.
	 */
	private double lat = -1.0;
	private double lon = -1.0;
	Marker marker = null;
	/**
	 * Cleared by the first fix in MyLocationListenner, so only that first fix moves the map.
	 */
	boolean isFirstLoc = true;
	
	//录音相关
	private String fileName;
	private Button play;
	private MediaPlayer mediaPlayer;
	/**
	 * Kept per screen, so each opening of this activity starts with nothing playing.
	 */
	private boolean playState =false;
	
	/**
	 * Runs on the main thread. Message 3 is sent only by the joinTribe button; it closes any
	 * progress dialog and passes tribeId and a loginSuccess marker to FragmentTabs.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				stopProgress();
				Intent imChatIntent = new Intent(EmergencyHelpAlarmDetailActivity2.this, FragmentTabs.class);
				imChatIntent.putExtra("loginSuccess", "loginSuccess");
				imChatIntent.putExtra("tribeId", tribeId);
				startActivity(imChatIntent);
				break;
			default:
				break;
			}
		}
	};
	
	//定位相关
	LocationClient mLocClient;
	public MyLocationListenner myListener ;
	BitmapDescriptor mCurrentMarker;
	
	
	/**
	 * 接口回调
	 * **/
	MyApplication.BaiduAllCallBack claaBack = new MyApplication.BaiduAllCallBack() {
		
		// Stores the address and coordinates of a fix, then asks the application object to stop
		// locating and closes the progress dialog that getAddress may have opened.
		@Override
		public void location(BDLocation location) {
			address=location.getAddrStr();
			lat = location.getLatitude();
			lon = location.getLongitude();
			MyApplication.getInstance().stop();
			stopProgress();
			if(!show){
			}
		}
	};
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to "1" when nothing is stored; the value later chooses which query runs and
		// which completion request is sent, and "3" selects the volunteer paths in both places.
		userType=SharedPreferencesHelper.get().getString("userType", "1");
		myListener = new MyLocationListenner();
		mVolleyQueue = Volley.newRequestQueue(EmergencyHelpAlarmDetailActivity2.this);
		// The Baidu map SDK must be initialised before setContentView inflates the MapView in the
		// layout.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.emergency_help_alarm_detail);
		progressDialog = new ProgressDialog(EmergencyHelpAlarmDetailActivity2.this);
		progressDialog.setMessage("正在处理，请稍后....");
		back=(RelativeLayout) findViewById(R.id.back_btn);
		titleText =(TextView) findViewById(R.id.title_glob_text);
		mMapView = (MapView) findViewById(R.id.bmapView);
		
		//初始化底部按钮
		confirmFinish =(Button) findViewById(R.id.confirmFinish);
		joinTribe =(Button) findViewById(R.id.joinTribe);
		bottom_lly = (LinearLayout) findViewById(R.id.bottom_lly);
		//录音播放按钮
		play= (Button) findViewById(R.id.play);
		play.setOnClickListener(this);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		
		//设置地图缩放
		//如果不放大，地图会很小，显示不全
		MapStatusUpdate zoomTo = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.animateMapStatus(zoomTo);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		// GPS is enabled and fixes are requested every 1000 ms in bd09ll, Baidu's
		// latitude/longitude system, so each fix can go straight into MyLocationData.
		LocationClientOption option =new LocationClientOption();
		option.setOpenGps(true);//打开gps
		option.setCoorType("bd09ll");//设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
		
		titleText.setText(thisTitle);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		confirmFinish.setOnClickListener(this);
		joinTribe.setOnClickListener(this);
		// init runs last, after every view and listener exists, because the query callbacks draw
		// markers on mBaiduMap.
		init();
	}
	
	/**
	 * 给用户增加一个覆盖物：支持点，线，多边形，具体可以看API里有使用demo
	 * **/
	private Marker mMarker;
	/**
	 * Each call adds a new marker at the given coordinates without removing an earlier one, and
	 * keeps the latest marker in mMarker.
	 */
	private void addOverlay(double lat,double lon){
		BitmapDescriptor marker = BitmapDescriptorFactory.fromResource(R.drawable.icon_markb);
		LatLng latLng = new LatLng(lat, lon);
		MarkerOptions option = new MarkerOptions().position(latLng).icon(marker).zIndex(9).draggable(true);
		mMarker = (Marker) mBaiduMap.addOverlay(option);
	}
	
	
	/**
	 * Returns false when either coordinate still holds its -1.0 starting value; for example, lat
	 * 31.2 with lon -1.0 gives false.
	 */
	private boolean checkLocation(){
		if(lon==-1||lat==-1){
			return false;
		}
		return true;
	}
	
	/**
	 * 定位使用,显示定位信息
	 * **/
	public class MyLocationListenner implements BDLocationListener{
		
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Only the first fix sets the location dot and centres the map on it; later fixes,
				// about once per second given setScanSpan(1000), leave the map where the user moved it.
				if(location != null && mMapView != null && isFirstLoc){
					// The circle around the dot takes its radius from the fix's accuracy, while
					// the direction is a fixed 100.
					MyLocationData locationData = new MyLocationData.Builder()
							.accuracy(location.getRadius())
							//这个决定圆点在哪里显示
							.direction(100).latitude(location.getLatitude()).longitude(location.getLongitude()).build();
					mBaiduMap.setMyLocationData(locationData);
					isFirstLoc = false;
					MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
					Log.i(TAG, "this.mBaiduMap is " +EmergencyHelpAlarmDetailActivity2.this.mBaiduMap);
					Log.i(TAG, "mapStatusUpdate is " +mapStatusUpdate);
					mBaiduMap.animateMapStatus(mapStatusUpdate);
				}
			}

			public void onReceivePoi(BDLocation poiLocation) {
				
			}
	}
	
	/**
	 * Reports this volunteer's handling of userHelp with dealFlag 3. On respCode "000000" it
	 * returns to EmergencyHelpAlarmActivity and closes this screen; any other code only shows a
	 * toast and the screen stays open.
	 */
	private void volunteerConfirmFinish(){
		showProgress("正在处理");
		String url = HttpUtil.url+"/volDealEmergecy";
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("emergencyId", userHelp.getEmergencyId());
		builder.appendQueryParameter("volId", userId);
		builder.appendQueryParameter("dealFlag", "3");
		url = builder.toString();
		// The body is null, so this POST carries all of its data in the query string built above.
		jsonObjRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				stopProgress();
				try {
					Log.i(TAG, "response is " + response);
					if("000000".equals(response.getString("respCode"))){
						Toast.makeText(EmergencyHelpAlarmDetailActivity2.this, "处理成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.setClass(EmergencyHelpAlarmDetailActivity2.this, EmergencyHelpAlarmActivity.class);
						startActivity(intent);
						EmergencyHelpAlarmDetailActivity2.this.finish();
					}else{
						Toast.makeText(EmergencyHelpAlarmDetailActivity2.this, "请求失败,请稍后重试....", Toast.LENGTH_SHORT).show();
					}
					
				} catch (Exception e) {
					stopProgress();
					e.printStackTrace();
				}
			}
		},  new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopProgress();
				Toast.makeText(EmergencyHelpAlarmDetailActivity2.this,"网络繁忙,请稍后再试....",Toast.LENGTH_LONG).show();
			}
		});
		// Sets a 5000 ms timeout, one retry and a backoff multiplier of 1, so the retry also waits
		// 5000 ms before onErrorResponse runs.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
		mVolleyQueue.add(jsonObjRequest);
	}
	
	/**
	 * 确认处理完成
	 * */
	private void confirmFinish(){
		showProgress("正在处理");
		String url = HttpUtil.url+"/updateEmergency";
		Uri.Builder builder = Uri.parse(url).buildUpon();
		// onClick calls this only once a query has filled userHelp.
		builder.appendQueryParameter("emergencyId", userHelp.getEmergencyId());
		builder.appendQueryParameter("finishFlag", "1");
		url = builder.toString();
		jsonObjRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				stopProgress();
				try {
					Log.i(TAG, "response is " + response);
					if("000000".equals(response.getString("respCode"))){
						Toast.makeText(EmergencyHelpAlarmDetailActivity2.this, "处理成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.setClass(EmergencyHelpAlarmDetailActivity2.this, EmergencyHelpAlarmActivity.class);
						startActivity(intent);
						EmergencyHelpAlarmDetailActivity2.this.finish();
					}else{
						Toast.makeText(EmergencyHelpAlarmDetailActivity2.this, "请求失败,请稍后重试....", Toast.LENGTH_SHORT).show();
					}
					
				} catch (Exception e) {
					stopProgress();
					e.printStackTrace();
				}
			}
		},  new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopProgress();
				Toast.makeText(EmergencyHelpAlarmDetailActivity2.this,"网络繁忙,请稍后再试....",Toast.LENGTH_LONG).show();
			}
		});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
		mVolleyQueue.add(jsonObjRequest);
	}
	
	/**
	 * 查询定位信息
	 * **/
	private void getAddress(boolean is){
		//是否显示进度
		show = is;
		if(is){
			showProgress("正在定位");
		}
		MyApplication.getInstance().getAddress(claaBack);
	}
	
	/**
	 * 初始化
	 * **/
	private void init(){
		Intent intent = getIntent();
		if(intent!=null&&intent.getExtras()!=null){
			userId =String.valueOf(SharedPreferencesHelper.get().getInt("userID", -1));
			tribeId =getIntent().getStringExtra("tribeId");
			if(userType.equals("3")){
				getVolunteerHelp();
			}else{
				getUserHelp();
			}
		}
	}
	
	/**
	 *  查询志愿者需要处理的信息
	 * */
	private void getVolunteerHelp(){
		String url = HttpUtil.url+"/queryVolDealList";
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("volId", userId);
		url = builder.toString();
		showProgress("正在查询...");
		jsonObjRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					stopProgress();
					Log.i(TAG, "response is " + response);
					if ("000000".equals(response.getString("respCode"))) {
						JSONArray jsonArray= response.getJSONArray("list");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject user =jsonArray.getJSONObject(i);
							// A new UserHelp is made for each element, so after the loop only the
							// last entry remains. With an empty list, userHelp keeps its earlier
							// value; if that is null, the lines after the loop throw and the catch
							// shows the failure toast.
							userHelp = new UserHelp();
							userHelp.setTribeId(user.getString("tribeId"));
							userHelp.setEmergencyType(user.getString("emergencyType"));
							userHelp.setMobilePhone(user.getString("mobilePhone"));
							userHelp.setVolunteer(user.getString("volunteer"));
							userHelp.setEmergencyTime(user.getString("emergencyTime"));
							userHelp.setAssociationType(user.getString("associationType"));
							userHelp.setUserId(user.getString("userId"));
							userHelp.setUserName(user.getString("userName"));
							userHelp.setLatitude(user.getString("latitude"));
							userHelp.setLongitude(user.getString("longitude"));
							userHelp.setEmergencyId(user.getString("emergencyId"));
							userHelp.setMoreInfo(user.optString("moreInfo"));
							userHelp.setEmergencyVoiceMsg(user.getString("emergencyVoiceMsg"));
						}
						//显示索取信息
						fileName = userHelp.getEmergencyVoiceMsg();
						// Drops the first 12 characters of the stored voice path to leave the name
						// used for download and playback; a value shorter than 12 characters
						// throws and ends in the catch.
						fileName =fileName.substring(12);
						// Double.valueOf throws NumberFormatException for a coordinate that is not
						// a number, and the catch turns that into the failure toast too.
						addOverlay(Double.valueOf(userHelp.getLatitude()), Double.valueOf(userHelp.getLongitude()));
						Toast.makeText(EmergencyHelpAlarmDetailActivity2.this,"查询成功",Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(EmergencyHelpAlarmDetailActivity2.this, response.getString("respContent"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					stopProgress();
					e.printStackTrace();
					Toast.makeText(EmergencyHelpAlarmDetailActivity2.this,"查询失败",Toast.LENGTH_SHORT).show();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				stopProgress();
				System.out.println(error);
				Toast.makeText(EmergencyHelpAlarmDetailActivity2.this,"网络出错，请稍候...",Toast.LENGTH_SHORT).show();
			}
		});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
		mVolleyQueue.add(jsonObjRequest);
	}
	/**
	 * 普通查询
	 * **/
	private void getUserHelp(){
		String url = HttpUtil.url+"/queryEmergencyList";
		Uri.Builder builder = Uri.parse(url).buildUpon();
		builder.appendQueryParameter("userId", userId);
		builder.appendQueryParameter("tribeId", tribeId);
		
		url = builder.toString();
		showProgress("正在查询...");
		jsonObjRequest = new JsonObjectRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					Log.i(TAG, "response is " + response);
					stopProgress();
					if ("000000".equals(response.getString("respCode"))) {
						JSONArray jsonArray= response.getJSONArray("list");
						for(int i=0;i<jsonArray.length();i++){
							JSONObject user =jsonArray.getJSONObject(i);
							userHelp = new UserHelp();
							userHelp.setEmergencyType(user.getString("emergencyType"));
							userHelp.setFinishFlag(user.getString("finishFlag"));
							userHelp.setEmergencyTime(user.getString("emergencyTime"));
							userHelp.setUserId(user.getString("userId"));
							userHelp.setLatitude(user.getString("latitude"));
							userHelp.setLongitude(user.getString("longitude"));
							userHelp.setEmergencyId(user.getString("emergencyId"));
							userHelp.setMoreInfo(user.optString("moreInfo"));
							userHelp.setEmergencyVoiceMsg(user.getString("emergencyVoiceMsg"));
						}
						//显示索取信息
						fileName = userHelp.getEmergencyVoiceMsg();
						addOverlay(Double.valueOf(userHelp.getLatitude()), Double.valueOf(userHelp.getLongitude()));
						Toast.makeText(EmergencyHelpAlarmDetailActivity2.this,"查询成功",Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(EmergencyHelpAlarmDetailActivity2.this, response.getString("respContent"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					stopProgress();
					e.printStackTrace();
					Toast.makeText(EmergencyHelpAlarmDetailActivity2.this,"查询失败",Toast.LENGTH_SHORT).show();
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				stopProgress();
				System.out.println(error);
				Toast.makeText(EmergencyHelpAlarmDetailActivity2.this,"网络出错，请稍候...",Toast.LENGTH_SHORT).show();
			}
		});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
		mVolleyQueue.add(jsonObjRequest);
	}
	
	
	/**
	 * download is true while a transfer is running, and over becomes true once a file has arrived;
	 * together they give judgeDownload its three states.
	 */
	private boolean download = false;
	private boolean over = false;
	
	/**
	 * Builds external-storage/my/name and returns it only if its canonical form lies inside the my
	 * directory. For example, "a.amr" passes, while "../a.amr" resolves outside and gives null, as
	 * do a null name and an IOException.
	 */
	private String voiceFilePath(String name){
		if(name==null){
			return null;
		}
		String path = Environment.getExternalStorageDirectory()+File.separator+"my/"+name;
		try {
			String base = new File(Environment.getExternalStorageDirectory(), "my").getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			if(target.startsWith(base+File.separator)){
				return path;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * When the name gives no local path, it returns early with both flags cleared, so the next tap
	 * tries again.
	 */
	private void download(String fileName){
		Log.i(TAG, "filename is "+fileName);
		String localPath = voiceFilePath(fileName);
		if(localPath==null){
			Log.i(TAG, "下载失败");
			over = false;
			download =false;
			return;
		}
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		download = true;
		// The two booleans are xUtils' autoResume and autoRename. With rename off, the file lands
		// at localPath, the same path that playback later opens through voiceFilePath.
		httpUtils.download(HttpUtil.url+"/downLoadFile?storeName="+fileName, localPath, params , true,false,new RequestCallBack<File>() {
			
			@Override
			public void onSuccess(ResponseInfo<File> arg0) {
				Log.i(TAG, "下载完毕");
				Toast.makeText(EmergencyHelpAlarmDetailActivity2.this, "下载完毕:", Toast.LENGTH_SHORT).show();
				over = true;
				download =false;
				// Re-enters the play branch now that over is true, so the download and the first
				// playback happen with one tap, unless the screen is closed.
				if (!isDestroyed()) {
					onClick(play);
				}
			}
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Both flags are reset so that the next tap starts a fresh download.
				Log.i(TAG, "下载失败");
				over = false;
				download =false;
			}
		});
	}
	
	/**
	 * 判断录音是否已下载，未下载则开始下载
	 * **/
	private boolean judgeDownload(){
		// Returns true only when over is set; otherwise it starts a download or reports the one
		// already running, and returns false.
		boolean ready = false;
		if(download){
			showShortToast(this, "正在下载");
		}else if(!over){
			download(fileName);
		}else{
			ready = true;
		}
		return ready;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play:
			// Until the file is downloaded a tap only starts the download (or says one is running).
			// Playback starts when onSuccess calls onClick(play) again.
			if(!judgeDownload()){
				break;
			}
			
			// Each playback uses a new MediaPlayer, and any player still held is released first.
			if(!playState){
				if(mediaPlayer!=null){
					mediaPlayer.release();
				}
				mediaPlayer = new MediaPlayer();
				try {
					String localPath = voiceFilePath(fileName);
					if(localPath==null){
						throw new IOException("invalid file name: "+fileName);
					}
					// setDataSource, prepare and start must run in this order; prepare is
					// synchronous, so it blocks the UI thread while the local file is opened.
					mediaPlayer.setDataSource(localPath);
					//准备播放器
					mediaPlayer.prepare();
					//开始播放
					mediaPlayer.start();
					// The label and playState change only after start has succeeded, so an
					// exception anywhere in the chain leaves both as they were.
					play.setText("正在播放中");
					playState=true;
					//播放完了监听事件
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer mp) {
							// When playback reaches its end, the label and state are reset so the
							// next tap plays again from the start.
							if(playState ==true){
								play.setText("播放语音");
								playState= false;
							}
							mp.release();
						}
					});
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				//停止播放
                if (mediaPlayer.isPlaying()) {
                    // Stopping does not release the player; the next play tap releases it before
                    // building a new one.
                    mediaPlayer.stop();
                }
                playState = false;
                if(!playState){
					play.setText("播放语音");
                }
			}
			break;
		case R.id.confirmFinish:
			//确认处理完成
			if(userHelp==null){
				// No query has filled userHelp yet, so there is no emergency id to send.
				showShortToast(this, "未查询到求助信息");
				break;
			}
			// userType "3" sends the volunteer completion, and every other value sends the general
			// one.
			if(userType.equals("3")){
				volunteerConfirmFinish();
			}else{
				confirmFinish();
			}
			break;
		case R.id.joinTribe:
			// The message goes through handler, which opens FragmentTabs for tribeId.
			handler.sendEmptyMessage(3);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Stops the location client, turns off the location layer, passes destruction on to the
	 * MapView and releases any player still held.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		 //退出时销毁定位
		mLocClient.stop();
        //关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		if(mediaPlayer!=null){
			mediaPlayer.release();
		}
		handler =null;
	}



	/**
	 * The MapView needs the activity's pause and resume passed on to it to keep its rendering in
	 * step with the screen.
	 */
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
}
