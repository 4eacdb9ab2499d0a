/*
 * Runs a WebService call once on a background thread and delivers the outcome on the main thread.
 * doInBackground records any failure in the error field, and onPostExecute passes that field and
 * the result text to the callback. AsyncTask finishes doInBackground before onPostExecute, so the
 * field is set by then.
 */
package com.prinevex.device;

import android.os.AsyncTask;
import android.util.Log;

/**
 * 在后台线程调用设备服务，在主线程把结果交给回调：
 * 成功时 error 为null，webString 为结果文本；失败时 error 为原因
 */
public class WebServiceTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "WebServiceTask";

    public interface WebServiceResult {
        void webServiceResult(String error, String webString);
    }

    private final WebService webService;
    private final String resultName;
    private final WebServiceResult result;
    private String error;

    public WebServiceTask(WebService webService, String resultName, WebServiceResult result) {
        this.webService = webService;
        this.resultName = resultName;
        this.result = result;
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            String webString = webService.Get(resultName);
            if (webString == null) {
                // A missing or null result field counts as an error even though the HTTP call
                // worked, so the callback gets a message and null text.
                error = "没有" + resultName;
            }
            return webString;
        } catch (Exception e) {
            Log.e(TAG, "web service failed: " + e);
            // An exception without a message falls back to toString, so this branch always passes
            // a non-null error.
            error = e.getMessage() == null ? e.toString() : e.getMessage();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String webString) {
        result.webServiceResult(error, webString);
    }
}
