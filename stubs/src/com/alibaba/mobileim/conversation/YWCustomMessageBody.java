// Stand-in for Alibaba OpenIM's YWCustomMessageBody: the body of an app-defined (custom) message.
package com.alibaba.mobileim.conversation;

public class YWCustomMessageBody {

    private final String content;

    public YWCustomMessageBody(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
