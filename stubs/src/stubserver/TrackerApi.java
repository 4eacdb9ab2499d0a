/*
 * Stand-in for the vehicle-tracker platform, served at the root
 * (HttpUtil.gpsUrl). It answers without respCode, as the platform does; on an error it sends
 * {"error": "..."} without the fields the app reads.
 *   /login_bcs_login.do          type ("3" = login by IMEI), name (ieme), pwd -> serviceid
 *                                (pwd is not checked: the app sends a credential it keeps hidden;
 *                                the device web service, where the user types it, checks it)
 *   /team_bcs_load.do            serviceid -> teams[0].items[0].id = the device's carid
 *   /team_bcs_loadUpdatedPos.do  serviceid, carid, mt, delta -> poss: ["carid;time;speed;lon;lat;
 *                                angle;status;p:N"] (N = battery / 10), [] when it has no fix
 *   /carhis_bcs_rolload.do       serviceid, cid, beginTime, endTime ("yyyy-M-d H:m:s") ->
 *                                history: ["time,lon,lat", ...] (at most 50), nd = the time to ask
 *                                from next, "" when the range is done
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class TrackerApi {

    private static final int HISTORY_PAGE = 50;
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    private final StubServer server;
    /** serviceid -> ieme */
    private final Map<String, String> sessions = new HashMap<>();

    TrackerApi(StubServer s) {
        server = s;
        s.route("/login_bcs_login.do", this::login);
        s.route("/team_bcs_load.do", this::load);
        s.route("/team_bcs_loadUpdatedPos.do", this::position);
        s.route("/carhis_bcs_rolload.do", this::history);
    }

    private static Map<String, Object> error(String message) {
        return Json.obj("error", message);
    }

    private DeviceApi.Device session(StubServer.Req r) {
        String ieme = sessions.get(r.p("serviceid"));
        return ieme == null ? null : server.devices.devices.get(ieme);
    }

    private Object login(StubServer.Req r) {
        DeviceApi.Device d = server.devices.devices.get(r.p("name"));
        if (!"3".equals(r.p("type")) || d == null) {
            return error("no such device");
        }
        String serviceid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(serviceid, d.ieme);
        return Json.obj("serviceid", serviceid);
    }

    private Object load(StubServer.Req r) {
        DeviceApi.Device d = session(r);
        if (d == null) {
            return error("not logged in");
        }
        List<Object> items = new ArrayList<>();
        items.add(Json.obj("id", d.carid, "name", d.name, "ieme", d.ieme));
        List<Object> teams = new ArrayList<>();
        teams.add(Json.obj("id", "0", "name", "我的设备", "items", items));
        return Json.obj("teams", teams);
    }

    private Object position(StubServer.Req r) {
        DeviceApi.Device d = session(r);
        if (d == null || !d.carid.equals(r.p("carid"))) {
            return error("not logged in or no such car");
        }
        List<Object> poss = new ArrayList<>();
        DeviceApi.Fix f = d.latest();
        if (f != null) {
            poss.add(d.carid + ";" + StubServer.format(TIME, f.time) + ";" + f.speed + ";" + f.lon + ";" + f.lat
                    + ";" + f.angle + ";" + DeviceService.status(d) + ";p:" + d.power / 10);
        }
        return Json.obj("poss", poss);
    }

    private Object history(StubServer.Req r) {
        DeviceApi.Device d = session(r);
        long begin = StubServer.parseTime(r.p("beginTime"), false);
        long end = StubServer.parseTime(r.p("endTime"), true);
        if (d == null || !d.carid.equals(r.p("cid")) || begin < 0 || end < 0) {
            return error("not logged in, no such car or bad time");
        }
        List<Object> history = new ArrayList<>();
        String next = "";
        for (DeviceApi.Fix f : d.fixes) {
            if (f.time < begin || f.time > end) {
                continue;
            }
            if (history.size() == HISTORY_PAGE) {
                next = StubServer.format(TIME, f.time);
                break;
            }
            history.add(StubServer.format(TIME, f.time) + "," + f.lon + "," + f.lat);
        }
        return Json.obj("history", history, "nd", next);
    }
}
