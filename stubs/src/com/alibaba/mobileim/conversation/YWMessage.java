// Stand-in for Alibaba OpenIM's YWMessage: a chat message, its author and body.
package com.alibaba.mobileim.conversation;

public class YWMessage {

    private final String authorUserId;
    private final Object messageBody;

    public YWMessage(String authorUserId, Object messageBody) {
        this.authorUserId = authorUserId;
        this.messageBody = messageBody;
    }

    public String getAuthorUserId() {
        return authorUserId;
    }

    /** A String for a text message, a YWCustomMessageBody for a custom one. */
    public Object getMessageBody() {
        return messageBody;
    }
}
