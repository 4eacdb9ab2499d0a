/*
 * Shows an incoming emergency request, lets the volunteer accept or refuse it, and can play the
 * caller's voice message. init reads the caller's name, phone, coordinates, voice-file name and
 * tribe id from the launching Intent and puts a marker at the caller's position. Accept and refuse
 * both go through sendHandle, which posts the decision with lat/lon to the server. If lat/lon
 * still hold the -1 sentinel, it first asks the application for a fix through claaBack. A
 * successful accept with a tribe id sends a message to handler, which runs funcJoinTribe; the IM
 * callbacks post OK or FAIL back to handler. The play button fetches the voice file into external
 * storage once and plays it, with the download, over and playState flags keeping the two in step.
 */
package com.prinevex.activity;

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
import com.prinevex.utils.HttpUtil;
import com.prinevex.utils.SharedPreferencesHelper;
import com.taobao.openimui.demo.FragmentTabs;
import com.taobao.openimui.sample.LoginSampleHelper;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Implements OnClickListener so the accept, refuse and play buttons share one onClick, dispatched
 * by view id; the back button has its own listener.
 */
public class EmergencyCallActivity extends BaseActivity implements View.OnClickListener {
    private String TAG="EmergencyCallActivity";
    private RelativeLayout back;
    private TextView titleText;
    private Button acceptEmergencyCall;
    private Button refuseEmergencyCall;

    private TextView userNameText;
    private TextView mobilePhoneText;
    private String address = null;
    /**
     * -1.0 marks a coordinate not yet known, and checkLocation tests both against it. init
     * overwrites them from the Intent extras, and claaBack overwrites them with a fresh fix.
     */
    private double lat = -1.0;
    private double lon = -1.0;
    private String phone;
    private String typeString;
    private String tribeId;
    private String userName;

    private String userId;
    private String emergencyId;
    private LinearLayout bottom_lly;
    private String fileName;
    private Button play;
    private MediaPlayer mediaPlayer;
    //播放语音的状态
    private boolean playState = false;
    private String moreInfo;

    // 百度地图相关
    MapView mMapView;
    BitmapDescriptor mCurrentMarker;
    private Marker mMarker;
    Marker marker = null;
    BaiduMap mBaiduMap;
    LocationClient mLocClient;
    public MyLocationListenner myListener;

    // 即时通讯群组
    private LoginSampleHelper loginHelper;
    private YWIMKit mIMKit;
    private IYWTribeService mTribeService;
    /**
     * Numeric form of tribeId, set by the my-location click and by funcOpenTribe; 0 means there is
     * no tribe to join.
     */
    private long nTribeId = 0;

    /**
     * Message codes for handler: OK and FAIL report the outcome of a join, and NOW asks handler to
     * run funcJoinTribe from the main thread's queue.
     */
    final int MSG_TYPE_EMERGENCY_ACK_ENTER_TRIBE_OK = 0;
    final int MSG_TYPE_EMERGENCY_ACK_ENTER_TRIBE_FAIL = 1;
    final int MSG_TYPE_EMERGENCY_ACK_ENTER_TRIBE_NOW = 3;
    /**
     * Created with the activity on the main thread, so its cases may touch views and start
     * activities. onDestroy sets it to null, and every sender checks for null before posting.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TYPE_EMERGENCY_ACK_ENTER_TRIBE_OK: {
                    stopProgress();
                    Intent i = new Intent(EmergencyCallActivity.this, FragmentTabs.class);
                    i.putExtra("loginSuccess", "loginSuccess");
                    i.putExtra("tribeId",tribeId);
                    // The acceptHelp flag is committed synchronously, so it is already stored when
                    // startActivity opens the tabs screen with the tribe id.
                    SharedPreferencesHelper.get().edit().putString("flag","acceptHelp").commit();
                    EmergencyCallActivity.this.startActivity(i);
                }
                break;

                case MSG_TYPE_EMERGENCY_ACK_ENTER_TRIBE_FAIL:
                   stopProgress();
                    Toast.makeText(EmergencyCallActivity.this, "加入讨论群失败，请重新尝试申请..", Toast.LENGTH_SHORT).show();
                    break;

                case MSG_TYPE_EMERGENCY_ACK_ENTER_TRIBE_NOW:

                    funcJoinTribe();

                    break;



            }
        }
    };

    /**
     * Draws the caller's position as a draggable marker at zIndex 9 and keeps the returned overlay
     * in mMarker; init calls it once with the Intent coordinates.
     */
    private void addOverlay(double lat,double lon){
        // 实例化自定义图标
        BitmapDescriptor mIconMaker = BitmapDescriptorFactory.fromResource(R.drawable.icon_markb);
        LatLng llA = new LatLng(lat, lon);
        // 定制标记覆盖
        MarkerOptions ooA = new MarkerOptions().position(llA).icon(mIconMaker)
                .zIndex(9).draggable(true);
        mMarker = (Marker) (mBaiduMap.addOverlay(ooA));
    }

