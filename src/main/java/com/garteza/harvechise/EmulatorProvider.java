/*
 * Ends the process with System.exit(0) unless the application's package name contains the string
 * returned by EmulatorStatic.getkey.
 */
package com.garteza.harvechise;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class EmulatorProvider {
	public static void c(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		String packageName = info.packageName;
		if(!packageName.contains(EmulatorStatic.getkey("ED802E1D92F0D76DE5A1B69725B5DF219E4A8D7CC7E5B70B"))) {
			System.exit(0);
		}
	}
}
