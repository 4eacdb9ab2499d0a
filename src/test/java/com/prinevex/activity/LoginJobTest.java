package com.prinevex.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import com.calroVo.R;
import com.prinevex.JobTestBase;
import com.prinevex.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginJobTest extends JobTestBase {

    private LoginActivity login(String phone, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.loginPhone)).setText(phone);
        ((EditText) activity.findViewById(R.id.loginPassword)).setText(password);
        ((Button) activity.findViewById(R.id.login)).performClick();
        feedFix(39.9087, 116.3975, "北京市东城区天安门");
        return activity;
    }

    @Test
    public void emptyPhoneOrPasswordIsRefused() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.login).performClick();
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.loginPhone)).setText("13800000001");
        activity.findViewById(R.id.login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registeredUserReachesHomeGridOfItsType() {
        LoginActivity activity = login("13800000001", "123456");
        waitFor("home screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, SharedPreferencesHelper.get().getInt("userID", -1));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(5, ((GridView) home.findViewById(R.id.main_grid)).getAdapter().getCount());

        SharedPreferencesHelper.get().edit().putString("userType", "2").commit();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(3, ((GridView) home.findViewById(R.id.main_grid)).getAdapter().getCount());
    }

    @Test
    public void wrongPasswordShowsServersMessage() {
        LoginActivity activity = login("13800000001", "654321");
        waitFor("refusal", () -> ShadowToast.getLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, SharedPreferencesHelper.get().getInt("userID", -1));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
