/*
 * Drives the game screen that the launcher opens for a chosen ROM, checking where its init stops,
 * how the ad views react to test mode and to paid removals, and the push broadcast and timer
 * service. openGame reaches the screen through MainActivity; the reflection helpers then read and
 * set private fields. Points come only from OfferWall.setPoints, which setUp resets to 0.
 */
package com.garteza.harvechise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.garteza.harvechise.taojinzhe.R;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class GameScreenTest extends AppTestBase {
	/** Opens the game screen from the launcher; init ends at the package check. */
	private Activity openGame() throws Exception {
		// With no free plays the launcher does not open the game by itself, so the only started
		// activity is the one from onFileSelected below.
		noFreePlays();
		MainActivity main = launch();
		// Set after launch so the launcher saw zero plays; gameScreenEndsAtPackageCheck then shows
		// the count is still 2 once init has stopped.
		prefs.edit().putInt("free_game_num_key", 2).commit();
		main.onFileSelected(Uri.fromFile(rom));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(EmulatorActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<EmulatorActivity> game =
				Robolectric.buildActivity(EmulatorActivity.class, intent);
		// setup must end in ExitTrap's SecurityException; reaching fail means init ran to the end
		// without calling System.exit.
		try {
			game.setup();
			fail();
		} catch (SecurityException e) {
		}
		// A static field, so it outlives the activity; fixing it to false gives every test the
		// same start, since check hides the ads when it is true.
		setField("mIsTestMode", false);
		return game.get();
	}

	/**
	 * c names the class that declares the field, which need not be o's runtime class; o may be
	 * null for a static field.
	 */
	private static Object field(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Writes only static fields of EmulatorViewInit, hence the null target.
	 */
	private static void setField(String name, Object value) throws Exception {
		Field f = EmulatorViewInit.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The four ad views, which always go together. */
	private static int ads(Activity game) {
		// Fails the test if any of the three others differs from the ad layout, so one returned
		// value stands for all four.
		int v = game.findViewById(R.id.adLayout).getVisibility();
		for(int id : new int[] {R.id.removeBtn, R.id.removeForeverBtn, R.id.totalPoints}) {
			assertEquals(v, game.findViewById(id).getVisibility());
		}
		return v;
	}

	@Test
	public void gameScreenEndsAtPackageCheck() throws Exception {
		openGame();
		// The recorded place shows that System.exit was reached from EmulatorViewInit.init and not
		// from the launcher.
		assertEquals("EmulatorViewInit.init", ExitTrap.where);
		assertEquals(2, prefs.getInt("free_game_num_key", 0));
	}

	@Test
	public void checkShowsAdsUnlessRemovedOrInTestMode() throws Exception {
		Activity game = openGame();
		// Steps in order: default shows ads; test mode hides them; the forever flag hides them; an
		// sTime one second old hides them; an sTime just over a day old shows them again.
		EmulatorViewInit.check();
		assertEquals(View.VISIBLE, ads(game));
		setField("mIsTestMode", true);
		EmulatorViewInit.check();
		assertEquals(View.GONE, ads(game));
		setField("mIsTestMode", false);
		EmulatorViewInit.saveBoolean("has_remmoved_forever_key", true);
		EmulatorViewInit.check();
		assertEquals(View.GONE, ads(game));
		EmulatorViewInit.saveBoolean("has_remmoved_forever_key", false);
		EmulatorViewInit.saveLong("sTime", System.currentTimeMillis() - 1000);
		EmulatorViewInit.check();
		assertEquals(View.GONE, ads(game));
		// 1000 * 60 * 60 * 24 is 86,400,000 ms; subtracting another 1000 puts sTime one second
		// past that span.
		EmulatorViewInit.saveLong("sTime", System.currentTimeMillis() - 1000 * 60 * 60 * 24 - 1000);
		EmulatorViewInit.check();
		assertEquals(View.VISIBLE, ads(game));
	}

	@Test
	public void removeAdsWithPointsShortShowsDialog() throws Exception {
		Activity game = openGame();
		// The balance is 0 from setUp, so each click only shows a dialog; the costs appear in the
		// next test as 80 (480 to 400) and 400 (400 to 0).
		game.findViewById(R.id.removeBtn).performClick();
		assertEquals("您的积分不够,需要80积分.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		game.findViewById(R.id.removeForeverBtn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的积分不够,需要400积分.", shadowOf(dialog).getMessage().toString());
		assertEquals(View.VISIBLE, ads(game));
	}

	@Test
	public void removeAdsWithPointsSpendsThemAndHidesAds() throws Exception {
		// Set before openGame; 480 is exactly 80 for the timed removal plus 400 for the forever
		// one, leaving 0.
		OfferWall.setPoints(480);
		Activity game = openGame();
		game.findViewById(R.id.removeBtn).performClick();
		assertEquals(400, OfferWall.getPoints());
		// A non-zero sTime records when the timed removal began, the value check compares against
		// a day.
		assertTrue(prefs.getLong("sTime", 0) > 0);
		assertEquals(View.GONE, ads(game));
		game.findViewById(R.id.removeForeverBtn).performClick();
		assertEquals(0, OfferWall.getPoints());
		assertTrue(prefs.getBoolean("has_remmoved_forever_key", false));
	}

	@Test
	public void pushBroadcastIsLogged() {
		// An explicit intent to AlmService; idling the main looper delivers it before the log is
		// read.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), AlmService.class));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag(EmulatorLevelUp.TAG).get(0).msg.startsWith("receive push broadcast"));
	}

	@Test
	public void timerServiceStartedByLauncherLogsPush() throws Exception {
		noFreePlays();
		launch();
		// Robolectric only records startService, so the service is built here from the same
		// intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(EmulatorLevelUp.class.getName(), intent.getComponent().getClassName());
		ServiceController<EmulatorLevelUp> service = Robolectric.buildService(EmulatorLevelUp.class, intent).create();
		((TimerTask) field(EmulatorLevelUp.class, service.get(), "mTimerTask")).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag(EmulatorLevelUp.TAG).stream().anyMatch(l -> l.msg.equals("get push")));
		Timer timer = (Timer) field(EmulatorLevelUp.class, service.get(), "mTimer");
		service.destroy();
		// java.util.Timer throws IllegalStateException on schedule once cancelled, so this proves
		// destroy cancelled the timer.
		try {
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 1);
			fail();
		} catch (IllegalStateException cancelled) {
		}
	}
}
