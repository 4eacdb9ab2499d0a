/*
 * Drives the login, registration and password-reset screens under Robolectric against the server,
 * checking that each path ends on MainActivity with the expected stored preferences. The private
 * login helper fills phone and password, clicks login and then feeds a position, so every test
 * that uses it gets that position after the click. reachesHome polls until some activity has been
 * started, then consumes that intent and checks it is MainActivity. Preferences read through
 * SharedPreferencesHelper carry each outcome from the screens to the assertions.
 */
package com.prinevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.baidu.mapapi.radar.RadarSearchManager;
import com.calroVo.R;
import com.prinevex.JobTestBase;
import com.prinevex.utils.SharedPreferencesHelper;

import android.os.Looper;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class LoginJobTest extends JobTestBase {

    /**
     * Builds a fresh LoginActivity, fills both fields and clicks login before any position is fed,
     * so the login starts with no location yet.
     */
    private LoginActivity login(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.loginPhone)).setText(phone);
        ((EditText) activity.findViewById(R.id.loginPassword)).setText(password);
        ((Button) activity.findViewById(R.id.login)).performClick();
        // Fed after the click on every login path here, the refused one too; these coordinates are
        // the ones positionReachesServerOnTheAppsTimer later expects the server to hold.
        feedFix(39.9087, 116.3975, "北京市东城区天安门");
        return activity;
    }

    /**
     * The button follows both fields: disabled while either is empty, enabled once both have text,
     * and disabled again as soon as the phone is cleared.
     */
    @Test
    public void loginIsEnabledOnlyWithPhoneAndPassword() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View login = activity.findViewById(R.id.login);
        assertFalse(login.isEnabled());
        ((EditText) activity.findViewById(R.id.loginPhone)).setText("13800000001");
        assertFalse(login.isEnabled());
        ((EditText) activity.findViewById(R.id.loginPassword)).setText("123456");
        assertTrue(login.isEnabled());
        ((EditText) activity.findViewById(R.id.loginPhone)).setText("");
        assertFalse(login.isEnabled());
    }

    @Test
    public void registeredUserReachesHomeGridOfItsType() {
        // Phone 13800000001 with the right password is user 1; the default -1 makes a missing
        // userID fail the check.
        reachesHome(login("13800000001", "123456"));
        assertEquals(1, SharedPreferencesHelper.get().getInt("userID", -1));
        assertFalse("no plain password kept without auto-login",
                SharedPreferencesHelper.get().getAll().containsValue("123456"));
        // The default user type gets five tiles in this order, and tile i must start screens[i].
        opensTiles(EmergencyHelpActivity.class, EarlyWarningMainActivity.class, EmergencyKnowledgeActivity.class,
                NewMessageActivity.class, LifeEmergencyAcitivity.class);

        // Rewriting userType to "2" and building a new home screen gives three tiles, so the grid
        // follows the stored type at creation.
        SharedPreferencesHelper.get().edit().putString("userType", "2").commit();
        opensTiles(EarlyWarningMainActivity.class, EmergencyKnowledgeActivity.class, NewMessageActivity.class);
    }

    /**
     * Builds a new home screen, checks the tile count equals the number of screens given, then
     * clicks each tile by position; getNextStartedActivity consumes each intent, so every click is
     * checked against its own start.
     */
    private static void opensTiles(Class<?>... screens) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.main_grid);
        assertEquals(screens.length, grid.getAdapter().getCount());
        for (int i = 0; i < screens.length; i++) {
            // A null view is passed, so the grid's click handling only gets the position and id.
            grid.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /**
     * With Autologon checked the first login stores the account; a second LoginActivity then
     * prefills the phone and logs in with no click once the next position arrives.
     */
    @Test
    public void savedLoginLogsInByItselfAtStart() {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) first.findViewById(R.id.Autologon)).setChecked(true);
        text(first, R.id.loginPhone, "13800000003");
        text(first, R.id.loginPassword, "123456");
        first.findViewById(R.id.login).performClick();
        feedFix(39.9087, 116.3975, "北京市东城区天安门");
        reachesHome(first);

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13800000003", ((EditText) again.findViewById(R.id.loginPhone)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the next fix, at the client's interval
        feedFix(39.9087, 116.3975, "北京市东城区天安门");
        reachesHome(again);
        // The radar search singleton holds the logged-in user's id as a string: "3" for phone
        // 13800000003.
        assertEquals("3", RadarSearchManager.getInstance().getUserID());
    }

    private void text(android.app.Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Polls with peek, which leaves the intent in place, then takes it, so a later check on the
     * same activity sees the next start rather than this one.
     */
    private void reachesHome(LoginActivity activity) {
        waitFor("home screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerThenLogInWithTheNewAccount() {
        // Registration needs a code sent to the phone; the test reads the code StubServer recorded
        // for that number and waits until registration finishes the activity before logging in
        // with the new account.
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        text(regist, R.id.registPhone, "13900000009");
        regist.findViewById(R.id.registRegetCode).performClick();
        // lastCode stays null until the code request for this number reaches the server, so it is
        // polled.
        waitFor("code", () -> StubServer.lastCode("13900000009") != null);
        text(regist, R.id.registCode, StubServer.lastCode("13900000009"));
        text(regist, R.id.registName, "新用户");
        text(regist, R.id.registPassword, "abc123");
        regist.findViewById(R.id.registBtn).performClick();
        waitFor("registered", regist::isFinishing);
        reachesHome(login("13900000009", "abc123"));
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        text(reset, R.id.editPhone, "13800000002");
        reset.findViewById(R.id.reGetCode).performClick();
        waitFor("code", () -> StubServer.lastCode("13800000002") != null);
        // A wrong code first: the server refuses, a toast appears and the screen stays open; then
        // the recorded code is accepted and the screen finishes.
        text(reset, R.id.resetPasswordCode, "wrong");
        text(reset, R.id.newpassword, "newpass");
        reset.findViewById(R.id.resetPassword).performClick();
        waitFor("wrong code refused", () -> ShadowToast.getLatestToast() != null);
        assertFalse(reset.isFinishing());
        text(reset, R.id.resetPasswordCode, StubServer.lastCode("13800000002"));
        reset.findViewById(R.id.resetPassword).performClick();
        waitFor("password changed", reset::isFinishing);
        // Only the new password is tried, so success shows the reset reached the server.
        reachesHome(login("13800000002", "newpass"));
    }

    @Test
    public void positionReachesServerOnTheAppsTimer() throws Exception {
        reachesHome(login("13800000001", "123456"));
        // Advances the main looper three seconds so the app's upload timer fires after login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("position upload", () -> {
            try {
                // Asks the server for user 1's position; any parse or network error counts as not
                // yet, so waitFor keeps polling until both coordinates match the fed ones.
                JSONObject me = serverPost("/queryUsersPosition", "userIds=1").getJSONArray("result").getJSONObject(0);
                return "39.9087".equals(me.getString("latitude")) && "116.3975".equals(me.getString("longitude"));
            } catch (Exception e) {
                return false;
            }
        });
        // After the upload the app shows the server's success answer as a toast.
        waitFor("the app's answer", () -> "服务器更新位置成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void wrongPasswordShowsServersMessage() {
        // The wrong password still runs the whole login, position included; the server's message
        // is shown as sent, no userID is stored and no screen is started.
        LoginActivity activity = login("13800000001", "654321");
        waitFor("refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, SharedPreferencesHelper.get().getInt("userID", -1));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
