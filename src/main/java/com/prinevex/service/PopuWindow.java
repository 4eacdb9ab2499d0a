/*
 * Background service that reads a device identifier from its start intent, logs in to a GPS web
 * backend with it, and can then poll that backend for the latest position. loginIn stores the
 * returned serviceid; huoquzuobiao sends serviceid and carid, parses the first returned record
 * into lat, lon and a battery level, and sets low-battery and out-of-fence flags. Both requests go
 * through one Volley queue created in onCreate, so onCreate has to run before either method. Each
 * valid start command also starts a worker thread that only logs every ten seconds until
 * interrupted.
 */
package com.prinevex.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.prinevex.utils.HttpUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopuWindow extends Service{
	private String TAG = "PopuWindow"; 
	private Thread mThread;
	private BackgroundThread tWifiProcRecv;
	/**
	 * Device identifier taken from the ieme extra; loginIn sends it as the login name.
	 */
	private String ieme = null;  
	/**
	 * Both coordinates stay at -1 until a position response has been parsed.
	 */
	private double lat = -1;
	private double lon = -1;
	private String serviceid = "";
	private String carid = "";
	/**
	 * Maps a caller's sound key to the SoundPool sound id that playSounds plays.
	 */
	private HashMap<Integer, Integer> spMap;
	private SoundPool sp;
	/**
	 * Created in onCreate; every request in this class is added to it.
	 */
	protected RequestQueue mVolleyQueue;
	/**
	 * Holds only the most recently built request, because loginIn and huoquzuobiao each overwrite
	 * it.
	 */
	protected JsonObjectRequest jsonObjRequest;
	
    protected static Marker mMarkerFence = null;
    protected static OverlayOptions fenceOverlay = null;
    protected static int fenceId = 0;
	
    final int FUNC_FLAG_GET_LASTINFO = 1;
    final int FUNC_FLAG_GET_TRACK= 2;

    private int nCurrentBtnSelectFuncationFlag = FUNC_FLAG_GET_LASTINFO;
    
    	/**
    	 * Set to 1 by huoquzuobiao once a position has been parsed; nothing in this class resets
    	 * it.
    	 */
    	private int mCanDrawTracker = 0;
    	private int mCanDrawLastInfor = 0;
    	private int  mNeedFreshNow= 0;//用户强制刷新位置信息
    	
    	/**
    	 * Becomes 1 when the parsed battery level is 10 or less, otherwise 0.
    	 */
    	private double mBatteryLowWarring = 0; //0代表不警告
    	private int mEnableWarring = 1; //是否警告标志
    	
    	
    	/**
    	 * Compared against the distance in metres that DistanceUtil returns.
    	 */
    	final int DEFAULT_FENCE_RADIUS = 300; //默认电子围栏半径
    	
    	private int mFenceRadius = DEFAULT_FENCE_RADIUS;
    	/**
    	 * The fence centre starts at 0,0, and huoquzuobiao measures the distance from this point.
    	 */
    	private double mFenceLatitude = 0;
    	private double mFenceLongitude = 0;
    	/**
    	 * Becomes 1 when the last position lies beyond mFenceRadius while mDeleteFence is
    	 * positive, otherwise 0.
    	 */
    	private double mFenceOutRangeWarring = 0; //0代表不警告

    	/**
    	 * Has to be positive for the fence check to raise a warning.
    	 */
    	private double mDeleteFence = 0;
    	/**
    	 * Battery percentage from the last position record, already multiplied by 10.
    	 */
    	private int powerLevel = 0 ;
    	
    /**
     * Returns the straight-line distance between two points, in metres, as computed by Baidu's
     * DistanceUtil.
     */
    private double getDistance(LatLng l1, LatLng l2){
        double distance = DistanceUtil.getDistance(l1, l2);
        return distance;
    }
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.i(TAG,"onCreate1");
		super.onCreate();
		mVolleyQueue = Volley.newRequestQueue(this);
		Log.i(TAG,"onCreate2");
	}  
	
	@Override
	public void onStart(Intent intent, int startId) {
        Log.i(TAG, "onStart1");
        super.onStart(intent, startId);
        Log.i(TAG, "onStart2");
	}
	
	@Override
	public void onDestroy() {
		Log.i(TAG,"onDestroy1");
		if (mThread != null) {
			mThread.interrupt();
		}
		super.onDestroy();
		Log.i(TAG,"onDestroy2");
   }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand1");
	    int ieme_len = 0;
        // a sticky restart delivers a null intent
        Bundle bundle = intent != null ? intent.getExtras() : null;
        Log.i(TAG, "onStartCommand2");
		if (bundle == null) {
			Log.i(TAG, "bundle == null");
			return START_NOT_STICKY;
		}
		Log.i(TAG, "bundle is not null");
		if (bundle.containsKey("ieme") == false) {
			Log.i(TAG, "no ieme key");
			return START_NOT_STICKY;
		}
		Log.i(TAG, "bundle contains ieme key");
		ieme = intent.getStringExtra("ieme");
		if(ieme == null){
			Log.i(TAG, "ieme null");
			return START_NOT_STICKY;
		}
		Log.i(TAG, "ieme is not null");
		ieme_len = ieme.length();
		if(ieme_len <= 0){
			Log.i(TAG, "len <=0");
			
			return START_NOT_STICKY;
		}
		Log.i(TAG, "ieme i=" + ieme);
		Log.i(TAG,"1111111111111");
		Log.i(TAG,"222222222");
		// loginIn only queues the request; serviceid is filled in later by its callback, so it is
		// still empty right after this call.
		loginIn();
		Log.i(TAG,"33333333");
		// Interrupts the previous worker before replacing it, so repeated start commands do not
		// leave older loops running.
		if (mThread != null) {
			mThread.interrupt();
		}
		tWifiProcRecv = new BackgroundThread();
		mThread = new Thread(tWifiProcRecv);
		mThread.start();
		return START_STICKY;
	}

	/**
	 * On interrupt it restores the interrupt flag, so the worker's loop condition sees it and the
	 * loop ends.
	 */
	private void PopuWindow_sleep_ms(int nTimeMS) {
		 try{
	        	Thread.sleep(nTimeMS);
	        	} catch (InterruptedException e) {
        		Thread.currentThread().interrupt();
        	   }
	}


	// 调用播放音频资源的方法
		public void playSounds(int sound, int number) {
			// Plays at the current music-stream volume as a fraction of its maximum; for example,
			// volume 5 of 15 gives 0.33 on both channels.
			AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
			// 返回当前AudioManager对象的最大音量值
			float audioMaxVolumn = am
					.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float audioCurrentVolumn = am
					.getStreamVolume(AudioManager.STREAM_MUSIC); // 返回当前AudioManager对象的音量值
			// 下面的volumnRatio就是两个音量值的相对比例
			float volumnRatio = audioCurrentVolumn / audioMaxVolumn;
			// 第一个参数为声音ID
			// 第二个和第三个参数为左、右声道的音量
			// 第四个参数为优先级
			// 第五个参数为是否循环播放，0为不循环，-1为循环
			// 最后一个参数为播放比率，从0到2，1为正常比率, 可以调节播放的速率
			sp.play(spMap.get(sound), volumnRatio, volumnRatio, 1,
					number, 1);
		}

		/**
		 * Returns 1 for any level of 10 or less, negatives included, and 0 otherwise; for example,
		 * 10 gives 1 and 11 gives 0.
		 */
		private int  lowBatteryCheck(int batteryValue){
		    	int nRe = 0;
		    	if(batteryValue <= 10){
		    		nRe = 1;
		    	}
		    	else{
		    		nRe = 0; 
		    	}
		    	
		    	return nRe;
		    }

	 /**
	  * Queues a POST with serviceid and carid as query parameters and a null body; serviceid is
	  * still empty until the login response has arrived.
	  */
	 public void huoquzuobiao(){
	 Uri.Builder builder = Uri.parse(HttpUtil.gpsUrl + "/team_bcs_loadUpdatedPos.do").buildUpon();
     
	 builder.appendQueryParameter("serviceid",serviceid);
	 builder.appendQueryParameter("carid",carid);
	 builder.appendQueryParameter("mt","baidu");
	 builder.appendQueryParameter("delta","true");
     Log.i(TAG, "builder.toString()  is " + builder.toString());
     jsonObjRequest = new JsonObjectRequest(Request.Method.POST,builder.toString(), 
             null,
             new Response.Listener<JSONObject>() {
		@Override  
	         public void onResponse(JSONObject response) {  
				 
	             Log.i(TAG,"huoquzuobiaoresponse is "  + response);
	             String posstring;
				try {
					// Only the first element of poss is used; an empty array and a null first
					// element both make isNull(0) true, and in that case no field changes.
					JSONArray possArray = response.getJSONArray("poss");
					
					 if(possArray.isNull(0))
		             {
		            	 Log.i(TAG,"huoquzuobiao No Postion return");
						return ;
		             }
					else{
						// The record is split on semicolons: field 3 is longitude, field 4 is
						// latitude, and the last field holds the battery value after two leading
						// characters. For example, a last field xx7 gives 7, and multiplying by 10
						// makes 70. The record needs at least five fields, and a malformed number
						// raises NumberFormatException, which falls outside the JSONException
						// catch.
						posstring = possArray.getString(0);
						String[] pposs = posstring.split(";");
						
				         lon = Double.valueOf(pposs[3]);
				         lat = Double.valueOf(pposs[4]);
				         Log.i(TAG,"this lon is " + lon);
						 Log.i(TAG,"this lat is " + lat);
						 String powerlevel = pposs[pposs.length-1];		 
						 powerLevel = Integer.valueOf(powerlevel.substring(2));
						 powerLevel*=10;
						 mBatteryLowWarring = lowBatteryCheck(powerLevel);
						 Log.i(TAG,"powerValue is " + powerLevel);
						 lon = Double.valueOf(pposs[3]);
				         lat = Double.valueOf(pposs[4]);
				         LatLng llA = new LatLng(lat,lon);
		                 LatLng llB = new LatLng(mFenceLatitude, mFenceLongitude);
		                 // The distance is truncated to whole metres before it is compared with
		                 // the radius.
		                 int distance = (int) getDistance(llA,llB);
		                 Log.i(TAG, "distance is " + distance);
		     			// The fence is only breached when the distance is strictly greater than
		     			// the radius: 301 m against 300 warns, while 300 m does not.
		     			if (distance > mFenceRadius && mDeleteFence>0) 
		    			{
		     				mFenceOutRangeWarring = 1;
		     			} 
		     			else {
		     				mFenceOutRangeWarring = 0;
		     			}
		     			
		     			// Marks that a fresh position is now available.
		     			mCanDrawLastInfor = 1;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				 
			 } 
	  },
	  new Response.ErrorListener() {
	      @Override
	      public void onErrorResponse(VolleyError error) {
	         
	      }
	  });
     // Sets a 5000 ms timeout with one retry; Volley adds the timeout times the multiplier before
     // each retry, so with 1.0 the retry waits 10000 ms.
     jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
     mVolleyQueue.add(jsonObjRequest);
     builder.appendQueryParameter("deviceToken", "");
	 
	}
	 
	 /**
	  * Queues a POST to the login endpoint with the type, the device id as name, and the pwd
	  * parameter. On success it stores serviceid, which huoquzuobiao sends. If the reply has no
	  * serviceid, the JSONException is printed and serviceid keeps its previous value; network
	  * errors are ignored.
	  */
	 public void loginIn(){
		 Uri.Builder builder = Uri.parse(HttpUtil.gpsUrl + "/login_bcs_login.do").buildUpon();
		 builder.appendQueryParameter("type","3");
		 builder.appendQueryParameter("name",ieme);
		 builder.appendQueryParameter("pwd","YOUR_PASSWORD");
        
         jsonObjRequest = new JsonObjectRequest(Request.Method.POST,builder.toString(), 
                 null,
                 new Response.Listener<JSONObject>() {
            @Override  
                public void onResponse(JSONObject response) {  
    	             Log.i(TAG,"loginInResponse is  " + response);
    	             try {
						serviceid = response.getString("serviceid");
					} catch (JSONException e) {
						e.printStackTrace();
					}
                 } 
          },
          new Response.ErrorListener() {
              @Override
              public void onErrorResponse(VolleyError error) {
                 
              }
          });
         Log.i(TAG,"aaaa22222222");
         jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
         Log.i(TAG,"aaaaaa3333333");
         mVolleyQueue.add(jsonObjRequest);
         Log.i(TAG,"aaaaaa4444444");
	}
	
	/**
	 * Worker whose run loop only logs and sleeps; its other methods either do nothing, log one
	 * line or return false.
	 */
	class BackgroundThread implements Runnable{
		
		public void OnCreate(){
			
			
		}
		public void close(){

			Log.i(TAG,"PopuWindow check_thread colse");

		}
		public Boolean GetCamStatus(){
			Boolean bret=false;
		
           return bret;
		}

		@Override
		public void run() {
			// The loop exits once interrupted, whether the interrupt arrives during the sleep,
			// where PopuWindow_sleep_ms restores the flag, or between iterations.
			while (!Thread.currentThread().isInterrupted()) {
				Log.i(TAG,"PopuWindow run");	
				PopuWindow_sleep_ms(10000);
			}
			Log.i(TAG,"PopuWindow Service recv interrupted");			
		}
		
	}	
}
