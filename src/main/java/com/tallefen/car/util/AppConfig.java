package com.tallefen.car.util;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tallefen.car.CarWizardApplication;
import com.tallefen.car.R;
import com.tallefen.car.dao.CGDeviceDao;
import com.tallefen.car.dao.DaoMaster;
import com.tallefen.car.model.BaseResponse;
import com.tallefen.car.model.BasicResponse;
import com.tallefen.car.model.CGDevice;
import com.tallefen.car.model.MyEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Vendor (firm) display data and the session-expiry check of server replies.
 */
public class AppConfig {

	private static final String SESSION_OUT = "sessionout";

	private static final String DEFAULT_VENDER_TEXT = "厂商信息";

	/** The vendor logo; the app ships one logo for every firm. */
	public static int getDetailLogoByFirmId(String firmId) {
		return R.drawable.logo_default;
	}

	/**
	 * The firm name the device list stored for this firm id ("CGApp-db"), or a plain label when no
	 * stored device names it.
	 */
	public static String getDetailVenderTextByFirmId(String firmId) {
		if (TextUtils.isEmpty(firmId) || CarWizardApplication.getInstance() == null) {
			return DEFAULT_VENDER_TEXT;
		}
		SQLiteDatabase db = null;
		try {
			db = new DaoMaster.DevOpenHelper(CarWizardApplication.getInstance(), "CGApp-db", null)
					.getWritableDatabase();
			List<CGDevice> devices = new DaoMaster(db).newSession().getCgDeviceDao().queryBuilder()
					.where(CGDeviceDao.Properties.FIRM_ID.eq(firmId)).list();
			for (CGDevice device : devices) {
				if (!TextUtils.isEmpty(device.getFirm())) {
					return device.getFirm();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return DEFAULT_VENDER_TEXT;
	}

	/**
	 * false when the server says the session is over ("sessionout"): MyEvent(actionId, 3) is then
	 * posted so the app signs in again and repeats the action. true otherwise.
	 */
	public static boolean checkSessionOut(BaseResponse response, int actionId) {
		return checkSessionOut(response.getMessage(), actionId);
	}

	public static boolean checkSessionOut(BasicResponse response, int actionId) {
		return checkSessionOut(response.getMessage(), actionId);
	}

	private static boolean checkSessionOut(String message, int actionId) {
		if (SESSION_OUT.equals(message)) {
			EventBus.getDefault().post(new MyEvent(actionId, MyEvent.MSG_SESSION_OUT));
			return false;
		}
		return true;
	}
}
