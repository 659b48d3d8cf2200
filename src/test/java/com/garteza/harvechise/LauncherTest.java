/*
 * Launches MainActivity in different saved states and checks whether it loads the ROM and opens
 * the game screen, stops at the package check, or stays as the launcher with its free play and
 * activation buttons. The state is set through the preference helpers and romPresent of
 * AppTestBase, and the points balance through OfferWall. Work after the copy runs on its own
 * thread, so those tests wait with waitFor or gameStarted.
 */
package com.garteza.harvechise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garteza.harvechise.taojinzhe.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LauncherTest extends AppTestBase {
	@Test
	public void launchPastFreeTimeShowsLauncher() {
		// Past the free time, with no plays and version code 1, so nothing refills the plays and
		// the launcher stays.
		noFreePlays();
		MainActivity activity = launch();
		assertEquals("激活(200积分)", ((Button) activity.findViewById(R.id.activation_btn)).getText().toString());
		assertTrue(activity.findViewById(R.id.activation_btn).isShown());
	}

	@Test
	public void freeTimeLaunchLoadsRomOnGameScreen() throws Exception {
		// No preferences are set, so the launch counts as free time; with the ROM present the game
		// screen opens and the launcher finishes.
		romPresent();
		MainActivity activity = launch();
		assertEquals("祝您游戏愉快^_^", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Intent game = gameStarted(activity);
		assertEquals(EmulatorActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(rom.getPath(), game.getData().getPath());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void firstCopyEndsAtPackageCheck() throws Exception {
		// Without a ROM file the copy runs, and it ends at System.exit in
		// EmulatorInit.copyFile2Rom after creating an empty file.
		launch();
		assertTrue(waitFor(() -> ExitTrap.where != null));
		assertEquals("EmulatorInit.copyFile2Rom", ExitTrap.where);
		assertTrue(rom.exists());
		assertEquals(0, rom.length());
	}

	@Test
	public void romDirBlockedShowsStorageToast() throws Exception {
		// A plain file in place of the ROM directory makes creating the ROM fail; finally removes
		// it, since tearDown deletes only the ROM.
		File dir = rom.getParentFile();
		dir.delete();
		dir.getParentFile().mkdirs();
		assertTrue(dir.createNewFile());
		try {
			MainActivity activity = launch();
			assertTrue(waitFor(() -> "请检查您的您的手机存储是否已满".equals(ShadowToast.getTextOfLatestToast())));
			// The launcher comes back instead of the loading screen.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(View.VISIBLE, activity.getWindow().getDecorView().getVisibility());
		} finally {
			dir.delete();
		}
	}

	@Test
	public void freePlaysRefilledOnFirstRunAndGameStarts() throws Exception {
		// Free time is over but no play count or version is stored, so the first run sets the
		// count to 3 and the game still starts.
		pastFreeTime().commit();
		romPresent();
		MainActivity activity = launch();
		assertEquals(3, prefs.getInt("free_game_num_key", 0));
		assertEquals("祝您游戏愉快^_^", ShadowToast.getTextOfLatestToast());
		assertEquals(EmulatorActivity.class.getName(), gameStarted(activity).getComponent().getClassName());
	}

	@Test
	public void versionChangeRefillsFreePlays() throws Exception {
		// The stored count is 0 but no version code is, which counts as a new version: the count
		// goes back to 3 and version 1 is stored.
		pastFreeTime().putInt("free_game_num_key", 0).commit();
		romPresent();
		MainActivity activity = launch();
		assertEquals(3, prefs.getInt("free_game_num_key", 0));
		assertEquals(1, prefs.getInt("last_version_code_key", 0));
		assertTrue(gameStarted(activity) != null);
	}

	@Test
	public void activatedGameStartsWithoutRefill() throws Exception {
		// Activation skips the refill entirely: the count stays at 0, the free button is gone and
		// no toast is shown.
		pastFreeTime().putInt("free_game_num_key", 0).putBoolean("has_activated", true).commit();
		romPresent();
		MainActivity activity = launch();
		assertEquals(0, prefs.getInt("free_game_num_key", -1));
		assertEquals(View.GONE, activity.findViewById(R.id.free_game_btn).getVisibility());
		assertEquals(0, ShadowToast.shownToastCount());
		assertTrue(gameStarted(activity) != null);
	}

	@Test
	public void noFreePlaysHidesButtonAndAsksToActivate() {
		noFreePlays();
		MainActivity activity = launch();
		assertEquals(View.GONE, activity.findViewById(R.id.free_game_btn).getVisibility());
		assertEquals("免费次数已用完,请激活游戏", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void activationWithPointsShortShowsDialog() {
		// The balance is 0 against a cost of 200, so the click shows a dialog; its positive button
		// opens the offer wall, whose toast is read after idling.
		noFreePlays();
		MainActivity activity = launch();
		activity.findViewById(R.id.activation_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的积分不够,需要200积分.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("暂无积分任务", ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.getBoolean("has_activated", false));
	}

	@Test
	public void activationWithPointsSpendsThemAndLoads() throws Exception {
		// 250 covers the 200 for activation, leaving 50, and activation then leads on to loading
		// the ROM.
		OfferWall.setPoints(250);
		noFreePlays();
		romPresent();
		MainActivity activity = launch();
		activity.findViewById(R.id.activation_btn).performClick();
		assertEquals(50, OfferWall.getPoints());
		assertTrue(prefs.getBoolean("has_activated", false));
		assertTrue(gameStarted(activity) != null);
	}

	@Test
	public void getPointsShowsBalanceAndOpensWall() {
		// The balance label shows the value set here, and the button opens the same wall toast as
		// the activation dialog.
		OfferWall.setPoints(120);
		noFreePlays();
		MainActivity activity = launch();
		assertEquals("当前积分:120", ((TextView) activity.findViewById(R.id.total_points)).getText().toString());
		activity.findViewById(R.id.get_points_btn).performClick();
		assertEquals("暂无积分任务", ShadowToast.getTextOfLatestToast());
	}
}
