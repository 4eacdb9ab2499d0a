/*
 * Builds the login screen from the package's launch intent and prints its visible text tree. When
 * a phone property is given, it fills in the form and clicks login. It then registers a geocoder
 * address, simulates a location, and runs the main looper for up to 15 s waiting for another
 * screen to be started, which it builds and prints too. print walks the view tree depth first, so
 * the indentation of the output mirrors the nesting of the views.
 */
package com.prinevex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.calroVo.R;
import com.prinevex.activity.LoginActivity;
import com.prinevex.application.MyApplication;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, as Android would: MyApplication, then the launcher LoginActivity,
 * and prints what the first screen shows. With -Dphone=... -Dpassword=... it logs in against the server that
 * HttpUtil points at (-Dcalrovo.url, default http://127.0.0.1:8080/consumer) and prints the home screen.
 * Run: mvn -q test -Dtest=StartApp [-Dphone=13800000001 -Dpassword=123456]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup runs the whole start-up sequence up to visible, so the window holds what a user
        // would see.
        Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        System.out.println("== " + login.getClass().getSimpleName());
        print(login.getWindow().getDecorView(), "");
        String phone = System.getProperty("phone");
        // Without -Dphone the run ends after the first screen and sends nothing to the server.
        if (phone == null) {
            return;
        }
        ((EditText) login.findViewById(R.id.loginPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(System.getProperty("password", ""));
        login.findViewById(R.id.login).performClick();
        // The geocoder address is registered before the location is simulated, so a reverse lookup
        // of that position returns it.
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "北京市东城区天安门");
        shadowOf(MyApplication.getInstance().mLocationClient.getGeocoder())
                .setFromLocation(Collections.singletonList(address));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9087);
        fix.setLongitude(116.3975);
        shadowOf((LocationManager) login.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Polls for up to 15 s, running main-looper tasks every 50 ms so network callbacks arrive,
        // and stops early once an activity start is recorded.
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(login).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // This takes the recorded intent. It is null if login started no screen in time, in which
        // case only the toast is printed.
        Intent next = shadowOf(login).getNextStartedActivity();
        System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        if (next != null) {
            Activity home = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("== " + home.getClass().getSimpleName());
            print(home.getWindow().getDecorView(), "");
        }
    }

    private static void print(View v, String indent) {
        // A view that is not visible is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            // EditText and Button both extend TextView; each gets its own label, and any other
            // TextView is printed as text.
            String kind = v instanceof EditText ? "field" : v instanceof Button ? "button" : "text";
            System.out.println(indent + kind + ": " + ((TextView) v).getText());
        }
        // A GridView prints its adapter's items through toString instead of its child views, so
        // tiles that are not laid out still appear.
        if (v instanceof GridView) {
            GridView grid = (GridView) v;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                System.out.println(indent + "tile: " + grid.getAdapter().getItem(i));
            }
        } else if (v instanceof ViewGroup) {
            // Every other group recurses into its children with two more spaces of indent.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
