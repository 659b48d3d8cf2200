/*
 * A Service that starts a timer in onCreate; the timer posts message 1 to a Handler that only logs
 * it. The first post comes ten minutes after creation and then every 40 minutes until onDestroy
 * cancels the timer. onBind returns null, so clients cannot bind to it.
 */
package com.garteza.harvechise;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class EmulatorLevelUp  extends Service {
	private Timer mTimer;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					Log.d(TAG, "get push");
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	private TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(1);
		}
	};
	static final String TAG = "levelup";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate()");
		mTimer = new Timer("level up timer");
		mTimer.schedule(mTimerTask,
				new Date(System.currentTimeMillis() + 600000), 1000 * 60 * 40);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		try {
			mTimer.cancel();
			mTimer.purge();
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
