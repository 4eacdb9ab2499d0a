/*
 * Shows one tracked device on a Baidu map, either as its latest position with battery level and a
 * circular geofence or as the path it took on a chosen day, and raises sound and toast alarms. A
 * Handler runnable ticks every 500 ms: it starts the network work for the selected mode every 20
 * ticks or as soon as a bit is set in mNeedFreshNow, and it redraws once a response callback has
 * set one of the draw flags. The latest-position chain is loginIn, then huoqucheliang, then
 * huoquzuobiao, each started from the previous response and passing serviceid and carid along in
 * fields. The track chain is huoquguiji, which pages through huoquguiji_sub. Fence data is loaded
 * from the server in onCreate, set through a radius dialog, a map tap and a confirmation dialog,
 * and saved with updateFence or cleared with deleteFence, while the phone's own position is shown
 * separately by a location listener.
 */
package com.prinevex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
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
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.calroVo.R;
import com.prinevex.application.MyApplication;
import com.prinevex.model.History;
import com.prinevex.utils.HttpUtil;
import com.prinevex.utils.SharedPreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own button clicks and date-picker changes; all map drawing, network callbacks and
 * the polling runnable run on the main thread, so the shared fields below need no locking.
 */
@SuppressLint("NewApi") public class MyEquipmentLocationActivity extends BaseActivity implements View.OnClickListener,DatePicker.OnDateChangedListener {
	
	
	/**
	 * Static, so these are shared by every instance of this activity; fenceOverlay is re-added to
	 * the map when fence placement is cancelled and is reset to null by deleteFence2.
	 */
	protected static OverlayOptions fenceOverlay = null;  
	protected static Marker mMarkerFence = null;  
	protected static int fenceId = 0; 
	
	MapView mMapView;
	BaiduMap mBaiduMap;
	
	private TextView titleText;// 标题
	private RelativeLayout back;
	private Button queryLocation;
	private Button locus;
	private Button setFence;
	private Button power;
	private Button btnWarryingSwitch;
	private DatePicker datePicker;
	public MyLocationListenner myListener ;
	LocationClient mLocClient;
	BitmapDescriptor mCurrentMarker;
	private String TAG="MyEquipmentLocationActivity";
	/**
	 * Device identifier from the launching intent; used as the login name, to find this device's
	 * record in getDeviceFence, as the key in fence updates and in alarm toasts.
	 */
	private String ieme = null;
	private String address = null;
	private boolean show;
	
	private  Marker mMarker;
	private InfoWindow mInfoWindow;
	/**
	 * Set to false on the first phone fix so the map is centered and zoomed on the phone only
	 * once.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	/**
	 * Device coordinates parsed in huoquzuobiao; they stay -1 until the first successful parse.
	 */
	private double lat = -1;
	private double lon = -1;	
	/**
	 * Position the map was last centered on, so moveGpsPosition2Center skips recentering when the
	 * device has not moved.
	 */
	private double last_lat = -1;
	private double last_lon = -1;
	/**
	 * Phone position written by MyLocationListenner on each fix.
	 */
	private double lat_phone = -1;
	private double lon_phone = -1;
	
	/**
	 * historys collects raw track records across paged responses, historys2 is the deduplicated
	 * copy that is drawn, and markers holds one marker per drawn point in the same order as
	 * historys2.
	 */
	private List<LatLng> points = null;
	private List<History> historys = null;
	private List<History> historys2 = null;
	private List<Marker> markers = null;
	/**
	 * Empty until the login response supplies serviceid and the next response supplies carid; the
	 * position and track requests send whatever values are held here.
	 */
	private String serviceid="";
	private String carid="";
	
	/**
	 * Distinct bit values, so both can be held at once in mNeedFreshNow and tested with a bitwise
	 * AND.
	 */
	final  int FUNC_FLAG_GET_LASTINFO = 0x1;
	final  int FUNC_FLAG_GET_TRACK = 0x2;
	
	/**
	 * Mode chosen by the buttons; decides both which request chain the runnable starts and which
	 * drawing draw_UI does.
	 */
	private int nCurrentBtnSelectFuncationFlag = FUNC_FLAG_GET_LASTINFO;
	
	/**
	 * Set to 1 by response callbacks when fresh data is ready; the runnable draws and resets them
	 * to 0 on its next tick.
	 */
	private int mCanDrawTracker = 0;
	private int mCanDrawLastInfor = 0;
	/**
	 * Bitmask of modes whose fetch should start on the next tick instead of waiting for the
	 * 20-tick period.
	 */
	private int mNeedFreshNow = 0;
	
	/**
	 * 1 when the last parsed battery level was 10% or lower, otherwise 0.
	 */
	private double mBatteryLowWarring = 0;
	/**
	 * Alarm sound and toasts run only while this is above 0; toggled by the alarm switch button.
	 */
	private int mEnableWarring = 1;   //是否进行报警检查
	
	final int DEFAULT_FENCE_RADIUS = 300;
	/**
	 * Fence radius in meters; 0 after deleteFence2, and replaced by the server value in
	 * getDeviceFence.
	 */
	private int mFenceRadius = DEFAULT_FENCE_RADIUS; //单位米
	private double mFenceLatitude = 0;		//纬度
	private double mFenceLongitude = 0;	//经度
	/**
	 * 1 when the last parsed device position lay farther than mFenceRadius from the fence center
	 * while a fence exists.
	 */
	private double mFenceOutRangeWarring = 0;//是否已经越出围栏
	/**
	 * Acts as a fence-exists flag: 1 after a fence is read from the server or saved, 0 after a
	 * delete; it picks the fence button label, the branch in inputDialog and whether the
	 * out-of-range check applies.
	 */
	private double mDeleteFence = 0; 
	
	private SoundPool sp;
	/**
	 * startFunc posts the runnable only while this is 0.
	 */
	private int isRun=0;
	private HashMap<Integer, Integer> spMap;
	/**
	 * Added to the parsed device coordinates; both are 0 here, so parsed values pass through
	 * unchanged.
	 */
	private double test_offset_lat=0;
	private double test_offset_lon=0;
	/**
	 * Battery percentage derived in huoquzuobiao; 0 until the first response.
	 */
	private int powerLevel = 0;
	
