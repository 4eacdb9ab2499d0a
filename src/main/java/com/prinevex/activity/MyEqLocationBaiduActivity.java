/*
 * Tracks one device on a Baidu map. onCreate reads the device credentials from the intent, starts
 * phone location, loads any saved fence from the server and logs the device in through
 * DevicesUtils; a successful login starts latestLocationRun, which repeats every second. Each tick
 * may fetch the newest device position, redraws through draw_UI once a network callback has set
 * mCanDrawLastInfor or mCanDrawTracker, and raises fence or battery alarms. The tab buttons switch
 * between last-position mode and a one-day track, which is chosen in a date dialog and fetched
 * page by page into historys. A circular fence is stored on the server as a moreInfo JSON string,
 * and each fresh position is measured against it. Network callbacks and the timer loop share lat,
 * lon, the fence fields and the flag fields, so a change to one path usually affects the others.
 */
package com.prinevex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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
import com.baidu.mapapi.search.poi.PoiBoundSearchOption;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.DistanceUtil;
import com.calroVo.R;
import com.prinevex.application.MyApplication;
import com.prinevex.device.DevicesUtils;
import com.prinevex.device.WebService;
import com.prinevex.device.WebServiceProperty;
import com.prinevex.device.WebServiceTask;
import com.prinevex.model.History;
import com.prinevex.utils.HttpUtil;
import com.prinevex.utils.SharedPreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的设备定位界面,百度地图实现
 */
