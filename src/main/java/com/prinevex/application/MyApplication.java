/*
 * Sets up app-wide services when the process starts: the map SDK, a radar search manager, IM
 * helpers, a Volley request queue, a push agent with notification-click and registration
 * callbacks, and a location client. Location fixes reach MyLocationListener, which hands them to
 * whichever of two registered callbacks is set and caches latitude and longitude. After
 * startUpdateUserPosition is called, a Handler-driven runnable posts those cached values to the
 * server every ten minutes. onCreate stores this instance in a static field so other code can
 * reach it through getInstance. exit finishes every activity registered with addActivity and then
 * ends the process.
 */
package com.prinevex.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.wxlib.util.SysUtil;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.radar.RadarSearchManager;
import com.prinevex.activity.EmergencyCallActivity;
import com.prinevex.record.RecordStrategy;
import com.prinevex.utils.HttpUtil;
import com.prinevex.utils.SharedPreferencesHelper;
import com.taobao.openimui.sample.CustomUISampleHelper;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {

    // 定位
    public LocationClient mLocationClient;
    /**
     * Created and registered with the client in initLocationClient; the setter only replaces the
     * field and does not register the new listener with mLocationClient.
     */
    public MyLocationListener mMyLocationListener;
    /**
     * Assigned in onCreate and torn down and set to null by exit and onTerminate; setUseId
     * dereferences it directly, so it relies on onCreate having run.
     */
    private RadarSearchManager mManager;

    private static MyApplication mBaseApplication;

    private String TAG = "MyApplication";

    private List<Activity> activities = new ArrayList<Activity>();

    /**
     * addActivity only appends to this list and nothing here removes entries, so exit finishes
     * each activity ever added, in insertion order.
     */
    private List<Activity> activityList = new LinkedList<Activity>();

    private String useId = null;//用户id

    private long currentTribeId;//当前求助群id

    /**
     * Holds the request most recently built by updateUserPosition; each call overwrites it.
     */
    protected JsonObjectRequest jsonObjRequest;

    /**
     * Created only in onCreate, inside the non-TCMS-process branch, and fed by updateUserPosition.
     */
    protected RequestQueue mVolleyQueue;

    private RecordStrategy mAudioRecorder;

    /**
     * Only setActivity writes this field; the class never sets it itself.
     */
    private Activity activity;

    /**
     * 推送注册成功后发送的广播
     **/
    public static final String CALLBACK_RECEIVER_ACTION = "callback_receiver_action";

    /**
     * Obtained in onCreate only outside the TCMS service process; setPushTag and resetPushTag
     * catch any exception from using it and only print it.
     */
    private PushAgent mPushAgent;

    public static IUmengUnregisterCallback mUnregisterCallback;

    /**
     * Assigned in onCreate and passed to the push agent; it is static so other classes can reach
     * the same callback.
     */
    public static IUmengRegisterCallback mRegisterCallback;

    public MyLocationListener getmMyLocationListener() {
        return mMyLocationListener;
    }

    public void setmMyLocationListener(MyLocationListener mMyLocationListener) {
        this.mMyLocationListener = mMyLocationListener;
    }

    public PushAgent getmPushAgent() {
        return mPushAgent;
    }

    public void setmPushAgent(PushAgent mPushAgent) {
        this.mPushAgent = mPushAgent;
    }

    /**
     * 初始化定位
     */
    private void InitLocation() {
        // Configures the client to request a fix every 3000 ms in bd09ll coordinates with GPS on
        // and address lookup enabled. MyLocationListener depends on the address, because it
        // branches on getAddrStr. This must run after mLocationClient exists.
        LocationClientOption option = new LocationClientOption();
        option.setScanSpan(3000);// 设置发起定位请求的间隔时间为3000ms
        option.setCoorType("bd09ll"); // 设置返回值的坐标类型。
        option.setOpenGps(true); // 设置是否使用gps，默认false
        option.setIsNeedAddress(true); // 需要返回地址信息
        mLocationClient.setLocOption(option);
    }

    /**
     * Returns the instance stored by onCreate; only while that field is still null does it
     * construct a new object.
     */
    public static MyApplication getInstance() {
        if (mBaseApplication == null) {
            mBaseApplication = new MyApplication();
        }
        return mBaseApplication;
    }

    public String getUseId() {
        return useId;
    }

    public void setUseId(String useId) {
        // The id goes to the radar manager before it is stored locally.
        mManager.setUserID(useId);
        this.useId = useId;
    }

    public void setCurrentTribeId(long currentTribeId) {
        this.currentTribeId = currentTribeId;
    }

    /**
     * 初始化定位
     */
    private void initLocationClient() {
        // The null check makes setup run once: onCreate and both getAddress overloads call this,
        // but the client and listener are created and registered only on the first call.
        if (null == mLocationClient) {
            mLocationClient = new LocationClient(this.getApplicationContext());
            // 注册监听函数
            mMyLocationListener = new MyLocationListener();
            mLocationClient.registerLocationListener(mMyLocationListener);
            InitLocation();
        }
    }

    /**
     * 添加activity到容器中
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        // There is no duplicate check, so an activity added twice gets finish called twice in
        // exit.
        activityList.add(activity);
    }

    /**
     * 遍历所有Activity并finish
     */
    public void exit() {
        // The radar manager is cleared and set to null on the first pass, so later passes skip
        // that block; with an empty list the block never runs before System.exit.
        for (Activity activity : activityList) {
            activity.finish();
            if (mManager != null) {
                mManager.clearUserInfo();//清除用户标识信息
                mManager.destroy();//销毁实例
                mManager = null;
            }
        }
        System.exit(0);
    }

    /**
     * 百度地图 相关接口回调
     */
    public interface BaiduCallBack {
        /**
         * Invoked only for fixes that carry a non-empty address, with latitude and longitude
         * passed separately.
         */
        public void location(String address, double latitude, double longitude);
    }

    /**
     * 百度地图 相关接口回调
     */
    public interface BaiduAllCallBack {
        /**
         * Receives the whole location object for every non-null fix.
         */
        public void location(BDLocation bdLocation);
    }

    private BaiduCallBack baiduBack;
    private BaiduAllCallBack baiduAllBack;

    public Activity getActivity() {
        return activity;
    }

    /**
     * Replaces any earlier full callback and starts the shared client; both overloads use the same
     * client, so both callback kinds can be set at once.
     */
    public void getAddress(BaiduAllCallBack baiduBack) {
        this.baiduAllBack = baiduBack;
        initLocationClient();
        mLocationClient.start();
    }

    /**
     * 返回地址位置
     *
     * @param baiduBack
     */
    public void getAddress(BaiduCallBack baiduBack) {
        // Replaces any earlier address callback; the listener clears it again when a fix arrives
        // without an address.
        this.baiduBack = baiduBack;
        initLocationClient();
        mLocationClient.start();
    }

    /**
     * 异步设置推送标签
     */
    public void setPushTag(final int userId, final int areaId, final String userType) {
        // Runs on a new thread. reset removes the old tags before three new ones are added, so for
        // userId 12, areaId 3 and userType "a" the tags become userId_12, area_3 and userType_a.
        new Thread() {
            @Override
            public void run() {
                try {
                    Log.i(TAG, "Tag is userId_" + userId + " area_" + areaId + " userType_" + userType);
                    mPushAgent.getTagManager().reset();
                    mPushAgent.getTagManager().add("userId_" + userId, "area_" + areaId, "userType_" + userType);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void resetPushTag() {
        try {
            Log.i(TAG, "Tag is reset");
            // Unlike setPushTag, this runs on the caller's thread.
            mPushAgent.getTagManager().reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        // Stored first so the getInstance calls made during push setup below return this object
        // instead of constructing another.
        mBaseApplication = this;
        SDKInitializer.initialize(getApplicationContext());//初始化百度地图

        //获得雷达搜索单例
        mManager = RadarSearchManager.getInstance();


        SysUtil.setApplication(MyApplication.this);
        //只在非TCMS服务进程中初始化
        if (!SysUtil.isTCMSServiceProcess(this)) {
            LoginSampleHelper.getInstance().initSDK_Sample(this);
            CustomUISampleHelper.initCustomUI();
            mVolleyQueue = Volley.newRequestQueue(MyApplication.this);
            //推送
            mPushAgent = PushAgent.getInstance(MyApplication.getInstance().getApplicationContext());
            mPushAgent.enable();
            mPushAgent.setMergeNotificaiton(false);
            mPushAgent.setNoDisturbMode(0, 0, 0, 0);

            PushAgent.getInstance(MyApplication.getInstance().getApplicationContext()).onAppStart();
            // The token is only logged; nothing else here uses it.
            final String device_token = UmengRegistrar.getRegistrationId(MyApplication.getInstance().getApplicationContext());
            Log.i(TAG, "device_token is " + device_token);

            /**
             * 点击通知后打开紧急呼叫页面
             */
            UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {

                @Override
                public void handleMessage(Context context, UMessage uMessage) {
                    try {
                        // The payload is read as a JSON string under extra.key1. getString throws
                        // on a missing field, which aborts the handler so no screen opens.
                        // optString gives userName and moreInfo an empty default. time is always
                        // empty and associationType is always 0.
                        JSONObject extra = uMessage.getRaw().getJSONObject("extra");
                        Log.i(TAG, "extra is " + extra);
                        JSONObject json = new JSONObject(extra.getString("key1"));
                        Intent intent = new Intent();
                        intent.setClass(context, EmergencyCallActivity.class);
                        intent.putExtra("userName", json.optString("userName"));
                        intent.putExtra("time", "");
                        intent.putExtra("longitude", json.getString("longitude"));
                        intent.putExtra("latitude", json.getString("latitude"));
                        intent.putExtra("emergencyMsg", json.getString("emergencyMsg"));
                        intent.putExtra("associationType", 0);
                        intent.putExtra("userId", json.getString("userId"));
                        intent.putExtra("mobilePhone", json.getString("mobilePhone"));
                        intent.putExtra("tribeId", json.getString("tribeId"));
                        intent.putExtra("moreInfo", json.optString("moreInfo"));
                        intent.putExtra("emergencyId", json.getString("emergencyId"));
                        // Required because the handler's context may not be an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            mPushAgent.setNotificationClickHandler(notificationClickHandler);
            /**
             * 注册成功会调用onRegistered
             */

            mRegisterCallback = new IUmengRegisterCallback() {
                @Override
                public void onRegistered(String registrationId) {

                    // The broadcast carries only the action; the registration id is not attached.
                    Intent intent = new Intent(MyApplication.CALLBACK_RECEIVER_ACTION);
                    sendBroadcast(intent);

                }
            };
            mPushAgent.setRegisterCallback(mRegisterCallback);


            // This only creates and configures the client; location updates start when getAddress
            // calls start.
            initLocationClient();

        }
    }


    public RadarSearchManager getmManager() {
        return mManager;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        // Releases the radar manager, then removes any pending runnable so the ten-minute update
        // loop stops.
        mManager.clearUserInfo();//清除用户标识信息
        mManager.destroy();//销毁实例
        mManager = null;
        if (handler2 != null) {
            handler2.removeCallbacks(runnable);
        }
        handler2 = null;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // When the fix has no address or no address callback is set, the client is stopped and
            // baiduBack dropped; stopping also ends further fixes for baiduAllBack, which still
            // receives this one. The coordinates are cached on either path.
            if (null != location) {
                String address = location.getAddrStr();
                if (!TextUtils.isEmpty(address) && baiduBack != null) {
                    baiduBack.location(address, location.getLatitude(), location.getLongitude());
                } else {
                    mLocationClient.stop();
                    baiduBack = null;
                }
                if (null != baiduAllBack) {
                    baiduAllBack.location(location);
                }
                // Written through getInstance, which is this outer instance once onCreate has run;
                // updateUserPosition reads these values.
                MyApplication.getInstance().lat = location.getLatitude();
                MyApplication.getInstance().lng = location.getLongitude();


            }
        }

    }

    /**
     * Does nothing if the client has never been created.
     */
    public void stop() {
        if (null != mLocationClient) {
            mLocationClient.stop();
        }
    }

    /**
     * Created in startUpdateUserPosition on the calling thread's Looper; onTerminate sets it to
     * null.
     */
    Handler handler2;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The next run is scheduled before the update, so an exception from
                // updateUserPosition does not end the cycle; 1000 * 60 * 10 = 600000 ms.
                handler2.postDelayed(this, 1000 * 60 * 10);//10分钟更新自己的位置
                updateUserPosition();
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("exception...");
            }
        }
    };

    /**
     * Both start at 0.0, so an update sent before the first fix reports 0.0 for latitude and
     * longitude.
     */
    private Double lat = 0.0D;
    private Double lng = 0.0D;

    /**
     * The first update runs after 3000 ms, and the runnable then reposts itself every 600000 ms.
     */
    public void startUpdateUserPosition() {
        handler2 = new Handler();
        handler2.postDelayed(runnable, 1000 * 3);//3秒后开始执行
    }

    private void updateUserPosition() {
        Log.i(TAG, "----updateUserPosition()---");
        // A stored value of -1 (the default) means no user id; that case only shows a toast and
        // sends nothing.
        int userId = SharedPreferencesHelper.get().getInt("userID", -1);
        if (userId == -1) {
            Toast.makeText(MyApplication.this, "获取用户信息失败请重试", Toast.LENGTH_SHORT).show();
        } else {
            // The values go in the query string even though the request is a POST with a null
            // body. For example, longitude 116.4, latitude 39.9 and userId 7 give
            // .../updateUserPosition?longitude=116.4&latitude=39.9&userId=7.
            Uri.Builder builder = Uri.parse(HttpUtil.url + "/updateUserPosition").buildUpon();
            Log.i(TAG, "更新位置  longitude" + lng.toString());
            Log.i(TAG, "更新位置  latitude" + lat.toString());
            builder.appendQueryParameter("longitude", lng.toString().trim());
            builder.appendQueryParameter("latitude", lat.toString().trim());
            builder.appendQueryParameter("userId", String.valueOf(userId));
            jsonObjRequest = new JsonObjectRequest(
                    Request.Method.POST, builder.toString(), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Only a respCode equal to "000000" counts as success. If the key
                                // is missing, getString throws a JSONException, which is printed
                                // and no toast appears.
                                if ("000000".equals(response.getString("respCode"))) {
                                    Toast.makeText(MyApplication.getInstance().getApplicationContext(), "服务器更新位置成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(MyApplication.getInstance().getApplicationContext(), "服务器更新位置失败", Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Toast.makeText(MyApplication.getInstance().getApplicationContext(), "网络繁忙,请稍后再试....", Toast.LENGTH_LONG).show();
                }
            });
            // 5000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry waits the
            // same 5000 ms.
            jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(
                    5 * 1000, 1, 1.0f));

            // Volley delivers the response and error listeners on the main thread, which is where
            // the toasts are shown.
            mVolleyQueue.add(jsonObjRequest);
        }
    }

}
