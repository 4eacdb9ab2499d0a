/*
 * Stand-in server, accounts: the backend's user calls and the account calls
 * of the register, reset-password and rebind-phone screens, whose paths are defined here:
 *
 *   /getCode        phone                                    a 6-digit code for the phone, valid
 *                                                            10 minutes, written to the log (no SMS)
 *   /regist         phone, code, userName, password          a new ordinary user (type "1"); answers userId
 *   /resetPassword  phone, code, password                    the account's new password
 *   /rebindPhone    userId, oldPhone, oldCode, newPhone, newCode   the login phone changed
 *
 * password (and /login's userPwd) is always the MD5 hex of the password (MD5.encrypByMd5).
 * respCode: 000000 ok; 010001 wrong or expired code; 010002 phone already registered;
 * 010003 account not registered; 010004 wrong password; 010005 parameter missing;
 * 010006 not allowed for this user type.
 * User types: "1" ordinary, "2" official, "3" volunteer, "4" volunteer awaiting approval.
 */
package stubserver;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

class AccountApi {

    static final class User {
        int id;
        String phone;
        String pwd;
        String name;
        String type;
        String realName = "";
        String identifyCard = "";
        String address = "";
        String headImage = "";
        String deviceToken = "";
        boolean loggedIn;
        /** The latest position and when it came; time 0 = none yet. */
        double lat;
        double lon;
        long posTime;
    }

    private static final long CODE_LIFE = 10 * 60 * 1000L;

    final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Random random = new Random();
    private int nextId = 1;

    AccountApi(StubServer s) {
        s.route("/login", this::login);
        s.route("/logout", this::logout);
        s.route("/getUserInfo", this::getUserInfo);
        s.route("/updateUserInfo", this::updateUserInfo);
        s.route("/becomeVolunteer", this::becomeVolunteer);
        s.route("/getCode", this::getCode);
        s.route("/regist", this::regist);
        s.route("/resetPassword", this::resetPassword);
        s.route("/rebindPhone", this::rebindPhone);
    }

    void seed(Map<String, String> m) {
        User u = new User();
        u.id = Integer.parseInt(m.get("id"));
        u.phone = m.get("phone");
        u.pwd = m.get("pwd").toLowerCase();
        u.name = m.getOrDefault("name", u.phone);
        u.type = m.getOrDefault("type", "1");
        u.realName = m.getOrDefault("realName", "");
        u.identifyCard = m.getOrDefault("identifyCard", "");
        u.address = m.getOrDefault("address", "");
        if (m.containsKey("lat")) {
            u.lat = Double.parseDouble(m.get("lat"));
            u.lon = Double.parseDouble(m.get("lon"));
            u.posTime = StubServer.when(m.get("at"));
        }
        users.put(u.id, u);
        nextId = Math.max(nextId, u.id + 1);
    }

