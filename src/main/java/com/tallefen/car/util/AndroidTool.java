package com.tallefen.car.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tallefen.car.CarWizardApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Phone and package facts: network state, device id, app version, manifest meta-data, QR codes.
 */
public class AndroidTool {

	private static final String KEY_INSTALL_ID = "INSTALL_ID";
	/** Side of the QR code image, in dp. */
	private static final int QR_CODE_SIZE_DP = 200;

	public static boolean checkNetWork(Context context) {
		return ((CarWizardApplication) context.getApplicationContext()).checkNetwork();
	}

	/**
	 * The phone's IMEI. Where the platform refuses it (no permission, Android 10 and later) an id
	 * made once for this install is used instead.
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (Exception e) {
			imei = null;
		}
		if (TextUtils.isEmpty(imei)) {
			imei = PreferenceUtils.getPrefString(context, KEY_INSTALL_ID, null);
			if (TextUtils.isEmpty(imei)) {
				imei = UUID.randomUUID().toString().replace("-", "");
				PreferenceUtils.setPrefString(context, KEY_INSTALL_ID, imei);
			}
		}
		return imei;
	}

	/** versionName of this package, or "" if it cannot be read. */
	public static String getCurrentAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** versionCode of this package, or 0 if it cannot be read. */
	public static int getCurrentAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** An int <meta-data> of the application in the manifest, or -1 when it is absent. */
	public static int getAppMetaDataInt(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				return info.metaData.getInt(key, -1);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/** A black-on-white QR code of the text, or null if it cannot be encoded. */
	public static Bitmap generateQRCode(Context context, String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		int size = (int) (QR_CODE_SIZE_DP * context.getResources().getDisplayMetrics().density);
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
			int width = matrix.getWidth();
			int height = matrix.getHeight();
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
