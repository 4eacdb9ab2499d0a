// Stand-in for Alibaba OpenIM's YWIMKit: one signed-in user's IM entry point (tribe service,
// conversation and contact services, the tribe chat screen).
package com.alibaba.mobileim;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.contact.IYWContactHeadClickCallback;
import com.alibaba.mobileim.tribe.IYWTribeService;
import com.alibaba.mobileim.tribe.InMemoryTribeService;
import com.taobao.openimui.demo.FragmentTabs;
import com.taobao.openimui.demo.TribeChattingFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class YWIMKit {

    private final Context context;
    private final String userId;
    private final String appKey;
    private final InMemoryTribeService tribeService;
    private final ConversationService conversationService = new ConversationService();
    private final ContactService contactService = new ContactService();

    public YWIMKit(Context context, String userId, String appKey) {
        this.context = context;
        this.userId = userId;
        this.appKey = appKey;
        this.tribeService = new InMemoryTribeService(userId);
    }

    public String getUserId() {
        return userId;
    }

    public String getAppKey() {
        return appKey;
    }

    public IYWTribeService getTribeService() {
        return tribeService;
    }

    public ConversationService getConversationService() {
        return conversationService;
    }

    public ContactService getContactService() {
        return contactService;
    }

    /** Opens FragmentTabs on the tribe (extra "tribeId" as a String, like the app's own launches). */
    public Intent getTribeChattingActivityIntent(long tribeId) {
        Intent intent = new Intent(context, FragmentTabs.class);
        intent.putExtra("tribeId", String.valueOf(tribeId));
        return intent;
    }

    public Fragment getTribeChattingFragment(long tribeId) {
        return TribeChattingFragment.newInstance(tribeId);
    }

    /** Keeps the push listeners; whoever delivers a message hands it to getPushListeners(). */
    public static class ConversationService {

        private final List<IYWPushListener> pushListeners = new CopyOnWriteArrayList<IYWPushListener>();

        public void addPushListener(IYWPushListener listener) {
            pushListeners.add(listener);
        }

        public void removePushListener(IYWPushListener listener) {
            pushListeners.remove(listener);
        }

        public List<IYWPushListener> getPushListeners() {
            return new ArrayList<IYWPushListener>(pushListeners);
        }
    }

    /** Keeps the callback the chat screen calls when a member is tapped. */
    public static class ContactService {

        private volatile IYWContactHeadClickCallback contactHeadClickCallback;

        public void setContactHeadClickCallback(IYWContactHeadClickCallback callback) {
            contactHeadClickCallback = callback;
        }

        public IYWContactHeadClickCallback getContactHeadClickCallback() {
            return contactHeadClickCallback;
        }
    }
}
