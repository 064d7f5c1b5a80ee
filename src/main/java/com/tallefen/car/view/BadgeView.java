/*
 * Red dot badge that adds itself to, or removes itself from, a parent ViewGroup. Each beAddTo
 * method builds square RelativeLayout parameters sized by badge_view_dot_size, pins the dot to the
 * parent's right edge, applies margins for a particular screen, and calls addView. The margins and
 * alignment take effect only when that parent is a RelativeLayout.
 */
package com.tallefen.car.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tallefen.car.R;

public class BadgeView extends View {

	/**
	 * Set only by the (Context, ViewGroup) constructor; with the XML constructor it stays null,
	 * and every add or remove method then throws NullPointerException.
	 */
	private ViewGroup viewGroup ;
	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void beAddToAcMoreView() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				this.getResources().getDimensionPixelSize(R.dimen.badge_view_dot_size),
				this.getResources().getDimensionPixelSize(R.dimen.badge_view_dot_size));
		lp.rightMargin = this.getResources().getDimensionPixelSize(R.dimen.dot_margin_right_in_ac_more);
		lp.topMargin = this.getResources().getDimensionPixelSize(R.dimen.dot_margin_top_in_ac_more);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// ViewGroup.addView throws IllegalStateException if this view already has a parent, so
		// call beRemovedFromViewGroup before adding it again.
		viewGroup.addView(this, lp);
	}
	
	public void beAddToUpdateView() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				this.getResources().getDimensionPixelSize(R.dimen.badge_view_dot_size),
				this.getResources().getDimensionPixelSize(R.dimen.badge_view_dot_size));
		lp.rightMargin = this.getResources().getDimensionPixelSize(R.dimen.dot_margin_right_in_setting_update);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// This placement uses vertical centring instead of a top margin, so the dot lines up with
		// the middle of the row.
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		viewGroup.addView(this, lp);
	}
	
	public void beAddToSettingView() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				this.getResources().getDimensionPixelSize(R.dimen.badge_view_dot_size),
				this.getResources().getDimensionPixelSize(R.dimen.badge_view_dot_size));
		lp.rightMargin = this.getResources().getDimensionPixelSize(R.dimen.dot_margin_right_in_setting_drawer);
		lp.topMargin = this.getResources().getDimensionPixelSize(R.dimen.dot_margin_top_in_setting_drawer);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		viewGroup.addView(this, lp);
	}	

	public void beAddToViewGroup() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				this.getResources().getDimensionPixelSize(R.dimen.badge_view_dot_size),
				this.getResources().getDimensionPixelSize(R.dimen.badge_view_dot_size));
		lp.rightMargin = this.getResources().getDimensionPixelSize(R.dimen.dot_margin_right);
		lp.topMargin = this.getResources().getDimensionPixelSize(R.dimen.dot_margin_top);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The default placement uses the generic dot_margin_right and dot_margin_top values.
		viewGroup.addView(this, lp);
	}

	public BadgeView(Context context, ViewGroup vg) {
		super(context);
		// Sets the red dot drawable; views built from XML do not get it here.
		this.setBackgroundResource(R.drawable.red_dot);
		viewGroup = vg;
	}
	
	public void beRemovedFromViewGroup() {
		viewGroup.removeView(this);
	}
}