	/**
	 * Day in yyyy-MM-dd form, used to build the track request's begin and end times.
	 */
	private String selectDate ="";
	
	/**
	 * Attached only while a fence center is being chosen, and detached again by every dialog
	 * outcome that ends placement.
	 */
	protected BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {  
        /** 
         * 地图单击事件回调函数 
         * @param point 点击的地理坐标 
         */  
        @Override  
        public void onMapClick(LatLng point) {  
        	// Clearing first removes the old circle and marker so only the new choice is on screen
        	// while the confirmation dialog is open.
        	mBaiduMap.clear();

        	mFenceLatitude = point.latitude;
        	mFenceLongitude = point.longitude;
        	createOrUpdateDialog();
        }  
          
        /** 
         * 地图内 Poi 单击事件回调函数 
         * @param poi 点击的 poi 信息 
         */  
        @Override  
        public boolean onMapPoiClick(MapPoi poi) {  
            return false;  
        }  
    };
      /**
       * Polling loop that reposts itself every 500 ms; one call both schedules network work and
       * draws results that callbacks left behind.
       */
      Runnable latestLocationRun = new Runnable() {
    	// Tick counters: ncnt_func paces fetches and ncnt_ui paces alarms, each acting on every
    	// 20th tick, about every 10 s; both start at 0, so the first tick acts at once.
    	int ncnt_func = 0;
    	int ncnt_ui = 0;
        @SuppressLint("NewApi")
		@Override
        public void run() {
        	int doFunc = getSelectFuncTypeFlag();
        	// A non-zero request mask forces work on this tick, so a button press is served within
        	// 500 ms instead of up to 10 s.
        	if(0==(ncnt_func%20)||getNeedDoFuncNowFlag()>0)
        	{
        		ncnt_func = 0;
        		
        		if(doFunc==FUNC_FLAG_GET_LASTINFO)
        		{
        			clearNeedDoFuncNowFlag(FUNC_FLAG_GET_LASTINFO);
        			Log.i(TAG,"Runnable_getGpsLastInfo");
        			loginIn();
        		}else if(doFunc==FUNC_FLAG_GET_TRACK)
        		{
        			// Track mode is never refetched periodically; it runs only when the track bit
        			// was requested, so a drawn day is not reloaded every 10 s.
        			if((getNeedDoFuncNowFlag()&FUNC_FLAG_GET_TRACK)>0)
        			{
	        			clearNeedDoFuncNowFlag(FUNC_FLAG_GET_TRACK);
	        			Log.i(TAG,"Runnable_getGpsTracke");
	        			huoquguiji();
        			}
        		}
        	}
        	
        	

    		// The draw flags are set by asynchronous responses, so drawing happens on the tick
    		// after the data arrives.
    		if(mCanDrawLastInfor>0||mCanDrawTracker>0)
    		{
    			//清除绘制标记重新绘制
    			mCanDrawLastInfor = 0;
    			mCanDrawTracker = 0;
    			draw_UI(doFunc);
    		}
    		// Fence breach takes precedence over low battery, so at most one sound and toast is
    		// produced per 10 s period.
    		if(0==(ncnt_ui%20)&&mEnableWarring>0)
        	{
    			ncnt_ui = 0;
    			if(mFenceOutRangeWarring>0&&mDeleteFence>0)
    			{
    				playSounds(1, 1);
    	    		Toast.makeText(MyApplication.getInstance().getApplicationContext(), "设备"+ieme+"超出围栏范围", Toast.LENGTH_LONG).show();
    	    	}
    			else if(mBatteryLowWarring>0)
        		{
    				playSounds(1, 1);
	    			Toast.makeText(MyApplication.getInstance().getApplicationContext(), "电量过低", Toast.LENGTH_LONG).show();
        		}
        	}
    		ncnt_func++;
    		ncnt_ui++;
            // Rescheduling last means an exception earlier in the tick stops the loop; onDestroy
            // removes the pending post.
            handler.postDelayed(latestLocationRun, 500);//每隔500ms执行
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState);
    	Intent intent=getIntent();
    	String name=intent.getStringExtra("name");
    	ieme=intent.getStringExtra("ieme");
    	// Created before registration below so the location client gets a live listener.
    	myListener= new MyLocationListenner();
    	mVolleyQueue = Volley.newRequestQueue(this);
    	setContentView(R.layout.my_equipment_loaction);
    	back=(RelativeLayout)findViewById(R.id.back_btn);
    	titleText = (TextView) findViewById(R.id.title_glob_text);
    	// 获取地图控件引用
    	mMapView = (MapView) findViewById(R.id.bmapView);
    	mBaiduMap = mMapView.getMap();
    	// 开启定位图层
    	mBaiduMap.setMyLocationEnabled(true);
    	// Phone positioning: GPS on, bd09ll coordinates to match the map, and a fix requested
    	// every 1000 ms.
    	mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option =new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();
    	
    	
    	titleText.setText(name);
    	Log.i(TAG,"begin "+name);
    	back.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			exitDialog();
    		}
    	});	
    	queryLocation=(Button)findViewById(R.id.queryLocation);
    	locus=(Button)findViewById(R.id.locus);
    	setFence=(Button)findViewById(R.id.setFence);
    	//创建一个soundPool对象，指定播放的流类型和对应流的大小
    	sp = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    	//创建一个HashMap，保存program各ID。
    	spMap = new HashMap<Integer, Integer>();
    	spMap.put(1, sp.load(this, R.raw.walkout, 1));
    	
    	power= (Button) findViewById(R.id.power);
    	
    	btnWarryingSwitch = (Button) findViewById(R.id.btnWarrringSwitch);
    	queryLocation.setOnClickListener(this);
    	locus.setOnClickListener(this);
    	setFence.setOnClickListener(this);
    	power.setOnClickListener(this);
    	btnWarryingSwitch.setOnClickListener(this);
    	
    	Log.i(TAG,"begin get device fence");
    	// The fence request is queued before polling starts so the fence fields are filled as
    	// early as possible; the first tick still fetches the position without waiting for it.
    	getDeviceFence();
    	startFunc();
    }
  /**
   * Created while the activity is constructed on the main thread, so posted runnables run on the
   * main thread; it only serves as a timer queue.
   */
  private Handler handler = new Handler() {  
      @Override  
      public void handleMessage(Message msg) {  
          super.handleMessage(msg);  
      }  
 };
    /**
     * 添加标志
     * 
     * @param lat
     *            纬度
     * @param lng
     *            经度
     */
    private void addOverlay(double lat, double lng) {
    	// Adds the device marker and keeps a reference in mMarker; callers clear the map first, so
    	// only one device marker is visible.
    	Log.i(TAG, "----addOverlay---");
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_markb);

        LatLng mark = new LatLng(lat, lng);
        OverlayOptions markerOptions = new MarkerOptions().position(mark)
                .icon(bitmap).zIndex(9).draggable(true);

        mMarker = (Marker) mBaiduMap.addOverlay(markerOptions);
    }
    /**
     * Shows the level on the power button, e.g. 70 becomes a label ending in 70%.
     */
    private void drawBattery(int level)
    {
    	String strBattery = String.valueOf("电量:"+level+"%");
    	Button btn_power = (Button) findViewById(R.id.power);
    	btn_power.setText(strBattery);
    }
    /**
     * 在地图上绘制最后有效坐标
     * 
     */
    private void drawLastLoaction(double lat,double lon) {
    	// Draws only the marker; centering is done separately by moveGpsPosition2Center.
    	addOverlay(lat,lon);
    }
    /**
     * Updates the fence button label from mDeleteFence, then draws the circle for the given center
     * and radius in meters.
     */
    private void drawFence(double lat,double lon, int radius)
    {
    	 // With a fence present, the button label switches to delete, which matches the delete
    	 // branch in inputDialog.
    	 if(mDeleteFence>0)
    	 {
    		 String  btn_string = "删除围栏";
    		 Button btn_fence = (Button) findViewById(R.id.setFence);
    		 btn_fence.setText(btn_string);
    	 }else
    	 {
    		 String  btn_string = "添加围栏";
    		 Button btn_fence = (Button) findViewById(R.id.setFence);
    		 btn_fence.setText(btn_string);
    	 }
    	
    	 // Zero values, as left by deleteFence2 or an unset fence, draw no circle.
    	 if(lat>0&&lon>0&&radius>0)
    	 {
    	     //定义圆心坐标点  
	    	 LatLng llCircle = new LatLng(lat,lon);  
		     //定义圆形覆盖物  
		     OverlayOptions ooCircle = new CircleOptions().fillColor(0x000000FF)  
		     .center(llCircle).stroke(new Stroke(5, Color.rgb(0xff, 0x00, 0x33)))  
		     .radius(radius); 
		     
		     mBaiduMap.addOverlay(ooCircle);
    	 }
    }
    /**
     * Pans without changing zoom, so the user's zoom level is kept.
     */
    private void moveGpsPosition2Center(double lat,double lon)
    {
    	
    	LatLng southwest = new LatLng(lat, lon);
    	Log.i(TAG,"11last_lat="+last_lat+";last_lon="+last_lon+";lat="+lat+";lon="+lon);
    	// Only pans when the position differs from the last centered one, so the user can drag the
    	// map between polls without it snapping back.
    	if( last_lat!=lat|| last_lon!=lon)
    	{
	    	last_lat = lat;
	    	last_lon = lon;
	    	Log.i(TAG,"22last_lat="+last_lat+";last_lon="+last_lon+";lat="+lat+";lon="+lon);
	    	
	    	// Bounds built from a single point have that point as their center.
	    	LatLngBounds bounds = new LatLngBounds.Builder().include(southwest).build();// 得到一个地理范围对象  
	    	MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(bounds.getCenter()); 
	    	
	    	mBaiduMap.setMapStatus(u);
    	}
    }

    /**
     * 在地图上绘制轨迹
     * 
     */
    private void drawTracker() {
    	drawLocus();
    }
    /**
     * Redraws everything for the mode from the held fields, clearing first because each mode's
     * overlays replace the other's.
     */
    private void draw_UI(int func)
    {
    	mBaiduMap.clear();
    	if(FUNC_FLAG_GET_LASTINFO==func)
    	{
    		Log.i(TAG, "draw_UI 444 lat="+lat+";lon="+lon);
    		drawLastLoaction(lat,lon);
    		moveGpsPosition2Center(lat,lon);
    		Log.i(TAG, "draw_UI 555");
    		drawBattery(powerLevel);
    		Log.i(TAG, "draw_UI 666");
    		drawFence(mFenceLatitude, mFenceLongitude,mFenceRadius);
    		Log.i(TAG, "draw_UI 777");
    	}
    	else if(FUNC_FLAG_GET_TRACK==func)
    	{
    		drawTracker();
    	}else
    	{
    		Log.i(TAG, "draw_UI error");
    	}
    	
    }
    /**
     * 设置更新位置标识位
     * @param flag
     */
    private void setNeedDoFuncNowFlag(int flag)
    {
    	// Sets bits without touching others, e.g. mask 0x2 OR 0x1 gives 0x3; clearing 0x1
    	// afterwards leaves 0x2.
    	mNeedFreshNow |= flag;
    }
    
    /**
     * 清除更新位置标识位
     * @param flag
     */
    private void clearNeedDoFuncNowFlag(int flag)
    {
    	mNeedFreshNow &= ~flag;
    }
    private int getNeedDoFuncNowFlag()
    {
    	return mNeedFreshNow;
    }
    private void setSelectFuncTypeFlag(int flag)
    {
    	nCurrentBtnSelectFuncationFlag = flag;
    }
    private int getSelectFuncTypeFlag()
    {
    	
    	return nCurrentBtnSelectFuncationFlag;
    }
    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        /**
         * Receives phone fixes from the location client (about one per second) and shows them as
         * the map's my-location point; it does not touch the device position fields.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // map view 销毁后不在处理新接收的位置
            if (location == null || mMapView == null)
                return;
            // Direction is fixed at 100 degrees, so the my-location arrow does not track the
            // heading.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            lat_phone = location.getLatitude();
            lon_phone = location.getLongitude();
            // Only the first fix moves the camera: pan to the phone, then zoom to level 16.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
                u = MapStatusUpdateFactory.zoomTo(16.0f);
                mBaiduMap.animateMapStatus(u);
            }
        }

        /**
         * Left empty; POI results are not used.
         */
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }
    /**
     * Query and track buttons set the mode and request an immediate fetch; the runnable does the
     * work on its next tick.
     */
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.queryLocation:
			setSelectFuncTypeFlag(FUNC_FLAG_GET_LASTINFO);
			setNeedDoFuncNowFlag(FUNC_FLAG_GET_LASTINFO);
			
			break;
		case R.id.locus:
			// selectDateDialog sets selectDate to today before the next tick, so this immediate
			// fetch loads today's track; confirming the dialog requests a fetch again with the
			// picked date.
			setSelectFuncTypeFlag(FUNC_FLAG_GET_TRACK);
			setNeedDoFuncNowFlag(FUNC_FLAG_GET_TRACK);
			selectDateDialog();
			
			break;
		case R.id.setFence:
			// The map listener is attached even when inputDialog takes its delete branch;
			// deleteFence detaches it once the delete succeeds.
			inputDialog();
			mBaiduMap.setOnMapClickListener( mapClickListener ); 
			break;
		case R.id.btnWarrringSwitch:
			// Toggles alarms and shows the label for the opposite action.
			if(mEnableWarring>0)
			{
				mEnableWarring = 0;
				btnWarryingSwitch.setText("打开报警");
			}else
			{
				mEnableWarring = 1;
				btnWarryingSwitch.setText("关闭报警");
			}

			break;
		default:
			break;
    	}
    }
    
    /**
     * Returns 1 at 10% or below, e.g. 10 gives 1 and 20 gives 0.
     */
    private int lowBatteryCheck(int power)
    {
    	if(power<=10)
    	{
    		return 1;
    	}
    	return 0;
    }
    /**
     * Second step of the position chain: reads the car id for the current serviceid, then starts
     * the request matching the mode selected at the time the response arrives.
     */
    private void huoqucheliang()
    {
    	Uri.Builder builder = Uri.parse(HttpUtil.gpsUrl + "/team_bcs_load.do").buildUpon();
		builder.appendQueryParameter("serviceid", serviceid);
		jsonObjRequest = new JsonObjectRequest(Request.Method.POST,builder.toString(),null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i(TAG,HttpUtil.gpsUrl + "/team_bcs_load.do response is "+response);
				JSONArray teams = null;
				JSONArray items = null;
				try {
					// Takes the first item of the first team; a response without those entries
					// throws, leaves carid unchanged, and the next request is still sent.
					teams = response.getJSONArray("teams");
					JSONObject carsObject = teams.getJSONObject(0);
					items = carsObject.getJSONArray("items");
					carsObject = items.getJSONObject(0);
					carid = carsObject.getString("id");
					
					Log.i(TAG,"carid is "+carid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(FUNC_FLAG_GET_LASTINFO == getSelectFuncTypeFlag())
	    		{
					huoquzuobiao();
	    		}
				else if(FUNC_FLAG_GET_TRACK == getSelectFuncTypeFlag())
				{
					huoquguiji();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(MyApplication.getInstance().getApplicationContext(),"设备"+ieme+"，本次获取位置失败,请检查网络或服务器", Toast.LENGTH_LONG).show();
			}
		});
		// 5 s timeout, one retry, backoff multiplier 1.0 so the retry also waits 5 s; the same
		// policy is used by every request here.
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000 , 1 , 1.0f));  
		mVolleyQueue.add(jsonObjRequest);
		builder.appendQueryParameter("deviceToken", "");
    }
    /**
     * Third step of the position chain: parses the first position record into device coordinates,
     * battery level and the fence alarm, then hands drawing to the runnable.
     */
    private void huoquzuobiao()
    {
    	
		Uri.Builder builder = Uri.parse(HttpUtil.gpsUrl + "/team_bcs_loadUpdatedPos.do").buildUpon();
		builder.appendQueryParameter("serviceid", serviceid);
		builder.appendQueryParameter("carid", carid);
		builder.appendQueryParameter("mt", "baidu");
		builder.appendQueryParameter("delta", "true");
		Log.i(TAG, "builder.toString() is "+builder.toString());
		jsonObjRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(),null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i(TAG,"huoquzuobiaoresponse is "+response);

	        	JSONArray poss = null;
				try {
					poss = response.getJSONArray("poss");
					// isNull is also true for an empty array, so no position leaves the previous
					// coordinates and draws nothing new.
					if (poss.isNull(0))
					{
						Log.i(TAG,"huoquzuobiao No Postion return");
					}
					else 
					{
						// Semicolon-separated record: index 3 is read as longitude and index 4 as
						// latitude, so the record needs at least five fields.
						String [] demo = poss.getString(0).split(";");
						lon=Double.valueOf(demo[3]).doubleValue()+test_offset_lat;
						lat=Double.valueOf(demo[4]).doubleValue()+test_offset_lon;
						Log.i(TAG,"this lon is "+lon);
						Log.i(TAG,"this lat is "+lat);
						String powerString = demo[demo.length-1];
						// Characters from index 2 of the last field are parsed and multiplied by
						// 10, e.g. a remainder of 3 gives 30%; only remainders of 0 or 1 reach the
						// 10% low-battery threshold.
						powerLevel = Integer.valueOf(powerString.substring(2));
						powerLevel = powerLevel*10;
						//低电量判断
						mBatteryLowWarring = lowBatteryCheck(powerLevel);
						Log.i(TAG,"powerValue is "+powerLevel);
						//围栏判断
						LatLng currentPoint = new LatLng(lat,lon);
						LatLng fencePoint = new LatLng(mFenceLatitude, mFenceLongitude);
						// Distance in meters, truncated to int; e.g. 350 against a radius of 300
						// sets the breach flag when a fence exists.
						int distance = (int) getDistance(currentPoint, fencePoint);
						Log.i(TAG,"distance is "+distance);
						if( distance > mFenceRadius&&mDeleteFence>0)
						{
							mFenceOutRangeWarring = 1;
						}else
						{
							mFenceOutRangeWarring = 0;
						}
						// Drawing is left to the runnable's next tick rather than done here.
						mCanDrawLastInfor = 1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(MyApplication.getInstance().getApplicationContext(),"设备"+ieme+"，本次获取位置失败,请检查网络或服务器", Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(MyApplication.getInstance().getApplicationContext(),"设备"+ieme+"，本次获取位置失败,请检查网络或服务器", Toast.LENGTH_LONG).show();
			}
		});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000 , 1 , 1.0f));  
		mVolleyQueue.add(jsonObjRequest);
		builder.appendQueryParameter("deviceToken", "");
    }   
    /**
     * Fetches one page of track records for the range and follows the server's next-page start
     * until none is left, then sets the draw flag.
     */
    private void huoquguiji_sub(String  beginTime,final String endTime)
    {
    	Uri.Builder builder = Uri.parse(HttpUtil.gpsUrl + "/carhis_bcs_rolload.do").buildUpon();
		builder.appendQueryParameter("serviceid", serviceid);
		builder.appendQueryParameter("cid", carid);
		builder.appendQueryParameter("mt", "baidu");
		builder.appendQueryParameter("delta", "true");
		builder.appendQueryParameter("beginTime",beginTime);
		builder.appendQueryParameter("endTime", endTime);
		Log.i(TAG, "builder.toString()  is "+builder.toString());
		jsonObjRequest = new JsonObjectRequest(Request.Method.POST,builder.toString(),null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i(TAG,"huoquguijiresponse is "+response);
				JSONArray demo = null;
				try {
					demo = response.getJSONArray("history");
					for (int i = 0; i < demo.length(); i++) {
						Log.i(TAG,"line"+i+": "+demo.getString(i));
						// Comma-separated record read as time, longitude, latitude, stored as
						// strings and parsed when drawn.
						String[] history = demo.getString(i).split(",");
						History h = new History();
						h.setTime(history[0]);
						h.setLongitude(history[1]);
						h.setLatitude(history[2]);
						historys.add(h);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					mCanDrawTracker = 0;
				}
				//有下一段数据时继续获取
				String next_date = "";
				try {
					next_date = response.getString("nd");
					Log.i(TAG,"next_date.getString1="+next_date);
					if(next_date.length()>0)
					{
						huoquguiji_sub(next_date,endTime);
					}else
					{
						// Set only after the last page, so the runnable never draws a partly
						// loaded track.
						mCanDrawTracker = 1;
					}
				} catch (JSONException e) {
					Log.i(TAG,"next_date.getString2=");
					e.printStackTrace();
					mCanDrawTracker = 0;
					Toast.makeText(MyApplication.getInstance().getApplicationContext(),"设备"+ieme+"，本次获取轨迹失败，请检查网络或服务器！", Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(MyApplication.getInstance().getApplicationContext(),"设备"+ieme+"，本次获取轨迹失败，请检查网络或服务器！", Toast.LENGTH_LONG).show();
			}
		});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000 , 1 , 1.0f));  
		mVolleyQueue.add(jsonObjRequest);
		builder.appendQueryParameter("deviceToken", "");
    }
    /**
     * Starts a fresh load for the whole selected day, resetting the collected records and the draw
     * flag before the first page.
     */
    private void huoquguiji_cycle()
    {
    	
    	// Range covers the selected day from 0:0:0 to 23:59:59 in the server's time format.
    	String beginTime = selectDate+" 0:0:0";
    	String endTime = selectDate+" 23:59:59";
		mCanDrawTracker = 0;
		historys = new ArrayList<History>();
		
		huoquguiji_sub(beginTime,endTime);

    }
    /**
     * Entry point used by the runnable and by huoqucheliang.
     */
    private void huoquguiji()
    {	
    	huoquguiji_cycle();
    }
    /**
     * First step of the position chain: logs in with the device identifier and passes the returned
     * serviceid to huoqucheliang.
     */
    private void loginIn()
    {
		Uri.Builder builder = Uri.parse(HttpUtil.gpsUrl + "/login_bcs_login.do").buildUpon();
		builder.appendQueryParameter("type", "3");
		builder.appendQueryParameter("name", ieme);
		builder.appendQueryParameter("pwd", "YOUR_DEVICE_PASSWORD");
		jsonObjRequest = new JsonObjectRequest(Request.Method.POST,builder.toString(),null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.i(TAG,"loginInResponse is  "+response);
				
				try {
					// A missing serviceid keeps the previous value and the chain continues anyway.
					serviceid = response.getString("serviceid");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				huoqucheliang();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				Toast.makeText(MyApplication.getInstance().getApplicationContext(),"设备"+ieme+"，本次获取位置失败,请检查网络或服务器", Toast.LENGTH_LONG).show();
			}
		});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000 , 1 , 1.0f));  
		mVolleyQueue.add(jsonObjRequest);
    }
    /**
     * Builds historys2 from historys by collapsing repeated positions, then draws the path, fits
     * the map to it and adds a clickable marker per point.
     */
    private void drawLocus()
    {
    	if(null != historys)
    	{
    		historys2 = new ArrayList<History>();
    		// A point equal to the one before replaces it, so a stop keeps its latest time, e.g. A
    		// at t1, A at t2, B at t3 becomes A at t2, B at t3.
    		for (int i = 0; i < historys.size(); i++) {
    			// 合并静止的坐标点
    			if (i > 0&&historys.get(i).getLatitude().equals(historys.get(i - 1).getLatitude())&& historys.get(i).getLongitude().equals(historys.get(i - 1).getLongitude())) {
    				historys2.remove(historys2.size() - 1);
    			}
    			historys2.add(historys.get(i));
    		}
    		
    		Log.i(TAG," historys2 is "+historys2.toString());
    	}


    	// Clears the position marker and fence so only the track is shown.
    	mBaiduMap.clear();//清除所有覆盖物
    	
       	// A line needs at least two points; with fewer the map is left empty.
       	if (historys2.size() >= 2 ) {
    		if (historys2 != null) {
    			points = new ArrayList<LatLng>();
    			// Bounds include every point so the camera fits the whole day's track.
    			LatLngBounds.Builder builder =  new LatLngBounds.Builder();
    			for (int i = 0; i < historys2.size(); i++) {
    				LatLng pt1 = new LatLng(Double.valueOf(historys2.get(i).getLatitude()),Double.valueOf(historys2.get(i).getLongitude()));
    				points.add(pt1);
    				builder.include(pt1); 
    			}
    			MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(builder.build());
    			mBaiduMap.setMapStatus(u);
    		}
    		//绘制轨迹
    		if (points != null) {
    			//添加一个轨迹线
    			OverlayOptions ooPolyline = new PolylineOptions().width(5).color(0xAAFF0000).points(points);
    			// Semi-transparent red line, 5 px wide, through the points in time order.
    			mBaiduMap.addOverlay(ooPolyline);
    			//给过往点打上标记
    			markers = new ArrayList<Marker>();
    			// Markers are added in the same order as historys2, so list index i links marker
    			// and record.
    			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_markb);
    			for (int i = 0; i < points.size(); i++) {
    				LatLng latLng = new LatLng(points.get(i).latitude,points.get(i).longitude);		
    		        OverlayOptions markerOptions = new MarkerOptions().position(latLng).icon(bitmap).zIndex(9).draggable(true);
    		        Marker m = (Marker) mBaiduMap.addOverlay(markerOptions);
    		        markers.add(m);
    			}
    			
    			// The listener is replaced on each draw, so it always refers to the current
    			// markers and historys2.
    			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(final Marker marker) {
						final Button button = new Button(getApplicationContext());
						button.setBackgroundResource(R.drawable.popup);
						// Finds the clicked marker by identity and shows that point's time in a
						// popup above it.
						for (int i = 0; i < markers.size(); i++) {
							if (marker == markers.get(i)) {
								button.setText(historys2.get(i).getTime());//给按钮设置标签
								button.setTextColor(Color.BLACK);
								InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
									public void onInfoWindowClick() {
										mBaiduMap.hideInfoWindow();
									}
								};
								//生成一个InfoWindow
								LatLng ll = marker.getPosition();
								// The -47 y offset raises the popup above the marker icon; tapping
								// the popup hides it.
								mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener);
								mBaiduMap.showInfoWindow(mInfoWindow);
							}
						}
						// Returning true consumes the click so the map does not handle it further.
						return true;
					}
				});
    		}
    		
    	}
    }
    /**
     * Requests an immediate position fetch and starts the polling loop.
     */
    private void startFunc()
    {
    	if(isRun==0)
    	{
			setNeedDoFuncNowFlag(FUNC_FLAG_GET_LASTINFO);
			 handler.post(latestLocationRun);  
    		
    	}
    }
    
    /**
     * Only logs the fence values and state; the circle itself is drawn by draw_UI.
     */
    private void createFence2()
    {
    	Log.i(TAG,"  ---createFence2()---33333latitude="+mFenceLatitude+";longitude="+mFenceLongitude+";mFenceRadius="+mFenceRadius);
    	Log.i(TAG,"  ---createFence2()---isRun="+isRun);
    	if(handler==null)
    	{
    		Log.i(TAG,"---handler="+handler);
    	}
    }
    /**
     * Resets local fence state to zeros so drawFence draws no circle and the distance check no
     * longer applies.
     */
    private void deleteFence2()
    {
    	Log.i(TAG,"  ---deleteFence2()---");
    	
    	mFenceLatitude = 0;
    	mFenceLongitude = 0;
    	mFenceOutRangeWarring = 0;
    	mFenceRadius = 0;
    	mBaiduMap.clear();
    	fenceOverlay = null;
    }
    /**
     * Asks to confirm the tapped center; both buttons detach the map listener so further taps do
     * nothing.
     */
    private void createOrUpdateDialog()
    {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("确定设置围栏?");
    	builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel re-adds the saved fence overlay when one is held, since the tap handler
				// cleared the map.
				if(null!=fenceOverlay)
				{
					mBaiduMap.addOverlay(fenceOverlay);
				}
				mBaiduMap.setOnMapClickListener(null);
			}
		});
    	builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirm saves the center and radius currently held in the fields.
				updateFence();
				mBaiduMap.setOnMapClickListener(null);
			}
		});
    	builder.show();
    }
    /**
     * Stops polling first so no tick runs against a destroyed map, then releases location, map and
     * sound resources.
     */
    @Override
	protected void onDestroy() {
    	super.onDestroy();

		Log.i(TAG,"destroy removeCallbacks latestLocationRun0");
		if(handler!=null)
		{
			Log.i(TAG,"destroy removeCallbacks latestLocationRun1");
			handler.removeCallbacks(latestLocationRun);
			Log.i(TAG,"destroy removeCallbacks latestLocationRun2");
			// Nulling the handler after removing the callbacks makes the null check above skip
			// this on a repeated call.
			handler=null;
		}
			// 退出时销毁定位
	    mLocClient.stop();
	    // 关闭定位图层
	    mBaiduMap.setMyLocationEnabled(false);
	    mMapView.onDestroy();
	    sp.release();
	}
    /**
     * The map view must follow the activity lifecycle for its rendering to pause and resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // activity 暂停时同时暂停地图控件
        mMapView.onPause();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // activity 恢复时同时恢复地图控件
        mMapView.onResume();
    }
    
    /**
     * With a fence present this deletes it; otherwise asks for a radius, after which the user taps
     * the map to choose the center.
     */
    private void inputDialog() {
    	
    	if(mDeleteFence>0)
    	{
    		deleteFence();
    		
    	}
    	else
    	{
	        final EditText circleRadius = new EditText(this);
	        circleRadius.setFocusable(true);
	
	        // Prefills 300 when no radius is set, else the current radius.
	        if(mFenceRadius==0){
	        	circleRadius.setText("300");
	        }
	        else{
	        	circleRadius.setText(String.valueOf(mFenceRadius));
	        }
	        
	        // 设置只能为数字
	        circleRadius.setInputType(InputType.TYPE_CLASS_NUMBER);
	
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("围栏半径(单位:米)").setView(circleRadius)
	                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							mBaiduMap.setOnMapClickListener(null);
						}
					});
	        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String radiusStr = circleRadius.getText().toString();
					// Requests a refresh before the radius is validated, so the next tick redraws
					// even if parsing fails.
					setNeedDoFuncNowFlag(FUNC_FLAG_GET_LASTINFO);
					if (!TextUtils.isEmpty(radiusStr)) {
						try {
							// Values of 0 or below, or text that does not parse, keep the previous
							// radius.
							mFenceRadius = Integer.parseInt(radiusStr)>0 ? Integer.parseInt(radiusStr): mFenceRadius;
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					
					Toast.makeText(MyEquipmentLocationActivity.this, "请点击地图标记围栏圆心", Toast.LENGTH_LONG).show();
				}
			});
	        builder.show();
    	}
    }
    /**
     * Shows a date-only picker; the track fetch for the chosen day starts on the tick after
     * confirmation.
     */
    private void selectDateDialog() {
    	datePicker = new DatePicker(this);
    	datePicker.setCalendarViewShown(false);
    	// Also resets selectDate to today, so confirming without changing the date loads today's
    	// track.
    	initDatePicker(datePicker);
	    android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle("请选择日期").setView(datePicker)
	            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Cancel returns to latest-position mode and requests an immediate
						// position fetch.
						setSelectFuncTypeFlag(FUNC_FLAG_GET_LASTINFO);
						setNeedDoFuncNowFlag(FUNC_FLAG_GET_LASTINFO);
					}
				});
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sets the track bit again so the runnable reloads with the date picked in the
				// dialog.
				setSelectFuncTypeFlag(FUNC_FLAG_GET_TRACK);
				setNeedDoFuncNowFlag(FUNC_FLAG_GET_TRACK);
				Log.i(TAG, "needGetTracker");
			}
		});
    	builder.show();
    }
	/**
	 * Sets the picker to today and registers this activity for changes, keeping selectDate in step
	 * with what is shown.
	 */
	private void initDatePicker(DatePicker datePicker) {
	    Calendar calendar = Calendar.getInstance();
	    datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	    selectDate = sdf.format(calendar.getTime());
	}
    
	/**
	 * Reformats the picked date into selectDate, which the next track load reads.
	 */
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Log.i(TAG, "year is "+year);
		Log.i(TAG, "monthOfYear is  "+monthOfYear);
		Log.i(TAG, "dayOfMonth is "+dayOfMonth);
		Calendar calendar = Calendar.getInstance();
		// The picker's month is zero-based, the same as Calendar's, so it is passed through
		// unchanged.
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		selectDate = sdf.format(calendar.getTime());
		Log.i(TAG, "selectDate is "+selectDate);
	}
	//距离计算
	private double getDistance(LatLng l1,LatLng l2)
	{
		// Straight-line distance in meters between two bd09ll points.
		double distance = DistanceUtil.getDistance(l1, l2);
		return distance;
	}
    //播放提示音
	public void playSounds(int sound, int number) {
		// Plays a loaded sample at the music stream's current relative volume; sound is the spMap
		// key and number the SoundPool loop count.
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		float audioMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);		//返回当前AudioManager对象的最大音乐音量值
		float audioCurrentVolumn = am.getStreamVolume(AudioManager.STREAM_MUSIC);	//返回当前AudioManager对象的音乐音量值
		// E.g. volume 6 of a maximum 15 gives 0.4 for both channels.
		float volumnRatio = audioCurrentVolumn / audioMaxVolumn;
		// A loop count of 1, as passed by the runnable, plays the sample twice.
		sp.play(
				spMap.get(sound),  						//播放的音乐id
				volumnRatio,  							//左声道音量
				volumnRatio,  							//右声道音量
				1,  									//优先级，0为最低
				number, 								//循环次数，0无不循环，-1无永远循环
				1 										//回放速度 ，该值在0.5-2.0之间，1为正常速度
				);
	}
	/**
	 * Confirms leaving, since alarms are handled only while this screen is open.
	 */
	private void exitDialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(this)
		.setTitle("系统提示")
		.setMessage("您确定要退出此界面吗？如果确定退出，您添加的定位器设备的位置、电池或围栏报警将不再处理！")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Calls onBackPressed directly, which does not pass through onKeyDown, so the
				// dialog is not shown again.
				MyEquipmentLocationActivity.this.onBackPressed();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Log.i("alertdialog", " 请保存数据！");
			}
		});
		build.show();
	}
	/**
	 * Back shows the confirmation instead of closing; Home moves the task to the background so
	 * polling keeps running.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first key event of a press, so holding Back does
		// not stack dialogs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exitDialog();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			moveTaskToBack(true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Loads the user's devices, finds this device's record and reads its fence from the JSON text
	 * in moreInfo.
	 */
	private void getDeviceFence() {
		Uri.Builder builder = Uri.parse(HttpUtil.url + "/"+ "queryDevicesByUserId").buildUpon();
		// The user id comes from shared preferences; -1 is sent when none is stored.
		String userId = String.valueOf(SharedPreferencesHelper.get().getInt("userID", -1));
		builder.appendQueryParameter("userId",userId);
		Log.i(TAG,"getDeviceFence get fence cmd="+builder);
		showProgress("正在获取数据");
		jsonObjRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject object) {
				Log.i(TAG,"getDeviceFenceResponse is "+object);
				stopProgress();
				try {
					// Only the code 000000 counts as success; any other code shows the server's
					// respContent.
					if ("000000".equals(object.getString("respCode"))) {
						JSONArray demoJson = object.getJSONArray("result");
						for (int i = 0; i < demoJson.length(); i++) {
							JSONObject demo = demoJson.getJSONObject(i);
							// Stops at the first record with the same identifier; later duplicates
							// are ignored.
							if(demo.getString("ieme").equals(ieme))
							{
								//查看是否有moreInfo
								String  more_info = demo.optString("moreInfo");
								Log.i(TAG,"getDeviceFenceRcmd 2="+more_info);
								// optString returns an empty string when moreInfo is absent, so
								// that case leaves the fence unset.
								if(null!=more_info&&!more_info.equals(""))
								{
									JSONObject sub_json = new JSONObject(more_info);
	
									mFenceLongitude=Double.valueOf(sub_json.getString("fence_longitude")).doubleValue();
									Log.i(TAG,"getDeviceFenceRcmd 4="+sub_json.getString("fence_longitude"));
									mFenceLatitude=Double.valueOf(sub_json.getString("fence_latitude")).doubleValue();							 
									Log.i(TAG,"getDeviceFenceRcmd 5="+sub_json.getString("fence_latitude"));
									mFenceRadius=Integer.valueOf(sub_json.getString("fence_radius"));	 
									Log.i(TAG,"getDeviceFenceRcmd 6="+sub_json.getString("fence_radius"));
									// A fence counts as present only when both coordinates are
									// above 0; zeros, as written by deleteFence, mean none.
									if(mFenceLongitude>0&&mFenceLatitude>0)
									{
										mDeleteFence = 1;
										setSelectFuncTypeFlag(FUNC_FLAG_GET_LASTINFO);
										setNeedDoFuncNowFlag(FUNC_FLAG_GET_LASTINFO);
									}
								}
								//找到即可退出
								break;
							} 
						}	
					
						Log.i(TAG,"getDeviceFenceLongitude="+mFenceLongitude);
						Log.i(TAG,"getDeviceFenceLatitude="+mFenceLatitude);

						// Triggered by any non-zero pair, including coordinates the previous check
						// rejected.
						if(mFenceLongitude!=0&&mFenceLatitude!=0)
						{
							Log.i(TAG,"getDeviceFence--CreateFence2"); 
							createFence2();
						}
					}
					else{
						showShortToast(MyEquipmentLocationActivity.this,object.getString("respContent"));						
					}
				} catch (Exception e) {
					e.printStackTrace();
					stopProgress();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopProgress();
				System.out.println(error);
			}
		});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000 , 1 , 1.0f));  
		mVolleyQueue.add(jsonObjRequest);
	}
	
	/**
	 * Saves the current center and radius as JSON in the moreInfo query parameter for this device.
	 */
	private void updateFence(){
		
		Uri.Builder builder = Uri.parse(HttpUtil.url+ "/"+ "/updateDeviceInfo").buildUpon();
		builder.appendQueryParameter("ieme",ieme);

		// Values are stored as strings, the form getDeviceFence parses back with Double.valueOf
		// and Integer.valueOf.
		Map<String, String> map = new HashMap<String, String>();
		map.put("fence_longitude",String.valueOf(mFenceLongitude));
		map.put("fence_latitude",String.valueOf(mFenceLatitude));
		map.put("fence_radius",String.valueOf(mFenceRadius));
		
		JSONObject moreInfoObj = new JSONObject(map);
		String moreInfo = moreInfoObj.toString();
		builder.appendQueryParameter("moreInfo",moreInfo);
		Log.i(TAG,"updateFenceCmd="+builder.toString());
		showProgress("正在设置围栏");
		jsonObjRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject object) {
				Log.i(TAG,"updateFenceresponse is "+object);
				stopProgress();
				try {
					if ("000000".equals(object.getString("respCode"))) {
						showShortToast(MyEquipmentLocationActivity.this,"设置围栏成功");
						createFence2();
						// On success the fence counts as present and an immediate position fetch
						// is requested, so the circle and alarm check apply on the next tick.
						setSelectFuncTypeFlag(FUNC_FLAG_GET_LASTINFO);
						setNeedDoFuncNowFlag(FUNC_FLAG_GET_LASTINFO);
						//完成
						mDeleteFence = 1;
					}
					else{
						showShortToast(MyEquipmentLocationActivity.this,object.getString("respContent"));						
					}
				} catch (Exception e) {
					stopProgress();
					showShortToast(MyEquipmentLocationActivity.this,"设置围栏失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopProgress();
				System.out.println(error);
				showShortToast(MyEquipmentLocationActivity.this,"网络繁忙，请稍候再试...");
			}
		});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000 , 1 , 1.0f));  
		mVolleyQueue.add(jsonObjRequest);
		
	}
	/**
	 * Clears the stored fence by saving zeros for center and radius, which getDeviceFence reads as
	 * no fence.
	 */
	private void deleteFence(){
		Uri.Builder builder = Uri.parse(HttpUtil.url+ "/"+ "/updateDeviceInfo").buildUpon();
		builder.appendQueryParameter("ieme",ieme);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("fence_longitude",String.valueOf(0));
		map.put("fence_latitude",String.valueOf(0));
		map.put("fence_radius",String.valueOf(0));

		JSONObject moreInfoObj = new JSONObject(map);
		String moreInfo = moreInfoObj.toString();
		builder.appendQueryParameter("moreInfo",moreInfo);
		showProgress("开始删除围栏");
		jsonObjRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject object) {
				Log.i(TAG,"deleteFenceresponse is "+object);
				stopProgress();
				try {
					if ("000000".equals(object.getString("respCode"))) {
						showShortToast(MyEquipmentLocationActivity.this,"删除围栏成功");
						// Local state is reset only after the server confirms, and the map
						// listener from the fence button is detached.
						deleteFence2();
						mDeleteFence = 0;
						setSelectFuncTypeFlag(FUNC_FLAG_GET_LASTINFO);
						setNeedDoFuncNowFlag(FUNC_FLAG_GET_LASTINFO);
						mBaiduMap.setOnMapClickListener(null);
					}
					else{
						showShortToast(MyEquipmentLocationActivity.this,object.getString("respContent"));						
					}
				} catch (Exception e) {
					stopProgress();
					showShortToast(MyEquipmentLocationActivity.this,"删除围栏失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				stopProgress();
				System.out.println(error);
				showShortToast(MyEquipmentLocationActivity.this,"网络繁忙，请稍候再试...");
			}
		});
		jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000 , 1 , 1.0f));  
		mVolleyQueue.add(jsonObjRequest);
		
	}

	
}
