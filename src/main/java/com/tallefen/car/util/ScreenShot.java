package com.tallefen.car.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves what the activity shows as a PNG to share.
 */
public class ScreenShot {

	private static final String SHARE_FILE_NAME = "share_screenshot.png";

	private static String sharePath;

	/** Draws the activity's window into a PNG in the storage root; getSharePath then names it. */
	public static void shootShareImg(Activity activity) throws IOException {
		View view = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		String path = new FileUtils().getSDPATH() + SHARE_FILE_NAME;
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
			bitmap.recycle();
		}
		sharePath = path;
	}

	/** The last screenshot saved, or null before the first one. */
	public static String getSharePath() {
		return sharePath;
	}
}
