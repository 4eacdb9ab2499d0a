/*
 * Drives the help-request screens through Robolectric against a stub server: a caller's request
 * reaches nearby volunteers, a pushed request opens a screen that can accept or refuse, the list
 * screen reopens it, and voice playback and late network answers are checked. Most tests first run
 * helpRequestOfUser1, which creates an IM group and posts the request, and then sign in as a
 * volunteer before building a screen. Sign-in, server calls, location fixes, uploads and polling
 * come from JobTestBase. Private fields such as the media player, recorder and timer are read by
 * reflection, so a rename in the activities breaks these tests.
 */
package com.prinevex.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.tribe.InMemoryTribeService;
import com.alibaba.mobileim.tribe.YWTribeCreationParam;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.calroVo.R;
import com.prinevex.JobTestBase;
import com.prinevex.record.AudioRecorder;
import com.taobao.openimui.demo.FragmentTabs;
import com.taobao.openimui.sample.LoginSampleHelper;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

public class HelpJobTest extends JobTestBase {

    /** User 1 makes an IM group and sends a help request to volunteers 3 and 4; returns the group id. */
    private long helpRequestOfUser1() throws Exception {
        return helpRequestOfUser1("/upLoadFile/1_voice.amr");
    }

    private long helpRequestOfUser1(String voice) throws Exception {
        LoginSampleHelper.getInstance().initIMKit("1", "key");
        // A one-slot array lets the anonymous callback write the group id; 0 means the group is
        // not made yet, which is what waitFor polls on.
        long[] tribe = {0};
        YWTribeCreationParam param = new YWTribeCreationParam();
        param.setUsers(Collections.singletonList("1"));
        param.setTribeName("求助组");
        LoginSampleHelper.getInstance().getIMKit().getTribeService().createTribe(new IWxCallback() {
            public void onSuccess(Object... result) {
                tribe[0] = ((YWTribe) result[0]).getTribeId();
            }

            public void onProgress(int progress) {
            }

            public void onError(int code, String description) {
            }
        }, param);
        waitFor("group", () -> tribe[0] != 0);
        // Only the type is URL-encoded, since it is the one non-ASCII value; helpVolIdList names
        // volunteers 3 and 4 as the request's targets, and the group id made above ties the
        // request to its chat.
        serverPost("/sendHelpMsg", "userId=1&latitude=39.9087&longitude=116.3975&helpMsgMark=" + voice
                + "&helpMsgType=" + URLEncoder.encode("突发疾病", "UTF-8") + "&tribeId=" + tribe[0] + "&helpVolIdList=3,4");
        return tribe[0];
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void touch(View v, int action) {
        // Down time and event time are 0 and the touch lands at (5, 5) inside the view; only the
        // action changes between calls.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 5, 0));
    }

    @Test
    public void sendMarksNearVolunteersAndSendsVoiceGroupAndTheirIds() throws Exception {
        signedInAs(1, "张三", "1");
        LoginSampleHelper.getInstance().initIMKit("1", "key");
        // Volunteers 3 and 4 sit near the fix fed below (39.9087, 116.3975), and 5 is placed far
        // away, so exactly two markers and two pushes are expected.
        String[][] volunteers = {{"3", "39.9149", "116.4103"}, {"4", "39.9000", "116.3900"}, {"5", "31.2304", "121.4737"}};
        for (String[] v : volunteers) {
            serverPost("/updateUserPosition", "userId=" + v[0] + "&latitude=" + v[1] + "&longitude=" + v[2]);
        }
        EmergencyHelpActivity home = Robolectric.buildActivity(EmergencyHelpActivity.class).setup().get();
        ((GridView) home.findViewById(R.id.emer_grid)).performItemClick(null, 0, 0);
        EmergencyCallUserActivity screen = Robolectric.buildActivity(EmergencyCallUserActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("突发疾病", text(screen, R.id.emergencyCallType));
        feedFix(39.9087, 116.3975, "北京市东城区天安门");
        // Advances the main looper's clock by a second so tasks posted after the location fix run
        // before the markers are polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        BaiduMap map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();
        waitFor("volunteer markers", () -> map.getOverlays().size() == 2);
        assertEquals("获取周边志愿者成功", ShadowToast.getTextOfLatestToast());

        // Hold the record button over a second; the microphone writes the recorder's file meanwhile.
        touch(screen.findViewById(R.id.btn_record), MotionEvent.ACTION_DOWN);
        // The recorder is private, so reflection gets the path it records to; known bytes written
        // there let the downloaded voice be compared byte for byte at the end.
        Field recorder = EmergencyCallUserActivity.class.getDeclaredField("audioRecord");
        recorder.setAccessible(true);
        byte[] voice = "#!AMR\nvoice".getBytes("UTF-8");
        Files.write(new File(((AudioRecorder) recorder.get(screen)).getFilePath()).toPath(), voice);
        Thread.sleep(1100);
        touch(screen.findViewById(R.id.btn_record), MotionEvent.ACTION_UP);

        screen.findViewById(R.id.sendEmergencyCall).performClick();
        // peek leaves the intent queued, so getNextStartedActivity on the next line still returns
        // it.
        waitFor("group chat", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(FragmentTabs.class.getName(), chat.getComponent().getClassName());
        // lastPush returns the latest push for a user id, or null when none was sent, which is how
        // volunteer 5's absence is checked.
        JSONObject push = new JSONObject(StubServer.lastPush(3));
        assertNotNull(StubServer.lastPush(4));
        assertNull(StubServer.lastPush(5));
        assertEquals(chat.getStringExtra("tribeId"), push.getString("tribeId"));
        assertEquals("1", push.getString("userId"));
        // Drops the first 12 characters, the length of a prefix such as "/upLoadFile/" in
        // helpRequestOfUser1, so "/upLoadFile/1_voice.amr" would give "1_voice.amr", the store
        // name the download endpoint takes.
        String storeName = push.getString("emergencyMsg").substring(12);
        try (InputStream in = new URL(server.backendUrl() + "/downLoadFile?storeName=" + storeName).openStream()) {
            assertArrayEquals(voice, in.readAllBytes());
        }
    }

    @Test
    public void sendScreenSaysSoWhenNoVolunteerIsNear() {
        signedInAs(1, "张三", "1");
        // No volunteer position is posted in this test, so the query around the Guangzhou fix
        // finds nobody.
        EmergencyCallUserActivity screen = Robolectric.buildActivity(EmergencyCallUserActivity.class,
                new Intent().putExtra("type", "3")).setup().get();
        feedFix(23.1291, 113.2644, "广州市越秀区");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor("answer", () -> "志愿者队伍建设中".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((MapView) screen.findViewById(R.id.bmapView)).getMap().getOverlays().size());
    }

    private UMessage pushMessage(JSONObject key1) throws Exception {
        // The click handler reads the request from extra.key1 as a JSON string, so the object is
        // serialized rather than nested.
        return new UMessage(new JSONObject().put("extra", new JSONObject().put("key1", key1.toString())));
    }

    /** Volunteer volId, signed in, taps the push of the help request and gets its screen. */
    private EmergencyCallActivity pushedRequest(int volId, String volName) throws Exception {
        return Robolectric.buildActivity(EmergencyCallActivity.class, pushIntent(volId, volName)).setup().get();
    }

    /** The intent that volunteer volId's tap on the push starts. */
    private Intent pushIntent(int volId, String volName) throws Exception {
        // Signs in with the third argument "3", the value every volunteer in these tests uses, and
        // starts the volunteer's IM session before the push is handled.
        signedInAs(volId, volName, "3");
        LoginSampleHelper.getInstance().initIMKit(String.valueOf(volId), "key");
        PushAgent.getInstance(app).getNotificationClickHandler()
                .handleMessage(app, pushMessage(new JSONObject(StubServer.lastPush(volId))));
        // The handler starts the screen from the application context, so the intent is taken from
        // the application's shadow.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Lets the host's media player play this file for a minute. */
    private static void playable(File file) {
        // Registers a 60 000 ms duration with no preparation delay for this path; without it the
        // shadow player has no media info, which is why the first play in
        // voicePlayersAreReleasedAndANewScreenPlaysAgain gives a failed player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private static MediaPlayer player(Activity a) {
        try {
            // Uses the runtime class, so it works for each activity that declares a private field
            // named mediaPlayer.
            Field f = a.getClass().getDeclaredField("mediaPlayer");
            f.setAccessible(true);
            return (MediaPlayer) f.get(a);
        } catch (ReflectiveOperationException e) {
            // Turns a missing or inaccessible field into a test failure, so callers need no
            // checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void pushOpensRequestAcceptJoinsTheGroupRefuseDoesNot() throws Exception {
        long tribe = helpRequestOfUser1();
        EmergencyCallActivity screen = pushedRequest(3, "王五");
        assertEquals("张三", text(screen, R.id.userName));
        assertEquals("13800000001", text(screen, R.id.mobilephone));

        screen.findViewById(R.id.acceptEmergencyCall).performClick();
        waitFor("group chat", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(FragmentTabs.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(InMemoryTribeService.getMemberIds(tribe).contains("3"));
        // The first row of volunteer 3's list carries associationType "1" once the request is
        // accepted.
        assertEquals("1", serverPost("/queryEmergencyVolList", "volId=3").getJSONArray("list").getJSONObject(0)
                .getString("associationType"));

        EmergencyCallActivity refusing = pushedRequest(4, "赵六");
        refusing.findViewById(R.id.refuseEmergencyCall).performClick();
        // The button turning invisible marks the refusal as handled; idling the looper then
        // flushes any posted work before checking that no chat opened.
        waitFor("refused", () -> refusing.findViewById(R.id.refuseEmergencyCall).getVisibility() == View.INVISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(refusing).getNextStartedActivity());
        assertFalse(InMemoryTribeService.getMemberIds(tribe).contains("4"));
    }

    @Test
    public void pushMissingARequiredFieldOpensNothing() throws Exception {
        helpRequestOfUser1();
        JSONObject key1 = new JSONObject(StubServer.lastPush(3));
        // Without emergencyId the handler must start nothing, even though every other field is
        // present.
        key1.remove("emergencyId");
        PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, pushMessage(key1));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void helpCallListShowsServersRequestsAndRowOpensIt() throws Exception {
        long tribe = helpRequestOfUser1();
        signedInAs(3, "王五", "3");
        EmergencyCallMainActivity main = Robolectric.buildActivity(EmergencyCallMainActivity.class).setup().get();
        ListView list = (ListView) main.findViewById(R.id.classes_list);
        // The list may carry a footer, so only data rows are counted: one request gives 1.
        waitFor("rows", () -> list.getCount() - list.getFooterViewsCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("突发疾病", ((TextView) row.findViewById(R.id.type1)).getText().toString());
        assertEquals("13800000001", ((TextView) row.findViewById(R.id.phone)).getText().toString());

        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(String.valueOf(tribe), opened.getStringExtra("tribeId"));
        EmergencyCallActivity screen = Robolectric.buildActivity(EmergencyCallActivity.class, opened).setup().get();
        assertEquals("张三", text(screen, R.id.userName));
        assertEquals("13800000001", text(screen, R.id.mobilephone));
    }

    @Test
    public void requestWithoutVoiceOrGroupStillShowsTheCallerAndAccepts() throws Exception {
        helpRequestOfUser1();
        Intent intent = pushIntent(3, "王五");
        // Removing both extras covers a request with no voice and no group: the caller still
        // shows, and accepting only hides the button, because there is no group chat to open.
        intent.removeExtra("emergencyMsg");
        intent.removeExtra("tribeId");
        EmergencyCallActivity screen = Robolectric.buildActivity(EmergencyCallActivity.class, intent).setup().get();
        assertEquals("张三", text(screen, R.id.userName));
        assertEquals("13800000001", text(screen, R.id.mobilephone));
        assertEquals(1, screen.mBaiduMap.getOverlays().size());
        // With no group to join, the location-dot click reports itself as not handled.
        assertFalse(screen.mBaiduMap.getOnMyLocationClickListener().onMyLocationClick());

        screen.findViewById(R.id.acceptEmergencyCall).performClick();
        waitFor("accepted", () -> screen.findViewById(R.id.acceptEmergencyCall).getVisibility() == View.INVISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void voicePlayersAreReleasedAndANewScreenPlaysAgain() throws Exception {
        helpRequestOfUser1();
        Intent intent = pushIntent(3, "王五");
        ActivityController<EmergencyCallActivity> first = Robolectric.buildActivity(EmergencyCallActivity.class, intent).setup();
        // This first play happens before the file is registered, so its player fails; the second
        // click must release it (state END) and start a new one.
        first.get().findViewById(R.id.play).performClick();
        MediaPlayer failed = player(first.get());
        playable(new File(Environment.getExternalStorageDirectory(), "my/1_voice.amr"));
        first.get().findViewById(R.id.play).performClick();
        MediaPlayer playing = player(first.get());
        assertTrue(playing.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(failed).getState());
        // Destroying the screen must release the playing player too.
        first.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());

        // Reuses the same intent to show a fresh screen can play after the earlier players were
        // released.
        EmergencyCallActivity second = Robolectric.buildActivity(EmergencyCallActivity.class, intent).setup().get();
        second.findViewById(R.id.play).performClick();
        assertEquals("正在播放中", text(second, R.id.play));
    }

    @Test
    public void voiceDownloadEndingPlaysOnlyOnAnOpenScreenNotPlayingYet() throws Exception {
        String voice = uploadVoice();
        helpRequestOfUser1(voice);
        Intent push = pushIntent(3, "王五");
        ActivityController<EmergencyCallActivity> left = Robolectric.buildActivity(EmergencyCallActivity.class, push).setup();
        left.get().findViewById(R.id.play).performClick();
        // The screen is destroyed while its download runs; when the download ends it must not
        // start playback on that closed screen.
        left.pause().stop().destroy();
        playable(new File(Environment.getExternalStorageDirectory(), "my/" + voice.substring(12)));
        waitFor("download", () -> "下载完毕:".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player(left.get())).getState());

        // the voice is kept now: a new screen plays it at once and goes on when its download ends
        ShadowToast.reset();
        EmergencyCallActivity screen = Robolectric.buildActivity(EmergencyCallActivity.class, push).setup().get();
        screen.findViewById(R.id.play).performClick();
        waitFor("download", () -> "下载完毕:".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("正在播放中", text(screen, R.id.play));
        assertTrue(player(screen).isPlaying());
    }

    @Test
    public void groupVoicePlaysOneAtATimeAndNotOnAClosedScreen() throws Exception {
        String voice = uploadVoice();
        long tribe = helpRequestOfUser1(voice);
        signedInAs(3, "王五", "3");
        LoginSampleHelper.getInstance().initIMKit("3", "key");
        Intent group = new Intent().putExtra(EmergencyTribeActivity.EX_TRIBEID, String.valueOf(tribe));
        EmergencyTribeActivity screen = Robolectric.buildActivity(EmergencyTribeActivity.class, group).setup().get();
        // The group fragment is attached asynchronously, so play is only clicked once it exists.
        waitFor("group chat", () -> screen.tribeFragment != null);
        playable(new File(new File(Environment.getExternalStorageDirectory(), "my"), voice));
        screen.findViewById(R.id.play).performClick();
        waitFor("playing", () -> player(screen) != null && player(screen).isPlaying());
        MediaPlayer firstPlayer = player(screen);
        screen.findViewById(R.id.play).performClick();
        // A second click releases the first player before starting another, so only one voice
        // plays at a time.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstPlayer).getState());
        assertTrue(player(screen).isPlaying());

        // closed while the voice downloads: its end starts no player
        ActivityController<EmergencyTribeActivity> left = Robolectric.buildActivity(EmergencyTribeActivity.class, group).setup();
        waitFor("group chat", () -> left.get().tribeFragment != null);
        left.get().findViewById(R.id.play).performClick();
        left.pause().stop().destroy();
        // over turns true when the closed screen's download has ended; idling afterwards runs
        // anything it posted, and the player must still be null.
        waitFor("download", () -> ReflectionHelpers.<Boolean>getField(left.get(), "over"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(player(left.get()));
    }

    @Test
    public void answersComingAfterTheScreenIsClosedAreDropped() throws Exception {
        long tribe = helpRequestOfUser1();
        // Receive: the location dot joins the group, and the screen closes before the answer.
        ActivityController<EmergencyCallActivity> call = Robolectric.buildActivity(EmergencyCallActivity.class,
                pushIntent(3, "王五")).setup();
        // Clicking the location dot joins the group; the screen is destroyed right after, yet the
        // join still completes.
        call.get().mBaiduMap.getOnMyLocationClickListener().onMyLocationClick();
        call.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(InMemoryTribeService.getMemberIds(tribe).contains("3"));

        // Send: the screen closes before its new group is made.
        signedInAs(1, "张三", "1");
        LoginSampleHelper.getInstance().initIMKit("1", "key");
        ActivityController<EmergencyCallUserActivity> send = Robolectric.buildActivity(EmergencyCallUserActivity.class,
                new Intent().putExtra("type", "1")).setup();
        send.get().findViewById(R.id.sendEmergencyCall).performClick();
        send.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // Group screen: closed before the help request and the group join come back.
        signedInAs(4, "赵六", "3");
        LoginSampleHelper.getInstance().initIMKit("4", "key");
        ActivityController<EmergencyTribeActivity> group = Robolectric.buildActivity(EmergencyTribeActivity.class,
                new Intent().putExtra(EmergencyTribeActivity.EX_TRIBEID, String.valueOf(tribe))).create().start().resume();
        group.pause().stop().destroy();
        waitFor("joined", () -> InMemoryTribeService.getMemberIds(tribe).contains("4"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(group.get().tribeFragment);
    }

    @Test
    public void carouselKeepsOneTimerAcrossPauseAndResume() throws Exception {
        ActivityController<EmergencyHelpActivity> home = Robolectric.buildActivity(EmergencyHelpActivity.class).setup();
        Field timer = EmergencyHelpActivity.class.getDeclaredField("scheduledExecutor");
        timer.setAccessible(true);
        ScheduledExecutorService first = (ScheduledExecutorService) timer.get(home.get());
        // Pausing shuts down the current executor and resuming makes a new one, so one timer runs
        // at a time.
        home.pause().resume();
        assertTrue(first.isShutdown());
        assertFalse(((ScheduledExecutorService) timer.get(home.get())).isShutdown());
        home.pause();
        assertTrue(((ScheduledExecutorService) timer.get(home.get())).isShutdown());
    }
}
