/*
 * Stand-in server, information. Items come from the seed, each with a code:
 * 101-110 knowledge, 201-205 warnings (火警, 治安, 交通, 卫生防疫, 自然灾害), 301 community notices.
 *   /queryInfoNoticeList             infoType (any code), msgId (one item, for the detail page),
 *                                    onlyTitle ("true" leaves out contentPlain), isAsc, start
 *   /queryInfoPushComBulltenMsgList  userType, areaId, msgId, isAsc, start: the notices (3xx)
 *   /queryInfoPushWaringMsgList      userType, areaId, intoTypeId, msgId, isAsc, start: the warnings (2xx)
 * Pages of 10 from start=1 (missing = 1); newest first unless isAsc=true; curPage = the page sent.
 * An item is for every user type when its receiveUserType is empty, else for the types it lists;
 * for every area when its receiveAaraId is "-1", else for that areaId.
 * Item fields: id, title, contentPlain, sendTime (epoch ms), status, sendUser, intoType and
 * intoTypeId (the code), intoTypeName, receiveUserType, receiveAaraId, sendStatus, pushType.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

class InfoApi {

    static final class Item {
        int id;
        int code;
        String title;
        String content;
        String typeName;
        long sendTime;
        int status;
        int sendUser;
        String userTypes;
        String area;
        int sendStatus;
        int pushType;
    }

    private final List<Item> items = new ArrayList<>();

    InfoApi(StubServer s) {
        s.route("/queryInfoNoticeList", r -> query(r, 0, r.p("infoType"), false));
        s.route("/queryInfoPushComBulltenMsgList", r -> query(r, 300, r.p("intoTypeId"), true));
        s.route("/queryInfoPushWaringMsgList", r -> query(r, 200, r.p("intoTypeId"), true));
    }

    void seed(Map<String, String> m) {
        Item it = new Item();
        it.id = Integer.parseInt(m.get("id"));
        it.code = Integer.parseInt(m.get("code"));
        it.title = m.get("title");
        it.content = m.getOrDefault("content", "");
        it.typeName = m.getOrDefault("typeName", "");
        it.sendTime = StubServer.when(m.get("at"));
        it.status = Integer.parseInt(m.getOrDefault("status", "1"));
        it.sendUser = Integer.parseInt(m.getOrDefault("sendUser", "1"));
        it.userTypes = m.getOrDefault("userTypes", "");
        it.area = m.getOrDefault("area", "-1");
        it.sendStatus = Integer.parseInt(m.getOrDefault("sendStatus", "1"));
        it.pushType = Integer.parseInt(m.getOrDefault("pushType", "1"));
        items.add(it);
    }

    /**
     * The items of one group (200 warnings, 300 notices; 0 = any group, then the code is needed), of
     * the given code when one is given; pushed groups are also filtered by user type and area.
     */
    private Object query(StubServer.Req r, int group, String code, boolean pushed) {
        if (group == 0 && code.isEmpty()) {
            return StubServer.fail("010005", "参数不完整");
        }
        List<Item> kept = new ArrayList<>();
        for (Item it : items) {
            if ((group != 0 && it.code / 100 * 100 != group) || (!code.isEmpty() && !code.equals(String.valueOf(it.code)))
                    || (r.has("msgId") && !r.p("msgId").equals(String.valueOf(it.id)))) {
                continue;
            }
            if (pushed && !(forUserType(it, r.p("userType")) && forArea(it, r.p("areaId")))) {
                continue;
            }
            kept.add(it);
        }
        Comparator<Item> byTime = Comparator.comparingLong(it -> it.sendTime);
        kept.sort("true".equals(r.p("isAsc")) ? byTime : byTime.reversed());
        Integer page = r.i("start");
        int curPage = page == null || page < 1 ? 1 : page;
        boolean onlyTitle = "true".equals(r.p("onlyTitle"));
        List<Map<String, Object>> out = new ArrayList<>();
        for (Item it : StubServer.page(kept, curPage, 10)) {
            Map<String, Object> m = Json.obj("id", it.id, "title", it.title, "contentPlain", it.content,
                    "sendTime", it.sendTime, "status", it.status, "sendUser", it.sendUser, "intoType", it.code,
                    "intoTypeId", it.code, "intoTypeName", it.typeName, "receiveUserType", it.userTypes,
                    "receiveAaraId", it.area, "sendStatus", it.sendStatus, "pushType", it.pushType);
            if (onlyTitle) {
                m.remove("contentPlain");
            }
            out.add(m);
        }
        return StubServer.ok("list", out, "curPage", String.valueOf(curPage), "total", kept.size());
    }

    private static boolean forUserType(Item it, String userType) {
        return it.userTypes.isEmpty() || Arrays.asList(it.userTypes.split(",")).contains(userType);
    }

    private static boolean forArea(Item it, String areaId) {
        return "-1".equals(it.area) || it.area.isEmpty() || it.area.equals(areaId);
    }
}
