/*
 * Tests the emergency help screens against the test server. Help requests are created directly
 * through serverPost as user 1. Screens are then built for a signed-in requester or volunteer and
 * driven by clicks, with results checked both on screen and on the server. The tests cover
 * filtering by type and date, confirming a request finished, the group screen with its members'
 * markers and push messages, and voice playback with player release. They also cover a null
 * location and a request that cannot be found.
 */
package com.prinevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.mobileim.IYWPushListener;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.tribe.InMemoryTribeService;
import com.alibaba.mobileim.tribe.YWTribeCreationParam;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.calroVo.R;
import com.prinevex.JobTestBase;
import com.prinevex.utils.SharedPreferencesHelper;
import com.taobao.openimui.sample.LoginSampleHelper;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class AlarmJobTest extends JobTestBase {

    /** User 1 asks for help at 39.95/116.30, calling volunteer 3, as the send screen does. */
    private String sendHelp(String type, String tribeId) throws Exception {
        // Uses a fixed voice path; the tests that call this overload never play it.
        return sendHelp(type, tribeId, "/upLoadFile/v.amr");
    }

    private String sendHelp(String type, String tribeId, String voice) throws Exception {
        // Values that may hold non-ASCII characters or '/' are URL-encoded, while the ids go as
        // they are. Volunteer 3 is always the one called.
        JSONObject r = serverPost("/sendHelpMsg", "userId=1&latitude=39.95&longitude=116.30&helpMsgMark=" + URLEncoder.encode(voice, "UTF-8")
                + "&helpMsgType=" + URLEncoder.encode(type, "UTF-8") + "&tribeId=" + tribeId + "&helpVolIdList=3");
        return r.getString("emergencyId");
    }

    private static String row(ListView list, int position, int id) {
        // Builds a new row view from the adapter instead of reading a laid-out child, so rows can
        // be read without a layout pass.
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ListView filterByType(EmergencyHelpAlarmActivity alarms, int type) {
        ListView list = alarms.findViewById(R.id.emergencyHelpAlarmList);
        // Both requests must be listed before filtering, so the later count of 1 comes from the
        // filter and not from a partial load.
        waitFor("both requests", () -> list.getAdapter().getCount() == 2);
        ((Spinner) alarms.findViewById(R.id.alarmType)).setSelection(type);
        alarms.findViewById(R.id.emergencyHelpCheck).performClick();
        waitFor("one request", () -> list.getAdapter().getCount() == 1);
        return list;
    }

    @Test
    public void volunteerFiltersByTypeAndOpensTheRequest() throws Exception {
        // Volunteer 3 accepts both requests with dealFlag=1, which the list later shows as 已接受.
        serverPost("/volDealEmergecy", "emergencyId=" + sendHelp("突发疾病", "901") + "&volId=3&dealFlag=1");
        serverPost("/volDealEmergecy", "emergencyId=" + sendHelp("火险应急", "902") + "&volId=3&dealFlag=1");
        signedInAs(3, "王五", "3");
        EmergencyHelpAlarmActivity alarms = Robolectric.buildActivity(EmergencyHelpAlarmActivity.class).setup().get();
        ListView list = filterByType(alarms, 3);
        assertEquals("火险应急", row(list, 0, R.id.helpType));
        assertEquals("张三", row(list, 0, R.id.name2));
        assertEquals("已接受", row(list, 0, R.id.dealType));

        list.performItemClick(null, 0, 0);
        // The intent started by the row click is used, so the detail screen gets that row's
        // extras.
        EmergencyHelpAlarmDetailActivity detail = Robolectric.buildActivity(EmergencyHelpAlarmDetailActivity.class,
                shadowOf(alarms).getNextStartedActivity()).setup().get();
        assertEquals("张三", text(detail, R.id.userName));
        assertEquals("13800000001", text(detail, R.id.mobilephone));
        // The first overlay must be a marker at the position sendHelp sent, 39.95/116.30.
        LatLng at = ((Marker) detail.mBaiduMap.getOverlays().get(0)).getPosition();
        assertEquals(39.95, at.latitude, 1e-9);
        assertEquals(116.30, at.longitude, 1e-9);

        // Both requests were made today, so choosing 2099-01-01 as the start date and querying
        // again must empty the list.
        alarms.findViewById(R.id.alarmTimeStart).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2099, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted date callback so the start-date text is updated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2099-01-01", text(alarms, R.id.alarmTimeStart));
        alarms.findViewById(R.id.emergencyHelpCheck).performClick();
        waitFor("no request from that day on", () -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void confirmingFinishedMarksTheRequestOnServerAndInList() throws Exception {
        sendHelp("突发疾病", "901");
        sendHelp("火险应急", "902");
        // Signed in as requester 1. Nobody has accepted these requests, so the row shows 未处理.
        signedInAs(1, "张三", "1");
        EmergencyHelpAlarmActivity alarms = Robolectric.buildActivity(EmergencyHelpAlarmActivity.class).setup().get();
        ListView list = filterByType(alarms, 3);
        assertEquals("未处理", row(list, 0, R.id.dealType));
        list.performItemClick(null, 0, 0);
        EmergencyHelpAlarmDetailActivity detail = Robolectric.buildActivity(EmergencyHelpAlarmDetailActivity.class,
                shadowOf(alarms).getNextStartedActivity()).setup().get();
        detail.findViewById(R.id.confirmFinish).performClick();
        // The server is queried only after the detail screen has called finish.
        waitFor("finished", detail::isFinishing);

        JSONObject fire = serverPost("/queryEmergencyList", "userId=1&emergencyType=" + URLEncoder.encode("火险应急", "UTF-8"))
                .getJSONArray("list").getJSONObject(0);
        assertEquals("1", fire.getString("finishFlag"));
        // The list is rebuilt from the intent that the detail screen started, so that path is what
        // gets checked.
        EmergencyHelpAlarmActivity again = Robolectric.buildActivity(EmergencyHelpAlarmActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        filterByType(again, 3);
        assertEquals("已处理", row(again.findViewById(R.id.emergencyHelpAlarmList), 0, R.id.dealType));
    }

    @Test
    public void groupScreenShowsRequesterAndMembersAndFollowsMessageAuthor() throws Exception {
        // The IM kit is first set up as user 1, who creates the group with user 1 as its only
        // member.
        LoginSampleHelper.getInstance().initIMKit("1", "key");
        YWTribeCreationParam param = new YWTribeCreationParam();
        param.setTribeName("求助");
        param.setUsers(Collections.singletonList("1"));
        // The id is filled in by the callback; 0 means not created yet, which waitFor polls on.
        long[] tribeId = new long[1];
        LoginSampleHelper.getInstance().getIMKit().getTribeService().createTribe(new IWxCallback() {
            public void onSuccess(Object... result) {
                tribeId[0] = ((YWTribe) result[0]).getTribeId();
            }
            public void onProgress(int progress) {
            }
            public void onError(int code, String description) {
            }
        }, param);
        waitFor("tribe", () -> tribeId[0] != 0);
        // The help request carries the new group's id, which ties it to that group.
        sendHelp("突发疾病", String.valueOf(tribeId[0]));

        signedInAs(3, "王五", "3");
        // The IM kit is set up again as user 3, the signed-in user, before the group screen opens.
        LoginSampleHelper.getInstance().initIMKit("3", "key");
        Intent intent = new Intent(app, EmergencyTribeActivity.class)
                .putExtra(EmergencyTribeActivity.EX_TRIBEID, String.valueOf(tribeId[0]));
        EmergencyTribeActivity screen = Robolectric.buildActivity(EmergencyTribeActivity.class, intent).setup().get();
        waitFor("group chat", () -> screen.tribeFragment != null);
        assertEquals("张三", text(screen, R.id.userName));
        assertEquals(39.95, screen.mBaiduMap.getCenter().latitude, 1e-9);

        // Moves the looper clock 200 ms forward so delayed tasks posted by the screen run before
        // waiting for the member markers.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        waitFor("members' positions", () -> screen.mBaiduMap.getOverlays().size() == 2);
        for (Overlay o : screen.mBaiduMap.getOverlays()) {
            Marker m = (Marker) o;
            // Markers are told apart by title. Phone 13800000001, which is user 1 in signedInAs's
            // format, must sit at 39.9087; any other marker must sit at 39.9149.
            double lat = m.getTitle().equals("13800000001") ? 39.9087 : 39.9149;
            assertEquals(lat, m.getPosition().latitude, 1e-9);
        }

        YWIMKit kit = LoginSampleHelper.getInstance().getIMKit();
        // The screen must have registered a push listener. Each listener gets a message from user
        // "1" in the group, after which the map must be centred on user 1's position
        // 39.9087/116.3975.
        assertFalse(kit.getConversationService().getPushListeners().isEmpty());
        for (IYWPushListener l : kit.getConversationService().getPushListeners()) {
            l.onPushMessage(InMemoryTribeService.getTribe(tribeId[0]), new YWMessage("1", "我在这里"));
        }
        assertEquals(39.9087, screen.mBaiduMap.getCenter().latitude, 1e-9);
        assertEquals(116.3975, screen.mBaiduMap.getCenter().longitude, 1e-9);
    }

    /**
     * Twice per opening of the screen: two quick taps on play (one download), stop, play again and
     * leave while it plays. Every player ends released; the screen opened again still plays. Then
     * once more, left while the voice downloads: its end starts no player.
     */
    private static void playsOnceDownloadedAndReleasesItsPlayers(Class<? extends Activity> screen, Intent intent, String local) {
        // Collects every MediaPlayer created during all visits, so each one can be checked for
        // release.
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // as on a device, only a file that is there can be played
        ShadowMediaPlayer.setMediaInfoProvider(source -> new File(local).exists() ? new ShadowMediaPlayer.MediaInfo(60000, 0) : null);
        // Two visits show that releasing the players on leaving does not stop the next opening
        // from playing.
        for (int visit = 0; visit < 2; visit++) {
            ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent).setup();
            // The request's marker is taken as the sign that the screen has finished loading.
            waitFor("the request's marker", () -> !((MapView) c.get().findViewById(R.id.bmapView)).getMap().getOverlays().isEmpty());
            Button play = c.get().findViewById(R.id.play);
            play.performClick();
            // The second tap comes while the download is still running and must only show the 正在下载
            // toast.
            play.performClick();
            assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
            waitFor("playing", () -> "正在播放中".equals(play.getText().toString()));
            // A tap while playing stops playback and resets the label; the next tap plays again
            // from the file already downloaded.
            play.performClick();
            assertEquals("播放语音", play.getText().toString());
            play.performClick();
            assertEquals("正在播放中", play.getText().toString());
            // Leaving while playing must bring every player created so far to the END state, i.e.
            // released.
            c.pause().stop().destroy();
            for (MediaPlayer p : players) {
                assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
            }
        }
        // leaving while the voice downloads: nothing plays once it ends
        ShadowToast.reset();
        ActivityController<? extends Activity> left = Robolectric.buildActivity(screen, intent).setup();
        waitFor("the request's marker", () -> !((MapView) left.get().findViewById(R.id.bmapView)).getMap().getOverlays().isEmpty());
        left.get().findViewById(R.id.play).performClick();
        left.pause().stop().destroy();
        // The download ends after the screen is destroyed. A player created for it and left
        // unreleased would fail the loop below.
        waitFor("download", () -> "下载完毕:".equals(ShadowToast.getTextOfLatestToast()));
        for (MediaPlayer p : players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(p).getState());
        }
    }

    @Test
    public void detailScreensPlayTheVoiceOnceDownloadedAndReleaseTheirPlayers() throws Exception {
        String voice = uploadVoice();
        signedInAs(1, "张三", "1");
        Intent detail = new Intent(app, EmergencyHelpAlarmDetailActivity.class).putExtra("finishFlag", "0")
                .putExtra("emergencyMsg", voice).putExtra("latitude", "39.95").putExtra("longitude", "116.30");
        // "/upLoadFile/" is 12 characters, so for "/upLoadFile/x.amr" the first screen's local
        // file is dir + "x.amr", while the second screen appends the whole path.
        String dir = Environment.getExternalStorageDirectory() + File.separator + "my/";
        playsOnceDownloadedAndReleasesItsPlayers(EmergencyHelpAlarmDetailActivity.class, detail, dir + voice.substring(12));

        // The second screen finds the voice through a help request in group 903, so one is sent
        // with the uploaded path.
        sendHelp("突发疾病", "903", voice);
        Intent detail2 = new Intent(app, EmergencyHelpAlarmDetailActivity2.class).putExtra("tribeId", "903");
        playsOnceDownloadedAndReleasesItsPlayers(EmergencyHelpAlarmDetailActivity2.class, detail2, dir + voice);
    }

    @Test
    public void detailScreensTakeANullFixAndConfirmOnlyAFoundRequest() {
        signedInAs(1, "张三", "1");
        EmergencyHelpAlarmDetailActivity detail = Robolectric.buildActivity(EmergencyHelpAlarmDetailActivity.class,
                new Intent().putExtra("finishFlag", "0")).setup().get();
        // The test passes only if the listener takes a null location without throwing.
        detail.myListener.onReceiveLocation(null);

        // user 1 has no help request in group 904: the query finds nothing
        EmergencyHelpAlarmDetailActivity2 detail2 = Robolectric.buildActivity(EmergencyHelpAlarmDetailActivity2.class,
                new Intent().putExtra("tribeId", "904")).setup().get();
        // The query for a request that does not exist must end with the 查询失败 toast before
        // confirming.
        waitFor("query", () -> "查询失败".equals(ShadowToast.getTextOfLatestToast()));
        detail2.findViewById(R.id.confirmFinish).performClick();
        assertEquals("未查询到求助信息", ShadowToast.getTextOfLatestToast());
        detail2.myListener.onReceiveLocation(null);
    }
}
