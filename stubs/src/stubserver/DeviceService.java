/*
 * Stand-in for the device web service, served under /device/ (HttpUtil.deviceUrl).
 * Each method is POST /device/<Method> with form fields and answers {"<Method>Result": text}; the
 * text is JSON with "state" (0 = ok) except for GetAddressByLatlng, whose text is the address.
 *   LoginDevice            Name (ieme), Pass, LoginType -> {state, userInfo: {userID (owner),
 *                          userName (device name), deviceID, timeZone}}; state 1 no such device,
 *                          2 wrong password (checked when the device's seed has a pwd)
 *   GetTrackingByDeviceID  DeviceID, TimeZone, MapType -> {state, latitude, longitude, speed, course
 *                          (angle; "999" = cell-tower fix), status (0 unregistered, 1 running,
 *                          2 stopped, 3 offline, 4 arrears), stopTime (minutes stopped), power (%),
 *                          deviceUtcDate}; state 1 no such device or no fix
 *   GetDeviceHistory       DeviceID, StartTime, EndTime ("yyyy-M-d H:m:s") -> {state, nextStart,
 *                          history: ["time;lat;lng;olat;olng;speed;angle;status", ...]} (at most 50)
 *   GetAddressByLatlng     Lat, Lng, MapType, Language -> the nearest seed place
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class DeviceService {

    /** A device whose latest fix is older than this is offline. */
    private static final long OFFLINE_AFTER = 30 * 60 * 1000L;
    private static final int HISTORY_PAGE = 50;
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private final StubServer server;

    DeviceService(StubServer s) {
        server = s;
        s.route("/device/LoginDevice", r -> answer("LoginDevice", login(r)));
        s.route("/device/GetTrackingByDeviceID", r -> answer("GetTrackingByDeviceID", tracking(r)));
        s.route("/device/GetDeviceHistory", r -> answer("GetDeviceHistory", history(r)));
        s.route("/device/GetAddressByLatlng", r -> answer("GetAddressByLatlng",
                server.addressOf(r.d("Lat", 0), r.d("Lng", 0), !"en-us".equals(r.p("Language")))));
    }

    private static Object answer(String method, Object result) {
        return Json.obj(method + "Result", result instanceof String ? result : Json.write(result));
    }

    /** 0 unregistered (never reported), 1 running, 2 stopped, 3 offline, 4 arrears. */
    static int status(DeviceApi.Device d) {
        DeviceApi.Fix f = d.latest();
        if (d.arrears) {
            return 4;
        }
        if (f == null) {
            return 0;
        }
        if (System.currentTimeMillis() - f.time > OFFLINE_AFTER) {
            return 3;
        }
        return f.speed > 0 ? 1 : 2;
    }

    private Object login(StubServer.Req r) {
        DeviceApi.Device d = server.devices.devices.get(r.p("Name"));
        if (d == null) {
            return Json.obj("state", 1, "message", "设备不存在");
        }
        if (!d.pwd.isEmpty() && !d.pwd.equals(r.p("Pass"))) {
            return Json.obj("state", 2, "message", "密码错误");
        }
        return Json.obj("state", 0, "userInfo", Json.obj("userID", d.owner == null ? 0 : d.owner,
                "userName", d.name, "deviceID", d.deviceId, "timeZone", "China Standard Time"));
    }

    private Object tracking(StubServer.Req r) {
        DeviceApi.Device d = server.devices.byDeviceId(r.i("DeviceID"));
        DeviceApi.Fix f = d == null ? null : d.latest();
        if (f == null) {
            return Json.obj("state", 1, "message", "没有定位数据");
        }
        long stopped = f.time;
        for (int i = d.fixes.size() - 1; i >= 0 && d.fixes.get(i).speed == 0; i--) {
            stopped = d.fixes.get(i).time;
        }
        int status = status(d);
        return Json.obj("state", 0, "latitude", f.lat, "longitude", f.lon, "speed", f.speed,
                "course", String.valueOf(f.angle), "status", status,
                "stopTime", status == 2 ? String.valueOf((System.currentTimeMillis() - stopped) / 60000) : "",
                "power", d.power, "deviceUtcDate", StubServer.formatUtc(TIME, f.time));
    }

    private Object history(StubServer.Req r) {
        DeviceApi.Device d = server.devices.byDeviceId(r.i("DeviceID"));
        long begin = StubServer.parseTime(r.p("StartTime"), false);
        long end = StubServer.parseTime(r.p("EndTime"), true);
        if (d == null || begin < 0 || end < 0) {
            return Json.obj("state", 1, "message", "设备不存在或时间错误");
        }
        List<String> history = new ArrayList<>();
        String next = "";
        for (DeviceApi.Fix f : d.fixes) {
            if (f.time < begin || f.time > end) {
                continue;
            }
            if (history.size() == HISTORY_PAGE) {
                next = StubServer.format(TIME, f.time);
                break;
            }
            history.add(StubServer.format(TIME, f.time) + ";" + f.lat + ";" + f.lon + ";" + f.lat + ";" + f.lon
                    + ";" + f.speed + ";" + f.angle + ";" + (f.speed > 0 ? 1 : 2));
        }
        return Json.obj("state", 0, "nextStart", next, "history", history);
    }
}
