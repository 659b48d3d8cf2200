package com.garteza.harvechise;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.garteza.harvechise.taojinzhe.R;

/**
 * Stand-in for the NES emulator's game screen, an outside engine that is not rebuilt: it takes
 * the ROM Uri, shows the game layout with its ad panel and runs no game.
 */
public class EmulatorActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("EmulatorActivity", "rom : " + getIntent().getData());
		setContentView(R.layout.game);
		EmulatorViewInit.init(this);
	}
}