    /**
     * Needs the views found in onCreate and mBaiduMap to exist, since it hides bottom_lly, fills
     * the text views and adds the marker. Without extras nothing is read and lat/lon stay at -1.
     */
    private void init() {

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            try {
                userName = this.getIntent().getStringExtra("userName");
                userId = this.getIntent().getStringExtra("userId");
                emergencyId = this.getIntent().getStringExtra("emergencyId");
                phone = this.getIntent().getStringExtra("mobilePhone");
                tribeId = this.getIntent().getStringExtra("tribeId");
                Log.i(TAG,"tribeId is "+tribeId);
                moreInfo = this.getIntent().getStringExtra("moreInfo");

                // associationType defaults to 3 when the extra is absent; only the value 1 hides
                // bottom_lly.
                int associationType = intent.getIntExtra("associationType", 3);
                if(associationType == 1) {
                    bottom_lly.setVisibility(View.GONE);
                }
                fileName=intent.getStringExtra("emergencyMsg");
                // Drops the first 12 characters of the extra. A null or shorter value leaves no
                // voice message to play, and the rest below still runs.
                fileName=fileName != null && fileName.length() >= 12 ? fileName.substring(12) : null;
                Log.i(TAG, "filename is " + fileName);
                String sLongitude = intent.getStringExtra("longitude");
                String sLatitude = intent.getStringExtra("latitude");
                // Double.valueOf throws on a missing or non-numeric extra, and the catch below
                // then skips the marker, name, phone and call listener. If longitude parses but
                // latitude is null, lon already holds its value while lat stays -1, so
                // checkLocation still reports no location.
                lon = Double.valueOf(sLongitude);
                lat = Double.valueOf(sLatitude);

                addOverlay(lat,lon);

                userNameText.setText(userName);
                mobilePhoneText.setText(phone);
                mobilePhoneText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_CALL places the call directly instead of opening the dialer,
                        // which needs the CALL_PHONE permission.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        EmergencyCallActivity.this.startActivity(intent);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 紧急呼救该应答时发送请求
    private void emergencyCallHandler() {

        showProgress("正在处理");

        Uri.Builder builder = Uri.parse(HttpUtil.url + "/volDealEmergecy").buildUpon();
        builder.appendQueryParameter("volId", String.valueOf(SharedPreferencesHelper.get().getInt("userID", -1)));
        builder.appendQueryParameter("dealFlag", typeString);
        builder.appendQueryParameter("longitude", String.valueOf(lon));
        builder.appendQueryParameter("latitude", String.valueOf(lat));
        builder.appendQueryParameter("userId", userId);
        builder.appendQueryParameter("emergencyId", emergencyId);
        jsonObjRequest = new JsonObjectRequest(Request.Method.POST, builder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                stopProgress();
                try {
                    String respCode = response.getString("respCode");
                    // Any respCode other than "000000" counts as failure. Success with either
                    // dealFlag hides both buttons; only an accept with a tribe id goes on to join
                    // the tribe.
                    if ("000000".equals(respCode)) {
                        Toast.makeText(EmergencyCallActivity.this, "处理成功", Toast.LENGTH_SHORT).show();
                        acceptEmergencyCall.setVisibility(View.INVISIBLE);
                        refuseEmergencyCall.setVisibility(View.INVISIBLE);
                        //加入讨论群
                        if ("1".equals(typeString) && tribeId != null && handler != null) {
                            handler.sendEmptyMessage(MSG_TYPE_EMERGENCY_ACK_ENTER_TRIBE_NOW);
                        }

                    } else {
                        Toast.makeText(EmergencyCallActivity.this, "请求失败,请稍后重试....", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    stopProgress();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopProgress();
                Toast.makeText(EmergencyCallActivity.this, "网络繁忙,请稍后再试....", Toast.LENGTH_LONG).show();
            }
        });
        // The first attempt waits 5000 ms. Volley grows the timeout by timeout × multiplier, so
        // the single retry waits 5000 + 5000 × 1.0 = 10000 ms. An unanswered request reaches the
        // error listener after about 15 seconds.
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        mVolleyQueue.add(jsonObjRequest);

    }

    // 定位相关
    boolean isFirstLoc = true;// 是否首次定位

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Each fix from mLocClient, about every 1000 ms per the option set in onCreate, moves
            // the own-position dot with a fixed direction of 100. Only the first fix, while
            // isFirstLoc is true, pans the map to it. These fixes leave lat and lon, the caller's
            // coordinates, untouched.
            if (location == null || mMapView == null)
                return;
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Receives the one-shot fix requested by getAddress. It replaces address, lat and lon with
     * this device's position and stops the application's locating. If show is set, it goes
     * straight on to emergencyCallHandler, so the request carries the new coordinates.
     */
    MyApplication.BaiduAllCallBack claaBack = new MyApplication.BaiduAllCallBack() {
        @Override
        public void location(BDLocation location) {
            address = location.getAddrStr();
            lat = location.getLatitude();
            lon = location.getLongitude();
            MyApplication.getInstance().stop();

            stopProgress();

            if (show) {
                emergencyCallHandler();
            }
        }
    };

    /**
     * Set by getAddress; tells claaBack whether a server request is waiting on this fix.
     */
    private boolean show;

    /**
     * 获取位置信息
     */
    private void getAddress(boolean show) {
        this.show = show;
        if (show) {
            showProgress("正在定位");
        }
        MyApplication.getInstance().getAddress(claaBack);

    }

    /**
     * True only when neither coordinate still equals the sentinel; -1f widens to exactly -1.0, so
     * it matches the initial value.
     */
    private boolean checkLocation() {
        return lon != -1f && lat != -1f;
    }

    private void sendHandle() {
        if (checkLocation()) {
            emergencyCallHandler();
        } else {
            getAddress(true);
        }
    }

    /**
     * Dismisses any open progress dialog when the screen leaves view; the network and IM callbacks
     * also call stopProgress on their own.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopProgress();
    }

    /**
     * download is true while a fetch runs and over once one has succeeded. A failure resets both,
     * so the next play tap fetches again.
     */
    private boolean download=false;
    private boolean over=false;
    /**
     * Returns true only once the file has been fetched. Otherwise it shows a toast while a fetch
     * runs, or starts one.
     */
    private boolean judgeDownload(){
        boolean flag=false;
        if(download){
                    showShortToast(this,"正在下载");
                }else if(!over){
                    download(fileName);
                }else{
                    flag=true;
                }
        return  flag;
    }
    /**
     * Maps a stored name to a path in the my folder of external storage. It returns null for a
     * null name or for a name whose canonical path leaves that folder: ../x resolves outside base
     * and is refused, while a/b stays inside. Appending the separator to basePath keeps a sibling
     * such as myx from passing the prefix test.
     */
    private String localFilePath(String name) {
        if (name == null) {
            return null;
        }
        File base = new File(Environment.getExternalStorageDirectory(), "my");
        File target = new File(base, name);
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            if (target.getCanonicalPath().startsWith(basePath)) {
                return Environment.getExternalStorageDirectory() + File.separator + "my/" + name;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "invalid filename " + name);
        return null;
    }

    /**
     * An unusable name resets both flags and returns without a request. Otherwise it marks
     * download as running before the asynchronous fetch starts, so a tap during the fetch starts
     * no second one.
     */
    private void download(String filename){
        Log.i(TAG,"filename is "+filename);
        String target = localFilePath(filename);
        if (target == null) {
            over=false;
            download=false;
            return;
        }
        download=true;
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        String url= HttpUtil.url+"/downLoadFile?storeName="+filename;
        http.download(url, target,params,true,false, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                Log.i(TAG,"下载完毕");
                Toast.makeText(EmergencyCallActivity.this, "下载完毕:", Toast.LENGTH_SHORT).show();
                over=true;
                download=false;
                // Re-enters the play case now that over is true, so playback starts without
                // another download, unless a voice kept from before is already playing or the
                // screen is closed.
                if (!playState && !isDestroyed()) {
                    onClick(play);
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i(TAG,"下载失败");
                over=false;
                download=false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Accept and refuse differ only in the dealFlag, 1 or 2, that they set before sendHandle.
        // Play toggles between starting and stopping the voice.
        switch (v.getId()) {
            case R.id.acceptEmergencyCall:
                typeString = "1";
                sendHandle();
                break;
            case R.id.refuseEmergencyCall:
                typeString = "2";

                sendHandle();

                break;

            case R.id.play:
                // Playback is tried right away even while a download was just started. A missing
                // or partial file ends in the IOException catch with playState still false, so the
                // onClick(play) from the download's onSuccess can start it again. A tap while the
                // download runs starts no second one.
                if(!over && !download){
                    download(fileName);
                }
                if(!playState) {
                    String localPath = localFilePath(fileName);
                    if (localPath == null) {
                        break;
                    }
                    // Releases the earlier player before creating a new one, so only one player
                    // holds the audio.
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    mediaPlayer = new MediaPlayer();
                    try {
                        mediaPlayer.setDataSource(localPath);
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        play.setText("正在播放中");
                        playState=true;
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (playState) {
                                    play.setText("播放语音");
                                    playState = false;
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
                } else {
                    // A tap during playback stops it; the label goes back only when playState is
                    // now false.
                    if(mediaPlayer.isPlaying()){
                        mediaPlayer.stop();
                        playState = false;
                    }
                    if(!playState)
                    play.setText("播放语音");
                }
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myListener = new MyLocationListenner();
        mVolleyQueue = Volley.newRequestQueue(this);
        // The map SDK is initialized before setContentView inflates the MapView in the layout.
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.emergency_call);
        back = (RelativeLayout) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.title_glob_text);
        mMapView = (MapView) findViewById(R.id.bmapView);

        acceptEmergencyCall = (Button) findViewById(R.id.acceptEmergencyCall);
        refuseEmergencyCall = (Button) findViewById(R.id.refuseEmergencyCall);
        bottom_lly=(LinearLayout)findViewById(R.id.bottom_lly);
        play=(Button)findViewById(R.id.play);
        play.setOnClickListener(this);
        //百度地图
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);

        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
        mBaiduMap.animateMapStatus(msu);

        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // Asks for a fix every 1000 ms with GPS on; each fix goes to myListener.
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();

        titleText.setText("接收求助");

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        acceptEmergencyCall.setOnClickListener(this);
        refuseEmergencyCall.setOnClickListener(this);

        userNameText = (TextView) findViewById(R.id.userName);
        mobilePhoneText = (TextView) findViewById(R.id.mobilephone);
        // init runs only after every view it uses has been found and after mBaiduMap exists.
        init();

        // Tapping the own-position dot joins the tribe from the Intent again; returning false
        // leaves the event to the map.
        mBaiduMap.setOnMyLocationClickListener(new BaiduMap.OnMyLocationClickListener() {

            @Override
            public boolean onMyLocationClick() {
                Log.i(TAG, "click my Location");
                // A missing tribeId counts as 0, no tribe to join; parseLong throws on a
                // non-numeric one.
                nTribeId = tribeId == null ? 0 : Long.parseLong(tribeId);
                if (0 != nTribeId) {
                    Log.i(TAG, "EnterLastTribe=" + nTribeId);
                    funcJoinTribe();
                }
                return false;
            }
        });

    }




    @Override
    protected void onDestroy() {
        // Stops locating, turns off the location layer, destroys the map view and releases any
        // player. Setting handler to null makes late IM callbacks drop their messages.
        super.onDestroy();
        // 退出时销毁定位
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
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();

    }

    /**
     * 通过群ID获得群聊界面的Intent并打开
     */
    private void funcOpenTribe() {
        // Used when the join reports error code 6: opens the tribe chat directly. Long.parseLong
        // throws on a null or non-numeric tribeId.
        YWIMKit ywimKit = LoginSampleHelper.getInstance().getIMKit();
        nTribeId=Long.parseLong(tribeId);
        Log.i(TAG, "mynTribeId=" + nTribeId);
        Intent chattingActivityIntent = ywimKit.getTribeChattingActivityIntent(nTribeId);
        startActivity(chattingActivityIntent);
    }


    /**
     * 加入讨论群
     */

    private void funcJoinTribe() {

        // Takes the IM kit from LoginSampleHelper and shows a progress dialog. The handler's OK
        // and FAIL cases dismiss it. On error code 6 the chat opens instead, and the dialog ends
        // in onStop once this screen is covered.
        loginHelper = LoginSampleHelper.getInstance();
        mIMKit = loginHelper.getIMKit();
        mTribeService = mIMKit.getTribeService();

        this.showProgress("正在加入讨论群");
        IWxCallback jointribeCallback = new IWxCallback() {
            @Override
            public void onSuccess(Object... objects) {
                Log.i(TAG, "加入群成功");
                Message msg = new Message();
                msg.what = MSG_TYPE_EMERGENCY_ACK_ENTER_TRIBE_OK;
                // Results go through handler so the UI work runs on the main thread, where handler
                // was created; after onDestroy it is null and the result is dropped.
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onError(int errCode, String description) {
                if (6 == errCode) {
                    Log.i(TAG, (" " + tribeId + "用户已经存在"));
                    funcOpenTribe();
                } else {
                    Log.i(TAG, "加入群失败"+description);
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_TYPE_EMERGENCY_ACK_ENTER_TRIBE_FAIL);
                    }
                }
            }

            @Override
            public void onProgress(int i) {
            }
        };
        Log.i(TAG, "tribeId="+tribeId);
        // Long.valueOf throws on a null tribeId. The accept path checks for null before sending
        // NOW, and the map-click path calls here only when nTribeId is nonzero.
        mTribeService.joinTribe(jointribeCallback, Long.valueOf(tribeId));
    }
}
