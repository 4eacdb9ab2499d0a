/*
 * Exercises the personal centre reached from the home screen: showing the signed-in user, logging
 * out, editing personal data, applying as volunteer, uploading a head image and rebinding the
 * phone number. Screens are chained by hand: a helper clicks in one activity, takes the intent it
 * started through shadowOf and builds the next activity from that intent, so extras reach the next
 * screen as the app passes them. signedInAs from JobTestBase sets up the user before any screen is
 * built, and waitFor polls for results that depend on the server. Toasts are matched by text and
 * reset after each match.
 */
package com.prinevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calroVo.R;
import com.prinevex.JobTestBase;
import com.prinevex.common.Tools;
import com.prinevex.utils.SharedPreferencesHelper;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class PersonalJobTest extends JobTestBase {

    /** The home screen's title button opens the centre; waits for the user row. */
    private PersonalCenterActivity openCentre() {
        // Home is built first because the centre is created from the intent that home's title
        // button starts.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.main_back_btn).performClick();
        PersonalCenterActivity centre = Robolectric.buildActivity(PersonalCenterActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ListView row = centre.findViewById(R.id.personalMsg);
        // The list has no adapter until the user row is loaded, so a non-null adapter means the
        // row is ready.
        waitFor("user row", () -> row.getAdapter() != null);
        return centre;
    }

    /**
     * Inflates the row at position through the adapter with no recycled view and reads the text of
     * the view with id inside it, so the row is read without laying out the list.
     */
    private static String rowText(ListView list, int position, int id) {
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Clicks row position of list listId, asserts the started intent targets screen and builds
     * that screen from the intent; the intent is consumed, so each call checks a new start.
     */
    private static <T extends Activity> T openRow(Activity from, int listId, int position, Class<T> screen) {
        ListView list = from.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Personal data opened from the centre's user row, with the server's data filled in. */
    private PersonalDataActivity openData() {
        PersonalDataActivity data = openRow(openCentre(), R.id.personalMsg, 0, PersonalDataActivity.class);
        TextView phone = data.findViewById(R.id.personalPhone);
        // The phone field stays empty until the server's data arrives, so its length is polled.
        waitFor("personal data", () -> phone.length() > 0);
        return data;
    }

    private static void waitToast(String text) {
        waitFor("toast " + text, () -> ShadowToast.showedToast(text));
        // Clearing the recorded toasts makes the next waitToast for the same text wait for a new
        // toast instead of passing on this one.
        ShadowToast.reset();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * User type "3" is shown in the row as the volunteer label, next to the stored name.
     */
    @Test
    public void centreShowsNameAndTypeOfLoggedInUser() {
        signedInAs(3, "王五", "3");
        ListView row = openCentre().findViewById(R.id.personalMsg);
        assertEquals("王五", rowText(row, 0, R.id.headImgText));
        assertEquals("志愿者", rowText(row, 0, R.id.userLimits));
    }

    @Test
    public void logOutClearsStoredLoginAndReturnsToLoginScreen() {
        signedInAs(1, "张三", "1");
        // Sets both flags true first, so the checks below prove logout cleared them rather than
        // reading defaults.
        SharedPreferencesHelper.get().edit().putBoolean("isLogin", true).putBoolean(Tools.SAVEUSER, true).commit();
        PersonalCenterActivity centre = openCentre();
        centre.findViewById(R.id.logOut).performClick();
        waitFor("log out", centre::isFinishing);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        // The default 0 means userID must have been written as -1, not removed; the true defaults
        // below likewise need the flags written as false.
        assertEquals(-1, SharedPreferencesHelper.get().getInt("userID", 0));
        assertFalse(SharedPreferencesHelper.get().getBoolean("isLogin", true));
        assertFalse(SharedPreferencesHelper.get().getBoolean(Tools.SAVEUSER, true));
    }

    @Test
    public void editedDataIsShownAfterReopeningAndShortIdCardIsRefused() {
        signedInAs(2, "李四", "2");
        PersonalDataActivity data = openData();
        type(data, R.id.personalName, "李四光");
        // Seventeen characters, one short of 18, so saving is refused with a toast and the screen
        // stays open; the 18-character value ending in X is accepted.
        type(data, R.id.personalIDCard, "11010119800101123");
        data.findViewById(R.id.saveData).performClick();
        waitToast("身份证号不足18位");
        assertFalse(data.isFinishing());

        type(data, R.id.personalIDCard, "11010119800101123X");
        data.findViewById(R.id.saveData).performClick();
        waitFor("saved", data::isFinishing);
        // A fresh data screen loads again from the server, so the saved name and id card must have
        // reached it.
        data = openData();
        assertEquals("李四光", ((EditText) data.findViewById(R.id.personalName)).getText().toString());
        assertEquals("11010119800101123X", ((EditText) data.findViewById(R.id.personalIDCard)).getText().toString());
    }

    @Test
    public void applyingAsVolunteerMakesUserAwaitApproval() {
        signedInAs(1, "张三", "1");
        PersonalDataActivity data = openData();
        data.findViewById(R.id.applyVolunteer).performClick();
        waitFor("back to the centre", data::isFinishing);
        // Applying stores userType "4", which the centre shows as the awaiting-approval label and
        // which hides the apply button on the data screen.
        assertEquals("4", SharedPreferencesHelper.get().getString("userType", null));
        ListView row = openCentre().findViewById(R.id.personalMsg);
        assertEquals("待审核志愿者", rowText(row, 0, R.id.userLimits));
        assertEquals(View.GONE, openData().findViewById(R.id.applyVolunteer).getVisibility());
    }

    @Test
    public void headImageFromAlbumIsCroppedAndUploaded() {
        signedInAs(1, "张三", "1");
        PersonalDataActivity data = openData();
        data.findViewById(R.id.uploadHeadImg).performClick();
        // The upload button opens a popup window whose photo entry starts an ACTION_PICK request
        // for a result.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.photo).performClick();
        IntentForResult pick = shadowOf(data).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked image's content URI comes back as the pick result, and the screen then starts
        // a crop request for that same URI.
        shadowOf(data).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        IntentForResult crop = shadowOf(data).getNextStartedActivityForResult();
        assertEquals("content://media/external/images/media/7", crop.intent.getDataString());
        // The crop result carries a 100 by 100 bitmap in the data extra; after the upload toast,
        // 1.png, named after user 1, must exist with content beside the files directory.
        shadowOf(data).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        waitToast("上传头像成功");
        assertTrue(new File(data.getFilesDir().getParent(), "1.png").length() > 0);
    }

    @Test
    public void rebindNeedsBothCodesThenNewPhoneLogsIn() {
        signedInAs(1, "张三", "1");
        // The rebind screen is row 1 of the rebindPhonePassword list.
        RebindPhoneActivity rebind = openRow(openCentre(), R.id.rebindPhonePassword, 1, RebindPhoneActivity.class);
        type(rebind, R.id.oldPhone, "13800000001");
        rebind.findViewById(R.id.rebindPhoneGetCode1).performClick();
        waitToast("验证码已发送");
        type(rebind, R.id.newPhone, "13900000009");
        rebind.findViewById(R.id.rebindPhoneGetCode2).performClick();
        waitToast("验证码已发送");
        String oldCode = StubServer.lastCode("13800000001");
        // Types a code certain to differ from the recorded one: if the old phone's code is 000000
        // the test types 111111, otherwise 000000, so only the old-phone check fails while the
        // new-phone code is right.
        type(rebind, R.id.rebindPhoneCode1, oldCode.equals("000000") ? "111111" : "000000");
        type(rebind, R.id.rebindPhoneCode2, StubServer.lastCode("13900000009"));
        rebind.findViewById(R.id.rebindPhone).performClick();
        waitToast("原手机号验证码错误");
        assertFalse(rebind.isFinishing());

        // With both codes right the screen finishes and the stored phone becomes the new number.
        type(rebind, R.id.rebindPhoneCode1, oldCode);
        rebind.findViewById(R.id.rebindPhone).performClick();
        waitFor("rebound", rebind::isFinishing);
        assertEquals("13900000009", SharedPreferencesHelper.get().getString("phone", ""));

        // The new number with the unchanged password logs in as user 1, showing the account itself
        // moved to the new phone.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginPhone, "13900000009");
        type(login, R.id.loginPassword, "123456");
        login.findViewById(R.id.login).performClick();
        feedFix(39.9087, 116.3975, "北京市东城区天安门");
        waitFor("home screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, SharedPreferencesHelper.get().getInt("userID", -1));
    }
}
