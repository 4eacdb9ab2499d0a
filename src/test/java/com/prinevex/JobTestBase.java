/*
 * Base for the Robolectric job tests. Before each test it starts a StubServer, points HttpUtil's
 * three addresses at it and grants phone and location permissions; after each test it stops the
 * server. Subclasses use its helpers to run the main looper while background network threads
 * answer, feed a location with its geocoder address, upload a voice file, call the server directly
 * and store a login. Because HttpUtil's addresses are static, they keep pointing at the last
 * server until the next setup replaces them.
 */
package com.prinevex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.prinevex.application.MyApplication;
import com.prinevex.utils.HttpUtil;
import com.prinevex.utils.SharedPreferencesHelper;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Starts the stand-in server for each test and points the app's settings at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

    /**
     * A new server per test, started in startServer and stopped in stopServer.
     */
    protected StubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = StubServer.startForTests();
        // These fields are static, so they must be set before any screen under test reads them.
        HttpUtil.url = server.backendUrl();
        HttpUtil.gpsUrl = server.gpsUrl();
        HttpUtil.deviceUrl = server.deviceUrl();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, while the app's network threads work. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // A 15 s budget counted from the call. fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Runs the queued main-looper tasks so that callbacks posted by network threads are
            // delivered. The condition is rechecked only after this and a 20 ms sleep.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A GPS fix with its address, as the device and the geocoder would give it. */
    protected void feedFix(double lat, double lon, String addressLine) {
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, addressLine);
        address.setLatitude(lat);
        address.setLongitude(lon);
        // The geocoder result is set before the location is simulated, so the app's reverse lookup
        // of this position yields addressLine.
        shadowOf(MyApplication.getInstance().mLocationClient.getGeocoder())
                .setFromLocation(Collections.singletonList(address));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** Stores a voice file on the server as the send screen does; returns its filePath ("/upLoadFile/..."). */
    protected String uploadVoice() throws Exception {
        File file = File.createTempFile("voice", ".amr");
        file.deleteOnExit();
        // The content starts with the AMR file header line, so the file looks like an AMR voice
        // recording.
        Files.write(file.toPath(), "#!AMR\nvoice".getBytes("UTF-8"));
        RequestParams params = new RequestParams();
        params.addBodyParameter("file", file);
        params.addBodyParameter("path", "1");
        // A one-element array lets the anonymous callback hand back the reply. On failure it stays
        // null, so waitFor times out instead of returning.
        String[] answer = {null};
        new HttpUtils().send(HttpRequest.HttpMethod.POST, server.backendUrl() + "/upLoadFile", params,
                new RequestCallBack<String>() {
                    public void onSuccess(ResponseInfo<String> response) {
                        answer[0] = response.result;
                    }

                    public void onFailure(HttpException error, String msg) {
                    }
                });
        waitFor("upload", () -> answer[0] != null);
        // The reply must be JSON with a filePath field, which the callers then use as the voice
        // path.
        return new JSONObject(answer[0]).getString("filePath");
    }

    /** Asks the stand-in server directly, as another device or the back office would. */
    protected JSONObject serverPost(String path, String query) throws Exception {
        // Parameters travel in the query string with an empty POST body. getInputStream throws for
        // an error status, which fails the test.
        HttpURLConnection conn = (HttpURLConnection) new URL(server.backendUrl() + path + "?" + query).openConnection();
        conn.setRequestMethod("POST");
        try (InputStream in = conn.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** The login state that LoginActivity stores for a seed user. */
    protected void signedInAs(int userId, String userName, String userType) {
        // commit writes synchronously, so a screen built next reads these values. The phone is
        // "1380000000" followed by the id, so user 1 gets 13800000001.
        SharedPreferencesHelper.get().edit().putInt("userID", userId).putString("userName", userName)
                .putString("userType", userType).putString("phone", "1380000000" + userId).commit();
    }
}
