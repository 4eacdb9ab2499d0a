// Stand-in for Alibaba OpenIM's tribe service: the tribes live in memory in this process, shared by
// every user's kit (static). Callbacks run on the main thread.
package com.alibaba.mobileim.tribe;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps tribes and their member lists in static maps shared by every user's service in this
 * process, where the library's tribe service works through the IM server. getMembersFromServer
 * also reads only those maps, so members exist only as long as this process does.
 */
public class InMemoryTribeService implements IYWTribeService {

    private static final Map<Long, YWTribe> TRIBES = new LinkedHashMap<Long, YWTribe>();
    private static final Map<Long, List<String>> MEMBERS = new LinkedHashMap<Long, List<String>>();
    private static final List<InMemoryTribeService> LISTENING = new CopyOnWriteArrayList<InMemoryTribeService>();
    private static long lastTribeId;

    private final String userId;
    private final List<IYWTribeChangeListener> listeners = new CopyOnWriteArrayList<IYWTribeChangeListener>();

    public InMemoryTribeService(String userId) {
        this.userId = userId;
    }

    @Override
    public void createTribe(final IWxCallback callback, YWTribeCreationParam param) {
        final YWTribe tribe;
        synchronized (TRIBES) {
            tribe = new YWTribe(++lastTribeId, param.getTribeName(), param.getNotice());
            List<String> members = new ArrayList<String>();
            if (param.getUsers() != null) {
                members.addAll(param.getUsers());
            }
            if (!members.contains(userId)) {
                members.add(0, userId);
            }
            TRIBES.put(tribe.getTribeId(), tribe);
            MEMBERS.put(tribe.getTribeId(), members);
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(tribe);
            }
        });
    }

    @Override
    public void joinTribe(final IWxCallback callback, long tribeId) {
        final YWTribe tribe;
        final List<String> others = new ArrayList<String>();
        synchronized (TRIBES) {
            tribe = TRIBES.get(tribeId);
            if (tribe == null) {
                postError(callback, ERROR_NO_TRIBE, "群不存在");
                return;
            }
            List<String> members = MEMBERS.get(tribeId);
            if (members.contains(userId)) {
                postError(callback, ERROR_ALREADY_MEMBER, "已经是群成员");
                return;
            }
            others.addAll(members);
            members.add(userId);
        }
        final YWTribeMember member = new YWTribeMember(userId);
        main().post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess();
                for (InMemoryTribeService service : LISTENING) {
                    if (others.contains(service.userId)) {
                        for (IYWTribeChangeListener listener : service.listeners) {
                            listener.onUserJoin(tribe, member);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void getMembersFromServer(final IWxCallback callback, long tribeId) {
        final List<YWTribeMember> result = new ArrayList<YWTribeMember>();
        synchronized (TRIBES) {
            List<String> members = MEMBERS.get(tribeId);
            if (members == null) {
                postError(callback, ERROR_NO_TRIBE, "群不存在");
                return;
            }
            for (String id : members) {
                result.add(new YWTribeMember(id));
            }
        }
        main().post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(result);
            }
        });
    }

    @Override
    public void addTribeListener(IYWTribeChangeListener listener) {
        listeners.add(listener);
        if (!LISTENING.contains(this)) {
            LISTENING.add(this);
        }
    }

    @Override
    public void removeTribeListener(IYWTribeChangeListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            LISTENING.remove(this);
        }
    }

    /** The listeners added to this user's service. */
    public List<IYWTribeChangeListener> getTribeListeners() {
        return new ArrayList<IYWTribeChangeListener>(listeners);
    }

    /** The tribe with this id, or null. */
    public static YWTribe getTribe(long tribeId) {
        synchronized (TRIBES) {
            return TRIBES.get(tribeId);
        }
    }

    /** The user ids of the tribe's members (creator first), or an empty list for an unknown id. */
    public static List<String> getMemberIds(long tribeId) {
        synchronized (TRIBES) {
            List<String> members = MEMBERS.get(tribeId);
            return members == null ? new ArrayList<String>() : new ArrayList<String>(members);
        }
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private static void postError(final IWxCallback callback, final int code, final String description) {
        main().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, description);
            }
        });
    }
}
