package com.tallefen.car.activity;

import android.util.Log;

public class MainTest {

	public static final void main(String[] args) {
		// %02d only pads to two digits and never truncates, so this prints "111".
		String s = String.format("%02d", 111);
		System.out.println(s);

		Log.i("cyy", "-----str:" + s);
	}
}
