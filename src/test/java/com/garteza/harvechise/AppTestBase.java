package com.garteza.harvechise;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, with the process end trapped; removes the ROM file it makes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	SharedPreferences prefs;
	File rom;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		rom = new File("/data/data/com.garteza.harvechise.taojinzhe//nesroms/harvezzhxzlb/harvechise.nes");
		OfferWall.setPoints(0);
		ExitTrap.install();
	}

	@After
	public void tearDown() {
		rom.delete();
		ExitTrap.remove();
	}

	/** Past the free time, with the free plays of this version used up. */
	void noFreePlays() {
		pastFreeTime().putInt("free_game_num_key", 0).putInt("last_version_code_key", 1).commit();
	}

	SharedPreferences.Editor pastFreeTime() {
		return prefs.edit().putLong("free_time_game_start", 1);
	}

	void romPresent() throws Exception {
		rom.getParentFile().mkdirs();
		rom.createNewFile();
	}

	MainActivity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Runs the main thread until done holds, for up to 5 s: the ROM copy runs on its own thread. */
	boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for(int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return done.getAsBoolean();
	}

	/** The game screen that the activity opened, or null within 5 s. */
	Intent gameStarted(Activity activity) throws InterruptedException {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}
}
