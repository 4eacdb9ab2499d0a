/*
 * Broadcast receiver that starts ServiceDemo when the delivered intent carries the boot-completed
 * action; for any other action it only writes one log line.
 */
package com.prinevex.reciever;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prinevex.service.ServiceDemo;

public class BootPopuWindowService extends BroadcastReceiver {
    static final String action_boot="android.intent.action.BOOT_COMPLETED";
    private static final String TAG = "BootPopuWindowService";
    private PendingIntent mAlarmSender;
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG,TAG+"start service begin1111");
        // Calling equals on the constant means a null action simply fails the check instead of
        // throwing.
        if (action_boot.equals(intent.getAction())) {
        	Logd(TAG,"BootPopuWindowServicestart service begin");
            Intent intent_service = new Intent(context, ServiceDemo.class);
            context.startService(intent_service);
            Logd(TAG,"BootPopuWindowServicestart service end");
        }

	}

	/**
	 * Prints tag and text joined by a space to standard output rather than the Android log.
	 */
	private void Logd(String Tag,String text){
		String NewText = Tag+" "+text;
		
		
		
		System.out.println(NewText);
		
	}

}
