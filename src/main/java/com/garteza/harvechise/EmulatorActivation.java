/*
 * Gates the start of the emulator behind a time trial, a count of free launches, or a one-time
 * activation paid with offer-wall points. activate reads the stored state and either starts
 * EmulatorInit at once or hands over to activiateGame, which sets up the free-game, activation and
 * get-points buttons on the activity's layout. All state is static and shared, and activate must
 * run first because it sets mActivity and mPreferences, which the save helpers and button
 * listeners use. The trial start, remaining free launches, last seen version code and activated
 * flag persist in the default shared preferences.
 */
package com.garteza.harvechise;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garteza.harvechise.taojinzhe.R;

public class EmulatorActivation {
	public static final String NEEDACT = "mustact";
	private static Handler mHandler = new Handler();
	static int mCurrentPoints;
	
	private static TextView mTotalPointsText;
	private static LinearLayout mContainer;
	
	static MainActivity mActivity;
	
	private static SharedPreferences mPreferences;
	
	private static int mFreeGameMinutes = 0;
	
	
	public static void check(MainActivity activity) {
		if(NEEDACT.equals("mustact")) {
		}
	}

	public static void activate(MainActivity activity) {
		mActivity = activity;
		// The trial length in minutes comes from an integer resource; zero or less skips the time
		// trial and goes straight to activiateGame.
		mFreeGameMinutes = activity.getResources().getInteger(R.integer.gree_game_minutes);
		mPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		
		if(!NEEDACT.equals("mustact")) {
			new EmulatorInit(mActivity);
		} else {
			if(mFreeGameMinutes > 0) {
				// The trial start is recorded only on the first launch, so later launches measure
				// the window from first use, not from each start.
				if(!mPreferences.contains(FREE_TIME_GAME_START)) {
					saveLong(FREE_TIME_GAME_START, System.currentTimeMillis());
				}
				long startTime = mPreferences.getLong(FREE_TIME_GAME_START, 0);
				// Example: with 30 minutes the limit is 30*60*1000 = 1,800,000 ms; a start stored
				// 10 minutes ago gives 600,000 ms, so the greeting toast shows and the game
				// starts.
				if(System.currentTimeMillis() - startTime < mFreeGameMinutes * 60 * 1000) {
					toastUserFreeGame(activity);
					new EmulatorInit(mActivity);
				} else {
					activiateGame(activity);
				}
			} else {
				activiateGame(activity);
			}
		}
	}
	
	private static void toastUserToActiviate(Activity activity) {
		Toast.makeText(activity, "免费次数已用完,请激活游戏", Toast.LENGTH_LONG).show();
	}
	
	private static void toastUserFreeGame(Activity activity) {
		Toast.makeText(activity, "祝您游戏愉快^_^", Toast.LENGTH_LONG).show();
	}
	
	static int mPrice;

	/**
	 * Refreshes the free-launch count on a new version, shows or hides the free-game button and
	 * the points balance, and wires the activation and get-points buttons.
	 */
	private static void activiateGame(final Activity activity) {
		mPrice = activity.getResources().getInteger(R.integer.game_price); 
		
		/**
		 * 记录游戏更新的FreeGameNum
		 */
		boolean hasActivated = mPreferences.getBoolean(HAS_ACTIVATED, false);
		int lastVersion = mPreferences.getInt(lAST_VERSION_CODE_KEY, 0);
		int currentVersion = getVersionCode(activity);
		Log.d("222", "lastVersion : " + lastVersion + ", currentVersion : " + currentVersion);
		// A changed version code is stored, and on a first run the stored value defaults to 0. In
		// either case the check below refills the free-launch count from resources, unless the
		// game is already activated.
		if(lastVersion != currentVersion) {
			saveInt(lAST_VERSION_CODE_KEY, currentVersion);
		}
		if(!mPreferences.contains(FREE_GAME_NUM_KEY) || (lastVersion != currentVersion)) {
			if(!hasActivated) {
				saveInt(FREE_GAME_NUM_KEY, activity.getResources().getInteger(R.integer.free_game_num));
			}
		}
		
		/**
		 * Free Game
		 */
		mFreeGameBtn = (Button) activity.findViewById(R.id.free_game_btn);
		// The listener below captures this value, so it acts on the count as read when the screen
		// was set up.
		final int freeNum = mPreferences.getInt(FREE_GAME_NUM_KEY, 0);
		// The prompt to activate appears only when free launches are configured, none remain, and
		// the game has not been activated.
		if(activity.getResources().getInteger(R.integer.free_game_num) > 0 
				&& freeNum == 0 && !hasActivated) {
			toastUserToActiviate(activity);
		}
		if(freeNum == 0) {
			mFreeGameBtn.setVisibility(View.GONE);
		}
		
		mFreeGameBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(freeNum > 0) {
					toastUserFreeGame(activity);
					new EmulatorInit(mActivity);
				}
			}
		});
		
		// With free launches left, the button is clicked from code, so the game starts without
		// user input.
		if(freeNum > 0) {
			mFreeGameBtn.performClick();
		}

		mTotalPointsText = (TextView) activity.findViewById(R.id.total_points);
		mCurrentPoints = OfferWall.getPoints();
		mTotalPointsText.setText("当前积分:" + mCurrentPoints);
		
		if(hasActivated) {
			new EmulatorInit(mActivity);
		}
		
		/**
		 * Game Activation
		 */
		mActivationBtn = (Button) activity.findViewById(R.id.activation_btn);
		mActivationBtn.setText("激活(" + mPrice + "积分)");
		mActivationBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A balance below the price opens a dialog whose positive button opens the offer
				// wall instead of activating.
				if(mCurrentPoints < mPrice) {
		  		new AlertDialog.Builder(mActivity).setMessage("您的积分不够,需要" + mPrice + "积分.").setCancelable(
				        false).setPositiveButton("获取积分", new DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog, int id) {
				            OfferWall.show(mActivity);
				          }
				        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog, int id) {
				            dialog.dismiss();
				          }
				        }).show();
		  	} else if(OfferWall.spendPoints(mPrice)) {
		  		saveBoolean(HAS_ACTIVATED, true);
		  		new EmulatorInit(mActivity);
		  	}
			}
		});
		mGetPointsBtn = (Button) activity.findViewById(R.id.get_points_btn);
		mGetPointsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OfferWall.show(mActivity);
			}
		});

		mContainer = (LinearLayout)mActivity.findViewById(R.id.adLayout);
	}

	private static final String HAS_ACTIVATED = "has_activated";
	private static final String FREE_TIME_GAME_START = "free_time_game_start";
	private static String FREE_GAME_NUM_KEY = "free_game_num_key";
	private static String lAST_VERSION_CODE_KEY = "last_version_code_key";
	private static Button mFreeGameBtn;
	private static Button mActivationBtn;
	private static Button mGetPointsBtn;
	
	/**
	 * Each save helper commits synchronously through mPreferences, so activate must have run
	 * first.
	 */
	public static void saveBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static void saveInt(String key, int value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static void saveLong(String key, long value) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * Returns the installed package's versionCode, or 0 when the package lookup throws
	 * NameNotFoundException.
	 */
	private static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {

		}
		return versionCode;
	}
}
