/*
 * Prepares and launches the bundled ROM. A background thread copies the ROM asset into the app's
 * private data directory if it is not there yet, then posts result codes to a Handler on the
 * calling thread. Code 1 opens the file through MainActivity.onFileSelected and finishes the
 * activity, code 2 shows a success toast, and code 3 reports a failed copy and makes the activity
 * visible again. The activity stays hidden while loading.
 */
package com.garteza.harvechise;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EmulatorInit {

	public static final String FILE_NAME = "harvechise";
	public static final String DIR_NAME = "/nesroms/harvezzhxzlb";
	private static final String TAG = "EmulatorInit";

	public EmulatorInit(MainActivity context) {
		init(context);
	}

	/** Copies the bundled ROM into the application data directory if needed, then opens it. */
	public static void init(final MainActivity context) {
		context.setVisible(false);
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("加载中,请稍候...");
		try {
			// A failure to show the dialog is swallowed, so loading continues without it.
			dialog.show();
		} catch (Throwable t) {
		}
		
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(msg.what == 1) {
					String fileName =  getRomDir(context) + FILE_NAME + ".nes";
					File file = new File(fileName);
					Log.d("111", "rom url : " + getRomDir(context) + FILE_NAME + ".nes");
					Uri uri = Uri.fromFile(file);
					context.onFileSelected(uri);
					try {
						dialog.dismiss();
					} catch (Throwable t) {
					}
					context.finish();
				} else if(msg.what == 2) {
					Toast.makeText(context, "加载成功,祝您游戏愉快:)", Toast.LENGTH_LONG).show();
				} else if(msg.what == 3) {
					Toast.makeText(context, "请检查您的您的手机存储是否已满", Toast.LENGTH_LONG).show(); 
					// Give the launcher back, so the user is not left on the loading screen.
					try {
						dialog.dismiss();
					} catch (Throwable t) {
					}
					context.setVisible(true);
				}
			}
		};
		
		Runnable copyTask = new Runnable() {
			public void run() {
				String fileName = getRomDir(context) + FILE_NAME + ".nes";
				File file = new File(fileName);
				if(file.exists()) {
					handler.sendEmptyMessage(1);
				} else if (!file.exists()) {
					boolean flag = copyFile2Rom(context, FILE_NAME + ".nes", FILE_NAME + ".nes");
					if(flag) {
						// Code 2 is sent before 1, so the success toast is queued ahead of opening
						// the ROM and finishing the activity.
						handler.sendEmptyMessage(2);
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(3);
					}
				}
			}
		};
		
		Thread thread = new Thread(copyTask);
		thread.start();
	}

	private static boolean copyFile2Rom(Context context, String srcFile,
			String desName) {
		boolean flag = false;
		File filePath= new File(getRomDir(context));
		if(!filePath.exists()) {
			filePath.mkdirs();
		}
		// Both streams are closed on every path.
		try (InputStream in = context.getAssets().open(srcFile, AssetManager.ACCESS_STREAMING);
				FileOutputStream out = new FileOutputStream(new File(filePath,desName))) {
			// EmulatorProvider.c runs before any byte is copied and may end the process.
			EmulatorProvider.c(context);
			byte[] buf = new byte[10240];
			int len;
			// Copies in 10240-byte chunks until read signals the end of the stream.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			out.flush();
			out.close();
			in.close();
			flag = true;
			Log.d("snes", "copy file success.");
		} catch(IOException e) {
			Log.e(TAG, "copyFile2Rom() fail.", e);
			// A partly written file would otherwise be reused on every later launch.
			new File(filePath, desName).delete();
		}
		return flag;
	}

	/**
	 * DIR_NAME already starts with a slash, so the result contains a doubled separator, which File
	 * resolves as a single one.
	 */
	private static String getRomDir(Context context) {
		String pkgName = context.getPackageName();
		return "/data/data/" + pkgName + "/" + DIR_NAME + "/";
	}
}
