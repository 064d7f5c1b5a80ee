/*
 * Supplies the four pages of the advanced test pager. Each position gets a new instance of its
 * test fragment, and the titles array gives both the page count and the tab labels.
 */
package com.tallefen.car.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tallefen.car.activity.fragment.advancedtest.AdvancedTestFragment1;
import com.tallefen.car.activity.fragment.advancedtest.AdvancedTestFragment2;
import com.tallefen.car.activity.fragment.advancedtest.AdvancedTestFragment3;
import com.tallefen.car.activity.fragment.advancedtest.AdvancedTestFragment4;

/**
 * 类似listView Adapter
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

	// tab titles
	private String[] titles = {"大灯检测","转向灯检测","仪表背光灯检测", "喇叭检测"};

	public ViewPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Fragment getItem(int position) {
		
		// Positions 0–3 map to fragments 1–4. Any other position falls back to fragment 1.
		Fragment fragment = null;
		
		switch (position) {
		case 0:
			fragment = AdvancedTestFragment1.newInstance();
			break;
		case 1:
			fragment = AdvancedTestFragment2.newInstance();
			break;
		case 2:
			fragment = AdvancedTestFragment3.newInstance();
			break;
		case 3:
			fragment = AdvancedTestFragment4.newInstance();
			break;
		default:
			fragment = AdvancedTestFragment1.newInstance();
			break;
		}
		
		return fragment;
		
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// No bounds check: the position must be below titles.length (4).
		return titles[position];
	}

}