@SuppressLint("NewApi")
public class MyEqLocationBaiduActivity extends BaseActivity implements
        View.OnClickListener, DatePicker.OnDateChangedListener {
    /**
     * ieme and psw come from the launching intent and are sent in both login calls. ieme also
     * selects this device's row in getDeviceFence and addresses every fence upload.
     */
    private String ieme = null;
    private String psw = null;
    private String address = null;
    /**
     * Copied from the "course" field of each successful tracking response. The info window shows
     * base-station wording when it equals "999" and GPS wording for any other value.
     */
    private String isGps;
    /**
     * deviceUtcDate from the latest tracking response. While it is null, the info window shows an
     * uploading notice in place of a time.
     */
    private String locationDate;
    /**
     * 地图定位
     */
    MapView mMapView;
    /**
     * Marker added by the most recent addOverlay call. The marker click handler always anchors the
     * info window at this marker's position, whichever marker was tapped.
     */
    private Marker mMarker;
    private PoiSearch mPoiSearch;
    /**
     * Last info window built, kept so that draw_UI can show it again after it clears the map, as
     * long as isShow is still true.
     */
    private InfoWindow mInfoWindow;
    /**
     * Inflated once, on the first call to getView, and reused after that. The tv_time, tv_chip,
     * tv_address and tv_status fields point into this view and stay null until that first
     * inflation.
     */
    private View mWindow;
    BaiduMap mBaiduMap;
    BitmapDescriptor mCurrentMarker;
    // UI相关
    private RelativeLayout back;
    /**
     * right_image1 to right_image5 form the battery bar that showPower fills from left to right.
     * right_image only receives this activity as its click listener, and onClick has no case for
     * it.
     */
    private ImageView right_image, right_image1, right_image2, right_image3,
            right_image4, right_image5;

    private TextView titleText;
    private View query_down, locus_down, setFence_down, power_down,
            warrying_down;

    private Button btnWarryingSwitch;
    private Button queryLocation, locus, setFence;
    private TextView power;
    private Button setFence_ok, setFence_cancel;
    private LinearLayout setFence_layout, tab_layout;

    private TextView tv_time, tv_chip, tv_address, tv_status;

    // 设备类型
    private String type;
    /**
     * The four dv_ fields are filled from userInfo in loginToDevices. dv_deviceID keys the
     * tracking and history calls, dv_userName labels the info window and dv_timeZone chooses the
     * address language in InitAddress.
     */
    int dv_userid;
    String dv_userName;
    int dv_deviceID;
    String dv_timeZone;

    // 测试用坐标偏移
    private double test_offset_lat = 0.0;
    /**
     * Both offsets are added to the coordinates parsed in huoquzuobiao. At 0.0 they leave the
     * parsed values unchanged.
     */
    private double test_offset_lon = 0.0;

    /**** debug相关 ****/
    private String TAG = "MyEquipmentLocationActivity";
    /**
     * SoundPool for the alarms. spMap maps the sound key used by playSounds to the sample id that
     * onCreate loads; only key 1 is filled.
     */
    private SoundPool sp;
    private HashMap<Integer, Integer> spMap;

    /** 手机定位 **/
    LocationClient mLocClient;
    public MyLocationListenner myListener;
    /**
     * Only the first phone fix moves and zooms the camera. Later fixes update only the location
     * dot, so the user can pan freely afterwards.
     */
    boolean isFirstLoc = true;// 是否首次定位
    /** 坐标 **/
    private double lat = -1;
    /**
     * Device coordinates stay at -1 until the first successful position response. inputDialog also
     * copies them as the centre of a new fence.
     */
    private double lon = -1;
    /**
     * Last position the camera was centred on. moveGpsPosition2Center compares against it so that
     * the camera only jumps when the device actually moves; InitAddress also sends it as the
     * address query.
     */
    private double last_lat = -1;
    private double last_lon = -1;
    /**
     * Latest phone fix written by MyLocationListenner, separate from the device position held in
     * lat and lon.
     */
    private double lat_phone = -1;
    private double lon_phone = -1;
    /**
     * historys collects raw track entries, and historys2 is the same list with consecutive repeats
     * removed. points and markers are built from historys2 in the same order, so index i in
     * markers matches index i in historys2.
     */
    private List<LatLng> points = null;
    private List<History> historys = null;
    private List<History> historys2 = null;
    private List<Marker> markers = null;

    // 车辆平台会话及车辆id
    private String serviceid = "";
    /**
     * serviceid comes from the loginIn response and carid from the huoqucheliang response; both
     * are then sent as query parameters to later platform requests. If parsing fails, each keeps
     * its previous value, which starts as an empty string.
     */
    private String carid = "";

    /**
     * 实现实位回调监听，onReceiveLocation
     * 可在此获取自己的位置信息，回调函数中，我们将自己的位置信息展示到地图
     */
    public class MyLocationListenner implements BDLocationListener {
        public void onReceivePoi(BDLocation poiLocation) {
        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // onDestroy sets mMapView to null, so any fix delivered after destruction is dropped
            // here before it reaches mBaiduMap.
            if (location == null || mMapView == null) {
                return;
            }
            // The client is registered in onCreate with a scan span of 1000 ms, so this runs
            // roughly once a second. The accuracy circle comes from the fix radius, while
            // direction is fixed at 100 degrees.
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
            lat_phone = location.getLatitude();
            lon_phone = location.getLongitude();
            // On the first fix only, the camera is centred on the phone and then zoomed to level
            // 16; both are animated.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);

                MapStatusUpdate u2 = MapStatusUpdateFactory.zoomTo(16.0f);
                mBaiduMap.animateMapStatus(u2);

            }
        }

    }

    /**
     * 在地图上添加设备标注，点击标注显示设备信息窗口
     */
    private void addOverlay(double lat, double lon) {
        // getDeviceIcon returns -1 for a null or unrecognised type, and the default marker
        // drawable replaces it. For example, "小孩安全" gives the children icon and any other label
        // gives the default one.
        int icon = getDeviceIcon(type);
        if (icon == -1) {
            icon = R.drawable.icon_markb;
        }
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(icon);
        LatLng point = new LatLng(lat, lon);
        OverlayOptions options = new MarkerOptions().position(point)
                .icon(bitmap).zIndex(9).draggable(true);
        // Each call adds a new marker without removing the old one. The only caller chain is
        // draw_UI, which clears the map first, so one device marker is on screen at a time.
        mMarker = (Marker) (mBaiduMap.addOverlay(options));
        // This listener replaces any earlier map click listener. Tapping empty map closes the
        // window and clears isShow, so the next draw_UI does not reopen it.
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }

            @Override
            public void onMapClick(LatLng point) {
                mBaiduMap.hideInfoWindow();
                isShow = false;
            }
        });
        // This listener replaces the track-point listener that drawLocus may have installed. It
        // builds a fresh InfoWindow from getView on every tap, drawn 47 pixels above the point,
        // and returns true so the map does not handle the tap further.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {

                    @Override
                    public void onInfoWindowClick() {
                        mBaiduMap.hideInfoWindow();
                        isShow = false;
                    }
                };
                LatLng ll = mMarker.getPosition();
                mInfoWindow = new InfoWindow(BitmapDescriptorFactory
                        .fromView(getView()), ll, -47, listener);
                mBaiduMap.showInfoWindow(mInfoWindow);
                isShow = true;
                return true;
            }

            // Looks up the text views only on first inflation and hides the close control, but
            // refreshes all texts on every call so the window shows the latest values from the
            // tracking loop.
            private View getView() {
                if (mWindow == null) {
                    mWindow = LayoutInflater.from(MyEqLocationBaiduActivity.this)
                            .inflate(R.layout.marker_layout, null);
                    tv_chip = (TextView) mWindow.findViewById(R.id.number_chip);
                    tv_address = (TextView) mWindow
                            .findViewById(R.id.chip_address);
                    tv_status = (TextView) mWindow
                            .findViewById(R.id.chip_status);
                    tv_time = (TextView) mWindow.findViewById(R.id.time_chip);
                    View shutowm = mWindow.findViewById(R.id.close_view);
                    shutowm.setVisibility(View.GONE);
                }
                tv_chip.setText(dv_userName);

                String carStatus = "";
                // dv_status 0 to 4 selects a label; any other value leaves the status line empty.
                // In the parked case, dv_park_time is read as minutes, so "1500" is shown as 1 day
                // 1 hour through minToDateDiff.
                switch (dv_status) {
                    case 0:
                        carStatus = getString(R.string.unregistered);
                        break;
                    case 1:
                        carStatus = getString(R.string.running) + "    "
                                + speed + "km/h";
                        break;
                    case 2:
                        carStatus = getString(R.string.stop) + "    "
                                + minToDateDiff(Long.parseLong(dv_park_time));
                        break;
                    case 3:
                        carStatus = getString(R.string.offline);
                        break;
                    case 4:
                        carStatus = getString(R.string.arrears);
                        break;
                }
                tv_status.setText(carStatus);

                if (isGps.equals("999")) {
                    tv_address.setText("LBS基站定位");
                } else {
                    tv_address.setText("GPS定位");
                }

                if (locationDate != null) {
                    tv_time.setText(locationDate);
                } else {
                    tv_time.setText("数据上传中");
                }
                return mWindow;
            }
        });
    }

    /**
     * Builds the label from the percentage; for example, a powerLevel of 70 becomes "电量:70%". The
     * power view is looked up again only if the field is null.
     */
    private void drawBattery(int batteryValue) {
        String batStr = "电量:" + batteryValue + "%";

        String btStr = String.valueOf(batStr);
        if (power == null) {
            power = (TextView) findViewById(R.id.power);
        }

        power.setText(btStr);
    }

    /**
     * 在地图上画设备上次定位的点
     */
    private void drawLastLoaction(double lat, double lon) {
        // Draws the last device position as the single device marker through addOverlay.
        addOverlay(lat, lon);
    }

    // 更新围栏按钮文字并画圆形围栏
    private void drawFence(double latitude, double longitude, int radius) {
        String btStr = "添加围栏";

        // The button label follows mDeleteFence and is set before the coordinate check, so it
        // updates even when no circle is drawn.
        if (mDeleteFence > 0) {
            btStr = "删除围栏";
            Button fenceBtn = (Button) findViewById(R.id.setFence);
            fenceBtn.setText(btStr);
        } else {
            btStr = "添加围栏";
            Button fenceBtn = (Button) findViewById(R.id.setFence);
            fenceBtn.setText(btStr);
        }

        // A circle is drawn only when latitude, longitude and radius are all positive. A deleted
        // fence, stored as zeros, therefore draws nothing, while for example radius 300 at a
        // positive centre draws a 300 m ring.
        if (!(latitude > 0 && longitude > 0 && radius > 0)) {
            return;
        }

        LatLng center = new LatLng(latitude, longitude);
        // The fill is the int 0xFF and the outline is 5 pixels wide in a red tone;
        // mapClickListener and inputDialog build the same circle style.
        int fillColor = 0xFF;
        OverlayOptions ooCircle = new CircleOptions()
                .fillColor(fillColor)
                .center(center)
                .stroke(new Stroke(5, Color.rgb(0xFF, 0x00, 0x33)))
                .radius(radius);
        mBaiduMap.addOverlay(ooCircle);
    }

    /**
     * Exact double comparison against last_lat and last_lon means an unchanged position leaves the
     * camera wherever the user panned it. A bounds built from one point has that point as its
     * centre, so the camera goes straight to the device.
     */
    private void moveGpsPosition2Center(double latitude, double longitude) {
        LatLng curGpsLatLng = new LatLng(latitude, longitude);
        Log.i(TAG, "11last_lat=" + last_lat + ";last_lon=" + last_lon
                + ";lat=" + latitude + ";lon=" + longitude);
        if (last_lat != latitude || last_lon != longitude) {
            last_lat = latitude;
            last_lon = longitude;
            Log.i(TAG, "22last_lat=" + last_lat + ";last_lon=" + last_lon
                    + ";lat=" + latitude + ";lon=" + longitude);
            LatLng p1 = new LatLng(latitude, longitude);
            LatLngBounds bounds = new LatLngBounds.Builder().include(p1).build();
            LatLng cenpt = bounds.getCenter();
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(cenpt);
            mBaiduMap.setMapStatus(u);
        }
    }

    /**
     * The track view is drawn entirely by drawLocus.
     */
    private void drawTracker() {

        drawLocus();
    }

    // 按当前功能重画地图
    private void draw_UI(int nFunc) {
        // 清空地图原有覆盖物
        mBaiduMap.clear();
        // clear() also removes the info window, so it is shown again here when the user left it
        // open.
        if (mInfoWindow != null && isShow) {
            mBaiduMap.showInfoWindow(mInfoWindow);
        }

        // In last-info mode the map is rebuilt in this order: marker, camera, battery text, then
        // fence ring. Because clear() removed the ring, it is redrawn on every refresh from the
        // fence fields.
        if (FUNC_FLAG_GET_LASTINFO == nFunc) {
            // 上次定位信息
            Log.i(TAG, "draw_UI 444 lat=" + lat + ";lon=" + lon);

            drawLastLoaction(lat, lon);

            // 镜头移动到设备上次的GPS坐标位置
            moveGpsPosition2Center(lat, lon);
            Log.i(TAG, "draw_UI 555");

            // 电池状态
            drawBattery(powerLevel);
            Log.i(TAG, "draw_UI 666");

            // 圆形围栏
            drawFence(mFenceLatitude, mFenceLongitude, mFenceRadius);
            Log.i(TAG, "draw_UI 777");
        } else if (FUNC_FLAG_GET_TRACK == nFunc) {
            // 设备轨迹
            drawTracker();
        } else {
            Log.i(TAG, "draw_UI error");
        }
    }

    // 获取最近时间的位置信息--设备定位功能
    final int FUNC_FLAG_GET_LASTINFO = 1;
    // 获取设备轨迹功能
    final int FUNC_FLAG_GET_TRACK = 2;
    // 当前用户选择的功能--默认获取上次定位位置,可以切换位置功能
    private int nCurrentBtnSelectFuncationFlag = FUNC_FLAG_GET_LASTINFO;

    // 可画设备移动轨迹,数据获取后才画
    private int mCanDrawTracker = 0;
    // 可画上次位置信息,数据获取后才画
    private int mCanDrawLastInfor = 0;

    // 需要立即执行的功能标志
    private int mNeedFreshNow = 0;
    // battery_low_warring
    private double mBatteryLowWarring = 0;
    // 使能报警
    private int mEnableWarring = 1;
    // 圆形围栏 默认
    final int DEFAULT_FENCE_RADIUS = 300;
    /**
     * Fence radius in metres, starting at DEFAULT_FENCE_RADIUS (300). deleteFence2 sets it to 0,
     * after which inputDialog offers 300 again. mFenceLatitude and mFenceLongitude are 0 while no
     * fence is set.
     */
    private int mFenceRadius = DEFAULT_FENCE_RADIUS;
    private double mFenceLatitude = 0;
    private double mFenceLongitude = 0;
    // 超出围栏标志 1：超出 0：未超出
    private double mFenceOutRangeWarring = 0;

    // 已设置围栏(>0时按钮为删除围栏)
    private double mDeleteFence = 0;

    // 运行过设备登陆等流程
    private int isRun = 0;

    /**
     * Static, so shared by every instance of this activity. fenceOverlay holds the options of the
     * last circle drawn by a map tap or inputDialog, and the cancel paths add it back to the map.
     */
    protected static OverlayOptions fenceOverlay = null;
    protected static Marker mMarkerFence = null;
    protected static int fenceId = 0;
    /**
     * Battery percentage from the latest position response. huoquzuobiao multiplies its parsed
     * digit by ten, whereas the tracking loop takes the value as sent.
     */
    private int powerLevel = 0;

    /**
     * Picker shown by selectDateDialog; onDateChanged reads the chosen date from this field.
     */
    private DatePicker datePicker;
    /**
     * Day for the track request, in yyyy-MM-dd form. initDatePicker and onDateChanged set it, and
     * huoquguiji_cycle expands it into a whole-day range.
     */
    private String selectDate = "";

    /**
     * Parking time in minutes as text; getView parses it with Long.parseLong when dv_status is 2.
     */
    private String dv_park_time;
    private boolean dv_isStop = true;
    private int dv_status = 0;
    private double speed;
    /**
     * True while the device info window is open. draw_UI uses it to restore the window after
     * clearing the map.
     */
    private boolean isShow = false;

    // 点击地图设置围栏中心
    protected BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {

        // On each tap this clears the whole map, including the device marker and any track, and
        // draws a circle of the current radius at the tapped point. It updates the local fence
        // centre only; nothing is uploaded here.
        @Override
        public void onMapClick(final LatLng point) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mBaiduMap.clear();
                    mFenceLatitude = point.latitude;
                    mFenceLongitude = point.longitude;
                    LatLng center = new LatLng(mFenceLatitude,
                            mFenceLongitude);
                    fenceOverlay = new CircleOptions()
                            .fillColor(0xFF)
                            .center(center)
                            .stroke(new Stroke(5, Color.rgb(0xFF, 0x00,
                                    0x33))).radius(mFenceRadius);
                    mBaiduMap.addOverlay(fenceOverlay);
                }
            });
        }

        @Override
        public boolean onMapPoiClick(MapPoi poi) {
            return false;
        }
    };

    /**
     * ORs the bit into mNeedFreshNow, so setting the same flag twice has no further effect. The
     * flags are 1 and 2, so both can be pending at once.
     */
    private void setNeedDoFuncNowFlag(int nFUNC_FLAG) {
        mNeedFreshNow |= nFUNC_FLAG;
        Log.i("clearNeedDoFuncNowFlag",
                "setNeedDoFuncNowFlag()=" + mNeedFreshNow);
    }

    /**
     * XOR toggles the bit, so it clears only a bit that is already set. Both callers in
     * latestLocationRun test the bit before calling.
     */
    private void clearNeedDoFuncNowFlag(int nFUNC_FLAG) {
        mNeedFreshNow ^= nFUNC_FLAG;
    }

    private int getNeedDoFuncNowFlag() {
        return mNeedFreshNow;
    }

    /**
     * Mode for the timer loop and draw_UI: FUNC_FLAG_GET_LASTINFO shows the last position, and
     * FUNC_FLAG_GET_TRACK shows a day's track.
     */
    private void setSelectFuncTypeFlag(int nFUNC_FLAG) {
        nCurrentBtnSelectFuncationFlag = nFUNC_FLAG;
    }

    private int getSelectFuncTypeFlag() {
        return nCurrentBtnSelectFuncationFlag;
    }

    /**
     * Dismisses the progress shown by getDeviceFence, updateFence or deleteFence in case their
     * response has not yet arrived.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopProgress();
    }

    /**
     * 事件监听
     */

    @Override
    public void onClick(View v) {
        // The locate button only switches mode and raises the immediate flag; the fetch itself
        // happens on the next tick of latestLocationRun.
        switch (v.getId()) {

            // 定位
            case R.id.queryLocation:
                // 当前选择获取上次定位
                setSelectFuncTypeFlag(FUNC_FLAG_GET_LASTINFO);
                // 开始马上执行最新位置获取数据流程
                setNeedDoFuncNowFlag(FUNC_FLAG_GET_LASTINFO);

                showStatus(1);
                break;
            // 轨迹
            case R.id.locus:
                // Only opens the date dialog; the mode changes only when the date is confirmed.
                // The tab highlight, however, moves to the track tab at once.
                selectDateDialog();
                showStatus(2);
                break;
            // 添加围栏
            case R.id.setFence:
                // inputDialog either deletes the existing fence or asks for a radius, depending on
                // mDeleteFence.
                inputDialog();
                break;
            // 报警开关
            case R.id.btnWarrringSwitch:
                // The new state is saved through WarringSet so that the next visit restores it.
                // The label always names the action the button will perform next.
                if (mEnableWarring > 0) {
                    mEnableWarring = 0;
                    btnWarryingSwitch.setText("打开报警");
                    WarringSet(mEnableWarring);
                } else {
                    mEnableWarring = 1;
                    btnWarryingSwitch.setText("关闭报警");
                    WarringSet(mEnableWarring);
                }
                break;
            // 添加围栏ok
            case R.id.setFence_ok:
                // Uploads whatever centre and radius are currently held in the fence fields.
                tab_layout.setVisibility(View.VISIBLE);
                setFence_layout.setVisibility(View.GONE);
                updateFence();
                break;
            // 添加围栏cancle
            case R.id.setFence_cancle:
                // Resets the fence fields and clears the map locally through deleteFence2, without
                // calling the server, then brings back the tab bar.
                deleteFence2();
                tab_layout.setVisibility(View.VISIBLE);
                setFence_layout.setVisibility(View.GONE);
                if (fenceOverlay != null) {
                    mBaiduMap.addOverlay(fenceOverlay);
                }
                break;

            default:
                break;

        }

    }

    /**
     * Finds the tab buttons and the underline views used by showStatus; onCreate looks up several
     * of the same views again.
     */
    private void iniView() {
        // 地图相关
        queryLocation = (Button) findViewById(R.id.queryLocation);
        locus = (Button) findViewById(R.id.locus);
        setFence = (Button) findViewById(R.id.setFence);
        power = (TextView) findViewById(R.id.power);

        btnWarryingSwitch = (Button) findViewById(R.id.btnWarrringSwitch);

        query_down = findViewById(R.id.queryLocation_down);
        locus_down = findViewById(R.id.locus_down);
        setFence_down = findViewById(R.id.setFence_down);
        power_down = findViewById(R.id.power_down);
        warrying_down = findViewById(R.id.btnwarring_down);

    }

    /**
     * 设置tab 是否显示
     *
     */
    private void showStatus(int index) {
        // Index 1 highlights the locate tab and 2 the track tab, each in an orange tone with its
        // underline shown; any other index changes nothing.
        switch (index) {
            case 1:
                queryLocation.setTextColor(Color.rgb(244, 88, 37));
                locus.setTextColor(Color.DKGRAY);
                setFence.setTextColor(Color.DKGRAY);
                power.setTextColor(Color.DKGRAY);
                btnWarryingSwitch.setTextColor(Color.DKGRAY);

                query_down.setVisibility(View.VISIBLE);
                warrying_down.setVisibility(View.GONE);
                power_down.setVisibility(View.GONE);
                setFence_down.setVisibility(View.GONE);
                locus_down.setVisibility(View.GONE);
                break;
            case 2:
                locus.setTextColor(Color.rgb(244, 88, 37));
                queryLocation.setTextColor(Color.DKGRAY);
                setFence.setTextColor(Color.DKGRAY);
                power.setTextColor(Color.DKGRAY);
                btnWarryingSwitch.setTextColor(Color.DKGRAY);

                query_down.setVisibility(View.GONE);
                warrying_down.setVisibility(View.GONE);
                power_down.setVisibility(View.GONE);
                setFence_down.setVisibility(View.GONE);
                locus_down.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * 进入Activity 登陆
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent carries the device name for the title, the type for the marker icon, and the
        // ieme and password used by both login calls.
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");// 设备名称
        type = intent.getStringExtra("type");// 设备类型
        ieme = intent.getStringExtra("ieme");// 设备ieme号码
        psw = intent.getStringExtra("password");// 设备密码

        myListener = new MyLocationListenner();
        setContentView(R.layout.my_equipment_loaction);
        iniView();
        back = (RelativeLayout) findViewById(R.id.back_btn);
        titleText = (TextView) findViewById(R.id.title_glob_text);
        right_image = (ImageView) findViewById(R.id.right_glob_Image);
        right_image1 = (ImageView) findViewById(R.id.electric1);
        right_image2 = (ImageView) findViewById(R.id.electric2);
        right_image3 = (ImageView) findViewById(R.id.electric3);
        right_image4 = (ImageView) findViewById(R.id.electric4);
        right_image5 = (ImageView) findViewById(R.id.electric5);

        right_image.setOnClickListener(this);

        mMapView = (MapView) findViewById(R.id.bmapView);

        // 报警设置
        setFence_layout = (LinearLayout) findViewById(R.id.setFence_layout);
        tab_layout = (LinearLayout) findViewById(R.id.tab_layout);
        setFence_ok = (Button) findViewById(R.id.setFence_ok);
        setFence_cancel = (Button) findViewById(R.id.setFence_cancle);

        // 读取报警开关
        int isEnableWarg = WarringGet();
        // WarringGet returns -1 when no value was ever stored. The first visit therefore defaults
        // alarms to on and saves that value.
        if (isEnableWarg == -1) {
            isEnableWarg = 1;
            WarringSet(isEnableWarg);
        }
        mEnableWarring = isEnableWarg;

        /** 实例化 */
        mBaiduMap = mMapView.getMap();
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 初始化定位配置
        mLocClient = new LocationClient(this);
        // The listener is registered before start() so that the first fix is not missed. mBaiduMap
        // is already assigned by this point, because the callback writes to it.
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll coordinates match the Baidu map, and a 1000 ms scan span requests a fix about
        // once a second.
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000);
        mLocClient.setLocOption(option);
        mLocClient.start();

        titleText.setText(name);
        Log.i(TAG, "begin " + name);
        // 退出事件
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog();
            }
        });
        queryLocation = (Button) findViewById(R.id.queryLocation);
        locus = (Button) findViewById(R.id.locus);
        setFence = (Button) findViewById(R.id.setFence);

        // 对Sound相关变量进行初始化
        sp = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        // Sound key 1 maps to the walkout sample. The pool plays at most two streams at once.
        spMap = new HashMap<Integer, Integer>();
        spMap.put(1, sp.load(this, R.raw.walkout, 1));

        // 电池
        power = (TextView) findViewById(R.id.power);

        btnWarryingSwitch = (Button) findViewById(R.id.btnWarrringSwitch);

        /** 按钮 **/
        queryLocation.setOnClickListener(this);
        locus.setOnClickListener(this);
        setFence.setOnClickListener(this);
        power.setOnClickListener(this);
        setFence_cancel.setOnClickListener(this);
        setFence_ok.setOnClickListener(this);

        btnWarryingSwitch.setOnClickListener(this);

        // Same label rule as the toggle in onClick: with alarms enabled, the button offers to turn
        // them off.
        if (isEnableWarg == 1) {
            btnWarryingSwitch.setText("关闭报警");
        } else {
            btnWarryingSwitch.setText("打开报警");
        }

        /** 请求围栏状态 **/
        getDeviceFence();
        // getDeviceFence and startFunc both run asynchronously, so the fence may arrive before or
        // after the device login.
        startFunc();
        showStatus(1);
    }

    /**
     * 名称： boundSearch 描述：附近搜索 参数：LatLng 返回：void
     */
    private void boundSearch(LatLng loactionLatLng) {
        // The bounds include the same point twice, giving a zero-size area around it. The keyword
        // search is then run through mPoiSearch.
        PoiBoundSearchOption boundSearchOption = new PoiBoundSearchOption();
        LatLngBounds bounds = new LatLngBounds.Builder().include(loactionLatLng)
                .include(loactionLatLng).build();// 得到一个地理范围对象
        boundSearchOption.bound(bounds);// 设置poi检索范围
        boundSearchOption.keyword("地址");// 检索关键字
        mPoiSearch.searchInBound(boundSearchOption);

    }

    // 电量不高于10%时报警
    private int lowBatteryCheck(int powerValue) {
        // Returns 1 at 10 percent or below and 0 above; for example, 10 gives 1 and 11 gives 0.
        return powerValue <= 10 ? 1 : 0;
    }

    /**
     * 获取车辆id
     */
    private void huoqucheliang() {
        // Requests the team list with the session id and takes the id of the first item in the
        // first team as carid. An error response is ignored, so the chain stops there.
        Uri profileUri = Uri
                .parse(HttpUtil.gpsUrl + "/team_bcs_load.do");
        Uri.Builder builder = profileUri.buildUpon();
        builder.appendQueryParameter("serviceid", serviceid);

        jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                builder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG,
                        HttpUtil.gpsUrl + "/team_bcs_load.do response is "
                                + response);
                try {
                    JSONObject ja = response.getJSONArray("teams")
                            .getJSONObject(0);
                    JSONArray ja_s = ja.getJSONArray("items");
                    carid = ja_s.getJSONObject(0).getString("id");
                    Log.i(TAG, "carid is " + carid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when the JSON parse above failed, in which case the next request uses
                // the previous carid. The current mode decides whether a position or a track
                // follows.
                if (FUNC_FLAG_GET_LASTINFO == getSelectFuncTypeFlag()) {
                    huoquzuobiao();
                } else if (FUNC_FLAG_GET_TRACK == getSelectFuncTypeFlag()) {
                    huoquguiji();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mVolleyQueue.add(jsonObjRequest);

    }

    /**
     * 获取设备的坐标
     */
    private void huoquzuobiao() {
        // Asks the platform for the latest position of carid in Baidu coordinates with delta set.
        // The first entry of the poss array is a semicolon-separated record.
        Uri profileUri = Uri
                .parse(HttpUtil.gpsUrl + "/team_bcs_loadUpdatedPos.do");
        Uri.Builder builder = profileUri.buildUpon();
        builder.appendQueryParameter("serviceid", serviceid);
        builder.appendQueryParameter("carid", carid);
        builder.appendQueryParameter("mt", "baidu");
        builder.appendQueryParameter("delta", "true");
        Log.i(TAG, "builder.toString() is " + builder.toString());
        jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                builder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "huoquzuobiaoresponse is " + response);
                try {
                    JSONArray ja = response.getJSONArray("poss");
                    if (ja.isNull(0)) {
                        Log.i(TAG, "huoquzuobiao No Postion return");
                    } else {
                        String[] lalo = ja.getString(0).split(";");
                        // Fields 3 and 4 of the record are taken as longitude and latitude, each
                        // with its test offset added.
                        lon = Double.valueOf(lalo[3]) + test_offset_lat;
                        lat = Double.valueOf(lalo[4]) + test_offset_lon;
                        Log.i(TAG, "this lon is " + lon);
                        Log.i(TAG, "this lat is " + lat);

                        // Battery is the last field after its first two characters, multiplied by
                        // ten; a digit of 7 becomes 70 percent.
                        String temp = lalo[lalo.length - 1];
                        powerLevel = Integer.valueOf(temp.substring(2));

                        powerLevel *= 10;

                        mBatteryLowWarring = lowBatteryCheck(powerLevel);
                        Log.i(TAG, "powerValue is " + powerLevel);
                        // 超出围栏报警
                        LatLng p1 = new LatLng(lat, lon);
                        LatLng p2 = new LatLng(mFenceLatitude, mFenceLongitude);
                        // getDistance works in metres. With no fence the centre is (0,0), but
                        // mDeleteFence is then 0, so the out-of-range flag stays 0.
                        int distance = (int) getDistance(p1, p2);
                        Log.i(TAG, "distance is " + distance);
                        if (distance > mFenceRadius && mDeleteFence > 0) {
                            mFenceOutRangeWarring = 1;
                        } else {
                            mFenceOutRangeWarring = 0;
                        }

                        mCanDrawLastInfor = 1;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(
                                    MyApplication.getInstance()
                                            .getApplicationContext(),
                                    "设备" + ieme + "，本次获取位置失败,请检查网络或服务器", Toast.LENGTH_LONG)
                            .show();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mVolleyQueue.add(jsonObjRequest);
        builder.appendQueryParameter("deviceToken", "");

    }

    /**
     * 百度逆地理编码获取地址
     */
    private void getAddress(String location) {
        // Sends the location string to the Baidu reverse geocoder with JSON output and pois set to
        // 1. The handler only checks for a poss array and logs; no address is stored from it.
        Uri profileUri = Uri.parse("http://api.map.baidu.com/geocoder/v2/");
        Uri.Builder builder = profileUri.buildUpon();
        builder.appendQueryParameter("ak",
                "YOUR_BAIDU_AK");
        builder.appendQueryParameter("callback", "renderReverse");
        builder.appendQueryParameter("location", location);
        builder.appendQueryParameter("output", "json");
        builder.appendQueryParameter("pois", "1");
        jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                builder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "huoquzuobiaoresponse is " + response);
                try {
                    JSONArray ja = response.getJSONArray("poss");
                    if (ja.isNull(0)) {
                        Log.i(TAG, "huoquzuobiao No Postion return");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(
                            MyApplication.getInstance()
                                    .getApplicationContext(), "，本次获取位置失败,请检查网络或服务器",
                            Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(
                        MyApplication.getInstance().getApplicationContext(),
                        "，本次获取位置失败,请检查网络或服务器", Toast.LENGTH_LONG).show();
            }
        });
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mVolleyQueue.add(jsonObjRequest);
    }

    /**
     * 功能描述：获取设备轨迹，有后续数据时继续分段获取
     */
    private void huoquguiji_sub_2(String startDate, final String endDate) {
        // Fetches one page of device history for dv_deviceID between the two times. Entries are
        // appended to historys, which huoquguiji_cycle has already reset.
        DevicesUtils.getDeviceHistroy(dv_deviceID, startDate, endDate,
                new WebServiceTask.WebServiceResult() {
                    @Override
                    public void webServiceResult(String error, String webString) {
                        if (error != null) {
                            showShortToast(MyEqLocationBaiduActivity.this,
                                    "获取数据异常！");
                        } else {
                            try {
                                String nextStart = null;
                                JSONObject jsonObj = new JSONObject(webString);
                                if (jsonObj.has("state")) {
                                    if (jsonObj.getInt("state") == 0) {
                                        nextStart = jsonObj.getString("nextStart");
                                        JSONArray ja = jsonObj
                                                .getJSONArray("history");

                                        // The history array is flattened by removing brackets and
                                        // quotes and splitting on commas, so each element becomes
                                        // one semicolon-separated record.
                                        String[] datas = ja.toString()
                                                .replace("[", "")
                                                .replace("]", "")
                                                .replace("\"", "").split(",");
                                        // Fields are time, latitude, longitude, two further
                                        // coordinates, speed, angle and an optional status. For
                                        // example, a 7-field record gets status "0", while an
                                        // 8-field record uses its last field.
                                        int count = datas.length;
                                        for (int i = 0; i < count; i++) {
                                            String[] data = datas[i].split(";");
                                            History history = new History();
                                            history.setTime(data[0]);
                                            try {
                                                history.setLatitude(data[1]);
                                                history.setLongitude(data[2]);
                                                history.setO_latitude(data[3]);
                                                history.setO_longitude(data[4]);
                                                history.setSpeed(data[5]);
                                                // A record with fewer than seven fields throws
                                                // inside the try, and the continue drops it instead
                                                // of storing a partial entry.
                                                if (data[6] == null) {
                                                    history.setAngle(0);
                                                } else {
                                                    history.setAngle(Integer
                                                            .parseInt(data[6]));
                                                }
                                                if (data.length == 8) {
                                                    history.setStatus(data[7]);
                                                } else {
                                                    history.setStatus("0");
                                                }
                                            } catch (Exception e) {
                                                continue;
                                            }
                                            historys.add(history);
                                        }
                                    }
                                }
                                // An empty list after this page shows a no-track toast. Otherwise
                                // the track is marked drawable and the next page is requested from
                                // nextStart with the same end time, so the timer may draw a
                                // partial track and then redraw it as further pages arrive.
                                if (historys.size() == 0) {
                                    mCanDrawTracker = 0;
                                    showShortToast(
                                            MyEqLocationBaiduActivity.this,
                                            "没有轨迹数据！");
                                } else {
                                    mCanDrawTracker = 1;
                                    if (!TextUtils.isEmpty(nextStart)) {
                                        huoquguiji_sub_2(nextStart, endDate);
                                    }
                                }
                            } catch (JSONException e) {
                                showShortToast(MyEqLocationBaiduActivity.this,
                                        "获取数据异常！");
                            }
                        }
                    }
                });
    }

    /**
     * 从车辆平台获取设备轨迹，有后续日期时继续分段获取
     */
    private void huoquguiji_sub(String startDate, final String endDate) {
        // Platform variant of the track fetch for carid between the two times. Its handler also
        // appends to historys and pages through the "nd" field.
        Uri profileUri = Uri
                .parse(HttpUtil.gpsUrl + "/carhis_bcs_rolload.do");
        Uri.Builder builder = profileUri.buildUpon();
        builder.appendQueryParameter("serviceid", serviceid);
        builder.appendQueryParameter("cid", carid);
        builder.appendQueryParameter("mt", "baidu");
        builder.appendQueryParameter("delta", "true");
        builder.appendQueryParameter("beginTime", startDate);
        builder.appendQueryParameter("endTime", endDate);

        Log.i(TAG, "builder.toString()  is " + builder.toString());
        jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                builder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "huoquguijiresponse is " + response);

                try {
                    JSONArray ja = response.getJSONArray("history");
                    for (int i = 0; i < ja.length(); i++) {
                        Log.i(TAG, "line" + i + ": " + ja.getString(i));
                        // These entries are comma-separated in the order time, longitude,
                        // latitude, unlike the semicolon order in huoquguiji_sub_2.
                        String[] jaitem = ja.getString(i).split(",");
                        History item = new History();
                        item.setTime(jaitem[0]);
                        item.setLongitude(jaitem[1]);
                        item.setLatitude(jaitem[2]);
                        historys.add(item);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    mCanDrawTracker = 0;
                }

                try {
                    // A non-empty nd requests the next page with the same end time; only an empty
                    // nd marks the track drawable. A missing nd clears the flag and shows a
                    // failure toast.
                    String next_date = response.getString("nd");
                    Log.i(TAG, "next_date.getString1=" + next_date);
                    if (next_date.length() > 0) {
                        huoquguiji_sub(next_date, endDate);
                    } else {
                        mCanDrawTracker = 1;
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "next_date.getString2=");
                    e.printStackTrace();
                    mCanDrawTracker = 0;
                    Toast.makeText(
                                    MyApplication.getInstance()
                                            .getApplicationContext(),
                                    "设备" + ieme + "，本次获取轨迹失败，请检查网络或服务器！",
                                    Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mVolleyQueue.add(jsonObjRequest);

        builder.appendQueryParameter("deviceToken", "");

    }

    private void huoquguiji_cycle() {
        // The picked day becomes a range from " 0:0:0" to " 23:59:59". historys is replaced with a
        // new list, so tracks from an earlier date are discarded before the first page arrives.
        String startDate = selectDate + " 0:0:0";
        String endDate = selectDate + " 23:59:59";
        mCanDrawTracker = 0;
        historys = new ArrayList<History>();
        huoquguiji_sub_2(startDate, endDate);
    }

    private void huoquguiji() {

        // 轨迹状态
        huoquguiji_cycle();
    }

    /**
     * 登录车辆平台
     */
    private void loginIn() {
        // Logs in with type 3, using ieme as the name and psw as the password. The returned
        // serviceid then feeds huoqucheliang.
        Uri profileUri = Uri.parse(HttpUtil.gpsUrl + "/login_bcs_login.do");
        Uri.Builder builder = profileUri.buildUpon();
        builder.appendQueryParameter("type", "3");
        builder.appendQueryParameter("name", ieme);
        builder.appendQueryParameter("pwd", psw);
        jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                builder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "loginInResponse is  " + response);
                try {
                    serviceid = response.getString("serviceid");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                huoqucheliang();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mVolleyQueue.add(jsonObjRequest);
    }

    /**
     * 画轨迹，如果有数据，就画
     */
    private void drawLocus() {
        // Removes consecutive duplicates: when a point equals the previous one, the previous entry
        // is dropped and the new one added, so a run keeps its last time. For example, A, A, B
        // becomes A (second), B.
        if (historys != null) {
            historys2 = new ArrayList<History>();
            for (int i = 0; i < historys.size(); i++) {
                if (i > 0) {
                    if ((historys.get(i).getLatitude().equals(historys
                            .get(i - 1).getLatitude()))
                            && (historys.get(i).getLongitude().equals(historys.get(
                            i - 1).getLongitude()))) {
                        historys2.remove(historys2.size() - 1);
                    }
                }
                historys2.add(historys.get(i));
            }
            Log.i(TAG, " historys2 is " + historys2.toString());
            mBaiduMap.clear();
            // With fewer than two distinct points the map is left cleared and nothing is drawn.
            if (historys2.size() < 2) {
                return;
            }
        }
        if (historys2 != null) {
            points = new ArrayList<LatLng>();
            // The camera is fitted to the bounds of every track point.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < historys2.size(); i++) {
                LatLng pt1 = new LatLng(Double.valueOf(historys2.get(i).getLatitude()), Double.valueOf(historys2.get(i).getLongitude()));
                points.add(pt1);
                builder.include(pt1);
            }
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(
                    builder.build()));// 定位到轨迹范围
        }
        if (points != null) {
            // One 5-pixel polyline in a partly transparent red runs through the points, and a
            // marker with the device icon is added at each point.
            OverlayOptions ooPolyline = new PolylineOptions().width(5)
                    .color(0xAAFF0000).points(points);
            mBaiduMap.addOverlay(ooPolyline);// 路线
            markers = new ArrayList<Marker>();
            int icon = getDeviceIcon(type);
            if (icon == -1) {
                icon = R.drawable.icon_markb;
            }
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(icon);
            // 设置一个个点
            for (int i = 0; i < points.size(); i++) {
                LatLng point = new LatLng(points.get(i).latitude, points.get(i).longitude);
                OverlayOptions dian10 = new MarkerOptions().position(point).icon(bitmap).zIndex(9).draggable(true);
                Marker pointMarker = (Marker) (mBaiduMap.addOverlay(dian10));
                markers.add(pointMarker);
            }
            // Finds the tapped marker by identity in markers. Since markers and historys2 share
            // indexes, the popup shows that point's time. This listener replaces the device-marker
            // listener from addOverlay.
            mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
                public boolean onMarkerClick(final Marker marker) {
                    Button button = new Button(getApplicationContext());
                    button.setBackgroundResource(R.drawable.popup);
                    for (int i = 0; i < markers.size(); i++) {
                        if (marker == markers.get(i)) {
                            button.setText(historys2.get(i).getTime());
                            button.setTextColor(Color.BLACK);
                            InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                                public void onInfoWindowClick() {
                                }
                            };
                            LatLng ll = marker.getPosition();
                            mInfoWindow = new InfoWindow(
                                    BitmapDescriptorFactory.fromView(button),
                                    ll, -47, listener);
                            mBaiduMap.showInfoWindow(mInfoWindow);
                        }
                    }
                    return true;
                }
            });
        }

    }

    // 设备登陆
    void loginToDevices() {
        // Device login. Success copies userInfo, raises the immediate-fetch flag, sets isRun and
        // starts the one-second loop. A non-zero state shows a toast and closes the activity; a
        // response without state does nothing.
        DevicesUtils.loginDevice(ieme, psw, 1,
                new WebServiceTask.WebServiceResult() {
                    @Override
                    public void webServiceResult(String error, String webString) {
                        if (error != null) {
                            Toast.makeText(
                                            MyApplication.getInstance()
                                                    .getApplicationContext(),
                                            "设备登陆失败:" + error, Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(webString);
                                if (jsonObject.has("state")) {
                                    if (jsonObject.getInt("state") == 0) {
                                        JSONObject jOTemp = jsonObject
                                                .getJSONObject("userInfo");
                                        dv_userid = jOTemp.optInt("userID");
                                        dv_userName = jOTemp
                                                .optString("userName");
                                        dv_deviceID = jOTemp.optInt("deviceID");
                                        dv_timeZone = jOTemp
                                                .optString("timeZone");
                                        setNeedDoFuncNowFlag(FUNC_FLAG_GET_LASTINFO);
                                        isRun = 1;
                                        // onDestroy sets handler to null, so a login answer that
                                        // arrives after destruction does not start the loop.
                                        if (handler != null) {
                                            handler.post(latestLocationRun);
                                        }
                                    } else {
                                        Toast.makeText(
                                                        MyApplication
                                                                .getInstance()
                                                                .getApplicationContext(),
                                                        "设备登陆失败",
                                                        Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void startFunc() {
        // isRun stays 0 until login succeeds, so this starts at most one login per activity
        // instance.
        if (isRun == 0) {
            loginToDevices(); // 执行设备登陆，登陆成功后开始定时定位
        }

    }

    // 每秒执行一次：约每10秒或需要立即刷新时请求数据，有新数据时重画地图，并处理报警
    Runnable latestLocationRun = new Runnable() {
        // The counters belong to this Runnable and grow by one per tick. Both start at 0, so the
        // first tick fetches and checks alarms, and later runs happen every tenth tick.
        int ncnt_func = 0;
        int ncnt_ui = 0;

        @Override
        public void run() {
            int doFunc = getSelectFuncTypeFlag();
            // A pending flag forces a fetch and resets ncnt_func to 0, so the next scheduled fetch
            // comes ten ticks after the forced one.
            if (ncnt_func % 10 == 0 || getNeedDoFuncNowFlag() > 0) {
                ncnt_func = 0;
                if (doFunc == FUNC_FLAG_GET_LASTINFO) {
                    if ((getNeedDoFuncNowFlag() & FUNC_FLAG_GET_LASTINFO) > 0) {
                        clearNeedDoFuncNowFlag(FUNC_FLAG_GET_LASTINFO);
                    }
                    Log.i("clearNeedDoFuncNowFlag",
                            "getNeedDoFuncNowFlag()=" + getNeedDoFuncNowFlag());
                    Log.i(TAG, "Runnable_getGpsLastInfo");
                    // Requests the latest tracking record for dv_deviceID in Baidu coordinates.
                    // Each successful reply refreshes position, status, battery and alarm flags.
                    DevicesUtils.getTrackingByDeviceID(dv_deviceID,
                            DevicesUtils.timeZone, "Baidu",
                            new WebServiceTask.WebServiceResult() {
                                @Override
                                public void webServiceResult(String error, String webString) {
                                    try {
                                        if (error == null) {
                                            JSONObject jsonObj = new JSONObject(webString);
                                            if (jsonObj.has("state") && jsonObj.getInt("state") == 0) {
                                                lon = jsonObj.optDouble("longitude");
                                                lat = jsonObj.optDouble("latitude");
                                                Log.i(TAG, "this lon is " + lon);
                                                Log.i(TAG, "this lat is " + lat);
                                                dv_status = jsonObj.optInt("status");
                                                dv_park_time = jsonObj.optString("stopTime");
                                                powerLevel = jsonObj.optInt("power");
                                                // Unlike the opt calls, getDouble throws when speed
                                                // is absent, and the rest of the update, including
                                                // mCanDrawLastInfor, is then skipped.
                                                speed = jsonObj.getDouble("speed");
                                                isGps = jsonObj.optString("course");
                                                locationDate = jsonObj.optString("deviceUtcDate");
                                                mBatteryLowWarring = lowBatteryCheck(powerLevel);
                                                Log.i(TAG, "powerValue is " + powerLevel);
                                                showPower(powerLevel);
                                                // 超出围栏报警
                                                LatLng p1 = new LatLng(lat, lon);
                                                LatLng p2 = new LatLng(mFenceLatitude, mFenceLongitude);
                                                int distance = (int) getDistance(p1, p2);
                                                Log.i(TAG, "distance is " + distance);
                                                // The out-of-range flag is set only when a fence
                                                // exists and the device is farther from its centre
                                                // than the radius; for example, 350 m against a
                                                // radius of 300 sets it.
                                                if (distance > mFenceRadius && mDeleteFence > 0) {
                                                    mFenceOutRangeWarring = 1;
                                                } else {
                                                    mFenceOutRangeWarring = 0;
                                                }
                                                mCanDrawLastInfor = 1;
                                            } else {
                                                mCanDrawLastInfor = 0;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } else if (doFunc == FUNC_FLAG_GET_TRACK
                        && (getNeedDoFuncNowFlag() & FUNC_FLAG_GET_TRACK) > 0) {
                    // In track mode the tick only clears the pending bit; the track itself is
                    // requested by huoquguiji when the date is confirmed.
                    clearNeedDoFuncNowFlag(FUNC_FLAG_GET_TRACK);
                    Log.i(TAG, "Runnable_getGpsTracke");
                }
            }
            // Either flag triggers one redraw in the current mode, and both are reset so the map
            // is not rebuilt every second.
            if (mCanDrawLastInfor > 0 || mCanDrawTracker > 0) {
                mCanDrawLastInfor = 0;
                mCanDrawTracker = 0;
                draw_UI(doFunc);
            }
            // Every tenth tick with alarms enabled, one alarm is raised, and the fence alarm takes
            // priority over low battery. playSounds(1, 1) loops the sample once, so it sounds
            // twice.
            if (ncnt_ui % 10 == 0 && mEnableWarring > 0) {
                ncnt_ui = 0;
                if (mFenceOutRangeWarring > 0 && mDeleteFence > 0) {
                    playSounds(1, 1);
                    Toast.makeText(
                            MyApplication.getInstance().getApplicationContext(),
                            "设备" + ieme + "超出围栏范围", Toast.LENGTH_LONG).show();
                } else if (mBatteryLowWarring > 0) {
                    playSounds(1, 1);
                    Toast.makeText(
                            MyApplication.getInstance().getApplicationContext(),
                            "电量过低", Toast.LENGTH_LONG).show();
                }
            }
            ncnt_func++;
            ncnt_ui++;
            // The loop always reschedules itself; it stops only through removeCallbacks in onPause
            // or onDestroy.
            handler.postDelayed(latestLocationRun, 1000);
        }
    };

    /**
     * Handler with no message handling of its own; it is used only to post and cancel
     * latestLocationRun.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };

    // 创建围栏
    private void createFence2() {
        // Only logs the fence values and the handler state; the ring itself is drawn by drawFence
        // on the next redraw.
        Log.i(TAG, "  ---createFence2()---33333"
                + "latitude=" + mFenceLatitude + ";longitude=" + mFenceLongitude
                + ";mFenceRadius=" + mFenceRadius);
        Log.i(TAG, "  ---createFence2()---isRun=" + isRun);

        if (handler == null) {
            Log.i(TAG, "---handler=" + handler);
        }

    }

    // 删除围栏
    private void deleteFence2() {
        // Local reset only: the fence fields become zero and the map and fenceOverlay are cleared.
        // A radius of 0 makes inputDialog offer 300 next time.
        Log.i(TAG, "  ---deleteFence2()---");
        mFenceLatitude = 0;
        mFenceLongitude = 0;
        mFenceOutRangeWarring = 0;
        mFenceRadius = 0;
        mBaiduMap.clear();
        fenceOverlay = null;
    }

    /**
     * 更新/设置 围栏对话窗口
     */
    private void createOrUpdateDialog() {

        // Cancel puts the last fence circle back on the map, and confirm uploads the current fence
        // fields through updateFence.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("确定设置围栏?");
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (fenceOverlay != null) {
                    mBaiduMap.addOverlay(fenceOverlay);
                }

            }
        });

        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateFence();
            }
        });
        dialog.show();
    }

    /**
     * 停止定时任务并销毁定位和地图
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "destroy removeCallbacks latestLocationRun0");

        if (handler != null) {
            Log.i(TAG, "destroy removeCallbacks latestLocationRun1");
            // Callbacks are removed before the handler is nulled. Later code, such as the login
            // callback, checks for null before posting.
            handler.removeCallbacks(latestLocationRun);
            Log.i(TAG, "destroy removeCallbacks latestLocationRun2");
            handler = null;
        }

        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // Location is stopped and the location layer turned off before the map view is destroyed;
        // the sound pool is released last.
        mMapView.onDestroy();
        mMapView = null;
        sp.release();

    }

    @Override
    protected void onPause() {
        // Pausing stops the timer loop and tells the service that this screen is no longer in
        // front.
        super.onPause();
        mMapView.onPause();
        if (handler != null) {
            handler.removeCallbacks(latestLocationRun);
        }
        sendBroadToService(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // onPause 移除了定时任务，设备登陆后在此重新开始
        if (handler != null && isRun > 0) {
            // Removing before posting ensures that only one loop chain runs. isRun > 0 keeps the
            // loop from starting before device login.
            handler.removeCallbacks(latestLocationRun);
            handler.post(latestLocationRun);
        }
        sendBroadToService(true);
    }

    /**
     * 发送广播给service,当前activity是否在最先面
     *
     * @param is
     */
    void sendBroadToService(boolean is) {
        // Broadcasts ButtonId 4 and ISLOCATION_ACTIVITY, which is true on resume and false on
        // pause.
        Intent intent = new Intent();
        intent.setAction("com.notifications.intent.action.ButtonClick");
        intent.putExtra("ButtonId", 4);
        intent.putExtra("ISLOCATION_ACTIVITY", is);
        sendBroadcast(intent);
    }

    /**
     * 已有围栏时删除，否则输入半径并以设备位置为中心设置围栏
     */
    private void inputDialog() {
        // When a fence exists, the button deletes it on the server. Otherwise a numeric field is
        // offered, prefilled with the current radius or 300 when the radius is 0.
        if (mDeleteFence > 0) {
            // 删除围栏
            deleteFence();

            setFence_layout.setVisibility(View.GONE);
        } else {
            // 设置围栏
            final EditText circleRadius = new EditText(this);
            circleRadius.setFocusable(true);

            if (mFenceRadius == 0) {
                circleRadius.setText("300");
            } else {
                circleRadius.setText(mFenceRadius + "");
            }
            circleRadius.setInputType(InputType.TYPE_CLASS_NUMBER);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("围栏半径(单位:米)")
                    .setView(circleRadius)
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                }
                            });
            builder.setPositiveButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // 获取EditView中的输入内容
                            String radius_cycle = circleRadius.getText()
                                    .toString();
                            // A confirmed dialog asks for an immediate position fetch, so the new
                            // ring appears on the next tick.
                            setNeedDoFuncNowFlag(FUNC_FLAG_GET_LASTINFO);
                            // 数据检查
                            if (!TextUtils.isEmpty(radius_cycle)) {
                                try {
                                    // Only a positive number replaces the radius. For example, "0"
                                    // keeps the current value, and a number too large for an int
                                    // fails to parse and also keeps it.
                                    mFenceRadius = Integer.parseInt(radius_cycle) > 0 ? Integer
                                            .parseInt(radius_cycle) : mFenceRadius;
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The fence is centred on the device's last known position; before any
                            // position arrives, these are still -1.
                            mFenceLatitude = lat;
                            mFenceLongitude = lon;
                            LatLng center = new LatLng(mFenceLatitude,
                                    mFenceLongitude);
                            int fillColor = 0xFF;

                            fenceOverlay = new CircleOptions()
                                    .fillColor(fillColor)
                                    .center(center)
                                    .stroke(new Stroke(5, Color.rgb(0xFF, 0x00,
                                            0x33))).radius(mFenceRadius);
                            mBaiduMap.addOverlay(fenceOverlay);

                            // Uploads the new fence; mDeleteFence becomes 1 only when the server
                            // answers with "000000".
                            updateFence();

                        }
                    });
            builder.show();
        }
    }

    /**
     * 选择日期
     */
    private void selectDateDialog() {
        // The calendar view is hidden so that only the spinners show. initDatePicker sets the
        // picker to today and sets selectDate to match.
        datePicker = new DatePicker(this);
        datePicker.setCalendarViewShown(false);
        initDatePicker(datePicker);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择日期").setView(datePicker)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling returns to last-position mode and asks for an immediate
                        // refresh.
                        setSelectFuncTypeFlag(FUNC_FLAG_GET_LASTINFO);
                        // 开始马上执行最新位置获取数据流程
                        setNeedDoFuncNowFlag(FUNC_FLAG_GET_LASTINFO);
                    }
                });
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming switches to track mode, raises its pending bit and starts the
                        // fetch for selectDate right away.
                        setSelectFuncTypeFlag(FUNC_FLAG_GET_TRACK);
                        setNeedDoFuncNowFlag(FUNC_FLAG_GET_TRACK);
                        huoquguiji();
                        Log.i(TAG, "needGetTracker");
                    }

                });
        builder.show();
    }

    private void initDatePicker(DatePicker datePicker) {
        // The picker starts on today's date, and this activity receives onDateChanged for later
        // changes.
        Calendar calendar = Calendar.getInstance();
        datePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), this);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        selectDate = sdf.format(calendar.getTime());
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
        Log.i(TAG, "year is " + year);
        Log.i(TAG, "monthOfYear is  " + monthOfYear);
        Log.i(TAG, "dayOfMonth is " + dayOfMonth);
        Calendar calendar = Calendar.getInstance();
        // The date is read back from the picker field. Calendar and DatePicker both count months
        // from 0, so the month passes through unchanged before formatting as yyyy-MM-dd.
        calendar.set(datePicker.getYear(), datePicker.getMonth(),
                datePicker.getDayOfMonth());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        selectDate = sdf.format(calendar.getTime());
        Log.i(TAG, "selectDate is " + selectDate);
    }

    /**
     * 显示电量
     */
    private void showPower(int power) {
        // Below 5 no bars show, 5 to 20 shows one, and each further 20 adds one, up to five above
        // 80; for example, 70 shows four bars.
        if (power < 5) {
            right_image1.setVisibility(View.GONE);
            right_image2.setVisibility(View.GONE);
            right_image3.setVisibility(View.GONE);
            right_image4.setVisibility(View.GONE);
            right_image5.setVisibility(View.GONE);
        } else if (power <= 20) {
            right_image1.setVisibility(View.VISIBLE);
            right_image2.setVisibility(View.GONE);
            right_image3.setVisibility(View.GONE);
            right_image4.setVisibility(View.GONE);
            right_image5.setVisibility(View.GONE);

        } else if (power <= 40) {
            right_image1.setVisibility(View.VISIBLE);
            right_image2.setVisibility(View.VISIBLE);
            right_image3.setVisibility(View.GONE);
            right_image4.setVisibility(View.GONE);
            right_image5.setVisibility(View.GONE);
        } else if (power <= 60) {
            right_image1.setVisibility(View.VISIBLE);
            right_image2.setVisibility(View.VISIBLE);
            right_image3.setVisibility(View.VISIBLE);
            right_image4.setVisibility(View.GONE);
            right_image5.setVisibility(View.GONE);
        } else if (power <= 80) {
            right_image1.setVisibility(View.VISIBLE);
            right_image2.setVisibility(View.VISIBLE);
            right_image3.setVisibility(View.VISIBLE);
            right_image4.setVisibility(View.VISIBLE);
            right_image5.setVisibility(View.GONE);
        } else {
            right_image1.setVisibility(View.VISIBLE);
            right_image2.setVisibility(View.VISIBLE);
            right_image3.setVisibility(View.VISIBLE);
            right_image4.setVisibility(View.VISIBLE);
            right_image5.setVisibility(View.VISIBLE);
        }
    }

    /**
     * DistanceUtil returns the distance in metres, and the fence checks compare it with
     * mFenceRadius.
     */
    private double getDistance(LatLng p1, LatLng p2) {
        // 根据经纬度判断距离
        return DistanceUtil.getDistance(p1, p2);

    }

    /**
     * 报警声音：电量低或设备离开安全围栏时播放
     */
    public void playSounds(int sound, int number) {
        AudioManager am = (AudioManager) this
                .getSystemService(Context.AUDIO_SERVICE);
        // 返回当前AudioManager对象的最大音量值
        float audioMaxVolumn = am
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volumnCurrent = am
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        // Playback volume follows the music stream; for example, a current volume of 6 out of a
        // maximum of 15 gives 0.4 on both channels.
        float volumnRatio = volumnCurrent / audioMaxVolumn;

        sp.play(spMap.get(sound), // 播放的声音资源
                volumnRatio, // 左声道音量
                volumnRatio, // 右声道音量
                1, // 优先级，0为最低
                number, // 循环次数，0无不循环，-1无永远循环
                1); // 回放速度，该值在0.5-2.0之间，1为正常速度
    }

    /**
     * 退出
     */
    private void exitDialog() {
        // Exits through onBackPressed without asking.
        onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key press, with no repeat, is handled here; held-key repeats fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exitDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 读取围栏
     */
    private void getDeviceFence() {

        // Loads the user's device list, using the userID from shared preferences, or -1 when it is
        // absent, and keeps only the row whose ieme matches this device.
        Uri profileUri = Uri.parse(HttpUtil.url + "/queryDevicesByUserId");
        Uri.Builder builder = profileUri.buildUpon();
        String userId = String.valueOf(SharedPreferencesHelper.get().getInt(
                "userID", -1));
        builder.appendQueryParameter("userId", userId);
        Log.i(TAG, "getDeviceFence get fence cmd=" + builder);
        showProgress("正在获取数据");
        jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                builder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "getDeviceFenceResponse is " + response);
                stopProgress();
                String respCode;
                try {
                    respCode = response.getString("respCode");
                    if ("000000".equals(respCode)) {
                        JSONArray jRows = response.getJSONArray("result");
                        for (int i = 0; i < jRows.length(); i++) {
                            JSONObject jItem = jRows.getJSONObject(i);
                            if (!jItem.getString("ieme").equals(ieme)) {
                                continue;
                            }
                            String moreInfo = jItem.optString("moreInfo");
                            Log.i(TAG, "getDeviceFenceRcmd 2=" + moreInfo);
                            // moreInfo holds the fence as a JSON string with string values. A
                            // missing key throws, and the outer catch only logs the error and
                            // stops the progress indicator.
                            if (moreInfo != null && !moreInfo.equals("")) {
                                JSONObject json = new JSONObject(moreInfo);
                                mFenceLongitude = Double.valueOf(json
                                        .getString("fence_longitude"));
                                Log.i(TAG,
                                        "getDeviceFenceRcmd 4="
                                                + json.getString("fence_longitude"));
                                mFenceLatitude = Double.valueOf(json
                                        .getString("fence_latitude"));
                                Log.i(TAG,
                                        "getDeviceFenceRcmd 5="
                                                + json.getString("fence_latitude"));
                                mFenceRadius = Integer.valueOf(json
                                        .getString("fence_radius"));
                                Log.i(TAG,
                                        "getDeviceFenceRcmd 6="
                                                + json.getString("fence_radius"));
                                // Only a positive centre counts as an existing fence. Setting
                                // mDeleteFence switches the button to delete, and the forced
                                // refresh draws the ring.
                                if (mFenceLongitude > 0 && mFenceLatitude > 0) {
                                    mDeleteFence = 1;
                                    setSelectFuncTypeFlag(FUNC_FLAG_GET_LASTINFO);
                                    setNeedDoFuncNowFlag(FUNC_FLAG_GET_LASTINFO);
                                }
                            }
                            // Stops at the first row with a matching ieme, whether or not it held
                            // fence data.
                            break;

                        }

                        Log.i(TAG, "getDeviceFenceLongitude=" + mFenceLongitude);
                        Log.i(TAG, "getDeviceFenceLatitude=" + mFenceLatitude);
                        if (mFenceLongitude != 0 && mFenceLatitude != 0) {
                            Log.i(TAG, "getDeviceFence--CreateFence2");
                            createFence2();
                        }

                    } else {
                        showShortToast(MyEqLocationBaiduActivity.this,
                                response.getString("respContent"));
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
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mVolleyQueue.add(jsonObjRequest);
    }

    /**
     * 上传围栏中心和半径
     */
    private void updateFence() {
        // Sends the current centre and radius as a moreInfo JSON query parameter. For example,
        // radius 300 is sent as the string "300".
        Uri profileUri = Uri.parse(HttpUtil.url + "//updateDeviceInfo");
        Uri.Builder builder = profileUri.buildUpon();
        builder.appendQueryParameter("ieme", ieme);

        Map<String, String> params = new HashMap<String, String>();
        params.put("fence_longitude", String.valueOf(mFenceLongitude));
        params.put("fence_latitude", String.valueOf(mFenceLatitude));
        params.put("fence_radius", String.valueOf(mFenceRadius));
        JSONObject jsonObject = new JSONObject(params);
        builder.appendQueryParameter("moreInfo", jsonObject.toString());
        Log.i(TAG, "updateFenceCmd=" + builder.toString());

        showProgress("正在设置围栏");

        jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                builder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "updateFenceresponse is " + response);
                stopProgress();
                try {
                    String respCode = response.getString("respCode");
                    // On "000000" the change is recorded in shared preferences, mDeleteFence is
                    // set and an immediate refresh is requested so the ring is drawn. Any other
                    // code shows the server's respContent.
                    if ("000000".equals(respCode)) {
                        FenceChangeSet(true);
                        showShortToast(MyEqLocationBaiduActivity.this, "设置围栏成功");
                        createFence2();

                        setSelectFuncTypeFlag(FUNC_FLAG_GET_LASTINFO);
                        setNeedDoFuncNowFlag(FUNC_FLAG_GET_LASTINFO);
                        mDeleteFence = 1;
                    } else {
                        showShortToast(MyEqLocationBaiduActivity.this,
                                response.getString("respContent"));
                    }
                } catch (Exception e) {
                    stopProgress();
                    showShortToast(MyEqLocationBaiduActivity.this,
                            "设置围栏失败");
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopProgress();
                System.out.println(error);
                showShortToast(MyEqLocationBaiduActivity.this, "网络繁忙，请稍候再试...");
            }
        });
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mVolleyQueue.add(jsonObjRequest);
    }

    /**
     * 将围栏参数清零上传以删除围栏
     */
    private void deleteFence() {
        // Deletes the fence by uploading zeros for centre and radius. Only a "000000" reply resets
        // the local fields and switches the button back to add.
        Uri profileUri = Uri.parse(HttpUtil.url + "//updateDeviceInfo");
        Uri.Builder builder = profileUri.buildUpon();
        builder.appendQueryParameter("ieme", ieme);

        Map<String, String> params = new HashMap<String, String>();

        params.put("fence_longitude", String.valueOf(0));
        params.put("fence_latitude", String.valueOf(0));
        params.put("fence_radius", String.valueOf(0));
        JSONObject jsonObject = new JSONObject(params);
        builder.appendQueryParameter("moreInfo", jsonObject.toString());
        showProgress("开始删除围栏");

        jsonObjRequest = new JsonObjectRequest(Request.Method.POST,
                builder.toString(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "deleteFenceresponse is " + response);
                stopProgress();
                try {
                    String respCode = response.getString("respCode");
                    if ("000000".equals(respCode)) {
                        FenceChangeSet(true);
                        showShortToast(MyEqLocationBaiduActivity.this, "删除围栏成功");
                        deleteFence2();
                        mDeleteFence = 0;
                        setSelectFuncTypeFlag(FUNC_FLAG_GET_LASTINFO);
                        setNeedDoFuncNowFlag(FUNC_FLAG_GET_LASTINFO);
                    } else {
                        showShortToast(MyEqLocationBaiduActivity.this,
                                response.getString("respContent"));
                    }
                } catch (Exception e) {
                    stopProgress();
                    showShortToast(MyEqLocationBaiduActivity.this,
                            "删除围栏失败");
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopProgress();
                System.out.println(error);
                showShortToast(MyEqLocationBaiduActivity.this, "网络繁忙，请稍候再试...");
            }
        });
        jsonObjRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mVolleyQueue.add(jsonObjRequest);
    }

    // 围栏更新设置
    public static void FenceChangeSet(boolean fenceChg) {

        // Stores the boolean under the FenceChange key; commit writes it synchronously before
        // returning.
        SharedPreferences.Editor editor = SharedPreferencesHelper.get().edit();
        editor.putBoolean(FenceChange, fenceChg);
        editor.commit();
    }

    // 围栏更新获取
    public static boolean FenceChangeGet() {
        // Returns false when the key was never written.
        return SharedPreferencesHelper.get().getBoolean(FenceChange, false);
    }

    // 报警设置
    public static void WarringSet(int isWarring) {

        // Stores the alarm switch under the key held in WarringState.
        SharedPreferences.Editor editor = SharedPreferencesHelper.get().edit();
        editor.putInt(WarringState, isWarring);
        editor.commit();
    }

    // 报警设置获取，-1：没有状态需要重新设置
    public static int WarringGet() {
        // -1 means no value was ever saved; onCreate treats it as on and stores 1.
        return SharedPreferencesHelper.get().getInt(WarringState, -1);
    }

    /**
     * These public static strings are the shared-preference keys read and written by the four
     * static helpers above.
     */
    public static String FenceChange = "FenceChange";// 是否改变global
    public static String WarringState = "WarringSetInt";// 是否改变global

    //获取cartype图标
    int getDeviceIcon(String typestr) {
        // Maps the four type labels to their icons; null or any other label returns -1, and
        // callers fall back to the default marker.
        if (typestr != null) {
            if ("汽车防盗".equals(typestr)) {
                return R.drawable.autocar;
            } else if ("摩托车防盗".equals(typestr)) {
                return R.drawable.motor;
            } else if ("老人安全".equals(typestr)) {
                return R.drawable.old_man;
            } else if ("小孩安全".equals(typestr)) {
                return R.drawable.children;
            }

        }
        return -1;
    }

    /* 将以分钟为单位的时间转换成天时分 */
    public String minToDateDiff(long min) {
        // Splits minutes into days, hours and minutes, and drops minutes once a day count exists.
        // For example, 1500 gives 1 day 1 hour, 90 gives 1 hour 30 minutes, and 0 gives an empty
        // string.
        long minutes = min;
        long ss = minutes % 60;
        minutes = (minutes - ss) / 60;
        long hh = minutes % 24;
        minutes = (minutes - hh) / 24;
        long dd = minutes;
        // 有天数时不显示分钟
        String uploadTime = (dd > 0 ? dd + getString(R.string.day) : "")
                + (hh > 0 ? hh + getString(R.string.hour) : "")
                + (ss > 0 && dd == 0 ? ss + getString(R.string.minute) : "");
        return uploadTime;
    }

    public class InitAddress extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            String result = null;
            try {

                // Runs in the background with the last centred position in Baidu coordinates and
                // returns the GetAddressByLatlngResult value, or null if the call throws.
                WebService webservice = new WebService(
                        MyEqLocationBaiduActivity.this, "GetAddressByLatlng");

                LinkedList<WebServiceProperty> properties = new LinkedList<WebServiceProperty>();
                properties.add(new WebServiceProperty("Lat", last_lat + ""));
                properties.add(new WebServiceProperty("Lng", last_lon + ""));
                properties.add(new WebServiceProperty("MapType", "Baidu"));
                String language = "zh-cn";
                // Chinese is used only when dv_timeZone equals "China Standard Time"; any other
                // zone asks for English.
                if (!dv_timeZone.equals("China Standard Time")) {
                    language = "en-us";
                }
                properties.add(new WebServiceProperty("Language", language));
                webservice.SetProperty(properties);
                result = webservice.Get("GetAddressByLatlngResult");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the UI thread, and a null result leaves the previous address
            // in place.
            if (result != null) {
                address = result;
            }
        }

    }

}
