package com.tallefen.car.util;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

/**
 * The push registration of this phone: whether it has a push id and which one.
 */
public class PushUtils {

	private static final String KEY_PUSH_BIND = "PUSH_BIND";
	private static final String KEY_PUSH_DEVICE_ID = "PUSH_DEVICE_ID";

	public static boolean hasBind(Context context) {
		return PreferenceUtils.getPrefBoolean(context, KEY_PUSH_BIND, false);
	}

	public static void setBind(Context context, boolean bind) {
		PreferenceUtils.setPrefBoolean(context, KEY_PUSH_BIND, bind);
	}

	public static String getDeviceID(Context context) {
		return PreferenceUtils.getPrefString(context, KEY_PUSH_DEVICE_ID, "");
	}

	public static void setDeviceID(Context context, String deviceID) {
		PreferenceUtils.setPrefString(context, KEY_PUSH_DEVICE_ID, deviceID);
	}

	/**
	 * Starts the push service and keeps the registration id once the service has one, as the
	 * receiver does when it is told the id.
	 */
	public static void initPush(Context context) {
		JPushInterface.init(context);
		String regId = JPushInterface.getRegistrationID(context);
		if (!TextUtils.isEmpty(regId)) {
			setBind(context, true);
			setDeviceID(context, regId);
		}
	}
}
