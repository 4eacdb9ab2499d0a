// Stand-in for Alibaba OpenIM's IYWTribeService: creating, joining and listing tribes.
package com.alibaba.mobileim.tribe;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.presenter.tribe.IYWTribeChangeListener;

public interface IYWTribeService {

    /** Error code: the user is already a member of the tribe. */
    int ERROR_ALREADY_MEMBER = 6;
    /** Error code: no tribe has that id. */
    int ERROR_NO_TRIBE = 1;

    /** onSuccess(YWTribe) with the new tribe. */
    void createTribe(IWxCallback callback, YWTribeCreationParam param);

    /** onSuccess() once joined; onError(6, ..) when already a member. */
    void joinTribe(IWxCallback callback, long tribeId);

    /** onSuccess(List&lt;YWTribeMember&gt;). */
    void getMembersFromServer(IWxCallback callback, long tribeId);

    void addTribeListener(IYWTribeChangeListener listener);

    void removeTribeListener(IYWTribeChangeListener listener);
}
