/*
 * Prints, instead of asserting, what a plain launch leads to: the shown views with ids and their
 * texts, each dialog, the toasts, the next activity, the started service and whether System.exit
 * was trapped. It waits first for the trapped exit or a started activity.
 */
package com.garteza.harvechise;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test: starts MainActivity as Android's launcher does, with Robolectric as the host, and
 * prints what the screen then shows. It asserts nothing.
 */
public class Start extends AppTestBase {
	@Test
	public void start() throws Exception {
		MainActivity activity = launch();
		waitFor(() -> ExitTrap.where != null || shadowOf(activity).peekNextStartedActivity() != null);
		System.out.println("== launcher screen" + (activity.isFinishing() ? " (finished)" : ""));
		print(activity.getWindow().getDecorView());
		for(Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.println("dialog: " + (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : dialog)
					+ (dialog.isShowing() ? "" : " (closed)"));
		}
		System.out.println("toasts: " + ShadowToast.shownToastCount() + ", latest: " + ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity takes the intent off Robolectric's queue, so it can be read only
		// once.
		Intent next = shadowOf(activity).getNextStartedActivity();
		System.out.println("next activity: " + (next == null ? "none" : next.getComponent().getClassName() + " " + next.getData()));
		System.out.println("started service: " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		System.out.println("process ended: " + (ExitTrap.where == null ? "no" : "System.exit in " + ExitTrap.where));
	}

	private static void print(View view) {
		// A view that is not shown hides its whole subtree, so no children are visited.
		if(!view.isShown()) {
			return;
		}
		// App resource ids carry package id 0x7f in their top byte; this keeps those and skips
		// framework ids and views with no id.
		if(view.getId() > 0 && view.getId() >>> 24 == 0x7f) {
			System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": "
					+ view.getClass().getSimpleName() + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
		}
		if(view instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
