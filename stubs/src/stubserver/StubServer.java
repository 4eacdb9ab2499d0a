/*
 * Stand-in for the three servers the app talks to: its own backend (HttpUtil.url), the
 * vehicle-tracker platform (HttpUtil.gpsUrl, the *.do calls) and the device web service
 * (HttpUtil.deviceUrl, under /device/). One plain Java program on the JDK's HttpServer, state in
 * memory, seeded from a data file (system property "stubserver.seed", default
 * stubs/server/seed.txt relative to the working directory).
 *
 * This file is the HTTP plumbing: parameters from the query string, a form body or a multipart
 * body; JSON answers in UTF-8; routing to the area files (AccountApi, FileApi, HelpApi, InfoApi,
 * DeviceApi, TrackerApi, DeviceService); the seed; shared helpers (times, distances, addresses).
 *
 * Backend paths are served at the root and also under /consumer/ (the app's base has a path, so
 * its "//updateDeviceInfo" only reaches a server when HttpUtil.url ends in a path such as
 * http://127.0.0.1:PORT/consumer; runs of "/" in a path count as one).
 *
 * By hand:  java -cp <classes> stubserver.StubServer [port]   (default 8080)
 * In tests: StubServer s = StubServer.startForTests(); ... s.backendUrl(), s.gpsUrl(),
 *           s.deviceUrl(), StubServer.lastCode(phone), StubServer.lastPush(volId) ... s.stop();
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    /** The server started last; the static test helpers read it. */
    private static volatile StubServer current;

    interface Route {
        Object handle(Req r) throws Exception;
    }

    /** A file answer instead of JSON. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One uploaded file of a multipart body. */
    static final class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    /** A request: its path and parameters (query, form body and multipart fields together). */
    static final class Req {
        final String path;
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Part> files = new HashMap<>();

        Req(String path) {
            this.path = path;
        }

        /** The parameter's value, "" when it is missing. */
        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        boolean has(String name) {
            return !p(name).isEmpty();
        }

        /** The parameter as an int, or null when it is missing or not a number (e.g. "null"). */
        Integer i(String name) {
            try {
                return Integer.valueOf(p(name));
            } catch (NumberFormatException e) {
                return null;
            }
        }

        double d(String name, double def) {
            try {
                return Double.parseDouble(p(name));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private final Map<String, Route> routes = new HashMap<>();
    private final List<Object[]> places = new ArrayList<>();
    private HttpServer http;
    private ExecutorService executor;
    File fileDir;

    AccountApi account;
    FileApi files;
    HelpApi help;
    InfoApi info;
    DeviceApi devices;
    TrackerApi tracker;
    DeviceService deviceService;

    /** Starts on a free port with a fresh seed; the tests' entry. */
    public static StubServer startForTests() {
        StubServer s = new StubServer();
        try {
            s.start(0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return s;
    }

    /** Loads the seed afresh and starts listening on 127.0.0.1:port (0 = a free port). */
    public void start(int port) throws IOException {
        routes.clear();
        places.clear();
        account = new AccountApi(this);
        files = new FileApi(this);
        help = new HelpApi(this);
        info = new InfoApi(this);
        devices = new DeviceApi(this);
        tracker = new TrackerApi(this);
        deviceService = new DeviceService(this);
        fileDir = Files.createTempDirectory("stubserver-files").toFile();
        loadSeed(new File(System.getProperty("stubserver.seed", "stubs/server/seed.txt")));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        current = this;
        log("listening on http://127.0.0.1:" + port() + " (backend " + backendUrl() + ", tracker "
                + gpsUrl() + ", device service " + deviceUrl() + ")");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
            File[] stored = fileDir.listFiles();
            for (File f : stored == null ? new File[0] : stored) {
                f.delete();
            }
            fileDir.delete();
            log("stopped");
        }
    }

    /** The value for HttpUtil.url. */
    public String backendUrl() {
        return "http://127.0.0.1:" + port() + "/consumer";
    }

    /** The value for HttpUtil.gpsUrl. */
    public String gpsUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The value for HttpUtil.deviceUrl. */
    public String deviceUrl() {
        return "http://127.0.0.1:" + port() + "/device";
    }

    /** The last verification code made for the phone (also written to the log), or null. */
    public static String lastCode(String phone) {
        StubServer s = current;
        if (s == null) {
            return null;
        }
        synchronized (s) {
            return s.account.lastCode(phone);
        }
    }

    /**
     * The push payload (the JSON text the app reads from the notification's extra "key1") last sent
     * to the volunteer by /sendHelpMsg, or null.
     */
    public static String lastPush(int volId) {
        StubServer s = current;
        if (s == null) {
            return null;
        }
        synchronized (s) {
            return s.help.lastPush(volId);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new StubServer().start(port);
    }

    void route(String path, Route r) {
        routes.put(path, r);
    }

    static void log(String s) {
        System.out.println("[stubserver] " + s);
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = Json.obj("respCode", "000000", "respContent", "成功");
        m.putAll(Json.obj(kv));
        return m;
    }

    static Map<String, Object> fail(String code, String message) {
        return Json.obj("respCode", code, "respContent", message);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        if (path.startsWith("/consumer/")) {
            path = path.substring("/consumer".length());
        }
        Req r = new Req(path);
        int status = 200;
        String type = "application/json;charset=UTF-8";
        byte[] body;
        try {
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            byte[] in = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(ct, in, r);
            } else if (in.length > 0 && (ct == null || ct.toLowerCase().contains("x-www-form-urlencoded"))) {
                parseForm(new String(in, StandardCharsets.UTF_8), r.params);
            }
            Route route = routes.get(path);
            Object out;
            if (route == null) {
                status = 404;
                out = fail("404", "没有这个接口: " + path);
            } else {
                synchronized (this) {
                    out = route.handle(r);
                }
            }
            if (out instanceof Raw) {
                Raw raw = (Raw) out;
                status = raw.status;
                type = raw.type;
                body = raw.body;
            } else {
                body = Json.write(out).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            body = Json.write(fail("999999", "服务器错误: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        log(ex.getRequestMethod() + " " + path + " " + r.params.keySet() + " -> " + status + " "
                + (type.startsWith("application/json") ? abbreviate(new String(body, StandardCharsets.UTF_8))
                        : body.length + " bytes"));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    private static String abbreviate(String s) {
        return s.length() > 300 ? s.substring(0, 300) + "..." : s;
    }

    private static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(String contentType, byte[] body, Req r) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].trim();
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, start);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            String name = headerValue(head, "name");
            String fileName = headerValue(head, "filename");
            if (name != null) {
                if (fileName != null) {
                    r.files.put(name, new Part(fileName, data));
                } else {
                    r.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-disposition")) {
                for (String item : line.split(";")) {
                    String t = item.trim();
                    if (t.startsWith(key + "=")) {
                        String v = t.substring(key.length() + 1);
                        return v.startsWith("\"") ? v.substring(1, v.length() - 1) : v;
                    }
                }
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- seed ----

    /**
     * Reads the seed: one record a line, "kind|key=value|key=value..."; "#" starts a comment line.
     * Kinds: user, info, device, fix, place (see the seed file's head).
     */
    private void loadSeed(File f) throws IOException {
        int n = 0;
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] fields = line.split("\\|");
            Map<String, String> m = new HashMap<>();
            for (int i = 1; i < fields.length; i++) {
                int eq = fields[i].indexOf('=');
                if (eq > 0) {
                    m.put(fields[i].substring(0, eq).trim(), fields[i].substring(eq + 1).trim());
                }
            }
            switch (fields[0].trim()) {
                case "user": account.seed(m); break;
                case "info": info.seed(m); break;
                case "device": devices.seed(m); break;
                case "fix": devices.seedFix(m); break;
                case "place": places.add(new Object[]{m.get("name"), Double.parseDouble(m.get("lat")),
                        Double.parseDouble(m.get("lon"))}); break;
                default: throw new IOException("seed: unknown kind in line: " + line);
            }
            n++;
        }
        log("seed " + f + ": " + n + " records");
    }

    /**
     * A seed time: "-5m", "-30s", "-2h" (before now), "-1d08:30:00" (a day relative to today, at
     * that local time), "" (now).
     */
    static long when(String s) {
        long now = System.currentTimeMillis();
        if (s == null || s.isEmpty()) {
            return now;
        }
        int d = s.indexOf('d');
        if (d > 0) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(s.substring(0, d)));
            String[] hms = s.substring(d + 1).split(":");
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hms[0]));
            c.set(Calendar.MINUTE, Integer.parseInt(hms[1]));
            c.set(Calendar.SECOND, Integer.parseInt(hms[2]));
            c.set(Calendar.MILLISECOND, 0);
            return c.getTimeInMillis();
        }
        long n = Long.parseLong(s.substring(0, s.length() - 1));
        switch (s.charAt(s.length() - 1)) {
            case 's': return now + n * 1000L;
            case 'm': return now + n * 60000L;
            case 'h': return now + n * 3600000L;
            default: throw new IllegalArgumentException("seed time " + s);
        }
    }

    // ---- shared helpers ----

    static String format(String pattern, long ms) {
        return new SimpleDateFormat(pattern).format(ms);
    }

    static String formatUtc(String pattern, long ms) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(ms);
    }

    /**
     * A time parameter: epoch milliseconds, "yyyy-M-d H:m:s" or "yyyy-M-d" (then the day's start, or
     * its end when endOfDay). -1 when empty or unreadable.
     */
    static long parseTime(String s, boolean endOfDay) {
        if (s == null || s.trim().isEmpty()) {
            return -1;
        }
        s = s.trim().replace('/', '-');
        if (s.matches("\\d{10,}")) {
            return Long.parseLong(s);
        }
        try {
            if (s.contains(":")) {
                return new SimpleDateFormat("yyyy-M-d H:m:s").parse(s).getTime();
            }
            long day = new SimpleDateFormat("yyyy-M-d").parse(s).getTime();
            return endOfDay ? day + 86400000L - 1 : day;
        } catch (ParseException e) {
            return -1;
        }
    }

    /** Great-circle distance in metres (haversine). */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** An address from the nearest seed place ("王府井附近"), or "" when the seed has none. */
    String addressOf(double lat, double lon, boolean chinese) {
        Object[] best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Object[] p : places) {
            double dist = distance(lat, lon, (Double) p[1], (Double) p[2]);
            if (dist < bestDistance) {
                bestDistance = dist;
                best = p;
            }
        }
        if (best == null) {
            return "";
        }
        return chinese ? best[0] + "附近" : "Near " + best[0];
    }

    /** One page (from 1) of rows, pageSize a page; page <= 0 gives all rows. */
    static <T> List<T> page(List<T> rows, int page, int pageSize) {
        if (page <= 0) {
            return rows;
        }
        int from = Math.min(rows.size(), (page - 1) * pageSize);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + pageSize)));
    }
}
