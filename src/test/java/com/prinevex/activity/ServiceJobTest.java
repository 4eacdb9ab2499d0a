/*
 * Checks the app's background services under Robolectric: the boot broadcast starts ServiceDemo, a
 * second start of ServiceDemo leaves its first worker thread ended after destroy, and PopuWindow
 * logs in to the tracker platform only when started with a non-empty "ieme" extra. The private
 * fields mThread and serviceid are read by reflection, so renaming them breaks these tests.
 */
package com.prinevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.prinevex.JobTestBase;
import com.prinevex.service.PopuWindow;
import com.prinevex.service.ServiceDemo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class ServiceJobTest extends JobTestBase {

    @Test
    public void bootBroadcastStartsServiceDemo() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast, so the receiver has started the service
        // before its intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ServiceDemo.class.getName(), started.getComponent().getClassName());

        ServiceController<ServiceDemo> service = Robolectric.buildService(ServiceDemo.class, started).create()
                .startCommand(0, 1);
        // The service's thread logs ServiceDemoRun under tag ServiceDemo; the log is polled
        // because that thread runs apart from the main looper.
        waitFor("the service's thread", () -> ShadowLog.getLogsForTag("ServiceDemo").stream()
                .anyMatch(l -> l.msg.equals("ServiceDemoRun")));
        service.destroy();
    }

    @Test
    public void serviceDemoStartedAgainEndsItsEarlierThread() throws Exception {
        ServiceController<ServiceDemo> service = Robolectric.buildService(ServiceDemo.class).create()
                .startCommand(0, 1);
        // The thread from the first start command is kept before the second command runs.
        Thread first = ReflectionHelpers.getField(service.get(), "mThread");
        service.startCommand(0, 2);
        service.destroy();
        // Waits at most five seconds; the first thread must have ended by then.
        first.join(5000);
        assertFalse(first.isAlive());
    }

    @Test
    public void popuWindowLogsInToTrackerPlatformOnlyWithIeme() throws Exception {
        ServiceController<PopuWindow> without = Robolectric.buildService(PopuWindow.class, new Intent()).create()
                .startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Without the extra no thread is created and serviceid stays empty; onStartCommand with no
        // extra, or an empty one, returns START_NOT_STICKY.
        assertNull(ReflectionHelpers.getField(without.get(), "mThread"));
        assertEquals("", ReflectionHelpers.getField(without.get(), "serviceid"));
        assertEquals(Service.START_NOT_STICKY, without.get().onStartCommand(new Intent(), 0, 2));
        assertEquals(Service.START_NOT_STICKY, without.get().onStartCommand(new Intent().putExtra("ieme", ""), 0, 3));
        without.destroy();

        ServiceController<PopuWindow> with = Robolectric.buildService(PopuWindow.class,
                new Intent().putExtra("ieme", "860000000000002")).create().startCommand(0, 1);
        // serviceid is filled once the tracker login answers; posting it to the server then loads
        // teams, whose first item id must be 5002.
        waitFor("tracker login", () -> !"".equals(ReflectionHelpers.getField(with.get(), "serviceid")));
        String serviceid = ReflectionHelpers.getField(with.get(), "serviceid");
        JSONObject teams = serverPost("/team_bcs_load.do", "serviceid=" + serviceid);
        assertEquals("5002", teams.getJSONArray("teams").getJSONObject(0).getJSONArray("items")
                .getJSONObject(0).getString("id"));
        with.destroy();
    }
}
