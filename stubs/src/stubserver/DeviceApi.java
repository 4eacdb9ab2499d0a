/*
 * Stand-in server, the user's devices, plus the bind call of
 * AddEquipmentActivity, defined here:
 *   /queryDevicesByUserId  userId -> result: [{ieme, deviceName, deviceType, moreInfo}]
 *   //updateDeviceInfo     ieme, deviceName, deviceType, moreInfo: only the fields sent change, so a
 *                          rename keeps the fence and a fence keeps the name
 *   /getDeviceInfoByIeme   ieme -> result: {ieme, deviceName, deviceType, moreInfo, userId}
 *   /unboundUserToDevice   ieme, userId (the device's owner)
 *   /boundUserToDevice     userId, ieme, name, type: binds a free device to the user (type is the
 *                          label, e.g. 汽车防盗; a device the server does not know yet is made, with
 *                          no positions)
 * moreInfo is the text of the fence's JSON object, e.g.
 * {"fence_longitude":"116.39","fence_latitude":"39.90","fence_radius":"300"}, or "".
 * The tracker platform (TrackerApi) and the device service (DeviceService) read these devices and
 * their fixes (seed lines "device" and "fix").
 * respCode: 040001 no such device, 040002 device bound to another user, 040003 not your device.
 */
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class DeviceApi {

    /** One position report. */
    static final class Fix {
        long time;
        double lat;
        double lon;
        double speed;
        int angle;
    }

    static final class Device {
        String ieme;
        int deviceId;
        String carid;
        Integer owner;
        String name = "";
        String type = "";
        String moreInfo = "";
        String pwd = "";
        int power = 100;
        boolean arrears;
        final List<Fix> fixes = new ArrayList<>();

        Fix latest() {
            return fixes.isEmpty() ? null : fixes.get(fixes.size() - 1);
        }
    }

    private final StubServer server;
    final Map<String, Device> devices = new LinkedHashMap<>();
    private int nextId = 1;

    DeviceApi(StubServer s) {
        server = s;
        s.route("/queryDevicesByUserId", this::queryByUser);
        s.route("/updateDeviceInfo", this::update);
        s.route("/getDeviceInfoByIeme", this::getByIeme);
        s.route("/unboundUserToDevice", this::unbind);
        s.route("/boundUserToDevice", this::bind);
    }

    void seed(Map<String, String> m) {
        Device d = new Device();
        d.ieme = m.get("ieme");
        d.deviceId = Integer.parseInt(m.get("deviceId"));
        d.carid = m.getOrDefault("carid", String.valueOf(d.deviceId));
        d.owner = m.containsKey("owner") ? Integer.valueOf(m.get("owner")) : null;
        d.name = m.getOrDefault("name", "");
        d.type = m.getOrDefault("type", "");
        d.pwd = m.getOrDefault("pwd", "");
        d.power = Integer.parseInt(m.getOrDefault("power", "100"));
        d.arrears = "1".equals(m.get("arrears"));
        if (m.containsKey("fence")) {
            String[] f = m.get("fence").split(",");
            d.moreInfo = Json.write(Json.obj("fence_longitude", f[0], "fence_latitude", f[1], "fence_radius", f[2]));
        }
        devices.put(d.ieme, d);
        nextId = Math.max(nextId, d.deviceId + 1);
    }

    void seedFix(Map<String, String> m) {
        Fix f = new Fix();
        f.time = StubServer.when(m.get("at"));
        f.lat = Double.parseDouble(m.get("lat"));
        f.lon = Double.parseDouble(m.get("lon"));
        f.speed = Double.parseDouble(m.getOrDefault("speed", "0"));
        f.angle = Integer.parseInt(m.getOrDefault("angle", "0"));
        List<Fix> fixes = devices.get(m.get("ieme")).fixes;
        fixes.add(f);
        fixes.sort((a, b) -> Long.compare(a.time, b.time));
    }

    Device byDeviceId(Integer id) {
        for (Device d : devices.values()) {
            if (id != null && d.deviceId == id) {
                return d;
            }
        }
        return null;
    }

    private static Map<String, Object> row(Device d) {
        return Json.obj("ieme", d.ieme, "deviceName", d.name, "deviceType", d.type, "moreInfo", d.moreInfo,
                "userId", d.owner == null ? "" : String.valueOf(d.owner));
    }

    private static Map<String, Object> noDevice() {
        return StubServer.fail("040001", "设备不存在");
    }

    private Object queryByUser(StubServer.Req r) {
        Integer userId = r.i("userId");
        if (server.account.byId(userId) == null) {
            return StubServer.fail("010003", "该账号没注册");
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Device d : devices.values()) {
            if (userId.equals(d.owner)) {
                out.add(row(d));
            }
        }
        return StubServer.ok("result", out);
    }

    private Object update(StubServer.Req r) {
        Device d = devices.get(r.p("ieme"));
        if (d == null) {
            return noDevice();
        }
        if (r.has("deviceName")) {
            d.name = r.p("deviceName");
        }
        if (r.has("deviceType")) {
            d.type = r.p("deviceType");
        }
        if (r.params.containsKey("moreInfo")) {
            d.moreInfo = r.p("moreInfo");
        }
        return StubServer.ok("respContent", "更新成功");
    }

    private Object getByIeme(StubServer.Req r) {
        Device d = devices.get(r.p("ieme"));
        return d == null ? noDevice() : StubServer.ok("result", row(d));
    }

    private Object unbind(StubServer.Req r) {
        Device d = devices.get(r.p("ieme"));
        if (d == null) {
            return noDevice();
        }
        if (d.owner == null || !d.owner.equals(r.i("userId"))) {
            return StubServer.fail("040003", "不是您绑定的设备");
        }
        d.owner = null;
        return StubServer.ok("respContent", "解除绑定成功");
    }

    private Object bind(StubServer.Req r) {
        AccountApi.User u = server.account.byId(r.i("userId"));
        if (u == null) {
            return StubServer.fail("010003", "该账号没注册");
        }
        String ieme = r.p("ieme");
        if (ieme.isEmpty() || !r.has("name") || !r.has("type")) {
            return StubServer.fail("010005", "参数不完整");
        }
        Device d = devices.get(ieme);
        if (d == null) {
            d = new Device();
            d.ieme = ieme;
            d.deviceId = nextId++;
            d.carid = String.valueOf(d.deviceId);
            devices.put(ieme, d);
        } else if (d.owner != null && d.owner != u.id) {
            return StubServer.fail("040002", "该设备已被其他用户绑定");
        }
        d.owner = u.id;
        d.name = r.p("name");
        d.type = r.p("type");
        return StubServer.ok("respContent", "绑定成功");
    }
}
