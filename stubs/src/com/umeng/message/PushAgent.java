// Stand-in for Umeng push's PushAgent: a singleton keeping the push settings (enabled, tags, quiet
// hours), the click handler and the register callback. No push service runs here: the host hands a
// registration id to onRegistered and a tapped message to getNotificationClickHandler().
package com.umeng.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PushAgent {

    private static PushAgent instance;

    private final TagManager tagManager = new TagManager();
    private volatile boolean enabled;
    private volatile boolean mergeNotification = true;
    private volatile int[] noDisturbMode;
    private volatile UmengNotificationClickHandler notificationClickHandler;
    private volatile IUmengRegisterCallback registerCallback;
    private volatile String registrationId;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
        enabled = true;
    }

    public void setMergeNotificaiton(boolean merge) {
        mergeNotification = merge;
    }

    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
        noDisturbMode = new int[] {startHour, startMinute, endHour, endMinute};
    }

    /** The push service's start statistic; the stand-in keeps no statistics. */
    public void onAppStart() {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public void setRegisterCallback(IUmengRegisterCallback callback) {
        registerCallback = callback;
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    /** Host side: the push service registered this device under registrationId. */
    public void onRegistered(String registrationId) {
        this.registrationId = registrationId;
        IUmengRegisterCallback callback = registerCallback;
        if (callback != null) {
            callback.onRegistered(registrationId);
        }
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isMergeNotification() {
        return mergeNotification;
    }

    /** {startHour, startMinute, endHour, endMinute}, or null when never set. */
    public int[] getNoDisturbMode() {
        return noDisturbMode;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    public IUmengRegisterCallback getRegisterCallback() {
        return registerCallback;
    }

    /** The device's push tags. */
    public static class TagManager {

        private final List<String> tags = new ArrayList<String>();

        public synchronized void reset() {
            tags.clear();
        }

        public synchronized void add(String... newTags) {
            for (String tag : newTags) {
                if (!tags.contains(tag)) {
                    tags.add(tag);
                }
            }
        }

        public synchronized List<String> getTags() {
            return new ArrayList<String>(tags);
        }
    }
}
