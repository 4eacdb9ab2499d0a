/*
 * Stand-in server, positions and help requests:
 *   /updateUserPosition       userId, longitude, latitude
 *   /queryNearbyUserPosition  longitude, latitude, raidus (m), expires (s, 0 = any age), userType
 *   /sendHelpMsg              userId, longitude, latitude, helpMsgMark (voice filePath), helpMsgType
 *                             (label), tribeId, helpVolIdList (comma-joined ids); the same user and
 *                             tribe again gives the same request; a push to each listed volunteer
 *                             is logged (StubServer.lastPush)
 *   /queryEmergencyVolList    volId + filters: the requests the volunteer was called to
 *   /volDealEmergecy          emergencyId, volId, dealFlag (1 accept, 2 refuse, 3 finished)
 *   /updateEmergency          emergencyId, finishFlag
 *   /queryVolDealList         volId + filters: the requests the volunteer has dealt with
 *   /queryEmergencyList       userId, tribeId (optional) + filters: the user's own requests
 *   /emergency/getByTribe     triberId -> object
 *   /queryUsersPosition       userIds (comma-joined) -> each user's latest position
 * Filters of the three lists (all optional): startTime, endTime ("yyyy-MM-dd[ HH:mm:ss]" or epoch
 * ms), emergencyType (label; "" or "全部" = all), finishFlag ("0" open, "1" finished), isAsc
 * ("true" = oldest first), start (page from 1; missing = all rows), pageSize (default 10).
 * Rows: emergencyId, userId, userName, mobilePhone, emergencyType, emergencyTime
 * ("yyyy/MM/dd HH:mm:ss", which new Date(String) reads), latitude, longitude, emergencyVoiceMsg,
 * tribeId, finishFlag, moreInfo, volunteer (names of those who accepted), associationType (the
 * asking volunteer's dealFlag, "0" not yet dealt).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HelpApi {

    static final class Emergency {
        int id;
        int userId;
        String type;
        String lat;
        String lon;
        String voice;
        String tribeId;
        String moreInfo = "";
        long time;
        String finishFlag = "0";
        /** volunteer id -> dealFlag ("0" called, "1" accepted, "2" refused, "3" finished) */
        final Map<Integer, String> deals = new LinkedHashMap<>();
    }

    private final StubServer server;
    private final List<Emergency> emergencies = new ArrayList<>();
    private final Map<Integer, String> pushes = new HashMap<>();

    HelpApi(StubServer s) {
        server = s;
        s.route("/updateUserPosition", this::updateUserPosition);
        s.route("/queryNearbyUserPosition", this::queryNearby);
        s.route("/sendHelpMsg", this::sendHelpMsg);
        s.route("/queryEmergencyVolList", r -> volList(r, false));
        s.route("/volDealEmergecy", this::volDeal);
        s.route("/updateEmergency", this::updateEmergency);
        s.route("/queryVolDealList", r -> volList(r, true));
        s.route("/queryEmergencyList", this::queryEmergencyList);
        s.route("/emergency/getByTribe", this::getByTribe);
        s.route("/queryUsersPosition", this::queryUsersPosition);
    }

    String lastPush(int volId) {
        return pushes.get(volId);
    }

    private Emergency byId(Integer id) {
        for (Emergency e : emergencies) {
            if (id != null && e.id == id) {
                return e;
            }
        }
        return null;
    }

    private Object updateUserPosition(StubServer.Req r) {
        AccountApi.User u = server.account.byId(r.i("userId"));
        if (u == null) {
            return StubServer.fail("010003", "该账号没注册");
        }
        if (!r.has("latitude") || !r.has("longitude")) {
            return StubServer.fail("010005", "参数不完整");
        }
        u.lat = r.d("latitude", 0);
        u.lon = r.d("longitude", 0);
        u.posTime = System.currentTimeMillis();
        return StubServer.ok("respContent", "位置更新成功");
    }

    private Object queryNearby(StubServer.Req r) {
        double lat = r.d("latitude", Double.NaN);
        double lon = r.d("longitude", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lon)) {
            return StubServer.fail("010005", "参数不完整");
        }
        double radius = r.d("raidus", 10000);
        double expires = r.d("expires", 0);
        long now = System.currentTimeMillis();
        List<Map<String, Object>> found = new ArrayList<>();
        for (AccountApi.User u : server.account.users.values()) {
            if (u.posTime == 0 || (r.has("userType") && !r.p("userType").equals(u.type))
                    || (expires > 0 && now - u.posTime > expires * 1000)) {
                continue;
            }
            double dist = StubServer.distance(lat, lon, u.lat, u.lon);
            if (dist <= radius) {
                found.add(Json.obj("userId", u.id, "userName", u.name, "userType", u.type,
                        "latitude", u.lat, "longitude", u.lon, "distance", Math.round(dist)));
            }
        }
        found.sort(Comparator.comparingLong(m -> (Long) m.get("distance")));
        return StubServer.ok("result", found);
    }

    private Object sendHelpMsg(StubServer.Req r) {
        AccountApi.User u = server.account.byId(r.i("userId"));
        if (u == null) {
            return StubServer.fail("010003", "该账号没注册");
        }
        if (!r.has("latitude") || !r.has("longitude") || !r.has("tribeId")) {
            return StubServer.fail("010005", "参数不完整");
        }
        for (Emergency e : emergencies) {
            if (e.userId == u.id && e.tribeId.equals(r.p("tribeId"))) {
                return StubServer.ok("respContent", "求助已发送", "emergencyId", e.id);
            }
        }
        Emergency e = new Emergency();
        e.id = emergencies.size() + 1;
        e.userId = u.id;
        e.type = r.p("helpMsgType");
        e.lat = r.p("latitude");
        e.lon = r.p("longitude");
        e.voice = r.p("helpMsgMark");
        e.tribeId = r.p("tribeId");
        e.moreInfo = r.p("moreInfo");
        e.time = System.currentTimeMillis();
        for (String id : r.p("helpVolIdList").split(",")) {
            AccountApi.User vol = server.account.byId(parse(id));
            if (vol != null && vol.id != u.id) {
                e.deals.put(vol.id, "0");
            }
        }
        emergencies.add(e);
        for (Integer volId : e.deals.keySet()) {
            String push = Json.write(Json.obj("longitude", e.lon, "latitude", e.lat, "emergencyMsg", e.voice,
                    "userId", String.valueOf(u.id), "userName", u.name, "mobilePhone", u.phone,
                    "tribeId", e.tribeId, "emergencyId", String.valueOf(e.id), "moreInfo", e.moreInfo));
            pushes.put(volId, push);
            StubServer.log("push to userId_" + volId + ": " + push);
        }
        return StubServer.ok("respContent", "求助已发送", "emergencyId", e.id);
    }

    private static Integer parse(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private Object volDeal(StubServer.Req r) {
        Emergency e = byId(r.i("emergencyId"));
        if (e == null) {
            return StubServer.fail("020001", "求助不存在");
        }
        AccountApi.User vol = server.account.byId(r.i("volId"));
        String flag = r.p("dealFlag");
        if (vol == null || !flag.matches("[123]")) {
            return StubServer.fail("010005", "参数不完整");
        }
        e.deals.put(vol.id, flag);
        return StubServer.ok("respContent", "处理成功");
    }

    private Object updateEmergency(StubServer.Req r) {
        Emergency e = byId(r.i("emergencyId"));
        if (e == null) {
            return StubServer.fail("020001", "求助不存在");
        }
        if (!r.p("finishFlag").matches("[01]")) {
            return StubServer.fail("010005", "参数不完整");
        }
        e.finishFlag = r.p("finishFlag");
        return StubServer.ok("respContent", "处理成功");
    }

    private Object volList(StubServer.Req r, boolean dealtOnly) {
        Integer volId = r.i("volId");
        List<Emergency> rows = new ArrayList<>();
        for (Emergency e : emergencies) {
            String flag = volId == null ? null : e.deals.get(volId);
            if (flag != null && (!dealtOnly || !"0".equals(flag))) {
                rows.add(e);
            }
        }
        return list(r, rows, volId);
    }

    private Object queryEmergencyList(StubServer.Req r) {
        Integer userId = r.i("userId");
        List<Emergency> rows = new ArrayList<>();
        for (Emergency e : emergencies) {
            if (userId != null && e.userId == userId && (!r.has("tribeId") || r.p("tribeId").equals(e.tribeId))) {
                rows.add(e);
            }
        }
        return list(r, rows, null);
    }

    /** Filters, sorts and pages the rows as the parameters ask. */
    private Object list(StubServer.Req r, List<Emergency> rows, Integer volId) {
        long from = StubServer.parseTime(r.p("startTime"), false);
        long to = StubServer.parseTime(r.p("endTime"), true);
        String type = r.p("emergencyType");
        List<Emergency> kept = new ArrayList<>();
        for (Emergency e : rows) {
            if ((from < 0 || e.time >= from) && (to < 0 || e.time <= to)
                    && (type.isEmpty() || "全部".equals(type) || type.equals(e.type))
                    && (!r.has("finishFlag") || r.p("finishFlag").equals(e.finishFlag))) {
                kept.add(e);
            }
        }
        Comparator<Emergency> byTime = Comparator.comparingLong(e -> e.time);
        kept.sort("true".equals(r.p("isAsc")) ? byTime : byTime.reversed());
        Integer page = r.i("start");
        Integer size = r.i("pageSize");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Emergency e : StubServer.page(kept, page == null ? 0 : page, size == null || size < 1 ? 10 : size)) {
            out.add(row(e, volId));
        }
        return StubServer.ok("list", out, "curPage", String.valueOf(page == null ? 1 : page),
                "total", kept.size());
    }

    private Map<String, Object> row(Emergency e, Integer volId) {
        AccountApi.User u = server.account.byId(e.userId);
        StringBuilder volunteers = new StringBuilder();
        for (Map.Entry<Integer, String> d : e.deals.entrySet()) {
            AccountApi.User vol = server.account.byId(d.getKey());
            if (vol != null && ("1".equals(d.getValue()) || "3".equals(d.getValue()))) {
                volunteers.append(volunteers.length() > 0 ? "," : "").append(vol.name);
            }
        }
        String association = volId == null ? "" : e.deals.getOrDefault(volId, "0");
        return Json.obj("emergencyId", String.valueOf(e.id), "userId", String.valueOf(e.userId),
                "userName", u.name, "mobilePhone", u.phone, "emergencyType", e.type,
                "emergencyTime", StubServer.format("yyyy/MM/dd HH:mm:ss", e.time),
                "latitude", e.lat, "longitude", e.lon, "emergencyVoiceMsg", e.voice, "tribeId", e.tribeId,
                "finishFlag", e.finishFlag, "moreInfo", e.moreInfo, "volunteer", volunteers.toString(),
                "associationType", association);
    }

    private Object getByTribe(StubServer.Req r) {
        Emergency found = null;
        for (Emergency e : emergencies) {
            if (e.tribeId.equals(r.p("triberId"))) {
                found = e;
            }
        }
        if (found == null) {
            return StubServer.fail("020001", "求助不存在");
        }
        return StubServer.ok("object", row(found, null));
    }

    private Object queryUsersPosition(StubServer.Req r) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : r.p("userIds").split(",")) {
            AccountApi.User u = server.account.byId(parse(id));
            if (u == null || u.posTime == 0) {
                continue;
            }
            Map<String, Object> m = Json.obj("userId", String.valueOf(u.id),
                    "realName", u.realName.isEmpty() ? u.name : u.realName, "mobilePhone", u.phone,
                    "latitude", String.valueOf(u.lat), "longitude", String.valueOf(u.lon),
                    "time", StubServer.format("yyyy-MM-dd HH:mm:ss", u.posTime));
            String address = server.addressOf(u.lat, u.lon, true);
            if (!address.isEmpty()) {
                m.put("address", address);
            }
            out.add(m);
        }
        return StubServer.ok("result", out);
    }
}