    User byPhone(String phone) {
        for (User u : users.values()) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    User byId(Integer id) {
        return id == null ? null : users.get(id);
    }

    String lastCode(String phone) {
        String[] c = codes.get(phone);
        return c == null ? null : c[0];
    }

    private boolean codeOk(String phone, String code) {
        String[] c = codes.get(phone);
        return c != null && c[0].equals(code) && System.currentTimeMillis() - Long.parseLong(c[1]) <= CODE_LIFE;
    }

    /** Uses up the phone's code when it matches and is still valid. */
    private boolean takeCode(String phone, String code) {
        return codeOk(phone, code) && codes.remove(phone) != null;
    }

    private static Map<String, Object> missing() {
        return StubServer.fail("010005", "参数不完整");
    }

    private static Map<String, Object> notRegistered() {
        return StubServer.fail("010003", "该账号没注册");
    }

    private Object login(StubServer.Req r) {
        if (!r.has("loginName") || !r.has("userPwd")) {
            return missing();
        }
        User u = byPhone(r.p("loginName"));
        if (u == null) {
            return notRegistered();
        }
        if (!u.pwd.equalsIgnoreCase(r.p("userPwd"))) {
            return StubServer.fail("010004", "密码错误");
        }
        u.loggedIn = true;
        u.deviceToken = r.p("deviceToken");
        return StubServer.ok("respContent", "登录成功", "userId", u.id, "userName", u.name,
                "userType", u.type, "mobilePhone", u.phone);
    }

    private Object logout(StubServer.Req r) {
        User u = byId(r.i("userId"));
        if (u == null) {
            return notRegistered();
        }
        u.loggedIn = false;
        u.deviceToken = "";
        return StubServer.ok("respContent", "退出成功");
    }

    private Object getUserInfo(StubServer.Req r) {
        User u = byId(r.i("userId"));
        if (u == null) {
            return notRegistered();
        }
        // result is the text of a JSON object: the screens read it with getString and parse it again
        return StubServer.ok("result", Json.write(Json.obj("userId", u.id, "userName", u.name,
                "mobilePhone", u.phone, "userType", u.type, "realName", u.realName,
                "identifyCard", u.identifyCard, "address", u.address, "headImage", u.headImage)));
    }

    /** Changes the fields sent (realName, identifyCard, address, userName, headImage); others stay. */
    private Object updateUserInfo(StubServer.Req r) {
        User u = byId(r.i("userId"));
        if (u == null) {
            return notRegistered();
        }
        if (r.params.containsKey("realName")) {
            u.realName = r.p("realName");
        }
        if (r.params.containsKey("identifyCard")) {
            u.identifyCard = r.p("identifyCard");
        }
        if (r.params.containsKey("address")) {
            u.address = r.p("address");
        }
        if (r.has("userName")) {
            u.name = r.p("userName");
        }
        if (r.params.containsKey("headImage")) {
            u.headImage = r.p("headImage");
        }
        return StubServer.ok("respContent", "修改成功");
    }

    /** An ordinary user becomes a volunteer awaiting approval ("4"); asking again changes nothing. */
    private Object becomeVolunteer(StubServer.Req r) {
        User u = byId(r.i("userId"));
        if (u == null) {
            return notRegistered();
        }
        if ("3".equals(u.type)) {
            return StubServer.fail("010006", "您已经是志愿者");
        }
        if ("2".equals(u.type)) {
            return StubServer.fail("010006", "公务人员不能申请志愿者");
        }
        u.type = "4";
        return StubServer.ok("respContent", "申请已提交,等待审核", "userType", u.type);
    }

    private Object getCode(StubServer.Req r) {
        String phone = r.p("phone");
        if (phone.isEmpty()) {
            return missing();
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        StubServer.log("verification code for " + phone + ": " + code);
        return StubServer.ok("respContent", "验证码已发送");
    }

    private Object regist(StubServer.Req r) {
        String phone = r.p("phone");
        if (phone.isEmpty() || !r.has("code") || !r.has("password")) {
            return missing();
        }
        if (byPhone(phone) != null) {
            return StubServer.fail("010002", "该手机号已注册");
        }
        if (!takeCode(phone, r.p("code"))) {
            return StubServer.fail("010001", "验证码错误");
        }
        User u = new User();
        u.id = nextId++;
        u.phone = phone;
        u.pwd = r.p("password").toLowerCase();
        u.name = r.has("userName") ? r.p("userName") : phone;
        u.type = "1";
        users.put(u.id, u);
        return StubServer.ok("respContent", "注册成功", "userId", u.id);
    }

    private Object resetPassword(StubServer.Req r) {
        String phone = r.p("phone");
        if (phone.isEmpty() || !r.has("code") || !r.has("password")) {
            return missing();
        }
        User u = byPhone(phone);
        if (u == null) {
            return notRegistered();
        }
        if (!takeCode(phone, r.p("code"))) {
            return StubServer.fail("010001", "验证码错误");
        }
        u.pwd = r.p("password").toLowerCase();
        return StubServer.ok("respContent", "密码修改成功");
    }

    private Object rebindPhone(StubServer.Req r) {
        String oldPhone = r.p("oldPhone");
        String newPhone = r.p("newPhone");
        if (oldPhone.isEmpty() || newPhone.isEmpty() || !r.has("oldCode") || !r.has("newCode")) {
            return missing();
        }
        User u = byId(r.i("userId"));
        if (u == null || !u.phone.equals(oldPhone)) {
            return StubServer.fail("010003", "原手机号不是该账号的手机号");
        }
        if (byPhone(newPhone) != null) {
            return StubServer.fail("010002", "该手机号已注册");
        }
        if (!codeOk(oldPhone, r.p("oldCode"))) {
            return StubServer.fail("010001", "原手机号验证码错误");
        }
        if (!takeCode(newPhone, r.p("newCode"))) {
            return StubServer.fail("010001", "新手机号验证码错误");
        }
        codes.remove(oldPhone);
        u.phone = newPhone;
        return StubServer.ok("respContent", "手机号绑定成功");
    }
}
