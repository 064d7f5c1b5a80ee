package com.tallefen.car.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Input checks and date helpers shared by the account and device screens.
 */
public class Common {

	/** Weights of the first 17 digits of an 18-digit ID number (GB 11643). */
	private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	/** Check character for each weighted sum mod 11. */
	private static final String ID_CHECK_CODES = "10X98765432";

	/** An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits. */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		return phoneNumber != null && phoneNumber.matches("1[3-9]\\d{9}");
	}

	/**
	 * 6 to 16 letters or digits. Other characters are kept out because the password travels
	 * unescaped in a '|'-separated request field.
	 */
	public static boolean isPassWordValid(String password) {
		return password != null && password.matches("[A-Za-z0-9]{6,16}");
	}

	/** An 18-character resident ID number: 17 digits and the matching check digit (0-9 or X). */
	public static boolean isIdentityNumberValid(String idNumber) {
		if (idNumber == null || !idNumber.matches("\\d{17}[0-9Xx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (idNumber.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		return Character.toUpperCase(idNumber.charAt(17)) == ID_CHECK_CODES.charAt(sum % 11);
	}

	/** "13812345678" as "138-1234-5678", grouped as the phone number field shows it. */
	public static String formatPhoneNum(String phoneNum) {
		if (phoneNum == null || phoneNum.length() != 11) {
			return phoneNum;
		}
		return phoneNum.substring(0, 3) + "-" + phoneNum.substring(3, 7) + "-" + phoneNum.substring(7);
	}

	/** The date in the pattern, or null when it does not parse. */
	public static Date parseStringToDate(String time, String pattern) {
		if (TextUtils.isEmpty(time)) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * Whole minutes from the time to now (negative for a time in the future), or -1 when the time
	 * does not parse.
	 */
	public static long getIntervalMinToNowTime(String time, String pattern) {
		Date date = parseStringToDate(time, pattern);
		if (date == null) {
			return -1;
		}
		return (System.currentTimeMillis() - date.getTime()) / (60 * 1000);
	}

	public static boolean isCurrentYear(Date date) {
		if (date == null) {
			return false;
		}
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		calendar.setTime(date);
		return calendar.get(Calendar.YEAR) == year;
	}
}
