/*
 * Robolectric tests of the knowledge, warning and notice screens against the stub server: paging a
 * knowledge list, switching tabs, ordering late replies, stopping the banner timer, a missing
 * detail, menu routes to their codes and the detail text shown. Screens are started as Android
 * would start them, by building the activity named in the last started intent, and lists are read
 * through the inner adapter under the load-more footer. Codes 101 to 110 are knowledge categories,
 * 201 to 205 warning categories, and 301 is the notice in these data.
 */
package com.prinevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.webkit.WebView;

import com.android.volley.ExecutorDelivery;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.calroVo.R;
import com.prinevex.JobTestBase;
import com.prinevex.model.KnowLedge;
import com.prinevex.model.Warning;
import com.prinevex.view.LoadMoreListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class InfoJobTest extends JobTestBase {

    private static ListAdapter rows(Activity a, int listId, int atLeast) {
        // the rows' own adapter, inside the one that adds the load-more footer
        ListAdapter rows = ((HeaderViewListAdapter) ((ListView) a.findViewById(listId)).getAdapter()).getWrappedAdapter();
        // Waits for at least atLeast rows, since the first page arrives asynchronously.
        waitFor("rows", () -> rows.getCount() >= atLeast);
        return rows;
    }

    /** Clicks a row or a grid cell and returns the screen it starts, started as Android would. */
    private static Activity open(Activity from, int viewId, int position) {
        shadowOf((AdapterView<?>) from.findViewById(viewId)).performItemClick(position);
        return start(from);
    }

    private static Activity start(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            // setup creates, starts, resumes and shows the screen; a ClassNotFoundException is
            // rethrown unchecked so the helpers stay free of checked exceptions.
            return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static void showsText(Activity detail, String title, String content) {
        TextView t = detail.findViewById(R.id.title1);
        waitFor("detail text", () -> title.equals(t.getText().toString()));
        // The body goes to the web view as data with a base URL, so the HTML string itself is
        // compared.
        String shown = shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertEquals(content, shown);
    }

    @Test
    public void knowledgeTabsPageAndRowsOpenTheirText() {
        EmergencyKnowledgeActivity a = Robolectric.buildActivity(EmergencyKnowledgeActivity.class).setup().get();
        ListAdapter adapter = rows(a, R.id.emergencyKnowledgeList1, 10);
        assertEquals(10, adapter.getCount());
        // scroll to the end: load more brings page 2 of code 101 (12 items)
        LoadMoreListView list = a.findViewById(R.id.emergencyKnowledgeList1);
        // Selecting the last row and idling lets the list lay out at its end; the idle scroll
        // state then triggers the load of page 2, taking 10 rows to 12.
        list.setSelection(adapter.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        rows(a, R.id.emergencyKnowledgeList1, 12);
        assertEquals(12, adapter.getCount());
        for (int i = 0; i < adapter.getCount(); i++) {
            assertEquals(101, ((KnowLedge) adapter.getItem(i)).getIntoType());
        }

        TabHost tabs = a.findViewById(R.id.tabhost);
        for (int tab = 1; tab <= 2; tab++) {
            tabs.setCurrentTab(tab); // Robolectric's TabHost keeps no tab views to click
            // Tab index plus 101 gives the code: tab 1 shows 102 and tab 2 shows 103, all in the
            // same adapter.
            int code = 101 + tab;
            waitFor("tab " + code, () -> adapter.getCount() > 0
                    && ((KnowLedge) adapter.getItem(0)).getIntoType() == code);
            for (int i = 0; i < adapter.getCount(); i++) {
                assertEquals(code, ((KnowLedge) adapter.getItem(i)).getIntoType());
            }
        }

        // The third list belongs to the tab shown last, so its row 0 opens the 地震避险 text.
        Activity detail = open(a, R.id.emergencyKnowledgeList3, 0);
        showsText(detail, "地震避险", "<p>躲在坚固的桌子下，护住头部。</p>");
    }

    @Test
    public void aLateReplyForAnEarlierTabDoesNotReplaceTheCurrentTab() {
        EmergencyKnowledgeActivity a = Robolectric.buildActivity(EmergencyKnowledgeActivity.class).setup().get();
        ListAdapter adapter = rows(a, R.id.emergencyKnowledgeList1, 10);
        // one network thread, replies held so the test hands them over in its own order
        List<Runnable> replies = Collections.synchronizedList(new ArrayList<>());
        // The delivery executor queues each reply instead of running it, and the single network
        // thread sends the requests in tab order, so index 0 is tab 102's reply and index 1 is tab
        // 103's.
        a.mVolleyQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 1, new ExecutorDelivery(replies::add));
        a.mVolleyQueue.start();
        TabHost tabs = a.findViewById(R.id.tabhost);
        tabs.setCurrentTab(1);
        tabs.setCurrentTab(2);
        waitFor("both replies", () -> replies.size() == 2);
        replies.get(1).run();
        replies.get(0).run(); // tab 102's reply comes last
        a.mVolleyQueue.stop();
        // Running 102's reply last must not replace the rows of tab 103, which is still current.
        assertEquals(103, ((KnowLedge) adapter.getItem(0)).getIntoType());
    }

    @Test
    public void knowledgeBannerTimerStopsAtEachPause() throws Exception {
        ActivityController<EmergencyKnowlegeMainActivity> c = Robolectric.buildActivity(EmergencyKnowlegeMainActivity.class).setup();
        Field timer = EmergencyKnowlegeMainActivity.class.getDeclaredField("scheduledExecutor");
        timer.setAccessible(true);
        ScheduledExecutorService first = (ScheduledExecutorService) timer.get(c.get());
        c.pause().resume(); // e.g. a dialog-style screen covered it for a moment
        assertTrue(first.isShutdown());
        c.pause().stop().destroy();
        // After a second pause the replacement executor must also be shut down.
        assertTrue(((ScheduledExecutorService) timer.get(c.get())).isShutdown());
    }

    @Test
    public void unknownIdShowsNoData() {
        // id 999 matches no item for code 101, so the screen should report that no data was found.
        Intent i = new Intent(app, LoadDetailInfomationActivity.class)
                .putExtra("intoType", 101).putExtra("id", "999").putExtra("title", "无");
        Robolectric.buildActivity(LoadDetailInfomationActivity.class, i).setup();
        waitFor("toast", () -> "没有找到数据".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Follows a menu button (through a sub-menu when it opens one) to the knowledge list it starts. */
    private void reachesList(Activity menu, int button, int code) {
        menu.findViewById(button).performClick();
        // Needs only one row, then checks that every row has the button's code.
        ListAdapter adapter = rows(start(menu), R.id.emergencyKnowledgeList1, 1);
        for (int i = 0; i < adapter.getCount(); i++) {
            assertEquals(code, ((KnowLedge) adapter.getItem(i)).getIntoType());
        }
    }

    @Test
    public void eachKnowledgeMenuButtonReachesItsCodesList() {
        Activity menu = Robolectric.buildActivity(EmergencyKnowlegeMainActivity2.class).setup().get();
        int[] buttons = {R.id.yiliao, R.id.huoxian, R.id.xianqing, R.id.chuanranbing};
        int[] codes = {101, 102, 105, 106};
        for (int i = 0; i < buttons.length; i++) {
            reachesList(menu, buttons[i], codes[i]);
        }
        menu.findViewById(R.id.ziran).performClick();
        Activity ziran = start(menu);
        reachesList(ziran, R.id.dizhi, 103);
        reachesList(ziran, R.id.qixiang, 104);
        menu.findViewById(R.id.zhongdu).performClick();
        Activity zhongdu = start(menu);
        int[] sub = {R.id.zhiwu, R.id.shengwu, R.id.huaxue, R.id.kuangwu};
        for (int i = 0; i < sub.length; i++) {
            reachesList(zhongdu, sub[i], 107 + i);
        }

        // the grid menu, and the 自然灾害/中毒应急 sub-grids it opens on itself
        Activity grid = Robolectric.buildActivity(EmergencyKnowlegeMainActivity.class).setup().get();
        // Each pair is a grid position and its code; positions 2 and 5 open sub-grids instead.
        int[][] cells = {{0, 101}, {1, 102}, {3, 105}, {4, 106}};
        for (int[] c : cells) {
            ListAdapter adapter = rows(open(grid, R.id.emer_grid, c[0]), R.id.emergencyKnowledgeList1, 1);
            assertEquals(c[1], ((KnowLedge) adapter.getItem(0)).getIntoType());
        }
        // Each triple is a position, its first code and its cell count: {5, 107, 4} opens cells 0
        // to 3 with codes 107 to 110.
        int[][] subGrids = {{2, 103, 2}, {5, 107, 4}};
        for (int[] g : subGrids) {
            Activity subGrid = open(grid, R.id.emer_grid, g[0]);
            for (int p = 0; p < g[2]; p++) {
                ListAdapter adapter = rows(open(subGrid, R.id.emer_grid, p), R.id.emergencyKnowledgeList1, 1);
                assertEquals(g[1] + p, ((KnowLedge) adapter.getItem(0)).getIntoType());
            }
        }
    }

    @Test
    public void eachWarningCategoryListsOnlyItsWarnings() {
        signedInAs(1, "张三", "1");
        Activity menu = Robolectric.buildActivity(EarlyWarningMainActivity.class).setup().get();
        assertEquals(5, ((GridView) menu.findViewById(R.id.warning_grid)).getAdapter().getCount());
        Activity list = null;
        for (int p = 0; p < 5; p++) {
            // Position p lists code 201 + p; after the loop list holds the last category, code
            // 205.
            list = open(menu, R.id.warning_grid, p);
            ListAdapter adapter = rows(list, R.id.classes_list, 1);
            for (int i = 0; i < adapter.getCount(); i++) {
                assertEquals(201 + p, ((Warning) adapter.getItem(i)).getIntoTypeId());
            }
        }
        // Skips the leading 11 characters of the first row's time so only the time of day is
        // compared.
        assertEquals("16:42:00", ((Warning) rows(list, R.id.classes_list, 1).getItem(0)).getTime().substring(11));
        showsText(open(list, R.id.classes_list, 0), "暴雨预警", "<p>未来两小时有强降雨。</p>");
    }

    @Test
    public void noticesListAndOpen() {
        signedInAs(1, "张三", "1");
        Activity a = Robolectric.buildActivity(NewMessageActivity.class).setup().get();
        // Waits for all three notices, and the first carries code 301.
        ListAdapter adapter = rows(a, R.id.classes_list, 3);
        assertEquals(3, adapter.getCount());
        assertEquals(301, ((KnowLedge) adapter.getItem(0)).getIntoType());
        showsText(open(a, R.id.classes_list, 0), "社区停水通知", "<p>明日9:00-12:00停水。</p>");
    }
}
