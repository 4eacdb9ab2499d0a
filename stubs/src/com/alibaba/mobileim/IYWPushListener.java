// Stand-in for Alibaba OpenIM's IYWPushListener: told about each incoming tribe or one-to-one message.
package com.alibaba.mobileim;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;

public interface IYWPushListener {

    void onPushMessage(YWTribe tribe, YWMessage message);

    void onPushMessage(IYWContact contact, YWMessage message);
}
