/*
 * Shows one emergency help request. It reads the request's details from the launching Intent, puts
 * a marker at the request's coordinates on a Baidu map, and shows the user's own position from a
 * location client. The play button downloads a voice file to external storage on the first tap,
 * and the download callback calls the click again to play it with a MediaPlayer. The confirm
 * button posts completion to one of two endpoints, chosen by the stored userType, and on success
 * opens EmergencyHelpAlarmActivity and finishes. The join button (through the Handler), the
 * marker's popup and the own-location dot all lead to joining the tribe chat; join error code 6
 * opens the chat instead.
 */
package com.prinevex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.tribe.IYWTribeService;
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
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.InfoWindow.OnInfoWindowClickListener;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.calroVo.R;
import com.prinevex.application.MyApplication;
import com.prinevex.utils.HttpUtil;
import com.prinevex.utils.SharedPreferencesHelper;
import com.taobao.openimui.demo.FragmentTabs;
import com.taobao.openimui.sample.LoginSampleHelper;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class EmergencyHelpAlarmDetailActivity extends BaseActivity implements OnClickListener{
	
	private String TAG = "EmergencyCallActivity";
	/**
	 * Whether this screen's player is playing; each screen starts with it false.
	 */
	private boolean playState = false;
	private RelativeLayout back;
	private TextView titleText;
	private Button confirmFinish, joinTribe;
	private Button play;
	/**
	 * Filled from Intent extras in init; tribeId must hold a decimal long, because each tribe
	 * action runs it through Long.parseLong, which throws otherwise.
	 */
	private String moreInfo, emergencyId, tribeId;
	private String finishFlag, associationType;
	private String address = null;	
	private IYWTribeService mTribeService;
	private YWIMKit mIMKit;
	/**
	 * Last tribe id parsed from tribeId; it is 0 until first parsed, and the own-location tap
	 * skips joining when the parsed value is 0.
	 */
	private long nTribeId = 0;
	private String thisTitle = "求助详情";
	/**
	 * Message code that the join button posts and the Handler below handles.
	 */
	final int MSG_TYPE_EMERGENCY_HELP_ALARM_DETAIL_ENTER_TRIBE = 3;
	/**
	 * Chooses the Handler branch: when true, as it is set here, the join button joins the tribe;
	 * when false it opens FragmentTabs with the tribe id.
	 */
	private boolean bJoinTribeDirectory = true;
	private LinearLayout bottom_lly;
	private String fileName;
	private MediaPlayer mediaPlayer;
	/**
	 * download is true while a download is running and over becomes true after one succeeds;
	 * judgeDownload uses the pair to start a download, report one in progress, or allow playback.
	 */
	private boolean download, over;
	
	MapView mMapView;
	BaiduMap mBaiduMap ;
	boolean isFirstLoc = true; // 是否首次定位
	BitmapDescriptor mCurrentMarker; //自定义图标
	LocationClient mLocClient;//定位相关
	public MyLocationListenner myListener ;//接口回调
	
	/**
	 * -1 marks "no coordinate yet" for checkLocation; init sets these from Intent extras and the
	 * application location callback overwrites them.
	 */
	private double lon = -1, lat = -1;
	private ProgressDialog progressDialog;
	/**
	 * Whether the current getAddress call shows a progress dialog.
	 */
	private boolean show;
	/**
	 * Read from shared preferences with default "1"; the value "3" selects the volunteer branch in
	 * init and on confirm.
	 */
	private String userType;
	Marker marker = null;
	
	private TextView userNameText ,mobilePhoneText;
	private LinearLayout userNameLayout, mobilephoneLayout ;
	/**
	 * phone is the number dialled when the phone text is tapped; userId is the label of the marker
	 * popup.
	 */
	private String phone, userId;
	
	/**
	 * Fetches the tribe service from the IM kit on the first call and reuses the cached one after
	 * that.
	 */
	public IYWTribeService getTribeService(){
		if (mTribeService == null) {
			mIMKit = LoginSampleHelper.getInstance().getIMKit();
			mTribeService = mIMKit.getTribeService();
		}		
		return mTribeService;
	}
	
    /**
     * 打开部落
     */
    private void funcOpenTribe(){
    	// Opens the chat screen for the tribe whose id is parsed from tribeId.
    	YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
    	nTribeId = Long.parseLong(tribeId);
    	Log.i(TAG,"mynTribeId = " + nTribeId);
    	Intent chattingActivityIntent = imKit.getTribeChattingActivityIntent(nTribeId);
    	startActivity(chattingActivityIntent);  
    }
    
    /**
     * 加入部落
     */
    private void funcJoinTribe(){
		// Success is only logged. Error code 6 is logged as "user already exists" and opens the
		// tribe chat, and every error is then logged with its code.
		IWxCallback wxCallback = new IWxCallback() {

			@Override
			public void onSuccess(Object... arg0) {
				Log.i(TAG, "MyOpenIMInit" + "加入群成功");
			}

			@Override
			public void onProgress(int arg0) {
			}
			 /**
	            * 失败的回调
	            *
	            * @param code:错误码
	            * @param info:错误信息
	            */	
			@Override
			public void onError(int code, String info) {	
				if(6 == code){
					Log.i(TAG,  " "+ tribeId + "用户已经存在");
					funcOpenTribe();
				}
				Log.i(TAG, "MyOpenIMInit" + "加入群失败" + info + ",code=" + code); 
			}
		};			
		mTribeService = getTribeService();
		nTribeId = Long.parseLong(tribeId);
		mTribeService.joinTribe(wxCallback, nTribeId);		
    }
    
    //add overlay
    private Marker mMarker;
    private InfoWindow mInfoWindow;
    
	/**
	 * Parameters are (lat, lon) in that order. Adds a draggable marker with the icon_markb image
	 * at z-index 9 and keeps it in mMarker.
	 */
	private void addOverlay(double lat , double lon){
        BitmapDescriptor bitmap1 = BitmapDescriptorFactory
                .fromResource(R.drawable.icon_markb);

        LatLng latlng = new LatLng(lat, lon);
        OverlayOptions overlayoptions1 = new MarkerOptions().position(latlng)
                .icon(bitmap1).zIndex(9).draggable(true);

        mMarker = (Marker) mBaiduMap.addOverlay(overlayoptions1);

	}
	
	/**
	 * A real coordinate of exactly -1 also counts as unset.
	 */
	private boolean checkLocation() {
        return lon != -1 && lat != -1;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses any progress dialog once the screen stops being visible.
		stopProgress();
	};
	
	private void download(String fileName){
		Log.i(TAG, "filename is "+ fileName);
		HttpUtils http = new HttpUtils(); 
		RequestParams params = new RequestParams();
		// The file is fetched from the server's downLoadFile endpoint by store name and saved as
		// "my/<fileName>" under external storage, the same path the play branch reads.
		String path = HttpUtil.url+"/downLoadFile?storeName="+fileName;
		// Set before the request starts, so taps during the download show a toast instead of
		// starting a second download.
		download = true;
		http.download(path, Environment.getExternalStorageDirectory() + File.separator + "my/"+fileName,params,true, false,new RequestCallBack<File>(){
				@Override
				public void onSuccess(ResponseInfo<File> arg0) {
						Log.i(TAG, "下载完毕");
						Toast.makeText(EmergencyHelpAlarmDetailActivity.this, "下载完毕:", Toast.LENGTH_SHORT).show();	
						over = true;
						download = false;
						// The download clears the in-progress flag and marks the file complete
						// before calling the play click again, so that click finds the file and
						// starts playback, unless the screen is closed.
						if (!isDestroyed()) {
							onClick(play);
						}
				}
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Log.i(TAG, "下载失败");
					// Clears both flags, so the next play tap starts the download again.
					over = false;
					download = false;
				}
			});
	}



    /**
     * Shows a progress dialog and POSTs emergencyId with finishFlag=1 as query parameters, with no
     * JSON body. respCode "000000" counts as success; any other code shows a retry toast; a
     * network error shows a busy toast. Every path dismisses the dialog.
     */
    private void confirmFinish() {
    	showProgress("正在处理");
		Uri.Builder builder = Uri.parse(HttpUtil.url+"/updateEmergency").buildUpon();
		builder.appendQueryParameter("emergencyId",emergencyId);
		builder.appendQueryParameter("finishFlag", "1");
        jsonObjRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    	stopProgress();
                    	try {
                			Log.i(TAG, "response is "+  response);
                    		// A reply without respCode makes getString throw, and the catch below
                    		// only logs it.
                    		if("000000".equals(response.getString("respCode"))){
								Toast.makeText(EmergencyHelpAlarmDetailActivity.this, "处理成功",Toast.LENGTH_SHORT).show();
								
								Intent intent = new Intent(); 
								intent.setClass(EmergencyHelpAlarmDetailActivity.this,
										EmergencyHelpAlarmActivity.class);
								startActivity(intent);	
								finish();
								
                    		}else{
								Toast.makeText(EmergencyHelpAlarmDetailActivity.this, "请求失败,请稍后重试....", Toast.LENGTH_SHORT).show(); 
                    		}
    					} catch (Exception e) {
    						stopProgress();
    						e.printStackTrace();
    					}
	
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	stopProgress();
    					Toast.makeText(EmergencyHelpAlarmDetailActivity.this, "网络繁忙,请稍后再试....", Toast.LENGTH_LONG).show();
                    }
                });
        // Volley timeout of 5000 ms with one retry and backoff multiplier 1.0, so the retry
        // waits 5000 + 5000×1 = 10000 ms: about 15 s before the error listener runs.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        mVolleyQueue.add(jsonObjRequest);
    }
    
    /**
     * Variant for userType "3": sends the logged-in volunteer's id as volId with dealFlag "3" to a
     * different endpoint; the reply is handled the same way as in confirmFinish.
     */
    private void volunteerConfirmFinish() {
    	showProgress("正在处理");
		Uri.Builder builder = Uri.parse(HttpUtil.url+"/volDealEmergecy").buildUpon();
		builder.appendQueryParameter("emergencyId",emergencyId);
		// volId is the int "userID" from shared preferences, sent as text; it is "-1" when no id
		// is stored.
		builder.appendQueryParameter("volId", String.valueOf(SharedPreferencesHelper.get().getInt("userID", -1)));
		builder.appendQueryParameter("dealFlag","3");
        jsonObjRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    	stopProgress();
                    	try {
                			Log.i(TAG, "response is "+  response);
                    		if("000000".equals(response.getString("respCode"))){
								Toast.makeText(EmergencyHelpAlarmDetailActivity.this, "处理成功",Toast.LENGTH_SHORT).show();
								Intent intent = new Intent(); 
								intent.setClass(EmergencyHelpAlarmDetailActivity.this,
										EmergencyHelpAlarmActivity.class);
								startActivity(intent);	
								finish();
                    		}else{
								Toast.makeText(EmergencyHelpAlarmDetailActivity.this, "请求失败,请稍后重试....", Toast.LENGTH_SHORT).show(); 
                    		}
    					} catch (Exception e) {
    						stopProgress();
    						e.printStackTrace();
    					}
	
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	stopProgress();
    					Toast.makeText(EmergencyHelpAlarmDetailActivity.this, "网络繁忙,请稍后再试....", Toast.LENGTH_LONG).show();
                    }
                });
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        mVolleyQueue.add(jsonObjRequest);
    }
    /**
     * Receives one fix from the application's location service. It stores the address and
     * coordinates, then stops that service and dismisses the dialog, so each getAddress call
     * yields a single fix.
     */
    MyApplication.BaiduAllCallBack claaBack = new MyApplication.BaiduAllCallBack(){
		@Override
		public void location(BDLocation location) {
			address = location.getAddrStr();
			lat = location.getLatitude();
			lon = location.getLongitude();
	        MyApplication.getInstance().stop();
	        stopProgress();
	        if(!show) {
	        }
		}};
    /**
     * Asks the application for one location fix, showing a "locating" dialog only when show is
     * true.
     */
    private void getAddress(boolean show){
    	this.show = show;
    	if(show)
    	showProgress("正在定位");
    	MyApplication.getInstance().getAddress(claaBack);
    }
    
	/**
	 * Runs only when the Intent carries extras. Every step shares one try, so the first exception,
	 * such as a null extra or a short emergencyMsg, skips all later steps, including the map
	 * marker.
	 */
	private void init() {
		Log.i(TAG,"init() ---1");
		Intent intent = getIntent();
		if (intent != null){
			if(intent.getExtras() != null){
				Log.i(TAG,"init() ---2");		
				
				userNameLayout = (LinearLayout)findViewById(R.id.userNameLayout);
				mobilephoneLayout = (LinearLayout)findViewById(R.id.mobilephoneLayout);
				
				try {
					// Volunteers (userType "3") see the requester's name and phone, and
					// associationType "3" hides the confirm button. For other users those rows are
					// hidden, and finishFlag "1" hides the confirm button.
					if(userType.equals("3")){
						userNameText.setText(getIntent().getStringExtra("userName"));
						phone = getIntent().getStringExtra("mobilePhone");
						mobilePhoneText.setText(phone);
						mobilePhoneText.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// ACTION_CALL dials straight away rather than opening the dialer,
								// and Android requires the CALL_PHONE permission for it.
								Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" +phone));
								startActivity(callIntent);
							}
						});
						associationType = getIntent().getStringExtra("associationType");
						if(associationType.equals("3")){
							confirmFinish.setVisibility(View.GONE);
						}
					} else {
						userNameLayout.setVisibility(View.GONE);
						mobilephoneLayout.setVisibility(View.GONE);
						finishFlag = getIntent().getStringExtra("finishFlag");
						if(finishFlag.equals("1")){
							confirmFinish.setVisibility(View.GONE);
						}
					}
					emergencyId = getIntent().getStringExtra("emergencyId");
					Log.i(TAG, "getIntent().emergencyId is "+getIntent().getStringExtra("emergencyId"));
					tribeId = getIntent().getStringExtra("tribeId");
					Log.i(TAG, "tribeId is "+ tribeId);
					moreInfo = getIntent().getStringExtra("moreInfo");
					// Read as an int extra with default 3; the value 1 hides the bottom button
					// bar.
					int associationTypeValue = intent.getIntExtra("associationType", 3);
					if (associationTypeValue == 1) {
						bottom_lly.setVisibility(View.GONE);
					}					
					fileName = intent.getStringExtra("emergencyMsg");
					// Drops the first 12 characters of the emergencyMsg extra, and the rest
					// becomes the stored file name; a 20-character value leaves 8 characters. A
					// value shorter than 12 throws StringIndexOutOfBoundsException.
					fileName = fileName.substring(12);
					Log.i(TAG, "filename is "+ fileName);
					// The string extras are parsed as doubles and replace the -1 markers before
					// the marker is placed.
					lon = Double.valueOf(intent.getStringExtra("longitude"));
					lat = Double.valueOf(intent.getStringExtra("latitude"));
					addOverlay(lat,lon);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns true only when no download is running and a download has already succeeded.
	 * Otherwise it shows a toast or starts the download, and returns false.
	 */
	private boolean judgeDownload(){
		boolean result = false;
  		if(download){
  			showShortToast(this, "正在下载");
  		}else if(!over){
  			download(fileName);
  		}else{
  			result = true;
  		}
  		return result;
	}
	
	/**
	 * Requests a location fix with a dialog only when no coordinates are known yet.
	 */
	private void sendHandle(){
	    	if(!checkLocation()){
	    		getAddress(true);
	    	}
		 
	 }


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.play:
			// Until the file is fully downloaded a tap only starts the download (or says one is
			// running); the download callback calls this click again to play.
			if(!judgeDownload()){
				break;
			}
			// The previous player, if any, is released before a new one is built. prepare() is
			// synchronous, so start() runs only after the file is loaded; any exception leaves
			// playState false, and the next tap tries again.
			if(!playState){
				if(mediaPlayer != null){
					mediaPlayer.release();
				}
				mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.setDataSource(Environment.getExternalStorageDirectory() + File.separator + "my/"+fileName);
					 mediaPlayer.prepare();//准备  
			         mediaPlayer.start();
					play.setText("正在播放中");
					playState = true;     
					// When playback ends, the label and flag are reset and the player is released.
					mediaPlayer.setOnCompletionListener(new OnCompletionListener() {  
			            @Override  
			            public void onCompletion(MediaPlayer mediaPlayer) {  
			            	if(playState){
			        			play.setText("播放语音");
			        			playState = false;   
			            	}
			            	mediaPlayer.release();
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
				// A second tap stops playback if it is still running. If completion already reset
				// playState, only the label is restored.
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					playState = false;
				}
				if(!playState){
					play.setText("播放语音");
				}
			}
			break;
		case R.id.confirmFinish:
			// The same userType test as in init decides which endpoint records the completion.
			if(userType.equals("3")){ 
				volunteerConfirmFinish();
			}else{
				confirmFinish();
			}
			break;
		case R.id.joinTribe:
			// Joining goes through the Handler, which first dismisses the progress dialog.
			handler.sendEmptyMessage(MSG_TYPE_EMERGENCY_HELP_ALARM_DETAIL_ENTER_TRIBE);
			break;
		default:
				break;
		}
	
	}
	
	/**
	 * Tapping any marker shows a popup button labelled with userId, using -47 as the window's
	 * vertical offset from the marker; tapping the popup joins the tribe. Returning true consumes
	 * the tap.
	 */
	private void setClickPopup() {
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			public boolean onMarkerClick(Marker marker) {
				Button button = new Button(getApplicationContext());
				Button btn = button;
				btn.setBackgroundResource(R.drawable.popup);
				btn.setText(userId);
				btn.setTextColor(Color.BLACK);

				OnInfoWindowClickListener listener = new OnInfoWindowClickListener() {
					public void onInfoWindowClick() {
						funcJoinTribe();
					}
				};
				LatLng ll = marker.getPosition();
				mInfoWindow = new InfoWindow(
						BitmapDescriptorFactory.fromView(button), ll, -47,
						listener);
				mBaiduMap.showInfoWindow(mInfoWindow);

				return true;
			}
		});
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// userType and userId must be read before init, which branches on userType.
		userType = SharedPreferencesHelper.get().getString("userType", "1");
		userId = getIntent().getStringExtra("userId");
		
		myListener = new MyLocationListenner();
    	// The Volley queue must exist before either confirm method adds a request.
    	mVolleyQueue = Volley.newRequestQueue(this);
		// The Baidu SDK is initialised before setContentView, because the layout inflates the
		// MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.emergency_help_alarm_detail);
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在处理，请稍后....");
		back = (RelativeLayout) findViewById(R.id.back_btn);
		titleText = (TextView) findViewById(R.id.title_glob_text);
		mMapView = (MapView)findViewById(R.id.bmapView);
		confirmFinish = (Button)findViewById(R.id.confirmFinish);
		joinTribe = (Button)findViewById(R.id.joinTribe);
		bottom_lly = (LinearLayout)findViewById(R.id.bottom_lly);		
		play = (Button)findViewById(R.id.play);
		play.setOnClickListener(this);		
		
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		// Zooms the map to level 16.
		MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(16);
		mBaiduMap.animateMapStatus(u);	
       
        setClickPopup();
       
        // Requests GPS fixes in bd09ll coordinates every 1000 ms, which are delivered to
        // MyLocationListenner until onDestroy stops the client.
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();

		titleText.setText(thisTitle);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		confirmFinish.setOnClickListener(this);
		joinTribe.setOnClickListener(this);
		
		userNameText = (TextView)findViewById(R.id.userName);
		mobilePhoneText = (TextView)findViewById(R.id.mobilephone);
		
		// init runs after the views are looked up, because it changes the visibility and text of
		// confirmFinish, bottom_lly and the name and phone views.
		init();


    	// Tapping the own-location dot parses tribeId and joins the tribe when the id is non-zero.
    	// Returning false leaves the tap unconsumed.
    	mBaiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {
			public  boolean onMyLocationClick(){
				//加入部落
				Log.i(TAG, "click my Location");
				nTribeId = Long.parseLong(tribeId);					
				if(0!=nTribeId) {
					Log.i(TAG,"EnterLastTribe=" + nTribeId);		
					funcJoinTribe();
				}
				return false;
				}
		});
	}

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //map view 销毁后不在处理新接收的位置
            if (location == null||mMapView == null){
            }else{
            	

	            // The heading is fixed at 100 degrees; accuracy and position come from each fix.
	            MyLocationData locData = new MyLocationData.Builder()
		                .accuracy(location.getRadius())
		                // 此处设置开发者获取到的方向信息，顺时针0-360
		                .direction(100).latitude(location.getLatitude())
		                .longitude(location.getLongitude()).build();
	            // Only the first fix sets the location dot and centres the map on it; later fixes,
	            // every 1000 ms, leave the map where the user moved it.
	            if (isFirstLoc) {
					mBaiduMap.setMyLocationData(locData);
					isFirstLoc = false;
					MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
					Log.i(TAG, "this.mBaiduMap is "+ EmergencyHelpAlarmDetailActivity.this.mBaiduMap);
					Log.i(TAG, "mapStatusUpdate is "+ mapStatusUpdate);
					EmergencyHelpAlarmDetailActivity.this.mBaiduMap.animateMapStatus(mapStatusUpdate);
	            }
			}
        }
        
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the location client, turns off the location layer, destroys the map view and
        // releases any player before the Handler reference is cleared.
        super.onDestroy();
        //退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        if (mediaPlayer != null) {
        	mediaPlayer.release();
        }
        handler = null;
    }
    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()
        mMapView.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，
        mMapView.onResume();
        }
    
	
	/**
	 * Created when the activity is constructed, on the main thread, so messages are handled on
	 * that thread. Only MSG_TYPE_EMERGENCY_HELP_ALARM_DETAIL_ENTER_TRIBE is handled: it dismisses
	 * the dialog, then joins or opens FragmentTabs depending on bJoinTribeDirectory.
	 */
	Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
		         			switch (msg.what) {
							case MSG_TYPE_EMERGENCY_HELP_ALARM_DETAIL_ENTER_TRIBE:
								stopProgress();
								if(bJoinTribeDirectory)
									funcJoinTribe(); 
								else {
									Intent intentFragmentTabs = new Intent(
											EmergencyHelpAlarmDetailActivity.this,
											FragmentTabs.class);
									intentFragmentTabs.putExtra("loginSuccess","loginSuccess");
									intentFragmentTabs.putExtra("tribeId", tribeId);
									startActivity(intentFragmentTabs);
								}
								break;											
							}
					};
    };
	
}
