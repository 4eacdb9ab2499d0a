// Stand-in for Alibaba OpenIM's IYWContactHeadClickCallback: called when a member is tapped in the
// chat screen; a non-null Intent it returns is started.
package com.alibaba.mobileim.contact;

import android.content.Intent;

public interface IYWContactHeadClickCallback {

    Intent onShowProfileActivity(String userId, String appKey);
}
