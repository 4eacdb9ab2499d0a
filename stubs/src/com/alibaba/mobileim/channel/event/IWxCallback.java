// Stand-in for Alibaba OpenIM's IWxCallback: the result of an IM call, delivered on the main thread.
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {

    void onSuccess(Object... result);

    void onProgress(int progress);

    void onError(int code, String description);
}
