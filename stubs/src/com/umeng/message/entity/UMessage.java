// Stand-in for Umeng push's UMessage: a push message, kept as the JSON it came as.
package com.umeng.message.entity;

import org.json.JSONObject;

public class UMessage {

    private final JSONObject raw;

    public UMessage(JSONObject raw) {
        this.raw = raw;
    }

    public JSONObject getRaw() {
        return raw;
    }
}
