/*
 * Controls the ad area and its remove-ads buttons on the game screen, paid with offer-wall points.
 * init reads prices and the ad switch from resources and wires the one-day and permanent removal
 * buttons. It then decides whether this session is a test session: either a remaining free launch
 * is used up, or the time-trial window recorded under the shared preference keys is still open.
 * check then shows or hides the whole ad block from the stored purchase state. All fields are
 * static, and init must run before check or any save or get helper.
 */
package com.garteza.harvechise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garteza.harvechise.taojinzhe.R;

public class EmulatorViewInit {
	private static final String HAS_REMMOVED_FOREVER_KEY = "has_remmoved_forever_key";
	/**
	 * 24 hours in milliseconds: 1000*60*60*24 = 86,400,000.
	 */
	private static final long EXP_TIME = 1000 * 60 * 60 * 24;
	static int mCurrentPoints;
	static Activity mActivity;
	private static TextView mTotalPoints;
	private static Button mRemoveBtn;
	private static Button mRemoveForeverBtn;
	private static LinearLayout mContainer;
	private static Handler mHandler = new Handler();
	private static SharedPreferences mPreferences;
	
	private static boolean mIsTestMode = false;
	static int PRICE = 80;
	static int PRICE_FOREVER = 400;
	private static int IS_SHOW_ADS = 1;

	public static void init(Activity activity) {
		mActivity = activity;

		// Resource values replace the defaults 80 and 400 before any button can use them.
		PRICE = activity.getResources().getInteger(R.integer.price_rm_ads_1day);
		PRICE_FOREVER = activity.getResources().getInteger(R.integer.price_rm_ads_forever);
		Log.d("111", "PRICE : " + PRICE + ", PRICE_FOREVER : " + PRICE_FOREVER);
		IS_SHOW_ADS = activity.getResources().getInteger(R.integer.game_show_ads);
		
		mTotalPoints = (TextView) mActivity.findViewById(R.id.totalPoints);
		mCurrentPoints = OfferWall.getPoints();
		mTotalPoints.setText("当前积分:" + mCurrentPoints);

		mPreferences = PreferenceManager
				.getDefaultSharedPreferences(mActivity);
		mContainer = (LinearLayout)mActivity.findViewById(R.id.adLayout);
		
		mContainer.invalidate();
		mContainer.bringToFront();
		mRemoveBtn = (Button) mActivity.findViewById(R.id.removeBtn);
		mRemoveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.removeBtn) {
					// mCurrentPoints is read once in init, and a balance below the price opens a
					// dialog that can open the offer wall.
					if(mCurrentPoints < PRICE) {
				  		new AlertDialog.Builder(mActivity).setMessage("您的积分不够,需要" + PRICE + "积分.").setCancelable(
						        false).setPositiveButton("获取积分", new DialogInterface.OnClickListener() {
						          public void onClick(DialogInterface dialog, int id) {
						            OfferWall.show(mActivity);
						          }
						        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						          public void onClick(DialogInterface dialog, int id) {
						            dialog.dismiss();
						          }
						        }).show();
				  	} else if(OfferWall.spendPoints(PRICE)) {
				  		// A paid one-day removal stores the purchase time; check hides the ads
				  		// until EXP_TIME has passed since then.
				  		saveLong("sTime", System.currentTimeMillis());
				  		check();
				  	}
				}
			}
		});
		mRemoveForeverBtn = (Button) mActivity.findViewById(R.id.removeForeverBtn);
		mRemoveForeverBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getId() == R.id.removeForeverBtn) {
					if(mCurrentPoints < PRICE_FOREVER) {
				  		new AlertDialog.Builder(mActivity).setMessage("您的积分不够,需要" + PRICE_FOREVER + "积分.").setCancelable(
						        false).setPositiveButton("获取积分", new DialogInterface.OnClickListener() {
						          public void onClick(DialogInterface dialog, int id) {
						            OfferWall.show(mActivity);
						          }
						        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						          public void onClick(DialogInterface dialog, int id) {
						            dialog.dismiss();
						          }
						        }).show();
				  	} else if(OfferWall.spendPoints(PRICE_FOREVER)) {
				  		// The permanent flag makes check hide the ads whatever sTime holds.
				  		saveBoolean(HAS_REMMOVED_FOREVER_KEY, true);
				  		check();
				  	}
				}
			}
		});
		
		// Without a stored start, startTime is 0, so the difference is the whole current time and
		// the window counts as closed. A trial length of 0 minutes also closes it.
		long startTime = mPreferences.getLong("free_time_game_start", 0);
		int freeGameMinutes = activity.getResources().getInteger(R.integer.gree_game_minutes);
		boolean isInFreeTimeGame;
		if(System.currentTimeMillis() - startTime < freeGameMinutes * 60 * 1000) {
			isInFreeTimeGame = true;
		} else {
			isInFreeTimeGame = false;
		}
		// EmulatorProvider.c may end the process before the ad state is decided.
		EmulatorProvider.c(mActivity);
		int freeNum = mPreferences.getInt("free_game_num_key", 0);
		// Each launch with free launches left uses one up: a stored 3 becomes 2, and the session
		// runs in test mode with ads hidden.
		if(freeNum > 0) {
			mIsTestMode = true;
			saveInt(activity, "free_game_num_key", freeNum - 1);
			
		} else {
			mIsTestMode = false;
			if(isInFreeTimeGame) {
				mIsTestMode = true;
			} else {
				mIsTestMode = false;
			}
		}
		check();
	}
	
	public static void saveInt(Context context, String key, int value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public static void check() {
		long sTime = getLong("sTime");
		boolean removedForever = getBoolean(HAS_REMMOVED_FOREVER_KEY);
		
		if(!removedForever && !mIsTestMode) {
			// Ads show only when no one-day purchase is active and game_show_ads is above 0. A
			// purchase counts as inactive when sTime is 0 or older than 24 hours. Example: bought
			// at T, checked at T+25h, which is past T+86,400,000 ms, so the ads return.
			if(((sTime <= 0) || (System.currentTimeMillis() > (sTime + EXP_TIME))) && (IS_SHOW_ADS > 0)) {
				setAdsVisible();
			} else {
				setAdsGone();
			}
		} else {
			setAdsGone();
		}
	}
	
	/**
	 * The buttons, the balance text and the ad container are shown or hidden together, so they
	 * change state as one block.
	 */
	private static void setAdsVisible() {
		mRemoveBtn.setVisibility(View.VISIBLE);
		mRemoveForeverBtn.setVisibility(View.VISIBLE);
		mTotalPoints.setVisibility(View.VISIBLE);
		mContainer.setVisibility(View.VISIBLE);
	}
	private static void setAdsGone() {
		mRemoveBtn.setVisibility(View.GONE);
		mRemoveForeverBtn.setVisibility(View.GONE);
		mTotalPoints.setVisibility(View.GONE);
		mContainer.setVisibility(View.GONE);
	}
	
	public static void saveBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static boolean getBoolean(String key) {
		return mPreferences.getBoolean(key, false);
	}
	
	public static void saveLong(String key, long value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	/**
	 * Returns 0 for a missing key, which check treats as no one-day purchase.
	 */
	public static long getLong(String key) {
		return mPreferences.getLong(key, 0);
	}
}
