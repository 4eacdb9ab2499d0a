/*
 * The boot receiver starts this service through startService. The inherited onStartCommand then
 * calls onStart, which creates the worker thread, and onDestroy stops that worker by interrupting
 * it.
 */
package com.prinevex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * 开机后启动的后台服务, 启动后开启一个每10秒记录一次日志的线程.
 */
public class ServiceDemo extends Service {
	
	 private static final String TAG = "ServiceDemo";
	 private Thread mThread;
	 private BackgroundThread tWifiProcRecv;
	 
	@Override
	public void onCreate() {
		Log.i(TAG, "ExampleService-onCreate");
		super.onCreate();
	}	
		
	/**
	 * 开启后台线程
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "ExampleService-onStart");
		super.onStart(intent, startId);
		// Each start interrupts the previous worker before creating a new one, so repeated
		// startService calls do not pile up loops.
		if (mThread != null) {
			mThread.interrupt();
		}
        tWifiProcRecv = new BackgroundThread();
        mThread = new Thread(tWifiProcRecv);
        mThread.start();  		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The inherited implementation calls onStart, where the worker is created, and then
		// returns START_STICKY unless the app runs in compatibility mode.
		Log.i(TAG, "ExampleService-onStartCommand");
		//使用startService服务会调用OnStartCommand方法，而使用bindService方法则调用OnBind()
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "ExampleService-onBind");
		return null;	
	}


	@Override
	public void onDestroy() {
		Log.i(TAG, "ExampleService-onDestroy");
		if (mThread != null) {
			mThread.interrupt();
		}
		super.onDestroy();	
	}
	/**
	 * On interrupt it restores the interrupt flag, so the loop condition in run sees it and the
	 * loop ends.
	 */
	private void sleep_ms(int nTimeMS) {
		 try {
    	     Thread.sleep(nTimeMS);
		 } catch (InterruptedException e) {
    	 	Thread.currentThread().interrupt();
		 }		
	}
	/**
	 * Worker loop; the other methods do nothing, log one line or return false, and the service
	 * never calls them.
	 */
	class BackgroundThread implements Runnable{
		
		public void OnCreate(){
			
			
		}
		public void close(){
			Log.i("ServiceDemo","PopuWindow check_thread colse");

		}
		public Boolean GetCamStatus(){
			Boolean bret=false;
		
           return bret;
		}
 
		@Override
		public void run() {
			// Checking the interrupt flag before each pass ends the loop within one sleep after
			// onDestroy or a new start interrupts the thread.
			while (!Thread.currentThread().isInterrupted()) {
				Log.i(TAG,"ServiceDemoRun");	
					
				sleep_ms(10000);
				
				
			
			}
			Log.i(TAG,"PopuWindow Service recv interrupted");			
		}
		
	}		

}
