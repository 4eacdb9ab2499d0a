// Stand-in for Alibaba OpenIM's IYWTribeChangeListener: told about changes of the tribes its user is in.
// The stand-in calls onUserJoin; the other changes do not happen in it.
package com.alibaba.mobileim.gingko.presenter.tribe;

import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.gingko.model.tribe.YWTribeMember;

public interface IYWTribeChangeListener {

    void onInvite(YWTribe tribe, YWTribeMember member);

    void onUserRemoved(YWTribe tribe, YWTribeMember member);

    void onUserQuit(YWTribe tribe, YWTribeMember member);

    void onUserJoin(YWTribe tribe, YWTribeMember member);

    void onTribeRoleChanged(YWTribe tribe, YWTribeMember member);

    void onTribeManagerChanged(YWTribe tribe, YWTribeMember member);

    void onTribeInfoUpdated(YWTribe tribe);

    void onTribeDestroyed(YWTribe tribe);
}
