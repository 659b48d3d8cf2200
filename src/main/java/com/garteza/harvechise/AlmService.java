/*
 * Broadcast receiver that only logs each broadcast it receives, with its context, under the
 * level-up tag.
 */
package com.garteza.harvechise;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlmService extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(EmulatorLevelUp.TAG, "receive push broadcast, context : " + context);
	}

}
