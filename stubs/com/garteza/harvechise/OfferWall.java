package com.garteza.harvechise;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the points offer wall, an outside ad service that is not rebuilt. The balance
 * starts at 0 (unpaid); only a test's own call to setPoints gives points, and the wall has no
 * offers.
 */
public class OfferWall {
	private static int sPoints = 0;

	public static int getPoints() {
		return sPoints;
	}

	public static void setPoints(int points) {
		sPoints = points;
	}

	/** Takes the points only when the balance covers them. */
	public static boolean spendPoints(int points) {
		if(sPoints < points) {
			return false;
		}
		sPoints -= points;
		return true;
	}

	public static void show(Context context) {
		Toast.makeText(context, "暂无积分任务", Toast.LENGTH_LONG).show();
	}
}
