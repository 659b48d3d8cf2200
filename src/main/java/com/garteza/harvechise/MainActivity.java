package com.garteza.harvechise;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garteza.harvechise.taojinzhe.R;

/**
 * The launcher screen: free time, free plays or activation lead into the game.
 */
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		startService(new Intent(this, EmulatorLevelUp.class));
		EmulatorActivation.activate(this);
	}

	/** Opens the ROM on the emulator's game screen. */
	public void onFileSelected(Uri uri) {
		startActivity(new Intent(Intent.ACTION_VIEW, uri, this, EmulatorActivity.class));
	}
}
