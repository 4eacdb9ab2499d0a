package com.prinevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.calroVo.R;
import com.prinevex.JobTestBase;
import com.prinevex.model.Equipment;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class EquipmentJobTest extends JobTestBase {

    /**
     * The car-alarm device the server lists for user 1, first named 我的汽车.
     */
    private static final String CAR = "860000000000001";

    @Before
    public void signIn() {
        signedInAs(1, "张三", "1");
    }

    /** Clicks a row and starts the screen it opens, as Android would. */
    private static <T extends Activity> ActivityController<T> open(Activity from, int listId, int position,
            Class<T> next) {
        ((AdapterView<?>) from.findViewById(listId)).performItemClick(null, position, position);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup();
    }

    private static AdapterView<?> list(Activity a) {
        return (AdapterView<?>) a.findViewById(R.id.myEquipmentList);
    }

    /** The device rows of a screen's list (its footer left out). */
    private static int rows(Activity a) {
        int n = 0;
        for (int i = 0; i < list(a).getCount(); i++) {
            // Only Equipment items are counted, so a footer row, whose item is not an Equipment,
            // is left out.
            n += list(a).getItemAtPosition(i) instanceof Equipment ? 1 : 0;
        }
        return n;
    }

    /** Moves the main looper clock on in the screens' ticks while the network threads work. */
    private static void tickUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // A 20 s real-time budget. Each round moves the clock 500 ms, so the screens' repeating
        // timers fire.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Unlike idle, idleFor advances the clock, so delayed and periodic tasks come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(30);
        }
    }

    /**
     * Returns the first Marker among the overlays, or null if there is none.
     */
    private static Marker marker(BaiduMap map) {
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker) {
                return (Marker) o;
            }
        }
        return null;
    }

    /**
     * Matches on the type of each overlay's options, which is how polylines and circles are found.
     */
    private static <T> T options(BaiduMap map, Class<T> type) {
        for (Overlay o : map.getOverlays()) {
            if (type.isInstance(o.getOptions())) {
                return type.cast(o.getOptions());
            }
        }
        return null;
    }

    private JSONObject serverDevice(String ieme) throws Exception {
        // Reads user 1's devices straight from the server. A null result means the IMEI is no
        // longer listed.
        JSONArray rows = serverPost("/queryDevicesByUserId", "userId=1").getJSONArray("result");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("ieme").equals(ieme)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void addedDeviceShowsInMyEquipmentAndLifeEmergencyListOfItsType() {
        MyEqiupmentMainActivity main = Robolectric.buildActivity(MyEqiupmentMainActivity.class).setup().get();
        // Row 3 of the main list opens the 小孩安全 list, as the type later shown on the add screen
        // confirms.
        ActivityController<MyEqiupmentActivity> mine = open(main, R.id.list, 3, MyEqiupmentActivity.class);
        // The more button being gone marks the end of loading, after which the list must have no
        // device rows.
        waitFor("my 小孩安全 list", () -> mine.get().findViewById(R.id.btn_more).getVisibility() == View.GONE);
        assertEquals(0, rows(mine.get()));

        mine.get().findViewById(R.id.addEquipment).performClick();
        Intent addIntent = shadowOf(mine.get()).getNextStartedActivity();
        assertEquals(AddEquipmentActivity.class.getName(), addIntent.getComponent().getClassName());
        AddEquipmentActivity add = Robolectric.buildActivity(AddEquipmentActivity.class, addIntent).setup().get();
        assertEquals("小孩安全", ((EditText) add.findViewById(R.id.equipmentType)).getText().toString());
        ((EditText) add.findViewById(R.id.ieme)).setText("860000000000004");
        ((EditText) add.findViewById(R.id.equipmentName)).setText("小明的手表");
        add.findViewById(R.id.add).performClick();
        waitFor("binding", add::isFinishing);
        assertEquals("添加设备成功", ShadowToast.getTextOfLatestToast());

        // Pausing and resuming makes the list reload, so the new device appears.
        mine.pause().resume();
        waitFor("refreshed list", () -> rows(mine.get()) == 1);
        assertEquals("小明的手表", ((Equipment) list(mine.get()).getItemAtPosition(0)).getName());

        LifeEmergencyAcitivity life = Robolectric.buildActivity(LifeEmergencyAcitivity.class).setup().get();
        // Tile 3 of the life-emergency grid opens a list of the same type.
        MyEqiupmentListActivity kids = open(life, R.id.warning_grid, 3, MyEqiupmentListActivity.class).get();
        waitFor("life-emergency list", () -> rows(kids) == 1);
        Intent map = open(kids, R.id.myEquipmentList, 0, MyEquipmentLocationActivity.class).get().getIntent();
        assertEquals("860000000000004", map.getStringExtra("ieme"));
        assertEquals("小明的手表", map.getStringExtra("name"));
    }

    @Test
    public void renamingAndUnbindingChangeTheServersList() throws Exception {
        ActivityController<MyEqiupmentActivity> cars = Robolectric.buildActivity(MyEqiupmentActivity.class,
                new Intent().putExtra("type", "汽车防盗")).setup();
        waitFor("car list", () -> rows(cars.get()) == 1);
        MyEquipmentDetailActivity detail = open(cars.get(), R.id.myEquipmentList, 0,
                MyEquipmentDetailActivity.class).get();
        EditText name = (EditText) detail.findViewById(R.id.equipmentName);
        waitFor("device detail", () -> name.getText().toString().equals("我的汽车"));
        name.setText("家用车");
        detail.findViewById(R.id.update).performClick();
        waitFor("rename", detail::isFinishing);
        // The type must stay unchanged after a rename.
        assertEquals("家用车", serverDevice(CAR).getString("deviceName"));
        assertEquals("汽车防盗", serverDevice(CAR).getString("deviceType"));

        cars.pause().resume();
        waitFor("renamed row", () -> "家用车".equals(((Equipment) list(cars.get()).getItemAtPosition(0)).getName()));
        MyEquipmentDetailActivity again = open(cars.get(), R.id.myEquipmentList, 0,
                MyEquipmentDetailActivity.class).get();
        again.findViewById(R.id.unbunding).performClick();
        waitFor("unbinding", again::isFinishing);
        assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());
        // null means the server no longer lists the device for user 1.
        assertEquals(null, serverDevice(CAR));
        cars.pause().resume();
        waitFor("emptied list", () -> rows(cars.get()) == 0);
    }

    @Test
    public void trackerMapShowsPositionBatteryTrackAndFenceAlarm() throws Exception {
        MyEqiupmentListActivity cars = Robolectric.buildActivity(MyEqiupmentListActivity.class,
                new Intent().putExtra("type", "汽车防盗")).setup().get();
        waitFor("car list", () -> rows(cars) == 1);
        MyEquipmentLocationActivity screen = open(cars, R.id.myEquipmentList, 0,
                MyEquipmentLocationActivity.class).get();
        BaiduMap map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();

        tickUntil("device marker", () -> marker(map) != null);
        assertEquals(39.9150, marker(map).getPosition().latitude, 1e-6);
        assertEquals(116.4100, marker(map).getPosition().longitude, 1e-6);
        assertEquals("电量:80%", ((Button) screen.findViewById(R.id.power)).getText().toString());

        screen.findViewById(R.id.locus).performClick();
        AlertDialog dateDialog = ShadowAlertDialog.getLatestAlertDialog();
        // The track is asked for yesterday's date. The server's track has 4 points, the first at
        // 39.9000/116.3500.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        ((DatePicker) shadowOf(dateDialog).getView()).updateDate(yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        dateDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tickUntil("track", () -> options(map, PolylineOptions.class) != null);
        assertEquals(4, options(map, PolylineOptions.class).getPoints().size());
        LatLng first = options(map, PolylineOptions.class).getPoints().get(0);
        assertEquals(39.9000, first.latitude, 1e-6);
        assertEquals(116.3500, first.longitude, 1e-6);

        screen.findViewById(R.id.queryLocation).performClick();
        screen.findViewById(R.id.setFence).performClick();
        AlertDialog radiusDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(radiusDialog).getView()).setText("100");
        radiusDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        map.getOnMapClickListener().onMapClick(new LatLng(39.9087, 116.3975));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("fence saved", () -> "设置围栏成功".equals(ShadowToast.getTextOfLatestToast()));
        // moreInfo is itself a JSON string that holds fence_radius as "100".
        JSONObject fence = new JSONObject(serverDevice(CAR).getString("moreInfo"));
        assertEquals("100", fence.getString("fence_radius"));

        // The device at 39.9150/116.4100 lies about 0.0063° or 700 m north of the centre
        // 39.9087/116.3975, beyond 100 m, so an exit alarm toast is expected.
        tickUntil("fence alarm", () -> ("设备" + CAR + "超出围栏范围").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(100, options(map, CircleOptions.class).getRadius());
        assertEquals("删除围栏", ((Button) screen.findViewById(R.id.setFence)).getText().toString());
    }

    @Test
    public void deviceServiceMapLogsInAndShowsLatestPositionAndStatus() throws Exception {
        Intent intent = new Intent().putExtra("name", "爷爷").putExtra("type", "老人安全")
                .putExtra("ieme", "860000000000002").putExtra("password", "123456");
        MyEqLocationBaiduActivity screen = Robolectric.buildActivity(MyEqLocationBaiduActivity.class, intent)
                .setup().get();
        BaiduMap map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();

        tickUntil("device marker", () -> marker(map) != null);
        Marker device = marker(map);
        assertEquals(39.9300, device.getPosition().latitude, 1e-6);
        assertEquals(116.4300, device.getPosition().longitude, 1e-6);
        // A 老人安全 device gets the old_man icon, and 20% battery shows electric1 and hides
        // electric2.
        assertEquals(R.drawable.old_man, device.getIcon().getResourceId());
        assertEquals("电量:20%", ((TextView) screen.findViewById(R.id.power)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.electric1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.electric2).getVisibility());

        map.getOnMarkerClickListener().onMarkerClick(device);
        View window = map.getInfoWindow().getBitmapDescriptor().getView();
        assertEquals("爷爷", ((TextView) window.findViewById(R.id.number_chip)).getText().toString());
        String status = ((TextView) window.findViewById(R.id.chip_status)).getText().toString();
        // The minutes depend on the current time, so only the status's start and end are checked.
        assertTrue(status, status.startsWith("静止") && status.endsWith("分钟"));
        assertEquals("LBS基站定位", ((TextView) window.findViewById(R.id.chip_address)).getText().toString());
    }

    @Test
    public void trackerFenceRadiusTooLongForANumberKeepsTheRadius() {
        MyEquipmentLocationActivity screen = Robolectric.buildActivity(MyEquipmentLocationActivity.class,
                new Intent().putExtra("name", "我的汽车").putExtra("ieme", CAR)).setup().get();
        screen.findViewById(R.id.setFence).performClick();
        AlertDialog radiusDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(radiusDialog).getView()).setText("99999999999");
        radiusDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请点击地图标记围栏圆心", ShadowToast.getTextOfLatestToast());
        assertEquals(300, (int) ReflectionHelpers.getField(screen, "mFenceRadius"));
    }

    @Test
    public void deviceServiceMapKeepsPollingAfterPauseAndResume() throws Exception {
        Intent intent = new Intent().putExtra("name", "爷爷").putExtra("type", "老人安全")
                .putExtra("ieme", "860000000000002").putExtra("password", "123456");
        ActivityController<MyEqLocationBaiduActivity> screen = Robolectric.buildActivity(
                MyEqLocationBaiduActivity.class, intent).setup();
        BaiduMap map = ((MapView) screen.get().findViewById(R.id.bmapView)).getMap();
        tickUntil("device marker", () -> marker(map) != null);
        screen.pause().resume();
        // The map is cleared after resuming, so a new marker shows that polling restarted.
        map.clear();
        tickUntil("device marker after resuming", () -> marker(map) != null);
    }

    @Test
    public void deviceServiceMapClosedBeforeTheDeviceLoginAnswers() {
        Intent intent = new Intent().putExtra("name", "我的汽车").putExtra("type", "汽车防盗")
                .putExtra("ieme", CAR).putExtra("password", "");
        // The screen is created and destroyed at once, before the device login answers. The wait
        // below passes once that answer's log line is written after the screen is gone.
        Robolectric.buildActivity(MyEqLocationBaiduActivity.class, intent).create().destroy();
        waitFor("device login answer", () -> ShadowLog.getLogsForTag("clearNeedDoFuncNowFlag").stream()
                .anyMatch(l -> l.msg.equals("setNeedDoFuncNowFlag()=1")));
    }
}
